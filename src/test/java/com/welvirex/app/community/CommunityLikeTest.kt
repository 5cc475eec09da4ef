/*
 * Drives the feed's like button through the shared CommunityKit helpers. Each test seeds a user, a
 * post and its post_likes entries in the test backend before the feed opens, then taps the like
 * icon and checks three things: the count text, the icon's drawable resource and what the backend
 * holds. reset starts collecting Rx errors before each test, and the After check fails the test on
 * any of them, so an error swallowed inside a subscription is still caught. Taps go through click,
 * which idles the backend so its answers are in before anything is read.
 */
package com.welvirex.app.community

import android.widget.TextView
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.community.CommunityKit.click
import com.welvirex.app.community.CommunityKit.openFeed
import com.welvirex.app.community.CommunityKit.post
import com.welvirex.app.community.CommunityKit.row
import com.welvirex.app.community.CommunityKit.signIn
import com.welvirex.app.community.CommunityKit.text
import com.welvirex.app.utils.WelviRexUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Liking and unliking a post from the feed. */
@RunWith(RobolectricTestRunner::class)
class CommunityLikeTest {

    @Before fun setUp() = CommunityKit.reset()

    @After fun noUnhandledErrors() = TestBackend.assertNoRxErrors()

    /**
     * Reads the resource id that the like icon's left compound drawable was created from, which
     * tells the liked and not-liked states apart. The row is looked up by its text on every call
     * rather than held.
     */
    private fun icon(main: android.app.Activity) =
        shadowOf(row(main, "Nice day").findViewById<TextView>(R.id.like_icon).compoundDrawables[0]).createdFromResId

    @Test
    fun unlikeAndLikeChangeCountIconStoredLikeAndPoints() {
        // Bob writes the post and Ann, who is signed in, does the liking. Both likes are stored
        // first, so the count starts at two and Ann's like shows the selected icon.
        val bob = CommunityKit.user("Bob Stone")
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val postId = post(root, bob, "Bob Stone", "Nice day")
        TestBackend.put("$root/post_likes/$postId/$bob", 1)
        TestBackend.put("$root/post_likes/$postId/$ann", 1)
        val main = openFeed()
        assertEquals("2 likes", text(row(main, "Nice day"), R.id.post_numlikes))
        assertEquals(R.drawable.ic_thumb_up_selected, icon(main))

        // The first tap undoes Ann's like: the count drops to one, her post_likes entry is removed
        // and no activity points exist for her in the current period.
        click(row(main, "Nice day").findViewById(R.id.like_icon))
        assertEquals("1 like", text(row(main, "Nice day"), R.id.post_numlikes))
        assertEquals(R.drawable.ic_thumb_up_grey_24dp, icon(main))
        assertNull(TestBackend.get("$root/post_likes/$postId/$ann"))
        assertNull(TestBackend.get("activity_points/${WelviRexUtils.getCurrentPeriod()}/$ann"))

        // The second tap likes again: it stores 1 under her uid, adds exactly one activity_points
        // entry described as Like, and gives her 1 point in top_members for the current period.
        click(row(main, "Nice day").findViewById(R.id.like_icon))
        assertEquals("2 likes", text(row(main, "Nice day"), R.id.post_numlikes))
        assertEquals(R.drawable.ic_thumb_up_selected, icon(main))
        assertEquals(1L, TestBackend.get("$root/post_likes/$postId/$ann"))
        val points = TestBackend.get("activity_points/${WelviRexUtils.getCurrentPeriod()}/$ann") as Map<*, *>
        assertEquals(listOf("Like"), points.values.map { (it as Map<*, *>)["actionTaskDescription"] })
        assertEquals(1L, (TestBackend.get("top_members/${WelviRexUtils.getCurrentPeriod()}/$ann") as Map<*, *>)["points"])
    }

    @Test
    fun secondTapBeforeTheFirstIsAnsweredLikesAgain() {
        val bob = CommunityKit.user("Bob Stone")
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val postId = post(root, bob, "Bob Stone", "Nice day")
        TestBackend.put("$root/post_likes/$postId/$ann", 1)
        val main = openFeed()

        // Ann has already liked, so the first tap unlikes and the second likes again. No idle runs
        // between them, so the first is still unanswered when the second arrives; the end state
        // must be liked, with 1 still stored.
        val like = row(main, "Nice day").findViewById<TextView>(R.id.like_icon)
        like.performClick()
        like.performClick()
        TestBackend.idle()

        assertEquals(R.drawable.ic_thumb_up_selected, icon(main))
        assertEquals(1L, TestBackend.get("$root/post_likes/$postId/$ann"))
    }
}
