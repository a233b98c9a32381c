/*
 * Shows attendance events as list rows, each built from the time_history_list_item layout. getView
 * reuses rows through a holder kept in the view's tag, then runs a fixed series of bind steps that
 * fill in the time, the check-in/out status, the optional field, project, department and beacon
 * name, and wire the check-out button. The checkOutEnabled flag and label given to the constructor
 * are shared by every row. The label may prefix the optional field, and both values are passed
 * back unchanged to the OnCheckOutListener when a row's button is tapped.
 */
package adapters;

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

public class AttendanceEventAdapter extends BaseAdapter{

    /**
     * Raw list; getView casts each element to AttendanceEvent, and a null list is treated as empty
     * by getCount.
     */
    private ArrayList items;
    private boolean checkOutEnabled;
    private String label;

    private OnCheckOutListener listener;

    public interface OnCheckOutListener {
        void onCheckOutClicked(AttendanceEvent attendanceEvent, boolean checkOutEnabled, String label);
    }

    public AttendanceEventAdapter(ArrayList items, boolean checkOutEnabled, OnCheckOutListener listener, String label) {
        this.items = items;
        this.checkOutEnabled = checkOutEnabled;
        this.listener = listener;
        this.label = label;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise it delegates to the list, which throws
        // for a position out of range.
        return (items == null || items.isEmpty()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an event when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EventViewHolder eventViewHolder;
        // Inflating with attachToRoot false lets the list attach the row itself; caching the
        // holder in the tag means recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.time_history_list_item, parent, false);
            eventViewHolder = new EventViewHolder(convertView);
            convertView.setTag(eventViewHolder);
        }
        else{
            eventViewHolder = (EventViewHolder) convertView.getTag();
        }
        // Most bind steps set visibility on both branches because a recycled row may still show
        // the previous event's values.
        bindTime(eventViewHolder, (AttendanceEvent) items.get(position));
        bindStatus(parent.getContext(), eventViewHolder, (AttendanceEvent) items.get(position));
        bindSpecialField(eventViewHolder, (AttendanceEvent) items.get(position));
        bindProject(eventViewHolder, (AttendanceEvent) items.get(position));
        bindDepartment(eventViewHolder, (AttendanceEvent) items.get(position));
        bindBeaconName(eventViewHolder, (AttendanceEvent) items.get(position));
        bindPlaceholder(eventViewHolder, (AttendanceEvent) items.get(position));
        bindCheckOutButton(eventViewHolder, (AttendanceEvent) items.get(position));
        return convertView;
    }

