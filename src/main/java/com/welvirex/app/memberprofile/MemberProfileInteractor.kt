/*
 * Implements the interactor by passing each call on the shared service through
 * RequestUtils.requestInfo, so the presenter gets Rx streams; no method here keeps state or
 * handles errors.
 */
package com.welvirex.app.memberprofile

import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import kotlin.Pair

class MemberProfileInteractor : MemberProfileContract.Interactor {
    override fun blockUser(userId: String): Single<Boolean> {
        return RequestUtils.requestInfo(service.blockUser(userId))
    }

    override fun getBlockedUsers(): Single<MutableList<String>> {
        return RequestUtils.requestInfo(service.getBlockedUsers())
    }

    override fun checkIfBlockedByUser(userId: String): Observable<Pair<String,Boolean>> {
        return RequestUtils.requestInfo(service.checkIfBlockedByUser(userId))
    }

}
