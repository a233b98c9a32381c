/*
 * Adds spacing around the cells of a RecyclerView grid. Each item's offsets come from its adapter
 * position and the span count, so every column ends up with the same total horizontal inset and
 * the gaps between columns stay equal.
 */
package com.renrirel.knownuggetssdk.matisse.internal.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MediaGridInset extends RecyclerView.ItemDecoration {

    private int mSpanCount;
    private int mSpacing;
    private boolean mIncludeEdge;

    public MediaGridInset(int spanCount, int spacing, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Column comes from position modulo span count, so the grid is assumed to fill row by row
        // with one cell per span.
        int column = position % mSpanCount; // item column

        if (mIncludeEdge) {
            // Worked example with span 3, spacing 12: the columns get left/right 12/4, 8/8 and
            // 4/12. Every item then totals 16, and neighbouring gaps total 12. Integer division
            // truncates when the spacing is not a multiple of the span.
            outRect.left = mSpacing - column * mSpacing / mSpanCount; // mSpacing - column * ((1f / mSpanCount) * mSpacing)
            outRect.right = (column + 1) * mSpacing / mSpanCount; // (column + 1) * ((1f / mSpanCount) * mSpacing)

            // Only the first row gets top spacing; every row gets bottom spacing, so rows are
            // separated by exactly one spacing.
            if (position < mSpanCount) { // top edge
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing; // item bottom
        } else {
            // Without edges and with span 3 and spacing 12, the columns get 0/8, 4/4 and 8/0. The
            // outer edges stay flush and the gaps are still 12.
            outRect.left = column * mSpacing / mSpanCount; // column * ((1f / mSpanCount) * mSpacing)
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount; // mSpacing - (column + 1) * ((1f / mSpanCount) * mSpacing)
            // Rows after the first take their spacing on top, so nothing is added above the first
            // row or below the last.
            if (position >= mSpanCount) {
                outRect.top = mSpacing; // item top
            }
        }
    }
}
