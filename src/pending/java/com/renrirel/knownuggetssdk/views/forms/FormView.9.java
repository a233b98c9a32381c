package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.common.util.JsonUtils;
import com.google.firebase.storage.StorageReference;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.Md5Utils;
import com.renrirel.knownuggetssdk.utils.forms.FormsUtils;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the form page in wvForm and passes user input (media, signatures, location) to it as JSON
 * through JavaScript calls. It listens on EventBus only while attached to a window.
 */
public class FormView extends RelativeLayout implements View.OnClickListener {

    private String formKey;
    private boolean isNew;
    private boolean isReceivedForm;
    private boolean isEdit;

    private String mFormLinkTaskIssueId;
    private String mFormLinkType;
    private String mSubmittedEditFormId;
    private boolean isEditingSubmittedForm;

    private boolean isWebViewCrashed;
    private Boolean isCaptureLocation;
    private double latitude;
    private double longitude;
    private boolean isFromNotification;
    private HashMap<String, String> videoResposeStrMap;
    private StorageReference mGsVideoStorageRef;
    private String mGsVideoPath;
    private long submittedTimeStamp;
    private String GSVideostoragePath;
    private boolean isVideoUploadCancelled;
    private boolean isOtherFileUploadCancelled;
    private String mFormResponseKey;
    private String userId;
    private HashMap<String, String> mContentResponseStrMap;
    private StorageReference mGsContentStorageRef;
    private String mGSContentStoragePath;
    private boolean isStartRecorded;
    private String mGsContentPath;
    private FormViewHelper formViewHelper;
    private WebView wvForm;
    private Boolean isWorkflowEnabled;
    private boolean isLoaded;
    FormShareEvent formShareEvent;

    private ProgressBar mProgressBar;

    private void updateProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    private void uploadPdfFile(Intent intent) {
        if (intent != null) {
            // Files above 15 MB are rejected
            if (getFileSize(intent.getData()) > 1.5E07) {
                // The limit is 15,000,000 bytes, not 15 MiB. A 14.5 MiB file (15,204,352 bytes) is
                // already refused.
                showToast(R.string.chat_pdf_size_alert);
                return;
            }
            Uri data = intent.getData();
            startServiceToUploadPdf(data.getPath(), data);
        }
    }

