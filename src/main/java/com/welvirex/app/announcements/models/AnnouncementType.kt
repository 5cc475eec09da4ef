package com.welvirex.app.announcements.models

/**
 * INFO items are highlights, AD items are sponsors; Announcement.announcementType holds the name.
 */
enum class AnnouncementType {
    /**
     * Stored by name, so renaming a constant changes what is saved and how it is read back.
     */
    INFO,
    AD
}
