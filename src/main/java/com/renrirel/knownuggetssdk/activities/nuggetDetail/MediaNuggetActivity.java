/*
 * Shows one nugget full screen and adapts a single layout to its type: text and image-text nuggets
 * get notes and images, while audio, audio-with-images and video nuggets get an ExoPlayer with
 * custom play, pause and seek controls. onCreate reads the nugget and its flags from the intent
 * extras, then wires views, likes, bookmarks, comments and offline saving before preparePlayer
 * streams the media URL or, when offline, plays a saved file. A 100 ms progress loop and the seek
 * bar move the UI along with playback and mark the nugget consumed by a 75% rule, an extra rule
 * for clips under 30 seconds, and an end-of-media check. Comments come from a first page,
 * scroll-driven further pages and a live Firebase listener, all merged into one list kept newest
 * first. Offline saving toggles downloaded media and image files whose paths are recorded through
 * DBHelper, and the background tasks hold the activity only weakly.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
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
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import adapters.CommentListAdapter;

import app.nugget.stats.NuggetStats;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.TextNotesActivity;
import com.renrirel.knownuggetssdk.customViews.ReadMoreTextView;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.GifImageView;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import me.gujun.android.taggroup.TagGroup;

/**
 * The activity is its own Player.Listener, attribute listener and progress listener, so player
 * events, like and comment counts, and base-class progress callbacks all arrive on the fields of
 * this one instance.
 */
@UnstableApi
public class MediaNuggetActivity extends NuggetDetailActivity implements View.OnClickListener, Player.Listener, NuggetAttributesUtils.NuggetAttributeListener, NuggetDetailActivity.ProgressListener {
    /**
     * The nugget being shown, read from the "nugget" extra; onCreate finishes the screen when it
     * is missing, so the setup code after that point reads it without null checks.
     */
    private Nugget nugget;
    private Bundle intentExtras;
    private LinearLayout tagLayout, headerLayout, controlsLayout, iconNameTimeLayout;
    private TagGroup greenTagGroup, purpleTagGroup, blueTagGroup;
    private RelativeLayout thumbnailContainer, saveLayout, playButtonLayout, pauseButtonLayout, pdfAttachmentLayout;
    private GifImageView gifImageView;
    private PlayerView playerView;
    private SimpleDraweeView thumbnailView;
    private ExoPlayer player;
    /**
     * Together these locate the downloaded media file as mediaDirectory/fileName; both stay empty
     * until createMediaDirectory and the type setup fill them in.
     */
    private String mediaDirectory = "", fileName = "";
    private RelativeLayout notesLayout, playerControlsLayout, seekBarLayout;
    private DBHelper dbHelper;
    private TextView totalDurationView, currentDurationView, likeCountView, commentCountView, bookmarkCountView,
            downloadCountView, authorNameView, timestampView, notesView, wordCountView;
    /**
     * Flags read from the extras in onCreate; fromCourse and fromPlaylist choose which consumption
     * branch runs, and consumed suppresses the consumption popup.
     */
    private boolean isFromFeed, fromPlaylist, fromCourse, showMicroNotification = false, consumed = false, bookmarked, liked, gamificationEnabled = false;
    private ProgressBar progressBar;
    /**
     * Parent playlist or course from the "pl_nugget" extra; the course branches read its key
     * without a null check, so course launches must supply it.
     */
    private Nugget playlistNugget;
    private String fileExtension = "";
    /**
     * Compared as playlistItemPosition == itemCount - 1 to tell whether this is the last playlist
     * item, the only case in which the playlist itself is recorded as consumed.
     */
    private int playlistItemPosition, itemCount;
    private User author;
    private AlertDialog alertDialog = null;
    private ConnectivityReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;
    private Intent connectivityIntent;
    private ReadMoreTextView titleView;
    private ImageView pauseIcon, playIcon, bookmarkIcon, likeIcon, typeIcon, downloadIcon, commentIcon, pdfIcon;
    private Toolbar actionBarToolbar;
    /**
     * Backing list shared by every CommentListAdapter built here; sortCommentsByDate keeps it
     * newest first, and its first item anchors the live comment query.
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList<>();
    private CommentListAdapter commentsAdapter;
    private TextView playlistTitleView;
    private ListView commentsList;
    /**
     * elapsedRealtime of the last send tap, used for the 2-second send debounce.
     */
    private long lastCommentTime = 0;
    private ImageCarousel carousel;
    private String classificationType = "";
    /**
     * Media length in whole seconds sent with the slideshow-open event; it keeps its previous
     * value, starting at 0, when no player exists.
     */
    private int playbackDuration = 0;

    /**
     * True until a consumption rule fires; every rule checks it first, so a rule that clears it
     * keeps the others from reporting again.
     */
    private boolean consumptionPending = true;
    private TextView previousButton, nextButton;
    private Button acknowledgeButton;
    private LinearLayout footer;
    private SeekBar seekBar;
    private RelativeLayout
            bookmarkLayout, commentsLayout, likeLayout;
    /**
     * Passed to BookmarkUtil.addBookMark when the nugget has no agreed time; it starts false.
     */
    private boolean bookmarkFlag = false;
    private Handler handler = new Handler();
    private int imageIndex = 0;
    /**
     * sourceUrl is both the download address and the key of the media row in DBHelper; playbackUrl
     * starts equal to it, but onPlayerError may swap in a fallback, so the two can differ.
     */
    private String sourceUrl = "", playbackUrl;
    /**
     * Carries the 10-second load watchdog; any call to clearUiHandler cancels it, including each
     * showPlayState.
     */
    private Handler uiHandler = new Handler();
    /**
     * When true, the timestamp prefers the playlist nugget's feed time and Back also finishes
     * PlaylistActivity.
     */
    private boolean launchedFromPlaylist;
    private NuggetAttributesUtils attributesUtils;


