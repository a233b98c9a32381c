package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPickerUtil;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormSection;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Shows a form inside a WebView and reports submit, share and list navigation to the hosting
 * Context through FormViewListener.
 */
public class FormView extends RelativeLayout implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView tvFormName;
    private TextView tvSubmit;
    private String formKey;
    private android.webkit.WebView wvForm;
    private String userId;
    private HashMap<String, Object> mCompanyInfo;
    private boolean isReceivedForm;
    private Boolean isSignatureRequired;
    private Boolean isShouldUpload;
    private LinearLayout mEditSubmitLayout;
    private TextView tvEdit;
    private Boolean isWorkflowEnabled;
    private String mFormResponseKey;
    private User workFlowUser;
    private CardView progressBar;
    private TextView tvPreview;
    private String mPaperTrailData;
    private ProgressBar mLocationFetchProgressBar;
    private RelativeLayout mWebViewRl;
    private Boolean isCaptureLocation;
    private Boolean hasLocationQuestionEnabled;
    private FormViewListener listener;
    private double longitude;
    private double latitude;
    private String managerPickResponse;
    private long pageOpenedTime;
    private ActivityResultLauncher<PickVisualMediaRequest> pickerMediaVideo;
    private AlertDialog processingDialog;
    private String recordedFilePath;
    private HashMap<String, Object> recentFormResponse;

    private void getFormJsCall() {
        String userTosend, companyInfo, location, paperTrailInfo;
        if (wvForm != null) {
            User user;
            // isWorkflowEnabled is a Boolean that gets unboxed here, so it must be set before this
            // runs or a NullPointerException follows.
            if (isReceivedForm && isWorkflowEnabled) {
                // When the workflow user has not finished loading yet, only userId goes into the
                // payload. The name, avatar and other fields are added only once workFlowUser is
                // set.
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

                    userTosend = Base64.encodeToString(getString(temp).getBytes(), Base64.DEFAULT);
                    // The caller gets RESULT_OK with isWorkFlow=true so it can tell that this form
                    // took part in a workflow.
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

            // Location is sent only when both coordinates are non-zero. A fix lying exactly on the
            // equator or the prime meridian is sent as an empty string.
            if (latitude != 0.0 && longitude != 0.0) {
                HashMap<String, Object> locationMap = new HashMap<>();
                locationMap.put("lat", latitude);
                locationMap.put("lng", longitude);
                JSONObject jsonObj2 = new JSONObject(locationMap);
                location = Base64.encodeToString(jsonObj2.toString().getBytes(), Base64.DEFAULT);
            } else {
                location = "";
            }

            // mPaperTrailData must be non-null by now, because isEmpty is called on it without a
            // check.
            if (!mPaperTrailData.isEmpty()) {
                paperTrailInfo = Base64.encodeToString(mPaperTrailData.getBytes(), Base64.DEFAULT);
            } else {
                // When there is no paper trail data, this fixed encoded value is sent instead of
                // an empty string.
                paperTrailInfo = "e30=";
            }

            // Base64.DEFAULT breaks its output into lines of 76 characters, so every newline is
            // stripped to keep each argument on one line inside the single-quoted JavaScript
            // literal. Base64 output has no quote characters, so no other escaping is done.
            String userToSendEncoded = userTosend.replaceAll("[\\n]", "");
            String companyInfoEncoded = companyInfo.replaceAll("[\\n]", "");
            String locationEncoded = location.replaceAll("[\\n]", "");
            String paperTrailInfoEncoded = paperTrailInfo.replaceAll("[\\n]", "");
            // The page's getHTML receives four arguments in a fixed order: user, company info,
            // location, paper trail. Any argument that is not available is passed as an empty
            // string, except the paper trail.
            String javaScriptUrl = "javascript:getHTML('" + userToSendEncoded + "','" + companyInfoEncoded + "','" + locationEncoded + "','" + paperTrailInfoEncoded + "')";
            LogUtils.LOGD("checkEvaluate", "4573");
            wvForm.evaluateJavascript(javaScriptUrl, null);
            Log.d("pdfInfo: ", userToSendEncoded);
            Log.d("pdfInfo: ", companyInfoEncoded);
            Log.d("pdfInfo: ", paperTrailInfoEncoded);
            if (isWorkflowEnabled) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isWorkFlow", true);
                getAppCompactActivity().setResult(Activity.RESULT_OK, returnIntent);
            }
        }
    }

    /**
     * Returns null unless key is non-null and maps to a nested HashMap. order is read only when it
     * is stored as a Long; an Integer or Double leaves it unset. The section id is always the map
     * key.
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
     * Entries without a String "id" are skipped. A null list gives an empty result.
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
     * Every entry yields a User, even when it has none of the fields. The whole userName goes into
     * the first name and the last name is left unset. userId fills both userId and key.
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
     * A userId belonging to another user is fetched asynchronously, and workFlowUser is assigned
     * later through the forwarder. The current user's own id is served from the locally cached
     * user. A null or empty userId leaves workFlowUser unchanged.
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
     * A null map or a missing key yields false. A key that is present but holds null leaves the
     * field null, not false.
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
     * Same rule as captureLocation: null map or missing key gives false, and a present null value
     * stays null.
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
     * Same rule: null map or missing key gives false, and a present null value stays null.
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

    /**
     * The returned task always completes with a string and never faults. A failed lookup, or a URL
     * that MediaBaseUrlWrapper maps to empty, both yield "".
     */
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
                    // The isCompleted checks stop a result from being set twice on the same
                    // source.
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

    private String getString(HashMap<String, Object> hashMap) {
        Gson gson = new Gson();
        return gson.toJson(hashMap);
    }

    private String getResponseToRestore() {
        HashMap<String, Object> tempLastForm = recentFormResponse;
        return GsonWrapper.newInstance().toJson(tempLastForm);
    }

    /**
     * Returns null both when the file cannot be opened and when its content cannot be read back as
     * the expected map.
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
     * Returns "" if serialization fails.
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

    public interface FormViewListener {
        void onSubmitted(long id, String type);
        void onShareClicked();
        void openFormsListPage();
    }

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
     * Here file is a folder segment, not a suffix. For example, file "abc" and millis 1000 give
     * ".../abc/form_pdf_1000.pdf".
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
     * Video uploads go next to the other form content, named form_video_<millis>.mp4.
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
     * Also stores the target path in recordedFilePath so the recording can be found after capture.
     * The authority is packageName + ".provider", which must match the FileProvider declared by
     * the app.
     */
    private Uri getOutputMediaFileUri() {
        recordedFilePath = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString()
                + File.separator + "VID_TEMP_" + new Date().getTime() + "_.mp4";
        return FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider", new File(recordedFilePath));
    }

    /**
     * Returns "" on any failure, including a null cursor or an empty result.
     */
    private String getPickedFileName(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            int nameIndex = cursor.getColumnIndex("_display_name");
            cursor.getColumnIndex("_size");
            cursor.moveToFirst();
            return cursor.getString(nameIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A missing key keeps the previous hasLocationQuestionEnabled value. That field is unboxed
     * below, so it must be non-null by the time this runs.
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
     * Undoes the location-fetch state: brings the form back to full opacity and makes it and the
     * edit button clickable again.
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
     * Exceptions from dismiss are ignored, so hiding the dialog never throws.
     */
    private void hideTransparentProgress() {
        try {
            if (processingDialog != null)
                processingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * The hosting Context must implement FormViewListener, otherwise construction throws.
     */
    private void init(Context context, AttributeSet attrs) {
        pageOpenedTime = System.currentTimeMillis();
        // Checked before anything is inflated, so a wrong host fails at once.
        if (!(context instanceof FormViewListener)) {
            throw new RuntimeException(context.toString() + " must implement FormViewListener");
        }
        listener = (FormViewListener) context;
        onDetachedFromWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.view_form, this, true);
        initViews(view);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setClickListeners();
        setToolbar();
        Log.d("formview.txt", "init called");
        logError(getContext(), "init called");
        FileWriteUtils.writeToFile("init called", "formview.txt");
        // Company info and location config load asynchronously. Each result is applied only when
        // it is non-null, so the form may be loaded before either one arrives.
        getFormViewHelper().getCompanyInfo(getContext())
                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) throws Exception {
                        if (task.getResult() != null)
                            FormView.forwardSetCompanyInfo(FormView.this, task.getResult());
                        return null;
                    }
                });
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
        pickerMediaVideo = MediaPickerUtil.INSTANCE.setVideoPickerListener(getAppCompactActivity(),
                (uri, type) -> onVideoPicked(uri, type));
    }

    /**
     * Location counts as enabled if either the GPS or the network provider is on. Without a
     * LocationManager, the result is false.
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
     * Package-level static accessors let anonymous callbacks and other classes in this package
     * reach private members.
     */
    static RelativeLayout forwardGetWebViewRl(FormView view) {
        return view.mWebViewRl;
    }

    static String forwardGetString(FormView view, HashMap map) {
        return view.getString(map);
    }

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
     * If formKey is null, the returned task never completes. On a faulted or cancelled fetch, only
     * a toast is shown. This method never completes source itself; only the success path hands it
     * on to showDraftFormWithSource.
     */
    private Task<Void> getFormAfterImageCapture() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (formKey != null) {
            showProgress();
            // Arms a 20000 ms (20 s) timeout, which the callback removes before handling the
            // result.
            setInitialTimeOut(20000);
            getFormViewHelper().getFormResponse(getContext(), formKey, userId, mFormResponseKey)
                    .continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) throws Exception {
                            FormView.removeInitialTimeout(FormView.this);
                            FormView.forwardHideProgress(FormView.this);
                            if (task.isCancelled() || task.isFaulted()) {
                                showToast(getContext().getString(R.string.error_retrieving_data));
                            } else {
                                FormView.forwardShowProgress(FormView.this);
                                FormView.setEditedFormResponse(FormView.this, task.getResult());
                                FormView.showDraftFormWithSource(FormView.this, source);
                            }
                            return null;
                        }
                    });
        }
        return source.getTask();
    }
}
