/*
 * Runs the community feed screen. On creation it sets the current user and loads the first page of
 * posts, the new-members strip and the topic. Later taps call the interactors and pass the results
 * to the view. Each page of posts is filled in by a chain of zipped requests matched to the posts
 * by index: author image, own like, comments, like total and notification status. Only then does
 * the page join userPosts, the one piece of state kept between calls, whose last post is the
 * cursor for the next page. If a stage of the post chain fails, the posts already held are shown
 * again; most other calls ignore errors.
 */
package com.welvirex.app.community

import android.util.Log
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.community.models.Comment
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.forum.models.ReportedPost
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.leaderboard.Action
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserContract
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * userId is the current user, used for like lookups and activity points. rootPathForData is the
 * path used by onCreate, paging and the new-members and topic loads. Methods that take their own
 * rootPathForData or userId parameter use that instead of the property.
 */
class CommunityFragmentPresenter(val interactor: CommunityContract.Interactor,
                                 val userInteractor: UserContract.Interactor,
                                 val view: CommunityContract.FragmentView, val userId: String,
                                 val rootPathForData: String):
        CommunityContract.FragmentPresenter{

    /**
     * Holds the pages of posts delivered to the view, with like, comment, count and
     * subscription data attached.
     */
    val userPosts: MutableList<UserPostLikeStatus> = ArrayList()

    /**
     * A cached current user is shown at once. Without one, the profile and then the image are
     * fetched for prefs.uid, and setCurrentUser runs only after both succeed. The three loads
     * below start without waiting for that chain.
     */
    override fun onCreate(prefs: WelviRexPreferences) {
        val currentUser = prefs.currentUserWithImage
        val uid = prefs.uid
        if(currentUser != null){
            view.setCurrentUser(currentUser)
        }else{
            userInteractor.getUserInfo(uid).subscribe({ currentUserModel ->
                userInteractor.getUserImage(uid)
                        .subscribe({ userImage ->
                            view.setCurrentUser(UserModelWithImages(currentUserModel, userImage)) }, { })
            }, { })
        }
        getPosts(prefs)
        getNewMembers()
        getCommunityTopic()
    }

    fun getCommunityTopic(){
        // A topic longer than 50 characters is cut to its first 50. For example, an 80-character
        // topic shows only its first 50 characters, followed by " ..".
        interactor.getCommunityTopic(rootPathForData).subscribe({ topic ->
            val shortTopic = if(topic.length > 50)
                topic.substring(0, 50)
            else
                topic
            // An empty topic gives an empty string rather than the bare prefix. The trailing ".."
            // is added whether or not the topic was cut.
            val topic = if(shortTopic.isEmpty()) "" else "Todays Topic: $shortTopic .."
            view.setCommunityTopic(topic)
        }, { })
    }


    /**
     * Builds the members strip in three zipped stages that all fill the same userModels list:
     * profiles first, then images, then blocked status.
     */
    fun getNewMembers(){
        interactor.getNewMembers(rootPathForData)
                .subscribe({ userIds ->
                    var userModels = ArrayList<UserModelWithImages>()
                    val userModelObservables =
                            userIds.map { userId -> userInteractor.getUserInfo(userId) }
                    Observable.zip(userModelObservables, Function<Array<Any>, ArrayList<UserModelWithImages>>{
                        for(item in it) {
                            val userModel  = item as UserModel
                            // Members whose profile has no photoUrl are dropped here. The rest
                            // start with photoUrl as their image until the image stage overwrites
                            // it.
                            userModel.photoUrl?.let {
                                userModels.add(UserModelWithImages(userModel, userModel.photoUrl!!))
                            }
                        }
                        userModels

                    }).subscribe({ users ->
                        // With no member left there is nothing to zip: Single.zip of no sources
                        // signals an error.
                        if(users.isEmpty()) {
                            view.showNewMembers(users)
                            return@subscribe
                        }
                        // users is the same list object as userModels, so result j of the image
                        // zip belongs to userModels[j].
                        val userImagesObs = users.map { userWithImage ->
                            userInteractor.getUserImage(userWithImage.userModel.uid!!)
                        }
                        Single.zip(userImagesObs, Function<Array<Any>, ArrayList<UserModelWithImages>> {
                            for(j in it.indices){
                                userModels[j].imageUrl = it[j] as String
                            }
                            userModels

                        }).subscribe({ _ ->
                            val blockedStatusObservables =
                                    userModels.map { userWithImage ->
                                        userInteractor.getBlockedByUser(userWithImage.userModel.uid!!)
                                    }
                            // Leave out members who have blocked the current user
                            Observable.zip(blockedStatusObservables, Function<Array<Any>, ArrayList<UserModelWithImages>>{
                                for(item in it){
                                    // Each result pairs a member uid with whether that member
                                    // blocked the current user. For each true pair, userModels is
                                    // replaced by a new list without that uid, so the list
                                    // returned holds only the rest.
                                    val blockedStatusForUser = item as Pair<String, Boolean>
                                    if(blockedStatusForUser.second){
                                        userModels = ArrayList(userModels.filter { userModel ->
                                            userModel.userModel.uid != blockedStatusForUser.first
                                        })
                                    }
                                }
                                userModels
                            }).subscribe({ unblockedMembers ->
                                view.showNewMembers(unblockedMembers)
                            }, { })
                        }, { })
                    }, { })
                }, { })
    }
    /**
     * prefs is not read here; this always asks for the first page.
     */
    override fun getPosts(prefs: WelviRexPreferences) {
        getPosts("")
    }

    /**
     * The postId of the last held post is the cursor for the next page. With no posts held,
     * nothing is requested.
     */
    override fun onLastItemShowing() {
        if(userPosts.size > 0){
            val lastItem = userPosts[userPosts.size - 1]
            getPosts(lastItem.userPost.postId)
        }
    }


    fun getPosts(lastPostId: String){
        // One page is asked for: the newest posts, or those before lastPostId. A first page
        // replaces the posts held, a later one is added below them.
        interactor.getPosts(rootPathForData, lastPostId, POSTS_PER_PAGE).subscribe({ posts ->
            if(posts.isEmpty()){
                // An empty first page empties the list. An empty later page requests nothing more,
                // and the held posts are shown again unchanged.
                if(lastPostId.isEmpty()) userPosts.clear()
                view.showPosts(ArrayList(userPosts))
            }else{
                // Both request lists follow the order of posts, so result i of each zip belongs to
                // posts[i].
                val obsImages = posts.map { userPost ->
                    userInteractor.getUserImage(userPost.userId)  }
                val obsLikes = posts.map { userPost ->
                    interactor.getPostLike(rootPathForData, userId, userPost.postId) }
                if(obsImages.isEmpty() && userPosts.isEmpty()){
                    view.showPosts(ArrayList())
                }
               Single.zip(obsImages, Function<Array<Any>, List<UserPost>> {
                   for(i in it.indices){
                       posts[i].userImage = it[i] as String
                   }
                   posts

               }).subscribe({ postsWithImages ->
                   val userPostLikeStatus = ArrayList<UserPostLikeStatus>()
                   Single.zip(obsLikes, Function<Array<Any>, ArrayList<UserPostLikeStatus>> {
                       for(j in it.indices){
                           val like = it[j] as String
                           // The like lookup returns a string, and any non-empty value counts as
                           // liked. The flag is set on the post and also passed as the second
                           // argument of its UserPostLikeStatus.
                           if(like.isNotEmpty()){
                               postsWithImages[j].liked = true
                               userPostLikeStatus.add(UserPostLikeStatus(postsWithImages[j], true))
                            }
                           else{
                               postsWithImages[j].liked = false
                               userPostLikeStatus.add(UserPostLikeStatus(postsWithImages[j], false))
                            }
                    }
                    userPostLikeStatus

               }).subscribe({ postLikeStatusList ->
                   val commentsObs = postLikeStatusList.map { userPostLikes ->
                       interactor.getCommentsForPost(userPostLikes.userPost.postId, rootPathForData)
                   }
                   // userPostLikeStatus is the same list the previous zip returned. The comments,
                   // like totals and subscription flags below are all written onto it in place, by
                   // index.
                   Single.zip(commentsObs, Function<Array<Any>, ArrayList<UserPostLikeStatus>>{
                       for(k in it.indices){
                           val comments = it[k] as ArrayList<Comment>
                           userPostLikeStatus[k].comments = comments
                       }
                       userPostLikeStatus
                   }).subscribe({ postsWithComments ->
                       val totalLikesObs = userPostLikeStatus.map { post ->
                           interactor.getTotalLikesForPost(rootPathForData, post.userPost.postId)
                       }
                       Observable.zip(totalLikesObs, Function<Array<Any>, ArrayList<UserPostLikeStatus>>{
                           for(z in postsWithComments.indices){
                               // Each total is cast to Int and stored as that post's numLikes.
                               val numLikes = it[z] as Int
                               postsWithComments[z].userPost.numLikes = numLikes
                           }
                           userPostLikeStatus
                       }).subscribe({ posts ->
                           val unsubscribedObs = userPostLikeStatus.map { post ->
                               interactor.getPostUnsubscribedStatus(rootPathForData, post.userPost.postId)
                           }
                           // Each opted-out status is stored, negated, as subscribed on the post at
                           // the same index.
                           Single.zip(unsubscribedObs, Function<Array<Any>, ArrayList<UserPostLikeStatus>>{ statuses ->
                               for(i in statuses.indices){
                                   posts[i].subscribed = !(statuses[i] as Boolean)
                               }
                               posts
                           }).subscribe({ finalPosts ->
                               if(lastPostId.isEmpty()) userPosts.clear()
                               userPosts.addAll(finalPosts)
                               view.showPosts(ArrayList(userPosts))
                           }, { view.showPosts(ArrayList(userPosts)) })
                       }, { view.showPosts(ArrayList(userPosts)) })
}, { view.showPosts(ArrayList(userPosts)) })
}, { error ->
                   view.showPosts(ArrayList(userPosts))
               })
        }, { error ->
               view.showPosts(ArrayList(userPosts))
           })
            }
        }, { view.showPosts(ArrayList(userPosts)) })
    }

    /**
     * The count shown is the size of the fetched comment list.
     */
    override fun getCommentCount(rootPathForData: String, postId: String) {
        interactor.getCommentsForPost(postId, rootPathForData).subscribe({ comments ->
            view.showNumComments(comments.size)
        }, { })
    }

    /**
     * liked is the new state. true logs a like with the value 1, and false deletes this user's
     * like. In both cases the returned string is parsed with Integer.parseInt as the like count
     * for updatePostLike, along with position so the view updates that row; for example, "7" gives
     * numLikes 7.
     */
    override fun logPostLike(rootPathForData: String, postId: String, userId: String, position: Int, liked: Boolean) {
        if(liked){
            interactor.logPostLike(rootPathForData, postId, userId, position, 1).subscribe({ addedLike ->
                Log.d("LoggedLike: ", addedLike)
                val numLikes = Integer.parseInt(addedLike)
                view.updatePostLike(position, liked, numLikes)
                // Activity points are added only when a like is logged, not when one is removed.
                addActivityPointActionForLike(postId)
            }, { })
        }else{
            interactor.deleteLikeFromPost(rootPathForData, postId, userId).subscribe({ deletedLike ->
                Log.d("removedLike: ", deletedLike)
                val numLikes = Integer.parseInt(deletedLike)
                view.updatePostLike(position, liked, numLikes)
            }, { })
        }
    }

    /**
     * The point is credited to the userId property, not to the userId passed to logPostLike. Its
     * key is "LIKE" followed by the postId. The user's points are fetched only after the add
     * succeeds, so the total from getMemberPointsNumerical includes the new point before it goes
     * to updateTopMemberPoints.
     */
    private fun addActivityPointActionForLike(postId: String){
        val action = Action.Like
        val activityPoint = ActivityPoint(userId, Utils.getCurrentTimeStamp(), action.name, action.value, "LIKE" + postId)
        userInteractor.addActivityPointForUser(activityPoint).subscribe({
            userInteractor.getActivityPointsForUser(userId).subscribe({ activityPoints ->
                val numPoints = WelviRexUtils.getMemberPointsNumerical(activityPoints)
                userInteractor.updateTopMemberPoints(userId, numPoints).subscribe({ }, { })
            }, { })

        }, { })
    }

    override fun showFullImage(userPost: UserPost) {
        // A post with a null or empty image opens nothing.
        if(userPost.postImage != null && userPost.postImage!!.isNotEmpty()){
            view.showImageInFullScreen(userPost.postImage!!)
        }
    }

    /**
     * After a successful delete, the first page is reloaded, which replaces userPosts. On failure,
     * the held posts are shown unchanged.
     */
    override fun deletePost(rootPathForData: String, post: UserPost) {
        interactor.deletePost(rootPathForData, post).subscribe({ message ->
            view.showDeletedMessage(message)
            getPosts("")
        }, { view.showPosts(ArrayList(userPosts)) })
    }

    /**
     * The image comes from the caller; only the profile is fetched here.
     */
    override fun getUserInfo(userId: String, userImage: String) {
        userInteractor.getUserInfo(userId).subscribe({ userModel ->
            view.showMemberProfile(UserModelWithImages(userModel, userImage))
        }, { })
    }

    fun reportPost(rootPathForData: String, reportedPost: ReportedPost){
        interactor.reportPost(rootPathForData, reportedPost).subscribe({ reported ->
            view.showReportedMessage(reported)
        }, { })
    }

    /**
     * position is passed back unchanged so the view can update the matching row. The two
     * subscription methods below do the same.
     */
    fun getPostUnsubscribeStatus(position: Int, rootPathForData: String, postId: String){
        interactor.getPostUnsubscribedStatus(rootPathForData, postId).subscribe({ unsubscribed ->
            view.getSubscribedToPostStatus(position, unsubscribed)
        }, { })
    }

     /**
      * On success, the interactor's result goes to the view with the row position; errors are
      * ignored.
      */
     fun subscribeUserToPost(position: Int, rootPathForData: String, postId: String){
        interactor.subscribeToPostNotifications(rootPathForData, postId).subscribe({ subscribed ->
            view.showSubscribeMessage(position, subscribed)
        }, { })
    }

     /**
      * On success, the interactor's result goes to the view with the row position; errors are
      * ignored.
      */
     fun unsubscribeFromPost(position: Int, rootPathForData: String, postId: String){
        interactor.unsubscribeFromPostNotifications(rootPathForData, postId).subscribe({ unsubscribed ->
           view.showUnsubscribeMessage(position, unsubscribed)
        }, { })
    }

    companion object {
        /**
         * The number of posts asked for in each getPosts request. Paging moves by the last post's
         * id, not by an offset.
         */
        const val POSTS_PER_PAGE = 10
    }
}
