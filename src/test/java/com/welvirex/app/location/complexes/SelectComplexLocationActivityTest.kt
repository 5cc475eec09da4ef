/*
 * Checks the complex chooser opened for a signed-in user. The list test stores two complexes, one
 * with a red picture uploaded to storage, lays the list out at a fixed size and checks each row's
 * title, address and loaded image, then taps the second row's button. Choosing saves the complex
 * in preferences and starts MainActivity on a new, cleared task while the chooser finishes. The
 * second test shows that with no groups in the backend a previously saved group list ends up
 * empty.
 */
package com.welvirex.app.location.complexes

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.groups.TestImages
import com.welvirex.app.location.Group
import com.welvirex.app.preferences.WelviRexPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The complex flavour's community choice, as More opens it there. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SelectComplexLocationActivityTest {

    @Before
    fun setUp() {
        TestBackend.reset()
        val uid = TestBackend.createUser("Ann Lee", "ann.${java.util.UUID.randomUUID()}@example.com")
        TestBackend.signIn(uid, "Ann Lee")
    }

    @Test
    fun listsTheComplexes_andChoosingOneSavesItAndOpensTheMainScreen() {
        // storeRed returns the picture's download URL, which becomes this complex's image URL; the
        // second complex has none.
        TestBackend.put("complexes/a", Complex("a", "Maple Court", "Oakland", "1 Maple St", image_url = TestImages.storeRed("complexes/maple.png")))
        TestBackend.put("complexes/b", Complex("b", "Oak Park", "Oakland", "2 Oak Ave"))
        val select = Robolectric.buildActivity(SelectComplexLocationActivity::class.java).setup().get()
        TestBackend.idle()
        val list = select.findViewById<RecyclerView>(R.id.select_complex_list)
        // An exact 4000 pixel tall measure lays out both rows as children before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }

        assertEquals(listOf(listOf("Maple Court", "1 Maple St"), listOf("Oak Park", "2 Oak Ave")), rows.map { row ->
            listOf(R.id.select_complex_item_title, R.id.select_complex_item_address).map { row.findViewById<TextView>(it).text.toString() }
        })
        // Waits for Glide to load the stored picture and checks its centre pixel is red.
        assertEquals(TestImages.RED, TestImages.shownPixel { rows[0].findViewById<ImageView>(R.id.select_complex_item_image) })

        // The second row's button chooses that complex.
        rows[1].findViewById<View>(R.id.select_complex_item_button).performClick()
        assertEquals("Oak Park", WelviRexPreferences.getSharedInstance().chosenComplex.name)
        val main = shadowOf(select).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // NEW_TASK with CLEAR_TASK starts the main screen in a fresh task in place of the existing
        // one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        assertTrue(select.isFinishing)
    }

    @Test
    fun withNoGroupsStoredTheSavedGroupListEmpties() {
        // A group is saved beforehand, so an empty result shows the list was overwritten rather
        // than never written.
        WelviRexPreferences.getSharedInstance().saveGroupList(listOf(Group("Chess", 9)))
        Robolectric.buildActivity(SelectComplexLocationActivity::class.java).setup()
        TestBackend.idle()
        // The backend holds no groups in this test.
        assertEquals(emptyList<Group>(), WelviRexPreferences.getSharedInstance().groupList)
    }
}
