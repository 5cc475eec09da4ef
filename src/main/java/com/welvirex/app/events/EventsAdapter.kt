/*
 * Binds a fixed list of events to rows that show the title, date and location, plus an image whose
 * view is clipped to its outline. Images are looked up in ImagesCache by image_url. On a miss, the
 * image is downloaded through ImageUtils, added to the cache and then loaded with Glide, so later
 * binds of the same event are served from the cache.
 */
package com.welvirex.app.events

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welvirex.app.R
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.ImageUtils
import com.welvirex.app.utils.ImagesCache

class EventsAdapter(val events: List<Event>) : RecyclerView.Adapter<EventsAdapter.EventViewHolder>() {

    /**
     * Looks up the row's four views once, when the holder is created, so binding does not search
     * for them again.
     */
    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.event_title)
        var date: TextView = itemView.findViewById(R.id.event_date)
        var location: TextView = itemView.findViewById(R.id.event_location)
        var image: ImageView = itemView.findViewById(R.id.event_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.event_item, parent, false)
        return EventViewHolder(view)
    }

    override fun getItemCount(): Int {
        return events.size
    }

    override fun onBindViewHolder(
        holder: EventViewHolder,
        position: Int
    ) {
        // The position is within the list because getItemCount reports events.size.
        val event = events[position]
        holder.title.text = event.title
        holder.date.text = event.date
        holder.location.text = event.location


        val eventImageBitMap = ImagesCache.getInstance().getImageFromWarehouse(event.image_url)
        if(eventImageBitMap == null){
            // On a cache miss, the image is fetched from the events/<countryCode>/ folder. This
            // needs stored location data, since countryCode is read from it directly. A recycled
            // row drops the image it showed until then.
            Glide.with(holder.image.context).clear(holder.image)
            // For countryCode "US" and image_url "a.png", this requests "a.png" from the folder
            // FIREBASE_IMAGE_BASE_DIR + "events/US/".
            ImageUtils.requestBitmapFromFirebase(ImageUtils.FIREBASE_IMAGE_BASE_DIR +"events/"+ WelviRexPreferences.getSharedInstance().getUserLocationData().countryCode+"/",
                event.image_url, object : ImageUtils.StorageDownloadListener{
                    override fun onSuccess(bitmap: Bitmap) {
                        // The image is cached before the position check, so even a result that is
                        // not shown serves the next bind of this event.
                        ImagesCache.getInstance().addImageToWarehouse(event.image_url, bitmap)
                        // A holder rebound to another event meanwhile keeps that event's image.
                        if (holder.layoutPosition == position)
                            Glide.with(holder.image.context).load(bitmap).into(holder.image)
                    }

                })
        }
        else{
            // On a cache hit, the bitmap is shown at once with no download.
            Glide.with(holder.image.context).load(eventImageBitMap).into(holder.image)
        }
        // Set on every bind so the image is cut to the outline of its view.
        holder.image.clipToOutline = true

    }
}
