/*
 * Service that uploads one PDF from a Uri each time it is started and reports the outcome to the
 * caller's ResultReceiver. onStartCommand copies the storage path, receiver, response id and Uri
 * from the intent extras into fields, then uploadPdf picks one of two paths. One is a multipart
 * API upload of the whole file; the other is a Firebase Storage putFile followed by a download-URL
 * request. Each path reports through sendBroadCastOnComplete or sendBroadCastOnFailure and posts a
 * finished notification keyed by the response id's hash code.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.NetworkContants;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PDFuploadService extends BaseMediaUploadService {

    private static final String TAG = "VideoUploadService";
    private String mPdfStorageReferencePath;
    private Uri mPdfUri;
    private ResultReceiver mResultReceiver;
    private String mPdfRefId = "";


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mPdfStorageReferencePath = intent.getStringExtra("pdfStorageRefPath");
        // May be null; both send methods check for that and skip sending.
        mResultReceiver = intent.getParcelableExtra("receiverTag");
        mPdfRefId = intent.getStringExtra("pdfResponseId");

        mPdfUri = intent.getParcelableExtra("pdfUri");

        // Requires the pdfResponseId extra: without it mPdfRefId is null and this hashCode call
        // throws a NullPointerException.
        Log.d(TAG, "hascode "+mPdfRefId.hashCode());

        uploadPdf(this, mPdfUri, mPdfStorageReferencePath,mPdfRefId);

        // If the process is killed while started, the system restarts the service and redelivers
        // this intent, which starts the upload again.
        return START_REDELIVER_INTENT;
    }

    private UploadTask uploadPdf(final Context context, Uri uri, String storageReferencePath,
                                 final String responseId) {
        // The Firebase app comes from the SDK singleton; its storage bucket is used by both upload
        // paths.
        FirebaseApp app = KnowNuggetsSDK.getInstance().getAppInstance(context);
        FirebaseOptions options = app.getOptions();
        final ResultReceiver receiver = mResultReceiver;
        // API path: the whole file is read into memory and sent as one request. No UploadTask
        // exists, so null is returned. If the stream cannot be opened or read, the failure is
        // reported.
        if (NetworkContants.INSTANCE.isUploadViaAPI()) {
            byte[] videoBytes = new byte[0];

            // Try-with-resources closes the stream on success and on both caught exceptions.
            try (InputStream iStream = context.getContentResolver().openInputStream(uri)) {
                videoBytes = FileHelper.getByteArrayFromInputStream(iStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                sendBroadCastOnFailure(receiver, responseId);
                showUploadFinishedNotification(responseId, false);
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                sendBroadCastOnFailure(receiver, responseId);
                showUploadFinishedNotification(responseId, false);
                return null;
            }

            MediaFileUplaodApi.Companion.uploadFileInMultiPart(context, 0, videoBytes, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> resp) {
                    // The url entry is used only when it is a String; otherwise success is still
                    // reported, with an empty URL.
                    String pdfUrl = "";
                    if (resp.containsKey("url") && resp.get("url") instanceof String) {
                        pdfUrl = (String) resp.get("url");
                    }
                    showUploadFinishedNotification(responseId,true);
                    sendBroadCastOnComplete(receiver, pdfUrl, responseId);
                }
            }, ".pdf", "pdf", "application/pdf");
            return null;
        } else {


            FirebaseStorage storage = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
            StorageReference storageRef = storage.getReferenceFromUrl("gs://" +
                    options.getStorageBucket());
            final StorageReference pdfRef = storageRef.child(storageReferencePath);
            // Only used for the size metadata; if the Uri's path names no existing file, length()
            // returns 0 and the size is recorded as 0.
            File pdfFile = new File(uri.getPath());
            Log.d("pdfoPath", pdfRef.toString());

            StorageMetadata.Builder metadataBuilder = new StorageMetadata.Builder();
            metadataBuilder.setContentType("application/pdf");
            metadataBuilder.setCustomMetadata("bucket", options.getStorageBucket());
            metadataBuilder.setCustomMetadata("size", "" + pdfFile.length());
            metadataBuilder.setCustomMetadata("pdfResponseId", mPdfRefId);


            final UploadTask uploadTask = pdfRef.putFile(uri, metadataBuilder.build());
            // Each progress event re-posts the progress notification under the response id's hash,
            // replacing the previous one.
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                    showProgressNotification(responseId.hashCode(), "Uploading Video", snapshot.getBytesTransferred(), snapshot.getTotalByteCount());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    exception.printStackTrace();
                    sendBroadCastOnFailure(receiver, responseId);
                    showUploadFinishedNotification(responseId, false);
                }
            }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                    return pdfRef.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUri) {
                    showUploadFinishedNotification(responseId, true);
                    sendBroadCastOnComplete(receiver, downloadUri.toString(), responseId);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    if (uploadTask.isSuccessful()) {
                        exception.printStackTrace();
                        sendBroadCastOnFailure(receiver, responseId);
                        showUploadFinishedNotification(responseId, false);
                    }
                }
            });
            return uploadTask;
        }
    }

    /**
     * Uses the keys "pdfUrl" and "pdfResponseId", which FormView's receiver reads. Nothing is sent
     * without a receiver.
     */
    private void sendBroadCastOnComplete(ResultReceiver receiver, String videoUrl, String videoRespId) {
        Bundle bundle = new Bundle();
        bundle.putString("pdfUrl", videoUrl);
        bundle.putString("pdfResponseId", videoRespId);
        if (receiver != null) {
            receiver.send(0, bundle);
        }
    }

    private void sendBroadCastOnFailure(ResultReceiver receiver, String pdfRespId) {
        Bundle bundle = new Bundle();
        bundle.putString("pdfResponseId", pdfRespId);
        // Success and failure both use result code 0; the receiver tells them apart by this failed
        // flag.
        bundle.putBoolean("failed", true);

        if (receiver != null) {
            receiver.send(0, bundle);
        }
    }

    /**
     * An empty message makes the three-argument form pick the default success or failure text.
     */
    private void showUploadFinishedNotification(String videoResponseId, boolean success) {
        showUploadFinishedNotification(videoResponseId, success, "");
    }

    private void showUploadFinishedNotification(String videoResponseId,
                                                boolean success,
                                                String message) {
        // Progress is cancelled first, so the finished notification does not sit beside a stale
        // progress bar below Android O.
        cancelProgressNotification();

        if (message.isEmpty()) {
            if (success) {
                message = "Successfully uploaded";
            } else {
                message = "Failed to upload";
            }
        }

        showFinishedNotification(videoResponseId.hashCode(), message, success);
        // Leaves foreground state but keeps the last notification visible, so the finished message
        // stays on screen.
        stopForeground(false);
    }

}
