/*
 * Tests the news dashboard hosted in the main screen, with the news API answered by a
 * MockWebServer. The server's URL reaches the app through the welvirex.newsBaseUrl system
 * property. setUp resets the backend, signs in a new user, starts the server and sets the
 * property; tearDown clears the property and stops the server, so the URL does not carry into
 * other tests. Each test queues JSON built by article and answerNews, opens the dashboard on an
 * idle main screen, and reads the cards from the dashboard's news layout.
 */
package com.welvirex.app.dashboard

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.welvirex.app.MainActivity
import com.welvirex.app.NavBaseActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.groups.TestImages
import com.welvirex.app.news.NewsWebViewActivity
import com.welvirex.app.preferences.WelviRexPreferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * The news dashboard, the News tab of the "prod" flavour (this build's News tab opens announcements):
 * hosted in the main screen as that tab opens it, the news API answered by a local server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashboardFragmentTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        TestBackend.reset()
        // A UUID in the email gives each run an address of its own.
        val uid = TestBackend.createUser("Ann Lee", "ann.${java.util.UUID.randomUUID()}@example.com")
        TestBackend.signIn(uid, "Ann Lee")
        server.start()
        System.setProperty("welvirex.newsBaseUrl", server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("welvirex.newsBaseUrl")
        server.shutdown()
    }

    /**
     * Gives an ISO-8601 UTC timestamp cut to whole seconds; for example, 120 minutes back is shown
     * on the card as 2 hours ago.
     */
    private fun ago(minutes: Long) = Instant.now().minus(minutes, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString()

    /**
     * Builds one article's JSON. urlToImage becomes a quoted string, or bare JSON null when image
     * is null. The url comes from the title's hashCode, so a test can predict which address a card
     * opens.
     */
    private fun article(title: String, source: String, minutesAgo: Long, image: String?) =
        """{"source":{"id":null,"name":"$source"},"title":"$title","url":"https://news.example/${title.hashCode()}",""" +
            """"urlToImage":${image?.let { "\"$it\"" }},"publishedAt":"${ago(minutesAgo)}"}"""

    private fun answerNews(vararg articles: String) {
        // MockWebServer hands queued responses out in order, one per request.
        server.enqueue(MockResponse().setBody("""{"status":"ok","articles":[${articles.joinToString(",")}]}"""))
    }

    /** The main screen with the dashboard opened as the "prod" flavour's News tab opens it. */
    private fun openDashboard(): MainActivity {
        // The main screen is set up and idled before the fragment is opened on it; the second idle
        // lets the news request and its answer complete.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        NavBaseActivity.openFragment(DashboardFragment(), null, DashboardFragment::class.java.name, null)
        TestBackend.idle()
        return main
    }

    private fun cards(main: MainActivity): List<DashBoardNewsItemView> {
        val layout = main.findViewById<LinearLayout>(R.id.dashboard_news_items_layout)
        return (0 until layout.childCount).map { layout.getChildAt(it) as DashBoardNewsItemView }
    }

    private fun DashBoardNewsItemView.texts() = listOf(mNewsItemTitle, mNewsItemSource, mNewsItemtime).map { it.text.toString() }

    @Test
    fun showsTheAreasNewsNewestFirst_andACardOpensTheArticle() {
        // The articles are queued oldest first but expected newest first, so the order on screen
        // comes from publish time, not from the response.
        answerNews(article("Bridge reopens", "Oakland Times", 120, null),
            article("Market opens", "Bay News", 5, TestImages.storeRed("news/market.png")))
        val main = openDashboard()

        // Exactly one request is checked here, including its path and query.
        assertEquals("/top-headlines?q=Oakland&apiKey=YOUR_NEWS_API_KEY", server.takeRequest().path)
        assertEquals("Oakland (Networking)", main.title.toString())
        assertEquals(listOf(listOf("Market opens", "Bay News", "5 minutes ago"), listOf("Bridge reopens", "Oakland Times", "2 hours ago")),
            cards(main).map { it.texts() })
        // Only the newer article has an image, stored as red, so a red pixel proves that image was
        // loaded into the first card.
        assertEquals(TestImages.RED, TestImages.shownPixel { cards(main)[0].mNewsItemImageView })
        val ad = main.findViewById<AdView>(R.id.adView)
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals(Color.LTGRAY, (ad.background as ColorDrawable).color)

        // The second card is the older article. Tapping it starts NewsWebViewActivity, which is
        // then built from that same intent, takes the source as its title and loads the article's
        // URL.
        cards(main)[1].performClick()
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(NewsWebViewActivity::class.java.name, open.component!!.className)
        val article = Robolectric.buildActivity(NewsWebViewActivity::class.java, open).setup().get()
        assertEquals("Oakland Times", article.title.toString())
        assertEquals("https://news.example/${"Bridge reopens".hashCode()}",
            shadowOf(article.findViewById<WebView>(R.id.news_webView)).lastLoadedUrl)
    }

    @Test
    fun newsIsCachedPerGroupAndArea() {
        answerNews(article("Bridge reopens", "Oakland Times", 120, null))
        openDashboard()
        // The second opening shows the same article with no new request, so requestCount stays at
        // one.
        assertEquals(listOf("Bridge reopens"), cards(openDashboard()).map { it.texts()[0] })
        assertEquals(1, server.requestCount)

        // Once the chosen group changes, the next opening fetches again and gets the second queued
        // answer.
        WelviRexPreferences.getSharedInstance().saveChosenGroup("Hiking")
        answerNews(article("Trail closed", "Bay News", 30, null))
        assertEquals(listOf("Trail closed"), cards(openDashboard()).map { it.texts()[0] })
        assertEquals(2, server.requestCount)
    }

    @Test
    fun aDashboardMadeByNewInstanceShowsTheAreasNews() {
        answerNews(article("Bridge reopens", "Oakland Times", 120, null))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        val dashboard = DashboardFragment.newInstance("US", false)
        // The arguments newInstance set are handed on to openFragment together with the fragment.
        NavBaseActivity.openFragment(dashboard, dashboard.arguments, DashboardFragment::class.java.name, null)
        TestBackend.idle()
        assertEquals(listOf("Bridge reopens"), cards(main).map { it.texts()[0] })
    }

    @Test
    fun failedNewsShowsNoneWithoutError() {
        TestBackend.collectRxErrors()
        // A 500 answer must leave the layout empty and raise no Rx error.
        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(emptyList<DashBoardNewsItemView>(), cards(openDashboard()))
        TestBackend.assertNoRxErrors()
    }

    @Test
    fun newsArrivingAfterTheUserLeftIsDropped() {
        TestBackend.collectRxErrors()
        answerNews(article("Bridge reopens", "Oakland Times", 120, null))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        NavBaseActivity.openFragment(DashboardFragment(), null, DashboardFragment::class.java.name, null)
        // executePendingTransactions adds the fragment without idling the backend, so the request
        // is sent but its answer is not yet handled. The fragment is popped first, so the answer
        // arrives after the view is gone; it must be dropped without an Rx error.
        main.supportFragmentManager.executePendingTransactions()
        assertEquals(1, server.requestCount)
        main.supportFragmentManager.popBackStackImmediate()
        TestBackend.idle()
        TestBackend.assertNoRxErrors()
    }
}
