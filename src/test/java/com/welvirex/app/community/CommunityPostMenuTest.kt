/*
 * Exercises the menu each feed row opens from its more button: turning a post's notifications off
 * and on, deleting, reporting, and which of these items each user is shown. Each test seeds posts
 * in the test backend, opens the feed, opens a row's menu, taps an item and answers the
 * confirmation with confirm. It then checks the dialog message, the toast, the stored data and the
 * row labels. Rows are found again by their post text after each step rather than kept. Rx errors
 * are collected from setUp and checked after every test.
 */
package com.welvirex.app.community

import android.app.Activity
import android.view.View
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.community.CommunityKit.click
import com.welvirex.app.community.CommunityKit.confirm
import com.welvirex.app.community.CommunityKit.openFeed
import com.welvirex.app.community.CommunityKit.post
import com.welvirex.app.community.CommunityKit.postTexts
import com.welvirex.app.community.CommunityKit.row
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The post menu (delete, report, notifications). */
@RunWith(RobolectricTestRunner::class)
class CommunityPostMenuTest {

    @Before fun setUp() = CommunityKit.reset()

    @After fun noUnhandledErrors() = TestBackend.assertNoRxErrors()

    /** Opens the menu of the post and returns its row. */
    private fun menu(main: Activity, postText: String): View {
        // The row is looked up again after the tap, so the caller gets the row as it is once the
        // menu is open.
        click(row(main, postText).findViewById(R.id.postItem_more))
        return row(main, postText)
    }

    @Test
    fun authorStopsNotificationsThenDeletesThePost() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        // Ann writes both posts; the second one remains to show what the feed holds once the first
        // is deleted.
        val postId = post(root, ann, "Ann Lee", "My post")
        post(root, ann, "Ann Lee", "Other post")
        val main = openFeed()

        var row = menu(main, "My post")
        assertEquals("Turn off notifications", text(row, R.id.postItem_stop_notifications))
        // Turning notifications off stores true under post_unsubscribed/<post>/<uid> and changes
        // the label to Turn on notifications.
        click(row.findViewById(R.id.postItem_stop_notifications))
        assertEquals("Are you sure you would like to unsubscribe this post?", confirm())
        assertEquals(true, TestBackend.get("$root/post_unsubscribed/$postId/$ann"))
        assertEquals("Turn on notifications", text(row(main, "My post"), R.id.postItem_stop_notifications))

        row = menu(main, "My post")
        // Deleting removes the post node, shows a toast, drops the row from the feed and leaves
        // the progress bar hidden.
        click(row.findViewById(R.id.postItem_delete))
        assertEquals("Are you sure you would like to delete this post?", confirm())
        assertEquals("Post deleted", ShadowToast.getTextOfLatestToast())
        assertNull(TestBackend.get("$root/posts/$postId"))
        assertEquals(listOf("Other post"), postTexts(main))
        assertFalse(main.findViewById<View>(R.id.community_progressBar).isShown)
    }

    @Test
    fun notificationChoiceIsReadBackWhenTheFeedReloads() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val postId = post(root, ann, "Ann Lee", "My post")
        // The unsubscribed flag is stored before the feed opens, so the first label can only come
        // from the stored choice.
        TestBackend.put("$root/post_unsubscribed/$postId/$ann", true)
        val main = openFeed()
        assertEquals("Turn on notifications", text(row(main, "My post"), R.id.postItem_stop_notifications))

        click(menu(main, "My post").findViewById(R.id.postItem_stop_notifications))
        assertEquals("Are you sure you would like to subscribe this post?", confirm())
        // Subscribing again removes the flag instead of storing false; the refresh that follows
        // checks that the label is read back from the backend.
        assertNull(TestBackend.get("$root/post_unsubscribed/$postId/$ann"))
        CommunityKit.pullToRefresh(main)
        assertEquals("Turn off notifications", text(row(main, "My post"), R.id.postItem_stop_notifications))
    }

    @Test
    fun reportingTwiceSaysAlreadyReported() {
        val bob = CommunityKit.user("Bob Stone")
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        post(root, bob, "Bob Stone", "Rude post")
        val main = openFeed()

        // Ann reports Bob's post once and confirms it.
        click(menu(main, "Rude post").findViewById(R.id.postItem_inappropriate))
        assertEquals("Are you sure you would like to report this post?", confirm())
        assertEquals("Post reported", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowDialog.getLatestDialog()

        // The second report by the same user shows a toast but opens no new dialog, since the
        // latest dialog is still the first one. reported_posts holds exactly one entry, and it is
        // from Ann.
        click(menu(main, "Rude post").findViewById(R.id.postItem_inappropriate))

        assertEquals("Already reported", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog === ShadowDialog.getLatestDialog())
        val reports = (TestBackend.get("$root/reported_posts") as Map<*, *>).values.map { it as Map<*, *> }
        assertEquals(listOf(ann), reports.map { it["user_reporting_post"] })
    }

    @Test
    fun ownPostInARowThatHeldSomeoneElsesOffersDelete() {
        val bob = CommunityKit.user("Bob Stone")
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val bobsPost = post(root, bob, "Bob Stone", "Bob's post")
        val main = openFeed()
        // Bob's post is removed behind the feed's back and the feed is refreshed; then Ann's post
        // is added and the feed refreshed again. This way Ann's post can land in a row that first
        // showed Bob's, and delete must still be offered there.
        TestBackend.put("$root/posts/$bobsPost", null)
        CommunityKit.pullToRefresh(main)
        post(root, ann, "Ann Lee", "Ann's post")
        CommunityKit.pullToRefresh(main)

        assertTrue(shown(menu(main, "Ann's post"), R.id.postItem_delete))
    }

    @Test
    fun deleteIsOfferedOnlyToTheAuthorOrAnAdmin() {
        val bob = CommunityKit.user("Bob Stone")
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        post(root, bob, "Bob Stone", "Bob's post")
        post(root, ann, "Ann Lee", "Ann's post")
        var main = openFeed()

        // Without the admin flag, delete appears only on Ann's own post and report only on someone
        // else's.
        var row = menu(main, "Bob's post")
        assertFalse(shown(row, R.id.postItem_delete))
        assertTrue(shown(row, R.id.postItem_inappropriate))
        row = menu(main, "Ann's post")
        assertTrue(shown(row, R.id.postItem_delete))
        assertFalse(shown(row, R.id.postItem_inappropriate))

        // With the admin flag saved, the feed is opened again and Bob's post offers delete instead
        // of report.
        CommunityKit.prefs().saveIsUserAdmin(true)
        main = openFeed()
        row = menu(main, "Bob's post")
        assertTrue(shown(row, R.id.postItem_delete))
        assertFalse(shown(row, R.id.postItem_inappropriate))
    }
}
