package com.welvirex.app.profile

import android.net.Uri

/**
 * Profile screen actions; onCreate starts the initial load of profile data.
 */
interface Presenter {
    fun updateImageOnFirebase(url: String)
    fun onCreate()
    fun uploadImageToFirebase(rootPathForData: String, userId: String, file: Uri)
    /** Drops the loads onCreate started, so they no longer reach the destroyed screen. */
    fun onDestroy()
}
