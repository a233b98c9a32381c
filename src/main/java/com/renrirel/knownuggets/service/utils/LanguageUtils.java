package com.renrirel.knownuggets.service.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language: its code is kept under "lang" in the "Knownuggets" prefs and applied to a
 * context's resources.
 */
public class LanguageUtils {

    /**
     * Maps a display name from the language list to its code; unknown names give English.
     */
    public static String getLocale(String language) {
        if ("Indonesian".equalsIgnoreCase(language)) {
            return "in";
        }
        return "en";
    }

    public static void saveLocale(String locale) {
        SharedPrefsUtils.set("Knownuggets", "lang", locale);
    }

    @SuppressWarnings("deprecation")
    public static void updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
