/*
 * Shows an announcements page as one vertical list of Epoxy models: top members, one user's posts,
 * highlight and sponsor announcements, and YouTube videos, with a header before each section. When
 * the view is created, the fragment builds an AnnouncementsPresenter, wires the two floating
 * buttons to it and attaches an adapter to the recycler view. It also forwards onResume and
 * onPause to the presenter. The presenter answers through the AnnouncementsView contract:
 * announcementsPageItems rebuilds the whole list, and showOrHideFab toggles the button row. The
 * add and manage screens are started for a result, and coming back from either one makes the
 * presenter load announcements again.
 */
package com.welvirex.app.announcements

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyRecyclerView
import com.getbase.floatingactionbutton.FloatingActionButton
import com.google.android.youtube.player.YouTubeStandalonePlayer
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.announcements.addannouncement.AddAnnouncementActivity
import com.welvirex.app.announcements.influencerposts.InfluencerPostsModel
import com.welvirex.app.announcements.manage.ManageAnnouncementActivity
import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.announcements.models.AnnouncementModel
import com.welvirex.app.announcements.models.AnnouncementType
import com.welvirex.app.announcements.models.AnnouncementsHeaderModel
import com.welvirex.app.announcements.models.MainAnnouncementAdapter
import com.welvirex.app.announcements.models.MainAnnouncmentModel
import com.welvirex.app.announcements.topmembers.TopMembersModel
import com.welvirex.app.announcements.youtubefeed.YoutubeVideoModel
import com.welvirex.app.community.CommunityInteractor
import com.welvirex.app.dashboard.DashboardInteractor
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.WelviRexUtils

class AnnouncementFragment : Fragment(), AnnouncementContract.AnnouncementsView {

    /**
     * Ordered section models that the recycler shows. announcementsPageItems replaces this with a
     * new list and then appends sections in page order, so the order of the add calls is the order
     * on screen.
     */
    private var mainModels = ArrayList<EpoxyModel<*>>()

    private lateinit var announcementFab: FloatingActionButton
    /**
     * Bound to the view with id announcement_fab_delete; a click goes to the presenter's view-more
     * handler.
     */
    private lateinit var announcementFabViewMore: FloatingActionButton

    private lateinit var mainAnnouncementAdapter: MainAnnouncementAdapter
    private lateinit var announcementRecyclerView: EpoxyRecyclerView

    private lateinit var presenter: AnnouncementsPresenter
    /**
     * Caps each announcement section at five items; see getTopAnnouncements.
     */
    private val maxCount = 5
    /**
     * Receives each highlights and sponsors model that setAnnouncements builds, in addition to
     * mainModels.
     */
    private var announcementEpoxyModels = ArrayList<EpoxyModel<*>>()

    private lateinit var appName: String
    private lateinit var rootPathForData: String

