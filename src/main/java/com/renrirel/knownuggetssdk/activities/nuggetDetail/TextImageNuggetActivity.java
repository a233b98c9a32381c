/*
 * Shows the detail screen for one text-and-image nugget. It reads the Nugget and its author from
 * the intent extras and closes at once if either the extras or the nugget is missing. onCreate
 * then runs a fixed sequence of setup steps that fill the views, load like, bookmark and saved
 * state, and subscribe to live attribute counts. Comments are loaded ten at a time into one shared
 * list that the first page, later pages and a live Firebase listener all add to, kept newest
 * first. Like, comment, acknowledge and save taps are debounced by time. onDestroy detaches the
 * subscriptions.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.customViews.ReadMoreTextView;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.EdgeToEdgeHelper;
import com.renrirel.knownuggetssdk.utils.GifImageView;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

import adapters.CommentListAdapter;
import app.nugget.stats.NuggetStats;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class TextImageNuggetActivity extends NuggetDetailActivity implements View.OnClickListener, NuggetAttributesUtils.NuggetAttributeListener, NuggetDetailActivity.ProgressListener {

    /**
     * Created by initDbHelper during onCreate. updateSaveIcon and updateDownloadStateForNugget
     * return early when it is null, but toggleOfflineSave uses it directly, so save taps depend on
     * onCreate having reached initDbHelper.
     */
    private DBHelper dbHelper;

    /**
     * elapsedRealtime of the last accepted send tap. Taps within 2000 ms of it are ignored. The
     * monotonic clock is used so that changing the wall clock cannot skip or extend the wait.
     */
    private long lastCommentSendTime = 0;

    private ImageView thumbnailView;
    private ImageView downloadIcon;
    private RelativeLayout saveLayout;

    private RelativeLayout notesLayout;

    private Toolbar actionBarToolbar;
    private ImageCarousel imageCarousel;

    private Nugget nugget;
    private User author;
    private TextView wordCountView;

    private ReadMoreTextView titleView;
    private TextView authorNameView;
    private LinearLayout tagLayout;

    private TextView timestampView;
    private TextView likeCountView;
    private TextView commentCountView;
    private TextView bookmarkCountView;
    private Bundle extras;
    /**
     * The viewer's current like state. It is filled asynchronously by loadLikeState and flipped by
     * toggleLike. onLikeCountChanged reads it to choose the icon.
     */
    private boolean liked;

    private RelativeLayout likeLayout;
    private ImageView likeIcon;
    private ImageView bookmarkIcon;
    private ImageView commentIcon;
    private RelativeLayout bookmarkLayout;
    /**
     * Decides whether a bookmark tap adds or removes. loadFavoriteState first seeds it from the
     * "isFav" extra, then setBookMark overwrites it with the stored result.
     */
    private boolean bookmarked;
    private RelativeLayout commentsLayout;
    public TextView notesView;
    private GifImageView gifView;
    private Button acknowledgeButton;
    private RelativeLayout pdfLayout;
    private ImageView pdfIcon;

    private boolean fromFeed;

    /**
     * Set once a fetched page yields fewer than 10 items, which stops the scroll listener from
     * asking for more. It is reset each time the comment dialog opens.
     */
    private boolean noMoreComments;
    /**
     * True while a loadMoreComments request is in flight, so repeated scroll events do not request
     * the same page twice.
     */
    private boolean loadingMoreComments;
    private String classificationType;

    /**
     * Stays empty unless createImagesDirectory ran for an IMGTXT nugget on mounted storage.
     * updateDownloadStateForNugget prefixes each recorded image filename with it.
     */
    private String imagesDirectory = "";

    private CommentListAdapter commentAdapter;
    /**
     * Backs the comment adapter and is shared by the first page, pagination and the live listener.
     * After each sort it is newest first, so index 0 holds the newest comment and the last index
     * holds the oldest. The listener query and the pagination cursor depend on that order.
     */
    private ArrayList<CommentListItem> commentItems = new ArrayList<>();
    private ListView commentsListView;
    /**
     * Both values stay -1 until loadFavoriteState sets them to 0 or 1 from the extras.
     */
    private int favState = -1;
    private int likedState = -1;
    /**
     * Time of the last accepted like tap. toggleLike ignores taps within 500 ms of it.
     */
    private long lastLikeTime = 0;
    /**
     * Time of the last accepted acknowledge. Repeats within 1000 ms are ignored.
     */
    private long lastAcknowledgeTime = 0;
    private boolean acknowledged = false;
    private AlertDialog permissionDialog;
    /**
     * Its pending messages are removed in onDestroy.
     */
    private Handler handler = new Handler();
    private NuggetAttributesUtils attributesUtils;
    /**
     * Together with commentListener, this holds the live comment subscription.
     * startCommentListening replaces both, and removeCommentListener detaches them.
     */
    private DatabaseReference commentsRef;
    private ChildEventListener commentListener;
    private boolean showMicroNot = false;
    private boolean consumed = false;
    private boolean scorm = false;
    private TagGroup tagGroup;


    /**
     * The two finish() checks come before anything reads nugget, because nearly every later step
     * dereferences it without checking. setContentView must come before initViews, since every
     * findViewById call needs the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWhiteStatusBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_text_image_nugget);

        // initViews must run before setupActionBar, because actionBarToolbar is assigned there and
        // setupActionBar does nothing while it is null.
        setupWindowInsets();
        initViews();
        setupActionBar();

        // Kept as a field because loadFavoriteState, loadAttributes, createImagesDirectory and
        // updateDownloadStateForNugget read it again later.
        extras = getIntent().getExtras();
        if (extras != null) {
            nugget = (Nugget) extras.getSerializable("nugget");
            author = (User) extras.getSerializable("author");
            fromFeed = extras.getBoolean("isFromFeed", false);
            showMicroNot = extras.getBoolean("shouldShowMicroNot", false);
            consumed = extras.getBoolean("isConsumed", false);

        } else {
            finish();
            return;
        }
        if (nugget == null) {
            finish();
            return;
        }

        // Runs only after the null checks, since loadLikeState passes nugget on to
        // NuggetAttributesUtils.
        updateLikes();
        initViewsFromIntent();
        markConsumed();
        loadAttributes();
        logAnalyticsEvent();
        updateAcknowledgeState();
        loadFavoriteState();
        // Must come before refreshSaveState. With a null dbHelper, updateSaveIcon only logs an
        // error and leaves the icon unchanged.
        initDbHelper();
        loadMedia();
        showTags();
        showNotesText();
        hideSaveIfOfflineAllowed();
        createImagesDirectory();
        refreshSaveState();
        setupTitleAndAuthor();
        setupComments();
        setBookMark();
        setPdfAttachment();
        // Runs after the steps that configure the notes, comments, like, bookmark and save
        // sections. That way the SCORM hiding is the last visibility change they receive in
        // onCreate.
        hideScormSections();
        courseRedirect();

    }

    /**
     * Detaching the attribute listener, the Firebase comment listener and pending handler messages
     * stops their callbacks from reaching this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeAttributesListener();
        removeCommentListener();
        removeHandlerCallbacks();
    }

    /**
     * If the root view with id activity_video is missing from the layout, default inset handling
     * is kept. Otherwise the root is padded by the system bars. The toolbar loses its top padding
     * because the root padding already clears the status bar.
     */
    private void setupWindowInsets() {
        final View rootView = findViewById(AppResources.id.activity_video);
        final Toolbar toolbar = findViewById(AppResources.id.toolbar);

        if (rootView == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Pad the root view by the system bars
            v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
            );

            // Clear the toolbar's top padding if it exists
            if (toolbar != null) {
                toolbar.setPadding(
                        toolbar.getPaddingLeft(),
                        0,
                        toolbar.getPaddingRight(),
                        toolbar.getPaddingBottom()
                );
            }

            // Returning CONSUMED stops the insets from being dispatched to child views, so they
            // are not applied twice.
            return WindowInsetsCompat.CONSUMED;
        });

        // Forces an inset pass now instead of waiting for the next layout change.
        ViewCompat.requestApplyInsets(rootView);
    }


    /**
     * Swaps the default up arrow for the back_arrow_circle drawable and hides the title text. This
     * happens only when the layout has a toolbar and the support action bar was created.
     */
    private void setupActionBar() {
        if (actionBarToolbar != null) {
            setSupportActionBar(actionBarToolbar);
            Drawable upArrow = getResources().getDrawable(AppResources.drawable.back_arrow_circle);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Only saveLayout gets its click listener here. updateLikes, setBookMark and setupComments
     * attach the others. notesLayout starts hidden. downloadIcon is looked up inside saveLayout,
     * so the save layout must contain the ivDownload view.
     */
    private void initViews() {
        actionBarToolbar = findViewById(AppResources.id.toolbar);
        thumbnailView = findViewById(AppResources.id.ivThumbnail);
        tagLayout = findViewById(AppResources.id.llTagLayout);
        tagGroup = findViewById(AppResources.id.tgPurple);
        saveLayout = findViewById(AppResources.id.rlSaveLayout);
        downloadIcon = saveLayout.findViewById(AppResources.id.ivDownload);
        imageCarousel = findViewById(AppResources.id.imageCarousel);
        wordCountView = findViewById(AppResources.id.tvWordCount);
        notesLayout = findViewById(AppResources.id.rlNotesLayout);
        notesLayout.setVisibility(View.GONE);
        bookmarkLayout = findViewById(AppResources.id.rlBookmarkLayout);
        bookmarkIcon = findViewById(AppResources.id.ivBookmark);
        commentsLayout = findViewById(AppResources.id.rlCommentsLayout);
        commentIcon = findViewById(AppResources.id.ivComment);
        notesView = findViewById(AppResources.id.tvNotes);
        titleView = findViewById(AppResources.id.tvTitle);
        authorNameView = findViewById(AppResources.id.tvAuthorName);
        timestampView = findViewById(AppResources.id.tvTimestamp);
        likeLayout = findViewById(AppResources.id.rlLikeLayout);
        likeIcon = findViewById(AppResources.id.ivLike);
        likeCountView = findViewById(AppResources.id.tvLikeCount);
        commentCountView = findViewById(AppResources.id.tvCommentCount);
        bookmarkCountView = findViewById(AppResources.id.tvBookmarkCount);
        gifView = findViewById(AppResources.id.gifImageView);
        acknowledgeButton = findViewById(AppResources.id.bAcknowledge);
        pdfIcon = findViewById(AppResources.id.ivPdfAttachment);
        pdfLayout = findViewById(AppResources.id.rlPdfAttachmentLayout);

        saveLayout.setOnClickListener(this);
    }

    /**
     * After the superclass work, this routes like taps to onClick and starts the asynchronous
     * lookup of the viewer's like state.
     */
    @Override
    public void updateLikes() {
        super.updateLikes();
        likeLayout.setOnClickListener(this);
        loadLikeState();
    }

    /**
     * A missing key counts the same as false. For example, extras without "isLiked" give
     * likedState 0, and extras with "isFav" true give bookmarked true and favState 1.
     */
    private void loadFavoriteState() {
        if (extras.containsKey("isFav")) {
            if (extras.getBoolean("isFav")) {
                bookmarked = true;
                favState = 1;

            } else {
                bookmarked = false;
                favState = 0;
            }
        } else {
            bookmarked = false;
            favState = 0;
        }
        if (extras.containsKey("isLiked")) {
            if (extras.getBoolean("isLiked")) {
                likedState = 1;

            } else {
                likedState = 0;

            }
        } else {
            likedState = 0;
        }
    }

    /**
     * The icon is set from the stored like result when the task finishes. Until then the icon
     * keeps whatever the layout shows.
     */
    private void loadLikeState() {
        NuggetAttributesUtils.isNuggetLiked(TextImageNuggetActivity.this, nugget)
                .continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        if (task.getResult()) {
                            liked = true;
                            likeIcon.setImageResource(AppResources.drawable.like_active);
                        } else {
                            liked = false;
                            likeIcon.setImageResource(AppResources.drawable.like_inactive);
                        }
                        return null;
                    }
                });
    }

    /**
     * Subscribes only when both the classificationType extra and the nugget key are non-empty.
     * This activity is registered as the listener, so live counts come back through
     * onLikeCountChanged and onCommentCountChanged.
     */
    private void loadAttributes() {
        classificationType = extras.getString("classificationType", "");
        if (classificationType.isEmpty() || nugget.getKey() == null || nugget.getKey().isEmpty()) {
            return;
        }
        attributesUtils = new NuggetAttributesUtils();
        attributesUtils.setListener(this);
        attributesUtils.setAttributesListener(this, classificationType, nugget.getKey());
    }

    /**
     * This is the only place scorm is set. For a SCORM nugget, the attribute row and its divider
     * are hidden, if the divider exists in the layout.
     */
    private void hideScormSections() {
        if (nugget != null && nugget.isIsScorm()) {
            scorm = nugget.isIsScorm();
            notesLayout.setVisibility(View.GONE);
            commentsLayout.setVisibility(View.GONE);
            likeLayout.setVisibility(View.GONE);
            bookmarkLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);
            if (findViewById(AppResources.id.attrBelowLineView) != null) {
                findViewById(AppResources.id.attrBelowLineView).setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no tags, only the outer tagLayout is hidden and tagGroup is left as it is.
     */
    private void showTags() {
        if (nugget.getTags() != null && nugget.getTags().size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            tagGroup.setVisibility(View.VISIBLE);
            List<String> tags = nugget.getTags();
            tagGroup.setTags(tags);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The carousel path is taken only when the payload has a non-empty image list. A null nugget,
     * payload or image list, or an empty list, falls back to the single thumbnail.
     */
    public void loadMedia() {
        if (nugget != null) {
            if (nugget.getPayload() != null) {
                if (nugget.getPayload().getImages() != null) {
                    if (!nugget.getPayload().getImages().isEmpty()) {
                        thumbnailView.setVisibility(View.GONE);
                        setupImageCarousel();
                    } else {
                        loadThumbnail();
                    }
                } else {
                    loadThumbnail();
                }
            } else {
                loadThumbnail();
            }
        } else {
            loadThumbnail();
        }
    }

    /**
     * The image is picked in order: the nugget thumbnail, then the author's avatar when the
     * thumbnail is "", then a default drawable. For example, with thumbnail "" and a null author,
     * image stays "", so the drawable is shown. The cast requires thumbnailView to be a
     * SimpleDraweeView in the layout.
     */
    private void loadThumbnail() {
        thumbnailView.setVisibility(View.VISIBLE);
        String image = nugget.getThumbnail();
        if (image.equals("")) {
            if (author != null) {
                image = author.getAvatar();
            }
        }
        if (image != null && !image.isEmpty()) {
            ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) thumbnailView, image);
        } else {
            ImageLoaderUtils.setImageFromDrawable(thumbnailView);
        }
    }

    /**
     * The first image's content type decides the path. It is lowercased, so "image/GIF" counts as
     * a GIF. On that path only the first image is played in gifView. Otherwise the carousel gets
     * one page per image, starting at page 0. Each page loads its URL lazily, and a tap opens
     * CarouselActivity with every URL and the tapped position.
     */
    public void setupImageCarousel() {
        if (nugget.getPayload().getImages() == null ||
                nugget.getPayload().getImages().isEmpty() ||
                nugget.getPayload().getImages().get(0).getContentType().toLowerCase().contains("gif")) {
            imageCarousel.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            final String gifImage = nugget.getPayload().getImages().get(0).getUrl();
            if (gifImage != null && !gifImage.isEmpty()) {
                gifView.setGifImageUri(nugget.getPayload().getImages().get(0).getUrl(), this);
            }
        } else {
            imageCarousel.setVisibility(View.VISIBLE);
            ImageListener imageListener = new ImageListener() {
                @Override
                public void setImageForPosition(final int position, ImageView imageView, FrameLayout frameLayout) {
                    // If loading throws IllegalArgumentException, the trace is printed and the
                    // page still gets its scale type and click handler below.
                    try {
                        String url = nugget.getPayload().getImages().get(position).getUrl();
                        ImageLoaderUtils.setProgressiveImage((SimpleDraweeView) imageView, url);

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setAdjustViewBounds(true);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Helper.recordSlideshowOpenEvent(getApplicationContext(), nugget.getKey(), 0);

                            // The full URL list is rebuilt on every tap, so the viewer receives
                            // all images in payload order, not just the tapped one.
                            Intent i = new Intent(TextImageNuggetActivity.this, CarouselActivity.class);
                            i.putExtra("nuggetId", nugget.getKey());
                            ArrayList<String> images = new ArrayList<>();
                            for (ImageItem item : nugget.getPayload().getImages()) {
                                images.add(item.getUrl());
                            }
                            // position is the page whose view this callback filled, captured as
                            // final for the click handler.
                            i.putExtra("POS", position);
                            i.putStringArrayListExtra("urls", images);
                            i.putExtra("disableDownload", nugget.isDisableDownload());
                            startActivity(i);

                        }
                    });
                }


                // Download and rotate requests from the carousel take no action in this activity.
                @Override
                public void downloadImage(int pos, ImageView image) {

                }

                @Override
                public void rotateImage(int pos, float angle, ImageView image) {

                }

            };
            // The rotate tool is hidden, and the download control follows the nugget's
            // disableDownload flag.
            imageCarousel.setHideRotateTool(true);
            imageCarousel.setImageListener(imageListener);
            imageCarousel.hideDownLoad(nugget.isDisableDownload());
            imageCarousel.setPageCount(nugget.getPayload().getImages().size(), 0);
        }
    }


    /**
     * Logs a SELECT_CONTENT event carrying the nugget's type and name. It then turns collection on
     * and sets the session timeout to 1000000 ms, about 16.7 minutes. The analytics user ID is set
     * to the nugget key.
     */
    private void logAnalyticsEvent() {

        FirebaseAnalytics mFirebaseAnalytics;
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, nugget.getType());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, nugget.getName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setSessionTimeoutDuration(1000000);
        mFirebaseAnalytics.setUserId(nugget.getKey());

    }

    /**
     * The title collapses to 3 lines with Show More and Show Less toggles. A tap also opens a
     * dialog with the full name. The timestamp uses feedCreatedAt when it is positive and falls
     * back to createdAt.
     */
    public void setupTitleAndAuthor() {
        titleView.setShowingLine(3);
        titleView.setMoreText("Show More");
        titleView.setLessText("Show Less");
        titleView.setText(nugget.getName());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNuggetName(nugget.getName());
            }
        });

        if (nugget.getAuthorName() != null && !nugget.getAuthorName().isEmpty()) {
            authorNameView.setText(nugget.getAuthorName());
        } else {
            authorNameView.setText(AppResources.string.author);
        }

        if (nugget.getFeedCreatedAt() > 0) {
            timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getFeedCreatedAt()));
        } else {
            timestampView.setText(TimeAgo.getTimeAgo(this, nugget.getCreatedAt()));
        }
    }


    /**
     * The comment section is shown only when the SDK and the nugget's own preferences both allow
     * comments. A non-zero NuggetStats count overrides the nugget's count. For example, nugget 3
     * and stats 5 show "5", and the icon turns active because the nugget's own count, 3, is above
     * 0. The click handler is attached even when the section is hidden.
     */
    public void setupComments() {
        if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && nugget.getPreferences().isAllowComments()) {
            commentCount = Math.round(nugget.getComments());

            if (NuggetStats.INSTANCE.getComments(nugget) != 0) {
                commentCount = Math.round(NuggetStats.INSTANCE.getComments(nugget));
            }
            commentCountView.setText(Long.toString(commentCount));
            if (Math.round(nugget.getComments()) > 0) {
                commentIcon.setImageResource(AppResources.drawable.comment_active);
            }
        } else {
            commentsLayout.setVisibility(View.GONE);
        }

        commentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentDialog();
            }
        });
    }

    /**
     * A new full-screen dialog is built on each open. commentsListView is reassigned to that
     * dialog's list, so later load and listener callbacks fill the most recently opened dialog.
     * The paging flags are reset before show so each opening can page from the start.
     */
    void showCommentDialog() {
        final Dialog commentDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        commentDialog.setContentView(AppResources.layout.activity_comment);

        EdgeToEdgeHelper.applyDialogInsets(commentDialog);

        changeViewColor(commentDialog.findViewById(AppResources.id.comment_header));
        final EditText commentText = commentDialog.findViewById(AppResources.id.commentText);
        final ImageView sendComment = commentDialog.findViewById(AppResources.id.img_commentSend);
        commentsListView = (ListView) commentDialog.findViewById(AppResources.id.commentsList);
        loadComments();
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String text = commentText.getText().toString();
                long now = SystemClock.elapsedRealtime();
                if (now - lastCommentSendTime < 2000) {
                    return;
                }
                lastCommentSendTime = SystemClock.elapsedRealtime();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                }

                // Whitespace-only text is rejected. For real text, the count is raised locally and
                // stored in NuggetStats before the comment is posted. The comment list itself is
                // not changed here.
                if (!text.trim().equals("")) {
                    commentText.setText("");

                    commentCount += 1;
                    commentCountView.setText(Long.toString(commentCount));
                    nugget.setComments(commentCount);
                    NuggetStats.INSTANCE.updateComments(nugget);
                    Helper.postComment(getApplicationContext(), nugget, text.trim());


                } else {
                    showToast(AppResources.string.please_enter_comment);
                }
            }
        });

        // On any scroll state change, the item count is captured and checked again after 500 ms.
        // For example, with 10 items, a last visible position of 9 or more triggers
        // loadMoreComments, unless the end was reached or a load is already running.
        commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

                final int totalItemsCount = commentsListView.getCount();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (commentsListView.getLastVisiblePosition() >= totalItemsCount - 1) {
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

        noMoreComments = false;
        loadingMoreComments = false;
        commentDialog.show();
    }

    /**
     * Fetches the first 10 comments from offset 0, then their authors, then builds the list items.
     * Fewer than 10 items marks the end. contains() skips items already in the list. Because
     * onSuccess runs only when the earlier task succeeded, a failed fetch also skips
     * startCommentListening. An empty author result leaves the list and adapter untouched but
     * still starts listening.
     */
    public void loadComments() {
        commentItems.clear();
        Helper.getComments(
                TextImageNuggetActivity.this,
                nugget.getKey(), 10,
                0
        ).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        if (task.getResult().size() != 0) {
                            ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                            if (Helper.getCommentListItems(comments, commentedUsers).size() < 10) {
                                noMoreComments = true;
                            }
                            for (CommentListItem item : Helper.getCommentListItems(comments, commentedUsers)) {
                                if (!commentItems.contains(item)) {
                                    commentItems.add(item);
                                }
                            }
                            // The adapter is recreated around the same shared list and sorted
                            // before it is attached, so the list shows newest first.
                            commentAdapter = new CommentListAdapter(TextImageNuggetActivity.this, 0, commentItems);
                            sortCommentItems();
                            commentsListView.setAdapter(commentAdapter);
                        }
                        startCommentListening();
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Needs at least one loaded item, because the cursor is the createdAt of the last, oldest
     * item. Fetched comments with that same createdAt are dropped, so the boundary comment is not
     * added twice. For example, [A(100), B(100), C(90)] with cursor 100 leaves [C].
     */
    public void loadMoreComments() {
        loadingMoreComments = true;
        Helper.getComments(
                TextImageNuggetActivity.this,
                nugget.getKey(), 10,
                commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()
        ).onSuccess(new Continuation<ArrayList<Comment>, Object>() {
            @Override
            public Object then(Task<ArrayList<Comment>> task) throws Exception {
                final ArrayList<Comment> comments = task.getResult();
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getCreatedAt() == commentItems.get(commentItems.size() - 1).getComment().getCreatedAt()) {
                        comments.remove(i);
                        // Stepping back keeps the index on the element that shifted into the
                        // removed slot, so consecutive matches are all removed.
                        i--;
                    }
                }
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                    @Override
                    public Object then(Task<List<User>> task) throws Exception {
                        ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                        if (Helper.getCommentListItems(comments, commentedUsers).size() < 10) {
                            noMoreComments = true;
                        }
                        for (CommentListItem item : Helper.getCommentListItems(comments, commentedUsers)) {
                            commentItems.add(item);
                        }
                        sortCommentItems();
                        // The existing adapter wraps the same list object, so a notify is enough
                        // to show the appended items.
                        commentAdapter.notifyDataSetChanged();
                        loadingMoreComments = false;
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Sorts newest first. compare returns -1 when the first item is newer. For example, 200
     * against 100 gives -1, so 200 sorts first. Comparing explicitly avoids the overflow that
     * subtracting two long timestamps and casting to int could cause.
     */
    public void sortCommentItems() {
        Collections.sort(commentItems, new Comparator<CommentListItem>() {
            @Override
            public int compare(CommentListItem commentListItem, CommentListItem commentListItem2) {
                if (commentListItem.getComment().getCreatedAt() == commentListItem2.getComment().getCreatedAt()) {
                    return 0;
                } else {
                    if (commentListItem.getComment().getCreatedAt() < commentListItem2.getComment().getCreatedAt()) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
        });
    }


    /**
     * The layout stays disabled until the stored bookmark state arrives, so a tap cannot act on
     * the state seeded from the extras. The result then sets both the icon and bookmarked.
     */
    @Override
    public void setBookMark() {
        bookmarkLayout.setEnabled(false);
        bookmarkLayout.setOnClickListener(this);
        BookmarkUtil.isNuggetBookmarked(
                TextImageNuggetActivity.this,
                nugget
        ).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                bookmarkLayout.setEnabled(true);
                if (task.getResult()) {
                    bookmarkIcon.setImageResource(AppResources.drawable.bookmark_active);
                    bookmarked = true;
                } else {
                    bookmarkIcon.setImageResource(AppResources.drawable.bookmark_inactive);
                    bookmarked = false;
                }
                return null;
            }
        });
    }

    /**
     * Newlines in the notes become <br> so that line breaks survive HTML rendering. The HTML is
     * loaded with a null base URL.
     */
    void showNotesDialog() {
        final Dialog micro_not = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        micro_not.setContentView(AppResources.layout.activity_notes);
        final TextView title = (TextView) micro_not.findViewById(AppResources.id.title);
        final WebView notes_wb = (WebView) micro_not.findViewById(AppResources.id.notes);
        title.setText(nugget.getName());
        notes_wb.loadDataWithBaseURL(null, nugget.getNotes().replace("\n", "<br>"), "text/html", "utf-8", null);
        micro_not.show();
    }

    /**
     * Does nothing while finishing or for a null or empty name. Any exception from showing the
     * dialog is swallowed.
     */
    private void showNuggetName(String s) {
        try {
            if (!isFinishing()) {
                if (!(s == null || s.isEmpty())) {
                    AlertDialogHelper.showMessageDialog(this, s);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Nothing happens when the progress listener is asked to dismiss.
     */
    @Override
    public void dismiss() {

    }

    /**
     * The icon is active only when the live count is non-zero and this viewer has liked. The label
     * shows the rounded count, so 2.6 shows as "3".
     */
    @Override
    public void onLikeCountChanged(Double count) {
        if (count == 0) {
            likeIcon.setImageResource(AppResources.drawable.like_inactive);
        } else if (liked) {
            likeIcon.setImageResource(AppResources.drawable.like_active);
        } else {
            likeIcon.setImageResource(AppResources.drawable.like_inactive);
        }
        try {
            likeCountView.setText(String.valueOf(Math.round(count)));
        } catch (Exception e) {

        }

    }

    /**
     * Unlike likes, the comment icon follows the count alone: it is active for any count above 0.
     */
    @Override
    public void onCommentCountChanged(Double count) {
        if (count > 0) {
            commentIcon.setImageResource(AppResources.drawable.comment_active);
        } else {
            commentIcon.setImageResource(AppResources.drawable.comment_inactive);
        }

        try {
            commentCountView.setText(String.valueOf(Math.round(count)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Only IMGTXT nuggets, matched case-insensitively, on mounted storage get the directory
     * <external root>/Android/data/<package>/Know/Images. The result of mkdirs is not checked.
     */
    private void createImagesDirectory() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            String type = extras.getString("type");
            if (type != null && !type.isEmpty() && type.equalsIgnoreCase("IMGTXT")) {
                imagesDirectory = path.getAbsolutePath() + "/Android/data/" + getPackageName() + "/Know/Images";
                new File(imagesDirectory).mkdirs();
            }
        }
    }

    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Works as a toggle. When saved, it deletes each recorded file that exists and then removes
     * the rows. When not saved, an IMGTXT nugget with images records imagesDirectory + separator +
     * filename for each image with a non-empty URL, for example ".../Know/Images/a.jpg". Only the
     * paths are recorded here.
     */
    public void updateDownloadStateForNugget() {
        if (dbHelper == null || nugget == null) {
            return;
        }
        if (dbHelper.isImageInLocalDb(nugget.getKey())) {
            downloadIcon.setImageResource(AppResources.drawable.save_inactive);
            List<String> urls = dbHelper.getImagesURLs(nugget.getKey());
            for (String url : urls) {
                File file = new File(url);
                if (file.exists()) {
                    file.delete();
                }
            }
            dbHelper.deleteImages(nugget.getKey());
        } else {
            String type = extras.getString("type");
            if (type != null && !type.isEmpty() && type.equalsIgnoreCase("IMGTXT")) {
                if (nugget.getPayload() != null && nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().isEmpty()) {
                    downloadIcon.setImageResource(AppResources.drawable.save_active);
                    for (ImageItem item : nugget.getPayload().getImages()) {
                        if (item != null && item.getUrl() != null && !item.getUrl().isEmpty()) {
                            dbHelper.addImages(nugget.getKey(), imagesDirectory + File.separator + item.getFilename());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets acknowledged, which addBookmark passes on. The button is then greyed to alpha 0.3 and
     * disabled, the acknowledgement is recorded, and a confirmation dialog with no-op buttons is
     * shown unless the activity is finishing.
     */
    private void acknowledgeNugget() {
        final long now = SystemClock.elapsedRealtime();
        if (now - lastAcknowledgeTime < 1000) {
            return;
        }
        lastAcknowledgeTime = SystemClock.elapsedRealtime();
        acknowledged = true;

        if (nugget != null) {
            if (acknowledgeButton != null) {
                acknowledgeButton.setVisibility(View.VISIBLE);
                acknowledgeButton.setAlpha(0.3f);
                acknowledgeButton.setEnabled(false);
                acknowledgeButton.setClickable(false);
            }

            Helper.recordAcknowledge(this, nugget);

            try {
                if (!isFinishing()) {
                    AlertDialogHelper.showTitleMessageDialog(this,
                            AppResources.string.acknowledged,
                            AppResources.string.acknowledged_msg, false, false, new AlertDialogHelper.OkCancelListener() {
                                @Override
                                public void onOkClicked() {

                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                }
            } catch (Exception e) {
            }
        }
    }

    private void showNotesText() {
        notesView.setVisibility(View.VISIBLE);
        setTextNotes(notesView);
    }

    /**
     * Whatever TextView is passed in, the superclass is given notesView to fill.
     */
    @Override
    public void setTextNotes(TextView tv) {
        super.setTextNotes(notesView);
    }

    /**
     * This activity is the click listener for saveLayout, likeLayout and bookmarkLayout. The
     * comments layout and the title use their own anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.rlSaveLayout) {
            checkStoragePermission();
        } else if (v.getId() == AppResources.id.ivComment) {
            showCommentDialog();

        } else if (v.getId() == AppResources.id.rlNotesLayout) {
            showNotesDialog();
        } else if (v.getId() == AppResources.id.rlLikeLayout) {
            toggleLike();
        } else if (v.getId() == AppResources.id.rlBookmarkLayout) {
            onBookmarkLayoutClicked();
        } else if (v.getId() == AppResources.id.bAcknowledge) {
            acknowledgeNugget();
        }
    }


    /**
     * Chooses by the bookmarked flag, which setBookMark sets from stored state and which
     * addBookmark and removeBookmark update.
     */
    @Override
    public void onBookmarkLayoutClicked() {
        if (!bookmarked) {
            addBookmark();
        } else {
            removeBookmark();
        }
    }

    private void removeHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void removeAttributesListener() {
        if (attributesUtils != null) {
            attributesUtils.removeListener();
            attributesUtils = null;
        }
    }

    /**
     * The fields keep their values, so calling this again only repeats the removal.
     */
    private void removeCommentListener() {
        if (commentsRef != null && commentListener != null) {
            commentsRef.removeEventListener(commentListener);
        }
    }

    /**
     * Any previous subscription is removed first, so reopening the dialog does not stack
     * listeners. Each added child is mapped to a Comment, its author is fetched, and the item is
     * appended. The adapter is then rebuilt and the list resorted. The path is the client org
     * root, then the organization, then comments, then the nugget key.
     */
    private void startCommentListening() {
        removeCommentListener();
        commentListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {
                final Comment comment = dataSnapshot.getValue(Comment.class);
                final ArrayList<Comment> comments = new ArrayList<>();
                comments.add(comment);
                Helper.getCommentedUsers(getApplicationContext(), comments).onSuccess(new Continuation<List<User>, Object>() {
                            @Override
                            public Object then(Task<List<User>> task) throws Exception {
                                ArrayList<User> commentedUsers = (ArrayList<User>) task.getResult();
                                for (CommentListItem item : Helper.getCommentListItems(comments, commentedUsers)) {
                                    commentItems.add(item);
                                }
                                commentAdapter = new CommentListAdapter(TextImageNuggetActivity.this, 0, commentItems);
                                sortCommentItems();
                                commentsListView.setAdapter(commentAdapter);
                                return null;
                            }
                        }
                );
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        String clientOrg = DataUtils.getOrganization(this);
        commentsRef = Helper.clientOrgRef(this).child(clientOrg).child("comments").child(nugget.getKey());
        // With no comments loaded, the whole node is listened to, and Firebase delivers
        // onChildAdded for every existing child first. Otherwise key-ordering starts at the newest
        // key plus "1". For example, "abc1" sorts after "abc", so that child is not delivered
        // again.
        String startAt = "";
        if (commentItems.size() > 0) {
            startAt = commentItems.get(0).getComment().getKey();
        }

        // Listen only for keys after the newest loaded comment
        Query query = (startAt != null && startAt.isEmpty()) ? commentsRef : commentsRef.orderByKey().startAt(commentItems.get(0).getComment().getKey() + "1");
        // keepSynced asks the Firebase client to keep this location's data synced locally.
        query.keepSynced(true);
        query.addChildEventListener(commentListener);
    }

    /**
     * The network check does not change the outcome, because both branches call updateSaveIcon.
     */
    private void refreshSaveState() {
        if (NetworkUtils.isNetworkConnected(this)) {
            updateSaveIcon();
        } else {
            updateSaveIcon();
        }
    }

    /**
     * The icon reflects whether the DB holds image rows for this nugget key.
     */
    private void updateSaveIcon() {
        if (dbHelper != null) {
            if (dbHelper.isImageInLocalDb(nugget.getKey())) {
                downloadIcon.setImageResource(AppResources.drawable.save_active);
            } else {
                downloadIcon.setImageResource(AppResources.drawable.save_inactive);
            }
        } else {
            LogUtils.LOGE("TextImageNuggetActivity", "dbHelper is null");
        }
    }

    /**
     * For example, if the nugget was saved, the update deletes it and isSaved becomes false, so
     * the count drops by one. If it was not saved and is not IMGTXT, nothing is added, both flags
     * stay false, and the count is left alone.
     */
    public void toggleOfflineSave() {
        // The counter follows the actual change: updateDownloadStateForNugget may flip the saved
        // state, and the count moves only when it did.
        boolean wasSaved = dbHelper.isImageInLocalDb(nugget.getKey());
        updateDownloadStateForNugget();
        boolean isSaved = dbHelper.isImageInLocalDb(nugget.getKey());
        if (wasSaved && !isSaved) {
            Helper.decrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        } else if (!wasSaved && isSaved) {
            Helper.incrementSavedOfflineCount(getApplicationContext(), nugget.getKey());
        }
    }

    /**
     * With the permission granted, saving toggles at once. Otherwise a non-cancelable notice is
     * shown, and its OK button still runs toggleOfflineSave. No runtime permission request is made
     * here.
     */
    private void checkStoragePermission() {

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            toggleOfflineSave();
        } else {
            AlertDialog.Builder noticePermDeniedBuilder = new AlertDialog.Builder(TextImageNuggetActivity.this);
            noticePermDeniedBuilder.setCancelable(false);
            noticePermDeniedBuilder.setMessage(AppResources.string.perm_denied_msg);
            noticePermDeniedBuilder.setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    permissionDialog.cancel();
                    toggleOfflineSave();
                }
            });

            permissionDialog = noticePermDeniedBuilder.create();
            permissionDialog.show();
        }

    }

    /**
     * Hides the save control when the SDK instance reports isSavingOfflineAllowed() as true.
     * Otherwise the layout's visibility is kept.
     */
    private void hideSaveIfOfflineAllowed() {
        if (KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
            saveLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void initDbHelper() {
        dbHelper = new DBHelper(this);
    }

    /**
     * These overrides give the superclass this activity's context and nugget, no fallback nugget,
     * and this activity as its progress listener.
     */
    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected Nugget getNugget() {
        return nugget;
    }

    @Override
    protected Nugget getFallbackNugget() {
        return null;
    }

    @Override
    protected NuggetDetailActivity.ProgressListener getProgressListener() {
        return this;
    }

    /**
     * A positive feedAgreedAt is passed with the flag false. Otherwise 0 is passed with the
     * acknowledged flag, so (0, true) after an acknowledge in this session. The icon and flag
     * change at once, without waiting for the bookmark call.
     */
    @Override
    public void addBookmark() {
        if (nugget.getFeedAgreedAt() > 0) {
            BookmarkUtil.addBookMark(this, nugget, nugget.getFeedAgreedAt(), false);

        } else {
            if (acknowledged) {
                BookmarkUtil.addBookMark(TextImageNuggetActivity.this, nugget, 0, acknowledged);
            } else {
                BookmarkUtil.addBookMark(TextImageNuggetActivity.this, nugget, 0, false);
            }

        }
        bookmarkIcon.setImageResource(AppResources.drawable.bookmark_active);
        bookmarked = true;

    }

    /**
     * The icon and flag change at once, without waiting for the removal.
     */
    @Override
    public void removeBookmark() {
        BookmarkUtil.removeBookMark(
                TextImageNuggetActivity.this,
                nugget
        );
        bookmarkIcon.setImageResource(AppResources.drawable.bookmark_inactive);
        bookmarked = false;
    }

    /**
     * Updates the display without waiting for the server: the flag, icon and shown count change
     * right away, with the count parsed from the label. An unlike clamps first so the label never
     * goes below zero. For example, "0" becomes 1 and then 0, while a like turns "4" into "5".
     */
    private void toggleLike() {
        final long now = SystemClock.elapsedRealtime();
        if (now - lastLikeTime < 500) {
            return;
        }
        lastLikeTime = SystemClock.elapsedRealtime();


        if (liked) {
            liked = false;
            NuggetAttributesUtils.unLikeNugget(TextImageNuggetActivity.this, nugget);
            likeIcon.setImageResource(AppResources.drawable.like_inactive);

            int count = Integer.parseInt(likeCountView.getText().toString());
            if (count < 1) {
                count = 1;
            }
            count -= 1;
            likeCountView.setText(Integer.toString(count));

        } else {
            liked = true;
            NuggetAttributesUtils.likeNugget(TextImageNuggetActivity.this, nugget);
            likeIcon.setImageResource(AppResources.drawable.like_active);

            int count = Integer.parseInt(likeCountView.getText().toString());
            count += 1;
            likeCountView.setText(Integer.toString(count));
        }
    }
}
