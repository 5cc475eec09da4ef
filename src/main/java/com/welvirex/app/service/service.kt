package com.welvirex.app.service

/*
 * Data layout. Realtime Database; <root> is the community path the app builds
 * (WelviRexUtils.buildRootPathForData, e.g. "world_us_networking"), <period> is
 * WelviRexUtils.getCurrentPeriod() (zero-based month, e.g. "0_2025"), <me> is the signed-in
 * FirebaseAuth user's uid. "(backend)" marks data the app only reads.
 *   users/<uid>                                     UserModel; photoUrl is the profile image URL
 *   admins/<uid>                                    true for an admin (backend)
 *   blocked_users/<uid>/<blockedUid>                true: <uid> has blocked <blockedUid>
 *   device_tokens/<uid>/<pushKey>                   FCM token
 *   activity_points/<period>/<uid>/<pushKey>        ActivityPoint
 *   top_members/<period>/<uid>                      MemberPoints
 *   groups/<key>                                    Group (backend)
 *   complexes/<key>                                 Complex (backend)
 *   app_properties/<appName>                        AppProperties (backend)
 *   app_version/version                             latest app version, a number (backend)
 *   events/<countryCode>/<key>                      Event (backend)
 *   announcements/<groupName>/<id>                  Announcement
 *   users_groups/<uid>/<baseRootPath>/<group name in lower case>   UserJoinedGroup
 *   private_messages/<roomId>/<pushKey>             FriendlyMessage (roomId = Utils.roomId(a, b))
 *   messages_list/<uid>/room_id/<otherUid>          roomId
 *   <root>/community_topic                          the community topic, a string (backend)
 *   <root>/members/<uid>                            time the user joined, in ms
 *   <root>/posts/<postId>                           UserPost
 *   <root>/post_likes/<postId>/<uid>                like count given by <uid>
 *   <root>/post_comments/<postId>/<commentId>       Comment
 *   <root>/post_unsubscribed/<postId>/<uid>         true: <uid> opted out of the post's notifications
 *   <root>/reported_posts/<pushKey>                 ReportedPost
 *   <root>/reported_comments/<pushKey>              ReportedComment
 *   <root>/forum_messages/<pushKey>                 FriendlyMessage
 * Storage: profile_images/<uid>, group_images/<Group.image_name> (backend),
 *   <root>/post_images/<postId>, <root>/comment_images/<commentId>, announcements/<groupName>/<id>.
 * Base URLs, each overridable by a Java system property: welvirex.newsBaseUrl (news API).
 */

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.welvirex.app.AppProperties
import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.community.models.Comment
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.constants.Constants
import com.welvirex.app.events.Event
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.forum.models.ReportedComment
import com.welvirex.app.forum.models.ReportedPost
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.groups.UserJoinedGroup
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.leaderboard.MemberPoints
import com.welvirex.app.location.Group
import com.welvirex.app.location.complexes.Complex
import com.welvirex.app.news.models.GoogleRSS
import com.welvirex.app.news.models.NewsResponse
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.Utils
import com.welvirex.app.utils.WelviRexUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query as UrlQuery

/**
 * The one data-access object. Reads emit once, except the message lists, which emit the whole
 * history again after each change until disposed. Writes start on subscription.
 */
object service {
    /**
     * This is how many totals getTopMembers reads with limitToLast.
     */
    private const val TOP_MEMBERS = 10
    /**
     * This is how many uids getLatestMembers returns.
     */
    private const val LATEST_MEMBERS = 10

    /**
     * service is a singleton object, so this always returns the same instance.
     */
    fun getSharedInstance() = this

    // Users and their images

    fun getUserInfo(userId: String?): Observable<UserModel> = getUserInfoSingle(userId).toObservable()

    /** A user with no record comes back with only its uid and a null photoUrl. */
    fun getUserInfoSingle(userId: String?): Single<UserModel> =
        ref("users/$userId").once().map { it.getValue(UserModel::class.java) ?: UserModel(uid = userId ?: "", photoUrl = null) }

    /**
     * setValue replaces the whole users/<uid> record, so fields missing from userModel are
     * dropped.
     */
    fun addUserToDatabase(userModel: UserModel): Observable<String> =
        set("users/${userModel.uid}", userModel).map { userModel.uid }.toObservable()

    fun updateLastLoginTime(userId: String): Single<Boolean> = set("users/$userId/lastLoginTime", Utils.getCurrentTimeStamp())

