/*
 * Defines the view, presenter and data-access contracts for the community feature's feed, post
 * composer and comment screens. Presenters call Interactor methods, which return RxJava Observable
 * or Single streams, and push results back through the matching view interface.
 * CommunityCommentsPresenter implements CommentsPresenter and reports to CommentsView. Most
 * Interactor calls take a rootPathForData string that chooses the data root they act on.
 */
package com.welvirex.app.community

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.welvirex.app.community.models.Comment
import com.welvirex.app.community.models.CommentWithUserInfo
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.forum.models.ReportedComment
import com.welvirex.app.forum.models.ReportedPost
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * This holds no state of its own and only groups the nested interfaces under one name.
 */
class CommunityContract {
    interface FragmentView {
        fun showUserImage(url: String)
        fun showPosts(listOfPostsWithLikeStatus: List<UserPostLikeStatus>)
        fun showImageInFullScreen(postImage: String)
        fun setCommunityTopic(topic: String)
        fun showNewMembers(newMembersInCommunity: List<UserModelWithImages>)
        fun setCurrentUser(currentUserModelWithImages: UserModelWithImages)
        fun showMemberProfile(currentUserModelWithImages: UserModelWithImages)
        /**
         * position picks which listed post to refresh. isSelected and numLikes replace that row's
         * like state and count.
         */
        fun updatePostLike(position: Int, isSelected: Boolean, numLikes: Int)
        fun showNumComments(commentCount: Int)
        fun getSubscribedToPostStatus(
            position: Int,
            isSubscribedToPost: Boolean
        )
        fun showReportedMessage(message: String)

        fun showSubscribeMessage(position: Int, message: String)
        fun showUnsubscribeMessage(position: Int, message: String)

        /**
         * The empty default body means implementers may leave this out.
         */
        fun showDeletedMessage(message: String) {}
    }

    interface Presenter {
        fun createPostToSend(
            userModelWithImages: UserModelWithImages,
            text: String,
            uri: Uri?
        )

        fun sendPost(userPostToSend: UserPost, uri: Uri?, rootPathForData: String)
        fun onCreate(bundle: Bundle?)
        fun getCurrentUser(welviRexPreferences: WelviRexPreferences)
    }

    interface View {
        fun setCurrentUser(currentUserModelWithImages: UserModelWithImages)
        fun showUserImage(url: String)
        fun showEmptyEditTextError()
        /**
         * data is nullable, so an upload status can be reported without a post attached.
         */
        fun showUploadStatus(
            status: String,
            data: UserPostLikeStatus?
        )
        fun setPostBitmap(bitmap: Bitmap)
    }

    interface FragmentPresenter {
        fun onCreate(welviRexPreferences: WelviRexPreferences)
        fun onLastItemShowing()
        fun showFullImage(userPost: UserPost)
        fun getPosts(welviRexPreferences: WelviRexPreferences)
        fun getUserInfo(userId: String, userImage: String)
        fun logPostLike(rootPathForData: String, postId: String, userId: String, position: Int, isLiked: Boolean)
        fun getCommentCount(rootPathForData: String, postId: String)
        fun deletePost(rootPathForData: String, post: UserPost)
    }

    /**
     * Only these two methods are part of the contract. The comment loading, delete, report and
     * image methods are on CommunityCommentsPresenter itself, so callers need the concrete type to
     * use them.
     */
    interface CommentsPresenter {
        fun onCreate()
        fun createCommentToSend(text: String, uri: Uri?)
    }

    interface CommentsView {
        fun showComments(listOfComments: List<CommentWithUserInfo>)
        fun setUser(currentUserModelWithImages: UserModelWithImages)
        /**
         * CommunityCommentsPresenter calls this once for each status that postComment emits, so it
         * can fire several times for one comment.
         */
        fun showUploadStatus(
            status: String,
            comment: Comment
        )
        /**
         * The bitmap is nullable here, unlike View.setPostBitmap, so an implementation has to
         * handle a missing image.
         */
        fun setPostBitmap(bitmap: Bitmap?)
        fun showEmptyEditTextError()
        /**
         * The message is the string from Interactor.deletePostComment, passed on unchanged.
         */
        fun showPostDeleted(message: String)
        fun showPostReported(message: String)
    }

    interface Interactor {
        fun getPosts(
            rootPathForData: String,
            postsKey: String,
            numberOfPostsToRetrieve: Int
        ): Observable<List<UserPost>>

        fun getNewMembers(rootPathForData: String): Single<List<String>>
        fun getCommunityTopic(rootPathForData: String): Single<String>
        /**
         * CommunityCommentsPresenter calls this once per kept comment author and joins the results
         * with Single.zip. One failure fails the whole batch.
         */
        fun getUserImage(userId: String): Single<String>
        /**
         * As a Single, this delivers the full comment list in one emission or fails. An empty list
         * is a normal result.
         */
        fun getCommentsForPost(postId: String, rootPathForData: String): Single<List<Comment>>
        /**
         * As an Observable, this may emit several status strings for one comment, and each
         * emission reaches the subscriber separately.
         */
        fun postComment(comment: Comment, uri: Uri?, rootPathForData: String): Observable<String>
        fun getPostLike(rootPathForData: String, userId: String, postId: String): Single<String>
        fun getTotalLikesForPost(
            rootPathForData: String,
            postId: String,
        ): Observable<Int>

        fun logPostLike(
            rootPathForData: String,
            postId: String,
            userId: String,
            position: Int,
            count: Int
        ): Single<String>

        fun deleteLikeFromPost(
            rootPathForData: String,
            postId: String,
            userId: String
        ): Single<String>
        /**
         * file is nullable, so the call can be made without an image.
         */
        fun uploadImageToFirebase(rootPathForData: String, userId: String, file: Uri?): Single<String>
        fun submitPost(
            postToSubmit: UserPost,
            uri: Uri?,
            rootPathForData: String
        ): Observable<String>
        fun deletePost(rootPathForData: String, post: UserPost): Single<String>
        fun reportPost(rootPathForData: String, reportedPost: ReportedPost): Single<String>
        fun subscribeToPostNotifications(rootPathForData: String, postId: String): Single<String>
        /**
         * This yields a Boolean rather than a message string, unlike the other notification calls.
         */
        fun getPostUnsubscribedStatus(rootPathForData: String, postId: String): Single<Boolean>
        fun unsubscribeFromPostNotifications(rootPathForData: String, postId: String): Single<String>
        /**
         * The returned string is shown to the user as it stands through
         * CommentsView.showPostDeleted.
         */
        fun deletePostComment(rootPathForData: String, comment: Comment): Single<String>
        /**
         * The returned string is passed to CommentsView.showPostReported as it stands.
         */
        fun reportPostComment(rootPathForData: String, comment: ReportedComment): Single<String>
    }
}
