/*
 * Shows a single audio clip with play, pause and delete icons, a seek bar and elapsed and total
 * time labels, and drives it with an ExoPlayer. The layout is inflated and the views bound in
 * every constructor, but playback only exists after setAudioSource builds and prepares the player
 * and calls setupListeners. From then on, a 100 ms loop between ProgressHandler and
 * ProgressUpdater refreshes the position text and seek bar, while player callbacks switch the play
 * and pause icons. release, also run on detach, stops the loop's pending run and frees the player,
 * after which every player-guarded path does nothing.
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AudioPlayerView extends LinearLayout implements Player.Listener {

    /**
     * Together with progressUpdater this forms the refresh loop: the runnable sends message 1
     * after 100 ms, and handleMessage posts the runnable again.
     */
    private final ProgressHandler handler = new ProgressHandler(this);
    private final ProgressUpdater progressUpdater = new ProgressUpdater(this);

    private ExoPlayer player;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView deleteButton;

    private SeekBar seekBar;
    private TextView totalDurationText;
    private TextView currentDurationText;
    /**
     * Public and optional; a delete click does nothing, not even pause, while this is null.
     */
    public AudioPlayerView.DeleteListener listener;

    public AudioPlayerView(Context context) {
        super(context);
        initView(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player whenever the view leaves the window, so a view that is attached again
        // needs setAudioSource before it can play.
        release();

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

        // Once loading stops, the icons follow the requested state rather than the actual one, so
        // a clip that is waiting to play already shows pause.
        if (!isLoading) {
            if (player.getPlayWhenReady()) {
                showPlaying();
            } else {
                showPaused();
            }
        } else {
            showBuffering();
        }

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Only READY and BUFFERING are handled; IDLE and ENDED leave the icons as they were, and
        // the end of a clip is instead caught by ProgressUpdater.
        if (playbackState == Player.STATE_READY) {

            if (player.getPlayWhenReady()) {
                showPlaying();
            } else {
                showPaused();
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            showBuffering();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Errors are only logged; icons and the refresh loop carry on unchanged.
        LogUtils.LOGE("AudioPlayerView", error.getMessage());

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    public void pause() {
        // Icons flip even when no player exists yet, so this is safe to call before
        // setAudioSource.
        showPaused();

        if (player != null)
            player.setPlayWhenReady(false);
    }

    public void release() {
        // Rewinds the seek bar and drops a pending posted run of the updater; clearing player
        // makes all later clicks and loop ticks skip their work.
        seekBar.setProgress(0);
        handler.removeCallbacks(progressUpdater);

        if (player != null) {
            player.stop();
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    public interface DeleteListener {
        void onDeleteButtonClicked();
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_audio_player, this);
        bindViews(view);

    }

    private void bindViews(View view) {
        playButton = view.findViewById(R.id.ivPlayAudio);
        pauseButton = view.findViewById(R.id.ivPauseAudio);
        seekBar = view.findViewById(R.id.sbAudio);
        totalDurationText = view.findViewById(R.id.tvTotalDuration);
        currentDurationText = view.findViewById(R.id.tvCurrentDuration);
        deleteButton = view.findViewById(R.id.ivDeleteAudio);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDeleteButtonClicked();
                    pause();
                }
            }
        });
    }

    /**
     * Expects player to be set already; also starts the refresh loop, whose first tick runs 100 ms
     * after this call.
     */
    public void setupListeners() {

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {

                    // Example: a duration of 125,400 ms gives 125 whole seconds, so minutes is 2,
                    // totalSeconds 5 and the label "02:05"; temp is 126 and seconds is 6.
                    long minutes = player.getDuration() / 1000 % 3600 / 60;
                    long totalSeconds = player.getDuration() / 1000 % 60;
                    long temp = player.getDuration() / 1000 + 1;
                    long seconds = temp % 60;
                    String totalDuration = "";

                    // seconds is (whole seconds + 1) mod 60: a negative value ends the click, and
                    // zero shows buffering but does not start playback.
                    if (seconds < 0) {
                        return;
                    }
                    showBuffering();
                    if (seconds > 0) {

                        totalDuration = String.format("%02d:%02d",
                                minutes, totalSeconds % 60);
                        // Seek bar units are milliseconds, matching the positions the updater and
                        // the user seek write into it.
                        seekBar.setMax((int) player.getDuration());
                        totalDurationText.setText(totalDuration);
                        showPlaying();
                        // Positions in the same 100 ms bucket as the duration count as finished,
                        // so a replay starts again from 0.
                        if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
                            player.seekTo(0);
                        }
                        player.setPlayWhenReady(true);
                    }
                }
            }
        });

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        handler.postDelayed(progressUpdater, 100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user seek; the updater's own setProgress calls arrive with
                // fromUser false and do not feed back into the player.
                if (player != null && fromUser) {
                    player.seekTo(progress);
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

    private void showPlaying() {
        playButton.setVisibility(INVISIBLE);
        pauseButton.setVisibility(VISIBLE);
    }

    private void showPaused() {
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(INVISIBLE);
    }

    /**
     * Empty, so buffering leaves the icons as they were.
     */
    private void showBuffering() {

    }

    private static final class ProgressHandler extends Handler {
        /**
         * Weak reference, so once the view has been collected handleMessage returns without
         * posting and the loop ends.
         */
        private WeakReference viewRef;

        public ProgressHandler(AudioPlayerView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AudioPlayerView view = (AudioPlayerView) viewRef.get();
            if (view == null) {
                return;
            }

            // Any message, whatever its what value, runs the updater again on this handler's
            // thread.
            this.post(view.progressUpdater);
        }
    }

    // Refreshes the position text and seek bar, then reschedules itself through the handler
    private static final class ProgressUpdater implements Runnable {
        private WeakReference viewRef;

        public ProgressUpdater(AudioPlayerView view) {
            viewRef = new WeakReference(view);
        }

        public void run() {
            AudioPlayerView view = (AudioPlayerView) viewRef.get();
            if (view == null) {
                return;
            }
            try {
                if (view.player != null && view.seekBar != null) {


                    // Nothing is refreshed while paused, so the label and the bar keep the last
                    // shown position.
                    if (view.player.getPlayWhenReady()) {
                        long minutes = view.player.getCurrentPosition() / 1000 % 3600 / 60;
                        long seconds = view.player.getCurrentPosition() / 1000 % 60;
                        String currentDuration;
                        if (minutes > 0 || seconds > 0) {
                            currentDuration = String.format(Locale.getDefault(), "%02d:%02d",
                                    minutes, seconds);

                            view.currentDurationText.setText(currentDuration);
                        } else {
                            // Reached only at position zero; otherwise the label is formatted with
                            // the default locale.
                            view.currentDurationText.setText("00:00");

                        }

                        view.seekBar.setProgress(((int) view.player.getCurrentPosition()));
                        view.showPlaying();
                        // Same 100 ms end check as the play click: at the end it shows play and
                        // clears playWhenReady, so later ticks skip the refresh.
                        if ((int) view.player.getCurrentPosition() / 100 == view.player.getDuration() / 100) {
                            view.showPaused();
                            view.player.setPlayWhenReady(false);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // A player that throws IllegalStateException only skips this tick.
                e.printStackTrace();
            } finally {
                // Runs even after an exception, so the loop keeps going while the view is alive.
                view.handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    public void setmAudioPlayerViewListener(DeleteListener listener) {
        this.listener = listener;
    }

    public void setAudioSource(String path) {
        // Hidden until the first READY state or loading change shows either play or pause.
        playButton.setVisibility(GONE);

        player = (new ExoPlayer.Builder(getContext())).build();
        // No video surface is attached; only the audio track is rendered.
        player.setVideoSurface(null);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this.getContext(),
                Util.getUserAgent(this.getContext(), "KnowNuggetsSDK"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(Uri.parse(path)));
        player.prepare(mediaSource);
        player.addListener(this);
        // Must come after the player is built, since the listeners and the refresh loop read
        // player.
        setupListeners();
    }
}
