/*
 * Serializable record of a rating's average, count, maximum and minimum, all kept as strings.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class StarRating(
    val average: String,
    val count: String,
    val max: String,
    val min: String
) : Serializable
