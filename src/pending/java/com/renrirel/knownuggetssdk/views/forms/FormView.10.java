package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.FormEditingEvent;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.bus.events.MediaPickerEvent;
import com.renrirel.knownuggetssdk.bus.events.UploadProgressEvent;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormSection;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FormView extends RelativeLayout implements View.OnClickListener {

    private AlertDialog mDialog;
    private ProgressBar mProgressBar;
    private WebView wvForm;
    private HashMap<String, Object> recentFormResponse;
    private HashMap<String, Object> mFormMap;
    private String formKey;
    private String mFormResponseKey;
    private String mSubmittedEditFormId;
    private String mFormResponseJSONStr;
    private Boolean isSignatureRequired;
    private Boolean isWorkflowEnabled;
    FormShareEvent shareEvent;
    private String imgResponseStr;
    private boolean isLoaded;
    private String signatureStr;
    private long pageOpenedTime;
    private boolean isEdit;
    private boolean isEditingSubmittedForm;
    private boolean isNew;
    private boolean isFromNotification;
    /*
     * for video upload
     * */
    private String GSVideostoragePath;
    private String recordedFilePath;
    private String videoResponseId;
    private HashMap<String, String> videoResposeStrMap;
    /*
     * For content media upload
     * */
    private HashMap<String, String> mContentResponseStrMap;
    private String mGSContentStoragePath;
    private String mContentResponseId;
    private boolean isStrictPreview;
    private boolean isReceivedForm;
    /*
     * qr code scan response string
     * */
    private String qrResponseStr;
    /*
     * form edit
     * */
    private boolean mIsEdit;
    private String editedFormTimestamp;
    private Boolean isShouldUpload;
    /*
     * For viewRecreateOnConfigChanges
     */
    private File cameraImageFile;
    private File editedImageFile;
    private HashMap<String, Object> mFormResponseMap;
    /**
     * This is set to true only when state is restored.
     */
    private boolean isViewRestored;
    private String userId;
    private String editedFormResponse;
    private String mAliasId;
    private HashMap<String, Object> mConfigLocation;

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

            // Base64.DEFAULT inserts line breaks every 76 characters and adds a trailing one, so
            // all newlines are stripped to leave the encoded user details on a single line.
            userString = Base64.encodeToString(userData, Base64.DEFAULT).replaceAll("[\\n]", "");
        }
        Log.d("mFormResponseJSONStr", "" + mFormResponseJSONStr);

        // This is a plain text replace on the raw JSON, so it only matches the compact form with
        // no whitespace around the colon. When it matches, the stored response is marked as not
        // submitted before editing starts.
        if (mFormResponseJSONStr != null && mFormResponseJSONStr.contains("\"isSubmitted\":true"))
            mFormResponseJSONStr  = mFormResponseJSONStr.replace("\"isSubmitted\":true",
                    "\"isSubmitted\":false");
        Log.d("mFormResponseJSONStr", "" + mFormResponseJSONStr);
        // This is reset on every call so that a stale id from an earlier edit is never reused. It
        // is filled only when the response map holds a String editId.
        mSubmittedEditFormId = "";
        if (mFormResponseMap != null && mFormResponseMap.get("editId") != null && mFormResponseMap.get("editId") instanceof String) {
            mSubmittedEditFormId = (String) mFormResponseMap.get("editId");
        }
        boolean isEditing = false;
        if (mFormResponseMap != null && mFormResponseMap.get("isEditing") != null && mFormResponseMap.get("isEditing") instanceof Boolean) {
            isEditing = (boolean) mFormResponseMap.get("isEditing");
        }
        // An edit already in progress (a non-empty editId together with isEditing true) reloads
        // the earlier edited answers. Otherwise a new edit record is created and marked "editing".
        if (mSubmittedEditFormId != null && !mSubmittedEditFormId.isEmpty() && isEditing) {
            FormViewHelper.getEditFormResponse(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) throws Exception {
                    if (task.getResult() != null) {
                        HashMap<String, Object> map = task.getResult();
                        if (map.get("responses") != null) {
                            // Only the "responses" entry is replaced; every other key in the
                            // response map is kept, and the JSON string is rebuilt from the merged
                            // map.
                            getFormResponseMap2(FormView.this).put("responses", map.get("responses"));
                            setFormResponseJsonStr(FormView.this, GsonWrapper.newInstance().toJson(getFormResponseMap2(FormView.this)));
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
            // The id returned here is stored first, because the next two calls key their writes on
            // it.
            mSubmittedEditFormId = getFormViewHelper().updateEditedFormResponsesAtOnce(getContext(), formKey, mFormResponseKey, mFormResponseJSONStr, userId, "");

            getFormViewHelper().updateEditedSubmittedForm(getContext(), userId, formKey, mFormResponseKey, mSubmittedEditFormId);
            getFormViewHelper().setEditFormStatus(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId, "editing");

        }

    }

    /**
     * A null status clears the edit marker set by the edit flow.
     */
    public void onEditFormDiscarded() {
        getFormViewHelper().setEditFormStatus(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId, null);
    }

    public void onEditedFormKeepChangeAndExit() {
        // getContext() must be an Activity, or this cast throws. The UI update is queued on the
        // main thread, and the status write below runs on the calling thread without waiting for
        // it.
        FormView view = this;
        ((Activity) getContext()).runOnUiThread(() -> view.onEditedFormKeepChangeAndExitUi());
        getFormViewHelper().setEditFormStatus(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId, "editing");
    }

    public void onEditedFormSaved() {
        FormView view = this;
        ((Activity) getContext()).runOnUiThread(() -> view.onEditedFormSavedUi());
        // The status moves from "editing" to "edited" once the form is saved.
        getFormViewHelper().setEditFormStatus(getContext(), formKey, userId, mFormResponseKey, mSubmittedEditFormId, "edited");
    }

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
        LogUtils.LOGD("formview.txt", "onrestore");
        // A state that is not a Bundle is passed to the superclass unchanged.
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
            // The bundle key "GSstoragePath" differs from the field name and must match the key
            // used when saving.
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
            // With no stored value the default "" is parsed, and Gson returns null for empty
            // input, so the map can be null after a restore.
            mContentResponseStrMap = new Gson().fromJson(contentstr, videoType);
            if (mContentResponseStrMap != null)
                Log.d("mContentResponseStrMap", "" + mContentResponseStrMap.size());
            else
                Log.d("mContentResponseStrMap", "null");
            qrResponseStr = bundle.getString("qrResponseStr");
            mFormResponseKey = bundle.getString("mFormResponseKey");
            isShouldUpload = bundle.getBoolean("isShouldUpload", false);
            recentFormResponse = (HashMap<String, Object>) bundle.getSerializable("recentFormResponse");
            editedFormResponse = bundle.getString("editedFormResponse");
            mAliasId = bundle.getString("formAliasId", "");
            isViewRestored = true;
            // Called only after every field above has been restored, and before the superclass
            // receives its own state.
            onrestored();
            superState = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(superState);
    }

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

                        // A section with no entry in "responses" is tagged "invalid" so the loop
                        // below drops it. A section that has a response but no sender keeps the
                        // user id it was built with.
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
        // Removal goes through the iterator so the list is not changed behind the loop.
        Iterator<FormSection> iterator = formSections.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getUserId().equals("invalid"))
                iterator.remove();
        }

        // With two or more answered sections, the user must choose which one to return to.
        // Otherwise the plain remark dialog is shown and a null section is sent.
        if (formSections.size() > 1) {
            // highest order first
            Collections.sort(formSections, new Comparator<FormSection>() {
                // This gives descending order: section orders 1, 3, 2 are shown as 3, 2, 1.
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

                        FormSection formSection;

                        @Override
                        public void onCancelClicked() {
                        }

                        @Override
                        public void onOkClicked(String remark) {
                            Log.d("Edit_remark", remark);
                            // The selection stays null until a section is tapped, so OK does
                            // nothing but prompt until one is chosen.
                            if (formSection == null) {
                                showToast("Select user");
                                return;
                            }
                            // A remark is required; an empty or whitespace-only remark is rejected
                            // with a toast.
                            if (remark != null && !remark.trim().isEmpty()) {
                                FormViewHelper.raiseRPCformReturn(getContext(), getFormKey2(FormView.this), getFormResponseKey(FormView.this), remark
                                        , getUserId3(FormView.this), formSection);
                                FormViewHelper.removeFormFromLookups(getContext(), getFormKey2(FormView.this), Helper.getUser(getContext()).getUid(), getFormResponseKey(FormView.this));
                                // Only the multi-section return path updates the last-filled time.
                                getFormViewHelper().updateLastFilledAt(getContext(), getFormKey2(FormView.this), getFormResponseKey(FormView.this));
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

                                FormViewHelper.raiseRPCformReturn(getContext(), getFormKey2(FormView.this), getFormResponseKey(FormView.this), remark
                                        , getUserId3(FormView.this), null);
                                FormViewHelper.removeFormFromLookups(getContext(), getFormKey2(FormView.this), Helper.getUser(getContext()).getUid(), getFormResponseKey(FormView.this));
                                onBackPressed();
                            } else
                                showToast(getResources().getString(R.string.enter_remark));
                        }
                    });
        }
    }

    public void onSaveAndSharePdfClicked() {
        getFormJsCall();
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        // The loaded flag is cleared on every save and is not written to the bundle, so a restored
        // view starts out not loaded.
        isLoaded = false;
        Bundle bundle = new Bundle();
        // This runs before any field is written, so whatever it records is captured in the bundle
        // below.
        submitLastInputFieldResponse();
        // The superclass state is nested under "super_state" and unwrapped again on restore.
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
        // The content map is stored in shared preferences rather than in the bundle. The restore
        // step reads it back under the same "KNOW_FORM" / "mContentResponseStrMap" keys, so the
        // two places must stay in step.
        String contentstr = new Gson().toJson(mContentResponseStrMap);
        SharePrefUtils.set(getContext(), "KNOW_FORM", "mContentResponseStrMap", contentstr);
        bundle.putBoolean("isShouldUpload", isShouldUpload);
        Log.d("bundleSize", "" + bundle.size());
        if (imgResponseStr != null)
            Log.d("bundleSize", "imageResSize" + imgResponseStr.length());
        return bundle;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgress(UploadProgressEvent event) {
        // On cancel, the progress bar reference is dropped and the dialog dismissed. Any other
        // event refreshes the progress dialog, including the failed state.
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

}
