/*
 * Shows one survey question whose options are image URIs, as a grid of Fresco tiles. The question
 * and listener are set through the chainable with methods before the view is created. setupViews
 * runs in onViewCreated and finishes the activity if no question was set. A tap records the chosen
 * option's index in the unshuffled list, highlights the tile, tells the listener and schedules an
 * automatic proceed 800 ms later on a main-thread handler. Next, Previous and onDestroyView cancel
 * that pending callback, so a proceed is not also fired by the timer.
 */
package com.renrirel.knownuggetssdk.views.survey

import app.databinding.SurveyImageBinding

import android.app.Activity
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem

import java.util.ArrayList
import java.util.Collections

@StabilityInferred(parameters = 0)
class ImageChoiceFragment : Fragment() {
    lateinit var binding: SurveyImageBinding
    lateinit var questionItem: QuestionItem
    lateinit var itemSelectionListener: SurveyPageAdapter.SurveyItemSelectionListener
    /**
     * Holds the options in the question's original order, so indexOfOption can map a displayed URI
     * back to its original position whether or not the display was shuffled.
     */
    var actualOptions: ArrayList<String> = ArrayList()
    /**
     * One shared handler lets every exit path cancel the pending automatic proceed.
     */
    private val proceedHandler = Handler(Looper.getMainLooper())

