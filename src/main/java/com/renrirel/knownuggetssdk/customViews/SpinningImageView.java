/*
 * An AppCompatImageView subclass with no behavior of its own: each constructor passes its
 * arguments to the matching superclass constructor, and onFinishInflate only calls the superclass.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SpinningImageView extends AppCompatImageView {

    public SpinningImageView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public SpinningImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinningImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
