/*
 * Binds one feed Entry to a list row as an Epoxy model. It sets the title, routes play-button taps
 * to the caller's callback with the video id, and loads a still image into the thumbnail view with
 * Glide. It then starts the YouTube thumbnail view, whose loader gets the same id. The holder
 * looks up its three views when a row is inflated, while bind refills them each time the model is
 * bound. A local loader variable links the initialization callback to the loaded listener, and it
 * stays null until initialization succeeds.
 */
package com.welvirex.app.announcements.youtubefeed

import android.util.Log
import android.view.View
import android.view.ViewParent
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailLoader.OnThumbnailLoadedListener
import com.google.android.youtube.player.YouTubeThumbnailView
import com.google.android.youtube.player.YouTubeThumbnailView.OnInitializedListener
import com.welvirex.app.R

/**
 * videoItem supplies videoId and title, and listener receives that videoId when play is tapped.
 */
class VideoAdapter(
    val videoItem: Entry,
    val listener: (String) -> Unit
) : EpoxyModelWithHolder<VideoAdapter.VideoInfoHolder>() {

    /**
     * Epoxy fills the holder's lateinit views through bindView before bind reads them.
     */
    override fun createNewHolder(parent: ViewParent) = VideoInfoHolder(parent)

    override fun bind(holder: VideoInfoHolder) {
        super.bind(holder)

        // This listener only shows the thumbnail view once a frame has loaded; errors change
        // nothing else. Either way this bind's loader has done its one video and is released.
        var loader: YouTubeThumbnailLoader? = null
        val onThumbnailLoadedListener: OnThumbnailLoadedListener =
            object : OnThumbnailLoadedListener {
                override fun onThumbnailError(
                    thumbnailView: YouTubeThumbnailView?,
                    error: YouTubeThumbnailLoader.ErrorReason?
                ) {
                    // The safe call makes release do nothing while loader is still null.
                    loader?.release()
                }

                override fun onThumbnailLoaded(
                    thumbnailView: YouTubeThumbnailView,
                    videoId: String?
                ) {
                    thumbnailView.visibility = View.VISIBLE
                    loader?.release()
                }
            }

        // Each bind sets a new click listener, replacing one left by an earlier bind of a recycled
        // holder, so taps report this model's id.
        holder.playButton.setOnClickListener {
            listener(videoItem.videoId)
        }

        holder.videoTitle.text = videoItem.title

        val thumbnailUrl = "http://img.youtube.com/vi/" + videoItem.videoId + "/0.jpg"

        // Glide shows this image as soon as it arrives, whatever the YouTube loader below does.
        Glide.with(holder.youTubeThumbnailView.context)
            .load(thumbnailUrl)
            .into(holder.youTubeThumbnailView)

        // Initialization reports back asynchronously, so the loader and listener are set up only
        // inside the success callback.
        holder.youTubeThumbnailView.initialize(
            "YOUR_YOUTUBE_API_KEY",
            object : OnInitializedListener {
                override fun onInitializationFailure(
                    thumbnailView: YouTubeThumbnailView?,
                    errorReason: YouTubeInitializationResult?
                ) {
                    // A failure is only logged, so the Glide image stays and no loader is ever
                    // stored.
                    Log.v("Failed to load", errorReason?.name)
                }

                override fun onInitializationSuccess(
                    thumbnailView: YouTubeThumbnailView?,
                    thumbnailLoader: YouTubeThumbnailLoader
                ) {
                    // Stored before setVideo so that either thumbnail callback can release this
                    // loader.
                    loader = thumbnailLoader
                    thumbnailLoader.setVideo(videoItem.videoId)
                    thumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener)
                }
            })

    }

    /**
     * Epoxy inflates this layout, which must contain the three ids that bindView looks up.
     */
    override fun getDefaultLayout(): Int {
        return R.layout.list_item
    }


    class VideoInfoHolder(parent: ViewParent) : EpoxyHolder(parent) {
        lateinit var playButton: ImageView
        lateinit var videoTitle: TextView
        lateinit var youTubeThumbnailView: YouTubeThumbnailView

        override fun bindView(itemView: View) {
            // hold all views here

            playButton = itemView.findViewById(R.id.btnYoutube_player)
            videoTitle = itemView.findViewById(R.id.video_list_textView)
            youTubeThumbnailView = itemView.findViewById(R.id.youtube_thumbnail)
        }

    }
}
