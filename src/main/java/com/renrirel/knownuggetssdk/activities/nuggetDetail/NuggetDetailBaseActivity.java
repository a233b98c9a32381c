/*
 * Base activity for nugget detail screens: it binds the shared action bar, acknowledge buttons and
 * playlist footer, reads launch flags from the bundle, and drives the consume, agree and navigate
 * flow for one nugget. Setup runs through initViews, or initViewsFromView when the caller supplies
 * the layout and bundle, which record start analytics, wire click listeners, pre-cache SCORM media
 * behind a progress dialog, load bookmark state and register with EventBus. Subclasses report that
 * the content was used through completeNonPdfNugget or completeNuggetWithNext; opening a PDF does
 * the same through launchPDFActivity. These paths first record consumption, then set the nugget's
 * local completion flags, then refresh the agree and Next buttons. The confirmButtonEnabled flag,
 * set while an agreement is pending, makes back presses, link taps and course redirects ask for
 * confirmation. Playlist moves and completion marks go through the static
 * PlaylistActivity.instance, and only when it is non-null.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Activity;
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

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheWriter;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetLifecycleData;
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.bus.events.LinkMovementEvent;
import com.renrirel.knownuggetssdk.customViews.ClickableLinkMovementMethod;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the context, the nugget and the cache listener. Implementing
 * NuggetAttributeListener lets NuggetAttributesUtils push like and comment counts back through
 * onLikeCountChanged and onCommentCountChanged.
 */
public abstract class NuggetDetailBaseActivity extends BaseToolbarActivity implements NuggetAttributesUtils.NuggetAttributeListener {

    /**
     * For video-only nuggets one of the two acknowledge buttons is nulled during init, so only the
     * other one gets a listener and is toggled. When both exist, the enable and disable helpers
     * act on bAcknowledgeNew only.
     */
    private Button btnAcknowledge;
    private Button bAcknowledgeNew;
    private ImageView ivPdfAttachment;
    private ImageView ivLike, ivComment,
            ivDownload, ivShare, ivBookmark;
    private TextView tvLike, tvComment, tvSave, tvShare, tvLikeCount, tvCommentCount, tvBookmarkCount;
    private LinearLayout llFooter;
    private TextView ivPrevious, ivNext;
    /**
     * isLastNuggetInPlaylistOrCourse is set by setupPlaylistFooter and read by
     * startMicroNotHandler. isBookmarked starts false and is filled in asynchronously by
     * setBookMark.
     */
    private boolean isPlaylistItem, isFromCourse, mShouldConsumeInSequence,
            isLastNuggetInPlaylistOrCourse, isBookmarked;
    /**
     * Read from the bundle keys "Count" and "Pos". Pos is zero-based, since the last item is
     * detected as Pos == Count - 1.
     */
    private int nuggetCount, nuggetPos;
    private Bundle myBundle;
    private RelativeLayout rlSaveLayout, rlPdfAttachmentLayout, rlLikeLayout, rlCommentLayout, rlBookmarkLayout, rlShareLayout;
    private String courseType = "";
    private boolean isCompletedCourse = false;
    private boolean shouldShowMicroNot = false;
    private boolean isConsumed = false;
    private boolean isFromFeed = false;
    private boolean isFromPlaylist = false;
    /**
     * True only while the agree button is enabled and waiting. While set, onBackPressed, link taps
     * and courseRedirect route through a confirmation instead of leaving directly.
     */
    private boolean confirmButtonEnabled = false;
    /**
     * Passed to CacheMediaUtil.getDownloadCache to pick the cache that SCORM audio and video are
     * written into.
     */
    private String COURSE_DATA = "courseScormData";
    private AlertDialog mDialog;
    /**
     * A non-null bar means the progress dialog is currently showing. showProgressDialog clears it
     * when progress reaches 100.
     */
    private ProgressBar mProgressBar;
    private int totalImagesCnt = 0;
    /**
     * One-shot guard for startAnalyticsEvent, so the start event is recorded at most once per
     * instance even though both init paths can call it.
     */
    private boolean isStarted = true;
    protected long lastEventTime = 0;
    private boolean isIAgreeClicked = false;
    private boolean isNuggetLiked;

    /**
     * Both timestamps use SystemClock.elapsedRealtime, which is monotonic, so debouncing is not
     * upset by wall-clock changes.
     */
    private long mLastClickTime = 0;
    private long mLastClickTimeAgreedAt = 0;

    protected abstract Context getActivityContext();

    protected abstract Nugget getNugget();

    /**
     * May return null. onAckBtnClicked uses its presence to choose between the course/feed
     * recording path and the plain nugget path.
     */
    protected abstract Nugget getFeedNugget();

    /**
     * Notified whenever showProgressDialog is called with 100. Each cached image triggers such a
     * call, so with several URLs it can fire more than once.
     */
    public interface OnNuggetMediaCacheCompletedListener {
        void onNuggetMediaCacheCompleted();
    }

    /**
     * May return null; every call site checks before notifying.
     */
    protected abstract OnNuggetMediaCacheCompletedListener getMediaCacheListener();

