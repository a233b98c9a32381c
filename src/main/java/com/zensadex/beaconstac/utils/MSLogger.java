/*
 * Sends messages to Android Log at verbose and error levels, each under its own fixed tag.
 */
package com.zensadex.beaconstac.utils;

import android.util.Log;

public abstract class MSLogger {

    public static void log(String message) {
        Log.v("Beaconstac VERBOSE", message);
    }

    public static void error(String error) {
        Log.e("Beaconstac ERROR", error);
    }

    public static void debug(String tag, String logMsg) {
    }
}
