// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the stand-in views
// never fail to initialize, so there are no values.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
