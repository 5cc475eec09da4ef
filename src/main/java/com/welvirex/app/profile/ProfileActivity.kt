/*
 * Shows the signed-in user's profile and lets them edit their name, description and Instagram
 * handle, and change their photo. onCreate binds the views and reads the country, the data root
 * path and the cached image URL from WelviRexPreferences, then builds a ProfilePresenter. The
 * presenter calls back through loadUserInfoIntoView, updateUserPoints and closeProgressDialog.
 * Text edits go to EditProfileActivity and come back through onActivityResult, which writes them
 * into the matching view. Any other result is treated as a picked image, which is shown and then
 * uploaded through the presenter.
 */
package com.welvirex.app.profile

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.welvirex.app.BaseActivity
import com.welvirex.app.R
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.community.ImageHelperUtils
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.PermissionResultCallback
import com.welvirex.app.utils.PermissionUtils

import java.util.ArrayList

class ProfileActivity : BaseActivity(), MainView, ActivityCompat.OnRequestPermissionsResultCallback, PermissionResultCallback {


    /**
     * Stays empty when there is no signed-in Firebase user, and that empty value is still passed
     * to the presenter and to the upload.
     */
    private var userId: String = ""
    private var rootPathForData: String = ""
    lateinit var presenter: Presenter
    lateinit var displayNameTextView: TextView
    lateinit var profileDescription: TextView
    lateinit var instagramHandleTextView: TextView
    lateinit var countrySelected: TextView
    lateinit var changeProfileImageLayout: LinearLayout
    lateinit var mAuth: FirebaseAuth
    /**
     * Holds the URI of the last image picked from the gallery.
     */
    private var mUri: Uri? = null
    lateinit var permissionUtils: PermissionUtils
    lateinit var profileImage: ImageView
    lateinit var instagramLayout: LinearLayout

    /**
     * Shown when an upload starts and dismissed only when the presenter calls closeProgressDialog.
     */
    var progressDialog: ProgressDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        inflateLayouts()

        progressDialog = ProgressDialog(this)

