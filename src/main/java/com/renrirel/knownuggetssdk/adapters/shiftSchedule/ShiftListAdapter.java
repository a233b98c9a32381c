/*
 * Feeds a RecyclerView with shift rows that are all inflated from one row layout, and marks each
 * row by whether it starts a new day. setShiftListItems takes the caller's list, prunes extra
 * empty shifts from it in place, and stores the page type, attendance flag and user id that later
 * go into each new holder. getItemViewType compares each item's start date with the item before it
 * to pick the day-heading type or the plain type. onCreateViewHolder turns that type into the
 * boolean given to ShiftItemVH. Binding the last row also reports the end of the list to an
 * optional listener.
 */
package com.renrirel.knownuggetssdk.adapters.shiftSchedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.survey.viewHolder.EmptyViewHolder;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShiftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View types for rows that show the day heading and for rows that continue the previous row's
     * day; both use the same layout and holder class.
     */
    private static final int ITEM_WITH_DAY = 0;
    private static final int ITEM_WITHOUT_DAY = 1;

    /**
     * Same list object the caller passed to setShiftListItems, pruned in place; it is null until
     * then, which getItemCount reads as zero rows.
     */
    private List<ShiftListItem> shiftListItems;
    /**
     * One list instance handed to every holder this adapter creates, so all holders share it.
     */
    private ArrayList<ShiftAttendanceView> shiftAttendanceList = new ArrayList<>();
    private ShiftListItemClickListener itemClickListener;
    private OnBottomReachedListener bottomReachedListener;
    private String pageType = "";
    private boolean hideShiftAttendance = false;
    private String mUserId = "";

    /**
     * Keeps an empty shift only when its start date string differs from that of the item visited
     * just before it. For items on days A, A(empty), B(empty), the middle item is removed and
     * B(empty) stays. The list must be non-null and must support Iterator.remove.
     */
    private void removeEmptyShifts(){
        long oldTime = 0;
        Iterator<ShiftListItem> iterator = shiftListItems.iterator();
        while (iterator.hasNext()) {
            ShiftListItem item = iterator.next();
            String oldTimeStamp = TimeUtils.msToDate(oldTime);
            // oldTime moves to this item before the removal check, so a removed item still counts
            // as the previous one for the next comparison; three empty shifts in a row on one day,
            // after a different day, leave only the first.
            oldTime = item.getStartTime();
            String timeStamp = TimeUtils.msToDate(oldTime);
            // The date comparison applies only when both date strings are non-empty; otherwise the
            // item is kept.
            if (!timeStamp.equalsIgnoreCase("") && !oldTimeStamp.equalsIgnoreCase("")){
                if (timeStamp.equalsIgnoreCase(oldTimeStamp)) {
                    if (item.isEmptyShift()) {
                        iterator.remove();
                    }
                }
            }
        }
    }



    public Filter getFilter() {
        return null;
    }

    @Override
    public int getItemCount() {
        return shiftListItems == null ? 0 : shiftListItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first row has no predecessor, so it always gets the day heading.
        if (position == 0)
            return ITEM_WITH_DAY;

        String currentTimeStamp = TimeUtils.msToDate(shiftListItems.get(position).getStartTime());
        String previousTimeStamp = TimeUtils.msToDate(shiftListItems.get(position - 1).getStartTime());
        // Rows whose start dates format to the same non-empty string share a day and skip the
        // heading; two shifts on the same date give WITH_DAY and then WITHOUT_DAY.
        if (!currentTimeStamp.equalsIgnoreCase("") && !previousTimeStamp.equalsIgnoreCase("")){
            if (currentTimeStamp.equalsIgnoreCase(previousTimeStamp)) {
                return ITEM_WITHOUT_DAY;
            } else {
                return ITEM_WITH_DAY;
            }
        } else if (!currentTimeStamp.equalsIgnoreCase("") && !previousTimeStamp.equalsIgnoreCase("")){
            return ITEM_WITH_DAY;
        } else {
            // When either date string is empty, the rows are compared by getShiftDayLong instead,
            // and a different value starts a new day.
            if (shiftListItems.get(position).getShiftDayLong() != shiftListItems.get(position-1).getShiftDayLong()) {
                return ITEM_WITH_DAY;
            } else {
                return ITEM_WITHOUT_DAY;
            }
        }
    }

    public List<ShiftListItem> getShiftListItems() {
        return this.shiftListItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding the last row reports position + 1, which equals the item count; with 20 items,
        // binding position 19 passes 20. The call happens on every bind of that row, rebinds
        // included.
        if (position == shiftListItems.size() - 1 && bottomReachedListener != null) {
            bottomReachedListener.onBottomReached(position + 1);
        }
        // Both types bind the same way; the day-heading behaviour is fixed by the boolean given
        // when the holder was created.
        switch (holder.getItemViewType()) {
            case ITEM_WITH_DAY:

                ((ShiftItemVH) holder).setItem(shiftListItems.get(position));
                break;

            case ITEM_WITHOUT_DAY:
                ((ShiftItemVH) holder).setItem(shiftListItems.get(position));
                break;

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case ITEM_WITH_DAY:
                v = inflater.inflate(R.layout.shift_list_row_item, viewGroup, false);
                // Page type, attendance flag and user id are read when the holder is created, so
                // holders built before a later setShiftListItems keep the earlier values.
                return new ShiftItemVH(v, itemClickListener, true, shiftAttendanceList, pageType, hideShiftAttendance, mUserId);
            case ITEM_WITHOUT_DAY:
                v = inflater.inflate(R.layout.shift_list_row_item, viewGroup, false);
                return new ShiftItemVH(v, itemClickListener, false, shiftAttendanceList, pageType, hideShiftAttendance, mUserId);
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_view_layout, viewGroup, false);
                return new EmptyViewHolder(v);
        }
    }

    public void setBottomReachedListener(OnBottomReachedListener listener) {
        bottomReachedListener = listener;
    }

    public void setItemClickListener(ShiftListItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Callers pass a modifiable, non-null list, because removeEmptyShifts edits it directly. No
     * notify call is made here, so the caller refreshes the RecyclerView after this.
     */
    public void setShiftListItems(List<ShiftListItem> shiftListItems, String pageType, boolean hideShiftAttendance, String userId) {
        this.shiftListItems = shiftListItems;
        removeEmptyShifts();
        this.pageType = pageType;
        this.hideShiftAttendance = hideShiftAttendance;
        this.mUserId = userId;
    }

    /**
     * Passed into each holder when it is created, so it must be set before rows are created for it
     * to reach them.
     */
    public interface ShiftListItemClickListener {
        void onShiftItemClicked(ShiftListItem shiftListItem, int position);
    }

    /**
     * Receives the item count when the last row is bound.
     */
    public interface OnBottomReachedListener {
        void onBottomReached(int position);
    }
}
