/*
 * Drives the announcement admin flows on Robolectric against the test backend. Each test resets
 * it, seeds the News page through AnnouncementsTestKit.seedPage, which puts eight announcements
 * under announcements/networking, and then works the screens by clicks. The add and manage screens
 * are built by hand from the intents the main screen starts for result. Their outcome is handed
 * back with receiveResult, so the page reloads as it would on a device. Writes are checked by
 * reading the group's node back, with eight records as the baseline when nothing should have been
 * written.
 */
package com.welvirex.app.announcements

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.announcements.AnnouncementsTestKit.openNews
import com.welvirex.app.announcements.AnnouncementsTestKit.seedPage
import com.welvirex.app.announcements.AnnouncementsTestKit.texts
import com.welvirex.app.announcements.addannouncement.AddAnnouncementActivity
import com.welvirex.app.announcements.manage.ManageAnnouncementActivity
import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.groups.TestImages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** An admin adds an announcement and deletes it; the page and the manage screen use one group key. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h3000dp")
class AnnouncementAdminTest {

    /**
     * Runs before every test. The backend and the app's statics outlive a test, so without it one
     * test's added announcements would push the next test's counts above eight.
     */
    @Before
    fun setUp() = TestBackend.reset()

    /**
     * Maps each push key under the group to that announcement's fields. The cast throws if the
     * node is empty, because get then returns null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun stored() = TestBackend.get("announcements/networking") as Map<String, Map<String, Any?>>

    @Test
    fun adminAddsAnAnnouncementAndDeletesIt() {
        val page = seedPage()
        // The admin flag has to be stored before the News tab opens and checks it, or fab_layout
        // would not be shown.
        TestBackend.put("admins/${page.me}", true)
        val main = openNews()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fab_layout).visibility)

        main.findViewById<View>(R.id.announcement_fab_add).performClick()
        // The add screen is started for result, so this same intent is handed back later to tell
        // the page that something was added.
        val addIntent = shadowOf(main).nextStartedActivityForResult.intent
        val add = Robolectric.buildActivity(AddAnnouncementActivity::class.java, addIntent).setup().get()
        add.findViewById<EditText>(R.id.add_announcement_title).setText("Book fair")
        add.findViewById<View>(R.id.add_announcement_type_ad).performClick()
        add.findViewById<EditText>(R.id.add_announcement_link).setText("https://fair.example")
        // Tapping the image button starts a picker for result. It is answered below with the URI
        // of a real three-byte file in the cache, which gives the form a picture to upload.
        add.findViewById<View>(R.id.add_announcement_image).performClick()
        val image = File(add.cacheDir, "fair.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        add.findViewById<View>(R.id.add_announcement_submit).performClick()
        // Idling lets the upload and the database write finish before the activity's result is
        // read.
        TestBackend.idle()
        assertTrue(add.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // single fails if no stored record, or more than one, has this title, so the add wrote
        // exactly one.
        val added = stored().values.single { it["title"] == "Book fair" }
        assertEquals("AD", added["announcementType"])
        assertEquals("https://fair.example", added["adUrl"])
        assertTrue(added["imageUrl"].toString().isNotEmpty())

        // Handing the add screen's result back makes the page reload, after which the new title
        // shows.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, null)
        TestBackend.idle()
        assertTrue(texts(main.window.decorView).toString(), texts(main.window.decorView).contains("Book fair"))

        main.findViewById<View>(R.id.announcement_fab_delete).performClick()
        val manageIntent = shadowOf(main).nextStartedActivityForResult.intent
        val manage = Robolectric.buildActivity(ManageAnnouncementActivity::class.java, manageIntent).setup().get()
        TestBackend.idle()
        // Nine rows: the eight seeded announcements plus the one just added, ads and highlights
        // alike.
        assertEquals(9, manage.findViewById<RecyclerView>(R.id.announcement_list).adapter!!.itemCount)
        (AnnouncementsTestKit.textView(manage.window.decorView, "Book fair")!!.parent as View).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the dialog deletes the record. The manage screen finishes once that is done.
        TestBackend.idle()
        assertTrue(manage.isFinishing)
        // The key is taken from the added record's own id field, so this checks that this exact
        // entry is gone.
        assertNull(stored()[added["id"]])

        // Returning the manage screen's result reloads the page. The deleted title disappears
        // while the seeded ad stays.
        shadowOf(main).receiveResult(manageIntent, Activity.RESULT_OK, null)
        TestBackend.idle()
        val shown = texts(main.window.decorView)
        assertFalse(shown.contains("Book fair"))
        assertTrue(shown.contains("Ad one"))
    }

    @Test
    fun nonAdminSeesNoAddOrDelete() {
        seedPage()
        val main = openNews()
        // The check is for INVISIBLE exactly, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.fab_layout).visibility)
    }

    @Test
    fun emptyTitleIsRefused() {
        val page = seedPage()
        TestBackend.put("admins/${page.me}", true)
        // Built without an intent, since only the form's own checks are under test here.
        val add = Robolectric.buildActivity(AddAnnouncementActivity::class.java).setup().get()
        // A title of spaces alone must be refused just like an empty one.
        add.findViewById<EditText>(R.id.add_announcement_title).setText("   ")
        add.findViewById<EditText>(R.id.add_announcement_text).setText("No title here")
        add.findViewById<View>(R.id.add_announcement_submit).performClick()
        TestBackend.idle()
        assertEquals(add.getString(R.string.add_announcement_empty_title), add.findViewById<EditText>(R.id.add_announcement_title).error)
        assertFalse(add.isFinishing)
        // Still only the eight seeded records, so nothing was written.
        assertEquals(8, stored().size)
    }

    @Test
    fun aFailedUploadGivesTheFormBack() {
        val page = seedPage()
        TestBackend.put("admins/${page.me}", true)
        // Started before the form is sent, so an unhandled error from the failed upload shows up
        // in assertNoRxErrors.
        TestBackend.collectRxErrors()
        val add = Robolectric.buildActivity(AddAnnouncementActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.add_announcement_title).setText("Book fair")
        add.findViewById<View>(R.id.add_announcement_image).performClick()
        // The picked picture is gone by the time the form is sent
        val gone = File(add.cacheDir, "gone.png")
        // The URI names a file that was never written, so the upload has nothing to read.
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(gone)))
        add.findViewById<View>(R.id.add_announcement_submit).performClick()
        TestBackend.idle()
        TestBackend.assertNoRxErrors()
        // After the failure the form is usable again: still open, with submit enabled again and
        // the progress bar hidden.
        assertFalse(add.isFinishing)
        assertTrue(add.findViewById<View>(R.id.add_announcement_submit).isEnabled)
        assertEquals(View.GONE, add.findViewById<ProgressBar>(R.id.add_announcement_progressBar).visibility)
        assertEquals(8, stored().size)
    }

    /**
     * NATIVE graphics give decoded images real pixels, which the pixel check on the row needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRecycledRowOfAnAnnouncementWithoutImageShowsNoImage() {
        seedPage()
        // A ninth announcement whose imageUrl comes from TestImages.storeRed. Among the seeded
        // ones, only Info 7 has a non-empty imageUrl.
        AnnouncementsTestKit.addAnnouncement(Announcement(title = "Red", imageUrl = TestImages.storeRed("announcements/red.png")))
        val manage = Robolectric.buildActivity(ManageAnnouncementActivity::class.java).setup().get()
        TestBackend.idle()
        val list = manage.findViewById<RecyclerView>(R.id.announcement_list)
        val adapter = list.adapter as ManageAnnouncementActivity.AnnouncementAdapter
        // The row is found by its index in the adapter's own list, so the test does not depend on
        // the order the list shows.
        val row = list.findViewHolderForAdapterPosition(adapter.announcements.indexOfFirst { it.title == "Red" }) as ManageAnnouncementActivity.AnnouncementViewHolder
        assertEquals(TestImages.RED, TestImages.shownPixel { row.image })
        // Rebinds the same holder to Ad one, which has no image URL, as scrolling would. The image
        // left over from Red must be cleared.
        adapter.bindViewHolder(row, adapter.announcements.indexOfFirst { it.title == "Ad one" })
        assertNull(row.image.drawable)
    }
}
