/*
 * Reads and writes form definitions, form responses, edit drafts and lookup entries in the
 * Firebase Realtime Database, mostly under Helper.clientOrgRef(context) followed by the
 * organization and "forms". Reads wrap a database listener in a Bolts TaskCompletionSource, and
 * each completion is guarded by isCompleted so that a late or repeated callback cannot complete a
 * task twice. Writes are fire-and-forget updateChildren, setValue or removeValue calls, and
 * request records are pushed to root queues such as analyticsRequest, RPC/forms/request,
 * statusChangeRequests and newShareRequests. The only shared mutable state is the static
 * formResponseRef and formResponseListener pair plus debounceTimer, which getFormResponses and
 * removeResponseListener manage together so that one response listener is live at a time. Most
 * entry points resolve the organization through DataUtils first and skip, log or fault when it is
 * empty.
 */
package com.renrirel.knownuggetssdk.fbHelpers.forms;

import static com.renrirel.knownuggetssdk.utils.LogUtils.LOGD;
import static com.renrirel.knownuggetssdk.utils.LogUtils.LOGE;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.internal.LinkedTreeMap;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.InternetChecker;
import com.renrirel.knownuggetssdk.database.OfflineFormManager;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.Form;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormSection;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.ConfigFileManager;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.dayview.DayViewFeed;
import com.renrirel.knownuggetssdk.views.dayview.DayViewHelper;
import com.renrirel.knownuggetssdk.views.forms.FormView;
import com.renrirel.knownuggetssdk.views.forms.NewFormListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Mixes static helpers with instance methods, but every field is static, so the instance methods
 * keep no per-object state and any instance behaves the same.
 */
public class FormViewHelper {
    /**
     * Used as the log tag for LOGE, LOGD and Log.d; FileWriteUtils.writeToFile is separately given
     * the same text as its third argument.
     */
    private static final String TAG = "FormViewHelper.txt";
    /**
     * Holds the pending 700 ms timer of the listener that getFormResponses attaches. Each data
     * change cancels the stored timer and stores a new one, and the timer's UI task clears the
     * field after it delivers. Because the field is static, it is shared by all getFormResponses
     * calls.
     */
    private static Timer debounceTimer;
    private static Timer editResponseDebounceTimer;
    /**
     * Set together with formResponseRef when getFormResponses attaches its listener, and cleared
     * together with it in removeResponseListener. Keeping both lets a later call detach the exact
     * listener from the exact reference it was added to.
     */
    private static ValueEventListener formResponseListener;
    private static DatabaseReference formResponseRef;

    /**
     * Package-level accessor; the getFormResponses callbacks read the timer through it and the
     * matching setter rather than touching the field directly.
     */
    static Timer getDebounceTimer() {
        return debounceTimer;
    }

    static Timer getEditResponseDebounceTimer() {
        return editResponseDebounceTimer;
    }

