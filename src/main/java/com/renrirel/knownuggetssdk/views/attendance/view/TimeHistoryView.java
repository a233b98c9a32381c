/*
 * Shows one user's attendance history, newest first, from Firebase Realtime Database, inside a
 * RelativeLayout that its host Activity embeds. init reads the user and the display flags from the
 * Activity's intent extras, inflates the layout and attaches a live query on that user's ten
 * highest event keys, guarded by a 10 s timeout. Each snapshot rebuilds the events list, drops
 * events whose createdAt is 0, and either binds the adapter at once or first asks the presenter
 * for cached events that mark rows as able to check out. A footer button pages in older events
 * through TimeHistoryHelper, guarded by a 7 s timer. Row taps and check-out clicks go to the host,
 * which must implement TimeHistoryViewListener.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.TimeHistoryHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.views.attendance.presenter.TimeHistoryPresenter;
import com.renrirel.knownuggetssdk.views.attendance.presenter.TimeHistoryPresenterContract;

import adapters.AttendanceEventAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Plays two roles: the presenter calls back through TimeHistoryViewContract, and each
 * AttendanceEventAdapter reports check-out taps through OnCheckOutListener.
 */
public class TimeHistoryView extends RelativeLayout implements TimeHistoryViewContract,
        AttendanceEventAdapter.OnCheckOutListener {
    private ProgressBar progressBar;
    private TextView emptyListText;
    private Button loadMoreButton;
    private boolean hideAddress;
    private boolean multiCheckin;
    private String specialField;
    private ListView listView;
    private Query attendanceQuery;
    /**
     * Rows as shown, newest at index 0. Each snapshot replaces it; load-more appends older events
     * to its end.
     */
    private ArrayList<AttendanceEvent> events = new ArrayList<>();
    /**
     * Events from the presenter's cache. Only their keys and query events are read, to flag
     * matching rows.
     */
    private ArrayList<AttendanceEvent> cachedEvents = new ArrayList<>();
    private TimeHistoryViewListener listener;
    /**
     * Oldest loaded event; its key is the paging cursor. It starts as a new object, not null, so
     * loadOldEvents passes its guard even before the first snapshot.
     */
    private AttendanceEvent lastEvent = new AttendanceEvent();
    private TimeHistoryPresenterContract presenter;
    private User user;
    /**
     * Both handlers bind to the constructing thread's looper. One guards the first query for 10 s;
     * retryHandler guards each page load for 7 s.
     */
    private Handler timeoutHandler = new Handler();
    private Handler retryHandler = new Handler();

    public TimeHistoryView(Context context) {
        super(context);
        init(context, null);
    }

    public TimeHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimeHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The context must be an Activity that implements TimeHistoryViewListener, or the casts throw.
     * The attrs argument is not read.
     */
    private void init(Context context, AttributeSet attrs) {
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        // With no extras, init returns before inflating. The view fields stay null, and
        // onDetachedFromWindow only touches null-checked or always-set fields.
        if (bundle == null) {
            return;
        }

        listener = (TimeHistoryViewListener) context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_checkin_history, this, true);

        initViews();

        if (((AppCompatActivity) context).getIntent() == null) {
            return;
        }

        // A missing user leaves the inflated list with no query, no presenter and no click handler
        // on the load-more button.
        User user = (User) bundle.getSerializable("user");
        this.user = user;
        if (user == null) {
            return;
        }

        final String userKey = user.getKey();
        hideAddress = bundle.getBoolean("hideAttendanceAddress", false);
        multiCheckin = bundle.getBoolean("isMultiCheckin", false);
        specialField = bundle.getString("specialField");

        // The presenter must exist before a snapshot can reach reloadEvents. The timeout is armed
        // before the query, so a snapshot that never comes shows the server message after 10 s.
        createPresenter();
        showProgress();
        startTimeout();
        attachQuery(user);

        // userKey is captured once, while the user is read from the field at click time.
        loadMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, the spinner is hidden (it may be left over from an earlier load)
                // and a dialog is shown instead of querying.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    hideProgress();
                    showNoInternetDialog();
                } else {
                    loadOldEvents(userKey, TimeHistoryView.this.user);
                }
            }
        });
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lvCheckInHistory);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyListText = (TextView) findViewById(R.id.tvEmptyList);

        // The button is built in code and added as the list footer before any adapter is set. It
        // is removed once a page returns fewer than 10 events.
        loadMoreButton = new Button(getContext());
        loadMoreButton.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
        loadMoreButton.setText(R.string.load_more);
        loadMoreButton.setBackgroundColor(getResources().getColor(R.color.knowColorPrimary));
        listView.addFooterView(loadMoreButton);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                try {
                    // The footer row's item is null, so a tap on load-more does not reach the
                    // listener here. Any exception from the cast is caught and ignored.
                    if (parent.getAdapter() != null && parent.getAdapter().getItem(position) != null) {
                        AttendanceEvent tappedEvent = (AttendanceEvent) parent.getAdapter().getItem(position);
                        TimeHistoryView.TimeHistoryViewListener listener = TimeHistoryView.this.listener;
                        if (listener != null) {
                            listener.onItemClicked(tappedEvent, hideAddress, specialField);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void attachQuery(User user) {
        // Path is organization/attendanceEvents/userKey, ordered by key and limited to the last
        // 10. Children arrive in ascending key order. The listener stays attached, so every change
        // re-runs onDataChange and drops any pages loaded with load-more.
        attendanceQuery = Helper.clientOrgRef(getContext())
                .child(user.getOrganization())
                .child("attendanceEvents")
                .child(user.getKey())
                .orderByKey()
                .limitToLast(10);
        // keepSynced keeps this location in the local cache, so later snapshots can come from
        // disk.
        attendanceQuery.keepSynced(true);

        attendanceQuery.addValueEventListener(valueListener);
    }

    /**
     * As a field initializer, this runs before init, so attachQuery and detachQuery both see this
     * one instance.
     */
    private ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // Any answer, even an empty one, cancels the 10 s timeout.
            stopTimeout();
            if (dataSnapshot.getValue() == null) {
                hideProgress();
                emptyListText.setVisibility(VISIBLE);
            } else {
                if (dataSnapshot.getChildrenCount() > 0) {
                    emptyListText.setVisibility(GONE);
                    events.clear();
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        AttendanceEvent event = snap.getValue(AttendanceEvent.class);
                        if (event != null) {
                            event.setKey(snap.getKey());
                            events.add(event);
                        }
                    }
                    // Reversing puts the newest at index 0 and the oldest last. Example: keys
                    // k1..k10 become [k10..k1], and lastEvent becomes k1.
                    Collections.reverse(events);

                    // Fewer than 10 means there is no older page. The count is taken before
                    // invalid events are dropped, so createdAt-0 events still count toward a full
                    // page.
                    if (events.size() < 10) {
                        listView.removeFooterView(loadMoreButton);
                    }

                    if (events.size() >= 10) {
                        listView.setVisibility(VISIBLE);
                    }

                    if (events.size() > 0) {
                        // The cursor is chosen before removeInvalidEvents, so it can be an event
                        // that is then removed from the list.
                        lastEvent = events.get(events.size() - 1);
                    }
                    hideProgress();

                    removeInvalidEvents(events);

                    // If every event was invalid, no adapter is set on this pass and emptyListText
                    // stays hidden.
                    if (events.size() > 0) {
                        reloadEvents();
                    }
                } else {
                    emptyListText.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            stopTimeout();
            hideProgress();
            showToast(getContext().getString(R.string.error_occured));
        }
    };

    private void detachQuery() {
        if (attendanceQuery != null) {
            attendanceQuery.removeEventListener(valueListener);
        }
    }

    private void stopTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void stopRetry() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Iterator.remove allows removal during the loop. The list passed in is changed in place.
     */
    private void removeInvalidEvents(ArrayList<AttendanceEvent> events) {
        Iterator<AttendanceEvent> iterator = events.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getCreatedAt() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Fetches up to 10 events older than lastEvent's key, appends them and rebinds. Bolts
     * onSuccess skips the continuation when the task faults or is cancelled; then only the 7 s
     * retry timer hides the spinner and shows the message.
     */
    private void loadOldEvents(String userKey, final User user) {
        if (lastEvent != null) {
            startRetry();
            showProgress();
            TimeHistoryHelper.getOldCheckInEvents(getContext(), 10,
                    lastEvent.getKey(), userKey, user).onSuccess(new Continuation<ArrayList<AttendanceEvent>, Object>() {
                @Override
                public Object then(Task<ArrayList<AttendanceEvent>> task) {
                    stopRetry();
                    hideProgress();

                    if (!task.isCancelled() && !task.isCancelled()) {
                        emptyListText.setVisibility(GONE);
                        listView.setVisibility(VISIBLE);
                        ArrayList<AttendanceEvent> result = task.getResult();
                        // The helper's result is reversed like the snapshot, so the appended rows
                        // run from newer to older.
                        Collections.reverse(result);

                        if (result.size() < 10) {
                            listView.removeFooterView(loadMoreButton);
                        }

                        removeInvalidEvents(result);
                        events.addAll(result);
                        // Example: 10 shown plus 10 fetched gives 20 rows, and the cursor moves to
                        // index 19.
                        lastEvent = events.get(events.size() - 1);

                        // This checks the user's appAcl rather than the isMultiCheckin extra. It
                        // reuses cachedEvents from the last presenter callback and does not fetch
                        // them again.
                        if (user.getAppAcl() != null && user.getAppAcl().isAllowMultiCheckin()) {
                            matchCachedEvents();
                        }

                        // Example: with 20 rows, setSelection(10) puts the first newly loaded row
                        // at the top.
                        listView.setAdapter(new AttendanceEventAdapter(events, hideAddress, TimeHistoryView.this, specialField));
                        // keep the previously visible rows in view after appending older events
                        listView.setSelection(events.size() - 10);
                    } else {
                        Toast.makeText(getContext(), R.string.error_occured, Toast.LENGTH_SHORT).show();
                    }
                    return null;
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing the listener and clearing both handlers stops any later callback from touching
        // the detached view. Clearing presenter makes reloadEvents skip it afterward.
        detachQuery();
        stopTimeout();
        stopRetry();

        // destroy the presenter
        if (getPresenter() != null) {
            getPresenter().destroy();
            presenter = null;
        }
    }

    /**
     * Fires after 10 000 ms unless onDataChange or onCancelled clears it first. The message
     * replaces the empty-list text.
     */
    private void startTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopTimeout();
                    hideProgress();
                    emptyListText.setVisibility(VISIBLE);
                    emptyListText.setText(R.string.couldnot_reach_server_msg);
                }
            }, 10000);
        }
    }

    /**
     * Each click posts another runnable. A finished page load clears all of them through
     * stopRetry.
     */
    private void startRetry() {
        if (retryHandler != null) {
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRetry();
                    hideProgress();
                    showToast(getContext().getString(R.string.couldnot_reach_server_msg));
                }
            }, 7000);
        }
    }

    private void createPresenter() {
        presenter = new TimeHistoryPresenter(this);
    }

    private TimeHistoryPresenterContract getPresenter() {
        return presenter;
    }

    /**
     * With multi check-in, binding waits for onCacheDataReceived. With no presenter, nothing is
     * bound. Otherwise the list is bound at once.
     */
    private void reloadEvents() {
        if (multiCheckin) {
            if (getPresenter() != null) {
                getPresenter().getCacheData(getContext(), user);
            }
        } else {
            // Multicheckin false
            removeInvalidEvents(events);
            listView.setAdapter(new AttendanceEventAdapter(events, hideAddress, this, specialField));
        }
    }

    @Override
    public void onCacheDataReceived(ArrayList<AttendanceEvent> cacheEvents) {
        this.cachedEvents = cacheEvents;
        matchCachedEvents();
        listView.setAdapter(new AttendanceEventAdapter(events, hideAddress, this, specialField));
    }

    @Override
    public void onCacheDataRetrievingFailed() {

    }

    /**
     * A nested scan with no early exit. Example: events [a, b, c] and cache [b] flag only b with
     * the check-out button and b's cached query event. Flags are set but never cleared; rows
     * rebuilt from a snapshot are new objects.
     */
    private void matchCachedEvents() {
        if (cachedEvents.isEmpty()) return;
        for (int i = 0; i < events.size(); i++) {
            for (int j = 0; j < cachedEvents.size(); j++) {
                if (events.get(i).getKey().equals(cachedEvents.get(j).getKey())) {
                    events.get(i).setShowCheckOutBtn(true);
                    events.get(i).setQueryEvent(cachedEvents.get(j).getQueryEvent());
                }
            }
        }
    }

    @Override
    public void onCheckOutClicked(AttendanceEvent queryEvent, boolean hideAttendanceAddress, String tagKey) {
        if (listener != null && queryEvent != null) {
            listener.onCheckOutClicked(queryEvent);
        }
    }

    private void showNoInternetDialog() {
        // Both buttons do nothing, so the dialog only informs. Any exception while showing it is
        // caught.
        try {
            AlertDialogHelper.showTitleMessageDialog(getContext(),
                    R.string.no_internet_connection,
                    R.string.please_connect_try_again, false,
                    false, new AlertDialogHelper.OkCancelListener() {
                        @Override
                        public void onOkClicked() {
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
        } catch (Exception e) {
        }
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * The host Activity implements this, since init casts the context to it.
     */
    public interface TimeHistoryViewListener {
        void onCheckOutClicked(AttendanceEvent queryEvent);

        void onItemClicked(AttendanceEvent data, boolean hideAttendanceAddress, String specialTagKey);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces events with the task's list, reversed to newest first, and rebinds. Unlike the
     * snapshot path, it keeps createdAt-0 events and leaves emptyListText as it is.
     */
    private class CheckInResultContinuation implements Continuation<ArrayList<AttendanceEvent>, Object> {

        @Override
        public Object then(Task<ArrayList<AttendanceEvent>> task) {
            hideProgress();

            if (task.isCancelled() || task.isFaulted()) {
                Toast.makeText(getContext(), R.string.error_occured, Toast.LENGTH_SHORT).show();
                return null;
            }

            // The old list is cleared before the field is pointed at the task's result list.
            events.clear();
            events = task.getResult();
            Collections.reverse(events);

            if (events.size() < 9) {
                listView.removeFooterView(loadMoreButton);
            }

            if (events.size() >= 10) {
                listView.setVisibility(VISIBLE);
            }

            if (events.size() > 0) {
                lastEvent = events.get(events.size() - 1);
            }

            listView.setAdapter(new AttendanceEventAdapter(events, hideAddress, TimeHistoryView.this, specialField));
            return null;
        }
    }
}
