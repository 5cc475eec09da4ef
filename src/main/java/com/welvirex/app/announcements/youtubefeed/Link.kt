/*
 * Href paired with its rel string; Feed holds a list of these, while Entry holds one.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class Link(
    val href: String,
    val rel: String
) : Serializable
