/*
 * Records who reported a Comment; an omitted dateReported calls Utils.getCurrentTimeStamp() anew
 * at each construction.
 */
package com.welvirex.app.forum.models

import com.welvirex.app.community.models.Comment
import com.welvirex.app.utils.Utils

data class ReportedComment(
    val user_reporting_comment: String = "",
    val comment_reported: Comment = Comment(),
    val dateReported: String = Utils.getCurrentTimeStamp()
)
