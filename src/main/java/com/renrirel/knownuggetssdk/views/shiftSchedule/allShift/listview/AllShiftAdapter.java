/*
 * Feeds a RecyclerView of shift entries grouped by date. getItemViewType marks each entry as the
 * first of its date or a follow-on, onCreateViewHolder turns that into a holder that shows or
 * hides the day header, and onBindViewHolder hands the entry to that holder. The click listener is
 * passed into each holder when it is created, so setAllShiftClickListener must be called before
 * holders are built. setAllShiftItems keeps a reference to the given list and redraws every row.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.listview;

import nugget.feed.EmptyViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem;

import java.util.ArrayList;
import java.util.Objects;

public class AllShiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_WITH_DAY = 0;
    private static final int ITEM_WITHOUT_DAY = 1;
    AllShiftClickListener clickListener;
    ArrayList<AllShiftItem> items;

    // An item on the same date as the previous one is shown without the day header
    @Override
    public int getItemViewType(int position) {
        // Example: dates A, A, B give the types with-day, without-day, with-day. Objects.equals
        // makes two null dates count as the same date.
        if (position == 0) {
            return ITEM_WITH_DAY;
        } else {
            if (Objects.equals(items.get(position).getDate(), items.get(position - 1).getDate())) {
                return ITEM_WITHOUT_DAY;
            } else {
                return ITEM_WITH_DAY;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setAllShiftItems is
        // called.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both row types bind the same way; only the header flag chosen at creation differs.
        switch (holder.getItemViewType()) {
            case ITEM_WITH_DAY: ((AllShiftViewHolder) holder).setItem(items.get(position));
                break;
            case ITEM_WITHOUT_DAY: ((AllShiftViewHolder) holder).setItem(items.get(position));
            default:
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM_WITH_DAY:
                View view = inflater.inflate(AppResources.layout.row_all_shift, parent, false);
                viewHolder = new AllShiftViewHolder(view, clickListener, true);
                break;
            case ITEM_WITHOUT_DAY:
                view = inflater.inflate(AppResources.layout.row_all_shift, parent, false);
                viewHolder = new AllShiftViewHolder(view, clickListener, false);
                break;
            // getItemViewType returns only the two row types, so the empty view is built only for
            // some other type value.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(AppResources.layout.empty_view_layout, parent, false);
                viewHolder = new EmptyViewHolder(view);
        }
        return viewHolder;
    }

    public void setAllShiftClickListener(AllShiftClickListener listener) {
        this.clickListener = listener;
    }

    public void setAllShiftItems(ArrayList<AllShiftItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface AllShiftClickListener {
        void onAllShiftClicked(AllShiftItem item, int adapterPosition);
    }
}
