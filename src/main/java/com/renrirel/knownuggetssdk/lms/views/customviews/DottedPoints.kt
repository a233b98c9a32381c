package com.renrirel.knownuggetssdk.lms.views.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.AnswerType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.Coordinates
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizHotSpotTypeModel
import kotlin.math.abs

/**
 * Lets the user tap markers onto an image of hotspot areas, where a tap near an existing marker
 * removes it and anywhere else adds one.
 */
class DottedPoints : View {

    lateinit var mCanvas: Canvas
    var isValidate = false
    var isClickEnabled = false

    /** if there is any existing marked answers then it will render those answers in canvas **/
    var coordinateList: ArrayList<Coordinates> = ArrayList()

    var options: ArrayList<QuizHotSpotTypeModel> = arrayListOf()
    private val paint: Paint = Paint()
    private var circleDrawnListener: CircleDrawnListener? = null

    interface CircleDrawnListener {
        fun onCircleDrawn(coordinateList: List<Coordinates>)

        fun onLimitExceed()

        fun onCircleUpdated(coordinateList: List<Coordinates>)
    }

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    fun setCircleDrawnListener(circleDrawnListener: CircleDrawnListener?) {
        this.circleDrawnListener = circleDrawnListener
    }

    fun getCircleDrawnListener(): CircleDrawnListener? {
        return circleDrawnListener
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, null)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        context?.getColor(AppResources.color.lms_progress_color)?.let {
            paint.color = it
        }
        paint.strokeWidth = 8f
    }

    /** Draws the outline of every option area =>
     *  options => Details of available options
     *  coordinateList => userWrittenList
     *  **/
    private fun drawRectangle(): Boolean {

        /*Paint for Filling*/
        val paint = Paint()
        paint.style = Paint.Style.FILL
        context?.getColor(AppResources.color.colorGreen_a60)?.let { paint.color = it }


        /*Paint to draw outer line*/
        val paint1 = Paint()
        paint1.style = Paint.Style.STROKE
        paint1.strokeWidth = 3f
        paint1.pathEffect = DashPathEffect(floatArrayOf(15f, 10f), 0f)
        context?.getColor(AppResources.color.color3A)?.let { paint1.color = it }


        options.forEach { optionsItem ->
            val path = Path()
            val coordinate = optionsItem.coordinates
            for (j in coordinate.indices) {
                if (j == 0) path.moveTo(coordinate[j].x, coordinate[j].y)
                else if (j == (coordinate.size - 1)) {
                    /*if it is last point*/
                    path.lineTo(coordinate[j].x, coordinate[j].y) /*draw to the last point*/
                    path.lineTo(coordinate[0].x, coordinate[0].y) /*and close back to the first point*/
                } else path.lineTo(coordinate[j].x, coordinate[j].y)
            }
            mCanvas.drawPath(path, paint)
            mCanvas.drawPath(path, paint1)
        }
        return true
    }

    private fun addPoints(x: Float, y: Float) {
        val coordinates = checkAlreadyMarked(x, y)
        // checkAlreadyMarked returns x 0 when no marker is within 40 px, so a nonzero x means the
        // tap hit an existing marker.
        if (coordinates.x == 0f) {
            /**The touched point is not near any existing marked point **/
            if (coordinateList.size >= options.size) {
                /***if total number of existing coordinates is greater or equal to
                 * number of options, notify that the limit is exceeded**/
                circleDrawnListener?.onLimitExceed()
            } else {
                checkMarkerAnswer(x, y)
                circleDrawnListener?.onCircleDrawn(coordinateList)
            }
        } else {
            /** touched near an existing marked point, so remove that point **/
            remove(coordinates)
        }
    }

    /**
     * Returns the first marker closer than 40 px. A tap at (24, 32) against a marker at (0, 0) is
     * exactly 40 away, so it does not match.
     */
    private fun checkAlreadyMarked(x: Float, y: Float): Coordinates {
        coordinateList.forEach {
            if (calculateDistanceBetweenPointsWithHypot(
                    x.toDouble(),
                    y.toDouble(),
                    it.x.toDouble(),
                    it.y.toDouble()
                ) < 40
            ) {
                return it
            }
        }
        return Coordinates(0f, 0f, AnswerType.NO_ANSWER, null)
    }

    private fun calculateDistanceBetweenPointsWithHypot(
        x1: Double,
        y1: Double,
        x2: Double,
        y2: Double
    ): Double {
        val ac = abs(y2 - y1)
        val cb = abs(x2 - x1)
        // Straight-line distance, so offsets of 3 and 4 give 5.
        return Math.hypot(ac, cb)
    }

    private fun checkMarkerAnswer(x: Float, y: Float) {
        /** check if the user written option coincides with one of the options provided
         * option1Id -> it is holding value of the options which has been markedAnswer by user,
         * if value of option1Id == null then it is a wrong mark
         * if value != null
         * then it is added as correct only if that option is not answered already
         * **/
        var option1Id: Int? = null
        // When overlapping areas both contain the point, the last matching option in the list
        // wins.
        options.forEach { optionsItem ->
            val tempCoordinates = optionsItem.coordinates
            if (pnPoly(tempCoordinates, x.toDouble(), y.toDouble())) option1Id = optionsItem.id
        }

        if (option1Id != null) {
            // Each option gets at most one CORRECT marker, so a second tap inside an answered area
            // adds nothing. A tap outside every area is always added as WRONG.
            if (checkIfAlreadyAnswered(option1Id!!)) {
                coordinateList.add(
                    Coordinates(
                        x,
                        y, AnswerType.CORRECT, option1Id
                    )
                )
            }
        } else coordinateList.add(Coordinates(x, y, AnswerType.WRONG, null))

    }

    /**
     * The 50x50 size matches the 25 px offsets in drawListOfCircle, which centre the image on the
     * tap.
     */
    private fun convertToBitmap(): Bitmap {
        val drawable: Drawable =
            context.resources.getDrawable(AppResources.drawable.lms_circle_hotspot)
        val bitmap: Bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, 50, 50)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * True when no marker yet carries this option id.
     */
    private fun checkIfAlreadyAnswered(id: Int): Boolean {
        val answeredList = coordinateList.filter {
            it.answerID == id
        }
        return answeredList.isEmpty()
    }

    // function which finds if point x,y is inside a complex polygon or not
    // coordinate - the vertices of the polygon
    // test point x,y to see if it is inside the polygon
    private fun pnPoly(coordinate: List<Coordinates>, x: Double, y: Double): Boolean {
        // Even-odd rule: each edge crossed by a ray to the right of the point flips the result, so
        // an odd count means inside. The y test rejects horizontal edges before the division, so
        // it never divides by zero.
        var isInPolygon = false
        // Starting j at the last vertex makes the first edge close the polygon. For the square
        // (0,0) (10,0) (10,10) (0,10), point (5,5) crosses only the x=10 edge, so it is inside.
        var j = coordinate.size - 1

        /* j is the vertex before i, so each step checks the edge from j to i */
        for (i in coordinate.indices) {
            if ((coordinate[i].y > y) != (coordinate[j].y > y) && x < (coordinate[j].x - coordinate[i].x) * (y - coordinate[i].y) / (coordinate[j].y - coordinate[i].y) + coordinate[i].x) {
                isInPolygon = !isInPolygon
            }
            j = i
        }
        return isInPolygon
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // drawRectangle and drawListOfCircle draw through this field, so it must be set before
        // either runs.
        mCanvas = canvas

        /** render already selected points */
        drawListOfCircle()
        // Option outlines are painted only in validation mode, on top of the markers.
        if (isValidate) drawRectangle()/** if validation is enabled**/
    }

    private fun drawListOfCircle() {
        coordinateList.forEach {
            val canvas = mCanvas
            canvas.drawBitmap(convertToBitmap(), it.x - 25, it.y - 25, paint)
        }
        // This runs on every redraw, so the listener sees the list after each add or remove.
        circleDrawnListener?.onCircleUpdated(coordinateList)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN acts, and returning true keeps the rest of the gesture here. When taps
        // are off or validating, the listener just gets the unchanged list.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (!isValidate && isClickEnabled) {

                addPoints(event.x, event.y)
                invalidate()
            } else {
                circleDrawnListener?.onCircleDrawn(coordinateList)
            }
        }
        return true
    }

    fun remove(coordinates: Coordinates) {
        coordinateList.remove(coordinates)
    }

}
