/*
 * Media descriptor whose height and width are kept as strings rather than numbers.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class Content(
    val height: String,
    val type: String,
    val url: String,
    val width: String
) : Serializable