    /**
     * Prefers the feed creation time when it is positive and falls back to the creation time; with
     * launchedFromPlaylist the feed time comes from playlistNugget, while the fallback still uses
     * the shown nugget.
     */
    private void setTimeAgoText() {
        Nugget nuggetLocal = playlistNugget;
        if (launchedFromPlaylist) {
            if (nuggetLocal != null && nuggetLocal.getFeedCreatedAt() > 0) {
                timestampView.setText(TimeAgo.getTimeAgo(this, playlistNugget.getFeedCreatedAt()));
            } else {
                timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
            }
        } else {
            if (nugget.getFeedCreatedAt() > 0) {
                timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getFeedCreatedAt()));
            } else {
                timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
            }
        }
    }


    /**
     * Video leaves the orientation free so rotation reaches onConfigurationChanged, which swaps
     * the header for the player's own controller in landscape; audio and text types lock portrait
     * instead.
     */
    private void prepareVideoLayout() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        typeIcon.setImageResource(R.drawable.video_cam_green);
        playIcon.setImageResource(R.drawable.triangle_green);
        pauseIcon.setImageResource(R.drawable.group_2);
        thumbnailView.setVisibility(View.VISIBLE);
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            greenTagGroup.setVisibility(View.VISIBLE);
            greenTagGroup.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }
        // Without a stored name, one is built from the key and the content-type subtype: key k1
        // with "video/webm" gives "k1.webm", and an empty content type gives "k1.mp4".
        fileName = nugget.getPayload().getVideo().get(0).getFilename();
        if (fileName.equals("")) {
            String contentType = nugget.getPayload().getVideo().get(0).getContentType();
            String mediaPreference;
            if (contentType.equals("")) {
                mediaPreference = "mp4";
            } else {
                mediaPreference = contentType.split("/")[1];
            }
            fileName = nugget.getKey() + "." + mediaPreference;
        }
        // Only the first video entry is used, for both the download and the playback URL.
        sourceUrl =
                nugget.getPayload().getVideo().get(0).getUrl();
        fileExtension = ".mp4";
        playbackUrl = nugget.getPayload().getVideo().get(0).getUrl();
    }


    /**
     * The footer shows only for playlist launches; its title is filled from the "playlist_name"
     * extra but kept hidden.
     */
    private void updateFooterPlaylist() {
        if (fromPlaylist) {
            footer.setVisibility(View.VISIBLE);
            final String nuggetId = intentExtras.getString("playlist_name");
            playlistTitleView.setText(nuggetId);
            playlistTitleView.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the whole nugget to TextNotesActivity as a serializable extra.
     */
    private void openTextNotes(){
        Intent textNoteActivity = new Intent(this, TextNotesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        textNoteActivity.putExtras(bundle);

        startActivity(textNoteActivity);
    }

    /**
     * Shows the pause control and hides play and the spinner, the look used while media plays; the
     * progress ticker calls it on every tick while playWhenReady holds.
     */
    private void showPausedState() {
        playButtonLayout.setVisibility(View.GONE);
        pauseButtonLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Starts a 10-second watchdog on uiHandler: unless clearUiHandler runs first, for example
     * through showPlayState once the player reports ready, playback is disabled and a failure
     * toast is shown. preparePlayer arms one for each new player.
     */
    private void scheduleAudioTimeout() {
        // 10 seconds
        final long AUDIO_LOAD_TIMEOUT = 10000;

        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Stop player and disable playback
                disablePlayback();
                // After disabling, playWhenReady is cleared so nothing starts later, and
                // clearUiHandler drops any other work still queued on uiHandler.
                pausePlayer();
                clearUiHandler();

                showToast("Failed to load audio");
            }
        }, AUDIO_LOAD_TIMEOUT);
    }

    /**
     * Shows the play control and, through clearUiHandler, cancels the pending load watchdog; every
     * caller therefore ends the watchdog, not only the player callbacks.
     */
    private void showPlayState() {
        playButtonLayout.setVisibility(View.VISIBLE);
        pauseButtonLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        clearUiHandler();
    }


    /**
     * Logs a select_content event with the nugget's type and name, then turns collection on, sets
     * a session timeout of 1,000,000 ms, about 16.7 minutes, and uses the nugget key as the
     * analytics user id.
     */
    private void logSelectContent() {

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, nugget.getType());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, nugget.getName());

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setSessionTimeoutDuration(1000000);
        firebaseAnalytics.setUserId(nugget.getKey());

    }


    /**
     * Hides both controls and shows the spinner; used while buffering and right after a play tap,
     * until the ticker or a player callback picks a control again.
     */
    private void showLoadingState() {
        playButtonLayout.setVisibility(View.GONE);
        pauseButtonLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }


    private void applyWindowInsets() {
        View mainContent = findViewById(R.id.activity_video);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Without the root view there is nothing to pad, so no insets listener is set.
        if (mainContent == null) {
            return;
        }

        ViewCompat.setOnApplyWindowInsetsListener(
                mainContent,
                (v, insets) -> applyInsets(toolbar, v, insets)
        );

        // Asks for an insets pass now, so the padding applies without waiting for the next system
        // bar change.
        ViewCompat.requestApplyInsets(mainContent);
    }

    /**
     * Moves the system bar insets onto the root view as padding; the toolbar's top padding is
     * zeroed because the root padding already clears the status bar. Returning CONSUMED keeps
     * child views from padding for the same bars again.
     */
    private static WindowInsetsCompat applyInsets(
            Toolbar toolbar,
            View v,
            WindowInsetsCompat insets
    ) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Pad the content by the system bar insets
        v.setPadding(
                bars.left,
                bars.top,
                bars.right,
                bars.bottom
        );

        // Clear the toolbar's top padding
        if (toolbar != null) {
            toolbar.setPadding(
                    toolbar.getPaddingLeft(),
                    0,
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom()
            );
        }

        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Leaves the controls disabled: spinner on, play and seek off, and the play icon at 40%
     * opacity. Nothing in this class sets them back to enabled, so playback stays blocked for this
     * screen instance.
     */
    private void disablePlayback() {
        showLoadingState();
        playButtonLayout.setEnabled(false);
        seekBar.setEnabled(false);
        findViewById(R.id.ivPlayIcon).setAlpha(0.4f);
    }

    /**
     * Must run before onResume, which registers this receiver with this filter.
     */
    private void initReceivers() {
        connectivityReceiver = new ConnectivityReceiver();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Stops playback by clearing playWhenReady; does nothing before a player exists or after
     * releasePlayer has nulled it.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Taps within 500 ms of the previous accepted tap are ignored, so a double tap cannot like and
     * unlike at once. The shown count is adjusted locally from the text on screen, until
     * onLikeCountChanged brings the stored value.
     */
    private void toggleLike() {

        if (SystemClock.elapsedRealtime() - lastLikeClickTime < 500) {

            return;
        }

        lastLikeClickTime = SystemClock.elapsedRealtime();

        if (liked) {

            liked = false;

            NuggetAttributesUtils.unLikeNugget(this, nugget);

            likeIcon.setImageResource(R.drawable.like_inactive);

            int likeCount = Integer.parseInt(likeCountView.getText().toString());

            // Clamping to 1 before subtracting keeps the shown count from going below zero: "5"
            // becomes 4, and "0" becomes 1 and then 0.
            likeCount = Math.max(1, likeCount);
            likeCount = likeCount - 1;

            likeCountView.setText(Integer.toString(likeCount));

        } else {

            liked = true;

            NuggetAttributesUtils.likeNugget(this, nugget);

            likeIcon.setImageResource(R.drawable.like_active);

            int likeCount = Integer.parseInt(likeCountView.getText().toString());

            likeCount = likeCount + 1;

            likeCountView.setText(Integer.toString(likeCount));
        }
    }

    private long lastActionTime = 0;

    /**
     * elapsedRealtime of the last accepted like tap, for the 500 ms debounce.
     */
    private long lastLikeClickTime = 0;

    /**
     * Reference behind the live comment query, kept so removeCommentListener can detach
     * commentListener from it.
     */
    private DatabaseReference commentsReference;

    private ChildEventListener commentListener;

    /**
     * Set once a page returns fewer than 10 items; together with loadingMoreComments it gates the
     * scroll-triggered loadMoreComments.
     */
    private boolean commentsExhausted = false;
    private boolean loadingMoreComments = false;

    /**
     * Comes from the nugget's isCanSeek and is forced false for the training classification;
     * initViewsAndListeners reads it when wiring the seek bar.
     */
    private boolean seekable = true;

    /**
     * Deletes a directory tree depth first, each child before its parent, and stops at the first
     * child that fails, returning false; a plain file goes straight to delete.
     */
    @Keep
    public static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }


    /**
     * Audio with images: the same audio setup as setupAudioNugget, but with the image carousel in
     * place of the thumbnail. Everything is skipped when the payload has no audio list, leaving
     * playbackUrl null so preparePlayer builds no player.
     */
    private void setupAiNugget() {

        if (nugget != null && nugget.getPayload() != null && nugget.getPayload().getAudio() != null) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setupImageCarousel();

            typeIcon.setImageResource(R.drawable.mic_blue);

            playIcon.setImageResource(R.drawable.triangle);

            pauseIcon.setImageResource(R.drawable.pause_blue);

            thumbnailView.setVisibility(View.VISIBLE);

            if (nugget.getTags() != null && nugget.getTags().size() > 0) {

                tagLayout.setVisibility(View.VISIBLE);
                blueTagGroup.setVisibility(View.VISIBLE);
                blueTagGroup.setTags(nugget.getTags());

            } else {

                tagLayout.setVisibility(View.GONE);
            }

            fileName = nugget.getPayload().getAudio().get(0).getFilename();
            sourceUrl = nugget.getPayload().getAudio().get(0).getUrl();
            fileExtension = ".mp3";

            // Audio falls back to the key plus ".mp3", for example "k1.mp3", whatever format the
            // stream really has.
            if (fileName.equals("")) {
                fileName = nugget.getKey() + fileExtension;
            }

            playbackUrl = nugget.getPayload().getAudio().get(0).getUrl();

            if (nugget != null && nugget.getNotes() != null && !nugget.getNotes().isEmpty()) {
                notesLayout.setVisibility(View.VISIBLE);
            } else {
                notesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Audio-only layout: portrait, thumbnail, blue icons and tags, with the first audio entry's
     * name and URL and the same ".mp3" fallback name. It reads getAudio().get(0) without the null
     * check setupAiNugget has, so AUD nuggets must carry an audio list.
     */
    private void setupAudioNugget() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        loadThumbnail();

        typeIcon.setImageResource(R.drawable.mic_blue);

        playIcon.setImageResource(R.drawable.triangle);

        pauseIcon.setImageResource(R.drawable.pause_blue);

        thumbnailView.setVisibility(View.VISIBLE);

        if (nugget.getTags() != null && nugget.getTags().size() > 0) {

            tagLayout.setVisibility(View.VISIBLE);
            blueTagGroup.setVisibility(View.VISIBLE);
            blueTagGroup.setTags(nugget.getTags());

        } else {

            tagLayout.setVisibility(View.GONE);
        }

        fileName = nugget.getPayload().getAudio().get(0).getFilename();
        sourceUrl = nugget.getPayload().getAudio().get(0).getUrl();
        fileExtension = ".mp3";

        if (fileName.equals("")) {
            fileName = nugget.getKey() + fileExtension;
        }

        playbackUrl = nugget.getPayload().getAudio().get(0).getUrl();

        if (nugget != null && nugget.getNotes() != null && !nugget.getNotes().isEmpty()) {
            notesLayout.setVisibility(View.VISIBLE);
        } else {
            notesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the toolbar as the action bar with a circular back arrow and no title; the up button
     * goes through onOptionsItemSelected to the base class.
     */
    private void setupActionBar() {
        if (actionBarToolbar == null) {
            return;
        }

        setSupportActionBar(actionBarToolbar);

        Drawable upArrow = getResources()
                .getDrawable(R.drawable.back_arrow_circle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Detaches any previous live listener first through removeCommentListener. Each added child is
     * resolved to its author, appended to commentItems, resorted and shown through a new adapter
     * over the same list.
     */
    private void initCommentListener() {

        removeCommentListener();

        commentListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                final Comment comment = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList<>();
                comments.add(comment);

                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {

                        ArrayList<User> commenters = (ArrayList<User>) task.getResult();

                        List<CommentListItem> commentsFromLocalCache = Helper.getCommentListItems(comments, commenters);

                        for (CommentListItem item : commentsFromLocalCache) {
                            commentItems.add(item);
                        }


                        commentsAdapter = new CommentListAdapter(MediaNuggetActivity.this, 0, commentItems);

                        sortCommentsByDate();

                        commentsList.setAdapter(commentsAdapter);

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

        // The query path is <organization>/comments/<nugget key> under the client organization
        // reference.
        final String key = DataUtils.getOrganization(MediaNuggetActivity.this);

        commentsReference = Helper.clientOrgRef(this).child(key).child("comments").child(nugget.getKey());

        final Query query;

        // After sorting, item 0 is the newest loaded comment. Starting at its key plus "1" begins
        // just past that key in key order, so the listener skips the loaded page and hears only
        // newer comments.
        String lastKey = "";

        if (commentItems.size() > 0) {

            lastKey = commentItems.get(0).getComment().getKey();
        }

        // With nothing loaded the whole node is queried, so Firebase reports every existing
        // comment through onChildAdded as well.
        if (lastKey != null && lastKey.isEmpty()) {

            query = commentsReference;
        } else {

            query = commentsReference.orderByKey()
                    .startAt((commentItems.get(0).getComment().getKey()) + "1");
        }

        // keepSynced keeps this query's data synchronized and cached locally.
        query.keepSynced(true);
        query.addChildEventListener(commentListener);
    }


    /**
     * Binds every view once, right after setContentView; the later setup methods assume these
     * fields are set. Only the save control gets its click listener here, while setupComments,
     * setupNotes, setBookMark and updateLikes wire the others.
     */
    private void initViews() {
        actionBarToolbar = findViewById(R.id.toolbar);
        footer = findViewById(R.id.footer);
        previousButton = findViewById(R.id.ivPrevious);
        nextButton = findViewById(R.id.ivNext);
        playlistTitleView =
                findViewById(R.id.tvPlaylistTitle);
        acknowledgeButton = findViewById(R.id.bAcknowledge);
        gifImageView = findViewById(R.id.gifImageView);
        tagLayout = findViewById(R.id.llTagLayout);
        greenTagGroup = findViewById(R.id.tgGreen);
        blueTagGroup = findViewById(R.id.tgBlue);
        purpleTagGroup = findViewById(R.id.tgPurple);
        thumbnailContainer = findViewById(R.id.rlPlayerThumbnailContainer);
        headerLayout = findViewById(R.id.llHeaderLayout);
        saveLayout = findViewById(R.id.rlSaveLayout);
        // The download icon is looked up inside the save layout rather than the whole screen.
        downloadIcon = saveLayout.findViewById(R.id.ivDownload);
        carousel = findViewById(R.id.carouselContainer);

        iconNameTimeLayout = findViewById(R.id.llIconNameTimeLayout);
        progressBar = findViewById(R.id.progressBar);

        playButtonLayout = findViewById(R.id.rlPlayBtnLayout);
        pauseButtonLayout = findViewById(R.id.rlPauseBtnLayout);
        playIcon = findViewById(R.id.ivPlayIcon);
        pauseIcon = findViewById(R.id.ivPauseIcon);

        controlsLayout = findViewById(R.id.llPlayerControlsLayout);
        playerView = findViewById(R.id.playerView);
        thumbnailView = findViewById(R.id.ivThumbnail);

        wordCountView = findViewById(R.id.tvWordCount);
        playerControlsLayout = findViewById(R.id.rlPlayerControlsLayout);
        seekBarLayout = findViewById(R.id.rlSeekBarLayout);
        seekBar = findViewById(R.id.playerSeekBar);
        totalDurationView = findViewById(R.id.tvTotalDuration);
        currentDurationView = findViewById(R.id.tvCurrentDuration);

        notesLayout = findViewById(R.id.rlNotesLayout);
        bookmarkLayout = findViewById(R.id.rlBookmarkLayout);
        bookmarkIcon = findViewById(R.id.ivBookmark);
        commentsLayout = findViewById(R.id.rlCommentsLayout);
        commentIcon = findViewById(R.id.ivComment);
        notesView = findViewById(R.id.tvNotes);
        titleView = findViewById(R.id.tvTitle);
        authorNameView = findViewById(R.id.tvAuthorName);
        timestampView = findViewById(R.id.tvTimestamp);
        likeLayout = findViewById(R.id.rlLikeLayout);
        likeIcon = findViewById(R.id.ivLike);
        likeCountView = findViewById(R.id.tvLikeCount);
        commentCountView = findViewById(R.id.tvCommentCount);
        bookmarkCountView = findViewById(R.id.tvBookmarkCount);
        downloadCountView = findViewById(R.id.tvDownloadCount);

        typeIcon = findViewById(R.id.ivTypeIcon);

        pdfIcon = findViewById(R.id.ivPdfAttachment);
        pdfAttachmentLayout = findViewById(R.id.rlPdfAttachmentLayout);

        saveLayout.setOnClickListener(this);
    }

    /**
     * Dispatches on the "type" extra, case-insensitively, to TXT, IMGTXT, AUD, AI or VID setup.
     * Any other value sets nothing up, so no playback URL is set and preparePlayer builds no
     * player.
     */
    private void setupByType() {

        final String type = intentExtras.getString("type");
        if (type != null && !type.isEmpty()) {
            if (type.equalsIgnoreCase("TXT")) {
                setupTextNugget();
            } else if (type.equalsIgnoreCase("IMGTXT")) {
                setupImageText();
            } else if (type.equalsIgnoreCase("AUD")) {
                setupAudioNugget();
            } else if (type.equalsIgnoreCase("AI")) {
                setupAiNugget();
            } else if (type.equalsIgnoreCase("VID")) {
                prepareVideoLayout();
            }
        } else {
            LogUtils.LOGE("MediaNuggetActivity", "type is null or empty");
        }
    }

    /**
     * Online, the icon reflects only whether images are stored; for media types, preparePlayer's
     * checkOfflineFile then resets it from the media row. Offline, loadSavedOffline also loads the
     * stored images into view.
     */
    private void updateSaveIcon() {
        if (NetworkUtils.isNetworkConnected(this)) {
            if (dbHelper.isImageInLocalDb(nugget.getKey())) {
                downloadIcon.setImageResource(R.drawable.save_active);
            } else {
                downloadIcon.setImageResource(R.drawable.save_inactive);
            }
        } else {
            loadSavedOffline();
        }
    }

    private void hideSaveIfOffline() {
        if (KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
            saveLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Builds <external storage>/Android/data/<package>/Know/<kind>, where kind is Video, Audio,
     * AudioImage or Images by type. With external storage not mounted or no type, mediaDirectory
     * stays empty.
     */
    private void createMediaDirectory() {
        if (isStorageMounted()) {
            String type = intentExtras.getString("type");
            File root = Environment.getExternalStorageDirectory();
            String childDir = "";
            if (type != null && !type.isEmpty()) {
                if (type.equalsIgnoreCase("VID")) {
                    childDir = "/Know/Video";
                } else if (type.equalsIgnoreCase("AUD")) {
                    childDir = "/Know/Audio";
                } else if (type.equalsIgnoreCase("AI")) {
                    childDir = "/Know/AudioImage";
                } else if (type.equalsIgnoreCase("IMGTXT") || type.equalsIgnoreCase("TXT")) {
                    childDir = "/Know/Images";
                }
                // An unlisted type leaves childDir empty, so files go straight into the package
                // folder; the mkdirs result is ignored because both download tasks create the
                // folder again when it is missing.
                mediaDirectory = root.getAbsolutePath() + "/Android/data/" + getPackageName() + childDir;
                File dir = new File(mediaDirectory);
                dir.mkdirs();
            }
        }
    }

    /**
     * Text-with-image nuggets count as consumed as soon as they open. Within a playlist, the
     * playlist itself is recorded only when this is its last item (playlistItemPosition is 0-based).
     */
    private void setupImageText() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        seekBar.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
        playerControlsLayout.setVisibility(View.GONE);
        notesLayout.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
        iconNameTimeLayout.setVisibility(View.VISIBLE);
        notesView.setVisibility(View.VISIBLE);
        saveLayout.setVisibility(View.VISIBLE);
        typeIcon.setImageResource(R.drawable.text);
        // Payload images go to the carousel and hide the thumbnail; without any, the thumbnail
        // loads instead.
        if (nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().isEmpty()) {
            setupImageCarousel();
            thumbnailView.setVisibility(View.GONE);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
            loadThumbnail();
        }
        // In a course the parent key is read directly, so course launches need pl_nugget. Outside
        // courses and playlists, consumption is recorded here with the current time as the feed
        // consumed time.
        markConsumed();
        if (fromCourse) {
            if (courseIncomplete) {
                notifyCourseProgress(getApplicationContext(), nugget, playlistNugget.getKey(),
                        nugget.getPdfAttachment().size() > 0 ? false : true);
            }
        } else if (fromPlaylist) {
            if (playlistItemPosition == itemCount - 1 && playlistNugget != null) {
                Helper.recordConsumptionEvent(getApplicationContext(), playlistNugget);
                showConsumptionPopup(playlistNugget);
                enableNextButton();
            }
        } else {
            if (nugget != null) {
                nugget.setFeedConsumedAt(new Date().getTime());
            }
            Helper.recordConsumptionEvent(getApplicationContext(), nugget);
            showConsumptionPopup(nugget);
            enableNextButton();
        }
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            purpleTagGroup.setVisibility(View.VISIBLE);
            purpleTagGroup.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }
        setTextNotes(notesView);
    }


    /**
     * Missing extras count as false: favoriteState and likedState become 0 or 1, replacing their
     * initial -1.
     */
    private void readFavoriteFlags() {
        if (intentExtras.containsKey("isFav")) {
            if (intentExtras.getBoolean("isFav")) {
                bookmarked = true;
                favoriteState = 1;
            } else {
                bookmarked = false;
                favoriteState = 0;
            }
        } else {
            bookmarked = false;
            favoriteState = 0;
        }
        if (intentExtras.containsKey("isLiked")) {
            if (intentExtras.getBoolean("isLiked")) {
                likedState = 1;
            } else {
                likedState = 0;
            }
        } else {
            likedState = 0;
        }
    }

    /**
     * Shows the like and bookmark state from the extras until checkLikeState and setBookMark
     * bring the stored state.
     */
    private void setupAttributeViews() {
        // Uses the states from readFavoriteFlags, so it must run after it.
        likeIcon.setImageResource(likedState == 1 ? R.drawable.like_active : R.drawable.like_inactive);
        bookmarkIcon.setImageResource(favoriteState == 1 ? R.drawable.bookmark_active : R.drawable.bookmark_inactive);
    }

    /**
     * Reads the stored like state and sets liked and the icon from it; toggleLike relies on liked,
     * so a tap before this answer arrives sees the initial false.
     */
    private void checkLikeState() {

        NuggetAttributesUtils.isNuggetLiked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {

                boolean isLiked = task.getResult();

                if (isLiked) {

                    liked = true;

                    likeIcon.setImageResource(R.drawable.like_active);

                } else {

                    liked = false;

                    likeIcon.setImageResource(R.drawable.like_inactive);
                }
                return null;
            }
        });
    }

    /**
     * -1 until readFavoriteFlags sets 0 or 1 from the extras.
     */
    private int favoriteState = -1;

    private int likedState = -1;

    /**
     * Set by the assignment inside hideScormViews' condition.
     */
    private boolean isScorm = false;

    /**
     * Cleared when the "courseType" extra is "completed", which stops the course progress calls.
     */
    private boolean courseIncomplete = true;

    private String courseType = "";

    private boolean sequenceEnabled = false;

    /**
     * Only with a classification type and a nugget key is a NuggetAttributesUtils created; it then
     * drives onLikeCountChanged and onCommentCountChanged until releaseAttributesUtils runs in
     * onDestroy.
     */
    private void initClassification() {

        classificationType = intentExtras.getString("classificationType", "");

        // Don't query database if we don't have a classification type or a nugget key.
        if (classificationType.isEmpty() || nugget.getKey() == null || nugget.getKey().isEmpty()) {
            return;
        }

        attributesUtils = new NuggetAttributesUtils();
        attributesUtils.setListener(this);
        attributesUtils.setAttributesListener(this, classificationType, nugget.getKey());
    }


    /**
     * Deletes the app cache folder through deleteDir and ignores any exception; it runs when a
     * replay restarts from the end and in onDestroy when caching is allowed.
     */
    @Keep
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Total time comes from the payload length until the first play tap replaces it with the
     * player's own duration.
     */
    public void setupVideoDuration() {
        seekBar.setPadding(0, 0, 0, 0);
        totalDurationView.setText(TimeAgo.getDuration(nugget.getPayload().getVideo().get(0).getLength()));
    }

    /**
     * Text-only layout: portrait, no player controls, thumbnail plus notes, and consumption marked
     * on open. Unlike setupImageText it always shows the thumbnail, and outside courses and
     * playlists it calls notifyNextCourse instead of recording consumption itself.
     */
    private void setupTextNugget() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        seekBar.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.GONE);
        playerControlsLayout.setVisibility(View.GONE);
        notesLayout.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
        iconNameTimeLayout.setVisibility(View.VISIBLE);
        notesView.setVisibility(View.VISIBLE);
        saveLayout.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        loadThumbnail();
        typeIcon.setImageResource(R.drawable.text);
        markConsumed();
        if (fromCourse) {
            if (courseIncomplete) {
                notifyCourseProgress(getApplicationContext(), nugget, playlistNugget.getKey(),
                        nugget.getPdfAttachment().size() > 0 ? false : true);
            }
        } else if (fromPlaylist) {
            if (playlistItemPosition == itemCount - 1 && playlistNugget != null) {
                Helper.recordConsumptionEvent(getApplicationContext(), playlistNugget);
                showConsumptionPopup(playlistNugget);
                enableNextButton();
            }
        } else {
            notifyNextCourse(nugget.getPdfAttachment().size() > 0 ? false : true);
        }
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            purpleTagGroup.setVisibility(View.VISIBLE);
            purpleTagGroup.setTags(nugget.getTags());
        } else {
            tagLayout.setVisibility(View.GONE);
        }
        setTextNotes(notesView);
    }

    /**
     * Runs the base update, then makes the like layout tappable and loads the stored like state.
     */
    @Override
    public void updateLikes() {
        super.updateLikes();

        likeLayout.setOnClickListener(this);

        checkLikeState();

    }

    /** The parent's version reads its own views, which this screen never binds; this one reads this screen's. */
    @Override
    protected void setPdfAttachment() {
        if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() > 0) {
            pdfIcon.setImageResource(R.drawable.ic_pdf_active);
        } else {
            pdfIcon.setVisibility(View.GONE);
            pdfAttachmentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The title collapses to three lines with Show More and Show Less. The author's full name
     * needs getFirstName(false) to be non-null; otherwise the generic author string is shown.
     */
    public void bindTitleAndAuthor() {
        titleView.setShowingLine(3);
        titleView.setMoreText("Show More");
        titleView.setLessText("Show Less");

        titleView.setText(nugget.getName());

        if (author != null && author.getFirstName(false) != null) {
            authorNameView.setText(author.getFirstName() + " " + author.getLastName());
        } else {
            authorNameView.setText(R.string.author);
        }
        setTimeAgoText();
    }

    /**
     * Pauses media, opens a full-screen comment dialog and reloads comments into it. commentsList
     * is rebound to this dialog's list every time, so later adapters attach to the latest dialog.
     */
    void showCommentDialog() {
        pausePlayer();

        Dialog commentDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);

        commentDialog.setContentView(R.layout.activity_comment);

        EdgeToEdgeHelper.applyDialogInsets(commentDialog);

        final EditText commentText = commentDialog.findViewById(R.id.commentText);
        ImageView commentSend = commentDialog.findViewById(R.id.img_commentSend);

        commentsList = commentDialog.findViewById(R.id.commentsList);

        loadComments();

        changeViewColor(commentDialog.findViewById(R.id.comment_header));


        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String commentMessage = commentText.getText().toString();

                // Sends are debounced for 2 seconds from the previous tap, which counts even when
                // that tap had an empty message; the keyboard is hidden before the text is
                // checked.
                long thisTime = SystemClock.elapsedRealtime();

                if (thisTime - lastCommentTime < 2000) {

                    return; // Don't allow clicks for 2 seconds.
                }

                lastCommentTime = SystemClock.elapsedRealtime();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }

                // Only trimmed, non-empty text is posted, and the box is cleared before posting.
                if (!commentMessage.trim().equals("")) {

                    commentText.setText("");
                    Helper.postComment(getApplicationContext(), nugget, commentMessage.trim());
                } else {
                    showToast(R.string.please_enter_comment);
                }
            }
        });

        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {



            // Paging is checked 500 ms after each scroll state change, with the count taken now
            // and the position later. With 10 rows, a last visible index of 9 meets total - 1 and
            // loads the next page unless paging is exhausted or already loading.
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                // Loads more comments
                final int total = commentsList.getCount();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (commentsList.getLastVisiblePosition() >= total - 1) { // Subtract one as we are indexing from 0.

                            if (!commentsExhausted && !loadingMoreComments) {
                                loadMoreComments();
                            }

                        }
                    }
                }, 500);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Paging flags start fresh for each new dialog.
        commentsExhausted = false;
        loadingMoreComments = false;
        commentDialog.show();
    }

    /**
     * Orders commentItems newest first by createdAt: an older lhs returns 1 and moves after rhs.
     * Equal times compare as 0, and since Collections.sort is stable, such comments keep their
     * order.
     */
    public void sortCommentsByDate() {
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem lhs, CommentListItem rhs) {
                return
                        lhs.getComment().getCreatedAt() == rhs.getComment().getCreatedAt() ? 0 :
                                lhs.getComment().getCreatedAt() < rhs.getComment().getCreatedAt() ? 1 : -1;
            }
        });
    }

    /**
     * True only for the read-write MEDIA_MOUNTED state, not for read-only media.
     */
    public boolean isStorageMounted() {

        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);

    }

    /**
     * Clears the list and fetches the first page of up to 10 comments at offset 0, resolves their
     * authors, and only then attaches the live listener so it can start past the newest loaded
     * key.
     */
    public void loadComments() {
        commentItems.clear();

        Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(final Task<ArrayList<Comment>> task) throws Exception {

                final ArrayList<Comment> comments = task.getResult();

                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {

                        // An empty author list adds nothing and leaves commentsExhausted as it
                        // was, but the live listener still attaches below.
                        if (task.getResult().size() != 0) {

                            ArrayList<User> commenters = (ArrayList<User>) task.getResult();

                            // A short page, under 10 items, means no older comments remain to page
                            // in.
                            if (Helper.getCommentListItems(comments, commenters).size() < 10) {
                                commentsExhausted = true;
                            }

                            List<CommentListItem> commentsFromLocalCache = Helper.getCommentListItems(comments, commenters);

                            for (CommentListItem item : commentsFromLocalCache) {
                                commentItems.add(item);
                            }


                            commentsAdapter = new CommentListAdapter(MediaNuggetActivity.this, 0, commentItems);

                            sortCommentsByDate();

                            commentsList.setAdapter(commentsAdapter);
                        }

                        initCommentListener();

                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Fetches the next page of up to 10, passing the createdAt of the last item, the oldest under
     * the newest-first order, so commentItems must be non-empty. Items not already present, by
     * CommentListItem equality, are appended and resorted, and the existing adapter is notified
     * rather than replaced.
     */
    public void loadMoreComments() {

        loadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {

                final ArrayList<Comment> comments = task.getResult();

                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {

                        ArrayList<User> commenters = (ArrayList<User>) task.getResult();

                        if (Helper.getCommentListItems(comments, commenters).size() < 10) {
                            commentsExhausted = true;
                        }

                        List<CommentListItem> commentsFromLocalCache = Helper.getCommentListItems(comments, commenters);

                        for (CommentListItem item : commentsFromLocalCache) {

                            if (!commentItems.contains(item)) {
                                commentItems.add(item);
                            }
                        }

                        sortCommentsByDate();

                        commentsAdapter.notifyDataSetChanged();
                        loadingMoreComments = false;

                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Acts as a toggle. If the media or images are stored, the saved count goes down and they are
     * removed; otherwise downloads start and the count goes up, here when there is no media
     * address and in the media download task otherwise. The count is adjusted before either
     * helper changes the stored state.
     */
    public void toggleOfflineSave() {

        if (dbHelper.isMediaExistsInLocalDb(sourceUrl) || dbHelper.isImageInLocalDb(nugget.getKey())) {
            Helper.decrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        } else if (sourceUrl.isEmpty()) {
            Helper.incrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        }

        // Both helpers then toggle their own store; for VID nuggets deleteImagesOffline only
        // removes stored images and starts no downloads, since none of its type branches match.
        deleteImagesOffline();
        deleteOfflineMedia();
    }

    /**
     * Toggles the media file: downloads it when a non-empty URL has no row, otherwise deletes the file.
     * The row is removed only when the file delete succeeds, so a failed delete keeps the item
     * shown as saved.
     */
    public void deleteOfflineMedia() {
        if (!dbHelper.isMediaExistsInLocalDb(sourceUrl)) {
            if (!sourceUrl.isEmpty()) {
                new MediaDownloadTask(MediaNuggetActivity.this).execute();
            }
        } else {
            File dirFile = new File(mediaDirectory, fileName);
            boolean isDeleted = dirFile.delete();
            if (dbHelper.isMediaExistsInLocalDb(sourceUrl) && isDeleted) {
                dbHelper.deleteUser(sourceUrl);
                downloadIcon.setImageResource(R.drawable.save_inactive);
                if (nugget.getSavedOfflineCount() > 0) {
                    // The shown count derives from the nugget's cached count rather than a fresh
                    // read: 3 shows 2, and 0 stays 0.
                    downloadCountView.setText(String.valueOf(nugget.getSavedOfflineCount() - 1));
                } else {
                    downloadCountView.setText("0");
                }
            }
        }
    }

    @Override
    public void addBookmark() {
        // Passes the feed agreed time when it is positive; otherwise 0 with the current
        // bookmarkFlag. The icon and flag change at once, not after the store answers.
        if (nugget.getFeedAgreedAt() > 0) {
            BookmarkUtil.addBookMark(MediaNuggetActivity.this, nugget, nugget.getFeedAgreedAt(), false);
        } else {
            if (bookmarkFlag) {
                BookmarkUtil.addBookMark(MediaNuggetActivity.this, nugget, 0, bookmarkFlag);
            } else {
                BookmarkUtil.addBookMark(MediaNuggetActivity.this, nugget, 0, false);
            }
        }
        bookmarkIcon.setImageResource(R.drawable.bookmark_active);
        bookmarked = true;
    }


    /**
     * Shows stored image files by local path; a decode that throws IllegalArgumentException leaves
     * that page empty. Tapping a page opens CarouselActivity at that position with the same paths
     * as its "urls" extra.
     */
    public void setupCarousel(final List paths) {
        ImageListener imageListener = new ImageListener() {
            @Override
            public void setImageForPosition(final int position, ImageView imageView, FrameLayout frameLayout) {
                try {
                    imageView.setImageBitmap(BitmapFactory.decodeFile((String) paths.get(position)));
                } catch (IllegalArgumentException e) {

                }
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setAdjustViewBounds(true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MediaNuggetActivity.this, CarouselActivity.class);
                        intent.putExtra("nuggetId", nugget.getKey());
                        ArrayList<String> urlList = new ArrayList<>();
                        for (String imageItem : (List<String>) paths) {
                            urlList.add(imageItem);
                        }
                        intent.putExtra("POS", position);
                        intent.putStringArrayListExtra("urls", urlList);
                        intent.putExtra("disableDownload", nugget.isDisableDownload());
                        startActivity(intent);
                    }
                });
            }


            @Override
            public void downloadImage(int position, ImageView imageView) {
            }

            @Override
            public void rotateImage(int postion, float degree, ImageView imageView) {
            }
        };

        carousel.setHideRotateTool(true);
        carousel.setImageListener(imageListener);
        carousel.hideDownLoad(nugget.isDisableDownload());
        // The page count equals the number of paths, starting at page 0.
        carousel.setPageCount(paths.size(), 0);
    }


    /**
     * Image half of the offline toggle: stored files are deleted one by one and their rows
     * removed. Otherwise downloads start, one task per image URL for AI and IMGTXT, or a single
     * one for the thumbnail or author avatar for TXT and AUD.
     */
    public void deleteImagesOffline() {
        if (dbHelper != null && nugget != null) {
            if (dbHelper.isImageInLocalDb(nugget.getKey())) {
                downloadIcon.setImageResource(R.drawable.save_inactive);
                List imagesURlsList = dbHelper.getImagesURLs(nugget.getKey());
                for (Object tempImageURL : imagesURlsList) {
                    File tempImageFile = new File((String) tempImageURL);
                    if (tempImageFile.exists()) {
                        tempImageFile.delete();
                    }
                }
                dbHelper.deleteImages(nugget.getKey());
            } else {

                if (intentExtras != null && intentExtras.getString("type") != null && !intentExtras.getString("type").isEmpty()) {
                    if (intentExtras.getString("type").equals("AI") || intentExtras.getString("type").equals("IMGTXT")) {
                        if (nugget.getPayload() != null && nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().isEmpty()) {
                            for (ImageItem item : nugget.getPayload().getImages()) {
                                if (item != null && item.getUrl() != null && !item.getUrl().isEmpty()) {
                                    new ImageDownloadTask(MediaNuggetActivity.this).execute(item.getUrl());
                                }
                            }
                        }
                    } else if (intentExtras.getString("type").equals("TXT") || intentExtras.getString("type").equals("AUD")) {

                        // An empty thumbnail falls back to the author's avatar; if that is empty
                        // too, nothing is downloaded.
                        String url = nugget.getThumbnail();

                        if (url.equals("")) {
                            if (author != null) {
                                url = author.getAvatar();
                            }
                        }

                        if (!url.isEmpty()) {
                            new ImageDownloadTask(MediaNuggetActivity.this).execute(url);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected Context getContext() {
        return this;
    }


    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    /**
     * Blue progress drawable, with total time from the first audio entry's length until the first
     * play tap sets it from the player.
     */
    public void setupAudioSeekBar() {
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.seekbar_progress_blue));
        totalDurationView.setText(TimeAgo.getDuration(nugget.getPayload().getAudio().get(0).getLength()));
    }

    /**
     * Second half of the progress loop: each message posts progressTicker again. It holds the
     * activity weakly and drops the message once the activity is gone, which ends the loop.
     */
    private static final class ProgressHandler extends Handler {
        private WeakReference activityRef;

        public ProgressHandler(MediaNuggetActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MediaNuggetActivity activity = (MediaNuggetActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            post(activity.progressTicker);
        }
    }

    /**
     * Runs about every 100 ms while the loop lives, updating the time text and seek bar, checking
     * the consumption rules and detecting the end. Its finally block queues message 1 for
     * ProgressHandler, so early returns while paused still keep the loop going; clearDelayHandler
     * or losing the activity stops it.
     */
    private static final class ProgressTicker implements Runnable {
        private WeakReference activityRef;

        public ProgressTicker(MediaNuggetActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void run() {
            MediaNuggetActivity activity = (MediaNuggetActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            try {
                    ExoPlayer player = activity.player;
                    // Paused or not ready: nothing updates, but the finally block still
                    // reschedules the next tick.
                    if (player == null || activity.seekBar == null || !player.getPlayWhenReady()) {
                        return;
                    }

                    // Whole seconds played; the int cast applies to the millisecond value before
                    // the division.
                    int currentPos = (int) player.getCurrentPosition() / 1000;

                    if (activity.consumptionPending) {
                        long totalDuration = player.getDuration();

                        // Short-clip rule for clips under 30 s: fires two seconds before the end.
                        // It beats the 75% rule only for clips under 8 s; a 4,000 ms clip fires
                        // here at 2 s, while 75% would be 3 s.
                        if ((totalDuration / 1000) < 30 && currentPos >= (totalDuration / 1000) - 2) {
                            activity.markConsumedWithAcknowledge();
                            if (activity.fromCourse) {
                                if (activity.courseIncomplete) {
                                    activity.notifyCourseProgress(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(),
                                            activity.nugget.getPdfAttachment().size() > 0 ? false : true);
                                }
                            } else if (activity.fromPlaylist) {
                                if (activity.playlistItemPosition == activity.itemCount - 1 && activity.playlistNugget != null) {
                                    Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                    activity.showConsumptionPopupAlt(activity.playlistNugget);
                                    activity.enableNextButton();
                                }
                            } else {
                                activity.notifyNextCourse(activity.nugget.getPdfAttachment().size() > 0 ? false : true);
                            }
                            // Cleared in every branch here, so the 75% check below cannot fire on
                            // the same tick.
                            activity.consumptionPending = false;
                        }

                        // Mark the nugget consumed once 75% of the media has played.
                        int triggerValue = (int) (totalDuration / 1000 * 0.75);
                        Log.d("triggerValue", "total " + totalDuration);
                        Log.d("triggerValue", "" + triggerValue);


                        // triggerValue is the 75% mark in whole seconds: 120,000 ms gives 120 *
                        // 0.75 = 90, so this fires once 90 s have played.
                        if (currentPos >= triggerValue && activity.consumptionPending) {
                            Log.d("triggerValue", "triggered");

                            activity.markConsumedWithAcknowledge();
                            if (activity.fromCourse) {
                                if (activity.courseIncomplete) {
                                    activity.notifyCourseProgress(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(),
                                            activity.nugget.getPdfAttachment().size() > 0 ? false : true);
                                }
                            } else if (activity.fromPlaylist) {
                                if (activity.playlistItemPosition == activity.itemCount - 1 && activity.playlistNugget != null) {
                                    Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                    activity.showConsumptionPopupAlt(activity.playlistNugget);
                                    activity.enableNextButton();
                                }
                            } else {
                                activity.notifyNextCourse(activity.nugget.getPdfAttachment().size() > 0 ? false : true);
                            }
                            activity.consumptionPending = false;
                        }
                    }


                    // Minutes drop whole hours: 3,725 s gives 3725 % 3600 = 125, that is 2 minutes
                    // and 5 seconds, shown as "02:05".
                    long minutes = (player.getCurrentPosition() / 1000) % 3600 / 60;
                    long seconds = (player.getCurrentPosition() / 1000) % 60;
                    if (minutes > 0 || seconds > 0) {
                        String time = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                        activity.currentDurationView.setText(time);
                    } else {
                        activity.currentDurationView.setText("00:00");
                    }
                    // Progress is set in milliseconds against the max set on the play tap; this
                    // change is not from the user, so the seek listener does not seek.
                    activity.seekBar.setProgress((int) player.getCurrentPosition());
                    activity.showPausedState();
                    // End detection in 100 ms buckets: a position of 59,950 ms and a duration of
                    // 59,980 ms both give 599, so playback stops and the play control returns.
                    if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
                        activity.showPlayState();
                        player.setPlayWhenReady(false);

                        // If no earlier rule fired, reaching the end counts; outside course and
                        // playlist this path records consumption directly with the current time as
                        // feed consumed time.
                        if (activity.consumptionPending) {
                            activity.markConsumedWithAcknowledge();
                            if (activity.fromCourse) {
                                if (activity.courseIncomplete) {
                                    activity.notifyCourseProgress(activity.getApplicationContext(), activity.nugget, activity.playlistNugget.getKey(),
                                            activity.nugget.getPdfAttachment().size() > 0 ? false : true);
                                }
                            } else if (activity.fromPlaylist) {
                                if (activity.playlistItemPosition == activity.itemCount - 1 && activity.playlistNugget != null) {
                                    Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.playlistNugget);
                                    activity.showConsumptionPopupAlt(activity.playlistNugget);
                                    activity.enableNextButton();
                                }
                            } else {
                                if (activity.nugget != null) {
                                    activity.nugget.setFeedConsumedAt(new Date().getTime());
                                }
                                Helper.recordConsumptionEvent(activity.getApplicationContext(), activity.nugget);
                                activity.showConsumptionPopupAlt(activity.nugget);
                                activity.enableNextButton();
                            }
                            activity.consumptionPending = false;
                        }
                    }
            } catch (IllegalStateException e) {
                // An IllegalStateException from a player call is printed, and the finally block
                // still keeps the loop alive.
                e.printStackTrace();
            } finally {
                // Reschedules through the handler rather than posting itself, so clearDelayHandler
                // can remove the pending message.
                activity.uiHandlerRunnable.sendEmptyMessageDelayed(1, 100L);
            }
        }
    }

    @Override
    protected ProgressListener getProgressListener() {
        return this;
    }

    /**
     * Chooses by the first image's content type: a non-GIF fills the carousel with each URL loaded
     * progressively, a GIF shows only the first image in gifImageView, and a null list falls back
     * to the thumbnail. A non-null list needs at least one item, since item 0 is read.
     */
    public void setupImageCarousel() {
        if (nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().get(0).getContentType().toLowerCase().contains("gif")) {
            carousel.setVisibility(View.VISIBLE);
            ImageListener imageListener = new ImageListener() {
                @Override
                public void setImageForPosition(int position, ImageView imageView, FrameLayout frameLayout) {
                    try {
                        ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) imageView, nugget.getPayload().getImages().get(position).getUrl());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setAdjustViewBounds(true);
                    final int itemPosition = position;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The slideshow event carries the media length in seconds, refreshed
                            // from the player when one exists.
                            if (player != null) {
                                playbackDuration = (int) (player.getDuration() / 1000);
                            }
                            Helper.recordSlideshowOpenEvent(getApplicationContext(), nugget.getKey(), playbackDuration);
                            Intent intent = new Intent(MediaNuggetActivity.this, CarouselActivity.class);
                            intent.putExtra("nuggetId", nugget.getKey());

                            ArrayList<String> urlList = new ArrayList<>();
                            for (ImageItem imageItem : nugget.getPayload().getImages()) {
                                urlList.add(imageItem.getUrl());
                            }
                            intent.putExtra("POS", itemPosition);
                            intent.putStringArrayListExtra("urls", urlList);
                            intent.putExtra("disableDownload", nugget.isDisableDownload());
                            startActivity(intent);
                        }
                    });
                }


                @Override
                public void downloadImage(int position, ImageView imageView) {
                }

                @Override
                public void rotateImage(int position, float degree, ImageView imageView) {
                }
            };
            carousel.setHideRotateTool(true);
            carousel.setImageListener(imageListener);
            carousel.hideDownLoad(nugget.isDisableDownload());
            carousel.setPageCount(nugget.getPayload().getImages().size(), 0);
        } else if (nugget.getPayload().getImages() != null) {
            carousel.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            nugget.getPayload().getImages().get(0).getUrl();
            gifImageView.setGifImageUri(nugget.getPayload().getImages().get(0).getUrl(), this);
        } else {
            loadThumbnail();
        }
    }

    /**
     * Loop pair created with the activity; the ticker starts in initViewsAndListeners and stops
     * through clearDelayHandler.
     */
    private ProgressHandler uiHandlerRunnable = new ProgressHandler(this);
    private ProgressTicker progressTicker = new ProgressTicker(this);


    @Override
    protected Nugget getFallbackNugget() {
        return playlistNugget;
    }

    /**
     * With commenting allowed by both the SDK and the nugget, the count shows NuggetStats' value
     * when non-zero, else the nugget's own; the icon turns active from the nugget's own count
     * only. The click listener is set either way, though the layout is hidden when commenting is
     * off.
     */
    public void setupComments() {
        if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && nugget.getPreferences().isAllowComments()) {
            // startTime holds the comment count here, rounded from a double: 4.6 shows 5.
            startTime = Math.round(nugget.getComments());
            if (NuggetStats.INSTANCE.getComments(nugget) != 0.0) {
                startTime = Math.round(NuggetStats.INSTANCE.getComments(nugget));
            }
            commentCountView.setText(Long.toString(startTime));
            if (Math.round(nugget.getComments()) > 0) {
                commentIcon.setImageResource(R.drawable.comment_active);
            }
        } else {
            commentsLayout.setVisibility(View.GONE);
        }
        commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });
    }


    /**
     * Called from playSource after the player is prepared, so player is non-null in these
     * listeners. Wires play, pause and the seek bar, and starts the progress loop.
     */
    public void initViewsAndListeners() {
        playButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Duration text drops hours: 125,000 ms is 125 s, shown as "02:05".
                long minutes = (player.getDuration() / 1000) % 3600 / 60;
                long seconds = (player.getDuration() / 1000) % 60;
                showLoadingState();
                // When the duration is not yet known, ExoPlayer reports a negative value, and the
                // tap does nothing beyond showing the spinner.
                if (player.getDuration() > 0) {
                    Helper.recordMediaPlayEvent(getApplicationContext(), nugget.getKey(), (int) (player.getDuration() / 1000));
                    String time = String.format("%02d:%02d", minutes, seconds);
                    // The seek bar max becomes the duration in milliseconds, matching the ticker's
                    // millisecond progress.
                    seekBar.setMax((int) player.getDuration());
                    totalDurationView.setText(time);
                    showPausedState();
                    // Pressing play at the end, in the same 100 ms bucket as the duration, clears
                    // the cache and restarts from 0.
                    if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
                        trimCache(MediaNuggetActivity.this);
                        player.seekTo(0);
                    }
                    player.setPlayWhenReady(true);
                }
            }
        });

        pauseButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayState();
                player.setPlayWhenReady(false);
                // The pause event carries the full media length in seconds, not the current
                // position.
                Helper.recordMediaPauseEvent(getApplicationContext(), nugget.getKey(), (int) (player.getDuration() / 1000));
            }
        });

        // Start updating the seek bar
        uiHandlerRunnable.postDelayed(progressTicker, 100);

        if (seekBar != null) {

            // Non-seekable media keeps the seek bar visible but disabled.
            if (!seekable) {
                seekBar.setClickable(false);
                seekBar.setEnabled(false);
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek; the ticker's setProgress calls report fromUser false
                    // and are ignored, so no seek happens on each tick.
                    if (player != null && fromUser) {
                        player.seekTo(progress);

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // After a drag the 75% rule is checked on the new position: for 120 s,
                    // dragging to 95 s passes the trigger of 90. In a playlist, pending is cleared
                    // only on the last item, so the ticker's rules can still fire later.
                    if (consumptionPending) {

                        // Get current SeekBar Position
                        int seekBarPos = (int) player.getCurrentPosition() / 1000;

                        int triggerValue = (int) (player.getDuration() / 1000 * 0.75);
                        Log.d("triggerValue", "total " + player.getDuration());
                        Log.d("triggerValue", "" + triggerValue);

                        if (seekBarPos >= triggerValue) {
                            Log.d("triggerValue", "triggered");

                            markConsumedWithAcknowledge();
                            if (fromCourse) {
                                if (courseIncomplete) {
                                    notifyCourseProgress(getApplicationContext(), nugget, playlistNugget.getKey(),
                                            nugget.getPdfAttachment().size() > 0 ? false : true);
                                    enableNextButton();
                                }
                                consumptionPending = false;
                            } else if (fromPlaylist) {
                                if (playlistItemPosition == itemCount - 1 && playlistNugget != null) {
                                    Helper.recordConsumptionEvent(getApplicationContext(), playlistNugget);
                                    showConsumptionPopupAlt(playlistNugget);
                                    enableNextButton();
                                    consumptionPending = false;
                                }
                            } else {
                                notifyNextCourse(nugget.getPdfAttachment().size() > 0 ? false : true);
                                consumptionPending = false;
                            }
                        }
                    }

                }
            });
        }
    }


    /**
     * Player.Listener callbacks with empty bodies; of all the player callbacks here, only
     * onLoadingChanged, onPlayerStateChanged and onPlayerError change anything.
     */
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

    }

    @Override
    public void onAudioSessionIdChanged(int i) {

    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {

    }

    @Override
    public void onBackPressed() {
        // With launchedFromPlaylist, Back also finishes the PlaylistActivity instance beneath this
        // screen.
        super.onBackPressed();
        if (launchedFromPlaylist) {
            PlaylistActivity.instance.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the save, comment, notes, like and bookmark controls that registered
        // this activity as their listener.
        if (v.getId() == R.id.rlSaveLayout) {
            // Without storage permission a non-cancelable notice shows first, and the toggle still
            // runs after OK; no permission request is made here.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(R.string.perm_denied_msg);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();
                        toggleOfflineSave();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                toggleOfflineSave();
            }
        } else if (v.getId() == R.id.ivComment) {
            showCommentDialog();
        } else if (v.getId() == R.id.rlNotesLayout) {
            // Opening notes stops playback and shows the play control first.
            showPlayState();
            pausePlayer();
            openTextNotes();
        } else if (v.getId() == R.id.rlLikeLayout) {

            toggleLike();

        } else if (v.getId() == R.id.rlBookmarkLayout) {
            if (!bookmarked) {
                addBookmark();
            } else {
                removeBookmark();
            }
        }
    }

    @Override
    public void onCommentCountChanged(Double value) {

        // Attribute listener update: the icon turns active above zero, and the count is rounded,
        // 2.6 showing 3.
        if (value > 0) {
            commentIcon.setImageResource(R.drawable.comment_active);
        } else {
            commentIcon.setImageResource(R.drawable.comment_inactive);
        }
        try {
            final String commentCount = String.valueOf(Math.round(value));
            commentCountView.setText(commentCount);
        } catch (Exception e) {
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait hides the player's controller and shows the header with the custom controls;
        // landscape does the reverse, so the video gets the built-in controls. Only video leaves
        // the orientation unlocked.
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            thumbnailContainer.requestFocus();
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            playerView.setUseController(false);
            headerLayout.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            playerView.setUseController(true);
            headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setup order matters: views bind before any use, the flags and courseType are read before
        // setupByType because text types report consumption at once, dbHelper exists before the
        // save and player steps, and setupByType fills the URLs and file name that preparePlayer
        // and its offline check use. A missing extras bundle or nugget finishes the screen.
        super.onCreate(savedInstanceState);

        // Picks the slide direction before the content view is set.
        overridePlaylistTransition();

        applyWhiteStatusBar();

        preventScreenShot(getWindow());

        setContentView(R.layout.activity_media_nugget);
        applyWindowInsets();
        initViews();
        setupActionBar();
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            nugget = (Nugget) intentExtras.getSerializable("nugget");
            if (nugget != null) {
                initViewsFromIntent();
                updateLikes();
                initClassification();
                author = ((User) intentExtras.getSerializable("author"));
                playlistNugget = (Nugget) intentExtras.getSerializable("pl_nugget");
                isFromFeed = intentExtras.getBoolean("isFromFeed", false);
                fromPlaylist = intentExtras.getBoolean("is_from_playlist", false);
                fromCourse = intentExtras.getBoolean("is_from_course", false);
                sequenceEnabled = intentExtras.getBoolean("sequence", false);
                showMicroNotification = intentExtras.getBoolean("shouldShowMicroNot", false);
                consumed = intentExtras.getBoolean("isConsumed", false);
                // Seeking follows isCanSeek, but training nuggets can never seek.
                seekable = nugget.isCanSeek();

                if (getNugget() != null) {
                    if (getNugget().getClassificationType() != null && getNugget().getClassificationType().equalsIgnoreCase("training")) {
                        seekable = false;
                    }
                }

                // Course launches stamp the course id and dim and disable commenting; the id comes
                // from playlistNugget's key, so pl_nugget must be present.
                if (fromCourse) {
                    nugget.setCourseId(playlistNugget.getKey());
                }

                if (fromCourse) {
                    if (commentsLayout != null) {
                        commentsLayout.setEnabled(false);

                        if (commentIcon != null) {
                            commentIcon.setAlpha(0.5f);
                        }
                        if (commentCountView != null) {
                            commentCountView.setAlpha(0.5f);
                        }
                    }
                }

                courseType = intentExtras.getString("courseType", "");
                if (courseType.equalsIgnoreCase("completed")) {
                    courseIncomplete = false;
                }


                setupNavigationButtons();
                logSelectContent();
                updateAcknowledgeState();
                updateFooterPlaylist();
                readFavoriteFlags();
                setupAttributeViews();
                initReceivers();
                initDbHelper();
                setupByType();
                hideSaveIfOffline();
                createMediaDirectory();
                updateSaveIcon();
                preparePlayer();
                bindTitleAndAuthor();
                setupComments();
                setBookMark();
                setPdfAttachment();
                setupNotes();
                hideScormViews();
                courseRedirect();

            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void initDbHelper() {
        dbHelper = new DBHelper(this);
    }

    @Override
    public void onCues(CueGroup cueGroup) {

    }

    @Override
    protected void onDestroy() {

        // Tears down in this order: the player is released, the progress loop stopped, the cache
        // trimmed when allowed, then listeners detached and the watchdog cancelled, so no delayed
        // handler work reaches a released player.
        super.onDestroy();

        releasePlayer();

        clearDelayHandler();

        try {
            // The cache folder is cleared only when caching is allowed; any failure is printed.
            if(KnowNuggetsSDK.getInstance().isCachingAllowed()) {
                trimCache(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remove any listeners when we leave.

        releaseAttributesUtils();

        removeCommentListener();

        clearHandler();

        // Clear last runnable
        clearUiHandler();
    }


    private void clearHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels the load watchdog and anything else queued on uiHandler.
     */
    private void clearUiHandler() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Removes the pending progress message and tick, which ends the progress loop until
     * initViewsAndListeners starts it again.
     */
    private void clearDelayHandler() {
        if (uiHandlerRunnable != null) {
            uiHandlerRunnable.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {

    }

    @Override
    public void onDeviceVolumeChanged(int i, boolean b) {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {

    }

    @Override
    public void onIsLoadingChanged(boolean b) {

    }

    @Override
    public void onIsPlayingChanged(boolean b) {

    }


    @Override
    public void onLikeCountChanged(Double value) {
        // A zero count always shows the inactive icon; otherwise the icon follows liked. The shown
        // count is the rounded value, 3.4 showing 3.
        if (value == 0) {
            likeIcon.setImageResource(R.drawable.like_inactive);
        } else {
            if (liked) {
                likeIcon.setImageResource(R.drawable.like_active);
            } else {
                likeIcon.setImageResource(R.drawable.like_inactive);
            }
        }

        try {
            final String likeCount = String.valueOf(Math.round(value));
            likeCountView.setText(likeCount);
        } catch (Exception e) {
        }

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

        // When loading ends, the control follows playWhenReady; while loading, the spinner
        // replaces both controls.
        if (!isLoading) {

            if (player.getPlayWhenReady()) {
                showPausedState();
            } else {
                showPlayState();
            }

            progressBar.setVisibility(View.GONE);

        } else {

            showLoadingState();
        }

    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long l) {

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int i) {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public void onMetadata(Metadata metadata) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Stops playback and unregisters the receiver registered in onResume, keeping the two
        // calls paired.
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (connectivityReceiver != null) {
            this.unregisterReceiver(this.connectivityReceiver);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean b, int i) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlaybackStateChanged(int i) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int i) {

    }

    /**
     * Each error swaps playbackUrl for a fallback from MediaBaseUrlWrapper when one is returned,
     * then releases the current player and builds a new one for it. If none is returned, no
     * retry is made.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        String tempPlaybackUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(playbackUrl);
        if (!tempPlaybackUrl.isEmpty()) {
            playbackUrl = tempPlaybackUrl;
            // The progress loop and watchdog are cleared before preparePlayer, which arms a new
            // watchdog and, through playSource, starts a new loop for the new player.
            releasePlayer();
            clearDelayHandler();
            clearUiHandler();
            preparePlayer();
        }

    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Ready turns off the spinner and shows the control matching playWhenReady; buffering
        // shows the spinner. Idle and ended leave the UI alone, and the ticker handles the end.
        if (playbackState == ExoPlayer.STATE_READY) {

            progressBar.setVisibility(View.GONE);

            if (player.getPlayWhenReady()) {
                showPausedState();
            } else {
                showPlayState();
            }
        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
            showLoadingState();
        }

    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reads only the first result: a denial shows a notice, and a grant reconciles the
        // saved-file state through checkOfflineFile.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.perm_denied_msg);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.cancel();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            Log.v("KN", "Permission: " + permissions[0] + "was " + grantResults[0]);
            checkOfflineFile();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // registerReceiver returns the current sticky connectivity broadcast, if there is one; it
        // is kept so onReceive can skip the copy delivered right after registration.
        connectivityIntent = registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     *  Broadcast receiver for connectivity changes.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        private boolean isConnectivityChange(Intent intent) {
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction());
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            // On a real change, sends an INTERNET_AVAILABLE or INTERNET_UNAVAILABLE broadcast, and
            // toasts when the connection is lost.
            if (isConnectivityChange(intent)) {

                // Skip the sticky broadcast delivered on registration
                if (connectivityIntent != null) {
                    // Clearing it means only the first delivery after each registration is
                    // skipped.
                    connectivityIntent = null;
                    return;
                }

                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = null;

                if (connectivityManager != null) {

                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }

                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

                    context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
                } else {

                    context.sendBroadcast(new Intent("INTERNET_UNAVAILABLE"));
                    Toast.makeText(context, R.string.internet_connection_lost, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onSeekBackIncrementChanged(long l) {

    }

    @Override
    public void onSeekForwardIncrementChanged(long l) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean b) {

    }

    @Override
    public void onSurfaceSizeChanged(int i, int i1) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int i) {

    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {

    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {

    }

    @Override
    public void onVolumeChanged(float v) {

    }


    /**
     * Downloads one image into mediaDirectory as "<key>_<n>img.jpg", with n starting at a random
     * value in 0–99 and raised until the name is free; for
     * example, "k1_42img.jpg". Holds the activity weakly. Failures are printed and leave no row.
     */
    private static class ImageDownloadTask extends AsyncTask<String, Integer, String> {
        private WeakReference activityRef;

        @Override
        protected String doInBackground(String... sUrl) {
            try {

                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // The folder comes from the activity; if the activity is gone, the resulting
                // exception is caught and null is returned.
                File dir = new File(((MediaNuggetActivity) activityRef.get()).mediaDirectory);
                if (dir.exists() || dir.mkdirs()) {
                    Random rand = new Random();
                    int index = rand.nextInt(100);
                    File filePath = new File(dir, ((MediaNuggetActivity) activityRef.get()).nugget.getKey() + "_" + String.valueOf(index) + "img.jpg");
                    while (filePath.exists()) {
                        index++;
                        filePath = new File(dir, ((MediaNuggetActivity) activityRef.get()).nugget.getKey() + "_" + String.valueOf(index) + "img.jpg");
                    }
                    try (InputStream input = new BufferedInputStream(url.openStream());
                         OutputStream output = new FileOutputStream(filePath)) {

                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        // Progress is a percentage of the reported length: 512 of 2,048 bytes
                        // gives 25.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // publishing the progress....
                            publishProgress((int) (total * 100 / fileLength));
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    }
                    // This path is what onPostExecute stores as the image row for the nugget key.
                    return ((MediaNuggetActivity) activityRef.get()).mediaDirectory + File.separator + filePath.getName();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The stored path is the one returned by doInBackground; a failed download stores nothing.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null && activityRef != null && ((MediaNuggetActivity) activityRef.get()) != null) {
                if ((((MediaNuggetActivity) activityRef.get()).downloadIcon != null) || (((MediaNuggetActivity) activityRef.get()).dbHelper != null)) {
                    ((MediaNuggetActivity) activityRef.get()).downloadIcon.setImageResource(R.drawable.save_active);


                    ((MediaNuggetActivity) activityRef.get()).dbHelper.addImages(
                            ((MediaNuggetActivity) activityRef.get()).nugget.getKey(), result);
                }
            }
        }

        public ImageDownloadTask(MediaNuggetActivity activity) {
            activityRef = new WeakReference(activity);
        }
    }

    /**
     * Downloads the activity's sourceUrl into mediaDirectory/fileName, the same path onPreExecute
     * already recorded in the media row.
     */
    private static class MediaDownloadTask extends AsyncTask<String, Integer, String> {
        private WeakReference activityRef;

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                URL url = new URL(((MediaNuggetActivity) activityRef.get()).sourceUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                File dir = new File(((MediaNuggetActivity) activityRef.get()).mediaDirectory);
                if (dir.exists() || dir.mkdirs()) {
                    // FileOutputStream overwrites any existing file of that name.
                    File filePath = new File(dir, ((MediaNuggetActivity) activityRef.get()).fileName);
                    try (InputStream input = new BufferedInputStream(url.openStream());
                         OutputStream output = new FileOutputStream(filePath)) {

                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // publishing the progress....
                            publishProgress((int) (total * 100 / fileLength));
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    }
                    return filePath.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MediaNuggetActivity activity = (MediaNuggetActivity) activityRef.get();
            // Failure rolls back onPreExecute: the media row is deleted, and only when no images
            // remain saved are the count, icon and count text reset.
            if (result == null && activity != null) {
                activity.dbHelper.deleteUser(activity.sourceUrl);
                if (!activity.dbHelper.isImageInLocalDb(activity.nugget.getKey())) {
                    Helper.decrementSavedOfflineCount(activity, activity.nugget.getKey());
                    activity.downloadIcon.setImageResource(R.drawable.save_inactive);
                    activity.downloadCountView.setText(String.valueOf(activity.nugget.getSavedOfflineCount()));
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        public MediaDownloadTask(MediaNuggetActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download: it increments the count, shows the saved
            // icon and records the row at once, so the screen looks saved before the file exists,
            // and onPostExecute undoes this on failure. The count text shows the cached count plus
            // one.
            Helper.incrementSavedOfflineCount((Context) activityRef.get(), ((MediaNuggetActivity) activityRef.get()).nugget.getKey());
            ((MediaNuggetActivity) activityRef.get()).downloadIcon.setImageResource(R.drawable.save_active);
            ((MediaNuggetActivity) activityRef.get()).dbHelper.addMedia(((MediaNuggetActivity) activityRef.get()).sourceUrl, ((MediaNuggetActivity) activityRef.get()).nugget.getKey(), ((MediaNuggetActivity) activityRef.get()).mediaDirectory + File.separator + ((MediaNuggetActivity) activityRef.get()).fileName);

            ((MediaNuggetActivity) activityRef.get()).downloadCountView.setText(String.valueOf(((MediaNuggetActivity) activityRef.get()).nugget.getSavedOfflineCount() + 1));

        }
    }

    @Override
    public void onCues(final List<Cue> cues) {
    }

    private void releasePlayer() {
        // Nulls the field after release so pausePlayer and the ticker see no player.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void releaseAttributesUtils() {

        if (attributesUtils != null) {
            attributesUtils.removeListener();
            attributesUtils = null;
        }
    }

    private void removeCommentListener() {

        // Detaches the live comment listener from the reference saved by initCommentListener.
        if (commentsReference != null && commentListener != null) {
            commentsReference.removeEventListener(commentListener);
        }
    }

    private void hideScormViews() {
        // The assignment inside the condition stores isIsScorm in isScorm; SCORM nuggets lose
        // notes, comments, likes, bookmarks, saving and the divider line.
        if (nugget != null && (isScorm = nugget.isIsScorm())) {
            if (notesLayout != null) {
                notesLayout.setVisibility(View.GONE);
            }
            if (commentsLayout != null) {
                commentsLayout.setVisibility(View.GONE);
            }
            if (likeLayout != null) {
                likeLayout.setVisibility(View.GONE);
            }
            if (bookmarkLayout != null) {
                bookmarkLayout.setVisibility(View.GONE);
            }
            if (saveLayout != null) {
                saveLayout.setVisibility(View.GONE);
            }
            if (findViewById(R.id.attrBelowLineView) != null) {
                findViewById(R.id.attrBelowLineView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prepares the player with the source, adds this activity as listener and wires the controls.
     * Any type other than VID gets no video surface and the audio seek bar. A null source shows a
     * blocking error that finishes the screen, setting RESULT_OK first when launched from a
     * playlist.
     */
    private void playSource(MediaSource mediaSource) {
        if (mediaSource != null) {
            player.prepare(mediaSource);
            player.addListener(this);
            initViewsAndListeners();
            final String type = intentExtras.getString("type");

            if (type != null && !type.isEmpty()) {
                if (type.equalsIgnoreCase("VID")) { // Video specific player setup.
                    setupVideoDuration();
                } else { // Audio specific player setup.
                    player.setVideoSurface(null);
                    setupAudioSeekBar();
                }
            }
        } else {
            new AlertDialog.Builder(this).setTitle("Player Error").setMessage("Couldn't Play Video")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (fromPlaylist) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                finish();
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void showConsumptionPopup(Nugget nugget) {
        // && binds tighter than ||, so the popup needs showMicroNotification or a playlist launch
        // with gamification, and never shows for an already consumed nugget. Only the general and
        // training classifications show it, both with the same consumed alert; failures are
        // printed.
        if ((showMicroNotification || fromPlaylist && gamificationEnabled) && !consumed) {
            try {
                if (!isFinishing() && classificationType != null && !classificationType.isEmpty()) {
                    if (classificationType.equalsIgnoreCase("general")) {


                        String alertTitle = getString(R.string.gam_nugget_consumed);

                        GamificationPopupUtils.showGamificationAlert(
                                this,nugget, "toast",
                                alertTitle,"consumed", new GamificationPopupUtils.GamificationPopupListener() {
                                    @Override
                                    public void onOkClicked() {

                                    }
                                }
                        );

                    } else if (classificationType.equalsIgnoreCase("training")) {

                        GamificationPopupUtils.showGamificationAlert(
                                this,nugget, "toast", getString(R.string.gam_nugget_consumed),
                                "consumed", new GamificationPopupUtils.GamificationPopupListener() {
                                    @Override
                                    public void onOkClicked() {
                                    }
                                }
                        );
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void showConsumptionPopupAlt(Nugget nugget) {
        // Same conditions and alert as showConsumptionPopup; called from the progress ticker and
        // the seek listener.
        if ((showMicroNotification || fromPlaylist && gamificationEnabled) && !consumed) {
            try {
                if (!isFinishing() && classificationType != null && !classificationType.isEmpty()) {
                    if (classificationType.equalsIgnoreCase("general")) {


                        String alertTitle = getString(R.string.gam_nugget_consumed);

                        GamificationPopupUtils.showGamificationAlert(
                                this,nugget, "toast",
                                alertTitle,"consumed", new GamificationPopupUtils.GamificationPopupListener() {
                                    @Override
                                    public void onOkClicked() {

                                    }
                                }
                        );

                    } else if (classificationType.equalsIgnoreCase("training")) {

                        GamificationPopupUtils.showGamificationAlert(
                                this,nugget, "toast", getString(R.string.gam_nugget_consumed),
                                "consumed", new GamificationPopupUtils.GamificationPopupListener() {
                                    @Override
                                    public void onOkClicked() {
                                    }
                                }
                        );

                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void notifyNextCourse(boolean isAttachmentRequired) {
    }

    private void notifyCourseProgress(final Context context, final Nugget medianugget, final String courseKey, boolean isAttachmentRequired) {
    }

    @Override
    public void dismiss() {
    }

    private void enableNextButton() {
    }

    /**
     * Slides in from the right when PlaylistActivity moves forward and from the left when it moves
     * back; without a playlist instance no transition is set, and any exception is ignored.
     */
    private void overridePlaylistTransition() {
        try {
            PlaylistActivity playlistActivity = PlaylistActivity.instance;
            if (playlistActivity != null) {
                if (playlistActivity.isNavigatingForward()) {
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (PlaylistActivity.instance.isNavigatingBack()) {
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a player only for VID, AI and AUD with a playback URL. Online it streams playbackUrl;
     * offline it plays the local path DBHelper stores for the key; with neither, a dialog explains
     * and its OK disables playback. The watchdog and spinner start before the source is chosen.
     */
    private void preparePlayer() {

        final String type = intentExtras.getString("type");

        if (playbackUrl != null && type != null && !type.isEmpty()) {
            if (type.equalsIgnoreCase("VID") || type.equalsIgnoreCase("AI") || type.equalsIgnoreCase("AUD")) {

                player = new ExoPlayer.Builder(this)
                        .build();

                playerView.setPlayer(player);

                scheduleAudioTimeout();

                progressBar.setVisibility(View.VISIBLE);
                playButtonLayout.setVisibility(View.GONE);
                // Reconciles the saved row with the file on disk before a source is chosen.
                checkOfflineFile();
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "KnowNuggetsSDK"));

                if (NetworkUtils.isNetworkConnected(MediaNuggetActivity.this)) {
                    MediaItem mediaItem = MediaItem.fromUri(Uri.parse(playbackUrl));
                    playSource(new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(mediaItem));

                } else if (!dbHelper.getLocalPath(nugget.getKey()).equals("")) {
                    MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(new File(dbHelper.getLocalPath(nugget.getKey()))));
                    playSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem));
                } else if (fromPlaylist) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MediaNuggetActivity.this);
                    builder.setTitle(R.string.no_internet_connection);
                    builder.setMessage(R.string.please_connect_try_again);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disablePlayback();
                            pausePlayer();
                        }
                    });
                    builder.create().show();
                } else {
                    new AlertDialog.Builder(this).setTitle(R.string.no_internet_connection).setMessage(R.string.please_connect_try_again)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    disablePlayback();
                                    pausePlayer();
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Offline view of stored images: TXT and AUD use the first stored file as the thumbnail, while
     * IMGTXT and AI fill the carousel from all stored files. The icon shows saved only when image
     * rows exist.
     */
    public void loadSavedOffline() {

        if (dbHelper.isImageInLocalDb(nugget.getKey())) {

            List<String> imagesURLList = new ArrayList<>();
            imagesURLList = dbHelper.getImagesURLs(nugget.getKey());

            if (intentExtras.getString("type").equals("TXT") || intentExtras.getString("type").equals("AUD")) {
                File tempImageFile = new File(imagesURLList.get(0));
                if (tempImageFile.exists()) {
                    try {
                        ImageLoaderUtils.setProgressiveImageFromFile(tempImageFile, thumbnailView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (intentExtras.getString("type").equals("IMGTXT") || intentExtras.getString("type").equals("AI")) {
                setupCarousel(imagesURLList);
            }
            downloadIcon.setImageResource(R.drawable.save_active);

        } else {
            downloadIcon.setImageResource(R.drawable.save_inactive);
        }
    }


    @Override
    public void removeBookmark() {

        // Updates the icon and flag at once, as addBookmark does.
        BookmarkUtil.removeBookMark(MediaNuggetActivity.this, nugget);
        bookmarkIcon.setImageResource(R.drawable.bookmark_inactive);
        bookmarked = false;
    }

    /**
     * Word count splits the trimmed notes on runs of whitespace: "  one two\nthree " gives 3.
     * Empty trimmed notes give 0 directly, because splitting an empty string yields one empty
     * item. The layout hides only for an exact empty string, so whitespace-only notes stay visible
     * with a count of 0.
     */
    public void setupNotes() {
        String notes = nugget.getNotes().trim();
        int wordCount = notes.isEmpty() ? 0 : notes.split("\\s+").length;

        if (nugget.getNotes().equals("")) {
            notesLayout.setVisibility(View.GONE);
        } else {
            wordCountView.setText(String.valueOf(wordCount));
            notesLayout.setOnClickListener(this);
        }
    }

    @Override
    public void setBookMark() {

        // Course launches hide bookmarking. Otherwise the layout stays disabled until the stored
        // state arrives, so a tap cannot toggle from an unknown state.
        if (fromCourse) {
            bookmarkLayout.setVisibility(View.GONE);
        } else {
            bookmarkLayout.setEnabled(false);
            bookmarkLayout.setOnClickListener(this);

            BookmarkUtil.isNuggetBookmarked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) {

                    bookmarkLayout.setEnabled(true);

                    if (task.getResult()) {
                        bookmarkIcon.setImageResource(R.drawable.bookmark_active);
                        bookmarked = true;
                    } else {
                        bookmarkIcon.setImageResource(R.drawable.bookmark_inactive);
                        bookmarked = false;
                    }
                    return null;
                }
            });
        }
    }


    @Override
    public void setTextNotes(TextView notesView) {
        super.setTextNotes(notesView);
    }


    public void checkOfflineFile() {

        // A row whose file no longer exists is deleted so the icon and the DB agree; the icon
        // shows saved only when both the row and the file exist.
        if (dbHelper.isMediaExistsInLocalDb(sourceUrl)) {
            File filePath = new File(mediaDirectory, fileName);
            if (filePath.exists()) {
                downloadIcon.setImageResource(R.drawable.save_active);
            } else {
                dbHelper.deleteUser(sourceUrl);
                downloadIcon.setImageResource(R.drawable.save_inactive);
            }
        } else {
            downloadIcon.setImageResource(R.drawable.save_inactive);
        }
    }

    public void loadThumbnail() {
        // An empty thumbnail falls back to the author's avatar when an author is known; a null
        // thumbnail loads nothing.
        String url = nugget.getThumbnail();
        if (url != null) {
            if (url.equals("")) {
                if (author != null) {
                    url = author.getAvatar();
                }
            }
        }

        if (url != null) {
            ImageLoaderUtils.setProgressiveImage(thumbnailView, url);
        }
    }
}
