/*
 * Walks the onboarding pager that a first start shows and checks each page's caption from
 * R.array.obBoarding_array, the skip button and page indicator, the preference recording that
 * onboarding was shown, and which activity starts next. Each test starts from a reset backend, so
 * the preference begins unset. next() reads the class name of the next started intent, or null
 * when nothing was started.
 */
package com.welvirex.app.onBoardingViews

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.authentication.SigninActivity
import com.welvirex.app.preferences.WelviRexPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The introduction a first start shows. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun setUp() = TestBackend.reset()

    private fun start(): OnBoardingPagerActivity =
        Robolectric.buildActivity(OnBoardingPagerActivity::class.java).setup().get().also { TestBackend.idle() }

    /**
     * Each call removes the intent it reads, so a second call returns the following started
     * activity or null.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun threePagesWithTheirCaptionsAndTheLastImageOpensSignIn() {
        val activity = start()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        val captions = activity.resources.getStringArray(R.array.obBoarding_array)
        assertEquals(3, pager.adapter!!.count)
        for (page in 0..2) {
            pager.currentItem = page
            TestBackend.idle()
            // "android:switcher:<pagerId>:<position>" is the tag FragmentPagerAdapter gives its
            // page fragments, so this fetches the fragment shown at that page.
            val shown = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:$page")!!.requireView()
            assertEquals(captions[page], shown.findViewById<TextView>(R.id.onBoardingTextView).text.toString())
            // Only the last page, index 2, hides skip and the indicator, and it uses INVISIBLE
            // rather than GONE.
            val controls = if (page == 2) View.INVISIBLE else View.VISIBLE
            assertEquals(controls, activity.findViewById<View>(R.id.skip_button).visibility)
            assertEquals(controls, activity.findViewById<View>(R.id.page_indicator).visibility)
            // Tapping the last page's image must record the preference, start sign-in and finish
            // the pager.
            if (page == 2) shown.findViewById<ImageView>(R.id.imageView).performClick()
        }
        assertTrue(WelviRexPreferences.getSharedInstance().hasOnboardingViewsAlreadyShown())
        assertEquals(SigninActivity::class.java.name, next(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skipLeadsToSignInAndTheButtonTakesASignedInUserToTheMainScreen() {
        val activity = start()
        // Skip starts sign-in; this test checks the preference only after the button, not after
        // skip.
        assertFalse(WelviRexPreferences.getSharedInstance().hasOnboardingViewsAlreadyShown())
        activity.findViewById<View>(R.id.skip_button).performClick()
        assertEquals(SigninActivity::class.java.name, next(activity))

        // With a user created in the backend, the onboarding button leads to MainActivity instead
        // of sign-in.
        TestBackend.createUser("Gil Intro")
        val again = start()
        again.findViewById<View>(R.id.onBoardingButton).performClick()
        assertEquals(MainActivity::class.java.name, next(again))
        assertTrue(WelviRexPreferences.getSharedInstance().hasOnboardingViewsAlreadyShown())
    }

    @Test
    fun afterARotationThePagesKeepTheirCaptionsAndTheLastImageStillOpensSignIn() {
        val controller = Robolectric.buildActivity(OnBoardingPagerActivity::class.java).setup()
        // Page 2 is selected before recreate, so the rebuilt pager restores page fragments under
        // the same tags.
        controller.get().findViewById<ViewPager>(R.id.pager).currentItem = 2
        TestBackend.idle()
        val activity = controller.recreate().get()
        TestBackend.idle()
        val captions = activity.resources.getStringArray(R.array.obBoarding_array)
        // Only pages 1 and 2 are looked up: the current page and its neighbour.
        for (page in 1..2) {
            val shown = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:$page")!!.requireView()
            assertEquals(captions[page], shown.findViewById<TextView>(R.id.onBoardingTextView).text.toString())
            if (page == 2) shown.findViewById<ImageView>(R.id.imageView).performClick()
        }
        assertEquals(SigninActivity::class.java.name, next(activity))
    }
}
