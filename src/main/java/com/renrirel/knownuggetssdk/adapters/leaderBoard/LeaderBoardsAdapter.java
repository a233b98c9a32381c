/*
 * Pages leaderboard entries into a list that ends with a loading footer. The footer is a blank
 * LeaderboardItem appended by addLoadingFooter; while isLoadingAdded is set, the last position
 * reports PROGRESS and is drawn as a progress bar instead of a leaderboard cell. The footer has to
 * be removed before addAll appends the next page, or the new entries land after the placeholder
 * and it is drawn as an ordinary cell. Every mutation edits the list given to setLeaderboardItems
 * in place and sends one change notification per item.
 */
package com.renrirel.knownuggetssdk.adapters.leaderBoard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.leaderBoard.viewHolder.LeaderBoardVH;
import com.renrirel.knownuggetssdk.adapters.viewHolder.ProgressVH;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;

import java.util.List;

public class LeaderBoardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int ITEM = 0;
    private final static int PROGRESS = 1;
    private List<LeaderboardItem> leaderboardItems;
    /**
     * Marks that the last list entry is the loading placeholder rather than real data.
     */
    private boolean isLoadingAdded = false;
    /**
     * Passed to each leaderboard cell on bind.
     */
    private LeaderBoardItemClickListener listener;

    @Override
    public int getItemCount() {
        return leaderboardItems != null ? leaderboardItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 entries plus the footer the size is 21, so position 20 returns PROGRESS and
        // positions 0 to 19 return ITEM.
        if((position == leaderboardItems.size()-1) && isLoadingAdded) {
            return PROGRESS;
        }
        return ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (viewType) {
            case PROGRESS: // loading footer
                itemView = inflater.inflate(R.layout.progress_bar, parent, false);
                viewHolder = new ProgressVH(itemView);
                break;
            case ITEM: // leaderboard content
                itemView = inflater.inflate(R.layout.leaderview_cell, parent, false);
                viewHolder = new LeaderBoardVH(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LeaderboardItem leaderboardItem = leaderboardItems.get(position);
        // Uses the type the holder was created with, so the cast matches the inflated layout.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case ITEM:
                LeaderBoardVH leaderBoardVH = (LeaderBoardVH) holder;
                leaderBoardVH.setLeaderBoard(leaderboardItem, listener);
                break;
            case PROGRESS:
                break;
        }
    }

    public void setLeaderboardItems(List<LeaderboardItem> items) {
        this.leaderboardItems = items;
    }

    public void setListener(LeaderBoardItemClickListener listener) {
        this.listener = listener;
    }

    public LeaderboardItem getItem(int position) {
        return leaderboardItems.get(position);
    }

    /**
     * Appends to the shared list and notifies only the new last position.
     */
    public void add(LeaderboardItem item) {
        leaderboardItems.add(item);
        notifyItemInserted(leaderboardItems.size() - 1);
    }

    public void addAll(List<LeaderboardItem> items) {
        for(LeaderboardItem item: items) {
            add(item);
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * The flag is set before the placeholder is added, so the inserted position already reports
     * PROGRESS.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new LeaderboardItem());
    }

    /**
     * Drops the last entry, which is taken to be the placeholder from addLoadingFooter.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = leaderboardItems.size() - 1;
        LeaderboardItem leaderboardItem = getItem(position);
        if(leaderboardItem != null) {
            leaderboardItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void remove(LeaderboardItem item) {
        int position = leaderboardItems.indexOf(item);
        if(position > -1) {
            leaderboardItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes entries one at a time from the front, each with its own removal notification.
     */
    public void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public interface LeaderBoardItemClickListener {
        void onLeaderBoardItemClicked(LeaderboardItem leaderboardItem);
    }
}
