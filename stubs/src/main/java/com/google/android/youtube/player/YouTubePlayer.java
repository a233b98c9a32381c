// Stand-in for the YouTube Android Player API's YouTubePlayer and its nested types. No player
// exists here (YouTubePlayerView.initialize always fails), so nothing implements this interface.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /**
     * Only CHROMELESS here; the YouTube Player API's PlayerStyle also has DEFAULT and MINIMAL.
     */
    enum PlayerStyle { CHROMELESS }

    /**
     * The API's ErrorReason has many more values than these two.
     */
    enum ErrorReason { INTERNAL_ERROR, NETWORK_ERROR }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    int getDurationMillis();

    int getCurrentTimeMillis();

    void seekToMillis(int millis);

    void release();

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);
}
