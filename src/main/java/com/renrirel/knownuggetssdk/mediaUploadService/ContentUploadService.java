/*
 * Runs content uploads for the SDK as a started foreground service, one at a time, from a first-in
 * first-out queue. Each start command reads the upload options from intent extras, shows a
 * notification keyed by the response id, and adds the options to the queue. The queue head is the
 * upload in progress and stays in the queue until it succeeds or fails. Uploads go through
 * MediaFileUplaodApi when MediaUploadConfig selects it, and to Firebase Storage otherwise: images
 * are decoded, resized and sent as bytes, and other content is sent as a file. Each outcome goes
 * to the caller's ResultReceiver, to a result notification and to EventBus progress events. Then
 * the head is removed and the next entry starts, and a connectivity receiver stops the service
 * when the network is lost.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.bus.events.UploadProgressEvent;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.FileHelper;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

/**
 * The notification calls used here (showForegroundNotification, updateProgressNotification,
 * showResultNotification, cancelNotification) are not declared in this class and come from
 * UploadNotificationService.
 */
public class ContentUploadService  extends UploadNotificationService {

    /**
     * The fields from contentPath through md5 hold the options of the upload at the queue head.
     * startUpload overwrites them, and sendUploadSuccess and sendUploadFailure read resultReceiver
     * (and, for failure, contentResponseId) from here instead of taking them as arguments.
     */
    private String contentPath;
    private String gsStoragePath;
    private ResultReceiver resultReceiver;
    private String contentType;
    private String mimeType;
    private String fileName;
    /**
     * Assigned only on the Firebase Storage path and not cleared when a task ends. onDestroy
     * cancels it, and its cancelled state decides whether the failure and success handlers act.
     */
    UploadTask uploadTask;
    private IntentFilter connectivityFilter;
    /**
     * Holds the sticky intent returned by registerReceiver. ConnectivityReceiver treats it as a
     * one-shot flag and sets it to null on the first broadcast.
     */
    private Intent serviceIntent;
    private ConnectivityReceiver connectivityReceiver;
    private boolean isFromCamera = false;
    private String contentResponseId = "";
    /**
     * Holds option maps built by enqueueUpload. A size of 1 right after an add means nothing else
     * was uploading.
     */
    private Queue uploadQueue = new LinkedList();
    private String md5 = "";

    /**
     * The map keys must match the keys startUpload reads back. For example, with an empty queue
     * the add makes the size 1 and the upload starts at once. With one upload running the size
     * becomes 2, and the new entry waits until a finished upload peeks it.
     */
    private void enqueueUpload(String actualContentPath, boolean isFromCamera, String gsStoragePath, ResultReceiver resultReceiver, String contentResponseId, String contentType, String mimeType, String fileName,String md5) {
        HashMap options = new HashMap();
        options.put("actualContentPath", actualContentPath);
        options.put("isFromCamera", isFromCamera);
        options.put("gsStoragePath", gsStoragePath);
        options.put("receiverTag", resultReceiver);
        options.put("contentResponseId", contentResponseId);
        options.put("contentType", contentType);
        options.put("mimeType", mimeType);
        options.put("fileName", fileName);
        options.put("md5",md5);
        uploadQueue.add(options);
        if(uploadQueue.size() == 1) {//no files uploading
            //start upload
            Log.d("ContentUploadService","starting "+uploadQueue.size());
            startUpload(options);
        }
    }

