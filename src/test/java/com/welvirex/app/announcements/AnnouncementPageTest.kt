/*
 * Checks the News tab's announcements page as MainActivity opens it, after
 * AnnouncementsTestKit.seedPage has signed in a reader and filled the backend. Tests switch
 * sections on or off through the stored AppProperties record and either serve or fail the local
 * YouTube feed. They then read every visible text of the window in tree order with texts(), so
 * they can check both which sections appear and the order of their rows. Taps are checked through
 * the intents the page starts, taken one at a time. The last test binds Epoxy rows by hand to see
 * what a reused row keeps from its earlier bind.
 */
package com.welvirex.app.announcements

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.airbnb.epoxy.EpoxyViewHolder
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.AppProperties
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.announcements.AnnouncementsTestKit.childNear
import com.welvirex.app.announcements.AnnouncementsTestKit.openNews
import com.welvirex.app.announcements.AnnouncementsTestKit.seedPage
import com.welvirex.app.announcements.AnnouncementsTestKit.serveFeed
import com.welvirex.app.announcements.AnnouncementsTestKit.texts
import com.welvirex.app.announcements.AnnouncementsTestKit.viewNear
import com.welvirex.app.announcements.influencerposts.InfluencerPostsAdapter
import com.welvirex.app.announcements.youtubefeed.YoutubeVideoModel
import com.welvirex.app.community.models.Comment
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.memberprofile.MemberProfileActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.WelviRexUtils
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The News tab's announcements page, its taps and its YouTube section. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h3000dp")
class AnnouncementPageTest {

    /**
     * Resets before every test, since seeded accounts, announcements and preferences would
     * otherwise carry over.
     */
    @Before
    fun setUp() = TestBackend.reset()

    @Test
    fun pageShowsEachSwitchedOnSectionWithFiveNewestHighlights() {
        seedPage()
        // Two videos from the local feed server. Without this call the feed answers 500 and the
        // YouTube section stays out.
        serveFeed("v1" to "First video", "v2" to "Second video")
        val shown = texts(openNews().window.decorView)

        assertTrue(shown.toString(), shown.any { it.startsWith("Top Members for") })
        // The four texts starting at Ina Fluence are the two members and their points, highest
        // first. 40 outranks 12 even though the reader's points were stored first.
        assertEquals(listOf("Ina Fluence", "40 pts", "Sam Reader", "12 pts"), shown.subList(shown.indexOf("Ina Fluence"), shown.indexOf("Ina Fluence") + 4))
        assertTrue(shown.contains("Ina Fluence Posts") && shown.contains("Hello all"))
        assertTrue(shown.any { it.startsWith("Highlights for") })
        // Seven highlights are stored, but only the five newest appear, newest first. Info 1 and
        // Info 2 are left out.
        assertEquals(listOf("Info 7", "Info 6", "Info 5", "Info 4", "Info 3"), shown.filter { it.startsWith("Info ") })
        assertTrue(shown.contains("Sponsors") && shown.contains("Ad one"))
        assertTrue(shown.contains("Latest Youtube Videos") && shown.contains("First video") && shown.contains("Second video"))
        // The properties read from the backend are kept for later loads
        assertTrue(WelviRexPreferences.getSharedInstance().appProperties.youtube_featue)
    }

    @Test
    fun featuresSwitchedOffShowNoSection() {
        // The lambda receives the influencer's uid, so influencer_id still names the seeded
        // influencer while only highlights stay switched on.
        seedPage { AppProperties(top_members_feature = false, influencer_posts_feature = false, hightlghts_feature = true,
            sponsors_feature = false, youtube_featue = false, influencer_id = it) }
        serveFeed("v1" to "First video")
        val shown = texts(openNews().window.decorView)

        assertTrue(shown.toString(), shown.contains("Info 7"))
        // Each text is passed as the assertion's message, so a failure names the section that
        // showed anyway.
        for (gone in listOf("40 pts", "Ina Fluence Posts", "Hello all", "Sponsors", "Ad one", "Latest Youtube Videos", "First video"))
            assertFalse(gone, shown.contains(gone))
    }

    @Test
    fun failedFeedAndPhotolessMemberLeaveOnlyTheirSectionOut() {
        seedPage()
        // Top members whose records carry no photo are left out; with none left the section is empty
        TestBackend.put("top_members/${WelviRexUtils.getCurrentPeriod()}", mapOf("ghost" to mapOf("userId" to "ghost", "points" to 5)))
        // The feed request gets a 500, so the YouTube section has nothing to show.
        AnnouncementsTestKit.feedResponse = MockResponse().setResponseCode(500)
        val shown = texts(openNews().window.decorView)

        // The other sections still load despite both failures.
        assertTrue(shown.toString(), shown.contains("Info 7") && shown.contains("Ad one") && shown.contains("Hello all"))
        assertFalse(shown.any { it.startsWith("Top Members for") || it == "Latest Youtube Videos" })
    }

