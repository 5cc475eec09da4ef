/*
 * Records who reported a UserPost; every parameter has a default, so a no-argument constructor
 * exists.
 */
package com.welvirex.app.forum.models

import com.welvirex.app.community.models.UserPost
import com.welvirex.app.utils.Utils

data class ReportedPost(
    val user_reporting_post: String = "",
    val post_reported: UserPost = UserPost(),
    val dateReported: String = Utils.getCurrentTimeStamp()
)
