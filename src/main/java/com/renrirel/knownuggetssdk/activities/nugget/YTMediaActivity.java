/*
 * Plays one YouTube-hosted nugget inside an Android screen and surrounds the player with its own
 * play, pause and seek controls, title, tags, notes, likes, bookmarks, comments and playlist
 * navigation. onCreate reads the nugget from the launching intent and then wires each section in a
 * fixed order. The YouTube player itself runs chromeless, so only this screen's buttons, the seek
 * bar and a 100 ms timer drive and display playback. That timer also records consumption once per
 * screen instance, either after 30 seconds of play or at the end of the video. Comments are paged
 * from the server ten at a time and kept live through a Firebase child listener, which is removed
 * in onDestroy.
 */
package com.renrirel.knownuggetssdk.activities.nugget;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.adapters.CommentAdapter;
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.HotwordCollection;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;
import com.renrirel.knownuggetssdk.views.course.CourseFbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gujun.android.taggroup.TagGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the player's own state-change and playback listener, so the callbacks below run for the
 * player this screen sets up.
 */
public class YTMediaActivity extends YTNuggetBaseActivity
        implements YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

    /**
     * Request code passed to the YouTube recovery dialog; onActivityResult retries initialisation
     * when a result arrives with this code.
     */
    public static final int RECOVERY_REQUEST = 1;
    private static final String TAG = "YTMediaActivity";
    /**
     * Created in scheduleTimer and cancelled in onDestroy, so UI updates stop once the screen is
     * gone.
     */
    private Timer mTimer;
    private Nugget mNugget;
    /**
     * Parent course or playlist nugget; its key, or the nugget itself, is what gets recorded when
     * consumption is tied to a course or playlist.
     */
    private Nugget plNugget;
    private TextView timestampLabel;
    private TextView subtitleLabel;
    private TextView titleLabel;
    private TextView initDuration;
    private TextView durationLabel;
    private SeekBar seekBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private LinearLayout controlView;
    private RelativeLayout FavArea;
    private YouTubePlayerView youTubePlayerView;
    /**
     * Null until initialisation succeeds and again after release, so every use below checks for
     * null first.
     */
    private YouTubePlayer MyPlayer;
    private TextView bukmarkCount;
    private ImageView FavButton;
    private ListView c_list;
    private CommentAdapter C_adapt;
    /**
     * Kept sorted newest first by sortComments; index 0 is the newest comment and the last index
     * is the oldest, which is the paging cursor.
     */
    private ArrayList<CommentListItem> commentListItems = new ArrayList<>();
    /**
     * Set once a page returns fewer than ten items, which stops the scroll listener from asking
     * for more.
     */
    private boolean commentListCompleted = false;
    /**
     * True until consumption has been recorded; each recording path clears it, so consumption is
     * recorded at most once per screen instance.
     */
    private boolean trigger = true;
    /**
     * Mirrors the shown bookmark icon and decides whether a tap adds or removes the bookmark.
     */
    private Boolean isBmk = false;
    private ImageView commentButton;
    private RelativeLayout notesArea;
    private RelativeLayout likeArea, commentArea;
    private ImageView likeThumb;
    private TextView likeNumber;
    private TextView commentCount;
    private String gcpKey;
    private ImageView notesButton;
    private TextView notesTv;
    private TextView wordCount;
    private TextView tvPlaylistTitle, ivPrevious, ivNext;
    private LinearLayout llFooter, tagView;
    private TagGroup tag_green;
    boolean isPlaylist = false;
    /**
     * Zero-based position of this nugget in the playlist, read from the "Pos" extra.
     */
    private int nuggetPos;
    private int nuggetCount;
    private Bundle myBundle;
    boolean isFromPlaylist;
    /**
     * Cleared in onCreate when courseType is "completed", so replays of a finished course are not
     * recorded again.
     */
    boolean recordConsumption = true;
    boolean isFromCourse;

    private LinearLayout OtherView;
    boolean buffering = false;
    boolean autoPlay = true;

    /**
     * Time of the last accepted comment send, from SystemClock.elapsedRealtime, used to drop taps
     * that come within two seconds.
     */
    private long lastClickTime = 0;

    private ChildEventListener commentsChildListener;
    private DatabaseReference commentReference;

    /**
     * Duration text captured when playback starts, shown again as the elapsed time when the video
     * ends.
     */
    private String timeStrAtStart = "";
    private long progressAtStart = 0;
    private String courseType = "";
    /**
     * Locally maintained comment count; it grows on each post so the label updates without waiting
     * for the server.
     */
    private long mCommentCount = 0;

    /**
     * Gives the base class this screen as its context.
     */
    @Override
    protected Context getHostContext() {
        return this;
    }

    /**
     * Hands the base class the nugget loaded in onCreate; it stays null until the bundle has been
     * read.
     */
    @Override
    protected Nugget getNugget() {
        return mNugget;
    }

    private void getGCPkey() {
        gcpKey = Helper.getGCPkeyInPref(this);
    }

    /**
     * Binds every view from activity_yt_media; it must run after setContentView and before any
     * set* method, because they all use these fields.
     */
    private void initViews() {

        notesTv = (TextView) findViewById(R.id.notesTv);
        notesArea = findViewById(R.id.notesArea);
        tagView = findViewById(R.id.container3);
        tag_green = findViewById(R.id.tags_green);
        llFooter = findViewById(R.id.footer);
        ivPrevious = findViewById(R.id.ivPrevious);
        ivNext = findViewById(R.id.ivNext);
        tvPlaylistTitle = findViewById(R.id.tvPlaylistTitle);
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.player);
        OtherView = (LinearLayout) findViewById(R.id.OtherView);

        playButton = (ImageView) findViewById(R.id.ivPlay);
        pauseButton = (ImageView) findViewById(R.id.ivPause);
        controlView = (LinearLayout) findViewById(R.id.controlView);
        FavArea = (RelativeLayout) findViewById(R.id.favArea);
        commentButton = (ImageView) findViewById(R.id.commentButton);
        FavButton = (ImageView) findViewById(R.id.favButton);
        wordCount = (TextView) findViewById(R.id.wordCount);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        durationLabel = (TextView) findViewById(R.id.duration);
        initDuration = (TextView) findViewById(R.id.initDuration);
        titleLabel = (TextView) findViewById(R.id.playbackTitle);
        subtitleLabel = (TextView) findViewById(R.id.playbackSubtitle);
        timestampLabel = (TextView) findViewById(R.id.playbackTimestamp);
        likeArea = (RelativeLayout) findViewById(R.id.likeArea);
        likeThumb = (ImageView) findViewById(R.id.likeThumb);
        likeNumber = (TextView) findViewById(R.id.likeNumber);
        commentCount = (TextView) findViewById(R.id.commentCount);
        bukmarkCount = (TextView) findViewById(R.id.bookmarkCount);
        commentArea = (RelativeLayout) findViewById(R.id.CommentsArea);
        // The bookmark area stays hidden until setBookmark learns whether the nugget is
        // bookmarked.
        if (null != FavArea)
            FavArea.setVisibility(View.GONE);
    }

    /**
     * Switches the buttons back to show play first, then pauses the player if one exists.
     */
    private void onPauseButtonClicked() {
        PLAY();
        if (MyPlayer != null) {
            MyPlayer.pause();
        }
    }

    /**
     * Starts or resumes playback and sets up the seek bar for the current video. The seek bar
     * works in whole seconds. Example: a 95,000 ms video gives 95 seconds, minutes 95 % 3600 / 60
     * = 1 and seconds 95 % 60 = 35, so the label reads "01:35" and the bar maximum is 95.
     */
    private void onPlayButtonClicked() {
        if (MyPlayer != null) {
            // Stores the video's total duration, not the current position, in progressAtStart.
            progressAtStart = MyPlayer.getDurationMillis();
            long minutes = (MyPlayer.getDurationMillis() / 1000) % 3600 / 60;
            long seconds = (MyPlayer.getDurationMillis() / 1000);
            long secondsToShow = 0;

            if (seconds > 0) {
                secondsToShow = seconds % 60;
            }
            timeStrAtStart = String.format("%02d:%02d", minutes, seconds % 60);
            seekBar.setMax(MyPlayer.getDurationMillis() / 1000);
            durationLabel.setText(timeStrAtStart);
            PAUSE();
            // If the current whole second equals the last second, the video has finished, so it
            // seeks to 0 and play restarts it instead of doing nothing.
            if (MyPlayer.getCurrentTimeMillis() / 1000 == MyPlayer.getDurationMillis() / 1000) {
                MyPlayer.seekToMillis(0);
            }
            MyPlayer.play();
        }
    }

    /**
     * Releases the player and clears the field, so the null checks in the timer and callbacks skip
     * all further player calls.
     */
    private void releaseYoutubePlayer() {
        if (MyPlayer != null) {
            MyPlayer.release();
            MyPlayer = null;
        }
    }

    /**
     * Detaches the live comment listener; both references must exist, which is true only after
     * setCommentsListener has run.
     */
    private void removeCommentsListener() {
        if (commentReference != null && commentsChildListener != null) {
            commentReference.removeEventListener(commentsChildListener);
        }
    }

    /**
     * Runs a tick every 100 ms with no initial delay. Each tick is posted to the UI thread because
     * it touches views and the player.
     */
    private void scheduleTimer() {
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (MyPlayer != null && seekBar != null && MyPlayer.isPlaying()) {

                                // Dividing by 100 gives tenths of a second, so 300 means 30
                                // seconds of playback.
                                int mCurrentPosition = MyPlayer.getCurrentTimeMillis() / 100; // in tenths of a second
                                if (trigger) {
                                    // The exact-300 check catches the normal case. The >= 300
                                    // check below catches ticks that skip past 300, for example
                                    // after a seek or a delayed tick. Because trigger is cleared
                                    // here, the second check cannot record twice.
                                    if (mCurrentPosition == 300) {

                                        // Consumption target: for a course, the nugget is recorded
                                        // with the course key unless the course is already
                                        // completed. For a playlist, the playlist nugget is
                                        // recorded only while on its last item. Otherwise
                                        // markViewed runs.
                                        if (isFromCourse) {
                                            if (recordConsumption)
                                                Helper.recordConsumptionEvent(getApplicationContext(), mNugget, plNugget.getKey());
                                        } else if (isFromPlaylist) {
                                            if (nuggetPos == nuggetCount - 1) {
                                                if (plNugget != null)
                                                    Helper.recordConsumptionEvent(getApplicationContext(), plNugget);
                                            }
                                        } else {
                                            markViewed();
                                        }
                                        trigger = false;
                                    }

                                    if (mCurrentPosition >= 300 && trigger) {
                                        if (isFromCourse) {
                                            if (recordConsumption)
                                                Helper.recordConsumptionEvent(getApplicationContext(), mNugget, plNugget.getKey());
                                        } else if (isFromPlaylist) {
                                            if (nuggetPos == nuggetCount - 1) {
                                                if (plNugget != null)
                                                    Helper.recordConsumptionEvent(getApplicationContext(), plNugget);
                                            }
                                        } else {
                                            markViewed();
                                        }
                                        trigger = false;
                                    }
                                }

                                // The elapsed label is built from whole seconds; % 3600 drops
                                // whole hours. Example: 125,000 ms gives 125 seconds, so minutes =
                                // 2 and seconds = 5, shown as "02:05".
                                long minutes = (MyPlayer.getCurrentTimeMillis() / 1000) % 3600 / 60;
                                long seconds = (MyPlayer.getCurrentTimeMillis() / 1000) % 60;
                                // Seek bar progress uses the same whole-second units as the
                                // maximum set in onPlayButtonClicked.
                                seekBar.setProgress(MyPlayer.getCurrentTimeMillis() / 1000);
                                if (minutes > 0 || seconds > 0) {
                                    String time = String.format("%02d:%02d", minutes, seconds);
                                    initDuration.setText(time);
                                } else {
                                    initDuration.setText("00:00");
                                }


                                // A video shorter than 30 seconds never reaches the 30-second
                                // mark, so it counts as consumed one second before its end.
                                // Example: a 20 s video fires when the current second equals 19.
                                if (MyPlayer.getDurationMillis() / 1000 < 30) {
                                    if (MyPlayer.getCurrentTimeMillis() / 1000 == ((MyPlayer.getDurationMillis() / 1000) - 1)) {
                                        PLAY();
                                        if (trigger) {
                                            if (isFromCourse) {
                                                if (recordConsumption)
                                                    Helper.recordConsumptionEvent(getApplicationContext(), mNugget, plNugget.getKey());
                                            } else if (isFromPlaylist) {
                                                if (nuggetPos == nuggetCount - 1) {
                                                    if (plNugget != null)
                                                        Helper.recordConsumptionEvent(getApplicationContext(), plNugget);
                                                }
                                            } else {
                                                markViewed();
                                            }
                                            trigger = false;
                                        }
                                    }
                                } else {
                                    // Longer videos treat reaching the final whole second as the
                                    // end. The button is switched back to play, and consumption is
                                    // recorded if the 30-second mark was missed.
                                    if (MyPlayer.getCurrentTimeMillis() / 1000 == MyPlayer.getDurationMillis() / 1000) {
                                        PLAY();
                                        if (trigger) {
                                            if (isFromCourse) {
                                                if (recordConsumption)
                                                    Helper.recordConsumptionEvent(getApplicationContext(), mNugget, plNugget.getKey());
                                            } else if (isFromPlaylist) {
                                                if (nuggetPos == nuggetCount - 1) {
                                                    if (plNugget != null)
                                                        Helper.recordConsumptionEvent(getApplicationContext(), plNugget);
                                                }
                                            } else {
                                                markViewed();
                                            }
                                            trigger = false;
                                        }
                                    }
                                }
                            } else {
                                // While paused, the tick still moves the seek bar to the player's
                                // position, so seeks made while paused are reflected.
                                if (MyPlayer != null && seekBar != null && !MyPlayer.isPlaying()) {
                                    seekBar.setProgress(MyPlayer.getCurrentTimeMillis() / 1000);
                                }
                            }
                        } catch (IllegalStateException ex) {
                            //exception ignored
                        }
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * Chooses the slide direction from the playlist screen's navigation direction. It does nothing
     * when that screen has no instance, and any exception is ignored.
     */
    private void setAnimation() {
        try {
            if (PlaylistActivity.instance != null) {
                if (PlaylistActivity.instance.isNavigatingForward()) {
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (PlaylistActivity.instance.isNavigatingBack()) {
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }
        } catch (Exception ignored) {

        }
    }

    private void setClickListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayButtonClicked();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPauseButtonClicked();
            }
        });
    }

    /**
     * Attaches a live listener to this nugget's comments under the organisation's node. Any
     * earlier listener is removed first, so repeated calls never stack listeners.
     */
    private void setCommentsListener() {
        removeCommentsListener();
        commentsChildListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                ArrayList<Comment> comments = new ArrayList<>();
                Comment comment = snapshot.getValue(Comment.class);
                comments.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> users = (ArrayList<User>) task.getResult();
                        ArrayList<CommentListItem> commentListItemsTemp;
                        commentListItemsTemp = Helper.getCommentListItems(comments, users);
                        for (CommentListItem commentListItem : commentListItemsTemp) {
                            commentListItems.add(commentListItem);
                        }

                        C_adapt = new CommentAdapter(YTMediaActivity.this, 0, commentListItems);
                        sortComments();
                        c_list.setAdapter(C_adapt);
                        return null;
                    }
                });
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };

        String orgId = DataUtils.getOrganization(this);
        commentReference = Helper.clientOrgRef(this).child(orgId).child("comments").child(mNugget.getKey());
        Query query = null;
        // Uses the newest loaded comment's key as the starting point; an empty list starts from
        // the empty key, which covers every child.
        String commentLastKey = commentListItems.size() > 0 ? commentListItems.get(0).getComment().getKey() : "";
        if (commentLastKey.isEmpty()) {
            query = commentReference.orderByKey().startAt("");
        } else {
            // Appending "1" puts the start just above the loaded key in key order. Example: key
            // "abc" starts at "abc1", so "abc" itself, which is already shown, is not delivered
            // again.
            query = commentReference.orderByKey().startAt(commentListItems.get(0).getComment().getKey() + "1");
        }
        // keepSynced keeps this query's data mirrored locally by the Firebase client.
        query.keepSynced(true);
        query.addChildEventListener(commentsChildListener);
    }

    /**
     * Builds the playlist footer only when the intent carries "Count". It then picks button labels
     * from the position, for example Count 3 with Pos 2 is the last item, so it shows Previous and
     * Done.
     */
    private void setPlaylistFooterControls() {
        if (myBundle.containsKey("Count")) {
            isPlaylist = true;
            nuggetCount = myBundle.getInt("Count");
            nuggetPos = myBundle.getInt("Pos", 0);

            // The single-item case is tested first, so Count 1 with Pos 0 shows only Done rather
            // than Next and Back.
            if (nuggetCount == 1) {
                llFooter.setVisibility(View.VISIBLE);
                ivPrevious.setVisibility(View.GONE);
                ivNext.setVisibility(View.VISIBLE);
                ivNext.setText(R.string.done);
            } else if (nuggetPos == 0 && nuggetCount > 1) {
                llFooter.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.VISIBLE);
                ivNext.setText(R.string.kn_next);
                ivPrevious.setVisibility(View.VISIBLE);
                ivPrevious.setText(R.string.back);
            } else if (nuggetPos == nuggetCount - 1) {
                llFooter.setVisibility(View.VISIBLE);
                ivPrevious.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.VISIBLE);
                ivNext.setText(R.string.done);
                ivPrevious.setText(R.string.previous);
            } else {
                llFooter.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.VISIBLE);
                ivPrevious.setVisibility(View.VISIBLE);
                ivNext.setText(R.string.kn_next);
                ivPrevious.setText(R.string.previous);
            }

            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons are disabled before navigating, so a second tap during the
                    // transition cannot navigate twice.
                    ivPrevious.setEnabled(false);
                    ivNext.setEnabled(false);
                    // Finishing the last nugget of a course announces completion on the event bus
                    // and reloads the courses for the parent course key.
                    if (nuggetPos == nuggetCount - 1) {
                        if (isFromCourse) {
                            EventBus.getDefault().post(new CourseDoneEvent());
                            CourseFbHelper.getCourses(getApplicationContext(), plNugget.getKey());
                        }
                    }
                    if (nuggetPos <= nuggetCount) {
                        // Moves the playlist screen forward one position and closes this screen;
                        // the flags passed differ from those used by Previous.
                        PlaylistActivity.instance.navigateTo(nuggetPos + 1, true, false);
                    }
                    finish();
                }
            });

            ivPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivPrevious.setEnabled(false);
                    ivNext.setEnabled(false);
                    // At the first position, Back returns RESULT_OK to the caller instead of
                    // navigating, then closes.
                    if (nuggetPos == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (nuggetPos <= nuggetCount) {
                        PlaylistActivity.instance.navigateTo(nuggetPos - 1, false, true);
                        finish();
                    }
                }
            });

            // In landscape the footer is hidden for playlist items, matching
            // onConfigurationChanged.
            if (isFromPlaylist && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                llFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before setPlaylistFooterControls, because it sets isFromPlaylist, which that method
     * and the consumption logic read.
     */
    private void setPlaylistFooterVisibility() {
        isFromPlaylist = myBundle.getBoolean("is_from_playlist", false);
        if (isFromPlaylist) {
            llFooter.setVisibility(View.VISIBLE);
            String ttl = myBundle.getString("playlist_name");
            tvPlaylistTitle.setText(ttl);
        } else {
            llFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Maps seek bar seconds to player milliseconds and checks the 30-second rule when a drag ends.
     */
    private void setSeekbarListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (MyPlayer != null) {
                    // Only user drags seek; the timer's own setProgress calls arrive with fromUser
                    // false and must not seek, or playback would jump on every tick.
                    if (fromUser)
                        MyPlayer.seekToMillis(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Dragging to or past 30 seconds counts as consumption straight away, even while
            // paused, and clears trigger just as the timer does.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MyPlayer != null) {
                    if (trigger) {
                        int mCurrentPosition = MyPlayer.getCurrentTimeMillis() / 100; // in tenths of a second
                        if (mCurrentPosition >= 300) {
                            if (isFromCourse) {
                                if (recordConsumption)
                                    Helper.recordConsumptionEvent(getApplicationContext(), mNugget, plNugget.getKey());
                            } else if (isFromPlaylist) {
                                if (nuggetPos == nuggetCount - 1) {
                                    if (plNugget != null)
                                        Helper.recordConsumptionEvent(getApplicationContext(), plNugget);
                                }
                            } else {
                                markViewed();
                            }
                            trigger = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Status bar coloring needs API 21, so older versions keep the default bar.
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorBlack));
        }
    }

    /**
     * Shows the tag group only when the nugget has at least one tag; a null or empty list hides
     * the whole tag container.
     */
    private void setTags() {
        if (mNugget.getTags() != null && mNugget.getTags().size() > 0) {
            tagView.setVisibility(View.VISIBLE);
            tag_green.setVisibility(View.VISIBLE);
            tag_green.setTags(mNugget.getTags());
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Non-cancellable alert for lost connectivity. Confirming closes the screen, except for
     * playlist items, where only the dialog closes. It is skipped while the screen is finishing,
     * and any failure while showing it is printed and dropped.
     */
    private void showNoInternetAlert() {
        try {
            if (isFinishing()) return;

            new AlertDialog.Builder(this)
                    .setTitle(R.string.no_internet_connection)
                    .setMessage(R.string.please_connect_try_again)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isFromPlaylist) {
                                finish();
                            }
                        }
                    }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
@Override
    public void onVideoStarted() {
    }

    /**
     * On end of video, shows the play button and sets the elapsed label to the full duration. It
     * uses the string captured at play time, or recomputes it if none was captured.
     */
    @Override
    public void onVideoEnded() {
        Log.d(TAG, "video ended");
        if (MyPlayer != null) {
            PLAY();
            if (timeStrAtStart != null && !timeStrAtStart.isEmpty()) {
                initDuration.setText(timeStrAtStart);
            } else {
                long minutes = (MyPlayer.getDurationMillis() / 1000) % 3600 / 60;
                long seconds = (MyPlayer.getDurationMillis() / 1000);
                String time = String.format("%02d:%02d", minutes, seconds % 60);
                initDuration.setText(time);
            }
        }
    }

    /**
     * Shows the pause button and hides play; called when playback starts.
     */
    public void PAUSE() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the play button and hides pause; called whenever playback stops or is paused.
     */
    public void PLAY() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * Bookmarks with the nugget's feed-agreed time when it is positive, otherwise with 0, then
     * marks the icon active.
     */
    public void addBookmark() {
        if (mNugget.getFeedAgreedAt() > 0L) {
            BookmarkUtil.addBookMark(this, mNugget, mNugget.getFeedAgreedAt(), false);
        } else {
            BookmarkUtil.addBookMark(this, mNugget, 0L, false);
        }
        FavButton.setImageResource(R.drawable.bookmark_active);
        isBmk = true;
    }
    /**
     * Pauses the video and opens a full-screen comment dialog. The dialog loads the first page of
     * comments and pages in older ones when scrolled to the bottom.
     */
    void showCommentDialog() {
        if (MyPlayer != null) {
            MyPlayer.pause();
            PLAY();
        }
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(R.layout.activity_comment);
        applyOrgColor(dialog.findViewById(R.id.comment_header));
        final EditText commentText = (EditText) dialog.findViewById(R.id.commentText);
        final ImageView sendButton = (ImageView) dialog.findViewById(R.id.img_commentSend);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentText.getText().toString();

                // Taps within 2000 ms of the last accepted one are ignored. elapsedRealtime is
                // monotonic, so wall-clock changes cannot defeat the check.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }

                // Blank or whitespace-only input only shows a toast. Otherwise the count goes up
                // locally, is stored on the nugget and in NuggetLifecycleData so other screens see
                // it, and the trimmed text is posted.
                if (!comment.trim().equals("")) {
                    commentText.setText("");
                    mCommentCount++;
                    if (null != commentCount)
                        commentCount.setText(Long.toString(mCommentCount));

                    mNugget.setComments(mCommentCount);
                    NuggetLifecycleData.INSTANCE.setNuggetData(mNugget);
                    Helper.postComment(getApplicationContext(), mNugget, comment.trim());
                    // When no comments are loaded yet, the listener is re-attached so the comment
                    // just posted appears in the list.
                    if (commentListItems != null && commentListItems.isEmpty()) {
                        setCommentsListener();
                    }
                } else {
                    Toast.makeText(YTMediaActivity.this, R.string.please_enter_comment, Toast.LENGTH_SHORT).show();
                }
            }
        });
        c_list = (ListView) dialog.findViewById(R.id.commentsList);

        getComments();

        c_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1, loading starts once the last row is visible. Example: with 10
                // rows, last visible position 9 >= 9 triggers getMoreComments.
                int threshold = 1;
                int count = c_list.getCount();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (c_list.getLastVisiblePosition() >= count - threshold) {
                        if (!commentListCompleted) {
                            getMoreComments();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Paging is re-enabled for each dialog that is opened.
        commentListCompleted = false;
        dialog.show();
    }

    /**
     * Loads the newest page of ten comments (cursor 0), resolves their authors, fills the list and
     * then attaches the live listener. A page shorter than ten marks the list complete.
     */
    public void getComments() {
        commentListItems.clear();
        Helper.getComments(this, mNugget.getKey(), 10, 0L).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        // When no authors come back, the list is left cleared and only the live
                        // listener is attached.
                        if (task.getResult().size() > 0) {
                            commentListItems.clear();
                            ArrayList<User> users = (ArrayList<User>) task.getResult();
                            if (Helper.getCommentListItems(comments, users).size() < 10) {
                                commentListCompleted = true;
                            }

                            for (CommentListItem commentListItem : Helper.getCommentListItems(comments, users)) {
                                commentListItems.add(commentListItem);
                            }
                            C_adapt = new CommentAdapter(YTMediaActivity.this, 0, commentListItems);
                            sortComments();
                            c_list.setAdapter(C_adapt);
                        }
                        // Attached after the first page, so its start key can be derived from the
                        // newest loaded comment.
                        setCommentsListener();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Loads the next ten comments older than the last loaded one. At least one comment must
     * already be loaded, since the cursor is read from the last entry.
     */
    public void getMoreComments() {
        Helper.getComments(this, mNugget.getKey(), 10, commentListItems.get(commentListItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                // The page can include the cursor comment itself, so items with the same createdAt
                // are removed. Example: the cursor is 1000 and the page returns 1000, 900 and so
                // on, so 1000 is dropped. The i-- keeps the loop from skipping the element that
                // shifts into the removed slot.
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getCreatedAt() == commentListItems.get(commentListItems.size() - 1).getComment().getCreatedAt()) {
                        comments.remove(i);
                        i--;
                    }
                }
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> users = (ArrayList<User>) task.getResult();
                        // The short-page check runs after duplicate removal, so nine new items
                        // plus one dropped duplicate also ends paging.
                        if (Helper.getCommentListItems(comments, users).size() < 10) {
                            commentListCompleted = true;
                        }

                        for (CommentListItem CommentListItem : Helper.getCommentListItems(comments, users)) {
                            commentListItems.add(CommentListItem);
                        }
                        sortComments();
                        // The existing adapter is refreshed rather than replaced, so the scroll
                        // position is kept while older items are appended.
                        C_adapt.notifyDataSetChanged();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Initialises the player with the stored key, or fetches a key first when none is stored. Both
     * paths then run the same setup.
     */
    public void initYoutube() {

        gcpKey = Helper.getGCPkeyInPref(this);

        if (gcpKey != null && !gcpKey.isEmpty()) {
            Log.d(TAG, gcpKey);
            try {
                youTubePlayerView.initialize(gcpKey, new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                        // On a restored player nothing is set up again. Otherwise the first
                        // YouTube item's id must be non-empty, or a toast is shown.
                        if (!wasRestored) {
                            if (mNugget != null && mNugget.getPayload().getYoutubeItems().get(0).getId() != null && !mNugget.getPayload().getYoutubeItems().get(0).getId().isEmpty()) {
                                MyPlayer = player;
                                MyPlayer.setPlayerStateChangeListener(YTMediaActivity.this);
                                MyPlayer.setShowFullscreenButton(false);
                                // Chromeless style removes the player's own controls, which is why
                                // this screen supplies its own buttons and seek bar.
                                MyPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                                // cueVideo loads the video without starting it; onLoaded then
                                // starts playback when autoPlay is set.
                                MyPlayer.cueVideo(mNugget.getPayload().getYoutubeItems().get(0).getId());
                                playButton.setVisibility(View.VISIBLE);
                                durationLabel.setText(TimeAgo.getDuration(MyPlayer.getDurationMillis()));
                                initDuration.setText("00:00");
                            } else {
                                Toast.makeText(YTMediaActivity.this, "Error Playing Video", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult errorReason) {
                        // Recoverable errors show the library's fix-up dialog, but only while this
                        // package has a running task. Otherwise the reason is shown as a toast.
                        if (errorReason.isUserRecoverableError() && isRunning(YTMediaActivity.this)) {
                            errorReason.getErrorDialog(YTMediaActivity.this, RECOVERY_REQUEST).show();
                        } else {
                            Toast.makeText(YTMediaActivity.this, errorReason.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // continueWith runs whether or not the fetch succeeded; a faulted or cancelled fetch
            // falls back to a fixed key.
            Helper.fetchGcpKey(YTMediaActivity.this).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) throws Exception {
                    if (!task.isFaulted() && !task.isCancelled()) {
                        gcpKey = task.getResult();
                    } else {
                        gcpKey = "know";
                    }
                    Log.d(TAG, gcpKey);

                    try {
                        youTubePlayerView.initialize(gcpKey, new YouTubePlayer.OnInitializedListener() {
                            @Override
                            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                                if (!wasRestored) {
                                    // Unlike the stored-key path, this success handler reads
                                    // mNugget without first checking it for null.
                                    if (mNugget.getPayload().getYoutubeItems().get(0).getId() != null && !mNugget.getPayload().getYoutubeItems().get(0).getId().isEmpty()) {
                                        MyPlayer = player;
                                        MyPlayer.setPlayerStateChangeListener(YTMediaActivity.this);
                                        MyPlayer.setShowFullscreenButton(false);
                                        MyPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                                        MyPlayer.cueVideo(mNugget.getPayload().getYoutubeItems().get(0).getId());
                                        playButton.setVisibility(View.VISIBLE);
                                        durationLabel.setText(TimeAgo.getDuration(MyPlayer.getDurationMillis()));
                                        initDuration.setText("00:00");
                                    } else {
                                        Toast.makeText(YTMediaActivity.this, "Error Playing Video", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                                YouTubeInitializationResult errorReason) {
                                if (errorReason.isUserRecoverableError() && isRunning(YTMediaActivity.this)) {
                                    errorReason.getErrorDialog(YTMediaActivity.this, RECOVERY_REQUEST).show();
                                } else {
                                    Toast.makeText(YTMediaActivity.this, errorReason.toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        }

    }

    /**
     * Returns true when any running task has a base activity from this app's package; it is used
     * to decide whether a dialog can be shown.
     */
    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * Called after the recovery dialog with RECOVERY_REQUEST, whatever the result code;
     * initialisation is simply tried again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            initYoutube();
        }
    }

    /**
     * super.onBackPressed runs first and finishes this screen. A playlist item also closes the
     * playlist screen behind it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isPlaylist) {
            PlaylistActivity.instance.finish();
        }

        // When the base class's confirm button is disabled, a media-stop event is recorded with
        // the video's total duration in seconds, and the player is released.
        if (!confirmButtonEnabled) {
            if (MyPlayer != null) {
                //record media stop event
                Helper.recordMediaStopEvent(getApplicationContext(), mNugget.getKey(), MyPlayer.getDurationMillis() / 1000);
                MyPlayer.release();
                MyPlayer = null;
            }
        }
    }

    /**
     * Keeps the buffering flag and warns when buffering happens with no network.
     */
    @Override
    public void onBuffering(boolean arg0) {
        buffering = arg0;
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNoInternetAlert();
        }
    }

    /**
     * Portrait shows the details area and, for playlist items, the footer. Landscape hides both so
     * the player fills the screen, while the chromeless style stays the same.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (isFromPlaylist) {
                    if (null != llFooter) {
                        llFooter.setVisibility(View.VISIBLE);
                    }
                }
                if (null != MyPlayer) {
                    MyPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                }

                if (null != OtherView)
                    OtherView.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (isFromPlaylist) {
                    if (null != llFooter) {
                        llFooter.setVisibility(View.GONE);
                    }
                }
                if (null != MyPlayer) {
                    MyPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
                }

                if (null != OtherView)
                    OtherView.setVisibility(View.GONE);
                break;
            default:
                //no operation
        }
    }

    /**
     * Teardown order: release the player, detach the comment listener, then cancel the timer so no
     * more ticks are posted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseYoutubePlayer();
        removeCommentsListener();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Internal and network errors both show the no-connection alert. Any error then resets the
     * buttons to play.
     */
    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        if (errorReason == YouTubePlayer.ErrorReason.INTERNAL_ERROR) {
            showNoInternetAlert();
        } else if (errorReason == YouTubePlayer.ErrorReason.NETWORK_ERROR) {
            showNoInternetAlert();
        }

        if (MyPlayer != null) {
            PLAY();
        }
    }

    /**
     * Called once the cued video is loaded; with autoPlay set, it starts playback through the same
     * path as the play button.
     */
    @Override
    public void onLoaded(String arg0) {
        if (autoPlay) {
            onPlayButtonClicked();
        }
    }

    @Override
    public void onLoading() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNoInternetAlert();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the buttons according to whether the video was playing, then always pauses the player
     * when leaving the foreground.
     */
    @Override
    protected void onPause() {
        //pause the video
        super.onPause();
        if (MyPlayer != null) {
            if (MyPlayer.isPlaying()) {
                PAUSE();
            } else {
                PLAY();
            }
            MyPlayer.pause();
        }
    }

    /**
     * Syncs the buttons with the player's state when returning. Any exception from the player here
     * is ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (MyPlayer != null) {
                    if (!MyPlayer.isPlaying()) {
                        PLAY();
                    } else {
                        PAUSE();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void removeBookmark() {
        BookmarkUtil.removeBookMark(this, mNugget);
        FavButton.setImageResource(R.drawable.bookmark_inactive);
        isBmk = false;
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onSeekTo(int i) {
    }

    @Override
    public void onStopped() {
    }

    /**
     * Sets the toggle first, then asks asynchronously whether the nugget is bookmarked. The
     * bookmark area becomes visible only when that answer arrives, with the matching icon and
     * isBmk.
     */
    public void setBookmark() {
        FavArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isBmk) {
                    addBookmark();
                } else {
                    removeBookmark();
                }
            }
        });

        BookmarkUtil.isNuggetBookmarked(this, mNugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                FavArea.setVisibility(View.VISIBLE);
                if (task.getResult()) {
                    FavButton.setImageResource(R.drawable.bookmark_active);
                    isBmk = true;
                } else {
                    FavButton.setImageResource(R.drawable.bookmark_inactive);
                    isBmk = false;
                }
                return null;
            }
        });
    }

    /**
     * Comments show only when both the SDK and the nugget allow them. The count comes from the
     * nugget, but a non-zero count in NuggetLifecycleData wins, so comments posted earlier in the
     * session are included. This runs after setLike, so it overwrites the count that setLike
     * wrote.
     */
    public void setComments() {
        if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && mNugget.getPreferences().isAllowComments()) {
            mCommentCount = Math.round(mNugget.getComments());
            if (NuggetLifecycleData.INSTANCE.getCommentCount(mNugget) != 0) {
                mCommentCount = Math.round(NuggetLifecycleData.INSTANCE.getCommentCount(mNugget));
            }
            commentCount.setText(Long.toString(mCommentCount));

            // The active comment icon depends only on the server count, not on the locally
            // adjusted one.
            if (Math.round(mNugget.getComments()) > 0) {
                commentButton.setImageResource(R.drawable.comment_active);
            }

        } else {
            commentArea.setVisibility(View.GONE);
        }

        // The listener is attached even when the area is hidden.
        commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentDialog();
            }
        });
    }

    /**
     * Fills the like, bookmark and comment counters from the nugget and delegates the like state
     * and tap handling to Helper.
     */
    public void setLike() {
        likeNumber.setText(Long.toString(Math.round(mNugget.getLikes())));
        bukmarkCount.setText(String.valueOf(mNugget.getBookmarkCount()));
        commentCount.setText(Long.toString(Math.round(mNugget.getComments())));
        Helper.initLikeButtonV2(this, likeThumb, likeNumber, mNugget);
        likeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.likeButtonListener(YTMediaActivity.this, likeThumb, likeNumber, mNugget);
            }
        });
    }

    /**
     * Word count splits the trimmed notes on runs of whitespace. Example: "a  b\nc" gives 3, and a
     * blank note gives 0. Only a notes string exactly equal to "" hides the area.
     */
    public void setNotes() {
        notesArea = (RelativeLayout) findViewById(R.id.notesArea);
        notesButton = (ImageView) findViewById(R.id.notesButton);
        String trimmedString = mNugget.getNotes().trim();
        int wc;
        if (trimmedString.isEmpty()) {
            wc = 0;
        } else {
            wc = mNugget.getNotes().trim().split("\\s+").length;
        }
        if (mNugget.getNotes().equals("")) {
            notesArea.setVisibility(View.GONE);
        } else {
            wordCount.setText(String.valueOf(wc));
            notesArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = new Dialog(YTMediaActivity.this, android.R.style.Theme_Black_NoTitleBar);
                    dialog.setContentView(R.layout.activity_notes);
                    TextView mNugName = (TextView) dialog.findViewById(R.id.title);
                    WebView mNugDesc = (WebView) dialog.findViewById(R.id.notes);
                    mNugName.setText(mNugget.getName());
                    mNugDesc.loadDataWithBaseURL(null, mNugget.getNotes().replace("\n", "<br>"), "text/html", "utf-8", null);
                    dialog.show();
                    // Opening the notes pauses the video when it is playing, which is detected
                    // from the pause button being visible.
                    if (pauseButton.getVisibility() == View.VISIBLE) {
                        pauseButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        if (MyPlayer != null) {
                            MyPlayer.pause();
                        }
                    }
                }
            });
        }
    }

    public void setSeekbar() {
        durationLabel.setText("00:00");
    }

    /**
     * Shows the notes as HTML in the text view and hides the tappable notes area. When the nugget
     * lists hotwords, it then fetches their values and shows the notes again with placeholders
     * filled in.
     */
    public void setTextNotes() {
        String notes = "";
        if (mNugget != null) {
            notes = mNugget.getNotes();
        }

        try {
            notes = mNugget.getNotes();

            // Tags are rewritten from del to strike so the strike-through is kept when
            // Html.fromHtml renders them.
            notes = notes.replace("<del>", "<strike>");
            notes = notes.replace("</del>", "</strike>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        notesArea.setVisibility(View.GONE);
        notesTv.setVisibility(View.VISIBLE);
        // The two-argument fromHtml exists only from API 24, so older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notesTv.setText(Html.fromHtml(notes));
        } else {
            notesTv.setText(Html.fromHtml(notes, Html.FROM_HTML_MODE_LEGACY));
        }

        if (mNugget.getHotwords().size() > 0) {
            // A progress dialog covers the hotword fetch and is dismissed on success, fault or
            // cancellation.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading. Please wait...");
            progressDialog.show();

            Helper.getHotWords(this, mNugget.getKey()).continueWith(new Continuation<HotwordCollection, Object>() {
                @Override
                public Object then(Task<HotwordCollection> task) throws Exception {
                    if (task.isFaulted() || task.isCancelled()) {
                        progressDialog.dismiss();
                        return null;
                    }
                    HotwordCollection hotwords = task.getResult();

                    Map<String, String> hotwordMap = new HashMap<>();

                    for (String mNuggetHotword : mNugget.getHotwords()) {
                        hotwordMap.put(mNuggetHotword, hotwords.getValueByKey(mNuggetHotword));
                    }

                    // Matches each {key} placeholder. Example: with hotword "name" mapped to a
                    // value, "Hi {name}" becomes "Hi " followed by that value. Keys without a
                    // value in the map are left as written, braces included.
                    Pattern pattern = Pattern.compile("\\{([^\\}]+)\\}");
                    Matcher matcher = pattern.matcher(mNugget.getNotes());
                    String mNotes = mNugget.getNotes();
                    while (matcher.find()) {
                        String matchedKey = matcher.group().replace("{", "").replace("}", "");
                        String replacement = hotwordMap.get(matchedKey);
                        if (replacement != null) {
                            mNotes = mNotes.replace(matcher.group(), replacement);
                        }
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        notesTv.setText(Html.fromHtml(mNotes));
                    } else {
                        notesTv.setText(Html.fromHtml(mNotes, Html.FROM_HTML_MODE_LEGACY));
                    }

                    progressDialog.dismiss();
                    return null;
                }
            });
        }
        // LinkMovementMethod makes links in the rendered HTML tappable.
        if (notesTv != null)
            notesTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTitle() {
        titleLabel.setText(mNugget.getName());
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        if (mNugget.getAuthorName() != null && !mNugget.getAuthorName().isEmpty()) {
        subtitleLabel.setText(mNugget.getAuthorName());
        }
        // Only the timestamp's color is set here; its text is never assigned in this class.
        timestampLabel.setTextColor(getResources().getColor(R.color.knColorOtherText));
    }

    /**
     * Sorts newest first by createdAt. Example: 100, 300, 200 becomes 300, 200, 100. Explicit
     * comparisons avoid the overflow that subtracting long timestamps into an int could cause.
     */
    public void sortComments() {
        Collections.sort(commentListItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(final CommentListItem commentListItem1, final CommentListItem commentListItem2) {
                return commentListItem1.getComment().getCreatedAt() == commentListItem2.getComment().getCreatedAt() ? 0 : commentListItem1.getComment().getCreatedAt() < commentListItem2.getComment().getCreatedAt() ? 1 : -1;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transition is chosen before the layout is set, so the slide matches the playlist
        // navigation direction.
        setAnimation();
        setStatusBarColor();
        setContentView(R.layout.activity_yt_media);
        initViews();
        initPdfAndAcknowledgeViews();
        fetchIsAutoPlayVideoFromPrefs();

        // Only warns; the setup below continues while offline.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showNoInternetAlert();
        }
        myBundle = getIntent().getExtras();

        if (myBundle != null) {
            mNugget = (Nugget) myBundle.getSerializable("nugget");
            plNugget = (Nugget) myBundle.getSerializable("pl_nugget");
            isFromCourse = myBundle.getBoolean("is_from_course", false);
            courseType = myBundle.getString("courseType", "");
            // A "completed" course type turns off consumption recording, so the timer and seek
            // paths skip the course record.
            if (courseType.equalsIgnoreCase("completed")) {
                recordConsumption = false;
            }

            // Setup order matters: the footer visibility must come before the footer controls,
            // setLike before setComments, and initYoutube before scheduleTimer and
            // setSeekbarListener use the player. A missing nugget or missing extras closes the
            // screen straight away.
            if (null != mNugget) {
                getGCPkey();
                setPlaylistFooterVisibility();
                setPlaylistFooterControls();
                setTags();
                setSeekbar();
                initYoutube();
                setTitle();
                setLike();
                setComments();
                setTextNotes();
                setBookmark();
                setClickListeners();
                scheduleTimer();
                setSeekbarListener();
                updatePdfIcon();
                updateAgreeButton();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void fetchIsAutoPlayVideoFromPrefs() {
    }
}