    companion object {
        const val INFLUENCER_POST_ITEM = "influencer_post_item"
        /**
         * Request code shared by both startActivityForResult calls; onActivityResult matches on it
         * to trigger a reload.
         */
        const val UPDATE_ANNOUNCEMENTACTION = 11
        const val USERMODELWITHIMAGES = "user_model_with_images"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_announcement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The root path is read before the presenter is built, because the presenter's constructor
        // takes it.
        val sharedInstance = WelviRexPreferences.getSharedInstance()
        rootPathForData = sharedInstance.rootPathForData


        appName = getString(R.string.app_name)

        // The presenter receives this fragment as its view, plus the current user's uid from
        // shared preferences.
        presenter = AnnouncementsPresenter(
            requireContext(), AnnouncementsInteractor(), CommunityInteractor(),
            UserInteractor(),
            this, WelviRexPreferences.getSharedInstance().uid,
            DashboardInteractor(), appName, rootPathForData
        )
        presenter.onCreate()
        announcementFab =
            view.findViewById(R.id.announcement_fab_add)
        announcementFab.setOnClickListener {
            presenter.onFabEditButtonClick()
        }

        announcementFabViewMore =
            view.findViewById(R.id.announcement_fab_delete)
        announcementFabViewMore.setOnClickListener {
            presenter.onFabViewMoreButtonClick()
        }

        createAdapter(view)
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun updatePostLike(position: Int, isLiked: Boolean, likesCount: Int) {
        //No impl required here
    }

    /**
     * Sets a vertical LinearLayoutManager and a MainAnnouncementAdapter on the announcements list,
     * then passes it mainModels as they stand at that moment.
     */
    private fun createAdapter(view: View) {
        announcementRecyclerView =
            view.findViewById(R.id.announcements_recyclerview)

        mainAnnouncementAdapter = MainAnnouncementAdapter()
        announcementRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        val recyclerView = view.findViewById<EpoxyRecyclerView>(
            R.id.announcements_recyclerview
        )
        recyclerView.adapter = mainAnnouncementAdapter
        announcementRecyclerView.setModels(mainModels)
    }

    /**
     * Every header built here opens the sponsor form when clicked, whatever its HeaderType. The
     * subheader defaults to empty.
     */
    fun getGenericHeader(
        context: Context, text: String, subheader: String = "", headerType: AnnouncementsHeaderModel
            .HeaderType
    ) = AnnouncementsHeaderModel(context, text, subheader, headerType){
        openSponsorForm()
    }

    /**
     * Builds the members header, titled with the month from WelviRexUtils.currentMonth and with no
     * subheader.
     */
    fun getTopHeader(context: Context): AnnouncementsHeaderModel {
        val currentMonth = WelviRexUtils.currentMonth
        return AnnouncementsHeaderModel(
            context,
            "Top Members for $currentMonth",
        "", AnnouncementsHeaderModel.HeaderType.Members){
            // The top members header has no click action
        }
    }

    /**
     * Opens the form URL from a string resource with ACTION_VIEW. If no installed app handles the
     * intent, startActivity throws ActivityNotFoundException.
     */
    fun openSponsorForm() {
        val url = getString(R.string.sponsors_form_url)
        val sponsorIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(sponsorIntent)
    }


    fun performAnnouncementAction(announcement: Announcement) {
        if (announcement.adUrl.isNotEmpty()) {
            if (announcement.adUrl.contains("http://") || announcement.adUrl.contains("https://")) {
                val sponsorIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(announcement.adUrl))
                startActivity(sponsorIntent)
            } else {
                Toast.makeText(requireContext(), "Wrong url Format", Toast.LENGTH_LONG).show()
            }

        } else {
            val announcementActivity =
                Intent(
                    requireContext(),
                    AnnouncementDetailActivity::class.java
                )
            announcementActivity.putExtra(
                "announcement_item",
                announcement
            )
            startActivity(announcementActivity)
        }
    }

    /**
     * Example: with 8 announcements it returns the first 5; with 3 it returns the same list.
     * subList returns a view backed by the input list, not a copy.
     */
    fun getTopAnnouncements(announcements: List<Announcement>): List<Announcement> {
        return when {
            announcements.size > maxCount -> announcements.subList(0, maxCount)
            else -> announcements
        }
    }

    /**
     * Passes the image URL to FullImageActivity under its IMAGE_URL key.
     */
    fun openFullImage(imageUrl: String) {
        val fullImageActivity =
            Intent(requireContext(), FullImageActivity::class.java)
        fullImageActivity.putExtra(FullImageActivity.IMAGE_URL, imageUrl)
        requireContext().startActivity(fullImageActivity)
    }

    /**
     * Groups announcements by comparing announcementType with the enum names INFO and AD. Each
     * non-empty group appends one header and one AnnouncementModel to mainModels. If the fragment
     * has no context, that group is skipped.
     */
    fun setAnnouncements(announcements: List<Announcement>) {
        announcements.filter { it.announcementType == AnnouncementType.INFO.name }.apply {
            if (isNotEmpty()) {
                val currentMonth = WelviRexUtils.currentMonth
                context?.let {
                    mainModels.add(
                        getGenericHeader(
                            it,
                            "Highlights for $currentMonth ",
                            headerType =
                            AnnouncementsHeaderModel
                                .HeaderType.Highlights
                        )
                    )
                    // Reversing before capping keeps the last five INFO items, newest-last first.
                    // Example: items a to g become g, f, e, d, c.
                    val topHighlights = getTopAnnouncements(reversed())
                    // The click lambdas index into topHighlights, so the index is a position in
                    // the capped, reversed list, not in the input.
                    val announcementModel = AnnouncementModel(
                        requireContext(),
                        topHighlights,
                        { index: Int -> performAnnouncementAction(topHighlights[index]) },
                        { index: Int -> openFullImage(topHighlights[index].imageUrl) },
                        "highlights"
                    )
                    announcementEpoxyModels.add(announcementModel)
                    mainModels.add(announcementModel)
                }
            }
        }
        announcements.filter { it.announcementType == AnnouncementType.AD.name }.apply {
            if (isNotEmpty()) {
                context?.let {
                    mainModels.add(
                        getGenericHeader(
                            it, "Sponsors", getString(
                                R.string.click_here_sponsor
                            ), AnnouncementsHeaderModel.HeaderType.Sponsors
                        )
                    )
                    // The first five AD items in input order are kept and then shuffled. Each
                    // rebuild can change their order, but not which five are shown.
                    val topAds = getTopAnnouncements(this).shuffled()
                    val announcementModel = AnnouncementModel(
                        requireContext(),
                        topAds,
                        { index: Int -> performAnnouncementAction(topAds[index]) },
                        { index: Int -> openFullImage(topAds[index].imageUrl) },
                        "sponsors"
                    )
                    announcementEpoxyModels.add(announcementModel)
                    mainModels.add(announcementModel)
                }
            }

        }

    }

