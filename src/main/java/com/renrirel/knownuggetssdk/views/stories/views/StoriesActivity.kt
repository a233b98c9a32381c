/*
 * Pages through stories full screen. startStoriesActivity passes a start position and a
 * direct-launch flag as extras. onCreate binds the layout, pads it for system bars and calls
 * initStories, which either shows a one-time instruction overlay or builds the ViewPager directly,
 * then asks StoryDataHolder to fetch user info. The pager adapter receives this activity as its
 * StoriesListener, so onNextStory moves one page forward or back, or finishes past either end or
 * whenever the activity was launched directly. Screenshots are blocked when the stored preference
 * is set.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder
import app.databinding.StoriesBinding

class StoriesActivity : AppCompatActivity(), StoriesFragment.StoriesListener {

    var binding: StoriesBinding? = null
    /**
     * Read from the intent in setupViewPager; when true, any tap-through ends the activity instead
     * of changing pages.
     */
    var fromDirectLaunch = false
    var backFromRedirection: Boolean = false


    companion object {
        /**
         * Lives in the companion object, so one value is shared by every StoriesActivity while the
         * process lives.
         */
        var muteStoryVolume = false

        /**
         * Pads the content view by the system-bar insets, because edge-to-edge drawing would
         * otherwise put content under the status and navigation bars. The insets are returned as
         * received.
         */
        private fun applySystemBarInsets(
            v: View,
            insets: WindowInsetsCompat
        ): WindowInsetsCompat {
            val sysBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                sysBarInsets.left,
                sysBarInsets.top,
                sysBarInsets.right,
                sysBarInsets.bottom
            )
            return insets
        }

        /**
         * These extra keys must match the ones read in setupViewPager.
         */
        fun startStoriesActivity(
            context: Context,
            position: Int,
            fromDirectLaunch: Boolean
        ) {
            val intent = Intent(context, StoriesActivity::class.java).apply {
                putExtra("position", position)
                putExtra("fromDirectLaunch", fromDirectLaunch)
            }
            context.startActivity(intent)
        }
    }

    private fun initStories() {
        showInstructionsOnce()
        StoryDataHolder.fetchUserInfo(this)
    }

    /**
     * The flag is written as soon as the overlay is shown, not when it is closed, so leaving
     * before closing it still counts as seen. On that first run the pager is built only in
     * onInstructionClose.
     */
    private fun showInstructionsOnce() {
        val storiesInstFlag = SharePrefUtils.getBoolean(
            this,
            "KNOW_SDK",
            "STORIES_INST",
            false
        )
        if (!storiesInstFlag) {
            binding?.instructionView?.visibility = View.VISIBLE
            binding?.instructionView?.instructionCallBack = object  : StoriesInstructionView.InstructionCallBack{
                override fun onInstructionClose() {
                    binding?.instructionView?.visibility = View.GONE
                    setupViewPager()
                }
            }

            SharePrefUtils.set(
                this,
                "KNOW_SDK",
                "STORIES_INST",
                true
            )
        } else {
            setupViewPager()
        }

    }

    private fun setupViewPager() {
        // Defaults to page 0 when the extra is missing. Passing false to setCurrentItem jumps
        // straight to the page without animating through the pages in between.
        val position = intent.getIntExtra("position", 0)
        fromDirectLaunch = intent.getBooleanExtra("fromDirectLaunch", false)
        // The pager's saved pages are not restored either, as their fragments are not.
        binding?.viewPager?.setSaveFromParentEnabled(false)
        binding?.viewPager?.adapter = StoriesViewPageAdapter(this, this)
        binding?.viewPager?.setCurrentItem(position, false)

    }


    /**
     * A true fromSdk forces FLAG_SECURE regardless of the preference. With false, as onCreate
     * passes, only the kn_prevent_screen_shot preference enables it.
     */
    protected fun preventScreenShot(window: Window?, fromSdk: Boolean) {
        if ((fromSdk || SharePrefUtils.getBoolean(
                this,
                "Knownuggets",
                "kn_prevent_screen_shot",
                false
            ))
            && window != null
        ) {
            try {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Request code 102 clears the redirection flag when that screen returns
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            backFromRedirection = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView, so the window is set to draw edge to
        // edge before any content is laid out.
        enableEdgeToEdge()
        // The pages get their data and callbacks through setters, which the fragment manager
        // cannot restore, so no saved fragment is restored; initStories builds them again.
        super.onCreate(null)
        binding = DataBindingUtil.setContentView(this, AppResources.layout.activity_stories)

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(android.R.id.content)
        ) { v, insets ->
            applySystemBarInsets(v, insets)
        }

        initStories()
        preventScreenShot(window, false)
    }

    override fun onNextStory(onRightClicked: Boolean) {
        if (!fromDirectLaunch)
            navigateStory(onRightClicked)
        else
            closeStories()
    }

    /**
     * The upper bound is the size of StoryDataHolder.storiesFeedList. Example: with 3 stories on
     * page 2, a right tap gives 3, which is not below 3, so the activity finishes. On page 0 a
     * left tap gives -1 and also finishes.
     */
    private fun navigateStory(onRightClicked: Boolean) {
        val viewPager = binding?.viewPager ?: return

        if (onRightClicked) {
            val nextPageIndex = viewPager.currentItem + 1
            if (nextPageIndex < StoryDataHolder.storiesFeedList.size) {
                viewPager.setCurrentItem(nextPageIndex, false)
            } else {
                closeStories()
            }
        } else {
            val previousPageIndex = viewPager.currentItem - 1
            if (previousPageIndex > -1) {
                viewPager.setCurrentItem(previousPageIndex, false)
            } else {
                closeStories()
            }
        }
    }

    private fun closeStories() {
        finish()
    }
}
