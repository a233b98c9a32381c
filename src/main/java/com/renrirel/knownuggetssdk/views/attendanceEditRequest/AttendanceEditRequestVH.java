/*
 * Holds one row's views and fills them from a request in setData. It shows either the requester
 * name or a fixed label, the shift date, a status text coloured by status, and a click handler
 * that passes the request to the listener.
 */
package com.renrirel.knownuggetssdk.views.attendanceEditRequest;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.attendanceEditRequest.data.AttendanceEditRequest;

public class AttendanceEditRequestVH extends RecyclerView.ViewHolder {

    /**
     * Looked up once in the constructor and reused every time this holder is rebound to another
     * request.
     */
    TextView nameText, statusText, dateText;
    RelativeLayout itemLayout;

    public AttendanceEditRequestVH(@NonNull View itemView) {
        super(itemView);
        this.nameText = itemView.findViewById(AppResources.id.tvRequestName);
        this.dateText = itemView.findViewById(AppResources.id.tvFromToDate);
        this.statusText = itemView.findViewById(AppResources.id.tvAttendanceEditStatus);
        this.itemLayout = itemView.findViewById(AppResources.id.rlAttendanceEditListItem);
    }

    public void setData(AttendanceEditRequest request, AttendanceEditRequestAdapter.AttendanceEditRequestAdapterListener listener, boolean showRequestName, Context context) {
        // The received-applications view passes true here. When false, every row shows the same
        // string resource.
        if (showRequestName) {
            nameText.setText(request.getName());
        } else {
            nameText.setText(AppResources.string.attendance_edit_request);
        }
        // A shiftDate of 0 means none was stored, and the date text is cleared. Otherwise
        // the date is formatted day first, for example 05-03-2024.
        if (request.getShiftDate() != 0) {
            String dateFormat = "dd-MM-yyyy";
            String localStartDate = TimeUtils.getFormattedDate(request.getShiftDate(), dateFormat);
            dateText.setText("Shift Date: " + localStartDate);
        } else {
            dateText.setText("");
        }
        // Status is compared case-insensitively. Any value other than these four clears the status
        // text.
        if (request.getStatus().equalsIgnoreCase("pending")) {
            // Each of the four statuses maps to its own string resource and text colour, parsed
            // from a hex string.
            statusText.setText(context.getString(AppResources.string.pending));
            statusText.setTextColor(Color.parseColor("#FA6400"));
        } else if (request.getStatus().equalsIgnoreCase("cancelled")) {
            statusText.setText(context.getString(AppResources.string.leave_request_cancelled));
            statusText.setTextColor(Color.parseColor("#7A7A7A"));
        } else if (request.getStatus().equalsIgnoreCase("approved")) {
            statusText.setText(context.getString(AppResources.string.approved));
            statusText.setTextColor(Color.parseColor("#069B87"));
        } else if (request.getStatus().equalsIgnoreCase("rejected")) {
            statusText.setText(context.getString(AppResources.string.rejected));
            statusText.setTextColor(Color.parseColor("#E02020"));
        } else {
            statusText.setText("");
        }
        // The click handler is replaced on every bind, so a recycled row always reports the
        // request it currently shows.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap does nothing.
                if (listener != null) {
                    listener.onAttendanceEditRequestClicked(request);
                }
            }
        });
    }
}
