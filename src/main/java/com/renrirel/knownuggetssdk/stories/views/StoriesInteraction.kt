/*
 * Handles touch and display logic for interactive story cards: CTA hit testing, MCQ polls, and
 * opening URLs. Interaction rectangles stored in content coordinates are expanded into four corner
 * points and mapped into view coordinates by calculateScaledHotspot. That mapping assumes the
 * content was scaled to fill the view and cropped equally on both sides. onCTAInteractionCheck
 * tests a touch point against each CTA rectangle and can draw the outline on a DottedPoints
 * overlay. setPollsInteraction builds one StoriesPollsInteraction per MCQ card, restores earlier
 * answers from the story feed's IAProgress, and persists new answers through StoriesDataHelper.
 * validateAndRedirectUrl gives RedirectionHelper the first chance at a URL, then falls back to an
 * external view intent.
 */
package com.renrirel.knownuggetssdk.stories.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.renrirel.knownuggetssdk.deeplink.RedirectionHelper
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.AnswerType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.Coordinates
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizHotSpotTypeModel
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.checkIsBounded
import com.renrirel.knownuggetssdk.lms.views.customviews.DottedPoints
import com.renrirel.knownuggetssdk.modelClasses.stories.CardInteractions
import com.renrirel.knownuggetssdk.modelClasses.stories.Dimension
import com.renrirel.knownuggetssdk.views.stories.data.StoriesDataHelper
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder

import kotlin.jvm.functions.Function2
import kotlin.reflect.KFunction

class StoriesInteraction {
    /**
     * Matched against CardInteractions.type to pick which interactions each method handles.
     */
    private val CTA = "cta"
    private val POLLS_MCQ = "mcq"
    /**
     * Request code used when launching the external URL viewer.
     */
    private val REQUESTCODE = 102



    /**
     * Corners are added as (x,y), (x,y+h), (x+w,y+h), (x+w,y), e.g. x=10,y=20,w=30,h=40 gives
     * (10,20),(10,60),(40,60),(40,20); all four Dimension fields must be non-null.
     */
    private fun formCoordinate(
        dim: Dimension,
        contentDimension: Coordinates?,
        viewDimension: Coordinates?
    ): List<Coordinates> {
        val coordinateList = arrayListOf<Coordinates>()
        coordinateList.add(Coordinates(dim.x?.toFloat()!!, dim.y?.toFloat()!!, AnswerType.NO_ANSWER, null))
        coordinateList.add(Coordinates(dim.x?.toFloat()!!, dim.y?.toFloat()!! + dim.height?.toFloat()!!, AnswerType.NO_ANSWER, null))
        coordinateList.add(Coordinates(dim.x?.toFloat()!! + dim.width?.toFloat()!!, dim.y?.toFloat()!! + dim.height?.toFloat()!!, AnswerType.NO_ANSWER, null))
        coordinateList.add(Coordinates(dim.x?.toFloat()!! + dim.width?.toFloat()!!, dim.y?.toFloat()!!, AnswerType.NO_ANSWER, null))

      return  calculateScaledHotspot(contentDimension, viewDimension, coordinateList)
    }


    /**
     * Draws the rectangle only while the overlay is visible, wrapping the corners as a single
     * option with id 1.
     */
    private fun testBoundries(dottedPoints: DottedPoints?, coordinateList: List<Coordinates>) {
        if (dottedPoints?.visibility == View.VISIBLE) {
            val options = arrayListOf(QuizHotSpotTypeModel(1, coordinateList, null))
            dottedPoints.isValidate = true
            dottedPoints.options = options
            dottedPoints.invalidate()
        }
    }





    /**
     * Does nothing when nuggetID is null.
     */
    private fun updateInteractionToUserFeed(
        nuggetID: String?,
        interact: HashMap<String, Any?>,
        context: Context
    ) {
            nuggetID?.let { StoriesDataHelper().setInteractionProgress(context, it, interact) }

    }
    interface InterActionCallback {
        fun onInteractionProgress(position: Int, option: String)

    }

