// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader: loads no image; records
// the video id it was given (getVideoId, for tests) and reports the thumbnail as loaded. A
// released loader refuses further videos.
package com.google.android.youtube.player;

public final class YouTubeThumbnailLoader {

    public enum ErrorReason {
    }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;
    private String videoId;
    private boolean released;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public void setVideo(String videoId) {
        if (released)
            throw new IllegalStateException("released");
        this.videoId = videoId;
        if (listener != null) {
            listener.onThumbnailLoaded(view, videoId);
        }
    }

    public void release() {
        released = true;
    }

    public String getVideoId() {
        return videoId;
    }
}
