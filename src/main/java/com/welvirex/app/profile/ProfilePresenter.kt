package com.welvirex.app.profile

import android.net.Uri

import com.welvirex.app.leaderboard.Action
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserContract
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils

class ProfilePresenter(
    val userId: String,
    val rootPathForData: String,
    val interactor: Interactor,
    val userInteractor: UserContract.Interactor,
    val view: MainView
) :
    Presenter {

    override fun upLoadImageToFireBase(
        rootPathForData: String,
        userId: String,
        file: Uri
    ) {
        // The dialog closes and points are awarded only on upload success; with no error handler,
        // a failed upload leaves the dialog open.
        interactor.upLoadImageToFireBase(rootPathForData, userId, file).subscribe{
            view.closeProgressDialog()
            addPointForProfileImageAction()
        }
    }

    private fun addPointForProfileImageAction() {
        // The local flag makes the profile-picture award a one-time action per install; after it
        // is set, later uploads add no points.
        if (WelviRexPreferences.getSharedInstance().hasUserAddedProfileImage()) return

        userInteractor.addActivityPointForUser(
            ActivityPoint(
                actionUserUId = userId,
                time = Utils.getCurrentTimeStamp(),
                actionTaskDescription = Action.AddProfilePic.name,
                actionTaskPoints = Action.AddProfilePic.value,
                currentUserId = userId
            )
        ).subscribe {
            // The flag is set only when the server reports success, so a failed award is retried
            // on the next upload.
            if(it) {
                WelviRexPreferences.getSharedInstance().setUserHasAddedProfileImage(true)
                // Points are re-read after the award so the top-members total includes it; the
                // empty subscriber discards the result.
                userInteractor.getActivityPointsForUser(userId).subscribe {
                    val numericalPointsOfUser = WelviRexUtils.getMemberPointsNumerical(it)
                    userInteractor.updateTopMemberPoints(userId, numericalPointsOfUser).subscribe {

                    }
                }
            }
        }
    }

    override fun updateImageOnFirebase(url: String) {
        interactor.updateUserProfileImage(url)
    }

    /**
     * User info and points load independently, so the view may receive them in either order.
     */
    override fun onCreate() {
        userInteractor.getUserInfo(userId).subscribe { user -> view.loadUserInfoIntoView(user) }
        userInteractor.getActivityPointsForUser(userId).subscribe {
            val memberPoints = WelviRexUtils.getMemberPoints(it)
            view.updateUserPoints(memberPoints)
        }
    }

}
