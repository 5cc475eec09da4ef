/*
 * One feed entry with its author, publish date, guid, title and URL.
 */
package com.welvirex.app.announcements.youtubefeed

data class VideoItem(
    val author: AuthorX,
    val date_published: String,
    val guid: String,
    val title: String,
    val url: String
)
