/*
 * Lists attendance check-in and check-out events, one row each, from a list handed in through
 * setReportList. Each row shows the user's name, the event time on a 12-hour clock, an icon for
 * the event type, and a location image whose look depends on the event's accuracy flag and
 * coordinates. Rows reuse inflated views through a ViewHolder stored as the view's tag.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceReportEvent;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Date;

public class AttendanceReportAdapter extends BaseAdapter {

    /**
     * Null until setReportList is called. getCount then reports 0, so no row is requested.
     */
    private ArrayList<AttendanceReportEvent> reportList;

    @Override
    public int getCount() {

        if (reportList != null) {
            return reportList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the event. Callers needing the event must read it from
        // their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String date = "";
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.attendance_report_rowview, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so its views are not looked up again.
            holder = (ViewHolder) convertView.getTag();


        }

        long time = reportList.get(position).getTime();

        // time is epoch milliseconds. hh gives a two-digit 12-hour hour, so 14:05 shows as 02:05
        // followed by the locale's PM marker.
        date = DateFormat.format("hh:mm aaa", new Date(time)).toString();


        // Only the exact string checkIn gets the check-in icon; any other event value shows the
        // check-out icon.
        if (reportList.get(position).getEvent().equals("checkIn")) {
            holder.getEventImage().setImageResource(R.drawable.checkin2);
        } else {
            holder.getEventImage().setImageResource(R.drawable.checkout2);
        }

        if (reportList.get(position).isInAccurate()) {

            // Alpha is set in every branch because a recycled row may still carry 0.4 from an
            // earlier event.
            holder.getEventLocation().setAlpha(1f);
            // A failed image load is only printed; the row's text is still filled in.
            try {
              ImageLoaderUtils.setProgressiveImaageFromDrawable(holder.getEventLocation(),R.drawable.inaccurate);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // A position of exactly 0,0 is treated as having no location and is drawn faded.
            if (reportList.get(position).getLat() == 0 && reportList.get(position).getLongitude() == 0) {
                holder.getEventLocation().setAlpha(0.4f);
            } else {
                holder.getEventLocation().setAlpha(1f);
            }

            try {
                ImageLoaderUtils.setProgressiveImaageFromDrawable(holder.getEventLocation(),R.drawable.location);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        holder.getEventTime().setText(date);
        holder.getUserName().setText(reportList.get(position).getName());

        return convertView;

    }

    public void setReportList(ArrayList<AttendanceReportEvent> reportList) {
        // Only swaps the reference. Attached lists redraw after notifyDataSetChanged is called.
        this.reportList = reportList;
    }

    public class ViewHolder {


        private LinearLayout reportRowll;
        private TextView userName, eventTime;
        private ImageView eventImage;
        private SimpleDraweeView eventLocation;

        public ViewHolder(View base) {

            reportRowll = base.findViewById(R.id.reportRowll);
            userName = base.findViewById(R.id.attendanceUserName);
            eventTime = base.findViewById(R.id.eventTime);
            eventImage = base.findViewById(R.id.eventImage);
            eventLocation = base.findViewById(R.id.eventLocation);

        }

        private ImageView getEventImage() {
            return eventImage;
        }

        private SimpleDraweeView getEventLocation() {
            return eventLocation;
        }

        private TextView getEventTime() {
            return eventTime;
        }

        private TextView getUserName() {
            return userName;
        }
    }
}
