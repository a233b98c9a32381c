/*
 * Lists the current user's incidents in a searchable RecyclerView through FeedAdapter and passes
 * taps and share requests to the hosting Activity. Construction binds views, wires search and the
 * recycler, arms a 20-second timeout, shows the spinner and asks IssueReportHelper for the
 * incidents. The fetch callback cancels the timeout, then shows the list, an empty state or an
 * error toast. If the timeout fires first it shows a could-not-reach-server message, and a later
 * callback still replaces that state. Long-pressing an item not marked closed opens a bottom sheet
 * whose share option depends on privacy, authorship, type and status.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import app.feed.FeedAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.IssueReportHelper;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyIncidentsView extends RelativeLayout implements View.OnClickListener, FeedAdapter.OnItemClickListener {
    private EditText searchEditText;
    private RecyclerView recyclerView;
    private FeedAdapter adapter;
    private LinearLayout progressLayout;
    private TextView loadingView;
    /**
     * Bound to the Looper of the thread that constructs the view; in this class it only carries
     * the timeout runnable, which cancelTimeout clears.
     */
    private Handler handler = new Handler();
    private TextView emptyView;
    private CardButton retryButton;
    /**
     * Filled only by childListener, which reorders the whole list after every addition; the fetch
     * path hands the adapter its own list instead.
     */
    private List<FeedListItem> items = new ArrayList<>();
    /**
     * Taken from the constructing Context, so that Context must implement MyIncidentsListener or
     * construction fails with ClassCastException.
     */
    private MyIncidentsListener listener;
    private CardView searchCard;
    private ImageView clearButton;

    public interface MyIncidentsListener {
        void onIncidentSelected(Nugget nugget, User author);

        void onShareClicked(FeedListItem feedListItem, int position);
    }

    public MyIncidentsView(Context context) {
        super(context);
        init(context, null);
    }

    public MyIncidentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyIncidentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters: views must be bound before search and recycler setup touch them, and the
     * timeout is armed before the fetch so a quick callback has something to cancel.
     */
    private void init(Context context, AttributeSet attributeSet) {
        listener = (MyIncidentsListener) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.my_feed_view, this, true);

        bindViews(view);

        setBackgroundColor(Color.parseColor("#FFFFFF"));

        setupSearch();
        setupRecycler();

        startTimeout();

        showProgress();

        getMyIncidents();

    }

    /**
     * Keeps the clear button in step with the text and narrows the adapter's list once each edit
     * completes.
     */
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.toString().trim().isEmpty()) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (adapter != null) {
                    // Whitespace-only text is skipped and the previous filter stays: "  " has
                    // length 2 but trims to nothing, so no filter call happens. Non-blank and
                    // empty text are lower-cased and sent to the adapter's filter.
                    if (editable.toString().length() > 0) {
                        if (!editable.toString().trim().isEmpty())
                            adapter.getFilter().filter(editable.toString().toLowerCase());
                    } else {
                        adapter.getFilter().filter(editable.toString().toLowerCase());
                    }
                }
            }
        });
    }

    /**
     * Handles the fetch outcome in one continuation, which is the only place fetched incidents
     * enter the adapter.
     */
    private void getMyIncidents() {
        IssueReportHelper.getMyIncidents(getContext())
                .continueWith(new Continuation<ArrayList<FeedListItem>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<FeedListItem>> task) throws Exception {
                        // Cancelling first stops a still-pending timeout from later overwriting
                        // whatever this callback shows.
                        cancelTimeout();
                        hideProgress();
                        // A cancelled or faulted task leaves the list untouched and only shows a
                        // toast; the spinner is already hidden above.
                        if (!task.isCancelled() && !task.isFaulted()) {
                            ArrayList<FeedListItem> result = task.getResult();
                            setFeedListItems(result);

                        } else {
                            showToast(getContext().getString(R.string.error_retrieving_data));
                        }
                        return null;
                    }
                });
    }

    /**
     * Expects a non-null list; an empty one switches to the no-content state, otherwise list and
     * search card are shown before the items are loaded.
     */
    private void setFeedListItems(ArrayList<FeedListItem> result) {
        if (result.isEmpty()) {
            showEmptyState();
        } else {
            showList();
            setAdapterItems(result);
        }
    }

    /**
     * Undoes showEmptyState, including an earlier timeout message, by hiding the empty view.
     */
    private void showList() {
        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
        }
        if (searchCard != null) {
            searchCard.setVisibility(VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Turns each added database child into a FeedListItem authored by the current user, skipping
     * children that fail to map or have no status, then pushes the whole list to the adapter. The
     * other callbacks do nothing.
     */
    private ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            Nugget nugget = dataSnapshot.getValue(Nugget.class);
            if (nugget != null) {
                nugget.setKey(nugget.getKey());
                if (nugget.getStatus() != null) {
                    FeedListItem feedListItem = new FeedListItem();
                    feedListItem.setNugget(nugget);
                    // The author comes from the in-memory Helper.user, then from shared
                    // preferences; if neither exists the item keeps no author.
                    if (Helper.user != null) {
                        feedListItem.setAuthor(Helper.user);
                    } else if (Helper.getUserFromSharedPrefs(getContext()) != null) {
                        feedListItem.setAuthor(Helper.getUserFromSharedPrefs(getContext()));
                    }
                    items.add(feedListItem);
                    // Reversal runs on the whole list after every add: adding A, B, C in turn
                    // gives [A], then [B, A], then [C, A, B].
                    Collections.reverse(items);
                    if (adapter != null) {
                        hideProgress();
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Shows the no-content text; a caller wanting another message, like the timeout, must set it
     * afterwards.
     */
    private void showEmptyState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(GONE);
        }
        if (searchCard != null) {
            searchCard.setVisibility(GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(VISIBLE);
            emptyView.setText(R.string.no_content_in_list);
        }
    }

    private void startTimeout() {
        // Fires after 20 * 1000 = 20000 ms unless cancelTimeout runs first, from the fetch
        // callback or on detach.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTimeout();
                hideProgress();
                showEmptyState();
                // Set after showEmptyState, which would otherwise leave the no-content text in
                // place.
                emptyView.setText(R.string.couldnot_reach_server_msg);
            }
        }, 20 * 1000);//20 seconds
    }

    /**
     * Passing null removes every pending callback and message on the handler, not just one
     * runnable.
     */
    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void hideProgress() {
        progressLayout.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    /**
     * Runs before the fetch, so the adapter already exists when search filtering or the fetch
     * callback use it; item clicks come back to this view.
     */
    private void setupRecycler() {
        adapter = new FeedAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reverses the caller's list in place before handing it to the adapter, so a fetched [A, B, C]
     * is shown as C, B, A; nothing happens without an adapter.
     */
    private void setAdapterItems(ArrayList<FeedListItem> result) {
        if (adapter != null) {
            Collections.reverse(result);
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Must run before anything reads these fields; only the clear button gets a click listener
     * here, routed to onClick.
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rvFeed);
        progressLayout = view.findViewById(R.id.llProgress);
        loadingView = view.findViewById(R.id.tvLoading);
        searchEditText = view.findViewById(R.id.etSearch);
        emptyView = view.findViewById(R.id.tvEmptyFeed);
        retryButton = view.findViewById(R.id.bRetry);
        searchCard = view.findViewById(R.id.cvSearch);
        clearButton = view.findViewById(R.id.ivClear);
        clearButton.setOnClickListener(this);

    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Clearing the text goes through the TextWatcher, which hides the clear button and filters
        // with the empty string.
        if (v.getId() == R.id.ivClear) {
            searchEditText.setText("");
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timeout runnable from changing views after the view leaves the window.
        cancelTimeout();
    }

    @Override
    public void onItemClicked(int position) {
        // Looks the position up in the adapter and forwards that item's nugget and author; with no
        // item or no listener nothing happens.
        if (adapter != null && adapter.getItem(position) != null) {
            if (listener != null) {
                listener.onIncidentSelected(adapter.getItem(position).getNugget(), adapter.getItem(position).getAuthor());
            }
        }
    }

    public void onItemLongClicked(FeedListItem feedListItem, int position) {
        // Status is compared ignoring case, so "Closed" or "CLOSED" also gets no sheet; nugget and
        // status must be non-null.
        if (!feedListItem.getNugget().getStatus().equalsIgnoreCase("closed")) {
            showOptionsSheet(feedListItem, position);
        }

    }

    /**
     * Needs an Activity context to inflate the sheet. It shows name and author, hides the delete
     * row, and picks share visibility before wiring the click handlers.
     */
    private void showOptionsSheet(final FeedListItem feedListItem, final int position) {
        Activity activity = (Activity) getContext();
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogTheme);
        View sheetView = activity.getLayoutInflater().inflate(R.layout.bottom_sheet_recycler_feed, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        LinearLayout shareLayout = sheetView.findViewById(R.id.share_nugget_layout);
        LinearLayout deleteLayout = sheetView.findViewById(R.id.delete_nugget_layout);

        TextView nuggetName = sheetView.findViewById(R.id.nugget_name);
        TextView nuggetAuthorName = sheetView.findViewById(R.id.nugget_author_name);

        nuggetName.setText(feedListItem.getNugget().getName());
        nuggetAuthorName.setText(feedListItem.getNugget().getAuthorName());
        deleteLayout.setVisibility(GONE);

        // logic to display the share option
        if (feedListItem.getNugget().isPrivate()) {

            // Loads the cached user from shared preferences when none is in memory, before the uid
            // comparison below.
            if (Helper.user == null)
                Helper.user = Helper.getUserFromSharedPrefs(getContext());

            // On a private nugget the logged-in author can always share; others may share only an
            // incident-type nugget whose status is not "closed".
            if (Helper.getUserUid(getContext()).equals(feedListItem.getNugget().getAuthor())) {
                // author has logged in
                shareLayout.setVisibility(VISIBLE);

            } else {
                if (Config.isIncidentType(feedListItem.getNugget().getType())) {

                    if (feedListItem.getNugget().getStatus().equals("closed")) {
                        shareLayout.setVisibility(View.GONE);
                    } else {
                        shareLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    shareLayout.setVisibility(View.GONE);
                }

            }

        } else {
            // not private nugget
            if (Config.isIncidentType(feedListItem.getNugget().getType())) {

                // For a public nugget, share shows for an open incident, hides for a closed one,
                // hides for a quiz and shows for every other type; a public quiz gets no share
                // row.
                if (feedListItem.getNugget().getStatus().equals("closed")) {
                    shareLayout.setVisibility(View.GONE);
                } else {
                    shareLayout.setVisibility(View.VISIBLE);
                }

            } else if (feedListItem.getNugget().getType().equals("quiz")) {
                shareLayout.setVisibility(View.GONE);
            } else {
                shareLayout.setVisibility(VISIBLE);
            }
        }

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the host hears of the share, with the same item
                // and position that opened it.
                mBottomSheetDialog.dismiss();
                if (listener != null) {
                    listener.onShareClicked(feedListItem, position);
                }
            }
        });

        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.delete_nugget).setMessage(R.string.my_nuggets_delete_msg);

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is fetched again from the adapter by the saved position and
                        // removed from the adapter's list by identity.
                        if (adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty()) {
                            FeedListItem feedItem = adapter.getItem(position);
                            if (feedItem != null && feedItem.getNugget() != null) {
                                adapter.getItems().remove(feedItem);
                                // Removing the last item switches to the empty state instead of
                                // refreshing the list; either way the nugget is then removed
                                // through Helper, passing "tasklist".
                                if (adapter.getItems().isEmpty()) {
                                    showEmptyState();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                                Helper.removeNugget(getContext(), feedItem.getNugget(), "tasklist");
                            }

                        }

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }
}
