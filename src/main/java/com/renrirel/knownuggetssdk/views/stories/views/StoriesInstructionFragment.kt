/*
 * Displays one page of the stories instruction pager. A caller hands in the model through
 * setInstructionData before the fragment is shown. onCreateView inflates the item layout.
 * onViewCreated then resolves the model's message and title string ids and its drawable id against
 * the context's resources. If no model was set, each of the three views is given null.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.InstructionItemBinding
import com.renrirel.knownuggetssdk.modelClasses.stories.InstructionDataModel

class StoriesInstructionFragment : Fragment() {
    /**
     * Set in onCreateView. While it is still null, bindInstructionContent does nothing.
     */
    var binding: InstructionItemBinding? = null
    var instructionData: InstructionDataModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = InstructionItemBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindInstructionContent()
    }

    private fun bindInstructionContent() {
        binding?.let {
            it.instructionDesc.text = instructionData?.let { data ->
                requireContext().resources.getString(data.message)
            }
            it.instructionTitle.text = instructionData?.let { data ->
                requireContext().resources.getString(data.title)
            }
            it.instructionImage.setImageDrawable(
                instructionData?.let { data -> requireContext().resources.getDrawable(data.drawable) })
        }
    }

    /**
     * Returns this so a caller can create and fill a fragment in one expression, as the page
     * adapter does.
     */
    fun setInstructionData(instructionData: InstructionDataModel): StoriesInstructionFragment {
        this.instructionData = instructionData
        return this
    }
}