    /**
     * Only this one child is written; the rest of the user record stays.
     */
    fun updateUserProfileField(userId: String, fieldname: String, fieldtext: String): Observable<String> =
        set("users/$userId/$fieldname", fieldtext).map { "Profile updated" }.toObservable()

    /** Empty when the user has no image. */
    fun getProfileImageUrl(userId: String): Single<String> = ref("users/$userId/photoUrl").once().map { it.text() }

    /**
     * This writes for the signed-in user only, whatever uid the caller holds.
     */
    fun updateUserProfileImage(photoUrl: String): Observable<String> =
        set("users/$me/photoUrl", photoUrl).map { photoUrl }.toObservable()

    /** Stores the file as the user's profile image and emits its URL. */
    fun uploadImageToFirebase(rootPathForData: String, userId: String, file: Uri?): Single<String> =
        upload("profile_images/$userId", file).flatMap { url -> set("users/$userId/photoUrl", url).map { url } }

    fun addNewDeviceTokenForPushNotifications(token: String?, userId: String?): Single<ArrayList<String>> =
        ref("device_tokens/$userId").once().flatMap { s ->
            val tokens = s.children.mapTo(ArrayList()) { it.text() }
            // A null token, or one already stored, writes nothing and emits the list as read.
            // Registering again therefore leaves one entry.
            if (token == null || token in tokens) Single.just(tokens)
            else ref("device_tokens/$userId").push().setValue(token).asSingle { tokens.apply { add(token) } }
        }

    /** The user's latest token, or empty. */
    fun getTokenForUser(userId: String): Single<String> =
        ref("device_tokens/$userId").once().map { s -> s.children.lastOrNull()?.text() ?: "" }

    // Admins and blocks

    fun isUserAdmin(): Single<Boolean> = ref("admins/$me").once().map { it.value == true }

    /**
     * The block is stored under the current user. checkIfBlockedByUser reads the opposite
     * direction.
     */
    fun blockUser(userId: String): Single<Boolean> = set("blocked_users/$me/$userId", true)

    /**
     * Removing a block that does not exist still succeeds.
     */
    fun unBlockUser(userId: String): Single<Boolean> = remove("blocked_users/$me/$userId")

    /** The uids the current user has blocked. */
    fun getBlockedUsers(): Single<ArrayList<String>> = ref("blocked_users/$me").once().map { it.keys() }

    /** Pair(userId, true) when userId has blocked the current user. */
    fun checkIfBlockedByUser(userId: String): Observable<Pair<String, Boolean>> =
        ref("blocked_users/$userId/$me").once().map { Pair(userId, it.value == true) }.toObservable()

    // Points and top members

    fun addActivityPoint(activityPoint: ActivityPoint): Single<Boolean> = Single.defer {
        // defer reads period at subscription, so the point is filed under the period current when
        // the write runs. Each push makes a new key, so the same action sent twice counts twice.
        ref("activity_points/$period/${activityPoint.actionUserUId}").push().setValue(activityPoint).asSingle { true }
    }

    /**
     * This returns only the current period's points.
     */
    fun getActivityPointsForUser(userId: String): Observable<List<ActivityPoint>> =
        ref("activity_points/$period/$userId").once().map<List<ActivityPoint>> { it.list(ActivityPoint::class.java) }.toObservable()

    /**
     * This overwrites the stored total with points and never adds to it; the caller does the
     * summing.
     */
    fun updateTopMembers(userId: String, points: Int): Single<Boolean> = set("top_members/$period/$userId", MemberPoints(userId, points))

    /**
     * A user with no entry this period reads as zero points.
     */
    fun getMemberPoints(userId: String): Observable<MemberPoints> =
        ref("top_members/$period/$userId").once().map { it.getValue(MemberPoints::class.java) ?: MemberPoints(userId, 0) }.toObservable()

    fun getTotalMemberPoints(userId: String): Observable<Int> = getMemberPoints(userId).map { it.points }

    /** The highest totals of the period, highest first. */
    fun getTopMembers(): Single<ArrayList<MemberPoints>> =
        ref("top_members/$period").orderByChild("points").limitToLast(TOP_MEMBERS).once()
            .map { it.list(MemberPoints::class.java).apply { reverse() } }

    // Posts, likes, comments and reports

