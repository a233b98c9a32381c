/*
 * Gives a linear RecyclerView layout a smooth scroll that ends with the target item centred rather
 * than merely visible, at a fixed, slower pace. smoothScrollToPosition builds a one-off scroller
 * from the private CenterSmoothScroller, which decides where the item stops, while its anonymous
 * subclass supplies the scroll direction and speed.
 */
package com.renrirel.knownuggetssdk.customViews

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

open class CustomLayoutManager(val context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    val MILLISECONDS_PER_INCH = 200f

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {

        val smoothScroller: LinearSmoothScroller =
            object : CenterSmoothScroller(context) {
                // Delegates to the layout manager so the scroller can head in the right direction
                // toward a target that is not yet laid out.
                override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                    return this@CustomLayoutManager.computeScrollVectorForPosition(
                        targetPosition
                    )
                }

                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // This is milliseconds per pixel: at 400 dpi it gives 0.5 ms, so 1000 px takes
                    // about 500 ms.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
                }
            }
        smoothScroller.targetPosition = position
        try {
            // Any failure to start is printed, and the scroll simply does not happen.
            startSmoothScroll(smoothScroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Scrolls so that the target view ends up centred in the parent
    private abstract class CenterSmoothScroller( context: Context?) :
        LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Returns the gap between the box centre and the view centre, ignoring snapPreference;
            // a 0..1000 box and a view at 100..300 give 500 - 200 = 300.
            return boxStart + (boxEnd - boxStart) / 2 -
                    (viewStart + (viewEnd - viewStart) / 2)
        }
    }
}
