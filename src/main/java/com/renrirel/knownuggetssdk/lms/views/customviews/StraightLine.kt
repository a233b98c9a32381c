/*
 * Draws the connecting lines of a drag-and-match quiz. It draws a live line that follows touch or
 * is set from tapped image views, and every completed match held in coordinateList. Touch handlers
 * and the point setters update the start and end fields, then call invalidate. onDraw saves the
 * canvas, draws the live line, then draws each matched pair with dots at both ends and reports the
 * list to the listener. While isValidate is true, touch input is ignored.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizDragNMatchModel

class StraightLine : View {

    /**
     * Set only in onDraw, so drawListOfLines may only run after the first draw pass.
     */
    lateinit var mCanvas: Canvas
    var lineDrawnListener: LineDrawnListener? = null

    /**
     * Each entry is a destination item. A non-null sourceValue is the source it is matched with,
     * and both items' coordinates give the line's ends.
     */
    var coordinateList: ArrayList<QuizDragNMatchModel> = arrayListOf()

    var isValidate: Boolean = false

    private var startX = 0f
    private var startY = 0f
    private var endX = 0f
    private var endY = 0f
    private val paint = Paint()


    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(
            context: Context?, attrs: AttributeSet?
    ) : super(context, attrs) {
        init(context, null)
    }

    constructor(
            context: Context?, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context, null)
    }

    // Position of the view relative to this view's window position, shifted down by 12px
    private fun calculateCoordinates(v: View): FloatArray {
        val location = IntArray(2)
        v.getLocationInWindow(location)

        val location2 = IntArray(2)
        getLocationInWindow(location2)

        // Example: a view at window (40, 300) and this view at window y 100 give (40, 212). Only y
        // is made relative to this view.
        return floatArrayOf(location[0].toFloat(), (location[1] - location2[1]).toFloat() + 12)
    }

    private fun checkAlreadyMatched(tag: String, isStartPoint: Boolean): Boolean {

        // For a start point, this is true if any match already uses a source with this id. For an
        // end point, it is true if the first entry with this id already has a source. An empty
        // list gives false.
        return if (isStartPoint) coordinateList.filter { it.sourceValue?.id == tag }
                .isNotEmpty() else coordinateList.filter { it.id == tag }
                .asSequence().firstOrNull()?.sourceValue != null

    }


    private fun init(context: Context?, attrs: AttributeSet?) {
        context?.let {
            val paintColor =
                    it.getColor(AppResources.color.knowColorPrimary)
            paint.color = paintColor
        }

        paint.strokeWidth = 10f
    }

    fun changeEndPoint(sX: Float?, sY: Float?) {
        endX = sX ?: 0f
        endY = sY ?: 0f
        // Null coordinates fall back to 0. invalidate schedules onDraw to repaint.
        invalidate()
    }

    fun changeStartPoint(sX: Float?, sY: Float?) {
        startX = sX ?: 0f
        startY = sY ?: 0f
        invalidate()
    }

    fun clearCurrentLine() {
        startX = 0f
        startY = 0f
        endX = 0f
        endY = 0f
        invalidate()
    }

    fun drawListOfLines() {
        coordinateList.forEach { coordinateModel ->
            coordinateModel.sourceValue?.let {
                // Missing coordinates default to (0, 0), so such a pair is drawn to or from the
                // top-left corner.
                val endCoordinates = coordinateModel.coordinates ?: floatArrayOf(0f, 0f)
                val startCoordinates = it.coordinates ?: floatArrayOf(0f, 0f)
                val endX = endCoordinates[0]
                val endY = endCoordinates[1]
                val startX = startCoordinates[0]
                val startY = startCoordinates[1]

                mCanvas.drawLine(startX, startY, endX, endY, paint)

                mCanvas.drawCircle(startX, startY, 18f, paint)
                mCanvas.drawCircle(endX, endY, 18f, paint)
            }
        }

        // Runs on every draw pass, so the listener hears about the list on each redraw, not only
        // when it changes.
        lineDrawnListener?.onLineUpdated(coordinateList)

    }

    fun drawStraightLine(v: ImageView, isStartPoint: Boolean, tag: String): Boolean {
        val coordinates = calculateCoordinates(v)

        // An end that is already matched resets the live line to zero length at (0, 0) and returns
        // false.
        if (checkAlreadyMatched(tag, isStartPoint)) {
            clearCurrentLine()
            return false
        }

        if (isStartPoint) changeStartPoint(
                coordinates[0], coordinates[1]
        )
        else {
            changeEndPoint(
                    coordinates[0], coordinates[1]
            )
            // Sends the stored start with the new end, so a start point must have been set first.
            lineDrawnListener?.onLineDrawn(
                    floatArrayOf(startX, startY), floatArrayOf(endX, endY), tag
            )
        }

        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        mCanvas = canvas
        canvas.drawLine(startX, startY, endX, endY, paint)
        drawListOfLines()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false means no gesture is consumed while validating.
        if (isValidate) return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                endX = event.x
                endY = event.y
                invalidate()

                // With no listener, or a null answer, the result is true, so move and up events
                // keep arriving. A false answer declines the gesture.
                return lineDrawnListener?.onStartPoints(startX, startY) ?: true
            }
            MotionEvent.ACTION_MOVE -> {
                endX = event.x
                endY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                endX = event.x
                endY = event.y
                invalidate()
                // The live line stays drawn after release until it is cleared or moved.
                lineDrawnListener?.onEndPoints(endX, endY)
            }
        }
        return true
    }

    fun removeMatch(id: String): QuizDragNMatchModel? {
        val matchedItem = coordinateList.find { it.sourceValue?.id == id }
        // The copy is taken before sourceValue is cleared, so the returned item still refers to
        // the removed source. The result is null when no match uses this id.
        val removedItem = matchedItem?.copy()
        matchedItem?.sourceValue = null
        invalidate()

        return removedItem
    }

    /**
     * Changes the stroke color for all lines. There is no invalidate here, so the change appears
     * on the next redraw.
     */
    fun setPaint() {
        context?.let {
            val paintColor =
                    it.getColor(AppResources.color.nugget_video_color)
            paint.color = paintColor
        }
    }

    interface LineDrawnListener {

        fun onLineDrawn(sourceCoordinate: FloatArray, destinationCoordinate: FloatArray, tag: String)

        fun onLineUpdated(coordinateList: List<QuizDragNMatchModel>)

        fun onStartPoints(startX: Float, startY: Float): Boolean?

        fun onEndPoints(endX: Float, endY: Float)

    }
}
