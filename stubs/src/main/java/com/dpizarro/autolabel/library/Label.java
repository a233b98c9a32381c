// Stand-in for AutoLabelUI's Label: a view holding one TextView whose id is the resource id
// "tvLabel" (looked up by name in the app's resources, as the library ships that id).
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Label extends LinearLayout {
    private static int textViewId;

    Label(Context context, String text, AutoLabelUISettings settings) {
        super(context);
        Resources res = context.getResources();
        int gap = Math.round(4 * res.getDisplayMetrics().density);
        setPadding(gap / 2, gap / 2, gap / 2, gap / 2);
        TextView tv = new TextView(context);
        tv.setId(textViewId(context));
        tv.setText(text);
        if (settings.backgroundResource != 0) tv.setBackgroundResource(settings.backgroundResource);
        int color;
        try {
            color = context.getColor(settings.textColor);
        } catch (Resources.NotFoundException e) {
            color = settings.textColor;
        }
        tv.setTextColor(color);
        if (settings.textSizeRes != 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(settings.textSizeRes));
        if (settings.labelPaddingRes != 0) {
            int p = res.getDimensionPixelSize(settings.labelPaddingRes);
            tv.setPadding(p, p, p, p);
        }
        setClickable(settings.labelsClickable);
        addView(tv);
    }

    private static synchronized int textViewId(Context context) {
        if (textViewId == 0) {
            textViewId = context.getResources().getIdentifier("tvLabel", "id", context.getPackageName());
            if (textViewId == 0) textViewId = View.generateViewId();
        }
        return textViewId;
    }
}