    private void bindCheckOutButton(EventViewHolder eventViewHolder, final AttendanceEvent attendanceEvent) {
        // A new listener replaces the old one on every bind, so a tap reports the event bound to
        // this row now, not the one the recycled view first showed.
        eventViewHolder.checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCheckOutClicked(attendanceEvent, checkOutEnabled, label);
                }
            }
        });
    }

    // intentionally does nothing
    private void bindPlaceholder(EventViewHolder eventViewHolder, AttendanceEvent attendanceEvent) {
    }

    private void bindTime(EventViewHolder holder, AttendanceEvent event) {
        // The pattern gives a 12-hour time with an AM/PM marker, then day and short month. A null
        // result clears the text.
        String timeString = TimeUtils.getDateString(event.getCreatedAt(), "hh:mm a dd MMM");
        if (timeString != null) {
            holder.timeText.setText(timeString);
        } else {
            holder.timeText.setText("");
        }
    }

    /**
     * GONE rather than INVISIBLE removes the department line from the layout, so no blank space is
     * left for events without one.
     */
    private void bindDepartment(EventViewHolder holder, AttendanceEvent position) {
        if(position.getDepartment() != null && !position.getDepartment().isEmpty()){
            holder.departmentName.setVisibility(View.VISIBLE);
            holder.departmentName.setText(position.getDepartment());
        }else{
            holder.departmentName.setVisibility(View.GONE);
        }
    }

    private void bindProject(EventViewHolder holder, AttendanceEvent position) {
        holder.projectName.setText(position.getProject());
    }

    /**
     * If the event itself is null, the beacon view keeps whatever visibility and text it had from
     * an earlier bind.
     */
    private void bindBeaconName(EventViewHolder holder, AttendanceEvent position){
        if (position != null) {
            if (position.getBeaconNearMe() != null) {

                // beaconNearMe is read as a map only when it is a HashMap; the value is looked up
                // under the key "beaconName", and any other type hides the view.
                if (position.getBeaconNearMe() instanceof HashMap) {
                    String beaconName = ((HashMap<String, String>) position.getBeaconNearMe()).get("beaconName");

                    if(beaconName != null && !beaconName.isEmpty()){
                        holder.beaconName.setVisibility(View.VISIBLE);
                        holder.beaconName.setText(beaconName);
                    }else{
                        holder.beaconName.setVisibility(View.GONE);
                    }

                } else {
                    holder.beaconName.setVisibility(View.GONE);
                }
            } else {
                holder.beaconName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For example, with label "Vehicle", special field "AB12" and an empty turbo charger value,
     * the row shows "Vehicle : AB12"; with a non-empty turbo charger value it shows "AB12".
     */
    private void bindSpecialField(EventViewHolder holder, AttendanceEvent position){

        if(position.getSpecialField() != null && !position.getSpecialField().isEmpty()){
            holder.optionalField.setVisibility(View.VISIBLE);

            // the label is only prefixed when the event has no turbo charger value
            if(this.label != null && !this.label.isEmpty()){
                if(position.getTurboCharger().isEmpty()){
                    holder.optionalField.setText(String.format("%s : %s", this.label, position.getSpecialField()));
                }else{
                    holder.optionalField.setText(position.getSpecialField());
                }
            }else{
                holder.optionalField.setText(position.getSpecialField());
            }

        }else{
            holder.optionalField.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class EventViewHolder {

        private TextView eventName;
        private TextView timeText;
        private TextView timeMask;
        private ImageView icon;
        private TextView projectName;
        private TextView departmentName;
        private TextView optionalField;
        private TextView beaconName;
        private Button checkOutButton;

        public EventViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.ivEventImage);
            eventName = (TextView) v.findViewById(R.id.eventNameTextView);
            optionalField = (TextView) v.findViewById(R.id.tvOptionalField);
            timeText = (TextView) v.findViewById(R.id.timeTextView);
            checkOutButton = (Button) v.findViewById(R.id.tvCheckOut);
            projectName = (TextView) v.findViewById(R.id.projectNameTextView);
            departmentName = (TextView) v.findViewById(R.id.tvDepartmentName);
            beaconName = (TextView) v.findViewById(R.id.tvBeaconName);
            timeMask = (TextView) v.findViewById(R.id.timeMask);
        }

    }

    private void bindStatus(Context appContext, EventViewHolder holder, AttendanceEvent event) {

        // The match is exact and case-sensitive on "checkIn" or "Check In"; any other event string
        // is rendered as a check-out.
        if (event.getEvent().equals("checkIn") || event.getEvent().equals("Check In")) {
            holder.icon.setImageResource(R.drawable.ic_enter);
            holder.eventName.setText(appContext.getString(R.string.check_in));
            holder.eventName.setTextColor(ContextCompat.getColor(appContext, R.color.green_color_picker));

            // The check-out button appears only on check-in rows whose event asks for it.
            if(event.isShowCheckOutBtn()){
                holder.checkOutButton.setVisibility(View.VISIBLE);
            }else{
                holder.checkOutButton.setVisibility(View.GONE);
            }
        } else {
            holder.eventName.setText(appContext.getString(R.string.check_out));
            holder.eventName.setTextColor(ContextCompat.getColor(appContext, R.color.red));
            holder.icon.setImageResource(R.drawable.ic_exit);
            holder.checkOutButton.setVisibility(View.GONE);
        }
    }
}
