/*
 * Diffing Epoxy adapter whose helper methods each wrap one item in its model class and append it,
 * in call order. Appending does not refresh the list on its own. Callers must then call update, or
 * clear, so notifyModelsChanged runs the diff.
 */
package com.welvirex.app.announcements.models

import android.content.Context
import com.airbnb.epoxy.EpoxyAdapter
import com.welvirex.app.announcements.influencerposts.InfluencerPostsAdapter
import com.welvirex.app.announcements.topmembers.TopMembersAdapter
import com.welvirex.app.announcements.youtubefeed.Entry
import com.welvirex.app.announcements.youtubefeed.VideoAdapter
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.forum.models.UserModelWithImages

class MainAnnouncementAdapter : EpoxyAdapter() {

    init {
        // Diffing lets notifyModelsChanged compare the old and new model lists by id instead of
        // rebinding every row.
        enableDiffing()
    }
    fun clear(){
        removeAllModels()
        notifyModelsChanged()
    }

    fun update(){
        notifyModelsChanged()
    }

    fun addAnnouncementModel(announcement: Announcement, listener: () -> Unit, imageListener:()->Unit) {
        this.addModel(AnnouncementAdapter(announcement, listener,imageListener))
    }

    fun addTopMembersModel(userModelWithImages: UserModelWithImages, listener: () -> Unit) {
        this.addModel(TopMembersAdapter(userModelWithImages, listener))
    }

    /**
     * Headers made here get an empty sub-header and a no-op listener, so their sub-header text is
     * never set or made visible.
     */
    fun addHeaderModel(title: String, context: Context,headerType: AnnouncementsHeaderModel.HeaderType) {
        this.addModel(
            AnnouncementsHeaderModel(
                context,
                title,
                "",headerType
            ) {
            })
    }

    fun addYoutubeVideoModel(videoItem: Entry, listener: (videoId: String) -> Unit) {
        this.addModel(VideoAdapter(videoItem,listener))

    }

    fun addInfluencerPostsModel(
        userPost: UserPostLikeStatus,
        context: Context,
        listener: () -> Unit
    ) {
        this.addModel(InfluencerPostsAdapter(context,userPost,listener))
    }

}