    /**
     * Turns on DOM storage and LOAD_CACHE_ELSE_NETWORK, so any resource already in the WebView
     * cache is served from there and the network is used only on a miss. A null view or context
     * leaves the settings untouched.
     */
    public static void cacheUrl(WebView webview, Context ctx) {
        if (webview != null && ctx != null) {
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Warms the WebView cache for the form template page, but only when the comma-separated
     * "all_tab_contents" preference lists a forms tab. For example, "home,forms,chat" splits into
     * three entries and matches "forms", while "home,Forms" matches none of the four accepted
     * spellings and only logs. An empty preference splits into a single empty string, which also
     * matches nothing.
     */
    public static void cacheWebViewUrl(Context ctx) {
        List<String> tabs = Arrays.asList(SharePrefUtils.getString(ctx, "Knownuggets", "all_tab_contents", "").split("\\,"));
        if (tabs.contains("forms") || tabs.contains("FORMS") || tabs.contains("FORM") || tabs.contains("form")) {
            // The continuation runs once the template lookup finishes. A null or empty result logs
            // "NOT CACHED EMPTY", and a result without "http" is treated as something other than a
            // URL, so nothing is loaded.
            getFormHtmlTemplate(ctx).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) {
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        String webUrl = task.getResult();

                        if (webUrl.contains("http")) {
                            // An off-screen WebView built on the given context loads the URL so
                            // that its responses land in the shared WebView cache. The view is not
                            // kept in any field after this block.
                            WebView webView = new WebView(ctx);
                            webView.loadUrl(webUrl);
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    if (view != null) {
                                        view.loadUrl(webUrl);
                                    }
                                    return true;
                                }
                            });
                            // The cache settings are applied after loadUrl has been called, so
                            // they govern the reloads that shouldOverrideUrlLoading triggers.
                            cacheUrl(webView, ctx);
                            Log.d("formVieCache", "CACHED: " + webUrl);
                        } else {
                            Log.d("formVieCache", "NOT CACHED NON URL");
                        }
                    } else {
                        Log.d("formVieCache", "NOT CACHED EMPTY");
                    }
                    return null;
                }
            });
        } else {
            Log.d("formVieCache", "NOT CACHED NO FORM BOTTON TAB");
        }
    }

    static ValueEventListener getFormResponseListener() {
        return formResponseListener;
    }

    static DatabaseReference getFormResponseRef() {
        return formResponseRef;
    }

    static void setDebounceTimer(Timer debounceTimer) {
        FormViewHelper.debounceTimer = debounceTimer;
    }

    /**
     * Finds the location key of the signed-in user and stores it in
     * NewFormListView.selectedLocationKey. It walks every entry of the config locations map and
     * keeps only HashMap entries with a non-empty String name and a Boolean isActive. When the
     * name equals Helper.user's location and isActive is true, the key becomes objectKey + "-" +
     * NewFormListView.allLocationsSuffix. For example, entry "loc7" named after the user's
     * location yields "loc7-" followed by that suffix. If several entries match, the last one
     * visited wins.
     */
    public static Task<Void> fetchFormLocationId(Context context) {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        // When ConfigsSyncHelper hands back no task, the fresh completion source is returned
        // without ever being completed, so callers waiting on it never resume.
        if (ConfigsSyncHelper.getConfigLocations(context) == null) {
            return taskCompletionSource.getTask();
        }

        ConfigsSyncHelper.getConfigLocations(context).continueWith((Continuation<HashMap<String, Object>, Object>) task -> {
            if (task.getResult() != null && task.getResult() != null) {
                HashMap<String, Object> map = task.getResult();

                Set<String> objectKeySet = map.keySet();
                for (String objectKey : objectKeySet) {
                    // Entries whose value is not a map, or whose name is missing, empty or not a
                    // String, are skipped without error. An entry without a Boolean isActive is
                    // never selected.
                    if (map.containsKey(objectKey) && map.get(objectKey) instanceof HashMap) {
                        HashMap<String, Object> objMap = (HashMap<String, Object>) map.get(objectKey);
                        if (objMap.containsKey("name") && objMap.get("name") instanceof String && !((String) objMap.get("name")).isEmpty()) {
                            ConfigLocation location = new ConfigLocation();
                            location.setName((String) objMap.get("name"));
                            location.setId(objectKey);
                            if (objMap.containsKey("isActive") && objMap.get("isActive") instanceof Boolean) {
                                boolean isActive = (boolean) objMap.get("isActive");
                                if (Helper.user.getLocation().equals(location.getName())) {
                                    if (isActive) {
                                        NewFormListView.selectedLocationKey = objectKey + "-" + NewFormListView.allLocationsSuffix;

                                    }
                                }
                            }

                        }
                    }
                }

            }

            // Completes with null after the loop whatever was found, so the task only signals that
            // the scan ran; callers read the outcome from NewFormListView.selectedLocationKey.
            taskCompletionSource.setResult(null);
            return null;
        });


        return taskCompletionSource.getTask();
    }

    static void setEditResponseDebounceTimer(Timer debounceTimer2) {
        FormViewHelper.editResponseDebounceTimer = debounceTimer2;
    }

    /**
     * Converts each bitmap to a resized Base64 string, in input order. It recycles both the
     * resized copy and the source bitmap, so the caller must not draw the passed bitmaps
     * afterwards. A null resize result or any exception returns null for the whole call and
     * discards the strings already built; an empty input list gives an empty list.
     */
    public static ArrayList<String> getBase64FromBitMap(Context context, ArrayList<Bitmap> imageBitmaps) {
        ArrayList<String> base64ImagesList = new ArrayList<>();
        for (Bitmap imageBitmap : imageBitmaps) {
            try {
                Bitmap bitmap = BitmapHelper.getResizedBitmap(imageBitmap);
                if (bitmap != null) {
                    base64ImagesList.add(BitmapHelper.bitmapToBase64(bitmap));
                    // The resized bitmap is recycled right after encoding to free its pixels. The
                    // isRecycled check on the source matters when getResizedBitmap returns the
                    // same instance, because it prevents a second recycle of an already recycled
                    // bitmap.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (imageBitmap != null) {
                        if (!imageBitmap.isRecycled()) {
                            imageBitmap.recycle();
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return base64ImagesList;
    }


    /**
     * Single-image variant: decodes the URI through BitmapHelper and encodes the bitmap it
     * returns, with no resize step and no recycling. A null bitmap or any exception while decoding
     * or encoding gives null.
     */
    public static String getBase64FromImageUri(Context context, Uri imageUri) {
        try {
            Bitmap bitmap = BitmapHelper.getImageBitmapFromUri(context, imageUri);
            if (bitmap != null) {
                return BitmapHelper.bitmapToBase64(bitmap);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the organization's config/divisions node once and completes with the map only when the
     * value is a HashMap. A missing node, a non-map value and a cancelled read all complete with
     * null rather than an error. When the organization is empty, only an error is logged and the
     * returned task never completes.
     */
    public static Task<HashMap<String, Object>> getConfigDivisions(Context context) {
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty()) {
            DatabaseReference dbRef = Helper.clientOrgRef(context).child(organization).child("config").child("divisions");
            // keepSynced keeps a local copy of this node up to date, so later single reads can be
            // answered from the cache, including while offline.
            dbRef.keepSynced(true);
            dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The listener removes itself on its first callback, so at most one snapshot
                    // is ever handled per call.
                    dbRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof HashMap) {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult((HashMap<String, Object>) snapshot.getValue());
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(null);
                            }
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                }
            });
        } else {
            LOGE(TAG, "organization is empty");
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Same single-read pattern as getConfigDivisions, applied to config/locations: a map value
     * resolves, while a missing value, a non-map value or a cancelled read resolves with null, and
     * an empty organization leaves the task pending.
     */
    public static Task<HashMap<String, Object>> getConfigLocations(Context context) {
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty()) {
            DatabaseReference dbRef = Helper.clientOrgRef(context).child(organization).child("config").child("locations");

            dbRef.keepSynced(true);
            dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    dbRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof HashMap) {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult((HashMap<String, Object>) snapshot.getValue());
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(null);
                            }
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                }
            });
        } else {
            LOGE(TAG, "organization is empty");
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Same single-read pattern applied to config/subDivisions, with the same null results for a
     * missing value, a non-map value or a cancelled read, and a pending task for an empty
     * organization.
     */
    public static Task<HashMap<String, Object>> getConfigSubDivisions(Context context) {
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty()) {
            DatabaseReference dbRef = Helper.clientOrgRef(context).child(organization).child("config").child("subDivisions");
            dbRef.keepSynced(true);
            dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    dbRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof HashMap) {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult((HashMap<String, Object>) snapshot.getValue());
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(null);
                            }
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                }
            });
        } else {
            LOGE(TAG, "organization is empty");
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Loads an edit draft stored at EditResponses under the current user's uid, formId, responseId
     * and editId. responseUserId is only validated and takes no part in the path, and editId is
     * not among the checked ids. Empty form, response or user ids complete with null at once. An
     * empty organization leaves the task incomplete, and a cancelled read faults it with the
     * database error.
     */
    public static Task<HashMap<String, Object>> getEditFormResponse(Context context, String formId, String responseUserId, String responseId, String editId) {
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (
                responseUserId == null || responseUserId.isEmpty() ||
                        formId == null || formId.isEmpty() ||
                        responseId == null || responseId.isEmpty()
        ) {
            taskCompletionSource.setResult(null);
            Log.d(TAG, "formRespRef: return failed");
            return taskCompletionSource.getTask();
        }
        if (!organization.isEmpty()) {
            DatabaseReference formRespRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("EditResponses")
                    .child(Helper.getUserUid(context))
                    .child(formId)
                    .child(responseId)
                    .child(editId);
            Log.d(TAG, "formRespRef: " + formRespRef.toString());
            // keepSynced lets the listener below get a cached value first and the server value
            // after it; the debounce then reports only the value that arrives last within a quiet
            // gap.
            formRespRef.keepSynced(true);
            // A persistent listener whose changes are debounced by 700 ms. Only the first settled
            // value completes the task. The listener is detached once that value is delivered.
            formRespRef.addValueEventListener(new ValueEventListener() {
                // Per-listener timer slot. Unlike the static debounceTimer used by
                // getFormResponses, parallel calls of this method each have their own slot and
                // cannot cancel one another's pending delivery.
                private Timer pendingTimer;

                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The listener is captured here because inside the Runnable below, this refers
                    // to the Runnable, not the listener that has to be detached.
                    ValueEventListener self = this;
                    Timer oldDebounceTimer = pendingTimer;
                    if (oldDebounceTimer != null) {
                        oldDebounceTimer.cancel();
                    }

                    // Each change restarts a 700 ms countdown. For example, changes at 0, 200 and
                    // 500 ms cancel the first two timers, and only the third fires, at about 1200
                    // ms, carrying the snapshot seen at 500 ms.
                    Timer debounceTimer = new Timer();
                    pendingTimer = debounceTimer;
                    // TimerTask runs on the Timer's own thread, so the result is posted to the UI
                    // thread. The cast requires the context to be an Activity; any other Context
                    // throws ClassCastException when the timer fires.
                    debounceTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "formRespValue: " + snapshot.getValue());
                                    if (snapshot.getValue() != null) {
                                        // The node's value is cast straight to a HashMap, so the
                                        // edit draft must be stored as an object node. The map is
                                        // returned as is, with no validity check on its contents.
                                        HashMap<String, Object> respMap = (HashMap<String, Object>) snapshot.getValue();
                                        Log.d(TAG, "formRespValueMap: " + respMap.size());
                                        if (!taskCompletionSource.getTask().isCompleted()) {
                                            taskCompletionSource.setResult(respMap);
                                        }
                                    } else {
                                        if (!taskCompletionSource.getTask().isCompleted()) {
                                            taskCompletionSource.setResult(null);
                                        }
                                    }


                                    // Cancels this call's stored timer and clears the field, then
                                    // detaches the listener.
                                    if (pendingTimer != null) {
                                        FileWriteUtils.writeToFile(context, "debounce Cancel", "FormViewHelper.txt");
                                        pendingTimer.cancel();
                                        pendingTimer = null;
                                    }
                                    formRespRef.removeEventListener(self);
                                }
                            });
                        }
                    }, 700);


                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled read detaches the listener and faults the task with the database
                    // error; the guard skips this if a result was already delivered.
                    formRespRef.removeEventListener(this);
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setError(error.toException());
                    }
                }
            });
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Maps forms/nuggets/nuggetId onto a Form through Firebase's class mapping and sets its key to
     * the snapshot key, which is nuggetId. A missing node completes with null and a cancelled read
     * faults the task. An empty organization faults the task at once, unlike the config readers,
     * which leave it pending.
     */
    public static Task<Form> getForm(Context context, String nuggetId) {
        TaskCompletionSource<Form> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);

        if (!organization.isEmpty()) {
            DatabaseReference orgRef = Helper.clientOrgRef(context);

            DatabaseReference articlesDBReference = orgRef
                    .child(organization).child("forms").child("nuggets").child(nuggetId);

            articlesDBReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setError(databaseError.toException());
                    }
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        Form form = dataSnapshot.getValue(Form.class);
                        // The null check guards against getValue returning null even though the
                        // raw value was non-null; a null Form is still delivered as the result.
                        if (form != null) {
                            form.setKey(dataSnapshot.getKey());
                        }

                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(form);
                        }
                    } else {

                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                    }

                }
            });
        } else {

            taskCompletionSource.setError(new Exception("organization is empty"));
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Shorthand with isMandatorySurvey false, so a form marked non-editable or archived cancels
     * the returned task.
     */
    public static Task<HashMap<String, Object>> getFormHashMap(Context context, String nuggetId) {
        return getFormHashMap(context, nuggetId, false);
    }

    /**
     * Resolves the URL or content of the form WebView template. The config key comes from the
     * mirrored preferences, or "webview_form_url_v5" when those are missing, faulted or carry an
     * empty key. The local root config file is tried first, and a non-empty String there completes
     * the task at once. Otherwise the key is read once from the database root's config node: a
     * missing value gives null and a cancelled read faults the task.
     */
    public static Task<String> getFormHtmlTemplate(Context context) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        PreferenceMirrorHelper.getMirroredPreferences(context).continueWith(new Continuation<Preferences, Object>() {
            @Override
            public Object then(Task<Preferences> task) {
                String webViewKey = "";
                // In Bolts a faulted or cancelled task has a null result, so the null check on its
                // own already sends those cases to the default key.
                if (task.getResult() != null && !task.isCancelled() && !task.isFaulted() && !task.getResult().getFormWebviewKey().isEmpty()) {
                    webViewKey = task.getResult().getFormWebviewKey();
                } else {
                    webViewKey = "webview_form_url_v5";
                }
                Log.d("webviewKey", webViewKey + "");
                try {
                    // Any exception from the config file lookup, as well as a non-String or empty
                    // value, falls through to the database read below.
                    Object objFileUrl = ConfigFileManager.rootConfigValue(context, webViewKey, Helper.getUserUid(context), DataUtils.getOrganization(context));
                    if (objFileUrl instanceof String) {
                        String fileUrl = (String) objFileUrl;

                        if (!fileUrl.isEmpty()) {

                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(fileUrl);
                            }

                            return null;
                        }
                    }
                } catch (Exception ignored) {
                }


                // The template key is read from the database root's config node rather than under
                // the organization, so every organization gets the same value for a given key.
                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
                Query query = firebaseDatabase.getReference()
                        .child("config")
                        .child(webViewKey);

                query.keepSynced(true);
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setError(databaseError.toException());
                        }
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {

                            String result = dataSnapshot.getValue(String.class);


                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(result);
                            }
                        } else {

                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(null);
                            }
                        }
                    }
                });
                return null;
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Loads a submitted response and completes with its JSON text. Bad ids give null, an invalid
     * or missing response gives "", and a cancelled read faults the task. An empty organization
     * leaves the task incomplete. The read listener is attached only after the setValue(null) on
     * the "dummy" child succeeds, so if that write is never acknowledged, the task never
     * completes.
     */
    public static Task<String> getFormResponse(Context context, String formId, String responseUserId, String responseId) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (
                responseUserId == null || responseUserId.isEmpty() ||
                        formId == null || formId.isEmpty() ||
                        responseId == null || responseId.isEmpty()
        ) {
            taskCompletionSource.setResult(null);
            Log.d(TAG, "formRespRef: return failed");
            return taskCompletionSource.getTask();
        }
        if (!organization.isEmpty()) {
            DatabaseReference formRespRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(responseId);

            Log.d(TAG, "formRespRef: " + formRespRef.toString());
            formRespRef.keepSynced(true);

            DatabaseReference dummyDBRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(responseId)
                    .child("dummy");
            // The dummy child is cleared first and then removed again on success; only after that
            // is the response listener attached.
            dummyDBRef.setValue(null).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    dummyDBRef.removeValue();
                    ValueEventListener valueEventListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Removing the listener on its first callback makes this a one-shot
                            // read that still goes through addValueEventListener.
                            formRespRef.removeEventListener(this);
                            Log.d(TAG, "formRespValue: " + snapshot.getValue());
                            if (snapshot.getValue() != null) {
                                HashMap<String, Object> respMap = (HashMap<String, Object>) snapshot.getValue();
                                Log.d(TAG, "formRespValueMap: " + respMap.size());
                                // Only a map holding non-null "responses" and not flagged
                                // isDeleted true is serialised. For example,
                                // {"responses":{"q1":"yes"}} becomes its Gson JSON, while the same
                                // map with "isDeleted": true gives "".
                                if (isValidResponse(respMap)) {
                                    if (!taskCompletionSource.getTask().isCompleted()) {
                                        taskCompletionSource.setResult(GsonWrapper.newInstance().toJson(respMap));
                                    }
                                } else {
                                    if (!taskCompletionSource.getTask().isCompleted()) {
                                        taskCompletionSource.setResult("");
                                    }
                                }
                            } else {
                                if (!taskCompletionSource.getTask().isCompleted()) {
                                    taskCompletionSource.setResult("");
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            formRespRef.removeEventListener(this);
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setError(error.toException());
                            }
                        }
                    };

                    formRespRef.addValueEventListener(valueEventListener);
                }
            });
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Reports through the callback rather than a task. Bad ids give onFormResponse(null),
     * while a cancelled read or a missing node gives (""), so callers can tell the two
     * apart. Each call first detaches the previous static listener, so only one response listener
     * is ever live.
     */
    public static void getFormResponses(Context context, String formId, String userId, String usKey, FormView.FormResponseListener responseListener) {

        // The diagnostic writes through FileWriteUtils trace each stage of this call: entry, bad
        // ids, listener setup, cancel, delivery and timer cancel.
        FileWriteUtils.writeToFile(context, "getFormResponses called", "FormViewHelper.txt");
        String organization = DataUtils.getOrganization(context);
        if (
                userId == null || userId.isEmpty() ||
                        formId == null || formId.isEmpty() ||
                        usKey == null || usKey.isEmpty()
        ) {
            // On bad ids the method returns before removeResponseListener runs, so any listener
            // already attached by an earlier call stays live.
            if (responseListener != null) {
                responseListener.onFormResponse(null);
            }
            Log.d(TAG, "formRespRef: return failed" + "userId" + userId + " fId" + formId + " responseKey" + usKey);
            FileWriteUtils.writeToFile(context, "formRespRef: return failed", "FormViewHelper.txt");
            return;
        }
        // Detaching first keeps at most one static response listener attached. Without it, the
        // static fields would be overwritten and the old listener could no longer be removed.
        removeResponseListener(context);
        if (!organization.isEmpty()) {
            FileWriteUtils.writeToFile(context, "setting listerer", "FormViewHelper.txt");
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
            // This path is built from the app's database root plus "clientOrganizations", not
            // through Helper.clientOrgRef, and the reference is kept in the static field for later
            // removal.
            formResponseRef = firebaseDatabase.getReference().child("clientOrganizations").child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(userId)
                    .child(formId)
                    .child(usKey);
            Log.d(TAG, "formRespRef: " + formResponseRef.toString());
            FileWriteUtils.writeToFile(context, "formRespRef: " + formResponseRef.toString(), "FormViewHelper.txt");

            formResponseRef.keepSynced(true);
            // The chained assignment stores the listener in the static field and keeps a local
            // handle, so that removeResponseListener and the debounced task can both detach it.
            ValueEventListener valueEventListener = formResponseListener = new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    FileWriteUtils.writeToFile(context, "Cancel", "FormViewHelper.txt");
                    getFormResponseRef().removeEventListener(this);
                    if (responseListener != null) {
                        responseListener.onFormResponse("");
                    }
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Log.d(TAG, "formRespValue: " + snapshot.getValue());
                    FileWriteUtils.writeToFile(context, "formRespValue: " + snapshot.getValue(), "FormViewHelper.txt");
                    // The timer slot is static and shared. A data change from a newer
                    // getFormResponses call cancels a pending delivery scheduled by an older one.
                    Timer oldDebounceTimer = getDebounceTimer();
                    if (oldDebounceTimer != null) {
                        oldDebounceTimer.cancel();
                    }

                    Timer debounceTimer = new Timer();
                    setDebounceTimer(debounceTimer);

                    debounceTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The listener is detached before delivering, so only the
                                    // first value that stays unchanged for 700 ms reaches the
                                    // callback, and later changes are not delivered. The static
                                    // fields still point at the detached pair until
                                    // removeResponseListener clears them.
                                    DatabaseReference databaseReference = getFormResponseRef();
                                    ValueEventListener listener = getFormResponseListener();
                                    if (databaseReference != null && listener != null) {
                                        databaseReference.removeEventListener(listener);
                                        Log.d(TAG, "formRespValueMap: " + "listener removed");
                                    }

                                    // The whole node is serialised to JSON without the
                                    // isValidResponse check that getFormResponse applies, so
                                    // deleted or empty-answer responses are passed on as well.
                                    if (snapshot.getValue() != null) {
                                        HashMap<String, Object> respMap = (HashMap<String, Object>) snapshot.getValue();
                                        Log.d(TAG, "formRespValueMap: " + respMap.size());

                                        if (responseListener != null) {
                                            FileWriteUtils.writeToFile(context, "setListener 379" + respMap.size(), "FormViewHelper.txt");
                                            responseListener.onFormResponse(GsonWrapper.newInstance().toJson(respMap));
                                        } else
                                            FileWriteUtils.writeToFile(context, "setListener Failed 383", "FormViewHelper.txt");

                                    } else {
                                        if (responseListener != null) {
                                            responseListener.onFormResponse("");
                                        } else
                                            FileWriteUtils.writeToFile(context, "setListener Failed 398", "FormViewHelper.txt");
                                    }


                                    // The static slot is cleared after delivery, so the next data
                                    // change starts from an empty slot.
                                    if (getDebounceTimer() != null) {
                                        FileWriteUtils.writeToFile(context, "debounce Cancel", "FormViewHelper.txt");
                                        getDebounceTimer().cancel();
                                        setDebounceTimer(null);
                                    }
                                }
                            });
                        }
                    }, 700); // delay in milliseconds

                }
            };
            formResponseRef.addValueEventListener(valueEventListener);
        }
    }

    /**
     * True only when isDeleted is present and is Boolean true. A null map, a missing key, a null
     * value, a non-Boolean value or false all give false.
     */
    public static boolean isResponseDeleted(HashMap<String, Object> respMap) {
        if (
                respMap != null &&
                        respMap.get("isDeleted") != null &&
                        respMap.get("isDeleted") instanceof Boolean &&
                        (boolean) respMap.get("isDeleted")
        ) {
            return true;
        }
        return false;
    }

    /**
     * Valid means "responses" is present and non-null, and isDeleted is either absent or false.
     * For example, {"responses":{}} is valid, {"responses":null} is not, and
     * {"responses":{...},"isDeleted":true} is not.
     */
    public static boolean isValidResponse(HashMap<String, Object> respMap) {
        if (respMap == null)
            return false;
        if (
                !respMap.containsKey("responses") ||
                        respMap.get("responses") == null
        ) {
            return false;
        } else
        if (
                !respMap.containsKey("isDeleted") ||
                        !(boolean) respMap.get("isDeleted")
        ) {
            return true;
        }
        return false;
    }

    /**
     * Pushes a "notifyLeaders" form request to the root statusChangeRequests queue, carrying the
     * sender's key, full name and organization. Nothing is written unless both nuggetId and
     * responseId are non-empty. createdAt is the device clock in milliseconds, and the completion
     * callback only logs.
     */
    public static void notifyLocationLeaders(Context context, String nuggetId, String responseId) {
        User user = DataUtils.getUser(context);
        if (
                nuggetId != null && !nuggetId.isEmpty() &&
                        responseId != null && !responseId.isEmpty()
        ) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", "form");
            map.put("status", "notifyLeaders");
            map.put("userId", user.getKey());
            map.put("nuggetId", nuggetId);
            map.put("responseId", responseId);
            map.put("createdAt", new Date().getTime());
            // userName joins the first and last names with one space, so a user with an empty last
            // name gets a trailing space.
            map.put("userName", user.getFirstName(false) + " " + user.getLastName(false));
            map.put("organization", user.getOrganization());
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
            firebaseDatabase.getReference().child("statusChangeRequests").push().setValue(map)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                            Log.d("Notification request", "raised request");
                        }
                    });
        }
    }

    /**
     * Pushes a "return" request for a response to RPC/forms/request, with the feedback text and
     * both a server timestamp (createdAt) and the device time. The section id and that section's
     * user id are added only when a section is given. No id is validated here.
     */
    public static void raiseRPCformReturn(Context context, String formId, String formResponseId, String feedback, String responseUserId, FormSection section) {
        String organization = DataUtils.getOrganization(context);
        HashMap<String, Object> map = new HashMap<>();
        map.put("createdAt", ServerValue.TIMESTAMP);
        map.put("userId", responseUserId);
        map.put("formId", formId);
        map.put("organization", organization);
        map.put("type", "return");
        map.put("responseId", formResponseId);
        map.put("returnMessage", feedback);
        map.put("deviceTime", new Date().getTime());
        map.put("senderId", Helper.getUserUid(context));

        if (section != null) {
            map.put("sectionId", section.getSectionId());
            map.put("sectionSenderId", section.getUserId());
        }
        Log.d("rpcFormSenderId", responseUserId);

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        firebaseDatabase.getReference().child("RPC").child("forms").child("request")
                .push().setValue(map);

    }

    /**
     * Pushes a "started" analytics event for a form. "st" is filled in by the server at write
     * time, and createdAt is the device clock, so the two can differ by the device's clock skew.
     */
    public static void raiseStartAtAnalytics(Context context, String nuggetId, String responseId) {
        HashMap<String, Object> analyticsMap = new HashMap<>();
        analyticsMap.put("nuggetId", nuggetId);
        analyticsMap.put("userId", Helper.getUserUid(context));
        analyticsMap.put("event", "started");
        analyticsMap.put("responseId", responseId);
        analyticsMap.put("st", ServerValue.TIMESTAMP);
        analyticsMap.put("createdAt", new Date().getTime());
        analyticsMap.put("nuggetType", "form");
        analyticsMap.put("organization", DataUtils.getOrganization(context));
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference dbRef = firebaseDatabase.getReference();
        dbRef.child("analyticsRequest").push().setValue(analyticsMap);
        Log.d("formAnalytics", "" + analyticsMap);
    }

    /**
     * Merges startedSt (server time) and startedAt (device time) into the response node, so other
     * fields of the response are kept. A missing responseUserId falls back to the current user,
     * and a missing form or response id stops the call before any write.
     */
    public static void recordStartedAt(Context context, String formId, String formResponseId, String responseUserId) {
        String organization = DataUtils.getOrganization(context);
        if (responseUserId == null || responseUserId.isEmpty())
            responseUserId = Helper.getUserUid(context);
        if (formId == null || formId.isEmpty() ||
                formResponseId == null || formResponseId.isEmpty()) {
            LOGE(TAG, "organization is empty");
            return;
        }
        if (!organization.isEmpty()) {
            DatabaseReference formResponseRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(formResponseId);
            HashMap<String, Object> updatesMap = new HashMap<>();
            updatesMap.put("startedSt", ServerValue.TIMESTAMP);
            updatesMap.put("startedAt", new Date().getTime());
            formResponseRef.updateChildren(updatesMap);
            Log.d("formStartedAt", "" + formResponseRef.toString());
        }
    }

    /**
     * Deletes the response's entries in the location lookup for divKey: its receivedResponses
     * entry and its status under receivedForms. Every id, including responseId, must be non-empty,
     * although only divKey, formId and formResponseId appear in the paths. The two removals are
     * separate writes and can succeed or fail independently.
     */
    public static void removeFormFromLocationLookups(Context context,
                                                     String divKey,
                                                     String formId,
                                                     String responseId,
                                                     String formResponseId) {
        String organization = DataUtils.getOrganization(context);
        if (organization.isEmpty() ||
                divKey == null || divKey.isEmpty() ||
                responseId == null || responseId.isEmpty() ||
                formId == null || formId.isEmpty() ||
                formResponseId == null || formResponseId.isEmpty()) {
            return;
        }

        Helper.clientOrgRef(context)
                .child(organization)
                .child("forms")
                .child("locationForms")
                .child("Lookups")
                .child(divKey)
                .child("receivedResponses")
                .child(formId)
                .child(formResponseId)
                .removeValue();

        Helper.clientOrgRef(context)
                .child(organization)
                .child("forms")
                .child("locationForms")
                .child("Lookups")
                .child(divKey)
                .child("receivedForms")
                .child(formId)
                .child("status")
                .child(formResponseId).removeValue();

    }

    /**
     * Same two removals as removeFormFromLocationLookups, made under the current user's own
     * Lookups node instead of a location's; every id must again be non-empty.
     */
    public static void removeFormFromLookups(Context context,
                                             String formId,
                                             String responseId,
                                             String formResponseId) {
        String organization = DataUtils.getOrganization(context);
        if (organization.isEmpty() ||
                responseId == null || responseId.isEmpty() ||
                formId == null || formId.isEmpty() ||
                formResponseId == null || formResponseId.isEmpty()) {
            return;
        }

        Helper.clientOrgRef(context)
                .child(organization)
                .child("forms")
                .child("Lookups")
                .child(Helper.getUserUid(context))
                .child("receivedResponses")
                .child(formId)
                .child(formResponseId)
                .removeValue();

        Helper.clientOrgRef(context)
                .child(organization)
                .child("forms")
                .child("Lookups")
                .child(Helper.getUserUid(context))
                .child("receivedForms")
                .child(formId)
                .child("status")
                .child(formResponseId).removeValue();


    }

    public static void removeFormResponses(Context context, String formId, long st, String formResponseId, String responseUserId) {
        String organization = DataUtils.getOrganization(context);
        if (responseUserId == null || responseUserId.isEmpty())
            responseUserId = Helper.getUserUid(context);
        if (organization.isEmpty()) {
            LOGE(TAG, "organization is empty");
            return;
        }
    }

    /**
     * Acts only when both static fields are set and then nulls them, so repeated calls are no-ops.
     * getFormResponses calls it before attaching a new listener.
     */
    public static void removeResponseListener(Context context) {
        if (formResponseRef != null && formResponseListener != null) {
            FileWriteUtils.writeToFile(context, "listener removed", "FormViewHelper.txt");
            formResponseRef.removeEventListener(formResponseListener);
            formResponseRef = null;
            formResponseListener = null;
        }
    }

    /**
     * Reads FormPaperTrail/formId/nuggetId once and passes it on as JSON. A missing node calls
     * nothing, so the listener gets no reply then, while a cancelled read passes "".
     */
    public static void setListenerForPaperTrailResponse(Context context, String formId, String nuggetId, FormView.FormPaperTrailListener formPaperTrailListener) {
        // Any null or empty input, including a null listener, returns silently without a callback,
        // as does an empty organization.
        if (context == null || formId == null || formId.isEmpty() || nuggetId == null || nuggetId.isEmpty() || formPaperTrailListener == null)
            return;
        String organization = DataUtils.getOrganization(context);
        if (organization == null || organization.isEmpty())
            return;
        DatabaseReference formRespRef = Helper.clientOrgRef(context)
                .child(organization)
                .child("forms")
                .child("FormPaperTrail")
                .child(formId)
                .child(nuggetId);

        formRespRef.keepSynced(true);
        // A single read; keepSynced above lets it be answered from the local cache when the node
        // is already held.
        formRespRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.getValue() != null) {
                    // The node's value is cast to a map, so the paper trail must be stored as an
                    // object node.
                    HashMap<String, Object> respMap = (HashMap<String, Object>) snapshot.getValue();
                    Log.d(TAG, "paperTrailrespnse: " + respMap.size());
                    if (formPaperTrailListener != null)
                        formPaperTrailListener.onPaperTrailResponse(GsonWrapper.newInstance().toJson(respMap));

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                formPaperTrailListener.onPaperTrailResponse("");
            }
        });
    }

    /**
     * Writes the response id and time onto the day-view reminder and stores it under
     * "formReminders", using the feed's current day converted by TimeUtils.msToDateData as the
     * child key. A null feed does nothing.
     */
    private static void submitDayView(long startedAt, String responseId, DayViewFeed lDayFeed, Context context) {
        if (lDayFeed != null) {
            DayViewHelper dayViewHelper = new DayViewHelper();
            String childKey = TimeUtils.msToDateData(lDayFeed.getCurrentDay());
            lDayFeed.setRespAt(startedAt);
            lDayFeed.setRespId(responseId);
            dayViewHelper.updateDayViewItem(context, childKey, "formReminders", lDayFeed);
        }
    }

    /**
     * Refreshes the static FormView location, division and sub-division maps from
     * ConfigsSyncHelper. Each of the three tasks is handled independently, and a null result
     * clears the matching field, so a failed fetch does not leave stale data behind. A getter that
     * returns no task leaves its field unchanged.
     */
    public static void syncLocations(Context context) {
        if (ConfigsSyncHelper.getConfigLocations(context) != null) {
            ConfigsSyncHelper.getConfigLocations(context).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (task.getResult() != null) {
                        FormView.configLocations = task.getResult();
                    } else {
                        FormView.configLocations = null;
                    }
                    return null;
                }
            });
        }
        if (ConfigsSyncHelper.getConfigDivisions(context) != null) {
            ConfigsSyncHelper.getConfigDivisions(context).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (task.getResult() != null) {
                        FormView.configDivisions = task.getResult();
                    } else {
                        FormView.configDivisions = null;
                    }
                    return null;
                }
            });
        }
        if (ConfigsSyncHelper.getConfigSubDivisions(context) != null) {
            ConfigsSyncHelper.getConfigSubDivisions(context).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (task.getResult() != null) {
                        FormView.configSubDivisions = task.getResult();
                    } else {
                        FormView.configSubDivisions = null;
                    }
                    return null;
                }
            });

        }
    }

    /**
     * Clears the "actionOn" lookup entries of a submitted form and updates the day-view reminder.
     * The lookup key is formId, or formId + "-" + formResponseId when both are set and this is not
     * an edit. For example, "f1" with response "r9" gives "f1-r9", and with isEdit true it stays
     * "f1".
     */
    public static void updateLastFilledAt(Context context, String formId, String formResponseId, boolean issuesForm, boolean isEdit, String divKey, DayViewFeed lDayFeed, ArrayList<String> divKeystoRemoveLookups) {
        String organization = DataUtils.getOrganization(context);
        if (formId != null && !formId.isEmpty() &&
                formResponseId != null && !formResponseId.isEmpty()) {
            if (!isEdit)
                formId += ("-" + formResponseId);
        } else if (formId == null || formId.isEmpty()) {
            // A null formId becomes "", so the check below can call isEmpty safely.
            formId = "";
        }
        // An empty organization or form id skips every lookup removal, but control still reaches
        // the day-view step at the end.
        if (organization == null || organization.isEmpty() || formId.isEmpty()) {

        } else {

            // For issue forms, location lookups are cleared only for compound keys of the form
            // divKey-~-suffix whose first part equals divKey. For example, with divKey "d1" and
            // the list ["d1-~-lead", "d2-~-lead", "d1"], only "d1-~-lead" is removed.
            if (issuesForm) {

                if (divKey != null && !divKey.isEmpty()) {

                    if (divKeystoRemoveLookups != null && !divKeystoRemoveLookups.isEmpty()) {
                        for (int i = 0; i < divKeystoRemoveLookups.size(); i++) {
                            String compoundDivKey = divKeystoRemoveLookups.get(i);
                            if (compoundDivKey.toString().contains("-~-")) {
                                String[] localKeys = compoundDivKey.toString().split("-~-");
                                if (localKeys[0].equals(divKey)) {
                                    if (compoundDivKey.contains(divKey)) {
                                        Helper.clientOrgRef(context)
                                                .child(organization)
                                                .child("forms")
                                                .child("locationForms")
                                                .child("Lookups")
                                                .child(compoundDivKey)
                                                .child("actionOn")
                                                .child(formId)
                                                .removeValue();
                                        Log.d("ActionOnLRRe", "locationRoleId: " + compoundDivKey);
                                    }
                                }
                            }

                        }
                    }

                }
            }
            // The current user's own actionOn entry is removed whenever the organization and key
            // are non-empty, whether or not this is an issue form.
            Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("Lookups")
                    .child(Helper.getUserUid(context))
                    .child("actionOn")
                    .child(formId)
                    .removeValue();


        }

        // The reminder is updated when no divKey is given, or when the feed's location id equals
        // divKey. If divKey is set but the feed is null, nothing happens; with both null,
        // submitDayView does nothing.
        if (divKey == null || (lDayFeed != null && lDayFeed.getLocId().equals(divKey))) {
            submitDayView(System.currentTimeMillis(), formResponseId, lDayFeed, context);
        }


    }

    /**
     * Records a submission locally through OfflineFormManager, but only while InternetChecker
     * reports the device offline. A null section id is stored as "". Missing form or response ids,
     * or a missing user uid, return without saving.
     */
    public static void updateSentTabForOffline(Context context, String formId, String formSectionId, String formResponseId, boolean isToken, boolean isForm, boolean isSent) {
        if (InternetChecker.isOnline(context))
            return;
        if (formId == null || formId.isEmpty() ||
                formResponseId == null || formResponseId.isEmpty()) {
            return;
        }
        String userIdObj = Helper.getUserUid(context);
        if (userIdObj == null || userIdObj.isEmpty())
            return;

        OfflineFormManager.getInstance().saveSubmission(context, formId, formSectionId != null ? formSectionId : "", formResponseId, userIdObj, isToken, isForm, isSent);
        Log.d("OFFLINE_FORM", "Saved offline submission to Room: " + formResponseId);
    }

    /**
     * Merges the parent link fields into the response node. parentName takes formTitle, and
     * isToken does not affect the write. A null value in an updateChildren map deletes that child,
     * so passing a null parentId or title removes it.
     */
    public static void writeParentId(Context context, String formId, String formResponseId, String responseUserId, String parentId, String parentType, String formTitle, boolean isToken) {
        String organization = DataUtils.getOrganization(context);
        if (responseUserId == null || responseUserId.isEmpty())
            responseUserId = Helper.getUserUid(context);
        if (formId == null || formId.isEmpty() ||
                formResponseId == null || formResponseId.isEmpty()) {
            LOGE(TAG, "organization is empty");
            return;
        }
        if (!organization.isEmpty()) {
            DatabaseReference formResponseRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(formResponseId);
            HashMap<String, Object> updatesMap = new HashMap<>();
            updatesMap.put("parentId", parentId);
            updatesMap.put("parentName", formTitle);
            updatesMap.put("parentType", parentType);
            formResponseRef.updateChildren(updatesMap);
            Log.d("formStartedAt", "" + formResponseRef.toString());
        }
    }

    /**
     * Reads the company info from the local org config file when it holds a JSON object, otherwise
     * from config/companyInfo in the database. A cancelled database read gives a null result, and
     * an empty organization leaves the task incomplete.
     */
    public Task<HashMap<String, Object>> getCompanyInfo(Context context) {
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty()) {

            {
                try {
                    // Any exception from the config file lookup, or a value that is not a
                    // JSONObject, falls through to the database read.
                    Object objFileUrl = ConfigFileManager.orgConfigValue(context, "companyInfo", Helper.getUserUid(context), DataUtils.getOrganization(context));
                    if (objFileUrl instanceof JSONObject) {
                        JSONObject fileObj = (JSONObject) objFileUrl;
                        // ConfigFileManager.toMap output is copied into a HashMap so that both
                        // sources give the task the same result type.
                        HashMap<String, Object> hashMap = new HashMap<>(ConfigFileManager.toMap(fileObj));
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(hashMap);
                        }

                        return taskCompletionSource.getTask();
                    }
                } catch (Exception ignored) {
                }
            }

            DatabaseReference dbRef = Helper.clientOrgRef(context).child(organization).child("config").child("companyInfo");
            dbRef.keepSynced(true);
            dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    dbRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof HashMap) {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult((HashMap<String, Object>) snapshot.getValue());
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(null);
                            }
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                }
            });

        } else {
            LOGE(TAG, "organization is empty");
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Same file-then-database lookup as getFormHtmlTemplate, but with the fixed key
     * "webview_form_url_v3" and a completion source supplied by the caller. If that source is
     * already completed, the guards leave its result unchanged. A missing value gives null and a
     * cancelled read faults the task.
     */
    public Task<String> getFallbackFormHtmlTemplate(Context context, TaskCompletionSource<String> taskCompletionSource) {
        {
            try {
                Object objFileUrl = ConfigFileManager.rootConfigValue(context, "webview_form_url_v3", Helper.getUserUid(context), DataUtils.getOrganization(context));
                if (objFileUrl instanceof String) {
                    String fileUrl = (String) objFileUrl;

                    if (!fileUrl.isEmpty()) {

                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(fileUrl);
                        }

                        return taskCompletionSource.getTask();
                    }
                }
            } catch (Exception ignored) {
            }
        }

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        Query query = firebaseDatabase.getReference()
                .child("config")
                .child("webview_form_url_v3");

        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setError(databaseError.toException());
                }
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {

                    String result = dataSnapshot.getValue(String.class);


                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(result);
                    }
                } else {

                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                }
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Resolves an alias from forms/aliasFormId/formId: a String value becomes the result and any
     * other or missing value gives "". A cancelled read faults the task, and an empty organization
     * faults it at once. The listener removes itself on its first callback, so only one setResult
     * call can happen.
     */
    public Task<String> getFormKey(Context context, String formId) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty()) {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
            DatabaseReference formRef = firebaseDatabase.getReference().child("clientOrganizations").child(organization).child("forms").child("aliasFormId").child(formId);
            formRef.keepSynced(true);
            formRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    formRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof String) {
                            String key = (String) snapshot.getValue();
                            taskCompletionSource.setResult(key);
                            return;
                        }
                    }
                    taskCompletionSource.setResult("");
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    formRef.removeEventListener(this);
                    taskCompletionSource.setError(error.toException());
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Returns the whole response node. The listener is removed on its first data callback, and
     * a missing node completes the task with null. Empty ids
     * give a null result, and an empty organization faults the task.
     */
    public Task<HashMap<String, Object>> getFormResponseMap(Context context, String formId, String responseKey, String responseUserId) {
        Log.e("responseJson", "getFormResponseMap " + formId);
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (
                responseUserId == null || responseUserId.isEmpty() ||
                        formId == null || formId.isEmpty() ||
                        responseKey == null || responseKey.isEmpty()
        ) {
            taskCompletionSource.setResult(null);
            Log.e("responseJson", "null response " + formId);
            return taskCompletionSource.getTask();
        }
        if (!organization.isEmpty()) {
            DatabaseReference formRespRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(responseKey);
            formRespRef.keepSynced(true);
            Log.e("responseJson", "ref  " + formRespRef);
            formRespRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Log.e("responseJson", "response called " + formId);
                    if (snapshot.getValue() != null) {
                        // The listener is removed before the map is handled, so the read stays
                        // one-shot even though addValueEventListener is used.
                        formRespRef.removeEventListener(this);
                        Log.e("responseJson", " " + snapshot.getValue());
                        HashMap<String, Object> respMap = (HashMap<String, Object>) snapshot.getValue();
                        if (
                                respMap == null ||
                                        respMap.isEmpty()
                        ) {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(null);
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setResult(respMap);
                            }
                        }
                    } else {
                        formRespRef.removeEventListener(this);
                        Log.e("responseJson", "null data " + formId);
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    formRespRef.removeEventListener(this);
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setError(error.toException());
                    }
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Pushes a form share request to newShareRequests. When extraNodes is given, the share fields
     * are copied into the caller's map and overwrite any same-named keys. For example,
     * {"note":"x","nuggetId":"old"} is pushed with nuggetId set to formId. The caller's map is
     * changed as a side effect.
     */
    public void raiseShareRequest(Context context, String formId, String formResponseId, HashMap<String, Object> extraNodes, String responseUserId) {
        HashMap<String, Object> shareRequestMap = new HashMap<>();
        User user = DataUtils.getUser(context);
        shareRequestMap.put("nuggetId", formId);
        shareRequestMap.put("senderId", Helper.getUserUid(context));
        shareRequestMap.put("organization", user.getOrganization());
        shareRequestMap.put("createdAt", ServerValue.TIMESTAMP);
        shareRequestMap.put("classificationType", "form");
        shareRequestMap.put("responseId", formResponseId);
        shareRequestMap.put("initiatorId", responseUserId);
        if (extraNodes != null) {
            extraNodes.putAll(shareRequestMap);
        }
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference dbRef = firebaseDatabase.getReference();
        dbRef.child("newShareRequests").push()
                .setValue(extraNodes != null ? extraNodes : shareRequestMap);
        Log.d("shareRequestttt", "407 " + shareRequestMap.toString());
    }

    /**
     * Deletes the whole response node of the responder, defaulting to the current user; formId and
     * formResponseId are not checked before they are used in the path.
     */
    public void removeIssueFormResponse(Context context, String formId, String formResponseId, String responseUserId) {
        String organization = DataUtils.getOrganization(context);
        if (responseUserId == null || responseUserId.isEmpty())
            responseUserId = Helper.getUserUid(context);
        if (!organization.isEmpty()) {
            Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(formResponseId)
                    .removeValue();
        } else {
            LOGE(TAG, "organization is empty");
        }
    }

    /**
     * Overwrites the response's "location" child with a {lat, lng} map, replacing any earlier
     * position. The responder defaults to the current user.
     */
    public void saveLatLng(Context context, String formId, double lat, double lng, String formResponseId, String responseUserId) {
        String organization = DataUtils.getOrganization(context);
        if (responseUserId == null || responseUserId.isEmpty()) {
            responseUserId = Helper.getUserUid(context);
        }
        if (!organization.isEmpty()) {
            DatabaseReference databaseReference = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(formResponseId)
                    .child("location");
            HashMap<String, Object> locMap = new HashMap<>();
            locMap.put("lat", lat);
            locMap.put("lng", lng);
            databaseReference.setValue(locMap);
        } else {
            LOGE(TAG, "organization is empty");
        }
    }

    /**
     * Stores a per-section position under locations/sectionId. setValue replaces only that
     * section's entry and leaves the other sections' positions in place.
     */
    public void saveSectionLatLng(Context context, String formId, double lat, double lng, String formResponseId, String sectionId, String responseUserId) {
        String organization = DataUtils.getOrganization(context);
        if (responseUserId == null || responseUserId.isEmpty()) {
            responseUserId = Helper.getUserUid(context);
        }
        if (!organization.isEmpty()) {
            DatabaseReference databaseReference = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(formResponseId)
                    .child("locations")
                    .child(sectionId);
            HashMap<String, Object> locMap = new HashMap<>();
            locMap.put("lat", lat);
            locMap.put("lng", lng);
            databaseReference.setValue(locMap);
        } else {
            LOGE(TAG, "organization is empty");
        }
    }

    /**
     * Stores the signature string at signatureData, replacing any earlier value; the responder
     * defaults to the current user.
     */
    public void saveSignature(Context context, String formId, String signature, String formResponseId, String responseUserId) {
        String organization = DataUtils.getOrganization(context);
        if (responseUserId == null || responseUserId.isEmpty()) {
            responseUserId = Helper.getUserUid(context);
        }
        if (!organization.isEmpty()) {
            DatabaseReference databaseReference = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(formResponseId)
                    .child("signatureData");
            databaseReference.setValue(signature);
        } else {
            LOGE(TAG, "organization is empty");
        }
    }

    /**
     * Merges hand-off fields into the response and then raises a share request for it. tzOffset is
     * in seconds; for example, a zone at UTC+05:30 gives getOffset 19800000 ms, divided by 1000 to
     * give 19800. userId is the current user, while the path uses the responder.
     */
    public void sentToNext(Context context, String formId, long umf_time, String formResponseId, String selectedKey, String responseUserId, HashMap<String, Object> extraNodes) {
        String organization = DataUtils.getOrganization(context);
        if (responseUserId == null || responseUserId.isEmpty()) {
            responseUserId = Helper.getUserUid(context);
        }
        if (!organization.isEmpty()) {
            DatabaseReference databaseReference = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId)
                    .child(formResponseId);
            TimeZone tz = TimeZone.getDefault();
            long msFromEpoch = new Date().getTime();
            int offsetFromUtc = tz.getOffset(msFromEpoch) / 1000;
            HashMap<String, Object> updatesMap = new HashMap<>();
            updatesMap.put("tzOffset", offsetFromUtc);
            updatesMap.put("tz", tz.getID());
            updatesMap.put("lastSubmittedAt", umf_time);
            updatesMap.put("sectionId", selectedKey);
            updatesMap.put("st", ServerValue.TIMESTAMP);
            updatesMap.put("userId", Helper.getUserUid(context));
            databaseReference.updateChildren(updatesMap);
            raiseShareRequest(context, formId, formResponseId, extraNodes, responseUserId);
        } else {
            LOGE(TAG, "organization is empty");
        }
    }

    /**
     * Updates three places for an edit: the current user's submittedResponses lookup, the edit
     * flags on the response, and, when editStatus is null, the edit draft itself. "editing" sets
     * isEditing true and, when a user object exists, editingBy; "edited" sets isEditing false; any
     * other status writes null, which deletes isEditing.
     */
    public void setEditFormStatus(Context context, String formId, String responseUserId, String usKey, String editId, String editStatus) {

        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty()) {
            DatabaseReference reference = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("Lookups")
                    .child(Helper.getUserUid(context))
                    .child("submittedResponses")
                    .child(formId)
                    .child(usKey);
            // This lookup update is skipped when either id is empty. isEdited is only ever set to
            // true here and is never cleared by this method.
            HashMap<String, Object> updatesMap = new HashMap<>();
            // A null editStatus puts a null value in the map, which updateChildren treats as
            // deleting the lookup's editStatus child.
            updatesMap.put("editStatus", editStatus);
            if (editStatus != null && editStatus.equalsIgnoreCase("edited"))
                updatesMap.put("isEdited", true);
            if (!formId.isEmpty() && !usKey.isEmpty())
                reference.updateChildren(updatesMap);

            if (formId.isEmpty() || usKey.isEmpty()) {
                LOGE(TAG, "organization is empty");
            } else {
                DatabaseReference databaseReference = Helper.clientOrgRef(context)
                        .child(organization)
                        .child("forms")
                        .child("UserResponses")
                        .child(responseUserId)
                        .child(formId)
                        .child(usKey);
                HashMap<String, Object> editMap = new HashMap<>();
                editMap.put("editId", editId);
                if (editStatus != null && editStatus.equalsIgnoreCase("editing")) {
                    editMap.put("isEditing", true);
                    if (Helper.getUser(context) != null)
                        editMap.put("editingBy", Helper.getUserUid(context));
                } else if (editStatus != null && editStatus.equalsIgnoreCase("edited")) {
                    editMap.put("isEditing", false);
                } else {
                    editMap.put("isEditing", null);
                }
                databaseReference.updateChildren(editMap);
                Log.d("formStartedAt", "" + databaseReference.toString());
            }
            // A null status also removes the draft at EditResponses under the current uid, form,
            // response and editId.
            if (editStatus == null) {
                DatabaseReference databaseReference = Helper.clientOrgRef(context)
                        .child(organization)
                        .child("forms")
                        .child("EditResponses")
                        .child(Helper.getUserUid(context))
                        .child(formId)
                        .child(usKey)
                        .child(editId);
                databaseReference.removeValue();
            }

        }
    }

    /**
     * Marks a response as submitted. For edits the target is the draft at EditResponses under the
     * current uid, form, response and editId; otherwise it is the responder's UserResponses node.
     * The merged fields include the submit time, the server time, the time zone and
     * lastSubmitterId. A "consumed" analytics event is pushed only for first submissions, not
     * edits, and its result is only logged.
     */
    public void submitForm(Context context, String formId, String entityId, boolean isTask, long umf_time, String formResponseId, boolean isReturned, String responseUserId, String editId, boolean isEdit, String parentId, String parentType, String parentName) {
        String organization = DataUtils.getOrganization(context);

        if (responseUserId == null || responseUserId.isEmpty()) {
            responseUserId = Helper.getUserUid(context);
        }

        if (!organization.isEmpty()) {
            DatabaseReference databaseReference;
            if (isEdit) {
                databaseReference = Helper.clientOrgRef(context)
                        .child(organization)
                        .child("forms")
                        .child("EditResponses")
                        .child(Helper.getUserUid(context))
                        .child(formId)
                        .child(formResponseId)
                        .child(editId);
            } else {
                databaseReference = Helper.clientOrgRef(context)
                        .child(organization)
                        .child("forms")
                        .child("UserResponses")
                        .child(responseUserId)
                        .child(formId)
                        .child(formResponseId);
            }
            TimeZone tz = TimeZone.getDefault();
            long msFromEpoch = new Date().getTime();
            int offsetFromUtc = tz.getOffset(msFromEpoch) / 1000;
            HashMap<String, Object> updatesMap = new HashMap<>();
            updatesMap.put("isSubmitted", true);


            updatesMap.put("tzOffset", offsetFromUtc);
            updatesMap.put("tz", tz.getID());
            updatesMap.put("submittedAt", umf_time);
            updatesMap.put("st", ServerValue.TIMESTAMP);
            // The parent fields are written only when parentId is non-empty, so a plain submission
            // leaves any existing parent link in place.
            if (parentId != null && !parentId.isEmpty()) {
                updatesMap.put("parentId", parentId);
                updatesMap.put("parentName", parentName);
                updatesMap.put("parentType", parentType);
            }

            updatesMap.put("lastSubmitterId", Helper.getUserUid(context));

            // On a returned form, rejectedBy records responseUserId, which after the default above
            // may be the current user.
            if (isReturned)
                updatesMap.put("rejectedBy", responseUserId);
            // A non-empty entityId is stored as taskId when isTask is set and as issueId
            // otherwise; an empty one writes neither.
            String idKey = "issueId";
            if (entityId != null && !entityId.isEmpty()) {

                if (isTask)
                    updatesMap.put("taskId", entityId);
                else {
                    updatesMap.put(idKey, entityId);
                }
            }
            databaseReference.updateChildren(updatesMap);

            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
            DatabaseReference dbRef = firebaseDatabase.getReference().child("analyticsRequest");
            if (!isEdit) {
                Date currentDate = new Date();
                HashMap<String, Object> map = new HashMap<>();
                map.put("createdAt", currentDate.getTime());
                map.put("event", "consumed");
                map.put("nuggetId", formId);
                map.put("nuggetType", "form");
                map.put("organization", organization);
                map.put("userId", Helper.getUserUid(context));
                dbRef.push().setValue(map).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("consumeAnalytics", "FAIL " + e.getMessage());
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("consumeAnalytics", "SUCCESS");
                    }
                });
            }
        } else {
            LOGE(TAG, "organization is empty");
        }
    }

    /**
     * Writes a single answer into an edit draft, at EditResponses under the current uid, form,
     * response, editId, then responses and the answer id. A missing editId gets a fresh push key,
     * and that key is returned, so callers should pass it back on later calls to keep writing into
     * the same draft. If the JSON has no usable id, nothing is written but the id is still
     * returned; an empty organization returns "".
     */
    public String updateEditFormResponse(Context context, String formId, String formResponseId, String formResponseJson, String responseUserId, String editId) {
        LOGD(TAG, "form response updated");
        String organization = DataUtils.getOrganization(context);

        if (responseUserId == null || responseUserId.isEmpty()) {
            responseUserId = Helper.getUserUid(context);
        }

        if (!organization.isEmpty()) {
            DatabaseReference formResponseRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("EditResponses")
                    .child(Helper.getUserUid(context))
                    .child(formId)
                    .child(formResponseId);
            if (editId == null || editId.isEmpty()) {
                editId = formResponseRef.push().getKey();
            }

            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(formResponseJson, FormUserResponse.class);

            if (
                    formUserResponse != null &&
                            formUserResponse.getId() != null && !formUserResponse.getId().isEmpty() &&
                            editId != null
            ) {
                DatabaseReference fieldRef = formResponseRef.child(editId).child("responses").child(formUserResponse.getId());

                fieldRef.setValue(formUserResponse.getResponse());
                fieldRef.keepSynced(true);
            }

            return editId;

        } else {
            LOGE(TAG, "organization is empty");
            return "";
        }
    }

    /**
     * Writes many edited answers at once and returns the edit id, or "" for an empty organization.
     * The JSON is parsed twice, as a FormUserResponse used only for its null check and as a raw
     * map. With no editId, a new push key is created and only the map's "responses" entry is
     * merged under responses. With an editId, the whole parsed map is passed to updateChildren
     * under responses.
     */
    public String updateEditedFormResponsesAtOnce(Context context, String formId, String formResponseId, String formResponseJson, String responseUserId, String editId) {

        String organization = DataUtils.getOrganization(context);
        FormUserResponse formUserResponse;

        LinkedTreeMap<String, String> responses = new LinkedTreeMap<>();

        formUserResponse = GsonWrapper.newInstance().fromJson(formResponseJson, FormUserResponse.class);
        HashMap<String, Object> responseMap;


        responseMap = GsonWrapper.newInstance().fromJson(formResponseJson, HashMap.class);

        if (!organization.isEmpty()) {
            DatabaseReference formResponseRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("EditResponses")
                    .child(Helper.getUserUid(context))
                    .child(formId)
                    .child(formResponseId);

            if (
                    editId == null || editId.isEmpty()
            ) {
                editId = formResponseRef.push().getKey();
                // Gson parses nested JSON objects into LinkedTreeMap, which is why the "responses"
                // entry is cast to that type here.
                responses = (LinkedTreeMap<String, String>) responseMap.get("responses");

                if (formUserResponse != null && responses != null)
                    formResponseRef.child(editId).child("responses").updateChildren((java.util.Map) responses);

                return editId;
            } else {
                if (formUserResponse != null)
                    formResponseRef.child(editId).child("responses").updateChildren(responseMap);
                return editId;
            }

        } else {
            LOGE(TAG, "organization is empty");
            return "";
        }
    }

    /**
     * Records metadata on an edit draft: form and response ids, the original responder as
     * responseUserID, and start times from both the device and the server. The organization is not
     * checked before the path is built.
     */
    public void updateEditedSubmittedForm(Context context, String OriginalResponderUserId, String formId, String usKey, String editId) {
        String organization = DataUtils.getOrganization(context);

        DatabaseReference reference = Helper.clientOrgRef(context)
                .child(organization)
                .child("forms")
                .child("EditResponses")
                .child(Helper.getUserUid(context))
                .child(formId)
                .child(usKey)
                .child(editId);
        HashMap<String, Object> updatesMap = new HashMap<>();
        updatesMap.put("formId", formId);
        updatesMap.put("responseId", usKey);
        updatesMap.put("startedAt", new Date().getTime());
        updatesMap.put("startedSt", ServerValue.TIMESTAMP);
        updatesMap.put("responseUserID", OriginalResponderUserId);
        reference.updateChildren(updatesMap);
    }

    /**
     * Writes one answer to UserResponses under the responder, form, responseId, then responses and
     * the answer id, and returns the response id. A null responseId gets a new push key (an empty
     * string does not). Unparseable JSON or a missing answer id skips the write but still returns
     * the id; an empty organization returns "".
     */
    public String updateFormResponse(Context context, String formId, String responseId, String formResponseJson, String responseUserId) {
        LOGD(TAG, "form response updated");
        String organization = DataUtils.getOrganization(context);
        if (responseUserId == null || responseUserId.isEmpty()) {
            responseUserId = Helper.getUserUid(context);
        }
        if (!organization.isEmpty()) {
            DatabaseReference formResponseRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId);
            if (responseId == null) {
                responseId = formResponseRef.push().getKey();
            }
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(formResponseJson, FormUserResponse.class);
            if (
                    formUserResponse != null &&
                            formUserResponse.getId() != null && !formUserResponse.getId().isEmpty() &&
                            responseId != null
            ) {
                DatabaseReference fieldRef = formResponseRef.child(responseId).child("responses").child(formUserResponse.getId());
                fieldRef.setValue(formUserResponse.getResponse());
                fieldRef.keepSynced(true);
            }
            return responseId;
        } else {
            LOGE(TAG, "organization is empty");
            return "";
        }
    }

    /**
     * Merges the whole parsed JSON map into the response's responses node, so existing answers not
     * named in the map are kept. A null formResponseId gets a new push key, which is returned; an
     * empty organization returns "".
     */
    public String updateFormResponsesAtOnce(Context context, String formId, String formResponseId, String formResponseJson, String responseUserId) {
        String organization = DataUtils.getOrganization(context);
        FormUserResponse formUserResponse;
        if (responseUserId == null || responseUserId.isEmpty()) {
            responseUserId = Helper.getUserUid(context);
        }

        if (!organization.isEmpty()) {
            DatabaseReference formResponseRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId);

            if (formResponseId == null) {
                formResponseId = formResponseRef.push().getKey();
            }
            formUserResponse = GsonWrapper.newInstance().fromJson(formResponseJson, FormUserResponse.class);
            HashMap<String, Object> responseMap = GsonWrapper.newInstance().fromJson(formResponseJson, HashMap.class);

            if (formUserResponse != null)
                formResponseRef.child(formResponseId).child("responses").updateChildren(responseMap);

            return formResponseId;

        } else {
            LOGE(TAG, "organization is empty");
            return "";
        }
    }

    /**
     * Loads a form definition as a raw map and removes the listener on its first callback. Unless
     * isMandatorySurvey is true, editable == false or archived == true cancels the task; for
     * example, {"editable":false} is cancelled for a normal call but returned for a mandatory
     * survey. A missing editable or archived key counts as allowed. A missing node cancels, a
     * cancelled read faults, and an empty organization or nuggetId faults at once.
     */
    public static Task<HashMap<String, Object>> getFormHashMap(Context context, String nuggetId, boolean isMandatorySurvey) {
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty() && nuggetId != null && !nuggetId.isEmpty()) {
            DatabaseReference nuggetObjDBRef = Helper.clientOrgRef(context)
                    .child(organization).child("forms").child("nuggets").child(nuggetId);
            Log.d(TAG, "nuggetobjREF: " + nuggetObjDBRef.toString());
            nuggetObjDBRef.keepSynced(true);
            nuggetObjDBRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Log.d(TAG, "nugget obj: " + snapshot.getValue());
                    nuggetObjDBRef.removeEventListener(this);
                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> nuggetObjMap = (HashMap<String, Object>) snapshot.getValue();

                        if (
                                nuggetObjMap.get("editable") != null &&
                                        nuggetObjMap.get("editable") instanceof Boolean &&
                                        !(boolean) nuggetObjMap.get("editable") &&
                                        !taskCompletionSource.getTask().isCompleted() &&
                                        !isMandatorySurvey
                        ) {
                            taskCompletionSource.setCancelled();
                            return;
                        }

                        if (
                                nuggetObjMap.get("archived") != null &&
                                        nuggetObjMap.get("archived") instanceof Boolean &&
                                        (boolean) nuggetObjMap.get("archived") &&
                                        !taskCompletionSource.getTask().isCompleted() &&
                                        !isMandatorySurvey
                        ) {
                            taskCompletionSource.setCancelled();
                            return;
                        }

                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(nuggetObjMap);
                        }
                    } else {

                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setCancelled();
                        }
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setError(error.toException());
                    }
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Decodes each URI, resizes it and encodes it to Base64, in input order, without recycling any
     * bitmap. A null resize result or any exception returns null for the whole batch.
     */
    public static ArrayList<String> getBase64FromImageUri(Context context, ArrayList<Uri> imageUris) {
        ArrayList<String> base64ImagesList = new ArrayList<>();
        for (Uri imageUri : imageUris) {
            try {
                Bitmap imageBitmap = BitmapHelper.getImageBitmapFromUri(context, imageUri);
                Bitmap bitmap = BitmapHelper.getResizedBitmap(imageBitmap);
                if (bitmap != null) {
                    base64ImagesList.add(BitmapHelper.bitmapToBase64(bitmap));
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return base64ImagesList;
    }


    /**
     * Map overload: setValue replaces the entire response node with the given map, not only its
     * responses child, which is unlike the JSON overload that merges into responses. A null map
     * writes nothing. Both branches return the id, generating one when formResponseId is null.
     */
    public String updateFormResponsesAtOnce(Context context,
                                            String formId,
                                            String formResponseId,
                                            HashMap<String, Object> responseMap,
                                            String responseUserId) {
        String organization = DataUtils.getOrganization(context);

        if (responseUserId == null || responseUserId.isEmpty()) {
            responseUserId = Helper.getUserUid(context);
        }

        if (!organization.isEmpty()) {
            DatabaseReference formResponseRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(responseUserId)
                    .child(formId);

            if (formResponseId == null) {
                formResponseId = formResponseRef.push().getKey();
                if (responseMap != null)
                    formResponseRef.child(formResponseId).setValue(responseMap);

                return formResponseId;
            } else {
                if (responseMap != null)
                    formResponseRef.child(formResponseId).setValue(responseMap);

                return formResponseId;
            }

        } else {
            LOGE(TAG, "organization is empty");
            return "";
        }
    }

    /**
     * Returns only the "responses" child of a response node, or null when the node is missing, has
     * no responses, or has an empty responses map. divisionId takes no part in the path, and the
     * ids are not validated. A cancelled read faults the task, and an empty organization faults it
     * at once.
     */
    public Task<HashMap<String, Object>> getFormResponseMap(Context context,
                                                            String formId,
                                                            String divisionId,
                                                            String usId,
                                                            String responseId) {
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        if (!organization.isEmpty()) {
            DatabaseReference formResponseRef = Helper.clientOrgRef(context)
                    .child(organization)
                    .child("forms")
                    .child("UserResponses")
                    .child(usId)
                    .child(formId)
                    .child(responseId);
            formResponseRef.keepSynced(true);
            formResponseRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    formResponseRef.removeEventListener(this);

                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setError(error.toException());
                    }
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // The listener removes itself before anything else, so even a value that
                    // cannot be used gives exactly one completion.
                    formResponseRef.removeEventListener(this);

                    if (snapshot.getValue() != null) {
                        HashMap<String, Object> sMap = (HashMap<String, Object>) snapshot.getValue();

                        {
                            if (sMap.containsKey("responses")) {
                                HashMap<String, Object> respMap = (HashMap<String, Object>) sMap.get("responses");
                                if (
                                        respMap == null ||
                                                respMap.isEmpty()
                                ) {
                                    if (!taskCompletionSource.getTask().isCompleted()) {
                                        taskCompletionSource.setResult(null);
                                    }
                                } else {
                                    if (!taskCompletionSource.getTask().isCompleted()) {
                                        taskCompletionSource.setResult(respMap);
                                    }
                                }

                            } else {
                                if (!taskCompletionSource.getTask().isCompleted()) {
                                    taskCompletionSource.setResult(null);
                                }
                            }
                        }
                    } else {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setResult(null);
                        }
                    }
                }
            });
        } else {
            taskCompletionSource.setError(new Exception("organization is empty"));
        }

        return taskCompletionSource.getTask();
    }
}
