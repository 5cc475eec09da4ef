/*
 * Implements the user contract by handing each service request to RequestUtils.requestInfo and
 * returning its result, with no logic of its own.
 */
package com.welvirex.app.user

import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils

class UserInteractor: UserContract.Interactor {

    /**
     * Return types are inferred from requestInfo, so each must match what the contract declares or
     * the override fails to compile.
     */
    override fun getUserImage(userId: String) =
        RequestUtils.requestInfo(service.getProfileImageUrl(userId))

    override fun getBlockedByUser(userId: String) = RequestUtils.requestInfo(service.checkIfBlockedByUser(userId))

    override fun addActivityPointForUser(activityPoint: ActivityPoint) = RequestUtils.requestInfo(service.addActivityPoint(activityPoint))

    override fun getActivityPointsForUser(userId: String) =RequestUtils.requestInfo(service.getActivityPointsForUser(userId))

    /**
     * ProfilePresenter passes here a total computed from the re-read point list.
     */
    override fun updateTopMemberPoints(userId: String, points: Int) = RequestUtils.requestInfo(service.updateTopMembers(userId, points))

    override fun isUserAdmin() = RequestUtils.requestInfo(service.isUserAdmin())

    override fun getTotalMemberPoints(userId: String) = RequestUtils.requestInfo(service.getTotalMemberPoints(userId))

    override fun getUserInfo(userId: String) =  RequestUtils.requestInfo(service.getUserInfo(userId))

}