    /**
     * Up to numberOfPosts posts, newest first: the newest ones when lastPostId is empty, else the
     * ones before lastPostId.
     */
    fun getPosts(rootPathForData: String, lastPostId: String, numberOfPosts: Int): Observable<ArrayList<UserPost>> {
        // Push keys sort by creation time, so key order is age order.
        val posts = ref("$rootPathForData/posts").orderByKey()
        // endAt is inclusive, so one extra post is asked for and lastPostId is dropped below. For
        // example, numberOfPosts 10 asks for 11 and keeps the 10 older ones. Near the end the page
        // is short, and finally empty.
        val page = if (lastPostId.isEmpty()) posts.limitToLast(numberOfPosts) else posts.endAt(lastPostId).limitToLast(numberOfPosts + 1)
        // limitToLast returns the oldest first, hence the reverse.
        return page.once().map { s ->
            s.children.filter { it.key != lastPostId }.mapNotNullTo(ArrayList()) { it.getValue(UserPost::class.java) }.apply { reverse() }
        }.toObservable()
    }

    /** The posts of userId after afterPostId (all when empty), oldest first. */
    fun getUserPosts(rootPathForData: String, userId: String, afterPostId: String): Single<ArrayList<UserPost>> =
        ref("$rootPathForData/posts").orderByChild("userId").equalTo(userId).once().map { s ->
            s.children.filter { it.key!! > afterPostId }.mapNotNullTo(ArrayList()) { it.getValue(UserPost::class.java) }
        }

    /** Sets userPost.postId, stores the post with its image and emits the post id. */
    fun uploadPost(userPost: UserPost, uri: Uri?, rootPathForData: String): Observable<String> = Single.defer {
        // push() makes the key locally, with no network call, so postId is known before the image
        // upload.
        val post = ref("$rootPathForData/posts").push()
        // The caller's object gets the id even when the upload later fails.
        userPost.postId = post.key!!
        // With no file, the current postImage is kept. Only the stored copy carries the new URL;
        // the caller's userPost keeps the old one.
        imageOf("$rootPathForData/post_images/${post.key}", uri, userPost.postImage)
            .flatMap { url -> post.setValue(userPost.copy(postImage = url)).asSingle { userPost.postId } }
    }.toObservable()

    /** Emits the post's new like total. */
    fun logLikeForPost(rootPathForData: String, postId: String, userId: String, count: Int): Single<String> =
        set("$rootPathForData/post_likes/$postId/$userId", count).flatMap { likeCount(rootPathForData, postId) }.map { it.toString() }

    /** Emits the post's new like total. */
    fun deleteLikeFromPost(rootPathForData: String, postId: String, userId: String): Single<String> =
        remove("$rootPathForData/post_likes/$postId/$userId").flatMap { likeCount(rootPathForData, postId) }.map { it.toString() }

    /** Non-empty when userId likes the post. */
    fun getUserLikeForPost(rootPathForData: String, userId: String, postId: String): Single<String> =
        ref("$rootPathForData/post_likes/$postId/$userId").once().map { it.text() }

    /**
     * This counts the users who liked the post, not the sum of their counts; see likeCount.
     */
    fun getTotalLikesForPost(rootPathForData: String, postId: String): Observable<Int> = likeCount(rootPathForData, postId).toObservable()

    /**
     * Comments come back in key order, oldest first.
     */
    fun getPostComments(postId: String, rootPathForData: String): Single<ArrayList<Comment>> =
        ref("$rootPathForData/post_comments/$postId").once().map { it.list(Comment::class.java) }

    /** Sets the comment's id and image, stores it and emits the image URL (empty without image). */
    fun uploadComment(comment: Comment, uri: Uri?, rootPathForData: String): Observable<String> = Single.defer {
        // The key is made locally, so the comment id and its image path agree before the upload.
        val entry = ref("$rootPathForData/post_comments/${comment.postId}").push()
        comment.commentId = entry.key!!
        // Unlike uploadPost, this changes the caller's comment itself, commentImage included.
        imageOf("$rootPathForData/comment_images/${entry.key}", uri, comment.commentImage).flatMap { url ->
            comment.commentImage = url
            entry.setValue(comment).asSingle { url }
        }
    }.toObservable()

    /**
     * Both postId and commentId must be set on comment.
     */
    fun deleteCommentFromPost(rootPathForData: String, comment: Comment): Single<String> =
        remove("$rootPathForData/post_comments/${comment.postId}/${comment.commentId}").map { "Comment deleted" }

    /** Removes the post with its likes and comments. */
    fun deletePost(rootPathForData: String, post: UserPost): Single<String> = Single.zip(
        remove("$rootPathForData/posts/${post.postId}"),
        remove("$rootPathForData/post_likes/${post.postId}"),
        remove("$rootPathForData/post_comments/${post.postId}")
    ) { _, _, _ -> "Post deleted" }

