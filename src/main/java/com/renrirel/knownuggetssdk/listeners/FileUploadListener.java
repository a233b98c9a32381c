/*
 * Callbacks for a Firebase Storage upload: a success string, a progress value, a pause snapshot, a
 * failure with its task, and cancellation.
 */
package com.renrirel.knownuggetssdk.listeners;

import com.google.firebase.storage.UploadTask;

public interface FileUploadListener {

    void onSucceed(String s);

    void onProgress(double progress);

    void onPaused(UploadTask.TaskSnapshot taskSnapshot);

    void onFailed(Exception e,UploadTask uploadTask);

    void onCancelled();
}
