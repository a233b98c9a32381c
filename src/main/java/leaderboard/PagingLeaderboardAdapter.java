/*
 * Adapter for a leaderboard that grows page by page: callers set a list, append items with
 * addItems, and wrap each page load in showLoadingItem and removeLoadingItem. While loading is
 * true, the last row is an empty LeaderboardItem placeholder reported as view type 1 and drawn
 * with a ProgressViewHolder.
 */
package leaderboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;

import java.util.List;

import app.language.ProgressViewHolder;

public class PagingLeaderboardAdapter extends RecyclerView.Adapter {

    private List<LeaderboardItem> items;
    /**
     * True between showLoadingItem and removeLoadingItem; only then is the last row a progress
     * row.
     */
    private boolean loading = false;

    public PagingLeaderboardAdapter() {
    }

    /**
     * Needs a list from setItems that accepts add. Each call notifies only the new last position;
     * a list of size 10 after adding notifies position 9.
     */
    public void addItem(LeaderboardItem leaderboardItem) {
        this.items.add(leaderboardItem);
        notifyItemInserted(items.size() - 1);
    }

    public void setItems(List<LeaderboardItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int listItem = 0;
        if (position == items.size() - 1 && loading) {
           return 1;
        }
        return listItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LeaderboardItem item = items.get(position);
        // Only type 0 is bound; the progress row takes no data.
        switch (viewHolder.getItemViewType()) {
            case 0:
                LeaderboardItemViewHolder holder = (LeaderboardItemViewHolder) viewHolder;
                holder.bind(item, null);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View itemView = inflater.inflate(AppResources.layout.leaderview_cell, parent, false);
                viewHolder = new LeaderboardItemViewHolder(itemView);
                break;
            case 1:
                View view = inflater.inflate(AppResources.layout.progress_bar, parent, false);
                viewHolder = new ProgressViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Removes the last element whatever it is, so it must run before the next page is added; after
     * addItems it would remove the last real entry.
     */
    public void removeLoadingItem() {
        loading = false;
        int position = items.size() - 1;
        LeaderboardItem item = getItem(position);
        if (item != null) {
            this.items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void addItems(List<LeaderboardItem> leaderboardItems) {
        for (LeaderboardItem item : leaderboardItems) {
            addItem(item);
        }
    }

    public void showLoadingItem() {
        loading = true;
        // The blank item gives the progress row a position at the end of the list.
        addItem(new LeaderboardItem());
    }

    public LeaderboardItem getItem(int position) {
        return items.get(position);
    }


    public interface LoadingCallback {

    }
}
