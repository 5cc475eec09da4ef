/*
 * Shows news for the user's chosen area, plus an ad, as a fragment. onCreate reads the stored
 * country and area; onViewCreated builds the presenter through the presenter getter and then binds
 * the views, which starts the news load and the ad request. News comes from the
 * per-group-and-location cache in WelviRexPreferences when that cache has items, and otherwise
 * from the presenter's getGoogleRss, whose result is cached and then shown. newsDisposable holds
 * that request until onDestroyView. Without an area, the host activity is finished and
 * SelectLocationActivity is opened instead.
 */
package com.welvirex.app.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.welvirex.app.FragmentBase
import com.welvirex.app.MainActivity
import com.welvirex.app.NavBaseActivity
import com.welvirex.app.R
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.news.models.GoogleRSS
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

import java.lang.reflect.Type

class DashboardFragment : FragmentBase() {

    var mNewsProgressBar: ProgressBar? = null
    /**
     * Set only by reading presenter and null until then; while it is null, the backend fetch is
     * skipped.
     */
    var mPresenter: MainPresenter? = null
    var countryCode: String? = null
    var selectedArea: String? = null
    var preferences: WelviRexPreferences? = null
    var dashboardNewsLayout: LinearLayout? = null
    var memberRecylerview: RecyclerView? = null
    var dashboardBottomLayout: LinearLayout? = null
    var mDashBoardMemberLayout: LinearLayout? = null
    // The news request of the current view, disposed with the view so no late answer reaches it.
    var newsDisposable: Disposable? = null

