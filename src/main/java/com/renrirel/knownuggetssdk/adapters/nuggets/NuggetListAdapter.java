/*
 * Displays feed items in a RecyclerView and supports text search through Filterable. Items
 * classified as courses get a course view holder, and all other items get a nugget view holder.
 * setFeedListItems points both the full list and the visible list at the same list. The filter
 * scans the full list and publishes a new visible list, which every count, view-type, bind and
 * getItem call reads. isSearch is handed to each NuggetVH when it is created, and the listener is
 * handed over at bind time, so both should be set before rows appear.
 */
package com.renrirel.knownuggetssdk.adapters.nuggets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.nuggets.viewHolders.NuggetVH;
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.adapter.LMSCourseVH;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NuggetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Full source list. The filter always searches this list, never the visible one, so each new
     * query narrows from the whole data rather than from the previous results.
     */
    private List<FeedListItem> feedListItems = new ArrayList<>();
    /**
     * Visible list that backs item positions. After setFeedListItems, or after an empty query, it
     * is the same object as feedListItems.
     */
    private List<FeedListItem> filteredFeedItems = new ArrayList<>();
    private NuggetListItemClickListener listener;
    private boolean isSearch;
    /**
     * View-type codes produced by getItemViewType and checked in onCreateViewHolder to pick the
     * layout and holder.
     */
    private static int NORMAL_FEED = 0;
    private static int LMS = 1;


    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; its search reads the adapter's current
        // feedListItems.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query skips matching and returns the full list as is.
                if (constraint != null && constraint.length() != 0) {
                    List<FeedListItem> filteredList = new ArrayList<>();
                    for (FeedListItem feedListItem : feedListItems) {
                        String searchString;
                        // Joins nugget name, notes, author first and last name and the tags into
                        // one haystack. Tags come back with a leading space each, so tags
                        // ["a","b"] append " a b" directly after the last name.
                        searchString = feedListItem.getNugget().getName() + " "
                                + feedListItem.getNugget().getNotes() + " "
                                + feedListItem.getAuthor().getFirstName() + " "
                                + feedListItem.getAuthor().getLastName()
                                + (getResolvedTags(feedListItem.getNugget().getTags()).isEmpty()
                                ? "" : getResolvedTags(feedListItem.getNugget().getTags()));

                        // Both the haystack and the query are lowercased, making this a
                        // case-insensitive substring match: query "Safety" matches a name "Site
                        // safety check".
                        searchString = searchString.toLowerCase(Locale.getDefault());
                        if (searchString.contains(constraint.toString().toLowerCase())) {
                            filteredList.add(feedListItem);
                        }
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();

                } else {
                    results.values = feedListItems;
                    results.count = feedListItems.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls this on the main thread after performFiltering finishes. It swaps
                // in the new visible list and rebinds every row.
                if (results.count == 0) {
                    filteredFeedItems = (ArrayList<FeedListItem>) results.values;
                    notifyDataSetChanged();
                } else {
                    filteredFeedItems = (ArrayList<FeedListItem>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    public NuggetListAdapter() {

    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh. Both fields then share one
     * reference, so changes to the list from getItems also change what search scans.
     */
    public void setFeedListItems(List<FeedListItem> feedListItems) {
        this.feedListItems = feedListItems;
        this.filteredFeedItems = feedListItems;
    }

    /**
     * Returns "" for a null or empty list. Otherwise each tag is prefixed with a space: ["x","y"]
     * gives " x y".
     */
    private String getResolvedTags(List<String> tags) {
        String resolvedTags = "";
        if (tags == null || tags.isEmpty()) return resolvedTags;
        StringBuilder tagBuilder = new StringBuilder();

        for (String tag : tags) {
            tagBuilder.append(" ").append(tag);
        }
        return tagBuilder.toString();
    }

    /**
     * Returns null when the visible list is missing or empty. Otherwise the position must lie
     * within it.
     */
    public FeedListItem getItem(int position) {
        if (filteredFeedItems == null) return null;
        if (filteredFeedItems.isEmpty()) return null;
        return filteredFeedItems.get(position);
    }


    @Override
    public int getItemCount() {
        return filteredFeedItems == null ? 0 : filteredFeedItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Case-insensitive comparison, so "Courses" or "COURSES" also selects the course layout.
        if (filteredFeedItems.get(position).getNugget().getClassificationType().equalsIgnoreCase("courses")) {
            return LMS;
        } else {
            return NORMAL_FEED;
        }
    }

    public List<FeedListItem> getItems() {
        return filteredFeedItems;
    }

    /**
     * Layout for non-course rows only; course rows always inflate lms_course_main_item.
     */
    protected int getLayout() {
        return R.layout.feed_list_item_v1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FeedListItem item = filteredFeedItems.get(position);
        // The holder's type decides the binding. Course rows are bound from the nugget's map with
        // fixed flags and a null fourth argument.
        if (item != null && holder instanceof NuggetVH) {
            ((NuggetVH) holder).setItem(item, listener);
        } else if (item != null && holder instanceof LMSCourseVH) {
            ((LMSCourseVH) holder).setLMSCourse(item.getNugget().getNuggetMap(), false, true, null, listener);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LMS) {
            View courseView = inflater.inflate(R.layout.lms_course_main_item, parent, false);
            return new LMSCourseVH(courseView);
        } else {
            View view = inflater.inflate(getLayout(), parent, false);
            return new NuggetVH(view, isSearch);
        }
    }

    public interface NuggetListItemClickListener extends feed.FeedAdapter.FeedItemListener {
        void onItemClicked(FeedListItem item, int position);

        void onItemLongClicked(FeedListItem item, int position);

        void onMoreClicked(FeedListItem item, int position);

        void onLmsCourseClicked(HashMap<String, Object> courseMap);
    }

    /**
     * Stored and passed to each holder on bind, so rows already bound keep the listener they got.
     */
    public void setListener(NuggetListItemClickListener listener) {
        this.listener = listener;
    }
}
