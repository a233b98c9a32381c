package com.renrirel.knownuggetssdk.announcementsnew

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

// Multiplies the touch slop via reflection so a page swipe needs a longer drag
@Throws(IllegalAccessException::class, NoSuchFieldException::class)
fun ViewPager2.reduceDragSensitivity() {
    // Throws NoSuchFieldException if "mRecyclerView" is not declared, so callers must handle the
    // declared exceptions.
    val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    recyclerViewField.isAccessible = true
    val recyclerView = recyclerViewField.get(this) as RecyclerView

    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val touchSlop = touchSlopField.get(recyclerView) as Int
    // With a factor of 8, a slop of 16 px becomes 128 px.
    touchSlopField.set(recyclerView, touchSlop * 8)
}
