/*
 * Follows the blocked-users list opened from the More tab of MainActivity. The test seeds two
 * blocks in both the backend and the preferences and checks that the list shows only the blocked
 * user who still has a record. It then unblocks that user through the confirm dialog and checks
 * that the user appears again in the member directory. TestBackend.idle() follows each step that
 * loads data, so the asserts read loaded lists.
 */
package com.welvirex.app.blockedusers

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.preferences.WelviRexPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ViewBlockUsersActivityTest {

    @Before
    fun setUp() = TestBackend.reset()

    /**
     * Reads the name in each row the RecyclerView has laid out as a child view; for these one-row
     * lists that covers every row.
     */
    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.block_users_item_name).text.toString() }

    @Test
    fun blockedUsersFromTheMoreTabAndUnblockRemovesThem() {
        // The nanoTime-based email gives each created user an address that differs from the others
        // in the run.
        val bob = TestBackend.createUser("Bob Stone", "u${System.nanoTime()}@example.com")
        // Makes bob a member of a community, so the directory opened at the end has someone to
        // show.
        TestBackend.put("world_united states_california_networking/members/$bob", 1L)
        val ann = TestBackend.createUser("Ann Lee", "u${System.nanoTime()}@example.com")
        TestBackend.signIn(ann, "Ann Lee")
        // Blocked earlier: Bob, and an account whose record is gone.
        TestBackend.put("blocked_users/$ann/$bob", true)
        TestBackend.put("blocked_users/$ann/gone", true)
        // The same block list is also kept in the preferences.
        WelviRexPreferences.getSharedInstance().saveBlockedUsers(listOf(bob, "gone"))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        // Switching tabs needs its own idle before the block-list entry in the More tab can be
        // clicked.
        main.bottomNavigationView.selectedItemId = R.id.navigation_more
        TestBackend.idle()
        main.findViewById<View>(R.id.member_profile_block_user_list).performClick()
        val screen = Robolectric.buildActivity(ViewBlockUsersActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestBackend.idle()
        val list = screen.findViewById<RecyclerView>(R.id.blocked_users_recyclerview)
        // The blocked account with no user record is left out, so there is only one row.
        assertEquals(listOf("Bob Stone"), names(list))

        // Unblock asks for confirmation first; clicking the positive button of the latest dialog
        // confirms it.
        list.getChildAt(0).findViewById<View>(R.id.block_users_item_unblock).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.idle()

        assertEquals("User has been unblocked", ShadowToast.getTextOfLatestToast())
        // Unblocking deletes the backend entry and empties the list on screen.
        assertNull(TestBackend.get("blocked_users/$ann/$bob"))
        assertEquals(emptyList<String>(), names(screen.findViewById(R.id.blocked_users_recyclerview)))

        // Bob is back in the member directory.
        shadowOf(main).clickMenuItem(R.id.action_members)
        // After the unblock, the member directory shows bob again as its first item.
        val directory = Robolectric.buildActivity(MemberListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestBackend.idle()
        val grid = directory.findViewById<RecyclerView>(R.id.matches_gridview)
        assertEquals("Bob Stone", grid.getChildAt(0).findViewById<TextView>(R.id.forum_member_textView).text.toString())
    }
}
