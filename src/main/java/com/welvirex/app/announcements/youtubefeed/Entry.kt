/*
 * One item of a Feed, combining author, Group media data and a single Link, with published and
 * updated kept as raw strings.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class Entry(
    val author: AuthorXX,
    val channelId: String,
    val group: Group,
    val id: String,
    val link: Link,
    val published: String,
    val title: String,
    val updated: String,
    val videoId: String
) : Serializable
