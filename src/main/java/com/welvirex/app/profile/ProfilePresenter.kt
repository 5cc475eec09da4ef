package com.welvirex.app.profile

import android.net.Uri

import com.welvirex.app.leaderboard.Action
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserContract
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils
import io.reactivex.rxjava3.disposables.CompositeDisposable

class ProfilePresenter(
    val userId: String,
    val rootPathForData: String,
    val interactor: Interactor,
    val userInteractor: UserContract.Interactor,
    val view: MainView
) :
    Presenter {

    /** The loads onCreate starts; onDestroy drops them so they no longer reach the view. */
    private val disposables = CompositeDisposable()

    override fun uploadImageToFirebase(
        rootPathForData: String,
        userId: String,
        file: Uri
    ) {
        // The dialog closes either way; points are awarded only on upload success.
        interactor.uploadImageToFirebase(rootPathForData, userId, file).subscribe({
            view.closeProgressDialog()
            addPointForProfileImageAction()
        }, { view.closeProgressDialog() })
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
        ).subscribe({
            // The flag is set only when the server reports success, so a failed award is retried
            // on the next upload.
            if(it) {
                WelviRexPreferences.getSharedInstance().setUserHasAddedProfileImage(true)
                // Points are re-read after the award so the top-members total includes it; the
                // empty subscribers discard the result and any failure.
                userInteractor.getActivityPointsForUser(userId).subscribe({
                    val numericalPointsOfUser = WelviRexUtils.getMemberPointsNumerical(it)
                    userInteractor.updateTopMemberPoints(userId, numericalPointsOfUser).subscribe({

                    }, { })
                }, { })
            }
        }, { })
    }

    override fun updateImageOnFirebase(url: String) {
        // Subscribed so the write runs; a failure leaves the stored image as it was.
        interactor.updateUserProfileImage(url).subscribe({ }, { })
    }

    /**
     * User info and points load independently, so the view may receive them in either order.
     */
    override fun onCreate() {
        disposables.add(userInteractor.getUserInfo(userId).subscribe({ user -> view.loadUserInfoIntoView(user) }, { }))
        disposables.add(userInteractor.getActivityPointsForUser(userId).subscribe({
            val memberPoints = WelviRexUtils.getMemberPoints(it)
            view.updateUserPoints(memberPoints)
        }, { }))
    }

    override fun onDestroy() {
        disposables.clear()
    }

}
