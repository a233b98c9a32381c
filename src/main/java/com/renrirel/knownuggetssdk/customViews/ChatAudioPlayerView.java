/*
 * Plays one remote audio clip inside a chat item, with play and pause buttons, a seek bar and
 * elapsed and total time labels. startPlayback builds an ExoPlayer that reads the URL through a
 * disk cache, registers this view as its listener and wires the controls. The player callbacks
 * then switch the spinner and buttons between loading, playing and paused. A weakly held handler
 * and runnable hand control back and forth every 100 ms to move the seek bar while playback is
 * requested. Detaching releases the player, reattaching rebuilds it from the stored URL, and a
 * playback error retries with a substitute URL.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

@UnstableApi
public class ChatAudioPlayerView extends RelativeLayout implements Player.Listener {
    private ProgressBar progressBar;
    private ImageView playButton, pauseButton;
    private TextView totalDurationText, currentDurationText;
    private ExoPlayer exoPlayer;
    private SeekBar seekBar;
    private String url = "";
    /**
     * Static, so it is shared by every instance; it receives the clicked view's player each time
     * play is pressed.
     */
    public static PlayerCallback playerCallback;
    /**
     * Static; it holds the player of whichever view's play button was pressed most recently,
     * across all instances.
     */
    public static ExoPlayer lastPlayer;
    /**
     * Clip length in seconds, used only to fill the total time label before the player reports a
     * duration.
     */
    private double audioLength = 0;
    /**
     * Last seek-bar progress in milliseconds, set by every progress change whether it comes from
     * the user or from the updater; the play button resumes from it when it is not zero.
     */
    private int seekPosition = 0;
    /**
     * Both hold the view through weak references, so the 100 ms update loop ends once the view is
     * collected.
     */
    private final WeakViewHandler handler = new WeakViewHandler(this);
    private final ProgressUpdater progressUpdater = new ProgressUpdater(this);

    public ChatAudioPlayerView(Context context) {
        super(context);
        inflateFromAttributes(context, null);
    }

    public ChatAudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateFromAttributes(context, attrs);
    }

    public ChatAudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateFromAttributes(context, attrs);
    }

    /**
     * Reads the isFromIssue attribute (false when absent or when attrs is null) to pick between
     * two layouts, and recycles the TypedArray in finally even if the read throws. It then
     * inflates the chosen layout straight into this RelativeLayout and binds the children.
     */
    private void inflateFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatAudioPlayerView, 0, 0);
        boolean isFromIssue = false;
        try {
            isFromIssue = a.getBoolean(R.styleable.ChatAudioPlayerView_isFromIssue, false);
        } finally {
            a.recycle();
        }
        View convertView = LayoutInflater.from(context).inflate(getLayoutId(isFromIssue), this);
        bindViews(convertView);
    }

    private int getLayoutId(boolean isFromIssue) {
        return isFromIssue ? R.layout.issue_audio_player_layout : R.layout.view_chat_audio_player;
    }

    /**
     * Both layouts must provide all six ids, because findViewById returns null for a missing one
     * and the first use of that field would throw.
     */
    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        playButton = view.findViewById(R.id.ivPlay);
        pauseButton = view.findViewById(R.id.ivPause);
        seekBar = view.findViewById(R.id.seekBar);
        totalDurationText = view.findViewById(R.id.tvTotalDuration);
        currentDurationText = view.findViewById(R.id.tvCurrentDuration);
    }

    /**
     * bindViews must have run first. A null or empty URL returns with nothing changed, which is
     * also why an attach before any URL is set does nothing. audioLength is in seconds.
     */
    public void startPlayback(String url, double audioLength, Context context) {
        Log.e("init exoplayer", "init");
        if (url == null || url.isEmpty()) {
            return;
        }
        this.url = url;
        this.audioLength = audioLength;
        progressBar.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        // A new player is built on every call, including each retry from onPlayerError. Any
        // previous player is released first.
        if (exoPlayer != null) {
            exoPlayer.removeListener(this);
            exoPlayer.release();
        }
        exoPlayer = new ExoPlayer.Builder(context).build();
        exoPlayer.setVideoSurface(null);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "KnowNuggetsSDK"));
        Uri uri = Uri.parse(url);
        MediaItem mediaItem = MediaItem.fromUri(uri);

        // Reads go through the shared download cache named bannerAudio. With
        // FLAG_IGNORE_CACHE_ON_ERROR, a cache error makes the source read from upstream instead of
        // failing.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(CacheMediaUtil.getDownloadCache(context, "bannerAudio"))
                .setUpstreamDataSourceFactory(dataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem);
        exoPlayer.prepare(mediaSource);
        exoPlayer.addListener(this);

        // The cast applies before the division, so 125.7 seconds gives 125 / 60 = 2 minutes and
        // 125.7 % 60 = 5.7, cast to 5 seconds, for "02:05". A length of 0 leaves the label
        // unchanged.
        if (audioLength != 0) {
            String totalDuration = String.format("%02d:%02d",
                    (int) audioLength / 60,
                    (int) (audioLength % 60));
            // getDuration returns C.TIME_UNSET, a negative value, until the duration is known, so
            // right after prepare this branch is skipped and the maximum is set when play is
            // pressed.
            if (exoPlayer.getDuration() > 0) {
                seekBar.setMax((int) exoPlayer.getDuration());
            }
            totalDurationText.setText(totalDuration);
        }
        // Each call wires the click and seek listeners again and schedules another progress
        // update.
        setupListeners();
    }

    @SuppressLint("DiscouragedApi")
    public void setupListeners() {
        // Hands the player to the shared callback and records it as lastPlayer, then sizes the
        // seek bar to the duration in milliseconds and shows the total as mm:ss before starting.
        playButton.setOnClickListener(v -> {
            ExoPlayer mediaPlayer = getPlayer();
            if (mediaPlayer != null) {
                if (playerCallback != null) {
                    playerCallback.onPlayerAvailable(mediaPlayer);
                }

                lastPlayer = getPlayer();

                // For a duration of 125,000 ms: 125 s, then 125 % 3600 / 60 = 2 minutes and 125 %
                // 60 = 5 seconds, giving "02:05".
                long mMinutes = (getPlayer().getDuration() / 1000 % 3600) / 60;
                long mSeconds = (getPlayer().getDuration() / 1000) % 60;
                long mDurationMills = getPlayer().getDuration() / 1000;
                if ((mDurationMills + 1) % 60 >= 0) {
                    showLoading();
                    String mCurrentDuration = String.format("%02d:%02d", mMinutes, mSeconds);

                    getSeekBar().setMax((int) getPlayer().getDuration());
                    getTotalDurationView().setText(mCurrentDuration);
                    showPlaying();
                    // Positions are compared in 100 ms buckets, so a finished clip (position
                    // 61,200 against duration 61,234, both bucket 612) restarts from 0. Otherwise,
                    // a nonzero stored seek position is restored.
                    if ((int) getPlayer().getCurrentPosition() / 100 == getPlayer().getDuration() / 100) {
                        getPlayer().seekTo(0);
                    } else if (getSeekPosition() != 0) {
                        getPlayer().seekTo(getSeekPosition());
                    }

                    mediaPlayer.setPlayWhenReady(true);
                }
            }
        });

        // Pause only clears playWhenReady, so the player keeps its position, and the updater stops
        // copying it while paused.
        pauseButton.setOnClickListener(v -> {
            showPaused();
            ExoPlayer mediaPlayer = getPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.setPlayWhenReady(false);
            }
        });

        // Starts the update loop: ProgressUpdater runs after 100 ms, and each run asks the handler
        // to post it again.
        handler.postDelayed(progressUpdater, 100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ExoPlayer mediaPlayer = getPlayer();
                if (mediaPlayer != null) {
                    if (fromUser) {
                        // Only user drags move the player. Progress set by the updater still
                        // updates seekPosition below, in milliseconds like the seek bar maximum.
                        mediaPlayer.seekTo(progress);
                    }
                }
                seekPosition = progress;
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
        progressBar.setVisibility(INVISIBLE);
    }

    public void showPaused() {
        playButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    private void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private SeekBar getSeekBar() {
        return seekBar;
    }

    private TextView getTotalDurationView() {
        return totalDurationText;
    }

    private TextView getCurrentDurationView() {
        return currentDurationText;
    }

    private ExoPlayer getPlayer() {
        return exoPlayer;
    }

    private int getSeekPosition() {
        return seekPosition;
    }

    private void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    private WeakViewHandler getProgressHandler() {
        return handler;
    }

    private ProgressUpdater getProgressUpdater() {
        return progressUpdater;
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    /**
     * When loading stops, the buttons follow playWhenReady and the spinner is hidden. While
     * loading, the spinner is shown over the current buttons.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (!isLoading) {
            if (getPlayer().getPlayWhenReady()) {
                showPlaying();
            } else {
                showPaused();
            }
            progressBar.setVisibility(GONE);
        } else {
            showLoading();
        }
    }

    /**
     * READY hides the spinner and matches the buttons to playWhenReady, and BUFFERING shows the
     * spinner. IDLE and ENDED change nothing here.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            getProgressBar().setVisibility(GONE);
            if (getPlayer().getPlayWhenReady()) {
                showPlaying();
            } else {
                showPaused();
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            showLoading();
        }
    }

    /**
     * An existing player only gets this listener added again. A null one, as after a detach, is
     * rebuilt from the stored url and audioLength, which does nothing while url is empty.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e("attach exoplayer", "on attach");
        if (exoPlayer != null) {
            exoPlayer.addListener(this);
        } else {
            startPlayback(url, audioLength, getContext());
        }
    }

    /**
     * Stops, releases and drops the player, so it holds no resources while off screen and the next
     * attach builds a fresh one.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            Log.e("gone exoplayer", "detach");
        }
    }

    /**
     * Saves only the URL and length next to the parent state; the play position and play state are
     * not kept.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Log.e("save exoplayer", "on save");
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("superState", superState);
        state.putString("url", url);
        state.putDouble("audioLength", audioLength);
        return state;
    }

    /**
     * Takes url and audioLength from the bundle (empty and 0 when missing) and passes the
     * unwrapped parent state to super. Any other Parcelable goes to super unchanged, and playback
     * is not started here.
     */
    @Override
    protected void onRestoreInstanceState(android.os.Parcelable state) {
        Log.e("restore exoplayer", "on restore");
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            url = bundle.getString("url", "");
            audioLength = bundle.getDouble("audioLength", 0);
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Runs on the looper of the thread that created it. Each message, whatever its what value,
     * posts the updater again unless the view has been collected.
     */
    private static final class WeakViewHandler extends Handler {

        private WeakReference viewRef;

        public WeakViewHandler(ChatAudioPlayerView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ChatAudioPlayerView view = (ChatAudioPlayerView) viewRef.get();
            if (view == null) {
                return;
            }
            post(view.getProgressUpdater());
        }
    }

    /**
     * On each run, if playback is requested, it copies the position to the elapsed label and seek
     * bar and shows the pause button. When the position reaches the duration's 100 ms bucket, it
     * pauses and resets seekPosition to 0 so the next play starts over.
     */
    private static final class ProgressUpdater implements Runnable {

        private WeakReference viewRef;

        public ProgressUpdater(ChatAudioPlayerView view) {
            viewRef = new WeakReference(view);
        }

        public void run() {
            ChatAudioPlayerView view = (ChatAudioPlayerView) viewRef.get();
            if (view == null) {
                return;
            }
            try {
                ExoPlayer exoPlayer = view.getPlayer();
                if (exoPlayer != null && view.getSeekBar() != null) {
                    if (exoPlayer.getPlayWhenReady()) {
                        // A position of 75,400 ms gives 75 s, that is 1 minute and 15 seconds,
                        // shown as "01:15".
                        long mMinutes = (view.getPlayer().getCurrentPosition() / 1000 % 3600) / 60;
                        long mSeconds = (view.getPlayer().getCurrentPosition() / 1000) % 60;
                        if (mMinutes > 0 || mSeconds > 0) {
                            @SuppressLint("DefaultLocale") String mCurrentDuration = String.format(Locale.getDefault(), "%02d:%02d", mMinutes, mSeconds);
                            view.getCurrentDurationView().setText(mCurrentDuration);
                        } else {
                            view.getCurrentDurationView().setText("00:00");
                        }
                        view.getSeekBar().setProgress((int) view.getPlayer().getCurrentPosition());
                        view.showPlaying();

                        if ((int) view.getPlayer().getCurrentPosition() / 100 == view.getPlayer().getDuration() / 100) {
                            view.showPaused();
                            view.getPlayer().setPlayWhenReady(false);
                            view.setSeekPosition(0);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                // This runs after an IllegalStateException too, so the loop goes on. Only a
                // collected view ends it, by returning before the try.
                view.getProgressHandler().sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * Set through the static playerCallback and called on each play press that finds a player.
     */
    public interface PlayerCallback {
        void onPlayerAvailable(ExoPlayer mediaPlayer);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onCues(List<Cue> list) {
        Player.Listener.super.onCues(list);
    }

    /**
     * MediaBaseUrlWrapper maps the failing URL to another one. A non-empty result replaces url,
     * and startPlayback releases this player and builds a new one; an empty result leaves the view
     * as it is.
     */
    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void onPlayerError(PlaybackException error) {
        String mediaUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(url);
        if (!mediaUrl.isEmpty()) {
            url = mediaUrl;
            startPlayback(mediaUrl, audioLength, getContext());
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }
}
