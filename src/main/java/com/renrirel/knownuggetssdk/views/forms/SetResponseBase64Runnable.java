/*
 * Sends the content, converted to Base64 and escaped for a single-quoted JavaScript string, to the
 * form WebView's setResponseBase64 function; unlike SetImageResponseRunnable it passes no result
 * callback and does no file cleanup.
 */
package com.renrirel.knownuggetssdk.views.forms;

import com.google.android.gms.common.util.JsonUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

class SetResponseBase64Runnable implements Runnable {
    final SetResponseBase64Task task;

    SetResponseBase64Runnable(SetResponseBase64Task task) {
        this.task = task;
    }

    public void run() {
        LogUtils.LOGD("checkEvaluate", "2308");
        FormView.getFormWebView(task.formView).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(task.formView, task.content)) + "')", null);
    }
}