    companion object {
        private fun proceedAfterDelay(imageChoiceFragment: ImageChoiceFragment) {
            imageChoiceFragment.itemSelectionListener.onProceedClicked(
                imageChoiceFragment.questionItem
            )
        }

        // Clearing the timer first means the listener gets onProceedClicked once, not a second
        // time when the delay ends.
        private fun proceedOnClick(imageChoiceFragment: ImageChoiceFragment, v: View?) {
            imageChoiceFragment.proceedHandler.removeCallbacksAndMessages(null)
            imageChoiceFragment.itemSelectionListener.onProceedClicked(
                imageChoiceFragment.questionItem
            )
        }

        private fun onImageSelected(
            imageChoiceFragment: ImageChoiceFragment, i: Int,
            options: List<String>, v: View
        ) {
            // This must run before selectedIndex is overwritten below, because resetSelection uses
            // the old value to find the tile to un-highlight.
            imageChoiceFragment.resetSelection(imageChoiceFragment.questionItem, i)
            // Tiles were added in loop order, so child i is option i of the displayed list.
            val j: View = imageChoiceFragment.binding.optionsGrid.getChildAt(i)
            val selectedCheck: SimpleDraweeView = j as SimpleDraweeView
            // Example: original [A,B,C] shuffled to [C,A,B]; tapping the first tile gives i=0 and
            // options[0]=C, whose original index is 2, so userOptionIndex is "2" while
            // selectedIndex is 0.
            imageChoiceFragment.questionItem.userOptionIndex =
                imageChoiceFragment.indexOfOption(options.get(i)).toString()
            imageChoiceFragment.questionItem.userOptions
                .add(imageChoiceFragment.indexOfOption(options.get(i)).toString())
            imageChoiceFragment.questionItem.userAnswer = options[i]
            imageChoiceFragment.questionItem.selectedIndex = i
            selectedCheck.background = imageChoiceFragment.requireContext().resources.getDrawable(
                AppResources.drawable.suvey_image_marked_background)

            imageChoiceFragment.itemSelectionListener.onMcqSelected(
                imageChoiceFragment.questionItem.conditionMap,
                imageChoiceFragment.indexOfOption(options.get(i)).toString()
            )

            val handler = imageChoiceFragment.proceedHandler
            // Removing the earlier callback before posting means a quick second tap restarts the
            // 800 ms window and only the last choice proceeds.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(Runnable {
                proceedAfterDelay(imageChoiceFragment)
            }, 800)
            imageChoiceFragment.binding.secondButton.isEnabled = true
        }

        // Cancels the pending automatic proceed so going back is not followed by a jump forward.
        private fun onPreviousClick(imageChoiceFragment: ImageChoiceFragment, v: View?) {
            imageChoiceFragment.proceedHandler.removeCallbacksAndMessages(null)
            imageChoiceFragment.itemSelectionListener.onPreviousClicked(imageChoiceFragment.questionItem)
        }

    }

    private fun getScreenWidth(): Int {
        val display: Display = (activity as Activity).windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        return width
    }


    private fun setupViews() {
        // questionItem is only set through withQuestionItem, and that value is not saved with the
        // fragment, so a fragment created any other way closes its activity instead of failing on
        // first access.
        if (this::questionItem.isInitialized) {

            binding.questionText.text = questionItem.text
            binding.secondButton.setOnClickListener { v: View? ->
                proceedOnClick(this,
                    v)
            }

            if (!itemSelectionListener.onPreviousButtonCheck(questionItem.order)) {
                binding.firstButton.visibility = View.GONE
            } else {
                binding.firstButton.setOnClickListener { v: View? ->
                    onPreviousClick(this,
                        v)
                }
            }

            // Each tile is half the screen width minus 40 pixels wide and minus 100 tall, e.g.
            // 500×440 on a 1080-pixel screen; every tile shares this one params object.
            val parms: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    getScreenWidth() / 2 - 40, getScreenWidth() / 2 - 100)
            parms.setMargins(15, 15, 15, 15)

            binding.optionsGrid.visibility = View.VISIBLE
            // Clears tiles from an earlier view setup so they are not added twice.
            binding.optionsGrid.removeAllViews()
            // A copy, so the shuffle below never reorders the question's own list.
            val options: List<String> = ArrayList(questionItem.options)

            actualOptions = ArrayList()
            actualOptions.addAll(options)
            if (questionItem.isIsRandomiseOption) {
                // Only this page's copy is shuffled, so the display order and the options passed
                // to onImageSelected are the same, and the question keeps its original order.
                Collections.shuffle(options)
            }

            var i = 0
            for (o: String in options) {

                val uri: Uri = Uri.parse(o)
                val imageRequest: ImageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .build()
                val sdViewCard = SimpleDraweeView(context)

                sdViewCard.background =
                    requireContext().resources.getDrawable(AppResources.drawable.survey_image_background)
                sdViewCard.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
                sdViewCard.hierarchy.setPlaceholderImage(AppResources.drawable.placeholderpattern)

                sdViewCard.setPadding(15, 15, 15, 15)
                sdViewCard.setImageRequest(imageRequest)
                sdViewCard.id = i

                sdViewCard.layoutParams = parms

                // i is a var, so the lambda would otherwise see its final value; this val fixes
                // the position for this tile.
                val listener = i
                // The displayed list is passed, so position i here matches the tapped tile.
                sdViewCard.setOnClickListener { v: View -> onImageSelected(this, listener, options, v) }
                binding.optionsGrid.addView(sdViewCard)

                i++
            }

        } else {
            activity?.finish()
        }
    }

    /**
     * Java callers see this as setItemSelectionListener1. The listener must be set whenever a
     * question is, because setupViews and onResume use it without checking.
     */
    @JvmName("setItemSelectionListener1")
    fun withItemSelectionListener(itemSelectionListener: SurveyPageAdapter.SurveyItemSelectionListener): ImageChoiceFragment {
        this.itemSelectionListener = itemSelectionListener
        return this
    }

    @JvmName("setQuestionItem1")
    fun withQuestionItem(questionItem: QuestionItem): ImageChoiceFragment {
        this.questionItem = questionItem
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SurveyImageBinding.inflate(inflater, container, false)
        return binding.root
    }


    /**
     * Reports the question to the listener every time this page resumes, not only the first time.
     */
    override fun onResume() {
        super.onResume()
        if (this::questionItem.isInitialized) {
            itemSelectionListener.onSurveyQuestionLoaded(questionItem)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Cancels the pending proceed so it cannot fire after the view and its binding are gone.
     */
    override fun onDestroyView() {
        proceedHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * If a prior choice is stored and its first entry is not -1, restores the plain background on
     * the tile at the old display position and empties the stored options.
     */
    private fun resetSelection(item: QuestionItem, i: Int) {
        if (item.userOptions.size != 0) {
            val ind: Int = item.userOptions[0].toInt()
            if (ind != -1) {
                val j: View = binding.optionsGrid.getChildAt(item.selectedIndex)
                val selectedCheck: SimpleDraweeView = j as SimpleDraweeView
                val means = requireContext()
                selectedCheck.background =
                    means.resources?.getDrawable(AppResources.drawable.survey_image_background)
                item.userOptions.clear()
            }
        }

    }

    /**
     * Linear search that returns the first match, so duplicate URIs always map to the earliest
     * position; -1 if the value is absent.
     */
    private fun indexOfOption(value: String): Int {
        for (i in 0 until actualOptions.size) {
            if (actualOptions[i] == value) {
                return i
            }
        }
        return -1
    }
}
