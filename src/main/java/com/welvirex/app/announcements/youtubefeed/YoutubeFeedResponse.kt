/*
 * Top-level feed response holding its author, home page URL, title, version and list of VideoItem
 * entries.
 */
package com.welvirex.app.announcements.youtubefeed

data class YoutubeFeedResponse(
    val author: Author,
    val home_page_url: String,
    val items: List<VideoItem>,
    val title: String,
    val version: String
)
