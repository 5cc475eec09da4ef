/*
 * Ties the blocked-users screen together: the presenter starts loading and unblocking, the
 * interactor returns Singles of ids or success, and the view shows the members or the unblock
 * outcome.
 */
package com.welvirex.app.blockedusers

import com.welvirex.app.forum.models.UserModelWithImages

import io.reactivex.rxjava3.core.Single

class BlockedUsersContract {
    interface Presenter {
        fun getBlockedUsers()
        fun unBlockUser(userId: String)
        fun onCreate()
    }
    interface Interactor {
        fun unBlockUser(userId: String): Single<Boolean>
        fun getBlockedUsers(): Single<List<String>>
    }

    interface BlockMemberView {
        fun showBlockedMembers(blockedUsers: MutableList<UserModelWithImages>)
        fun unBlockUser(unblocked: Boolean)
    }

}
