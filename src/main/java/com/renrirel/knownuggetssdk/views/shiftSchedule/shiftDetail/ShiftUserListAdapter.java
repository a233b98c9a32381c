/*
 * Feeds a RecyclerView with shift user rows and lets a text search narrow them. Items arrive
 * through either setShiftDetailUserListItems overload, which also sets the layout choice and the
 * flags each new view holder receives. Those setters, and setMyShiftHideStatusPref, reach only
 * holders created afterwards. getItemViewType compares each row's start day with the row above, so
 * only the first row of each day is built with its day shown. The filter searches allItems and
 * swaps the result into items, which drives the row count and the binding.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftDetailUserListItem;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ShiftUserListAdapter extends RecyclerView.Adapter<ShiftDetailVH> implements Filterable {


    /**
     * View types passed from getItemViewType to onCreateViewHolder; the first becomes a true day
     * flag on the holder and the second a false one.
     */
    private static final int ITEM_WITH_DAY = 0;
    private static final int ITEM_WITHOUT_DAY = 1;
    private ShiftListItemClickListener mShiftListItemClickListener;
    /**
     * items is what the list shows and may be a filtered subset; allItems stays the full set that
     * the filter searches, so a blank search brings it back.
     */
    ArrayList<ShiftDetailUserListItem> items = new ArrayList<>();
    ArrayList<ShiftDetailUserListItem> allItems = new ArrayList<>();

    private boolean isShiftListView = false, isAllShiftDetailView = false;

    /**
     * Copied into each holder as it is created, so a later change does not reach holders that
     * already exist.
     */
    private Boolean myShiftAttendanceStatusHidePref = false;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first row has no row above it, so it always shows its day.
        if (position == 0) {
            return ITEM_WITH_DAY;
        }
        long timeCurrent = items.get(position).getStartTime();
        String currentDateString = TimeUtils.msToDate(timeCurrent);
        long timePrevious = items.get(position - 1).getStartTime();
        String previousDateString = TimeUtils.msToDate(timePrevious);
        // The header is dropped only when both day strings are non-empty and equal, ignoring case.
        // For example, rows starting at nine and at five on the same day give the same string, so
        // the second row is ITEM_WITHOUT_DAY. An empty string on either side falls through and
        // keeps the header.
        if (!currentDateString.equalsIgnoreCase("") && !previousDateString.equalsIgnoreCase(""))
            if (currentDateString.equalsIgnoreCase(previousDateString)) {
                return ITEM_WITHOUT_DAY;
            }
        return ITEM_WITH_DAY;
    }

    public void setMyShiftHideStatusPref(Boolean attendanceStatusPref) {
        myShiftAttendanceStatusHidePref = attendanceStatusPref;
    }

    public void setShiftDetailUserListItems(ArrayList<ShiftDetailUserListItem> items, boolean isShiftListView, boolean isAllShiftDetailView) {
        // Both fields point to the caller's list, so it is shown directly and a later blank search
        // returns this same instance. This overload leaves any earlier click listener in place.
        this.items = items;
        this.allItems = items;
        this.isShiftListView = isShiftListView;
        this.isAllShiftDetailView = isAllShiftDetailView;
    }


    @Override
    public void onBindViewHolder(@NonNull ShiftDetailVH shiftDetailVH, int i) {
        shiftDetailVH.setData(items.get(i));
    }

    @NonNull
    @Override
    public ShiftDetailVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v;
        // All three branches inflate the layout from getLayout and differ only in the day flag; an
        // unknown type is handled like ITEM_WITH_DAY.
        switch (i) {
            case ITEM_WITH_DAY:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(getLayout(), viewGroup, false);
                return new ShiftDetailVH(v, true,isShiftListView,isAllShiftDetailView,myShiftAttendanceStatusHidePref, mShiftListItemClickListener,viewGroup.getContext());

            case ITEM_WITHOUT_DAY:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(getLayout(), viewGroup, false);
                return new ShiftDetailVH(v, false,isShiftListView,isAllShiftDetailView,myShiftAttendanceStatusHidePref, mShiftListItemClickListener,viewGroup.getContext());

            default:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(getLayout(), viewGroup, false);
                return new ShiftDetailVH(v, true,isShiftListView,isAllShiftDetailView,myShiftAttendanceStatusHidePref, mShiftListItemClickListener,viewGroup.getContext());
        }
    }


    /**
     * isAllShiftDetailView picks one layout for every row and is read when each holder is created.
     */
    private int getLayout() {
        if (isAllShiftDetailView)
            return AppResources.layout.view_all_shift_detail_item;
        else return AppResources.layout.view_shift_detail_user_row;
    }

    /**
     * Same as the three-argument overload, but it also stores the click listener that holders
     * created afterwards receive.
     */
    public void setShiftDetailUserListItems(ArrayList<ShiftDetailUserListItem> items, boolean isShiftListView, boolean isAllShiftDetailView, ShiftListItemClickListener shiftListItemClickListener) {
        this.items = items;
        this.allItems = items;
        this.isShiftListView = isShiftListView;
        this.isAllShiftDetailView = isAllShiftDetailView;
        this.mShiftListItemClickListener = shiftListItemClickListener;
    }

    /**
     * The checks run in order. A nonzero clock-in at or before the start is Attended, and one
     * after the start is Late. With no clock-in, the end time is compared with now: an end at ten
     * with now at nine gives Scheduled, and with now at eleven gives Absent. An end exactly equal
     * to now returns an empty string.
     */
    private String getStatus(ShiftDetailUserListItem i) {
        if (i.getClockIn() != 0 && i.getClockIn() <= i.getStartTime())
            return "Attended";
        else if (i.getClockIn() > i.getStartTime()) {
            return "Late";
        } else if (i.getClockIn() == 0) {
            if (i.getEndTime() > Calendar.getInstance().getTimeInMillis()) {
                return "Scheduled";
            } else if (i.getEndTime() < Calendar.getInstance().getTimeInMillis()) {
                return "Absent";
            }
        }
        return "";
    }

    private String getActualStartEndString(ShiftDetailUserListItem i) {
        StringBuilder builder = new StringBuilder();
        // A zero time counts as unset and prints as blank, so a missing end leaves just the start
        // text followed by " - ".
        String startTimeString = i.getStartTime() == 0 ? "" : TimeUtils.getTimeInString(i.getStartTime());
        String endTimeString = i.getEndTime() == 0 ? "" : TimeUtils.getTimeInString(i.getEndTime());
        return builder.append(startTimeString).append(" - ").append(endTimeString).toString();
    }

    private String getClockInOutString(ShiftDetailUserListItem i) {
        // Without a clock-in the result is empty. With a clock-in but no clock-out, the end reads
        // NOW to mark a shift still running.
        if (i.getClockIn() != 0) {
            String inText = TimeUtils.getTimeInString(i.getClockIn());
            String outText = i.getClockOut() == 0 ? "NOW" : TimeUtils.getTimeInString(i.getClockOut());
            StringBuilder builder = new StringBuilder();
            return builder.append(inText).append(" - ").append(outText).toString();
        }
        return "";
    }

    private void setProfileAvatar(ShiftDetailUserListItem item, int defaultResId,
                                  SimpleDraweeView profileImageView) {
        // A non-empty avatar is loaded through ImageLoaderUtils, and any exception is printed with
        // the view left as it was. Otherwise the user's initials become a round text image whose
        // color ColorGenerator.MATERIAL derives from those initials. A null name or empty initials
        // fall back to defaultResId.
        if (item.getAvatar() != null && !item.getAvatar().isEmpty()) {

            try {
                ImageLoaderUtils.setProgressiveProImage(profileImageView, item.getAvatar(), defaultResId);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            String str = "";
            if (item.getUserName() != null)
                str = AppUtils.getNameInitials(item.getUserName());
            if (str.equals("")) {
                profileImageView.setImageResource(defaultResId);
            } else {
                int color = ColorGenerator.MATERIAL.getColor(str);
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(str, color);
                profileImageView.setImageDrawable(drawable);

            }
        }
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the main thread,
        // so only publishResults assigns items.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchString) {

                FilterResults filterResults = new FilterResults();
                //If there's nothing to filter on, return the original data for your list
                if (searchString == null || searchString.length() == 0) {
                    filterResults.values = allItems;
                    filterResults.count = allItems.size();


                } else {
                    ArrayList<ShiftDetailUserListItem> filteredList = new ArrayList<>();
                    for (ShiftDetailUserListItem s : allItems) {
                        //If you want to search for other params, just tweak the conditions below.
                        if (((s.getUserName()+" "+s.getjN()+" "+s.getsN()+" "+s.getDes()+" "+s.getDep())

                                .toLowerCase(Locale.getDefault()))
                                .contains(searchString.toString().toLowerCase())) {
                            filteredList.add(s);
                        }
                    }
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();

                }


                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence searchString, FilterResults filterResults) {
                if (filterResults.count == 0) {
                    // Both branches replace items with the result list and redraw the whole list,
                    // so an empty result clears the view.
                    items = ((ArrayList<ShiftDetailUserListItem>) filterResults.values);
                    notifyDataSetChanged();
                } else {
                    items = ((ArrayList<ShiftDetailUserListItem>) filterResults.values);
                    notifyDataSetChanged();
                }
            }
        };

    }


    /**
     * Supplied by the caller and passed into each view holder; it receives the clicked item and
     * its position.
     */
    public interface ShiftListItemClickListener {
        void onShiftItemClicked(ShiftDetailUserListItem shiftDetailUserListItem, int position);
    }
}
