/*
 * Follows a reader from the News page into one influencer post and checks likes, comments and
 * profile taps against what the test backend stores. openPost finds the seeded post's card by its
 * text and taps it. It then builds InfluencerPostActivity from the intent the tap started and
 * idles so the post and its comments have loaded. Tests write comments straight under
 * <root>/post_comments/p1 before the post opens, and check results both on screen through texts()
 * and in the database. Unhandled Rx errors are collected for every test, and three of the five
 * tests end by asserting that none occurred.
 */
package com.welvirex.app.announcements

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.announcements.AnnouncementsTestKit.childNear
import com.welvirex.app.announcements.AnnouncementsTestKit.openNews
import com.welvirex.app.announcements.AnnouncementsTestKit.seedPage
import com.welvirex.app.announcements.AnnouncementsTestKit.texts
import com.welvirex.app.announcements.AnnouncementsTestKit.viewNear
import com.welvirex.app.announcements.influencerposts.InfluencerPostActivity
import com.welvirex.app.community.AddCommentActivity
import com.welvirex.app.community.models.Comment
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.memberprofile.MemberProfileActivity
import com.welvirex.app.utils.Utils
import com.welvirex.app.utils.WelviRexUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** An influencer post opened from the News tab: the post, its comments, likes and new comments. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h3000dp")
class InfluencerPostTest {

    @Before
    fun setUp() {
        // Resetting clears the Rx error handler, so collecting has to start after it.
        TestBackend.reset()
        TestBackend.collectRxErrors()
    }

