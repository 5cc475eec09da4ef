package com.welvirex.app.announcements.models

import android.view.View
import android.view.ViewParent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.welvirex.app.R

/**
 * Epoxy model for one announcement card: its image and title. A tap on the card calls listener,
 * a tap on the image calls imageListener.
 */
class AnnouncementAdapter(
    val announcement: Announcement,
    val listener: () -> Unit,
    val imageListener: () -> Unit
) : EpoxyModelWithHolder<AnnouncementAdapter.AnnouncementHolder>() {

    override fun createNewHolder(parent: ViewParent) = AnnouncementHolder(parent)

    override fun getDefaultLayout(): Int {
        return R.layout.announcement_item
    }

    override fun bind(holder: AnnouncementHolder) {
        // super.bind runs first so Epoxy's own binding happens before the views are set.
        super.bind(holder)
        holder.title.text = announcement.title
        // An empty image URL leaves the placeholder, so a recycled card shows no earlier image.
        if (announcement.imageUrl.isNotEmpty()) {
            // The placeholder shows until the new image arrives, so a recycled card does not show
            // its old image meanwhile.
            Glide.with(holder.image.context).load(announcement.imageUrl).placeholder(R.drawable.placeholder).into(holder.image)
        } else {
            holder.image.setImageResource(R.drawable.placeholder)
        }
        // Both listeners are set again on every bind, replacing those of the announcement the
        // recycled holder showed before.
        holder.layout.setOnClickListener { listener() }
        holder.image.setOnClickListener { imageListener() }
    }

    /**
     * Views are looked up once in bindView and reused for every later bind.
     */
    class AnnouncementHolder(parent: ViewParent) : EpoxyHolder(parent) {
        lateinit var layout: LinearLayout
        lateinit var image: ImageView
        lateinit var title: TextView

        override fun bindView(itemView: View) {
            layout = itemView.findViewById(R.id.announcement_item_layout)
            image = itemView.findViewById(R.id.announcement_item_image)
            title = itemView.findViewById(R.id.announcement_item_title)
        }
    }
}
