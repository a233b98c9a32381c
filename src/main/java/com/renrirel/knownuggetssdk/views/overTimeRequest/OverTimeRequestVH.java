/*
 * Binds one overtime request to a list row: a title, a line with start time and minutes, a status
 * label coloured by status, and a click handler. OverTimeRequestAdapter calls setData for each
 * position, and the click is passed on to the adapter's listener with the request bound at that
 * moment.
 */
package com.renrirel.knownuggetssdk.views.overTimeRequest;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.overTimeRequest.data.OverTimeRequest;

public class OverTimeRequestVH extends RecyclerView.ViewHolder {

    /**
     * Looked up once per holder in the constructor, then reused each time the holder is rebound to
     * another request.
     */
    TextView nameText, statusText, dateText;
    RelativeLayout itemLayout;

    public OverTimeRequestVH(@NonNull View itemView) {
        super(itemView);
        nameText = itemView.findViewById(AppResources.id.tvRequestName);
        dateText = itemView.findViewById(AppResources.id.tvFromToDate);
        statusText = itemView.findViewById(AppResources.id.tvOvertimeStatus);
        itemLayout = itemView.findViewById(AppResources.id.rlOvertimeListItem);
    }

    /**
     * Sets every field on each call, clearing the ones that have no value, so a recycled row keeps
     * nothing from the request it showed before.
     */
    public void setData(OverTimeRequest request, OverTimeRequestAdapter.OverTimeRequestAdapterListener listener,
                        boolean showRequestName, Context context) {

        if (showRequestName) {
            nameText.setText(request.getName());
        } else {
            nameText.setText(AppResources.string.overtime_request);
        }
        // The date line is set only when otDate is non-zero. Otherwise dateText is cleared.
        if (request.getOtDate() != 0) {
            // Shows the formatted start time followed by the minutes: an otMins of 90 ends in "|
            // 90 mins". The end date is not shown.
            long otMins = request.getOtMins();
            String otStartDate = TimeUtils.getFormattedDate(request.getOtStartDate(), "MMM d, h:mm a");
            dateText.setText(otStartDate + " | " + otMins + " mins");
        } else {
            dateText.setText("");
        }
        // Status is matched ignoring case. Any value other than these four clears the text.
        if (request.getStatus().equalsIgnoreCase("pending")) {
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

        // A new click listener is set on every bind, so a recycled row reports the request it
        // shows now, not the one it was first bound to.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOverTimeRequestClicked(request);
                }
            }
        });
    }
}
