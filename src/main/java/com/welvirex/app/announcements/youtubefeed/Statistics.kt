/*
 * Serializable record holding a view count, kept as a string.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class Statistics(
    val views: String
) : Serializable
