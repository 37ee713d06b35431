// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader: loads no image; records
// the video id it was given (getVideoId, for tests) and reports the thumbnail as loaded.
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

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public void setVideo(String videoId) {
        this.videoId = videoId;
        if (listener != null) {
            listener.onThumbnailLoaded(view, videoId);
        }
    }

    public String getVideoId() {
        return videoId;
    }
}
