package com.welvirex.app.announcements.models

import android.content.Context
import android.view.View
import android.view.ViewParent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.welvirex.app.R

/**
 * Horizontal strip of announcements shown as a single Epoxy model. The listeners get the index of
 * the tapped announcement in the given list.
 */
class AnnouncementModel(
    private val context: Context,
    private val announcements: List<Announcement>,
    private val listener: (Int) -> Unit,
    private val imageListener: (Int) -> Unit,
    modelId: String
) : EpoxyModelWithHolder<AnnouncementModel.ItemHolder>() {

    init {
        // The id lets Epoxy match this strip across rebuilds. Two strips on one page need
        // different modelIds.
        id(modelId)
    }

    override fun createNewHolder(parent: ViewParent) = ItemHolder(parent)

    override fun getDefaultLayout(): Int {
        return R.layout.announcement_sections_list_announcements
    }

    override fun bind(holder: ItemHolder) {
        holder.bind(context, announcements, listener, imageListener)
    }

    /**
     * Keeps the strip's scroll state when the view is recycled.
     */
    override fun shouldSaveViewState(): Boolean = true

    // Epoxy rebinds a model only when it differs from the one it replaces, so the cards take part.
    override fun equals(other: Any?) = super.equals(other) && other is AnnouncementModel && other.announcements == announcements

    /**
     * Announcements count in both equals and hashCode, so equal models hash alike.
     */
    override fun hashCode() = 31 * super.hashCode() + announcements.hashCode()

    // Not inner: a holder is reused for later models, so it binds the data it is given, not its first model's.
    class ItemHolder(parent: ViewParent) : EpoxyHolder(parent) {
        private lateinit var sectionList: RecyclerView

        override fun bindView(itemView: View) {
            sectionList = itemView.findViewById(R.id.announcement_section_recyclerview)
        }

        fun bind(context: Context, announcements: List<Announcement>, listener: (Int) -> Unit, imageListener: (Int) -> Unit) {
            // A fresh adapter on every bind, so cards are never added twice.
            val adapter = MainAnnouncementAdapter()
            // Horizontal and not reversed, so index 0 comes first.
            sectionList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            sectionList.adapter = adapter
            for (i in announcements.indices) {
                // Each listener captures its own loop index. The index refers to the list this
                // model was built with.
                adapter.addAnnouncementModel(announcements[i], { listener(i) }, { imageListener(i) })
            }
        }
    }
}
