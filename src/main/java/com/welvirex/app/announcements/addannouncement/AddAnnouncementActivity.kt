/*
 * Form for a new announcement. The activity wires an AddAnnouncementPresenter over an
 * AddAnnouncementInteractor, checks the title on submit, builds the Announcement and passes it to
 * the presenter with the picked image URI and the group name. The presenter answers through
 * updateAnnouncements, which ends the screen, or showSubmitFailed, which re-enables the form. The
 * image picker's result arrives in onActivityResult and is kept in imageUri until submit.
 */
package com.welvirex.app.announcements.addannouncement

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton

import com.bumptech.glide.Glide
import com.github.drjacky.imagepicker.ImagePicker
import com.welvirex.app.BaseActivity
import com.welvirex.app.R
import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.announcements.models.AnnouncementType
import com.welvirex.app.utils.Utils
import com.welvirex.app.utils.WelviRexUtils

/**
 * Adds a highlight (INFO) or a sponsor (AD) to the current group: title, text, an optional link
 * and an optional image. Finishes with RESULT_OK once it is stored.
 */
class AddAnnouncementActivity : BaseActivity(), AddAnnouncementContract.View {
    lateinit var presenter: AddAnnouncementContract.Presenter
    lateinit var titleEditText: EditText
    lateinit var imageView: ImageView
    lateinit var submitButton: Button
    lateinit var progressBar: ProgressBar
    /**
     * Null until an image is picked, and submitted as it is, so an announcement can be stored
     * without an image.
     */
    var imageUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_announcement)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        titleEditText = findViewById(R.id.add_announcement_title)
        imageView = findViewById(R.id.add_announcement_image)
        submitButton = findViewById(R.id.add_announcement_submit)
        progressBar = findViewById(R.id.add_announcement_progressBar)
        presenter = AddAnnouncementPresenter(AddAnnouncementInteractor(), this)
        presenter.onCreate()

        imageView.setOnClickListener {
            // Crops, compresses to about 1024 KB and caps the result at 1080 by 1080 pixels; the
            // picked image comes back through onActivityResult.
            ImagePicker.with(this).crop().compress(1024).maxResultSize(1080, 1080).start()
        }
        submitButton.setOnClickListener { submit() }
    }

    private fun submit() {
        val title = titleEditText.text.toString().trim()
        // Only the title is required; text and link may be empty strings.
        if (title.isEmpty()) {
            titleEditText.error = getString(R.string.add_announcement_empty_title)
            return
        }
        // Any state other than the AD button being checked yields INFO.
        val type = if (findViewById<RadioButton>(R.id.add_announcement_type_ad).isChecked) AnnouncementType.AD else AnnouncementType.INFO
        // id and imageUrl keep their empty defaults here, because the image travels separately as
        // a URI.
        val announcement = Announcement(
            title = title,
            text = findViewById<EditText>(R.id.add_announcement_text).text.toString().trim(),
            date = Utils.getCurrentTimeStamp(),
            adUrl = findViewById<EditText>(R.id.add_announcement_link).text.toString().trim(),
            announcementType = type.name
        )
        hideKeyboard()
        // The disabled button blocks a second submission until showSubmitFailed enables it again.
        submitButton.isEnabled = false
        progressBar.visibility = View.VISIBLE
        presenter.onSubmitClicked(announcement, imageUri, WelviRexUtils.getGroupName(this))
    }

    override fun updateAnnouncements() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showSubmitFailed() {
        submitButton.isEnabled = true
        progressBar.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick is ignored, so any earlier image and imageUri stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            data?.data?.let {
                imageUri = it
                Glide.with(this).load(it).into(imageView)
            }
        }
    }
}
