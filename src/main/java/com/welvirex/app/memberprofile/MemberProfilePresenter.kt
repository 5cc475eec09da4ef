/*
 * Drives the member profile screen: each request subscribes to an interactor stream and forwards
 * what it emits to the view. Setting user info also fetches leaderboard points, and a finished
 * block request refreshes the saved blocked list. Image selection picks a URL from the account
 * type and image, paired with a per-user color read from preferences under a code key.
 */
package com.welvirex.app.memberprofile

import android.content.Context

import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.WelviRexUtils

/**
 * A failed block is reported to the view as not blocked; other failures leave the view as it is.
 */
class MemberProfilePresenter(
    val interactor: MemberProfileInteractor,
    val userInteractor: UserInteractor,
    val userId: String,
    val countryCode:String,
    val view:MemberProfileContract.MemberView) :
MemberProfileContract.MemberPresenter {

    override fun setUserInfo(userModelWithImages: UserModelWithImages) {
        view.setUserInfo(userModelWithImages)
        // Points are looked up by the shown member's uid, not by the presenter's userId field.
        getLeaderBoardPoints(userModelWithImages.userModel.uid)
    }

    private fun getLeaderBoardPoints(memberId: String) {
        userInteractor.getActivityPointsForUser(memberId)
            .subscribe({ activityPoints ->
                val points = WelviRexUtils.getMemberPoints(activityPoints)
                view.setLeaderBoardPoints(points)
            }, { })
    }

    override fun getBlockedUsers() {
        interactor.getBlockedUsers().subscribe({
            // Stores the list the service returns; on error nothing is saved.
            WelviRexPreferences.getSharedInstance().saveBlockedUsers(it)
        }, { })
    }

    override fun blockUser(userId: String) {
            interactor.blockUser(userId).subscribe({
                // The emitted Boolean is passed through, so a request that completes with false
                // also reports not blocked.
                view.blockUserConfirmation(it)
                // The saved list is what the member list filters by.
                getBlockedUsers()
            }, { view.blockUserConfirmation(false) })
    }

    override fun checkIfBlockedByUser(userId: String) {
        interactor.checkIfBlockedByUser(userId).subscribe({
            view.checkIfBlockedByUser(it)
        }, { })
    }

    override fun getImagePath(userModelWithImages: UserModelWithImages, context:Context, code:String) {
        val userColor = getUserColor(userModelWithImages, context, code)
        // Test accounts use photoUrl, or an empty string when it is null, whatever imageUrl holds.
        if(userModelWithImages.userModel.accountType.equals("test", ignoreCase = true)){
            view.setUserImage(userModelWithImages.userModel.photoUrl?:"", userColor, userModelWithImages)
        }else if (userModelWithImages.imageUrl.isNotEmpty() && !userModelWithImages.imageUrl.equals("https://profile-images.example/s3fs-public/styles/adaptive/public/profile-placeholder.png?itok=FCDqaoiV", ignoreCase = true)) {
            //the placeholder image is treated like no image
            view.setUserImage(userModelWithImages.imageUrl, userColor, userModelWithImages)
        } else {
            view.setUserImage("", userColor, userModelWithImages)
        }
    }

    fun getUserColor(mUserModel: UserModelWithImages, context: Context, code: String): Int {
        //Read color from sharedPrefs if there is one
        val preferences = WelviRexPreferences(context)
        // Stays 0 unless a stored nonzero color is found, so a missing map, a missing entry or a
        // stored "0" all return 0.
        var userColor = 0
        val hashtableColor = preferences.getUserColor(code)
        if (hashtableColor != null) {
            val colorStr: String? = hashtableColor[mUserModel.userModel.uid]
            if (colorStr == null || colorStr.equals("0", ignoreCase = true)) {
                // A missing or "0" entry is written back as "0" and saved under code; for example,
                // with no entry for uid "a1" the map gains a1="0" and 0 is returned.
                hashtableColor.remove(mUserModel.userModel.uid)
                hashtableColor[mUserModel.userModel.uid] = userColor.toString()
                preferences.saveUserColor(hashtableColor, code)
            } else {
                userColor = Integer.parseInt(colorStr)
            }
        }
        return userColor
    }
}