    private boolean writeAndReaPermissionGranted() {
        // Below API 23, storage permissions are granted at install time and
        // Context.checkSelfPermission does not exist, hence the version guard. 0 is
        // PackageManager.PERMISSION_GRANTED, and both permissions must be held.
        if (Build.VERSION.SDK_INT >= 23) {
            return getContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == 0
                    && getContext().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0;
        }
        return true;
    }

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
                // A non-upload call with a null url still rebuilds the storage fields above but
                // sends nothing to the page. Only a real url or an upload placeholder is pushed.
                if (url != null || isUpload) {

                    // WebView methods must run on the thread that owns the view, so the call is
                    // posted rather than made on the caller's thread.
                    wvForm.post(new Runnable() {
                        public void run() {
                            LogUtils.LOGD("checkEvaluate", "3069");
                            // The JSON goes to the page through callGetBase64FromString and then
                            // JsonUtils.escapeString, so quotes and backslashes cannot end the
                            // single-quoted JavaScript literal early. Every response setter in
                            // this class uses the same setResponseBase64 call.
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
                // mime and fileName are always set, even while uploading, when url is absent.
                map.put("mime", mimeType);
                map.put("fileName", fileName);
                list.add(map);
                response.setResponse(list);
                String json = new GsonBuilder().disableHtmlEscaping().create().toJson(response);
                Log.d("FormView", "contentResponse "+json);
                // A null url with no upload builds the JSON but returns before touching the page.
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
                // md5 must not be null, since isEmpty() is called on it. An empty md5 falls back
                // to the MD5 of the storage path, so that value identifies the path, not the file
                // contents.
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
                // The url and md5 entries are written only when not uploading. mime and fileName
                // are always present.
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

    private void submitVideoResponseWithMd(String url, String responseKey, boolean isUpload,String md5) {
        if (videoResposeStrMap != null) {
            FormUserResponse response = GsonWrapper.newInstance().fromJson(videoResposeStrMap.get(responseKey), FormUserResponse.class);
            if (response != null) {
                ArrayList<Object> list = new ArrayList<>();
                mGsVideoStorageRef = getGsPathForVideoUpload(response.getId());
                GSVideostoragePath = mGsVideoStorageRef.getPath();
                mGsVideoPath = mGsVideoStorageRef.toString();
                // During an upload no md5 is computed and the list stays empty.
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
                    // This variant always posts, whether or not url is null.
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
            // Base64.DEFAULT breaks output into 76-character lines and ends it with a newline.
            // Removing them yields a single line. With no stored user the field stays an empty
            // string rather than being left out.
            userInfoString = Base64.encodeToString(getString(map).getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");
        }
        if (response != null) {
            ArrayList<String> list = new ArrayList<>();
            // bmpStr is taken as raw base64 JPEG data. The prefix turns it into a data URI the
            // page can show directly.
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

        // An empty response or a missing formKey is only logged. Nothing is saved and the caller
        // gets no signal.
        if (json == null || json.isEmpty()) {
            LogUtils.LOGE("formview.txt", "Response null or empty");
            return;
        }

        if (formKey == null || formKey.isEmpty()) {
            LogUtils.LOGE("formview.txt", "formKey null or empty");
            return;
        }

        // Editing a submitted form takes precedence over isEdit and also passes
        // mSubmittedEditFormId. Plain edits and new forms make the same update call.
        if (isEditingSubmittedForm) {
            getFormViewHelper().updateEditFormResponse(getContext(), formKey, mFormResponseKey, json, userId, mSubmittedEditFormId);
        } else if (isEdit) {
            getFormViewHelper().updateFormResponse(getContext(), formKey, mFormResponseKey, json, userId);
        } else {
            getFormViewHelper().updateFormResponse(getContext(), formKey, mFormResponseKey, json, userId);
        }
    }

    private void submitResponses(String json) {

        if (json == null || json.isEmpty()) {
            LogUtils.LOGE("formview.txt", "Response null or empty");
            return;
        }

        if (formKey == null || formKey.isEmpty()) {
            LogUtils.LOGE("formview.txt", "formKey null or empty");
            return;
        }

        // Same routing as submitResponse, but for several responses saved in one call.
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
        // Runs ahead of the location, share and cleanup steps below.
        submitLastInputFieldResponse();
        if (isEdit) {
            // isCaptureLocation is a Boolean unboxed here, so it must be set before a share or
            // this throws NullPointerException.
            if (isCaptureLocation) {
                getFormViewHelper().saveSectionLatLng(getContext(), formKey, latitude, longitude, mFormResponseKey, userResponse.getSectionId(), userId);
            }
            // The share time is taken just before sentToNext and kept in submittedTimeStamp.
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
        // The launching screen receives RESULT_OK with isWorkFlow set to true.
        intent.putExtra("isWorkFlow", true);
        getAppCompactActivity().setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    private void submitLocation(double lat, double lng) {
        if (wvForm != null) {
            // The location is pushed after 1000 ms, using the lat and lng given at call time. For
            // example, lat 12.5 and lng 77.25 give
            // {"currentLocation":{"latitude":12.5,"longitude":77.25}} before encoding. HashMap may
            // order the two inner keys either way.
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

    public void cleanUp() {
        // getFormViewHelper builds a new helper on next use, so calls after cleanUp still get one.
        formViewHelper = null;
        if (wvForm != null) wvForm.invalidate();
    }

    public FormViewHelper getFormViewHelper() {
        if (formViewHelper == null) {
            formViewHelper = new FormViewHelper();
        }
        return formViewHelper;
    }

    public Boolean isWorkFlowEnabled() {
        return isWorkflowEnabled;
    }

    public void notifyLocationLeaders() {
        FormViewHelper.notifyLocationLeaders(getContext(), formKey, mFormResponseKey);
        showToast(R.string.location_leader_success);
        // The view may not be inside an activity, and then finishing is skipped.
        if (getAppCompactActivity() != null) {
            getAppCompactActivity().setResult(Activity.RESULT_OK);
            getAppCompactActivity().finish();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isLoaded = false;
        // EventBus throws if an object registers twice, so a view attached again without a detach
        // in between is not registered a second time.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isLoaded = false;
        // Paired with the register in onAttachedToWindow. Detaching also drops the response
        // listener, both timeouts and the helper.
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
        LogUtils.LOGD("formview.txt", "init called onactivityresult");
        // Cancelled or failed results are dropped for every request code, so the handlers below
        // only ever see RESULT_OK. Unknown codes are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request codes 121 and 26 both lead to onMangerSelected.
            case 121:
                onMangerSelected(data);
                break;
            case 24:
                onVideoChosenFromGallery(resultCode, data);
                break;
            case 25:
                onVideoCapturedFromCamera(resultCode);
                break;
            case 26:
                onMangerSelected(data);
                break;
            case 27:
                uploadPdfFile(data);
                break;
            case 28:
                onFilePicked(data);
                break;
            case 100:
                onSignatureAdded(data);
                break;
            case 101:
                onMediaSelected(data);
                break;
            case 102:
                onImageCapturedFromCamera();
                break;
            case 103:
                onCameraImageEdited(data);
                break;
            case 104:
                onQRresult(data);
                break;
            case 105:
                onMediaPickedCalled(data);
                break;
            case 106:
                onGalleryImageEdited(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvSubmit) {
            // While a submitted form is being edited, the submit button saves the edit instead of
            // making a new submission.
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

    public void onBackPressed() {
        if (getAppCompactActivity() != null) {
            getAppCompactActivity().finish();
        }
    }

}
