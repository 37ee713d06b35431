// Stand-in for the YouTube Android Player API's YouTubePlayerView: an empty view whose initialize
// at once hands the listener a new (not restored) YouTubePlayer.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer(), false);
    }
}
