/*
 * Fills the stories ViewPager2 with one StoriesFragment per entry of
 * StoryDataHolder.storiesFeedList. Each fragment gets its own feed and the shared listener.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder

class StoriesViewPageAdapter(
    fragmentActivity: StoriesActivity, private val storiesListener: StoriesFragment.StoriesListener
) : FragmentStateAdapter(fragmentActivity) {

    override fun createFragment(position: Int): Fragment {
        val fragment = StoriesFragment()
        // Read from the shared list when the fragment is created, so position must still be in
        // range when the pager asks.
        val storyFeed = StoryDataHolder.storiesFeedList[position]

        return fragment.setStoryFeedDataAndListener(storyFeed, storiesListener)
    }

    override fun getItemCount(): Int {
        return StoryDataHolder.storiesFeedList.size
    }
}
