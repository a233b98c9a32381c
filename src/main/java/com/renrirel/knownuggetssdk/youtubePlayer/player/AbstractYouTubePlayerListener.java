/*
 * Gives all ten YouTubePlayerListener methods empty bodies, so a subclass overrides only the
 * events it needs, such as onReady or onStateChange.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.player;

import androidx.annotation.NonNull;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override
    public void onReady() {
    }

    @Override
    public void onStateChange(int state) {
    }

    @Override
    public void onPlaybackQualityChange(@NonNull String playbackQuality) {
    }

    @Override
    public void onPlaybackRateChange(@NonNull String playbackRate) {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onApiChange() {
    }

    @Override
    public void onCurrentSecond(float second) {
    }

    @Override
    public void onVideoDuration(float duration) {
    }

    @Override
    public void onVideoLoadedFraction(float loadedFraction) {
    }

    @Override
    public void onVideoId(@NonNull String videoId) {
    }
}
