/*
 * Wraps a Media3 ExoPlayer in an inflated layout with its own play, pause and full-screen buttons,
 * a seek bar and time labels. playMedia maps the URL through MediaBaseUrlWrapper and, when the
 * network is connected, calls setExoPlayer, which builds a fresh player with an HLS source for
 * URLs containing "m3u8" and a progressive source for anything else. It then calls initControls,
 * which wires the controls and starts a progress loop in which ProgressUpdater and ProgressHandler
 * reschedule each other every 100 ms. Player callbacks drive the UI: onPlayerStateChanged starts
 * playback at the first ready state and applies any pending resume position, onLoadingChanged
 * switches buttons and spinner, and onPlayerError retries with a fallback URL. Detaching from the
 * window stops the loop and releases the player.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Implementing Player.Listener routes the player's callbacks here; most overrides below only
 * forward to the interface defaults.
 */
public class VideoPlayerViewDynamicSize extends LinearLayout implements Player.Listener, View.OnClickListener {

    private PlayerView playerView;

    /**
     * Replaced on every setExoPlayer call and set to null by release and detach, so every reader,
     * ProgressUpdater included, checks it for null.
     */
    public ExoPlayer player;
    private ImageView fullScreenButton, playButton, pauseButton;

    private TextView currentDurationView, totalDurationView;
    private SeekBar seekBar;
    private ProgressBar progressBar;

    private RelativeLayout thumbnailContainer;
    /**
     * Position in ms to seek to at the next ready state; 0 means none is pending. It is set by the
     * full-screen button and setDuration and cleared after the seek.
     */
    private long resumePosition;
    /**
     * True from playMedia until the first STATE_READY, which then starts playback by itself.
     */
    private boolean isFirstPlay = true;
    /**
     * Set once the consume threshold has been reported for the current media.
     */
    private boolean consumeReported;
    /**
     * URL last handed to setExoPlayer. It stays empty until then, which stops onVisibilityChanged
     * from rebuilding, and onPlayerError uses it to look up a fallback.
     */
    private String mediaUrl = "";

