/*
 * Implements the dashboard presenter by delegating every call to DashboardInteractor. All methods
 * except getUsersPagination just return the interactor's stream, leaving subscription to the
 * caller; getUsersPagination instead subscribes itself and delivers the loaded users to the view.
 */
package com.welvirex.app.dashboard

import android.content.Context

import com.welvirex.app.AppProperties
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.events.Event
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.groups.UserJoinedGroup
import com.welvirex.app.news.models.GoogleRSS

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import java.util.ArrayList

/**
 * view is nullable; with a null view, getUsersPagination still issues its request and its result
 * is dropped. The interactor is typed as the concrete class, not the contract interface.
 */
class MainPresenter(
    private val mInteractor: DashboardInteractor, private val view: DashBoardContract.View?
) : DashBoardContract.Presenter {

    override fun getUsersPagination(
        context: Context,
        limit: Int,
        searchingArea: String?,
        searchingValue: String?,
        nodeId: String?
    ) {
        // Subscribes here instead of returning the stream; each emitted list goes to
        // onLoadMembers, so an Observable that emits twice calls the view twice, and the empty
        // error lambda means a failed load makes no view call at all.
        mInteractor.getUsersPagination(context, limit, searchingArea, searchingValue, nodeId).subscribe({
            view?.onLoadMembers(it)
        }, { })
    }

    override fun getGoogleRss(country: String?): Single<ArrayList<GoogleRSS>> {
        // From here on each method returns the interactor's stream unchanged, with no scheduler or
        // error handling added.
        return mInteractor.getGoogleRSS(country)
    }

    override fun getUserProfileImage(userId: String): Single<String> {
        return mInteractor.getProfileImage(userId)
    }

    override fun updateUserProfileImage(photoUrl: String): Observable<String> {
        return mInteractor.updateUserProfileImage(photoUrl)
    }


    override fun getUserInfo(userId: String?): Observable<UserModel> {
        return mInteractor.getUserInfo(userId)
    }

    override fun getUserInfoSingle(userId: String?): Single<UserModel> {
        return mInteractor.getUserInfoSingle(userId)
    }

    override fun getForumMessages(context: Context): Observable<ArrayList<FriendlyMessage>> {
        return mInteractor.getForumMessages(context)
    }

    override fun getEventsByCountryCode(countryCode: String): Observable<List<Event>> {
        return mInteractor.getEventsByCountryCode(countryCode)
    }

    override fun uploadUser(userModel: UserModel): Observable<String> {
        return mInteractor.uploadUser(userModel);
    }

    /**
     * save userId to the group
     */
    override fun addUserToGroup(userId: String, rootPathForData: String): Single<String> {
        // rootPathForData is passed on as the interactor's rootPathData argument.
        return mInteractor.addUserToGroup(userId, rootPathForData)
    }

    override fun addUsersGroups(userId: String, baseRootPath: String, group: UserJoinedGroup): Single<String> {
        return mInteractor.addUsersGroups(userId, baseRootPath, group)
    }

    /**
     * update the users last login time
     */
    override fun updateLastLoginTime(userId: String): Single<Boolean> {
        return mInteractor.updateLastLoginTime(userId)
    }

    override fun saveFCMTokenToDatabase(token: String?, userId: String?): Single<ArrayList<String>> {
        // Token comes before userId, matching the interactor; swapping them would still compile,
        // since both are String?.
        return mInteractor.saveFCMTokenToDatabase(token, userId)
    }

    override fun getBlockedUsers(): Single<List<String>> {
        return mInteractor.getBlockedUsers();
    }

    override fun getCurrentAppVersion(): Single<Long> {
        return mInteractor.getCurrentAppVersion()
    }

    override fun getAppProperties(appName: String): Single<AppProperties> {
        return mInteractor.getAppProperties(appName)
    }

    override fun setAppProperties(appProperties: AppProperties?,appName: String): Single<Boolean> {
        // Argument order is appProperties then appName, while getAppProperties takes only appName.
        return mInteractor.setAppProperties(appProperties,appName)
    }
}
