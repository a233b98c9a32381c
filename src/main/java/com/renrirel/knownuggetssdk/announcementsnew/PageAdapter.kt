/*
 * Turns each feed entry into one pager page, choosing the fragment class from the nugget's type
 * string. The ScrollController lets swiping be switched on and off. Only the PDF page receives it,
 * and building any page turns swiping back on.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed

class PageAdapter(
    fragmentManager: FragmentActivity,
    private val feedList: ArrayList<Feed>,
    private val disableScroll: ScrollController
) : FragmentStateAdapter(fragmentManager) {

    /**
     * Implemented by the activity; the calls turn the pager's user input off and on.
     */
    interface ScrollController {
        fun disableInput()
        fun enableInput()
    }

    override fun getItemCount(): Int = feedList.size

    private fun setScollEnabled(value : Boolean){
        if (value) disableScroll.enableInput() else disableScroll.disableInput()
    }

    override fun createFragment(position: Int): Fragment {
        val currentFeed = feedList[position]
        // Every page creation turns swiping back on, so a lock set by a PDF page is lifted when
        // another page is built.
        setScollEnabled(true)
        return when (currentFeed.nugget.type) {
            "incident-text-only" -> MediaAnnouncementFragment(currentFeed.nugget)
            "banner-image" -> NuggetActionsView(currentFeed.nugget)
            "pdf-only" -> AnnouncementDetailFragment(currentFeed.nugget, disableScroll)
            "video-only" -> VideoNuggetFragment(currentFeed.nugget)
            else -> {
                // Unknown types use the same fragment as incident-text-only.
                MediaAnnouncementFragment(currentFeed.nugget)
            }
        }
    }

}
