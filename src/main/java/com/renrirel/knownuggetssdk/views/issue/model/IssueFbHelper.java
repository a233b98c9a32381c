/*
 * Records issue progress for the signed-in user's organization in the Firebase Realtime Database.
 * It uploads issue media either to Firebase Storage or, when NetworkContants reports upload via
 * API, through MediaFileUplaodApi. Many writes push an entry under issues/progress/<key>/updates
 * carrying name, type, a payload, a server timestamp and userId, and some also mirror data into
 * nuggets/tasklist/<key>. initFbInstance and setNewIssueUpdateListener attach database listeners
 * that pass changes to the one stored IssueLiveListener, and removeIssueListeners plus
 * removeNewIssueUpdateChildListener detach them. Upload progress and outcome go to per-media
 * OnMediaUploadListener fields, while the static readers return Bolts tasks completed from
 * database reads.
 */
package com.renrirel.knownuggetssdk.views.issue.model;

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
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.NetworkContants;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.OnMediaUploadListener;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the live query and listener references for one issue at a time. Each set/add call
 * overwrites the stored query and listener fields, so the remove methods reach only the most
 * recently attached listeners. The write and upload methods use none of these fields except the
 * media listeners, so they work without initFbInstance having been called.
 */
public class IssueFbHelper {

    /**
     * Receiver for the live database listeners attached by addIssueStatusListener,
     * addUserStatusListener, setIssueSeverityReference and addNewIssueUpdateChildListener. Each of
     * those callbacks reads the issueLiveListener field when an event arrives, so setting the
     * field to null silences delivery even while the database listeners stay attached.
     */
    public interface IssueLiveListener {
        /**
         * Gets the string stored at issue_status, or the literal "NA" when that node has no value.
         */
        void onIssueStatusChanged(String status);

        /**
         * Gets the whole map stored at user_status/<current user key>, or null when the node is
         * absent.
         */
        void onUserStatusChanged(HashMap<String, Object> status);

        /**
         * Gets each update deserialized as UserIssue with its push key already set through setKey;
         * entries that fail to deserialize are never delivered.
         */
        void onNewIssueUpdateAdded(UserIssue issueDetail);

        /**
         * Gets null both when issue_severity is absent and when its value cannot be mapped to
         * IssueSeverity, so a null here does not tell those two cases apart.
         */
        void onIssueSeverityChanged(@Nullable IssueSeverity severity);

    }

    /**
     * Log tag used by updateIssueSeverityUnderIssueProgressRootNode.
     */
    private static final String TAG = "IssueFbHelper";

    /**
     * Receives progress and outcome from uploadImage(Context, String, byte[], int) and
     * uploadMultipleImage; public, so callers may assign it directly as well as through
     * addImageListener.
     */
    public OnMediaUploadListener imageListener;
    /**
     * Receives callbacks from uploadAudio only; uploadAudioOffline reports to no listener.
     */
    protected OnMediaUploadListener audioListener;
    /**
     * Receives callbacks from uploadVideo only; uploadVideoOffline reports to no listener.
     */
    protected OnMediaUploadListener videoListener;
    /**
     * Receives callbacks from both routes of uploadPDF; it has no add or remove method, so callers
     * assign the public field themselves.
     */
    public OnMediaUploadListener pdfListener;

    /**
     * Set by setIssueStatusReference and setUserStatusReference and kept so removeIssueListeners
     * can detach the exact listener instance that was attached to each.
     */
    protected Query issueStatusQuery, userStatusQuery;
    /**
     * The user-status value listener created by addUserStatusListener; private, unlike the other
     * listener fields, so subclasses reach it only through removeIssueListeners.
     */
    private ValueEventListener mUserStatusListener;
    /**
     * Created by addIssueStatusListener and setIssueSeverityReference; both must stay paired with
     * their query fields for removal to work.
     */
    protected ValueEventListener issueStatusListener, issueSeverityListener;

    /**
     * Key-ordered query over the issue's updates starting at a given key, built by
     * setNewIssueUpdateListener.
     */
    protected Query updatesQuery;
    protected DatabaseReference issueSeverityReference;

    /**
     * Child listener attached to updatesQuery; removeNewIssueUpdateChildListener detaches it.
     */
    protected ChildEventListener newIssueUpdateChildListener;

    /**
     * Single receiver for every live callback; replacing it redirects all four event kinds at once
     * without re-attaching any database listener.
     */
    protected IssueLiveListener issueLiveListener;


    /**
     * Clearing the listener only stops callbacks; an upload already started keeps running and its
     * database write still happens.
     */
    public void removeAudioListener() {
        audioListener = null;
    }

    public void removeImageListener() {
        imageListener = null;
    }

    /**
     * Nulls the receiver first so no callback fires while detaching, then removes each of the
     * three value listeners whose query and listener are both set. Calling it before
     * initFbInstance does nothing harmful because every pair is null checked. The updates child
     * listener is not touched here and needs removeNewIssueUpdateChildListener.
     */
    public void removeIssueListeners() {
        issueLiveListener = null;
        if (issueStatusQuery != null && issueStatusListener != null)
            issueStatusQuery.removeEventListener(issueStatusListener);
        if (userStatusQuery != null && mUserStatusListener != null)
            userStatusQuery.removeEventListener(mUserStatusListener);
        if (issueSeverityReference != null && issueSeverityListener != null)
            issueSeverityReference.removeEventListener(issueSeverityListener);
    }

    /**
     * Detaches the updates child listener; only the query is null checked, so this is meant to
     * follow setNewIssueUpdateListener.
     */
    public void removeNewIssueUpdateChildListener(){
        if(updatesQuery!=null){
            updatesQuery.removeEventListener(newIssueUpdateChildListener);
        }
    }



    public void removeVideoListener() {
        videoListener = null;
    }

    /**
     * Appends a "remark" entry whose payload is a map with key "0" holding a text item. The
     * author's name is included only when the first name is non-empty.
     */
    public void addRemark(Context context,String id,String remark) {

        User user = DataUtils.getUser(context);
        DatabaseReference updatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(id).child("updates");

        // The entry shape here (name, type, payload, timestamp, userId) matches the one the other
        // update writers build, so readers deserializing UserIssue see one format.
        HashMap<String, Object> update = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            update.put("name", user.getFirstName() + " " + user.getLastName());
        }
        update.put("type", "remark");

        HashMap<String,Object> payload = new HashMap<>();
        payload.put("type","text");
        payload.put("value",remark);

        HashMap<String,Object> payloadMap = new HashMap<>();
        payloadMap.put("0",payload);

        update.put("payload",payloadMap);

        // ServerValue.TIMESTAMP is replaced by the database server with its own millisecond time
        // when the write lands, so entries are stamped by the server clock rather than the device
        // clock.
        update.put("timestamp", ServerValue.TIMESTAMP);
        update.put("userId", user.getKey());

