/*
 * Adds fixed spacing around each item of a RecyclerView grid.
 */
package com.renrirel.knownuggetssdk.utils.gridDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.utils.UIUtils;

public class GridDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;
    private int mSpacing;

    private boolean mIncludeEdge;

    public GridDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacing;
        this.mIncludeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // mSpanCount must be nonzero, because the modulo throws an ArithmeticException otherwise.
        int column = position%mSpanCount; // item column
        // Every item gets 8dp on its right and 12dp below, converted to pixels for the screen
        // density, whatever its position or column.
        outRect.right = (int) UIUtils.dp2px(view.getResources(), 8.0F);
        outRect.bottom = (int) UIUtils.dp2px(view.getResources(), 12.0F);


    }
}