    /**
     * Each report gets a new key, so repeated reports are all kept.
     */
    fun reportPost(rootPathForData: String, reportedPost: ReportedPost): Single<String> =
        push("$rootPathForData/reported_posts", reportedPost).map { "Post reported" }

    fun reportPostComment(rootPathForData: String, comment: ReportedComment): Single<String> =
        push("$rootPathForData/reported_comments", comment).map { "Comment reported" }

    /**
     * Only the current user's opt-out changes; removeUserFromUnsubscribeList undoes it.
     */
    fun unsubscribeUserFromPost(postId: String, rootPathForData: String): Single<String> =
        set("$rootPathForData/post_unsubscribed/$postId/$me", true).map { "You will not get notifications for this post" }

    fun removeUserFromUnsubscribeList(postId: String, rootPathForData: String): Single<String> =
        remove("$rootPathForData/post_unsubscribed/$postId/$me").map { "You will get notifications for this post" }

    /** True when the current user opted out of the post's notifications. */
    fun getPostUnSubscribedStatus(postId: String, rootPathForData: String): Single<Boolean> =
        ref("$rootPathForData/post_unsubscribed/$postId/$me").once().map { it.value == true }

    // Community, groups and members

    fun getCommunityTopic(rootPathForData: String): Single<String> = ref("$rootPathForData/community_topic").once().map { it.text() }

    /** The uids of the members who joined last, newest first. */
    fun getLatestMembers(rootPathForData: String): Single<ArrayList<String>> =
        ref("$rootPathForData/members").orderByValue().limitToLast(LATEST_MEMBERS).once().map { it.keys().apply { reverse() } }

    /**
     * The value is the join time in ms, which getLatestMembers orders by. Joining again resets it.
     */
    fun addUserToGroup(userId: String, rootPathData: String): Single<String> =
        set("$rootPathData/members/$userId", System.currentTimeMillis()).map { "You have joined the group" }

    fun removeUserFromGroupMembers(userId: String, rootPathForData: String): Single<Boolean> = remove("$rootPathForData/members/$userId")

    /** The time the user joined, or empty when not a member. */
    fun getUserMembership(userId: String, rootPathData: String): Single<String> =
        ref("$rootPathData/members/$userId").once().map { it.text() }

    /**
     * The uids come back in key order.
     */
    fun getMembersOfGroupList(rootPathForData: String): Observable<ArrayList<String>> =
        ref("$rootPathForData/members").once().map { it.keys() }.toObservable()

    /** Up to limit member uids after nodeId (from the first when empty), in uid order. */
    fun getMembersOfGroup(limit: Int, nodeId: String?, rootPathForData: String?, appName: String?): Single<ArrayList<String>> =
        ref("$rootPathForData/members").once().map { s -> s.keys().filter { it > (nodeId ?: "") }.take(limit).toCollection(ArrayList()) }

    /** Members whose display name contains query, ignoring case. */
    fun getMemberSearch(query: String?, rootPathForData: String?): Observable<ArrayList<UserModelWithImages>> =
        Single.zip(ref("$rootPathForData/members").once(), ref("users").once()) { members, users ->
            val ids = members.keys()
            // The whole users node is read and filtered here. A member without a users record is
            // left out.
            users.children.filter { it.key in ids }.mapNotNull { it.getValue(UserModel::class.java) }
                .filter { it.display_name.contains(query ?: "", true) }
                .mapTo(ArrayList()) { UserModelWithImages(it, it.photoUrl ?: "") }
        }.toObservable()

    /**
     * Up to limit users after nodeId, in uid order; for searchingArea "city" or "state" only those
     * whose field equals searchingValue, ignoring case.
     */
    fun getUsersPaging(context: Context, limit: Int, searchingArea: String?, searchingValue: String?, nodeId: String?): Observable<ArrayList<UserModel>> =
        ref("users").once().map { s ->
            s.children.filter {
                // Keys compare as strings, like Firebase key order, and the filter runs before
                // take, so one page may scan many rows. !! is reached only for city or state, so a
                // null or other searchingArea skips the field check.
                it.key!! > (nodeId ?: "") &&
                    (searchingArea !in listOf("city", "state") || it.child(searchingArea!!).text().equals(searchingValue, true))
            }.take(limit).mapNotNullTo(ArrayList()) { it.getValue(UserModel::class.java) }
        }.toObservable()

