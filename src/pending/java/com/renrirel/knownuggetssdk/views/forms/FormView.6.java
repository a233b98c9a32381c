package com.renrirel.knownuggetssdk.views.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.common.util.JsonUtils;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormsListHelper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

/**
 * Shows a form in a WebView and passes picked images, QR results, signatures and managers to the
 * page as base64 responses.
 */
public class FormView extends RelativeLayout implements View.OnClickListener {

    private Handler initialTimeoutHandler;
    private Handler formTemplateTimeoutHandler;

    private boolean mIsPageLoaded;

    private TextView tvFormName;
    private TextView tvSubmit;
    private TextView tvPreview;
    private TextView tvEdit;

    private WebView wvForm;

    private Toolbar toolbar;

    private HashMap<String, Object> recentFormResponse;

    private HashMap<String, Object> mFormMap;

    private String formKey;
    private String formName;

    private String signatureStr;
    private String mFormResponseKey;
    private String imgResponseStr;
    private String qrResponseStr;
    private String managerPickResponse;

    private File cameraImageFile;

    private Uri cameraImageUri;

    private Boolean isShouldUpload;

    private String userId;
    FormShareEvent shareEvent;
    FormShareEvent disableShareEvent;
    private Boolean isWorkflowEnabled, isSignatureRequired, canShare;

    private User mSelectedMangerUser;

    private ArrayList<String> mBase64ImageStrList;
    private ArrayList<Uri> mImageUriList;
    private String mBgImageResponseId;
    private String mImageUploadActualPath;
    private boolean mImageUploadFromCamera;
    private boolean mImageUploadResponseSubmitted;
    private String mImageUploadContentType;
    private String mImageUploadExtension;
    private String mImageUploadMd5String;
    private boolean isAuditForm;

    private void setWebViewDebugging() {
    }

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
                        // Closing the keyboard and saving the field still being edited come before
                        // any exit, so the last typed answer is not lost.
                        dismissKeyBoard();
                        if (complimentFormMap != null) {
                            onBackPressed();
                        }
                        if (mNew || mEdit || (mReceivedForm && isWorkflowEnabled)) {
                            submitLastInputFieldResponse();
                        }

