/*
 * Declares how the member profile screen is split into three parts. The view shows results. The
 * presenter takes screen requests. The interactor returns RxJava Single and Observable requests
 * for blocking users. The presenter calls the interactor and pushes each result back through the
 * matching view method.
 */
package com.welvirex.app.memberprofile

import android.content.Context

import com.welvirex.app.forum.models.UserModelWithImages

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import kotlin.Pair

class MemberProfileContract {

    interface MemberView{
        fun setUserInfo(userModelWithImages: UserModelWithImages)
        fun setLeaderBoardPoints(points: String)
        fun setUserImage(url: String, color: Int, userModelWithImages: UserModelWithImages)
        fun blockUserConfirmation(isblocked:Boolean)
        fun checkIfBlockedByUser(blockedPair: Pair<String, Boolean>)
    }

    interface MemberPresenter{
        fun setUserInfo(userModelWithImages: UserModelWithImages)
        fun blockUser(userId: String)
        fun getImagePath(userModelWithImages: UserModelWithImages, context: Context, code:String)
        fun getBlockedUsers()
        fun checkIfBlockedByUser(userId: String)
    }

    interface Interactor{
        fun blockUser(userId: String): Single<Boolean>
        fun getBlockedUsers(): Single<MutableList<String>>
        /**
         * Emits a String paired with a Boolean flag, which the presenter hands to the view
         * unchanged.
         */
        fun checkIfBlockedByUser(userId: String): Observable<Pair<String, Boolean>>
    }
}
