/*
 * Told when the player view enters or leaves full screen.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.player;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
