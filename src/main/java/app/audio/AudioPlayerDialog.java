/*
 * Plays one audio URL in a bottom-sheet dialog with play, pause, a seek bar and elapsed and total
 * time labels. The constructor inflates and binds the views, so callers must then call loadMedia,
 * which builds the ExoPlayer, registers the dialog as its listener and calls setupControls. Button
 * clicks drive playWhenReady, and player callbacks switch between the playing, paused and
 * buffering views. A ProgressUpdater and a ProgressHandler hand work back and forth every 100 ms
 * to move the seek bar and elapsed label. onStop ends that loop, and detaching from the window
 * releases the player.
 */
package app.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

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
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * The listener overrides that only call the Player.Listener default do nothing, since those
 * defaults are empty; only loading, player-state and error callbacks change behaviour.
 */
public class AudioPlayerDialog extends BottomSheetDialog implements Player.Listener {

    private ProgressBar progressBar;
    private ImageView playButton, pauseButton;
    /**
     * Null until loadMedia builds it and again after onDetachedFromWindow releases it; the seek
     * bar listener and ProgressUpdater check for null before use.
     */
    private ExoPlayer player;
    private TextView currentDurationView, totalDurationView;
    private SeekBar seekBar;
    /**
     * Both are built while the fields initialise, so the no-argument Handler takes the
     * constructing thread's Looper, and that thread must have one.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    private final ProgressUpdater progressUpdater = new ProgressUpdater(this);

    public AudioPlayerDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Views are inflated and bound here, so every later method can reach them without null
        // checks.
        setupLayout(context);
    }

    public static AudioPlayerDialog create(Context context, int theme) {
        AudioPlayerDialog dialog = new AudioPlayerDialog(context, theme);
        return dialog;
    }

    private void showPaused() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showPlaying() {
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showBuffering() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each call replaces the click and seek listeners and schedules another ProgressUpdater run,
     * so the view fields and player must already be set.
     */
    public void setupControls() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a 125000 ms duration: 125 s, 125 % 3600 / 60 = 2 minutes, and below 125 % 60
                // = 5 seconds, giving "02:05".
                long minutes = (player.getDuration() / 1000) % 3600 / 60;
                long seconds = (player.getDuration() / 1000);
                long remainderSEcs = ((player.getDuration() / 1000) + 1) % 60;

                // Returns without starting when duration/1000 + 1 is negative and not a multiple
                // of 60; for 125000 ms the value is 126 % 60 = 6 and play goes on.
                if (remainderSEcs < 0) {
                    return;
                }

                showBuffering();

                String durationStr = String.format("%02d:%02d", minutes, seconds % 60);

                // The seek bar works in milliseconds, matching the player positions that
                // ProgressUpdater writes and that onProgressChanged seeks to.
                seekBar.setMax((int) player.getDuration());

                totalDurationView.setText(durationStr);

                showPlaying();


                // Compares in 100 ms buckets: at position 125000 of 125000 both sides are 1250, so
                // a finished track restarts from 0, while 124950 gives 1249 and plays on.
                if ((int) player.getCurrentPosition() / 100 == (player.getDuration() / 100)) {
                    //go back to start
                    player.seekTo(0);
                }

