/*
 * Top-level value holding author, channel id, title and lists of Entry and Link, serializable as
 * one object.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class Feed(
    val author: AuthorXX,
    val channelId: String,
    val entry: List<Entry>,
    val id: String,
    val link: List<Link>,
    val published: String,
    val title: String
) : Serializable
