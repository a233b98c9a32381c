package com.renrirel.knownuggetssdk.views.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.forms.FormsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Form screen that hosts the form WebView and the edit/submit controls. The package-level static
 * accessors below let callbacks and helper classes read fields and call private methods.
 */
public class FormView extends RelativeLayout implements View.OnClickListener {
    private WebView wvForm;
    private LinearLayout mEditSubmitLayout;
    private Boolean canEdit;
    private String formKey;
    private TextView tvPreview;
    private TextView tvSubmit;
    private File cameraImageFile;
    private Uri cameraImageUri;
    private String videoResponseId;
    private File editedImageFile;
    private boolean mIsEdit;
    private String mDefaultHtml;
    private Bitmap notEditedImageBitMap;
    private Boolean isShouldUpload;
    private String GSVideostoragePath;
    private String GSPdftoragePath;
    private Boolean isWorkflowEnabled;
    private  String userId;
    private HashMap<String, Object> mCloseFormMap;
    private HashMap<String, Object> mOpenFormMap;
    private HashMap<String, Object> mComplimentFormMap;
    private String mFormResponseJSONStr;
    private String mQuestionJSONstr;
    private String mFormResponseKey;
    private String mPaperTrailData;
    private String formName;
    private long pageOpenedTime;

    private String signatureStr;
    private double latitude;
    private double longitude;
    private String mContentResponseId;
    private String editedFormResponse;