                player.setPlayWhenReady(true);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaused();
                player.setPlayWhenReady(false);
            }
        });

        // Starts the 100 ms polling loop that alternates between ProgressUpdater and
        // ProgressHandler until onStop removes both.
        progressHandler.postDelayed(progressUpdater, 100);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls from ProgressUpdater report fromUser
                // false and so cause no seek.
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

    /**
     * Delegates to the interface default, which does nothing.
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
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops, unhooks this listener and releases the player before nulling it, so pending
        // callbacks and the polling loop find null and skip player calls.
        if (player != null) {
            player.stop();
            player.removeListener(this);
            player.release();
            player = null;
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
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // When loading ends the buttons follow playWhenReady and the spinner is hidden; when it
        // starts, only the spinner is shown over the current buttons.
        if (!isLoading) {

            if (player.getPlayWhenReady()) {
                showPlaying();
            } else {
                showPaused();
            }
            progressBar.setVisibility(View.GONE);
        } else {
            showBuffering();
        }
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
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
        // Only logs the message; the buttons and spinner stay in whatever state they last had.
        LogUtils.LOGE("AudioPlayerDialog", error.getMessage());
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Ready shows play or pause from playWhenReady and hides the spinner; buffering adds the
        // spinner; idle and ended leave the views as they are.
        if (playbackState == Player.STATE_READY) {
            progressBar.setVisibility(View.GONE);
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
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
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
    protected void onStop() {
        super.onStop();
        // Both are removed because at a given moment the loop is pending either as the posted
        // runnable or as message 1, and removing only one would let it carry on.
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.removeMessages(1);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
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

    private void setupLayout(Context context) {
        View dialogView = getLayoutInflater().inflate(R.layout.audio_player_dialog, null);
        setContentView(dialogView);
        // The sheet behaviour is taken from the content view's parent, so this must follow
        // setContentView; the callback reacts to nothing.
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((View) dialogView.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        bindViews(dialogView);
    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    private void bindViews(View v) {
        progressBar = v.findViewById(R.id.progressBar);
        playButton = v.findViewById(R.id.ivPlay);
        pauseButton = v.findViewById(R.id.ivPause);
        seekBar = v.findViewById(R.id.seekBar);
        totalDurationView = v.findViewById(R.id.tvTotalDuration);
        currentDurationView = v.findViewById(R.id.tvCurrentDuration);
    }

    public void loadMedia(String url, double duration) {
        // A null or empty URL leaves the dialog without a player, so the buttons must not be
        // pressed afterwards.
        if (url == null || url.isEmpty()) {
            return;
        }

        // The given URL is passed through MediaBaseUrlWrapper before it is parsed.
        url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url);

        progressBar.setVisibility(View.VISIBLE);
        // Play stays hidden until a loading or ready callback chooses between play and pause.
        playButton.setVisibility(View.GONE);

        player = new ExoPlayer.Builder(getContext()).build();

        // No video surface is set, so only audio is rendered.
        player.setVideoSurface(null);

        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "KnowNuggetsSDK"));

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        ProgressiveMediaSource mXExoPlayerMediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory)
                .createMediaSource(mediaItem);
        player.prepare(mXExoPlayerMediaSource);
        // Each call builds a new player and registers this dialog on it.
        player.addListener(this);

        // The total label first comes from the caller's duration value; the first play click
        // replaces it with the player's own duration.
        totalDurationView.setText(TimeAgo.getDuration(duration));
        setupControls();
    }

    /**
     * Holds the dialog only weakly, so a queued run does not keep a dismissed dialog reachable;
     * once the dialog is collected, run returns before the finally block and the loop ends.
     */
    private static final class ProgressUpdater implements Runnable {
        private WeakReference activityRef;

        public ProgressUpdater(AudioPlayerDialog activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void run() {
            AudioPlayerDialog dialog = (AudioPlayerDialog) activityRef.get();

            if (dialog == null) {
                return;
            }

            try {
                // This return is inside the try, so the finally block still reschedules; a paused
                // or released player keeps the loop ticking without updates.
                if (dialog.player == null || dialog.seekBar == null || !dialog.player.getPlayWhenReady()) {
                    return;
                }

                // For position 65400 ms: 65 s gives 1 minute and 5 seconds, shown as "01:05";
                // under one second both branches show "00:00".
                long minutes = (dialog.player.getCurrentPosition() / 1000) % 3600 / 60;
                long seconds = (dialog.player.getCurrentPosition() / 1000) % 60;

                if (minutes > 0 || seconds > 0) {
                    String timeStr = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                    dialog.currentDurationView.setText(timeStr);
                } else {
                    dialog.currentDurationView.setText("00:00");
                }

                dialog.seekBar.setProgress((int) dialog.player.getCurrentPosition());

                // Reapplied on every tick, which also hides the spinner while playing.
                dialog.showPlaying();

                // playback reached the end: stop
                if ((int) dialog.player.getCurrentPosition() / 100 == (dialog.player.getDuration() / 100)) {
                    // Same 100 ms bucket test as the play button: when the position reaches the
                    // duration's bucket, playback pauses and the play button returns, and the next
                    // play click rewinds to 0.
                    dialog.showPaused();
                    dialog.player.setPlayWhenReady(false);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // Always asks the handler to run this updater again after 100 ms, through message
                // 1, which onStop removes.
                dialog.progressHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    private static final class ProgressHandler extends Handler {
        private WeakReference activityRef;

        public ProgressHandler(AudioPlayerDialog activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AudioPlayerDialog activity = (AudioPlayerDialog) activityRef.get();
            if (activity == null) {
                return;
            }

            // Any message reposts the updater at once, closing the loop that ProgressUpdater's
            // finally block opened.
            post(activity.progressUpdater);
        }
    }
}
