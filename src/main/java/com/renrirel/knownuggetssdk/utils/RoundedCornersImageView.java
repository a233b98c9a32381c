/*
 * An image view that clips everything it draws to a rounded rectangle covering its whole bounds,
 * with a fixed corner radius of 6 canvas pixels. The path and rectangle are allocated once in init
 * and reused on every draw, so onDraw allocates nothing.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedCornersImageView extends AppCompatImageView {
    private Path mPath;
    private float mRadius = 6;
    private RectF mRectF;

    public RoundedCornersImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundedCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundedCornersImageView(Context context,
                      AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPath = new Path();
        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shape is rebuilt on every draw so the clip follows size changes, and reset drops the
        // previous frame's rectangle. Clipping must come before super.onDraw, since only drawing
        // done after clipPath is clipped.
        mRectF.set(0, 0, this.getWidth(), this.getHeight());
        mPath.reset();
        mPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