    /**
     * Removes the head, which is always the upload that just finished. On an empty queue it does
     * nothing.
     */
    private void dequeueUpload() {
        if(uploadQueue != null && !uploadQueue.isEmpty()) {
            uploadQueue.remove();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancelling the task makes handleUploadFailure and the success listener skip their work, so a
     * shutdown is not reported as a failure or success. The receiver is unregistered only if
     * onStartCommand registered it.
     */
    @Override
    public void onDestroy() {
        if (uploadTask != null){
            uploadTask.cancel();
            Log.d("serviceCancelled","cancelled");
        }
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
        EventBus.getDefault().post(new UploadProgressEvent(false,true));
        super.onDestroy();
    }


    /**
     * Every call enqueues a new upload, including a redelivered intent after a restart. The
     * contentResponseId extra must be present, because its hashCode is taken directly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String contentPath = intent.getStringExtra("actualContentPath");
        String contentType = intent.getStringExtra("contentType");
        boolean isFromCamera = intent.getBooleanExtra("isFromCamera",false);
        String gsStoragePath = intent.getStringExtra("gsStoragePath");
        ResultReceiver resultReceiver  = intent.getParcelableExtra("receiverTag");
        String contentResponseId = intent.getStringExtra("contentResponseId");
        Log.d("CONTENT_IDDDD","SERVICE CUS "+contentResponseId);
        String mimeType = intent.getStringExtra("mimeType");
        String fileName = intent.getStringExtra("fileName");
        String md5 = intent.getStringExtra("md5");

        // The same hashCode is used for the progress and result notifications, so those updates
        // replace this notification.
        showForegroundNotification(contentResponseId.hashCode(), "Starting upload");
        Log.d("ContentUploadService","hascode "+contentResponseId.hashCode());

        enqueueUpload(contentPath, isFromCamera, gsStoragePath, resultReceiver, contentResponseId, contentType, mimeType, fileName,md5);

        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // A receiver is registered on the first start command. The returned sticky intent is
            // stored so the receiver can ignore the first delivery, which replays the current
            // connectivity state.
            serviceIntent = registerReceiver(connectivityReceiver, connectivityFilter);
        }

        // START_REDELIVER_INTENT makes the system restart a killed service with the last delivered
        // intent, which puts that upload back in the queue.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * A null map returns without starting anything. The isFromCamera cast unboxes a Boolean that
     * enqueueUpload always stores from a primitive.
     */
    private void startUpload(HashMap options) {
        if(options == null) {
            return;
        }
        contentPath = (String) options.get("actualContentPath");
        isFromCamera = (boolean) options.get("isFromCamera");
        gsStoragePath = (String) options.get("gsStoragePath");
        resultReceiver  = (ResultReceiver) options.get("receiverTag");
        contentResponseId = (String) options.get("contentResponseId");
        contentType = (String)options.get("contentType");
        mimeType = (String) options.get("mimeType");
        fileName = (String) options.get("fileName");
        md5 = (String) options.get("md5");

        startUploadForPath(getBaseContext(), contentPath, gsStoragePath, contentResponseId, contentType, mimeType, fileName,md5);
    }

    /**
     * Turns the stored path string into a Uri. The UploadTask returned by uploadContent is ignored
     * here, because the listeners attached inside it drive the queue.
     */
    private void startUploadForPath(final Context ctx, String path, String gsStoragePath, String contentResponseId, String contentType, String mimeType, String fileName,String md5) {
        uploadContent(ctx, Uri.parse(path), gsStoragePath, contentResponseId, contentType, mimeType, fileName,md5);
    }

    /**
     * Returns the storage task, or null when the MediaFileUplaodApi path is taken or no task could
     * be created.
     */
    private UploadTask uploadContent(final Context ctx, final Uri uri, String gsStoragePath, final String responseId, final String contentType, final String mimeType, final String fileName,final String md5) {

        // These options supply the storage bucket that both upload paths use.
        FirebaseOptions fb = KnowNuggetsSDK.getInstance().getAppInstance(ctx).getOptions();

        // When this config flag is set, the whole stream is read into memory and sent through
        // MediaFileUplaodApi, and storage tasks are not used. The queue moves on from
        // onDataSuccess, or at once if the content cannot be read, and null is returned because
        // no UploadTask exists.
        if(MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {

            byte[] audioData = new byte[0];

            try (InputStream iStream = ctx.getContentResolver().openInputStream(uri)) {
                audioData = FileHelper.getByteArrayFromInputStream(iStream);
            } catch (Exception e) {
                e.printStackTrace();
                handleUploadFailure(mimeType, fileName, responseId, contentType);
                return null;
            }
            // The extension comes from the Uri's encoded path. For example, /files/clip.mp4 gives
            // mp4, and a path with no dot gives an empty string.
            MediaFileUplaodApi.Companion.uploadFileInMultiPart(ctx, 0, audioData, fb.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap map) {
                    // The url stays empty unless the result map holds a String under the key url.
                    String url = "";
                    if(map.containsKey("url") && map.get("url") instanceof String) {
                        url = (String) map.get("url");
                    }
                    // Dequeuing before finishUpload lets finishUploadWithMessage see the remaining
                    // count. With a single queued item the size drops to 0 and the service leaves
                    // the foreground, and peek then finds no next upload.
                    dequeueUpload();
                    finishUpload(responseId, true );
                    sendUploadSuccess(url, responseId, contentType, mimeType, fileName, uri,md5);
                    if(uploadQueue != null && uploadQueue.size() > 0) {
                        startUpload((HashMap) uploadQueue.peek());
                    }

                    // Image uploads post no progress events on either upload path.
                    if (!contentType.equals("imageType"))
                        EventBus.getDefault().post(new UploadProgressEvent(100,false,false));
                }
            },MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath()),contentType,mimeType);
            return null;
        }


        String gsStorageRef = "";

        // With no storage path supplied, the name is built from the current time in milliseconds
        // and the Uri's last segment, for example forms/<millis>_photo.jpg.
        if(gsStoragePath != null && !gsStoragePath.isEmpty()) {
            gsStorageRef = gsStoragePath;
        } else {
            try {
                gsStorageRef = "forms/" + System.currentTimeMillis() + "_" + uri.getLastPathSegment();
            } catch (Exception e) {
                gsStorageRef = "forms/" + System.currentTimeMillis() + "_content_upload";
                e.printStackTrace();
            }
        }
        // The reference starts at the bucket root given by the app's options and descends to the
        // chosen path.
        final StorageReference fileReference =
                FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(ctx)).getReferenceFromUrl("gs://" + fb.getStorageBucket())
                        .child(gsStorageRef);
        Log.d("contentPath", fileReference.toString());
        // The decode only makes the logged reference readable. A decoding error is printed and
        // does not affect the upload.
        try {
            Log.d("contentPath resolved", "" + URLDecoder.decode(fileReference.toString(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Images get image/jpeg whatever mimeType was passed. Other content uses the given
        // mimeType. Both carry the bucket and response id as custom metadata.
        StorageMetadata.Builder metadataBuilder = new StorageMetadata.Builder();
        if(contentType != null && contentType.equals("imageType")) {
            metadataBuilder.setContentType("image/jpeg");
        } else {
            metadataBuilder.setContentType(mimeType);
        }
        metadataBuilder.setCustomMetadata("bucket", fb.getStorageBucket());
        metadataBuilder.setCustomMetadata("responseId", responseId);

        // Both bitmaps are kept so the completion listeners can recycle them after the upload
        // ends.
        Bitmap resizedBitmap = null,photoBitmap = null;
        // contentType is dereferenced without a null check from here on, so callers must always
        // supply it.
        if(contentType.equals("imageType")){
            byte[] bytes = new byte[0];

            // A decode, resize or encode error, or a throw from putBytes, reports a failure and
            // returns null before any listener is attached.
            try {

               photoBitmap = BitmapHelper.getBitmapFromUri(ctx, uri);
               resizedBitmap = BitmapHelper.getResizedBitmap(photoBitmap);

                bytes = BitmapHelper.BitmapToByte(resizedBitmap);

                uploadTask = fileReference.putBytes(bytes, metadataBuilder.build());

            } catch (Exception e) {
                e.printStackTrace();
                handleUploadFailure(mimeType, fileName, responseId, contentType);
                return null;
            }
            Log.d("imageSize", "imageSize " + bytes.length);


        }else{

            // Non-image uploads post 0 percent before the file upload begins.
            EventBus.getDefault().post(new UploadProgressEvent(0,false,false));
            try {
                uploadTask = fileReference.putFile(uri, metadataBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
                handleUploadFailure(mimeType, fileName, responseId, contentType);
                return uploadTask;
            }

        }

        // Listeners are attached only when a task exists.
        if(uploadTask == null) {
            return null;
        }


        // The anonymous listeners can only capture final locals, so the bitmaps are copied into
        // final variables.
        final Bitmap finalResizedBitmap = resizedBitmap, finalPhotoBitmap = photoBitmap;
        // The listeners on this chain up to onSuccessTask observe the upload itself. The listeners
        // added after it observe the getDownloadUrl task.
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                // Progress snapshots that arrive after cancellation are ignored, so the
                // notification is not updated for a cancelled upload.
                if (!uploadTask.isCanceled()) {

                    updateProgressNotification(responseId.hashCode(),"Uploading", taskSnapshot.getBytesTransferred(),
                            taskSnapshot.getTotalByteCount());


                    if (!contentType.equals("imageType")) {

                        long l = taskSnapshot.getBytesTransferred();
                        long ll = taskSnapshot.getTotalByteCount();
                        // The multiplication happens in long before the cast. For example,
                        // 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25. A
                        // zero total gives 0, which avoids division by zero.
                        int progress = (int) (taskSnapshot.getTotalByteCount() > 0 ? (100 * l) / ll : 0);

                        EventBus.getDefault().post(new UploadProgressEvent(progress,false,false));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();

                if (finalResizedBitmap != null && !finalResizedBitmap.isRecycled()) {
                    finalResizedBitmap.recycle();
                }

                if (finalPhotoBitmap != null && !finalPhotoBitmap.isRecycled()) {
                    finalPhotoBitmap.recycle();
                }

                handleUploadFailure(mimeType, fileName, responseId, contentType);
            }
        }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return fileReference.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {

                if (finalResizedBitmap != null && !finalResizedBitmap.isRecycled()) {
                    finalResizedBitmap.recycle();
                }

                if (finalPhotoBitmap != null && !finalPhotoBitmap.isRecycled()) {
                    finalPhotoBitmap.recycle();
                }

                // A cancel between the upload finishing and the URL arriving suppresses the
                // result, and the queue is left as it is.
                if (!uploadTask.isCanceled()) {

                    dequeueUpload();

                    finishUpload(responseId, true );
                    sendUploadSuccess(downloadUrl.toString(), responseId, contentType, mimeType, fileName, uri,md5);
                    //start the next queued upload, if available
                    if (uploadQueue != null && uploadQueue.size() > 0) {
                        startUpload((HashMap) uploadQueue.peek());
                    }


                    if (!contentType.equals("imageType"))
                        EventBus.getDefault().post(new UploadProgressEvent(100,false,false));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Upload failures are handled by the listener on the upload task above.
                if (uploadTask.isSuccessful()) {
                    exception.printStackTrace();
                    handleUploadFailure(mimeType, fileName, responseId, contentType);
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                EventBus.getDefault().post(new UploadProgressEvent(false,true));
            }
        });
        return uploadTask;
    }

    /**
     * Does nothing when the task was cancelled, so a cancel from onDestroy is never
     * reported as a failure.
     */
    private void handleUploadFailure(String mimeType, String fileName, String responseId, String contentType) {

        // A null task means no storage task was ever created, so the failure is still reported. An
        // existing but cancelled task suppresses the whole report.
        if (uploadTask == null || !uploadTask.isCanceled()) {

            // The head is removed first so that finishUpload sees the remaining count and the next
            // peek returns the following upload.
            dequeueUpload();

            sendUploadFailure(mimeType, fileName);

            finishUpload(responseId, false);

            // Failures post a progress event at 100 with the error flag set, except for images.
            if (!contentType.equals("imageType"))
                EventBus.getDefault().post(new UploadProgressEvent(100,true,false));


            if(uploadQueue != null && uploadQueue.size() > 0) {
                startUpload((HashMap) uploadQueue.peek());
            }
        }
    }

    private void finishUpload(String responseId, boolean success) {
        // An empty message makes finishUploadWithMessage choose the default success or failure
        // text.
        finishUploadWithMessage(responseId, success, "");
    }

    private void finishUploadWithMessage(String responseId, boolean success, String message) {


        // The progress notification is cleared before the result notification is shown under the
        // response id's hashCode.
        cancelNotification();
        if(message.isEmpty()) {
            if(success){
                message = "Successfully uploaded";
            }else{
                message = "Failed to upload";
            }
        }

        showResultNotification(responseId.hashCode(), message,success);


        if(uploadQueue.size() == 0) {
            // stopForeground(false) leaves the foreground state but keeps the last notification
            // visible. It runs only after the final queued upload has been removed.
            stopForeground(false);
        }

    }

    /**
     * Success and failure both send result code 0. Receivers can tell them apart by the url key
     * here versus the failed key in sendUploadFailure. Nothing is sent when no receiver was
     * supplied.
     */
    private void sendUploadSuccess(String downloadUrl, String responseId, String contentType, String mimeType, String fileName, Uri uri,String md5) {
        Bundle resultData = new Bundle();
        resultData.putString("url", downloadUrl);
        resultData.putString("responseId", responseId);
        resultData.putString("contentType", contentType);
        resultData.putString("fileName", fileName);
        resultData.putString("mimeType", mimeType);
        resultData.putString("md5",md5);
        if(resultReceiver != null) {
            resultReceiver.send(0, resultData);
        }
    }

    private void sendUploadFailure(String mimeType, String fileName) {
        Bundle resultData = new Bundle();
        // The response id comes from the field set by the latest startUpload, not from the
        // handler's argument.
        resultData.putString("responseId", contentResponseId);
        resultData.putBoolean("failed",true);
        resultData.putString("fileName", fileName);
        resultData.putString("mimeType", mimeType);
        if(resultReceiver != null) {
            resultReceiver.send(0, resultData);
        }
    }

    /**
     * Ignores the first broadcast, which only replays the current state. After that it broadcasts
     * INTERNET_AVAILABLE or INTERNET_UNAVAILABLE, and on loss calls stopSelf, which leads to
     * onDestroy cancelling the current upload.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        private boolean isConnectivityChange(Intent intent){
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction());
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isConnectivityChange(intent)){
                if (serviceIntent != null){
                    serviceIntent = null;
                }else{
                    NetworkInfo networkInfo = null;
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // A missing ConnectivityManager leaves networkInfo null, which counts as no
                    // connection.
                    if (cm != null)
                        networkInfo = cm.getActiveNetworkInfo();
                    if(networkInfo != null && networkInfo.isConnectedOrConnecting()){
                        context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
                    } else {
                        context.sendBroadcast(new Intent("INTERNET_UNAVAILABLE"));
                        stopSelf();
                    }
                }
            }
        }
    }



    /**
     * The service only supports being started, so binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



}
