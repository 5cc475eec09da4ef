/*
 * Shows a horizontal strip of top members as one Epoxy model wrapping a nested RecyclerView. On
 * every bind, the inner holder builds a new MainAnnouncementAdapter and attaches it with a
 * horizontal LinearLayoutManager. It then adds one entry per user, in list order, through
 * addTopMembersModel. Each entry's click opens MemberProfileActivity with that user passed as a
 * Serializable extra.
 */
package com.welvirex.app.announcements.topmembers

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
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.memberprofile.MemberProfileActivity

import java.io.Serializable

class TopMembersModel(private val context: Context, private val usersList:List<UserModelWithImages>)
    : EpoxyModelWithHolder<TopMembersModel.ItemHolder>() {

    init {
        // Every instance gets this same fixed id, so Epoxy treats any TopMembersModel as the same
        // item when it diffs rebuilt lists.
        id("TopMembersModel")
    }

    override fun createNewHolder(parent: ViewParent): ItemHolder {
       return ItemHolder(parent)
    }

    override fun bind(holder: ItemHolder) {
        holder.bind(context)
    }

    override fun getDefaultLayout(): Int {
        return R.layout.announcement_sections_list_topmembers
    }

    /**
     * Lets Epoxy save and restore this item's view state, such as the nested list's scroll
     * position, when it is recycled and shown again.
     */
    override fun shouldSaveViewState(): Boolean {
        return true
    }


    inner class ItemHolder(parent: ViewParent) : EpoxyHolder(parent){

        private lateinit var  sectionList: RecyclerView
        private var adapter: MainAnnouncementAdapter? =
            null


        override fun bindView(itemView: View) {

            sectionList = itemView.findViewById(R.id.announcement_section_recyclerview)

        }

        fun bind(context: Context){

             adapter =
                MainAnnouncementAdapter()
            sectionList.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
            sectionList.adapter = adapter

            // Each lambda captures its own i, so tapping the third entry opens the profile of
            // usersList[2].
            for(i in 0 until usersList.size){
                adapter?.addTopMembersModel(usersList[i]){
                    //handle the profile click
                    val intent = Intent(context, MemberProfileActivity::class.java)
                    // The cast needs UserModelWithImages to implement Serializable, otherwise it
                    // throws ClassCastException when the card is clicked.
                    intent.putExtra(MemberListActivity.USER_INFO, usersList[i] as Serializable)
                    context.startActivity(intent)
                }
            }

        }
    }
}
