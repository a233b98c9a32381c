/*
 * Shows a list of dates in a ListView, each row being the formatted text of a CustomDate. Rows are
 * reused through a holder stored in the view tag.
 */
package ui.datelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.CustomDate;

import java.util.List;

public class DateListAdapter extends BaseAdapter {
    /**
     * The list is untyped, but getView casts each element to CustomDate.
     */
    private List dates;

    /**
     * Sends no change notice; the caller must call notifyDataSetChanged.
     */
    public void setDates(List dates) {
        this.dates = dates;
    }

    public class DateViewHolder {
        private TextView dateText;

        public DateViewHolder(View itemView) {
            dateText = itemView.findViewById(R.id.tvDate);
        }
    }

    @Override
    public int getCount() {
        return dates != null ? dates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // dates is not null-checked here; getCount returns 0 when dates is null, so no position
        // exists to ask for.
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateViewHolder viewHolder;

        // A new row is inflated and given a holder only when nothing can be recycled; recycled
        // rows take their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_list_item, parent, false);
            viewHolder = new DateViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DateViewHolder) convertView.getTag();
        }

        viewHolder.dateText.setText(((CustomDate) dates.get(position)).getFormattedDate());

        return convertView;
    }
}
