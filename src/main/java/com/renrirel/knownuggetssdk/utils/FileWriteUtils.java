package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends diagnostic lines to text files. Failures are only printed, so logging never interrupts
 * the caller.
 */
public class FileWriteUtils {

    /**
     * Appends to fileName in the shared Know/logs folder of external storage.
     */
    public static void writeToFile(String data, String fileName) {
        append(new File(FileHelper.getFileForDataStorage("logs"), fileName), data);
    }

    /**
     * Appends to fileName in the app's external files folder.
     */
    public static void writeToFile(Context context, String data, String fileName) {
        append(new File(context.getExternalFilesDir(null), fileName), data);
    }

    public static void writeToFile(String data, String fileName, Context context) {
        writeToFile(context, data, fileName);
    }

    private static void append(File file, String data) {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.append(data).append('\n');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
