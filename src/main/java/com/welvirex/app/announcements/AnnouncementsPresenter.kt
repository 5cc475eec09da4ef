/*
 * Builds the announcements page by loading up to four optional sections one after another: top
 * members, announcements, YouTube videos and influencer posts. The stored app properties choose
 * which sections are enabled. Each loader writes its part into one shared MainAnnouncmentModel,
 * sets its retrieved flag and calls checkWhatFeatureToRetrieve again, which starts the next
 * unloaded section. When none is left, the whole model is handed to the view. Network work runs
 * through RxJava Single/Observable chains whose zip steps rely on results coming back in the same
 * order as their sources.
 */
package com.welvirex.app.announcements

import android.content.Context
import android.util.Log

import com.welvirex.app.AppProperties
import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.announcements.models.AnnouncementType
import com.welvirex.app.announcements.models.MainAnnouncmentModel
import com.welvirex.app.announcements.youtubefeed.YoutubeFeedResponse2
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.community.CommunityContract
import com.welvirex.app.community.models.Comment
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.dashboard.AppNames
import com.welvirex.app.dashboard.DashboardInteractor
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.leaderboard.Action
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.leaderboard.MemberPoints
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserContract
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

/**
 * rootPathForData and userId are passed to every community call for like status, comments and like
 * totals.
 */
