/*
 * Loads members for a list screen and passes them to the View. Pages of member uids come from the
 * dashboard interactor. Each uid is resolved to a UserModel, members without a photoUrl or whose
 * getBlockedByUser flag is true are dropped, and image URLs are filled in. Paged and reset loads
 * end in updateMembers, while search and location results end in showMembers. Both output methods
 * pass the list through getValidMembers first. userCache and isSearching are shared between the
 * load paths and the paging trigger.
 */
package com.welvirex.app.member.list

import android.util.Log
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.dashboard.DashboardInteractor
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.user.UserInteractor
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.Locale

class MemberListPresenter(
    private val appName: String,
    private val interactor: DashboardInteractor,
    private val userInteractor: UserInteractor,
    private val view: View,
    private val userState : String?,
    private val rootPathForData : String
) : Presenter {

    override fun onCreate() {

    }

    /**
     * Holds every member delivered since the last fresh load. onLastItemShowing uses it as the
     * paging cursor. onCreateView, a blank search and a location choice clear it before the new
     * result is added.
     */
    var userCache : MutableList<UserModelWithImages> = mutableListOf()
    /**
     * Set only by onMemberSearch. While it is true, onLastItemShowing loads nothing, so search
     * results are never extended with paged members.
     */
    var isSearching = false

    override fun onCreateView() {
        // The first page asks for 50 members with an empty cursor under rootPathForData. An error
        // sends an empty list to the view.
        interactor.getMembers(50, "", rootPathForData, appName).subscribe({ userList ->
            userCache.clear()
            getMembersFromUserList(userList)
        }, { updateMembers(emptyList()) })
    }

    override fun onMemberPressed(userModel: UserModelWithImages) {
        view.openMemberProfile(userModel)
    }

    /**
     * Runs three stages in sequence: user info, then block flags, then images. Each stage starts
     * only after the previous zip emits. An empty usersList makes the first Observable.zip
     * complete without emitting, so the view gets no update.
     */
    fun getMembersFromUserList(usersList: java.util.ArrayList<String>) {
        var finalGroup = ArrayList<UserModelWithImages>()

        val list = usersList.map {
            interactor.getUserInfo(it)
        }

        // The zip waits for one emission from every getUserInfo source. The photoUrl seeds
        // imageUrl, and stage three overwrites it.
        Observable.zip(list) { objs ->
            objs.forEach {
                val userModel = it as UserModel
                val imageUrl = userModel.photoUrl
                val member = if (imageUrl != null) UserModelWithImages(userModel, imageUrl) else null
                if (member != null) {
                    finalGroup.add(member)
                }
            }
            return@zip finalGroup
        }.subscribe({
            val list = finalGroup.map {
                userInteractor.getBlockedByUser(it.userModel.uid)
            }

            // If no member had a photoUrl, this zip has no sources and completes without emitting,
            // so updateMembers is not called.
            Observable.zip(list) {
                it.forEach {
                    val pair = it as Pair<String, Boolean>
                    if (pair.second) {
                        // Each true flag replaces finalGroup with a copy that lacks that uid. For
                        // example, members [a, b, c] with flags (a,false), (b,true), (c,false)
                        // leave [a, c].
                        finalGroup = finalGroup.filter {
                            it.userModel.uid != pair.first
                        } as ArrayList<UserModelWithImages>
                    }
                }
                return@zip finalGroup
            }.subscribe({ userModelWithImages ->
                val list = userModelWithImages.map {
                    userInteractor.getUserImage(it.userModel.uid)
                }

                // Indexes line up with userModelWithImages because Single.zip emits results in the
                // order of its sources. Each result is cast to String, so any other value type
                // throws here. With every member left out there is nothing to zip.
                (if (list.isEmpty()) Single.just(userModelWithImages) else Single.zip(list) {
                    for (i in it.indices) {
                        userModelWithImages[i].imageUrl = it[i] as String
                    }
                    return@zip userModelWithImages
                }).subscribe({
                        // The page is appended to the cache, so userCache grows across pages, and
                        // only the page goes to the view. The cache's last entry gives the uid
                        // that the next page starts from.
                        userCache.addAll(userModelWithImages)
                        updateMembers(userModelWithImages)
                }, { updateMembers(emptyList()) })
            }, { updateMembers(emptyList()) })
        }, { updateMembers(emptyList()) })
    }

    /**
     * A non-blank query shows the search results as returned, without photo, block or image
     * handling. A blank query reloads the first page, as onCreateView does.
     */
    override fun onMemberSearch(query: String) {
        if (query.isNotBlank()) {
            isSearching = true
            interactor.getMemberSearch(query, rootPathForData).subscribe({ list ->
                showMembers(list)
            }, { showMembers(emptyList()) })
        } else {
            isSearching = false
            interactor.getMembers(50, "", rootPathForData, appName).subscribe({ usersList ->
                userCache.clear()
                getMembersFromUserList(usersList)
            }, { updateMembers(emptyList()) })
        }
    }

    /**
     * The cursor is the uid of the last cached member, or "" when the cache is empty. After a
     * first page ending in uid x, the next call is getMembers(50, x, ...).
     */
    override fun onLastItemShowing(spinnerPath: String) {
        if (!isSearching) {
            val uid = if (userCache.size > 0) {
                userCache[userCache.size-1].userModel.uid
            } else {
                ""
            }
            interactor.getMembers(50, uid, spinnerPath.lowercase(Locale.getDefault()), appName).subscribe({ userList ->
                getMembersFromUserList(userList)
            }, { updateMembers(emptyList()) })
        }
    }

    override fun onLocationAreaChosen(selectedArea: String, selectedValue: String, path : String) {
        // A blank selection falls back to userState. If that is also null or blank, only the
        // permission message is shown.
        val value = if (selectedValue.isBlank()) {
            userState
        } else {
            selectedValue
        }

        value?.takeIf { it.isNotBlank() }?.let {
            // A non-blank path is lowercased with the default locale. Otherwise the root data path
            // is used.
            val path = if (!path.isNullOrBlank()) {
                path?.lowercase(Locale.getDefault())
            } else {
                rootPathForData
            }
            interactor.getMembers(50, "", path, appName).subscribe({ usersList ->
                var filteredUserModel : List<UserModelWithImages> = mutableListOf()
                userCache.clear()

                getMembersFromUserListChosenLocation(usersList).subscribe({ list ->
                    removeBlockedMembers(list, selectedArea, selectedValue, filteredUserModel)
                }, { showMembers(emptyList()) })
            }, { showMembers(emptyList()) })
        } ?: run {
            view.showMessage("Location Permissions Required for Search")
        }
    }

    fun getMembersFromUserListChosenLocation(usersList: ArrayList<String>?) : Observable<ArrayList<UserModelWithImages>> {
        var finalGroup = ArrayList<UserModelWithImages>()
        val list = usersList?.map {
            interactor.getUserInfo(it)
        }

        // The !! throws if usersList is null. As in getMembersFromUserList, members with no
        // photoUrl are skipped. An empty usersList gives the empty group.
        return Observable.zip(list!!) { objs ->
            objs.forEach {
                val userModel = it as UserModel
                val imageUrl = userModel.photoUrl
                val member = if (imageUrl != null) UserModelWithImages(userModel, imageUrl) else null
                if (member != null) {
                    finalGroup.add(member)
                }
            }
            finalGroup
        }.defaultIfEmpty(finalGroup)
    }

    /**
     * Filters out blocked members and fills in images the same way as getMembersFromUserList, but
     * the result goes to showMembers. An image error is only logged, so the view keeps its current
     * list.
     */
    fun removeBlockedMembers(finalGroup: ArrayList<UserModelWithImages>, selectedArea: String?, selectedValue: String?, filteredUserModel: List<UserModelWithImages>,) {
        var filteredFinalGroup = finalGroup
        val list = finalGroup.map {
            userInteractor.getBlockedByUser(it.userModel.uid)
        }

        // This uses the same block filtering as getMembersFromUserList. Each pair's uid is removed
        // when its flag is true. An empty group stays empty and is shown as such.
        Observable.zip(list) {
            it.forEach {
                val pair = it as Pair<String, Boolean>
                if (pair.second) {
                    filteredFinalGroup = filteredFinalGroup.filter {
                        it.userModel.uid != pair.first
                    } as ArrayList<UserModelWithImages>
                }
            }
            filteredFinalGroup
        }.defaultIfEmpty(filteredFinalGroup).subscribe({ filterList ->
            var list = filterList.map {
                userInteractor.getUserImage(it.userModel.uid)
            }

            (if (list.isEmpty()) Single.just(filterList) else Single.zip(list) {
                for (i in it.indices) {
                    filterList[i].imageUrl = it[i] as String
                }
                filterList
            }).subscribe({ updatedList ->
                userCache.addAll(updatedList)
                showMembers(updatedList)
            }, { e ->
                Log.v("ShowMembers Error", e.localizedMessage)
            })
        }, { showMembers(emptyList()) })
    }

    /**
     * A null input gives an empty list. A member is kept only when city and state are both
     * non-null, so empty strings still pass.
     */
    private fun getValidMembers(userModels: List<UserModelWithImages>?): List<UserModelWithImages> {
        //remove users who do not have their state or city set
        val list = mutableListOf<UserModelWithImages>()
        userModels?.let {
            for (item in it) {
                item.userModel.city?.let {
                    item.userModel.state?.let {
                        list.add(item)
                    }
                }
            }
        }

        return list
    }

    /**
     * This is used by the initial, reset and paged loads and by their error handlers.
     */
    fun updateMembers(userModels: List<UserModelWithImages>?) {
        val validMembers = getValidMembers(userModels)
        view.updateMembers(validMembers)
    }

    /**
     * This is used by the search and location results and by their error handlers.
     */
    fun showMembers(userModels: List<UserModelWithImages>?) {
        val validMembers = getValidMembers(userModels)
        view.showMembers(validMembers)
    }
}
