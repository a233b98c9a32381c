package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.common.util.JsonUtils;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.mediaUploadService.ContentUploadService;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.Md5Utils;
import com.renrirel.knownuggetssdk.utils.forms.FormsUtils;
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

public class FormView extends RelativeLayout implements View.OnClickListener {

    private Boolean hasLocationQuestionEnabled = true;

    private boolean mIsPageLoaded = false;

    private String mDefaultHtml = "";

    private Boolean isSignatureRequired = false;
    private Boolean isWorkflowEnabled = false;
    private Boolean isCaptureLocation = false;
    private Boolean isShouldUpload = false;
    private Boolean canShare = true;
    private Boolean canEdit = false;
    private String videoResponseId = "";
    private HashMap<String, String> videoResposeStrMap = new HashMap<>();
    private HashMap<String, String> mPdfResponseMap = new HashMap<>();

    private String imgResponseStr = "", qrResponseStr = "", videoResposeStr = "";
    private String managerPickResponse = "";


    private TextView tvSubmit;
    private long submittedTimeStamp = 0;
    private String issueId;

    private String formKey;
    private String formName = "";
    private HashMap<String, Object> mFormMap;

    private FormViewListener listener;

    private String GSPdftoragePath;
    private String editedFormResponse;
    private boolean isEdit;
    private boolean isEditingSubmittedForm;
    private HashMap<String, Object> mCloseFormMap;
    private HashMap<String, Object> mComplimentFormMap;
    private String mGSContentStoragePath;
    private String mGsContentPath;
    private StorageReference mGsContentStorageRef;
    private String mGsPdfPath;
    private StorageReference mGsPdfStorageRef;
    private String mGsVideoPath;
    private HashMap<String, Object> mOpenFormMap;
    private WebView wvForm;
    private String mPdfResponseId = "";
    private String mContentResponseId = "";
    private boolean isViewRestored = false;
    private long mImageLimit = 6L;
    private String userId = "";
    private HashMap<String, Media> mediaListMap = new HashMap<>();
    private double latitude = 0.0;
    private double longitude = 0.0;
    private HashMap<String, Object> recentFormResponse = new HashMap<>();
    private String mFormResponseKey = "";
    private String mPaperTrailData = "";
    private boolean isWebViewCrashed = false;
    private boolean mEditSelectedImage = false;
    private Timer debounceTimer = new Timer();
    private Timer debouncePageLoadTimer = new Timer();
    private boolean isVideoUploadCancelled = false;
    private boolean isOtherFileUploadCancelled = false;
    private boolean isLoaded = false;
    private boolean isStartRecorded = false;
    private boolean isAuditForm = false;
    private String mSubmittedEditFormId = "";
    private String mEditStatus = "";
    private Boolean isFormLink = false;
    private Boolean isAttachmentForm = false;
    private String mFormLinkClassificationType = "";
    private String mFormLinkTaskIssueId = "";
    private String mFormLinkTaskIssueName = "";
    private String mFormLinkType = "";
    FormShareEvent formShareEvent = new FormShareEvent();
    FormShareEvent otherFormShareEvent = new FormShareEvent();

    public interface FormViewListener {
        void onSubmitted(long submittedTimeStamp, String formResponseId);

        void onShareClicked();

        void openFormsListPage();
    }


    private Handler initialTimeoutHandler = new Handler();
    private Handler formTemplateTimeoutHandler = new Handler();

    public interface FormContentType {
        String imageType = "imageType";
    }


