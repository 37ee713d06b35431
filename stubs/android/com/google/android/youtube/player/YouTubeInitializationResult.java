// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the stand-in views
// never fail to initialize, so there are no values, none is recoverable and none has a dialog.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    ;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return null;
    }
}
