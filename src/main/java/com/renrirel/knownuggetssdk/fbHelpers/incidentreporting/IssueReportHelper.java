/*
 * Uploads incident media (images, audio and video), records each result as an attachment map in
 * Firebase Realtime Database, creates incident nuggets, writes incident progress and reads issue
 * configuration. Each upload picks one of two routes per call from MediaUploadConfig: a multipart
 * upload helper, or a direct Firebase Storage upload followed by a download-URL lookup. The
 * "ToIncident" uploads write under the root nuggets node and report to the three static listener
 * fields, which are read when each callback fires, so a listener must be registered before the
 * upload starts and stays in effect until replaced or removed. The "Offline" uploads instead
 * update the organization's tasklist nugget and append an entry to the issue's progress updates.
 * Issue types and severity are looked up in the cached config file first, then in the
 * organization-level database node, then in the root-level one.
 */
package com.renrirel.knownuggetssdk.fbHelpers.incidentreporting;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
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
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssuePrefetchData;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.ConfigFileManager;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class IssueReportHelper {

    /**
     * Each slot holds one listener, set by the add and remove methods at the bottom; a second add
     * replaces the first. Callbacks read the field when they fire, so clearing it mid-upload
     * silences the remaining events. Only the Storage routes of the "ToIncident" methods report
     * progress or cancellation. Their multipart routes report only completion, plus an error when
     * an image write fails.
     */
    public static OnMediaUploadListener mImageListener;
    public static OnMediaUploadListener mAudioListener;
    public static OnMediaUploadListener mVideoListener;
    private static final String TAG = "IssueReportHelper";

    /**
     * Created when the class is first initialized, so it binds to the Looper of whichever thread
     * first loads the class. createIncidentNugget posts its write timeout here, and every call
     * shares this one handler.
     */
    private static Handler createIncidentTOHandler = new Handler();

    static Handler getCreateIncidentTimeoutHandler() {
        return createIncidentTOHandler;
    }

    /**
     * Uploads one image and stores its attachment map at
     * nuggets/<nuggetId>/payload/images/<filenumber> in the root database. The nugget's published
     * flag is set only after that write succeeds. Returns the Storage UploadTask so the caller can
     * pause it, which deletes the nugget; on the multipart route it returns null. Helper.user is
     * loaded from shared preferences when absent, because the Storage path is built from its
     * organization.
     */
    public static UploadTask uploadImageToIncident(final Context context, final String nuggetId, final byte[] imageData, final int filenumber) {
        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        final FirebaseOptions options = firebaseApp.getOptions();
        if (Helper.user == null) {
            Helper.user = Helper.getUserFromSharedPrefs(context);
        }

        // The same flag governs images, audio and video. When it is set, the upload goes through
        // the multipart helper, which offers no progress or pause callbacks here.
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            MediaFileUplaodApi.Companion.uploadFileInMultiPart(
                    context,
                    filenumber,
                    imageData,
                    options.getStorageBucket(),
                    new MediaFileUplaodApi.MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(HashMap<String, Object> hashMap) {
                            // A missing or non-String url becomes an empty string. The attachment
                            // is then still written and the listener still told of success, only
                            // with an empty url.
                            String url = hashMap.containsKey("url") && hashMap.get("url") instanceof String ? (String) hashMap.get("url") : "";
                            // Uses the same four keys the Storage route builds below, so readers
                            // of payload/images see one shape whichever route ran. The size is the
                            // byte count of the data passed in.
                            HashMap<String, Object> attachment = new HashMap<>();
                            attachment.put("bucket", options.getStorageBucket());
                            attachment.put("contentType", "image/jpeg");
                            attachment.put("size", imageData.length);
                            attachment.put("url", url);
                            // The filenumber is the child key, so a second upload with the same
                            // number replaces the earlier entry. For example, filenumber 2 for
                            // nugget "n1" lands at nuggets/n1/payload/images/2.
                            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                                    .getReference("nuggets")
                                    .child(nuggetId)
                                    .child("payload")
                                    .child("images")
                                    .child(Integer.toString(filenumber))
                                    .setValue(
                                            attachment,
                                            new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                    // On a failed write the published flag stays
                                                    // untouched and only the error callback runs.
                                                    if (databaseError != null) {
                                                        if (mImageListener != null)
                                                            mImageListener.onMediaUploadError();
                                                        return;
                                                    }
                                                    // Written without a completion listener, so
                                                    // onMediaUploaded fires without waiting for this
                                                    // flag to reach the server.
                                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                                                            .getReference()
                                                            .child("nuggets")
                                                            .child(nuggetId)
                                                            .child("published")
                                                            .setValue(true);
                                                    if (mImageListener != null) {
                                                        mImageListener.onMediaUploaded(attachment);
                                                    }
                                                }
                                            });
                        }
                    },
                    ".jpg",
                    "image",
                    "image/jpeg"
            );
            return null;
        } else {
            final StorageReference filePath = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(Helper.user.getOrganization()).child(Helper.getUserUid(context)).child(nuggetId + "_image_" + Integer.toString(filenumber) + ".jpg");
            final UploadTask uploadTask = filePath.putBytes(imageData);
            // The progress and pause listeners sit on the upload itself. onSuccessTask then
            // fetches the download URL only after the bytes are stored, so a failure of either the
            // upload or the URL lookup reaches the one failure listener on uriTask.
            com.google.android.gms.tasks.Task<Uri> uriTask = uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    if (mImageListener != null)
                        mImageListener.onMediaUploadProgress((taskSnapshot.getBytesTransferred() * 100) / (double) taskSnapshot.getTotalByteCount());
                    Log.d("AUDIOPROGRESS", "Trans: " + taskSnapshot.getBytesTransferred() + " Total:" + taskSnapshot.getTotalByteCount());
                }
            }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    // A pause is handled as a cancel: the nugget is removed through deleteNugget
                    // and the listener is told the upload was cancelled. Nothing here resumes the
                    // task.
                    deleteNugget(context, nuggetId);
                    if (mImageListener != null)
                        mImageListener.onMediaUploadCancelled();
                }
            }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                    return filePath.getDownloadUrl();
                }
            });

            // Receives failures from both the byte upload and the download-URL lookup, since
            // onSuccessTask passes an upload failure through to uriTask.
            uriTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    if (mImageListener != null)
                        mImageListener.onMediaUploadError();
                }
            }).
                    addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // When the task reports paused at this point, the pause handler has
                            // already deleted the nugget. Neither the attachment nor the published
                            // flag is written then.
                            if (uploadTask.isPaused()) {
                                //already listener performed on cancel
                            } else {
                                String url = uri.toString();
                                HashMap<String, Object> attachment = new HashMap<>();
                                attachment.put("bucket", options.getStorageBucket());
                                attachment.put("contentType", "image/jpeg");
                                attachment.put("size", imageData.length);
                                attachment.put("url", url);
                                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference("nuggets").child(nuggetId).child("payload").child("images").child(Integer.toString(filenumber)).setValue(attachment,
                                        new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                if (databaseError != null) {
                                                    if (mImageListener != null)
                                                        mImageListener.onMediaUploadError();
                                                    return;
                                                }

                                                // This runs once the payload write has succeeded,
                                                // so published is never set
                                                // ahead of the image entry.
                                                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                                                        .child("nuggets").child(nuggetId).child("published").setValue(true);
                                                if (mImageListener != null) {
                                                    mImageListener.onMediaUploaded(attachment);
                                                }
                                            }
                                        });
                            }
                        }
                    });
            // Callers hold this task to pause the upload; the paused listener above shows what a
            // pause triggers.
            return uploadTask;
        }
    }


    /**
     * Resolves with the attachment map (bucket, contentType, size, url) only after a successful
     * upload. A failed upload or URL lookup ends the task with that error; with no user it is never
     * completed.
     */
    private static Task<HashMap<String, Object>> uploadImageOffline(final Context context, final String nuggetId, final byte[] imageData, final int filenumber) {
        // The user read from shared preferences stays local and is not stored back into
        // Helper.user, unlike the "ToIncident" methods. It is needed only for its organization in
        // the Storage path.
        User user = Helper.user;
        if (user == null)
            user = Helper.getUserFromSharedPrefs(context);
        final TaskCompletionSource<HashMap<String, Object>> source = new TaskCompletionSource<>();
        if (user != null) {
            FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
            final FirebaseOptions options = firebaseApp.getOptions();

            // On this route the helper's result map is passed through unchanged. The task's keys
            // are therefore whatever the multipart helper returns, not the four built on the
            // Storage route.
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                MediaFileUplaodApi.Companion.uploadFileInMultiPart(
                        context,
                        filenumber,
                        imageData,
                        options.getStorageBucket(),
                        new MediaFileUplaodApi.MultipartUploadSuccess() {
                            @Override
                            public void onDataSuccess(HashMap<String, Object> hashMap) {
                                source.setResult(hashMap);
                            }
                        },
                        ".jpg",
                        "image",
                        "image/jpeg"
                );
            } else {
                final StorageReference filePath = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(nuggetId).child(Helper.getUserUid(context) + "_image_" + Integer.toString(filenumber) + "_" + new Date().getTime() + ".jpg");
                filePath.putBytes(imageData).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @NonNull
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                        return filePath.getDownloadUrl();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(final Uri uri) {
                        String url = uri.toString();
                        final HashMap<String, Object> attachment = new HashMap<>();
                        attachment.put("bucket", options.getStorageBucket());
                        attachment.put("contentType", "image/jpeg");
                        attachment.put("size", imageData.length);
                        attachment.put("url", url);
                        // Nothing is written to the database here. uploadImages applies the result
                        // to the nugget and to the issue updates once it arrives.
                        source.setResult(attachment);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        source.setError(e);
                    }
                });

            }
        }
        // Callers chaining on this task must not rely on it finishing: with no user, or when a
        // multipart upload fails, it never completes.
        return source.getTask();
    }

    /**
     * Uploads a video, then replaces the tasklist nugget's payload with it as payload.video.0 and
     * marks the nugget published with type "incident-video-only". It also files a
     * videoProcessRequest keyed by the nugget id and appends a progress update for the issue.
     * Nothing is returned and no listener is told anything. When no user is found in memory or in
     * preferences, nothing is uploaded.
     */
    public static void uploadVideoOffline(final Context context, final String nuggetId, final byte[] videoData, final int duration) {
        User user = Helper.user;
        if (user == null)
            user = Helper.getUserFromSharedPrefs(context);
        if (user != null) {
            FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
            final FirebaseOptions options = firebaseApp.getOptions();
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                MediaFileUplaodApi.Companion.uploadFileInMultiPart(
                        context,
                        0,
                        videoData,
                        options.getStorageBucket(),
                        new MediaFileUplaodApi.MultipartUploadSuccess() {
                            @Override
                            public void onDataSuccess(HashMap<String, Object> hashMap) {
                                // The duration is added to the helper's own map. That map is then
                                // used both as the stored video entry and as the progress-update
                                // payload.
                                hashMap.put("length", duration);
                                final String organization = DataUtils.getOrganization(context);
                                // The tasklist nugget is located under Helper.clientOrgRef using
                                // the organization from DataUtils, the same node
                                // createIncidentNuggetOffline writes.
                                DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist").child(nuggetId);
                                HashMap<String, Object> updateSet = new HashMap<>();
                                HashMap<String, Object> _video = new HashMap<>();
                                _video.put("0", hashMap);
                                HashMap<String, Object> payload = new HashMap<>();
                                payload.put("video", _video);
                                updateSet.put("payload", payload);
                                updateSet.put("published", true);
                                updateSet.put("type", "incident-video-only");
                                LogUtils.LOGE(TAG, "DBRef - uploadVideoOffline() - after upload success : " + databaseReference.toString());
                                // updateChildren replaces each listed child whole. Any existing
                                // payload children, such as images, are dropped and only
                                // payload.video remains, while the nugget's other fields are kept.
                                databaseReference.updateChildren(updateSet);

                                HashMap<String, Object> videoProcessRequest = new HashMap<>();
                                videoProcessRequest.put("createdAt", (new Date()).getTime());
                                videoProcessRequest.put("nuggetType", "tasklist");
                                videoProcessRequest.put("organization", organization);
                                DatabaseReference videoProcessRequestRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                                        .child("videoProcessRequest").child(nuggetId);
                                // setValue replaces any earlier request for the same nugget;
                                // createdAt comes from the device clock in milliseconds.
                                videoProcessRequestRef.setValue(videoProcessRequest);
                                LogUtils.LOGE(TAG, "DBRef - uploadVideoOffline() - videoProcessRequestRef : " + videoProcessRequestRef.toString());

                                // Appends one entry to issues/progress/<nuggetId>/updates carrying
                                // this map as its only payload item.
                                applyMediaDetailToIssue(context, nuggetId, hashMap);
                            }
                        },

                        ".mp4",
                        "video",
                        "video/mp4"
                );
            } else {
                // The object name joins the uid and the current milliseconds with no separator.
                // For example, uid "u1" at 5000 ms gives u15000_video.mp4 under
                // <organization>/<nuggetId>, so each call stores a new object.
                final StorageReference filePath = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(nuggetId).child(Helper.getUserUid(context) + "" + System.currentTimeMillis() + "_video.mp4");
                // The content type is set explicitly as metadata here; the image and audio Storage
                // uploads send none.
                StorageMetadata.Builder metaBuilder = new StorageMetadata.Builder();
                metaBuilder.setContentType("video/mp4");
                // Only a success listener is attached. A failed upload or URL lookup ends with no
                // database write and no report.
                filePath.putBytes(videoData, metaBuilder.build()).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @NonNull
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                        return filePath.getDownloadUrl();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String url = uri.toString();
                        HashMap<String, Object> attachment = new HashMap<>();
                        attachment.put("bucket", options.getStorageBucket());
                        attachment.put("contentType", "video/mp4");
                        attachment.put("length", duration);
                        attachment.put("size", videoData.length);
                        attachment.put("url", url);
                        final String organization = DataUtils.getOrganization(context);
                        DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist").child(nuggetId);
                        HashMap<String, Object> updateSet = new HashMap<>();
                        HashMap<String, Object> _video = new HashMap<>();
                        _video.put("0", attachment);
                        HashMap<String, Object> payload = new HashMap<>();
                        payload.put("video", _video);
                        updateSet.put("payload", payload);
                        updateSet.put("published", true);
                        updateSet.put("type", "incident-video-only");
                        LogUtils.LOGE(TAG, "DBRef - uploadVideoOffline() - after upload success : " + databaseReference.toString());
                        databaseReference.updateChildren(updateSet);

                        HashMap<String, Object> videoProcessRequest = new HashMap<>();
                        videoProcessRequest.put("createdAt", (new Date()).getTime());
                        videoProcessRequest.put("nuggetType", "tasklist");
                        videoProcessRequest.put("organization", organization);
                        DatabaseReference videoProcessRequestRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                                .child("videoProcessRequest").child(nuggetId);
                        videoProcessRequestRef.setValue(videoProcessRequest);
                        LogUtils.LOGE(TAG, "DBRef - uploadVideoOffline() - videoProcessRequestRef : " + videoProcessRequestRef.toString());

                        // "type" is added only after the tasklist update has been issued. The
                        // progress update reads its type field from this map.
                        attachment.put("type", "video");
                        applyMediaDetailToIssue(context, nuggetId, attachment);
                    }
                });
            }
        }
    }

    /**
     * Uploads a video and stores its attachment at nuggets/<nuggetId>/payload/video/0 in the root
     * database. After that write completes, it stamps videoProcessRequest/<nuggetId>/createdAt,
     * sets published and notifies the video listener. Returns the Storage UploadTask for pausing,
     * or null on the multipart route.
     */
    public static UploadTask uploadVideoToIncident(final Context context, final String nuggetId, final byte[] videoData, final int duration) {
        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        final FirebaseOptions options = firebaseApp.getOptions();
        if (Helper.user == null) {
            Helper.user = Helper.getUserFromSharedPrefs(context);
        }

        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            MediaFileUplaodApi.Companion.uploadFileInMultiPart(
                    context,
                    0,
                    videoData,
                    options.getStorageBucket(),
                    new MediaFileUplaodApi.MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(HashMap<String, Object> hashMap) {
                            // Uses the same empty-string fallback as the image route when the
                            // helper returns no String url.
                            String url = hashMap.containsKey("url") && hashMap.get("url") instanceof String ? (String) hashMap.get("url") : "";
                            final HashMap<String, Object> attachment = new HashMap<>();
                            attachment.put("bucket", options.getStorageBucket());
                            attachment.put("contentType", "video/mp4");
                            attachment.put("length", duration);
                            attachment.put("size", videoData.length);
                            attachment.put("url", url);
                            // Each nugget has a single video slot, so a new upload replaces the
                            // previous entry at video/0.
                            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference("nuggets")
                                    .child(nuggetId)
                                    .child("payload")
                                    .child("video").child("0")
                                    .setValue(attachment,
                                            new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                    Date date = new Date();
                                                    // Only the createdAt child is written, merging into
                                                    // any existing request node. uploadVideoOffline
                                                    // instead writes the whole request, including
                                                    // nuggetType and organization.
                                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("videoProcessRequest").child(nuggetId).child("createdAt").setValue(date.getTime());
                                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetId).child("published").setValue(true);
                                                    if (mVideoListener != null) {
                                                        mVideoListener.onMediaUploaded(attachment);
                                                    }
                                                }
                                            });
                        }
                    },
                    ".mp4",
                    "video",
                    "video/mp4"
            );
            return null;
        } else {
            // The fixed name <nuggetId>_video.mp4 under <organization>/<uid> means a later video
            // for the same nugget overwrites the stored object.
            final StorageReference filePath = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(Helper.user.getOrganization()).child(Helper.getUserUid(context)).child(nuggetId + "_video.mp4");
            StorageMetadata.Builder metaBuilder = new StorageMetadata.Builder();
            metaBuilder.setContentType("video/mp4");
            final UploadTask uploadTask = filePath.putBytes(videoData, metaBuilder.build());
            // Besides progress and pause, a cancel listener sits on the URL task. A cancelled
            // upload passes its cancellation through onSuccessTask, so it reaches that listener
            // and not the failure listener.
            com.google.android.gms.tasks.Task<Uri> uriTask = uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    if (mVideoListener != null) {
                        mVideoListener.onMediaUploadProgress((taskSnapshot.getBytesTransferred() * 100) / (double) taskSnapshot.getTotalByteCount());
                    }
                    Log.d("AUDIOPROGRESS", "Trans: " + taskSnapshot.getBytesTransferred() + " Total:" + taskSnapshot.getTotalByteCount());
                }
            }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    // As with images, a pause deletes the nugget and reports a cancel.
                    deleteNugget(context, nuggetId);
                    if (mVideoListener != null) {
                        mVideoListener.onMediaUploadCancelled();
                    }
                }
            }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                    return filePath.getDownloadUrl();
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    if (mVideoListener != null) {
                        mVideoListener.onMediaUploadCancelled();
                    }
                }
            });

            uriTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    if (mVideoListener != null) {
                        mVideoListener.onMediaUploadError();
                    }
                }
            }).
                    addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            String url = uri.toString();
                            final HashMap<String, Object> attachment = new HashMap<>();
                            attachment.put("bucket", options.getStorageBucket());
                            attachment.put("contentType", "video/mp4");
                            attachment.put("length", duration);
                            attachment.put("size", videoData.length);
                            attachment.put("url", url);
                            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference("nuggets")
                                    .child(nuggetId)
                                    .child("payload")
                                    .child("video").child("0")
                                    .setValue(attachment,
                                            new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                    Date date = new Date();
                                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("videoProcessRequest").child(nuggetId).child("createdAt").setValue(date.getTime());
                                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetId).child("published").setValue(true);
                                                    if (mVideoListener != null) {
                                                        mVideoListener.onMediaUploaded(attachment);
                                                    }
                                                }
                                            });
                        }
                    });
            return uploadTask;
        }

    }

    /**
     * Audio counterpart of uploadVideoOffline. The tasklist nugget's payload becomes
     * payload.audio.0 with type "incident-audio-only", and a transcribeRequest keyed by the nugget
     * id is filed instead of a video request. The duration is a long, stored as "length". Nothing
     * is returned or reported to listeners.
     */
    public static void uploadAudioOffline(final Context context, final String nuggetId, final byte[] audioData, final long duration) {
        User user = Helper.user;
        if (user == null)
            user = Helper.getUserFromSharedPrefs(context);
        if (user != null) {
            FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
            final FirebaseOptions options = firebaseApp.getOptions();

            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                MediaFileUplaodApi.Companion.uploadFileInMultiPart(
                        context,
                        0,
                        audioData,
                        options.getStorageBucket(),
                        new MediaFileUplaodApi.MultipartUploadSuccess() {
                            @Override
                            public void onDataSuccess(HashMap<String, Object> hashMap) {
                                hashMap.put("length", duration);
                                final String organization = DataUtils.getOrganization(context);
                                DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist").child(nuggetId);
                                HashMap<String, Object> updateSet = new HashMap<>();
                                HashMap<String, Object> _audio = new HashMap<>();
                                _audio.put("0", hashMap);
                                HashMap<String, Object> payload = new HashMap<>();
                                payload.put("audio", _audio);
                                updateSet.put("payload", payload);
                                updateSet.put("published", true);
                                updateSet.put("type", "incident-audio-only");
                                LogUtils.LOGE(TAG, "DBRef - uploadAudioOffline() - after upload success : " + databaseReference.toString());
                                databaseReference.updateChildren(updateSet);

                                HashMap<String, Object> transcribeRequest = new HashMap<>();
                                transcribeRequest.put("createdAt", (new Date()).getTime());
                                transcribeRequest.put("nuggetType", "tasklist");
                                transcribeRequest.put("organization", organization);
                                DatabaseReference transcribeRequestRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                                        .child("transcribeRequest").child(nuggetId);
                                transcribeRequestRef.setValue(transcribeRequest);
                                LogUtils.LOGE(TAG, "DBRef - uploadAudioOffline() - transcribeRequestRef : " + transcribeRequestRef.toString());
                                applyMediaDetailToIssue(context, nuggetId, hashMap);
                            }
                        },
                        ".m4a",
                        "audio",
                        "audio/x-m4a"
                );
            } else {
                // The name is <uid>_audio.m4a with no timestamp. A second audio upload by the same
                // user for the same nugget therefore overwrites the first, unlike the image and
                // video offline paths.
                final StorageReference filePath = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(nuggetId).child(Helper.getUserUid(context) + "_audio.m4a");
                filePath.putBytes(audioData).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @NonNull
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                        return filePath.getDownloadUrl();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String url = uri.toString();
                        final HashMap<String, Object> attachment = new HashMap<>();
                        attachment.put("bucket", options.getStorageBucket());
                        attachment.put("contentType", "audio/x-m4a");
                        attachment.put("length", duration);
                        attachment.put("size", audioData.length);
                        attachment.put("url", url);
                        final String organization = DataUtils.getOrganization(context);
                        DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist").child(nuggetId);
                        HashMap<String, Object> updateSet = new HashMap<>();
                        HashMap<String, Object> _audio = new HashMap<>();
                        _audio.put("0", attachment);
                        HashMap<String, Object> payload = new HashMap<>();
                        payload.put("audio", _audio);
                        updateSet.put("payload", payload);
                        updateSet.put("published", true);
                        updateSet.put("type", "incident-audio-only");
                        LogUtils.LOGE(TAG, "DBRef - uploadAudioOffline() - after upload success : " + databaseReference.toString());
                        // As with video, updateChildren replaces the whole payload child, leaving
                        // only the audio entry.
                        databaseReference.updateChildren(updateSet);

                        HashMap<String, Object> transcribeRequest = new HashMap<>();
                        transcribeRequest.put("createdAt", (new Date()).getTime());
                        transcribeRequest.put("nuggetType", "tasklist");
                        transcribeRequest.put("organization", organization);
                        DatabaseReference transcribeRequestRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                                .child("transcribeRequest").child(nuggetId);
                        // Replaces any earlier transcribeRequest for this nugget.
                        transcribeRequestRef.setValue(transcribeRequest);
                        LogUtils.LOGE(TAG, "DBRef - uploadAudioOffline() - transcribeRequestRef : " + transcribeRequestRef.toString());

                        // Added after the tasklist update, so the progress update gets type
                        // "audio" from this map.
                        attachment.put("type", "audio");
                        applyMediaDetailToIssue(context, nuggetId, attachment);
                    }
                });
            }
        }
    }

    /**
     * Uploads audio and stores its attachment at nuggets/<nuggetId>/payload/audio/0 in the root
     * database. After that write completes, it stamps transcribeRequest/<nuggetId>/createdAt, sets
     * published and notifies the audio listener. Returns the Storage UploadTask, or null on the
     * multipart route.
     */
    public static UploadTask uploadAudioToIncident(final Context context, final String nuggetId, final byte[] audioData, final long duration) {
        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        final FirebaseOptions options = firebaseApp.getOptions();
        if (Helper.user == null) {
            Helper.user = Helper.getUserFromSharedPrefs(context);
        }

        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            MediaFileUplaodApi.Companion.uploadFileInMultiPart(
                    context,
                    0,
                    audioData,
                    options.getStorageBucket(),
                    new MediaFileUplaodApi.MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(final HashMap<String, Object> hashMap) {
                            String url = hashMap.containsKey("url") && hashMap.get("url") instanceof String ? (String) hashMap.get("url") : "";
                            final HashMap<String, Object> attachment = new HashMap<>();
                            attachment.put("bucket", options.getStorageBucket());
                            attachment.put("contentType", "audio/x-m4a");
                            attachment.put("length", duration);
                            attachment.put("size", audioData.length);
                            attachment.put("url", url);
                            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference("nuggets")
                                    .child(nuggetId)
                                    .child("payload")
                                    .child("audio").child("0")
                                    .setValue(attachment,
                                            new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                    Date date = new Date();
                                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("transcribeRequest").child(nuggetId).child("createdAt").setValue(date.getTime());
                                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetId).child("published").setValue(true);
                                                    if (mAudioListener != null) {
                                                        mAudioListener.onMediaUploaded(attachment);
                                                    }
                                                }
                                            });

                        }
                    },
                    ".m4a",
                    "audio",
                    "audio/x-m4a"
            );
            return null;
        } else {
            // The fixed name <nuggetId>_audio.m4a under <organization>/<uid> means a new recording
            // for the same nugget overwrites the stored object.
            final StorageReference filePath = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(Helper.user.getOrganization()).child(Helper.getUserUid(context)).child(nuggetId + "_audio.m4a");
            final UploadTask uploadTask = filePath.putBytes(audioData);
            com.google.android.gms.tasks.Task<Uri> uriTask = uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Reports with a total of zero are skipped, which keeps a NaN or infinite
                    // percentage from reaching the listener. A normal report such as 300 of 1200
                    // bytes gives 25.0.
                    if (taskSnapshot.getTotalByteCount() > 0) {
                        if (mAudioListener != null) {
                            mAudioListener.onMediaUploadProgress((taskSnapshot.getBytesTransferred() * 100) / (double) taskSnapshot.getTotalByteCount());
                        }
                        Log.d("AUDIOPROGRESS", "Trans: " + taskSnapshot.getBytesTransferred() + " Total:" + taskSnapshot.getTotalByteCount());
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    if (mAudioListener != null) {
                        mAudioListener.onMediaUploadError();
                    }
                }
            }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    // A pause deletes the nugget and reports a cancel. A cancelled upload and a
                    // paused upload therefore reach different listener methods.
                    deleteNugget(context, nuggetId);
                    if (mAudioListener != null)
                        mAudioListener.onMediaUploadCancelled();
                }
            }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                    return filePath.getDownloadUrl();
                }
            });

            // Receives failures of the byte upload and of the download-URL lookup alike.
            uriTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    if (mAudioListener != null) {
                        mAudioListener.onMediaUploadError();
                    }
                }
            }).
                    addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            String url = uri.toString();
                            final HashMap<String, Object> attachment = new HashMap<>();
                            attachment.put("bucket", options.getStorageBucket());
                            attachment.put("contentType", "audio/x-m4a");
                            attachment.put("length", duration);
                            attachment.put("size", audioData.length);
                            attachment.put("url", url);
                            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference("nuggets")
                                    .child(nuggetId)
                                    .child("payload")
                                    .child("audio").child("0")
                                    .setValue(attachment,
                                            new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                    Date date = new Date();
                                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("transcribeRequest").child(nuggetId).child("createdAt").setValue(date.getTime());
                                                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetId).child("published").setValue(true);
                                                    if (mAudioListener != null) {
                                                        mAudioListener.onMediaUploaded(attachment);
                                                    }
                                                }
                                            });
                        }
                    });
            return uploadTask;
        }

    }

    /**
     * Package-level entry points to the private snapshot parsers, used by the database listeners
     * in getSeverity and getIssueTypes.
     */
    static IssuePrefetchData getPrefetchDataFromSnapshot(DataSnapshot dataSnapshot) {
        return getIssuePrefetchData(dataSnapshot);
    }

    static ArrayList getIssueTypesFromSnapshot(DataSnapshot dataSnapshot) {
        return getIssueTypes(dataSnapshot);
    }

    /**
     * Removes <org>/nuggets/<nuggetId> under Helper.clientOrgRef, with the organization taken from
     * DataUtils. A null or empty id does nothing.
     */
    public static void deleteNugget(final Context context, String nuggetId) {
        if (nuggetId != null && !nuggetId.isEmpty()) {
            final String organization = DataUtils.getOrganization(context);
            Helper.clientOrgRef(context).child(organization).child("nuggets").child(nuggetId).removeValue();
        }
    }

    /**
     * Maps each child to an IssueType and stamps it with its database key. A child that fails to
     * map is skipped by the catch, and a snapshot with no children gives an empty list.
     */
    private static ArrayList<IssueType> getIssueTypes(DataSnapshot dataSnapshot) {
        ArrayList<IssueType> severityArrayList = new ArrayList<>();
        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
            try {
                IssueType issueType = dataSnapshot1.getValue(IssueType.class);
                issueType.setKey(dataSnapshot1.getKey());
                severityArrayList.add(issueType);
            } catch (Exception ignored) {

            }
        }
        return severityArrayList;
    }

    private static IssuePrefetchData getIssuePrefetchData(DataSnapshot dataSnapshot) {
        // Expects a map with "list" (severity key to name, order and color) and an optional
        // "default" that names one of those keys. Returns null when the value is absent or has no
        // "list". Example: default "k2" with list entry k2 {name "High", color ""} gives default
        // severity "High" and the fallback color. A default naming no entry gives "Medium" and the
        // fallback color.
        HashMap<String, Object> severitiesHashMap = (HashMap<String, Object>) dataSnapshot.getValue();
        if (severitiesHashMap != null && severitiesHashMap.containsKey("list")) {
            HashMap<String, Object> severityDataMap = (HashMap<String, Object>) severitiesHashMap.get("list");
            IssuePrefetchData issuePrefetchData = new IssuePrefetchData();
            ArrayList<IssueSeverity> severityArrayList = new ArrayList<>();

            // Name and color fall back independently; each needs a non-empty string in the default
            // entry.
            if (severitiesHashMap.containsKey("default")) {
                if (severityDataMap != null && severityDataMap.get(severitiesHashMap.get("default")) != null && ((HashMap) severityDataMap.get(severitiesHashMap.get("default"))).get("name") != null && !((String) ((HashMap) severityDataMap.get(severitiesHashMap.get("default"))).get("name")).isEmpty()) {
                    issuePrefetchData.setDefaultSeverity((String) ((HashMap) severityDataMap.get(severitiesHashMap.get("default"))).get("name"));
                } else {
                    issuePrefetchData.setDefaultSeverity("Medium");
                }

                if (severityDataMap != null && severityDataMap.get(severitiesHashMap.get("default")) != null && ((HashMap) severityDataMap.get(severitiesHashMap.get("default"))).get("color") != null && !((String) ((HashMap) severityDataMap.get(severitiesHashMap.get("default"))).get("color")).isEmpty()) {
                    issuePrefetchData.setDefaultSeverityColor((String) ((HashMap) severityDataMap.get(severitiesHashMap.get("default"))).get("color"));
                } else {
                    issuePrefetchData.setDefaultSeverityColor("#56aa4f");
                }
            } else {
                issuePrefetchData.setDefaultSeverity("Medium");
                issuePrefetchData.setDefaultSeverityColor("#56aa4f");
            }

            // Entries that are not maps, or whose fields have other types (order must arrive as a
            // Long), are dropped by the catch. The list follows the map's iteration order and is
            // not sorted by "order".
            for (String key : severityDataMap.keySet()) {
                try {
                    HashMap<String, Object> hashMapSeverity = (HashMap<String, Object>) severityDataMap.get(key);
                    if (hashMapSeverity != null) {
                        IssueSeverity issueSeverity = new IssueSeverity();
                        issueSeverity.setKey(key);
                        issueSeverity.setName((String) hashMapSeverity.get("name"));
                        issueSeverity.setOrder((Long) hashMapSeverity.get("order"));
                        issueSeverity.setColor((String) hashMapSeverity.get("color"));
                        severityArrayList.add(issueSeverity);
                    }
                } catch (Exception ignored) {
                }
            }
            issuePrefetchData.setSeverityArrayList(severityArrayList);
            return issuePrefetchData;
        } else {
            return null;
        }
    }

    /**
     * JSON counterpart of getIssuePrefetchData, used for values read from the cached config file.
     * Its fallbacks differ: a non-object "list" returns null, and missing names and colors become
     * empty strings rather than null. A missing or non-numeric order becomes 0, and non-object
     * entries are skipped.
     */
    private static IssuePrefetchData parseIssuePrefetchData(JSONObject severitiesHashMap) {
        if (severitiesHashMap != null && severitiesHashMap.has("list")) {
            JSONObject severityDataMap = severitiesHashMap.optJSONObject("list");
            if (severityDataMap == null) return null;

            IssuePrefetchData issuePrefetchData = new IssuePrefetchData();
            ArrayList<IssueSeverity> severityArrayList = new ArrayList<>();

            if (severitiesHashMap.has("default") && !severitiesHashMap.isNull("default")) {
                // Because the key is present and not JSON null, this result is non-null here. A
                // numeric default is turned into its string form before the lookup in list, e.g. 2
                // becomes "2".
                String defaultKey = severitiesHashMap.optString("default", null);
                if (defaultKey != null) {
                    JSONObject defaultObj = severityDataMap.optJSONObject(defaultKey);
                    if (defaultObj != null) {
                        String defName = defaultObj.optString("name", "");
                        String defColor = defaultObj.optString("color", "");
                        issuePrefetchData.setDefaultSeverity(!defName.isEmpty() ? defName : "Medium");
                        issuePrefetchData.setDefaultSeverityColor(!defColor.isEmpty() ? defColor : "#56aa4f");
                    } else {
                        issuePrefetchData.setDefaultSeverity("Medium");
                        issuePrefetchData.setDefaultSeverityColor("#56aa4f");
                    }
                } else {
                    issuePrefetchData.setDefaultSeverity("Medium");
                    issuePrefetchData.setDefaultSeverityColor("#56aa4f");
                }
            } else {
                issuePrefetchData.setDefaultSeverity("Medium");
                issuePrefetchData.setDefaultSeverityColor("#56aa4f");
            }

            Iterator<String> keys = severityDataMap.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject severityObj = severityDataMap.optJSONObject(key);
                if (severityObj == null) continue;
                try {
                    IssueSeverity issueSeverity = new IssueSeverity();
                    issueSeverity.setKey(key);
                    issueSeverity.setName(severityObj.optString("name", ""));
                    // optLong also accepts numeric strings, so "3" gives 3; anything else falls
                    // back to 0.
                    issueSeverity.setOrder(severityObj.has("order") ? severityObj.optLong("order", 0) : 0);
                    issueSeverity.setColor(severityObj.optString("color", ""));
                    severityArrayList.add(issueSeverity);
                } catch (Exception ignored) {
                }
            }
            issuePrefetchData.setSeverityArrayList(severityArrayList);
            return issuePrefetchData;
        }
        return null;
    }

    /**
     * Only the key, name and three flags are read, each flag defaulting to false. Types flagged
     * isDeleted are kept in the list, not filtered out.
     */
    private static ArrayList<IssueType> parseIssueTypes(JSONObject typesJson) {
        ArrayList<IssueType> result = new ArrayList<>();
        Iterator<String> keys = typesJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject typeObj = typesJson.optJSONObject(key);
            if (typeObj == null) continue;
            try {
                IssueType issueType = new IssueType();
                issueType.setKey(key);
                issueType.setName(typeObj.optString("name", ""));
                issueType.setIsAutoSharing(typeObj.optBoolean("isAutoSharing", false));
                issueType.setIsDeleted(typeObj.optBoolean("isDeleted", false));
                issueType.setNotifyLeaders(typeObj.optBoolean("notifyLeaders", false));
                result.add(issueType);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Tries the organization-level cached value first and the root-level one second. An empty list
     * counts as missing, and any exception is logged and treated as a miss. A null result sends
     * getIssueTypes on to the database.
     */
    private static ArrayList<IssueType> readIssueTypesFromCache(Context context, String organization) {
        try {
            String uid = Helper.getUserUid(context);
            Object orgValue = ConfigFileManager.orgConfigValue(context, "issues/types", uid, organization);
            if (orgValue instanceof JSONObject) {
                ArrayList<IssueType> list = parseIssueTypes((JSONObject) orgValue);
                if (!list.isEmpty()) return list;
            }
            Object rootValue = ConfigFileManager.rootConfigValue(context, "issues/types", uid, organization);
            if (rootValue instanceof JSONObject) {
                ArrayList<IssueType> list = parseIssueTypes((JSONObject) rootValue);
                if (!list.isEmpty()) return list;
            }
        } catch (Exception e) {
            Log.w(TAG, "readIssueTypesFromCache failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Uses the same order as the issue-type cache, but a root-level value is returned as parsed,
     * even when that is null.
     */
    private static IssuePrefetchData readSeverityFromCache(Context context, String organization) {
        try {
            String uid = Helper.getUserUid(context);
            Object orgValue = ConfigFileManager.orgConfigValue(context, "issues/severity", uid, organization);
            if (orgValue instanceof JSONObject) {
                IssuePrefetchData data = parseIssuePrefetchData((JSONObject) orgValue);
                if (data != null) return data;
            }
            Object rootValue = ConfigFileManager.rootConfigValue(context, "issues/severity", uid, organization);
            if (rootValue instanceof JSONObject) {
                return parseIssuePrefetchData((JSONObject) rootValue);
            }
        } catch (Exception e) {
            Log.w(TAG, "readSeverityFromCache failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Merges only these two fields into the tasklist nugget. updateChildren removes a field whose
     * value is null, so a null location or id clears it. A null or empty nugget id is ignored.
     */
    public static void updateIssueLocation(Context context, String nuggetId, String locationId, String incidentLocation) {
        if (nuggetId != null && !nuggetId.isEmpty()) {
            HashMap<String, Object> update = new HashMap<>();
            update.put("incidentLocation", incidentLocation);
            update.put("locationId", locationId);
            String organization = DataUtils.getOrganization(context);
            DatabaseReference nuggetRef = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist").child(nuggetId);
            nuggetRef.updateChildren(update);
        }
    }

    /**
     * Overwrites the single currentStatus value under incidentProgress/<incidentId> in the root
     * database.
     */
    public static void setIncidentCurrentStatus(Context context, String incidentId, String status) {
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("incidentProgress").child(incidentId).child("currentStatus").setValue(status);
    }

    /**
     * Adds an event under incidentProgress/<incidentId>/events keyed by device milliseconds,
     * holding only the user key and the status. Two calls in the same millisecond write the same
     * key, and the later one wins. Skipped when the user key or the incident id is null or empty.
     */
    public static void setIncidentEvents(Context context, String incidentId, String status) {
        User user = Helper.user != null ? Helper.user : Helper.getUserFromSharedPrefs(context);
        if (user != null && user.getKey() != null && !user.getKey().isEmpty() && incidentId != null && !incidentId.isEmpty()) {
            DatabaseReference progressRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("incidentProgress").child(incidentId).child("events").child(String.valueOf(new Date().getTime()));
            HashMap<String, Object> updateSet = new HashMap<>();
            String userUid = user.getKey();
            updateSet.put("user", userUid);
            updateSet.put("status", status);
            progressRef.setValue(updateSet);
        }
    }

    /**
     * Works like setIncidentEvents but writes under "progress" and also records the display name
     * and avatar. The name is plain concatenation, so a null last name appears as the text "null",
     * e.g. "Ana null".
     */
    public static void setIncidentProgress(Context context, String incidentId, String status) {
        User user = Helper.user != null ? Helper.user : Helper.getUserFromSharedPrefs(context);
        if (user != null && user.getKey() != null && !user.getKey().isEmpty() && incidentId != null && !incidentId.isEmpty()) {
            DatabaseReference progressRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("incidentProgress").child(incidentId).child("progress").child(String.valueOf(new Date().getTime()));
            HashMap<String, Object> updateSet = new HashMap<>();
            String name = user.getFirstName() + " " + user.getLastName();
            String userUid = user.getKey();
            updateSet.put("user", userUid);
            updateSet.put("name", name);
            updateSet.put("avatar", user.getAvatar());
            updateSet.put("status", status);
            progressRef.setValue(updateSet);
        }
    }

    /**
     * Package-level wrapper through which uploadImages and the offline audio and video uploads
     * reach the progress-update writer.
     */
    static void applyMediaDetailToIssue(Context context, String nuggedId, HashMap<String, Object> hashMap) {
        updateIssueMediaDetail(context, nuggedId, hashMap);
    }

    /**
     * Multi-image counterpart, used by uploadImages once all uploads have returned.
     */
    static void applyImageDetailToIssue(Context context, String nuggedId, ArrayList<HashMap<String, Object>> hashMapArrayList) {
        updateIssueImageDetail(context, nuggedId, hashMapArrayList);
    }

    /**
     * Replaces the tasklist nugget's payload with images as a list, so each attachment is stored
     * under its index 0..n-1, and sets published and type "incident-image-text". The organization
     * comes from the user returned by DataUtils.getUser; without a user nothing is written.
     */
    private static void updateImagePayloadInNugget(Context context, String nuggetId, ArrayList<HashMap<String, Object>> hashMapArrayList) {
        User user = DataUtils.getUser(context);
        if (user != null) {
            DatabaseReference databaseReference = Helper.clientOrgRef(context).child(user.getOrganization()).child("nuggets").child("tasklist").child(nuggetId);
            ArrayList<Object> mediaList = new ArrayList<>();
            for (int i = 0; i < hashMapArrayList.size(); ++i) {
                mediaList.add(i, hashMapArrayList.get(i));
            }
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("images", mediaList);
            HashMap<String, Object> updateSet = new HashMap<>();
            updateSet.put("payload", payload);
            updateSet.put("published", true);
            updateSet.put("type", "incident-image-text");
            LogUtils.LOGE(TAG, "DBRef - uploadImageOffline() - after upload success : " + databaseReference.toString());
            databaseReference.updateChildren(updateSet);
        }
    }

    /**
     * Pushes one entry to issues/progress/<nuggetId>/updates. It holds the user's name when a
     * first name exists, a server-side timestamp, the type taken from the map, the user id when
     * non-empty, and the map as the single payload item. push() gives each entry a new
     * time-ordered key, so repeated calls add entries rather than replacing them.
     */
    private static void updateIssueMediaDetail(Context context, String nuggetId, HashMap<String, Object> hashMap) {
        User user = DataUtils.getUser(context);
        if (user != null) {
            HashMap<String, Object> updateSet = new HashMap<>();
            if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                String var_name = user.getFirstName() + " " + user.getLastName();
                updateSet.put("name", var_name);
            }

            // ServerValue.TIMESTAMP is filled in by the database server, so entries carry server
            // time even when device clocks differ.
            updateSet.put("timestamp", ServerValue.TIMESTAMP);
            updateSet.put("type", hashMap.get("type"));
            String uId = user.getKey();
            if (!uId.isEmpty()) {
                updateSet.put("userId", uId);
            }

            ArrayList<Object> mediaList = new ArrayList<>();
            mediaList.add(0, hashMap);
            updateSet.put("payload", mediaList);
            DatabaseReference databaseReference = Helper.clientOrgRef(context).child(user.getOrganization()).child("issues").child("progress").child(nuggetId).child("updates");
            LogUtils.LOGE(TAG, "DBRef - updateIssueMediaDetail() : " + databaseReference.toString());
            databaseReference.push().setValue(updateSet);
        }
    }

    /**
     * Builds the same entry shape as updateIssueMediaDetail, but with type fixed to "image", the
     * user id always written, and every attachment in the payload list.
     */
    private static void updateIssueImageDetail(Context context, String nuggetId, ArrayList<HashMap<String, Object>> hashMapArrayList) {
        User user = DataUtils.getUser(context);
        if (user != null) {
            HashMap<String, Object> updateSet = new HashMap<>();
            if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                String var_name = user.getFirstName() + " " + user.getLastName();
                updateSet.put("name", var_name);
            }

            updateSet.put("timestamp", ServerValue.TIMESTAMP);
            updateSet.put("type", "image");
            String uId = user.getKey();
            updateSet.put("userId", uId);
            ArrayList<Object> mediaList = new ArrayList<>();
            for (int i = 0; i < hashMapArrayList.size(); i++) {
                mediaList.add(i, hashMapArrayList.get(i));
            }
            updateSet.put("payload", mediaList);
            DatabaseReference databaseReference = Helper.clientOrgRef(context).child(user.getOrganization()).child("issues").child("progress").child(nuggetId).child("updates");
            LogUtils.LOGE(TAG, "DBRef - updateIssueImageDetail() : " + databaseReference.toString());
            databaseReference.push().setValue(updateSet);
        }
    }

    /**
     * Only a non-empty title on a nugget with a key is forwarded; an empty title leaves the stored
     * one unchanged.
     */
    public static void updateIssueTitleOnEdit(final Context context, final Nugget nugget) {
        if (nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            if (nugget.getName() != null && !nugget.getName().isEmpty()) {
                IssueFbHelper.updateTitle(context, nugget.getKey(), nugget.getName());
            }
        }
    }

    /**
     * Unlike the title, an empty notes string is still forwarded, so a cleared description is
     * saved; only null is skipped.
     */
    public static void updateIssueDescriptionOnEdit(final Context context, final Nugget nugget) {
        if (nugget.getKey() != null && !nugget.getKey().isEmpty() && nugget.getNotes() != null) {
            IssueFbHelper.updateDescription(context, nugget.getKey(), nugget.getNotes());
        }
    }

    /**
     * Writes the severity through IssueFbHelper, then mirrors its name and color to the issue
     * progress root node. When the nugget has no color, a fixed fallback color is sent instead.
     * Nothing happens without a key or a non-empty severity.
     */
    public static void updateSeverityOnEdit(final Context context, final Nugget nugget) {

        if (nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            if (nugget.getSeverity() != null && !nugget.getSeverity().isEmpty()) {
                IssueFbHelper.updateSeverity(context, nugget.getKey(), nugget.getSeverity(), nugget.getSeverityColor());

                if (nugget.getSeverity() != null && !nugget.getSeverity().isEmpty()) {
                    String severityName = nugget.getSeverity();
                    if (nugget.getSeverityColor() != null && !nugget.getSeverityColor().isEmpty()) {
                        HashMap<String, Object> severity = new HashMap<>();
                        severity.put("severity", severityName);
                        severity.put("severityColor", nugget.getSeverityColor());
                        IssueFbHelper.updateIssueSeverityUnderIssueProgressRootNode(context, nugget.getKey(), severity, true);
                    } else {
                        HashMap<String, Object> severity = new HashMap<>();
                        severity.put("severity", severityName);
                        severity.put("severityColor", "#ff0000");
                        IssueFbHelper.updateIssueSeverityUnderIssueProgressRootNode(context, nugget.getKey(), severity, true);
                    }
                }
            }
        }
    }

    /**
     * Uploads each image through uploadImageOffline, using its position in the list as the file
     * number. A single image is applied straight away to the nugget payload and to one progress
     * update; several are gathered and applied together. An empty list takes the second branch and
     * does nothing.
     */
    public static void uploadImages(final Context context, final String nuggetId, final ArrayList<byte[]> imageDataEntries) {
        if (imageDataEntries.size() == 1) {
            IssueReportHelper.uploadImageOffline(
                    context,
                    nuggetId,
                    imageDataEntries.get(0),
                    0
            ).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    // A faulted Bolts task has a null result, so a failed upload is skipped here
                    // without raising anything.
                    if (task.getResult() != null) {
                        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                        arrayList.add(task.getResult());
                        applyImagePayloadToNugget(context, nuggetId, arrayList);
                        // "type" is put after the nugget payload call and before the progress
                        // update, which reads its type from the map.
                        task.getResult().put("type", "image");
                        applyMediaDetailToIssue(context, nuggetId, task.getResult());
                    }
                    return null;
                }
            });
        } else {
            // Results are added in completion order, so the stored images may not follow the input
            // order. For example, if image 1 finishes before image 0, index 0 of the payload holds
            // image 1.
            final ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
            for (int x = 0; x < imageDataEntries.size(); x++) {
                IssueReportHelper.uploadImageOffline(
                        context,
                        nuggetId,
                        imageDataEntries.get(x),
                        x
                ).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) {
                        if (task.getResult() != null) {
                            task.getResult().put("type", "image");
                            arrayList.add(task.getResult());
                            // The payload is applied only once every upload has returned a result.
                            // If any upload fails or never completes, no image reaches the nugget
                            // or the issue.
                            if (arrayList.size() == imageDataEntries.size()) {
                                applyImagePayloadToNugget(context, nuggetId, arrayList);
                                applyImageDetailToIssue(context, nuggetId, arrayList);
                            }
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Builds an incident nugget map and writes it to a new push key under the organization's
     * tasklist node. The returned task resolves with that key at once, without waiting for the
     * write. Optional fields (incident type, notifyLeaders, incidentID, createForm, severity,
     * color) are written only when set. The nugget starts open and published, with comments
     * disabled.
     */
    public static Task<String> createIncidentNuggetOffline(
            final Context context,
            final String nuggetName,
            final String incidentDescription,
            final String summary,
            final boolean isPrivate,
            final String location,
            final String incidentType,
            final String locationId,
            final String severity,
            final String color,
            final HashMap<String, Object> createForm,
            final String incidentID,
            final boolean notifyLeaders
    ) {
        User user = DataUtils.getUser(context);
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();

        Date date = new Date();
        HashMap<String, Object> nugget = new HashMap<>();
        HashMap<String, Object> preferences = new HashMap<>();
        preferences.put("allowComments", false);
        nugget.put("author", Helper.getUserUid(context));
        // Missing name parts become empty strings and the result is trimmed, so first name "Ana"
        // with no last name gives "Ana".
        nugget.put("authorName", (((user.getFirstName() != null) ? user.getFirstName() : "") + " " + ((user.getLastName() != null) ? user.getLastName() : "")).trim());
        nugget.put("createdAt", date.getTime());
        nugget.put("isReply", false);
        nugget.put("incidentLocation", location);
        nugget.put("locationId", locationId);
        // The issue-type picker's placeholder text is compared case-insensitively, so an unchanged
        // selection stores no incidentType.
        if (!incidentType.equalsIgnoreCase(context.getString(R.string.select_issue_type))) {
            nugget.put("incidentType", incidentType);
        }
        nugget.put("likes", 0);
        nugget.put("name", nuggetName);
        nugget.put("notes", incidentDescription);
        nugget.put("type", "incident-text-only");
        nugget.put("private", isPrivate);
        nugget.put("published", true);
        nugget.put("organization", user.getOrganization());
        nugget.put("status", "open");
        nugget.put("preferences", preferences);
        nugget.put("classificationType", "tasklist");
        if (notifyLeaders) {
            nugget.put("notifyLeaders", notifyLeaders);
        }

        if (incidentID != null && !incidentID.isEmpty()) {
            nugget.put("incidentID", incidentID);
        }

        if (createForm != null) {
            nugget.put("createForm", createForm);
        }

        if (severity != null && !severity.isEmpty()) {
            nugget.put("severity", severity);
        }

        if (color != null && !color.isEmpty()) {
            nugget.put("severityColor", color);
        }

        final String organization = DataUtils.getOrganization(context);
        // push() creates the key on the device, so it is known before the write reaches the server
        // and can be returned immediately.
        DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist").push();
        LogUtils.LOGE(TAG, "DBRef - createIncidentNuggetOffline() : " + databaseReference.toString());
        final String key = databaseReference.getKey();

        // No completion listener is passed. The Realtime Database client queues the write and
        // syncs it when connected, which is what lets the key be returned even offline.
        databaseReference.setValue(nugget);

        if (!source.getTask().isCompleted()) {
            source.setResult(key);
        }
        return source.getTask();
    }

    /**
     * Online variant: writes to the root nuggets node, uses summary as the nugget type, and
     * completes only after the server acknowledges the write. The task is cancelled on a write
     * error or when no acknowledgement arrives within 7000 ms; otherwise it resolves with the push
     * key.
     */
    public static Task<String> createIncidentNugget(final Context context, final String nuggetName, final String incidentDescription, final String summary, final boolean isPrivate, final String location, final String incidentType, final String locationId) {
        User user = DataUtils.getUser(context);
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();

        Date date = new Date();
        HashMap<String, Object> nugget = new HashMap<>();
        HashMap<String, Object> preferences = new HashMap<>();
        preferences.put("allowComments", false);
        nugget.put("author", Helper.getUserUid(context));
        nugget.put("authorName", (((user.getFirstName() != null) ? user.getFirstName() : "") + " " + ((user.getLastName() != null) ? user.getLastName() : "")).trim());
        nugget.put("createdAt", date.getTime());
        nugget.put("isReply", false);
        nugget.put("incidentLocation", location);
        nugget.put("locationId", locationId);
        if (!incidentType.equalsIgnoreCase(context.getString(R.string.select_issue_type))) {
            nugget.put("incidentType", incidentType);
        }
        nugget.put("likes", 0);
        nugget.put("name", nuggetName);
        nugget.put("notes", incidentDescription);
        nugget.put("type", summary);
        nugget.put("private", isPrivate);
        nugget.put("published", true);
        nugget.put("organization", user.getOrganization());
        nugget.put("status", "open");
        nugget.put("preferences", preferences);
        nugget.put("classificationType", "tasklist");

        DatabaseReference databaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").push();
        final String key = databaseReference.getKey();
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // removeCallbacksAndMessages(null) clears everything on the shared handler,
                // including timeouts still pending for other createIncidentNugget calls.
                getCreateIncidentTimeoutHandler().removeCallbacksAndMessages(null);
                source.setCancelled();
            }
        };
        // For example, an acknowledgement after 3 s removes this runnable and resolves with the
        // key. One after 8 s finds the task already cancelled, and the isCompleted checks keep it
        // from being completed twice.
        getCreateIncidentTimeoutHandler().postDelayed(timeoutRunnable, 7000);
        databaseReference.setValue(nugget, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                getCreateIncidentTimeoutHandler().removeCallbacks(timeoutRunnable);
                if (databaseError != null) {
                    if (!source.getTask().isCompleted())
                        source.setCancelled();
                } else {
                    if (!source.getTask().isCompleted())
                        source.setResult(key);
                }
            }
        });
        return source.getTask();
    }

    /**
     * Replaces the createForm child as a whole and leaves other nugget fields untouched. Ignored
     * for a null or empty id or a null form.
     */
    public static void updateIssueCreateForm(final Context context, final String nuggetId, final HashMap<String, Object> createForm) {
        if (nuggetId != null && !nuggetId.isEmpty() && createForm != null) {
            HashMap<String, Object> update = new HashMap<>();
            update.put("createForm", createForm);
            String organization = DataUtils.getOrganization(context);
            DatabaseReference nuggetRef = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist").child(nuggetId);
            nuggetRef.updateChildren(update);
        }
    }

    /**
     * Package-level entry to updateImagePayloadInNugget, used by uploadImages.
     */
    static void applyImagePayloadToNugget(final Context context, final String nuggetId, final ArrayList<HashMap<String, Object>> hashMapArrayList) {
        updateImagePayloadInNugget(context, nuggetId, hashMapArrayList);
    }

    /**
     * Returns an empty array when the path is null or the read throws, so callers cannot tell a
     * failed read from an empty file.
     */
    public static byte[] convertFilePathToByteArray(String filePath) {
        byte[] bytes = new byte[0];
        if (filePath != null) {
            try {
                bytes = FileHelper.convertFileToByteArray(new File(filePath));
            } catch (Exception ex) {
                ex.printStackTrace();
                return bytes;
            }
        }
        return bytes;
    }

    /**
     * Reads the file synchronously on the calling thread and returns an already-completed task. As
     * with the plain path reader, a failure yields an empty array rather than a faulted task.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static Task<byte[]> convertFileToByteArray(final Context context, String filePath) {
        byte[] bytes = new byte[0];
        TaskCompletionSource taskCompletionSource = new bolts.TaskCompletionSource();
        if (filePath != null) {
            try {
                bytes = FileHelper.convertFileToByteArray(new File(filePath));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        taskCompletionSource.setResult((bytes));
        return taskCompletionSource.getTask();
    }

    /**
     * Behaves the same as convertFileToByteArray, without the context parameter.
     */
    public static Task<byte[]> convertAudioPathToByteArray(String filePath) {
        byte[] bytes = new byte[0];
        TaskCompletionSource taskCompletionSource = new bolts.TaskCompletionSource();
        if (filePath != null) {
            try {
                bytes = FileHelper.convertFileToByteArray(new File(filePath));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        taskCompletionSource.setResult((bytes));
        return taskCompletionSource.getTask();
    }

    /**
     * Unlike the path-based readers, the result is null, not an empty array, for a null URI or a
     * failed read. The task is completed before it is returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static Task<byte[]> convertUriToByteArrayTask(final Context context, final Uri uri) {
        TaskCompletionSource taskCompletionSource = new bolts.TaskCompletionSource();
        byte[] bytes = null;
        if (uri != null) {
            try {
                bytes = FileHelper.convertURIToByteArray(context, uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        taskCompletionSource.setResult((bytes));
        return taskCompletionSource.getTask();
    }

    /**
     * Synchronous counterpart of convertUriToByteArrayTask, returning the same null result on
     * failure.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static byte[] convertUriToByteArray(final Context context, final Uri uri) {
        byte[] bytes = null;
        if (uri != null) {
            try {
                bytes = FileHelper.convertURIToByteArray(context, uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Decodes each entry whose media type is "image" to a bitmap and passes it, with 50, to
     * BitmapHelper.toByteArray. The order follows the map's key iteration, not insertion order.
     * Entries that fail to load are skipped, so positions shift, and uploadImages uses those
     * positions as file numbers.
     */
    public static ArrayList<byte[]> convertUriArrayToArrayOfByteArray(final Context context,
                                                                      final HashMap<String, Media> uris) {
        ArrayList<byte[]> byteArrayList = new ArrayList<>();
        if (uris != null && !uris.isEmpty()) {
            for (String key : uris.keySet()) {
                Media media = uris.get(key);
                if (media.getMediaType().equals("image")) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), media.getUri());
                        byte[] bytes = BitmapHelper.toByteArray(bitmap, 50);
                        byteArrayList.add((bytes));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return byteArrayList;
    }

    /**
     * Decodes like convertUriArrayToArrayOfByteArray but without the media-type filter, so every
     * entry is treated as an image. The returned task is already completed, holding an empty list
     * for a null or empty map.
     */
    public static Task<ArrayList<byte[]>> getArrayOfBytes(final Context context,
                                                          final HashMap<String, Media> uris) {

        TaskCompletionSource taskCompletionSource = new bolts.TaskCompletionSource();
        ArrayList<byte[]> byteArrayList = new ArrayList<>();
        if (uris != null && !uris.isEmpty()) {
            for (String key : uris.keySet()) {
                Media media = uris.get(key);
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), media.getUri());
                    byte[] bytes = BitmapHelper.toByteArray(bitmap, 50);
                    byteArrayList.add((bytes));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            taskCompletionSource.setResult((byteArrayList));
        } else {
            taskCompletionSource.setResult((byteArrayList));
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Reads the organization's incidentTypes node once, and keepSynced keeps a local copy for
     * later offline reads. The cancellation token is checked only after data arrives, and an empty
     * node or a read error cancels the task. Unlike getIssueTypes, these types carry no database
     * key.
     */
    public static Task<ArrayList<IssueType>> getIncidentTypes(final Context context, final CancellationToken cancellationToken) {
        final TaskCompletionSource<ArrayList<IssueType>> source = new TaskCompletionSource<>();
        final ArrayList<IssueType> issueTypes = new ArrayList<>();
        final String organization = DataUtils.getOrganization(context);
        DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("incidentTypes");
        LogUtils.LOGE(TAG, "DBRef - getIncidentTypes() : " + databaseReference.toString());
        databaseReference.keepSynced(true);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                        source.setCancelled();
                        return;
                    }
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        IssueType issueType = dataSnapshot1.getValue(IssueType.class);
                        issueTypes.add(issueType);
                    }
                    source.setResult(issueTypes);
                } else {
                    source.setCancelled();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                source.setCancelled();
            }
        });
        return source.getTask();
    }

    /**
     * Looks for issue types in the cached config file, then at <org>/config/issues/types, and only
     * when that node is absent at the root config/issues/types. If the organization node exists
     * but yields no usable type, the task is cancelled without trying the root.
     */
    public static Task<ArrayList<IssueType>> getIssueTypes(Context context) {
        TaskCompletionSource<ArrayList<IssueType>> source = new TaskCompletionSource<>();
        final String organization = DataUtils.getOrganization(context);
        ArrayList<IssueType> cached = readIssueTypesFromCache(context, organization);
        if (cached != null && !cached.isEmpty()) {
            source.setResult(cached);
            return source.getTask();
        }
        DatabaseReference orgLevelSeverityRef = Helper.clientOrgRef(context).child(organization).child("config").child("issues").child("types");
        orgLevelSeverityRef.keepSynced(true);
        LogUtils.LOGE(TAG, "DBRef - getSeverity()-orgLevelSeverityRef : " + orgLevelSeverityRef.toString());
        orgLevelSeverityRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    ArrayList<IssueType> severityArrayList = getIssueTypesFromSnapshot(dataSnapshot);
                    if (severityArrayList != null && !severityArrayList.isEmpty()) {
                        source.setResult(severityArrayList);
                    } else {
                        source.setCancelled();
                    }
                } else {
                    DatabaseReference rootLevelSeverityRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("config").child("issues").child("types");
                    rootLevelSeverityRef.keepSynced(true);
                    LogUtils.LOGE(TAG, "DBRef - getSeverity()-rootLevelSeverityRef : " + rootLevelSeverityRef.toString());
                    rootLevelSeverityRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                ArrayList<IssueType> severityArrayList = getIssueTypesFromSnapshot(dataSnapshot);
                                if (severityArrayList != null && !severityArrayList.isEmpty()) {
                                    source.setResult(severityArrayList);
                                } else {
                                    source.setCancelled();
                                }
                            } else {
                                source.setCancelled();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            source.setCancelled();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                source.setCancelled();
            }
        });
        return source.getTask();
    }

    /**
     * Runs the same three-step lookup as getIssueTypes for the severity config. Any non-null parse
     * from the cache is used, and a database node lacking "list" cancels the task.
     */
    public static Task<IssuePrefetchData> getSeverity(Context context) {
        TaskCompletionSource<IssuePrefetchData> source = new TaskCompletionSource<>();

        final String organization = DataUtils.getOrganization(context);
        IssuePrefetchData cachedSeverity = readSeverityFromCache(context, organization);
        if (cachedSeverity != null) {
            source.setResult(cachedSeverity);
            return source.getTask();
        }
        DatabaseReference orgLevelSeverityRef = Helper.clientOrgRef(context).child(organization).child("config").child("issues").child("severity");
        orgLevelSeverityRef.keepSynced(true);

        LogUtils.LOGE(TAG, "DBRef - getSeverity()-orgLevelSeverityRef : " + orgLevelSeverityRef.toString());
        orgLevelSeverityRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    IssuePrefetchData issuePrefetchData = getPrefetchDataFromSnapshot(dataSnapshot);
                    if (issuePrefetchData != null) {
                        source.setResult(issuePrefetchData);
                    } else {
                        source.setCancelled();
                    }
                } else {
                    DatabaseReference rootLevelSeverityRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("config").child("issues").child("severity");
                    rootLevelSeverityRef.keepSynced(true);
                    LogUtils.LOGE(TAG, "DBRef - getSeverity()-rootLevelSeverityRef : " + rootLevelSeverityRef.toString());
                    rootLevelSeverityRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                IssuePrefetchData issuePrefetchData = getPrefetchDataFromSnapshot(dataSnapshot);
                                if (issuePrefetchData != null) {
                                    source.setResult(issuePrefetchData);
                                } else {
                                    source.setCancelled();
                                }
                            } else {
                                source.setCancelled();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            source.setCancelled();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                source.setCancelled();
            }
        });
        return source.getTask();
    }

    /**
     * Resolves false when the preference is absent and fails with the database error when the read
     * is rejected. A present value is cast straight to boolean.
     */
    public static Task<Boolean> isIncidentReportingEnabled(final Context context) {
        final String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        Query query = Helper.clientOrgRef(context).child(organization).child("details").child("generalPreferences").child("incidentReporting");
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    boolean isIncidentReportingEnabled = (boolean) dataSnapshot.getValue();
                    source.setResult(isIncidentReportingEnabled);
                } else {
                    source.setResult(false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                source.setError(databaseError.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Queries the organization's tasklist for nuggets whose author is the current uid. A
     * persistent listener is attached but removes itself on its first callback, so it acts as a
     * single read.
     */
    public static Task<ArrayList<FeedListItem>> getMyIncidents(final Context context) {
        final String organization = DataUtils.getOrganization(context);
        DatabaseReference databaseReference = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist");
        LogUtils.LOGE(TAG, "DBRef - getMyIncidents() : " + databaseReference.toString());
        final Query query = databaseReference.orderByChild("author").equalTo(Helper.getUserUid(context));
        TaskCompletionSource<ArrayList<FeedListItem>> source = new TaskCompletionSource<>();
        query.keepSynced(true);
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                query.removeEventListener(this);
                ArrayList<FeedListItem> feedListItemList = new ArrayList<>();
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // Only object-valued children are mapped. Scalar children and nuggets
                        // without a status are left out, and a child that fails to map is printed
                        // and skipped.
                        if (snapshot.getValue() != null && snapshot.getValue().getClass() == HashMap.class) {
                            try {
                                Nugget nugget = snapshot.getValue(Nugget.class);
                                if (nugget != null) {
                                    nugget.setKey(snapshot.getKey());
                                    if (nugget.getStatus() != null) {
                                        FeedListItem feedListItem = new FeedListItem();
                                        feedListItem.setNugget(nugget);
                                        // Every result gets the current user as author, since the
                                        // query matched on that user's uid.
                                        if (Helper.user != null) {
                                            feedListItem.setAuthor(Helper.user);
                                        } else {
                                            if (Helper.getUserFromSharedPrefs(context) != null) {
                                                feedListItem.setAuthor(Helper.getUserFromSharedPrefs(context));
                                            }
                                        }
                                        feedListItemList.add(feedListItem);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    source.setResult(feedListItemList);
                } else {
                    source.setResult(feedListItemList);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Removing the listener first keeps later events on this query from reaching the
                // task. An IllegalStateException from either call is only printed.
                try {
                    query.removeEventListener(this);
                    source.setError(databaseError.toException());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        return source.getTask();
    }

    /**
     * Replaces any earlier LocationHelper listener, then asks for both the last known location and
     * a fresh one. The task completes on the first onLastLocation callback, with null when no
     * location is known.
     */
    public static Task<Location> getLocation(final Context context) {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        LocationHelper.getInstance().removeLocationListener();
        LocationHelper.getInstance().setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLastLocation(Location location, boolean isFromLocationManager) {
                if (location == null) {
                    source.setResult(null);
                } else {
                    source.setResult(location);
                }
            }
        });
        LocationHelper.getInstance().getLastLocation(context);
        LocationHelper.getInstance().requestNewLocation();
        return source.getTask();
    }

    /**
     * Each slot holds one listener, so adding replaces the previous one and removing sets it to
     * null. Upload callbacks read the slot at the moment they fire.
     */
    public static void addImageListener(OnMediaUploadListener onMediaUploadListener) {
        mImageListener = onMediaUploadListener;
    }

    public static void addAudioListener(OnMediaUploadListener onMediaUploadListener) {
        mAudioListener = onMediaUploadListener;
    }

    public static void removeImageListener() {
        mImageListener = null;
    }

    public static void removeAudioListener() {
        mAudioListener = null;
    }

    public static void addVideoListener(OnMediaUploadListener onMediaUploadListener) {
        mVideoListener = onMediaUploadListener;
    }

    public static void removeVideoListener() {
        mVideoListener = null;
    }

}
