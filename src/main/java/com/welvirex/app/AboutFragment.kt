/*
 * Builds the settings and about screen: app version, the chosen community or complex, the current
 * user's avatar, name and leaderboard points, and links to messages, terms, blocked users,
 * invitations and, for one app name, feedback. onViewCreated binds the views and wires the clicks,
 * then starts two asynchronous loads whose subscriptions sit in compositeDisposable. The user is
 * read from the cached currentUserWithImage in preferences. If nothing is cached, the user is
 * fetched through the presenter, then the image, and the result is cached before it is shown.
 * Returning from the profile screen with RESULT_OK fetches the image again.
 */
package com.welvirex.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.blockedusers.ViewBlockUsersActivity
import com.welvirex.app.dashboard.AppNames
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.location.complexes.SelectComplexLocationActivity
import com.welvirex.app.messages.MessagesActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.profile.ProfileActivity
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils
import io.reactivex.rxjava3.disposables.CompositeDisposable

class AboutFragment : FragmentBase()  {

    private lateinit var appName: String
    /**
     * Any?.toString() turns a missing location or country code into the text "null", not an empty
     * string.
     */
    private lateinit var code: String
    private lateinit var privacyandtermsofUseTextView: TextView
    private lateinit var selectedCommunity: TextView
    /**
     * Assigned twice in onViewCreated; from then on it holds the shared preferences instance,
     * which every later read here uses.
     */
    private lateinit var prefs: WelviRexPreferences
    private lateinit var selectYourCommunityLayout: LinearLayout
    private lateinit var userImageView: ImageView
    private lateinit var userTextView: TextView
    private lateinit var messagesLayout: LinearLayout
    private lateinit var shareText: TextView
    private lateinit var sendFeedBackTextView: TextView
    private lateinit var sendFeedBackLayout: LinearLayout
    /**
     * Holds the user, image and points subscriptions. It is cleared when the view goes and
     * disposed when the fragment goes.
     */
    private val compositeDisposable = CompositeDisposable()
    private var userInteractor = UserInteractor()
     companion object{
         // Request code sent with the profile screen launch and checked again in onActivityResult.
         private const val UPDATE_USER_PROFILE = 12
     }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_about, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        prefs = WelviRexPreferences(requireActivity())
        code = prefs.userLocationData?.countryCode.toString()
        appName = getString(R.string.app_name)
        val appVersionTextView = view.findViewById<TextView>(R.id.settings_appversion2)
        appVersionTextView.text = getString(R.string.app_name) + " " + Utils.loadVersion(requireActivity())
        privacyandtermsofUseTextView = view.findViewById(R.id.terms)
        selectYourCommunityLayout = view.findViewById(R.id.settings_selectedCommunityLayout)
        selectedCommunity = view.findViewById(R.id.settings_selectedCommunity)
        userImageView = view.findViewById(R.id.more_imageView)
        userTextView = view.findViewById(R.id.more_username)
        messagesLayout = view.findViewById(R.id.messagesLayout)
        shareText = view.findViewById(R.id.share)
        sendFeedBackTextView = view.findViewById(R.id.sendfeedback)
        sendFeedBackLayout = view.findViewById(R.id.send_feedbacklayout)

        prefs = WelviRexPreferences.getSharedInstance()

