/*
 * Implements the messages presenter by forwarding each request to the injected interactor and
 * returning its stream unchanged, so threading and errors come from the interactor. The presenter
 * keeps no subscriptions or other state.
 */
package com.welvirex.app.messages

import android.content.Context

import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.models.FriendlyMessage

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import java.util.ArrayList

class MessagesPresenterImpl(private val mInteractor: MessagesInteractor): MessagesPresenter {

    override fun getUser(userId: String): Observable<UserModel> {
        return mInteractor.getUser(userId)
    }

    override fun getMessageRoomIds(context: Context, userId: String): Observable<ArrayList<String>> {
        return mInteractor.getMessageRoomIds(context, userId)
    }

    override fun getMessage(context: Context, roomId: String): Observable<ArrayList<FriendlyMessage>> {
        return mInteractor.getMessage(context, roomId)
    }

    /**
     * Only the name differs here: getUserProfileImage maps to the interactor's getProfileImage.
     */
    override fun getUserProfileImage(userId: String): Single<String> {
        return mInteractor.getProfileImage(userId)
    }

    override fun getTokenForMessaging(userId: String): Single<String> {
        return mInteractor.getTokenForMessaging(userId)
    }

    /**
     * Empty because nothing is held here; subscriptions on the returned streams belong to their
     * callers and are not cancelled by this call.
     */
    override fun onDestroy() {
    }

}
