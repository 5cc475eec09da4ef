/*
 * Bundles a comment with its author's UserModelWithImages and an optional, mutable LinearLayout
 * reference, marked Serializable.
 */
package com.welvirex.app.community.models

import android.widget.LinearLayout
import com.welvirex.app.forum.models.UserModelWithImages
import java.io.Serializable

data class CommentWithUserInfo(
    val comment: Comment,
    val userModelWithImages: UserModelWithImages,
    var removeLayout: LinearLayout? = null
):Serializable
