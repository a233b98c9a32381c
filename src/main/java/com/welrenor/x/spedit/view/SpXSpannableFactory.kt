/*
 * Builds each Spannable with the given NoCopySpans placed at offset zero with zero length, then
 * appends the source text.
 */
package com.welrenor.x.spedit.view

import android.text.NoCopySpan
import android.text.Spannable
import android.text.SpannableStringBuilder

class SpXSpannableFactory(private val mNoCopySpans: List<NoCopySpan>) : Spannable.Factory() {
    override fun newSpannable(source: CharSequence): Spannable {
        val spannable = SpannableStringBuilder()
        for (span in mNoCopySpans) {
            // Set before append so the spans are present while the text is inserted.
            spannable.setSpan(span, 0, 0, 0x00FF0012)
        }
        spannable.append(source)
        return spannable
    }
}
