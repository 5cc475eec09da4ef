/*
 * Declares the groups feature's contract as three nested interfaces: Presenter actions, View
 * display callbacks and Interactor data operations. GroupModelAdapter in this package calls the
 * Presenter's add and remove methods. Interactor results are RxJava types: Single for one value or
 * an error, and Observable for a stream of values.
 */
package com.welvirex.app.groups

import com.welvirex.app.location.Group
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import kotlin.Pair

/**
 * Has no members of its own, and only groups the interfaces.
 */
class GroupsContract {
    interface Presenter {
        fun onCreate()
        /**
         * As GroupModelAdapter uses them, these membership methods take the lowercased group path
         * as rootPathForData. The UserJoinedGroup methods take the user's base root and record.
         */
        fun addUserToGroup(userId: String, rootPathForData: String)
        fun removeUsersFromGroupMembers(userId: String, rootPathForData: String)
        fun addUsersGroup(userId: String, baseRootPath: String, group: UserJoinedGroup)
        fun removeUsersFromUserJoinedGroup(userId: String, baseRootPath: String, group: UserJoinedGroup)
    }

    interface View {
        /**
         * Receives all groups and the user's joined-group records together.
         */
        fun showGroups(groups: List<Group>, userJoinedGroups: List<UserJoinedGroup>)
        fun showSuccessFullyRemoved(success: Boolean)
        fun viewJoinedMessage(message: String)
    }

    interface Interactor {
        fun getGroups(): Single<MutableList<Group>>
        fun addUserToGroup(userId: String, rootPathForData: String): Single<String>
        /**
         * Unlike the Single methods, this can emit more than one list.
         */
        fun getMembersOfGroup(rootPathForData: String): Observable<List<String>>
        fun removeUserFromGroupMembers(userId: String, rootPathForData: String): Single<Boolean>
        fun getGroupMemberShip(userId: String, rootPathData: String): Single<String>
        /**
         * The result is empty when the user has no saved groups.
         */
        fun getUserGroups(userId: String, rootPathForData: String): Single<List<UserJoinedGroup>>
        fun addUsersGroups(userId: String, baseRootPath: String, group: UserJoinedGroup): Single<String>
        fun removeUserFromUserJoinedGroup(userId: String, baseRootPath: String, group: UserJoinedGroup): Single<Boolean>
        fun getGroupImage(groupName: String, groupId: Int): Single<Pair<Int, String>>
    }
}
