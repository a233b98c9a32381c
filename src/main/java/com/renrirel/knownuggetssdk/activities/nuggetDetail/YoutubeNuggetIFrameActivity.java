/*
 * Plays one YouTube nugget in an embedded player and shows its tags, likes, bookmark state, notes
 * and a comments dialog, then records when the video counts as consumed. onCreate picks the
 * vertical or standard layout from the nugget in the intent and binds the views. init then reads
 * the extras and runs each setup step in a fixed order, stopping early when the extras or the
 * nugget are missing. Player callbacks feed recordVideoConsumption, which chooses between course,
 * playlist and standalone tracking. Comments are paged ten at a time into commentItems, kept
 * newest first, while a Firebase child listener appends comments newer than the newest loaded one
 * until onDestroy detaches it.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper;
import com.renrirel.knownuggetssdk.views.course.CourseFbHelper;
import com.renrirel.knownuggetssdk.youtubePlayer.YoutubePlayerIFrameView;

import adapters.CommentListAdapter;
import app.nugget.stats.NuggetStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as its own ProgressListener through getProgressListener and as the attribute listener
 * registered in loadNuggetAttributes.
 */
public class YoutubeNuggetIFrameActivity extends NuggetDetailActivity implements NuggetDetailActivity.ProgressListener, NuggetAttributesUtils.NuggetAttributeListener {
    // Views
    private YoutubePlayerIFrameView playerView;
    private LinearLayout tagsContainer;
    private TextView previousButton, nextButton;
    private LinearLayout footerLayout;
    private TextView playlistTitleView;
    private TextView wordCountView;
    private TextView notesView;
    private ImageView bookmarkIcon, commentButton;
    private RelativeLayout favArea;
    private TextView likeCountView, commentCountView, commentCountNewView,
            bookmarkCountView;
    private TagGroup tagGroup;
    private RelativeLayout likeArea;
    private RelativeLayout bookmarkLayout, commentsLayout;
    private ImageView likeIcon, playButton, pauseButton;
    private SeekBar seekBar;
    private TextView currentDurationView, totalDurationView, titleView, authorView, timestampView;
    private LinearLayout otherViewLayout, controlLayout;
    private RelativeLayout notesArea;
    private RelativeLayout commentsArea;

    /**
     * Set from the "is_from_course" extra; course playback records consumption against the
     * playlist nugget's key and posts CourseDoneEvent when Next is tapped on the last item.
     */
    boolean isFromCourse;
    boolean isFromPlaylist;
    /**
     * Zero-based index of this nugget in the playlist, read from "Pos"; totalCount comes from
     * "Count", so the last item has position totalCount - 1.
     */
    private int position;
    private int totalCount;
    private Bundle extrasBundle;
    private Nugget nugget;
    private CommentListAdapter commentsAdapter;
    private ListView commentsList;
    private DatabaseReference commentsRef;
    private ChildEventListener commentsListener;
    /**
     * trackConsumption is cleared in init when courseType is "completed" in any letter case, so
     * replaying a finished course records nothing; hasCount is set only when the "Count" extra is
     * present.
     */
    boolean trackConsumption = true, hasCount = false, isSyncing = false, isActive = true;
    /**
     * Read from the "pl_nugget" extra and null when that extra is absent; its key is used for
     * course consumption and course reloading, and getFallbackNugget returns it.
     */
    private Nugget playlistNugget;
    private String courseType = "";
    /**
     * elapsedRealtime in milliseconds of the last accepted send tap; starting at 0 lets the first
     * tap through the two-second check.
     */
    private long lastCommentTime = 0;
    /**
     * Set when a page yields fewer than 10 items, which stops scroll-triggered paging;
     * showCommentDialog resets it each time the dialog opens.
     */
    private boolean noMoreComments = false;
    private boolean loadingMoreComments = false;
    /**
     * Lets the standalone path call markConsumedWithAcknowledge at most once even when both player
     * callbacks fire.
     */
    private boolean consumptionPending = true;
    private boolean isBookmarked = false;
    /**
     * Holds CommentListItem objects and is shared with the adapter; sortComments keeps it newest
     * first, so index 0 is the newest comment (the live listener's start) and the last index is
     * the oldest (the paging cursor).
     */
    private ArrayList commentItems = new ArrayList();

