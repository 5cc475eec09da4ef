/*
 * Renders one blocked-user row as an Epoxy model and asks for confirmation before unblocking. The
 * holder looks up its views once, then bind fills in the name and picks the avatar source. It also
 * wires the unblock label to a confirmation dialog, and confirming passes this row's user to the
 * callback. The dialog uses the context captured in bind, so bind must run before the label can be
 * tapped.
 */
package com.welvirex.app.blockedusers.adapters

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewParent
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welvirex.app.R
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.utils.Utils

class BlockedUserAdapter(
    val blockedUser: UserModelWithImages,
    val blockedUserListener: ((userModel: UserModelWithImages) -> Unit)
) : EpoxyModelWithHolder<BlockedUserAdapter.BlockedUserViewHolder>() {

    /**
     * Set only in bind; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    class BlockedUserViewHolder(parent: ViewParent) : EpoxyHolder(parent) {

        lateinit var blockedUserName: TextView
        lateinit var unblockUserTextView: TextView
        lateinit var blockedUserLayout: ConstraintLayout
        lateinit var blockedUserImage: ImageView

        /**
         * Epoxy calls this when the holder's view is created, so bind can reuse these cached
         * lookups instead of calling findViewById each time.
         */
        override fun bindView(itemView: View) {
            blockedUserName = itemView.findViewById(R.id.block_users_item_name)
            blockedUserImage = itemView.findViewById(R.id.blocked_user_item_image)
            unblockUserTextView = itemView.findViewById(R.id.block_users_item_unblock)
            blockedUserLayout = itemView.findViewById(R.id.blocked_user_item_layout)
        }
    }

    /**
     * The inflated layout must contain all four ids that bindView looks up, or its findViewById
     * calls return null into non-null fields.
     */
    override fun getDefaultLayout(): Int {
        return R.layout.blocked_user_item
    }

    override fun bind(holder: BlockedUserViewHolder) {
        // Taken from the row's own view, so Glide and the later dialog use the context that hosts
        // the list.
        context = holder.blockedUserLayout.context
        holder.blockedUserName.text = blockedUser.userModel.display_name
        // A null URL and an empty URL both fall through to the generated drawable.
        if (!blockedUser.imageUrl.isNullOrEmpty()) {
            Glide.with(context)
                .load(blockedUser.imageUrl)
                .placeholder(R.drawable.placeholder)
                .into(holder.blockedUserImage)
        } else {
            // Without an image URL, Utils builds the avatar from the user object, so the row never
            // stays blank.
            holder.blockedUserImage.setImageDrawable(
                Utils.getTextDrawable(
                    context,
                    blockedUser,
                    "rect",
                    false,
                    0,
                    null
                )
            )
        }

        // The listener is replaced on every bind, so a recycled view opens the dialog for the user
        // currently bound to it.
        holder.unblockUserTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                unblockUserDialogConfirmation()
            }
        })

    }

    override fun createNewHolder(parent: ViewParent): BlockedUserViewHolder {
        return BlockedUserViewHolder(parent)
    }

    /**
     * Not cancelable, so only the buttons close it. Yes hands blockedUser to the callback, and No
     * cancels without calling it.
     */
    private fun unblockUserDialogConfirmation() {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setMessage("Are you sure you would like to unblock this user")
            .setCancelable(false)
            .setPositiveButton(
                context.getString(R.string.location_yes),
                DialogInterface.OnClickListener { dialog, id -> blockedUserListener.invoke(blockedUser) })
            .setNegativeButton(
                context.getString(R.string.location_no),
                DialogInterface.OnClickListener { dialog, id ->
                    // Dismiss the dialog
                    dialog.cancel()
                })
            .show()
    }
}
