/*
 * Backs a RecyclerView of feed items and narrows it by a text query. setItems points the full list
 * and the shown list at the caller's list. The Filter searches the full list, and publishResults
 * swaps only the shown list and then redraws. getItem and getItemCount read the shown list, so
 * while a filter is active, positions refer to filtered rows.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import feedholder.FeedItemViewHolder;

/**
 * Cards of reported incidents (FeedItemViewHolder) with a text filter over the nugget's name and
 * notes and its author's name. A tap on a card reports its position.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedItemViewHolder> implements Filterable {

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    /** allItems is the unfiltered source, items what is shown; setItems points both at the list. */
    private List<FeedListItem> allItems = new ArrayList<>();
    private List<FeedListItem> items = new ArrayList<>();
    /**
     * Handed to each holder in onCreateViewHolder, so a listener set after holders exist does not
     * reach them.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Does not notify; the caller refreshes. Any active filter is dropped. */
    public void setItems(List<FeedListItem> items) {
        this.allItems = items;
        // Same reference as allItems, so later changes to the caller's list show up in both until
        // a filter publishes a new list.
        this.items = items;
    }

    public List<FeedListItem> getItems() {
        return items;
    }

    /** Null when there is no item at that position. */
    public FeedListItem getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // setItems(null) is allowed here: the count drops to 0, so onBindViewHolder is never asked
        // for a row.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public FeedItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(AppResources.layout.incident_list_item, parent, false);
        return new FeedItemViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android's Filter runs performFiltering off the main
        // thread and publishResults on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<FeedListItem> source = allItems == null ? new ArrayList<>() : allItems;
                if (constraint == null || constraint.length() == 0) {
                    // An empty query publishes allItems itself, so items and allItems become the
                    // same list again.
                    results.values = source;
                    results.count = source.size();
                    return results;
                }
                // Lowercased with the same locale as searchText, so matching ignores case: the
                // query "Fire" finds a nugget named "Warehouse FIRE".
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                List<FeedListItem> matches = new ArrayList<>();
                for (FeedListItem item : source) {
                    // This is a substring match on the joined text. A query of one space matches
                    // any item with a nugget or an author, since the separators are spaces. Each
                    // entry of allItems must be non-null, because searchText calls getNugget on
                    // it.
                    if (searchText(item).contains(query)) {
                        matches.add(item);
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown list changes; allItems keeps the full set for the next query.
                items = (List<FeedListItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /** Name, notes and author's first and last name, lowercased. */
    private static String searchText(FeedListItem item) {
        StringBuilder text = new StringBuilder();
        Nugget nugget = item.getNugget();
        if (nugget != null) {
            // The space lets a query span name and notes: name "Leak" with notes "north gate"
            // gives "leak north gate", which the query "leak north" matches.
            text.append(Objects.toString(nugget.getName(), "")).append(' ')
                    .append(Objects.toString(nugget.getNotes(), ""));
        }
        User author = item.getAuthor();
        if (author != null) {
            text.append(' ').append(Objects.toString(author.getFirstName(), "")).append(' ')
                    .append(Objects.toString(author.getLastName(), ""));
        }
        return text.toString().toLowerCase(Locale.getDefault());
    }
}