    /**
     * Plays the first entry of the nugget's YouTube items; the player itself updates the two
     * duration views and the seek bar as playback advances.
     */
    private void setupVideoPlayer() {
        playerView.setVideoId(nugget.getPayload().getYoutubeItems().get(0).getId());

        playerView.setCurrentDurationView(currentDurationView);
        playerView.setTotalDurationView(totalDurationView);
        playerView.setSeekBar(seekBar);

        // The cast drops any fraction of the consume time; the player uses this number of seconds
        // as the point at which it fires OnConsumptionTimeReached.
        playerView.setConsumptionTimeInSec((int) nugget.getConsumeTime());

        // Both callbacks can fire for one video (threshold reached, then ended), so
        // recordVideoConsumption must tolerate being called twice.
        playerView.setConsumptionTimeReachedCallBack(new YoutubePlayerIFrameView.ConsumptionTimeReachedCallBack() {
            @Override
            public void OnConsumptionTimeReached() {
                recordVideoConsumption();
            }

            @Override
            public void OnVideoEnded() {
                recordVideoConsumption();
            }
        });
    }

    /**
     * The three cases are exclusive: a course records against the playlist key when tracking is
     * on, a playlist records only on its last item, and a standalone nugget goes through
     * markConsumedWithAcknowledge.
     */
    private void recordVideoConsumption() {
        if (isFromCourse) {
            if (trackConsumption) {
                Helper.recordConsumptionEvent(getApplicationContext(), nugget, playlistNugget.getKey());
            }
        } else {
            if (isFromPlaylist) {
                // Only the last item records, and against the playlist nugget; with Count 5 that
                // is position 4, so finishing the last video marks the whole playlist consumed.
                if (position == (totalCount - 1)) {
                    if (playlistNugget != null) {
                        Helper.recordConsumptionEvent(getApplicationContext(), playlistNugget);
                    }
                }
            } else {
                if (consumptionPending) {
                    markConsumedWithAcknowledge();
                }
            }
        }
        // Cleared on every path, but only the standalone branch checks it, so a second callback
        // skips that branch while the course and playlist branches record again.
        consumptionPending=false;
    }

    /**
     * Does nothing when no listener has been attached yet, so attachCommentListener and onDestroy
     * can call it unconditionally.
     */
    private void detachCommentListener() {
        if (commentsRef != null && commentsListener != null) {
            commentsRef.removeEventListener(commentsListener);
        }
    }

    private void setupPlayPauseButtons() {
        playButton.setOnClickListener(v -> { });

        pauseButton.setOnClickListener(v -> {});
    }

    private void attachCommentListener() {
        // Removing the previous listener first stops repeated dialog openings from stacking
        // listeners on the old reference.
        detachCommentListener();

        commentsListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // Each added child is resolved to its author, appended to commentItems, and the
                // adapter is rebuilt after sorting, so the new comment lands in createdAt order.
                final Comment comment = snapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList<>();
                comments.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation() {
                    @Override
                    public Object then(Task task) throws Exception {
                        ArrayList users = (ArrayList) task.getResult();
                        for (Object commentListItem : Helper.getCommentListItems(comments, users)) {
                            commentItems.add(commentListItem);
                        }
                        // Binds to whichever commentsList the most recently opened dialog
                        // assigned.
                        commentsAdapter = new CommentListAdapter(YoutubeNuggetIFrameActivity.this,0,commentItems);
                        sortComments();
                        commentsList.setAdapter(commentsAdapter);
                        return null;
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }


        };
        // The listened path is clientOrgRef, then the organization, then "comments", then the
        // nugget key, the same node paged by loadComments via Helper.
        String org = DataUtils.getOrganization(this);
        commentsRef = Helper.clientOrgRef(YoutubeNuggetIFrameActivity.this)
                .child(org)
                .child("comments")
                .child(nugget.getKey());

        // Stays empty when nothing is loaded, which selects the unfiltered query below.
        String lastCommentKey = "";
        if (commentItems.size() > 0) {
            lastCommentKey = ((CommentListItem) commentItems.get(0)).getComment().getKey();
        }
        Query query = null;
        // With no loaded comments the whole node is listened to, so every existing child also
        // arrives through onChildAdded; otherwise keys start after the newest one, e.g. newest key
        // "abc" gives startAt "abc1", which sorts after "abc" so that comment is not delivered
        // twice.
        if (lastCommentKey != null && lastCommentKey.isEmpty()) {
            query = commentsRef;
        } else {
            // Only listen for keys after the newest loaded comment
            query = commentsRef.orderByKey().startAt(
                    ((CommentListItem) commentItems.get(0)).getComment().getKey() + "1"
            );
        }
        // Keeps this query's data synced in the Firebase local cache.
        query.keepSynced(true);
        query.addChildEventListener(commentsListener);
    }

