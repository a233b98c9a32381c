/*
 * Supplies ViewPager2 with one StoriesInstructionFragment per model in the given list, in list
 * order, so the page count equals the list size.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renrirel.knownuggetssdk.modelClasses.stories.InstructionDataModel

class StoriesInstructionPageAdapter(
    fragmentActivity: FragmentActivity,
    private val instructionList: List<InstructionDataModel>
) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = instructionList.size

    /**
     * Makes a new fragment on each call and gives it the model at position; for example, position
     * 2 gets the third entry.
     */
    override fun createFragment(position: Int): Fragment {
        val fragment: StoriesInstructionFragment = StoriesInstructionFragment()
        return fragment.setInstructionData(instructionList[position])
    }
}
