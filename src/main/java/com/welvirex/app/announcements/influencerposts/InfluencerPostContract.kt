/*
 * Groups the interfaces of an influencer post screen: the presenter takes screen events such as
 * post and author ids, like toggles and image taps, and the view receives like counts, comments,
 * image URLs and the author profile.
 */
package com.welvirex.app.announcements.influencerposts

import com.welvirex.app.community.models.CommentWithUserInfo
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.forum.models.UserModelWithImages

class InfluencerPostContract {
    interface Presenter {
        fun onCreate(postId: String, authorId: String)
        fun logPostLike(rootPathForData: String, postId: String, userId: String, position: Int, liked: Boolean)
        fun showFullImage(userPost: UserPost)
    }

    /**
     * Declares no methods, so any class can implement it without adding members.
     */
    interface Interactor {


    }

    interface View {
        fun updatePostLike(position: Int, liked: Boolean, numofLikes: Int)
        fun showComments(comments: List<CommentWithUserInfo>)
        fun showFullImage(imageUrl: String)
        fun setUserProfile(userModelWithImages: UserModelWithImages)
    }
}
