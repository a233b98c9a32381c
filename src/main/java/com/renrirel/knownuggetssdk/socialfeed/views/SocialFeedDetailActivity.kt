/*
 * Shows a single social-feed item full screen, built from a `Feed` passed as a serializable
 * `"feed"` extra. Optional extras adjust the display: a video id to expand, a flag to mark the
 * item consumed now, and a flag to jump to comments. Screenshots are blocked when the preference
 * is set or when the item's nugget disables download. Media playback is driven through the static
 * `SocialFeedMultiMediaView.socialFeedMultiMediaView` reference, paused in `onPause` and reset to
 * its thumbnail in `onDestroy`.
 */
package com.renrirel.knownuggetssdk.socialfeed.views

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import app.databinding.ActivitySocialDetailsBinding
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.utils.SharePrefUtils

class SocialFeedDetailActivity : BaseToolbarActivity() {

    lateinit var binding: ActivitySocialDetailsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_social_details
        )
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This goes through a static reference rather than this activity's binding, so it acts on
        // whichever media view that field currently holds.
        SocialFeedMultiMediaView.socialFeedMultiMediaView?.resetToThumbnail()
    }

    override fun onPause() {
        super.onPause()
        SocialFeedMultiMediaView.socialFeedMultiMediaView?.pauseMedia()
    }

    private fun initViews() {
        binding.closeButton.visibility = View.VISIBLE
        binding.hiddenView.visibility = View.GONE

        binding.closeButton.setOnClickListener { view ->
            closeOnClick(view)
        }

        // The preference-based check runs first. A nugget that disables download later forces the
        // flag on regardless of the preference.
        applySecureFlag(window, false)

        if (intent.hasExtra("feed")) {

            if (intent.hasExtra("fromVideo")) {
                // `getLongExtra` yields -1 only if the `"fromVideo"` value is not a long, since
                // `hasExtra` has already confirmed the key.
                val feedId = intent.getLongExtra("fromVideo", -1L)
                binding.socialFeedView.fromVideoExpand = feedId
            }
            val feed = intent?.extras?.getSerializable("feed") as Feed
            if (intent.hasExtra("isConsumed")) {
                val run = intent.getBooleanExtra("isConsumed", false)
                if (run) {
                    // When `"isConsumed"` is true, the item is marked consumed at the current time
                    // before it is bound, so the view sees the updated state.
                    feed.setConsumedAt(System.currentTimeMillis())
                }
            }
            // A zero agreed time counts as unset and is filled from the nugget's agreed time.
            if (feed.feedAgreedAt == 0L) {
                feed.feedAgreedAt = feed.nugget.feedAgreedAt
            }
            if (feed.nugget.isDisableDownload) {
                applySecureFlag(window, true)
            }
            // The feed is bound only after consumption, agreed time and the secure flag have been
            // settled.
            binding.socialFeedView.bind(feed, true)
            if (intent.hasExtra("fromComment")) {
                val goToComment = intent.getBooleanExtra("fromComment", false)
                if (goToComment) {
                    // Focusing the comments happens after `bind`, so the view already has its
                    // content.
                    binding.socialFeedView.focusOnComment()
                }
            }
        }
    }

    // Blocks screenshots when forced or when the screenshot-prevention preference is set
    protected fun applySecureFlag(window: Window?, skipCheck: Boolean) {
        // `skipCheck = true` forces the secure flag without reading the `"kn_prevent_screen_shot"`
        // preference. Otherwise that preference decides, defaulting to false.
        if (skipCheck || SharePrefUtils.getBoolean(
                this,
                "Knownuggets",
                "kn_prevent_screen_shot",
                false
            )
        ) {
            try {
                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun closeOnClick(view: View) {
        finish()
    }

    companion object {

        var refreshListFeed: Boolean = false
    }
}
