/*
 * Drives the community post screen: it shows the user's image, finds the current user, builds and
 * sends a new post, and handles picking and cropping an image. Requests go through the community
 * and user interactors, and results meant for display are pushed to the view. Every error consumer
 * here is empty, so a failed request changes nothing on screen. A successful post starts a chain
 * that records an activity point, reloads the user's points and writes their total back.
 */
package com.welvirex.app.community

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.welvirex.app.community.models.UserPost
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.leaderboard.Action
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserContract
import com.welvirex.app.utils.ImageUtils
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils

import io.reactivex.rxjava3.functions.Consumer

import java.io.File

/**
 * userId is used for the image lookup in onCreate and for activity points. getCurrentUser ignores
 * it and reads its own uid from preferences.
 */
class CommunityPresenter(
    val interactor: CommunityContract.Interactor,
    val userInteractor: UserContract.Interactor,
    val view: CommunityContract.View, val userId: String,
    val countryCode: String
) : CommunityContract.Presenter {


    override fun onCreate(extras: Bundle?) {
        // If the extras already hold an image URL under AddPostActivity.USER_IMAGE, no request is
        // made. A null bundle or a missing key falls back to fetching the image.
        val userImage =
            extras?.getString(AddPostActivity.USER_IMAGE)
        if (userImage == null) {
            userInteractor.getUserImage(userId).subscribe(Consumer {
                view.showUserImage(it)
            }, Consumer<Throwable> { })
        } else {
            view.showUserImage(userImage)
        }

    }


    override fun getCurrentUser(prefs: WelviRexPreferences) {
        val cachedUserModel: UserModelWithImages? = prefs.currentUserWithImage
        val uid = prefs.getUid()
        // With no cached model, the user info and the image are fetched one after the other and
        // combined. setCurrentUser therefore fires only if both succeed; if either fails, the view
        // gets no user.
        if (cachedUserModel == null) {
            userInteractor.getUserInfo(uid).subscribe(Consumer { model ->
                userInteractor.getUserImage(uid).subscribe(Consumer {
                    val userModelWithImage = UserModelWithImages(model, it)
                    view.setCurrentUser(userModelWithImage)
                }, Consumer<Throwable> { })
            }, Consumer<Throwable> { })
        } else {
            view.setCurrentUser(cachedUserModel)
        }
    }


    override fun createPostToSend(
        userModelWithImages: UserModelWithImages,
        text: String, uri: Uri?
    ) {
        // Empty text is rejected before any request is made. Text made only of spaces is not
        // empty, so it still goes through.
        if (text.isNotEmpty()) {

            val currentUserId = userModelWithImages.userModel.uid
            val currentUserImage = userModelWithImages.imageUrl
            val postsPath = WelviRexPreferences.getSharedInstance().rootPathForData
            // The post is built with empty strings in its second and last fields and with the
            // current timestamp. postsPath is both stored on the post and passed as the upload
            // root.
            val post = UserPost(
                currentUserId, "", currentUserImage,
                userModelWithImages.userModel.display_name,
                text, postsPath, Utils.getCurrentTimeStamp(), ""
            )
            sendPost(post, uri, postsPath)

        } else {
            view.showEmptyEditTextError()
        }
    }

    override fun sendPost(userPost: UserPost, uri: Uri?, rootPathForData: String) {
        interactor.submitPost(userPost, uri, rootPathForData).subscribe(Consumer {
            // The string emitted by submitPost is shown together with the locally built post,
            // wrapped as not liked.
            view.showUploadStatus(it, UserPostLikeStatus(userPost, isLiked = false))
            // Points are awarded only after the upload succeeds. The award uses the locally built
            // post, not anything taken from the upload result.
            addActivityPointForUser(userPost)
            // A failed send leaves the screen open with the post, to send again.
        }, Consumer<Throwable> { })
    }


    // Admins and the influencer account earn no activity points for posting.
    private fun addActivityPointForUser(userPost: UserPost) {
        val appProperties = WelviRexPreferences.getSharedInstance().appProperties
        val welvirexId = appProperties.influencer_id
        val isAdmin = WelviRexPreferences.getSharedInstance().isUserAdmin
        // The check uses the post's own userId, but the point is recorded under the presenter's
        // userId. For example, a non-admin whose post userId equals influencer_id gets no point.
        if (!isAdmin && userPost.userId != welvirexId) {
            val action: Action = Action.Post
            val activityPoint = ActivityPoint(
                userId, Utils.getCurrentTimeStamp(),
                action.name, action.value, userPost.postId
            )
            // Each request subscribes inside the previous one's success handler. So the points are
            // reloaded only after the new point is stored, and updateTopMemberPoints runs only
            // after that reload.
            userInteractor.addActivityPointForUser(activityPoint)
                .subscribe(Consumer {
                    userInteractor.getActivityPointsForUser(userId)
                        .subscribe(Consumer { postRewardsList: List<ActivityPoint> ->
                            val value = WelviRexUtils.getMemberPointsNumerical(
                                postRewardsList
                            )
                            userInteractor.updateTopMemberPoints(userId, value)
                                .subscribe(Consumer {}, Consumer<Throwable> { })
                        }, Consumer<Throwable> { })
                }, Consumer<Throwable> { })
        }
    }

    fun onImageCropped(uri: Uri, imageFile: File?, context: Context) {
        // The cropped image is rotated if required before it is shown. A null bitmap leaves the
        // view unchanged.
        val imageBitmap = ImageUtils.rotateImageIfRequired(
            context,
            ImageHelperUtils.onImageCropped(uri, imageFile, context), uri
        )
        imageBitmap?.let { view.setPostBitmap(it) }
    }

    fun getImage(activity: Activity) {
        ImageHelperUtils.getImageFromGallery(activity)
    }




}
