/*
 * Drives the sign-in and sign-up screens under Robolectric the way a user does. launch() starts
 * whatever activity the launcher intent names, the form helpers type into the fields and click,
 * and next() reports which screen was started. Each test begins from TestBackend.reset() and
 * creates its users through TestBackend or signedOutUser. It then checks the outcome in three
 * places: the Firebase auth user, the backend records and the values cached in
 * WelviRexPreferences. The form helpers call TestBackend.idle() after the click, and the asserts
 * that follow read the result straight away.
 */
package com.welvirex.app.authentication

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.WebviewActivity
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.onBoardingViews.OnBoardingPagerActivity
import com.welvirex.app.preferences.WelviRexPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Start, sign in and sign up, run from the launcher as a user runs them. */
@RunWith(RobolectricTestRunner::class)
class SigninTest {

    /**
     * A getter rather than a stored value, so every use calls getSharedInstance() again instead of
     * holding an instance captured when the test object was built.
     */
    private val prefs get() = WelviRexPreferences.getSharedInstance()

    /**
     * Runs before every test. The start test's first launch expects the introduction, so at that
     * point the onboarding flag must be unset and nobody may be signed in.
     */
    @Before
    fun setUp() = TestBackend.reset()

    /**
     * Starts the app the way the launcher would: it asks the package manager for the launch
     * intent, loads the class that intent names and runs it through setup(), which brings it to
     * the resumed state. Either !! fails the test at once if the package has no launcher activity.
     */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Class.forName returns Class<*>, and buildActivity needs a Class of an Activity type,
        // hence the unchecked cast.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { TestBackend.idle() }
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call reports the
     * next start not yet read. Null means the activity started nothing, or every start was already
     * read.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    /** A user made by sign-up (whose name is on the account), signed out, on a device past the introduction. */
    private fun signedOutUser(name: String): String {
        // The currentUser!! on the next line only works because createUser leaves the new user
        // signed in.
        val uid = TestBackend.createUser(name)
        FirebaseAuth.getInstance().currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(name).build())
        // The photo URL is stored in the user's backend record, not on the auth profile; the
        // sign-in test expects it back as the cached image URL.
        TestBackend.put("users/$uid/photoUrl", "file:///photos/$uid.png")
        // Signing out and marking the introduction as seen makes the next launch stop on the
        // sign-in form.
        FirebaseAuth.getInstance().signOut()
        prefs.setHasOnboardingViewsAlreadyShown(true)
        return uid
    }

    /**
     * Fills both fields and clicks the button; validation and any sign-in call start from that one
     * click.
     */
    private fun signIn(activity: Activity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.signin_email_editText).setText(email)
        activity.findViewById<EditText>(R.id.signin_password_editText).setText(password)
        activity.findViewById<Button>(R.id.signin_button).performClick()
        TestBackend.idle()
    }

    @Test
    fun startOpensTheIntroductionOnceThenTheFormOrTheSignedInUsersScreen() {
        // First launch: the launcher activity is SigninActivity, which finishes itself and opens
        // the introduction.
        var activity = launch()
        assertTrue(activity is SigninActivity && activity.isFinishing)
        assertEquals(OnBoardingPagerActivity::class.java.name, next(activity))

        // Once the introduction is marked seen, the form is shown and nothing else is started.
        prefs.setHasOnboardingViewsAlreadyShown(true)
        activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.signin_button).visibility)
        assertNull(next(activity))

        // With a user already signed in, launch skips the form, opens MainActivity and caches that
        // user with its image in the preferences.
        val uid = TestBackend.createUser("Ada Start")
        TestBackend.signIn(uid, "Ada Start")
        activity = launch()
        assertEquals(MainActivity::class.java.name, next(activity))
        assertEquals(uid, prefs.currentUserWithImage.userModel.uid)
    }

    @Test
    fun signInSavesAndCachesTheUserThenAsksForTheCommunity() {
        val uid = signedOutUser("Bea Signin")
        val activity = launch()
        // The email is the name lowercased with a dot between its parts, so the test passes only
        // if createUser gave the account that address.
        signIn(activity, "bea.signin@example.com", TestBackend.PASSWORD)

        // After sign-in the uid, email and name are saved, and the cached user carries the display
        // name and the photo URL from the backend record. The flow then goes on to choosing a
        // location, and the sign-in screen finishes.
        assertEquals(uid, prefs.uid)
        assertEquals("bea.signin@example.com", prefs.userEmail)
        assertEquals("Bea Signin", prefs.userName)
        assertEquals("Bea Signin", prefs.currentUserWithImage.userModel.display_name)
        assertEquals("file:///photos/$uid.png", prefs.currentUserWithImage.imageUrl)
        assertEquals(SelectLocationActivity::class.java.name, next(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun badFormCallsNothingAndARefusedSignInShowsTheError() {
        signedOutUser("Di Wrong")
        val activity = launch()
        val email = activity.findViewById<EditText>(R.id.signin_email_editText)
        val password = activity.findViewById<EditText>(R.id.signin_password_editText)
        // An empty email and one with nothing after the @ both fail the same email check.
        for ((e, p) in listOf("" to "x", "di.wrong@" to "x")) {
            signIn(activity, e, p)
            assertEquals(activity.getString(R.string.signin_invalid_email), email.error)
        }
        // Cleared so the next assert shows the valid email passing, rather than an error left over
        // from the loop.
        email.error = null
        // A valid email with an empty password puts an error on the password field only. No one is
        // signed in and no toast appears, so the form stops before any sign-in request.
        signIn(activity, "di.wrong@example.com", "")
        assertNull(email.error)
        assertEquals(activity.getString(R.string.signin_empty_password), password.error)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(ShadowToast.getTextOfLatestToast())

        // A wrong password shows Firebase Auth's refusal message as a toast and hides the progress
        // bar again. Nothing is started and the saved uid stays empty.
        signIn(activity, "di.wrong@example.com", "not-the-password")
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.signin_progressBar).visibility)
        assertNull(next(activity))
        assertEquals("", prefs.uid)

        // The sign-up link on the form opens SignupActivity.
        activity.findViewById<TextView>(R.id.signin_signup_button).performClick()
        assertEquals(SignupActivity::class.java.name, next(activity))
    }

    /**
     * Same pattern as signIn, for the sign-up form; the email goes into the field with id
     * username_editText.
     */
    private fun signUp(activity: Activity, name: String, email: String, password: String) {
        activity.findViewById<EditText>(R.id.display_name_editText).setText(name)
        activity.findViewById<EditText>(R.id.username_editText).setText(email)
        activity.findViewById<EditText>(R.id.edittext_password).setText(password)
        activity.findViewById<Button>(R.id.email_sign_up_button).performClick()
        TestBackend.idle()
    }

    @Test
    fun signUpCreatesTheAccountAndItsRecordThenGoesOnAsAfterSignIn() {
        prefs.setHasOnboardingViewsAlreadyShown(true)
        val signin = launch()
        signin.findViewById<TextView>(R.id.signin_signup_button).performClick()
        // SignupActivity is built from the intent the sign-in form actually started, so the test
        // follows the real path to the sign-up form.
        val activity = Robolectric.buildActivity(SignupActivity::class.java, shadowOf(signin).nextStartedActivity).setup().get()
        signUp(activity, "Eve New", "eve.new@example.com", TestBackend.PASSWORD)

        // Sign-up sets the display name on the auth profile and writes a users/uid record with the
        // name and email. It then caches the user and moves on to location choice, just as sign-in
        // does.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("Eve New", FirebaseAuth.getInstance().currentUser!!.displayName)
        assertEquals("Eve New", TestBackend.get("users/$uid/display_name"))
        assertEquals("eve.new@example.com", TestBackend.get("users/$uid/email"))
        assertEquals(uid, prefs.uid)
        assertEquals("Eve New", prefs.userName)
        assertEquals(uid, prefs.currentUserWithImage.userModel.uid)
        assertEquals(SelectLocationActivity::class.java.name, next(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signUpChecksTheFormAndShowsARefusal() {
        signedOutUser("Fay Taken")
        // Built directly, without the sign-in form. Each empty form below produces one toast, and
        // the three calls check the email, the password and the name, in that order.
        val activity = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        signUp(activity, "", "", "")
        assertEquals("Please Enter a Valid Email", ShadowToast.getTextOfLatestToast())
        signUp(activity, "", "fay@example.com", "")
        assertEquals("Please enter a Password", ShadowToast.getTextOfLatestToast())
        signUp(activity, "", "fay@example.com", TestBackend.PASSWORD)
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)

        // The email belongs to the account signedOutUser made, so Firebase refuses it with its
        // already-in-use message, and nothing is signed in or started.
        signUp(activity, "Fay Again", "fay.taken@example.com", TestBackend.PASSWORD)
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(next(activity))
    }

    @Test
    fun termsAndPrivacyLinksOpenTheirPages() {
        val activity = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        val terms = activity.findViewById<TextView>(R.id.tos)
        // Collects every ClickableSpan in the terms text. Each one is clicked, and the
        // WebviewActivity it started is built so the URL its WebView loaded can be read.
        val links = (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java)
        val pages = links.map {
            it.onClick(terms)
            val page = Robolectric.buildActivity(WebviewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            shadowOf(page.findViewById<WebView>(R.id.webView1)).lastLoadedUrl
        }
        // Exactly two links are expected, in this order: terms of use, then privacy.
        assertEquals(listOf(activity.getString(R.string.terms_of_use_url), activity.getString(R.string.privacy_url)), pages)
    }
}
