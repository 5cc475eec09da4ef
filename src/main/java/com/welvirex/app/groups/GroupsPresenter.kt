/*
 * Loads every group together with the user's memberships for the groups screen, and carries out
 * join and leave requests. getGroups works in three nested stages. It fetches all groups and
 * fetches the user's joined groups. It puts the joined entries ahead of placeholder entries. It
 * then zips each entry's member list and image to fill in counts and images, sorts the entries and
 * hands them to the view. The other methods each subscribe to one interactor call and pass the
 * result to the view, the preferences or the messaging topics.
 */
package com.welvirex.app.groups

import com.google.firebase.messaging.FirebaseMessaging
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.WelviRexUtils
import io.reactivex.rxjava3.core.Observable

class GroupsPresenter(
    val interactor: GroupsInteractor,
    val userId: String,
    val baseRootPath: String,
    val view: GroupsContract.View)
    : GroupsContract.Presenter {
    override fun onCreate() {
        getGroups()
    }

    fun getGroups() {
        // Holds one placeholder per group, each using the presenter's base path; currentMember
        // keeps its false default.
        val emptyUserJoinedGroup = arrayListOf<UserJoinedGroup>()
        interactor.getGroups().subscribe({ groups ->
            for (group in groups){
                emptyUserJoinedGroup.add(UserJoinedGroup(group = group, baseRootPath = baseRootPath))
            }
            val finalGroup = arrayListOf<UserJoinedGroup>()
            // Runs only after the group list arrives, so the placeholders are complete before
            // merging.
            interactor.getUserGroups(userId, baseRootPath).subscribe({ userGroups ->
                // Joined groups come first; the matching placeholder entries are dropped
                for (i in 0..userGroups.size - 1){
                    emptyUserJoinedGroup.filter { p->
                        p.group.name == userGroups[i].group.name}
                        .also { userJoinedGroup ->
                            finalGroup.add(userGroups[i])
                            // removeAll drops the placeholders that the filter returned, matched
                            // by data class equality; the joined entry is added whatever the
                            // filter returned.
                            emptyUserJoinedGroup.removeAll(userJoinedGroup)
                        }
                }
                // Unjoined placeholders follow the joined entries, so finalGroup indexes line up
                // with observables below.
                finalGroup.addAll(emptyUserJoinedGroup)
                val observables = arrayListOf<Observable<List<String>>>()
                finalGroup.forEach { group ->
                    val groupName = group.group.name.lowercase()
                    // The members path is the entry's own base path plus the lower-cased group
                    // name, for example base + "leather".
                    // The group's image URL comes along with its members.
                    observables.add(interactor.getMembersOfGroup(group.baseRootPath + groupName)
                        .zipWith(interactor.getGroupImage(group.group.image_name, group.group.id).toObservable()) { members, image ->
                            group.group.image = image.second
                            // The image pair's second value is written onto the group, while the
                            // zip emits only the member list.
                            members
                        })
                }
                // Zip emits results in source order, so results[i] belongs to finalGroup[i]; with
                // no sources it completes empty and defaultIfEmpty supplies the unsorted list.
                Observable.zip(observables) { results ->
                    for (i in 0..results.size - 1) {
                        val members = results[i] as List<*>
                        val size = members.size
                        // The member count is just the list length, for example three names give
                        // 3.
                        finalGroup[i].group.members = size
                    }
                    // Joined groups first, each part ordered by group id.
                    finalGroup.sortedWith(compareBy({ !it.currentMember }, { it.group.id }))
                }.defaultIfEmpty(finalGroup).subscribe({
                    // The view receives the raw group list alongside the merged, sorted entries.
                    view.showGroups(groups, it)
                }, {
                    it.localizedMessage
                })
            }, {
                // The view shows a network error for an empty membership list.
                view.showGroups(groups, arrayListOf())
            })
        }, {
            // If fetching groups fails, the view gets two empty lists.
            view.showGroups(arrayListOf(), arrayListOf())
        })
    }

    override fun addUserToGroup(userId: String, rootPathForData: String) {
        interactor.addUserToGroup(userId, rootPathForData).subscribe({ string ->
            view.viewJoinedMessage(string)
        }, {
            it.localizedMessage
        })
    }

    override fun addUsersGroup(userId: String, baseRootPath: String, group: UserJoinedGroup) {
        interactor.addUsersGroups(userId, baseRootPath, group).subscribe({
            // After a successful save, the stored joined group for the location is cleared.
            WelviRexPreferences.getSharedInstance().saveJoinedUserGroupByLocation(null)
        }, {
            it.localizedMessage
        })
    }

    override fun removeUsersFromGroupMembers(userId: String, rootPathForData: String) {
        interactor.removeUserFromGroupMembers(userId, rootPathForData).subscribe({ removed ->
            if (removed){
                // The topic name comes from the path with spaces turned to underscores and then
                // lower-cased, so "Leather Club" becomes "leather_club".
                var stringToUnSubscribe = rootPathForData.replace(" ", "_")
                stringToUnSubscribe = stringToUnSubscribe.lowercase()
                FirebaseMessaging.getInstance().unsubscribeFromTopic(stringToUnSubscribe)
            }
        }, {
            it.localizedMessage
        })
    }

    override fun removeUsersFromUserJoinedGroup(userId: String, baseRootPath: String, group: UserJoinedGroup) {
        val rootPathForData = WelviRexUtils.getRootPathData(baseRootPath, group)
        // The two removals run independently; only the joined-group removal's outcome reaches the
        // view.
        removeUsersFromGroupMembers(userId, rootPathForData)
        interactor.removeUserFromUserJoinedGroup(userId, baseRootPath, group).subscribe({
            view.showSuccessFullyRemoved(it)
        }, {
            view.showSuccessFullyRemoved(false)
        })
    }
}
