package com.renrirel.knownuggetssdk.customViews.tenor.search.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A {@link androidx.recyclerview.widget.RecyclerView.LayoutManager} implementation which provides
 * similar functionality to {@link StaggeredGridLayoutManager}.
 * <p>
 * It turns off item prefetching
 */
public class TenorStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    /**
     * Constructor
     *
     * @param context       - The Current context
     * @param attrs         - The Attribute Set
     * @param defStyleAttrs - The def style attrs
     * @param defStyleRes   - The Style Resource
     */
    public TenorStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttrs, int defStyleRes) {
        super(context, attrs, defStyleAttrs, defStyleRes);
        // Item prefetch is switched off in every constructor. A constructor added later must do
        // the same to keep the behaviour consistent.
        setItemPrefetchEnabled(false);
    }

    /**
     * Constructor
     *
     * @param spanCount   - The span Count
     * @param orientation - The orientation of the LayoutManager
     */
    public TenorStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
        // Same prefetch setting as the attribute-based constructor above.
        setItemPrefetchEnabled(false);
    }
}
