/*
 * Supplies one page fragment per feed entry to a ViewPager2, choosing the fragment class from the
 * entry's nugget type string. The DisableScroll callback is passed to PDF pages, which call it
 * from onResume and onPause.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.renrirel.knownuggetssdk.modelClasses.feed.Feed

class AnnouncementPageAdapter(
    fragmentManager: FragmentActivity,
    val feedList: ArrayList<Feed>,
    val disableScroll: DisableScroll
) :
    FragmentStateAdapter(fragmentManager) {
    /**
     * Callback that the adapter and PDF pages use to tell the host to re-enable or disable
     * scrolling.
     */
    interface DisableScroll {
        fun onEnableScroll()
        fun onDisableScroll()
    }

    private fun togglePdfScroll(enable: Boolean) {
        if (enable) {
            disableScroll.onEnableScroll()
        } else {
            disableScroll.onDisableScroll()
        }
    }

    override fun createFragment(position: Int): Fragment {
        val f = feedList[position]
        // Each page creation re-enables scrolling first, so it is on until a PDF page disables it
        // again in its own onResume.
        togglePdfScroll(true)

        // Any type not listed falls back to MediaAnnouncementFragment, the same class used for
        // incident-text-only.
        return when (f.nugget.type) {
            "banner-image" -> ImageAnnouncementFragment(f.nugget)
            "pdf-only" -> PdfAnnouncementFragment(f.nugget, disableScroll)
            "incident-text-only" -> MediaAnnouncementFragment(f.nugget)
            "video-only" -> VideoAnnouncementFragment(f.nugget)
            else -> MediaAnnouncementFragment(f.nugget)
        }
    }

    override fun getItemCount(): Int {
        return feedList.size
    }
}