    fun getGroups(): Single<ArrayList<Group>> = ref("groups").once().map { it.list(Group::class.java) }

    fun getComplexes(): Single<ArrayList<Complex>> = ref("complexes").once().map { it.list(Complex::class.java) }

    /** Pair(groupId, URL of the stored image named groupName), the URL empty when there is none. */
    fun getGroupImageUrl(groupName: String, groupId: Int): Single<Pair<Int, String>> = Single.defer {
        // defer reaches Storage once per subscription. Any failure, a missing image included,
        // becomes an empty URL with the same groupId, so the caller can still match it.
        FirebaseStorage.getInstance().getReference("group_images/$groupName").downloadUrl.asSingle { Pair(groupId, it.toString()) }
    }.onErrorReturnItem(Pair(groupId, ""))

    /**
     * The key is the lower-cased group name, so names that differ only by case share one entry.
     * The remove call uses the same path.
     */
    fun addUserGroup(userId: String, baseRootPath: String, group: UserJoinedGroup): Single<String> =
        set(joinedGroupPath(userId, baseRootPath, group), group).map { group.group.name }

    fun getUsersJoinedGroups(userId: String, baseRootPath: String): Single<ArrayList<UserJoinedGroup>> =
        ref("users_groups/$userId/$baseRootPath").once().map { it.list(UserJoinedGroup::class.java) }

    fun removeUserFromUserJoinedGroup(userId: String, baseRootPath: String, group: UserJoinedGroup): Single<Boolean> =
        remove(joinedGroupPath(userId, baseRootPath, group))

    // Announcements, app properties, events and news

    fun getAnnouncements(groupName: String, appName: String): Single<ArrayList<Announcement>> =
        ref("announcements/$groupName").once().map { it.list(Announcement::class.java) }

    /** Sets the announcement's id and image, stores it and emits the id. */
    fun uploadAnnouncement(announcement: Announcement, uri: Uri?, groupName: String): Single<String> = Single.defer {
        // The key is made locally, so the id and the image path agree before the upload.
        val entry = ref("announcements/$groupName").push()
        announcement.id = entry.key!!
        imageOf("announcements/$groupName/${entry.key}", uri, announcement.imageUrl).flatMap { url ->
            announcement.imageUrl = url
            entry.setValue(announcement).asSingle { announcement.id }
        }
    }

    fun deleteAnnouncement(id: String, groupName: String): Single<Boolean> = remove("announcements/$groupName/$id")

    /** The stored properties, or the defaults when none are stored. */
    fun getAppProperties(appName: String): Single<AppProperties> =
        ref("app_properties/$appName").once().map { it.getValue(AppProperties::class.java) ?: AppProperties() }

    /**
     * A null value removes the stored properties, so getAppProperties then returns the defaults.
     */
    fun setAppProperties(appProperties: AppProperties?, appName: String): Single<Boolean> = set("app_properties/$appName", appProperties)

    /**
     * A missing or non-number value reads as 0.
     */
    fun getLatestAppVersion(): Single<Long> = ref("app_version/version").once().map { (it.value as? Number)?.toLong() ?: 0L }

    fun getEventsObsv(countryCode: String): Observable<ArrayList<Event>> =
        ref("events/$countryCode").once().map { it.list(Event::class.java) }.toObservable()

    /**
     * The raw body is returned because the Retrofit built below has no converter; Gson parses it
     * instead.
     */
    internal interface NewsApi {
        @GET("top-headlines")
        fun topHeadlines(@UrlQuery("q") area: String?, @UrlQuery("apiKey") apiKey: String): Call<ResponseBody>
    }

    /** Top headlines about the area, the place name the user chose. */
    fun getGoogleRSSObsv(area: String?): Single<ArrayList<GoogleRSS>> = Single.fromCallable {
        // execute() blocks, so this must be subscribed off the main thread. The base URL must end
        // in "/" or Retrofit throws. A reply with no body becomes an HttpException, and null
        // articles give an empty list.
        val response = Retrofit.Builder().baseUrl(System.getProperty("welvirex.newsBaseUrl", Constants.googleNewsUrlBase)).build()
            .create(NewsApi::class.java).topHeadlines(area, Constants.googleNewsApiKey).execute()
        (response.body() ?: throw HttpException(response)).use { body ->
            ArrayList(Gson().fromJson(body.charStream(), NewsResponse::class.java).articles?.toList() ?: emptyList())
        }
    }

    // Messages

