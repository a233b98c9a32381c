/*
 * Creates nuggets in the Firebase Realtime Database and uploads their audio, video or image media,
 * then patches each nugget with the stored media's metadata. createNuggetOffline pushes a general
 * nugget record, files a tag update request and may attach a default thumbnail, which is looked up
 * first under the organization's config and then under the root config. Each media upload takes
 * one of two routes, picked by MediaUploadConfig: a multipart upload of the file's bytes through
 * MediaFileUplaodApi, or Firebase Storage putFile followed by a download-URL fetch. On success it
 * rewrites the nugget's payload, type and published fields, and for audio and video it also writes
 * a transcribe or video-process request keyed by the nugget id. Image uploads share the instance
 * list finalImageObject, and uploadImages writes that list to the nugget once every image in the
 * batch has reported success.
 */
package com.renrirel.knownuggetssdk.fbHelpers.nuggets;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.modelClasses.ImageData;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.nugget.NewMessageView;
import app.audio.AudioRecordDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds state only in finalImageObject, so image uploads whose results must land in one nugget
 * have to go through the same instance; the thumbnail lookups are static and keep no state.
 */
public class NewMessageViewHelper {
    private static final String TAG = "NewMessageViewHelper";
    /**
     * Gets one map per successfully uploaded image (bucket, contentType, size, url), appended from
     * the upload callbacks in the order uploads finish rather than by image index;
     * updateImageNuggetDetail writes the whole list as payload.images.
     */
    private ArrayList<HashMap<String, Object>> finalImageObject = new ArrayList<>();

