package com.renrirel.knownuggetssdk.adapters.viewHolder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

/**
 * Load-more footer row: llLoadMore is the prompt the adapters make clickable, llLoadMoreData the
 * loading layout shown while the next page loads.
 */
public class LoadMoreFooterVH extends RecyclerView.ViewHolder {

    private LinearLayout loadMoreLayout;
    private LinearLayout loadMoreDataLayout;

    public LoadMoreFooterVH(View itemView) {
        super(itemView);
        loadMoreLayout = itemView.findViewById(AppResources.id.llLoadMore);
        loadMoreDataLayout = itemView.findViewById(AppResources.id.llLoadMoreData);
    }

    public void showLoadMoreProgress(boolean show) {
        if (loadMoreLayout != null) {
            loadMoreLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (loadMoreDataLayout != null) {
            loadMoreDataLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public LinearLayout getLoadMoreLayout() {
        return loadMoreLayout;
    }
}
