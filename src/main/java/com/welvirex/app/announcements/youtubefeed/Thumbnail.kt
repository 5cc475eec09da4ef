/*
 * Serializable thumbnail record giving its URL plus height and width as strings.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class Thumbnail(
    val height: String,
    val url: String,
    val width: String
) : Serializable
