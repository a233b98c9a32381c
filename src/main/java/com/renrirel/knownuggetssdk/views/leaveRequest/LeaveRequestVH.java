/*
 * Binds one leave request to a row: its title, its date range and its colored status, and makes
 * the row report taps. LeaveRequestAdapter calls setData for each position, and setData uses
 * setDateRangeText to build the date line.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

public class LeaveRequestVH extends RecyclerView.ViewHolder {
    TextView nameView;
    TextView dateView;
    TextView statusView;
    RelativeLayout itemLayout;

    public LeaveRequestVH(@NonNull View itemView) {
        super(itemView);

        nameView = itemView.findViewById(AppResources.id.tvRequestName);
        dateView = itemView.findViewById(AppResources.id.tvFromToDate);
        statusView = itemView.findViewById(AppResources.id.tvLeaveStatus);
        // The row's container receives the click, not the individual text views.
        itemLayout = itemView.findViewById(AppResources.id.rlFormListItem);

    }

    private void setDateRangeText(String startDate, String endDate, String halfDayLeaveType, Context context) {
        // Dates are compared after formatting, so two times that format to the same text count as
        // a single day.
        if (startDate.equals(endDate)) {
            // A one-day leave shows the date, then " | ", then a label. "am" and "pm" pick the
            // half-day labels, while "full" or any other value picks the all-day label.
            if (halfDayLeaveType.equals("full")) {
                dateView.setText(startDate + " | " + context.getString(AppResources.string.leave_type_all_day));
            } else if (halfDayLeaveType.equals("am")) {
                dateView.setText(startDate + " | " + context.getString(AppResources.string.leave_type_am));
            } else if (halfDayLeaveType.equals("pm")) {
                dateView.setText(startDate + " | " + context.getString(AppResources.string.leave_type_pm));
            } else {
                dateView.setText(startDate + " | " + context.getString(AppResources.string.leave_type_all_day));
            }
        } else {
            // A leave over several days shows "start to end", and the half-day type is ignored.
            dateView.setText(startDate + " to " + endDate);
        }
    }

    public void setData(Requests requests, LeaveRequestAdapter.LeaveRequestAdapterListener listener, boolean showRequestName, Context context) {

        // When names are hidden, every row shows the same leave request title from resources.
        if (showRequestName) {
            nameView.setText(requests.getName());
        } else {
            nameView.setText(AppResources.string.leave_request);
        }

        // Dates are set only when both times are nonzero. Otherwise the date text is cleared.
        if (requests.getStartTime() != 0 && requests.getEndTime() != 0) {
            String startDate = TimeUtils.getCurrentDateInStringDDMMYYY(requests.getStartTime());
            String endDate = TimeUtils.getCurrentDateInStringDDMMYYY(requests.getEndTime());
            setDateRangeText(startDate, endDate, requests.getHalfDayLeaveType(), context);
        } else {
            dateView.setText("");
        }

        // Status is matched case-insensitively. Any other value clears the status text.
        if (requests.getStatus().equalsIgnoreCase("pending")) {
            statusView.setText(context.getString(AppResources.string.pending));
            statusView.setTextColor(Color.parseColor("#FA6400"));
        } else if (requests.getStatus().equalsIgnoreCase("cancelled")) {
            statusView.setText(context.getString(AppResources.string.leave_request_cancelled));
            statusView.setTextColor(Color.parseColor("#7A7A7A"));
        } else if (requests.getStatus().equalsIgnoreCase("approved")) {
            statusView.setText(context.getString(AppResources.string.approved));
            statusView.setTextColor(Color.parseColor("#069B87"));
        } else if (requests.getStatus().equalsIgnoreCase("rejected")) {
            statusView.setText(context.getString(AppResources.string.rejected));
            statusView.setTextColor(Color.parseColor("#E02020"));
        } else {
            // The text is cleared but the color is left unchanged, so a recycled row keeps the
            // color it had before.
            statusView.setText("");
        }

        // A new listener is set on every bind, so a recycled row reports the request it currently
        // shows. With a null listener, taps do nothing.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReceivedLeaveApplicationClicked(requests);
                }
            }
        });
    }
}
