/*
 * Declares the data calls behind MessagesPresenterImpl: message lists, room ids and user models
 * come as Observables that may emit repeatedly, while the profile image and messaging token are
 * one-shot Singles.
 */
package com.welvirex.app.messages

import android.content.Context
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.models.FriendlyMessage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

interface MessagesInteractor {

    fun getMessage(context: Context, roomId: String): Observable<ArrayList<FriendlyMessage>>

    fun getMessageRoomIds(context: Context, userId: String): Observable<ArrayList<String>>

    fun getUser(userId: String): Observable<UserModel>

    fun getProfileImage(userId: String): Single<String>
    fun getTokenForMessaging(userId: String): Single<String>
}
