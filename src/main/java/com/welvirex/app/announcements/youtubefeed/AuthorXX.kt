/*
 * Name and uri pair, Serializable so that Entry and Feed, which hold it, can serialize.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class AuthorXX(
    val name: String,
    val uri: String
) : Serializable
