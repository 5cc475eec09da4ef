/*
 * Runs the comment screen for one post. It loads the post's comments, pairs each with its author's
 * profile and image URL, and hands the result to an optional view. Sending builds a Comment from
 * the text, the fixed user id and the current timestamp, posts it through the community
 * interactor, and then starts a chain of activity-point updates through the user interactor.
 * onCreate asks for the current user and the comment list at the same time, so the two results can
 * arrive in either order. Cropping, gallery picks, deletes and reports each pass their work to a
 * helper or the interactor and report the outcome to the view.
 */
package com.welvirex.app.community

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.community.models.Comment
import com.welvirex.app.community.models.CommentWithUserInfo
import com.welvirex.app.forum.models.ReportedComment
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.leaderboard.Action
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.user.UserContract
import com.welvirex.app.utils.ImageUtils
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.io.File

/**
 * The user, post and data root are fixed for the presenter's lifetime. Because view is nullable,
 * every view call uses a safe call and does nothing once the view is null.
 */
class CommunityCommentsPresenter(
    val interactor: CommunityContract.Interactor,
   val userInteractor: UserContract.Interactor,
    val view: CommunityContract.CommentsView?,
    val userId: String,
    val postId: String,
    val rootPathForData: String
) : CommunityContract.CommentsPresenter {
    override fun createCommentToSend(text: String, uri: Uri?) {
        val currentTimeStamp = Utils.getCurrentTimeStamp()
        val commentToSend = Comment(
            postId,
            "",
            text,
            "",
            userId,
            currentTimeStamp
        )

        // The callback runs once per status the Observable emits, so every emitted status both
        // updates the view and records an activity point for the comment. A failed send records
        // none; the empty list it passes only hides the progress bar and keeps the rows shown.
        interactor.postComment(commentToSend, uri, rootPathForData).subscribe({
            view?.showUploadStatus(it, commentToSend)
            addActivityPointForCommentAction(commentToSend)
        }, { view?.showComments(arrayListOf()) })

    }

    /**
     * This is a three-step chain. It stores the point, reads the user's full point list back,
     * turns it into a number with getMemberPointsNumerical, and writes that as the top-member
     * score. Each step starts only when the previous one succeeds, and a failure at any step ends
     * the chain without any signal.
     */
    private fun addActivityPointForCommentAction(commentToSend: Comment) {
        val action = Action.AddComment
        val activityPoint = ActivityPoint(userId, Utils.getCurrentTimeStamp(), action.name, action.value, commentToSend.commentId)
        userInteractor.addActivityPointForUser(activityPoint).subscribe({
           userInteractor.getActivityPointsForUser(userId).subscribe({ actionListData ->
                val calculatedPoints = WelviRexUtils.getMemberPointsNumerical(actionListData)
                userInteractor.updateTopMemberPoints(userId, calculatedPoints).subscribe({
                }, { })
            }, { })
        }, { })
    }

    /**
     * A failure in any of the three lookups shows an empty list. So one bad user or image lookup
     * hides every comment, not just that author's.
     */
    fun getCommentsWithUserInfo() {
        interactor.getCommentsForPost(postId, rootPathForData).subscribe({ listOfComments ->
            if (listOfComments.isEmpty()) {
                view?.showComments(arrayListOf())
            } else {
                val commentsWithUserInfo: ArrayList<CommentWithUserInfo> = arrayListOf()
                // There is one getUserInfo lookup per comment, in the same order. This makes
                // values[i] in the zip below belong to listOfComments[i].
                val usersObservables = listOfComments.map {
                    userInteractor.getUserInfo(it.userId)
                }

                Observable.zip(usersObservables
                ) { values ->
                    for (index in values.indices) {
                        // The cast assumes every zipped value is a UserModel. Any other type
                        // throws, and the error path then shows an empty list.
                        val currentUser = values[index] as UserModel
                        val userImage = currentUser.photoUrl
                        val userWithImages = if (userImage != null) UserModelWithImages(
                            currentUser,
                            userImage
                        ) else null

                        // Comments whose author has no photoUrl are dropped here. From this point
                        // `commentsWithUserInfo` can be shorter than `listOfComments`.
                        if (userWithImages != null) {
                            val commentWithUserInfo = CommentWithUserInfo(
                                listOfComments[index],
                                userWithImages
                            )
                            commentsWithUserInfo.add(commentWithUserInfo)
                        }
                    }

                    // Later stages read this shared list directly instead of the value passed to
                    // subscribe.
                    return@zip commentsWithUserInfo
                }.subscribe({
                    // The image lookups are built from the filtered list, so
                    // `userImagesValues[index]` lines up with `commentsWithUserInfo[index]` and not
                    // with the raw comments.
                    val userImagesObservables =
                        commentsWithUserInfo.map { userInteractor.getUserImage(it.userModelWithImages.userModel.uid) }
                    // No comment kept: Single.zip of no sources signals an error, so the empty
                    // list is shown directly.
                    if (userImagesObservables.isEmpty()) {
                        view?.showComments(commentsWithUserInfo)
                        return@subscribe
                    }

                    // Set profile images for users once we have the image urls stored
                    Single.zip(userImagesObservables) { userImagesValues ->
                        for (index in userImagesValues.indices) {
                            // The image URL is written into objects already in the list, so the
                            // list handed to showComments carries the images.
                            val userImageData = userImagesValues[index] as String
                            commentsWithUserInfo[index].userModelWithImages.imageUrl = userImageData
                        }
                        return@zip commentsWithUserInfo
                    }.subscribe({
                        view?.showComments(commentsWithUserInfo)
                    }, { view?.showComments(arrayListOf()) })
                }, { view?.showComments(arrayListOf()) })


            }
        }, { view?.showComments(arrayListOf()) })
    }

    /**
     * The image lookup starts only after the user lookup succeeds. setUser is never called if
     * either one fails.
     */
    override fun onCreate() {
        userInteractor.getUserInfo(userId).subscribe({user ->
            userInteractor.getUserImage(userId).subscribe({ imageUrl ->
                val currentUserWithImage = UserModelWithImages(user, imageUrl)
                view?.setUser(currentUserWithImage)
            }, { })
        }, { })
        // This runs right away, without waiting for the current user to load.
        getCommentsWithUserInfo()
    }


    fun onImageCropped(
        uri: Uri,
        imageFile: File?,
        context: Context
    ) {
        // The cropped image is decoded from the uri or file. It is then passed with the same uri
        // to rotateImageIfRequired before it reaches the view.
        val bitmap = ImageHelperUtils.onImageCropped(uri, imageFile, context)
        val rotatedBitmap = ImageUtils.rotateImageIfRequired(context, bitmap, uri)
        view?.setPostBitmap(rotatedBitmap)
    }

    fun getImage(activity: Activity) {
        ImageHelperUtils.getImageFromGallery(activity)
    }

    /**
     * This uses the rootPathForData argument, which shadows the constructor property, so the
     * caller picks the root. The returned message goes to showPostDeleted, and errors are ignored.
     */
    fun deletePostComment(rootPathForData: String, comment: Comment) {
        interactor.deletePostComment(rootPathForData, comment).subscribe({
            view?.showPostDeleted(it)
        }, { })
    }

    /**
     * This also uses its own rootPathForData argument. The returned message goes to
     * showPostReported, and a failure shows nothing.
     */
    fun reportPostComment(rootPathForData: String, comment: ReportedComment) {
        interactor.reportPostComment(rootPathForData, comment).subscribe({
            view?.showPostReported(it)
        }, { })
    }
}
