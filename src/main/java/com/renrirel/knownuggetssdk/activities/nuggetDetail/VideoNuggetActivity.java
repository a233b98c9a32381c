/*
 * Plays a single video nugget and hosts its like, bookmark, comment, offline-save and playlist
 * navigation actions. onCreate reads the nugget and its flags from the intent extras, binds the
 * header views, wires the action rows and, for non-SCORM nuggets, builds an ExoPlayer whose
 * progressive source reads through a download cache. While playback is requested, ProgressUpdater
 * and ActivityHandler pass control back and forth every 100 ms to refresh the elapsed time and
 * seek bar. The same loop records consumption once the watched position reaches consumeTime, and
 * the one-shot canAdvance flag keeps that from repeating. Comments load in pages of 10, and a
 * Firebase child listener then appends new ones. onDestroy tears down the player, the handler
 * loop, the attribute listener and the comment listener.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.customViews.ReadMoreTextView;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;

import app.nugget.stats.NuggetStats;
import adapters.CommentListAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.gujun.android.taggroup.TagGroup;

/**
 * Implementing Player.Listener lets the player report readiness, loading and errors straight back
 * to this activity. NuggetAttributeListener delivers live like and comment counts through
 * onLikeCountChanged and onCommentCountChanged. The ProgressListener interface is handed to the
 * base class through getProgressListener. Vertical videos take a separate path: like, bookmark and
 * count updates delegate to NuggetDetailActivity instead of updating this class's own icons.
 */
public class VideoNuggetActivity extends NuggetDetailActivity implements View.OnClickListener, Player.Listener, NuggetAttributesUtils.NuggetAttributeListener, NuggetDetailActivity.ProgressListener {
    private ExoPlayer player;
    private Bundle extras;
    private Nugget nugget;
    private User author;
    private ChildEventListener commentsListener;
    private PlayerView playerView;
    /**
     * Gates showCommentDialog. It becomes true on STATE_READY, on a playback error and when the
     * no-internet dialog is confirmed, so comments stay reachable even when the video never loads.
     */
    private boolean isPlayerReady = false;
    private TextView authorNameView;
    private TextView wordCountView;
    private ReadMoreTextView titleView;
    private TextView timestampView;
    private TextView totalDurationView;
    private TextView notesView;
    private TextView previousButton;
    private TextView nextButton;
    private TextView playlistTitleView;
    private TextView bookmarkCountView;
    private TextView commentCountView;
    private TextView currentDurationView;
    private Button acknowledgeButton;
    private ProgressBar progressBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private ImageView downloadButton;
    private ImageView likeIconView;
    private ImageView commentButton;
    private ImageView typeIconView;
    private ImageView pdfIconView;
    private ImageView fullscreenButton;
    private RelativeLayout saveLayout;
    private RelativeLayout bookmarkLayout;
    private RelativeLayout likeLayout;
    private RelativeLayout commentsLayout;
    private RelativeLayout notesLayout;
    private RelativeLayout pdfLayout;
    private RelativeLayout bottomAnchorLayout;
    private String classificationType;
    private LinearLayout controlsLayout;
    private LinearLayout tagLayout;
    private LinearLayout footerLayout;
    private LinearLayout headerLayout;
    private TagGroup tagGroup;
    private SeekBar seekBar;
    private DatabaseReference commentsRef;
    private CommentListAdapter commentAdapter;
    /**
     * Holds CommentListItem objects and is sorted newest first by sortComments. Index 0 is the
     * newest entry, which supplies the start key for the live listener. The last index is the
     * oldest entry, whose createdAt is the paging cursor for loadMoreComments.
     */
    private ArrayList commentList = new ArrayList<>();
    private ImageView bookmarkButton;
    /**
     * Read from shared preferences in onCreate and consumed on the first STATE_READY. It is then
     * cleared so that later ready events, for example after a seek, do not restart playback by
     * themselves.
     */
    private boolean autoplayEnabled = false;
    private boolean isFromFeed;
    private boolean isFromPlaylist;
    private boolean isFromCourse;
    private boolean isBookmarked;
    private boolean isLiked;
    /**
     * Set when a page yields fewer than 10 items. Together with loadingMoreComments it stops the
     * scroll listener from requesting another page.
     */
    private boolean noMoreComments = false;
    private boolean loadingMoreComments = false;
    /**
     * Cleared when the extras carry courseType "completed". That skips the course-completion call
     * for a course the user has already finished.
     */
    private boolean notCompleted = true;
    private boolean isPlaylistNugget;
    private boolean shouldShowMicroNot = false;
    private boolean isConsumed = false;
    private boolean shouldShowGamification = false;
    private boolean isScorm = false;
    private boolean isSequenced = false;
    private DBHelper dbHelper;
    private NuggetAttributesUtils attributesUtils;
    /**
     * Both states start at -1 and become 0 or 1 in readExtrasState. A missing extra counts as 0.
     */
    private int bookmarkState = -1;
    private int likeState = -1;
    /**
     * Time of the last accepted send tap, on the elapsedRealtime clock. A tap within 2000 ms of it
     * is ignored.
     */
    private long lastCommentTime = 0L;
    /**
     * videoUrl keeps the raw payload URL and serves as the key for local database rows. mediaUrl,
     * filled from MediaBaseUrlWrapper, is the address actually handed to the player and can be
     * swapped on error.
     */
    private String videoUrl = "";
    private String videoDirectory = "";
    private String fileName = "";
    private String courseType = "";
    private Nugget playlistNugget;
    private ListView commentsListView;
    private int playlistIndex;
    private int lastIndex;
    /**
     * Watched position, in seconds, needed to count the nugget as consumed. The default of 30 is
     * overwritten from the nugget in onCreate.
     */
    private long consumeTime = 30L;
    private boolean controlsHidden = false;
    /**
     * One-shot gate for the consumption logic. It is cleared after consumption is handled, so
     * neither the progress loop nor a seek records the event again.
     */
    private boolean canAdvance = true;
    private String mediaUrl;
    /**
     * Mirrors the orientation last requested by the fullscreen toggle or reported by
     * onConfigurationChanged. This keeps the toggle in step with rotations the sensor caused.
     */
    private boolean isPortrait = true;
    private AlertDialog permissionDialog;
    private boolean forceBookmark = false;
    private String scormDataKey = "courseScormData";
    /**
     * Taken from the nugget in onCreate and forced to false for the "training" classification.
     * When false, setupPlayerControls disables the seek bar.
     */
    private boolean canSeek = true;
    private TextView likeCountView;
    private boolean isVerticalVideo = false;
    private ConstraintLayout videoBottomLayout;
    private RelativeLayout thumbnailTouchLayout;
    private LinearLayout controlsContainer;
    private RelativeLayout thumbnailContainer;
    private View nuggetAttributesView;
    /**
     * Time of the last accepted like tap, used for the 500 ms debounce in onLikeCountChanged's
     * sibling onLikeClicked.
     */
    private long lastLikeTime = 0;
    private long lastActionTime = 0;
    /**
     * The handler and the runnable form the progress loop: each run ends by sending message 1
     * after 100 ms, and handleMessage posts the runnable again. Both hold the activity only
     * through a WeakReference.
     */
    private final VideoNuggetActivity.ActivityHandler progressHandler = new VideoNuggetActivity.ActivityHandler(this);
    private final VideoNuggetActivity.ProgressUpdater progressRunnable = new VideoNuggetActivity.ProgressUpdater(this);

    private void togglePlayerFrame() {
    }

