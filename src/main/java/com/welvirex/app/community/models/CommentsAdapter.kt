/*
 * Renders one comment row as an Epoxy model: author name, comment text, relative time, an optional
 * attached image, an avatar, and a per-row menu that offers delete or report. CommentViewHolder
 * looks up the row's views once in bindView, and bind fills them and resets their listeners on
 * every bind. Menu state spans rows through two places: mainLayout's tag holds the most recently
 * opened menu layout, and commentWithUserInfo.removeLayout is pointed at this row's menu layout.
 * The layout file is picked by commentViewType.
 */
package com.welvirex.app.community.models

import android.content.Intent
import android.view.View
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.welvirex.app.DrawableShape
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.Utils

class CommentsAdapter(
    var commentWithUserInfo: CommentWithUserInfo,
    val commentImageListener: () -> Unit,
    val commentsMoreActionListener: (MoreAction) -> Unit,
    val currentUserId: String,
    val mainLayout: FrameLayout,
    val commentViewType: CommentViewType
) : EpoxyModelWithHolder<CommentsAdapter.CommentViewHolder>() {

    /**
     * Both layouts share CommentViewHolder, so each must contain every view id that bindView looks
     * up.
     */
    override fun getDefaultLayout(): Int {
        return when (commentViewType) {
            CommentViewType.MainComments -> R.layout.comments_item_layout
            CommentViewType.InfluencerComments -> R.layout.comments_item_layout_no_bg

        }
    }


    override fun bind(holder: CommentViewHolder) {
        holder.userNameTextView.text = commentWithUserInfo.userModelWithImages.userModel.display_name
        holder.commentTextView.text = commentWithUserInfo.comment.commentText
        val dateTime = commentWithUserInfo.comment.dateTime
        val dateTimeAgo: CharSequence? = Utils.getTimeAgo(dateTime, 0)
        holder.commentDateTime.text = dateTimeAgo
        // Reassigned on every bind because holders are recycled, so removeLayout always points at
        // the layout of the row now showing this comment.
        commentWithUserInfo.removeLayout = holder.commentDeleteLayout

        // The comment's author and admins may delete it; everyone else may only report it.
        if (commentWithUserInfo.comment.userId.equals(currentUserId, true) || WelviRexPreferences.getSharedInstance().isUserAdmin()) {
            holder.commentMoreMenu.visibility = View.VISIBLE
            // Opening the menu records its layout in mainLayout's tag so that a tap on mainLayout
            // can close it; delete and report visibility are set on each open, since the holder
            // may have last shown the other branch.
            holder.commentMoreMenu.setOnClickListener {
                holder.commentDeleteLayout.visibility = View.VISIBLE
                mainLayout.tag = holder.commentDeleteLayout
                holder.commentItemDelete.visibility = View.VISIBLE
                holder.commentItemReport.visibility = View.GONE
            }
            // Notifies the listener first, then hides the menu.
            holder.commentItemDelete.setOnClickListener {
                commentsMoreActionListener.invoke(MoreAction.Delete)
                holder.commentDeleteLayout.visibility = View.GONE
            }
        } else {
            holder.commentMoreMenu.visibility = View.VISIBLE
            holder.commentMoreMenu.setOnClickListener {
                holder.commentDeleteLayout.visibility = View.VISIBLE
                mainLayout.tag = holder.commentDeleteLayout
                holder.commentItemDelete.visibility = View.GONE
                holder.commentItemReport.visibility = View.VISIBLE
            }

            // Same order as delete: report the action, then close the menu.
            holder.commentItemReport.setOnClickListener {
                commentsMoreActionListener.invoke(MoreAction.Report)
                holder.commentDeleteLayout.visibility = View.GONE
            }
        }

        // mainLayout is shared by every row, so each bind replaces its listener. A tap on it closes
        // the menu opened last, whose layout the more-menu listeners keep in mainLayout's tag.
        mainLayout.setOnClickListener {
            (mainLayout.tag as? View)?.visibility = View.GONE
        }


        // A tap anywhere else on the row closes this row's own menu if it is open.
        holder.commentParentLayout.setOnClickListener {
            if (holder.commentDeleteLayout.visibility == View.VISIBLE)
                holder.commentDeleteLayout.visibility = View.GONE
        }

        val commentImage: String? = commentWithUserInfo.comment.commentImage
        // Null and empty both count as no image; the explicit GONE is needed because a recycled
        // holder may still show a previous comment's image.
        if (!commentImage.isNullOrEmpty()) {
            Glide.with(holder.commentImage).load(commentImage).into(holder.commentImage)
            holder.commentImage.visibility = View.VISIBLE
            // The callback takes no arguments, so the caller has to know which comment it belongs
            // to from its own capture.
            holder.commentImage.setOnClickListener {
                commentImageListener.invoke()
            }
        } else
            holder.commentImage.visibility = View.GONE

        val imageUrl = commentWithUserInfo.userModelWithImages.imageUrl
        // With no profile photo, the avatar is a generated circular text drawable built from the
        // user's uid and display name.
        if (imageUrl.isNullOrEmpty()) {
            val textDrawable = Utils.getTextDrawable(
                holder.commentUserImage.context,
                commentWithUserInfo.userModelWithImages.userModel.uid,
                DrawableShape.CIRCLE.name,
                commentWithUserInfo.userModelWithImages.userModel.display_name
            )
            holder.commentUserImage.setImageDrawable(textDrawable)
        } else {
            Glide.with(holder.commentUserImage.context)
                .load(imageUrl).circleCrop()
                .into(holder.commentUserImage)
        }
        // The listener is set on every bind but only starts FullImageActivity when a photo URL
        // exists, so taps on generated avatars do nothing.
        holder.commentUserImage.setOnClickListener {
            if (!imageUrl.isNullOrEmpty()) {
                val context = holder.commentUserImage.context
                val intent = Intent(context, FullImageActivity::class.java)
                intent.putExtra(FullImageActivity.IMAGE_URL, imageUrl)
                context.startActivity(intent)
            }
        }

    }


    /**
     * Epoxy calls this to build a holder; the views are bound afterwards in
     * CommentViewHolder.bindView.
     */
    override fun createNewHolder(parent: ViewParent): CommentViewHolder {
        return CommentViewHolder(parent)
    }

    /**
     * Holds direct references to the row's views so bind avoids repeated lookups; the lateinit
     * fields are usable only after bindView has run.
     */
    class CommentViewHolder(parent: ViewParent) : EpoxyHolder(parent) {
        lateinit var userNameTextView: TextView
        lateinit var commentTextView: TextView
        lateinit var commentUserImage: ImageView
        lateinit var commentImage: ImageView
        lateinit var commentDateTime: TextView
        lateinit var commentMoreMenu: ImageView
        lateinit var commentDeleteLayout: LinearLayout
        lateinit var commentParentLayout: LinearLayout
        lateinit var commentItemDelete: TextView
        lateinit var commentItemReport: TextView
        override fun bindView(itemView: View) {
            userNameTextView = itemView.findViewById(R.id.commentItem_Username)
            commentTextView = itemView.findViewById(R.id.commentItem_commentText)
            commentUserImage = itemView.findViewById(R.id.commentItem_UserImage)
            commentImage = itemView.findViewById(R.id.commentItem_Image)
            commentDateTime = itemView.findViewById(R.id.commentItem_DateTime)
            commentMoreMenu = itemView.findViewById(R.id.commentItem_more)
            commentDeleteLayout = itemView.findViewById(R.id.commentItem_remove_comment_layout)
            commentParentLayout = itemView.findViewById(R.id.commentItem_parent_layout)
            commentItemDelete = itemView.findViewById(R.id.commentItem_delete)
            commentItemReport = itemView.findViewById(R.id.commentItem_inappropriate)
        }
    }

    /**
     * Affects only which layout getDefaultLayout returns; bind treats both types the same.
     */
    enum class CommentViewType {
        MainComments, InfluencerComments,
    }

}
