/*
 * Holds the shared constants for the SDK: content-type strings, font resource ids and fixed remote
 * image URLs. It also holds small static helpers that check whether a type is an incident type,
 * show or hide the soft keyboard, and give a title string a custom typeface.
 */
package com.renrirel.knownuggetssdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;

import com.renrirel.knownuggetssdk.AppResources;

public class Config {

    /**
     * The TYPE_ values are compile-time constants, which lets them serve as case labels in
     * switches such as isIncidentType; changing a value changes which incoming type strings match.
     */
    public static final String TYPE_GUIDES = "sop";

    public static final String TYPE_AUDIO_IMAGE = "image-audio";

    public static final String TYPE_TEXT_IMAGE = "image-text";

    public static final String TYPE_PDF = "pdf-only";

    public static final String TYPE_FORM = "form";

    public static final String TYPE_FORMS = "forms";

    public static final String TYPE_SURVEY = "survey";

    public static final String TYPE_COURSE = "course";

    public static final String TYPE_QUIZ = "quiz";

    public static final String TYPE_TASKS = "tasks";

    public static final String TYPE_TASKLIST = "tasklist";

    /**
     * Two different strings, "shared_task" and "tasklist_shared", so these constants cannot be
     * used in place of each other.
     */
    public static final String TYPE_SHARED_TASKLIST = "shared_task";

    public static final String TYPE_TASKLIST_SHARED = "tasklist_shared";

    public static final String TYPE_ISSUE = "issue";

    public static final String TYPE_YOUTUBE = "youtube";

    public static final String TYPE_PLAYLIST = "playlist";

    public static final String TYPE_INCIDENT_IMAGE = "incident-image-text";

    public static final String TYPE_INCIDENT_VIDEO = "incident-video-only";

    public static final String TYPE_INCIDENT_TEXT = "incident-text-only";

    public static final String TYPE_INCIDENT_AUDIO = "incident-audio-only";

    public static final String TYPE_AUDIO = "audio-only";

    public static final String TYPE_VIDEO = "video-only";

    public static final String TYPE_TEXT = "text-only";

    public static final String TYPE_POSTER_IMAGE = "banner-image";

    public static final String TYPE_SCORM="scorm";

    /**
     * The font ids are plain mutable statics, read from AppResources when the class is first
     * loaded.
     */
    public static int FONT_LIGHT = AppResources.font.font_light;

    public static int FONT_REGULAR = AppResources.font.font_regular;

    public static final String ATTENDANCE_FAILURE_URL = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/asset%2FPhotofailed.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";

    public static final String QUIZ_MINI_THUMBNAIL = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/asset%2FQuiz.png?alt=media&token=YOUR_DOWNLOAD_TOKEN%22";

    public static final String TASK_MINI_THUMBNAIL = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/asset%2FTasks.png?alt=media&token=YOUR_DOWNLOAD_TOKEN%22";

    public static final String TASK_THUMBNAIL = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/asset%2FTasks.png?alt=media&token=YOUR_DOWNLOAD_TOKEN%22";

    public static final String ANNOUNCEMENT_MINI_THUMBNAIL = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/asset%2FAnnouncements.png?alt=media&token=YOUR_DOWNLOAD_TOKEN%E2%80%9C";

    public static final String ANNOUNCEMENT_THUMBNAIL = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/asset%2FAnnouncements.png?alt=media&token=YOUR_DOWNLOAD_TOKEN%E2%80%9C";

    public static boolean isIncidentType(String type) {
        // A switch on a String calls hashCode, so a null type throws NullPointerException. For
        // example, "incident-audio-only" returns true, while "audio-only" falls to default and
        // returns false.
        switch (type) {

            case Config.TYPE_INCIDENT_VIDEO:
            case Config.TYPE_INCIDENT_IMAGE:
            case Config.TYPE_INCIDENT_TEXT:
            case Config.TYPE_INCIDENT_AUDIO:
                return true;

            default:
                return false;

        }

    }

    public static void dismissKeyboard(Activity activity) {
        // The window token comes from the focused view, so with nothing focused the keyboard is
        // left alone.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the current state, so calling this while the keyboard is
            // already visible hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static SpannableString setTitleFont(Context context, String title) {
        SpannableString spannableString = new SpannableString(title);
        // No import is given, so this TypefaceSpan is the class from this package, constructed
        // with a font file name.
        TypefaceSpan typefaceSpan = new TypefaceSpan(context, "montserrat_regular.ttf");
        // The span covers the whole string from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge unstyled.
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
