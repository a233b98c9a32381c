/*
 * Lists attendance events as rows that show check-in or check-out state, time, an optional special
 * field, project, department and beacon name. getView reuses rows through a ViewHolder tag and
 * then runs a fixed series of setters, one for each part of the row. The check-out button on a
 * check-in row passes the event, the adapter's hideAttendanceAddress flag and its special field
 * label to a TimeHistoryItemClickListener supplied by the caller.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeHistoryAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports zero rows.
     */
    private ArrayList<AttendanceEvent> eventList;
    private TimeHistoryItemClickListener listener;
    /**
     * Optional label placed before the special field value.
     */
    private String specialFieldLabel;
    /**
     * Not used for display here; it is only passed to the listener when check-out is clicked.
     */
    private boolean hideAttendanceAddress;


    public TimeHistoryAdapter(ArrayList<AttendanceEvent> eventList, boolean hideAttendanceAddress, TimeHistoryItemClickListener listener, String specialFieldLabel) {

        this.eventList = eventList;
        this.hideAttendanceAddress = hideAttendanceAddress;
        this.listener = listener;
        this.specialFieldLabel = specialFieldLabel;

    }

    /**
     * Holds the row's child views, which are looked up once when the row is inflated.
     */
    public class ViewHolder {

        private ImageView ivEventImage;
        private TextView tvEventName;
        private TextView tvTime;
        private TextView tvProjectName;
        private TextView tvBeaconName;
        private TextView tvDepartmentName;
        private TextView tvOptionalField;
        private TextView tvTimeMask;
        private Button tvCheckOut;

        public ViewHolder(View view) {
            ivEventImage = view.findViewById(R.id.ivEventImage);
            tvEventName =  view.findViewById(R.id.eventNameTextView);
            tvOptionalField =  view.findViewById(R.id.tvOptionalField);
            tvTime =  view.findViewById(R.id.timeTextView);
            tvCheckOut = view.findViewById(R.id.tvCheckOut);
            tvProjectName =  view.findViewById(R.id.projectNameTextView);
            tvDepartmentName =  view.findViewById(R.id.tvDepartmentName);
            tvBeaconName = view.findViewById(R.id.tvBeaconName);
            tvTimeMask =  view.findViewById(R.id.timeMask);
        }

    }

    @Override
    public int getCount() {
        return eventList != null ? eventList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; a position past the end of a non-empty list still
        // throws.
        if(eventList != null && !eventList.isEmpty()) {
            return eventList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TimeHistoryAdapter.ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.time_history_list_item, parent, false);
            viewHolder = new TimeHistoryAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TimeHistoryAdapter.ViewHolder) convertView.getTag();
        }

        setDateTime(viewHolder, eventList.get(position));
        setEventName(parent.getContext(), viewHolder, eventList.get(position));
        setSpecialField(viewHolder, eventList.get(position));
        setProjectDetails(viewHolder, eventList.get(position));
        setDepartmentDetails(viewHolder, eventList.get(position));
        setBeaconDetails(viewHolder, eventList.get(position));
        setLocationDetails(viewHolder, eventList.get(position));
        setClickListenersForView(viewHolder, eventList.get(position));

        return convertView;
    }

    private void setDateTime(TimeHistoryAdapter.ViewHolder holder, AttendanceEvent event) {

        // The pattern gives 12-hour time with AM/PM, followed by the day of the month and the
        // short month name.
        String formattedDate = TimeUtils.getDateString(event.getCreatedAt(), "hh:mm a dd MMM");

        // The time text is cleared when formatting returns no value.
        if(formattedDate != null) {
            holder.tvTime.setText(formattedDate);
        } else {
            holder.tvTime.setText("");
        }

    }

    private void setEventName(Context context, TimeHistoryAdapter.ViewHolder holder, AttendanceEvent event) {

        // Both the "checkIn" and "Check In" spellings count as check-in; every other value is
        // shown as check-out.
        if (event.getEvent().equals("checkIn") || event.getEvent().equals("Check In")) {

            holder.ivEventImage.setImageResource(R.drawable.ic_enter);

            holder.tvEventName.setText(context.getString(R.string.check_in));
            holder.tvEventName.setTextColor(ContextCompat.getColor(context, R.color.green_color_picker));
            // The check-out button appears only on check-in rows whose event asks for it, and
            // check-out rows always hide it, so a recycled button never keeps an earlier state.
            if(event.isShowCheckOutBtn()) holder.tvCheckOut.setVisibility(View.VISIBLE);
            else  holder.tvCheckOut.setVisibility(View.GONE);

        } else {

            holder.ivEventImage.setImageResource(R.drawable.ic_exit);

            holder.tvEventName.setText(context.getString(R.string.check_out));
            holder.tvEventName.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.tvCheckOut.setVisibility(View.GONE);
        }

    }

    private void setSpecialField(ViewHolder holder, AttendanceEvent event) {
        if (event.getSpecialField() != null && !event.getSpecialField().isEmpty()) {
            holder.tvOptionalField.setVisibility(View.VISIBLE);

            // The label is added as a prefix only when it is non-empty and the turbo charger value
            // is empty; label "Site" with field "A1" gives "Site : A1", and otherwise only the
            // field value is shown.
            if (specialFieldLabel != null && !specialFieldLabel.isEmpty()) {
                if(event.getTurboCharger().isEmpty()) holder.tvOptionalField.setText(String.format("%s : %s", specialFieldLabel, event.getSpecialField()));
                else holder.tvOptionalField.setText(event.getSpecialField());
            } else  holder.tvOptionalField.setText(event.getSpecialField());
        } else {
            holder.tvOptionalField.setVisibility(View.GONE);
        }
    }

    private void setProjectDetails(ViewHolder holder, AttendanceEvent event) {
        holder.tvProjectName.setText(event.getProject());
    }

    private void setDepartmentDetails(ViewHolder holder, AttendanceEvent event) {
        // A null or empty department hides the view rather than leaving a blank line.
        if (event.getDepartment() != null && !event.getDepartment().isEmpty()) {
            holder.tvDepartmentName.setVisibility(View.VISIBLE);
            holder.tvDepartmentName.setText(event.getDepartment());
        } else {
            holder.tvDepartmentName.setVisibility(View.GONE);
        }
    }

    private void setBeaconDetails(ViewHolder holder, AttendanceEvent event) {

        if (event != null) {
            if (event.getBeaconNearMe() != null) {

                // Beacon data is read only when it is a HashMap; the name comes from its
                // "beaconName" key, and that value must be a String for the cast to succeed.
                if (event.getBeaconNearMe() instanceof HashMap) {
                    String beaconName = (String) ((HashMap) event.getBeaconNearMe()).get("beaconName");


                    if (beaconName != null && !beaconName.isEmpty()) {

                        holder.tvBeaconName.setVisibility(View.VISIBLE);
                        holder.tvBeaconName.setText(beaconName);

                    } else {

                        holder.tvBeaconName.setVisibility(View.GONE);

                    }

                } else {
                    holder.tvBeaconName.setVisibility(View.GONE);
                }
            } else {
                holder.tvBeaconName.setVisibility(View.GONE);
            }
        }
    }

    private void setLocationDetails(ViewHolder holder, AttendanceEvent event) {
    }

    private void setMask(ViewHolder holder, AttendanceEvent event) {
      if(holder != null && holder.tvTimeMask != null && event != null) {
          if(event.getMlDetails() != null && !event.getMlDetails().isEmpty()) {
              if(event.getMlDetails().containsKey("label")) {
                holder.tvTimeMask.setText(R.string.mask);
              }
          }
      }
    }

    private void setClickListenersForView(ViewHolder holder, AttendanceEvent event) {

        // A new listener is set on every bind, so a recycled button reports the event now bound to
        // it rather than the one from an earlier position.
        holder.tvCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener was supplied, clicks do nothing.
                if (listener != null) {
                    listener.onCheckOutClicked(event, hideAttendanceAddress, specialFieldLabel);
                }
            }
        });

    }

    /**
     * Implemented by the caller to handle a check-out request for the chosen event, which arrives
     * along with the adapter's address flag and special field label.
     */
    public interface TimeHistoryItemClickListener{
        void onCheckOutClicked(AttendanceEvent event, boolean hideAttendanceAddress, String specialFieldLabel);
    }

}
