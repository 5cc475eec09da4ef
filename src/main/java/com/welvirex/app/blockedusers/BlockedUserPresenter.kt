package com.welvirex.app.blockedusers

import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserContract

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class BlockedUserPresenter constructor(val interactor: BlockedUserInteractor, val userInteractor: UserContract.Interactor, val view: BlockedUsersContract.BlockMemberView) : BlockedUsersContract.Presenter {
    override fun getBlockedUsers() {
        // A failed load at any step shows nothing new.
        interactor.getBlockedUsers().subscribe({ users ->
            // The saved list is what the member list filters by, so an unblocked member shows again.
            WelviRexPreferences.getSharedInstance().saveBlockedUsers(users)
            if (users.size > 0) {
                val finalGroup = mutableListOf<UserModelWithImages>()
                // Waits for every profile request; one failing request fails the whole zip and
                // nothing is shown.
                Observable.zip(
                    users.map { user ->
                        userInteractor.getUserInfo(user)
                    }) { profiles ->
                    profiles.forEach {
                        profile ->
                        // Skip users without a photo URL
                        (profile as UserModel).photoUrl?.let { profileImageUrl ->
                            // Create User Model with Images
                            UserModelWithImages(profile, profileImageUrl).let {
                                finalGroup.add(it)
                            }
                        }
                    }
                    finalGroup
                }.subscribe({
                    // Image requests are built from finalGroup, so index i of images matches index
                    // i of the filtered list. With every user left out there is nothing to zip.
                    (if (finalGroup.isEmpty()) Single.just(it) else Single.zip(
                        finalGroup.map {
                            userInteractor.getUserImage(it.userModel.uid)
                        }){
                        images -> images.forEachIndexed { index, image ->
                        it[index].imageUrl = image as String
                    }
                        it
                    }).subscribe({
                        view.showBlockedMembers(it)
                    }, { })
                }, { })
            }else {
                // Sends an empty list so the screen clears after the last user is unblocked.
                view.showBlockedMembers(mutableListOf())
            }
    }, { })


    }

    override fun unBlockUser(userId: String) {
        interactor.unBlockUser(userId).subscribe({
            view.unBlockUser(it)
        }, { view.unBlockUser(false) })
    }

    override fun onCreate() {
        getBlockedUsers()
    }

}
