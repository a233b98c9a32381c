/*
 * Shows a match-the-following quiz as two vertical lists: source options on the left and shuffled
 * destination slots on the right. Callers fill both lists with generateQuizDragNDropModel, can
 * restore or grade dropped pairs with generateQuizDragNDropModelExisting, and then call build to
 * attach adapters. isValidate must be set before those calls, because grading and adapter creation
 * read it. The adapter reports drops and unselects back through ItemSelectListener, and both paths
 * pass the destination list to updateListener.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.MatchTheFollowingBinding
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.coursecards.adapter.QuizDragDropAdapter
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.AnswerType
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizDragNMatchModel

class DragDropCardView : RelativeLayout, QuizDragDropAdapter.ItemSelectListener {
    /**
     * Source options in map iteration order. Each model's id is the key of the entry it came from.
     */
    val optionSourceList: ArrayList<QuizDragNMatchModel> = arrayListOf()
    /**
     * Destination slots. A slot and its correct source share one id, and a slot's sourceValue
     * holds the source dropped onto it, if any.
     */
    val optionDestinationList: ArrayList<QuizDragNMatchModel> = arrayListOf()
    lateinit var binding: MatchTheFollowingBinding
    /**
     * When true, build retitles the view, adapters receive the flag, and no drag listener is
     * attached.
     */
    var isValidate : Boolean = false
    var updateListener: UpdateListener? = null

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


    private fun init(context: Context?) {
        // This runs from every constructor, so binding is ready before any other method.
        binding = MatchTheFollowingBinding.inflate(LayoutInflater.from(context), this, true)

        binding.answerView.visibility = GONE

    }

    /**
     * Only map values become models, and any other value is skipped. noPair receives whether the
     * same entry also holds the other side.
     */
    private fun setValue(value : Any?, isSource : Boolean, id:String, noPair: Boolean) {
        if (value is HashMap<*, *>) {
            val model = QuizDragNMatchModel(
                id,
                value["text"] as String?,
                value["imgUrl"] as String?,
                isSource,
                null,
                AnswerType.NO_ANSWER,
                false,
                null,
                noPair
            )
            if (isSource) {
                optionSourceList.add(model)
            } else {
                optionDestinationList.add(model)
            }
        }
    }

    fun build() {
        init(binding.recyclerView1, optionSourceList,true)
        init(binding.recyclerView2, optionDestinationList,false)
        if (isValidate)
            binding.titleText.text  = context.resources.getString(AppResources.string.lms_correct_answer)
    }

    /**
     * Each entry key becomes the id of both its source and its dest model, and grading later
     * matches on that id. An entry with only one side yields an option with no partner.
     */
    fun generateQuizDragNDropModel(values: HashMap<*, *>) {
        values.entries.forEach{ entry ->
            if (entry.value is HashMap<*, *>) {
                val value = entry.value as HashMap<*, *>
                value["source"]?.let { source ->
                    setValue(source, true, entry.key as String, value.containsKey("dest"))

                }
                value["dest"]?.let {
                    setValue(it, false, entry.key as String, value.containsKey("source"))

                }
            }
        }
        // Shuffled so the right column does not line up with the left. The order differs on each
        // call.
        optionDestinationList.shuffle()
    }

    fun generateQuizDragNDropModelExisting() {
        if (isValidate) {
            optionDestinationList.forEach { dataSet ->
                val sourceData = optionSourceList.filter {
                    it.id == dataSet.id
                }.firstOrNull()
                // If nothing was dropped here, the slot is WRONG when a correct source exists and
                // NO_ANSWER when the slot has no partner.
                if (dataSet.sourceValue == null) {
                    if (sourceData != null) {
                        dataSet.answerType = AnswerType.WRONG
                    } else {
                        dataSet.answerType = AnswerType.NO_ANSWER
                    }
                } else
                {
                    // For example, slot "a" holding dropped source "b" is WRONG, while holding "a"
                    // is CORRECT.
                    if (dataSet.id == dataSet.sourceValue?.id ) {
                        dataSet.answerType = AnswerType.CORRECT

                    } else {
                        dataSet.answerType = AnswerType.WRONG
                    }
                }
                // This is overwritten only after grading, so the slot then shows its correct
                // source. Swapping the order would grade every slot that has a partner as CORRECT.
                dataSet.sourceValue = sourceData
                sourceData?.isAnswered = true
            }
        } else {
            // Restores an earlier attempt by marking each source already dropped on some slot as
            // answered.
            val dest = optionDestinationList.filter {
                it.sourceValue != null
            }

            dest.forEach { destinationValue ->
                val sourceData = optionSourceList.filter {
                    it.id == destinationValue.sourceValue?.id
                }.firstOrNull()
                sourceData?.isAnswered = true
            }
        }
    }

    override fun onItemDropped(){
        updateListener?.onItemUpdated(optionDestinationList)
    }

    /**
     * Frees the source with this id, rebuilds both lists with new adapters, and reports the
     * change.
     */
    override fun  onItemUnselect(id:String){
        val sourceData = optionSourceList.filter {
            it.id == id
        }.firstOrNull()
        sourceData?.isAnswered = false
        build()
        onItemDropped()
    }

    /**
     * Each call replaces the adapter, so build can be repeated. isValidate is read at this point,
     * not afterward.
     */
    private fun init(recyclerView: RecyclerView, list: List<QuizDragNMatchModel>, isLeft:Boolean) {
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.VERTICAL,
            false
        )
        val adapter = QuizDragDropAdapter(list,isLeft,this,isValidate)
        recyclerView.adapter = adapter
        if (!isValidate)
            recyclerView.setOnDragListener(adapter.dragInstance)
    }

    interface UpdateListener{
        fun onItemUpdated(destinationList: ArrayList<QuizDragNMatchModel>)
    }
}
