/*
 * Shows notifications as list rows, each with the sender's full name, the message without its "New
 * Nugget: " text, and the creation date and exact time joined by " @ ". The list comes only from
 * setNotifications, and the count is zero until it is set. Rows are inflated once and their three
 * text views are cached in a holder kept in the view's tag.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;

import java.util.ArrayList;

/**
 * Adapter class for notification adapter
 */

public class NotificationAdapter extends BaseAdapter {

    /**
     * Null until setNotifications is called; held by reference.
     */
    private ArrayList<NotificationListItem> notifications;

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows instead of failing.
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NotificationListItem item = notifications.get(position);

        final ViewHolder viewHolder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.feed_notificationitem, parent, false);
            viewHolder = new ViewHolder(convertView);
            // view lookup cache stored in tag
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.tv_name.setTag(Integer.valueOf(position));
        // Each text view records its row position in its tag. This is refreshed on every bind,
        // because recycled views move between positions.
        viewHolder.tv_notice.setTag(Integer.valueOf(position));
        viewHolder.tv_time.setTag(Integer.valueOf(position));

        viewHolder.tv_name.setText(item.getSender().getFirstName() + " " + item.getSender().getLastName());
        // replace removes every occurrence of the exact text "New Nugget: ", wherever it appears
        // in the message.
        viewHolder.tv_notice.setText(item.getNotification().getMessage().replace("New Nugget: ", ""));
        viewHolder.tv_time.setText(TimeAgo.getDateTime(item.getNotification().getCreatedAt()) + " @ " + TimeAgo.getExactTime(item.getNotification().getCreatedAt()));
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Only swaps the reference. The list redraws after notifyDataSetChanged is called on this
     * adapter.
     */
    public void setNotifications(ArrayList<NotificationListItem> notifications) {
        this.notifications = notifications;
    }

    public class ViewHolder {

        private TextView tv_name;
        private TextView tv_notice;
        private TextView tv_time;

        public ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.authorName);
            tv_notice = (TextView) view.findViewById(R.id.message_items);
            tv_time = (TextView) view.findViewById(R.id.datetime);
        }
    }
}
