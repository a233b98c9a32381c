/*
 * A LinearLayout that shows a thumbnail, builds an ExoPlayer for one progressive media URL when
 * the user taps play, and mirrors playback on its own play/pause buttons, seek bar and time
 * labels. The host calls setup first to store the URL, the duration hint, the resume offset and
 * the callbacks; a tap then runs startPlayback, then prepareMedia, then setExoPlayer.
 * Player.Listener callbacks finish the setup once the player reports ready. A self-rescheduling
 * ProgressTicker, driven through PlayerHandler, polls the player about every 100 ms to move the
 * seek bar and report progress. Detaching from the window stops the polling and releases the
 * player.
 */
package com.renrirel.knownuggetssdk.customViews;

import app.playback.VideoIssueViewHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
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
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The view itself is the listener for the player's events and for clicks on its buttons, so both
 * paths work on the same fields.
 */
@UnstableApi
public class VideoPlayerView extends LinearLayout implements Player.Listener, View.OnClickListener {
    private ImageView fullScreenButton;
    /**
     * Set the first time the player reports STATE_READY, so onPlaybackReady runs only once per
     * prepare; startPlayback clears it again.
     */
    private boolean durationInitialized;
    /**
     * Offset in milliseconds to seek to once the player is ready. It comes from setup, from the
     * position provider, or from releaseAndGetPosition.
     */
    private double resumePosition;
    private String mediaUrl = "";
    /**
     * Duration hint from setup, shown in the total label until the player's real duration is
     * known.
     */
    private double durationSeconds = 0;
    /**
     * Both helpers hold this view only weakly, so a pending tick does not keep a detached view
     * alive.
     */
    private final PlayerHandler uiHandler = new PlayerHandler(this);
    private final ProgressTicker progressTicker = new ProgressTicker(this);
    /**
     * When set, this is read on every startPlayback and overrides the resume offset given to
     * setup.
     */
    VideoIssueViewHolder.PositionProvider positionProvider;
    /**
     * Receives the player position in milliseconds (from getCurrentPosition), or 0 at the end of
     * the media.
     */
    private ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(double seconds);
    }

    public VideoPlayerView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public VideoPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private boolean pendingRestart = false;

    public VideoPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private ExoPlayer player;
    private PlayerView playerView;
    private ProgressBar progressBar;
    private LinearLayout controlsLayout;
    private SimpleDraweeView thumbnailView;
    private RelativeLayout thumbnailContainer;
    private SeekBar seekBar;
    private TextView totalDuration;
    private TextView currentDuration;
    private ImageView playButton;
    private ImageView pauseButton;

    /**
     * Looks up the child views of the inflated layout. The controls start hidden and the seek bar
     * at 0; the thumbnail acts as a second play button.
     */
    private void bindViews(View view) {
        thumbnailContainer = view.findViewById(R.id.rlPlayerThumbnailContainer);
        progressBar = view.findViewById(R.id.progressBar);
        playButton = view.findViewById(R.id.ivPlay);
        pauseButton = view.findViewById(R.id.ivPause);
        playerView = view.findViewById(R.id.simpleExoPlayerView);
        controlsLayout = view.findViewById(R.id.llControls);
        controlsLayout.setVisibility(GONE);
        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setProgress(0);
        totalDuration = view.findViewById(R.id.tvTotalDuration);
        currentDuration = view.findViewById(R.id.tvCurrentDuration);
        fullScreenButton = view.findViewById(R.id.ivFullScreen);
        thumbnailView = view.findViewById(R.id.sdvThumbnail);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);

    }

    /**
     * Play and thumbnail taps share one path. The full-screen tap only acts when a network is
     * connected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivPlay || v.getId() == R.id.sdvThumbnail) {
            startPlayback();
        } else if (v.getId() == R.id.ivPause) {
            pausePlayback();
        } else if (v.getId() == R.id.ivFullScreen) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                // Pauses inline playback before handing off, so the two players do not both play.
                pausePlayback();
                String media_url = mediaUrl;
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("media_url", media_url);
                // The full-screen screen gets the current position in milliseconds as "seekTo";
                // with no player the key is left out. The context must be an Activity, because it
                // is cast for startActivityForResult with request code 1122.
                if (player != null)
                    bundle.putInt("seekTo", (int) player.getCurrentPosition());
                intent.putExtras(bundle);
                ((Activity) getContext()).startActivityForResult(intent, 1122);
            }
        }
    }

    /**
     * play/pause handling
     */
    private void showPlayState() {
        if (playButton != null)
            playButton.setVisibility(VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(INVISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Swaps to the playing look: pause button visible, play button hidden, spinner hidden.
     */
    private void showPauseState() {
        if (pauseButton != null) {
            playButton.setVisibility(INVISIBLE);
        }
        if (pauseButton != null)
            pauseButton.setVisibility(VISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(INVISIBLE);
    }

    private void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Only clears playWhenReady, so the player and its buffer stay alive and a later play resumes
     * from the same point.
     */
    private void pausePlayback() {
        showPlayState();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Each play tap builds a fresh player through prepareMedia.
     */
    private void startPlayback() {
        if (controlsLayout != null)
            controlsLayout.setVisibility(VISIBLE);

        prepareMedia();

        // These values are set after prepareMedia returns but before the player reports ready, so
        // onPlaybackReady still sees them.
        if (positionProvider != null) {
            resumePosition = positionProvider.getPosition();
        }
        durationInitialized = false;
    }


    /**
     * Runs once the media is ready. It fills in the real duration, applies the resume offset and
     * starts playback.
     */
    private void onPlaybackReady() {
        if (player != null) {
            // Example: a duration of 125000 ms gives seconds = 125 and minutes = (125 % 3600) / 60
            // = 2, so the label below reads "02:05".
            long minutes = (player.getDuration() / 1000) % 3600 / 60;
            long seconds = ((player.getDuration() / 1000));
            showLoading();
            // An unknown or zero duration skips everything here, so playback is not started
            // automatically.
            if (seconds > 0) {
                String time = String.format("%02d:%02d", minutes, (seconds % 60));
                // The seek bar works in milliseconds, the same unit that the ticker and seekTo
                // use.
                seekBar.setMax((int) player.getDuration());
                totalDuration.setText(time);
                showPauseState();
                Log.d("VPEINS", "" + this);
                // A resume offset of 0 means there is none. Otherwise, a position already at the
                // end is found by comparing 100 ms buckets (for example 125000 and 125040 both
                // give 1250), and playback rewinds to 0.
                if (resumePosition != 0) {
                    player.seekTo((long) resumePosition);
                }
                //handle playback automatically when we finish some video
                else if (((int) player.getCurrentPosition() / 100) == player.getDuration() / 100) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);

            }
        }
    }


    /**
     * Does nothing for a null or empty URL. Offline, it still swaps the thumbnail for the player
     * view but builds no player.
     */
    public void prepareMedia() {
        if (mediaUrl != null && !mediaUrl.isEmpty()) {
            // The stored URL is replaced by the wrapper's result, so later calls and the error
            // fallback start from that value.
            mediaUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(mediaUrl);
            if (NetworkUtils.isNetworkConnected(getContext())) {
                progressBar.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
                setExoPlayer(mediaUrl);
                // Shows the duration hint until onPlaybackReady overwrites it with the player's
                // own value.
                setPlayerControlsData(durationSeconds);
            }
            showVideo();
        }
    }

    /**
     * Lets the host recycle this view. It restores the thumbnail look, saves the position in
     * milliseconds, frees the player, and returns the position so it can be passed back later.
     */
    public double releaseAndGetPosition() {
        pausePlayback();
        if (playerView != null) playerView.setVisibility(GONE);
        if (thumbnailView != null) thumbnailView.setVisibility(VISIBLE);
        if (controlsLayout != null) controlsLayout.setVisibility(GONE);
        // Read before releasePlayer, which nulls the player. With no player, the previous resume
        // offset is returned unchanged.
        if (player != null) resumePosition = player.getCurrentPosition();
        releasePlayer();
        return resumePosition;
    }

    /**
     * Resets the durations and progress and shows the thumbnail again.
     */
    public void resetViews() {
        // Fields are null-checked because this can be called on a view whose layout binding is not
        // assumed.
        if (totalDuration != null) totalDuration.setText("00:00");
        if (seekBar != null) seekBar.setProgress(0);
        if (currentDuration != null) currentDuration.setText("00:00");
        if (controlsLayout != null) controlsLayout.setVisibility(GONE);
        if (playerView != null) playerView.setVisibility(GONE);
        if (thumbnailView != null) thumbnailView.setVisibility(VISIBLE);
    }

    /**
     * Nulling the field after release is what the other methods rely on through their player !=
     * null checks.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Removes the pending ticker run and any queued tick message, which breaks the ticker's
     * reschedule loop.
     */
    private void cancelTicks() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showVideo() {
        if (playerView != null) playerView.setVisibility(VISIBLE);
        if (thumbnailView != null) thumbnailView.setVisibility(GONE);
    }

    /**
     * TimeAgo.getDuration formats the seconds value for the total-duration label.
     */
    private void setPlayerControlsData(double timeFromPlayer) {
        totalDuration.setText(TimeAgo.getDuration(timeFromPlayer));
    }


    /**
     * Called from onPlayerError. It builds a new player on the wrapper's error URL, and an empty
     * result means no retry.
     */
    private void retryFallbackUrl() {
        String fallback = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(mediaUrl);
        if (!fallback.isEmpty()) setExoPlayer(fallback);
    }

    @OptIn(markerClass = UnstableApi.class)
    private void setExoPlayer(String url) {
        // The URL actually in use is stored, so a failure of the fallback is itself passed to the
        // error wrapper.
        mediaUrl = url;
        // Any earlier player is freed before a new one replaces it in the PlayerView.
        releasePlayer();
        player = new ExoPlayer.Builder(getContext()).build();
        playerView.setPlayer(player);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "KnowNuggetsSDK"));
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        // Prepare only loads the media. Playback waits for onPlaybackReady to set playWhenReady.
        player.prepare(videoSource);
        player.addListener(this);
        // Starts the 100 ms polling that drives the seek bar and the progress callbacks.
        startProgressUpdates();
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this view as the root, so the layout's children become this view's own
        // children.
        View view = inflater.inflate(R.layout.activity_video_player2, this);
        bindViews(view);
    }

    /**
     * Only stores values and builds nothing. Playback begins on the user's tap, so setup must come
     * before that tap.
     */
    public void setup(String mediaUrl, double timeInSeconds, double resumePosition, VideoIssueViewHolder.PositionProvider positionProvider, ProgressListener listener) {
        this.mediaUrl = mediaUrl;
        this.durationSeconds = timeInSeconds;
        this.resumePosition = resumePosition;
        this.positionProvider = positionProvider;
        this.progressListener = listener;


    }

    /**
     * Turns each queued tick message, whatever its what value, into a new run of the shared
     * ProgressTicker.
     */
    private static final class PlayerHandler extends Handler {

        /* A WeakReference to the view, so this handler does not leak it
           if the handler lives longer than the view. */
        private WeakReference viewRef;

        //Constructor
        public PlayerHandler(VideoPlayerView view){
            viewRef = new WeakReference(view);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //Get the reference of the WeakReference
            final VideoPlayerView view = (VideoPlayerView) viewRef.get();

            // Once the view has been collected the chain stops here, because no new run is posted.
            if (view == null) {
                return;
            }
            //Execute UI operation
            post(getProgressTicker(view));
        }
    }

    /**
     * One polling step. It reads the live player, updates the time label and seek bar, reports
     * progress, and always schedules the next step.
     */
    private static final class ProgressTicker implements Runnable{

        /* A WeakReference to the view, so this ticker does not leak it
           if the ticker lives longer than the view. */
        private WeakReference viewRef;

        public ProgressTicker(VideoPlayerView view){
            viewRef = new WeakReference(view);
        }

        @Override
        public void run() {

            //Get the reference of the WeakReference
            final VideoPlayerView view = (VideoPlayerView) viewRef.get();

            // Returning here, before the try block, skips the finally block, so a collected view
            // ends the polling loop.
            if (view == null) {
                return;
            }
            // The player can reject calls after release with IllegalStateException. That is
            // logged, and the finally block still queues the next tick 100 ms later.
            try {
                // Check if our Player instance is null or not
                if (getPlayer(view) != null && getSeekBar(view) != null) {
                    // While paused, nothing is updated, but ticks keep being scheduled.
                    if (getPlayer(view).getPlayWhenReady()) {
                        //Get the minutes from the current position of the Media
                        long minutes = getPlayer(view).getCurrentPosition() / 1000 % 3600 / 60;
                        //Get the seconds from the current position of the Media
                        long seconds = getPlayer(view).getCurrentPosition() / 1000 % 60;
                        // Show the current position
                        if (minutes > 0 || seconds > 0) {
                            String time = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                            getCurrentDurationView(view).setText(time);
                        } else {
                            getCurrentDurationView(view).setText("" + "00:00");
                        }

                        //Set the seekBar progress according to the player
                        getSeekBar(view).setProgress((int) getPlayer(view).getCurrentPosition());
                        ProgressListener listener = getProgressListener(view);
                        // The player is checked again before the callback runs.
                        if (listener != null && getPlayer(view) != null) listener.onProgress(getPlayer(view).getCurrentPosition());

                        //Show the pause button while playing
                        invokeShowPauseState(view);

                        //At the end of the media: stop playing and report position 0
                        if (((int) getPlayer(view).getCurrentPosition() / 100) == getPlayer(view).getDuration() / 100) {
                            // The end check uses the same 100 ms buckets as onPlaybackReady. It
                            // shows the play button, stops the player and reports 0, so the host
                            // can treat the item as finished.
                            invokeShowPlayState(view);
                            getPlayer(view).setPlayWhenReady(false);
                            if (listener != null && getPlayer(view) != null) listener.onProgress(0);
                        }
                    }
                }
            } catch (IllegalStateException stateEx) {
                stateEx.printStackTrace();
            } finally {
                //Add progress tick to the UI handler
                getUiHandler(view).sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * The first run is posted after 100 ms; after that, the ticker keeps itself going through
     * uiHandler. The seek-bar listener is replaced on each call.
     */
    public void startProgressUpdates() {
        uiHandler.postDelayed(progressTicker,100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The ticker's own setProgress calls reach here with
                // fromUser false, so they do not cause seeks.
                if (player != null && fromUser) {
                    Log.d("progressss",""+progress);
                    player.seekTo(progress);
                    ProgressListener listener = getProgressListener(VideoPlayerView.this);
                    if (listener != null && getPlayer(VideoPlayerView.this) != null) listener.onProgress(getPlayer(VideoPlayerView.this).getCurrentPosition());
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    /**
     * Stops the ticker loop and fully releases the player when the view leaves the window, for
     * example when it is recycled off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTicks();
        if(player != null){
            player.stop();
            player.removeListener(this);
            player.release();
            Log.d("EXOPLAYER","detached");
            player = null;
        }
    }

    /**
     * Handles ready and buffering changes. The first ready after a prepare finishes setup, and
     * every ready hides the spinner and syncs the buttons to playWhenReady.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {

            if (!durationInitialized) {
                durationInitialized = true;
                onPlaybackReady();
            }

            // Runs after onPlaybackReady, so the spinner it showed is hidden again.
            progressBar.setVisibility(GONE);
            // Restarting rebuilds the player and clears durationInitialized, so the next ready
            // state runs the setup again.
            if (pendingRestart) {
                startPlayback();
                pendingRestart = false;
            } else if (player != null) {
                if (player.getPlayWhenReady()) {
                    showPauseState();
                } else {
                    showPlayState();
                }
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            showLoading();
        }
    }

    /**
     * A playback error is logged and answered with one attempt on the wrapper's fallback URL.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        LogUtils.LOGE("VideoPlayerView" , error.getMessage());
        retryFallbackUrl();
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        Log.d("VPEINS", "" + this);
    }

    private int startPosition = 0;

    /**
     * Keeps the spinner in step with loading, and when loading stops it picks the button that
     * matches playWhenReady.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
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
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }


    // Accessors used by the static nested classes

    private static ProgressListener getProgressListener(VideoPlayerView videoPlayerView) {
        // The ticker reads these fields on each run, so it always sees the current values,
        // including a player nulled by release.
        return videoPlayerView.progressListener;
    }

    private static SeekBar getSeekBar(VideoPlayerView videoPlayerView) {
        return videoPlayerView.seekBar;
    }

    private static ExoPlayer getPlayer(VideoPlayerView videoPlayerView) {
        return videoPlayerView.player;
    }

    private static PlayerHandler getUiHandler(VideoPlayerView videoPlayerView) {
        return videoPlayerView.uiHandler;
    }

    private static ProgressTicker getProgressTicker(VideoPlayerView videoPlayerView){
        return videoPlayerView.progressTicker;
    }

    private static TextView getCurrentDurationView(VideoPlayerView videoPlayerView) {
        return videoPlayerView.currentDuration;
    }

    private static void invokeShowPauseState(VideoPlayerView videoPlayerView) {
        videoPlayerView.showPauseState();
    }

    private static void invokeShowPlayState(VideoPlayerView videoPlayerView) {
        videoPlayerView.showPlayState();
    }
}
