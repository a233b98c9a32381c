/*
 * Shows the user's bookmarked nuggets as a scrolling list. Construction inflates the layout, wires
 * the adapter and tap handling, shows a progress indicator and then starts a two-stage load. First
 * the bookmarked feed items are fetched. They are then reversed and turned into hit requests, and
 * the matching nuggets are fetched and paired with stub authors before being filtered and handed
 * to the adapter. A 15-second handler timeout covers the first stage and is cleared when that
 * stage completes or the view detaches. Otherwise it swaps the list for a could-not-reach-server
 * message.
 */
package com.renrirel.knownuggetssdk.views.bookmark;

import feed.FeedAdapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.fbHelpers.BookmarkViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Hit;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;
import com.renrirel.knownuggetssdk.views.nugget.MyNuggetsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class BookmarkView extends RelativeLayout {

    private RecyclerView recyclerView;
    private LinearLayout progressLayout;
    private TextView loadingText, emptyFeedText;
    /**
     * Set from the hosting context in init and notified when a row is tapped.
     */
    private MyNuggetsView.OnFeedInteractionListener listener;
    private FeedAdapter adapter;

    /**
     * Replaced with a fresh instance on each call to getMyNuggets.
     */
    private BookmarkViewHelper helper;
    /**
     * Holds nuggets and users as parallel lists, so users index i describes nuggets index i.
     * setFeedListItems reads both at the same index as the feed items.
     */
    private FeedWrapper feedWrapper = new FeedWrapper();

    /**
     * Used only for the load timeout, so cancelTimeout can clear every pending callback on it
     * without affecting anything else.
     */
    private Handler handler = new Handler();

    public BookmarkView(Context context) {
        super(context);
        init(context, null);
    }

    public BookmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BookmarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The context must implement the listener, or a RuntimeException is thrown before anything is
     * inflated. Views are bound before the adapter and progress setup, which both touch them. The
     * load starts last, so every view exists when its callbacks arrive.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context instanceof MyNuggetsView.OnFeedInteractionListener) {
            listener = (MyNuggetsView.OnFeedInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement OnFeedInteractionListener");
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true for attachToRoot inflates the children directly into this layout.
        View parentView = inflater.inflate(AppResources.layout.view_nuggets_list,
                this, true);
        bindViews(parentView);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setupAdapter();
        showProgress();
        getMyNuggets();
    }

    private void bindViews(View parentView) {
        recyclerView = parentView.findViewById(AppResources.id.rvFeed);
        progressLayout = parentView.findViewById(AppResources.id.llProgress);
        loadingText = parentView.findViewById(AppResources.id.tvLoading);
        emptyFeedText = parentView.findViewById(AppResources.id.tvEmptyFeed);
    }

    private void setupAdapter() {
        adapter = new FeedAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        setupItemClicks();
    }

    /**
     * A tap does nothing if the adapter, the row item or the listener is null. Otherwise it
     * records an open event tagged "MyNugget" and passes the row's nugget, author, and bookmarked
     * and liked flags to the listener. Long presses are ignored.
     */
    private void setupItemClicks() {
        recyclerView.addOnItemTouchListener(
                new RecyclerViewItemTouchListener(getContext(),
                        recyclerView, new RecyclerViewItemTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (adapter == null || adapter.getItem(position) == null || listener == null)
                            return;
                        Helper.recordNuggetOpenEvent(getContext(),
                                adapter.getItem(position).getNugget().getKey(), "MyNugget");
                        listener.nuggetSelected(adapter.getItem(position).getNugget(),
                                adapter.getItem(position).getAuthor(), adapter.getItem(position).isBookmarked(),
                                adapter.getItem(position).isLiked());
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }
                )
        );
    }

    /**
     * Hides the list and shows the given string resource in the empty-feed text.
     */
    private void setNoList(int resId) {
        recyclerView.setVisibility(GONE);
        emptyFeedText.setVisibility(VISIBLE);
        emptyFeedText.setText(resId);
    }

    private void getMyNuggets() {
        helper = new BookmarkViewHelper();
        // Scheduled before the request starts, so the timeout spans the whole first fetch.
        scheduleTimeout();
        helper.getBookmarkedNuggets(getContext())
                .continueWith(new Continuation<ArrayList<FeedItem>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<FeedItem>> task) {
                        // Cancelling first stops a pending timeout from overwriting the outcome
                        // handled below.
                        cancelTimeout();
                        hideProgress();

                        if (task.isCancelled() || task.isFaulted()) {
                            showToast(getContext().getString(AppResources.string.error_retrieving_data));
                        } else {
                            loadNuggets(task.getResult());
                        }
                        return null;
                    }
                });
    }

    /**
     * The raw list's elements are treated as FeedItem. An empty list shows the no-content message
     * without a second fetch. Reversal happens in place, so the same reversed list is later
     * indexed by setFeedListItems. For example, bookmarks [A, B, C] become [C, B, A], and hits are
     * built in that order.
     */
    private void loadNuggets(final ArrayList feedItems) {
        if (feedItems.isEmpty()) {
            setNoList(AppResources.string.no_content_in_list);
        } else {
            Collections.reverse(feedItems);
            ArrayList<Hit> getNuggetItems = new ArrayList<>();
            //Create the hit List From the FeedItem list
            for (FeedItem item : (ArrayList<FeedItem>) feedItems) {
                Hit hit = new Hit();
                hit.set_id(item.getKey());
                hit.setClassificationType(item.getClassificationType());
                getNuggetItems.add(hit);
            }
            Helper.getNuggets(getContext(), getNuggetItems)
                    .continueWith(new Continuation<List<Nugget>, Task<List<User>>>() {
                        @Override
                        public Task<List<User>> then(Task<List<Nugget>> task) {
                            // A cancelled or failed fetch only shows a toast and leaves the
                            // current list state unchanged. An empty result shows the no-content
                            // message.
                            if (task.isCancelled() || task.isFaulted()) {
                                showToast(getContext().getString(AppResources.string.error_retrieving_data));
                            } else if (task.getResult().isEmpty()) {
                                setNoList(AppResources.string.no_content_in_list);
                            } else {
                                feedWrapper.setNuggets(new ArrayList<>(task.getResult()));
                                // Each user carries only the nugget's author name as its first
                                // name, one per nugget, keeping the users list aligned with the
                                // nuggets list.
                                ArrayList<User> userList = new ArrayList<>();
                                for (Nugget nugget : task.getResult()) {
                                    User user = new User();
                                    user.setFirstName(nugget.getAuthorName());
                                    userList.add(user);
                                }
                                feedWrapper.setUsers(userList);
                                setFeedListItems(feedItems);
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * Pairs feed item i with nugget i and user i. Nuggets that fail validation are skipped. A
     * repeated key is also dropped, because HashSet.add returns false for it, so only the first
     * occurrence survives. For example, valid keys [X, Y, X] give two rows, X then Y. A row counts
     * as consumed when consumedAt is above zero, and its bookmarked flag is always true.
     */
    private void setFeedListItems(ArrayList<FeedItem> feedItems) {
        ArrayList<FeedListItem> feedListItems = new ArrayList<>();
        HashSet<String> uniqueNuggetKeys = new HashSet<>();
        for (int i = 0; i < feedItems.size(); i++) {
            Nugget nugget = feedWrapper.getNuggets().get(i);
            User author = feedWrapper.getUsers().get(i);
            if (ValidationUtils.isValidNugget(nugget)) {
                FeedItem feedItem = feedItems.get(i);
                boolean consumed = false;
                if (feedItem.getConsumedAt() > 0) {
                    consumed = true;
                }
                if (uniqueNuggetKeys.add(nugget.getKey())) {
                    feedListItems.add(
                            new FeedListItem(nugget, author,
                                    consumed, true,
                                    feedItem.isLiked(), feedItem.getConsumedAt())
                    );
                }
            }
        }
        displayFeedList(feedListItems);
    }

    private void displayFeedList(ArrayList<FeedListItem> feedListItems) {
        // Makes the list visible, replaces the adapter's items and forces a full redraw.
        if (adapter != null) {
            showListView();
            adapter.setFeedListItems(feedListItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void showListView() {
        recyclerView.setVisibility(VISIBLE);
        emptyFeedText.setVisibility(GONE);
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
        loadingText.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressLayout.setVisibility(GONE);
        loadingText.setVisibility(GONE);
    }

    /**
     * Clears a pending timeout so its runnable cannot touch this view's children after detachment.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimeout();
    }

    private void cancelTimeout() {
        if (handler != null) {
            // A null token removes every callback and message queued on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    // Shows a server error if the bookmarks haven't loaded within 15 seconds
    private void scheduleTimeout() {
        // The runnable fires after 15000 ms. It hides the progress indicator and shows the server
        // message in the empty state. It does not cancel the bookmark request, so a late result
        // still runs the continuation in getMyNuggets.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTimeout();
                hideProgress();
                showEmptyState();
                emptyFeedText.setText(AppResources.string.couldnot_reach_server_msg);
            }
        }, 15000);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(GONE);
        emptyFeedText.setVisibility(VISIBLE);
    }


    /**
     * Declares nuggetSelected, which receives the nugget, its author and the bookmark and like
     * flags, and nuggetLoaded, which takes no arguments.
     */
    public interface OnFeedInteractionListener {
        void nuggetSelected(Nugget nugget, User author, boolean isBookmarked, boolean isLiked);

        void nuggetLoaded();
    }
}
