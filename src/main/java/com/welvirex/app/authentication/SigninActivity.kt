/*
 * Entry screen that decides where the user goes. It opens the onboarding pager when that has not
 * been shown yet, goes straight on through SigninPresenter when Firebase already has a signed-in
 * user, and otherwise shows the sign-in form. After a successful Firebase sign-in it stores the
 * user's id, e-mail and name in preferences, and the presenter then loads the profile and opens
 * the next screen.
 */
package com.welvirex.app.authentication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.welvirex.app.BaseActivity
import com.welvirex.app.R
import com.welvirex.app.onBoardingViews.OnBoardingPagerActivity
import com.welvirex.app.utils.Utils

/**
 * The launcher: shows the introduction on a first start, passes a signed-in user straight on, and
 * otherwise signs the user in with e-mail and password.
 */
class SigninActivity : BaseActivity() {
    lateinit var presenter: SigninPresenter
    lateinit var emailEditText: EditText
    lateinit var passwordEditText: EditText
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() removes this screen, and the return skips the injection and layout below.
        if (!preferences.hasOnboardingViewsAlreadyShown()) {
            startActivity(Intent(this, OnBoardingPagerActivity::class.java))
            finish()
            return
        }
        // Sets the lateinit presenter, so it must run before any presenter call below.
        AuthenticationDependencies.inject(this)
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            val cachedUser = preferences.currentUserWithImage
            // A cached user with the same uid skips the network read; a missing or different cache
            // reloads the profile through onSignedIn.
            if (cachedUser != null && cachedUser.userModel.uid == user.uid) presenter.goOn(cachedUser) else presenter.onSignedIn(user.uid)
            // No layout is set on this path; goOn opens the next screen and finishes this one.
            return
        }
        setContentView(R.layout.activity_signin)
        emailEditText = findViewById(R.id.signin_email_editText)
        passwordEditText = findViewById(R.id.signin_password_editText)
        progressBar = findViewById(R.id.signin_progressBar)
        findViewById<Button>(R.id.signin_button).setOnClickListener { signIn() }
        findViewById<TextView>(R.id.signin_signup_button).setOnClickListener {
            startActivity(Intent(this, SignupActivity::class.java))
            // Finishing keeps this screen from staying under sign-up.
            finish()
        }
    }

    private fun signIn() {
        val email = emailEditText.text.toString().trim()
        // The password is not trimmed, so leading and trailing spaces count as characters.
        val password = passwordEditText.text.toString()
        if (!SignupActivity.isValidEmail(email)) {
            emailEditText.error = getString(R.string.signin_invalid_email)
            return
        }
        if (password.isEmpty()) {
            passwordEditText.error = getString(R.string.signin_empty_password)
            return
        }
        hideKeyboard()
        progressBar.visibility = View.VISIBLE
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val firebaseUser = task.result.user
                preferences.saveUid(firebaseUser.uid)
                preferences.saveUserEmail(firebaseUser.email)
                // With no display name, the name falls back to the one Utils.usernameFromEmail
                // derives from the e-mail.
                preferences.saveUserName(firebaseUser.displayName ?: Utils.usernameFromEmail(firebaseUser.email))
                presenter.onSignedIn(firebaseUser.uid)
            } else {
                // On failure the form stays usable, and the Firebase exception message is shown as
                // a toast.
                progressBar.visibility = View.GONE
                Toast.makeText(this, task.exception?.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
