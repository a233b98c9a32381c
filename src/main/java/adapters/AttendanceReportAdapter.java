/*
 * Fills one list row per attendance event with the person's name, the event time as 12-hour clock
 * text, a check-in or check-out icon and a location marker. Events arrive through setEvents and
 * are read straight from that list on each bind, so the count and every row reflect whatever list
 * was last stored. Rows are recycled: getView inflates a row and tags it with an
 * AttendanceViewHolder the first time, then reuses that holder's looked-up views on later binds.
 */
package adapters;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceReportEvent;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Date;

public class AttendanceReportAdapter extends BaseAdapter {

    /**
     * Null until setEvents is called; getCount treats null as an empty list, so no row is
     * requested before events exist.
     */
    private ArrayList<AttendanceReportEvent> events;

    public AttendanceReportAdapter ()
    {
        events = null;
    }

    public void setEvents(ArrayList<AttendanceReportEvent> events)
    {
        this.events = events;
    }

    @Override
    public int getCount() {
        if(events != null)
            return events.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AttendanceViewHolder viewHolder;

        // A recycled row already carries its holder in the tag, so the child views are not looked
        // up again.
        if(convertView != null)
        {
            viewHolder = (AttendanceViewHolder) convertView.getTag();
        }

        else
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.attendance_report_rowview, parent, false);
            viewHolder = new AttendanceViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        long mills = events.get(position).getTime();
        // "hh:mm aaa" gives a zero-padded 12-hour time with the AM/PM marker, so an event at 14:05
        // shows as "02:05 PM".
        String timeTxt = DateFormat.format("hh:mm aaa", new Date(mills)).toString();
        // Only the exact value "checkIn" picks the check-in icon; any other event value gets the
        // check-out icon.
        if(events.get(position).getEvent().equals("checkIn"))
        {
            viewHolder.getIconView().setImageResource(AppResources.drawable.checkin2);
        }
        else
        {
            viewHolder.getIconView().setImageResource(AppResources.drawable.checkout2);
        }
        // Alpha is set in every branch because a recycled row keeps the alpha of the event it
        // showed before.
        if (events.get(position).isInAccurate()){
            viewHolder.getLocationView().setAlpha(1f);
            // A failure to load the marker is printed and ignored, so the time and name below are
            // still filled in.
            try {
                ImageLoaderUtils.setProgressiveImaageFromDrawable(viewHolder.getLocationView(), AppResources.drawable.inaccurate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // When latitude and longitude are both exactly 0 the marker is dimmed to 0.4; any
            // other pair shows it at full opacity.
            if(events.get(position).getLat()==0 && events.get(position).getLongitude()==0){
                viewHolder.getLocationView().setAlpha(0.4f);
            }else {
                viewHolder.getLocationView().setAlpha(1f);
            }
            try {
                ImageLoaderUtils.setProgressiveImaageFromDrawable(viewHolder.getLocationView(), AppResources.drawable.location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        viewHolder.getTimeView().setText(timeTxt);
        viewHolder.getNameView().setText(events.get(position).getName());

        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated and reused for every later
     * event bound to that row.
     */
    public class AttendanceViewHolder{

        private LinearLayout rowLayout;
        private TextView nameView,timeView;
        private ImageView iconView;
        private SimpleDraweeView locationView;


        public AttendanceViewHolder(View cell)
        {
            rowLayout = (LinearLayout) cell.findViewById(AppResources.id.reportRowll);
            nameView = (TextView) cell.findViewById(AppResources.id.attendanceUserName);
            timeView = (TextView) cell.findViewById(AppResources.id.eventTime);
            iconView = (ImageView) cell.findViewById(AppResources.id.eventImage);
            locationView = (SimpleDraweeView) cell.findViewById(AppResources.id.eventLocation);
        }

        public TextView getNameView() {
            return nameView;
        }

        public  TextView getTimeView() {
            return timeView;
        }

        public  ImageView getIconView() {
            return iconView;
        }

        public  SimpleDraweeView getLocationView() {
            return locationView;
        }

    }
}