    /**
     * Rebuilds the page from nothing. It clears the recycler's views, starts a new mainModels and
     * clears the adapter, then appends top members, the user's posts, highlights, sponsors and
     * YouTube videos in that order.
     */
    override fun announcementsPageItems(mainAnnouncementModel: MainAnnouncmentModel) {
        announcementRecyclerView.removeAllViews()
        mainModels = ArrayList()
        mainAnnouncementAdapter.clear()


        // Hides the main loading indicator before the sections are built.
        val loadingProgressBar = requireView().findViewById<ProgressBar>(R.id.progress_main)
        loadingProgressBar?.visibility = View.GONE


        // The members model is built whenever a context exists, even when topMembers is empty. The
        // header, though, is only added for a non-empty list.
        val topMembersModel = context?.run {
            TopMembersModel(this, mainAnnouncementModel.topMembers)
        }

        if (mainAnnouncementModel.topMembers.isNotEmpty()) {
            context?.let { mainModels.add(getTopHeader(it)) }
        }
        topMembersModel?.let { mainModels.add(it) }

        if (!mainAnnouncementModel.influencerPosts.isNullOrEmpty()) {
            context?.let { context ->
                val postModelTitle = "${mainAnnouncementModel.influencerPosts!![0].userPost.userDisplayName} Posts"
                mainModels.add(
                    getGenericHeader(
                        context,
                        postModelTitle,
                        "",
                        AnnouncementsHeaderModel.HeaderType.InfluencerPosts
                    )
                )
                mainAnnouncementModel.influencerPosts?.let { posts ->
                    mainModels.add(InfluencerPostsModel(requireContext(), posts))
                }

            }
        }

        setAnnouncements(mainAnnouncementModel.announcements)

        if (!mainAnnouncementModel.youtubeVideos.isNullOrEmpty()) {
            context?.let { context ->
                mainModels.add(
                    getGenericHeader(
                        context, "Latest Youtube Videos", "",
                        AnnouncementsHeaderModel.HeaderType.Youtube
                    )
                )
                mainAnnouncementModel.youtubeVideos?.let {
                    // A tap on a video gives back its id, which opens in YouTubeStandalonePlayer
                    // started from the hosting activity.
                    mainModels.add(YoutubeVideoModel(
                        requireContext(), it
                    ) { videoId ->
                        val intent = YouTubeStandalonePlayer.createVideoIntent(
                            requireActivity(),
                            "YOUR_YOUTUBE_ANDROID_KEY",
                            videoId
                        )
                        requireContext().startActivity(intent)
                    })
                }

            }
        }

        // The models are handed over only after every section has been appended; the adapter is
        // then told to update.
        announcementRecyclerView.setModels(mainModels)
        mainAnnouncementAdapter.update()

        // The second progress bar is hidden only after the list has been set.
        val progressBar =
            requireView().findViewById<ProgressBar>(R.id.announcement_progressBar)
        progressBar?.visibility = View.GONE

    }


    /**
     * The hidden state uses INVISIBLE, so the buttons keep their space in the layout. An answer
     * that comes after another tab replaced this page finds no view; onResume asks again.
     */
    override fun showOrHideFab(visible: Boolean) {
        val fabLayout = view?.findViewById<LinearLayout>(R.id.fab_layout)
        fabLayout?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun startAddAnnouncementScreen() {
        val addAnnouncementIntent =
            Intent(requireContext(), AddAnnouncementActivity::class.java)
        // Both the add screen and the manage screen come back through onActivityResult under the
        // same request code.
        startActivityForResult(addAnnouncementIntent, UPDATE_ANNOUNCEMENTACTION)
    }

    override fun startViewMoreAnnouncementScreen() {
        val viewMoreAnnouncementIntent =
            Intent(requireContext(), ManageAnnouncementActivity::class.java)
        startActivityForResult(viewMoreAnnouncementIntent, UPDATE_ANNOUNCEMENTACTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, and resultCode is ignored, so leaving the add or
        // manage screen without a change still reloads announcements.
        if (requestCode == UPDATE_ANNOUNCEMENTACTION) {

            presenter.getAnnouncements()

        }
    }


}
