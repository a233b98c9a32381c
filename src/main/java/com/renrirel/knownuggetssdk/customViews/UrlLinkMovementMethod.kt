/*
 * Intercepts taps on URL spans in a TextView and hands the link to a registered listener instead
 * of opening it, falling back to the default link handling otherwise. Because this is an object,
 * one listener is shared by every TextView using this movement method, and setUrlListener replaces
 * it.
 */
package com.renrirel.knownuggetssdk.customViews

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

object UrlLinkMovementMethod : LinkMovementMethod() {
    interface UrlClickListener {
        fun onUrlClicked(url: String)
    }

    private var urlListener: UrlClickListener? = null

    fun setUrlListener(listener: UrlClickListener?) {
        urlListener = listener
    }

    override fun onTouchEvent(textView: TextView?, spannable: Spannable?, event: MotionEvent?): Boolean {
        val action = event?.action
        // Only the finger lift is checked, so a tap triggers the listener once; all other events
        // go to LinkMovementMethod.
        if (action == MotionEvent.ACTION_UP) {
            var x = event.x
            var y = event.y

            // Converts touch coordinates into layout coordinates: a touch at x=120 with 20 px of
            // left padding and no scroll lands at x=100 in the text.
            x -= textView?.totalPaddingLeft?:0
            y -= textView?.totalPaddingTop?:0

            x += textView?.scrollX ?: 0
            y += textView?.scrollY ?: 0

            val layout = textView?.layout
            val line = layout?.getLineForVertical(y.toInt())
            val off = layout?.getOffsetForHorizontal(line?:0, x)

            // Only the first URLSpan at the touched character is reported, and the event is then
            // consumed.
            val links = spannable!!.getSpans(off!!, off, URLSpan::class.java)
            if (links.isNotEmpty()) {
                val url = links[0].url
                urlListener?.onUrlClicked(url)
                return true
            }
        }
        return super.onTouchEvent(textView, spannable, event)
    }
}