    /**
     * Fill-style mapping: the larger of the two view/content ratios is the zoom, and the overflow
     * on the other axis is split as a centered offset. With view 1080x1920 and content 1000x1000,
     * the zoom is 1.92, offsetX is (1920-1080)/2=420, and point (500,500) maps to (540,960).
     */
    fun calculateScaledHotspot(
        contentDimension: Coordinates?,
        viewDimension: Coordinates?,
        coordinateList: ArrayList<Coordinates>
    ): List<Coordinates> {
        // Missing dimensions become 0.0; a zero content size makes the ratios infinite or NaN.
        val vHeight = viewDimension?.y?.toDouble() ?: 0.0
        val vWidth = viewDimension?.x?.toDouble() ?: 0.0


        val cHeight = contentDimension?.y?.toDouble() ?: 0.0
        val cWidth = contentDimension?.x?.toDouble() ?: 0.0

        val wspc = vWidth / cWidth
        val hspc = vHeight / cHeight

        // Calculate the zoom factor and offsets based on compression
        val zoomFactor: Double
        val offsetX: Double
        val offsetY: Double

        // If wspc is greater than hspc, the image width was compressed
        if (wspc > hspc) {
            zoomFactor = wspc
            offsetX = 0.0
            offsetY = (zoomFactor * cHeight - vHeight) / 2
        } else {
            zoomFactor = hspc
            offsetX = (zoomFactor * cWidth - vWidth) / 2
            offsetY = 0.0
        }

        // Adjust the bounds by reversing the compression effect
        for (p in coordinateList) {
            p.x = (p.x * zoomFactor - offsetX).toFloat()
            p.y = (p.y * zoomFactor - offsetY).toFloat()
        }
        return coordinateList
    }

    fun onCTAInteractionCheck(event: MotionEvent?, cardInteractions: List<CardInteractions>?, dottedPoints: DottedPoints?,
                              contentDimension: Coordinates?, viewDimension: Coordinates?): Pair<String, String> {
        // Both stay empty when no CTA contains the touch; if several contain it, the last one in
        // list order wins.
        var url = ""
        var key = ""
        cardInteractions?.filter { it.type == CTA }?.forEach {
            // A null event yields no point, so nothing matches, but outlines are still drawn.
            val point = event?.let { e -> Coordinates(e.x, e.y, AnswerType.NO_ANSWER, null) }
            it.dim?.let { dim ->
                val coordinateList = formCoordinate(dim, contentDimension, viewDimension)
                testBoundries(dottedPoints, coordinateList)
                val inside = point != null && point.checkIsBounded(coordinateList)
                if (inside) {
                    url = it.content.get("url").toString()
                    key = it.key
                }
            }
        }
        return url to key
    }
    fun setPollsInteraction(context: Context, cardInteractions: List<CardInteractions>?, viewGroup: ViewGroup,
                            nuggetID: String?, contentDimension: Coordinates?, viewDimension: Coordinates?, raisePollsAnalytics:  KFunction<Unit>) {
        var iaProgress: String? = null
        val feed = nuggetID?.let { StoryDataHolder.getStoryFeedById(it) }

        cardInteractions?.filter { it.type == POLLS_MCQ }?.map {
            // A prior answer is read by interaction key from IAProgress; a missing map or a
            // non-string entry becomes "", meaning nothing was chosen yet.
            iaProgress = (feed?.IAProgress as? HashMap<*, *>)?.let { it1 -> it1[it.key] as? String }
            val polls = StoriesPollsInteraction(context, viewGroup, iaProgress ?: "", object : StoriesInteractionHelper.InteractionCallback {
                override fun onOptionSelected(position: Int, option: String) {
                    // The chosen position is stored as a string under the card's key, then
                    // analytics gets a position-to-option-text map plus that key.
                    val interactHashMap = HashMap<String, Any?>()
                    interactHashMap[it.key] = position.toString()
                    updateInteractionToUserFeed(nuggetID, interactHashMap, context)
                    var selectedOption = HashMap<String,String>()
                        selectedOption[position.toString()] = option
                    // The caller must pass a function reference taking (HashMap<String,String>,
                    // String); any other shape fails with a cast error only when an option is
                    // selected.
                    @Suppress("UNCHECKED_CAST")
                    (raisePollsAnalytics as Function2<HashMap<String, String>, String, Unit>).invoke(selectedOption, it.key)

                }
            })
            polls.showInteraction(it, contentDimension, viewDimension)
        }
    }





    fun validateAndRedirectUrl(clickurl: String, activity: Activity, redirectionCallback: RedirectionHelper.RedirectionCallback) {
        val redirectionHelper = RedirectionHelper(activity, activity.window.decorView)

        redirectionHelper.mRedirectionCallback = redirectionCallback

        // When RedirectionHelper handles the URL internally, no external intent is started.
        val consumedInternal = redirectionHelper.validateUrlForRedirection(clickurl, true)

            if (!consumedInternal) {
                try {
                    val urlToRedirect: String
                    urlToRedirect = if (clickurl.startsWith("http://") || clickurl.startsWith("https://")) {
                        clickurl
                    } else {
                        "http://$clickurl"
                    }
                    activity.startActivityForResult(
                        Intent(Intent.ACTION_VIEW, Uri.parse(urlToRedirect)), REQUESTCODE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

    }

}
