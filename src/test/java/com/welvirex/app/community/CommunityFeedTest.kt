/*
 * Checks the Community tab of MainActivity as opened by CommunityKit.openFeed. It covers the topic
 * line, posts newest first with their images and their like and comment counts, the new-members
 * carousel, the empty state, pull to refresh, paging on scroll, and the screens a row opens. Each
 * test seeds users, memberships, blocks and posts in the backend under the community path from
 * signIn, then opens the feed and reads rows through CommunityKit's row helpers. Image loads
 * finish on their own schedule, so two tests poll until the drawable appears.
 */
package com.welvirex.app.community

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.community.CommunityKit.click
import com.welvirex.app.community.CommunityKit.join
import com.welvirex.app.community.CommunityKit.openFeed
import com.welvirex.app.community.CommunityKit.post
import com.welvirex.app.community.CommunityKit.postTexts
import com.welvirex.app.community.CommunityKit.row
import com.welvirex.app.community.CommunityKit.rows
import com.welvirex.app.community.CommunityKit.shown
import com.welvirex.app.community.CommunityKit.signIn
import com.welvirex.app.community.CommunityKit.text
import com.welvirex.app.community.carousel.CarouselItemTag
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.memberprofile.MemberProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Community tab's feed and what opens from it. */
@RunWith(RobolectricTestRunner::class)
class CommunityFeedTest {

    @Before fun setUp() = CommunityKit.reset()

    @After fun noUnhandledErrors() = TestBackend.assertNoRxErrors()

    @Test
    fun feedShowsTopicPostsNewestFirstAndNewMembersLeavingOutBlocks() {
        val bob = CommunityKit.user("Bob Stone")
        val carl = CommunityKit.user("Carl Ray")
        val dee = CommunityKit.user("Dee Moss")
        // ann's avatar points at a real image file, so it can load as a bitmap.
        val ann = CommunityKit.user("Ann Lee", Uri.fromFile(CommunityKit.imageFile("ann.png")).toString())
        val root = signIn(ann, "Ann Lee")
        join(root, bob, carl, dee)
        // bob blocked ann and ann blocked carl; ann's block is also stored in the preferences.
        TestBackend.put("blocked_users/$bob/$ann", true)
        TestBackend.put("blocked_users/$ann/$carl", true)
        CommunityKit.prefs().saveBlockedUsers(listOf(carl))
        TestBackend.put("$root/community_topic", "Spring cleanup")
        val first = post(root, bob, "Bob Stone", "First post")
        val second = post(root, dee, "Dee Moss", "Second post", Uri.fromFile(CommunityKit.imageFile()).toString())
        // Two likes on the first post and one comment on the second give the counts checked below.
        TestBackend.put("$root/post_likes/$first/$bob", 1)
        TestBackend.put("$root/post_likes/$first/$dee", 1)
        CommunityKit.comment(root, second, bob, "Nice")

        val main = openFeed()

        val avatar = main.findViewById<ImageView>(R.id.post_ImageView)
        // Polls up to 40 times, 50 ms apart (about 2 seconds in all), for the avatar bitmap; once
        // loaded, it must not come from the placeholder resource.
        for (i in 1..40) if (avatar.drawable !is BitmapDrawable) { TestBackend.idle(); Thread.sleep(50) }
        assertNotEquals(R.drawable.placeholder, shadowOf(avatar.drawable as BitmapDrawable).createdFromResId)
        // The topic line wraps the stored topic in a fixed prefix and trailing dots.
        assertEquals("Todays Topic: Spring cleanup ..", main.findViewById<TextView>(R.id.communitytopic).text.toString())
        // Posts are shown newest first, and only the post that has an image shows its image view.
        assertEquals(listOf("Second post", "First post"), postTexts(main))
        assertEquals(listOf("Dee Moss", "Bob Stone"), rows(main).map { text(it, R.id.post_display_name) })
        assertTrue(shown(row(main, "Second post"), R.id.post_layout_image))
        assertFalse(shown(row(main, "First post"), R.id.post_layout_image))
        assertEquals("2 likes", text(row(main, "First post"), R.id.post_numlikes))
        assertEquals("1 comments", text(row(main, "Second post"), R.id.post_numcomments))
        assertFalse(main.findViewById<View>(R.id.no_posts_yet_layout).isShown)
        assertTrue(main.findViewById<View>(R.id.new_members_layout).isShown)
        // The carousel leaves out members blocked in either direction, so only dee is listed,
        // while bob's post still shows in the feed.
        assertEquals(listOf(dee), rows(main, R.id.member_list).map { (it.findViewById<View>(R.id.root).tag as CarouselItemTag).id })
    }

