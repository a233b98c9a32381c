/*
 * Chooses toolbar title, status bar and back-arrow colors that stay readable on the organization
 * color kept in shared preferences, which reads as #ffffff when none is stored.
 */
package com.renrirel.knownuggetssdk.utils.color;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

public class ColorUtil {

    public static String getColorCode(Context context) {
        String currentDBKey = SharePrefUtils.getString(context, "Knownuggets", SharePrefUtils.getString(context, "Knownuggets", "current_db_key", "")
                + "current_org_color", "#ffffff");
        return currentDBKey;
    }


    public static boolean isColorDark(String colorCode) {

        boolean isColorDark = false;
        try {
            // Codes stored without a leading # are accepted. A null code, or one that
            // Color.parseColor rejects, lands in the catch and yields false, so it is treated as
            // light.
            if (!colorCode.contains("#")) {
                colorCode = "#" + colorCode;
            }
            int li = Color.parseColor(colorCode);
            // Darkness is 1 minus the weighted luminance scaled to 0..1. For example, #ffffff
            // gives 0, #000000 gives 1 and #808080 gives about 0.50, so 0.3 or above counts as
            // dark.
            double darkness = 1 - (0.299 * Color.red(li) + 0.587 * Color.green(li) + 0.114 * Color.blue(li)) / 255;
            if (darkness < 0.3) {
                isColorDark = false;
            } else {
                isColorDark = true;
            }
        } catch (Exception e) {
            Log.d("unknowColor", "" + colorCode);
            e.printStackTrace();
        }
        return isColorDark;
    }



    public static void setToolbarTitleColor(Context context, TextView toolBarTitleTv) {
        if (context != null) {
            String colorCode = ColorUtil.getColorCode(context);
            if (toolBarTitleTv != null) {
                // Dark backgrounds get white text. Light ones get the primary text color and the
                // light-status-bar flag, so status icons draw dark; that branch casts context to
                // Activity.
                if(ColorUtil.isColorDark(colorCode)) {
                    toolBarTitleTv.setTextColor(context.getResources().getColor(AppResources.color.colorWhite));
                } else {
                    toolBarTitleTv.setTextColor(context.getResources().getColor(AppResources.color.knColorPrimaryText));
                    ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                // The back arrow follows the same rating. Failures here, such as a context that is
                // not an AppCompatActivity, are printed and ignored.
                try {
                    if (((AppCompatActivity)context).getSupportActionBar() != null)((AppCompatActivity) context).getSupportActionBar()
                            .setHomeAsUpIndicator(ColorUtil.isColorDark(colorCode) ? AppResources.drawable.ic_arrow_back_white : AppResources.drawable.ic_arrow_back);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }
}
}
