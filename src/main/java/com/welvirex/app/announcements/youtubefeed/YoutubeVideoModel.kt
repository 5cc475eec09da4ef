package com.welvirex.app.announcements.youtubefeed

import android.content.Context
import android.view.View
import android.view.ViewParent
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.welvirex.app.R
import com.welvirex.app.announcements.models.MainAnnouncementAdapter

// Epoxy model showing the YouTube videos in a horizontal list
class YoutubeVideoModel(private val context: Context, private val videoList: List<Entry>, internal val listener: (String) -> Unit) : EpoxyModelWithHolder<YoutubeVideoModel.ItemHolder>() {
    init {
        // A fixed id marks this as a single section, so Epoxy keeps one instance of it.
        id("YoutubeVideoModel")
    }

    override fun createNewHolder(parent: ViewParent): ItemHolder {
        return ItemHolder(parent)
    }

    override fun bind(holder: YoutubeVideoModel.ItemHolder) {
        holder.bind(context)
    }

    override fun getDefaultLayout(): Int {
        // This layout will only contain a viewgroup that will eventually contain the RecyclerView for the content videos.
        return R.layout.announcement_sections_list_youtube
    }

    inner class ItemHolder(parent: ViewParent) : EpoxyHolder(parent) {
        private lateinit var sectionList: RecyclerView
        private var adapter: MainAnnouncementAdapter? = null

        override fun bindView(itemView: View) {
            // findViewById on the recyclerview inside the layout specified
            sectionList = itemView.findViewById(R.id.announcement_section_recyclerview)
        }

        /**
         * Builds a fresh adapter on every bind, so earlier videos never remain in the list.
         */
        fun bind(context: Context) {
            adapter = MainAnnouncementAdapter()
            sectionList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            sectionList.adapter = adapter
            val decoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
            // A rebound holder keeps the divider it already has.
            if (sectionList.itemDecorationCount == 0) sectionList.addItemDecoration(decoration)
            for (i in videoList.indices) {
                // Videos are added in list order, so the first entry appears leftmost.
                adapter?.addYoutubeVideoModel(videoList[i]) { listener(it) }
            }
        }
    }

    /**
     * Keeps the inner horizontal list's scroll position when the row is recycled.
     */
    override fun shouldSaveViewState(): Boolean {
        return true
    }
}
