/*
 * A shared link movement method that catches a finger lift over a URLSpan and passes that span's
 * URL to a registered callback. The touch point is turned into a character offset in the text
 * layout, and the spans at that offset are checked. Any other event goes to LinkMovementMethod.
 */
package com.renrirel.knownuggetssdk.customViews

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

object ClickableLinkMovementMethod: LinkMovementMethod() {

    /**
     * This object is a singleton, so every TextView using it shares the last callback assigned
     * here.
     */
    var callBackForUrl: ClickableLinkMovementUrlCallback? = null

    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        val action: Int? = event?.action

        if (action == MotionEvent.ACTION_UP) {
            var x = event!!.x
            var y = event.y

            // Taking away the padding and adding the scroll turns view-relative touch coordinates
            // into layout coordinates. For example, y 120 with top padding 20 and scroll 300
            // becomes 400.
            x -= widget?.totalPaddingLeft ?: 0
            y -= widget?.totalPaddingTop ?: 0

            x += widget?.scrollX ?: 0
            y += widget?.scrollY ?: 0

            val layout = widget?.layout
            val line = layout?.getLineForVertical(y.toInt())?: 0
            val off = layout?.getOffsetForHorizontal(line, x)

            val link = buffer!!.getSpans(off!!, off, URLSpan::class.java)

            if (link.isNotEmpty()) {
                //get the link url from the first location [0]
                callBackForUrl?.onLinkClickable(link[0].url)
                // Returning true consumes the event, so the superclass does not run its own link
                // handling.
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    interface ClickableLinkMovementUrlCallback {
        fun onLinkClickable(url: String)
    }
}
