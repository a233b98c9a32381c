// Stand-in for SegmentedProgressBar: a plain View (the app only binds it from a layout).
package com.carlosmuvi.segmentedprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SegmentedProgressBar extends View {
    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
