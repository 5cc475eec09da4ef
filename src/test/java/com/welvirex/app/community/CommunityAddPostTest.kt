/*
 * Checks the add-post screen reached from the feed's add-post bar. A post with text and a picked
 * image is stored under the community's posts with the author's id and a file URI, and it appears
 * first in the feed. Empty text is refused with an error on the field, and nothing is written.
 * CommunityKit sets up the users, the signed-in community and the feed, and
 * TestBackend.assertNoRxErrors runs after each test.
 */
package com.welvirex.app.community

import android.content.Intent
import android.widget.EditText
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.community.CommunityKit.click
import com.welvirex.app.community.CommunityKit.openFeed
import com.welvirex.app.community.CommunityKit.postTexts
import com.welvirex.app.community.CommunityKit.row
import com.welvirex.app.community.CommunityKit.shown
import com.welvirex.app.community.CommunityKit.signIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Writing a post from the add-post bar of the feed. */
@RunWith(RobolectricTestRunner::class)
class CommunityAddPostTest {

    @Before fun setUp() = CommunityKit.reset()

    @After fun noUnhandledErrors() = TestBackend.assertNoRxErrors()

    @Test
    fun postWithPickedImageIsStoredAndShownFirstInTheFeed() {
        val ann = CommunityKit.user("Ann Lee")
        // signIn returns the backend path of the user's community; posts and their likes and
        // comments are stored below it.
        val root = signIn(ann, "Ann Lee")
        CommunityKit.post(root, ann, "Ann Lee", "Older post")
        val main = openFeed()

        click(main.findViewById(R.id.addpost_layout))
        // The started intent is kept and later passed to returnTo, together with the finished add
        // screen.
        val started = shadowOf(main).nextStartedActivity
        val add = Robolectric.buildActivity(AddPostActivity::class.java, started).setup().get()
        TestBackend.idle()
        add.findViewById<EditText>(R.id.add_post_editText).setText("Garden day on Sunday")
        CommunityKit.pickImage(add, R.id.add_post_add_image_icon)
        assertTrue(add.findViewById<android.view.View>(R.id.add_post_image).isShown)
        // Sending closes the screen at once.
        click(add.findViewById(R.id.add_post_send_button))
        assertTrue(add.isFinishing)
        CommunityKit.returnTo(main, started, add)

        // Finds the stored post by its text among all posts under the community; single fails if
        // it is missing or stored twice.
        val stored = (TestBackend.get("$root/posts") as Map<*, *>).values.map { it as Map<*, *> }.single { it["postContent"] == "Garden day on Sunday" }
        assertEquals(ann, stored["userId"])
        assertTrue((stored["postImage"] as String).startsWith("file:"))
        // The new post sorts before the older one.
        assertEquals(listOf("Garden day on Sunday", "Older post"), postTexts(main))
        assertTrue(shown(row(main, "Garden day on Sunday"), R.id.post_layout_image))
    }

    @Test
    fun emptyTextShowsTheErrorAndStoresNothing() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        // Built directly with only the USER_IMAGE extra, since this case needs no feed.
        val add = Robolectric.buildActivity(AddPostActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AddPostActivity::class.java).putExtra(AddPostActivity.USER_IMAGE, "")).setup().get()
        TestBackend.idle()

        click(add.findViewById(R.id.add_post_send_button))

        // The error is shown on the text field, the screen stays open and no posts node is
        // created.
        assertEquals(add.getString(R.string.message_is_empty), add.findViewById<EditText>(R.id.add_post_editText).error?.toString())
        assertFalse(add.isFinishing)
        assertNull(TestBackend.get("$root/posts"))
    }
}
