/*
 * Shows a form as an HTML page in a WebView and moves its data between the page and the backend
 * helpers. Creation fetches company info and location config, then after 500 ms reads the activity
 * extras and loads a definition and any saved response, which doOnPageLoaded injects as Base64
 * JavaScript arguments. The page calls FormJavaScriptInterface to save answers, request media,
 * signatures or contacts, and to submit; picker and upload results return through
 * setResponseBase64. Many fields are shared by these asynchronous paths, and mIsPageLoaded decides
 * whether a media result applies at once or is kept for replay.
 */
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
import com.renrirel.knownuggetssdk.views.share.model.Roles;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.ValueCallback;
import androidx.appcompat.app.AppCompatActivity;
import bolts.Continuation;
import bolts.Task;
import com.google.android.gms.common.util.JsonUtils;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Objects;
import org.json.JSONObject;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import bolts.TaskCompletionSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickerUtil;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormSection;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.provider.OpenableColumns;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.utils.forms.FormsUtils;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Window;
import androidx.activity.result.contract.ActivityResultContracts;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper.PermissionDialogBuilder;
import com.renrirel.knownuggetssdk.dialogs.RoundedBottomSheetDialog;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.matisse.Matisse;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickEmptyActivity;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import java.util.List;
import android.media.MediaScannerConnection;
import android.view.WindowManager;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;
import java.util.Iterator;
import java.util.concurrent.Callable;
import android.provider.Settings;
import com.renrirel.knownuggetssdk.bus.events.FormEditingEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.ImageView;
import com.google.gson.internal.LinkedTreeMap;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggets.service.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity;
import com.renrirel.knownuggetssdk.mediaUploadService.PDFuploadService;
import com.renrirel.knownuggetssdk.mediaUploadService.VideoUploadService;
import com.renrirel.knownuggetssdk.utils.Md5Utils;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import com.google.gson.reflect.TypeToken;
import com.renrirel.knownuggetssdk.bus.events.MediaPickerEvent;
import com.renrirel.knownuggetssdk.bus.events.UploadProgressEvent;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.widget.Button;
import android.widget.Toast;
import com.renrirel.knownuggetssdk.mediaUploadService.ContentUploadService;
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper;
import android.webkit.JavascriptInterface;
import com.renrirel.knownuggetssdk.activities.form.FormPdfShareActivity;
import com.renrirel.knownuggetssdk.activities.taskdetailnew.TaskDetailNewActivity;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * Must be inflated in an AppCompatActivity that implements FormViewListener: init throws
 * otherwise, and many methods cast getContext() to Activity or AppCompatActivity without a check.
 * The host activity also has to forward onActivityResult to this view, because a View does not
 * receive activity results by itself.
 */
public class FormView extends RelativeLayout implements View.OnClickListener {
    /**
     * Used as the logcat tag here; many other calls use the same literal both as a log tag and as
     * the file name handed to FileWriteUtils.writeToFile.
     */
    private static final String TAG = "formview.txt";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. Several have twins
     * declared further down with the same value (102, 103, 104, 105 and 27). A switch cannot
     * repeat a value, so only one name of each pair appears there, and changing one twin without
     * the other would separate a request from its handler.
     */
    private static final int RC_SIGNATURE = 100;
    private static final int RC_MATISSE = 101;
    private static final int RC_CAPTURE_IMAGE = 102;
    private static final int RC_EDIT_IMAGE_CAMERA = 103;
    private static final int RC_MEDIA_PICKER = 105;
    private static final int RC_EDIT_IMAGE_GALLERY = 106;
    private static final int NORMAL_TIMEOUT = 20000;
    private static final long DELAY = 700L;
    private static final int EDIT_FORMS_TIMEOUT = 20000;
    private static final int RC_QR = 104;
    private static final int PDF_RC = 27;
    /**
     * Shares its value with the literal 26 that startMangerActivity passes and that
     * onActivityResult routes to onMangerSelected; request code 121 from the user search screens
     * goes to the same handler.
     */
    private static final int CONTACT_REQUEST = 26;
    /**
     * recordVideo starts the camera with this code. Results under the gallery code below go to
     * onVideoChosenFromGallery, which reads the selection through Matisse.
     */
    private static final int CAPTURE_VIDEO_REQUEST = 25;
    private static final int GALLERY_VIDEO_REQUEST = 24;
    /**
     * Code under which otherFileUpload opens the system document picker; onActivityResult sends
     * the result to onFilePicked.
     */
    private static final int FILE_PICK_REQUEST = 28;
    /**
     * Location, division and sub-division configs kept by FormViewHelper.syncLocations; the form
     * caches below are cleared when the account changes.
     */
    public static HashMap<String, Object> configLocations;
    public static HashMap<String, Object> configDivisions;
    public static HashMap<String, Object> configSubDivisions;
    /**
     * Being static, these maps are shared by every FormView in the process and outlive any single
     * screen, so one form's cached data stays visible to the next instance.
     */
    public static HashMap<String, Object> cachedFormData;
    public static HashMap<String, Object> cachedFormConfig;
    public static HashMap<String, Object> cachedFormState;

    /**
     * The form page. onRenderProcessGone destroys it and sets this field to null, so several paths
     * check for null before they evaluate JavaScript.
     */
    private WebView wvForm;

    /**
     * isEdit comes straight from the is_edit extra and picks the load path in getForm; mIsEdit is
     * set in loadWebView, true whenever a response key exists, and is the mode that
     * debounceOnPageLoaded passes to doOnPageLoaded.
     */
    private boolean isEdit;
    private boolean mIsEdit;

    /**
     * Owner of the response being viewed. getForm defaults it to the signed-in uid when the userId
     * extra is absent, and getWorkFlowUser loads that user's profile when it differs from the
     * signed-in one.
     */
    private String userId = "";
    private boolean isNew;
    private String formKey;
    /**
     * Issue id from the extras, empty by default; checkSubmittedAt takes its early
     * enable-and-return branch for a submitted form only when this is empty.
     */
    private String issueId;
    private FormViewListener listener;
    /**
     * Stored response record loaded in showDraftForms. It carries editId, isEditing, responses,
     * location and parent link data, and is attached to both share events.
     */
    private HashMap<String, Object> mFormResponseMap;
    private Toolbar toolbar;

    /**
     * Both are filled asynchronously from the fetches started in init. When the page loads before
     * they arrive, doOnPageLoaded and getFormJsCall send an empty string in their place.
     */
    private HashMap<String, Object> mConfigLocation, mCompanyInfo;
    /**
     * Saved response JSON handed to loadWebView; onEditFormClicked and the edit-restore flow in
     * showDraftForms rewrite it before it is pushed to the page again.
     */
    private String mFormResponseJSONStr;

    private TextView tvFormName;
    private TextView tvEdit;
    private TextView tvSubmit;
    private TextView tvPreview;
    private LinearLayout mEditSubmitLayout;
    private HashMap<String, Media> mediaListMap = new HashMap<>();
    private RelativeLayout mWebViewRl;
    private HashMap<String, Object> mSectionsLocations;
    /**
     * Set when init runs and saved across restore; used as a key when the form is added to the
     * edited-forms list and when unsubmitted responses are removed on discard.
     */
    private long pageOpenedTime;
    /**
     * First bitmap of a single gallery pick; used when the annotation screen returns without
     * edits, so the untouched image can still be encoded or uploaded.
     */
    private Bitmap notEditedImageBitMap;
    /**
     * Input image for the annotation screen: the file the camera wrote, or a File built from the
     * gallery path or URI string.
     */
    private File cameraImageFile;
    /**
     * Output file the annotation screen writes to; read back when its result says the image was
     * edited.
     */
    private File editedImageFile;
    /**
     * Saved response JSON fetched for an edit or a restore; showDraftForms passes it to setWebView
     * as the response argument.
     */
    private String editedFormResponse;
    private String editedFormTimestamp;
    private String signatureStr;

    /**
     * Close, open and compliment maps come from the extras and switch the form into its issue or
     * compliment variant, which changes button labels, back handling and what submit does;
     * mFormMap holds the definition in use.
     */
    private HashMap<String, Object> mOpenFormMap, mComplimentFormMap, mCloseFormMap, mFormMap;
    /**
     * mSelectedMangerUser is kept so setImageResponseAfterEvaluateSuccess can resend a pick;
     * workFlowUser is the profile of userId, which getFormJsCall uses for a received workflow
     * form.
     */
    private User mSelectedMangerUser;
    private User selectedManger;
    private User workFlowUser;
    private ArrayList<User> usersList;
    /**
     * Base64 images kept when saveImageResponse runs before the page is marked loaded, so
     * setImageResponseAfterEvaluateSuccess can replay them.
     */
    private ArrayList<String> mBase64ImageStrList;
    /**
     * Flags read from keys of the form definition by the get...OrNot helpers. A missing key resets
     * each to false, except hasLocationQuestionEnabled, which keeps its last value and starts
     * true.
     */
    private Boolean isSignatureRequired = false;
    private Boolean isWorkflowEnabled = false;
    private Boolean hasLocationQuestionEnabled = true;
    private Boolean isCaptureLocation = false;
    private Boolean isShouldUpload = false;
    private Boolean canShare = true;
    private Boolean canEdit = false;
    private String mQuestionJSONstr;
    /**
     * Storage paths of the latest PDF and video references. The upload intents read them, so the
     * placeholder response call that computes them has to run before each intent is built.
     */
    private String GSPdftoragePath;
    private String GSVideostoragePath;
    /**
     * mDialog shows upload percentage; processingDialog is the spinner shown while images are
     * encoded, created once and then reused.
     */
    private AlertDialog mDialog;
    private AlertDialog processingDialog;
    private long submittedTimeStamp = 0;
    /**
     * Each holds one pending timeout. The remove methods clear all of a handler's callbacks, and
     * onDetachedFromWindow clears both so a view that has gone does not reload or swap its
     * template.
     */
    private Handler initialTimeoutHandler = new Handler();
    private Handler formTemplateTimeoutHandler = new Handler();
    private FormViewHelper formViewHelper;
    private StorageReference mGsContentStorageRef;
    private StorageReference mGsPdfStorageRef;
    /**
     * System photo picker launcher limited to videos; the resolved path reaches
     * onVideoPathResolved and is uploaded.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickerMediaVideo;
    /**
     * Raw JSON of the page's last image and QR requests. The responses built later reuse the
     * request's id, which tells the page which question to fill.
     */
    private String imgResponseStr = "";
    private String qrResponseStr = "";
    private String videoResposeStr = "";
    /**
     * Raw JSON of each video request, keyed by question id; saved in the bundle and read back by
     * both video response builders.
     */
    private HashMap<String, String> videoResposeStrMap = new HashMap<>();
    /**
     * Path that recordVideo asked the camera to write to; onVideoCapturedFromCamera uploads this
     * file rather than anything in the result intent.
     */
    private String recordedFilePath;
    /**
     * Looked up by content key in submitPdfResponse to rebuild the PDF response with its id.
     */
    private HashMap<String, String> mPdfResponseMap = new HashMap<>();
    private String videoResponseId = "";
    private String mPdfResponseId = "";
    private String mContentResponseId = "";
    /**
     * Set by onRestoreInstanceState. It stops the delayed getForm from init and lets the page-load
     * callbacks replay kept image and manager responses.
     */
    private boolean isViewRestored = false;
    /**
     * Maximum number of images the gallery picker allows; uploadImage replaces it with the limit
     * sent in the page's request.
     */
    private long mImageLimit = 6;
    private Uri cameraImageUri;
    private Uri videoFileUri;
    private ProgressBar mLocationFetchProgressBar;
    private ProgressBar mProgressBar;
    /**
     * Zero means no position yet; getFormJsCall sends a location only when both values are
     * non-zero.
     */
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
    /**
     * Loading overlay toggled by showProgress and hideProgress.
     */
    private CardView progressBar;
    /**
     * From the isSent extra; in edit mode doOnPageLoaded checks it before every other case.
     */
    private boolean isStrictPreview;
    /**
     * Latest answers mirrored from page messages, keyed by question id; ids holding a slash are
     * stored as slots in a list.
     */
    private HashMap<String, Object> recentFormResponse = new HashMap<>();
    private boolean isMyResponses;

    /**
     * Bucket-relative path of the latest content storage reference; passed to ContentUploadService
     * and hashed for the md5 it carries.
     */
    private String mGSContentStoragePath;
    /**
     * Key of the response being filled. An empty value makes resolveFormMap create a new response;
     * a null value skips that.
     */
    private String mFormResponseKey = "";
    /**
     * Paper trail data delivered by the listener; getFormJsCall sends it, or the fixed placeholder
     * when it is empty.
     */
    private String mPaperTrailData = "";

    /**
     * Request JSON from pickContact; setSelectedMangerResponse reuses its id for the manager
     * response it builds.
     */
    private String managerPickResponse = "";
    private String formName = "";
    private String mDefaultHtml = "";

    /**
     * Callbacks into the host activity, which init casts from the context.
     */
    public interface FormViewListener {
        void openFormsListPage();

        void onSubmitted(long count, String responseId);

        void onShareClicked();
    }

    /**
     * True once doOnPageLoaded has sent a definition. A media or manager result that arrives while
     * it is false sets it to true and returns after storing its arguments, so the next such result
     * goes straight to the page.
     */
    private boolean mIsPageLoaded = false;
    /**
     * Set when the page renderer dies and the WebView has been torn down.
     */
    private boolean isWebViewCrashed = false;
    /**
     * Set when a single picked image is sent to the annotation screen.
     */
    private boolean mEditSelectedImage = false;
    private Timer debounceTimer = new Timer();
    private Timer debouncePageLoadTimer = new Timer();
    private Boolean isAttachmentForm = false;
    /**
     * Raw JSON of each content question keyed by id, replaced after every response is built.
     * onSaveInstanceState writes it to shared preferences and onRestoreInstanceState reads it
     * back.
     */
    private HashMap<String, String> mContentResponseStrMap = new HashMap<>();
    /**
     * Image URIs and their response id kept for replay when an array submit runs before the page
     * is marked loaded.
     */
    private ArrayList<Uri> mImageUriList = new ArrayList<>();
    private String mBgImageResponseId = "";
    private String mGsVideoPath;
    private StorageReference mGsVideoStorageRef;
    /**
     * Arguments of the last six-argument startServiceToUploadImage call, replayed by
     * setImageResponseAfterEvaluateSuccess; a non-empty path here takes priority over any kept URI
     * or Base64 list.
     */
    private String mImageUploadActualPath = "";
    private boolean mImageUploadFromCamera = false;
    private boolean mImageUploadResponseSubmitted = false;
    private String mImageUploadContentType = "";
    private String mImageUploadExtension = ".jpg";
    private String mImageUploadMd5String = "";

    /**
     * Set by the cancel button of the upload dialog. While set, the upload receivers drop results
     * and showProgressDialog returns at once; uploadVideo and otherFileUpload clear both flags
     * before a new upload.
     */
    private boolean isVideoUploadCancelled = false;
    private boolean isOtherFileUploadCancelled = false;
    private boolean isLoaded = false;
    private String mAliasId;
    /**
     * Makes the started-at record and its analytics happen once per view, and only for new forms.
     */
    private boolean isStartRecorded = false;
    /**
     * True while a submitted form is being edited: saves go to the edit copy, the submit button
     * calls onEditedFormSaved, submitLastInputFieldResponse does nothing, and onPageFinished skips
     * its usual data push.
     */
    private boolean isEditingSubmittedForm;
    private boolean isSubmittedFormLink;
    /**
     * Group, question and task ids from the extras; scrollToTask receives them after the page
     * loads in my-responses mode.
     */
    private String mAuditTaskId;
    private String mAuditGroupId;
    private String mAuditQuestionId;
    private boolean isAuditForm = false;
    /**
     * Id of the edit copy of a submitted response, taken from the record's editId or returned when
     * onEditFormClicked creates a copy.
     */
    private String mSubmittedEditFormId = "";
    private Boolean isFormLink = false;

    private String mEditStatus = "";
    private String mFormLinkClassificationType = "";
    /**
     * Parent task or issue link of the response. doOnPageLoaded writes it when the id is set,
     * submit and draft removal pass it along, and showDraftForms overwrites it from the stored
     * parentId, parentType and parentName.
     */
    private String mFormLinkTaskIssueId = "";
    private String mFormLinkTaskIssueName = "";
    private String mFormLinkType = "";
    private String mGsPdfPath;
    private String mGsContentPath;

    /**
     * For creation from code; init needs an activity context that implements FormViewListener.
     */
    public FormView(Context context) {
        super(context);
        Log.d(TAG, "init called 1");
        init(context, null);
    }

