/*
 * Declares the three roles of the announcement management screen: View shows the list, the
 * confirmation dialog and the completion, Presenter receives lifecycle and tap events, and
 * Interactor returns RxJava Singles that load or delete announcements for a group.
 */
package com.welvirex.app.announcements.manage

import com.welvirex.app.announcements.models.Announcement

import io.reactivex.rxjava3.core.Single

class ManageAnnouncementContract {

    interface View {
        fun showAnnouncements(announcements: List<Announcement>)
        fun showConfirmationDialog(announcement: Announcement)
        fun deleteCompletedAction()
        fun finish()
    }

    interface Presenter {
        fun onCreate()
        fun onAnnouncementPressed(announcement: Announcement)
        fun onConfirmationPressed(announcement: Announcement)
    }

    interface Interactor {
        fun getAnnouncements(groupName: String, appName: String): Single<List<Announcement>>
        fun deleteAnnouncement(announcement: Announcement, groupName: String): Single<Boolean>
    }

}
