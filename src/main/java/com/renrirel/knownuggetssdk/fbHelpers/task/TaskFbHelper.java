/*
 * Writes an organization's shared-task data to Firebase Realtime Database and uploads task images
 * either to Firebase Storage or through MediaFileUplaodApi's multipart upload. Every write path
 * starts from Helper.clientOrgRef plus the organization from DataUtils.getOrganization, and each
 * record is built as a plain HashMap. Some methods hand back Bolts Tasks completed from Firebase
 * callbacks. The offline-style methods issue the write and return at once, relying on the database
 * client queuing writes while offline. Images flow from getByteArrayFromUri, which yields
 * compressed bytes, into addTaskToNugget or uploadSharedTaskImage; the latter reports only through
 * fileUploadListener, the one piece of instance state, so that listener must be set before the
 * upload starts.
 */
package com.renrirel.knownuggetssdk.fbHelpers.task;

import callbacks.UploadCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Most methods are static and keep no state. An instance is needed for createSharedTask, the
 * delete helpers and uploadSharedTaskImage, and only the last reads the listener field.
 */
public class TaskFbHelper {

    private static final String TAG = "TaskFbHelper";

    /**
     * Read when each upload callback fires, not when the upload starts. Replacing or removing it
     * therefore redirects or silences callbacks of uploads already in flight, and one listener
     * serves every upload started from this instance.
     */
    private UploadCallback fileUploadListener;

    /**
     * Appends one history remark under sharedTaskProgress/<nugget key>/<task index>/historyRemarks
     * without reporting whether the write reached the server.
     */
    public static void addSharedTaskRemarkWithoutInternet(Context context, Nugget nugget, int taskIndex, String progress, String remarks) {

        String organization = DataUtils.getOrganization(context);
        // push() creates a new child with a locally generated unique key, so repeated calls add
        // entries instead of overwriting one.
        DatabaseReference dbRef = Helper.clientOrgRef(context).child(organization).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(taskIndex)).child("historyRemarks").push();
        LogUtils.LOGE(TAG, "DBRef - addSharedTaskRemarkWithoutInternet() : " + dbRef.toString());

