/*
 * Paints a white mask over the whole view with a transparent oval hole at its center and a light
 * gray outline around the hole, so whatever is drawn beneath the view shows only through the oval.
 * The hole is made by clearing the oval inside an offscreen layer rather than by painting it.
 */
package com.renrirel.knownuggetssdk.liveness

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class OvalCutoutOverlay @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val fillPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val clearPaint = Paint().apply {
        // CLEAR sets every pixel it covers to transparent, which turns the oval in the layer into
        // a hole.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        isAntiAlias = true
    }
    private val strokePaint = Paint().apply {
        color = Color.parseColor("#CCCCCC")
        style = Paint.Style.STROKE
        // The stroke is 3 dp, which is 6 px on a density-2.0 screen.
        strokeWidth = resources.displayMetrics.density * 3f
        isAntiAlias = true
    }

    private val ovalRect = RectF()

    /**
     * The oval size is not fitted to the view, so on a view smaller than 390 by 510 dp the oval
     * runs past the edges and is clipped.
     */
    private val ovalWidthDp = 390f
    private val ovalHeightDp = 510f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val density = resources.displayMetrics.density
        val ovalWidthPx = ovalWidthDp * density
        val ovalHeightPx = ovalHeightDp * density

        val cx = width / 2f
        val cy = height / 2f
        ovalRect.set(
            cx - ovalWidthPx / 2f,
            cy - ovalHeightPx / 2f,
            cx + ovalWidthPx / 2f,
            cy + ovalHeightPx / 2f
        )

        // The offscreen layer keeps the clear confined to the mask just drawn, and restoring it
        // composites the mask with its hole onto the canvas.
        val save = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fillPaint)
        canvas.drawOval(ovalRect, clearPaint)
        canvas.restoreToCount(save)
        // The outline is drawn after the restore, so it sits on top and the clear step does not
        // erase it.
        canvas.drawOval(ovalRect, strokePaint)
    }

}
