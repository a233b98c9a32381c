/*
 * Draws the drawable through one Matrix that holds both the fit-to-view scale and the user's zoom
 * and pan, while scale tracks the zoom relative to that fit. Pinches reach onScale through the
 * ScaleGestureDetector, and single-finger moves pan in onTouchEvent. After each change,
 * fixTranslation corrects the offsets before the matrix is applied. fitImage rebuilds the matrix
 * and resets the zoom whenever the view size or the drawable changes.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with a pinch (1x to 4x around the fingers) and pans while zoomed. The
 * image is fitted to the view at 1x.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * These limits apply to scale, which is relative to the fitted size, not to the matrix's
     * absolute scale.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final PointF last = new PointF();
    private float scale = MIN_SCALE;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Without the MATRIX scale type the view ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the new zoom and rescales the step to match. At scale 3.5, a factor of
                // 1.5 gives 5.25, which is clamped to 4, so factor becomes 4 / 3.5 ≈ 1.14.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    /** Centres the image in the view at the largest size that fits, and resets the zoom. */
    private void fitImage() {
        Drawable d = getDrawable();
        // Before layout the width is 0, so a drawable set during construction returns here and is
        // fitted later by onSizeChanged.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 2000x1000 image in a 1080x1920 view gives fit = min(0.54, 1.92) = 0.54. It is
        // drawn at 1080x540 and shifted down by (1920 - 540) / 2 = 690.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(fit, fit);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f, (getHeight() - d.getIntrinsicHeight() * fit) / 2f);
        scale = MIN_SCALE;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only above 1x and not during a pinch, so two-finger moves are left to the
                // scale detector.
                if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the pan continues from the finger that stays, so
                // the image does not jump towards it.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            default:
                break;
        }
        return true;
    }

    /** Keeps the image edges from moving inside the view (an image smaller than the view stays centred). */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        matrix.getValues(values);
        float w = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float h = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float dx = fix(values[Matrix.MTRANS_X], getWidth(), w);
        float dy = fix(values[Matrix.MTRANS_Y], getHeight(), h);
        matrix.postTranslate(dx, dy);
    }

    private static float fix(float trans, float viewSize, float contentSize) {
        // Content no larger than the view is centred on this axis; otherwise the edges are snapped
        // to the view. In a 1080-wide view with 2160-wide content, offset 100 is corrected by
        // -100, and offset -1200 by +120 so that it ends at -1080.
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    /** True while the zoomed image can still pan in this direction (negative: towards its left edge). */
    @Override
    public boolean canScrollHorizontally(int direction) {
        Drawable d = getDrawable();
        // At 1x nothing pans, so horizontal swipes are left to a scrolling parent.
        if (d == null || scale <= MIN_SCALE) {
            return false;
        }
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float w = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        if (w <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            return x < 0;
        }
        return x + w > getWidth();
    }
}
