/*
 * Gates Android log output on the static logLev threshold, which is 0 (ERROR_ONLY) until set.
 */
package com.zensadex.beaconstac.scanner.utils;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MSLogger {
    public static final String TAG = "Beaconstac";

    /**
     * Source-only annotation grouping the level constants; higher values enable more output.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
        int ERROR_ONLY = 0;
        int DEBUG = 1;
        int ALL = 2;
    }

    public static int logLev;

    public static void debug(String label, String message) {
        // Only debug takes a caller-supplied tag; the other methods always use TAG.
        if (logLev >= LogLevel.DEBUG) {
            Log.d(label, message);
        }
    }

    public static void error(String message) {
        // Errors log at every level of zero or above, so only a negative logLev silences them.
        if (logLev >= LogLevel.ERROR_ONLY) {
            Log.e(TAG, message);
        }
    }

    public static void internal(String message) {
        // Verbose internal messages need ALL, while log and warning need DEBUG.
        if (logLev >= LogLevel.ALL) {
            Log.v(TAG, message);
        }
    }

    public static void log(String message) {
        if (logLev >= LogLevel.DEBUG) {
            Log.v(TAG, message);
        }
    }

    public static void warning(String message) {
        if (logLev >= LogLevel.DEBUG) {
            Log.w(TAG, message);
        }
    }
}
