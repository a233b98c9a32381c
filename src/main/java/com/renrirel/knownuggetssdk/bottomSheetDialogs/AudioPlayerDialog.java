/*
 * Shows a bottom sheet that streams one audio file with ExoPlayer and mirrors the player's state
 * in a spinner, play and pause icons, elapsed and total time labels and a seek bar. After
 * construction, initAudioDialog must be called with a non-empty URL: it builds the player,
 * registers the dialog as its event listener and wires the buttons. Player callbacks switch the
 * icons. A Handler and Runnable pair then polls the player about every 100 ms to move the seek bar
 * and the elapsed time. Detaching from the window releases the player, and onStop breaks the
 * polling loop.
 */
package com.renrirel.knownuggetssdk.bottomSheetDialogs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AudioPlayerDialog extends BottomSheetDialog implements Player.EventListener {
    private static final String TAG = "AudioPlayerDialog";
    private ProgressBar progressBar;
    private ImageView ivPlay, ivPause;
    private TextView tvTotalDuration, tvCurrentDuration;
    private SeekBar seekBar;
    private SimpleExoPlayer simpleExoPlayer;
    /**
     * Both hold the dialog only through a WeakReference, so the polling loop ends by itself once
     * the dialog is collected and get() returns null.
     */
    private final SeekBarHandler seekBarHandler = new SeekBarHandler(this);
    private final SeekBarRunnable seekBarRunnable = new SeekBarRunnable(this);

    /**
     * Shows the spinner only; the play and pause icons keep whatever visibility they had.
     */
    private void PROGRESS() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Idle look: the play icon is offered to start playback, while the pause icon and the spinner
     * are hidden.
     */
    private void PLAY() {
        ivPlay.setVisibility(View.VISIBLE);
        ivPause.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Playing look: the pause icon is offered, while the play icon and the spinner are hidden.
     */
    private void PAUSE() {
        ivPlay.setVisibility(View.INVISIBLE);
        ivPause.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Only forwards to the constructor, so every call returns a new dialog.
     */
    public static AudioPlayerDialog getInstance(@NonNull Context context, int themeResId) {
        return new AudioPlayerDialog(context, themeResId);
    }

    public AudioPlayerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * The sheet's parent view exists only after setContentView, which is why
     * BottomSheetBehavior.from runs after it.
     */
    private void init(Context mContext) {
        View view = getLayoutInflater().inflate(R.layout.audio_player_dialog, null);
        setContentView(view);
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        initViews(view);
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        ivPlay = view.findViewById(R.id.ivPlay);
        ivPause = view.findViewById(R.id.ivPause);
        seekBar = view.findViewById(R.id.seekBar);
        tvTotalDuration = view.findViewById(R.id.tvTotalDuration);
        tvCurrentDuration = view.findViewById(R.id.tvCurrentDuration);
    }

    /**
     * An empty or null URL leaves the player null and sets no click or seek listeners, so the
     * buttons then do nothing.
     */
    public void initAudioDialog(String audioUrl, double duration) {
        if (audioUrl != null && !audioUrl.isEmpty()) {
            audioUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(audioUrl);
            progressBar.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.GONE);
            // The player starts paused because playWhenReady defaults to false; playback begins
            // only from the play button.
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), new DefaultRenderersFactory(getContext()), new DefaultTrackSelector(), new DefaultLoadControl());
            simpleExoPlayer.setVideoSurface(null);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "KnowNuggetsSDK"));
            ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(audioUrl));
            simpleExoPlayer.prepare(mediaSource);
            simpleExoPlayer.addListener(this);
            // This label comes from the caller's duration and is replaced by the player's own
            // duration on the first play click.
            tvTotalDuration.setText(TimeAgo.getDuration(duration));
            setViewListeners();
        }
    }

    /**
     * Releases the player and sets the field to null, which the seek bar listener and the polling
     * runnable check before they touch it.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
            simpleExoPlayer.removeListener(this);
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LogUtils.LOGE(TAG, error.getMessage());
    }

    /**
     * Only READY and BUFFERING change the views; IDLE and ENDED leave them as they were.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            progressBar.setVisibility(View.GONE);
            if (simpleExoPlayer.getPlayWhenReady()) {
                PAUSE();
            } else {
                PLAY();
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            PROGRESS();
        }
    }

    /**
     * Loading is tied to the icons: when it finishes, the icon matches playWhenReady, and while it
     * runs the spinner shows.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (!isLoading) {
            if (simpleExoPlayer.getPlayWhenReady()) {
                PAUSE();
            } else {
                PLAY();
            }
            progressBar.setVisibility(View.GONE);
        } else {
            PROGRESS();
        }
    }

    public void setViewListeners() {
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked example: a duration of 125000 ms gives minutes 125 % 3600 / 60 = 2 and
                // totalSeconds 5, so the label becomes "02:05".
                long minutes = (simpleExoPlayer.getDuration() / 1000) % 3600 / 60;
                long seconds = (simpleExoPlayer.getDuration() / 1000);
                long totalSeconds = (simpleExoPlayer.getDuration() / 1000) % 60;
                seconds = seconds + 1;
                seconds = seconds % 60;

                // `seconds` only guards the click: ExoPlayer's unset duration is a large negative
                // value, which makes this remainder negative, so a click before the length is
                // known does nothing.
                if (seconds < 0) {
                    return;
                }
                PROGRESS();
                String updatedTime = String.format("%02d:%02d", minutes, totalSeconds);
                // The seek bar works in milliseconds, matching the progress the polling runnable
                // writes and the position onProgressChanged seeks to.
                seekBar.setMax((int) simpleExoPlayer.getDuration());
                tvTotalDuration.setText(updatedTime);
                PAUSE();
                // Positions are compared in 100 ms steps, so a click at the end (within the same
                // step as the duration) restarts from zero instead of playing nothing.
                if ((int) simpleExoPlayer.getCurrentPosition() / 100 == simpleExoPlayer.getDuration() / 100) {
                    simpleExoPlayer.seekTo(0);
                }
                simpleExoPlayer.setPlayWhenReady(true);
            }
        });


        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PLAY();
                simpleExoPlayer.setPlayWhenReady(false);
            }
        });

        // Starts the polling loop. The runnable re-arms itself through handler message 1 in its
        // finally block.
        seekBarHandler.postDelayed(seekBarRunnable, 100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the polling runnable's own setProgress calls arrive with
                // fromUser false and are ignored here.
                if (simpleExoPlayer != null) {
                    if (fromUser) {
                        simpleExoPlayer.seekTo(progress);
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

    @Override
    protected void onStop() {
        super.onStop();
        // Removes pending posts of the runnable, and the message that would post it again.
        seekBarHandler.removeCallbacks(seekBarRunnable);
        seekBarHandler.removeMessages(1);
    }

    /**
     * Each message 1 re-posts the runnable, which closes the roughly 100 ms polling cycle.
     */
    private static final class SeekBarHandler extends Handler {
        private WeakReference<AudioPlayerDialog> weakActivity;

        public SeekBarHandler(AudioPlayerDialog activity) {
            weakActivity = new WeakReference<AudioPlayerDialog>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AudioPlayerDialog audioPlayerDialog = weakActivity.get();
            if (audioPlayerDialog == null) {
                return;
            }
            post(audioPlayerDialog.seekBarRunnable);
        }
    }

    /**
     * Each run reads the player once per tick and always schedules the next tick, even after an
     * IllegalStateException.
     */
    private static final class SeekBarRunnable implements Runnable {
        private WeakReference<AudioPlayerDialog> weakActivity;

        public SeekBarRunnable(AudioPlayerDialog activity) {
            weakActivity = new WeakReference<AudioPlayerDialog>(activity);
        }

        @Override
        public void run() {
            // Returning here, before the try, skips the finally block, so no further message is
            // sent and the loop stops.
            AudioPlayerDialog audioPlayerDialog = weakActivity.get();
            if (audioPlayerDialog == null) {
                return;
            }

            try {
                if (audioPlayerDialog.simpleExoPlayer != null) {
                    if (audioPlayerDialog.seekBar != null) {
                        // The views are updated only while playing; when paused, the loop keeps
                        // ticking but changes nothing.
                        if (audioPlayerDialog.simpleExoPlayer.getPlayWhenReady()) {
                            // Example: a position of 75400 ms gives minutes 1 and seconds 15,
                            // shown as "01:15".
                            long minutes = (audioPlayerDialog.simpleExoPlayer.getCurrentPosition() / 1000) % 3600 / 60;
                            long seconds = (audioPlayerDialog.simpleExoPlayer.getCurrentPosition() / 1000) % 60;
                            if (minutes > 0 || seconds > 0) {
                                String updatedTime = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                                audioPlayerDialog.tvCurrentDuration.setText(updatedTime);
                            } else {
                                audioPlayerDialog.tvCurrentDuration.setText("00:00");
                            }
                            int progress = (int) audioPlayerDialog.simpleExoPlayer.getCurrentPosition();
                            audioPlayerDialog.seekBar.setProgress(progress);
                            // Re-applied on every tick, so the pause icon stays shown during
                            // playback even after a loading or state callback has changed it.
                            audioPlayerDialog.PAUSE();
                            // Reaching the last 100 ms step of the duration counts as finished:
                            // the play icon is shown again and playback is paused, which keeps the
                            // position at the end for the next play click to rewind.
                            if ((int) audioPlayerDialog.simpleExoPlayer.getCurrentPosition() / 100 == audioPlayerDialog.simpleExoPlayer.getDuration() / 100) {
                                audioPlayerDialog.PLAY();
                                audioPlayerDialog.simpleExoPlayer.setPlayWhenReady(false);
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                audioPlayerDialog.seekBarHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

}
