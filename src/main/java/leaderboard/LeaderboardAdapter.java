/*
 * Shows a list of LeaderBoardResult rows, each in a LeaderViewHolder inflated from
 * leaderboard_list_item. setItems swaps the list reference without notifying observers, and a null
 * list counts as zero rows.
 */
package leaderboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResult;

import java.util.List;

import nugget.feed.EmptyViewHolder;

public class LeaderboardAdapter extends RecyclerView.Adapter {

    private List<LeaderBoardResult> items;

    public LeaderboardAdapter() {
    }

    public void setItems(List<LeaderBoardResult> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so onCreateViewHolder builds LeaderViewHolder rows and
        // onBindViewHolder's cast always matches.
        int listItem = 0;
        return listItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ((LeaderViewHolder) holder).bind(items.get(position));
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                // Inflating with attachToRoot false lets RecyclerView add the view itself while
                // the parent's layout params still apply.
                View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.leaderboard_list_item, parent, false);
                viewHolder = new LeaderViewHolder(view);
                break;
            default:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.empty_view_layout, parent, false);
                viewHolder = new EmptyViewHolder(emptyView);
        }

        return viewHolder;
    }
}
