/*
 * Shows one multiple-choice survey question as a column of CheckBoxes and reports each choice back
 * to a SurveyItemSelectionListener. The caller must supply the question and the listener through
 * withQuestionItem and withItemSelectionListener, and may call setIsMultiSelect, all before the
 * view is created; without a question the hosting activity is finished. In single-select mode,
 * checking a box clears the others, stores the answer on the QuestionItem, and posts an automatic
 * proceed after 500 ms on a main-thread Handler. In multi-select mode, updateMultiSelection keeps
 * userOptions and userAnswers within checkBoxMax, and proceed enforces checkBoxMin. A pending
 * automatic proceed is cancelled on a manual proceed, on a previous click and when the view is
 * destroyed.
 */
package com.renrirel.knownuggetssdk.views.survey

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem
import com.renrirel.knownuggetssdk.modelClasses.Typefaces
import com.renrirel.knownuggetssdk.utils.Config
import com.renrirel.knownuggetssdk.utils.UIUtils
import com.renrirel.knownuggetssdk.views.survey.SurveyPageAdapter.SurveyItemSelectionListener
import app.databinding.SurveyMcqQuestionBinding
import java.util.Collections

class McqInputFragment : Fragment() {

  lateinit var binding: SurveyMcqQuestionBinding
  lateinit var questionItem: QuestionItem
  lateinit var itemSelectionListener: SurveyItemSelectionListener
  var isMultiSelect = false
  /**
   * Holds the boxes in display order; it is cleared and refilled on an initial render, and
   * checkExclusively walks it to uncheck the other boxes.
   */
  val checklists = ArrayList<CheckBox>()

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = SurveyMcqQuestionBinding.inflate(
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

  /**
   * When no question was set, the activity is finished instead of rendering anything.
   */
  fun initView() {
    if (::questionItem.isInitialized) {
      binding.questionText.text = questionItem.text
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        binding.questionText.justificationMode =
          Layout.JUSTIFICATION_MODE_INTER_WORD
      }
      binding.proceedButton.setOnClickListener {
        proceed(false)
      }
      // The previous button is hidden when the listener reports that this question order has no
      // previous step.
      if (!itemSelectionListener.onPreviousButtonCheck(questionItem.order)) {
        binding.previousButton.visibility = View.GONE
      } else {
        binding.previousButton.setOnClickListener {
          // Drops any queued automatic proceed, so it cannot fire after navigating back.
          proceedHandler.removeCallbacksAndMessages(null)
          itemSelectionListener.onPreviousClicked(questionItem)
        }
      }
      loadOptions()
    } else {
      activity?.finish()
    }
  }

  private fun loadOptions() {
    // Falls back to the four fixed option fields when no option list is given
    questionItem.options?.takeIf { it.isNotEmpty() }?.let { optionsList ->
      renderOptions(optionsList, isInitial = true)
    } ?: run {
      // This fallback list always has exactly four entries, taken from option_1 to option_4.
      val optionsList = mutableListOf<String>().apply {
        add(questionItem.option_1)
        add(questionItem.option_2)
        add(questionItem.option_3)
        add(questionItem.option_4)
      }
      renderOptions(optionsList, isInitial = true)
    }
  }

