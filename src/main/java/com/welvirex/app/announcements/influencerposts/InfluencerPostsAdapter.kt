/*
 * Renders one influencer post as an Epoxy model card. Epoxy creates the nested holder, which
 * caches the card's views in bindView, and then calls bind, which copies the wrapped
 * UserPostLikeStatus into those views. Along the way bind shortens long text, chooses between a
 * Glide-loaded avatar and a generated text drawable, and shows like and comment counts only when
 * they are positive. Tapping the card or the view-post icon calls the constructor's listener. The
 * current user id and admin flag from WelviRexPreferences decide whether the more-menu offers
 * delete or report, and a stored per-post flag decides what report does.
 */
package com.welvirex.app.announcements.influencerposts

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewParent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.welvirex.app.DrawableShape
import com.welvirex.app.R
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.Utils

/**
 * userPost carries both the post fields and its comments list; listener is the one callback shared
 * by the card and the view-post icon.
 */
class InfluencerPostsAdapter(
    val context: Context,
    val userPost: UserPostLikeStatus,
    val listener: () -> Unit
) : EpoxyModelWithHolder<InfluencerPostsAdapter.InfluencerPostsViewHolder>() {
    /**
     * Holders are reused across posts, so most views get their visibility set on both branches of
     * each check rather than only when shown.
     */
    override fun bind(holder: InfluencerPostsViewHolder) {
        super.bind(holder)
        val userImage = userPost.userPost.userImage
        holder.userDisplayName.text = userPost.userPost.userDisplayName
        var postContent = userPost.userPost.postContent

        // Content over 75 characters is cut and marked; for example, 100 characters become the
        // first 75 plus "....see more", 87 characters in total.
        if (postContent.length > 75) {
            postContent = postContent.substring(0, 75) + "...." + "see more"
        }
        holder.postContent.text = postContent

        val timeAgo = Utils.getTimeAgo(userPost.userPost.dateTime, 0)
        holder.postDate.text = timeAgo

        when {

            // A null or empty image URL falls back to a circular text drawable built from the
            // poster's id and display name.
            userImage.isNullOrEmpty() -> {
                val drawable: Drawable?

                drawable = Utils.getTextDrawable(
                    holder.userDisplayImage.context,
                    userPost.userPost.userId,
                    DrawableShape.CIRCLE.name,
                    userPost.userPost.userDisplayName
                )

                holder.userDisplayImage.setImageDrawable(drawable)
                holder.userDisplayImage.setOnClickListener { }
            }
            else -> {
                Glide.with(holder.userDisplayImage.context)
                    .load(userImage).circleCrop().into(holder.userDisplayImage)
                holder.userDisplayImage.setOnClickListener { }
            }
        }
        // The comment count is the size of the attached comments list, not a stored counter.
        val numComments = userPost.comments.size
        when {
            numComments > 0 -> {

                val num_comments: String = "$numComments"
                holder.numComments.visibility = View.VISIBLE
                holder.numComments.text =
                    holder.numComments.context.getString(R.string.num_comments, num_comments)
            }
            else -> holder.numComments.visibility = View.GONE
        }
        // Zero likes hides the count, one uses the singular num_like string and more than one uses
        // num_likes; a negative count matches none of the three checks, so the view keeps its
        // previous visibility and text.
        if (userPost.userPost.numLikes == 0) {
            holder.numLikes.visibility = View.GONE
        }
        if (userPost.userPost.numLikes == 1) {
            val num_likes = userPost.userPost.numLikes.toString()
            holder.numLikes.visibility = View.VISIBLE
            holder.numLikes.text = holder.numLikes.context.getString(R.string.num_like, num_likes)
        }
        if (userPost.userPost.numLikes > 1) {
            val num_likes = userPost.userPost.numLikes.toString()
            holder.numLikes.visibility = View.VISIBLE
            holder.numLikes.text = holder.numLikes.context.getString(R.string.num_likes, num_likes)
        }
        // The shared like/comment row stays visible if either count is positive; with both at zero
        // it collapses.
        if (userPost.userPost.numLikes > 0 || numComments > 0) {
            holder.like_comment_layout.visibility = View.VISIBLE
        } else {
            holder.like_comment_layout.visibility = View.GONE
        }
        holder.viewPostIcon.setOnClickListener {
            listener()
        }

        val postImage = userPost.userPost.postImage

        // When a post has no image, Glide's clear cancels any pending load and drops the bitmap
        // left from an earlier bind before the view is hidden.
        if (!postImage.isNullOrEmpty()) {
            Glide.with(holder.postImage.context)
                .load(postImage)
                .into(holder.postImage)
            holder.postImage.visibility = View.VISIBLE
        } else {
            Glide.with(holder.postImage.context)
                .clear(holder.postImage)
            holder.postImage.visibility = View.GONE
        }
        holder.mainCardView.setOnClickListener {
            listener()
        }

        val pref = WelviRexPreferences.getSharedInstance()

        val userID = pref.getCurrentUserWithImage().userModel.uid
        // The report branch runs only when the poster's id differs from the current user's uid,
        // ignoring case, and the user is not an admin; owners and admins get the delete branch.
        if (!(userPost.userPost.userId.equals(userID, true) || (WelviRexPreferences.getSharedInstance()
                .isUserAdmin()))
        ) {
            holder.postItemDelete.visibility = View.GONE
            holder.postMoreMenu.setOnClickListener {
                holder.postMoreActionLayout.visibility = View.VISIBLE
            }
            // check if user reported any of the posts
            when (getPostReported(userPost.userPost.postId)) {
                false -> {
                    holder.postItemReport.visibility = View.VISIBLE

                    holder.postItemReport.setOnClickListener {
                        holder.postMoreActionLayout.visibility = View.GONE
                    }
                }
                else -> {
                    holder.postItemReport.visibility = View.VISIBLE
                    holder.postItemReport.setOnClickListener {
                        Toast.makeText(holder.viewPostIcon.context, "Already reported", Toast.LENGTH_LONG)
                            .show()
                    }

                }
            }
        } else {
            holder.postMoreMenu.visibility = View.VISIBLE
            holder.postItemDelete.visibility = View.VISIBLE
            holder.postMoreMenu.setOnClickListener {
                holder.postMoreActionLayout.visibility = View.VISIBLE
                // The delete click handler is attached only once the more-menu has been tapped,
                // and it just closes the action layout.
                holder.postItemDelete.setOnClickListener {
                    holder.postMoreActionLayout.visibility = View.GONE
                }
                holder.postItemReport.visibility = View.GONE
            }

        }
    }


    /**
     * Reads the per-post reported flag from the shared preferences instance, keyed by postId.
     */
    fun getPostReported(postId: String): Boolean {
        val preferences = WelviRexPreferences.getSharedInstance()
        return preferences.getWasPostReported(postId)
    }

    /**
     * Each lateinit field is assigned in bindView; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    class InfluencerPostsViewHolder(parent: ViewParent) : EpoxyHolder(parent) {
        lateinit var postContent: TextView
        lateinit var postDate: TextView
        lateinit var userDisplayName: TextView
        lateinit var userDisplayImage: ImageView
        lateinit var numLikes: TextView
        lateinit var numComments: TextView
        lateinit var viewPostIcon: TextView
        lateinit var like_comment_layout: LinearLayout
        lateinit var postImage: ImageView
        lateinit var postMoreActionLayout: LinearLayout
        lateinit var postItemDelete: TextView
        lateinit var postItemReport: TextView
        lateinit var postItemParentLayout: LinearLayout
        lateinit var postMoreMenu: ImageView
        lateinit var mainCardView: CardView

        /**
         * Every id lookup must match a view in influencer_post_layout, and each result is cast to
         * the declared field type.
         */
        override fun bindView(itemView: View) {
            postContent = itemView.findViewById(R.id.post_content)
            postDate = itemView.findViewById(R.id.post_date)
            userDisplayName = itemView.findViewById(R.id.post_display_name)
            userDisplayImage = itemView.findViewById(R.id.post_user_image_adapter)
            numLikes = itemView.findViewById(R.id.post_numlikes)
            numComments = itemView.findViewById(R.id.post_numcomments)
            viewPostIcon = itemView.findViewById(R.id.view_post_icon)
            like_comment_layout = itemView.findViewById(R.id.like_post_count_layout)
            postImage = itemView.findViewById(R.id.post_layout_image)
            postMoreActionLayout = itemView.findViewById(R.id.postItem_remove_post_layout)
            postItemDelete = itemView.findViewById(R.id.postItem_delete)
            postItemReport = itemView.findViewById(R.id.postItem_inappropriate)
            postItemParentLayout = itemView.findViewById(R.id.post_item_parent_layout)
            postMoreMenu = itemView.findViewById(R.id.postItem_more)
            mainCardView = itemView.findViewById(R.id.influencer_post_cardview)
        }

    }

    /**
     * Epoxy inflates the layout from getDefaultLayout and gives the view to this holder's
     * bindView.
     */
    override fun createNewHolder(parent: ViewParent): InfluencerPostsViewHolder {
        return InfluencerPostsViewHolder(parent)
    }

    override fun getDefaultLayout(): Int {
        return R.layout.influencer_post_layout
    }
}
