/*
 * Tests the events list on its own, hosted in a plain AppCompatActivity, with events stored in the
 * test backend under events/<country>/<id>. openEvents sets the shared NavBaseActivity.mPresenter
 * first, because the fragment reads it, and then adds the fragment. The fragment's view is itself
 * the RecyclerView; layOut gives it a fixed 1080 by 4000 size so that rows exist without a window.
 * Pictures are checked through TestImages: a red pixel means the stored image was shown.
 */
package com.welvirex.app.events

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.NavBaseActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.dashboard.DashboardInteractor
import com.welvirex.app.dashboard.MainPresenter
import com.welvirex.app.groups.TestImages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The events list; nothing in the app opens it, so it is hosted here on its own. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventFragmentTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        val uid = TestBackend.createUser("Ann Lee", "ann.${java.util.UUID.randomUUID()}@example.com")
        TestBackend.signIn(uid, "Ann Lee")
    }

    /** Two events in the user's country, the first with a red picture. */
    private fun putFairAndJazzNight() {
        // A UUID in the file name keeps this picture apart from any other run's.
        val image = "fair-${java.util.UUID.randomUUID()}.png"
        TestImages.storeRed("events/US/$image")
        TestBackend.put("events/US/e1", Event("Street fair", image, "Lake Merritt", "June 1, 2025"))
        TestBackend.put("events/US/e2", Event("Jazz night", "", "Yoshi's", "June 7, 2025"))
    }

    private fun openEvents(): Pair<AppCompatActivity, EventFragment> {
        // The presenter every main screen shares (DashboardDependencies), which the fragment reads.
        NavBaseActivity.mPresenter = MainPresenter(DashboardInteractor(), null)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val events = EventFragment()
        // commitNow adds the fragment at once, so its view exists when this returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, events).commitNow()
        return Pair(host, events)
    }

    private fun layOut(list: RecyclerView) {
        // Nothing lays the list out in a test, so it is measured and laid out by hand; without
        // this step it would have no child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
    }

    @Test
    fun listsTheEventsOfTheUsersCountry() {
        putFairAndJazzNight()
        // An event stored under another country key must not be listed; only the two US events are
        // expected, in key order.
        TestBackend.put("events/CA/e3", Event("Maple fest", "", "Toronto", "June 2, 2025"))
        val list = openEvents().second.requireView() as RecyclerView
        TestBackend.idle()

        layOut(list)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf(listOf("Street fair", "June 1, 2025", "Lake Merritt"), listOf("Jazz night", "June 7, 2025", "Yoshi's")), rows.map { row ->
            listOf(R.id.event_title, R.id.event_date, R.id.event_location).map { row.findViewById<TextView>(it).text.toString() }
        })
        assertEquals(TestImages.RED, TestImages.shownPixel { rows[0].findViewById<ImageView>(R.id.event_image) })
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnEventsImage() {
        putFairAndJazzNight()
        val list = openEvents().second.requireView() as RecyclerView
        TestBackend.idle()
        layOut(list)
        val row = list.findViewHolderForAdapterPosition(0) as EventsAdapter.EventViewHolder
        // Rebound to the jazz night while the fair's picture is still on its way
        list.adapter!!.bindViewHolder(row, 1)
        // Bound to the event without a picture, the row must not receive the fair's picture when
        // it arrives. Rebinding to the fair shows red, and binding back to the picture-less event
        // leaves no drawable at all.
        assertNotEquals(TestImages.RED, TestImages.shownPixel { row.image })
        list.adapter!!.bindViewHolder(row, 0)
        assertEquals(TestImages.RED, TestImages.shownPixel { row.image })
        list.adapter!!.bindViewHolder(row, 1)
        assertNull(row.image.drawable)
    }

    @Test
    fun aViewDestroyedBeforeTheEventsArriveGetsNone() {
        TestBackend.put("events/US/e1", Event("Jazz night", "", "Yoshi's", "June 7, 2025"))
        val (host, events) = openEvents()
        val list = events.requireView() as RecyclerView
        // The fragment is removed before the backend is idled, so the events answer arrives after
        // the view is destroyed and the old list never receives an adapter.
        host.supportFragmentManager.beginTransaction().remove(events).commitNow()
        TestBackend.idle()
        assertNull(list.adapter)
    }
}
