/*
 * RecyclerView adapter for feed items. It keeps a full list and a displayed list, filters the
 * displayed one by free text, and renders course items and all other items with different view
 * holders. setFeedListItems points both lists at the same data; the Filter builds a new displayed
 * list from the full one, and publishResults swaps it in and refreshes. The view type chosen for
 * each row decides which holder onCreateViewHolder inflates, and onBindViewHolder dispatches on
 * the holder's class, passing the shared listener to both.
 */
package feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.adapter.LMSCourseVH;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FeedAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Unfiltered source for every filter pass, while items is what the RecyclerView actually
     * shows.
     */
    private List allItems = new ArrayList();
    private List items = new ArrayList();
    private FeedItemListener listener;
    private static int defaultViewType = 0;
    private static int courseViewType = 1;
    /**
     * Read only when a nugget holder is created, so setSearch must be called before rows are
     * inflated for it to affect them.
     */
    private boolean searchMode;

    public FeedAdapter() {
    }

    /**
     * Subclasses can override this to change the layout of non-course rows.
     */
    protected int getItemLayout() {
        return AppResources.layout.feed_list_item_v1;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query returns the full list. Otherwise each item's searchable
                // text joins the name, notes, author first and last name, and tags, with null
                // parts becoming empty. For example, name Intro, no notes, author Ann Lee and tags
                // java and kt give "intro  ann lee java kt", which the query "LEE" matches after
                // lower-casing.
                if (constraint != null && constraint.length() != 0) {
                    ArrayList filterList = new ArrayList();
                    for (int i = 0; i < allItems.size(); i++) {
                        FeedListItem nugget = (FeedListItem) allItems.get(i);
                        if ((Objects.toString(nugget.getNugget().getName(), "") + " " + Objects.toString(nugget.getNugget().getNotes(), "") + " " + Objects.toString(nugget.getAuthor().getFirstName(), "") + " " + Objects.toString(nugget.getAuthor().getLastName(), "") +
                                (joinWithSpaces(nugget.getNugget().getTags()).isEmpty() ? "" : joinWithSpaces(nugget.getNugget().getTags()))).toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                            filterList.add(nugget);
                        }
                    }
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                } else {
                    filterResults.values = allItems;
                    filterResults.count = allItems.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.count == 0) {
                    items = (ArrayList) results.values;
                    notifyDataSetChanged();
                } else {
                    items = (ArrayList) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Returns null for a null or empty list; otherwise position must be within bounds.
     */
    public FeedListItem getItem(int position) {
        if (items == null) {
            return null;
        } else if (items.isEmpty()) {
            return null;
        } else {
            return (FeedListItem) items.get(position);
        }
    }

    @Override
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        } else {
            return this.items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        FeedListItem item = (FeedListItem) items.get(position);
        String type = item.getNugget().getClassificationType();

        // A classification equal to "courses", ignoring case, gets the course layout; the type
        // must be non-null.
        if (type.equalsIgnoreCase("courses")) {
            return courseViewType;
        } else {
            return defaultViewType;
        }
    }

    public List<FeedListItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FeedListItem feedListItem = (FeedListItem) items.get(position);
        // A null entry binds nothing, so the recycled holder keeps its old content.
        if (feedListItem != null && holder instanceof NuggetViewHolder) {
            ((NuggetViewHolder) holder).bind(feedListItem, listener);
        } else if (feedListItem != null && holder instanceof LMSCourseVH) {
            ((LMSCourseVH) holder).setLMSCourse(
                    feedListItem.getNugget().getNuggetMap(),
                    false,
                    true,
                    null,
                    listener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == courseViewType) {
            itemView = inflater.inflate(AppResources.layout.lms_course_main_item, parent, false);
            return new LMSCourseVH(itemView);
        } else {
            itemView = inflater.inflate(getItemLayout(), parent, false);
            NuggetViewHolder holder = new NuggetViewHolder(itemView, searchMode);
            return holder;
        }
    }

    /**
     * Both fields share one list reference and no change is notified, so callers must refresh the
     * adapter themselves.
     */
    public void setFeedListItems(List<FeedListItem> items) {
        this.allItems = items;
        this.items = items;
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    public void setSearch(boolean isSearch) {
        this.searchMode = isSearch;
    }

    /**
     * Each tag is prefixed with a space, so [java, kt] yields " java kt", which keeps the tags
     * apart from the last name in the filter text; elements must be Strings.
     */
    private String joinWithSpaces(List tags) {
        if (tags == null || tags.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String tag : (List<String>) tags) {
            sb.append(" ");
            sb.append(tag);
        }
        return sb.toString();
    }

    public interface FeedItemListener {
        void onItemClicked(FeedListItem item, int position);

        void onItemLongClicked(FeedListItem item, int position);

        void onMoreClicked(FeedListItem item, int position);

        void onLmsCourseClicked(HashMap<String, Object> map);
    }

}
