/*
 * Shows a match-the-following quiz as a left list of sources, a right list of shuffled
 * destinations and a StraightLine overlay, where the user drags from a left item's dot to a right
 * item's dot. generateQuizMatchModel fills both lists from a nested map, build attaches the
 * adapters, and the overlay callbacks store each finished line as a pairing on a destination
 * model. Pairings are reported to updateListener, and generateQuizMatchModelExisting either grades
 * them or marks used sources as answered. The data and isValidate must be set before build,
 * because the adapters receive both when they are created.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import app.databinding.MatchTheFollowingBinding
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.coursecards.adapter.QuizMatchAdapter
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.AnswerType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizDragNMatchModel
import com.renrirel.knownuggetssdk.lms.views.customviews.StraightLine

@StabilityInferred(parameters = 0)
class MatchTheFollowingCardView : RelativeLayout, QuizMatchAdapter.ItemSelectListener {
    lateinit var binding: MatchTheFollowingBinding
    var updateListener: UpdateListener? = null
    /**
     * Left items in map order; each id is the outer map key, so a source and a destination from
     * the same entry share an id, and that shared id is what makes a pairing correct.
     */
    val optionSourceList = ArrayList<QuizDragNMatchModel>()
    /**
     * Right items, shared by reference with lineView.coordinateList, so pairings written in
     * onLineDrawn land on these same objects.
     */
    val optionDestinationList = ArrayList<QuizDragNMatchModel>()
    /**
     * Subtracted from the start x before hit-testing the left list; it is 0 in left-to-right
     * layout and becomes the right list's right edge once a right-to-left drag starts.
     */
    var rtlXAxisClearence = 0
    var isValidate: Boolean = false
    val boxClearance: Int = 50

    /**
     * onItemUpdated gets the destinations after each line change, with allMatched true when none
     * lacks a source; onTouch(false) follows every drag end.
     */
    interface UpdateListener {
        fun onItemUpdated(destinationList: List<QuizDragNMatchModel>, allMatched: Boolean)
        fun onTouch(onStart: Boolean)
    }

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private fun getTagFromView(v: View): String {
        return (v as ViewGroup).getChildAt(0).tag.toString()
    }

    private fun init(context: Context?) {
        setWillNotDraw(false)
        binding = MatchTheFollowingBinding.inflate(LayoutInflater.from(context), this, true)
        binding.infoText.text = context?.getString(AppResources.string.lms_match_info)
        initListener()
    }


    private fun initListener() {
        var iv: ImageView? = null
        // Id of the left item where the current drag began; it is set in onStartPoints and read in
        // onLineDrawn, so the start callback must run first for a pairing to be correct.
        var sourceId = ""
        binding.lineView.lineDrawnListener = object : StraightLine.LineDrawnListener {
            override fun onLineDrawn(
                sourceCoordinate: FloatArray,
                destinationCoordinate: FloatArray,
                tag: String
            ) {
                // Finds the destination whose id equals the tag of the right item that was hit,
                // stores the end point on it and links it to the source chosen at drag start; an
                // unknown tag changes nothing.
                binding.lineView.coordinateList
                    .filter { dnd ->
                        dnd.id == tag
                    }
                    .firstOrNull()
                    .also { dnm: QuizDragNMatchModel? ->
                        dnm?.coordinates = destinationCoordinate
                        dnm?.sourceValue = optionSourceList.filter { it.id == sourceId }
                            .firstOrNull()
                        dnm?.sourceValue?.coordinates = sourceCoordinate
                    }

                binding.lineView.invalidate()
            }

            override fun onStartPoints(startX: Float, startY: Float): Boolean? {
                if (layoutDirection == LAYOUT_DIRECTION_RTL)
                    rtlXAxisClearence = binding.rightRecyclerView.right
                // A drag that starts past the left list's inner edge is refused and any partial
                // line is dropped; a touch that lands on no item is also refused.
                if (getRecyclerViewPoints(startX)) {
                    binding.lineView.clearCurrentLine()
                    Log.e("Match--", "xp=$startX false")
                    return false
                }
                Log.e("Match--", "xp=$startX true")
                val child = binding.leftRecyclerView.findChildViewUnder(
                    startX - rtlXAxisClearence,
                    startY - boxClearance
                )
                return if (child != null) {
                    sourceId = getTagFromView(child)
                    iv = child.findViewById<ImageView>(AppResources.id.iv_match_dot_r)
                    iv?.let { binding.lineView.drawStraightLine(it, true, sourceId) }
                } else
                    false
            }

            // The end x is made relative to the right list by subtracting its x, and the touch y
            // is shifted up by boxClearance; if no item is hit, the pending line is cleared.
            override fun onEndPoints(endX: Float, endY: Float) {
                val view =
                    binding.rightRecyclerView.findChildViewUnder(
                        endX - binding.rightRecyclerView.x,
                        endY - boxClearance
                    )
                if (view != null) {
                    val sourceView =
                        view.findViewById<ImageView>(AppResources.id.iv_match_dot_l)
                    if (sourceView != null) {
                        binding.lineView.drawStraightLine(
                            sourceView,
                            false,
                            getTagFromView(view)
                        )
                    }

                } else binding.lineView.clearCurrentLine()
                updateListener?.onTouch(false)
            }

            override fun onLineUpdated(coordinateList: List<QuizDragNMatchModel>) {
                // allMatched is also true for an empty list.
                updateListener?.onItemUpdated(coordinateList, coordinateList.filter { it.sourceValue == null }.isEmpty())
            }
        }
    }

    /**
     * Adds a model only when value is a map, taking its text and imgUrl entries; other values are
     * skipped, and a non-string text or imgUrl fails the cast.
     */
    private fun setValue(value: Any, isSource: Boolean, s: String) {
        if (value is java.util.HashMap<*, *>) {
            value as java.util.HashMap<String, Any>
            val quizDragNMatch = QuizDragNMatchModel(
                s,
                value["text"] as String?,
                value["imgUrl"] as String?,
                isSource,
                null,
                AnswerType.NO_ANSWER,
                false,
                null,
                false
            )
            if (isSource) optionSourceList.add(quizDragNMatch) else
                optionDestinationList.add(quizDragNMatch)
        }
    }

    fun build() {
        init(binding.leftRecyclerView, optionSourceList, true)
        init(
            binding.rightRecyclerView,
            optionDestinationList,
            false
        )

        if (isValidate)
            binding.infoText.text =
                context.resources.getString(AppResources.string.lms_correct_answer)
    }

    /**
     * Each entry is a key mapped to a map with optional source and dest maps, so an entry a with
     * both yields one left item and one right item, each with id a. Repeated calls append to the
     * lists.
     */
    fun generateQuizMatchModel(values: HashMap<*, *>) {
        values.entries.forEach { entry ->
            if (entry.value is java.util.HashMap<*, *>) {
                (entry.value as java.util.HashMap<String, Any>).let { map ->
                    map["source"]?.let { setValue(it, true, entry.key as String) }
                    map["dest"]?.let { setValue(it, false, entry.key as String) }
                }
            }
        }
        optionDestinationList.shuffle()
        binding.lineView.coordinateList = optionDestinationList
    }


    /**
     * In validate mode, a destination paired with the source of its own id is CORRECT; otherwise
     * it is WRONG, and its sourceValue becomes the already-paired source with its id, or null if
     * that source is paired nowhere. For example, if destination a is paired with source b and
     * destination b with source a, both become WRONG and each then points at its own-id source.
     * Outside validate mode, only sources that are already used are marked answered.
     */
    fun generateQuizMatchModelExisting() {
        if (isValidate) {
            var listValue = ArrayList<QuizDragNMatchModel>()
            optionDestinationList.forEach {
                if (it.sourceValue != null) listValue.add(it.sourceValue!!)
            }
            optionDestinationList.forEach { d ->
                val value = optionSourceList.filter { it.id == d.id }
                    .firstOrNull()
                if(d.id == d.sourceValue?.id ){
                    d.answerType = AnswerType.CORRECT
                }else{
                    d.answerType = AnswerType.WRONG
                    d.sourceValue = listValue.filter { it.id==d.id }.firstOrNull()
                }
                value?.let { it.isAnswered = true }
            }
            binding.lineView.setPaint()

        } else {
            optionDestinationList.filter { it.sourceValue != null }.forEach { de ->
                val value = optionSourceList.filter {
                    it.id == de.sourceValue?.id
                }.firstOrNull()
                value?.let { it.isAnswered = true }
            }
        }
    }


    /**
     * True when x lies past the left list's edge that faces the other list: beyond its right edge
     * in left-to-right layout, or before its left edge in right-to-left layout.
     */
    fun getRecyclerViewPoints(xPoint: Float): Boolean {
        Log.e("Match--", "xp=$xPoint recyc1L =${binding.leftRecyclerView.left}")
        return if (layoutDirection == LAYOUT_DIRECTION_RTL)
            xPoint < binding.leftRecyclerView.left
        else xPoint > binding.leftRecyclerView.right
    }

    /**
     * Called by an adapter when an item is unselected; removes the line for that id.
     */
    override fun onItemUnselect(id: String) {
        binding.lineView.removeMatch(id)
    }
    override fun onItemDropped() {
        // Nothing to do when an item is dropped
    }

    private fun init(recyclerView: RecyclerView, list: List<QuizDragNMatchModel>, isLeft: Boolean) {
        recyclerView.layoutManager =
            LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = QuizMatchAdapter(
            list, isLeft, this, isValidate
        )
    }
}
