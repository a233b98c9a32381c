/*
 * Carries everything needed to submit a media response and first calls setResponseWithMD5 in the
 * form WebView with md5; MediaMd5ValueCallback performs the submission only if that script returns
 * null or "null".
 */
package com.renrirel.knownuggetssdk.views.forms;

import com.renrirel.knownuggetssdk.utils.LogUtils;

class SubmitMediaContentTask implements Runnable {
    final FormView formView;
    final String md5;
    final String responseId;
    final String filePath;
    final boolean fromCamera;
    final String contentType;
    final String mimeType;
    final String gsPath;
    /**
     * Passed on to the submission separately from md5, which is used only in the script call here.
     */
    final String contentMd5;

    SubmitMediaContentTask(FormView formView, String md5, String responseId, String filePath, boolean fromCamera, String contentType, String mimeType, String gsPath, String contentMd5) {
        this.formView = formView;
        this.md5 = md5;
        this.responseId = responseId;
        this.filePath = filePath;
        this.fromCamera = fromCamera;
        this.contentType = contentType;
        this.mimeType = mimeType;
        this.gsPath = gsPath;
        this.contentMd5 = contentMd5;
    }

    public void run() {
        LogUtils.LOGD("checkEvaluate", "3351");
        FormView.getFormWebView(formView).evaluateJavascript("javascript:setResponseWithMD5('" + md5 + "')", new MediaMd5ValueCallback(SubmitMediaContentTask.this));
    }
}