    public static void logError(Context context, String message){
    }
    /**
     * Arms the template timeout and shows progress before the request. A null template result
     * falls back to the bundled know_form.html asset.
     */
    private void loadHtmlFromFirebase(final String formId, final String templateId){
        // getting the html/js from firebase
        setFormTemplateTimeOut(formId, templateId);
        showProgress();
        getFormViewHelper().getFormHtmlTemplate(getContext()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(final Task<String> task) throws Exception {
                // Clears the timeout before anything else so it cannot fire once a result has
                // arrived.
                FormView.callRemoveFormTemplateTimeout(FormView.this);
                FormView.callHideProgress(FormView.this);
                if (task.isCancelled() || task.isFaulted()) {
                    showToast(getContext().getString(R.string.error_retrieving_data));
                } else {
                    if (task.getResult() == null) {
                        // defaulting to local file as loading the remote string failed
                        String localFormString = FormView.resolveLocalFileString(FormView.this, "file:///android_asset/know_form.html");
                        FormView.callShowForm(FormView.this, formId, templateId, localFormString);
                    } else
                        FormView.callShowForm(FormView.this, formId, templateId, task.getResult());
                }
                return null;
            }
        });
    }
    /**
     * The extras are checked in a fixed order: close_form, then open_form, then complimentForm.
     * Only when none is present is the form fetched by the user form key. A null userForm or an
     * empty key only logs.
     */
    private void loadNewForm(final Bundle extras, final UserForm userForm){
        mCloseFormMap = (HashMap<String, Object>) extras.getSerializable("close_form");
        mOpenFormMap = (HashMap<String, Object>) extras.getSerializable("open_form");
        mComplimentFormMap = (HashMap<String, Object>) extras.getSerializable("complimentForm");
        if (userForm != null) {
            formName = userForm.getName();
            setFormReadIfOpenedFromClickingNotification(userForm);
            if (mCloseFormMap != null) {
                resolveFormMap(mCloseFormMap, userForm);
                // Checked again after resolveFormMap, so the title is set only if the map is still
                // non-null at that point.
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
                        // A failed or cancelled fetch is reported as archived: the result is
                        // RESULT_CANCELED with isArchived set to true, and then the screen closes.
                        if (task.isCancelled() || task.isFaulted()) {
                            Intent intent = new Intent();
                            intent.putExtra("isArchived", true);
                            FormView.callGetAppCompactActivity(FormView.this).setResult(Activity.RESULT_CANCELED, intent);
                            onBackPressed();
                        } else {
                            HashMap<String, Object> formMap2 = task.getResult();
                            // The map is stored and resolved first. addEditedForms runs last, so
                            // it reads the key, times and link fields as they stand after
                            // resolution.
                            FormView.setFormMap2(FormView.this, formMap2);
                            FormView.callSetFormMap(FormView.this);
                            FormView.callResolveFormMap(FormView.this, formMap2, userForm);
                            FormsUtils.addEditedForms(getContext(), FormView.getFormKey2(FormView.this), FormView.getPageOpenedTime(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getFormLinkTaskIssueId(FormView.this), FormView.getFormLinkTaskIssueName(FormView.this), FormView.getFormLinkType(FormView.this), FormView.getFormName(FormView.this));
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
        wvForm.getSettings().setJavaScriptEnabled(true);
        // Removing first means repeated loads rebind KnowJSInterface to a fresh instance instead
        // of keeping the old one.
        wvForm.removeJavascriptInterface("KnowJSInterface");
        wvForm.addJavascriptInterface(new FormJavaScriptInterface(getContext()),"KnowJSInterface");
        wvForm.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                logError( getContext(), "on PageFinished");
                Log.d("checkEvaluate",  " init called on page"+ url);
                Log.d("responseJson","isEditingSubmittedForm "+FormView.getEditingSubmittedForm(FormView.this));
                // The page-loaded init is skipped while a submitted form is being edited.
                if(!FormView.getEditingSubmittedForm(FormView.this)) {
                    FormView.callDoOnPageLoaded(FormView.this, FormView.getQuestionJSONstr(FormView.this), FormView.isEdit(FormView.this), FormView.getFormResponseJsonStr(FormView.this));
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // WebResourceError.getErrorCode and getDescription exist only from API 23 (M), so
                // older devices report nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    FormView.callShowWebViewError(FormView.this, error.getErrorCode(), String.valueOf(error.getDescription()));
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

                // Only a crash of this view's own WebView is handled. Returning true tells the
                // system the app dealt with it; returning false lets the default handling end the
                // process.
                if(FormView.getFormWebView(FormView.this).equals(view)) {
                    logError( getContext(), "on render process");
                    Log.d("formview.txt", " on render process");
                    FormView.setWebViewCrashed(FormView.this, true);
                    FileWriteUtils.writeToFile("on render process", "formview.txt");
                    // Order matters: the view is detached from its layout, then destroyed, then
                    // the field is set to null. Nothing may use wvForm after this point. -1 with
                    // an empty description marks the crash.
                    FormView.getWebViewLayout(FormView.this).removeView(FormView.getFormWebView(FormView.this));
                    FormView.getFormWebView(FormView.this).removeAllViews();
                    FormView.getFormWebView(FormView.this).destroy();
                    FormView.setWvForm(FormView.this, null);
                    FormView.callShowWebViewError(FormView.this, -1, "");
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String mUrl) {
                // Always returns true, so the WebView never navigates by itself. Only URLs that
                // contain the form URL are loaded, and any other link is ignored.
                if (mUrl.contains(url)) view.loadUrl(mUrl);
                return true;
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                FormView.callShowWebViewError(FormView.this, errorCode, description);
            }
        });
        mDefaultHtml = url;
        Log.d("checkEvaluate",  " htmlTemp"+ mDefaultHtml);
        wvForm.loadUrl(url);
        getFormViewHelper().cacheUrl(wvForm,getContext());
    }

    /**
     * Reads the bundled know_form.html asset. Lines are joined with '\n' and no newline is added
     * at the end. If the asset cannot be read, the result is the empty string.
     */
    private String localFileString(String sourceFile) {
        String fileString = "";
        BufferedReader is = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = getContext().getAssets().open("know_form.html");
            is = new BufferedReader(new InputStreamReader(json));
            String str;
            // A newline goes only between lines, so the lines "a" and "b" give "a\nb".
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
     * OpenableColumns.SIZE is in bytes, so the limit is 15,000,000 bytes (about 15 MB, or 14.3
     * MiB). Any failure, such as a null uri or an empty cursor, counts as within the limit and
     * returns true.
     */
    private boolean isWithinFileSizeLimit(Intent intent) {
        try {
            Uri uri = intent.getData();
            Cursor returnCursor = getContext().getContentResolver().query(uri, null, null, null, null);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            long filesize = returnCursor.getLong(sizeIndex);
            if (filesize > 15000000)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A null map or a missing key gives false. A key that is present with a null value leaves
     * isWorkflowEnabled null.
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

    private boolean isXiaomi() {
        try {
            // The constant is the receiver, so a null MANUFACTURER simply gives false.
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

    private void onVideoPathResolved(Uri uri, String path) {
        startServiceToUploadVideo(path, false, "");
    }

    private void requestLastResponseEditOnKeepChange() {
        // Both edit paths ask the page for the same getLastResponseEdit call. The outcome comes
        // back through the JavaScript bridge.
        wvForm.evaluateJavascript("javascript:getLastResponseEdit()", null);
    }

    private void requestLastResponseEditOnSaved() {
        wvForm.evaluateJavascript("javascript:getLastResponseEdit()", null);
    }

    /**
     * Without a location, only the retry dialog is shown and nothing is submitted. With one, the
     * coordinates are stored before submitForm runs.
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

    private Object onLocationFetchedForSentToNext(FormUserResponse response, Task task) throws Exception {
        Location location = (Location) task.getResult();
        hideLocationFetchProgress();
        if (location == null) {
            showLocationNotFoundDialog("Try again", "Failed to capture location");
        } else {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            submitSentToNext(response);
            // The filled-at time and the lookups are touched only when the response carries a
            // share request. In workflow mode the response key is used and the form is dropped
            // from the user's lookups; otherwise an empty key is passed.
            if (response != null && response.getShareRequest() != null)
                if (isWorkflowEnabled) {
                    getFormViewHelper().updateLastFilledAt(getContext(), formKey, mFormResponseKey);
                    getFormViewHelper().removeFormFromLookups(getContext(), formKey, userId, mFormResponseKey);
                } else {
                    getFormViewHelper().updateLastFilledAt(getContext(), formKey, "");
                }
        }
        return null;
    }

    /**
     * The dialog is dismissed before the screen is left, so it does not outlive the view.
     */
    private void onKeepChangesClicked(AlertDialog dialog, View view) {
        onEditedFormKeepChangeAndExit();
        dialog.dismiss();
        onBackPressed();
    }

    private void onDiscardChangesClicked(AlertDialog dialog, View view) {
        onEditFormDiscarded();
        dialog.dismiss();
        onBackPressed();
    }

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
     * A null or empty result keeps the paper trail loaded earlier.
     */
    private void onPaperTrailLoaded(String paperTrailData) {
        if (paperTrailData != null && !paperTrailData.isEmpty()) {
            mPaperTrailData = paperTrailData;
        }
    }

    private void onCameraImageEdited(Intent data) {
        logError( getContext(), "on image annotated");
        if(data==null){
            showToast(R.string.couldnot_upload_image);
            return;
        }
        // When the image was not annotated, the original camera image is saved instead.
        boolean isImageEdited = data.getBooleanExtra("is_edited", false);
        if(isImageEdited) {
            if (editedImageFile != null) {
                scanFileToAddInMediaStoreDb(editedImageFile);
                ArrayList<Uri> imageUri = new ArrayList<>();
                imageUri.add(Uri.fromFile(editedImageFile));
                // isShouldUpload chooses between uploading now and only saving the URI into the
                // form.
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

    private void onEditClicked() {
        if (mEditSubmitLayout != null)
            mEditSubmitLayout.setVisibility(View.GONE);
        if (tvPreview != null)
            tvPreview.setVisibility(View.VISIBLE);
        if (wvForm != null) {
            LogUtils.LOGD("checkEvaluate","1354");
            // review(false) takes the page out of review mode. The edit layout is hidden to match.
            wvForm.evaluateJavascript("javascript:review(" + String.valueOf(false) + ")", null);
        }
    }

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
            // The unedited image is sent as the kept bitmap paired with cameraImageUri.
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

    private void onFilePicked(Intent data) {
        if (isWithinFileSizeLimit(data)) {
            String path = data.getData().getPath();
            data.setAction(Intent.ACTION_VIEW);
            String ext = getContext().getContentResolver().getType(data.getData());
            String displayName = getPickedFileName(data);
            File f = new File(path);
            // Takes everything after the first dot, so "report.v2.pdf" gives "v2.pdf". A name with
            // no dot gives the whole name, because indexOf returns -1.
            String contentExtension = displayName.substring(displayName.indexOf(".") + 1);
            Log.d("FilePicked", "fn " + displayName);
            Log.d("FilePicked", "type " + ext);
            getContetnPath(data.getData(), contentExtension, displayName);
            // ext is the MIME type from ContentResolver.getType and can be null for unknown
            // content.
            startServiceToUploadContent(data.getData().toString(), false, ext, "." + contentExtension, ext, displayName, "");
        } else {
            showToast(R.string.chat_pdf_size_alert);
        }
    }

    // source 1 opens the camera, any other value opens the gallery
    private void onImage(int source) {
        // When both permissions are missing, one combined dialog is shown. After that, only the
        // camera permission is checked, so a missing storage permission alone does not stop the
        // flow.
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

}