    /**
     * Reading this property replaces mPresenter with a fresh MainPresenter over a new
     * DashboardInteractor. It yields Unit, so each read, such as the bare statement in
     * onViewCreated, rebuilds the presenter.
     */
    val presenter: Unit
        get() {
            val newsInteractor = DashboardInteractor()
            mPresenter = MainPresenter(newsInteractor, null)

        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.activity_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be a NavBaseActivity or absent; any other activity type makes this cast
        // throw.
        val activity: NavBaseActivity? = getActivity() as NavBaseActivity?
        if (activity != null) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(false)
            }
        }
        // Must run before inflateLayouts, because the news load started there needs mPresenter for
        // the backend fetch; without it the fetch does nothing.
        presenter
        inflateLayouts(view)
    }

    /**
     * Runs before onViewCreated, so countryCode and selectedArea hold the stored values that
     * arguments may later override.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = WelviRexPreferences(getActivity())
        this.countryCode = preferences?.getUserLocationData()?.country
        this.selectedArea = preferences?.getChosenLocationArea()
    }

    /**
     * Disposing here rather than in onDestroy ties the request to the view's lifetime, since a
     * fragment instance can outlive its view.
     */
    override fun onDestroyView() {
        newsDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Initializes the Mobile Ads SDK with an empty callback and requests an ad without waiting for
     * initialization. The view must be non-null, or the !! throws.
     */
    private fun loadAds(view: View?) {
        MobileAds.initialize(getActivity()) {}
        val mAdView = view!!.findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    /**
     * Views are bound before the news load, because the cached path can call populateViews right
     * away, and populateViews adds items to dashboardNewsLayout.
     */
    private fun inflateLayouts(rootview: View?) {
        dashboardNewsLayout =
            rootview?.findViewById<LinearLayout>(R.id.dashboard_news_items_layout)
        memberRecylerview = rootview?.findViewById(R.id.dashboard_member_recyclerview)
        dashboardBottomLayout = rootview?.findViewById(R.id.dashbooard_bottomLayout)
        mDashBoardMemberLayout = rootview?.findViewById(R.id.dashboard_member_layout)
        mNewsProgressBar = rootview?.findViewById(R.id.news_loading_progressbar)
        getCountryCodeAndLoadNews()
        loadAds(rootview)
    }

    /**
     * Resolves the area to show and loads its news. For example, a stored area equal to the
     * area_everyone string becomes "World", and with chosen group G the title reads "World (G)".
     * With no area at all, it finishes the host activity and opens SelectLocationActivity.
     */
    private fun getCountryCodeAndLoadNews() {

        val bundle = arguments
        if (bundle != null) {
            // Arguments override the stored values they hold; newInstance puts no "country_name",
            // so the stored area stays. The news then loads as without arguments.
            countryCode = bundle["country_code"] as String? ?: countryCode
            selectedArea = bundle["country_name"] as String? ?: selectedArea
        }
        if (selectedArea != null) {
            if (selectedArea!!.equals(this@DashboardFragment.getString(R.string.area_everyone), ignoreCase = false)) {
                selectedArea = "World"
            }
            // This local shadows the preferences field, and the shared instance is used only for
            // the group lookup.
            val preferences = WelviRexPreferences.getSharedInstance()
            val chosenGroup = preferences.getChosenGroup()
            getActivity()?.setTitle(selectedArea + " (" + chosenGroup + ")")
            if (selectedArea != null)
                this@DashboardFragment.loadNews(selectedArea!!)
        } else {
            getActivity()?.finish()
            startActivity(Intent(requireContext(), SelectLocationActivity::class.java))
        }
    }

    /**
     * T is not checked against typeToken here, so the caller's type argument must match the token
     * it passes.
     */
    fun <T> parseArray(json: String, typeToken: Type): T {
        val gson = GsonBuilder().create()
        return gson.fromJson(json, typeToken)
    }

    /**
     * The cache is keyed by group and location, not by the country argument, which only reaches
     * the backend fetch. A missing store, a missing key or an empty list all fall back to the
     * backend.
     */
    private fun loadNews(country: String) {
        val location = WelviRexUtils.getGroupAndLocation()

         preferences?.getNewsItemsPerCountry()
            ?.let { newsPerCountry ->
                var newsItems = newsPerCountry[location]
                    ?: arrayListOf<GoogleRSS>()
                // Serializing and reparsing with an explicit GoogleRSS TypeToken yields a fresh
                // ArrayList whose elements Gson builds as GoogleRSS, whatever runtime type the
                // cached entries had.
                newsItems = parseArray<ArrayList<GoogleRSS>>(
                    Gson().toJson(newsItems),
                    object : TypeToken<List<GoogleRSS?>?>() {}.type
                )
                if (newsItems.isNotEmpty()) {
                    populateViews(newsItems)
                } else {
                    getDataFromBackendService(country)
                }

            } ?: kotlin.run {
            getDataFromBackendService(country)
        }



    }

    /**
     * Reorders the given list in place, newest first by parsed publishedDate, then appends one
     * DashBoardNewsItemView per item. Existing children stay, so each call adds more. It needs an
     * attached activity, since the application context is taken with !!.
     */
    fun populateViews(googleRss: ArrayList<GoogleRSS>) {

        if (googleRss.size > 1)
            googleRss.sortByDescending { Utils.getDateInMillis(it.publishedDate, 1) }

        for (index in 0 until googleRss.size) {

            dashboardNewsLayout?.addView(DashBoardNewsItemView(activity?.applicationContext!!, googleRss[index]))
        }
        MainActivity.getMainProgressBar()?.visibility = View.GONE

    }

    /**
     * Fetches the news from the backend, caches it for the current group and location and shows it.
     * */
    private fun getDataFromBackendService(country: String?) {
         // Does nothing when mPresenter is null or getGoogleRss returns null. On error, it only
         // hides the main progress bar. On success, the map it saves holds a single entry, for the
         // current group and location.
         mPresenter?.let { mainPresenter ->
            mainPresenter.getGoogleRss(country)?.let { newsRequest ->
                    newsDisposable = newsRequest.subscribe(object : Consumer<ArrayList<GoogleRSS>> {
                        override fun accept(news: ArrayList<GoogleRSS>) {
                            val newsPerCountryMap = hashMapOf<String,ArrayList<GoogleRSS>>()
                            // The key is recomputed when the answer arrives rather than taken at
                            // request time.
                            newsPerCountryMap[WelviRexUtils.getGroupAndLocation()] = news
                               this@DashboardFragment.preferences?.saveNewsItemsPerCountry(newsPerCountryMap)
                            this@DashboardFragment.populateViews(news)

                        }

                    }, Consumer<Throwable> { MainActivity.getMainProgressBar()?.visibility = View.GONE })
            }
        }


    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param countryCode
         * @param retry whether this is a retry.
         * @return A new instance of fragment DashboardFragment.
         */
        @JvmStatic
        fun newInstance(
            countryCode: String?,
            retry: Boolean
        ) =
            DashboardFragment().apply {
                arguments = Bundle().apply {
                    // A null countryCode is stored as null, which getCountryCodeAndLoadNews treats
                    // as absent, so the stored code is kept.
                    putString("country_code", countryCode)
                    putBoolean("retry", retry)
                }
            }
    }
}
