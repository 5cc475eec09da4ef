/*
 * Hosts the member grid fragment on its own in a bare AppCompatActivity and checks which members
 * it lists for the chosen area. Each test first resets the backend and starts collecting Rx
 * errors, then creates members whose user records carry a city and a state. The test checks the
 * state area, switches the spinner to the city area, confirms no Rx error was recorded, and
 * follows the retry button to the location chooser.
 */
package com.welvirex.app.forum

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.location.SelectLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The forum member grid; nothing in the app opens it, so it is hosted here on its own. */
@RunWith(RobolectricTestRunner::class)
class MemberListFragmentTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        // Collecting Rx errors here is what lets the test end with assertNoRxErrors.
        TestBackend.collectRxErrors()
    }

    private fun member(name: String, city: String, state: String) =
        TestBackend.createUser(name, "u${System.nanoTime()}@example.com").also {
            TestBackend.put("users/$it/city", city)
            TestBackend.put("users/$it/state", state)
        }

    /** Lays the grid out, which also lets its scroll listener ask for the next page, and reads its rows. */
    private fun shownNames(grid: MemberListFragment): List<String> {
        val root = grid.requireView()
        // The first pass lets the scroll listener ask for another page, and the second pass lays
        // out whatever that page added, with idle after each so the request settles.
        repeat(2) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 4000)
            TestBackend.idle()
        }
        val list = root.findViewById<RecyclerView>(R.id.matches_gridview)
        // Names are sorted, so the assertions do not depend on the order in which cells were
        // bound.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.forum_member_textView).text.toString() }.sorted()
    }

    @Test
    fun showsTheChosenAreasMembersAndStaysUpOnAnEmptyPage() {
        member("Fay Fresno", "Fresno", "California")
        member("Tex Austin", "Austin", "Texas")
        val me = member("Ann Lee", "Oakland", "California")
        TestBackend.signIn(me, "Ann Lee")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val grid = MemberListFragment()
        // commitNow attaches the fragment synchronously, so requireView works straight after.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, grid).commitNow()

        // The state first; the next page the grid asks for is empty.
        assertEquals(listOf("Ann Lee", "Fay Fresno"), shownNames(grid))
        // Position 0 leaves only the signed-in user, the one member in Oakland, so it is the city
        // entry; false turns off the selection animation.
        grid.requireView().findViewById<Spinner>(R.id.viewing_area_spinner).setSelection(0, false)
        assertEquals(listOf("Ann Lee"), shownNames(grid))
        TestBackend.assertNoRxErrors()

        grid.requireView().findViewById<View>(R.id.retry_button).performClick()
        // The retry button starts the location chooser from the host activity.
        assertEquals(SelectLocationActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
