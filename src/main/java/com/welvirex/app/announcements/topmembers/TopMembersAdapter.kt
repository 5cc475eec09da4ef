/*
 * Renders one member card as an Epoxy model, showing the member's display name, their points and a
 * picture, and calling memberListener when the card is tapped. The nested holder looks up the
 * card's views once in bindView. The model's bind then fills those views for the current
 * UserModelWithImages. The picture is loaded with Glide from imageUrl when that URL is non-empty.
 * Otherwise a generated text drawable in the member's colour from WelviRexUtils is used.
 */
package com.welvirex.app.announcements.topmembers

import android.content.Context
import android.view.View
import android.view.ViewParent
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.welvirex.app.R
import com.welvirex.app.announcements.models.MainAnnouncementAdapter
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils

class TopMembersAdapter constructor(
        val userModelWithImages: UserModelWithImages,
        val memberListener: () -> Unit) :
    EpoxyModelWithHolder<TopMembersAdapter.AnnouncementViewHolder>() {

    lateinit var context: Context

    lateinit var mainAnnouncementAdapter: MainAnnouncementAdapter

    override fun bind(holder: AnnouncementViewHolder) {
        super.bind(holder)

         context = holder.cardView.context

        mainAnnouncementAdapter = MainAnnouncementAdapter()


        holder.usernameTextview.text = userModelWithImages.userModel.display_name
        // Points are shown as the raw number plus a suffix, so memberPoints 120 becomes "120 pts".
        holder.memberPointsTextView.text = userModelWithImages.userModel.memberPoints.toString() + " pts"

        // An empty imageUrl sends the card to the text-drawable branch instead of asking Glide to
        // load an empty path.
        if (userModelWithImages.imageUrl.isNotEmpty()) {

            Glide.with(context)
                .load(userModelWithImages.imageUrl)
                .into(holder.imageView)


        }
        else{
            //show the mini chip

            val color =
                WelviRexUtils.getUserColor(
                    userModelWithImages,
                    context
                )
            // Clears whatever drawable a previous bind of this recycled holder left in the
            // ImageView before the generated one is set.
            holder.imageView.setImageDrawable(null);
            val textDrawable = Utils.getTextDrawable(
                context,
                userModelWithImages,
                "rect",
                false,
                color,
                null
            )

            holder.imageView.setImageDrawable(
                textDrawable
            )
        }

        // The listener is reassigned on every bind, so a recycled card calls the listener of the
        // model currently bound to it.
        holder.cardView.setOnClickListener{
            memberListener()
        }
    }

    override fun createNewHolder(parent: ViewParent): AnnouncementViewHolder {
        return AnnouncementViewHolder(parent)
    }

    override fun getDefaultLayout(): Int {
        return R.layout.forum_member_item_layout
    }

    class AnnouncementViewHolder(parent: ViewParent) : EpoxyHolder(parent) {

        lateinit var cardView : CardView
        lateinit var imageView: ImageView
        lateinit var usernameTextview: TextView
        lateinit var memberPointsTextView: TextView

        /**
         * Runs when the holder is created, so the findViewById lookups are cached and bind only
         * assigns values to the stored views.
         */
        override fun bindView(itemView: View) {

            cardView = itemView.findViewById(R.id.member_cardview)
            imageView = itemView.findViewById(R.id.forum_member_imageview)
            usernameTextview = itemView.findViewById(R.id.forum_member_textView)
            memberPointsTextView = itemView.findViewById(R.id.forum_member_textView_location)
        }

    }
}
