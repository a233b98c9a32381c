/*
 * Shows the signed-in user's bookmarked nuggets in a searchable list backed by Firebase Realtime
 * Database queries. A child listener on the user's bookmarks path is ordered by createdAt and
 * limited to pageNumber times ten entries. It passes each valid entry through handleChildAdded and
 * loadFeed, which fetch the nugget and then its author with Bolts tasks; addFeed then appends a
 * Feed, and showFeeds sorts the list and hands it to the adapter. A separate self-removing query
 * records the newest createdAt so that later additions can post bubble events. Each child-listener
 * query is kept in queryListeners so that refresh, retry and detach can remove it, and showState
 * drives a status card for the loading, empty and retry states.
 */
package com.renrirel.knownuggetssdk.views.bookmark;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NuggetUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.feed.adapter.FeedListAdapter;

/**
 * Must be created with a Context that implements OnFeedInteractionListener, since init throws
 * otherwise; the Firebase callbacks change feeds and receivedItems directly.
 */
public class BookmarksViewNew extends RelativeLayout {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private EditText searchEditText;
    private ImageView clearButton;
    private TextView statusText;
    private CardButton retryButton;
    private CardView searchCard;
    private CardView loadMoreCard;
    private CardView statusCard;

    private FeedListAdapter adapter;
    private OnFeedInteractionListener interactionListener;
    /**
     * Set to "general" and not reassigned in this class; nuggetSelected receives it, and
     * onChildChanged uses it as the classification path when it refetches a nugget.
     */
    private String feedType = "general";
    private int deadLineBuffer;
    /**
     * Page index starting at 1; listenForBookmarks asks for the last pageNumber * 10 bookmarks, so
     * page 3 requests 30.
     */
    private int pageNumber = 1;
    /**
     * Stays -1 until listenForLatestBookmark answers, and is set to 0 only when the user has no
     * bookmarks, which makes handleChildAdded post a bubble for the entries that arrive
     * afterwards.
     */
    private int bookmarkCount = -1;
    /**
     * createdAt of the newest bookmark seen so far; while it is still 0 and bookmarkCount is not
     * 0, arriving entries post no bubble event.
     */
    private long latestCreatedAt = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Feeds handed to the adapter; showFeeds keeps them newest first.
     */
    private List<Feed> feeds = new ArrayList<>();
    /**
     * Every bookmark entry accepted by handleChildAdded, used to skip entries that a larger or
     * re-attached query delivers again; only retryPage clears it.
     */
    private List<FeedItemModel> receivedItems = new ArrayList<>();
    /**
     * Each query that has childListener attached, so clearQueryListeners can detach them all; a
     * later page adds its query without removing the earlier one.
     */
    private HashMap<Query, ChildEventListener> queryListeners = new HashMap<>();
    /**
     * Delays hiding the load-more card; its pending callbacks are dropped on detach.
     */
    private Handler loadMoreHandler = new Handler();
    /**
     * Runs the ten-second retry timer that getAllFeeds starts.
     */
    private Handler timeoutHandler = new Handler();

    public BookmarksViewNew(Context context) {
        super(context);
        init(context, null);
    }

    public BookmarksViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BookmarksViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Order matters: views must be bound before setupSearch and setupAdapter touch them, and the
     * adapter must exist before getAllFeeds starts delivering bookmarks.
     */
    private void init(Context context, AttributeSet attrs) {

        // The host context is the only source of the interaction listener, so a host that does not
        // implement it fails here, at construction.
        if (context instanceof OnFeedInteractionListener) {
            interactionListener = (OnFeedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFeedInteractionListener");
        }

        // Inflates the layout straight into this view as its child.
        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_bookmark_new, this, true);

        bindViews(view);

        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setupSearch();
        setupAdapter();
        getAllFeeds();
    }

    /**
     * Shows the loader, attaches both bookmark queries and starts a ten-second timer; the timer
     * switches to the retry state unless a child arrives, the list turns out empty or a query is
     * cancelled first.
     */
    private void getAllFeeds() {
        showState(true,false,false,false);
        listenForBookmarks();
        listenForLatestBookmark();
        startRetryTimeout();
    }

