package com.welvirex.app.forum.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.welvirex.app.R
import com.welvirex.app.forum.MemberListFragment
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.utils.Utils
import com.welvirex.app.utils.WelviRexUtils

/**
 * Member grid cells: picture (or a coloured initial) and name with location. Pages are appended
 * to the shared userModels list, which clicks read by position.
 */
class UserRVAdapter(val listener: MemberListFragment.RecyclerViewClickListener) :
    RecyclerView.Adapter<UserRVAdapter.UserViewHolder>() {

    // A new adapter starts a new list, so rows and userModels stay in step.
    init {
        // The shared list is emptied here, so rows from an earlier adapter never show up under
        // this one.
        userModels.clear()
    }

    /**
     * The uid of the last member shown, where the next page starts; empty before the first.
     */
    val lastItemId: String
        get() = userModels.lastOrNull()?.userModel?.uid ?: ""

    /**
     * This only appends to the shared list. New rows show once the RecyclerView is notified, and
     * the size must match what getItemCount reported before.
     */
    fun addAll(users: List<UserModelWithImages>, activity: Activity?) {
        userModels.addAll(users)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.forum_member_item_layout, parent, false))
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = userModels[position]
        val context = holder.itemView.context
        holder.usernameTextView.text = user.userModel.display_name
        holder.locationTextView.text = user.userModel.city + ", " + user.userModel.state
        // An empty imageUrl gets a drawn initial in the user's colour instead of a Glide load.
        if (user.imageUrl.isNotEmpty()) {
            Glide.with(context).load(user.imageUrl).into(holder.imageView)
        } else {
            holder.imageView.setImageDrawable(
                Utils.getTextDrawable(context, user, "rect", false, WelviRexUtils.getUserColor(user, context), null)
            )
        }
        // The position is read at click time, not bind time, so a click after rows shift still
        // indexes userModels right. It is -1 while the row is being removed.
        holder.itemView.setOnClickListener { listener.onClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = userModels.size

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.forum_member_imageview)
        val usernameTextView: TextView = itemView.findViewById(R.id.forum_member_textView)
        val locationTextView: TextView = itemView.findViewById(R.id.forum_member_textView_location)
    }

    companion object {
        /**
         * This is one static list shared by every adapter instance and by the click handler that
         * reads it by position.
         */
        @JvmField
        var userModels = ArrayList<UserModelWithImages>()
    }
}
