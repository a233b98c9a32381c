/*
 * Calls setResponseWithMD5 in the form WebView for a video response; VideoMd5ValueCallback logs
 * the result and, when it is null or "null", submits the video using responseId, filePath and
 * fromCamera.
 */
package com.renrirel.knownuggetssdk.views.forms;

import com.renrirel.knownuggetssdk.utils.LogUtils;

class SubmitVideoResponseTask implements Runnable {
    final FormView formView;
    final String md5;
    final String responseId;
    final String filePath;
    final boolean fromCamera;

    SubmitVideoResponseTask(FormView formView, String md5, String responseId, String filePath, boolean fromCamera) {
        this.formView = formView;
        this.md5 = md5;
        this.responseId = responseId;
        this.filePath = filePath;
        this.fromCamera = fromCamera;
    }

    public void run() {
        LogUtils.LOGD("checkEvaluate", "3022");
        FormView.getFormWebView(formView).evaluateJavascript("javascript:setResponseWithMD5('" + md5 + "')", new VideoMd5ValueCallback(SubmitVideoResponseTask.this));
    }
}
