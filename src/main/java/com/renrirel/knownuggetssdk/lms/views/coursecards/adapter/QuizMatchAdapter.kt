/*
 * Adapter for one column of the tap-to-match quiz, built on the same QuizDragNMatchModel items.
 * Each row frame is tagged with its model id and gets a fresh DragDropListener on every bind. A
 * click on a source row reports that id through onItemUnselect unless the adapter is validating.
 * Source rows show the right match dot and other rows the left one. In validate mode, rows get a
 * green background, and the dots of answered sources and of targets holding a sourceValue turn
 * into green correct circles.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.QuizDragNMatchModel
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import app.databinding.QuizMatchItemBinding

class QuizMatchAdapter(
    private var list: List<QuizDragNMatchModel>,
    private val isLeft: Boolean,
    private val itemSelectListener: ItemSelectListener,
    private val isValidate: Boolean
) :
    RecyclerView.Adapter<QuizMatchAdapter.QuizMatchViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Copies only the list, not the models, in the same way as the drag-drop adapter.
     */
    fun getList(): List<QuizDragNMatchModel> {
        return list.toMutableList()
    }

    fun unselectSource(id: String) {
        itemSelectListener.onItemUnselect(id)
    }

    override fun onBindViewHolder(holder: QuizMatchViewHolder, position: Int) {
        // Here the tag is the model id, not the "L"/"R" position form used by the drag-drop
        // adapter.
        holder.binding.frameLayout.tag = list[position].id
        holder.bind(list[position], itemSelectListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizMatchViewHolder {
        val binding =
            QuizMatchItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return QuizMatchViewHolder(
            binding,
            parent,
            isLeft,
            isValidate = isValidate
        )
    }

    class QuizMatchViewHolder(
        val binding: QuizMatchItemBinding,
        val parent: ViewGroup,
        isLeft: Boolean,
        val isValidate: Boolean
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the model from the latest bind; reading it before the first bind throws, because
         * it is lateinit.
         */
        lateinit var mQuizDragNMatchModel: QuizDragNMatchModel

        private fun bindImage(view: SimpleDraweeView, url: String?) {
            url?.let { imageUrl ->
                view.visibility = View.VISIBLE
                ImageLoaderUtils.setProgressiveImage(view, imageUrl)
            } ?: run {
                view.visibility = View.GONE
            }
        }

        /**
         * Unlike the drag-drop version, an empty string still shows the view; only null hides it.
         */
        private fun bindText(view: TextView, text: String?) {
            text?.let {
                view.visibility = View.VISIBLE
                view.text = text
            } ?: run {
                view.visibility = View.GONE
            }
        }

        fun bind(
            quizDragNMatchModel: QuizDragNMatchModel,
            itemSelectListener: ItemSelectListener
        ) {
            this.mQuizDragNMatchModel = quizDragNMatchModel
            binding.frameLayout.setOnDragListener(DragDropListener())
            // Only source rows react to a tap, and only when not validating: they report their own
            // id.
            binding.frameLayout.setOnClickListener {
                if (quizDragNMatchModel.isSource && !isValidate) {
                    itemSelectListener.onItemUnselect(quizDragNMatchModel.id)
                }
            }
            bindText(binding.text, quizDragNMatchModel.text)
            bindImage(binding.imageOption, quizDragNMatchModel.imageUrl)

            // Only the dot for this row's side is made VISIBLE here.
            if (quizDragNMatchModel.isSource) {
                // right side
                binding.matchDotRight.visibility = View.VISIBLE
            } else {
                // left side
                binding.matchDotLeft.visibility = View.VISIBLE
            }

            if (isValidate) {
                parent.context?.getDrawable(R.drawable.lms_quiz_option_green_bg)
                    ?.also {
                        binding.frameLayout?.background = it
                    }
                // In validate mode, an answered source's right dot becomes the green correct
                // circle.
                if (quizDragNMatchModel.isAnswered) {
                    binding.matchDotRight.setImageDrawable(
                        parent.resources.getDrawable(
                            R.drawable.stroke_green_correct_circle,
                            null
                        )
                    )
                }

                // A target that holds a placed source gets the green circle on its left dot.
                quizDragNMatchModel.sourceValue?.let {
                    binding.matchDotLeft.setImageDrawable(
                        parent.resources.getDrawable(
                            R.drawable.stroke_green_correct_circle,
                            null
                        )
                    )
                }
            }
        }
    }

    interface ItemSelectListener {
        fun onItemUnselect(id: String)
        fun onItemDropped()
    }
}
