package com.welvirex.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.firebase.auth.FirebaseAuth
import com.welvirex.app.announcements.AnnouncementFragment
import com.welvirex.app.authentication.SigninActivity
import com.welvirex.app.community.CommunityFragment
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.groups.GroupsFragment
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.messages.MessagesActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.views.CountDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The main screen, its tabs and menu, and logout. (The invitation is run from the More tab in more/MoreTabTest.) */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * A getter, not a stored val: reset() drops the shared instance, so each access must fetch the
     * current one.
     */
    private val prefs get() = WelviRexPreferences.getSharedInstance()

    /**
     * Runs before every test, since the backend and the app's statics outlive a test.
     */
    @Before
    fun setUp() = TestBackend.reset()

    private fun signedIn(name: String): String {
        val uid = TestBackend.createUser(name)
        TestBackend.signIn(uid, name)
        return uid
    }

    /**
     * setup() runs create, start and resume; idle() then delivers the backend's answers.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { TestBackend.idle() }

    private fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.content_main)

    /**
     * Each call consumes one started intent, and returns null once none is left.
     */
    private fun MainActivity.next(): String? = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun mainScreenOpensNewsThenEachTabAndTheMenu() {
        signedIn("Ida Main")
        // The unseen count the inbox saved on the last visit.
        prefs.saveNewMessages(2)
        val activity = start()
        assertTrue(activity.supportActionBar != null && activity.findViewById<Toolbar>(R.id.toolbar).isShown)
        assertTrue(activity.shown() is AnnouncementFragment)
        // News comes last, so it is reselected after another tab has replaced it.
        val tabs = listOf(R.id.navigation_community to CommunityFragment::class.java, R.id.navigation_groups to GroupsFragment::class.java,
            R.id.navigation_more to AboutFragment::class.java, R.id.navigation_news to AnnouncementFragment::class.java)
        for ((tab, fragment) in tabs) {
            // Setting the selected id runs the same listener as a tap.
            activity.bottomNavigationView.selectedItemId = tab
            TestBackend.idle()
            assertEquals(fragment, activity.shown()!!.javaClass)
            assertEquals(tab, activity.bottomNavigationView.selectedItemId)
        }

        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals(activity.getString(R.string.action_logout), menu.findItem(R.id.action_login).title)
        val badge = (menu.findItem(R.id.action_messages).icon as LayerDrawable).findDrawableByLayerId(R.id.ic_group_count) as CountDrawable
        val drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        badge.setBounds(0, 0, 40, 40)
        badge.draw(Canvas(drawn))
        // With a count of 2 saved, the badge paints red at (30, 2) of its 40 by 40 bounds.
        assertEquals(Color.RED, drawn.getPixel(30, 2))
        shadowOf(activity).clickMenuItem(R.id.action_messages)
        assertEquals(MessagesActivity::class.java.name, activity.next())
        // Opening the inbox clears the shared unseen count.
        assertEquals(0, NavBaseActivity.newMessages)
        shadowOf(activity).clickMenuItem(R.id.action_members)
        assertEquals(MemberListActivity::class.java.name, activity.next())
        // Settings swaps in the About fragment inside this activity instead of starting one;
        // idle() lets the transaction run.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        TestBackend.idle()
        assertTrue(activity.shown() is AboutFragment)
    }

    @Test
    fun theCommunityTabOpensFirstWhenChosenOnce() {
        signedIn("Jo Community")
        prefs.saveFragmentType(MainActivity.FragmentType.CommunityFragmentType)
        // The saved choice is used by one start only; the next start opens News again.
        assertTrue(start().shown() is CommunityFragment)
        assertTrue(start().shown() is AnnouncementFragment)
    }

    @Test
    fun logoutSignsOutClearsWhatTheAppKeptAndReturnsToSignIn() {
        val uid = signedIn("Kim Logout")
        // An image is saved so the logout can be seen to clear it.
        prefs.saveCurrentUserWithImage(UserModelWithImages(imageUrl = "file:///photos/$uid.png"))
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_login)

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("", prefs.uid)
        assertEquals("", prefs.userName)
        assertNull(prefs.currentUserWithImage)
        assertNull(prefs.userLocationData)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SigninActivity::class.java.name, intent.component!!.className)
        // Masked, since other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertTrue(activity.isFinishing)

        // With no user left, a new start goes straight to sign-in.
        assertEquals(SigninActivity::class.java.name, start().next())
    }

    @Test
    fun theTabsWorkOnTheOlderMainScreenWhenTheUserComesBackToIt() {
        signedIn("Max Two")
        val older = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestBackend.idle()
        // Order matters: the newer screen is made and destroyed while the older one is stopped,
        // and only then does the older one come back.
        older.pause().stop()
        val newer = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestBackend.idle()
        newer.pause().stop().destroy()
        older.restart().resume()
        TestBackend.idle()
        older.get().bottomNavigationView.selectedItemId = R.id.navigation_community
        TestBackend.idle()
        assertTrue(older.get().shown() is CommunityFragment)
    }

    @Test
    fun aSignedOutUserGoesToSignInWithoutLosingWhatTheAppKept() {
        signedIn("Lou Out")
        val activity = start()
        // The session ends while the main screen is open; Login only opens sign-in.
        FirebaseAuth.getInstance().signOut()
        shadowOf(activity).clickMenuItem(R.id.action_login)
        assertEquals(SigninActivity::class.java.name, activity.next())
        // A Login tap without a session only opens sign-in, so the saved name and location stay.
        assertEquals("Lou Out", prefs.userName)
        assertEquals(TestBackend.location.city, prefs.userLocationData!!.city)

        // Opened with no user, the main screen gives way to sign-in, so Back does not return to it.
        val again = start()
        assertEquals(SigninActivity::class.java.name, again.next())
        assertTrue(again.isFinishing)
    }
}
