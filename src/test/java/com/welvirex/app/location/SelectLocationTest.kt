/*
 * Tests the community chooser with the platform Geocoder shadowed, so any position resolves to the
 * same address. setUp seeds two groups as plain maps carrying a member count, and start builds
 * SelectLocationActivity and settles the backend. One test grants coarse location and gives the
 * network provider a last known position, then picks the state area and the second group and
 * confirms. The other has no position and confirms the defaults. Both check the preferences the
 * chooser writes, and the first also checks that it opens the main screen and finishes.
 */
package com.welvirex.app.location

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.preferences.WelviRexPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** Choosing the community: the area around the device's position and a group. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectLocationTest.NamedPlaceGeocoder::class])
class SelectLocationTest {

    /** A geocoder that names every position Berkeley, as a device's geocoding service would. */
    @Implements(Geocoder::class)
    class NamedPlaceGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply {
                // Country name and code are both set, since the saved UserLocation keeps both.
                locality = "Berkeley"; adminArea = "California"; countryName = "United States"; countryCode = "US"
            })
    }

    @Before
    fun setUp() {
        TestBackend.reset()
        // Stored as maps rather than Group objects; members is a plain count that the row shows as
        // text.
        TestBackend.put("groups/g1", mapOf("name" to "Networking", "id" to 1, "members" to 12, "image_name" to "networking.png"))
        TestBackend.put("groups/g2", mapOf("name" to "Cats", "id" to 2, "members" to 3, "image_name" to "cats.png"))
    }

    /**
     * idle after setup lets the group list arrive before rows are read.
     */
    private fun start() = Robolectric.buildActivity(SelectLocationActivity::class.java).setup().get().also { TestBackend.idle() }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun areaTitles(activity: SelectLocationActivity) =
        rows(activity.findViewById(R.id.select_location_area_list)).map { it.findViewById<TextView>(R.id.location_title).text.toString() }

    @Test
    fun choosingAreaAndGroupSavesTheCommunityAndOpensTheMainScreen() {
        TestBackend.createUser("Hal Place")
        val app = RuntimeEnvironment.getApplication()
        // Without the permission, the enabled provider and a last known position, the screen falls
        // back to the default city, as the second test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 37.87; longitude = -122.27 })

        val activity = start()
        // Four areas, from the city out to everyone.
        assertEquals(listOf("People in Berkeley", "People in California", "People in United States", "Everyone"), areaTitles(activity))
        val groups = rows(activity.findViewById(R.id.select_location_group_list))
        assertEquals(listOf("Networking", "Cats"), groups.map { it.findViewById<TextView>(R.id.select_complex_item_title).text.toString() })
        assertEquals("12 members", groups[0].findViewById<TextView>(R.id.select_complex_item_address).text.toString())

        // Row 1 is the state area.
        rows(activity.findViewById(R.id.select_location_area_list))[1].performClick()
        // The group row was read before the area click; idle then lets the choice reach the title.
        groups[1].performClick()
        TestBackend.idle()
        assertEquals("Group: Cats", activity.findViewById<TextView>(R.id.select_location_group_title).text.toString())
        activity.findViewById<TextView>(R.id.select_location_confirm).performClick()

        val prefs = WelviRexPreferences.getSharedInstance()
        assertEquals(UserLocation("Berkeley", "California", "United States", "US"), prefs.userLocationData)
        assertEquals("California", prefs.chosenLocationArea)
        assertEquals("Cats", prefs.chosenGroup)
        // Choosing the state drops the city from the root: world, country, state and group name,
        // lower-cased and joined by underscores, so United States becomes united states.
        assertEquals("world_united states_california_cats", prefs.rootPathForData)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutADevicePositionTheDefaultCityIsOfferedAndChosen() {
        TestBackend.createUser("Ike Nowhere")
        val activity = start()
        // With no permission and no position the areas are built from Oakland, California and
        // United States.
        assertEquals(listOf("People in Oakland", "People in California", "People in United States", "Everyone"), areaTitles(activity))
        activity.findViewById<TextView>(R.id.select_location_confirm).performClick()
        val prefs = WelviRexPreferences.getSharedInstance()
        assertEquals("Oakland", prefs.chosenLocationArea)
        // Confirming without any click keeps the city area and the first group, so the root
        // carries the city segment, an underscore and networking.
        assertEquals("world_united states_california_oakland_networking", prefs.rootPathForData)
    }
}