    /**
     * Both helpers hold this view only through weak references, so the queued 100 ms loop does not
     * by itself keep the view reachable.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    private final ProgressUpdater progressUpdater = new ProgressUpdater(this);

    public VideoPlayerViewDynamicSize(Context context) {
        super(context);
        // Every constructor inflates the layout, so the child view fields are bound before any
        // other method runs.
        inflateLayout(context);
    }

    public VideoPlayerViewDynamicSize(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public VideoPlayerViewDynamicSize(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    // Inflates the layout into this view
    private void inflateLayout(Context context) {
        // With a non-null root, this inflate overload attaches the layout to this view, so
        // findViewById searches its children.
        View view = LayoutInflater.from(context).inflate(AppResources.layout.activity_video_player2, this);
        bindViews(view);
    }

    // Looks up the child views of the inflated layout
    private void bindViews(View view) {
        thumbnailContainer = view.findViewById(AppResources.id.rlPlayerThumbnailContainer);
        progressBar = view.findViewById(AppResources.id.progressBar);
        playButton = view.findViewById(AppResources.id.ivPlay);
        pauseButton = view.findViewById(AppResources.id.ivPause);
        fullScreenButton = view.findViewById(AppResources.id.ivFullScreen);
        playerView = view.findViewById(AppResources.id.simpleExoPlayerView);
        seekBar = view.findViewById(AppResources.id.seekBar);
        totalDurationView = view.findViewById(AppResources.id.tvTotalDuration);
        currentDurationView = view.findViewById(AppResources.id.tvCurrentDuration);
    }

    private void getVideoSize() {
        if (player != null && player.getVideoFormat() != null) {
            int heightInPixel = player.getVideoFormat().width;
        }
    }

    private void cancelProgressUpdates() {
        if (progressHandler != null) {
            // Removing with a null token drops both the pending updater posts and the what=1
            // messages, which stops the loop until initControls posts again.
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    private void resetProgressUi() {
        seekBar.setProgress(0);
        currentDurationView.setText("00:00");
    }

    @OptIn(markerClass = UnstableApi.class)
    private void setExoPlayer(String url) {
        mediaUrl = url;
        // Each call releases the previous player and builds a new ExoPlayer.
        if (player != null) {
            // The listener is removed before release so the old player stops calling back into
            // this view.
            player.removeListener(this);
            player.release();
        }
        player = new ExoPlayer.Builder(getContext()).build();
        playerView.setPlayer(player);

        BaseMediaSource mediaSource;
        // One data-source factory, with a user agent built from "KnowNuggetsSDK", serves both
        // source types.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "KnowNuggetsSDK"));

        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(url));

        // A substring test: a URL ending in master.m3u8?t=1 is played as HLS with an explicit MIME
        // type, while one ending in clip.mp4 is played as progressive.
        if (url.contains("m3u8")) {
            builder.setMimeType("application/x-mpegURL");
            MediaItem mediaItem = builder.build();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        } else {
            MediaItem mediaItem = builder.build();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }

        player.setMediaSource(mediaSource);
        player.prepare();
        player.addListener(this);

        // Runs for every new player, so it rewires the buttons and posts another progress tick
        // each time.
        initControls();
    }

    private void setPlayerControlsData(double duration) {
        // The caller's duration is shown here first; startPlayback later overwrites this label
        // with the player's own duration.
        totalDurationView.setText(TimeAgo.getDuration(duration));
    }

    public void initControls() {
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        // The first tick runs after 100 ms, and from then on ProgressUpdater reschedules itself
        // through progressHandler.
        progressHandler.postDelayed(progressUpdater, 100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // ProgressUpdater's own setProgress calls also fire this with fromUser false, and
                // the filter keeps those ticks from seeking. Progress is in ms because setMax uses
                // the duration in ms.
                if (player != null && fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.ivPlay) {
            startPlayback();
        } else if (view.getId() == AppResources.id.ivPause) {
            pausePlayback();
        } else if (view.getId() == AppResources.id.ivFullScreen) {
            // Full screen only records the current position and passes it to the listener; this
            // view does not change its own size.
            if (player != null && player.getDuration() != -1) {
                resumePosition = player.getCurrentPosition();
                if (listener != null) {
                    listener.onPlaybackPosition(player.getCurrentPosition());
                }
            }
        }
    }

    /**
     * onPlaybackCompleted is called both at STATE_ENDED and when the consume threshold is reached,
     * so one media item can trigger it twice.
     */
    public interface PlayerListener {
        void onPlayerReady();

        void onPlaybackPosition(long seekTo);

        void onPlaybackCompleted();
    }

