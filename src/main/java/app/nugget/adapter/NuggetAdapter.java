/*
 * Shows a list of NuggetData and narrows it by a text query on each nugget's name and notes.
 * setItems makes the shown list and the filter's source the same list. The Filter builds a new
 * list of matches, and publishResults swaps only the shown list before redrawing. Subclasses can
 * override getLayoutId and read items and aliasResolver, which are protected.
 */
package app.nugget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.NuggetData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.nugget.ui.NuggetViewHolder;

/**
 * Rows of completed tickets (NuggetViewHolder.bindTicket); subclasses choose the layout and the
 * binding. Filtering matches the nugget's name and notes over the full list given to setItems.
 */
public class NuggetAdapter extends RecyclerView.Adapter<NuggetViewHolder> implements Filterable {

    public interface MoreClickListener {
        void onMoreClicked(NuggetData nuggetData, int position);
    }

    /** Shown rows; allItems is the list given to setItems, which the filter searches. */
    protected List<NuggetData> items = new ArrayList<>();
    /**
     * Handed to every bindTicket call; this class never assigns it, so it stays null unless a
     * subclass sets it.
     */
    protected MoreClickListener aliasResolver;
    /**
     * Private, so a subclass that replaces items directly leaves the filter searching the old
     * list.
     */
    private List<NuggetData> allItems = new ArrayList<>();

    /**
     * Read on each onCreateViewHolder call; all rows use one view type.
     */
    protected int getLayoutId() {
        return AppResources.layout.completed_task_list_item;
    }

    /** Does not notify; the caller refreshes. Any active filter is dropped. */
    public void setItems(List<NuggetData> items) {
        this.allItems = items;
        this.items = items;
    }

    /** Null when there is no row at that position. */
    public NuggetData getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list, from setItems(null), counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public NuggetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new NuggetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NuggetViewHolder holder, int position) {
        holder.bindTicket(items.get(position), aliasResolver);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<NuggetData> source = allItems == null ? new ArrayList<>() : allItems;
                // An empty query restores allItems itself as the shown list.
                if (constraint == null || constraint.length() == 0) {
                    results.values = source;
                    results.count = source.size();
                    return results;
                }
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                List<NuggetData> matches = new ArrayList<>();
                for (NuggetData data : source) {
                    // Null entries and entries without a nugget never match a non-empty query.
                    Nugget nugget = data == null ? null : data.getNugget();
                    // Name and notes are joined with a space, with nulls taken as empty. Name
                    // "Pump" with null notes gives "pump ", so the query "PUMP", lowercased to
                    // "pump", matches. The author is not searched.
                    if (nugget != null && ((nugget.getName() == null ? "" : nugget.getName()) + " "
                            + (nugget.getNotes() == null ? "" : nugget.getNotes()))
                            .toLowerCase(Locale.getDefault()).contains(query)) {
                        matches.add(data);
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After this, positions from getItem refer to the filtered rows.
                items = (List<NuggetData>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
