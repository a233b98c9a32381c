package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.common.util.JsonUtils;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FormView extends RelativeLayout implements View.OnClickListener {

    private TextView tvSubmit;
    private WebView wvForm;
    private TextView tvPreview;
    private boolean isFromNotification;
    private HashMap<String, Object> mFormMap;
    private String mQuestionJSONstr;
    private String mFormResponseJSONStr;
    FormShareEvent shareEvent;
    private LinearLayout mEditSubmitLayout;
    private boolean mIsPageLoaded;
    private HashMap<String, Object> mCloseFormMap;
    private HashMap<String, Object> mOpenFormMap;
    private HashMap<String, Object> mConfigLocation;
    private HashMap<String, Object> mFormResponseMap;

    private boolean isEdit;
    private boolean isNew;
    private boolean isMyResponses;
    private boolean isReceivedForm;
    private String formKey;
    private String formName;
    private String userId;
    private String issueId;
    private String editedFormResponse;
    private String editedFormTimestamp;
    private boolean isAuditForm;
    private String mAuditGroupId;
    private String mAuditQuestionId;
    private String mAuditTaskId;
    private String mPdfResponseId;
    private String mEditStatus;
    private String mFormResponseKey;
    private String mSubmittedEditFormId;
    private Boolean canShare, canEdit, isWorkflowEnabled, isCaptureLocation;
    private boolean isStrictPreview;
    private boolean isSubmittedFormLink;
    private String mFormLinkTaskIssueId;
    private String mFormLinkTaskIssueName;
    private Boolean isFormLink;
    private Boolean isAttachmentForm;
    private String mAliasId;

    private String mFormLinkType;

    public interface FormResponseListener {
        void onFormResponse(String response);
    }

    // Passes user info, form definition, form response, custom fields and location config to the web form
    private void doOnPageLoaded(String questionJson, boolean isEditMode, String responseJson) {
        if (!mFormLinkTaskIssueId.isEmpty()) {
            FormViewHelper.writeParentId(getContext(), formKey, mFormResponseKey, userId, mFormLinkTaskIssueId,
                    mFormLinkType, mFormLinkTaskIssueName, isSubmittedFormLink);
        }
        User user = DataUtils.getUser(getContext());
        String configLocationBase64;
        if (mConfigLocation != null) {
            // When there is no location config an empty string is sent, and the page receives ''.
            configLocationBase64 = Base64.encodeToString(new JSONObject(mConfigLocation).toString().getBytes(), Base64.DEFAULT);
        } else {
            configLocationBase64 = "";
        }
        Log.d("configLocation", configLocationBase64);
        HashMap<String, Object> userMap = new HashMap<>();
        String userBase64;
        if (user != null) {
            userMap.put("userId", user.getKey());
            userMap.put("userName", user.getFirstName() + " " + user.getLastName());
            userMap.put("avatar", user.getAvatar());
            userMap.put("designation", user.getDesignation());
            userMap.put("department", user.getDepartment());
            userMap.put("identifier", user.getIdentifier());
            // Base64.DEFAULT wraps output with newlines, and any newline would break the
            // single-quoted JS argument.
            userBase64 = Base64.encodeToString(getString(userMap).getBytes(), Base64.DEFAULT).replaceAll("[\\n]", "");
        } else {
            userBase64 = "";
        }
        // Without storage permission any previously loaded edited response is dropped.
        if (!writeAndReaPermissionGranted()) {
            editedFormResponse = null;
            Log.d("checkEvaluate", "1153");
        }
        hideProgress();
        tvSubmit.setVisibility(VISIBLE);
        if (responseJson != null && !responseJson.isEmpty()) {
            // Only the length is logged for a non-empty response, to keep its content out of the
            // log.
            Log.d("checkEvaluate", "" + responseJson.length());
        } else {
            Log.d("checkEvaluate", "" + responseJson);
        }
        if (questionJson != null && !questionJson.isEmpty()) {
            if (isEditMode) {
                FileWriteUtils.writeToFile("page response set edit", "formview.txt");
                LogUtils.LOGD("formview.txt", "page response set edit");
                if (isStrictPreview) {
                    LogUtils.LOGD("checkEvaluate", "1162");
                    // Arguments go in this order: user, form definition, response, button labels,
                    // a flag, capture-location, location config. Strings are Base64 and escaped
                    // because each sits inside a single-quoted JS literal. Strict preview passes
                    // true as the flag.
                    wvForm.evaluateJavascript("javascript:updateFormDefinitionBase64('" + userBase64 + "', '"
                            + JsonUtils.escapeString(getBase64FromString(questionJson)) + "', '"
                            + JsonUtils.escapeString(getBase64FromString(responseJson)) + "', '"
                            + JsonUtils.escapeString(fetchCustomFieldForWv()) + "',true," + isCaptureLocation + ", '"
                            + JsonUtils.escapeString(configLocationBase64) + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.d("evalRes", "" + value);
                            // evaluateJavascript reports a JS null or undefined result as the
                            // string "null", so the load is handled only when the page function
                            // returned a value.
                            if (value != null && !value.equalsIgnoreCase("null") && shouldHandleFormLoaded()) {
                                handleFormLoaded();
                            }
                        }
                    });
                } else if (isMyResponses) {
                    // Received workflow forms pass false as the flag. Other my-responses forms
                    // pass true and then scroll to the audit task.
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
                                // Unlike the strict-preview branch, the load is handled whatever
                                // value the script returned.
                                if (shouldHandleFormLoaded()) {
                                    handleFormLoaded();
                                }
                                // JSONObject.quote turns each id into a double-quoted JS string.
                                // The audit ids default to "" in edit mode, so the call gets empty
                                // strings rather than missing ids.
                                wvForm.evaluateJavascript("javascript:scrollToTask(" + JSONObject.quote(mAuditGroupId)
                                        + ", " + JSONObject.quote(mAuditQuestionId) + ", "
                                        + JSONObject.quote(mAuditTaskId) + ")",
                                        new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String scrollResult) {
                                        Log.d("scrollToTaskCB", "" + scrollResult);
                                    }
                                });
                                // This runs as soon as the scroll script is queued, without
                                // waiting for scrollToTask's own callback.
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
                LogUtils.LOGD("checkEvaluate", "1264");
                // a new form starts with an empty response ("e30=" is "{}" in Base64)
                wvForm.evaluateJavascript("javascript:updateFormDefinitionBase64('" + userBase64 + "', '"
                        + JsonUtils.escapeString(getBase64FromString(questionJson)) + "','e30=','"
                        + fetchCustomFieldForWv().replaceAll("[\\n]", "") + "',false," + isCaptureLocation + ", '"
                        + JsonUtils.escapeString(configLocationBase64) + "')", null);
            }
            // Set only when a definition exists, and set straight after the script is queued,
            // before any callback has run.
            mIsPageLoaded = true;
        } else {
            // An empty or null definition leaves the form unloaded and only shows a toast.
            showToast(getContext().getString(R.string.error_retrieving_data));
        }
    }

    private void enableShare() {
        // shareEvent must be assigned before this runs. Listeners on the default EventBus receive
        // the current share flag and both maps.
        shareEvent.setCanShare(canShare);
        shareEvent.setFormMap(mFormMap);
        shareEvent.setFormResponseMap(mFormResponseMap);
        EventBus.getDefault().post(shareEvent);
    }

    // Button labels for the web form, Base64 encoded
    private String fetchCustomFieldForWv() {
        HashMap<String, Object> map = new HashMap<>();
        // Workflow labels take priority over open and close forms. When both maps are set, the
        // close label wins.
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
        // The edit label is added for every form type.
        map.put("edit", getContext().getString(R.string.edit));
        return getBase64FromString(GsonWrapper.newInstance().toJson(map));
    }

    private AppCompatActivity getAppCompactActivity() {
        // A context that is not an AppCompatActivity throws ClassCastException.
        return (AppCompatActivity) getContext();
    }

    private String getBase64FromString(String text) {
        if (text != null) {
            // trim only strips the trailing newline DEFAULT appends. Line breaks inside longer
            // output remain.
            return Base64.encodeToString(text.getBytes(), Base64.DEFAULT).trim();
        }
        // Null text maps to the same empty-object value the new-form path sends.
        return "e30=";
    }

    /**
     * A missing map or key means sharing is allowed and editing is not. A present key is cast
     * directly, so a null value stays null and a non-Boolean value throws.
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

    private String getContentExtension(String contentType) {
        // Only "imageType" gets an extension. Every other type, including null, gets none.
        if (contentType != null && contentType.equals("imageType")) {
            return ".jpg";
        }
        return "";
    }

    // Copies a "msf:" content uri into a temp file in the cache dir
    private File getContetnPath(Uri uri, String contentType, String fileName) {
        // Only uris whose path contains "msf:" are copied. Any other uri yields File(""), an
        // empty-path result that callers must treat as no file.
        if (uri != null && uri.getPath().contains("msf:")) {
            File cacheDir = getContext().getCacheDir();
            String type = getContext().getContentResolver().getType(uri);
            // A uri with no resolvable MIME type throws a NullPointerException here, which the
            // IOException catch below does not handle.
            Objects.requireNonNull(type);
            // The MIME subtype is appended with no dot. For example, fileName "doc" with type
            // "application/pdf" gives "temp_docpdf".
            String tempName = "temp_" + fileName + type.split("/")[1];
            File file = new File(cacheDir, tempName);
            try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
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
                // On a read or write failure the same empty-path File is returned, and any partly
                // written temp file stays in the cache dir.
                return new File("");
            }
        }
        return new File("");
    }

    private String getEditedFormResponse() {
        // Reads one serialized String from data/editFormResponse. A missing file, an unreadable
        // file or a non-String object all give null.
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
        // Any failure, including a null stream from the resolver, leaves the size at 0.
        try {
            InputStream stream = getContext().getContentResolver().openInputStream(uri);
            size = stream.available();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private void getForm() {
        // The context must be an Activity. Without extras only a toast is shown, and progress is
        // never started.
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        if (bundle == null) {
            showToast(getContext().getString(R.string.error_retrieving_data));
            return;
        }
        showProgress();

        isEdit = bundle.getBoolean("is_edit");
        isStrictPreview = bundle.getBoolean("isSent", false);
        isSubmittedFormLink = bundle.getBoolean("submittedFormLink", false);

        Log.d("isStrictPreview", "" + isStrictPreview);
        isNew = bundle.getBoolean("is_new");
        isMyResponses = bundle.getBoolean("is_my_responses");
        isReceivedForm = bundle.getBoolean("isReceivedForm");
        isFromNotification = bundle.getBoolean("is_from_notification", false);

        // The default is evaluated eagerly, so Helper.getUser runs even when a userId extra is
        // present.
        userId = bundle.getString("userId", Helper.getUser(getContext()).getUid());
        Log.e("responseJson", "userId " + userId);
        issueId = bundle.getString("issueId", "");
        mEditStatus = bundle.getString("editStatus", "");
        mAliasId = bundle.getString("formAliasId", "");

        // Defaults to "" because doOnPageLoaded calls isEmpty on it without a null check.
        mFormLinkTaskIssueId = bundle.getString("issueTaskId", "");
        mFormLinkTaskIssueName = bundle.getString("issueTaskName", "");
        mFormLinkType = bundle.getString("formLinkType", "");
        isFormLink = bundle.getBoolean("isFormLink", false);
        isAttachmentForm = bundle.getBoolean("attachmentForm", false);


        // Saved responses are read-only here, so the edit, submit and preview controls are hidden.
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
            if (formKey != null) {
                showProgress();
                // A 20-second timeout, removed as soon as either response path completes.
                setInitialTimeOut(20000);

                if (isOpenForm) {
                    setToolbarName(getContext().getString(R.string.form_additional_info) + " - " + formName);
                } else if (isCloseForm) {
                    setToolbarName(getContext().getString(R.string.form_closure_report) + " - " + formName);
                } else {
                    setToolbarName(formName);
                }

                // The listener path has no failure branch. Only the Task path used for
                // notifications shows an error when the fetch is cancelled or faulted.
                if (!isFromNotification) {
                    getFormViewHelper().getFormResponses(getContext(), formKey, userId, mFormResponseKey, new FormResponseListener() {
                        @Override
                        public void onFormResponse(String response) {
                            removeInitialTimeout();
                            forwardHideProgress();
                            // The initial spinner is replaced by a fresh one that stays up while
                            // the draft is rendered.
                            showProgress();
                            setEditedFormResponse(response);
                            showDraftForms();
                        }
                    });
                } else {
                    getFormViewHelper().getFormResponse(getContext(), formKey, userId, mFormResponseKey).continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) throws Exception {
                            removeInitialTimeout();
                            forwardHideProgress();
                            if (!task.isCancelled() && !task.isFaulted()) {
                                showProgress();
                                setEditedFormResponse(task.getResult());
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

            UserForm userForm = (UserForm) bundle.getSerializable("user_form");

            // A passed form with a non-empty key takes priority over an alias id.
            if (userForm != null && userForm.getKey() != null && !userForm.getKey().isEmpty()) {

                loadNewForm(bundle, userForm);
            } else if (mAliasId != null && !mAliasId.isEmpty()) {

                // resolve the form key from its alias before loading
                getFormViewHelper().getFormKey(getContext(), mAliasId).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {

                        // A cancelled or faulted lookup has no result, so it ends in the same
                        // not-available dialog.
                        if (task.getResult() != null && !task.getResult().isEmpty()) {
                            UserForm userForm = new UserForm();
                            userForm.setKey(task.getResult());
                            startNewForm(bundle, userForm);
                        } else {
                            // The submit button is hidden so nothing can be submitted for a form
                            // that could not be found.
                            tvSubmit.setVisibility(GONE);
                            callShowErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.form_not_available));
                        }

                        return null;
                    }
                });
            } else {
                showToast(R.string.error_occured);
            }

        }
        // Runs on every path past the bundle check, including failed lookups. An edit with a form
        // key also calls it above, so it runs twice.
        getWorkFlowUser();
    }

}
