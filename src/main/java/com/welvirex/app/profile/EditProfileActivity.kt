/*
 * Starts with the text passed in the intent; the presenter's onCreate may then replace it through
 * loadUserInfoIntoView. Save trims the text, checks Instagram handles and asks the presenter to
 * write the field. showSuccessMessage returns that trimmed text to the caller and closes the
 * screen.
 */
package com.welvirex.app.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.welvirex.app.BaseActivity
import com.welvirex.app.R
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.user.UserInteractor

/**
 * Edits one profile field, named by EDIT_PROFILE_FIELD_NAME, and returns the saved text as
 * "textToUpdate".
 */
class EditProfileActivity : BaseActivity(), EditView {
    lateinit var presenter: EditPresenter
    lateinit var editText: EditText
    /**
     * Empty when the intent has no field name; loadUserInfoIntoView then changes nothing.
     */
    lateinit var fieldName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(EDIT_PROFILE_TITLE)
        fieldName = intent.getStringExtra(EDIT_PROFILE_FIELD_NAME) ?: ""
        editText = findViewById(R.id.edit_profile_editText)
        editText.setText(intent.getCharSequenceExtra(EDIT_PROFILE_TEXT))
        val userId = preferences.uid
        // The uid is read once from preferences, and the same id goes to saveEditChanges.
        presenter = EditProfilePresenter(userId, ProfileInteractor(), UserInteractor(), this)
        findViewById<Button>(R.id.edit_profile_save_button).setOnClickListener {
            hideKeyboard()
            val text = editText.text.toString().trim()
            // An Instagram handle is refused unless it has its "@" and no spaces.
            if (fieldName == ProfileFieldName.INSTAGRAM.fieldname && !presenter.isValidInstagramHandle(text)) return@setOnClickListener
            presenter.saveEditChanges(userId, fieldName, text)
        }
        presenter.onCreate()
    }

    override fun loadUserInfoIntoView(userInfo: UserModel) {
        // Only the three known field names load text; any other name returns early and keeps the
        // intent's text.
        val text = when (fieldName) {
            ProfileFieldName.DISPLAYNAME.fieldname -> userInfo.display_name
            ProfileFieldName.DESCRIPTION.fieldname -> userInfo.profile_description
            ProfileFieldName.INSTAGRAM.fieldname -> userInfo.instagram_handle
            else -> return
        }
        editText.setText(text)
    }

    override fun showSuccessMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        // Takes the result from the edit box, trimmed the same way as on save, not from the stored
        // profile.
        updateUserProfile(editText.text.toString().trim())
    }

    override fun updateUserProfile(text: String) {
        // The caller reads the new value under "textToUpdate".
        setResult(Activity.RESULT_OK, Intent().putExtra("textToUpdate", text))
        finish()
    }

    override fun showValidationFailedMessage() {
        editText.error = getString(R.string.edit_profile_invalid)
    }

    companion object {
        const val EDIT_PROFILE_TEXT = "edit_profile_text"
        const val EDIT_PROFILE_TITLE = "edit_profile_title"
        const val EDIT_PROFILE_FIELD_NAME = "edit_profile_field_name"
    }
}
