/*
 * Binds one quiz option model to a row's quizView. It sets the option text and shows the selection
 * as a checkbox for multi-select or as a plain selected state otherwise. It also shows or clears
 * the correct-answer overlay based on isAnswer. A tap passes the model and the negation of its
 * current isSelected to the callback, which the adapter supplies as its onSelectItemClicked.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.adapter

import androidx.recyclerview.widget.RecyclerView
import databinding.QuizMultiSelectTextBinding
import com.renrirel.knownuggetssdk.lms.views.coursecards.MultiChoiceCardView.QuestionType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.AnswerType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizMultiTypeModel

class QuizMultiSelectTextViewHolder(private val rootViewBinding: QuizMultiSelectTextBinding) :
    RecyclerView.ViewHolder(rootViewBinding.root) {

    fun bindView(
        quizMultiTypeModel: QuizMultiTypeModel,
        onItemSelected: (QuizMultiTypeModel, Boolean) -> Unit,
        questionType: QuestionType
    ) {
        rootViewBinding.quizView.setQuizContent(
            quizMultiTypeModel.questionText
        )
        setSelected(quizMultiTypeModel.isSelected, questionType)
        if (quizMultiTypeModel.isAnswer == AnswerType.CORRECT) {
            rootViewBinding.quizView.setOverLayQuizAnswer(
                true,
                (questionType == QuestionType.MULTI_SELECT)
            )
        } else {
            rootViewBinding.quizView.clearOverLayQuizAnswer(
                (questionType == QuestionType.MULTI_SELECT)
            )
        }

        // The listener is replaced on each bind, so a recycled row reports the model it now shows.
        rootViewBinding.quizView.setOnClickListener {
            onItemSelected.invoke(
                quizMultiTypeModel,
                !quizMultiTypeModel.isSelected
            )
        }

    }

    fun setSelected(isSelected: Boolean, questionType: QuestionType) {
        if (questionType == QuestionType.MULTI_SELECT) {
            rootViewBinding.quizView.setQuizSelectedCheckBox(isSelected)
        } else {
            rootViewBinding.quizView.setQuizSelected(isSelected)
        }
    }

}
