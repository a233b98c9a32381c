/*
 * Shows one shift entry: an optional day header, the shift location and an employee count. Row
 * taps are forwarded, with the stored entry and its current position, to the listener given at
 * construction. Whether the header appears is fixed per holder by showDay, while setItem decides
 * on each bind whether the entry is complete enough to show.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.listview;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.Calendar;

public class AllShiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    AllShiftAdapter.AllShiftClickListener clickListener;
    TextView dayText;
    TextView locationText;
    TextView employeeCountText;
    LinearLayout rowLayout;
    AllShiftItem item;
    boolean showDay;

    public AllShiftViewHolder(@NonNull View itemView, AllShiftAdapter.AllShiftClickListener clickListener, boolean showDay) {
        super(itemView);
        this.showDay = showDay;
        this.clickListener = clickListener;
        initViews(itemView);
    }

    private void initViews(@NonNull View itemView) {
        dayText = itemView.findViewById(AppResources.id.tvAllShiftDay);
        locationText = itemView.findViewById(AppResources.id.tvAllShiftLocation);
        employeeCountText = itemView.findViewById(AppResources.id.tvAllShiftEmployeeCount);
        rowLayout = itemView.findViewById(AppResources.id.all_shift_row_layout);
        rowLayout.setOnClickListener(this);
    }

    /**
     * An entry is shown only if it is non-null and has a location, a date and a nonzero employee
     * count.
     */
    private boolean isAllShiftValid(AllShiftItem item) {
        if (item == null) {
            return false;
        }
        if (item.getShiftLocation() == null) {
            return false;
        }
        if (item.getDate() == null) {
            return false;
        }
        if (item.getTotalEmployees() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // A listener is required here. The tap reports whatever item the last setItem stored,
        // which may be one whose views were cleared.
        if (view.getId() == AppResources.id.all_shift_row_layout && locationText != null) {
            clickListener.onAllShiftClicked(item, getAdapterPosition());
        }
    }

    public void setItem(AllShiftItem item) {
        this.item = item;
        // An invalid item is still stored and reported on click, but its views are cleared.
        if (isAllShiftValid(item)) {
            if (showDay) {
                String day = "";
                // If reading or formatting the date fails, the date part stays empty and cal still
                // holds the current time, so the weekday shown is today's.
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTimeInMillis(item.getDateMS());
                    String date = DateFormat.format("MMM dd", cal.getTimeInMillis()).toString();
                    day = date;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The header joins the day name from TimeUtils with the month and two-digit day,
                // as in Mon, Mar 05 when the day name is Mon.
                String dayOfWeek = TimeUtils.getDayName(dayText.getContext(), cal.get(Calendar.DAY_OF_WEEK));
                if (dayText != null) {
                    dayText.setVisibility(View.VISIBLE);
                    dayText.setText(String.format("%s, %s", dayOfWeek, day));
                }
            } else {
                if (dayText != null) {
                    dayText.setVisibility(View.GONE);
                }
            }

            if (locationText != null) {
                locationText.setText(item.getShiftLocation());
            }
            if (employeeCountText != null) {
                // A count of 1 reads 1 employee; any other count, for example 3, reads 3
                // employees.
                employeeCountText.setText(item.getTotalEmployees() == 1 ? item.getTotalEmployees() + " employee" : item.getTotalEmployees() + " employees");
            }
        } else {
            // Only the texts are cleared; the day header keeps the visibility last set on this
            // holder.
            if (dayText != null) {
                dayText.setText("");
            }
            if (locationText != null) {
                locationText.setText("");
            }
            if (employeeCountText != null) {
                employeeCountText.setText("");
            }
        }

    }
}
