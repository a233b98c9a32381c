/*
 * Reads and writes an issue's state in the Firebase Realtime Database, and uploads issue media to
 * Firebase Storage or to a multipart endpoint. Issue data sits under the organization node from
 * Helper.clientOrgRef. The path issues/progress/<key> holds issue_status, issue_severity,
 * user_status and an updates timeline, while nuggets/tasklist/<key> holds the nugget's own fields,
 * and several edits write to both. Live listeners are attached through initFbInstance,
 * setNewIssueUpdateListener and the form-listener setters, kept in instance fields, and report to
 * one registered IssueLiveListener until the matching remove method detaches them. Uploads report
 * progress to per-media listener fields and, once a download URL exists, append a timeline entry.
 * A static role name resolved by fetchIssueUsers is appended to names built by getDisplayName.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.OnMediaUploadListener;
import com.renrirel.knownuggetssdk.locationrole.LocationRoleHelper;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.FileHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IssueFbHelper {


    private static final String TAG = "IssueFbHelper";

    /**
     * Child listener on the updates timeline and the query it is attached to. Each
     * setNewIssueUpdateListener call replaces both, so removeNewIssueUpdateChildListener only
     * detaches the most recent pair.
     */
    protected ChildEventListener newIssueUpdateChildListener;
    protected Query newIssueUpdateQuery;

    /**
     * The single receiver for all live issue callbacks. Every Firebase callback checks it for
     * null, so events that arrive while it is unset are dropped, not queued.
     */
    protected IssueLiveListener mIssueInterfaceListener;
    /**
     * Listeners and queries are kept in pairs so the remove methods can detach exactly the
     * listener that was attached to each query. Each setter overwrites its own pair.
     */
    protected ValueEventListener mIssueStatusListener;
    private ValueEventListener mUserStatusListener;
    protected ValueEventListener mIssueSeverityListener;
    protected ValueEventListener mLatestCreateFormListener;
    protected ValueEventListener mLatestCloseFormListener;
    protected ValueEventListener mLatestUpdatesListener;
    protected Query mIssueStatusQuery;
    protected Query mUserStatusQuery;
    protected DatabaseReference mIssueSeverityRef;
    protected Query mLatestCreateFormQuery;
    protected Query mLatestCloseFormQuery;
    protected Query mLatestUpdatesQuery;


    /**
     * Static, so all instances share it. fetchIssueUsers clears it and later fills it from a role
     * snapshot, and getDisplayName reads it. A name built before that read finishes therefore
     * carries no role suffix.
     */
    private static String resolvedRoleName;

    static String getResolvedRoleName(){
        return resolvedRoleName;
    }

    static void setResolvedRoleName(String resolvedRoleName){
        IssueFbHelper.resolvedRoleName = resolvedRoleName;
    }

    /**
     * Callbacks for one issue. Timeline entries come from the child listener (added, changed,
     * removed), and the status, user-status and severity values come from the listeners that
     * initFbInstance attaches.
     */
    public interface IssueLiveListener{
        public void onIssueChanged(UserIssue issue);
        public void onIssueRemoved(UserIssue issue);
        public void onUserStatusChanged(HashMap<String, Object> status);
        public void onIssueSeverityChanged(IssueSeverity issueSeverity);
        public void onIssueStatusChanged(String status);
        public void onNewIssueUpdateAdded(UserIssue issue);
    }

    /**
     * Receives a nugget's latestCloseFormInfo and latestCreateFormInfo nodes, each only when the
     * node holds a map.
     */
    public interface LatestFormListener {
        public void onCloseFormUpdated(HashMap<String, Object> form);
        public void onCreateFormUpdated(HashMap<String, Object> form);
    }

    /**
     * Result callback for uploadFileInMultiPart. onDataSuccess receives the file map with bucket,
     * contentType, size, url and type.
     */
    interface MultipartUploadSuccess{
        public void onDataSuccess(HashMap<String,Object> dataSuccess);

        /**
         * A no-op by default, so a caller that does not override it gets no signal when a
         * multipart upload fails.
         */
        default void onDataFailure(){
        }
    }

    /**
     * The upload callbacks read these fields when each event fires. Swapping or clearing one
     * during an upload redirects or silences the events still to come.
     */
    public OnMediaUploadListener mAudioListener;
    public OnMediaUploadListener mVideoListener;
    public OnMediaUploadListener mImageListener;
    public OnMediaUploadListener mPDFListener;

    // Builds the absolute DB path of a reference (e.g. "/a/b/c") so it can be
    // prefixed to relative paths in batch (multi-location) updates.
    private String buildAbsolutePath(DatabaseReference ref) {
        // Walks from the reference up to the root and inserts each key at the front, so the list
        // ends up in root-to-leaf order. The root's key is null and is skipped. For a reference at
        // x/y the list becomes [x, y] and the result is "/x/y".
        ArrayList<String> parts = new ArrayList<>();
        DatabaseReference cur = ref;
        while (cur != null) {
            String key = cur.getKey();
            if (key != null && !key.isEmpty()) parts.add(0, key);
            cur = cur.getParent();
        }
        // A reference with no keys is the database root itself.
        if (parts.isEmpty()) return "/";
        StringBuilder sb = new StringBuilder();
        sb.append("/"); // leading slash
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) sb.append("/");
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /**
     * Joins first and last name with a space and, when a role name is set, appends it in
     * parentheses. First name A, last name B and role Manager give "A B (Manager)"; with no role
     * the result is "A B".
     */
    public static String getDisplayName(User user) {
        String name = user.getFirstName()+" "+user.getLastName();
        String roleName = getResolvedRoleName();
        if(roleName != null && !roleName.isEmpty()){
            name = name+" ("+roleName+")";
        }
        return name;
    }

    public static Task<HashMap<String, Object>> getIssueConfig(final Context context, String issueType) {

        // Reads config/issues/types/<issueType> under the organization node and completes the task
        // with that map.
        String org = DataUtils.getOrganization(context);

        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();

        final DatabaseReference issueConfigRef = Helper.clientOrgRef(context)
                .child(org)
                .child("config")
                .child("issues")
                .child("types")
                .child(issueType);

        // A persistent listener, not a single read. The task completes only on the first snapshot
        // that holds a map; until then the listener stays attached and checks each later snapshot.
        issueConfigRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {


                if(snapshot.getValue() != null && snapshot.getValue() instanceof HashMap){
                    // Detaching before setting the result stops a later change from calling
                    // setResult on a task that is already complete.
                    issueConfigRef.removeEventListener(this);
                    tcs.setResult((HashMap<String, Object>) snapshot.getValue());

                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                tcs.trySetError(error.toException());
            }
        });

        return tcs.getTask();
    }


    public static Task<ArrayList<User>> getIssueMembers(final Context context, final String nuggetKey) {
        // Collects the users recorded under issues/shareLogs/<nuggetKey> as User objects. Each
        // child is expected to be a map keyed by user id.
        final TaskCompletionSource<ArrayList<User>> tcs = new TaskCompletionSource<>();
        final ArrayList<User> issueUserList = new ArrayList<>();


        String org = DataUtils.getOrganization(context);

        final DatabaseReference issueMemRef = Helper.clientOrgRef(context)
                .child(org)
                .child("issues")
                .child("shareLogs")
                .child(nuggetKey);
        // keepSynced keeps this node cached on the device, so the first snapshot can come from
        // that cache while offline.
        issueMemRef.keepSynced(true);
        issueMemRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Log.d("issueMembers", "" + dataSnapshot.getValue());
                if (dataSnapshot.getValue() != null) {
                    HashMap<String, Object> userMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    if (userMap != null) {
                        for (String uId : userMap.keySet()) {
                            HashMap<String, Object> uMap = (HashMap<String, Object>) userMap.get(uId);
                            if (uMap != null) {
                                User issueUser = new User();
                                // Each field falls back to an empty string when it is missing or
                                // not a String, so none of these fields is left null. The key
                                // comes from the userId field inside the map, not from the child
                                // key.
                                issueUser.setFirstName((uMap.get("firstName") != null && uMap.get("firstName") instanceof String) ? (String) uMap.get("firstName") : "");
                                issueUser.setLastName((uMap.get("lastName") != null && uMap.get("lastName") instanceof String) ? (String) uMap.get("lastName") : "");
                                issueUser.setAlias((uMap.get("alias") != null && uMap.get("alias") instanceof String) ? (String) uMap.get("alias") : "");
                                issueUser.setAvatar((uMap.get("avatar") != null && uMap.get("avatar") instanceof String) ? (String) uMap.get("avatar") : "");
                                issueUser.setKey((uMap.get("userId") != null && uMap.get("userId") instanceof String) ? (String) uMap.get("userId") : "");
                                issueUser.setDesignation((uMap.get("designation") != null && uMap.get("designation") instanceof String) ? (String) uMap.get("designation") : "");
                                issueUser.setDepartment((uMap.get("department") != null && uMap.get("department") instanceof String) ? (String) uMap.get("department") : "");
                                issueUser.setLocation((uMap.get("location") != null && uMap.get("location") instanceof String) ? (String) uMap.get("location") : "");
                                // Skips a user already in the list, as judged by User.equals.
                                if (!issueUserList.contains(issueUser))
                                    issueUserList.add(issueUser);
                            }
                        }
                    }

                }
                // Completes even when the node is empty, which gives an empty list. The guard
                // keeps setResult from running twice on this task.
                if (!tcs.getTask().isCompleted()) {
                    tcs.setResult(issueUserList);
                }


                // Detaching after the first snapshot turns the value listener into a one-time
                // read.
                issueMemRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                tcs.setError(databaseError.toException());
            }
        });


        return tcs.getTask();
    }

    /**
     * Completes with the types map, or with null when the node is missing or not a map. The
     * listener is removed after the first snapshot.
     */
    public static Task<HashMap<String, Object>> getIssueTypes(final Context context) {

        String org = DataUtils.getOrganization(context);

        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();

        final DatabaseReference issueTypesRef = Helper.clientOrgRef(context)
                .child(org)
                .child("config")
                .child("issues")
                .child("types");

        issueTypesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Removing the listener first makes this a one-shot read. The isCompleted checks
                // guard each setResult call.
                issueTypesRef.removeEventListener(this);

                if (snapshot.getValue() != null && snapshot.getValue() instanceof HashMap) {
                    if (!tcs.getTask().isCompleted()) {
                        tcs.setResult((HashMap<String, Object>) snapshot.getValue());
                    }
                } else {
                    if (!tcs.getTask().isCompleted()) {
                        tcs.setResult(null);
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        return tcs.getTask();
    }

    /**
     * Deletes the entry <payloadKey> under tasks/progress/<nuggetId>/updates of the organization.
     */
    public static void removeFormUpdate(Context context,String nuggetId,String payloadKey){
        String org = DataUtils.getOrganization(context);
        User user = DataUtils.getUser(context);
        DatabaseReference dbUpdateRef = Helper.clientOrgRef(context).child(org).child("tasks").child("progress")
                .child(nuggetId).child("updates").child(payloadKey);

        dbUpdateRef.removeValue();

    }

    /**
     * Wraps postMap as element 0 of a list. Firebase stores a list as children keyed 0, 1, ..., so
     * this payload has the same shape as the map with key "0" used by the other timeline writers.
     */
    public static void setFormUpdate(Context context, String nuggetId, HashMap<String, Object> postMap, String payloadKey, String updateType) {

        String org = DataUtils.getOrganization(context);
        User user = DataUtils.getUser(context);

        ArrayList<HashMap<String, Object>> imageList;

        imageList = new ArrayList<>();
        imageList.add(0, postMap);

        HashMap<String, Object> updateMap = new HashMap<>();
        updateMap.put("payload", imageList);
        // The name field is left out when the first name is empty, so readers of timeline entries
        // must handle a missing name.
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            updateMap.put("name", getDisplayName(user));
        }
        // The server replaces ServerValue.TIMESTAMP with its own time in milliseconds, so entries
        // carry server time, not device time.
        updateMap.put("timestamp", ServerValue.TIMESTAMP);
        updateMap.put("type", updateType);
        updateMap.put("userID", user.getKey());

        DatabaseReference dbUpdateRef = Helper.clientOrgRef(context).child(org).child("issues").child("progress")
                .child(nuggetId).child("updates");
        // A non-empty payloadKey overwrites that entry in place, which edits an existing form
        // update. Otherwise push() adds a new entry whose key sorts after earlier pushes.
        if (payloadKey != null && !payloadKey.isEmpty()) {
            dbUpdateRef.child(payloadKey).setValue(updateMap);
        } else {
            dbUpdateRef.push().setValue(updateMap);
        }

    }

    /**
     * Attaches a persistent listener on issues/progress/<nuggetId>/issue_severity. The reference
     * and listener are kept in fields so removeIssueListeners can detach them.
     */
    private void setIssueSeverityReference(String nuggetId, Context context) {

        User user = DataUtils.getUser(context);

        mIssueSeverityRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetId)
                .child("issue_severity");

        mIssueSeverityRef.keepSynced(true);


        mIssueSeverityListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    if (mIssueInterfaceListener != null) {
                        try {
                            // A node that cannot be mapped onto IssueSeverity throws here and is
                            // reported as null, the same as a missing node.
                            IssueSeverity issueSeverity = snapshot.getValue(IssueSeverity.class);
                            mIssueInterfaceListener.onIssueSeverityChanged(issueSeverity);
                        } catch (Exception e) {
                            mIssueInterfaceListener.onIssueSeverityChanged(null);
                        }

                    }
                } else {
                    if (mIssueInterfaceListener != null)
                        mIssueInterfaceListener.onIssueSeverityChanged(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        mIssueSeverityRef.addValueEventListener(mIssueSeverityListener);

    }

    /**
     * Makes two separate writes: a desc_update entry on the timeline and the notes field on the
     * nugget. They are not one atomic update.
     */
    public static void updateDescription(Context context, String nuggetId, String newDesc) {

        User user = DataUtils.getUser(context);

        DatabaseReference dbUpdateRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetId)
                .child("updates");


        HashMap<String, Object> issueUpdateMap = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty())
            issueUpdateMap.put("name", getDisplayName(user));
        issueUpdateMap.put("type", "desc_update");
        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("type", "text");
        payloadMap.put("value", newDesc);
        HashMap<String, Object> payloadMapChild = new HashMap<>();
        // The payload map uses the string key "0", which the database stores the same way as a
        // one-element list.
        payloadMapChild.put("0", payloadMap);
        issueUpdateMap.put("payload", payloadMapChild);
        issueUpdateMap.put("timestamp", ServerValue.TIMESTAMP);
        issueUpdateMap.put("userID", user.getKey());

        dbUpdateRef.push().setValue(issueUpdateMap); // this will update issue update timeline

        DatabaseReference dbTaskRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nuggetId);

        HashMap<String, Object> dataToUpdate = new HashMap<>();
        dataToUpdate.put("notes", newDesc);

        dbTaskRef.updateChildren(dataToUpdate);// this will update the nugget description
    }

    /**
     * setValue replaces the whole child <key> of the nugget with initiatorId, responseId and
     * formId, dropping any other fields it held. When key is latestCreateFormInfo or
     * latestCloseFormInfo, the change reaches the matching form listener.
     */
    public static void updateEditedFormInfo(Context context, String nuggeId, String formId, String responseId, String key) {

        User user = DataUtils.getUser(context);

        DatabaseReference dbLatestFormRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nuggeId)
                .child(key);

        HashMap<String, Object> dataMapToUpdate = new HashMap<>();
        dataMapToUpdate.put("initiatorId", Helper.getUserUid(context));
        dataMapToUpdate.put("responseId", responseId);
        dataMapToUpdate.put("formId", formId);

        dbLatestFormRef.setValue(dataMapToUpdate);

    }

    /**
     * When isUpdate is true, severityMap is merged into issue_severity and fields it does not name
     * are kept; otherwise setValue replaces the node. Either write reaches any severity listener
     * attached on this issue.
     */
    public static void updateIssueSeverityUnderIssueProgressRootNode(Context context, String issueId,
                                                                     HashMap<String, Object> severityMap, boolean isUpdate){
        String org = DataUtils.getOrganization(context);

        DatabaseReference dbRefIssueSeverity = Helper.clientOrgRef(context)
                .child(org)
                .child("issues")
                .child("progress")
                .child(issueId)
                .child("issue_severity");
        if(isUpdate){
            dbRefIssueSeverity.updateChildren(severityMap);
        } else {
            dbRefIssueSeverity.setValue(severityMap);
        }

        LogUtils.LOGE(TAG, "DBRef - updateIssueSeverityUnderIssueProgressRootNode() : "+
                dbRefIssueSeverity.toString());
    }

    /**
     * Adds a timeline entry, then sets incidentLocation and locationId on the nugget. key is
     * stored as locationId next to the display text.
     */
    public static void updateLocation(Context context, String nuggetId, String newLocation, String key) {

        User user = DataUtils.getUser(context);

        DatabaseReference dbUpdateRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetId)
                .child("updates");

        HashMap<String, Object> issueUpdateMap = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty())
            issueUpdateMap.put("name", getDisplayName(user));
        issueUpdateMap.put("type", "location_update");
        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("type", "text");
        payloadMap.put("value", newLocation);
        HashMap<String, Object> payloadMapChild = new HashMap<>();
        payloadMapChild.put("0", payloadMap);
        issueUpdateMap.put("payload", payloadMapChild);
        issueUpdateMap.put("timestamp", ServerValue.TIMESTAMP);
        issueUpdateMap.put("userID", user.getKey());

        dbUpdateRef.push().setValue(issueUpdateMap);


        DatabaseReference dbTaskRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nuggetId);

        HashMap<String, Object> dataToUpdate = new HashMap<>();
        dataToUpdate.put("incidentLocation", newLocation);
        dataToUpdate.put("locationId", key);


        dbTaskRef.updateChildren(dataToUpdate);
    }

    /**
     * Merges notifyLeaders = true into the nugget without touching its other fields.
     */
    public static void updateLocationLeader(Context context, String nuggetId) {
        User user = DataUtils.getUser(context);

        DatabaseReference dbTaskRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nuggetId);

        HashMap<String, Object> dataToUpdate = new HashMap<>();
        dataToUpdate.put("notifyLeaders", true);


        dbTaskRef.updateChildren(dataToUpdate);
    }

    /**
     * The severity and its color go into the timeline payload and onto the nugget as severity and
     * severityColor. Neither write touches the issue_severity node that the severity listener
     * watches.
     */
    public static void updateSeverity(Context context, String nuggetId, String severity, String color) {

        User user = DataUtils.getUser(context);

        DatabaseReference dbUpdateRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetId)
                .child("updates");

        HashMap<String, Object> issueUpdateMap = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty())
            issueUpdateMap.put("name", getDisplayName(user));
        issueUpdateMap.put("type", "severity");
        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("type", "text");
        payloadMap.put("value", severity);
        payloadMap.put("color", color);
        HashMap<String, Object> payloadMapChild = new HashMap<>();
        payloadMapChild.put("0", payloadMap);
        issueUpdateMap.put("payload", payloadMapChild);
        issueUpdateMap.put("timestamp", ServerValue.TIMESTAMP);
        issueUpdateMap.put("userID", user.getKey());

        dbUpdateRef.push().setValue(issueUpdateMap);

        DatabaseReference dbTaskRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nuggetId);

        HashMap<String, Object> dataToUpdate = new HashMap<>();
        dataToUpdate.put("severity", severity);
        dataToUpdate.put("severityColor", color);

        dbTaskRef.updateChildren(dataToUpdate);

    }

    /**
     * The nugget's name field is the issue title, so the title changes in both the timeline and
     * the nugget.
     */
    public static void updateTitle(Context context, String nuggetId, String newTitle) {

        User user = DataUtils.getUser(context);

        DatabaseReference dbUpdateRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetId)
                .child("updates");

        HashMap<String, Object> issueUpdateMap = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty())
            issueUpdateMap.put("name", getDisplayName(user));
        issueUpdateMap.put("type", "title_update");
        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("type", "text");
        payloadMap.put("value", newTitle);
        HashMap<String, Object> payloadMapChild = new HashMap<>();
        payloadMapChild.put("0", payloadMap);
        issueUpdateMap.put("payload", payloadMapChild);
        issueUpdateMap.put("timestamp", ServerValue.TIMESTAMP);
        issueUpdateMap.put("userID", user.getKey());

        dbUpdateRef.push().setValue(issueUpdateMap); // adds to the timeline

        DatabaseReference dbTaskRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nuggetId);

        HashMap<String, Object> dataToUpdate = new HashMap<>();
        dataToUpdate.put("name", newTitle);// updates the issue title

        dbTaskRef.updateChildren(dataToUpdate);


    }

    public void addAudioListener(OnMediaUploadListener listener) {
        mAudioListener = listener;
    }

    public void addImageListener(OnMediaUploadListener listener) {
        mImageListener = listener;
    }

    /**
     * Only one IssueLiveListener is held; a second call replaces the first.
     */
    public void addIssueUpdateListener(IssueLiveListener listener){
        mIssueInterfaceListener = listener;
    }

    /**
     * Appends a remark entry to the timeline only. Unlike updateIssueRemark, it does not touch
     * issue_remark.
     */
    public void addRemark(Context context, String nuggetId, String remark){
        User user = DataUtils.getUser(context);

        DatabaseReference dbUpdateRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetId)
                .child("updates");

        HashMap<String, Object> issueUpdateMap = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty())
            issueUpdateMap.put("name", getDisplayName(user));
        issueUpdateMap.put("type", "remark");
        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("type", "text");
        payloadMap.put("value", remark);
        HashMap<String, Object> payloadMapChild = new HashMap<>();
        payloadMapChild.put("0", payloadMap);
        issueUpdateMap.put("payload", payloadMapChild);
        issueUpdateMap.put("timestamp", ServerValue.TIMESTAMP);
        issueUpdateMap.put("userID", user.getKey());

        dbUpdateRef.push().setValue(issueUpdateMap);
    }

    public void addVideoListener(OnMediaUploadListener listener) {
        mVideoListener = listener;
    }

    /**
     * Atomically update everything required when an issue (or task) is reopened.
     * Records the incoming remark in issue_remark when present. Reopen always
     * results in setting the nugget status to open.
     */

    public void batchUpdateForReopen(Context context, Nugget nugget, @Nullable String remark, boolean isTask) {
        // Each early return happens before anything is queued, so a missing nugget, user or key
        // leaves the database unchanged.
        if (nugget == null) {
            Log.w("batchUpdateForReopen", "nugget is null; aborting");
            return;
        }

        User user = DataUtils.getUser(context);
        if (user == null) {
            Log.w("batchUpdateForReopen", "user is null; aborting");
            return;
        }

        // Build DB root path of the organization
        DatabaseReference rootRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        // rootRef is the database root, and every key in updates is a path from that root. The
        // organization's absolute path is therefore computed once and used as a prefix. The
        // statusChangeRequests entry is the one path not under it.
        String absolutePath = buildAbsolutePath(Helper.clientOrgRef(context).child(user.getOrganization()));
        HashMap<String, Object> updates = new HashMap<>();

        String nuggetKey = nugget.getKey();
        if (nuggetKey == null || nuggetKey.isEmpty()) {
            Log.w("batchUpdateForReopen", "nugget key is null/empty; aborting");
            return;
        }

        // Tasks reopen as "notstarted", issues as "reopened"
        String newStatus = isTask ? "notstarted" : "reopened";

        // ---- issue_remark: store the incoming remark if present ----
        if (remark != null && !remark.isEmpty()) {
            // The remark goes under tasks/progress or issues/progress according to isTask. An
            // empty remark is skipped here.
            String remarkPath = isTask
                    ? absolutePath + "/tasks/progress/" + nuggetKey + "/issue_remark"
                    : absolutePath + "/issues/progress/" + nuggetKey + "/issue_remark";
            updates.put(remarkPath, remark);
        }

        // ---- status (top-level progress) ----
        String statusPath = isTask
                ? absolutePath + "/tasks/progress/" + nuggetKey + "/issue_status"
                : absolutePath + "/issues/progress/" + nuggetKey + "/issue_status";
        // issue_status receives notstarted for tasks and reopened for issues.
        updates.put(statusPath, newStatus);

        // ---- updates push object ----
        String collection = isTask ? "tasks" : "issues";
        // This reference is built only to get a fresh push key. push().getKey() generates the key
        // on the client and writes nothing.
        DatabaseReference updatesRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child(collection)
                .child("progress")
                .child(nuggetKey)
                .child("updates");

        String updateKey = updatesRef.push().getKey();
        if (updateKey != null) {
            HashMap<String, Object> updateObj = new HashMap<>();
            // The timeline name here is first and last name only, without the role suffix that
            // getDisplayName adds.
            if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty())
                updateObj.put("name", user.getFirstName(false) + " " + user.getLastName(false));

            updateObj.put("type", "status");

            HashMap<String, Object> payloadMap = new HashMap<>();
            payloadMap.put("type", "text");
            // write "reopened" in place of "notstarted"
            payloadMap.put("value", newStatus.equals("notstarted") ? "reopened" : newStatus);
            // remark may be null here. A null map value is not stored, so in that case the payload
            // has no remark field.
            payloadMap.put("remark", remark);

            HashMap<String, Object> payloadMapChild = new HashMap<>();
            payloadMapChild.put("0", payloadMap);

            updateObj.put("payload", payloadMapChild);
            updateObj.put("timestamp", ServerValue.TIMESTAMP);
            updateObj.put("userID", user.getKey());

            // With absolute path /x/y, a task and key K, the entry goes to
            // /x/y/tasks/progress/K/updates/<pushKey>.
            String updatePath = absolutePath + "/" + collection + "/progress/" + nuggetKey + "/updates/" + updateKey;
            updates.put(updatePath, updateObj);
        } else {
            Log.w("batchUpdateForReopen", "Could not generate push key for updates; skipping status push.");
        }

        // ---- user_status for this user ----
        String userStatusPath = absolutePath + "/" + collection + "/progress/" + nuggetKey + "/user_status/" + user.getKey();
        // This object replaces the user's whole user_status entry, so any field not set here is
        // dropped.
        HashMap<String, Object> userStatusObj = new HashMap<>();
        if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty())
            userStatusObj.put("name", user.getFirstName(false) + " " + user.getLastName(false));
        // keep remark for certain statuses
        if (remark != null && (newStatus.equals("completed") || newStatus.equals("reopened"))) {
            // newStatus can only be notstarted or reopened here, so the remark is kept for issues
            // and never for tasks.
            userStatusObj.put("remark", remark);
        }
        userStatusObj.put("status", newStatus);
        userStatusObj.put("timestamp", ServerValue.TIMESTAMP);
        updates.put(userStatusPath, userStatusObj);

        // ---- statusChangeRequests root push ----
        DatabaseReference rootNotifRef = rootRef.child("statusChangeRequests");
        // Written at the root statusChangeRequests node, outside the organization path. The status
        // is always reopened and the type always issue, whatever isTask is.
        String notifKey = rootNotifRef.push().getKey();
        if (notifKey != null) {
            HashMap<String, Object> request = new HashMap<>();
            request.put("type", "issue");
            request.put("status", "reopened");
            request.put("userId", user.getKey());
            request.put("nuggetId", nuggetKey);
            request.put("userName", user.getFirstName(false) + " " + user.getLastName(false));
            request.put("organization", user.getOrganization());
            updates.put("/statusChangeRequests/" + notifKey, request);
        } else {
            Log.w("batchUpdateForReopen", "Could not generate push key for statusChangeRequests.");
        }

        // ---- nugget root fields ----
        String nuggetClassification = isTask ? "tasks" : "tasklist";

        // Tasks live under nuggets/tasks and issues under nuggets/tasklist. Only tasks get the
        // progress field, which is set to notstarted.
        if (isTask) {
            // task nuggets also carry a "progress" field
            updates.put(absolutePath + "/nuggets/" + nuggetClassification + "/" + nuggetKey + "/progress", newStatus);
        }

        String basePath = isTask
                ? absolutePath + "/nuggets/tasks/" + nuggetKey
                : absolutePath + "/nuggets/tasklist/" + nuggetKey;

        // reopenedComment is always written, as an empty string when no remark is given, so any
        // earlier comment is overwritten.
        if (remark != null) {
            updates.put(basePath + "/reopenedComment", remark);
        } else {
            updates.put(basePath + "/reopenedComment", "");

        }

        // status open is written for tasks and issues alike.
        updates.put(basePath + "/status", "open");
        // ---- remove from completedTasks ----
        String currentUid = Helper.getUserUid(context);
        // A null value in a multi-path update deletes that path, which removes the nugget from
        // this user's completedTasks. The step is skipped when the uid is missing.
        if (currentUid != null && !currentUid.isEmpty()) {
            String completedTaskPath = absolutePath + "/completedTasks/" + currentUid + "/" + nuggetKey;
            updates.put(completedTaskPath, null);
        }


        // ---- final guard and write ----
        if (updates.isEmpty()) {
            Log.d("batchUpdateForReopen", "No updates to perform.");

            return;
        }

        // updateChildren applies every path in one atomic write, so either all changes land or
        // none do. The outcome is only logged and never reported to the caller.
        rootRef.updateChildren(updates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("batchUpdateForReopen", "Batch reopen update successful");

                } else {
                    Log.e("batchUpdateForReopen", "Batch reopen update failed", task.getException());
                }
            }
        });

    }

    /**
     * Atomically update everything required when an issue is completed or reopened.
     * - remark != null -> write issue_remark.
     * - status != null -> write status, raise a status change request, update the
     *   user's status and push a status update.
     * - nugget != null -> mark the nugget resolved/closed, record it in completedTasks
     *   and remove it from the user's feed.
     */
    public void batchUpdateOnCompletion(Context context,
                                        String nuggetKey,
                                        @Nullable String remark,
                                        @Nullable String status,
                                        @Nullable Nugget nugget,
                                        @Nullable String reopenComment) {
        // Every progress path here is under issues, never tasks. The nugget paths below always use
        // nuggets/tasklist.
        User user = DataUtils.getUser(context);

        // build DB root path of the organization
        DatabaseReference rootRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        // Uses the same absolute-path scheme as batchUpdateForReopen: each key of updates is a
        // path from the database root.
        String absolutePath = buildAbsolutePath(Helper.clientOrgRef(context).child(user.getOrganization()));

        HashMap<String, Object> updates = new HashMap<>();

        // ---- 1) Write issue_remark when provided ----
        if (remark != null) {
            // Unlike the reopen batch, an empty remark is still written; only null skips it.
            String remarkPath = absolutePath + "/issues/progress/" + nuggetKey + "/issue_remark";
            updates.put(remarkPath, remark);
        }

        // ---- 2) Write the progress status only when provided ----
        if (status != null) {
            String statusPath = absolutePath + "/issues/progress/" + nuggetKey + "/issue_status";
            updates.put(statusPath, status);
        }

        // ---- 3) Push to statusChangeRequests at DB root ----
        if (status != null) {
            // The request carries the given status, so passing completed raises a completed
            // request at the database root, outside the organization path.
            DatabaseReference rootNotifRef = rootRef.child("statusChangeRequests");
            String notifKey = rootNotifRef.push().getKey();
            if (notifKey != null) {
                HashMap<String, Object> request = new HashMap<>();
                request.put("type", "issue");
                request.put("status", status);
                request.put("userId", user.getKey());
                request.put("nuggetId", nuggetKey);
                request.put("userName", user.getFirstName(false) + " " + user.getLastName(false));
                request.put("organization", user.getOrganization());
                updates.put("/statusChangeRequests/" + notifKey, request);
            } else {
                Log.w("batchUpdateIssue", "Could not generate push key for statusChangeRequests — notification omitted from batch.");
            }
        }

        // ---- 4) Update user's status ----
        if (status != null) {
            // Replaces the user's user_status entry. For completed or reopened the remark is put
            // even when null, and in that case the field is simply not stored.
            String userStatusPath = absolutePath + "/issues/progress/" + nuggetKey + "/user_status/" + user.getKey();
            HashMap<String, Object> userStatusObj = new HashMap<>();
            if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty())
                userStatusObj.put("name", user.getFirstName(false) + " " + user.getLastName(false));
            // keep remark attached to status record only when completed or reopened
            if (status.equals("completed") || status.equals("reopened")) {
                userStatusObj.put("remark", remark);
            }
            userStatusObj.put("status", status);
            userStatusObj.put("timestamp", ServerValue.TIMESTAMP);
            updates.put(userStatusPath, userStatusObj);
        }

        // ---- 5) Push an update object into issues/.../updates (only when status != null) ----
        if (status != null) {
            // This reference only supplies a client-generated push key for the timeline entry;
            // nothing is written through it.
            DatabaseReference updatesRef = Helper.clientOrgRef(context)
                    .child(user.getOrganization())
                    .child("issues")
                    .child("progress")
                    .child(nuggetKey)
                    .child("updates");

            String updateKey = updatesRef.push().getKey();
            if (updateKey != null) {
                HashMap<String, Object> updateObj = new HashMap<>();
                if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty())
                    updateObj.put("name", user.getFirstName(false) + " " + user.getLastName(false));
                updateObj.put("type", "status");

                HashMap<String, Object> payloadMap = new HashMap<>();
                payloadMap.put("type", "text");
                // value is the new status
                payloadMap.put("value", status);
                // include remark only for completed/reopened
                if (status.equals("completed") || status.equals("reopened"))
                    payloadMap.put("remark", remark);

                HashMap<String, Object> payloadMapChild = new HashMap<>();
                payloadMapChild.put("0", payloadMap);

                updateObj.put("payload", payloadMapChild);
                updateObj.put("timestamp", ServerValue.TIMESTAMP);
                updateObj.put("userID", user.getKey());

                String updatePath = absolutePath + "/issues/progress/" + nuggetKey + "/updates/" + updateKey;
                updates.put(updatePath, updateObj);
            } else {
                Log.w("batchUpdateIssue", "Could not generate push key for issues/.../updates — status update omitted from batch.");
            }
        }

        // ---- 6) Finalize nugget record — only if `nugget` object is provided ----
        if (nugget != null) {
            // These paths use the nugget's own key, not nuggetKey, so the two arguments are
            // expected to name the same issue.
            String nuggetPath = absolutePath + "/nuggets/tasklist/" + nugget.getKey();
            // always mark who resolved and when
            updates.put(nuggetPath + "/resolvedBy", user.getKey());
            // The server fills in resolvedAt with its own time, the same as the other timestamps
            // in this batch.
            updates.put(nuggetPath + "/resolvedAt", ServerValue.TIMESTAMP);
            updates.put(nuggetPath + "/resolvedByUserName", user.getFirstName(false) + " " + user.getLastName(false));
            if (user.getDepartment() != null && !user.getDepartment().isEmpty())
                updates.put(nuggetPath + "/resolvedByUserDepartment", user.getDepartment());
            if (user.getDesignation() != null && !user.getDesignation().isEmpty())
                updates.put(nuggetPath + "/resolvedByUserDesignation", user.getDesignation());
            // comment holds reopenComment, or an empty string when reopenComment is null.
            updates.put(nuggetPath + "/comment", reopenComment == null ? "" : reopenComment);
            // always set status -> Closed then move to completed nodes
            updates.put(nuggetPath + "/status", "Closed");

            // ---- Record in completedTasks ----
            String currentUid = Helper.getUserUid(context);

            // completedTasks records the nugget under the current uid with its author,
            // classification type and three server timestamps.
            String completedTaskPath = absolutePath + "/completedTasks/" + currentUid + "/" + nugget.getKey();

            HashMap<String, Object> completedTaskVal = new HashMap<>();
            completedTaskVal.put("author", nugget.getAuthor());
            completedTaskVal.put("classificationType", nugget.getClassificationType());
            completedTaskVal.put("createdAt", ServerValue.TIMESTAMP);
            completedTaskVal.put("refreshedAt", ServerValue.TIMESTAMP);
            completedTaskVal.put("consumedAt", ServerValue.TIMESTAMP);
            updates.put(completedTaskPath, completedTaskVal);


            // ---- Remove from userFeed for current user ----
            String userFeedPath = absolutePath + "/userFeed/" + currentUid + "/" +
                    (nugget.getClassificationType() != null ? nugget.getClassificationType() : "")
                    + "/" + nugget.getKey();
            // Deleting userFeed/<uid>/<classificationType>/<key> takes the nugget off this user's
            // feed in the same atomic write that marks it Closed.
            updates.put(userFeedPath, null); // delete node
        }

        // ---- guard: do any updates? ----
        if (updates.isEmpty()) {
            // When remark, status and nugget are all null, nothing is queued and no write is
            // issued.
            Log.d("batchUpdateIssue", "No updates to perform.");
            return;
        }

        // As in the reopen batch, the outcome is only logged.
        rootRef.updateChildren(updates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("batchUpdateIssue", "Batch update successful");
                } else {
                    Log.e("batchUpdateIssue", "Batch update failed", task.getException());
                }
            }
        });
    }


    /**
     * Needs newIssueUpdateQuery to be set first. setNewIssueUpdateListener sets it and then calls
     * this method.
     */
    protected void createIssueUpdatesChildListener(){

        if (newIssueUpdateQuery == null){
            return;
        }

        newIssueUpdateChildListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Each child event converts the snapshot into a UserIssue, copies a String userId
                // field into uId, sets the child key and forwards the result. Any conversion or
                // cast failure is printed and that event is skipped.
                if (mIssueInterfaceListener != null) {

                    if (snapshot.getValue() != null) {
                        try {
                            UserIssue issueUpdate = snapshot.getValue(UserIssue.class);
                            HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();

                            if (issueUpdate != null && map.containsKey("userId") && map.get("userId") instanceof String) {
                                issueUpdate.setuId((String) map.get("userId"));
                            }

                            if (issueUpdate != null) {
                                issueUpdate.setKey(snapshot.getKey());
                                mIssueInterfaceListener.onNewIssueUpdateAdded(issueUpdate);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }

                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                if (mIssueInterfaceListener != null) {

                    if (snapshot.getValue() != null) {
                        try {
                            UserIssue issueUpdate = snapshot.getValue(UserIssue.class);
                            HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();

                            if (issueUpdate != null && map.containsKey("userId") && map.get("userId") instanceof String) {
                                issueUpdate.setuId((String) map.get("userId"));
                            }

                            if (issueUpdate != null) {
                                issueUpdate.setKey(snapshot.getKey());
                                mIssueInterfaceListener.onIssueChanged(issueUpdate);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }

                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                // A removed child's snapshot still holds its last value, so the removed entry is
                // rebuilt the same way as an added one.
                if (mIssueInterfaceListener != null) {

                    if (snapshot.getValue() != null) {
                        try {
                            UserIssue issueUpdate = snapshot.getValue(UserIssue.class);
                            HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();

                            if (issueUpdate != null && map.containsKey("userId") && map.get("userId") instanceof String) {
                                issueUpdate.setuId((String) map.get("userId"));
                            }

                            if (issueUpdate != null) {
                                issueUpdate.setKey(snapshot.getKey());
                                mIssueInterfaceListener.onIssueRemoved(issueUpdate);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }

                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        // The listener stays attached until removeNewIssueUpdateChildListener is called.
        newIssueUpdateQuery.addChildEventListener(newIssueUpdateChildListener);
    }


    /**
     * Resolves a role name for display from issues/issueUsers/<nuggetKey>. The result lands in the
     * static field asynchronously, and nothing is returned to the caller.
     */
    public void fetchIssueUsers(Context context, String nuggetKey) {
        // Reset before fetch so stale data doesn't persist across calls
        resolvedRoleName = null;

        // A single-value read, so later changes to the role node are not picked up until this
        // method runs again.
        final DatabaseReference rolesRef = getRoleSharingRef(context, nuggetKey);
        rolesRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.getValue() == null) {
                    // With no role node the name stays null, because it was cleared before the
                    // read.
                    return;
                }

                // Build the allowed role ids from the cached location roles
                final HashMap<String, HashMap<String, Object>> cache =
                        LocationRoleHelper.Companion.getLocationRolesMap();

                // The allowed set is the union of the inner-map keys of the cached location roles.
                // With no cache the set is empty and every entry below is skipped.
                final java.util.Set<String> allowed = new java.util.HashSet<>();
                if (cache != null) {
                    for (HashMap<String, Object> map : cache.values()) {
                        if (map != null) allowed.addAll(map.keySet());
                    }
                }

                final ArrayList<String> names = new ArrayList<>();

                for (com.google.firebase.database.DataSnapshot entry : snapshot.getChildren()) {
                    // Skips an entry that is not a map, lacks a String roleId, has a roleId
                    // outside the allowed set, or lacks a String roleName. Empty names are dropped
                    // as well.
                    if (!(entry.getValue() instanceof HashMap)) continue;

                    @SuppressWarnings("unchecked")
                    final HashMap<String, Object> roleMap = (HashMap<String, Object>) entry.getValue();

                    if (!roleMap.containsKey("roleId") || !(roleMap.get("roleId") instanceof String)) continue;
                    if (!allowed.contains((String) roleMap.get("roleId"))) continue;

                    if (!roleMap.containsKey("roleName") || !(roleMap.get("roleName") instanceof String)) continue;

                    final String roleName = (String) roleMap.get("roleName");
                    if (roleName != null && !roleName.isEmpty()) {
                        names.add(roleName);
                    }
                }

                if (!names.isEmpty()) {
                    // Sorting makes the choice independent of snapshot order. Roles Supervisor and
                    // Manager sort to Manager, Supervisor, so Manager is chosen. Duplicates do not
                    // matter, since only the first name is used.
                    java.util.Collections.sort(names);
                    setResolvedRoleName(names.get(0));
                    Log.d(TAG, "Resolved role name: " + getResolvedRoleName());
                }
            }

            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error) {
                Log.e(TAG, "fetchIssueUsers cancelled: " + error.getMessage());
            }
        });
    }

    /**
     * Decodes each URI into a full Bitmap through MediaStore and converts it with
     * BitmapHelper.toByteArray(bitmap, 50). A null or empty list gives an empty result.
     */
    public ArrayList<byte[]> getArrayOfByteArray(Context context, List<Uri> uriList) {

        ArrayList<byte[]> byteArrayList = new ArrayList<>();

        if (uriList != null && !uriList.isEmpty()) {

            for (Uri uri : uriList) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                    byte[] data = BitmapHelper.toByteArray(bitmap, 50);
                    byteArrayList.add(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return byteArrayList;

    }

    /**
     * Reads the newest limit entries once. The value listener removes itself on the first
     * snapshot; it is also kept in fields so removeIssueListeners can detach it if no snapshot has
     * arrived yet.
     */
    public Task<ArrayList<UserIssue>> getLatestUpdates(final Context context, int limit, String nuggetKey) {
        User user = DataUtils.getUser(context);

        // A listener from an earlier call that is still waiting for data is detached first, so
        // each instance has at most one pending latest-updates read.
        if (mLatestUpdatesQuery != null && mLatestUpdatesListener != null) {
            mLatestUpdatesQuery.removeEventListener(mLatestUpdatesListener);
        }

        // Push keys sort by creation time, so orderByKey with limitToLast(limit) gives the newest
        // limit entries, delivered oldest first. For example, limit 20 on 50 entries yields
        // entries 31 to 50.
        final Query updatesQuery = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetKey)
                .child("updates")
                .orderByKey()
                .limitToLast(limit);
        updatesQuery.keepSynced(true);
        mLatestUpdatesQuery = updatesQuery;
        final TaskCompletionSource<ArrayList<UserIssue>> tcs = new TaskCompletionSource<>();
        android.util.Log.d(TAG, "getLatestUpdates: issuing persistent read for " + nuggetKey);
        mLatestUpdatesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                android.util.Log.d(TAG, "getLatestUpdates onDataChange (issue=" + nuggetKey
                        + ", hasValue=" + (snapshot.getValue() != null)
                        + ", childCount=" + snapshot.getChildrenCount() + ")");
                updatesQuery.removeEventListener(this);
                // The fields are cleared only if they still point at this listener. A newer call
                // may already have replaced them, and clearing them then would lose the newer
                // pair.
                if (mLatestUpdatesListener == this) {
                    mLatestUpdatesListener = null;
                    mLatestUpdatesQuery = null;
                }

                final ArrayList<UserIssue> issueUpdateArrayList = new ArrayList<>();
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snap : snapshot.getChildren()){
                        // Each entry is converted on its own, so one bad entry is skipped without
                        // losing the rest.
                        try {
                            UserIssue userIssue = snap.getValue(UserIssue.class);
                            HashMap<String, Object> map = (HashMap<String, Object>) snap.getValue();

                            if(userIssue != null && map.containsKey("userId") && map.get("userId") instanceof String){
                                userIssue.setuId((String) map.get("userId"));
                            }


                            if (userIssue != null) {
                                userIssue.setKey(snap.getKey());
                                issueUpdateArrayList.add(userIssue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // trySetResult ignores a second result instead of throwing.
                tcs.trySetResult(issueUpdateArrayList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                android.util.Log.e(TAG, "getLatestUpdates onCancelled (issue=" + nuggetKey
                        + ", code=" + error.getCode()
                        + ", msg=" + error.getMessage()
                        + ", details=" + error.getDetails() + ")");
            }
        };

        updatesQuery.addValueEventListener(mLatestUpdatesListener);

        return tcs.getTask();
    }

    /**
     * Pages backwards. endAt(olderThan) includes the entry with key olderThan itself, so size + 1
     * entries are requested and that one is dropped. With size 10, up to 11 entries ending at
     * olderThan are read and up to 10 strictly older ones are returned.
     */
    public Task<ArrayList<UserIssue>> getOldUpdates (final Context context, int size, String olderThan, String nuggetKey){
        User user = DataUtils.getUser(context);

        final Query updatesQuery = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetKey)
                .child("updates")
                .orderByKey()
                .endAt(olderThan)
                .limitToLast(size + 1);
        updatesQuery.keepSynced(true);


        final TaskCompletionSource<ArrayList<UserIssue>> tcs = new TaskCompletionSource<>();
        final ArrayList<UserIssue> issueUpdateArrayList = new ArrayList<>();
        updatesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        UserIssue userIssue = snap.getValue(UserIssue.class);
                        HashMap<String, Object> map = (HashMap<String, Object>) snap.getValue();

                        if(userIssue != null && map.containsKey("userId") && map.get("userId") instanceof String){
                            userIssue.setuId((String) map.get("userId"));
                        }

                        if (userIssue != null) {
                            userIssue.setKey(snap.getKey());
                            if (!olderThan.equals(userIssue.getKey())) { // this prevents adding the old update (used as a key) which is loaded again.
                                issueUpdateArrayList.add(userIssue);
                            }
                        }
                    }
                }
                // Completes with an empty list when nothing older exists.
                tcs.setResult(issueUpdateArrayList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                tcs.setError(error.toException());
            }
        });
        return tcs.getTask();
    }

    /**
     * The path fetchIssueUsers reads: issues/issueUsers/<nuggetKey> under the user's organization.
     */
    protected DatabaseReference getRoleSharingRef(Context context, String nuggetKey) {
        User user = DataUtils.getUser(context);
        return Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("issueUsers")
                .child(nuggetKey);
    }

    /**
     * Attaches three persistent listeners for one issue: issue_status, this user's user_status and
     * issue_severity. removeIssueListeners detaches them. A second call attaches another set, and
     * the fields then hold only the newest.
     */
    public void initFbInstance(String nuggetKey, Context context){
        this.setIssueStatusReference(nuggetKey, context);
        this.setUserStatusReference(nuggetKey, context);
        this.setIssueSeverityReference(nuggetKey, context);
    }

    /**
     * Pushes one request under statusChangeRequests at the database root, outside the organization
     * node. The completion callback only logs, whether or not the write succeeded.
     */
    public void raiseIssueNotificationRequest(final Context context, String nuggetKey, String status) {


        User user = DataUtils.getUser(context);
        HashMap<String, Object> request = new HashMap<>();
        request.put("type", "issue");
        request.put("status", status);
        request.put("userId", user.getKey());
        request.put("nuggetId", nuggetKey);
        request.put("userName", user.getFirstName(false) + " " + user.getLastName(false));
        request.put("organization", user.getOrganization());

        DatabaseReference statusChangeRequestRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("statusChangeRequests");

        statusChangeRequestRef.push()
                .setValue(request)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                        Log.d("Notification request", "raised request");
                    }
                });

    }

    /**
     * Merges reopenedComment and status open into nuggets/tasklist/<key>. These are the same two
     * fields batchUpdateForReopen writes for issues, here done as a separate write.
     */
    public void recordReopened(Context context, Nugget nugget, String comment) {

        User user = DataUtils.getUser(context);

        DatabaseReference dbTaskRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nugget.getKey());

        HashMap<String, Object> dataToUpdate = new HashMap<>();


        dataToUpdate.put("reopenedComment", comment);
        dataToUpdate.put("status", "open");


        dbTaskRef.updateChildren(dataToUpdate);

    }

    /**
     * Merges the resolution fields into nuggets/tasklist/<key>. Department and designation are
     * written only when they are not empty, and status becomes Closed.
     */
    public void recordResolved(Context context, Nugget nugget, String comment) {

        User user = DataUtils.getUser(context);

        DatabaseReference dbTaskRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nugget.getKey());

        HashMap<String, Object> dataToUpdate = new HashMap<>();

        dataToUpdate.put("resolvedBy", user.getKey());
        dataToUpdate.put("resolvedAt", ServerValue.TIMESTAMP);//current time in server
        dataToUpdate.put("resolvedByUserName",user.getFirstName(false) + " " + user.getLastName(false));
        if(!user.getDepartment().equals(""))dataToUpdate.put("resolvedByUserDepartment",user.getDepartment());
        if(!user.getDesignation().equals(""))dataToUpdate.put("resolvedByUserDesignation",user.getDesignation());
        dataToUpdate.put("comment", comment);
        dataToUpdate.put("status", "Closed");


        dbTaskRef.updateChildren(dataToUpdate);


    }

    public void removeAudioListener() {
        mAudioListener = null;
    }

    public void removeImageListener() {
        mImageListener = null;
    }

    /**
     * Clears the receiver first, so any event still in flight finds no listener. The timeline
     * child listener and the form listeners have their own remove methods and are not touched
     * here.
     */
    public void removeIssueListeners(){
        mIssueInterfaceListener = null;

        if (mIssueStatusQuery != null && mIssueStatusListener != null){
            mIssueStatusQuery.removeEventListener(mIssueStatusListener);
        }

        if (mUserStatusQuery != null && mUserStatusListener != null){
            mUserStatusQuery.removeEventListener(mUserStatusListener);
        }

        if (mIssueSeverityRef != null && mIssueSeverityListener != null){
            mIssueSeverityRef.removeEventListener(mIssueSeverityListener);
        }

        if (mLatestUpdatesQuery != null && mLatestUpdatesListener != null){
            mLatestUpdatesQuery.removeEventListener(mLatestUpdatesListener);
            // The fields are cleared so getLatestUpdates' own cleanup and any later call find
            // nothing left to detach.
            mLatestUpdatesQuery = null;
            mLatestUpdatesListener = null;
        }

    }

    public void removeLatestCloseFormListener(){
        if (mLatestCloseFormQuery != null && mLatestCloseFormListener != null){
            mLatestCloseFormQuery.removeEventListener(mLatestCloseFormListener);
        }
    }

    public void removeLatestCreateFormListener(){
        if (mLatestCreateFormQuery != null && mLatestCreateFormListener != null){
            mLatestCreateFormQuery.removeEventListener(mLatestCreateFormListener);
        }
    }

    public void removeNewIssueUpdateChildListener(){
        if(newIssueUpdateQuery != null){
            newIssueUpdateQuery.removeEventListener(newIssueUpdateChildListener);
        }
    }

    public void removeVideoListener() {
        mVideoListener = null;
    }

    /**
     * issue_status is read as a String, and a missing node is reported as "NA".
     */
    protected void setIssueStatusListener(){
        if (mIssueStatusQuery != null) {
            mIssueStatusListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(mIssueInterfaceListener != null){
                        if (snapshot.getValue() != null) {
                            mIssueInterfaceListener.onIssueStatusChanged((String) snapshot.getValue());
                        } else {
                            mIssueInterfaceListener.onIssueStatusChanged("NA");
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            mIssueStatusQuery.addValueEventListener(mIssueStatusListener);
        }
    }

    /**
     * keepSynced keeps issue_status cached and current, even while no listener is attached.
     */
    protected void setIssueStatusReference(String nuggetKey, Context context) {

        User user = DataUtils.getUser(context);

        mIssueStatusQuery = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetKey)
                .child("issue_status");
        mIssueStatusQuery.keepSynced(true);

        setIssueStatusListener();
    }

    /**
     * Watches nuggets/tasklist/<key>/latestCloseFormInfo. A value that is not a map, including a
     * missing node, is ignored, so removal of the node is not reported.
     */
    public void setListenerForLatestCloseForm(String nuggetKey, Context context,
                                              LatestFormListener latestFormListener) {


        User user = DataUtils.getUser(context);

        mLatestCloseFormQuery = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nuggetKey)
                .child("latestCloseFormInfo");

        mLatestCloseFormListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() instanceof HashMap){
                    latestFormListener.onCloseFormUpdated(
                            (HashMap<String, Object>) snapshot.getValue()
                    );
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        mLatestCloseFormQuery.addValueEventListener(mLatestCloseFormListener);
    }

    /**
     * Works like the close-form listener but watches latestCreateFormInfo; non-map values are
     * ignored in the same way.
     */
    public void setListenerForLatestCreateForm(String nuggetKey, Context context,
                                              LatestFormListener latestFormListener) {


        User user = DataUtils.getUser(context);

        mLatestCreateFormQuery = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasklist")
                .child(nuggetKey)
                .child("latestCreateFormInfo");

        mLatestCreateFormListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() instanceof HashMap){
                    latestFormListener.onCreateFormUpdated(
                            (HashMap<String, Object>) snapshot.getValue()
                    );
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        mLatestCreateFormQuery.addValueEventListener(mLatestCreateFormListener);
    }

    /**
     * With keyToStartAt, startAt is inclusive, so the entry with that key arrives again as an
     * added child along with every newer one. Without it, every existing entry arrives as added
     * before any new ones.
     */
    public void setNewIssueUpdateListener(Context context, String nuggetKey, String keyToStartAt){
        User user = DataUtils.getUser(context);

        newIssueUpdateQuery = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetKey)
                .child("updates");

        if(keyToStartAt!= null && !keyToStartAt.isEmpty()){
            newIssueUpdateQuery = newIssueUpdateQuery
                    .orderByKey()
                    .startAt(keyToStartAt);

        }
        // Keeps the timeline cached for offline reads while the child listener is attached.
        newIssueUpdateQuery.keepSynced(true);

        createIssueUpdatesChildListener();

    }

    /**
     * Passes the user_status entry on as a raw map, or as null when the user has none.
     */
    protected void setUserStatusListener(){
        if (mUserStatusQuery != null) {
            mUserStatusListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(mIssueInterfaceListener != null) {
                        if (snapshot.getValue() != null) {
                            HashMap<String, Object> userStatusMap = (HashMap<String, Object>) snapshot.getValue();
                            mIssueInterfaceListener.onUserStatusChanged(userStatusMap);
                        } else {
                            mIssueInterfaceListener.onUserStatusChanged(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };

            mUserStatusQuery.addValueEventListener(mUserStatusListener);
        }
    }

    /**
     * The path ends at this user's key, so only the signed-in user's status is watched.
     */
    protected void setUserStatusReference(String nuggetKey, Context context){

        User user = DataUtils.getUser(context);

        mUserStatusQuery = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetKey)
                .child("user_status")
                .child(user.getKey());
        mUserStatusQuery.keepSynced(true);

        setUserStatusListener();
    }

    /**
     * Passes fixed arguments to GamificationPopupUtils and ignores the OK click.
     */
    public void showGamificationPopup(Context context, Nugget nugget) {
        GamificationPopupUtils.showGamificationAlert(
                context,
                nugget,
                "toast",
                context.getString(AppResources.string.gam_issue_update),
                "updated",
                new GamificationPopupUtils.GamificationPopupListener() {
                    @Override
                    public void onOkClicked() {
                    }
                }
        );
    }

    /**
     * Builds a minimal Nugget with only key, classification and type set, which is all the popup
     * call is given.
     */
    protected void showGamificationPopupForImageUpdate(Context context, String nuggetId) {
        Nugget nugget = new Nugget();
        nugget.setKey(nuggetId);
        nugget.setClassificationType("tasklist");
        nugget.setType("incident-image-text");
        showGamificationPopup(context, nugget);
    }

    /**
     * Copies only title, description and location from issueDetailsMap into a single payload
     * element. Other keys are ignored, and missing ones become nulls that are not stored.
     */
    public void updateIssueDetail(Context context, String nuggetKey, HashMap<String, Object> issueDetailsMap) {
        User user = DataUtils.getUser(context);

        HashMap<String, Object> issueDetailMap = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty())
            issueDetailMap.put("name", getDisplayName(user));
        issueDetailMap.put("timestamp", ServerValue.TIMESTAMP);
        issueDetailMap.put("type", "details");
        issueDetailMap.put("userID", user.getKey());

        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("title", issueDetailsMap.get("title"));
        payloadMap.put("description", issueDetailsMap.get("description"));
        payloadMap.put("location", issueDetailsMap.get("location"));

        ArrayList<HashMap<String, Object>> imageList;

        imageList = new ArrayList<>();
        imageList.add(0, payloadMap);
        issueDetailMap.put("payload", imageList);

        Helper.clientOrgRef(context).child(user.getOrganization()).child("issues").child("progress").child(nuggetKey).child("updates").push().setValue(issueDetailMap);
    }

    /**
     * Delegates with updateImageReopenPayload set to false, so only the resolved payload can
     * change.
     */
    public void updateIssueImageDetail(Context context, String nuggetKey, ArrayList<HashMap<String, Object>> postMap, boolean updateImageResolvedPayload) {
        updateIssueImageDetail(context,nuggetKey,postMap,updateImageResolvedPayload,false);
    }

    public void updateIssueMediaDetail(Context context, String nuggetKey, HashMap<String, Object> postMap, boolean updateImageResolvedPayload) {
        updateIssueMediaDetail(context,nuggetKey,postMap,updateImageResolvedPayload,false);
    }

    /**
     * Replaces the single issue_remark value; nothing is appended to the timeline.
     */
    public void updateIssueRemark(Context context, String nuggetKey, String remark){
        User user = DataUtils.getUser(context);

        DatabaseReference issueRefRemark = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetKey)
                .child("issue_remark");
        issueRefRemark.setValue(remark);

    }

    /**
     * Makes three separate writes: issue_status, a status entry on the timeline, and this user's
     * user_status. batchUpdateOnCompletion covers the same nodes in one atomic write.
     */
    public void updateIssueStatus(Context context, String nuggetKey, String status, String remark) {
        User user = DataUtils.getUser(context);

        DatabaseReference issueRefStatus = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetKey)
                .child("issue_status");
        issueRefStatus.setValue(status);

        updateStatus(context, nuggetKey, status, remark);
        updateUserStatus(context, nuggetKey, status, remark);

    }

    /**
     * The key "reopenedPayload/images" contains a slash, so updateChildren replaces only that
     * nested path and leaves other fields of reopenedPayload in place.
     */
    protected void updateReopenedPayloadInIssueNugget(Context context, String nuggetId, ArrayList<HashMap<String, Object>> payload){

        String org = DataUtils.getOrganization(context);

        DatabaseReference dbTaskRef = Helper.clientOrgRef(context).child(org).child("nuggets").child("tasklist")
                .child(nuggetId);

        HashMap<String, Object> dataToUpdate = new HashMap<>();
        dataToUpdate.put("reopenedPayload/images", payload);


        dbTaskRef.updateChildren(dataToUpdate);

    }

    /**
     * Same as the reopened variant: only resolvedPayload/images is replaced with the given list.
     */
    protected void updateResolvedPayloadInIssueNugget(Context context, String nuggetId, ArrayList<HashMap<String, Object>> payload){
        String org = DataUtils.getOrganization(context);

        DatabaseReference dbTaskRef = Helper.clientOrgRef(context).child(org).child("nuggets").child("tasklist")
                .child(nuggetId);

        HashMap<String, Object> dataToUpdate = new HashMap<>();
        dataToUpdate.put("resolvedPayload/images", payload);


        dbTaskRef.updateChildren(dataToUpdate);

    }

    /**
     * The remark is attached to the payload only for completed or reopened; any other status
     * records just the value.
     */
    protected void updateStatus(Context context, String nuggetKey, String status, String remark) {
        User user = DataUtils.getUser(context);

        DatabaseReference issueUpdateRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetKey)
                .child("updates");

        HashMap<String, Object> issueUpdateMap = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty())
            issueUpdateMap.put("name", getDisplayName(user));
        issueUpdateMap.put("type", "status");

        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("type", "text");
        payloadMap.put("value", status);
        if (status.equals("completed") || status.equals("reopened")) payloadMap.put("remark", remark);

        HashMap<String, Object> payloadMapChild = new HashMap<>();
        payloadMapChild.put("0", payloadMap);

        issueUpdateMap.put("payload", payloadMapChild);
        issueUpdateMap.put("timestamp", ServerValue.TIMESTAMP);
        issueUpdateMap.put("userID", user.getKey());

        issueUpdateRef.push().setValue(issueUpdateMap);
    }

    /**
     * Writes nuggets/tasks/<key>/progress, the task counterpart of issue_status. No timeline entry
     * is made.
     */
    public void updateTaskStatus(Context context, Nugget nugget, String status) {
        User user = DataUtils.getUser(context);

        DatabaseReference issueRefStatus = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("nuggets")
                .child("tasks")
                .child(nugget.getKey())
                .child("progress");
        issueRefStatus.setValue(status);
    }

    /**
     * setValue replaces the whole entry. A remark saved with an earlier completed or reopened
     * status is therefore dropped when a later status carries none.
     */
    protected void updateUserStatus(Context context, String nuggetKey, String status, String remark) {
        User user = DataUtils.getUser(context);

        DatabaseReference issueUserStatusRef = Helper.clientOrgRef(context)
                .child(user.getOrganization())
                .child("issues")
                .child("progress")
                .child(nuggetKey)
                .child("user_status")
                .child(user.getKey());

        HashMap<String, Object> userStatusMap = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty())
            userStatusMap.put("name", getDisplayName(user));
        if (status.equals("completed") || status.equals("reopened")) userStatusMap.put("remark", remark);
        userStatusMap.put("status", status);
        userStatusMap.put("timestamp", ServerValue.TIMESTAMP);

        issueUserStatusRef.setValue(userStatusMap);

    }



    /**
     * Uploads to <bucket>/<org>/<uid>/<nuggetKey>_audio_<millis>.m4a, so uploads at different
     * milliseconds get different names. The task is returned so the caller can pause or cancel it.
     */
    public UploadTask uploadAudio(final Context context, final String nuggetKey, byte[] audioFile, final long length) {

        final FirebaseOptions opts = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User finalUser = DataUtils.getUser(context);

        final StorageReference mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + opts.getStorageBucket()).child(finalUser.getOrganization()).child(Helper.getUserUid(context)).child(nuggetKey + "_audio_" + (new Date()).getTime() + ".m4a");
        final UploadTask uploadTask = mStorageRef.putBytes(audioFile);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (mAudioListener != null) {
                    // Progress is a percentage; 512 of 2048 bytes gives 25.0.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                            .getTotalByteCount();
                    mAudioListener.onMediaUploadProgress(progress);
                }
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (mAudioListener != null) {
                    // The listener receives a pause as a cancellation.
                    mAudioListener.onMediaUploadCancelled();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mAudioListener != null) {
                    mAudioListener.onMediaUploadError();
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (mAudioListener != null) {
                    mAudioListener.onMediaUploadCancelled();
                }
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                // The URL lookup is chained after the upload. The failure listener that follows
                // sits on this chained task, which fails when either the upload or the lookup
                // fails.
                return mStorageRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mAudioListener != null) {
                    mAudioListener.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String fileUrl = uri.toString();

                final HashMap<String, Object> audioMap = new HashMap<>();
                audioMap.put("bucket", opts.getStorageBucket());
                audioMap.put("contentType", "audio/x-m4a");
                audioMap.put("length", length);
                audioMap.put("size", audioFile.length);
                audioMap.put("url", fileUrl);
                audioMap.put("type", "audio");

                final DatabaseReference dbUpdateRef = Helper.clientOrgRef(context).child(finalUser.getOrganization()).child("issues").child("progress")
                        .child(nuggetKey).child("updates");


                final HashMap<String, Object> issueUpdate = new HashMap<>();
                final HashMap<String, Object> payloadMap = new HashMap<>();
                payloadMap.put("0", audioMap);
                if (finalUser.getFirstName() != null && !finalUser.getFirstName().isEmpty())
                    issueUpdate.put("name", getDisplayName(finalUser));
                issueUpdate.put("type", "audio");
                issueUpdate.put("payload", payloadMap);
                issueUpdate.put("timestamp", ServerValue.TIMESTAMP);
                issueUpdate.put("userID", finalUser.getKey());

                // onMediaUploaded fires only after the timeline entry is written, and it receives
                // the audio map, not the entry.
                dbUpdateRef.push().setValue(issueUpdate, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (mAudioListener != null) {
                            if (databaseError != null) {
                                mAudioListener.onMediaUploadError();
                            } else {
                                mAudioListener.onMediaUploaded(audioMap);
                            }
                        }
                    }
                });
            }
        });

        return uploadTask;
    }

    /**
     * Picks the transport with MediaUploadConfig.INSTANCE.selectVideoUploadUrl(): the multipart
     * endpoint when true, Firebase Storage otherwise. Both end in the same timeline write, a
     * notification request and, unless isIssueClose, a popup. Neither path reports to
     * mAudioListener.
     */
    public void uploadAudioOffline(final Context context, final String nuggetKey, byte[] audioFile, final long length, final boolean isIssueClose) {

        final FirebaseOptions opts = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();



        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()){
            uploadFileInMultiPart(context, nuggetKey, 0,audioFile, opts.getStorageBucket(), new MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> audioMap) {
                    // length is added here because the map from uploadFileInMultiPart has no
                    // length field.
                    audioMap.put("length", length);
                    updateIssueMediaDetail(context, nuggetKey, audioMap, false);
                    raiseIssueNotificationRequest(context, nuggetKey, "updated");

                    // gamification code
                    if(!isIssueClose){
                        Nugget nugget = new Nugget();
                        nugget.setKey(nuggetKey);
                        nugget.setClassificationType("tasklist");
                        nugget.setType("incident-audio-only");
                        showGamificationPopup(context,nugget);
                    }

                }
            },".m4a","audio","audio/x-m4a");
        }else {
            final User user = DataUtils.getUser(context);
            final StorageReference mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + opts.getStorageBucket()).child(user.getOrganization()).child(Helper.getUserUid(context)).child(nuggetKey + "_audio_" + (new Date()).getTime() + ".m4a");

            mStorageRef.putBytes(audioFile).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                    return mStorageRef.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    String fileUrl = uri.toString();

                    final HashMap<String, Object> audioMap = new HashMap<>();
                    audioMap.put("bucket", opts.getStorageBucket());
                    audioMap.put("contentType", "audio/x-m4a");
                    audioMap.put("length", length);
                    audioMap.put("size", audioFile.length);
                    audioMap.put("url", fileUrl);
                    audioMap.put("type", "audio");

                    updateIssueMediaDetail(context, nuggetKey, audioMap, false);
                    raiseIssueNotificationRequest(context, nuggetKey, "updated");

                    // gamification code
                    if(!isIssueClose){
                        Nugget nugget = new Nugget();
                        nugget.setKey(nuggetKey);
                        nugget.setClassificationType("tasklist");
                        nugget.setType("incident-audio-only");
                        showGamificationPopup(context,nugget);
                    }
                }
            });
        }


    }

    /**
     * Sends the bytes to MediaFileUplaodApi under a name built from org, uid, nuggetKey, type,
     * index and the current milliseconds. On success the returned URL becomes the file map that
     * the timeline writers store.
     */
    public void uploadFileInMultiPart(Context context,String nuggetKey,int index,
                                      byte[] fileByteArray,final String bucketName ,
                                      final MultipartUploadSuccess multipartUploadSuccess,
                                      final String fileExtension,final String fileType,final String mimeType){
        MediaFileUplaodApi mediaUploadApi =new MediaFileUplaodApi();
        final User finalUser = DataUtils.getUser(context);


        // Index and milliseconds are joined with no separator: index 2 at time 123 with .jpg ends
        // in _image_2123.jpg.
        final String imageName = finalUser.getOrganization() + Helper.getUserUid(context)+nuggetKey+"_"+fileType+"_"+index + (new Date()).getTime()+fileExtension;

        MediaFileUplaodApi.FileUploadListener fileUploadListener;
        fileUploadListener = new MediaFileUplaodApi.FileUploadListener() {
            @Override
            public void onFileUploadSuccess(@NotNull String resultData) {

                // bucket only records the name passed in; size is the byte array's length.
                HashMap<String, Object> fileMap = new HashMap<>();
                fileMap.put("bucket", bucketName);
                fileMap.put("contentType", mimeType);
                fileMap.put("size", fileByteArray.length);
                fileMap.put("url", resultData);
                fileMap.put("type", fileType);
                multipartUploadSuccess.onDataSuccess(fileMap);

            }

            // A failure is passed back through onDataFailure; onDataSuccess runs only after a
            // successful upload.
            @Override
            public void onFileUploadFailed() {
                multipartUploadSuccess.onDataFailure();
            }
        };
        mediaUploadApi.multipartRequest(context, imageName, null, fileByteArray, mimeType, fileUploadListener);
    }


    /**
     * Single-image counterpart of uploadAudio. It uploads a JPEG named
     * <nuggetKey>_image_<millis>.jpg, reports to mImageListener and writes one image entry on the
     * timeline.
     */
    public UploadTask uploadImage(final Context context, final String nuggetKey, byte[] imageFile, int index) {
        final FirebaseOptions opts = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User finalUser = DataUtils.getUser(context);

        final StorageReference mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + opts.getStorageBucket()).child(finalUser.getOrganization()).child(Helper.getUserUid(context)).child(nuggetKey + "_image_" + (new Date()).getTime() + ".jpg");
        final UploadTask uploadTask = mStorageRef.putBytes(imageFile);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (mImageListener != null) {
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                            .getTotalByteCount();
                    mImageListener.onMediaUploadProgress(progress);
                }
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (mImageListener != null) {
                    mImageListener.onMediaUploadCancelled();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mImageListener != null) {
                    mImageListener.onMediaUploadError();
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (mImageListener != null) {
                    mImageListener.onMediaUploadCancelled();
                }
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                return mStorageRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mImageListener != null) {
                    mImageListener.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                // If the task is paused when the URL arrives, nothing is written, in line with the
                // cancellation already reported on pause.
                if (uploadTask.isPaused()) return;

                String fileUrl = uri.toString();

                final HashMap<String, Object> imageMap = new HashMap<>();
                imageMap.put("bucket", opts.getStorageBucket());
                imageMap.put("contentType", "image/jpeg");
                imageMap.put("size", imageFile.length);
                imageMap.put("url", fileUrl);
                imageMap.put("type", "image");

                final DatabaseReference dbUpdateRef = Helper.clientOrgRef(context).child(finalUser.getOrganization()).child("issues").child("progress")
                        .child(nuggetKey).child("updates");


                final HashMap<String, Object> issueUpdate = new HashMap<>();
                final HashMap<String, Object> payloadMap = new HashMap<>();
                payloadMap.put("0", imageMap);
                if (finalUser.getFirstName() != null && !finalUser.getFirstName().isEmpty())
                    issueUpdate.put("name", getDisplayName(finalUser));
                issueUpdate.put("type", "image");
                issueUpdate.put("payload", payloadMap);
                issueUpdate.put("timestamp", ServerValue.TIMESTAMP);
                issueUpdate.put("userID", finalUser.getKey());

                dbUpdateRef.push().setValue(issueUpdate, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (mImageListener != null) {
                            if (databaseError != null) {
                                mImageListener.onMediaUploadError();
                            } else {
                                mImageListener.onMediaUploaded(imageMap);
                            }
                        }
                    }
                });
            }
        });

        return uploadTask;
    }

    /**
     * Resolves with the image's file map without writing to the database; the caller stores it. In
     * either transport, a failed upload sets the task's error.
     */
    protected Task<HashMap<String, Object>> uploadImageOffline(final Context context, final String nuggetKey, byte[] imageFile, final int index){

        final FirebaseOptions opts = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();
        // Uses the same transport choice as the other offline uploads. The database is left to the
        // caller.
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()){
            uploadFileInMultiPart(context,nuggetKey,index,imageFile,opts.getStorageBucket(), new MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> imageMap) {
                    tcs.setResult(imageMap);
                }

                @Override
                public void onDataFailure() {
                    tcs.setError(new Exception("Image upload failed"));
                }
            },".jpg","image","image/jpeg");
        }else {
            // The index in the name keeps the images of one batch apart even when they start in
            // the same millisecond.
            final StorageReference mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + opts.getStorageBucket()).child(user.getOrganization()).child(Helper.getUserUid(context)).child(nuggetKey+"_image_"+index+"_" + (new Date()).getTime() + ".jpg");

            mStorageRef.putBytes(imageFile).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                    return mStorageRef.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {


                    String fileUrl = uri.toString();

                    final HashMap<String, Object> imageMap = new HashMap<>();
                    imageMap.put("bucket", opts.getStorageBucket());
                    imageMap.put("contentType", "image/jpeg");
                    imageMap.put("size", imageFile.length);
                    imageMap.put("url", fileUrl);
                    imageMap.put("type", "image");

                    tcs.setResult(imageMap);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    tcs.setError(e);
                }
            });
        }
        return tcs.getTask();

    }

    /**
     * Passes isIssueClose as updateImageResolvedPayload, so closing an issue also stores the
     * images as the resolved payload and skips the popup.
     */
    public void uploadImagesRemote(final Context context, final String nuggetKey, final ArrayList<byte[]> bytesArrayList, final boolean isIssueClose) {

        uploadImage(context, nuggetKey, bytesArrayList, isIssueClose, false);

    }

    /**
     * Only uploads. Unlike uploadImage, it writes no timeline entry and hands the file map to
     * mImageListener; when that listener is null, the map is discarded.
     */
    public UploadTask uploadMultipleImage(final Context context, final String nuggetKey, byte[] imageFile, final int index) {
        final FirebaseOptions opts = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);

        final StorageReference mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + opts.getStorageBucket()).child(user.getOrganization()).child(Helper.getUserUid(context)).child(nuggetKey+"_image_"+index+"_" + (new Date()).getTime() + ".jpg");
        final UploadTask uploadTask = mStorageRef.putBytes(imageFile);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (mImageListener != null) {
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                            .getTotalByteCount();
                    mImageListener.onMediaUploadProgress(progress);
                }
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (mImageListener != null) {
                    mImageListener.onMediaUploadCancelled();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mImageListener != null) {
                    mImageListener.onMediaUploadError();
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (mImageListener != null) {
                    mImageListener.onMediaUploadCancelled();
                }
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                return mStorageRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mImageListener != null) {
                    mImageListener.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                // The map is built only if the upload is not paused and a listener is there to
                // receive it.
                if (uploadTask.isPaused() || mImageListener == null) return;

                String fileUrl = uri.toString();

                final HashMap<String, Object> imageMap = new HashMap<>();
                imageMap.put("bucket", opts.getStorageBucket());
                imageMap.put("contentType", "image/jpeg");
                imageMap.put("size", imageFile.length);
                imageMap.put("url", fileUrl);
                imageMap.put("type", "image");
                mImageListener.onMediaUploaded(imageMap);

            }
        });

        return uploadTask;
    }

    /**
     * Uses two transports as elsewhere. In both, the notification request is raised before the
     * timeline write completes, and mPDFListener receives onMediaUploaded with a map that carries
     * pdfTitle.
     */
    public void uploadPDF(final Context context, final String nuggetKey, Uri pdfFile, final String fileName, final long fileSize) {

        final FirebaseOptions opts = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User finalUser = DataUtils.getUser(context);

        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()){
            // Starts empty and is replaced once the whole stream has been read.
            byte[] fileByteArray = new byte[0];
            // The multipart path reads the whole file into memory first. A file that cannot be
            // opened or read reports an error and stops before any upload.
            try (InputStream iStream = context.getContentResolver().openInputStream(pdfFile)) {
                fileByteArray = FileHelper.getByteArrayFromInputStream(iStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (mPDFListener != null) {
                    mPDFListener.onMediaUploadError();
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
                if (mPDFListener != null) {
                    mPDFListener.onMediaUploadError();
                }
                return;
            }

            uploadFileInMultiPart(context,nuggetKey,0,fileByteArray,opts.getStorageBucket(), new MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> result) {
                    result.put("pdfTitle", fileName);

                    DatabaseReference dbUpdateRef = Helper.clientOrgRef(context).child(finalUser.getOrganization()).child("issues").child("progress")
                            .child(nuggetKey).child("updates");
                    final HashMap<String, Object> issueUpdate = new HashMap<>();
                    final HashMap<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("0", result);
                    if (finalUser.getFirstName() != null && !finalUser.getFirstName().isEmpty())
                        issueUpdate.put("name", getDisplayName(finalUser));
                    issueUpdate.put("type", "pdf");
                    issueUpdate.put("payload", payloadMap);
                    issueUpdate.put("timestamp", ServerValue.TIMESTAMP);
                    issueUpdate.put("userID", finalUser.getKey());

                    raiseIssueNotificationRequest(context, nuggetKey, "updated");
                    dbUpdateRef.push().setValue(issueUpdate, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            if (mPDFListener != null) {
                                if (databaseError != null) {
                                    mPDFListener.onMediaUploadError();
                                } else {
                                    mPDFListener.onMediaUploaded(result);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onDataFailure() {
                    if (mPDFListener != null) {
                        mPDFListener.onMediaUploadError();
                    }
                }
            },".pdf","pdf","application/pdf");
        }else {
            // These are custom metadata entries on the Storage object, separate from its content
            // type field.
            final StorageMetadata metadata = new StorageMetadata.Builder()
                    .setCustomMetadata("bucket", opts.getStorageBucket())
                    .setCustomMetadata("contentType", "application/pdf")
                    .setCustomMetadata("size", fileSize + "").
                            build();




            StorageReference mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + opts.getStorageBucket()).child(finalUser.getOrganization()).child(Helper.getUserUid(context)).child(nuggetKey + "_pdf_" + (new Date()).getTime() + ".pdf");
            // putFile streams from the URI instead of taking a byte array, so the file is not read
            // into memory here.
            final UploadTask uploadTask = mStorageRef.putFile(pdfFile, metadata);
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    if (mPDFListener != null) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                .getTotalByteCount();
                        mPDFListener.onMediaUploadProgress(progress);
                    }
                }
            }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    if (mPDFListener != null) {
                        mPDFListener.onMediaUploadCancelled();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (mPDFListener != null) {
                        mPDFListener.onMediaUploadError();
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    if (mPDFListener != null) {
                        mPDFListener.onMediaUploadCancelled();
                    }
                }
            }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                    return mStorageRef.getDownloadUrl();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (mPDFListener != null) {
                        mPDFListener.onMediaUploadError();
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {

                    if (uploadTask.isPaused()) return;

                    String fileUrl = uri.toString();

                    final HashMap<String, Object> pdfMap = new HashMap<>();
                    pdfMap.put("bucket", opts.getStorageBucket());
                    pdfMap.put("contentType", "application/pdf");
                    // size here is the caller's fileSize, not a count taken from the upload.
                    pdfMap.put("size", fileSize);
                    pdfMap.put("url", fileUrl);
                    pdfMap.put("type", "pdf");
                    //attaching filename to the pdf map
                    pdfMap.put("pdfTitle", fileName);

                    final DatabaseReference dbUpdateRef = Helper.clientOrgRef(context).child(finalUser.getOrganization()).child("issues").child("progress")
                            .child(nuggetKey).child("updates");


                    final HashMap<String, Object> issueUpdate = new HashMap<>();
                    final HashMap<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("0", pdfMap);
                    if (finalUser.getFirstName() != null && !finalUser.getFirstName().isEmpty())
                        issueUpdate.put("name", getDisplayName(finalUser));
                    issueUpdate.put("type", "pdf");
                    issueUpdate.put("payload", payloadMap);
                    issueUpdate.put("timestamp", ServerValue.TIMESTAMP);
                    issueUpdate.put("userID", finalUser.getKey());

                    raiseIssueNotificationRequest(context, nuggetKey, "updated");
                    dbUpdateRef.push().setValue(issueUpdate, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            if (mPDFListener != null) {
                                if (databaseError != null) {
                                    mPDFListener.onMediaUploadError();
                                } else {
                                    mPDFListener.onMediaUploaded(pdfMap);
                                }
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Sets video/mp4 as the Storage object's content type through metadata; otherwise it follows
     * uploadAudio with mVideoListener.
     */
    public UploadTask uploadVideo(final Context context, final String nuggetKey, byte[] videoFile) {
        final FirebaseOptions opts = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User finalUser = DataUtils.getUser(context);

        final StorageReference mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + opts.getStorageBucket()).child(finalUser.getOrganization()).child(Helper.getUserUid(context)).child(nuggetKey + "_video_" + (new Date()).getTime() + ".mp4");
        final StorageMetadata.Builder builder = new StorageMetadata.Builder();
        builder.setContentType("video/mp4");
        final StorageMetadata metadata = builder.build();
        final UploadTask uploadTask = mStorageRef.putBytes(videoFile, metadata);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (mVideoListener != null) {
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                            .getTotalByteCount();
                    mVideoListener.onMediaUploadProgress(progress);
                }
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (mVideoListener != null) {
                    mVideoListener.onMediaUploadCancelled();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mVideoListener != null) {
                    mVideoListener.onMediaUploadError();
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (mVideoListener != null) {
                    mVideoListener.onMediaUploadCancelled();
                }
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                return mStorageRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mVideoListener != null) {
                    mVideoListener.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String fileUrl = uri.toString();

                final HashMap<String, Object> videoMap = new HashMap<>();
                videoMap.put("bucket", opts.getStorageBucket());
                videoMap.put("contentType", "video/mp4");
                videoMap.put("size", videoFile.length);
                videoMap.put("url", fileUrl);
                videoMap.put("type", "video");

                final DatabaseReference dbUpdateRef = Helper.clientOrgRef(context).child(finalUser.getOrganization()).child("issues").child("progress")
                        .child(nuggetKey).child("updates");


                final HashMap<String, Object> issueUpdate = new HashMap<>();
                final HashMap<String, Object> payloadMap = new HashMap<>();
                payloadMap.put("0", videoMap);
                if (finalUser.getFirstName() != null && !finalUser.getFirstName().isEmpty())
                    issueUpdate.put("name", getDisplayName(finalUser));
                issueUpdate.put("type", "video");
                issueUpdate.put("payload", payloadMap);
                issueUpdate.put("timestamp", ServerValue.TIMESTAMP);
                issueUpdate.put("userID", finalUser.getKey());

                dbUpdateRef.push().setValue(issueUpdate, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (mVideoListener != null) {
                            if (databaseError != null) {
                                mVideoListener.onMediaUploadError();
                            } else {
                                mVideoListener.onMediaUploaded(videoMap);
                            }
                        }
                    }
                });
            }
        });

        return uploadTask;
    }

    /**
     * Follows uploadAudioOffline: either transport leads to a timeline write, a notification
     * request and, unless isIssueClose, a popup. mVideoListener is not used.
     */
    public void uploadVideoOffline(final Context context, final String nuggetKey, final byte[] videoFile, final boolean isIssueClose) {

        final FirebaseOptions opts = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);


        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()){
            uploadFileInMultiPart(context,nuggetKey,0,videoFile,opts.getStorageBucket(), new MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> videoMap) {
                    updateIssueMediaDetail(context, nuggetKey, videoMap, false);
                    raiseIssueNotificationRequest(context, nuggetKey, "updated");

                    if(!isIssueClose){
                        Nugget nugget = new Nugget();
                        nugget.setKey(nuggetKey);
                        nugget.setClassificationType("tasklist");
                        nugget.setType("incident-video-only");
                        showGamificationPopup(context,nugget);
                    }
                }
            },".mp4","video","video/mp4");
        }else {
            final StorageReference mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + opts.getStorageBucket()).child(user.getOrganization()).child(Helper.getUserUid(context)).child(nuggetKey + "_video_" + (new Date()).getTime() + ".mp4");
            final StorageMetadata.Builder builder = new StorageMetadata.Builder();
            builder.setContentType("video/mp4");
            final StorageMetadata metadata = builder.build();


            mStorageRef.putBytes(videoFile, metadata).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                    return mStorageRef.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {

                    String fileUrl = uri.toString();

                    final HashMap<String, Object> videoMap = new HashMap<>();
                    videoMap.put("bucket", opts.getStorageBucket());
                    videoMap.put("contentType", "video/mp4");
                    videoMap.put("size", videoFile.length);
                    videoMap.put("url", fileUrl);
                    videoMap.put("type", "video");

                    updateIssueMediaDetail(context, nuggetKey, videoMap, false);
                    raiseIssueNotificationRequest(context, nuggetKey, "updated");

                    if(!isIssueClose){
                        Nugget nugget = new Nugget();
                        nugget.setKey(nuggetKey);
                        nugget.setClassificationType("tasklist");
                        nugget.setType("incident-video-only");
                        showGamificationPopup(context,nugget);
                    }


                }
            });
        }


    }

    /**
     * Copies postMap into a new list and writes one image entry whose payload holds every image.
     * When both flags are set, the resolved payload wins over the reopened one.
     */
    public void updateIssueImageDetail(Context context, String nuggetKey, ArrayList<HashMap<String, Object>> postMap, boolean updateImageResolvedPayload,boolean updateImageReopenPayload) {
        User user = DataUtils.getUser(context);

        HashMap<String, Object> issueImgDetailMap = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty())
            issueImgDetailMap.put("name", getDisplayName(user));
        issueImgDetailMap.put("timestamp", ServerValue.TIMESTAMP);
        issueImgDetailMap.put("type", "image");
        issueImgDetailMap.put("userID", user.getKey());

        ArrayList<HashMap<String, Object>> imageList;

        imageList = new ArrayList<>();
        for (int i = 0; i < postMap.size(); i++){
            imageList.add(i, postMap.get(i));
        }
        issueImgDetailMap.put("payload", imageList);

        Helper.clientOrgRef(context).child(user.getOrganization()).child("issues").child("progress").child(nuggetKey).child("updates").push().setValue(issueImgDetailMap);

        if(updateImageResolvedPayload){
            updateResolvedPayloadInIssueNugget(context, nuggetKey, imageList);
        }else if(updateImageReopenPayload){
            updateReopenedPayloadInIssueNugget(context,nuggetKey,imageList);
        }
    }

    /**
     * The entry type comes from postMap's type, so audio, video and image maps share this writer.
     * Only an image type can update the resolved or reopened payload, each time as a one-element
     * list that replaces the earlier images.
     */
    public void updateIssueMediaDetail(Context context, String nuggetKey, HashMap<String, Object> postMap, boolean updateImageResolvedPayload,boolean updateImageReopenPayload) {
        User user = DataUtils.getUser(context);
        // With no stored user, nothing is written.
        if(user!=null) {
            HashMap<String, Object> issueImgDetailMap = new HashMap<>();
            if (user.getFirstName() != null && !user.getFirstName().isEmpty())
                issueImgDetailMap.put("name", getDisplayName(user));
            issueImgDetailMap.put("timestamp", ServerValue.TIMESTAMP);
            issueImgDetailMap.put("type", postMap.get("type"));
            issueImgDetailMap.put("userID", user.getKey());

            ArrayList<HashMap<String, Object>> imageList;

            imageList = new ArrayList<>();
            imageList.add(0, postMap);
            issueImgDetailMap.put("payload", imageList);

            Helper.clientOrgRef(context).child(user.getOrganization()).child("issues").child("progress").child(nuggetKey).child("updates").push().setValue(issueImgDetailMap);

            if (postMap.get("type") != null && postMap.get("type") instanceof String) {
                if (!((String) postMap.get("type")).isEmpty() && ((String) postMap.get("type")).equalsIgnoreCase("image")) {
                    if (updateImageResolvedPayload) {
                        ArrayList<HashMap<String, Object>> imageList1= new ArrayList<>();
                        imageList1.add(postMap);
                        updateResolvedPayloadInIssueNugget(context, nuggetKey, imageList1);
                    } else if (updateImageReopenPayload) {
                        ArrayList<HashMap<String, Object>> imageList1= new ArrayList<>();
                        imageList1.add(postMap);
                        updateReopenedPayloadInIssueNugget(context, nuggetKey, imageList1);
                    }
                }
            }
        }

    }

    /**
     * A single file goes through the single-entry writer. Several files are uploaded in parallel
     * and written as one entry once every upload has a result.
     */
    public void uploadImage(final Context context,final String nuggetKey, final ArrayList<byte[]> imageFiles, final boolean updateImageResolvedPayload, final boolean updateImageReopenPayload) {
        if (imageFiles.size() == 1){
            uploadImageOffline(context, nuggetKey, imageFiles.get(0), 0).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(@NonNull Task<HashMap<String, Object>> task) throws Exception {
                    // Only a non-null result leads to the timeline write, the notification request
                    // and, unless the resolved payload is being updated, the popup.
                    if(task.getResult()!=null){
                        updateIssueMediaDetail(context,nuggetKey,task.getResult(),updateImageResolvedPayload,updateImageReopenPayload);
                        raiseIssueNotificationRequest(context, nuggetKey, "updated");
                        if(!updateImageResolvedPayload){
                            showGamificationPopupForImageUpdate(context,nuggetKey);
                        }
                    }
                    return null;
                }
            });
        }else {
            // Results are appended as uploads finish, so their order follows completion order, not
            // input order.
            final ArrayList<HashMap<String, Object>> imageMapArray = new ArrayList<>();
            for(int i=0;i<imageFiles.size();i++){
                uploadImageOffline(context, nuggetKey, imageFiles.get(i), i).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(@NonNull Task<HashMap<String, Object>> task) throws Exception {
                        if(task.getResult()!=null){
                            imageMapArray.add(task.getResult());
                            // The batch is written once the count of non-null results equals the
                            // number of files. With three files, the third result triggers the
                            // single write.
                            if(imageMapArray.size()==imageFiles.size()){
                                updateIssueImageDetail(context,nuggetKey,imageMapArray,updateImageResolvedPayload,updateImageReopenPayload);
                                raiseIssueNotificationRequest(context, nuggetKey, "updated");
                                if(!updateImageResolvedPayload){
                                    showGamificationPopupForImageUpdate(context,nuggetKey);
                                }
                            }
                        }
                        return null;
                    }
                });
            }
        }
    }
}
