/*
 * Wraps the core player. coreListener receives its callbacks, stores the core player on onReady
 * and relays each event to the listeners added through addListener. On the way it turns enum
 * states and errors into ints, and quality and rate into their enum names. The playback methods
 * act only after that first onReady.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.player;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The player of a YouTubePlayerView. Commands go to the android-youtube-player core player once it
 * is ready (before that they are dropped); its events reach the listeners added here, with states
 * and errors as the IFrame API numbers.
 */
public class YouTubePlayer {
    /**
     * Null until the core onReady; each command method checks it.
     */
    private com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer corePlayer;
    /**
     * A list, not a set, so a listener added twice is called twice for each event.
     */
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    /**
     * Told once, when the core player is ready and before the listeners get onReady, so that it can
     * add the listener that waits for onReady.
     */
    YouTubePlayerInitListener initListener;

    /**
     * Forwards the core player's events; YouTubePlayerView adds it to the core view.
     */
    final AbstractYouTubePlayerListener coreListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onReady(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
            corePlayer = youTubePlayer;
            if (initListener != null) {
                // Cleared before the call, so the init listener runs at most once even if onReady
                // comes again.
                YouTubePlayerInitListener listener = initListener;
                initListener = null;
                listener.onInitSuccess(YouTubePlayer.this);
            }
            // A listener added by the init listener is already in this copy, so it gets this
            // onReady too. Iterating a copy also lets a listener add another during the loop
            // without a ConcurrentModificationException.
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onReady();
        }

        @Override
        public void onStateChange(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
            int value = toStateValue(state);
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onStateChange(value);
        }

        @Override
        public void onPlaybackQualityChange(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackQuality playbackQuality) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onPlaybackQualityChange(playbackQuality.name());
        }

        @Override
        public void onPlaybackRateChange(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlaybackRate playbackRate) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onPlaybackRateChange(playbackRate.name());
        }

        @Override
        public void onError(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
            int value = toErrorValue(error);
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onError(value);
        }

        @Override
        public void onApiChange(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onApiChange();
        }

        @Override
        public void onCurrentSecond(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float second) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onCurrentSecond(second);
        }

        @Override
        public void onVideoDuration(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float duration) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onVideoDuration(duration);
        }

        @Override
        public void onVideoLoadedFraction(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float loadedFraction) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onVideoLoadedFraction(loadedFraction);
        }

        @Override
        public void onVideoId(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, @NonNull String videoId) {
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) listener.onVideoId(videoId);
        }
    };

    /**
     * Any state not listed here becomes -10, which is not among the values documented for
     * listeners.
     */
    private static int toStateValue(PlayerConstants.PlayerState state) {
        switch (state) {
            case UNSTARTED: return -1;
            case ENDED: return 0;
            case PLAYING: return 1;
            case PAUSED: return 2;
            case BUFFERING: return 3;
            case VIDEO_CUED: return 5;
            default: return -10;
        }
    }

    /**
     * Any error not listed here becomes -1.
     */
    private static int toErrorValue(PlayerConstants.PlayerError error) {
        switch (error) {
            case INVALID_PARAMETER_IN_REQUEST: return 2;
            case HTML_5_PLAYER: return 5;
            case VIDEO_NOT_FOUND: return 100;
            case VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER: return 101;
            default: return -1;
        }
    }

    public boolean addListener(YouTubePlayerListener listener) {
        // ArrayList.add always returns true.
        return listeners.add(listener);
    }

    /**
     * Called before ready, the request is dropped and not kept for later.
     */
    public void loadVideo(String videoId, float startSeconds) {
        if (corePlayer != null) corePlayer.loadVideo(videoId, startSeconds);
    }

    public void cueVideo(String videoId, float startSeconds) {
        if (corePlayer != null) corePlayer.cueVideo(videoId, startSeconds);
    }

    public void play() {
        if (corePlayer != null) corePlayer.play();
    }

    public void pause() {
        if (corePlayer != null) corePlayer.pause();
    }

    public void seekTo(float time) {
        if (corePlayer != null) corePlayer.seekTo(time);
    }
}
