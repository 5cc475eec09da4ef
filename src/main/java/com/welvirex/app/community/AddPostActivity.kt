/*
 * Compose screen for a community post that reuses CommunityPresenter through the
 * CommunityContract.View interface. The presenter loads the current user, handles image picking
 * and cropping, and builds and uploads the post. It reports back through setCurrentUser,
 * setPostBitmap, showEmptyEditTextError and showUploadStatus. Sending waits until the user is
 * known, turns the picked bitmap into a URI and disables the button until the presenter answers.
 */
package com.welvirex.app.community

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.drjacky.imagepicker.ImagePicker
import com.welvirex.app.BaseActivity
import com.welvirex.app.R
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.ImageUtils

/**
 * Writes a new community post: text and an optional picked image. Finishes with RESULT_OK once
 * the post is uploaded.
 */
class AddPostActivity : BaseActivity(), CommunityContract.View {
    lateinit var presenter: CommunityPresenter
    lateinit var editText: EditText
    lateinit var userImageView: ImageView
    lateinit var postImageView: ImageView
    lateinit var sendButton: Button
    lateinit var progressBar: ProgressBar
    /**
     * Null until setCurrentUser runs; until then, send taps are ignored.
     */
    private var currentUser: UserModelWithImages? = null
    /**
     * Null when no image was picked, and the post is then sent with a null URI.
     */
    private var postBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        editText = findViewById(R.id.add_post_editText)
        userImageView = findViewById(R.id.add_post_user_image)
        postImageView = findViewById(R.id.add_post_image)
        sendButton = findViewById(R.id.add_post_send_button)
        progressBar = findViewById(R.id.add_post_progressBar)

        presenter = CommunityPresenter(
            CommunityInteractor(), UserInteractor(), this,
            preferences.uid, preferences.userLocationData?.countryCode.toString()
        )
        presenter.onCreate(intent.extras)
        presenter.getCurrentUser(preferences)

        findViewById<ImageView>(R.id.add_post_add_image_icon).setOnClickListener { presenter.getImage(this) }
        sendButton.setOnClickListener {
            val user = currentUser ?: return@setOnClickListener
            hideKeyboard()
            sendButton.isEnabled = false
            progressBar.visibility = View.VISIBLE
            // The bitmap becomes a URI only at send time, through ImageUtils.getImageUriForUpload.
            val uri = postBitmap?.let { ImageUtils.getImageUriForUpload(this, it) }
            presenter.createPostToSend(user, editText.text.toString(), uri)
        }
    }

    override fun setCurrentUser(currentUserModelWithImages: UserModelWithImages) {
        currentUser = currentUserModelWithImages
        showUserImage(currentUserModelWithImages.imageUrl)
    }

    override fun showUserImage(url: String) {
        if (url.isNotEmpty()) {
            Glide.with(this).load(url).apply(RequestOptions.circleCropTransform()).into(userImageView)
        }
    }

    override fun showEmptyEditTextError() {
        // Undoes what the send tap disabled, so the user can correct the text and send again.
        progressBar.visibility = View.GONE
        sendButton.isEnabled = true
        editText.error = getString(R.string.message_is_empty)
    }

    override fun showUploadStatus(status: String, data: UserPostLikeStatus?) {
        // Every status ends the screen with RESULT_OK; status and data are not read here.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setPostBitmap(bitmap: Bitmap) {
        postBitmap = bitmap
        postImageView.setImageBitmap(bitmap)
        // The preview view becomes visible only once a bitmap has arrived, and a later pick
        // replaces it.
        postImageView.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Both the picked image's content URI and its file from ImagePicker.getFile go to the
            // presenter, along with the application context.
            data?.data?.let { presenter.onImageCropped(it, ImagePicker.getFile(data), applicationContext) }
        }
    }

    companion object {
        const val USER_IMAGE = "user_image"
    }
}
