/*
 * Calls setResponseWithMD5 in the form WebView with the given MD5 and hands the result to
 * ContentMd5ValueCallback, which uses responseId, filePath and contentType to submit the content
 * when the script returns null.
 */
package com.renrirel.knownuggetssdk.views.forms;

import com.renrirel.knownuggetssdk.utils.LogUtils;

class SubmitMd5ContentTask implements Runnable {
    final FormView formView;
    final String md5;
    final String responseId;
    final String filePath;
    final String contentType;

    SubmitMd5ContentTask(FormView formView, String md5, String responseId, String filePath, String contentType) {
        this.formView = formView;
        this.md5 = md5;
        this.responseId = responseId;
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public void run() {
        LogUtils.LOGD("checkEvaluate", "3287");
        // The md5 is placed inside single quotes as is, unlike the Base64 runnables, which escape
        // their text.
        FormView.getFormWebView(formView).evaluateJavascript("javascript:setResponseWithMD5('" + md5 + "')", new ContentMd5ValueCallback(SubmitMd5ContentTask.this));
    }
}
