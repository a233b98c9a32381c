/*
 * Uploads a new avatar image and writes its URL to the current user's "avatar" field, and updates
 * the user's basic profile fields; each operation returns a Bolts Task. updateAvatar picks one of
 * two upload routes based on MediaUploadConfig. One route is a multipart upload through
 * MediaFileUplaodApi; the other is a Firebase Storage putBytes followed by a download-URL lookup.
 * Both routes end with the same database update and complete the task with the URL that was
 * stored.
 */
package com.renrirel.knownuggetssdk.fbHelpers.profile;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;

import java.util.Date;
import java.util.HashMap;

/**
 * Handles Profile database operations
 */

public class ProfileHelper {

    public static Task<String> updateAvatar(final Context context, byte[] bytes, String oriFName) {
        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();

        FirebaseApp firebaseApp = KnowNuggetsSDK.getInstance().getAppInstance(context);
        FirebaseOptions options = firebaseApp.getOptions();
        final User user = DataUtils.getUser(context);
        // When this is true, the multipart route runs and the method returns early, so the Storage
        // upload below is never started.
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            MediaFileUplaodApi.Companion.uploadFileInMultiPart(
                    context,
                    0,
                    bytes,
                    options.getStorageBucket(),
                    new MediaFileUplaodApi.MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(@NonNull HashMap<String, Object> map) {
                            // If the response has no "url" or it is not a String, an empty string
                            // is saved as the avatar and still returned as the result.
                            String url = map.containsKey("url") && map.get("url") instanceof String ? (String) map.get("url") : "";
                            DatabaseReference dbRef = Helper.clientOrgRef(context).child(DataUtils.getOrganization(context)).child("users").child(Helper.getUserUid(context));
                            HashMap<String, Object> update = new HashMap<>();
                            update.put("avatar", url);
                            dbRef.updateChildren(update, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                    if (databaseError == null) {
                                        // The task resolves only after the database write
                                        // succeeds, so callers never see a URL that was not
                                        // stored.
                                        tcs.setResult(url);
                                    } else {
                                        tcs.setError(databaseError.toException());
                                    }
                                }
                            });
                        }
                    },
                    oriFName,
                    "image",
                    "image/jpeg"
            );
            return tcs.getTask();
        }

        StorageMetadata metadata = new StorageMetadata.Builder().setCustomMetadata("bucket", options.getStorageBucket()).setCustomMetadata("contentType", "image/jpeg").build();

        final StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + options.getStorageBucket()).child(user.getOrganization()).child(Helper.getUserUid(context)).child("avatar" + new Date().getTime() + ".jpg");
        // trySetError is used because an upload failure reaches this listener and, since
        // onSuccessTask passes the failure down the chain, also the final failure listener.
        // trySetError ignores the second call instead of throwing.
        storageReference.putBytes(bytes, metadata).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                tcs.trySetError(exception);
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL is requested only after the upload succeeds, and a failure here
                // reaches the last failure listener.
                return storageReference.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                final String mediaURL = uri.toString();
                DatabaseReference dbRef = Helper.clientOrgRef(context).child(DataUtils.getOrganization(context)).child("users").child(Helper.getUserUid(context));
                HashMap<String, Object> update = new HashMap<>();
                update.put("avatar", mediaURL);
                dbRef.updateChildren(update, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            tcs.setResult(mediaURL);
                        } else {
                            tcs.setError(databaseError.toException());
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                tcs.trySetError(exception);
            }
        });
        return tcs.getTask();
    }

    /**
     * updateChildren writes only the four keys in the map and leaves the user node's other fields
     * as they are; the task resolves with the written reference or fails with the database error.
     */
    public static Task<DatabaseReference> updateProfile(final Context context, String fname, String lname, String dsgn, String dpt, String empId) {
        TaskCompletionSource<DatabaseReference> userTcs = new TaskCompletionSource<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("firstName", fname);
        map.put("lastName", lname);
        map.put("designation", dsgn);
        map.put("department", dpt);
        String organization = DataUtils.getOrganization(context);
        DatabaseReference currentUserRef = Helper.clientOrgRef(context)
                .child(organization)
                .child("users")
                .child(Helper.getUserUid(context));
        currentUserRef.updateChildren(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                if (databaseError == null)
                    userTcs.setResult(databaseReference);
                else userTcs.setError(databaseError.toException());
            }
        });
        return userTcs.getTask();
    }
}
