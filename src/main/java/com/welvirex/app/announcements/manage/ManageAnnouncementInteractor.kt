/*
 * Serves the data side of the contract by passing each request built on `service` to
 * RequestUtils.requestInfo and returning the Single that call produces. A delete sends only the
 * announcement's id with the group name, not the whole announcement.
 */
package com.welvirex.app.announcements.manage

import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils

import io.reactivex.rxjava3.core.Single

class ManageAnnouncementInteractor : ManageAnnouncementContract.Interactor {
    override fun getAnnouncements(groupName: String, appName: String): Single<List<Announcement>> {
        val call = service.getAnnouncements(groupName, appName)
        return RequestUtils.requestInfo(call)
    }

    override fun deleteAnnouncement(announcement: Announcement, groupName: String): Single<Boolean> {
        val call = service.deleteAnnouncement(announcement.id, groupName)
        return RequestUtils.requestInfo(call)
    }


}
