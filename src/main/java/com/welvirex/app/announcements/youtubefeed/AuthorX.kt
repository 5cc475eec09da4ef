/*
 * Holds one name like Author, but as a separate data class it never equals an Author.
 */
package com.welvirex.app.announcements.youtubefeed

data class AuthorX(
    val name: String
)
