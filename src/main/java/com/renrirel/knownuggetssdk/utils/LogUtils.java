package com.renrirel.knownuggetssdk.utils;

import android.util.Log;

/**
 * Logcat helpers. Tags made by makeLogTag carry the SDK prefix and fit logcat's 23 character limit.
 */
public class LogUtils {

    private static final String LOG_PREFIX = "kn_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX.length()) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX.length() - 1);
        }
        return LOG_PREFIX + str;
    }

    // Messages are often exception messages, which may be null; logcat rejects a null message.
    public static void LOGD(final String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
