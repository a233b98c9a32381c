/*
 * Shows a leave, overtime or attendance-edit request as an HTML form in a WebView, taking its mode
 * from the host activity's intent extras and loading the form definition, saved answers and page
 * template through LeaveRequestDetailDBHelper. After the page loads, these go to
 * updateFormDefinitionBase64 along with a Base64 button description. The page reports answers back
 * through FormJavaScriptInterface into responseMap and the helper's draft store. Pictures,
 * signatures, videos and files come in through activity results routed by onActivityResult and
 * return to the page with setResponse. Submit, approve, reject and cancel each make one helper
 * call, then show a dialog or finish the activity.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import bottomsheet.ActionBottomSheetDialog;

import com.google.android.gms.common.util.JsonUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.HashMapUtils;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity;
import com.renrirel.knownuggetssdk.bus.events.MediaPickerEvent;
import com.renrirel.knownuggetssdk.bus.events.UploadProgressEvent;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper;
import com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickEmptyActivity;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickerLauncher;
import com.renrirel.knownuggetssdk.mediaUploadService.ContentUploadService;
import com.renrirel.knownuggetssdk.mediaUploadService.VideoUploadService;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.sdkhelper.ShiftSDKHelper;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.Md5Utils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;
import com.renrirel.knownuggetssdk.views.share.model.Roles;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import mediaselection.PickedImages;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The hosting Context must be an AppCompatActivity that implements LeaveRequestViewListener. Every
 * constructor runs initView, which starts loading at once, so the activity's intent extras must
 * already be in place when the view is created.
 */
public class LeaveRequestDetailView extends RelativeLayout implements View.OnClickListener {

    private final String TAG = "LeaveRequestDetailView";

    private Toolbar toolbar;
    private WebView webView;
    private TextView formNameView;
    private TextView submitView;
    private TextView previewView;
    private TextView editView;
    private TextView cancelView;
    private TextView approveView;
    private TextView rejectView;
    private CardView progressCard;
    private LinearLayout editSubmitLayout;
    private LinearLayout leaveRequestButtonLayout;
    private LinearLayout managerButtonLayout;
    private RelativeLayout webViewContainer;

    /**
     * Mode flags, copied from the intent extras in getForm. Of these, only isEdit, isNew and
     * isFromNotification are written to and read back from the saved-state bundle.
     */
    private boolean isEdit;
    private boolean isNew;
    private boolean isNewRequest;
    private boolean isMyResponses;
    private boolean isFromNotification;
    private boolean isManagerReceivedApplication;
    private boolean isOverTimeRequest;
    private boolean isAttendanceEditRequest;

    /**
     * Kept boxed so it can go straight into the saved-state bundle. It is set from the form map's
     * isSignatureRequired entry by readSignatureRequired and read by saveSignature.
     */
    private Boolean isSignatureRequired = Boolean.FALSE;
    /**
     * In edit mode submitForm parses this with Long.valueOf for the signature record, so it must
     * then hold a numeric string; a null or non-numeric value throws NumberFormatException there.
     */
    private String formTimestamp;
    /**
     * JSON of the saved answers that the next page load passes in. onPageFinished sets it back to
     * null once that load has captured it.
     */
    private String formResponse;
    private String formId;
    private String signatureStr;
    /**
     * Set in initView and used by submitForm as the signature's response time for a request that
     * is not being edited.
     */
    private long pageOpenedTime;
    private long submittedTime = 0L;
    private LeaveRequestDetailDBHelper dbHelper;
    /**
     * Carries the 10-second server timeout posted by setInitialTimeOut. stopTimeoutHandler clears
     * every pending runnable on it once the awaited data arrives.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Carries only the fallback from showFormAfterDelay, which loads the bundled template.
     * loadFormHtml clears it when the server template task finishes.
     */
    private Handler formLoadHandler = new Handler();

    private File cameraFile;
    private File editedFile;
    /**
     * JSON of the image question the page last sent through uploadImage.
     * sendImageResponsesFromPicker needs it to know which question the encoded pictures belong to,
     * and logs an error with a toast when it is empty.
     */
    private String imageResponseStr = "";
    private String extraResponseStr = "";
    /**
     * Maps a question id to the raw JSON the page sent with uploadVideo, so an upload result
     * carrying only the id can rebuild the full response for that question.
     */
    private HashMap videoResponses = new HashMap<>();
    private String videoResponseId = "";
    private AlertDialog loadingDialog;
    private LeaveRequestViewListener listener;
    /**
     * Set only by onRestoreInstanceState. It makes onActivityResult reload the form before
     * applying an annotated image and makes onPageFinished use the restored-page variant of
     * updateFormDefinitionBase64.
     */
    private boolean isRestored = false;
    /**
     * Defaults to 6 and is replaced by the limit of the image question in uploadImage;
     * openMediaPicker passes it to the picker.
     */
    private long imageMaxSize = 6L;
    private String userId = "";
    private Uri videoUri;
    private String videoStorageUrl;
    private StorageReference videoStorageRef;
    private String videoFilePath;
    /**
     * Template response JSON for the manager-contact question. pickContact or
     * fetchManagerContactInfo fills it before sendManagerContactResponse parses it, and it is kept
     * across recreation.
     */
    private String managerResponse = "";
    private HashMap extraResponses = new HashMap<>();

    private String managerId;
    private String leaveRequestId;
    private String requestedUserId;
    private String leaveStatus;
    /**
     * Key of the stored draft or response. It survives recreation and is resolved only when still
     * empty in getForm; file uploads also use it as a storage folder.
     */
    private String responseKey;
    private String formName = "";
    private String notes = "";
    private String leaveType = "";
    private User managerUser;
    private String submitterName = "";
    private String submittedTo = "";
    private String comment = "";
    private String halfDayLeaveType = "";
    /**
     * Whole-number values taken from the -date-range answer. A value of 0 means no date has been
     * chosen, which validateLeaveForm treats as invalid.
     */
    private long startDate = 0L;
    private long endDate = 0L;
    /**
     * Start of the loaded request, set from a saved response. Until then it stays 0, which
     * refreshButtonLayouts and buildFormButtons treat as a start that is neither today nor ahead.
     */
    private long requestStartTime = 0L;
    private long extraStartTime = 0L;
    private long extraEndTime = 0L;

    private HashMap shiftData;
    private ArrayList attendanceEvents;
    /**
     * When true, the next scanMediaFile call only clears the flag and returns. handleImagePicked
     * sets it so a picture chosen from the device is not scanned again after annotation.
     */
    private boolean skipNextScan = false;
    private String leaveResponse;
    /**
     * Answers keyed by question id, built up by saveFormResponse. It is sent as is with overtime
     * and attendance submissions and is saved through SharePrefUtils rather than the bundle.
     */
    private HashMap responseMap;
    private ActivityResultLauncher<PickVisualMediaRequest> videoPickerLauncher;
    private Uri galleryImageUri;
    private Bitmap galleryBitmap;
    private String contentResponseId = "";
    private HashMap contentResponses = new HashMap<>();
    private StorageReference contentStorageRef;
    private String contentStoragePath;
    private String contentStorageUrl;
    /**
     * Set by cancelUpload and reset at the start of each file upload in otherFileUpload. While
     * set, progress dialogs, delayed content uploads and content results are all ignored.
     */
    private boolean isUploadCancelled = false;
    private ProgressBar uploadProgressBar;
    private AlertDialog uploadProgressDialog;

    public LeaveRequestDetailView(Context context) {
        super(context);
        initView(context, null);
    }

    public LeaveRequestDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LeaveRequestDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Casts the view's Context directly, so it throws ClassCastException if the view was inflated
     * with a context that is not the AppCompatActivity itself, such as a ContextThemeWrapper.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    // Accessors for LeaveRequestDetailViewGamificationPopupListener, the gamification popup listener.
    static boolean isNewFlag(LeaveRequestDetailView view) {
        return view.isNew;
    }

    static boolean isEditFlag(LeaveRequestDetailView view) {
        return view.isEdit;
    }

    static AppCompatActivity getHostActivity(LeaveRequestDetailView view) {
        return view.getAppCompactActivity();
    }

