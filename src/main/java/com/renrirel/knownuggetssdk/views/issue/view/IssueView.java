/*
 * Shows one issue or task as a full screen: a header with title, status, severity and report time,
 * a timeline of updates in a RecyclerView, and a remark bar with media attachments. Construction
 * reads the nugget from the hosting activity's intent, inflates the layout, binds views and loads
 * the first page of ten updates, with a retry timer running. Live IssueFbHelper callbacks then
 * insert, replace and remove entries in issueUpdates, the list the view shares with
 * IssueTimelineAdapter. Remarks, severity picks, images, video, audio and PDFs go out through
 * IssueFbHelper, and picked or captured media first passes annotation and size checks. Close,
 * reopen and form flows start other activities whose results must be forwarded to
 * onActivityResult, where request codes route them; onDetachedFromWindow tears down the listeners
 * and timers.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import app.dialog.ItemFilterDialog;
import app.dialog.SeverityDialog;
import app.audio.AudioPlayerDialog;
import app.audio.AudioRecordDialog;
import issue.timeline.IssueTimelineAdapter;
import mediaselection.PickedImages;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickerLauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggets.service.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.activities.issue.IssueCloseActivity;
import com.renrirel.knownuggetssdk.activities.issue.IssueDetailsViewActivity;
import com.renrirel.knownuggetssdk.activities.issue.IssueReportActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.IssueReportHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.OnMediaUploadListener;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.lms.views.customviews.CustomMediaPickerBottomSheet;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssuePrefetchData;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NotificationMuteUtils.NotificationMutePrefHelper;
import com.renrirel.knownuggetssdk.utils.NuggetPayloadHolder;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;
import com.renrirel.knownuggetssdk.utils.forms.FormsUtils;
import com.renrirel.knownuggetssdk.views.incidentReporting.IncidentFormSchemaHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as the click handler for its own views, as the live-update listener the helper calls back,
 * and as the action listener for timeline rows. Because it is the listener in all three roles, its
 * callbacks share the same fields (issueUpdates, nugget, issueAdapter), and any of them may run
 * before or after the first page arrives.
 */
public class IssueView extends RelativeLayout implements View.OnClickListener, IssueFbHelper.IssueLiveListener, IssueTimelineAdapter.IssueActionListener {
    private static final String logTag = LogUtils.makeLogTag("IssueView");
    /**
     * Key of the nugget, copied in initView. Many fetch, upload and notification methods return
     * early when it is null or empty.
     */
    protected String issueId;
    private ConstraintLayout missingInfoLayout, severityLayout, dateLayout;
    /**
     * Created by setupMediaPickers at the end of initView; openPhotoPicker does nothing while it
     * is null.
     */
    private ActivityResultLauncher photoPickerLauncher;
    RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private DatabaseReference taskFormRef, connectedRef, mutePrefRef;
    private ValueEventListener formListener, connectedListener, muteListener;
    private CardView progressCard, retryCard;
    private TextView progressTitleView, reportedOnView, severityView, dateView;
    /**
     * Severity chosen in this view, kept apart from the one stored on nugget; updateSeverity
     * compares a new pick against this value and skips it when the name is unchanged.
     */
    protected String severity = "", severityColor = "";
    /**
     * issueClosed decides which buttons and menu entries show, suppresses gamification popups and
     * is passed to the image, audio and video upload helpers.
     */
    protected boolean wasStarted = false, issueClosed = false;
    /**
     * Cursors into the timeline: latestUpdate's key anchors the listener for newer entries in
     * listenForNewUpdates, and oldestUpdate's key is where onLoadMore asks for older pages. Both
     * start as fresh empty objects and are set in handleUpdatesFetched; handleOlderUpdates moves
     * oldestUpdate further back.
     */
    private UserIssue latestUpdate = new UserIssue(), oldestUpdate = new UserIssue();

    protected Button startButton, closeButton, cancelButton, retryButton, reopenButton;
    private TextView progressMessageView;
    private LinearLayout detailsLayout;
    protected ImageView attachmentView, sendView, moreView, backView, editView;
    private EditText remarkInput;
    protected TextView noDataView, statusView, titleView;
    private AudioPlayerDialog audioDialog;
    private Toolbar toolbar;
    private CardView headerCard;
    /**
     * retryHandler runs retryRunnable for the first page and timeoutHandler guards onLoadMore.
     * Both are bound to the looper of the thread that builds the view, and their clear methods
     * drop every pending callback, not just one.
     */
    private Handler retryHandler = new Handler(), timeoutHandler = new Handler();
    private AlertDialog progressDialog;
    private Uri videoUri;
    /**
     * Camera output and its annotated copy. They are saved in onSaveInstanceState, so a recreated
     * view still finds them when the camera or annotation result arrives.
     */
    File cameraFile, editedFile;
    protected Nugget nugget;
    protected IssueFbHelper issueFbHelper;
    protected String currentUserId;
    /**
     * Assigned only by uploadImageAt; cancelUpload and cancelMediaUpload act on it.
     */
    UploadTask uploadTask;
    /**
     * Second message of the dialog cancelMediaUpload shows; it switches to the photo message once
     * uploadImageAt starts an upload.
     */
    int cancelMessageId = R.string.you_have_cancelled_file_upload;
    /**
     * pendingMedia holds the byte arrays uploadImageAt walks by index. issueUpdates is the
     * timeline list itself: getIssueUpdates replaces it with a new empty list, live callbacks
     * insert, replace and remove entries in it, and it is the list passed to the adapter through
     * setIssues.
     */
    ArrayList pendingMedia = new ArrayList(), issueUpdates;
    /**
     * Uploads still to go in the sequential image chain, counting the one in flight; uploadImageAt
     * counts it down.
     */
    int pendingUploadCount = 0;
    /**
     * Collects each uploaded image's details until its size equals pendingMedia's, at which point
     * updateMediaDetails writes them in one call.
     */
    ArrayList uploadedMediaDetails = new ArrayList();
    protected boolean isTask = false;

    /**
     * Static, so every IssueView shares it. bindViews sets it to the same file createTempVideoFile
     * hands to the camera, which lets uploadVideoFile and uploadVideoBytes find the recording
     * here.
     */
    static String videoTempPath;
    private ArrayList severities = new ArrayList();
    protected boolean headerCollapsed = false;
    /**
     * Time of the last accepted click on the elapsedRealtime clock, used by the 1500 ms guard in
     * onClick.
     */
    private long lastClickTime = 0;
    protected String createFormId, closeFormId;
    private String closeFormName, createFormName;
    /**
     * Silent retries used so far, compared with MAX_RETRY_ATTEMPTS in retryRunnable; reset after a
     * successful fetch and when the retry button is pressed.
     */
    private int retryCount = 0;
    /**
     * muted mirrors the mute preference node and decides whether the options sheet offers mute or
     * unmute. closeFormFetched turns true once the incident config answers, even without a close
     * form, and confirmIssueClose also needs the close form's id, name and questions before
     * opening that form.
     */
    private boolean muted = false, closeFormFetched = false;
    /**
     * Whether the linked form has been submitted: true from the start when the nugget has no
     * linked form, otherwise kept current by observeLinkedForm. onCloseClicked refuses to close
     * while it is false.
     */
    protected boolean formSubmitted = false;
    private HashMap closeForm, createForm, closeFormQuestions, createFormQuestions;
    protected boolean fromCompletedTask;
    /**
     * True once a severity is known, from the nugget, a pick or a severity timeline entry. It
     * gates closing in onCloseClicked and hiding the missing-info banner.
     */
    private boolean severitySet;
    private ActivityResultLauncher videoPickerLauncher;
    private boolean fromFeed;
    /**
     * Active locations offered by the picker; final, and cleared and rebuilt by every
     * loadLocations call.
     */
    private final ArrayList locations = new ArrayList<>();
    private String locationId, locationName;

    /**
     * Dismisses the view's popup when its delayed message arrives. Holding the view weakly means a
     * message still queued after the screen goes away does not keep the view in memory, and the
     * handler does nothing once the view is collected.
     */
    private static class PopupWindowTimeOutHandler extends Handler {
        private WeakReference viewRef;

