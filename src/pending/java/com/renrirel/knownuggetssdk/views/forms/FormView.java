package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import com.google.firebase.storage.StorageReference;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

public class FormView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "formview.txt";
    /**
     * Request codes must stay distinct from one another, because results are told apart by code
     * alone.
     */
    private static final int RC_SIGNATURE = 100;
    private static final int RC_MATISSE = 101;
    private static final int RC_CAPTURE_IMAGE = 102;
    private static final int RC_EDIT_IMAGE_CAMERA = 103;
    private static final int RC_MEDIA_PICKER = 105;
    private static final int RC_EDIT_IMAGE_GALLERY = 106;
    /**
     * 20000 ms, which is 20 seconds.
     */
    private static final int NORMAL_TIMEOUT = 20000;
    /**
     * 700 ms.
     */
    private static final long DELAY = 700L;
    private static final int EDIT_FORMS_TIMEOUT = 20000;
    private static final int RC_QR = 104;
    private static final int PDF_RC = 27;
    private static final int CONTACT_REQUEST = 26;
    private static final int CAPTURE_VIDEO_REQUEST = 25;
    private static final int GALLERY_VIDEO_REQUEST = 24;
    private static final int FILE_PICK_REQUEST = 28;

    private WebView wvForm;

    private boolean isEdit;
    private boolean mIsEdit;

    /**
     * Starts as an empty string rather than null.
     */
    private String userId = "";
    private boolean isNew;
    private String formKey;
    private String issueId;
    private FormViewListener listener;
    private HashMap<String, Object> mFormResponseMap;
    private Toolbar toolbar;

    private HashMap<String, Object> mConfigLocation, mCompanyInfo;
    private String mFormResponseJSONStr;

    private TextView tvFormName;
    private TextView tvEdit;
    private TextView tvSubmit;
    private TextView tvPreview;
    private LinearLayout mEditSubmitLayout;
    private HashMap<String, Media> mediaListMap = new HashMap<>();
    private RelativeLayout mWebViewRl;
    private HashMap<String, Object> mSectionsLocations;
    private long pageOpenedTime;
    private Bitmap notEditedImageBitMap;
    private File cameraImageFile;
    private File editedImageFile;
    private String editedFormResponse;
    private String editedFormTimestamp;
    private String signatureStr;

    private HashMap<String, Object> mOpenFormMap, mComplimentFormMap, mCloseFormMap, mFormMap;
    private User mSelectedMangerUser;
    private User selectedManger;
    private User workFlowUser;
    private ArrayList<User> usersList;
    private ArrayList<String> mBase64ImageStrList;
    private Boolean isSignatureRequired = false;
    private Boolean isWorkflowEnabled = false;
    private Boolean hasLocationQuestionEnabled = true;
    private Boolean isCaptureLocation = false;
    private Boolean isShouldUpload = false;
    private Boolean canShare = true;
    private Boolean canEdit = false;
    private String mQuestionJSONstr;
    private String GSPdftoragePath;
    private String GSVideostoragePath;
    private AlertDialog mDialog;
    private AlertDialog processingDialog;
    private long submittedTimeStamp = 0;
    /**
     * Handler() binds to the looper of the constructing thread. Constructing the view on a thread
     * without a looper throws.
     */
    private Handler initialTimeoutHandler = new Handler();
    private Handler formTemplateTimeoutHandler = new Handler();
    private FormViewHelper formViewHelper;
    private StorageReference mGsContentStorageRef;
    private StorageReference mGsPdfStorageRef;
    private ActivityResultLauncher<PickVisualMediaRequest> pickerMediaVideo;
    private String imgResponseStr = "";
    private String qrResponseStr = "";
    private String videoResposeStr = "";
    private HashMap<String, String> videoResposeStrMap = new HashMap<>();
    private String recordedFilePath;
    private HashMap<String, String> mPdfResponseMap = new HashMap<>();
    private String videoResponseId = "";
    private String mPdfResponseId = "";
    private String mContentResponseId = "";
    private boolean isViewRestored = false;
    /**
     * At most 6 images by default.
     */
    private long mImageLimit = 6;
    private Uri cameraImageUri;
    private Uri videoFileUri;
    private ProgressBar mLocationFetchProgressBar;
    private ProgressBar mProgressBar;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /*
To identify whether FormView  opening from the Notification or not.
 */
    private boolean isFromNotification;
    /*
Variable to identify whether the current form is Receivedform or not.
 */
    private boolean isReceivedForm;
    private CardView progressBar;
    private boolean isStrictPreview;
    private HashMap<String, Object> recentFormResponse = new HashMap<>();
    private boolean isMyResponses;

    private String mGSContentStoragePath;
    private String mFormResponseKey = "";
    private String mPaperTrailData = "";

    private String managerPickResponse = "";
    private String formName = "";
    private String mDefaultHtml = "";

    public interface FormViewListener {
        void openFormsListPage();

        void onSubmitted(long count, String responseId);

        void onShareClicked();

    }

    private boolean mIsPageLoaded = false;
    private boolean isWebViewCrashed = false;
    private boolean mEditSelectedImage = false;
    /**
     * Each Timer owns its own background thread, and TimerTask callbacks run on it rather than on
     * the UI thread.
     */
    private Timer debounceTimer = new Timer();
    private Timer debouncePageLoadTimer = new Timer();
    private Boolean isAttachmentForm = false;
    private HashMap<String, String> mContentResponseStrMap = new HashMap<>();
    private ArrayList<Uri> mImageUriList = new ArrayList<>();
    private String mBgImageResponseId = "";
    private String mGsVideoPath;
    private StorageReference mGsVideoStorageRef;
    private String mImageUploadActualPath = "";
    private boolean mImageUploadFromCamera = false;
    private boolean mImageUploadResponseSubmitted = false;
    private String mImageUploadContentType = "";
    private String mImageUploadExtension = ".jpg";
    private String mImageUploadMd5String = "";

    private boolean isVideoUploadCancelled = false;
    private boolean isOtherFileUploadCancelled = false;
    private boolean isLoaded = false;
    private String mAliasId;
    private boolean isStartRecorded = false;
    private boolean isEditingSubmittedForm;
    private boolean isSubmittedFormLink;
    private String mAuditTaskId;
    private String mAuditGroupId;
    private String mAuditQuestionId;
    private boolean isAuditForm = false;
    private String mSubmittedEditFormId = "";
    private Boolean isFormLink = false;

    private String mEditStatus = "";
    private String mFormLinkClassificationType = "";
    private String mFormLinkTaskIssueId = "";
    private String mFormLinkTaskIssueName = "";
    private String mFormLinkType = "";
    private String mGsPdfPath;
    private String mGsContentPath;

    public FormView(Context context) {
        super(context);
        Log.d(TAG, "init called 1");
        // No attribute set is passed when the view is built in code.
        init(context, null);
    }

    /**
     * With a null map nothing is posted, so the share state stays as it was. A form that has been
     * submitted (either timestamp key present), may be shared and has no issue id is enabled and
     * returns early. Every other case falls through to the received-form check. That means an
     * unreceived form tied to an issue is still enabled.
     */
    private void checkSubmittedAt(HashMap<String, Object> map) {
        if (map != null) {
            if (canShare && (map.containsKey("submittedAt") || map.containsKey("lastSubmittedAt"))) {
                // Sharing of a submitted form is only enabled when it is not tied to an issue
                if (issueId == null || issueId.isEmpty()) {
                    enableShare();
                    return;
                }
            }
            if (!isReceivedForm) {
                enableShare();
            } else {
                disableShare();
            }
        }
    }

    private void debounceOnPageLoaded() {
        if (wvForm != null) {
            Log.d(TAG, "init called wvForm success");
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // mIsEdit and mFormResponseJSONStr are read when the runnable runs, not when
                    // it is posted, so later writes to them are picked up.
                    doOnPageLoaded(FormView.pageLoadData(FormView.this), mIsEdit, mFormResponseJSONStr);
                    Log.d(TAG, "init called data" + mBgImageResponseId + " " + mImageUriList.size());
                }
            });
        } else {
            Log.d(TAG, "init called wvForm failed");
        }
    }

    private void deleteRecentData() {
        // Removes every local file under the "formData" storage directory.
        FileHelper.deleteLocalFiles(FileHelper.getFileForDataStorage("formData"));
    }

    private void disableShare() {
        // The same FormShareEvent instance is mutated and reposted on every call, so a subscriber
        // that keeps a reference sees later values.
        disableShareEvent.setCanShare(false);
        disableShareEvent.setFormMap(mFormMap);
        disableShareEvent.setFormResponseMap(mFormResponseMap);
        EventBus.getDefault().post(disableShareEvent);
    }

    /**
     * Two long-lived event objects, one per share direction. They are reused rather than created
     * per post.
     */
    private FormShareEvent shareEvent = new FormShareEvent();
    private FormShareEvent disableShareEvent = new FormShareEvent();

    private void dismissKeyBoard() {
        // Skipped when no hosting activity is found, so this is a no-op for a detached view.
        if (getAppCompactActivity() != null) {
            Config.dismissKeyboard(getAppCompactActivity());
        }
    }
}