    fun getPrivateMessages(context: Context, roomId: String): Observable<ArrayList<FriendlyMessage>> =
        ref("private_messages/$roomId").live().map { it.list(FriendlyMessage::class.java) }

    /**
     * Room ids come back in key order, that is, by the other user's uid.
     */
    fun getMessagesRoomIdsList(context: Context, userId: String): Observable<ArrayList<String>> =
        ref("messages_list/$userId/room_id").once().map { s -> s.children.mapTo(ArrayList()) { it.text() } }.toObservable()

    /** The messages of the community the preferences hold. */
    fun getForumMessages(context: Context): Observable<ArrayList<FriendlyMessage>> =
        ref("${WelviRexPreferences(context).rootPathForData}/forum_messages").live().map { it.list(FriendlyMessage::class.java) }

    // Helpers

    private val me: String get() = FirebaseAuth.getInstance().currentUser?.uid ?: ""

    /**
     * This is read on every call, so a running app moves to the new period when the month changes.
     */
    private val period: String get() = WelviRexUtils.getCurrentPeriod()

    private fun ref(path: String) = FirebaseDatabase.getInstance().getReference(path)

    private fun joinedGroupPath(userId: String, baseRootPath: String, group: UserJoinedGroup) =
        "users_groups/$userId/$baseRootPath/${group.group.name.lowercase()}"

    /**
     * This counts children, one per liking user, and ignores their stored values. For example, two
     * users with counts 3 and 1 give 2.
     */
    private fun likeCount(rootPathForData: String, postId: String): Single<Int> =
        ref("$rootPathForData/post_likes/$postId").once().map { it.childrenCount.toInt() }

    /**
     * defer starts a new write on each subscription; without it the write would start as soon as
     * the Single is built.
     */
    private fun set(path: String, value: Any?): Single<Boolean> = Single.defer { ref(path).setValue(value).asSingle { true } }

    private fun remove(path: String): Single<Boolean> = Single.defer { ref(path).removeValue().asSingle { true } }

    /**
     * This always adds a new child and never overwrites one.
     */
    private fun push(path: String, value: Any): Single<Boolean> = Single.defer { ref(path).push().setValue(value).asSingle { true } }

    /** Uploads the file to Storage at path and emits its download URL. */
    private fun upload(path: String, file: Uri?): Single<String> = Single.defer {
        val stored = FirebaseStorage.getInstance().getReference(path)
        // The download URL exists only after the upload finishes, so it is asked for second.
        stored.putFile(file).asSingle { }.flatMap { stored.downloadUrl.asSingle { it.toString() } }
    }

    /** The uploaded file's URL, or current when there is no file. */
    private fun imageOf(path: String, file: Uri?, current: String): Single<String> =
        if (file == null) Single.just(current) else upload(path, file)

    /**
     * This emits once, when the task completes; a failure without an exception becomes
     * IllegalStateException. Disposing does not stop the task.
     */
    private fun <T, R : Any> Task<T>.asSingle(result: (T?) -> R): Single<R> = Single.create { emitter ->
        addOnCompleteListener { task ->
            if (task.isSuccessful) emitter.onSuccess(result(task.result))
            else emitter.onError(task.exception ?: IllegalStateException("Task failed"))
        }
    }

    /**
     * This reads once; Firebase drops the listener after the first value or cancel.
     */
    private fun Query.once(): Single<DataSnapshot> = Single.create { emitter ->
        addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = emitter.onSuccess(snapshot)
            override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
        })
    }

    /**
     * The whole node is emitted again on every change, until disposal removes the listener.
     */
    private fun Query.live(): Observable<DataSnapshot> = Observable.create { emitter ->
        val listener = addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = emitter.onNext(snapshot)
            override fun onCancelled(error: DatabaseError) = emitter.onError(error.toException())
        })
        emitter.setCancellable { removeEventListener(listener) }
    }

    /**
     * Null child values are skipped, but a child that cannot map to type makes getValue throw and
     * fails the whole read.
     */
    private fun <T : Any> DataSnapshot.list(type: Class<T>): ArrayList<T> = children.mapNotNullTo(ArrayList()) { it.getValue(type) }

    private fun DataSnapshot.keys(): ArrayList<String> = children.mapNotNullTo(ArrayList()) { it.key }

    /**
     * A missing value reads as empty and any other value as its text, for example 1700000000000 as
     * "1700000000000".
     */
    private fun DataSnapshot.text(): String = value?.toString() ?: ""
}
