/*
 * Shows one nugget's YouTube video in a player view and connects the player's action bar to likes,
 * notes, comments, bookmarks and acknowledgement. onCreate reads the nugget, author and flags from
 * the intent extras, starts the classification-attribute listener, inflates the layout and calls
 * setupPlayer. setupPlayer hands all of this to the player view and queues the first YouTube item
 * once the player is ready. Comments appear in a dialog: fetchInitialComments loads a first page
 * of ten, loadComments then attaches a live database listener, and fetchMoreComments pages older
 * ones as the list scrolls, all sharing commentItems. Back navigation leaves landscape first, then
 * may ask for confirmation while the acknowledge button can still be used.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;
import com.renrirel.knownuggetssdk.youtubePlayer.player.AbstractYouTubePlayerListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayer;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerFullScreenListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerInitListener;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerView;
import com.renrirel.knownuggetssdk.youtubePlayer.ui.KnowDefaultPlayerUIController;
import com.renrirel.knownuggetssdk.youtubePlayer.utils.FullScreenManager;

import adapters.CommentListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives like and comment counts through NuggetAttributeListener callbacks. They are registered
 * before the layout is set, so each callback checks playerView for null before using it.
 */
public class YoutubePlayerV2Activity extends BaseToolbarActivity implements NuggetAttributesUtils.NuggetAttributeListener {

    /**
     * Extras from the launching intent; when null, onCreate skips every setup step and no layout
     * is set.
     */
    private Bundle intentExtras;

    private Nugget nugget;
    private User author;
    private Nugget playlistNugget;

    private int sequenceIndex;
    private int nuggetIndex;
    /**
     * Read from "is_from_course"; when true the comment button does nothing, the bookmark icon is
     * hidden, and the nugget's course id is taken from playlistNugget's key.
     */
    private boolean isFromCourse;

    /**
     * Read from "is_from_playlist"; decides whether bottomLayout hides in landscape and which exit
     * path onBackPressed takes.
     */
    private boolean isFromPlaylist;

    private YouTubePlayerView playerView;
    private boolean isAutoplayPending = false;
    /**
     * Read from the "autoplay_video" shared preference; in onReady it chooses between loading the
     * video and only cueing it.
     */
    private boolean autoplayEnabled = false;

    public ListView commentsList;
    /**
     * Shared by the initial fetch, the live listener and paging; sortComments keeps it newest
     * first, so index 0 is the newest comment and the last index is the oldest, which
     * fetchMoreComments uses as its cursor.
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList<>();
    /**
     * Set once a page yields fewer than ten items; it stops scroll-triggered paging until
     * showCommentDialog resets it.
     */
    boolean noMoreComments = false;
    /**
     * True while a fetchMoreComments request is running, so further scroll events don't start an
     * overlapping request.
     */
    private boolean loadingMoreComments = false;
    private CommentListAdapter commentsAdapter;

    public ConnectivityReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;
    /**
     * The sticky connectivity broadcast returned by registerReceiver in onResume; the receiver
     * clears it to skip the first delivery after registration.
     */
    private Intent stickyIntent;
    /**
     * elapsedRealtime of the last accepted send tap, used by the two-second guard in the comment
     * dialog.
     */
    private long lastCommentClickTime = 0;
    /**
     * Last known bookmark state, set by updateBookmarkState, addBookmark and removeBookmark; it
     * decides which of the two the bookmark button calls.
     */
    public Boolean isBookmarked = false;
    /**
     * Set by the agree button; addBookmark passes it on when the nugget has no feed agreement
     * timestamp.
     */
    private boolean isAgreed = false;
    private LinearLayout bottomLayout;
    private TextView acknowledgeButton;
    private FullScreenManager fullScreenManager = new FullScreenManager(this);
    /**
     * True after a rotation to landscape and false after portrait; onBackPressed tests it together
     * with the current orientation.
     */
    private boolean isFullScreen = false;

