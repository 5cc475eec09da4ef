package com.welvirex.app

import android.os.Bundle
import android.widget.ProgressBar

/**
 * The app's main screen: the bottom navigation of NavBaseActivity, opened on the news tab, or on
 * the community tab when a screen saved that choice before coming here.
 */
class MainActivity : NavBaseActivity() {

    enum class FragmentType {
        NewsFragmentType, CommunityFragmentType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start. After recreation the navigation keeps its restored tab and the
        // saved choice is left alone.
        if (savedInstanceState == null) {
            val community = preferences.fragmentType == FragmentType.CommunityFragmentType
            // The saved choice is used once.
            if (community) preferences.saveFragmentType(FragmentType.NewsFragmentType)
            // Any other saved value, or none, opens the news tab.
            bottomNavigationView.selectedItemId = if (community) R.id.navigation_community else R.id.navigation_news
        }
        // The members this user blocked, which the directory leaves out.
        mPresenter.getBlockedUsers().subscribe({ blocked -> preferences.saveBlockedUsers(blocked) }, { })
    }

    companion object {
        /**
         * The progress bar the dashboard hides once its news is shown. activity_main has none
         * (the news tab of most flavours never hides one), so there is nothing to hide.
         */
        @JvmStatic
        fun getMainProgressBar(): ProgressBar? = null
    }
}