        // The presenter receives the values userId and rootPathForData hold at this moment, so
        // inflateLayouts must run first; a later change to these fields does not reach it.
        presenter = ProfilePresenter(
                userId, rootPathForData,
                ProfileInteractor(),
                UserInteractor(),
                this)
        presenter.onCreate()
    }

    private fun inflateLayouts() {
        profileDescription = findViewById(R.id.profile_About_you_description)
        profileImage = findViewById(R.id.profileImage)
        countrySelected = findViewById(R.id.profile_country_selected)
        changeProfileImageLayout = findViewById(R.id.profile_change_photo_layout)
        instagramHandleTextView = findViewById(R.id.profile_social_link_instagram)
        instagramLayout = findViewById(R.id.instagram_layout)

        displayNameTextView = findViewById(R.id.profile_displayName_selected)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val context = this
        preferences = WelviRexPreferences(context)
        if (preferences != null)
            // The !! throws a NullPointerException if no location data is stored in preferences.
            countrySelected.text = preferences?.userLocationData!!.country

        // Throws the same way if no root path is stored, so preferences must hold one before this
        // screen opens.
        rootPathForData = preferences?.rootPathForData!!
        mAuth = FirebaseAuth.getInstance()

        val currentUser = mAuth.currentUser

        if (currentUser != null) {
            userId = currentUser.uid
        }

        permissionUtils = PermissionUtils(context)

        // If there is no cached user, or its URL is null or empty, Glide is skipped and the
        // layout's own image stays.
        val imageUrl = if (preferences?.currentUserWithImage != null) preferences?.currentUserWithImage?.imageUrl else ""
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            Glide.with(this).load(imageUrl).into(profileImage)
        }

        // Tapping starts the permission check, which leads to the gallery picker once storage
        // access is granted.
        changeProfileImageLayout.setOnClickListener {
            verifyPermission()
        }

        // Each edit launch passes the current text, a title and a field name. Its request code
        // decides which view the returned text is written into.
        displayNameTextView.setOnClickListener {

            val intent = Intent(applicationContext, EditProfileActivity::class.java)
            intent.putExtra(EditProfileActivity.EDIT_PROFILE_TEXT, displayNameTextView.text)
            intent.putExtra(EditProfileActivity.EDIT_PROFILE_TITLE, getString(R.string.edit_name))
            intent.putExtra(EditProfileActivity.EDIT_PROFILE_FIELD_NAME, ProfileFieldName.DISPLAYNAME.fieldname)
            startActivityForResult(intent, EDIT_NAME_ACTION)
        }

        profileDescription.setOnClickListener {

            val intent = Intent(applicationContext, EditProfileActivity::class.java)
            intent.putExtra(EditProfileActivity.EDIT_PROFILE_TEXT, profileDescription.text)
            intent.putExtra(EditProfileActivity.EDIT_PROFILE_TITLE, getString(R.string.add_description))
            intent.putExtra(EditProfileActivity.EDIT_PROFILE_FIELD_NAME, ProfileFieldName.DESCRIPTION.fieldname)
            startActivityForResult(intent, EDIT_DESCRIPTION_ACTION)
        }

        instagramLayout.setOnClickListener {
            val intent = Intent(applicationContext, EditProfileActivity::class.java)
            intent.putExtra(EditProfileActivity.EDIT_PROFILE_TEXT, instagramHandleTextView.text)
            intent.putExtra(EditProfileActivity.EDIT_PROFILE_TITLE, getString(R.string.edit_instagram_handle))
            intent.putExtra(EditProfileActivity.EDIT_PROFILE_FIELD_NAME, ProfileFieldName.INSTAGRAM.fieldname)
            startActivityForResult(intent, EDIT_INSTAGRAM_ACTION)
        }
    }

    private fun verifyPermission() {
        // Before API 23 (M), permissions are granted at install, so the gallery opens directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getImage()
        } else {
            val permissionRequestReadStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permissionRequestReadStorage != PackageManager.PERMISSION_GRANTED) {
                askForPermissions()
            } else {
                getImage()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For example, request code 12 with textToUpdate "Hi" sets the description to "Hi". A
        // result carrying the extra but with an unknown request code changes nothing. A result
        // with no data, such as a cancelled pick, reaches getBitmapFromUri with null and does
        // nothing.
        if (data != null && data.hasExtra("textToUpdate")) { //If data is present and has text to update then it's result from edit profile
            val updatedText = data.getStringExtra("textToUpdate")
            when (requestCode) {
                EDIT_NAME_ACTION -> {
                    displayNameTextView.text = updatedText
                }

                EDIT_DESCRIPTION_ACTION -> {
                    profileDescription.text = updatedText
                }
                EDIT_INSTAGRAM_ACTION -> {
                    instagramHandleTextView.text = updatedText
                }
            }
        } else {
            getBitmapFromUri(data?.data)
        }
    }

    /**
     * Loads the bitmap, shows it at once and starts the upload. It then sets RESULT_OK so the
     * activity that opened this screen can tell the photo changed.
     */
    private fun getBitmapFromUri(dataUri: Uri?) {
        if (dataUri != null) {
            val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, dataUri)
            mUri = dataUri
            profileImage.setImageBitmap(bitmap)
            uploadImageToFirebase(dataUri)
            setResult(Activity.RESULT_OK)
        }
    }

    private fun getImage() {
        ImageHelperUtils.getImageFromGallery(this)
    }

    private fun uploadImageToFirebase(file: Uri) {
        // The dialog is shown before the presenter call so it covers the whole upload.
        progressDialog?.setTitle("Uploading...")
        progressDialog?.show()
        presenter.uploadImageToFirebase(rootPathForData, userId, file)
    }

    private fun askForPermissions() {
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Uses request code 1. When check_permission returns true, verifyPermission runs again,
        // and it opens the gallery if the permission check now passes.
        if (permissionUtils.check_permission(permissions,
                        "Khin app needs permission to image storage", 1)
        ) {
            verifyPermission()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The gallery opens whenever grantResults has any entries, whatever values they hold. An
        // empty array, as from an interrupted request, shows the toast instead.
        if (grantResults.isNotEmpty()) getImage(); else Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show()
    }

    /**
     * Callbacks from PermissionUtils: both full and partial grants open the gallery, while denial
     * and never-ask-again leave the screen as it is.
     */
    override fun PermissionGranted(request_code: Int) {
        getImage()
    }

    override fun PartialPermissionGranted(request_code: Int, granted_permissions: ArrayList<String>) {
        getImage()
    }

    override fun PermissionDenied(request_code: Int) {
    }

    override fun NeverAskAgain(request_code: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release its resources once the activity is going away.
        presenter.onDestroy()
    }

    companion object {
        /**
         * These request codes must stay distinct, because onActivityResult uses them to route
         * returned text to the right view.
         */
        const val EDIT_NAME_ACTION = 11
        const val EDIT_DESCRIPTION_ACTION = 12
        const val EDIT_INSTAGRAM_ACTION = 13
    }

    override fun loadUserInfoIntoView(userInfo: UserModel) {
        profileDescription.text = userInfo.profile_description
        instagramHandleTextView.text = userInfo.instagram_handle
        displayNameTextView.text = userInfo.display_name
    }

    override fun closeProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun updateUserPoints(points: String) {
                // The points view is looked up on each call rather than kept in a field.
                val pointsTV=findViewById<TextView>(R.id.profile_leaderboard_points)
                pointsTV.text=points
    }

}
