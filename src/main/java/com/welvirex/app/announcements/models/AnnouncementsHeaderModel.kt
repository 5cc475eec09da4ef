/*
 * Epoxy model that draws a section header, choosing its layout from the header type and filling in
 * a title and an optional sub-header link. The holder looks up both text views in bindView. After
 * that, bind sets the title, shows the sub-header only when it has text, and sends clicks on it to
 * the listener.
 */
package com.welvirex.app.announcements.models

import android.content.Context
import android.view.View
import android.view.ViewParent
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.welvirex.app.R
import java.util.Calendar
import java.util.Locale

class AnnouncementsHeaderModel(
    private val context: Context,
    private val headerName: String,
    val subHeaderName: String? = "",
    val headerType: HeaderType,
    val listener: () -> Unit
) : EpoxyModelWithHolder<AnnouncementsHeaderModel.ItemHolder>() {
    init {
        // The id comes only from the header name, so two headers with the same name get the same
        // id in a diffing adapter.
        id("$headerName Model")
    }

    override fun getDefaultLayout(): Int {
        return getLayout(headerType)
    }

    /**
     * InfluencerPosts has no branch of its own, so it falls through to the generic header layout.
     */
    fun getLayout(headerType: HeaderType): Int {
        return when (headerType) {
            HeaderType.Members -> R.layout.header_layout_members
            HeaderType.Sponsors -> R.layout.header_layout_sponsors
            HeaderType.Highlights -> R.layout.header_layout_highlights
            HeaderType.Youtube -> R.layout.header_layout_youtube
            else -> R.layout.header_layout
        }
    }

    override fun createNewHolder(parent: ViewParent): ItemHolder {
        return ItemHolder(parent)
    }


    override fun bind(holder: ItemHolder) {
        holder.bind(context)
    }


    override fun shouldSaveViewState(): Boolean = true

    enum class HeaderType {
        Members,
        Sponsors,
        Highlights,
        Youtube,
        InfluencerPosts
    }

    inner class ItemHolder(parent: ViewParent) : EpoxyHolder(parent) {

        private lateinit var header: TextView
        private lateinit var subHeaderTextView: TextView
        private var adapter: MainAnnouncementAdapter? = null

        /**
         * Runs once per holder before bind, which needs both lateinit views already set.
         */
        override fun bindView(itemView: View) {
            header = itemView.findViewById(R.id.header_textView)
            subHeaderTextView = itemView.findViewById(R.id.header_see_more_textView)
        }

        fun bind(context: Context) {
            adapter = MainAnnouncementAdapter()
            header.text = headerName
            subHeaderName?.let {
                // A null or empty sub-header leaves the view's text and visibility as they were,
                // so they keep whatever the layout or an earlier bind gave them.
                if (it.isNotEmpty()) {
                    subHeaderTextView.text = subHeaderName
                    subHeaderTextView.visibility = View.VISIBLE
                }
            }
            subHeaderTextView.setOnClickListener {
                listener()
            }
            val monthDisplayName: String =
                Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
            adapter?.addHeaderModel("$headerName$monthDisplayName", context, headerType)
        }

    }
}
