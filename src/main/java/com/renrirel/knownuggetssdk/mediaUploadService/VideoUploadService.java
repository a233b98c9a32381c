/*
 * Queues video uploads received as start intents and compresses each video. It then reads the
 * compressed file into memory and sends the bytes either to a multipart upload API or to Firebase
 * Storage, as MediaUploadConfig selects. Each request is a HashMap in uploadQueue;
 * startQueuedUpload copies the head's values into the fields and starts compression. When an
 * upload begins, or compression or reading fails, the head is removed and the next entry starts,
 * so the next compression can overlap a running upload. Outcomes reach the caller's
 * ResultReceiver, the base class's notifications and EventBus as UploadProgressEvent posts.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.bus.events.UploadProgressEvent;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.Md5Utils;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.VideoCompressor;

import java.io.File;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

import bolts.Continuation;

import org.greenrobot.eventbus.EventBus;

public class VideoUploadService extends VideoUploadBaseService {

    /**
     * onStartCommand and startQueuedUpload both assign these fields, so result and failure reports
     * use values captured when the upload's work started.
     */
    private String videoPath = null;
    /**
     * Output directory for compressed videos; compressVideo creates it when it is missing.
     */
    private File videoDir;
    private Context context;
    private boolean fromCamera = false;
    private String storageRefPath;
    private ResultReceiver resultReceiver;
    /**
     * Read, together with resultReceiver, by the no-argument sendFailureResult.
     */
    private String videoResponseId = "";
    /**
     * Only the latest Firebase Storage task is kept. onDestroy cancels it and the storage
     * callbacks check it for cancellation. The multipart route never assigns it.
     */
    UploadTask uploadTask;
    /**
     * Raw queue of the HashMaps built by enqueueUpload. The head is the upload whose compression
     * is running; it is removed once its upload starts or its compression or read fails.
     */
    private Queue uploadQueue = new LinkedList();
    /**
     * Replaced for each started upload, so onDestroy can cancel only the most recent compression.
     */
    VideoCompressor compressor;

    /**
     * Work starts here only when the queue was empty before the add. For example, three intents in
     * a row leave sizes 1, 2 and 3, so only the first calls startQueuedUpload. The other two wait
     * until earlier heads are removed and the next one is peeked.
     */
    private void enqueueUpload(String videoTaskPath, File videoDir, boolean fromCamera, String storageRefPath, ResultReceiver resultReceiver, String videoResponseId){
        HashMap<String,Object> uploadData = new HashMap<>();
        uploadData.put("actualVideoFilePath", videoTaskPath);
        uploadData.put("compressedFile", videoDir);
        uploadData.put("isVideoFromCamera", fromCamera);
        uploadData.put("videoStorageReferencePath", storageRefPath);
        uploadData.put("resultReceiver", resultReceiver);
        uploadData.put("videoRefId", videoResponseId);
        uploadQueue.add(uploadData);
        if(uploadQueue.size()==1){
            Log.d("VideoUploadService", "starting " + uploadQueue.size());
            startQueuedUpload(uploadData);
        }
    }

    /**
     * Reports with the current fields, so the failure goes to whichever upload last set
     * videoResponseId and resultReceiver.
     */
    private void sendFailureResult() {
        sendFailureResult(videoResponseId, resultReceiver);
    }

    /**
     * Success also uses result code 0. Receivers tell the two apart by the "failed" flag here,
     * while success bundles carry "videoUrl" and "md5" instead.
     */
    private void sendFailureResult(String videoResponseId, ResultReceiver resultReceiver) {
        Bundle bundle = new Bundle();
        bundle.putString("videoResponseId", videoResponseId);
        bundle.putBoolean("failed", true);
        if (resultReceiver != null)
            resultReceiver.send(0, bundle);
    }

    /**
     * The head is removed before notifyFinished so that its empty-queue check can end the
     * foreground state. The next entry is peeked only after the removal; a null peek on an empty
     * queue ends the chain in startQueuedUpload.
     */
    private void failCurrentUpload(String videoResponseId, ResultReceiver receiver, String reason) {
        uploadQueue.remove();
        notifyFinished(videoResponseId, false, reason);
        sendFailureResult(videoResponseId, receiver);
        startQueuedUpload((HashMap<String, Object>) uploadQueue.peek());
    }

    @Override
    public void onCreate() {
        // Set before anything else because onStartCommand resolves the external files directory
        // through it.
        context = this;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("videoReference", "destroyed");
        // Only the most recent storage task and compressor are held, so those are the ones
        // cancelled before the progress event is posted.
        if (uploadTask != null) {
            uploadTask.cancel();
            Log.d("serviceCancelled", "cancelled");
        }
        if(compressor !=null){
            compressor.cancel(true);
        }
        EventBus.getDefault().post(new UploadProgressEvent(true, true));
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Getting the file paths
        videoPath = intent.getStringExtra("actualVideoPath");
        // The File is turned into a string and the app name is appended with no separator. For
        // example, ".../Movies" and "MyApp" give ".../MoviesMyApp/videos".
        videoDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + getString(AppResources.string.app_name) + "/" + "videos");
        fromCamera = intent.getBooleanExtra("isVideoFromCamera", false);
        storageRefPath = intent.getStringExtra("videoStorageRefPath");
        resultReceiver = intent.getParcelableExtra("receiverTag");
        videoResponseId = intent.getStringExtra("videoResponseId");
        // The notification id is the hash of the response id, the same id that later progress
        // updates use, so on API 26+ they replace this notification.
        showForegroundNotification(videoResponseId.hashCode(), "Starting upload");
        Log.d("VideoUploadService", "hascode "+videoResponseId.hashCode());
        //start upload
        enqueueUpload(videoPath, videoDir, fromCamera, storageRefPath, resultReceiver, videoResponseId);
        // If Android kills the service, START_REDELIVER_INTENT makes it restart and deliver the
        // last intent again.
        return START_REDELIVER_INTENT;
    }

    private void startQueuedUpload(HashMap<String,Object> uploadData){
        // A null here comes from peeking an empty queue and ends the chain of uploads.
        if(uploadData==null)return;
        videoPath = (String) uploadData.get("actualVideoFilePath");
        videoDir = (File) uploadData.get("compressedFile");
        fromCamera =  (boolean) uploadData.get("isVideoFromCamera");
        storageRefPath = (String) uploadData.get("videoStorageReferencePath");
        resultReceiver = (ResultReceiver) uploadData.get("resultReceiver");
        videoResponseId = (String) uploadData.get("videoRefId") ;
        compressVideo(getBaseContext(), videoDir, videoPath, storageRefPath, videoResponseId);
    }

    /**
     * If the directory neither exists nor can be created, the upload is reported as failed and the
     * next queued upload starts.
     */
    private void compressVideo(Context context, File videoDir, String videoPath, String storageRefPath, String videoResponseId) {
        compressor = new VideoCompressor();
        // Captured now because a later intent can overwrite the fields before compression or the
        // byte read finishes.
        final ResultReceiver receiver = resultReceiver;
        final boolean camera = fromCamera;

        // mkdirs returns false when the directory already exists, so isDirectory covers that case.
        if (videoDir.mkdirs() || videoDir.isDirectory()) {
            showToast(context, "Compressing video...");
            EventBus.getDefault().post(new UploadProgressEvent(0L,false,true));


            compressor.setCompressorListener(context, new VideoCompressor.VideoCompressorListener() {
                @Override
                public void onCompressionPostExecuteSuccess(String compressedVideoPath) {
                    // The compressed file is read on a background thread and the bytes are handled
                    // on the UI thread. onStartCommand also changes the queue on that thread.
                    bolts.Task.callInBackground(new Callable<byte[]>() {
                        @Override
                        public byte[] call() throws Exception {
                            return FileHelper.convertFileToByteArray(new File(compressedVideoPath));
                        }
                    }).continueWith(new Continuation<byte[], Object>() {
                        @Override
                        public Object then(bolts.Task<byte[]> task) throws Exception {
                            // A null or empty read is logged and reported as a failed upload.
                            if(task.getResult()!=null && task.getResult().length>0){
                                // isFileTooLarge comes from the base class; the failure reason
                                // passed on names a 15 MB limit.
                                if (isFileTooLarge(task.getResult())) {
                                    // move on to the next queued upload
                                    failCurrentUpload(videoResponseId, receiver, "File size is more than 15 MB");
                                    return null;
                                }
                                if (task.getResult() != null) {
                                    // Restores this upload's receiver and camera flag into the
                                    // fields, because uploadToFirebase captures its own copies
                                    // from them and a newer intent may have overwritten them.
                                    resultReceiver = receiver;
                                    fromCamera = camera;
                                    uploadToFirebase(context, task.getResult(), storageRefPath, videoResponseId, videoPath);
                                    // The bytes are already in memory, so deleting the compressed
                                    // file does not affect the upload just started. The original is
                                    // deleted once the upload succeeds.
                                    deleteLocalVideos(compressedVideoPath, null, false);
                                } else {
                                    sendFailureResult();
                                    showToast(context, getString(AppResources.string.couldnot_upload_video));
                                }
                            }else{
                                LogUtils.LOGE("VideoUploadService", "Byte array is null or zero length");
                                failCurrentUpload(videoResponseId, receiver, "");
                                return null;
                            }

                            // The head is removed as soon as its upload has started, not when it
                            // finishes. The next queued video therefore begins compressing while
                            // this one is still uploading.
                            uploadQueue.remove();
                            startQueuedUpload((HashMap<String, Object>) uploadQueue.peek());
                                return null;
                        }
                    }, bolts.Task.UI_THREAD_EXECUTOR);
                }

                @Override
                public void onCompressionPostExecuteFailure() {
                    // The queue entry is removed and the next queued upload starts.
                    failCurrentUpload(videoResponseId, receiver, "");
                    // The service stops only when nothing is queued and no storage upload is
                    // running, meaning uploadTask is null or complete.
                    if (uploadQueue.isEmpty() && (uploadTask == null || uploadTask.isComplete())) {
                        stopSelf();
                    }
                    showToast(context, "Compression failed");
                }

                @Override
                public void onCompressionPreExecute() {

                }

                @Override
                public void onCompressionProgress() {

                }
            });

            // Compresses from the source path into the output directory; the listener above
            // receives the outcome.
            compressor.execute(videoPath, videoDir.getPath());
        } else {
            failCurrentUpload(videoResponseId, receiver, "");
        }
    }

    private void deleteLocalVideos(String compressedVideoPath, String videoPath, boolean fromCamera) {
        // The original file is deleted only for camera recordings with a non-empty path. Gallery
        // videos are kept.
        if (fromCamera && videoPath != null && !videoPath.isEmpty()) {
            FileHelper.deleteLocalFiles(new File(videoPath));
            // A media scan broadcast for the deleted path lets the media store drop its entry.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(videoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }
        // Runs on its own, so a call with a null original path still removes the compressed copy.
        if (compressedVideoPath != null && !compressedVideoPath.isEmpty()) {
            FileHelper.deleteLocalFiles(new File(compressedVideoPath));
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(compressedVideoPath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * MediaUploadConfig chooses the route. The multipart route returns null because it creates no
     * UploadTask; the storage route returns the task it also stores in the field.
     */
    private UploadTask uploadToFirebase(final Context context, final byte[] bytes, final String storageRefPath, final String videoResponseId, String videoPath) {
        final ResultReceiver receiver = resultReceiver;
        final boolean camera = fromCamera;

        // The SDK's Firebase app options supply the storage bucket for both routes.
        FirebaseOptions firebase = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            // Sent as page 0 with type "video", extension ".mp4" and content type "video/mp4".
            uploadMultipart(context, 0, bytes, firebase.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap data) {
                    // A failed multipart upload arrives as null and is reported as the storage route
                    // reports its failure.
                    if (data == null) {
                        sendFailureResult(videoResponseId, receiver);
                        finishUploadWithStatus(videoResponseId, false);
                        EventBus.getDefault().post(new UploadProgressEvent(100L,true,true));
                        return;
                    }
                    // Left empty when the map has no "url" key or its value is not a String.
                    String url = "";
                    if (data.containsKey("url") && data.get("url") instanceof String)
                        url = (String) data.get("url");
                    finishUploadWithStatus(videoResponseId, true);
                    // The md5 sent back is computed from the storage reference path, not from the
                    // video bytes.
                    sendResultBundle(url, videoResponseId, Md5Utils.md5(storageRefPath), receiver);
                    // The null first argument means only the original is considered, and only when
                    // it came from the camera.
                    deleteLocalVideos(null, videoPath, camera);
                    EventBus.getDefault().post(new UploadProgressEvent(100L,false,true));
                }
            }, ".mp4", "video", "video/mp4");
            return null;
        } else {

            FirebaseStorage storage = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));

            String bucketLink = "gs://" + firebase.getStorageBucket();
            final StorageReference storageRef = storage.getReferenceFromUrl(bucketLink).child(storageRefPath);
            Log.d("videoPath", storageRef.toString());

            Log.d("contentPath v", storageRef.toString());

            try {
                // Only logs the URL-decoded reference; a decoding error is printed and the upload
                // goes ahead.
                Log.d("contentPath resolved v", "" + URLDecoder.decode(storageRef.toString(), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            StorageMetadata.Builder storageMetadataBuilder = new StorageMetadata.Builder();
            storageMetadataBuilder.setContentType("video/mp4");
            storageMetadataBuilder.setCustomMetadata("bucket", firebase.getStorageBucket());
            // Size is the byte count of the in-memory array, e.g. "8000000" for an 8,000,000-byte
            // video.
            storageMetadataBuilder.setCustomMetadata("size", "" + bytes.length);
            storageMetadataBuilder.setCustomMetadata("videoResponseId", videoResponseId);

            uploadTask = storageRef.putBytes(bytes, storageMetadataBuilder.build());

            // Listen for state changes, errors, and completion of the upload.
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Once the task is cancelled, neither the notification nor the progress event
                    // is updated.
                    if (!uploadTask.isCanceled()) {
                        updateProgressNotification(videoResponseId.hashCode(), "Uploading Video", taskSnapshot.getBytesTransferred(), taskSnapshot.getTotalByteCount());
                        // Same scaling as the progress notification: 4,500,000 of 9,000,000 bytes
                        // gives 50, and a zero total gives 0.
                        int progress = taskSnapshot.getTotalByteCount()>0?(int) ((100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount()):0;
                        EventBus.getDefault().post(new UploadProgressEvent(progress,false,true, false));
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    exception.printStackTrace();
                    // A cancelled upload reports no failure to the receiver or the notification.
                    if (!uploadTask.isCanceled()) {
                        sendFailureResult(videoResponseId, receiver);
                        finishUploadWithStatus(videoResponseId, false);
                        EventBus.getDefault().post(new UploadProgressEvent(100L,true,true));
                    }
                }
            }).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) throws Exception {
                    // Continue with the task to get the download URL
                    return storageRef.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUri) {
                    // Sends the download URL with the result bundle and then deletes the original
                    // if it came from the camera.
                    if (!uploadTask.isCanceled()) {
                        finishUploadWithStatus(videoResponseId, true);
                        sendResultBundle(downloadUri.toString(), videoResponseId, Md5Utils.md5(storageRefPath), receiver);
                        deleteLocalVideos(null, videoPath, camera);
                        EventBus.getDefault().post(new UploadProgressEvent(100L,false,true));
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    // Registered on the download-URL task chain and posts the same cancelled-style
                    // event as onDestroy.
                    EventBus.getDefault().post(new UploadProgressEvent(true,true));
                }
            });

            return uploadTask;
        }
    }

    private void  finishUploadWithStatus(String videoResponseId, boolean success){
        // An empty reason makes notifyFinished pick its default success or failure text.
        notifyFinished(videoResponseId, success,"");
    }

    /**
     * Callers pass the video response id as fileName; its hash becomes the notification id.
     */
    private void notifyFinished(String fileName, boolean success, String failureReason){
        // Id 0 is cleared first, removing the pre-26 progress notification. The pre-26 result uses
        // id 1, so it survives this.
        cancelNotification();
        // For example, success false with an empty reason shows "Failed to upload", while a reason
        // from failCurrentUpload is shown as given.
        if(failureReason.isEmpty()){
            failureReason = success?"Successfully uploaded":"Failed to upload";
        }
        showResultNotification(fileName.hashCode(), failureReason, success);
        // stopForeground(false) ends foreground state but leaves the result notification on
        // screen. This happens only when nothing is left in the queue.
        if(uploadQueue.size()==0){
            stopForeground(false);
        }
    }

    /**
     * A null receiver means the result is dropped silently.
     */
    private void sendResultBundle(String downloadPath, String videoResponseId, String md5, ResultReceiver resultReceiver) {
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", downloadPath);
        bundle.putString("videoResponseId", videoResponseId);
        bundle.putString("md5", md5);
        if (resultReceiver != null)
            resultReceiver.send(0, bundle);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Works only as a started service; binding returns no interface.
        return null;
    }

    /**
     * With organization "org1", uid "u1", type "video", page 0, time 123456789 and ".mp4", the
     * name is "org1u1_video_0123456789.mp4". Page and time are joined with no separator. The
     * success map carries the "url" key that uploadToFirebase reads; a failed upload gives null.
     */
    public static void uploadMultipart(final Context context, int page, byte[] uploadImage, final String bucket,
                                       final MediaFileUplaodApi.MultipartUploadSuccess multipartUploadSuccess,
                                       String extension, String type, String contentType) {
        MediaFileUplaodApi mediaFileUplaodApi = new MediaFileUplaodApi();

        String fileUrl = DataUtils.getUser(context).getOrganization() + Helper.getUserUid(context) + "_" + type + "_" + page + new Date().getTime() + extension;
        // The bytes are sent from memory. The listener turns the outcome into the map or the null
        // described above and hands it to the caller's callback.
        mediaFileUplaodApi.multipartRequest(context, fileUrl, null, uploadImage, contentType, new MediaFileUplaodApi.FileUploadListener() {
            @Override
            public void onFileUploadSuccess(String file_url) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("bucket", bucket);
                map.put("contentType", contentType);
                map.put("size", uploadImage.length);
                map.put("url", file_url);
                map.put("type", type);
                multipartUploadSuccess.onDataSuccess(map);
            }

            @Override
            public void onFileUploadFailed() {
                multipartUploadSuccess.onDataSuccess(null);
            }
        });


    }
}