    /**
     * Setup action elements
     */
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The clear icon shows only for non-blank text.
                if (s.toString().trim().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                }else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-blank text filters with its lowercase form, and an empty field filters with
                // the empty string; text made only of spaces leaves the current filter as it is.
                if (adapter != null) {
                    if (editable.toString().length() > 0) {
                        if (!editable.toString().trim().isEmpty()) {
                            adapter.getFilter().filter(editable.toString().toLowerCase());
                        }
                    } else {
                        adapter.getFilter().filter(editable.toString().toLowerCase());
                    }
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (adapter != null) {
                        // The search key filters only for non-blank text, but returning true
                        // consumes the action either way.
                        if (!searchEditText.getText().toString().trim().isEmpty()) {
                            adapter.getFilter().filter(searchEditText.getText().toString().toLowerCase());
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text runs afterTextChanged, which refilters with the empty string.
                searchEditText.setText("");
            }
        });
    }

    private void setupAdapter() {
        adapter = new FeedListAdapter(getContext());
        // In hours, read as the task feed reads it: the saved preference, or 6.
        deadLineBuffer = SharePrefUtils.getLong(getContext(), "Knownuggets", "task_deadline_buffer", 6L).intValue();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                // Loads another page only when the reported position is a nonzero multiple of ten;
                // for example, position 10 moves to page 2 and attaches a query for the last 20
                // bookmarks. handleChildAdded then skips the earlier entries that this query
                // replays, using receivedItems.
                if (position % 10 == 0 && position != 0) {
                    pageNumber++;
                    listenForBookmarks();
                }
            }
        });
        adapter.setListener(new FeedListAdapter.FeedItemListener() {
            @Override
            public void onFeedItemClicked(Feed feed, int position) {
                Helper.recordNuggetOpenEvent(getContext(), feed.getNugget().getKey(), "FeedView");
                Bundle bundle = new Bundle();
                bundle.putSerializable("nugget", feed.getNugget());
                bundle.putSerializable("author", feed.getAuthor());
                bundle.putBoolean("isFav", feed.isBookmarked());
                bundle.putBoolean("isLiked", feed.isLiked());
                bundle.putBoolean("isFromFeed", true);
                bundle.putString("classificationType", feed.getNugget().getClassificationType());
                bundle.putBoolean("shouldShowMicroNot", true);
                bundle.putBoolean("isConsumed", feed.isRead());

                // Copies the feed's created, agreed and consumed times onto the nugget before it
                // is passed on.
                if(feed.getNugget()!=null){
                    feed.getNugget().setFeedCreatedAt(feed.getCreatedAt());
                    feed.getNugget().setFeedAgreedAt(feed.getFeedAgreedAt());
                    feed.getNugget().setFeedConsumedAt(feed.getConsumedAt());
                }

                // Quiz and task-list nuggets go to the host through nuggetSelected; every other
                // type is opened by NuggetUtils with the bundle built above.
                if (feed.getNugget().getType().equals("quiz")
                        || feed.getNugget().getType().equals("tasklist")
                        || feed.getNugget().getType().equals("tasklist_shared")) {

                    if (interactionListener != null) {
                        interactionListener.nuggetSelected(feedType, feed.getNugget(), feed.getAuthor(),
                                feed.isBookmarked(), feed.isLiked());
                    }
                } else {
                    NuggetUtils.onNuggetItemClicked(getContext(), feed.getNugget().getType(), bundle);
                }
            }

            @Override
            public void onLongClicked(Feed feed, int position) {
                // A long press opens the options except for incident types, while the more button
                // opens them for every type.
                if (!Config.isIncidentType(feed.getNugget().getType()))
                    showFeedOptions(feed, position);

            }

            @Override
            public void onMoreButtonClicked(Feed feed, int position) {
                showFeedOptions(feed, position);
            }
        });
    }


    /**
     * Reads the single newest bookmark to learn latestCreatedAt or to detect an empty list. The
     * listener removes itself on its first callback, so each call reads only one snapshot.
     */
    void listenForLatestBookmark() {

        String organization = DataUtils.getOrganization(getContext());
        final Query query = Helper.clientOrgRef(getContext()).child(organization)
                .child("bookmarks")
                .child(Helper.getUserUid()).orderByChild("createdAt").limitToLast(1);

        // keepSynced keeps this path mirrored locally, so the snapshot can come from the local
        // copy.
        query.keepSynced(true);

        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                query.removeEventListener(this);

                // No bookmarks at all: marks bookmarkCount as 0, stops the retry timer and shows
                // the empty state.
                if(dataSnapshot.getValue()==null){
                    bookmarkCount=0;
                    cancelRetryTimeout();
                    showState(false,true,false,false);
                    return;
                }

                // limitToLast(1) yields at most one child; only map-shaped values are parsed, and
                // a parse failure is ignored, which leaves latestCreatedAt unchanged.
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    try {
                        if(item!=null && item.getValue()!=null) {
                            if (item.getValue().getClass() == HashMap.class) {
                                FeedItemModel feedItemModel = item.getValue(FeedItemModel.class);
                                if(feedItemModel!=null)
                                    latestCreatedAt =feedItemModel.getCreatedAt();
                            }
                        }
                    }catch (Exception ex){}
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                query.removeEventListener(this);
            }
        });
    }

    /**
     * The same instance is attached to every page's query, so it also receives children that an
     * earlier page already delivered.
     */
    private ChildEventListener childListener=new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {

            // Each arrival shows the loader, schedules the load-more card to hide and stops the
            // retry timer; showFeeds or a later showState call replaces the loader.
            showState(true,false,false,false);
            hideLoadMore();
            cancelRetryTimeout();

            if(dataSnapshot.getValue()!=null) {
                if(dataSnapshot.getValue().getClass() == HashMap.class) {

                    FeedItemModel feedItemModel = dataSnapshot.getValue(FeedItemModel.class);
                    if(feedItemModel!=null){
                        // An entry that fails validation is not loaded; the status shows empty if
                        // nothing has been received yet and is hidden otherwise.
                        if(ValidationUtils.isUserFeedValid(feedItemModel)) {
                            feedItemModel.setKey(dataSnapshot.getKey());
                            handleChildAdded(feedItemModel);
                        }else{
                            if(receivedItems !=null && receivedItems.isEmpty()) {
                                showState(false, true, false, false);
                            }else {
                                showState(false, false, false, true);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
            if(dataSnapshot.getValue()!=null) {
                if (dataSnapshot.getValue().getClass() == HashMap.class) {
                    FeedItemModel feedItemModel = dataSnapshot.getValue(FeedItemModel.class);
                    // Changes are forwarded only when the entry parses as a map and carries a
                    // classification type; removals below follow the same rule.
                    if(feedItemModel!=null && feedItemModel.getClassificationType()!=null){
                        feedItemModel.setKey(dataSnapshot.getKey());
                        BookmarksViewNew.this.onChildChanged(feedItemModel);
                    }
                }
            }
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            if(dataSnapshot.getValue()!=null) {
                if (dataSnapshot.getValue().getClass() == HashMap.class) {

                    FeedItemModel feedItemModel = dataSnapshot.getValue(FeedItemModel.class);

                    if(feedItemModel!=null && feedItemModel.getClassificationType()!=null){
                        feedItemModel.setKey(dataSnapshot.getKey());
                        BookmarksViewNew.this.onChildRemoved(feedItemModel);
                    }
                }
            }
        }

        // Move events are ignored, since the order comes from sortFeeds.
        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // A cancelled query drops the pending timers and shows the retry state.
            hideLoadMore();
            cancelRetryTimeout();
            showState(false,false,true,false);
        }
    };

    /**
     * Attaches childListener to the last pageNumber * 10 bookmarks ordered by createdAt, so with
     * pageNumber 2 it covers the 20 with the largest createdAt. It is package-visible so that
     * BookmarksRefreshListener can re-attach it after clearing.
     */
    void listenForBookmarks() {

        String organization = DataUtils.getOrganization(getContext());
        final Query query = Helper.clientOrgRef(getContext()).child(organization)
                .child("bookmarks")
                .child(Helper.getUserUid()).orderByChild("createdAt")
                .limitToLast(pageNumber * 10);

        query.keepSynced(true);

        // The load-more card appears only for pages after the first; the next onChildAdded
        // schedules it to hide.
        if(pageNumber>1) {
            showLoadMore();
        }

        query.addChildEventListener(childListener);

        // Recording the query here is what lets clearQueryListeners detach it later.
        if(queryListeners!=null){
            queryListeners.put(query,childListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching removes each recorded Firebase listener and any pending load-more hide, so
        // their callbacks stop touching this view.
        super.onDetachedFromWindow();
        clearQueryListeners();
        cancelLoadMoreHide();
    }

    /**
     * Load the feed details for a newly added bookmark
     */
    public void onChildAdded(FeedItemModel feedItemModel) {
        loadFeed(feedItemModel);
    }

    /**
     * Change the consumed state and announce the change to the adapter
     */
    public void onChildChanged(FeedItemModel feedItemModel) {
        // Finds the first feed whose nugget key matches the changed bookmark, updates that feed
        // and stops; a key with no matching feed changes nothing.
        if (adapter != null) {
            int position = 0;
            for (Feed feed : feeds) {
                if(ValidationUtils.isValidNugget(feed.getNugget()) && feed.getNugget().getKey().equals(feedItemModel.getKey())) {
                    // A positive consumedAt marks the feed read.
                    if (feedItemModel.getConsumedAt() > 0) {
                        feed.setRead(true);
                        feeds.set(position, feed);
                        adapter.notifyItemChanged(position);
                    }
                    //check if the item has been re agreed
                    if(feed.getCreatedAt() != feedItemModel.getCreatedAt()){
                        // A changed createdAt means the bookmark was renewed, so the feed takes
                        // the new times and read state and moves to the top. For example,
                        // createdAt changing from 100 to 300 puts it at index 0 and scrolls there.
                        if(!feeds.isEmpty()) {
                            feeds.remove(feed);
                            feed.setCreatedAt(feedItemModel.getCreatedAt());
                            feed.setFeedAgreedAt(feedItemModel.getAgreedAt());
                            if (feedItemModel.getConsumedAt() == 0){
                                feed.setRead(false);
                            }else{
                                feed.setRead(true);
                            }
                            feeds.add(0, feed);
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(0);
                        }

                    }else {
                        //set the feedAgreedAt
                        feed.setFeedAgreedAt(feedItemModel.getAgreedAt());
                        // pull the latest nugget version if feed item has been refreshed
                        if (feedItemModel.getRefreshedAt() > feed.getRefreshedAt()) {
                            // With createdAt unchanged, a refreshedAt newer than the feed's
                            // triggers a refetch under feedType's path; the position is captured
                            // so that the async result updates that row.
                            int itemPosition = position;
                            getNugget(getContext(), feedItemModel.getKey(), feedItemModel, feedType)
                                    .onSuccessTask(new Continuation<Nugget, Task<User>>() {
                                        @Override
                                        public Task<User> then(Task<Nugget> updatedNuggetTask) {

                                            feed.setRead(true);
                                            feed.setNugget(updatedNuggetTask.getResult());
                                            feeds.set(itemPosition, feed);
                                            adapter.notifyItemChanged(itemPosition);
                                            return null;
                                        }
                                    });
                        }
                    }
                    // For task feeds the bubble shows while refreshedAt is later than consumedAt;
                    // for example, refreshed at 500 and consumed at 400 shows it.
                    if(feedType.equalsIgnoreCase("tasklist") || feedType.equalsIgnoreCase("tasks")) {
                        if (feedItemModel.getRefreshedAt() > feedItemModel.getConsumedAt()) {
                            feed.setShowBubble(true);
                            feeds.set(position, feed);
                            adapter.notifyItemChanged(position);
                        }else{
                            feed.setShowBubble(false);
                            feeds.set(position, feed);
                            adapter.notifyItemChanged(position);
                        }
                    }
                    // The list may have been changed above, so the loop must stop here and not
                    // keep iterating.
                    break;
                }
                position++;
            }
        }
    }

    /**
     * Removes the first feed whose nugget key matches, and also drops it from the adapter's
     * filtered list when that list is non-empty; it switches to the empty state once no feeds
     * remain, and a key that is not present is ignored.
     */
    public void onChildRemoved(FeedItemModel feedItemModel) {
        int position = 0;
        if (adapter != null) {
            for (Feed feed : feeds) {
                if (feed.getNugget().getKey().equals(feedItemModel.getKey())) {
                    Feed removedFeed=feeds.get(position);
                    feeds.remove(position);
                    if (feeds.isEmpty()) {
                        showEmptyState();
                        return;
                    }else{
                        if(adapter.getFilteredFeedItems()!=null && !adapter.getFilteredFeedItems().isEmpty() && removedFeed!=null) {
                            adapter.getFilteredFeedItems().remove(removedFeed);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                position++;
            }
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(AppResources.id.rvFeed);
        progressBar = view.findViewById(AppResources.id.progressBar);
        searchEditText = view.findViewById(AppResources.id.etSearch);
        statusText = view.findViewById(AppResources.id.tvStatusText);
        retryButton = view.findViewById(AppResources.id.bRetry);
        searchCard = view.findViewById(AppResources.id.cvSearch);
        loadMoreCard = view.findViewById(AppResources.id.cvLoadMore);
        clearButton = view.findViewById(AppResources.id.ivClear);
        statusCard = view.findViewById(AppResources.id.cvStatus);

        // Retry clears all loaded state and re-attaches the queries through retryPage.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                retryPage();
            }
        });
    }

    /**
     * Load a single feed details using the nugget id
     */
    private void loadFeed(final FeedItemModel feedItemModel) {
        // The wrapper collects the nugget from the first task and the author from the second, so
        // that addFeed can build one Feed from both.
        final FeedWrapper wrapper = new FeedWrapper();
        getNugget(getContext(), feedItemModel.getKey(), feedItemModel, feedItemModel.getClassificationType())
                .onSuccessTask(new Continuation<Nugget, Task<User>>() {
                    @Override
                    public Task<User> then(Task<Nugget> nuggetTask) {
                        // A missing nugget ends the chain as cancelled, so there is no author
                        // lookup and no addFeed, but the list is still refreshed.
                        if (nuggetTask.getResult() == null) {
                            showFeeds();
                            return Task.cancelled();
                        }
                        // A failed reception record is only logged and does not stop the feed from
                        // loading.
                        try {
                            //record reception
                            recordReception(getContext(), nuggetTask.getResult());
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                        // The nugget's own author replaces the bookmark entry's author before the
                        // user lookup uses it.
                        feedItemModel.setAuthor(nuggetTask.getResult().getAuthor());
                        wrapper.setNugget(nuggetTask.getResult());
                        return Helper.getUser(getContext(), feedItemModel.getAuthor());
                    }
                }).onSuccess(new Continuation<User, Object>() {
            @Override
            public Object then(Task<User> userTask) {
                if(userTask.isCancelled() || userTask.isFaulted()){
                    User user=new User();
                    user.setFirstName(wrapper.getNugget().getAuthorName());
                    wrapper.setUser(user);
                }else{
                    wrapper.getNugget().setAuthorName(userTask.getResult().getFirstName() + " " + userTask.getResult().getLastName());
                    wrapper.setUser(userTask.getResult());
                }

                // Each loaded bookmark runs addFeed, nuggetLoaded and a full showFeeds, so the
                // list is re-sorted once for every bookmark that arrives.
                addFeed(wrapper, feedItemModel);
                if (interactionListener != null) {
                    interactionListener.nuggetLoaded();
                }
                showFeeds();
                return null;
            }
        });
    }

    /**
     * Create a displayable feed {@link Feed} and add it to the list
     *
     * @param feedWrapper Encapsulates all information needed to generate a feed
     */
    private void addFeed(FeedWrapper feedWrapper, FeedItemModel feedItemModel) {
        Nugget nugget = feedWrapper.getNugget();
        User user = feedWrapper.getUser();

        // Invalid nuggets are dropped without a feed, and the status is left as the following
        // showFeeds sets it.
        if(ValidationUtils.isValidNugget(nugget)) {

            // Read state comes from consumedAt: 0 gives unread, and any positive time gives read.
            boolean consumed = feedItemModel.getConsumedAt() > 0;

            if (adapter != null) {
                final Feed feedItem = new Feed(nugget, user, consumed,
                        feedItemModel.isBookmarked(), feedItemModel.isLiked(), feedItemModel.getConsumedAt(),
                        feedItemModel.getClassificationType(), feedItemModel.getCreatedAt(), feedItemModel.getRefreshedAt());
                feedItem.setFeedAgreedAt(feedItemModel.getAgreedAt());
                feedItem.setConsumedAt(feedItemModel.getConsumedAt());
                feedItem.setPinnedAt(feedItemModel.getPinnedAt());
                feedItem.setCreatedAt(feedItemModel.getCreatedAt());
                if(feedType.equalsIgnoreCase("tasklist") || feedType.equalsIgnoreCase("tasks")) {
                    if (feedItemModel.getRefreshedAt() > feedItemModel.getConsumedAt()) {
                        feedItem.setShowBubble(true);
                    }else{
                        feedItem.setShowBubble(false);
                    }
                }

                // The duplicate check relies on Feed's equals, so a feed equal to one already
                // listed is not added again.
                if (!feeds.contains(feedItem)) {

                    //if this is initial load
                    if(recyclerView!=null) {
                        // A hidden list means this is the first feed, so the list and the search
                        // card are shown.
                        if (recyclerView.getVisibility() == View.GONE) {
                            showFeedList();
                        }
                    }

                    // The feed is appended at the end; the showFeeds that loadFeed calls next puts
                    // it into createdAt order.
                    feeds.add(feedItem);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Resolves with the nugget at nuggets/classificationType/nuggetId under the organization,
     * stamped with the bookmark's created, agreed and consumed times and its bookmarked and liked
     * flags. The task resolves to null when that node is empty, and it faults on a mapping error
     * or a cancelled read.
     */
    public Task<Nugget> getNugget(final Context context, final String nuggetId, final FeedItemModel feedItem,
                                  String classificationType) {

        String organization = DataUtils.getOrganization(context);
        Query nuggetRef = Helper.clientOrgRef(context).child(organization)
                .child("nuggets").child(classificationType).child(nuggetId);

        nuggetRef.keepSynced(true);

        final TaskCompletionSource<Nugget> source = new TaskCompletionSource<>();

        nuggetRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot nuggetSnapshot) {
                if (nuggetSnapshot.getValue() != null) {
                    try {
                        // A DatabaseException from mapping, or a NullPointerException from the
                        // stamping steps, faults the task instead of escaping the callback.
                        Nugget nugget = nuggetSnapshot.getValue(Nugget.class);
                        if (nugget != null) {
                            nugget.setKey(nuggetSnapshot.getKey());
                            //pass feed times into nugget
                            nugget.setFeedCreatedAt(feedItem.getCreatedAt());
                            nugget.setFeedAgreedAt(feedItem.getAgreedAt());
                            nugget.setFeedConsumedAt(feedItem.getConsumedAt());
                            nugget.setConsumedInFeed(feedItem.getConsumedAt() > 0);
                            nugget.setBookmarkedInFeed(feedItem.isBookmarked());
                            nugget.setLikedInFeed(feedItem.isLiked());
                            NuggetUtils.overrideHotAttachments(feedItem, nugget);
                        }
                        // A null from getValue still resolves the task, with null.
                        source.setResult(nugget);
                    } catch (DatabaseException ex){
                        source.setError(ex);
                    }catch (NullPointerException ex){
                        source.setError(ex);
                    }
                } else {
                    //if the nugget no longer exists, remove it from the bookmarks list
                    BookmarkUtil.removeBookMark(context, nuggetId);
                    // The null result makes loadFeed cancel its chain.
                    source.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // setError throws IllegalStateException when the task is already complete, and
                // that exception is swallowed here.
                try {
                    source.setError(databaseError.toException());
                }catch (IllegalStateException ex){

                }
            }
        });
        return source.getTask();
    }

    private void showFeeds(){
        // Hides the status card, then shows either the empty state or the sorted list; each call
        // hands the adapter the whole feeds list and the deadline buffer.
        showState(false,false,false,true);
        if (feeds.isEmpty()) {
            showEmptyState();
        } else {
            showFeedList();
            if (adapter != null) {
                sortFeeds();
                adapter.setFeeds(feeds);
                adapter.setDeadLineBuffer(deadLineBuffer);
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Sort the feed data by creation date, newest first
     */
    private void sortFeeds() {
        Collections.sort(feeds, new Comparator<Feed>() {
            @Override
            public int compare(Feed f1, Feed f2) {
                // Comparing f2 to f1 reverses the order, so a createdAt of 300 comes before 100.
                return new Date(f2.getCreatedAt()).compareTo(new Date(f1.getCreatedAt()));
            }
        });
    }

    /**
     * Show the bottom sheet with the options for a feed
     *  @param feed Feed the options apply to
     * @param position Position of the feed in the list
     */
    private void showFeedOptions(final Feed feed, final int position) {
        // The view's context is cast to an Activity, since the bottom sheet uses its inflater.
        final Activity activity = (Activity) getContext();
        final BottomSheetDialog dialog = new BottomSheetDialog(activity,AppResources.style.BottomSheetDialogTheme);

        final View view = activity.getLayoutInflater().inflate(AppResources.layout.bottom_sheet_recycler_feed, null);
        dialog.setContentView(view);
        dialog.show();
        LinearLayout share = view.findViewById(AppResources.id.share_nugget_layout);
        LinearLayout deleteNugget = view.findViewById(AppResources.id.delete_nugget_layout);
        TextView nuggetTitle = view.findViewById(AppResources.id.nugget_name);
        TextView authorName = view.findViewById(AppResources.id.nugget_author_name);
        nuggetTitle.setText(feed.getNugget().getName());
        authorName.setText(feed.getNugget().getAuthorName());

        // Share is shown only to the nugget's author, matched by comparing this full name with the
        // nugget's author-name text; Helper.user must already be set.
        String fullName = Helper.user.getFirstName() + " " + Helper.user.getLastName();

        if (fullName.equals(feed.getNugget().getAuthorName()))
            share.setVisibility(View.VISIBLE);
        else
            share.setVisibility(View.GONE);

        //if nugget is incident type and is closed, dont show share button
        if (Config.isIncidentType(feed.getNugget().getType())) {

            // Closed incidents and quizzes hide share; open incidents and every other type follow
            // the author rule.
            if (feed.getNugget().getStatus().equalsIgnoreCase("closed"))
                share.setVisibility(View.GONE);
            else if (fullName.equals(feed.getNugget().getAuthorName()))
                share.setVisibility(View.VISIBLE);
            else
                share.setVisibility(View.GONE);
        } else if (feed.getNugget().getType().equals("quiz")) {
            share.setVisibility(View.GONE);
        } else {
            if (fullName.equals(feed.getNugget().getAuthorName()))
                share.setVisibility(View.VISIBLE);
            else
                share.setVisibility(View.GONE);
        }

        // The delete row is hidden for every bookmark.
        deleteNugget.setVisibility(View.GONE);

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (interactionListener != null) {
                    // The boolean passed on tells the host whether the nugget has an incident
                    // type.
                    if (feed.getNugget().getIncidentType() != null)
                        interactionListener.onShareClicked(feed, position, true);
                    else
                        interactionListener.onShareClicked(feed, position, false);

                }
            }
        });

        deleteNugget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                confirmDelete(feed);
            }
        });
    }


    /**
     * Ask for confirmation before removing the nugget from the feed
     */
    private void confirmDelete(final Feed feed) {
        try {
            // No dialog is shown once the activity is finishing; any exception from the cast or
            // the dialog is swallowed.
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), AppResources.string.yes, AppResources.string.no, AppResources.string.delete_nugget,
                        AppResources.string.delete_nugget_from_feed_msg, true, true,
                        new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                // Confirming clears notifications, removes the feed locally and
                                // from the adapter's filtered list, then asks Helper to remove the
                                // nugget from the feed.
                                cancelNotifications();
                                feeds.remove(feed);
                                if (feeds.isEmpty()) {
                                    showEmptyState();
                                } else {
                                    if (adapter != null) {
                                        if(adapter.getFilteredFeedItems()!=null && !adapter.getFilteredFeedItems().isEmpty() && feed!=null) {
                                            adapter.getFilteredFeedItems().remove(feed);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                Helper.removeNuggetFromFeed(getContext(), feed.getNugget());
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        });
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Cancel all shown notifications
     */
    private void cancelNotifications() {
        // cancelAll clears every notification this app has shown, not only those for this nugget.
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Show a view or change text to suggest there is no content available
     */
    private void showEmptyState() {
        // Also hides the list and the search card, so the empty text is all that remains visible.
        showState(false,true,false,false);
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        if (searchCard != null) searchCard.setVisibility(View.GONE);
    }

    private void showFeedList() {
        showState(false,false,false,true);
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
        if (searchCard != null) searchCard.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches childListener from each recorded query and empties the map, so the next
     * listenForBookmarks starts a fresh set; the latest-bookmark listener is not kept here because
     * it removes itself.
     */
    void clearQueryListeners(){
        if(queryListeners!=null && !queryListeners.isEmpty()){
            for(Query query:queryListeners.keySet()){
                if(queryListeners.get(query)!=null){
                    query.removeEventListener(queryListeners.get(query));
                }
            }
            queryListeners.clear();
        }
    }

    /**
     * Maps the classification to a tab bubble: general to HOME, tasklist to TASKS, and training to
     * LEARN plus a red-dot badge; any other value, or null, posts nothing.
     */
    private void postBubbleEvent(String classificationType){

        if(classificationType!=null) {
            if (classificationType.equalsIgnoreCase("general")) {
                EventBus.getDefault().post(new BubbleEvent("HOME", true));
            } else if (classificationType.equalsIgnoreCase("tasklist")) {
                EventBus.getDefault().post(new BubbleEvent("TASKS", true));
            } else if (classificationType.equalsIgnoreCase("training")) {
                EventBus.getDefault().post(new BubbleEvent("LEARN", true));
                EventBus.getDefault().post(new RedDotBadgeEvent("LEARN", true));
            }
        }
    }

    /**
     * Each entry is loaded once; an entry already in receivedItems, by equals, only hides the
     * status card. A bubble is posted when the list was known to be empty or the entry is newer
     * than latestCreatedAt. For example, with latestCreatedAt at 500, a new entry at 600 posts and
     * raises it to 600, while replayed entries at 500 or below post nothing.
     */
    private void handleChildAdded(FeedItemModel feedItemModel){
        if(!receivedItems.contains(feedItemModel)){
            receivedItems.add(feedItemModel);
            onChildAdded(feedItemModel);
            if(bookmarkCount==0 || (latestCreatedAt!=0 && feedItemModel.getCreatedAt()>latestCreatedAt)) {
                postBubbleEvent(feedItemModel.getClassificationType());
                latestCreatedAt = feedItemModel.getCreatedAt();
            }
        }else{
            showState(false,false,false,true);
        }
    }

    private void hideLoadMore(){
        if(loadMoreHandler!=null){
            cancelLoadMoreHide();
            // Any pending hide is cancelled before a new one is posted, so a burst of arriving
            // children hides the card one second after the last of them.
            loadMoreHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreCard.setVisibility(View.GONE);
                }
            }, 1000);
        }else{
            loadMoreCard.setVisibility(View.GONE);
        }
    }

    private void showLoadMore(){
        loadMoreCard.setVisibility(View.VISIBLE);
    }


    private void cancelLoadMoreHide(){
        if(loadMoreHandler!=null) loadMoreHandler.removeCallbacksAndMessages(null);
    }

    private void cancelRetryTimeout(){
        if(timeoutHandler!=null) timeoutHandler.removeCallbacksAndMessages(null);
    }

    private void startRetryTimeout(){
        // Shows retry after 10 * 1000 ms, that is ten seconds, unless an arrival, an empty result
        // or a cancelled query removes this callback first.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showState(false,false,true,false);
                cancelRetryTimeout();
            }
        },10*1000);
    }

    /**
     * Empties receivedItems and feeds and detaches the recorded queries, then re-attaches both
     * queries at the current pageNumber.
     */
    public void retryPage(){
        receivedItems.clear();
        feeds.clear();
        clearQueryListeners();
        listenForBookmarks();
        listenForLatestBookmark();
    }

    public void scrollListToFirst() {
        this.recyclerView.scrollToPosition(0);
    }

    public void showRetryLayout(){
        // Hides the search card, and the swipe layout when one is set.
        searchCard.setVisibility(View.GONE);
        if (swipeRefreshLayout != null) swipeRefreshLayout.setVisibility(View.GONE);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Implemented in setupAdapter, where a nonzero multiple of ten loads the next page.
     */
    public interface OnBottomReachedListener {
        void onBottomReached(int position);
    }

    /**
     * Host contract that init requires; this class calls nuggetSelected, onShareClicked and
     * nuggetLoaded on it.
     */
    public interface OnFeedInteractionListener {
        void hideFab();

        void showFab();

        void nuggetSelected(String feedType, Nugget nugget, User author, boolean fav, boolean like);

        void onShareClicked(Feed feed, int position, boolean b);

        void nuggetLoaded();
    }

    private void showNoContent(){
        statusCard.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        showEmptyText();
    }

    private void showLoading(){
        statusCard.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        showLoaderText();
    }

    private void hideStatus(){
        statusCard.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    private void showRetry(){
        statusCard.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        showRetryText();
    }

    private void showEmptyText(){
        statusText.setText(AppResources.string.no_content_in_list);
    }

    private void showLoaderText(){
        statusText.setText(AppResources.string.loading_ellipsize);
    }

    private void showRetryText(){
        statusText.setText(AppResources.string.unable_retry);
    }

    private void showState(boolean showLoader,boolean showEmptyList,boolean showRetry,boolean hideStatus){
        // Only the first true flag takes effect, in the order loader, empty, retry, hidden; all
        // false leaves the status untouched. For example, (false, true, true, false) shows the
        // empty text.
        if(showLoader) showLoading();
        else if(showEmptyList) showNoContent();
        else if(showRetry) showRetry();
        else if(hideStatus) hideStatus();
    }

    private void recordReception(final Context context, final Nugget nugget){

        // Records a reception event only when Helper reports that the nugget was not yet received.
        Helper.isFeedReceived(context,nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                if(!task.getResult()){
                    Helper.recordReceptionEventForFeed(context,nugget);
                }
                return null;
            }
        });
    }
}
