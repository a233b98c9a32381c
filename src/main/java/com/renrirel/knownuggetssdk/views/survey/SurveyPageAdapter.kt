/*
 * Turns a list of survey questions into pager pages by building one fragment per question from its
 * type string and giving each the shared selection listener. getItem writes the page position into
 * the question's order field, and the fragments later pass it back to the listener to ask whether
 * Previous is allowed and what answer is stored. Only the visible page is resumed, so only its
 * onResume work runs.
 */
package com.renrirel.knownuggetssdk.views.survey

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem
import java.util.HashMap

class SurveyPageAdapter(fragmentManager: FragmentManager, val questionItemList: List<QuestionItem>, val surveyItemSelectionListener: SurveyItemSelectionListener) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return questionItemList.size
    }

    override fun getItem(position: Int): Fragment {
        val questionItem = questionItemList.get(position)
        // Order is overwritten on every call, so after a rebuild it always matches the current
        // index; e.g. the third question gets order 2.
        questionItem.order = position
        val fragmentType = questionItem.type
        // Matching ignores case, so "NPS" and "nps" both reach the NPS page; any type not listed
        // here falls back to a text input page.
        when (fragmentType.lowercase()) {
            "text" -> {
                return TextInputFragment()
                    .withQuestionItem(questionItem)
                    .withItemSelectionListener(surveyItemSelectionListener)
            }

            "rating" -> {
                // Rating and NPS share RatingFragment, and only the isNPS flag differs.
                return RatingFragment()
                    .withQuestionItem(questionItem)
                    .withItemSelectionListener(surveyItemSelectionListener)
                    .isNPS(false)
            }

            "nps" -> {
                return RatingFragment()
                    .withQuestionItem(questionItem)
                    .withItemSelectionListener(surveyItemSelectionListener)
                    .isNPS(true)
            }

            "titledescription" -> {
                return TitleDescriptionFragment()
                    .withQuestionItem(questionItem)
                    .withItemSelectionListener(surveyItemSelectionListener)
            }

            "mcq" -> {
                // Single and multiple choice share McqInputFragment, split by setIsMultiSelect.
                return McqInputFragment()
                    .withQuestionItem(questionItem)
                    .withItemSelectionListener(surveyItemSelectionListener)
                    .setIsMultiSelect(false)
            }

            "mcq-image" -> {
                return ImageChoiceFragment()
                    .withQuestionItem(questionItem)
                    .withItemSelectionListener(surveyItemSelectionListener)
            }

            "mcq-multi" -> {
                return McqInputFragment()
                    .withQuestionItem(questionItem)
                    .withItemSelectionListener(surveyItemSelectionListener)
                    .setIsMultiSelect(true)
            }

            else -> {
                return TextInputFragment()
                    .withQuestionItem(questionItem)
                    .withItemSelectionListener(surveyItemSelectionListener)
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    // Always recreate pages when the data set changes
    override fun getItemPosition(`object`: Any): Int {
        // Returning POSITION_NONE for every page makes getItem run again, which also reassigns
        // order for each question.
        return POSITION_NONE
    }

    /**
     * Returns the list given to the constructor, which is never null despite the nullable return
     * type.
     */
    fun getQuestions(): List<QuestionItem>? {
        return questionItemList
    }

    interface SurveyItemSelectionListener {
        fun onMcqMultiSelected(condition: HashMap<String, Any>?, index: String?, isSelected: Boolean)
        fun onMcqSelected(condition: HashMap<String, Any>?, index: String?)
        fun onRatingSelected(condition: HashMap<String, Any>?, rating: String?, isNPS: Boolean)
        fun onSurveyQuestionLoaded(questionItem: QuestionItem)
        /**
         * onAuto defaults to false; the pages here pass only the question.
         */
        fun onProceedClicked(questionItem: QuestionItem, onAuto: Boolean = false)
        fun onPreviousClicked(questionItem: QuestionItem)
        /**
         * Returns whatever answer is stored for a page order; callers act only on types they
         * handle, such as a String for text input.
         */
        fun onAnswered(position: Int): Any?
        fun onPreviousButtonCheck(position: Int): Boolean
    }
}
