/*
 * Shows the signed-in user's own task-list nuggets from Firebase Realtime Database as a scrollable
 * feed, with a status card, a search box, a filter dialog and per-item options. Loading starts in
 * the constructor: a child listener on nuggets/tasklist (author equal to the user id, last page*10
 * children) passes each valid nugget to addNugget, which fetches its author, wraps it in a Feed
 * and re-sorts the list newest first. Each new feed also gets a mute-preference listener, and each
 * incident-type nugget a status listener; these long-lived listeners are kept in maps so
 * onDetachedFromWindow can remove them. While a filter result is shown, the filtering flag stops
 * paging and live updates from replacing the adapter's list.
 */
package com.renrirel.knownuggetssdk.views.sentTask;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.adapter.FeedListAdapter;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.bus.events.FilterHighlightEvent;
import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.customViews.filterView.FilterView;
import com.renrirel.knownuggetssdk.customViews.filterView.FilterViewCallback;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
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
import com.renrirel.knownuggetssdk.views.bookmark.BookmarksViewNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

/**
 * The hosting Context must implement OnFeedInteractionListener, or construction throws a
 * RuntimeException. The options sheet and delete dialog also cast it to Activity, and the date
 * picker casts it to AppCompatActivity.
 */
public class SentIssueView extends RelativeLayout {

    public FeedListAdapter adapter;
    private String currentTab="general";
    /**
     * Field initializers run after the RelativeLayout constructor returns, so getContext() already
     * holds the view's context here.
     */
    FilterView filterView = new FilterView(getContext());


    /**
     * Implemented by the hosting context. onShareClicked gets isIncident true when the shared
     * nugget has an incident type; nuggetLoaded fires after each nugget's author is fetched and
     * its feed added.
     */
    public interface OnFeedInteractionListener {
        public void onShareClicked(Feed feed, int position, boolean isIncident);

        public void nuggetLoaded();
    }

    public interface OnBottomReachedListener {
        public void onBottomReached(int position);
    }

    private OnFeedInteractionListener feedListener;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private EditText searchEditText;
    private TextView statusText;
    private com.renrirel.knownuggetssdk.customViews.CardButton retryButton;
    private CardView searchCard;
    private CardView loadMoreCard;
    private ImageView clearButton;
    private CardView statusCard;
    private TextView noContentText;

    /**
     * Count of 10-item pages requested; loadFeedPage asks for the last page*10 children, so page 3
     * means limitToLast(30).
     */
    protected int page = 1;
    /**
     * Holds -1 until loadLatestFeedTime answers, and 0 when that query finds no nuggets by this
     * user. The 0 state lets addNugget badge the first nugget that arrives.
     */
    protected int dataState = -1;
    /**
     * createdAt of the newest nugget seen so far, or 0 while unknown. loadLatestFeedTime sets it,
     * and addNugget raises it when it posts a badge.
     */
    protected long latestCreatedAt = 0;
    /**
     * Hours, read in setupAdapter and passed to the adapter on each refresh.
     */
    private int deadLineBuffer;
    /**
     * Master list the adapter shows when not filtering; refreshFeed sorts it newest first and
     * hands it to the adapter through setFeeds.
     */
    public List<Feed> feeds = new ArrayList<>();
    /**
     * Nuggets already received from the child listener. addNugget checks it with contains, so
     * children redelivered by a larger page query are not added twice.
     */
    private List<Nugget> nuggets = new ArrayList<>();


    /**
     * Raw map from each paged Query to the ChildEventListener attached to it. Every loadFeedPage
     * call adds an entry, and clearQueryListeners detaches and empties them all.
     */
    protected HashMap queryListeners = new HashMap();
    /**
     * Maps the Query of a nugget's status node to its ValueEventListener; setListenrForIssueStatus
     * fills it and clearValueListeners empties it.
     */
    protected HashMap valueListeners = new HashMap();
    /**
     * Only the most recently attached mute listener and its reference. muteListeners keeps every
     * pair, keyed by listener, so all of them can be removed on detach.
     */
    private ValueEventListener muteListener;
    private HashMap<ValueEventListener, DatabaseReference> muteListeners = new HashMap<>();

    private DatabaseReference muteRef;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so posted runnables run
     * on that thread. hideHandler delays hiding the load-more card, statusHandler runs the load
     * timeout and filterTimeoutHandler the filter timeout.
     */
    private Handler hideHandler = new Handler();
    private Handler statusHandler = new Handler();
    private Handler filterTimeoutHandler = new Handler();


    /**
     * Set true when filter results arrive, false when the filter is cleared or times out. While
     * true, bottom-reached paging, refreshFeed and mute updates leave the adapter's list alone.
     */
    public boolean filtering = false;

    public SentIssueView(Context context) {
        super(context);
        initialize(context, null);
    }

