/*
 * Base adapter that keeps rows as plain Objects in one list; subclasses cast getItem results and
 * supply the view holders.
 */
package mentions;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ListBaseAdapter extends RecyclerView.Adapter {
    private final ArrayList<Object> items = new ArrayList<>();

    ListBaseAdapter() {
        setHasStableIds(true);
    }

    public void addItems(Collection<?> items2) {
        // A null collection is ignored; otherwise each add redraws the whole list.
        if (items2 != null) {
            this.items.addAll(items2);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are on, but each id is just the row position, so ids follow positions rather
        // than items.
        return position;
    }


    public Object getItem(int i) {
        return items.get(i);
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }
}
