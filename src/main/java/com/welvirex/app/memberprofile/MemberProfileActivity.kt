/*
 * Shows one member's profile, taken from the launching intent. From it the current user can open
 * the member's full photo, start a private message or block the member. onCreate builds a
 * MemberProfilePresenter with this activity as its view, then loadLayouts reads the member, binds
 * the views and calls the presenter straight away, so the presenter must exist before loadLayouts
 * runs. The MemberView overrides further down are what the presenter is given to update the
 * screen: text, image, block state and leaderboard points.
 */
package com.welvirex.app.memberprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welvirex.app.BaseActivity
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.forum.PMActivity
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils
import com.welvirex.app.views.fontViews.FontButton

import kotlin.Pair

class MemberProfileActivity : BaseActivity(), MemberProfileContract.MemberView {

    lateinit var memberProfileImageView: ImageView
    lateinit var memberNameTextView: TextView
    lateinit var memberLocationTextView: TextView
    lateinit var memberBioTextView: TextView
    lateinit var descriptionTitle: TextView
    lateinit var messageMeButton: FontButton
    lateinit var instagramTextView : TextView
    lateinit var userId: String
    lateinit var countryCode: String
    lateinit var memberProfilePresenter: MemberProfilePresenter
    val memberProfileInteractor = MemberProfileInteractor()
    lateinit var userModelWithImages: UserModelWithImages

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_profile)
        setPreferences(WelviRexPreferences(this))
        userId = preferences.uid
        // When the location data or its code is null, toString on the null gives the text "null",
        // and that text is what gets stored and passed to the presenter.
        countryCode = preferences.userLocationData?.countryCode.toString()
        //we enable back button in toolbar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val userInteractor = UserInteractor()
        // The presenter must be built before loadLayouts, because loadLayouts calls
        // checkIfBlockedByUser and setUserInfo on it.
        memberProfilePresenter = MemberProfilePresenter(memberProfileInteractor, userInteractor, userId, countryCode, this )
        loadLayouts()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    fun loadLayouts() {
        memberProfileImageView = findViewById(R.id.member_user_image)
        memberNameTextView = findViewById(R.id.member_name)
        messageMeButton = findViewById(R.id.member_messageme)
        memberLocationTextView = findViewById(R.id.member_profile_location)
        memberBioTextView = findViewById(R.id.member_profile_bio_textview)
        descriptionTitle = findViewById(R.id.member_profile_About_you_title)
        instagramTextView = findViewById(R.id.member_profile_social_link_instagram)
        // The USER_INFO extra is required; if it is missing, casting the null to the non-null type
        // throws, and the activity fails before anything is shown.
        userModelWithImages = intent.extras?.getSerializable(MemberListActivity.USER_INFO) as UserModelWithImages
        memberProfilePresenter.checkIfBlockedByUser(userModelWithImages.userModel.uid)
        title = userModelWithImages.userModel.display_name

        memberProfileImageView.setOnClickListener {
            // The intent's imageUrl is used unless it is null or empty or the account type is
            // "test". In those cases it falls back to photoUrl, then to "". For example, a "test"
            // account with imageUrl "a.jpg" and photoUrl null ends up with "", so tapping does
            // nothing.
            val imagePath: String = if (userModelWithImages.imageUrl.isNullOrEmpty() || userModelWithImages.userModel.accountType == "test") {
                userModelWithImages.userModel.photoUrl ?: ""
            } else {
                userModelWithImages.imageUrl
            }

            // No full-screen view opens for an empty path or for the placeholder image named by
            // the string resource.
            if (!imagePath.isNullOrEmpty() && imagePath != getString(R.string.member_placeholder_image)) {
                val fullImageIntent = Intent(applicationContext, FullImageActivity::class.java)
                fullImageIntent.putExtra(FullImageActivity.IMAGE_URL, imagePath)
                fullImageIntent.putExtra(FullImageActivity.TOOLBAR_TITLE, userModelWithImages.userModel.display_name)
                startActivity(fullImageIntent)
            }

        }
        memberProfilePresenter.setUserInfo(userModelWithImages)
        messageMeButton.setOnClickListener {
            val sendMessageIntent = Intent(applicationContext, PMActivity::class.java)
            sendMessageIntent.putExtra(PMActivity.USERMODELITEM, userModelWithImages)
            // The colour passed to PMActivity comes from the same utility lookup, so the chat can
            // use the member's colour.
            sendMessageIntent.putExtra(PMActivity.CHOSEN_COLOR, WelviRexUtils.getUserColor(userModelWithImages, applicationContext))
            startActivity(sendMessageIntent)
        }

        val userWeBlock = userModelWithImages.userModel.uid
        //Block user control
        if (userId != userWeBlock) {
            findViewById<TextView>(R.id.member_profile_block_user).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.member_profile_block_user).visibility = View.GONE
        }

        // Tapping the block option only opens a confirmation dialog; the block itself happens from
        // the dialog's yes button.
        findViewById<TextView>(R.id.member_profile_block_user).setOnClickListener {
            //User Confirm
            blockUserDialogConfirmation(userWeBlock)
        }
    }

    /**
     * This checks the local side only: whether the current user has already blocked this member.
     */
    private fun isUserBlocked(): Boolean {
        return WelviRexUtils.checkIfUserIsBlockedByMe(userModelWithImages.userModel.uid)
    }

    override fun checkIfBlockedByUser(blockedUserPair: Pair<String, Boolean>) {
        // Messaging stays enabled only when neither side blocks the other. For example, second =
        // false with no local block enables the button, while second = true disables it whatever
        // the local list says.
        messageMeButton.isEnabled = !blockedUserPair.second && !isUserBlocked()
    }

    override fun setLeaderBoardPoints(points: String) {
        val groupName = WelviRexUtils.getChosenGroupTitle(this)
        // The label combines the points with the selected group's title, for example "120 for "
        // followed by that title.
        findViewById<TextView>(R.id.member_profile_leaderboard_points).text = "$points for $groupName"
    }

    private fun blockUserDialogConfirmation(userWeBlock: String) {
        // The dialog cannot be dismissed by tapping outside it; only yes, which asks the presenter
        // to block, or no, which cancels, closes it.
        MaterialAlertDialogBuilder(this)
                .setMessage("Are you sure you would like to block this user").setCancelable(false)
                .setPositiveButton(getString(R.string.location_yes)) { _, _ ->
                    memberProfilePresenter.blockUser(userWeBlock)
                }
                .setNegativeButton(getString(R.string.location_no)) { dialog, _ -> dialog.cancel() }
                .show()
    }

    override fun setUserInfo(userModelWithImages: UserModelWithImages) {
        // Image resolution is handed to the presenter together with the country code read in
        // onCreate. The text fields are then filled straight from the model.
        memberProfilePresenter.getImagePath(userModelWithImages, applicationContext, countryCode)
        val userModel = userModelWithImages.userModel

        memberBioTextView.text = userModel.profile_description
        memberNameTextView.text = userModel.display_name

        descriptionTitle.text = getString(R.string.user_about_you, userModel.display_name)

        val location = WelviRexUtils.getStringLocation(userModel.userLocation)
        // Any location text containing "null", such as one built from a missing city, is skipped,
        // so the view keeps its layout default instead.
        if (!location.contains("null")) {
            memberLocationTextView.text = location
        }
        instagramTextView.text = userModel.instagram_handle
    }

    override fun blockUserConfirmation(isblocked: Boolean) {
        if (isblocked) {
            Toast.makeText(this, "User is Blocked", Toast.LENGTH_LONG).show()
            messageMeButton.isEnabled = false
            // RESULT_OK is set only after a successful block, so a screen that started this one
            // for a result can tell that the member is now blocked.
            setResult(Activity.RESULT_OK)
        } else {
            Toast.makeText(this, "There was an error blocking this user", Toast.LENGTH_LONG).show()
        }
    }

    override fun setUserImage(url: String, color: Int, userModel: UserModelWithImages) {
        // A non-empty URL wins and is loaded as a circle. Otherwise a non-zero colour draws a
        // circular text drawable. With an empty URL and colour 0, the current image is left
        // unchanged.
        if (url.isNotEmpty()) {
            Glide.with(this).load(url).circleCrop().into(memberProfileImageView)
        } else if (color != 0) {
            val drawable = Utils.getTextDrawable(this, userModel, "circle", false, color, null)
            memberProfileImageView.setImageDrawable(drawable)
        }
    }
}
