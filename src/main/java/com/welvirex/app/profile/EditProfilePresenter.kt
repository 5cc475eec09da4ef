/*
 * Drives profile editing: onCreate fills the view from the user interactor, and each field edit is
 * saved through the profile interactor.
 */
package com.welvirex.app.profile

import com.welvirex.app.user.UserContract

class EditProfilePresenter(val userId: String, val interactor: Interactor, val userInteractor: UserContract.Interactor, val view: EditView) : EditPresenter {

    override fun saveEditChanges(userId: String, fieldname: String, textToUpdate: String) {
        // A failed update shows nothing and leaves the user on the screen with the text.
        interactor.updateUserProfileField(userId, fieldname, textToUpdate).subscribe({ successMessage -> view.showSuccessMessage(successMessage) }, { })
    }

    override fun isValidInstagramHandle(text: String): Boolean {
        if(text.contains("@") && !text.contains(" ")){
            return true
        }
        view.showValidationFailedMessage()
        return false
    }

    override fun onCreate() {
        userInteractor.getUserInfo(userId).subscribe({ userinfo -> this.view.loadUserInfoIntoView(userinfo) }, { })
    }
}
