/*
 * Image view that clips its drawing to a rounded rectangle covering the whole measured view, with
 * a 2dp corner radius. The clip path is rebuilt after each measure pass and applied in onDraw
 * before the image is painted.
 */
package com.renrirel.knownuggetssdk.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedRectangleImageView extends AppCompatImageView {

    private Path mRoundedRectPath;
    private RectF mRectF;
    private float mRadius;

    public RoundedRectangleImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundedRectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundedRectangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 2dp converted to pixels, e.g. 4px at density 2.0. It is fixed at construction and not
        // read from attributes.
        mRadius = 2 * context.getResources().getDisplayMetrics().density;
        mRoundedRectPath = new Path();
        mRectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip must be set before super.onDraw, or the image would paint square corners.
        canvas.clipPath(mRoundedRectPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the full measured size without padding, so the corners round the view's outer
        // bounds.
        mRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        mRoundedRectPath.reset();
        mRoundedRectPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CW);
    }
}