        // Needs appName and prefs, which are both set above, so it must stay after them.
        setSelectedCommunity()
        shareText.setOnClickListener {
            (activity as NavBaseActivity).sendInvitation()
        }
        messagesLayout.setOnClickListener {
            val intent = Intent(requireContext(), MessagesActivity::class.java)
            startActivity(intent)
        }
        selectYourCommunityLayout.setOnClickListener {
            selectWhatLocation()
        }
        privacyandtermsofUseTextView.setOnClickListener {
            val intent = Intent(requireContext(), WebviewActivity::class.java)
            intent.putExtra(WebviewActivity.WEB_URL, getString(R.string.terms_of_use_url))
            startActivity(intent)
        }
        // Compares ignoring case. For any other app name the feedback row keeps its layout
        // visibility and gets no click handler.
        if (appName.equals(AppNames.MyComplex.name,true)){
            sendFeedBackLayout.visibility = View.VISIBLE
            sendFeedBackTextView.setOnClickListener {
                val url = getString(R.string.base_url)
                // Empty until the current user has been cached.
                val email =  WelviRexPreferences.getSharedInstance().currentUserWithImage?.userModel?.email ?: ""
                // Complex name and email are URL-encoded, so spaces, "&" or "#" in them stay inside
                // their own parameter.
                val complexName = "/feedback.html?complexName=${Uri.encode(WelviRexPreferences.getSharedInstance().chosenComplex.name)}&email=${Uri.encode(email)}"
                val completeUrl = "$url$complexName"
                val intent = Intent(requireContext(), WebviewActivity::class.java)
                intent.putExtra(WebviewActivity.WEB_URL, completeUrl)
                startActivity(intent)
            }
        }
        requireView().findViewById<TextView>(R.id.member_profile_block_user_list).setOnClickListener {
            val intent = Intent(requireContext(), ViewBlockUsersActivity::class.java)
            startActivity(intent)
        }
        // Both loads run last, because their callbacks write into views bound above.
        getUserInfo()
        getUserLeaderBoard()
    }

    /**
     * Unlike the feedback check, this comparison is case-sensitive. Other app names show the
     * stored location area instead of the complex name.
     */
    private fun setSelectedCommunity() {
        if (appName == AppNames.MyComplex.name) {
            selectedCommunity.text = prefs.chosenComplex.name
        } else {
            selectedCommunity.text = prefs.chosenLocationArea
        }
    }

    /**
     * Finishes the hosting activity before opening the picker. The non-complex path first stores
     * CommunityFragmentType in preferences.
     */
    private fun selectWhatLocation() {
        if (appName == AppNames.MyComplex.name) {
            activity?.finish()
            val intent = Intent(requireContext(), SelectComplexLocationActivity::class.java)
            startActivity(intent)
        } else {
            WelviRexPreferences.getSharedInstance()
                .saveFragmentType(MainActivity.FragmentType.CommunityFragmentType)
            activity?.finish()
            val intent = Intent(requireContext(), SelectLocationActivity::class.java)
            startActivity(intent)
        }
    }


    /**
     * Loads activity points for the stored uid, totals them with getMemberPoints and writes the
     * result into the points text. The error callback does nothing.
     */
    private fun getUserLeaderBoard() {
        val prefs = WelviRexPreferences.getSharedInstance()
        val uid: String = prefs.uid
        compositeDisposable.add(
            userInteractor.getActivityPointsForUser(uid)
                .subscribe({ activityPoints: List<ActivityPoint>? ->
                    val userTotalPoint = WelviRexUtils.getMemberPoints(
                        activityPoints!!
                    )
                    // If the view has no points field, the callback returns and changes nothing.
                    val memberPointTextView =
                        requireView().findViewById<TextView>(R.id.about_leaderboard_points)
                            ?: return@subscribe
                    memberPointTextView.text = userTotalPoint
                }, { }))
    }

    /**
     * Fetches the user's image URL, uses a placeholder when it comes back empty, caches the user
     * with the image in preferences, then shows it.
     */
    fun getUserImage(userModel: UserModel) {
        compositeDisposable.add(
            userInteractor.getUserImage(userModel.uid).subscribe({ image: String ->
                var imageUrl = image
                // Fall back to a placeholder when the user has no profile image
                if (imageUrl.isEmpty()) {
                    imageUrl =
                        "https://images.example/s3fs-public/styles/adaptive/public/profile-placeholder.png"
                }
                val userWithImages =
                    UserModelWithImages(
                        userModel,
                        imageUrl
                    )
                // Caching before display lets later getUserInfo calls take the cached branch and
                // skip the network.
                prefs.saveCurrentUserWithImage(userWithImages)
                setUserImage(userWithImages)
            }, { })
        )
    }

    /**
     * Reuses the cached user model and fetches only the image, so a user must already be cached.
     */
    fun updateUserImage() {
        getUserImage(prefs.currentUserWithImage.userModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view goes while this fragment waits on the back stack; what is pending must not
        // reach it then. onViewCreated starts the loads again when the tab comes back.
        compositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the disposable for good. Later additions would be disposed at once, which fits a
        // fragment that is finished.
        compositeDisposable.dispose()
    }

    /**
     * A cached user is shown at once. Otherwise the user is fetched by uid, and getUserImage does
     * the caching and display.
     */
    fun getUserInfo() {
        val userData = prefs.currentUserWithImage
        val uid = prefs.uid
        if (userData == null) {
            compositeDisposable.add(
                NavBaseActivity.mPresenter.getUserInfo(uid).subscribe({ user: UserModel ->
                    getUserImage(
                        user
                    )
                }, { }))
        } else {
            setUserImage(userData)
        }
    }

    /**
     * Glide.with(this) ties the image request to this fragment's lifecycle. Each call replaces the
     * avatar click listener, which opens the profile screen for a result.
     */
    fun setUserImage(userModelWithImages: UserModelWithImages) {
        Glide.with(this)
            .load(userModelWithImages.imageUrl)
            .into(userImageView)
        userTextView.text = userModelWithImages.userModel.display_name
        userImageView.setOnClickListener {
            val intent = Intent(requireContext(), ProfileActivity::class.java)
            startActivityForResult(intent, UPDATE_USER_PROFILE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the profile request reloads the image. Cancelled returns leave
        // the avatar unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == UPDATE_USER_PROFILE) {
            updateUserImage()
        }
    }
}
