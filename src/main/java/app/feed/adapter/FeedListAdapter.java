/*
 * Shows a list of Feed entries in a RecyclerView, turning each entry's nugget type string into a
 * numeric view type, creating a holder for that type, and binding the entry from the displayed
 * list. When fullFeed is false and inflatePinnedNugget is true, a pinned row takes position 0 and
 * every entry moves down by one. A loading footer is a placeholder Feed appended to feedItems,
 * which shows as a progress row while loadingFooterShown is set. The Filter rebuilds the displayed
 * list from a search string. Binding the last displayed entry tells the bottom listeners to load
 * more. Listeners and flags are handed to holders when they are created, so set them before the
 * list first lays out.
 */
package app.feed.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.bookmark.BookmarksViewNew;
import com.renrirel.knownuggetssdk.views.categories.KNCategories;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;
import com.renrirel.knownuggetssdk.views.pinnedNuggets.PinnedNuggetsView;
import com.renrirel.knownuggetssdk.views.superHome.SuperHomeHeaderView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import nugget.feed.ActionNuggetHolder;
import nugget.feed.ClipNuggetHolder;
import nugget.feed.DeadlineNuggetHolder;
import nugget.feed.DocumentNuggetHolder;
import nugget.feed.FeedItemDetailViewHolder;
import nugget.feed.FeedItemHolder;
import nugget.feed.GridNuggetViewHolder;
import nugget.feed.ImageNuggetHolder;
import nugget.feed.ImageNuggetItemHolder;
import nugget.feed.ListNuggetViewHolder;
import nugget.feed.SimpleViewHolder;
import nugget.feed.SurveyNuggetHolder;
import nugget.feed.VideoNuggetHolder;
import app.language.ProgressViewHolder;

/**
 * Rows are drawn from filteredFeedItems, while add, remove and set calls edit feedItems; add and
 * remove notify at adapter positions only while both fields share one list, and the other calls
 * notify with feedItems indexes. After setFeeds both fields refer to one list, so those edits show at
 * once; otherwise they appear only after the next filter or setFilteredFeedItems call.
 */
