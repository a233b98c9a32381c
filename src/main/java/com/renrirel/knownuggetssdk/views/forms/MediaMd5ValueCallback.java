/*
 * Handles the WebView result of SubmitMediaContentTask's MD5 script. When the value is null or the
 * text "null", it submits the media response directly, forwarding every task field except md5.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.webkit.ValueCallback;

class MediaMd5ValueCallback implements ValueCallback<String> {
    final SubmitMediaContentTask task;

    MediaMd5ValueCallback(SubmitMediaContentTask task) {
        this.task = task;
    }

    public void onReceiveValue(String s) {
        if (s == null || s.equalsIgnoreCase("null")) {
            FormView.callSubmitMediaContentResponse(task.formView, task.responseId, task.filePath, task.fromCamera, task.contentType, task.mimeType, task.gsPath, task.contentMd5);
        }
    }
}