class AnnouncementsPresenter(
        val context: Context,
        val interactor: AnnouncementsInteractor,
        val communityInteractor: CommunityContract.Interactor,
        val userInteractor: UserContract.Interactor,
        val view: AnnouncementContract.AnnouncementsView,
        val userId: String,
        val dashboardInteractor: DashboardInteractor,
        val appName: String,
        val rootPathForData: String
): AnnouncementContract.Presenter {

    /**
     * Set by onResume and onPause. Only getYoutubeVideos reads it, so the other loaders still
     * finish and move the sequence on while the page is paused.
     */
    private var isPageActive = true
    /**
     * These flags are only ever set to true in this class. On a later onResume the finished
     * sections are skipped, and the view gets the cached model again.
     */
    private var retrievedYoutubeVideos = false
    private var retrievedAnnouncements = false
    private var retrievedSponsorsFeature = false
    private var retrievedTopMembers = false
    private var retrievedInfluencerPosts = false

    /**
     * Holds the last influencer results. It is cleared and refilled as a whole on each successful
     * load, so results never pile up across loads.
     */
    val userPosts = mutableListOf<UserPostLikeStatus>()

    override fun onCreate() {

    }

    /**
     * Runs the section sequence and the admin check side by side. The admin check has no effect on
     * the page content.
     */
    override fun onResume() {

        isPageActive = true

        checkWhatFeatureToRetrieve()

        if (userId != null) {
            // Each resume asks again whether the user is an admin, saves the answer and shows the
            // FAB only for admins. A failed check is ignored, so the FAB keeps its last state.
            userInteractor.isUserAdmin().subscribe(Consumer<Boolean> { isUserAdmin ->
                WelviRexPreferences.getSharedInstance().saveIsUserAdmin(isUserAdmin)
                view.showOrHideFab(isUserAdmin)
            }, Consumer<Throwable> { })
        }
    }

    /**
     * One instance for the presenter's lifetime. Loaders fill their own fields, and
     * goToAnnouncementsView passes this same object to the view.
     */
    private var mainAnnouncementModel = MainAnnouncmentModel()

    // Loads the next enabled feature that is not loaded yet; once all are done, shows the page.
    private fun checkWhatFeatureToRetrieve() {

        val appProp: AppProperties? = WelviRexPreferences.getSharedInstance().getAppProperties()

        if(appProp != null) {

            // The order of these branches sets the load order. Only one loader starts per call, so
            // the sections load one after another rather than in parallel.
            if (appProp.top_members_feature && !retrievedTopMembers) {
                getTopMembers()
            } else if (appProp.hightlghts_feature && !retrievedAnnouncements) {
                getAnnouncements()
            } else if (appProp.youtube_featue && !retrievedYoutubeVideos) {
                getYoutubeVideos()
            } else if (appProp.influencer_posts_feature && !retrievedInfluencerPosts) {
                getInfluencerPosts("")
            } else {
                goToAnnouncementsView()
            }
        } else {
            // With no stored properties, they are fetched first and this method runs again from
            // the top.
            getAppPropertiesForAnnouncements()
        }
    }

    private fun getAppPropertiesForAnnouncements() {
        // A failed fetch is swallowed and nothing else runs, so the page stays unfilled until the
        // next onResume starts over.
        dashboardInteractor.getAppProperties(appName).subscribe(Consumer<AppProperties> {

            WelviRexPreferences.getSharedInstance().setAppProperties(it)
            checkWhatFeatureToRetrieve()
        }, Consumer<Throwable> { })
    }

    private fun getInfluencerPosts(postId: String) {
        // A failed step leaves the influencer posts out and goes on with the page.
        val skipInfluencerPosts = Consumer<Throwable> {
            retrievedInfluencerPosts = true
            checkWhatFeatureToRetrieve()
        }

        // Runs a pipeline of steps for the posts: author images, the current user's like state,
        // comments, then like totals. Each step zips one request per post, so index i of every
        // zipped array belongs to influencerPosts[i]. Any error at any step goes to
        // skipInfluencerPosts.
        interactor.getInfluencerPosts(postId).subscribe(Consumer<List<UserPost>> { influencerPosts ->

                if(influencerPosts.isEmpty()) {
                    mainAnnouncementModel.influencerPosts = arrayListOf()
                    retrievedInfluencerPosts = true
                    checkWhatFeatureToRetrieve()
                } else {

                    val userInfoSingles = influencerPosts.map {
                        userInteractor.getUserImage(it.userId)
                    }

                    val userPostLikeStatuses = mutableListOf<Single<String>>()


                    influencerPosts.forEach {
                        userPostLikeStatuses.add(
                                communityInteractor.getPostLike(
                                rootPathForData,
                                userId,
                                it.postId
                        ))
                    }

                    if (userInfoSingles.isEmpty() && userPosts.isEmpty()) {

                        mainAnnouncementModel.influencerPosts = arrayListOf()
                        retrievedInfluencerPosts = true
                        checkWhatFeatureToRetrieve()
                    }

                    // Single.zip keeps its source order, so the i-th image string goes to the i-th
                    // post. A result that is not a String fails the cast, and the error is handled
                    // by skipInfluencerPosts.
                    Single.zip(userInfoSingles, Function<Array<Any?>, List<UserPost>> {

                        for (i in it.indices) {
                            influencerPosts[i].userImage = it[i] as String
                        }
                        influencerPosts
                    }).subscribe(Consumer<List<UserPost>> { postsWithImages ->

                        val userPostLikeStatus = ArrayList<UserPostLikeStatus>()

                        Single.zip(userPostLikeStatuses, Function<Array<Any?>, ArrayList<UserPostLikeStatus>> { postLikes ->

                            for (i in postLikes.indices) {
                                // getPostLike returns a String. A non-empty value counts as liked
                                // and an empty one as not liked. For example, with results ["x",
                                // ""], post 0 is marked liked and post 1 is not.
                                val postLike = postLikes[i] as String

                                if (postLike.isNotEmpty()) {

                                    postsWithImages.get(i).liked = true
                                    userPostLikeStatus.add(UserPostLikeStatus(postsWithImages.get(i), true))
                                } else {

                                    postsWithImages.get(i).liked = false
                                    userPostLikeStatus.add(UserPostLikeStatus(postsWithImages.get(i), false))
                                }
                            }
                            userPostLikeStatus
                        }).subscribe({

                            val comments = it.map {

                                // The list is built in the same order as userPostLikeStatus, so
                                // comments[i] fills userPostLikeStatus[i].
                                communityInteractor.getCommentsForPost(it.userPost.postId, rootPathForData)
                            }

                            Single.zip(comments, Function<Array<Any?>, ArrayList<UserPostLikeStatus>> {

                                for (i in it.indices) {

                                    val postComments = it[i] as ArrayList<Comment>
                                    userPostLikeStatus[i].comments = postComments
                                }
                                userPostLikeStatus
                            }).subscribe({

                                val totalPostLikes = it.map { status ->

                                    communityInteractor.getTotalLikesForPost(rootPathForData, status.userPost.postId)
                                }


                                // Like totals come back as Observables, so Observable.zip is used
                                // here. The zipped function runs once each time every source has
                                // emitted, and each run overwrites numLikes.
                                Observable.zip(totalPostLikes, Function<Array<Any?>, ArrayList<UserPostLikeStatus>> {

                                    for (i in it.indices) {

                                        val totalLikes = it[i] as Int
                                        userPostLikeStatus[i].userPost.numLikes = totalLikes
                                    }

                                    userPostLikeStatus
                                }).subscribe({

                                    // Both reversed() and the ArrayList constructor make new
                                    // lists, so clearing userPosts on a later load does not change
                                    // the list already stored in the model.
                                    userPosts.clear()
                                    userPosts.addAll(it)

                                    // Newest posts first
                                    mainAnnouncementModel.influencerPosts = ArrayList<UserPostLikeStatus>(userPosts.reversed())
                                    retrievedInfluencerPosts = true
                                    checkWhatFeatureToRetrieve()
                                }, skipInfluencerPosts)
                            }, skipInfluencerPosts)
                        }, skipInfluencerPosts)

                    }, skipInfluencerPosts)
                }

        }, skipInfluencerPosts)
    }

    override fun onPause() {
        isPageActive = false
    }

    override fun onFabEditButtonClick() {
        view.startAddAnnouncementScreen()
    }

    override fun onFabViewMoreButtonClick() {
        view.startViewMoreAnnouncementScreen()
    }

    /**
     * The interactor's String response is parsed as the post's new like count, and the view gets
     * that count along with the position and like state. For example, a response of "5" for a like
     * at position 2 gives updatePostLike(2, true, 5).
     */
    override fun logPostLike(rootPathForData: String, postId: String, userId: String, position: Int, liked: Boolean) {

        if(liked) {
            communityInteractor.logPostLike(rootPathForData, postId, userId, position, 1).subscribe(Consumer<String> {
                Log.d("LoggedLike: ", it.toString())
                val postLikeVal: Int = it.toInt()
                view.updatePostLike(position, liked, postLikeVal)

                // Activity points are only added on a like. Removing a like takes no points back.
                addActivityPointActionForLike(postId)
            }, Consumer<Throwable> { })
        } else {

            // Unliking calls deleteLikeFromPost instead of logPostLike. All errors from either
            // call are ignored, and the view is not updated.
            communityInteractor.deleteLikeFromPost(rootPathForData, postId, userId).subscribe(Consumer<String> {
                Log.d("removedLike: ", it.toString())
                val postLikeVal: Int = it.toInt()
                view.updatePostLike(position, liked, postLikeVal)
            }, Consumer<Throwable> { })
        }
    }

    private fun addActivityPointActionForLike(postId: String) {

        val action = Action.Like
        // The last argument combines "LIKE" with the post id, so liking post "p1" records
        // "LIKEp1".
        val activityPoint = ActivityPoint(userId, Utils.getCurrentTimeStamp(), action.name, action.value, "LIKE" + postId)
        userInteractor.addActivityPointForUser(activityPoint).subscribe(Consumer<Boolean> {

            // Recalculate the user's total and store it for the top members list
            userInteractor.getActivityPointsForUser(userId).subscribe(Consumer<List<ActivityPoint>> {

                val total = WelviRexUtils.getMemberPointsNumerical(it)
                userInteractor.updateTopMemberPoints(userId, total).subscribe(Consumer<Boolean> {

                }, Consumer<Throwable> { })
            }, Consumer<Throwable> { })
        }, Consumer<Throwable> { })
    }

    fun getTopMembers() {
        // A failed step leaves the top members out and goes on with the page.
        val skipTopMembers = Consumer<Throwable> {
            retrievedTopMembers = true
            checkWhatFeatureToRetrieve()
        }

        // Each member goes through four steps: user info, a photo filter, the image URL from
        // getUserImage, and member points. The order of finalGroup drives the indices in the later
        // zips.
        interactor.getTopMembers().subscribe(Consumer<List<MemberPoints>> { members ->


            if (members.isNotEmpty()) {

                val finalGroup = ArrayList<UserModelWithImages>()

                val userInfoObservables = members.map {
                    userInteractor.getUserInfo(it.userId)
                }

                Observable.zip(userInfoObservables, Function<Array<Any?>, ArrayList<UserModelWithImages>> {

                    for(i in it) {

                        // This cast expects each zipped result to be a UserModel. Anything else
                        // fails the cast, and skipTopMembers handles the error.
                        val userModel = i as UserModel
                        val imageUrl = userModel.photoUrl
                        // Members without a photo are left out
                        val userImagesModel: UserModelWithImages? = imageUrl?.let { url ->
                            UserModelWithImages(userModel, url)
                        }
                        userImagesModel?.let {
                            finalGroup.add(it)
                        }
                    }
                    finalGroup
                }).subscribe(Consumer<ArrayList<UserModelWithImages>> {

                    // With every member left out there is nothing to zip: the section stays empty.
                    if (finalGroup.isEmpty()) {
                        retrievedTopMembers = true
                        checkWhatFeatureToRetrieve()
                        return@Consumer
                    }

                    val imageUrlObservables = finalGroup.map {
                        userInteractor.getUserImage(it.userModel.uid)
                    }

                    // The stored image URL is replaced by getUserImage's result for each kept
                    // member. Only members with a non-null photoUrl get this far.
                    Single.zip(imageUrlObservables, Function<Array<Any?>, ArrayList<UserModelWithImages>> {

                        finalGroup.forEachIndexed { index, userModelWithImages ->
                            userModelWithImages.imageUrl = it[index] as String
                        }

                        finalGroup
                    }).subscribe(Consumer<ArrayList<UserModelWithImages>> {

                        val memberPoints = it.map {
                            interactor.getUserMemberPoints(it.userModel.uid)
                        }

                        Observable.zip(memberPoints, Function<Array<Any?>, ArrayList<UserModelWithImages>> { points ->

                            finalGroup.forEachIndexed { index, userModelWithImages ->

                                userModelWithImages.userModel.memberPoints = (points[index] as MemberPoints).points
                            }

                            finalGroup
                        }).subscribe({ members ->

                            if (finalGroup.size > 1) {


                                // This sorts the highest score first. For example, points 10, 40
                                // and 25 give the order 40, 25, 10.
                                members.sortByDescending { it.userModel.memberPoints }

                            }

                            // members is the same list object as finalGroup, so the model holds
                            // the sorted list.
                            mainAnnouncementModel.topMembers = members

                            retrievedTopMembers = true
                            checkWhatFeatureToRetrieve()
                        }, skipTopMembers)
                    }, skipTopMembers)
                }, skipTopMembers)

                return@Consumer


            } else {
                // An empty member list skips all lookups, and the top-members field keeps its
                // default value.
                retrievedTopMembers = true
                checkWhatFeatureToRetrieve()

                return@Consumer
            }
        }, skipTopMembers)
    }

    fun getAnnouncements() {

        val groupOrComplexId: String
        // Apps other than MyComplex load announcements for the group name read through
        // WelviRexUtils.
        if (appName == AppNames.MyComplex.name) {
            val chosenComplexId: String? = WelviRexPreferences.getSharedInstance().getChosenComplex().id
            groupOrComplexId = ""
        } else {
            groupOrComplexId = WelviRexUtils.getGroupName(context)
        }

        val appProps = WelviRexPreferences.getSharedInstance().getAppProperties()

        interactor.getAnnouncements(groupOrComplexId, appName).subscribe(Consumer<List<Announcement>> {

            var list = it

            // The type match ignores case, so "ad" and "AD" are both removed when sponsors are
            // turned off.
            if (!appProps.sponsors_feature) {
                list = list.filterNot { it.announcementType.equals(AnnouncementType.AD.name, true) }
            }

            if (!appProps.hightlghts_feature) {
                list = list.filterNot { it.announcementType.equals(AnnouncementType.INFO.name, true) }
            }




            mainAnnouncementModel.announcements = list
            retrievedAnnouncements = true
            checkWhatFeatureToRetrieve()

            return@Consumer


        }, Consumer<Throwable> {

            // On error the announcements field keeps its default value, and the sequence carries
            // on without it.
            retrievedAnnouncements = true
            checkWhatFeatureToRetrieve()
        })
    }

    fun getYoutubeVideos() {

        interactor.getYoutubeFeed().subscribe(Consumer<YoutubeFeedResponse2> { data ->

            if (isPageActive) {
                return@Consumer doOnSuccess(data)
            } else {
                return@Consumer
            }
        }, Consumer<Throwable> { error ->
            if (isPageActive) {
                return@Consumer doOnError(error)
            } else {
                return@Consumer
            }
        })
    }

    /**
     * Called only once every enabled section is flagged as retrieved.
     */
    private fun goToAnnouncementsView() {
        view.announcementsPageItems(mainAnnouncementModel)
    }

    private fun doOnSuccess(feedResponse: YoutubeFeedResponse2?) {

        // A null response, feed or entry list is stored as null rather than as an empty list.
        val items = feedResponse?.feed?.entry
        mainAnnouncementModel.youtubeVideos = items
        retrievedYoutubeVideos = true
        checkWhatFeatureToRetrieve()
    }

    private fun doOnError(error: Throwable) {

        // On error the videos field is left unchanged, and the section is still marked done so the
        // page can finish.
        retrievedYoutubeVideos = true
        checkWhatFeatureToRetrieve()
    }


}
