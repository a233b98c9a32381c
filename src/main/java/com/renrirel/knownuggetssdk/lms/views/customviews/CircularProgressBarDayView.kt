/*
 * Draws a ring and a progress arc like CircularProgressBar, but with 16dp strokes for a thicker
 * ring. The ring is white when cpbBackgroundColor is set, grey otherwise, and the arc uses the
 * primary color. It starts at the top and sweeps 360 × progress degrees clockwise, and each
 * progress change redraws the view.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.R

/**
 * Custom view for drawing a circular progress bar.
 */
class CircularProgressBarDayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Recycled at the end of init, so it must not be read afterwards.
     */
    var ta: TypedArray
    private val backgroundWidth: Float
    private val progressWidth: Float
    private val backgroundPaint: Paint
    private val progressPaint: Paint
    private val oval: RectF
    private var radius: Float = 0f
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    private var backgroundWhite: String? = null

    init {
        // Reads the CircularProgressBar styleable, so both views accept the same XML attribute.
        ta = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0)
        backgroundWidth = floatToDp(16f)
        progressWidth = floatToDp(16f)
        // Any non-empty value turns the ring white; the text is not parsed as a color.
        backgroundWhite =
            ta.getString(R.styleable.CircularProgressBar_cpbBackgroundColor)
        ta.recycle()
        backgroundPaint = Paint()
        backgroundPaint.color =
            if (backgroundWhite?.isNotEmpty() == true) Color.parseColor("#ffffff") else Color.parseColor(
                "#9d9fad"
            )
        backgroundPaint.style = Paint.Style.STROKE
        backgroundPaint.strokeWidth = backgroundWidth
        backgroundPaint.isAntiAlias = true

        progressPaint = Paint()
        progressPaint.color =
            resources.getColor(AppResources.color.knowColorPrimary)
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = progressWidth
        progressPaint.isAntiAlias = true

        oval = RectF()
    }

    /**
     * Converts dp to pixels for the screen density; for example, 16dp at density 3.0 gives 48px.
     */
    private fun floatToDp(dip: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.displayMetrics)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
        // Starts at 270°, which is twelve o'clock, and sweeps clockwise; progress 0.5 draws the
        // right half. Values are not clamped.
        canvas.drawArc(oval, 270f, 360 * progress, false, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        centerX = w / 2f
        centerY = h / 2f
        // The width alone sets the radius; for example, w = 200px with a 48px stroke gives radius
        // 52. The thick stroke, centered on the path, spans 28 to 76px from the center, so the
        // ring's inner opening is small.
        radius = centerX - progressWidth
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Set the progress to a specific value
     */
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
}
