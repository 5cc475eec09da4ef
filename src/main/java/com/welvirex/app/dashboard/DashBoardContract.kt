/*
 * Groups three interfaces for the dashboard: a View that receives loaded members, a Presenter, and
 * an Interactor that supplies data. Both Presenter and Interactor return results as RxJava Single
 * or Observable streams rather than as plain values. Most Presenter methods have an Interactor
 * twin with the same name, parameters and return type. getUsersPagination is the exception: it
 * returns nothing on the Presenter but an Observable of user models on the Interactor.
 */
package com.welvirex.app.dashboard

import android.content.Context

import com.welvirex.app.AppProperties
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.events.Event
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.groups.UserJoinedGroup
import com.welvirex.app.news.models.GoogleRSS

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class DashBoardContract {

    /**
     * Has a single method, which takes a mutable ArrayList of UserModel.
     */
    interface View {
        fun onLoadMembers(members: ArrayList<UserModel>)
    }


    interface Presenter {

        /**
         * Returns Unit, unlike the Interactor method of the same name, which emits
         * ArrayList<UserModel>; View.onLoadMembers is the only method here that takes a list of
         * that type.
         */
        fun getUsersPagination(
            context: Context,
            limit: Int,
            searchingArea: String?,
            searchingValue: String?,
            nodeId: String?
        )

        /**
         * Named getGoogleRss here but getGoogleRSS on Interactor, with the same nullable country
         * and the same return type.
         */
        fun getGoogleRss(country: String?): Single<ArrayList<GoogleRSS>>
        fun getUserInfo(userId: String?): Observable<UserModel>
        /**
         * Unlike getUserInfo, this emits at most once.
         */
        fun getUserInfoSingle(userId: String?): Single<UserModel>

        fun uploadUser(userModel: UserModel): Observable<String>

        fun getForumMessages(context: Context): Observable<ArrayList<FriendlyMessage>>
        fun updateUserProfileImage(photoUrl: String): Observable<String>

        /**
         * Either argument may be null.
         */
        fun saveFCMTokenToDatabase(token: String?, userId:String?): Single<ArrayList<String>>

        fun getAppProperties(appName: String): Single<AppProperties>

        /**
         * A null appProperties is accepted.
         */
        fun setAppProperties(
            appProperties: AppProperties?,
            appName: String
        ): Single<Boolean>

        fun addUserToGroup(userId: String, rootPathForData: String): Single<String>

        fun addUsersGroups(userId : String, baseRootPath : String, group: UserJoinedGroup) : Single<String>

        fun getCurrentAppVersion(): Single<Long>

        fun updateLastLoginTime(userId: String): Single<Boolean>

        fun getBlockedUsers(): Single<List<String>>

        fun getEventsByCountryCode(countryCode: String): Observable<List<Event>>

        /**
         * Has the same parameter and return type as Interactor.getProfileImage, under a different
         * name.
         */
        fun getUserProfileImage(userId : String) : Single<String>
    }


    /**
     * getMembers and getMemberSearch exist only on this side and have no Presenter counterpart.
     */
    interface Interactor {
        /**
         * Emits a list of strings, not user models; resolving them to users is left to the caller.
         */
        fun getMembers(
            limit: Int,
            nodeId: String?,
            rootPathForData: String?,
            appName: String?
        ): Single<ArrayList<String>>

        fun getGoogleRSS(country: String?): Single<ArrayList<GoogleRSS>>
        /**
         * Emits ArrayList<UserModelWithImages>, a different model from the UserModel lists
         * returned elsewhere; as an Observable it may emit more than once.
         */
        fun getMemberSearch(
            query: String?,
            rootPathForData: String?
        ): Observable<ArrayList<UserModelWithImages>>

        fun uploadUser(userModel: UserModel): Observable<String>

        fun getForumMessages(context: Context) : Observable<ArrayList<FriendlyMessage>>

        fun updateUserProfileImage(photoUrl: String): Observable<String>

        fun getProfileImage(userId: String): Single<String>

        fun getUserInfo(userId: String?): Observable<UserModel>

        fun getUserInfoSingle(userId: String?): Single<UserModel>

        fun saveFCMTokenToDatabase(token: String?, userId:String?): Single<ArrayList<String>>

        fun getAppProperties(appName: String): Single<AppProperties>

        fun setAppProperties(
            appProperties: AppProperties?,
            appName: String
        ): Single<Boolean>

        /**
         */
        fun getUsersPagination(
            context: Context,
            limit: Int,
            searchingArea: String?,
            searchingValue: String?,
            nodeId: String?
        ): Observable<ArrayList<UserModel>>

        fun addUserToGroup(userId: String, rootPathForData: String): Single<String>

        fun addUsersGroups(userId : String, baseRootPath : String, group: UserJoinedGroup): Single<String>

        fun getCurrentAppVersion(): Single<Long>

        fun updateLastLoginTime(userId : String): Single<Boolean>
        fun getBlockedUsers(): Single<List<String>>

        fun getEventsByCountryCode(countryCode: String): Observable<List<Event>>

    }
}
