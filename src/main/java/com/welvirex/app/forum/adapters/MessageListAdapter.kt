/*
 * RecyclerView adapter for a chat thread. It compares each message's userId with the signed-in
 * user's uid from preferences to choose a sent or received view type, inflates the matching layout
 * and binds the text and time. Rows whose layout has an avatar view also get the partner colour
 * behind the text, plus either the partner's image or a generated circular drawable.
 */
package com.welvirex.app.forum.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welvirex.app.R
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.Utils

/**
 * Chat rows: messages the current user sent sit on the right, the partner's on the left with
 * their avatar, in the partner's colour.
 */
class MessageListAdapter(
    val context: Context,
    @JvmField var mMessageList: ArrayList<FriendlyMessage>,
    val partner: UserModelWithImages,
    val colour: Int
) : RecyclerView.Adapter<MessageListAdapter.MessageHolder>() {

    /**
     * Read once when the adapter is built, so a later change of uid in preferences does not change
     * the row types.
     */
    private val userId = WelviRexPreferences.getSharedInstance().uid

    override fun getItemViewType(position: Int): Int {
        // Example: with uid "u1", a message whose userId is "u1" is SENT (1), and any other is
        // RECEIVED (2).
        return if (mMessageList[position].userId == userId) SENT else RECEIVED
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        // The view type picks the layout, and the layout decides whether message_image exists.
        val layout = if (viewType == SENT) R.layout.item_message_sent else R.layout.item_message_received
        return MessageHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        val message = mMessageList[position]
        holder.text.text = message.text
        holder.time.text = message.time
        // The colour is set only inside this block, so rows without an avatar view keep their
        // layout's own background.
        holder.image?.let { image ->
            holder.text.setBackgroundColor(ContextCompat.getColor(context, colour))
            if (partner.imageUrl.isNotEmpty()) {
                Glide.with(context).load(partner.imageUrl).apply(RequestOptions.circleCropTransform()).into(image)
            } else {
                // With no image URL, Utils.getTextDrawable builds a circular drawable for the
                // partner in the same colour.
                image.setImageDrawable(Utils.getTextDrawable(context, partner, "circle", false, colour, null))
            }
        }
    }

    /**
     * mMessageList is a public field, so whoever changes it must notify the adapter.
     */
    override fun getItemCount(): Int = mMessageList.size

    class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.message_text)
        val time: TextView = itemView.findViewById(R.id.message_time)
        // Only received rows show the partner's avatar.
        val image: ImageView? = itemView.findViewById(R.id.message_image)
    }

    companion object {
        /**
         * Only equality with SENT matters in getItemViewType and onCreateViewHolder, so the two
         * values just need to differ.
         */
        const val SENT = 1
        const val RECEIVED = 2
    }
}
