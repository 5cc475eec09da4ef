/*
 * Presenter for one influencer post screen. It loads the author's profile and the post's comments,
 * toggles the user's like, and credits activity points for new likes. Each call subscribes to
 * interactor streams directly and chains dependent requests by nesting subscriptions, so a later
 * step runs only after the earlier one succeeds. Every error consumer is empty, so a failed step
 * ends its chain and the view gets nothing from it.
 */
package com.welvirex.app.announcements.influencerposts

import android.annotation.SuppressLint
import android.util.Log
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.community.CommunityContract
import com.welvirex.app.community.models.CommentWithUserInfo
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.leaderboard.Action
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.user.UserContract
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class InfluencerPresenter(
    val interactor: CommunityContract.Interactor,
    val userInteractor: UserContract.Interactor,
    val view: InfluencerPostContract.View,
    val userId: String,
    val rootPathForData: String
) : InfluencerPostContract.Presenter {
    @SuppressLint("CheckResult")
    override fun logPostLike(rootPathForData: String, postId: String, userId: String, position: Int, liked: Boolean) {
        if (liked) {
            interactor.logPostLike(rootPathForData, postId, userId, position, 1)
                .subscribe({
                    Log.d("LoggedLike: ", it.toString())
                    val likesCount = Integer.parseInt(it)
                    view.updatePostLike(position, liked, likesCount)
                    addActivityPointActionForLike(postId)
                }, { })
        } else {
            interactor.deleteLikeFromPost(rootPathForData, postId, userId)
                .subscribe({
                    Log.d("removedLike: ", it.toString())
                    val likesCount = Integer.parseInt(it)
                    view.updatePostLike(position, liked, likesCount)
                }, { })
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(postId: String, authorId: String) {
        val userModelWithImages = UserModelWithImages()

        userInteractor.getUserInfo(authorId).subscribe({
            userModelWithImages.userModel = it

            userInteractor.getUserImage(authorId).subscribe({
                userModelWithImages.imageUrl = it
                view.setUserProfile(userModelWithImages)
            }, { })
        }, { })

        getCommentsWithUserInfo(postId)
    }

    override fun showFullImage(userPost: UserPost) {
        view.showFullImage(userPost.postImage)
    }

    @SuppressLint("CheckResult")
    fun getCommentsWithUserInfo(postId: String) {
        // Uses the constructor's rootPathForData, since this method takes no path parameter.
        interactor.getCommentsForPost(postId, rootPathForData)
            .subscribe({
                if (it.isEmpty()) {
                    view.showComments(arrayListOf())
                } else {
                    val commentsList = arrayListOf<CommentWithUserInfo>()
                    Observable.zip(it.map { userInteractor.getUserInfo(it.userId) }) { array: Array<Any> ->
                        for (i in array.indices) {
                            val userModel = array[i] as UserModel
                            // Comments whose author has no photoUrl are dropped, so commentsList
                            // can be shorter than the comment list. For example, with three
                            // comments and a null photoUrl on the second, commentsList holds
                            // comments 0 and 2 at indices 0 and 1.
                            val userModelWithImages = userModel.photoUrl?.let { UserModelWithImages(userModel, it) }
                            if (userModelWithImages != null) {
                                commentsList.add(CommentWithUserInfo(it[i], userModelWithImages))
                            }
                        }
                        commentsList
                    }.subscribe({
                        // With every comment left out there is nothing to zip: show none.
                        if (commentsList.isEmpty()) return@subscribe view.showComments(commentsList)
                        // Images are requested in commentsList order, so objects[i] matches
                        // commentsList[i]. Each result replaces the photoUrl-based imageUrl with
                        // the value from getUserImage.
                        Single.zip(commentsList.map {
                            userInteractor.getUserImage(it.userModelWithImages.userModel.uid)
                        }) { objects ->
                            for (i in objects.indices) {
                                commentsList[i].userModelWithImages.imageUrl = objects[i] as String
                            }
                            commentsList
                        }.subscribe({
                            view.showComments(commentsList)
                        }, { })
                    }, { })
                }
            }, { })
    }

    @SuppressLint("CheckResult")
    private fun addActivityPointActionForLike(postId: String) {
        val actionActivityPoint = Action.Like
        // The last argument, LIKE followed by the post id, ties the point record to this post. The
        // userId here is the presenter's own.
        val activityPoint = ActivityPoint(
            userId,
            Utils.getCurrentTimeStamp(),
            actionActivityPoint.name,
            actionActivityPoint.getValue(),
            "LIKE" + postId
        )
        userInteractor.addActivityPointForUser(activityPoint).subscribe({
            userInteractor.getActivityPointsForUser(userId).subscribe({
                // Once the new point is stored, all of the user's points are fetched again and
                // reduced to one number, which becomes the user's top-member score.
                val points = WelviRexUtils.getMemberPointsNumerical(it)
                userInteractor.updateTopMemberPoints(userId, points).subscribe({
                }, { })
            }, { })
        }, { })
    }

}
