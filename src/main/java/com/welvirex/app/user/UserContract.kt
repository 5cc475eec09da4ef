/*
 * Declares the user operations presenters call, each answering through RxJava: Single for one
 * value or an error, Observable for a stream of values.
 */
package com.welvirex.app.user

import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.leaderboard.ActivityPoint

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import kotlin.Pair

class UserContract {
    interface Interactor{
        fun getUserImage(userId: String): Single<String>

        fun getBlockedByUser(userId: String): Observable<Pair<String, Boolean>>

        /**
         * ProfilePresenter records the profile-image award locally only when this emits true.
         */
        fun addActivityPointForUser(activityPoint: ActivityPoint): Single<Boolean>

        /**
         * ProfilePresenter turns this list into point totals via WelviRexUtils.
         */
        fun getActivityPointsForUser(userId: String): Observable<List<ActivityPoint>>

        fun updateTopMemberPoints(userId: String, points: Int): Single<Boolean>

        fun isUserAdmin(): Single<Boolean>

        fun getTotalMemberPoints(userId: String): Observable<Int>

        fun getUserInfo(userId: String): Observable<UserModel>
    }
}
