/*
 * Tests the member directory reached from the main screen's Members menu item, against members
 * written under a state root and a city root of the same group. Helpers create members with
 * entries under any given roots, sign in the viewer, open the directory from the menu and read the
 * grid's names as a set. Tests switch areas through the spinner, search through the SearchView
 * found in the window, load the next page by scrolling, leave out members blocked in either
 * direction, and send a user without a saved location to the community chooser.
 */
package com.welvirex.app.member

import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.member.list.MemberAdapter
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.preferences.WelviRexPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemberListActivityTest {

    /**
     * Community roots for the state-wide and city-wide group; the city one adds the city segment
     * and an underscore before the group name.
     */
    private val statePath = "world_united states_california_networking"
    private val cityPath = "world_united states_california_oakland_networking"

    @Before
    fun setUp() = TestBackend.reset()

    private fun member(name: String, vararg paths: String): String {
        val uid = TestBackend.createUser(name, "u${System.nanoTime()}@example.com")
        // Each given root gets a members entry for the user, so a member can belong to the state,
        // the city or both.
        paths.forEach { TestBackend.put("$it/members/$uid", 1L) }
        return uid
    }

    private fun signInAnn(): String {
        val ann = TestBackend.createUser("Ann Lee", "u${System.nanoTime()}@example.com")
        TestBackend.signIn(ann, "Ann Lee")
        return ann
    }

    /** Opens the directory as a user does: the main screen's menu, Members. */
    private fun openDirectory(): MemberListActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        // clickMenuItem runs the menu handler, and the directory is built from the intent it
        // started.
        shadowOf(main).clickMenuItem(R.id.action_members)
        val list = Robolectric.buildActivity(MemberListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestBackend.idle()
        return list
    }

    private fun grid(list: MemberListActivity) = list.findViewById<RecyclerView>(R.id.matches_gridview)

    private fun shownNames(list: MemberListActivity): Set<String> {
        val grid = grid(list)
        // A set, since the tests care which members show and not their cell order.
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.forum_member_textView).text.toString() }.toSet()
    }

    /** Picks an area as the spinner's list does (Robolectric's setSelection(int) skips the layout that hands on the row). */
    private fun chooseArea(list: MemberListActivity, position: Int) {
        // false turns off the selection animation; idle after it lets the area's members load.
        list.findViewById<Spinner>(R.id.viewing_area_spinner).setSelection(position, false)
        TestBackend.idle()
    }

    /**
     * Walks the view tree depth first and returns the first SearchView found, or null when there
     * is none.
     */
    private fun searchView(view: View): SearchView? = when (view) {
        is SearchView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { searchView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun directoryShowsTheChosenAreaSearchesByNameAndGoesBackToTheArea() {
        member("Bob Stone", statePath, cityPath)
        val cat = member("Cat Doe", statePath)
        member("Dan Cole", statePath)
        member("Eve Park", cityPath)
        val ann = signInAnn()
        // blocked_users is keyed by the blocker first: this member has blocked the signed-in user.
        TestBackend.put("blocked_users/$cat/$ann", true)

        val list = openDirectory()

        // The state is the first area shown; a member who blocked the user is left out.
        assertEquals(setOf("Bob Stone", "Dan Cole"), shownNames(list))
        // The grid has three columns.
        assertEquals(3, (grid(list).layoutManager as GridLayoutManager).spanCount)
        val cell = grid(list).getChildAt(0)
        // Each cell shows the member's city and state joined by a comma.
        assertEquals("Oakland, California", cell.findViewById<TextView>(R.id.forum_member_textView_location).text.toString())
        // Only checked to be non-null; the picture itself is not compared.
        assertNotNull(cell.findViewById<android.widget.ImageView>(R.id.forum_member_imageview).drawable)

        chooseArea(list, 0)
        // Position 0 is the city: the member in both roots and the member in the city only.
        assertEquals(setOf("Bob Stone", "Eve Park"), shownNames(list))

        // Submitting the lower-case query finds the capitalised name.
        searchView(list.window.decorView)!!.setQuery("eve", true)
        TestBackend.idle()
        assertEquals(setOf("Eve Park"), shownNames(list))

        // Choosing the state again brings back the state's members, without the search.
        chooseArea(list, 1)
        assertEquals(setOf("Bob Stone", "Dan Cole"), shownNames(list))
    }

    @Test
    fun scrollingToTheEndAddsTheNextPageOnce() {
        signInAnn()
        // 55 users, u10 to u64, all members of the state root, which is more than the first page
        // of 50.
        for (i in 10..64) {
            TestBackend.put("users/u$i", UserModel(display_name = "User $i", uid = "u$i", city = "Oakland", state = "California"))
            TestBackend.put("$statePath/members/u$i", 1L)
        }
        val list = openDirectory()
        val adapter = grid(list).adapter as MemberAdapter
        // The first page holds 50 users.
        assertEquals(50, adapter.itemCount)

        // A fling: many scroll steps before the next page arrives.
        repeat(10) { grid(list).scrollBy(0, 300) }
        TestBackend.idle()
        repeat(10) { grid(list).scrollBy(0, 300) }
        TestBackend.idle()

        // All 55 users, in order and with no duplicates, show the next page was added once after
        // the first.
        assertEquals((10..64).map { "User $it" }, adapter.users.map { it.userModel.display_name })
    }

    @Test
    fun blockedMembersAreLeftOutAndAnAreaLeftEmptyShowsEmpty() {
        val bob = member("Bob Stone", statePath, cityPath)
        val cat = member("Cat Doe", statePath)
        member("Dan Cole", statePath)
        val ann = signInAnn()
        // Blocks in both directions: one member blocked the signed-in user, and the signed-in user
        // blocked another.
        TestBackend.put("blocked_users/$bob/$ann", true)
        TestBackend.put("blocked_users/$ann/$cat", true)

        val list = openDirectory()
        // Only the member with no block in either direction remains.
        assertEquals(setOf("Dan Cole"), shownNames(list))

        // The city's only member blocked the user: the grid is empty and loading has ended.
        chooseArea(list, 0)
        assertEquals(0, grid(list).adapter!!.itemCount)
        // The loading spinner is hidden even though the area ended up with no members.
        assertEquals(View.GONE, list.findViewById<View>(R.id.groupchat_loading_spinner).visibility)
    }

    @Test
    fun withoutASavedLocationTheRetryLayoutOpensTheCommunityChoice() {
        signInAnn()
        // Clearing the saved location is what brings up the retry layout.
        WelviRexPreferences.getSharedInstance().saveUserLocationData(null)

        // Built directly, not from the main screen's menu.
        val list = Robolectric.buildActivity(MemberListActivity::class.java).setup().get()
        TestBackend.idle()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.retry_layout).visibility)
        // A search from the menu finds nothing to search in, and the screen stays.
        searchView(list.window.decorView)!!.setQuery("eve", true)

        // Retry finishes the directory and opens the community chooser.
        list.findViewById<View>(R.id.retry_button).performClick()
        assertTrue(list.isFinishing)
        assertEquals(SelectLocationActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }
}
