package com.welvirex.app.authentication

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.dashboard.AppNames
import com.welvirex.app.dashboard.MainPresenter
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.location.complexes.SelectComplexLocationActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserContract

import io.reactivex.rxjava3.core.Observable

/**
 * Shared by sign-in and sign-up: once a user is known, caches them with their image and goes on
 * from the given activity.
 */
class SigninPresenter(
    private val activity: Activity,
    private val mainPresenter: MainPresenter,
    private val userInteractor: UserContract.Interactor
) {

    /**
     * Stores the new user through MainPresenter, then goes on as a signed-in user. A failed upload
     * is shown and ends the stream, so a caller without an error handler does not crash.
     */
    fun uploadUser(userModel: UserModel): Observable<String> {
        // take(1) makes only the first emission navigate, so a stream that emits again does not
        // open the next screen twice.
        return mainPresenter.uploadUser(userModel).take(1)
            .doOnNext { onSignedIn(userModel.uid) }
            .onErrorResumeNext { error: Throwable ->
                showError(error)
                Observable.empty()
            }
    }

    /**
     * Reads the user and their profile image (none gives ""), caches both, then goes on.
     */
    fun onSignedIn(uid: String) {
        // take(1) keeps a later change to the user record from navigating again.
        userInteractor.getUserInfo(uid).take(1).subscribe({ user ->
            userInteractor.getUserImage(uid).subscribe(
                { goOn(UserModelWithImages(user, it)) },
                { goOn(UserModelWithImages(user, "")) })
        }, { showError(it) })
    }

    /**
     * Caches the user, then opens location selection while no location has been chosen yet, else
     * the main screen.
     */
    fun goOn(user: UserModelWithImages) {
        val preferences = WelviRexPreferences.getSharedInstance()
        // Cached before navigating, so the next screen can read the user from preferences.
        preferences.saveCurrentUserWithImage(user)
        // The app's name picks the flow. MyComplex needs a chosen complex; other apps need a
        // location and an area.
        val next = if (activity.getString(R.string.app_name) == AppNames.MyComplex.name) {
            if (preferences.chosenComplex == null) SelectComplexLocationActivity::class.java else MainActivity::class.java
        } else if (preferences.userLocationData == null || preferences.chosenLocationArea.isEmpty()) {
            SelectLocationActivity::class.java
        } else MainActivity::class.java
        activity.startActivity(Intent(activity, next))
        // Finished so Back does not return to sign-in.
        activity.finish()
    }

    private fun showError(error: Throwable) {
        Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
    }
}
