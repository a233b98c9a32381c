/*
 * Formats a playback position given in seconds as a minutes:seconds string.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.utils;

import java.util.Locale;

public class Utils {

    /**
     * Seconds as m:ss, e.g. 125.7 gives "2:05".
     */
    public static String formatTime(float timeInSeconds) {
        // Fractions are truncated, and minutes never wrap into hours: 3725 gives 62:05.
        int minutes = (int) (timeInSeconds / 60);
        int seconds = (int) (timeInSeconds % 60);
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
