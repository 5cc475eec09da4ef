package com.welvirex.app.announcements

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.welvirex.app.AppProperties
import com.welvirex.app.MainActivity
import com.welvirex.app.TestBackend
import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.leaderboard.MemberPoints
import com.welvirex.app.utils.WelviRexUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.InputStream

/** What the News tab's tests share: a local YouTube feed, the page's data and ways to read and tap views. */
object AnnouncementsTestKit {

    /** The answer the local feed server gives next; a 500 unless a test sets a feed. */
    @Volatile var feedResponse: MockResponse = MockResponse().setResponseCode(500)

    /** Started once; the app's feed client takes its base URL from the property when first used. */
    val feedServer: MockWebServer = MockWebServer().apply {
        // The dispatcher reads feedResponse on every request, so a test can change the answer
        // after the server has started.
        setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = feedResponse
        })
        start()
        // This is set after start(), because url() needs the port the server bound.
        System.setProperty("welvirex.youtubeFeedBaseUrl", url("/").toString())
    }

    /**
     * Builds a channel feed with one entry per (video id, title) pair. Ids and titles go into the
     * JSON unescaped, so a quote in either breaks the body. For example, serveFeed("a1" to
     * "First") serves one entry with videoId "a1" and title "First".
     */
    fun serveFeed(vararg videos: Pair<String, String>) {
        val author = """{"name":"Welvirex","uri":"https://www.youtube.com/channel/c1"}"""
        val entries = videos.joinToString(",") { (id, title) ->
            """{"author":$author,"channelId":"c1","id":"yt:video:$id","link":{"href":"https://www.youtube.com/watch?v=$id","rel":"alternate"},
               "published":"2024-05-01T10:00:00+00:00","title":"$title","updated":"2024-05-01T10:00:00+00:00","videoId":"$id",
               "group":{"title":"$title","description":"","content":{"height":"390","type":"application/x-shockwave-flash","url":"u","width":"640"},
               "thumbnail":{"height":"360","url":"t","width":"480"},
               "community":{"starRating":{"average":"5","count":"1","max":"5","min":"1"},"statistics":{"views":"10"}}}}"""
        }
        // With no response code set, the next request gets this body with status 200.
        feedResponse = MockResponse().setBody(
            """{"feed":{"author":$author,"channelId":"c1","entry":[$entries],"id":"yt:channel:c1",
               "link":[{"href":"https://www.youtube.com/channel/c1","rel":"alternate"}],"published":"2020-01-01T00:00:00+00:00","title":"Welvirex"}}"""
        )
    }

    /** Keeps Glide from fetching web images (the video thumbnails name img.youtube.com). */
    fun keepGlideOffTheNet() {
        // The replacement loader handles no GlideUrl, so web image loads fail without any request
        // being made.
        Glide.get(RuntimeEnvironment.getApplication()).registry.replace(GlideUrl::class.java, InputStream::class.java,
            object : ModelLoaderFactory<GlideUrl, InputStream> {
                override fun build(factory: MultiModelLoaderFactory) = object : ModelLoader<GlideUrl, InputStream> {
                    override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? = null
                    override fun handles(model: GlideUrl) = false
                }
                // The loaders hold nothing, so there is nothing to release.
                override fun teardown() {}
            })
    }

    /** An account with a fresh email: accounts outlive TestBackend.reset(). */
    fun newUser(name: String) = TestBackend.createUser(name, "u${System.nanoTime()}@example.com")

    /**
     * Holds the reader's uid, the influencer's uid and the data root that TestBackend.signIn
     * returned for the reader.
     */
    class Page(val me: String, val influencer: String, val root: String)

    /**
     * Signs in a reader and puts the page's data in the backend: app properties, two top members, one
     * influencer post, seven highlights (Info 1 oldest .. Info 7 newest, Info 7 with an image) and one sponsor.
     */
    fun seedPage(properties: (String) -> AppProperties = { AppProperties(true, true, true, true, true, "", it) }): Page {
        // The bare read makes sure the server is up and the base URL property is set before any
        // screen opens.
        feedServer
        // feedResponse lives on the object and outlives tests, so a feed served by an earlier test
        // would otherwise carry over.
        feedResponse = MockResponse().setResponseCode(500)
        keepGlideOffTheNet()
        val influencer = newUser("Ina Fluence")
        val me = newUser("Sam Reader")
        val root = TestBackend.signIn(me, "Sam Reader")
        // The properties factory gets the influencer's uid; the default passes it as the last
        // argument.
        TestBackend.put("app_properties/Welvirex", properties(influencer))
        // Points are keyed by the current period, so they land in the period read while the test
        // runs.
        val period = WelviRexUtils.getCurrentPeriod()
        TestBackend.put("top_members/$period/$me", MemberPoints(me, 12))
        TestBackend.put("top_members/$period/$influencer", MemberPoints(influencer, 40))
        TestBackend.put("$root/posts/p1", UserPost(userId = influencer, postId = "p1", userDisplayName = "Ina Fluence", postContent = "Hello all"))
        // Added in order 1 to 7, so the push keys run from oldest to newest. Only Info 7 has an
        // image.
        for (i in 1..7) addAnnouncement(Announcement(title = "Info $i", text = "Text $i", imageUrl = if (i == 7) "file:///tmp/info7.png" else ""))
        addAnnouncement(Announcement(title = "Ad one", adUrl = "https://ad.example/buy", announcementType = "AD"))
        return Page(me, influencer, root)
    }

    /** Stores an announcement of the group under a new key, as the add screen does. */
    fun addAnnouncement(announcement: Announcement) {
        // push() only makes a key here. The value is written by put, with id set to that key so
        // the stored id and the key agree.
        val entry = TestBackend.db("announcements/networking").push()
        TestBackend.put("announcements/networking/${entry.key}", announcement.copy(id = entry.key!!))
    }

    /** The main screen as the app opens it: the News tab first. */
    fun openNews(): MainActivity {
        // setup() runs create, start and resume; idle() lets backend callbacks finish before any
        // view is read.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        return main
    }

    /**
     * Collects non-blank visible texts depth-first. A view that is not VISIBLE hides its whole
     * subtree.
     */
    fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /**
     * Returns the first exact match in depth-first order. Only the TextView's own visibility is
     * checked, so a match inside a hidden group still counts.
     */
    fun textView(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text && root.visibility == View.VISIBLE) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) textView(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The visible view with this id that holds a text view reading text. */
    fun viewNear(activity: Activity, text: String, id: Int): View {
        // Climbs from the text to the first visible ancestor with the id. If there is none, the
        // cast fails at the top of the tree.
        var v: View = textView(activity.window.decorView, text) ?: error("no \"$text\" in ${texts(activity.window.decorView)}")
        while (v.id != id || v.visibility != View.VISIBLE) v = v.parent as View
        return v
    }

    /** A view with this id inside the nearest ancestor of the text's view that holds one. */
    fun childNear(activity: Activity, text: String, id: Int): View {
        var v: View = textView(activity.window.decorView, text) ?: error("no \"$text\" in ${texts(activity.window.decorView)}")
        // Stops at the nearest ancestor (or the view itself) whose subtree holds the id. In a
        // list, this picks the button in the text's own row.
        while (v.findViewById<View>(id) == null) v = v.parent as View
        return v.findViewById(id)
    }
}
