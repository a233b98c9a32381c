/*
 * Handles the WebView result of the MD5 script run by SubmitMd5ContentTask.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.webkit.ValueCallback;

class ContentMd5ValueCallback implements ValueCallback<String> {
    final SubmitMd5ContentTask task;

    ContentMd5ValueCallback(SubmitMd5ContentTask task) {
        this.task = task;
    }

    public void onReceiveValue(String s) {
        // A Java null or the literal text "null" (what evaluateJavascript reports for an undefined
        // result) triggers the direct content submission with the task's fields and false.
        if (s == null || s.equalsIgnoreCase("null")) {
            FormView.callSubmitContentResponse(task.formView, task.responseId, task.filePath, false, task.contentType, FormView.callGetContentExtension(task.formView, task.contentType));
        }
    }
}