    public PlayerListener listener;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loop is cancelled before release so no tick runs against a released player.
        cancelProgressUpdates();
        if (player != null) {
            player.stop();
            player.removeListener(this);
            player.release();
            // Setting the field to null makes later ticks and clicks skip their player work.
            player = null;
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, @Player.PlayWhenReadyChangeReason int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(@Player.PlaybackSuppressionReason int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        LogUtils.LOGE("VideoPlayerView", error.getMessage());
        // The wrapper is asked for another URL for the one that failed. An empty answer means no
        // retry, and a retry stores the fallback in mediaUrl, so a second failure looks up from
        // the fallback.
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(mediaUrl);
        if (!url.isEmpty()) {
            setExoPlayer(url);
        }
    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // When loading stops, the buttons follow playWhenReady (pause shown while playing, play
        // while paused) and the spinner is hidden. While loading, only the spinner is shown.
        if (player != null) {
            if (!isLoading) {
                if (player.getPlayWhenReady()) {
                    showPauseState();
                } else {
                    showPlayState();
                }
                progressBar.setVisibility(GONE);
            } else {
                showLoading();
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible builds a new player from mediaUrl. isFirstPlay is not reset here, so
        // the new player only restarts through a pending resumePosition.
        if (visibility == VISIBLE) {
            if (!mediaUrl.isEmpty()) {
                setExoPlayer(mediaUrl);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Any exception thrown in this callback, including the rethrow in the seek block below,
        // ends in the outer catch and is logged.
        try {
            // The first ready state after playMedia starts playback and clears isFirstPlay; later
            // ready states only sync the buttons with playWhenReady.
            if (playbackState == ExoPlayer.STATE_READY) {
                progressBar.setVisibility(GONE);
                if (isFirstPlay) {
                    startPlayback();
                    isFirstPlay = false;
                } else {
                    if (player != null) {
                        if (player.getPlayWhenReady()) {
                            showPauseState();
                        } else {
                            showPlayState();
                        }
                    }
                }
                // A pending position, such as 42 000 ms recorded by the full-screen button, is
                // sought to here. A paused player is started 200 ms later, and the field is
                // cleared so the ready state that follows the seek does not seek again.
                if (resumePosition != 0) {
                    try {
                        player.seekTo(resumePosition);
                        if (!player.getPlayWhenReady()) {
                            // The no-argument Handler binds to the looper of the thread delivering
                            // this callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startPlayback();
                                }
                            }, 200);
                        }
                        resumePosition = 0;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                }
                getVideoSize();
                if (listener != null) {
                    listener.onPlayerReady();
                }
            } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                showLoading();
            } else if (playbackState == ExoPlayer.STATE_ENDED) {
                listener.onPlaybackCompleted();
            }
        } catch (Exception e) {
            // Something went wrong
            LogUtils.LOGE("VideoPlayerView", String.valueOf(e));
        }
    }

    /**
     * Play button visible and spinner hidden; used whenever playback is paused or has reached the
     * end.
     */
    private void showPlayState() {
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    private void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * The buttons switch to the play state even when no player exists.
     */
    private void pausePlayback() {
        showPlayState();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Example: a duration of 125 000 ms gives minutes 2 and seconds 125, shown as "02:05", and 125
     * % 60 = 5 lets playback start. At 120 000 ms the bump to 121 keeps an exact-minute duration
     * from reaching 0 and shows "02:00". A duration under one second or a negative one leaves only
     * the spinner. Hours are dropped from the minutes.
     */
    private void startPlayback() {
        if (player != null) {
            // Getting Minutes from Milliseconds
            long minutes = (player.getDuration() / 1000) % 3600 / 60;
            long totalDuration = player.getDuration() / 1000;
            long seconds = (player.getDuration() / 1000);
            if (totalDuration > 0 && totalDuration % 60 == 0) {
                totalDuration = totalDuration + 1;
            }
            totalDuration = totalDuration % 60;
            showLoading();
            if (totalDuration > 0) {
                String duration = String.format("%02d:%02d", minutes, seconds % 60);
                // The maximum is the duration in ms, which matches the ms progress set by
                // ProgressUpdater and the seekTo in onProgressChanged.
                seekBar.setMax((int) player.getDuration());
                totalDurationView.setText(duration);
                showPauseState();
                // Positions are compared at 100 ms resolution (59 950 and 59 990 both give 599),
                // so pressing play at the end restarts from 0.
                if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Pause button visible and spinner hidden; ProgressUpdater calls this on every tick while
     * playWhenReady is set.
     */
    private void showPauseState() {
        playButton.setVisibility(INVISIBLE);
        pauseButton.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Unlike onDetachedFromWindow, this keeps the listener and the progress loop; later ticks then
     * find player null and skip their work.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        releasePlayer();
    }

    public void pause() {
        pausePlayback();
    }

    /**
     * Stores the position in ms for the next ready state and seeks right away only if the player
     * is playing. The value stays in resumePosition until a ready state consumes it.
     */
    public void setDuration(Long pos) {
        resumePosition = pos;
        if (player != null && player.isPlaying()) {
            player.seekTo(pos);
        }
    }

    /**
     * Threshold in seconds for the consume report. The updater treats 0 and 30 as "read from
     * shared preferences" and uses any other value as it is.
     */
    public long consumeSeconds = 0;

    /**
     * Static, so it holds no implicit reference to the view. Created during field initialisation,
     * it binds to the looper of the thread that builds the view, and any message it receives posts
     * the updater.
     */
    private static final class ProgressHandler extends Handler {
        private WeakReference viewRef;

        public ProgressHandler(VideoPlayerViewDynamicSize view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayerViewDynamicSize playerView = (VideoPlayerViewDynamicSize) viewRef.get();
            if (playerView == null) {
                return;
            }
            this.post(playerView.progressUpdater);
        }
    }

    private static final class ProgressUpdater implements Runnable {

        private WeakReference viewRef;

        public ProgressUpdater(VideoPlayerViewDynamicSize view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void run() {
            VideoPlayerViewDynamicSize playerView = (VideoPlayerViewDynamicSize)
                    viewRef.get();
            if (playerView == null) {
                return;
            }
            try {
                // Ticks do nothing while playWhenReady is false, but the finally block still
                // reschedules them.
                if (playerView.player != null && playerView.seekBar != null && playerView.player.getPlayWhenReady()) {
                    long progress = playerView.player.getCurrentPosition();
                    // Example: 754 321 ms gives 754 s, so minutes 12 and seconds 34 display as
                    // "12:34"; whole hours are dropped.
                    long minutes = (progress / 1000) % 3600 / 60;
                    long seconds = (progress / 1000) % 60;

                    if (minutes > 0 || seconds > 0) {
                        String duration = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                        playerView.currentDurationView.setText(duration);
                    } else {
                        playerView.currentDurationView.setText("00:00");
                    }

                    playerView.seekBar.setProgress((int) progress);
                    playerView.showPauseState();
                    // The end is detected at 100 ms resolution, so progress 60 000 against a
                    // duration of 60 040 gives 600 == 600. The player then pauses and the play
                    // button replaces the pause button set just above.
                    if (((int) progress / 100) == playerView.player.getDuration() / 100) {
                        playerView.showPlayState();
                        playerView.player.setPlayWhenReady(false);
                    }
                    // Only a local copy changes, so while the field is 0 or 30 the preference
                    // ("Knownuggets" / "kn_social_media_consume", default 30) is read again on
                    // every tick and cut to int.
                    long consumeSeconds = playerView.consumeSeconds;
                    if (consumeSeconds == 0 || consumeSeconds == 30) {
                        consumeSeconds = SharePrefUtils.getLong(
                                playerView.getContext(),
                                "Knownuggets",
                                "kn_social_media_consume",
                                30L).intValue();
                    }
                    // With a threshold of 30, the listener fires once progress reaches 30 000 ms,
                    // and only once per playMedia call.
                    if (!playerView.consumeReported && playerView.listener != null
                            && ((int) progress / 1000) >= consumeSeconds) {
                        // The flag is set before the listener runs, so the report is not repeated
                        // even if the listener throws.
                        playerView.consumeReported = true;
                        playerView.listener.onPlaybackCompleted();
                    }
                }
            } catch (IllegalStateException exception) {
                // The finally block still reschedules the tick after the stack trace is printed.
                exception.printStackTrace();
            } finally {
                // Runs on every path after the null-view check. The what=1 message reaches
                // handleMessage 100 ms later, which posts this updater again.
                playerView.progressHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * The per-media flags are reset before the URL checks. With a null or empty URL, or no
     * network, nothing else changes and any existing player keeps its media.
     */
    public void playMedia(String videoUrl, double duration) {
        isFirstPlay = true;
        consumeReported = false;
        if (videoUrl != null && !videoUrl.isEmpty()) {
            // The mapped URL, not the raw one, is what setExoPlayer stores in mediaUrl and plays.
            final String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(videoUrl);
            if (NetworkUtils.isNetworkConnected(getContext())) {
                progressBar.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
                setExoPlayer(url);
                // Runs after the player is built: the caller's duration fills the total label, and
                // the seek bar and current-time label go back to zero.
                setPlayerControlsData(duration);
                resetProgressUi();
            }
        }
    }
}
