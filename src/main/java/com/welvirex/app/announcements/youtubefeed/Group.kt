/*
 * Media block for each Entry, made of Community, Content, Thumbnail, title and description.
 */
package com.welvirex.app.announcements.youtubefeed

import java.io.Serializable

data class Group(
    val community: Community,
    val content: Content,
    val description: String,
    val thumbnail: Thumbnail,
    val title: String
) : Serializable
