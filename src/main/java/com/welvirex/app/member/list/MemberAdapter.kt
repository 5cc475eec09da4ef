/*
 * Binds each UserModelWithImages to a member row showing the display name, "city, state" and an
 * avatar. A per-user fallback color is kept in WelviRexPreferences under the adapter's
 * countryCode, so a user's text avatar keeps the same color across binds. Row taps go to the
 * supplied listener.
 */
package com.welvirex.app.member.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.welvirex.app.R
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.ColorPicker
import com.welvirex.app.utils.Utils

class MemberAdapter(val listener: MemberListActivity.MemberItemPressListener,
                    var users: MutableList<UserModelWithImages>, val countryCode: String)
    : RecyclerView.Adapter<MemberAdapter.MemberViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberAdapter.MemberViewHolder {
        return MemberViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.forum_member_item_layout, parent, false))
    }

    override fun getItemCount(): Int {

        return users.size
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {

        val userModelWithImages = users[position]
        val userModel = userModelWithImages.userModel
        holder.usernameTextView.text = userModel.display_name;

        val cityName = userModel.city
        val stateName = userModel.state

        holder.locationTextView.text = cityName + ", " + stateName

        // A random color is drawn on every bind. It is used and persisted only when no usable
        // stored color exists for this uid.
        var newColor: Int = ColorPicker.pickRandomColor()

        val context = holder.itemView.context
        val preferences = WelviRexPreferences(context)
        // The map goes from uid to the color as a decimal Int string. If it is null, nothing is
        // saved and the random color applies to this bind only.
        val userColors: HashMap<String?, String>? = preferences.getUserColor(countryCode)

        if (userColors != null) {
            val color = userColors[userModel.uid]
            // A stored "0" (compared ignoring case) counts as no color and is replaced. A stored
            // "-65536" becomes the Int -65536, while a non-numeric string makes toInt throw
            // NumberFormatException.
            if (color != null && !color.equals("0", true)) {
                newColor = color.toInt()
            } else {
                userColors.remove(userModel.uid)
                userColors.put(userModel.uid, newColor.toString())
                // The whole map is written back under countryCode, so the next bind of this uid
                // reads the color chosen here.
                preferences.saveUserColor(userColors, countryCode)
            }
        }

        // accountType is matched ignoring case. "test" loads photoUrl. "normal" loads imageUrl, or
        // a text drawable when imageUrl is null or empty. Any other value, including null, gets
        // the text drawable.
        if (userModel.accountType.equals("test", true)) {

            Glide.with(context)
                .load(userModel.photoUrl)
                .into(holder.imageView)

        } else if (userModel.accountType.equals("normal", true)) {

            if (userModelWithImages.imageUrl.isNullOrEmpty()) {
                holder.imageView.setImageDrawable(null)
                val mDrawable = Utils.getTextDrawable(context, userModelWithImages, "rect",
                    false, newColor, null)
                holder.imageView.setImageDrawable(mDrawable)
            } else {

                // DiskCacheStrategy.ALL keeps both the original and the transformed image on disk.
                Glide.with(context)
                    .load(userModelWithImages.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView)
            }

        } else {
            holder.imageView.setImageDrawable(null)
            val mDrawable = Utils.getTextDrawable(context, userModelWithImages,
                "rect", false, newColor, null)

            holder.imageView.setImageDrawable(mDrawable)
        }

        holder.itemView.setOnClickListener {

            // The position captured at bind time is looked up in users when the tap happens, not
            // when the row was bound.
            listener.onMemberPressed(users[position])
        }
    }

    /**
     * Looks up the three row views once, when the holder is created, and reuses them on every
     * bind.
     */
    class MemberViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        var imageView : ImageView = itemView.findViewById(R.id.forum_member_imageview)
        var usernameTextView : TextView = itemView.findViewById(R.id.forum_member_textView)
        var locationTextView : TextView = itemView.findViewById(R.id.forum_member_textView_location)
    }
}
