/*
 * Switches an Activity in and out of full screen: enterFullScreen sets system UI flags on the
 * window's decor view and hides every view given to the constructor, and exitFullScreen undoes
 * both. No state is kept, so either call may be repeated or made first.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.utils;

import android.app.Activity;
import android.view.View;

/**
 * Hides the system bars (and the given views) while the player is full screen.
 */
public class FullScreenManager {
    private final Activity context;
    private final View[] views;

    public FullScreenManager(Activity context, View... views) {
        this.context = context;
        this.views = views;
    }

    public void enterFullScreen() {
        View decorView = context.getWindow().getDecorView();
        // The LAYOUT flags keep content laid out under the bars so it doesn't jump when they hide;
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public void exitFullScreen() {
        View decorView = context.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Each view becomes VISIBLE, whatever its visibility was before enterFullScreen.
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
