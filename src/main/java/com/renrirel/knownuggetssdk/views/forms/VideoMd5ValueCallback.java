/*
 * Handles the WebView result of SubmitVideoResponseTask's MD5 script, logging every value and
 * submitting the video response through the form view only when the result is null or the text
 * "null".
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.util.Log;
import android.webkit.ValueCallback;

class VideoMd5ValueCallback implements ValueCallback<String> {
    final SubmitVideoResponseTask task;

    VideoMd5ValueCallback(SubmitVideoResponseTask task) {
        this.task = task;
    }

    public void onReceiveValue(String s) {
        Log.d("videovalue", s + "");
        if (s == null || s.equalsIgnoreCase("null")) {
            Log.d("videovalue", "submitResponseCalled");
            FormView.callSubmitVideoResponse(task.formView, task.responseId, task.filePath, task.fromCamera);
        }
    }
}