    /**
     * Both stamps are multiplied by 1000 before subtracting, and the day count is divided by 1000
     * again, so the scaling cancels. The result is the whole number of 86,400,000-unit days
     * between the raw values, plus one so both ends count. Example: start 0 and end 172,800,000
     * give a difference of 172,800,000,000, which divided by 86,400,000 is 2000, then by 1000 is
     * 2, plus one is "3 days". Equal values give "1 day".
     */
    private String getBetweenDays() {
        Date d1 = new Date();
        d1.setTime(startDate * 1000);
        Date d2 = new Date();
        d2.setTime(endDate * 1000);
        int betweenDays = (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
        betweenDays = betweenDays / 1000 + 1;
        String dayName = " days";
        if (betweenDays == 1) {
            dayName = " day";
        }
        return String.valueOf(betweenDays + dayName);
    }

    /**
     * Gathers the shift data and attendance events passed in by the caller for the overtime and
     * attendance pages. A null entry is left out, so with neither present Gson writes an empty
     * object.
     */
    private String getConfigDivJson() {
        HashMap configMap = new HashMap();
        if (shiftData != null) {
            configMap.put("shiftData", shiftData);
        }
        if (attendanceEvents != null) {
            configMap.put("attendanceEvents", attendanceEvents);
        }
        return GsonWrapper.newInstance().toJson(configMap);
    }

    /**
     * Base64 of the current user's id, name, avatar, designation, department and identifier. The
     * newlines that Base64.DEFAULT inserts every 76 characters are stripped so the value can sit
     * inside a single-quoted JavaScript string. It returns an empty string when no user is stored.
     */
    private String getEscUserInfo() {
        User currentUser = DataUtils.getUser(getContext());
        if (currentUser != null) {
            HashMap userMap = new HashMap<>();
            userMap.put("userId", currentUser.getKey());
            userMap.put("userName", currentUser.getFirstName() + " " + currentUser.getLastName());
            userMap.put("avatar", currentUser.getAvatar());
            userMap.put("designation", currentUser.getDesignation());
            userMap.put("department", currentUser.getDepartment());
            userMap.put("identifier", currentUser.getIdentifier());
            return Base64.encodeToString(GsonWrapper.newInstance().toJson(userMap).getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");
        }
        return "";
    }

    /**
     * Reads the request's mode and identity from the activity's extras, then starts one of two
     * loads. In edit mode it fetches the saved response by form id and passes it to a populate
     * method. Otherwise it fetches the blank form definition for the UserForm extra. Both loads
     * run under a 10-second timeout. With no extras it only shows a toast, and with neither an
     * edit form id nor a UserForm it only logs.
     */
    private void getForm() {
        Bundle b = ((Activity) getContext()).getIntent().getExtras();
        if (b == null) {
            showToast(getContext().getString(R.string.error_retrieving_data));
            return;
        }
        showProgressCard();
        isEdit = b.getBoolean("is_edit");
        isNew = b.getBoolean("is_new");
        isNewRequest = b.getBoolean("isNewRequest");
        isMyResponses = b.getBoolean("is_my_responses", true);
        isFromNotification = b.getBoolean("is_from_notification", false);
        // The request owner defaults to the signed-in user when the caller passes no userId.
        userId = b.getString("userId", Helper.getUserUid(getContext()));
        requestedUserId = b.getString("requestedUserId", "");
        leaveRequestId = b.getString("leaveRequestId", "");
        managerId = b.getString("managerId", "");
        isManagerReceivedApplication = b.getBoolean("isMangerReceivedApplication", false);
        isOverTimeRequest = b.getBoolean("isOverTimeRequest", false);
        isAttendanceEditRequest = b.getBoolean("isAttendanceEditRequests", false);
        // getSerializable can return any type, so these instanceof checks leave shiftData and
        // attendanceEvents null unless a HashMap and an ArrayList were actually passed.
        if (b.getSerializable("shiftData") instanceof HashMap) {
            shiftData = (HashMap) b.getSerializable("shiftData");
        }
        if (b.getSerializable("attendanceEvents") instanceof ArrayList) {
            attendanceEvents = (ArrayList) b.getSerializable("attendanceEvents");
        }
        leaveStatus = b.getString("leaveStatus", "");
        submitterName = b.getString("submitterName", "");
        submittedTo = b.getString("submittedTo", "");
        comment = b.getString("comment", "");
        // A key restored from saved state is kept. Otherwise overtime and attendance requests
        // reuse the shift's key when it is a String, and every other case asks the helper for a
        // new submit key.
        if (responseKey == null || responseKey.isEmpty()) {
            if (isOverTimeRequest || isAttendanceEditRequest) {
                if (shiftData != null && shiftData.containsKey("key")) {
                    Object key = shiftData.get("key");
                    if (key instanceof String) {
                        responseKey = (String) key;
                    } else {
                        responseKey = LeaveRequestDetailDBHelper.getSubmitResponseKey(getContext());
                    }
                } else {
                    responseKey = LeaveRequestDetailDBHelper.getSubmitResponseKey(getContext());
                }
            } else {
                responseKey = LeaveRequestDetailDBHelper.getSubmitResponseKey(getContext());
            }
        }
        // isMyResponses defaults to true when the extra is absent, so the edit/submit row and the
        // preview button are hidden unless the caller passes false.
        if (isMyResponses) {
            editSubmitLayout.setVisibility(GONE);
            previewView.setVisibility(GONE);
        }

        // At this point requestStartTime may still be 0; the populate methods call this again once
        // the saved response supplies it.
        refreshButtonLayouts();

        String toolbarName = getContext().getString(R.string.leave_request);
        if (isAttendanceEditRequest) {
            toolbarName = getContext().getString(R.string.attendance_edit_request);
        } else if (isOverTimeRequest) {
            toolbarName = getContext().getString(R.string.overtime_request);
        }

        setToolbarName(toolbarName);
        // Edit mode ends in this branch, because the method returns even when no form id was
        // passed, so it never reads a UserForm.
        if (isEdit) {

            formId = b.getString("form_id");
            formTimestamp = b.getString("form_timestamp");
            formName = b.getString("form_name", "");

            if (formId != null) {

                showProgressCard();
                setInitialTimeOut(10000);

                Task<HashMap<String, Object>> responseTask;

                // Each request type reads its saved response from its own helper method, using the
                // form id and the requesting user's id.
                if (isAttendanceEditRequest) {
                    responseTask = getLeaveRequestDetailDBHelper().getAttendanceEditResponse(getContext(), formId, requestedUserId);
                } else if (isOverTimeRequest) {
                    responseTask = getLeaveRequestDetailDBHelper().getOverTimeResponse(getContext(), formId, requestedUserId);
                } else {
                    responseTask = getLeaveRequestDetailDBHelper().getLeaveResponse(getContext(), formId, requestedUserId);
                }

                responseTask.continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) throws Exception {
                        // A null or non-map result is treated as a failed load. Leave responses
                        // and overtime or attendance responses carry different fields, so each has
                        // its own populate method.
                        if (task.getResult() != null && task.getResult() instanceof HashMap) {
                            if (!isOverTimeRequest && !isAttendanceEditRequest) {
                                populateLeaveFromResult(task);
                            } else {
                                populateOtFromResult(task);
                            }
                        } else {
                            showToast(getContext().getString(R.string.error_retrieving_data));
                        }
                        return null;
                    }
                });
            }
            return;
        }
        // Blank-form path: the UserForm extra only supplies the form key and the read marker; the
        // definition itself comes from getFormHashMap.
        UserForm form = (UserForm) b.getSerializable("user_form");
        if (form != null) {
            if (isFromNotification) {
                setFormReadIfOpenedFromClickingNotification(form);
            }
            setInitialTimeOut(10000);
            // The continuation clears the timeout and progress card first, whatever the outcome,
            // so a late but failed load shows only the error toast.
            getLeaveRequestDetailDBHelper().getFormHashMap(getContext(), isOverTimeRequest, isAttendanceEditRequest)
                    .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                        @Override
                        public Object then(Task<HashMap<String, Object>> task) throws Exception {
                            stopTimeoutHandler();
                            hideProgressCard();
                            if (!task.isCancelled() && !task.isFaulted()) {
                                HashMap<String, Object> map = task.getResult();
                                setFormNameInToolbar(map);
                                readSignatureRequired(map);
                                // The form's key replaces formId only when it is non-empty, so a
                                // previously set id is not cleared.
                                if (form != null && form.getKey() != null && !form.getKey().isEmpty()) {
                                    formId = form.getKey();
                                }
                                if (map != null && map.containsKey("questions")) {
                                    HashMap questionMap = (HashMap) map.get("questions");
                                    String json;
                                    // Leave pages receive just the questions map, while overtime
                                    // and attendance pages receive the whole form map, matching
                                    // the different argument lists used in setupFormWebView.
                                    if (!isOverTimeRequest && !isAttendanceEditRequest) {
                                        json = GsonWrapper.newInstance().toJson(questionMap);
                                    } else {
                                        json = GsonWrapper.newInstance().toJson(map);
                                    }
                                    loadForm(json, null);
                                } else {
                                    submitView.setVisibility(GONE);
                                    showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
                                }
                            } else {
                                showToast(getContext().getString(R.string.error_retrieving_data));
                            }
                            return null;
                        }
                    });
            return;
        }
        LogUtils.LOGE(TAG, "userForm obj is null");
    }

    /**
     * Returns a task that completes once the form has been reloaded with its saved answers, or at
     * once if there is no form id. Failures also complete it with null, so callers chained on it
     * run in every case; onActivityResult relies on this after a restore.
     */
    private Task<Void> getFormAfterImageCapture() {

        TaskCompletionSource<Void> completion = new TaskCompletionSource<>();

        if (formId != null) {
            showProgressCard();
            setInitialTimeOut(10000);
            // The restored responseMap becomes the answers to load, but a successful fetch below
            // replaces it with the stored response, so the map is used only if the fetch fails.
            if (responseMap != null) {
                formResponse = GsonWrapper.newInstance().toJson(responseMap);
            }
            LeaveRequestDetailDBHelper.getFormResponse(getContext(), formId, requestedUserId)
                    .continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) throws Exception {
                            stopTimeoutHandler();
                            hideProgressCard();

                            if (!task.isCancelled() && !task.isFaulted()) {
                                showProgressCard();
                                formResponse = task.getResult();
                                loadFormForCompletion(completion);
                            } else {
                                showToast(getContext().getString(R.string.error_retrieving_data));
                                completion.trySetResult(null);
                            }
                            return null;
                        }
                    });
        } else {
            completion.trySetResult(null);
        }

        return completion.getTask();
    }

    /**
     * Builds a unique path in the app's movies folder from the current time in milliseconds and
     * stores it in videoFilePath, which handleVideoCaptured later uploads. The FileProvider
     * authority is the package name plus ".provider", which must match the provider declared for
     * the app.
     */
    private Uri getOutputMediaFileUri() {
        videoFilePath = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP_" + (new Date().getTime()) + "_.mp4";
        return FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", new File(videoFilePath));
    }

    /**
     * Replaces the title only when the map has a non-empty String name; otherwise the title set
     * earlier in getForm stays.
     */
    private void setFormNameInToolbar(HashMap<String, Object> map) {
        if (map != null && map.containsKey("name")) {
            Object nameObj = map.get("name");
            if (nameObj instanceof String) {
                String name = (String) nameObj;
                if (!name.isEmpty()) {
                    formNameView.setText(name);
                }
            }
        }
    }

    private void setFormReadIfOpenedFromClickingNotification(UserForm userForm) {
        FormsListHelper formsListHelper = new FormsListHelper();
        formsListHelper.setFormRead(getContext(), userForm);
    }

    /**
     * Posts a single runnable after the given delay. If it fires, the awaited data has not
     * arrived: the progress card is hidden and the submit button removed, then edit mode shows a
     * dialog whose OK closes the page, while a new request only shows a toast.
     */
    private void setInitialTimeOut(int timeoutMills) {
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTimeoutHandler();
                hideProgressCard();
                if (isEdit) {
                    submitView.setVisibility(GONE);
                    showServerErrorDialog();
                } else {
                    showToast(getContext().getString(R.string.couldnot_reach_server_msg));
                    submitView.setVisibility(GONE);
                }
            }
        }, timeoutMills);
    }

    /**
     * Accepts the answer either as a plain string or as a map whose selected entry is a string.
     * The LinkedTreeMap branch covers nested objects that Gson parsed from the page's JSON. Any
     * other shape leaves leaveType unchanged.
     */
    private void setLeaveType(FormUserResponse response) {
        if (response.getResponse() instanceof String) {
            leaveType = (String) response.getResponse();
        } else if (response.getResponse() instanceof HashMap) {
            HashMap resMap = (HashMap) response.getResponse();
            if (resMap != null) {
                if ((resMap.get("selected") instanceof String)) {
                    leaveType = (String) resMap.get("selected");
                }
            }
        } else if (response.getResponse() instanceof LinkedTreeMap) {
            LinkedTreeMap resMap = (LinkedTreeMap) response.getResponse();
            if (resMap != null) {
                if ((resMap.get("selected") instanceof String)) {
                    leaveType = (String) resMap.get("selected");
                }
            }
        }
    }

    /**
     * Anything other than a string answer, including null, clears the notes.
     */
    private void setNotes(FormUserResponse response) {
        if (response.getResponse() instanceof String) {
            notes = (String) response.getResponse();
        } else {
            notes = "";
        }
    }

    /**
     * Reads from and to, which Gson supplies as Double, and truncates them to long.
     * halfDayLeaveType defaults to full when absent. In the LinkedTreeMap branch a missing bound
     * becomes 0, which validateLeaveForm rejects, and a null answer also resets both bounds to 0.
     * Example: from 1.7E12 becomes 1700000000000.
     */
    private void setStartAndEndDate(FormUserResponse response) {
        if (response.getResponse() instanceof HashMap) {
            HashMap resMap = (HashMap) response.getResponse();
            if (resMap != null) {
                startDate = (new Double((Double) resMap.get("from"))).longValue();
                endDate = (new Double((Double) resMap.get("to"))).longValue();
                halfDayLeaveType = HashMapUtils.getStringFromMap(resMap, "halfDayLeaveType", "full");
            }
        } else if (response.getResponse() instanceof LinkedTreeMap) {
            LinkedTreeMap resMap = (LinkedTreeMap) response.getResponse();
            if (resMap != null) {
                if (resMap.get("from") != null) {
                    startDate = (new Double((Double) resMap.get("from"))).longValue();
                } else {
                    startDate = 0;
                }
                if (resMap.get("to") != null) {
                    endDate = (new Double((Double) resMap.get("to"))).longValue();
                } else {
                    endDate = 0;
                }
                if (resMap.containsKey("halfDayLeaveType")) {
                    halfDayLeaveType = resMap.get("halfDayLeaveType").toString();
                } else {
                    halfDayLeaveType = "full";
                }
            }
        } else if (response.getResponse() == null) {
            startDate = 0;
            endDate = 0;
        }
    }

    private void setToolbarName(String name) {
        if (formNameView != null) {
            formNameView.setText(name);
        }
    }

    /**
     * Only drops the helper reference; getLeaveRequestDetailDBHelper creates a new one if any
     * later callback needs it.
     */
    public void cleanUp() {
        dbHelper = null;
    }

    /**
     * Lazily creates the helper, so it also recovers after cleanUp has cleared it.
     */
    public LeaveRequestDetailDBHelper getLeaveRequestDetailDBHelper() {
        if (dbHelper == null) {
            dbHelper = new LeaveRequestDetailDBHelper();
        }
        return dbHelper;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 28) {
                handleFilePicked(data);
            } else if (requestCode == 121) {
                handleUserPickResult(data);
            } else if (requestCode == 24) {
                handleVideoPicked(resultCode, data);
            } else if (requestCode == 25) {
                handleVideoCaptured(resultCode);
            } else if (requestCode == 26) {
                handleUserPickResult(data);
            } else if (requestCode == 100) {
                handleSignatureResult(data);
            } else if (requestCode == 101) {
                handleImagePicked(data);
            } else if (requestCode == 102) {
                handleCapturedImage();
            } else if (requestCode == 103) {
                // After a restore the form must be reloaded before the image response can be set
                if (NetworkUtils.isConnected(getContext())) {
                    if (isRestored) {
                        getFormAfterImageCapture().continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                handleCameraResult(data);
                                return null;
                            }
                        });
                    } else {
                        handleCameraResult(data);
                    }
                } else {
                    handleCameraResult(data);
                }
            } else if (requestCode == 104) {
                if (NetworkUtils.isConnected(getContext())) {
                    if (isRestored) {
                        getFormAfterImageCapture().continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                handleImageResult(data);
                                return null;
                            }
                        });
                    } else {
                        handleImageResult(data);
                    }
                } else {
                    handleImageResult(data);
                }
            } else if (requestCode == 105) {
                handleMediaPickerResult(data);
            }
        }
    }

    /**
     * Finishes without setting a result, unlike the paths in finishAfterAction that set RESULT_OK.
     */
    public void onBackPressed() {
        if (getAppCompactActivity() != null) {
            getAppCompactActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSubmit) {
            submitFormNow();
            return;
        }
        if (v.getId() == R.id.tvEdit) {
            showEditView();
        } else if (v.getId() == R.id.tvPreview) {
            previewForm();
        } else if (v.getId() == R.id.tvCancel) {
            if (!NetworkUtils.isConnected(getContext())) {
                showToast(getContext().getString(R.string.check_internet_connection));
            } else {
                new FormJavaScriptInterface(getContext()).cancelButton("{}");
            }
        } else if (v.getId() == R.id.tvApprove) {
            if (!NetworkUtils.isConnected(getContext())) {
                showToast(getContext().getString(R.string.check_internet_connection));
            } else {
                new FormJavaScriptInterface(getContext()).approveButton("{}");
            }
        } else if (v.getId() == R.id.tvReject) {
            if (!NetworkUtils.isConnected(getContext())) {
                showToast(getContext().getString(R.string.check_internet_connection));
            } else {
                new FormJavaScriptInterface(getContext()).rejectButton("{}");
            }
        }
    }

    /**
     * The WebView is removed from its parent before destroy, because destroying a view that is
     * still attached is not allowed. The field is then set to null so the null checks elsewhere
     * skip work. Nothing runs if the view or container is missing.
     */
    public void onDestroy() {
        if (webView != null && webViewContainer != null) {
            Log.d("leaveview", "destroyed");
            webViewContainer.removeView(webView);
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            LeaveRequestDetailDBHelper.clearLeaveRequestRef();
            webView = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimeoutHandler();
        stopFormLoadHandler();
        cleanUp();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPickerEvent(MediaPickerEvent event) {
        Log.d("mediaPickerEvent", "event CALLED");
        handleGalleryPick(event.getUriList(), event.getBitmapList());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.editedFile = (File) bundle.getSerializable("editedFile");
            this.cameraFile = (File) bundle.getSerializable("cameraFile");
            this.imageResponseStr = bundle.getString("imgResponseStr");
            this.isSignatureRequired = bundle.getBoolean("isSignatureRequired");
            this.formTimestamp = bundle.getString("editedFormTimestamp");
            this.formResponse = bundle.getString("editedFormResponse");
            this.formId = bundle.getString("formKey");
            this.signatureStr = bundle.getString("signatureStr");
            this.pageOpenedTime = bundle.getLong("pageOpenedTime");
            this.isEdit = bundle.getBoolean("isEdit");
            this.isNew = bundle.getBoolean("isNew");
            this.isFromNotification = bundle.getBoolean("isFromNotification");
            this.managerResponse = bundle.getString("managerResponse");
            this.requestedUserId = bundle.getString("responseUserId");
            this.responseKey = bundle.getString("responseKey");
            this.leaveResponse = bundle.getString("mLeaveResponse");
            // The answers map is read from shared preferences, where onSaveInstanceState stored
            // it, rather than from the bundle.
            this.responseMap = SharePrefUtils.getMap("mLeaveResponseMap");
            this.isRestored = true;

            // The superclass receives its own state, which is nested inside the bundle under
            // super_state.
            state = bundle.getParcelable("super_state");
            getFormAfterImageCapture();
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Recording the last inputting field.
        submitLastInputFieldResponse();

        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putSerializable("editedFile", editedFile);
        bundle.putSerializable("cameraFile", cameraFile);
        bundle.putString("imgResponseStr", imageResponseStr);
        bundle.putBoolean("isSignatureRequired", isSignatureRequired);
        bundle.putString("editedFormTimestamp", formTimestamp);
        bundle.putString("editedFormResponse", formResponse);
        bundle.putString("formKey", formId);
        bundle.putString("responseUserId", requestedUserId);
        bundle.putString("signatureStr", signatureStr);
        bundle.putLong("pageOpenedTime", pageOpenedTime);
        bundle.putBoolean("isEdit", isEdit);
        bundle.putBoolean("isNew", isNew);
        bundle.putBoolean("isFromNotification", isFromNotification);
        bundle.putString("managerResponse", managerResponse);
        bundle.putString("responseKey", responseKey);
        bundle.putString("mLeaveResponse", leaveResponse);
        // Only one map is kept under this fixed preference key, so a later save from any other
        // instance replaces it.
        SharePrefUtils.setMap("mLeaveResponseMap", responseMap);

        return bundle;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgress(UploadProgressEvent event) {
        if (event.isCancelled()) {
            if (uploadProgressBar != null) {
                uploadProgressBar = null;
            }
            if (uploadProgressDialog != null) {
                uploadProgressDialog.dismiss();
            }
        } else {
            showUploadProgressDialog((int) event.getProgress(), event.isVideo() ? "Please wait\nUploading the video" : "Please wait\nUploading the file", event.isFailed(), event.isVideo());
        }
    }

    /**
     * Asks whether to leave an unsubmitted request. Yes deletes the stored draft for responseKey
     * and closes the page with RESULT_OK, or opens the forms list when promptType is true and a
     * listener exists. No keeps the draft and, only when promptType is true, opens the forms list;
     * otherwise the dialog just closes. Exceptions are caught and printed.
     */
    public void promptDialogAndFinish(boolean promptType) {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.save_leave_request, null);
                TextView yesBtn = dialogView.findViewById(R.id.tvYes);
                TextView noBtn = dialogView.findViewById(R.id.tvNo);
                TextView messageTxt = dialogView.findViewById(R.id.tvTitle);
                if (isAttendanceEditRequest && messageTxt != null) {
                    messageTxt.setText(R.string.attendance_edit_request_not_submitted);
                } else if (isOverTimeRequest && messageTxt != null) {
                    messageTxt.setText(R.string.overtime_request_not_submitted);
                }
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // requestFeature is called before show, since a window feature can only be
                    // requested before its content is created.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            getLeaveRequestDetailDBHelper().removeFormResponses(getContext(), responseKey);
                            if (promptType) {
                                if (listener != null) {
                                    listener.openFormsListPage();
                                } else {
                                    getAppCompactActivity().setResult(Activity.RESULT_OK);
                                    getAppCompactActivity().finish();
                                }
                            } else {
                                getAppCompactActivity().setResult(Activity.RESULT_OK);
                                getAppCompactActivity().finish();
                            }
                        }
                    });
                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (promptType) {
                                if (listener != null) {
                                    listener.openFormsListPage();
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the system camera with EXTRA_OUTPUT pointing at a FileProvider URI and
     * EXTRA_VIDEO_QUALITY 1, the high-quality setting. The result comes back with request code 25.
     */
    public void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoUri = getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        getAppCompactActivity().startActivityForResult(intent, 25);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int messageRes) {
        Toast.makeText(getContext(), messageRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * A first event below 100 builds the dialog and keeps its bar; later events only move that
     * bar, and 100 without failure dismisses it and drops the bar. Example: 30 opens the dialog at
     * 30, 60 moves it, 100 closes it. If the first event is already 100 and not failed, any old
     * dialog is dismissed and none is created. While the upload is cancelled every event is
     * ignored.
     */
    public void showUploadProgressDialog(int progress, String title, boolean failed, boolean isVideo) {
        if (isUploadCancelled) {
            return;
        }
        if (uploadProgressBar != null) {
            uploadProgressBar.setProgress(progress);
            if (progress == 100 && !failed) {
                if (uploadProgressDialog != null) {
                    uploadProgressDialog.dismiss();
                    uploadProgressBar = null;
                }
            }
            return;
        }

        if (progress == 100 && !failed) {
            if (uploadProgressDialog != null) {
                uploadProgressDialog.dismiss();
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View progressView = inflater.inflate(R.layout.layout_progress_percentage, null);

        TextView progressTitle = progressView.findViewById(R.id.progress_title);
        progressTitle.setText(title);

        TextView cancelTv = progressView.findViewById(R.id.btn_cancel);
        // The Cancel button sets isUploadCancelled, which stops further progress and result
        // handling until otherFileUpload starts a new upload.
        cancelTv.setOnClickListener(v -> {
            cancelUpload(v);
        });

        uploadProgressBar = progressView.findViewById(R.id.progressBar);
        uploadProgressBar.setProgress(progress);
        builder.setView(progressView);
        uploadProgressDialog = builder.create();
        uploadProgressDialog.setCancelable(false);
        if (uploadProgressDialog.getWindow() != null) {
            try {
                uploadProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fire-and-forget, with no callback, so callers cannot wait for the page here; previewForm
     * uses a callback when it must wait.
     */
    public void submitLastInputFieldResponse() {
        if (webView != null)
            webView.evaluateJavascript("javascript:getLastResponseEdit()", null);
    }

    /**
     * The second button approves with updateBoth true and the third with updateBoth false; the
     * first only closes the dialog. Nothing is shown when the activity is finishing, and any
     * exception is swallowed.
     */
    private void showEditAttendanceDialog() {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.cancel, false, R.string.update_both, false, R.string.update_attendance_only, false, R.string.edit_attendance_application, R.string.approve_attendance_edit_shift_message, true, new AlertDialogHelper.OKCancelThirdBtnListener() {
                    @Override
                    public void onFirstBtnClicked() {

                    }

                    @Override
                    public void onSecondBtnClicked() {
                        showAttendanceApproveDialog(true);
                    }

                    @Override
                    public void onThirdBtnClicked() {
                        showAttendanceApproveDialog(false);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Used when the page reports that there is no attendance record to update, so OK approves with
     * updateBoth false.
     */
    private void showApproveAttendanceDialog() {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.leave_approve, R.string.cancel, R.string.edit_attendance_application, R.string.approve_attendance_edit_without_shift_message, true, true, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        showAttendanceApproveDialog(false);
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
     * Reloads the definition and loads it with the current formResponse. It always passes only the
     * questions map, which suits leave forms; populateLeaveFromResult calls it after setting
     * formResponse.
     */
    private void reloadFormData() {
        getLeaveRequestDetailDBHelper().getFormHashMap(getContext(), isOverTimeRequest, isAttendanceEditRequest)
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) throws Exception {
                        hideProgressCard();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            HashMap<String, Object> map = task.getResult();
                            readSignatureRequired(map);
                            if (map != null && map.containsKey("questions")) {
                                HashMap questionMap = (HashMap) map.get("questions");
                                String json = GsonWrapper.newInstance().toJson(questionMap);
                                loadForm(json, formResponse);
                            } else {
                                submitView.setVisibility(GONE);
                                showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
                            }
                        } else {
                            showToast(getContext().getString(R.string.error_retrieving_data));
                        }
                        return null;
                    }
                });
    }

    /**
     * Like reloadFormData, but overtime and attendance forms receive the whole form map instead of
     * just its questions; populateOtFromResult calls it after setting formResponse.
     */
    private void loadFormResponses() {
        getLeaveRequestDetailDBHelper().getFormHashMap(getContext(), isOverTimeRequest, isAttendanceEditRequest)
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) throws Exception {
                        hideProgressCard();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            HashMap<String, Object> map = task.getResult();
                            readSignatureRequired(map);
                            if (!isOverTimeRequest && !isAttendanceEditRequest) {
                                if (map != null && map.containsKey("questions")) {
                                    HashMap questionMap = (HashMap) map.get("questions");
                                    String json = GsonWrapper.newInstance().toJson(questionMap);
                                    loadForm(json, formResponse);
                                } else {
                                    submitView.setVisibility(GONE);
                                    showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
                                }
                            } else {
                                String json = GsonWrapper.newInstance().toJson(task.getResult());
                                loadForm(json, formResponse);
                            }
                        } else {
                            showToast(getContext().getString(R.string.error_retrieving_data));
                        }
                        return null;
                    }
                });
    }

    /**
     * Builds the sent message from the leave dates. A single day gets its half-day label from
     * full, am or pm, and any other value gives an empty date part. A range gets both dates and
     * the day count from getBetweenDays. If building the message throws, for example with no
     * manager chosen, the generic success text is shown instead. OK leaves the page and the second
     * button forwards to the listener's share action.
     */
    private void showSuccessDialog() {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                String message = getContext().getString(R.string.success);
                try {
                    String startDateStr = TimeUtils.getCurrentDateInStringDDMMMYYY(startDate);
                    String endDateStr = TimeUtils.getCurrentDateInStringDDMMMYYY(endDate);
                    String leaveDate = "";
                    // Equality is tested on the formatted strings, so two stamps on the same
                    // calendar day count as a single-day leave.
                    if (startDateStr.equals(endDateStr)) {
                        if (halfDayLeaveType.equals("full")) {
                            leaveDate = startDateStr + " | " + getContext().getString(R.string.leave_type_all_day);
                        } else if (halfDayLeaveType.equals("am")) {
                            leaveDate = startDateStr + " | " + getContext().getString(R.string.leave_type_am);
                        } else if (halfDayLeaveType.equals("pm")) {
                            leaveDate = startDateStr + " | " + getContext().getString(R.string.leave_type_pm);
                        }
                    } else {
                        String betweenDays = getBetweenDays();
                        leaveDate = startDateStr + " - " + endDateStr + " (" + betweenDays + ") ";
                    }

                    message = getContext().getString(R.string.leave_request_for) + "\n" + leaveDate + "\n" + getContext().getString(R.string.has_been_sent_to) + " " + managerUser.getFirstName() + " " + managerUser.getLastName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AlertDialogHelper.showTitleMessageDialogForm(getContext(), R.string.ok, R.string.share, R.string.leave_request_sent, message, false, false, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        finishAfterAction();
                    }

                    @Override
                    public void onCancelClicked() {
                        if (listener != null) {
                            listener.onShareClicked();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * New requests and edits finish with RESULT_OK so the caller can refresh. Any other case goes
     * through onBackPressed, which finishes without a result.
     */
    private void finishAfterAction() {
        if (isNew) {
            if (getAppCompactActivity() != null) {
                getAppCompactActivity().setResult(Activity.RESULT_OK);
                getAppCompactActivity().finish();
            }
        } else {
            if (!isEdit) {
                onBackPressed();
            } else {
                if (getAppCompactActivity() != null) {
                    getAppCompactActivity().setResult(Activity.RESULT_OK);
                    getAppCompactActivity().finish();
                }
            }
        }
    }

    /**
     * Shown when the edit-mode load times out; OK closes the page and Cancel does nothing.
     */
    private void showServerErrorDialog() {
        AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.error, R.string.couldnot_reach_server_msg, false, false, new AlertDialogHelper.OkCancelListener() {
            @Override
            public void onOkClicked() {
                try {
                    getAppCompactActivity().finish();
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    /**
     * The title defaults to the overtime title and is switched for attendance edits. Attendance
     * messages use the shift's startTime, read as Long or Double, formatted as MMM d. Overtime
     * messages use the start and end answers from responseMap. A missing manager gives an empty
     * name, and any exception keeps the generic success text.
     */
    private void showSubmitSuccessDialog() {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                String message = getContext().getString(R.string.success);
                int title = R.string.overtime_request_sent;
                try {
                    String managerName = "";
                    if (managerUser != null) {
                        managerName = managerUser.getFirstName() + " " + managerUser.getLastName();
                    }
                    if (isAttendanceEditRequest) {
                        title = R.string.attendance_edit_request_sent;
                        long date = 0;
                        if (shiftData != null && shiftData.containsKey("startTime")) {
                            Object dateValue = shiftData.get("startTime");
                            if (dateValue instanceof Long) {
                                date = (Long) dateValue;
                            } else if (dateValue instanceof Double) {
                                date = ((Double) dateValue).longValue();
                            }
                        }
                        String formattedDate = TimeUtils.getFormattedDate(date, "MMM d");
                        message = "Your Edited Attendance request\nfor: " + formattedDate + "\nhas been sent to '" + managerName + "'.";
                    } else {
                        long otStartDate = readLongFromMap(responseMap, "-ot-start-datetime", 0);
                        long otEndDate = readLongFromMap(responseMap, "-ot-end-datetime", 0);
                        String fromDate = TimeUtils.getFormattedDate(otStartDate, "MMM d, h:mm a");
                        String toDate = TimeUtils.getFormattedDate(otEndDate, "MMM d, h:mm a");
                        message = "Your Overtime request\nfrom: " + fromDate + " to: " + toDate + "\nhas been sent to '" + managerName + "'.";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AlertDialogHelper.showTitleMessageDialogForm(getContext(), R.string.ok, R.string.share, title, message, false, false, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        finishAfterAction();
                    }

                    @Override
                    public void onCancelClicked() {
                        if (listener != null) {
                            listener.onShareClicked();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assumes loadingDialog is already built; it is called only from showLoading after creation.
     */
    private void showLoadingDialog() {
        if (loadingDialog.getWindow() != null) {
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    /**
     * Builds the loading dialog once and reuses it on later calls. Nothing is shown while the
     * activity is finishing, and errors are logged rather than thrown.
     */
    private void showLoading() {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                if (loadingDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompactActivity());
                    View dialogView = LayoutInflater.from(getAppCompactActivity()).inflate(R.layout.custom_progress_layout, null);
                    TextView loadingText = dialogView.findViewById(R.id.tvLoaderText);
                    loadingText.setText(R.string.processing_please_wait);
                    builder.setView(dialogView);
                    loadingDialog = builder.create();
                    if (loadingDialog.getWindow() != null) {
                        loadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    }
                    showLoadingDialog();
                } else {
                    showLoadingDialog();
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }
    }

    private void showProgressCard() {
        progressCard.setVisibility(VISIBLE);
    }

    private void hideProgressCard() {
        progressCard.setVisibility(GONE);
    }

    /**
     * Opens single-select supervisor search; the chosen user comes back with request code 121 to
     * handleUserPickResult.
     */
    private void openUserSearch() {
        Intent userSearchIntent = new Intent(getContext(), UserSearchActivity.class);
        userSearchIntent.putExtra("singleSelect", true);
        userSearchIntent.putExtra("isSupervisor", true);
        userSearchIntent.putExtra("viewName", "leave_request");
        getAppCompactActivity().startActivityForResult(userSearchIntent, 121);
    }

    /**
     * Leave requests pass the manager, dates, draft key and half-day type to the helper, store the
     * signature, then show the leave success dialog. Overtime and attendance requests pass
     * responseMap instead, and overtime also notifies the shift SDK helper. The listener hears the
     * submit time before any helper call.
     */
    private void submitForm() {
        submitLastInputFieldResponse();
        if (!isOverTimeRequest && !isAttendanceEditRequest) {
            submittedTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onSubmitted(submittedTime);
            }
            getLeaveRequestDetailDBHelper().submitForm(getContext(), managerUser, startDate, endDate, responseKey, halfDayLeaveType);
            if (isEdit) {
                // Edits record the signature against the original form timestamp, while new
                // requests use the time the page was opened.
                saveSignature(Long.valueOf(formTimestamp));
            } else {
                saveSignature(Long.valueOf(pageOpenedTime));
            }
            showSuccessDialog();
            return;
        }
        submittedTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onSubmitted(submittedTime);
        }
        if (isAttendanceEditRequest) {
            getLeaveRequestDetailDBHelper().submitAttendanceEditForm(getContext(), managerUser, responseKey, responseMap);
        } else {
            getLeaveRequestDetailDBHelper().submitOTForm(getContext(), managerUser, responseKey, responseMap);
            try {
                long otStartDate = readLongFromMap(responseMap, "-ot-start-datetime", 0);
                long otEndDate = readLongFromMap(responseMap, "-ot-end-datetime", 0);
                long otDate = readLongFromMap(responseMap, "-ot-date", 0);
                long otMins = readLongFromMap(responseMap, "-ot-mins", 0);
                long shiftDate = readLongFromMap(responseMap, "-shift-date", 0);
                String managerName = "";
                if (managerUser != null) {
                    managerName = managerUser.getFirstName() + " " + managerUser.getLastName();
                }
                // A zero read from responseMap means the page did not send that value, so the
                // shift's own times are used. Example: with no -ot-start-datetime answer and
                // shiftData startTime 1700000000000, otStartDate becomes 1700000000000.
                if (otStartDate == 0 && shiftData != null) {
                    otStartDate = readLongFromMap(shiftData, "startTime", 0);
                }
                if (otEndDate == 0 && shiftData != null) {
                    otEndDate = readLongFromMap(shiftData, "endTime", 0);
                }
                if (shiftDate == 0 && shiftData != null) {
                    shiftDate = readLongFromMap(shiftData, "startTime", 0);
                }
                Log.d("ShiftSDKHelper", "OT Data: start=" + otStartDate + " end=" + otEndDate + " date=" + otDate + " mins=" + otMins + " shiftDate=" + shiftDate + " manager=" + managerName + " responseMapKeys=" + (responseMap != null ? responseMap.keySet() : "null"));
                ShiftSDKHelper.OvertimeRequestData data = new ShiftSDKHelper.OvertimeRequestData(
                        otStartDate, otEndDate, otDate, otMins, shiftDate, managerName, responseMap
                );
                // The notification is wrapped in the try block, so a failure there is only printed
                // and the success dialog still appears.
                KnowNuggetsSDK.getInstance().getShiftSDKHelper().notifyOvertimeRequestSubmitted(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showSubmitSuccessDialog();
    }

    /**
     * Invalid leave data shows a message and stays in edit mode. Otherwise the edit/submit row
     * appears, preview hides and the page switches to read-only review.
     */
    private void showReviewMode() {
        if (validateLeaveForm())
            return;
        if (editSubmitLayout != null) {
            editSubmitLayout.setVisibility(VISIBLE);
        }
        if (previewView != null)
            previewView.setVisibility(GONE);
        if (webView != null) {
            webView.evaluateJavascript("javascript:review(true)", null);
        }
    }

    // Returns true when the leave form is missing dates or a leave type
    private boolean validateLeaveForm() {
        // Overtime and attendance forms skip these checks entirely.
        if (isOverTimeRequest || isAttendanceEditRequest)
            return false;
        if (startDate == 0 || endDate == 0) {
            AlertDialogHelper.showMessageDialog(getContext(), "Please select start and end dates");
            return true;
        } else {
            if (leaveType == null || leaveType.isEmpty()) {
                AlertDialogHelper.showMessageDialog(getContext(), "Please select leave type");
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: views must be bound before listeners, the toolbar and getForm touch them. The
     * preview button stays disabled until a manager is known. The host must implement
     * LeaveRequestViewListener or construction throws.
     */
    private void initView(Context context, @Nullable AttributeSet attrs) {
        pageOpenedTime = System.currentTimeMillis();
        if (!(context instanceof LeaveRequestViewListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement FormViewListener");
        }
        listener = (LeaveRequestViewListener) context;

        View view = LayoutInflater.from(context).inflate(R.layout.view_leave_request_detail, this, true);
        bindViews(view);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        bindClickListeners();
        disableEditButton();
        setupToolbar();
        setToolbarName(getContext().getString(R.string.leave_request));
        getForm();
        applyToolbarColor();
        // Registers this view for the media-picker and upload-progress events handled by the
        // Subscribe methods.
        if (!EventBus.getDefault().isRegistered(getContext())) {
            EventBus.getDefault().register(this);
        }
        // The picked video's path goes to uploadVideoFile through onVideoPicked.
        videoPickerLauncher = MediaPickerLauncher.INSTANCE.createVideoLauncher(getAppCompactActivity(), (uri, path) -> onVideoPicked(uri, path));
    }

    /**
     * Reads status, comment and approver from the saved overtime or attendance record. It collects
     * any non-zero overtime times and stored responses. When anything was found, the whole record
     * becomes formResponse and the form is reloaded with it; otherwise loading just stops.
     */
    private void populateOtFromResult(Task<HashMap<String, Object>> task) {
        new HashMapUtils();
        HashMap<String, Object> respondedBy = HashMapUtils.getHashMapfromMap(task.getResult(), "respondedBy");
        comment = HashMapUtils.getStringFromMap(task.getResult(), "comment");
        leaveStatus = HashMapUtils.getStringFromMap(task.getResult(), "status");
        if (!HashMapUtils.getStringFromMap(respondedBy, "name").isEmpty()) {
            submittedTo = HashMapUtils.getStringFromMap(respondedBy, "name");
        }

        HashMap otResponses = new HashMap();
        long otDate = HashMapUtils.getLongFromMap(task.getResult(), "otDate");
        long otStartDate = HashMapUtils.getLongFromMap(task.getResult(), "otStartDate");
        long otEndDate = HashMapUtils.getLongFromMap(task.getResult(), "otEndDate");
        long otMins = HashMapUtils.getLongFromMap(task.getResult(), "otMins");

        if (otDate != 0) {
            otResponses.put("otDate", otDate);
        }
        if (otStartDate != 0) {
            otResponses.put("otStartDate", otStartDate);
            // The overtime start drives the button rules, so the layouts are refreshed right after
            // it is set.
            requestStartTime = otStartDate;
        }
        refreshButtonLayouts();
        if (otEndDate != 0) {
            otResponses.put("otEndDate", otEndDate);
        }
        if (otMins != 0) {
            otResponses.put("otMins", otMins);
        }

        if (task.getResult().containsKey("responses")) {
            HashMap responses = (HashMap) task.getResult().get("responses");
            if (responses != null && !responses.isEmpty()) {
                otResponses.putAll(responses);
            }
        }

        if (!otResponses.isEmpty()) {
            stopTimeoutHandler();
            showProgressCard();
            // Unlike leave requests, the entire record, not only its responses, is passed to the
            // page as the saved answers.
            formResponse = GsonWrapper.newInstance().toJson(task.getResult());
            loadFormResponses();
        } else {
            stopTimeoutHandler();
            hideProgressCard();
        }
    }

    /**
     * Restores the preview button disabled in initView; called once a manager has been filled in.
     */
    private void enableEditButton() {
        if (this.previewView != null) {
            previewView.setClickable(true);
            previewView.setAlpha(1f);
        }
    }

    /**
     * OK closes the whole page, so this is only used for errors that leave the form unusable.
     */
    private void showErrorDialog(String title, String message) {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), title, message, false, false, new AlertDialogHelper.OkCancelListener() {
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
     * OK sends the cancellation and finishes at once, without waiting for the helper's write to
     * complete.
     */
    private void showCancelDialog(String title, String message) {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), title, message, true, "Yes", "No", false, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        cancelRequest();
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
     * Does nothing unless both the requester's id and the request id are known, then dispatches to
     * the reject call for the current request type.
     */
    private void rejectRequest(String remark) {
        if (requestedUserId == null || requestedUserId.isEmpty())
            return;
        if (leaveRequestId == null || leaveRequestId.isEmpty())
            return;
        if (isAttendanceEditRequest) {
            getLeaveRequestDetailDBHelper().rejectAttendanceEditRequest(getContext(), requestedUserId, leaveRequestId, remark);
        } else if (isOverTimeRequest) {
            getLeaveRequestDetailDBHelper().rejectOverTimeRequest(getContext(), requestedUserId, leaveRequestId, remark);
        } else {
            getLeaveRequestDetailDBHelper().rejectLeaveRequest(getContext(), requestedUserId, leaveRequestId, remark);
        }
    }

    private void handleMediaPickerResult(Intent data) {
    }

    /**
     * A single picked file is opened in ImageAnnotationActivity, with its result coming back under
     * code 103. Several pictures are encoded and sent directly. An empty pick shows a toast.
     * cameraFile points at the picked file so an unedited result uploads the original.
     */
    private void handleImagePicked(Intent data) {
        if (data != null) {
            List<Uri> uriList = PickedImages.obtainUris(data);
            ArrayList<Uri> uris = new ArrayList<>(uriList);

            List<String> pickedImagesList = PickedImages.obtainPaths(data);

            if (pickedImagesList != null && pickedImagesList.size() == 1) {
                skipNextScan = true;

                Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
                intent.putExtra("image_path", pickedImagesList.get(0));

                cameraFile = new File(pickedImagesList.get(0));
                editedFile = FileHelper.getEditedFile(getContext(), "Submit Form");
                intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
                getAppCompactActivity().startActivityForResult(intent, 103);

            } else if (!uris.isEmpty()) {
                uploadImages(uris);
            } else {
                showToast(R.string.couldnot_upload_image);
            }
        }
    }

    /**
     * The returned sign_str becomes the signature, and the form is submitted right away.
     */
    private void handleSignatureResult(Intent data) {
        if (data != null) {
            signatureStr = data.getStringExtra("sign_str");
            submitForm();
        }
    }

    /**
     * Cancelling needs the manager's id rather than the requester's. Without either id it does
     * nothing.
     */
    private void cancelRequest() {
        if (leaveRequestId == null || leaveRequestId.isEmpty())
            return;
        if (managerId == null || managerId.isEmpty())
            return;
        if (isAttendanceEditRequest) {
            getLeaveRequestDetailDBHelper().cancelAttendanceEditRequest(getContext(), leaveRequestId, managerId);
        } else if (isOverTimeRequest) {
            getLeaveRequestDetailDBHelper().cancelOverTimeRequest(getContext(), leaveRequestId, managerId);
        } else {
            getLeaveRequestDetailDBHelper().cancelLeaveRequest(getContext(), leaveRequestId, managerId);
        }
    }

    /**
     * Results come back under code 105.
     */
    private void openMediaPicker() {
        Intent i = new Intent(getContext(), MediaPickEmptyActivity.class);
        i.putExtra("imageMaxSize", imageMaxSize);
        getAppCompactActivity().startActivityForResult(i, 105);
    }

    /**
     * The review switch happens in the callback, after the script has run, so the page has already
     * been asked for its last answer before validation reads the local fields.
     */
    private void previewForm() {
        if (webView != null) {
            webView.evaluateJavascript("javascript:getLastResponseEdit()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    showReviewMode();
                }
            });
        }
    }

    /**
     * Called both from the native submit button and, through the UI thread, from the page's submit
     * button.
     */
    private void submitFormNow() {
        hideKeyboard();
        if (validateLeaveForm())
            return;
        submitForm();
    }

    /**
     * The camera writes straight into a file created for this form through FileProvider; the
     * result comes back under code 102. If the file cannot be created, only a toast is shown.
     */
    private void openCameraCapture() {
        cameraFile = FileHelper.getFile(getContext(), "Submit Form");
        if (cameraFile != null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", cameraFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            getAppCompactActivity().startActivityForResult(takePictureIntent, 102);
        } else
            showToast(R.string.cannot_create_file);
    }

    /**
     * Falls back to a plain list dialog with the same two choices if the bottom sheet cannot be
     * built or shown. Mode 1 records and mode 2 picks from the gallery.
     */
    private void showVideoPickerDialog() {
        try {
            ActionBottomSheetDialog dialog = new ActionBottomSheetDialog(getAppCompactActivity(), R.style.BottomSheetDialogTheme);
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video_picker, null);
            LinearLayout takeVideo = dialogView.findViewById(R.id.llTakeVideo);
            LinearLayout fromGallery = dialogView.findViewById(R.id.llVideoFromGallery);
            LinearLayout cancelButton = dialogView.findViewById(R.id.llCancel);
            takeVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideoSource(1);
                    dialog.dismiss();
                }
            });
            fromGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideoSource(2);
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(dialogView);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompactActivity());
            builder.setItems(getContext().getResources().getStringArray(R.array.video_picker_choices), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            openVideoSource(1);
                            break;
                        case 1:
                            openVideoSource(2);
                            break;
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Limits the system picker to videos. The result arrives through the callback registered in
     * initView.
     */
    private void launchVideoPicker() {
        if (videoPickerLauncher != null) {
            videoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
        }
    }

    /**
     * Passing null removes every pending callback and message on the handler.
     */
    private void stopFormLoadHandler() {
        if (formLoadHandler != null) {
            formLoadHandler.removeCallbacksAndMessages(null);
        }
    }

    private void stopTimeoutHandler() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Uploads the unedited camera file.
     */
    private void uploadCapturedImage() {
        if (cameraFile != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(Uri.fromFile(cameraFile));
            uploadImages(uris);
        } else {
            showToast(R.string.couldnot_upload_image);
        }
    }

    private void bindClickListeners() {
        submitView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        editView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        approveView.setOnClickListener(this);
        rejectView.setOnClickListener(this);
    }

    private void refreshButtonLayouts() {
        // As the page's buttons (buildFormButtons): the manager decides a pending application and may reject an approved
        // leave that has not begun; the requester may cancel his own pending or approved request that starts today or later
        // (an attendance correction carries no start and keeps its Cancel).
        boolean pending = leaveStatus.equalsIgnoreCase("pending");
        long now = Calendar.getInstance().getTimeInMillis();
        boolean startsToday = TimeUtils.isSameDay(now, requestStartTime);
        // Example: for an approved leave starting at noon two days ahead, startsToday is false and
        // the start is after now, so rejectApproved is true. A manager then sees the manager row
        // with Approve hidden, leaving only Reject.
        boolean rejectApproved = leaveStatus.equalsIgnoreCase("approved") && !isOverTimeRequest && !isAttendanceEditRequest
                && !startsToday && requestStartTime > now;
        managerButtonLayout.setVisibility(isManagerReceivedApplication && (pending || rejectApproved) ? VISIBLE : GONE);
        approveView.setVisibility(pending ? VISIBLE : GONE);
        // A requestStartTime of 0, before any response is loaded, is neither today nor ahead, so
        // the requester's row stays hidden for leave and overtime; attendance edits skip the date
        // test.
        leaveRequestButtonLayout.setVisibility(!isManagerReceivedApplication && isMyResponses
                && (pending || leaveStatus.equalsIgnoreCase("approved")) && (isAttendanceEditRequest || startsToday || requestStartTime > now) ? VISIBLE : GONE);
    }

    // Pushes the request status block (submitter/approver and comment) into the form
    private void sendStatusResponse() {
        FormUserResponse response = new FormUserResponse();
        if (isManagerReceivedApplication && leaveStatus.equalsIgnoreCase("pending")) {
            HashMap statusMap = new HashMap<>();
            statusMap.put("status", "Pending");
            statusMap.put("title", "Submitter Name");
            statusMap.put("name", submitterName);
            response.setId("status");
            response.setResponse(statusMap);
        } else if (leaveStatus.equalsIgnoreCase("pending")) {
            HashMap statusMap = new HashMap<>();
            statusMap.put("status", "Pending");
            statusMap.put("title", "Submitted To");
            statusMap.put("name", submittedTo);
            response.setId("status");
            response.setResponse(statusMap);
        } else if (leaveStatus.equalsIgnoreCase("cancelled")) {
            HashMap statusMap = new HashMap<>();
            statusMap.put("status", "Cancelled");
            response.setId("status");
            response.setResponse(statusMap);
        } else if (leaveStatus.equalsIgnoreCase("approved")) {
            HashMap statusMap = new HashMap<>();
            statusMap.put("status", "Approved");
            statusMap.put("title", "Approved By");
            statusMap.put("name", submittedTo);
            statusMap.put("comment", comment);
            response.setId("status");
            response.setResponse(statusMap);
        } else if (leaveStatus.equalsIgnoreCase("rejected")) {
            HashMap statusMap = new HashMap<>();
            statusMap.put("status", "Rejected");
            statusMap.put("title", "Rejected By");
            statusMap.put("name", submittedTo);
            statusMap.put("comment", comment);
            response.setId("status");
            response.setResponse(statusMap);
        }
        // Any status other than the five handled ones sends a response with neither id nor value
        // set. Names and comments may contain quotes, so the JSON is escaped for the single-quoted
        // call below.
        final String json = new GsonBuilder().disableHtmlEscaping().create().toJson(response);
        webView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("LeaveReq", json);
                webView.evaluateJavascript("javascript:setResponse('" + escapeJsString(json) + "')", null);
            }
        });
    }

    /**
     * Used only for new requests. It fills the manager-contact question with the current user's
     * manager and, when found, enables preview. Nothing happens when no manager id is stored.
     */
    private void fetchManagerContactInfo() {
        User currentUser = DataUtils.getUser(getContext());
        if (currentUser != null && currentUser.getManagerID() != null && !currentUser.getManagerID().isEmpty()) {
            Helper.getUser(getContext(), currentUser.getManagerID())
                    .continueWith(new Continuation<User, Object>() {
                        @Override
                        public Object then(Task<User> task) throws Exception {
                            if (task.getResult() != null) {
                                if (!isOverTimeRequest && !isAttendanceEditRequest) {
                                    // Leave and overtime/attendance pages address the contact
                                    // question with different ids, so the template differs by
                                    // request type.
                                    managerResponse = "{\"id\":\"-manager-contact/0\",\"type\":\"contact\",\"limit\":1}";
                                } else {
                                    managerResponse = "{\"id\":\"-manager-contact~~@no-replace-index~~@no-table-row-index~~@no-table-question-id\",\"type\":\"contact\",\"limit\":1}";
                                }
                                managerUser = task.getResult();
                                sendManagerContactResponse(task.getResult(), true);
                                enableEditButton();
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * The up arrow first hides the keyboard and asks the page for its last answer. A request not
     * in edit mode then asks whether to discard its draft, passing isFromNotification as the
     * prompt type, while an edit closes directly.
     */
    private void setupToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        submitLastInputFieldResponse();
                        if (!isEdit) {
                            promptDialogAndFinish(isFromNotification);
                        } else {
                            onBackPressed();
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
     * A dark brand colour gets a white title. A light one gets primary text colour and a dark back
     * arrow so both stay readable.
     */
    private void applyToolbarColor() {
        String colorCode = ColorUtil.getColorCode(getContext());
        if (formNameView != null) {
            if (ColorUtil.isColorDark(colorCode)) {
                formNameView.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                formNameView.setTextColor(getResources().getColor(R.color.knColorPrimaryText));
                if (getAppCompactActivity().getSupportActionBar() != null)
                    getAppCompactActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            }
        }
    }

    private void afterViewsBound() {
    }

    /**
     * Reverses showReviewMode: hides the edit/submit row, shows preview and returns the page to
     * editable mode.
     */
    private void showEditView() {
        if (editSubmitLayout != null) {
            editSubmitLayout.setVisibility(GONE);
        }
        if (previewView != null)
            previewView.setVisibility(VISIBLE);
        if (webView != null) {
            webView.evaluateJavascript("javascript:review(false)", null);
        }
    }

    /**
     * The remark is passed on as typed, and the page closes right after the call.
     */
    private void showRejectDialog(String title, String positive, String negative) {
        AlertDialogHelper.showAlertDialog(getContext(), title, positive, negative, true,
                getContext().getString(R.string.enter_remark_reject), new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onOkClicked(String text) {
                        rejectRequest(text);
                        getAppCompactActivity().finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
    }

    /**
     * Requires both ids. Attendance edits approved here always update both records.
     */
    private void approveRequest(String remark) {
        if (requestedUserId == null || requestedUserId.isEmpty())
            return;
        if (leaveRequestId == null || leaveRequestId.isEmpty())
            return;
        if (isAttendanceEditRequest) {
            getLeaveRequestDetailDBHelper().approveAttendanceEditRequest(getContext(), requestedUserId, leaveRequestId, remark, true);
        } else if (isOverTimeRequest) {
            getLeaveRequestDetailDBHelper().approveOverTimeRequest(getContext(), requestedUserId, leaveRequestId, remark);
        } else {
            getLeaveRequestDetailDBHelper().approveLeaveRequest(getContext(), requestedUserId, leaveRequestId, remark);
        }
    }

    /**
     * Gson parses the page's JSON. Overtime and attendance forms copy non-zero time values into
     * fixed keys. Then the answer is stored under its id. Ids containing a slash are grouped into
     * a list under the part before it. Example: -manager-contact/0 creates a one-item list under
     * -manager-contact, and a later -manager-contact/1 appends to that same list.
     */
    private void saveFormResponse(String data) {
        FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(data, FormUserResponse.class);
        if (responseMap == null) {
            responseMap = new HashMap();
        }
        if (isOverTimeRequest || isAttendanceEditRequest) {
            if (formUserResponse.getOtDate() != 0) {
                responseMap.put("-ot-date", formUserResponse.getOtDate());
            }
            if (formUserResponse.getOtStartDate() != 0) {
                responseMap.put("-ot-start-datetime", formUserResponse.getOtStartDate());
            }
            if (formUserResponse.getOtEndDate() != 0) {
                responseMap.put("-ot-end-datetime", formUserResponse.getOtEndDate());
            }
            if (formUserResponse.getOtMins() != null && !(formUserResponse.getOtMins() instanceof Long)) {
                responseMap.put("-ot-mins", formUserResponse.getOtMins());
            }
            if (formUserResponse.getShiftDate() != 0) {
                responseMap.put("-shift-date", formUserResponse.getShiftDate());
            }
        }

        if (formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
            // If the existing value under the prefix is not a list, the new answer is dropped.
            if (formUserResponse.getId().contains("/") && responseMap.get(formUserResponse.getId().substring(0, formUserResponse.getId().indexOf("/"))) != null) {
                Object existing = responseMap.get(formUserResponse.getId().substring(0, formUserResponse.getId().indexOf("/")));
                if (existing instanceof ArrayList) {
                    ArrayList existingList = (ArrayList) existing;
                    existingList.add(formUserResponse.getResponse());
                    responseMap.put(formUserResponse.getId().substring(0, formUserResponse.getId().indexOf("/")), existingList);
                }
            } else {
                if (formUserResponse.getId().contains("/")) {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(formUserResponse.getResponse());
                    responseMap.put(formUserResponse.getId().substring(0, formUserResponse.getId().indexOf("/")), arrayList);
                } else {
                    responseMap.put(formUserResponse.getId(), formUserResponse.getResponse());
                }
            }
        }
    }

    /**
     * Single entry point for loading a form; the template lookup and timeout live in loadFormHtml.
     */
    private void loadForm(String formDefinition, String formResponse) {
        loadFormHtml(formDefinition, formResponse);
    }

    /**
     * A null response loads a blank form, while any other value, even an empty string, loads in
     * response mode.
     */
    private void loadFormWebView(String formDefinition, String formResponse, String htmlUrl) {
        if (formResponse != null) {
            setupFormWebView(formDefinition, formResponse, htmlUrl, true);
        } else {
            setupFormWebView(formDefinition, null, htmlUrl, false);
        }
    }

    private Task<String> getDownloadUrl(String gsPath) {
        TaskCompletionSource<String> completion = new TaskCompletionSource<>();
        FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReferenceFromUrl(gsPath)
                .getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String url = uri.toString();
                        if (!url.isEmpty()) {
                            if (!completion.getTask().isCompleted()) {
                                completion.setResult(url);
                            }
                        } else if (!completion.getTask().isCompleted()) {
                            completion.setResult("");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (!completion.getTask().isCompleted()) {
                            completion.setResult("");
                        }
                    }
                });
        return completion.getTask();
    }

    /**
     * Encoding runs in the background and the result is handled on the UI thread. A cancelled,
     * faulted or null result shows a toast.
     */
    private void uploadImages(ArrayList<Uri> uris) {
        showLoading();
        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                return FormViewHelper.getBase64FromImageUri(getContext(), uris);
            }
        }).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) throws Exception {
                dismissLoadingDialog();
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null) {
                        sendImageResponsesFromPicker(task.getResult());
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
     * Each answer from the page is parsed into responseMap and also written to the helper's draft
     * store for the current request type. A parse error is only printed, so the raw JSON is still
     * saved. The helper returns the form id, which replaces formId. Null or empty JSON is only
     * logged.
     */
    private void saveLastResponse(String json) {
        Log.d("leaveResponse", "message" + json);
        if (json != null && !json.isEmpty()) {
            try {
                saveFormResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LeaveRequestDetailDBHelper.RequestType type;
            if (isOverTimeRequest) {
                type = LeaveRequestDetailDBHelper.RequestType.OVERTIME_REQUEST;
            } else if (isAttendanceEditRequest) {
                type = LeaveRequestDetailDBHelper.RequestType.ATTENDANCE_EDIT_REQUEST;
            } else {
                type = LeaveRequestDetailDBHelper.RequestType.LEAVE_REQUEST;
            }
            if (isEdit) {
                formId = getLeaveRequestDetailDBHelper().updateFormResponse(getContext(), json, responseKey, type);
            } else {
                formId = getLeaveRequestDetailDBHelper().updateFormResponse(getContext(), json, responseKey, type);
            }
            return;
        }
        LogUtils.LOGE(TAG, "Response null or empty");
    }

    /**
     * Only a non-null user from the extras is applied. The contact is sent with skip-scroll off,
     * unlike the automatic fill in fetchManagerContactInfo.
     */
    private void handleUserPickResult(@Nullable Intent data) {
        User newUser = null;
        if (data != null && data.getExtras() != null) {
            newUser = (User) data.getExtras().get("user");
        }
        if (newUser != null) {
            managerUser = newUser;
            sendManagerContactResponse(newUser, false);
            enableEditButton();
        }
    }

    /**
     * Save with an empty canvas shows a toast and keeps the dialog open. Otherwise the signature
     * is read and the dialog closed, and a non-empty signature is sent as the answer to the
     * question in responseJson. Close and Clear do nothing else.
     */
    private void openSignatureDialog(String responseJson) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.signature_dialog, null);
        SignatureView signatureView = dialogView.findViewById(R.id.signatureView);
        ImageView closeBtn = dialogView.findViewById(R.id.ivClose);
        TextView clearBtn = dialogView.findViewById(R.id.tvClear);
        TextView saveBtn = dialogView.findViewById(R.id.tvSave);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signatureView != null) {
                        signatureView.clearCanvas();
                    }
                }
            });
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signatureView != null) {
                        if (signatureView.isBitmapEmpty()) {
                            showToast(getContext().getString(R.string.enter_signature));
                        } else {
                            dialog.dismiss();
                            readSignature(signatureView);
                            if (signatureStr != null && !signatureStr.isEmpty()) {
                                sendSignatureResponse(responseJson, signatureStr);
                            }
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Result from annotating a captured or picked file. An edited image uploads the edited file,
     * and otherwise the original cameraFile is uploaded. Either way the file is scanned first. No
     * intent means nothing came back, so a toast is shown.
     */
    private void handleCameraResult(Intent data) {
        if (data == null) {
            showToast(R.string.couldnot_upload_image);
            return;
        }
        boolean isEdited = data.getBooleanExtra("is_edited", false);
        if (isEdited) {
            File editedFile = this.editedFile;
            if (editedFile != null) {
                scanMediaFile(editedFile);
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(Uri.fromFile(editedFile));
                uploadImages(uris);
            } else {
                showToast(R.string.couldnot_upload_image);
            }
        } else {
            scanMediaFile(cameraFile);
            uploadCapturedImage();
        }
    }

    /**
     * Result from annotating a gallery picture. The unedited case sends the bitmap delivered by
     * the media-picker event instead of a file, since cameraFile was built from a content URI
     * string.
     */
    private void handleImageResult(Intent data) {
        if (data == null) {
            showToast(R.string.couldnot_upload_image);
            return;
        }
        boolean isEdited = data.getBooleanExtra("is_edited", false);
        if (isEdited) {
            File editedFile = this.editedFile;
            if (editedFile != null) {
                scanMediaFile(editedFile);
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(Uri.fromFile(editedFile));
                uploadImages(uris);
            } else {
                showToast(R.string.couldnot_upload_image);
            }
        } else {
            ArrayList<Bitmap> selectedBitmaps = new ArrayList<>();
            selectedBitmaps.add(galleryBitmap);
            convertBitmapsAndSend(selectedBitmaps);
        }
    }

    // Builds the Base64 JSON describing which action buttons the form page shows
    private String buildFormButtons() {
        HashMap jsonMap = new HashMap();
        if (!isOverTimeRequest && !isAttendanceEditRequest) {
            if (isManagerReceivedApplication) {
                if (leaveStatus.equalsIgnoreCase("pending")) {
                    jsonMap.put("type", "leave_approval");
                    jsonMap.put("approve", getResources().getString(R.string.leave_approve));
                    jsonMap.put("reject", getResources().getString(R.string.leave_reject));
                } else if (leaveStatus.equalsIgnoreCase("approved")) {
                    // Example: a new leave request has an empty status, so the requester falls
                    // into the final else and gets preview, edit and submit. A pending leave that
                    // began yesterday matches no branch, so an empty map is encoded.
                    if (!TimeUtils.isSameDay(Calendar.getInstance().getTimeInMillis(), requestStartTime) && requestStartTime > Calendar.getInstance().getTimeInMillis()) {
                        jsonMap.put("type", "leave_reject");
                        jsonMap.put("reject", getResources().getString(R.string.leave_reject));
                    }
                } else {
                    return "";
                }
            } else {
                if (leaveStatus.equalsIgnoreCase("pending") || leaveStatus.equalsIgnoreCase("approved")) {
                    if (TimeUtils.isSameDay(Calendar.getInstance().getTimeInMillis(), requestStartTime) || requestStartTime > Calendar.getInstance().getTimeInMillis()) {
                        jsonMap.put("type", "leave_request");
                        jsonMap.put("cancel", getResources().getString(R.string.cancel));
                    }
                } else {
                    jsonMap.put("type", "leave_form");
                    jsonMap.put("preview", getResources().getString(R.string.button_preview));
                    jsonMap.put("edit", getResources().getString(R.string.edit));
                    jsonMap.put("submit", getResources().getString(R.string.submit));
                }
            }
        } else {
            if (isManagerReceivedApplication) {
                if (leaveStatus.equalsIgnoreCase("pending")) {
                    jsonMap.put("type", "approval_form");
                    jsonMap.put("approve", getResources().getString(R.string.leave_approve));
                    jsonMap.put("reject", getResources().getString(R.string.leave_reject));
                } else {
                    return "";
                }
            } else {
                if (leaveStatus.equalsIgnoreCase("pending") || leaveStatus.equalsIgnoreCase("approved")) {
                    if (TimeUtils.isSameDay(Calendar.getInstance().getTimeInMillis(), requestStartTime) || requestStartTime > Calendar.getInstance().getTimeInMillis()) {
                        jsonMap.put("type", "overtime_request");
                        jsonMap.put("cancel", getResources().getString(R.string.cancel));
                    }
                } else {
                    jsonMap.put("type", "overtime_form");
                    jsonMap.put("preview", getResources().getString(R.string.button_preview));
                    jsonMap.put("edit", getResources().getString(R.string.edit));
                    jsonMap.put("submit", getResources().getString(R.string.submit));
                }
            }
        }
        // Base64.DEFAULT may insert line breaks; callers pass the result through
        // JsonUtils.escapeString before placing it in a JavaScript string.
        return encodeBase64(GsonWrapper.newInstance().toJson(jsonMap));
    }

    /**
     * Wraps the Base64 signature as a JPEG data URI in a one-item list, replacing the question's
     * response, and sends it to the page.
     */
    private void sendSignatureResponse(String json, final String signature) {
        final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(json, FormUserResponse.class);
        if (formUserResponse != null) {
            ArrayList<String> signList = new ArrayList<>();
            signList.add("data:image/jpeg;base64," + signature);
            formUserResponse.setResponse(signList);
            final String vJson = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:setResponse('" + vJson + "')", null);
                }
            });
        }
    }

    /**
     * Scans the new photo into the media store, then opens it in ImageAnnotationActivity with a
     * fresh edited-file target; the result returns under code 103.
     */
    private void handleCapturedImage() {
        if (cameraFile != null) {
            scanMediaFile(cameraFile);
            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_path", Uri.fromFile(cameraFile).getPath());
            editedFile = FileHelper.getEditedFile(getContext(), "Submit Form");
            intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getAppCompactActivity().startActivityForResult(intent, 103);
        } else {
            showToast(R.string.couldnot_upload_image);
        }
    }

    /**
     * The URI is not used; uploads work from the file path.
     */
    private void onVideoPicked(Uri uri, String path) {
        uploadVideoFile(path, false);
    }

    private void bindViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        formNameView = view.findViewById(R.id.tvFormName);
        submitView = view.findViewById(R.id.tvSubmit);
        webView = view.findViewById(R.id.wvForm);
        progressCard = view.findViewById(R.id.cvProgress);
        editSubmitLayout = view.findViewById(R.id.editSubmitLayout);
        leaveRequestButtonLayout = view.findViewById(R.id.leaveRequestButtonLayout);
        managerButtonLayout = view.findViewById(R.id.managerButtonLayout);
        approveView = view.findViewById(R.id.tvApprove);
        rejectView = view.findViewById(R.id.tvReject);
        cancelView = view.findViewById(R.id.tvCancel);
        editView = view.findViewById(R.id.tvEdit);
        previewView = view.findViewById(R.id.tvPreview);
        webViewContainer = view.findViewById(R.id.wv_container);

        afterViewsBound();
    }

    /**
     * Storage path: the bucket, then organization, forms, formId, the user id, the video question
     * id and a file named with the current millisecond time. A new name is made on every call, and
     * it needs a stored user and a non-null formId.
     */
    private StorageReference getVideoStorageRef(String videoId) {
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(getContext()).getOptions();
        User user = DataUtils.getUser(getContext());
        return FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child("forms").child(formId).child(Helper.getUserUid(getContext())).child(videoId).child("form_video_" + new Date().getTime() + ".mp4");
    }

    /**
     * Errors from dismissing, for example after the window is gone, are swallowed.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    private void playVideo(String videoUrl) {
        Intent i = new Intent(getContext(), VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("media_url", videoUrl);
        i.putExtras(bundle);
        getContext().startActivity(i);
    }

    /**
     * The remark is trimmed before approval, and the page closes right after the call.
     */
    private void showApproveDialog(String title, String positive, String negative) {
        AlertDialogHelper.showAlertDialog(getContext(), title, positive, negative, false,
                getContext().getString(R.string.enter_remark_approve), new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onOkClicked(String text) {
                        approveRequest(text.trim());
                        getAppCompactActivity().finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
    }

    /**
     * Mode 1 leads to the camera and mode 2 to the media picker, each after the permission check.
     * If the custom dialog fails, a plain list with the same two choices is shown.
     */
    private void showImagePicker() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_image_picker, null);
            LinearLayout takePhoto = dialogView.findViewById(R.id.llTakePhoto);
            LinearLayout fromGallery = dialogView.findViewById(R.id.llPhotoFromGallery);
            LinearLayout cancelButton = dialogView.findViewById(R.id.llCancel);
            LinearLayout llRoot = dialogView.findViewById(R.id.llRoot);
            cancelButton.setVisibility(GONE);
            llRoot.setBackgroundResource(R.drawable.rounded_dialog_bg_1);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            if (dialog != null && dialog.getWindow() != null) {
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                takePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestMediaPermission(1);
                        dialog.dismiss();
                    }
                });
                fromGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestMediaPermission(2);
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
                            requestMediaPermission(1);
                            break;
                        case 1:
                            requestMediaPermission(2);
                            break;
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Sends a video response with no URL; with failed false this is the storage-path placeholder,
     * with true an empty list.
     */
    private void sendVideoUploadResult(String videoId, boolean failed) {
        sendVideoResponse(null, videoId, failed);
    }

    /**
     * Uploads the file at videoFilePath, the path getOutputMediaFileUri chose before the camera
     * opened.
     */
    private void handleVideoCaptured(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            String latestVideoUri = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + File.separator + "VID_TEMP_" + new Date().getTime() + "_.mp4";
            Uri.fromFile(new File(latestVideoUri));
            uploadVideoFile(videoFilePath, true);
        }
    }

    private void hideKeyboard() {
        if (getAppCompactActivity() != null) {
            Config.dismissKeyboard(getAppCompactActivity());
        }
    }

    /**
     * Dimmed to 40% and unclickable until a manager contact is known.
     */
    private void disableEditButton() {
        if (this.previewView != null) {
            previewView.setClickable(false);
            previewView.setAlpha(0.4f);
        }
    }

    /**
     * Each Base64 string is prefixed as a JPEG data URI, and the list replaces the response of the
     * question in imageResponseStr. Without a valid question id a toast is shown instead.
     */
    private void sendImageResponsesFromPicker(ArrayList<String> base64List) {
        if (!imageResponseStr.isEmpty()) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(imageResponseStr, FormUserResponse.class);
            if (formUserResponse == null || formUserResponse.getId() == null || formUserResponse.getId().isEmpty()) {
                LogUtils.LOGE(TAG, "Could not save image response");
                showToast(R.string.failed_to_save_image);
                return;
            }

            ArrayList<String> images = new ArrayList<>();
            for (String rawStr : base64List) {
                images.add("data:image/jpeg;base64," + rawStr);
            }
            formUserResponse.setResponse(images);
            try {
                final String json = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The setResponse call is delayed a further second after posting.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:setResponse('" + json + "')", null);
                            }
                        }, 1000);
                    }
                });
            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage());
            }
        } else {
            LogUtils.LOGE(TAG, "Could not save image response");
            showToast(R.string.failed_to_save_image);
        }
    }

    /**
     * Reads status, comment and approver from the saved leave record. When it has responses, the
     * -date-range start becomes requestStartTime and the responses become formResponse for
     * reloadFormData. The button layouts are refreshed last, once the status is known.
     */
    private void populateLeaveFromResult(Task<HashMap<String, Object>> task) {
        new HashMapUtils();
        HashMap<String, Object> respondedBy = HashMapUtils.getHashMapfromMap(task.getResult(), "respondedBy");
        comment = HashMapUtils.getStringFromMap(task.getResult(), "comment");
        leaveStatus = HashMapUtils.getStringFromMap(task.getResult(), "status");
        if (!HashMapUtils.getStringFromMap(respondedBy, "name").isEmpty()) {
            submittedTo = HashMapUtils.getStringFromMap(respondedBy, "name");
        }
        if (task.getResult().containsKey("responses")) {
            HashMap responses = (HashMap) task.getResult().get("responses");
            if (responses != null && !responses.isEmpty()) {
                if (responses.containsKey("-date-range")) {
                    HashMap dateRangeMap = (HashMap) responses.get("-date-range");
                    if (dateRangeMap != null && dateRangeMap.containsKey("from")) {
                        // The stored from value must be a Long here; any other number type throws
                        // ClassCastException.
                        requestStartTime = (Long) dateRangeMap.get("from");
                    }
                }
                stopTimeoutHandler();
                showProgressCard();
                formResponse = GsonWrapper.newInstance().toJson(responses);
                reloadFormData();
            }
        }
        refreshButtonLayouts();
    }

    /**
     * Order matters: sendVideoUploadResult first posts a placeholder and, on the way, sets
     * videoStorageRef, whose path the service intent then carries. On Android O and later the
     * service is started as a foreground service. Results return through a VideoUploadReceiver.
     */
    private void uploadVideoFile(String videoPath, boolean isCaptured) {
        sendVideoUploadResult(videoResponseId, false);
        Intent intent = new Intent(getContext(), VideoUploadService.class);
        intent.putExtra("receiverTag", new VideoUploadReceiver(new Handler()));
        intent.putExtra("actualVideoPath", videoPath);
        intent.putExtra("videoResponseId", videoResponseId);
        intent.putExtra("isVideoFromCamera", isCaptured);
        intent.putExtra("videoStorageRefPath", videoStorageRef.getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(intent);
        } else {
            getContext().startService(intent);
        }
    }

    /**
     * Files over the size limit show a toast. For others the name and MIME type are read, an
     * extension is taken after the last dot, and the upload starts. Example: report.v2.pdf gives
     * the extension pdf. A name without a dot gives an empty extension, so only a dot is passed
     * on.
     */
    private void handleFilePicked(Intent data) {
        if (data != null && data.getData() != null) {
            if (isFileSizeAllowed(data)) {
                data.getData().getPath();
                data.setAction(Intent.ACTION_VIEW);
                String type = getContext().getContentResolver().getType(data.getData());
                String fileName = getFileName(data);

                String extension = "";
                if (fileName.contains(".")) {
                    extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                }
                Log.d("FilePicked", "fn " + fileName);
                Log.d("FilePicked", "type " + type);

                copyToCache(data.getData(), extension, fileName);
                sendContentResponse(data.getData().toString(), contentResponseId, false, type, "." + extension, type, fileName, "");
            } else {
                showToast(R.string.chat_pdf_size_alert);
            }
        }
    }

    /**
     * The form map's flag decides whether a signature is stored on submit; a missing map or key
     * means not required.
     */
    private void readSignatureRequired(HashMap formJsonHashMap) {
        if (formJsonHashMap != null) {
            if (formJsonHashMap.containsKey("isSignatureRequired")) {
                this.isSignatureRequired = (Boolean) formJsonHashMap.get("isSignatureRequired");
            } else {
                this.isSignatureRequired = Boolean.FALSE;
            }
        } else {
            this.isSignatureRequired = Boolean.FALSE;
        }
    }

    /**
     * Starts the 10-second fallback before asking for the server template. Whichever finishes
     * first loads the page: a null template falls back to the bundled asset, and a failed fetch
     * shows a toast.
     */
    private void loadFormHtml(String formDefinition, String formResponse) {
        showFormAfterDelay(formDefinition, formResponse);
        showProgressCard();
        getLeaveRequestDetailDBHelper().getFormHtmlTemplate(getContext(), isOverTimeRequest, isAttendanceEditRequest)
                .continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        stopFormLoadHandler();
                        hideProgressCard();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            if (task.getResult() == null) {
                                loadFormWebView(formDefinition, formResponse, "file:///android_asset/know_form.html");
                            } else {
                                loadFormWebView(formDefinition, formResponse, task.getResult());
                            }
                        } else {
                            showToast(getContext().getString(R.string.error_retrieving_data));
                        }
                        return null;
                    }
                });
    }

    /**
     * Mode 1 records a new video and any other mode opens the picker, but only once both camera
     * and storage permissions are granted; otherwise a permission dialog names whichever are
     * missing.
     */
    private void openVideoSource(int mode) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(),
                            getContext().getString(R.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).build().showPermissionAlertDialog(getContext(),
                            getContext().getString(R.string.nugget_creation_video_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setStoragePermission(true).build().showPermissionAlertDialog(getContext(),
                            getContext().getString(R.string.video_storage_permission_message));
        } else if (mode == 1) {
            recordVideo();
        } else {
            launchVideoPicker();
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for each quote is
     * not doubled again. Example: a\'b would otherwise lose its escaping; it becomes a\\\'b.
     */
    private static String escapeJsString(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * A null input gives an empty string rather than an exception.
     */
    private String encodeBase64(String raw) {
        if (raw != null) {
            return Base64.encodeToString(raw.getBytes(), Base64.DEFAULT);
        }
        return "";
    }

    /**
     * Enables JavaScript, exposes FormJavaScriptInterface to the page as KnowJSInterface, and on
     * load hands the definition, answers and buttons to updateFormDefinitionBase64. The leave page
     * takes definition, response and buttons. The overtime and attendance page also takes user
     * info first and the config JSON last. Nothing runs if the WebView is gone.
     */
    private void setupFormWebView(final String formDefinition, final String formResponse, String htmlUrl, final boolean hasResponse) {
        if (webView == null) {
            return;
        }
        showProgressCard();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new FormJavaScriptInterface(getContext()), "KnowJSInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The field is cleared, while the formResponse parameter captured for this load
                // keeps its value.
                LeaveRequestDetailView.this.formResponse = null;
                hideProgressCard();
                submitView.setVisibility(VISIBLE);
                if (formDefinition != null && !formDefinition.isEmpty()) {
                    if (!isOverTimeRequest && !isAttendanceEditRequest) {
                        // Leave pages have three variants: a restored page passes false as the
                        // last flag, a saved response passes true and then adds the status block,
                        // and a blank form passes a fixed Base64 literal in place of a response.
                        if (isRestored) {
                            webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" + JsonUtils.escapeString(encodeBase64(formDefinition)) + "', '" + JsonUtils.escapeString(encodeBase64(formResponse)) + "', '" + JsonUtils.escapeString(buildFormButtons()) + "',false)", null);
                        } else if (hasResponse) {
                            webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" + JsonUtils.escapeString(encodeBase64(formDefinition)) + "', '" + JsonUtils.escapeString(encodeBase64(formResponse)) + "', '" + JsonUtils.escapeString(buildFormButtons()) + "',true)", null);
                            sendStatusResponse();
                        } else {
                            webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" + JsonUtils.escapeString(encodeBase64(formDefinition)) + "','e30=','" + JsonUtils.escapeString(buildFormButtons()) + "')", null);
                        }
                    } else {
                        String userInfo = getEscUserInfo();
                        String configDivJson = getConfigDivJson();
                        // Overtime and attendance pages use response mode whenever the view was
                        // restored or a response exists, and only the latter adds the status
                        // block.
                        if (!isRestored && !hasResponse) {
                            webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" + userInfo +
                                    "', '" + JsonUtils.escapeString(encodeBase64(formDefinition)) +
                                    "', 'e30=', '" + JsonUtils.escapeString(buildFormButtons()) +
                                    "', false, false, '" + JsonUtils.escapeString("") +
                                    "', '" + JsonUtils.escapeString(encodeBase64(configDivJson)) + "')", null);
                        } else {
                            webView.evaluateJavascript("javascript:updateFormDefinitionBase64('" + userInfo +
                                    "', '" + JsonUtils.escapeString(encodeBase64(formDefinition)) +
                                    "', '" + JsonUtils.escapeString(encodeBase64(formResponse)) +
                                    "', '" + JsonUtils.escapeString(buildFormButtons()) +
                                    "', true, false, '" + JsonUtils.escapeString("") +
                                    "', '" + JsonUtils.escapeString(encodeBase64(configDivJson)) + "')", null);
                            if (hasResponse) {
                                sendStatusResponse();
                            }
                        }
                    }
                    // New requests fill in the manager automatically after the form is ready.
                    if (isNewRequest) {
                        fetchManagerContactInfo();
                    }
                } else {
                    showToast(getContext().getString(R.string.error_retrieving_data));
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame())
                    showWebError(error.getErrorCode(), String.valueOf(error.getDescription()));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On Android M and later the newer callback already reports the error, and its
                // default handling may also reach this one, so this version only acts on older
                // releases to avoid a second dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showWebError(errorCode, description);
                }
            }
        });
        webView.loadUrl(htmlUrl);
    }

    /**
     * The codes are WebViewClient ERROR_ constants. Each listed code shows a dialog whose OK
     * closes the page. A code not listed, such as host lookup failure (-2), shows nothing.
     */
    private void showWebError(int errorCode, String description) {
        getContext().getString(R.string.error);
        getContext().getString(R.string.error_retrieving_data);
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
     * The trimmed remark and updateBoth go to the attendance approval, and the page then closes.
     */
    private void showAttendanceApproveDialog(boolean updateBoth) {
        AlertDialogHelper.showAlertDialog(
                getContext(),
                getContext().getString(R.string.approve_attendance_edit),
                getContext().getString(R.string.leave_approve),
                getContext().getString(R.string.cancel),
                false,
                getContext().getString(R.string.enter_remark_approve),
                new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onOkClicked(String text) {
                        approveAttendanceEdit(text.trim(), updateBoth);
                        getAppCompactActivity().finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
    }

    // Falls back to the bundled form template if the server template does not arrive in time
    private void showFormAfterDelay(String formDefinition, String formResponse) {
        formLoadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs only if loadFormHtml has not cleared the handler within 10 seconds, and
                // then loads the bundled asset template.
                stopFormLoadHandler();
                hideProgressCard();
                loadFormWebView(formDefinition, formResponse, "file:///android_asset/know_form.html");
            }
        }, 10000);
    }

    /**
     * Rejects files whose provider reports more than 15,000,000 bytes. If the query returns no
     * cursor or throws, the file is allowed.
     */
    private boolean isFileSizeAllowed(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                if (cursor.getLong(sizeIndex) > 15000000) {  // 15 MB limit
                    cursor.close();
                    return false;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Requires both ids; updateBoth comes from the button chosen in showEditAttendanceDialog or
     * showApproveAttendanceDialog.
     */
    private void approveAttendanceEdit(String remark, boolean updateBoth) {
        if (requestedUserId == null || requestedUserId.isEmpty())
            return;
        if (leaveRequestId == null || leaveRequestId.isEmpty())
            return;

        getLeaveRequestDetailDBHelper().approveAttendanceEditRequest(getContext(), requestedUserId, leaveRequestId, remark, updateBoth);
    }

    /**
     * Accepts the number types that can arrive from Gson, Firebase or the bundle, plus numeric
     * strings. Example: "1700000000000" gives 1700000000000, while "abc", null, a missing key or
     * any other type give defaultValue.
     */
    private long readLongFromMap(HashMap map, String key, long defaultValue) {
        if (map != null && map.containsKey(key)) {
            Object value = map.get(key);
            if (value instanceof Long) {
                return (Long) value;
            }
            if (value instanceof Double) {
                return ((Double) value).longValue();
            }
            if (value instanceof Integer) {
                return ((Integer) value).longValue();
            }
            if (value instanceof String) {
                try {
                    return Long.parseLong((String) value);
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Only the imageType content type maps to .jpg; every other value gives an empty extension.
     */
    private String getImageExtension(String contentType) {
        if (contentType != null && contentType.equals("imageType")) {
            return ".jpg";
        }
        return "";
    }

    /**
     * Besides closing the dialog, the flag makes later progress events, delayed upload starts and
     * content results return early.
     */
    private void cancelUpload(View v) {
        isUploadCancelled = true;
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
        }
        uploadProgressBar = null;
    }

    /**
     * Stores nothing unless a signature is required and one has been captured.
     */
    private void saveSignature(Long responseTime) {
        if (isSignatureRequired && signatureStr != null) {
            getLeaveRequestDetailDBHelper().saveSignature(getContext(), formId, responseTime, signatureStr, responseKey);
        }
    }

    /**
     * Same flow as uploadImages, but encodes bitmaps already in memory instead of reading URIs.
     */
    private void convertBitmapsAndSend(ArrayList<Bitmap> bitmaps) {
        showLoading();
        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                return FormViewHelper.getBase64FromBitMap(getContext(), bitmaps);
            }
        }).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) throws Exception {
                dismissLoadingDialog();
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null) {
                        sendImageResponsesFromPicker(task.getResult());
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

    // Requests the leave balance through the database RPC path and hands the answer to the form page
    private void fetchLeaveBalance(double startDate, double endDate) {
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                showToast(R.string.check_internet_connection);
            }
        };

        Handler handler = new Handler();
        // The timeout runnable is removed when a response arrives. If 10 seconds pass first, it
        // hides the bar and shows a connectivity toast, while the listener stays attached.
        handler.postDelayed(timeoutRunnable, 10000);

        String organization = DataUtils.getOrganization(getContext());
        if (organization != null && !organization.isEmpty()) {

            TimeZone tz = TimeZone.getDefault();
            // TimeZone.getOffset includes daylight saving for the current instant; dividing by
            // 1000 gives seconds, for example 19800 at UTC+5:30.
            int offsetSeconds = tz.getOffset(new Date().getTime()) / 1000;
            HashMap map = new HashMap();
            map.put("startDate", startDate);
            map.put("endDate", endDate);
            map.put("userId", Helper.getUserUid(getContext()));
            map.put("createdAt", ServerValue.TIMESTAMP);
            map.put("tzOffset", offsetSeconds);
            map.put("tz", tz.getID());
            map.put("organization", organization);

            // push creates a unique child key, and the answer is expected under the same key in
            // the response branch.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("RPC").child("leaveBalance").child("request").push();
            String balancePushKey = databaseReference.getKey();
            databaseReference.setValue(map);

            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("RPC").child("leaveBalance").child("response").child(balancePushKey).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        // The listener is removed on the first non-null value, so only one answer
                        // is handled; null snapshots before the server writes are ignored.
                        snapshot.getRef().removeEventListener(this);
                        if (handler != null && timeoutRunnable != null) {
                            handler.removeCallbacks(timeoutRunnable);
                        }
                        Log.d("leavebalresdata", "" + snapshot.getValue());
                        String leaveBal = new GsonBuilder().disableHtmlEscaping().create().toJson(snapshot.getValue());
                        if (webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (webView != null) {
                                        // The value is Base64-encoded and escaped so the JSON can
                                        // sit inside the single-quoted call.
                                        webView.evaluateJavascript("javascript:setLeaveBalance('" + JsonUtils.escapeString(encodeBase64(leaveBal)) + "')", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                Log.d("callbackresult", value);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    /**
     * One picture is opened in ImageAnnotationActivity with its URI and remembered bitmap, and the
     * result returns under code 104. Several pictures are encoded and sent directly. A null or
     * empty list does nothing.
     */
    private void handleGalleryPick(ArrayList<Uri> selectedUris, ArrayList<Bitmap> selectedBitmaps) {
        if (selectedUris != null && selectedUris.size() == 1) {
            Uri imageUri = selectedUris.get(0);
            Intent intent = new Intent(getContext(), ImageAnnotationActivity.class);
            intent.putExtra("image_uri", imageUri);
            intent.putExtra("is_gallery_img", true);
            galleryImageUri = imageUri;
            galleryBitmap = selectedBitmaps.get(0);
            cameraFile = new File(imageUri.toString());
            editedFile = FileHelper.getEditedFile(getContext(), "Submit Form");
            intent.putExtra("edited_image_path", Uri.fromFile(editedFile).getPath());
            getAppCompactActivity().startActivityForResult(intent, 104);
        } else if (selectedUris != null && selectedUris.size() > 1) {
            convertBitmapsAndSend(selectedBitmaps);
        }
    }

    /**
     * Turns the user into the one-item contact list the page expects, placed in the template from
     * managerResponse, and sends it. skipScroll is passed to the page as given.
     */
    private void sendManagerContactResponse(User user, boolean skipScroll) {
        FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(managerResponse, FormUserResponse.class);
        HashMap userMap = new HashMap();
        userMap.put("userName", user.getFirstName(true) + " " + user.getLastName(true));
        userMap.put("userId", "" + user.getKey());
        userMap.put("id", "" + user.getKey());
        userMap.put("designation", "" + user.getDesignation());
        userMap.put("avatar", "" + user.getAvatar());
        ArrayList users = new ArrayList();
        users.add(userMap);
        formUserResponse.setSkipScroll(skipScroll);
        formUserResponse.setResponse(users);
        final String json = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:setResponse('" + escapeJsString(json) + "')", null);
            }
        });
    }

    /**
     * The signature bitmap is scaled to 320 by 240 and encoded as Base64.
     */
    private void readSignature(SignatureView signatureView) {
        signatureStr = BitmapHelper.bitmapToBase64(signatureView.getSignatureBitmap(), 320, 240);
    }

    /**
     * Finds the question by videoId and recomputes videoStorageRef. A failure sends an empty list.
     * Otherwise it sends the given URL or, when none is given, the storage path as a placeholder.
     * An unknown id does nothing.
     */
    private void sendVideoResponse(String videoUrl, String videoId, boolean failed) {
        FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson((String) videoResponses.get(videoId), FormUserResponse.class);
        if (formUserResponse != null) {
            ArrayList<String> videoList = new ArrayList<>();
            videoStorageRef = getVideoStorageRef(formUserResponse.getId());
            videoStorageUrl = videoStorageRef.toString();
            if (!failed) {
                if (videoUrl == null) {
                    videoList.add(videoStorageUrl);
                } else {
                    videoList.add(videoUrl);
                }
            }
            formUserResponse.setResponse(videoList);
            final String videoJson = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
            Log.d(TAG, "VideoResponse " + videoJson);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("javascript:setResponse('" + videoJson + "')", null);
                }
            });
        }
    }

    /**
     * Uses only the path from extra_result_selection_path; if that extra is missing or unreadable
     * the path is empty and nothing is uploaded. An empty URI list shows a toast.
     */
    private void handleVideoPicked(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Uri> selected = PickedImages.obtainUris(data);
            if (selected == null || selected.isEmpty()) {
                showToast(R.string.error_loading_video);
                return;
            }

            Uri pickedUri = selected.get(0);
            String path;
            try {
                path = (String) ((ArrayList) data.getExtras().get("extra_result_selection_path")).get(0);
            } catch (Exception e) {
                e.printStackTrace();
                path = "";
            }

            if (!path.isEmpty()) {
                uploadVideoFile(path, false);
            }
        }
    }

    /**
     * Mode 1 opens the camera and any other mode opens the media picker, only once both camera and
     * storage permissions are granted; otherwise a permission dialog names whichever are missing.
     */
    private void requestMediaPermission(int mode) {
        boolean hasCam = PermissionDialogHelper.checkCameraPermission(getContext());
        boolean hasStorage = PermissionDialogHelper.checkStoragePermission(getContext());
        if (!hasCam && !hasStorage) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).setStoragePermission(true).build().showPermissionAlertDialog(getContext(),
                            getContext().getString(R.string.camera_storage_permission_message));
        } else if (!hasCam) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).build().showPermissionAlertDialog(getContext(),
                            getContext().getString(R.string.camera_permission_message));
        } else if (!hasStorage) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setStoragePermission(true).build().showPermissionAlertDialog(getContext(),
                            getContext().getString(R.string.nugget_creation_storage_perm_message));
        } else {
            if (mode == 1) {
                openCameraCapture();
            } else {
                openMediaPicker();
            }
        }
    }

    /**
     * A pending skipNextScan only consumes the flag, so exactly one scan is skipped. A null file
     * is logged.
     */
    private void scanMediaFile(File file) {
        if (skipNextScan) {
            skipNextScan = false;
            return;
        }
        if (file != null) {
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
        } else {
            LogUtils.LOGE(TAG, "scanFile() failed because file is null");
        }
    }

    /**
     * Loads the form with the current formResponse, like reloadFormData, and completes the
     * caller's task. A missing questions map still completes it, after the error dialog.
     */
    private void loadFormForCompletion(TaskCompletionSource<Void> completion) {
        getLeaveRequestDetailDBHelper().getFormHashMap(getContext(), isOverTimeRequest, isAttendanceEditRequest)
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) throws Exception {
                        hideProgressCard();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            HashMap<String, Object> map = task.getResult();
                            readSignatureRequired(map);
                            if (map != null && map.containsKey("questions")) {
                                HashMap questionMap = (HashMap) map.get("questions");
                                loadForm(GsonWrapper.newInstance().toJson(questionMap), formResponse);
                            } else {
                                submitView.setVisibility(GONE);
                                showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
                            }
                            completion.setResult(null);
                        } else {
                            showToast(getContext().getString(R.string.error_retrieving_data));
                            completion.trySetResult(null);
                        }
                        return null;
                    }
                });
    }

    /**
     * Reads the provider's display name; a missing name, missing cursor or exception gives an
     * empty string.
     */
    private String getFileName(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                String name = cursor.getString(nameIndex);
                cursor.close();
                if (name != null) {
                    return name;
                }
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Copies a document picked through the system picker into the cache directory
    private File copyToCache(Uri uri, String extension, String fileName) {
        // Only URIs whose path contains msf: are copied. Any other URI, and any copy error,
        // returns a File with an empty path.
        if (uri != null && uri.getPath() != null && uri.getPath().contains("msf:")) {
            String type = getContext().getContentResolver().getType(uri);
            String suffix = type != null ? type.split("/")[1] : extension;
            // The suffix is the MIME subtype when the provider knows the type, and it is appended
            // with no dot. Taking getName strips any directory parts from the display name, so the
            // copy stays inside the cache directory.
            File file = new File(getContext().getCacheDir(), new File("temp_" + fileName + suffix).getName());
            try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
                try (OutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                }
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                return new File("");
            }
        }
        return new File("");
    }

    /**
     * After one second on the main thread, unless the upload was cancelled, it starts
     * ContentUploadService with the file's details. The storage path and its MD5 go in the intent,
     * and a receiver returns the result.
     */
    private void sendContentResponse(String contentPath, String contentId, boolean fromCamera, String contentType, String extension, String mimeType, String fileName, String gsPath) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isUploadCancelled) {
                    return;
                }
                // This call must come first: with a null URL it only computes contentStorageRef
                // and contentStoragePath, which the intent below reads. It posts nothing to the
                // page.
                sendContentResponseFromUpload(null, contentId, false, contentType, extension, mimeType, fileName);
                Intent intent = new Intent(getContext(), ContentUploadService.class);
                intent.putExtra("receiverTag", new ContentUploadReceiver(new Handler(Looper.getMainLooper())));
                intent.putExtra("contentType", contentType);
                intent.putExtra("actualContentPath", contentPath);
                intent.putExtra("contentResponseId", contentId);
                intent.putExtra("isFromCamera", fromCamera);
                intent.putExtra("gsStoragePath", contentStoragePath);
                intent.putExtra("mimeType", mimeType);
                intent.putExtra("fileName", fileName);
                intent.putExtra("md5", Md5Utils.md5(contentStoragePath));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getContext().startForegroundService(intent);
                } else {
                    getContext().startService(intent);
                }
            }
        }, 1000);
    }

    /**
     * Storage path: the bucket, then organization, forms, responseKey, the user id and a file
     * named with the current millisecond time plus extension. A new name is made on every call.
     */
    private StorageReference getContentStorageRef(String responseId, String contentType, String extension) {
        FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(getContext()).getOptions();
        User user = DataUtils.getUser(getContext());
        return FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child("forms").child(responseKey).child(Helper.getUserUid(getContext())).child("form_" + new Date().getTime() + extension);
    }

    /**
     * Rebuilds the question's response as one map holding the URL, mime and file name, and always
     * refreshes the stored storage path. The page is only updated when a real URL arrives or the
     * upload failed. A failure sends the entry without a URL.
     */
    private void sendContentResponseFromUpload(final String contentUrl, final String contentId, boolean failed, String contentType, String extension, String mimeType, String fileName) {
        if (contentResponses != null) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson((String) contentResponses.get(contentId), FormUserResponse.class);
            if (formUserResponse != null) {
                ArrayList contentList = new ArrayList<>();
                HashMap tmpContentHashMap = new HashMap();
                contentStorageRef = getContentStorageRef(formUserResponse.getId(), contentType, extension);
                contentStoragePath = contentStorageRef.getPath();
                contentStorageUrl = contentStorageRef.toString();
                if (!failed) {
                    if (contentUrl == null) {
                        tmpContentHashMap.put("url", contentStorageUrl);
                    } else {
                        tmpContentHashMap.put("url", contentUrl);
                    }
                }
                tmpContentHashMap.put("mime", mimeType);
                tmpContentHashMap.put("fileName", fileName);
                contentList.add(tmpContentHashMap);

                formUserResponse.setResponse(contentList);
                final String contentJson = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
                Log.d("LeaveReqDetail", "contentResponse " + contentJson);
                if (contentUrl != null || failed) {
                    if (webView != null) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:setResponse('" + escapeJsString(contentJson) + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The host activity must implement this; initView throws if it does not.
     */
    public interface LeaveRequestViewListener {
        void onShareClicked();

        void onSubmitted(long timeSubmitted);

        void openFormsListPage();
    }

    /**
     * Methods marked JavascriptInterface are called by the page on a background thread, so
     * anything touching views is posted to the UI thread first.
     */
    public class FormJavaScriptInterface {
        private Context context;

        public FormJavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void SendMessage(String json) {
            LogUtils.LOGD(TAG, "send message " + json);
            saveLastResponse(json);
        }

        @JavascriptInterface
        public void SendMessages(String json) {
            LogUtils.LOGD(TAG, "send messages " + json);
            saveLastResponse(json);
        }

        @JavascriptInterface
        public void approveButton(String json) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isConnected(getContext())) {
                            if (isAttendanceEditRequest) {
                                showEditAttendanceDialog();
                            } else if (isOverTimeRequest) {
                                showApproveDialog(getContext().getString(R.string.approve_overtime), getContext().getString(R.string.leave_approve), getContext().getString(R.string.cancel));
                            } else {
                                showApproveDialog(getContext().getString(R.string.approve_leave), getContext().getString(R.string.leave_approve), getContext().getString(R.string.cancel));
                            }
                        } else {
                            showToast(getContext().getString(R.string.check_internet_connection));
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void approveButtonWithoutAttendance(String json) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isConnected(getContext())) {
                            showApproveAttendanceDialog();
                        } else {
                            showToast(getContext().getString(R.string.check_internet_connection));
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void cancelButton(String json) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isConnected(getContext())) {
                            if (isAttendanceEditRequest) {
                                showCancelDialog("Cancel Attendance Edit request", "Do you want to cancel attendance edit request?");
                            } else if (isOverTimeRequest) {
                                showCancelDialog(getContext().getString(R.string.cancel_overtime_request), getContext().getString(R.string.cancel_overtime_confirm));
                            } else {
                                showCancelDialog("Cancel Leave request", "Do you want to cancel leave request?");
                            }
                        } else {
                            showToast(getContext().getString(R.string.check_internet_connection));
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void captureImage(final String json) {
            openSignatureDialog(json);
        }

        @JavascriptInterface
        public void getFormResponses(String json) {
            Toast.makeText(context, json, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void getLastResponseEdit(final String json) {
            saveLastResponse(json);
        }

        @JavascriptInterface
        public void getLeaveBalance(final String json) {
            HashMap leaveMap = GsonWrapper.newInstance().fromJson(json, HashMap.class);
            if (leaveMap.get("startDate") != null && leaveMap.get("endDate") != null && leaveMap.get("startDate") instanceof Double && leaveMap.get("endDate") instanceof Double) {
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            fetchLeaveBalance((Double) leaveMap.get("startDate"), (Double) leaveMap.get("endDate"));
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void otherFilePreview(String json) {
            Log.d("wvC otherFilePreview", json);
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(json, FormUserResponse.class);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formUserResponse.getUrl()));
            getAppCompactActivity().startActivity(intent);
        }

        @JavascriptInterface
        public void otherFileUpload(String json) {
            if (!NetworkUtils.isConnected(getContext())) {
                showToast(R.string.check_internet_connection);
                return;
            }

            if (isUploadCancelled) {
                isUploadCancelled = false;
            }

            Log.d("wvCallback otherFil", "" + json);
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(json, FormUserResponse.class);
            contentResponses.put(formUserResponse.getId(), json);
            contentResponseId = formUserResponse.getId();

            Log.d("CONTENT_IDDDD", "otherFileUpload : " + contentResponseId);
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.setType("*/*");
            getAppCompactActivity().startActivityForResult(intent, 28);
        }

        @JavascriptInterface
        public void pickContact(final String json) {
            Log.d("managerResponse", "" + json);
            managerResponse = json;
            getAppCompactActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openUserSearch();
                }
            });
        }

        @JavascriptInterface
        public void postMessage(String json) {
            // Keeps the local date range, notes and leave type in sync with the form
            saveLastResponse(json);
            FormUserResponse response = GsonWrapper.newInstance().fromJson(json, FormUserResponse.class);
            if (response != null) {
                if (response.getId().equalsIgnoreCase("-date-range")) {
                    setStartAndEndDate(response);
                } else if (response.getId().equalsIgnoreCase("-notes")) {
                    setNotes(response);
                } else if (response.getId().equalsIgnoreCase("-leave-type")) {
                    setLeaveType(response);
                }
            }
        }

        @JavascriptInterface
        public void previewVideo(final String json) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(json, FormUserResponse.class);
            if (formUserResponse.getUrl() != null && !formUserResponse.getUrl().isEmpty()) {
                playVideo(formUserResponse.getUrl());
            } else {
                try {
                    showToast(String.format(Locale.getDefault(), "%s %s", getContext().getString(R.string.loading), getContext().getString(R.string.please_wait)));
                    String gsPath = URLDecoder.decode(formUserResponse.getGsPath(), "UTF-8");
                    getDownloadUrl(gsPath).continueWith(task -> onDownloadUrlLoaded(task));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void rejectButton(String json) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isConnected(getContext())) {
                            if (isAttendanceEditRequest) {
                                showRejectDialog(getContext().getString(R.string.reject_attendance_edit), getContext().getString(R.string.leave_reject), getContext().getString(R.string.cancel));
                            } else if (isOverTimeRequest) {
                                showRejectDialog(getContext().getString(R.string.reject_overtime), getContext().getString(R.string.leave_reject), getContext().getString(R.string.cancel));
                            } else {
                                showRejectDialog(getContext().getString(R.string.reject_leave), getContext().getString(R.string.leave_reject), getContext().getString(R.string.cancel));
                            }
                        } else {
                            showToast(getContext().getString(R.string.check_internet_connection));
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void submitButton(String json) {
            if (webView != null) {
                try {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitFormNow();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void uploadImage(final String json) {
            imageResponseStr = json;
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(imageResponseStr, FormUserResponse.class);
            if (formUserResponse != null) {
                imageMaxSize = formUserResponse.getLimit();
            }
            getAppCompactActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showImagePicker();
                }
            });
        }

        @JavascriptInterface
        public void uploadVideo(final String json) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(json, FormUserResponse.class);
            videoResponses.put(formUserResponse.getId(), json);
            videoResponseId = formUserResponse.getId();

            getAppCompactActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showVideoPickerDialog();
                }
            });
        }

        /**
         * getDownloadUrl reports failure as an empty string, so an empty result is treated as a
         * failed load.
         */
        private Object onDownloadUrlLoaded(Task<String> task) {
            if (!task.isFaulted() && task.isCompleted() && !task.getResult().isEmpty()) {
                playVideo(task.getResult());
            } else {
                showToast("Failed to load video");
            }
            return null;
        }
    }

    /**
     * A process-wide holder of users, groups and roles. Each getter returns the current list and
     * then sets the field to null, so a value can be taken only once; a second get returns null
     * until it is set again.
     */
    public enum FormDataHolder {
        INSTANCE;
        private ArrayList<User> users = new ArrayList<>();
        private ArrayList<String> groups = new ArrayList<>();
        private ArrayList<Roles> roles = new ArrayList<>();

        public static ArrayList<String> getGroups() {
            FormDataHolder f = INSTANCE;
            ArrayList<String> groups = f.groups;
            f.groups = null;
            return groups;
        }

        public static ArrayList<Roles> getRoles() {
            FormDataHolder f = INSTANCE;
            ArrayList<Roles> roles = f.roles;
            f.roles = null;
            return roles;
        }

        public static ArrayList<User> getUsers() {
            FormDataHolder f = INSTANCE;
            ArrayList<User> users = f.users;
            f.users = null;
            return users;
        }

        public static void setGroups(ArrayList<String> groups) {
            INSTANCE.groups = groups;
        }

        public static void setRoles(ArrayList<Roles> roles) {
            INSTANCE.roles = roles;
        }

        public static void setUsers(ArrayList<User> users) {
            INSTANCE.users = users;
        }
    }

    /**
     * Passed to VideoUploadService, which reports back with failed, videoResponseId and, on
     * success, videoUrl. A failure sends an empty response and a success sends the URL.
     */
    public class VideoUploadReceiver extends ResultReceiver {
        public VideoUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultData != null) {
                boolean failed = resultData.getBoolean("failed");
                String videoId = resultData.getString("videoResponseId");
                Log.d(TAG, "videoId " + videoId);
                if (failed) {
                    sendVideoUploadResult(videoId, true);
                } else {
                    String videoUrl = resultData.getString("videoUrl");
                    Log.d(TAG, "videoUrl " + videoUrl);
                    sendVideoResponse(videoUrl, videoId, false);
                }
            }
        }
    }

    /**
     * Passed to ContentUploadService with a main-looper handler. Results are ignored after a
     * cancel or once the WebView is gone.
     */
    public class ContentUploadReceiver extends ResultReceiver {
        public ContentUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (isUploadCancelled) {
                return;
            }

            if (resultData != null) {
                boolean failed = resultData.getBoolean("failed");
                String contentId = resultData.getString("responseId");
                String contentType = resultData.getString("contentType");
                String mimeType = resultData.getString("mimeType", "");
                String fileName = resultData.getString("fileName", "");

                Log.d(TAG, "responseId " + contentId);
                Log.d(TAG, "contentType " + contentType);
                if (webView != null) {
                    if (failed) {
                        if (mimeType != null && !mimeType.isEmpty()) {
                            // Only results with a MIME type and a content type other than
                            // imageType are written to the page.
                            if (contentType != null && !contentType.equalsIgnoreCase("imageType")) {
                                sendContentResponseFromUpload(null, contentId, true, contentType, getImageExtension(contentType), mimeType, fileName);
                            }
                        }
                    } else {
                        Log.d("CONTENT_IDDDD", "contentUpload result: " + contentId);
                        String contentUrl = resultData.getString("url");
                        Log.d(TAG, "contentUrl " + contentUrl);
                        if (mimeType != null && !mimeType.isEmpty()) {
                            if (contentType != null && !contentType.equalsIgnoreCase("imageType")) {
                                sendContentResponseFromUpload(contentUrl, contentId, false, contentType, getImageExtension(contentType), mimeType, fileName);
                            }
                        }
                    }
                }
            }
        }
    }
}
