/*
 * Shows one rating question on a RatingSliderView, with an optional NPS image, and reports the
 * chosen value to a SurveyItemSelectionListener. The question, the listener and the NPS flag are
 * set through withQuestionItem, withItemSelectionListener and isNPS before the view is created;
 * without a question the activity is finished. initView restores an earlier rating, sets up the
 * slider's range and labels, then installs a click listener. That listener stores the value on the
 * QuestionItem and posts an automatic proceed after 500 ms on a main-thread Handler. This pending
 * runnable is removed on a manual proceed, on a previous click and in onDestroyView.
 */
package com.renrirel.knownuggetssdk.views.survey

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Layout.JUSTIFICATION_MODE_INTER_WORD
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.customViews.RatingSliderView
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem
import com.renrirel.knownuggetssdk.views.survey.SurveyPageAdapter.SurveyItemSelectionListener
import app.databinding.RatingInputBinding

class RatingFragment : Fragment() {
  lateinit var binding: RatingInputBinding
  lateinit var itemSelectionListener: SurveyItemSelectionListener
  lateinit var questionItem: QuestionItem
  /**
   * When true, the NPS image is shown and swapped by score, and the flag is passed to the slider
   * and to onRatingSelected.
   */
  var isNPS = false

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = RatingInputBinding.inflate(
      inflater, container, false
    )
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(
      view, savedInstanceState
    )
    initView()
  }

  fun initView() {
    if (::questionItem.isInitialized) {
      binding.questionText.text = questionItem.text
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        binding.questionText.justificationMode =
          JUSTIFICATION_MODE_INTER_WORD
      }
      if (isNPS) binding.npsImage.visibility = View.VISIBLE
      binding.proceedButton.setOnClickListener {
        // Removes the queued automatic proceed, so the listener is not called a second time after
        // a manual tap.
        proceedRunnable?.let { proceedHandler.removeCallbacks(it) }
        itemSelectionListener.onProceedClicked(
          questionItem
        )
      }
      if (!itemSelectionListener.onPreviousButtonCheck(questionItem.order)) {
        binding.previousButton.visibility = View.GONE
      } else {
        binding.previousButton.setOnClickListener {
          proceedRunnable?.let { proceedHandler.removeCallbacks(it) }
          itemSelectionListener.onPreviousClicked(questionItem)
        }
      }
      // The listener's stored answer takes precedence over userRating. Only a String value is
      // applied; any other type leaves the slider without a rating.
      var rating = itemSelectionListener.onAnswered(questionItem.order)
      if (rating == null) rating = questionItem.userRating
      when (rating) {
        is String -> {
          binding.ratingSlider.setUserRating(rating)
          if (isNPS) {
            setNpsImagesByRating(rating)
          }
          // Reports the restored rating again, so the listener's state matches what is shown, and
          // enables proceed.
          itemSelectionListener.onRatingSelected(
            questionItem.conditionMap, rating, isNPS
          )
          binding.proceedButton.isEnabled = true
        }
      }
      binding.ratingSlider.setNps(isNPS)
      binding.ratingSlider.setMinValue(questionItem.rating.minRating)
      binding.ratingSlider.setMaxValue(questionItem.rating.maxRating)
      binding.ratingSlider.setMinLabelValue(
        questionItem.rating.labelMinRating
      )
      binding.ratingSlider.setMaxLabelValue(
        questionItem.rating.labelMaxRating
      )
      // The rating is applied again after the range and labels are set and before setupAdapter
      // runs.
      if (rating is String) {
        binding.ratingSlider.setUserRating(rating)
      }
      binding.ratingSlider.setupAdapter()

      binding.ratingSlider.setListener(object : RatingSliderView.OnItemClickListener {
        override fun onItemClicked(content: String?, position: Int) {
          // A null content is stored as is; the NPS image is only updated for non-null values.
          questionItem.userAnswer = content
          questionItem.userRating = (content)
          itemSelectionListener.onRatingSelected(
            questionItem.conditionMap, content, isNPS
          )
          if (isNPS && content != null) {
            setNpsImagesByRating(content)
          }
          // Move on automatically after a short delay
          proceedRunnable?.let { proceedHandler.removeCallbacks(it) }
          proceedRunnable = Runnable {
            itemSelectionListener.onProceedClicked(
              questionItem, true
            )
            binding.proceedButton.isEnabled = true
          }
          proceedRunnable?.also {
            proceedHandler.postDelayed(
              it, 500
            )
          }
        }
      })
    } else {
      activity?.finish()
    }
  }

  override fun onResume() {
    super.onResume()
    if (!::questionItem.isInitialized) return
    // Proceed is enabled when a rating is already stored, and the listener is notified on each
    // resume.
    if (questionItem.userRating != null) {
      binding.proceedButton.isEnabled =
        true
    }
    itemSelectionListener.onSurveyQuestionLoaded(questionItem)
  }

  override fun onDestroyView() {
    // Removes only the most recent runnable, which is the only one left pending after each tap.
    proceedRunnable?.let { proceedHandler.removeCallbacks(it) }
    super.onDestroyView()
  }

  var proceedHandler: Handler =
    Handler(Looper.getMainLooper())
  var proceedRunnable: Runnable? = null

  @JvmName("setItemSelectionListener1")
  fun withItemSelectionListener(
    itemSelectionListener: SurveyItemSelectionListener
  ): RatingFragment {
    this.itemSelectionListener = itemSelectionListener
    return this
  }

  @JvmName("setQuestionItem1")
  fun withQuestionItem(
    questionItem: QuestionItem
  ): RatingFragment {
    this.questionItem = questionItem
    return this
  }

  @JvmName("isNPS1")
  fun isNPS(isNPS: Boolean): RatingFragment {
    this.isNPS = isNPS
    return this
  }

  /**
   * Values below 7 show the low image, 7 and 8 show the mid image, and 9 or more show the high
   * image; for example, "8" gives mid and "10" gives high. A non-numeric string throws inside
   * toInt, is caught and printed, and the image stays unchanged.
   */
  fun setNpsImagesByRating(option: String) {
    try {
      val rating = option.toInt()
      when {
        rating < 7 -> {
          binding.npsImage.setImageDrawable(
            ContextCompat.getDrawable(
              requireContext(), R.drawable.ic_survey_nps_image
            )
          )
        }
        rating < 9 -> {
          binding.npsImage.setImageDrawable(
            ContextCompat.getDrawable(
              requireContext(), R.drawable.ic_survey_nps_mid_image
            )
          )
        }
        else -> {
          binding.npsImage.setImageDrawable(
            ContextCompat.getDrawable(
              requireContext(), R.drawable.ic_survey_nps_high_image
            )
          )
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
