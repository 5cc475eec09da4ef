package com.welvirex.app.community.models

import java.io.Serializable

/**
 * Every field has a default, so an instance can be built with no arguments. Serializable allows
 * passing it between components.
 */
data class Comment(
    val postId: String = "", // ID of the post to which this comment belongs
    var commentId: String = "", // Unique ID of the comment
    val commentText: String = "", // Text content of the comment
    var commentImage: String = "", // to store image
    val userId: String = "", // ID of the user who posted the comment
    val dateTime: String = "", // Timestamp when the comment was posted
    var username: String = ""

):Serializable {}
