/*
 * Shows feed items as incident rows and filters them by nugget name. It keeps two lists: the full
 * list passed to setFeedListItems and the shown list, which the filter replaces and which
 * getItemCount, getItem and onBindViewHolder read. The click listener must be set before rows are
 * created, because onCreateViewHolder hands it to each new IssueVH.
 */
package com.renrirel.knownuggetssdk.adapters.myFeeds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.myFeeds.viewHolders.IssueVH;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for binding feed list items and providing related logic.
 */

public class IssuesListAdapter extends RecyclerView.Adapter<IssueVH> implements Filterable {

    public interface MyFeedsListItemClickListener{
        void onItemClicked(int position);
        void onItemLongClicked(FeedListItem contentStream, int position);
    }

    /**
     * This is the shown list. It starts as the same reference as the full list and is swapped for
     * a filtered list by publishResults.
     */
    private List<FeedListItem> feedListItems=new ArrayList<>();
    private List<FeedListItem> unfilteredFeedListItems=new ArrayList<>();

    private MyFeedsListItemClickListener listener;

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();

                // A null or empty query restores the full list. Otherwise matching is a
                // case-insensitive substring test, so "fire" keeps an item named "Forest Fire".
                if(charSequence == null || charSequence.length() ==0) {
                    results.values = unfilteredFeedListItems;
                    results.count = unfilteredFeedListItems.size();
                } else {
                    List<FeedListItem> filteredfeedListItems = new ArrayList<>();

                    for(FeedListItem sr: unfilteredFeedListItems) {
                        if (sr.getNugget().getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredfeedListItems.add(sr);
                        }
                    }

                    results.values = filteredfeedListItems;
                    results.count = filteredfeedListItems.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Filter runs this on the main thread after filtering, so the swap and the refresh
                // happen there. The results must be an ArrayList for this cast.
                feedListItems = (ArrayList<FeedListItem>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    public FeedListItem getItem(int position){
        // A null or empty list gives null instead of an item.
        if (feedListItems==null)
            return null;
        else {
            if (feedListItems.isEmpty())
                return null;
            return feedListItems.get(position);
        }
    }

    @Override
    public int getItemCount() {
        return feedListItems==null?0:feedListItems.size();
    }

    public List<FeedListItem> getItems(){
        return feedListItems;
    }

    public void setFeedListItems(List<FeedListItem> feedListItems) {
        this.feedListItems = feedListItems;
        // Both fields point at the same list, so changes the caller makes to it show in both. This
        // method sends no change notification.
        this.unfilteredFeedListItems = feedListItems;
    }

    public void setListener(MyFeedsListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull IssueVH holder, int position) {
        holder.setFeedItem(feedListItems.get(position));
    }

    @NonNull
    @Override
    public IssueVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.incident_list_item, parent, false);
        return new IssueVH(itemView,listener);
    }

}
