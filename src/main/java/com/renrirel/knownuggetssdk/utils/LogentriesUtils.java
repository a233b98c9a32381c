package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.util.Log;

/**
 * Diagnostic log lines, tagged with the app-defined identifier (and user id when known). They go to
 * logcat and are appended to Logentries.txt (see FileWriteUtils); nothing is sent off the device.
 */
public class LogentriesUtils {

    private static final String LOG_FILE_NAME = "Logentries.txt";

    public static void log(Context context, String tag, String message, String identifier) {
        write(context, identifier + " " + tag + ": " + message);
    }

    public static void log(Context context, String tag, String message, String userId, String identifier) {
        write(context, identifier + " " + userId + " " + tag + ": " + message);
    }

    private static void write(Context context, String line) {
        Log.i("Logentries", line);
        FileWriteUtils.writeToFile(context, line, LOG_FILE_NAME);
    }
}
