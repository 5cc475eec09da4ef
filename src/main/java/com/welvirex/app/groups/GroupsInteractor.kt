/*
 * Wraps each group-related request from service in RequestUtils.requestInfo and returns the
 * resulting Single or Observable. GroupsFragment creates one of these and passes it to
 * GroupsPresenter as its GroupsContract.Interactor. The class keeps no state, so each call builds
 * a new request and the methods can be called in any order. Nothing here subscribes, so the caller
 * decides when a request runs.
 */
package com.welvirex.app.groups

import com.welvirex.app.location.Group
import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class GroupsInteractor : GroupsContract.Interactor {
    override fun getGroups(): Single<MutableList<Group>> {
        val groups = service.getGroups()
        return RequestUtils.requestInfo(groups)
    }

    override fun getGroupImage(groupName: String, groupId: Int): Single<Pair<Int, String>> {
        val groupImageUrl = service.getGroupImageUrl(groupName, groupId)
        return RequestUtils.requestInfo(groupImageUrl)
    }

    /**
     * The membership result is a single String, unlike getUserGroups, which returns typed
     * UserJoinedGroup entries.
     */
    override fun getGroupMemberShip(userId: String, rootPathData: String): Single<String> {
        val userGroups = service.getUserMembership(userId, rootPathData)
        return RequestUtils.requestInfo(userGroups)
    }

    /**
     * Group membership and the user's joined-group list are changed through separate calls (this
     * pair and removeUserFromGroupMembers, versus addUsersGroups and
     * removeUserFromUserJoinedGroup), and this class never calls both together.
     */
    override fun addUserToGroup(userId: String, rootPathData: String): Single<String> {
        return RequestUtils.requestInfo(service.addUserToGroup(userId, rootPathData))
    }

    override fun getUserGroups(userId: String, rootPathForData: String): Single<List<UserJoinedGroup>> {
        val userGroups = service.getUsersJoinedGroups(userId, rootPathForData)
        return RequestUtils.requestInfo(userGroups)
    }

    override fun addUsersGroups(userId: String, baseRootPath: String, group: UserJoinedGroup): Single<String> {
        val userGroups = service.addUserGroup(userId, baseRootPath, group)
        return RequestUtils.requestInfo(userGroups)
    }

    /**
     * Unlike the others this is an Observable, so it may emit more than once.
     */
    override fun getMembersOfGroup(rootPathForData: String): Observable<List<String>> {
        val groups = service.getMembersOfGroupList(rootPathForData)
        return RequestUtils.requestInfo(groups)
    }

    /**
     * The Boolean result matches what GroupsFragment.showSuccessFullyRemoved receives to choose
     * its toast.
     */
    override fun removeUserFromGroupMembers(userId: String, rootPathForData: String): Single<Boolean> {
        val isSuccess = service.removeUserFromGroupMembers(userId, rootPathForData)
        return RequestUtils.requestInfo(isSuccess)
    }

    override fun removeUserFromUserJoinedGroup(userId: String, baseRootPath: String, group: UserJoinedGroup): Single<Boolean> {
        val isSuccess = service.removeUserFromUserJoinedGroup(userId, baseRootPath, group)
        return RequestUtils.requestInfo(isSuccess)
    }
}
