/*
 * Receives the WebView result of the setResponseBase64 call made by SetImageResponseRunnable and
 * only logs it; the held runnable is never read.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.util.Log;
import android.webkit.ValueCallback;

class ImageResponseValueCallback implements ValueCallback<String> {
    final SetImageResponseRunnable runnable;

    ImageResponseValueCallback(SetImageResponseRunnable runnable) {
        this.runnable = runnable;
    }

    public void onReceiveValue(String s) {
        Log.d("value", "1: " + s);
    }
}
