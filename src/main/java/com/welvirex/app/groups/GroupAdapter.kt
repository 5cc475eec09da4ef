/*
 * Renders one row of the groups list as an Epoxy model: the group name, a member count, the image
 * loaded with Glide, a join-or-view button and a leave link. GroupHolder finds the row's views
 * once, in bindView, and keeps the button's layout colors. bind then fills the row on every bind,
 * including a recycled holder. bind reads the chosen group name from the WelviRexPreferences
 * singleton to decide which controls show. Clicks hand the row's UserJoinedGroup to the two
 * callbacks the caller supplies.
 */
package com.welvirex.app.groups

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewParent
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.welvirex.app.R
import com.welvirex.app.preferences.WelviRexPreferences

/**
 * groupListener is fired by the button and leaveGroupListener by the leave link, each with this
 * model's userJoinedGroup.
 */
class GroupAdapter (val userJoinedGroup: UserJoinedGroup,
                    val groupListener: (UserJoinedGroup) -> Unit,
                    val leaveGroupListener: (UserJoinedGroup) -> Unit
): EpoxyModelWithHolder<GroupAdapter.GroupHolder>() {

    override fun bind(holder: GroupHolder) {
        val context = holder.groupLayout.context
        holder.groupTitle.text = userJoinedGroup.group.name

        // Only a count of exactly 1 takes the singular: 1 gives "1 member", while 0 or 5 give "0
        // members" or "5 members".
        if (userJoinedGroup.group.members == 1) {
            holder.groupSubTitle.text = "${userJoinedGroup.group.members} member"
        } else {
            holder.groupSubTitle.text = "${userJoinedGroup.group.members} members"
        }

        // The context comes from the row's own layout, and the placeholder shows until the image
        // loads or if it fails.
        Glide.with(context)
            .load(userJoinedGroup.group.image)
            .placeholder(R.drawable.placeholder)
            .into(holder.groupImageView)

        val name = userJoinedGroup.group.name
        val sharedInstance = WelviRexPreferences.getSharedInstance()
        val groupName = sharedInstance.chosenGroup

        // The group saved as chosen is matched by name, ignoring case, so its row hides the
        // join/view button. Each bind sets the button and the leave link again, as a recycled
        // holder still shows what an earlier bind left.
        if (name.equals(groupName, true)) {
            holder.groupButton.visibility = View.GONE
        } else {
            holder.groupButton.visibility = View.VISIBLE
        }

        // The link is reset to GONE first and shown only when both checks pass: the row is not the
        // chosen group and the user is a member. A non-member row, or the chosen group's row,
        // never shows it.
        holder.leaveGroup.visibility = View.GONE
        if (!name.equals(groupName, true)) {
            if (userJoinedGroup.currentMember) {
                holder.leaveGroup.visibility = View.VISIBLE
                holder.leaveGroup.setOnClickListener {
                    leaveGroupListener(userJoinedGroup)
                }
            }
        }

        // Member rows get the "view group" label, a gray tint, black text and the joined status.
        // Other rows go back to the colors saved in the holder, which undoes a member styling left
        // on a recycled holder.
        if (userJoinedGroup.currentMember) {
            holder.groupButton.text = context.getString(R.string.view_group)
            val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray2))
            val color = ContextCompat.getColor(context, R.color.BaseColorBlack)
            holder.groupButton.backgroundTintList = colorStateList
            holder.groupButton.setTextColor(color)
            holder.groupJoinedStatus.visibility = View.VISIBLE
        } else {
            holder.groupButton.text = context.getString(R.string.join_group)
            holder.groupButton.backgroundTintList = holder.defaultButtonTint
            holder.groupButton.setTextColor(holder.defaultButtonTextColors)
            holder.groupJoinedStatus.visibility = View.GONE
        }

        // Set on every bind, so a recycled button forwards the group now bound, not an earlier
        // one.
        holder.groupButton.setOnClickListener {
            groupListener(userJoinedGroup)
        }
    }

    override fun createNewHolder(parent : ViewParent): GroupHolder {
        return GroupHolder(parent)
    }

    override fun getDefaultLayout(): Int {
        return R.layout.groups_item_layout
    }

    class GroupHolder(parent : ViewParent) : EpoxyHolder(parent) {
        lateinit var groupImageView: ImageView
        lateinit var groupTitle: TextView
        lateinit var groupSubTitle: TextView
        lateinit var groupButton: Button
        lateinit var groupLayout: LinearLayout
        lateinit var groupJoinedStatus: TextView
        lateinit var leaveGroup: TextView
        // The button's colors as the layout gives them, for rows of groups the user is not in.
        var defaultButtonTint: ColorStateList? = null
        lateinit var defaultButtonTextColors: ColorStateList

        /**
         * Epoxy calls this before bind, and every lateinit field here must be set by then or bind
         * throws.
         */
        override fun bindView(itemView: View) {
            groupTitle = itemView.findViewById(R.id.group_title)
            groupSubTitle = itemView.findViewById(R.id.group_members)
            groupImageView = itemView.findViewById(R.id.group_image)
            groupLayout = itemView.findViewById(R.id.group_layout)
            groupButton = itemView .findViewById(R.id.group_join_button)
            // Read right after lookup, before any bind has changed the tint, so these hold the
            // layout's own colors.
            defaultButtonTint = groupButton.backgroundTintList
            defaultButtonTextColors = groupButton.textColors
            groupJoinedStatus = itemView.findViewById(R.id.group_Joined_status)
            leaveGroup = itemView.findViewById(R.id.leave_group)
        }
    }
}
