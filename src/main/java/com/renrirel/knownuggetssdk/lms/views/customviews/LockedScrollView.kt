package com.renrirel.knownuggetssdk.lms.views.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class LockedScrollView(context: Context?, attrs: AttributeSet?) :
    ScrollView(context, attrs) {
    private var mScrollable = true

    // Call this method to set scroll locking
    fun setScrollingEnabled(enabled: Boolean) {
        mScrollable = enabled
    }

    val isScrollable: Boolean
        get() = mScrollable

    /**
     * A locked view never intercepts, so its children keep every touch.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Don't do anything with intercepted touch events if we are not scrollable
        return mScrollable && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Only the initial down event is refused while locked, and later events of a gesture
            // still reach ScrollView.
            MotionEvent.ACTION_DOWN -> return mScrollable && super.onTouchEvent(ev)
            else -> return super.onTouchEvent(ev)
        }
    }
}
