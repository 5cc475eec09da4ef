package com.welvirex.app.utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Runs a request on the io scheduler and delivers its result on the main thread. The source may be
 * of a subtype (an ArrayList where a List is asked for), so callers pick the type they declare.
 */
class RequestUtils {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> requestInfo(single: Single<out T>): Single<T> =
            (single as Single<T>).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        @Suppress("UNCHECKED_CAST")
        fun <T : Any> requestInfo(observable: Observable<out T>): Observable<T> =
            (observable as Observable<T>).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        @JvmName("requestInfoOfSingle")
        fun <T : Any> Single<out T>.requestInfo(): Single<T> = requestInfo(this)

        @JvmName("requestInfoOfObservable")
        fun <T : Any> Observable<out T>.requestInfo(): Observable<T> = requestInfo(this)
    }
}
