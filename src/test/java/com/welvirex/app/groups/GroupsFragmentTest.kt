/*
 * Checks the Groups tab of the main screen against a backend seeded with three groups, a
 * joined-group record for the signed-in user and member entries under that user's community root.
 * Tests open MainActivity, switch the bottom navigation to groups and read the recycler rows,
 * turning each row into its visible texts. Joining, viewing and leaving are driven by clicks and
 * checked in the backend, in the saved root path and chosen group, and in the activity the screen
 * starts. Further tests cover holder reuse while scrolling, a joined group missing from the list,
 * an empty list and a signed-out user.
 */
package com.welvirex.app.groups

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.authentication.SigninActivity
import com.welvirex.app.location.Group
import com.welvirex.app.preferences.WelviRexPreferences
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Groups tab of the main screen: the community's groups, join, view, leave. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupsFragmentTest {
    /** The signed-in user's community root without its group: TestBackend's city. */
    private val base = "world_united states_california_oakland_"
    /**
     * Uid of the user a test signs in; the signed-out test never sets it.
     */
    private lateinit var uid: String
    /**
     * A getter, so each read asks for the shared instance at that moment instead of keeping one
     * captured at construction.
     */
    private val prefs get() = WelviRexPreferences.getSharedInstance()

    @Before
    fun setUp() {
        // Only a reset here: each test decides for itself whether a user signs in, which the
        // signed-out test depends on.
        TestBackend.reset()
    }

    /** Signed in; groups as the backend holds them; the user in Hiking. */
    private fun signedInWithGroups() {
        // A random UUID keeps each created user's email distinct.
        uid = TestBackend.createUser("Ann Lee", "ann.${java.util.UUID.randomUUID()}@example.com")
        TestBackend.signIn(uid, "Ann Lee")
        // Stored in the order Networking, Hiking, Books; the listing keeps this order for groups
        // not joined, after the joined ones.
        TestBackend.put("groups/a", Group("Networking", 1, image_name = "networking.png"))
        TestBackend.put("groups/b", Group("Hiking", 2, image_name = "hiking.png"))
        TestBackend.put("groups/c", Group("Books", 3, image_name = "books.png"))
        // The joined record sits under the community root and the lower-cased group name, the same
        // name segment the member entries use.
        TestBackend.put("users_groups/$uid/$base/hiking", UserJoinedGroup(uid, base, "2024-01-01 10:00:00", true, Group("Hiking", 2, image_name = "hiking.png")))
        // Hiking gets two member entries, Networking one and Books none, which gives the counts 2,
        // 1 and 0 the first test expects.
        TestBackend.put("${base}hiking/members/$uid", 1L)
        TestBackend.put("${base}hiking/members/bob", 2L)
        TestBackend.put("${base}networking/members/bob", 2L)
    }

    private fun openGroupsTab(): MainActivity {
        // idle after setup lets the screen's startup reads arrive before the tab is switched.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        // Setting selectedItemId switches tabs as a tap on the item would.
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_groups
        TestBackend.idle()
        return main
    }

    private fun rows(main: MainActivity): List<View> {
        val list = main.findViewById<RecyclerView>(R.id.group_recyclerview)
        // An exact 1080 by 4000 measure lays out every row of these short lists as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Only VISIBLE text counts; INVISIBLE and GONE views both read as an empty string.
     */
    private fun View.shown(id: Int): String = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    /**
     * first throws when no visible title matches, failing the test at the lookup.
     */
    private fun row(main: MainActivity, title: String) = rows(main).first { it.shown(R.id.group_title) == title }

    /** Per row: title, member count, joined mark, leave link, button; "" for what is hidden. */
    private fun table(main: MainActivity) = rows(main).map { row ->
        listOf(R.id.group_title, R.id.group_members, R.id.group_Joined_status, R.id.leave_group, R.id.group_join_button).map { row.shown(it) }
    }

    @Test
    fun listsGroupsJoinedFirstWithImageAndCount_andJoinStoresBothWaysAndSwitchesRoot() {
        signedInWithGroups()
        // Stored under group_images with the image_name Hiking carries, so the row has a real
        // picture to load.
        TestImages.storeRed("group_images/hiking.png")
        val main = openGroupsTab()

        // The chosen group (Networking) has no button; the joined one is first and marked.
        assertEquals(listOf(
            listOf("Hiking", "2 members", "Joined", "Leave group", "View"),
            listOf("Networking", "1 member", "", "", ""),
            listOf("Books", "0 members", "", "", "Join")), table(main))
        // shownPixel waits for Glide, so this fails only if the red picture never appears within
        // that wait.
        assertEquals(TestImages.RED, TestImages.shownPixel { row(main, "Hiking").findViewById(R.id.group_image) })

        // Books is neither joined nor chosen, so its button joins.
        row(main, "Books").findViewById<View>(R.id.group_join_button).performClick()
        TestBackend.idle()
        // Only checked to be a number, since the value written on joining is not fixed by the
        // test.
        assertTrue(TestBackend.get("${base}books/members/$uid") is Number)
        assertEquals(true, TestBackend.get("users_groups/$uid/$base/books/currentMember"))
        // The root switches to the joined group's full path: the community root plus the group
        // name.
        assertEquals("${base}books", prefs.rootPathForData)
        assertEquals("Books", prefs.chosenGroup)
        // Joining ends with MainActivity started again and this one finishing.
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun viewingAJoinedGroupSwitchesRootWithoutJoiningAgain() {
        signedInWithGroups()
        val main = openGroupsTab()
        // On the joined row this button is the View button.
        row(main, "Hiking").findViewById<View>(R.id.group_join_button).performClick()
        TestBackend.idle()
        assertEquals("${base}hiking", prefs.rootPathForData)
        // The member value and the join date are those seeded, so viewing rewrote neither record.
        assertEquals(1L, TestBackend.get("${base}hiking/members/$uid"))
        assertEquals("2024-01-01 10:00:00", TestBackend.get("users_groups/$uid/$base/hiking/dateJoined"))
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingIsConfirmedThenStoredAndTheListUpdated() {
        signedInWithGroups()
        val main = openGroupsTab()
        row(main, "Hiking").findViewById<View>(R.id.leave_group).performClick()
        TestBackend.idle()
        // The confirmation is the latest dialog, and its message names the group.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure you want to leave Hiking?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.idle()

        // After the positive button both the member entry and the joined record are gone.
        assertNull(TestBackend.get("${base}hiking/members/$uid"))
        assertNull(TestBackend.get("users_groups/$uid/$base/hiking"))
        assertEquals("You have left the group", ShadowToast.getTextOfLatestToast())
        // The row stays listed, now with one member, no joined mark and a Join button.
        assertEquals(listOf("Hiking", "1 member", "", "", "Join"), table(main).first { it[0] == "Hiking" })
    }

    @Test
    fun rowsScrolledIntoViewShowOnlyTheirOwnGroupsState() {
        signedInWithGroups()
        // Eleven more groups, ids 4 to 14, make the list longer than the short viewport so row
        // holders get reused.
        for (i in 4..14) TestBackend.put("groups/g$i", Group("Group $i", i, image_name = "g.png"))
        val main = openGroupsTab()
        val list = main.findViewById<RecyclerView>(R.id.group_recyclerview)
        // Only 300 pixels tall, so only a few rows are laid out at a time.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        val shown = { (0 until list.childCount).map { list.getChildAt(it) } }
        // Text colour and background tint of the button, the styling that can differ by a group's
        // state.
        val colours = { row: View -> row.findViewById<TextView>(R.id.group_join_button).let { it.currentTextColor to it.backgroundTintList?.defaultColor } }
        // Taken from Books, a group neither joined nor chosen, as the look every plain group must
        // share.
        val joinColours = colours(shown().first { it.shown(R.id.group_title) == "Books" })
        // Scrolling binds the holders of the joined and the chosen group to other groups' rows.
        val seen = mutableMapOf<String, List<Any?>>()
        // Scrolls 1600 pixels in 40 small steps, recording each added group's row whenever it is
        // on screen; a later sighting overwrites an earlier one.
        repeat(40) {
            list.scrollBy(0, 40)
            shown().filter { it.shown(R.id.group_title).startsWith("Group") }.forEach { row ->
                seen[row.shown(R.id.group_title)] = listOf(R.id.group_Joined_status, R.id.leave_group, R.id.group_join_button).map { row.shown(it) } + colours(row)
            }
        }
        // Every added group must have been seen, each with no joined mark, no leave link, a Join
        // button and the same colours as Books.
        assertEquals((4..14).associate { "Group $it" to listOf("", "", "Join", joinColours) }, seen)
    }

    @Test
    fun aJoinedGroupNoLongerListedStillShows() {
        signedInWithGroups()
        // Chess is among the user's joined groups but absent from groups.
        TestBackend.put("users_groups/$uid/$base/chess", UserJoinedGroup(uid, base, "2024-01-01 10:00:00", true, Group("Chess", 9)))
        val main = openGroupsTab()
        // Joined groups come first, Hiking then Chess, followed by the listed groups in stored
        // order.
        assertEquals(listOf("Hiking", "Chess", "Networking", "Books"), table(main).map { it[0] })
    }

    @Test
    fun anEmptyGroupListSaysSo() {
        // A signed-in user with no groups stored at all.
        uid = TestBackend.createUser("Ann Lee", "ann.${java.util.UUID.randomUUID()}@example.com")
        TestBackend.signIn(uid, "Ann Lee")
        val main = openGroupsTab()
        assertEquals(0, rows(main).size)
        // An empty group list is reported with the network error toast.
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSignedOutUserIsSentToSignIn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        // Drains every activity started at launch, so the next read is the one caused by opening
        // the tab.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_groups
        TestBackend.idle()
        // Without a signed-in user the tab sends to sign-in and finishes the main screen.
        assertEquals(SigninActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
