/*
 * Holds the parsed channel feed in a Serializable wrapper.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class YoutubeFeedResponse2(
        val feed: Feed
) : Serializable
