/*
 * Drives a custom overlay on a YouTube player view. It inflates the control layout into the player
 * view and binds the play/pause, seek bar, duration, like, comment, bookmark and acknowledge
 * views, then keeps them in step with the player's state and second callbacks. Nugget data arrives
 * through one of the setNuggetDetails overloads, which must run before playback callbacks or taps
 * that read the nugget. onCurrentSecond and onStopTrackingTouch decide, once per controller, when
 * the video counts as consumed; they then record it, may show a gamification popup and notify the
 * NuggetActionListener. isPlaying, currentSecond, isSeeking, pendingSeekSecond and
 * isConsumptionPending are shared between the player callbacks and the seek bar handlers.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerV2Activity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.NuggetDetailActivity;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayer;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerFullScreenListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerView;
import com.renrirel.knownuggetssdk.youtubePlayer.ui.menu.YouTubePlayerMenu;
import com.renrirel.knownuggetssdk.youtubePlayer.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as both the player's UI controller and its event listener; the protected getters below hand
 * this controller's context and nuggets to the NuggetDetailActivity base.
 */
public class KnowDefaultPlayerUIController extends NuggetDetailActivity implements PlayerUIController, YouTubePlayerListener, YouTubePlayerFullScreenListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The player view is the parent of the inflated controls and the source of the context used
     * for dialogs, analytics and the network check.
     */
    private final YouTubePlayerView playerView;
    /**
     * Receives the play, pause and seekTo commands issued from the controls.
     */
    private final YouTubePlayer player;
    private RelativeLayout controlLayout;
    private TextView tvPlaybackSubtitle;
    private TextView tvPlaybackTimestamp;
    private TextView tvPlaybackTitle;
    private RelativeLayout rlNotesLayout;
    private RelativeLayout rlCommentsLayout;
    private RelativeLayout rlLikeLayout;
    private RelativeLayout rlBookmarkLayout;
    private RelativeLayout rlSaveLayout;
    private ImageView ivLike, ivComment, ivBookmark;
    private TextView tvNotesWordCount;
    private TextView tvNotes;
    private TextView tvCommentCount;
    private TextView tvLikeCount;

    private ProgressBar progressBar;
    private ImageView ivPlayPause;
    private TextView tvCurrentDuration;
    private SeekBar seekBar;
    private TextView tvTotalDuration;

    /**
     * Mirrors the player's reported state: it turns true only on state 1 and false on 2 or 0.
     * togglePlayPause chooses between pause and play from it, so a tap before any state callback
     * plays.
     */
    private boolean isPlaying;
    /**
     * Length in seconds from onVideoDuration; the consumption logic uses it only for videos
     * shorter than 30 seconds.
     */
    private float videoDuration;
    /**
     * Last position reported by the player, kept as a float; getCurSecond truncates it.
     */
    private float currentSecond;

    /**
     * isPlayPauseVisible follows showPlayPauseButton and stops onStateChange from making the
     * button visible again. isBufferingVisible follows showBufferingProgress and gates the spinner
     * during buffering.
     */
    private boolean isPlayPauseVisible;
    private boolean isBufferingVisible;
    private boolean isLiked;
    /**
     * Set when the comment layout is tapped and cleared only by setCommentDialogDismissed; while
     * it is set, an unstarted state pauses the player.
     */
    private boolean isCommentDialogOpen;
    /**
     * Bound nugget from setNuggetDetails, read by most click handlers and consumption steps.
     */
    private Nugget nugget;

    /**
     * Consumption is handled at most once per controller. This starts true, and each consumption
     * check sets it false after running, even when the course branch records nothing because the
     * item is not the last one.
     */
    private boolean isConsumptionPending = true;
    /**
     * Filled from the topNugget argument; it is also the fallback nugget handed to the base class.
     */
    private Nugget subNugget;
    /**
     * In course mode only index nuggetCount - 1 records consumption; for example, a count of 5
     * means index 4.
     */
    private int nuggetIndex;
    private int nuggetCount;
    private boolean isCourse;
    /**
     * Elapsed-realtime stamps used for debouncing: likes within 500 ms and acknowledge taps within
     * 1000 ms of the previous accepted tap are ignored.
     */
    private long lastClickTime = 0;
    private long lastAcknowledgeBtnClickedTime = 0;
    private NuggetActionListener actionListener;

    private ScrollView svNotes;
    private ImageView ivPdfAttachment;
    private RelativeLayout rlPdfAttachmentLayout;
    private Button bAcknowledge;

    private boolean isSubNuggetMode;
    /**
     * Consulted only in sub-nugget mode, where false suppresses both the consumption call and the
     * onNuggetConsumed callback.
     */
    private boolean isConsumeEnabled = true;
    private boolean isCourseCompletedFlag = false;
    /**
     * Gamification settings copied from the YoutubePlayerV2Activity overload of setNuggetDetails;
     * handleGamification reads them and never changes them.
     */
    private boolean isGamified, isGamificationShown, isGamificationEnabled;
    private String gamificationType = "";

    /**
     * Cleared by the first recordStartIfNeeded call, whatever the outcome of that call.
     */
    private boolean needsStartAnalytics = true;

    // Records the start analytics event only once
    private void recordStartIfNeeded() {
        if (!needsStartAnalytics) return;
        // The flag is cleared before the null check. A first call with no nugget bound therefore
        // uses up the only chance, and later calls with a nugget return early without recording.
        needsStartAnalytics = false;
        if (getNugget() == null) return;
        // Items already completed inside a course get no start event.
        if (nugget != null && !nugget.isNuggetInCourseCompleted()) {
            Helper.recordStartAnalytics(getContext(), getNugget());
        }
    }

    /**
     * These overrides hand the base class the player view's context, the current nugget and the
     * sub nugget as fallback, and supply no progress listener.
     */
    @Override protected Context getContext()          { return playerView.getContext(); }
    @Override protected Nugget getNugget()           { return nugget; }
    @Override protected ProgressListener getProgressListener() { return null; }
    @Override protected Nugget getFallbackNugget()   { return subNugget; }

    /**
     * Set only by the YoutubePlayerV2Activity overload of setNuggetDetails; while it is null,
     * handleGamification shows nothing.
     */
    private YoutubePlayerV2Activity playerActivity;


    public KnowDefaultPlayerUIController(@NonNull YouTubePlayerView youTubePlayerView, @NonNull YouTubePlayer youTubePlayer, Bundle savedInstanceState) {
        this.playerView = youTubePlayerView;
        this.player = youTubePlayer;

        // Passing the player view as root attaches the inflated layout to it, and View.inflate
        // then returns that root, so bindViews searches the whole player view.
        View rootView = View.inflate(youTubePlayerView.getContext(), AppResources.layout.default_player_ui_know_v2, youTubePlayerView);
        bindViews(rootView, savedInstanceState);
    }

    /**
     * Looks up each control, registers this class as listener and resets the playback flags. It
     * then either takes the offline path or finishes setup through the inherited view and
     * navigation initialisation.
     */
    private void bindViews(View rootView, Bundle savedInstanceState) {
        controlLayout = rootView.findViewById(AppResources.id.llControl);
        tvPlaybackSubtitle = rootView.findViewById(AppResources.id.tvPlaybackSubtitle);
        tvPlaybackTimestamp = rootView.findViewById(AppResources.id.tvPlaybackTimestamp);
        tvPlaybackTitle = rootView.findViewById(AppResources.id.tvPlaybackTitle);
        rlNotesLayout = rootView.findViewById(AppResources.id.rlNotesLayout);
        // The notes and save panels start hidden; setNotes also keeps the notes panel gone.
        rlNotesLayout.setVisibility(View.GONE);
        rlCommentsLayout = rootView.findViewById(AppResources.id.rlCommentsLayout);
        rlLikeLayout = rootView.findViewById(AppResources.id.rlLikeLayout);
        rlBookmarkLayout = rootView.findViewById(AppResources.id.rlBookmarkLayout);
        rlSaveLayout = rootView.findViewById(AppResources.id.rlSaveLayout);
        rlSaveLayout.setVisibility(View.GONE);
        ivLike = rootView.findViewById(AppResources.id.ivLike);
        ivComment = rootView.findViewById(AppResources.id.ivComment);
        ivBookmark = rootView.findViewById(AppResources.id.ivBookmark);
        tvNotesWordCount = rootView.findViewById(AppResources.id.tvNotesWordCount);
        tvNotes = rootView.findViewById(AppResources.id.tvNotes);
        tvCommentCount = rootView.findViewById(AppResources.id.tvCommentCount);
        tvLikeCount = rootView.findViewById(AppResources.id.tvLikeCount);

        progressBar = rootView.findViewById(AppResources.id.progressBar);
        ivPlayPause = rootView.findViewById(AppResources.id.ivPlayPause);
        tvCurrentDuration = rootView.findViewById(AppResources.id.tvCurrentDuration);
        seekBar = rootView.findViewById(AppResources.id.seekBar);
        tvTotalDuration = rootView.findViewById(AppResources.id.tvTotalDuration);
        svNotes = rootView.findViewById(AppResources.id.svNotes);
        ivPdfAttachment = rootView.findViewById(AppResources.id.ivPdfAttachment);
        rlPdfAttachmentLayout = rootView.findViewById(AppResources.id.rlPdfAttachmentLayout);
        bAcknowledge = rootView.findViewById(AppResources.id.bAcknowledge);

        // One listener instance serves all these clicks, and onClick routes them by view id.
        rlNotesLayout.setOnClickListener(this);
        rlCommentsLayout.setOnClickListener(this);
        rlLikeLayout.setOnClickListener(this);
        rlBookmarkLayout.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        ivPlayPause.setOnClickListener(this);

        // Starting state: not playing, no like, and both the button and the buffering spinner
        // allowed.
        isPlaying = false;
        isPlayPauseVisible = true;
        isBufferingVisible = true;
        isLiked = false;

        // When offline at construction, the dialog sends the user back, the screen is locked to
        // portrait and the spinner is hidden. initViewsFromView and setupNavigationButtons are
        // skipped. The cast assumes the player view's context is an Activity.
        if (!NetworkUtils.isConnected(playerView.getContext())) {
            showNoInternetDialog();
            ((Activity) playerView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            progressBar.setVisibility(View.GONE);
        } else {
            initViewsFromView(rootView, savedInstanceState);
            setupNavigationButtons();
        }
    }

    /**
     * Second targeted by a seek made while playing, or -1. onCurrentSecond ignores ticks until one
     * formats to the same time text, so the seek bar does not jump back to the old position before
     * the player catches up.
     */
    private int pendingSeekSecond = -1;

    // player states: -1 unstarted, 0 ended, 1 playing, 2 paused, 3 buffering, 5 video cued
    @Override
    public void onStateChange(int state) {
        // Any state change ends the wait for a seek target, so a seek that never lands cannot
        // freeze the seek bar.
        pendingSeekSecond = -1;

        // Both branches are identical except that, with the comment dialog open, an unstarted
        // state (-1) also pauses the player.
        if (isCommentDialogOpen) {
            // applyPlayerState updates isPlaying and sets an icon, which the lines below then
            // override based on the state itself.
            applyPlayerState(state);
            if (state == 1 || state == 2 || state == 5) {
                progressBar.setVisibility(View.GONE);
                if (isPlayPauseVisible) ivPlayPause.setVisibility(View.VISIBLE);
                // State 1 gets the group_2 image; states 2 and 5 get triangle_green.
                updatePlayPauseIcon(state == 1);
            } else {
                // updatePlayPauseIcon always hides the spinner, so it must run before the
                // buffering check; in the other order, state 3 would never show the spinner.
                updatePlayPauseIcon(false);
                // Buffering replaces the button with the spinner only when both the button and
                // buffering progress are enabled.
                if (state == 3 && isPlayPauseVisible && isBufferingVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                    ivPlayPause.setVisibility(View.INVISIBLE);
                }
                // In the unstarted state, applyPlayerState has already reset the seek bar and the
                // time text.
                if (state == -1) {
                    progressBar.setVisibility(View.GONE);
                    if (isPlayPauseVisible) ivPlayPause.setVisibility(View.VISIBLE);
                    // Pauses so the video stays stopped while the comment dialog is open.
                    playerView.pause();
                }
            }
        } else {
            applyPlayerState(state);
            if (state == 1 || state == 2 || state == 5) {
                progressBar.setVisibility(View.GONE);
                if (isPlayPauseVisible) ivPlayPause.setVisibility(View.VISIBLE);
                updatePlayPauseIcon(state == 1);
            } else {
                updatePlayPauseIcon(false);
                if (state == 3 && isPlayPauseVisible && isBufferingVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                    ivPlayPause.setVisibility(View.INVISIBLE);
                }
                if (state == -1) {
                    progressBar.setVisibility(View.GONE);
                    if (isPlayPauseVisible) ivPlayPause.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPlaybackQualityChange(@NonNull String playbackQuality) {

    }

    @Override
    public void onPlaybackRateChange(@NonNull String playbackRate) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onApiChange() {

    }

    /**
     * Runs the consumption checks while consumption is pending. It then stores the position and
     * moves the seek bar, unless the user is dragging or a seek is still landing.
     */
    @Override
    public void onCurrentSecond(float second) {
        // Truncated to whole seconds, so 29.8 becomes 29 and consumption fires on the first tick
        // at or past 30.
        int sec = (int) second;

        if (isConsumptionPending) {
            // First check: the tick whose whole second is exactly 30.
            if (sec == 30) {
                markConsumedWithAcknowledge();
                // Sub-nugget mode reports the parent nugget with the sub nugget's key. The last
                // argument is true when the nugget's PDF attachment list is null or empty.
                if (isSubNuggetMode) {
                    if (isConsumeEnabled) {
                        recordConsumedEvent(playerView.getContext(), nugget, subNugget.getKey(), nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0);
                        if (actionListener != null) actionListener.onNuggetConsumed();
                    }
                } else if (isCourse) {
                    if (nuggetIndex == nuggetCount - 1 && subNugget != null) {
                        Helper.recordConsumptionEvent(playerView.getContext(), subNugget);
                        // The gamification popup is held back while the nugget has PDF
                        // attachments; with none, or with a null nugget, it may show now.
                        if (nugget == null || nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0) {
                            handleGamification(playerActivity, subNugget);
                        }
                        if (actionListener != null) actionListener.onNuggetConsumed();
                    }
                } else {
                    // For a standalone nugget, the local consumed time is stamped with the current
                    // epoch milliseconds before the state call.
                    if (nugget != null) nugget.setFeedConsumedAt(new Date().getTime());
                    recordConsumedState(nugget, nugget != null && (nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0));
                    if (nugget == null || nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0) {
                        handleGamification(playerActivity, nugget);
                    }
                    if (actionListener != null) actionListener.onNuggetConsumed();
                }
                // Clearing the flag here stops the later checks in this call, and all later ticks,
                // from acting again.
                isConsumptionPending = false;
            }
            // Second check: catches positions that skip 30, such as a first tick at 45 after a
            // seek, and runs the same steps.
            if (sec >= 30 && isConsumptionPending) {
                markConsumedWithAcknowledge();
                if (isSubNuggetMode) {
                    if (isConsumeEnabled) {
                        recordConsumedEvent(playerView.getContext(), nugget, subNugget.getKey(), nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0);
                        if (actionListener != null) actionListener.onNuggetConsumed();
                    }
                } else if (isCourse) {
                    if (nuggetIndex == nuggetCount - 1 && subNugget != null) {
                        Helper.recordConsumptionEvent(playerView.getContext(), subNugget);
                        if (nugget == null || nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0) {
                            handleGamification(playerActivity, subNugget);
                        }
                        if (actionListener != null) actionListener.onNuggetConsumed();
                    }
                } else {
                    if (nugget != null) nugget.setFeedConsumedAt(new Date().getTime());
                    recordConsumedState(nugget, nugget != null && (nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0));
                    if (nugget == null || nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0) {
                        handleGamification(playerActivity, nugget);
                    }
                    if (actionListener != null) actionListener.onNuggetConsumed();
                }
                isConsumptionPending = false;
            }
            // Third check, for videos under 30 seconds: it fires two seconds before the end, so a
            // duration of 20.6 gives 20 and second 18 counts. Before onVideoDuration arrives, the
            // duration is 0, giving a target of -2 that no tick matches.
            if ((int) videoDuration < 30 && sec == (int) videoDuration - 2) {
                markConsumedWithAcknowledge();
                if (isSubNuggetMode) {
                    if (isConsumeEnabled) {
                        recordConsumedEvent(playerView.getContext(), nugget, subNugget.getKey(), nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0);
                        if (actionListener != null) actionListener.onNuggetConsumed();
                    }
                } else if (isCourse) {
                    if (nuggetIndex == nuggetCount - 1 && subNugget != null) {
                        Helper.recordConsumptionEvent(playerView.getContext(), subNugget);
                        if (nugget == null || nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0) {
                            handleGamification(playerActivity, subNugget);
                        }
                        if (actionListener != null) actionListener.onNuggetConsumed();
                    }
                } else {
                    if (nugget != null) nugget.setFeedConsumedAt(new Date().getTime());
                    recordConsumedState(nugget, nugget != null && (nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0));
                    if (nugget == null || nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0) {
                        handleGamification(playerActivity, nugget);
                    }
                    if (actionListener != null) actionListener.onNuggetConsumed();
                }
                isConsumptionPending = false;
            }
        }
        // The position is stored even while dragging, so togglePlayPause and onStopTrackingTouch
        // use the player's real second.
        currentSecond = second;
        // During a drag the seek bar follows the user's finger, not the player.
        if (!isSeeking) {
            // Seeking to 95 while playing sets pendingSeekSecond to 95. Ticks still reporting the
            // old position format differently and are skipped until one formats like 95. A target
            // of 0 never filters, because the check requires a value above 0.
            if (pendingSeekSecond > 0 && !Utils.formatTime(second).equals(Utils.formatTime(pendingSeekSecond))) return;
            pendingSeekSecond = -1;
            // Seek bar progress is in whole seconds, matching the maximum set in onVideoDuration.
            seekBar.setProgress(sec);
        }
    }

    /**
     * Only states 1, 2 and 0 change isPlaying. Buffering (3) and cued (5) keep the last value, and
     * unstarted (-1) clears the progress display.
     */
    private void applyPlayerState(int state) {
        switch (state) {
            case 1:  isPlaying = true; break;
            case 2:  isPlaying = false; break;
            case 0:  isPlaying = false; break;
            case -1: resetProgress(); break;
            default: break;
        }
        // Passes the inverse of isPlaying; onStateChange replaces this icon right after.
        updatePlayPauseIcon(!isPlaying);
    }

    @Override
    public void onError(int error) {
    }

    /**
     * Stores the length and sets the seek bar range in whole seconds, so 125.7 gives a maximum of
     * 125.
     */
    @Override
    public void onVideoDuration(float duration) {
        videoDuration = duration;
        tvTotalDuration.setText(Utils.formatTime(duration));
        seekBar.setMax((int) duration);
    }

    @Override
    public void onVideoLoadedFraction(float loadedFraction) {

    }

    @Override
    public void onVideoId(@NonNull String videoId) {

    }

    @Override
    public void onYouTubePlayerEnterFullScreen() {

    }

    @Override
    public void onYouTubePlayerExitFullScreen() {

    }

    /**
     * GONE removes the whole control bar along with the space it takes in the layout.
     */
    public void showControls(boolean showUI) {
        if (showUI) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.GONE);
        }
    }

    public void setNuggetActionListener(NuggetActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Routes clicks by view id to play/pause, the listener callbacks, the like toggle or the
     * acknowledge flow.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.ivPlayPause) {
            togglePlayPause();
        } else if (view.getId() == AppResources.id.rlNotes) {
            if (actionListener != null) {
                actionListener.onNotesClicked();
            }
        } else if (view.getId() == AppResources.id.rlCommentsLayout) {
            // The dialog is marked open before pausing, so the state change that follows runs the
            // comment-dialog branch of onStateChange.
            isCommentDialogOpen = true;
            playerView.pause();
            if (actionListener != null) {
                actionListener.onCommentClicked();
            }
        } else if (view.getId() == AppResources.id.rlLikeLayout) {
            toggleLike();
        } else if (view.getId() == AppResources.id.rlBookmarkLayout) {
            if (actionListener != null) {
                actionListener.onBookmarkClicked(ivBookmark);
            }
        } else if (view.getId() == AppResources.id.bAcknowledge) {
            // Taps within one second of the last accepted acknowledge are dropped.
            if (SystemClock.elapsedRealtime() - lastAcknowledgeBtnClickedTime < 1000) {
                return;
            }
            lastAcknowledgeBtnClickedTime = SystemClock.elapsedRealtime();
            // The button is disabled at once, so a second tap cannot record again while the dialog
            // is pending.
            disableAcknowledgeButton();
            // Course mode needs the sub nugget. In sub-nugget mode the acknowledge is recorded
            // against the parent nugget with the sub nugget's key; otherwise it is recorded
            // against the sub nugget itself.
            if (isCourse) {
                if (subNugget != null) {
                    if (isSubNuggetMode) {
                        Helper.recordAcknowledge(playerView.getContext(), nugget, subNugget.getKey());
                    } else {
                        Helper.recordAcknowledge(playerView.getContext(), subNugget);
                    }
                    // Agree-type nuggets also record consumption and notify the listener, but only
                    // when a listener is set.
                    if (nugget.isShouldAgree() && actionListener != null) {
                        Helper.recordConsumptionEvent(playerView.getContext(), nugget, subNugget.getKey());
                        actionListener.onAgreeClicked();
                    }
                    disableAcknowledgeButton();
                    // The confirmation dialog is skipped while the activity is finishing. Any
                    // exception, including a context that is not an Activity, is swallowed, so the
                    // recorded acknowledge stands.
                    try {
                        Activity activity = (Activity) playerView.getContext();
                        if (!activity.isFinishing()) {
                            AlertDialogHelper.showTitleMessageDialog(activity, AppResources.string.acknowledged, AppResources.string.acknowledged_msg, false, false, new AlertDialogHelper.OkCancelListener() {
                                @Override
                                public void onOkClicked() {

                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // Outside a course, the acknowledge is recorded for the nugget alone and followed
                // by the same confirmation dialog.
                if (nugget != null) {
                    Helper.recordAcknowledge(playerView.getContext(), nugget);
                    try {
                        Activity activity = (Activity) playerView.getContext();
                        if (!activity.isFinishing()) {
                            AlertDialogHelper.showTitleMessageDialog(activity, AppResources.string.acknowledged, AppResources.string.acknowledged_msg, false, false, new AlertDialogHelper.OkCancelListener() {
                                @Override
                                public void onOkClicked() {

                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Re-registers the click handler and loads the stored liked state asynchronously; isLiked and
     * the icon change only when that lookup completes.
     */
    public void setLike(Nugget nugget) {
        rlLikeLayout.setOnClickListener(this);
        updateLikeState(nugget);
    }

    public void setBookMark(boolean isBookMarked) {
        if (isBookMarked) {
            ivBookmark.setImageResource(AppResources.drawable.bookmark_active);
        } else {
            ivBookmark.setImageResource(AppResources.drawable.bookmark_inactive);
        }
    }

    public void hideBookMark() {
        if (ivBookmark != null) {
            ivBookmark.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the comment entry when commenting is off for the SDK or for this nugget, then shows
     * the rounded count, so 2.6 shows 3. The icon switches to active here only for a positive
     * count; a zero count leaves the current image.
     */
    public void setComments(Nugget nugget) {
        if (!KnowNuggetsSDK.getInstance().isCommentingAllowed() || !nugget.getPreferences().isAllowComments()) {
            rlCommentsLayout.setVisibility(View.GONE);
        }
        this.tvCommentCount.setText(Long.toString(Math.round(nugget.getComments())));
        if (Math.round(nugget.getComments()) > 0) {
            ivComment.setImageResource(AppResources.drawable.comment_active);
        }
    }

    /**
     * This overload only keeps the notes panel hidden; the YoutubePlayerV2Activity overload is the
     * one that renders notes.
     */
    public void setNotes(Nugget nugget, YoutubePlayerActivity etpv) {
        rlNotesLayout.setVisibility(View.GONE);
    }

    /**
     * Any non-empty attachment list shows the active PDF icon. A null or empty list shows the
     * inactive icon and removes the attachment row. Reads the bound nugget, so setNuggetDetails
     * must run first.
     */
    @Override
    public void setPdfAttachment() {

        if ((nugget.getPdfAttachment() != null) && nugget.getPdfAttachment().size() == 1) {
            ivPdfAttachment.setImageResource(AppResources.drawable.ic_pdf_active);
        } else if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() > 0) {
            ivPdfAttachment.setImageResource(AppResources.drawable.ic_pdf_active);
        } else {
            ivPdfAttachment.setImageResource(AppResources.drawable.ic_pdf_inactive);
            rlPdfAttachmentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void addView(@NonNull View view) {

    }

    @Override
    public void enableLiveVideoUI(boolean enable) {

    }



    @Override
    public @Nullable
    YouTubePlayerMenu getMenu() {
        return null;
    }

    @Override
    public void removeView(@NonNull View view) {

    }

    /**
     * Ends comment-dialog mode in onStateChange; until this is called, an unstarted state keeps
     * pausing the player.
     */
    public void setCommentDialogDismissed() {
        isCommentDialogOpen = false;
    }

    @Override
    public void setCustomAction1(@NonNull Drawable icon, @Nullable View.OnClickListener onClickListener) {

    }

    @Override
    public void setCustomAction2(@NonNull Drawable icon, @Nullable View.OnClickListener onClickListener) {
    }

    @Override
    public void setCustomFullScreenButtonClickListener(@NonNull View.OnClickListener fullScreenButtonClickListener) {

    }

    @Override
    public void setCustomMenuButtonClickListener(@NonNull View.OnClickListener customMenuButtonClickListener) {

    }

    @Override
    public void setMenu(@NonNull YouTubePlayerMenu youTubePlayerMenu) {

    }

    @Override
    public void setVideoTitle(@NonNull String title) {

    }

    @Override
    public void showBufferingProgress(boolean showBufferingProgress) {
        // Only stored here; onStateChange reads it on the next buffering state.
        isBufferingVisible = showBufferingProgress;
    }

    @Override
    public void showCurrentTime(boolean showCurrentTime) {
    }

    @Override
    public void showCustomAction1(boolean show) {
    }

    @Override
    public void showCustomAction2(boolean show) {
    }

    @Override
    public void showDuration(boolean showDuration) {

    }

    @Override
    public void showFullscreenButton(boolean showFullScreenButton) {

    }

    @Override
    public void showMenuButton(boolean showMenuButton) {

    }

    @Override
    public void showPlayPauseButton(boolean show) {
        // GONE hides the button without keeping its space, and the flag stops onStateChange from
        // showing it again.
        ivPlayPause.setVisibility(show ? View.VISIBLE : View.GONE);
        isPlayPauseVisible = show;
    }

    @Override
    public void showSeekBar(boolean showSeekBar) {

    }

    @Override
    public void showUI(boolean showUI) {

    }

    @Override
    public void showVideoTitle(boolean showVideoTitle) {

    }

    @Override
    public void showYouTubeButton(boolean showYouTubeButton) {

    }

    @Override
    protected void goToNext() {
        // The listener is told before the base class moves to the next item; goToPrevious below
        // does the same.
        if (actionListener != null) {
            actionListener.onFinish();
        }
        super.goToNext();
    }

    @Override
    protected void goToPrevious() {
        if (actionListener != null) {
            actionListener.onFinish();
        }
        super.goToPrevious();
    }


    /**
     * True between the start and end of a user drag; onCurrentSecond leaves the seek bar alone
     * meanwhile.
     */
    private boolean isSeeking;

    /**
     * Runs for both user drags and programmatic setProgress calls, so the label follows playback
     * as well as dragging.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Update current playback time based on seek bar progress
        tvCurrentDuration.setText(Utils.formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    /**
     * Seek permission taken from the bound nugget and forced false for training nuggets. It is
     * only used to disable the seek bar, and nothing here enables the bar again.
     */
    private boolean canSeek = true;

    /**
     * On release, runs the consumption steps if they are still pending, then seeks the player to
     * the dropped position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Uses the last second reported by the player, not the dropped seek bar position, so
        // dragging from 10 to 45 does not count as consumption here.
        if (isConsumptionPending && getCurSecond() >= 30) {
            markConsumedWithAcknowledge();
            if (isSubNuggetMode) {
                if (isConsumeEnabled) {
                    recordConsumedEvent(playerView.getContext(), nugget, subNugget.getKey(), nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0);
                    if (actionListener != null) actionListener.onNuggetConsumed();
                }
            } else if (isCourse) {
                if (nuggetIndex == nuggetCount - 1 && subNugget != null) {
                    Helper.recordConsumptionEvent(playerView.getContext(), subNugget);
                    if (nugget == null || nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0) {
                        handleGamification(playerActivity, subNugget);
                    }
                    if (actionListener != null) actionListener.onNuggetConsumed();
                }
            } else {
                if (nugget != null) nugget.setFeedConsumedAt(new Date().getTime());
                recordConsumedState(nugget, nugget != null && (nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0));
                if (nugget == null || nugget.getPdfAttachment() == null || nugget.getPdfAttachment().size() <= 0) {
                    handleGamification(playerActivity, nugget);
                }
                if (actionListener != null) actionListener.onNuggetConsumed();
            }
            isConsumptionPending = false;
        }
        // Only a seek made while playing sets the wait filter; after a paused seek, the next tick
        // moves the bar directly.
        if (isPlaying) pendingSeekSecond = seekBar.getProgress();
        // Progress is in whole seconds, so the seek target is always a whole second.
        player.seekTo(seekBar.getProgress());
        // Cleared after seekTo, so onCurrentSecond resumes updating the bar with the filter
        // already in place.
        isSeeking = false;
    }

    private void recordConsumedEvent(Context context, Nugget nugget, String subNuggetKey, boolean isComplete) {
    }

    private void recordConsumedState(Nugget nugget, boolean isComplete) {
    }

    /**
     * Always switches to the active comment icon and shows the rounded count. A null argument
     * throws on unboxing; the exception is caught and the old count text stays.
     */
    public void setCommentActive(Double comments) {
        ivComment.setImageResource(AppResources.drawable.comment_active);

        try {
            long numberOfComment = Math.round(comments);
            String tempCommentCount = String.valueOf(numberOfComment);
            tvCommentCount.setText(tempCommentCount);
        } catch (Exception ignored) {

        }
    }

    /**
     * Same as setCommentActive, but with the inactive icon.
     */
    public void setCommentInActive(Double comments) {
        ivComment.setImageResource(AppResources.drawable.comment_inactive);
        try {
            long numberOfComment = Math.round(comments);
            String tempCommentCount = String.valueOf(numberOfComment);
            tvCommentCount.setText(tempCommentCount);
        } catch (Exception ignored) {

        }
    }

    /**
     * The icon follows isLiked rather than this method's name; only the count comes from the
     * argument, rounded, so 4.4 shows 4.
     */
    public void setLikeActive(Double likeCount) {
        if (isLiked) {
            ivLike.setImageResource(AppResources.drawable.like_active);
        } else {
            ivLike.setImageResource(AppResources.drawable.like_inactive);
        }
        try {
            long numberOfLike = Math.round(likeCount);
            String tempLikeCount = String.valueOf(numberOfLike);
            tvLikeCount.setText(tempLikeCount);
        } catch (Exception ignored) {

        }
    }

    /**
     * Updates only the count text; a null count throws on unboxing and the exception is caught,
     * leaving the label unchanged.
     */
    public void setLikeCount(Double likeCount) {
        try {
            long numberOfLike = Math.round(likeCount);
            String tempLikeCount = String.valueOf(numberOfLike);
            tvLikeCount.setText(tempLikeCount);
        } catch (Exception ignored) {

        }
    }

    public void setLikeInActive() {
        ivLike.setImageResource(AppResources.drawable.like_inactive);
    }

    /**
     * Callbacks to the hosting screen for taps, agreement, navigation and consumption; each call
     * made in this class first checks that the listener is not null.
     */
    public interface NuggetActionListener {
        void onLikeClicked(ImageView ivLike, TextView tvLikeCount);

        void onCommentClicked();

        void onNotesClicked();

        void onBookmarkClicked(ImageView ivBookmark);

        void onAgreeClicked();

        void onFinish();

        void onNuggetConsumed();
    }

    /**
     * Called for the unstarted state. Setting progress to 0 can fire onProgressChanged, which
     * writes the formatted zero time; the posted Runnable runs later on the view's message queue
     * and blanks the label.
     */
    private void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        tvCurrentDuration.post(new Runnable() {
            @Override
            public void run() {
                tvCurrentDuration.setText("");
            }
        });
    }

    /**
     * The parameter shadows the field: true selects group_2 and false selects triangle_green. The
     * spinner is hidden on every call.
     */
    private void updatePlayPauseIcon(boolean isPlaying) {
        progressBar.setVisibility(View.GONE);
        int imageResId = isPlaying ? AppResources.drawable.group_2 : AppResources.drawable.triangle_green;
        ivPlayPause.setImageResource(imageResId);
    }

    /**
     * Needs an Activity context. OK calls onBackPressed, while dismissing or cancelling the dialog
     * by other means leaves the user on the screen.
     */
    private void showNoInternetDialog() {
        Activity activity = (Activity) playerView.getContext();
        new AlertDialog.Builder(playerView.getContext())
                .setTitle(AppResources.string.no_internet_connection)
                .setMessage(AppResources.string.please_connect_try_again)
                .setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.onBackPressed(); // Go back to the previous activity
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .show();
    }

    /**
     * Reads the nugget key, so a nugget must be bound first. Pause events carry the truncated
     * current second, and a play from second 0 records no play event.
     */
    private void togglePlayPause() {
        if (isPlaying) {
            pause();
            Helper.recordMediaPauseEvent(playerView.getContext(), nugget.getKey(), (int) currentSecond);
        } else {
            play();
            int currentSecond = (int) this.currentSecond;
            if (currentSecond > 0) {
                Helper.recordMediaPlayEvent(playerView.getContext(), nugget.getKey(), currentSecond);
            }
        }
    }

    /**
     * The caller passes isCourse as isSubNugget. In that mode the sub nugget's feed creation time
     * is preferred, with the parent nugget's creation time as fallback. Otherwise the nugget's own
     * feed time is preferred over its creation time.
     */
    private void updateTimestamp(YoutubePlayerV2Activity etpv, Nugget nugget, Nugget subNugget, boolean isSubNugget) {
        if (isSubNugget) {
            if (subNugget != null && subNugget.getFeedCreatedAt() > 0) {
                tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(etpv, subNugget.getFeedCreatedAt()));
            } else {
                tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(etpv, nugget.getCreatedAt()));
            }
        } else {
            if (nugget.getFeedCreatedAt() > 0) {
                tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(etpv, nugget.getFeedCreatedAt()));
            } else {
                tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(etpv, nugget.getCreatedAt()));
            }
        }
    }

    /**
     * Sets isLiked from the stored state so toggleLike starts from the right side; until the task
     * completes, isLiked keeps its previous value, which is false after construction.
     */
    private void updateLikeState(Nugget nugget) {
        NuggetAttributesUtils.isNuggetLiked(playerView.getContext(), nugget)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(@NonNull Task<Boolean> task) throws Exception {
                        if (task.getResult()) {
                            isLiked = true;
                            ivLike.setImageResource(AppResources.drawable.like_active);
                        } else {
                            isLiked = false;
                            ivLike.setImageResource(AppResources.drawable.like_inactive);
                        }
                        return null;
                    }
                });
    }

    /**
     * Taps within 500 ms are ignored. The icon and count change at once, without waiting for the
     * like or unlike call. The count is parsed from the label text, so the label must hold a plain
     * integer; anything else throws NumberFormatException.
     */
    private void toggleLike() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (isLiked) {
            isLiked = false;
            NuggetAttributesUtils.unLikeNugget(playerView.getContext(), nugget);
            ivLike.setImageResource(AppResources.drawable.like_inactive);
            int curLikeCount = Integer.parseInt(tvLikeCount.getText().toString());
            // Keeps the count from going negative: 0 is raised to 1 and then decremented back to
            // 0, while 5 becomes 4.
            if (curLikeCount < 1) {
                curLikeCount = 1;
            }
            --curLikeCount;
            tvLikeCount.setText(Integer.toString(curLikeCount));
        } else {
            isLiked = true;
            NuggetAttributesUtils.likeNugget(playerView.getContext(), nugget);
            ivLike.setImageResource(AppResources.drawable.like_active);
            int curLikeCount = Integer.parseInt(tvLikeCount.getText().toString());
            // Adding a like raises the shown count by one, so 7 becomes 8.
            ++curLikeCount;
            tvLikeCount.setText(Integer.toString(curLikeCount));
        }
    }


    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Truncates the stored float, so 29.9 returns 29.
     */
    public int getCurSecond() {
        return (int) currentSecond;
    }

    /**
     * The button stays visible but is dimmed to 30% and ignores taps; this is also how an already
     * agreed nugget looks.
     */
    private void disableAcknowledgeButton() {
        if (bAcknowledge != null) {
            bAcknowledge.setVisibility(View.VISIBLE);
            bAcknowledge.setAlpha(0.3f);
            bAcknowledge.setEnabled(false);
            bAcknowledge.setClickable(false);
        }
    }

    /**
     * Shows the text in a message dialog unless the activity is finishing or the text is null or
     * empty. Any exception, such as a context that is not an Activity, is swallowed. The title tap
     * uses it to show the full name that the ellipsis cuts off.
     */
    private void showErrorMessage(String errorTheMessage) {
        try {
            Activity activity = (Activity) playerView.getContext();
            if (!activity.isFinishing()) {
                if (errorTheMessage != null) {
                    if (!errorTheMessage.isEmpty()) {
                        AlertDialogHelper.showMessageDialog(playerView.getContext(), errorTheMessage);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds the nugget, course position and header texts, sets up the acknowledge button and seek
     * permission, then fires start analytics. It leaves playerActivity, sub-nugget mode and the
     * gamification settings unchanged, so no gamification popup appears unless the other overload
     * ran before.
     */
    public void setNuggetDetails(YoutubePlayerActivity etpv,
                                 Nugget nugget,
                                 Nugget topNugget,
                                 User lastActiveUser,
                                 int size,
                                 int index,
                                 boolean isCourse) {
        this.nugget = nugget;
        this.subNugget = topNugget;
        this.nuggetIndex = index;
        this.nuggetCount = size;
        this.isCourse = isCourse;

        // Agree-type nuggets always show the button. It is dimmed and disabled once agreed, or
        // when the course item is already completed.
        // The layout may have no acknowledge button; then there is nothing to show or hide.
        if (bAcknowledge != null) {
            if (nugget.isShouldAgree()) {
                if (nugget.getFeedAgreedAt() > 0) {
                    bAcknowledge.setVisibility(View.VISIBLE);
                    bAcknowledge.setAlpha(0.3f);
                    bAcknowledge.setEnabled(false);
                    bAcknowledge.setClickable(false);
                } else {
                    bAcknowledge.setVisibility(View.VISIBLE);
                }
                if (nugget.isNuggetInCourseCompleted()) {
                    disableAcknowledgeButton();
                }
            } else {
                bAcknowledge.setVisibility(View.GONE);
            }
        }

        // The training classification, matched case-insensitively, disables seeking even when the
        // nugget itself allows it.
        canSeek = nugget.isCanSeek();
        if (nugget.getClassificationType() != null && nugget.getClassificationType().equalsIgnoreCase("training")) {
            canSeek = false;
        }
        if (!canSeek) {
            if (seekBar != null) {
                seekBar.setClickable(false);
                seekBar.setEnabled(false);
            }
        }

        tvPlaybackTitle.setText(nugget.getName());
        tvPlaybackTitle.setEllipsize(TextUtils.TruncateAt.END);
        // String concatenation writes null into the subtitle for a missing first or last name.
        tvPlaybackSubtitle.setText(lastActiveUser.getFirstName() + " " + lastActiveUser.getLastName());
        tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(etpv, nugget.getFeedCreatedAt()));

        // Replaces the text set just above, falling back to the creation time when the nugget has
        // no feed time.
        if (nugget.getFeedCreatedAt() > 0) {
            tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(etpv, nugget.getFeedCreatedAt()));
        } else {
            tvPlaybackTimestamp.setText(TimeAgo.getTimeAgo(etpv, nugget.getCreatedAt()));
        }

        // Fire start analytics after data is bound
        recordStartIfNeeded();
    }

    /**
     * Shows the popup only if all of these hold: gamified, or a course with gamification enabled;
     * not already shown, per the flag passed in; and an activity present and not finishing. The
     * type must be general or training, ignoring case. Both types show the same toast-style popup,
     * any other type shows nothing, and exceptions are printed and dropped.
     */
    private void handleGamification(YoutubePlayerV2Activity etpv, Nugget snippet) {

        /*
         * Shows the gamification popup once the nugget has been consumed
         * */
        if (((isGamified) || (isCourse && isGamificationEnabled)) && !isGamificationShown && etpv != null) {
            try {
                if (!etpv.isFinishing()) {
                    if (gamificationType != null) {
                        if (!gamificationType.isEmpty()) {
                            if (gamificationType.equalsIgnoreCase("general")) {
                                GamificationPopupUtils.showGamificationAlert(etpv, snippet, "toast", etpv.getString(AppResources.string.gam_nugget_consumed), "consumed", new GamificationPopupUtils.GamificationPopupListener() {
                                    @Override
                                    public void onOkClicked() {

                                    }
                                });
                            } else if (gamificationType.equalsIgnoreCase("training")) {
                                GamificationPopupUtils.showGamificationAlert(etpv, snippet, "toast", etpv.getString(AppResources.string.gam_nugget_consumed), "consumed", new GamificationPopupUtils.GamificationPopupListener() {
                                    @Override
                                    public void onOkClicked() {

                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores every flag before touching views, so the later steps and the consumption checks see
     * the new values. It then binds the header, comment state, navigation, acknowledge state and
     * seek permission.
     */
    public void setNuggetDetails(YoutubePlayerV2Activity etpv, Nugget nugget, Nugget topNugget, User lastActiveUser, int size, int index, boolean isCourse, boolean isSubNuggetMode, boolean isConsumeEnabled, boolean isCourseCompleted, String gamificationType, boolean isGamified, boolean isGamificationShown, boolean isGamificationEnabled) {
        // Storing the activity here is what allows handleGamification to show popups.
        this.playerActivity = etpv;
        this.nugget = nugget;
        this.subNugget = topNugget;
        this.nuggetIndex = index;
        this.nuggetCount = size;
        this.isCourse = isCourse;
        this.isSubNuggetMode = isSubNuggetMode;
        this.isConsumeEnabled = isConsumeEnabled;
        this.isCourseCompletedFlag = isCourseCompleted;
        this.gamificationType = gamificationType;
        this.isGamified = isGamified;
        this.isGamificationShown = isGamificationShown;
        this.isGamificationEnabled = isGamificationEnabled;

        // A completed course dims the acknowledge button only for items marked completed inside
        // that course.
        if (isCourseCompleted) {
            if (nugget.isNuggetInCourseCompleted()) {
                disableAcknowledgeButton();
            }
        }


        /*
         * Here we are setting data to the player UI components
         * */
        tvPlaybackTitle.setText(nugget.getName());
        // Tapping the ellipsized title shows the full name in a dialog.
        tvPlaybackTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showErrorMessage(nugget.getName());
            }
        });
        tvPlaybackTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvPlaybackSubtitle.setText(String.format("%s %s", lastActiveUser.getFirstName(), lastActiveUser.getLastName()));
        // isCourse is passed as the sub-nugget flag, so course items take their time from the sub
        // nugget when it has one.
        updateTimestamp(etpv, nugget, topNugget, isCourse);

        // disable comments in sub-nugget mode
        if (isSubNuggetMode) {
            // In sub-nugget mode the comment layout is disabled, so its click handler does not
            // run, and the icon and count are drawn at half opacity. The other branch re-enables
            // the layout but leaves the alpha as it is.
            if (rlCommentsLayout != null) {
                rlCommentsLayout.setEnabled(false);
            }
            if (ivComment != null) {
                ivComment.setAlpha(0.5f);
            }
            if (tvCommentCount != null) {
                tvCommentCount.setAlpha(0.5f);
            }
        } else {
            if (rlCommentsLayout != null) {
                rlCommentsLayout.setEnabled(true);
                rlCommentsLayout.setClickable(true);
            }
        }

        setupNavigationButtons();
        // Runs after the nugget fields are set, so the base class reads the new nugget; start
        // analytics below likewise sees the bound nugget.
        updateAcknowledgeState();
        // Fire start analytics after data is bound
        recordStartIfNeeded();
        /*
         * training nuggets and nuggets without the seek permission cannot be seeked
         * */
        canSeek = nugget.isCanSeek();
        if (nugget.getClassificationType() != null && nugget.getClassificationType().equalsIgnoreCase("training")) {
            canSeek = false;
        }

        /*
         * if snippet cannot be seek we disable its function
         * */
        if (!canSeek) {
            if (seekBar != null) {
                seekBar.setClickable(false);
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Renders HTML notes into tvNotes: first without hotword values, then again with them once the
     * lookup returns. getNotes must not return null, because the first check calls equals on it.
     */
    public void setNotes(Nugget nugget, YoutubePlayerV2Activity etpv) {

        rlNotesLayout.setVisibility(View.GONE);
        String notesStatus = nugget.getNotes();

        // Empty notes hide the text view and skip the hotword lookup entirely.
        if (notesStatus.equals("")) {
            tvNotes.setVisibility(View.GONE);
            return;
        }
        tvNotes.setVisibility(View.VISIBLE);
        // Convert <del> tags to <strike>
        try {
            notesStatus = nugget.getNotes();
            notesStatus = notesStatus.replace(HTML_STRIKE_START, STRIKE_TYPE);
            notesStatus = notesStatus.replace(HTML_STRIKE_END, STRIKE_TYPE_END);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flags overload of Html.fromHtml exists from API 24 (N); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tvNotes.setText(Html.fromHtml(notesStatus));
        } else {
            tvNotes.setText(Html.fromHtml(notesStatus, Html.FROM_HTML_MODE_LEGACY));
        }

        // Handle hotwords
        if (nugget.getHotwords().size() > 0) {
            // The loading dialog stays up until the hotword lookup returns. Dismissal happens only
            // in the callback.
            final String formattedNotes = notesStatus;
            // Placeholders stay visible in braces until the lookup returns. A null collection
            // closes the dialog and keeps this first rendering.
            ProgressDialog pd = new ProgressDialog(etpv);
            pd.setMessage(etpv.getString(AppResources.string.loading_text));
            pd.show();
            Helper.getHotWords(etpv, nugget.getKey()).continueWith(new Continuation() {
                @Override
                public Object then(@NonNull Task task) throws Exception {
                    // The Continuation is raw, so the result is cast to HotwordCollection.
                    HotwordCollection hc = (HotwordCollection) task.getResult();
                    if (hc == null) {
                        pd.dismiss();
                        return null;
                    }
                    HashMap<String, String> notesMap = new HashMap<>();

                    // Map hotwords
                    for (String hw : nugget.getHotwords()) {
                        // Only the hotwords listed on the nugget are mapped, each to whatever
                        // getValueByKey returns for it.
                        notesMap.put(hw, hc.getValueByKey(hw));
                    }

                    // Replace hotwords placeholders in notes
                    Pattern pattern = Pattern.compile(HOTWORD_PATTERN);
                    // Matching runs on the strike-converted HTML source, so substituted values are
                    // parsed as HTML too.
                    Matcher mat = pattern.matcher(formattedNotes);
                    String finalNotes = formattedNotes;
                    while (mat.find()) {
                        // Strips the braces, so {city} gives the key city. replace swaps every
                        // occurrence of that placeholder, so later matches of the same key find
                        // nothing left to change. Placeholders with no mapped value stay as typed.
                        String key = mat.group().replace(HOTWORD_PREFIX, "").replace(HOTWORD_SUFFIX, "");
                        String value = notesMap.get(key);
                        if (value != null) {
                            finalNotes = finalNotes.replace(mat.group(), value);
                        }
                    }

                    // Update tvNotes with formatted text
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        tvNotes.setText(Html.fromHtml(finalNotes));
                    } else {
                        tvNotes.setText(Html.fromHtml(finalNotes, Html.FROM_HTML_MODE_LEGACY));
                    }
                    pd.dismiss();
                    return null;
                }
            });
        }

        // Make links clickable
        if (tvNotes != null) {
            // The movement method stays on the view, so links in the text set later by the hotword
            // callback are clickable as well.
            tvNotes.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        }
    }

    /**
     * Tag pairs that setNotes swaps in the notes source before HTML parsing.
     */
    private static final String HTML_STRIKE_START = "<del>";
    private static final String HTML_STRIKE_END = "</del>";
    private static final String STRIKE_TYPE = "<strike>";
    private static final String STRIKE_TYPE_END = "</strike>";

    /**
     * Matches a brace pair with at least one non-brace character inside, so {} never matches and a
     * match always ends at the first closing brace.
     */
    private static final String HOTWORD_PATTERN = "\\{([^\\}]+)\\}";
    /**
     * Removed from each match to get the hotword lookup key.
     */
    private static final String HOTWORD_PREFIX = "{";
    private static final String HOTWORD_SUFFIX = "}";

}
