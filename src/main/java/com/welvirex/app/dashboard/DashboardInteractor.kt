/*
 * Implements the dashboard interactor contract as a thin adapter over the shared `service` object.
 * Each method passes its arguments unchanged to one `service` call and returns that call's stream
 * after applying `requestInfo`. No state is held and nothing is subscribed here, so subscribing
 * and handling results or errors is left to the caller, such as MainPresenter.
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
import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils.Companion.requestInfo

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import java.util.ArrayList

/**
 * Holds no fields, so one instance can serve any number of presenters; MainPresenter receives it
 * through its constructor.
 */
class DashboardInteractor : DashBoardContract.Interactor {
    override fun updateUserProfileImage(photoUrl: String): Observable<String> {
        // Returned as an Observable, which may emit zero or more URL strings, whereas
        // getProfileImage below yields exactly one value or an error as a Single.
        return service.updateUserProfileImage(photoUrl).requestInfo()
    }

    override fun getProfileImage(userId: String): Single<String> {
        return service.getProfileImageUrl(userId).requestInfo()
    }

    override fun getMembers(
        limit: Int,
        nodeId: String?,
        rootPathForData: String?,
        appName: String?
    ): Single<ArrayList<String>> {
        // Arguments keep the service's order (limit, nodeId, rootPathForData, appName); the
        // nullable ones are forwarded unchecked, and the result is a list of strings rather than
        // user models.
        return service.getMembersOfGroup(limit, nodeId, rootPathForData, appName).requestInfo()
    }

    override fun getMemberSearch(query: String?, rootPathForData: String?): Observable<ArrayList<UserModelWithImages>> {
        return service.getMemberSearch(query, rootPathForData).requestInfo()
    }

    override fun getUsersPagination(
        context: Context,
        limit: Int,
        searchingArea: String?,
        searchingValue: String?,
        nodeId: String?
    ): Observable<ArrayList<UserModel>> {
        // The Context is handed through to the service; this and getForumMessages are the only
        // methods here that need an Android Context.
        return service.getUsersPaging(context, limit, searchingArea, searchingValue, nodeId).requestInfo()
    }

    override fun getGoogleRSS(country: String?): Single<ArrayList<GoogleRSS>> {
        // Interactor and service names differ: this reads through getGoogleRSSObsv, although it
        // returns a Single.
        return service.getGoogleRSSObsv(country).requestInfo()
    }

    override fun getUserInfo(userId: String?): Observable<UserModel> {
        return service.getUserInfo(userId).requestInfo()
    }

    override fun getUserInfoSingle(userId: String?): Single<UserModel> {
        // Same lookup as getUserInfo but through the service's Single variant, for callers that
        // want one result.
        return service.getUserInfoSingle(userId).requestInfo()
    }

    override fun getForumMessages(context: Context): Observable<ArrayList<FriendlyMessage>> {
        return service.getForumMessages(context).requestInfo()
    }

    override fun getEventsByCountryCode(countryCode: String): Observable<List<Event>> {
        // The country code is forwarded to getEventsObsv; the result is a List, not an ArrayList
        // as in the other list calls.
        return service.getEventsObsv(countryCode).requestInfo()
    }

    override fun uploadUser(userModel: UserModel): Observable<String> {
        // Uploading maps to the service's addUserToDatabase.
        return service.addUserToDatabase(userModel).requestInfo()
    }

    override fun addUserToGroup(userId: String, rootPathData: String): Single<String> {
        return service.addUserToGroup(userId, rootPathData).requestInfo()
    }

    override fun addUsersGroups(userId: String, baseRootPath: String, group: UserJoinedGroup): Single<String> {
        // The plural interactor name forwards to the singular service call addUserGroup with the
        // same three arguments.
        return service.addUserGroup(userId, baseRootPath, group).requestInfo()
    }

    override fun updateLastLoginTime(userId: String): Single<Boolean> {
        return service.updateLastLoginTime(userId).requestInfo()
    }

    override fun saveFCMTokenToDatabase(token: String?, userId: String?):Single<ArrayList<String>> {
        // Parameter order is token then userId; both may be null and are passed on unchecked, and
        // the new-device-token call answers with a list of strings.
        return service.addNewDeviceTokenForPushNotifications(token, userId).requestInfo()
    }

    override fun getBlockedUsers(): Single<List<String>> {
        return service.getBlockedUsers().requestInfo()
    }

    override fun getCurrentAppVersion(): Single<Long> {
        // The current version is read via getLatestAppVersion as a Long.
        return service.getLatestAppVersion().requestInfo()
    }

    override fun setAppProperties(appProperties: AppProperties?, appName: String): Single<Boolean> {
        // appProperties may be null and is forwarded as is.
        return service.setAppProperties(appProperties, appName).requestInfo()
    }

    override fun getAppProperties(appName: String): Single<AppProperties> {
        return service.getAppProperties(appName).requestInfo()
    }


}
