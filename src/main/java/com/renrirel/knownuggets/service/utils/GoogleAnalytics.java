package com.renrirel.knownuggets.service.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Screen and event analytics. This build records nothing remotely: hits are only logged.
 */
public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";

    public static void setScreenView(Activity activity, String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    public static void setCategoryAndAction(Context context, String category, String action) {
        Log.d(TAG, "event " + category + " / " + action);
    }
}
