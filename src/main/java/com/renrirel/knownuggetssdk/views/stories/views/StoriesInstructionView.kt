/*
 * Shows a four-page instruction walkthrough for stories and tells its host when the user dismisses
 * it. Every constructor runs init, which inflates the pager layout into this view, fills the pager
 * from a fixed list and wires the buttons. Swiping is turned off, so pages change only through the
 * next, arrow and previous handlers, and these all go through showPage. showPage moves the pager
 * and toggles which buttons are visible. Skip and got it both end in instructionCallBack, which
 * the host must set in order to be told.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.databinding.InstructionPagerBinding
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.stories.InstructionDataModel

class StoriesInstructionView : ConstraintLayout {
    var binding: InstructionPagerBinding? = null
    /**
     * The host sets this after construction. While it is null, skip and got it do nothing.
     */
    var instructionCallBack: InstructionCallBack? = null

    constructor(context: Context) : super(context) {
        this.init(
            context, null
        )
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.init(
            context, attrs
        )
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        this.init(
            context, attrs
        )
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Passing true as the last argument adds the inflated layout as children of this
        // ConstraintLayout.
        binding = InstructionPagerBinding.inflate(LayoutInflater.from(context), this, true)

        setupViewPager()
        setupClickListeners()
    }

    private fun setupViewPager() {
        val instructionList: ArrayList<InstructionDataModel> = createInstructionList()

        binding?.vpInstContainer?.apply {
            // StoriesActivity restores no saved page fragment, so the pager's saved pages are not
            // restored either.
            setSaveFromParentEnabled(false)
            // The view's context must be a FragmentActivity, or this cast throws while the view is
            // being built.
            adapter = StoriesInstructionPageAdapter(this@StoriesInstructionView.context as FragmentActivity, instructionList)
        }

        binding?.let {
            // Links the tab strip to the pager, giving one tab per page that follows the current
            // page. Nothing is linked until attach runs.
            TabLayoutMediator(it.tlInst, it.vpInstContainer) {
                    tab: TabLayout.Tab, position: Int ->
                configureTab(tab, position)
            }.attach()
        }
    }

    private fun setupClickListeners() {
        // Skip and got it both lead to the same close callback.
        binding?.tvInstSkip?.setOnClickListener { onCloseClick(this, it) }
        binding?.tvInstGotit?.setOnClickListener { onCloseButtonClick(this, it) }
        binding?.tvInstNext?.setOnClickListener { onNextPageClick(this, it) }
        binding?.ibInstRight?.setOnClickListener { onNextButtonClick(this, it) }
        binding?.ibInstLeft?.setOnClickListener { onPreviousButtonClick(this, it) }

        // With swiping off, the button handlers are the only way to change pages. This keeps
        // button visibility in step with the page.
        binding?.vpInstContainer?.isUserInputEnabled = false
    }

    /**
     * Tabs get no text or icon, so the strip only marks the current position.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) = Unit

    private fun onCloseClick(view: StoriesInstructionView, clickedView: View) {
        view.instructionCallBack?.onInstructionClose()
    }

    private fun onCloseButtonClick(view: StoriesInstructionView, clickedView: View) {
        view.instructionCallBack?.onInstructionClose()
    }

    /**
     * Requests currentItem plus one; for example, on page 1 it asks for page 2.
     */
    private fun onNextPageClick(view: StoriesInstructionView, clickedView: View) {
        val viewPager: ViewPager2? = view.binding?.vpInstContainer
        view.showPage(viewPager!!.currentItem + 1)
    }

    private fun onNextButtonClick(view: StoriesInstructionView, clickedView: View) {
        val viewPager: ViewPager2? = view.binding?.vpInstContainer
        view.showPage(viewPager!!.currentItem + 1)
    }

    /**
     * On the first page this requests -1, and showPage then takes its else branch.
     */
    private fun onPreviousButtonClick(view: StoriesInstructionView, clickedView: View) {
        val viewPager: ViewPager2? = view.binding?.vpInstContainer
        view.showPage(viewPager!!.currentItem - 1)
    }


    /**
     * The visibility check uses the requested position, not the page the pager ends on. With four
     * pages, index 3 is the last one. Moving from 2 to 3 hides next, skip and the right arrow and
     * shows got it, and moving back to 2 restores them. The left arrow is never hidden here. Init
     * never calls this, so until the first press the buttons appear as the inflated layout sets
     * them.
     */
    private fun showPage(pagePosition: Int) {
        binding?.vpInstContainer?.setCurrentItem(pagePosition)

        // Past the third page only the "got it" button is shown
        if (pagePosition > 2) {
            binding?.tvInstNext?.visibility = INVISIBLE
            binding?.tvInstSkip?.visibility = INVISIBLE
            binding?.ibInstRight?.visibility = INVISIBLE
            binding?.tvInstGotit?.visibility = VISIBLE

        } else {
            binding?.tvInstNext?.visibility = VISIBLE
            binding?.tvInstSkip?.visibility = VISIBLE
            binding?.ibInstRight?.visibility = VISIBLE
            binding?.tvInstGotit?.visibility = INVISIBLE
        }
    }

    /**
     * Builds the page models in display order, each from a drawable id, a title string id and a
     * message string id. The threshold of 2 in showPage assumes exactly four entries, so adding or
     * removing pages means changing that number too.
     */
    private fun createInstructionList(): ArrayList<InstructionDataModel> {
        val list: ArrayList<InstructionDataModel> = arrayListOf()
        list.add(
            InstructionDataModel(
                R.drawable.kn_iv_stories_instruction_a,
                R.string.stories_inst_title_a, R.string.stories_inst_disc_a
            )
        )
        list.add(
            InstructionDataModel(
                R.drawable.kn_iv_stories_instruction_b,
                R.string.stories_inst_title_b, R.string.stories_inst_disc_b
            )
        )
        list.add(
            InstructionDataModel(
                R.drawable.kn_iv_stories_instruction_d,
                R.string.stories_inst_title_c, R.string.stories_inst_disc_c
            )
        )
        list.add(
            InstructionDataModel(
                R.drawable.kn_iv_stories_instruction_c,
                R.string.stories_inst_title_d, R.string.stories_inst_disc_d
            )
        )
        return list
    }

    /**
     * The host implements this to dismiss the walkthrough.
     */
    interface InstructionCallBack {
        fun onInstructionClose()
    }
}
