/*
 * Feeds a ViewPager2 with one StoriesCardFragment per card, and every fragment shares the same
 * callbacks and story key.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesCard

/**
 * Injects Data into the viewpagers
 */
class StoriesCardViewPageAdapter(
    fragmentActivity: StoriesFragment,
    private val storiesCardList: List<StoriesCard>,
    private val storiesCardCallback: StoriesCardFragment.StoriesCardCallbacks,
    private val key: String?
) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int = storiesCardList.size

    /**
     * Each call builds a new fragment and hands it the card at that position.
     */
    override fun createFragment(position: Int): Fragment = StoriesCardFragment().setStoryFeedDataAndInterface(storiesCardList[position], storiesCardCallback, key)
}
