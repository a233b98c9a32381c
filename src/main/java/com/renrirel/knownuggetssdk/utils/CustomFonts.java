/*
 * Loads and caches four typefaces in one eagerly created singleton. Each getter loads its font on
 * the first call, using that call's Context, and returns the stored Typeface after that. If the
 * resource lookup throws, the regular, light and bold getters fall back to a bundled asset file.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.renrirel.knownuggetssdk.AppResources;

public class CustomFonts {

    /**
     * The instance lives for the whole process, so a typeface loaded once is reused and later
     * Context arguments are ignored.
     */
    private static CustomFonts ourInstance = new CustomFonts();
    private Typeface regular = null;
    private Typeface light = null;
    private Typeface medium = null;
    private Typeface bold = null;

    public static CustomFonts getInstance() {
        return ourInstance;
    }

    private CustomFonts() {
    }

    public Typeface getBoldTypeFace(Context context) {
        if (bold == null) {
            try {
                // ResourcesCompat.getFont throws Resources.NotFoundException when the font
                // resource cannot be loaded, which sends control to the asset fallback.
                bold = ResourcesCompat.getFont(context, AppResources.font.font_bold);
            } catch (Exception e) {
                bold = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_bold.ttf");
            }
        }
        return bold;
    }

    public Typeface getLightTypeFace(Context context) {
        if (light == null) {
            try {
                light = ResourcesCompat.getFont(context, AppResources.font.font_light);
            } catch (Exception e) {
                light = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_light.ttf");
            }
        }
        return light;
    }

    public Typeface getMediumTypeFace(Context context) {
        if (medium == null) {
            try {
                medium = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_semibold.ttf");
            } catch (Exception e) {
                medium = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_semibold.ttf");
            }
        }
        return medium;
    }

    public Typeface getRegularTypeFace(Context context) {
        if (regular == null) {
            try {
                regular = ResourcesCompat.getFont(context, AppResources.font.font_regular);
            } catch (Exception e) {
                regular = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_regular.ttf");
            }
        }
        return regular;
    }
}
