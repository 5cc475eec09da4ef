/*
 * Bundles a StarRating with Statistics, and both must be Serializable for a Group to serialize.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class Community(
    val starRating: StarRating,
    val statistics: Statistics
) : Serializable
