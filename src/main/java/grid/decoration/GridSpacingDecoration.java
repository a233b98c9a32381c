/*
 * Sets spacing for the grid that shows GifSearchAdapter rows. GIF items get side offsets based on
 * their column, and every other row type gets a larger top gap.
 */
package grid.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import gif.search.GifSearchAdapter;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int startSpacing;
    private int topSpacing;
    private int columnSpacing;
    private int bottomSpacing;

    /**
     * Uses one value for the start, top, column and bottom spacing.
     */
    public GridSpacingDecoration(int spacing) {
        this(spacing, spacing);
    }

    /**
     * Horizontal spacing becomes both the start and the column spacing. Vertical spacing becomes
     * both the top and the bottom spacing.
     */
    public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
    }

    public GridSpacingDecoration(int startSpacing, int topSpacing, int columnSpacing, int bottomSpacing) {
        this.startSpacing = startSpacing;
        this.topSpacing = topSpacing;
        this.columnSpacing = columnSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // outRect is reused between calls, so every side is reset before the offsets are chosen.
        outRect.left = 0;
        outRect.top = 0;
        outRect.right = 0;
        outRect.bottom = 0;

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        // Rows being removed have no adapter position and get no offsets. The parent's adapter
        // must be a GifSearchAdapter, or the cast fails.
        if (position == RecyclerView.NO_POSITION) return;
        GifSearchAdapter adapter = (GifSearchAdapter) parent.getAdapter();
        if (adapter == null) return;

        int type = adapter.getItemViewType(position);

        if (type == 2) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

            // Column spacing is split between neighbours. For example, 15 gives the left column a
            // right offset of 7 and the right column a left offset of 8, making a gap of 15.
            if (p.getSpanIndex() == 0) { //Left column
                outRect.left = startSpacing;
                outRect.right = columnSpacing / 2;
            } else { //Right column
                outRect.left = columnSpacing - columnSpacing / 2;
                outRect.right = columnSpacing;
            }

            // Only the first row (adapter positions 0 and 1) gets top spacing. Other rows rely on
            // the bottom offsets above them.
            if (position < 2) outRect.top = topSpacing;

            // Each GIF gets half the bottom spacing below it.
            outRect.bottom = bottomSpacing / 2;
        } else {
            // The non-GIF row (the no-results row) gets three times the top spacing and the full
            // bottom spacing.
            outRect.top = topSpacing * 3;
            outRect.bottom = bottomSpacing;
        }
    }
}