        PopupWindowTimeOutHandler(IssueView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            IssueView view = (IssueView) viewRef.get();
            if (view != null) {
                // popupWindow is read when the message is delivered, so the popup dismissed is
                // whichever one is current then, possibly a newer one from a later showPopup call.
                if (view.popupWindow != null) {
                    view.popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Cancels a running upload when the device reports no connection;
     * unregisterConnectivityReceiver removes it when the view detaches.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception from the check or the cancel is printed and swallowed here rather than
            // escaping onReceive.
            try {
                if (!NetworkUtils.isConnected(context)) {
                    cancelUpload();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ConnectivityReceiver connectivityReceiver;

    /**
     * Every constructor funnels into initView, which may finish the activity and return before any
     * layout is inflated, leaving the view fields null.
     */
    public IssueView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * Hides the severity prompt when either the local pick or the nugget holds a non-empty
     * severity. severitySet only becomes true here when severityLayout exists, and
     * hideMissingInfoLayout then reads that flag.
     */
    private void updateSeverityVisibility() {
        if ((severity != null && !severity.isEmpty())
                || (nugget.getSeverity() != null && !nugget.getSeverity().isEmpty())) {
            if (severityLayout != null) {
                severityLayout.setVisibility(GONE);
                severitySet = true;
            }
            hideMissingInfoLayout();
        }
    }

    private void onMemberListClicked(BottomSheetDialog dialog, View v) {
        openMemberList();
        dialog.dismiss();
    }

    /**
     * Send is dimmed to 40% alpha and made unclickable; only the watcher from setupRemarkWatcher
     * turns it back on, once the trimmed remark is non-empty.
     */
    private void disableSendButton() {
        sendView.setAlpha(0.4f);
        sendView.setBackground(getContext().getDrawable(R.drawable.ic_issue_send));
        sendView.setClickable(false);
        sendView.setEnabled(false);
    }

    private void onUnmuteClicked(BottomSheetDialog dialog, View v) {
        unmuteNotifications();
        dialog.dismiss();
    }


    /**
     * Loads the first page of the timeline and arms the retry machinery. It is called from
     * initView, retryUpdates and retryRunnable, so each call starts over from an empty
     * issueUpdates list and registers the helper listeners again.
     */
    private void getIssueUpdates() {
        if (getIssueFbHelper() == null) {
            return;
        }

        // Replaced before the issueId check, so the list the live callbacks read is non-null even
        // when the nugget has no key.
        issueUpdates = new ArrayList();

        if (issueId == null || issueId.isEmpty()) {
            return;
        }

        Log.d("IssueView", "getIssueUpdates: start issueId=" + issueId
                + " netConnected=" + NetworkUtils.isConnected(getContext())
                + " authUser=" + (FirebaseAuth.getInstance().getCurrentUser() != null
                ? FirebaseAuth.getInstance().getCurrentUser().getUid() : "null"));

        // register a live issue listener
        getIssueFbHelper().addIssueUpdateListener(this);

        // Initialize the Firebase instance and fetch issue users.
        getIssueFbHelper().initFbInstance(issueId, getContext());
        getIssueFbHelper().fetchIssueUsers(getContext(), issueId);

        // show progress card
        hideRetryCard();
        showProgressCard();

        // Retry timer: after 10s without data the fetch is re-issued silently once
        // (spinner stays); after that the retry view is shown.
        startConnectionMonitor();

        // Offline, the spinner and retry timer are dropped at once, so no retry loop runs, but the
        // fetch below is still issued.
        if (!NetworkUtils.isConnected(getContext())) {
            hideProgressCard();
            clearRetryTimer();
        }


        // get the latest updates based on updates limit
        getIssueFbHelper().getLatestUpdates(getContext(), 10, issueId).continueWith(new Continuation<ArrayList<UserIssue>, Object>() {
            @Override
            public Object then(Task<ArrayList<UserIssue>> task) {
                Log.d("IssueView", "getIssueUpdates continuation: cancelled=" + task.isCancelled()
                        + " faulted=" + task.isFaulted()
                        + " resultSize=" + (task.getResult() == null ? -1 : task.getResult().size())
                        + " err=" + (task.getError() == null ? "none" : task.getError().getMessage()));
                // Whatever the outcome, the spinner goes and the retry timer and connection
                // listener are cancelled, so retryRunnable cannot fire after an answer arrived.
                hideProgressCard();
                clearRetryTimer();
                if (task.isCancelled() || task.isFaulted()) {
                    showToastMessage(R.string.error_retrieving_data);
                } else {
                    handleUpdatesFetched(task);
                }
                return null;
            }
        });
    }

    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the uploaded label followed by a rounded percentage: for progress 42.6, Math.round
     * gives 43 and the text ends in "43%...". %d accepts the value because Math.round(double)
     * returns a long.
     */
    void setProgressTextInDialog(double progress) {
        if (progressMessageView != null) {
            progressMessageView.setText(String.format("%s %d%%...", getContext().getString(R.string.uploaded), Math.round(progress)));
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; that and any other exception are swallowed here.
     */
    protected void unregisterConnectivityReceiver() {
        try {
            if (connectivityReceiver != null) {
                getContext().unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Implemented by the hosting activity. initView casts the context to it; when the cast fails
     * interactionListener stays null and shareIssue does nothing.
     */
    public interface IssueInteractionListener {
        void onShareClicked(Nugget nugget);
    }

    protected IssueInteractionListener interactionListener;

    protected void shareIssue() {
        if (interactionListener != null) {
            interactionListener.onShareClicked(nugget);
        }
    }

    /**
     * Changes only the local nugget and the status chip; nothing is written to the database here.
     */
    protected void markIssueClosed() {
        if (nugget != null) {
            nugget.setStatus("Closed");
            refreshStatusView();
        }
    }

    /**
     * Looks up the layout's views and wires them to onClick; views a layout from getLayout lacks
     * are skipped by the null checks. The closing calls need the bound views: send starts
     * disabled, the remark watcher attaches, onViewReady runs, and showStartButton sets the
     * initial buttons with close visible.
     */
    protected void bindViews(View rootView) {
        headerCard = rootView.findViewById(R.id.cvHeader);
        toolbar = rootView.findViewById(R.id.issueToolbar);
        recyclerView = rootView.findViewById(R.id.rvIssueProgress);
        recyclerView.setVisibility(VISIBLE);
        titleView = rootView.findViewById(R.id.tvIssueTitle);
        statusView = rootView.findViewById(R.id.tvStatus);
        attachmentView = rootView.findViewById(R.id.ivAttachment);
        sendView = rootView.findViewById(R.id.ivSend);
        remarkInput = rootView.findViewById(R.id.etRemark);
        moreView = rootView.findViewById(R.id.ivMore);
        backView = rootView.findViewById(R.id.ivBack);
        editView = rootView.findViewById(R.id.ivEdit);
        progressCard = rootView.findViewById(R.id.cvProgress);
        retryCard = rootView.findViewById(R.id.cvRetry);
        noDataView = rootView.findViewById(R.id.tvNoData);
        startButton = rootView.findViewById(R.id.bStart);
        closeButton = rootView.findViewById(R.id.bClose);
        retryButton = rootView.findViewById(R.id.bRetry);
        reopenButton = rootView.findViewById(R.id.bReopen);
        dateLayout = rootView.findViewById(R.id.fllDate);
        dateView = rootView.findViewById(R.id.fDate);
        detailsLayout = rootView.findViewById(R.id.llViewDetails);
        severityLayout = rootView.findViewById(R.id.clSeverity);
        missingInfoLayout = rootView.findViewById(R.id.clMissingInfo);
        reportedOnView = rootView.findViewById(R.id.tvReportedOn);
        severityView = rootView.findViewById(R.id.tvSeverityType);

        if (severityLayout != null) {
            severityLayout.setOnClickListener(this);
        }

        if (titleView != null) {
            titleView.setOnClickListener(this);
        }

        if (attachmentView != null) {
            attachmentView.setOnClickListener(this);
        }

        if (sendView != null) {
            sendView.setOnClickListener(this);
        }

        if (moreView != null) {
            moreView.setOnClickListener(this);
        }
        if (backView != null) {
            backView.setOnClickListener(this);
        }
        if (editView != null) {
            editView.setOnClickListener(this);
        }

        if (startButton != null) {
            startButton.setOnClickListener(this);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        if (retryButton != null) {
            retryButton.setOnClickListener(this);
        }

        if (reopenButton != null) {
            reopenButton.setOnClickListener(this);
        }

        if (detailsLayout != null) {
            detailsLayout.setOnClickListener(this);
        }

        // Recomputed on every bind; because the field is static, the most recently bound view sets
        // it.
        videoTempPath = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP.mp4";

        disableSendButton();
        setupRemarkWatcher();
        onViewReady();
        showStartButton();
    }

    /**
     * Configures the options sheet before it is shown: exactly one of mute and unmute is visible,
     * chosen from muted, the notify entry is always hidden, and severity and share are hidden once
     * the issue is closed. Every entry's handler dismisses the sheet itself.
     */
    protected void setupMoreOptions(View bSView, BottomSheetDialog bSDialog) {

        LinearLayout mMuteLayout = bSView.findViewById(R.id.llMuteLayout);
        LinearLayout mNotifyLayout = bSView.findViewById(R.id.llnotifyLL);
        LinearLayout mSeverityLayout = bSView.findViewById(R.id.llUpdateSeverity);
        LinearLayout mMemberListLayout = bSView.findViewById(R.id.llIssueInfo);
        LinearLayout mCancelLayout = bSView.findViewById(R.id.llCancel);
        LinearLayout mShareLayout = bSView.findViewById(R.id.llShare);
        LinearLayout mUnMuteLayout = bSView.findViewById(R.id.llUnMute);

        if (muted) {
            mMuteLayout.setVisibility(GONE);
            mUnMuteLayout.setVisibility(View.VISIBLE);
        } else {
            mMuteLayout.setVisibility(View.VISIBLE);
            mUnMuteLayout.setVisibility(GONE);
        }

        mCancelLayout.setOnClickListener(v -> dismissDialog(bSDialog, v));

        if (mNotifyLayout != null) {
            mNotifyLayout.setVisibility(GONE);
        }
        if (issueClosed) {
            if (mSeverityLayout != null) {
                mSeverityLayout.setVisibility(GONE);
            }
            if (mShareLayout != null) {
                mShareLayout.setVisibility(GONE);
            }
        }


        mNotifyLayout.setOnClickListener(v -> onNotifyLeadersClicked(bSDialog, v));
        mShareLayout.setOnClickListener(v -> onShareMenuClicked(bSDialog, v));
        mSeverityLayout.setOnClickListener(v -> onUpdateSeverityClicked(bSDialog, v));
        mMemberListLayout.setOnClickListener(v -> onMemberListClicked(bSDialog, v));
        mMuteLayout.setOnClickListener(v -> onMuteClicked(bSDialog, v));
        mUnMuteLayout.setOnClickListener(v -> onUnmuteClicked(bSDialog, v));
    }

    /**
     * Draws the severity chip and copies both values onto nugget. With a color, the chip is filled
     * and outlined in it, with white or primary text chosen by ColorUtil.isColorDark; without one,
     * it is an unfilled chip outlined in Color.RED. The color must be a string Color.parseColor
     * accepts or it throws IllegalArgumentException. A null or empty severity changes nothing.
     */
    protected void applySeverity(String severity, String severityColor) {
        if (severity != null && !severity.isEmpty()) {
            GradientDrawable gradientDrawable;
            if (severityColor != null && !severityColor.isEmpty()) {
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(Color.parseColor(severityColor));
                // Stroke of 1.5 dp and corners of 2 dp, converted to pixels for the current screen
                // density.
                gradientDrawable.setStroke((int) UIUtils.dp2px(getContext().getResources(), 1.5f), Color.parseColor(severityColor));
                gradientDrawable.setCornerRadius(UIUtils.dp2px(getContext().getResources(), 2.0f));
                if (severityView != null) {

                    if (ColorUtil.isColorDark(severityColor)) {
                        severityView.setTextColor(getContext().getResources().getColor(R.color.colorWhite));

                    } else {
                        severityView.setTextColor(getContext().getResources().getColor(R.color.knColorPrimaryText));
                    }

                    severityView.setText(severity);
                    severityView.setBackground(gradientDrawable);
                }
            } else {
                gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setStroke((int) UIUtils.dp2px(getContext().getResources(), 1.5f), Color.RED);
                gradientDrawable.setCornerRadius(UIUtils.dp2px(getContext().getResources(), 2.0f));
                severityView.setText(severity);
                severityView.setBackground(gradientDrawable);
            }

            // Stored even when severityColor is null or empty, so the nugget then carries no
            // color.
            nugget.setSeverity(severity);
            nugget.setSeverityColor(severityColor);

        }
    }

    /**
     * Opens the member list for the given id with user clicks disabled; note that isPublic travels
     * as the isTask extra.
     */
    protected void openGroupMembers(String chatId, boolean isPublic) {
        Intent memberListIntent = new Intent(getContext(), GroupMemberListActivity.class);
        memberListIntent.putExtra("page_title", "Members");
        memberListIntent.putExtra("isIssueTodo", true);
        memberListIntent.putExtra("isTask", isPublic);
        memberListIntent.putExtra("issueId", chatId);
        memberListIntent.putExtra("disableUserClick", true);
        getContext().startActivity(memberListIntent);
    }

    /**
     * Redraws the whole header from nugget; onHeaderBound runs first, so an override can prepare
     * before the standard fields are filled.
     */
    protected void refreshIssueHeader() {
        onHeaderBound();
        showTitle();
        refreshStatusView();
        applySeverity(nugget.getSeverity(), nugget.getSeverityColor());
        showReportedOn();
    }

    /**
     * The reported-on text is left as it was when createdAt is zero or negative.
     */
    protected void showReportedOn() {
        if (nugget.getCreatedAt() > 0) {
            String reportedOn = TimeUtils.getDateStringInLowerCase(nugget.getCreatedAt(), "dd MMM hh:mm a");
            reportedOnView.setText(reportedOn);
        }
    }

    /**
     * Prefixes the ticket id and ": " when one exists. Without a name the text is left unchanged;
     * the medium typeface is applied in either case.
     */
    protected void showTitle() {
        String ticketId = "";
        if (nugget != null) {
            if (nugget.getTicketId() != null && !nugget.getTicketId().isEmpty()) {
                ticketId = nugget.getTicketId() + ": ";
            }
        }
        String title = "";
        if (nugget != null) {
            if (nugget.getName() != null && !nugget.getName().isEmpty()) {
                title = ticketId + nugget.getName();
                titleView.setText(title);
            }
        }

        titleView.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
    }

    protected void onHeaderBound() {
    }

    /**
     * Swaps both open-issue buttons for reopen; showStartButton undoes it.
     */
    protected void showReopenButton() {
        startButton.setVisibility(GONE);
        closeButton.setVisibility(GONE);
        reopenButton.setVisibility(VISIBLE);
    }

    protected void markIssueOpen() {
        if (nugget != null) {
            nugget.setStatus("open");
            refreshStatusView();
        }
    }

    protected void hideRetryCard() {
        if (retryCard != null) {
            retryCard.setVisibility(GONE);
        }
    }

    /**
     * Local only: clears issueClosed, restores the options button and switches back to the close
     * button. The status chip still reads the nugget, which markIssueOpen updates right after in
     * onIssueStatusChanged.
     */
    protected void reopenIssue() {
        issueClosed = false;
        moreView.setVisibility(View.VISIBLE);
        refreshStatusView();
        showStartButton();
    }

    /**
     * Compares the nugget status ignoring case: OPEN and CLOSED each get their own text, color and
     * background, while any other value, or null, hides the chip.
     */
    protected void refreshStatusView() {
        if (nugget.getStatus() != null) {
            statusView.setVisibility(VISIBLE);
            if (nugget.getStatus().equalsIgnoreCase("OPEN")) {
                statusView.setText(R.string.open);
                statusView.setTextColor(Color.parseColor("#F95757"));
                statusView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_issue_open));
            } else if (nugget.getStatus().equalsIgnoreCase("CLOSED")) {
                statusView.setText(R.string.closeC);
                statusView.setTextColor(Color.parseColor("#0EBF75"));
                statusView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_issue_closed));
            } else {
                statusView.setVisibility(GONE);
            }
        } else {
            statusView.setVisibility(GONE);
        }
    }

    /**
     * Start and reopen become INVISIBLE, which keeps their space in the layout unlike GONE, and
     * only close stays visible.
     */
    protected void showStartButton() {
        reopenButton.setVisibility(INVISIBLE);
        startButton.setVisibility(INVISIBLE);
        closeButton.setVisibility(VISIBLE);
    }

    /**
     * Assumes the view was inflated with an Activity context; any other context makes this cast
     * throw ClassCastException.
     */
    protected Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * For content URIs, asks the resolver for the DISPLAY_NAME column; when that gives nothing, or
     * for other schemes, it falls back to the last path segment, so a path ending in
     * /docs/report.pdf gives report.pdf.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Creates the helper on first use and returns that same instance afterwards, so listeners
     * registered on it stay reachable for removal in onDetachedFromWindow.
     */
    protected IssueFbHelper getIssueFbHelper() {
        if (issueFbHelper == null) {
            issueFbHelper = new IssueFbHelper();
        }
        return issueFbHelper;
    }

    /**
     * Layout inflated by initView; bindViews looks up its ids, with the null-checked views
     * optional.
     */
    protected int getLayout() {
        return R.layout.view_issue;
    }

    /**
     * Returns a string from the payload's nested value map, or "" when any level is missing or of
     * another type. For a payload {value: {formId: f1}}, key formId gives f1, and key draftId
     * gives "".
     */
    public String getStringFromPayload(String key, HashMap<String, Object> payload) {
        String val = "";
        if (payload.containsKey("value")) {
            if (payload.get("value") instanceof HashMap) {
                HashMap value = (HashMap) payload.get("value");
                if (value != null) {
                    if (value.containsKey(key)) {
                        if (value.get(key) instanceof String) {
                            val = (String) value.get(key);
                        }
                    }
                }
            }
        }

        return val;
    }

    /**
     * Asks for confirmation, then opens the configured close form when the incident config
     * supplied its id, name and questions, or the generic close screen otherwise. Nothing is shown
     * while the activity is finishing, and exceptions are swallowed.
     */
    protected void confirmIssueClose() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.proceed, R.string.cancel,
                        R.string.issue_close_alert_title, R.string.issue_close_alert_message, true, false, new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                if (closeFormFetched && closeFormId != null && closeFormName != null && closeFormQuestions != null) {
                                    openCloseForm();
                                } else {
                                    openIssueCloseScreen();
                                }
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Request code 410 comes back through onActivityResult, where RESULT_OK finishes the activity.
     * isFromTask is added only for the tasks classification.
     */
    protected void openIssueCloseScreen() {
        Intent intent = new Intent(getContext(), IssueCloseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);

        if (nugget.getClassificationType().equalsIgnoreCase("tasks")) {
            bundle.putBoolean("isFromTask", true);
        }

        intent.putExtras(bundle);
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, 410);
        }
    }

    /**
     * Purely informational: both buttons only close the dialog. The wording switches to task terms
     * for the tasks classification.
     */
    protected void showMissingFormDialog() {

        String financialMessage1 = "Missing form submission to close issue", financialMessage2 = "Please submit the form assigned to this issue before you can close";
        String cancel = "Cancel", ok = "Ok";

        if (nugget != null) {
            if (nugget.getClassificationType().equalsIgnoreCase("tasks")) {
                financialMessage1 = "Missing form submission to complete task";
                financialMessage2 = "Please submit the form assigned to this task before you can complete";
            }
        }

        AlertDialogHelper.showTitleMessageDialog(getContext(), financialMessage1, financialMessage2, false, ok, cancel, true, new AlertDialogHelper.OkCancelListener() {
            @Override
            public void onOkClicked() {

            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    protected void openMemberList() {
        openGroupMembers(issueId, false);
    }

    /**
     * Opens the report screen in edit mode for this nugget; the result, request 114, is applied by
     * handleEditIssueResult.
     */
    public void launchIssueCreateView() {

        Bundle extras = new Bundle();
        Intent intent = new Intent(getActivity(), IssueReportActivity.class);
        extras.putBoolean("isIssueEdit", true);
        extras.putSerializable("nugget", nugget);
        intent.putExtras(extras);
        getActivity().startActivityForResult(intent, 114);
    }

    /**
     * Refreshes the close-form fields from the nugget's own closing form, keeping earlier values
     * for any key that is absent or of the wrong type, then opens that form. Request 1234 returns
     * through updateCloseForm with completion, which marks the nugget completed and finishes the
     * activity.
     */
    public void launchTaskClosureFormView() {

        if (nugget.getClosingForm() != null) {
            closeForm = nugget.getClosingForm();

            if (closeForm != null) {

                if (closeForm.containsKey("id")) {
                    if (closeForm.get("id") instanceof String) {
                        closeFormId = (String) closeForm.get("id");
                    }
                }

                if (closeForm.containsKey("name")) {
                    if (closeForm.get("name") instanceof String) {
                        closeFormName = (String) closeForm.get("name");
                    }
                }

                if (closeForm.containsKey("questions")) {
                    if (closeForm.get("questions") instanceof HashMap) {
                        closeFormQuestions = (HashMap) closeForm.get("questions");
                    }
                }
            }
        }

        Intent intent = new Intent(getContext(), FormViewActivity.class);
        Bundle bundle = new Bundle();
        UserForm userForm = new UserForm();
        userForm.setKey(closeFormId);
        userForm.setName(closeFormName);
        bundle.putString("form_id", closeFormId);
        bundle.putString("form_name", closeFormName);
        bundle.putSerializable("user_form", userForm);
        bundle.putBoolean("show_share", false);

        // The form schema travels through IncidentFormSchemaHolder rather than the bundle;
        // hasCloseForm tells the form screen whether one was set.
        IncidentFormSchemaHolder.putClose(closeForm);

        bundle.putBoolean("hasCloseForm", closeForm != null);

        bundle.putString("userId", Helper.getUserUid(getContext()));
        bundle.putString("issueId", issueId);
        bundle.putBoolean("isTask", isTask);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 1234);
    }

    @Override
    @RequiresApi(api = 19)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 101) {
                if (data != null) {
                    if (data.getBooleanExtra("isArchived", false)) {
                        AlertDialogHelper.showTitleMessageDialog(getContext(),
                                R.string.error,
                                R.string.issue_form_link_nt_avail_msg,
                                false, true, null);
                        return;
                    }
                }
            }
        }

        // Pairs as launched here: 100 camera capture then annotation, 115 annotated camera photo,
        // 112 annotated gallery image, 200 recorded video, 113 PDF, 114 issue edit, 123 and 101
        // form results, 103 and 1234 close forms with only 1234 completing, 410 and 411 close or
        // reopen screens that finish this activity.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                handleImageResult(data);
            } else if (requestCode == 20) {
                handleVideoResult(data);
            } else if (requestCode == 103) {
                updateCloseForm(data, false);
            } else if (requestCode == 105) {
                handleMultiImagePick(data);
            } else if (requestCode == 123) {
                handleCreateFormResult(data);
            } else if (requestCode == 200) {
                uploadVideoFile();
            } else if (requestCode == 1122) {
                handleSeekResult(data);
            } else if (requestCode == 1234) {
                updateCloseForm(data, true);
            } else if (requestCode == 100) {
                openImageAnnotation();
            } else if (requestCode == 101) {
                handleCreateFormResult(data);
            } else if (requestCode == 410 || requestCode == 411) {
                finishActivity();
            } else if (requestCode == 112) {
                handleGalleryImageResult(data);
            } else if (requestCode == 113) {
                handlePdfResult(data.getData());
            } else if (requestCode == 114) {
                handleEditIssueResult(data);
            } else if (requestCode == 115) {
                handleAnnotatedResult(data);
            }
        }
    }

    /**
     * Taps closer than 1500 ms to the last accepted one are dropped, and only accepted taps move
     * lastClickTime. Taps at 0, 1000 and 1600 ms: the second is ignored (1000 < 1500) and the
     * third is accepted (1600 ≥ 1500). The guard also covers the progress dialog's cancel button.
     */
    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.tvIssueTitle) {
            onTitleClicked();
        } else if (v.getId() == R.id.tvIssueLocation) {
            onLocationClicked();
        } else if (v.getId() == R.id.ivAttachment) {
            showMediaPicker();
        } else if (v.getId() == R.id.ivSend) {
            sendRemark();
        } else if (v.getId() == R.id.bStart) {
            startIssue();
        } else if (v.getId() == R.id.bClose) {
            onCloseClicked();
        } else if (v.getId() == R.id.ivMore) {
            showMoreOptions();
        } else if (v.getId() == R.id.bRetry) {
            retryUpdates();
        } else if (v.getId() == R.id.bCancel) {
            cancelMediaUpload();
        } else if (v.getId() == R.id.bReopen) {
            onReopenClicked();
        } else if (v.getId() == R.id.llViewDetails) {
            onIssueDetailsViewClicked();
        } else if (v.getId() == R.id.ivEdit) {
            launchIssueCreateView();
        } else if (v.getId() == R.id.ivBack) {
            ((Activity) getContext()).onBackPressed();
        } else if (v.getId() == R.id.clAdditionalInfo) {
            openCreateForm();
        } else if (v.getId() == R.id.clLocation) {
            loadLocations();
        } else if (v.getId() == R.id.clSeverity) {
            openSeverityPicker();
        }
    }

    /**
     * No-op; the back arrow in onClick calls the activity's onBackPressed directly instead.
     */
    public void onBackPressed() {
    }

    @Override
    public void onUserStatusChanged(HashMap<String, Object> userStatus) {
    }

    /**
     * Closes and forgets the popup so it does not outlive the activity's window; a timeout message
     * that arrives later finds popupWindow null.
     */
    public void onDestroy() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * When the view leaves the window, stops the helper's listeners, the retry and load timers,
     * the mute and linked-form listeners and the connectivity receiver, so callbacks stop reaching
     * these views.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getIssueFbHelper() != null) {
            getIssueFbHelper().removeNewIssueUpdateChildListener();
            getIssueFbHelper().removeIssueListeners();
            getIssueFbHelper().removeImageListener();
            getIssueFbHelper().removeAudioListener();
            getIssueFbHelper().removeVideoListener();
            getIssueFbHelper().removeLatestCreateFormListener();
            getIssueFbHelper().removeLatestCloseFormListener();
            clearRetryTimer();
            clearTimeoutHandler();
        }

