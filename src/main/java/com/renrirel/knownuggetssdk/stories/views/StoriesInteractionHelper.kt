/*
 * Detects taps on call-to-action hotspots, draws those hotspots, opens their links, and renders
 * poll popups on a story card. findHotspotClick turns each cta entry's dim box into four corners
 * and scales them from parentDimension space into the dotted-point view's space. It then tests the
 * touch point against each box and returns the url and key of the hit. renderPolls builds one
 * StoriesPollsInteraction per mcq entry, seeded with any saved answer. When an option is picked,
 * PollAnswerCallback saves the position through persistInteractionProgress and reports it to the
 * analytics function.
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
import kotlin.reflect.KFunction2

class StoriesInteractionHelper {

    /**
     * Values matched against CardInteractions.type: cta entries are tappable hotspots and mcq
     * entries are polls.
     */
    private val ctaType = "cta"
    private val mcqType = "mcq"
    /**
     * Request code for the browser fallback in handleClickUrl, so the activity receives 102 in
     * onActivityResult.
     */
    private val redirectRequestCode = 102

    /**
     * Returns (url, key) for the cta hotspot under the touch, or two empty strings when nothing is
     * hit or cardInteractions is null.
     */
    fun findHotspotClick(
        motionEvent: MotionEvent?,
        cardInteractions: List<CardInteractions>?,
        dottedPoints: DottedPoints?,
        dottedPointCoordinates: Coordinates?,
        hotspotParentDimensions: Coordinates?
    ): Pair<String, String> {

        var url: String = ""
        var key: String = ""

        // The loop never breaks early, so when boxes overlap, the last cta containing the touch
        // sets url and key.
        cardInteractions?.filter { it.type == ctaType }
            ?.forEach { ctaInteractions ->

                val motionEventCoordinates = motionEvent?.let {
                    // A null motionEvent leaves this null, so hotspots are still drawn but no hit
                    // is recorded.
                    Coordinates(it.x, it.y, AnswerType.NO_ANSWER, null)
                }

                ctaInteractions.dim?.let {
                    val hotspotCoordinates =
                        buildHotspotCoordinates(it, dottedPointCoordinates, hotspotParentDimensions)
                    // Each call replaces the overlay's options with this single polygon, so with
                    // several cta entries only the last one drawn stays visible.
                    showHotspots(dottedPoints, hotspotCoordinates)
                    if (motionEventCoordinates?.checkIsBounded(hotspotCoordinates) == true) {
                        url = ctaInteractions.content["url"].toString()
                        key = ctaInteractions.key
                    }
                }

            }

        return Pair(url, key)
    }

    /**
     * Does nothing when dottedPoints is null or not VISIBLE; otherwise it sets one hotspot model
     * with id 1, marks the view for validation and redraws it.
     */
    private fun showHotspots(dottedPoints: DottedPoints?, hotspotCoordinates: List<Coordinates>) {
        dottedPoints?.let {
            if (it.visibility == View.VISIBLE) {
                val models: ArrayList<QuizHotSpotTypeModel> = ArrayList()
                val hotspotTypeModel = QuizHotSpotTypeModel(1, hotspotCoordinates, null)
                models.add(hotspotTypeModel)
                it.isValidate = true
                it.options = models
                it.invalidate()
            }
        }
    }

    /**
     * Builds the box corners in the order (x,y), (x,y+h), (x+w,y+h), (x+w,y). For example, x=10,
     * y=20, w=30, h=40 gives (10,20), (10,60), (40,60), (40,20) before scaling.
     */
    private fun buildHotspotCoordinates(
        it: Dimension,
        dottedPointCoordinates: Coordinates?,
        hotspotParentDimensions: Coordinates?
    ): List<Coordinates> {
        val hotspotCoordinates: ArrayList<Coordinates> = ArrayList()
        hotspotCoordinates.add(
            Coordinates(
                it.x.toFloat(),
                it.y.toFloat(),
                AnswerType.NO_ANSWER,
                null
            )
        )
        hotspotCoordinates.add(
            Coordinates(
                it.x.toFloat(),
                it.y.toFloat() + it.height.toFloat(),
                AnswerType.NO_ANSWER,
                null
            )
        )
        hotspotCoordinates.add(
            Coordinates(
                it.x.toFloat() + it.width.toFloat(),
                it.y.toFloat() + it.height.toFloat(),
                AnswerType.NO_ANSWER,
                null
            )
        )
        hotspotCoordinates.add(
            Coordinates(
                it.x.toFloat() + it.width.toFloat(),
                it.y.toFloat(),
                AnswerType.NO_ANSWER,
                null
            )
        )

        return scaleCoordinates(dottedPointCoordinates, hotspotParentDimensions, hotspotCoordinates)
    }

    /**
     * Uses parentDimension as the reference width and height and dottedPointCoordinates as the
     * view's width and height. It takes the larger per-axis ratio and subtracts half of the
     * overflow on the other axis. For example, with parent (1080,1920) and view (540,1080), the
     * ratios are 2 and about 1.78, so the scale is 2 and extraOffset is (2*1080-1920)/2 = 120. The
     * point (10,20) then becomes (20,-80). A missing size becomes 0.0, and the double division
     * gives Infinity or NaN rather than throwing.
     */
    fun scaleCoordinates(
        dottedPointCoordinates: Coordinates?,
        parentDimension: Coordinates?,
        coordinateList: ArrayList<Coordinates>
    ): List<Coordinates> {

        val originalHeight = (parentDimension?.y?.toDouble()?:0.0)
        val originalWidth = (parentDimension?.x?.toDouble()?:0.0)
        val currentHeight = (dottedPointCoordinates?.y?.toDouble()?:0.0)
        val currentWidth = (dottedPointCoordinates?.x?.toDouble()?:0.0)

        var currentScale = originalWidth / currentWidth
        val frameScale = originalHeight / currentHeight

        var extraOffset = 0.0
        var extraWidth = 0.0

        // A tie takes the else branch and uses the height ratio.
        if(currentScale > frameScale) {
            extraOffset = (currentScale*currentHeight - originalHeight)/2
        } else {
            extraWidth = (frameScale*currentWidth - originalWidth)/2
            currentScale = frameScale
        }


        // x and y both use the chosen scale
        for (point in coordinateList)
        {
            // The points are changed in place, so the returned list is the same list that was
            // passed in.
            point.x = (point.x * currentScale - extraWidth).toFloat()
            point.y = (point.y * currentScale - extraOffset).toFloat()
        }

        return coordinateList

    }

    /**
     * A new RedirectionHelper is built on every call. Only when validateUrlForRedirection returns
     * false does the url fall back to an ACTION_VIEW intent.
     */
    fun handleClickUrl(
        clickurl: String,
        activity: Activity,
        redirectionCallback: RedirectionHelper.RedirectionCallback
    ) {

        val redirectionHelper = RedirectionHelper(activity, activity.window.decorView)
        redirectionHelper.mRedirectionCallback = redirectionCallback
        if (!redirectionHelper.validateUrlForRedirection(clickurl, true))
        {
            try
            {
                val uri: Uri? = Uri.parse(
                    if (clickurl.startsWith("http://") ||
                        clickurl.startsWith("https://")
                    ) clickurl else "http://$clickurl"
                )
                activity.startActivityForResult(
                    Intent(Intent.ACTION_VIEW, uri),
                    redirectRequestCode
                )

            }
            catch (e: Exception)
            {
                // Failures, such as no installed app handling the intent, are only printed and the
                // tap is dropped.
                e.printStackTrace()
            }
        }
    }

    /**
     * Renders one poll per mcq entry into viewGroup. Each poll receives the answer previously
     * saved under its key in the story's IAProgress map.
     */
    fun renderPolls(
        context: Context,
        cardInteractions: List<CardInteractions>?,
        viewGroup: ViewGroup,
        storyId: String?,
        dottedPointCoordinates: Coordinates?,
        parentDimension: Coordinates?,
        raisePollsAnalytics: KFunction2<HashMap<String, String>, String, Unit>
    ) {

        // With a null storyId, or no story found, storyCard is null and every poll renders as
        // unanswered.
        val storyCard = storyId?.run {  StoryDataHolder.getStoryFeedById(storyId) }

        cardInteractions?.filter { it.type == mcqType }
            ?.forEach { mcqInteraction ->
                val interactionPolls: String =
                if(storyCard?.IAProgress?.get(mcqInteraction.key) is String)
                    storyCard.IAProgress?.get(mcqInteraction.key) as String
                else ""
                val pollsInteraction = StoriesPollsInteraction(context, viewGroup, interactionPolls, PollAnswerCallback(mcqInteraction,this, storyId, context, raisePollsAnalytics))
                pollsInteraction.showInteraction(mcqInteraction, dottedPointCoordinates, parentDimension)
            }

    }

    /**
     * Bridges an option click back to the helper for one mcq entry: it saves the chosen position,
     * then reports the selection to analytics.
     */
    class PollAnswerCallback(private val interactions: CardInteractions,
                             private val helper: StoriesInteractionHelper,
                             private val storyId: String?,
                             private val context: Context,
                             private val raisePollsAnalytics: KFunction2<HashMap<String, String>, String, Unit>): InteractionCallback {
        override fun onOptionSelected(position: Int, option: String) {
            val map = HashMap<String, Any?>()
            // The position is saved as a decimal string, the same form PollOptionViewHolder parses
            // with toInt when it restores a selection.
            map[interactions.key] = position.toString()
            helper.persistInteractionProgress(storyId, map, context)
            val analyticsMap: HashMap<String, String> = HashMap()
            analyticsMap[position.toString()] = option
            // The analytics map has a single entry from the position to the option text, sent
            // along with the interaction key.
            raisePollsAnalytics.invoke(analyticsMap, interactions.key)
        }

    }

    /**
     * Skips saving entirely when storyId is null.
     */
    private fun persistInteractionProgress(
        storyId: String?,
        map: HashMap<String, Any?>,
        context: Context
    ) {
        storyId?.run {
            StoriesDataHelper().setInteractionProgress(
                context,
                storyId,
                map
            )
        }
    }

    interface InteractionCallback
    {
        fun onOptionSelected(position: Int, option: String)
    }

}
