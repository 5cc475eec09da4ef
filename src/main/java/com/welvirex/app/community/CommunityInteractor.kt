/*
 * Forwards community operations to the shared service and returns its reactive results. These
 * operations cover posts, comments, likes, reports, new members, the topic and post-notification
 * subscriptions. Each method passes the service call's result straight through
 * RequestUtils.requestInfo and adds no logic of its own, so callers decide threading, error
 * handling and order. Most calls take rootPathForData, which names the data root they act on; the
 * presenter reads this value from WelviRexPreferences when it builds a post.
 */
package com.welvirex.app.community

import android.net.Uri

import com.welvirex.app.community.models.Comment
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.forum.models.ReportedComment
import com.welvirex.app.forum.models.ReportedPost
import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class CommunityInteractor : CommunityContract.Interactor {


    override fun getUserImage(userId: String): Single<String> {

        return RequestUtils.requestInfo(service.getProfileImageUrl(userId))

    }

    override fun getPosts(
        rootPathForData: String,
        postId: String,
        numberOfPosts: Int
    ): Observable<List<UserPost>> {

        // postId and numberOfPosts are forwarded unchanged, so which posts come back is decided by
        // service.getPosts. The result is an Observable rather than the Single most calls here
        // return.
        return RequestUtils.requestInfo(
            service.getPosts(
                rootPathForData,
                postId,
                numberOfPosts
            )

        )


    }

    override fun submitPost(userPost: UserPost, uri: Uri?, rootPathForData: String): Observable<String> {
        // The nullable uri is handed on unchanged, so a null reaches the service as null.
        return RequestUtils.requestInfo(service.uploadPost(userPost, uri, rootPathForData))
    }


    // Only the count is stored; the position is not sent to the service.
    override fun logPostLike(
        rootPathForData: String,
        postId: String,
        userId: String,
        position: Int,
        count: Int
    ): Single<String> {
        return RequestUtils.requestInfo(service.logLikeForPost(rootPathForData, postId, userId, count))

    }

    override fun getPostLike(rootPathForData: String, userId: String, postId: String): Single<String> {
        // This method takes userId before postId, while logPostLike and deleteLikeFromPost take
        // postId first. Each forwards in its own order, so check argument positions when moving
        // calls between them.
        return RequestUtils.requestInfo(service.getUserLikeForPost(rootPathForData, userId, postId))

    }

    override fun deleteLikeFromPost(
        rootPathForData: String,
        postId: String,
        userId: String
    ): Single<String> {
        return RequestUtils.requestInfo(service.deleteLikeFromPost(rootPathForData, postId, userId))

    }

    override fun uploadImageToFirebase(
        rootPathForData: String,
        userId: String,
        file: Uri?
    ): Single<String> {
        // This is the only method here that goes through service.getSharedInstance() instead of
        // calling service directly.
        return RequestUtils.requestInfo(
            service.getSharedInstance().uploadImageToFirebase(
                rootPathForData,
                userId,
                file
            )
        )
    }

    override fun getCommentsForPost(postId: String, rootPathForData: String): Single<List<Comment>> {
        return RequestUtils.requestInfo(service.getPostComments(postId, rootPathForData))
    }

    override fun postComment(comment: Comment, uri: Uri?, rootPathForData: String): Observable<String> {
        return RequestUtils.requestInfo(service.uploadComment(comment, uri, rootPathForData))
    }

    override fun deletePostComment(rootPathForData: String, comment: Comment): Single<String> {
        return RequestUtils.requestInfo(service.deleteCommentFromPost(rootPathForData, comment))
    }

    override fun deletePost(rootPathForData: String, post: UserPost): Single<String> {
        return RequestUtils.requestInfo(service.deletePost(rootPathForData, post))

    }

    override fun reportPost(rootPathForData: String, reportedPost: ReportedPost): Single<String> {
        return RequestUtils.requestInfo(service.reportPost(rootPathForData, reportedPost))
    }

    override fun reportPostComment(
        rootPathForData: String,
        comment: ReportedComment
    ): Single<String> {
        return RequestUtils.requestInfo(service.reportPostComment(rootPathForData, comment))
    }

    override fun getNewMembers(rootPathForData: String): Single<List<String>> {
        // The interactor names this getNewMembers, but the service call is getLatestMembers, and
        // its strings are returned unchanged.
        return RequestUtils.requestInfo(service.getLatestMembers(rootPathForData))

    }

    override fun getCommunityTopic(rootPathForData: String): Single<String> {
        return RequestUtils.requestInfo(service.getCommunityTopic(rootPathForData))

    }

    override fun getTotalLikesForPost(
        rootPathForData: String,
        postId: String
    ): Observable<Int> {
        // The total arrives as an Observable<Int>, not a Single, unlike the per-user like calls
        // above.
        return RequestUtils.requestInfo(
            service.getTotalLikesForPost(
                rootPathForData,
                postId
            )
        )

    }

    override fun unsubscribeFromPostNotifications(
        rootPathForData: String,
        postId: String
    ): Single<String> {
        // The service takes postId before rootPathForData, the reverse of this method's
        // parameters. Keep that order when changing either signature.
        return RequestUtils.requestInfo(service.unsubscribeUserFromPost(postId, rootPathForData))

    }

    override fun subscribeToPostNotifications(rootPathForData: String, postId: String): Single<String> {
        // Subscribing is done by removing the user from the unsubscribe list rather than by adding
        // to a list of its own. As above, postId goes first.
        return RequestUtils.requestInfo(service.removeUserFromUnsubscribeList(postId, rootPathForData))

    }

    override fun getPostUnsubscribedStatus(rootPathForData: String, postId: String): Single<Boolean> {
        // The Boolean is the service's unsubscribed status, not a subscribed flag. Like the two
        // calls above, this call passes postId first.
        return RequestUtils.requestInfo(service.getPostUnSubscribedStatus(postId, rootPathForData))


    }
}
