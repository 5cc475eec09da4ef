package com.welvirex.app.announcements.addannouncement

import android.net.Uri
import com.welvirex.app.announcements.models.Announcement

class AddAnnouncementPresenter(val interactor: AddAnnouncementContract.Interactor, val view: AddAnnouncementContract.View) :
    AddAnnouncementContract.Presenter {
    override fun onCreate() {

    }

    override fun onSubmitClicked(announcement: Announcement, uri: Uri?,groupName: String) {
        // The announcement list refreshes only after the submission emits, so the view never
        // reloads before the upload finishes; uri may be null. A failed upload gives the form back.
        interactor.submitAnnouncement(announcement,uri,groupName).subscribe({
            view.updateAnnouncements()
        }, { view.showSubmitFailed() })
    }
}