    /**
     * Each of the three state helpers hides the progress bar, and the play and pause icons use
     * INVISIBLE rather than GONE so the control row keeps its layout.
     */
    private void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showPauseButton() {
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the no-internet dialog is confirmed. It shows the play icon dimmed to 40% and
     * disables the seek bar, so the unprepared player cannot be started or scrubbed.
     */
    private void disableControls() {
        showPlayButton();
        if (playButton != null) {
            playButton.setAlpha(0.4f);
        }
        if (seekBar != null) {
            seekBar.setEnabled(false);
        }
    }

    private void initDbHelper() {
        dbHelper = new DBHelper(this);
    }

    /**
     * The cached isBookmarked flag picks the action. Both addBookmark and removeBookmark update
     * that flag themselves on the non-vertical path.
     */
    private void toggleBookmark() {
        if (!isBookmarked) {
            addBookmark();
        } else {
            removeBookmark();
        }
    }

    /**
     * Both branches end in updateOfflineCount. When the write permission is not granted, a
     * non-cancelable message appears first, and its OK button dismisses it and continues.
     */
    private void checkStoragePermission() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(AppResources.string.perm_denied_msg);
            alertBuilder.setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is kept in a field so this listener can reach and cancel it.
                    permissionDialog.cancel();
                    updateOfflineCount();
                }
            });
            permissionDialog = alertBuilder.create();
            permissionDialog.show();
        } else {
            updateOfflineCount();
        }
    }

    /**
     * Requesting a fixed orientation triggers onConfigurationChanged, which shows or hides the
     * header and footer to match.
     */
    private void toggleOrientation() {
        if (isPortrait) {
            // isPortrait mirrors the request, so the next tap flips it back.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPortrait = false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
        }
    }

    /**
     * Unlike pausePlayer, this also shows the play icon and records a pause event. The value
     * recorded is the total duration in seconds, not the current position; a 125000 ms video
     * records 125.
     */
    private void pauseMedia() {
        showPlayButton();
        if (player != null) {
            player.setPlayWhenReady(false);
            Helper.recordMediaPauseEvent(getApplicationContext(), nugget.getKey(), (int) (player.getDuration() / 1000));
        }
    }

    /**
     * Returns early without a player. Otherwise it shows the spinner, records a play event, writes
     * the total length as mm:ss, sets the seek bar range in milliseconds and switches to the pause
     * icon.
     */
    private void playMedia() {
        if (player == null) {
            return;
        }
        // Hours are dropped from the label: 125000 ms gives 125 s, so minutes = 125 % 3600 / 60 =
        // 2 and seconds = 5, which yields "02:05". A 3725 s video also shows "02:05".
        long minutes = player.getDuration() / 1000 % 3600 / 60;
        long seconds = player.getDuration() / 1000 % 60;

        showProgressBar();
        Helper.recordMediaPlayEvent(getApplicationContext(), nugget.getKey(), (int) (player.getDuration() / 1000));
        String secondsLeft = String.format("%02d:%02d", minutes, seconds);
        // The range is in milliseconds to match ProgressUpdater, which sets progress from
        // getCurrentPosition.
        seekBar.setMax((int) player.getDuration());
        totalDurationView.setText(secondsLeft);
        showPauseButton();

        // Compares positions in 100 ms buckets to tell whether playback sits at the end. For
        // example, 124950 / 100 = 1249 matches 124990 / 100 = 1249, so play restarts from 0. The
        // int cast applies to the position before the division.
        if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
            player.seekTo(0);
        }

        player.setPlayWhenReady(true);
    }

    /**
     * Both navigation buttons are disabled before navigating, so a second tap cannot start another
     * transition. PlaylistActivity then opens the next index with the forward flag set, and this
     * screen finishes.
     */
    private void playNext() {
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.4f);
        if (playlistIndex <= lastIndex) {
            PlaylistActivity.instance.navigateTo(playlistIndex + 1, true, false);
            finish();
        }
    }

    /**
     * Away from the first item, the playlist opens the previous index with the back flag set,
     * which applyTransition later reads to choose the slide direction.
     */
    private void playPrevious() {
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.4f);
        if (playlistIndex == 0) {
            // On the first item, "previous" just closes with a result instead of navigating.
            setResult(RESULT_OK);
            finish();
            return;
        }

        if (playlistIndex <= lastIndex) {
            PlaylistActivity.instance.navigateTo(playlistIndex - 1, false, true);
            finish();
        }
    }

    /**
     * Only stops playback. Unlike pauseMedia, it leaves the icons alone and records no event; it
     * is used before opening comments and in the no-internet path.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Nulling the field matters because the progress loop, onPause and the pause helpers all test
     * player for null. initPlayer calls this first, so rebuilding after an error does not leave an
     * older player running.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

    }

    /**
     * listenForComments calls this before attaching a new listener, so repeated dialog openings do
     * not stack listeners on the comments node. onDestroy also calls it.
     */
    private void removeCommentListener() {
        if (commentsRef != null && commentsListener != null) {
            commentsRef.removeEventListener(commentsListener);
        }

    }

    /**
     * Clearing the field after removeListener lets a later call see that nothing is left to
     * release.
     */
    private void releaseAttributesUtils() {
        if (attributesUtils != null) {
            attributesUtils.removeListener();
            attributesUtils = null;
        }

    }

    /**
     * A null token removes every pending message and runnable on this handler, which ends the 100
     * ms progress loop.
     */
    private void removeHandlerCallbacks() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }

    }

    private void onPlaybackFinished(boolean noPdfAttachment) {
    }

    private void enableNextButton() {
    }

    private void onNuggetCompleted(Context context, Nugget nugget, String courseKey, boolean noPdfAttachment) {
    }

    /**
     * The slide direction comes from PlaylistActivity's navigation state. Nothing is overridden
     * when there is no PlaylistActivity instance or neither direction is set. Any exception is
     * caught so the transition never stops onCreate.
     */
    private void applyTransition() {
        try {
            if (PlaylistActivity.instance != null) {
                if (PlaylistActivity.instance.isNavigatingForward()) {
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (PlaylistActivity.instance.isNavigatingBack()) {
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Because && binds tighter than ||, the popup is eligible when shouldShowMicroNot is set, or
     * when the nugget was opened from a playlist with shouldShowGamification set. It is skipped
     * when the extras said the nugget was already consumed. Only the "general" and "training"
     * classifications show the toast-style alert, and any other value shows nothing.
     */
    private void showConsumedPopup(Nugget nugget) {
        if (shouldShowMicroNot || isFromPlaylist && shouldShowGamification) {
            if (!isConsumed) {
                try {
                    if (!isFinishing() && classificationType != null && !classificationType.isEmpty()) {
                        if (classificationType.equalsIgnoreCase("general")) {
                            GamificationPopupUtils.showGamificationAlert(this, nugget, "toast", this.getString(AppResources.string.gam_nugget_consumed), "consumed", new GamificationPopupUtils.GamificationPopupListener() {
                                @Override
                                public void onOkClicked() {
                                }
                            });
                        } else if (classificationType.equalsIgnoreCase("training")) {
                            GamificationPopupUtils.showGamificationAlert(this, nugget, "toast", this.getString(AppResources.string.gam_nugget_consumed), "consumed", new GamificationPopupUtils.GamificationPopupListener() {
                                @Override
                                public void onOkClicked() {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Starts a live ChildEventListener on this nugget's comments node after the first page has
     * loaded. Each added child is wrapped in a one-element list so Helper.getCommentedUsers can
     * attach its author. The result is merged into commentList, skipping items contains already
     * finds, then re-sorted and bound to a new adapter.
     */
    private void listenForComments() {
        this.removeCommentListener();
        this.commentsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Comment comment = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList();
                comments.add(comment);
                Helper.getCommentedUsers(VideoNuggetActivity.this.getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {


                    @Override
                    public Object then(Task<List<User>> task) {
                        ArrayList<User> users = (ArrayList<User>) task.getResult();
                        Iterator iterator = Helper.getCommentListItems(comments, users).iterator();

                        while (iterator.hasNext()) {
                            CommentListItem newCommentListItem = (CommentListItem) iterator.next();
                            // The contains check matters when the query covers the whole node,
                            // because Firebase replays every existing child as onChildAdded when
                            // the listener attaches.
                            if (!VideoNuggetActivity.this.commentList.contains(newCommentListItem)) {
                                VideoNuggetActivity.this.commentList.add(newCommentListItem);
                            }
                        }

                        VideoNuggetActivity.this.commentAdapter = new CommentListAdapter(VideoNuggetActivity.this, 0, VideoNuggetActivity.this.commentList);
                        VideoNuggetActivity.this.sortComments();
                        VideoNuggetActivity.this.commentsListView.setAdapter(VideoNuggetActivity.this.commentAdapter);


                        return null;
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        String orgKey = DataUtils.getOrganization(this);
        this.commentsRef = Helper.clientOrgRef(this).child(orgKey).child("comments").child(nugget.getKey());
        // After sortComments, index 0 holds the newest loaded comment. Its key is where the live
        // query begins.
        String lastLoadedKey = "";
        if (this.commentList.size() > 0) {
            lastLoadedKey = ((CommentListItem) this.commentList.get(0)).getComment().getKey();
        }

        Object commentsQuery;
        // With nothing loaded, the listener watches the whole node. Otherwise the query orders by
        // key and starts at the newest key plus "1", a string that sorts just after that key; for
        // "abc" the start is "abc1". keepSynced(true) then asks Firebase to keep this query's data
        // cached locally.
        if (lastLoadedKey != null && lastLoadedKey.isEmpty()) {
            commentsQuery = this.commentsRef;
        } else {
            // Only listen for comments newer than the newest one already loaded
            commentsQuery = this.commentsRef.orderByKey().startAt(((CommentListItem) this.commentList.get(0)).getComment().getKey() + "1");
        }

        ((Query) commentsQuery).keepSynced(true);
        ((Query) commentsQuery).addChildEventListener(this.commentsListener);
    }

    /**
     * The icon reflects whether an image row exists for the nugget key. It is updated only while
     * online, so offline the layout's default icon stays.
     */
    private void updateSaveIcon() {
        if (NetworkUtils.isNetworkConnected(this)) {
            if (this.dbHelper.isImageInLocalDb(this.nugget.getKey())) {
                this.downloadButton.setImageResource(AppResources.drawable.save_active);
            } else {
                this.downloadButton.setImageResource(AppResources.drawable.save_inactive);
            }
        }

    }

    private void hideSaveIfOfflineAllowed() {
        if (KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
            this.saveLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds playback from scratch and is called from onCreate, dismiss and onPlayerError. The
     * old player is released before a new one is built and attached to the view. Offline, and
     * unless the nugget is SCORM, the no-internet dialog appears and the new player is left
     * unprepared.
     */
    private void initPlayer() {
        this.setupDurationViews();
        this.releasePlayer();
        this.player = (new ExoPlayer.Builder(this)).build();
        this.playerView.setPlayer(this.player);
        this.progressBar.setVisibility(View.VISIBLE);
        this.playButton.setVisibility(View.GONE);
        // The upstream factory fetches over the network using a user agent built from
        // "KnowNuggetsSDK".
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "KnowNuggetsSDK"));
        if (!NetworkUtils.isNetworkConnected(this) && !this.isScorm) {
            this.showNoInternetDialog();
        } else {
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(this.mediaUrl));
            // Reads go through the "bannerAudio" download cache. FLAG_IGNORE_CACHE_ON_ERROR makes
            // a cache read error fall back to the upstream source instead of failing playback.
            CacheDataSource.Factory cacheDataSourceFactory = (new CacheDataSource.Factory()).setCache(CacheMediaUtil.getDownloadCache(this, "bannerAudio")).setUpstreamDataSourceFactory(dataSourceFactory).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
            ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(cacheDataSourceFactory);
            MediaSource mediaSource = mediaSourceFactory.createMediaSource(mediaItem);
            this.startPlayback(mediaSource);
        }
    }

    /**
     * Acts only when external storage reports mounted and the extras carry type "VID",
     * case-insensitively. In any other case videoDirectory stays empty, so the paths that
     * syncOfflineMedia stores then begin with the separator. The result of mkdirs is ignored.
     */
    private void createVideoDirectory() {
        if (this.isExternalStorageMounted()) {
            File rootPathVideo = Environment.getExternalStorageDirectory();
            String type = this.extras.getString("type");
            if (type != null && !type.isEmpty() && type.equalsIgnoreCase("VID")) {
                this.videoDirectory = rootPathVideo.getAbsolutePath() + "/Android/data/" + this.getPackageName() + "/Know/Video";
                File videoDir = new File(this.videoDirectory);
                videoDir.mkdirs();
            }

        }
    }

    /**
     * Only the first video entry of the payload is used. An empty file name is rebuilt from the
     * nugget key and the content subtype: "video/mp4" splits on "/" to "mp4", giving "<key>.mp4".
     * An empty content type falls back to "mp4", and a null file name is left as it is.
     */
    private void loadVideoItem() {
        this.fileName = this.nugget.getPayload().getVideo().get(0).getFilename();
        if (this.fileName != null && this.fileName.equals("")) {
            String mime = this.nugget.getPayload().getVideo().get(0).getContentType();
            if (mime.equals("")) {
                mime = "mp4";
            } else {
                String[] split = mime.split("/");
                mime = split[1];
            }

            this.fileName = this.nugget.getKey() + "." + mime;
        }

        // The raw URL is kept as the database key, while the wrapped URL below is what initPlayer
        // streams.
        this.videoUrl = this.nugget.getPayload().getVideo().get(0).getUrl();
        this.mediaUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(this.nugget.getPayload().getVideo().get(0).getUrl());
    }

    /**
     * For vertical videos, this hides the fullscreen button and bottom bar and shows the
     * attributes view. bottomAnchorLayout is the same view as thumbnailContainer, and the fresh
     * LayoutParams pin it above the footer with WRAP_CONTENT height. That replaces the 0.625-width
     * height set by updateThumbnailHeight, which both onCreate and onConfigurationChanged call
     * just before this.
     */
    private void updateLayoutForVertical() {
        if (this.isVerticalVideo) {
            if (this.fullscreenButton != null) {
                this.fullscreenButton.setVisibility(View.GONE);
            }

            if (this.videoBottomLayout != null) {
                this.videoBottomLayout.setVisibility(View.GONE);
            }

            if (this.nuggetAttributesView != null) {
                this.nuggetAttributesView.setVisibility(View.VISIBLE);
            }

            if (this.bottomAnchorLayout != null) {
                // The anchor is pinned just above the footer.
                ConstraintLayout.LayoutParams footerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                footerParams.bottomToTop = AppResources.id.footer;
                this.bottomAnchorLayout.setLayoutParams(footerParams);
            }
        }

    }

    /**
     * Must run after setContentView, since every field here stays null until the layout is
     * inflated. Several fields alias one view: controlsLayout and controlsContainer share an id,
     * and thumbnailContainer, thumbnailTouchLayout and bottomAnchorLayout share another. Play and
     * pause listeners are wired in setupPlayerControls, like in updateLikes and bookmark in
     * setBookMark.
     */
    private void initViews() {
        nuggetAttributesView = findViewById(AppResources.id.nuggetAttributes);

        tagLayout = findViewById(AppResources.id.llTagLayout);
        tagGroup = findViewById(AppResources.id.tgGreen);

        downloadButton = findViewById(AppResources.id.ivDownload);
        saveLayout = findViewById(AppResources.id.rlSaveLayout);
        progressBar = findViewById(AppResources.id.progressBar);
        playButton = findViewById(AppResources.id.ivPlay);
        pauseButton = findViewById(AppResources.id.ivPause);
        controlsLayout = findViewById(AppResources.id.llPlayerControlsLayout);
        playerView = (PlayerView) findViewById(AppResources.id.playerView);
        wordCountView = findViewById(AppResources.id.tvWordCount);
        seekBar = findViewById(AppResources.id.playerSeekBar);
        totalDurationView = findViewById(AppResources.id.tvTotalDuration);
        currentDurationView = findViewById(AppResources.id.tvCurrentDuration);
        notesLayout = findViewById(AppResources.id.rlNotesLayout);
        notesLayout.setVisibility(View.GONE);
        bookmarkLayout = findViewById(AppResources.id.rlBookmarkLayout);
        bookmarkButton = findViewById(AppResources.id.ivBookmark);
        commentButton = findViewById(AppResources.id.ivComment);
        commentsLayout = findViewById(AppResources.id.rlCommentsLayout);
        notesView = findViewById(AppResources.id.tvNotes);
        titleView = findViewById(AppResources.id.tvTitle);
        authorNameView = findViewById(AppResources.id.tvAuthorName);
        timestampView = findViewById(AppResources.id.tvTimestamp);

        likeLayout = findViewById(AppResources.id.rlLikeLayout);
        likeIconView = findViewById(AppResources.id.ivLike);
        likeCountView = findViewById(AppResources.id.tvLikeCount);
        commentCountView = findViewById(AppResources.id.tvCommentCount);
        bookmarkCountView = findViewById(AppResources.id.tvBookmarkCount);

        typeIconView = findViewById(AppResources.id.ivTypeIcon);
        pdfIconView = findViewById(AppResources.id.ivPdfAttachment);
        pdfLayout = findViewById(AppResources.id.rlPdfAttachmentLayout);
        footerLayout = findViewById(AppResources.id.footer);
        controlsContainer = findViewById(AppResources.id.llPlayerControlsLayout);
        thumbnailContainer = findViewById(AppResources.id.rlPlayerThumbnailContainer);
        headerLayout = findViewById(AppResources.id.llHeaderLayout);
        acknowledgeButton = findViewById(AppResources.id.bAcknowledge);
        previousButton = findViewById(AppResources.id.ivPrevious);
        nextButton = findViewById(AppResources.id.ivNext);


        playlistTitleView = findViewById(AppResources.id.tvPlaylistTitle);

        fullscreenButton = findViewById(AppResources.id.fullscreen_button);
        videoBottomLayout = (ConstraintLayout) findViewById(AppResources.id.videoBottomLayout);

        saveLayout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);

        thumbnailTouchLayout = (RelativeLayout) findViewById(AppResources.id.rlPlayerThumbnailContainer);
        bottomAnchorLayout = findViewById(AppResources.id.rlPlayerThumbnailContainer);
        thumbnailTouchLayout.setOnClickListener(this);
    }

    /**
     * getContext returns this activity, so the cast always succeeds here.
     */
    private void setLandscape() {
        ((Activity) this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Landscape layout: the header is always hidden, while the footer is hidden except for
     * playlist nuggets, where it stays visible.
     */
    private void hideFooterLayout() {
        footerLayout.setVisibility(View.GONE);
        if (isFromPlaylist) {
            footerLayout.setVisibility(View.VISIBLE);
        }
        headerLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps isPortrait in step with the real orientation. A portrait change restores the header,
     * plus the footer for playlists, recomputes the player height and then reapplies the
     * vertical-video layout, in that order, because the vertical layout replaces the height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            if (isFromPlaylist) {
                footerLayout.setVisibility(View.VISIBLE);
            }

            // Moving focus to the player container after the rotation back to portrait.
            thumbnailContainer.requestFocus();

            updateThumbnailHeight();

            updateLayoutForVertical();

            headerLayout.setVisibility(View.VISIBLE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            hideFooterLayout();
        }
    }

    /**
     * Missing keys count as not bookmarked and not liked. In onCreate this runs before
     * setBookMark, whose async lookup may later overwrite isBookmarked with the stored status.
     */
    private void readExtrasState() {
        if (extras.containsKey("isFav")) {
            if (extras.getBoolean("isFav")) {
                isBookmarked = true;
                bookmarkState = 1;
            } else {
                isBookmarked = false;
                bookmarkState = 0;
            }
        } else {
            isBookmarked = false;
            bookmarkState = 0;
        }

        if (extras.containsKey("isLiked")) {
            if (extras.getBoolean("isLiked")) {
                likeState = 1;
            } else {
                likeState = 0;
            }
        } else {
            likeState = 0;
        }

    }

    /**
     * Updates the Like button icon (like_active or like_inactive)
     * based on whether the current user has liked the nugget.
     */
    private void loadLikeState() {
        // The callback also sets isLiked, which onLikeClicked uses to decide between like and
        // unlike, and which onLikeCountChanged reads to pick the icon.
        NuggetAttributesUtils.isNuggetLiked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if (task.getResult()) {
                    isLiked = true;
                    likeIconView.setImageResource(AppResources.drawable.like_active);
                } else {
                    isLiked = false;
                    likeIconView.setImageResource(AppResources.drawable.like_inactive);
                }
                return null;
            }
        });
    }

    /**
     * Without a classification type or a nugget key no listener is registered. The live like and
     * comment counts then never arrive, and the views keep their initial values.
     */
    private void initAttributes() {
        classificationType = extras.getString("classificationType", "");
        if (classificationType.isEmpty() || nugget.getKey() == null || nugget.getKey().isEmpty()) {
            return;
        }
        attributesUtils = new NuggetAttributesUtils();
        // setListener routes count callbacks to this activity's NuggetAttributeListener methods,
        // and setAttributesListener starts watching this nugget under its classification.
        attributesUtils.setListener(this);
        attributesUtils.setAttributesListener(this, classificationType, nugget.getKey());
    }

    private void setPortrait() {
        ((Activity) this.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The whole tag row is hidden when the nugget has no tags, so no empty TagGroup takes space.
     */
    private void updateTags() {
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagGroup.setVisibility(View.VISIBLE);
            tagGroup.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Inside a playlist, the playlist nugget's feed time is preferred when positive; otherwise the
     * nugget's own creation time is used. Outside a playlist the nugget's feed time is used when
     * positive and its creation time otherwise.
     */
    private void showTimestamp() {
        if (isPlaylistNugget) {
            if (playlistNugget != null && playlistNugget.getFeedCreatedAt() > 0L) {
                timestampView.setText(TimeAgo.getTimeAgo(this, playlistNugget.getFeedCreatedAt()));
            } else {
                timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
            }
        } else if (nugget.getFeedCreatedAt() > 0L) {
            timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getFeedCreatedAt()));
        } else {
            timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
        }
    }

    /**
     * The container height is 0.625 of the system display width; a 1080 px wide screen gives 675
     * px. It is computed from the system display metrics, not from the view's measured width.
     */
    private void updateThumbnailHeight() {
        double screenHeight = Resources.getSystem().getDisplayMetrics().widthPixels * 0.625d;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) screenHeight);
        thumbnailContainer.setLayoutParams(params);
    }

    /**
     * The footer shows only for playlist nuggets. The playlist name from the extras is written
     * into its title view.
     */
    private void setupCourseTitle() {
        if (isFromPlaylist) {
            footerLayout.setVisibility(View.VISIBLE);
            String title = extras.getString("playlist_name");
            playlistTitleView.setText(title);
            playlistTitleView.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The isFinishing check avoids showing a dialog on a window being torn down. Confirming marks
     * the player ready so comments still open, dims the controls and pauses. Outside a playlist it
     * also closes the screen, while inside one the user stays to navigate.
     */
    private void showNoInternetDialog() {
        try {
            if (!this.isFinishing()) {
                (new AlertDialog.Builder(this)).setTitle(AppResources.string.no_internet_connection).setMessage(AppResources.string.please_connect_try_again).setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isPlayerReady = true;
                        disableControls();
                        pausePlayer();

                        if (!isFromPlaylist) {
                            finish();
                        }
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts commentList in place, newest first. With createdAt 200 and 100, the first is greater,
     * the comparator returns -1 and 200 goes first. Equal timestamps return 0, and
     * Collections.sort is stable, so such items keep their order.
     */
    public void sortComments() {
        Collections.sort(this.commentList, new Comparator() {
            public int compareComments(CommentListItem comment1, CommentListItem comment2) {
                if (comment1.getComment().getCreatedAt() == comment2.getComment().getCreatedAt()) {
                    return 0;
                } else if (comment1.getComment().getCreatedAt() < comment2.getComment().getCreatedAt()) {
                    return 1;
                } else {
                    return -1;
                }
            }

            @Override
            public int compare(Object o1, Object o2) {
                return this.compareComments((CommentListItem) o1, (CommentListItem) o2);
            }
        });
    }

    /**
     * Reached only from a thumbnail tap on a vertical video. It flips controlsHidden and shows or
     * hides the control row to match.
     */
    private void toggleControls() {
        if (!controlsHidden) {
            controlsHidden = true;
            controlsContainer.setVisibility(View.GONE);
        } else {
            controlsHidden = false;
            controlsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the offline entry for this video. When a media row exists for videoUrl, the image
     * and media rows are deleted and the save icon goes inactive. Otherwise both rows are added
     * with the path videoDirectory + separator + fileName and the icon goes active.
     * updateOfflineCount must run before this, because it reads the same rows to decide the
     * direction.
     */
    public void syncOfflineMedia() {
        if (dbHelper != null) {
            if (videoUrl != null) {
                if (dbHelper.isMediaExistsInLocalDb(videoUrl)) {
                    downloadButton.setImageResource(AppResources.drawable.save_inactive);
                    dbHelper.deleteImages(nugget.getKey());
                    dbHelper.deleteUser(videoUrl);
                } else {
                    downloadButton.setImageResource(AppResources.drawable.save_active);
                    dbHelper.addImages(nugget.getKey(), videoDirectory + java.io.File.separator + fileName);
                    dbHelper.addMedia(videoUrl, nugget.getKey(), videoDirectory + java.io.File.separator + fileName);
                }
            } else {
                LogUtils.LOGE("VideoNuggetActivity", "mediaURL is null");
            }
        } else {
            LogUtils.LOGE("VideoNuggetActivity", "dbHelper is null");
        }
    }

    /**
     * Compares against the literal value of Environment.MEDIA_MOUNTED.
     */
    public boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Clears the list and requests the first page of 10 comments from offset 0, then resolves
     * their authors. When no authors come back, nothing is added. listenForComments runs either
     * way, after the page, so the live query can start past the newest loaded key.
     */
    public void loadInitialComments() {
        commentList.clear();
        Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(final Task<ArrayList<Comment>> task) {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) {
                        if (task.getResult().size() != 0) {
                            final ArrayList<User> users = (ArrayList<User>) task.getResult();
                            // A short first page means there is nothing older to fetch, so the
                            // scroll listener stops requesting more.
                            if (Helper.getCommentListItems(comments, users).size() < 10) {
                                VideoNuggetActivity.this.noMoreComments = true;
                            }

                            Iterator iterator = Helper.getCommentListItems(comments, users).iterator();

                            while (iterator.hasNext()) {
                                CommentListItem commentListItem = (CommentListItem) iterator.next();
                                VideoNuggetActivity.this.commentList.add(commentListItem);
                            }

                            VideoNuggetActivity.this.commentAdapter = new CommentListAdapter(VideoNuggetActivity.this, 0, VideoNuggetActivity.this.commentList);
                            VideoNuggetActivity.this.sortComments();
                            VideoNuggetActivity.this.commentsListView.setAdapter(VideoNuggetActivity.this.commentAdapter);
                        }

                        VideoNuggetActivity.this.listenForComments();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Pages backwards from the oldest loaded comment, using its createdAt as the cursor. It reads
     * the last item, so commentList must hold at least one entry. loadingMoreComments stays true
     * until the page has been merged, which blocks overlapping requests from the scroll listener.
     */
    public void loadMoreComments() {
        this.loadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, ((CommentListItem) commentList.get(commentList.size() - 1)).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) {
                final ArrayList<Comment> comments = task.getResult();

                // Drop the comment that is already shown as the last item
                for (int i = 0; i < comments.size(); ++i) {
                    if (comments.get(i).getCreatedAt() == ((CommentListItem) VideoNuggetActivity.this.commentList.get(VideoNuggetActivity.this.commentList.size() - 1)).getComment().getCreatedAt()) {
                        comments.remove(i);
                        --i;
                    }
                }

                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) {
                        final ArrayList<User> users = (ArrayList<User>) task.getResult();
                        if (Helper.getCommentListItems(comments, users).size() < 10) {
                            VideoNuggetActivity.this.noMoreComments = true;
                        }

                        Iterator iterator = Helper.getCommentListItems(comments, users).iterator();

                        while (iterator.hasNext()) {
                            CommentListItem commentListItem = (CommentListItem) iterator.next();
                            VideoNuggetActivity.this.commentList.add(commentListItem);
                        }

                        // The list is re-sorted in place and the existing adapter is notified,
                        // instead of a new adapter being built as on first load.
                        VideoNuggetActivity.this.sortComments();
                        VideoNuggetActivity.this.commentAdapter.notifyDataSetChanged();
                        VideoNuggetActivity.this.loadingMoreComments = false;
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * When neither a media row nor an image row exists, this tap is a save and the server count
     * goes up; otherwise it is a removal and the count goes down. The count is skipped when
     * dbHelper is null, but syncOfflineMedia is still called and logs that case.
     */
    public void updateOfflineCount() {
        if (dbHelper != null) {
            if (!dbHelper.isMediaExistsInLocalDb(videoUrl) && !dbHelper.isImageInLocalDb(nugget.getKey())) {
                Helper.incrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
            } else {
                Helper.decrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
            }
        }

        syncOfflineMedia();
    }

    /**
     * Vertical videos use the base class. Otherwise the feed agreement time is passed when
     * positive, else 0 with the forceBookmark flag. The icon and isBookmarked update at once,
     * without waiting for the call to finish.
     */
    @Override
    public void addBookmark() {
        if (isVerticalVideo) {
            super.addBookmark();
        } else {
            if (nugget.getFeedAgreedAt() > 0L) {
                BookmarkUtil.addBookMark(this, nugget, nugget.getFeedAgreedAt(), false);
            } else {
                if (forceBookmark) {
                    BookmarkUtil.addBookMark(this, nugget, 0, forceBookmark);
                } else {
                    BookmarkUtil.addBookMark(this, nugget, 0, false);
                }
            }

            bookmarkButton.setImageResource(AppResources.drawable.bookmark_active);
            isBookmarked = true;
        }
    }

    /**
     * The inherited startTime field holds the displayed comment count. It starts from the nugget's
     * count and is replaced by the NuggetStats value when that is non-zero; with 3.0 on the nugget
     * and 5.0 in stats, "5" is shown. The active icon still depends only on the nugget's own
     * count.
     */
    public void setupCommenting() {
        if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && nugget.getPreferences().isAllowComments()) {
            this.startTime = Math.round(this.nugget.getComments());
            if (NuggetStats.INSTANCE.getComments(this.nugget) != 0.0D) {
                this.startTime = Math.round(NuggetStats.INSTANCE.getComments(this.nugget));
            }

            this.commentCountView.setText(Long.toString(this.startTime));
            if (!(Math.round(this.nugget.getComments()) <= 0L)) {
                this.commentButton.setImageResource(AppResources.drawable.comment_active);
            }
        } else {
            this.commentsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Reacts to dismissal by rebuilding the player through initPlayer, which releases any existing
     * one first.
     */
    @Override
    public void dismiss() {
        this.initPlayer();
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    @Override
    protected NuggetDetailActivity.ProgressListener getProgressListener() {
        return this;
    }

    /**
     * Returns the playlist or course parent, which is null when the extras carried no "pl_nugget".
     */
    @Override
    protected Nugget getFallbackNugget() {
        return playlistNugget;
    }

    /**
     * Vertical videos use the base class's views and like listener. Otherwise the like row here
     * gets the click listener and the icon is loaded from the user's stored like state.
     */
    @Override
    public void updateLikes() {
        if (isVerticalVideo) {
            super.updateLikes();
            setLikeUnLikeListenerNew();
        } else {
            likeLayout.setOnClickListener(this);
            loadLikeState();
        }
    }

    public void onAudioAttributesChanged(AudioAttributes arg0) {
    }

    public void onAudioSessionIdChanged(int arg0) {
    }

    public void onAvailableCommandsChanged(Player.Commands arg0) {
    }

    /**
     * For a playlist nugget, back also finishes the PlaylistActivity instance, so the user leaves
     * the whole playlist rather than returning to it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isPlaylistNugget) {
            PlaylistActivity.instance.finish();
        }

    }

    /**
     * Dispatches by view id for every control that registers this activity as its listener. A tap
     * on the player container does something only for vertical videos, where it shows or hides the
     * controls.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.flPlayer) {
            togglePlayerFrame();
        } else if (v.getId() == AppResources.id.ivPrevious) {
            playPrevious();
        } else if (v.getId() == AppResources.id.ivNext) {
            playNext();
        } else if (v.getId() == AppResources.id.ivPlay) {
            playMedia();
        } else if (v.getId() == AppResources.id.ivPause) {
            pauseMedia();
        } else if (v.getId() == AppResources.id.rlSaveLayout) {
            checkStoragePermission();
        } else if (v.getId() == AppResources.id.rlCommentsLayout) {
            showCommentDialog();
        } else if (v.getId() == AppResources.id.rlLikeLayout) {
            onLikeClicked();
        } else if (v.getId() == AppResources.id.rlBookmarkLayout) {
            toggleBookmark();
        } else if (v.getId() == AppResources.id.fullscreen_button) {
            toggleOrientation();
        } else if (v.getId() == AppResources.id.rlPlayerThumbnailContainer) {

            if (this.isVerticalVideo) {
                toggleControls();
            }
        }

    }


    @Override
    public void onCommentClicked() {
        showCommentDialog();
    }

    /**
     * Non-vertical videos update their own icon and label from the live count; Math.round turns
     * 4.0 into "4". Any exception while setting the text is caught and ignored.
     */
    @Override
    public void onCommentCountChanged(Double commentCount) {
        if (!isVerticalVideo) {
            if (commentCount > 0.0D) {
                commentButton.setImageResource(AppResources.drawable.comment_active);
            } else {
                commentButton.setImageResource(AppResources.drawable.comment_inactive);
            }

            try {
                String commentCountText = String.valueOf(Math.round(commentCount));
                commentCountView.setText(commentCountText);
            } catch (Exception e) {
            }
        } else {
            super.onCommentCountChanged(commentCount);
        }

    }

    /**
     * Setup order matters. The transition is applied before the layout is set, and views are bound
     * before the extras are read, because the course and SCORM branches change those views. All
     * nugget setup happens only when the intent carries extras; otherwise the screen keeps the
     * bare layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applyTransition();
        this.applyWhiteStatusBar();
        this.preventScreenShot(this.getWindow());
        setContentView(AppResources.layout.activity_video_nugget);
        // Must follow setContentView, since initViews looks up views in the inflated layout.
        this.initViews();
        // SCREEN_ORIENTATION_UNSPECIFIED leaves orientation to the sensor until a vertical video or
        // the fullscreen button locks it.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // An activity created in landscape starts with the header and footer hidden.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.hideFooterLayout();
        }

        this.extras = this.getIntent().getExtras();

        if (this.extras != null) {
            autoplayEnabled = SharePrefUtils.getBoolean(this, "Knownuggets", "autoplay_video", false);

            nugget = (Nugget) extras.getSerializable("nugget");
            author = (User) extras.getSerializable("author");
            this.playlistNugget = (Nugget) this.extras.getSerializable("pl_nugget");
            this.isFromFeed = this.extras.getBoolean("isFromFeed", false);
            this.isFromPlaylist = this.extras.getBoolean("is_from_playlist", false);
            this.isFromCourse = this.extras.getBoolean("is_from_course", false);
            this.courseType = this.extras.getString("courseType", "");
            this.isSequenced = this.extras.getBoolean("sequence", false);
            this.shouldShowMicroNot = this.extras.getBoolean("shouldShowMicroNot", false);
            this.isConsumed = this.extras.getBoolean("isConsumed", false);
            // Either the nugget or its playlist parent can mark the content as SCORM. This decides
            // whether a player is built and whether the offline check applies.
            this.isScorm = this.nugget.isIsScorm() || this.playlistNugget != null && this.playlistNugget.isIsScorm();
            this.consumeTime = this.nugget.getConsumeTime();
            this.canSeek = this.nugget.isCanSeek();
            if (nugget != null) {
                String classTypeTemp = nugget.getClassificationType();
                if (classTypeTemp != null && classTypeTemp.equalsIgnoreCase("training")) {
                    canSeek = false;
                }
            }
            isVerticalVideo = nugget.isIsVerticalVideo();

            // A nugget opened from a course gets the parent's key as its course id; this assumes
            // pl_nugget was supplied for course launches.
            if (this.isFromCourse) {
                this.nugget.setCourseId(this.playlistNugget.getKey());
            }

            if (this.courseType.equalsIgnoreCase("completed")) {
                this.notCompleted = false;
            }

            // Course nuggets keep the comments row visible but disabled, with its icon and count
            // at half opacity.
            if (this.isFromCourse) {
                if (this.commentsLayout != null) {
                    this.commentsLayout.setEnabled(false);
                }

                if (this.commentButton != null) {
                    this.commentButton.setAlpha(0.5f);
                }

                if (this.commentCountView != null) {
                    this.commentCountView.setAlpha(0.5f);
                }
            }

            // SCORM content hides every engagement action: notes, comments, like, bookmark, save,
            // and the divider under the attributes when present.
            if (this.isScorm) {
                this.notesLayout.setVisibility(View.GONE);
                this.commentsLayout.setVisibility(View.GONE);
                this.likeLayout.setVisibility(View.GONE);
                this.bookmarkLayout.setVisibility(View.GONE);
                this.saveLayout.setVisibility(View.GONE);
                if (findViewById(AppResources.id.attrBelowLineView) != null) {
                    findViewById(AppResources.id.attrBelowLineView).setVisibility(View.GONE);
                }
            }

            this.initViewsFromIntent();
            this.updateLikes();
            this.initAttributes();
            this.updateAcknowledgeState();
            this.setupCourseTitle();
            // Runs after updateLikes but before setBookMark, whose async lookup can override the
            // bookmark flag set here.
            this.readExtrasState();
            this.setupNavigationButtons();
            this.initDbHelper();
            this.updateThumbnailHeight();
            this.updateTags();
            this.showNotesView(this.notesView);
            // Must run before createVideoDirectory, syncOfflineMedia and initPlayer, which depend
            // on fileName, videoUrl and mediaUrl.
            this.loadVideoItem();
            this.hideSaveIfOfflineAllowed();
            this.createVideoDirectory();
            this.updateSaveIcon();
            this.bindNuggetViews();
            this.setupCommenting();
            this.setBookMark();
            this.setPdfAttachment();
            this.courseRedirect();
            // SCORM nuggets never get a player, so the progress loop and player callbacks stay
            // idle for them.
            if (this.nugget != null && !this.nugget.isIsScorm()) {
                this.initPlayer();
            }

            // Runs after updateThumbnailHeight so a vertical video's anchor layout replaces the
            // fixed height.
            updateLayoutForVertical();

        }
    }

    public void onCues(CueGroup arg0) {
    }

    /**
     * The player is released first, so any later code path that tests player finds null. Removing
     * the handler callbacks then ends the progress loop, which would otherwise keep re-posting
     * itself every 100 ms.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.releasePlayer();
        this.removeHandlerCallbacks();
        this.releaseAttributesUtils();
        this.removeCommentListener();
    }

    public void onDeviceInfoChanged(DeviceInfo arg0) {
    }

    public void onDeviceVolumeChanged(int arg0, boolean arg1) {
    }

    public void onEvents(Player arg0, Player.Events arg1) {
    }

    public void onIsLoadingChanged(boolean arg0) {
    }

    public void onIsPlayingChanged(boolean arg0) {
    }

    /**
     * For non-vertical videos, the icon and count update at once while the like or unlike request
     * goes out. The count is taken from the label's current text.
     */
    @Override
    public void onLikeClicked() {
        if (isVerticalVideo) {
            super.onLikeClicked();
        } else {

            // Debounce: ignore taps that come too fast
            if (SystemClock.elapsedRealtime() - lastLikeTime < 500) return;
            lastLikeTime = SystemClock.elapsedRealtime();

            if (!isLiked) {
                isLiked = true;

                NuggetAttributesUtils.likeNugget(this, nugget);

                likeIconView.setImageResource(AppResources.drawable.like_active);

                // For example, a label of "7" becomes "8" on like. On unlike, Math.max(1, n) - 1
                // turns "0" into "0" and "3" into "2".
                int currentCount = Integer.parseInt(likeCountView.getText().toString());
                likeCountView.setText(Integer.toString(currentCount + 1));

            } else {
                isLiked = false;

                NuggetAttributesUtils.unLikeNugget(this, nugget);
                likeIconView.setImageResource(AppResources.drawable.like_inactive);

                int currentCount = Integer.parseInt(likeCountView.getText().toString());
                // Prevent count from going below 0
                likeCountView.setText(Integer.toString(Math.max(1, currentCount) - 1));
            }

        }
    }

    /**
     * A zero count always shows the inactive icon. Otherwise the icon follows isLiked, so other
     * users' likes alone do not make it active.
     */
    @Override
    public void onLikeCountChanged(Double likeCount) {
        if (!isVerticalVideo) {
            if (likeCount == 0.0) {
                likeIconView.setImageResource(AppResources.drawable.like_inactive);
            } else {
                // Only show as active if the current user liked it
                if (isLiked) {
                    likeIconView.setImageResource(AppResources.drawable.like_active);
                } else {
                    likeIconView.setImageResource(AppResources.drawable.like_inactive);
                }
            }

            try {
                String text = String.valueOf(Math.round(likeCount));
                likeCountView.setText(text);
            } catch (Exception e) {
            }
        } else {
            super.onLikeCountChanged(likeCount);
        }
    }

    /**
     * When loading stops, the visible button follows playWhenReady and the spinner is removed.
     * While loading, the spinner shows over the current button.
     */
    public void onLoadingChanged(boolean isLoading) {
        if (!isLoading) {
            if (player.getPlayWhenReady()) {
                showPauseButton();
            } else {
                showPlayButton();
            }

            progressBar.setVisibility(View.GONE);
        } else {
            showProgressBar();
        }

    }

    public void onMaxSeekToPreviousPositionChanged(long arg0) {
    }

    public void onMediaItemTransition(MediaItem arg0, int arg1) {
    }

    public void onMediaMetadataChanged(MediaMetadata arg0) {
    }

    public void onMetadata(Metadata arg0) {
    }

    /**
     * Only stops playback, with no pause event recorded. onResume does not restart it, so the user
     * must tap play again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }
    }

    public void onPlayWhenReadyChanged(boolean arg0, int arg1) {
    }

    public void onPlaybackParametersChanged(PlaybackParameters arg0) {
    }

    public void onPlaybackStateChanged(int arg0) {
    }

    public void onPlaybackSuppressionReasonChanged(int arg0) {
    }

    /**
     * Logs the error and marks the player ready so comments can still open. It then asks
     * MediaBaseUrlWrapper for an alternate URL, keeps the current one when the answer is empty,
     * and rebuilds the player with the result.
     */
    @Override
    public void onPlayerError(final PlaybackException error) {
        LogUtils.LOGE("VideoNuggetActivity", error.getMessage());
        this.isPlayerReady = true;
        String switchUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(mediaUrl);
        if (!switchUrl.isEmpty()) {
            mediaUrl = switchUrl;
        }
        this.initPlayer();

    }

    public void onPlayerErrorChanged(PlaybackException arg0) {
    }

    /**
     * On STATE_READY the spinner goes away and the displayed frame size is computed. For vertical
     * videos outside a playlist, the screen is locked to landscape when the frame is wider than
     * tall, and to portrait otherwise.
     */
    public void onPlayerStateChanged(boolean playerReady, int playbackState) {
        if (playbackState == Player.STATE_READY) {
            isPlayerReady = true;
            progressBar.setVisibility(View.GONE);

            if (player != null && player.getVideoFormat() != null) {
                int videoWidth = player.getVideoFormat().width;
                int videoHeight = player.getVideoFormat().height;
                int rotationDegrees = player.getVideoFormat().rotationDegrees;
                // A 1920x1080 track with rotation 90 displays as 1080 wide and 1920 tall, so it is
                // treated as portrait.
                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    videoWidth = player.getVideoFormat().height;
                    videoHeight = player.getVideoFormat().width;
                }
                if (isVerticalVideo && !isFromPlaylist) {
                    if (videoWidth > videoHeight) {
                        setLandscape();
                    } else {
                        setPortrait();
                    }
                }
            }

            // Autoplay fires once. Otherwise the button mirrors whether playback is already
            // requested.
            if (autoplayEnabled) {
                playMedia();
                autoplayEnabled = false;
            } else {
                if (player.getPlayWhenReady()) {
                    showPauseButton();
                } else {
                    showPlayButton();
                }
            }

        } else if (playbackState == Player.STATE_BUFFERING) {
            showProgressBar();
        }
    }

    public void onPlaylistMetadataChanged(MediaMetadata arg0) {
    }

    public void onPositionDiscontinuity(int arg0) {
    }

    public void onRenderedFirstFrame() {
    }

    public void onRepeatModeChanged(int arg0) {
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void onSeekBackIncrementChanged(long arg0) {
    }

    public void onSeekForwardIncrementChanged(long arg0) {
    }

    public void onShuffleModeEnabledChanged(boolean arg0) {
    }

    public void onSkipSilenceEnabledChanged(boolean arg0) {
    }

    public void onSurfaceSizeChanged(int arg0, int arg1) {
    }

    public void onTimelineChanged(Timeline arg0, int arg1) {
    }

    public void onTrackSelectionParametersChanged(TrackSelectionParameters arg0) {
    }

    public void onTracksChanged(Tracks arg0) {
    }

    public void onVideoSizeChanged(VideoSize arg0) {
    }

    public void onVolumeChanged(float arg0) {
    }

    /**
     * Sets the video type icon and a title collapsed to 3 lines with "Show More" and "Show Less"
     * toggles. The author label changes only when the nugget has a non-empty author name.
     */
    public void bindNuggetViews() {
        typeIconView.setImageResource(AppResources.drawable.video_cam_green);
        titleView.setShowingLine(3);
        titleView.setMoreText("Show More");
        titleView.setLessText("Show Less");
        titleView.setText(nugget.getName());
        if (nugget.getAuthorName() != null && !nugget.getAuthorName().isEmpty()) {
            authorNameView.setText(nugget.getAuthorName());
        }
        showTimestamp();
    }

    /**
     * Vertical videos use the base class. Otherwise the icon and flag flip at once, alongside the
     * removal request.
     */
    @Override
    public void removeBookmark() {
        if (isVerticalVideo) {
            super.removeBookmark();
        } else {
            BookmarkUtil.removeBookMark(this, nugget);
            bookmarkButton.setImageResource(AppResources.drawable.bookmark_inactive);
            isBookmarked = false;
        }
    }

    /**
     * Called from startPlayback each time a media source is prepared. It wires play and pause,
     * starts the progress loop after 100 ms and disables the seek bar when seeking is not allowed.
     */
    public void setupPlayerControls() {
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        progressHandler.postDelayed(progressRunnable, 100L);
        if (!canSeek) {
            if (seekBar != null) {
                seekBar.setClickable(false);
                seekBar.setEnabled(false);
            }
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser skips the progress updates set by ProgressUpdater, so only a drag moves
                // playback; progress is in milliseconds, as is the seek.
                if (player != null && fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Releasing the thumb counts as watching up to the new position. With consumeTime
                // 30, releasing at 45 s triggers consumption just as playing to that point would.
                if (canAdvance && player != null) {
                    // The int cast binds to the position before the division, so the comparison
                    // uses whole seconds.
                    long position = (int) player.getCurrentPosition() / 1000;
                    long requiredTime = consumeTime;
                    if (position >= requiredTime || requiredTime > player.getDuration() / 1000L && position == consumeTime) {
                        markConsumedWithAcknowledge();
                        if (isFromCourse) {
                            if (notCompleted) {
                                onNuggetCompleted(getApplicationContext(), nugget, playlistNugget.getKey(), nugget.getPdfAttachment().size() <= 0);
                                enableNextButton();
                            }
                        } else if (isFromPlaylist) {
                            // In a playlist, only the item at lastIndex - 1 records consumption of
                            // the playlist nugget and shows the popup.
                            if (playlistIndex == lastIndex - 1 && playlistNugget != null) {
                                Helper.recordConsumptionEvent(getApplicationContext(), playlistNugget);
                                showConsumedPopup(playlistNugget);
                                enableNextButton();
                                canAdvance = false;
                            }
                        } else {
                            onPlaybackFinished(nugget.getPdfAttachment().size() <= 0);
                            canAdvance = false;
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Course nuggets hide bookmarking entirely, and vertical videos use the base class. Otherwise
     * the row stays disabled until the stored state is known, so a tap cannot toggle against the
     * default flag. The callback then enables the row and sets the icon and flag.
     */
    @Override
    public void setBookMark() {
        if (isFromCourse) {
            bookmarkLayout.setVisibility(View.GONE);
            return;
        }
        if (isVerticalVideo) {
            super.setBookMark();
            return;
        }
        bookmarkLayout.setEnabled(false);
        bookmarkLayout.setOnClickListener(this);
        BookmarkUtil.isNuggetBookmarked(this, nugget).continueWith(new Continuation() {
            @Override
            public Object then(Task task) {
                bookmarkLayout.setEnabled(true);
                if ((Boolean) task.getResult()) {
                    bookmarkButton.setImageResource(AppResources.drawable.bookmark_active);
                    isBookmarked = true;
                } else {
                    bookmarkButton.setImageResource(AppResources.drawable.bookmark_inactive);
                    isBookmarked = false;
                }
                return null;
            }
        });
    }

    @Override
    public void setTextNotes(TextView notesTV) {
        super.setTextNotes(notesTV);
    }

    /**
     * Shows the payload's stored length as the total until playMedia replaces it with the player's
     * duration. Any exception is caught, including an IndexOutOfBoundsException when the payload
     * has no video entry.
     */
    public void setupDurationViews() {
        try {
            totalDurationView.setTypeface(CustomFonts.getInstance().getLightTypeFace(this));
            currentDurationView.setTypeface(CustomFonts.getInstance().getLightTypeFace(this));
            totalDurationView.setText(TimeAgo.getDuration(nugget.getPayload().getVideo().get(0).getLength()));
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until isPlayerReady is true. It pauses playback, opens a full-screen dialog
     * with the comment layout, and points commentsListView at the dialog's list. The comment
     * loaders bind their adapters to that list, so they depend on this dialog having been opened.
     */
    void showCommentDialog() {
        if (this.isPlayerReady) {
            this.pausePlayer();
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
            dialog.setContentView(AppResources.layout.activity_comment);
            EdgeToEdgeHelper.applyDialogInsets(dialog);
            this.changeViewColor(dialog.findViewById(AppResources.id.comment_header));
            final EditText commentText = (EditText) dialog.findViewById(AppResources.id.commentText);
            ImageView sendComment = (ImageView) dialog.findViewById(AppResources.id.img_commentSend);
            this.commentsListView = (ListView) dialog.findViewById(AppResources.id.commentsList);
            commentText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));
            this.loadInitialComments();
            sendComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String comment = commentText.getText().toString();
                    // Debounce: any tap within 2000 ms of the last accepted tap is dropped, before
                    // the text is even checked.
                    if (SystemClock.elapsedRealtime() - lastCommentTime < 2000L) {
                        return;
                    }

                    lastCommentTime = SystemClock.elapsedRealtime();
                    // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
                    InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                    }

                    // A non-blank comment bumps the shared count in startTime, shows it, stores it
                    // on the nugget and in NuggetStats, then posts the trimmed text. A blank entry
                    // only shows a toast.
                    if (!comment.trim().equals("")) {
                        commentText.setText("");
                        ++startTime;
                        if (commentCountView != null) {
                            commentCountView.setText(Long.toString(startTime));
                        }

                        nugget.setComments(startTime);
                        NuggetStats.INSTANCE.updateComments(nugget);
                        Helper.postComment(getApplicationContext(), nugget, comment.trim());
                    } else {
                        showToast(AppResources.string.please_enter_comment);
                    }

                }
            });
            this.commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // The item count is captured when the scroll state changes. After 500 ms,
                    // reaching the last of those items loads the next page, unless paging has
                    // ended or a load is already running.
                    final int total = VideoNuggetActivity.this.commentsListView.getCount();
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (VideoNuggetActivity.this.commentsListView.getLastVisiblePosition() >= total - 1 && !noMoreComments && !loadingMoreComments) {
                                VideoNuggetActivity.this.loadMoreComments();
                            }

                        }
                    }, 500L);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // Resets the paging flags for this dialog session, so a previous session that reached
            // the end does not block paging now.
            this.noMoreComments = false;
            this.loadingMoreComments = false;
            dialog.show();
        }

    }

    /**
     * Makes the notes text visible and lets the base class fill it.
     */
    private void showNotesView(TextView notesTV) {
        this.notesView.setVisibility(View.VISIBLE);
        this.setTextNotes(notesTV);
    }

    /**
     * Controls are wired before prepare, and this activity is registered as a listener so
     * readiness, loading and errors come back to its callbacks.
     */
    private void startPlayback(MediaSource mediaSource) {
        if (mediaSource != null) {
            setupPlayerControls();
            player.prepare(mediaSource);
            player.addListener(this);
        } else {
            showToast(AppResources.string.err_playing_video);
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo arg0, Player.PositionInfo arg1, int arg2) {

    }

    @Override
    public void onCues(List arg0) {
    }

    /**
     * Receives the message that ProgressUpdater sends 100 ms after each run and posts the runnable
     * again. If the activity has been collected, it stops without re-posting, which ends the loop.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference activityRef;

        public ActivityHandler(VideoNuggetActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoNuggetActivity activity = (VideoNuggetActivity) this.activityRef.get();
            if (activity == null) {
                return;
            }
            this.post(activity.progressRunnable);
        }
    }

    /**
     * Updates the position views every 100 ms while playing and marks the
     * nugget as consumed once enough of it has been watched.
     */
    private static final class ProgressUpdater implements Runnable {
        /**
         * Held weakly so the pending loop does not by itself keep a finished activity reachable.
         */
        private WeakReference activityRef;

        public ProgressUpdater(VideoNuggetActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void run() {
            VideoNuggetActivity activity = (VideoNuggetActivity) this.activityRef.get();
            // A collected activity ends the loop, because the rescheduling finally block sits
            // inside this check.
            if (activity != null) {
                try {
                    // Work happens only while playback is requested. When paused, the body is
                    // skipped but the finally block still reschedules, so the loop keeps polling.
                    if (activity.player != null && activity.seekBar != null && activity.player.getPlayWhenReady()) {
                        // The int cast applies before the division, which gives whole seconds.
                        int currentSeconds = (int) activity.player.getCurrentPosition() / 1000;
                        if (activity.canAdvance) {
                            // Videos shorter than consumeTime count as consumed within their last
                            // 2 seconds: a 20 s video with consumeTime 30 triggers at 18 s.
                            if (activity.player.getDuration() / 1000L < activity.consumeTime && (long) currentSeconds >= activity.player.getDuration() / 1000L - 2L) {
                                activity.markConsumedWithAcknowledge();
                                if (activity.isFromCourse) {
                                    if (activity.notCompleted) {
                                        activity.onNuggetCompleted(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(), activity.nugget.getPdfAttachment().size() <= 0);
                                        activity.enableNextButton();
                                    }
                                } else if (activity.isFromPlaylist) {
                                    if (activity.playlistIndex == activity.lastIndex - 1 && activity.playlistNugget != null) {
                                        Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                        activity.showConsumedPopup(activity.playlistNugget);
                                        activity.enableNextButton();
                                    }
                                } else {
                                    activity.onPlaybackFinished(activity.nugget.getPdfAttachment().size() <= 0);
                                }

                                activity.canAdvance = false;
                            }

                            long position = (long) currentSeconds;
                            long requiredTime = activity.consumeTime;
                            // The regular threshold, for example 30 s of position with consumeTime
                            // 30. canAdvance is checked again because the short-video block above
                            // may have just cleared it.
                            if ((position >= requiredTime || requiredTime > activity.player.getDuration() / 1000L && position >= activity.consumeTime) && activity.canAdvance) {
                                activity.markConsumedWithAcknowledge();
                                if (activity.isFromCourse) {
                                    if (activity.notCompleted) {
                                        activity.onNuggetCompleted(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(), activity.nugget.getPdfAttachment().size() <= 0);
                                        activity.enableNextButton();
                                    }
                                } else if (activity.isFromPlaylist) {
                                    if (activity.playlistIndex == activity.lastIndex - 1 && activity.playlistNugget != null) {
                                        Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                        activity.showConsumedPopup(activity.playlistNugget);
                                        activity.enableNextButton();
                                    }
                                } else {
                                    activity.onPlaybackFinished(activity.nugget.getPdfAttachment().size() <= 0);
                                }

                                activity.canAdvance = false;
                            }
                        }

                        // Formats the elapsed time as mm:ss the same way playMedia formats the
                        // total, dropping hours.
                        long minutes = activity.player.getCurrentPosition() / 1000L % 3600L / 60L;
                        long seconds = activity.player.getCurrentPosition() / 1000L % 60L;
                        if (minutes > 0L || seconds > 0L) {
                            String elapsed = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                            activity.currentDurationView.setText(elapsed);
                        } else {
                            activity.currentDurationView.setText("00:00");
                        }

                        // Progress is in milliseconds, matching the seek bar range set in
                        // playMedia.
                        activity.seekBar.setProgress((int) activity.player.getCurrentPosition());
                        activity.showPauseButton();
                        // Uses the same 100 ms bucket comparison as playMedia to detect the end.
                        // It stops playback and shows play, and the next play tap then seeks back
                        // to 0. Consumption is still recorded here if no earlier threshold fired.
                        if ((int) activity.player.getCurrentPosition() / 100 == activity.player.getDuration() / 100L) {
                            activity.showPlayButton();
                            activity.player.setPlayWhenReady(false);
                            if (activity.canAdvance) {
                                activity.markConsumedWithAcknowledge();
                                if (activity.isFromCourse) {
                                    if (activity.notCompleted) {
                                        activity.onNuggetCompleted(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(), activity.nugget.getPdfAttachment().size() <= 0);
                                        activity.enableNextButton();
                                    }
                                } else if (activity.isFromPlaylist) {
                                    if (activity.playlistIndex == activity.lastIndex - 1 && activity.playlistNugget != null) {
                                        Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                        activity.showConsumedPopup(activity.playlistNugget);
                                    }
                                } else {
                                    activity.onPlaybackFinished(activity.nugget.getPdfAttachment().size() <= 0);
                                }

                                activity.canAdvance = false;
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    // Message 1 reaches ActivityHandler after 100 ms, and the handler posts this
                    // runnable again.
                    activity.progressHandler.sendEmptyMessageDelayed(1, 100L);
                }

            }
        }
    }
}
