/*
 * Exposes one YoutubeFeedService, built from retrofit on first access and reused afterwards.
 */
package com.welvirex.app.announcements.youtubefeed

object YouTubeApi {
    val retrofitService: YoutubeFeedService by lazy { retrofit.create(YoutubeFeedService::class.java) }
}
