/*
 * Loads a page of users, fetches each user's image and hands the combined list to the view.
 * getUsersPagination wraps each UserModel in a UserModelWithImages with an empty image URL, then
 * passes the list to getMembers. getMembers requests every image together and fills the URLs in by
 * index. A failure in either step gives the view an empty list.
 */
package com.welvirex.app.forum

import android.content.Context
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.dashboard.DashboardInteractor
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.user.UserInteractor
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer

class MemberPresenter(private val mInteractor : DashboardInteractor, private val userInteractor: UserInteractor, private val view : MemberContract.View) : MemberContract.Presenter {
    override fun getUsersPagination(context: Context, limit: Int, searchingArea: String, searchingValue: String, nodeId: String){
         mInteractor.getUsersPagination(context,limit,searchingArea,searchingValue,nodeId).subscribe(Consumer<ArrayList<UserModel>>(){
             users->
             val finalGroup = ArrayList(users.map { userModel -> UserModelWithImages(userModel = userModel,"") })
             getMembers(finalGroup)
        }, {
             // A failed request is shown as an empty page.
             view.onLoadMembers(arrayListOf())
        })
    }

    fun getMembers(finalGroup: ArrayList<UserModelWithImages>) {
        // Requests are added in list order, so zip's result i belongs to finalGroup[i].
        val listOfUserImageRequest = ArrayList<Single<String>>(finalGroup.size)
        for (userModel in finalGroup) {
            listOfUserImageRequest.add(userInteractor.getUserImage(userModel.userModel.uid))
        }

        //Fetch each users' image and merge with model; an empty page has nothing to zip
        (if (finalGroup.isEmpty()) Single.just(finalGroup) else Single.zip(
            listOfUserImageRequest
        ) { images ->
            for (i in images.indices) {
                // Each zipped result arrives untyped and is cast to the String that getUserImage
                // emits.
                finalGroup[i].imageUrl = images[i] as String
            }
            finalGroup
        }).subscribe(Consumer<ArrayList<UserModelWithImages>> {
            userModelsList ->
            view.onLoadMembers(userModelsList)
        }, {
            // If any single image request fails, zip fails and the whole page is dropped, not just
            // that user.
            view.onLoadMembers(arrayListOf())
        })
    }


}
