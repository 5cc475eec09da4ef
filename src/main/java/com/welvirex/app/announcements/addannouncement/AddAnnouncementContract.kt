package com.welvirex.app.announcements.addannouncement

import android.net.Uri

import com.welvirex.app.announcements.models.Announcement

import io.reactivex.rxjava3.core.Single

/**
 * The screen that adds an announcement to a group.
 */
class AddAnnouncementContract {
    interface View {
        /**
         * Called once the announcement is stored. The screen then closes.
         */
        fun updateAnnouncements()
        fun showSubmitFailed()
    }

    interface Presenter {
        fun onCreate()
        /**
         * uri is null when no image was picked. groupName is the group the item is added to.
         */
        fun onSubmitClicked(announcement: Announcement, uri: Uri?, groupName: String)
    }

    interface Interactor {
        /**
         * Stores the announcement with its image (uri may be null) and emits its new id.
         */
        fun submitAnnouncement(announcement: Announcement, uri: Uri?, groupName: String): Single<String>
    }
}
