/*
 * Supplies shift rows to a RecyclerView from a list that updateItems sets and trims of redundant
 * empty-shift placeholders. A row's view type is 0 when its date differs from the row above and 1
 * when it repeats it. onCreateViewHolder turns that type into whether the holder shows the date
 * header. Every holder gets this adapter's single attendance list, role, editable flag and user id
 * as they stand at creation. Binding the last row reports the item count to the bottom listener.
 */
package app.shiftlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import nugget.feed.EmptyViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShiftListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Holds the caller's own list; removeDuplicateEmptyShifts deletes from it in place.
     */
    private List shiftItems;
    private ShiftItemClickListener clickListener;
    private BottomReachedListener bottomListener;
    /**
     * One list passed to every holder this adapter creates.
     */
    private ArrayList attendanceViews = new ArrayList<>();

    private String role = "";
    private boolean editable = false;
    private String userId = "";

    public ShiftListAdapter() {
    }

    /**
     * oldItems must be non-null and in date order. The settings reach only holders created
     * afterwards, and the caller must notify the adapter of the change.
     */
    public void updateItems(List oldItems, String Role, boolean isEditable, String uniqueId) {
        this.shiftItems = oldItems;
        removeDuplicateEmptyShifts();
        role = Role;
        editable = isEditable;
        userId = uniqueId;
    }

    @Override
    public int getItemCount() {
        if (shiftItems == null) {
            return 0;
        }
        return shiftItems.size();
    }

    /**
     * Position 0 always gets the header. Rows are compared by formatted start date, falling back
     * to getShiftDayLong when either string is empty. Two shifts on the same date give 1 to the
     * second, which then shows no header.
     */
    @Override
    public int getItemViewType(int position) {   // do not repeat shift listitem Date
        if (position == 0) {
            return 0;
        }
        String currentRecordDate = TimeUtils.msToDate(((ShiftListItem) shiftItems.get(position)).getStartTime());
        String previousRecordDate = TimeUtils.msToDate(((ShiftListItem) shiftItems.get(position - 1)).getStartTime());
        if (!currentRecordDate.equalsIgnoreCase("") && !previousRecordDate.equalsIgnoreCase("")) {
            if (currentRecordDate.equalsIgnoreCase(previousRecordDate)) {
                return 1;
            } else
                return 0;
        } else if (!currentRecordDate.equalsIgnoreCase("") && !previousRecordDate.equalsIgnoreCase("")) {
            return 0;
        } else {
            if (((ShiftListItem) shiftItems.get(position)).getShiftDayLong()
                    == ((ShiftListItem) shiftItems.get(position - 1)).getShiftDayLong()) {
                return 1;
            } else
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fires on each bind of the last position, so scrolling back to it reports again; the
        // value passed equals the item count.
        if(position==shiftItems.size()-1){
            if(bottomListener!=null)
                bottomListener.onBottomReached(position+1);
        }

        // Both types bind the same way; the type only decides at creation whether the day header
        // shows.
        switch (holder.getItemViewType()) {
            case 0:
                ShiftItemViewHolder mviewH;
                mviewH = (ShiftItemViewHolder) holder;
                mviewH.bindShiftItem((ShiftListItem) shiftItems.get(position));
                break;
            case 1:
                ShiftItemViewHolder viewH;
                viewH = (ShiftItemViewHolder) holder;
                viewH.bindShiftItem((ShiftListItem) shiftItems.get(position));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (viewType) {
            case 0:
                itemView = layoutInflater.inflate(AppResources.layout.shift_list_row_item, parent, false);
                // Type 0 holders show the day header, type 1 holders hide it.
                return new ShiftItemViewHolder(itemView, clickListener, true,attendanceViews,role,editable,userId);
            case 1:
                itemView = layoutInflater.inflate(AppResources.layout.shift_list_row_item, parent, false);
                return new ShiftItemViewHolder(itemView, clickListener, false,attendanceViews,role,editable,userId);

            // Any other view type gets an empty placeholder row.
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(AppResources.layout.empty_view_layout, parent, false);
                return new EmptyViewHolder(itemView);
        }

    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void setClickListener(ShiftItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setBottomListener(BottomReachedListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    /**
     * Drops an empty shift whose date matches the item before it, or the date of any shift in the
     * list (a day's placeholder starts at its midnight, so it sorts before that day's shifts). The
     * previous time is taken before the removal check, so a removed item still counts as previous.
     * For Mon empty, Mon work, Tue empty, only the Mon empty shift goes. This relies on the list
     * being in date order.
     */
    private void removeDuplicateEmptyShifts(){
        // Dates that have at least one real shift.
        Set<String> shiftDates = new HashSet<>();
        for (Object item : shiftItems) {
            if (!((ShiftListItem) item).isEmptyShift()) shiftDates.add(TimeUtils.msToDate(((ShiftListItem) item).getStartTime()));
        }
        long previousShiftTime = 0;
        for (Iterator<ShiftListItem> iterator = shiftItems.iterator(); iterator.hasNext(); ) {
            ShiftListItem shiftListItem =  iterator.next();
            String currentRecordDate = TimeUtils.msToDate(shiftListItem.getStartTime());
            String previousRecordDate = TimeUtils.msToDate(previousShiftTime);
            previousShiftTime = shiftListItem.getStartTime();
            // The OR sits inside the parentheses: the date matches the previous item's or has a
            // real shift. Only empty shifts are removed, and an empty date string never matches.
            if(!currentRecordDate.equalsIgnoreCase("") && (!previousRecordDate.equalsIgnoreCase("")
                    && currentRecordDate.equalsIgnoreCase(previousRecordDate) || shiftDates.contains(currentRecordDate)) && shiftListItem.isEmptyShift()){
                iterator.remove();
            }
        }

    }

    /**
     * Receives card clicks for real shifts with the adapter position.
     */
    public interface ShiftItemClickListener {
        void onShiftItemClicked(ShiftListItem clickedItem, int position);
    }

    /**
     * Receives the item count when the last row is bound.
     */
    public interface BottomReachedListener {
        void onBottomReached(int bottomPosition);
    }
}
