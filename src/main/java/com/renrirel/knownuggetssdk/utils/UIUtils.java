/*
 * Converts dp and sp sizes to pixels with the display metrics of the given Resources, and reads
 * the screen's width and height in pixels from an activity's default display.
 */
package com.renrirel.knownuggetssdk.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Unit conversions and screen size.
 */
public class UIUtils {

    public static float dp2px(Resources resources, float dp) {
        // At density 2.0, for example, 24 dp gives 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float sp2px(Resources resources, float sp) {
        // sp also follows the user's font scale, so the result can differ from dp at the same
        // density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics reports the app's usable display area, which may leave out system bars.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