                        // Case forms always go through the issue dialog and skip the normal exit
                        // below.
                        if (closeCaseFormMap != null || openCaseFormMap != null) {
                            promptIssueDialog();
                            return;
                        }
                        if (mEdit) {
                            onBackPressed();
                        } else {
                            promptDialogAndFinish(mFromNotification);
                        }

                    }
                });
            }

            if (getAppCompactActivity().getWindow() != null) {
                // Keeps the keyboard from opening on its own when the form appears.
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The form flags must be read from formMap before the WebView is built and the response key is
     * created, since the later steps depend on them.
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
     * Stores imageString in the list under the key before "/" at the index after it, e.g.
     * "photo/2" puts it at position 2 of recentFormResponse["photo"]. Existing non-null entries
     * are copied first, so the index must not exceed their count, or add throws and the catch
     * below leaves the stored list as it was.
     */
    private void resolveImageVideoKey(String imageCount, Object imageString) {
        try {
            ArrayList<Object> imageList = new ArrayList<>();
            if (recentFormResponse != null) {
                // Nothing is recorded while recentFormResponse is null.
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

    private void saveRecentFormResponse(HashMap<String, Object> recentFormResponse) {
        if (recentFormResponse == null)
            return;
        // Each call overwrites the same file with a Java-serialized copy of the map; a null map
        // leaves any earlier file untouched.
        File file = new File(FileHelper.getFileForDataStorage("data"), "recentFormResponse");
        ObjectOutputStream os = null;
        try {
            os = new ObjectOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (os == null)
            return;

        // Write, flush and close are guarded separately so a failed write still lets the stream be
        // closed.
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
            // writeChars writes each char as two bytes with no length prefix, so the file must be
            // read back char by char to its end, not with readObject or readUTF.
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
     * Encoding runs in the background and the result is handled on the UI thread because it
     * touches views; an empty or failed result only shows a toast.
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
                hideProcessingProgress();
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

    private void saveImageResponse(ArrayList<String> base64ImageStrList) {
        Log.d("ImageResponseCheck", "save Imageresponse called");
        mBase64ImageStrList = base64ImageStrList;
        // Before the page has loaded, the first call only keeps the list and sets the flag;
        // setImageResponseAfterEvaluateSuccess sends the kept list later.
        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt", "set image response failed because of page not load");
            FileWriteUtils.writeToFile("set image response failed because of page not load", "formview.txt");
            return;
        }
        // With no image question response to fill, nothing is sent and no toast is shown.
        if (imgResponseStr != null && !imgResponseStr.isEmpty()) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(imgResponseStr, FormUserResponse.class);
            if (formUserResponse != null && formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
                ArrayList<String> imageResponses = new ArrayList<>();
                for (String base64Image : base64ImageStrList) {
                    // Each entry becomes a JPEG data URL, e.g. "abc" becomes
                    // "data:image/jpeg;base64,abc".
                    imageResponses.add("data:image/jpeg;base64," + base64Image);
                }
                formUserResponse.setResponse(imageResponses);
                try {
                    final String data = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
                    // WebView calls have to run on the thread that owns the view, hence the post.
                    wvForm.post(new Runnable() {
                        @Override
                        public void run() {
                            // The JSON goes through callGetBase64FromString and is then escaped,
                            // because it is placed inside a single-quoted JavaScript string
                            // argument.
                            wvForm.evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(callGetBase64FromString(data)) + "')", null);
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
     * Same flow as saveImageBitmaps, but the images are read from URIs.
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
                hideProcessingProgress();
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

    private void saveQrResponse(String qrResult) {
        // qrResponseStr must be set before this is called; an empty value only shows a toast.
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
                            wvForm.evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(callGetBase64FromString(data)) + "')", null);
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

    private void saveSignature() {
        // isSignatureRequired must be non-null; nothing is saved until a signature has been
        // captured.
        if (isSignatureRequired && signatureStr != null) {
            getFormViewHelper().saveSignature(getContext(), formKey, signatureStr, mFormResponseKey, userId);
        }
    }

    private void saveSignatureAsBase64String(SignatureView signatureView) {
        signatureStr = BitmapHelper.bitmapToBase64(signatureView.getSignatureBitmap(), 320, 240);
    }

    /**
     * With uploading on, the file URI goes to the upload service; otherwise the image is encoded
     * and filled in directly. isShouldUpload must be non-null.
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
     * Uses the picked gallery URI, with the same upload-or-inline choice as the camera path.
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
     * Adds the file to the media store so it shows up in gallery apps.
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
     * Passes the current form map to whichever share events exist.
     */
    private void setFormMap() {
        if (disableShareEvent != null) {
            disableShareEvent.setFormMap(mFormMap);
        }
        if (shareEvent != null) {
            shareEvent.setFormMap(mFormMap);
        }
    }

    private void setFormName(String name) {
        if (tvFormName != null) {
            tvFormName.setText(name);
        }
        setToolbarTitleColor();
    }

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
        // Cancelling the remote load and marking the timeout come before loading the bundled
        // asset; 20000 ms is 20 seconds.
        formTemplateTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelFormTemplateLoading();
                markFormTemplateTimedOut();
                loadFormWithHtml(formData, responseData, getHtmlFromAsset("file:///android_asset/know_form.html"));
            }
        }, 20000L);
    }

    /**
     * Only the first pending image source is replayed: an upload path, then the URI list, then the
     * base64 list. A picked manager is replayed independently.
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
     * When the delay passes, loading is stopped first and then started again.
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

    private void setListenerForPaperTrail(final String formId, final String responseId) {

        Log.d("formview.txt", "fI: " + formId + " rId: " + responseId);
        // The listener is registered only when both ids are non-empty and sharing is allowed;
        // canShare must be non-null at this point.
        if (formId != null && responseId != null && !formId.isEmpty() && !responseId.isEmpty() && canShare) {
            getFormViewHelper().setListenerForPaperTrailResponse(getContext(), formId, responseId, s -> handlePaperTrailData(s));
        }
    }

    private void setSelectedMangerResponse(User user) {

        mSelectedMangerUser = user;
        // Same deferral as for images: the user is kept and resent once the page reports it has
        // loaded.
        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt", "set manager set response return");
            return;
        }
        Log.d("formview.txt", "set manager set response");
        FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(managerPickResponse, FormUserResponse.class);
        HashMap<String, Object> userMap = new HashMap<>();
        // "userName" and "name" come from different getter overloads. The "" + concatenation turns
        // a null userId, designation or avatar into the text "null", while the other fields are
        // put as they are.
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
        // Without a manager question response there is nothing to fill, so the call stops here.
        if (formUserResponse == null)
            return;
        formUserResponse.setResponse(mappedManagerUserDetails);
        final String data = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);

        wvForm.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.LOGD("checkEvaluate", "2230");
                wvForm.evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(callGetBase64FromString(data)) + "')", null);
            }
        });
    }

    private void setToolbarName(String name) {
        if (tvFormName != null) {
            tvFormName.setText(name);
        }
        setToolbarTitleColor();
    }

    /**
     * A dark theme colour gets white title text. A light one gets dark text, a light status bar
     * and a back arrow that stays visible on it.
     */
    private void setToolbarTitleColor() {
        String colorCode = ColorUtil.getColorCode(getContext());
        if (tvFormName != null) {
            if (ColorUtil.isColorDark(colorCode)) {
                tvFormName.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                tvFormName.setTextColor(getResources().getColor(R.color.knColorPrimaryText));
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M). The cast needs the
                // view to be hosted directly by an Activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                if (getAppCompactActivity().getSupportActionBar() != null) {
                    getAppCompactActivity().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                }
            }
        }
    }

    /**
     * The form page needs JavaScript; the actual loading is done by loadHtmlFromFirebase.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(String formData, String responseData) {
        loadHtmlFromFirebase(formData, responseData);
    }
}
