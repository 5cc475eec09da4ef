/*
 * Checks the comment screen of a post, opened from the comment icon of the post's feed row. It
 * covers the order of comments, sending with and without an image, deleting, reporting, and how
 * the feed's comment count follows. Posts and comments are seeded in the backend under the
 * community path that signIn returns, and the screen is built from the intent the feed started.
 * Results are checked both on screen through comments(screen) and in storage through
 * comments(root, postId). That intent is kept so returnTo can run when a test goes back to the
 * feed.
 */
package com.welvirex.app.community

import android.view.View
import android.widget.EditText
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.community.CommunityKit.click
import com.welvirex.app.community.CommunityKit.comment
import com.welvirex.app.community.CommunityKit.confirm
import com.welvirex.app.community.CommunityKit.openFeed
import com.welvirex.app.community.CommunityKit.post
import com.welvirex.app.community.CommunityKit.row
import com.welvirex.app.community.CommunityKit.rows
import com.welvirex.app.community.CommunityKit.shown
import com.welvirex.app.community.CommunityKit.signIn
import com.welvirex.app.community.CommunityKit.text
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The comments of a post, opened from its comment icon in the feed. */
@RunWith(RobolectricTestRunner::class)
class CommunityCommentsTest {

    @Before fun setUp() = CommunityKit.reset()

    @After fun noUnhandledErrors() = TestBackend.assertNoRxErrors()

    /**
     * Comment texts in on-screen order, top row first.
     */
    private fun comments(screen: AddCommentActivity) = rows(screen, R.id.comments_recyclerView).map { text(it, R.id.commentItem_commentText) }

    /**
     * The stored comments of a post. orEmpty turns a missing node into an empty list, so a post
     * with no comments reads as empty rather than null.
     */
    private fun comments(root: String, postId: String) =
        (TestBackend.get("$root/post_comments/$postId") as Map<*, *>?)?.values?.map { it as Map<*, *> }.orEmpty()

    /**
     * Clicks the row's comment icon and builds AddCommentActivity from the started intent. The
     * intent is returned as well, for a later returnTo.
     */
    private fun openComments(main: android.app.Activity, postText: String): Pair<android.content.Intent, AddCommentActivity> {
        click(row(main, postText).findViewById(R.id.comment_icon))
        val started = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(AddCommentActivity::class.java, started).setup().get()
        TestBackend.idle()
        return started to screen
    }

    @Test
    fun commentsNewestFirstSendWithImageAndTheFeedCountFollows() {
        val bob = CommunityKit.user("Bob Stone", "file:///bob.png")
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val postId = post(root, bob, "Bob Stone", "Bob's post")
        // Seeded oldest first, so the screen should show them in reverse order.
        comment(root, postId, bob, "Older")
        comment(root, postId, bob, "Newer")
        val main = openFeed()
        // The feed row counts both seeded comments.
        assertEquals("2 comments", text(row(main, "Bob's post"), R.id.post_numcomments))

        val (started, screen) = openComments(main, "Bob's post")
        assertEquals(listOf("Newer", "Older"), comments(screen))
        // Tapping a commenter's picture opens a full-image screen of that user's photo.
        click(rows(screen, R.id.comments_recyclerView)[0].findViewById(R.id.commentItem_UserImage))
        assertEquals("file:///bob.png", shadowOf(screen).nextStartedActivity.getStringExtra(FullImageActivity.IMAGE_URL))

        screen.findViewById<EditText>(R.id.comments_editText).setText("Count me in")
        CommunityKit.pickImage(screen, R.id.comments_add_image_icon)
        // The sent comment appears at the top at once with its image, and is stored with ann as
        // author and a file URI for the image.
        click(screen.findViewById(R.id.sendCommentIcon))

        assertEquals(listOf("Count me in", "Newer"), comments(screen).take(2))
        assertTrue(shown(rows(screen, R.id.comments_recyclerView)[0], R.id.commentItem_Image))
        val stored = comments(root, postId).single { it["commentText"] == "Count me in" }
        assertEquals(ann, stored["userId"])
        assertTrue((stored["commentImage"] as String).startsWith("file:"))
        // Going back to the feed, the row now counts three comments.
        screen.onBackPressed()
        CommunityKit.returnTo(main, started, screen)
        assertEquals("3 comments", text(row(main, "Bob's post"), R.id.post_numcomments))
    }

    @Test
    fun emptyCommentShowsMessageIsEmpty() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val postId = post(root, ann, "Ann Lee", "My post")
        val (_, screen) = openComments(openFeed(), "My post")
        // The send icon is visible, so the click below is something a user could do with an empty
        // field.
        assertTrue(screen.findViewById<View>(R.id.sendCommentIcon).isShown)

