package com.welvirex.app.authentication

import android.app.Activity

import com.welvirex.app.dashboard.DashboardInteractor
import com.welvirex.app.dashboard.MainPresenter
import com.welvirex.app.user.UserInteractor

/**
 * Builds a SigninPresenter for the sign-in and sign-up screens and hands it over.
 */
object AuthenticationDependencies {

    @JvmStatic
    fun inject(activity: Activity) {
        // MainPresenter gets no view here. The sign-in presenter only calls its uploadUser.
        val presenter = SigninPresenter(activity, MainPresenter(DashboardInteractor(), null), UserInteractor())
        if (activity is SignupActivity) {
            activity.provideSigninPresenter(presenter)
        }
        // An activity of neither type gets no presenter.
        if (activity is SigninActivity) {
            activity.presenter = presenter
        }
    }
}
