/*
 * Holds the details of one picked or captured image and, unless it is already uploaded, loads its
 * Base64 data in the background and hands the result to UploadImageContinuation on the UI thread.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.net.Uri;

import bolts.Task;

import java.util.ArrayList;

class UploadImageTask implements Runnable {
    final FormView formView;
    final boolean alreadyUploaded;
    final String imageUri;
    final String contentType;
    final String localPath;
    final String md5Source;
    final boolean fromCamera;

    UploadImageTask(FormView formView, boolean alreadyUploaded, String imageUri, String contentType, String localPath, String md5Source, boolean fromCamera) {
        this.formView = formView;
        this.alreadyUploaded = alreadyUploaded;
        this.imageUri = imageUri;
        this.contentType = contentType;
        this.localPath = localPath;
        this.md5Source = md5Source;
        this.fromCamera = fromCamera;
    }

    public void run() {
        // When alreadyUploaded is true the task does nothing at all.
        if (!alreadyUploaded) {
            ArrayList uris  = new ArrayList();
            uris.add(Uri.parse(imageUri));
            // continueWith runs even if the background load fails or is cancelled, so the
            // continuation must handle those outcomes.
            Task.callInBackground(new LoadImageBase64Callable(UploadImageTask.this, uris)).continueWith(new UploadImageContinuation(UploadImageTask.this), Task.UI_THREAD_EXECUTOR);
        }
    }
}