    private fun openPost(): InfluencerPostActivity {
        val main = openNews()
        // The card is found from the text of the seeded post p1, so seedPage must run before this.
        viewNear(main, "Hello all", R.id.influencer_post_cardview).performClick()
        // The tap must have started the post screen. Its intent tells the screen which post to
        // show.
        val post = Robolectric.buildActivity(InfluencerPostActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Idling lets the post, its comments and their authors' records load before a test reads
        // the screen.
        TestBackend.idle()
        return post
    }

    @Test
    fun readerLikesUnlikesAndCommentsOnAPost() {
        val page = seedPage()
        // c1 is written by the influencer, so the comment shown is not the reader's own.
        TestBackend.put("${page.root}/post_comments/p1/c1",
            Comment(postId = "p1", commentId = "c1", commentText = "Nice one", userId = page.influencer, dateTime = Utils.getCurrentTimeStamp()))
        val post = openPost()
        assertTrue(texts(post.window.decorView).containsAll(listOf("Hello all", "Nice one")))

        post.findViewById<View>(R.id.like_icon).performClick()
        // The first tap likes the post. It stores a like under the reader's uid only, credits
        // points for the current period and shows a count of 1.
        TestBackend.idle()
        assertNotNull(TestBackend.get("${page.root}/post_likes/p1/${page.me}"))
        assertNull(TestBackend.get("${page.root}/post_likes/p1/${page.influencer}"))
        assertNotNull(TestBackend.get("activity_points/${WelviRexUtils.getCurrentPeriod()}/${page.me}"))
        assertTrue(texts(post.window.decorView).contains(post.getString(R.string.num_like, "1")))

        // A second tap undoes the like and removes the reader's entry.
        post.findViewById<View>(R.id.like_icon).performClick()
        TestBackend.idle()
        assertNull(TestBackend.get("${page.root}/post_likes/p1/${page.me}"))

        post.findViewById<View>(R.id.influencer_comments_textView).performClick()
        // The comment screen is opened for result and is given the post id. Its result is handed
        // back below so the post reloads its comments.
        val commentIntent = shadowOf(post).nextStartedActivityForResult.intent
        assertEquals("p1", commentIntent.getStringExtra(AddCommentActivity.COMMENT_POST_ID))
        val addComment = Robolectric.buildActivity(AddCommentActivity::class.java, commentIntent).setup().get()
        addComment.findViewById<EditText>(R.id.comments_editText).setText("Thanks for this")
        addComment.findViewById<View>(R.id.sendCommentIcon).performClick()
        TestBackend.idle()
        // The comment screen is left after sending, before the post gets its result.
        addComment.onBackPressed()
        shadowOf(post).receiveResult(commentIntent, Activity.RESULT_OK, null)
        TestBackend.idle()
        // After the reload, both the seeded comment and the new one show.
        assertTrue(texts(post.window.decorView).containsAll(listOf("Nice one", "Thanks for this")))
        TestBackend.assertNoRxErrors()
    }

    @Test
    fun theAuthorsAvatarOpensTheAuthorsProfile() {
        val page = seedPage()
        val post = openPost()

        // The avatar in the post header opens the author's profile, with their record passed under
        // USER_INFO.
        post.findViewById<View>(R.id.post_user_image_adapter).performClick()

        val profile = shadowOf(post).nextStartedActivity
        assertEquals(MemberProfileActivity::class.java.name, profile.component!!.className)
        // The profile gets the influencer's record, not that of the signed-in reader.
        val author = profile.getSerializableExtra(MemberListActivity.USER_INFO) as UserModelWithImages
        assertEquals(page.influencer, author.userModel.uid)
        assertEquals("Ina Fluence", author.userModel.display_name)
    }

    @Test
    fun readerDeletesTheTopCommentThenTheOneBelowIt() {
        val page = seedPage()
        // Both comments belong to the reader, so each row's menu offers delete.
        for (id in listOf("c1", "c2")) TestBackend.put("${page.root}/post_comments/p1/$id",
            Comment(postId = "p1", commentId = id, commentText = "Mine $id", userId = page.me, dateTime = Utils.getCurrentTimeStamp()))
        val post = openPost()
        // c2, the top row, is deleted first and then c1, which checks that the list still acts on
        // the right row once a row above it is gone.
        for (id in listOf("c2", "c1")) {
            childNear(post, "Mine $id", R.id.commentItem_more).performClick()
            childNear(post, "Mine $id", R.id.commentItem_delete).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Each delete is confirmed in the dialog. Idling lets the removal finish before the
            // next row is looked up.
            TestBackend.idle()
        }
        assertTrue(texts(post.window.decorView).none { it.startsWith("Mine") })
        // Once both comments are gone, the comments node itself reads as null.
        assertNull(TestBackend.get("${page.root}/post_comments/p1"))
        TestBackend.assertNoRxErrors()
    }

    @Test
    fun commentsWhoseAuthorsHaveNoRecordShowEmptyWithoutError() {
        val page = seedPage()
        // ghost has no users record, so the comment's author can't be loaded.
        TestBackend.put("${page.root}/post_comments/p1/c1",
            Comment(postId = "p1", commentId = "c1", commentText = "From nobody", userId = "ghost", dateTime = Utils.getCurrentTimeStamp()))
        val post = openPost()
        val shown = texts(post.window.decorView)
        assertTrue(shown.contains("Hello all"))
        // Such a comment is not shown at all, while the post itself still is.
        assertTrue(shown.none { it == "From nobody" })
        TestBackend.assertNoRxErrors()
    }

    @Test
    fun theAvatarTappedBeforeTheAuthorHasLoadedOpensNothing() {
        seedPage()
        val main = openNews()
        viewNear(main, "Hello all", R.id.influencer_post_cardview).performClick()
        // Only create() runs and nothing is idled, so the author's record has not been read when
        // the avatar is tapped.
        val post = Robolectric.buildActivity(InfluencerPostActivity::class.java, shadowOf(main).nextStartedActivity).create().get()
        val posts = post.findViewById<RecyclerView>(R.id.influencer_posts_recyclerview)
        // The activity is never laid out, so the list is measured and laid out by hand to create
        // its first row.
        posts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        posts.layout(0, 0, 1080, 2000)
        posts.findViewById<View>(R.id.post_user_image_adapter).performClick()
        // With no author loaded yet, the tap starts no activity.
        assertNull(shadowOf(post).nextStartedActivity)
    }
}
