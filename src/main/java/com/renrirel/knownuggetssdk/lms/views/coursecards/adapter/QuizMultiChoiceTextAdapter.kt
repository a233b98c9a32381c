/*
 * Backs a RecyclerView list of quiz options and turns taps into selection changes. Each bound view
 * holder gets onSelectItemClicked as its click callback. That method updates isSelected on the
 * shared models and collects every selected model. It then either reports that list to the
 * listener or, when isLimit is set and the selection is larger than answerList, undoes the tap and
 * reports the limit instead. Any handled tap ends in notifyDataSetChanged, so every row rebinds
 * from the models. Taps are ignored while isValidate is true or holdSelection is set.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.adapter

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.QuizMultiSelectTextBinding
import com.renrirel.knownuggetssdk.lms.views.coursecards.MultiChoiceCardView.QuestionType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizMultiTypeModel

class QuizMultiChoiceTextAdapter(
    private val listQuizMultiTypeModel: List<QuizMultiTypeModel>,
    private val questionType: QuestionType,
    val onItemSelectedListener: OnItemSelectedListener,
    private val isLimit: Boolean,
    val answerList: Array<String>?,
    val isValidate: Boolean
) : RecyclerView.Adapter<QuizMultiSelectTextViewHolder>() {
    /**
     * Set for 3000 ms after each single-select tap; while it is true, onSelectItemClicked ignores
     * taps.
     */
    var holdSelection = false
    private fun selectOptionOnType(
        quizMultiTypeModel: QuizMultiTypeModel,
        isSelected: Boolean
    ) {
        if (questionType == QuestionType.MULTI_SELECT) {
            quizMultiTypeModel.isSelected = isSelected
        } else {
            // In single-select, the tapped model becomes selected and every other one is cleared,
            // whatever isSelected says.
            for (work in listQuizMultiTypeModel) {
                work.isSelected = work==quizMultiTypeModel
            }
        }
    }
    private fun startSingleSelectHandler(){
        holdSelection=true
        Handler(Looper.getMainLooper()).postDelayed({
           holdSelection=false
        }, 3000)


    }

    private fun validateOptionLimit(selectedItem: List<QuizMultiTypeModel>): Boolean {
        // For example, with two entries in answerList and isLimit true, a third selection returns
        // true; a null answerList never limits.
        return answerList != null && isLimit && selectedItem.size > answerList.size
    }

    override fun getItemCount(): Int {
        return listQuizMultiTypeModel.size
    }

    fun onSelectItemClicked(quizMultiTypeModel: QuizMultiTypeModel, isSelected: Boolean) {
        if(!isValidate&&!holdSelection) {
            if (questionType == QuestionType.SINGLE_SELECT) {
                startSingleSelectHandler()
            }
            selectOptionOnType(quizMultiTypeModel, isSelected)

            val selectedItem = ArrayList<QuizMultiTypeModel>()
            for (pollWorks in listQuizMultiTypeModel) {
                if (pollWorks.isSelected) {
                    selectedItem.add(pollWorks)
                }
            }

            if (validateOptionLimit(selectedItem)) {
                // In multi-select this restores the selection as it was before the tap.
                quizMultiTypeModel.isSelected = false
                onItemSelectedListener.onLimitExceded()
                notifyDataSetChanged()

            } else {
                onItemSelectedListener.onItemSelected(selectedItem)
                notifyDataSetChanged()

            }
        }
    }

    override fun onBindViewHolder(holder: QuizMultiSelectTextViewHolder, position: Int) {
        holder.bindView(
            listQuizMultiTypeModel[position],
            this::onSelectItemClicked,
            questionType
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizMultiSelectTextViewHolder {
        val rootViewBinding = QuizMultiSelectTextBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return QuizMultiSelectTextViewHolder(rootViewBinding)
    }
    interface OnItemSelectedListener {
        fun onItemSelected(selectedItem: List<QuizMultiTypeModel>)
        fun onLimitExceded()
    }
}