    /**
     * Resolves to the URL string stored at
     * clientOrg/<organization>/config/defaultThumbnails/<classification>/<nuggetType>, or to ""
     * when it is absent, not a string, or the read is cancelled, so the task always ends with a
     * result and never with an error.
     */
    private static Task<String> getDefaultThumbnailUnderOrganization(final Context context, String classification, String nuggetType) {
        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        String organizationName = DataUtils.getOrganization(context);

        final DatabaseReference defaultThumbnailDbRef = Helper.clientOrgRef(context)
                .child(organizationName).child("config")
                .child("defaultThumbnails").child(classification).child(nuggetType);
        // keepSynced keeps a local copy of this path current, so the read can still be answered
        // from the local cache when the device is offline.
        defaultThumbnailDbRef.keepSynced(true);
        // The listener removes itself on its first callback, which turns this persistent listener
        // into a single read that completes tcs once.
        defaultThumbnailDbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                defaultThumbnailDbRef.removeEventListener(this);
                tcs.setResult("");
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                defaultThumbnailDbRef.removeEventListener(this);
                String url = "";
                // A value that is not a String, such as a nested map or a number, leaves url as ""
                // and the result is still set, so callers see the same empty answer as for a
                // missing value.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    try {
                        if (dataSnapshot.getValue() instanceof String) {
                            url = (String) dataSnapshot.getValue();
                        }
                    } catch (Exception ignored) {
                    }
                    tcs.setResult(url);
                } else {
                    tcs.setResult("");
                }
            }
        });
        return tcs.getTask();
    }

    /**
     * Same single read as the organization lookup, but from
     * config/defaultThumbnails/<classification>/<nuggetType> at the root of the SDK's app
     * database; it also resolves to "" on absence, non-string values or cancellation.
     */
    private static Task<String> getDefaultThumbnailUnderRoot(final Context context, String classification, String nuggetType) {
        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();

        final DatabaseReference defaultThumbnailDbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("config")
                .child("defaultThumbnails")
                .child(classification).child(nuggetType);

        defaultThumbnailDbRef.keepSynced(true);
        defaultThumbnailDbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                defaultThumbnailDbRef.removeEventListener(this);
                tcs.setResult("");
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                defaultThumbnailDbRef.removeEventListener(this);
                String url = "";
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    try {
                        if (dataSnapshot.getValue() instanceof String) {
                            url = (String) dataSnapshot.getValue();
                        }
                    } catch (Exception ignored) {
                    }
                    tcs.setResult(url);
                } else {
                    tcs.setResult("");
                }
            }
        });
        return tcs.getTask();
    }

    /**
     * Prefers the organization's default thumbnail and queries the root config only when that
     * comes back empty. For example, if the organization path holds nothing, the first task gives
     * "", the root is read, and its URL becomes the result; if both are empty the result is "".
     * Each branch sets tcs exactly once.
     */
    private static Task<String> getDefaultThumbnailUrl(final Context context, final String classification, final String nuggetType) {
        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        getDefaultThumbnailUnderOrganization(context, classification, nuggetType).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(@NonNull Task<String> task) {
                // The organization task is only ever completed with setResult, so calling
                // getResult here without checking for faults is enough.
                if (task.getResult() != null && !task.getResult().isEmpty()) {
                    tcs.setResult(task.getResult());
                } else {
                    getDefaultThumbnailUnderRoot(context, classification, nuggetType).continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(@NonNull Task<String> task) {
                            // Cancellation or a fault from the root lookup is turned into the same
                            // "" result as an empty value, so the returned task itself never
                            // faults.
                            if (task.isCancelled() || task.isFaulted()) {
                                tcs.setResult("");
                            } else if (task.getResult() != null && !task.getResult().isEmpty()) {
                                tcs.setResult(task.getResult());
                            } else {
                                tcs.setResult("");
                            }
                            return null;
                        }
                    });
                }
                return null;
            }
        });
        return tcs.getTask();
    }

    /**
     * Writes only the thumbnail child through updateChildren, so the nugget's other fields stay as
     * they are; when no default thumbnail is found nothing is written at all.
     */
    private static void updateThumbnailData(final Context context,
                                            final DatabaseReference nuggetDBRef,
                                            String classification, String nuggetType) {
        getDefaultThumbnailUrl(context, classification, nuggetType).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(@NonNull Task<String> task) {
                // Guards against every failure shape (cancelled, faulted, null, empty) before
                // writing, so a missing thumbnail silently leaves the nugget without one.
                if (!task.isCancelled() && !task.isFaulted() && task.getResult() != null && !task.getResult().isEmpty()) {
                    HashMap<String, Object> thumbnailHashMap = new HashMap<>();
                    thumbnailHashMap.put("thumbnail", task.getResult());
                    nuggetDBRef.updateChildren(thumbnailHashMap);
                }
                return null;
            }
        });
    }

    /**
     * Builds the nugget record, queues it and returns its push key at once without waiting for the
     * server; the database client keeps the writes locally until it can send them. When no user is
     * found in Helper.user or in shared preferences, nothing is written and the returned task
     * never completes.
     */
    @NonNull
    public Task<String> createNuggetOffline(Context context,
                                            String nuggetTitle, String nuggetNotes, String nuggetType,
                                            boolean isPrivate, List<String> tags) {
        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        // The in-memory user comes first; shared preferences are the fallback, for example after
        // the process has been restarted.
        User user = Helper.user;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        if (user != null) {
            HashMap<String, Object> dbValuesNewMessage = new HashMap<>();
            HashMap<String, Object> dbFieldsPreferences = new HashMap<>();
            // A single timestamp is reused, so the nugget's createdAt and the tag request's
            // createdAt hold the same millisecond value.
            Date date = new Date();

            // New nuggets start with comments disabled through the nested preferences map.
            dbFieldsPreferences.put("allowComments", false);
            dbValuesNewMessage.put("author", Helper.getUserUid(context));
            // The display name is first and last name joined by one space, both fetched with the
            // false flag.
            dbValuesNewMessage.put("authorName", user.getFirstName(false) + " " + user.getLastName(false));
            dbValuesNewMessage.put("organization", user.getOrganization());
            dbValuesNewMessage.put("createdAt", date.getTime());
            dbValuesNewMessage.put("isReply", false);
            dbValuesNewMessage.put("likes", 0);
            dbValuesNewMessage.put("name", nuggetTitle);
            dbValuesNewMessage.put("notes", nuggetNotes);
            // Every nugget starts as "text-only" whatever nuggetType says; the audio, video and
            // image upload paths later overwrite type when their media is stored.
            dbValuesNewMessage.put("type", "text-only");
            dbValuesNewMessage.put("private", isPrivate);
            dbValuesNewMessage.put("tags", tags);
            dbValuesNewMessage.put("preferences", dbFieldsPreferences);
            // classificationType "general" matches the nuggets/general node the record is pushed
            // under, and the thumbnail lookup uses the same classification.
            dbValuesNewMessage.put("classificationType", "general");
            dbValuesNewMessage.put("published", true);

            HashMap<String, Object> dbValueTag = new HashMap<>();
            dbValueTag.put("tags", tags);
            dbValueTag.put("createdAt", date.getTime());
            // Tag requests go to a root-level tagUpdateRequest list, separate from the nugget,
            // each under its own push key.
            DatabaseReference tagUpdateRequestDbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReference().child("tagUpdateRequest");
            LogUtils.LOGE(TAG, "DBRef - createNuggetOffline() : " + tagUpdateRequestDbRef.toString());
            tagUpdateRequestDbRef.push().setValue(dbValueTag);

            String organizationName = DataUtils.getOrganization(context);
            // push() generates a unique key on the client, which is why the id can be returned
            // before any network round trip.
            DatabaseReference nuggetDBRef = Helper.clientOrgRef(context).child(organizationName)
                    .child("nuggets").child("general").push();

            LogUtils.LOGE(TAG, "DBRef - createNuggetOffline() : " + nuggetDBRef.toString());
            // setValue replaces the entire node with this map; later updates use updateChildren so
            // these fields survive.
            nuggetDBRef.setValue(dbValuesNewMessage);

            // Thumbnail is set here unless the social feed is on; video nuggets always get it
            if (!SharePrefUtils.getBoolean(context, "Knownuggets",
                    "kn_social_feed", false) || nuggetType.equals("video-only")) {
                // nuggetType is only dereferenced when the social feed flag is true, so in that
                // case it must be non-null or the equals call throws.
                updateThumbnailData(context, nuggetDBRef, "general", nuggetType);
            }
            // The key is the nugget id that callers pass to the media upload methods to patch this
            // record.
            tcs.setResult(nuggetDBRef.getKey());
        }
        return tcs.getTask();
    }

    /**
     * The stream is closed in the finally block even when reading throws, and the read error still
     * propagates to the caller.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        try {
            return FileHelper.getByteArrayFromInputStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Converts the picked media map into ImageData entries, skipping null media and media without
     * a Uri. Iteration follows the HashMap's key order, not insertion order, and that order then
     * drives each image's index in uploadImages.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public ArrayList<ImageData> getUriArray(Context context, HashMap<String, Media> IMAGE_MAP) {
        ArrayList<ImageData> imageArrayList = new ArrayList<>();
        if (IMAGE_MAP != null && !IMAGE_MAP.isEmpty()) {
            Iterator iterator = IMAGE_MAP.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Media media = IMAGE_MAP.get(key);
                if (media != null && media.getUri() != null) {
                    ImageData imageData = new ImageData();
                    imageData.setUri(media.getUri());

                    // Extension and size both come from the resolved file path; for example
                    // "/storage/pics/cat.gif" gives the extension "gif" and the byte length of
                    // that file.
                    String path = FileHelper.getPathFromUri(context, media.getUri());
                    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
                    // With no usable extension, fileExtension is left unset and uploadImageOffline
                    // then treats the image as JPEG.
                    if (extension != null && !extension.isEmpty())
                        imageData.setFileExtension(extension);
                    if (path != null && !path.isEmpty()) {
                        File file = new File(path);
                        // File.length() returns 0 for a path that does not exist, so an
                        // unresolvable file is recorded with size 0 rather than causing an error.
                        imageData.setLength(file.length());
                    }
                    imageArrayList.add(imageData);
                }
            }
        }
        return imageArrayList;
    }

    /**
     * Uploads one audio recording for an existing nugget and, on success, stores it as
     * payload.audio.0, marks the nugget published and "audio-only", and writes a transcribe
     * request. Without a user the method returns without doing anything, and neither route reports
     * failure back to the caller.
     */
    public void uploadAudioOffline(final Context context, final String nuggetId,
                                   final Uri audioUri, final long length, final long size) {
        // The storage bucket from these options is both the upload target and the bucket value
        // recorded in the nugget's audio metadata.
        final FirebaseOptions storageOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

        User user = Helper.user;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        if (user != null) {
            // This flag picks the upload route for audio, video and images alike: multipart upload
            // of the file's bytes when true, Firebase Storage when false.
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                InputStream iStream = null;
                // The whole file is read into memory before the multipart call, so memory use
                // grows with the recording's size.
                byte[] inputData = new byte[0];
                try {
                    iStream = context.getContentResolver().openInputStream(audioUri);
                    // If opening or reading the stream throws, nothing is uploaded.
                    inputData = readFully(iStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // Index 0 is used because a nugget carries a single audio file; the extension,
                // media kind and MIME type are passed as the last three arguments.
                MediaFileUplaodApi.Companion.uploadFileInMultiPart(context, 0, inputData,
                        storageOptions.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                            @Override
                            public void onDataSuccess(HashMap<String, Object> downloadUri) {
                                String imageURL = "";
                                // When the response has no string "url", imageURL stays "" and the
                                // nugget is still published, with an empty url in its audio
                                // metadata.
                                if (downloadUri.containsKey("url") && downloadUri.get("url") instanceof String) {
                                    imageURL = (String) downloadUri.get("url");
                                }
                                // The file deleted is the recording at
                                // AudioRecordDialog.outputPath, not necessarily the file behind
                                // audioUri, and it is removed only after the upload succeeded, so
                                // a failed upload leaves it in place.
                                FileHelper.deleteLocalFiles(new File(AudioRecordDialog.outputPath));
                                HashMap<String, Object> dbAudioMeta = new HashMap<>();
                                dbAudioMeta.put("bucket", storageOptions.getStorageBucket());
                                dbAudioMeta.put("contentType", "audio/x-m4a");
                                dbAudioMeta.put("length", length);
                                dbAudioMeta.put("size", size);
                                dbAudioMeta.put("url", imageURL);

                                String organizationName = DataUtils.getOrganization(context);
                                DatabaseReference nuggetDBRef = Helper.clientOrgRef(context).child(organizationName)
                                        .child("nuggets").child("general").child(nuggetId);

                                LogUtils.LOGE(TAG, "DBRef - uploadAudioOffline() : after upload success " + nuggetDBRef.toString());
                                Map<String, Object> dbValues = new HashMap<>();
                                Map<String, Object> audioMeta = new HashMap<>();
                                // The single entry goes under the key "0", so payload.audio has
                                // the same index-keyed shape as payload.images.
                                audioMeta.put("0", dbAudioMeta);

                                Map<String, Object> payload = new HashMap<>();
                                payload.put("audio", audioMeta);

                                dbValues.put("payload", payload);
                                dbValues.put("published", true);
                                dbValues.put("type", "audio-only");
                                // updateChildren replaces only the listed top-level children;
                                // payload is replaced as a whole, while name, notes, tags and the
                                // other fields from creation are kept.
                                nuggetDBRef.updateChildren(dbValues);

                                Map<String, Object> requestDataMap = new HashMap<>();
                                requestDataMap.put("createdAt", new Date().getTime());
                                requestDataMap.put("nuggetType", "general");
                                requestDataMap.put("organization", organizationName);
                                DatabaseReference transcribeRequestDbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.
                                        getInstance().getAppInstance(context)).getReference().child("transcribeRequest").child(nuggetId);
                                LogUtils.LOGE(TAG, "DBRef - uploadAudioOffline() : transcribeRequest " + transcribeRequestDbRef.toString());
                                // The request is keyed by nugget id, so a repeated upload for the
                                // same nugget overwrites the earlier request instead of adding a
                                // second one.
                                transcribeRequestDbRef.setValue(requestDataMap);
                            }
                        }, ".m4a", "audio", "audio/x-m4a");
            } else {
                FirebaseStorage storage = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
                // The object path is <organization>/<nuggetId>/<user id>_audio.m4a, a fixed name
                // per user and nugget, so a re-upload replaces the previous audio object.
                final StorageReference storageReference = storage.getReferenceFromUrl("gs://" + storageOptions.getStorageBucket())
                        .child(user.getOrganization()).child(nuggetId).child(Helper.getUserUid(context) + "_audio.m4a");

                // onSuccessTask chains the download-URL fetch onto the upload; if either step
                // fails the success listener is skipped, and with no failure listener the error
                // goes unreported.
                storageReference.putFile(audioUri)
                        .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                            @NonNull
                            @Override
                            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                                return storageReference.getDownloadUrl();
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri downloadUri) {
                                FileHelper.deleteLocalFiles(new File(AudioRecordDialog.outputPath));
                                // Apart from where the URL comes from, this callback writes the
                                // same nugget update and transcribe request as the multipart
                                // branch.
                                String imageURL = downloadUri.toString();
                                HashMap<String, Object> dbAudioMeta = new HashMap<>();
                                dbAudioMeta.put("bucket", storageOptions.getStorageBucket());
                                dbAudioMeta.put("contentType", "audio/x-m4a");
                                dbAudioMeta.put("length", length);
                                dbAudioMeta.put("size", size);
                                dbAudioMeta.put("url", imageURL);

                                String organizationName = DataUtils.getOrganization(context);
                                DatabaseReference nuggetDBRef = Helper.clientOrgRef(context).child(organizationName)
                                        .child("nuggets").child("general").child(nuggetId);

                                LogUtils.LOGE(TAG, "DBRef - uploadAudioOffline() : after upload success " + nuggetDBRef.toString());
                                Map<String, Object> dbValues = new HashMap<>();
                                Map<String, Object> audioMeta = new HashMap<>();
                                audioMeta.put("0", dbAudioMeta);

                                Map<String, Object> payload = new HashMap<>();
                                payload.put("audio", audioMeta);

                                dbValues.put("payload", payload);
                                dbValues.put("published", true);
                                dbValues.put("type", "audio-only");
                                nuggetDBRef.updateChildren(dbValues);

                                Map<String, Object> requestDataMap = new HashMap<>();
                                requestDataMap.put("createdAt", new Date().getTime());
                                requestDataMap.put("nuggetType", "general");
                                requestDataMap.put("organization", organizationName);
                                DatabaseReference transcribeRequestDbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.
                                        getInstance().getAppInstance(context)).getReference().child("transcribeRequest").child(nuggetId);
                                LogUtils.LOGE(TAG, "DBRef - uploadAudioOffline() : transcribeRequest " + transcribeRequestDbRef.toString());
                                transcribeRequestDbRef.setValue(requestDataMap);
                            }
                        });
            }
        }
    }

    /**
     * Uploads one image and appends its metadata to finalImageObject, resolving to nuggetId on
     * success. Any extension containing "gif" after lowercasing uploads as ".gif" with image/gif;
     * every other extension, such as "png", or a missing one, uploads as ".jpg" with image/jpeg.
     */
    @NonNull
    public Task<String> uploadImageOffline(final Context context, final String nuggetId,
                                           final ImageData mediaData,
                                           final int index,
                                           final File watermarkFile,
                                           final File finalImageDir) {
        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        final FirebaseOptions storageOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        String fileExtension;

        if (mediaData.getFileExtension() != null && !mediaData.getFileExtension().isEmpty()) {
            if (mediaData.getFileExtension().toLowerCase(Locale.ROOT).contains("gif")) {
                fileExtension = ".gif";
            } else {
                fileExtension = ".jpg";
            }
        } else {
            fileExtension = ".jpg";
        }

        User user = Helper.user;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        if (user != null) {
            // Unlike the audio and video paths, a failed open or read here does not return: the
            // upload proceeds with whatever inputData holds, which stays the empty array if the
            // read did not complete.
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                InputStream iStream = null;
                byte[] inputData = new byte[0];
                try {
                    iStream = context.getContentResolver().openInputStream(mediaData.getUri());
                    inputData = readFully(iStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // index tells the multipart API which image of the nugget this is, matching the
                // index used in the Storage object name.
                MediaFileUplaodApi.Companion.uploadFileInMultiPart(context, index, inputData,
                        storageOptions.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                            @Override
                            public void onDataSuccess(HashMap<String, Object> downloadUri) {
                                String imageURL = "";
                                if (downloadUri.containsKey("url") && downloadUri.get("url") instanceof String) {
                                    imageURL = (String) downloadUri.get("url");
                                }

                                HashMap<String, Object> dbImage1 = new HashMap<>();
                                dbImage1.put("bucket", storageOptions.getStorageBucket());
                                // The stored contentType is the bare "gif" only when the extension
                                // equals "gif" ignoring case; every other case stores
                                // "image/jpeg".
                                if (mediaData.getFileExtension() != null && !mediaData.getFileExtension().isEmpty()) {
                                    if (mediaData.getFileExtension().equalsIgnoreCase("gif")) {
                                        dbImage1.put("contentType", "gif");
                                    } else {
                                        dbImage1.put("contentType", "image/jpeg");
                                    }
                                } else {
                                    dbImage1.put("contentType", "image/jpeg");
                                }
                                // size is the length taken in getUriArray, which is 0 when the
                                // file could not be found.
                                dbImage1.put("size", mediaData.getLength());
                                dbImage1.put("url", imageURL);

                                // Appending in the callback means the list order follows
                                // completion order, so payload.images may not match the order the
                                // images were picked in.
                                finalImageObject.add(dbImage1);
                                // The non-empty nugget id is the success signal that uploadImages
                                // checks before counting or writing.
                                tcs.setResult(nuggetId);
                            }
                        }, fileExtension, "image", ".gif".equals(fileExtension) ? "image/gif" : "image/jpeg");
            } else {
                FirebaseStorage storage = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
                // The object name contains the index and a millisecond timestamp, for example
                // <user id>_image_2_<millis>.jpg, so images of one nugget get distinct names and a
                // re-upload does not overwrite an earlier one.
                final StorageReference storageReference = storage.getReferenceFromUrl("gs://" + storageOptions.getStorageBucket())
                        .child(user.getOrganization()).child(nuggetId)
                        .child(Helper.getUserUid(context) + "_image_" + Integer.toString(index) + "_" + (new Date().getTime()) + fileExtension);

                // The upload and the download-URL fetch are chained, so metadata is recorded only
                // when both succeed.
                storageReference.putFile(mediaData.getUri())
                        .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                            @NonNull
                            @Override
                            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                                return storageReference.getDownloadUrl();
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        String imageURL = downloadUri.toString();
                        HashMap<String, Object> dbImage1 = new HashMap<>();
                        dbImage1.put("bucket", storageOptions.getStorageBucket());
                        if (mediaData.getFileExtension() != null && !mediaData.getFileExtension().isEmpty()) {
                            if (mediaData.getFileExtension().equalsIgnoreCase("gif")) {
                                dbImage1.put("contentType", "gif");
                            } else {
                                dbImage1.put("contentType", "image/jpeg");
                            }
                        } else {
                            dbImage1.put("contentType", "image/jpeg");
                        }
                        dbImage1.put("size", mediaData.getLength());
                        dbImage1.put("url", imageURL);

                        // This branch appends the same metadata shape as the multipart branch, so
                        // updateImageNuggetDetail does not need to know which route was taken.
                        finalImageObject.add(dbImage1);
                        tcs.setResult(nuggetId);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The faulted task's getResult() returns null, which the continuations in
                        // uploadImages treat as a failed upload.
                        tcs.setError(e);
                    }
                });
            }
        }
        // A failed storage upload or URL fetch ends the task with that error. With no user, or when
        // a multipart upload fails, the returned task stays pending and continuations in
        // uploadImages never run.
        return tcs.getTask();
    }

    /**
     * Replaces payload with images set to the whole finalImageObject list and marks the nugget
     * published as "image-text"; a null or empty id writes nothing.
     */
    private void updateImageNuggetDetail(final Context context, final String nuggetId) {
        if (nuggetId != null && !nuggetId.isEmpty()) {
            String organizationName = DataUtils.getOrganization(context);
            DatabaseReference nuggetDBRef = Helper.clientOrgRef(context).child(organizationName)
                    .child("nuggets").child("general").child(nuggetId);
            LogUtils.LOGE(TAG, "DBRef - updateImageNuggetDetail() : " + nuggetDBRef.toString());

            HashMap<String, Object> imageObjectHashMap = new HashMap<>();
            // The list is stored as an index-keyed array, so entries 0..n-1 follow the order in
            // which the uploads finished.
            imageObjectHashMap.put("images", finalImageObject);

            HashMap<String, Object> dbValuesNewMessage = new HashMap<>();
            dbValuesNewMessage.put("payload", imageObjectHashMap);
            dbValuesNewMessage.put("published", true);
            dbValuesNewMessage.put("type", "image-text");
            // Like the audio and video updates, this keeps the creation fields and replaces only
            // payload, published and type.
            nuggetDBRef.updateChildren(dbValuesNewMessage);
        }
    }

    /**
     * Starts an upload for every image at once and writes the nugget after all of them succeed;
     * watermarkFile and finalImageDir are passed through to each upload.
     */
    public void uploadImages(final Context context, final String nuggetId, final ArrayList<ImageData> idList,
                             final File watermarkFile, final File finalImageDir) {
        if (idList.size() == 1) {
            uploadImageOffline(context, nuggetId, idList.get(0), 0, watermarkFile, finalImageDir).continueWith(new Continuation<String, Object>() {
                @Override
                public Object then(@NonNull Task<String> task) {
                    // The single-image path takes the nugget id from the task result, which is the
                    // nuggetId passed in, so a failed upload (null result) writes nothing.
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        updateImageNuggetDetail(context, task.getResult());
                    }
                    return null;
                }
            });
        } else {
            // Each upload's continuation adds one id. The nugget is updated only when the count
            // reaches idList.size(). If any upload fails or never completes, the nugget is never
            // updated.
            // An empty list also lands here: the loop runs zero times and nothing is written.
            final ArrayList<String> postIds = new ArrayList<>();
            // The uploads run at the same time; the loop only starts them and does not wait for
            // any to finish.
            for (int i = 0; i < idList.size(); i++) {
                uploadImageOffline(context, nuggetId, idList.get(i), i, watermarkFile, finalImageDir).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(@NonNull Task<String> task) {
                        if (task.getResult() != null && !task.getResult().isEmpty()) {
                            // postIds acts as a success counter, since every entry is the same
                            // nuggetId.
                            postIds.add(task.getResult());
                            // With three images, the third successful continuation brings the size
                            // to 3, which equals idList.size(), and triggers the single write of
                            // all three entries.
                            if (postIds.size() == idList.size()) {
                                updateImageNuggetDetail(context, nuggetId);
                            }
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Uploads the nugget's video and on success stores payload.video.0, marks the nugget published
     * and "video-only", and writes a videoProcessRequest keyed by the nugget id. Without a user
     * nothing happens, and an open or read failure on the multipart route returns before any
     * upload.
     */
    public void uploadVideoOffline(final Context context, final String nuggetId,
                                   final Uri videoUri, final long length, final long size) {
        final FirebaseOptions storageOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

        User user = Helper.user;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        if (user != null) {
            if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
                InputStream iStream = null;
                byte[] inputData = new byte[0];
                try {
                    iStream = context.getContentResolver().openInputStream(videoUri);
                    // The whole video is read into memory before the multipart call, so memory use
                    // grows with the video's size.
                    inputData = readFully(iStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                MediaFileUplaodApi.Companion.uploadFileInMultiPart(context, 0, inputData,
                        storageOptions.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                            @Override
                            public void onDataSuccess(HashMap<String, Object> downloadUri) {
                                String imageURL = "";
                                if (downloadUri.containsKey("url") && downloadUri.get("url") instanceof String) {
                                    imageURL = (String) downloadUri.get("url");
                                }
                                // An empty videoTempPath means there is no temporary copy to
                                // remove; otherwise the temp file is deleted only after the upload
                                // succeeded.
                                if (!NewMessageView.videoTempPath.isEmpty()) {
                                    FileHelper.deleteLocalFiles(new File(NewMessageView.videoTempPath));
                                }
                                HashMap<String, Object> dbVideoMeta = new HashMap<>();
                                dbVideoMeta.put("bucket", storageOptions.getStorageBucket());
                                dbVideoMeta.put("contentType", "video/mp4");
                                // length is stored after integer division by 1000, so 12345
                                // becomes 12 and any remainder is dropped.
                                dbVideoMeta.put("length", length / 1000);
                                dbVideoMeta.put("size", size);
                                dbVideoMeta.put("url", imageURL);

                                String organizationName = DataUtils.getOrganization(context);
                                DatabaseReference nuggetDBRef = Helper.clientOrgRef(context).child(organizationName)
                                        .child("nuggets").child("general").child(nuggetId);

                                LogUtils.LOGE(TAG, "DBRef - uploadVideoOffline() - after upload success : " + nuggetDBRef.toString());
                                Map<String, Object> dbValues = new HashMap<String, Object>();
                                Map<String, Object> videoMeta = new HashMap<String, Object>();
                                videoMeta.put("0", dbVideoMeta);

                                Map<String, Object> payload = new HashMap<String, Object>();
                                payload.put("video", videoMeta);

                                dbValues.put("payload", payload);
                                dbValues.put("published", true);
                                dbValues.put("type", "video-only");
                                // payload is replaced as a whole with the single-entry video map;
                                // fields written at creation stay untouched.
                                nuggetDBRef.updateChildren(dbValues);

                                Map<String, Object> requestDataMap = new HashMap<>();
                                requestDataMap.put("createdAt", new Date().getTime());
                                requestDataMap.put("nuggetType", "general");
                                requestDataMap.put("organization", organizationName);
                                // Keyed by nugget id, so a repeated upload overwrites the earlier
                                // video-process request instead of adding another.
                                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                                        .getReference().child("videoProcessRequest").child(nuggetId).setValue(requestDataMap);
                            }
                        }, ".mp4", "video", "video/mp4");
            } else {
                FirebaseStorage storage = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
                // A fixed object name per user and nugget, <user id>_video.mp4, so uploading again
                // replaces the earlier video.
                final StorageReference rootVideoRef = storage.getReferenceFromUrl("gs://" + storageOptions.getStorageBucket())
                        .child(user.getOrganization()).child(nuggetId).child(Helper.getUserUid(context) + "_video.mp4");

                // The content type is set explicitly on the uploaded object instead of being left
                // to the storage service to infer.
                StorageMetadata metadata = new StorageMetadata.Builder().setContentType("video/mp4").build();
                rootVideoRef.putFile(videoUri, metadata)
                        .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                            @NonNull
                            @Override
                            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                                return rootVideoRef.getDownloadUrl();
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        // The temp file is removed only after both the upload and the URL fetch
                        // have succeeded.
                        if (!NewMessageView.videoTempPath.isEmpty()) {
                            FileHelper.deleteLocalFiles(new File(NewMessageView.videoTempPath));
                        }
                        String imageURL = downloadUri.toString();
                        HashMap<String, Object> dbVideoMeta = new HashMap<>();
                        dbVideoMeta.put("bucket", storageOptions.getStorageBucket());
                        dbVideoMeta.put("contentType", "video/mp4");
                        // Same truncating division as the multipart branch, so both routes store
                        // the same length value for the same input.
                        dbVideoMeta.put("length", length / 1000);
                        dbVideoMeta.put("size", size);
                        dbVideoMeta.put("url", imageURL);

                        String organizationName = DataUtils.getOrganization(context);
                        DatabaseReference nuggetDBRef = Helper.clientOrgRef(context).child(organizationName)
                                .child("nuggets").child("general").child(nuggetId);

                        LogUtils.LOGE(TAG, "DBRef - uploadVideoOffline() - after upload success : " + nuggetDBRef.toString());
                        Map<String, Object> dbValues = new HashMap<String, Object>();
                        Map<String, Object> videoMeta = new HashMap<String, Object>();
                        videoMeta.put("0", dbVideoMeta);

                        Map<String, Object> payload = new HashMap<String, Object>();
                        payload.put("video", videoMeta);

                        dbValues.put("payload", payload);
                        dbValues.put("published", true);
                        dbValues.put("type", "video-only");
                        nuggetDBRef.updateChildren(dbValues);

                        Map<String, Object> requestDataMap = new HashMap<>();
                        requestDataMap.put("createdAt", new Date().getTime());
                        requestDataMap.put("nuggetType", "general");
                        requestDataMap.put("organization", organizationName);
                        DatabaseReference videoProcessRequestDbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                                .getReference().child("videoProcessRequest").child(nuggetId);
                        videoProcessRequestDbRef.setValue(requestDataMap);
                        LogUtils.LOGE(TAG, "DBRef - uploadVideoOffline()  : videoProcessRequest " + videoProcessRequestDbRef.toString());
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // A failure is only logged; the nugget keeps its creation-time type and no
                        // video-process request is written.
                        exception.printStackTrace();
                        Log.e("Video_upload", "failed");
                    }
                });
            }
        }
    }
}
