/*
 * Groups the view, presenter and interactor interfaces of the announcements page as nested types.
 * The presenter is driven by lifecycle calls and FAB clicks, and it reads data from the interactor
 * as RxJava Single and Observable streams. It pushes the results to the view, which can also be
 * told to open the add or view-more screens.
 */
package com.welvirex.app.announcements

import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.announcements.models.MainAnnouncmentModel
import com.welvirex.app.announcements.youtubefeed.YoutubeFeedResponse2
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.leaderboard.MemberPoints

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/**
 * The announcements page: top members, influencer posts, highlights, sponsors and videos.
 */
class AnnouncementContract {
    interface AnnouncementsView {
        fun updatePostLike(position: Int, isLiked: Boolean, likesCount: Int)
        /**
         * Delivers the whole page content in one MainAnnouncmentModel rather than section by
         * section.
         */
        fun announcementsPageItems(mainAnnouncementModel: MainAnnouncmentModel)
        /**
         * Lets the presenter decide whether the floating action button is shown.
         */
        fun showOrHideFab(visible: Boolean)
        fun startAddAnnouncementScreen()
        fun startViewMoreAnnouncementScreen()
    }

    interface Presenter {
        fun onCreate()
        fun onResume()
        fun onPause()
        fun onFabEditButtonClick()
        fun onFabViewMoreButtonClick()
        fun logPostLike(rootPathForData: String, postId: String, userId: String, position: Int, liked: Boolean)
    }

    interface Interactor {
        /**
         * The influencer's posts in the current community after postId (all when empty), oldest
         * first.
         */
        fun getInfluencerPosts(postId: String): Single<List<UserPost>>
        fun getTopMembers(): Single<List<MemberPoints>>
        /**
         * An Observable rather than a Single, so a subscriber may receive more than one value for
         * the same user.
         */
        fun getUserMemberPoints(userId: String): Observable<MemberPoints>
        fun getAnnouncements(groupName: String, appName: String): Single<List<Announcement>>
        fun getYoutubeFeed(): Single<YoutubeFeedResponse2>
    }
}
