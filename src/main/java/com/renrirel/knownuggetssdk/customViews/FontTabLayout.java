/*
 * A tab layout that reads a typeface choice once at construction and reapplies it to the tab
 * labels on every layout pass. init stores the typeface mapped from the typeface attribute in
 * mTypeface. onLayout then walks the tab strip and, on each AppCompatTextView it finds, sets that
 * typeface and turns off all caps. Because the restyling runs in onLayout, tabs added after
 * construction are also styled on the next pass.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggetssdk.R;

public class FontTabLayout extends TabLayout {

    /**
     * Set by init during construction, before any layout pass, and read by onLayout on each pass.
     */
    private Typeface mTypeface;
    /**
     * Fallback for a missing attribute; the switch treats it as normal weight.
     */
    private static final int DEFAULT_TYPE_FACE = 0;

    public FontTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public FontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            mTypeface = getMatchingTypeface(DEFAULT_TYPE_FACE);
        } else {
            // Resolving through the theme also picks up the typeface from a style or theme.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTypeface, 0, 0);
            try {
                mTypeface = getMatchingTypeface(a.getInt(R.styleable.CustomTypeface_typeface, DEFAULT_TYPE_FACE));
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Maps 2 to the default bold typeface and every other value, including 0 and 1, to the default
     * normal one.
     */
    private Typeface getMatchingTypeface(int i) {
        Context context = getContext();

        switch (i) {
            case 1:
                return Typeface.defaultFromStyle(Typeface.NORMAL);
            case 2:
                return Typeface.defaultFromStyle(Typeface.BOLD);
            default:
                return Typeface.defaultFromStyle(Typeface.NORMAL);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base layout runs first so the tab views exist and are positioned before they are
        // restyled.
        super.onLayout(changed, l, t, r, b);

        // Expects the first child to be a ViewGroup that holds one ViewGroup per tab; a different
        // structure would make these casts throw ClassCastException.
        ViewGroup vg = (ViewGroup) getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                // Only AppCompatTextView children are restyled; icons and other views inside a tab
                // are left as they are.
                if (tabViewChild instanceof AppCompatTextView) {
                    ((AppCompatTextView) tabViewChild).setTypeface(mTypeface);
                    ((AppCompatTextView) tabViewChild).setAllCaps(false);

                }
            }
        }
    }

}