    /**
     * Both constructors take AttributeSet and run the same init.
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

    public enum FormViewBitMapHolder {
        INSTANCE;
        private HashMap<Uri, Bitmap> tempBitmap = new HashMap<>();


        /**
         * This leaves the map null rather than empty. getTempBitmap then returns null until
         * setTempBitmap supplies a new map.
         */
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
     * The pending input is flushed first so the field still in focus is part of the submitted
     * response. Both branches then run the same steps: save the location if capture is on, stamp
     * the time, notify the listener, submit, clear the local edited copy and save the signature.
     */
    private void submitForm(boolean isFinalSubmit) {
        submitLastInputFieldResponse();
        if (isEdit) {
            if (isCaptureLocation) {
                getFormViewHelper().saveLatLng(getContext(), formKey, latitude, longitude, mFormResponseKey, userId);
            }
            submittedTimeStamp = System.currentTimeMillis();
            // The listener gets the timestamp and response key before the helper's submitForm
            // call, so it cannot rely on the submission having been made yet.
            if (listener != null) {
                listener.onSubmitted(submittedTimeStamp, mFormResponseKey);
            }
            getFormViewHelper().submitForm(getContext(), formKey, issueId, submittedTimeStamp, mFormResponseKey, isFinalSubmit, userId, mSubmittedEditFormId, isEditingSubmittedForm, mFormLinkTaskIssueId, mFormLinkType, mFormLinkTaskIssueName);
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
            getFormViewHelper().submitForm(getContext(), formKey, issueId, submittedTimeStamp, mFormResponseKey, isFinalSubmit, userId, mSubmittedEditFormId, isEditingSubmittedForm, mFormLinkTaskIssueId, mFormLinkType, mFormLinkTaskIssueName);
            FormsUtils.removeEditedForms(getContext(), formKey, mFormResponseKey, mFormLinkTaskIssueId, mFormLinkType, true);
            saveSignature();
        }

        // The first map set wins: close, then open, then compliment. Close and open return the
        // response key to the caller as RESULT_OK. The compliment path finishes without a result.
        // With no map set, the share dialog is shown instead.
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

        // This still runs after finish(), because finish() does not end the current method.
        BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(getContext(), formKey);
    }


    public void showToast(int res) {
        Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
    }


    /**
     * The object must be non-null and contain "questions". Otherwise the submit button is hidden
     * and an error dialog is shown. The signature flag is read before that check, so it is also
     * read for a null object.
     */
    private void setFormMap(HashMap<String, Object> nuggetObj) {
        getSignaturedRequiredOrNot(nuggetObj);


        if (nuggetObj != null && nuggetObj.containsKey("questions")) {
            HashMap<String, Object> questions = (HashMap<String, Object>) nuggetObj.get("questions");
            mFormMap = nuggetObj;
            setFormMap();
            getLocationCaptureRequireOrNot(nuggetObj);
            getShouldUploadOrNot(nuggetObj);
            GsonWrapper gsonWrapper = GsonWrapper.newInstance();
            String json = gsonWrapper.toJson(questions);
            setWebView(GsonWrapper.newInstance().toJson(nuggetObj), editedFormResponse);
            Log.d("fResponse", "4505 " + editedFormResponse);

        } else {
            tvSubmit.setVisibility(View.GONE);
            showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
        }
    }

