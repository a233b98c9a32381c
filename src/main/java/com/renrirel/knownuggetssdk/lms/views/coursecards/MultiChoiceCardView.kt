/*
 * Shows a quiz question's options in a vertical list for single or multiple choice and, in
 * validate mode, grades each option against answerList. generateQuizMultiTypeModel turns
 * mListOptions into models on its first call and regrades those models on later calls. buildView
 * then gives that list to the adapter along with a selection callback. answerList, isValidate and
 * mListOptions should be set before generating, and generating should come before buildView.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import app.databinding.MultiSelectBinding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.coursecards.adapter.QuizMultiChoiceTextAdapter
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.AnswerType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizMultiTypeModel
import com.renrirel.knownuggetssdk.lms.views.customviews.CustomBottomSheet

@StabilityInferred(parameters = 0)
class MultiChoiceCardView : RelativeLayout {
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context)
    }

    /**
     * Correct option ids as strings; an option's id is its one-based position.
     */
    var answerList: Array<String>? = null
    var isValidate: Boolean = false

    lateinit var binding: MultiSelectBinding
    /**
     * Built once from mListOptions and then reused, so changing mListOptions after the first
     * generation has no effect.
     */
    var mListQuizMultiTypeModel: ArrayList<QuizMultiTypeModel> = ArrayList()
    var mListOptions: List<String>? = null
    enum class QuestionType { SINGLE_SELECT, MULTI_SELECT }

    private fun init(context: Context?) {
        binding = MultiSelectBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Changes the given model and returns that same model. With validation on, an id in answerList
     * is CORRECT whether or not it is selected; a selected id outside answerList is deselected and
     * marked WRONG; an unselected one gets NO_ANSWER. For example, with answerList ["2"] and
     * option 1 selected, option 1 becomes WRONG and is deselected, option 2 is CORRECT and option
     * 3 is NO_ANSWER.
     */
    private fun validateAnswerType(quizMultiTypeModel : QuizMultiTypeModel): QuizMultiTypeModel{
        var answerType: AnswerType
        when {
            answerList != null && isValidate -> {
                if (answerList?.contains(quizMultiTypeModel.id.toString()) == true) {
                    answerType = AnswerType.CORRECT
                } else {
                    if (quizMultiTypeModel.isSelected) {
                        quizMultiTypeModel.isSelected = false
                        answerType = AnswerType.WRONG
                    }else{
                        answerType = AnswerType.NO_ANSWER
                    }
                }
            }
            else -> {
                answerType = AnswerType.NO_ANSWER
            }
        }
        quizMultiTypeModel.isAnswer = answerType
        return quizMultiTypeModel
    }
    fun buildView(
        questionType : QuestionType,
        isLimit: Boolean,selectedItem: (selectionList: List<QuizMultiTypeModel>)->Unit
    )
    {
        binding.recyclerView.let {
            val itemList = mListQuizMultiTypeModel
            binding.recyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The listener passes every selection change to selectedItem and shows a bottom sheet
            // when the adapter reports that the limit is exceeded; isLimit, answerList and
            // isValidate go straight to the adapter.
            val adapter = QuizMultiChoiceTextAdapter(
                itemList, questionType, object : QuizMultiChoiceTextAdapter.OnItemSelectedListener {
                    override fun onItemSelected(selectedList: List<QuizMultiTypeModel>) {
                        selectedItem(selectedList)
                    }
                    override fun onLimitExceded() {
                        CustomBottomSheet(context).showBottomSheet(
                            context.getString(AppResources.string.quiz_multiselect_limit_title),
                            context.getString(AppResources.string.quiz_multiselect_limit_msg),
                            context.getString(AppResources.string.ok)
                        )
                    }
                }, isLimit, answerList, isValidate
            )
            binding.recyclerView.adapter = adapter
            // The text view is shown only in validate mode and is never hidden again here.
            if (isValidate) binding.textView.visibility = View.VISIBLE
        }
    }


    fun generateQuizMultiTypeModel(): List<QuizMultiTypeModel>{
        // An empty list means this is the first call: each option gets its index plus one as its
        // id, so the option at index 0 has id 1.
        if(mListQuizMultiTypeModel.size<1){
            mListOptions?.let {
                for (i in 0 until it.size) {
                    mListQuizMultiTypeModel.add(
                        validateAnswerType(
                            QuizMultiTypeModel(
                                i + 1,
                                it[i],
                                false,
                                AnswerType.NO_ANSWER
                            )
                        )
                    )
                }
            }
        }else{
            for (o in mListQuizMultiTypeModel){
                validateAnswerType(o)
            }
        }
        return mListQuizMultiTypeModel
    }
}
