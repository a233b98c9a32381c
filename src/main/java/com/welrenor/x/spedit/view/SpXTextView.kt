/*
 * A TextView that sends all of its text through SpXSpannableFactory, with one GifWatcher made for
 * this view. Every setText call is forced to the SPANNABLE buffer type, so text always passes
 * through that factory and carries the watcher.
 */
package com.welrenor.x.spedit.view

import android.content.Context
import android.text.NoCopySpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.welrenor.x.spedit.gif.watcher.GifWatcher

class SpXTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        val spans = ArrayList<NoCopySpan>()
        // Each constructor builds its own list, giving every instance a watcher tied to itself.
        spans.add(GifWatcher(this))
        setSpannableFactory(SpXSpannableFactory(spans))
    }

    override fun setText(text: CharSequence?, type: BufferType) {
        // The caller's buffer type is ignored, so even plain text becomes a Spannable.
        super.setText(text, BufferType.SPANNABLE)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val spans = ArrayList<NoCopySpan>()
        spans.add(GifWatcher(this))
        setSpannableFactory(SpXSpannableFactory(spans))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val spans = ArrayList<NoCopySpan>()
        spans.add(GifWatcher(this))
        setSpannableFactory(SpXSpannableFactory(spans))
    }
}
