/*
 * Forwards the submission straight to the backend service's upload call, wrapped by
 * RequestUtils.requestInfo, with no checks or changes of its own.
 */
package com.welvirex.app.announcements.addannouncement

import android.net.Uri

import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils

import io.reactivex.rxjava3.core.Single

class AddAnnouncementInteractor : AddAnnouncementContract.Interactor {
    override fun submitAnnouncement(announcement: Announcement, uri: Uri?, groupName: String): Single<String> =
        RequestUtils.requestInfo(service.uploadAnnouncement(announcement, uri, groupName))
}
