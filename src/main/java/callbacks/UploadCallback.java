/*
 * Listener for Firebase Storage upload tasks: failure, pause, progress value and success with a
 * link.
 */
package callbacks;

import com.google.firebase.storage.UploadTask;

public interface UploadCallback {

    void onFailed(Exception exception, UploadTask task);
    void onPaused(UploadTask.TaskSnapshot snapshot);
    void onProgress(double progress);
    void onSucceed(String link);
}
