/*
 * Runs on the UI thread after image URIs are converted to Base64. On failure, cancellation or a
 * null result it shows an error toast. On success it submits the first Base64 string as the image
 * response through the form view, then starts ContentUploadService with an intent describing the
 * image, so the upload proceeds in a service that reports back through a ContentUploadReceiver
 * bound to the main looper.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.mediaUploadService.ContentUploadService;
import com.renrirel.knownuggetssdk.utils.Md5Utils;

import java.util.ArrayList;

class UploadImageContinuation implements Continuation<ArrayList<String>, Object> {
    final UploadImageTask uploadTask;

    UploadImageContinuation(UploadImageTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    public Object then(Task<ArrayList<String>> imageDataBase64) {
        // The progress indicator is hidden first so it is dismissed on every outcome.
        FormView.callHideTransparentProgress(uploadTask.formView);

        if (imageDataBase64.isCancelled() || imageDataBase64.isFaulted()) {
            uploadTask.formView.showToast(R.string.couldnot_upload_image);
        } else if (imageDataBase64.getResult() != null) {
            // Only index 0 is read, matching the single URI UploadImageTask puts in the list.
            FormView.callSubmitImageContentResponseMd5(uploadTask.formView, null, imageDataBase64.getResult().get(0), FormView.getContentResponseId(uploadTask.formView), false, uploadTask.contentType, uploadTask.localPath, uploadTask.md5Source);

            Intent mediaUploadIntent = new Intent(uploadTask.formView.getContext(), ContentUploadService.class);
            mediaUploadIntent.putExtra("receiverTag", uploadTask.formView.new ContentUploadReceiver(new Handler(Looper.getMainLooper())));
            mediaUploadIntent.putExtra("contentType", uploadTask.contentType);
            mediaUploadIntent.putExtra("actualContentPath", uploadTask.imageUri);
            mediaUploadIntent.putExtra("contentResponseId", FormView.getContentResponseId(uploadTask.formView));
            mediaUploadIntent.putExtra("isFromCamera", uploadTask.fromCamera);
            mediaUploadIntent.putExtra("gsStoragePath", FormView.getGsContentStoragePath(uploadTask.formView));
            mediaUploadIntent.putExtra("mimeType", "image/jpeg");
            // The MD5 is taken of the Gs content path string, not of the image bytes.
            mediaUploadIntent.putExtra("md5", Md5Utils.md5(FormView.getGsContentPath(uploadTask.formView)));
            Log.d("md5StringStart",Md5Utils.md5(FormView.getGsContentPath(uploadTask.formView)) + "");

            // From Android O a foreground service start is used, which requires the service to
            // call startForeground promptly; Xiaomi devices fall back to startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !FormView.isXiaomiDevice(uploadTask.formView))
                uploadTask.formView.getContext().startForegroundService(mediaUploadIntent);
            else
            // below Android O or on a Xiaomi device
                uploadTask.formView.getContext().startService(mediaUploadIntent);
        } else {
            uploadTask.formView.showToast(R.string.couldnot_upload_image);
        }
        return null;
    }
}