    public SentIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SentIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * The listener check fails fast. bindViews must run before setupListeners and setupAdapter
     * touch the views, and the adapter must exist before getAllFeeds starts the Firebase callbacks
     * that fill it.
     */
    private void initialize(Context context, AttributeSet attrs) {

        if (context instanceof OnFeedInteractionListener) {
            feedListener = (OnFeedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFeedInteractionListener");
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added to this view and the returned View is this
        // view itself, so bindViews searches the new children.
        View layout = inflater.inflate(AppResources.layout.view_bookmark_new, this, true);

        bindViews(layout);

        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setupListeners();
        setupAdapter();
        getAllFeeds();

    }

    private void setupListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text hides the clear button, anything else shows it;
                // the onFilterCleared and onFilterActive hooks called here have empty bodies.
                if (s.toString().trim().isEmpty()) {
                    onFilterCleared();
                    clearButton.setVisibility(View.GONE);
                } else {
                    onFilterActive();
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                afterFilterTextChanged(s);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed (returns true). Blank text is not filtered,
                // and the query is lowercased before it reaches the adapter's filter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (adapter != null && !searchEditText.getText().toString().trim().isEmpty()) {
                        adapter.getFilter().filter(searchEditText.getText().toString().toLowerCase());
                    }
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs the TextWatcher above, which hides this button and
                // filters with the empty string.
                searchEditText.setText("");
            }
        });
    }

    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(AppResources.id.rvFeed);
        progressBar = (ProgressBar) v.findViewById(AppResources.id.progressBar);
        searchEditText = (EditText) v.findViewById(AppResources.id.etSearch);
        statusText = (TextView) v.findViewById(AppResources.id.tvStatusText);
        retryButton = (com.renrirel.knownuggetssdk.customViews.CardButton) v.findViewById(AppResources.id.bRetry);
        searchCard = (CardView) v.findViewById(AppResources.id.cvSearch);
        loadMoreCard = (CardView) v.findViewById(AppResources.id.cvLoadMore);
        clearButton = (ImageView) v.findViewById(AppResources.id.ivClear);
        statusCard = (CardView) v.findViewById(AppResources.id.cvStatus);
        noContentText = (TextView) v.findViewById(AppResources.id.tvNoContent);

        // Detaching every listener before reloading keeps the shared childListener from staying
        // attached to several live queries. The two loads then run again; no new load timeout is
        // scheduled here.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearQueryListeners();
                clearValueListeners();
                loadFeedPage();
                loadLatestFeedTime();
            }
        });

    }

    /**
     * Shows the loading state, starts both queries, and arms a 10-second timeout that switches to
     * the retry card unless a result cancels it first.
     */
    private void getAllFeeds() {
        updateStatusView(true, false, false, false);
        loadFeedPage();
        loadLatestFeedTime();

        scheduleLoadTimeout();
    }

    /**
     * Removes every pending runnable on statusHandler, which holds only the load timeout from
     * scheduleLoadTimeout.
     */
    protected void cancelStatusTimer() {
        if (statusHandler != null) {
            statusHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * One-shot read: the listener removes itself on its first callback. Among children whose
     * author equals the user id, Firebase orders ties by key, so limitToLast(1) returns the child
     * with the greatest key.
     */
    protected void loadLatestFeedTime() {
        final String clientID = DataUtils.getOrganization(getContext());
        final Query reference = Helper.clientOrgRef(getContext()).child(clientID).child("nuggets").child("tasklist").orderByChild("author").equalTo(Helper.getUserUid()).limitToLast(1);
        reference.keepSynced(true);
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                reference.removeEventListener(this);
                // No sent nuggets: mark dataState 0, stop the retry timeout and show the empty
                // card.
                if (dataSnapshot.getValue() == null) {
                    dataState = 0;
                    cancelStatusTimer();
                    updateStatusView(false, true, false, false);
                } else {
                    // With limitToLast(1) this loop runs at most once.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot == null) {
                            continue;
                        }
                        try {
                            if (snapshot.getValue() == null) {
                                continue;
                            }
                            // Only map values deserialize into FeedItemModel; scalars are skipped,
                            // and a parse failure falls back to the createdAt field.
                            if (snapshot.getValue().getClass() != HashMap.class) {
                                continue;
                            }
                            FeedItemModel feedItem = snapshot.getValue(FeedItemModel.class);
                            if (feedItem != null) {
                                latestCreatedAt = feedItem.getCreatedAt();
                            }
                        } catch (Exception ignored) {
                            // Fallback when mapping to FeedItemModel throws: a numeric createdAt
                            // child is still taken, with a Long or Double narrowed by longValue().
                            if (snapshot.child("createdAt").getValue() instanceof Number) {
                                latestCreatedAt = ((Number) snapshot.child("createdAt").getValue()).longValue();
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                reference.removeEventListener(this);
            }
        });
    }

    /**
     * Each call builds a new query with a larger limit and attaches the same childListener, so
     * children from earlier pages are delivered again and addNugget drops them. For page 2, the
     * first 10 of the 20 children are repeats and only change the status view.
     */
    protected void loadFeedPage() {
        final String clientID = DataUtils.getOrganization(getContext());
        final Query reference = Helper.clientOrgRef(getContext()).child(clientID).child("nuggets").child("tasklist").orderByChild("author").equalTo(Helper.getUserUid()).limitToLast(page * 10);
        reference.keepSynced(true);
        // The load-more card appears only for pages after the first; the next added child hides it
        // after a second.
        if (page > 1) {
            showLoadMore();
        }
        reference.addChildEventListener(childListener);

        if (queryListeners != null) {
            queryListeners.put(reference, childListener);
        }
    }

    protected void showLoadMore() {
        loadMoreCard.setVisibility(VISIBLE);
    }

    /**
     * One listener instance is shared by every paged query, so clearQueryListeners detaches each
     * query with this same object.
     */
    protected ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
            // Every child first shows the loading state and cancels the retry timeout.
            // refreshFeed, or one of the branches below, replaces that state once the child is
            // handled.
            updateStatusView(true, false, false, false);
            hideLoadMore();
            onNuggetsReset();
            cancelStatusTimer();
            if (dataSnapshot.getValue() != null) {
                // Only map values can deserialize into Nugget. Scalar children are skipped, and a
                // mapping exception is printed and ignored.
                if (dataSnapshot.getValue().getClass() == HashMap.class) {
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        if (nugget != null) {
                            nugget.setKey(dataSnapshot.getKey());
                            // Valid nuggets are flagged for the sent tab, added, and watched for
                            // status if they are incident types. An invalid one shows the empty
                            // card when nothing has loaded yet, and otherwise hides the status
                            // card.
                            if(ValidationUtils.isValidNugget(nugget)){
                                nugget.setInSentTab(true);
                                addNugget(nugget);
                                setListenrForIssueStatus(nugget);
                            }
                            else {
                                if (nuggets != null && nuggets.isEmpty()) {
                                    updateStatusView(false, true, false, false);
                                } else {
                                    updateStatusView(false, false, false, true);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            // Removal matches by snapshot key. It happens only when the removed value still maps
            // to a Nugget with a classification type.
            if (dataSnapshot.getValue() != null) {
                if (dataSnapshot.getValue().getClass() == HashMap.class) {
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        if (nugget != null && nugget.getClassificationType() != null) {
                            nugget.setKey(dataSnapshot.getKey());
                            removeNugget(nugget);
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {
        }

        // On a cancelled query the load-more card is hidden and the retry timeout is dropped, so
        // the timer never shows the retry card.
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            hideLoadMore();
            cancelStatusTimer();
        }
    };

    /**
     * A repeated nugget only hides the status card. A new one is recorded and its feed is built
     * asynchronously by onChildAdded, then the badge is checked. With latestCreatedAt 100, a
     * nugget at 90 returns early, while one at 120 posts the badge and raises latestCreatedAt to
     * 120. With dataState still -1 and latestCreatedAt 0, nothing is posted.
     */
    private void addNugget(Nugget nugget) {
        if (!nuggets.contains(nugget)) {
            nuggets.add(nugget);
            onChildAdded(nugget);
            // the tab badge is only posted for a nugget newer than the latest known one
            if (dataState != 0 && (latestCreatedAt == 0 || nugget.getCreatedAt() <= latestCreatedAt)) {
                return;
            }
            postTabEvent(nugget.getClassificationType());
            latestCreatedAt = nugget.getCreatedAt();
        } else {
            updateStatusView(false, false, false, true);
        }
    }

    /**
     * Drops the nugget from the received list, then removes its feed by key through
     * onChildRemoved, even when that list was already empty.
     */
    private void removeNugget(Nugget nugget) {
        if (nugget != null) {
            if (nuggets != null && !nuggets.isEmpty()) {
                nuggets.remove(nugget);
            }
            onChildRemoved(nugget);
        }
    }

    /**
     * Each call cancels any pending hide and restarts the one-second delay. Ten children arriving
     * in quick succession therefore hide the card one second after the last of them.
     */
    private void hideLoadMore() {
        if (hideHandler != null) {
            cancelHideTimer();
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreCard.setVisibility(GONE);
                }
            }, 1000);
        } else {
            loadMoreCard.setVisibility(GONE);
        }
    }

    /**
     * Only incident types get a live listener on nuggets/<classification>/<key>/status. Each
     * non-null value is cast to String, stored on the nugget and pushed to its feed through
     * onChildChanged. The listener stays attached until clearValueListeners runs.
     */
    protected void setListenrForIssueStatus(final Nugget nugget) {
        if (nugget != null) {
            if (isIncidentType(nugget)) {
                String organization = DataUtils.getOrganization(getContext());
                final Query mRef = Helper.clientOrgRef(getContext()).child(organization).child("nuggets").child(nugget.getClassificationType()).child(nugget.getKey()).child("status");
                mRef.keepSynced(true);
                ValueEventListener valueEventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            String status = (String) dataSnapshot.getValue();
                            nugget.setStatus(status);
                            onChildChanged(nugget);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                };
                if (valueListeners != null) {
                    valueListeners.put(mRef, valueEventListener);
                }
                mRef.addValueEventListener(valueEventListener);
            }
        }
    }

    /**
     * True for the four exact incident-* types, or for shared_task in any letter case.
     */
    protected boolean isIncidentType(Nugget nugget) {
        return nugget.getType().equals("incident-audio-only") || nugget.getType().equals("incident-image-text") || nugget.getType().equals("incident-text-only") || nugget.getType().equals("incident-video-only") || nugget.getType().equalsIgnoreCase("shared_task");
    }

    /**
     * Builds a Feed with all boolean flags false and zero counters, using the nugget's own
     * classification type and creation time. Feeds already present by contains are skipped, and
     * each new one also gets a mute listener. The feed is appended unsorted here; refreshFeed
     * sorts the list afterwards.
     */
    private void setFeedItem(FeedWrapper feedWrapper) {
        Nugget nugget = feedWrapper.getNugget();
        User user = feedWrapper.getUser();

        if (!ValidationUtils.isValidNugget(nugget) || adapter == null) {
            return;
        }
        Feed feed = new Feed(nugget, user, false, false, false, 0, nugget.getClassificationType(), nugget.getCreatedAt(), 0);
        if (!feeds.contains(feed)) {
            // The first feed added after an empty state makes the hidden list visible again.
            if (recyclerView != null && recyclerView.getVisibility() == GONE) {
                showFeedList();
            }
            setMuteListener(feed.getNugget().getKey());
            feeds.add(feed);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Single read of nuggets/<classification>/<id>, wrapped in a Bolts task. A found nugget gets
     * the feed item's timestamps and flags copied on, with consumed meaning consumedAt above 0. A
     * missing node removes the bookmark and completes with null, and a mapping failure completes
     * the task with an error.
     */
    public Task<Nugget> getNugget(final Context context, final String nuggetId, final FeedItemModel feedItem, final String classificationType) {
        String clientID;
        clientID = DataUtils.getOrganization(context);
        final Query mRef = Helper.clientOrgRef(context).child(clientID).child("nuggets").child(classificationType).child(nuggetId);
        mRef.keepSynced(true);
        final TaskCompletionSource<Nugget> taskCompletionSource = new TaskCompletionSource<Nugget>();
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Nugget nugget;
                if (dataSnapshot.getValue() != null) {
                    try {
                        nugget = dataSnapshot.getValue(Nugget.class);
                        if (nugget != null) {
                            nugget.setKey(dataSnapshot.getKey());
                            nugget.setFeedCreatedAt(feedItem.getCreatedAt());
                            nugget.setFeedAgreedAt(feedItem.getAgreedAt());
                            nugget.setConsumedInFeed(feedItem.getConsumedAt() > 0);
                            nugget.setBookmarkedInFeed(feedItem.isBookmarked());
                            nugget.setLikedInFeed(feedItem.isLiked());
                            nugget.setFeedRefreshedAt(feedItem.getRefreshedAt());
                        }
                        taskCompletionSource.setResult(nugget);
                    } catch (DatabaseException e) {
                        taskCompletionSource.setError(e);
                    } catch (NullPointerException e) {
                        taskCompletionSource.setError(e);
                    }
                } else {
                    BookmarkUtil.removeBookMark(context, nuggetId);
                    taskCompletionSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Bolts' setError throws IllegalStateException when the task is already complete;
                // the catch drops that case.
                try {
                    taskCompletionSource.setError(databaseError.toException());
                } catch (IllegalStateException ignored) {

                }
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Fetches the author before anything is shown. On failure or cancellation the nugget stays in
     * nuggets but gets no feed. On success the author's first and last names are joined with a
     * space, the feed is added, the host is told and the list is re-sorted.
     */
    public void onChildAdded(final Nugget nugget) {
        Helper.getUser(getContext(), nugget.getAuthor()).continueWith(new Continuation<User, Object>() {
            @Override
            public Object then(Task<User> task) {
                if (task.isFaulted() || task.isCancelled()) {
                    return null;
                } else {
                    //feedWrapper contains the nugget and user
                    FeedWrapper feedWrapper = new FeedWrapper();
                    feedWrapper.setNugget(nugget);
                    User user = task.getResult();
                    feedWrapper.setUser(user);
                    feedWrapper.getNugget().setAuthorName(user.getFirstName() + " " + user.getLastName());

                    setFeedItem(feedWrapper);

                    if (feedListener != null) {
                        feedListener.nuggetLoaded();
                    }
                    refreshFeed();
                }
                return null;
            }
        });
    }

    /**
     * Replaces the nugget of the first feed whose key matches and marks that feed read. Feeds
     * whose nuggets fail validation are skipped, so their keys are never compared.
     */
    public void onChildChanged(Nugget nugget) {
        if (adapter != null) {
            int index = 0;
            for (Feed feed : feeds) {
                if (ValidationUtils.isValidNugget(feed.getNugget()) && feed.getNugget().getKey().equals(nugget.getKey())) {
                    feed.setRead(true);
                    feed.setNugget(nugget);
                    feeds.set(index, feed);
                    adapter.notifyDataSetChanged();
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Removes the first feed whose key matches; the removal inside the for-each is followed at
     * once by return or break, so the iterator never advances afterwards. When the list becomes
     * empty the empty state is shown and the adapter is not notified. Otherwise the feed is also
     * taken out of the adapter's filtered list when that list is non-empty.
     */
    public void onChildRemoved(Nugget nugget) {
        if (adapter != null) {
            int index = 0;
            Feed feed2Remove = null;
            for (Feed feed : feeds) {
                if (feed.getNugget().getKey().equals(nugget.getKey())) {
                    feed2Remove = feeds.get(index);
                    feeds.remove(index);

                    if (feeds.isEmpty()) {
                        showEmptyFeed();
                        return;
                    }

                    if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty() && feed2Remove != null) {
                        adapter.getFilteredFeedItems().remove(feed2Remove);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Three cases: "" filters with the empty string, "Fire" filters with "fire", and "  "
     * (non-empty but blank) makes no call, so the previous filter stays in place.
     */
    public void afterFilterTextChanged(Editable s) {
        if (adapter != null) {
            if (s.toString().length() > 0) {
                if (!s.toString().trim().isEmpty()) {
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            } else {
                adapter.getFilter().filter(s.toString().toLowerCase());
            }
        }
    }

    private void cancelHideTimer() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resets the filter view, detaches all child, status and mute listeners, and cancels the
     * pending hide and filter-timeout runnables.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetFilter();
        clearQueryListeners();
        clearValueListeners();
        cancelHideTimer();
        removeFilterTimeOutHandler();
        removeMuteListener();
    }

    /**
     * Entries with a null listener are skipped. The map is emptied afterwards, so a later
     * loadFeedPage starts a fresh set.
     */
    private void clearQueryListeners() {
        if (queryListeners != null && !queryListeners.isEmpty()) {
            Set set = queryListeners.keySet();
            for (Object object : set) {
                Query ref = (Query) object;
                if (queryListeners.get(ref) != null) {
                    ref.removeEventListener((ChildEventListener) queryListeners.get(ref));
                }
            }
            queryListeners.clear();
        }

    }

    private void clearValueListeners() {
        if (valueListeners != null && !valueListeners.isEmpty()) {
            Set set = valueListeners.keySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Query ref = (Query) iterator.next();
                if (valueListeners.get(ref) != null) {
                    ref.removeEventListener((ValueEventListener) valueListeners.get(ref));
                }
            }
            valueListeners.clear();
        }
    }

    /**
     * Detaches the latest mute pair, then every pair recorded in muteListeners, and empties the
     * map.
     */
    private void removeMuteListener() {
        if (muteRef != null && muteListener != null) {
            muteRef.removeEventListener(muteListener);
        }
        for (ValueEventListener listener : muteListeners.keySet()) {
            muteListeners.get(listener).removeEventListener(listener);
        }
        muteListeners.clear();
    }

    private void resetFilter() {
        if (filterView != null) {
            filterView.resetFilterData();
        }
    }

    /**
     * Unlike the IME path, the argument goes to the filter unchanged, not lowercased. Nothing
     * happens when the search box itself is blank.
     */
    public void onEditorAction(String s) {

        if (adapter != null && !searchEditText.getText().toString().trim().isEmpty()) {
            adapter.getFilter().filter(s);
        }
    }

    /**
     * The first true flag wins, in the order loading, empty, retry, all-loaded. So (false, true,
     * false, true) shows the empty card, and all-false leaves the views as they are.
     */
    protected void updateStatusView(boolean isLoading, boolean isEmpty, boolean canShowRetry, boolean allLoaded) {
        if (isLoading) {
            showLoadingStatus();
        } else if (isEmpty) {
            showEmptyStatus();
        } else if (canShowRetry) {
            showRetry();
        } else if (allLoaded) {
            showNothing();
        }
    }

    public void showLoadingStatus() {
        statusCard.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        statusText.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
        statusText.setText(AppResources.string.loading_ellipsize);
        if (noContentText != null) {
            noContentText.setVisibility(GONE);
        }
    }

    /**
     * While a filter result is shown, the empty message goes to noContentText and the status card
     * is hidden; otherwise the status card carries the no-content text.
     */
    public void showEmptyStatus() {
        if (filtering) {
            if (noContentText != null) {
                noContentText.setVisibility(VISIBLE);
            }
            statusCard.setVisibility(GONE);
        } else {
            statusCard.setVisibility(VISIBLE);
        }
        progressBar.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
        setEmptyText();
    }

    private void setEmptyText() {
        statusText.setText(AppResources.string.no_content_in_list);
    }

    //status view
    public void showNothing() {
        // Hides the whole status area; used once data is on screen.
        statusCard.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        statusText.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        if (noContentText != null) {
            noContentText.setVisibility(GONE);
        }
    }

    /**
     * Retry card: message plus button, no spinner. The button reloads both queries through the
     * listener set in bindViews.
     */
    private void showRetry() {
        statusCard.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
        statusText.setText(AppResources.string.unable_retry);
        if (noContentText != null) {
            noContentText.setVisibility(GONE);
        }
    }

    /**
     * Same blank-text rules as afterFilterTextChanged, taking a String instead of an Editable.
     */
    public void afterTextChanged(String s) {
        if (adapter != null) {
            if (s.toString().length() > 0) {
                if (!s.toString().trim().isEmpty()) {
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            } else {
                adapter.getFilter().filter(s.toString().toLowerCase());
            }
        }
    }

    private void onFilterCleared() {

    }

    private void onFilterActive() {

    }

    private void onNuggetsReset() {

    }

    /**
     * Matching ignores case: general posts a HOME bubble and training a LEARN red dot. tasklist,
     * any other name and null post nothing.
     */
    protected void postTabEvent(String nodeName) {
        if (nodeName != null) {
            if (nodeName.equalsIgnoreCase("general")) {
                EventBus.getDefault().post(new BubbleEvent("HOME", true));
            } else if (nodeName.equalsIgnoreCase("tasklist")) {
                // no badge is posted for the task list
            } else if (nodeName.equalsIgnoreCase("training")) {
                EventBus.getDefault().post(new RedDotBadgeEvent("LEARN", true));
            }
        }
    }

    /**
     * The status area is always cleared and the search card hidden. Feeds are sorted newest first
     * by comparing createdAt in reverse, so values 5, 9, 7 become 9, 7, 5. The adapter receives
     * the list only when no filter result is on screen.
     */
    private void refreshFeed() {
        updateStatusView(false, false, false, true);
        if (feeds.isEmpty()) {
            showEmptyFeed();
        } else {
            showFeedList();
            if (adapter != null) {
                Collections.sort(feeds, new Comparator<Feed>() {
                    public int compare(Feed one, Feed other) {
                        return new Date(other.getCreatedAt()).compareTo(new Date(one.getCreatedAt()));
                    }
                });
                if (!filtering) {
                    adapter.setFeeds(feeds);
                    adapter.setTodoPage(true);
                    adapter.setDeadLineBuffer(deadLineBuffer);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        searchCard.setVisibility(View.GONE);
    }

    /**
     * Clears the status area and makes the list visible.
     */
    private void showFeedList() {
        updateStatusView(false, false, false, true);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the empty card and hides both the list and the search card.
     */
    private void showEmptyFeed() {
        updateStatusView(false, true, false, false);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (searchCard != null) {
            searchCard.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter and its layout manager are attached here, before any Firebase callback arrives;
     * setFeedItem returns early while adapter is null.
     */
    private void setupAdapter() {
        adapter = new FeedListAdapter(getContext());
        // In hours, read as the task feed reads it: the saved preference, or 6.
        deadLineBuffer = SharePrefUtils.getLong(getContext(), "Knownuggets", "task_deadline_buffer", 6L).intValue();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnBottomReachedListener(new BookmarksViewNew.OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                // Pages advance only at a nonzero multiple of 10 while not filtering. Position 10
                // moves to page 2 and requests 20 children, while position 15 or 0 does nothing.
                // Each qualifying callback increments page again.
                if (position % 10 == 0 && position != 0 && !filtering) {
                    page++;
                    loadFeedPage();
                }
            }
        });

        adapter.setListener(new FeedListAdapter.FeedItemListener() {
            @Override
            public void onFeedItemClicked(Feed feed, int pos) {
                // Records an open event, packs nugget, author, bookmark and like flags into
                // extras, and copies the feed's created, agreed and consumed times onto the nugget
                // before the screen opens.
                Helper.recordNuggetOpenEvent(getContext(), feed.getNugget().getKey(), "FeedView");

                final Bundle extras = new Bundle();
                extras.putSerializable("nugget", feed.getNugget());
                extras.putSerializable("author", feed.getAuthor());
                extras.putBoolean("isFav", feed.isBookmarked());
                extras.putBoolean("isLiked", feed.isLiked());
                extras.putBoolean("isFromFeed", false);
                extras.putString("classificationType", feed.getNugget().getClassificationType());


                if(feed.getNugget() != null) {
                    feed.getNugget().setFeedCreatedAt(feed.getCreatedAt());
                    feed.getNugget().setFeedAgreedAt(feed.getFeedAgreedAt());
                    feed.getNugget().setFeedConsumedAt(feed.getConsumedAt());
                }

                // Quiz, tasklist and tasklist_shared types open NuggetActivity with the extras
                // built above; every other type is routed by NuggetUtils according to its type.
                if (feed.getNugget().getType().equals("quiz") || feed.getNugget().getType().equals("tasklist") || feed.getNugget().getType().equals("tasklist_shared")) {
                    Intent i = new Intent(getContext(), NuggetActivity.class);
                    Bundle nuggetBundle = new Bundle();
                    nuggetBundle.putSerializable("nugget", feed.getNugget());
                    nuggetBundle.putSerializable("author", feed.getAuthor());
                    nuggetBundle.putBoolean("isFav", feed.isBookmarked());
                    nuggetBundle.putBoolean("isLiked", feed.isLiked());
                    nuggetBundle.putBoolean("isFromFeed", true);
                    nuggetBundle.putString("classificationType", currentTab);
                    i.putExtras(extras);
                    getContext().startActivity(i);
                } else {
                    NuggetUtils.onNuggetItemClicked(getContext(), feed.getNugget().getType(), extras);
                }

            }

            @Override
            public void onLongClicked(Feed feed, int pos) {
                // A long press opens options only for types that Config.isIncidentType rejects;
                // the more button opens them for every feed.
                if (!Config.isIncidentType(feed.getNugget().getType())) {
                    showFeedOptions(feed, pos);
                }
            }

            @Override
            public void onMoreButtonClicked(Feed feed, int pos) {
                showFeedOptions(feed, pos);
            }
        });
    }

    /**
     * Share option: a private nugget authored by the current user always shows it. Otherwise share
     * is hidden for a closed or completed status in any case, and shown for any other or null
     * status. Delete option: shown only to the author, only for the tasks classification, and not
     * once closed or completed.
     */
    private void showFeedOptions(final Feed feed, final int pos) {
        Activity activity = (Activity) getContext();
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, AppResources.style.BottomSheetDialogTheme);
        View view;

        view = activity.getLayoutInflater().inflate(AppResources.layout.bottom_sheet_recycler_feed, null);

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();

        final LinearLayout shareNugget = view.findViewById(AppResources.id.share_nugget_layout);
        final LinearLayout deleteNugget = view.findViewById(AppResources.id.delete_nugget_layout);
        TextView dialog_nug_name = view.findViewById(AppResources.id.nugget_name);
        TextView dialog_nug_auth = view.findViewById(AppResources.id.nugget_author_name);

        dialog_nug_name.setText(feed.getNugget().getName());
        dialog_nug_auth.setText(feed.getNugget().getAuthorName());

        //Show Share option
        if (feed.getNugget().isPrivate()) {
            if (Helper.getUser(getContext()) != null && Helper.getUserUid(getContext()).equals(feed.getNugget().getAuthor())) {
                shareNugget.setVisibility(View.VISIBLE);
            } else {
                if (feed.getNugget().getStatus() != null && (feed.getNugget().getStatus().equalsIgnoreCase("closed") || feed.getNugget().getStatus().equalsIgnoreCase("completed"))) {
                    shareNugget.setVisibility(View.GONE);
                } else {
                    shareNugget.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (feed.getNugget().getStatus() != null && (feed.getNugget().getStatus().equalsIgnoreCase("closed") || feed.getNugget().getStatus().equalsIgnoreCase("completed"))) {
                shareNugget.setVisibility(View.GONE);
            } else {
                shareNugget.setVisibility(View.VISIBLE);
            }
        }

        //Show Delete option
        if (Helper.getUser(getContext()) != null && Helper.getUserUid(getContext()).equals(feed.getNugget().getAuthor()) && (feed.getNugget().getClassificationType().equalsIgnoreCase("tasks"))) {
            if (feed.getNugget().getStatus() != null && (feed.getNugget().getStatus().equalsIgnoreCase("closed") || feed.getNugget().getStatus().equalsIgnoreCase("completed"))) {
                deleteNugget.setVisibility(View.GONE);
            } else {
                deleteNugget.setVisibility(View.VISIBLE);
            }
        } else {
            deleteNugget.setVisibility(View.GONE);
        }

        shareNugget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                if (feedListener != null) {
                    // The incident flag is true whenever the nugget carries an incident type,
                    // regardless of its status.
                    if (feed.getNugget().getIncidentType() != null) {
                        feedListener.onShareClicked(feed, pos, true);
                    } else {
                        feedListener.onShareClicked(feed, pos, false);
                    }
                }
            }
        });

        deleteNugget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                confirmDelete(feed);
            }
        });
    }

    /**
     * Runs only while the activity is not finishing. Any exception while showing the dialog, such
     * as a context that is not an Activity, is caught and dropped. On Yes the feed leaves the
     * local list and the adapter's filtered list, and only tasks-classification nuggets are also
     * removed through Helper.removeNugget.
     */
    private void confirmDelete(final Feed feed) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), AppResources.string.yes, AppResources.string.no, AppResources.string.delete_nugget, AppResources.string.delete_nugget_from_feed_msg, true, true, new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        clearNotifications();
                        feeds.remove(feed);
                        if (feeds.isEmpty()) {
                            showEmptyFeed();
                        } else if (adapter != null) {
                            if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty() && feed != null) {
                                adapter.getFilteredFeedItems().remove(feed);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        if (feed != null && feed.getNugget() != null && feed.getNugget().getClassificationType() != null && feed.getNugget().getClassificationType().equalsIgnoreCase("tasks")) {
                            Helper.removeNugget(getContext(), feed.getNugget(), "tasks");
                        }
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * NotificationManager.cancelAll cancels every notification this app has posted, not only the
     * ones for the deleted nugget.
     */
    private void clearNotifications() {
        NotificationManager nMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null)
            nMgr.cancelAll();
    }

    /**
     * Same clear-button rule as the TextWatcher: blank text hides the button, anything else shows
     * it.
     */
    public void onFilterTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().trim().isEmpty()) {
            onFilterCleared();
            clearButton.setVisibility(View.GONE);
        } else {
            onFilterActive();
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onSaveClicked(false) shows loading and arms a 20-second timeout. Results then arrive in
     * onFilterRPCDataReceived, which cancels the timeout and replaces the adapter's list;
     * onSaveClicked(true) ends filtering and restores feeds. The parameter shadows the currentTab
     * field.
     */
    public void onFilteredClicked(final String currentTab) {

        filterView.onFilterViewClicked(null, currentTab, false, new FilterViewCallback() {
            @Override
            public void onFilteredDataCancelled() {

            }

            @Override
            public void onFilterRPCDataReceived(@Nullable ArrayList filteredData) {
                removeFilterTimeOutHandler();

                ArrayList<Feed> rpcFilteredFeedList = new ArrayList<>();
                if (filteredData != null) {
                    for (Object object : filteredData) {
                        // Each raw item becomes a JSON tree and is read back as a Nugget, so map
                        // keys fill Nugget fields by name. The key comes from nuggetId, the three
                        // boolean flags are set true, and the consume time is used both as the
                        // counter and as consumedAt.
                        JsonElement element = new Gson().toJsonTree(object);
                        Nugget nugget = new Gson().fromJson(element, Nugget.class);
                        nugget.setKey(nugget.getNuggetId());
                        Feed feed = new Feed(nugget, new User(), true, true, true, nugget.getConsumeTime(), nugget.getClassificationType(), nugget.getCreatedAt(), nugget.getFeedRefreshedAt());
                        feed.setConsumedAt(nugget.getConsumeTime());
                        rpcFilteredFeedList.add(feed);
                        Log.d("issueFilterData", nugget.getName() + " " + nugget.isMuted());
                    }
                    // Results are shown in the order received, not sorted. A null list is treated
                    // like an empty one and shows the empty message.
                    filtering = true;
                    if (rpcFilteredFeedList.size() > 0) {
                        showNothing();
                    } else {
                        showEmptyStatus();
                    }


                } else {
                    filtering = true;
                    showEmptyStatus();
                }
                adapter.setFeeds(rpcFilteredFeedList);
            }

            @Override
            public void onSaveClicked(@NonNull String keyWord, long startDate, long endDate, @NonNull List<String> tags, @Nullable String currentTab, @Nullable String dateFormat, @Nullable String datePlaceholder, boolean showUserTags) {

            }

            @Override
            public void onSaveClicked(boolean isCleared) {
                if (isCleared) {
                    filtering = false;
                    showNothing();
                    adapter.setFeeds(feeds);
                } else {
                    showLoadingStatus();
                    setFilterTimeOutHandler();
                }
            }
        });
    }

    /**
     * After 20 seconds with no results: clear the status area, end filtering, post that the issue
     * filter highlight is off, show a timeout dialog and drop the load timeout. The adapter keeps
     * whatever list it had. Each call posts another runnable, and removeFilterTimeOutHandler
     * removes them all.
     */
    public void setFilterTimeOutHandler() {
        if (filterTimeoutHandler != null) {

            filterTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNothing();
                    filtering = false;
                    EventBus.getDefault().post(new FilterHighlightEvent(false, "issue"));
                    AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(AppResources.string.timeout));
                    cancelStatusTimer();
                }
            }, 20000);
        }
    }

    public void removeFilterTimeOutHandler() {
        if (filterTimeoutHandler != null) {
            filterTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onTextChanged(String s) {
        if (s.toString().trim().isEmpty()) {
            onFilterCleared();
            clearButton.setVisibility(View.GONE);
        } else {
            onFilterActive();
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    public void scrollListToFirst() {
        recyclerView.scrollToPosition(0);
    }

    public void showRetryLayout() {
        searchCard.setVisibility(View.GONE);
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * After 10 seconds switches to the retry card, unless cancelStatusTimer runs first.
     */
    private void scheduleLoadTimeout() {
        statusHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStatusView(false, false, true, false);
                cancelStatusTimer();
            }
        }, 10000);
    }


    /**
     * Skipped when the organization id is null or empty. Watches mutePref/<uid>/issue/<key>: any
     * value there means muted, and absence means not muted. muteRef and muteListener are
     * overwritten on each call, while muteListeners keeps every pair.
     */
    private void setMuteListener(String nuggetKey) {
        String clientID = DataUtils.getOrganization(getContext());
        if (clientID != null && !clientID.isEmpty()) {
            muteRef = Helper.clientOrgRef(getContext()).child(clientID).child("mutePref").child(Helper.getUserUid(getContext())).child("issue").child(nuggetKey);
            muteRef.keepSynced(true);
            muteListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) {
                        // The snapshot key is the last path segment, which is the nugget key
                        // passed to setMuteListener.
                        updateMuteState(dataSnapshot.getKey(), false);
                    } else {
                        updateMuteState(dataSnapshot.getKey(), true);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            muteRef.addValueEventListener(muteListener);
            muteListeners.put(muteListener, muteRef);

        }
    }

    /**
     * Sets the flag on every feed with that key. The adapter gets the list and redraws only when
     * no filter result is on screen.
     */
    private void updateMuteState(String nugID, boolean isMuted) {

        for (Feed feed : feeds) {
            if (feed.getNugget().getKey().equals(nugID)) {
                feed.getNugget().setMuted(isMuted);
            }
        }
        if (!filtering) {
            adapter.setFeeds(feeds);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps entries whose value is a map with a non-empty String name and a Boolean isActive that
     * is true, using the map key as id. For example, {a: {name: Dock, isActive: true}, b: {name:
     * "", isActive: true}, c: {name: Bay, isActive: false}} adds only Dock. Entries already
     * present by contains are skipped, the list is sorted by name, and the method always returns
     * null.
     */
    private Object collectLocations(ArrayList<ConfigLocation> locations, Task<HashMap<String, Object>> task) {
        if (task.getResult() == null || task.getResult() == null) {
            return null;
        }
        HashMap<String, Object> values = task.getResult();
        for (String k : values.keySet()) {
            if (!values.containsKey(k)) {
                continue;
            }
            if (!(values.get(k) instanceof HashMap)) {
                continue;
            }
            HashMap<String, Object> v = (HashMap<String, Object>) values.get(k);
            if (!v.containsKey("name")) {
                continue;
            }
            if (!(v.get("name") instanceof String)) {
                continue;
            }
            if (((String) v.get("name")).isEmpty()) {
                continue;
            }
            ConfigLocation loc = new ConfigLocation();
            loc.setName((String) v.get("name"));
            loc.setId(k);
            if (!v.containsKey("isActive")) {
                continue;
            }
            if (!(v.get("isActive") instanceof Boolean)) {
                continue;
            }
            boolean isActive = (boolean) v.get("isActive");
            if (!locations.contains(loc) && isActive) {
                locations.add(loc);
            }
        }

        if (locations != null && locations.size() > 0) {
            Collections.sort(locations, new LocationNameComparator(this));
        }

        return null;
    }

    /**
     * Fills the caller's list asynchronously. The list is still unchanged when this method returns
     * and is populated only when the configs task completes.
     */
    private void setLocationSpinner(ArrayList<ConfigLocation> locations) {
        Task<HashMap<String, Object>> fireStoreLocations = ConfigsSyncHelper.getConfigLocations(getContext());
        fireStoreLocations.continueWith(task -> {
            return collectLocations(locations, task);
        });
    }

    /**
     * Copies the picker's current selection into slot 0 and logs its start value in milliseconds.
     */
    private static void storeSelection(Pair<Long, Long>[] selectedDate, MaterialDatePicker<Pair<Long, Long>> picker, Pair<Long, Long> selection) {
        selectedDate[0] = picker.getSelection();
        Log.e("DateRangeText", "" + picker.getSelection().first);
    }

    /**
     * Only the positive button writes the selection; negative and cancel leave slot 0 as it was.
     */
    private void setupPickerListeners(MaterialDatePicker<Pair<Long, Long>> picker, Pair<Long, Long>[] selectedDate) {
        picker.addOnPositiveButtonClickListener(selection -> {
            storeSelection(selectedDate, picker, selection);
        });
        picker.addOnNegativeButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        picker.addOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * The context must be an AppCompatActivity to reach its fragment manager. The picker uses
     * default calendar constraints and its own toString as the fragment tag. An
     * IllegalArgumentException from building or showing it is ignored.
     */
    private void setupRangePickerDialog(Pair<Long, Long>[] selectedDate) {
        MaterialDatePicker.Builder<Pair<Long, Long>> dateRangePickerBuilder = MaterialDatePicker.Builder.dateRangePicker();
        dateRangePickerBuilder.setTheme(AppResources.style.CalendarTheme);
        CalendarConstraints.Builder calendarConstraintBuilder = new CalendarConstraints.Builder();
        try {
            dateRangePickerBuilder.setCalendarConstraints(calendarConstraintBuilder.build());
            MaterialDatePicker<Pair<Long, Long>> picker = dateRangePickerBuilder.build();
            setupPickerListeners(picker, selectedDate);
            FragmentManager fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
            picker.show(fm, picker.toString());
        } catch (IllegalArgumentException ignored) {

        }
    }

}
