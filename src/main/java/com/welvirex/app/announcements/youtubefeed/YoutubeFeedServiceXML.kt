package com.welvirex.app.announcements.youtubefeed

import retrofit2.Call
import retrofit2.http.GET

/**
 * Must be created from retrofit2, whose base URL and TikXml converter match this relative path.
 */
interface YoutubeFeedServiceXML {

    // Reads the channel's XML feed directly from YouTube
    @GET("videos.xml?channel_id=YOUR_CHANNEL_ID")
    fun getYoutubeChannelFeed(): Call<YoutubeFeedResponse2>
}
