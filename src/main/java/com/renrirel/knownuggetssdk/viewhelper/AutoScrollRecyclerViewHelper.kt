/*
 * Drives a self-advancing carousel over a RecyclerView of feed items. Each position either waits
 * five seconds or, for "video-only" items, plays the item's video in its PlayerView and moves on
 * when it finishes. Scrolling after the last item wraps back to position 0. When the user drags
 * the list, the helper restarts from the item the list settles on. Pending steps run on two
 * main-thread Handlers, and the host must call handleIfPositionIsVideo to start and
 * onPause/onResume to stop and restart.
 */
package com.renrirel.knownuggetssdk.viewhelper

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionManager
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.media3.ui.PlayerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed

class AutoScrollRecyclerViewHelper(
    private val feedList: List<Feed>,
    private val recyclerView: RecyclerView,
    val context: Context,
) {

    /**
     * Becomes true once startAutoSlide runs with a non-empty list; after that
     * handleIfPositionIsVideo does nothing.
     */
    private var viewLoaded = false
    /**
     * True while the helper scrolls the list itself, so the idle-state listener ignores those
     * scrolls; any touch clears it.
     */
    var lockScrollCallback: Boolean = false

    private var videoPlayerHelper: VideoPlayerHelper? = null
    var viewRetryCount = 0
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null
    private var scrollHandler: Handler = Handler(Looper.getMainLooper())
    private var scrollRunnable: Runnable? = null
    /**
     * Position that auto-slide last started from, or -1 before the first start; onResume restarts
     * from here.
     */
    private var lastPosition = -1


    private fun animateView(view: View) {
        val fade: Transition = Fade()
        fade.duration = 500
        fade.addTarget(view)
        // The fade applies to the visibility change on the next line, so the old player fades out
        // over 500 ms.
        TransitionManager.beginDelayedTransition(recyclerView, fade)
        view.visibility = View.GONE
    }


    private fun getLastVisible() {
        val linearLayoutManager: LinearLayoutManager =
            recyclerView.layoutManager as LinearLayoutManager
        val firstCompletelyVisibleItemPosition: Int =
            linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        // If no item is fully visible, this falls back to the first partly visible one;
        // coerceAtLeast turns NO_POSITION (-1) into 0.
        val targetPosition: Int = if (firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION)
            linearLayoutManager.findFirstVisibleItemPosition().coerceAtLeast(0)
        else firstCompletelyVisibleItemPosition
        lockScrollCallback = true
        releaseLastVideo()
        scrollToPosition(targetPosition)
    }

    private fun getViewFromPosition(position: Int) {
        // The 200 ms delay gives the scrolled-to item time to be laid out before its view is
        // looked up.
        scrollHandler.postDelayed({
            val linearLayoutManager: LinearLayoutManager =
                recyclerView.layoutManager as LinearLayoutManager
            val view: View? = linearLayoutManager.findViewByPosition(position)
            val playerView = view?.findViewById<PlayerView>(R.id.playerView)
            // The item may not be laid out yet, so retry a limited number of times
            if (playerView == null && viewRetryCount < 5) {
                // With at most five retries there are up to six lookups, about 1.2 s in total,
                // before falling back to the five-second timer.
                viewRetryCount++
                getViewFromPosition(position)
            } else if (playerView == null) {
                startTimer(position)
            }
            if (playerView != null) {
                // Only the URL of the first video entry is played; a null URL falls back to the
                // timer.
                val video = feedList[position].nugget.payload.video[0].url
                if (video != null) {
                    releaseLastVideo()
                    videoPlayerHelper =
                        VideoPlayerHelper(
                            playerView, video, context, true
                        )
                    playThumbnailVideo(position)
                } else {
                    startTimer(position)
                }

            }
        }, 200L)
    }

    private fun hasVideo(position: Int): Boolean {
        if (feedList.isNotEmpty()) {
            if (feedList.size > position) {
                if (feedList[position].nugget.type == "video-only") {
                    // The retry budget is reset for each new video item.
                    viewRetryCount = 0
                    getViewFromPosition(position)
                    return true
                }
            }
        }
        return false
    }

    private fun playThumbnailVideo(b: Int) {

        videoPlayerHelper?.prepare()
        // When playback finishes, the list advances by one without waiting for a timer.
        videoPlayerHelper?.thumbnailVideoCompleted = object : ThumbnailVideoCompleted {
            override fun onVideoCompleted() {
                releaseLastVideo()
                scrollToPosition(b + 1)

            }
        }
    }

    private fun releaseLastVideo() {
        videoPlayerHelper?.mPlayerView?.let { animateView(it) }
        videoPlayerHelper?.releaseVideo()
    }

    private fun scrollToPosition(position: Int) {
        lockScrollCallback = true
        // Example with three items: a timer at position 2 asks for 3, which is not below the size,
        // so the list scrolls to 0 and auto-slide restarts there after 300 ms.
        if (feedList.size > position) {
            recyclerView.smoothScrollToPosition(position)
            startAutoSlide(position)
        } else {
            recyclerView.smoothScrollToPosition(0)
            scrollHandler.postDelayed({
                startAutoSlide(0)
            }, 300L)
        }
    }

    private fun setScrollCallback() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 0 is SCROLL_STATE_IDLE; the step only runs after a user-driven scroll has
                // settled.
                if (newState == 0 && !lockScrollCallback) {
                    // This drops the pending advance from the old position before restarting at
                    // the visible item.
                    scrollRunnable?.let { scrollHandler.removeCallbacks(it) }
                    getLastVisible()
                }
            }
        })
        recyclerView.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                lockScrollCallback = false

                // Returning false leaves the touch to the RecyclerView, so normal scrolling still
                // works.
                return false
            }
        })
    }

    private fun startAutoSlide(position: Int) {
        lastPosition = position
        // Video items are handled by hasVideo, which starts the player lookup; any other item gets
        // the timer.
        if (!hasVideo(position)) startTimer(position)
        if (feedList.isNotEmpty()) viewLoaded = true
    }

    private fun startTimer(position: Int) {
        // Any earlier advance is cancelled so that only one timer is pending at a time.
        scrollRunnable?.let { scrollHandler.removeCallbacks(it) }
        scrollRunnable = Runnable {
            scrollToPosition(position + 1)
        }
        scrollRunnable?.let { scrollHandler.postDelayed(it, 5000L) }
    }

    fun handleIfPositionIsVideo() {
        if (!viewLoaded) {
            runnable?.let { handler.removeCallbacks(it) }
            runnable = Runnable {
                setScrollCallback()
                // The listeners are installed here, inside the delayed runnable, so they exist
                // only once the first start has run.
                startAutoSlide(0)
            }
            runnable?.let { handler.postDelayed(it, 1000L) }
        }
    }

    fun onPause() {
        runnable?.let { handler.removeCallbacks(it) }
        scrollHandler.removeCallbacksAndMessages(null)
        // The completion listener is cleared before release, so this helper's listener no longer
        // advances the list while paused.
        videoPlayerHelper?.thumbnailVideoCompleted = null
        videoPlayerHelper?.releaseVideo()
    }

    fun onResume() {
        if (lastPosition != -1)
            startAutoSlide(lastPosition)
        else runnable?.let { handler.postDelayed(it, 1000L) }
    }

    interface ThumbnailVideoCompleted {
        fun onVideoCompleted()
    }

}
