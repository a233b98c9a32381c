/*
 * Declares FormUploadListener, a callback contract that reports upload success, failure and
 * integer progress, next to two static upload entry points that take a Context.
 */
package com.renrirel.knownuggetssdk.fbHelpers.forms;

import android.content.Context;

public class FormUploadHelper {

    public interface FormUploadListener {
        void onSuccess();
        void onFailed();
        void onProgress(int progress);
    }

    public static void uploadVideo(final Context context) {
    }

    public static void uploadOtherFiles(final Context context) {
    }

}
