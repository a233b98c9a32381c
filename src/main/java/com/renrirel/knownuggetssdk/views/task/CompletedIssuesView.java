/*
 * Shows the signed-in user's completed tasks as a paged, newest-first list fed by Firebase
 * realtime listeners. Construction posts a 10-second server timeout and listens on the user's
 * completed-task node. Once config locations and location roles load, it adds one listener per
 * location feed. Each listener collects nugget and author ids; fetchNuggets loads the nuggets and
 * then the users, and setCompletedTaskData pairs them by index and merges them into
 * completedItems, the adapter's list. Scrolling near the end raises pageNumber and re-registers
 * the listeners with a larger limit, while mute listeners and a filter dialog also change rows.
 */
package com.renrirel.knownuggetssdk.views.task;

import app.nugget.adapter.NuggetAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.bus.events.FilterHighlightEvent;
import com.renrirel.knownuggetssdk.customViews.filterView.FilterView;
import com.renrirel.knownuggetssdk.customViews.filterView.FilterViewCallback;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.fbHelpers.nuggets.NuggetsFbHelper;
import com.renrirel.knownuggetssdk.locationrole.LocationRoleHelper;
import com.renrirel.knownuggetssdk.modelClasses.CompletedTaskIds;
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.NuggetData;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.utils.recyclerView.RecyclerViewItemTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

/**
 * Implements NuggetAdapter.MoreClickListener so that the more action on a row opens the remove
 * confirmation for that row.
 */
public class CompletedIssuesView extends RelativeLayout implements NuggetAdapter.MoreClickListener {
    protected TextView emptyView;
    protected NuggetAdapter adapter;
    /**
     * Merged, newest-first rows shown whenever no filter is applied. mergeCompletedData may point
     * this field at the incoming list itself instead of adding to the old one.
     */
    protected List completedItems = new ArrayList<>();

    /**
     * Static, so shared by every instance. onLocationsFetched sets it to the matching active
     * location id, a hyphen and locationScope: key L1 with scope all gives L1-all.
     * LocationRolesContinuation then adds it to locationIds.
     */
    public static String locationKey = "foo";
    public static String locationScope = "all";
    /**
     * Static flag set when filter results replace the list and cleared on save or cancel; every
     * instance sees the same value.
     */
    public static boolean filterActive = false;

    private List nuggets;
    private List authors;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private CardView searchCard;
    private ImageView clearButton;
    private EditText searchEditText;
    private Toolbar toolbar;
    public CompletedTaskViewListener mListener;
    /**
     * Timeout for a filter request (20 s in scheduleTimeout). Being created during construction,
     * its runnables run on the thread that built the view.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Timeout for the first server reply (10 s in scheduleServerTimeout), cancelled as soon as
     * fetchNuggets or getCompletedTasks gets any answer.
     */
    private Handler serverTimeoutHandler = new Handler();
    private LinearLayout filterLayout;
    private CardView statusCard;
    private TextView noContentView;
    /**
     * True while filter results, not completedItems, are in the adapter; updateMuteState leaves
     * the adapter alone while it is set.
     */
    private boolean filtered;
    private ArrayList filteredData;
    private FilterView filterView;
    private View filterDot;

    private DatabaseReference completedTasksRef;
    private ValueEventListener completedTasksListener;

    private DatabaseReference locationRef;
    private ValueEventListener locationListener;

    /**
     * Nugget key to feed createdAt, filled by both the user and location listeners and read in
     * setCompletedTaskData to set the feed time used for sorting.
     */
    private HashMap createdAtMap = new HashMap();
    /*save listener*/
    private HashMap muteListeners = new HashMap();
    /**
     * Hold only the most recently registered mute listener; every one of them is also stored in
     * muteListeners.
     */
    private DatabaseReference muteRef;
    private ValueEventListener muteListener;
    /**
     * Page count for every feed query, each of which asks for the last 10 * pageNumber entries by
     * createdAt, so page 3 asks for 30.
     */
    private int pageNumber = 1;
    /**
     * Set by the scroll listener and cleared when data is set or a fetch fails, so only one
     * load-more runs at a time.
     */
    private boolean loading = false;

    /**
     * Static list of location ids to listen on. It is shared across instances and only grows in
     * the shown code.
     */
    public static ArrayList locationIds = new ArrayList();

    /**
     * Keyed by location id so that registering a location again can find and detach the earlier
     * listener.
     */
    private final HashMap locationQueries = new HashMap();
    private final HashMap locationListeners = new HashMap();
    /**
     * Nugget keys that already had a mute listener requested, so each key is registered once
     * across pages.
     */
    private final HashSet muteKeys = new HashSet();

    public CompletedIssuesView(Context context) {
        super(context);
        init(context, null);
    }

