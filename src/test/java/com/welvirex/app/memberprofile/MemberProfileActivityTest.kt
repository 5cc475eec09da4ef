/*
 * Drives the member profile screen the way a user reaches it: seed the in-memory TestBackend, sign
 * Ann in, open the main screen, tap the Members menu item, build the member list from the intent
 * it started, click a member's cell, and build the profile from the intent the list started for a
 * result. TestBackend.idle() follows each activity build and each click whose effect is checked,
 * so pending backend work lands before assertions. setUp resets the backend before every test, so
 * each test seeds its own users and paths. Blocking is checked in storage, on the profile, and by
 * handing the profile's result back to the list.
 */
package com.welvirex.app.memberprofile

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.FullImageActivity
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.utils.WelviRexUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemberProfileActivityTest {

    /**
     * A user is listed in the directory by writing 1L under "$statePath/members/<uid>"; the tests
     * that open the directory seed membership through this path.
     */
    private val statePath = "world_united states_california_networking"

    @Before
    fun setUp() = TestBackend.reset()

    /**
     * The email is made distinct with System.nanoTime so several users created in one test do not
     * share an address; the returned uid is the key used in every backend path.
     */
    private fun newUser(name: String) = TestBackend.createUser(name, "u${System.nanoTime()}@example.com")

    /**
     * The order matters: the main screen must finish loading before its menu is clicked, and
     * nextStartedActivity removes the recorded intent, so it is read exactly once to build the
     * list.
     */
    private fun openDirectory(): MemberListActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        shadowOf(main).clickMenuItem(R.id.action_members)
        val list = Robolectric.buildActivity(MemberListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestBackend.idle()
        return list
    }

    /**
     * Only cells the RecyclerView has laid out are searched, and first throws
     * NoSuchElementException when no cell shows that name.
     */
    private fun cellOf(list: MemberListActivity, name: String): View {
        val grid = list.findViewById<RecyclerView>(R.id.matches_gridview)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.forum_member_textView).text.toString() == name }
    }

    private fun text(activity: MemberProfileActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun profileShowsTheMemberWithPointsAndTheImageOpensFullSize() {
        val bob = newUser("Bob Stone")
        TestBackend.put("users/$bob/profile_description", "Grows tomatoes")
        TestBackend.put("users/$bob/instagram_handle", "@bobstone")
        TestBackend.put("users/$bob/photoUrl", "file:///images/bob.png")
        TestBackend.put("$statePath/members/$bob", 1L)
        val period = WelviRexUtils.getCurrentPeriod()
        // Two point records for Bob in the current period, 5 and 3, add up to the "8pts" expected
        // on the profile.
        TestBackend.put("activity_points/$period/$bob/a1", ActivityPoint(bob, "t", "Post", 5, ""))
        TestBackend.put("activity_points/$period/$bob/a2", ActivityPoint(bob, "t", "Like", 3, ""))
        val ann = newUser("Ann Lee")
        TestBackend.signIn(ann, "Ann Lee")
        val list = openDirectory()

        cellOf(list, "Bob Stone").performClick()
        // The list starts the profile for a result; the wrapper keeps the intent that a result
        // would later be matched against.
        val opened = shadowOf(list).nextStartedActivityForResult
        val profile = Robolectric.buildActivity(MemberProfileActivity::class.java, opened.intent).setup().get()
        TestBackend.idle()

        assertEquals("Bob Stone", text(profile, R.id.member_name))
        assertEquals("Grows tomatoes", text(profile, R.id.member_profile_bio_textview))
        assertEquals("Oakland, California, United States", text(profile, R.id.member_profile_location))
        assertEquals("@bobstone", text(profile, R.id.member_profile_social_link_instagram))
        assertEquals("8pts for Oakland (Networking)", text(profile, R.id.member_profile_leaderboard_points))
        assertTrue(profile.findViewById<View>(R.id.member_messageme).isEnabled)

        // The tap on the photo must start FullImageActivity carrying the stored photoUrl as its
        // IMAGE_URL extra.
        profile.findViewById<View>(R.id.member_user_image).performClick()
        val full = shadowOf(profile).nextStartedActivity
        assertEquals(FullImageActivity::class.java.name, full.component!!.className)
        assertEquals("file:///images/bob.png", full.getStringExtra(FullImageActivity.IMAGE_URL))
    }

    @Test
    fun blockingAConfirmedMemberStoresItAndTheDirectoryLeavesThemOutOnReturn() {
        val bob = newUser("Bob Stone")
        val dan = newUser("Dan Cole")
        TestBackend.put("$statePath/members/$bob", 1L)
        TestBackend.put("$statePath/members/$dan", 1L)
        val ann = newUser("Ann Lee")
        TestBackend.signIn(ann, "Ann Lee")
        val list = openDirectory()
        cellOf(list, "Bob Stone").performClick()
        val opened = shadowOf(list).nextStartedActivityForResult
        val profile = Robolectric.buildActivity(MemberProfileActivity::class.java, opened.intent).setup().get()
        TestBackend.idle()

        // Blocking asks for confirmation first: the tap only shows an AlertDialog, and the block
        // happens when its positive button is clicked.
        profile.findViewById<View>(R.id.member_profile_block_user).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.idle()

        assertEquals("User is Blocked", ShadowToast.getTextOfLatestToast())
        // The block is stored under "blocked_users/<blocker>/<blocked>", here Ann then Bob, with
        // the value true.
        assertEquals(true, TestBackend.get("blocked_users/$ann/$bob"))
        assertFalse(profile.findViewById<View>(R.id.member_messageme).isEnabled)

        // The profile's result is delivered back to the list as the system would on return; after
        // idle the list reloads and only Dan remains.
        shadowOf(list).receiveResult(opened.intent, shadowOf(profile).resultCode, shadowOf(profile).resultIntent)
        TestBackend.idle()
        val grid = list.findViewById<RecyclerView>(R.id.matches_gridview)
        assertEquals(listOf("Dan Cole"), (0 until grid.childCount).map {
            grid.getChildAt(it).findViewById<TextView>(R.id.forum_member_textView).text.toString()
        })
    }

    @Test
    fun messageMeIsDisabledForAMemberWhoBlockedTheUser() {
        val bob = newUser("Bob Stone")
        val ann = newUser("Ann Lee")
        TestBackend.signIn(ann, "Ann Lee")
        // The key order is reversed from the blocking test: Bob has blocked Ann, and the profile
        // must still disable messaging for her.
        TestBackend.put("blocked_users/$bob/$ann", true)
        // The intent is built by hand instead of through the directory; the USER_INFO extra
        // carries Bob's uid and name, which is all the profile needs to load him.
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MemberProfileActivity::class.java)
            .putExtra(MemberListActivity.USER_INFO, UserModelWithImages(UserModel(display_name = "Bob Stone", uid = bob), ""))

        val profile = Robolectric.buildActivity(MemberProfileActivity::class.java, intent).setup().get()
        TestBackend.idle()

        assertFalse(profile.findViewById<View>(R.id.member_messageme).isEnabled)
    }
}
