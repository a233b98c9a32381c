/*
 * Draws a row of page dots over the bottom of a RecyclerView, one per adapter item, with the
 * current item's dot in the active colour. onDrawOver runs after the items are drawn, so the dots
 * sit on top of them. The row is centred horizontally and placed halfway into the bottom
 * indicatorHeight band. The current item is the first completely visible one, or the last visible
 * one when none is fully visible.
 */
package com.renrirel.knownuggetssdk.utils.recyclerView;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.annotations.NotNull;

public class DotsIndicatorDecoration extends RecyclerView.ItemDecoration {

    private final int radius;
    private final int indicatorItemPadding;
    private final int indicatorHeight;
    private final Paint inactivePaint = new Paint();
    private final Paint activePaint = new Paint();
    private Canvas mCanvas;

    public DotsIndicatorDecoration(int radius, int padding, int indicatorHeight, @ColorInt int colorInactive, @ColorInt int colorActive) {
        // One density-independent pixel, converted to pixels with the system display density.
        float strokeWidth = Resources.getSystem().getDisplayMetrics().density * 1;
        this.radius = radius;
        inactivePaint.setStrokeCap(Paint.Cap.ROUND);
        inactivePaint.setStrokeWidth(strokeWidth);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(colorInactive);

        activePaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setStrokeWidth(strokeWidth);
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setAntiAlias(true);
        activePaint.setColor(colorActive);

        indicatorItemPadding = padding;
        this.indicatorHeight = indicatorHeight;
    }

    /**
     * Dot centres start one radius in from xStart and step by the diameter plus the padding.
     */
    private void drawInactiveDots(Canvas canvas, float xStart, float yPos, int itemCount) {
        float start = xStart + radius;
        int itemWidth = radius * 2 + indicatorItemPadding;
        for (int i = 0; i < itemCount; i++) {
            canvas.drawCircle(start, yPos, radius, inactivePaint);
            start += itemWidth;
        }
    }

    /**
     * Uses the same step as the inactive row, so the active dot is painted exactly over dot number
     * currentPosition.
     */
    private void drawActiveDot(Canvas canvas, float xStart, float yPos, int currentPosition) {
        int itemWidth = radius * 2 + indicatorItemPadding;
        float start = xStart + currentPosition * itemWidth;
        canvas.drawCircle(radius + start, yPos, radius, activePaint);
    }

    private void drawIndicator(Canvas canvas, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            // A single item gets no indicator. With zero items the loop draws no dots, and no
            // visible position is found for an active dot.
            if(itemCount != 1) {
                // center horizontally, calculate width and subtract half from center
                float totalLength = radius * 2 * itemCount;
                float paddingBetween = indicatorItemPadding * Math.max(0, (itemCount - 1));
                float indicatorTotalWidth = totalLength + paddingBetween;
                // Example: radius 4, padding 8, three items and a width of 200 give a row 24 + 16
                // = 40 wide, starting at 80, with centres at 84, 100 and 116.
                float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

                // center vertically in the allotted space
                float indicatorPosY = parent.getHeight() - indicatorHeight / 2F;
                drawInactiveDots(canvas, indicatorStartX, indicatorPosY, itemCount);

                // Only LinearLayoutManager and its subclasses get an active dot; other managers
                // show the inactive row alone.
                if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                    int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) parent.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    // -1 means no item is fully visible, as happens between pages while scrolling,
                    // so the last partly visible item is highlighted instead.
                    if (firstCompletelyVisibleItemPosition == -1) {
                        firstCompletelyVisibleItemPosition = ((LinearLayoutManager) parent.getLayoutManager()).findLastVisibleItemPosition();
                    }
                    if (firstCompletelyVisibleItemPosition != -1) {
                        View dotView = parent.getLayoutManager().findViewByPosition(firstCompletelyVisibleItemPosition);
                        // Skips the active dot when the position has no laid-out view.
                        if (dotView != null){
                            drawActiveDot(canvas, indicatorStartX, indicatorPosY, firstCompletelyVisibleItemPosition);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds nothing to the default drawing; the dots are painted in onDrawOver instead.
     */
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(@NotNull Canvas c, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        drawIndicator(c, parent);
    }

    /**
     * Leaves item offsets at their defaults, so this decoration reserves no space for the dots.
     */
    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
