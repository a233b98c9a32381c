// Stand-in for SegmentedProgressBar: a row of segments, the finished ones full and the current one
// filling over the time it is played for.
package com.carlosmuvi.segmentedprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SegmentedProgressBar extends View {
    private static final float GAP = 8f;
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int segmentCount = 1;
    private int completed;
    private float current;
    private ValueAnimator animator;

    /**
     * Unlike the library, which reads container colour, fill colour, gap size and segment count
     * from the layout's XML attributes, this stub ignores attrs: the colours are fixed here and
     * the gap is a constant 8 pixels.
     */
    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        empty.setColor(Color.argb(96, 255, 255, 255));
        filled.setColor(Color.WHITE);
    }

    public void setSegmentCount(int count) {
        segmentCount = Math.max(1, count);
        invalidate();
    }

    public void setCompletedSegments(int count) {
        completed = count;
        current = 0f;
        invalidate();
    }

    public void playSegment(long millis) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(millis);
        animator.addUpdateListener(a -> {
            current = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (getWidth() - GAP * (segmentCount - 1)) / segmentCount;
        for (int i = 0; i < segmentCount; i++) {
            float left = i * (width + GAP);
            canvas.drawRect(left, 0, left + width, getHeight(), empty);
            float share = i < completed ? 1f : i == completed ? current : 0f;
            canvas.drawRect(left, 0, left + width * share, getHeight(), filled);
        }
    }
}