    /**
     * Decides whether sharing is on and posts the matching event. Example: canShare true,
     * submittedAt present and issueId empty enable sharing and return; with issueId set that
     * branch is skipped and the outcome depends only on isReceivedForm. enableShare posts canShare
     * as it stands, so a false flag still posts a disabled state. A null map posts nothing.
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

    /**
     * Pushes the stored definition and response to the page on the UI thread, with mIsEdit as the
     * mode; once the WebView is gone it only logs.
     */
    private void debounceOnPageLoaded() {
        if (wvForm != null) {
            Log.d(TAG, "init called wvForm success");
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doOnPageLoaded(FormView.getQuestionJSONstr(FormView.this), mIsEdit, mFormResponseJSONStr);
                    Log.d(TAG, "init called data" + mBgImageResponseId + " " + mImageUriList.size());
                }
            });
        } else {
            Log.d(TAG, "init called wvForm failed");
        }
    }

    /**
     * Deletes the local files under the formData storage folder.
     */
    private void deleteRecentData() {
        FileHelper.deleteLocalFiles(FileHelper.getFileForDataStorage("formData"));
    }

    /**
     * Posts the same event object every time, overwriting its fields first, so subscribers always
     * see the latest maps.
     */
    private void disableShare() {
        disableShareEvent.setCanShare(false);
        disableShareEvent.setFormMap(mFormMap);
        disableShareEvent.setFormResponseMap(mFormResponseMap);
        EventBus.getDefault().post(disableShareEvent);
    }

    private FormShareEvent shareEvent = new FormShareEvent();
    private FormShareEvent disableShareEvent = new FormShareEvent();

    /**
     * Hides the soft keyboard before submit and before sending a section on.
     */
    private void dismissKeyBoard() {
        if (getAppCompactActivity() != null) {
            Config.dismissKeyboard(getAppCompactActivity());
        }
    }

    /**
     * Callback through which FormViewHelper.getFormResponses delivers the saved response JSON.
     */
    public interface FormResponseListener {
        void onFormResponse(String response);
    }

    // Passes user info, form definition, form response, custom fields and location config to the web form
    private void doOnPageLoaded(String questionJson, boolean isEditMode, String responseJson) {
        // A linked task or issue gets its parent link written under this response before the page
        // receives any data.
        if (!mFormLinkTaskIssueId.isEmpty()) {
            FormViewHelper.writeParentId(getContext(), formKey, mFormResponseKey, userId, mFormLinkTaskIssueId,
                    mFormLinkType, mFormLinkTaskIssueName, isSubmittedFormLink);
        }
        User user = DataUtils.getUser(getContext());
        String configLocationBase64;
        // The config may still be on its way from the fetch in init; the page then receives an
        // empty string for it.
        if (mConfigLocation != null) {
            configLocationBase64 = Base64.encodeToString(new JSONObject(mConfigLocation).toString().getBytes(), Base64.DEFAULT);
        } else {
            configLocationBase64 = "";
        }
        Log.d("configLocation", configLocationBase64);
        // User payload for the page. Base64.DEFAULT breaks its output into lines, and the newlines
        // are stripped because a raw newline would end the single-quoted JavaScript string.
        HashMap<String, Object> userMap = new HashMap<>();
        String userBase64;
        if (user != null) {
            userMap.put("userId", user.getKey());
            userMap.put("userName", user.getFirstName() + " " + user.getLastName());
            userMap.put("avatar", user.getAvatar());
            userMap.put("designation", user.getDesignation());
            userMap.put("department", user.getDepartment());
            userMap.put("identifier", user.getIdentifier());
            userBase64 = Base64.encodeToString(getString(userMap).getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");
        } else {
            userBase64 = "";
        }
        // Without both storage permissions the in-memory edited response is dropped; the page
        // calls below read their data from the arguments instead.
        if (!writeAndReaPermissionGranted()) {
            editedFormResponse = null;
            Log.d("checkEvaluate", "1153");
        }
        // The definition is about to be sent, so the overlay goes away and submit becomes visible.
        hideProgress();
        tvSubmit.setVisibility(VISIBLE);
        if (responseJson != null && !responseJson.isEmpty()) {
            Log.d("checkEvaluate", "" + responseJson.length());
        } else {
            Log.d("checkEvaluate", "" + responseJson);
        }
        // Edit mode chooses among strict preview, my-responses and plain edit. The literal after
        // the custom fields is true for strict preview and for my-responses outside a received
        // workflow, and false for the rest; the new-form branch always passes false and a fixed
        // empty response.
        if (questionJson != null && !questionJson.isEmpty()) {
            if (isEditMode) {
                FileWriteUtils.writeToFile("page response set edit", "formview.txt");
                LogUtils.LOGD("formview.txt", "page response set edit");
                if (isStrictPreview) {
                    LogUtils.LOGD("checkEvaluate", "1162");
                    // Each argument goes through getBase64FromString, which can leave line breaks
                    // inside long output, and then escapeString so the text stays inside one
                    // single-quoted literal.
                    wvForm.evaluateJavascript("javascript:updateFormDefinitionBase64('" + userBase64 + "', '"
                            + JsonUtils.escapeString(getBase64FromString(questionJson)) + "', '"
                            + JsonUtils.escapeString(getBase64FromString(responseJson)) + "', '"
                            + JsonUtils.escapeString(fetchCustomFieldForWv()) + "',true," + isCaptureLocation + ", '"
                            + JsonUtils.escapeString(configLocationBase64) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d("evalRes", "" + value);
                            // Replays kept image and manager results only when the page returned a
                            // non-null value and this view was restored.
                            if (value != null && !value.equalsIgnoreCase("null") && shouldHandleFormLoaded()) {
                                handleFormLoaded();
                            }
                        }
                    });
                } else if (isMyResponses) {
                    // In my-responses, a received form with workflow on gets the plain branch;
                    // every other my-responses form also scrolls to the audit task after loading.
                    if (isReceivedForm && isWorkflowEnabled) {
                        LogUtils.LOGD("checkEvaluate", "1175");
                        wvForm.evaluateJavascript("javascript:updateFormDefinitionBase64('" + userBase64 + "', '"
                                + JsonUtils.escapeString(getBase64FromString(questionJson)) + "', '"
                                + JsonUtils.escapeString(getBase64FromString(responseJson)) + "', '"
                                + JsonUtils.escapeString(fetchCustomFieldForWv()) + "',false," + isCaptureLocation
                                + ", '" + JsonUtils.escapeString(configLocationBase64) + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.d("evalRes", "" + value);
                                if (value != null && !value.equalsIgnoreCase("null") && shouldHandleFormLoaded()) {
                                    handleFormLoaded();
                                }
                            }
                        });
                    } else {
                        LogUtils.LOGD("checkEvaluate", "1184");
                        wvForm.evaluateJavascript("javascript:updateFormDefinitionBase64('" + userBase64 + "', '"
                                + JsonUtils.escapeString(getBase64FromString(questionJson)) + "', '"
                                + JsonUtils.escapeString(getBase64FromString(responseJson)) + "', '"
                                + JsonUtils.escapeString(fetchCustomFieldForWv()) + "',true," + isCaptureLocation
                                + ", '" + JsonUtils.escapeString(configLocationBase64) + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                Log.d("evalRes", "" + value);
                                // Here the replay runs for any returned value, including null, as
                                // long as the view was restored.
                                if (shouldHandleFormLoaded()) {
                                    handleFormLoaded();
                                }
                                // JSONObject.quote turns each id into a quoted, escaped JavaScript
                                // string, so ids containing quotes or backslashes cannot break the
                                // call.
                                wvForm.evaluateJavascript("javascript:scrollToTask(" + JSONObject.quote(mAuditGroupId)
                                        + ", " + JSONObject.quote(mAuditQuestionId) + ", "
                                        + JSONObject.quote(mAuditTaskId) + ")",
                                        new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String scrollResult) {
                                        Log.d("scrollToTaskCB", "" + scrollResult);
                                    }
                                });
                                // Hides the overlay at once, without waiting for the scroll
                                // callback.
                                onScrolledToTask();
                            }
                        });
                    }
                } else {
                    LogUtils.LOGD("checkEvaluate", " responseData" + responseJson);
                    LogUtils.LOGD("checkEvaluate", " responseData m" + mFormResponseJSONStr);
                    LogUtils.LOGD("checkEvaluate", "1197");
                    wvForm.evaluateJavascript("javascript:updateFormDefinitionBase64('" + userBase64 + "', '"
                            + JsonUtils.escapeString(getBase64FromString(questionJson)) + "', '"
                            + JsonUtils.escapeString(getBase64FromString(responseJson)) + "', '"
                            + JsonUtils.escapeString(fetchCustomFieldForWv()) + "',false," + isCaptureLocation + ", '"
                            + JsonUtils.escapeString(configLocationBase64) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d("evalRes", "" + value);
                            // As in the scroll branch, any returned value allows the replay on a
                            // restored view.
                            if (shouldHandleFormLoaded()) {
                                handleFormLoaded();
                            }
                        }
                    });
                }
            } else {
                logError(getContext(), "update form definition called");
                LogUtils.LOGD("formview.txt", "page response set new");
                FileWriteUtils.writeToFile("page response set new", "formview.txt");
                Log.d("questionJSONStr", "" + questionJson);
                Log.d("form_field", fetchCustomFieldForWv().replaceAll("[\\n]", ""));
                // The new-form call below strips newlines from the custom field string but does
                // not escape it, and passes no callback, so nothing is replayed from it.
                LogUtils.LOGD("checkEvaluate", "1264");
                // a new form starts with an empty response ("e30=" is "{}" in Base64)
                wvForm.evaluateJavascript("javascript:updateFormDefinitionBase64('" + userBase64 + "', '"
                        + JsonUtils.escapeString(getBase64FromString(questionJson)) + "','e30=','"
                        + fetchCustomFieldForWv().replaceAll("[\\n]", "") + "',false," + isCaptureLocation + ", '"
                        + JsonUtils.escapeString(configLocationBase64) + "')", null);
            }
            // Set after every branch that sends a definition; media results from here on go
            // straight to the page.
            mIsPageLoaded = true;
        } else {
            // An empty or null definition leaves the page without data and only shows a toast.
            showToast(getContext().getString(R.string.error_retrieving_data));
        }
    }

    /**
     * Posts the reused share event with the current canShare value and maps.
     */
    private void enableShare() {
        shareEvent.setCanShare(canShare);
        shareEvent.setFormMap(mFormMap);
        shareEvent.setFormResponseMap(mFormResponseMap);
        EventBus.getDefault().post(shareEvent);
    }

    // Button labels for the web form, Base64 encoded
    private String fetchCustomFieldForWv() {
        // Example: workflow off and a close-issue map set give type form, preview labelled next,
        // submit labelled close issue. Workflow on wins over the issue maps and adds send-to-next,
        // approve and reject labels. Every case adds the edit label before the map is JSON-encoded
        // and Base64-encoded.
        HashMap<String, Object> map = new HashMap<>();
        if (isWorkflowEnabled) {
            map.put("type", "form_workflow");
            map.put("preview", getContext().getString(R.string.next));
            map.put("send_to_next", getContext().getString(R.string.sent_to_next));
            map.put("submit", getContext().getString(R.string.submit));
            map.put("approve", getContext().getString(R.string.leave_approve));
            map.put("reject", getContext().getString(R.string.leave_reject));
        } else if (mCloseFormMap == null && mOpenFormMap == null) {
            map.put("type", "form");
            map.put("preview", getContext().getString(R.string.form_preview));
            map.put("submit", getContext().getString(R.string.submit));
        } else {
            map.put("type", "form");
            map.put("preview", getContext().getString(R.string.next));
            if (mCloseFormMap != null) {
                map.put("submit", getContext().getString(R.string.close_issue));
            } else {
                map.put("submit", getContext().getString(R.string.report_issue));
            }
        }
        map.put("edit", getContext().getString(R.string.edit));
        return getBase64FromString(GsonWrapper.newInstance().toJson(map));
    }

    /**
     * Throws ClassCastException if the host context is not an AppCompatActivity.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * trim removes the trailing newline Base64.DEFAULT appends; line breaks inside longer output
     * stay. Null input returns the same fixed placeholder the new-form path sends as an empty
     * response.
     */
    private String getBase64FromString(String text) {
        if (text != null) {
            return Base64.encodeToString(text.getBytes(), Base64.DEFAULT).trim();
        }
        return "e30=";
    }

    /**
     * A missing map or key leaves canShare true and canEdit false; a present key is cast to
     * Boolean as it is.
     */
    private void getCanShareOrNot(HashMap<String, Object> map) {
        if (map != null) {
            if (map.containsKey("canShare")) {
                canShare = (Boolean) map.get("canShare");
            } else {
                canShare = Boolean.TRUE;
            }
        } else {
            canShare = Boolean.TRUE;
        }
        if (map != null) {
            if (map.containsKey("canEdit")) {
                canEdit = (Boolean) map.get("canEdit");
            } else {
                canEdit = Boolean.FALSE;
            }
        } else {
            canEdit = Boolean.FALSE;
        }
    }

    /**
     * Only imageType maps to .jpg; every other type gives an empty suffix, so non-image storage
     * names from the receiver end with the timestamp.
     */
    private String getContentExtension(String contentType) {
        if (contentType != null && contentType.equals("imageType")) {
            return ".jpg";
        }
        return "";
    }

    // Copies a "msf:" content uri into a temp file in the cache dir
    private File getContetnPath(Uri uri, String contentType, String fileName) {
        // Only URIs whose path contains msf: are copied; any other URI returns at once.
        if (uri != null && uri.getPath().contains("msf:")) {
            File cacheDir = getContext().getCacheDir();
            String type = getContext().getContentResolver().getType(uri);
            // getType can be null for an unknown URI; this then throws NullPointerException, which
            // is thrown before the try block and so reaches the caller.
            Objects.requireNonNull(type);
            // Name is temp_, then the file name, then the MIME subtype with no dot. Example:
            // fileName report.pdf and type application/pdf give temp_report.pdfpdf in the cache
            // dir.
            String tempName = "temp_" + fileName + type.split("/")[1];
            File file = new File(cacheDir, tempName);
            try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                // Copies in 4 KB chunks until read returns -1; the streams close through
                // try-with-resources.
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                // A copy failure and a non-msf URI both return a File with an empty path rather
                // than null.
                return new File("");
            }
        }
        return new File("");
    }

    /**
     * Reads a serialized String from editFormResponse in the data storage folder; a missing file
     * or any read error gives null.
     */
    private String getEditedFormResponse() {
        File file = new File(FileHelper.getFileForDataStorage("data"), "editFormResponse");
        ObjectInputStream stream;
        try {
            stream = new ObjectInputStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            stream = null;
        }
        if (stream != null) {
            try {
                return (String) stream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private long getFileSize(Uri uri) {
        long size = 0L;
        // Any failure, including a null cursor from the resolver, leaves the size at 0.
        try (Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null)) {
            // Reads the OpenableColumns.SIZE column of the first row of the query.
            cursor.moveToFirst();
            size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Reads the launch extras and starts the matching load. Edit mode fetches the saved response,
     * then the definition in showDraftForms; new mode loads the passed UserForm, or resolves a
     * form alias to a key first. It is also the retry target of the initial timeout, so it can run
     * again after 20 s.
     */
    private void getForm() {
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        // Without extras nothing can be loaded; the view stays empty apart from a toast.
        if (bundle == null) {
            showToast(getContext().getString(R.string.error_retrieving_data));
            return;
        }
        showProgress();

        isEdit = bundle.getBoolean("is_edit");
        // isSent marks a form that was already sent; it makes doOnPageLoaded take the
        // strict-preview branch.
        isStrictPreview = bundle.getBoolean("isSent", false);
        isSubmittedFormLink = bundle.getBoolean("submittedFormLink", false);

        Log.d("isStrictPreview", "" + isStrictPreview);
        isNew = bundle.getBoolean("is_new");
        isMyResponses = bundle.getBoolean("is_my_responses");
        isReceivedForm = bundle.getBoolean("isReceivedForm");
        isFromNotification = bundle.getBoolean("is_from_notification", false);

        // Java evaluates the default argument before the call, so the signed-in user is looked up
        // even when the userId extra is present.
        userId = bundle.getString("userId", Helper.getUser(getContext()).getUid());
        Log.e("responseJson", "userId " + userId);
        issueId = bundle.getString("issueId", "");
        mEditStatus = bundle.getString("editStatus", "");
        mAliasId = bundle.getString("formAliasId", "");

        mFormLinkTaskIssueId = bundle.getString("issueTaskId", "");
        mFormLinkTaskIssueName = bundle.getString("issueTaskName", "");
        mFormLinkType = bundle.getString("formLinkType", "");
        isFormLink = bundle.getBoolean("isFormLink", false);
        isAttachmentForm = bundle.getBoolean("attachmentForm", false);

        // My-responses opens read-only: the edit/submit row and the preview button are hidden.
        if (isMyResponses) {
            // disable buttons if it is form_response
            mEditSubmitLayout.setVisibility(GONE);
            tvPreview.setVisibility(GONE);
        }
        Log.d("formview.txt", "isFromNotification" + isFromNotification);

        if (isEdit) {
            Log.d("formview.txt", "isEdit");
            FileWriteUtils.writeToFile("isEdit", "formview.txt");

            formKey = bundle.getString("form_id");
            boolean isOpenForm = bundle.getBoolean("openForm", false);
            boolean isCloseForm = bundle.getBoolean("closeForm", false);
            isAuditForm = bundle.getBoolean("auditForm", false);
            mAuditGroupId = bundle.getString("auditGroupId", "");
            mAuditQuestionId = bundle.getString("auditQuestionId", "");
            mAuditTaskId = bundle.getString("auditTaskId", "");
            editedFormTimestamp = bundle.getString("form_timestamp");
            formName = bundle.getString("form_name", "");
            mFormResponseKey = bundle.getString("editedFormResponseKey", "");
            // A missing form_id skips the whole edit load, leaving the overlay shown above in
            // place.
            if (formKey != null) {
                showProgress();
                // If no response arrives within 20 s, the timeout hides the overlay and reruns
                // getForm, which sets a new timeout, so retries repeat until a response callback
                // clears it.
                setInitialTimeOut(20000);

                // Issue forms get an additional-info or closure-report prefix in the toolbar
                // title.
                if (isOpenForm) {
                    setToolbarName(getContext().getString(R.string.form_additional_info) + " - " + formName);
                } else if (isCloseForm) {
                    setToolbarName(getContext().getString(R.string.form_closure_report) + " - " + formName);
                } else {
                    setToolbarName(formName);
                }

                // Normal opens use the listener form of the fetch; notification opens use the Task
                // form, which also reports failure through a toast.
                if (!isFromNotification) {
                    getFormViewHelper().getFormResponses(getContext(), formKey, userId, mFormResponseKey, new FormResponseListener() {
                        @Override
                        public void onFormResponse(String response) {
                            // Clears the timeout and keeps the overlay up while showDraftForms
                            // fetches the definition.
                            removeInitialTimeout();
                            hideProgress();
                            showProgress();
                            setEditedFormResponse(FormView.this, response);
                            showDraftForms();
                        }
                    });
                } else {
                    getFormViewHelper().getFormResponse(getContext(), formKey, userId, mFormResponseKey).continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) throws Exception {
                            removeInitialTimeout();
                            hideProgress();
                            // A failed fetch shows a toast and leaves the form unloaded.
                            if (!task.isCancelled() && !task.isFaulted()) {
                                showProgress();
                                setEditedFormResponse(FormView.this, task.getResult());
                                showDraftForms();
                            } else {
                                showToast(getContext().getString(R.string.error_retrieving_data));
                            }
                            return null;
                        }
                    });
                }

                getWorkFlowUser();
            }
        } else {
            Log.d("formview.txt", "isNew");

            // The new path needs either a UserForm with a non-empty key or a form alias; otherwise
            // it only shows an error toast.
            UserForm userForm = (UserForm) bundle.getSerializable("user_form");

            if (userForm != null && userForm.getKey() != null && !userForm.getKey().isEmpty()) {

                loadNewForm(bundle, userForm);
            } else if (mAliasId != null && !mAliasId.isEmpty()) {

                // resolve the form key from its alias before loading
                getFormViewHelper().getFormKey(getContext(), mAliasId).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {

                        // Bolts gives null as the result of a faulted task, so a failed alias
                        // lookup also lands in the error dialog, which hides submit.
                        if (task.getResult() != null && !task.getResult().isEmpty()) {
                            UserForm userForm = new UserForm();
                            userForm.setKey(task.getResult());
                            startNewForm(FormView.this, bundle, userForm);
                        } else {
                            tvSubmit.setVisibility(GONE);
                            showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.form_not_available));
                        }

                        return null;
                    }
                });
            } else {
                showToast(R.string.error_occured);
            }

        }
        // Runs for both paths so that a received workflow form can use the response owner's
        // profile when the PDF payload is built.
        getWorkFlowUser();
    }

    /**
     * Sends user, company, location and paper trail info to the page's getHTML, each Base64 with
     * newlines removed. A received workflow form sends userId with workFlowUser's profile; other
     * forms send the signed-in user. Example: latitude 12.9 with longitude 0.0 sends an empty
     * location.
     */
    private void getFormJsCall() {
        String userTosend, companyInfo, location, paperTrailInfo;
        if (wvForm != null) {
            User user;
            if (isReceivedForm && isWorkflowEnabled) {
                if (userId != null) {
                    HashMap<String, Object> temp = new HashMap<>();
                    if (userId != null) {
                        temp.put("userId", userId);
                        if (workFlowUser != null) {
                            temp.put("userName", workFlowUser.getFirstName() + " " + workFlowUser.getLastName());
                            temp.put("avatar", workFlowUser.getAvatar());
                            temp.put("designation", workFlowUser.getDesignation());
                            temp.put("department", workFlowUser.getDepartment());
                            temp.put("identifier", workFlowUser.getIdentifier());
                        }
                    }

                    // A received workflow form also sets RESULT_OK with isWorkFlow on the activity
                    // so the caller knows a workflow form was handled.
                    userTosend = Base64.encodeToString(getString(temp).getBytes(), Base64.DEFAULT);
                    if (isWorkflowEnabled) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("isWorkFlow", true);
                        getAppCompactActivity().setResult(Activity.RESULT_OK, returnIntent);
                    }
                } else {
                    userTosend = "";
                }
            } else {
                user = DataUtils.getUser(getContext());
                if (user != null) {
                    HashMap<String, Object> temp = new HashMap<>();
                    temp.put("userId", user.getKey());
                    temp.put("userName", user.getFirstName() + " " + user.getLastName());
                    temp.put("avatar", user.getAvatar());
                    temp.put("designation", user.getDesignation());
                    temp.put("department", user.getDepartment());
                    temp.put("identifier", user.getIdentifier());
                    userTosend = Base64.encodeToString(getString(temp).getBytes(), Base64.DEFAULT);
                } else {
                    userTosend = "";
                }
            }

            if (mCompanyInfo != null) {
                JSONObject jsonObject = new JSONObject(mCompanyInfo);
                companyInfo = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT);
            } else {
                companyInfo = "";
            }

            if (latitude != 0.0 && longitude != 0.0) {
                HashMap<String, Object> locationMap = new HashMap<>();
                locationMap.put("lat", latitude);
                locationMap.put("lng", longitude);
                JSONObject jsonObj2 = new JSONObject(locationMap);
                location = Base64.encodeToString(jsonObj2.toString().getBytes(), Base64.DEFAULT);
            } else {
                location = "";
            }

            // An empty paper trail sends the fixed placeholder instead of an empty string.
            if (!mPaperTrailData.isEmpty()) {
                paperTrailInfo = Base64.encodeToString(mPaperTrailData.getBytes(), Base64.DEFAULT);
            } else {
                paperTrailInfo = "e30=";
            }

            String userToSendEncoded = userTosend.replaceAll("[\\n]", "");
            String companyInfoEncoded = companyInfo.replaceAll("[\\n]", "");
            String locationEncoded = location.replaceAll("[\\n]", "");
            String paperTrailInfoEncoded = paperTrailInfo.replaceAll("[\\n]", "");
            // All four values are Base64 text with newlines removed, so they sit inside single
            // quotes without further escaping.
            String javaScriptUrl = "javascript:getHTML('" + userToSendEncoded + "','" + companyInfoEncoded + "','" + locationEncoded + "','" + paperTrailInfoEncoded + "')";
            LogUtils.LOGD("checkEvaluate", "4573");
            wvForm.evaluateJavascript(javaScriptUrl, null);
            Log.d("pdfInfo: ", userToSendEncoded);
            Log.d("pdfInfo: ", companyInfoEncoded);
            Log.d("pdfInfo: ", paperTrailInfoEncoded);
            // Workflow forms set RESULT_OK with isWorkFlow for the caller.
            if (isWorkflowEnabled) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isWorkFlow", true);
                getAppCompactActivity().setResult(Activity.RESULT_OK, returnIntent);
            }
        }
    }

    /**
     * Builds a section entry from the value under key; null when that value is not a map. order is
     * read only as a Long and title only as a String, so values of other types leave the
     * FormSection defaults.
     */
    private FormSection getFormSection(String key, HashMap<String, Object> hashMap) {
        FormSection fs = new FormSection();
        if (key != null && hashMap.get(key) != null && hashMap.get(key) instanceof HashMap) {
            HashMap<String, Object> map = (HashMap<String, Object>) hashMap.get(key);
            if (map != null) {
                if (map.containsKey("order") && map.get("order") instanceof Long) {
                    fs.setOrder((Long) map.get("order"));
                }

                if (map.containsKey("title") && map.get("title") instanceof String) {
                    fs.setTitle((String) map.get("title"));
                }
                fs.setSectionId(key);
                return fs;
            }
        }
        return null;
    }

    /**
     * Collects the string id of each entry and skips entries without one; a null list gives an
     * empty list.
     */
    private ArrayList<String> getGroupIds(ArrayList<HashMap<String, Object>> pairs) {
        ArrayList<String> keys = new ArrayList<>();
        if (pairs != null) {
            for (HashMap<String, Object> hashMap : pairs) {
                if (hashMap.containsKey("id") && hashMap.get("id") instanceof String)
                    keys.add((String) hashMap.get("id"));
            }
        }
        return keys;

    }

    /**
     * Turns each entry into a User even when no key matches, so the result always has one User per
     * entry. userName fills only the first name, and userId sets both userId and key.
     */
    private ArrayList<User> getUsersList(ArrayList<HashMap<String, Object>> pairs) {
        ArrayList<User> userList = new ArrayList<>();
        if (pairs != null) {
            for (HashMap<String, Object> hashMap : pairs) {
                User user = new User();
                if (hashMap.containsKey("identifier") && hashMap.get("identifier") instanceof String)
                    user.setIdentifier((String) hashMap.get("identifier"));

                if (hashMap.containsKey("userId") && hashMap.get("userId") instanceof String) {
                    user.setUserId((String) hashMap.get("userId"));
                    user.setKey((String) hashMap.get("userId"));
                }
                if (hashMap.containsKey("department") && hashMap.get("department") instanceof String) {
                    user.setDepartment((String) hashMap.get("department"));
                }

                if (hashMap.containsKey("designation") && hashMap.get("designation") instanceof String) {
                    user.setDesignation((String) hashMap.get("designation"));

                }
                if (hashMap.containsKey("avatar") && hashMap.get("avatar") instanceof String) {
                    user.setAvatar((String) hashMap.get("avatar"));

                }
                if (hashMap.containsKey("userName") && hashMap.get("userName") instanceof String) {
                    user.setFirstName((String) hashMap.get("userName"));
                }
                userList.add(user);
            }
        }
        return userList;

    }

    /**
     * Another user's profile is fetched asynchronously and stored when found; the signed-in user's
     * comes from local data. An empty or null userId leaves workFlowUser unchanged.
     */
    private void getWorkFlowUser() {
        if (userId != null && !userId.isEmpty()) {
            if (!userId.equals(Helper.getUser(getContext()).getUid()))
                Helper.getUser(getContext(), userId).continueWith(new Continuation<User, Object>() {
                    @Override
                    public Object then(Task<User> task) throws Exception {
                        if (task.getResult() != null)
                            FormView.forwardSetWorkFlowUser(FormView.this, task.getResult());
                        return null;
                    }
                });
            else if (userId.equals(Helper.getUser(getContext()).getUid()))
                workFlowUser = DataUtils.getUser(getContext());
        }
    }

    /**
     * captureLocation from the definition; a missing key or map turns capture off, and submit then
     * skips the position fetch.
     */
    private void getLocationCaptureRequireOrNot(HashMap<String, Object> temp) {
        if (temp != null) {
            if (temp.containsKey("captureLocation"))
                isCaptureLocation = (Boolean) temp.get("captureLocation");
            else
                isCaptureLocation = false;
        } else
            isCaptureLocation = false;
    }

    /**
     * A true value makes saveSignature store the drawn signature after submit.
     */
    private void getSignaturedRequiredOrNot(HashMap<String, Object> temp) {
        if (temp != null) {
            if (temp.containsKey("isSignatureRequired"))
                isSignatureRequired = (Boolean) temp.get("isSignatureRequired");
            else
                isSignatureRequired = false;
        } else
            isSignatureRequired = false;
    }

    /**
     * shouldUpload picks between uploading media to storage and embedding it as Base64 in the
     * response.
     */
    private void getShouldUploadOrNot(HashMap<String, Object> temp) {
        if (temp != null) {
            if (temp.containsKey("shouldUpload"))
                isShouldUpload = (Boolean) temp.get("shouldUpload");
            else
                isShouldUpload = false;
        } else
            isShouldUpload = false;
    }

    private Task<String> getUrl(String url) {

        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        FirebaseStorage storage =
                FirebaseStorage.getInstance(KnowNuggetsSDK
                        .getInstance()
                        .getAppInstance(getContext()));

        StorageReference sr = storage.getReferenceFromUrl(url);
        sr.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {

                String downloadUrlString = downloadUrl.toString();
                final String finalString = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(downloadUrlString);
                if (!finalString.isEmpty()) {
                    if (!source.getTask().isCompleted())
                        source.setResult(finalString);
                } else {
                    if (!source.getTask().isCompleted())
                        source.setResult("");
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle any errors
                if (!source.getTask().isCompleted())
                    source.setResult("");
            }
        });
        return source.getTask();
    }

    /**
     * Serializes with a plain Gson, which escapes HTML characters such as < and = in its output.
     */
    private String getString(HashMap<String, Object> hashMap) {
        Gson gson = new Gson();
        return gson.toJson(hashMap);
    }

    /**
     * Current restore map as JSON.
     */
    private String getResponseToRestore() {
        return GsonWrapper.newInstance().toJson(recentFormResponse);
    }

    /**
     * Reads the serialized map from recentFormResponse in the data folder; null when the file is
     * missing or unreadable.
     */
    private HashMap<String, Object> getRecentFormResponse() {
        File file = new File(FileHelper.getFileForDataStorage("data"), "recentFormResponse");
        ObjectInputStream inputStream;
        try {
            inputStream = new ObjectInputStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            inputStream = null;
        }
        if (inputStream != null) {
            try {
                return (HashMap<String, Object>) inputStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Java-serializes the user and turns the bytes into a String with the platform charset; any
     * failure gives an empty string.
     */
    private String getSerializeObject(User user) {
        String serialized;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream so = new ObjectOutputStream(bo);
            so.writeObject(user);
            so.flush();
            serialized = bo.toString();
        } catch (Exception e) {
            System.out.println(e);
            serialized = "";
        }
        return serialized;
    }

    /**
     * Each call stamps a new time, so two calls give different paths and different md5 hashes. The
     * last argument is the file name suffix: from the upload receiver it is getContentExtension's
     * result, so an image gets form_<time>.jpg and a PDF just form_<time>. Needs a stored user and
     * a form key.
     */
    private StorageReference getGsPathForContentUpload(String sectionId, String groupId, String file) {
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(getContext()).getOptions();
        User user = DataUtils.getUser(getContext());
        return FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization())
                .child("forms")
                .child(formKey)
                .child(Helper.getUser(getContext()).getUid())
                .child("form_" + new Date().getTime() + file);
    }

    /**
     * The response id becomes a folder: <org>/forms/<formKey>/<uid>/<id>/form_pdf_<time>.pdf.
     */
    private StorageReference getGsPathForPdfUpload(String file) {
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(getContext()).getOptions();
        User user = DataUtils.getUser(getContext());
        return FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization())
                .child("forms")
                .child(formKey)
                .child(Helper.getUser(getContext()).getUid())
                .child(file)
                .child("form_pdf_" + new Date().getTime() + ".pdf");
    }

    /**
     * Video path: <org>/forms/<formKey>/<uid>/form_video_<time>.mp4, again with a new time on
     * every call.
     */
    private StorageReference getGsPathForVideoUpload(String file) {
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(getContext()).getOptions();
        User user = DataUtils.getUser(getContext());
        return FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization())
                .child("forms")
                .child(formKey)
                .child(Helper.getUser(getContext()).getUid())
                .child("form_video_" + new Date().getTime() + ".mp4");
    }

    /**
     * Sets recordedFilePath as a side effect and returns a FileProvider URI for it; the authority
     * is the package name plus .provider, which the app manifest has to declare.
     */
    private Uri getOutputMediaFileUri() {
        recordedFilePath = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString()
                + File.separator + "VID_TEMP_" + new Date().getTime() + "_.mp4";
        return FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider", new File(recordedFilePath));
    }

    /**
     * Reads the _display_name column of the first row; returns an empty string when the query
     * fails or yields no row.
     */
    private String getPickedFileName(Intent data) {
        try {
            Uri uri = data.getData();
            try (Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null)) {
                int nameIndex = cursor.getColumnIndex("_display_name");
                cursor.getColumnIndex("_size");
                cursor.moveToFirst();
                return cursor.getString(nameIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A present key sets the flag; a missing key keeps the previous value, which starts true.
     * Every call with the flag on asks for the position, so each definition load can show the
     * permission or settings prompt again.
     */
    private void hasLocationQuestion(HashMap<String, Object> temp) {
        if (temp != null) {
            if (temp.containsKey("hasLocationQuestion"))
                hasLocationQuestionEnabled = (Boolean) temp.get("hasLocationQuestion");
        }
        if (hasLocationQuestionEnabled) {
            raiseLatLong();
        }
    }

    /**
     * Restores the page's opacity and the clicks blocked during a fetch; also run by a 5 s
     * fallback in showLocationFetchProgress.
     */
    private void hideLocationFetchProgress() {
        if (mLocationFetchProgressBar != null)
            mLocationFetchProgressBar.setVisibility(View.GONE);
        if (wvForm != null) {
            wvForm.setAlpha(1.0f);
            wvForm.setClickable(true);
        }
        if (tvEdit != null)
            tvEdit.setClickable(true);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Dismiss errors are ignored, for example when the dialog's window has already gone.
     */
    private void hideTransparentProgress() {
        try {
            if (processingDialog != null)
                processingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Order matters: listener cast, cleanup, inflate, find views, listeners, toolbar, then the
     * asynchronous company and config fetches. The form itself loads only after 500 ms, and if
     * onRestoreInstanceState has set isViewRestored by then, the restore path does the loading
     * instead.
     */
    private void init(Context context, AttributeSet attrs) {
        pageOpenedTime = System.currentTimeMillis();
        // Throws at once if the host does not implement FormViewListener.
        if (!(context instanceof FormViewListener)) {
            throw new RuntimeException(context.toString() + " must implement FormViewListener");
        }
        listener = (FormViewListener) context;
        // Runs the detach cleanup first: EventBus unregister, response listener removal, clearing
        // of both timeouts and dropping of any helper.
        onDetachedFromWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.view_form, this, true);
        initViews(view);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setClickListeners();
        setToolbar();
        Log.d("formview.txt", "init called");
        logError(getContext(), "init called");
        FileWriteUtils.writeToFile("init called", "formview.txt");
        // Company info arrives later and is read only when the PDF payload is built in
        // getFormJsCall.
        getFormViewHelper().getCompanyInfo(getContext())
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) throws Exception {
                        if (task.getResult() != null)
                            FormView.forwardSetCompanyInfo(FormView.this, task.getResult());
                        return null;
                    }
                });
        // Makes sure a helper exists before the calls that follow.
        getFormViewHelper();
        FormViewHelper.getConfigLocations(getContext())
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) throws Exception {
                        if (task.getResult() != null)
                            FormView.forwardSetConfigLocation(FormView.this, task.getResult());
                        return null;
                    }
                });
        // Load the form only when no saved state was restored in the meantime
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!FormView.forwardIsViewRestored(FormView.this)) {
                    FormView.logError(getContext(), "init called NOT view restored");
                    Log.d("formview.txt", "init called true");
                    FormView.forwardLoadForm(FormView.this);
                } else {
                    Log.d("formview.txt", "init called false");
                }
            }
        }, 500L);
    }

    private void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tvFormName = (TextView) view.findViewById(R.id.tvFormName);
        tvSubmit = (TextView) view.findViewById(R.id.tvSubmit);
        wvForm = (WebView) view.findViewById(R.id.wvForm);
        progressBar = (CardView) view.findViewById(R.id.cvProgress);
        mEditSubmitLayout = (LinearLayout) view.findViewById(R.id.editSubmitLayout);
        tvEdit = (TextView) view.findViewById(R.id.tvEdit);
        tvPreview = (TextView) view.findViewById(R.id.tvPreview);
        mLocationFetchProgressBar = (ProgressBar) view.findViewById(R.id.location_progress_bar);
        mWebViewRl = (RelativeLayout) view.findViewById(R.id.webview_rl);
        setWebViewDebugging();
        // The picked video's path goes straight to the video upload.
        pickerMediaVideo = MediaPickerUtil.INSTANCE.setVideoPickerListener(getAppCompactActivity(),
                (uri, path) -> onVideoPathResolved(uri, path));
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled;
        boolean networkEnabled;
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } else {
            networkEnabled = false;
            gpsEnabled = false;
        }
        return gpsEnabled || networkEnabled;
    }

    /**
     * Package-level static forwarders like this one let inner classes and callbacks reach private
     * members; each only delegates to a method or reads or writes a field.
     */
    static RelativeLayout forwardGetWebViewRl(FormView view) {
        return view.mWebViewRl;
    }

    static String forwardGetString(FormView view, HashMap map) {
        return view.getString(map);
    }

    /**
     * Resolves to the submitPdfResponse(String, boolean) overload, which builds the response with
     * no URL.
     */
    static void forwardSubmitPdfResponse(FormView view, String response, boolean z) {
        view.submitPdfResponse(response, z);
    }

    static String forwardGetManagerPickResponse(FormView view) {
        return view.managerPickResponse;
    }

    static Task forwardGetUrl(FormView view, String url) {
        return view.getUrl(url);
    }

    static void forwardSubmitResponse(FormView view, String response) {
        view.submitResponse(response);
    }

    /**
     * Reloads the saved response and the definition. The returned task completes only when
     * showDraftForms(source) reaches its successful definition fetch; a failure, an issue-map form
     * or a null formKey leaves it pending.
     */
    private Task<Void> getFormAfterImageCapture() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (formKey != null) {
            showProgress();
            setInitialTimeOut(20000);
            getFormViewHelper().getFormResponse(getContext(), formKey, userId, mFormResponseKey)
                    .continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) throws Exception {
                            FormView.callRemoveInitialTimeout(FormView.this);
                            FormView.callHideProgress(FormView.this);
                            if (task.isCancelled() || task.isFaulted()) {
                                showToast(getContext().getString(R.string.error_retrieving_data));
                            } else {
                                FormView.forwardShowProgress(FormView.this);
                                FormView.setEditedFormResponse(FormView.this, task.getResult());
                                FormView.callShowDraftFormsWithSource(FormView.this, source);
                            }
                            return null;
                        }
                    });
        }
        return source.getTask();
    }

    /**
     * Has an empty body, so every call to it records nothing.
     */
    public static void logError(Context context, String message){
    }
    /**
     * The first argument is the definition JSON and the second the saved response JSON, despite
     * their names; both go through to showForm with the template URL. The 20 s fallback starts
     * before the fetch and is cleared when the fetch returns.
     */
    private void loadHtmlFromFirebase(final String formId, final String templateId){
        // getting the html/js from firebase
        setFormTemplateTimeOut(formId, templateId);
        showProgress();
        getFormViewHelper().getFormHtmlTemplate(getContext()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(final Task<String> task) throws Exception {
                FormView.callRemoveFormTemplateTimeout(FormView.this);
                FormView.callHideProgress(FormView.this);
                if (task.isCancelled() || task.isFaulted()) {
                    showToast(getContext().getString(R.string.error_retrieving_data));
                } else {
                    // A null template falls back to the bundled asset URL; a failed fetch only
                    // shows a toast.
                    if (task.getResult() == null) {
                        // defaulting to local file as loading the remote string failed
                        FormView.callShowForm(FormView.this, formId, templateId, "file:///android_asset/know_form.html");
                    } else
                        FormView.callShowForm(FormView.this, formId, templateId, task.getResult());
                }
                return null;
            }
        });
    }
    /**
     * Issue maps from the extras win in this order: close, open, compliment, each supplying the
     * definition itself. Otherwise the definition is fetched by key, and a failed fetch returns
     * RESULT_CANCELED with isArchived and closes the screen.
     */
    private void loadNewForm(final Bundle extras, final UserForm userForm){
        mCloseFormMap = (HashMap<String, Object>) extras.getSerializable("close_form");
        mOpenFormMap = (HashMap<String, Object>) extras.getSerializable("open_form");
        mComplimentFormMap = (HashMap<String, Object>) extras.getSerializable("complimentForm");
        if (userForm != null) {
            formName = userForm.getName();
            // Marks the form as read on every new open, not only on those that come from a
            // notification.
            setFormReadIfOpenedFromClickingNotification(userForm);
            if (mCloseFormMap != null) {
                resolveFormMap(mCloseFormMap, userForm);
                // After resolveFormMap has set the form's own name, the toolbar label is replaced
                // with the issue type.
                if (mCloseFormMap != null)
                    setFormName(getContext().getString(R.string.form_closure_report));
            } else if (mOpenFormMap != null) {
                resolveFormMap(mOpenFormMap, userForm);
                if (mOpenFormMap != null)
                    setFormName(getContext().getString(R.string.form_additional_info));
            } else if (mComplimentFormMap != null) {
                resolveFormMap(mComplimentFormMap, userForm);
                if (mComplimentFormMap != null)
                    setFormName("Compliment");
            } else if (userForm.getKey() != null && !userForm.getKey().isEmpty()) {
                setInitialTimeOut(20000);
                getFormViewHelper().getFormHashMap(getContext(), userForm.getKey()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(final Task<HashMap<String, Object>> task) throws Exception {
                        FormView.callRemoveInitialTimeout(FormView.this);
                        FormView.callHideProgress(FormView.this);
                        if (task.isCancelled() || task.isFaulted()) {
                            Intent intent = new Intent();
                            intent.putExtra("isArchived", true);
                            FormView.callGetAppCompactActivity(FormView.this).setResult(Activity.RESULT_CANCELED, intent);
                            onBackPressed();
                        } else {
                            // Stores the definition, updates the share events, loads the page and
                            // lists the form as edited, using pageOpenedTime and the link fields.
                            HashMap<String, Object> formMap2 = task.getResult();
                            FormView.setFormMap(FormView.this, formMap2);
                            FormView.callSetFormMap(FormView.this);
                            FormView.callResolveFormMap(FormView.this, formMap2, userForm);
                            FormsUtils.addEditedForms(getContext(), FormView.getFormKey(FormView.this), FormView.getPageOpenedTime(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getFormLinkTaskIssueId(FormView.this), FormView.getFormLinkTaskIssueName(FormView.this), FormView.getFormLinkType(FormView.this), FormView.getFormName(FormView.this));
                        }
                        return null;
                    }
                });
            } else {
                LogUtils.LOGE("formview.txt", "formKey is null or empty");
            }
        } else {
            LogUtils.LOGE("formview.txt", "userForm obj is null");
        }
    }

    /**
     * mIsEdit becomes true whenever a response key exists, for example a new form whose key
     * resolveFormMap created; onPageFinished passes isEdit instead. The url argument is the
     * template the page loads.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(String mQuestionJSONString,String mFormResponse, final String url, boolean isEdit) {
        mQuestionJSONstr = mQuestionJSONString;
        if (mFormResponseKey != null && !mFormResponseKey.isEmpty()) {
            mIsEdit = true;
        } else {
            mIsEdit = isEdit;
        }
        mFormResponseJSONStr = mFormResponse;
        Log.d("responseJson",""+mFormResponseJSONStr);
        LogUtils.LOGD("formview.txt","loadWebView");
        showProgress();
        // Methods of FormJavaScriptInterface run on a WebView background thread rather than the UI
        // thread, so each one posts its UI work.
        wvForm.getSettings().setJavaScriptEnabled(true);
        wvForm.removeJavascriptInterface("KnowJSInterface");
        // Exposes the interface to the page under the name KnowJSInterface.
        wvForm.addJavascriptInterface(new FormJavaScriptInterface(getContext()),"KnowJSInterface");
        wvForm.setWebViewClient(new WebViewClient() {

            // Fires when the template has loaded; this is where the definition and response
            // normally reach the page.
            @Override
            public void onPageFinished(WebView view, String url) {
                logError( getContext(), "on PageFinished");
                Log.d("checkEvaluate",  " init called on page"+ url);
                Log.d("responseJson","isEditingSubmittedForm "+FormView.accessIsEditingSubmittedForm(FormView.this));
                // When a submitted form is being edited, showDraftForms pushes its data itself, so
                // the normal push is skipped.
                if(!FormView.accessIsEditingSubmittedForm(FormView.this)) {
                    FormView.callDoOnPageLoaded(FormView.this, FormView.getQuestionJSONstr(FormView.this), FormView.accessIsEdit(FormView.this), FormView.getFormResponseJsonStr(FormView.this));
                }
            }
            // API 23 and later report errors here with a request object.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show a dialog; failed subresources are ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame())
                    FormView.callShowWebViewError(FormView.this, error.getErrorCode(), String.valueOf(error.getDescription()));
            }

            // Called when the page's renderer process crashes or is killed.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

                // Only the form's own WebView is handled: it is removed, destroyed and cleared,
                // and a generic error dialog follows. Returning true tells the system the app
                // dealt with the loss; false keeps the default handling, which ends the app.
                if(FormView.getFormWebView(FormView.this).equals(view)) {
                    logError( getContext(), "on render process");
                    Log.d("formview.txt", " on render process");
                    FormView.accessSetWebViewCrashed(FormView.this, true);
                    FileWriteUtils.writeToFile("on render process", "formview.txt");
                    FormView.forwardGetWebViewRl(FormView.this).removeView(FormView.getFormWebView(FormView.this));
                    FormView.getFormWebView(FormView.this).removeAllViews();
                    FormView.getFormWebView(FormView.this).destroy();
                    FormView.setWvForm(FormView.this, null);
                    FormView.callShowWebViewError(FormView.this, -1, "");
                    return true;
                }
                return false;
            }

            // Keeps all navigation inside the form template.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String mUrl) {
                if (mUrl.contains(url)) view.loadUrl(mUrl);
                return true;
            }

            // Older callback, used here only below API 23.
            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    FormView.callShowWebViewError(FormView.this, errorCode, description);
                }
            }
        });
        mDefaultHtml = url;
        Log.d("checkEvaluate",  " htmlTemp"+ mDefaultHtml);
        wvForm.loadUrl(url);
        // Handed to the helper after the load has started.
        getFormViewHelper().cacheUrl(wvForm,getContext());
    }

    /**
     * Always reads know_form.html whatever the argument. Lines are joined with newlines and no
     * trailing one; any read error gives an empty string.
     */
    private String localFileString(String sourceFile) {
        String fileString = "";
        BufferedReader is = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = getContext().getAssets().open("know_form.html");
            is = new BufferedReader(new InputStreamReader(json));
            String str;
            boolean isFirst = true;
            while ((str = is.readLine()) != null){
                if(isFirst) {
                    isFirst = false;
                }
                else {
                    buf.append('\n');
                }
                buf.append(str);
            }

            fileString = buf.toString();
        } catch (IOException e) {
            Log.e("formview.txt", "Error opening asset know_form.html");
        } finally {
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                Log.e("formview.txt", "Error closing asset know_form.html");
            }
        }
        return fileString;
    }

    /**
     * Files larger than 15,000,000 bytes fail the check; a failed query counts as within the
     * limit.
     */
    private boolean isWithinFileSizeLimit(Intent intent) {
        try {
            Uri uri = intent.getData();
            try (Cursor returnCursor = getContext().getContentResolver().query(uri, null, null, null, null)) {
                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                returnCursor.moveToFirst();
                long filesize = returnCursor.getLong(sizeIndex);
                if (filesize > 15000000)
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * isWorkflowEnabled from the definition; a missing key or map turns workflow off.
     */
    private void isWorkFlow(HashMap<String,Object> formMap){
        if (formMap != null) {
            if (formMap.containsKey("isWorkflowEnabled")) {
                isWorkflowEnabled = (Boolean) formMap.get("isWorkflowEnabled");
            } else {
                isWorkflowEnabled = false;
            }
        }
        else {
            isWorkflowEnabled = false;
        }
    }

    /**
     * On these devices the upload services are started as ordinary services even on O and later.
     */
    private boolean isXiaomi() {
        try {
            if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static String getGSPdftoragePath(FormView view) {
        return view.GSPdftoragePath;
    }

    static long getPageOpenedTime(FormView view) {
        return view.pageOpenedTime;
    }

    static ArrayList callGetUsersList(FormView view, ArrayList list) {
        return view.getUsersList(list);
    }

    static void callSubmitResponses(FormView view, String responseJson) {
        view.submitResponses(responseJson);
    }

    static String getGSVideostoragePath(FormView view) {
        return view.GSVideostoragePath;
    }

    static String getSignatureStr(FormView view) {
        return view.signatureStr;
    }

    static void callHasLocationQuestion(FormView view, HashMap map) {
        view.hasLocationQuestion(map);
    }

    static void callSubmitSignatureResponse(FormView view, String signature, String contentKey) {
        view.submitSignatureResponse(signature, contentKey);
    }

    static File getCameraImageFile(FormView view) {
        return view.cameraImageFile;
    }

    static TextView getTvPreview(FormView view) {
        return view.tvPreview;
    }

    static void callHideLocationFetchProgress(FormView view) {
        view.hideLocationFetchProgress();
    }

    static void callSubmitVideoResponse(FormView view, String videoResponse, String responseId, boolean flag) {
        view.submitVideoResponse(videoResponse, responseId, flag);
    }

    static Boolean getCanEdit(FormView view) {
        return view.canEdit;
    }

    static TextView getTvSubmit(FormView view) {
        return view.tvSubmit;
    }

    static void callHideProgress(FormView view) {
        view.hideProgress();
    }

    static String getEditedFormResponse(FormView view) {
        return view.editedFormResponse;
    }

    static String getUserId(FormView view) {
        return view.userId;
    }

    static void callHideTransparentProgress(FormView view) {
        view.hideTransparentProgress();
    }

    static File getEditedImageFile(FormView view) {
        return view.editedImageFile;
    }

    static String getVideoResponseId(FormView view) {
        return view.videoResponseId;
    }

    static void callIsWorkFlow(FormView view, HashMap map) {
        view.isWorkFlow(map);
    }

    /**
     * A picked video uploads as not from the camera and with no preset storage path.
     */
    private void onVideoPathResolved(Uri uri, String path) {
        startServiceToUploadVideo(path, false, "");
    }

    /**
     * Asks the page for its last edit; the page answers through getLastResponseEdit, which saves
     * the answer.
     */
    private void requestLastResponseEditOnKeepChange() {
        wvForm.evaluateJavascript("javascript:getLastResponseEdit()", null);
    }

    private void requestLastResponseEditOnSaved() {
        wvForm.evaluateJavascript("javascript:getLastResponseEdit()", null);
    }

    /**
     * A null position shows a retry dialog and nothing is submitted; otherwise the coordinates are
     * stored and the form is submitted with the given final flag.
     */
    private Object onLocationFetchedForSubmit(boolean submitFlag, Task task) throws Exception {
        Location location = (Location) task.getResult();
        hideLocationFetchProgress();
        if (location == null) {
            showLocationNotFoundDialog("Try again", "Failed to capture location");
        } else {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            submitForm(submitFlag);
        }
        return null;
    }

    /**
     * After sending on, a share request updates lookups: workflow forms are removed from the
     * lookups and their fill time updated with the response key; other forms only get the fill
     * time updated with an empty key.
     */
    private Object onLocationFetchedForSentToNext(FormUserResponse response, Task task) throws Exception {
        Location location = (Location) task.getResult();
        hideLocationFetchProgress();
        if (location == null) {
            showLocationNotFoundDialog("Try again", "Failed to capture location");
        } else {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            submitSentToNext(response);
            if (response != null && response.getShareRequest() != null)
                if (isWorkflowEnabled) {
                    getFormViewHelper().updateLastFilledAt(getContext(), formKey, mFormResponseKey, false, false, null, null, null);
                    getFormViewHelper().removeFormFromLookups(getContext(), formKey, userId, mFormResponseKey);
                } else {
                    getFormViewHelper().updateLastFilledAt(getContext(), formKey, "", false, false, null, null, null);
                }
        }
        return null;
    }

    /**
     * Keep changes: ask the page for its last edit, mark the edit copy as editing, close the
     * dialog and leave.
     */
    private void onKeepChangesClicked(AlertDialog dialog, View view) {
        onEditedFormKeepChangeAndExit();
        dialog.dismiss();
        onBackPressed();
    }

    /**
     * Discard: clear the edit copy's status, close the dialog and leave.
     */
    private void onDiscardChangesClicked(AlertDialog dialog, View view) {
        onEditFormDiscarded();
        dialog.dismiss();
        onBackPressed();
    }

    /**
     * Pushes the current position into the page, or shows a retry dialog when none was found.
     */
    private Object onLatLongFetched(Task task) throws Exception {
        Location location = (Location) task.getResult();
        hideLocationFetchProgress();
        if (location == null) {
            showLocationNotFoundDialog("Try again", "Failed to capture location");
        } else {
            submitLocation(location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    /**
     * An empty or null update keeps the previous trail.
     */
    private void onPaperTrailLoaded(String paperTrailData) {
        if (paperTrailData != null && !paperTrailData.isEmpty()) {
            mPaperTrailData = paperTrailData;
        }
    }

    /**
     * Result of the annotation screen for a camera photo. Edited: the output is scanned into
     * MediaStore, then uploaded when shouldUpload is on or encoded into the response otherwise.
     * Not edited: the original camera file takes the same two routes through
     * saveUnEditedCameraImage.
     */
    private void onCameraImageEdited(Intent data) {
        logError( getContext(), "on image annotated");
        if(data==null){
            showToast(R.string.couldnot_upload_image);
            return;
        }
        boolean isImageEdited = data.getBooleanExtra("is_edited", false);
        if(isImageEdited) {
            if (editedImageFile != null) {
                scanFileToAddInMediaStoreDb(editedImageFile);
                ArrayList<Uri> imageUri = new ArrayList<>();
                imageUri.add(Uri.fromFile(editedImageFile));
                if (isShouldUpload) {
                    String internalpath = Uri.fromFile(editedImageFile).getPath();
                    File file = new File(internalpath);
                    startServiceToUploadImage(Uri.fromFile(editedImageFile).toString(), true, false, "imageType", ".jpg", "");
                } else {
                    saveImageUri(imageUri);
                }
            } else {
                showToast(R.string.couldnot_upload_image);
            }
        } else{
            saveUnEditedCameraImage();
        }
    }

    /**
     * Switches back to editing: hides the edit/submit row, shows preview and tells the page
     * review(false).
     */
    private void onEditClicked() {
        if (mEditSubmitLayout != null)
            mEditSubmitLayout.setVisibility(View.GONE);
        if (tvPreview != null)
            tvPreview.setVisibility(View.VISIBLE);
        if (wvForm != null) {
            LogUtils.LOGD("checkEvaluate","1354");
            wvForm.evaluateJavascript("javascript:review(" + String.valueOf(false) + ")", null);
        }
    }

    /**
     * Like the camera case, but an unedited gallery pick uses the picker's bitmap and URI and goes
     * through the bitmap routes.
     */
    private void onGalleryImageEdited(Intent data) {
        logError( getContext(), "on image annotated");
        if(data==null){
            showToast(R.string.couldnot_upload_image);
            return;
        }
        boolean isImageEdited = data.getBooleanExtra("is_edited", false);
        if(isImageEdited) {
            if (editedImageFile != null) {
                scanFileToAddInMediaStoreDb(editedImageFile);
                ArrayList<Uri> imageUri = new ArrayList<>();
                imageUri.add(Uri.fromFile(editedImageFile));
                if (isShouldUpload) {
                    String internalpath = Uri.fromFile(editedImageFile).getPath();
                    File file = new File(internalpath);
                        startServiceToUploadImage(Uri.fromFile(editedImageFile).toString(), true, false, "imageType", ".jpg", "");
                } else {
                    saveImageUri(imageUri);
                }
            } else {
                showToast(R.string.couldnot_upload_image);
            }
        } else{
            if (isShouldUpload) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                bitmaps.add(notEditedImageBitMap);
                ArrayList<Uri> imagesUri = new ArrayList<>();
                imagesUri.add(cameraImageUri);
                submitArrayOfResponseBitMaps(imagesUri, bitmaps, mContentResponseId, "imageType", ".jpg");
            } else {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                bitmaps.add(notEditedImageBitMap);
                saveImageBitmaps(bitmaps);
            }
        }
    }

    /**
     * The extension is everything after the first dot of the display name, for example
     * report.final.pdf gives final.pdf. The MIME type is passed as both content type and MIME
     * argument, and the upload reads from the content URI itself.
     */
    private void onFilePicked(Intent data) {
        if (isWithinFileSizeLimit(data)) {
            String path = data.getData().getPath();
            data.setAction(Intent.ACTION_VIEW);
            String ext = getContext().getContentResolver().getType(data.getData());
            String displayName = getPickedFileName(data);
            File f = new File(path);
            String contentExtension = displayName.substring(displayName.indexOf(".") + 1);
            Log.d("FilePicked", "fn " + displayName);
            Log.d("FilePicked", "type " + ext);
            getContetnPath(data.getData(), contentExtension, displayName);
            startServiceToUploadContent(data.getData().toString(), false, ext, "." + contentExtension, ext, displayName, "");
        } else {
            showToast(R.string.chat_pdf_size_alert);
        }
    }

    // source 1 opens the camera, any other value opens the gallery
    private void onImage(int source) {
        // Both permissions missing gives a combined prompt, camera alone a camera prompt; missing
        // storage on its own is not checked here.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_storage_permission_message));
            return;
        }
        if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_permission_message));
            return;
        }
        if (source == 1) {
            onTakePhotoClicked();
        } else {
            onPhotoFromGalleryClicked();
        }
    }

    /**
     * Same values as the RC_ constants above; onActivityResult uses these names for the camera,
     * editor, QR, picker and PDF cases.
     */
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 102;
    private static final int IMAGE_PICK_REQUEST_CODE = 105;
    private static final int IMAGE_EDITOR_ACTIVITY = 103;
    private static final int QR_RESULT = 104;
    private static final int PDF_RESULT = 27;

    /**
     * Scans the photo into MediaStore, then opens the annotation screen with input and output
     * paths; its result, code 103, reaches onCameraImageEdited.
     */
    private void onImageCapturedFromCamera() {
        if (cameraImageFile != null) {

            scanFileToAddInMediaStoreDb(cameraImageFile);
            logError(getContext(), "start annotation view");
            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_path", Uri.fromFile(cameraImageFile).getPath());
            editedImageFile = FileHelper.getEditedFile(getContext(), "Submit Form");
            if (editedImageFile != null && Uri.fromFile(editedImageFile) != null) {
                intent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
            }
            getAppCompactActivity().startActivityForResult(intent, IMAGE_EDITOR_ACTIVITY);

        } else {
            showToast(R.string.couldnot_upload_image);
        }
    }

    /**
     * Offers camera or gallery in a custom dialog. If building it throws, a plain list from
     * photo_picker_choices is used, position 0 for camera and 1 for gallery. Without a window the
     * custom dialog is not shown at all.
     */
    private void onImageClicked() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.dialog_image_picker, null);
            final LinearLayout llTakePhoto = view.findViewById(R.id.llTakePhoto);
            final LinearLayout llPhotoFromGallery = view.findViewById(R.id.llPhotoFromGallery);
            LinearLayout llCancel = view.findViewById(R.id.llCancel);
            LinearLayout llRoot = view.findViewById(R.id.llRoot);

            llCancel.setVisibility(View.GONE);
            llRoot.setBackgroundResource(R.drawable.rounded_dialog_bg_1);

            builder.setView(view);

            final AlertDialog dialog = builder.create();

            if (dialog != null && dialog.getWindow() != null) {
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                llTakePhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callOnImage(FormView.this, 1);
                        dialog.dismiss();
                    }
                });

                llPhotoFromGallery.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callOnImage(FormView.this, 2);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();

            AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompactActivity());
            builder.setItems(getContext().getResources().getStringArray(R.array.photo_picker_choices), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            callOnImage(FormView.this, 1);
                            break;
                        case 1:
                            callOnImage(FormView.this, 2);
                            break;
                    }
                }
            });

            builder.show();
        }
    }

    /**
     * Same as a request that does not submit afterwards.
     */
    private void onLocationRequested() {
        onLocationRequested(false);
    }

    /**
     * Takes the User under the user extra and sends it to the page as the manager response.
     */
    private void onMangerSelected(Intent data) {

        if (data != null) {
            User manager = null;
            if (data != null && data.getExtras() != null) {
                manager = (User) data.getExtras().get("user");
            }
            if (manager != null) {
                selectedManger = manager;
                setSelectedMangerResponse(selectedManger);
            }

        }
    }

    private void onMediaPickedCalled(Intent data) {
    }

    /**
     * Matisse result: one image goes to the annotation screen first; several are uploaded when
     * shouldUpload is on and encoded inline otherwise.
     */
    private void onMediaSelected(Intent data) {
        Log.d(TAG, "on media selected");
        if (data != null) {
            List<Uri> mSelectedContent = Matisse.obtainResult(data);
            ArrayList<Uri> listOfMultiImageUri = new ArrayList<Uri>(mSelectedContent);
            if (listOfMultiImageUri != null && !listOfMultiImageUri.isEmpty()) {
                if (listOfMultiImageUri.size() == 1) {
                    List<String> mSelectedContentPath = Matisse.obtainPathResult(data);
                    if (mSelectedContentPath != null && !mSelectedContentPath.isEmpty()) {

                        mEditSelectedImage = true;
                        Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                        intent.putExtra("image_path", mSelectedContentPath.get(0));
                        cameraImageFile = new File(mSelectedContentPath.get(0));
                        editedImageFile = FileHelper.getEditedFile(getContext(), "Submit Form");
                        intent.putExtra("edited_image_path", Uri.fromFile(editedImageFile).getPath());
                        getAppCompactActivity().startActivityForResult(intent, IMAGE_EDITOR_ACTIVITY);
                    }
                } else {
                    if (isShouldUpload && listOfMultiImageUri.size() > 1) {
                        Log.d(TAG, "1 on media selected");
                        submitArrayOfResponse(listOfMultiImageUri, mContentResponseId, "imageType", ".jpg");
                    } else {
                        Log.d(TAG, "2 on media selected");
                        saveImageUri(listOfMultiImageUri);
                    }
                }
            } else {
                showToast(R.string.couldnot_upload_image);
            }
        }
    }

    /**
     * Needs storage permission, then opens the document picker for PDFs only; the result arrives
     * as PDF_RESULT and goes to uploadPdfFile.
     */
    private void onPDFAttachmentClicked() {

        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.storage_permission_message_pdf));
            return;
        }

        try {
            String[] mimeTypes = {"application/pdf"};

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType(mimeTypes[0]);

            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            getAppCompactActivity().startActivityForResult(intent, PDF_RESULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result case for this code reaches onMediaPickedCalled(Intent), which has no body; picked
     * media reach onMediaPickerEvent through EventBus instead.
     */
    private void onPhotoFromGalleryClicked() {
        Intent intent = new Intent(getContext(), MediaPickEmptyActivity.class);
        intent.putExtra("imageMaxSize", mImageLimit);
        getAppCompactActivity().startActivityForResult(intent, IMAGE_PICK_REQUEST_CODE);
    }

    /**
     * The page checks the answers and calls isValid back; true leads to previewIfValid.
     */
    private void onPreviewClicked() {
        if (wvForm != null) {
            LogUtils.LOGD("checkEvaluate", "1292");
            wvForm.evaluateJavascript("javascript:isValid()", null);
        }
    }

    /**
     * The decoded text arrives under qrDecodedValue and becomes the QR answer.
     */
    private void onQRresult(Intent data) {
        if (data != null) {
            String imagePath = data.getStringExtra("qrDecodedValue");
            saveQrResponse(imagePath);
            Log.d(TAG, "qr val: " + imagePath);
        }
    }

    /**
     * Scanning needs both camera and storage; each missing case shows its own prompt and stops.
     */
    private void onQRselected() {

        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_storage_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_permission_message));
            return;
        }
        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.nugget_creation_storage_perm_message));
            return;
        }

        Intent intent = new Intent(getContext(), BarCodeActivity.class);
        getAppCompactActivity().startActivityForResult(intent, QR_RESULT);
    }

    /**
     * A missing form key only logs. With location capture on, the send waits for a position fetch.
     */
    private void onSentToNextClicked(FormUserResponse formUserResponse) {
        if (formKey == null || formKey.isEmpty()) {
            LogUtils.LOGE(TAG, "formKey null or empty");
        } else {
            dismissKeyBoard();
            if (isCaptureLocation) {
                onSentToNextLocationRequested(formUserResponse);
            } else {
                submitSentToNext(formUserResponse);
            }
        }
    }

    /**
     * Permission, then an enabled provider, then the fetch; each failed step returns without
     * sending.
     */
    private void onSentToNextLocationRequested(FormUserResponse formUserResponse) {
        if (!PermissionDialogHelper.checkLocationPermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setLocationPermission(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.location_permission_required));
            return;
        }

        if (!showLocationAlert(getContext())) return;

        showLocationFetchProgress();
        LocationHelper.getLocation(getContext()).continueWith(task -> onLocationFetchedForSentToNext(formUserResponse, task));

    }

    /**
     * A drawn signature completes the submit, with the final flag false.
     */
    private void onSignatureAdded(Intent data) {
        if (data != null) {
            signatureStr = data.getStringExtra("sign_str");
            submitForm();
        }
    }

    private void onSubmitClicked() {
        onSubmitClicked(false);
    }

    /**
     * The camera writes the full image to cameraImageFile through a FileProvider URI; the result
     * code leads to onImageCapturedFromCamera.
     */
    private void onTakePhotoClicked() {
        cameraImageFile = FileHelper.getFile(getContext(), "Submit Form");
        if (cameraImageFile != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraImageFile));
            getAppCompactActivity().startActivityForResult(cameraIntent, IMAGE_CAPTURE_REQUEST_CODE);
        } else {
            showToast(R.string.cannot_create_file);
        }
    }

    /**
     * Bottom sheet with record, gallery and cancel; if it cannot be built, a plain list from
     * video_picker_choices is used instead.
     */
    private void onUploadVideoClicked() {

        try {

            RoundedBottomSheetDialog mBottomSheetDialog = new RoundedBottomSheetDialog(getAppCompactActivity(), R.style.BottomSheetDialogTheme);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View sheetView = inflater.inflate(R.layout.dialog_video_picker, null);
            final LinearLayout llTakeVideo = sheetView.findViewById(R.id.llTakeVideo);
            final LinearLayout llVideoFromGallery = sheetView.findViewById(R.id.llVideoFromGallery);
            LinearLayout llCancel = sheetView.findViewById(R.id.llCancel);

            llTakeVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOnVideo(FormView.this, 1);
                    mBottomSheetDialog.dismiss();
                }
            });

            llVideoFromGallery.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOnVideo(FormView.this, 2);
                    mBottomSheetDialog.dismiss();
                }
            });

            llCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });

            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();

        } catch (Exception e) {
            e.printStackTrace();

            AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompactActivity());
            builder.setItems(getContext().getResources().getStringArray(R.array.video_picker_choices), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            callOnVideo(FormView.this, 1);
                            break;
                        case 1:
                            callOnVideo(FormView.this, 2);
                            break;
                    }
                }
            });

            builder.show();
        }
    }

    // method 1 records a new video, any other value picks one from the gallery
    private void onVideo(int method) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.camera_storage_permission_message));
            return;
        }

        if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.nugget_creation_video_permission_message));
            return;
        }

        // Unlike images, video also needs storage permission on its own.
        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.video_storage_permission_message));
            return;
        }

        if (method == 1) {
            recordVideo();
        } else {
            onVideoFromGalleryClicked();
        }
    }

    /**
     * Only RESULT_OK reaches here; the upload uses the path fixed when recording started.
     */
    private void onVideoCapturedFromCamera(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            String mFileName = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP_" + new Date().getTime() + "_" + ".mp4";
            Uri videoUri = Uri.fromFile(new File(mFileName));
            startServiceToUploadVideo(recordedFilePath, true, "");
        }
    }

    /**
     * Takes the first selection's file path from extra_result_selection_path; without a path
     * nothing is uploaded.
     */
    private void onVideoChosenFromGallery(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Uri> mSelectedContent = Matisse.obtainResult(data);
            if (mSelectedContent != null && !mSelectedContent.isEmpty()) {
                Uri videoUri = mSelectedContent.get(0);
                String videoPath = "";

                try {
                    videoPath = ((ArrayList<String>) data.getExtras().get("extra_result_selection_path")).get(0);
                    Log.d("videoPath", "1 " + videoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("videoPath", "2 " + videoUri.getPath());
                if (!videoPath.isEmpty()) {
                    startServiceToUploadVideo(videoPath, false, "");
                }
            } else {
                showToast(R.string.error_loading_video);
            }
        }
    }

    /**
     * Launches the system picker limited to videos, when the launcher was registered.
     */
    private void onVideoFromGalleryClicked() {

        if (pickerMediaVideo != null) {

            pickerMediaVideo.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                    .build());
        }
    }

    /**
     * Reloads the saved response after a restore, using the keys the bundle restored, then loads
     * the definition through showDraftForms(source). The fields it reads must be restored before
     * this runs.
     */
    private void onrestored() {
        Log.d("formview", "init called onrestored");
        logError(getContext(), "init called onrestored");
        TaskCompletionSource<Void> responseSource = new TaskCompletionSource<>();
        Log.d("formview.txt", "b3");
        FileWriteUtils.writeToFile("restored", "formview.txt");
        if (!isFromNotification) {
            Log.d("ImageResponseCheck", "getFormResponse called");
            FormViewHelper.getFormResponses(getContext(), formKey, userId, mFormResponseKey, new FormResponseListener() {
                @Override
                public void onFormResponse(String formResponse) {
                    logError(getContext(), "on form response called");
                    Log.d("ImageResponseCheck", "on form response called");
                    Log.d("checkEvaluate", "468" + formResponse);
                    callRemoveInitialTimeout(FormView.this);
                    callHideProgress(FormView.this);
                    FileWriteUtils.writeToFile(getContext(), "restored: ", "FormViewHelper.txt");
                    callShowProgress(FormView.this);
                    editedFormResponse = formResponse;
                    Log.d("fResponse", "470 " + getEditedFormResponse(FormView.this));
                    callShowDraftFormsWithSource(FormView.this, responseSource);
                    Log.d("formview.txt", "3");
                }
            });
        } else {

            FormViewHelper.getFormResponse(getContext(), formKey, userId, mFormResponseKey).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(@NonNull Task<String> task) throws Exception {
                    callRemoveInitialTimeout(FormView.this);
                    callHideProgress(FormView.this);
                    if (!task.isCancelled() && !task.isFaulted()) {
                        FileWriteUtils.writeToFile("restored: " + task.getResult(), "formview.txt");
                        callShowProgress(FormView.this);
                        editedFormResponse = task.getResult();
                        callShowDraftFormsWithSource(FormView.this, responseSource);
                        Log.d("formview.txt", "3");
                    } else {
                        showToast(getContext().getString(R.string.error_retrieving_data));
                    }
                    return null;
                }
            });
        }

    }

    static String getFormKey(FormView form) {
        return form.formKey;
    }

    static HashMap getVideoResponseStrMap(FormView form) {
        return form.videoResposeStrMap;
    }

    static boolean isXiaomiDevice(FormView form) {
        return form.isXiaomi();
    }

    /**
     * Called from the page thread, so the UI changes and review(true) are posted to the WebView's
     * thread.
     */
    private void previewIfValid() {
        if (wvForm != null) {
            wvForm.post(new Runnable() {
                @Override
                public void run() {
                    if (getLoadingLayout(FormView.this) != null) {
                        getLoadingLayout(FormView.this).setVisibility(View.VISIBLE);
                    }

                    if (getTvPreview(FormView.this) != null) {
                        getTvPreview(FormView.this).setVisibility(GONE);
                    }
                    LogUtils.LOGD("checkEvaluate", "1320");
                    getFormWebView(FormView.this).evaluateJavascript("javascript:review(true)", null);
                }
            });
        }
    }

    static String getFormName(FormView form) {
        return form.formName;
    }

    static WebView getFormWebView(FormView formView) {
        return formView.wvForm;
    }

    static void startNewForm(FormView formView, Bundle bundle, UserForm userForm) {
        formView.loadNewForm(bundle, userForm);
    }

    static String getImgResponseStr(FormView form) {
        return form.imgResponseStr;
    }

    static void setEditedFormResponse(FormView form, String formResponse) {
        form.editedFormResponse = formResponse;
    }

    static String resolveLocalFileString(FormView form, String imgSrcPath) {
        return form.localFileString(imgSrcPath);
    }

    /**
     * Cancels a pending fallback to the bundled template.
     */
    private void removeFormTemplateTimeout() {
        if (formTemplateTimeoutHandler != null) {
            formTemplateTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancels a pending reload of the form.
     */
    private void removeInitialTimeout() {
        if (initialTimeoutHandler != null) {
            initialTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setWebViewDebugging() {
    }

    /**
     * Back arrow: a compliment form finishes the activity, yet the checks below still run. New,
     * edited and received workflow forms save their last field; issue forms ask about discarding;
     * edits leave; other forms ask whether to keep the draft.
     */
    private void setToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissKeyBoard();
                        if (mComplimentFormMap != null) {
                            onBackPressed();
                        }
                        if (isNew || isEdit || (isReceivedForm && isWorkflowEnabled)) {
                            submitLastInputFieldResponse();
                        }

                        if (mCloseFormMap != null || mOpenFormMap != null) {
                            promptIssueDialog();
                            return;
                        }
                        if (isEdit) {
                            onBackPressed();
                        } else {
                            promptDialogAndFinish(isFromNotification);
                        }

                    }
                });
            }

            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads all flags from the definition, starts loading the page and creates a response key if
     * the current one is empty. The page loads asynchronously, so the key exists before the page
     * finishes. A null key skips creation.
     */
    private void resolveFormMap(HashMap<String, Object> formMap, UserForm userForm) {
        setFormNameInToolbar(formMap);
        getSignaturedRequiredOrNot(formMap);
        isWorkFlow(formMap);
        getLocationCaptureRequireOrNot(formMap);
        getCanShareOrNot(formMap);
        getShouldUploadOrNot(formMap);
        hasLocationQuestion(formMap);

        formKey = userForm.getKey();

        // A definition without questions hides submit and shows an error whose OK closes the
        // screen.
        if (formMap != null && formMap.containsKey("questions")) {
            HashMap questionsMap = (HashMap) formMap.get("questions");
            String data = GsonWrapper.newInstance().toJson(formMap);
            setWebView(data, null);
            Log.d("fResponse", "723 null");
        } else {
            tvSubmit.setVisibility(GONE);
            showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
        }
        if (isWorkflowEnabled) {
            Log.d("formViewUsers", "gettingUsersForSharing");
        }
        // An empty response key means a new response has to be created
        if (mFormResponseKey != null && mFormResponseKey.isEmpty()) {
            mFormResponseKey = getFormViewHelper().updateFormResponse(getContext(), formKey, null, null, userId);
            Log.d("formKey", mFormResponseKey + "");
            setListenerForPaperTrail(formKey, mFormResponseKey);
        }
    }

    /**
     * An id like q1/2 stores the value at index 2 of a copy of the list under q1. Example: list
     * [a, b] with value x gives [a, b, x]; with no list only index 0 fits. An index past the end
     * throws, the catch swallows it, and the map stays unchanged.
     */
    private void resolveImageVideoKey(String imageCount, Object imageString) {
        try {
            ArrayList<Object> imageList = new ArrayList<>();
            if (recentFormResponse != null) {
                if (recentFormResponse.get(imageCount.split("/")[0]) != null) {
                    ArrayList<Object> innerImageList = (ArrayList) recentFormResponse.get(imageCount.split("/")[0]);
                    if (innerImageList != null && innerImageList.size() > 0) {
                        for (int i = 0; i < innerImageList.size(); i++) {
                            if (innerImageList.get(innerImageList.indexOf(innerImageList.get(i))) != null) {
                                imageList.add(innerImageList.indexOf(innerImageList.get(i)), innerImageList.get(innerImageList.indexOf(innerImageList.get(i))));
                            }
                        }

                    }
                    if (imageString != null) {
                        imageList.add(Integer.parseInt(imageCount.split("/")[1]), imageString);
                        recentFormResponse.put(imageCount.split("/")[0], imageList);
                    }
                } else {
                    if (imageString != null) {
                        imageList.add(Integer.parseInt(imageCount.split("/")[1]), imageString);
                        recentFormResponse.put(imageCount.split("/")[0], imageList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Java-serializes the map to recentFormResponse in the data folder; each failing step is
     * logged and the rest still run.
     */
    private void saveRecentFormResponse(HashMap<String, Object> recentFormResponse) {
        if (recentFormResponse == null)
            return;
        File file = new File(FileHelper.getFileForDataStorage("data"), "recentFormResponse");
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (os == null)
            return;

        try {
            os.writeObject(recentFormResponse);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the string's characters to editFormResponse in the data folder; a null string writes
     * nothing.
     */
    private void saveEditFormResponse(String saveEditResponse) {
        if (saveEditResponse == null)
            return;
        File file = new File(FileHelper.getFileForDataStorage("data"), "editFormResponse");
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (os == null)
            return;

        try {
            os.writeChars(saveEditResponse);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the bitmaps off the UI thread and handles the result back on it; an empty or failed
     * result shows a toast.
     */
    private void saveImageBitmaps(ArrayList<Bitmap> bitmaps) {
        showProcessingProgress();
        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() {
                return FormViewHelper.getBase64FromBitMap(getContext(), bitmaps);
            }
        }).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) {
                hideTransparentProgress();
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        saveImageResponse(task.getResult());
                    } else {
                        showToast(R.string.couldnot_upload_image);
                    }
                } else {
                    showToast(R.string.couldnot_upload_image);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Before the page is marked loaded this only keeps the list and marks it loaded. Otherwise it
     * needs imgResponseStr from uploadImage, prefixes each image as a JPEG data URI and sends the
     * response under the request's id.
     */
    private void saveImageResponse(ArrayList<String> base64ImageStrList) {
        Log.d("ImageResponseCheck", "save Imageresponse called");
        mBase64ImageStrList = base64ImageStrList;
        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt", "set image response failed because of page not load");
            FileWriteUtils.writeToFile("set image response failed because of page not load", "formview.txt");
            return;
        }
        if (imgResponseStr != null && !imgResponseStr.isEmpty()) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(imgResponseStr, FormUserResponse.class);
            if (formUserResponse != null && formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
                ArrayList<String> imageResponses = new ArrayList<>();
                for (String base64Image : base64ImageStrList) {
                    imageResponses.add("data:image/jpeg;base64," + base64Image);
                }
                formUserResponse.setResponse(imageResponses);
                try {
                    final String data = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
                    wvForm.post(new Runnable() {
                        @Override
                        public void run() {
                            wvForm.evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(getBase64FromString(data)) + "')", null);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.LOGE("formview.txt", e.getMessage());
                }
            } else {
                LogUtils.LOGE("formview.txt", "Could not save image response");
                showToast(R.string.failed_to_save_image);
            }
        }
    }

    /**
     * Same as saveImageBitmaps but decodes from URIs; the loop only logs each path.
     */
    private void saveImageUri(ArrayList<Uri> imageUris) {
        showProcessingProgress();
        Iterator<Uri> iterator = imageUris.iterator();
        while (iterator.hasNext()) {
            Log.d("videoPath", "img " + iterator.next().getPath());
        }
        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() {
                return FormViewHelper.getBase64FromImageUri(getContext(), imageUris);
            }
        }).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) {
                hideTransparentProgress();
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        saveImageResponse(task.getResult());
                    } else {
                        showToast(R.string.couldnot_upload_image);
                    }
                } else {
                    showToast(R.string.couldnot_upload_image);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Needs qrResponseStr from QRScanner; the scanned text becomes the only response value.
     * Without a pending request a toast reports failure.
     */
    private void saveQrResponse(String qrResult) {
        if (!qrResponseStr.isEmpty()) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(qrResponseStr, FormUserResponse.class);
            if (formUserResponse != null && formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
                ArrayList<String> qrResponses = new ArrayList<>();
                qrResponses.add(qrResult);
                formUserResponse.setResponse(qrResponses);
                try {
                    final String data = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
                    wvForm.post(new Runnable() {
                        @Override
                        public void run() {
                            wvForm.evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(getBase64FromString(data)) + "')", null);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.LOGE("formview.txt", e.getMessage());
                }
            } else {
                showToast("Failed!");
            }
        } else {
            showToast("Failed");
        }
    }

    /**
     * Stores the signature only when the definition requires one and a signature was drawn.
     */
    private void saveSignature() {
        if (isSignatureRequired && signatureStr != null) {
            getFormViewHelper().saveSignature(getContext(), formKey, signatureStr, mFormResponseKey, userId);
        }
    }

    /**
     * Converts the drawing at 320 by 240.
     */
    private void saveSignatureAsBase64String(SignatureView signatureView) {
        signatureStr = BitmapHelper.bitmapToBase64(signatureView.getSignatureBitmap(), 320, 240);
    }

    /**
     * The unedited camera photo goes to upload or inline encoding, just like an edited one.
     */
    private void saveUnEditedCameraImage() {
        if (cameraImageFile != null) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            imageUris.add(Uri.fromFile(cameraImageFile));
            if (isShouldUpload) {
                new File(Uri.fromFile(cameraImageFile).getPath());
                startServiceToUploadImage(Uri.fromFile(cameraImageFile).toString(), false, false, "imageType", ".jpg", "");
            } else {
                saveImageUri(imageUris);
            }
        } else {
            showToast(R.string.couldnot_upload_image);
        }
    }

    /**
     * Gallery counterpart that uses cameraImageUri.
     */
    private void saveUnEditedGalleryImage() {
        if (cameraImageUri != null) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            imageUris.add(cameraImageUri);
            if (isShouldUpload) {
                startServiceToUploadImage(cameraImageUri.toString(), false, false, "imageType", ".jpg", "");
            } else {
                saveImageUri(imageUris);
            }
        } else {
            showToast(R.string.couldnot_upload_image);
        }
    }

    /**
     * Makes the file visible to gallery apps.
     */
    private void scanFileToAddInMediaStoreDb(File file) {
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } else {
            LogUtils.LOGE("formview.txt", "scanFile() failed because file is null");
        }
    }

    private void setClickListeners() {
        tvSubmit.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
    }

    /**
     * Keeps both share events pointing at the current definition.
     */
    private void setFormMap() {
        if (disableShareEvent != null) {
            disableShareEvent.setFormMap(mFormMap);
        }
        if (shareEvent != null) {
            shareEvent.setFormMap(mFormMap);
        }
    }

    /**
     * Same as setToolbarName; also reapplies the toolbar colours.
     */
    private void setFormName(String name) {
        if (tvFormName != null) {
            tvFormName.setText(name);
        }
        setToolbarTitleColor();
    }

    /**
     * Updates the title only for a non-empty String name.
     */
    private void setFormNameInToolbar(HashMap<String, Object> formMap) {
        if (formMap != null && formMap.containsKey("name")) {
            Object nameValue = formMap.get("name");
            if (nameValue instanceof String) {
                String name = (String) nameValue;
                if (!name.isEmpty()) {
                    formName = name;
                    setFormName(name);
                }
            }
        }
    }

    private void setFormReadIfOpenedFromClickingNotification(UserForm userForm) {
        new FormsListHelper().setFormRead(getContext(), userForm);
    }

    // Falls back to the bundled form template when the remote one does not load in time
    private void setFormTemplateTimeOut(String formData, String responseData) {
        formTemplateTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelFormTemplateLoading();
                markFormTemplateTimedOut();
                // Loads the bundled template with the definition and response it was given.
                showForm(formData, responseData, "file:///android_asset/know_form.html");
            }
        }, 20000L);
    }

    /**
     * Replays what was kept before the page was ready, first match only: single upload arguments,
     * then the URI list, then the Base64 list. A kept manager pick is resent in every case.
     */
    private void setImageResponseAfterEvaluateSuccess() {
        if (mImageUploadActualPath != null && !mImageUploadActualPath.isEmpty()) {
            Log.d("formview.txt", "1 setResponse md5 success in on load" + mImageUriList.size());
            startServiceToUploadImage(mImageUploadActualPath, mImageUploadFromCamera,
                    mImageUploadResponseSubmitted, mImageUploadContentType, mImageUploadExtension,
                    mImageUploadMd5String);
        } else if (mImageUriList != null && mImageUriList.size() > 0) {
            Log.d("formview.txt", "2 setResponse md5 success in on load" + mImageUriList.size());
            submitArrayOfResponse(mImageUriList, mBgImageResponseId, "imageType", ".jpg");
        } else if (mBase64ImageStrList != null && !mBase64ImageStrList.isEmpty()) {
            saveImageResponse(mBase64ImageStrList);
            Log.d("formview.txt", "setResponse success in on load" + mBase64ImageStrList.size());
        } else {
            Log.d("formview.txt", "setResponse fail in on load");
        }
        if (mSelectedMangerUser != null) {
            Log.d("formview.txt", "setResponse manger success in on load");
            setSelectedMangerResponse(mSelectedMangerUser);
        }
    }

    /**
     * After the delay the overlay goes and getForm runs again.
     */
    private void setInitialTimeOut(int delayMillis) {
        initialTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopInitialLoading();
                retryInitialLoading();
            }
        }, delayMillis);
    }

    // The bundled template takes over, so the spinner of the remote template load is dropped.
    private void cancelFormTemplateLoading() {
        hideProgress();
    }

    private void markFormTemplateTimedOut() {
        Log.d("formview.txt", "form template timed out");
        FileWriteUtils.writeToFile("form template timed out", "formview.txt");
    }

    private void stopInitialLoading() {
        hideProgress();
    }

    private void retryInitialLoading() {
        getForm();
    }

    // A page that reported a result replays the image and manager responses kept while the view
    // was being restored.
    private boolean shouldHandleFormLoaded() {
        return isViewRestored;
    }

    private void handleFormLoaded() {
        setImageResponseAfterEvaluateSuccess();
    }

    private void onScrolledToTask() {
        hideProgress();
    }

    /**
     * Listens only when both ids are set and sharing is allowed; updates arrive in
     * onPaperTrailLoaded.
     */
    private void setListenerForPaperTrail(final String formId, final String responseId) {

        Log.d("formview.txt", "fI: " + formId + " rId: " + responseId);
        if (formId != null && responseId != null && !formId.isEmpty() && !responseId.isEmpty() && canShare) {
            getFormViewHelper().setListenerForPaperTrailResponse(getContext(), formId, responseId, s -> onPaperTrailLoaded(s));
        }
    }

    /**
     * Before the page is marked loaded this only keeps the user and marks it loaded. Otherwise the
     * response takes managerPickResponse's id and one entry with the user's name, ids, role,
     * avatar, alias, department and location.
     */
    private void setSelectedMangerResponse(User user) {

        mSelectedMangerUser = user;
        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt", "set manager set response return");
            return;
        }
        Log.d("formview.txt", "set manager set response");
        FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(managerPickResponse, FormUserResponse.class);
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("userName", (user.getFirstName(false) + " " + user.getLastName(false)));
        userMap.put("userId", "" + user.getKey());
        userMap.put("designation", "" + user.getDesignation());
        userMap.put("avatar", "" + user.getAvatar());
        userMap.put("identifier", user.getIdentifier());
        userMap.put("alias", user.getAlias());
        userMap.put("department", user.getDepartment());
        userMap.put("location", user.getLocation());
        userMap.put("name", (user.getFirstName() + " " + user.getLastName()));
        ArrayList mappedManagerUserDetails = new ArrayList();
        mappedManagerUserDetails.add(userMap);
        // Without a pending pick request nothing is sent.
        if (formUserResponse == null)
            return;
        formUserResponse.setResponse(mappedManagerUserDetails);
        final String data = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);

        wvForm.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.LOGD("checkEvaluate", "2230");
                wvForm.evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(getBase64FromString(data)) + "')", null);
            }
        });
    }

    /**
     * Sets the title text and reapplies the toolbar colours.
     */
    private void setToolbarName(String name) {
        if (tvFormName != null) {
            tvFormName.setText(name);
        }
        setToolbarTitleColor();
    }

    /**
     * The bar takes the theme colour (none when it is empty). A dark one gets white title text
     * and the white back arrow. A light one gets dark text, a light status bar and the dark arrow.
     */
    private void setToolbarTitleColor() {
        String colorCode = ColorUtil.getColorCode(getContext());
        if (tvFormName != null) {
            if (toolbar != null && !colorCode.isEmpty()) {
                // A code without # gets one prepended before parsing.
                toolbar.setBackgroundColor(Color.parseColor(colorCode.contains("#") ? colorCode : "#" + colorCode));
            }
            // Dark colours use white text; light ones also get a light status bar, which needs M
            // or later.
            if (ColorUtil.isColorDark(colorCode)) {
                tvFormName.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                tvFormName.setTextColor(getResources().getColor(R.color.knColorPrimaryText));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setHomeAsUpIndicator(ColorUtil.isColorDark(colorCode) ? R.drawable.ic_arrow_back_white : R.drawable.ic_arrow_back);
            }
        }
    }

    /**
     * Loads the template first; the data is pushed when the page finishes loading.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(String formData, String responseData) {
        loadHtmlFromFirebase(formData, responseData);
    }

    /**
     * Two fetches run side by side: the definition, which loads the page, and the response record.
     * The record sets share state, location, section locations and parent link. When edits are
     * allowed and the record is marked isEditing, the edit copy's responses replace the stored
     * ones and are pushed to the page directly.
     */
    private void showDraftForms() {
        Log.e("responseJson", "draftFormStart " + formKey);
        if (formKey != null) {

            getFormViewHelper().getFormHashMap(getContext(), formKey).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) throws Exception {
                    hideProgress();
                    if (!task.isCancelled() && !task.isFaulted()) {

                        HashMap<String, Object> formHashMap = task.getResult();
                        // The definition's flags are applied before the page is loaded.
                        getSignaturedRequiredOrNot(formHashMap);
                        getShouldUploadOrNot(formHashMap);
                        getCanShareOrNot(formHashMap);
                        hasLocationQuestion(formHashMap);
                        isWorkFlow(formHashMap);
                        if (isAuditForm()) {
                            setFormNameInToolbar(formHashMap);
                        }
                        setListenerForPaperTrail(getFormKey(), getFormResponseKey());
                        if (formHashMap != null && formHashMap.containsKey("questions")) {
                            mFormMap = formHashMap;
                            setFormMap();

                            HashMap questions = (HashMap) formHashMap.get("questions");
                            String questionJSONstr = GsonWrapper.newInstance().toJson(formHashMap);
                            getLocationCaptureRequireOrNot(formHashMap);
                            setWebView(questionJSONstr, getEditedFormResponse(FormView.this));
                            setFormNameInToolbar(formHashMap);
                            Log.d("fResponse", "886 " + getEditedFormResponse(FormView.this));
                        } else {
                            tvSubmit.setVisibility(View.GONE);
                            showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
                        }

                    } else {

                        // A failed definition fetch returns RESULT_CANCELED with isArchived and
                        // closes the screen.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("isArchived", true);
                        getAppCompactActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                        onBackPressed();
                    }
                    return null;
                }
            });

        }

        // Runs even when formKey is null.
        getFormViewHelper().getFormResponseMap(getContext(), formKey, mFormResponseKey, userId).continueWith(new Continuation<HashMap<String, Object>, Object>() {
            @Override
            public Object then(Task<HashMap<String, Object>> task) throws Exception {

                if (task.getResult() != null) {
                    HashMap formResponseMap = task.getResult();
                    mFormResponseMap = formResponseMap;
                    checkSubmittedAt(getFormResponseMap());
                    // Coordinates are cast to Double as they are stored.
                    if (formResponseMap.containsKey("location") && formResponseMap.get("location") instanceof HashMap) {
                        HashMap locationMap = (HashMap) formResponseMap.get("location");
                        if (locationMap.containsKey("lat")) {
                            latitude = (Double) locationMap.get("lat");
                        }
                        if (locationMap.containsKey("lng")) {
                            longitude = (Double) locationMap.get("lng");
                        }
                    }
                    if (formResponseMap.containsKey("locations") && formResponseMap.get("locations") instanceof HashMap) {
                        HashMap locationMap = (HashMap) formResponseMap.get("locations");
                        mSectionsLocations = locationMap;
                    }
                    if (formResponseMap.containsKey("parentId") && formResponseMap.get("parentId") instanceof String) {
                        String parentId = (String) formResponseMap.get("parentId");
                        mFormLinkTaskIssueId = parentId;
                    }
                    if (formResponseMap.containsKey("parentType") && formResponseMap.get("parentType") instanceof String) {
                        String parentType = (String) formResponseMap.get("parentType");
                        mFormLinkType = parentType;
                    }

                    if (formResponseMap.containsKey("parentName") && formResponseMap.get("parentName") instanceof String) {
                        String parentName = (String) formResponseMap.get("parentName");
                        mFormLinkTaskIssueName = parentName;
                    }

                    boolean isEditing = false;
                    if (getFormResponseMap() != null && getFormResponseMap().get("isEditing") != null && getFormResponseMap().get("isEditing") instanceof Boolean) {
                        isEditing = (boolean) getFormResponseMap().get("isEditing");
                    }
                    // Editing resumes only when the definition allows edits and the record is
                    // marked isEditing.
                    if (canEdit && isEditing) {
                        showProgress();

                        // Set before the page finishes so onPageFinished skips its own push.
                        isEditingSubmittedForm = true;
                        Log.d("responseJson", "isEditingSubmittedForm" + isEditingSubmittedForm);
                        EventBus.getDefault().post(new FormEditingEvent(true));
                        findViewById(R.id.llEditing).setVisibility(View.VISIBLE);
                        if (getFormResponseMap() != null && getFormResponseMap().get("editId") != null && getFormResponseMap().get("editId") instanceof String) {
                            mSubmittedEditFormId = (String) getFormResponseMap().get("editId");
                        }
                        boolean isEditing1 = isEditing;
                        if (getFormResponseMap() != null && getFormResponseMap().get("isEditing") != null && getFormResponseMap().get("isEditing") instanceof Boolean) {
                            isEditing1 = (boolean) getFormResponseMap().get("isEditing");
                        }

                        if (getSubmittedEditFormId() != null && !getSubmittedEditFormId().isEmpty() && isEditing1) {

                            User mUser = DataUtils.getUser(getContext());
                            String userInfoBase64 = "";

                            String base64ConfigLocation = "";
                            if (getConfigLocation() != null) {
                                String configLocation = new JSONObject(getConfigLocation()).toString();
                                base64ConfigLocation = Base64.encodeToString(configLocation.getBytes(), Base64.DEFAULT);
                            }

                            HashMap<String, Object> userInfo = new HashMap<>();
                            if (mUser != null) {
                                userInfo.put("userId", mUser.getKey());
                                userInfo.put("userName", mUser.getFirstName() + " " + mUser.getLastName());
                                userInfo.put("avatar", mUser.getAvatar());
                                userInfo.put("designation", mUser.getDesignation());
                                userInfo.put("department", mUser.getDepartment());
                                userInfo.put("identifier", mUser.getIdentifier());
                                userInfoBase64 = Base64.encodeToString(getString(userInfo).getBytes(), Base64.DEFAULT);
                                userInfoBase64 = userInfoBase64.replaceAll("[\\n]", "");

                            }
                            String finalUserInfoBase641 = userInfoBase64;
                            String finalBase64ConfigLocation = base64ConfigLocation;
                            FormViewHelper.getEditFormResponse(getContext(), getFormKey(), getUserId(), getFormResponseKey(), getSubmittedEditFormId())
                                    .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                                        @Override
                                        public Object then(Task<HashMap<String, Object>> task) throws Exception {
                                            if (task.getResult() != null) {
                                                HashMap<String, Object> responseMap = task.getResult();

                                                if (responseMap.get("responses") != null) {
                                                    getFormResponseMap().put("responses", responseMap.get("responses"));

                                                    mFormResponseJSONStr = GsonWrapper.newInstance().toJson(getFormResponseMap());
                                                    Log.d("responseJson", "990 " + getFormResponseJsonStr());

                                                    if (getFormWebView() != null) {

                                                        // The first call sends empty definition and response
                                                        // strings with the editable flag; the second, 100 ms
                                                        // later, sends the real data.
                                                        getFormWebView().evaluateJavascript("javascript:updateFormDefinitionBase64('"
                                                                + finalUserInfoBase641 + "', '"
                                                                + JsonUtils.escapeString(getBase64FromString("")) + "', '"
                                                                + JsonUtils.escapeString(getBase64FromString("")) + "', '"
                                                                + JsonUtils.escapeString(fetchCustomFieldForWv()) + "',true,"
                                                                + getCaptureLocation() + ", '"
                                                                + JsonUtils.escapeString(finalBase64ConfigLocation) + "')", new ValueCallback<String>() {
                                                            @Override
                                                            public void onReceiveValue(String s) {
                                                                Log.d("evalRes", "" + s);
                                                                if (s != null && !s.equalsIgnoreCase("null")) {
                                                                    if (isViewRestored) {
                                                                        setImageResponseAfterEvaluateSuccess();
                                                                    }
                                                                }
                                                            }
                                                        });

                                                        Log.d("base64ConfigLocation", "" + finalBase64ConfigLocation);
                                                        getFormWebView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                getFormWebView().evaluateJavascript("javascript:updateFormDefinitionBase64('"
                                                                        + finalUserInfoBase641 + "', '"
                                                                        + JsonUtils.escapeString(getBase64FromString(getQuestionJSONstr())) + "', '"
                                                                        + JsonUtils.escapeString(getBase64FromString(getFormResponseJsonStr())) + "', '"
                                                                        + JsonUtils.escapeString(fetchCustomFieldForWv()) + "',true,"
                                                                        + getCaptureLocation() + ", '"
                                                                        + JsonUtils.escapeString(finalBase64ConfigLocation) + "')", new ValueCallback<String>() {
                                                                    @Override
                                                                    public void onReceiveValue(String s) {

                                                                        Log.d("evalRes", "" + s);
                                                                        if (s != null && !s.equalsIgnoreCase("null")) {
                                                                            if (isViewRestored) {
                                                                                setImageResponseAfterEvaluateSuccess();
                                                                            }
                                                                        }
                                                                        // One second after the real data, the overlay is
                                                                        // hidden and the page is told review(false).
                                                                        getFormWebView().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {

                                                                                hideProgress();
                                                                                getFormWebView().evaluateJavascript("javascript:review(false)", null);
                                                                            }
                                                                        }, 1000);
                                                                        mIsPageLoaded = true;
                                                                    }
                                                                });

                                                            }
                                                        }, 100);

                                                    }

                                                } else {
                                                    Log.d("responseJson", "edit response failed ");
                                                    // Without edit responses the page gets the stored
                                                    // data the usual way.
                                                    doOnPageLoaded(getQuestionJSONstr(), isEdit(), getFormResponseJsonStr());
                                                }
                                            } else {
                                                Log.d("responseJson", "edit response failed ");
                                                doOnPageLoaded(getQuestionJSONstr(), isEdit(), getFormResponseJsonStr());
                                            }
                                            return null;
                                        }
                                    });

                        }

                    }

                }
                return null;
            }
        });
    }

    /**
     * Saves the last field first; OK finishes the activity and cancel does nothing. Any exception
     * is ignored.
     */
    private void showErrorDialog(String title, String message) {
        try {

            submitLastInputFieldResponse();
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(),
                        title, message,
                        false, false,
                        new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                getAppCompactActivity().finish();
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
     * The third argument is the template URL. A non-null response means edit mode.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showForm(String questionJSONstr, String formResponseJSONStr, String editedFormResponse) {

        if (formResponseJSONStr != null) {
            loadWebView(questionJSONstr, formResponseJSONStr, editedFormResponse, true);
        } else {
            loadWebView(questionJSONstr, null, editedFormResponse, false);
        }

    }

    /**
     * After submit: workflow returns RESULT_OK with isWorkFlow, new and edit forms return
     * RESULT_OK, and others just finish. Without a live activity, or when showing the popup
     * throws, the same outcome runs at once.
     */
    private void showGamificationPopup() {
        try {
            if (getAppCompactActivity() != null && !getAppCompactActivity().isFinishing()) {
                Nugget nugget = new Nugget();
                nugget.setKey(formKey);
                nugget.setClassificationType("forms");
                nugget.setType("forms");

                GamificationPopupUtils.showGamificationAlert(getContext(), nugget, "popup", getContext().getString(R.string.gam_form_submit), "submitted", new GamificationPopupUtils.GamificationPopupListener() {
                    @Override
                    public void onOkClicked() {
                        if (isWorkflowEnabled) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("isWorkFlow", true);
                            getAppCompactActivity().setResult(Activity.RESULT_OK, returnIntent);
                            onBackPressed();
                        } else if (isNew) {
                            if (getAppCompactActivity() != null) {
                                getAppCompactActivity().setResult(Activity.RESULT_OK);
                                getAppCompactActivity().finish();
                            }
                        } else if (isEdit) {
                            if (getAppCompactActivity() != null) {
                                getAppCompactActivity().setResult(Activity.RESULT_OK);
                                getAppCompactActivity().finish();
                            }
                        }
                    }
                });
            } else {
                if (isWorkflowEnabled) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("isWorkFlow", true);
                    getAppCompactActivity().setResult(Activity.RESULT_OK, returnIntent);
                    onBackPressed();
                } else if (isNew) {

                    if (getAppCompactActivity() != null) {
                        getAppCompactActivity().setResult(Activity.RESULT_OK);
                        getAppCompactActivity().finish();
                    }
                } else if (isEdit) {

                    if (getAppCompactActivity() != null) {
                        getAppCompactActivity().setResult(Activity.RESULT_OK);
                        getAppCompactActivity().finish();
                    }
                } else {
                    onBackPressed();
                }
            }
        } catch (Exception e) {
            if (isWorkflowEnabled) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isWorkFlow", true);
                getAppCompactActivity().setResult(Activity.RESULT_OK, returnIntent);
                onBackPressed();
            } else if (isNew) {

                if (getAppCompactActivity() != null) {
                    getAppCompactActivity().setResult(Activity.RESULT_OK);
                    getAppCompactActivity().finish();
                }
            } else if (isEdit) {

                if (getAppCompactActivity() != null) {
                    getAppCompactActivity().setResult(Activity.RESULT_OK);
                    getAppCompactActivity().finish();
                }
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Shows the toast, then leaves straight away without waiting for its button.
     */
    private void showGamificationToast() {

        Nugget nugget = new Nugget();
        nugget.setKey(formKey);
        nugget.setClassificationType("forms");
        nugget.setType("forms");

        GamificationPopupUtils.showGamificationAlert(getContext(), nugget, "toast",
                getContext().getString(R.string.gam_form_submit),
                "submitted", new GamificationPopupUtils.GamificationPopupListener() {
                    @Override
                    public void onOkClicked() {

                    }
                });

        if (isNew) {
            if (getAppCompactActivity() != null) {
                getAppCompactActivity().setResult(Activity.RESULT_OK);
                getAppCompactActivity().finish();
            }
        } else if (isEdit) {

            if (getAppCompactActivity() != null) {
                getAppCompactActivity().setResult(Activity.RESULT_OK);
                getAppCompactActivity().finish();
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * True when a provider is on; otherwise shows a dialog that can open location settings, and
     * returns false.
     */
    private boolean showLocationAlert(Context context) {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (lm != null) {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            View v = LayoutInflater.from(getContext()).inflate(R.layout.location_info_alert, null);
            TextView tvTitle = v.findViewById(R.id.tvTitle);
            TextView tvMessage = v.findViewById(R.id.tvMessage);

            tvTitle.setText(R.string.location_turned_off);
            tvMessage.setText(getContext().getString(R.string.turn_on_location));

            TextView tvSettings = v.findViewById(R.id.tvSettings);
            TextView tvClose = v.findViewById(R.id.tvClose);

            dialog.setView(v);
            final AlertDialog alertDialog = dialog.create();

            if (alertDialog != null && alertDialog.getWindow() != null) {

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvSettings.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(myIntent);
                    }
                });

                tvClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }

            return false;
        }

        return true;
    }

    /**
     * Dims the page and blocks edit while fetching; a 5 s fallback restores both even if the fetch
     * is still running.
     */
    private void showLocationFetchProgress() {
        if (mLocationFetchProgressBar != null) {
            mLocationFetchProgressBar.setVisibility(View.VISIBLE);
        }
        if (wvForm != null) {
            wvForm.setAlpha(0.4f);
        }
        if (tvEdit != null) {
            tvEdit.setClickable(false);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                hideLocationFetchProgress();
            }
        }, 5000);
    }

    /**
     * Both buttons only close the dialog.
     */
    private void showLocationNotFoundDialog(String title, String message) {
        try {

            if (!getAppCompactActivity().isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(),
                        title, message,
                        false, false,
                        new AlertDialogHelper.OkCancelListener() {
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

    /**
     * Cancel closes the activity; OK only closes the dialog.
     */
    private void showNoInternetDialogWhenDraftOpenedWithoutSyncingInOnlineOnce() {
        try {

            if (!getAppCompactActivity().isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(),
                        R.string.wait, R.string.close,
                        R.string.timeout, R.string.taking_more_time_out,
                        true, true,
                        new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                            }

                            @Override
                            public void onCancelClicked() {
                                try {
                                    getAppCompactActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Do NOTHING
        }
    }

    /**
     * Needs processingDialog to exist already.
     */
    private void showProcessProgressDialog() {
        if (processingDialog.getWindow() != null) {
            processingDialog.setCancelable(false);
            processingDialog.show();
        }
    }

    /**
     * Creates the dialog on first use and reuses it; errors are logged.
     */
    private void showProcessingProgress() {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                if (processingDialog == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getAppCompactActivity());
                    View layout = LayoutInflater.from(getAppCompactActivity()).inflate(R.layout.custom_progress_layout, null);
                    TextView tvText = layout.findViewById(R.id.tvLoaderText);
                    tvText.setText(R.string.processing_please_wait);
                    dialogBuilder.setView(layout);
                    processingDialog = dialogBuilder.create();
                    if (processingDialog.getWindow() != null) {
                        processingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    }
                    showProcessProgressDialog();
                } else {
                    showProcessProgressDialog();
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE("formview.txt", e.getMessage());
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }
    FormShareEvent formShareEvent = new FormShareEvent();
    FormShareEvent pendingFormShareEvent;

    /**
     * Receives PDF upload results. Failure sends an empty response for the id; success sends the
     * download URL.
     */
    public class PdfUploadReceiver extends ResultReceiver {

        public PdfUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (resultData != null) {
                boolean isFailed = resultData.getBoolean("failed");
                String pdfResponseId = resultData.getString("pdfResponseId");
                Log.d("formview.txt","Id "+ pdfResponseId);
                if (isFailed) {
                    FormView.forwardSubmitPdfResponse(FormView.this, pdfResponseId, true);
                } else {

                    String pdfUrl = resultData.getString("pdfUrl");
                    Log.d("formview.txt", "videoUrl " + pdfUrl);
                    // Resolves to submitPdfResponse(String, String, boolean) with the URL as the
                    // value.
                    FormView.callSubmitPdfResponse(FormView.this, pdfUrl, pdfResponseId, false);
                }

            }
        }
    }

    /**
     * Ignored after cancel or once the WebView is gone. Failure sends an empty video response;
     * success sends the URL.
     */
    public class VideoUploadReceiver extends ResultReceiver {

        public VideoUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (FormView.isVideoUploadCancelled(FormView.this))
                return;

            if (FormView.getFormWebView(FormView.this) == null)
                return;
            if (resultData != null) {
                boolean isFailed = resultData.getBoolean("failed");
                String videoResponseId = resultData.getString("videoResponseId");
                resultData.getString("md5");
                Log.d("formview.txt","videoId "+ videoResponseId);
                if (isFailed) {
                    FormView.callSubmitVideoResponse(FormView.this, null, videoResponseId, true);
                } else {

                    String videoUrl = resultData.getString("videoUrl");
                    Log.d("formview.txt", "videoUrl " + videoUrl);
                    FormView.callSubmitVideoResponse(FormView.this, videoUrl, videoResponseId, false);
                }

            }
        }
    }

    /**
     * Save needs a drawing; it closes the dialog, converts the drawing and sends it with the
     * page's request. Close discards; clear empties the canvas. The dialog cannot be cancelled by
     * tapping outside.
     */
    private void showSignatureDialog(final String responseId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.signature_dialog, null);
        final SignatureView signatureView = view.findViewById(R.id.signatureView);
        final ImageView ivClose = view.findViewById(R.id.ivClose);
        final TextView tvClear = view.findViewById(R.id.tvClear);
        final TextView tvSave = view.findViewById(R.id.tvSave);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog != null && alertDialog.getWindow() != null) {

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            alertDialog.setCancelable(false);
            ivClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            tvClear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signatureView != null)
                        signatureView.clearCanvas();
                }
            });
            tvSave.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signatureView != null) {
                        if (signatureView.isBitmapEmpty()) {
                            showToast(getContext().getString(R.string.enter_signature));
                        } else {
                            alertDialog.dismiss();
                            FormView.callSaveSignatureAsBase64String(FormView.this, signatureView);
                            if (FormView.getSignatureStr(FormView.this) != null && !FormView.getSignatureStr(FormView.this).isEmpty()) {
                                // The request JSON and the Base64 bitmap are passed in that order;
                                // the forwarder's parameter names do not match these roles.
                                FormView.callSubmitSignatureResponse(FormView.this, responseId, FormView.getSignatureStr(FormView.this));
                            }
                        }
                    }
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Each known negative code gets its own title and message in a dialog that closes the screen
     * on OK; other codes show nothing.
     */
    private void showWebViewError(int errorCode, String description) {

        Log.d("pageError", errorCode + " " + description);

        String errodMsg = getContext().getString(R.string.error);
        String descMsg = getContext().getString(R.string.error_retrieving_data);
        if (errorCode == -4) {
            showErrorDialog("Auth Error", "User authentication failed on server");
        } else if (errorCode == -8) {
            showErrorDialog("Connection Timeout", "The server is taking too much time to communicate. Try again later.");
        } else if (errorCode == -15) {
            showErrorDialog("Too Many Requests", "Too many requests during this load");
        } else if (errorCode == -1) {
            showErrorDialog("Unknown Error", "Generic error");
        } else if (errorCode == -12) {
            showErrorDialog("Malformed URL", "Check entered URL..");
        } else if (errorCode == -6) {
            showErrorDialog("Connection", "Failed to connect to the server");
        } else if (errorCode == -11) {
            showErrorDialog("SSL Handshake Failed", "Failed to perform SSL handshake");
        } else if (errorCode == -5) {
            showErrorDialog("Proxy Auth Error", "User authentication failed on proxy");
        } else if (errorCode == -9) {
            showErrorDialog("Redirect Loop Error", "Too many redirects");
        } else if (errorCode == -3) {
            showErrorDialog("Auth Scheme Error", "Unsupported authentication scheme (not basic or digest)");
        } else if (errorCode == -10) {
            showErrorDialog("URI Scheme Error", "Unsupported URI scheme");
        } else if (errorCode == -13) {
            showErrorDialog("File", "Generic file error");
        } else if (errorCode == -14) {
            showErrorDialog("File", "File not found");
        } else if (errorCode == -7) {
            showErrorDialog("IO Error", "The server failed to communicate. Try again later.");
        }
    }

    /**
     * URLs go through FormDataHolder; the intent's own list is empty.
     */
    private void startImageActivity(ArrayList<String> images, long clickedImagePosition) {

        Intent intent = new Intent(getContext(), CarouselActivity.class);
        intent.putStringArrayListExtra("urls", new ArrayList<String>());
        FormDataHolder.setImageUrls(images);
        intent.putExtra("POS", (int) clickedImagePosition);
        getContext().startActivity(intent);
    }

    /**
     * Hands the users through FormDataHolder; the result comes back under 26.
     */
    private void startMangerActivity(ArrayList<User> managerSet) {
        Intent intent = new Intent(getContext(), GroupMemberListActivity.class);
        intent.putExtra("page_title", "Send Form");
        intent.putExtra("workFlowShare", true);
        intent.putExtra("isFromLeaveRequest", true);
        FormDataHolder.setFormSharingMobilelUsersData(managerSet);
        getAppCompactActivity().startActivityForResult(intent, 26);
    }

    /**
     * Restricts the search to the given users and groups when either list is non-empty; the result
     * comes back under 121.
     */
    private void startRecentUserActivity(ArrayList<User> recentUsers, ArrayList<String> recentGroups) {

        Intent intent = new Intent(getContext(), UserSearchActivity.class);
        if (recentUsers != null && recentUsers.size() > 0) {
            FormDataHolder.setUsers(recentUsers);
            intent.putExtra("restrictUser", true);
        }
        if (recentGroups != null && recentGroups.size() > 0) {
            FormDataHolder.setGroups(recentGroups);
            intent.putExtra("restrictGroup", true);
        }
        intent.putExtra("singleSelect", true);
        intent.putExtra("showOnlyUsers", true);
        intent.putExtra("viewName", "form_send_next");
        getAppCompactActivity().startActivityForResult(intent, 121);
    }

    /**
     * After 1 s, unless cancelled: build the placeholder, then start the upload. The placeholder
     * call returns before touching the page, since a null URL without the upload flag sends
     * nothing there, but it sets the storage path the intent carries. Example: contentKind .pdf
     * names the file form_<time>.pdf.
     */
    private void startServiceToUploadContent(final String actualContentPath, final boolean isFromCamera, final String contentType, final String contentKind, final String mimeType, final String fileName, final String contentResponseId) {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FormView.accessIsOtherFileUploadCancelled(FormView.this))
                    return;

                FormView.callSubmitMediaContentResponse(FormView.this, null, FormView.getContentResponseId(FormView.this), false,contentType,contentKind,mimeType,fileName);
                Intent pdfIntennt = new Intent(getContext(), ContentUploadService.class);

                pdfIntennt.putExtra("receiverTag", new ContentUploadReceiver(new Handler(Looper.getMainLooper())));
                pdfIntennt.putExtra("contentType", contentType);
                pdfIntennt.putExtra("actualContentPath", actualContentPath);
                pdfIntennt.putExtra("contentResponseId", FormView.getContentResponseId(FormView.this));
                pdfIntennt.putExtra("isFromCamera", isFromCamera);
                pdfIntennt.putExtra("gsStoragePath", FormView.getGsContentStoragePath(FormView.this));
                pdfIntennt.putExtra("mimeType", mimeType);
                pdfIntennt.putExtra("fileName", fileName);
                // The md5 is taken from the storage path, not from the file content.
                pdfIntennt.putExtra("md5", Md5Utils.md5(FormView.getGsContentStoragePath(FormView.this)));
                // O and later need startForegroundService, except on Xiaomi devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !FormView.isXiaomiDevice(FormView.this))
                    getContext().startForegroundService(pdfIntennt);
                else
                    // call background service
                    getContext().startService(pdfIntennt);

            }
        }, 1000);
    }

    /**
     * Keeps its arguments for replay. Before the page is marked loaded it only marks it and
     * returns. Otherwise, on the UI thread, the local path goes to the page as the response with
     * its md5, then the seven-argument overload starts the upload.
     */
    private void startServiceToUploadImage(final String actualImagePath, final boolean isFromCamera, final boolean isFromFormSubmit,final String contentType,final String mimeType, final String md5String) {
        mImageUploadActualPath = actualImagePath;
        mImageUploadFromCamera = isFromCamera;
        mImageUploadResponseSubmitted = isFromFormSubmit;
        mImageUploadContentType = contentType;
        mImageUploadExtension = mimeType;
        mImageUploadMd5String = md5String;

        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt","startServiceToUploadImage return");
            Log.d("formview.txt",mImageUploadActualPath+"");
            // Page not marked as loaded yet: keep the arguments and mark it as loaded
            return;
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitImageContentResponseMD5(
                        actualImagePath,
                        "",
                        FormView.getContentResponseId(FormView.this),
                        isFromFormSubmit,
                        contentType,
                        mimeType,
                        md5String);
                // An empty md5 is replaced by the hash of mGsContentPath, which the call above has
                // just set.
                startServiceToUploadImage(actualImagePath, isFromCamera, isFromFormSubmit, contentType, mimeType,
                        md5String.isEmpty() ? Md5Utils.md5(mGsContentPath) : md5String, mGsContentPath);
            }
        });
    }

    /**
     * After 1 s the placeholder builds the storage path, then PDFuploadService starts with the
     * URI, path and response id.
     */
    private void startServiceToUploadPdf(final String actualPdfPath, final Uri pdfUri) {

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FormView.forwardSubmitPdfResponse(FormView.this, FormView.getPdfResponseId(FormView.this), false);
                Intent pdfIntennt = new Intent(getContext(), PDFuploadService.class);

                pdfIntennt.putExtra("receiverTag", new PdfUploadReceiver(new android.os.Handler()));
                pdfIntennt.putExtra("pdfUri", pdfUri);
                pdfIntennt.putExtra("actualPdfPath", actualPdfPath);
                pdfIntennt.putExtra("pdfResponseId", FormView.getPdfResponseId(FormView.this));
                pdfIntennt.putExtra("pdfStorageRefPath", FormView.getGSPdftoragePath(FormView.this));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !FormView.isXiaomiDevice(FormView.this))
                    getContext().startForegroundService(pdfIntennt);
                else
                    // call background service
                    getContext().startService(pdfIntennt);

            }
        }, 1000);

    }

    /**
     * After 1 s, unless cancelled, the placeholder sets GSVideostoragePath without touching the
     * page, then VideoUploadService starts with it.
     */
    private void startServiceToUploadVideo(final String actualVideoPath, final boolean isVideoFromCamera, final String videoStoragePath) {

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FormView.isVideoUploadCancelled(FormView.this))
                    return;
                FormView.callSubmitVideoResponse(FormView.this, null, FormView.getVideoResponseId(FormView.this), false);

                Intent videoIntent = new Intent(getContext(), VideoUploadService.class);

                videoIntent.putExtra("receiverTag", new VideoUploadReceiver(new android.os.Handler()));
                videoIntent.putExtra("actualVideoPath", actualVideoPath);
                videoIntent.putExtra("videoResponseId", FormView.getVideoResponseId(FormView.this));
                videoIntent.putExtra("isVideoFromCamera", isVideoFromCamera);
                videoIntent.putExtra("videoStorageRefPath", FormView.getGSVideostoragePath(FormView.this));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !FormView.isXiaomiDevice(FormView.this))
                    getContext().startForegroundService(videoIntent);
                else
                    // call background service
                    getContext().startService(videoIntent);

            }
        }, 1000);

    }

    /**
     * Single-select search limited to the given users and groups; the result comes back under 121.
     */
    private void startUserSearchActivity(ArrayList<User> managerSet, ArrayList<String> managerGroupIds) {
        Intent intent = new Intent(getContext(), UserSearchActivity.class);
        intent.putExtra("singleSelect", true);
        if (managerSet != null && managerSet.size() > 0) {
            FormDataHolder.setUsers(managerSet);
            intent.putExtra("restrictUser", true);
        }
        if (managerGroupIds != null && managerGroupIds.size() > 0) {
            FormDataHolder.setGroups(managerGroupIds);
            intent.putExtra("restrictGroup", true);
        }
        getAppCompactActivity().startActivityForResult(intent, 121);
    }

    private void startVideoActivity(String videoUrl) {
        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("media_url", videoUrl);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * Mirrors an answer into recentFormResponse; ids with a slash go to a slot of a list, others
     * are stored whole. Requests without an id are skipped.
     */
    private void storeSentResponeToRestore(String response) {
        FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(response, FormUserResponse.class);
        if (formUserResponse != null && formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
            if (formUserResponse.getId().contains("/")) {
                // its has a gs kind of storage path
                try {
                    resolveImageVideoKey(formUserResponse.getId(), formUserResponse.getResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // no need to use google storage path
                if (formUserResponse.getResponse() != null)
                    recentFormResponse.put(formUserResponse.getId(), formUserResponse.getResponse());
            }
        }
    }

    /**
     * Keeps a copy for replay. Before the page is marked loaded it returns; otherwise the copy is
     * cleared so no replay repeats, and the images are encoded off the UI thread and sent with
     * their storage data.
     */
    private void submitArrayOfResponse(final ArrayList<Uri> imageUris, final String responseId, final String contentType, final String mimeType) {
        mImageUriList = new ArrayList<>(imageUris);
        mBgImageResponseId = responseId;
        Log.d("formview.txt",mBgImageResponseId+" "+mImageUriList.size()+"");
        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt","submitArrayOfResponse return");
            Log.d("formview.txt",mBgImageResponseId+" "+mImageUriList.size()+"");
            // Page not marked as loaded yet: keep the arguments and mark it as loaded
            return;
        }

        mImageUriList.clear();
        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                return FormViewHelper.getBase64FromImageUri(getContext(), imageUris);
            }
        }).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) throws Exception {
                FormView.callHideTransparentProgress(FormView.this);
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null) {
                        FormView.callSubmitImageResponseMd5AfterBase64(FormView.this, imageUris, task.getResult(), responseId, contentType, mimeType);
                    } else
                        showToast(R.string.couldnot_upload_image);
                } else
                    showToast(R.string.couldnot_upload_image);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same as submitArrayOfResponse but encodes the given bitmaps, which are also stashed per URI.
     */
    private void submitArrayOfResponseBitMaps(final ArrayList<Uri> imageUris,final ArrayList<Bitmap> bitmaps, final String responseId, final String contentType, final String mimeType) {
        mImageUriList = new ArrayList<>(imageUris);
        mBgImageResponseId = responseId;
        Log.d("formview.txt",mBgImageResponseId+" "+mImageUriList.size()+"");
        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt","submitArrayOfResponse return");
            Log.d("formview.txt",mBgImageResponseId+" "+mImageUriList.size()+"");
            // Page not marked as loaded yet: keep the arguments and mark it as loaded
            return;
        }

        mImageUriList.clear();
        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                return FormViewHelper.getBase64FromBitMap(getContext(), bitmaps);
            }
        }).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) throws Exception {
                FormView.callHideTransparentProgress(FormView.this);
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null) {
                        FormView.callSubmitImageResponseMd5AfterBase64(FormView.this, imageUris,bitmaps, task.getResult(), responseId, contentType, mimeType);
                    } else
                        showToast(R.string.couldnot_upload_image);
                } else
                    showToast(R.string.couldnot_upload_image);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Without form submit and with a null URL the response lists the new storage path; with form
     * submit it is empty. The map keeps the rebuilt JSON.
     */
    private void submitContentResponse(String contentUrl, final String responseId, final boolean isFromFormSubmit, String contentTypeDisplayText, String mimetype) {

        if (mContentResponseStrMap != null) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(mContentResponseStrMap.get(responseId), FormUserResponse.class);
            if (formUserResponse != null) {
                final ArrayList<String> storedresponseList = new ArrayList<>();
                final ArrayList<String> updatedArrayList = new ArrayList<>();
                mGsContentStorageRef = getGsPathForContentUpload(formUserResponse.getId(), contentTypeDisplayText, mimetype);
                mGSContentStoragePath = mGsContentStorageRef.getPath();
                mGsContentPath = mGsContentStorageRef.toString();

                if (!isFromFormSubmit) {
                    if (contentUrl == null) {
                        updatedArrayList.add(mGsContentPath);
                    } else {
                        for (Object mediaContentData : storedresponseList) {
                            if (mediaContentData != null && mediaContentData instanceof LinkedTreeMap) {
                                LinkedTreeMap<String, Object> responseMap = (LinkedTreeMap) mediaContentData;
                                if (responseMap.containsKey("url")) {
                                    if (responseMap.get("url") instanceof String) {
                                        updatedArrayList.add((String) responseMap.get("url"));
                                    }
                                }
                            }
                        }
                    }
                }
                formUserResponse.setResponse(updatedArrayList);
                final String response = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
                Log.d("FormView", "VideoResponse " + response);
                mContentResponseStrMap.put(responseId, GsonWrapper.newInstance().toJson(formUserResponse));

                wvForm.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.LOGD("checkEvaluate","3134");
                        FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, response)) + "')", null);
                    }
                });
            }
        }
    }

    private void submitForm() {
        submitForm(false);
    }

    private void submitImageContentResponseMD5(String imageUrl, final String responseBase64, final String responseId, final boolean isFromFormSubmit, String contentType, String mimetype, String md5String) {
        if (mContentResponseStrMap != null) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(mContentResponseStrMap.get(responseId), FormUserResponse.class);
            if (formUserResponse != null) {
                final ArrayList<Object> updatedArrayList = new ArrayList<>();

                mGsContentStorageRef = getGsPathForContentUpload(formUserResponse.getId(), contentType, mimetype);
                mGSContentStoragePath = mGsContentStorageRef.getPath();
                mGsContentPath = mGsContentStorageRef.toString();
                if (md5String.isEmpty()) {
                    md5String = Md5Utils.md5(mGsContentPath);
                }

                if (!isFromFormSubmit) {
                    HashMap<String, Object> mediaContent = new HashMap<>();
                    if (imageUrl == null) {
                        mediaContent.put("url", "data:image/jpeg;base64," + responseBase64);
                        mediaContent.put("md5",md5String);
                        updatedArrayList.add(mediaContent);
                    } else {
                        mediaContent.put("url", imageUrl);
                        mediaContent.put("md5", md5String);
                        updatedArrayList.add(mediaContent);

                    }
                }
                Log.d("md5String", (imageUrl == null ? "image 1: " : "2: ")+md5String);
                formUserResponse.setResponse(updatedArrayList);
                final String response = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
                Log.d("FormView", "VideoResponse " + response);
                mContentResponseStrMap.put(responseId, GsonWrapper.newInstance().toJson(formUserResponse));

                if (wvForm == null)
                    return;
                wvForm.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.LOGD("checkEvaluate","3134");
                        FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, response)) + "')", null);
                    }
                });
            }
        }
    }

    private void submitImageResponseMd5AfterBase64(ArrayList<Uri> imageUris, ArrayList<String> responseBase64, String responseId, String contentType, String mimeType) {
        submitImageResponseMd5AfterBase64(imageUris, null, responseBase64, responseId, contentType, mimeType);
    }

    /**
     * Only updates when a progress dialog is showing.
     */
    private void updateProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Uploads the picked PDF from its URI; the path string is only passed along.
     */
    private void uploadPdfFile(Intent intent) {
        if (intent != null) {
            // Files above 15 MB are rejected
            if (getFileSize(intent.getData()) > 1.5E07) {
                showToast(R.string.chat_pdf_size_alert);
                return;
            }
            Uri data = intent.getData();
            startServiceToUploadPdf(data.getPath(), data);
        }
    }

    /**
     * Zero is PackageManager.PERMISSION_GRANTED; below M, install-time grants count as granted.
     */
    private boolean writeAndReaPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            return getContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0
                    && getContext().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0;
        }
        return true;
    }

    /**
     * Empty body; a call with a boolean second argument resolves to the overload further below.
     */
    private void submitPdfResponse(String responseKey, String fileName) {
    }

    // Function that is used to submit the video response to the javascript method.
    private void submitVideoResponse(String url, String responseKey, boolean isUpload) {
        if (videoResposeStrMap != null) {
            FormUserResponse response = GsonWrapper.newInstance().fromJson(videoResposeStrMap.get(responseKey), FormUserResponse.class);
            if (response != null) {
                ArrayList<String> list = new ArrayList<>();
                mGsVideoStorageRef = getGsPathForVideoUpload(response.getId());
                GSVideostoragePath = mGsVideoStorageRef.getPath();
                mGsVideoPath = mGsVideoStorageRef.toString();
                if (!isUpload) {
                    if (url == null) {
                        list.add(mGsVideoPath);
                    } else {
                        list.add(url);
                    }
                }
                response.setResponse(list);
                String json = new GsonBuilder().disableHtmlEscaping().create().toJson(response);
                Log.d("FormView", "VideoResponse "+json);
                // A null URL without the upload flag builds the path but sends nothing; failure
                // sends an empty list and success the URL.
                if (url != null || isUpload) {

                    wvForm.post(new Runnable() {
                        public void run() {
                            LogUtils.LOGD("checkEvaluate", "3069");
                            FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, json)) + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    });
                }
            }
        }
    }

    // Function that is used to submit the media content response to the javascript method.
    private void submitMediaContentResponse(String url, String responseKey, boolean isUpload, String fileExt, String type, String mimeType, String fileName) {
        if (mContentResponseStrMap != null) {
            FormUserResponse response = GsonWrapper.newInstance().fromJson(mContentResponseStrMap.get(responseKey), FormUserResponse.class);
            if (response != null) {
                ArrayList<Object> list = new ArrayList<>();
                HashMap<String, String> map = new HashMap<>();
                // The last argument names the storage file suffix; from the receiver it is
                // getContentExtension's result.
                mGsContentStorageRef = getGsPathForContentUpload(response.getId(), fileExt, type);
                mGSContentStoragePath = mGsContentStorageRef.getPath();
                mGsContentPath = mGsContentStorageRef.toString();
                if (!isUpload) {
                    if (url == null) {
                        map.put("url", mGsContentPath);
                    } else {
                        map.put("url", url);
                    }
                }
                map.put("mime", mimeType);
                map.put("fileName", fileName);
                list.add(map);
                response.setResponse(list);
                String json = new GsonBuilder().disableHtmlEscaping().create().toJson(response);
                Log.d("FormView", "contentResponse "+json);
                // As with video, a null URL without the upload flag stops here after setting the
                // path.
                if (url == null) {
                    if (!isUpload) {
                        return;
                    }
                }

                if (wvForm == null) return;

                wvForm.post(new Runnable() {
                    public void run() {
                        LogUtils.LOGD("checkEvaluate", "3405");
                        FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, json)) + "')", null);
                    }
                });
            }
        }
    }

    // Function that is used to submit the media content response with its md5 to the javascript method.
    private void submitMediaContentResponseWithMD5(String url, String responseKey, boolean isUpload, String fileExt, String type, String mimeType, String fileName, String md5) {
        if (mContentResponseStrMap != null) {
            FormUserResponse response = GsonWrapper.newInstance().fromJson(mContentResponseStrMap.get(responseKey), FormUserResponse.class);
            if (response != null) {
                ArrayList<Object> list = new ArrayList<>();
                HashMap<String, String> map = new HashMap<>();
                mGsContentStorageRef = getGsPathForContentUpload(response.getId(), fileExt, type);
                mGSContentStoragePath = mGsContentStorageRef.getPath();
                mGsContentPath = mGsContentStorageRef.toString();
                String md5String = "" ;
                if(md5.isEmpty()) {
                     md5String = Md5Utils.md5(mGSContentStoragePath) ;
                }
                else {
                    md5String= md5 ;
                }
                if(url==null)
                    Log.d("md5String","file 1: "+md5String) ;
                else
                    Log.d("md5String","2: "+md5String) ;
                if (!isUpload) {
                    if (url == null) {
                        map.put("url", mGsContentPath);
                        map.put("md5", md5String);
                    } else {
                        map.put("url", url);
                        map.put("md5", md5String);
                    }
                }
                map.put("mime", mimeType);
                map.put("fileName", fileName);
                list.add(map);
                response.setResponse(list);
                String json = new GsonBuilder().disableHtmlEscaping().create().toJson(response);
                Log.d("FormView", "contentResponse "+json);

                if (wvForm == null) return;

                wvForm.post(new Runnable() {
                    public void run() {
                        LogUtils.LOGD("checkEvaluate", "3405");
                        FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, json)) + "')", null);
                    }
                });
            }
        }
    }

    /**
     * Like submitVideoResponse, but each entry carries an md5, and the response is sent even for a
     * null URL.
     */
    private void submitVideoResponseWithMd(String url, String responseKey, boolean isUpload,String md5) {
        if (videoResposeStrMap != null) {
            FormUserResponse response = GsonWrapper.newInstance().fromJson(videoResposeStrMap.get(responseKey), FormUserResponse.class);
            if (response != null) {
                ArrayList<Object> list = new ArrayList<>();
                mGsVideoStorageRef = getGsPathForVideoUpload(response.getId());
                GSVideostoragePath = mGsVideoStorageRef.getPath();
                mGsVideoPath = mGsVideoStorageRef.toString();
                if (!isUpload) {
                    HashMap<String, String> map = new HashMap<>();
                    if(md5.isEmpty()) {
                        md5 = Md5Utils.md5(GSVideostoragePath) ;
                    }
                    if (url == null) {
                        map.put("url",mGsVideoPath);
                        map.put("md5",md5);
                        list.add(map);
                    }
                    else {
                        map.put("url",url);
                        map.put("md5",md5);
                        list.add(map);
                    }
                }
                if(url==null)
                    Log.d("md5String","video 1: "+md5) ;
                else
                    Log.d("md5String","2: "+md5) ;
                response.setResponse(list);
                String json = new GsonBuilder().disableHtmlEscaping().create().toJson(response);
                Log.d("FormView", "VideoResponse "+json);
                    wvForm.post(new Runnable() {
                        public void run() {
                            LogUtils.LOGD("checkEvaluate", "3333");
                            FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, json)) + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    });
            }
        }
    }

    // Static accessors used by the nested callbacks of this view.
    static Boolean accessIsCaptureLocation(FormView view) {
        return view.isCaptureLocation;
    }

    static void accessSetEditingSubmittedForm(FormView view, boolean isEditingSubmittedForm) {
        view.isEditingSubmittedForm = isEditingSubmittedForm;
    }

    static void accessOnImageClicked(FormView view) {
        view.onImageClicked();
    }

    static boolean accessIsEdit(FormView view) {
        return view.isEdit;
    }

    static void accessSetOtherFileUploadCancelled(FormView view, boolean isOtherFileUploadCancelled) {
        view.isOtherFileUploadCancelled = isOtherFileUploadCancelled;
    }

    static void accessOnPDFAttachmentClicked(FormView view) {
        view.onPDFAttachmentClicked();
    }

    static boolean accessIsEditingSubmittedForm(FormView view) {
        return view.isEditingSubmittedForm;
    }

    static void accessSetStartRecorded(FormView view, boolean isStartRecorded) {
        view.isStartRecorded = isStartRecorded;
    }

    static void accessOnQRselected(FormView view) {
        view.onQRselected();
    }

    static boolean accessIsFromNotification(FormView view) {
        return view.isFromNotification;
    }

    static void accessSetVideoUploadCancelled(FormView view, boolean isVideoUploadCancelled) {
        view.isVideoUploadCancelled = isVideoUploadCancelled;
    }

    static void accessOnSentToNextClicked(FormView view, FormUserResponse response) {
        view.onSentToNextClicked(response);
    }

    static boolean accessIsNew(FormView view) {
        return view.isNew;
    }

    static void accessSetWebViewCrashed(FormView view, boolean isWebViewCrashed) {
        view.isWebViewCrashed = isWebViewCrashed;
    }

    static void accessOnSubmitClicked(FormView view) {
        view.onSubmitClicked();
    }

    static boolean accessIsOtherFileUploadCancelled(FormView view) {
        return view.isOtherFileUploadCancelled;
    }

    static void accessSetLatitude(FormView view, double latitude) {
        view.latitude = latitude;
    }

    static void accessOnSubmitClickedWithFlag(FormView view, boolean flag) {
        view.onSubmitClicked(flag);
    }

    static boolean accessIsReceivedForm(FormView view) {
        return view.isReceivedForm;
    }

    static void accessSetLongitude(FormView view, double longitude) {
        view.longitude = longitude;
    }

    static void accessOnUploadVideoClicked(FormView view) {
        view.onUploadVideoClicked();
    }

    static void callDoOnPageLoaded(FormView view, String questionJson, boolean isEditMode, String responseJson) {
        view.doOnPageLoaded(questionJson, isEditMode, responseJson);
    }

    static AppCompatActivity callGetAppCompactActivity(FormView view) {
        return view.getAppCompactActivity();
    }

    static String callGetBase64FromString(FormView view, String text) {
        return view.getBase64FromString(text);
    }

    static String callGetContentExtension(FormView view, String contentType) {
        return view.getContentExtension(contentType);
    }

    static ArrayList<String> callGetGroupIds(FormView view, ArrayList<HashMap<String, Object>> pairs) {
        return view.getGroupIds(pairs);
    }

    static void callOnImage(FormView view, int source) {
        view.onImage(source);
    }

    static void callOnVideo(FormView view, int method) {
        view.onVideo(method);
    }

    static void callPreviewIfValid(FormView view) {
        view.previewIfValid();
    }

    static void callRemoveFormTemplateTimeout(FormView view) {
        view.removeFormTemplateTimeout();
    }

    static void callRemoveInitialTimeout(FormView view) {
        view.removeInitialTimeout();
    }

    static void callResolveFormMap(FormView view, HashMap<String, Object> formMap, UserForm userForm) {
        view.resolveFormMap(formMap, userForm);
    }

    static void callSaveImageUri(FormView view, ArrayList<Uri> imageUris) {
        view.saveImageUri(imageUris);
    }

    static void callSaveSignatureAsBase64String(FormView view, SignatureView signatureView) {
        view.saveSignatureAsBase64String(signatureView);
    }

    static void callSetFormMap(FormView view) {
        view.setFormMap();
    }

    static void callSetWebView(FormView view, String formData, String responseData) {
        view.setWebView(formData, responseData);
    }

    /**
     * Resolves to the showDraftForms overload that takes the completion source.
     */
    static void callShowDraftFormsWithSource(FormView view, TaskCompletionSource<Void> source) {
        view.showDraftForms(source);
    }

    static void callShowErrorDialog(FormView view, String title, String message) {
        view.showErrorDialog(title, message);
    }

    static void callShowForm(FormView view, String questionJSONstr, String formResponseJSONStr, String editedFormResponse) {
        view.showForm(questionJSONstr, formResponseJSONStr, editedFormResponse);
    }

    static void callShowGamificationToast(FormView view) {
        view.showGamificationToast();
    }

    static void callShowProgress(FormView view) {
        view.showProgress();
    }

    static void callShowSignatureDialog(FormView view, String responseId) {
        view.showSignatureDialog(responseId);
    }

    static void callShowWebViewError(FormView view, int errorCode, String description) {
        view.showWebViewError(errorCode, description);
    }

    static void callSignaturedRequiredOrNot(FormView view, HashMap<String, Object> formMap) {
        view.getSignaturedRequiredOrNot(formMap);
    }

    static void callShouldUploadOrNot(FormView view, HashMap<String, Object> formMap) {
        view.getShouldUploadOrNot(formMap);
    }

    static void callLocationCaptureRequireOrNot(FormView view, HashMap<String, Object> formMap) {
        view.getLocationCaptureRequireOrNot(formMap);
    }

    static void callStartImageActivity(FormView view, ArrayList<String> images, long clickedImagePosition) {
        view.startImageActivity(images, clickedImagePosition);
    }

    static void callStartRecentUserActivity(FormView view, ArrayList<User> recentUsers, ArrayList<String> recentGroups) {
        view.startRecentUserActivity(recentUsers, recentGroups);
    }

    static void callStartVideoActivity(FormView view, String videoUrl) {
        view.startVideoActivity(videoUrl);
    }

    static void callStoreSentResponeToRestore(FormView view, String response) {
        view.storeSentResponeToRestore(response);
    }

    static void callSubmitContentResponse(FormView view, String contentUrl, String responseId, boolean isFromFormSubmit, String contentTypeDisplayText, String mimetype) {
        view.submitContentResponse(contentUrl, responseId, isFromFormSubmit, contentTypeDisplayText, mimetype);
    }

    static void callSubmitImageContentResponseMd5(FormView view, String imageUrl, String responseBase64, String responseId, boolean isFromFormSubmit, String contentType, String mimetype, String md5String) {
        view.submitImageContentResponseMD5(imageUrl, responseBase64, responseId, isFromFormSubmit, contentType, mimetype, md5String);
    }

    /**
     * Delegates with null bitmaps.
     */
    static void callSubmitImageResponseMd5AfterBase64(FormView view, ArrayList<Uri> imageUris, ArrayList<String> responseBase64, String responseId, String contentType, String mimeType) {
        view.submitImageResponseMd5AfterBase64(imageUris, responseBase64, responseId, contentType, mimeType);
    }

    /**
     * The final argument is the storage file suffix, such as .jpg.
     */
    static void callSubmitImageResponseMd5AfterBase64(FormView view, ArrayList<Uri> imageUris, ArrayList<Bitmap> bitmaps, ArrayList<String> responseBase64, String responseId, String contentType, String imagePath) {
        view.submitImageResponseMd5AfterBase64(imageUris, bitmaps, responseBase64, responseId, contentType, imagePath);
    }

    static void callSubmitMediaContentResponse(FormView view, String url, String responseKey, boolean isUpload, String fileExt, String type, String mimeType, String fileName) {
        view.submitMediaContentResponse(url, responseKey, isUpload, fileExt, type, mimeType, fileName);
    }

    /**
     * Three-argument PDF response with a value.
     */
    static void callSubmitPdfResponse(FormView view, String imagePath, String contentKey, boolean isDynamicImage) {
        view.submitPdfResponse(imagePath, contentKey, isDynamicImage);
    }

    static boolean forwardIsViewRestored(FormView view) {
        return view.isViewRestored;
    }

    /**
     * Starts the same load as the initial timeout.
     */
    static void forwardLoadForm(FormView view) {
        view.getForm();
    }

    static void forwardSetCompanyInfo(FormView view, HashMap<String, Object> companyInfo) {
        view.mCompanyInfo = companyInfo;
    }

    static void forwardSetConfigLocation(FormView view, HashMap<String, Object> configLocation) {
        view.mConfigLocation = configLocation;
    }

    static void forwardSetWorkFlowUser(FormView view, User user) {
        view.workFlowUser = user;
    }

    static void forwardShowProgress(FormView view) {
        view.showProgress();
    }

    static String getContentResponseId(FormView view) {
        return view.mContentResponseId;
    }

    static void setContentResponseId(FormView view, String contentResponseId) {
        view.mContentResponseId = contentResponseId;
    }

    static HashMap<String, String> getContentResponseStrMap(FormView view) {
        return view.mContentResponseStrMap;
    }

    static String getFormLinkTaskIssueId(FormView view) {
        return view.mFormLinkTaskIssueId;
    }

    static String getFormLinkTaskIssueName(FormView view) {
        return view.mFormLinkTaskIssueName;
    }

    static String getFormLinkType(FormView view) {
        return view.mFormLinkType;
    }

    static HashMap<String, Object> getFormResponseMap(FormView view) {
        return view.mFormResponseMap;
    }

    static String getFormResponseJsonStr(FormView view) {
        return view.mFormResponseJSONStr;
    }

    static void setFormResponseJsonStr(FormView view, String formResponseJSONStr) {
        view.mFormResponseJSONStr = formResponseJSONStr;
    }

    static String getFormResponseKey(FormView view) {
        return view.mFormResponseKey;
    }

    static String getGsContentPath(FormView view) {
        return view.mGsContentPath;
    }

    static String getGsContentStoragePath(FormView view) {
        return view.mGSContentStoragePath;
    }

    static long getImageLimit(FormView view) {
        return view.mImageLimit;
    }

    static void setImageLimit(FormView view, long imageLimit) {
        view.mImageLimit = imageLimit;
    }

    static CardView getLoadingLayout(FormView view) {
        return view.progressBar;
    }

    static String getPdfResponseId(FormView view) {
        return view.mPdfResponseId;
    }

    static String getQuestionJSONstr(FormView view) {
        return view.mQuestionJSONstr;
    }

    static Boolean getShouldUpload(FormView view) {
        return view.isShouldUpload;
    }

    static String getSubmittedEditFormId(FormView view) {
        return view.mSubmittedEditFormId;
    }

    static Boolean getWorkflowEnabled(FormView view) {
        return view.isWorkflowEnabled;
    }

    static boolean isEditSelectedImage(FormView view) {
        return view.mEditSelectedImage;
    }

    static void setEditSelectedImage(FormView view, boolean editSelectedImage) {
        view.mEditSelectedImage = editSelectedImage;
    }

    static boolean isStartRecorded(FormView view) {
        return view.isStartRecorded;
    }

    static boolean isVideoUploadCancelled(FormView view) {
        return view.isVideoUploadCancelled;
    }

    static void setFormMap(FormView view, HashMap<String, Object> formMap) {
        view.mFormMap = formMap;
    }

    static void setImgResponseStr(FormView view, String imgResponseStr) {
        view.imgResponseStr = imgResponseStr;
    }

    static void setManagerPickResponse(FormView view, String managerPickResponse) {
        view.managerPickResponse = managerPickResponse;
    }

    static void setQrResponseStr(FormView view, String qrResponseStr) {
        view.qrResponseStr = qrResponseStr;
    }

    static void setVideoResponseId(FormView view, String videoResponseId) {
        view.videoResponseId = videoResponseId;
    }

    static void setWvForm(FormView view, WebView webView) {
        view.wvForm = webView;
    }

    // Instance getters used by the edit-restore flow.
    private HashMap<String, Object> getFormResponseMap() {
        return mFormResponseMap;
    }

    private String getSubmittedEditFormId() {
        return mSubmittedEditFormId;
    }

    private HashMap<String, Object> getConfigLocation() {
        return mConfigLocation;
    }

    private Boolean getCaptureLocation() {
        return isCaptureLocation;
    }

    private String getQuestionJSONstr() {
        return mQuestionJSONstr;
    }

    private boolean isEdit() {
        return isEdit;
    }

    private String getFormResponseJsonStr() {
        return mFormResponseJSONStr;
    }

    private String getFormKey() {
        return formKey;
    }

    private String getUserId() {
        return userId;
    }

    private String getFormResponseKey() {
        return mFormResponseKey;
    }

    private WebView getFormWebView() {
        return wvForm;
    }

    private boolean isAuditForm() {
        return isAuditForm;
    }

    /**
     * The response gets one JPEG data URI and the user's name, avatar, role and department as
     * Base64 info.
     */
    private void submitSignatureResponse(String userResponseStr, String bmpStr) {

        FormUserResponse response = GsonWrapper.newInstance().fromJson(userResponseStr, FormUserResponse.class);
        User user = DataUtils.getUser(getContext());
        String userInfoString = "";
        if (user != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", user.getKey());
            map.put("userName", user.getFirstName() + " " + user.getLastName());
            map.put("avatar", user.getAvatar());
            map.put("designation", user.getDesignation());
            map.put("department", user.getDepartment());
            userInfoString = Base64.encodeToString(getString(map).getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");
        }
        if (response != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add("data:image/jpeg;base64," + bmpStr);
            response.setResponse(list);
            response.setUserInfo(userInfoString);
            final String json = new GsonBuilder().disableHtmlEscaping().create().toJson(response);

            wvForm.post(new Runnable() {
                public void run() {
                    LogUtils.LOGD("checkEvaluate", "2867");
                    FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, json)) + "')", null);
                }
            });
        }

    }

    // Function that is used to save a single response of the form.
    private void submitResponse(String json) {

        if (json == null || json.isEmpty()) {
            LogUtils.LOGE("formview.txt", "Response null or empty");
            return;
        }

        if (formKey == null || formKey.isEmpty()) {
            LogUtils.LOGE("formview.txt", "formKey null or empty");
            return;
        }

        // Editing a submitted form writes to its edit copy; edit and new forms use the same call.
        if (isEditingSubmittedForm) {
            getFormViewHelper().updateEditFormResponse(getContext(), formKey, mFormResponseKey, json, userId, mSubmittedEditFormId);
        } else if (isEdit) {
            getFormViewHelper().updateFormResponse(getContext(), formKey, mFormResponseKey, json, userId);
        } else {
            getFormViewHelper().updateFormResponse(getContext(), formKey, mFormResponseKey, json, userId);
        }
    }

    /**
     * Saves several answers at once, routed like submitResponse.
     */
    private void submitResponses(String json) {

        if (json == null || json.isEmpty()) {
            LogUtils.LOGE("formview.txt", "Response null or empty");
            return;
        }

        if (formKey == null || formKey.isEmpty()) {
            LogUtils.LOGE("formview.txt", "formKey null or empty");
            return;
        }

        if (isEditingSubmittedForm) {
            getFormViewHelper().updateEditedFormResponsesAtOnce(getContext(), formKey, mFormResponseKey, json, userId, mSubmittedEditFormId);
        } else if (isEdit) {
            getFormViewHelper().updateFormResponsesAtOnce(getContext(), formKey, mFormResponseKey, json, userId);
        } else {
            getFormViewHelper().updateFormResponsesAtOnce(getContext(), formKey, mFormResponseKey, json, userId);
        }
    }

    // Function that is used to share the form section with the next user.
    private void submitSentToNext(FormUserResponse userResponse) {
        // Saves the last field, optionally the section position, sends on, drops the draft and
        // stores a signature; both branches do the same. Then RESULT_OK with isWorkFlow and
        // finish.
        submitLastInputFieldResponse();
        if (isEdit) {
            if (isCaptureLocation) {
                getFormViewHelper().saveSectionLatLng(getContext(), formKey, latitude, longitude, mFormResponseKey, userResponse.getSectionId(), userId);
            }
            submittedTimeStamp = System.currentTimeMillis();
            getFormViewHelper().sentToNext(getContext(), formKey, submittedTimeStamp, mFormResponseKey, userResponse.getSectionId(), userId, userResponse.getShareRequest());
            FormsUtils.removeEditedForms(getContext(), formKey, mFormResponseKey, mFormLinkTaskIssueId, mFormLinkType, true);
            saveSignature();
        } else {
            if (isCaptureLocation) {
                getFormViewHelper().saveSectionLatLng(getContext(), formKey, latitude, longitude, mFormResponseKey, userResponse.getSectionId(), userId);
            }
            submittedTimeStamp = System.currentTimeMillis();
            getFormViewHelper().sentToNext(getContext(), formKey, submittedTimeStamp, mFormResponseKey, userResponse.getSectionId(), userId, userResponse.getShareRequest());
            FormsUtils.removeEditedForms(getContext(), formKey, mFormResponseKey, mFormLinkTaskIssueId, mFormLinkType, true);
            saveSignature();
        }
        showToast("Form shared successfully");
        Intent intent = new Intent();
        intent.putExtra("isWorkFlow", true);
        getAppCompactActivity().setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * After 1 s the page gets {currentLocation: {latitude, longitude}} as Base64 JSON.
     */
    private void submitLocation(double lat, double lng) {
        if (wvForm != null) {
            wvForm.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.LOGD("checkEvaluate", "1718");
                    HashMap<String, Object> data = new HashMap<>();
                    HashMap<String, Double> currentMap = new HashMap<>();
                    currentMap.put("latitude", lat);
                    currentMap.put("longitude", lng);
                    data.put("currentLocation", currentMap);
                    final String json = new GsonBuilder().disableHtmlEscaping().create().toJson(data);
                    FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:updateLocation('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, json)) + "')", null);
                }
            }, 1000);
        }
    }

    /**
     * Drops the helper and redraws the page; getFormViewHelper makes a new helper on next use.
     */
    public void cleanUp() {
        formViewHelper = null;
        if (wvForm != null) wvForm.invalidate();
    }

    /**
     * Creates the helper lazily, including after cleanUp has dropped it.
     */
    public FormViewHelper getFormViewHelper() {
        if (formViewHelper == null) {
            formViewHelper = new FormViewHelper();
        }
        return formViewHelper;
    }

    public Boolean isWorkFlowEnabled() {
        return isWorkflowEnabled;
    }

    /**
     * Notifies leaders and closes with RESULT_OK.
     */
    public void notifyLocationLeaders() {
        FormViewHelper.notifyLocationLeaders(getContext(), formKey, mFormResponseKey);
        showToast(R.string.location_leader_success);
        if (getAppCompactActivity() != null) {
            getAppCompactActivity().setResult(Activity.RESULT_OK);
            getAppCompactActivity().finish();
        }
    }

    /**
     * Registers for EventBus events once per attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isLoaded = false;
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Unregisters, removes the response listener, clears both timeouts and drops the helper.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isLoaded = false;
        EventBus.getDefault().unregister(this);
        LogUtils.LOGD("formview.txt", "init called detached");
        FormViewHelper.removeResponseListener(getContext());
        FileWriteUtils.writeToFile("detachf", "formview.txt");

        removeInitialTimeout();
        removeFormTemplateTimeout();
        cleanUp();
    }

    //function used to activity results
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded by the host activity. Non-OK results are ignored, so every handler below sees
        // only RESULT_OK. Both 121 and 26 carry a picked manager.
        LogUtils.LOGD("formview.txt", "init called onactivityresult");
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 121:
                onMangerSelected(data);
                break;
            case GALLERY_VIDEO_REQUEST:
                onVideoChosenFromGallery(resultCode, data);
                break;
            case CAPTURE_VIDEO_REQUEST:
                onVideoCapturedFromCamera(resultCode);
                break;
            case 26:
                onMangerSelected(data);
                break;
            case PDF_RESULT:
                uploadPdfFile(data);
                break;
            case FILE_PICK_REQUEST:
                onFilePicked(data);
                break;
            // A signature result submits the form.
            case RC_SIGNATURE:
                onSignatureAdded(data);
                break;
            case RC_MATISSE:
                onMediaSelected(data);
                break;
            case IMAGE_CAPTURE_REQUEST_CODE:
                onImageCapturedFromCamera();
                break;
            case IMAGE_EDITOR_ACTIVITY:
                onCameraImageEdited(data);
                break;
            case QR_RESULT:
                onQRresult(data);
                break;
            case IMAGE_PICK_REQUEST_CODE:
                onMediaPickedCalled(data);
                break;
            case RC_EDIT_IMAGE_GALLERY:
                onGalleryImageEdited(data);
                break;
            default:
                break;
        }
    }

    /**
     * Submit saves the edit when a submitted form is being edited, and submits otherwise.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvSubmit) {
            if (isEditingSubmittedForm) {
                onEditedFormSaved();
            } else {
                onSubmitClicked();
            }
        } else if (view.getId() == R.id.tvEdit) {
            onEditClicked();
        } else if (view.getId() == R.id.tvPreview) {
            onPreviewClicked();
        }
    }

    /**
     * Just finishes the activity; no prompt.
     */
    public void onBackPressed() {
        if (getAppCompactActivity() != null) {
            getAppCompactActivity().finish();
        }
    }

    /**
     * Starts editing a submitted response. isSubmitted is flipped to false in the JSON. With an
     * existing edit copy its responses are loaded, then the page switches to editing; otherwise
     * the page switches at once and a new edit copy is created from the current JSON, recorded and
     * marked editing.
     */
    public void onEditFormClicked() {
        isEditingSubmittedForm = true;
        findViewById(R.id.llEditing).setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new FormEditingEvent(true));
        User mUser = DataUtils.getUser(getContext());
        String userString = "";
        HashMap<String, Object> configMap = new HashMap<>();
        if (mConfigLocation != null){
            JSONObject jsonObject = new JSONObject(mConfigLocation);
            byte[] configLocationData = jsonObject.toString().getBytes();
            String configLocation = Base64.encodeToString(configLocationData, Base64.DEFAULT);
        }

        if (mUser != null) {
            configMap.put("userId", mUser.getKey());
            configMap.put("userName", mUser.getFirstName() + " " + mUser.getLastName());
            configMap.put("avatar", mUser.getAvatar());
            configMap.put("designation", mUser.getDesignation());
            configMap.put("department", mUser.getDepartment());
            configMap.put("identifier", mUser.getIdentifier());

            byte[] userData = getString(configMap).getBytes();

            userString = Base64.encodeToString(userData, Base64.DEFAULT).replaceAll("[\\n]", "");
        }
        Log.d("mFormResponseJSONStr", "" + mFormResponseJSONStr);

        // Matches only the compact form with no spaces, as Gson writes it.
        if (mFormResponseJSONStr != null && mFormResponseJSONStr.contains("\"isSubmitted\":true"))
            mFormResponseJSONStr  = mFormResponseJSONStr.replace("\"isSubmitted\":true",
                    "\"isSubmitted\":false");
        Log.d("mFormResponseJSONStr", "" + mFormResponseJSONStr);
        mSubmittedEditFormId = "";
        if (mFormResponseMap != null && mFormResponseMap.get("editId") != null && mFormResponseMap.get("editId") instanceof String) {
            mSubmittedEditFormId = (String) mFormResponseMap.get("editId");
        }
        boolean isEditing = false;
        if (mFormResponseMap != null && mFormResponseMap.get("isEditing") != null && mFormResponseMap.get("isEditing") instanceof Boolean) {
            isEditing = (boolean) mFormResponseMap.get("isEditing");
        }
        if (mSubmittedEditFormId != null && !mSubmittedEditFormId.isEmpty() && isEditing) {
            FormViewHelper.getEditFormResponse(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) throws Exception {
                    if (task.getResult() != null) {
                        HashMap<String, Object> map = task.getResult();
                        if (map.get("responses") != null) {
                            getFormResponseMap(FormView.this).put("responses", map.get("responses"));
                            setFormResponseJsonStr(FormView.this, GsonWrapper.newInstance().toJson(getFormResponseMap(FormView.this)));
                        }
                    }
                    if (getFormWebView(FormView.this) != null) {
                        LogUtils.LOGD("checkEvaluate", "1354");
                        getFormWebView(FormView.this).evaluateJavascript("javascript:review(false)", null);
                    }
                    return null;
                }
            });
        } else {
            if (wvForm != null) {
                LogUtils.LOGD("checkEvaluate", "1354");
                wvForm.evaluateJavascript("javascript:review(false)", null);
            }
            mSubmittedEditFormId = getFormViewHelper().updateEditedFormResponsesAtOnce(getContext(), formKey, mFormResponseKey, mFormResponseJSONStr, userId, "");

            getFormViewHelper().updateEditedSubmittedForm(getContext(), userId, formKey, mFormResponseKey, mSubmittedEditFormId);
            getFormViewHelper().setEditFormStatus(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId, "editing");

        }

    }

    /**
     * Clears the edit copy's status.
     */
    public void onEditFormDiscarded() {
        getFormViewHelper().setEditFormStatus(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId, null);
    }

    public void onEditedFormKeepChangeAndExit() {
        ((Activity) getContext()).runOnUiThread(() -> requestLastResponseEditOnKeepChange());
        getFormViewHelper().setEditFormStatus(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId, "editing");
    }

    public void onEditedFormSaved() {
        ((Activity) getContext()).runOnUiThread(() -> requestLastResponseEditOnSaved());
        getFormViewHelper().setEditFormStatus(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId, "edited");
    }

    /**
     * Delivered on the main thread with the picked URIs and bitmaps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPickerEvent(MediaPickerEvent event) {
        Log.d("mediaPickerEvent", "event CALLED");
        onMediaPickedCalled(event.getUriList(), event.getBitmapList());
    }

    /*
     * To restore the session state
     * */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Bundle keys match onSaveInstanceState. isViewRestored is set before onrestored, so the
        // delayed load in init does nothing and replay becomes possible. The content map comes
        // from shared preferences.
        LogUtils.LOGD("formview.txt", "onrestore");
        Parcelable superState = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            editedImageFile = (File) bundle.getSerializable("editedFile");
            cameraImageFile = (File) bundle.getSerializable("cameraFile");
            imgResponseStr = bundle.getString("imgResponseStr");
            isSignatureRequired = bundle.getBoolean("isSignatureRequired");
            editedFormTimestamp = bundle.getString("editedFormTimestamp");
            formKey = bundle.getString("formKey");
            signatureStr = bundle.getString("signatureStr");
            pageOpenedTime = bundle.getLong("pageOpenedTime");
            /*
             * form new and edit mode check
             * */
            isEdit = bundle.getBoolean("isEdit");
            mIsEdit = bundle.getBoolean("mIsEdit");
            isNew = bundle.getBoolean("isNew");
            isFromNotification = bundle.getBoolean("isFromNotification");
            GSVideostoragePath = bundle.getString("GSstoragePath");
            mGSContentStoragePath = bundle.getString("mGSContentStoragePath");
            recordedFilePath = bundle.getString("recordedFilePath");
            videoResponseId = bundle.getString("videoResponseId");
            mContentResponseId = bundle.getString("mContentResponseId");
            isStrictPreview = bundle.getBoolean("isStrictPreview", false);
            isReceivedForm = bundle.getBoolean("isReceivedForm", false);
            isWorkflowEnabled = bundle.getBoolean("isWorkflowEnabled", false);
            Log.d("isStrictPreview", "" + isStrictPreview);

            userId = bundle.getString("userId");

            videoResposeStrMap = (HashMap<String, String>) bundle.getSerializable("videoResposeStrMap");
            String contentstr = SharePrefUtils.getString(getContext(), "KNOW_FORM", "mContentResponseStrMap", "");
            Type videoType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            // Gson returns null for an empty string, so a missing saved value leaves the map null.
            mContentResponseStrMap = new Gson().fromJson(contentstr, videoType);
            if (mContentResponseStrMap != null)
                Log.d("mContentResponseStrMap", "" + mContentResponseStrMap.size());
            else
                Log.d("mContentResponseStrMap", "null");
            qrResponseStr = bundle.getString("qrResponseStr");
            mFormResponseKey = bundle.getString("mFormResponseKey");
            isShouldUpload = bundle.getBoolean("isShouldUpload", false);
            recentFormResponse = (HashMap<String, Object>) bundle.getSerializable("recentFormResponse");
            if (recentFormResponse == null)
                recentFormResponse = new HashMap<>();
            editedFormResponse = bundle.getString("editedFormResponse");
            mAliasId = bundle.getString("formAliasId", "");
            isViewRestored = true;
            onrestored();
            superState = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(superState);
    }

    /**
     * Builds the sections of the definition, attaches each sender from the responses and drops
     * sections without a response. More than one left gives a section picker, sorted by order
     * highest first; otherwise a simple remark dialog. A remark is required either way.
     */
    public void onReturnClicked() {
        final ArrayList<FormSection> formSections = new ArrayList<>();
        if (mFormMap != null && mFormResponseMap != null) {
            if (mFormMap.containsKey("questions") && mFormMap.get("questions") instanceof HashMap) {
                HashMap<String, Object> questionsMap = (HashMap<String, Object>) mFormMap.get("questions");
                if (questionsMap != null && questionsMap.containsKey("sections") && questionsMap.get("sections") instanceof HashMap) {
                    HashMap<String, Object> sectionsMap = (HashMap<String, Object>) questionsMap.get("sections");
                    FormSection formSection;
                    if (sectionsMap != null) {
                        for (String key : sectionsMap.keySet()) {
                            formSection = getFormSection(key, sectionsMap);
                            if (formSection != null)
                                formSections.add(formSection);
                        }
                    }
                }
            }
            if (formSections.size() > 0) {
                if (mFormResponseMap.containsKey("responses") && mFormResponseMap.get("responses") instanceof HashMap) {

                    HashMap<String, Object> responsesMap = (HashMap<String, Object>) mFormResponseMap.get("responses");
                    for (FormSection section : formSections) {

                        // Sections lacking a response entry are marked invalid and removed below.
                        if (responsesMap.containsKey(section.getSectionId()) && responsesMap.get(section.getSectionId()) instanceof HashMap) {
                            HashMap<String, Object> sectionResponseMap = (HashMap<String, Object>) responsesMap.get(section.getSectionId());
                            if (sectionResponseMap != null && sectionResponseMap.containsKey("sender") && sectionResponseMap.get("sender") instanceof HashMap) {
                                HashMap<String, Object> userMap = (HashMap<String, Object>) sectionResponseMap.get("sender");
                                if (userMap != null && userMap.get("userName") != null && userMap.get("userName") instanceof String)
                                    section.setUserName((String) userMap.get("userName"));
                                if (userMap != null && userMap.get("userId") != null && userMap.get("userId") instanceof String)
                                    section.setUserId((String) userMap.get("userId"));
                            }
                        } else
                            section.setUserId("invalid");
                    }
                }
            }
        }
        Iterator<FormSection> iterator = formSections.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getUserId().equals("invalid"))
                iterator.remove();
        }

        if (formSections.size() > 1) {
            // highest order first
            Collections.sort(formSections, new Comparator<FormSection>() {
                @Override
                public int compare(FormSection o1, FormSection o2) {
                    if (o1.getOrder() < o2.getOrder())
                        return 1;
                    if (o1.getOrder() > o2.getOrder())
                        return -1;
                    return 0;
                }
            });
            AlertDialogHelper.showTitleMessageRemarkDialog(getContext(), R.string.return_form, R.string.cancel,
                    getResources().getString(R.string.ignore_changes_and_return), getResources()
                            .getString(R.string.return_message_form), getResources()
                            .getString(R.string.return_form_hint_message), true, true, formSections, new AlertDialogHelper.AlertDialogFormSectionListener() {

                        // Set by onSectionClicked; OK without a selection asks the user to pick
                        // one.
                        FormSection formSection;

                        @Override
                        public void onCancelClicked() {
                        }

                        @Override
                        public void onOkClicked(String remark) {
                            Log.d("Edit_remark", remark);
                            if (formSection == null) {
                                showToast("Select user");
                                return;
                            }
                            if (remark != null && !remark.trim().isEmpty()) {
                                FormViewHelper.raiseRPCformReturn(getContext(), getFormKey(FormView.this), getFormResponseKey(FormView.this), remark
                                        , getUserId(FormView.this), formSection);
                                FormViewHelper.removeFormFromLookups(getContext(), getFormKey(FormView.this), Helper.getUser(getContext()).getUid(), getFormResponseKey(FormView.this));
                                getFormViewHelper().updateLastFilledAt(getContext(), getFormKey(FormView.this), getFormResponseKey(FormView.this), false, false, null, null, null);
                                onBackPressed();
                            } else
                                showToast(getResources().getString(R.string.enter_remark));

                        }

                        @Override
                        public void onSectionClicked(FormSection formSection) {
                            this.formSection = formSection;
                        }
                    });
        } else {
            AlertDialogHelper.showTitleMessageRemarkDialog(getContext(), R.string.return_form, R.string.cancel,
                    getResources().getString(R.string.ignore_changes_and_return), getResources()
                            .getString(R.string.return_message_form), getResources()
                            .getString(R.string.return_form_hint_message), true, true, new AlertDialogHelper.AlertDialogListener() {
                        @Override
                        public void onCancelClicked() {
                        }

                        @Override
                        public void onOkClicked(String remark) {
                            Log.d("Edit_remark", remark);
                            if (remark != null && !remark.trim().isEmpty()) {

                                FormViewHelper.raiseRPCformReturn(getContext(), getFormKey(FormView.this), getFormResponseKey(FormView.this), remark
                                        , getUserId(FormView.this), null);
                                FormViewHelper.removeFormFromLookups(getContext(), getFormKey(FormView.this), Helper.getUser(getContext()).getUid(), getFormResponseKey(FormView.this));
                                onBackPressed();
                            } else
                                showToast(getResources().getString(R.string.enter_remark));
                        }
                    });
        }
    }

    /**
     * Builds the PDF payload and sends it to the page.
     */
    public void onSaveAndSharePdfClicked() {
        getFormJsCall();
    }

    /**
     * Asks the page for its last field, then saves state. The content map goes to shared
     * preferences under KNOW_FORM instead of the bundle. Fields not written here, such as the form
     * maps and issueId, start from defaults after a restore.
     */
    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        isLoaded = false;
        Bundle bundle = new Bundle();
        submitLastInputFieldResponse();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedFile", editedImageFile);
        bundle.putSerializable("cameraFile", cameraImageFile);
        bundle.putString("imgResponseStr", imgResponseStr);
        bundle.putBoolean("isSignatureRequired", isSignatureRequired);
        bundle.putString("editedFormTimestamp", editedFormTimestamp);
        bundle.putString("formKey", formKey);
        bundle.putString("signatureStr", signatureStr);
        bundle.putLong("pageOpenedTime", pageOpenedTime);
        /*
         * new  and edit mode
         * */
        bundle.putBoolean("isEdit", isEdit);
        bundle.putBoolean("mIsEdit", mIsEdit);
        bundle.putBoolean("isNew", isNew);
        bundle.putBoolean("isFromNotification", isFromNotification);
        bundle.putString("GSstoragePath", GSVideostoragePath);
        /*
         * For video upload
         * */
        bundle.putString("recordedFilePath", recordedFilePath);
        bundle.putString("videoResponseId", videoResponseId);
        bundle.putSerializable("videoResposeStrMap", videoResposeStrMap);
        bundle.putString("qrResponseStr", qrResponseStr);
        bundle.putString("mFormResponseKey", mFormResponseKey);
        bundle.putString("mGSContentStoragePath", mGSContentStoragePath);
        bundle.putString("mContentResponseId", mContentResponseId);
        bundle.putBoolean("isStrictPreview", isStrictPreview);
        bundle.putBoolean("isReceivedForm", isReceivedForm);
        bundle.putBoolean("isWorkflowEnabled", isWorkflowEnabled);
        bundle.putString("userId", userId);
        bundle.putString("formAliasId", mAliasId);
        /*
         * for content respons map save
         * */
        Log.d("mContentResponseStrMap", "before " + mContentResponseStrMap.size());
        String contentstr = new Gson().toJson(mContentResponseStrMap);
        SharePrefUtils.set(getContext(), "KNOW_FORM", "mContentResponseStrMap", contentstr);
        bundle.putBoolean("isShouldUpload", isShouldUpload);
        Log.d("bundleSize", "" + bundle.size());
        if (imgResponseStr != null)
            Log.d("bundleSize", "imageResSize" + imgResponseStr.length());
        return bundle;
    }

    /**
     * A cancel event drops the bar and the dialog; other events update or create it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgress(UploadProgressEvent event) {
        if (event.isCancelled()) {
            if (mProgressBar != null) {
                mProgressBar = null;
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
            showToast(getContext().getString(R.string.upload_cancelled));
        } else {
            showProgressDialog((int) event.getProgress(), event.isVideo() ? "Please wait\nUploading the video" : "Please wait \nUploading the file", event.isFailed(), event.isVideo());
            Log.d("onEvent", "" + event.isVideo());
        }

    }

    /**
     * Used for alias forms: yes is hidden, so the choices are not submitting, which deletes the
     * draft and responses, or going back.
     */
    public void promptConfirmCloseDialog() {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.save_form_draft_dialog, null);
                TextView message = (TextView) dialogLayout.findViewById(R.id.tvMessage);
                message.setText("You have not submitted this form");
                TextView tvNo = (TextView) dialogLayout.findViewById(R.id.tvNo);
                tvNo.setText("Do not submit");
                TextView tvYes = (TextView) dialogLayout.findViewById(R.id.tvYes);
                tvYes.setVisibility(View.GONE);
                TextView tvCancel = (TextView) dialogLayout.findViewById(R.id.tvCancel);
                tvCancel.setText("Back");
                builder.setView(dialogLayout);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    tvYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LogUtils.LOGE("FormView", pageOpenedTime + "");
                            dialog.dismiss();
                            getAppCompactActivity().setResult(Activity.RESULT_OK);
                            getAppCompactActivity().finish();

                        }
                    });
                    tvNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            FormsUtils.removeEditedForms(getContext(), formKey, mContentResponseId, mAliasId, mFormLinkType, true);
                            if (formKey != null && !formKey.isEmpty()) {
                                getFormViewHelper().removeFormResponses(getContext(), formKey, pageOpenedTime, mContentResponseId, userId);
                            } else {
                                LogUtils.LOGE("formview.txt", "formKey null or empty");
                            }

                            if (isFromNotification) {
                                if (listener != null) {
                                    listener.openFormsListPage();
                                } else {
                                    getAppCompactActivity().finish();
                                }
                            } else {
                                getAppCompactActivity().finish();
                            }

                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Alias forms get the short dialog. Yes saves the last field and leaves with RESULT_OK; no
     * removes the draft and responses and leaves; cancel stays.
     */
    public void promptDialogAndFinish(final boolean shouldOpenFormsList) {
        // prompt user to confirm action
        if (mAliasId != null && !mAliasId.isEmpty())
            promptConfirmCloseDialog();
        else {
            try {
                if (!getAppCompactActivity().isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.save_form_draft_dialog, null);
                    TextView tvYes = (TextView) dialogLayout.findViewById(R.id.tvYes);
                    TextView tvNo = (TextView) dialogLayout.findViewById(R.id.tvNo);
                    TextView tvCancel = (TextView) dialogLayout.findViewById(R.id.tvCancel);
                    builder.setView(dialogLayout);
                    final AlertDialog dialog = builder.create();
                    if (dialog != null && dialog.getWindow() != null) {
                        dialog.setCancelable(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // && binds first: new, edit, or received with workflow.
                                if (isNew || isEdit || isReceivedForm && isWorkflowEnabled) {
                                    submitLastInputFieldResponse();
                                }
                                LogUtils.LOGE("FormView", pageOpenedTime + "");

                                dialog.dismiss();
                                if (shouldOpenFormsList) {
                                    if (listener != null)
                                        listener.openFormsListPage();
                                    else {
                                        getAppCompactActivity().setResult(Activity.RESULT_OK);
                                        getAppCompactActivity().finish();
                                    }
                                } else {
                                    getAppCompactActivity().setResult(Activity.RESULT_OK);
                                    getAppCompactActivity().finish();
                                }
                            }
                        });
                        tvNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Removes the draft kept under this response's key, as the submit
                                // paths do; the final argument is false here.
                                FormsUtils.removeEditedForms(getContext(), formKey, mFormResponseKey, mFormLinkTaskIssueId, mFormLinkType, false);
                                if (formKey != null && !formKey.isEmpty()) {
                                    getFormViewHelper().removeFormResponses(getContext(), formKey, pageOpenedTime, mContentResponseId, userId);
                                } else {
                                    LogUtils.LOGE("formview.txt", "formKey null or empty");
                                }
                                if (shouldOpenFormsList) {

                                    if (listener != null)
                                        listener.openFormsListPage();
                                    else
                                        getAppCompactActivity().finish();
                                } else {
                                    getAppCompactActivity().finish();
                                }
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Shows a confirmation dialog while editing a submitted form.
     * Only shows if isEditingSubmittedForm flag is true, otherwise performs normal back.
     */
    public void promptEditSubmittedFormDialog() {
        if (!isEditingSubmittedForm) {
            onBackPressed();
            return;
        }

        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.discard_submitted_edit_form_dialog, null);
                TextView tvContinueEditing = (TextView) dialogLayout.findViewById(R.id.tvContinueEditing);
                TextView tvKeepChangesExit = (TextView) dialogLayout.findViewById(R.id.tvKeepChangesExit);
                TextView tvDiscardExit = (TextView) dialogLayout.findViewById(R.id.tvDiscardExit);
                builder.setView(dialogLayout);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    // Continue Editing - dismiss dialog
                    tvContinueEditing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Keep Changes & Exit
                    tvKeepChangesExit.setOnClickListener(v -> onKeepChangesClicked(dialog, v));

                    // Discard & Exit
                    tvDiscardExit.setOnClickListener(v -> onDiscardChangesClicked(dialog, v));

                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * OK on issue forms removes the responses made since opening, then closes.
     */
    public void promptIssueDialog() {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showDiscardDialog(getContext(),
                                R.string.discard,
                                R.string.cancel,
                                R.string.form_issue_warning,
                                R.string.issue_form_discard_message,
                        true,
                        true,
                                new AlertDialogHelper.OkCancelListener() {
                                    @Override
                                    public void onCancelClicked() {
                                    }

                                    @Override
                                    public void onOkClicked() {
                                        if (mOpenFormMap != null || mCloseFormMap != null) {
                                            getFormViewHelper().removeFormResponses(getContext(), formKey, pageOpenedTime, mContentResponseId, userId);
                                        }
                                        getAppCompactActivity().finish();
                                    }
                                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * No permission: a one-time request dialog, then return. First time with permission: a
     * location alert, shown once. Providers off: return. Otherwise fetch and push the position.
     */
    public void raiseLatLong() {
        if (!PermissionDialogHelper.checkLocationPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setLocationPermission(true)
                    .setOneTimeRequest(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.location_permission_required));
            return;
        } else {
            if (!PermissionDialogHelper.getOnetimeLocationPref(getContext())) {
                PermissionDialogHelper.setOnetimeLocationPref(getContext());
                showLocationAlert(getContext());
            }
        }

        if (!isLocationEnabled(getContext())) return;
        showLocationFetchProgress();
        LocationHelper.getLocation(getContext()).continueWith(task -> onLatLongFetched(task));
    }

    /**
     * The camera writes to the file named by getOutputMediaFileUri; the result comes back under
     * CAPTURE_VIDEO_REQUEST.
     */
    public void recordVideo() {
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoFileUri = getOutputMediaFileUri();
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri);
        captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //reduce video quality
        getAppCompactActivity().startActivityForResult(captureIntent, CAPTURE_VIDEO_REQUEST);
    }

    /**
     * With sharing on: PDF, share, OK and location leaders, where OK shows the gamification popup
     * when the listener is set. With sharing off: OK and share.
     */
    public void showFormSubmitDialog(final boolean callShowPopup) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                if (canShare) {
                    AlertDialogHelper.showTitleMessageDialogForm(getContext(),
                            R.string.make_pdf, R.string.share, R.string.ok,
                            R.string.success,
                            R.string.form_submitted_successfully,
                            true, false,true,
                            new AlertDialogHelper.OKCancelThirdBtnListenerLocationLeader() {
                                @Override
                                public void onFirstBtnClicked() {
                                    onSaveAndSharePdfClicked();
                                }

                                @Override
                                public void onSecondBtnClicked() {
                                    if (listener != null) {
                                        listener.onShareClicked();
                                    }
                                }

                                @Override
                                public void onThirdBtnClicked() {
                                    if (listener != null) {
                                        showGamificationPopup();

                                    }
                                }

                                @Override
                                public void onLocationBtnClicked() {
                                    notifyLocationLeaders();
                                }
                            });
                } else {
                    AlertDialogHelper.showTitleMessageDialogForm(getContext(), R.string.ok, R.string.share,
                            R.string.success, R.string.form_submitted_successfully, callShowPopup, false,
                            new AlertDialogHelper.OkCancelListener() {
                                @Override
                                public void onCancelClicked() {
                                    if (listener != null) {
                                        listener.onShareClicked();
                                    }
                                }

                                @Override
                                public void onOkClicked() {
                                    // The gamification toast sets the result and leaves the form.
                                    showGamificationToast();

                                }

                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Cancel flags stop all updates. Example: events 10, 50, 100: the dialog is created at 10,
     * updated at 50 and dismissed at 100. A failure with no dialog shown creates one titled
     * failed, whose OK stops the service.
     */
    public void showProgressDialog(int progress, String title, boolean isFailed, boolean isVideoUpload) {
        if(isVideoUploadCancelled){
            return;
        }
        if(isOtherFileUploadCancelled){
            return;
        }

        if (mProgressBar != null) {
            updateProgress(progress);
            if (progress == 100 && !isFailed) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mProgressBar = null;
                }
            }
            return;
        }
        if (progress == 100 && !isFailed) {
            if (mDialog != null) {
                mDialog.dismiss();
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_progress_percentage, null);
            TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.progress_title);
           Button tvCancel = (Button) dialogLayout.findViewById(R.id.btn_cancel);
            if (title != null && !title.isEmpty()) {
                tvTitle.setText(title);
            }
            if (isFailed) {
                tvTitle.setText(R.string.failed);
                tvCancel.setText(R.string.ok);
            }
            if (tvCancel != null) {
                tvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isVideoUpload) {
                            isVideoUploadCancelled = true;
                            Intent cancelVideoUploadService = new Intent(getContext(), VideoUploadService.class);
                            getContext().stopService(cancelVideoUploadService);
                            Log.d("cancelservice","video");
                        }else{
                            isOtherFileUploadCancelled = true;
                            Intent cancelVideoUploadService = new Intent(getContext(), ContentUploadService.class);
                            getContext().stopService(cancelVideoUploadService);
                            Log.d("cancelservice","pdf");
                        }

                        showToast(getContext().getString(R.string.cancelling));

                        // dismiss progress dialog after delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar = null;
                                if(mDialog != null)
                                    mDialog.dismiss();
                            }
                        }, 1000);
                    }
                });
            }
            mProgressBar = (ProgressBar) dialogLayout.findViewById(R.id.progressBar);
            mProgressBar.setProgress(progress);
            builder.setView(dialogLayout);
            mDialog = builder.create();
            mDialog.setCancelable(false);
            if (mDialog != null && mDialog.getWindow() != null) {
                try {
                    mDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Skipped while a submitted form is being edited, so only an explicit save commits those
     * edits.
     */
    public void submitLastInputFieldResponse() {
        if (!isEditingSubmittedForm) {
            Log.d("formOnbackpressed", "onbackpressed");
            if (wvForm != null) {
                LogUtils.LOGD("checkEvaluate","1966");
                wvForm.evaluateJavascript("javascript:getLastResponseEdit()", null);
            }
        }
    }

    /**
     * Permission, providers, then fetch; the submit waits for the position.
     */
    private void onLocationRequested(final boolean submitAfter) {

        if (!PermissionDialogHelper.checkLocationPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setLocationPermission(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(R.string.location_permission_required));
            return;
        }
        if (!showLocationAlert(getContext())) return;
        showLocationFetchProgress();
        LocationHelper.getLocation(getContext()).continueWith(task -> onLocationFetchedForSubmit(submitAfter, task));

    }

    /**
     * One picked image goes to annotation, with its URI and bitmap kept for the unedited case;
     * result code 106. Several are uploaded or encoded like Matisse picks. The bitmap list must
     * line up with the URIs.
     */
    private void onMediaPickedCalled(ArrayList<Uri> mMedia, ArrayList<Bitmap> bitmapArrayList) {
        if (mMedia != null && mMedia.size() == 1) {
            Uri imageFile = mMedia.get(0);
            mEditSelectedImage = true;
            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_uri", imageFile);
            intent.putExtra("is_gallery_img", true);
            cameraImageFile = new File(imageFile.toString());
            cameraImageUri = imageFile;
            notEditedImageBitMap = bitmapArrayList.get(0);
            editedImageFile = FileHelper.getEditedFile(getContext(), "Submit Form");
            Uri destinationUri = Uri.fromFile(editedImageFile);
            String path = destinationUri.getPath();
            intent.putExtra("edited_image_path", path);
            getAppCompactActivity().startActivityForResult(intent, RC_EDIT_IMAGE_GALLERY);
        } else {
            if (mMedia != null && mMedia.size() > 0) {
                if (isShouldUpload) {
                    Log.d("formview.txt", "1 on media selected");
                    submitArrayOfResponseBitMaps(new ArrayList<>(mMedia), bitmapArrayList, mContentResponseId, "imageType", ".jpg");
                } else {
                    Log.d("formview.txt", "2 on media selected");
                    saveImageBitmaps(bitmapArrayList);
                }
            }
        }
    }

    /**
     * A missing form key only logs.
     */
    private void onSubmitClicked(final boolean submitAfter) {
        if (formKey == null || formKey.isEmpty()) {
            LogUtils.LOGE("formview.txt", "formKey null or empty");
            return;
        }
        dismissKeyBoard();
        if (isCaptureLocation) {
            onLocationRequested(submitAfter);
        } else {
            submitForm(submitAfter);
        }
   }
    FormShareEvent otherFormShareEvent = new FormShareEvent();

    /**
     * Content type string the upload receiver checks to choose image handling.
     */
    public interface FormContentType {
        String imageType = "imageType";
    }

    /**
     * Used when inflated from XML.
     */
    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("formview.txt", "init called 2");
        init(context, attrs);

    }

    public FormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d("formview.txt", "init called 3");
        init(context, attrs);

    }

    /**
     * Process-wide map from image URI to bitmap. After clearBitmap it is null until setTempBitmap
     * runs again.
     */
    public enum FormViewBitMapHolder {
        INSTANCE;
        private HashMap<Uri, Bitmap> tempBitmap = new HashMap<>();

        public static void clearBitmap() {
            INSTANCE.tempBitmap = null;
        }

        public static HashMap<Uri, Bitmap> getTempBitmap() {
            return INSTANCE.tempBitmap;
        }

        public static void setTempBitmap(HashMap<Uri, Bitmap> bitmap) {
            INSTANCE.tempBitmap = bitmap;
        }

    }

    /**
     * Saves the position if captured, stamps the time, tells the listener, submits, drops the
     * draft and stores a signature; both branches do the same. Then issue forms return the
     * response id, compliments toast and close, and others show the success dialog. Blocking
     * nuggets are removed last.
     */
    private void submitForm(boolean isFinalSubmit) {
        submitLastInputFieldResponse();
        if (isEdit) {
            if (isCaptureLocation) {
                getFormViewHelper().saveLatLng(getContext(), formKey, latitude, longitude, mFormResponseKey, userId);
            }
            submittedTimeStamp = System.currentTimeMillis();
            if (listener != null) {
                listener.onSubmitted(submittedTimeStamp, mFormResponseKey);
            }
            getFormViewHelper().submitForm(getContext(), formKey, issueId, false, submittedTimeStamp, mFormResponseKey, isFinalSubmit, userId, mSubmittedEditFormId, isEditingSubmittedForm, mFormLinkTaskIssueId, mFormLinkType, mFormLinkTaskIssueName);
            FormsUtils.removeEditedForms(getContext(), formKey, mFormResponseKey, mFormLinkTaskIssueId, mFormLinkType, true);
            saveSignature();

        } else {
            if (isCaptureLocation) {
                getFormViewHelper().saveLatLng(getContext(), formKey, latitude, longitude, mFormResponseKey, userId);
            }
            submittedTimeStamp = System.currentTimeMillis();
            if (listener != null) {
                listener.onSubmitted(submittedTimeStamp, mFormResponseKey);
            }
            getFormViewHelper().submitForm(getContext(), formKey, issueId, false, submittedTimeStamp, mFormResponseKey, isFinalSubmit, userId, mSubmittedEditFormId, isEditingSubmittedForm, mFormLinkTaskIssueId, mFormLinkType, mFormLinkTaskIssueName);
            FormsUtils.removeEditedForms(getContext(), formKey, mFormResponseKey, mFormLinkTaskIssueId, mFormLinkType, true);
            saveSignature();
        }

        if (mCloseFormMap != null) {
            Intent intent2 = new Intent();
            intent2.putExtra("responseId", mFormResponseKey);
            getAppCompactActivity().setResult(Activity.RESULT_OK, intent2);
            getAppCompactActivity().finish();
        } else if (mOpenFormMap != null) {

            Intent intent = new Intent();
            intent.putExtra("responseId", mFormResponseKey);
            getAppCompactActivity().setResult(Activity.RESULT_OK, intent);
            getAppCompactActivity().finish();

        } else if (mComplimentFormMap != null) {
            showToast(R.string.compliment_shared_successfully);
            getAppCompactActivity().finish();
        } else {
            showFormSubmitDialog(canShare);
        }

        BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(getContext(), formKey);
    }

    public void showToast(int res) {
        Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the page from an issue map with editedFormResponse; missing questions show an error.
     */
    private void setFormMap(HashMap<String, Object> nuggetObj) {
        getSignaturedRequiredOrNot(nuggetObj);

        if (nuggetObj != null && nuggetObj.containsKey("questions")) {
            HashMap<String, Object> questions = (HashMap<String, Object>) nuggetObj.get("questions");
            mFormMap = nuggetObj;
            setFormMap();
            getLocationCaptureRequireOrNot(nuggetObj);
            getShouldUploadOrNot(nuggetObj);
            Gson gsonWrapper = GsonWrapper.newInstance();
            String json = gsonWrapper.toJson(questions);
            setWebView(GsonWrapper.newInstance().toJson(nuggetObj), editedFormResponse);
            Log.d("fResponse", "4505 " + editedFormResponse);

        } else {
            tvSubmit.setVisibility(View.GONE);
            showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
        }
    }

    /**
     * Issue maps load straight from their data. Otherwise the definition is fetched; failure
     * returns RESULT_CANCELED with isArchived, and success sets the flags, loads the page and
     * completes the source.
     */
    private void showDraftForms(TaskCompletionSource<Void> taskCompletionSource) {
        if (mOpenFormMap != null) {
            setFormMap(mOpenFormMap);
        } else if (mCloseFormMap != null) {
            setFormMap(mCloseFormMap);
        } else if (mComplimentFormMap != null) {
            setFormMap(mComplimentFormMap);
        } else {
            getFormViewHelper().getFormHashMap(getContext(), formKey).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) throws Exception {
                    Log.d("FormViewHelper", "nuggetobje: " + String.valueOf(task.getResult()));
                    callHideProgress(FormView.this);
                    if (task.isCancelled() || task.isFaulted()) {
                        Intent intent = new Intent();
                        intent.putExtra("isArchived", true);
                        callGetAppCompactActivity(FormView.this).setResult(Activity.RESULT_CANCELED, intent);
                        onBackPressed();
                    } else {
                        HashMap<String, Object> nuggetObj = task.getResult();
                        callSignaturedRequiredOrNot(FormView.this, nuggetObj);
                        callShouldUploadOrNot(FormView.this, nuggetObj);
                        callHasLocationQuestion(FormView.this, nuggetObj);

                        if (nuggetObj != null && nuggetObj.containsKey("questions")) {
                            HashMap<String, Object> questions = (HashMap<String, Object>) nuggetObj.get("questions");
                            setFormMap(FormView.this, nuggetObj);
                            callSetFormMap(FormView.this);
                            callLocationCaptureRequireOrNot(FormView.this, nuggetObj);
                            Gson gsonWrapper = GsonWrapper.newInstance();
                            String json = gsonWrapper.toJson(questions);
                            String jsonNuggetObj = GsonWrapper.newInstance().toJson(nuggetObj);
                            callSetWebView(FormView.this, jsonNuggetObj, getEditedFormResponse(FormView.this));
                            Log.d("fResponse", "4476 " + getEditedFormResponse(FormView.this));
                        } else {
                            getTvSubmit(FormView.this).setVisibility(View.GONE);
                            callShowErrorDialog(FormView.this, getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
                        }
                        taskCompletionSource.setResult(null);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Without the dynamic flag the response holds the URL, or the new storage path when it is
     * null; with it the list is empty. The response is always sent to the page.
     */
    private void submitPdfResponse(String imagePath, String contentKey, boolean isDynamicImage) {
        if (mPdfResponseMap != null) {
            FormUserResponse responseData = GsonWrapper.newInstance().fromJson(mPdfResponseMap.get(contentKey), FormUserResponse.class);
            if (responseData != null) {
                ArrayList responseList = new ArrayList();
                mGsPdfStorageRef = getGsPathForPdfUpload(responseData.getId());
                GSPdftoragePath = mGsPdfStorageRef.getPath();
                mGsPdfPath = mGsPdfStorageRef.toString();
                if (!isDynamicImage) {
                    if (imagePath == null) {
                        responseList.add(mGsPdfPath);
                    } else {
                        responseList.add(imagePath);
                    }

                }
                responseData.setResponse(responseList);
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(responseData);
                Log.d("FormView", "VideoResponse " + json);
                wvForm.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.LOGD("checkEvaluate", "3442");
                        getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(callGetBase64FromString(FormView.this, json)) + "')", null);
                    }
                });
            }

        }
    }

    private void submitPdfResponse(String contentKey, boolean isDynamicImage) {
        submitPdfResponse(null, contentKey, isDynamicImage);

    }

    /**
     * One entry per image: a fresh storage path with the index, an md5 of it, a JPEG data URI, and
     * a separate upload per image. The Base64 list must match the URI list by index.
     */
    private void submitImageResponseMd5AfterBase64(ArrayList<Uri> imageUri, ArrayList<Bitmap> imageBitMap, ArrayList<String> base64String, String contentKey, String contentType, String imagePath) {

        if (mContentResponseStrMap != null) {
            FormUserResponse responseData = GsonWrapper.newInstance().fromJson(mContentResponseStrMap.get(contentKey), FormUserResponse.class);
            if (responseData != null) {
                ArrayList responseList = new ArrayList();

                for (int i = 0; i < imageUri.size(); i++) {

                    mGsContentStorageRef = getGsPathForContentUpload(responseData.getId(), contentType, Integer.toString(i), imagePath);
                    mGSContentStoragePath = mGsContentStorageRef.getPath();
                    mGsContentPath = mGsContentStorageRef.toString();
                    String md5String = Md5Utils.md5(mGsContentPath);
                    HashMap data = new HashMap<>();
                    data.put("url", "data:image/jpeg;base64," + base64String.get(i));
                    data.put("mime", "image/jpeg");
                    data.put("md5", md5String);
                    responseList.add(data);

                    // A bitmap is stashed under its URI when given.
                    if(imageBitMap !=null  && imageBitMap.get(i)!=null)
                    {
                        HashMap<Uri, Bitmap> quizImagesBitMap = FormViewBitMapHolder.getTempBitmap();
                        quizImagesBitMap.put(imageUri.get(i), imageBitMap.get(i));
                        FormViewBitMapHolder.setTempBitmap(quizImagesBitMap);
                    }
                    startServiceToUploadImage(imageUri.get(i).toString(), false, true, FormContentType.imageType, ".jpg", md5String, mGsContentPath);

                }
                responseData.setResponse(responseList);
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(responseData);
                Log.d("FormView", "VideoResponse " + json);
                mContentResponseStrMap.put(contentKey, GsonWrapper.newInstance().toJson(responseData));
                wvForm.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.LOGD("checkEvaluate", "3442");
                        getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(callGetBase64FromString(FormView.this, json)) + "')", null);
                    }
                });
            }

        }

    }

    // Storage location for an uploaded form image: <org>/forms/<formKey>/<uid>/form<index>_<time><extension>
    private StorageReference getGsPathForContentUpload(String responseId, String contentType, String index, String extension) {
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(getContext()).getOptions();
        User user = DataUtils.getUser(getContext());
        // Example: index 0 and .jpg give form0_<time>.jpg.
        return FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child("forms")
                .child(formKey).child(Helper.getUser(getContext()).getUid())
                .child("form" + index + "_" + new Date().getTime() + extension);
    }

    //start service to upload image
    private void startServiceToUploadImage(String actualContentPath, boolean isFromCamera, boolean isResponseSubmitted, String contentType, String imagePath, String md5String, String gsPath) {
        // After 1 s the upload starts as a foreground service on O and later, except on Xiaomi;
        // the MIME type is always image/jpeg.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), ContentUploadService.class);
                intent.putExtra("receiverTag", new ContentUploadReceiver(new Handler(Looper.getMainLooper())));
                intent.putExtra("contentType", contentType);
                intent.putExtra("actualContentPath", actualContentPath);
                // The response id is read when the delayed task runs, not when it is posted.
                intent.putExtra("contentResponseId", getContentResponseId(FormView.this));
                intent.putExtra("isFromCamera", isFromCamera);
                intent.putExtra("gsStoragePath", gsPath);
                intent.putExtra("md5", md5String);
                intent.putExtra("mimeType", "image/jpeg");
                Log.d("md5String", "start" + md5String);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isXiaomiDevice(FormView.this)) {
                    getContext().startForegroundService(intent);
                } else {
                    getContext().startService(intent);
                }
             }
        }, 1000);
    }

    /**
     * Callback for paper trail data.
     */
    public interface FormPaperTrailListener {
        void onPaperTrailResponse(String response);
    }

    /**
     * Non-image content with a MIME type goes to the media builder; the rest to the image builder.
     * Failure passes the upload flag, which empties the response.
     */
    public class ContentUploadReceiver extends ResultReceiver {

        public ContentUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (FormView.accessIsOtherFileUploadCancelled(FormView.this)) {
                return;
            }

            if (resultData != null) {
                boolean failed = resultData.getBoolean("failed");
                String responseId = resultData.getString("responseId");
                String contentType = resultData.getString("contentType");
                String mimeType = resultData.getString("mimeType", "");
                String fileName = resultData.getString("fileName", "");
                String md5 = resultData.getString("md5", "");
                Log.d("md5string","receiver: " + md5);

                Log.d("formview.txt", "responseId " + responseId);
                Log.d("formview.txt", "contentType " + contentType);

                if (FormView.getFormWebView(FormView.this) == null) return;

                if (failed) {
                    if (mimeType != null && !mimeType.isEmpty() && !contentType.equalsIgnoreCase("imageType")) {
                        FormView.callSubmitMediaContentResponse(FormView.this, null, responseId, true, contentType, FormView.callGetContentExtension(FormView.this, contentType), mimeType, fileName);
                    } else {
                        FormView.callSubmitImageContentResponseMd5(FormView.this, null, null, responseId, true, contentType, FormView.callGetContentExtension(FormView.this, contentType), md5);
                    }
                } else {
                    String downloadUrl = resultData.getString("url");
                    Log.d("formview.txt", "contentUrl " + downloadUrl);

                    if (mimeType != null && !mimeType.isEmpty() && !contentType.equalsIgnoreCase("imageType")) {
                        FormView.callSubmitMediaContentResponse(FormView.this, downloadUrl, responseId, false, contentType, FormView.callGetContentExtension(FormView.this, contentType), mimeType, fileName);
                    } else {
                        FormView.callSubmitImageContentResponseMd5(FormView.this, downloadUrl, null, responseId, false, contentType, FormView.callGetContentExtension(FormView.this, contentType), md5);
                    }
                }
            }
        }
    }

    class LoadListener {
        FormView formView;

        /**
         * Only logs the page's HTML.
         */
        @JavascriptInterface
        public void processHTML(final String html) {
            String result = html;
            Log.e("result", result);
        }

        private void showShareSheet(File file) {
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(formView.getContext(), formView.getContext().getPackageName() + ".provider", file)
                    : Uri.fromFile(file);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("application/pdf");

            share.putExtra(Intent.EXTRA_STREAM, uri);
            formView.getContext().startActivity(Intent.createChooser(share, "Share"));
        }

    }

    /**
     * Bridge the page calls. Methods run on a WebView background thread, so UI work is posted.
     * Most also mirror the request into recentFormResponse.
     */
    public class FormJavaScriptInterface {
        private Context context;

        public FormJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Only shows the content as a toast.
         */
        @JavascriptInterface
        public void getFormResponses(String content) {
            Toast.makeText(this.context, content, Toast.LENGTH_SHORT).show();
        }

        /**
         * Saves one answer. The first save of a new form records its start time and analytics.
         */
        @JavascriptInterface
        public void postMessage(String content) {
            LogUtils.LOGD("formview.txt", "post message");
            FormView.callStoreSentResponeToRestore(FormView.this, content);
            FormView.forwardSubmitResponse(FormView.this, content);
            if (!FormView.isStartRecorded(FormView.this) && FormView.accessIsNew(FormView.this)) {
                FormView.accessSetStartRecorded(FormView.this, true);
                FormViewHelper.recordStartedAt(context, FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getUserId(FormView.this));
                FormViewHelper.raiseStartAtAnalytics(context, FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this));
            }

        }

        /**
         * Saves several answers at once, with the same one-time start record.
         */
        @JavascriptInterface
        public void SendMessages(String content) {
            LogUtils.LOGD("formview.txt", "send message");
            FormView.callStoreSentResponeToRestore(FormView.this, content);
            FormView.callSubmitResponses(FormView.this, content);
            if (!FormView.isStartRecorded(FormView.this) && FormView.accessIsNew(FormView.this)) {
                FormView.accessSetStartRecorded(FormView.this, true);
                FormViewHelper.recordStartedAt(context, FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getUserId(FormView.this));
                FormViewHelper.raiseStartAtAnalytics(context, FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this));
            }

        }

        /**
         * Answer to getLastResponseEdit; saves it without recording a start.
         */
        @JavascriptInterface
        public void getLastResponseEdit(String content) {
            LogUtils.LOGD("formview.txt", "last response message");
            FormView.callStoreSentResponeToRestore(FormView.this, content);
            FormView.forwardSubmitResponse(FormView.this, content);
        }

        /**
         * Opens the task screen, or shows an unavailable dialog when no nugget is found.
         */
        @JavascriptInterface
        public void openTask(final String taskId) {
            Log.d("openTask", "" + taskId);
            if (taskId != null && !taskId.isEmpty()) {
                Helper.getNugget(getContext(), taskId, "tasks").continueWith(new Continuation<Nugget, Object>() {
                    @Override
                    public Object then(Task<Nugget> task) throws Exception {
                        if (task.isFaulted() && task.isCancelled()) {

                            AlertDialogHelper.showTitleMessageDialog(getContext(), "This content is not available", "The task you have selected is no longer available", false, true,
                                    new AlertDialogHelper.OkCancelListener() {
                                        @Override
                                        public void onOkClicked() {

                                        }

                                        @Override
                                        public void onCancelClicked() {

                                        }
                                    });
                        } else {
                            Nugget value = task.getResult();
                            if (value != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("nugget", value);
                                context.startActivity(new Intent(context, TaskDetailNewActivity.class).putExtras(bundle));
                            } else {
                                AlertDialogHelper.showTitleMessageDialog(getContext(), "This content is not available", "The task you have selected is no longer available", false, true,
                                        new AlertDialogHelper.OkCancelListener() {
                                            @Override
                                            public void onOkClicked() {

                                            }

                                            @Override
                                            public void onCancelClicked() {

                                            }
                                        });
                            }
                        }
                        return null;
                    }
                });
            }
        }

        /**
         * Records the request and, in upload mode, maps its id and makes it current. The page's
         * limit replaces the image limit. Restricted pickers open the camera directly.
         */
        @JavascriptInterface
        public void uploadImage(String content) {
            FormView.callStoreSentResponeToRestore(FormView.this, content);
            FormView.setImgResponseStr(FormView.this, content);
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(FormView.getImgResponseStr(FormView.this), FormUserResponse.class);
            if (FormView.getShouldUpload(FormView.this)) {
                FormView.getContentResponseStrMap(FormView.this).put(formUserResponse.getId(), content);
                FormView.setContentResponseId(FormView.this, formUserResponse.getId());
            }

            if (formUserResponse != null) {
                FormView.setImageLimit(FormView.this, formUserResponse.getLimit());
                Log.d("imageLimit", "upload " + FormView.getImageLimit(FormView.this));
            }

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (formUserResponse.isRestrictImagePicker()) {
                        FormView.callOnImage(FormView.this, 1);
                    } else {
                        FormView.accessOnImageClicked(FormView.this);
                    }
                }
            });
        }

        /**
         * Needs a network. Resets both cancel flags, records the request and opens recording or
         * the picker.
         */
        @JavascriptInterface
        public void uploadVideo(String content) {
            if (!NetworkUtils.isConnected(getContext())) {
                showToast(R.string.check_internet_connection);
                return;
            }

            if (FormView.isVideoUploadCancelled(FormView.this)) {
                FormView.accessSetVideoUploadCancelled(FormView.this, false);
            }

            if (FormView.accessIsOtherFileUploadCancelled(FormView.this)) {
                FormView.accessSetOtherFileUploadCancelled(FormView.this, false);
            }

            FormView.callStoreSentResponeToRestore(FormView.this, content);
            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(content, FormUserResponse.class);

            FormView.getVideoResponseStrMap(FormView.this).put(formUserResponse.getId(), content);
            FormView.setVideoResponseId(FormView.this, formUserResponse.getId());

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (formUserResponse.isRestrictImagePicker()) {
                        FormView.callOnVideo(FormView.this, 1);
                    } else {
                        FormView.accessOnUploadVideoClicked(FormView.this);
                    }
                }
            });

        }

        /**
         * Needs a network. Resets the cancel flags, records the request and opens a single-file
         * picker.
         */
        @JavascriptInterface
        public void otherFileUpload(String content) {
            if (!NetworkUtils.isConnected(getContext())) {
                showToast(R.string.check_internet_connection);
                return;
            }

            if (FormView.accessIsOtherFileUploadCancelled(FormView.this)) {
                FormView.accessSetOtherFileUploadCancelled(FormView.this, false);
            }

            if (FormView.isVideoUploadCancelled(FormView.this)) {
                FormView.accessSetVideoUploadCancelled(FormView.this, false);
            }

            Log.d("wvCallback otherFil", "" + content);
            FormView.callStoreSentResponeToRestore(FormView.this, content);

            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(content, FormUserResponse.class);
            FormView.getContentResponseStrMap(FormView.this).put(formUserResponse.getId(), content);
            FormView.setContentResponseId(FormView.this, formUserResponse.getId());

            // Let the user pick a single file of any type; the result arrives with request code 28
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.setType("*/*");
            FormView.callGetAppCompactActivity(FormView.this).startActivityForResult(intent, FILE_PICK_REQUEST);
        }

        /**
         * Opens a user search limited to the request's users and groups.
         */
        @JavascriptInterface
        public void pickContact(String userData) {
            Log.d("wvCallback pickcontact", "" + userData);
            FormView.setManagerPickResponse(FormView.this, userData);

            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(FormView.forwardGetManagerPickResponse(FormView.this), FormUserResponse.class);
            FormView.callStartRecentUserActivity(FormView.this, FormView.callGetUsersList(FormView.this, formUserResponse.getUsers()), FormView.callGetGroupIds(FormView.this, formUserResponse.getGroups()));
        }

        /**
         * True means the answers passed, so the preview starts.
         */
        @JavascriptInterface
        public void isValid(boolean data) {
            if (data) {
                FormView.callPreviewIfValid(FormView.this);
            }
        }

        /**
         * Hands the HTML over through FormDataHolder and closes this screen.
         */
        @JavascriptInterface
        public void htmlPreview(String htmlString) {
            Log.d("htmlpreview", "" + htmlString);
            Intent intent = new Intent(getContext(), FormPdfShareActivity.class);
            FormDataHolder.setFormPreviewData(htmlString);
            getContext().startActivity(intent);
            ((Activity) getContext()).finish();
        }

        /**
         * Submits with the final flag; a workflow share request also updates lookups.
         */
        @JavascriptInterface
        public void rejectForm(final String data) {
            Log.d("wvCallback reject", "" + data);
            FormView.getFormWebView(FormView.this).post(new Runnable() {
                @Override
                public void run() {
                    FormView.accessOnSubmitClickedWithFlag(FormView.this, true);
                    FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(data, FormUserResponse.class);
                    if (formUserResponse != null && formUserResponse.getShareRequest() != null && FormView.getWorkflowEnabled(FormView.this)) {
                        getFormViewHelper().removeFormFromLookups(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this));
                        getFormViewHelper().updateLastFilledAt(getContext(), FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this), false, false, null, null, null);
                    }
                }
            });
        }

        /**
         * Submits, then updates lookups. With location capture the submit waits for a position,
         * but these updates run at once.
         */
        @JavascriptInterface
        public void submitButton(final String data) {
            Log.d("submitButton", "" + data);
            FormView.getFormWebView(FormView.this).post(new Runnable() {
                @Override
                public void run() {
                    FormView.accessOnSubmitClicked(FormView.this);
                    if (FormView.getWorkflowEnabled(FormView.this)) {
                        getFormViewHelper().removeFormFromLookups(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this));
                        getFormViewHelper().updateLastFilledAt(getContext(), FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this), false, false, null, null, null);
                        if (FormView.accessIsEditingSubmittedForm(FormView.this)) {
                            getFormViewHelper().setEditFormStatus(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getSubmittedEditFormId(FormView.this), "edited");
                        }
                    } else {
                        getFormViewHelper().updateLastFilledAt(getContext(), FormView.getFormKey(FormView.this), "", false, false, null, null, null);
                        if (FormView.accessIsEditingSubmittedForm(FormView.this)) {
                            getFormViewHelper().setEditFormStatus(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getSubmittedEditFormId(FormView.this), "edited");
                        }
                    }

                }
            });
        }

        /**
         * Only logs; data is pushed from onPageFinished.
         */
        @JavascriptInterface
        public void pageLoaded() {
            LogUtils.LOGD("formview.txt", "pageLoaded");
        }

        /**
         * Opens the signature dialog for the request.
         */
        @JavascriptInterface
        public void captureImage(final String data) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FormView.callShowSignatureDialog(FormView.this, data);
                    FormView.callStoreSentResponeToRestore(FormView.this, data);
                }
            });
        }

        /**
         * Needs a section id. Without capture, a workflow share request updates lookups and shows
         * the toast here; with capture, onLocationFetchedForSentToNext updates the lookups once
         * the position arrives.
         */
        @JavascriptInterface
        public void sendToNext(final String data) {
            Log.d("wvCallback sendToNext", "" + data);

            FormView.getFormWebView(FormView.this).post(new Runnable() {
                @Override
                public void run() {
                    final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(data, FormUserResponse.class);
                    if (formUserResponse != null) {
                        if (formUserResponse.getSectionId() != null) {
                            FormView.accessOnSentToNextClicked(FormView.this, formUserResponse);
                            if (!FormView.accessIsCaptureLocation(FormView.this)) {
                                if (formUserResponse.getShareRequest() != null && FormView.getWorkflowEnabled(FormView.this)) {
                                    getFormViewHelper().removeFormFromLookups(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this));
                                    getFormViewHelper().updateLastFilledAt(getContext(), FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this), false, false, null, null, null);
                                    FormView.callShowGamificationToast(FormView.this);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Records the request and starts the scanner.
         */
        @JavascriptInterface
        public void QRScanner(final String data) {
            FormView.callStoreSentResponeToRestore(FormView.this, data);
            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(data, FormUserResponse.class);
            FormView.setQrResponseStr(FormView.this, data);
            FormView.accessOnQRselected(FormView.this);
        }

        /**
         * Only http and https URLs are opened.
         */
        @JavascriptInterface
        public void otherFilePreview(String otherFileUrl) {
            Log.d("wvC otherFilePreview", otherFileUrl);
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(otherFileUrl, FormUserResponse.class);
            Uri uri = Uri.parse(formUserResponse.getUrl());
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent objIntent = new Intent(Intent.ACTION_VIEW, uri);
            FormView.callGetAppCompactActivity(FormView.this).startActivity(objIntent);
        }

        /**
         * Opens the PDF picker.
         */
        @JavascriptInterface
        public void makePDF(String nothing) {
            FormView.accessOnPDFAttachmentClicked(FormView.this);
        }

        /**
         * Opens the carousel at the page's start index.
         */
        @JavascriptInterface
        public void imagePreview(String imageUrl) {
            Log.d("imagePreview", "" + imageUrl);
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(imageUrl, FormUserResponse.class);
            ArrayList<String> imageUrlList = formUserResponse.getImages();
            ArrayList<String> strings = new ArrayList<>();
            for (String str : imageUrlList) {
                Log.d("imageUrl", "" + str);
                strings.add(str);
            }

            if (strings.size() > 0) {
                FormView.callStartImageActivity(FormView.this, strings, formUserResponse.getStartIndex());
            }
        }

        @JavascriptInterface
        public void previewVideo(String videoUri) {
            FormView.callStoreSentResponeToRestore(FormView.this, videoUri);
            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(videoUri, FormUserResponse.class);
            if (formUserResponse.getUrl() != null && !formUserResponse.getUrl().isEmpty()) {
                FormView.callStartVideoActivity(FormView.this, formUserResponse.getUrl());
            } else {
                try {
                    showToast(String.format(Locale.getDefault(), "%s %s", getContext().getString(R.string.loading), getContext().getString(R.string.please_wait)));
                    FormView.forwardGetUrl(FormView.this, URLDecoder.decode(formUserResponse.getGsPath(), "UTF-8"))
                            .continueWith(task -> {
                                if (!task.isFaulted() && task.isCompleted() && !((String) task.getResult()).isEmpty()) {
                                    FormView.callStartVideoActivity(FormView.this, (String) task.getResult());
                                } else {
                                    showToast("Failed to load video");
                                }
                                return null;
                            });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Holds data handed between screens; each getter returns the value once and clears it
    public enum FormDataHolder {
        INSTANCE;

        private String mFormPreviewData;
        private ArrayList<User> mMobileUsers;
        /**
         * Lists start empty; each getter returns the value and then clears it. Example:
         * setUsers(list), then getUsers() returns list, and a second call returns null.
         */
        private ArrayList<User> mUsers = new ArrayList<>();
        private ArrayList<String> mGroups = new ArrayList<>();
        private ArrayList<String> mUrls = new ArrayList<>();
        private ArrayList<Roles> mRoles = new ArrayList<>();
        private String mPdfFileName;
        private String mFormName;
        private String mFormSno;

        public static String getFormPreviewData() {
            FormDataHolder holder = INSTANCE;
            String mFormPreviewData = holder.mFormPreviewData;
            holder.mFormPreviewData = null;
            return mFormPreviewData;
        }

        public static ArrayList<User> getFormSharingMobileUsers() {
            FormDataHolder holder = INSTANCE;
            ArrayList<User> mMobileUsers = holder.mMobileUsers;
            holder.mMobileUsers = null;
            return mMobileUsers;
        }

        public static ArrayList<String> getGroups() {
            FormDataHolder holder = INSTANCE;
            ArrayList<String> mGroups = holder.mGroups;
            holder.mGroups = null;
            return mGroups;
        }

        public static ArrayList<String> getImageUrls() {
            FormDataHolder holder = INSTANCE;
            ArrayList<String> mUrls = holder.mUrls;
            holder.mUrls = null;
            return mUrls;
        }

        public static ArrayList<Roles> getRoles() {
            FormDataHolder holder = INSTANCE;
            ArrayList<Roles> mRoles = holder.mRoles;
            holder.mRoles = null;
            return mRoles;
        }

        public static String getPdfFileName() {
            FormDataHolder holder = INSTANCE;
            String mPdfFileName = holder.mPdfFileName;
            holder.mPdfFileName = null;
            return mPdfFileName;
        }

        public static String getFormName() {
            FormDataHolder holder = INSTANCE;
            String mFormName = holder.mFormName;
            holder.mFormName = null;
            return mFormName;
        }

        public static String getFormSno() {
            FormDataHolder holder = INSTANCE;
            String mFormSno = holder.mFormSno;
            holder.mFormSno = null;
            return mFormSno;
        }

        public static ArrayList<User> getUsers() {
            FormDataHolder holder = INSTANCE;
            ArrayList<User> mUsers = holder.mUsers;
            holder.mUsers = null;
            return mUsers;
        }

        /**
         * Checks for preview data without clearing it.
         */
        public static boolean hasData() {
            return INSTANCE.mFormPreviewData != null;
        }

        public static void setFormPreviewData(String mFormPreviewData) {
            INSTANCE.mFormPreviewData = mFormPreviewData;
        }

        public static void setFormSharingMobilelUsersData(ArrayList<User> mMobileUsers) {
            INSTANCE.mMobileUsers = mMobileUsers;
        }

        public static void setGroups(ArrayList<String> mGroups) {
            INSTANCE.mGroups = mGroups;
        }

        public static void setImageUrls(ArrayList<String> mUrls) {
            INSTANCE.mUrls = mUrls;
        }

        public static void setUsers(ArrayList<User> mUsers) {
            INSTANCE.mUsers = mUsers;
        }
    }
}