    @Test
    fun emptyFeedSaysNoPostsYetAndPullToRefreshShowsNewPosts() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        val main = openFeed()
        assertTrue(main.findViewById<View>(R.id.no_posts_yet_layout).isShown)

        post(root, ann, "Ann Lee", "Hello all")
        // Pull to refresh picks up a post written after the feed opened and hides the empty state.
        CommunityKit.pullToRefresh(main)

        assertEquals(listOf("Hello all"), postTexts(main))
        assertFalse(main.findViewById<View>(R.id.no_posts_yet_layout).isShown)
    }

    @Test
    fun scrollingToTheEndAddsTheNextPageBelow() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        for (i in 1..12) post(root, ann, "Ann Lee", "Post $i")
        val main = openFeed()
        // With twelve posts, the first page shows the newest ten, 12 down to 3.
        assertEquals((12 downTo 3).map { "Post $it" }, postTexts(main))

        // Scrolling to the bottom loads the remaining two below the first page.
        main.findViewById<NestedScrollView>(R.id.nested_post_scrollview).scrollTo(0, Int.MAX_VALUE)
        TestBackend.idle()

        assertEquals((12 downTo 1).map { "Post $it" }, postTexts(main))
    }

    @Test
    fun membersWithoutARecordLeaveTheCarouselHidden() {
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        // The only member has no user record, so the carousel stays hidden while the post still
        // shows.
        join(root, "gone-user")
        post(root, ann, "Ann Lee", "Still here")

        val main = openFeed()

        assertEquals(listOf("Still here"), postTexts(main))
        assertFalse(main.findViewById<View>(R.id.new_members_layout).isShown)
    }

    @Test
    fun postImageOpensFullImageAuthorOpensProfileViewAllOpensDirectory() {
        val bob = CommunityKit.user("Bob Stone")
        val ann = CommunityKit.user("Ann Lee")
        val root = signIn(ann, "Ann Lee")
        join(root, bob)
        val image = Uri.fromFile(CommunityKit.imageFile()).toString()
        post(root, bob, "Bob Stone", "Look", image)
        val main = openFeed()
        val row = row(main, "Look")

        click(row.findViewById(R.id.post_layout_image))
        val full = shadowOf(main).nextStartedActivity
        // The post image opens FullImageActivity with the post's image URL; the image is then
        // polled for, as with the avatar.
        assertEquals(image, full.getStringExtra(FullImageActivity.IMAGE_URL))
        val fullImage = Robolectric.buildActivity(FullImageActivity::class.java, full).setup().get().findViewById<ImageView>(R.id.full_image)
        for (i in 1..40) if (fullImage.drawable == null) { TestBackend.idle(); Thread.sleep(50) }
        assertTrue(fullImage.isShown && fullImage.drawable is BitmapDrawable)

        // The author's picture opens MemberProfileActivity with the author's user in the USER_INFO
        // extra.
        click(row.findViewById(R.id.post_user_image_adapter))
        val profile = shadowOf(main).nextStartedActivity
        assertEquals(MemberProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(bob, (profile.getSerializableExtra(MemberListActivity.USER_INFO) as UserModelWithImages).userModel.uid)

        // View all opens the member directory.
        click(main.findViewById(R.id.view_all_members))
        assertEquals(MemberListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
