/*
 * After the rows are drawn, places the divider drawable just under each attached child, stretched
 * across the list's width minus its left and right padding. No item offsets are added, so no space
 * is reserved and the line is painted over whatever lies below each row.
 */
package com.renrirel.knownuggetssdk.utils.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

/**
 * Draws the line_divider drawable under every row of a vertical list, inside the list's padding.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public SimpleDividerItemDecoration(Context context) {
        // Loaded once and reused for every row; setBounds moves it before each draw.
        divider = ContextCompat.getDrawable(context, AppResources.drawable.line_divider);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Only attached children are visited, so lines are drawn for the rows on screen, the last
        // one included.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the row's bottom margin and is as tall as the drawable's
            // intrinsic height; a bottom of 300, a margin of 8 and a height of 2 give bounds from
            // 308 to 310.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
