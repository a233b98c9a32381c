/*
 * Row holder with two alternative layouts, an idle load-more block and a loading block. setLoading
 * shows exactly one of them and hides the other with GONE, so the hidden block takes no space.
 */
package app.language;

import android.view.View;
import android.widget.LinearLayout;

import com.renrirel.knownuggetssdk.AppResources;

import recycler.ContextViewHolder;

public class LoadMoreViewHolder extends ContextViewHolder {

    private LinearLayout loadMoreLayout;
    private LinearLayout loadMoreDataLayout;

    /**
     * Default constructor.
     *
     * @param itemView The view of the item in the {@link androidx.recyclerview.widget.RecyclerView.Adapter}.
     */
    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        loadMoreLayout = itemView.findViewById(AppResources.id.llLoadMore);
        loadMoreDataLayout = itemView.findViewById(AppResources.id.llLoadMoreData);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            loadMoreLayout.setVisibility(View.GONE);
            loadMoreDataLayout.setVisibility(View.VISIBLE);
        } else {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the idle block, which is the one visible after setLoading(false).
     */
    public LinearLayout getLoadMoreLayout() {
        return loadMoreLayout;
    }
}
