/*
 * Bundles four lists: top members, announcements, video entries and influencer posts. Each one
 * starts out empty.
 */
package com.welvirex.app.announcements.models

import com.welvirex.app.announcements.youtubefeed.Entry
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.forum.models.UserModelWithImages

/**
 * The last two lists are nullable, so readers must handle null as well as empty.
 */
data class MainAnnouncmentModel(
    var topMembers: List<UserModelWithImages> = kotlin.collections.ArrayList(),
    var announcements: List<Announcement> = kotlin.collections.ArrayList(),
    var youtubeVideos: List<Entry>? = kotlin.collections.ArrayList(),
    var influencerPosts: List<UserPostLikeStatus>? = kotlin.collections.ArrayList(),
)
