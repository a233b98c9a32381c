package com.renrirel.knownuggetssdk.views.forms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.common.util.JsonUtils;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.FormEditingEvent;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FormView extends RelativeLayout implements View.OnClickListener {


    /**
     * Loads the form definition and the saved response in two independent fetches that are not
     * chained, so either callback can run first. The response fetch runs even when formKey is
     * null.
     */
    private void showDraftForms() {
        Log.e("responseJson", "draftFormStart " + formKey);
        if (formKey != null) {

            getFormViewHelper().getFormHashMap(getContext(), formKey).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) throws Exception {
                    hideProgress();
                    // A cancelled or failed definition fetch ends the screen with RESULT_CANCELED
                    // and an "isArchived" extra, not with an error dialog.
                    if (!task.isCancelled() && !task.isFaulted()) {

                        HashMap<String, Object> formHashMap = task.getResult();
                        signaturedRequiredOrNot(formHashMap);
                        shouldUploadOrNot(formHashMap);
                        getCanShareOrNot(formHashMap);
                        hasLocationQuestion(formHashMap);
                        isWorkFlow(formHashMap);
                        // Audit forms get their toolbar title even when the definition has no
                        // questions. Other forms get it only after the questions check below.
                        if (isAuditForm()) {
                            setFormNameInToolbar(formHashMap);
                        }
                        setListenerForPaperTrail(getFormKey(), getFormResponseKey());
                        // A form is usable only if it has a "questions" entry. Without one, submit
                        // is hidden and the error dialog's OK button finishes the activity.
                        if (formHashMap != null && formHashMap.containsKey("questions")) {
                            mFormMap = formHashMap;
                            setFormMap();

                            HashMap questions = (HashMap) formHashMap.get("questions");
                            // This serializes the whole form map, not only the questions, and that
                            // is what the web view receives as the form definition.
                            String questionJSONstr = GsonWrapper.newInstance().toJson(formHashMap);
                            locationCaptureRequireOrNot(formHashMap);
                            setWebView(questionJSONstr, getEditedFormResponse());
                            setFormNameInToolbar(formHashMap);
                            Log.d("fResponse", "886 " + getEditedFormResponse());
                        } else {
                            tvSubmit.setVisibility(View.GONE);
                            showErrorDialog(getContext().getString(R.string.error), getContext().getString(R.string.error_retrieving_data));
                        }

                    } else {

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("isArchived", true);
                        getAppCompactActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                        onBackPressed();
                    }
                    return null;
                }
            });

        }

        getFormViewHelper().getFormResponseMap(getContext(), formKey, mFormResponseKey, userId).continueWith(new Continuation<HashMap<String, Object>, Object>() {
            @Override
            public Object then(Task<HashMap<String, Object>> task) throws Exception {

                // In Bolts, a faulted or cancelled task has a null result, so both cases skip all
                // of the response handling.
                if (task.getResult() != null) {
                    HashMap formResponseMap = task.getResult();
                    mFormResponseMap = formResponseMap;
                    checkSubmittedAt(getFormResponseMap());
                    // The "lat" and "lng" values are cast directly, so they must arrive as Double
                    // values.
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

                    // Anything other than a Boolean under "isEditing" counts as not editing.
                    boolean isEditing = false;
                    if (getFormResponseMap() != null && getFormResponseMap().get("isEditing") != null && getFormResponseMap().get("isEditing") instanceof Boolean) {
                        isEditing = (boolean) getFormResponseMap().get("isEditing");
                    }
                    // Edit mode needs both the canEdit flag and the stored "isEditing" flag. The
                    // progress shown here is hidden only after review(false) runs, about 1.1 s
                    // after the edited responses are pushed.
                    if (canEdit && isEditing) {
                        showProgress();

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

                        // Edited responses are fetched only when the stored "editId" is a
                        // non-empty String.
                        if (getSubmittedEditFormId() != null && !getSubmittedEditFormId().isEmpty() && isEditing1) {

                            User mUser = DataUtils.getUser(getContext());
                            String userInfoBase64 = "";

                            String base64ConfigLocation = "";
                            if (getConfigLocation() != null) {
                                // The config location is passed through JSONObject to get JSON
                                // text before it is Base64-encoded for the page.
                                String configLocation = new JSONObject(getConfigLocation()).toString();
                                base64ConfigLocation = Base64.encodeToString(configLocation.getBytes(), Base64.DEFAULT);
                            }

                            HashMap<String, String> userInfo = new HashMap<>();
                            if (mUser != null) {
                                userInfo.put("userId", mUser.getKey());
                                userInfo.put("userName", mUser.getFirstName() + " " + mUser.getLastName());
                                userInfo.put("avatar", mUser.getAvatar());
                                userInfo.put("designation", mUser.getDesignation());
                                userInfo.put("department", mUser.getDepartment());
                                userInfo.put("identifier", mUser.getIdentifier());
                                userInfoBase64 = Base64.encodeToString(mapToJson(userInfo).getBytes(), Base64.DEFAULT);
                                // Base64.DEFAULT inserts line breaks. They are removed here
                                // because this value goes unescaped into a single-quoted
                                // JavaScript literal, and a raw newline would end that literal.
                                userInfoBase64 = userInfoBase64.replaceAll("[\\n]", "");

                            }
                            // Effectively final copies, so the anonymous callbacks below can
                            // capture them.
                            String finalUserInfoBase641 = userInfoBase64;
                            String finalBase64ConfigLocation = base64ConfigLocation;
                            FormViewHelper.getEditFormResponse(getContext(), getFormKey(), getUserId(), getFormResponseKey(), getSubmittedEditFormId())
                                    .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                                        @Override
                                        public Object then(Task<HashMap<String, Object>> task) throws Exception {
                                            if (task.getResult() != null) {
                                                HashMap<String, Object> responseMap = task.getResult();

                                                if (responseMap.get("responses") != null) {
                                                    // The edited "responses" replace the stored ones in
                                                    // the response map, and the map is then serialized
                                                    // again as the response payload.
                                                    getFormResponseMap().put("responses", responseMap.get("responses"));


                                                    mFormResponseJSONStr = GsonWrapper.newInstance().toJson(getFormResponseMap());
                                                    Log.d("responseJson", "990 " + getFormResponseJsonStr());


                                                    if (getFormWebView() != null) {

                                                        // Arguments, in order: user info, question
                                                        // definition, response, custom fields, a true flag,
                                                        // capture-location flag, config location. This first
                                                        // call sends empty question and response payloads.
                                                        // The full payloads follow 100 ms later.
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
                                                                // evaluateJavascript reports a script result of null
                                                                // or undefined as the string "null". Only a real
                                                                // result restores image responses, and only when the
                                                                // view was restored.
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
                                                                // Second pass with the full question and
                                                                // edited-response payloads. Only its callback marks
                                                                // the page as loaded and schedules the review.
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
                                                                        // review(false) runs 1000 ms after this callback.
                                                                        // mIsPageLoaded is already true by then.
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
                                                    // Without edited responses, the page loads with the
                                                    // current definition and stored response.
                                                    Log.d("responseJson", "edit response failed ");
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
     * The last input field's response is submitted before the dialog appears. Any exception,
     * including a missing activity, is swallowed, so no dialog may appear at all.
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
                                // Confirming the error closes the whole activity.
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

    private TextView tvEdit;
    private ProgressBar mLocationFetchProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    private void showForm(String questionJSONstr, String formResponseJSONStr, String editedFormResponse) {

        // The final loadWebView flag is true only when a stored response exists.
        if (formResponseJSONStr != null) {
            loadWebView(questionJSONstr, formResponseJSONStr, editedFormResponse, true);
        } else {
            loadWebView(questionJSONstr, null, editedFormResponse, false);
        }

    }


    /**
     * The popup appears only while the activity is alive. If the activity is finishing, or
     * anything throws, the same exit logic runs at once.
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
                        // isWorkflowEnabled is a Boolean that is unboxed here and below, so it
                        // must be set before this runs.
                        if (isWorkflowEnabled) {
                            // A workflow result carries the "isWorkFlow" extra and leaves through
                            // onBackPressed instead of finish().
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
     * The toast does not wait for the user, so the screen exits right after it is shown.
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
     * Returns true if either the GPS or the network provider is on. When both are off, it shows
     * the settings prompt and returns false.
     */
    private boolean showLocationAlert(Context context) {
        // If lm is null, both providers count as off and the prompt is shown.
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

                // A transparent window background lets the custom layout draw its own frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // requestFeature must run before the dialog is shown. The listeners and show() are
                // skipped when there is no window.
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvSettings.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The Settings activity starts from the passed-in context, while
                        // everything else here uses getContext().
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
     * Dims the form and blocks the edit button while location is fetched.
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
        // The overlay always clears after 5000 ms, whether or not a location arrived. new
        // Handler() binds to the calling thread's looper, so this must run on a looper thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                hideLocationFetchProgress();
            }
        }, 5000);
    }

    /**
     * Informational only. Both buttons just dismiss the dialog, and the form stays open.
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

    private void showNoInternetDialogWhenDraftOpenedWithoutSyncingInOnlineOnce() {
        try {

            // The string arguments give the dialog's texts. Only the cancel action closes the
            // screen.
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
     * Created lazily by showProcessingProgress and reused. It is null until the first call.
     */
    private AlertDialog processingDialog;

    /**
     * Requires processingDialog to be built already. Only showProcessingProgress calls this, after
     * it creates the dialog.
     */
    private void showProcessProgressDialog() {
        if (processingDialog.getWindow() != null) {
            // The dialog cannot be dismissed by back or outside touch. It must be hidden in code.
            processingDialog.setCancelable(false);
            processingDialog.show();
        }
    }

    /**
     * The dialog is built once and reused on later calls. Nothing is shown while the activity is
     * finishing.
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
                        // requestFeature is called before the first show(), as the window
                        // requires.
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

    private WebView wvForm;
    private Boolean isWorkflowEnabled;
    private CardView progressBar;
    private String formKey, userId, mFormResponseKey;
    private boolean isNew, isEdit;
    FormShareEvent formShareEvent;
    FormShareEvent pendingFormShareEvent;

}
