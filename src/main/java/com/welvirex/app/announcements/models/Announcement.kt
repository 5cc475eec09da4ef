package com.welvirex.app.announcements.models

import java.io.Serializable

/**
 * A highlight or sponsor item. announcementType holds an AnnouncementType name; a non-empty adUrl
 * makes a tap open that URL instead of the detail screen. Every field has a default, so it can be
 * built with no arguments.
 */
data class Announcement(
    var id: String = "",
    var title: String = "",
    var text: String = "",
    var date: String = "",
    var imageUrl: String = "",
    var adUrl: String = "",
    var announcementType: String = AnnouncementType.INFO.name
) : Serializable