        removeMuteListener();
        removeFormListener();
        unregisterConnectivityReceiver();
    }

    @Override
    public void onDraftFormLongClicked(UserIssue userIssue) {
        showDraftOptions(userIssue);
    }

    /**
     * Opens the form behind a timeline entry. The first payload map is the form data unless the
     * entry is a link, whose data sits under value. Links, plain responses and close forms then
     * each add their own extras. Entries without a map payload are ignored.
     */
    @Override
    public void onFormClicked(UserIssue userIssue) {
        if (userIssue != null) {
            if (userIssue.getPayload() != null && userIssue.getPayload().size() > 0) {
                if (userIssue.getPayload().get(0) instanceof HashMap) {
                    HashMap formJson = (HashMap) userIssue.getPayload().get(0);

                    String formId = "";
                    String responseId = "";
                    String draftId = "";
                    String title = "";
                    String type = "";
                    boolean ignoreLockCheck = false;

                    // Audit and form-response links keep their data under the payload's value map
                    // and skip the lock check; form links also carry a type that later chooses
                    // new, draft or submission handling.
                    if (userIssue.getType().equalsIgnoreCase("audit_link") ||
                            userIssue.getType().equalsIgnoreCase("form_response_link")) {
                        if (((HashMap) userIssue.getPayload().get(0)).get("value") != null) {
                            if (((HashMap) userIssue.getPayload().get(0)).get("value") instanceof HashMap) {
                                formJson = ((HashMap) ((HashMap) userIssue.getPayload().get(0)).get("value"));
                                userIssue.setAudit(true);
                            }
                        }
                        ignoreLockCheck = true;
                    } else if (userIssue.getType().equalsIgnoreCase("form_link")) {
                        if (((HashMap) userIssue.getPayload().get(0)).get("value") != null) {
                            if (((HashMap) userIssue.getPayload().get(0)).get("value") instanceof HashMap) {
                                formJson = ((HashMap) ((HashMap) userIssue.getPayload().get(0)).get("value"));
                                if (((HashMap) userIssue.getPayload().get(0)).get("type") != null) {
                                    if (((HashMap) userIssue.getPayload().get(0)).get("type") instanceof String) {
                                        type = (String) ((HashMap) userIssue.getPayload().get(0)).get("type");
                                    }
                                }

                                userIssue.setFormLink(true);
                            }
                        }
                    }

                    // Never null here: it starts as the payload map and is only replaced by a
                    // value that passed an instanceof HashMap check.
                    if (formJson != null) {
                        if (formJson.containsKey("formId")) {
                            if (formJson.get("formId") instanceof String) {
                                formId = (String) formJson.get("formId");
                            }
                        }
                        if (formJson.containsKey("responseId")) {
                            if (formJson.get("responseId") instanceof String) {
                                responseId = (String) formJson.get("responseId");
                            }
                        }
                        if (formJson.containsKey("draftId")) {
                            if (formJson.get("draftId") instanceof String) {
                                draftId = (String) formJson.get("draftId");
                            }
                        }
                        // Only the key's presence is checked; the name shown is the nugget's name,
                        // not the payload's title.
                        if (formJson.containsKey("title")) {
                            if (formJson.get("title") instanceof String) {
                                title = nugget.getName();
                            }
                        }

                        Intent intent = new Intent(getContext(), FormViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_edit", true);
                        bundle.putBoolean("isIssueClosed", issueClosed);
                        bundle.putBoolean("openForm", userIssue.isOpenForm());
                        bundle.putBoolean("closeForm", userIssue.isCloseForm());
                        bundle.putSerializable("latestCreateFormDetail", nugget.getLatestCreateFormInfo());
                        bundle.putSerializable("latestCloseFormDetail", nugget.getLatestCloseFormInfo());

                        if (userIssue.isCloseForm()) {
                            bundle.putBoolean("hideActionBarIcon", true);
                        }

                        // A non-string questionId or groupId makes its cast throw; the exception
                        // is printed and the audit keys after the failing one stay unset.
                        try {
                            bundle.putString("auditQuestionId", (String) formJson.get("questionId"));
                            bundle.putString("auditGroupId", (String) formJson.get("groupId"));
                            bundle.putString("auditTaskId", nugget.getKey());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bundle.putBoolean("is_my_responses", true);
                        bundle.putString("form_id", formId);
                        bundle.putString("editedFormResponseKey", responseId);
                        bundle.putString("form_name", title);
                        bundle.putBoolean("show_share", false);
                        bundle.putString("form_response_id", responseId);

                        // The timeline entry's author wins; the payload's submitterId is used only
                        // when the entry has no user id.
                        if (userIssue.getUserID() != null && !userIssue.getUserID().isEmpty()) {
                            bundle.putString("userId", userIssue.getUserID());
                            Log.e("responseJson", "uIssue " + userIssue.getUserID());
                        } else if (formJson.containsKey("submitterId") && formJson.get("submitterId") instanceof String) {
                            bundle.putString("userId", (String) formJson.get("submitterId"));
                            Log.e("responseJson", "sId " + (String) formJson.get("submitterId"));
                        }
                        bundle.putString("issueId", issueId);
                        bundle.putBoolean("isTask", isTask);
                        Log.d("isTask", "" + isTask);
                        if (userIssue.isAudit()) {
                            UserForm userForm = new UserForm();
                            userForm.setKey(formId);
                            bundle.putBoolean("isAudit", true);
                            bundle.putSerializable("user_form", userForm);
                        } else if (userIssue.isFormLink()) {
                            UserForm userForm = new UserForm();
                            userForm.setKey(formId);
                            bundle.putSerializable("user_form", userForm);
                            // Form links open detached from the issue: issueId is blanked and the
                            // issue is passed through issueTaskId, formLinkType and issueTaskName
                            // instead.
                            bundle.putString("issueId", "");

                            // form_link opens a blank new form; form_draft opens the draft only
                            // for its own author and silently returns for anyone else;
                            // form_submission opens the response, with its status when one is
                            // present.
                            if (type.equalsIgnoreCase("form_link")) {
                                bundle.putBoolean("is_new", true);
                                bundle.putBoolean("is_edit", false);
                                bundle.putBoolean("is_my_responses", false);
                                bundle.putString("userId", "");
                            } else if (type.equalsIgnoreCase("form_draft")) {
                                bundle.putBoolean("is_my_responses", false);
                                bundle.putString("form_response_id", draftId);
                                bundle.putString("editedFormResponseKey", draftId);
                                bundle.putBoolean("isReceivedForm", true);
                                if (!Helper.getUserUid(getContext()).equalsIgnoreCase(userIssue.getUserID())) {
                                    return;
                                } else {
                                    ignoreLockCheck = true;
                                }
                            } else if (type.equalsIgnoreCase("form_submission")) {
                                String status = "";
                                if (formJson.get("status") != null) {
                                    if (formJson.get("status") instanceof String) {
                                        status = (String) formJson.get("status");
                                    }
                                }
                                if (status != null && !status.isEmpty()) {
                                    bundle.putString("formStatus", status);
                                }
                                bundle.putBoolean("submittedFormLink", true);
                                bundle.putBoolean("isReceivedForm", false);
                            }

                            bundle.putBoolean("isFormLink", true);
                            bundle.putString("issueTaskId", nugget.getKey());
                            bundle.putString("formLinkType", nugget.getClassificationType());
                            bundle.putString("issueTaskName", nugget.getName());
                        } else if (nugget.getClosingForm() != null && !nugget.getClosingForm().isEmpty()) {
                            IncidentFormSchemaHolder.putClose(nugget.getClosingForm());
                            bundle.putBoolean("hasCloseForm", true);
                        }

                        bundle.putString("formLinkType", nugget.getClassificationType());
                        bundle.putString("issueType", userIssue.getType());
                        bundle.putBoolean("ignoreLockCheck", ignoreLockCheck);
                        intent.putExtras(bundle);

                        // 103 sends the result to updateCloseForm without completion; 101 goes to
                        // handleCreateFormResult.
                        int code = 101;
                        if (userIssue.isCloseForm()) {
                            code = 103;
                        }
                        getActivity().startActivityForResult(intent, code);
                    }
                }
            }
        }
    }

    /**
     * Opens the carousel at position; the list is cast to ArrayList<String>, so callers must pass
     * an ArrayList of URLs.
     */
    @Override
    public void onImageClicked(List images, int position) {
        if (images != null) {
            if (!images.isEmpty()) {
                Intent carouselIntent = new Intent(getContext(), CarouselActivity.class);
                carouselIntent.putStringArrayListExtra("urls", (ArrayList<String>) images);
                carouselIntent.putExtra("POS", position);
                getContext().startActivity(carouselIntent);
            }
        }
    }

    /**
     * Replaces a matching entry in place, found by equals, and redraws its row; an entry not in
     * the list only triggers the full redraw at the end. If the adapter is still empty, the list
     * is handed to it first.
     */
    @Override
    public void onIssueChanged(UserIssue userIssue) {
        if (issueUpdates.isEmpty()) {
            showUpdateList();
        }
        if (issueUpdates.contains(userIssue)) {
            int index = issueUpdates.indexOf(userIssue);
            issueUpdates.set(index, userIssue);
            if (issueAdapter != null) {
                if (issueAdapter.getItemCount() == 0) {
                    issueAdapter.setIssues(issueUpdates, nugget);
                }
                issueAdapter.notifyItemChanged(index);
            }
        }
        issueAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the header fields as extras; issueStatus carries the issueClosed boolean, not the
     * status string.
     */
    public void onIssueDetailsViewClicked() {
        Intent intent = new Intent(getContext(), IssueDetailsViewActivity.class);
        intent.putExtra("issueNuggetId", issueId);
        intent.putExtra("ticketId", nugget.getTicketId());
        intent.putExtra("issueTitle", nugget.getName());
        intent.putExtra("issueDescription", nugget.getNotes());
        intent.putExtra("issueStatus", issueClosed);
        intent.putExtra("issueSeverity", nugget.getSeverity());
        intent.putExtra("severityColor", nugget.getSeverityColor());
        intent.putExtra("issueType", nugget.getIncidentType());
        intent.putExtra("issueLocation", nugget.getIncidentLocation());
        intent.putExtra("issueReportedOn", nugget.getCreatedAt());
        getActivity().startActivity(intent);
    }

    /**
     * The index is read before removal so notifyItemRemoved targets the row that held the entry;
     * the list then scrolls to the top. Adapter exceptions are printed instead of thrown.
     */
    @Override
    public void onIssueRemoved(UserIssue userIssue) {
        if (issueUpdates.isEmpty()) {
            showUpdateList();
        }
        if (issueUpdates.contains(userIssue)) {
            int index = issueUpdates.indexOf(userIssue);
            issueUpdates.remove(userIssue);
            if (issueAdapter != null) {
                if (issueAdapter.getItemCount() == 0) {
                    issueAdapter.setIssues(issueUpdates, nugget);
                }
                try {
                    issueAdapter.notifyItemRemoved(index);
                    recyclerView.scrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null severity redraws from the nugget's stored values. Either way the local fields follow,
     * so updateSeverity treats a repeat of this severity as unchanged.
     */
    @Override
    public void onIssueSeverityChanged(IssueSeverity severity) {
        if (severity != null) {
            applySeverity(severity.getSeverity(), severity.getSeverityColor());
            this.severity = severity.getSeverity();
            this.severityColor = severity.getSeverityColor();
        } else {
            applySeverity(nugget.getSeverity(), nugget.getSeverityColor());
            this.severity = nugget.getSeverity();
            this.severityColor = nugget.getSeverityColor();
        }
    }

    /**
     * Maps a status string from the live listener to buttons and flags; the edit pencil is then
     * shown or hidden by issueClosed after every status.
     */
    @Override
    public void onIssueStatusChanged(String status) {
        Log.d("issueStatus", "" + status);
        hideRetryCard();
        if (status.equalsIgnoreCase("reopened")) {
            reopenIssue();
            markIssueOpen();
        } else {
            // A nugget already marked CLOSED wins over every status except reopened: a started
            // status then still shows the reopen button.
            if (nugget != null && nugget.getStatus() != null && !nugget.getStatus().isEmpty() && nugget.getStatus().equalsIgnoreCase("CLOSED")) {
                issueClosed = true;
                showReopenButton();
            } else if (status.equals("completed")) {
                issueClosed = true;
                showReopenButton();
                markIssueClosed();
            } else if (status.equals("started") && wasStarted) {
                moreView.setVisibility(View.VISIBLE);
                showMoreCoachMark();
                showStartButton();
            } else if (status.equalsIgnoreCase("open")) {
                issueClosed = false;
                moreView.setVisibility(View.VISIBLE);
                showStartButton();
            } else {
                moreView.setVisibility(View.VISIBLE);
                showMoreCoachMark();
                onOtherStatusChanged();
            }
        }

        if (issueClosed) {
            hideEditButton();
        } else {
            showEditButton();
        }
    }

    /**
     * Requests the ten entries older than oldestUpdate's key. The footer spinner and a 10 s
     * timeout run together; whichever ends first clears both, so an answer arriving after the
     * timeout still appends its entries. The continuation is attached with onSuccess, so a failed
     * fetch leaves only the timeout to stop the spinner.
     */
    @Override
    public void onLoadMore() {
        if (getIssueFbHelper() == null) {
            return;
        }

        if (oldestUpdate == null || oldestUpdate.getKey() == null || oldestUpdate.getKey().isEmpty()) {
            // can't load older data
            return;
        }

        if (issueId == null || issueId.isEmpty()) {
            return;
        }

        setAdapterLoading();
        startLoadTimeout();

        getIssueFbHelper().getOldUpdates(getContext(), 10, oldestUpdate.getKey(), issueId).onSuccess(new Continuation<ArrayList<UserIssue>, Object>() {
            @Override
            public Object then(Task<ArrayList<UserIssue>> task) {
                clearAdapter();
                clearTimeoutHandler();
                if (task.isCancelled() || task.isCancelled()) {
                    showToastMessage(R.string.error_retrieving_data);
                } else {
                    handleOlderUpdates(task);
                }
                return null;
            }
        });
    }

    /**
     * Adds an entry the live listener reports, ignoring one already present by equals, keeps the
     * list newest first and puts a date entry on top.
     */
    @Override
    public void onNewIssueUpdateAdded(UserIssue userIssue) {
        if (issueUpdates.isEmpty()) {
            showUpdateList();
        }
        if (!issueUpdates.contains(userIssue)) {
            // A severity entry means a severity now exists, so the prompt goes and the
            // missing-info banner can hide.
            if (userIssue.getType().equalsIgnoreCase("severity")) {
                severitySet = true;
                if (severityLayout != null)
                    severityLayout.setVisibility(GONE);
            }

            hideMissingInfoLayout();

            issueUpdates.add(0, userIssue);
            // Newest first by timestamp: with entries at 200 and 100 and a new one at 300, the
            // list becomes 300, 200, 100.
            Collections.sort(issueUpdates, new Comparator<UserIssue>() {
                @Override
                public int compare(UserIssue left, UserIssue right) {
                    Date leftDate = new Date(left.getTimestamp());
                    Date rightDate = new Date(right.getTimestamp());
                    return rightDate.compareTo(leftDate);
                }
            });
            if (issueAdapter != null) {
                if (issueAdapter.getItemCount() == 0) {
                    issueAdapter.setIssues(issueUpdates, nugget);
                }
                issueAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            }

            // The date entry is inserted after sorting with the new entry's timestamp, so it sits
            // above that entry until the next sort places it among them.
            addDateHeader(userIssue);
            issueAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the audio player so playback stops; the host must call this from its own onPause.
     */
    public void onPause() {
        if (audioDialog != null) {
            audioDialog.dismiss();
        }
    }

    /**
     * Plays the url of the first payload; length, when present, must be a Long or the cast throws,
     * and 0 is used when it is absent. Offline, only a no-connection dialog appears.
     */
    @Override
    public void onPlayAudioClicked(UserIssue userIssue) {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            String audioUrl = (String) (((HashMap) userIssue.getPayload().get(0)).get("url"));
            long duration = 0;
            if (((HashMap) userIssue.getPayload().get(0)).get("length") != null) {
                duration = (Long) ((HashMap) userIssue.getPayload().get(0)).get("length");
            }
            audioDialog = AudioPlayerDialog.create(getContext(), R.style.BottomSheetDialogTheme);
            audioDialog.loadMedia(audioUrl, duration);
            audioDialog.show();
            audioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        } else {
            AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.no_internet_connection, R.string.please_connect_try_again, false, true, null);
        }
    }

    @Override
    public void onRemarkClicked(String text) {
        try {
            if (!getActivity().isFinishing())
                AlertDialogHelper.showMessageDialog(getContext(), text);
        } catch (Exception e) {

        }
    }

    public void onReopenClicked() {
        openReopenFlow();
    }


    /**
     * Unwraps the Bundle written by onSaveInstanceState and passes its inner super state on; any
     * other state goes to super unchanged. Android saves and restores a view's state only when the
     * view has an id.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            editedFile = (File) bundle.getSerializable("editedFile");
            cameraFile = (File) bundle.getSerializable("cameraFile");
            closeFormId = bundle.getString("mCloseFormId");

            state = bundle.getParcelable("super_state");
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());

        bundle.putSerializable("editedFile", editedFile);
        bundle.putSerializable("cameraFile", cameraFile);
        bundle.putString("mCloseFormId", closeFormId);

        return bundle;
    }

    /**
     * Swaps header card and toolbar as the app bar collapses and expands, putting the
     * ticket-prefixed title into the collapsing toolbar when collapsed.
     */
    public void setCollapsingLayout() {
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapseBar);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Captured on the first callback and kept, so later changes to the scroll range are
            // not picked up.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Fully collapsed when the offset cancels the range, e.g. a range of 300 with
                // offset -300; headerCollapsed also switches on the date overlay in the timeline's
                // scroll listener.
                if (scrollRange + verticalOffset == 0) {
                    if (toolbar != null) {
                        toolbar.setVisibility(VISIBLE);
                    }

                    String ticketId = "";
                    if (nugget != null) {
                        if (nugget.getTicketId() != null && !nugget.getTicketId().isEmpty()) {
                            ticketId = nugget.getTicketId() + ": ";
                        }
                    }
                    String title = "";
                    if (nugget != null) {
                        if (nugget.getName() != null && !nugget.getName().isEmpty()) {
                            title = ticketId + nugget.getName();
                            collapsingToolbarLayout.setTitle(title);
                        }

                    }
                    headerCard.setVisibility(INVISIBLE);
                    headerCollapsed = true;
                } else {
                    // The header is restored only after a collapse, and only when a toolbar
                    // exists, since the reset sits inside that check.
                    if (headerCollapsed) {
                        if (toolbar != null) {
                            toolbar.setVisibility(GONE);
                            collapsingToolbarLayout.setTitle(" ");
                            headerCard.setVisibility(VISIBLE);
                            headerCollapsed = false;
                        }
                    }
                }
            }
        });
    }


    /**
     * Shown once: the flag in the activity's preferences is written right after the first display.
     */
    public void showMoreCoachMark() {
        if (!isCoachMarkShown()) {
            showCoachMark(getContext().getString(R.string.issue_more_title), getContext().getString(R.string.issue_more_message), R.id.ivMore);
            markCoachMarkShown();
        }
    }

    /**
     * Needs a responseId extra, otherwise nothing is recorded. The response is logged as a
     * close_form update and stored as the latest close form info; with isCompleted the nugget is
     * also marked completed by the current user, its remark cleared and the activity finished.
     */
    protected void updateCloseForm(Intent data, Boolean isCompleted) {
        if (data != null) {
            if (data.getStringExtra("responseId") != null) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("responseId", data.getStringExtra("responseId"));
                hashMap.put("formId", closeFormId);
                hashMap.put("title", nugget.getName());

                IssueFbHelper.setFormUpdate(getContext(), issueId, hashMap, null, "close_form");
                IssueFbHelper.updateEditedFormInfo(getContext(), issueId, closeFormId, data.getStringExtra("responseId"), "latestCloseFormInfo");
                if (isCompleted) {
                    getIssueFbHelper().batchUpdateOnCompletion(getContext(), nugget.getKey(), currentUserId, "completed", nugget, currentUserId);
                    getIssueFbHelper().updateIssueRemark(getContext(), nugget.getKey(), null);
                    finishActivity();
                }
            }
        }
    }

    /**
     * Shows the full title text in a message dialog unless the activity is finishing.
     */
    private void onTitleClicked() {
        try {
            if (!getActivity().isFinishing())
                AlertDialogHelper.showMessageDialog(getContext(), titleView.getText().toString());
        } catch (Exception e) {

        }
    }

    private void showProgressCard() {
        progressCard.setVisibility(VISIBLE);
    }

    /**
     * The success popup appears before the request is raised; offline, only the error popup
     * appears and no request is sent.
     */
    private void notifyLeaders() {
        if (NetworkUtils.isConnected(getContext())) {
            showPopup(R.string.location_leader_success, 0, true);
            getIssueFbHelper().raiseIssueNotificationRequest(getContext(), issueId, "notifyLeaders");
        } else {
            showPopup(R.string.no_internet_connection, R.string.please_connect_try_again, true);
        }
    }

    /**
     * Reopening uses the close screen with a reopen flag chosen by classification. Only when
     * opened from a completed task is a result requested, as 411, so that onActivityResult
     * finishes this activity.
     */
    private void openReopenFlow() {
        Intent intent = new Intent(getContext(), IssueCloseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        if (nugget.getClassificationType().equalsIgnoreCase("tasks")) {
            bundle.putBoolean("isReopenTask", true);
        } else {
            bundle.putBoolean("isReopenIssue", true);
        }
        intent.putExtras(bundle);
        if (getActivity() != null) {
            if (fromCompletedTask) {
                getActivity().startActivityForResult(intent, 411);
            } else {
                getActivity().startActivity(intent);
            }

        }
    }

    /**
     * A fresh sheet is built on each open, so setupMoreOptions always reads the current muted and
     * issueClosed.
     */
    private void showMoreOptions() {
        BottomSheetDialog bSDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        View bSView = LayoutInflater.from(getContext()).inflate(R.layout.issue_start_complete_dialog, null);
        setupMoreOptions(bSView, bSDialog);
        bSDialog.setContentView(bSView);
        bSDialog.show();
    }

    private void showRetryCard() {
        retryCard.setVisibility(VISIBLE);
    }


    /**
     * muted is not changed here; the flag and icon follow the listener set up in observeMuteState.
     */
    private void muteNotifications() {
        NotificationMutePrefHelper.muteNotification(getContext(), "issue", issueId);
    }

    private void onOtherStatusChanged() {

    }

    /**
     * Used by ConnectivityReceiver: with an upload running, closes the progress dialog, cancels
     * the task and asks the user to reconnect. Nothing happens when no upload was started.
     */
    private void cancelUpload() {
        if (uploadTask != null) {
            // cancel the file upload
            dismissProgressDialog();
            uploadTask.cancel();
            // show cancelled message to the user
            try {
                if (!getActivity().isFinishing())
                    AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.upload_cancelled, R.string.please_connect_try_again, false, false, new AlertDialogHelper.OkCancelListener() {
                        @Override
                        public void onOkClicked() {

                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
            } catch (Exception e) {

            }

        }
    }

    /**
     * Storage permission is required first; the picker accepts PDFs only and the result returns as
     * request 113.
     */
    private void openDocumentPicker() {
        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.storage_permission_message_pdf));
        } else {
            try {
                String[] mimeTypes =
                        {"application/pdf"};
                Intent takePictureIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                takePictureIntent.setType(mimeTypes[0]);
                takePictureIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                getActivity().startActivityForResult(takePictureIntent, 113);
            } catch (Exception exa) {
                exa.printStackTrace();
            }

        }

    }

    /**
     * Reads the recording on a background thread, then on the UI thread either rejects it as too
     * large or shows the upload status, queues the bytes with their duration and deletes the local
     * file. The bytes are already in memory when the file goes.
     */
    private void uploadRecordedAudio() {
        if (AudioRecordDialog.outputPath != null && !AudioRecordDialog.outputPath.isEmpty()) {
            Task.callInBackground(new Callable<byte[]>() {
                @Override
                public byte[] call() {
                    return FileHelper.convertFileToByteArray(new File(AudioRecordDialog.outputPath));
                }
            }).continueWith(new Continuation<byte[], Object>() {
                @Override
                public Object then(Task<byte[]> task) {
                    if (task.getResult() != null) {
                        if (getIssueFbHelper() != null) {
                            if (issueId != null && !issueId.isEmpty()) {
                                // files above 15 MB are rejected
                                if (getFileSize(Uri.fromFile(new File(AudioRecordDialog.outputPath))) > 1.5E7) {
                                    showToastMessage(R.string.chat_pdf_size_alert);
                                } else {
                                    showUploadStatus();
                                    getIssueFbHelper().uploadAudioOffline(getContext(), issueId, task.getResult(), AppUtils.getAudioFileDuration(AudioRecordDialog.outputPath), issueClosed);
                                    FileHelper.deleteLocalFiles(new File(AudioRecordDialog.outputPath));
                                }
                            }
                        } else {
                            showToast(getContext().getString(R.string.couldnot_upload_audio));
                        }
                    } else {
                        showToast(getContext().getString(R.string.couldnot_upload_audio));
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            showToast(getContext().getString(R.string.couldnot_upload_audio));
        }
    }

    private void openPhotoPicker() {
        if (photoPickerLauncher != null) {
            photoPickerLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        }
    }

    /**
     * Writes severity and color under the issue progress root; an empty color is replaced by a
     * fixed default string before writing. Nothing is written without both an issue id and a
     * severity.
     */
    private void updateSeverityOnServer() {
        if (issueId == null || issueId.isEmpty()) {
            return;
        }
        if (severity == null || severity.isEmpty()) {
            return;
        }

        if (severityColor == null || severityColor.isEmpty()) {
            HashMap<String, Object> updates = new HashMap<>();
            updates.put("severity", severity);
            updates.put("severityColor", "#ff0000");
            getIssueFbHelper().updateIssueSeverityUnderIssueProgressRootNode(getContext(), issueId, updates, true);
        } else {
            HashMap<String, Object> updates = new HashMap<>();
            updates.put("severity", severity);
            updates.put("severityColor", severityColor);
            getIssueFbHelper().updateIssueSeverityUnderIssueProgressRootNode(getContext(), issueId, updates, true);
        }
    }


    /**
     * Ignored offline; online it resets the silent-retry budget and runs the whole first-page load
     * again.
     */
    private void retryUpdates() {
        if (NetworkUtils.isConnected(getContext())) {
            retryCount = 0;
            getIssueUpdates();
        }
    }

    /**
     * The remark is handed to the helper whether or not the device is online; only the toast
     * differs. Clearing the field fires the watcher, which disables send again.
     */
    private void sendRemark() {
        hideKeyboard();
        String remark = remarkInput.getText().toString().trim();
        if (getIssueFbHelper() == null || remark.equals("")) {
            return;
        }

        // add the remark
        getIssueFbHelper().addRemark(getContext(), issueId, remark);

        // reset the form
        remarkInput.setText("");

        if (NetworkUtils.isConnected(getContext())) {
            showToast(this.getContext().getString(R.string.remark_added));
        } else {
            showToast(this.getContext().getString(R.string.remark_added_when_online));
        }

        recyclerView.scrollToPosition(0);

        getIssueFbHelper().raiseIssueNotificationRequest(getContext(), issueId, "updated");
        if (!issueClosed) {
            getIssueFbHelper().showGamificationPopup(getContext(), nugget);
        }
    }

    /**
     * Writes the started status and a started notification; the buttons change only when
     * onIssueStatusChanged reports back.
     */
    private void startIssue() {
        getIssueFbHelper().updateIssueStatus(getContext(), issueId, "started", currentUserId);
        getIssueFbHelper().raiseIssueNotificationRequest(getContext(), issueId, "started");
        if (!issueClosed) {
            getIssueFbHelper().showGamificationPopup(getContext(), nugget);
        }
    }

    /**
     * The camera writes to cameraFile through a FileProvider URI whose authority is the package
     * name plus ".provider", which must match a provider declared in the manifest. Result 100
     * leads to openImageAnnotation.
     */
    private void openCameraCapture() {
        cameraFile = FileHelper.getFile(getContext(), "Issue Progress");

        // Start camera intent
        if (cameraFile != null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile));
            getActivity().startActivityForResult(takePictureIntent, 100);
        } else {
            showToastMessage(R.string.cannot_create_file);
        }
    }

    /**
     * Records into the temp video file (source 2); result 200 makes uploadVideoFile read that same
     * path.
     */
    private void openVideoCapture() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoUri = createVideoUri(2);
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        getActivity().startActivityForResult(takeVideoIntent, 200);
    }

    private void unmuteNotifications() {
        NotificationMutePrefHelper.unMuteNotification(getContext(), "issue", issueId);
    }

    /**
     * Uses the server's severity list when available and the four built-in ones when the task
     * fails or yields null. Clearing first keeps the fallback from appending to an earlier list.
     */
    private void openSeverityPicker() {
        if (severities != null) {
            severities.clear();
        }
        IssueReportHelper.getSeverity(getContext()).continueWith(new Continuation<IssuePrefetchData, Object>() {
            @Override
            public Object then(Task<IssuePrefetchData> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    // data not fetched, fall back to default severities
                    populateSeverities();

                    showSeverityDialog(severities);

                } else if (task.getResult() != null) {

                    IssuePrefetchData data = task.getResult();
                    severities = data.getSeverityArrayList();

                    showSeverityDialog(severities);
                } else {
                    // data not fetched, fall back to default severities
                    populateSeverities();

                    showSeverityDialog(severities);
                }
                return null;
            }
        });
    }

    /**
     * Reads the recorded temp file off the UI thread and uploads on the UI thread; a null or empty
     * read is only logged.
     */
    private void uploadVideoFile() {

        Task.callInBackground(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                File file = new File(videoTempPath);

                byte[] fileInByteArray = FileHelper.convertFileToByteArray(file);
                return fileInByteArray;
            }
        }).continueWith(new Continuation<byte[], Object>() {
            @Override
            public Object then(Task<byte[]> task) {

                byte[] videoBytes = task.getResult();

                if (videoBytes != null && videoBytes.length > 0) {
                    uploadVideoBytes(videoBytes);
                } else {
                    LogUtils.LOGE(logTag, "Byte array is null or zero length");
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void openVideoGallery() {
        if (videoPickerLauncher != null) {
            videoPickerLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
        }
    }

    /**
     * Neither outside taps nor the dismissible flag close the recorder; only its yes action leads
     * to uploadRecordedAudio, which reads AudioRecordDialog.outputPath.
     */
    private void showAudioRecorder() {
        try {
            AudioRecordDialog audioRecordDialog = new AudioRecordDialog(getContext(), R.style.BottomSheetDialogTheme);
            audioRecordDialog.setDismissible(false);
            audioRecordDialog.setYesClickListener(new AudioRecordDialog.YesClickListener() {
                @Override
                public void onYesClicked() {
                    // perform actions on yes
                    uploadRecordedAudio();
                }
            });
            audioRecordDialog.setCanceledOnTouchOutside(false);
            audioRecordDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity.getPreferences stores per activity class, so the coach-mark flag is kept separately
     * for each host activity.
     */
    private void markCoachMarkShown() {
        Activity activity = (Activity) getContext();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putBoolean("CM_issueview", true).apply();
    }

    private void removeFormListener() {
        if (taskFormRef != null && formListener != null) {
            taskFormRef.removeEventListener(formListener);
        }
    }

    /**
     * Watches isFormSubmitted for this id under the organization's tasks node, kept synced so it
     * can be read offline. Any value that is not a Boolean counts as not submitted. With no
     * organization it returns early and formSubmitted stays false.
     */
    private void observeLinkedForm() {
        String organization = DataUtils.getOrganization(getContext());
        if (organization == null || organization.isEmpty()) {
            return;
        }
        taskFormRef = Helper.clientOrgRef(getContext()).child(organization).child("nuggets").child("tasks").child(issueId).child("isFormSubmitted");
        taskFormRef.keepSynced(true);
        formListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() == null) {
                    formSubmitted = false;
                } else if (snapshot.getValue() instanceof Boolean) {
                    formSubmitted = (Boolean) snapshot.getValue();
                } else {
                    formSubmitted = false;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        taskFormRef.addValueEventListener(formListener);
    }

    /**
     * Builds the screen in a fixed order: extras and nugget first, then layout, views, adapter,
     * header, first fetch and listeners, then close and create form configuration, and last the
     * media pickers.
     */
    private void initView(Context context, AttributeSet attrs) {
        // Without the launching intent's extras the view has nothing to show, so the activity is
        // finished and nothing is inflated.
        Bundle extras = ((Activity) getContext()).getIntent().getExtras();
        if (extras == null) {
            // no point in having this view, so bail out
            getActivity().finish();
            return;
        }


        // set the listener for view navigation
        try {
            // A host that does not implement IssueInteractionListener makes this cast throw; the
            // exception is printed and sharing then does nothing.
            interactionListener = (IssueInteractionListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // grab the nugget
        nugget = (Nugget) extras.getSerializable("nugget");


        // When the intent has no serialized nugget, nuggetFromHolder says to take the one held by
        // NuggetPayloadHolder.
        if (nugget == null) {
            boolean fromHolder = extras.getBoolean("nuggetFromHolder", false);
            if (fromHolder) {
                nugget = NuggetPayloadHolder.consume();
            }
        }

        fromFeed = extras.getBoolean("isFromFeed", false);
        fromCompletedTask = extras.getBoolean("isFromCompletedTask", false);

        if (nugget == null) {
            // close the activity
            getActivity().finish();
            return;
        }

        issueId = nugget.getKey();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            View rootView = inflater.inflate(getLayout(), this, true);
            if (rootView != null) {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

                // setupRecyclerView must precede anything that touches issueAdapter.
                // listenForNewUpdates only registers once latestUpdate has a key, and
                // handleUpdatesFetched calls it again after setting that key.
                setupWindowInsets();
                bindViews(rootView);
                setupRecyclerView();
                refreshIssueHeader();
                refreshSeverityLayout();
                showUpdateList();
                listenForNewUpdates();
                getIssueUpdates();
                observeMuteState();
                setCollapsingLayout();
                setupFormListeners();

                // With no linked form nothing blocks closing, so formSubmitted starts true.
                if (nugget != null && nugget.getLinkedFormId() != null && !nugget.getLinkedFormId().isEmpty()) {
                    // handle forms
                    observeLinkedForm();
                } else {
                    formSubmitted = true;
                }

                // Close and create forms come from the incident config when the nugget has an
                // incident id, otherwise from the incident type whose name equals the nugget's
                // incident type.
                if (nugget != null) {
                    if (nugget.getIncidentID() != null && !nugget.getIncidentID().isEmpty()) {
                        IssueFbHelper.getIssueConfig(getContext(), nugget.getIncidentID()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                            @Override
                            public Object then(Task<HashMap<String, Object>> task) {
                                // Set even when the result is null, leaving confirmIssueClose to
                                // rely on its null checks of the form fields.
                                closeFormFetched = true;

                                if (task.getResult() != null) {
                                    HashMap<String, Object> object = task.getResult();
                                    loadCustomForms(object);
                                }
                                return null;
                            }
                        });
                    } else {
                        IssueFbHelper.getIssueTypes(getContext()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                            @Override
                            public Object then(Task<HashMap<String, Object>> task) {
                                if (task.getResult() != null) {
                                    HashMap<String, Object> incidents = task.getResult();
                                    for (String key : incidents.keySet()) {
                                        if (incidents.get(key) != null && incidents.get(key) instanceof HashMap) {
                                            HashMap incident = (HashMap) incidents.get(key);
                                            if (incident.get("name") != null && incident.get("name") instanceof String) {
                                                String name = (String) incident.get("name");
                                                if (nugget != null && nugget.getIncidentType() != null && name.equals(nugget.getIncidentType())) {
                                                    if (incident.get("customForms") != null && incident.get("customForms") instanceof HashMap) {
                                                        HashMap customForms = (HashMap) incident.get("customForms");
                                                        if (customForms.get("close") != null && customForms.get("close") instanceof HashMap) {
                                                            // In this branch the flag is set only for a type
                                                            // that has a close form, and loadCustomForms reads
                                                            // the whole incident entry.
                                                            closeFormFetched = true;
                                                            HashMap closeForm = (HashMap) customForms.get("close");
                                                            loadCustomForms(incident);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                return null;
                            }
                        });
                    }
                }

                // A consumption event is recorded only when the screen was opened from the feed.
                if (fromFeed) {
                    Helper.recordConsumptionEvent(getContext(), nugget);
                }
            }
        }

        setupMediaPickers();
    }

    /**
     * Copies the close and create form entries out of config.customForms. Each of id, name and
     * questions is taken only when present with the expected type, so a value set earlier survives
     * an absent key.
     */
    private void loadCustomForms(HashMap config) {
        if (config.containsKey("customForms") && config.get("customForms") != null && config.get("customForms") instanceof HashMap) {
            HashMap customForms = (HashMap) config.get("customForms");
            if (customForms != null && customForms.containsKey("close") && customForms.get("close") instanceof HashMap) {
                closeForm = (HashMap) customForms.get("close");
                if (closeForm != null) {
                    if (closeForm.containsKey("id") && closeForm.get("id") instanceof String) {
                        closeFormId = (String) closeForm.get("id");
                    }
                    if (closeForm.containsKey("name") && closeForm.get("name") instanceof String) {
                        closeFormName = (String) closeForm.get("name");
                    }
                    if (closeForm.containsKey("questions") && closeForm.get("questions") instanceof HashMap) {
                        closeFormQuestions = (HashMap) closeForm.get("questions");
                    }
                }
            }
            if (customForms != null && customForms.containsKey("create") && customForms.get("create") instanceof HashMap) {
                createForm = (HashMap) customForms.get("create");
                if (createForm != null) {
                    if (createForm.containsKey("id") && createForm.get("id") instanceof String) {
                        createFormId = (String) createForm.get("id");
                    }
                    if (createForm.containsKey("name") && createForm.get("name") instanceof String) {
                        createFormName = (String) createForm.get("name");
                    }
                    if (createForm.containsKey("questions") && createForm.get("questions") instanceof HashMap) {
                        createFormQuestions = (HashMap) createForm.get("questions");
                    }
                }
            }
        }
    }

    /**
     * Fallback list with orders 4 down to 1; showSeverityDialog sorts ascending, so Low is listed
     * first and Critical last.
     */
    private void populateSeverities() {
        IssueSeverity severity1 = new IssueSeverity();
        severity1.setName("Critical");
        severity1.setOrder(4);
        severity1.setColor("#d62a2a");
        IssueSeverity severity2 = new IssueSeverity();
        severity2.setName("High");
        severity2.setOrder(3);
        severity2.setColor("#f08c33");
        IssueSeverity severity3 = new IssueSeverity();
        severity3.setName("Medium");
        severity3.setOrder(2);
        severity3.setColor("#56aa4f");
        IssueSeverity severity4 = new IssueSeverity();
        severity4.setName("Low");
        severity4.setOrder(1);
        severity4.setColor("#5ac7db");
        severities.add(severity1);
        severities.add(severity2);
        severities.add(severity3);
        severities.add(severity4);
    }

    /**
     * The bottom padding is captured once, so each inset pass adds the keyboard height to the
     * original padding rather than to the previous result.
     */
    private void setupWindowInsets() {
        final int paddingBottom = getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> applyWindowInsets(paddingBottom, v, insets));
        ViewCompat.requestApplyInsets(this);
    }

    private void refreshSeverityLayout() {
        updateSeverityVisibility();
    }

    /**
     * Each picked image or video is checked against the 15,000,000-byte limit; with several
     * images, one oversized file rejects the whole selection. A single image goes to annotation
     * and several go straight to upload, both via handleSelectedImages.
     */
    private void setupMediaPickers() {
        photoPickerLauncher = MediaPickerLauncher.INSTANCE.createImageLauncher((AppCompatActivity) getContext(), 10L, new MediaPickerLauncher.MediaPickerResultInterface() {
            @Override
            public void noImageSelected() {
            }

            @Override
            public void launchImageAnnotation(@NotNull Uri uri) {
                if (uri == null) {
                    showToastMessage(R.string.error_loading_image);
                } else {
                    ArrayList uriList = new ArrayList();
                    uriList.add(uri);

                    if (getFileSize(uri) > 1.5E7) {
                        showToastMessage(R.string.chat_pdf_size_alert);
                    } else {
                        handleSelectedImages(uriList);
                    }
                }
            }

            @Override
            public void uploadImageUris(@NotNull ArrayList<Uri> uris) {
                for (Uri uri : uris) {
                    if (getFileSize(uri) > 1.5E7) {
                        showToastMessage(R.string.chat_pdf_size_alert);
                        return;
                    }
                }
                handleSelectedImages(uris);
            }
        });

        videoPickerLauncher = MediaPickerLauncher.INSTANCE.createVideoLauncher((AppCompatActivity) getContext(), new MediaPickerLauncher.VideoPickerResultInterface() {
            @Override
            public void uploadVideo(@NotNull Uri uri, @NotNull String mimeType) {

                if (getFileSize(uri) > 1.5E7) {
                    showToastMessage(R.string.chat_pdf_size_alert);
                } else {
                    uploadVideoFromUri(uri);
                }
            }
        });
    }

    private void showUpdateList() {
        noDataView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    /**
     * Registers one helper listener per form kind; each ignores the other kind's callback, stores
     * the latest form details on the nugget and redraws the timeline.
     */
    private void setupFormListeners() {
        getIssueFbHelper().setListenerForLatestCreateForm(nugget.getKey(), getContext(), new IssueFbHelper.LatestFormListener() {
            @Override
            public void onCreateFormUpdated(HashMap<String, Object> latestFormDetail) {

                nugget.setLatestCreateFormInfo(latestFormDetail);
                if (issueAdapter != null) {
                    issueAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCloseFormUpdated(HashMap<String, Object> latestFormDetail) {

            }
        });

        getIssueFbHelper().setListenerForLatestCloseForm(nugget.getKey(), getContext(), new IssueFbHelper.LatestFormListener() {
            @Override
            public void onCloseFormUpdated(HashMap<String, Object> latestFormDetail) {

                nugget.setLatestCloseFormInfo(latestFormDetail);
                if (issueAdapter != null) {
                    issueAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCreateFormUpdated(HashMap<String, Object> latestFormDetail) {

            }
        });
    }

    private void enableSendButton() {
        sendView.setBackground(getContext().getDrawable(R.drawable.ic_issue_send_green));
        sendView.setAlpha(1f);
        sendView.setClickable(true);
        sendView.setEnabled(true);
    }

    /**
     * removeConnectedListener runs before a new listener is made, so repeated calls, one per
     * retry, do not stack listeners. .info/connected is the Realtime Database location that
     * reports whether this client is connected.
     */
    private void startConnectionMonitor() {
        // Start the retry timer. If the first load arrives before it fires,
        // the fetch continuation calls clearRetryTimer() and it never fires.
        Log.d("IssueView", "setLatestIssueUpdatesTimeoutHandler: scheduling 10s retry timer");
        retryHandler.postDelayed(retryRunnable, 10000);

        // Watch .info/connected: once it reports true, restart a fresh 10s
        // countdown from that moment and stop listening.
        removeConnectedListener();
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Boolean connected = snapshot.getValue(Boolean.class);
                Log.d("IssueView", ".info/connected fired value=" + connected);
                // Only the first true restarts the countdown, so time spent establishing the
                // connection does not count against the 10 s wait; the listener then removes
                // itself.
                if (Boolean.TRUE.equals(connected)) {
                    Log.d("IssueView", ".info/connected=true -> restarting 10s timer from this moment");
                    retryHandler.removeCallbacks(retryRunnable);
                    retryHandler.postDelayed(retryRunnable, 10000);
                    removeConnectedListener();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("IssueView", ".info/connected onCancelled: " + error.getMessage());
            }
        };
        connectedRef.addValueEventListener(connectedListener);
    }

    /**
     * With MAX_RETRY_ATTEMPTS at 1: the first firing raises retryCount to 1 and reloads, and
     * getIssueUpdates re-arms the timer; if that reload is also silent for 10 s, the second firing
     * finds 1 < 1 false and shows the retry card.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (retryCount < MAX_RETRY_ATTEMPTS) {
                // Auto-retry silently: the spinner stays visible while the fetch is
                // re-issued; getIssueUpdates() re-arms the timer via startConnectionMonitor().
                retryCount++;
                Log.w("IssueView", "retry timer fired -> silent auto-retry #" + retryCount + " (keeping spinner, re-issuing fetch)");
                clearRetryTimer();
                getIssueUpdates();
            } else {
                // Auto retries exhausted: show the retry view and stop.
                Log.w("IssueView", "retry timer fired -> auto-retries exhausted, showing retry view");
                clearRetryTimer();
                hideProgressCard();
                showRetryCard();
            }
        }
    };

    /**
     * Drops every pending message on retryHandler, not only retryRunnable, and detaches the
     * connection listener.
     */
    private void clearRetryTimer() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
        removeConnectedListener();
    }

    /**
     * Both fields are nulled whether or not a listener was attached, so a later call has nothing
     * left to remove.
     */
    private void removeConnectedListener() {
        if (connectedRef != null && connectedListener != null) {
            connectedRef.removeEventListener(connectedListener);
        }
        connectedRef = null;
        connectedListener = null;
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Any non-null value under this user's mute node for the issue means muted; the listener
     * updates the flag and the mute icon. Skipped when there is no organization.
     */
    private void observeMuteState() {
        String organization = DataUtils.getOrganization(getContext());
        if (organization == null || organization.isEmpty()) {
            return;
        }
        mutePrefRef = Helper.clientOrgRef(getContext()).child(organization).child("mutePref").child(Helper.getUserUid(getContext())).child("issue").child(issueId);
        mutePrefRef.keepSynced(true);
        muteListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() == null) {
                    muted = false;
                    findViewById(R.id.ivMute).setVisibility(GONE);
                } else {
                    muted = true;
                    findViewById(R.id.ivMute).setVisibility(VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        mutePrefRef.addValueEventListener(muteListener);
    }

    private void hideEditButton() {
        if (editView != null) {
            editView.setVisibility(GONE);
        }
    }

    private void removeMuteListener() {
        if (mutePrefRef != null && muteListener != null) {
            mutePrefRef.removeEventListener(muteListener);
        }
    }

    /**
     * Registers the helper listener for entries newer than latestUpdate's key; without that key
     * nothing is registered.
     */
    private void listenForNewUpdates() {
        if (getIssueFbHelper() == null || issueId == null || issueId.isEmpty()) {
            // nothing done, just bail out
            return;
        }

        if (latestUpdate == null || latestUpdate.getKey() == null) {
            // nothing done, just bail out
            return;
        }

        // setup listener for new issue update
        getIssueFbHelper().setNewIssueUpdateListener(getContext(), issueId, latestUpdate.getKey());
    }

    private void showNoData() {
        noDataView.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
    }

    private void clearAdapter() {
        if (issueAdapter != null) {
            issueAdapter.stopFooterLoading();
        }
    }

    /**
     * If older entries have not arrived within 10 s, stops the footer spinner and tells the user
     * the server could not be reached; the fetch itself is left running.
     */
    private void startLoadTimeout() {
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearTimeoutHandler();
                clearAdapter();

                showToastMessage(R.string.couldnot_reach_server_msg);
            }
        }, 10000);
    }

    private void clearTimeoutHandler() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The banner is tied to severity: it stays visible until severitySet is true.
     */
    private void hideMissingInfoLayout() {
        if (severitySet) {
            if (missingInfoLayout != null) {
                missingInfoLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Silent retries allowed before the retry card appears; see retryRunnable for how 1 plays out.
     */
    private static final int MAX_RETRY_ATTEMPTS = 1;

    private void hideProgressCard() {
        progressCard.setVisibility(GONE);
    }

    /**
     * Sets up the timeline list with this view as row listener and a scroll listener that shows a
     * floating date while the header is collapsed.
     */
    private void setupRecyclerView() {
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        issueAdapter = new IssueTimelineAdapter(viewPool, isTask);
        issueAdapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(issueAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 0 is RecyclerView.SCROLL_STATE_IDLE; the floating date hides half a second after
                // scrolling stops.
                if (newState == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dateLayout.setVisibility(GONE);
                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positions index issueUpdates directly, so the adapter's rows must stay in the
                // same order as that list.
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                if (position != RecyclerView.NO_POSITION) {
                    if (headerCollapsed) {
                        dateLayout.setVisibility(View.VISIBLE);
                        UserIssue userIssue = (UserIssue) issueUpdates.get(position);
                        dateView.setText(TimeUtils.getDateForIssue(userIssue.getTimestamp()));
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private boolean isCoachMarkShown() {
        Activity activity = (Activity) getContext();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean("CM_issueview", false);
    }

    /**
     * Opens the configured close form for the current user; result 1234 then completes the issue
     * through updateCloseForm.
     */
    private void openCloseForm() {
        Intent intent = new Intent(getContext(), FormViewActivity.class);
        Bundle bundle = new Bundle();
        UserForm userForm = new UserForm();
        userForm.setKey(closeFormId);
        userForm.setName(closeFormName);
        bundle.putString("form_id", closeFormId);
        bundle.putString("form_name", closeFormName);
        bundle.putSerializable("user_form", userForm);
        bundle.putBoolean("show_share", false);

        IncidentFormSchemaHolder.putClose(closeForm);

        bundle.putBoolean("hasCloseForm", closeForm != null);

        bundle.putString("userId", Helper.getUserUid(getContext()));
        bundle.putString("issueId", issueId);
        bundle.putBoolean("isTask", isTask);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 1234);
    }

    /**
     * The create-form schema goes through IncidentFormSchemaHolder.put; result 123 reaches
     * handleCreateFormResult.
     */
    private void openCreateForm() {
        Intent intent = new Intent(getContext(), FormViewActivity.class);
        Bundle bundle = new Bundle();
        UserForm userForm = new UserForm();
        userForm.setKey(createFormId);
        userForm.setName(createFormName);
        bundle.putString("form_id", createFormId);
        bundle.putString("form_name", createFormName);
        bundle.putSerializable("user_form", userForm);
        bundle.putBoolean("show_share", false);

        IncidentFormSchemaHolder.put(createForm);

        bundle.putBoolean("hasOpenForm", createForm != null);

        bundle.putString("userId", Helper.getUserUid(getContext()));
        bundle.putString("issueId", issueId);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 123);
    }

    /**
     * Source codes passed on: 1 captures with the camera and 2 picks from the device, for both
     * images and video.
     */
    private void showMediaPicker() {
        CustomMediaPickerBottomSheet pickerBottomSheet = new CustomMediaPickerBottomSheet(getContext());
        pickerBottomSheet.showBottomSheet(true, new CustomMediaPickerBottomSheet.ButtonCallBack() {

            @Override
            public void onUploadVideoClicked() {
                openVideoPicker(2);
            }

            @Override
            public void onGalleryClicked() {
                openImagePicker(2);
            }

            @Override
            public void onRecordVideoClicked() {
                openVideoPicker(1);
            }

            @Override
            public void onPhotoClicked() {
                openImagePicker(1);
            }

            @Override
            public void onDocumentClicked() {
                openDocumentPicker();
            }

            @Override
            public void onRecordAudioClicked() {
                startAudioRecording();
            }
        });
    }

    /**
     * Needs both microphone and storage permission; when either is missing, a dialog names exactly
     * what is lacking and the recorder does not open.
     */
    void startAudioRecording() {
        if (!PermissionDialogHelper.checkAudioPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setAudioPermission(true).setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(), this.getContext().getString(R.string.nugget_creation_audio_storage_perm_message));
        } else if (!PermissionDialogHelper.checkAudioPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setAudioPermission(true).build()
                    .showPermissionAlertDialog(getContext(), this.getContext().getString(R.string.microphone_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(), this.getContext().getString(R.string.storage_permission_message));
        } else {
            showAudioRecorder();
        }
    }

    private void showEditButton() {
        if (editView != null) {
            editView.setVisibility(VISIBLE);
        }
    }

    /**
     * Reached from the progress dialog's cancel button through onClick. The dialog closes even
     * when there is no upload task, and cancelMessageId chooses the follow-up message.
     */
    private void cancelMediaUpload() {
        // dismiss the progress dialog
        dismissProgressDialog();

        if (uploadTask != null) {
            // cancel the file upload
            uploadTask.cancel();
            // show cancelled message to the user
            try {
                if (!getActivity().isFinishing())
                    AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.upload_cancelled, cancelMessageId, false, false, new AlertDialogHelper.OkCancelListener() {
                        @Override
                        public void onOkClicked() {

                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
            } catch (Exception e) {

            }

        }
    }


    /**
     * Closing is gated twice: a severity must be set, then the linked form must be submitted; only
     * then is confirmation asked.
     */
    private void onCloseClicked() {
        if (!severitySet) {
            String financialMessage = getContext().getString(R.string.missing_info_alert) + "\n" + "\u2022 Severity";

            AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(R.string.missing_information), financialMessage, false, "Ok", "Cancel", true, new AlertDialogHelper.OkCancelListener() {
                @Override
                public void onOkClicked() {

                }

                @Override
                public void onCancelClicked() {

                }
            });
        } else {
            if (formSubmitted) {
                confirmIssueClose();
            } else {
                showMissingFormDialog();
            }
        }
    }

    private void showToastMessage(int resId) {
        Toast.makeText(this.getContext(),
                resId, Toast.LENGTH_SHORT).show();
    }

    void showToast(String message) {
        Toast.makeText(this.getContext(),
                message, Toast.LENGTH_SHORT).show();
    }

    private void setAdapterLoading() {
        if (issueAdapter != null) {
            issueAdapter.startFooterLoading();
        }
    }

    /**
     * Needs cameraFile from openCameraCapture, possibly restored from saved state. The photo is
     * scanned into the media store, then annotated into a new editedFile with result 115.
     */
    private void openImageAnnotation() {
        if (cameraFile == null) return;
        scanMediaFile(cameraFile);
        Intent editingIntent = new Intent(getContext(), ImageAnnotationActivity.class);
        editingIntent.putExtra("image_path", Uri.fromFile(cameraFile).getPath());
        editedFile = FileHelper.getEditedFile(getContext(), "Issue Progress");
        editingIntent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
        getActivity().startActivityForResult(editingIntent, 115);
    }

    /**
     * The dialog gets a copy of locations, so a later loadLocations cannot change the list on
     * screen. A pick updates the nugget and the server and confirms with a dialog; clearing only
     * forgets locationName.
     */
    private void showLocationPicker() {
        final ArrayList filterArrayList = new ArrayList(locations);
        try {
            if (!getActivity().isFinishing()) {
                ItemFilterDialog dialog = new ItemFilterDialog();
                dialog.setFilterEnabled(true);
                dialog.setItems(filterArrayList);
                dialog.setListener(new ItemFilterDialog.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(Object object) {
                        // save this location
                        if (object != null) {
                            if (object instanceof ConfigLocation) {
                                locationName = ((ConfigLocation) object).getName();
                                locationId = ((ConfigLocation) object).getId();
                                nugget.setIncidentLocation(locationName);

                                IssueReportHelper.updateIssueLocation(getContext(), issueId, locationId, locationName);

                                AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(R.string.updated_location), getContext().getString(R.string.updated_location_to) + locationName, false, true, null);
                            }
                        }
                    }

                    @Override
                    public void onClearSelectionClicked() {
                        locationName = null;
                    }
                });
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "ProjectsListDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds locations from the config: an entry needs a non-empty name and isActive true, and
     * its key becomes the id. For {a: {name: Yard, isActive: true}, b: {name: Dock, isActive:
     * false}} only Yard is offered. Results are sorted by name, and the picker opens afterwards.
     */
    private void loadLocations() {
        showProgressCard();
        // Hides the spinner after 15 s even if the config task never answers; the continuation
        // also hides it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressCard();
            }
        }, 15000);
        locations.clear();
        if (ConfigsSyncHelper.getConfigLocations(getContext()) != null) {
            ConfigsSyncHelper.getConfigLocations(getContext()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    hideProgressCard();
                    if (task.getResult() != null) {
                        HashMap<String, Object> locations1 = task.getResult();
                        for (String key : locations1.keySet()) {
                            if (locations1.containsKey(key) && locations1.get(key) instanceof HashMap) {
                                HashMap location = (HashMap) locations1.get(key);
                                if (location.containsKey("name") && location.get("name") instanceof String
                                        && !((String) location.get("name")).isEmpty()) {
                                    ConfigLocation configLocation = new ConfigLocation();
                                    configLocation.setName((String) location.get("name"));
                                    configLocation.setId(key);
                                    boolean active = false;
                                    // An entry without a Boolean isActive is skipped, like an
                                    // inactive one.
                                    if (location.containsKey("isActive") && location.get("isActive") instanceof Boolean) {
                                        active = (boolean) location.get("isActive");
                                        if (!locations.contains(configLocation) && active) {
                                            locations.add(configLocation);
                                        }
                                    }
                                }
                            }
                        }
                        if (locations != null && locations.size() > 0) {
                            Collections.sort(locations, new Comparator<ConfigLocation>() {
                                @Override
                                public int compare(ConfigLocation location, ConfigLocation location2) {
                                    return location.getName().compareTo(location2.getName());
                                }
                            });
                        }
                    } else {
                        // With no config result at all, a single General entry with no id is
                        // offered.
                        ConfigLocation generalLocation = new ConfigLocation();
                        generalLocation.setName("General");
                        if (!locations.contains(generalLocation)) {
                            locations.add(generalLocation);
                        }
                    }
                    showLocationPicker();

                    return null;
                }
            });
        }
    }

    private void onViewReady() {
    }

    private void onLocationClicked() {
    }

    /**
     * Online shows an info popup that media is uploading; offline shows the red popup saying it
     * will upload once connected.
     */
    private void showUploadStatus() {
        if (NetworkUtils.isConnected(getContext())) {
            showPopup(R.string.uploading_normal, R.string.media_being_uploaded, true);
        } else {
            showPopup(R.string.no_internet_connection, R.string.media_will_upload_when_internet_connected, false);
        }
    }

    /**
     * Camera and storage permissions are both required, even for the gallery; when either is
     * missing, a dialog names what is lacking and nothing opens.
     */
    void openImagePicker(int source) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(), this.getContext().getString(R.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build()
                    .showPermissionAlertDialog(getContext(), this.getContext().getString(R.string.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(), this.getContext().getString(R.string.nugget_creation_storage_perm_message));
        } else {
            // 1 = camera, otherwise the photo picker
            if (source == 1) {
                openCameraCapture();
            } else {
                openPhotoPicker();
            }
        }
    }

    /**
     * Applies only the extras that came back, and a severity change needs both name and color.
     * Only the title is redrawn here; the other values update the nugget alone.
     */
    private void handleEditIssueResult(Intent data) {
        if (data != null && data.getExtras() != null) {
            String title = data.getExtras().getString("title", null);
            String description = data.getExtras().getString("description", null);
            String editedSeverity = data.getExtras().getString("severity", null);
            String editedSeverityColor = data.getExtras().getString("severityColor", null);
            boolean notifyLeaders = data.getExtras().getBoolean("notifyLeaders", false);
            if (title != null) {
                nugget.setName(title);
                showTitle();
            }
            if (description != null) {
                nugget.setNotes(description);
            }
            if (editedSeverity != null && editedSeverityColor != null) {
                nugget.setSeverity(editedSeverity);
                nugget.setSeverityColor(editedSeverityColor);
            }
            if (notifyLeaders) {
                nugget.setNotifyLeaders(notifyLeaders);
            }
        }
    }

    /**
     * The page is reversed so that its last element becomes the new oldestUpdate, and the next
     * onLoadMore continues from there. An empty page hides the footer and leaves the cursor
     * unchanged.
     */
    private void handleOlderUpdates(Task task) {
        if (task.getResult() == null || ((ArrayList) task.getResult()).isEmpty()) {
            if (issueAdapter != null) {
                issueAdapter.hideFooter();
            }
        } else {
            ArrayList<UserIssue> olderIssues = (ArrayList<UserIssue>) task.getResult();
            Collections.reverse(olderIssues);
            oldestUpdate = olderIssues.get(olderIssues.size() - 1);
            if (issueAdapter != null) {
                issueAdapter.hideFooter();
                issueAdapter.addIssues(olderIssues);
                issueAdapter.showFooter();
            }
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            Config.dismissKeyboard(getActivity());
        }
    }

    /**
     * The issue's create form is written before the result is checked, so it is recorded even when
     * no response id came back.
     */
    private void handleCreateFormResult(Intent data) {
        IssueReportHelper.updateIssueCreateForm(getContext(), issueId, createForm);

        if (data != null) {
            if (data.getStringExtra("responseId") != null) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("responseId", data.getStringExtra("responseId"));
                hashMap.put("formId", createFormId);
                hashMap.put("title", nugget.getName());
                IssueFbHelper.setFormUpdate(getContext(), issueId, hashMap, null, "create_form");

                //update latest create form info to all task or issue members
                IssueFbHelper.updateEditedFormInfo(getContext(), issueId, createFormId, data.getStringExtra("responseId"), "latestCreateFormInfo");
            }
        }
    }

    private void onNotifyLeadersClicked(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        notifyLeaders();
    }

    private void onShareMenuClicked(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        shareIssue();
    }

    private void onUpdateSeverityClicked(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        openSeverityPicker();
    }

    private void onMuteClicked(BottomSheetDialog dialog, View v) {
        muteNotifications();
        dialog.dismiss();
    }

    /**
     * 0 doubles as "no seek", so a seek to the very start is ignored.
     */
    private void handleSeekResult(Intent data) {
        if (data != null) {
            if (data.getIntExtra("seekTo", 0) != 0) {
                int seekToSelectedVideoInMillis = data.getIntExtra("seekTo", 0);
                if (issueAdapter != null) {
                    issueAdapter.selectVideo(seekToSelectedVideoInMillis);
                }
            }
        }
    }

    /**
     * Sorts in place by ascending order; subtracting the int-cast orders gives the sign, e.g.
     * orders 1 and 4 give -3, so the first comes ahead. A pick runs updateSeverity, then
     * updateSeverityVisibility to hide the prompt.
     */
    private void showSeverityDialog(ArrayList severities) {
        try {
            if (severities != null) {
                if (!getActivity().isFinishing()) {
                    SeverityDialog categoryDialog = new SeverityDialog();
                    //Sort Severities(arrayList) According to Severity Order
                    Collections.sort(severities, new Comparator<IssueSeverity>() {
                        @Override
                        public int compare(IssueSeverity severity, IssueSeverity t1) {
                            return (int) severity.getOrder() - (int) t1.getOrder();
                        }
                    });
                    categoryDialog.setFilter("");
                    //set IssueSeverities Array in Dialog
                    categoryDialog.setItems(severities);
                    categoryDialog.setListener(new SeverityDialog.OnIncidentTypeListener() {
                        @Override
                        public void onSeveritySelected(String severity, int severityOrder, String severityColor) {
                            updateSeverity(severity, severityColor);
                            updateSeverityVisibility();
                        }
                    });
                    categoryDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "IssueSeverityDialog");
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same permission cascade as openImagePicker with video wording; source 1 records with the
     * camera, and any other value opens the video picker.
     */
    void openVideoPicker(int source) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(), this.getContext().getString(R.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build()
                    .showPermissionAlertDialog(getContext(), this.getContext().getString(R.string.nugget_creation_video_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(), this.getContext().getString(R.string.video_storage_permission_message));
        } else {
            // 1 = record with the camera, otherwise the video picker
            if (source == 1) {
                openVideoCapture();
            } else {
                openVideoGallery();
            }
        }
    }

    /**
     * Takes the single returned URI, or the first item of ClipData, and sends it to annotation
     * with result 112; further ClipData items are not used.
     */
    private void handleImageResult(Intent data) {
        try {
            if (data.getData() != null) {
                Uri imageUri = data.getData();
                Intent editingIntent = new Intent(getContext(), ImageAnnotationActivity.class);
                editingIntent.putExtra("image_uri", imageUri);
                editingIntent.putExtra("is_gallery_img", true);
                editedFile = FileHelper.getEditedFile(getContext(), "Issue Progress");
                editingIntent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
                getActivity().startActivityForResult(editingIntent, 112);
            } else if (data.getClipData() != null) {
                if (data.getClipData().getItemCount() > 0) {
                    Uri imageUri = data.getClipData().getItemAt(0).getUri();

                    Intent editingIntent = new Intent(getContext(), ImageAnnotationActivity.class);
                    editingIntent.putExtra("image_uri", imageUri);
                    editingIntent.putExtra("is_gallery_img", true);
                    editedFile = FileHelper.getEditedFile(getContext(), "Issue Progress");
                    editingIntent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
                    getActivity().startActivityForResult(editingIntent, 112);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All byte arrays go out in one helper call; empty input or a missing issue id uploads nothing
     * and shows no status.
     */
    private void uploadImagesRemote(final ArrayList bytes) {
        if (bytes == null || bytes.isEmpty()) {
            return;
        }

        if (issueId == null || issueId.isEmpty()) {
            return;
        }

        showUploadStatus();
        getIssueFbHelper().uploadImagesRemote(getContext(), issueId, bytes, issueClosed);
    }

    /**
     * One image is annotated first, with its path and URI; several are uploaded as they are.
     * imagePaths is read only in the single-image case.
     */
    private void handleMultiImagePick(Intent data) {
        if (data == null) return;
        List imageUris = PickedImages.obtainUris(data);
        List imagePaths = PickedImages.obtainPaths(data);

        if (imageUris.size() == 1) {
            Intent editingIntent = new Intent(getContext(), ImageAnnotationActivity.class);
            editingIntent.putExtra("image_path", (String) imagePaths.get(0));
            editingIntent.putExtra("image_uri", (Parcelable) imageUris.get(0));
            editingIntent.putExtra("is_gallery_img", true);
            editedFile = FileHelper.getEditedFile(getContext(), "Issue Progress");
            editingIntent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getActivity().startActivityForResult(editingIntent, 112);
        } else {
            uploadSelectedImages(imageUris);
        }
    }

    /**
     * Only the first picked video is used; it is read into memory on a background thread, and the
     * upload starts on the UI thread.
     */
    private void handleVideoResult(Intent data) {
        List videoUris = PickedImages.obtainUris(data);
        if (videoUris != null && !videoUris.isEmpty()) {
            final Uri pickedUri = (Uri) videoUris.get(0);
            Task.callInBackground(new Callable<byte[]>() {
                @Override
                public byte[] call() {
                    try {
                        return FileHelper.convertURIToByteArray(getContext(), pickedUri);
                    } catch (IOException e) {
                        return null;
                    }
                }
            }).continueWith(new Continuation<byte[], Object>() {
                @Override
                public Object then(Task<byte[]> task) {

                    byte[] videoBytes = task.getResult();

                    if (videoBytes != null && videoBytes.length > 0) {
                        uploadVideoBytes(videoBytes);
                    } else {
                        LogUtils.LOGE(logTag, "Byte array is null or zero length");
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            showToastMessage(R.string.error_loading_video);
        }
    }

    /**
     * A single URI is passed as both the image_path and image_uri extras and annotated; two or
     * more skip annotation.
     */
    private void handleSelectedImages(ArrayList uris) {
        if (uris.size() == 1) {
            Intent editingIntent = new Intent(getContext(), ImageAnnotationActivity.class);
            editingIntent.putExtra("image_path", (Parcelable) uris.get(0));
            editingIntent.putExtra("image_uri", (Parcelable) uris.get(0));
            editingIntent.putExtra("is_gallery_img", true);
            editedFile = FileHelper.getEditedFile(getContext(), "Issue Progress");
            editingIntent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getActivity().startActivityForResult(editingIntent, 112);
            return;
        }
        uploadSelectedImages((List) uris);
    }

    /**
     * Byte conversion runs in the background; an empty input list or an empty result ends with a
     * could-not-upload toast.
     */
    private void uploadSelectedImages(final List uris) {
        if (uris == null || uris.isEmpty()) {
            showToast(getContext().getString(R.string.couldnot_upload_image));
            return;
        }

        if (getIssueFbHelper() != null) {
            Task.callInBackground(new Callable<ArrayList<byte[]>>() {
                @Override
                public ArrayList<byte[]> call() {
                    return getIssueFbHelper().getArrayOfByteArray(getContext(), uris);
                }
            }).continueWith(new Continuation<ArrayList<byte[]>, Object>() {
                @Override
                public Object then(Task<ArrayList<byte[]>> task) {
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        uploadImagesRemote(task.getResult());
                    } else {
                        showToast(getContext().getString(R.string.couldnot_upload_image));
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Does nothing when the chosen name equals the current one, ignoring case; a first severity
     * (none yet) is a change. A change is written through two helper calls and announced with an
     * "updated" notification.
     */
    private void updateSeverity(String severity, String severityColor) {
        if (this.severity == null || !this.severity.equalsIgnoreCase(severity)) {
            this.severity = severity;
            this.severityColor = severityColor;
        } else {
            return;
        }
        getIssueFbHelper().updateSeverity(getContext(), issueId, this.severity, this.severityColor);
        updateSeverityOnServer();
        getIssueFbHelper().raiseIssueNotificationRequest(getContext(), issueId, "updated");
        if (!issueClosed) {
            getIssueFbHelper().showGamificationPopup(getContext(), nugget);
        }
    }

    public IssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public IssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    void enableButton(Button button) {
        button.setAlpha(1f);
        button.setClickable(true);
        button.setEnabled(true);
    }

    /**
     * Records details for images from the sequential chain. With three pending, the first two
     * calls only collect, and the third makes the collected size 3 and writes all three in one
     * call; with one pending, the detail is written at once. With none pending, nothing is
     * written.
     */
    private void updateMediaDetails(HashMap hashMap) {
        if (pendingMedia.size() > 1) {
            if (uploadedMediaDetails != null) {
                hashMap.put("type", "image");
                uploadedMediaDetails.add(hashMap);
            }
            if (uploadedMediaDetails != null && uploadedMediaDetails.size() == pendingMedia.size()) {
                getIssueFbHelper().updateIssueImageDetail(getContext(), issueId, uploadedMediaDetails, false);
            }
        } else if (pendingMedia.size() == 1) {
            hashMap.put("type", "image");
            getIssueFbHelper().updateIssueMediaDetail(getContext(), issueId, hashMap, false);
        }
    }

    /**
     * Uploads the annotated file when is_edited is set, otherwise rereads the original from
     * orig_img_uri. Both are resized by BitmapHelper and converted with 70 as the second argument,
     * where camera shots in handleAnnotatedResult use 50. A read error on the original is printed
     * and nothing is uploaded.
     */
    private void handleGalleryImageResult(Intent data) {
        if (data != null) {
            boolean isEdited = data.getBooleanExtra("is_edited", false);

            if (isEdited) {
                Bitmap imageBitmap = BitmapFactory.decodeFile(editedFile.getPath());
                imageBitmap = BitmapHelper.getResizedBitmap(imageBitmap);
                uploadImageBytes(BitmapHelper.toByteArray(imageBitmap, 70));
            } else {
                Bitmap picImage;
                try (InputStream origStream = getActivity().getContentResolver().openInputStream((Uri) data.getParcelableExtra("orig_img_uri"))) {
                    picImage = BitmapFactory.decodeStream(origStream);
                    picImage = BitmapHelper.getResizedBitmap(picImage);
                    uploadImageBytes(BitmapHelper.toByteArray(picImage, 70));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A display name that cannot be read stays empty. The size is read twice, once for the
     * 15,000,000-byte check and once for the upload call.
     */
    private void handlePdfResult(Uri data) {
        String displayName = "";
        try {
            displayName = getFileName(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getFileSize(data) > 1.5E7) {
            showToastMessage(R.string.chat_pdf_size_alert);
        } else {
            getIssueFbHelper().uploadPDF(getContext(), issueId, data, displayName, getFileSize(data));
            showToastMessage(R.string.media_being_uploaded);
        }
    }

    /**
     * Lifts the content above the keyboard without counting the navigation bar twice. With ime
     * bottom 900, system bars 120 and original padding 16, the padding becomes 16 + 780 = 796;
     * with the keyboard hidden, max(-120, 0) keeps it at 16.
     */
    private static WindowInsetsCompat applyWindowInsets(int paddingBottom, View v, WindowInsetsCompat insets) {
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int imeBottom = Math.max(ime.bottom - sysBars.bottom, 0);

        v.setPadding(
                v.getPaddingLeft(),
                v.getPaddingTop(),
                v.getPaddingRight(),
                paddingBottom + imeBottom
        );
        return insets;
    }

    private void setupRemarkWatcher() {
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // the send button is only active while there is a remark to send
                if (text.toString().trim().isEmpty()) {
                    disableSendButton();
                } else {
                    enableSendButton();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Decides between the empty view and the list from the task result, then reads the cursors
     * from issueUpdates, the list the live callbacks fill, not from the task result. The retry
     * count resets because data arrived.
     */
    private void handleUpdatesFetched(Task task) {
        hideRetryCard();
        // data was fetched, reset the retry count in case we need to retry later
        retryCount = 0;
        if (task.getResult() == null || ((ArrayList) task.getResult()).isEmpty()) {
            showNoData();
        } else {
            showUpdateList();
            if (issueAdapter != null) {
                if (issueUpdates.size() > 0) {
                    latestUpdate = (UserIssue) issueUpdates.get(0);
                    oldestUpdate = (UserIssue) issueUpdates.get(issueUpdates.size() - 1);
                }
                // Both branches hand issueUpdates to the adapter; ten or more entries, a full
                // first page, also show the load-more footer.
                if (issueUpdates.size() < 10) {
                    issueAdapter.setIssues(issueUpdates, nugget);
                }
                if (issueUpdates.size() >= 10) {
                    issueAdapter.setIssues(issueUpdates, nugget);
                    issueAdapter.showFooter();
                }
                issueAdapter.notifyDataSetChanged();
            }
        }
        // Called even after an empty result; it registers only once latestUpdate has a key.
        listenForNewUpdates();
    }

    /**
     * Same read-then-upload path as handleVideoResult, for a URI from the video picker launcher.
     */
    private void uploadVideoFromUri(final Uri videoUri) {
        if (videoUri != null) {
            Task.callInBackground(new Callable<byte[]>() {
                @Override
                public byte[] call() {
                    try {
                        return FileHelper.convertURIToByteArray(getContext(), videoUri);
                    } catch (IOException e) {
                        return null;
                    }
                }
            }).continueWith(new Continuation<byte[], Object>() {
                @Override
                public Object then(Task<byte[]> task) {

                    byte[] videoBytes = task.getResult();

                    if (videoBytes != null && videoBytes.length > 0) {
                        uploadVideoBytes(videoBytes);
                    } else {
                        LogUtils.LOGE(logTag, "Byte array is null or zero length");
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            showToastMessage(R.string.error_loading_video);
        }
    }

    /**
     * The temp recording is deleted before the id check, since the bytes are already in memory;
     * the upload is then queued with issueClosed and the status popup shown.
     */
    private void uploadVideoBytes(byte[] bytes) {
        if (bytes == null) {
            showToast(this.getContext().getString(R.string.couldnot_upload_video));
            return;
        }

        if (videoTempPath != null && !videoTempPath.isEmpty()) {
            FileHelper.deleteLocalFiles(new File(videoTempPath));
        }

        if (getIssueFbHelper() == null || issueId == null || issueId.isEmpty()) {
            return;
        }

        showUploadStatus();
        getIssueFbHelper().uploadVideoOffline(getContext(), issueId, bytes, issueClosed);
    }

    /**
     * Highlights the view with the given id in a cancelable TapTargetView overlay; the click
     * callback only keeps the library's default handling.
     */
    private void showCoachMark(String title, String description, int id) {
        TapTargetView.showFor((Activity) getContext(), TapTarget.forView(findViewById(id), title, description)
                .outerCircleColor(R.color.knowColorPrimary).outerCircleAlpha(0.96f).targetCircleColor(R.color.colorWhite).titleTextSize(28).titleTextColor(R.color.colorWhite).descriptionTextSize(18).descriptionTextColor(R.color.colorWhite).textColor(R.color.colorWhite).textTypeface(Typeface.SANS_SERIF).drawShadow(true).cancelable(true).tintTarget(false).transparentTarget(true).targetRadius(45), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
            }
        });
    }

    /**
     * Uses the same provider authority as openCameraCapture.
     */
    private Uri createVideoUri(int source) {
        return FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", createTempVideoFile(source));
    }

    /**
     * Only source 2 yields a file, at the same path as videoTempPath; any other value returns
     * null.
     */
    private File createTempVideoFile(int source) {
        if (source == 2) {
            File video1 = null;
            video1 = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP.mp4");
            return video1;
        }
        return null;
    }

    private static void dismissDialog(BottomSheetDialog bSDialog, View v) {
        bSDialog.dismiss();
    }

    void disableButton(Button button) {
        button.setAlpha(0.4f);
        button.setClickable(false);
        button.setEnabled(false);
    }

    /**
     * Synthetic date entry inserted straight into issueUpdates without notifying the adapter, so
     * callers redraw afterwards.
     */
    private void addDateHeader(UserIssue userIssue) {
        UserIssue dateIssue = new UserIssue();
        dateIssue.setType("date");
        dateIssue.setTimestamp(userIssue.getTimestamp());
        issueUpdates.add(0, dateIssue);
    }

    /**
     * Returns the file's length for the URI, or 0 when it cannot be opened. Every 15 MB
     * check in this class uses this value.
     */
    private long getFileSize(Uri uri) {
        long fileSize = 0;
        try {
            // Check the file size
            AssetFileDescriptor fileDescriptor = getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            fileSize = fileDescriptor.getLength();
            fileDescriptor.close();

        } catch (Exception ex) {

            ex.printStackTrace();

        }
        return fileSize;
    }

    /**
     * Uploads the annotated copy when is_edited is set, otherwise the raw camera file; either is
     * scanned into the media store first, and a bitmap that fails to load uploads nothing.
     */
    private void handleAnnotatedResult(Intent data) {
        if (data == null) return;
        boolean isEdited = data.getBooleanExtra("is_edited", false);
        if (isEdited) {
            scanMediaFile(editedFile);
            Uri fileUri = Uri.fromFile(editedFile);
            String imagePath = fileUri.getPath();
            Bitmap bitmap = BitmapHelper.getBitmap(imagePath, 3);
            if (bitmap != null) {
                uploadImageBytes(BitmapHelper.toByteArray(bitmap, 50));
            }
        } else {
            scanMediaFile(cameraFile);
            Uri fileUri = Uri.fromFile(cameraFile);
            String imagePath = fileUri.getPath();
            Bitmap bitmap = BitmapHelper.getBitmap(imagePath, 3);
            if (bitmap != null) {
                uploadImageBytes(BitmapHelper.toByteArray(bitmap, 50));
            }
        }
    }

    /**
     * Camera and edited files are deleted before the id check, so they are removed even when
     * nothing is uploaded; the bytes are already in memory.
     */
    private void uploadImageBytes(byte[] imageBytes) {
        if (imageBytes == null) {
            showToast(this.getContext().getString(R.string.couldnot_upload_image));
            return;
        }
        FileHelper.deleteLocalFiles(getContext(), new File[]{cameraFile, editedFile});
        if (getIssueFbHelper() == null || issueId == null || issueId.isEmpty()) {
            return;
        }
        showUploadStatus();
        ArrayList imageBytesArray = new ArrayList();
        imageBytesArray.add(imageBytes);
        getIssueFbHelper().uploadImagesRemote(getContext(), issueId, imageBytesArray, issueClosed);
    }

    /**
     * Uploads pendingMedia one image at a time; each success starts the next index from the
     * listener, so only one upload runs at once.
     */
    void uploadImageAt(final int index) {
        OnMediaUploadListener mediaListener = new OnMediaUploadListener() {
            @Override
            public void onMediaUploaded(HashMap<String, Object> hashMap) {
                LogUtils.LOGD("Url image", (String) hashMap.get("url"));
                // pendingUploadCount counts uploads left including this one: starting at 3,
                // indexes 0 and 1 each decrement and chain onward, and index 2 sees 1, closes the
                // dialog, toasts and sends a single updated notification.
                if (pendingUploadCount == 1) {
                    // we are at the end of the upload, so dismiss the progress alert
                    dismissProgressDialog();
                    // Show toast to let user know
                    showToastMessage(R.string.image_upload_completed);

                    getIssueFbHelper().raiseIssueNotificationRequest(getContext(), issueId, "updated");
                } else if (pendingUploadCount != 0) {
                    pendingUploadCount = pendingUploadCount - 1;
                    uploadImageAt(index + 1);
                }

                // Runs after the chain step for every finished image, feeding updateMediaDetails.
                updateMediaDetails(hashMap);
            }

            @Override
            public void onMediaUploadProgress(double progress) {
                if (progressMessageView != null) {
                    progressMessageView.setText(String.format("%s (%d/%d) %d%s", getContext().getString(R.string.uploading_normal), index + 1, pendingMedia.size(), Math.round(progress), getContext().getString(R.string.uploaded_percent)));
                }
            }

            @Override
            public void onMediaUploadCancelled() {
                dismissProgressDialog();
            }

            @Override
            public void onMediaUploadError() {
                dismissProgressDialog();
            }

            @Override
            public void onMediaUploadPaused(UploadTask uploadTask) {
            }
        };

        if (issueId == null || issueId.isEmpty()) {
            return;
        }

        if (getIssueFbHelper() == null) {
            return;
        }

        // One image listener at a time: the previous step's listener is removed before this step's
        // is added.
        getIssueFbHelper().removeImageListener();
        getIssueFbHelper().addImageListener(mediaListener);

        uploadTask = null;
        byte[] bytes = (byte[]) pendingMedia.get(index);

        uploadTask = getIssueFbHelper().uploadMultipleImage(getContext(), issueId, bytes, index);
        // From this point a cancel reports a photo upload.
        cancelMessageId = R.string.you_have_cancelled_photo_upload;
    }

    /**
     * The dialog and its views are built once and reused, so later calls only change the title.
     * The user cannot dismiss it except through cancel, which reaches onClick as bCancel and
     * cancels the upload.
     */
    void showProgressDialog(int message) {
        try {
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    if (progressDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);

                        View progressView = LayoutInflater.from(getContext()).inflate(R.layout.custom_progress_alert, null);
                        builder.setView(progressView);
                        progressTitleView = progressView.findViewById(R.id.tvProgressTitle);
                        progressMessageView = progressView.findViewById(R.id.tvProgressMessage);
                        cancelButton = progressView.findViewById(R.id.bCancel);
                        cancelButton.setVisibility(VISIBLE);
                        cancelButton.setOnClickListener(this);
                        progressDialog = builder.create();
                    }

                    if (progressTitleView != null) {
                        progressTitleView.setText(message);
                    }

                    progressDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only the draft's author gets the sheet. Delete reads formId and draftId from the payload's
     * value map and removes that draft from the task or issue.
     */
    private void showDraftOptions(final UserIssue userIssue) {
        if (!userIssue.getUserID().equalsIgnoreCase(Helper.getUserUid(getContext()))) {
            return;
        }
        Activity activity = getActivity();
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        View mView = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_recycler_feed, null);
        dialog.setContentView(mView);
        dialog.show();

        LinearLayout rlNuggetDeleteBack = mView.findViewById(R.id.delete_nugget_layout);
        TextView txtNuggetName = mView.findViewById(R.id.nugget_name);
        TextView txtNuggetAuthorName = mView.findViewById(R.id.nugget_author_name);

        txtNuggetAuthorName.setVisibility(GONE);
        // Shows the draft's name via getStringFromPayload, empty when it is absent.
        txtNuggetName.setText(getStringFromPayload("name", (HashMap) userIssue.getPayload().get(0)));
        rlNuggetDeleteBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (userIssue != null && userIssue.getPayload() != null && userIssue.getPayload().size() > 0 && ((HashMap) userIssue.getPayload().get(0)).get("value") != null && ((HashMap) userIssue.getPayload().get(0)).get("value") instanceof HashMap) {
                    String formId = getStringFromPayload("formId", (HashMap) userIssue.getPayload().get(0));
                    String responseId = getStringFromPayload("draftId", (HashMap) userIssue.getPayload().get(0));
                    FormsUtils.removeDraftFormFromTask(getContext(), formId, responseId, nugget.getKey(), nugget.getClassificationType());
                }
            }
        });
    }

    /**
     * isInfo picks the info background over the red error one. messageId 0 hides the message line.
     * Each call replaces popupWindow, and an earlier popup still showing is dismissed first.
     */
    private void showPopup(int titleId, int messageId, boolean isInfo) {
        try {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (inflater != null) {
                View popupView = inflater.inflate(R.layout.issue_media_upload_popup, null);
                if (isInfo) {
                    popupView.findViewById(R.id.rlRoot).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.knowColorPrimaryDark));
                } else {
                    popupView.findViewById(R.id.rlRoot).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red));
                }
                TextView popupTitle = popupView.findViewById(R.id.tvPopupTitle);
                TextView popupMessage = popupView.findViewById(R.id.tvPopupMessage);
                popupTitle.setText(titleId);
                if (messageId != 0) {
                    popupMessage.setText(messageId);
                } else {
                    popupMessage.setVisibility(GONE);
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // MATCH_PARENT width is set after construction. The popup is neither focusable nor
                // closed by outside touches, so only the 6 s timer, a newer popup or onDestroy
                // removes it.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(false);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.showAtLocation(this, Gravity.TOP, 0, 0);
                // dismiss the popup after 6 seconds
                new PopupWindowTimeOutHandler(this).sendMessageDelayed(new Message(), 6000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to index the file; a null file is only logged.
     */
    private void scanMediaFile(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } else {
            LogUtils.LOGE(logTag, "scanFile() failed because file is null");
        }
    }

    /**
     * Created by setupRecyclerView during initView; callbacks null-check it because it stays null
     * when initView returns early.
     */
    private IssueTimelineAdapter issueAdapter;
}