    private boolean showActions = true;
    /**
     * Read from the "sequence" extra; only when true do agree and consume events mark the nugget
     * completed on the playlist screen.
     */
    private boolean requiresAgreement = false;
    private boolean showMicroNotes = false;
    private boolean isConsumed = false;
    /**
     * Kept with commentListener so the listener can be detached before a new one is attached and
     * again in onDestroy.
     */
    private DatabaseReference commentsRef;
    private ChildEventListener commentListener;
    private String pendingVideoId = "";
    private NuggetAttributesUtils attributesUtils;
    /**
     * Empty means no attribute listener is started, so the count callbacks are not driven from
     * this class.
     */
    private String classificationType = "";
    private boolean courseCompleted = false;
    /**
     * Set when the user chooses to exit from the confirmation dialog, so the next pass through
     * onBackPressed skips the dialog.
     */
    private boolean exitConfirmed = false;

    /**
     * Positions the player on the video at second 0 without starting playback.
     */
    private void cueVideoId(YouTubePlayer player, String videoId) {
        player.cueVideo(videoId, 0f);
    }

    /**
     * Starts playback only while the activity is resumed; in any other state it only cues, so the
     * video is not started while the screen is not in front.
     */
    private void loadOrCueVideo(YouTubePlayer player, String videoId) {
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            player.loadVideo(videoId, 0f);
        } else {
            player.cueVideo(videoId, 0f);
        }
    }
    private void initViews() {
        playerView = findViewById(AppResources.id.youtube_player_view);
    }

    /**
     * Must run after initViews, because every step uses playerView. Nugget details, likes, notes,
     * comments and bookmark state are pushed into the view first; the video itself is chosen only
     * in onReady after initialize succeeds.
     */
    private void setupPlayer() {
        getLifecycle().addObserver(playerView);
        // The initial size is the full screen width and height, passed with the current
        // orientation.
        int playerWidth = UIUtils.getScreenWidth(this);
        int playerHeight = UIUtils.getScreenHeight(this);

        playerView.init(this, playerWidth, playerHeight, getResources().getConfiguration().orientation, intentExtras);
        playerView.setNuggetDetails(this, nugget, playlistNugget, author, nuggetIndex, sequenceIndex,
                isAutoplayPending, isFromCourse, showActions, requiresAgreement, classificationType, showMicroNotes, isConsumed, courseCompleted);

        setNotesDetails();
        setLikeDetails();
        setCommentsDetails();
        updateBookmarkState();
        playerView.setPdfAttachmene();

        playerView.setNuggetActionListener(new KnowDefaultPlayerUIController.NuggetActionListener() {
            @Override
            public void onCommentClicked() {
                // Nuggets opened from a course have no comment dialog.
                if (!isFromCourse) {
                    showCommentDialog();
                }
            }

            @Override
            public void onNotesClicked() {
                showNotesDialog();
            }

            @Override
            public void onLikeClicked(ImageView imageView, TextView likesView) {
                Helper.likeButtonListener(YoutubePlayerV2Activity.this, imageView, likesView, nugget);
            }

            @Override
            public void onBookmarkClicked(ImageView imageView) {
                // Toggles using isBookmarked, which holds the state from updateBookmarkState or
                // from the last click.
                if (!isBookmarked) {
                    addBookmark(imageView);
                } else {
                    removeBookmark(imageView);
                }
            }

            @Override
            public void onAgreeClicked() {
                // Recorded even when requiresAgreement is false, so a later addBookmark can still
                // pass the agreement on to BookmarkUtil.
                isAgreed = true;
                if (requiresAgreement) {
                    PlaylistActivity.instance.markNuggetCompleted();
                    if (acknowledgeButton != null) {
                        acknowledgeButton.setEnabled(true);
                        acknowledgeButton.setAlpha(1f);
                    }
                }
            }

            @Override
            public void onNuggetConsumed() {
                // Finishing on consumption happens only in agreement sequences where the nugget
                // neither requires an explicit agree nor is already completed in its course;
                // nuggets that must be agreed to wait for onAgreeClicked instead.
                if (requiresAgreement && !nugget.isShouldAgree() && !nugget.isNuggetInCourseCompleted()) {
                    if (PlaylistActivity.instance != null) {
                        PlaylistActivity.instance.markNuggetCompleted();
                    }
                    if (acknowledgeButton != null) {
                        acknowledgeButton.setEnabled(true);
                        acknowledgeButton.setAlpha(1f);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Leaving from the player goes through onBackPressed, so the same landscape
                // handling, stop event and confirmation dialog apply.
                onBackPressed();
            }
        });

        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(YouTubePlayer youTubePlayer) {
                youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // Only the first YouTube item of the payload is played; a null or empty id
                        // shows an error toast instead of loading anything.
                        if (nugget.getPayload().getYoutubeItems().get(0).getId() != null &&
                                !nugget.getPayload().getYoutubeItems().get(0).getId().isEmpty()) {
                            if (autoplayEnabled) {
                                loadOrCueVideo(youTubePlayer, nugget.getPayload().getYoutubeItems().get(0).getId());
                            } else {
                                cueVideoId(youTubePlayer, nugget.getPayload().getYoutubeItems().get(0).getId());
                            }
                        } else {
                            Toast.makeText(YoutubePlayerV2Activity.this, AppResources.string.err_playing_video, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Full-screen enter and exit events from the player UI are forwarded to
                // fullScreenManager.
                addFullScreenListener(youTubePlayer);
            }
        }, true);
    }

    /**
     * Called right after the notes or comment dialog is shown, so playback stops behind the
     * dialog.
     */
    private void pausePlayerIfPlaying() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
    }

    /**
     * Does nothing until loadComments has set both the reference and the listener.
     */
    private void removeCommentListener() {
        if (commentsRef != null && commentListener != null) {
            commentsRef.removeEventListener(commentListener);
        }
    }

    /**
     * Nulls the field after removing the listener, so repeated calls do nothing.
     */
    private void removeAttributesListener() {
        if (attributesUtils != null) {
            attributesUtils.removeListener();
            attributesUtils = null;
        }
    }

    /**
     * Matches the slide animation to the direction the playlist screen reports: forward slides in
     * from the right, back slides in from the left. Without a playlist instance the default
     * transition stays, and any exception here is swallowed so onCreate continues.
     */
    private void overrideExitTransition() {
        try {
            if (PlaylistActivity.instance == null) {
                return;
            }

            if (PlaylistActivity.instance.isNavigatingForward()) {
                overridePendingTransition(
                        R.anim.slide_from_right,
                        R.anim.slide_to_left
                );
            } else if (PlaylistActivity.instance.isNavigatingBack()) {
                overridePendingTransition(
                        R.anim.slide_from_left,
                        R.anim.slide_to_right
                );
            }
        } catch (Exception e) {
        }
    }

    private void setCommentsDetails() {
        playerView.setComments(nugget);
    }

    /**
     * Replaces any earlier listener, then listens on the comments node of this nugget under the
     * current organization. With items already loaded, the query orders by key and starts at the
     * newest item's key with "1" appended (key "k" gives startAt "k1"); with none loaded, it
     * listens on the whole node, whose existing children also arrive through onChildAdded.
     */
    private void loadComments() {
        removeCommentListener();

        commentListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each added child is resolved on its own: the single Comment is wrapped in a
                // one-element list so getCommentedUsers and getCommentListItems can take it.
                Comment comment = dataSnapshot.getValue(Comment.class);
                ArrayList userIds = new ArrayList();
                userIds.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), userIds).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {

                        ArrayList<User> users = (ArrayList<User>) task.getResult();
                        List<CommentListItem> newComments = Helper.getCommentListItems(userIds, users);
                        for (CommentListItem item : newComments) {
                            // check the list already contains the item
                            boolean containsItem = false;
                            containsItem = commentItems.contains(item);
                            // Items already in the list, such as those from the initial page, are
                            // skipped by the contains check.
                            if (!containsItem) {
                                commentItems.add(item);
                            }
                        }
                        // A new adapter is built and set on every arrival instead of notifying the
                        // existing one; sorting before setAdapter keeps the newest comment at the
                        // top.
                        commentsAdapter = new CommentListAdapter(YoutubePlayerV2Activity.this, 0, commentItems);
                        sortComments();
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
        String organization = DataUtils.getOrganization(this);
        commentsRef = Helper.clientOrgRef(this).child(organization).child("comments").child(nugget.getKey());
        String noteLastLiked = "";
        // After sortComments, index 0 is the newest comment, so its key becomes the query's
        // starting point.
        if (commentItems.size() > 0) {
            noteLastLiked = commentItems.get(0).getComment().getKey();
        }
        Query query = noteLastLiked != null && noteLastLiked.isEmpty() ? commentsRef : commentsRef.orderByKey()
                .startAt(commentItems.get(0).getComment().getKey() + 1);
        // Asks Firebase to keep this query's data synced in its local cache.
        query.keepSynced(true);
        query.addChildEventListener(commentListener);
    }

    private void setLikeDetails() {
        playerView.setLike(nugget);
    }

    private void setNotesDetails() {
        playerView.setNotes(nugget, this);
    }

    private void loadClassificationAttributes() {
        classificationType = intentExtras.getString("classificationType", "");
        // An empty classification type or a missing nugget key leaves attributesUtils null, so
        // removeAttributesListener later does nothing.
        if (classificationType.isEmpty() || nugget.getKey() == null || nugget.getKey().isEmpty()) {
            return;
        }

        attributesUtils = new NuggetAttributesUtils();
        // The listener is set before the attributes listener starts, so count callbacks already
        // have a target.
        attributesUtils.setListener(this);
        attributesUtils.setAttributesListener(this, classificationType, nugget.getKey());
    }

    private void showNotesDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(AppResources.layout.activity_notes);

        TextView title = dialog.findViewById(AppResources.id.title);
        WebView notes = dialog.findViewById(AppResources.id.notes);

        title.setTypeface(com.renrirel.knownuggetssdk.modelClasses.Typefaces
                .get(this, Config.FONT_REGULAR));
        title.setText(nugget.getName());
        // Notes are plain text rendered as HTML, so each newline becomes a break: "a\nb" shows on
        // two lines.
        notes.loadDataWithBaseURL(null, nugget.getNotes().replace("\n", "<br>"), "text/html", "utf-8", null);
        dialog.show();
        pausePlayerIfPlaying();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Each opening builds a new full-screen dialog, points commentsList at its list, clears
     * commentItems and reloads the first page, then resets the paging flags before showing.
     */
    void showCommentDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(AppResources.layout.activity_comment);
        com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper.applyDialogInsets(dialog);

        final EditText commentInput = dialog.findViewById(AppResources.id.commentText);
        final ImageView sendComment = dialog.findViewById(AppResources.id.img_commentSend);
        // commentsList is a field so the asynchronous callbacks in fetchInitialComments,
        // fetchMoreComments and loadComments set adapters on the list of the dialog now shown.
        commentsList = dialog.findViewById(AppResources.id.commentsList);

        commentInput.setTypeface(com.renrirel.knownuggetssdk.modelClasses.Typefaces
                .get(this, Config.FONT_REGULAR));

        fetchInitialComments();
        final View commentHeader = dialog.findViewById(AppResources.id.comment_header);
        changeViewColor(commentHeader);
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = commentInput.getText().toString();
                // ignore repeated taps on the send button within two seconds
                if ((SystemClock.elapsedRealtime() - lastCommentClickTime) < 2000) {
                    return;
                }

                // The time is stored before the empty-text check, so an empty tap also starts a
                // new two-second window.
                lastCommentClickTime = SystemClock.elapsedRealtime();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                }
                // Only trimmed, non-blank text is posted, and the input is cleared before posting.
                if (!comment.trim().equals("")) {
                    commentInput.setText("");
                    Helper.postComment(getApplicationContext(), nugget, comment.trim());
                } else {
                    showToast(AppResources.string.please_enter_comment);
                }
            }
        });

        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                // The count is captured when scrolling changes state; 500 ms later, if the last
                // visible position has reached count minus one (10 items, position 9), the next
                // page loads unless paging has ended or is already running.
                final int lastItem = commentsList.getCount();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (commentsList.getLastVisiblePosition() >= lastItem - 1) {
                            if (!noMoreComments && !loadingMoreComments) {
                                fetchMoreComments();
                            }
                        }

                    }
                }, 500);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Reset here because these fields outlive earlier comment dialogs, where paging may have
        // ended.
        noMoreComments = false;
        loadingMoreComments = false;

        dialog.show();
        pausePlayerIfPlaying();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Tells the player view that the comment dialog has closed.
                if (playerView != null) {
                    playerView.setCommentDialogDismissed();
                }
            }
        });
    }

    /**
     * Clears the list, requests up to ten comments starting from 0, resolves their authors and
     * builds list items. Fewer than ten built items, say 7, sets noMoreComments. loadComments runs
     * after this page whether or not any users came back, so its start key comes from the newest
     * comment loaded here.
     */
    public void fetchInitialComments() {
        commentItems.clear();
        Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task1) throws Exception {

                        if (task1.getResult().size() != 0) {
                            ArrayList<User> users = (ArrayList<User>) task1.getResult();
                            // The number of built items, not the number of fetched comments,
                            // decides whether paging ends.
                            int listCount = Helper.getCommentListItems(comments, users).size();

                            if (listCount < 10) {
                                YoutubePlayerV2Activity.this.noMoreComments = true;
                            }

                            commentItems.addAll(Helper.getCommentListItems(comments, users));
                            commentsAdapter = new CommentListAdapter(YoutubePlayerV2Activity.this, 0, commentItems);
                            sortComments();
                            commentsList.setAdapter(commentsAdapter);
                        }

                        loadComments(); //listen for new comments

                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Does nothing until the first page has produced items and an adapter. Requests ten comments
     * using the oldest loaded createdAt as the cursor; results with exactly that time are dropped
     * as the boundary item already shown, so a cursor of 500 with results 500, 480, 470 keeps 480
     * and 470.
     */
    public void fetchMoreComments() {
        if (commentItems.isEmpty() || commentsAdapter == null) {
            return;
        }
        loadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {

                final ArrayList<Comment> comments = task.getResult();
                // Walks backwards so removing by index does not shift entries not yet checked.
                for (int x = comments.size() - 1; x >= 0; x--) {
                    long createdAt = comments.get(x).getCreatedAt();
                    if (createdAt == commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()) {
                        comments.remove(x);
                    }
                }
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task2) throws Exception {

                        ArrayList<User> users = (ArrayList<User>) task2.getResult();
                        int listCount = Helper.getCommentListItems(comments, users).size();
                        if (listCount < 10) {
                            YoutubePlayerV2Activity.this.noMoreComments = true;
                        }

                        commentItems.addAll(Helper.getCommentListItems(comments, users));
                        // The list is sorted in place and the existing adapter is notified instead
                        // of being rebuilt.
                        sortComments();
                        commentsAdapter.notifyDataSetChanged();
                        // Cleared only on this success path, after both requests have returned.
                        loadingMoreComments = false;

                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * Works in two stages. In full screen or landscape it only returns to portrait, with the
     * player sized to 40% of the screen height (a 2000 px tall screen gives 800 px). Otherwise it
     * records a stop event and exits, possibly after a confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        if (this.isFullScreen || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // leave full screen by forcing portrait, then hand the orientation back to the sensor
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            int playerHeight = UIUtils.getScreenHeight(this) * 40 / 100; // player takes 40% of the screen height
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.getScreenWidth(this), playerHeight);
            playerView.setPlayerParams(layoutParams);
            playerView.showControls(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After three seconds the orientation follows the sensor again, so the user
                    // can rotate back into full screen.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 3000);
        } else {
            if (nugget != null && playerView != null) {
                // Reports the second playback had reached when leaving.
                Helper.recordMediaStopEvent(this.getApplicationContext(), nugget.getKey(), playerView.getCurSecond());
            }

            if (isFromPlaylist) {
                View ackView = findViewById(AppResources.id.bAcknowledge);
                if (ackView != null) {
                    // While the acknowledge button is visible and enabled and exit has not been
                    // confirmed, a dialog asks first; its OK callback does nothing so the user
                    // stays, and its cancel callback exits.
                    if (ackView.getVisibility() == View.VISIBLE && ackView.isEnabled() && !exitConfirmed) {
                        AlertDialogHelper.showTitleMessageDialog(this,
                                AppResources.string.retun_to_message,
                                AppResources.string.exit_anyway,
                                "Do you want to exit?",
                                "This message requires you to click CONFIRM.",
                                true,
                                new AlertDialogHelper.OkCancelListener() {
                                    @Override
                                    public void onOkClicked() {}
                                    @Override
                                    public void onCancelClicked() {
                                        // From a playlist, choosing exit returns RESULT_OK and
                                        // finishes directly.
                                        exitConfirmed = true;
                                        setResult(RESULT_OK);
                                        YoutubePlayerV2Activity.this.finish();
                                    }
                                });
                    } else {
                        // setResult comes before finish so the playlist screen receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else {
                View ackView = findViewById(AppResources.id.bAcknowledge);
                if (ackView != null) {
                    if (ackView.getVisibility() == View.VISIBLE && ackView.isEnabled() && !exitConfirmed) {
                        AlertDialogHelper.showTitleMessageDialog(this,
                                AppResources.string.retun_to_message,
                                AppResources.string.exit_anyway,
                                "Do you want to exit?",
                                "This message requires you to click CONFIRM.",
                                true,
                                new AlertDialogHelper.OkCancelListener() {
                                    @Override
                                    public void onOkClicked() {}
                                    @Override
                                    public void onCancelClicked() {
                                        // Outside a playlist, exitConfirmed lets the repeated
                                        // onBackPressed skip the dialog and reach
                                        // super.onBackPressed; the stop event is recorded again on
                                        // that pass.
                                        exitConfirmed = true;
                                        YoutubePlayerV2Activity.this.onBackPressed();
                                    }
                                });
                    } else {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onCommentCountChanged(Double commentCount) {
        // Any positive count marks comments active; zero or less marks them inactive; the count is
        // passed in both cases.
        if (commentCount > 0) {
            if (playerView != null) {
                playerView.setCommentActive(commentCount);
            }
        } else {
            if (playerView != null) {
                playerView.setCommentInActive(commentCount);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Portrait restores the controls and, for playlists, the bottom bar, and clears
        // isFullScreen; landscape hides both and sets it. The third setPlayerSize argument is true
        // only for portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (bottomLayout != null && isFromPlaylist) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            this.isFullScreen = false;
            playerView.showControls(true);
            playerView.setPlayerSize(UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this), true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (bottomLayout != null && isFromPlaylist) {
                bottomLayout.setVisibility(View.GONE);
            }
            this.isFullScreen = true;
            playerView.showControls(false);
            playerView.setPlayerSize(UIUtils.getScreenWidth(this), UIUtils.getScreenHeight(this), false);
        }
    }

    /**
     * Transition, status bar and screenshot settings are applied before the extras are read; the
     * receiver and its filter are created even when no extras arrive, so onResume can still
     * register them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overrideExitTransition();
        applyWhiteStatusBar();
        preventScreenShot(getWindow());

        intentExtras = getIntent().getExtras();
        connectivityReceiver = new ConnectivityReceiver();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (intentExtras != null) {
            nugget = (Nugget) intentExtras.getSerializable("nugget");
            playlistNugget = (Nugget) intentExtras.getSerializable("pl_nugget");
            author = (User) intentExtras.getSerializable("author");
            isFromPlaylist = intentExtras.getBoolean("is_from_playlist", false);
            requiresAgreement = intentExtras.getBoolean("sequence");
            isFromCourse = intentExtras.getBoolean("is_from_course");
            showMicroNotes = intentExtras.getBoolean("shouldShowMicroNot", false);
            isConsumed = intentExtras.getBoolean("isConsumed", false);
            autoplayEnabled = SharePrefUtils.getBoolean(this, "Knownuggets", "autoplay_video", false);

            // The course id is the playlist nugget's key, so playlistNugget is expected whenever
            // "is_from_course" is set.
            if (isFromCourse && nugget != null) {
                nugget.setCourseId(playlistNugget.getKey());
            }

            // Without a nugget or an author the method returns before setContentView, leaving no
            // layout and no player.
            if (nugget == null || author == null) {
                return;
            }
            // Registered before the layout exists, which is why the count callbacks check
            // playerView for null.
            loadClassificationAttributes();

            setContentView(AppResources.layout.activity_youtube_player_v2);
            initViews();
            setupPlayer();

            // Starting in landscape from a playlist hides the bottom bar at once, because
            // onConfigurationChanged handles only later rotations.
            if (isFromPlaylist && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches both database listeners so they stop calling into this finished activity.
        super.onDestroy();
        removeAttributesListener();
        removeCommentListener();
    }

    @Override
    public void onLikeCountChanged(Double likeCount) {
        // A count of zero shows the like icon inactive and any other count active; the count text
        // is updated in both cases.
        if (likeCount == 0) {
            if (playerView != null) {
                playerView.setLikeInActive();
            }
        } else {
            if (playerView != null) {
                playerView.setLikeActive(likeCount);
            }
        }

        if (playerView != null) {
            playerView.setLikeCount(likeCount);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For the sticky connectivity action, registerReceiver returns the current sticky intent;
        // it is kept so the receiver ignores the matching delivery that follows registration.
        stickyIntent = registerReceiver(connectivityReceiver, connectivityFilter);
    }

    /**
     * Course nuggets hide the bookmark icon; otherwise BookmarkUtil is asked asynchronously, and
     * its answer sets both the icon and isBookmarked.
     */
    public void updateBookmarkState() {
        if (isFromCourse) {
            playerView.hideBookMark();
            return;
        }
        BookmarkUtil.isNuggetBookmarked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                if (task.getResult()) {
                    playerView.setBookMark(true);
                    isBookmarked = true;
                } else {
                    playerView.setBookMark(false);
                    isBookmarked = false;
                }
                return null;
            }
        });
    }

    /**
     * Turns system connectivity changes into the app broadcasts "INTERNET_AVAILABLE" and
     * "INTERNET_UNAVAILABLE", with a toast when the connection is lost.
     */
    public class ConnectivityReceiver extends
            BroadcastReceiver {
        private boolean isConnectivityChange(Intent intent) {
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (this.isConnectivityChange(intent)) {
                // The first delivery after registration carries the state that already existed;
                // clearing stickyIntent skips it once, so only later changes are reported.
                if (stickyIntent != null) {
                    stickyIntent = null;
                    return;
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

                // A connecting network counts as available; a missing ConnectivityManager or no
                // active network counts as unavailable.
                if (activeNetInfo != null && (activeNetInfo.isConnectedOrConnecting())) {
                    context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));

                } else {
                    context.sendBroadcast(new Intent("INTERNET_UNAVAILABLE"));
                    Toast.makeText(context, AppResources.string.internet_connection_lost, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Orders newest first: the comparator returns -1 when the left item is newer, so createdAt 200
     * sorts before 100; equal times keep their relative order because Collections.sort is stable.
     */
    public void sortComments() {
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem o1, CommentListItem o2) {
                return compareByCreatedAt(o1, o2);
            }

            public int compareByCreatedAt(CommentListItem left, CommentListItem right) {
                return left.getComment().getCreatedAt() == right.getComment().getCreatedAt() ?
                        0 : left.getComment().getCreatedAt() < right.getComment().getCreatedAt() ?
                        1 : -1;
            }
        });
    }

    private void addFullScreenListener(YouTubePlayer youTubePlayer) {
        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                fullScreenManager.enterFullScreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                fullScreenManager.exitFullScreen();
            }
        });
    }

    /**
     * Prefers the nugget's feed agreement time when it is positive, passed with false; otherwise
     * passes 0 with the session's isAgreed flag. The icon and isBookmarked change at once, without
     * waiting for BookmarkUtil.
     */
    public void addBookmark(ImageView view) {
        if (nugget.getFeedAgreedAt() > 0) {
            BookmarkUtil.addBookMark(this, nugget, nugget.getFeedAgreedAt(), false);
        } else if (isAgreed) {
            BookmarkUtil.addBookMark(this, nugget, 0, isAgreed);
        } else {
            BookmarkUtil.addBookMark(this, nugget, 0, false);
        }
        view.setImageResource(AppResources.drawable.bookmark_active);
        isBookmarked = true;
    }

    /**
     * The icon and isBookmarked are flipped immediately after the removal call, without waiting
     * for its result.
     */
    public void removeBookmark(ImageView view) {
        BookmarkUtil.removeBookMark(this, nugget);
        view.setImageResource(AppResources.drawable.bookmark_inactive);
        isBookmarked = false;
    }
}
