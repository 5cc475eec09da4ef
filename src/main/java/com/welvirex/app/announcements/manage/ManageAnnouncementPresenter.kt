/*
 * Links the view to the interactor. onCreate loads announcements for the group name and app name
 * read from the context and hands them to the view. A tap only opens the confirmation dialog, and
 * confirming runs the delete. If loading fails, the error handler does nothing, so no adapter is
 * set and the list stays empty.
 */
package com.welvirex.app.announcements.manage

import android.content.Context

import com.welvirex.app.R
import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.utils.WelviRexUtils

class ManageAnnouncementPresenter(
    val context: Context,
    val interactor: ManageAnnouncementContract.Interactor,
    val view: ManageAnnouncementContract.View
) : ManageAnnouncementContract.Presenter {

    override fun onCreate() {
        // The group name and app name are read from the context each time this runs, not cached.
        interactor.getAnnouncements(
            WelviRexUtils.getGroupName(context),
            context.getString(R.string.app_name)
        ).subscribe({ announcements ->
            view.showAnnouncements(announcements)
        }, { })
    }

    /**
     * A tap never deletes by itself; deletion waits for the dialog's Yes, which comes back through
     * onConfirmationPressed.
     */
    override fun onAnnouncementPressed(announcement: Announcement) {
        view.showConfirmationDialog(announcement)
    }

    /**
     * The view finishes as soon as the Single emits, whatever Boolean it carries. A failed delete
     * leaves the screen open.
     */
    override fun onConfirmationPressed(announcement: Announcement) {
        interactor.deleteAnnouncement(announcement, WelviRexUtils.getGroupName(context)).subscribe({
            view.deleteCompletedAction()
        }, { })
    }
}
