/*
 * Declares the Retrofit call that fetches a YouTube channel feed already converted to JSON.
 */
package com.welvirex.app.announcements.youtubefeed

import retrofit2.Call
import retrofit2.http.GET

interface YoutubeFeedService {

    @GET("xml-to-json/?xml=https://www.youtube.com/feeds/videos.xml?channel_id=YOUR_CHANNEL_ID")
    fun getYoutubeChannelFeed(): Call<YoutubeFeedResponse2>
}