    /**
     * Binds views from the activity's own layout and reads the launch flags from the intent
     * extras. The launching intent must carry extras, because the bundle is dereferenced without a
     * null check.
     */
    protected void initViews() {

        ivPdfAttachment = findViewById(R.id.ivPdfAttachment);
        rlPdfAttachmentLayout = findViewById(R.id.rlPdfAttachmentLayout);

        rlLikeLayout = (findViewById(R.id.rlLikeLayoutNew));
        rlCommentLayout = (findViewById(R.id.rlCommentsLayoutNew));
        rlSaveLayout = (findViewById(R.id.rlSaveLayoutNew));
        rlShareLayout = findViewById(R.id.rlShareLayoutNew);
        rlBookmarkLayout = (findViewById(R.id.rlBookmarkLayoutNew));

        ivLike = ((findViewById(R.id.ivLikeNew)));
        ivComment = ((findViewById(R.id.ivCommentNew)));
        ivDownload = ((findViewById(R.id.ivDownloadNew)));
        ivShare = ((findViewById(R.id.ivShareNew)));

        tvLikeCount = (findViewById(R.id.tvLikeCountNew));
        tvCommentCount = (findViewById(R.id.tvCommentCountNew));

        tvLike = (findViewById(R.id.tvLikeNew));
        tvComment = (findViewById(R.id.tvCommentNew));
        tvSave = (findViewById(R.id.tvSave));
        tvShare = (findViewById(R.id.tvShareNew));

        ivBookmark = (findViewById(R.id.ivBookmarkNew));
        tvBookmarkCount = findViewById(R.id.tvBookmarkCountNew);

        btnAcknowledge = (findViewById(R.id.bAcknowledge));
        bAcknowledgeNew = (findViewById(R.id.bAcknowledgeNew));
        // Vertical video-only nuggets keep bAcknowledgeNew and drop btnAcknowledge; horizontal
        // ones keep btnAcknowledge instead.
        if (getNugget() != null) {
            if (getNugget().getType() != null && getNugget().getType().equals("video-only")) {
                if (getNugget().isIsVerticalVideo())
                    btnAcknowledge = null;
                else
                    bAcknowledgeNew = null;
            }
        }

        llFooter = findViewById(R.id.footer);
        ivPrevious = findViewById(R.id.ivPrevious);
        ivNext = findViewById(R.id.ivNext);

        myBundle = getIntent().getExtras();
        isFromCourse = myBundle.getBoolean("is_from_course", false);
        mShouldConsumeInSequence = myBundle.getBoolean("sequence", false);
        courseType = myBundle.getString("courseType", "");
        isFromFeed = myBundle.getBoolean("isFromFeed", false);
        shouldShowMicroNot = myBundle.getBoolean("shouldShowMicroNot", false);
        isConsumed = myBundle.getBoolean("isConsumed", false);
        isFromPlaylist = myBundle.getBoolean("is_from_playlist", false);

        // Case-insensitive, so "Completed" or "COMPLETED" also mark the course as done; an absent
        // key yields "" and leaves the flag false.
        if (courseType.equalsIgnoreCase("completed")) {
            isCompletedCourse = true;
        }

        // Start analytics are recorded only for nuggets not yet consumed and not inside a
        // completed course.
        if (!isCompletedCourse) {
            if (!isNuggetConsumed()) {
                startAnalyticsEvent();
            }
        }

        setAttributeClickListener();
        setClicklisteners();
        checkAndDoCache();
        setBookMark();

        // Registers unconditionally, so running an init path twice on the same instance makes
        // EventBus throw for a duplicate subscriber; registerScormEvent checks first.
        EventBus.getDefault().register(this);
    }

    /**
     * Same setup sequence as initViews, but it searches the given view and uses the caller's
     * bundle, which is also kept in myBundle for setupPlaylistFooter.
     */
    protected void initViewsFromView(View view, Bundle myBundle) {
        ivPdfAttachment = view.findViewById(R.id.ivPdfAttachment);
        rlPdfAttachmentLayout = view.findViewById(R.id.rlPdfAttachmentLayout);

        rlLikeLayout = view.findViewById(R.id.rlLikeLayoutNew);
        rlCommentLayout = (view.findViewById(R.id.rlCommentsLayoutNew));
        rlSaveLayout = (view.findViewById(R.id.rlSaveLayoutNew));
        rlShareLayout = view.findViewById(R.id.rlShareLayoutNew);
        rlBookmarkLayout = (view.findViewById(R.id.rlBookmarkLayoutNew));

        ivLike = view.findViewById(R.id.ivLikeNew);
        ivComment = view.findViewById(R.id.ivCommentNew);
        ivDownload = view.findViewById(R.id.ivDownloadNew);
        ivShare = view.findViewById(R.id.ivShareNew);
        ivBookmark = (view.findViewById(R.id.ivBookmarkNew));

        tvLikeCount = view.findViewById(R.id.tvLikeCountNew);
        tvCommentCount = view.findViewById(R.id.tvCommentCountNew);

        tvLike = view.findViewById(R.id.tvLikeNew);
        tvComment = view.findViewById(R.id.tvCommentNew);
        tvSave = view.findViewById(R.id.tvSave);
        tvShare = view.findViewById(R.id.tvShareNew);

        tvBookmarkCount = view.findViewById(R.id.tvBookmarkCountNew);

        btnAcknowledge = view.findViewById(R.id.bAcknowledge);
        bAcknowledgeNew = view.findViewById(R.id.bAcknowledgeNew);
        if (getNugget() != null) {
            if (getNugget().getType() != null && getNugget().getType().equals("video-only")) {
                if (getNugget().isIsVerticalVideo())
                    btnAcknowledge = null;
                else
                    bAcknowledgeNew = null;
            }
        }
        llFooter = view.findViewById(R.id.footer);
        ivPrevious = view.findViewById(R.id.ivPrevious);
        ivNext = view.findViewById(R.id.ivNext);

        this.myBundle = myBundle;
        isFromCourse = myBundle.getBoolean("is_from_course", false);
        mShouldConsumeInSequence = myBundle.getBoolean("sequence", false);
        courseType = myBundle.getString("courseType", "");
        isFromFeed = myBundle.getBoolean("isFromFeed", false);
        shouldShowMicroNot = myBundle.getBoolean("shouldShowMicroNot", false);
        isFromPlaylist = myBundle.getBoolean("is_from_playlist", false);
        isConsumed = myBundle.getBoolean("isConsumed", false);

        if (courseType.equalsIgnoreCase("completed")) {
            isCompletedCourse = true;
        }

        if (!isCompletedCourse) {
            if (!isNuggetConsumed()) {
                startAnalyticsEvent();
            }
        }

        setAttributeClickListener();
        setClicklisteners();
        checkAndDoCache();
        setBookMark();
        EventBus.getDefault().register(this);
    }

