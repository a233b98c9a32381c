/*
 * Plays one video from the "media_url" extra with an ExoPlayer, using custom play, pause and seek
 * controls. onCreate reads the URL, the start position and the stored autoplay flag, then
 * preparePlayer builds the player and starts a 100 ms progress loop. In that loop ProgressRunnable
 * and ProgressHandler repost each other to update the seek bar and the time label. Player
 * callbacks switch the controls between loading, playing and paused states. A playback error
 * retries with a fallback URL or shows a dialog that closes the screen. On back, the current
 * position is returned as the "seekTo" extra, and the player is released on back and on destroy.
 */
package com.renrirel.knownuggetssdk.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class VideoPlayerActivity extends BaseToolbarActivity implements View.OnClickListener, Player.Listener {

    /**
     * Replaced on each preparePlayer call and set to null once released; ProgressRunnable checks
     * it for null before reading it.
     */
    private ExoPlayer player;

    private PlayerView playerView;
    private RelativeLayout thumbnailContainer;
    private SimpleDraweeView thumbnailView;

    private ImageView playButton, pauseButton, fullScreenButton;
    private ProgressBar loadingBar;
    private SeekBar seekBar;
    private TextView totalDurationView, currentDurationView;

    /**
     * Loaded from the "autoplay_video" preference in onCreate; when it is true, the first ready
     * state starts playback and the flag is then cleared.
     */
    private boolean autoPlay = false;
    /**
     * Start position in milliseconds, taken from the "seekTo" extra; playVideo seeks there once
     * and resets it to 0, and reaching the end also resets it.
     */
    private int seekToPosition = 0;
    private String mediaUrl;

    /**
     * Both hold the activity only through weak references, so queued messages and posts do not
     * keep a finished activity in memory; all of them go through this one handler, so
     * cancelProgressUpdates stops the whole loop.
     */
    private final ProgressHandler handler = new ProgressHandler(this);
    private final ProgressRunnable progressRunnable = new ProgressRunnable(this);

    /**
     * handlePlayerError also calls this with a fallback URL, which builds a new ExoPlayer.
     * The previous player and its progress loop are released first.
     */
    private void preparePlayer(String url) {
        if (player != null) {
            cancelProgressUpdates();
            player.stop();
            player.removeListener(this);
            player.release();
        }
        player = new ExoPlayer.Builder(this).build();

        playerView.setPlayer(player);

        // The media is loaded as a single progressive stream through a default data source
        // carrying an SDK user agent. The listener is attached after prepare, and setupControls
        // re-binds the buttons and posts a new progress loop on every call.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "KnowNuggetsSDK"));
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);
        player.prepare();
        player.addListener(this);

        setupControls();
    }

    private void initViews() {
        thumbnailContainer = findViewById(AppResources.id.rlPlayerThumbnailContainer);
        loadingBar = findViewById(AppResources.id.progressBar);
        playButton = findViewById(AppResources.id.ivPlay);
        pauseButton = findViewById(AppResources.id.ivPause);
        playerView = findViewById(AppResources.id.simpleExoPlayerView);
        thumbnailView = findViewById(AppResources.id.sdvThumbnail);

        thumbnailView.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);

        seekBar = findViewById(AppResources.id.seekBar);
        totalDurationView = findViewById(AppResources.id.tvTotalDuration);
        currentDurationView = findViewById(AppResources.id.tvCurrentDuration);
        fullScreenButton = findViewById(AppResources.id.ivFullScreen);
        fullScreenButton.setVisibility(View.GONE);
    }

    /**
     * Each message, sent by ProgressRunnable 100 ms after it ran, posts the runnable again, which
     * closes the update loop; if the activity has been collected, the message is dropped and the
     * loop ends.
     */
    private static final class ProgressHandler extends Handler {

        private WeakReference activityRef;

        public ProgressHandler(VideoPlayerActivity activity) {
            super();
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final Object ref = activityRef.get();
            if (ref == null) {
                return;
            }

            post(((VideoPlayerActivity) ref).progressRunnable);
        }
    }

    private static final class ProgressRunnable implements Runnable {

        private WeakReference activityRef;

        public ProgressRunnable(VideoPlayerActivity activity) {
            super();
            activityRef = new WeakReference(activity);
        }

        @Override
        public void run() {
            // Returns without rescheduling once the activity is gone, which ends the loop.
            final Object ref = activityRef.get();
            if (ref == null) {
                return;
            }

            final VideoPlayerActivity activity = ((VideoPlayerActivity) ref);

            try {
                if (activity.player != null && activity.seekBar != null) {

                    // The label, seek bar and controls change only while playWhenReady is true; a
                    // paused player is left alone, but the run still reschedules itself.
                    if (activity.player.getPlayWhenReady()) {
                        // Position 75,000 ms gives 75 s, shown as 01:15. Minutes are taken within
                        // the hour, so 3,725 s shows 02:05, and anything under one second shows
                        // 00:00.
                        long totalSecondsCurrent = activity.player.getCurrentPosition() / 1000;
                        long currentMinute = totalSecondsCurrent % 3600 / 60;
                        long currentSecond = totalSecondsCurrent % 60;
                        if (totalSecondsCurrent > 0) {
                            String currentDurationString = String.format(Locale.getDefault(), "%02d:%02d", currentMinute, currentSecond % 60);
                            activity.currentDurationView.setText(currentDurationString);
                        } else {
                            activity.currentDurationView.setText("00:00");
                        }

                        activity.seekBar.setProgress((int) activity.player.getCurrentPosition());
                        activity.showPlayingState();
                        // Position and duration are compared in 100 ms buckets. For example,
                        // 12,345 ms and 12,390 ms both give 123, so playback counts as finished:
                        // it is paused, the play button returns and the stored start position is
                        // cleared.
                        if ((int) activity.player.getCurrentPosition() / 100 == activity.player.getDuration() / 100) {
                            activity.seekToPosition = 0;
                            activity.showPausedState();
                            activity.player.setPlayWhenReady(false);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // The finally block reschedules even after an IllegalStateException, so one failed
                // read does not stop the loop; message 1 reaches ProgressHandler, which posts this
                // runnable again.
                activity.handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    private void setupControls() {
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        // Starts the progress loop; when a player is being replaced, preparePlayer has already
        // removed the earlier loop, so only one runs at a time.
        handler.postDelayed(progressRunnable, 100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (player != null) {
                    // Seeks only on user drags. setProgress calls from the progress loop report
                    // fromUser as false, so they do not feed back into the player. Progress values
                    // are milliseconds, because playVideo sets the max to the duration in ms.
                    if (b) {
                        player.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showPlayingState() {
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    private void showPausedState() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    private void showLoadingState() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void pausePlayback() {
        showPausedState();
        player.setPlayWhenReady(false);
    }

    /**
     * Sets the total-duration label and seek bar max from the player, then starts playback. Both
     * happen only when the duration is at least one whole second.
     */
    private void playVideo() {
        // A 125,000 ms duration gives 2 minutes and 125 s, whose remainder of 5 gives the label
        // 02:05. An unknown duration, which ExoPlayer reports as a negative constant, fails the
        // check below, so nothing starts and the loading bar stays visible.
        long totalMinutes = player.getDuration() / 1000 % 3600 / 60;
        long totalSeconds = player.getDuration() / 1000;
        long currentSecond = player.getDuration() / 1000;
        if (totalSeconds == 60) {
            totalSeconds += 1;
        }
        long remainderSeconds = totalSeconds % 60;
        showLoadingState();
        if (totalSeconds > 0) {
            String currentDurationString = String.format("%02d:%02d", totalMinutes, currentSecond % 60);
            seekBar.setMax((int) player.getDuration());
            totalDurationView.setText(currentDurationString);

            showPlayingState();
            // A pending start position takes priority and is used only once; otherwise a player
            // sitting at the end (the same 100 ms bucket as the duration) restarts from 0.
            if (seekToPosition != 0) {
                player.seekTo(seekToPosition);
                seekToPosition = 0;
            } else {
                if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
                    player.seekTo(0);
                }
            }
            player.setPlayWhenReady(true);
        }
    }

    private void cancelProgressUpdates() {
        // Removes every queued message and posted runnable on the shared handler, which ends the
        // progress loop until setupControls starts it again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called only when the activity is created in landscape, so the thumbnail container fills its
     * parent.
     */
    private void resetThumbnailLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        thumbnailContainer.setLayoutParams(lp);
    }

    private void setupWindow() {
        // let the window draw the system bar backgrounds
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        getWindow().setStatusBarColor(getResources().getColor(AppResources.color.knowColorPrimary));
    }

    /**
     * Asks MediaBaseUrlWrapper for a fallback to the current URL. A non-empty result becomes the
     * new mediaUrl and a fresh player is built for it, so a later error asks about that URL
     * instead. An empty result shows a non-cancelable dialog whose only button finishes the
     * activity.
     */
    private void handlePlayerError() {
        final String newUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(mediaUrl);
        if (!newUrl.isEmpty()) {
            mediaUrl = newUrl;
            preparePlayer(newUrl);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Player Error")
                    .setMessage("Couldn't play video")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Callbacks from here on that only call the Player.Listener default do nothing beyond it; the
     * ones that act are onLoadingChanged, onPlayerError and onPlayerStateChanged.
     */
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onBackPressed() {
        // The current position in ms is returned under "seekTo", the same key onCreate reads as
        // its start position, and the result is RESULT_OK whether or not a player exists. The loop
        // is stopped before the player is released and nulled, so no later progress run reads a
        // released player.
        Intent data = new Intent();
        if (player != null) {
            data.putExtra("seekTo", (int) player.getCurrentPosition());
        }
        setResult(Activity.RESULT_OK, data);
        cancelProgressUpdates();

        if (this.player != null) {
            this.player.stop();
            this.player.removeListener(this);
            this.player.release();
            this.player = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.ivPlay) {
            playVideo();
        } else if (view.getId() == AppResources.id.ivPause) {
            pausePlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());

        setupWindow();
        setContentView(AppResources.layout.activity_video_player2);
        initViews();
        // Orientation is checked only at creation; afterwards the requested orientation is left
        // for the system to choose.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetThumbnailLayout();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = bundle.getString("media_url");
            autoPlay = SharePrefUtils.getBoolean(this, "Knownuggets", "autoplay_video", false);

            // A missing or empty URL only shows an error toast and keeps the screen open, while
            // missing extras finish the activity. The URL goes through MediaBaseUrlWrapper before
            // use. The "media_length" extra, in seconds, fills the total-duration label until
            // playVideo replaces it with the player's own duration.
            if (url != null && !url.isEmpty()) {
                url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url);
                double mediaSeconds = bundle.getDouble("media_length");
                seekToPosition = bundle.getInt("seekTo", 0);
                // Without a network connection no player is built, and the dialog's only button
                // finishes the activity.
                if (NetworkUtils.isNetworkConnected(this)) {
                    loadingBar.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    this.mediaUrl = url;
                    preparePlayer(url);
                    showDuration(mediaSeconds);
                } else {
                    showNoInternetDialog();
                }
            } else {
                showToast(AppResources.string.error_occured);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    protected void onDestroy() {
        // Releases the player the same way onBackPressed does, covering exits that skip it; both
        // paths null the field, so a second release is never attempted.
        super.onDestroy();
        cancelProgressUpdates();
        if (this.player != null) {
            this.player.stop();
            this.player.removeListener(this);
            this.player.release();
            this.player = null;
        }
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
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean b) {
        Player.Listener.super.onIsLoadingChanged(b);
    }

    @Override
    public void onIsPlayingChanged(boolean b) {
        Player.Listener.super.onIsPlayingChanged(b);
    }

    @Override
    public void onLoadingChanged(boolean b) {
        // When loading ends, the controls follow playWhenReady and the loading bar is removed with
        // GONE; when loading starts, the bar is shown over the current controls.
        if (!b) {
            if (player.getPlayWhenReady()) {
                showPlayingState();
            } else {
                showPausedState();
            }
            loadingBar.setVisibility(View.GONE);
        } else {
            showLoadingState();
        }
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses playback and shows the play button.
        super.onPause();
        showPausedState();
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // After the error message is logged, handlePlayerError either rebuilds the player on a
        // fallback URL or shows the closing dialog.
        LogUtils.LOGE(VideoPlayerActivity.class.getSimpleName(), error.getMessage());
        handlePlayerError();

    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // On the first ready state with autoplay on, playVideo starts playback and the flag is
        // cleared. Later ready states, such as after a seek, only sync the controls with
        // playWhenReady. Buffering shows the loading bar, and other states change nothing.
        if (playbackState == ExoPlayer.STATE_READY) {
            loadingBar.setVisibility(View.GONE);
            if (autoPlay) {
                playVideo();
                autoPlay = false;
            } else if (player.getPlayWhenReady()) {
                showPlayingState();
            } else {
                showPausedState();
            }
        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
            showLoadingState();
        }
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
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
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Player.TimelineChangeReason int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }


    private void showDuration(double seconds) {
        // Formats the length in seconds from the intent with TimeAgo.getDuration for the
        // total-duration label.
        String time = TimeAgo.getDuration(seconds);
        totalDurationView.setText(time);
    }

    private void showNoInternetDialog() {
        // Shown instead of building a player when there is no connection.
        new AlertDialog.Builder(this)
                .setTitle(AppResources.string.no_internet_connection)
                .setMessage(AppResources.string.please_connect_try_again)

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
