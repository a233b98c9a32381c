/*
 * Backs a dialog list that shows one of four data sets as text rows: plain strings, shift
 * locations, shift slots or leave entries. The first non-empty list in the order strings,
 * locations, slots, leave decides both the item count and the text bound, so only one set shows at
 * a time. The set methods only swap a list reference, while the filter methods also call
 * notifyDataSetChanged so the list redraws. Shift slot rows get a time range added, built from
 * "HH:mm" strings in the slot's map.
 */
package com.renrirel.knownuggetssdk.adapters.recyclerviewdialogadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.LeaveData;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftSlot;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class RecyclerViewDialogAdapter extends RecyclerView.Adapter<RecylerViewDialogVH> {

    private ArrayList<String> mListItems;
    private ArrayList<ShiftLocation> mShiftLocations;
    private ArrayList<ShiftSlot> mShiftSlots;
    private ArrayList<LeaveData> mLeaveDataList;


    /**
     * Returns an empty string unless both "startTime" and "endTime" are present as Strings.
     * Otherwise it returns something like " (09:00 PM - 06:00 AM)*". Both times are placed on the
     * current date, so an end at or before the start, as with start "21:00" and end "06:00", adds
     * the star.
     */
    private String getStartEndTimeStr(int position) {
        String displayTime = "";
        if (mShiftSlots.get(position).getShiftSlotMap().containsKey("startTime") &&
                mShiftSlots.get(position).getShiftSlotMap().containsKey("endTime") &&
                mShiftSlots.get(position).getShiftSlotMap().get("startTime") instanceof String &&
                mShiftSlots.get(position).getShiftSlotMap().get("endTime") instanceof String) {
            String displayStartTime = "";
            String displayEndTime = "";
            long startTime = 0L;
            long endTime = 0L;
            startTime = getTimeStamp((String) mShiftSlots.get(position).getShiftSlotMap().get("startTime"));
            endTime = getTimeStamp((String) mShiftSlots.get(position).getShiftSlotMap().get("endTime"));
            displayStartTime = TimeUtils.getFormattedDate(startTime, "hh:mm a");
            displayEndTime = TimeUtils.getFormattedDate(endTime, "hh:mm a");
            displayTime += " (" + displayStartTime + " - " + displayEndTime + ")";
            if (startTime >= endTime) {
                displayTime += "*";
            }
        }
        return displayTime;
    }

    /**
     * Turns "HH:mm" into a timestamp on the current date in the default time zone. It adds hours
     * and minutes in milliseconds to a calendar whose hour, minute and second are set to zero. For
     * example, "21:30" adds 75600000 + 1800000 = 77400000. A string without exactly one colon
     * gives 0, and non-numeric parts throw NumberFormatException.
     */
    private long getTimeStamp(String timeStr) {
        long stamp = 0;
        if (timeStr.split(":").length == 2) {
            int hr = 0;
            int min = 0;
            String hrStr = timeStr.split(":")[0];
            String minStr = timeStr.split(":")[1];
            hr = Integer.parseInt(hrStr);
            min = Integer.parseInt(minStr);
            long hours = (long) (hr * 60 * 60 * 1000);
            long minutes = (long) (min * 60 * 1000);
            stamp = hours + minutes;
            Calendar determinedCalendar = Calendar.getInstance();
            determinedCalendar.set(Calendar.HOUR_OF_DAY, 0);
            determinedCalendar.set(Calendar.MINUTE, 0);
            determinedCalendar.set(Calendar.SECOND, 0);
            stamp = determinedCalendar.getTimeInMillis() + stamp;
        }
        return stamp;
    }

    /**
     * Compares only Calendar.DATE, the day of the month, of the two stamps in the default time
     * zone.
     */
    private boolean isNextDay(long startTimeStamp, long endTimeStamp) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTimeStamp);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTimeStamp);
        if (startCalendar.get(Calendar.DATE) != endCalendar.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }


    /**
     * The filter methods replace their list and redraw at once, so they suit live filtering after
     * the adapter is attached.
     */
    public void filterLeaveList(ArrayList<LeaveData> filterLeaveList) {
        this.mLeaveDataList = filterLeaveList;
        notifyDataSetChanged();
    }

    public void filterList(ArrayList<String> filteredList) {
        this.mListItems = filteredList;
        notifyDataSetChanged();
    }

    public void filterShiftList(ArrayList<ShiftLocation> filteredList) {
        this.mShiftLocations = filteredList;
        notifyDataSetChanged();
    }

    public void filterShiftSlot(ArrayList<ShiftSlot> filterShiftSlot) {
        this.mShiftSlots = filterShiftSlot;
        notifyDataSetChanged();
    }

    /**
     * Checks locations, then leave, then slots, and returns the name from the first non-empty
     * list. It never reads the string list and returns null when all three are null or empty.
     */
    public String getItem(int position) {
        if (mShiftLocations != null && !mShiftLocations.isEmpty()) {
            return mShiftLocations.get(position).getName();
        }
        if (mLeaveDataList != null && !mLeaveDataList.isEmpty()) {
            return mLeaveDataList.get(position).getName();
        }
        if (mShiftSlots != null && !mShiftSlots.isEmpty()) {
            return mShiftSlots.get(position).getName();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Uses the same priority order as onBindViewHolder, so each bound position is within the
        // list being shown.
        if (mListItems != null && mListItems.size() > 0) {
            return mListItems.size();
        } else if (mShiftLocations != null && mShiftLocations.size() > 0) {
            return mShiftLocations.size();
        } else if (mShiftSlots != null && mShiftSlots.size() > 0) {
            return mShiftSlots.size();
        } else if (mLeaveDataList != null && mLeaveDataList.size() > 0) {
            return mLeaveDataList.size();
        }
        return 0;
    }

    /**
     * The typed getters return null when their list is null or empty, so callers must check the
     * result.
     */
    public LeaveData getLeave(int position) {
        if (mLeaveDataList != null && !mLeaveDataList.isEmpty()) {
            return mLeaveDataList.get(position);
        }
        return null;
    }

    public ShiftLocation getShiftItem(int position) {
        if (mShiftLocations != null && !mShiftLocations.isEmpty()) {
            return mShiftLocations.get(position);
        }
        return null;
    }

    public ShiftSlot getShiftSlot(int position) {
        if (mShiftSlots != null && !mShiftSlots.isEmpty()) {
            return mShiftSlots.get(position);
        }
        return null;
    }

    /**
     * The setters do not notify the RecyclerView. After attaching, the caller must trigger a
     * refresh or use the filter methods.
     */
    public void setLeaveItem(ArrayList<LeaveData> mLeaveDataList) {
        this.mLeaveDataList = mLeaveDataList;
    }

    public void setListItems(ArrayList<String> listItems) {
        this.mListItems = listItems;
    }

    public void setProjects(ArrayList<ShiftLocation> projects) {
        this.mShiftLocations = projects;
    }

    public void setShiftSlots(ArrayList<ShiftSlot> mShiftSlots) {
        this.mShiftSlots = mShiftSlots;
    }

    @Override
    public void onBindViewHolder(@NonNull RecylerViewDialogVH holder, int position) {
        if (mListItems != null && mListItems.size() > 0) {
            holder.setProject(mListItems.get(position));
        } else if (mShiftLocations != null && mShiftLocations.size() > 0) {
            holder.setProject(mShiftLocations.get(position).getName());
        } else if (mShiftSlots != null && mShiftSlots.size() > 0) {
            // Slot rows show the slot name followed by the text from getStartEndTimeStr, which is
            // empty when the times are missing.
            holder.setProject(mShiftSlots.get(position).getName() + getStartEndTimeStr(position));
        } else if (mLeaveDataList != null && mLeaveDataList.size() > 0) {
            holder.setProject(mLeaveDataList.get(position).getName());
        }
    }

    @NonNull
    @Override
    public RecylerViewDialogVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, because the RecyclerView attaches item
        // views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_list_item, parent, false);
        return new RecylerViewDialogVH(itemView);
    }
}
