/*
 * Implements Interactor by passing each call to the service object and wrapping the result with
 * RequestUtils.requestInfo.
 */
package com.welvirex.app.profile

import android.net.Uri

import com.welvirex.app.service.service
import com.welvirex.app.utils.RequestUtils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class ProfileInteractor : Interactor {
    /**
     * service writes fieldtext at users/<userId>/<fieldname> and emits "Profile updated".
     */
    override fun updateUserProfileField(userId: String, fieldname: String, fieldtext: String): Observable<String> =
        RequestUtils.requestInfo(service.updateUserProfileField(userId, fieldname, fieldtext))

    /**
     * service stores the URL as the signed-in user's photoUrl and emits the same URL.
     */
    override fun updateUserProfileImage(photoUrl: String): Observable<String> =
        RequestUtils.requestInfo(service.updateUserProfileImage(photoUrl))

    /**
     * Also makes the uploaded image the user's profile image.
     */
    override fun uploadImageToFirebase(rootPathForData: String, userId: String, file: Uri): Single<String> =
        RequestUtils.requestInfo(service.uploadImageToFirebase(rootPathForData, userId, file))
}
