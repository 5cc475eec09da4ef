/*
 * Builds an Epoxy list of comment rows and keeps the comments list and the adapter's models
 * index-aligned, so a position in one names the same entry in the other. Each row is a
 * CommentsAdapter model with two callbacks: one opens the comment's image full screen, and the
 * other asks the user to confirm a more-action. On "yes", Delete calls the presenter, removes the
 * entry from both lists and refreshes. Report sends the presenter a ReportedComment that carries
 * currentUserId.
 */
package com.welvirex.app.community.models

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import com.airbnb.epoxy.EpoxyAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.community.CommunityCommentsPresenter
import com.welvirex.app.forum.models.ReportedComment

class CommentsModelAdapter(private var comments: ArrayList<CommentWithUserInfo>,
                           private var context: Context,
                           val presenter: CommunityCommentsPresenter,
                           val rootPathForData: String,
                           val currentUserId: String,
                           val mainLayout: FrameLayout,
                           val commentsViewType: CommentsAdapter.CommentViewType): EpoxyAdapter()
{
    init
    {
        // Runs at construction, so the rows match the list given to the constructor.
        setupModels()
    }

    fun getComments() = comments

    fun setComments(comments: ArrayList<CommentWithUserInfo>) {
        this.comments = comments
    }

    fun getContext() = context

    fun setContext(context: Context) {
        this.context = context
    }

    fun addComment(commentWithUserInfo: CommentWithUserInfo)
    {
        // New comments go in at index 0 so they show above the ones loaded by setupModels; comments
        // gets the same entry at the same index, so it stays in step with models.
        comments.add(0, commentWithUserInfo)
        models.add(0, CommentsAdapter(commentWithUserInfo,
                {
                   showImageInFullScreen(commentWithUserInfo.comment.commentImage)
                },
                {
                    // The position is looked up by equals when the row is tapped, not captured at
                    // insert, so it stays right after later inserts or deletions shift entries.
                    showMoreActionConfirmation(it, commentWithUserInfo.comment, comments.indexOf(commentWithUserInfo))
                },
            currentUserId, mainLayout, commentsViewType))
    }

    private fun showMoreActionConfirmation(moreAction: MoreAction,
                                           comment: Comment,
                                           position: Int)
    {
        val builder = MaterialAlertDialogBuilder(context)
        // For example, Delete gives "...like to delete this comment?". Because the dialog is not
        // cancelable, only the two buttons close it.
        builder.setMessage("Are you sure you would like to ${moreAction.name.lowercase()} this comment?")
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.location_yes)
                ) { dialog, id -> handleMoreAction(comment, moreAction, position) }
                .setNegativeButton(context.getString(R.string.location_no)) { dialog, id -> dialog.cancel() }
                .show()
    }

    private fun handleMoreAction(comment: Comment, moreAction: MoreAction, position: Int)
    {
        // Only Delete and Report are handled here, so Subscribe and Unsubscribe do nothing when
        // confirmed.
        if(moreAction == MoreAction.Delete)
        {
            deleteCommentFromPost(comment, position)
        }
        else if (moreAction == MoreAction.Report)
        {
            reportComment(comment)
        }
    }

    private fun showImageInFullScreen(postImage: String?)
    {
        // A null or empty image string opens nothing.
        if(!postImage.isNullOrEmpty())
        {
            val intent = Intent(context, FullImageActivity::class.java)
            intent.putExtra(FullImageActivity.IMAGE_URL, postImage)
            context.startActivity(intent)
        }
    }

    private fun deleteCommentFromPost(comment: Comment, index: Int)
    {
        // The local removal below does not wait for any result from the presenter.
        presenter.deletePostComment(rootPathForData, comment)

        // Removing at the same index from both lists keeps them aligned for later indexOf lookups.
        comments.removeAt(index)
        models.removeAt(index)

        // The whole list is rebound, not just the removed row.
        notifyDataSetChanged()
    }

    private fun reportComment(comment: Comment)
    {
        // The current user is recorded as the reporter of the comment.
        val reportedComment = ReportedComment(currentUserId, comment)
        presenter.reportPostComment(rootPathForData, reportedComment)
    }

    private fun setupModels()
    {
        // Rows appear in the same order as the comments list.
        comments.forEach { comment ->
            addModel(
                CommentsAdapter(comment,
                        { showImageInFullScreen(comment.comment.commentImage) },
                        {
                            showMoreActionConfirmation(it, comment.comment, comments.indexOf(comment))
                        },
                    currentUserId, mainLayout, commentsViewType))
        }
    }
}
