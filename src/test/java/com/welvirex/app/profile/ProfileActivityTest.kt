/*
 * Checks the signed-in user's own profile screen under native graphics mode, so the shown photo's
 * pixels and bitmap can be compared. setUp signs Ann in and stores her bio, her Instagram handle
 * and one 5-point record. edit() taps a field, builds EditProfileActivity from the intent that tap
 * started and returns both, so the edit's result can be handed back to the profile. save() types
 * text, taps save and waits for the backend write. The tests cover the fields shown, a name edit
 * round trip, Instagram handle checking, and uploading a picked photo with its one-time point.
 */
package com.welvirex.app.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.groups.TestImages
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.utils.WelviRexUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The user's own profile: its fields, editing one, and a new photo. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileActivityTest {
    private lateinit var uid: String
    /**
     * A getter, so the current period is worked out on every read instead of once when the test
     * object is made.
     */
    private val period get() = WelviRexUtils.getCurrentPeriod()

    @Before
    fun setUp() {
        TestBackend.reset()
        uid = TestBackend.createUser("Ann Lee", "ann.${java.util.UUID.randomUUID()}@example.com")
        TestBackend.signIn(uid, "Ann Lee")
        TestBackend.put("users/$uid/profile_description", "Walks in the hills")
        TestBackend.put("users/$uid/instagram_handle", "@annlee")
        // This single 5-point record is what the profile shows as "5pts".
        TestBackend.put("activity_points/$period/$uid/p1", ActivityPoint(uid, "2024-01-01 10:00:00", "Post", 5, uid))
    }

    private fun openProfile(): ProfileActivity {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        TestBackend.idle()
        return profile
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the profile's field and opens the edit screen it asks for. */
    private fun edit(profile: ProfileActivity, field: Int): Pair<Intent, EditProfileActivity> {
        profile.findViewById<View>(field).performClick()
        // The started intent is returned as well, because receiveResult needs it to deliver the
        // edit's result back.
        val request = shadowOf(profile).nextStartedActivity
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, request).setup().get()
        TestBackend.idle()
        return request to edit
    }

    private fun EditProfileActivity.save(text: String) {
        findViewById<EditText>(R.id.edit_profile_editText).setText(text)
        findViewById<View>(R.id.edit_profile_save_button).performClick()
        TestBackend.idle()
    }

    @Test
    fun showsTheProfile_andAnEditedFieldIsSavedAndShown() {
        // A user with a photo, signed in again so sign-in caches it.
        TestBackend.put("users/$uid/photoUrl", TestImages.storeRed("profile_images/$uid"))
        TestBackend.signIn(uid, "Ann Lee")
        val profile = openProfile()
        // The five fields are read in this fixed order, with the country shown as "United States".
        assertEquals(listOf("Ann Lee", "Walks in the hills", "@annlee", "United States", "5pts"),
            listOf(R.id.profile_displayName_selected, R.id.profile_About_you_description, R.id.profile_social_link_instagram,
                R.id.profile_country_selected, R.id.profile_leaderboard_points).map { profile.text(it) })
        assertEquals(TestImages.RED, TestImages.shownPixel { profile.findViewById(R.id.profileImage) })

        val (request, edit) = edit(profile, R.id.profile_displayName_selected)
        // Tapping the name field opens the edit screen titled "Edit name" and filled with the
        // current name.
        assertEquals("Edit name", edit.title)
        assertEquals("Ann Lee", edit.findViewById<EditText>(R.id.edit_profile_editText).text.toString())
        edit.save("Ann B. Lee")
        assertEquals("Ann B. Lee", TestBackend.get("users/$uid/display_name"))
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast())
        assertTrue(edit.isFinishing)
        val result = shadowOf(edit)
        // Only after the edit's result is handed back does the profile show the new name.
        shadowOf(profile).receiveResult(request, result.resultCode, result.resultIntent)
        assertEquals("Ann B. Lee", profile.text(R.id.profile_displayName_selected))
    }

    @Test
    fun anInvalidInstagramHandleIsRefusedWithAMessage() {
        val (_, edit) = edit(openProfile(), R.id.instagram_layout)
        // "ann lee" is refused: the field shows the edit_profile_invalid error, the stored handle
        // stays "@annlee" and the screen stays open; "@ann.lee" is then saved and closes it.
        edit.save("ann lee")
        assertEquals(edit.getString(R.string.edit_profile_invalid), edit.findViewById<EditText>(R.id.edit_profile_editText).error.toString())
        assertEquals("@annlee", TestBackend.get("users/$uid/instagram_handle"))
        assertFalse(edit.isFinishing)
        edit.save("@ann.lee")
        assertEquals("@ann.lee", TestBackend.get("users/$uid/instagram_handle"))
        assertTrue(edit.isFinishing)
    }

    @Test
    fun aPickedPhotoIsUploadedAndShown_andOnlyTheFirstAddsItsPoint() {
        // The storage permission is granted before the screen opens, so the photo flow does not
        // stop to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = openProfile()
        val picked = File(profile.cacheDir, "picked.png").apply { writeBytes(TestImages.redPng()) }
        // The same red PNG is picked twice: both picks upload, but only the first may add the
        // AddProfilePic point record.
        repeat(2) {
            profile.findViewById<View>(R.id.profile_change_photo_layout).performClick()
            val pick = shadowOf(profile).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            // The pick is answered with RESULT_OK and the file's Uri as data, the shape of a
            // content picker's reply.
            shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            TestBackend.idle()
        }
        val photoUrl = TestBackend.get("users/$uid/photoUrl") as String
        // The stored photoUrl is a file Uri, and its bytes must equal the PNG that was picked.
        assertTrue(File(Uri.parse(photoUrl).path!!).readBytes().contentEquals(TestImages.redPng()))
        // Shown as the system reads the picked file.
        @Suppress("DEPRECATION") val pickedBitmap = MediaStore.Images.Media.getBitmap(profile.contentResolver, Uri.fromFile(picked))
        assertTrue((profile.findViewById<ImageView>(R.id.profileImage).drawable as BitmapDrawable).bitmap.sameAs(pickedBitmap))
        // The profile sets RESULT_OK for whoever started it, after the photo change.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)

        // Reads the actionTaskDescription of every point record in the current period; exactly one
        // must be "AddProfilePic".
        val points = (TestBackend.get("activity_points/$period/$uid") as Map<*, *>).values.map { (it as Map<*, *>)["actionTaskDescription"] }
        assertEquals(listOf("AddProfilePic"), points.filter { it == "AddProfilePic" })
        assertEquals(15, (TestBackend.get("top_members/$period/$uid/points") as Number).toInt())
    }
}