    public CompletedIssuesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CompletedIssuesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters: views must be bound before the recycler view and listeners use them. The
     * server timeout is posted before any listener starts, so an early reply can cancel it.
     */
    private void init(Context context, AttributeSet attrs) {
        // Row clicks reach the host only when the context implements CompletedTaskViewListener;
        // otherwise notifyTaskClicked does nothing.
        if (context instanceof CompletedTaskViewListener) {
            mListener = (CompletedTaskViewListener) context;
        }
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_list_v2, this, true);

        bindViews();
        setupRecyclerView();
        scheduleServerTimeout();
        showProgressBar();
        setCompletedTaskListener();
        getLocationIdsAndFetchCompletedTask();
    }

    /**
     * One-shot load through Helper: ids first, then nuggets, then users. A null id result shows
     * the empty state, and a fault at any step hides the spinner and shows a toast.
     */
    private void getCompletedTasks() {
        Helper.getCompletedTaskIds(getContext()).continueWith(new Continuation<CompletedTaskIds, Object>() {
            @Override
            public Object then(Task<CompletedTaskIds> task) {
                // Any answer, even a failure, stops the 10-second server timeout from replacing
                // the empty text.
                CompletedIssuesView.this.cancelServerTimeout();
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() == null) {
                        CompletedIssuesView.this.hideProgress();
                        CompletedIssuesView.this.showEmptyState();
                    } else {
                        final CompletedTaskIds completedTaskIds = task.getResult();
                        NuggetsFbHelper.getNuggets(CompletedIssuesView.this.getContext(), completedTaskIds.getNuggetIds(), "tasklist").onSuccessTask(new Continuation<List<Nugget>, Task<List<User>>>() {
                            public Task<List<User>> then(Task<List<Nugget>> nuggetsTask) {
                                if (!nuggetsTask.isCancelled() && !nuggetsTask.isFaulted()) {
                                    // Stored in a field and later paired by index with authors in
                                    // setCompletedTaskData.
                                    CompletedIssuesView.this.nuggets = nuggetsTask.getResult();
                                    return Helper.getUsersCompletedTask(CompletedIssuesView.this.getContext(), completedTaskIds.getAuthorIds());
                                } else {
                                    CompletedIssuesView.this.hideProgress();
                                    CompletedIssuesView.this.showToast(CompletedIssuesView.this.getContext().getString(AppResources.string.error_retrieving_data));
                                    return null;
                                }
                            }
                        }).onSuccess(new Continuation<List<User>, Void>() {
                            public Void then(Task<List<User>> usersTask) {
                                if (!usersTask.isCancelled() && !usersTask.isFaulted()) {
                                    CompletedIssuesView.this.authors = usersTask.getResult();
                                    CompletedIssuesView.this.setCompletedTaskData(false);
                                } else {
                                    CompletedIssuesView.this.hideProgress();
                                    CompletedIssuesView.this.showToast(CompletedIssuesView.this.getContext().getString(AppResources.string.error_retrieving_data));
                                }

                                return null;
                            }
                        });
                    }
                } else {
                    CompletedIssuesView.this.hideProgress();
                    CompletedIssuesView.this.showToast(CompletedIssuesView.this.getContext().getString(AppResources.string.error_retrieving_data));
                }
                return null;
            }
        });
    }

    /**
     * When no config-locations task is returned, nothing runs, so no per-location listeners are
     * registered on this pass.
     */
    private void getLocationIdsAndFetchCompletedTask() {
        if (ConfigsSyncHelper.getConfigLocations(getContext()) != null) {
            ConfigsSyncHelper.getConfigLocations(getContext()).continueWith(task -> onLocationsFetched(task));
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(AppResources.id.rvList);
        progressBar = (ProgressBar) findViewById(AppResources.id.progressBar);
        emptyView = (TextView) findViewById(AppResources.id.tvEmptyList);
        searchCard = (CardView) findViewById(AppResources.id.cvSearch);
        clearButton = (ImageView) findViewById(AppResources.id.ivClear);
        searchEditText = (EditText) findViewById(AppResources.id.etSearch);
        toolbar = (Toolbar) findViewById(AppResources.id.toolbar);
        filterLayout = (LinearLayout) findViewById(AppResources.id.llFilter);
        statusCard = (CardView) findViewById(AppResources.id.cvStatus);
        noContentView = (TextView) findViewById(AppResources.id.tvNoContent);
        filterDot = findViewById(AppResources.id.v_filter_dot);

        if (toolbar != null) {
            toolbar.setVisibility(GONE);
        }

        setupListeners();
    }

    /**
     * Each reference is looked up under the same location id as its listener and detached. Both
     * maps are then emptied so the next registration starts fresh.
     */
    private void clearLocationListeners() {
        for (Object key : locationListeners.keySet()) {
            DatabaseReference ref = (DatabaseReference) locationQueries.get(key);
            ValueEventListener listener = (ValueEventListener) locationListeners.get(key);
            if (ref != null && listener != null) {
                ref.removeEventListener(listener);
            }
        }

        locationQueries.clear();
        locationListeners.clear();
        locationRef = null;
        locationListener = null;
    }

    /**
     * Detaches the previous listener first so a new page does not leave several live queries.
     * Returns early, with nothing attached, when there is no user or uid.
     */
    public void setCompletedTaskListener() {
        removeCompletedTaskListener();
        String org = DataUtils.getOrganization(getContext());
        if (Helper.getUser(getContext()) == null || Helper.getUserUid(getContext()) == null) {
            return;
        }
        DatabaseReference baseRef = Helper.clientOrgRef(getContext());
        // Path is org, then getCompletedTaskType, then the user uid.
        completedTasksRef = baseRef.child(org).child(getCompletedTaskType()).child(Helper.getUserUid(getContext()));
        Query query;
        if (getCompletedTaskType() != null && !getCompletedTaskType().isEmpty() && getCompletedTaskType().equalsIgnoreCase("finishedNewTasks")) {
            // startAt(1E07) keeps only entries whose createdAt sorts at or above that number, and
            // limitToLast keeps the newest 10 * pageNumber of them.
            query = completedTasksRef.orderByChild("createdAt").startAt(1E07).limitToLast(10 * pageNumber);
        } else {
            query = completedTasksRef.orderByChild("createdAt").startAt(1E07).limitToLast(10 * pageNumber);
        }

        // Keeps this query's data mirrored in the local cache.
        query.keepSynced(true);
        completedTasksListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList nuggetIds = new ArrayList();
                ArrayList authorIds = new ArrayList();
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // Only children whose value is a HashMap with a non-null author are used;
                        // other entries are skipped silently.
                        if (data.getValue() != null && data.getValue().getClass() == HashMap.class && data.getValue() != null && ((HashMap) data.getValue()).containsKey("author") && ((HashMap) data.getValue()).get("author") != null) {
                            try {
                                // A missing or non-Long createdAt throws in this cast or its
                                // unboxing. The error is only logged, and the entry is still
                                // listed but gets no createdAtMap value.
                                long createdAt = (Long) (((HashMap) data.getValue()).get("createdAt"));
                                createdAtMap.put(data.getKey(), createdAt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            nuggetIds.add(data.getKey());
                            // Author ids are added in the same order as nugget ids, and
                            // setCompletedTaskData relies on that index pairing.
                            authorIds.add((String) (((HashMap) data.getValue()).get("author")));
                        }
                    }

                    CompletedTaskIds completedTaskIds = new CompletedTaskIds();
                    completedTaskIds.setNuggetIds(nuggetIds);
                    completedTaskIds.setAuthorIds(authorIds);
                    // false marks a first-page load; mergeCompletedData merges the same way in
                    // both modes.
                    fetchNuggets(completedTaskIds, false);
                } else {
                    CompletedTaskIds completedTaskIds = new CompletedTaskIds();
                    // An empty snapshot still goes through fetchNuggets so that the spinner hides
                    // and the empty state shows.
                    fetchNuggets(completedTaskIds, false);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        query.addValueEventListener(completedTasksListener);
    }

    /**
     * Clears both fields even when nothing was attached, so calling it twice has no further
     * effect.
     */
    private void removeCompletedTaskListener() {
        if (completedTasksListener != null && completedTasksRef != null) {
            completedTasksRef.removeEventListener(completedTasksListener);
        }
        completedTasksRef = null;
        completedTasksListener = null;
    }


    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on the handler, not just the
     * timeout.
     */
    private void cancelTimeout() {
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelServerTimeout() {
        if (this.serverTimeoutHandler != null) {
            this.serverTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets muteListeners to null, so setMuteListener adds no listeners after this call.
     */
    private void removeMuteListeners() {
        if (this.muteListeners != null && !this.muteListeners.isEmpty()) {
            Iterator iterator = this.muteListeners.keySet().iterator();

            while (iterator.hasNext()) {
                // Keys are the DatabaseReference objects stored by setMuteListener, and values are
                // their listeners.
                Query query = (Query) iterator.next();
                if (this.muteListeners.get(query) != null) {
                    query.removeEventListener((ValueEventListener) this.muteListeners.get(query));
                }
            }

            this.muteListeners.clear();
        }

        this.muteListeners = null;
        // The last registered mute listener is also in the map, so it may already be detached by
        // the loop above.
        if (this.muteRef != null && this.muteListener != null) {
            this.muteRef.removeEventListener(this.muteListener);
            Log.d("MUTELIST", "REMOVED");
        }

        this.muteRef = null;
        this.muteListener = null;
    }

    /**
     * If no filter result arrives within 20000 ms, this hides the loading card and clears
     * filtered. It also posts an unhighlight event for the issue filter and shows a timeout
     * dialog. onFilterRPCDataReceived cancels it.
     */
    private void scheduleTimeout() {
        if (this.timeoutHandler != null) {
            this.timeoutHandler.postDelayed(new Runnable() {
                public void run() {
                    CompletedIssuesView.this.hideLoading();
                    CompletedIssuesView.this.filtered = false;
                    EventBus.getDefault().post(new FilterHighlightEvent(false, "issue"));
                    AlertDialogHelper.showMessageDialog(CompletedIssuesView.this.getContext(), CompletedIssuesView.this.getContext().getString(AppResources.string.timeout));
                    CompletedIssuesView.this.cancelTimeout();
                }
            }, 20000L);
        }

    }

    /**
     * If nothing cancels it within 10 seconds, this hides the spinner and shows the
     * could-not-reach-server text. The text is set after showEmptyState so it replaces the
     * no-completed-issue text set there.
     */
    private void scheduleServerTimeout() {
        this.serverTimeoutHandler.postDelayed(new Runnable() {
            public void run() {
                CompletedIssuesView.this.hideProgress();
                CompletedIssuesView.this.showEmptyState();
                CompletedIssuesView.this.emptyView.setText(AppResources.string.couldnot_reach_server_msg);
            }
        }, 10000L);
    }

    /**
     * The adapter comes from the overridable getAdapter, so subclasses can swap it before it is
     * attached.
     */
    private void setupRecyclerView() {
        this.adapter = getAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CompletedIssuesView.this.getContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls page, and loading blocks repeats until
                // setCompletedTaskData or a failed fetch clears it.
                if (dy > 0 && !loading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // Despite its name, this holds the last visible position. With 10 items,
                        // reaching position 7, 8 or 9 loads the next page.
                        int firstVisibleItem = layoutManager.findLastVisibleItemPosition();
                        int totalItemCount = layoutManager.getItemCount();
                        if (totalItemCount > 0 && firstVisibleItem >= totalItemCount - 3) {
                            loading = true;
                            pageNumber = pageNumber + 1;
                            // Re-registers the user listener with the larger limit, then reloads
                            // locations so each location listener is also re-registered with it.
                            CompletedIssuesView.this.setCompletedTaskListener();
                            getLocationIdsAndFetchCompletedTask();
                        }
                    }
                }

            }
        });
        this.setupItemClick();
    }

    private void setupItemClick() {
        this.recyclerView.addOnItemTouchListener(new RecyclerViewItemTouchListener(this.getContext(), this.recyclerView, new RecyclerViewItemTouchListener.ClickListener() {
            public void onClick(View view, int position) {
                // Only a non-null item at the tapped position is forwarded to the host.
                if (CompletedIssuesView.this.adapter != null &&
                        CompletedIssuesView.this.adapter.getItem(position) != null &&
                        CompletedIssuesView.this.adapter.getItem(position) != null) {
                    CompletedIssuesView.this.notifyTaskClicked(CompletedIssuesView.this.adapter.getItem(position));
                }

            }

            public void onLongClick(View view, int position) {
            }
        }));
    }

    private void setupListeners() {
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (CompletedIssuesView.this.adapter != null) {
                    // Whitespace-only text keeps the current filter. Fully empty text sends an
                    // empty filter string.
                    if (s.toString().length() > 0) {
                        if (!s.toString().trim().isEmpty()) {
                            CompletedIssuesView.this.adapter.getFilter().filter(s.toString().toLowerCase());
                        }
                    } else {
                        CompletedIssuesView.this.adapter.getFilter().filter(s.toString().toLowerCase());
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the text has something besides whitespace.
                if (s.toString().trim().isEmpty()) {
                    CompletedIssuesView.this.clearButton.setVisibility(GONE);
                } else {
                    CompletedIssuesView.this.clearButton.setVisibility(View.VISIBLE);
                }

            }
        });
        this.clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, which sends an empty filter to the
                // adapter.
                CompletedIssuesView.this.searchEditText.setText("");
            }
        });
        this.filterLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the filter dialog for the completed type.
                CompletedIssuesView.this.onFilteredClicked("completed");
            }
        });
    }

    /**
     * The status card and its progress bar signal a pending filter request, separate from the
     * list's empty view.
     */
    private void showLoading() {
        this.statusCard.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.noContentView.setVisibility(GONE);
    }

    private void hideLoading() {
        this.statusCard.setVisibility(GONE);
        this.progressBar.setVisibility(GONE);
        this.noContentView.setVisibility(GONE);
    }

    private void showProgressBar() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the nugget and author separately; the item must carry a nugget for getNugget to be
     * useful to the host.
     */
    private void notifyTaskClicked(NuggetData nuggetData) {
        if (mListener != null) {
            mListener.onCompleteTaskClicked(nuggetData.getNugget(), nuggetData.getAuthor());
        }
    }

    /**
     * position indexes the adapter rows; the item is removed from completedItems by value. The
     * local list is changed only when an adapter exists.
     * Clearing the search text afterwards resets the adapter filter through the TextWatcher.
     */
    private void confirmRemove(final NuggetData data, final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(AppResources.string.are_you_sure).setMessage(getContext().getString(AppResources.string.remove_completed_task)).setPositiveButton(AppResources.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The server removal is requested first and regardless of whether the local list
                // is updated.
                CompletedIssuesView.this.removeCompletedTask(data);
                if (CompletedIssuesView.this.adapter != null) {
                    CompletedIssuesView.this.completedItems.remove(data);
                    // Assumes position still indexes the same row in the adapter's current list.
                    CompletedIssuesView.this.adapter.notifyItemRemoved(position);
                    CompletedIssuesView.this.clearSearchText();
                    if (CompletedIssuesView.this.completedItems.isEmpty()) {
                        CompletedIssuesView.this.showEmptyState();
                    }
                }

            }
        }).setNegativeButton(AppResources.string.no, null).show();
    }

    /**
     * Any reply, even an empty one, cancels the server timeout. Nuggets load first, then users for
     * the author ids, and both go to setCompletedTaskData. A fault at either step hides the
     * spinner and shows a toast.
     */
    private void fetchNuggets(CompletedTaskIds completedTaskIds, final boolean onLoadingMore) {
        cancelServerTimeout();
        if (completedTaskIds != null && completedTaskIds.getNuggetIds() != null && !completedTaskIds.getNuggetIds().isEmpty()) {
            Task<List<Nugget>> listTask = NuggetsFbHelper.getNuggets(getContext(), completedTaskIds.getNuggetIds(), getClassificationType());
            // A one-element array lets the first continuation hand the nuggets to the second. The
            // fields change only after both calls succeed, so a failed user fetch keeps the
            // previous nuggets and authors.
            final List[] fetchedNuggets = new List[1];
            listTask.continueWithTask(new Continuation<List<Nugget>, Task<List<User>>>() {
                public Task<List<User>> then(Task<List<Nugget>> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        fetchedNuggets[0] = task.getResult();
                        return Helper.getUsersCompletedTask(CompletedIssuesView.this.getContext(), completedTaskIds.getAuthorIds());
                    } else {
                        CompletedIssuesView.this.hideProgress();
                        CompletedIssuesView.this.showToast(CompletedIssuesView.this.getContext().getString(AppResources.string.error_retrieving_data));
                        return null;
                    }
                }
            }).continueWith(new Continuation<List<User>, Void>() {
                public Void then(Task<List<User>> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        CompletedIssuesView.this.nuggets = fetchedNuggets[0];
                        CompletedIssuesView.this.authors = task.getResult();
                        CompletedIssuesView.this.setCompletedTaskData(onLoadingMore);
                    } else {
                        CompletedIssuesView.this.hideProgress();
                        // Clearing loading here lets a later scroll retry the page after a
                        // failure.
                        CompletedIssuesView.this.loading = false;
                        CompletedIssuesView.this.showToast(CompletedIssuesView.this.getContext().getString(AppResources.string.error_retrieving_data));
                    }

                    return null;
                }
            });
        } else {
            // No ids: hide the spinner and show the empty view, which only appears if no rows are
            // listed yet.
            hideProgress();
            showEmptyState();
        }
    }

    /**
     * Expects a map from location id to a map that has a name and isActive. Entries without a
     * non-empty string name are skipped.
     */
    private Object onLocationsFetched(Task task) {
        if(task.getResult() != null) {
            HashMap locationsMap = (HashMap) task.getResult();
            if (task.getResult() != null) {
                for (Object key : locationsMap.keySet()) {
                    if (locationsMap.containsKey(key) &&
                            locationsMap.get(key) instanceof HashMap) {

                        HashMap locationMap = (HashMap) locationsMap.get(key);
                        if (locationMap.containsKey("name") &&
                                locationMap.get("name") instanceof String &&
                                !((String) locationMap.get("name")).isEmpty()) {
                            ConfigLocation location = new ConfigLocation();
                            location.setName((String) locationMap.get("name"));
                            location.setId((String) key);

                            if (locationMap.containsKey("isActive") &&
                                    locationMap.get("isActive") instanceof Boolean) {
                                boolean isActive = (Boolean) locationMap.get("isActive");
                                // When an active location's name equals the signed-in user's
                                // location, locationKey becomes that id joined to locationScope.
                                // If several match, the one iterated last in HashMap order wins.
                                if (Helper.user.getLocation().equals(location.getName())) {
                                    if (isActive) {
                                        locationKey = (String) key + "-" + locationScope;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs whether or not locations loaded, so role-based location listeners are still
        // registered.
        LocationRoleHelper.Companion.getLocationRolesCombo(getContext()).continueWith(new LocationRolesContinuation(this));
        return null;
    }


    /**
     * Pairs nuggets.get(i) with authors.get(i), so both lists must share an order and authors must
     * be at least as long as nuggets. Pairs with a null side or an invalid nugget are dropped.
     */
    private void setCompletedTaskData(boolean fromScrolled) {
        List data = new ArrayList();
        if (nuggets != null && authors != null) {
            for (int i = 0; i < nuggets.size(); i++) {
                if (nuggets.get(i) != null && authors.get(i) != null && ValidationUtils.isValidNugget((Nugget) nuggets.get(i))) {
                    NuggetData nuggetAndAuthor = new NuggetData();
                    nuggetAndAuthor.setNugget((Nugget) nuggets.get(i));
                    nuggetAndAuthor.setAuthor((User) authors.get(i));
                    try {
                        // A failure building the author name or feed time is only logged, and the
                        // pair is still added.
                        nuggetAndAuthor.getNugget().setAuthorName(((User) authors.get(i)).getFirstName() + " " + ((User) authors.get(i)).getLastName());
                        nuggetAndAuthor.getNugget().setFeedCreatedAt((Long) createdAtMap.get(((Nugget) nuggets.get(i)).getKey()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (nuggets != null && nuggets.size() > 0 && nuggets.get(i) != null) {
                        // setMuteListener ignores keys already in muteKeys, so later pages do not
                        // register duplicates.
                        setMuteListener(((Nugget) nuggets.get(i)).getKey());
                    }

                    data.add(nuggetAndAuthor);
                }
            }

            // Sorted before merging, so a list taken over as completedItems is already newest
            // first.
            sortByCreatedAt(data);
            hideProgress();
            mergeCompletedData(data, fromScrolled);
        } else {
            hideProgress();
        }
        // Cleared even when a list was missing, so scrolling can page again.
        loading = false;
    }

    /**
     * Listens on org/locationRoleCompletedFeed/locationId/classification with the same 10 *
     * pageNumber limit as the user feed. A listener already registered for the id is detached
     * first, and a null or empty id is ignored.
     */
    void setCompletedTaskLocationListener(String locationId) {
        String org = DataUtils.getOrganization(getContext());
        if (Helper.getUser(getContext()) != null && Helper.getUserUid(getContext()) != null) {
            if (locationId != null && !locationId.isEmpty()) {
                DatabaseReference existingQuery = (DatabaseReference) locationQueries.get(locationId);
                ValueEventListener existingListener = (ValueEventListener) locationListeners.get(locationId);
                if (existingQuery != null && existingListener != null) {
                    existingQuery.removeEventListener(existingListener);
                }

                DatabaseReference baseRef = Helper.clientOrgRef(getContext());
                // locationRef and locationListener keep only the last location registered; the
                // maps hold all of them.
                locationRef = baseRef.child(org).child("locationRoleCompletedFeed").child(locationId).child(getClassificationType());
                Query query = locationRef.orderByChild("createdAt").startAt(1E07).limitToLast(10 * pageNumber);
                query.keepSynced(true);
                locationListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        ArrayList nuggetIds = new ArrayList();
                        ArrayList authorIds = new ArrayList();
                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                if (data.getValue() != null && data.getValue().getClass() == HashMap.class && data.getValue() != null && ((HashMap) data.getValue()).containsKey("author") && ((HashMap) data.getValue()).get("author") != null) {
                                    try {
                                        long createdAt = (Long) (((HashMap) data.getValue()).get("createdAt"));
                                        createdAtMap.put(data.getKey(), createdAt);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    nuggetIds.add(data.getKey());
                                    authorIds.add((String) (((HashMap) data.getValue()).get("author")));
                                }
                            }

                            CompletedTaskIds completedTaskIds = new CompletedTaskIds();
                            completedTaskIds.setNuggetIds(nuggetIds);
                            completedTaskIds.setAuthorIds(authorIds);
                            // true selects load-more merging. Rows from every location feed and
                            // the user feed end up together in completedItems.
                            fetchNuggets(completedTaskIds, true);
                        } else {
                            CompletedTaskIds completedTaskIds = new CompletedTaskIds();
                            fetchNuggets(completedTaskIds, true);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                };
                query.addValueEventListener(locationListener);

                // Stored so the next call for this id, or clearLocationListeners, can detach it.
                locationQueries.put(locationId, locationRef);
                locationListeners.put(locationId, locationListener);
            }
        }
    }

    /**
     * Sorts oldest first by feed time, then reverses, giving newest first: times 5, 9, 7 end as 9,
     * 7, 5. Each item needs a nugget for the comparison.
     */
    protected void sortByCreatedAt(List items) {
        Collections.sort(items, new Comparator<NuggetData>() {
            @Override
            public int compare(NuggetData a, NuggetData b) {

                return new Date(a.getNugget().getFeedCreatedAt()).compareTo(new Date(b.getNugget().getFeedCreatedAt()));
            }
        });
        Collections.reverse(items);
    }

    /**
     * Rows are appended only when completedItems does not already contain them by equals, and the
     * whole list is then resorted. With no current rows, the incoming list becomes completedItems.
     */
    protected void mergeCompletedData(List completedTaskData, boolean fromLoadMore) {
        if (completedTaskData != null && !completedTaskData.isEmpty()) {
            if (fromLoadMore) {
                if (completedItems != null && !completedItems.isEmpty()) {
                    for (Object data : completedTaskData) {
                        if (!completedItems.contains(data)) {
                            completedItems.add(data);
                        }
                    }
                    sortByCreatedAt(completedItems);
                } else {
                    completedItems = completedTaskData;
                }
            } else {
                if (completedItems != null && !completedItems.isEmpty()) {
                    for (Object data : completedTaskData) {
                        if (!completedItems.contains(data)) {
                            completedItems.add(data);
                        }
                    }
                    sortByCreatedAt(completedItems);
                } else {
                    completedItems = completedTaskData;
                }

            }
            // The list becomes visible before the adapter gets the merged items.
            showList();
            if (adapter != null) {
                adapter.setItems(completedItems);
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty result on page 1 raises pageNumber to 2 and re-registers the user listener
            // once, with a limit of 20. Later empty results only show the empty state.
            showEmptyState();
            if (pageNumber == 1) {
                pageNumber = pageNumber + 1;
                setCompletedTaskListener();
            }
        }
        loading = false;
    }

    protected void removeCompletedTask(NuggetData completedTask) {
        Helper.removeTaskFromCompletedList(getContext(), completedTask.getNugget());
    }

    protected void showList() {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(GONE);
    }

    protected void setEmptyText() {
        if (this.emptyView != null) {
            this.emptyView.setText(AppResources.string.no_completed_issue);
        }

    }

    protected void showEmptyState() {
        // Only acts when there are no rows, so a late empty reply or timeout never hides rows
        // already listed.
        if (this.completedItems != null && this.completedItems.isEmpty()) {
            this.recyclerView.setVisibility(GONE);
            this.setEmptyText();
            if (this.emptyView != null) {
                this.emptyView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Used for an empty filter result: hides the status spinner and shows the no-content text with
     * the no-completed-issue message.
     */
    protected void showNoContent() {
        this.statusCard.setVisibility(GONE);
        this.progressBar.setVisibility(GONE);
        this.noContentView.setVisibility(View.VISIBLE);
        this.setEmptyText();
    }

    /**
     * Overridable hooks: the adapter, the classification used in nugget fetches and location feed
     * paths, and the node under the organization for the user feed.
     */
    protected NuggetAdapter getAdapter() {
        return new NuggetAdapter();
    }

    protected String getClassificationType() {
        return "tasklist";
    }

    protected String getCompletedTaskType() {
        return "completedTasks";
    }

    private void clearSearchText() {
        if (searchEditText != null) {
            searchEditText.setText("");
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void hideFilterView() {
        if (filterLayout != null) {
            filterLayout.setVisibility(GONE);
        }
    }

    /**
     * Detaches every Firebase listener and pending timeouts so no callback touches the view
     * after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.cancelServerTimeout();
        this.cancelTimeout();
        this.mListener = null;
        // Runs before the other removals; after it, muteListeners is null and setMuteListener
        // attaches nothing.
        this.removeMuteListeners();
        removeCompletedTaskListener();
        clearLocationListeners();
        // Forgets which nugget keys were registered.
        muteKeys.clear();
    }

    /**
     * Creates one FilterView per view and reuses it. Filter results are shown in place of
     * completedItems until the user saves or cancels.
     */
    public void onFilteredClicked(String type) {
        if (this.filterView == null) {
            this.filterView = new FilterView(this.getContext());
        }

        this.filterView.onFilterViewClicked(null, type, false, new FilterViewCallback() {
            public void onFilterRPCDataReceived(@Nullable ArrayList rmsIssues) {
                CompletedIssuesView.this.cancelTimeout();
                CompletedIssuesView.this.filteredData = new ArrayList();
                if (rmsIssues != null) {
                    Iterator iterator = rmsIssues.iterator();

                    while (iterator.hasNext()) {
                        Object o = iterator.next();
                        // Round-trips each raw result through Gson to build a Nugget, then keys it
                        // by nuggetId so keys look like the ones built from feeds.
                        JsonElement jsonElement = (new Gson()).toJsonTree(o);
                        Nugget tempNugget = (new Gson()).fromJson(jsonElement, Nugget.class);
                        tempNugget.setKey(tempNugget.getNuggetId());
                        NuggetData nuggetData = new NuggetData();
                        nuggetData.setNugget(tempNugget);
                        CompletedIssuesView.this.filteredData.add(nuggetData);
                        CompletedIssuesView.this.filtered = true;
                        // Inside the loop the list already holds an item, so this branch hides
                        // loading. The empty case is handled after the loop.
                        if (CompletedIssuesView.this.filteredData.size() > 0) {
                            CompletedIssuesView.this.hideLoading();
                        } else {
                            CompletedIssuesView.this.showNoContent();
                        }

                        Log.d("issueFilterData", tempNugget.getName() + " " + tempNugget.isMuted());
                    }
                    if (CompletedIssuesView.this.filteredData.isEmpty()) {
                        CompletedIssuesView.this.filtered = true;
                        CompletedIssuesView.this.showNoContent();
                    }
                } else {
                    CompletedIssuesView.this.filtered = true;
                    CompletedIssuesView.this.showNoContent();
                }

                // Replaces the adapter rows with the filter results; completedItems is not changed
                // and comes back through onSaveClicked(true).
                CompletedIssuesView.this.adapter.setItems(CompletedIssuesView.this.filteredData);
                CompletedIssuesView.this.adapter.notifyDataSetChanged();
                CompletedIssuesView.filterActive = true;
            }

            // true restores completedItems, clears both filter flags and hides the filter dot.
            // false shows the loading card, starts the 20-second timeout and shows the dot while
            // results are awaited.
            public void onSaveClicked(boolean isSaveClicked) {
                if (isSaveClicked) {
                    CompletedIssuesView.this.filtered = false;
                    CompletedIssuesView.filterActive = false;
                    CompletedIssuesView.this.hideLoading();
                    CompletedIssuesView.this.adapter.setItems(CompletedIssuesView.this.completedItems);
                    CompletedIssuesView.this.adapter.notifyDataSetChanged();
                    CompletedIssuesView.this.filterDot.setVisibility(GONE);
                } else {
                    CompletedIssuesView.this.showLoading();
                    CompletedIssuesView.this.scheduleTimeout();
                    CompletedIssuesView.this.filterDot.setVisibility(View.VISIBLE);
                }

            }

            public void onSaveClicked(@NonNull String key, long startDate, long endDate, @NonNull List<String> dateType, @Nullable String showDateType, @Nullable String interval, @Nullable String barGraphType, boolean isEvidenceSelected) {
            }

            // Only resets the static flag; the adapter keeps whatever rows it has.
            public void onFilteredDataCancelled() {
                CompletedIssuesView.filterActive = false;
            }
        });
    }

    @Override
    public void onMoreClicked(NuggetData bmsSummary, int position) {
        // The row's more action asks to remove it from the completed list.
        this.confirmRemove(bmsSummary, position);
    }

    protected void setMuteListener(String nuggetKey) {
        String org = DataUtils.getOrganization(this.getContext());
        // Needs a non-empty organization and a key not yet in muteKeys. The key is recorded before
        // any listener is attached.
        if (org != null && !org.isEmpty() && nuggetKey != null && !muteKeys.contains(nuggetKey)) {
            muteKeys.add(nuggetKey);
            // Path is org/mutePref/uid/issue/nuggetKey. The snapshot key is therefore the nugget
            // key passed to updateMuteState.
            this.muteRef = Helper.clientOrgRef(this.getContext()).child(org).child("mutePref").child(Helper.getUserUid(this.getContext())).child("issue").child(nuggetKey);
            this.muteRef.keepSynced(true);
            this.muteListener = new ValueEventListener() {
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A missing value means unmuted, and any value means muted.
                    if (dataSnapshot.getValue() == null) {
                        CompletedIssuesView.this.updateMuteState(dataSnapshot.getKey(), false);
                    } else {
                        CompletedIssuesView.this.updateMuteState(dataSnapshot.getKey(), true);
                    }

                }

                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            };
            // Attaches only while the map exists, that is, before removeMuteListeners has run.
            if (this.muteListeners != null) {
                this.muteRef.addValueEventListener(this.muteListener);
                this.muteListeners.put(this.muteRef, this.muteListener);
            }
        }

    }

    /**
     * Updates only the first item whose key matches and refreshes just that row. An unknown key
     * changes nothing but still resets the adapter items unless a filter is applied.
     */
    private void updateMuteState(String muteKey, boolean shouldMute) {
        if (completedItems == null) {
            // Guards against a null list so the loop below can run.
            completedItems = new ArrayList();
        }
        int position = -1;
        for (int i = 0; i < completedItems.size(); i++) {
            NuggetData data = (NuggetData) completedItems.get(i);
            if (data != null && data.getNugget() != null && muteKey != null && muteKey.equals(data.getNugget().getKey())) {
                position = i;
                data.getNugget().setMuted(shouldMute);
                break;
            }
        }

        // Skipped while filter results are shown, so they are not replaced by completedItems.
        if (adapter != null && !filtered) {
            adapter.setItems(completedItems);
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Implemented by the hosting context to receive taps on completed rows.
     */
    public interface CompletedTaskViewListener {
        void onCompleteTaskClicked(Nugget nugget, User author);
    }
}
