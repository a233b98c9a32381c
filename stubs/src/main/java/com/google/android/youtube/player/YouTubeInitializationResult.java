// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could
// not start. Here the YouTube service is never present, and that is not user-recoverable.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("YouTube player unavailable: " + name()).create();
    }
}
