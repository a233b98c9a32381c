/*
 * Shows one nugget and runs what happens when the learner reaches its end: recording start and
 * consumption, gating the acknowledge button and a sequence's Next button, and moving through a
 * playlist via the shared PlaylistActivity.instance. One of the two init methods finds the views,
 * reads the extras into flags, records a start event when the nugget isn't yet complete, attaches
 * listeners, pre-caches SCORM media and loads the bookmark state. markConsumed,
 * markConsumedWithAcknowledge and setupNavigationButtons are protected and never called here, so a
 * subclass decides when they run; they read and set the completion fields stored on the Nugget
 * itself. The canProceed flag is true only while an acknowledge button is enabled, and it makes
 * back presses and link taps go through a confirmation dialog. Like and bookmark state is loaded
 * from helper tasks and then changed optimistically on each tap.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import app.notes.NotesUtils;
import app.nugget.stats.NuggetStats;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.bus.events.LinkMovementEvent;
import com.renrirel.knownuggetssdk.customViews.UrlLinkMovementMethod;
import com.renrirel.knownuggetssdk.deeplink.RedirectionHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.CacheMediaUtil;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base screen for a single nugget. Subclasses supply the nugget, the context, the progress
 * listener and the fallback nugget, and must call exactly one of initViewsFromView or
 * initViewsFromIntent, because each registers this instance with EventBus.
 */
public abstract class NuggetDetailActivity extends BaseToolbarActivity implements NuggetAttributesUtils.NuggetAttributeListener {
    private static final HashMap sessionCache = new HashMap<>();
    private LinearLayout footer;
    private TextView previousButton;
    private TextView nextButton;
    protected long startTime = 0;
    protected long commentCount = 0;
    private ImageView likeIcon, commentIcon, bookmarkIcon, downloadIcon, shareIcon;
    private TextView likeCountView, commentCountView, bookmarkCountView;
    /**
     * Local mirrors of like and bookmark state, set by setLikeUnLikeListenerNew and setBookMark
     * and flipped on each tap. The click handlers branch on them, so they decide whether a tap
     * adds or removes.
     */
    private boolean isLiked, isBookmarked;
    private TextView likeLabel, commentLabel, saveLabel, shareLabel;
    private ProgressBar progressBar;
    private AlertDialog progressDialog;
    private RelativeLayout pdfAttachmentLayout, likeLayout, commentLayout, saveLayout, shareLayout, bookmarkLayout;
    private Button acknowledgeButton, acknowledgeButtonNew;
    private ImageView pdfAttachmentIcon;
    /**
     * Most of these come from the launch extras in the init methods. hasPlaylistCount and
     * isLastItem are derived in setupNavigationButtons. analyticsPending lets the start event fire
     * at most once. canProceed is true only while an acknowledge button is enabled, and it routes
     * back presses and links through confirmExit.
     */
    private boolean isFromCourse, hasPlaylistCount, isLastItem, isSequence, isFromFeed, isFromPlaylist, analyticsPending = true, canProceed = false;
    /**
     * Zero-based position and total from the "Pos" and "Count" extras. Both stay 0 when no "Count"
     * extra is present.
     */
    private int itemPosition, itemCount, pendingCount = 0;
    /**
     * Kept so setupNavigationButtons can read "Count" and "Pos" after init. While it is null,
     * navigation setup only hides the footer.
     */
    private Bundle bundle;
    /**
     * Told to dismiss when a download reaches 100 percent, whether or not a progress dialog was
     * built here.
     */
    public static interface ProgressListener
    {
        void dismiss();
    }
    protected abstract ProgressListener getProgressListener();
    protected abstract Context getContext();
    protected abstract Nugget getNugget();

    public void setContentView(View view) {
        super.setContentView(view);

    }

    /**
     * Elapsed-realtime stamp of the last accepted acknowledge tap, used for the one-second
     * debounce in acknowledge.
     */
    private long lastAcknowledgeTime = 0;

    /**
     * Relabels both buttons because either one may be the visible one. A button nulled out for
     * video layouts is skipped.
     */
    private void setAcknowledgedText() {
        if (acknowledgeButtonNew != null) {
            acknowledgeButtonNew.setText(R.string.confirmed);
        }
        if (acknowledgeButton != null) {
            acknowledgeButton.setText(R.string.confirmed);
        }
    }

    /**
     * analyticsPending is cleared before the null check, so a call made while no nugget is
     * available still uses up this instance's single start event.
     */
    private void recordStartIfNeeded() {
        if (analyticsPending) {
            analyticsPending = false;
            if (getNugget() != null) {
                Helper.recordStartAnalytics(getContext(), getNugget());
            }
        }
    }

