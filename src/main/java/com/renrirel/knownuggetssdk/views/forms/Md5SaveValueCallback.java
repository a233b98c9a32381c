/*
 * Handles the WebView result of SubmitMd5ResponseTask's MD5 script; when the script returns null
 * or "null", the task's image URI list is saved through the form view.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.webkit.ValueCallback;

class Md5SaveValueCallback implements ValueCallback<String> {
    final SubmitMd5ResponseTask task;

    Md5SaveValueCallback(SubmitMd5ResponseTask task) {
        this.task = task;
    }

    public void onReceiveValue(String s) {
        if (s == null || s.equalsIgnoreCase("null")) {
            FormView.callSaveImageUri(task.formView, task.imageUris);
        }
    }
}
