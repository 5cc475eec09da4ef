/*
 * Shows each UserPostLikeStatus entry as a post_layout row in a RecyclerView: author name and
 * avatar, text, relative age, an optional image, like and comment counts, and an options menu.
 * Each bind reads one entry, sets the row's views and attaches click listeners. Those listeners
 * pass the bound position or post id to the callbacks given to the constructor. The only entry
 * data the adapter changes is isLiked, which flips when the like icon is tapped. The options menu
 * offers different actions depending on whether the current user wrote the post or is an admin,
 * and whether preferences record the post as already reported.
 */
package com.welvirex.app.community.models

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.welvirex.app.DrawableShape
import com.welvirex.app.R
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.Utils

import java.util.ArrayList

/**
 * All user actions are passed out through the lambda parameters. commentViewType defaults to
 * MainComments, and InfluencerComments hides the comment icon.
 */
class PostAdapter(
    var list: ArrayList<UserPostLikeStatus>,
    val commentIconListener: (postId: String) -> Unit,
    val likeIconListener: (postId: String, likeIcon: TextView, position: Int, like: Boolean) -> Unit,
    val postImageListener: (position: Int) -> Unit,
    val moreActionPostListener: (position: Int, action: MoreAction) -> Unit,
    val currentUserId: String,
    val userImageListener: (position: Int) -> Unit,
    val commentViewType: CommentsAdapter.CommentViewType = CommentsAdapter.CommentViewType.MainComments
) : RecyclerView.Adapter<PostAdapter.UserPostViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserPostViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.post_layout, parent, false)
        return UserPostViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Builds the item id from the String hashCode of the post id, widened to Long, so a post keeps
     * the same id wherever it sits in the list.
     */
    override fun getItemId(position: Int): Long {
        return list[position].userPost.postId.hashCode().toLong()
    }

    /**
     * Every listener set here captures this position, so each callback receives the index the row
     * had at this bind.
     */
    override fun onBindViewHolder(holder: UserPostViewHolder, position: Int) {

        val postData = list[position]
        val userPost = postData.userPost

        val userImage = postData.userPost.userImage

        holder.userDisplayName.text = postData.userPost.userDisplayName
        holder.postContent.text = postData.userPost.postContent
        // The subscribed flag picks the menu label here, and the same flag picks which action that
        // label's click sends further down.
        if (postData.subscribed) {
            holder.postItemUnsubscribe.text =
                holder.postItemUnsubscribe.context.getText(R.string.usubscribe_notifications)
        } else {
            holder.postItemUnsubscribe.text =
                holder.postItemUnsubscribe.context.getText(R.string.subscribe_notifications)
        }
        // Only InfluencerComments changes the comment icon; MainComments leaves its visibility as
        // it already is.
        if (commentViewType == CommentsAdapter.CommentViewType.InfluencerComments) {
            holder.commentIcon.visibility = View.GONE
        }

        // This value sets the icon at bind time; the like click listener further down reads
        // postData.isLiked, which each tap toggles.
        var liked = postData.isLiked
        if (liked) {
            holder.likeIcon.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_thumb_up_selected,
                0,
                0,
                0
            )
        } else {
            holder.likeIcon.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_thumb_up_grey_24dp,
                0,
                0,
                0
            )
        }

        // Gets the relative age text for the post's dateTime from Utils.getTimeAgo.
        val timeInMessages = Utils.getTimeAgo(userPost.dateTime, 0)
        holder.postDate.text = timeInMessages

        // A null or empty image URL gets a generated circular drawable built from the user id and
        // display name. Otherwise Glide loads the URL with a circle crop. Both branches attach the
        // same avatar click callback.
        if (userImage.isNullOrEmpty()) {
            val drawable = Utils.getTextDrawable(
                holder.userDisplayImage.context,
                postData.userPost.userId,
                DrawableShape.CIRCLE.name,
                postData.userPost.userDisplayName
            )
            holder.userDisplayImage.setImageDrawable(drawable)
            holder.userDisplayImage.setOnClickListener {
                userImageListener(position)
            }
        } else {
            Glide.with(holder.userDisplayImage.context)
                .load(userImage)
                .circleCrop()
                .into(holder.userDisplayImage)
            holder.userDisplayImage.setOnClickListener {
                userImageListener(position)
            }
        }

        // The comment count is the size of the comments list, while the like count is read from
        // the stored numLikes value.
        val numComments = postData.comments.size

        if (numComments > 0) {
            val num = postData.comments.size.toString()
            holder.numComments.visibility = View.VISIBLE
            holder.numComments.text = holder.numComments.context.getString(R.string.num_comments,num)
        } else {
            holder.numComments.visibility = View.GONE
        }

        // Zero likes hides the count, one uses the singular num_like string and more uses
        // num_likes. For example, numLikes 3 gives num_likes formatted with "3".
        if (postData.userPost.numLikes == 0) {
            holder.numLikes.visibility = View.GONE
        }

        if (postData.userPost.numLikes == 1) {
            val num = postData.userPost.numLikes.toString()
            holder.numLikes.visibility = View.VISIBLE
            holder.numLikes.text = holder.numLikes.context.getString(R.string.num_like,num)
        }

        if (postData.userPost.numLikes > 1) {
            val num = postData.userPost.numLikes.toString()
            holder.numLikes.visibility = View.VISIBLE
            holder.numLikes.text = holder.numLikes.context.getString(R.string.num_likes,num)
        }

        // The counts row shows when either count is positive. For example, 0 likes and 2 comments
        // shows the row with only the comment count visible.
        if (postData.userPost.numLikes > 0 || numComments > 0) {
            holder.like_comment_layout.visibility = View.VISIBLE
        } else {
            holder.like_comment_layout.visibility = View.GONE
        }

        // changeDrawable gets the state from before the tap, so it draws the opposite icon. The
        // flag is flipped next, so the listener receives the new state. Starting from isLiked
        // false, the tap shows the selected thumb, sets isLiked true and calls the listener with
        // like = true. The like count text is not changed here.
        holder.likeIcon.setOnClickListener {
            changeDrawable(postData.isLiked, holder.likeIcon)
            postData.isLiked = !postData.isLiked
            likeIconListener(postData.userPost.postId, holder.likeIcon, position, postData.isLiked)
        }

        holder.commentIcon.setOnClickListener {
            commentIconListener(postData.userPost.postId)
        }

        val postImage = postData.userPost.postImage

        // With an image URL, Glide loads it and the image view becomes visible and clickable.
        // Otherwise Glide.clear cancels any pending load into this recycled view before it is
        // hidden.
        if (!postImage.isNullOrEmpty()) {
            Glide.with(holder.postImage.context)
                .load(postImage)
                .into(holder.postImage)
            holder.postImage.visibility = View.VISIBLE
            holder.postImage.setOnClickListener {
                postImageListener(position)
            }

        } else {
            Glide.with(holder.postImage.context).clear(holder.postImage)
            holder.postImage.visibility = View.GONE
        }

        // Tapping anywhere on the row's parent layout closes the options menu if it is open.
        holder.postItemParentLayout.setOnClickListener {
            if (holder.postMoreActionLayout.visibility == View.VISIBLE) {
                holder.postMoreActionLayout.visibility = View.GONE
            }
        }

        // The post's author and admins may delete it; everyone else may only report it
        if (postData.userPost.userId.equals(
                currentUserId,
                ignoreCase = true
            ) || WelviRexPreferences.getSharedInstance().isUserAdmin()
        ) {
            // The author or an admin sees the more button and the delete item. The delete and
            // subscribe listeners are attached, and report is hidden, only when the more button is
            // tapped. Both actions close the menu after calling back.
            holder.postMoreMenu.visibility = View.VISIBLE
            holder.postItemDelete.visibility = View.VISIBLE
            holder.postMoreMenu.setOnClickListener {
                holder.postMoreActionLayout.visibility = View.VISIBLE
                holder.postItemDelete.setOnClickListener {
                    moreActionPostListener(position, MoreAction.Delete)
                    holder.postMoreActionLayout.visibility = View.GONE
                }
                holder.postItemReport.visibility = View.GONE
                holder.postItemUnsubscribe.setOnClickListener {
                    if (postData.subscribed) {
                        moreActionPostListener(position, MoreAction.Unsubscribe)
                    } else {
                        moreActionPostListener(position, MoreAction.Subscribe)
                    }
                    holder.postMoreActionLayout.visibility = View.GONE
                }
            }

        } else {
            // Other users do not see delete, and the report item shows in both branches below. If
            // preferences already record a report for this post, tapping report shows a toast and
            // leaves the menu open. Otherwise it sends MoreAction.Report and closes the menu.
            holder.postItemDelete.visibility = View.GONE
            holder.postMoreMenu.setOnClickListener {
                holder.postMoreActionLayout.visibility = View.VISIBLE
            }
            if (getPostReported(userPost.postId)) {
                holder.postItemReport.visibility = View.VISIBLE
                holder.postItemReport.setOnClickListener {
                    Toast.makeText(holder.commentIcon.context, "Already reported", Toast.LENGTH_LONG)
                        .show()
                }
            } else {
                holder.postItemReport.visibility = View.VISIBLE
                holder.postItemReport.setOnClickListener {
                    moreActionPostListener(position, MoreAction.Report)
                    holder.postMoreActionLayout.visibility = View.GONE
                }

            }
        }
    }

    /**
     * Looks up the post id in the shared preferences instance's record of reported posts.
     */
    fun getPostReported(postId: String): Boolean {
        return WelviRexPreferences.getSharedInstance().getWasPostReported(postId)
    }

    /**
     * Takes the state from before the toggle and draws the opposite: false gives the selected
     * thumb and true gives the grey one. This is the reverse of the mapping used at bind time.
     */
    fun changeDrawable(
        liked: Boolean,
        textView: TextView
    ) {
        if (!liked) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_thumb_up_selected,
                0,
                0,
                0
            )
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_thumb_up_grey_24dp,
                0,
                0,
                0
            )
        }
    }

    /**
     * Finds each child view once when the holder is created, so binds reuse these references
     * instead of searching the layout again.
     */
    class UserPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var postContent: TextView = itemView.findViewById(R.id.post_content)
        var postDate: TextView = itemView.findViewById(R.id.post_date)
        var userDisplayName: TextView = itemView.findViewById(R.id.post_display_name)
        var userDisplayImage: ImageView = itemView.findViewById(R.id.post_user_image_adapter)
        var numLikes: TextView = itemView.findViewById(R.id.post_numlikes)
        var numComments: TextView = itemView.findViewById(R.id.post_numcomments)
        var likeIcon: TextView = itemView.findViewById(R.id.like_icon)
        var commentIcon: TextView = itemView.findViewById(R.id.comment_icon)
        var like_comment_layout: LinearLayout = itemView.findViewById(R.id.like_post_count_layout)
        var postImage: ImageView = itemView.findViewById(R.id.post_layout_image)
        /**
         * This is the options menu panel that the more button, the menu items and row taps show or
         * hide.
         */
        var postMoreActionLayout: LinearLayout =
            itemView.findViewById(R.id.postItem_remove_post_layout)
        var postItemDelete: TextView = itemView.findViewById(R.id.postItem_delete)
        var postItemReport: TextView = itemView.findViewById(R.id.postItem_inappropriate)
        var postItemParentLayout: LinearLayout =
            itemView.findViewById(R.id.post_item_parent_layout)
        var postMoreMenu: ImageView = itemView.findViewById(R.id.postItem_more)
        var postItemUnsubscribe: TextView = itemView.findViewById(R.id.postItem_stop_notifications)


    }
}
