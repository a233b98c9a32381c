/*
 * Receives player events as plain values: states and errors as ints, quality and rate as enum
 * names, and positions, durations and fractions as floats.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.player;

import androidx.annotation.NonNull;

/**
 * Player events. States: -1 unstarted, 0 ended, 1 playing, 2 paused, 3 buffering, 5 video cued.
 */
public interface YouTubePlayerListener {
    void onReady();

    void onStateChange(int state);

    void onPlaybackQualityChange(@NonNull String playbackQuality);

    void onPlaybackRateChange(@NonNull String playbackRate);

    /**
     * Errors are 2, 5, 100 or 101, or -1 for any other.
     */
    void onError(int error);

    void onApiChange();

    void onCurrentSecond(float second);

    void onVideoDuration(float duration);

    void onVideoLoadedFraction(float loadedFraction);

    void onVideoId(@NonNull String videoId);
}
