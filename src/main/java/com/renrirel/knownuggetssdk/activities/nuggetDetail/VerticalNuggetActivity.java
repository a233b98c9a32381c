/*
 * Shows a nugget's images in a vertical carousel with per-image audio, plus like, comment and save
 * actions. onCreate binds views and reads intent extras in init. showImages then builds
 * index-aligned lists of image URLs, audio URLs and hotspot data and passes them to setupCarousel,
 * whose callback loads each page, plays its audio and records the URL to save. SCORM pages go
 * through loadCarouselImage, HotSpotImageListener and HotSpotPositionTask, which share the
 * carousel, player, hotSpotView, hotSpotCallback and imageCount fields with this class. Comments
 * load ten at a time in a dialog and stay live through a Firebase child listener.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import callbacks.HotSpotCallback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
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
import com.renrirel.knownuggetssdk.customViews.HotSpotView;
import com.renrirel.knownuggetssdk.customViews.fresco.FrescoHotSpotImageView;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.HotSpot;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.DownloadManagerWrapper;
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

import adapters.CommentListAdapter;

import app.nugget.stats.NuggetStats;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@UnstableApi
public class VerticalNuggetActivity extends NuggetDetailActivity implements NuggetAttributesUtils.NuggetAttributeListener, View.OnClickListener, NuggetDetailActivity.ProgressListener {

    /**
     * These fields are package-private so the hotspot helper classes can advance the carousel,
     * swap the overlay and its tap handler, and rewind the audio.
     */
    ImageCarousel carousel;
    HotSpotView hotSpotView;
    HotSpotCallback hotSpotCallback;
    ExoPlayer player;
    private boolean isFromFeed;
    ImageCarousel posterCarousel;
    Bundle extras;
    Nugget nugget;
    TextView likeCountView;
    TextView likeLabel;
    TextView commentCountView;
    TextView commentLabel;
    private boolean isLiked;
    ImageView likeIcon;
    ImageView commentIcon;
    LinearLayout attributeLayout;
    RelativeLayout likeLayout;
    RelativeLayout saveLayout;
    RelativeLayout commentLayout;
    LinearLayout likeCommentLayout;
    private String classificationType;
    /**
     * Set to 1 when the intent says the nugget was liked and 0 otherwise; it holds -1 only before
     * init runs.
     */
    int likeState = -1;
    boolean likedAtStart = false;
    /**
     * Time of the last accepted send tap, on the elapsedRealtime clock, used for a 2000 ms
     * debounce.
     */
    private long lastCommentClickTime = 0;
    /**
     * Paging guards. noMoreComments is set once a page returns fewer than ten items, and
     * loadingMoreComments is true while a page request is running. showCommentDialog resets both.
     */
    boolean noMoreComments = false;
    private boolean loadingMoreComments = false;
    /**
     * Kept sorted newest first by sortComments. Index 0 is the newest comment and the last entry
     * the oldest; the live listener and paging rely on this order.
     */
    ArrayList<CommentListItem> comments = new ArrayList<>();
    /**
     * Counts send taps during this activity; the dismiss handler adds it to the nugget's count for
     * display.
     */
    int commentsPosted = 0;
    CommentListAdapter commentAdapter;
    private ListView commentsList;
    /**
     * URL of the page the carousel last showed; onSaveClicked saves this image.
     */
    private String imageUrl;
    Nugget playlistNugget;
    boolean isFromCourse;
    private TextView previousButton;
    private TextView nextButton;
    private TextView playlistTitle;
    /**
     * True when the intent carried a Count extra; onBackPressed then closes the playlist screen
     * too.
     */
    boolean hasCount = false;
    private boolean shouldRefresh = true;
    private String pendingText = "";
    private boolean hasPendingSave = false;
    /**
     * Time of the last accepted like tap, used for a 500 ms debounce.
     */
    private long lastLikeClickTime = 0;
    private Handler handler = new Handler();
    private DatabaseReference commentsRef;
    private ChildEventListener commentListener;
    private NuggetAttributesUtils attributesUtils;
    private boolean shouldShowMicroNot = false;
    private boolean isConsumed = false;
    private boolean isDownloadEnabled = false;
    private boolean isScorm = false;
    /**
     * Number of images, set by showImages, which HotSpotClickHandler compares with the value
     * swipeNext returns. It stays -1 until images are shown.
     */
    int imageCount = -1;
    private long commentCount = 0;

    /**
     * Does nothing until attachCommentListener has run. It is called before re-attaching, when the
     * dialog is dismissed after posting, and in onDestroy.
     */
    private void removeCommentListener() {
        if (commentsRef != null && commentListener != null) {
            commentsRef.removeEventListener(commentListener);
        }
    }

    /**
     * A null token removes every pending callback and message on this handler.
     */
    private void removeHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unregisters the attribute listener set up in setupAttributes and drops the reference, so a
     * second call does nothing.
     */
    private void releaseAttributes() {
        if (attributesUtils != null) {
            attributesUtils.removeListener();
            attributesUtils = null;
        }
    }

    /**
     * Picks the slide direction from the playlist screen's navigation state. With no playlist
     * instance, or with neither direction set, the default transition stays. Any exception is
     * caught so onCreate carries on.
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

    private void showImages() {
        // With no images, a toast is shown and the activity closes.
        if (nugget == null || nugget.getPayload() == null || nugget.getPayload().getImages() == null || nugget.getPayload().getImages().isEmpty()) {
            showToast(AppResources.string.images_not_available);
            finish();
        } else {
            // The three lists are filled in step, one entry per image, so index i in each list
            // refers to the same page. Example: image A with audio and image B without give audios
            // [A's audio URL, ""] and imageCount 2.
            ArrayList<String> images = new ArrayList<>();
            ArrayList<String> audios = new ArrayList<>();
            ArrayList<ArrayList> hotspots = new ArrayList<>();
            for (ImageItem image : nugget.getPayload().getImages()) {
                images.add(image.getUrl());
                // Audio is cached before playback. An image without audio gets an empty string,
                // which playAudio ignores, so the indexes stay aligned.
                if (image.getAudioUrl() != null && !image.getAudioUrl().isEmpty()) {
                    audios.add(image.getAudioUrl());
                    CacheMediaUtil.cacheMedia(image.getAudioUrl(), getApplicationContext(), "courseScormData");
                } else {
                    audios.add("");
                }
                if (image.getHotspots() != null) {
                    hotspots.add(image.getHotspots());
                } else {
                    hotspots.add(new ArrayList());
                }
            }
            imageCount = images.size();
            setupCarousel(images, hotspots, audios);
        }
    }

    private void setupListeners() {
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });

        // The save button is hidden when the nugget disables downloads; its click listener is
        // still set below.
        if (getNugget() != null && getNugget().isDisableDownload()) {
            if (saveLayout != null) {
                saveLayout.setVisibility(View.GONE);
            }
        } else {
            if (saveLayout != null) {
                saveLayout.setVisibility(View.VISIBLE);
            }
        }
        saveLayout.setOnClickListener(this::onSaveLayoutClicked);
    }

    /**
     * A course nugget keeps the comment button but disables and dims it. Otherwise the button is
     * hidden when the SDK or the nugget disallows comments, and the count text is hidden when the
     * stored count rounds to zero or less. Example: nugget count 3.0 and NuggetStats 5 show 5;
     * with NuggetStats 0 the nugget's 3 is shown.
     */
    private void updateCommentCount() {
        if (isFromCourse) {
            if (commentLayout != null) {
                commentLayout.setEnabled(false);
                commentLayout.setAlpha(0.5f);
            }
        } else {
            if (!KnowNuggetsSDK.getInstance().isCommentingAllowed() || !nugget.getPreferences().isAllowComments()) {
                commentLayout.setVisibility(View.GONE);
                return;
            }
            if (Math.round(nugget.getComments()) <= 0) {
                commentCountView.setVisibility(View.INVISIBLE);
                return;
            }
            commentCount = Math.round(nugget.getComments());
            if (NuggetStats.INSTANCE.getComments(nugget) != 0) {
                commentCount = Math.round(NuggetStats.INSTANCE.getComments(nugget));
            }
            commentCountView.setText(Long.toString(commentCount));
            commentIcon.setImageResource(AppResources.drawable.know_ic_comment_new);
        }
    }

    private void attachCommentListener() {
        removeCommentListener();
        // Each added child is resolved to its author and merged into comments unless an equal item
        // is already there. The list is then re-sorted and given a new adapter.
        commentListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Comment comment = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> list = new ArrayList<>();
                list.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), list).onSuccess(new Continuation() {
                    @Override
                    public Object then(Task task) throws Exception {
                        ArrayList commentedUsers = (ArrayList) task.getResult();
                        List<CommentListItem> commentListItems = Helper.getCommentListItems(list, commentedUsers);
                        for (CommentListItem commentListItem : commentListItems) {
                            if (!comments.contains(commentListItem)) {
                                comments.add(commentListItem);
                            }
                        }
                        commentAdapter = new CommentListAdapter(VerticalNuggetActivity.this, 0, comments);
                        sortComments();
                        commentsList.setAdapter(commentAdapter);
                        return null;
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // The path is the organisation, then comments, then the nugget's key, under the client
        // organisation reference.
        String org = DataUtils.getOrganization(this);
        commentsRef = Helper.clientOrgRef(this).child(org).child("comments").child(nugget.getKey());
        Query mCommentsReference;
        // comments.get(0) is the newest loaded comment because sortComments orders newest first,
        // and an empty key means nothing is loaded yet. The query below appends "1" to that key so
        // it starts just past it, and that comment is not delivered again.
        String comId = comments.size() > 0 ? (comments.get(0).getComment().getKey()) : "";
        // With no comments loaded, the listener covers the whole comments node, so every existing
        // comment arrives through onChildAdded.
        if (comId != null && comId.isEmpty()) {
            mCommentsReference = commentsRef;
        } else {
            // Only listen for comments newer than the newest one already loaded
            mCommentsReference = commentsRef.orderByKey().startAt(comments.get(0).getComment().getKey() + "1");
        }
        // keepSynced keeps this query's data synced in the local cache.
        mCommentsReference.keepSynced(true);
        mCommentsReference.addChildEventListener(commentListener);
    }

    /**
     * Asynchronous: isLiked and the icon change only when the lookup finishes, so a like tap
     * before then starts from the default false.
     */
    private void loadLikeState() {
        NuggetAttributesUtils.isNuggetLiked(this, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if (task.getResult()) {
                    isLiked = true;
                    likeIcon.setImageResource(AppResources.drawable.know_ic_like_active);
                } else {
                    isLiked = false;
                    likeIcon.setImageResource(AppResources.drawable.know_ic_like_new);
                }
                return null;
            }
        });
    }

    /**
     * Needs a non-empty classificationType extra and a nugget key. Without either, this activity
     * is not registered as the attribute listener.
     */
    private void setupAttributes() {
        classificationType = extras.getString("classificationType", "");
        if (classificationType.isEmpty() || nugget.getKey() == null || nugget.getKey().isEmpty()) {
            return;
        }
        attributesUtils = new NuggetAttributesUtils();
        attributesUtils.setListener(this);
        attributesUtils.setAttributesListener(this, classificationType, nugget.getKey());
    }

    /**
     * A null or empty URL returns before touching the current player, so audio already playing
     * keeps playing. Otherwise any previous player is stopped and released before a new one is
     * built, so at most one player exists at a time.
     */
    private void playAudio(String audioUrl) {
        if (audioUrl == null || audioUrl.isEmpty()) {
            return;
        }

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        player = new ExoPlayer.Builder(this)
                .setTrackSelector(new DefaultTrackSelector(this))
                .setLoadControl(new DefaultLoadControl())
                .build();

        // Audio only: no video surface is attached.
        player.setVideoSurface(null);
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, "KnowNuggetsSDK"));
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(audioUrl));
        // Reads go through the bannerAudio download cache, with the default source as upstream.
        // FLAG_IGNORE_CACHE_ON_ERROR makes reads bypass the cache after a cache error.
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(CacheMediaUtil
                        .getDownloadCache(VerticalNuggetActivity.this,
                                "bannerAudio"))
                .setUpstreamDataSourceFactory(
                        dataSourceFactory)
                .setFlags(
                        CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
                );
        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(cacheDataSourceFactory).
                        createMediaSource(mediaItem);
        player.prepare(mediaSource);

        if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
            player.seekTo(0);
        }
        // Playback starts as soon as the player is ready; the error listener below ignores
        // failures.
        player.setPlayWhenReady(true);

        player.addListener(new Player.Listener() {

            @Override
            public void onPlayerError(PlaybackException error) {
            }
        });
    }

    /**
     * Turns raw hotspot data into one list of HotSpot per input entry. An entry that is not an
     * ArrayList gives an empty list, so positions stay aligned; a map without both x and y is
     * skipped. x and y are cast to long, so they must be stored as Long. Example: [[{x:10, y:20}],
     * null] gives [[HotSpot(10, 20)], []].
     */
    private ArrayList buildHotSpots(ArrayList getHotspots) {
        ArrayList hotSpotsList = new ArrayList<>();
        if (getHotspots != null) {
            for (int i = 0; i < getHotspots.size(); i++) {
                ArrayList<HotSpot> hotspotPerImage = new ArrayList<>();
                if (getHotspots.get(i) instanceof ArrayList) {
                    ArrayList getHotspotArray = ((ArrayList) getHotspots.get(i));
                    for (int j = 0; j < getHotspotArray.size(); j++) {
                        if (getHotspotArray.get(j) instanceof HashMap) {
                            if (((HashMap) getHotspotArray.get(j)).containsKey("x") && ((HashMap) getHotspotArray.get(j)).containsKey("y")) {
                                HotSpot hotSpot = new HotSpot((long) ((HashMap) getHotspotArray.get(j)).get("x"), (long) ((HashMap) getHotspotArray.get(j)).get("y"));
                                Log.d("hotspot x", "" + hotSpot.x);
                                Log.d("hotspot y", "" + hotSpot.y);
                                hotspotPerImage.add(hotSpot);
                            }
                        }
                    }
                }
                hotSpotsList.add(hotspotPerImage);
            }
        }
        return hotSpotsList;
    }

    /**
     * Extras must be non-null. The view lookups come before updateLikes and setupListeners because
     * those use likeLayout, commentLayout and saveLayout.
     */
    private void init() {
        posterCarousel = findViewById(AppResources.id.posterImageCarousel);
        extras = getIntent().getExtras();
        nugget = (Nugget) extras.getSerializable("nugget");
        playlistNugget = (Nugget) extras.getSerializable("pl_nugget");
        isFromFeed = extras.getBoolean("isFromFeed", false);
        likedAtStart = extras.getBoolean(("isLiked"));
        shouldShowMicroNot = extras.getBoolean("shouldShowMicroNot", false);
        isConsumed = extras.getBoolean("isConsumed", false);
        isFromCourse = extras.getBoolean("is_from_course", false);
        attributeLayout = findViewById(AppResources.id.llattribute);
        likeLayout = findViewById(AppResources.id.rlLikeLayoutNew);
        likeCountView = findViewById(AppResources.id.tvLikeCountNew);
        likeLabel = findViewById(AppResources.id.tvLikeNew);
        commentCountView = findViewById(AppResources.id.tvCommentCountNew);
        commentLabel = findViewById(AppResources.id.commentLabel);
        likeIcon = findViewById(AppResources.id.ivLikeNew);
        commentLayout = findViewById(AppResources.id.rlCommentsLayoutNew);
        commentIcon = findViewById(AppResources.id.ivCommentNew);
        saveLayout = findViewById(AppResources.id.rlSaveLayoutNew);
        likeCommentLayout = findViewById(AppResources.id.likeCommentLayout);
        if (nugget != null) {
            isScorm = nugget.isIsScorm();
        }
        // A course nugget takes its course id from the playlist nugget, so the pl_nugget extra
        // must be present in that case.
        if (isFromCourse) {
            nugget.setCourseId(playlistNugget.getKey());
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
        updateLikes();
        setupAttributes();
        setupListeners();
        posterCarousel.hideRotationDonwloadController();
        previousButton = findViewById(AppResources.id.ivPrevious);
        nextButton = findViewById(AppResources.id.ivNext);
        playlistTitle = findViewById(AppResources.id.tvPlaylistTitle);
        if (extras.containsKey("Count")) {
            hasCount = true;
        }
        // SCORM nuggets hide the attribute row.
        if (isScorm) {
            attributeLayout.setVisibility(View.GONE);
        } else {
            attributeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes this activity the like button's click listener and reloads the liked state.
     */
    @Override
    public void updateLikes() {
        likeLayout.setOnClickListener(this);
        loadLikeState();
    }

    /**
     * Starts from an empty list and requests ten comments from time 0, then their authors; fewer
     * than ten items marks the end. The live listener is attached only after this page is merged,
     * so it can start after the newest loaded key. It is attached even when the author lookup
     * returns nothing, and in that case it covers the whole node.
     */
    public void loadComments() {
        comments.clear();
        Helper.getComments(VerticalNuggetActivity.this, nugget.getKey(), 10, 0L).onSuccess(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                final ArrayList<Comment> list = (ArrayList<Comment>) task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), list).onSuccess(new Continuation() {
                    @Override
                    public Object then(Task task) throws Exception {
                        if (((List) task.getResult()).size() != 0) {
                            ArrayList commentedUsers = (ArrayList) task.getResult();
                            List<CommentListItem> commentListItems = Helper.getCommentListItems(list, commentedUsers);
                            if (commentListItems.size() < 10) {
                                noMoreComments = true;
                            }
                            for (CommentListItem commentListItem : commentListItems) {
                                if (!comments.contains(commentListItem)) {
                                    comments.add(commentListItem);
                                }
                            }
                            commentAdapter = new CommentListAdapter(VerticalNuggetActivity.this, 0, comments);
                            sortComments();
                            commentsList.setAdapter(commentAdapter);
                        }
                        attachCommentListener();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Needs at least one loaded comment and an adapter from loadComments. The oldest loaded
     * comment's createdAt is the cursor, and results with that same createdAt are dropped as
     * already shown. Example: oldest loaded at 500 and a response of [500, 480, 470] keep [480,
     * 470]. Items are appended with no duplicate check, then re-sorted.
     */
    public void loadMoreComments() {
        loadingMoreComments = true;
        Helper.getComments(VerticalNuggetActivity.this, nugget.getKey(), 10, comments.get(comments.size() - 1).getComment().getCreatedAt()).onSuccess(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                final ArrayList<Comment> list = (ArrayList<Comment>) task.getResult();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getCreatedAt() == comments.get(comments.size() - 1).getComment().getCreatedAt()) {
                        list.remove(i);
                        // Step back so the element that shifted into slot i is checked too.
                        i--;
                    }
                }
                Helper.getCommentedUsers(getApplicationContext(), list).onSuccess(new Continuation() {
                    @Override
                    public Object then(Task task) throws Exception {
                        ArrayList commentedUsers = (ArrayList) task.getResult();
                        List<CommentListItem> commentListItems = Helper.getCommentListItems(list, commentedUsers);
                        if (commentListItems.size() < 10) {
                            noMoreComments = true;
                        }

                        for (CommentListItem commentListItem : commentListItems) {
                            comments.add(commentListItem);
                        }
                        sortComments();
                        commentAdapter.notifyDataSetChanged();
                        // Cleared only after the page is merged, so the scroll check cannot start
                        // an overlapping request.
                        loadingMoreComments = false;
                        return null;
                    }
                });
                return null;
            }
        });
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
    protected ProgressListener getProgressListener() {
        return this;
    }

    @Override
    protected Nugget getFallbackNugget() {
        return playlistNugget;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the intent had a Count extra or came from a course, the playlist screen is finished
        // as well.
        if ((hasCount || isFromCourse) && PlaylistActivity.instance != null) {
            PlaylistActivity.instance.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.rlLikeLayout) {
            onLikeClicked();
        }
    }

    @Override
    public void onCommentClicked() {
        showCommentDialog();
    }

    @Override
    public void onCommentCountChanged(Double count) {
        if (count > 0.0) {
            commentIcon.setImageResource(AppResources.drawable.know_ic_comment_new);
        } else {
            commentIcon.setImageResource(AppResources.drawable.know_ic_comment_new);
        }
        try {
            // Rounds the pushed count for display, for example 2.6 shows as 3. If formatting
            // fails, the old text stays.
            String finalText = String.valueOf(Math.round(count));
            commentCountView.setText(finalText);
        } catch (Exception e) {
        }
    }

    /**
     * setContentView must come before init, which looks up views. commentCount is seeded from the
     * nugget before updateCommentCount may replace it with the NuggetStats value. Only non-SCORM
     * nuggets show images here; SCORM images arrive later through dismiss.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransition();
        preventScreenShot(this.getWindow());
        setContentView(AppResources.layout.activity_vertical_nugget);
        init();
        initViewsFromIntent();
        updateAcknowledgeState();
        setupNavigationButtons();
        if (nugget != null) {
            setPdfAttachment();
            commentCount = Math.round(nugget.getComments());
            if (!nugget.isIsScorm()) {
                showImages();
            }
        }
        updateCommentCount();
    }

    /**
     * Releases the attribute listener, the live comment listener, pending handler callbacks and
     * the audio player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAttributes();
        removeCommentListener();
        removeHandlerCallbacks();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onLikeClicked() {
        // Taps within 500 ms of the last accepted one are ignored. The UI flips at once, using the
        // shown count, which must parse as an integer. Unliking uses max(1, n) - 1, so "0" stays
        // "0" and "3" becomes "2".
        if (SystemClock.elapsedRealtime() - lastLikeClickTime < 500) {
            return;
        }
        lastLikeClickTime = SystemClock.elapsedRealtime();
        if (isLiked) {
            isLiked = false;

            NuggetAttributesUtils.unLikeNugget(this, nugget);

            likeIcon.setImageResource(AppResources.drawable.know_ic_like_new);
            int likeCount = Integer.parseInt(likeCountView.getText().toString());
            likeCount = Math.max(1, likeCount);
            likeCountView.setText(Integer.toString(likeCount - 1));
            likeCountView.setTextColor(Color.parseColor("#222C2A"));
            likeLabel.setTextColor(Color.parseColor("#222C2A"));
        } else {
            isLiked = true;

            NuggetAttributesUtils.likeNugget(this, nugget);

            likeIcon.setImageResource(AppResources.drawable.know_ic_like_active);
            int likeCount = Integer.parseInt(likeCountView.getText().toString());
            likeCountView.setText(Integer.toString(likeCount + 1));
            likeCountView.setTextColor(getResources().getColor(AppResources.color.knowColorPrimary));
            likeLabel.setTextColor(getResources().getColor(AppResources.color.knowColorPrimary));
        }
    }

    @Override
    public void onLikeCountChanged(Double count) {
        // A zero count shows the plain icon and leaves the colours as they were; any other count
        // sets icon and colours from isLiked.
        if (count == 0) {
            likeIcon.setImageResource(AppResources.drawable.know_ic_like_new);
        } else if (isLiked) {
            likeIcon.setImageResource(AppResources.drawable.know_ic_like_active);
            likeCountView.setTextColor(getResources().getColor(AppResources.color.knowColorPrimary));
            likeLabel.setTextColor(getResources().getColor(AppResources.color.knowColorPrimary));
        } else {
            likeIcon.setImageResource(AppResources.drawable.know_ic_like_new);
            likeCountView.setTextColor(Color.parseColor("#222C2A"));
            likeLabel.setTextColor(Color.parseColor("#222C2A"));
        }
        try {
            String finalText = String.valueOf(Math.round(count));
            likeCountView.setText(finalText);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveClicked() {
        // Saves the page the carousel last showed; needs a network connection and a non-empty
        // imageUrl.
        if (NetworkUtils.isNetworkConnected(this)) {
            if (imageUrl != null && !imageUrl.isEmpty()) {
                downloadOrSaveImage(this, imageUrl);
            } else {
                Toast.makeText(this, AppResources.string.image_url_malformed, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, AppResources.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadOrSaveImage(Context context, String url) {
        // Without storage permission a dialog is shown and nothing is saved; the user must tap
        // save again afterwards.
        if (!PermissionDialogHelper.checkStoragePermission(context)) {
            PermissionDialogHelper.PermissionDialogBuilder permissionDialogBuilder =
                    new PermissionDialogHelper.PermissionDialogBuilder(context);
            permissionDialogBuilder
                    .setStoragePermission(true)
                    .build()
                    .showPermissionAlertDialog(context,
                            context.getString(AppResources.string.download_storage_permission_message));
            return;
        }

        // A URL containing base64 is treated as inline data: the text after the first comma is
        // decoded and written to Download/Know/image<millis>.jpg on external storage. A failure is
        // only printed, with no toast.
        if (url != null && url.contains("base64")) {
            String Fpath = "/" + Environment.DIRECTORY_DOWNLOADS + "/Know/image" + System.currentTimeMillis() + ".jpg";
            try {
                File root = Environment.getExternalStorageDirectory();
                File file = new File(root + Fpath);
                if (file.exists()) {
                    file.delete();
                }
                file.getParentFile().mkdirs();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] decodedString = Base64.decode(url.substring(url.indexOf(",") + 1), Base64.DEFAULT);
                fileOutputStream.write(decodedString);
                fileOutputStream.close();
                Toast.makeText(context, AppResources.string.image_saved, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (url != null) {
            // Any other URL goes to the download manager wrapper.
            DownloadManagerWrapper.downloadImage(context, url);
            Toast.makeText(context, AppResources.string.downloading, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call builds a new full-screen dialog and points commentsList at its list, which
     * loadComments, the live listener and paging then fill. loadComments is asynchronous, so its
     * results arrive after the dialog is shown.
     */
    void showCommentDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(AppResources.layout.activity_comment);
        EdgeToEdgeHelper.applyDialogInsets(dialog);
        changeViewColor(dialog.findViewById(AppResources.id.comment_header));
        final EditText commentText = (EditText) dialog.findViewById(AppResources.id.commentText);
        final ImageView sendComment = (ImageView) dialog.findViewById(AppResources.id.img_commentSend);
        commentsList = (ListView) dialog.findViewById(AppResources.id.commentsList);
        commentText.setTypeface(Typefaces.get(this, Config.FONT_LIGHT));
        loadComments();
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsPosted++;
                String finalText = commentText.getText().toString();
                long currentRealTime = SystemClock.elapsedRealtime();
                long timeDiff = currentRealTime - lastCommentClickTime;
                // A send within 2000 ms of the last accepted one is dropped.
                if (timeDiff < 2000) {
                    return;
                }
                lastCommentClickTime = SystemClock.elapsedRealtime();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }
                // Blank text only shows a prompt. Otherwise the trimmed text is posted and the
                // count view shows the stored commentCount; the visible total grows when the
                // dialog is dismissed.
                if (!finalText.trim().equals("")) {
                    commentText.setText("");
                    commentCountView.setText(Long.toString(commentCount));
                    nugget.setComments(commentCount);
                    NuggetStats.INSTANCE.comments(nugget);
                    Helper.postComment(getApplicationContext(), nugget, finalText.trim());
                } else {
                    showToast(AppResources.string.please_enter_comment);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Example: nugget count 4 and two posts show 6. The live listener is then removed
                // until the dialog opens again.
                if (commentsPosted > 0) {
                    if (!isScorm) {
                        commentCountView.setVisibility(View.VISIBLE);
                        commentCountView.setText(Long.toString(Math.round(nugget.getComments() + commentsPosted)));
                        removeCommentListener();
                    }
                }
            }
        });
        commentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The item count is taken when the scroll state changes. 500 ms later, if the last
                // visible row has reached the end of that count and paging is neither finished nor
                // running, the next page is requested.
                final int lastItem = commentsList.getCount();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (commentsList.getLastVisiblePosition() >= lastItem - 1) {
                            if (!noMoreComments && !loadingMoreComments) {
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
        // Each dialog starts with paging enabled.
        noMoreComments = false;
        loadingMoreComments = false;
        dialog.show();
    }

    public void sortComments() {
        // Orders by createdAt, newest first: returning 1 when o1 is older moves it later. Equal
        // times compare as 0 and keep their order, since Collections.sort is stable.
        Collections.sort(comments, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem o1, CommentListItem o2) {
                if (o1.getComment().getCreatedAt() == o2.getComment().getCreatedAt()) {
                    return 0;
                } else if (o1.getComment().getCreatedAt() < o2.getComment().getCreatedAt()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * urls, hotSpotLists and audioUrls must be index-aligned, as showImages builds them. For each
     * page, SCORM pages load through loadCarouselImage with their hotspots, and other pages mark
     * the nugget consumed when the last page is shown. Every page then plays its own audio and
     * becomes the image to save. The carousel opens at the POS extra, 0 by default.
     */
    public void setupCarousel(final ArrayList urls, final ArrayList hotSpotLists, final ArrayList audioUrls) {
        if (urls != null) {
            carousel = findViewById(AppResources.id.posterImageCarousel);
            ImageListener imageListener = new ImageListener() {
                @Override
                public void setImageForPosition(int position, ImageView imageView, FrameLayout carouselLayout) {
                    if (isScorm && hotSpotLists != null) {
                        ImageLoaderUtils.setProgressiveImageVertical(((SimpleDraweeView) imageView), ((String) urls.get(position)));
                        loadCarouselImage(((String) urls.get(position)), ((ArrayList) hotSpotLists.get(position)), imageView, carouselLayout);
                    } else {
                        ImageLoaderUtils.setProgressiveImageVertical(((FrescoHotSpotImageView) imageView), ((String) urls.get(position)));
                        try {
                            if (urls.size() - 1 == position) {
                                markConsumed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (audioUrls != null) {
                        playAudio(((String) audioUrls.get(position)));
                    }
                    if (urls != null && urls.size() > position) {
                        imageUrl = (String) urls.get(position);
                    }
                }

                @Override
                public void downloadImage(int position, ImageView imageView) {
                }

                @Override
                public void rotateImage(int position, float rotationInDegree, ImageView view) {

                }


            };
            carousel.setImageListener(imageListener, !isScorm);
            carousel.isScorm(isScorm);
            carousel.setPageCount(urls.size(), getIntent().getIntExtra("POS", 0));
        }
    }

    private void onSaveLayoutClicked(View view) {
        onSaveClicked();
    }

    @Override
    public void dismiss() {
        // showImages touches views, so it runs on the UI thread: at once if already there,
        // otherwise posted.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showImages();
            }
        });
    }

    private void loadCarouselImage(String url, ArrayList hotSpot, ImageView fragmentImageView, FrameLayout carouselLayout) {
        // Each load builds new HotSpot objects, since HotSpotPositionTask overwrites their
        // coordinates.
        ArrayList hotSpotList = buildHotSpots(hotSpot);
        ((SimpleDraweeView) fragmentImageView).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // FIT_CENTER matches the fit HotSpotPositionTask computes. The controller listener builds
        // the overlay once the final image is set.
        Uri uri = Uri.parse(url);
        HotSpotImageListener controllerListener = new HotSpotImageListener(VerticalNuggetActivity.this, fragmentImageView, hotSpotList, carouselLayout);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri).setControllerListener(controllerListener).setImageRequest(imageRequest).build();
        ((SimpleDraweeView) fragmentImageView).setController(draweeController);
    }
}
