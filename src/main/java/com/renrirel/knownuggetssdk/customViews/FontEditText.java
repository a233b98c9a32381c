/*
 * An edit field whose typeface is chosen at creation from an optional typeface attribute. init
 * reads the attribute, or DEFAULT_TYPE_FACE when there are no attributes, and getMatchingTypeface
 * turns that number into a system default typeface, which is set on the field.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.renrirel.knownuggetssdk.R;

public class FontEditText extends AppCompatEditText {

    /**
     * Used when the view is created without attributes, or when the typeface attribute is absent,
     * and handled by the switch's default branch.
     */
    private static final int DEFAULT_TYPE_FACE = 0;

    public FontEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Typeface typeface;
        if (attrs == null) {
            typeface = getMatchingTypeface(DEFAULT_TYPE_FACE);
        } else {
            // Reading through the theme lets the typeface come from a style or theme and not only
            // from the layout tag.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTypeface, 0, 0);
            try {
                typeface = getMatchingTypeface(a.getInt(R.styleable.CustomTypeface_typeface, DEFAULT_TYPE_FACE));
            } finally {
                // Recycled in finally so the array is returned even when the lookup fails.
                a.recycle();
            }

        }

        setTypeface(typeface);
    }

    /**
     * Only 2 selects the default bold typeface; 0, 1 and every other value, such as 3, map to the
     * default normal one.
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
}