    /**
     * The source order is open, then close, then compliment map, then a fetch by formKey. Only the
     * fetch path completes the completion source, and only when the task neither fails nor is
     * cancelled, even if the form then lacks questions.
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
                    forwardHideProgress(FormView.this);
                    // A failed or cancelled fetch returns RESULT_CANCELED with isArchived=true and
                    // leaves the screen.
                    if (task.isCancelled() || task.isFaulted()) {
                        Intent intent = new Intent();
                        intent.putExtra("isArchived", true);
                        callGetAppCompactActivity(FormView.this).setResult(Activity.RESULT_CANCELED, intent);
                        onBackPressed();
                    } else {
                        HashMap<String, Object> nuggetObj = task.getResult();
                        callSignaturedRequiredOrNot(FormView.this, nuggetObj);
                        callShouldUploadOrNot(FormView.this, nuggetObj);
                        forwardHasLocationQuestion(FormView.this, nuggetObj);

                        if (nuggetObj != null && nuggetObj.containsKey("questions")) {
                            HashMap<String, Object> questions = (HashMap<String, Object>) nuggetObj.get("questions");
                            setFormMap2(FormView.this, nuggetObj);
                            callSetFormMap(FormView.this);
                            callLocationCaptureRequireOrNot(FormView.this, nuggetObj);
                            GsonWrapper gsonWrapper = GsonWrapper.newInstance();
                            String json = gsonWrapper.toJson(questions);
                            String jsonNuggetObj = GsonWrapper.newInstance().toJson(nuggetObj);
                            callSetWebView(FormView.this, jsonNuggetObj, getEditedFormResponse2(FormView.this));
                            Log.d("fResponse", "4476 " + getEditedFormResponse2(FormView.this));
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

    private HashMap<String, String> mContentResponseStrMap = new HashMap<>();
    private ArrayList<Uri> mImageUriList = new ArrayList<>();
    private String mBgImageResponseId = "";
    private String mImageUploadActualPath = "";
    private boolean mImageUploadFromCamera = false;
    private boolean mImageUploadResponseSubmitted = false;
    private String mImageUploadContentType = "";
    private String mImageUploadExtension = ".jpg";
    private String mImageUploadMd5String = "";


    /**
     * The storage reference comes from the stored response's id. With isDynamicImage the response
     * list is sent empty. Otherwise a null imagePath falls back to mGsPdfPath.
     */
    private void submitPdfResponse(String imagePath, String contentKey, boolean isDynamicImage) {
        if (mPdfResponseMap != null) {
            FormUserResponse responseData = GsonWrapper.newInstance().fromJson(mPdfResponseMap.get(contentKey), FormUserResponse.class);
            if (responseData != null) {
                ArrayList responseList = new ArrayList();
                mGsPdfStorageRef = getGsPathForPdfUpload(responseData.getId());
                GSPdftoragePath = mGsPdfStorageRef.getPath();
                mGsVideoPath = mGsPdfStorageRef.toString();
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
                        // The JSON goes through callGetBase64FromString and is then escaped so it
                        // fits inside the single-quoted JavaScript argument. evaluateJavascript is
                        // posted to the WebView so it runs on the UI thread.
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
     * imageBitMap may be null, but base64String, and a non-null imageBitMap, must have at least as
     * many entries as imageUri, since they are read by the same index. The stored response is
     * replaced by one entry per image, not added to.
     */
    private void submitImageResponseMd5AfterBase64(ArrayList<Uri> imageUri, ArrayList<Bitmap> imageBitMap, ArrayList<String> base64String, String contentKey, String contentType, String imagePath) {

        if (mContentResponseStrMap != null) {
            FormUserResponse responseData = GsonWrapper.newInstance().fromJson(mContentResponseStrMap.get(contentKey), FormUserResponse.class);
            if (responseData != null) {
                ArrayList responseList = new ArrayList();

                for (int i = 0; i < imageUri.size(); i++) {

                    // Each image gets its own path from its index, plus the current time. Two
                    // images stamped in the same millisecond still differ, for example form0_...
                    // and form1_....
                    mGsContentStorageRef = getGsPathForContentUpload(responseData.getId(), contentType, Integer.toString(i), imagePath);
                    mGSContentStoragePath = mGsContentStorageRef.getPath();
                    mGsContentPath = mGsContentStorageRef.toString();
                    String md5String = Md5Utils.md5(mGsContentPath);
                    HashMap data = new HashMap<>();
                    // The WebView gets the image inline as a data URL, so it can show the image
                    // while the upload runs in the background.
                    data.put("url", "data:image/jpeg;base64," + base64String.get(i));
                    data.put("mime", "image/jpeg");
                    data.put("md5", md5String);
                    responseList.add(data);

                    // Bitmaps are kept in the process-wide holder by Uri. This needs the holder's
                    // map to be non-null at this point.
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
                // The updated response is stored back under contentKey, so later calls read these
                // entries.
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
        return FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child("forms")
                .child(formKey).child(Helper.getUser(getContext()).getUid())
                .child("form" + index + "_" + new Date().getTime() + extension);
    }


    //start service to upload image
    private void startServiceToUploadImage(String actualContentPath, boolean isFromCamera, boolean isResponseSubmitted, String contentType, String imagePath, String md5String, String gsPath) {
        // The service starts one second later on the main looper. contentResponseId is read when
        // the runnable runs, not when this method is called, so a change made within that second
        // is what gets sent.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), ContentUploadService.class);
                // Upload progress comes back through this receiver on the main thread.
                intent.putExtra("receiverTag", new ContentUploadReceiver(new Handler(Looper.getMainLooper())));
                intent.putExtra("contentType", contentType);
                intent.putExtra("actualContentPath", actualContentPath);
                intent.putExtra("contentResponseId", getContentResponseId(FormView.this));
                intent.putExtra("isFromCamera", isFromCamera);
                intent.putExtra("gsStoragePath", gsPath);
                intent.putExtra("md5", md5String);
                // The MIME type is always image/jpeg here, whatever contentType is passed.
                intent.putExtra("mimeType", "image/jpeg");
                Log.d("md5String", "start" + md5String);

                // From API 26, a foreground start is used, except on devices isXiaomiDevice
                // reports. Those, and older releases, use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isXiaomiDevice(FormView.this)) {
                    getContext().startForegroundService(intent);
                } else {
                    getContext().startService(intent);
                }
             }
        }, 1000);
    }

    public interface FormResponseListener {
        void onFormResponse(String response);
    }

    public interface FormPaperTrailListener {
        void onPaperTrailResponse(String response);
    }
}
