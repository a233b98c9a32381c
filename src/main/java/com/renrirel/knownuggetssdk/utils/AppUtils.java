package com.renrirel.knownuggetssdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.renrirel.knownuggetssdk.modelClasses.User;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text, size and user-list helpers shared by the views.
 */
public class AppUtils {

    private static final double KB = 1024;
    private static final double MB = KB * 1024;
    private static final double GB = MB * 1024;

    /**
     * Bolds every occurrence of each given part in text. Null or empty parts are skipped.
     */
    public static SpannableStringBuilder makeSectionsOfTextBold(String text, String... textToBold) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (text == null || textToBold == null) {
            return builder;
        }
        for (String part : textToBold) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            int start = text.indexOf(part);
            while (start >= 0) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(part, start + part.length());
            }
        }
        return builder;
    }

    /**
     * Bolds the first occurrence of textToBold in text.
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String text, String textToBold) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (text == null || textToBold == null || textToBold.isEmpty()) {
            return builder;
        }
        int start = text.indexOf(textToBold);
        if (start >= 0) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + textToBold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * A byte count as text with at most two decimals, e.g. 1536 gives "1.5 KB".
     */
    public static String bytes2String(double sizeInBytes) {
        DecimalFormat format = new DecimalFormat("#.##");
        if (sizeInBytes < KB) {
            return format.format(sizeInBytes) + " B";
        } else if (sizeInBytes < MB) {
            return format.format(sizeInBytes / KB) + " KB";
        } else if (sizeInBytes < GB) {
            return format.format(sizeInBytes / MB) + " MB";
        }
        return format.format(sizeInBytes / GB) + " GB";
    }

    /**
     * Upper-case initials of the first and last words of a name: "Jane van Doe" gives "JD", a
     * single word gives one letter, and null or blank gives "".
     */
    public static String getNameInitials(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        initials.append(words[0].charAt(0));
        if (words.length > 1) {
            initials.append(words[words.length - 1].charAt(0));
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Duration of the audio file in milliseconds, or 0 when it cannot be read.
     */
    public static long getAudioFileDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pads a number below 10 with a leading zero: 3 gives "03".
     */
    public static String getTwoDigitString(int number) {
        return String.format(Locale.US, "%02d", number);
    }

    /**
     * A copy of users without those whose first name is null or blank. useAlias picks the name
     * checked, as in User.getFirstName(boolean).
     */
    public static ArrayList<User> removeUsersWithEmptyFirstName(List<User> users, boolean useAlias) {
        ArrayList<User> result = new ArrayList<>();
        for (User user : users) {
            if (!isBlank(user.getFirstName(useAlias))) {
                result.add(user);
            }
        }
        return result;
    }

    /**
     * A copy of users without those whose first and last names are both null or blank.
     */
    public static ArrayList<User> removeUsersWithEmptyFirstAndLastName(List<User> users, boolean useAlias) {
        ArrayList<User> result = new ArrayList<>();
        for (User user : users) {
            if (!isBlank(user.getFirstName(useAlias)) || !isBlank(user.getLastName(useAlias))) {
                result.add(user);
            }
        }
        return result;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
