/*
 * Holds a feed list, its RecyclerView and two main-thread handlers, and declares the callback that
 * VideoPlayer invokes when a video finishes.
 */
package app.video

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView

class VideoFeedController(
    private val feedList: List<Any?>,
    private val recyclerView: RecyclerView,
    private val context: Context
) {

    private var mainHandler = Handler(Looper.getMainLooper())
    private var delayHandler = Handler(Looper.getMainLooper())
    /**
     * Starts at -1, which is before any valid list index.
     */
    private var currentIndex = -1

    interface CompletionListener {
        fun onVideoCompleted()
    }

}
