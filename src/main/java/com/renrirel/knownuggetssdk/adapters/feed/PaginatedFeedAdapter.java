/*
 * Fills the hooks of a paginated base adapter for Feed items: it provides the list, the item and
 * footer holders, and a blank Feed as the loading item. Saved nugget ids are read from DBHelper
 * once in the constructor. They are passed into each FeedVH at bind time along with deadLineBuffer
 * and the listener. The list setters here change feedItems without notifying RecyclerView.
 */
package com.renrirel.knownuggetssdk.adapters.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BasePaginatedAdapter;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.FeedVH;
import com.renrirel.knownuggetssdk.adapters.viewHolder.ProgressVH;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class PaginatedFeedAdapter extends BasePaginatedAdapter<Feed> {
    private List<Feed> feedItems = new ArrayList<>();
    /**
     * Read once, in the constructor.
     */
    private List<String> savedIds = new ArrayList<>();
    private int deadLineBuffer;
    private FeedItemClickListener listener;

    public PaginatedFeedAdapter(Context context) {
        savedIds = new DBHelper(context).getNuggetIds();
    }

    public void addItemAtFirst(Feed feedItem) {
        feedItems.add(0, feedItem);
    }

    public List<Feed> getFeedItems() {
        return feedItems;
    }

    public void removeItem(int position) {
        feedItems.remove(position);
    }

    /**
     * While isLoading() reports true the last entry is the loading item, so the one before it is
     * read; that needs two entries then and one otherwise.
     */
    public long getEndCreatedAt() {
        return isLoading() ? (feedItems.get(feedItems.size() - 2).getCreatedAt()) : (feedItems.get(feedItems.size() - 1).getCreatedAt());
    }

    public void setDeadLineBuffer(int deadLineBuffer) {
        this.deadLineBuffer = deadLineBuffer;
    }

    public void setFeedItem(int position, Feed feedItem) {
        feedItems.set(position, feedItem);
    }

    /**
     * Replaces the list reference that the base reads through getItems.
     */
    public void setFeedItems(List<Feed> feedItems) {
        this.feedItems = feedItems;
    }

    public void setListener(FeedItemClickListener feedItemClickListener) {
        this.listener = feedItemClickListener;
    }

    /**
     * The progress footer has nothing to bind.
     */
    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int pos) {
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
        FeedVH vh = (FeedVH) holder;
        // pos indexes feedItems directly.
        vh.setFeed(feedItems.get(pos), savedIds, deadLineBuffer, listener);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.progress_bar, parent, false);

        return new ProgressVH(view);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.feed_list_item, parent, false);
        return new FeedVH(listItem);
    }

    @Override
    protected Feed createLoadingItem() {
        return new Feed();
    }

    @Override
    protected List<Feed> getItems() {
        return feedItems;
    }

    public interface FeedItemClickListener {
        void onFeedItemClicked(Feed feed, int position);

        void onLongClicked(Feed feed, int position);
    }
}
