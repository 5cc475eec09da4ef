/*
 * Holds one post's content, author details and like state. Every field has a default, so a
 * no-argument constructor exists, and the class is Serializable.
 */
package com.welvirex.app.community.models

import java.io.Serializable

data class UserPost(
        var userId: String = "",
        var postId: String = "",
        var userImage: String = "",
        var userDisplayName: String = "",
        val postContent: String = "",
        val rootPathForData: String = "",
        val dateTime: String = "",
        val postImage: String = "",
        var numLikes: Int = 0,
        var liked: Boolean = false): Serializable