    @Test
    fun anotherTabChosenBeforeTheAdminCheckAnswersLeavesNoError() {
        seedPage()
        TestBackend.collectRxErrors()
        val main = openNews()
        // The first visit to More lets the page's first load and its admin check finish.
        TestBackend.switchTab(main, R.id.navigation_more)
        TestBackend.idle()
        // Back on News the admin check starts again; the More tab replaces the page before it answers.
        TestBackend.switchTab(main, R.id.navigation_news)
        // There is no idle between these two switches. The admin check is still queued when More
        // replaces the page, and the idle below runs its answer after the page is gone.
        TestBackend.switchTab(main, R.id.navigation_more)
        TestBackend.idle()
        TestBackend.assertNoRxErrors()
    }

    @Test
    fun tapsOpenTheirTargets() {
        seedPage()
        serveFeed("v1" to "First video")
        val main = openNews()
        // Each call takes the next started intent off the queue. Every tap below must start
        // exactly one activity, or later checks read the wrong intent.
        fun next(): Intent = shadowOf(main).nextStartedActivity

        viewNear(main, "Ad one", R.id.announcement_item_layout).performClick()
        // An ad row opens its adUrl as the intent's data.
        assertEquals("https://ad.example/buy", next().dataString)

        // The image inside Info 7's row opens the full image. A tap elsewhere on the row, just
        // below, opens the detail screen instead.
        childNear(main, "Info 7", R.id.announcement_item_image).performClick()
        assertEquals("file:///tmp/info7.png", next().getStringExtra(FullImageActivity.IMAGE_URL))

        viewNear(main, "Info 7", R.id.announcement_item_layout).performClick()
        val detailIntent = next()
        assertEquals(AnnouncementDetailActivity::class.java.name, detailIntent.component!!.className)
        // The detail screen is built from the intent the row started, so it shows only what that
        // intent carries.
        val detail = Robolectric.buildActivity(AnnouncementDetailActivity::class.java, detailIntent).setup().get()
        assertTrue(texts(detail.window.decorView).containsAll(listOf("Info 7", "Text 7")))
        detail.findViewById<android.view.View>(R.id.announcement_detail_image).performClick()
        assertEquals("file:///tmp/info7.png", shadowOf(detail).nextStartedActivity.getStringExtra(FullImageActivity.IMAGE_URL))

        viewNear(main, "Ina Fluence", R.id.member_cardview).performClick()
        assertEquals(MemberProfileActivity::class.java.name, next().component!!.className)

        // childNear climbs from the Sponsors header text to the nearest ancestor that holds the
        // see-more view.
        childNear(main, "Sponsors", R.id.header_see_more_textView).performClick()
        assertEquals(main.getString(R.string.sponsors_form_url), next().dataString)

        childNear(main, "First video", R.id.btnYoutube_player).performClick()
        // The play button opens the watch URL for the video's id, v1.
        assertEquals("https://www.youtube.com/watch?v=v1", next().dataString)
    }

    @Test
    fun reboundRowsShowTheirOwnPostAndOneDivider() {
        val page = seedPage()
        val main = openNews()
        // A parent for the hand-made holders. Rows are bound without any RecyclerView adapter.
        val parent = FrameLayout(main)
        fun row(layout: Int) = EpoxyViewHolder(parent, LayoutInflater.from(main).inflate(layout, parent, false), false)
        // A row that showed someone else's commented post, recycled for the reader's own post without comments
        val post = row(R.layout.influencer_post_layout)
        // First bind: the influencer's post with one like and one comment.
        post.bind(InfluencerPostsAdapter(main, UserPostLikeStatus(UserPost(page.influencer, "p1", numLikes = 1), false, arrayListOf(Comment())), {}), null, emptyList(), 0)
        // Unbinding before the next bind does to the holder what reuse in a list does.
        post.unbind()
        post.bind(InfluencerPostsAdapter(main, UserPostLikeStatus(UserPost(page.me, "p2", numLikes = 1), false), {}), null, emptyList(), 0)
        val shown = post.holder as InfluencerPostsAdapter.InfluencerPostsViewHolder
        // The comment count from the earlier bind must not stay on a post that has no comments.
        assertEquals(View.GONE, shown.numComments.visibility)
        shown.postMoreMenu.performClick()
        // The post now belongs to the signed-in reader, so its menu offers delete.
        assertEquals(View.VISIBLE, shown.postItemDelete.visibility)

        val videos = row(R.layout.announcement_sections_list_youtube)
        // The video section is bound twice into the same row, and its inner list must still have
        // only one item decoration.
        repeat(2) { videos.bind(YoutubeVideoModel(main, emptyList(), {}), null, emptyList(), 0) }
        assertEquals(1, videos.itemView.findViewById<RecyclerView>(R.id.announcement_section_recyclerview).itemDecorationCount)
    }
}
