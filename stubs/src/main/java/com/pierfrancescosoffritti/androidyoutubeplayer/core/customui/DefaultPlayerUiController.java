// Stand-in for android-youtube-player custom-ui's DefaultPlayerUiController: holds an empty
// controls view for the player view; the show* switches only set what it would display.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.customui;

import android.view.View;
import android.widget.FrameLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Here the root view is an empty FrameLayout and show* only stores a flag; the library's
 * controller builds real controls and shows or hides each.
 */
public class DefaultPlayerUiController {
    private final View rootView;
    private final YouTubePlayer youTubePlayer;
    private boolean menuButton = true, seekBar = true, youTubeButton = true, fullscreenButton = true,
            currentTime = true, duration = true;

    public DefaultPlayerUiController(YouTubePlayerView youTubePlayerView, YouTubePlayer youTubePlayer) {
        this.rootView = new FrameLayout(youTubePlayerView.getContext());
        this.youTubePlayer = youTubePlayer;
    }

    public View getRootView() {
        return rootView;
    }

    public DefaultPlayerUiController showMenuButton(boolean show) {
        menuButton = show;
        return this;
    }

    public DefaultPlayerUiController showSeekBar(boolean show) {
        seekBar = show;
        return this;
    }

    public DefaultPlayerUiController showYouTubeButton(boolean show) {
        youTubeButton = show;
        return this;
    }

    public DefaultPlayerUiController showFullscreenButton(boolean show) {
        fullscreenButton = show;
        return this;
    }

    public DefaultPlayerUiController showCurrentTime(boolean show) {
        currentTime = show;
        return this;
    }

    public DefaultPlayerUiController showDuration(boolean show) {
        duration = show;
        return this;
    }
}
