/*
 * Epoxy model that shows the given user posts as a horizontal, nested RecyclerView row and opens
 * InfluencerPostActivity for the tapped post. Epoxy calls createNewHolder for each new view, and
 * the holder's bindView looks up the inner RecyclerView. Each bind then builds a fresh
 * MainAnnouncementAdapter with one entry per post, in list order.
 */
package com.welvirex.app.announcements.influencerposts

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewParent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.welvirex.app.R
import com.welvirex.app.announcements.models.MainAnnouncementAdapter
import com.welvirex.app.community.models.UserPostLikeStatus
import java.io.Serializable

class InfluencerPostsModel(private val context: Context, private val userPosts: List<UserPostLikeStatus>) : EpoxyModelWithHolder<InfluencerPostsModel.ItemHolder>() {

    init {
        // The id is a constant string, so every instance of this model has the same Epoxy id
        // whatever posts it holds.
        id("InfluencerPostsModel")
    }

    override fun createNewHolder(parent: ViewParent): ItemHolder {
        return ItemHolder(parent)
    }

    override fun bind(holder: ItemHolder) {
        holder.bind(context)
    }

    override fun getDefaultLayout() = R.layout.announcement_sections_list_influencerposts

    /**
     * Lets Epoxy save and restore the row's view state, such as the nested list's scroll position,
     * when the view is recycled.
     */
    override fun shouldSaveViewState() = true

    inner class ItemHolder(parent: ViewParent) : EpoxyHolder(parent) {

        private lateinit var sectionList: RecyclerView
        private var adapter: MainAnnouncementAdapter? = null

        override fun bindView(itemView: View) {
            sectionList = itemView.findViewById(R.id.announcement_section_recyclerview)
        }

        fun bind(context: Context) {

            adapter = MainAnnouncementAdapter()
            sectionList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            sectionList.adapter = adapter

            for (item in userPosts.indices) {
                adapter?.addInfluencerPostsModel(userPosts[item], context) {
                    val openInfluencerPostActivity = Intent(context, InfluencerPostActivity::class.java)
                    // The tapped post travels under the key influencer_post_item, and the lambda
                    // captures its index.
                    openInfluencerPostActivity.putExtra("influencer_post_item", userPosts[item] as Serializable)
                    context.startActivity(openInfluencerPostActivity)
                }
            }
        }
    }
}