    /**
     * Guarded because EventBus throws when the same subscriber is registered twice; the unregister
     * pair mirrors the check.
     */
    public void registerScormEvent() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void unRegisterScormEvent() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Footer labels depend on position: with Count 1 only Next shows, as done or finish; at Pos 0
     * of several it shows Back and Next; at the last Pos it shows Previous and done or finish; in
     * between it shows Previous and Next. Without a "Count" key the nugget is not a playlist item
     * and the footer is hidden.
     */
    protected void setupPlaylistFooter() {
        if (myBundle != null && myBundle.containsKey("Count")) {
            isPlaylistItem = true;
            nuggetCount = myBundle.getInt("Count");
            nuggetPos = myBundle.getInt("Pos", 0);

            // A single-item list is both first and last, so Previous is hidden and the item is
            // flagged as last for the micro notification.
            if (nuggetCount == 1) {
                llFooter.setVisibility(View.VISIBLE);
                ivPrevious.setVisibility(View.GONE);
                ivNext.setVisibility(View.VISIBLE);
                if (isFromCourse)
                    ivNext.setText(R.string.done);
                else
                    ivNext.setText(R.string.finish);

                isLastNuggetInPlaylistOrCourse = true;
            } else {
                if (nuggetPos == 0 && nuggetCount > 1) {
                    llFooter.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.VISIBLE);
                    ivNext.setText(R.string.next);
                    ivPrevious.setVisibility(View.VISIBLE);
                    ivPrevious.setText(R.string.back);

                } else if (nuggetPos == nuggetCount - 1) {
                    // Last position, for example Count 3 and Pos 2; done is used inside a course,
                    // finish elsewhere.
                    llFooter.setVisibility(View.VISIBLE);
                    ivPrevious.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.VISIBLE);
                    if (isFromCourse)
                        ivNext.setText(R.string.done);
                    else
                        ivNext.setText(R.string.finish);
                    ivPrevious.setText(R.string.previous);

                    isLastNuggetInPlaylistOrCourse = true;
                } else {
                    // Middle position, for example Count 4 and Pos 1 or 2.
                    llFooter.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.VISIBLE);
                    ivPrevious.setVisibility(View.VISIBLE);
                    ivNext.setText(R.string.next);
                    ivPrevious.setText(R.string.previous);

                }
            }

            // In sequence mode Next starts dimmed to 0.4 alpha and disabled unless the nugget is
            // already completed in its course and either needs no agreement or already has a
            // feedAgreedAt above zero. enableNextButton re-enables it later.
            if (mShouldConsumeInSequence) {
                if (getNugget().isNuggetInCourseCompleted()) {

                    if (getNugget().isShouldAgree() && getNugget().getFeedAgreedAt() > 0) {
                        ivNext.setEnabled(true);
                        ivNext.setAlpha(1.0f);
                    } else if (!getNugget().isShouldAgree()) {
                        ivNext.setEnabled(true);
                        ivNext.setAlpha(1.0f);
                    } else {
                        ivNext.setEnabled(false);
                        ivNext.setAlpha(0.4f);
                    }

                } else {
                    ivNext.setEnabled(false);
                    ivNext.setAlpha(0.4f);

                }
            }
        } else if (llFooter != null)
            llFooter.setVisibility(View.GONE);

    }

    /**
     * Every view is null-checked because a layout may lack it or init may have nulled one of the
     * acknowledge buttons.
     */
    private void setClicklisteners() {
        if (rlBookmarkLayout != null) {
            rlBookmarkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBookmarkLayoutClicked();
                }
            });
        }
        if (btnAcknowledge != null) {
            btnAcknowledge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAckBtnClicked(getActivityContext());
                }
            });
        }

        if (bAcknowledgeNew != null) {
            bAcknowledgeNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAckBtnClicked(getActivityContext());
                }
            });
        }

        if (ivPdfAttachment != null) {
            ivPdfAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPdfClicked();
                }
            });
        }

        if (rlPdfAttachmentLayout != null) {
            rlPdfAttachmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPdfClicked();
                }
            });
        }

        if (ivNext != null) {
            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToNextNugget();
                }
            });
        }

        if (ivPrevious != null) {
            ivPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPreviousClicked();
                }
            });
        }
    }

    public void setAttributeClickListener() {
        if (rlLikeLayout != null) {
            rlLikeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLikeClicked();
                }
            });
        }

        if (rlCommentLayout != null) {
            // Comments show only when the SDK allows commenting and the nugget's preferences allow
            // it; otherwise the layout is removed from the flow with GONE.
            if (KnowNuggetsSDK.getInstance().isCommentingAllowed() && getNugget().getPreferences().isAllowComments()) {
                rlCommentLayout.setVisibility(View.VISIBLE);
                rlCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCommentClicked();
                    }
                });

            } else {
                rlCommentLayout.setVisibility(View.GONE);
            }
        }

        if (rlSaveLayout != null) {
            rlSaveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveClicked();
                }
            });
        }

        if (rlShareLayout != null) {
            rlShareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClicked();
                }
            });
        }
    }

    /**
     * A stored lifecycle count of zero is treated as no value, so the nugget's own likes are kept
     * in that case.
     */
    protected void setLike() {
        if (NuggetLifecycleData.INSTANCE.getLikeCount(getNugget()) != 0)
            getNugget().setLikes(NuggetLifecycleData.INSTANCE.getLikeCount(getNugget()));
    }

    /*
       on like btn clickeed
        */
    public void onLikeClicked() {
        // Taps within 500 ms of the last accepted tap are dropped, so a double tap cannot like and
        // unlike in one gesture.
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = android.os.SystemClock.elapsedRealtime();

        // The UI is updated optimistically from isNuggetLiked and the displayed count; server
        // results arrive later through onLikeCountChanged.
        if (isNuggetLiked) {
            isNuggetLiked = false;
            NuggetAttributesUtils.unLikeNugget(this, getNugget());
            if (ivLike != null) {
                ivLike.setImageResource(R.drawable.know_ic_like_new);
            }

            // Clamps the current count to at least 1 before subtracting, so the label never goes
            // below zero: a stale "0" becomes max(1, 0) = 1 and shows 0.
            int existingCount = Math.max(1, Integer.parseInt(tvLikeCount.getText().toString()));
            if (tvLikeCount != null) {
                tvLikeCount.setText(Integer.toString(existingCount - 1));
                tvLikeCount.setTextColor(Color.parseColor("#222C2A"));
            }
            if (tvLike != null)
                tvLike.setTextColor(Color.parseColor("#222C2A"));
        } else {
            isNuggetLiked = true;
            NuggetAttributesUtils.likeNugget(this, getNugget());

            if (ivLike != null)
                ivLike.setImageResource(R.drawable.know_ic_like_active);

            int existingCount = Integer.parseInt(tvLikeCount.getText().toString());
            if (tvLikeCount != null) {
                tvLikeCount.setText(Integer.toString(existingCount + 1));
                tvLikeCount.setTextColor(getResources().getColor(R.color.knowColorPrimary));
            }
            if (tvLike != null)
                tvLike.setTextColor(getResources().getColor(R.color.knowColorPrimary));
        }

    }

    /**
     * Sets the icon and colours from the count and isNuggetLiked, then shows the count rounded to
     * a whole number.
     */
    @Override
    public void onLikeCountChanged(Double count) {
        // The Double is unboxed, so 0.0 counts as zero; only the icon is reset in that case.
        if (count == 0) {
            if (ivLike != null) {
                ivLike.setImageResource(R.drawable.know_ic_like_new);
            }
        } else {
            if (isNuggetLiked) {
                if (ivLike != null) {
                    ivLike.setImageResource(R.drawable.know_ic_like_active);
                }
                if (tvLikeCount != null)
                    tvLikeCount.setTextColor(getResources().getColor(R.color.knowColorPrimary));
                if (tvLike != null)
                    tvLike.setTextColor(getResources().getColor(R.color.knowColorPrimary));
            } else {
                if (ivLike != null) {
                    ivLike.setImageResource(R.drawable.know_ic_like_new);
                }
                if (tvLikeCount != null)
                    tvLikeCount.setTextColor(Color.parseColor("#222C2A"));
                if (tvLike != null)
                    tvLike.setTextColor(Color.parseColor("#222C2A"));
            }
        }

        // Math.round turns 2.6 into 3 and 2.4 into 2 before display; a null count would throw
        // while unboxing and is swallowed by the catch.
        try {
            long r = Math.round(count);
            String res = String.valueOf(r);
            if (tvLikeCount != null)
                tvLikeCount.setText(res);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Only the label changes; enabled state and visibility are left to the disable and enable
     * helpers.
     */
    private void setConfirmed() {
        if (bAcknowledgeNew != null) {
            bAcknowledgeNew.setText(R.string.confirmed);
        }

        if (btnAcknowledge != null) {
            btnAcknowledge.setText(R.string.confirmed);
        }
    }

    /**
     * A nugget with a non-empty course id counts as consumed only through its in-course completion
     * flag. Any other nugget counts once feedConsumedAt is above zero, and a null nugget is never
     * consumed.
     */
    private boolean isNuggetConsumed() {
        boolean consumed = false;
        if (getNugget() != null && !getNugget().getCourseId().isEmpty()) {
            consumed = getNugget().isNuggetInCourseCompleted();
        } else if (getNugget() != null) {
            if (getNugget().getFeedConsumedAt() > 0)
                consumed = true;
        }
        return consumed;
    }

    /**
     * Keeps the button visible but greyed at 0.3 alpha and clears confirmButtonEnabled, so leaving
     * no longer needs confirmation.
     */
    private void disableAgreeButton() {
        if (bAcknowledgeNew != null) {
            bAcknowledgeNew.setVisibility(View.VISIBLE);
            bAcknowledgeNew.setAlpha(0.3f);
            bAcknowledgeNew.setEnabled(false);
            bAcknowledgeNew.setClickable(false);
            confirmButtonEnabled = false;
        } else if (btnAcknowledge != null) {
            btnAcknowledge.setVisibility(View.VISIBLE);
            btnAcknowledge.setAlpha(0.3f);
            btnAcknowledge.setEnabled(false);
            btnAcknowledge.setClickable(false);
            confirmButtonEnabled = false;
        }
    }

    /**
     * Turning the button on also sets confirmButtonEnabled, which makes back and link navigation
     * ask for confirmation until the user agrees.
     */
    private void enableAgreeButton() {
        if (bAcknowledgeNew != null) {
            bAcknowledgeNew.setVisibility(View.VISIBLE);
            bAcknowledgeNew.setAlpha(1.0f);
            bAcknowledgeNew.setEnabled(true);
            bAcknowledgeNew.setClickable(true);
            confirmButtonEnabled = true;
        } else if (btnAcknowledge != null) {
            btnAcknowledge.setVisibility(View.VISIBLE);
            btnAcknowledge.setAlpha(1.0f);
            btnAcknowledge.setEnabled(true);
            btnAcknowledge.setClickable(true);
            confirmButtonEnabled = true;
        }
    }

    private void hideAgreeButton() {
        if (btnAcknowledge != null)
            btnAcknowledge.setVisibility(View.GONE);
        if (bAcknowledgeNew != null)
            bAcknowledgeNew.setVisibility(View.GONE);
    }

    /**
     * Has effect only in sequence mode. It tells the playlist host the nugget is complete before
     * unlocking Next.
     */
    private void enableNextButton() {

        if (mShouldConsumeInSequence && getNugget() != null) {
            // enable next button
            PlaylistActivity instance = PlaylistActivity.instance;
            if (instance != null) {
                instance.markNuggetCompleted();
            }

            if (ivNext != null) {
                ivNext.setEnabled(true);
                ivNext.setAlpha(1.0f);
            }

        }
    }

    /**
     * Taps within one second of the last accepted tap are ignored, so an agreement cannot be
     * recorded twice.
     */
    private void onAckBtnClicked(final Context context) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTimeAgreedAt < 1000) {
            return;
        }
        mLastClickTimeAgreedAt = SystemClock.elapsedRealtime();

        // Stamped on the nugget before anything else, so later reads of feedAgreedAt in
        // updateAgreeButton, addBookmark and setupPlaylistFooter already see it as agreed.
        getNugget().setFeedAgreedAt(new Date().getTime());
        if (getFeedNugget() != null) {

            // Course nuggets also flag the agreement on the playlist host and record it with the
            // course id; feed-only nuggets record it against the feed nugget.
            if (!getNugget().getCourseId().isEmpty()) {
                PlaylistActivity instance = PlaylistActivity.instance;
                if (instance != null)
                    instance.markFeedAgreed();

                Helper.recordAcknowledge(context, getNugget(), getNugget().getCourseId());
            } else {
                Helper.recordAcknowledge(context, getFeedNugget());
            }
            // Disabling the button clears confirmButtonEnabled before Next is unlocked, so the
            // user can move on without a confirmation prompt.
            disableAgreeButton();
            setConfirmed();
            enableNextButton();
            try {
                // Showing a dialog on an activity that is finishing can fail, hence both the
                // isFinishing check and the catch.
                if (!isFinishing())
                    AlertDialogHelper.showTitleMessageDialog(context, R.string.acknowledged, R.string.acknowledged_msg,
                            false,
                            false, new AlertDialogHelper.OkCancelListener() {
                                @Override
                                public void onOkClicked() {

                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getNugget() != null) {
            // No feed nugget exists here, so the agreement is recorded against the nugget itself
            // and the Next button is left as it is.
            Helper.recordAcknowledge(context, getNugget());
            setConfirmed();
            disableAgreeButton();
            try {
                if (!isFinishing())
                    AlertDialogHelper.showTitleMessageDialog(context, R.string.acknowledged, R.string.acknowledged_msg,
                            false,
                            false, new AlertDialogHelper.OkCancelListener() {
                                @Override
                                public void onOkClicked() {

                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*
    on comment btn clickeed
     */
    public void onCommentClicked() {

    }

    /*
    on share btn clickeed
     */
    public void onShareClicked() {
    }

    /**
     * save handler
     */
    public void onSaveClicked() {
    }

    /**
     * onBookmark layout clicked
     */
    public void onBookmarkLayoutClicked() {
        // The toggle relies on isBookmarked, which stays false until setBookMark's lookup
        // completes, so a tap before then always adds.
        if (!isBookmarked) {
            addBookmark();
        } else {
            removeBookmark();
        }
    }

    /**
     * Passes the recorded agreement time when the nugget is already agreed; otherwise 0 is sent
     * together with the isIAgreeClicked flag.
     */
    public void addBookmark() {
        if (getNugget().getFeedAgreedAt() > 0) {
            BookmarkUtil.addBookMark(this, getNugget(), getNugget().getFeedAgreedAt(), false);
        } else if (isIAgreeClicked) {
            BookmarkUtil.addBookMark(this, getNugget(), 0, isIAgreeClicked);
        } else {
            BookmarkUtil.addBookMark(this, getNugget(), 0, false);
        }

        ivBookmark.setImageResource(R.drawable.know_ic_bookmark_active);
        tvBookmarkCount.setTextColor(getResources().getColor(R.color.knowColorPrimary));
        isBookmarked = true;
    }

    public void removeBookmark() {
        BookmarkUtil.removeBookMark(this, getNugget());

        ivBookmark.setImageResource(R.drawable.know_ic_bookmark_new);
        tvBookmarkCount.setTextColor(Color.parseColor("#222C2A"));
        isBookmarked = false;
    }

    /**
     * ClickableLinkMovementMethod.INSTANCE is shared, so this callback replaces any set earlier by
     * another screen. Taps open the confirmation first while an agreement is pending.
     */
    public void setLinkMovementMethod(TextView textView) {

        ClickableLinkMovementMethod.INSTANCE.setCallBackForUrl(url -> {
            if (confirmButtonEnabled) {
                showConfirmAlert(getActivityContext(), true, url);
            } else {
                validateAndRedirectUrl(url);
            }
        });
        textView.setMovementMethod(ClickableLinkMovementMethod.INSTANCE);
    }

    /**
     * For nuggets that need agreement: consumed and not yet agreed enables the button; agreed
     * shows it disabled with the confirmed label; not yet consumed shows it disabled. Nuggets
     * without the requirement hide it.
     */
    protected void updateAgreeButton() {

        if (getNugget() != null && getNugget().isShouldAgree()) {
            if (isNuggetConsumed() && getNugget().getFeedAgreedAt() == 0) {
                enableAgreeButton();
            } else {
                disableAgreeButton();
                if (getNugget().getFeedAgreedAt() != 0) {
                    setConfirmed();
                }
            }
        } else {
            hideAgreeButton();
        }
    }

    /**
     * PDFs are fetched by URL, so without a connection only a toast is shown.
     */
    private void onPdfClicked() {
        if (NetworkUtils.isConnected(getActivityContext())) {
            showPdfListAlert(getNugget().getPdfAttachment());
        } else {
            Toast.makeText(getActivityContext(), R.string.no_internet_connection_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exactly one PDF with a usable URL opens at once; any other list goes through a picker, where
     * entries without a URL are ignored on tap.
     */
    private void showPdfListAlert(List<PdfItem> pdfItems) {
        if (pdfItems.size() == 1 && pdfItems.get(0) != null && pdfItems.get(0).getUrl() != null
                && !pdfItems.get(0).getUrl().isEmpty()) {
            launchPDFActivity(pdfItems.get(0));
        } else {
            AlertDialogHelper.showPdfListDialog(getActivityContext(), pdfItems, new AlertDialogHelper.PdfListDialogListener() {
                @Override
                public void onItemClicked(PdfItem item) {
                    if (item != null && item.getUrl() != null && !item.getUrl().isEmpty()) {
                        launchPDFActivity(item);
                    }
                }
            });
        }
    }

    /**
     * Opening a PDF counts as consuming the nugget.
     */
    private void launchPDFActivity(PdfItem item) {
        // Must run before the completion flags are set, because markAsConsumed checks
        // isNuggetConsumed for course nuggets and records nothing once the flag is already true.
        markAsConsumed();
        if (!getNugget().getCourseId().isEmpty()) {
            getNugget().setNuggetInCourseCompleted(true);
        } else {
            getNugget().setFeedConsumedAt(new Date().getTime());
        }

        // Course nuggets that need agreement keep Next locked; updateAgreeButton then enables the
        // agree button, because the nugget is now consumed.
        if (!getNugget().getCourseId().isEmpty() && !getNugget().isShouldAgree()) {
            enableNextButton();
        }

        updateAgreeButton();
        Intent intent = new Intent(getActivityContext(), PdfRenderActivity.class);
        intent.putExtra("url", item.getUrl());
        intent.putExtra("isDisableDownload", getNugget().isDisableDownload());
        getActivityContext().startActivity(intent);
    }

    /**
     * Both footer buttons are disabled first so a second tap cannot trigger another navigation
     * while this activity finishes. The host is asked to open Pos + 1.
     */
    protected void goToNextNugget() {
        ivPrevious.setEnabled(false);
        ivNext.setEnabled(false);
        if (nuggetPos <= nuggetCount) {
            PlaylistActivity instance = PlaylistActivity.instance;
            if (instance != null) {
                instance.navigateTo(nuggetPos + 1, true, false);
            }
            finish();
        }
    }

    /**
     * At the first position this screen returns RESULT_OK and closes without asking the host to
     * navigate; otherwise the host opens Pos - 1.
     */
    protected void onPreviousClicked() {
        ivPrevious.setEnabled(false);
        ivNext.setEnabled(false);
        if (nuggetPos == 0) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            if (nuggetPos <= nuggetCount) {
                PlaylistActivity instance = PlaylistActivity.instance;
                if (instance != null) {
                    instance.navigateTo(nuggetPos - 1, false, true);
                }
                finish();
            }
        }
    }

    /**
     * Any PDF attachment makes the nugget count as a PDF nugget; such nuggets are completed only
     * by opening a PDF, not by the two complete methods.
     */
    private boolean isPDFNugget() {
        boolean isPDF = false;
        if (getNugget().getPdfAttachment().size() > 0)
            isPDF = true;
        return isPDF;
    }

    /**
     * Feed nuggets opened from the feed record consumption on every call. Course nuggets record
     * only when not yet consumed and the course is not completed; they also remove blocking nugget
     * cards and notify the playlist host. A nugget without a course id that was not opened from
     * the feed records nothing.
     */
    private void markAsConsumed() {
        if (getNugget() != null) {
            if (getNugget().getCourseId().isEmpty() && isFromFeed) {
                // micro not toast
                startMicroNotHandler();
                Helper.recordConsumptionEvent(getActivityContext(), getNugget());

                // removing for any blocking nugget cards from others
                BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(getActivityContext(), getNugget().getKey());

            } else if (!getNugget().getCourseId().isEmpty()) {
                if (!isNuggetConsumed()) {
                    if (isCompletedCourse)
                        return;

                    // micro not toast
                    startMicroNotHandler();
                    Helper.recordConsumptionEvent(getActivityContext(), getNugget(), getNugget().getCourseId());

                    // removing for any blocking nugget cards from others
                    BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(getActivityContext(), getNugget().getKey());

                    PlaylistActivity instance = PlaylistActivity.instance;
                    if (instance != null) {
                        instance.markNuggetCompleted();
                    }
                }
            }
        }
    }

    private void startMicroNotHandler() {
        // && binds tighter than ||, so this reads as (shouldShowMicroNot or (from playlist and
        // last item)) and not consumed: from a playlist at the last item with isConsumed false
        // shows the popup, at a middle item it does not.
        if ((shouldShowMicroNot || isFromPlaylist && isLastNuggetInPlaylistOrCourse) && !isConsumed) {
            try {
                // Nuggets without a classification type never show the gamification toast.
                if (!isFinishing() && getNugget().getClassificationType() != null
                        && !getNugget().getClassificationType().isEmpty()) {
                    GamificationPopupUtils.showGamificationAlert(getActivityContext(), getNugget(), "toast",
                            getActivityContext().getString(R.string.gam_nugget_consumed), "consumed",
                            new GamificationPopupUtils.GamificationPopupListener() {
                                @Override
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
     * For non-PDF nuggets: records consumption, sets the local completion flag, then either
     * refreshes the agree button or unlocks Next directly when no agreement is needed.
     */
    protected void completeNonPdfNugget() {
        if (!isPDFNugget()) {
            markAsConsumed();

            if (!getNugget().getCourseId().isEmpty()) {
                getNugget().setNuggetInCourseCompleted(true);
            } else {
                getNugget().setFeedConsumedAt(new Date().getTime());
            }

            if (getNugget().isShouldAgree()) {
                updateAgreeButton();
            } else {
                enableNextButton();
            }
        }
    }

    /**
     * Like completeNonPdfNugget, but it also tolerates a null nugget and always refreshes the
     * agree button, which hides it when no agreement is required.
     */
    protected void completeNuggetWithNext() {
        if (getNugget() != null) {
            if (!isPDFNugget()) {
                markAsConsumed();

                if (!getNugget().isShouldAgree()) {
                    enableNextButton();
                }

                if (!getNugget().getCourseId().isEmpty()) {
                    getNugget().setNuggetInCourseCompleted(true);
                } else {
                    getNugget().setFeedConsumedAt(new Date().getTime());
                }

                updateAgreeButton();
            }
        }
    }

    public void showProgressDialog(int progress) {
        try {
            showProgressDialog(progress, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three cases: with a dialog open, the bar is updated and at 100 the listener is notified and
     * the dialog closed. With no dialog and progress 100, only the listener is notified. Otherwise
     * a new dialog is built at the given progress.
     */
    public void showProgressDialog(final int progress, String title) {
        if (mProgressBar != null) {
            updateProgress(progress);
            if (progress == 100 && mDialog != null) {
                if (getMediaCacheListener() != null)
                    getMediaCacheListener().onNuggetMediaCacheCompleted();

                mDialog.dismiss();
                // Clearing the bar marks the dialog as closed, so a later call below 100 builds a
                // fresh dialog.
                mProgressBar = null;
            }
            return;
        }

        if (progress == 100) {
            if (getMediaCacheListener() != null)
                getMediaCacheListener().onNuggetMediaCacheCompleted();

            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        View dialog = LayoutInflater.from(getActivityContext()).inflate(R.layout.layout_progress_percentage,
                null);

        TextView progressTitle = dialog.findViewById(R.id.progress_title);
        Button cancelButton = dialog.findViewById(R.id.btn_cancel);

        if (title != null && !title.isEmpty())
            progressTitle.setText(title);

        // Cancel goes through onBackPressed, so a pending agreement still triggers the
        // confirmation.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        mProgressBar = dialog.findViewById(R.id.progressBar);
        mProgressBar.setProgress(progress);

        builder.setView(dialog);

        mDialog = builder.create();
        // Not cancelable, so the dialog can only be left through its cancel button or by reaching
        // 100.
        mDialog.setCancelable(false);
        if (mDialog != null && mDialog.getWindow() != null) {
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateProgress(int pct) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(pct);
        }
    }

    /**
     * Only SCORM nuggets are pre-cached: video-only nuggets cache their first video URL, and
     * banner-image nuggets cache every image that has a non-empty URL.
     */
    private void checkAndDoCache() {

        if (getNugget() != null && getNugget().isIsScorm()) {
            if (getNugget().getType().equalsIgnoreCase("video-only")) {
                ArrayList<String> videoUrls = new ArrayList<>();
                if (getNugget().getPayload().getVideo() != null && getNugget().getPayload().getVideo().get(0) != null &&
                        getNugget().getPayload().getVideo().get(0).getUrl() != null
                        && !getNugget().getPayload().getVideo().get(0).getUrl().isEmpty()) {
                    videoUrls.add(getNugget().getPayload().getVideo().get(0).getUrl());
                    cacheAudioVideoTask(videoUrls);
                }

            } else if (getNugget().getType().equalsIgnoreCase("banner-image")) {
                ArrayList<String> urls = new ArrayList<>();
                if (getNugget().getPayload().getImages() != null) {
                    for (int i = 0; i < getNugget().getPayload().getImages().size(); i++) {
                        if (getNugget().getPayload().getImages().get(i) != null
                                && getNugget().getPayload().getImages().get(i).getUrl() != null
                                && !getNugget().getPayload().getImages().get(i).getUrl().isEmpty()) {
                            urls.add(getNugget().getPayload().getImages().get(i).getUrl());
                        }
                    }

                    // An empty list is accepted; cacheImageTask then does nothing.
                    cacheImageTask(urls);
                }

                if (getNugget().getPayload().getImages() != null) {
                    ArrayList<String> audioUrl = new ArrayList<>();
                    for (int i = 0; i < getNugget().getPayload().getImages().size(); i++) {
                        if (getNugget().getPayload().getImages().get(i) != null
                                && getNugget().getPayload().getImages().get(i).getAudioUrl() != null
                                && !getNugget().getPayload().getImages().get(i).getAudioUrl().isEmpty()) {
                            audioUrl.add(getNugget().getPayload().getImages().get(i).getAudioUrl());
                            Log.d("AudioUrls", i + " " + getNugget().getPayload().getImages().get(i).getAudioUrl());
                        }
                    }
                }

            }

        }
    }

    /**
     * Caches URLs one at a time by consuming the list: each round takes the head, waits for its
     * task, removes it and recurses. For example ["a", "b"] caches a, shrinks to ["b"], caches b,
     * and stops at [].
     */
    private void cacheAudioVideoTask(ArrayList<String> videoUrl) {
        if (videoUrl != null) {
            if (videoUrl.size() > 0) {
                Log.d("AudioUrls", "inside size" + videoUrl.size());
                final Iterator<String> iterator = videoUrl.iterator();
                cacheMedia(iterator.next(), getActivityContext(), COURSE_DATA)
                        .continueWith(new Continuation<Boolean, Object>() {
                            @Override
                            public Object then(Task<Boolean> task) throws Exception {
                                // move on to the next url whether or not this one was cached
                                iterator.remove();
                                cacheAudioVideoTask(videoUrl);

                                return null;
                            }
                        });
            }
        }

    }

    /**
     * Same head-remove-recurse chain as cacheAudioVideoTask, used for images; the caller's list is
     * emptied along the way.
     */
    private void cacheImageTask(final ArrayList<String> urls) {
        if (urls != null) {
            if (urls.size() > 0) {
                Log.d("ImageUrls", "inside size" + urls.size());
                final Iterator<String> iterator = urls.iterator();
                cacheImageUrl(iterator.next(), getActivityContext())
                        .continueWith(new Continuation<Boolean, Object>() {
                            @Override
                            public Object then(Task<Boolean> task) throws Exception {
                                // move on to the next url whether or not this one was cached
                                iterator.remove();
                                cacheImageTask(urls);

                                return null;
                            }
                        });
            }
        }

    }

    /**
     * Resolves true at the first progress callback that caches new bytes, or when an
     * already-cached stream reports requestLength equal to bytesCached, and false if caching
     * throws. A true result can therefore arrive before the whole file is written.
     */
    private Task<Boolean> cacheMedia(String videoUrl, Context context, String scormObject) {
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(getActivityContext(),
                        Util.getUserAgent(getActivityContext(), "KnowNuggetsSDK"));

        final DataSpec dataSpec = new DataSpec(Uri.parse(videoUrl));
        // Bolts throws if a completion source is completed twice, which is why every setResult
        // below first checks isCompleted.
        final TaskCompletionSource completionSource = new TaskCompletionSource<>();
        // CacheWriter.cache blocks until the data is cached or fails, so it runs on a background
        // thread.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    CacheDataSource cacheDataSource = new CacheDataSource.Factory()
                            .setCache(CacheMediaUtil.getDownloadCache(getActivityContext(), scormObject))
                            .setUpstreamDataSourceFactory(dataSourceFactory)
                            .createDataSource();
                    new CacheWriter(cacheDataSource, dataSpec, null, new CacheWriter.ProgressListener() {
                                @Override
                                public void onProgress(long requestLength, long bytesCached,
                                                       long newBytesCached) {

                                    final float bc = bytesCached;
                                    final float rl = requestLength;
                                    //loading progress.
                                    if (newBytesCached == 0) {
                                        // No new bytes with bytesCached equal to requestLength
                                        // means the content was already fully in the cache.
                                        if (requestLength == bytesCached) {
                                            if (!completionSource.getTask().isCompleted())
                                                completionSource.setResult(true);
                                        }
                                    } else {
                                        if (!completionSource.getTask().isCompleted())
                                            completionSource.setResult(true);
                                    }
                                    Log.d("cacheProgress", "rl " + requestLength + " bc" + bytesCached + " nbc"
                                            + newBytesCached + "p: " + (long) (bc / rl * 100));

                                    // Progress callbacks arrive on the background thread, but the
                                    // dialog must be touched on the UI thread. For example 512 of
                                    // 2048 bytes shows 25.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressDialog((int) ((bc / rl) * 100));
                                        }
                                    });
                                }
                            }).cache();
                } catch (Exception e) {
                    // Failures resolve false so the chain in cacheAudioVideoTask still moves on to
                    // the next URL.
                    if (!completionSource.getTask().isCompleted()) {
                        completionSource.setResult(false);
                    }

                    e.printStackTrace();
                }

                return null;
            }
        });
        return completionSource.getTask();
    }

    /**
     * The guard flips before the null check, so a first call with a null nugget also suppresses
     * every later attempt.
     */
    private void startAnalyticsEvent() {
        if (isStarted) {
            isStarted = false;
            if (getNugget() == null) {
                return;
            }
            Helper.recordStartAnalytics(getActivityContext(), getNugget());
        }
    }

    /**
     * The OK callback only dismisses and stays; the leave action sits in the cancel callback.
     */
    private void showConfirmAlert(Context context, final boolean launchAnyway, final String url) {
        AlertDialogHelper.showTitleMessageDialog(context, R.string.retun_to_message,
                launchAnyway ? R.string.launch_anyway : R.string.exit_anyway, "Do you want to exit?",
                "This message requires you to click CONFIRM.", true, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {

                    }

                    @Override
                    public void onCancelClicked() {
                        // With launchAnyway the link is followed. Otherwise the flag is cleared
                        // and onBackPressed runs again, this time going straight through to super.
                        if (launchAnyway) {
                            validateAndRedirectUrl(url);
                        } else {
                            confirmButtonEnabled = false;
                            onBackPressed();
                        }
                    }
                });
    }

    /**
     * A pending agreement turns the back press into a prompt; confirming exits through
     * showConfirmAlert.
     */
    @Override
    public void onBackPressed() {
        if (confirmButtonEnabled) {
            showConfirmAlert(this, false, "");
        } else {
            super.onBackPressed();
            // A playlist item also closes the host activity, so back leaves the whole playlist
            // rather than returning to it.
            if (isPlaylistItem) {
                PlaylistActivity instance = PlaylistActivity.instance;
                if (instance != null) {
                    instance.finish();
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the registration made during init; registerScormEvent and unRegisterScormEvent
        // handle the same subscriber.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    private void validateAndRedirectUrl(String url) {
        RedirectionHelper redirectionHelper = new RedirectionHelper(getActivityContext(), getWindow().getDecorView());
        // URLs the redirection helper does not handle itself are opened with ACTION_VIEW; a
        // missing handler or a bad URI is swallowed.
        if (!redirectionHelper.validateUrlForRedirection(url, true)) {
            try {
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(launchBrowser);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus. It applies the same confirmation rule as the
     * shared link callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkClicked(LinkMovementEvent linkMovementEvent) {
        String url = linkMovementEvent.url;
        if (url != null) {
            if (confirmButtonEnabled) {
                showConfirmAlert(getActivityContext(), true, linkMovementEvent.url);
            } else {
                validateAndRedirectUrl(url);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDoneEventTriggered(CourseDoneEvent courseDoneEventTriggered) {
        // Once set, markAsConsumed records nothing further for course nuggets.
        isCompletedCourse = true;
    }

    /**
     * Prefetches one image into Fresco's disk cache and resolves true on the first result, or
     * false on failure. A result also pushes progress 100, which closes the dialog and notifies
     * the media cache listener.
     */
    public Task<Boolean> cacheImageUrl(String imageUrl, Context context) {
        final TaskCompletionSource<Boolean> completionSource = new TaskCompletionSource<>();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setProgressiveRenderingEnabled(false).build();
        // The DataSource here is Fresco's, not the Media3 one imported at the top, hence the full
        // name.
        com.facebook.datasource.DataSource<Void> dataSource =
                Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, context);

        // CallerThreadExecutor runs the callbacks on whichever thread delivers them, so dialog
        // work is posted to the UI thread explicitly.
        dataSource.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            public void onNewResultImpl(com.facebook.datasource.DataSource<Void> dataSource) {
                Log.d("imageCache", "NEW progress f" + dataSource.isFinished() + "progress c" + dataSource.isClosed());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(100);
                    }
                });
                if (!completionSource.getTask().isCompleted())
                    completionSource.setResult(true);
            }

            @Override
            public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                // The data source is closed on failure before the task resolves false, so the
                // caller's chain continues to the next URL.
                dataSource.close();
                Log.d("imageFailure", "" + dataSource);
                if (!completionSource.getTask().isCompleted())
                    completionSource.setResult(false);
            }

            @Override
            public void onProgressUpdate(com.facebook.datasource.DataSource<Void> dataSource) {
                Log.d("imageCache", "" + dataSource.getProgress());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (dataSource != null) {

                            Log.d("imageCache", "progress " + (int) dataSource.getProgress() * 100);
                            if (dataSource.getProgress() == 1.0) {
                                dataSource.hasResult();
                            }
                            // Progress below 1.0 is forwarded as a percentage, for example 0.42
                            // becomes 42. A 1.0 from a source that has not finished is held back,
                            // so the dialog closes only once the prefetch is finished.
                            if (dataSource.getProgress() < 1.0 || (dataSource.getProgress() == 1.0 && dataSource.isFinished())) {
                                showProgressDialog((int) (dataSource.getProgress() * 100));
                            }
                            Log.d("imageCache", "progress f" + dataSource.isFinished() + "progress c" + dataSource.isClosed());
                        }
                    }
                });
                super.onProgressUpdate(dataSource);
            }

        }, CallerThreadExecutor.getInstance());
        return completionSource.getTask();
    }

    public void courseRedirect() {
        RedirectionHelper redirectionHelper = new RedirectionHelper(getActivityContext(), getWindow().getDecorView());
        redirectionHelper.moduleRedirect(getNugget(), new RedirectionHelper.LaunchButtonClickCallback() {
            @Override
            public boolean onLaunchButtonClicked() {
                // Returns false while an agreement is pending and true otherwise; the value goes
                // to RedirectionHelper.moduleRedirect as its launch-button answer.
                return !confirmButtonEnabled;
            }
        });
    }

    /**
     * The layout is enabled only once the lookup returns, and isBookmarked is filled in for the
     * toggle in onBookmarkLayoutClicked.
     */
    public void setBookMark() {
        if (rlBookmarkLayout != null) {
            BookmarkUtil.isNuggetBookmarked(this, getNugget()).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
                    rlBookmarkLayout.setEnabled(true);
                    if (ivBookmark != null && tvBookmarkCount != null) {
                        if (task.getResult()) {
                            ivBookmark.setImageResource(R.drawable.know_ic_bookmark_active);
                            tvBookmarkCount.setTextColor(getResources().getColor(R.color.knowColorPrimary));
                            isBookmarked = true;
                        } else {
                            ivBookmark.setImageResource(R.drawable.know_ic_bookmark_new);
                            tvBookmarkCount.setTextColor(Color.parseColor("#222C2A"));
                            isBookmarked = false;
                        }
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public void onCommentCountChanged(Double count) {
        if (count > 0) {
            if (ivComment != null) {
                ivComment.setImageResource(R.drawable.know_ic_comment_new);
            }
        } else {
            if (ivComment != null) {
                ivComment.setImageResource(R.drawable.know_ic_comment_new);
            }
        }

        // Rounded like the like count, for example 4.5 becomes 5; a null count is swallowed by the
        // catch.
        try {
            long r = Math.round(count);
            String res = String.valueOf(r);
            if (tvCommentCount != null)
                tvCommentCount.setText(res);
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Seeds isNuggetLiked from the stored state, which onLikeClicked then uses to choose between
     * like and unlike.
     */
    public void setLikeUnLikeListenerNew() {
        NuggetAttributesUtils.isNuggetLiked(NuggetDetailBaseActivity.this, getNugget()).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if (task.getResult()) {
                    isNuggetLiked = true;
                    ivLike.setImageResource(R.drawable.know_ic_like_active);
                    tvLikeCount.setTextColor(getResources().getColor(R.color.knowColorPrimary));
                    tvLike.setTextColor(getResources().getColor(R.color.knowColorPrimary));

                } else {
                    isNuggetLiked = false;
                    ivLike.setImageResource(R.drawable.know_ic_like_new);
                    tvLikeCount.setTextColor(Color.parseColor("#222C2A"));
                    tvLike.setTextColor(Color.parseColor("#222C2A"));
                }

                return null;
            }
        });
    }

    protected void setPdfAttachment() {
        // Without attachments both the icon and its layout are hidden, so no PDF action is
        // offered.
        if (getNugget().getPdfAttachment() != null && getNugget().getPdfAttachment().size() > 0) {
            ivPdfAttachment.setImageResource(R.drawable.ic_pdf_active);
        } else {
            ivPdfAttachment.setImageResource(R.drawable.ic_pdf_inactive);
            ivPdfAttachment.setVisibility(View.GONE);
            rlPdfAttachmentLayout.setVisibility(View.GONE);
        }
    }
}
