/*
 * Callbacks the edit presenter drives to fill user info, flag bad input and confirm saves.
 */
package com.welvirex.app.profile

import com.welvirex.app.authentication.model.UserModel

interface EditView {
    fun updateUserProfile(text: String)
    fun loadUserInfoIntoView(userInfo: UserModel)
    fun showValidationFailedMessage()
    fun showSuccessMessage(message: String)
}
