/*
 * Passes each service call for unblocking a user or listing blocked user ids through
 * RequestUtils.requestInfo and returns the resulting Single to the presenter.
 */
package com.welvirex.app.blockedusers

import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils

import io.reactivex.rxjava3.core.Single

class BlockedUserInteractor: BlockedUsersContract.Interactor {
    override fun unBlockUser(userId: String): Single<Boolean> {
        return RequestUtils.requestInfo(service.unBlockUser(userId))
    }

    override fun getBlockedUsers(): Single<List<String>> {
        return RequestUtils.requestInfo(service.getBlockedUsers())
    }
}
