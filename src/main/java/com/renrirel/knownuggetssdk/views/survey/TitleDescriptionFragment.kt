/*
 * Shows a title and description page that takes no answer and passes Next and Previous presses to
 * the shared listener. Like the other survey pages, it gets its question and listener through the
 * chaining with methods. It sets up views in onViewCreated and reports the question as loaded on
 * each resume.
 */
package com.renrirel.knownuggetssdk.views.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.TitleDescriptionBinding
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem
import com.renrirel.knownuggetssdk.views.survey.SurveyPageAdapter.SurveyItemSelectionListener

class TitleDescriptionFragment: Fragment() {
    lateinit var binding: TitleDescriptionBinding
    lateinit var questionItem: QuestionItem
    lateinit var itemSelectionListener: SurveyItemSelectionListener

    private fun setUpViews() {
            // The question is set only by withQuestionItem; without it, the host activity is
            // finished instead of showing the page.
            if (::questionItem.isInitialized) {
                binding.textTitle.text = questionItem.title
                binding.textDescription.text = questionItem.description

                // Next is enabled at once because there is nothing to answer.
                binding.btnNext.isEnabled = true
                binding.btnNext.setOnClickListener {
                    onNextClicked(it)
                }
                // The listener decides by page order whether Previous is allowed; if not, the
                // button is set to GONE.
                if (itemSelectionListener.onPreviousButtonCheck(questionItem.order)) {
                    binding.btnPrevious.setOnClickListener {
                        onBackClicked(it)
                    }
                } else {
                    binding.btnPrevious.visibility = View.GONE
                }
            } else {
                activity?.finish()
            }
    }

    private fun onBackClicked(view: View) {
        itemSelectionListener.onPreviousClicked(questionItem)
    }

    private fun onNextClicked(view: View) {
        itemSelectionListener.onProceedClicked(questionItem)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TitleDescriptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Returns early in the same missing-question case that finishes the activity in
        // setUpViews.
        if (!::questionItem.isInitialized) return
        itemSelectionListener.onSurveyQuestionLoaded(questionItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    /**
     * Java callers see this as setItemSelectionListener1; Kotlin callers chain on the returned
     * fragment.
     */
    @JvmName("setItemSelectionListener1")
    fun withItemSelectionListener(itemSelectionListener: SurveyItemSelectionListener) : TitleDescriptionFragment {
        this.itemSelectionListener = itemSelectionListener
        return this
    }

    @JvmName("setQuestionItem1")
    fun withQuestionItem(questionItem: QuestionItem): TitleDescriptionFragment {
        this.questionItem = questionItem
        return this
    }
}
