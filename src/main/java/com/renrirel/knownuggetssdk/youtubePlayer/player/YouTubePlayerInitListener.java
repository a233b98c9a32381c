/*
 * Called with the player once its core player first reports ready.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.player;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
