// Stand-in for the YouTube Android Player API's YouTubePlayer: plays nothing, records the video
// id it was given (getCuedVideoId, for tests).
package com.google.android.youtube.player;

public final class YouTubePlayer {

    /** A source of players; YouTubePlayerView is one. */
    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    private String cuedVideoId;

    YouTubePlayer() {
    }

    public void cueVideo(String videoId) {
        cuedVideoId = videoId;
    }

    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
