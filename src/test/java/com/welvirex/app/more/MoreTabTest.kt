/*
 * Checks the More tab of the main screen under native graphics mode, so pixels of shown images can
 * be read. setUp signs Ann in and gives her two point records in the current period, 5 and 2,
 * which the tab must show as "7pts". openMoreTab selects the tab and then empties the queue of
 * started intents, so each click() returns the intent that click started. The tests cover the
 * displayed fields and where each link leads, the community change flow back to the community tab,
 * and points that arrive after the tab is gone.
 */
package com.welvirex.app.more

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.WebviewActivity
import com.welvirex.app.blockedusers.ViewBlockUsersActivity
import com.welvirex.app.community.CommunityFragment
import com.welvirex.app.groups.TestImages
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.messages.MessagesActivity
import com.welvirex.app.profile.ProfileActivity
import com.welvirex.app.utils.WelviRexUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The More tab of the main screen: the app, the user and the community, and where its links lead. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MoreTabTest {
    private lateinit var uid: String

    @Before
    fun setUp() {
        TestBackend.reset()
        uid = TestBackend.createUser("Ann Lee", "ann.${java.util.UUID.randomUUID()}@example.com")
        TestBackend.signIn(uid, "Ann Lee")
        val period = WelviRexUtils.getCurrentPeriod()
        // 5 here plus 2 on the next record gives the "7pts" both the first and last tests expect.
        TestBackend.put("activity_points/$period/$uid/p1", ActivityPoint(uid, "2024-01-01 10:00:00", "Post", 5, uid))
        TestBackend.put("activity_points/$period/$uid/p2", ActivityPoint(uid, "2024-01-01 10:05:00", "AddComment", 2, uid))
    }

    private fun openMoreTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_more
        TestBackend.idle()
        // nextStartedActivity removes one intent per call, so the loop drains whatever the main
        // screen started while loading; the body is a no-op.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Clicks the view and returns the intent of the activity it started. */
    private fun MainActivity.click(id: Int): Intent {
        findViewById<View>(id).performClick()
        TestBackend.idle()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun showsAppUserPointsAndCommunity_andItsLinksLeadOn() {
        // A user with a photo, signed in again so sign-in caches it.
        TestBackend.put("users/$uid/photoUrl", TestImages.storeRed("profile_images/$uid"))
        TestBackend.signIn(uid, "Ann Lee")
        val main = openMoreTab()

        assertEquals("Welvirex 1.13", main.text(R.id.settings_appversion2))
        assertEquals("Ann Lee", main.text(R.id.more_username))
        assertEquals("7pts", main.text(R.id.about_leaderboard_points))
        assertEquals("Oakland", main.text(R.id.settings_selectedCommunity))
        assertEquals(TestImages.RED, TestImages.shownPixel { main.findViewById<ImageView>(R.id.more_imageView) })

        assertEquals(MessagesActivity::class.java.name, main.click(R.id.messagesLayout).component!!.className)
        val terms = main.click(R.id.terms)
        assertEquals(WebviewActivity::class.java.name, terms.component!!.className)
        assertEquals(main.getString(R.string.terms_of_use_url), terms.getStringExtra(WebviewActivity.WEB_URL))
        val share = main.click(R.id.share)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The share button starts a chooser; the text to share sits on the intent wrapped in the
        // chooser's EXTRA_INTENT.
        assertEquals("Join me on Welvirex!\n\nhttps://example.com/app?id=com.welvirex.app",
            share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(ViewBlockUsersActivity::class.java.name, main.click(R.id.member_profile_block_user_list).component!!.className)
        assertEquals(ProfileActivity::class.java.name, main.click(R.id.more_imageView).component!!.className)
    }

    @Test
    fun changingCommunityGoesThroughTheChoiceBackToTheCommunityTab() {
        val main = openMoreTab()
        // Tapping the community row starts SelectLocationActivity and finishes the main screen.
        val choice = main.click(R.id.settings_selectedCommunityLayout)
        assertEquals(SelectLocationActivity::class.java.name, choice.component!!.className)
        assertTrue(main.isFinishing)

        val select = Robolectric.buildActivity(SelectLocationActivity::class.java, choice).setup().get()
        TestBackend.idle()
        // Confirming the choice starts a new main screen; built from that intent, it must open on
        // CommunityFragment in content_main.
        select.findViewById<View>(R.id.select_location_confirm).performClick()
        TestBackend.idle()
        val next = shadowOf(select).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val back = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        TestBackend.idle()
        assertTrue(back.supportFragmentManager.findFragmentById(R.id.content_main) is CommunityFragment)
    }

    @Test
    fun pointsArrivingAfterAnotherTabReplacedMoreAreDroppedAndShownOnReturn() {
        // Rx errors are collected before the tab switches, so an error raised when the late points
        // reach the replaced tab would fail assertNoRxErrors.
        TestBackend.collectRxErrors()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        // The More tab asks for the points; the news tab replaces it before they arrive.
        TestBackend.switchTab(main, R.id.navigation_more)
        TestBackend.switchTab(main, R.id.navigation_news)
        TestBackend.idle()
        TestBackend.assertNoRxErrors()

        // Going back brings More back, and it must show the full 7pts.
        main.onBackPressedDispatcher.onBackPressed()
        TestBackend.idle()
        assertEquals("7pts", main.text(R.id.about_leaderboard_points))
    }
}
