/*
 * Shows a leaderboard as a flat list in which each LeaderBoardResult is bound to a
 * LeaderBoardItemVH inflated from leaderboard_list_item. The list is supplied from outside and
 * read directly by position; with no list set, the count is zero and no rows are drawn.
 */
package com.renrirel.knownuggetssdk.adapters.leaderBoard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.leaderBoard.viewHolder.LeaderBoardItemVH;
import com.renrirel.knownuggetssdk.adapters.survey.viewHolder.EmptyViewHolder;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResult;

import java.util.List;

public class LeaderBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int ITEM = 0;

    /**
     * Held by reference. setLeaderBoardList does not notify observers, so a new list appears only
     * after the caller triggers a refresh.
     */
    private List<LeaderBoardResult> leaderBoardList;


    @Override
    public int getItemCount() {
        return leaderBoardList == null ? 0 :  leaderBoardList.size();
    }

    /**
     * Every position reports ITEM, so onCreateViewHolder always builds a LeaderBoardItemVH and the
     * cast in onBindViewHolder holds.
     */
    @Override
    public int getItemViewType(int position) {
        return ITEM;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View itemView;
        switch (viewType) {
            case ITEM:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_list_item, parent, false);
                viewHolder = new LeaderBoardItemVH(itemView);
                break;
            // Any other view type gets an empty placeholder row.
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view_layout, parent, false);
                viewHolder = new EmptyViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM:
                LeaderBoardItemVH itemVH = (LeaderBoardItemVH) holder;
                itemVH.setLeaderBoardItem(leaderBoardList.get(position));
                break;

        }
    }

    public void setLeaderBoardList(List<LeaderBoardResult> leaderBoardList) {
        this.leaderBoardList = leaderBoardList;
    }


}
