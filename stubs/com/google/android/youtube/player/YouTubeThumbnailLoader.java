// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubeThumbnailLoader).
package com.google.android.youtube.player;

/**
 * Only single videos load here, while the library's loader also steps through playlists.
 */
public interface YouTubeThumbnailLoader {
    enum ErrorReason {
        NETWORK_ERROR,
        INTERNAL_ERROR,
        UNKNOWN
    }

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void setVideo(String videoId);

    void release();
}
