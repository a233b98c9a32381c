/*
 * Shows a single mcq poll as a popup laid over a story card. showInteraction reads the question
 * and options from the interaction content and inflates the popup. It fills a RecyclerView whose
 * rows either highlight a saved answer or accept a click. The popup is then added to viewGroup and
 * placed using the same fit scaling as the hotspot code. A companion flag shared by every instance
 * lets only the first click through until showInteraction runs again.
 */
package com.renrirel.knownuggetssdk.stories.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.StoriesPollsMcqItemBinding
import app.databinding.StoriesPollsPopupBinding
import com.renrirel.knownuggetssdk.lms.views.coursecards.model.Coordinates
import com.renrirel.knownuggetssdk.modelClasses.stories.CardInteractions
import com.renrirel.knownuggetssdk.modelClasses.stories.Dimension

class StoriesPollsInteraction(private val context: Context,
                              private val viewGroup: ViewGroup,
                              private val interactionPolls: String,
                              private val interActionCallback: StoriesInteractionHelper.InteractionCallback )
{
    companion object {
        const val hiddenVisibility = View.GONE
        /**
         * Process-wide flag shared by all polls: the first option click sets it, and any later
         * showInteraction clears it.
         */
        var lockForMcq: Boolean = false
    }

    fun showInteraction(
        cardInteractions: CardInteractions,
        dottedPointCoordinates: Coordinates?,
        parentDimension: Coordinates?
    ) {
        // Requires content to hold a String under "ques" and a list of strings under "ops"; the
        // casts throw otherwise.
        val content: String = cardInteractions.content["ques"] as String
        val ops = cardInteractions.content["ops"] as ArrayList<String>
        addPollView(content, ops, cardInteractions.dim, dottedPointCoordinates, parentDimension)
        // Clears the lock after the view is added, so clicks on this or any other poll are
        // accepted again.
        lockForMcq = false
    }

    private fun addPollView(questionContent: String?,
                            optionsContent: ArrayList<String>,
                            dimension: Dimension?,
                            dottedPointCoordinates: Coordinates?,
                            parentDimension: Coordinates?
    ) {
        // Inflated without a parent, so root has no layout params until addView assigns default
        // ones.
        val pollBinding: StoriesPollsPopupBinding = StoriesPollsPopupBinding.inflate(LayoutInflater.from(context))

        with(pollBinding){

            title.text = questionContent

            // A null or empty question hides the title row instead of showing a blank one.
            if (questionContent.isNullOrEmpty()) {
                title.visibility = hiddenVisibility
            }

            pollsList.adapter = PollOptionsAdapter(optionsContent, interactionPolls, interActionCallback)

        }

        // Adding the view must come before positionView, which writes root.layoutParams.width and
        // would fail on null params.
        viewGroup.addView(pollBinding.root)

        dimension?.let {
            positionView(dottedPointCoordinates, it, parentDimension, pollBinding.root)
        }

    }

    /**
     * Applies the scale and centering offsets from scaleCoordinates to the view itself. For
     * example, with scale 2 and extraOffset 120, a dim of x=100, y=200, width=300 places root at
     * (200,280) with width 600. The height is left to the layout.
     */
    private fun positionView(
        dottedPointCoordinates: Coordinates?,
        dimension: Dimension,
        parentDimension: Coordinates?,
        root: View
    ) {
        val originalHeight = (parentDimension?.y?.toDouble() ?: 0.0)
        val originalWidth = (parentDimension?.x?.toDouble() ?: 0.0)
        val currentHeight = (dottedPointCoordinates?.y?.toDouble() ?: 0.0)
        val currentWidth = (dottedPointCoordinates?.x?.toDouble() ?: 0.0)

        var currentScale = originalWidth / currentWidth
        val frameScale = originalHeight / currentHeight

        var extraOffset = 0.0
        var extraWidth = 0.0

        if(currentScale > frameScale) {
            extraOffset = (currentScale*currentHeight - originalHeight)/2
        } else {
            extraWidth = (frameScale*currentWidth - originalWidth)/2
            currentScale = frameScale
        }

        root.x = ((dimension.x) * (currentScale) - extraWidth).toFloat()
        root.y = ((dimension.y) * (currentScale) - extraOffset).toFloat()
        // The width is truncated to an integer before scaling and again after.
        root.layoutParams.width = ((dimension.width.toInt()) * (currentScale)).toInt()
    }

    /**
     * Creates one row per option string and passes the saved answer and the callback to every row.
     */
    class PollOptionsAdapter(
        private val options: ArrayList<String>,
        private val interactionPolls: String,
        private val interActionCallback: StoriesInteractionHelper.InteractionCallback
    ) : RecyclerView.Adapter<PollOptionViewHolder>() {

        override fun getItemCount(): Int = options.size

        override fun onBindViewHolder(holder: PollOptionViewHolder, position: Int) {
            val option = options[position]
            holder.bindOption(option, position, interactionPolls, interActionCallback)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionViewHolder {
            val binding = StoriesPollsMcqItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return PollOptionViewHolder(binding)
        }

    }

    class PollOptionViewHolder(
        private val viewBinding: StoriesPollsMcqItemBinding) : RecyclerView.ViewHolder(viewBinding.root)
    {
        fun bindOption(
            option: String,
            position: Int,
            interactionPolls: String,
            interActionCallback: StoriesInteractionHelper.InteractionCallback
        ) {
            viewBinding.titleText.text = option
            // A non-empty saved answer makes the poll read-only: only the matching row is selected
            // and no click listeners are set. A non-numeric value is printed and no row is
            // selected.
            if(interactionPolls.isNotEmpty())
            {
                try {
                    if(interactionPolls.toInt() == position)
                    {
                        viewBinding.titleText.isSelected = true
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                }
            }else
            {
                viewBinding.titleText.setOnClickListener {
                    onOptionClicked(this, interActionCallback, position, option, it)
                }
            }

        }

        private fun onOptionClicked(holder: PollOptionViewHolder,
                                    interActionCallback: StoriesInteractionHelper.InteractionCallback,
                                    position: Int,
                                    option: String,
                                    it: View) {
           // The first click anywhere marks its row, sets the shared lock and calls the callback.
           // Later clicks are ignored until the lock is cleared.
           if(!lockForMcq) {
               holder.viewBinding.titleText.isSelected = true
               lockForMcq = true
               interActionCallback.onOptionSelected(position, option)
           }
        }
    }

}
