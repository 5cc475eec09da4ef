/*
 * Draws one carousel avatar. bind loads the user's image URL with Glide as a circle. When the URL
 * is null or empty, it instead clears the icon and sets a circular text drawable in the user's
 * color. It then makes the whole item report its position to the callback, and tags the root
 * FrameLayout with the user's uid and that position.
 */
package com.welvirex.app.community.carousel

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welvirex.app.R
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils

class CarouselItemViewHolder(
    private val view: View
) : RecyclerView.ViewHolder(view) {

    fun bind(item: UserModelWithImages, position: Int, listener: (idx: Int) -> Unit) {
        var imageUrl = item.imageUrl
        val context = view.context
        val userColor = WelviRexUtils.getUserColor(item, context)
        if (!imageUrl.isNullOrEmpty()) {

            Glide
                .with(context)
                .load(imageUrl)
                .circleCrop()
                .into(view.findViewById<ImageView>(R.id.listItemIcon))
        }else{
            // Clearing first drops whatever image a reused holder still shows before the text
            // drawable is set.
            view.findViewById<ImageView>(R.id.listItemIcon)?.setImageDrawable(null)
            var drawable = Utils.getTextDrawable(
                context, item,
                "circle", false, userColor, null
            )
            view.findViewById<ImageView>(R.id.listItemIcon)?.setImageDrawable(drawable)
        }
        view.setOnClickListener { listener.invoke(position) }
        val root = view.findViewById<FrameLayout>(R.id.root)
        // The tag lets code holding only the view recover which user and position it shows.
        root.tag = CarouselItemTag(item.userModel.uid, position)
    }

    fun recycle() {
    }
}
