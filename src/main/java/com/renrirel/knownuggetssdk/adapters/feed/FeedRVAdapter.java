/*
 * Feeds a RecyclerView with Feed items and picks a view holder for each row from its nugget's type
 * string. It can add a pinned-nugget header at position 0 and a blank-Feed loading footer at the
 * end. Two lists are kept: feeds takes every change, while filteredFeedItems is the list that
 * getItemCount, getItemViewType and onBindViewHolder read. setFeeds, or a filter pass with an
 * empty constraint, makes both fields the same list, so later appends show at once. A non-empty
 * constraint swaps in a new list of matches that later edits to feeds do not reach. When the
 * header is on, each row position after 0 is shifted down by one before filteredFeedItems is read.
 */
package com.renrirel.knownuggetssdk.adapters.feed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.AudioFeedVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.AudioImageFeedVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.IssueViewHolder;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.NewTaskVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.PinnedNuggetVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.PlayListFeedVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.PosterVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.QuizFeedVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.TaskListFeedVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.TextFeedVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.TextImageFeedVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.VideoFeedVH;
import com.renrirel.knownuggetssdk.adapters.feed.viewHolders.YoutubeFeedVH;
import com.renrirel.knownuggetssdk.adapters.viewHolder.ProgressVH;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.bookmark.BookmarksViewNew;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;
import com.renrirel.knownuggetssdk.views.pinnedNuggets.PinnedNuggetsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View-type ids handed to RecyclerView; they must stay distinct, and 0 doubles as the fallback
     * type for a Feed with no nugget or an unmatched type string.
     */
    private static final int TYPE_TEXT_ONLY = 0;
    private static final int TYPE_IMAGE_TEXT = 1;
    private static final int TYPE_AUDIO_ONLY = 2;
    private static final int TYPE_AUDIO_IMAGE = 3;
    private static final int TYPE_VIDEO_ONLY = 4;
    private static final int TYPE_YOUTUBE = 5;
    private static final int TYPE_PLAYLIST = 6;
    private static final int TYPE_TASKLIST = 7;
    private static final int TYPE_QUIZ = 8;
    private static final int TYPE_LOADING = 9;
    private static final int TYPE_POSTER = 13;
    private static final int TYPE_ISSUE_INCIDENT = 10;
    private static final int TYPE_ISSUE_PINNED_NUGGET = 11;
    private static final int TYPE_NEW_TASK_VIEW = 12;

    /**
     * True from addLoadingFooter until clear or removeLoadingFooter; while set, the last entry of
     * feeds is a blank placeholder Feed, not real content.
     */
    protected boolean loadingFooterAdded;
    /**
     * Selects the wider set of searched fields in the filter.
     */
    protected boolean todoPage;
    protected FeedItemClickListener listener;
    protected RecyclerViewFeed.OnBottomReachedListener recyclerViewBottomListener;
    protected BookmarksViewNew.OnBottomReachedListener bookmarksBottomListener;
    /**
     * Holds the header view most recently created in onCreateViewHolder.
     */
    View pinnedNuggetView;
    /**
     * Passed through unchanged to tasklist rows when they bind.
     */
    protected long deadLineBuffer;
    /**
     * The header row exists only when this is false and inflatePinnedNugget is true; count, type
     * and bind all test the pair together.
     */
    protected boolean noPinnedNugget = false;
    protected boolean inflatePinnedNugget = false;
    /**
     * Passed to issue rows when they are created; followingTab is passed at each bind.
     */
    protected boolean recyclerViewFeed = false;
    protected boolean followingTab = false;
    /**
     * Set by each filter pass: true for a non-empty constraint, false otherwise.
     */
    protected boolean filtering = false;

    /**
     * The two fields start as separate empty lists, so items added before setFeeds or a filter
     * pass land in feeds but are not shown or notified.
     */
    private List<Feed> feeds = new ArrayList<>();
    private List<Feed> filteredFeedItems = new ArrayList<>();

    /**
     * The context is not kept.
     */
    public FeedRVAdapter(Context context) {
    }

    public FeedRVAdapter(Context context, boolean noPinnedNugget) {
        this.noPinnedNugget = noPinnedNugget;
    }

    public void add(Feed item) {
        feeds.add(item);
        // The new item takes the last adapter position, and is shown only while both fields
        // refer to the same list.
        if (feeds == filteredFeedItems) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Each item goes through add, giving one insertion notice per item, and only while the lists
     * are shared.
     */
    public void addAll(List<Feed> feedList) {
        for (Feed feed : feedList) {
            add(feed);
        }
    }

    /**
     * Inserts into feeds and always notifies position 0, even when feeds is not the shown list or
     * the header holds position 0.
     */
    public void addItemAtFirst(Feed feedItem) {
        feeds.add(0, feedItem);
        notifyItemInserted(0);
    }

    /**
     * The footer is a blank Feed appended through add; getItemViewType recognises it by its
     * position and this flag, not by its contents.
     */
    public void addLoadingFooter() {
        loadingFooterAdded = true;
        add(new Feed());
    }

    /**
     * Empties feeds from the head one item at a time through remove, so each removal is notified
     * at position 0.
     */
    public void clear() {
        loadingFooterAdded = false;
        while (!feeds.isEmpty()) {
            remove(getItem(0));
        }
    }

    /**
     * The layout getters are protected so a subclass can swap the inflated layouts;
     * onCreateViewHolder reads them each time it creates a holder.
     */
    protected int getIssueLayoutId() {
        return R.layout.issue_nugget_row_view;
    }

    protected int getFeedLayoutId() {
        return R.layout.feed_list_item_v1;
    }

    /**
     * With the footer the last entry is the placeholder, so the second-to-last is read; e.g. 5
     * entries plus the flag reads index 3. Needs at least two entries with the footer and one
     * without, or get throws.
     */
    public long getEndCreatedAt() {
        return loadingFooterAdded ? (feeds.get(feeds.size() - 2).getCreatedAt()) : (feeds.get(feeds.size() - 1).getCreatedAt());
    }

    /**
     * Returns the backing list itself, so edits to it bypass the notify calls.
     */
    public List<Feed> getFeedItems() {
        return feeds;
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so the matching reads feeds off the main thread.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint skips matching entirely.
                if (constraint != null && constraint.length() != 0) {

                    filtering = true;

                    // collects the items matching the constraint
                    ArrayList<Feed> tempList = new ArrayList<>();

                    for (Feed item : feeds) {
                        // The to-do page search also covers status, incident type, severity,
                        // ticket id and ext id; a null optional field adds nothing, and entries
                        // with no nugget are skipped.
                        if (todoPage) {
                            if (item == null || item.getNugget() == null) continue;
                            String matched = "";
                            matched += item.getNugget().getName() + " ";
                            matched += item.getNugget().getNotes() + " ";
                            matched += item.getAuthor().getFirstName() + " ";
                            matched += item.getAuthor().getLastName() + " ";

                            matched += (item.getNugget().getStatus() != null ? item.getNugget().getStatus() : "") + " ";

                            matched += (item.getNugget().getIncidentType() != null ? item.getNugget().getIncidentType() : "") + " ";

                            matched += (item.getNugget().getSeverity() != null ? item.getNugget().getSeverity() : "") + " ";

                            //added ticket id for search
                            matched += (item.getNugget().getTicketId() != null ? item.getNugget().getTicketId() : "") + " ";

                            //added ext id for search
                            if (item.getNugget().getExtId() != null)
                                matched += item.getNugget().getExtId();


                            // Case-insensitive substring test: the constraint "inc" matches a
                            // nugget named "Incident" because both sides are lowered first.
                            if (matched.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                                tempList.add(item);
                            }
                        } else {

                            if (item != null && item.getNugget() != null) {
                                // Other pages search name, notes, author names and tags;
                                // getResolvedTags puts a space before each tag, so the first tag
                                // never runs into the last name.
                                String matched = (item.getNugget().getName() + " " +
                                        item.getNugget().getNotes() + " " +
                                        item.getAuthor().getFirstName() + " " +
                                        item.getAuthor().getLastName() +
                                        (!getResolvedTags(item.getNugget().getTags()).isEmpty() ? getResolvedTags(item.getNugget().getTags()) : ""));


                                if (matched.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                                    tempList.add(item);
                                }
                            }
                        }
                    }
                    results.values = tempList;
                    results.count = tempList.size();

                } else {

                    // Returning feeds itself, not a copy, makes both fields the same list again,
                    // so add resumes notifying.
                    filtering = false;
                    //show all items when no constraint
                    results.values = feeds;
                    results.count = feeds.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Both branches do the same: the result list replaces the shown list and the whole
                // view is redrawn.
                if (results.count == 0) {
                    filteredFeedItems = (ArrayList<Feed>) results.values;
                    notifyDataSetChanged();
                } else {
                    filteredFeedItems = (ArrayList<Feed>) results.values;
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
     * Reads from feeds, not the shown list, with no header offset.
     */
    public Feed getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Without the header the count is the shown list's size; with it one row is added, so an
        // empty list still shows the header alone. E.g. 10 matches plus the header gives 11 rows.
        if (noPinnedNugget == true || !inflatePinnedNugget) {
            if (filteredFeedItems != null) {
                count =  filteredFeedItems.size() ;
            }
        } else {
            if (filteredFeedItems != null) { // Count the pinned nugget header too
                count =  filteredFeedItems.size() > 0 ? filteredFeedItems.size() + 1 : 1;
            }
        }
        return count;

    }

    @Override
    public int getItemViewType(int position) {
        int defaultItemType = 0;
        // The footer check runs first, on the raw position against the last adapter position,
        // before any header offset.
        if ((position == getItemCount() - 1) && !filteredFeedItems.isEmpty() && loadingFooterAdded) {
            // The footer needs both a non-empty shown list and the flag; e.g. 10 rows with the
            // flag make position 9 the loading row.
            return TYPE_LOADING;
        }
        int pos = position;
        // Shifts positions after the header down by one, so row 1 reads entry 0.
        if (noPinnedNugget == false && inflatePinnedNugget) {
            if (position > 0) {
                pos--; // Special case for the PinnedNuggetView
            }
        }

        // Row 0 is the header whenever it is enabled, and this check runs before any entry is
        // read.
        if(position == 0 && noPinnedNugget == false && inflatePinnedNugget){
            return TYPE_ISSUE_PINNED_NUGGET;
        }  

        // A Feed with no nugget, such as the footer placeholder, falls back to the text-only type.
        if (filteredFeedItems.get(pos).getNugget() == null) {
            return defaultItemType;
        }

        String type = filteredFeedItems.get(pos).getNugget().getType();
        // All four incident variants share one issue row and both tasklist variants share one row;
        // any unlisted string keeps the text-only default.
        switch (type) {
            case "incident-text-only":
                defaultItemType = TYPE_ISSUE_INCIDENT;
                break;
            case "incident-image-text":
                defaultItemType = TYPE_ISSUE_INCIDENT;
                break;
            case "incident-video-only":
                defaultItemType = TYPE_ISSUE_INCIDENT;
                break;
            case "incident-audio-only":
                defaultItemType = TYPE_ISSUE_INCIDENT;
                break;
            case "image-audio":
                defaultItemType = TYPE_AUDIO_IMAGE;
                break;
            case "image-text":
                defaultItemType = TYPE_IMAGE_TEXT;
                break;
            case "audio-only":
                defaultItemType = TYPE_AUDIO_ONLY;
                break;
            case "video-only":
                defaultItemType = TYPE_VIDEO_ONLY;
                break;
            case "youtube":
                defaultItemType = TYPE_YOUTUBE;
                break;
            case "banner-image":
                defaultItemType = TYPE_POSTER;
                break;
            case "playlist":
                defaultItemType = TYPE_PLAYLIST;
                break;
            case "tasklist":
            case "tasklist_shared":
                defaultItemType = TYPE_TASKLIST;
                break;
            case "quiz":
                defaultItemType = TYPE_QUIZ;
                break;
            case "shared_task": //shared task
                defaultItemType = TYPE_NEW_TASK_VIEW;
                break;

        }

        return defaultItemType;

    }

    protected int getNewTaskLayoutId() {
        return R.layout.new_task_list_item_view;
    }

    protected int getProgressLayoutId() {
        return R.layout.progress_bar;
    }

    /**
     * Counts the header, so with the header on this is never true.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d("bindViewHolder", "POS " + position + " SIZE" + filteredFeedItems.size());
        // Fires both bottom listeners when the raw position equals the last index of the shown
        // list, passing its size; e.g. with 20 entries, binding position 19 calls
        // onBottomReached(20). The header offset is not applied here.
        if (position == (filteredFeedItems.size() - 1)) {
            if (recyclerViewBottomListener != null)
                recyclerViewBottomListener.onBottomReached(position + 1);
            if (bookmarksBottomListener != null)
                bookmarksBottomListener.onBottomReached(position + 1);
        }

        // The holder's own view type drives the cast, so it must match what getItemViewType
        // returned for this row.
        int itemType = holder.getItemViewType();
        int pos = position;

        if (noPinnedNugget != true && inflatePinnedNugget) {
            if (position > 0) pos--; // Special case for the PinnedNuggetView
        }

        switch (itemType) {
            case TYPE_TEXT_ONLY:
                TextFeedVH textFeedVH = (TextFeedVH) holder;
                textFeedVH.setTextItem(filteredFeedItems.get(pos), false);
                break;

            case TYPE_IMAGE_TEXT:
                TextImageFeedVH textImageFeedVH = (TextImageFeedVH) holder;
                textImageFeedVH.setTextImageItem(filteredFeedItems.get(pos), false);
                break;

            case TYPE_VIDEO_ONLY:
                VideoFeedVH videoFeedVH = (VideoFeedVH) holder;
                videoFeedVH.setVideoItem(filteredFeedItems.get(pos), false);
                break;

            case TYPE_AUDIO_IMAGE:
                AudioImageFeedVH audioImageFeedVH = (AudioImageFeedVH) holder;
                audioImageFeedVH.setAudioImageItem(filteredFeedItems.get(pos), false);
                break;

            case TYPE_AUDIO_ONLY:
                AudioFeedVH audioFeedVH = (AudioFeedVH) holder;
                audioFeedVH.setAudioItem(filteredFeedItems.get(pos), false);
                break;

            case TYPE_YOUTUBE:
                YoutubeFeedVH youtubeFeedVH = (YoutubeFeedVH) holder;
                youtubeFeedVH.setYoutubeItem(filteredFeedItems.get(pos), false);
                break;

            case TYPE_PLAYLIST:
                PlayListFeedVH playListFeedVH = (PlayListFeedVH) holder;
                playListFeedVH.setPlayListItem(filteredFeedItems.get(pos), false);
                break;

            case TYPE_TASKLIST:
                TaskListFeedVH taskListFeedVH = (TaskListFeedVH) holder;
                // Tasklist rows also receive deadLineBuffer.
                taskListFeedVH.setTaskListItem(filteredFeedItems.get(pos), deadLineBuffer, false);
                break;

            case TYPE_QUIZ:
                QuizFeedVH quizFeedVH = (QuizFeedVH) holder;
                quizFeedVH.setQuizItem(filteredFeedItems.get(pos), false);
                break;
            case TYPE_POSTER:
                PosterVH poster = (PosterVH) holder;
                poster.setTextImageItem(filteredFeedItems.get(pos), false);
                break;
            // The loading and header rows have no data to bind.
            case TYPE_LOADING:
                break;
            case TYPE_ISSUE_INCIDENT:
                IssueViewHolder issueViewHolder = (IssueViewHolder) holder;
                // followingTab is set on the holder before the item is bound.
                issueViewHolder.isFollowingTab(followingTab);
                issueViewHolder.setIssueItem(filteredFeedItems.get(pos));
                break;
            case TYPE_NEW_TASK_VIEW:
                NewTaskVH newTaskVH = (NewTaskVH) holder;
                // With no break here, control falls into the header case's break, so nothing more
                // runs.
                newTaskVH.setIssueItem(filteredFeedItems.get(pos));
            case TYPE_ISSUE_PINNED_NUGGET:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        FeedRVAdapter.FeedItemClickListener listener = this.listener;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Most content types share the feed layout; issues, new tasks and the footer use their own
        // layouts.
        int flid = getFeedLayoutId();
        int plid = getProgressLayoutId();
        int ilid = getIssueLayoutId();
        switch (viewType) {
            case TYPE_TEXT_ONLY:
                view = inflater.inflate(flid, parent, false);
                return new TextFeedVH(view, listener);
            case TYPE_IMAGE_TEXT:
                view = inflater.inflate(flid, parent, false);
                return new TextImageFeedVH(view, listener);
            case TYPE_VIDEO_ONLY:
                view = inflater.inflate(flid, parent, false);
                return new VideoFeedVH(view, listener);
            case TYPE_AUDIO_IMAGE:
                view = inflater.inflate(flid, parent, false);
                return new AudioImageFeedVH(view, listener);
            case TYPE_AUDIO_ONLY:
                view = inflater.inflate(flid, parent, false);
                return new AudioFeedVH(view, listener);
            case TYPE_YOUTUBE:
                view = inflater.inflate(flid, parent, false);
                return new YoutubeFeedVH(view, listener);
            case TYPE_PLAYLIST:
                view = inflater.inflate(flid, parent, false);
                return new PlayListFeedVH(view, listener);
            case TYPE_TASKLIST:
                view = inflater.inflate(flid, parent, false);
                return new TaskListFeedVH(view, listener);
            case TYPE_QUIZ:
                view = inflater.inflate(flid, parent, false);
                return new QuizFeedVH(view, listener);
            case TYPE_POSTER:
                view = inflater.inflate(flid, parent, false);
                return new PosterVH(view, listener);
            case TYPE_LOADING:
                view = inflater.inflate(plid, parent, false);
                return new ProgressVH(view);
            case TYPE_ISSUE_INCIDENT:
                view = inflater.inflate(ilid, parent, false);
                return new IssueViewHolder(view, recyclerViewFeed, listener);
            case TYPE_NEW_TASK_VIEW:
                view = inflater.inflate(getNewTaskLayoutId(), parent, false);
                return new NewTaskVH(view, listener);
            case TYPE_ISSUE_PINNED_NUGGET:
                    // The header view is built in code rather than inflated, and kept in
                    // pinnedNuggetView.
                    pinnedNuggetView = new PinnedNuggetsView(parent.getContext());
                    return new PinnedNuggetVH(pinnedNuggetView);

            default:
                // Reached by any id that getItemViewType does not produce.
                throw new RuntimeException("Invalid view type " + viewType);
        }

    }

    /**
     * Finds the item by indexOf, so the first equal entry in feeds is removed and an absent item
     * is ignored; the notified position is its index in feeds.
     */
    public void remove(Feed item) {
        int position = feeds.indexOf(item);
        if (position > -1) {
            feeds.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Takes the last entry of feeds to be the footer placeholder; feeds must not be empty, or
     * getItem(-1) throws. A null last entry is left in place.
     */
    public void removeLoadingFooter() {
        loadingFooterAdded = false;

        int position = feeds.size() - 1;
        Feed item = getItem(position);

        if (item != null) {
            feeds.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setDeadLineBuffer(long deadLineBuffer) {
        this.deadLineBuffer = deadLineBuffer;
    }

    /**
     * Replaces the entry in feeds and notifies the same index, with no header offset.
     */
    public void setFeedItem(int position, Feed item) {
        feeds.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Shares one list between both fields, so later add calls notify and the shown list grows with
     * feeds.
     */
    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds;
        this.filteredFeedItems = feeds;
        notifyDataSetChanged();
    }

    /**
     * Points only the shown list elsewhere; feeds is unchanged.
     */
    public void setFilteredFeedItems(List<Feed> filteredFeedItems) {
        this.filteredFeedItems = filteredFeedItems;
        notifyDataSetChanged();
    }

    /**
     * No change is notified here; it takes effect on the next count, type or bind.
     */
    public void setInflatePinnedNuggetView(boolean value) {
        this.inflatePinnedNugget = value;
    }

    public void setIsRecyclerViewFeed(boolean value,boolean isFollowingTab) {
        this.recyclerViewFeed = value;
        this.followingTab = isFollowingTab;
    }

    public void setListener(FeedItemClickListener feedItemClickListener) {
        this.listener = feedItemClickListener;
    }

    public void setOnBottomReachedListener(RecyclerViewFeed.OnBottomReachedListener onBottomReachedListener) {
        recyclerViewBottomListener = onBottomReachedListener;
    }

    public void setTodoPage(boolean value) {
        this.todoPage = value;
    }
    /**
     * Overload picked by the listener type; both listeners can be set at once, and both fire.
     */
    public void setOnBottomReachedListener(BookmarksViewNew.OnBottomReachedListener onBottomReachedListener) {
        bookmarksBottomListener = onBottomReachedListener;
    }

    /**
     * Returns "" for null or empty tags, otherwise each tag with a space before it; e.g. ["a",
     * "b"] gives " a b".
     */
    private
    String getResolvedTags(List<String> tags) {
        String resolvedTags = "";
        if (tags != null && !tags.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String tag : tags) {
                sb.append(" ").append(tag);
            }
            resolvedTags = sb.toString();
        }
        return resolvedTags;
    }

    public interface FeedItemClickListener {
        void onFeedItemClicked(Feed feed, int position);

        void onLongClicked(Feed feed, int position);

        void onMoreButtonClicked(Feed feed, int position);
    }

    /**
     * The context must be an Activity, since it is cast to reach the window manager.
     */
    private int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