    /**
     * Shows the popup only when the launch asked for it (shouldShowMicroNot) or this is the last
     * playlist item, and only if the nugget wasn't consumed at launch. A nugget with no
     * classification type gets no popup. Exceptions are caught, so the caller still goes on to
     * record consumption.
     */
    private void showConsumedPopup() {
        if ((shouldShowMicroNot || (isFromPlaylist && isLastItem)) && !isConsumed) {
            try {
                if (!isFinishing()
                        && getNugget().getClassificationType() != null
                        && !getNugget().getClassificationType().isEmpty()) {

                    GamificationPopupUtils.showGamificationAlert(
                            getContext(),
                            getNugget(),
                            "toast",
                            getContext().getString(R.string.gam_nugget_consumed),
                            "consumed",
                            new GamificationPopupUtils.GamificationPopupListener() {
                                @Override
                                public void onOkClicked() { }
                            }
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Taps within 1000 ms of the last accepted one are dropped; for example, a second tap 400 ms
     * after the first returns here. The agreed time is stored on the nugget first, so later calls
     * to updateAcknowledgeState, setupNavigationButtons and addBookmark treat the nugget as
     * agreed.
     */
    private void acknowledge(Context context) {
        if ((SystemClock.elapsedRealtime() - lastAcknowledgeTime) < 1000) {
            return;
        }
        lastAcknowledgeTime = SystemClock.elapsedRealtime();

        getNugget().setFeedAgreedAt(new Date().getTime());

        // When a fallback nugget exists, a course nugget records against its own course id and
        // tells the playlist it was agreed. A feed nugget records the fallback nugget instead.
        // Only this branch enables Next.
        if (getFallbackNugget() != null) {
            if (!getNugget().getCourseId().isEmpty()) {
                if (PlaylistActivity.instance != null) {
                    PlaylistActivity.instance.markFeedAgreed();
                }
                Helper.recordAcknowledge(context, getNugget(), getNugget().getCourseId());
            } else {
                Helper.recordAcknowledge(context, getFallbackNugget());
            }

            // The button stays visible but greyed, with the confirmed text. Disabling also clears
            // canProceed, so back presses and links stop asking for confirmation.
            disableAcknowledgeButton();
            setAcknowledgedText();
            enableNextButton();

            try {
                // The dialog is skipped while the activity is finishing. Any exception from
                // showing it is swallowed, so the recorded acknowledgement stands.
                if (!isFinishing()) {
                    AlertDialogHelper.showTitleMessageDialog(
                            context,
                            R.string.acknowledged,
                            R.string.acknowledged_msg,
                            false,
                            false,
                            new AlertDialogHelper.OkCancelListener() {
                                public void onCancelClicked() {
                                }

                                public void onOkClicked() {
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (getNugget() != null) {
            // Without a fallback nugget, the nugget is recorded with no course id and Next is left
            // as it was.
            Helper.recordAcknowledge(context, getNugget());
            setAcknowledgedText();
            disableAcknowledgeButton();

            try {
                if (!isFinishing()) {
                    AlertDialogHelper.showTitleMessageDialog(
                            context,
                            R.string.acknowledged,
                            R.string.acknowledged_msg,
                            false,
                            false,
                            new AlertDialogHelper.OkCancelListener() {
                                public void onCancelClicked() {
                                }

                                public void onOkClicked() {
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does the same wiring as initViewsFromIntent, but looks views up inside the given view and
     * takes the extras as a parameter. The extras must not be null, because its flags are read
     * without a check.
     */
    protected void initViewsFromView(View view, Bundle extras)
    {
        pdfAttachmentIcon = view.findViewById(R.id.ivPdfAttachment);
        pdfAttachmentLayout = view.findViewById(R.id.rlPdfAttachmentLayout);

        likeLayout = view.findViewById(R.id.rlLikeLayoutNew);
        commentLayout = view.findViewById(R.id.rlCommentsLayoutNew);
        saveLayout = view.findViewById(R.id.rlSaveLayoutNew);
        shareLayout = view.findViewById(R.id.rlShareLayoutNew);
        bookmarkLayout = view.findViewById(R.id.rlBookmarkLayoutNew);

        likeIcon = view.findViewById(R.id.ivLikeNew);
        commentIcon = view.findViewById(R.id.ivCommentNew);
        downloadIcon = view.findViewById(R.id.ivDownloadNew);
        shareIcon = view.findViewById(R.id.ivShareNew);
        bookmarkIcon = view.findViewById(R.id.ivBookmarkNew);

        likeCountView = view.findViewById(R.id.tvLikeCountNew);
        commentCountView = view.findViewById(R.id.tvCommentCountNew);
        likeLabel = view.findViewById(R.id.tvLikeNew);
        commentLabel = view.findViewById(R.id.tvCommentNew);
        saveLabel = view.findViewById(R.id.tvSave);
        shareLabel = view.findViewById(R.id.tvShareNew);
        bookmarkCountView = view.findViewById(R.id.tvBookmarkCountNew);

        acknowledgeButton = view.findViewById(R.id.bAcknowledge);
        acknowledgeButtonNew = view.findViewById(R.id.bAcknowledgeNew);

        // For video-only nuggets only one acknowledge button stays usable: vertical videos keep
        // acknowledgeButtonNew and the others keep acknowledgeButton. Every enable, disable and
        // listener step skips the nulled field.
        if (getNugget() != null && getNugget().getType() != null && getNugget().getType().equals("video-only")) {
            if (getNugget().isIsVerticalVideo()) {
                acknowledgeButton = null;
            } else {
                acknowledgeButtonNew = null;
            }
        }

        footer = view.findViewById(R.id.footer);
        previousButton = view.findViewById(R.id.ivPrevious);
        nextButton = view.findViewById(R.id.ivNext);

        // bundle and extras are the same object, so the reads below use either name.
        bundle = extras;
        isFromCourse = extras.getBoolean("is_from_course", false);
        isSequence = bundle.getBoolean("sequence", false);
        courseType = bundle.getString("courseType", "");
        isFromFeed = extras.getBoolean("isFromFeed", false);
        shouldShowMicroNot = extras.getBoolean("shouldShowMicroNot", false);
        isFromPlaylist = extras.getBoolean("is_from_playlist", false);
        isConsumed = extras.getBoolean("isConsumed", false);

        // A course type of "completed", in any letter case, counts as done. No start event is
        // recorded, and recordConsumption skips course events.
        if (courseType.equalsIgnoreCase("completed")) {
            isCourseCompleted = true;
        }

        // The start event fires only when neither the course nor the nugget is already complete.
        if (!isCourseCompleted) {
            if (!isNuggetCompleted()) {
                recordStartIfNeeded();
            }
        }

        // Listeners are attached after the acknowledge fields are settled, so a nulled button
        // never gets one.
        setAttributeClickListener();

        setClickListeners();
        // cacheScormMedia and setBookMark start asynchronous work that may finish after this
        // method returns.
        cacheScormMedia();
        setBookMark();
        // Registration is what lets the CourseDoneEvent and LinkMovementEvent subscribers below
        // receive events.
        EventBus.getDefault().register(this);
    }

    protected abstract Nugget getFallbackNugget();

    /**
     * Copies the like count held in NuggetStats onto the nugget unless that count is zero. A zero
     * never overwrites the nugget's own count.
     */
    protected void updateLikes() {
        if (NuggetStats.INSTANCE.getLikes(getNugget()) != 0) {
            getNugget().setLikes(NuggetStats.INSTANCE.getLikes(getNugget()));
        }
    }

    /**
     * Shows the footer only when the extras carry "Count". The cases are tested in order: a single
     * item, the first of several, the last, then any middle one. For example, Count 3 with Pos 2
     * reaches the third case and shows Previous plus Done or Finish. isLastItem is set in the
     * single and last cases, and showConsumedPopup reads it.
     */
    protected void setupNavigationButtons() {
        if (bundle != null && bundle.containsKey("Count")) {
            hasPlaylistCount = true;
            itemCount = bundle.getInt("Count");
            itemPosition = bundle.getInt("Pos", 0);
            // With one item there is nothing to go back to, so Previous is hidden. Next reads Done
            // inside a course and Finish otherwise.
            if (itemCount == 1) {
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                if (isFromCourse) {
                    nextButton.setText(R.string.done);
                } else {
                    nextButton.setText(R.string.finish);
                }
                isLastItem = true;
            } else if (itemPosition == 0 && itemCount > 1) {
                footer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(R.string.back);
            } else if (itemPosition == itemCount - 1) {
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                if (isFromCourse) {
                    nextButton.setText(R.string.done);
                } else {
                    nextButton.setText(R.string.finish);
                }
                previousButton.setText(R.string.previous);
                isLastItem = true;
            } else {
                footer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next);
                previousButton.setText(R.string.previous);
            }

            // In a sequence, Next starts enabled only when the nugget is complete in its course
            // and, if it needs agreement, has a non-zero agreed time. For example, a completed
            // nugget with shouldAgree set and agreedAt 0 leaves Next at 0.4 alpha until
            // enableNextButton turns it on.
            if (isSequence) {
                if (getNugget().isNuggetInCourseCompleted()) {
                    if (getNugget().isShouldAgree() && getNugget().getFeedAgreedAt() > 0) {
                        nextButton.setEnabled(true);
                        nextButton.setAlpha(1.0f);
                    } else if (!getNugget().isShouldAgree()) {
                        nextButton.setEnabled(true);
                        nextButton.setAlpha(1.0f);
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setAlpha(.4f);
                    }
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setAlpha(.4f);
                }
            }
        } else {
            // footer is null when the layout has no view with that id.
            if (footer != null) {
                footer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For nuggets needing agreement, the button is enabled only when the nugget is complete and
     * not yet agreed (agreed time 0). Otherwise it is shown greyed, with the confirmed text once
     * agreed. Nuggets with no agreement, or a null nugget, have both buttons hidden. Enabling and
     * disabling also set canProceed.
     */
    protected void updateAcknowledgeState() {
        if (getNugget() != null && getNugget().isShouldAgree()) {
            if (isNuggetCompleted() && getNugget().getFeedAgreedAt() == 0) {
                enableAcknowledgeButton();
            } else {
                disableAcknowledgeButton();
                if (getNugget().getFeedAgreedAt() != 0) {
                    setAcknowledgedText();
                }
            }
        } else {
            hideAcknowledgeButtons();
        }
    }

    /**
     * Does nothing for nuggets with PDF attachments; for those, openPdf records consumption.
     * recordConsumption must run before the completion flag is set, because it checks
     * isNuggetCompleted for course nuggets, and setting the flag first would skip the course
     * event. updateAcknowledgeState runs last so it sees the nugget as complete.
     */
    protected void markConsumed() {
        if (getNugget() != null && !hasPdfAttachments()) {
            recordConsumption();
            // Next is enabled here only when no agreement is needed. Otherwise it waits for
            // acknowledge.
            if (!getNugget().isShouldAgree()) {
                enableNextButton();
            }

            if (!getNugget().getCourseId().isEmpty()) {
                getNugget().setNuggetInCourseCompleted(true);
            } else {
                getNugget().setFeedConsumedAt(new Date().getTime());
            }
            updateAcknowledgeState();
        }
    }

    /**
     * Follows the same order as markConsumed, but has no null check on the nugget. It calls
     * updateAcknowledgeState only when agreement is needed, and enables Next otherwise.
     */
    protected void markConsumedWithAcknowledge() {
        if (!hasPdfAttachments()) {
            recordConsumption();
            if (!getNugget().getCourseId().isEmpty()) {
                getNugget().setNuggetInCourseCompleted(true);
            } else {
                getNugget().setFeedConsumedAt(new Date().getTime());
            }
            if (getNugget().isShouldAgree()) {
                updateAcknowledgeState();

            } else {
                enableNextButton();
            }
        }
    }

    /**
     * Prefetches the URLs one after another. Each call caches the head of the list, and its
     * continuation removes that head and recurses on the shorter list, stopping when the list is
     * empty. The list is consumed in place, and a failed URL (result false) still moves on; three
     * URLs give three chained prefetches.
     */
    private void cacheImageUrls(final ArrayList<String> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            Log.d("ImageUrls", "inside size" + arrayList.size());
            final Iterator iterator = arrayList.iterator();
            Task<Boolean> booleanTask = cacheImageUrl((String) iterator.next(), getContext());
            booleanTask.continueWith(new Continuation() {

                @Override
                public Object then(Task task) {
                    ((Boolean) task.getResult()).booleanValue();
                    // Removing through the iterator that produced the head drops exactly that URL
                    // before the recursion.
                    iterator.remove();
                    cacheImageUrls(arrayList);
                    return null;
                }
            });
        }
    }

    /**
     * Asks the Fresco pipeline to prefetch the image into its disk cache. Returns a task that
     * completes with true on a new result or false on failure. The isCompleted checks keep a
     * second callback from setting a result again, which TaskCompletionSource would reject.
     * Progress is mirrored into the progress dialog on the UI thread.
     */
    public Task<Boolean> cacheImageUrl(String url, Context context) {
        final TaskCompletionSource<Boolean> completion = new TaskCompletionSource<>();
        ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(url) ).setProgressiveRenderingEnabled(false).build();
        final DataSource dataSource =
                Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, context);
        // CallerThreadExecutor runs callbacks on whichever thread delivers them, which is why the
        // UI updates are posted through runOnUiThread.
        dataSource.subscribe(new BaseDataSubscriber() {

            public void onProgressUpdate(DataSource dataSource) {
                Log.d("imageCache", "" + dataSource.getProgress());
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (dataSource != null) {
                            Log.d("imageCache", "progress " + (int) dataSource.getProgress() * 100);
                            if (dataSource.getProgress() == 1.0d) {
                                dataSource.hasResult();
                            }
                            // Below 1.0 the percentage is passed on; for example, progress 0.42
                            // becomes 42. At exactly 1.0 it is passed on only once the data source
                            // has finished, and 100 closes the dialog.
                            if (dataSource.getProgress() < 1.0d) {
                                showProgressDialog((int) (dataSource.getProgress() * 100.0f));
                            } else if (dataSource.getProgress() == 1.0d && dataSource.isFinished()) {
                                showProgressDialog((int) (dataSource.getProgress() * 100.0f));
                            }
                            Log.d("imageCache", "progress f" + dataSource.isFinished() + "progress c" + dataSource.isClosed());
                        }
                    }

                });
                super.onProgressUpdate(dataSource);

            }

            // A new result counts as done. The dialog is driven to 100, which dismisses it, and
            // the task completes with true.
            protected void onNewResultImpl(DataSource arg) {
                Log.d("imageCache", "NEW progress f" + arg.isFinished() + "progress c" + arg.isClosed());

                runOnUiThread(new Runnable() {
                    public void run() {
                        showProgressDialog(100);
                    }
                });
                if (!completion.getTask().isCompleted()) {
                    completion.setResult(Boolean.valueOf(true));
                }
            }

            // On failure the data source is closed and the task completes with false, so the URL
            // chain moves on.
            protected void onFailureImpl(DataSource dataSource) {
                dataSource.close();
                Log.d("imageFailure", "" + dataSource);
                if (!completion.getTask().isCompleted()) {
                    completion.setResult(Boolean.valueOf(false));
                }
            }

        }, CallerThreadExecutor.getInstance());
        return completion.getTask();
    }

    /**
     * Only SCORM nuggets are pre-cached. A video-only nugget caches its first video URL through
     * the Media3 download cache. A banner-image nugget prefetches each usable image URL through
     * Fresco.
     */
    private void cacheScormMedia() {

        if (getNugget() != null) {
            if (getNugget().isIsScorm()) {
                if (getNugget().getType().equalsIgnoreCase("video-only")) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    // Only the first video entry is considered. A null list, null entry, or null
                    // or empty URL means nothing is cached.
                    if (getNugget().getPayload().getVideo() != null &&
                            getNugget().getPayload().getVideo().get(0) != null &&
                            getNugget().getPayload().getVideo().get(0).getUrl() != null &&
                            !getNugget().getPayload().getVideo().get(0).getUrl().isEmpty()) {
                        arrayList.add(getNugget().getPayload().getVideo().get(0).getUrl());
                        cacheAudioUrls(arrayList);
                    }
                } else if (getNugget().getType().equalsIgnoreCase("banner-image")) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    if (getNugget().getPayload().getImages() != null) {
                        // Null entries and null or empty URLs are skipped, so the list may be
                        // shorter than the payload or empty. An empty list makes cacheImageUrls do
                        // nothing.
                        for (int i = 0; i < getNugget().getPayload().getImages().size(); i++) {
                            if (getNugget().getPayload().getImages().get(i) != null) {
                                if(getNugget().getPayload().getImages().get(i).getUrl() != null  && !getNugget().getPayload().getImages().get(i).getUrl().isEmpty()) {
                                    arrayList.add(getNugget().getPayload().getImages().get(i).getUrl());
                                }
                            }
                        }
                        cacheImageUrls(arrayList);
                    }

                    if (getNugget().getPayload().getImages() != null) {
                        ArrayList<String> audioUrlsList = new ArrayList<>();
                        for (int i = 0; i < getNugget().getPayload().getImages().size(); i++) {
                            if (getNugget().getPayload().getImages().get(i) != null) {
                                if(getNugget().getPayload().getImages().get(i).getAudioUrl()!= null && !getNugget().getPayload().getImages().get(i).getAudioUrl().isEmpty()) {
                                    audioUrlsList.add(getNugget().getPayload().getImages().get(i).getAudioUrl());
                                    Log.d("AudioUrls", i + " " + getNugget().getPayload().getImages().get(i).getAudioUrl());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts on acknowledgeButtonNew when it exists and on acknowledgeButton only otherwise, so just
     * one button changes, staying visible at 0.3 alpha. canProceed is cleared only when one of
     * them exists.
     */
    private void disableAcknowledgeButton() {
        if (acknowledgeButtonNew != null) {

            acknowledgeButtonNew.setVisibility(View.VISIBLE);
            acknowledgeButtonNew.setAlpha(.3f);
            acknowledgeButtonNew.setEnabled(false);
            acknowledgeButtonNew.setClickable(false);
            canProceed = false;
        } else if (acknowledgeButton != null) {
            acknowledgeButton.setVisibility(View.VISIBLE);
            acknowledgeButton.setAlpha(.3f);
            acknowledgeButton.setEnabled(false);
            acknowledgeButton.setClickable(false);
            canProceed = false;
        }
    }

    /**
     * Mirrors disableAcknowledgeButton at full alpha. Setting canProceed here is what makes back
     * presses and link taps ask for confirmation while an acknowledgement is outstanding.
     */
    private void enableAcknowledgeButton() {
        if (acknowledgeButtonNew != null) {

            acknowledgeButtonNew.setVisibility(View.VISIBLE);
            acknowledgeButtonNew.setAlpha(1.0f);
            acknowledgeButtonNew.setEnabled(true);
            acknowledgeButtonNew.setClickable(true);
            canProceed = true;
        } else if (acknowledgeButton != null) {
            acknowledgeButton.setVisibility(View.VISIBLE);
            acknowledgeButton.setAlpha(1.0f);
            acknowledgeButton.setEnabled(true);
            acknowledgeButton.setClickable(true);
            canProceed = true;
        }
    }

    /**
     * Unlike enable and disable, this hides both buttons, and it leaves canProceed unchanged.
     */
    private void hideAcknowledgeButtons() {

        if (acknowledgeButton != null) {
            acknowledgeButton.setVisibility(View.GONE);
        }

        if (acknowledgeButtonNew != null) {
            acknowledgeButtonNew.setVisibility(View.GONE);
        }
    }

    /**
     * Has an effect only in a sequence. Besides enabling Next, it tells the playlist the nugget is
     * completed, which still happens when the layout has no Next view.
     */
    private void enableNextButton() {
        if (isSequence && getNugget() != null) {
            if (PlaylistActivity.instance != null) {
                PlaylistActivity.instance.markNuggetCompleted();
            }
            if (nextButton != null) {
                nextButton.setEnabled(true);
                nextButton.setAlpha(1.0f);
            }
        }

    }

    /**
     * A course nugget (non-empty course id) uses its in-course flag. A feed nugget counts as
     * completed once its consumed time is above 0. A null nugget is never completed.
     */
    private boolean isNuggetCompleted() {
        if (getNugget() != null && !getNugget().getCourseId().isEmpty()) {
            return getNugget().isNuggetInCourseCompleted();

        } else return getNugget() != null && getNugget().getFeedConsumedAt() > 0;
    }

    /**
     * A null attachment list counts as none.
     */
    private boolean hasPdfAttachments() {
        return getNugget().getPdfAttachment() != null && getNugget().getPdfAttachment().size() > 0;
    }

    /**
     * A feed nugget opened from the feed records every time this runs. A course nugget records
     * only while neither it nor the course is complete, which is why callers set the completion
     * flag afterwards. A feed nugget not opened from the feed records nothing. Each recording
     * shows the popup first, then logs the event and removes the nugget from the blocking nuggets
     * by its key.
     */
    private void recordConsumption() {
        if (getNugget() != null) {
            if (getNugget().getCourseId().isEmpty() && isFromFeed) {
                showConsumedPopup();
                Helper.recordConsumptionEvent(getContext(), getNugget());
                BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(getContext(), getNugget().getKey());

            } else if (!getNugget().getCourseId().isEmpty()) {
                if (!isNuggetCompleted() && !isCourseCompleted) {
                    showConsumedPopup();
                    Helper.recordConsumptionEvent(getContext(), getNugget(), getNugget().getCourseId());
                    BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(getContext(), getNugget().getKey());
                    if (PlaylistActivity.instance != null) {
                        PlaylistActivity.instance.markNuggetCompleted();
                    }
                }
            }
        }
    }

    /**
     * Wraps the two-argument form and swallows its exceptions, because it is also called from
     * image-prefetch callbacks.
     */
    public void showProgressDialog(int progress) {
        try {
            showProgressDialog(progress, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null progressBar means a dialog is open. While one is open, values update the bar, and
     * 100 notifies the listener, dismisses the dialog and clears progressBar, so the next call
     * builds a fresh dialog. With none open, 100 only notifies the listener, and any other value
     * builds a dialog starting at that value. For example, calls with 30, 70 and 100 build at 30,
     * update to 70, then dismiss.
     */
    public void showProgressDialog(int progress, String title) {
        if(progressBar != null){
            setProgressValue(progress);
            if (progress == 100 && progressDialog != null) {
                if (getProgressListener() != null) {
                    getProgressListener().dismiss();
                }
                progressDialog.dismiss();
                progressBar = null;
                return;
            }
        }else{
            if (progress == 100) {
                if (getProgressListener() != null) {
                    getProgressListener().dismiss();
                }
                return;
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_percentage, null);
            TextView text_title = inflate.findViewById(R.id.progress_title);
            Button btn_cancel = inflate.findViewById(R.id.btn_cancel);


            if (title != null && !title.isEmpty()) {
                text_title.setText(title);
            }
            // The cancel button goes through onBackPressed, so the canProceed confirmation rule
            // applies to it as well.
            if (btn_cancel != null) {
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            progressBar = inflate.findViewById(R.id.progressBar);
            progressBar.setProgress(progress);

            alertDialogBuilder.setView(inflate);
            progressDialog = alertDialogBuilder.create();
            // Not cancelable, so touches outside the dialog and the back key don't dismiss it.
            progressDialog.setCancelable(false);
            // show() is tried only when a window exists. Any exception from it is swallowed, and
            // progressBar stays set.
            if (progressDialog != null && progressDialog.getWindow() != null) {
                try {
                    progressDialog.show();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    private void setProgressValue(int progress) {
        if (progressBar != null)
            progressBar.setProgress(progress);
    }

    /**
     * Attaches listeners only to views that exist. The two acknowledge buttons share one action,
     * and so do the two PDF views.
     */
    private void setClickListeners() {

        if (bookmarkLayout != null) {
            bookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBookmarkLayoutClicked();
                }
            });
        }

        if (acknowledgeButton != null) {
            acknowledgeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acknowledge(getContext());
                }
            });
        }
        if (acknowledgeButtonNew != null) {
            acknowledgeButtonNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acknowledge(getContext());
                }
            });
        }
        if (pdfAttachmentIcon != null) {
            pdfAttachmentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPdfAttachments();
                }
            });
        }
        if (pdfAttachmentLayout != null) {
            pdfAttachmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPdfAttachments();
                }
            });
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    goToNext();
                }
            });
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    goToPrevious();
                }
            });
        }
    }

    /**
     * Offline taps only show a toast; nothing is recorded.
     */
    private void downloadPdfAttachments() {
        if (NetworkUtils.isConnected(getContext())) {
            showPdfAttachments(getNugget().getPdfAttachment());
        } else {
            Toast.makeText(getContext(), R.string.no_internet_connection_available, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * A single attachment with a usable URL opens directly. Any other case, including a single
     * item with no URL or several items, goes through the list dialog, where picking an item with
     * no URL does nothing.
     */
    private void showPdfAttachments(final List<PdfItem> pdfItemArrayList) {

        if (pdfItemArrayList.size() == 1 && pdfItemArrayList.get(0) != null
                && pdfItemArrayList.get(0).getUrl() != null
                && !pdfItemArrayList.get(0).getUrl().isEmpty()) {
            openPdf(pdfItemArrayList.get(0));
        } else {
            AlertDialogHelper.showPdfListDialog(getContext(), pdfItemArrayList, new AlertDialogHelper.PdfListDialogListener() {
                @Override
                public void onItemClicked(PdfItem item) {
                    if (item != null && item.getUrl() != null && !item.getUrl().isEmpty()) {
                        openPdf(item);
                    }
                }
            });
        }
    }

    /**
     * Opening a PDF is what counts as consuming a nugget with attachments. As in markConsumed,
     * consumption is recorded before the completion flag is set. Next is enabled here only for
     * course nuggets that need no agreement. The viewer is then started with the URL and the
     * nugget's download restriction.
     */
    private void openPdf(PdfItem item) {
        recordConsumption();
        if (!getNugget().getCourseId().isEmpty()) {
            getNugget().setNuggetInCourseCompleted(true);
        } else {
            getNugget().setFeedConsumedAt(new Date().getTime());
        }
        if (!getNugget().getCourseId().isEmpty() && !getNugget().isShouldAgree()) {
            enableNextButton();
        }
        updateAcknowledgeState();
        Intent intent = new Intent(getContext(), PdfRenderActivity.class);
        intent.putExtra("url", item.getUrl());
        intent.putExtra("isDisableDownload", getNugget().isDisableDownload());
        getContext().startActivity(intent);
    }

    /**
     * Both buttons are disabled first, so a second tap can't navigate again before finish takes
     * effect. The playlist is asked to show position + 1 and this screen finishes; for example,
     * Pos 1 of 3 navigates to 2, and Pos 2 of 3 asks for 3.
     */
    protected void goToNext() {
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        if (itemPosition <= itemCount) {
            if (PlaylistActivity.instance != null) {
                PlaylistActivity.instance.navigateTo(itemPosition + 1, true, false);
            }
            finish();
        }
    }

    /**
     * At position 0 there is no earlier item, so the screen finishes with RESULT_OK and the
     * playlist is not asked to move. Otherwise the playlist shows position − 1 and this screen
     * finishes; the two boolean arguments are the reverse of those in goToNext.
     */
    protected void goToPrevious() {
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        if (itemPosition == 0) {
            setResult(RESULT_OK);
            finish();
        } else if (itemPosition <= itemCount) {
            if (PlaylistActivity.instance != null) {
                PlaylistActivity.instance.navigateTo(itemPosition - 1, false, true);
            }
            finish();
        }

    }

    /**
     * Uses the same one-at-a-time chain as cacheImageUrls, caching into the download cache for
     * scormDataKey. A failure still moves on to the next URL.
     */
    private void cacheAudioUrls(final ArrayList<String> arrayList) {
        if (arrayList == null || arrayList.size() <= 0) {
            return;
        }
        Log.d("AudioUrls", "inside size" + arrayList.size());
        final Iterator iterator = arrayList.iterator();
        cacheAudioUrl((String) iterator.next(), getContext(), scormDataKey).continueWith(new Continuation() {
            public Object then(Task task) {
                ((Boolean) task.getResult()).booleanValue();
                iterator.remove();
                cacheAudioUrls(arrayList);
                return null;
            }
        });
    }


    /**
     * Downloads the whole resource into the download cache on a background thread with a Media3
     * CacheWriter. Returns a task that completes with true on success or false on any exception.
     * Reads ignore the cache after a cache error, connect and read timeouts are 10 seconds each,
     * and redirects between http and https are followed.
     */
    private Task cacheAudioUrl(final String str, final Context context, final String str2) {
        new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "KnowNuggetsSDK"));
        DataSpec dataSpec = new DataSpec(Uri.parse(str));
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        Task.callInBackground(new Callable() {
            public Object call() {
                try {
                    new CacheWriter(new CacheDataSource.Factory().setCache(CacheMediaUtil.getDownloadCache(context, str2)).setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, "KnowNuggetsSDK")).setConnectTimeoutMs(10000).setReadTimeoutMs(10000).setAllowCrossProtocolRedirects(true)).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR).createDataSource(), new DataSpec(Uri.parse(str)), null, null).cache();
                    taskCompletionSource.setResult(true);
                } catch (Exception e) {
                    // The isCompleted check keeps a result from being set twice.
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(false);
                    }
                    e.printStackTrace();
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * RedirectionHelper gets the first chance at the URL. Only when it returns false is the URL
     * opened with an ACTION_VIEW intent, and failing to start one, such as when no app handles the
     * URL, is ignored.
     */
    private void openLink(String url) {
        RedirectionHelper redirectionHelper = new RedirectionHelper(getContext(), getWindow().getDecorView());
        boolean isCoursePage = redirectionHelper.validateUrlForRedirection(url, true);
        if (!isCoursePage) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * The callback returns !canProceed, so it reports true exactly when no enabled acknowledge
     * button is outstanding.
     */
    public void courseRedirect() {
        RedirectionHelper redirectionHelper = new RedirectionHelper(getContext(), getWindow().getDecorView());
        redirectionHelper.moduleRedirect(getNugget(), new RedirectionHelper.LaunchButtonClickCallback() {
            public boolean onLaunchButtonClicked() {
                return !canProceed;
            }
        });
    }

    /**
     * Set from the courseType extra or by a CourseDoneEvent. Once true, recordConsumption skips
     * course events; start events are checked only during init.
     */
    private boolean isCourseCompleted = false;
    private String courseType = "";

    /**
     * Follows the same steps as initViewsFromView, but views come from the activity's own layout
     * and flags from the launch intent's extras, which must be present.
     */
    protected void initViewsFromIntent() {
        pdfAttachmentIcon = findViewById(R.id.ivPdfAttachment);
        pdfAttachmentLayout = findViewById(R.id.rlPdfAttachmentLayout);

        likeLayout = findViewById(R.id.rlLikeLayoutNew);
        commentLayout = findViewById(R.id.rlCommentsLayoutNew);
        saveLayout = findViewById(R.id.rlSaveLayoutNew);
        shareLayout = findViewById(R.id.rlShareLayoutNew);
        bookmarkLayout = findViewById(R.id.rlBookmarkLayoutNew);

        likeIcon = findViewById(R.id.ivLikeNew);
        commentIcon = findViewById(R.id.ivCommentNew);
        downloadIcon = findViewById(R.id.ivDownloadNew);
        shareIcon = findViewById(R.id.ivShareNew);

        likeCountView = findViewById(R.id.tvLikeCountNew);
        commentCountView = findViewById(R.id.tvCommentCountNew);
        likeLabel = findViewById(R.id.tvLikeNew);
        commentLabel = findViewById(R.id.tvCommentNew);
        saveLabel = findViewById(R.id.tvSave);
        shareLabel = findViewById(R.id.tvShareNew);

        bookmarkIcon = findViewById(R.id.ivBookmarkNew);
        bookmarkCountView = findViewById(R.id.tvBookmarkCountNew);

        acknowledgeButton = findViewById(R.id.bAcknowledge);
        acknowledgeButtonNew = findViewById(R.id.bAcknowledgeNew);

        if (getNugget() != null && getNugget().getType() != null && getNugget().getType().equals("video-only")) {
            if (getNugget().isIsVerticalVideo()) {
                acknowledgeButton = null;
            } else {
                acknowledgeButtonNew = null;
            }
        }

        footer = findViewById(R.id.footer);
        previousButton = findViewById(R.id.ivPrevious);
        nextButton = findViewById(R.id.ivNext);
        Bundle extras = getIntent().getExtras();
        bundle = extras;
        isFromCourse = extras.getBoolean("is_from_course", false);
        isSequence = bundle.getBoolean("sequence", false);
        courseType = bundle.getString("courseType", "");
        isFromFeed = extras.getBoolean("isFromFeed", false);
        shouldShowMicroNot = extras.getBoolean("shouldShowMicroNot", false);
        isConsumed = extras.getBoolean("isConsumed", false);
        isFromPlaylist = extras.getBoolean("is_from_playlist", false);

        if (courseType.equalsIgnoreCase("completed")) {
            isCourseCompleted = true;
        }

        if (!isCourseCompleted) {
            if (!isNuggetCompleted()) {
                recordStartIfNeeded();
            }
        }

        setAttributeClickListener();

        setClickListeners();

        cacheScormMedia();
        setBookMark();
        EventBus.getDefault().register(this);
    }

    /**
     * Cache key passed to CacheMediaUtil.getDownloadCache on every media pre-cache in this class.
     */
    private String scormDataKey = "courseScormData";

    /**
     * While an acknowledgement is outstanding, back opens the exit confirmation instead of
     * leaving. Otherwise the screen closes, and if it was opened with a playlist count, the
     * playlist activity is finished too.
     */
    @Override
    public void onBackPressed() {
        if (canProceed) {
            confirmExit(this, false, "");
        } else {
            super.onBackPressed();
            if (hasPlaylistCount) {
                if (PlaylistActivity.instance != null) {
                    PlaylistActivity.instance.finish();
                }
            }
        }
    }

    /**
     * A zero count resets only the icon and leaves the text colours as they were. A non-zero count
     * picks the active or default styling from isLiked. The count is shown rounded, so 4.6
     * displays as 5.
     */
    @Override
    public void onLikeCountChanged(Double likes) {
        if (likes == 0) {
            if (likeIcon != null)
                likeIcon.setImageResource(R.drawable.know_ic_like_new);
        } else {
            if (isLiked) {
                if (likeIcon != null) {
                    likeIcon.setImageResource(R.drawable.know_ic_like_active);
                }
                if (likeCountView != null) {
                    likeCountView.setTextColor(getResources().getColor(R.color.knowColorPrimary));
                }
                if (likeLabel != null) {
                    likeLabel.setTextColor(getResources().getColor(R.color.knowColorPrimary));
                }
            } else {
                if (likeIcon != null) {
                    likeIcon.setImageResource(R.drawable.know_ic_like_new);
                }
                if (likeCountView != null) {
                    likeCountView.setTextColor(Color.parseColor("#222C2A"));
                }
                if (likeLabel != null) {
                    likeLabel.setTextColor(Color.parseColor("#222C2A"));
                }
            }
        }
        try {
            String s = String.valueOf(Math.round(likes));
            if (likeCountView != null) {
                likeCountView.setText(s);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Elapsed-realtime stamp used for the 500 ms like debounce.
     */
    private long lastLikeClickTime = 0;

    /**
     * Both branches set the same icon, so only the displayed number follows the count, rounded to
     * the nearest whole number.
     */
    @Override
    public void onCommentCountChanged(Double comments) {
        if (comments > 0) {
            if (commentIcon != null) {
                commentIcon.setImageResource(R.drawable.know_ic_comment_new);
            }
        } else {
            if (commentIcon != null) {
                commentIcon.setImageResource(R.drawable.know_ic_comment_new);
            }
        }
        try {
            String s = String.valueOf(Math.round(comments));
            if (commentCountView != null) {
                commentCountView.setText(s);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing here; a subclass may override it to handle the share tap wired in
     * setAttributeClickListener.
     */
    public void onShareClicked() {
    }

    /**
     * Does nothing here; a subclass may override it to handle the comment tap, which is wired only
     * when comments are allowed.
     */
    public void onCommentClicked() {
    }

    /**
     * Asks BookmarkUtil whether the nugget is bookmarked. In the continuation it enables the
     * layout and sets the icon, colour and isBookmarked from the answer. If either bookmark view
     * is missing, only the layout is enabled and isBookmarked keeps its value.
     */
    public void setBookMark() {
        if(bookmarkLayout != null) {
            BookmarkUtil.isNuggetBookmarked(this, getNugget()).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) {
                    bookmarkLayout.setEnabled(true);
                    if (bookmarkIcon != null && bookmarkCountView != null) {
                        if (task.getResult()) {
                            bookmarkIcon.setImageResource(R.drawable.know_ic_bookmark_active);
                            bookmarkCountView.setTextColor(getResources().getColor(R.color.knowColorPrimary));
                            isBookmarked = true;
                        } else {
                            bookmarkIcon.setImageResource(R.drawable.know_ic_bookmark_new);
                            bookmarkCountView.setTextColor(Color.parseColor("#222C2A"));
                            isBookmarked = false;
                        }

                    }
                    return null;
                }
            });
        }
    }

    /**
     * Toggles on the local isBookmarked, so before setBookMark's answer arrives a tap always adds.
     */
    public void onBookmarkLayoutClicked() {

        if (!isBookmarked) {
            addBookmark();
        } else {
            removeBookmark();
        }
    }

    /**
     * Does nothing here; a subclass may override it to handle taps on the save layout.
     */
    public void onSaveClicked() {
    }

    /**
     * Routes link taps in the given view to handleLinkClick, so they follow the same confirmation
     * rule as LinkMovementEvent.
     */
    public void setLinkMovementMethod(TextView likeTextTv) {
        UrlLinkMovementMethod movementMethod = UrlLinkMovementMethod.INSTANCE;
        likeTextTv.setMovementMethod(movementMethod);
        movementMethod.setUrlListener(url -> {
            handleLinkClick(url);
        });
    }

    /**
     * With attachments the icon shows the active image; without any, both PDF views are hidden.
     * Both views must exist, because they are used without null checks.
     */
    protected void setPdfAttachment() {
        if (getNugget().getPdfAttachment() != null && getNugget().getPdfAttachment().size() > 0) {
            pdfAttachmentIcon.setImageResource(R.drawable.ic_pdf_active);
        } else {
            pdfAttachmentIcon.setImageResource(R.drawable.ic_pdf_inactive);
            pdfAttachmentIcon.setVisibility(View.GONE);
            pdfAttachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The check allows calling this when already registered, since greenrobot EventBus rejects
     * registering the same subscriber twice.
     */
    public void registerScormEvent() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void unRegisterScormEvent() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Read from the extras. showConsumedPopup uses both, and isConsumed suppresses the popup for a
     * nugget already consumed at launch.
     */
    private boolean shouldShowMicroNot = false;
    private boolean isConsumed = false;


    /**
     * Updates the UI immediately, without waiting on BookmarkUtil.
     */
    public void removeBookmark() {
        BookmarkUtil.removeBookMark(this, getNugget());
        bookmarkIcon.setImageResource(R.drawable.know_ic_bookmark_new);
        bookmarkCountView.setTextColor(Color.parseColor("#222C2A"));
        isBookmarked = false;
    }

    private boolean bookmarkPending = false;

    /**
     * An agreed nugget is bookmarked with its agreed time; otherwise 0 is passed along with
     * bookmarkPending. The UI switches to bookmarked immediately.
     */
    public void addBookmark() {

        if (getNugget().getFeedAgreedAt() > 0) {
            BookmarkUtil.addBookMark(this, getNugget(), getNugget().getFeedAgreedAt(), false);
        } else {
            if (bookmarkPending) {
                BookmarkUtil.addBookMark(this, getNugget(), 0, bookmarkPending);
            } else {
                BookmarkUtil.addBookMark(this, getNugget(), 0, false);
            }
        }
        bookmarkIcon.setImageResource(R.drawable.know_ic_bookmark_active);
        bookmarkCountView.setTextColor(getResources().getColor(R.color.knowColorPrimary));
        isBookmarked = true;
    }

    /**
     * The comment layout is shown and wired only when both the SDK and the nugget's preferences
     * allow comments. Otherwise it is hidden, so onCommentClicked can't be reached from it.
     */
    public void setAttributeClickListener() {
        if (likeLayout != null) {
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClicked();
                }
            });
        }
        if (commentLayout != null) {
            if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && getNugget().getPreferences().isAllowComments()) {
                commentLayout.setVisibility(View.VISIBLE);
                commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCommentClicked();
                    }
                });
            } else {
                commentLayout.setVisibility(View.GONE);
            }
        }
        if (saveLayout != null) {
            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClicked();
                }
            });
        }
        if (shareLayout != null) {
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClicked();
                }
            });
        }
    }

    /**
     * Flips isLiked, tells NuggetAttributesUtils, and adjusts the number in likeCountView by one,
     * starting from its current text, which must parse as an integer. On unlike the count never
     * drops below 0: a shown 0 becomes max(1, 0) − 1 = 0, and a shown 3 becomes 2.
     */
    public void onLikeClicked() {
        // Debounce rapid clicks
        if ((SystemClock.elapsedRealtime() - lastLikeClickTime) < 500) {
            return;
        }
        lastLikeClickTime = SystemClock.elapsedRealtime();

        if (isLiked) {
            isLiked = false;
            NuggetAttributesUtils.unLikeNugget(this, getNugget());

            if (likeIcon != null) {
                likeIcon.setImageResource(R.drawable.know_ic_like_new);
            }
            int like = Math.max(1, Integer.parseInt(likeCountView.getText().toString()));
            if (likeCountView != null) {
                likeCountView.setText(Integer.toString(like - 1));
                likeCountView.setTextColor(Color.parseColor("#222C2A"));
            }
            if (likeLabel != null) {
                likeLabel.setTextColor(Color.parseColor("#222C2A"));
            }
        } else {
            isLiked = true;
            NuggetAttributesUtils.likeNugget(this, getNugget());
            if (likeIcon != null) {
                likeIcon.setImageResource(R.drawable.know_ic_like_active);
            }
            int like = Integer.parseInt(likeCountView.getText().toString());
            if (likeCountView != null) {
                likeCountView.setText(Integer.toString(like + 1));
                likeCountView.setTextColor(getResources().getColor(R.color.knowColorPrimary));
            }
            if (likeLabel != null) {
                likeLabel.setTextColor(getResources().getColor(R.color.knowColorPrimary));
            }
        }

    }

    /**
     * Sets isLiked and the like styling from the helper's answer. Unlike onLikeCountChanged, it
     * uses the views without null checks, so all three like views must exist.
     */
    public void setLikeUnLikeListenerNew() {
        NuggetAttributesUtils.isNuggetLiked(this, getNugget()).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if (task.getResult()) {
                    isLiked = true;
                    likeIcon.setImageResource(R.drawable.know_ic_like_active);
                    likeCountView.setTextColor(getResources().getColor(R.color.knowColorPrimary));
                    likeLabel.setTextColor(getResources().getColor(R.color.knowColorPrimary));

                } else {
                    isLiked = false;
                    likeIcon.setImageResource(R.drawable.know_ic_like_new);
                    likeCountView.setTextColor(Color.parseColor("#222C2A"));
                    likeLabel.setTextColor(Color.parseColor("#222C2A"));
                }
                return null;
            }
        });
    }

    public void setTextNotes(TextView textNotes) {
        NotesUtils.INSTANCE.bindNotes(getNugget(), textNotes, this, true);
    }

    /**
     * Delivered on the main thread. After it arrives, recordConsumption no longer records course
     * events for this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDoneEventTriggered(CourseDoneEvent event) {
        isCourseCompleted = true;
    }

    /**
     * Applies the handleLinkClick rule to links posted on the bus: with an outstanding
     * acknowledgement the user is asked first, otherwise the link opens. Null URLs are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkClicked(LinkMovementEvent event) {
        String url = event.url;
        if (url != null) {
            if (canProceed) {
                confirmExit(getContext(), true, event.url);
            } else {
                openLink(url);
            }
        }
    }


    /**
     * Entry point for links tapped in views set up by setLinkMovementMethod.
     */
    private void handleLinkClick(String url) {
        if (canProceed) {
            confirmExit(getContext(), true, url);
        } else {
            openLink(url);
        }
    }

    /**
     * Cancel is the action that proceeds: for a link it opens the URL, and for back it clears
     * canProceed and calls onBackPressed again, which then takes the normal exit path. OK does
     * nothing and keeps the user on this screen.
     */
    private void confirmExit(Context context, boolean launchAnyWay, final String url) {
        AlertDialogHelper.showTitleMessageDialog(
                context,
                R.string.retun_to_message,
                launchAnyWay ? R.string.launch_anyway : R.string.exit_anyway,
                "Do you want to exit?",
                "This message requires you to click CONFIRM.",
                true,
                new AlertDialogHelper.OkCancelListener() {
                    public void onCancelClicked() {
                        if (launchAnyWay) {
                            openLink(url);
                        } else {
                            // Clearing canProceed first keeps the repeated onBackPressed call from
                            // opening this dialog again.
                            canProceed = false;
                            onBackPressed();
                        }
                    }

                    public void onOkClicked() {

                    }
                }
        );
    }
}
