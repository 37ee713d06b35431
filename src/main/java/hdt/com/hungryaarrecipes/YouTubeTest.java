/*
 * Plays one YouTube video: onCreate reads the video id from the launching intent, records a screen
 * view that includes the id, and starts player initialization with the API key. The player library
 * then calls back one of the two listener methods. On success the video is cued unless the player
 * was restored. On failure a recoverable error shows the library's dialog, and any other error
 * shows a toast.
 */
package hdt.com.hungryaarrecipes;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import hdt.com.hungryaarrecipes.utils.Constants;

public class YouTubeTest extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code passed to the recoverable-error dialog.
     */
    private static final int RECOVERY_REQUEST = 1;

    YouTubePlayerView  playerView;
    YouTubePlayer      youTubePlayer;
    String             videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.youtube_test);

        // The launching intent must carry extras with a videoId string. With no extras, getExtras
        // returns null and this line throws.
        videoId = getIntent().getExtras().getString("videoId");

        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG,"hdt.com.hungryaarrecipes - YouTubeTest");

        /////Google Analytics
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(Constants.ANALYTICS_ID);
        tracker.setScreenName(Constants.ANALYTICS_TEST+" YouTube Full Screen:"+videoId);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        /////


        playerView = (YouTubePlayerView) findViewById(R.id.youtubeplayerview);

        playerView.initialize(Constants.GOOGLE_API_KEY , this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                                        boolean b) {
        this.youTubePlayer = youTubePlayer;
        // b is true when the player was restored from saved state and already holds its video, so
        // cueing happens only on a fresh start. cueVideo loads the video without starting
        // playback.
        if (!b) {
            this.youTubePlayer.cueVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult youTubeInitializationResult) {
        if(Constants.SHOW_LOG)
            Log.e(Constants.TAG,"YouTubeTest - initialization failed: " + youTubeInitializationResult);
        // Errors the user can fix get the library's own dialog. All others are shown as the
        // result's text in a long toast.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, youTubeInitializationResult.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
