/*
 * Wraps the shared service calls for users, private messages, room ids, profile images and
 * messaging tokens, running the work on the RxJava io scheduler and delivering results on the
 * Android main thread. Four methods set those schedulers themselves; the token lookup instead
 * passes its request through RequestUtils.requestInfo, so its threading is whatever that helper
 * applies.
 */
package com.welvirex.app.messages

import android.content.Context

import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList

class MessagesInteractorImpl: MessagesInteractor {
    override fun getUser(userId: String): Observable<UserModel> {
        // subscribeOn puts the subscription on the io scheduler, and observeOn moves each emission
        // and error to the main thread, so subscribers can update views directly.
        return service.getUserInfo(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }

    override fun getMessage(context: Context, roomId: String): Observable<ArrayList<FriendlyMessage>>{
        return service.getPrivateMessages(context, roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getMessageRoomIds(context: Context, userId: String): Observable<ArrayList<String>> {
        return service.getMessagesRoomIdsList(context, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getProfileImage(userId: String): Single<String> {
        return service.getProfileImageUrl(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getTokenForMessaging(userId: String): Single<String> {
        return RequestUtils.requestInfo(service.getTokenForUser(userId))
    }
}
