/*
 * Shows feed announcements as swipeable pages in a ViewPager2 and opens at the index given in the
 * POSITION extra. Callers load the feeds through setFeedToAnnouncement before starting it, because
 * the list lives in a companion field shared by every instance rather than in the intent. The
 * adapter can switch swiping off and on through the ScrollController callbacks, which set the
 * pager's user input flag.
 */
package com.renrirel.knownuggetssdk.announcementsnew

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import app.databinding.ViewPagerBinding
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed

@StabilityInferred(parameters = 0)
class AnnouncementV2Activity : AppCompatActivity() {

    lateinit var binding: ViewPagerBinding
    lateinit var pageAdapter: PageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        // The pages take their nugget through constructor arguments, which the fragment manager
        // cannot restore, so no saved fragment is restored; setupViewPager builds them again.
        super.onCreate(null)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_announcement_v2)
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View?>(android.R.id.content)
        ) { v: View?, insets: WindowInsetsCompat? ->
            val systemBars = insets!!.getInsets(WindowInsetsCompat.Type.systemBars())
            // Edge to edge lets content draw under the system bars, so the root is padded by their
            // insets; the insets are returned unconsumed so children still get them.
            v!!.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        setupViewPager()
    }

    private fun setupViewPager(){
        // With no extra the pager opens at page 0.
        val position = intent.getIntExtra("POSITION", 0)
        pageAdapter = PageAdapter(this, feeds, object : PageAdapter.ScrollController {
            override fun disableInput() {
                binding.viewPager.isUserInputEnabled = false
            }

            override fun enableInput() {
                binding.viewPager.isUserInputEnabled = true
            }
        })
        // The pager's saved pages are not restored either, as their fragments are not.
        binding.viewPager.isSaveFromParentEnabled = false
        binding.viewPager.adapter = pageAdapter
        // Passing false jumps straight to the page with no scroll animation.
        binding.viewPager.setCurrentItem(position, false)
    }

    companion object {
        /**
         * Shared by all instances and kept across activity restarts while the process lives.
         */
        private var feeds: ArrayList<Feed> = ArrayList()

        /**
         * Clearing and refilling keeps the same list object, and the adapter gets that object by
         * reference.
         */
        fun setFeedToAnnouncement(feeds: List<Feed>){
            this.feeds.clear()
            this.feeds.addAll(feeds)
        }
    }
}
