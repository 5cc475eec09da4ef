package com.welvirex.app.announcements.youtubefeed

/**
 * Rel tells apart the links that share this type within a feed.
 */
data class Link(
    val href: String,
    val rel: String
)
