// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubeThumbnailView):
// an ImageView; its loader is ready at once and reports each video's thumbnail as loaded (the picture
// itself is whatever the app puts in the view).
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {
    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The key is not checked and initialization always succeeds here, unlike the real view, which
     * can report onInitializationFailure.
     */
    public void initialize(String developerKey, OnInitializedListener listener) {
        YouTubeThumbnailLoader loader = new Loader(this);
        postToMain(() -> listener.onInitializationSuccess(this, loader));
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Loader implements YouTubeThumbnailLoader {
        private final YouTubeThumbnailView view;
        private OnThumbnailLoadedListener listener;
        private boolean released;

        Loader(YouTubeThumbnailView view) {
            this.view = view;
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        /** Told to the listener set by the time the main thread runs the report. */
        @Override
        public void setVideo(String videoId) {
            if (released) {
                throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
            }
            postToMain(() -> {
                if (!released && listener != null) {
                    if (videoId == null || videoId.isEmpty()) {
                        listener.onThumbnailError(view, ErrorReason.INTERNAL_ERROR);
                    } else {
                        listener.onThumbnailLoaded(view, videoId);
                    }
                }
            });
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
