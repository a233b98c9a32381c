/*
 * Shows one free-text survey question, restores any stored answer and forwards Next and Previous
 * presses to the shared listener. The question and listener arrive through the chaining with
 * methods before the fragment is shown. setUpViews runs once the view exists, and each onResume
 * focuses the field, raises the keyboard and reports the question as loaded. If no question was
 * supplied, the host activity is finished instead.
 */
package com.renrirel.knownuggetssdk.views.survey

import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import app.databinding.TextInputBinding
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem
import com.renrirel.knownuggetssdk.views.survey.SurveyPageAdapter.SurveyItemSelectionListener

class TextInputFragment : Fragment() {
    lateinit var binding: TextInputBinding
    lateinit var questionItem: QuestionItem
    lateinit var itemSelectionListener: SurveyItemSelectionListener

    private fun setUpViews() {
        // questionItem is set only through withQuestionItem and not from saved arguments, so an
        // instance built without it closes the activity instead of showing an empty page.
        if (::questionItem.isInitialized) {
            binding.textQuestion.text = questionItem.text

            binding.btnNext.setOnClickListener {
                onNextClicked(it)
            }
            // This watcher is added before the stored answer is restored, so the setText below
            // also enables Next; e.g. a restored "ok" has length 2 and enables the button.
            binding.textAnswer.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    binding.btnNext.isEnabled = s?.length!! > 0
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
            // The listener decides from the page order whether going back is allowed; when it is
            // not, the button is removed from the layout, not just made invisible.
            if (itemSelectionListener.onPreviousButtonCheck(questionItem.order)) {
                binding.btnPrevious.setOnClickListener {
                    onBackClicked(it)
                }
            } else {
                binding.btnPrevious.visibility = View.GONE
            }
            val answer = itemSelectionListener.onAnswered(questionItem.order)
            // Only a String answer is restored; null or any other type leaves the field as
            // inflated.
            if (answer is String) {
                binding.textAnswer.setText(answer)
            }
            // Added after the restore so that setText does not write the answer back; from here
            // on, every edit, including clearing the field, copies the whole text into userAnswer.
            binding.textAnswer.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    questionItem.userAnswer = s.toString()
                }

                override fun afterTextChanged(s: Editable) {}
            })
        } else {
            activity?.finish()
        }
    }

    private fun onBackClicked(view: View) {
        itemSelectionListener.onPreviousClicked(questionItem)
    }


    private fun onNextClicked(view: View) {
        itemSelectionListener.onProceedClicked(questionItem)
        // Hides the keyboard through the answer field's window token, with no hide flags.
        hideKeyboard(binding.textAnswer.windowToken, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TextInputBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Without a question there is nothing to focus or report, and setUpViews has already asked
        // the activity to finish.
        if (!::questionItem.isInitialized) return
        binding.textAnswer.requestFocus()
        showKeyboard(binding.textAnswer)
        itemSelectionListener.onSurveyQuestionLoaded(questionItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    /**
     * Java callers see this as setItemSelectionListener1; Kotlin callers chain on the returned
     * fragment, as the adapter does.
     */
    @JvmName("setItemSelectionListener1")
    fun withItemSelectionListener(itemSelectionListener: SurveyItemSelectionListener): TextInputFragment {
        this.itemSelectionListener = itemSelectionListener
        return this
    }

    @JvmName("setQuestionItem1")
    fun withQuestionItem(questionItem: QuestionItem): TextInputFragment {
        this.questionItem = questionItem
        return this
    }

    fun showKeyboard(view: View?) {
        if (activity != null) {
            // The input service is looked up through the view's context cast to Activity; nothing
            // happens while the fragment has no activity.
            val imm = (view?.context as Activity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideKeyboard(value: IBinder?, flags: Int) {
        // A null token or missing context makes this do nothing, and any exception is printed, not
        // thrown, so Next still completes after the listener has been notified.
        try {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (value != null) imm?.hideSoftInputFromWindow(value, flags)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
