/*
 * Data source for the announcements page. Each method wraps one backend service request, or the
 * YouTube channel feed call, with requestInfo and returns the stream for the presenter to
 * subscribe to. Influencer posts are scoped by the influencer id and root path stored in the
 * shared preferences.
 */
package com.welvirex.app.announcements

import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.announcements.youtubefeed.YouTubeApi
import com.welvirex.app.announcements.youtubefeed.YoutubeFeedResponse2
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.leaderboard.MemberPoints
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils.Companion.requestInfo

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import retrofit2.HttpException

class AnnouncementsInteractor : AnnouncementContract.Interactor {

    /**
     * The influencer is the one the stored app properties name; the community is the stored root
     * path.
     */
    override fun getInfluencerPosts(postId: String): Single<List<UserPost>> {
        val preferences = WelviRexPreferences.getSharedInstance()
        // With no app properties or no influencer id, an empty id is sent instead of the request
        // failing locally.
        val influencerId = preferences.appProperties?.influencer_id ?: ""
        return service.getUserPosts(preferences.rootPathForData, influencerId, postId).requestInfo()
    }

    override fun getTopMembers(): Single<List<MemberPoints>> = service.getTopMembers().requestInfo()

    override fun getUserMemberPoints(userId: String): Observable<MemberPoints> = service.getMemberPoints(userId).requestInfo()

    override fun getAnnouncements(groupName: String, appName: String): Single<List<Announcement>> =
        service.getAnnouncements(groupName, appName).requestInfo()

    /**
     * fromCallable defers the blocking execute() call until subscription and runs it again for
     * every subscriber.
     */
    override fun getYoutubeFeed(): Single<YoutubeFeedResponse2> = Single.fromCallable {
        val response = YouTubeApi.retrofitService.getYoutubeChannelFeed().execute()
        // Retrofit gives a null body for a non-success response; this becomes an HttpException
        // error that carries that response.
        response.body() ?: throw HttpException(response)
    }.requestInfo()
}
