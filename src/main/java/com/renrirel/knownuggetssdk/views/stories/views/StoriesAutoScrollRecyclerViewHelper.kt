/*
 * Advances a LinearLayoutManager RecyclerView of story items on its own. Items without a video URL
 * stay for five seconds, video items play inline until their completion callback, and after the
 * last item the list wraps to the first. All timing runs on main-looper Handlers, and
 * scrollRunnable holds the single pending timed advance. lockScrollCallback separates scrolls
 * started here from scrolls the user makes, so only a user-driven scroll that settles restarts the
 * cycle at the visible item. handleIfPositionIsVideo starts everything; onPause cancels pending
 * work and releases the player, and onResume resumes from the last position.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.transition.TransitionManager
import android.view.View
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.modelClasses.stories.StoriesUserFeed
import app.video.VideoFeedController
import app.video.VideoPlayer

class StoriesAutoScrollRecyclerViewHelper(
    private val feedList: List<StoriesUserFeed>,
    private val recyclerView: RecyclerView,
    val context: Context,
) {

    private val videoHandler = Handler(Looper.getMainLooper())
    private val scrollHandler = Handler(Looper.getMainLooper())
    private var videoCheckRunnable: Runnable? = null
    private var scrollRunnable: Runnable? = null
    private var hasStarted = false
    /**
     * One player is reused: each video item releases it before setting a new URL and view.
     */
    private val videoPlayerManager = VideoPlayer(null, "", context, true)
    /**
     * Stays -1 until startAutoScroll first runs; onResume relies on that.
     */
    private var currentPosition = -1
    /**
     * Set before scrolls started here and cleared by any touch, so the idle handler reacts only
     * after the user has touched the list.
     */
    var lockScrollCallback = false
    /**
     * Counts the 200 ms retries spent waiting for a video item's view to be laid out.
     */
    var viewRetryCount = 0

    /**
     * Posts the start one second later. A repeated call replaces the pending start instead of
     * adding another. Once a non-empty list has started, hasStarted turns further calls into
     * no-ops.
     */
    fun handleIfPositionIsVideo() {
        if (hasStarted) return
        videoCheckRunnable?.let { videoHandler.removeCallbacks(it) }
        videoCheckRunnable = Runnable {
            attachScrollListeners()
            startAutoScroll(0)
        }
        videoHandler.postDelayed(videoCheckRunnable!!, 1000)
    }

    /**
     * Only one timed advance is pending at a time. Example: scheduled at position 2,
     * scrollToNext(3) runs 5000 ms later unless it is cancelled first.
     */
    private fun scheduleAutoScroll(position: Int) {
        scrollRunnable?.let { scrollHandler.removeCallbacks(it) }

        scrollRunnable = Runnable {
            scrollToNext(position + 1)
        }
        scrollHandler.postDelayed(scrollRunnable!!, 5000)
    }

    private fun startAutoScroll(position: Int) {
        currentPosition = position
        // Video items advance through completion or the fallback in attachPlayerView, so the timer
        // is set here only for other items.
        if (!playVideoAt(position)) {
            scheduleAutoScroll(position)
        }
        if (feedList.isNotEmpty()) hasStarted = true
    }

    private fun playVideoAt(position: Int): Boolean {
        // An empty list or an out-of-range position counts as non-video, so the caller falls back
        // to the timer.
        if (feedList.isEmpty() || feedList.size <= position) return false

        val thumbnail = feedList[position].nuggetData?.thumbnail
        if (thumbnail != null && thumbnail.containsKey("videoUrl")) {
            viewRetryCount = 0
            loadVideoWithRetry(position)
            return true
        }

        return false
    }

    /**
     * Posted on scrollHandler so that removeCallbacksAndMessages in onPause and the scroll
     * listener also cancels pending retries.
     */
    private fun loadVideoWithRetry(position: Int) {
        scrollHandler.postDelayed({
            attachPlayerView(position)
        }, 200)
    }

    private fun attachPlayerView(position: Int) {
        val viewHolder = (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(position)
        var playerView: PlayerView? = viewHolder?.findViewById(AppResources.id.playerView)
        // Example: if the item is not laid out yet, the first attempt plus five retries run about
        // 1.2 seconds in all. The item is then timed for five seconds like a still.
        if (playerView == null && viewRetryCount < 5) {
            viewRetryCount++
            loadVideoWithRetry(position)
        } else if (playerView == null) {
            scheduleAutoScroll(position)
        }
        playerView?.let {
            val videoUrl = feedList[position].nuggetData?.thumbnail?.get("videoUrl")
            videoUrl?.let { url ->
                stopPlayer()
                videoPlayerManager.apply {
                    setMediaUrl(url)
                    setPlayerView(it)
                }
                observePlayerCompletion(position)
            } ?: scheduleAutoScroll(position)

        }
    }

    private fun observePlayerCompletion(position: Int) {
        videoPlayerManager.initializePlayer()
        // Cancels any pending timer before advancing, so a video item cannot advance twice.
        videoPlayerManager.setCompletionListener(object : VideoFeedController.CompletionListener {
            override fun onVideoCompleted() {
                stopPlayer()
                scrollRunnable?.let { scrollHandler.removeCallbacks(it) }
                scrollToNext(position + 1)
            }
        })
    }

    private fun stopPlayer() {
        videoPlayerManager.getPlayerView()?.let {
            hideWithFade(it)
        }
        videoPlayerManager.release()
    }

    /**
     * Starting the Fade on the RecyclerView animates the change to GONE over 500 ms instead of
     * hiding the view at once.
     */
    private fun hideWithFade(view: View) {
        val fade = Fade().apply {
            setDuration(500)
            addTarget(view)
        }
        TransitionManager.beginDelayedTransition(recyclerView, fade)
        view.visibility = View.GONE
    }

    private fun scrollToNext(position: Int) {
        // Set first, so the scroll this method starts does not trigger the user-scroll handler
        // when it settles.
        lockScrollCallback = true
        // Past the end: with 4 items, position 4 scrolls back to 0, and the cycle restarts at item
        // 0 after 300 ms.
        if (feedList.size <= position) {
            recyclerView.smoothScrollToPosition(0)
            scrollHandler.postDelayed({ scrollToStart() }, 300)
            return
        }
        recyclerView.smoothScrollToPosition(position)
        startAutoScroll(position)
    }

    private fun scrollToStart() {
        startAutoScroll(0)
    }

    private fun attachScrollListeners() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !lockScrollCallback) {
                    scrollRunnable?.let { scrollHandler.removeCallbacks(it) }
                    // Passing null also drops pending view retries and the wrap-around restart,
                    // not just the timed advance.
                    scrollHandler.removeCallbacksAndMessages(null)
                    stopPlayer()
                    scrollToVisibleItem()
                }
            }
        })

        recyclerView.setOnTouchListener { _, _ ->
            lockScrollCallback = false
            // Returning false leaves the touch to the RecyclerView's own scrolling.
            false
        }
    }

    private fun scrollToVisibleItem() {
        var firstVisible =
            (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        // -1 means no item is fully visible, so the first partly visible item is used instead.
        if (firstVisible < 0)
            firstVisible =
                (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        // Near the end, both of the last two items can be fully visible; if the last one is, it is
        // chosen. Example: with 5 items, first visible 3 and last completely visible 4 gives 4.
        if (firstVisible == feedList.size - 2) {
            val secondCompletelyVisible =
                (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            if (secondCompletelyVisible == feedList.size - 1)
                firstVisible = secondCompletelyVisible
        }

        lockScrollCallback = true
        scrollToNext(firstVisible)
    }

    /**
     * Cancels the delayed start, the timers, retries and restarts, and releases the player.
     * currentPosition is kept for onResume.
     */
    fun onPause() {
        videoCheckRunnable?.let { videoHandler.removeCallbacks(it) }
        scrollRunnable?.let { scrollHandler.removeCallbacks(it) }
        scrollHandler.removeCallbacksAndMessages(null)
        stopPlayer()
    }

    fun onResume() {
        // -1 means auto-scroll never started, so only a pending initial start is posted again.
        if (currentPosition != -1) {
            // Replays the current item from its start, so a video plays again and other items wait
            // a full five seconds.
            startAutoScroll(currentPosition)
        } else {
            videoCheckRunnable?.let {
                videoHandler.removeCallbacks(it)
                videoHandler.postDelayed(it, 1000)
            }
        }
    }
}
