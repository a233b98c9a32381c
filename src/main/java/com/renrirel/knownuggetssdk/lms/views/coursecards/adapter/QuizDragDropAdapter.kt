/*
 * Adapter for one column of the drag-and-drop quiz: with isLeft set it shows draggable sources,
 * otherwise drop slots. Each row root is tagged "L" or "R" plus its position, and each row frame
 * uses this adapter as its touch listener and gets a fresh DragDropListener on every bind.
 * Pressing a left row starts a system drag that carries the touched view as local state. After a
 * drop, DragDropListener changes the shared models and calls updateList, which passes
 * onItemDropped on to the ItemSelectListener. With isValidate set, touches and slot clicks do
 * nothing, and filled slots take the correct-answer style.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.adapter

import android.content.ClipData
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizDragNMatchModel
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import databinding.QuizDragDropItemBinding

class QuizDragDropAdapter(
    private var list: List<QuizDragNMatchModel>,
    private val isLeft: Boolean,
    private val itemSelectListener: ItemSelectListener,
    private val isValidate: Boolean
) :
    RecyclerView.Adapter<QuizDragDropAdapter.QuizDragDropViewHolder>(), View.OnTouchListener {

    val dragInstance = DragDropListener()

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns a new list holding the same model objects, so callers that change items change this
     * adapter's data, while a new list takes effect only through updateList.
     */
    fun getList(): List<QuizDragNMatchModel> {
        return list.toMutableList()
    }

    /**
     * Consuming ACTION_DOWN on a left row is what starts the drag; right rows return false so
     * their click handler (clearing a slot) still fires.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (isValidate) return false
        return if (event?.action == MotionEvent.ACTION_DOWN) {
            if (isLeft) {
                // The clip is left empty because the dragged view itself travels as the local
                // state that DragDropListener reads.
                val data = ClipData.newPlainText("", "")
                val shadowBuilder = View.DragShadowBuilder(v)

                // startDragAndDrop exists from API 24 (N); older devices use the deprecated
                // startDrag with the same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    v?.startDragAndDrop(data, shadowBuilder, v, 0)
                } else if (v != null) {
                    @Suppress("DEPRECATION")
                    v.startDrag(data, shadowBuilder, v, 0)
                }

                return true
            } else {
                false
            }
        } else {
            false
        }
    }

    fun unselectSource(id: String) {
        itemSelectListener.onItemUnselect(id)
    }

    /**
     * Replaces the list and rebinds only one row; e.g. after a drop into slot 3, only row 3 of the
     * right list is rebound.
     */
    fun updateList(list: List<QuizDragNMatchModel>, positionSource: Int) {
        this.list = list
        notifyItemChanged(positionSource)
        itemSelectListener.onItemDropped()
    }

    override fun onBindViewHolder(holder: QuizDragDropViewHolder, position: Int) {
        // The position tag is what DragDropListener parses, so the letter must stay first and the
        // digits follow it.
        holder.binding.root?.tag = if (isLeft) "L$position" else "R$position"
        holder.binding.frameLayout?.setOnTouchListener(this)
        holder.bind(list[position], itemSelectListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizDragDropViewHolder {
        val binding =
            QuizDragDropItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return QuizDragDropViewHolder(
            binding,
            parent, isLeft, isValidate = isValidate
        )
    }

    /**
     * Styling that depends only on the side is done once per holder: right-side slots get the grey
     * background and black text.
     */
    class QuizDragDropViewHolder(
        val binding: QuizDragDropItemBinding,
        val parent: ViewGroup,
        isLeft: Boolean,
        val isValidate: Boolean
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            if (!isLeft) {

                parent.context?.getDrawable(R.drawable.dag_n_drop_grey_background)
                    ?.also {
                        binding.frameLayout?.background = it
                    }

                parent.context?.getColor(R.color.colorBlack)?.also {
                    binding.text?.setTextColor(it)
                }
            }
        }

        /**
         * Only a null url hides the image; any other value is shown and handed to the progressive
         * loader.
         */
        private fun bindImage(view: SimpleDraweeView, url: String?) {
            url?.let { imageUrl ->
                view.visibility = View.VISIBLE
                ImageLoaderUtils.setProgressiveImage(view, imageUrl)
            } ?: run {
                view.visibility = View.GONE
            }
        }

        /**
         * Hides the view for both null and empty text.
         */
        private fun bindText(view: TextView, text: String?) {
            text?.let {
                if (it.isNotEmpty()) {
                    view.visibility = View.VISIBLE
                    view.text = text
                } else {
                    view.visibility = View.GONE
                }
            } ?: run {
                view.visibility = View.GONE
            }
        }

        fun bind(
            quizDragNMatchModel: QuizDragNMatchModel,
            itemSelectListener: ItemSelectListener
        ) {
            // A new DragDropListener per bind gives each row its own isDropped flag, fresh after
            // every rebind.
            binding.frameLayout.setOnDragListener(DragDropListener())
            binding.frameLayout.setOnClickListener {
                if (!isValidate) {
                    // Tapping a filled slot clears its sourceValue and reports the removed
                    // source's id; nothing is redrawn in this lambda.
                    if (!quizDragNMatchModel.isSource) {
                        quizDragNMatchModel.sourceValue?.let {
                            val id = it.id
                            quizDragNMatchModel.sourceValue = null
                            itemSelectListener.onItemUnselect(id)
                        }
                    }
                }
            }
            bindText(binding.text, quizDragNMatchModel.text)
            bindImage(binding.ivImageOption, quizDragNMatchModel.imageUrl)

            // INVISIBLE rather than GONE keeps the answered source's space, so the other rows do
            // not move.
            if (quizDragNMatchModel.isAnswered) {
                binding.frameLayout.visibility = View.INVISIBLE
            } else {
                binding.frameLayout.visibility = View.VISIBLE
            }
            // A filled slot shows the placed source's text and image in answerFrame and hides its
            // own text; in validate mode that frame gets the correct-answer background and white
            // text.
            quizDragNMatchModel.sourceValue?.let {
                binding.answerFrame.visibility = View.VISIBLE
                binding.text.visibility = View.GONE
                bindText(binding.textA, it.text)
                bindImage(binding.ivImageOptionA, it.imageUrl)

                if (isValidate) {
                    parent.context?.getDrawable(R.drawable.lms_quiz_overlay_correct_bg)
                        ?.also {
                            binding.answerFrame?.background = it
                        }

                    parent.context?.getColor(R.color.colorWhite)?.also {
                        binding.textA?.setTextColor(it)
                    }
                }
            } ?: run {
                binding.answerFrame.visibility = View.GONE
            }
        }
    }

    interface ItemSelectListener {
        fun onItemUnselect(id: String)
        fun onItemDropped()
    }
}
