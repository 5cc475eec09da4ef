/*
 * Builds the groups list adapter, with one GroupAdapter model per UserJoinedGroup, and handles the
 * actions its rows fire. A button click records the chosen group in WelviRexPreferences. It then
 * either joins the group through the presenter or, for a member, switches the saved data root
 * path, and opens the dashboard in both cases. A leave click opens a dialog that carries the
 * presenter's removal call as its callback.
 */
package com.welvirex.app.groups

import android.content.Context
import com.airbnb.epoxy.EpoxyAdapter
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils

class GroupModelAdapter (val context: Context,
                         val usersGroups: List<UserJoinedGroup>,
                         val presenter: GroupsPresenter) : EpoxyAdapter()
{
    /**
     * Models are added once, from the list as it is at construction.
     */
    init {
        setupModels()
    }

    private fun setupModels() {
        for (group in usersGroups) {
           addModel(GroupAdapter(group, { groupButtonAction(it) }, { showAlertConfirmLeaveGroupAction(it)}))
        }
    }

    private fun showAlertConfirmLeaveGroupAction(userJoinedGroup: UserJoinedGroup) {
        if (context != null) {
            // The removal is passed to the dialog as a callback rather than run here.
            WelviRexUtils.showAlertDialog(context, "Are you sure you want to leave ${userJoinedGroup.group.name}?" ) {
                leaveGroupAction(userJoinedGroup)
            }
        }
    }

    private fun leaveGroupAction(userJoinedGroup: UserJoinedGroup) {
        // Uses the userId and baseRootPath stored in the row's record, not the current preferences
        // values.
        presenter.removeUsersFromUserJoinedGroup(userJoinedGroup.userId, userJoinedGroup.baseRootPath, userJoinedGroup)
    }

    private fun groupButtonAction(userJoinedGroup: UserJoinedGroup) {

        //save the chosen group
        WelviRexPreferences.getSharedInstance().saveChosenGroup(userJoinedGroup.group.name)

       val rootPathForData = WelviRexPreferences.getSharedInstance().rootPathForData

        //join the group if not a member yet, otherwise switch to its data root
        if (!userJoinedGroup.currentMember) {
            addUserToGroups(userJoinedGroup, rootPathForData)
        } else {
            val baseRoot = WelviRexUtils.getBaseRoot(rootPathForData)
            // The lowercased group name is appended to the base root. For example, a base root of
            // "abc/" and the name "Runners" give "abc/runners".
            val newRootPathData = "$baseRoot${userJoinedGroup.group.name.lowercase()}"
            WelviRexPreferences.getSharedInstance().saveRootPathForData(newRootPathData)
            WelviRexUtils.goToDashBoard(context)
        }
    }

    //opt in
    private fun addUserToGroups(userGroup: UserJoinedGroup, baseRootPath: String) {
        val newRootPathData = WelviRexUtils.switchRootPathForData(baseRootPath, userGroup.group.name)
        // The lowercased, trimmed path is used both as the membership key and as the new saved
        // root path.
        val groupId = newRootPathData.lowercase().trim()

        val uid = WelviRexPreferences.getSharedInstance().uid
        val currentTimeStamp = Utils.getCurrentTimeStamp()
        val currentUserWithImage = WelviRexPreferences.getSharedInstance().currentUserWithImage
        // Stamps the join time on the preferences user model with the same timestamp as the new
        // record.
        currentUserWithImage.userModel.userJoinedDate = currentTimeStamp

        val baseRoot = WelviRexUtils.getBaseRoot(groupId)
        val group = userGroup.group
        // The new record uses the preferences uid and is marked as a current member.
        val userJoinedGroup = UserJoinedGroup(uid, baseRoot, currentTimeStamp, true, group)
        val getSavedGroup = WelviRexUtils.getSaveUserJoinedGroup(baseRootPath)

        if (getSavedGroup == null) {
            val array = mutableListOf<UserJoinedGroup>()
            array.add(userJoinedGroup)
        } else {
            val array = getSavedGroup.map {it}.toMutableList()
            array.add(userJoinedGroup)
        }


        //add user to groupMemberships
        presenter.addUserToGroup(currentUserWithImage.userModel.uid, groupId)

        presenter.addUsersGroup(uid,baseRoot,userJoinedGroup)

        //add group data to preference NEW ROOT PATH DATA
        WelviRexPreferences.getSharedInstance().saveRootPathForData(groupId)
        WelviRexUtils.goToDashBoard(context)

    }

    /**
     * Returns true on the first match of id, and false for an empty list or when nothing matches.
     * For example, ids [3, 7] with groupId 7 miss at index 0 and match at index 1. The parameter
     * hides the property of the same name.
     */
    fun checkIfUserJoinedGroup(groupId: Int, usersGroups: List<UserJoinedGroup>): Boolean {
        if (usersGroups.size - 1 >= 0) {
            for (i in 0..usersGroups.size - 1) {
                if (groupId ==  usersGroups[i].group.id) {
                    return true
                }
                if (i == usersGroups.size - 1) {
                    return false
                }
            }
        }
        return false
    }
}