    /**
     * Registers only when the "classificationType" extra and the nugget key are both non-empty;
     * attribute results come back through this activity as the listener.
     */
    private void loadNuggetAttributes() {
        String classificationType = extrasBundle.getString("classificationType", "");
        if (!classificationType.isEmpty() &&
                nugget.getKey() != null &&
                !nugget.getKey().isEmpty()) {

            NuggetAttributesUtils utils = new NuggetAttributesUtils();
            utils.setListener(this);
            utils.setAttributesListener(this, classificationType, nugget.getKey());
        }
    }

    /**
     * Runs only when the "Count" extra is present, and picks which footer buttons show and their
     * labels from the position within the playlist.
     */
    private void setupPlaylistNavigation() {
        if (!extrasBundle.containsKey("Count")) return;

        hasCount = true;
        totalCount = extrasBundle.getInt("Count");
        position = extrasBundle.getInt("Pos", 0);

        // Count 1 shows only Next labelled done; with Count 5, position 0 shows Next and back,
        // position 4 shows previous and done, and positions 1 to 3 show previous and Next.
        if (totalCount == 1) {
            footerLayout.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(AppResources.string.done);
        } else if (position == 0 && totalCount > 1) {
            footerLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(AppResources.string.kn_next);
            previousButton.setVisibility(View.VISIBLE);
            previousButton.setText(AppResources.string.back);
        } else if (position == totalCount - 1) {
            footerLayout.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(AppResources.string.done);
            previousButton.setText(AppResources.string.previous);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setText(AppResources.string.kn_next);
            previousButton.setText(AppResources.string.previous);
        }

        nextButton.setOnClickListener(v -> {
            // Both buttons are disabled first so a second tap before finish cannot navigate twice.
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            // On the last course item this posts CourseDoneEvent and asks CourseFbHelper to reload
            // the course by the playlist key, which needs playlistNugget to be set.
            if (position == totalCount - 1) {
                if (isFromCourse) {
                    EventBus.getDefault().post(new CourseDoneEvent());
                    CourseFbHelper.getCourses(getApplicationContext(), playlistNugget.getKey());
                }
            }
            // Hands navigation to the playlist activity's static instance with the next index,
            // then this screen finishes whatever the branch.
            if (position <= totalCount) {
                PlaylistActivity.instance.navigateTo(position + 1, true, false);
            }
            finish();
        });

        previousButton.setOnClickListener(v -> {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            // On the first item there is nowhere to go back to, so it returns RESULT_OK to the
            // caller instead of navigating.
            if (position == 0) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            if (position <= totalCount) {
                PlaylistActivity.instance.navigateTo(position - 1, false, true);
                finish();
            }
        });

        // In landscape the playlist footer is hidden, overriding the visibility set above.
        if (isFromPlaylist && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the footer and the "playlist_name" title for playlists and hides it otherwise;
     * setupPlaylistNavigation shows it again whenever "Count" is present.
     */
    private void setupPlaylistHeader() {
        // Must run before setupPlaylistNavigation, which reads isFromPlaylist for the landscape
        // check.
        isFromPlaylist = extrasBundle.getBoolean("is_from_playlist", false);
        if (isFromPlaylist) {
            footerLayout.setVisibility(View.VISIBLE);
            String playlistName = extrasBundle.getString("playlist_name");
            playlistTitleView.setText(playlistName);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tag container is hidden when the tag list is null or empty.
     */
    private void setupTags() {
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagsContainer.setVisibility(View.VISIBLE);
            tagGroup.setVisibility(View.VISIBLE);
            tagGroup.setTags(nugget.getTags());
        } else {
            tagsContainer.setVisibility(View.GONE);
        }
    }

    private void onLikeClicked(View v) {
        Helper.likeButtonListener(this, likeIcon, likeCountView, nugget);
    }

    /**
     * Reads all extras before any setup step; finish followed by return keeps the setup steps from
     * running without extras or a nugget.
     */
    private void init() {
        extrasBundle = getIntent().getExtras();
        if (extrasBundle == null) {
            finish();
            return;
        }
        nugget = (Nugget) extrasBundle.getSerializable("nugget");
        playlistNugget = (Nugget) extrasBundle.getSerializable("pl_nugget");
        isFromCourse = extrasBundle.getBoolean("is_from_course", false);
        courseType = extrasBundle.getString("courseType", "");
        // Matches "completed" in any letter case, e.g. "Completed", and then turns off consumption
        // tracking for course playback.
        if (courseType.equalsIgnoreCase("completed")) {
            trackConsumption = false;
        }

        if (nugget == null) {
            finish();
            return;
        }


        // The player is configured first, from the nugget's YouTube items, before the header,
        // navigation and other view setup.
        setupVideoPlayer();
        initViewsFromIntent();
        setupPlaylistHeader();

        setupPlaylistNavigation();
        setupTags();
        setupNuggetInfo();
        updateLikes();
        setupComments();
        setTextNotes(notesView);
        setupBookmark();

        setupPlayPauseButtons();
        setPdfAttachment();
        updateAcknowledgeState();
        setLikeUnLikeListenerNew();
        loadNuggetAttributes();
        courseRedirect();
    }

    /**
     * Must run after setContentView in onCreate; setupComments checks commentsLayout for null, so
     * that view may be missing from the inflated layout.
     */
    private void initViews() {
        notesView = findViewById(AppResources.id.notesTv);
        notesArea = findViewById(AppResources.id.notesArea);
        tagsContainer = findViewById(AppResources.id.container3);
        tagGroup = findViewById(AppResources.id.tags_green);
        footerLayout = findViewById(AppResources.id.footer);
        previousButton = findViewById(AppResources.id.ivPrevious);
        nextButton = findViewById(AppResources.id.ivNext);
        playlistTitleView = findViewById(AppResources.id.tvPlaylistTitle);
        playerView = findViewById(AppResources.id.youtube_player);
        otherViewLayout = findViewById(AppResources.id.OtherView);
        playButton = findViewById(AppResources.id.ivPlay);
        pauseButton = findViewById(AppResources.id.ivPause);
        controlLayout = findViewById(AppResources.id.controlView);
        favArea = findViewById(AppResources.id.favArea);
        commentButton = findViewById(AppResources.id.commentButton);
        bookmarkIcon = findViewById(AppResources.id.ivBookmarkNew);
        wordCountView = findViewById(AppResources.id.wordCount);
        seekBar = findViewById(AppResources.id.seekbar);
        totalDurationView = findViewById(AppResources.id.duration);
        currentDurationView = findViewById(AppResources.id.initDuration);
        titleView = findViewById(AppResources.id.playbackTitle);
        authorView = findViewById(AppResources.id.playbackSubtitle);
        timestampView = findViewById(AppResources.id.playbackTimestamp);
        likeArea = findViewById(AppResources.id.likeArea);
        likeIcon = findViewById(AppResources.id.likeThumb);
        likeCountView = findViewById(AppResources.id.likeNumber);
        commentCountView = findViewById(AppResources.id.commentCount);
        commentCountNewView = findViewById(AppResources.id.tvCommentCountNew);
        bookmarkCountView = findViewById(AppResources.id.tvBookmarkCountNew);
        bookmarkLayout = findViewById(AppResources.id.rlBookmarkLayoutNew);
        commentsLayout = findViewById(AppResources.id.rlCommentsLayoutNew);
        commentsArea = findViewById(AppResources.id.CommentsArea);
    }

    /**
     * True only when the nugget exists and has a non-null attachment list with at least one entry.
     */
    private boolean hasPdfAttachments() {
        return getNugget() != null &&
                getNugget().getPdfAttachment() != null &&
                getNugget().getPdfAttachment().size() > 0;
    }

    /**
     * Counts are rounded for display, e.g. 3.6 likes shows "4", before the like button state and
     * its click handler are applied.
     */
    @Override
    public void updateLikes() {
        likeCountView.setText(Long.toString(Math.round(nugget.getLikes())));
        commentCountView.setText(Long.toString(Math.round(nugget.getComments())));
        Helper.initLikeButtonV2(this, likeIcon, likeCountView, nugget);
        likeArea.setOnClickListener(this::onLikeClicked);
    }

    /**
     * Fetches the first page of 10 comments from offset 0, then resolves their authors;
     * commentItems is cleared before the request and again when results arrive.
     */
    public void loadComments() {
        commentItems.clear();
        Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Void>() {
            @Override
            public Void then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation() {
                    @Override
                    public Object then(Task task) throws Exception {
                        // When the author lookup returns nothing, the list stays cleared and the
                        // adapter is not rebuilt.
                        if (((List) task.getResult()).size() > 0) {
                            commentItems.clear();
                            ArrayList users = (ArrayList) task.getResult();
                            int comSize = Helper.getCommentListItems(comments, users).size();
                            // A short first page is the last one, e.g. 7 items sets noMoreComments
                            // so scrolling never pages.
                            if (comSize < 10) {
                                noMoreComments = true;
                            }
                            for (Object commentListItem : Helper.getCommentListItems(comments, users)) {
                                // The contains check relies on CommentListItem equality to skip
                                // items already present.
                                if (!commentItems.contains(commentListItem)) {
                                    commentItems.add(commentListItem);
                                }
                            }
                            commentsAdapter = new CommentListAdapter(YoutubeNuggetIFrameActivity.this,0,commentItems);
                            sortComments();
                            commentsList.setAdapter(commentsAdapter);

                        }
                        // Runs whether or not comments were found, so the live listener starts
                        // from the newest loaded comment or from the whole node.
                        attachCommentListener();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Pages older comments using the oldest loaded comment's createdAt as the cursor, so it needs
     * at least one loaded item; the flag blocks overlapping requests.
     */
    public void loadMoreComments() {
        if (loadingMoreComments) {
            return;
        }
        loadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, ((CommentListItem) commentItems.get(commentItems.size() - 1)).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Void>() {
            @Override
            public Void then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                for (int i = 0; i < comments.size(); i++) {
                    // Drops results sharing the cursor's timestamp because they are already shown,
                    // e.g. oldest loaded createdAt 1000 removes any returned comment with
                    // createdAt 1000.
                    if (comments.get(i).getCreatedAt() == ((CommentListItem) commentItems.get(commentItems.size() - 1)).getComment().getCreatedAt()) {
                        comments.remove(i);
                        i--;
                    }
                }
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation() {
                    @Override
                    public Object then(Task task) throws Exception {
                        ArrayList users = (ArrayList) task.getResult();
                        int comSize = Helper.getCommentListItems(comments, users).size();
                        // Counted after that removal, so a full page of 10 with one overlapping
                        // comment gives 9 and sets noMoreComments.
                        if (comSize < 10) {
                            noMoreComments = true;
                        }
                        for (Object commentListItem : Helper.getCommentListItems(comments, users)) {
                            commentItems.add(commentListItem);
                        }
                        sortComments();
                        // Notifies the existing adapter because commentItems is the same list it
                        // was built on.
                        commentsAdapter.notifyDataSetChanged();
                        // Cleared only after the items are appended, so the next scroll can
                        // request another page.
                        loadingMoreComments = false;
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Vertical videos use the base class's bookmark handling. Otherwise favArea toggles between
     * add and remove based on isBookmarked, and is shown once the bookmark lookup completes.
     */
    public void setupBookmark() {
        if (nugget.isIsVerticalVideo()) {
            super.setBookMark();
        } else {
            favArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isBookmarked) {
                        addBookmark();
                    } else {
                        removeBookmark();
                    }

                }
            });
            // favArea becomes visible only once this lookup completes, and isBookmarked is set
            // from its result so the click handler toggles correctly.
            BookmarkUtil.isNuggetBookmarked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
                    favArea.setVisibility(View.VISIBLE);
                    if (task.getResult()) {
                        bookmarkIcon.setImageResource(AppResources.drawable.bookmark_active);
                        isBookmarked = true;
                    } else {
                        bookmarkIcon.setImageResource(AppResources.drawable.bookmark_inactive);
                        isBookmarked = false;
                    }
                    return null;
                }
            });
        }
    }

    /**
     * The displayed count starts from the nugget, replaced by the NuggetStats count when that is
     * non-zero, e.g. nugget 4 and stats 6 shows 6; the click listeners are attached even when the
     * areas are hidden.
     */
    public void setupComments() {
        if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && nugget.getPreferences().isAllowComments()) {
            // startTime serves here as the running comment count that sending a comment
            // increments.
            startTime = Math.round(nugget.getComments());
            NuggetStats nuggetStats = NuggetStats.INSTANCE;
            if (nuggetStats.getCommentCount(nugget) != 0.0) {
                startTime = Math.round(nuggetStats.getCommentCount(nugget));
            }
            commentCountView.setText(Long.toString(startTime));
            if (Math.round(nugget.getComments()) > 0) {
                commentButton.setImageResource(AppResources.drawable.comment_active);
            }
        } else {
            commentsArea.setVisibility(View.GONE);
            if (commentsLayout != null) {
                commentsLayout.setVisibility(View.GONE);
            }
        }
        if (commentsLayout != null) {
            commentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentDialog();
                }
            });
        }
        commentsArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });
    }

    /**
     * The author text is only replaced when a non-empty name exists; otherwise the layout's text
     * stays.
     */
    public void setupNuggetInfo() {
        titleView.setText(nugget.getName());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (nugget.getAuthorName() != null && !nugget.getAuthorName().isEmpty()) {
            authorView.setText(nugget.getAuthorName());
        }
        timestampView.setTextColor(getResources().getColor(AppResources.color.knColorOtherText));
    }

    /**
     * Builds a new full-screen dialog on each call, points commentsList at its list and loads the
     * first page into it.
     */
    void showCommentDialog() {
        Dialog progressDialog = new Dialog(YoutubeNuggetIFrameActivity.this, android.R.style.Theme_Black_NoTitleBar);
        progressDialog.setContentView(AppResources.layout.activity_comment);
        EdgeToEdgeHelper.applyDialogInsets(progressDialog);
        View header = progressDialog.findViewById(AppResources.id.comment_header);

        changeViewColor(header);

        final EditText comment = (EditText) progressDialog.findViewById(AppResources.id.commentText);
        final ImageView sendComment = (ImageView) progressDialog.findViewById(AppResources.id.img_commentSend);
        commentsList = (ListView) progressDialog.findViewById(AppResources.id.commentsList);
        loadComments();

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentText = comment.getText().toString();

                // Ignore taps within 2 seconds of the previous one
                if (SystemClock.elapsedRealtime() - lastCommentTime < 2000) {
                    return;
                }

                // The timestamp is taken before the text check, so an empty tap also starts the
                // window; a tap at 10000 ms blocks taps until 12000 ms.
                lastCommentTime = SystemClock.elapsedRealtime();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
                }
                // Non-blank text clears the field, bumps the count in both views, the nugget and
                // NuggetStats, and posts the trimmed text.
                if (!commentText.trim().equals("")) {
                    comment.setText("");
                    startTime = startTime + 1;
                    if (commentCountView != null) {
                        commentCountView.setText(Long.toString(startTime));
                    }
                    if (commentCountNewView != null) {
                        commentCountNewView.setText(Long.toString(startTime));
                    }
                    getNugget().setComments(startTime);
                    NuggetStats.INSTANCE.updateComments(getNugget());
                    Helper.postComment(getApplicationContext(), getNugget(), commentText.trim());
                } else {
                    Toast.makeText(YoutubeNuggetIFrameActivity.this, AppResources.string.please_enter_comment, Toast.LENGTH_SHORT).show();
                }
            }
        });

        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The item count is captured at the state change; 500 ms later, if the last
                // visible position reaches it (e.g. 10 items, last visible 9), another page loads.
                final int totalCount = commentsList.getCount();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (commentsList.getLastVisiblePosition() >= totalCount - 1) {
                            if (!noMoreComments) {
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
        // Reset each time so a newly opened dialog can page again.
        noMoreComments = false;
        loadingMoreComments = false;
        progressDialog.show();
    }

    /**
     * Orders by createdAt descending, e.g. 100, 300, 200 becomes 300, 200, 100.
     */
    public void sortComments() {
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem m1, CommentListItem m2) {
                if (m1.getComment().getCreatedAt() == m2.getComment().getCreatedAt()) {
                    return 0;
                } else if (m1.getComment().getCreatedAt() < m2.getComment().getCreatedAt()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }


    /**
     * The nugget is read here only to choose the vertical or standard layout, which must be set
     * before initViews looks up views; init reads the extras again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        extrasBundle = b;
        if (b != null) {
            nugget = (Nugget) b.getSerializable("nugget");
        }

        if (nugget != null && nugget.isIsVerticalVideo()) {
            setContentView(AppResources.layout.activity_vertical_yt_nugget);
        } else {
            setContentView(AppResources.layout.activity_youtube_nugget);
        }

        initViews();
        init();
    }


    @Override
    protected void onDestroy() {
        // Detaching first stops the Firebase listener from updating views of a destroyed activity.
        detachCommentListener();
        super.onDestroy();
    }

    @Override
    protected Context getContext() {
        return YoutubeNuggetIFrameActivity.this;
    }

    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    @Override
    protected ProgressListener getProgressListener() {
        return YoutubeNuggetIFrameActivity.this;
    }

    @Override
    protected Nugget getFallbackNugget() {
        return playlistNugget;
    }

    @Override
    public void dismiss() {
    }

    /**
     * Vertical videos use the base class; otherwise feedAgreedAt is passed when positive and 0
     * otherwise, and the icon and flag update at once without waiting for the write.
     */
    @Override
    public void addBookmark() {
        if (getNugget().isIsVerticalVideo()) {
            super.addBookmark();
            return;
        }

        if (nugget.getFeedAgreedAt() > 0) {
            BookmarkUtil.addBookMark(this, nugget, nugget.getFeedAgreedAt(), false);
        } else {
            BookmarkUtil.addBookMark(this, nugget, 0L, false);
        }
        bookmarkIcon.setImageResource(AppResources.drawable.bookmark_active);
        isBookmarked = true;
    }

    /**
     * Mirrors addBookmark: vertical videos defer to the base class, others clear the bookmark and
     * reset the icon and flag at once.
     */
    @Override
    public void removeBookmark() {
        if (nugget.isIsVerticalVideo()) {
            super.removeBookmark();
            return;
        }
        BookmarkUtil.removeBookMark(this, nugget);
        bookmarkIcon.setImageResource(AppResources.drawable.bookmark_inactive);
        isBookmarked = false;
    }

    @Override
    public void setTextNotes(TextView textView) {
        super.setTextNotes(textView);
    }

    /**
     * With PDF attachments it returns at once and nothing is recorded here; otherwise it stamps
     * the consumed time, refreshes acknowledge state when agreement is required, removes the
     * nugget from blocking nuggets and records consumption.
     */
    @Override
    protected void markConsumedWithAcknowledge() {
        if (hasPdfAttachments()) {
            return;
        } else {
            // No PDF: consume immediately
            getNugget().setFeedConsumedAt(new Date().getTime());

            if (getNugget().isShouldAgree()) {
                updateAcknowledgeState();
            }
        }
        BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(getContext(), getNugget().getKey());
        recordConsumption();
    }

    /**
     * Skipped when there is no nugget.
     */
    private void recordConsumption() {
        if (getNugget() != null) {
            Helper.recordConsumptionEvent(getContext(), getNugget());
        }
    }
}
