/*
 * Draws a grey or white ring with an arc in the primary color over it, starting at the top and
 * sweeping clockwise by 360 × progress degrees. Both strokes are 6dp wide, and the
 * cpbBackgroundColor attribute picks the ring color. onSizeChanged fixes the center and radius
 * from the view size, and each progress change redraws the view.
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
class CircularProgressBar @JvmOverloads constructor(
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
        ta = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0)
        backgroundWidth = floatToDp(6f)
        progressWidth = floatToDp(6f)
        // Only whether the attribute is present and non-empty matters: any such value gives a
        // white ring, and the text itself is never parsed as a color.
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
     * Converts dp to pixels for the screen density; for example, 6dp at density 2.0 gives 12px.
     */
    private fun floatToDp(dip: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.displayMetrics)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
        // 270° is twelve o'clock in Canvas angles, and a positive sweep goes clockwise; progress
        // 0.25 sweeps 90° to three o'clock. Progress is not clamped here.
        canvas.drawArc(oval, 270f, 360 * progress, false, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        centerX = w / 2f
        centerY = h / 2f
        // The radius comes from the width alone; for example, w = 100px with a 12px stroke gives
        // radius 38, so the stroke, centered on the path, ends 6px inside the edge.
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
