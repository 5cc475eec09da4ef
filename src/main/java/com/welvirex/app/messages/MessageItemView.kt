/*
 * Builds one row of a message list from a FriendlyMessage and the sender's model, filling avatar,
 * name and text once in the initializer. When the model has an image URL, the avatar is loaded
 * with Glide and circle-cropped. Otherwise a text drawable is built from the display name and the
 * given color. The view keeps no link to later message changes.
 */
package com.welvirex.app.messages

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welvirex.app.R
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.utils.Utils

class MessageItemView(
    context: Context,
    messageItem: FriendlyMessage,
    userModel: UserModelWithImages,
    userId: String,
    color: Int
) : LinearLayout(context) {
    /**
     * Holds the model passed to the constructor, assigned during init.
     */
    var mUserModelWithImages: UserModelWithImages? = null
    var drawable: Drawable? = null

    init {
        // Inflating with this as the root attaches the layout's views to this LinearLayout, so the
        // findViewById calls below find them.
        inflate(context, R.layout.messageslist_item_message, this)
        val messengerImageView = findViewById<ImageView>(R.id.messageslist_messengerImageView)
        val nameTextView = findViewById<TextView>(R.id.messageslist_nameTextView)
        val messageTextView = findViewById<TextView>(R.id.messageslist_messageTextView)
        this.mUserModelWithImages = userModel
        if (userModel.imageUrl.isNotEmpty()) {
            Glide.with(context)
                .load(userModel.imageUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(messengerImageView)
        } else {
            if (drawable == null) {
                // Uses the "circle" shape, display_name and the color argument; the result is kept
                // in drawable.
                drawable = Utils
                    .getTextDrawable(
                        context, userModel, "circle",
                        false, color, userModel.userModel.display_name
                    )
            }
            messengerImageView.setImageDrawable(drawable)
        }
        nameTextView.text = userModel.userModel.display_name
        messageTextView.text = messageItem.text
        // Compares the sender's uid with userId ignoring case, so messages from the given user
        // are never highlighted.
        if (!messageItem.userId.equals(userId, ignoreCase = true)) {
            if (messageItem.unseen) {
                //unseen messages from other users are highlighted
                messageTextView.setTextColor(ContextCompat.getColor(context, R.color.BaseColorBlack))
            }
        }
    }
}