        // push() creates a new child whose generated key sorts in creation order; the orderByKey
        // queries in getLatestUpdates, getOldUpdates and setNewIssueUpdateListener rely on that
        // ordering.
        updatesRef.push().setValue(update);
    }

    public void addAudioListener(OnMediaUploadListener audioListener) {
        this.audioListener = audioListener;
    }

    public void addImageListener(OnMediaUploadListener imageListener) {
        this.imageListener = imageListener;
    }

    public void addVideoListener(OnMediaUploadListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Stores the receiver only; no database listener is attached until initFbInstance or
     * setNewIssueUpdateListener runs.
     */
    public void addIssueUpdateListener(IssueLiveListener issueLiveListener) {
        this.issueLiveListener = issueLiveListener;
    }

    /**
     * Shows a "toast"-style gamification alert using the gam_issue_update string and the "updated"
     * action; the OK callback does nothing.
     */
    public void showGamificationPopup(Context context, Nugget nugget) {

        GamificationPopupUtils.showGamificationAlert(context, nugget, "toast", context.getString(R.string.gam_issue_update), "updated",
                new GamificationPopupUtils.GamificationPopupListener() {
                    @Override
                    public void onOkClicked() {

                    }
                });
    }

    /**
     * Marks the tasklist nugget as resolved with updateChildren, so only the listed keys change
     * and other fields of the nugget stay as they are. The stored status is "Closed" with a
     * capital C while recordReopened writes "open", so readers comparing status must match those
     * exact spellings.
     */
    public void recordResolved(Context context, Nugget nugget, String comment) {
        User user = DataUtils.getUser(context);
        DatabaseReference path = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("nuggets").child("tasklist").child(nugget.getKey());

        HashMap<String, Object> data = new HashMap<>();
        data.put("resolvedBy", user.getKey());
        data.put("resolvedAt", ServerValue.TIMESTAMP);
        data.put("resolvedByUserName", user.getFirstName() + " " + user.getLastName());

        // Department and designation are written only when they are not the empty string;
        // resolvedByUserName is always written.
        if (!user.getDepartment().equals("")) {
            data.put("resolvedByUserDepartment", user.getDepartment());
        }

        if (!user.getDesignation().equals("")) {
            data.put("resolvedByUserDesignation", user.getDesignation());
        }

        data.put("comment", comment);
        data.put("status", "Closed");
        path.updateChildren(data);

    }

    /**
     * Sets only the reopen comment and the status; resolvedBy, resolvedAt and the other resolution
     * fields written by recordResolved remain on the nugget.
     */
    public void recordReopened(Context context, Nugget nugget, String comment) {
        User user = DataUtils.getUser(context);
        DatabaseReference path = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("nuggets").child("tasklist").child(nugget.getKey());

        HashMap<String, Object> data = new HashMap<>();
        data.put("reopenedComment", comment);
        data.put("status", "open");
        path.updateChildren(data);
    }

    /**
     * Builds a throwaway Nugget carrying only key, classification and type, which is all
     * showGamificationPopup passes on to the popup.
     */
    protected void showIncidentGamification(Context context, final String nuggetId) {

        Nugget nugget = new Nugget();
        nugget.setKey(nuggetId);
        nugget.setClassificationType("tasklist");
        nugget.setType("incident-image-text");

        showGamificationPopup(context, nugget);
    }

    /**
     * A slash-separated key in updateChildren writes that deep path, so reopenedPayload/images is
     * replaced with this list while any sibling keys under reopenedPayload stay untouched.
     */
    protected void updateReopenedImages(Context context, final String nuggetId, ArrayList<HashMap<String, Object>> images) {
        String organization = DataUtils.getOrganization(context);
        DatabaseReference ref = Helper.clientOrgRef(context).child(organization).child("nuggets")
                .child("tasklist").child(nuggetId);

        HashMap<String, Object> paths = new HashMap<>();
        paths.put("reopenedPayload/images", images);
        ref.updateChildren(paths);
    }

    /**
     * Same deep-path update as updateReopenedImages, targeting resolvedPayload/images.
     */
    protected void updateResolvedImages(Context context, final String nuggetId, ArrayList<HashMap<String, Object>> images) {
        String organization = DataUtils.getOrganization(context);
        DatabaseReference ref = Helper.clientOrgRef(context).child(organization).child("nuggets")
                .child("tasklist").child(nuggetId);

        HashMap<String, Object> paths = new HashMap<>();
        paths.put("resolvedPayload/images", images);
        ref.updateChildren(paths);
    }

    /**
     * Decodes each Uri into a Bitmap through MediaStore and compresses it with
     * BitmapHelper.toByteArray, passing 50. A Uri that throws IOException is skipped, so the
     * result can be shorter than the input and its indices stop matching the input; null or empty
     * input returns an empty list.
     */
    public ArrayList<byte[]> getArrayOfByteArray(Context context, List<Uri> paths) {
        ArrayList<byte[]> allData = new ArrayList<>();

        if (paths != null && !paths.isEmpty()) {
            for (Uri uri : paths) {

                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                    allData.add(BitmapHelper.toByteArray(bitmap, 50));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return allData;
    }

    /**
     * Appends a "status" entry whose payload value is the new status. status must be non-null
     * because it is compared with equals.
     */
    protected void addStatusUpdate(Context context, String key, String status, String remark) {
        User user = DataUtils.getUser(context);
        DatabaseReference updatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(key).child("updates");

        HashMap<String, Object> update = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            update.put("name", user.getFirstName() + " " + user.getLastName());
        }
        update.put("type", "status");

        HashMap<String, Object> payload = new HashMap<>();
        payload.put("type", "text");
        payload.put("value", status);

        // The remark is attached only for "completed" and "reopened"; for any other status the
        // remark argument is ignored.
        if (status.equals("completed") || status.equals("reopened"))
            payload.put("remark", remark);

        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("0", payload);

        update.put("payload", payloadMap);

        update.put("timestamp", ServerValue.TIMESTAMP);
        update.put("userId", user.getKey());
        updatesRef.push().setValue(update);
    }

    /**
     * Does nothing when issueStatusQuery is null, so setIssueStatusReference must set the query
     * first. Each call creates and attaches a new listener and keeps only the newest in the field.
     */
    protected void addIssueStatusListener(){
        if(issueStatusQuery !=null) {
            issueStatusListener =  new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (issueLiveListener != null) {
                        if (dataSnapshot.getValue() != null) {
                            // The cast expects a string at issue_status; any other stored type
                            // throws ClassCastException inside the callback.
                            String status = (String) dataSnapshot.getValue();
                            issueLiveListener.onIssueStatusChanged(status);
                        } else {
                            // An absent node is reported as "NA" rather than null, so receivers
                            // get a non-null string here.
                            issueLiveListener.onIssueStatusChanged("NA");
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            issueStatusQuery.addValueEventListener(issueStatusListener);
        }
    }

    /**
     * Points the status query at issues/progress/<issueKey>/issue_status and attaches the
     * listener.
     */
    protected void setIssueStatusReference(String issueKey,Context context){
        User user = DataUtils.getUser(context);
        issueStatusQuery =Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(issueKey).child("issue_status");
        // keepSynced keeps this location in the local cache and synchronized even without active
        // listeners, so a later attach gets a value immediately.
        issueStatusQuery.keepSynced(true);
        addIssueStatusListener();
    }

    /**
     * Private, reached only through initFbInstance; unlike status and user status, the query and
     * its listener are created together in one method.
     */
    private void setIssueSeverityReference(String issueKey,Context context){
        User user = DataUtils.getUser(context);
        issueSeverityReference =Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(issueKey).child("issue_severity");
        issueSeverityReference.keepSynced(true);
        issueSeverityListener =  new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue()!=null){
                    if (issueLiveListener != null) {
                        try {
                            // getValue maps the stored object onto IssueSeverity by property
                            // names; a mapping failure throws, and the catch turns that into a
                            // null severity.
                            IssueSeverity issueSeverity = dataSnapshot.getValue(IssueSeverity.class);
                            issueLiveListener.onIssueSeverityChanged(issueSeverity);
                        } catch (Exception e) {
                            issueLiveListener.onIssueSeverityChanged(null);
                        }
                    }
                }else {
                    if (issueLiveListener != null) {
                        issueLiveListener.onIssueSeverityChanged(null);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        issueSeverityReference.addValueEventListener(issueSeverityListener);
    }

    /**
     * Same pattern as addIssueStatusListener: a no-op without userStatusQuery, and each call
     * replaces the stored listener.
     */
    protected void addUserStatusListener(){
        if(userStatusQuery!=null) {
            mUserStatusListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (issueLiveListener != null) {
                        if (dataSnapshot.getValue() != null) {
                            HashMap<String, Object> status =
                                    (HashMap<String, Object>) dataSnapshot.getValue();
                            issueLiveListener.onUserStatusChanged(status);
                        } else {
                            issueLiveListener.onUserStatusChanged(null);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            userStatusQuery.addValueEventListener(mUserStatusListener);
        }
    }

    /**
     * The path ends with the current user's key, so each user watches only their own status entry
     * for the issue.
     */
    protected void setUserStatusReference(String key,Context context){
        User user = DataUtils.getUser(context);
        userStatusQuery =  Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(key).child("user_status")
                .child(user.getKey());
        userStatusQuery.keepSynced(true);
        addUserStatusListener();
    }

    /**
     * Only onChildAdded is handled; edits, removals and moves of existing updates are not
     * forwarded. Entries that are null, fail to deserialize or map to null are skipped, and
     * exceptions are only printed.
     */
    protected void addNewIssueUpdateChildListener(){
        if(updatesQuery!=null){
            newIssueUpdateChildListener = new ChildEventListener() {
                @Override
                public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                    if(issueLiveListener!=null){
                        if(dataSnapshot.getValue()!=null){
                            try {
                                UserIssue userIssue = dataSnapshot.getValue(UserIssue.class);
                                if(userIssue!=null){
                                    // The push key is not part of the stored value, so it is
                                    // copied onto the object for the receiver to use.
                                    userIssue.setKey(dataSnapshot.getKey());
                                    issueLiveListener.onNewIssueUpdateAdded(userIssue);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }


                }

                @Override
                public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            updatesQuery.addChildEventListener(newIssueUpdateChildListener);
        }
    }

    /**
     * startAt(updateKey) is inclusive, and on attach the client fires onChildAdded for each
     * existing child in range before any new ones. Example: with stored keys A, B, C and updateKey
     * B, the receiver first gets B and C, then each later push.
     */
    public void setNewIssueUpdateListener( Context context,String key, String updateKey) {
        User user = DataUtils.getUser(context);
        updatesQuery =  Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(key).child("updates")
                .orderByKey().startAt(updateKey);

        updatesQuery.keepSynced(true);
        addNewIssueUpdateChildListener();
    }

    /**
     * Attaches the status, user-status and severity listeners for one issue; calling it again for
     * another issue without removeIssueListeners leaves the earlier listeners attached and no
     * longer reachable through the fields.
     */
    public void initFbInstance(String issueKey,Context context){
        setIssueStatusReference(issueKey,context);
        setUserStatusReference(issueKey,context);
        setIssueSeverityReference(issueKey,context);
    }

    /**
     * Uploads audio bytes to <bucket>/<organization>/<uid>/<key>_audio_<millis>.m4a, then fetches
     * the download URL and appends an "audio" update. The UploadTask is returned at once so
     * callers can pause or cancel it; all outcomes go to audioListener.
     */
    public UploadTask uploadAudio(final Context context, final String key, final byte[] dataArr, final long length) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);

        final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance()
                .getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization()).child(Helper.getUser(context).getUid())
                .child(key + "_audio_" + new Date().getTime() + ".m4a");

        // Returned as is, so the caller's pause, resume and cancel calls act on the same task
        // these listeners watch.
        final UploadTask task = ref.putBytes(dataArr);
        task.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (audioListener != null) {
                    // Percent of bytes sent; for example 256000 of 1024000 bytes gives 25.0.
                    audioListener.onMediaUploadProgress((100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
                }
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (audioListener != null) {
                    audioListener.onMediaUploadCancelled();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (audioListener != null) {
                    audioListener.onMediaUploadError();
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (audioListener != null) {
                    audioListener.onMediaUploadCancelled();
                }
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                return ref.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (audioListener != null) {
                    audioListener.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {

                String url = downloadUrl.toString();

                final HashMap<String, Object> metaData = new HashMap<>();
                metaData.put("bucket", options.getStorageBucket());
                metaData.put("contentType", "audio/x-m4a");
                // length is the caller's value, stored alongside size, which is the byte count
                // actually uploaded.
                metaData.put("length", length);
                metaData.put("size", dataArr.length);
                metaData.put("url", url);
                metaData.put("type", "audio");

                final DatabaseReference firebaseUpdatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                        .child("issues").child("progress").child(key).child("updates");

                HashMap<String, Object> update = new HashMap<>();
                HashMap<String, Object> payloadMap = new HashMap<>();
                payloadMap.put("0", metaData);

                if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                    update.put("name", user.getFirstName() + " " + user.getLastName());
                }
                update.put("type", "audio");
                update.put("payload", payloadMap);
                update.put("timestamp", ServerValue.TIMESTAMP);
                update.put("userId", user.getKey());
                // onMediaUploaded is called once the push write succeeds, onMediaUploadError when
                // databaseError is set. The metadata passed is the local map, not a value read
                // back from the database.
                firebaseUpdatesRef.push().setValue(update, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (audioListener != null) {
                            if (databaseError != null) {
                                audioListener.onMediaUploadError();
                            } else {
                                audioListener.onMediaUploaded(metaData);
                            }
                        }
                    }
                });
            }
        });

        // Returned before any callback runs; the listeners fire later, on the main thread by
        // default for these task listeners.
        return task;
    }


    // Uploads through the media API instead of Firebase Storage and hands back the file's metadata
    public void uploadFileInMultiPart(Context context, String key, int index, byte[] byteData, String bucket, MultipartUploadSuccess successCallback, String extension, String dataType, String contentType) {

        // The bucket argument is only recorded in the metadata map; the upload itself goes through
        // MediaFileUplaodApi. The stored name joins organization, uid and key with no separators
        // and puts the timestamp directly after the index; for example organization "o1", uid
        // "u9", key "k", type "image", index 2, millis 123 and ".jpg" give "o1u9k_image_2123.jpg".
        MediaFileUplaodApi apiMultipart = new MediaFileUplaodApi();

        apiMultipart.multipartRequest(context,
                DataUtils.getUser(context).getOrganization() + Helper.getUser(context).getUid() + key+"_"+dataType+"_" + index + new Date().getTime() + extension,
                null,
                byteData,
                contentType,
                new MediaFileUplaodApi.FileUploadListener() {
                    @Override
                    public void onFileUploadSuccess(@NotNull String url) {
                        // The map has no "length" entry; uploadAudioOffline adds it afterwards.
                        HashMap<String, Object> metaData = new HashMap<>();
                        metaData.put("bucket", bucket);
                        metaData.put("contentType", contentType);
                        metaData.put("size", byteData.length);
                        metaData.put("url", url);
                        metaData.put("type", dataType);
                        successCallback.onDataSuccess(metaData);
                    }

                    @Override
                    public void onFileUploadFailed() {
                        // Forwarded to onDataFailure, whose default is a no-op, so callers that do
                        // not override it never hear of the failure.
                        successCallback.onDataFailure();
                    }
                });
    }

    /**
     * Uploads one image of a batch to a name containing imageIndex, but writes nothing to the
     * database. The metadata goes only to imageListener, leaving the caller to record it.
     */
    public UploadTask uploadMultipleImage(final Context context, final String key, final byte[] dataArr, final int imageIndex) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);

        final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance()
                .getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization()).child(Helper.getUser(context).getUid())
                .child(key + "_" + "image" + "_" + imageIndex + "_" + new Date().getTime() + ".jpg");

        final UploadTask task = ref.putBytes(dataArr);
        task.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (imageListener != null) {
                    imageListener.onMediaUploadProgress((100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
                }
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (imageListener != null) {
                    imageListener.onMediaUploadCancelled();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (imageListener != null) {
                    imageListener.onMediaUploadError();
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (imageListener != null) {
                    imageListener.onMediaUploadCancelled();
                }
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                return ref.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (imageListener != null) {
                    imageListener.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {

                // A task paused by the time the URL arrives produces no onMediaUploaded, and
                // neither does a missing listener.
                if (!task.isPaused() && imageListener != null) {

                    String url = downloadUrl.toString();
                    final HashMap<String, Object> metaData = new HashMap<>();
                    metaData.put("bucket", options.getStorageBucket());
                    metaData.put("contentType", "image/jpeg");
                    metaData.put("size", dataArr.length);
                    metaData.put("url", url);
                    metaData.put("type", "image");

                    imageListener.onMediaUploaded(metaData);

                }
            }
        });

        return task;
    }


    /**
     * Same flow as uploadAudio for video, except that the object's content type is set through
     * StorageMetadata and the update has type "video".
     */
    public UploadTask uploadVideo(final Context context, final String key, final byte[] dataVideo) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);

        final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization()).child(Helper.getUser(context).getUid())
                .child(key + "_video_" + new Date().getTime() + ".mp4");

        // Without an explicit content type the stored object would not carry video/mp4; the
        // database metadata repeats the same value separately.
        final StorageMetadata.Builder builder = new StorageMetadata.Builder();
        builder.setContentType("video/mp4");

        final UploadTask uploadTask = ref.putBytes(dataVideo, builder.build());

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (videoListener != null) {
                    videoListener.onMediaUploadProgress((100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
                }
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (videoListener != null) {
                    videoListener.onMediaUploadCancelled();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (videoListener != null) {
                    videoListener.onMediaUploadError();
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (videoListener != null) {
                    videoListener.onMediaUploadCancelled();
                }
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                return ref.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (videoListener != null) {
                    videoListener.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                String url = downloadUrl.toString();

                final HashMap<String, Object> metaData = new HashMap<>();
                metaData.put("bucket", options.getStorageBucket());
                metaData.put("contentType", "video/mp4");
                metaData.put("size", dataVideo.length);
                metaData.put("url", url);
                metaData.put("type", "video");

                final DatabaseReference firebaseUpdatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                        .child("issues").child("progress").child(key).child("updates");

                HashMap<String, Object> update = new HashMap<>();
                HashMap<String, Object> payloadMap = new HashMap<>();
                payloadMap.put("0", metaData);

                if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                    update.put("name", user.getFirstName() + " " + user.getLastName());
                }
                update.put("type", "video");
                update.put("payload", payloadMap);
                update.put("timestamp", ServerValue.TIMESTAMP);
                update.put("userId", user.getKey());
                firebaseUpdatesRef.push().setValue(update, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (videoListener != null) {
                            if (databaseError != null) {
                                videoListener.onMediaUploadError();
                            } else {
                                videoListener.onMediaUploaded(metaData);
                            }
                        }
                    }
                });
            }
        });

        return uploadTask;
    }

    /**
     * Uploads a PDF either through uploadFileInMultiPart or to Firebase Storage, then raises a
     * notification request and appends a "pdf" update including pdfTitle. Every outcome is
     * reported to pdfListener; neither route returns a task.
     */
    public void uploadPDF(final Context context, final String key, Uri pathUri, final String pdfTitle, long lengthInMilis) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);

        if (NetworkContants.INSTANCE.isUploadViaAPI()) {
            // The API route reads the whole file into memory before uploading.
            byte[] inputData = new byte[0];
            try (InputStream input = context.getContentResolver().openInputStream(pathUri)) {
                inputData = FileHelper.getByteArrayFromInputStream(input);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (pdfListener != null) {
                    pdfListener.onMediaUploadError();
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
                if (pdfListener != null) {
                    pdfListener.onMediaUploadError();
                }
                return;
            }


            uploadFileInMultiPart(context, key, 0, inputData, options.getStorageBucket(),
                    new MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(HashMap<String, Object> metaData) {
                            // Adds the title to the map built by uploadFileInMultiPart, so the
                            // stored payload has the same keys as the storage route's payload.
                            metaData.put("pdfTitle", pdfTitle);

                            final DatabaseReference firebaseUpdatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                                    .child("issues").child("progress").child(key).child("updates");

                            HashMap<String, Object> update = new HashMap<>();
                            HashMap<String, Object> payloadMap = new HashMap<>();
                            payloadMap.put("0", metaData);

                            if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                                update.put("name", user.getFirstName() + " " + user.getLastName());
                            }
                            update.put("type", "pdf");
                            update.put("payload", payloadMap);
                            update.put("timestamp", ServerValue.TIMESTAMP);
                            update.put("userId", user.getKey());
                            // The notification request is sent before the update write, without
                            // waiting for it, so it goes out even if the write later fails.
                            raiseIssueNotificationRequest(context, key, "updated");
                            firebaseUpdatesRef.push().setValue(update, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                    if (pdfListener != null) {
                                        if (databaseError != null) {
                                            pdfListener.onMediaUploadError();
                                        } else {
                                            pdfListener.onMediaUploaded(metaData);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDataFailure() {
                            if (pdfListener != null) {
                                pdfListener.onMediaUploadError();
                            }
                        }
                    },
                    ".pdf", "pdf", "application/pdf"
            );
        } else {


            // The File is used only to read a length for the object's custom metadata; the upload
            // itself reads from pathUri through putFile.
            final File file = new File(pathUri.getPath());
            StorageMetadata metaData = new StorageMetadata.Builder()
                    .setCustomMetadata("bucket", options.getStorageBucket())
                    .setCustomMetadata("contentType", "application/pdf")
                    .setCustomMetadata("size", file.length() + "")
                    .build();

            final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + options.getStorageBucket())
                    .child(user.getOrganization()).child(Helper.getUser(context).getUid())
                    .child(key + "_pdf_" + new Date().getTime() + ".pdf");

            // putFile streams from the Uri instead of loading it into memory as the API route
            // does.
            final UploadTask uploadTask = ref.putFile(pathUri, metaData);

            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                    if (pdfListener != null) {
                        pdfListener.onMediaUploadProgress((100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
                    }
                }
            }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {

                    if (pdfListener != null) {
                        pdfListener.onMediaUploadCancelled();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (pdfListener != null) {
                        pdfListener.onMediaUploadError();
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    if (pdfListener != null) {
                        pdfListener.onMediaUploadCancelled();
                    }
                }
            }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {

                    return ref.getDownloadUrl();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (pdfListener != null) {
                        pdfListener.onMediaUploadError();
                    }
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    // A task paused by the time the URL arrives writes nothing and reports
                    // nothing, so the listener gets no final callback after
                    // onMediaUploadCancelled.
                    if (!uploadTask.isPaused()) {
                        String url = downloadUrl.toString();

                        final HashMap<String, Object> metaData = new HashMap<>();
                        metaData.put("bucket", options.getStorageBucket());
                        metaData.put("contentType", "application/pdf");
                        metaData.put("size", lengthInMilis);
                        metaData.put("url", url);
                        metaData.put("type", "pdf");
                        metaData.put("pdfTitle", pdfTitle);

                        final DatabaseReference firebaseUpdatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                                .child("issues").child("progress").child(key).child("updates");

                        HashMap<String, Object> update = new HashMap<>();
                        HashMap<String, Object> payloadMap = new HashMap<>();
                        payloadMap.put("0", metaData);

                        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                            update.put("name", user.getFirstName() + " " + user.getLastName());
                        }
                        update.put("type", "pdf");
                        update.put("payload", payloadMap);
                        update.put("timestamp", ServerValue.TIMESTAMP);
                        update.put("userId", user.getKey());
                        raiseIssueNotificationRequest(context, key, "updated");
                        firebaseUpdatesRef.push().setValue(update, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                if (pdfListener != null) {
                                    if (databaseError != null) {
                                        pdfListener.onMediaUploadError();
                                    } else {
                                        pdfListener.onMediaUploaded(metaData);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * setValue replaces the whole user_status entry, so any field not written this time, such as a
     * remark from an earlier "completed", is removed.
     */
    protected void updateUserStatus(Context context,String issueId, String status, String remark) {
        User user = DataUtils.getUser(context);
        DatabaseReference path = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(issueId).child("user_status")
                .child(user.getKey());
        HashMap<String, Object> data = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            data.put("name", user.getFirstName() + " " + user.getLastName());
        }

        if (status.equals("completed") || status.equals("reopened"))
            data.put("remark", remark);

        data.put("status", status);
        data.put("timestamp", ServerValue.TIMESTAMP);
        path.setValue(data);
    }

    /**
     * Makes three independent writes, issue_status, a status update entry and the user's status;
     * they are not atomic, so one can land while another fails. The issue_status write is what
     * triggers issueStatusListener for everyone watching the issue.
     */
    public void updateIssueStatus(Context context,String key, String status, String remark) {
        User user = DataUtils.getUser(context);
        DatabaseReference path = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(key).child("issue_status");

        path.setValue(status);

        addStatusUpdate(context, key, status, remark);
        updateUserStatus(context,key, status, remark);
    }

    /**
     * Appends a "severity" update and mirrors severity and severityColor onto the tasklist nugget.
     * It does not touch issues/progress/<key>/issue_severity, so issueSeverityListener does not
     * fire from this call.
     */
    public void updateSeverity(Context context,String key, String severity,String color) {
        User user = DataUtils.getUser(context);
        DatabaseReference updatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(key).child("updates");

        HashMap<String, Object> update = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            update.put("name", user.getFirstName() + " " + user.getLastName());
        }
        update.put("type", "severity");

        HashMap<String, Object> payload = new HashMap<>();
        payload.put("type", "text");
        payload.put("value", severity);
        payload.put("color", color);

        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("0", payload);

        update.put("payload", payloadMap);

        update.put("timestamp", ServerValue.TIMESTAMP);
        update.put("userId", user.getKey());
        updatesRef.push().setValue(update);

        // Update severity color in Nuggets

        DatabaseReference nuggetRef = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("nuggets").child("tasklist").child(key);
        HashMap<String,Object> updates = new HashMap<>();
        updates.put("severity",severity);
        updates.put("severityColor",color);

        // updateChildren changes only these two keys on the nugget.
        nuggetRef.updateChildren(updates);


    }

    /**
     * shouldMerge true merges params into issue_severity and leaves other keys; false replaces the
     * node with exactly params. Either write fires issueSeverityListener for watchers of this
     * issue.
     */
    public void updateIssueSeverityUnderIssueProgressRootNode(Context context,String key, HashMap<String,Object> params,boolean shouldMerge) {
        String org = DataUtils.getOrganization(context);
        DatabaseReference ref = Helper.clientOrgRef(context).child(org).child("issues").child("progress")
                .child(key).child("issue_severity");

        if(shouldMerge){
            ref.updateChildren(params);
        }else {
            ref.setValue(params);
        }

        // Logs the reference path at error level after the write has been queued, not after it
        // completes.
        LogUtils.LOGE(TAG, "DBRef - updateIssueSeverityUnderIssueProgressRootNode() : " + ref.toString());

    }


    /**
     * Appends a "details" update whose payload is a one-element list; only title, description and
     * location are copied from data, so any other keys are dropped.
     */
    public void updateIssueDetail(Context context,String key, HashMap<String, Object> data) {
        User user = DataUtils.getUser(context);

        HashMap<String, Object> update = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            update.put("name", user.getFirstName() + " " + user.getLastName());
        }
        update.put("timestamp", ServerValue.TIMESTAMP);
        update.put("type", "details");
        update.put("userId", user.getKey());

        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("title", data.get("title"));
        payloadMap.put("description", data.get("description"));
        payloadMap.put("location", data.get("location"));

        // A list is stored as children keyed "0", "1" and so on, so this matches the
        // map-with-key-"0" shape the other writers use.
        ArrayList<HashMap<String, Object>> payload = new ArrayList<>();
        payload.add(0, payloadMap);

        update.put("payload", payload);

        DatabaseReference firebaseUpdatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(key).child("updates");
        firebaseUpdatesRef.push().setValue(update);
    }


    /**
     * Overwrites issue_remark directly and adds no update entry, so the change does not appear in
     * the updates feed.
     */
    public void updateIssueRemark(Context context,String issueKey, String updateRemark) {
        User user = DataUtils.getUser(context);
        Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(issueKey).child("issue_remark")
                .setValue(updateRemark);
    }

    /**
     * Delegates with isReopened false.
     */
    public void updateIssueMediaDetail(Context context,String key, HashMap<String, Object> data,boolean isResolved) {
        updateIssueMediaDetail(context,key, data, isResolved, false);
    }

    /**
     * Appends one media update whose type comes from data's "type" value, then mirrors image
     * metadata into the nugget when asked. A null user means nothing is written at all.
     */
    public void updateIssueMediaDetail(Context context,String key, HashMap<String, Object> data, boolean isResolved, boolean isReopened) {
        User user = DataUtils.getUser(context);
        if (user != null) {
            HashMap<String, Object> update = new HashMap<>();
            if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                update.put("name", user.getFirstName() + " " + user.getLastName());
            }
            update.put("timestamp", ServerValue.TIMESTAMP);
            update.put("type", data.get("type"));
            update.put("userId", user.getKey());

            ArrayList<HashMap<String, Object>> payload = new ArrayList<>();
            payload.add(0, data);
            update.put("payload", payload);

            DatabaseReference firebaseUpdatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                    .child("issues").child("progress").child(key).child("updates");
            firebaseUpdatesRef.push().setValue(update);

            // Mirroring happens only for a non-empty string type equal to "image" ignoring case;
            // isResolved wins over isReopened when both are set. The mirror replaces the images
            // list with this single entry, so earlier images stored there are dropped.
            if (data.get("type") != null &&
                    data.get("type") instanceof String && !((String) data.get("type")).isEmpty()) {
                if (((String) data.get("type")).equalsIgnoreCase("image")) {
                    if (isResolved) {
                        ArrayList<HashMap<String, Object>> images = new ArrayList<>();
                        images.add(data);
                        updateResolvedImages(context, key, images);
                    } else if (isReopened) {
                        ArrayList<HashMap<String, Object>> images = new ArrayList<>();
                        images.add(data);
                        updateReopenedImages(context, key, images);
                    }
                }
            }
        }
    }

    /**
     * Delegates with isReopened false.
     */
    public void updateIssueImageDetail(Context context,String key, ArrayList<HashMap<String, Object>> data, boolean isResolved) {
        updateIssueImageDetail(context, key, data, isResolved, false);
    }


    /**
     * Appends one "image" update holding every entry of data in order, then mirrors the same list
     * into the resolved or reopened payload; isResolved wins when both flags are set. An empty
     * list still writes an update with an empty payload.
     */
    public void updateIssueImageDetail(Context context,String key, ArrayList<HashMap<String, Object>> data, boolean isResolved, boolean isReopened) {
        User user = DataUtils.getUser(context);

        HashMap<String, Object> update = new HashMap<>();
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            update.put("name", user.getFirstName() + " " + user.getLastName());
        }
        update.put("timestamp", ServerValue.TIMESTAMP);
        update.put("type", "image");
        update.put("userId", user.getKey());

        ArrayList<HashMap<String, Object>> payload = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            payload.add(i, data.get(i));
        }

        update.put("payload", payload);

        DatabaseReference firebaseUpdatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                .child("issues").child("progress").child(key).child("updates");
        firebaseUpdatesRef.push().setValue(update);

        // The mirror is the same payload list used for the update, so the nugget receives exactly
        // the images recorded in the update.
        if (isResolved) {
            updateResolvedImages(context, key, payload);
        } else if (isReopened) {
            updateReopenedImages(context, key, payload);
        }
    }

    /**
     * Uploads one image and, once the download URL arrives, appends an "image" update and reports
     * the metadata to imageListener after the write completes. Unlike uploadMultipleImage, the
     * storage name has no index, and the database write happens even when imageListener is null.
     */
    public UploadTask uploadImage(final Context context, final String key, final byte[] dataArr, final int imageIndex) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);

        final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance()
                .getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(user.getOrganization()).child(Helper.getUser(context).getUid())
                .child(key + "_" + "image" + "_" + new Date().getTime() + ".jpg");

        final UploadTask task = ref.putBytes(dataArr);
        task.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (imageListener != null) {
                    imageListener.onMediaUploadProgress((100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
                }
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (imageListener != null) {
                    imageListener.onMediaUploadCancelled();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (imageListener != null) {
                    imageListener.onMediaUploadError();
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (imageListener != null) {
                    imageListener.onMediaUploadCancelled();
                }
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                return ref.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (imageListener != null) {
                    imageListener.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {

                // A task paused by the time the URL arrives writes nothing.
                if (!task.isPaused()) {

                    String url = downloadUrl.toString();
                    final HashMap<String, Object> metaData = new HashMap<>();
                    metaData.put("bucket", options.getStorageBucket());
                    metaData.put("contentType", "image/jpeg");
                    metaData.put("size", dataArr.length);
                    metaData.put("url", url);
                    metaData.put("type", "image");

                    final DatabaseReference firebaseUpdatesRef = Helper.clientOrgRef(context).child(user.getOrganization())
                            .child("issues").child("progress").child(key).child("updates");

                    HashMap<String, Object> update = new HashMap<>();

                    HashMap<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("0", metaData);

                    if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                        update.put("name", user.getFirstName() + " " + user.getLastName());
                    }
                    update.put("type", "image");
                    update.put("payload", payloadMap);
                    update.put("timestamp", ServerValue.TIMESTAMP);
                    update.put("userId", user.getKey());
                    firebaseUpdatesRef.push().setValue(update, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            if (imageListener != null) {
                                if (databaseError != null) {
                                    imageListener.onMediaUploadError();
                                } else {
                                    imageListener.onMediaUploaded(metaData);
                                }
                            }
                        }
                    });
                }
            }
        });

        return task;
    }

    /**
     * Wraps either upload route into a Bolts task that completes with the metadata map or an
     * error; it reports no progress and calls no listener. The storage route's name contains
     * imageIndex, so images of one batch started in the same millisecond still get distinct names.
     */
    protected Task<HashMap<String, Object>> uploadImageTask(final Context context, final String issueKey, final byte[] dataArr, final int imageIndex) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);

        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();

        if (NetworkContants.INSTANCE.isUploadViaAPI()) {

            uploadFileInMultiPart(context, issueKey, imageIndex, dataArr, options.getStorageBucket(),
                    new MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(HashMap<String, Object> metaData) {
                            taskCompletionSource.setResult(metaData);
                        }

                        @Override
                        public void onDataFailure() {
                            // The API route gives a generic exception, while the storage route
                            // passes the original exception on.
                            taskCompletionSource.setError(new Exception("Image upload failed"));
                        }
                    }, ".jpg", "image", "image/jpeg");
        } else {
            final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket())
                    .child(user.getOrganization()).child(Helper.getUser(context).getUid())
                    .child(issueKey + "_image_" + imageIndex + "_" + new Date().getTime() + ".jpg");


            // onSuccessTask only runs after a successful upload; a failed upload or a failed URL
            // fetch both end in the failure listener below.
            ref.putBytes(dataArr)
                    .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                        @NonNull
                        @Override
                        public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                            return ref.getDownloadUrl();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {
                            String url = downloadUrl.toString();
                            final HashMap<String, Object> metaData = new HashMap<>();
                            metaData.put("bucket", options.getStorageBucket());
                            metaData.put("contentType", "image/jpeg");
                            metaData.put("size", dataArr.length);
                            metaData.put("url", url);
                            metaData.put("type", "image");

                            taskCompletionSource.setResult(metaData);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            taskCompletionSource.setError(e);
                        }
                    });
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Delegates with isReopened false.
     */
    public void uploadImagesRemote(final Context context,
                                   final String issueKey,
                                   ArrayList<byte[]> dataArr,
                                   boolean isResolved) {


        uploadImage(context, issueKey, dataArr, isResolved, false);

    }

    /**
     * Uploads a batch of images and records them once, then raises a notification request and,
     * unless resolved, shows the gamification popup. A single image goes through
     * updateIssueMediaDetail, several through updateIssueImageDetail.
     */
    public void uploadImage(final Context context,
                            final String issueKey,
                            final ArrayList<byte[]> dataArr,
                            boolean isResolved,
                            boolean isReopened) {


        // An empty list falls to the else branch, whose loop runs zero times, so nothing is
        // uploaded or written.
        if (dataArr.size() == 1) {

            uploadImageTask(context, issueKey, dataArr.get(0), 0).continueWith(
                    new Continuation<HashMap<String, Object>, Object>() {
                        @Override
                        public Object then(@NonNull Task<HashMap<String, Object>> task) {
                            // getResult is null when the upload failed, so a failed single image
                            // writes nothing and shows no popup.
                            if (task.getResult() != null) {
                                updateIssueMediaDetail(context, issueKey, task.getResult(), isResolved, isReopened);
                                raiseIssueNotificationRequest(context, issueKey, "updated");
                                if (!isResolved) {
                                    showIncidentGamification(context, issueKey);
                                }
                            }
                            return null;
                        }
                    }
            );
        } else {

            // Results are collected until every image has been uploaded, then written as one update
            ArrayList<HashMap<String, Object>> metaDataList = new ArrayList<>();
            // Uploads start together and finish in any order, so metaDataList follows completion
            // order rather than index order; for example with three images finishing 2, 0, 1, the
            // list is [2, 0, 1] and the third completion triggers the write.
            for (int i = 0; i < dataArr.size(); i++) {

                uploadImageTask(context, issueKey, dataArr.get(i), i).continueWith(
                        new Continuation<HashMap<String, Object>, Object>() {
                            @Override
                            public Object then(@NonNull Task<HashMap<String, Object>> task) {
                                if (task.getResult() != null) {
                                    metaDataList.add(task.getResult());
                                    // The write happens only when the count reaches
                                    // dataArr.size(), so if any upload fails the count never gets
                                    // there and none of the images is recorded.
                                    if (metaDataList.size() == dataArr.size()) {
                                        updateIssueImageDetail(context, issueKey, metaDataList, isResolved, isReopened);
                                        raiseIssueNotificationRequest(context, issueKey, "updated");
                                        if (!isResolved) {
                                            showIncidentGamification(context, issueKey);
                                        }
                                    }
                                }
                                return null;
                            }
                        }
                );
            }


        }
    }


    /**
     * Writes to nuggets/tasks/<key>/progress, a different subtree from the nuggets/tasklist
     * entries the other methods update.
     */
    public void updateTaskStatus(Context context,Nugget nugget, String status) {
        User user = DataUtils.getUser(context);
        Helper.clientOrgRef(context).child(user.getOrganization())
                .child("nuggets").child("tasks").child(nugget.getKey())
                .child("progress").setValue(status);
    }


    /**
     * Uploads video and records it through updateIssueMediaDetail with no listener callbacks and
     * no returned task. isHideLoading true skips the popup.
     */
    public void uploadVideoOffline(final Context context, final String key, final byte[] dataVideo, final boolean isHideLoading) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = DataUtils.getUser(context);

        if (NetworkContants.INSTANCE.isUploadViaAPI()) {
            // The anonymous callback does not override onDataFailure, so an API upload failure is
            // silent.
            uploadFileInMultiPart(context, key, 0, dataVideo, options.getStorageBucket(), new MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> metaData) {
                    updateIssueMediaDetail(context, key, metaData, false);
                    raiseIssueNotificationRequest(context, key, "updated");
                    if (!isHideLoading) {
                        Nugget nugget = new Nugget();
                        nugget.setKey(key);
                        nugget.setClassificationType("tasklist");
                        nugget.setType("incident-video-only");
                        showGamificationPopup(context, nugget);
                    }
                }
            }, ".mp4", "video", "video/mp4");
        } else {

            final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket())
                    .child(user.getOrganization()).child(Helper.getUser(context).getUid())
                    .child(key + "_video_" + new Date().getTime() + ".mp4");

            final StorageMetadata.Builder builder = new StorageMetadata.Builder();
            builder.setContentType("video/mp4");

            // No failure listener is attached, so a storage or URL failure is not reported
            // anywhere.
            ref.putBytes(dataVideo, builder.build())
                    .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                        @NonNull
                        @Override
                        public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                            return ref.getDownloadUrl();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {

                            String url = downloadUrl.toString();
                            HashMap<String, Object> metaData = new HashMap<>();
                            metaData.put("bucket", options.getStorageBucket());
                            metaData.put("contentType", "video/mp4");
                            metaData.put("size", dataVideo.length);
                            metaData.put("url", url);
                            metaData.put("type", "video");

                            // isResolved false means no resolved or reopened image mirror, which
                            // would not apply to a video type anyway.
                            updateIssueMediaDetail(context, key, metaData, false);
                            raiseIssueNotificationRequest(context, key, "updated");
                            if (!isHideLoading) {
                                Nugget nugget = new Nugget();
                                nugget.setKey(key);
                                nugget.setClassificationType("tasklist");
                                nugget.setType("incident-video-only");
                                showGamificationPopup(context, nugget);
                            }
                        }
                    });
        }
    }

    /**
     * Same as uploadVideoOffline for audio, with audioDuration stored as "length" on both routes.
     */
    public void uploadAudioOffline(final Context context, final String key, final byte[] dataArr, final long audioDuration,
                                   final boolean isHideLoading) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        if (NetworkContants.INSTANCE.isUploadViaAPI()) {
            uploadFileInMultiPart(context, key, 0, dataArr, options.getStorageBucket(), new MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> metaData) {
                    // uploadFileInMultiPart builds no length entry, so the duration is added here
                    // before recording.
                    metaData.put("length", audioDuration);

                    updateIssueMediaDetail(context, key, metaData, false);
                    raiseIssueNotificationRequest(context, key, "updated");
                    if (!isHideLoading) {
                        Nugget nugget = new Nugget();
                        nugget.setKey(key);
                        nugget.setClassificationType("tasklist");
                        nugget.setType("incident-audio-only");
                        showGamificationPopup(context, nugget);
                    }
                }
            }, ".m4a", "audio", "audio/x-m4a");
        } else {


            final User user = DataUtils.getUser(context);

            final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket())
                    .child(user.getOrganization()).child(Helper.getUser(context).getUid())
                    .child(key + "_audio_" + new Date().getTime() + ".m4a");

            ref.putBytes(dataArr)
                    .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                        @NonNull
                        @Override
                        public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                            return ref.getDownloadUrl();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {
                            String url = downloadUrl.toString();

                            HashMap<String, Object> metaData = new HashMap<>();
                            metaData.put("bucket", options.getStorageBucket());
                            metaData.put("contentType", "audio/x-m4a");
                            metaData.put("length", audioDuration);
                            metaData.put("size", dataArr.length);
                            metaData.put("url", url);
                            metaData.put("type", "audio");

                            updateIssueMediaDetail(context, key, metaData, false);
                            raiseIssueNotificationRequest(context, key, "updated");
                            if (!isHideLoading) {
                                Nugget nugget = new Nugget();
                                nugget.setKey(key);
                                nugget.setClassificationType("tasklist");
                                nugget.setType("incident-audio-only");
                                showGamificationPopup(context, nugget);
                            }
                        }
                    });
        }
    }

    /**
     * Pushes a request under statusChangeRequests at the database root of the SDK app instance,
     * not under Helper.clientOrgRef, which is why the organization is put in the payload. The
     * completion listener logs the same message whether the write succeeded or failed.
     */
    public void raiseIssueNotificationRequest(Context context,String nuggetId, String status) {
        User user = DataUtils.getUser(context);
        HashMap<String, Object> updateStatus = new HashMap<>();
        updateStatus.put("type", "issue");
        updateStatus.put("status", status);
        updateStatus.put("userId", user.getKey());
        updateStatus.put("nuggetId", nuggetId);
        updateStatus.put("userName", user.getFirstName(false) + " " + user.getLastName(false));

        updateStatus.put("organization", user.getOrganization());

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("statusChangeRequests").push()
                .setValue(updateStatus).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                Log.d("Notification request", "raised request");
            }
        });
    }

    /**
     * Reads issues/shareLogs/<issueId> once and completes with a User for each child map, with
     * firstName, lastName, avatar and userId copied when they are strings and "" otherwise. The
     * task completes with an empty list when the node is absent, or with the read error when
     * cancelled.
     */
    public static Task<ArrayList<User>> getIssueMembers(Context context, String issueId) {

        TaskCompletionSource<ArrayList<User>> taskCompletionSource = new TaskCompletionSource<>();
        final ArrayList<User> members = new ArrayList<>();
        // A one-element array lets the anonymous listener reassign the current User, since a local
        // variable it captures cannot be reassigned.
        final User[] user = new User[1];
        String org = DataUtils.getOrganization(context);
        final DatabaseReference shareLogRef = Helper.clientOrgRef(context).child(org)
                .child("issues").child("shareLogs").child(issueId);
        shareLogRef.keepSynced(true);
        shareLogRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    HashMap<String, Object> data = (HashMap<String, Object>) dataSnapshot.getValue();

                    for (String key : data.keySet()) {
                        HashMap<String, Object> map = (HashMap<String, Object>) data.get(key);
                        if (map != null) {
                            String firstName = "";
                            String lastName = "";
                            user[0] = new User();
                            firstName = map.get("firstName") != null && map.get("firstName") instanceof String
                                    ? (String) map.get("firstName") : "";
                            lastName = map.get("lastName") != null && map.get("lastName") instanceof String
                                    ? (String) map.get("lastName") : "";
                            user[0].setFirstName(firstName);
                            user[0].setLastName(lastName);
                            user[0].setAvatar(map.get("avatar") != null && map.get("avatar") instanceof String ? (String) map.get("avatar") : "");
                            user[0].setKey(map.get("userId") != null && map.get("userId") instanceof String ? (String) map.get("userId") : "");
                            // Designation is set to a single space rather than being left unset.
                            user[0].setDesignation(" ");
                            // Duplicate filtering depends on User.equals; each entry is a new
                            // object, so whether two children with the same userId collapse
                            // depends on that method.
                            if (!members.contains(user[0])) {
                                members.add(user[0]);
                            }
                        }
                    }
                }

                // The guard stops a second delivery from calling setResult on an already completed
                // task.
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult(members);
                }
                // Removing the listener inside its first callback turns this persistent listener
                // into a one-time read.
                shareLogRef.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                taskCompletionSource.setError(databaseError.toException());
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Completes with the first value delivered, or null when it is absent or not a map. The
     * value is read once, so later changes are not delivered.
     */
    public static Task<HashMap<String, Object>> getIssueTypes(Context context) {
        String org = DataUtils.getOrganization(context);
        final TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        Helper.clientOrgRef(context).child(org).child("config").child("issues").child("types").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult((HashMap<String, Object>) dataSnapshot.getValue());
                    }
                } else {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                }
            }

            // A cancelled read is not forwarded, so the task stays incomplete.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Appends a form update whose payload is a one-element list holding data unchanged; isCreate
     * picks "create_form", otherwise "close_form".
     */
    public static void setFormUpdate(Context context, String nuggetId, HashMap<String, Object> data, boolean isCreate) {
        String org = DataUtils.getOrganization(context);

        User user = DataUtils.getUser(context);

        ArrayList<HashMap<String, Object>> alOldMap = new ArrayList<>();
        alOldMap.add(0, data);

        HashMap<String, Object> map = new HashMap<>();
        map.put("payload", alOldMap);
        if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
            map.put("name", user.getFirstName() + " " + user.getLastName());
        }
        map.put("timestamp", ServerValue.TIMESTAMP);
        map.put("type", isCreate ? "create_form" : "close_form");
        map.put("userId", user.getKey());
        DatabaseReference prog = Helper.clientOrgRef(context).child(org).child("issues").child("progress").child(nuggetId);
        prog.child("updates").push().setValue(map);

    }

    /**
     * Waits, with a persistent listener, for the first value at config/issues/types/<type> that is
     * a map, then detaches and completes with it. Absent or non-map values keep the listener
     * attached and the task pending until a map value arrives.
     */
    public static Task<HashMap<String, Object>> getIssueConfig(Context context, String type) {
        String org = DataUtils.getOrganization(context);
        final TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        DatabaseReference ref = Helper.clientOrgRef(context).child(org).child("config").child("issues").child("types").child(type);
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null && dataSnapshot.getValue() instanceof HashMap) {
                    // Detaching before setResult means a later change cannot call setResult again
                    // on the completed task.
                    ref.removeEventListener(this);
                    taskCompletionSource.setResult((HashMap<String, Object>) dataSnapshot.getValue());
                }
            }

            // A cancelled read is not forwarded, so the task stays pending.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Reads the last limit updates by key, which, given push keys, are the newest ones, and
     * completes with them oldest first. Entries that fail to deserialize are skipped, so the list
     * can be shorter than limit; an absent node gives an empty list.
     */
    public Task<ArrayList<UserIssue>> getLatestUpdates(Context context, final int limit, String id) {
        User user = DataUtils.getUser(context);

        Query baseRef =
                Helper.clientOrgRef(context).child(user.getOrganization())
                        .child("issues").child("progress").child(id).child("updates")
                        .orderByKey().limitToLast(limit);

        // keepSynced keeps this query's range cached, so later reads of the same page can be
        // answered from the local cache.
        baseRef.keepSynced(true);


        final TaskCompletionSource<ArrayList<UserIssue>> taskCompletionSource = new TaskCompletionSource<>();
        final ArrayList<UserIssue> userIssues = new ArrayList<>();


        baseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {

                    for (DataSnapshot userIssueData : dataSnapshot.getChildren()) {
                        try {
                            UserIssue data = userIssueData.getValue(UserIssue.class);
                            if (data != null) {
                                data.setKey(userIssueData.getKey());
                                userIssues.add(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                taskCompletionSource.setResult(userIssues);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                taskCompletionSource.setError(databaseError.toException());
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Returns up to limit updates older than endKey, oldest first, for paging backwards from the
     * oldest key already shown. Example: keys a to z, endKey m and limit 3 query j, k, l, m, then
     * drop m, giving j, k, l.
     */
    public Task<ArrayList<UserIssue>> getOldUpdates(Context context, final int limit, final String endKey, String id) {
        User user = DataUtils.getUser(context);

        // One extra entry is fetched because the range includes endKey itself, which is skipped below
        Query baseRef =
                Helper.clientOrgRef(context).child(user.getOrganization())
                        .child("issues").child("progress").child(id).child("updates")
                        .orderByKey().endAt(endKey).limitToLast(limit + 1);

        baseRef.keepSynced(true);

        final TaskCompletionSource<ArrayList<UserIssue>> taskCompletionSource = new TaskCompletionSource<>();

        final ArrayList<UserIssue> userIssues = new ArrayList<>();

        baseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {

                    for (DataSnapshot userIssueData : dataSnapshot.getChildren()) {
                        UserIssue data = userIssueData.getValue(UserIssue.class);
                        if (data != null) {
                            data.setKey(userIssueData.getKey());
                            // The entry at endKey is already on screen from the previous page, so
                            // it is dropped; if endKey no longer exists, all limit + 1 entries are
                            // returned.
                            if (!endKey.equals(data.getKey()))
                                userIssues.add(data);
                        }
                    }
                }
                taskCompletionSource.setResult(userIssues);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                taskCompletionSource.setError(databaseError.toException());
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Callback for uploadFileInMultiPart. onDataSuccess receives a fresh metadata map that callers
     * may add keys to before storing it.
     */
    interface MultipartUploadSuccess {
        void onDataSuccess(HashMap<String, Object> metaData);

        /**
         * Called when uploadFileInMultiPart fails.
         */
        default void onDataFailure() {
        }
    }

}