  /**
   * Clears the container and builds one CheckBox per option, then restores any earlier answer and
   * attaches the change listener. Finally it adds the boxes to the container in the order held by
   * checklists. Both calls in this file pass isInitial = true.
   */
  private fun renderOptions(optionsList: List<String>, isInitial: Boolean) {
    binding.buttonContainer.removeAllViews()
    if (isInitial) {
      checklists.clear()
    }
    // This is the listener's stored answer for this question order; only an ArrayList value is
    // used below.
    val answeredItem = itemSelectionListener.onAnswered(questionItem.order)
    for (i in optionsList.indices) {
      val mCb = CheckBox(context)
      val layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
          .LayoutParams.WRAP_CONTENT
      )
      // This value is 12sp converted to pixels; it is used for the bottom margin and for the
      // right, top and bottom padding.
      val px8 =
        UIUtils.sp2px(
          requireContext().resources, 12f
        ).toInt()
      layoutParams.setMargins(
        5, 0, 0, px8
      )
      mCb.layoutParams = layoutParams
      // The id is the zero-based index, and userOptionIndex, userOptions and the listener calls
      // use it as a string; for example, the third option is "2".
      mCb.id = i
      mCb.text = optionsList[i]
      mCb.setTextSize(
        TypedValue.COMPLEX_UNIT_PX, UIUtils.sp2px(
          requireContext().resources, 14f
        )
      )

      mCb.background = ContextCompat.getDrawable(
        requireContext(), R.drawable.kn_border_selector
      )
      if (isMultiSelect) {
        mCb.setButtonDrawable(R.drawable.kn_checkbox_selector)
      } else {
        mCb.setButtonDrawable(R.drawable.kn_radio_button_selector)
      }
      mCb.setPadding(20, px8, px8, px8)
      mCb.setTextColor(
        ContextCompat.getColor(
          requireContext(), R.color.lms_dialog_text
        )
      )
      mCb.typeface =
        Typefaces.get(
          requireContext(),
          Config.FONT_REGULAR
        )


      // Restores a single-select choice when userOptionIndex equals this index. This runs before
      // the change listener is attached, so the restore does not schedule an automatic proceed.
      questionItem.userOptionIndex?.let { uOI ->
        if (uOI.isNotEmpty()) {
          if (i.toString() == uOI) {
            mCb.isChecked = true
            itemSelectionListener.onMcqSelected(questionItem.conditionMap, mCb.id.toString())
          } else {
            mCb.isChecked = false
          }
        }
      }

      // Previously answered options are stored one-based
      when (answeredItem) {
        is ArrayList<*> -> {
          // For example, a stored list ["1","3"] checks the boxes at i = 0 and i = 2. Any list
          // enables proceed, even an empty one.
          mCb.isChecked = answeredItem.contains((i + 1).toString())
          binding.proceedButton.isEnabled = true
        }
      }

      mCb.setOnCheckedChangeListener { _, isChecked ->
        when {
          isChecked && !isMultiSelect -> {
            // Single choice: record the answer and move on after a short delay
            checkExclusively(mCb)
            questionItem.userAnswer = mCb.text as String
            questionItem.userOptionIndex = mCb.id.toString()
            itemSelectionListener.onMcqSelected(
              questionItem.conditionMap, mCb.id.toString()
            )
            // Overwrites the stored reference, so proceed and onDestroyView can find the latest
            // queued runnable.
            proceedRunnable = Runnable { proceed(true) }
            proceedHandler.postDelayed(
              proceedRunnable!!, 500
            )
          }
          else -> {
            updateMultiSelection(mCb)
            // Proceed stays enabled only while at least one option id is held in userOptions.
            binding.proceedButton.isEnabled = questionItem.userOptions.size > 0
          }
        }
      }

      if (isMultiSelect) {
        // Registers boxes that were already checked at render time, so restored selections enter
        // userOptions and are reported to the listener.
        updateMultiSelection(mCb)
      }

      if (isInitial) {
        checklists.add(mCb)
      }
    }
    if (isInitial && questionItem.isIsRandomiseOption) {
      // Shuffles only on an initial render. The ids still hold the original indexes, so stored
      // answers keep pointing at the same options.
      Collections.shuffle(checklists)
    }
    for (cb in checklists) {
      binding.buttonContainer.addView(cb)
    }
  }

  var proceedRunnable: Runnable? = null
  /**
   * Runs the delayed automatic proceed on the main thread.
   */
  var proceedHandler: Handler = Handler(Looper.getMainLooper())
  override fun onResume() {
    super.onResume()
    // Notifies the listener that the question is shown. Proceed is enabled when a single answer or
    // any multi-select answer is already stored.
    if (!::questionItem.isInitialized) return
    itemSelectionListener.onSurveyQuestionLoaded(questionItem)
    if (!questionItem.userAnswer.isNullOrEmpty()) {
      binding.proceedButton.isEnabled = true
    }

    if (!questionItem.userAnswers.isNullOrEmpty()) {
      binding.proceedButton.isEnabled = true
    }
  }

  override fun onDestroyView() {
    // Removes every pending callback, so a delayed proceed cannot reach the binding after the view
    // is gone.
    proceedHandler.removeCallbacksAndMessages(null)
    super.onDestroyView()
  }

  /**
   * Cancels the queued automatic run first. It then blocks only in multi-select mode when fewer
   * than checkBoxMin options are chosen; for example, with a minimum of 2 and one option chosen, a
   * toast ending in " 2" is shown and the method returns. Otherwise the listener receives the
   * question and the onAuto flag.
   */
  private fun proceed(onAuto: Boolean) {
    proceedRunnable?.let { proceedHandler.removeCallbacks(it) }
    if (questionItem.checkBoxMin > questionItem.userOptions.size) {
      if (isMultiSelect) {
        Toast.makeText(
          context,
          context?.getString(
            R.string.quiz_multiselect_min_limit_title
          ) + " ${questionItem.checkBoxMin}",
          Toast.LENGTH_LONG
        ).show()
        return
      }
    }
    itemSelectionListener.onProceedClicked(
      questionItem, onAuto
    )
    binding.proceedButton.isEnabled = true
  }

  /**
   * Unchecks each box and rechecks only the given one; a null item leaves all of them unchecked.
   */
  private fun checkExclusively(item: CheckBox?) {
    for (cb in checklists) {
      cb.isChecked =
        false
      if (item == cb) {
        cb.isChecked =
          true
      }
    }
  }

  @JvmName("setItemSelectionListener1")
  fun withItemSelectionListener(
    itemSelectionListener: SurveyItemSelectionListener
  ): McqInputFragment {
    this.itemSelectionListener =
      itemSelectionListener
    return this
  }

  @JvmName("setQuestionItem1")
  fun withQuestionItem(
    questionItem: QuestionItem
  ): McqInputFragment {
    this.questionItem = questionItem
    return this
  }

  @JvmName("setIsMultiSelect1")
  fun setIsMultiSelect(isMultiSelectEnabled: Boolean): McqInputFragment {
    isMultiSelect = isMultiSelectEnabled
    return this
  }

  /**
   * For a checked box below checkBoxMax, the id and its text are recorded once and the listener is
   * told true. At the limit, a box not yet recorded is unchecked again and a toast is shown; for
   * example, with a maximum of 2 and "0" and "1" already held, checking id "2" reverts. For an
   * unchecked box, the id is removed from both collections, userAnswer is cleared in single-select
   * mode, and the listener is told false.
   */
  private fun updateMultiSelection(mCb: CheckBox) {
    if (mCb.isChecked) {
      if (questionItem.checkBoxMax > questionItem.userOptions.size) {
        if (!questionItem.userOptions.contains(mCb.id.toString())) {
          questionItem.userOptions.add(mCb.id.toString())
          questionItem.userAnswers[mCb.id.toString()] = mCb.text.toString()
        }
        itemSelectionListener.onMcqMultiSelected(
          questionItem.conditionMap, mCb.id.toString(), true
        )
      } else {
        if (!questionItem.userOptions.contains(mCb.id.toString())) {
          mCb.isChecked = false
          Toast.makeText(
            context,
            context?.getString(
              R.string.quiz_multiselect_limit_title
            ),
            Toast.LENGTH_LONG
          ).show()
        }
      }
    } else {
      questionItem.userAnswers.remove(mCb.id.toString())
      questionItem.userOptions.remove(mCb.id.toString())

      if (isMultiSelect.not()) {
        questionItem.userAnswer = ""
      }
      itemSelectionListener.onMcqMultiSelected(
        questionItem.conditionMap, mCb.id.toString(), false
      )
    }
  }
}