public class FeedListAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Holds the most recent PinnedNuggetsView created for view type 11; each new type 11 holder
     * replaces it.
     */
    View pinnedNuggetView;
    protected FeedItemListener feedItemListener;
    protected RecyclerViewFeed.OnBottomReachedListener feedBottomListener;
    protected BookmarksViewNew.OnBottomReachedListener bookmarksBottomListener;
    /**
     * Set by addLoadingFooter and cleared by removeLoadingFooter and clear; getEndCreatedAt and
     * getItemViewType use it to skip or detect the footer entry.
     */
    protected boolean loadingFooterShown;
    /**
     * When true, the pinned row is never shown, whatever inflatePinnedNugget says.
     */
    protected boolean fullFeed = false;
    protected boolean todoPage;
    /**
     * Passed on each bind to DeadlineNuggetHolder, for view type 7 only.
     */
    protected long deadLineBuffer;
    protected boolean inflatePinnedNugget = false;
    protected boolean recyclerViewFeed = false;
    protected boolean showFooterActions = false;
    /**
     * Written by the filter: true after a non-empty search string, false after a null or empty
     * one.
     */
    protected boolean filtering = false;
    /**
     * Compared by identity with holder views in onFailedToRecycleView.
     */
    public SuperHomeHeaderView superHomeHeader = null;
    public CategoriesListener categoriesListener = null;
    /**
     * The two lists start out as separate objects, so toAdapterPosition returns -1 and add and
     * remove do not notify until setFeeds or an empty filter makes them one list.
     */
    private List<Feed> feedItems = new ArrayList<>();
    private List<Feed> filteredFeedItems = new ArrayList<>();

    /**
     * The context is not stored; holders get their context from the parent view in
     * onCreateViewHolder.
     */
    public FeedListAdapter(Context context) {

    }

    public FeedListAdapter(Context context, boolean fullFeed) {
        this.fullFeed = fullFeed;
    }

    /**
     * Layout hooks that subclasses can override; this one serves view types 0 to 8 and 13.
     */
    protected int getFeedLayout() {
        return R.layout.feed_list_item_v1;
    }

    /**
     * Used for view type 12.
     */
    protected int getNewTaskLayout() {
        return R.layout.new_task_list_item_view;
    }

    protected int getProgressLayout() {
        return R.layout.progress_bar;
    }

    /**
     * Used for view type 10, even though the local in onCreateViewHolder that holds it is named
     * newTaskLayout.
     */
    protected int getIssueTaskLayout() {
        return R.layout.issue_task_item_new;
    }

    /**
     * Appends, then maps the new last index to an adapter position. For example, with the pinned
     * row shown, shared lists and 3 existing entries, index 3 becomes position 4.
     */
    public void add(Feed feed) {
        feedItems.add(feed);
        int adapterPosition = toAdapterPosition(feedItems.size() - 1);
        if (adapterPosition > -1) {
            notifyItemInserted(adapterPosition);
        }
    }

    /**
     * Each entry goes through add, so each one gets its own insert notice.
     */
    public void addAll(List<Feed> feedList) {
        for (Feed feed : feedList) {
            add(feed);
        }
    }

    /**
     * Notifies position 0 directly, without going through toAdapterPosition.
     */
    public void addItemAtFirst(Feed feed) {
        feedItems.add(0, feed);
        notifyItemInserted(0);
    }

    /**
     * The footer is an ordinary Feed appended through add; getItemViewType shows it as the
     * progress row only if its nugget is null and it is the last displayed entry.
     */
    public void addLoadingFooter() {
        loadingFooterShown = true;
        add(new Feed());
    }

    /**
     * The footer flag is reset first, then the first item is removed one at a time so that each
     * removal that is displayed is notified.
     */
    public void clear() {
        loadingFooterShown = false;
        while (!feedItems.isEmpty()) {
            remove(getItem(0));
        }
    }

    /**
     * Empties both lists in place and sends no change notice, so the caller must refresh the view.
     */
    public void clearFeedListItems() {
        feedItems.clear();
        filteredFeedItems.clear();
    }

    /**
     * Returns the createdAt of the last real entry, stepping over the footer. For example, with
     * [a, b, footer] the size is 3, so index 1 gives b. This needs at least two entries while the
     * footer is shown and one otherwise, or get throws IndexOutOfBoundsException.
     */
    public long getEndCreatedAt() {
        if (loadingFooterShown) {
            return feedItems.get(feedItems.size() - 2).getCreatedAt();
        } else {
            return feedItems.get(feedItems.size() - 1).getCreatedAt();
        }
    }

    /**
     * Returns the live list itself, so edits made through it bypass the notices.
     */
    public List<Feed> getFeedItems() {
        return feedItems;
    }

    @Override
    public Filter getFilter() {

        // Per android.widget.Filter, performFiltering runs on a worker thread and reads feedItems
        // there, while publishResults runs on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null or empty search hands back feedItems itself, so after publishing both
                // fields are one list again and add and remove notify once more.
                if (constraint == null || constraint.length() == 0) {
                    filtering = false;
                    filterResults.values = feedItems;
                    filterResults.count = feedItems.size();
                } else {
                    filtering = true;
                    // The match is a case-insensitive substring test against the joined text built
                    // for each entry.
                    List<Feed> filterList = new ArrayList<>();
                    for (Feed feed : feedItems) {
                        // The to-do search text joins name, notes, author names and the optional
                        // status, incident type, severity, ticket and external id, separated by
                        // spaces. Null fields become empty.
                        if (todoPage) {
                            // Entries with no nugget, such as the loading footer, are skipped and
                            // never match.
                            if (feed.getNugget() == null) {
                                continue;
                            }
                            if ((Objects.toString(feed.getNugget().getName(), "") + " " + Objects.toString(feed.getNugget().getNotes(), "") + " " + Objects.toString(feed.getAuthor().getFirstName(), "") + " " + Objects.toString(feed.getAuthor().getLastName(), "") + " " + (feed.getNugget().getStatus() != null ? feed.getNugget().getStatus() : "") + " " + (feed.getNugget().getIncidentType() != null ? feed.getNugget().getIncidentType() : "") + " " + (feed.getNugget().getSeverity() != null ? feed.getNugget().getSeverity() : "") + " " + (feed.getNugget().getTicketId() != null ? feed.getNugget().getTicketId() : "") + " " + (feed.getNugget().getExtId() != null ? feed.getNugget().getExtId() : "")).toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                                filterList.add(feed);
                            }
                        } else {
                            // The general search text joins name, notes, first and last name, then
                            // the tags. joinTags puts a space before each tag, so tags [x, y] add
                            // " x y" right after the last name.
                            if (feed != null && feed.getNugget() != null) {
                                if ((Objects.toString(feed.getNugget().getName(), "") + " " + Objects.toString(feed.getNugget().getNotes(), "") + " " + Objects.toString(feed.getAuthor().getFirstName(), "") + " " + Objects.toString(feed.getAuthor().getLastName(), "") + (!joinTags(feed.getNugget().getTags()).isEmpty() ? joinTags(feed.getNugget().getTags()) : "")).toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                                    filterList.add(feed);
                                }
                            }
                        }
                    }
                    // Matches keep the order of feedItems.
                    filterResults.values = filterList;
                    filterResults.count = filterList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                if (filterResults.count == 0) {
                    // Either branch sets the displayed list to the result and redraws every row,
                    // whatever the count.
                    filteredFeedItems = (ArrayList<Feed>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    filteredFeedItems = (ArrayList<Feed>) filterResults.values;
                    notifyDataSetChanged();
                }
                if (filteredFeedItems != null) {
                    Log.d("filteredSize", "" + filteredFeedItems.size());
                }
            }
        };
    }

    public List<Feed> getFilteredFeedItems() {
        return filteredFeedItems;
    }

    /**
     * Indexes feedItems, not the displayed list, so an adapter position from a filtered or pinned
     * view does not map straight to it.
     */
    public Feed getItem(int position) {
        return feedItems.get(position);
    }

    @Override
    public int getItemCount() {
        // Increment count by 1 only when the pinnedNugget view is inflated
        if (!fullFeed && inflatePinnedNugget) {
            // The pinned nugget row is counted even when the list is empty, but not when it is null.
            return filteredFeedItems != null ? (filteredFeedItems.size() > 0 ? filteredFeedItems.size() + 1 : 1) : 0;
        }
        // For example, 3 displayed entries with the pinned row shown give 4 rows; with 0 entries
        // the pinned row still gives 1.
        return (filteredFeedItems != null) ? filteredFeedItems.size() : 0;
    }

    /**
     * View type codes: 0 document (also used for unknown types and entries with no nugget), 1 to 8
     * and 13 for the nugget kinds below, 9 progress footer, 10 incident, 11 pinned row, 12 shared
     * task.
     */
    @Override
    public int getItemViewType(int position) {
        int feedItemPosition = position;

        // Check to see if this is the last position in the feed list
        // if loadingFooterShown is true.
        if (loadingFooterShown && position == getItemCount() - 1 && !filteredFeedItems.isEmpty()
                && filteredFeedItems.get(filteredFeedItems.size() - 1).getNugget() == null) {
            // The footer test runs before the pinned-row shift; it compares the raw position with
            // the last adapter position and needs the last filtered entry to have no nugget.
            return 9;
        }
        // When the pinned nugget view takes the 0th position,
        // shift the remaining positions back by one to match the feed list indexes.
        if (!fullFeed && inflatePinnedNugget) {
            // With the pinned row shown, position 3 reads displayed index 2.
            if (position > 0) {
                feedItemPosition = position - 1;
            }
        }

        if (position == 0 && !fullFeed && inflatePinnedNugget) {
            return 11;
        } else {
            // An entry with no nugget that is not caught as the footer falls back to the document
            // row.
            if (filteredFeedItems.get(feedItemPosition).getNugget() == null) return 0;
            String nuggetType = filteredFeedItems.get(feedItemPosition).getNugget().getType();
            switch (nuggetType) {
                case "incident-video-only":
                case "incident-image-text":
                case "incident-text-only":
                case "incident-audio-only":
                    return 10;
                case "image-audio":
                    return 3;
                case "image-text":
                    return 1;
                case "video-only":
                    return 4;
                case "audio-only":
                    return 2;
                case "youtube":
                    return 5;
                case "banner-image":
                    return 13;
                case "playlist":
                    return 6;
                case "tasklist":
                case "tasklist_shared":
                    return 7;
                case "quiz":
                    return 8;
                case "shared_task":
                    return 12;
                default:
                    return 0;
            }
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The bottom check uses the raw position before the pinned shift. With 5 displayed entries,
     * binding position 4 calls onBottomReached(5); with the pinned row shown, that position is the
     * second-to-last row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int feedPosition = position;
        Log.d("bindViewHolder", "POS " + position + " SIZE" + filteredFeedItems.size());

        if (position == filteredFeedItems.size() - 1) {
            if (feedBottomListener != null) {
                feedBottomListener.onBottomReached(position + 1);
            }
            if (bookmarksBottomListener != null) {
                bookmarksBottomListener.onBottomReached(position + 1);
            }
        }

        // Dispatch uses the holder's own view type, so it always matches the class created in
        // onCreateViewHolder.
        int viewType = viewHolder.getItemViewType();

        // Adjust the position of the list to match the feed item position
        // when fullFeed is set to false and the pinned_nugget_view is inflated.
        if (!fullFeed && inflatePinnedNugget) {
            if (position > 0) {
                // Set feedPosition to position - 1 to ensure
                // that a feedItem is not displayed at the 0th position
                // (where the pinned item is inflated).
                feedPosition = position - 1;
            }
        }

        // Types 9 and 11 fall to default: the progress and pinned rows need no data.
        switch (viewType) {
            case 0:
                DocumentNuggetHolder documentNuggetHolder = (DocumentNuggetHolder) viewHolder;
                documentNuggetHolder.bind(filteredFeedItems.get(feedPosition), false);
                break;
            case 1:
                ImageNuggetHolder imageTextNuggetHolder = (ImageNuggetHolder) viewHolder;
                imageTextNuggetHolder.bind(filteredFeedItems.get(feedPosition), false);
                break;
            case 2:
                ListNuggetViewHolder listNuggetHolder = (ListNuggetViewHolder) viewHolder;
                listNuggetHolder.bindFeed(filteredFeedItems.get(feedPosition), false);
                break;
            case 3:
                GridNuggetViewHolder gridNuggetHolder = (GridNuggetViewHolder) viewHolder;
                gridNuggetHolder.bindFeed(filteredFeedItems.get(feedPosition), false);
                break;
            case 4:
                VideoNuggetHolder videoNuggetHolder = (VideoNuggetHolder) viewHolder;
                videoNuggetHolder.bind(filteredFeedItems.get(feedPosition), false);
                break;
            case 5:
                ClipNuggetHolder clipNuggetHolder = (ClipNuggetHolder) viewHolder;
                clipNuggetHolder.bind(filteredFeedItems.get(feedPosition), false);
                break;
            case 6:
                ActionNuggetHolder actionNuggetHolder = (ActionNuggetHolder) viewHolder;
                actionNuggetHolder.bind(filteredFeedItems.get(feedPosition), false);
                break;
            case 7:
                DeadlineNuggetHolder deadlineNuggetHolder = (DeadlineNuggetHolder) viewHolder;
                // The deadline holder alone also gets the deadline buffer.
                deadlineNuggetHolder.bind(filteredFeedItems.get(feedPosition), deadLineBuffer, false);
                break;
            case 8:
                SurveyNuggetHolder surveyNuggetHolder = (SurveyNuggetHolder) viewHolder;
                surveyNuggetHolder.bind(filteredFeedItems.get(feedPosition), false);
                break;
            case 10:
                FeedItemHolder feedItemHolder = (FeedItemHolder) viewHolder;
                // The selected state must be set before bind, on every bind, because holders are
                // reused across entries.
                feedItemHolder.setSelected(showFooterActions);
                // Adapter bind to the new issue nugget
                feedItemHolder.bind(filteredFeedItems.get(feedPosition));
                break;
            case 12:
                FeedItemDetailViewHolder feedItemDetailViewHolder = (FeedItemDetailViewHolder) viewHolder;
                feedItemDetailViewHolder.bind(filteredFeedItems.get(feedPosition));
                break;
            case 13:
                ImageNuggetItemHolder itemHolder = (ImageNuggetItemHolder) viewHolder;
                itemHolder.bind(filteredFeedItems.get(feedPosition), false);
                break;
            default:
                break;
        }
    }

    /**
     * The super home header fades its counts in; while it animates it is still recycled, so the
     * header that loaded the counts stays the one on screen.
     */
    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return holder.itemView == superHomeHeader || super.onFailedToRecycleView(holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Obtain the layouts needed for this feedList
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // All three layout hooks are read on every call, even when the view type uses none of
        // them.
        int feedLayout = getFeedLayout();
        int progressLayout = getProgressLayout();
        int newTaskLayout = getIssueTaskLayout();

        switch (viewType) {
            case 0:
                View view_0 = inflater.inflate(feedLayout, parent, false);
                holder = new DocumentNuggetHolder(view_0, feedItemListener);
                break;
            case 1:
                View view_1 = inflater.inflate(feedLayout, parent, false);
                holder = new ImageNuggetHolder(view_1, feedItemListener);
                break;
            case 2:
                View view_2 = inflater.inflate(feedLayout, parent, false);
                holder = new ListNuggetViewHolder(view_2, feedItemListener);
                break;
            case 3:
                View view_3 = inflater.inflate(feedLayout, parent, false);
                holder = new GridNuggetViewHolder(view_3, feedItemListener);
                break;
            case 4:
                View view_4 = inflater.inflate(feedLayout, parent, false);
                holder = new VideoNuggetHolder(view_4, feedItemListener);
                break;
            case 5:
                View view_5 = inflater.inflate(feedLayout, parent, false);
                holder = new ClipNuggetHolder(view_5, feedItemListener);
                break;
            case 6:
                View view_6 = inflater.inflate(feedLayout, parent, false);
                holder = new ActionNuggetHolder(view_6, feedItemListener);
                break;
            case 7:
                View view_7 = inflater.inflate(feedLayout, parent, false);
                holder = new DeadlineNuggetHolder(view_7, feedItemListener);
                break;
            case 8:
                View view_8 = inflater.inflate(feedLayout, parent, false);
                holder = new SurveyNuggetHolder(view_8, feedItemListener);
                break;
            case 9:
                View view_9 = inflater.inflate(progressLayout, parent, false);
                holder = new ProgressViewHolder(view_9);
                break;
            case 10:
                View view_10 = inflater.inflate(newTaskLayout, parent, false);
                // recyclerViewFeed is read only here, so a change made after the holder exists
                // does not reach it.
                holder = new FeedItemHolder(view_10, recyclerViewFeed, feedItemListener);
                break;
            case 11:
                // The pinned row is built in code rather than inflated.
                pinnedNuggetView = new PinnedNuggetsView(parent.getContext());
                holder = new SimpleViewHolder(pinnedNuggetView);
                break;
            case 12:
                View view_12 = inflater.inflate(getNewTaskLayout(), parent, false);
                holder = new FeedItemDetailViewHolder(view_12, feedItemListener);
                break;
            case 13:
                View view13 = inflater.inflate(feedLayout, parent, false);
                holder = new ImageNuggetItemHolder(view13, feedItemListener);
                break;
            default:
                // getItemViewType in this class returns only codes handled here.
                throw new RuntimeException("Invalid view type " + viewType);
        }

        return holder;
    }

    /**
     * Finds the first entry equal to feed and does nothing if none is found. The adapter position
     * is taken while the index is still valid, then the entry is removed.
     */
    public void remove(Feed feed) {
        int position = feedItems.indexOf(feed);
        if (position > -1) {
            int adapterPosition = toAdapterPosition(position);
            feedItems.remove(position);
            if (adapterPosition > -1) {
                notifyItemRemoved(adapterPosition);
            }
        }
    }

    /**
     * Assumes the footer is the last entry in feedItems. An empty list makes getItem(-1) throw,
     * and a null last entry is left in place while the flag is still cleared.
     */
    public void removeLoadingFooter() {
        loadingFooterShown = false;

        int position = feedItems.size() - 1;
        Feed feed = getItem(position);

        if (feed != null) {
            feedItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setDeadLineBuffer(long deadLineBuffer) {
        this.deadLineBuffer = deadLineBuffer;
    }

    /**
     * Replaces the entry at a feedItems index and notifies that same index.
     */
    public void setFeedItem(int position, Feed feed) {
        feedItems.set(position, feed);
        notifyItemChanged(position);
    }

    /**
     * Keeps the caller's list as both fields, so later edits through either field show in the
     * rows.
     */
    public void setFeeds(List<Feed> feeds) {
        feedItems = feeds;
        filteredFeedItems = feeds;
        notifyDataSetChanged();
    }

    /**
     * Shows a list other than feedItems. From then on add and remove stop notifying until both
     * fields are one list again.
     */
    public void setFilteredFeedItems(List<Feed> filteredFeedItems) {
        this.filteredFeedItems = filteredFeedItems;
        notifyDataSetChanged();
    }

    /**
     * Sends no change notice, so the row count and the position shift change only on the next
     * refresh.
     */
    public void setInflatePinnedNuggetView(boolean inflatePinnedNuggetView) {
        inflatePinnedNugget = inflatePinnedNuggetView;
    }

    /**
     * showFooterActions becomes the selected state of incident rows on each bind; isRecyclerView
     * reaches only holders created afterwards.
     */
    public void setIsRecyclerViewFeed(boolean isRecyclerView, boolean showFooterActions) {
        recyclerViewFeed = isRecyclerView;
        this.showFooterActions = showFooterActions;

    }

    /**
     * The listener is passed to holders when they are created, so holders made before this call
     * keep the old one.
     */
    public void setListener(FeedItemListener feedItemListener) {
        this.feedItemListener = feedItemListener;
    }

    /**
     * Both bottom listeners may be set; each is called with the row count at the last displayed
     * entry.
     */
    public void setOnBottomReachedListener(RecyclerViewFeed.OnBottomReachedListener onBottomReachedListener) {
        feedBottomListener = onBottomReachedListener;
    }

    public void setOnBottomReachedListener(BookmarksViewNew.OnBottomReachedListener onBottomReachedListener) {
        this.bookmarksBottomListener = onBottomReachedListener;
    }

    public void setTodoPage(boolean todoPage) {
        this.todoPage = todoPage;
    }

    /**
     * Callbacks the holders receive at creation, for clicks, long clicks and the more button.
     */
    public interface FeedItemListener {
        void onFeedItemClicked(Feed item, int position);

        void onLongClicked(Feed feedItem, int position);

        void onMoreButtonClicked(Feed feed, int position);
    }

    public interface CategoriesListener {
        void renderCategories(KNCategories categories);
    }

    // flatten all tags into a single string for searching
    private String joinTags(List<String> tags) {
        // Null or empty tags give "", so they add nothing to the search text.
        if (tags == null || tags.isEmpty()) {
            return "";
        }
        StringBuilder tagString = new StringBuilder();
        for (String tag : tags) {
            // Each tag gets a leading space, so [a, b] becomes " a b".
            tagString.append(" ").append(tag);
        }
        return tagString.toString();
    }

    // Adapter position of a feedItems index, or -1 when feedItems is not the displayed list.
    private int toAdapterPosition(int feedIndex) {
        if (feedItems != filteredFeedItems) {
            return -1;
        }
        // For example, with the pinned row shown, index 2 maps to position 3.
        return (!fullFeed && inflatePinnedNugget) ? feedIndex + 1 : feedIndex;
    }
}
