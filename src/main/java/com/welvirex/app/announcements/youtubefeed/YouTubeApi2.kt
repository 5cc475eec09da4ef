package com.welvirex.app.announcements.youtubefeed

object YouTubeApi2 {
    /**
     * This uses retrofit2 rather than the retrofit instance, so the two services can differ in
     * setup.
     */
    val retrofitService2: YoutubeFeedServiceXML by lazy { retrofit2.create(YoutubeFeedServiceXML::class.java) }
}
