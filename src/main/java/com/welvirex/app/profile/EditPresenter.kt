/*
 * Contract for saving one profile field, checking Instagram handles and startup loading.
 */
package com.welvirex.app.profile

interface EditPresenter {
    fun saveEditChanges(userId: String, fieldname: String, textToUpdate: String)
    fun isValidInstagramHandle(text: String): Boolean
    fun onCreate()
}
