package com.renrirel.knownuggetssdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps a time-stamped trace of SDK events in KnowLog.txt (see FileWriteUtils).
 */
public class Logger {

    private static final String LOG_FILE_NAME = "KnowLog.txt";

    public static void addRecordToLog(String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        FileWriteUtils.writeToFile(time + " : " + message, LOG_FILE_NAME);
    }
}
