/*
 * Contract for messaging data: a user, the room ids for a user, the messages of one room, a
 * profile image string and a messaging token, each returned as an RxJava stream, plus an onDestroy
 * teardown hook.
 */
package com.welvirex.app.messages

import android.content.Context

import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.models.FriendlyMessage

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import java.util.ArrayList

interface MessagesPresenter {
    fun getUser(userId: String): Observable<UserModel>
    fun getMessageRoomIds(context: Context, userId: String): Observable<ArrayList<String>>
    fun getMessage(context: Context, roomId: String): Observable<ArrayList<FriendlyMessage>>
    fun getUserProfileImage(userId: String): Single<String>
    fun getTokenForMessaging(userId: String): Single<String>

    fun onDestroy()
}
