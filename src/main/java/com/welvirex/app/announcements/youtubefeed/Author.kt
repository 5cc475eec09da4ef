/*
 * Immutable value holding one name string, compared by that name.
 */
package com.welvirex.app.announcements.youtubefeed

data class Author(
    val name: String
)
