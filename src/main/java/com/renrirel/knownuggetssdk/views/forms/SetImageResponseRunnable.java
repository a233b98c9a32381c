/*
 * Pushes the delayed content into the form's WebView as Base64, then cleans up: if an edited image
 * was selected it only clears that flag, otherwise it deletes the local camera and edited image
 * files and empties the stored image response string.
 */
package com.renrirel.knownuggetssdk.views.forms;

import com.google.android.gms.common.util.JsonUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;

class SetImageResponseRunnable implements Runnable {
    final DelayedSetImageResponseTask task;

    SetImageResponseRunnable(DelayedSetImageResponseTask task) {
        this.task = task;
    }

    public void run() {
        FileWriteUtils.writeToFile("set image response", "formview.txt");
        LogUtils.LOGD("checkEvaluate", " responseData" + FormView.getFormResponseJsonStr(task.formView));
        LogUtils.LOGD("checkEvaluate", "2361");
        // The Base64 text is escaped before it goes between single quotes, so quotes or
        // backslashes in it cannot end the JavaScript string early.
        FormView.getFormWebView(task.formView).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(task.formView, task.content)) + "')", new ImageResponseValueCallback(SetImageResponseRunnable.this));
        LogUtils.LOGD("formview.txt", "image response set ");
        try {
            // Exceptions from the flag check or the file deletion are printed, not thrown.
            if (FormView.isEditSelectedImage(task.formView)) {
                FormView.setEditSelectedImage(task.formView, false);
            } else {
                FileHelper.deleteLocalFiles(task.formView.getContext(), FormView.getCameraImageFile(task.formView), FormView.getEditedImageFile(task.formView));
                FormView.setImgResponseStr(task.formView, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