        HashMap map = new HashMap();
        if (progress != null) {
            map.put("progress", progress);
        }
        // remarks must not be null, because isEmpty() on null throws a NullPointerException; an
        // empty string leaves the "remarks" key out, and a null progress likewise leaves out
        // "progress".
        if (!remarks.isEmpty()) {
            map.put("remarks", remarks);
        }
        // Device clock in epoch milliseconds, not a server timestamp.
        map.put("createdAt", new Date().getTime());
        map.put("userId", Helper.getUserUid(context));
        // No completion listener is attached, so failures are never seen here; while offline the
        // write waits in the client's queue.
        dbRef.setValue(map);
    }

    /**
     * Adds one task to an existing tasklist nugget. It takes one of three paths: a text task when
     * bytes is null, a multipart upload, or a Firebase Storage upload followed by a metadata
     * write. The returned task yields true once the database update has been issued; only the
     * Storage path can end in an error.
     */
    public static Task<Boolean> addTaskToNugget(Context context, final String taskId, final String title, byte[] bytes, final int index) {
        final TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<>();

        KnowNuggetsSDK knowNuggetsSDK = KnowNuggetsSDK.getInstance();
        FirebaseOptions options = knowNuggetsSDK.getAppInstance(context).getOptions();

        // Null bytes means a text-only task, with no upload step.
        if (bytes == null) {
            final String orgName = DataUtils.getOrganization(context);
            DatabaseReference dbRef = Helper.clientOrgRef(context).child(orgName).child("nuggets").child("tasklist").child(taskId);
            LogUtils.LOGE(TAG, "DBRef - addTaskToNugget() : " + dbRef.toString());
            HashMap map = new HashMap();
            // The text task always goes to payload/tasks/0, whatever index is passed, so a second
            // text task on the same nugget replaces the first.
            map.put("payload/tasks/0", title);
            map.put("published", true);
            // updateChildren sets each key's path whole, so only this task entry is set and the
            // nugget's other tasks in "payload" stay.
            dbRef.updateChildren(map);
            // Completed right after updateChildren is issued, without waiting for the server to
            // confirm the write.
            taskCompletionSource.setResult(true);

        } else {
            final byte[] finalBytes = bytes;
            final String orgName = DataUtils.getOrganization(context);

            // Chosen anew on every call, so two calls can take different upload paths if the
            // config changes in between.
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                MediaFileUplaodApi.Companion.uploadFileInMultiPart(context, index, bytes, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                    @Override
                    public void onDataSuccess(HashMap<String, Object> s) {
                        // The map returned by the upload API is stored as-is with the title added,
                        // so its keys decide the shape of the complexTasks entry on this path.
                        s.put("title", title);
                        DatabaseReference dbRef = Helper.clientOrgRef(context).child(orgName).child("nuggets").child("tasklist").child(taskId);
                        LogUtils.LOGE(TAG, "DBRef - addTaskToNugget() : " + dbRef.toString());
                        HashMap map = new HashMap();
                        map.put("payload/complexTasks/" + index, s);
                        map.put("published", true);
                        // As above, this sets only the complexTasks entry keyed by the index.
                        dbRef.updateChildren(map);
                        taskCompletionSource.setResult(true);
                    }
                }, ".jpg", "image", "image/jpeg");
            } else {
                // Root of the app's default bucket, taken from the FirebaseOptions of the SDK's
                // FirebaseApp.
                StorageReference storage = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket());
                // Object path is <org>/<taskId>/<taskId>_image_<index>.jpg; for example taskId
                // "t1" and index 2 give t1/t1_image_2.jpg, so uploading again with the same index
                // overwrites the earlier image.
                StorageReference imageRef = storage.child(orgName).child(taskId).child(taskId + "_image_" + Integer.toString(index) + ".jpg");
                imageRef.putBytes(bytes).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        taskCompletionSource.setError(e);
                    }
                }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @NonNull
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                        // Runs only after the upload succeeds; a failure to fetch the download URL
                        // also reaches the last failure listener.
                        return imageRef.getDownloadUrl();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String downloadUrl = uri.toString();
                        HashMap map = new HashMap();
                        map.put("bucket", options.getStorageBucket());
                        map.put("contentType", "image/jpeg");
                        // Size is the length of the uploaded byte array, for example 120000 for a
                        // 120000-byte JPEG.
                        map.put("size", finalBytes.length);
                        map.put("downloadUrl", downloadUrl);
                        map.put("title", title);

                        DatabaseReference dbRef = Helper.clientOrgRef(context).child(orgName).child("nuggets").child("tasklist").child(taskId);
                        LogUtils.LOGE(TAG, "DBRef - addTaskToNugget() : " + dbRef.toString());
                        HashMap dataMap = new HashMap();
                        dataMap.put("payload/complexTasks/" + index, map);
                        dataMap.put("published", true);
                        dbRef.updateChildren(dataMap);
                        taskCompletionSource.setResult(true);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // An upload failure already completed the task in the first failure listener
                        taskCompletionSource.trySetError(e);
                    }
                });
            }
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Creates a new tasklist nugget and yields its generated key once the server confirms the
     * write. If no confirmation comes within 15 seconds, the nugget is removed and the task fails
     * with a KNSDKException with code 700.
     */
    public static Task<String> createTaskNugget(Context context, final String name, final String notes, String classification, final boolean hasRestrictedAccess, final List<String> tags, long deadline) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        Date now = new Date();
        HashMap nugget = new HashMap();
        HashMap preferences = new HashMap();
        preferences.put("allowComments", false);
        nugget.put("author", Helper.getUserUid(context));
        nugget.put("createdAt", now.getTime());
        nugget.put("isReply", false);
        nugget.put("likes", 0);
        nugget.put("name", name);
        nugget.put("notes", notes);
        // Online nuggets use type "tasklist_shared" under nuggets/tasklist, while
        // createTaskNuggetOffline writes "shared_task" under nuggets/tasks.
        nugget.put("type", "tasklist_shared");
        nugget.put("private", hasRestrictedAccess);
        nugget.put("tags", tags);
        nugget.put("preferences", preferences);
        nugget.put("classificationType", classification);
        nugget.put("deadline", deadline);
        // Author data comes from the in-memory user first, then from the user stored in shared
        // preferences; if both are null, "authorName" and "organization" are left out of the
        // nugget.
        if (Helper.user != null) {
            nugget.put("authorName", Helper.user.getFirstName(false) + " " + Helper.user.getLastName(false));
            nugget.put("organization", Helper.user.getOrganization());
        } else if (Helper.getUserFromSharedPrefs(context) != null) {
            nugget.put("authorName", Helper.getUserFromSharedPrefs(context).getFirstName(false) + " " + Helper.getUserFromSharedPrefs(context).getLastName(false));
            nugget.put("organization", Helper.getUserFromSharedPrefs(context).getOrganization());
        }


        HashMap tagData = new HashMap();
        tagData.put("tags", tags);
        tagData.put("createdAt", now.getTime());
        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        // The tag request goes to tagUpdateRequest at the database root, not under the client
        // organization. It is written whether or not the nugget write later succeeds or times out.
        FirebaseDatabase.getInstance(firebaseApp).getReference().child("tagUpdateRequest").push().setValue(tagData);
        String orgName = DataUtils.getOrganization(context);
        // The key is generated locally by push(), so nuggetId is known before any network round
        // trip.
        final DatabaseReference dbRef = Helper.clientOrgRef(context).child(orgName).child("nuggets").child("tasklist").push();
        LogUtils.LOGE(TAG, "DBRef - createTaskNugget() : " + dbRef.toString());
        final String nuggetId = dbRef.getKey();
        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        // Removes the nugget and fails the task if the write does not complete in time
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dbRef.removeValue();
                taskCompletionSource.setError(new KNSDKException("Timed out", 700));
                handler.removeCallbacksAndMessages(null);
            }
        };
        // 15000 ms gives the server 15 seconds to confirm the setValue before the timeout runnable
        // fires.
        handler.postDelayed(runnable, 15000);
        dbRef.setValue(nugget, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // Cancels the pending timeout first, so a confirmed write is not followed by
                // removeValue.
                handler.removeCallbacksAndMessages(null);
                if (databaseError != null) {
                    // Bolts throws IllegalStateException when a completed source is set again.
                    // These guards keep a callback that arrives after the timeout has already
                    // failed the task from trying.
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setError(databaseError.toException());
                    }
                } else {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(nuggetId);
                    }
                }
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Creates a "shared_task" nugget under nuggets/tasks and yields its pushed key at once,
     * without waiting for the server. This lets it work offline through the client's write queue.
     */
    public static Task<String> createTaskNuggetOffline(Context context, final String name, final String notes, String classification, final boolean hasRestrictedAccess, final List<String> tags, long deadline, long startDate, String extId) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        Date now = new Date();
        HashMap nugget = new HashMap();
        HashMap preferences = new HashMap();
        preferences.put("allowComments", false);
        nugget.put("author", Helper.getUserUid(context));
        nugget.put("createdAt", now.getTime());
        nugget.put("isReply", false);
        nugget.put("likes", 0);
        nugget.put("name", name);
        if (extId != null && !extId.isEmpty()) {
            nugget.put("extId", extId);
        }
        // notes must be non-null because isEmpty() is called on it. Empty notes, an empty or null
        // extId, and a deadline or startDate of 0 or less each leave their key out; for example
        // deadline 0 writes no "deadline" key.
        if (!notes.isEmpty()) {
            nugget.put("notes", notes);
        }
        nugget.put("type", "shared_task");
        nugget.put("private", hasRestrictedAccess);
        nugget.put("tags", tags);
        nugget.put("classificationType", classification);
        if (deadline > 0) {
            nugget.put("deadline", deadline);
        }
        if (startDate > 0) {
            nugget.put("plannedStartDate", startDate);
        }
        nugget.put("published", true);

        if (Helper.user != null) {
            nugget.put("authorName", Helper.user.getFirstName(false) + " " + Helper.user.getLastName(false));
            nugget.put("organization", Helper.user.getOrganization());
        } else if (Helper.getUserFromSharedPrefs(context) != null) {
            nugget.put("authorName", Helper.getUserFromSharedPrefs(context).getFirstName(false) + " " + Helper.getUserFromSharedPrefs(context).getLastName(false));
            nugget.put("organization", Helper.getUserFromSharedPrefs(context).getOrganization());
        }

        HashMap tagData = new HashMap();
        tagData.put("tags", tags);
        tagData.put("createdAt", now.getTime());
        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        FirebaseDatabase.getInstance(firebaseApp).getReference().child("tagUpdateRequest").push().setValue(tagData);
        String orgName = DataUtils.getOrganization(context);
        final DatabaseReference dbRef = Helper.clientOrgRef(context).child(orgName).child("nuggets").child("tasks").push();
        LogUtils.LOGE(TAG, "DBRef - createTaskNugget() : " + dbRef.toString());
        final String nuggetId = dbRef.getKey();

        // Issued without a listener, so write errors are never reported to the caller.
        dbRef.setValue(nugget);
        // The source was created at the start of this method, so this check passes and the key is
        // returned as soon as the write is issued.
        if (!taskCompletionSource.getTask().isCompleted()) {
            taskCompletionSource.setResult(nuggetId);
        }

        return taskCompletionSource.getTask();
    }

    /**
     * Same fire-and-return write as createTaskNuggetOffline, but it writes a "tasklist_shared"
     * nugget under nuggets/tasklist with comment preferences.
     */
    public static Task<String> createTaskNuggetOfflineOld(Context context, final String name, final String notes, String classification, final boolean hasRestrictedAccess, final List<String> tags, long deadline) {
        final TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();
        Date now = new Date();
        HashMap nugget = new HashMap();
        HashMap preferences = new HashMap();
        preferences.put("allowComments", false);
        nugget.put("author", Helper.getUserUid(context));
        nugget.put("createdAt", now.getTime());
        nugget.put("isReply", false);
        nugget.put("likes", 0);
        nugget.put("name", name);
        if (!notes.isEmpty()) {
            nugget.put("notes", notes);
        }
        nugget.put("type", "tasklist_shared");
        nugget.put("private", hasRestrictedAccess);
        nugget.put("tags", tags);
        nugget.put("preferences", preferences);
        nugget.put("classificationType", classification);
        if (deadline > 0) {
            nugget.put("deadline", deadline);
        }
        // Embeds a single text task at payload/tasks/0 whose title is the nugget name. This is the
        // same slot addTaskToNugget fills for text tasks.
        HashMap taskMap = new HashMap();
        taskMap.put("0", name);
        HashMap payload = new HashMap();
        payload.put("tasks", taskMap);
        nugget.put("payload", payload);
        nugget.put("published", true);

        if (Helper.user != null) {
            nugget.put("authorName", Helper.user.getFirstName(false) + " " + Helper.user.getLastName(false));
            nugget.put("organization", Helper.user.getOrganization());
        } else if (Helper.getUserFromSharedPrefs(context) != null) {
            nugget.put("authorName", Helper.getUserFromSharedPrefs(context).getFirstName(false) + " " + Helper.getUserFromSharedPrefs(context).getLastName(false));
            nugget.put("organization", Helper.getUserFromSharedPrefs(context).getOrganization());
        }

        HashMap tagData = new HashMap();
        tagData.put("tags", tags);
        tagData.put("createdAt", now.getTime());
        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        FirebaseDatabase.getInstance(firebaseApp).getReference().child("tagUpdateRequest").push().setValue(tagData);
        String orgName = DataUtils.getOrganization(context);
        final DatabaseReference dbRef = Helper.clientOrgRef(context).child(orgName).child("nuggets").child("tasklist").push();
        LogUtils.LOGE(TAG, "DBRef - createTaskNugget() : " + dbRef.toString());
        final String nuggetId = dbRef.getKey();

        dbRef.setValue(nugget);
        if (!taskCompletionSource.getTask().isCompleted()) {
            taskCompletionSource.setResult(nuggetId);
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Turns a picked image into resized, compressed bytes. Missing paths and read errors end as a
     * cancelled task rather than a faulted one, and a null uri gives an empty array.
     */
    public static Task<byte[]> getByteArrayFromUri(Context context, Uri uri, boolean isImage, String filePath) {
        final TaskCompletionSource<byte[]> taskCompletionSource = new TaskCompletionSource<>();
        byte[] bytes = new byte[0];

        if (uri != null) {
            // When isImage is set, the bytes come from filePath alone; the uri only has to be
            // non-null, and a null filePath cancels the task.
            if (isImage) {
                if (filePath != null) {
                    Bitmap bitmap = BitmapHelper.getBitmap(filePath, 5);
                    bytes = BitmapHelper.toByteArray(BitmapHelper.getResizedBitmap(bitmap), 80);
                    taskCompletionSource.setResult(bytes);
                } else {
                    taskCompletionSource.setCancelled();
                }
            } else {
                try {
                    // The non-image branch resolves a path from the uri and then still decodes the
                    // file as a bitmap.
                    filePath = FileHelper.getPathFromUri(context, uri);

                    if (filePath != null) {
                        File file = new File(filePath);
                        Uri imageUri = Uri.fromFile(file);
                        InputStream is = context.getContentResolver().openInputStream(Uri.parse(imageUri.toString()));
                        Bitmap bitmapInput;
                        // The stream is closed in finally, so it is released even when decoding
                        // throws.
                        try {
                            bitmapInput = BitmapFactory.decodeStream(is);
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                        // The same resize and compression arguments as the image branch, so both
                        // branches produce comparable output.
                        bitmapInput = BitmapHelper.getResizedBitmap(bitmapInput);
                        bytes = BitmapHelper.toByteArray(bitmapInput, 80);
                        taskCompletionSource.setResult(bytes);
                    } else {
                        taskCompletionSource.setCancelled();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    taskCompletionSource.setCancelled();
                }
            }
        } else {
            // A null uri gives a zero-length array, not null, so passing this result to
            // addTaskToNugget takes its upload branch rather than its text-task branch.
            taskCompletionSource.setResult(bytes);
        }
        return taskCompletionSource.getTask();
    }

    /**
     * Writes the same progress string to two places: the task's entry in sharedTaskProgress and
     * the nugget's own "progress" field. These are two separate fire-and-forget writes, not one
     * atomic update, so one can land without the other.
     */
    public static void updateSharedTaskProgressWithoutInternet(Context context, Nugget nugget, int taskIndex, String progress) {
        String organization = DataUtils.getOrganization(context);
        DatabaseReference progressRef = Helper.clientOrgRef(context).child(organization).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(taskIndex)).child("progress");
        LogUtils.LOGE(TAG, "DBRef - updateSharedTaskProgressWithoutInternet() - progressRef : " + progressRef.toString());
        progressRef.setValue(progress);
        DatabaseReference curNuggetRef = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist").child(nugget.getKey()).child("progress");
        LogUtils.LOGE(TAG, "DBRef - updateSharedTaskProgressWithoutInternet() - nuggetRef : " + curNuggetRef.toString());
        curNuggetRef.setValue(progress);
    }

    /**
     * Records a progress remark with one image URL. If progress is positive it then updates the
     * task's progress through Helper.updateSharedTaskProgress. On success it yields the reference
     * of the new remark, which deleteValue can later remove.
     */
    public Task<DatabaseReference> createSharedTask(final Context context, final Nugget nugget, final int taskIndex, final String progress, final String remarks, String imageUrl, final CancellationToken cancellationToken) {
        final TaskCompletionSource<DatabaseReference> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        // Same remark location as addSharedTaskRemarkWithoutInternet; each call pushes a new
        // history entry.
        final DatabaseReference dbRef = Helper.clientOrgRef(context).child(organization).child("sharedTaskProgress").child(nugget.getKey()).child(Integer.toString(taskIndex)).child("historyRemarks").push();
        LogUtils.LOGE(TAG, "DBRef - createSharedTask() : " + dbRef.toString());
        HashMap map = new HashMap();
        if (progress != null) {
            map.put("progress", progress);
        }
        if (!remarks.isEmpty()) {
            map.put("remarks", remarks);
        }
        map.put("createdAt", new Date().getTime());
        map.put("userId", Helper.getUserUid(context));
        ArrayList<String> imageUrls = new ArrayList<>();
        // The list always holds exactly one element, the imageUrl as passed in, even when that is
        // null.
        imageUrls.add(imageUrl);
        map.put("images", imageUrls);
        dbRef.setValue(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Cancellation is checked only after the remark is written, so a cancelled task
                // removes the entry here; a cancelled task carries no reference for the caller.
                if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                    dbRef.removeValue();
                    taskCompletionSource.setCancelled();
                    return;
                }

                if (progress != null) {
                    // progress must parse as a decimal integer, otherwise Integer.valueOf throws
                    // inside this success callback. For example "40" triggers the progress update,
                    // while "0" or "-5" completes at once with dbRef.
                    if (Integer.valueOf(progress).intValue() > 0) {
                        // The helper's outcome is passed through: a fault becomes this task's
                        // error, cancellation becomes cancellation, and success yields dbRef.
                        Task<Boolean> updateProgress = Helper.updateSharedTaskProgress(context, nugget, taskIndex, progress);
                        updateProgress.continueWith(new Continuation<Boolean, Object>() {
                            @Override
                            public Object then(Task<Boolean> task) {
                                if (task.isFaulted()) {
                                    taskCompletionSource.setError(task.getError());
                                } else if (task.isCancelled()) {
                                    taskCompletionSource.setCancelled();
                                } else {
                                    taskCompletionSource.setResult(dbRef);
                                }
                                return null;
                            }
                        });
                    } else {
                        taskCompletionSource.setResult(dbRef);
                    }
                    return;
                }

                taskCompletionSource.setResult(dbRef);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed remark write completes the task as cancelled, and the exception is not
                // passed on to the caller.
                taskCompletionSource.setCancelled();
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Removes a nugget only from nuggets/tasklist; nuggets written by createTaskNuggetOffline
     * under nuggets/tasks are not reached by this path. A null or empty id does nothing.
     */
    public void deleteNugget(Context context, String nuggetId) {

        if (nuggetId != null && !nuggetId.isEmpty()) {
            String organization = DataUtils.getOrganization(context);
            DatabaseReference dbRef = Helper.clientOrgRef(context).child(organization).child("nuggets").child("tasklist").child(nuggetId);
            LogUtils.LOGE(TAG, "DBRef - deleteNugget() : " + dbRef.toString());
            dbRef.removeValue();
        }
    }

    /**
     * Null-safe removal, for example of the remark reference returned by createSharedTask.
     */
    public void deleteValue(DatabaseReference dbRef) {
        if (dbRef != null) {
            dbRef.removeValue();
        }
    }

    public void removeFileUploadListener() {
        fileUploadListener = null;
    }

    public void setFileUploadListener(UploadCallback uploadCallback) {
        fileUploadListener = uploadCallback;
    }

    /**
     * Uploads a progress image and reports the result only through fileUploadListener. On the
     * Storage path it returns the UploadTask so the caller can track or control it; on the
     * multipart path it returns null.
     */
    public UploadTask uploadSharedTaskImage(Context context, Nugget nugget, byte[] bytes) {

        KnowNuggetsSDK knowNuggetsSDK = KnowNuggetsSDK.getInstance();
        FirebaseOptions options = knowNuggetsSDK.getAppInstance(context).getOptions();
        // The user from DataUtils supplies the organization segment of the Storage path, so it
        // must be non-null whenever the Storage branch runs.
        User user = DataUtils.getUser(context);

        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            MediaFileUplaodApi.Companion.uploadFileInMultiPart(context, 0, bytes, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> s) {
                    // Falls back to an empty string when the response has no "url" entry or that
                    // entry is not a String, so the listener always receives a non-null value.
                    String url = "";
                    if (s.containsKey("url") && s.get("url") instanceof String) {
                        url = (String) s.get("url");
                    }

                    if (fileUploadListener != null) {
                        fileUploadListener.onSucceed(url);
                    }
                }
            }, ".jpeg", "image", "image/jpeg");
            // The multipart branch returns null, so callers must null-check the result before
            // using it as a task.
            return null;
        } else {

            // Path is <org>/<nugget key>/<nugget key>shared_task_progress_<random UUID>.jpeg. The
            // random UUID gives every upload a new object, so earlier progress images are never
            // overwritten.
            final StorageReference storageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(nugget.getKey()).child(nugget.getKey() + "shared_task_progress_" + (UUID.randomUUID().toString() + ".jpeg"));

            // This limit is set on the shared FirebaseStorage instance, so it also applies to
            // other uploads made through that same instance.
            storageRef.getStorage().setMaxUploadRetryTimeMillis(3000);

            final UploadTask task = storageRef.putBytes(bytes);
            task.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    storageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            if (fileUploadListener != null) {
                                fileUploadListener.onSucceed(uri.toString());
                            }
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    if (fileUploadListener != null) {
                        // The failed UploadTask is passed along with the exception, so the
                        // listener gets both.
                        fileUploadListener.onFailed(e, task);
                    }
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    if (fileUploadListener != null) {
                        // Reports the percentage of bytes sent; for example 512 of 2048 bytes
                        // gives 25.0.
                        fileUploadListener.onProgress((100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
                    }
                }
            }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    if (fileUploadListener != null) {
                        fileUploadListener.onPaused(taskSnapshot);
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                }
            });
            return task;
        }

    }
}
