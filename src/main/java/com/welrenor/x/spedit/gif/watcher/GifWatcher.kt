/*
 * Animates drawables inside TextView text. An added ImageSpan whose drawable is Animatable gets
 * this watcher as its callback and is started. The drawable then asks the watcher to redraw and to
 * time its next frame, and both requests go to the view. On removal the animation stops and the
 * callback is detached.
 */
package com.welrenor.x.spedit.gif.watcher

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.NoCopySpan
import android.text.SpanWatcher
import android.text.Spannable
import android.text.style.ImageSpan
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * Keeps animated images in a TextView's text moving: each ImageSpan added whose drawable is
 * Animatable gets this watcher as its drawable callback, so every new frame redraws the view.
 */
class GifWatcher(view: TextView) : SpanWatcher, Drawable.Callback, NoCopySpan {
    /**
     * Held weakly so the watcher doesn't keep the view alive; once the view is collected, every
     * callback does nothing.
     */
    private val viewRef = WeakReference(view)

    override fun onSpanAdded(text: Spannable, what: Any, start: Int, end: Int) {
        val drawable = (what as? ImageSpan)?.drawable ?: return
        if (drawable is Animatable) {
            drawable.callback = this
            drawable.start()
        }
    }

    override fun onSpanRemoved(text: Spannable, what: Any, start: Int, end: Int) {
        val drawable = (what as? ImageSpan)?.drawable ?: return
        if (drawable is Animatable) {
            drawable.stop()
            drawable.callback = null
        }
    }

    override fun onSpanChanged(text: Spannable, what: Any, ostart: Int, oend: Int, nstart: Int, nend: Int) {}

    override fun invalidateDrawable(who: Drawable) {
        viewRef.get()?.invalidate()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        // Drawables pass an absolute uptime, but postDelayed wants a delay: when 1050 at uptime
        // 1000 posts the frame in 50 ms.
        viewRef.get()?.postDelayed(what, `when` - android.os.SystemClock.uptimeMillis())
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        viewRef.get()?.removeCallbacks(what)
    }
}
