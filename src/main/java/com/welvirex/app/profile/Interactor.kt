/*
 * Profile writes: updating one named field or the photo URL, and uploading a file Uri under a root
 * path, each emitting a String result.
 */
package com.welvirex.app.profile

import android.net.Uri

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

interface Interactor {
    fun updateUserProfileField(userId: String, fieldname: String, fieldtext: String ): Observable<String>
    fun updateUserProfileImage(photoUrl: String): Observable<String>
    fun uploadImageToFirebase(rootPathForData: String, userId: String, file: Uri): Single<String>
}
