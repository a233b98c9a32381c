package com.renrirel.knownuggetssdk.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Uncaught exception handler for an SDK screen: logs the stack trace, closes the screen and ends
 * the process.
 */
public class KnowSDKExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;

    public KnowSDKExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("KnowSDKExceptionHandler", "Uncaught exception in " + thread.getName(), throwable);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
