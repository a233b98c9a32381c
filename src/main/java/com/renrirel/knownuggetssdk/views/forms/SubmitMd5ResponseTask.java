/*
 * Calls setResponseWithMD5 in the form WebView with the given MD5; Md5SaveValueCallback then saves
 * the held image URI list when the script returns null or "null".
 */
package com.renrirel.knownuggetssdk.views.forms;

import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.ArrayList;

class SubmitMd5ResponseTask implements Runnable {
    final FormView formView;
    final String md5;
    final ArrayList imageUris;

    SubmitMd5ResponseTask(FormView formView, String md5, ArrayList imageUris) {
        this.formView = formView;
        this.md5 = md5;
        this.imageUris = imageUris;
    }

    public void run() {
        LogUtils.LOGD("checkEvaluate", "3216");
        // Only md5 is read here; imageUris waits for the callback.
        FormView.getFormWebView(formView).evaluateJavascript("javascript:setResponseWithMD5('" + md5 + "')", new Md5SaveValueCallback(SubmitMd5ResponseTask.this));
    }
}
