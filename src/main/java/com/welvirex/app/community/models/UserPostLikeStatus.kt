/*
 * Pairs a post with the viewer's like state, its comments and subscription, which defaults to
 * true.
 */
package com.welvirex.app.community.models

import java.io.Serializable

class UserPostLikeStatus(val userPost: UserPost,
                         var isLiked: Boolean,
                         var comments: ArrayList<Comment> = arrayListOf(),
                         var subscribed: Boolean = true): Serializable
