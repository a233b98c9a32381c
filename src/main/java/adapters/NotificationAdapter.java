/*
 * Lists notifications, each row showing the sender's name, the message text, and the date and time
 * it was created. The list is supplied through setItems and read by getCount and getView. setItems
 * does not notify, so the caller has to call notifyDataSetChanged afterwards. Rows inflated from
 * feed_notificationitem keep their child views in a holder stored as the view's tag.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.NotificationListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    private ArrayList items;

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Until setItems is called with a list, the adapter reports zero rows.
        if (items != null)
            return items.size();
        else return 0;
    }

    @Override
    public Object getItem(int i) {
        // Always returns null, so callers cannot fetch a notification through the adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply its position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must be below getCount, and the entry must be a NotificationListItem, or
        // the cast throws.
        final NotificationListItem item = ((NotificationListItem) items.get(position));
        final NotificationViewHolder h;
        final NotificationViewHolder hh;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(AppResources.layout.feed_notificationitem, parent, false);
            NotificationViewHolder holder = new NotificationViewHolder(convertView);
            convertView.setTag(holder);
            hh = holder;
        } else {
            hh = ((NotificationViewHolder) convertView.getTag());
        }
        h = hh;
        // Each text view is tagged with its row position, so code holding the view can read back
        // which row it belongs to.
        h.authorName.setTag(Integer.valueOf(position));
        h.message.setTag(Integer.valueOf(position));
        h.dateTime.setTag(Integer.valueOf(position));

        h.authorName.setText(item.getSender().getFirstName() + " " + item.getSender().getLastName());

        // replace removes every occurrence of the prefix, not only a leading one.
        String mes = item.getNotification().getMessage().replace("New Nugget: ", "");
        // Date and time are joined by " @ ", and both come from the same createdAt value via
        // TimeAgo.
        String dT = TimeAgo.getDateTime(item.getNotification().getCreatedAt()) + " @ " + TimeAgo.getExactTime(item.getNotification().getCreatedAt());

        h.message.setText(mes);
        h.dateTime.setText(dT);
        return convertView;
    }

    public class NotificationViewHolder {
        private TextView authorName;
        private TextView message;
        private TextView dateTime;

        public NotificationViewHolder(View view) {
            this.authorName = (TextView) view.findViewById(AppResources.id.authorName);
            this.message = (TextView) view.findViewById(AppResources.id.message_items);
            this.dateTime = (TextView) view.findViewById(AppResources.id.datetime);
        }
    }
}