        // An empty comment produces the message_is_empty toast and writes nothing.
        click(screen.findViewById(R.id.sendCommentIcon))

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_is_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Map<*, *>>(), comments(root, postId))
    }

    @Test
    fun authorDeletesOwnCommentAndReportsAnother() {
        val bob = CommunityKit.user("Bob Stone")
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val postId = post(root, bob, "Bob Stone", "Bob's post")
        val bobs = comment(root, postId, bob, "Bob's comment")
        val anns = comment(root, postId, ann, "Ann's comment")
        val (_, screen) = openComments(openFeed(), "Bob's post")

        // Newest first puts bob's comment in row 1 and ann's own comment in row 0.
        var row = rows(screen, R.id.comments_recyclerView)[1]
        // On someone else's comment the menu offers report but no delete. Reporting asks for
        // confirmation, after which a single report holds bob's comment id.
        click(row.findViewById(R.id.commentItem_more))
        assertFalse(shown(row, R.id.commentItem_delete))
        click(row.findViewById(R.id.commentItem_inappropriate))
        assertEquals("Are you sure you would like to report this comment?", confirm())
        assertEquals("Comment reported", ShadowToast.getTextOfLatestToast())
        val report = (TestBackend.get("$root/reported_comments") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(bobs, (report["comment_reported"] as Map<*, *>)["commentId"])

        row = rows(screen, R.id.comments_recyclerView)[0]
        // On her own comment the menu offers delete but not report; deleting removes the comment
        // from storage and from the list.
        click(row.findViewById(R.id.commentItem_more))
        assertFalse(shown(row, R.id.commentItem_inappropriate))
        click(row.findViewById(R.id.commentItem_delete))
        assertEquals("Are you sure you would like to delete this comment?", confirm())
        assertNull(TestBackend.get("$root/post_comments/$postId/$anns"))
        assertEquals(listOf("Bob's comment"), comments(screen))
    }

    /**
     * Deletes the row showing the given text through its more menu and the confirm dialog; single
     * fails unless exactly one row shows that text.
     */
    private fun delete(screen: AddCommentActivity, comment: String) {
        val row = rows(screen, R.id.comments_recyclerView).single { text(it, R.id.commentItem_commentText) == comment }
        click(row.findViewById(R.id.commentItem_more))
        click(row.findViewById(R.id.commentItem_delete))
        confirm()
    }

    /**
     * The qualifiers set a screen large enough for all comment rows to be laid out at once, so
     * every row can be found and clicked.
     */
    @Test
    @Config(qualifiers = "w1600dp-h3000dp")
    fun textOnlyCommentAfterOneWithImageHasNoImageAndDeletesRemoveTheirOwnRows() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val postId = post(root, ann, "Ann Lee", "My post")
        comment(root, postId, ann, "Loaded one")
        comment(root, postId, ann, "Loaded two")
        val (_, screen) = openComments(openFeed(), "My post")
        val editText = screen.findViewById<EditText>(R.id.comments_editText)
        editText.setText("With image")
        CommunityKit.pickImage(screen, R.id.comments_add_image_icon)
        // The image comment is sent first, then a text-only one; the second must not keep the
        // image picked for the first.
        click(screen.findViewById(R.id.sendCommentIcon))
        editText.setText("Text only")
        click(screen.findViewById(R.id.sendCommentIcon))
        // The text-only comment's stored image field is empty.
        assertEquals("", comments(root, postId).single { it["commentText"] == "Text only" }["commentImage"])
        assertEquals(listOf("Text only", "With image", "Loaded two", "Loaded one"), comments(screen))

        // The menu opened is the first row's, though the last row was bound after it.
        val first = rows(screen, R.id.comments_recyclerView)[0]
        // Tapping the screen background closes the menu opened on the first row.
        click(first.findViewById(R.id.commentItem_more))
        click(screen.findViewById(R.id.main_comment_bg_layout))
        assertFalse(shown(first, R.id.commentItem_remove_comment_layout))

        // Deleting one sent row and one loaded row removes only those two, both on screen and in
        // storage.
        delete(screen, "With image")
        delete(screen, "Loaded one")
        assertEquals(listOf("Text only", "Loaded two"), comments(screen))
        assertEquals(setOf("Text only", "Loaded two"), comments(root, postId).map { it["commentText"] }.toSet())
    }

    @Test
    fun deletingTheOnlyCommentHidesTheCountInTheFeed() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val postId = post(root, ann, "Ann Lee", "My post")
        // A like keeps the likes count in view, so the check below shows the comment count hiding
        // on its own.
        TestBackend.put("$root/post_likes/$postId/$ann", 1)
        comment(root, postId, ann, "Only one")
        val main = openFeed()
        val (started, screen) = openComments(main, "My post")

        delete(screen, "Only one")
        screen.onBackPressed()
        CommunityKit.returnTo(main, started, screen)

        assertTrue(shown(row(main, "My post"), R.id.post_numlikes))
        // With no comments left, the feed row hides the comment count but still shows the likes.
        assertFalse(shown(row(main, "My post"), R.id.post_numcomments))
    }

    @Test
    fun commentsWhoseAuthorsHaveNoRecordShowNoComments() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val postId = post(root, ann, "Ann Lee", "My post")
        // The only comment's author has no user record.
        comment(root, postId, "gone-user", "Left behind")
        val (_, screen) = openComments(openFeed(), "My post")

        // Such comments are not listed: the empty state shows and the progress bar is hidden, so
        // loading has ended.
        assertTrue(screen.findViewById<View>(R.id.no_comments_layout).isShown)
        assertFalse(screen.findViewById<View>(R.id.comment_progressBar).isShown)
    }
}
