/*
 * Builds one BlockedUserAdapter model per blocked user once, at construction, from the list as it
 * is then. When a row confirms an unblock, the user is removed from the shared list, the adapter
 * refreshes, and the presenter is asked to unblock that user's uid.
 */
package com.welvirex.app.blockedusers.adapters

import android.content.Context

import com.airbnb.epoxy.EpoxyAdapter
import com.welvirex.app.blockedusers.BlockedUsersContract
import com.welvirex.app.forum.models.UserModelWithImages

import java.util.ArrayList

class BlockedUserModelAdapter(
    val context: Context,
    val blockedUsers: MutableList<UserModelWithImages>,
    val presenter: BlockedUsersContract.Presenter,
) : EpoxyAdapter() {

    private fun setupModels() {
        for (blockedUser: UserModelWithImages in blockedUsers) {
            // Each model's callback routes the confirmed user back to unBlockUserAction on this
            // adapter.
            addModel(BlockedUserAdapter(blockedUser) { user -> unBlockUserAction(user) })
        }
    }

    private fun unBlockUserAction(userModelWithImages: UserModelWithImages) {
        // The list is the caller's own object; remove matches by equals and drops only the first
        // match.
        blockedUsers.remove(userModelWithImages)
        this.notifyDataSetChanged()
        presenter.unBlockUser(userModelWithImages.userModel.uid)
    }

    init {
        setupModels()
    }
}
