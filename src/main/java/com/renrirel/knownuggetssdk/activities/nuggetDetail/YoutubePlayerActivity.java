/*
 * Plays a nugget's first YouTube item in a custom player view and wires the player's notes, like,
 * comment and bookmark actions to dialogs and helpers. onCreate reads the nugget, author and
 * optional playlist extras, picks a layout, sets up the playlist footer, then finds the player and
 * configures it; playback starts once the player reports ready. Comments appear in a dialog that
 * loads a first page of ten, pages older ones on scroll and listens to Firebase for newer ones,
 * all through the shared commentItems list. A connectivity receiver runs only while resumed, and
 * back first leaves landscape or full screen before recording a stop event and closing.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Activity;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper;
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
import java.util.List;
import java.util.Collections;
import java.util.Comparator;

public class YoutubePlayerActivity extends BaseToolbarActivity {

    /**
     * Read from the "nugget" and "author" extras; onCreate sets a layout and builds the player
     * only when both are non-null.
     */
    private Nugget nugget;
    private User author;
    private Nugget playlistNugget;
    /**
     * Playlist length and zero-based index, read from the "Count" and "Pos" extras; both stay 0
     * unless a "Count" extra is present.
     */
    private int count;
    private int position;
    /**
     * Set only when the launch extras contain "Count"; in that mode a plain back press finishes
     * with RESULT_OK instead of the default back handling.
     */
    private boolean isCountMode = false;
    private LinearLayout footer;
    private TextView nextButton;
    private TextView previousButton;
    private TextView playlistTitle;
    private TextView pageIndicator;
    public ListView commentsList;
    private boolean isFromPlaylist;
    /**
     * The one list shared by the first page, paging and the live listener; every adapter is built
     * over this same list, so it is sorted in place and notifying the adapter is enough after
     * appends.
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList();

    private DatabaseReference commentsRef;

    private ChildEventListener commentListener;

    /**
     * Tracks orientation as seen by onConfigurationChanged: true after a switch to landscape,
     * false after one to portrait; onBackPressed reads it to decide whether to leave full screen
     * first.
     */
    private boolean isFullScreen;

    private CommentListAdapter commentAdapter;
    /**
     * Becomes true once a page returns fewer than ten items and stops scroll-triggered paging;
     * showCommentDialog resets it each time the dialog opens.
     */
    boolean noMoreComments = false;
    /**
     * Raised while a page request is in flight so the scroll handler doesn't start a second
     * overlapping request.
     */
    private boolean loadingMoreComments = false;
    /**
     * Elapsed-realtime stamp of the last accepted send tap, used for the two-second debounce in
     * the comment dialog.
     */
    private long lastClickTime = 0;

    /**
     * Mirrors the bookmark icon state and decides whether a bookmark tap adds or removes.
     */
    public Boolean isBookmarked = false;

    private YouTubePlayerView playerView;
    private FullScreenManager fullScreenManager = new FullScreenManager(this);

    private IntentFilter connectivityFilter;
    /**
     * Holds the sticky broadcast returned when the receiver is registered, so the receiver can
     * drop that first delivery.
     */
    private Intent stickyIntent;
    public ConnectivityReceiver connectivityReceiver;

    /**
     * Must run before setupPlayer, which dereferences playerView on its first line.
     */
    private void initViews() {
        playerView = findViewById(AppResources.id.youtube_player_view);
    }

    private void setupPlayer() {
        // Registering the view as a lifecycle observer lets it follow the activity's lifecycle
        // events without manual forwarding.
        getLifecycle().addObserver(playerView);

        int screenWidth = UIUtils.getScreenWidth(this);
        int screenHeight = UIUtils.getScreenHeight(this);
        int orientation = getResources().getConfiguration().orientation;

        // The player is sized from the current screen width, height and orientation, and also
        // receives the raw launch extras.
        playerView.init(
                this,
                screenWidth,
                screenHeight,
                orientation,
                getIntent().getExtras()
        );

        playerView.setNuggetDetails(
                this,
                nugget,
                playlistNugget,
                author,
                count,
                position,
                isCountMode
        );

        // These each push nugget data into playerView's controls, so they run after init and
        // setNuggetDetails have configured the view.
        setupNotes();
        setupLike();
        setupComments();
        setBookMark();

        playerView.setNuggetActionListener(
                new KnowDefaultPlayerUIController.NuggetActionListener() {

                    @Override
                    public void onAgreeClicked() {

                    }

                    @Override
                    public void onNotesClicked() {
                        showNotesDialog();
                    }

                    @Override
                    public void onCommentClicked() {
                        showCommentDialog();
                    }

                    @Override
                    public void onLikeClicked(android.widget.ImageView likeIcon, android.widget.TextView likeCount) {
                        Helper.likeButtonListener(
                                YoutubePlayerActivity.this,
                                likeIcon,
                                likeCount,
                                nugget
                        );
                    }

                    @Override
                    public void onBookmarkClicked(android.widget.ImageView bookmarkIcon) {
                        // The tap toggles on the cached flag: when not bookmarked it adds,
                        // otherwise it removes, and each branch updates the flag itself.
                        if (!isBookmarked) addBookmark(bookmarkIcon);
                        else removeBookmark(bookmarkIcon);
                    }

                    @Override
                    public void onNuggetConsumed() {

                    }

                    @Override
                    public void onFinish() {
                        finish();
                    }
                }
        );

        playerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(YouTubePlayer player) {
                player.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // Only the first YouTube item of the payload is played, so the payload
                        // must hold at least one item.
                        loadOrCueVideo(
                                player,
                                nugget.getPayload().getYoutubeItems().get(0).getId()
                        );
                    }
                });

                addFullScreenListener(player);
            }
        }, true);

    }

    /**
     * Chooses loadVideo, starting from second 0, only when the activity is in the RESUMED state;
     * in any other state, for example when the player becomes ready while the activity is paused,
     * it only cues the same video.
     */
    private void loadOrCueVideo(YouTubePlayer player, String videoId) {
        if (getLifecycle().getCurrentState()
                == Lifecycle.State.RESUMED) {

            player.loadVideo(videoId, 0f);
        } else {
            player.cueVideo(videoId, 0f);
        }
    }

    /**
     * Both playback helpers check for a null view and the current playing state, so calling them
     * when already paused or already playing does nothing.
     */
    private void pausePlayer() {
        if (playerView != null && playerView.isPlaying()) {
            playerView.pause();
        }
    }

    private void resumePlayback() {
        if (playerView != null && !playerView.isPlaying()) {
            playerView.play();
        }
    }

    /**
     * Removes the live listener from the last comments reference; a no-op if no subscription was
     * made yet.
     */
    private void detachCommentListener() {
        if (commentsRef != null && commentListener != null) {
            commentsRef.removeEventListener(commentListener);
        }
    }

    private void setupComments() {
        playerView.setComments(nugget);
    }

    /**
     * Detaching first keeps repeated dialog openings from stacking several listeners on the same
     * reference.
     */
    private void subscribeToComments() {
        detachCommentListener();
        commentListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // Each added child is handled alone: it is wrapped in a one-element list so the
                // same user lookup and list-item helpers used for pages can be reused.
                Comment comment1 = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList<Comment>();
                comments.add(comment1);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(@NonNull Task<List<User>> task) throws Exception {
                        ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                        ArrayList<CommentListItem> commentListItems = Helper.getCommentListItems(comments, commentedUsers);

                        // contains relies on CommentListItem equality, so a comment already loaded
                        // by a page is skipped only as far as that equality matches it.
                        for (CommentListItem item : commentListItems) {
                            if (!commentItems.contains(item)) {
                                commentItems.add(item);
                            }
                        }

                        // A new adapter is built over the shared list and attached on every added
                        // comment, after sorting so the newest comment shows first.
                        commentAdapter = new CommentListAdapter(YoutubePlayerActivity.this, 0, commentItems);
                        sortCommentItems();
                        commentsList.setAdapter(commentAdapter);
                        return null;
                    }
                });
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };

        String org = DataUtils.getOrganization(this);

        // Comments live under the organization node, then "comments", then the nugget's key.
        commentsRef = Helper.clientOrgRef(this).child(org)
                .child("comments")
                .child(nugget.getKey());

        // After sorting, index 0 holds the newest loaded comment; with nothing loaded the key is
        // empty and the whole reference is listened to. Example: newest key "abc" gives a query
        // starting at "abc1", which sorts after "abc", so that comment isn't delivered again.
        String firstCommentKey =
                commentItems.size() > 0
                        ? commentItems.get(0).getComment().getKey()
                        : "";

        // Only listen for comments newer than the newest one already loaded
        Query query =
                (firstCommentKey != null && firstCommentKey.isEmpty())
                        ? commentsRef
                        : commentsRef.orderByKey()
                        .startAt(firstCommentKey + "1");

        // keepSynced keeps this query's data cached and synced locally while the listener is
        // attached.
        query.keepSynced(true);
        query.addChildEventListener(commentListener);
    }

    /**
     * Turns system connectivity changes into the app-level "INTERNET_AVAILABLE" and
     * "INTERNET_UNAVAILABLE" broadcasts, and shows a toast when the connection is lost.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        private boolean isConnectivityChange(Intent intent) {
            return (ConnectivityManager.CONNECTIVITY_ACTION).equals(intent.getAction());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isConnectivityChange(intent)) {
                // Skip the sticky broadcast delivered on registration
                if (stickyIntent != null) {
                    stickyIntent = null;
                    return;
                }

                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager is treated the same as having no active network.
                NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
                } else {
                    context.sendBroadcast(new Intent("INTERNET_UNAVAILABLE"));
                    Toast.makeText(context, AppResources.string.internet_connection_lost, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setupLike() {
        playerView.setLike(nugget);
    }
    private void setupNotes() {
        playerView.setNotes(nugget, this);
    }


    private void showNotesDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(AppResources.layout.activity_notes);
        TextView title = dialog.findViewById(AppResources.id.title);
        WebView notes = dialog.findViewById(AppResources.id.notes);

        title.setTypeface(Typefaces.get(this, Config.FONT_REGULAR));
        title.setText(nugget.getName());

        // Newlines become <br> because the notes are rendered as HTML, where plain line breaks
        // would collapse.
        notes.loadDataWithBaseURL(null, nugget.getNotes().replace("\n", "<br>"),
                "text/html", "utf-8", null);

        dialog.show();

        // Playback pauses while the notes dialog is open and resumes through the dismiss listener.
        pausePlayer();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                resumePlayback();
            }
        });
    }

    /**
     * Removes the stored bookmark, then switches the icon to inactive and clears the flag so the
     * next tap adds again.
     */
    public void removeBookmark(ImageView bookMarkIcon) {
        BookmarkUtil.removeBookMark(this, nugget);
        bookMarkIcon.setImageResource(AppResources.drawable.bookmark_inactive);
        isBookmarked = false;
    }

    /**
     * Clears the shared list, then requests a page of ten comments with a cursor of 0 and resolves
     * their authors before building list items.
     */
    public void loadInitialComments() {
        commentItems.clear();
        Helper.getComments(this, nugget.getKey(), 10, 0).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(@NonNull Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(@NonNull Task<List<User>> task) throws Exception {
                        // When no users come back the list stays empty, but the live subscription
                        // still starts below.
                        if (task.getResult().size() != 0) {
                            ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                            ArrayList<CommentListItem> commentListItems = Helper.getCommentListItems(comments, commentedUsers);
                            // A short page means the end was reached: for example seven items set
                            // noMoreComments, so scrolling never asks for more.
                            if (commentListItems.size() < 10) {
                                noMoreComments = true;
                            }
                            commentItems.addAll(Helper.getCommentListItems(comments, commentedUsers));
                            commentAdapter = new CommentListAdapter(YoutubePlayerActivity.this, 0, commentItems);
                            sortCommentItems();
                            commentsList.setAdapter(commentAdapter);
                        }
                        // Subscribing only after the first page is in the list lets
                        // subscribeToComments start its query after the newest loaded key.
                        subscribeToComments();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Uses the createdAt of the last item, the oldest after sorting, as the cursor for the next
     * page of ten; it needs at least one loaded comment.
     */
    public void loadMoreComments() {
        loadingMoreComments = true;
        Helper.getComments(this, nugget.getKey(), 10, commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(@NonNull Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                // The page can include the boundary comment again, so entries with the same
                // createdAt are dropped; i-- rechecks the element that shifted into slot i.
                // Example: [t=50, t=40] with last loaded t=50 leaves [t=40].
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getCreatedAt() == commentItems.get(commentItems.size() - 1).getComment().getCreatedAt())
                        comments.remove(i--);
                }
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(@NonNull Task<List<User>> task) throws Exception {
                        ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                        ArrayList<CommentListItem> commentListItems = Helper.getCommentListItems(comments, commentedUsers);
                        if (commentListItems.size() < 10) {
                            noMoreComments = true;
                        }
                        commentItems.addAll(Helper.getCommentListItems(comments, commentedUsers));
                        sortCommentItems();
                        // The adapter already wraps commentItems, so notifying it is enough after
                        // the in-place append and sort.
                        commentAdapter.notifyDataSetChanged();
                        loadingMoreComments = false;
                        return null;
                    }
                });
                return null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In full screen or landscape, back first forces portrait and restores a player 40% of the
        // screen height; for example a 2000-pixel-high screen gives an 800-pixel player.
        if (isFullScreen || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            final int screenHeight = UIUtils.getScreenHeight(this);
            int portraitHeight = screenHeight * 40 / 100;
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            UIUtils.getScreenWidth(this),
                            portraitHeight
                    );
            playerView.setPlayerParams(params);
            playerView.showControls(true);
            // After 3000 ms the lock is lifted back to sensor orientation so rotating the device
            // works again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 3000);
        } else {
            // The stop event records the nugget key and the player's current second before the
            // activity closes.
            if (nugget != null && playerView != null)
                Helper.recordMediaStopEvent(getApplicationContext(), nugget.getKey(),
                        playerView.getCurSecond());
            if (isCountMode) {
                setResult(Activity.RESULT_OK);
                finish();
            } else super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The footer is shown only in portrait and only for playlist launches; controls are shown
        // in portrait and hidden in landscape, and the player is resized to the new screen size
        // each way.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (footer != null && isFromPlaylist) {
                footer.setVisibility(View.VISIBLE);
            }
            isFullScreen = false;
            playerView.showControls(true);
            playerView.setPlayerSize(
                    UIUtils.getScreenWidth(this),
                    UIUtils.getScreenHeight(this),
                    true
            );
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (footer != null && isFromPlaylist) {
                footer.setVisibility(View.GONE);
            }
            isFullScreen = true;
            playerView.showControls(false);
            playerView.setPlayerSize(
                    UIUtils.getScreenWidth(this),
                    UIUtils.getScreenHeight(this),
                    false
            );
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the window draw the system bar background so the status bar can take the primary
        // colour.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(AppResources.color.knowColorPrimary));
        preventScreenShot(getWindow());
        
        final Bundle bundle = getIntent().getExtras();
        // The receiver and filter are created even without extras, because onResume and onPause
        // register and unregister it unconditionally.
        connectivityReceiver = new ConnectivityReceiver();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (bundle != null) {
            nugget = (Nugget) bundle.getSerializable("nugget");
            playlistNugget = (Nugget) bundle.getSerializable("pl_nugget");
            author = (User) bundle.getSerializable("author");
            isFromPlaylist = bundle.getBoolean("is_from_playlist", false);
            // Without both the nugget and the author no layout is set and nothing below runs.
            if (nugget != null && author != null) {
                if (isFromPlaylist) {
                    setContentView(AppResources.layout.activity_youtube_player_1);
                    nextButton = findViewById(AppResources.id.ivNext);
                    previousButton = findViewById(AppResources.id.ivPrevious);
                    playlistTitle = findViewById(AppResources.id.tvPlaylistTitle);
                    pageIndicator = findViewById(AppResources.id.tvCurrentPage);
                    footer = findViewById(AppResources.id.footer);
                    bundle.getString("playlist_name");

                    // Going back finishes this screen, then asks the playlist screen's static
                    // instance to move to the previous page; that instance must still exist.
                    previousButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only for positions from 1 to count, so the first item (position 0)
                            // has no previous.
                            if (position > 0 && position <= count) {
                                finish();
                                PlaylistActivity.instance.navigateTo(position - 1, false, true);
                                PlaylistActivity.instance.onPageChanged();
                            }
                        }
                    });

                    nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Navigates to position + 1 through the same playlist instance after
                            // finishing this screen.
                            if (position <= count) {
                                finish();
                                PlaylistActivity.instance.navigateTo(position + 1, true, false);
                                PlaylistActivity.instance.onPageChanged();
                            }
                        }
                    });
                    // In landscape the footer starts hidden, matching onConfigurationChanged.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        footer.setVisibility(View.GONE);
                    }
                }else {
                    setContentView(AppResources.layout.activity_youtube_player);
                }

                // count and position are read here, before setupPlayer passes them to the player
                // view.
                if (bundle.containsKey("Count")) {
                    isCountMode = true;
                    count = bundle.getInt("Count");
                    position = bundle.getInt("Pos", 0);
                    if (isFromPlaylist) {
                        // Footer cases: a single item hides previous and relabels next as done;
                        // the first of several hides previous; the last shows previous; any middle
                        // item shows both. Example: count 3, position 2 takes the last-item
                        // branch.
                        if (count == 1) {
                            footer.setVisibility(View.VISIBLE);
                            previousButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                            nextButton.setText(AppResources.string.done);
                        } else if (position == 0 && count > 1) {
                            footer.setVisibility(View.VISIBLE);
                            previousButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        } else if (position == count - 1) {
                            footer.setVisibility(View.VISIBLE);
                            previousButton.setVisibility(View.VISIBLE);
                        } else {
                            footer.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.VISIBLE);
                            previousButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // initViews must precede setupPlayer, which uses playerView immediately.
                initViews();
                setupPlayer();

                // Repeated after setupPlayer so the footer stays hidden in landscape after the
                // count-mode branch may have made it visible.
                if (isFromPlaylist && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    footer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while the
        // activity is in the foreground.
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registerReceiver returns the current sticky connectivity broadcast, if any; storing it
        // lets the receiver ignore the copy delivered on registration.
        stickyIntent = registerReceiver(connectivityReceiver, connectivityFilter);
    }

    @Override
    protected void onDestroy() {
        // Detaching the live listener stops comment callbacks from reaching the list and adapters
        // after the activity is gone.
        detachCommentListener();
        super.onDestroy();
    }

    void showCommentDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(AppResources.layout.activity_comment);
        EdgeToEdgeHelper.applyDialogInsets(dialog);
        final EditText commentText = dialog.findViewById(AppResources.id.commentText);
        final ImageView img_commentSend = dialog.findViewById(AppResources.id.img_commentSend);
        // commentsList is taken from this dialog before loadInitialComments, whose callbacks
        // attach an adapter to it.
        commentsList = dialog.findViewById(AppResources.id.commentsList);

        commentText.setTypeface(Typefaces.get(this, Config.FONT_REGULAR));

        loadInitialComments();

        img_commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View section1View) {
                final String commentValue = commentText.getText().toString();
                // Taps within 2000 ms of the last accepted one are ignored: a tap at 10,000 ms
                // followed by one at 11,500 ms does nothing.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                //noinspection ConstantConditions
                if (imm != null)
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                // Whitespace-only input shows a prompt instead of posting; otherwise the trimmed
                // text is posted and the field cleared.
                if (!commentValue.trim().equals("")) {
                    commentText.setText("");
                    Helper.postComment(getApplicationContext(), nugget, commentValue.trim());
                } else {
                    showToast(AppResources.string.please_enter_comment);
                }

            }
        });

        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView absListView, int scrollState) {
                // The item count is captured when the scroll state changes, and 500 ms later
                // paging starts if the last visible row reaches that count minus one: with 10
                // items, row 9 visible triggers loadMoreComments.
                final int loadedCommentsCount = commentsList.getCount();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (commentsList.getLastVisiblePosition() >= loadedCommentsCount - 1) {
                            if (!noMoreComments && !loadingMoreComments) {
                                loadMoreComments();
                            }
                        }
                    }
                }, 500);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }

        });

        // Each new dialog starts with paging enabled and no request marked in flight.
        noMoreComments = false;
        loadingMoreComments = false;
        dialog.show();

        // As with notes, playback pauses while the dialog is open and resumes on dismiss.
        pausePlayer();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                resumePlayback();
            }
        });

    }

    /**
     * Asks BookmarkUtil whether the nugget is bookmarked, then sets the player's bookmark control
     * and the cached flag to the same answer.
     */
    public void setBookMark() {
        BookmarkUtil.isNuggetBookmarked(this, nugget)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(@NonNull Task<Boolean> task) throws Exception {
                        if (task.getResult()) {
                            playerView.setBookMark(true);
                            isBookmarked = true;
                        }
                        else {
                            playerView.setBookMark(false);
                            isBookmarked = false;
                        }
                        return null;
                    }
                });
    }

    /**
     * Sorts the shared list in place by createdAt, newest first: an older first item returns 1 so
     * it sorts after; equal timestamps return 0 and keep their order.
     */
    public void sortCommentItems() {
        // Newest comments first
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem commentListItem, CommentListItem t1) {
                if (commentListItem.getComment().getCreatedAt() == t1.getComment().getCreatedAt())
                    return 0;
                else if (commentListItem.getComment().getCreatedAt() < t1.getComment().getCreatedAt())
                    return 1;
                else
                    return -1;
            }
        });
    }

    /**
     * Forwards the player view's full-screen enter and exit events to the FullScreenManager
     * created with this activity.
     */
    private void addFullScreenListener(YouTubePlayer player) {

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
     * Switches the icon to active and sets the flag so the next tap removes.
     */
    public void addBookmark(ImageView bookmarkIcon) {
        bookmarkIcon.setImageResource(AppResources.drawable.bookmark_active);
        isBookmarked = true;
    }

}
