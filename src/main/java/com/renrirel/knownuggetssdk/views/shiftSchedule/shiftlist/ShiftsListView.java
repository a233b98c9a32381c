/*
 * Shows one week of shifts from a Firebase Realtime Database in a RecyclerView, in one of three
 * modes picked by the pageType layout attribute: the current user's shifts, unassigned open
 * shifts, or every user's entries from the daily-updates node. After mirrored preferences load, it
 * inflates its layout and wires a horizontal week calendar; in kiosk mode this waits until a user
 * is picked through a search screen. The calendar's swipe callbacks detach the previous week's
 * listeners, seed one placeholder row per day and attach per-day listeners whose callbacks parse
 * raw snapshot maps into rows merged by key and start time, with rows outside the current week
 * pruned. On My Shifts it also watches the latest attendance event to keep the last checked-in
 * shift visible. Bluetooth beacon scanning, permission prompts and progress dialogs are
 * coordinated with tab pause and resume and with Bluetooth and location-provider broadcasts, and
 * scan results are kept in static fields.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist;

import app.attendance.ml.AttendanceMLHelper;

import app.shiftlist.ShiftListAdapter;

import snap.CalendarDay;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity;
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity;
import com.renrirel.knownuggetssdk.bus.events.RangedBeaconsEvent;
import com.renrirel.knownuggetssdk.calendarView.HorizontalCalendarView;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftDetailUserListItem;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftUserListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the adapter's row-click listener, as the beacon helper's listener for scan results and
 * camp on/off, and as the click listener for the kiosk user-picker views; it is also registered on
 * EventBus while attached, so onScannedBeaconList receives ranged-beacon events.
 */
public class ShiftsListView extends RelativeLayout implements ShiftListAdapter.ShiftItemClickListener, BeaconApiHelper.BeaconApiListener, View.OnClickListener {

    private static final String TAG = "ShiftsListView";
    /**
     * The userId value that marks an unassigned shift. Open Shifts keeps only rows carrying it,
     * All Shifts drops them, and the removal stubs built for deleted open shifts are tagged with
     * it so the key-based removal paths accept them.
     */
    private static final String OPEN_SHIFT = "open-shift";
    public static long lastCheckInOutTime = 0;
    public static Timer debounceTimer;
    /**
     * Rows for the My Shifts and Open Shifts pages, including one placeholder row per calendar
     * day. Code here keeps them ordered by start time and edits the list in place, following each
     * edit with notifyDataSetChanged on the adapter.
     */
    private ArrayList<ShiftListItem> shiftListItems = new ArrayList<>();
    /**
     * Rows for the All Shifts page. setShiftUserAdapter assigns the same list object as the
     * accumulator below, so after that both names refer to one list; it is null until then, which
     * the scroll code checks for or catches.
     */
    private ArrayList<ShiftDetailUserListItem> mShiftDetailUserListItems;
    private HorizontalCalendarView horizontalCalendarView;
    private RecyclerView mRVList;
    private CardView mStatusCardView;
    private ProgressBar mProgressBar;
    private CardButton mRetryButton;
    private CardView mBottomLoader;
    private Handler bottomLoaderHandler = new Handler();
    private ShiftListAdapter mAdapter;
    private ShiftUserListAdapter mShiftUserAdapter;
    /**
     * Replaced each time the list is rebound; the smooth scrolls in onDaySelected and
     * scrollToCurrentDay go through whichever instance is current.
     */
    private LinearLayoutManager llm;
    /**
     * Every per-day query listener is recorded here so a week change can detach it. The open-shift
     * per-shift listeners are recorded in the value listener map.
     */
    private HashMap<Query, ChildEventListener> childEventListenerHashMap = new HashMap<>();
    /**
     * Holds the empty-message listeners attached to limitToLast(1) queries and, on Open Shifts,
     * the per-shift value listeners together with their paired empty-message queries.
     */
    private HashMap<Query, ValueEventListener> valueEventListenerHashMap = new HashMap<>();
    private TextView mEmptyListMessage;
    private RelativeLayout mKioskLayout;
    /**
     * One of the ShiftTypes values, read from the layout attribute. Almost every path branches on
     * it and calls methods on it directly, so the attribute must be set in the layout.
     */
    private String pageType;
    private ShiftListViewListener mListener;
    private ImageView mSelectUserLayoutIv;
    private LinearLayout mSelectedUserLayout;
    private ImageView mSelectedUserLayoutIv;
    private TextView mSelectedUserTv;
    private LinearLayout mSelectUserLayout;
    /**
     * Request codes for the kiosk user search; onActivityResult accepts a result only when the
     * code matches this view's own page type, 701 for My Shifts and 702 for Open Shifts.
     */
    private static int MY_SHIFT_KIOSK_RC = 701;
    private static int OPEN_SHIFT_KIOSK_RC = 702;

    /**
     * Static, so every instance sees the latest scan; replaced wholesale by scan callbacks and
     * cleared on a row click or when Bluetooth turns off.
     */
    public static ArrayList<KBeacon> beaconsList = new ArrayList<>();
    /**
     * Set by campedONBeacon and cleared by campedOffBeacon, by row clicks and when Bluetooth turns
     * off; static like the list above.
     */
    public static KBeacon campedBeacon = null;
    /**
     * The three beacon flags and hideShiftAttendance are copied from mirrored preferences by
     * onMirroredPreferencesSuccess and hold false until that runs. Most checks start scanning when
     * any one beacon flag is true.
     */
    private boolean isBeaconScanningEnabled = false;
    private boolean isBeaconClockOutEnabled = false;
    private boolean isBeaconOptional = false;
    private boolean hideShiftAttendance = false;

    /**
     * True while the hosting tab is resumed; set by onMyShiftTabResumed and cleared on pause or
     * row click. Scanning is started from preference load and from the broadcast receivers only
     * while this is true.
     */
    private boolean isTabResumed;
    private CancellationTokenSource shiftLocationCts;
    /**
     * Set when a row is opened so onMyShiftTabPaused leaves beacon scanning running while the
     * detail screen is shown; cleared on the next resume.
     */
    private boolean isShiftItemClicked;
    private CardView mCVSearch;
    /**
     * Whether the displayed week contains today, recomputed from the CalendarDay flags on each
     * swipe. When false, setRecyclerView sorts the last-checked-in shift to the top.
     */
    private boolean mIsCurrentWeak = false;
    /**
     * Accumulates All Shifts rows as daily-update children arrive; replaced by a new empty list on
     * every swipe before the new week's listeners are attached.
     */
    private ArrayList<ShiftDetailUserListItem> mDuplicateShiftDetailUserListItems = new ArrayList<>();

    /**
     * Location configs used to name All Shifts rows from the daily-update child key; replaced only
     * when a config fetch succeeds with a non-null result.
     */
    private ArrayList<ShiftLocation> mShiftLocation = new ArrayList<>();
    /**
     * Most recent attendance event of the current user, or null when none exists. Static;
     * setRecyclerView reads it one second after each rebind to decide whether to scroll to today.
     */
    public static AttendanceEvent LAST_ATTENDANCE_EVENT;
    /**
     * The attendance query and its listener are kept so the previous pair can be detached before a
     * new one is attached on each My Shifts swipe.
     */
    private ValueEventListener attendanceEventListener;
    private Query attendanceEventListenerQuery;
    /**
     * Reference to the shift named by the last check-in event, with its listener; replaced when a
     * newer check-in arrives and detached on swipes and kiosk user changes.
     */
    private DatabaseReference lastCheckInShiftRef;
    private ValueEventListener lastCheckInShiftListener;
    private BeaconApiHelper mBeaconApiHelper;
    /**
     * Null on devices that have no Bluetooth adapter.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Dialog shown while waiting for the first beacon results; reused across shows and dismissed
     * by the scanning handler after seven seconds or by the first non-empty scan.
     */
    private ProgressDialog beaconScanningProgressDialog;
    private ProgressDialog btOnProgress;

    /**
     * Handlers and runnables that dismiss the two progress dialogs after a delay; a new Handler is
     * created on every show.
     */
    private Handler beacaonScanningHandler;
    private Runnable beaconScanningRunnable;

    private Handler btOnHandler;
    private Runnable btOnRunnable;

    /**
     * Kiosk mode from preferences: the view then waits for a user to be picked before loading any
     * shifts.
     */
    private boolean isKiosk;
    /**
     * Name of the ML model downloaded on tab resume; the empty default skips the download.
     */
    private String mLmodelName = "";
    /**
     * Id whose shifts and attendance are loaded. It is the signed-in user outside kiosk mode, the
     * picked user in kiosk mode, and an empty string after the kiosk user is cleared, which makes
     * addListenerForShifts attach nothing.
     */
    private String mUserId = null;
    /**
     * Dates of the current week as reported by the calendar. Both pruning methods keep only rows
     * whose start date is in this list, so a swipe must set it before any row arrives.
     */
    private ArrayList<String> mCurrentWeekDates;
    private ArrayList<String> mDates;

    /**
     * All three constructors go through init, so inflation always waits for the preference fetch
     * however the view is created.
     */
    public ShiftsListView(Context context) {
        super(context);
        init(context, null);
    }

    public ShiftsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShiftsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Request code for the location permission prompt in initBeaconApiHelper.
     */
    private static final int FINE_LOCATION_PERMISSION_REQUEST_CODE = 2398;

    /**
     * Reads pageType from the attributes, then inflates only after getPreference(true) completes,
     * so isKiosk and the other flags are already applied when initViews decides whether to start
     * loading shifts.
     */
    private void init(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShiftsListView, 0, 0);

        try {
            // A missing attribute leaves pageType null, and later code calls equals on it without
            // a check.
            pageType = a.getString(R.styleable.ShiftsListView_pageType);
        } finally {
            // recycle() in finally releases the TypedArray even if reading the attribute throws.
            a.recycle();
        }

        getPreference(true).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                LayoutInflater mInflater = LayoutInflater.from(context);
                if (mInflater != null) {
                    // Inflates with attachToRoot true, so the returned view is this layout itself
                    // and the lookups in initViews search inside it.
                    View view = mInflater.inflate(R.layout.tab_list_view_layout_1, ShiftsListView.this, true);
                    if (view != null) {
                        initViews(view);
                        setBackgroundColor(ContextCompat.getColor(ShiftsListView.this.getContext(), R.color.colorWhite));
                        // In kiosk mode the list stays hidden until a user is chosen; the calendar
                        // listener is wired later by setShiftAfterUserSelected.
                        if (isKiosk) {
                            setKioskUserSelectionView();
                        }
                    }
                }
                return null;
            }
        });

    }

    /**
     * Binds child views and wires the kiosk user picker. Outside kiosk mode it also takes the
     * signed-in user id and calls init() to register the calendar listener, which is what starts
     * data loading.
     */
    private void initViews(View view) {
        mRVList = view.findViewById(R.id.mRVList);
        mCVSearch = view.findViewById(R.id.mCVSearch);
        mStatusCardView = view.findViewById(R.id.mCVStatus);
        mProgressBar = view.findViewById(R.id.mProgressBar);
        mRetryButton = view.findViewById(R.id.mCBRetry);
        mBottomLoader = view.findViewById(R.id.mCVLoadMore);
        horizontalCalendarView = view.findViewById(R.id.hcv);
        mEmptyListMessage = view.findViewById(R.id.empty_message);
        mKioskLayout = view.findViewById(R.id.rlUser);
        mSelectUserLayoutIv = view.findViewById(R.id.select_user_icon_iv);
        mSelectedUserLayout = view.findViewById(R.id.llSelectedUser);
        mSelectedUserLayoutIv = view.findViewById(R.id.ivBackSelectedUser);
        mSelectedUserTv = view.findViewById(R.id.tvSelectedUser);
        mSelectUserLayout = view.findViewById(R.id.llSelectUser);
        mSelectUserLayoutIv.setOnClickListener(this);
        mSelectUserLayout.setOnClickListener(this);
        if (!isKiosk) {
            mUserId = Helper.getUserUid(getContext());
            init();
        }
    }

    /**
     * Fetches the mirrored preferences and returns a task that completes with null on every path:
     * fault, cancellation, null preferences or success. With applyPreferences true the fields are
     * updated and a resumed My Shifts tab may start scanning; with false the fetched preferences
     * are discarded.
     */
    private Task<Void> getPreference(boolean applyPreferences) {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Preferences> task) throws Exception {
                // A failed or cancelled fetch is not propagated: the returned task still succeeds,
                // so callers cannot tell it from a fetch that returned nothing.
                if (task.isCancelled() || task.isFaulted()) {
                    // setResult on an already completed source throws, so each path checks
                    // isCompleted first.
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                    return null;
                }
                Preferences preferences = task.getResult();
                if (preferences != null) {
                    if (applyPreferences) {
                        onMirroredPreferencesSuccess(preferences);
                    }
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                } else {
                    if (!taskCompletionSource.getTask().isCompleted()) {
                        taskCompletionSource.setResult(null);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Object>() {
            // continueWith runs whether or not the first continuation faulted, and it completes
            // the source as a last resort before the beacon check.
            @Override
            public Object then(Task<Void> task) throws Exception {
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult(null);
                }
                // Scanning is started here only for My Shifts while the tab is resumed and
                // Bluetooth is on; if the tab has not been resumed yet, onMyShiftTabResumed starts
                // it instead.
                if (pageType.equalsIgnoreCase(ShiftTypes.MY_SHIFTS) && isTabResumed) {
                    if (applyPreferences) {
                        if ((isBeaconScanningEnabled || isBeaconClockOutEnabled || isBeaconOptional) && bluetoothAdapter.isEnabled()) {
                            initBeaconApiHelper();
                            showBeaconScanProgress();
                        }
                    }
                }
                return null;
            }
        });
        return taskCompletionSource.getTask();
    }

    private BroadcastReceiver mGpsSwitchStateReceiver;

    /**
     * Needs both the reference and the listener; the fields are left set, and getLastCheckInShift
     * overwrites them on the next check-in.
     */
    private void removeLastCheckInShiftListener() {
        if (lastCheckInShiftRef != null && lastCheckInShiftListener != null) {
            lastCheckInShiftRef.removeEventListener(lastCheckInShiftListener);
        }
    }

    /**
     * Detaches every listener recorded in the two maps and empties the maps. Rows are cleared only
     * when child listeners were recorded, or always on Open Shifts, whose per-shift listeners are
     * value listeners only.
     */
    private void removeShiftDayListeners() {
        if (childEventListenerHashMap != null && !childEventListenerHashMap.isEmpty()) {
            // The same listener instance is attached to every day's query, so detaching has to go
            // query by query through the map keys.
            for (Query query : childEventListenerHashMap.keySet()) {
                if (childEventListenerHashMap.get(query) != null) {
                    query.removeEventListener(childEventListenerHashMap.get(query));
                }
            }
            childEventListenerHashMap.clear();
            if (shiftListItems != null) {
                shiftListItems.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            checkAndRemoveEmptyShift();
        }
        // These include the limitToLast(1) empty-message queries of every page and the per-shift
        // listeners of Open Shifts.
        if (valueEventListenerHashMap != null && !valueEventListenerHashMap.isEmpty()) {
            for (Query query : valueEventListenerHashMap.keySet()) {
                if (valueEventListenerHashMap.get(query) != null) {
                    query.removeEventListener(valueEventListenerHashMap.get(query));
                }
            }
            valueEventListenerHashMap.clear();
        }
        // Open Shifts rows are cleared unconditionally, because that page records no child
        // listeners above.
        if (pageType.equals(ShiftTypes.OPEN_SHIFTS)) {
            if (shiftListItems != null) {
                shiftListItems.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            checkAndRemoveEmptyShift();
            showEmptyMessage();
        }
    }

    /**
     * Attaches listeners for each date of the new week according to pageType. It first drops the
     * open-shift id listeners held by ShiftListHelper and pushes the freshly emptied All Shifts
     * list to the adapter, so the previous week's user rows disappear before new ones arrive.
     */
    private void doOnCalendarSwiped(ArrayList<String> datesArray) {
        ShiftListHelper.removeUserOpenShiftListeners();
        setShiftUserAdapter(mDuplicateShiftDetailUserListItems);
        for (String date : datesArray) {
            if (pageType.equals(ShiftTypes.ALL_SHIFTS)) {
                // A new token source is created per date but is not passed to any task here.
                shiftLocationCts = new CancellationTokenSource();
                Log.d(TAG, "2. Init called");
                // On All Shifts each date triggers its own location config fetch, and the day's
                // listener is attached only after that fetch ends so rows can be labelled with
                // location names.
                Task<ArrayList<ShiftLocation>> locations = ConfigsSyncHelper.getConfigLocationsForShift(getContext());
                // A null task means no fetch was started; the listener is attached at once using
                // whatever locations were loaded earlier.
                if (locations == null) {
                    addListenerForAllShifts(date);
                } else {
                    locations.continueWith(new Continuation<ArrayList<ShiftLocation>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<ShiftLocation>> task) throws Exception {
                            if (task.isFaulted() || task.isCancelled()) {
                                Log.d(TAG, "3. Init called");
                            } else {
                                Log.d(TAG, "4. Init called");
                                if (task.getResult() != null) {
                                    mShiftLocation = task.getResult();
                                }
                            }
                            // Runs after a fault or cancellation too, so a failed fetch only
                            // leaves location names empty instead of skipping the day.
                            addListenerForAllShifts(date);
                            return null;
                        }
                    });
                }

            } else if (pageType.equals(ShiftTypes.MY_SHIFTS)) {
                addListenerForShifts(date);
            } else if (pageType.equals(ShiftTypes.OPEN_SHIFTS)) {
                addListenerForUserOpenShift(date);
            }
        }
    }

    /**
     * Registers with ShiftListHelper for the ids of open shifts on the given date. Each id
     * received gets its own value listener, and each deletion becomes a key-only stub that removes
     * the matching row.
     */
    private void addListenerForUserOpenShift(String date) {
        if (pageType.equalsIgnoreCase(ShiftTypes.OPEN_SHIFTS)) {
            Log.d("shiftday", "day: " + date);
            ShiftListHelper.setUserOpenShiftIdListener(getContext(), date, new ShiftListHelper.UserOpenShiftListener() {
                // Only key and userId are needed: the removal path checks the userId marker and
                // then matches rows by key.
                @Override
                public void onUserOpenShiftDeleted(String shiftId) {
                    if (shiftId != null && !shiftId.isEmpty()) {
                        ShiftListItem shiftListItem = new ShiftListItem();
                        shiftListItem.setKey(shiftId);
                        shiftListItem.setUserId(OPEN_SHIFT);
                        setRecyclerViewOnDateRemoved(shiftListItem);
                    }
                }

                // The map goes from shift day to a list of shift ids; null lists are skipped, and
                // ids already listened to are filtered out by addListenerForOpenShifts.
                @Override
                public void onUserOpenShiftReceived(HashMap<String, ArrayList<String>> userOpenShifts) {
                    for (String shiftDay : userOpenShifts.keySet()) {
                        Log.d("userShift", "Key: " + shiftDay);
                        if (userOpenShifts.get(shiftDay) != null) {
                            for (String shiftId : userOpenShifts.get(shiftDay)) {
                                Log.d("userShift", "value: " + shiftId);
                                addListenerForOpenShifts(shiftId, shiftDay);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Attaches a value listener to one open shift under shifts/days/<shiftDay>/<shiftId>. Null or
     * empty ids are ignored. These listeners are recorded in the value listener map.
     */
    private void addListenerForOpenShifts(String shiftId, String shiftDay) {
        if (shiftDay != null && !shiftDay.isEmpty() && shiftId != null && !shiftId.isEmpty()) {
            String organization = DataUtils.getOrganization(getContext());
            DatabaseReference openShiftRef = Helper.clientOrgRef(getContext()).child(organization).child("shifts")
                    .child("days").child(shiftDay).child(shiftId);
            // This limitToLast(1) query on the shift's own children exists only to trigger
            // shiftListEmptyListener when the shift node changes.
            Query query = openShiftRef.orderByKey().limitToLast(1);
            // keepSynced asks the client to keep this node current in its local cache even without
            // other active listeners.
            openShiftRef.keepSynced(true);
            // Keyed by the reference, so an id delivered again for the same day finds its
            // reference already in the map and is not listened to twice.
            if (!valueEventListenerHashMap.containsKey(openShiftRef)) {
                openShiftRef.addValueEventListener(openShiftValueListener);
                query.addValueEventListener(shiftListEmptyListener);
                valueEventListenerHashMap.put(openShiftRef, openShiftValueListener);
                valueEventListenerHashMap.put(query, shiftListEmptyListener);
            }
        }
    }

    /**
     * Watches the shift named by the latest attendance event, but only for a check-in with
     * non-empty shift id and day. Each update rebuilds the row, flags it as from the last check-in
     * and hands it to setRecyclerView, which keeps it through week pruning and puts it first
     * outside the current week.
     */
    private void getLastCheckInShift(AttendanceEvent attendanceEvent, boolean mIsCurrentWeak) {
        if (attendanceEvent != null) {
            // These calls run inside the caller's try block, so a missing id or day field ends the
            // attempt there.
            if (!attendanceEvent.getShiftId().isEmpty() && !attendanceEvent.getShiftDay().isEmpty()) {
                if (attendanceEvent.getEvent().equalsIgnoreCase("checkIn")) {
                    String organization = DataUtils.getOrganization(getContext());

                    // Detaching before reassigning keeps a single last-check-in listener alive
                    // across repeated attendance updates.
                    removeLastCheckInShiftListener();
                    lastCheckInShiftRef = Helper.clientOrgRef(getContext()).child(organization).child("shifts")
                            .child("days").child(attendanceEvent.getShiftDay()).child(attendanceEvent.getShiftId());
                    lastCheckInShiftRef.keepSynced(true);
                    lastCheckInShiftListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.getValue() != null) {
                                try {
                                    // Parsing mirrors shiftDayChildListener.onChildAdded: optional
                                    // fields have their own try blocks, and a failed cast of a
                                    // required field drops the whole update through the outer
                                    // catch.
                                    HashMap<String, Object> shiftDayData = (HashMap<String, Object>) snapshot.getValue();
                                    Log.d("shiftDayData", (String) shiftDayData.get("userId") + " Date" + (String) shiftDayData.get("shiftDay"));
                                    ShiftListItem shiftListItem = new ShiftListItem();
                                    shiftListItem.setKey(snapshot.getKey());
                                    shiftListItem.setAuthorId((String) shiftDayData.get("authorId"));
                                    shiftListItem.setAuthorName((String) shiftDayData.get("authorName"));
                                    shiftListItem.setCreatedAt((Long) shiftDayData.get("createdAt"));
                                    shiftListItem.setDate((Long) shiftDayData.get("date"));
                                    try {
                                        shiftListItem.setDurationMin((Long) shiftDayData.get("durationMin"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        shiftListItem.setEvents((HashMap<String, Object>) shiftDayData.get("events"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        shiftListItem.setAvailableSlots(((Long) shiftDayData.get("availableSlots")));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        shiftListItem.setShiftMap((HashMap) shiftDayData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    shiftListItem.setEndTime((Long) shiftDayData.get("endTime"));
                                    shiftListItem.setLocation((String) shiftDayData.get("location"));
                                    shiftListItem.setLocationId((String) shiftDayData.get("locationId"));
                                    shiftListItem.setNotes((String) shiftDayData.get("notes"));
                                    shiftListItem.setRole((String) shiftDayData.get("role"));
                                    shiftListItem.setStartTime((Long) shiftDayData.get("startTime"));
                                    shiftListItem.setUserId((String) shiftDayData.get("userId"));
                                    // shiftDay may arrive as a String or a Long, so the setter is
                                    // chosen by runtime type; any other type leaves both unset.
                                    if (shiftDayData.get("shiftDay") instanceof String) {
                                        shiftListItem.setShiftDay((String) shiftDayData.get("shiftDay"));
                                    }
                                    if (shiftDayData.get("shiftDay") instanceof Long) {
                                        shiftListItem.setShiftDayLong((Long) shiftDayData.get("shiftDay"));
                                    }
                                    // Without a boolean isCheckedIn the row is marked as a first
                                    // clock-in instead of getting a checked-in state.
                                    if (shiftDayData.get("isCheckedIn") instanceof Boolean) {
                                        shiftListItem.setCheckedIn((Boolean) shiftDayData.get("isCheckedIn"));
                                    } else {
                                        shiftListItem.setFirstClockin(true);
                                    }
                                    // clockin and clockout are read from the raw snapshot map and
                                    // set only when non-zero, so a stored 0 and a missing key look
                                    // the same: clockin 0 leaves the row's clock-in unset.
                                    if (shiftListItem.getShiftMap() != null) {
                                        long clockin = 0;
                                        if (shiftListItem.getShiftMap().get("clockin") != null) {
                                            clockin = (long) shiftListItem.getShiftMap().get("clockin");
                                        }
                                        if (clockin != 0) {
                                            shiftListItem.setClockin(clockin);
                                        }
                                    }
                                    if (shiftListItem.getShiftMap() != null) {
                                        long clockout = 0;
                                        if (shiftListItem.getShiftMap().get("clockout") != null) {
                                            clockout = (long) shiftListItem.getShiftMap().get("clockout");
                                        }
                                        if (clockout != 0) {
                                            shiftListItem.setClockout(clockout);
                                        }
                                    }
                                    // This flag exempts the row from week pruning and lets the
                                    // sort in setRecyclerView put it first outside the current
                                    // week.
                                    shiftListItem.setFromLastCheckIn(true);
                                    Log.d("lastEvent", "last event callback");
                                    // isFromLstCheckin true skips the week pruning, so a
                                    // checked-in shift from another week still appears.
                                    setRecyclerView(shiftListItem, true, mIsCurrentWeak);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    };
                    lastCheckInShiftRef.addValueEventListener(lastCheckInShiftListener);
                }
            }
        }
    }

    /**
     * Linear scan over the loaded locations; when several share the key the last one wins, and an
     * unknown key or an empty list yields an empty string.
     */
    private String getShiftLocation(String key) {
        String shiftLocation = "";
        for (ShiftLocation shiftLocation1 : mShiftLocation) {
            if (shiftLocation1.getKey().equals(key)) {
                shiftLocation = shiftLocation1.getName();
            }
        }
        return shiftLocation;
    }

    /**
     * Listens to every child of the daily-updates node for one date and adds a limitToLast(1)
     * value query whose only job is to refresh the empty message. Both are recorded in the maps so
     * a swipe can detach them.
     */
    private void addListenerForAllShifts(String date) {
        String organization = DataUtils.getOrganization(getContext());

        DatabaseReference allShiftsRef = Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("daily-user-updates").child(date);
        Query mQContext = allShiftsRef.orderByKey();
        Query query = allShiftsRef.orderByKey().limitToLast(1);
        allShiftsRef.keepSynced(true);
        // allShiftsChildListener acts only on added children; its change, remove and move
        // callbacks are empty.
        mQContext.addChildEventListener(allShiftsChildListener);
        query.addValueEventListener(shiftDetailEmptyListener);

        if (childEventListenerHashMap != null) {
            childEventListenerHashMap.put(mQContext, allShiftsChildListener);
        }

        if (valueEventListenerHashMap != null) {
            valueEventListenerHashMap.put(query, shiftDetailEmptyListener);
        }
    }

    /**
     * Shared by every day query on My Shifts and Open Shifts. It ignores the snapshot and decides
     * from the in-memory row list at the moment it fires: empty shows the message, anything else
     * hides it.
     */
    ValueEventListener shiftListEmptyListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (shiftListItems != null && shiftListItems.size() == 0) {
                TextView emptyListMessage = mEmptyListMessage;
                if (emptyListMessage != null) {
                    emptyListMessage.setVisibility(View.VISIBLE);
                }
            } else {
                TextView emptyListMessage = mEmptyListMessage;
                if (emptyListMessage != null) {
                    emptyListMessage.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Same rule for All Shifts, judged by the detail user list; a null list skips the size test
     * and hides the message.
     */
    ValueEventListener shiftDetailEmptyListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (mShiftDetailUserListItems != null && mShiftDetailUserListItems.size() == 0) {
                TextView emptyListMessage = mEmptyListMessage;
                if (emptyListMessage != null) {
                    emptyListMessage.setVisibility(View.VISIBLE);
                }
            } else {
                TextView emptyListMessage = mEmptyListMessage;
                if (emptyListMessage != null) {
                    emptyListMessage.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Each added child is keyed by what getShiftLocation treats as a location key and holds two
     * nested levels of maps. Every innermost map becomes one row, and after each row the whole
     * list is re-sorted, pruned and pushed to the adapter.
     */
    ChildEventListener allShiftsChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            HashMap<String, Object> valueMap = (HashMap<String, Object>) snapshot.getValue();
            if (valueMap != null) {
                for (String outerKey : valueMap.keySet()) {
                    HashMap<String, Object> outerValue = (HashMap<String, Object>) valueMap.get(outerKey);
                    if (outerValue != null) {
                        for (String innerKey : outerValue.keySet()) {
                            HashMap<String, Object> innerValue = (HashMap<String, Object>) outerValue.get(innerKey);
                            if (innerValue != null) {
                                ShiftDetailUserListItem shiftDetailUserListItem = new ShiftDetailUserListItem();
                                // The row key joins inner and outer keys with a tilde, so inner
                                // "u1" and outer "s9" give "u1~s9"; the child key is stored
                                // separately.
                                shiftDetailUserListItem.setKey(innerKey + "~" + outerKey);
                                shiftDetailUserListItem.setChildKey(snapshot.getKey());
                                shiftDetailUserListItem.setAvatar(innerValue.get("avatar") == null ? "" : (String) innerValue.get("avatar"));
                                shiftDetailUserListItem.setUserName(innerValue.get("userName") == null ? "" : (String) innerValue.get("userName"));
                                // Missing strings default to empty and missing times to 0; a row
                                // with no startTime dates to the epoch and is dropped by the week
                                // pruning.
                                shiftDetailUserListItem.setClockIn(innerValue.get("clockIn") == null ? 0 : (long) innerValue.get("clockIn"));
                                shiftDetailUserListItem.setClockOut(innerValue.get("clockOut") == null ? 0 : (long) innerValue.get("clockOut"));
                                shiftDetailUserListItem.setEndTime(innerValue.get("endTime") == null ? 0 : (long) innerValue.get("endTime"));
                                shiftDetailUserListItem.setStartTime(innerValue.get("startTime") == null ? 0 : (long) innerValue.get("startTime"));
                                // The location name is looked up by the child key in
                                // mShiftLocation, which is why the listener is attached only after
                                // the config fetch ends.
                                shiftDetailUserListItem.setLocation(getShiftLocation(snapshot.getKey()));
                                shiftDetailUserListItem.setLeaveType(innerValue.get("leaveType") == null ? "" : (String) innerValue.get("leaveType"));
                                // Rows are appended to the week's accumulator, which every swipe
                                // replaces with a new list.
                                mDuplicateShiftDetailUserListItems.add(shiftDetailUserListItem);
                                hideEmpytMessage();
                                // Sorting and pruning run once per row, so the adapter always
                                // holds the current ordered list.
                                setShiftUserAdapter(mDuplicateShiftDetailUserListItems);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };


    /**
     * Shows the message only for an empty list and never on Open Shifts, where the message is left
     * to shiftListEmptyListener.
     */
    private void showEmptyMessage() {
        if (shiftListItems.size() == 0) {
            if (mEmptyListMessage != null) {
                if (!pageType.equals(ShiftTypes.OPEN_SHIFTS)) {
                    mEmptyListMessage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void hideEmpytMessage() {
        if (mEmptyListMessage != null) {
            mEmptyListMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Called once a kiosk user is picked: reveals the list and calendar, sets up the calendar,
     * shows the selected-user bar and registers the calendar listener through init().
     */
    private void setShiftAfterUserSelected() {
        mKioskLayout.setVisibility(GONE);
        mRVList.setVisibility(VISIBLE);
        horizontalCalendarView.setVisibility(VISIBLE);
        horizontalCalendarView.setUpCalendar();
        setKioskUser();
        init();
    }

    /**
     * The back arrow on the selected-user bar drops the current user: listeners are detached and
     * the picker is shown again.
     */
    private void setKioskUser() {
        mSelectedUserLayout.setVisibility(VISIBLE);
        mSelectedUserLayoutIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // addListenerForShifts checks for both null and empty, so nothing is attached
                // until a new user is picked.
                mUserId = "";
                removeLastCheckInShiftListener();
                removeShiftDayListeners();
                setKioskUserSelectionView();
            }
        });
    }

    /**
     * Returns to the kiosk picker state and resets the calendar; listener cleanup is left to the
     * caller.
     */
    private void setKioskUserSelectionView() {
        mKioskLayout.setVisibility(VISIBLE);
        horizontalCalendarView.resetCalendar();
        horizontalCalendarView.setVisibility(GONE);
        mSelectedUserLayout.setVisibility(GONE);
        mEmptyListMessage.setVisibility(View.GONE);
        mSelectUserLayoutIv.setOnClickListener(ShiftsListView.this);
        mSelectUserLayout.setOnClickListener(this);
        mRVList.setVisibility(GONE);
    }

    /**
     * Registers the calendar listener that drives all loading; on All Shifts the list first
     * switches to the user adapter. The search card is hidden for every page type.
     */
    private void init() {
        Log.d("shiftListView", "userId" + mUserId);
        if (pageType.equals(ShiftTypes.ALL_SHIFTS)) {
            setShiftUserRecyclerView();
        }
        // HorizontalCalendarListener2 delivers two swipe callbacks: the date-string one records
        // the week and loads data, and the CalendarDay one resets rows and adds placeholders. The
        // date-string one also sets mCurrentWeekDates, which the pruning needs.
        horizontalCalendarView.setHorizontalCalendarListener(new HorizontalCalendarView.HorizontalCalendarListener2() {
            @Override
            public void onCalendarSwiped(ArrayList<String> datesArray, ArrayList<String> currentweekDatesArray) {
                Log.d(TAG, "1. Init called");
                Log.d("ShiftListView", pageType + "dates" + datesArray);
                // Refetches preferences without applying them or starting scans.
                getPreference(false);
                // A new list instead of clear(), so the previous week's list, which
                // mShiftDetailUserListItems may still point to, is left untouched.
                mDuplicateShiftDetailUserListItems = new ArrayList<>();
                mCurrentWeekDates = currentweekDatesArray;
                mDates = datesArray;
                doOnCalendarSwiped(datesArray);
            }

            @Override
            public void onDaySelected(CalendarDay day) {
                // Builds local midnight of the tapped day; CalendarDay months are 1-based and
                // Calendar months 0-based, hence the minus one.
                Calendar c = Calendar.getInstance(Locale.getDefault());
                c.set(Calendar.YEAR, Integer.parseInt(day.year));
                c.set(Calendar.MONTH, Integer.parseInt(day.month) - 1);
                c.set(Calendar.DATE, Integer.parseInt(day.dayOfMonth));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                long ts = c.getTimeInMillis();
                int outlierPos = -1;
                try {

                    // Finds the first row starting at or before the day whose successor starts at
                    // or after it, and targets the successor. With starts 100, 200, 300: ts 250
                    // targets index 2; ts 50 matches nothing, so reaching the last index sets the
                    // target to 0. An empty list keeps -1 and nothing scrolls.
                    for (int i = 0; i < shiftListItems.size(); i++) {
                        if (i + 1 < shiftListItems.size() && ts >= shiftListItems.get(i).getStartTime() && ts <= shiftListItems.get(i + 1).getStartTime()) {
                            outlierPos = i + 1;
                            break;
                        }
                        if (i == (shiftListItems.size() - 1)) {
                            outlierPos = 0;
                        }
                    }

                    if (outlierPos != -1) {
                        LinearSmoothScroller halfwayToOutlierScroller = new LinearSmoothScroller(getContext()) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                // -1 is LinearSmoothScroller.SNAP_TO_START, so the target row is
                                // aligned with the top of the list.
                                return -1;
                            }
                        };
                        halfwayToOutlierScroller.setTargetPosition(outlierPos);
                        if (llm != null) {
                            llm.startSmoothScroll(halfwayToOutlierScroller);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Repeats the search over the All Shifts rows. outlierPos carries over from the
                // first search, and a null list throws into the catch, skipping this second
                // scroll.
                try {

                    for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
                        if (i + 1 < mShiftDetailUserListItems.size() && ts >= mShiftDetailUserListItems.get(i).getStartTime() && ts <= mShiftDetailUserListItems.get(i + 1).getStartTime()) {
                            outlierPos = i + 1;
                            break;
                        }
                        if (i == (mShiftDetailUserListItems.size() - 1)) {
                            outlierPos = 0;
                        }
                    }

                    if (outlierPos != -1) {
                        LinearSmoothScroller halfwayToOutlierScroller = new LinearSmoothScroller(getContext()) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                return -1;
                            }
                        };
                        halfwayToOutlierScroller.setTargetPosition(outlierPos);
                        if (llm != null) {
                            llm.startSmoothScroll(halfwayToOutlierScroller);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCalendarSwiped(ArrayList<String> datesArray, ArrayList<String> currentweekDatesArray, ArrayList<CalendarDay> calendarDays) {
                // Detaches the previous week's listeners and rows, then adds one placeholder row
                // per calendar day so every day of the week has a row even without shifts.
                removeShiftDayListeners();
                boolean isCurrWeek = false;
                Log.d(TAG, "oncalendarSwiped ts " + calendarDays.get(0).timestamp);
                for (CalendarDay day : calendarDays) {
                    Log.d(TAG, "oncalendarSwiped ts " + day.timestamp);
                    ShiftListItem emptyShiftRow = new ShiftListItem();
                    emptyShiftRow.setStartTime(day.startTime);
                    emptyShiftRow.setEmptyShift(true);
                    shiftListItems.add(emptyShiftRow);
                    // A week counts as current when any of its days is flagged as today.
                    if (day.isToday) {
                        isCurrWeek = true;
                    }
                }
                mIsCurrentWeak = isCurrWeek;
                // Sorts the placeholders and binds the shift adapter; on All Shifts the next step
                // swaps in the user adapter.
                setEmptyShiftRows(shiftListItems);
                if (pageType.equals(ShiftTypes.ALL_SHIFTS)) {
                    setShiftUserRecyclerView();
                }
                // The last-check-in watch is dropped on every swipe; on My Shifts the attendance
                // listener attached next delivers its current value and recreates the watch with
                // the new week's current-week flag.
                removeLastCheckInShiftListener();
                if (pageType.equalsIgnoreCase(ShiftTypes.MY_SHIFTS)) {
                    setAttendanceCacheEventListener();
                }
            }
        });
        mCVSearch.setVisibility(View.GONE);
    }

    /**
     * Sorts the given rows by start time, makes them the shown list and binds a fresh layout
     * manager and adapter. It is called with shiftListItems itself, so the reassignment keeps the
     * same list object.
     */
    private void setEmptyShiftRows(ArrayList<ShiftListItem> mShiftListItems) {
        Collections.sort(mShiftListItems, new Comparator<ShiftListItem>() {
            @Override
            public int compare(ShiftListItem obj1, ShiftListItem obj2) {
                if (obj1.getStartTime() > obj2.getStartTime()) {
                    return 1;
                } else if (obj1.getStartTime() < obj2.getStartTime()) {
                    return -1;
                }
                return 0;
            }
        });
        shiftListItems = mShiftListItems;
        if (mAdapter == null) {
            mAdapter = new ShiftListAdapter();
        }
        llm = new LinearLayoutManager(getContext());
        mRVList.setLayoutManager(llm);
        // Item animations are turned off, as in the other list setups here.
        mRVList.setItemAnimator(null);
        mRVList.setAdapter(mAdapter);
        mAdapter.updateItems(shiftListItems, pageType, hideShiftAttendance, mUserId);
        mAdapter.notifyDataSetChanged();
        checkAndRemoveEmptyShift();
    }

    /**
     * Listens to the newest attendance event of mUserId, replacing any earlier listener. Each
     * change updates the static LAST_ATTENDANCE_EVENT and re-evaluates which shift was last
     * checked into.
     */
    private void setAttendanceCacheEventListener() {
        String organization = DataUtils.getOrganization(getContext());
        if (attendanceEventListenerQuery != null && attendanceEventListener != null) {
            attendanceEventListenerQuery.removeEventListener(attendanceEventListener);
        }
        // orderByChild("createdAt").limitToLast(1) selects the single event with the greatest
        // createdAt.
        attendanceEventListenerQuery = Helper.clientOrgRef(getContext()).child(organization).child("attendanceCacheData").child(mUserId).orderByChild("createdAt").limitToLast(1);
        attendanceEventListenerQuery.keepSynced(true);
        attendanceEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    // The snapshot is the query result, so its children are the matching events,
                    // at most one.
                    for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                        try {
                            Log.d("lastEvent", "ondatachange");
                            AttendanceEvent mAttendanceEvent = childSnapshot.getValue(AttendanceEvent.class);
                            if (mAttendanceEvent != null) {
                                LAST_ATTENDANCE_EVENT = mAttendanceEvent;
                                getLastCheckInShift(mAttendanceEvent, mIsCurrentWeak);
                            } else {
                                LAST_ATTENDANCE_EVENT = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No event at all clears the shared value, which lets setRecyclerView scroll
                    // to today.
                    LAST_ATTENDANCE_EVENT = null;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        attendanceEventListenerQuery.addValueEventListener(attendanceEventListener);
    }

    /**
     * Listens to one date's shifts filtered by userId: the current user on My Shifts, the
     * open-shift marker on Open Shifts. A null or empty mUserId attaches nothing, which is the
     * state in kiosk mode before a pick.
     */
    private void addListenerForShifts(String date) {
        if (mUserId != null && !mUserId.isEmpty()) {
            String organization = DataUtils.getOrganization(getContext());

            DatabaseReference baseRef = Helper.clientOrgRef(getContext()).child(organization).child("shifts");
            DatabaseReference shiftDayRef = baseRef.child("days").child(date);
            Query daySpecificQuery = null;

            Query query = null;
            if (pageType.equalsIgnoreCase(ShiftTypes.MY_SHIFTS)) {
                daySpecificQuery = shiftDayRef.orderByChild("userId").equalTo(mUserId);
                // The limitToLast(1) twin of the filtered query feeds only the empty-message
                // listener.
                query = shiftDayRef.orderByChild("userId").equalTo(mUserId).limitToLast(1);
            } else if (pageType.equalsIgnoreCase(ShiftTypes.OPEN_SHIFTS)) {
                daySpecificQuery = shiftDayRef.orderByChild("userId").equalTo(OPEN_SHIFT);
                query = shiftDayRef.orderByChild("userId").equalTo(OPEN_SHIFT).limitToLast(1);
            }
            if (daySpecificQuery != null) {
                // One shared child listener serves all days; the map keyed by query lets a swipe
                // detach each attachment.
                daySpecificQuery.keepSynced(true);
                daySpecificQuery.addChildEventListener(shiftDayChildListener);
                query.addValueEventListener(shiftListEmptyListener);
                if (childEventListenerHashMap != null) {
                    childEventListenerHashMap.put(daySpecificQuery, shiftDayChildListener);
                }

                if (valueEventListenerHashMap != null) {
                    valueEventListenerHashMap.put(query, shiftListEmptyListener);
                }
            }
        }
    }

    /**
     * Turns each child of a day node into a ShiftListItem and routes it: additions to
     * setRecyclerView, changes to setRecyclerViewOnDataChange, removals to
     * setRecyclerViewOnDateRemoved.
     */
    ChildEventListener shiftDayChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            try {
                // A null value or a wrongly typed required field throws, and the outer catch drops
                // the event after printing the stack trace.
                HashMap<String, Object> shiftDayData = (HashMap<String, Object>) snapshot.getValue();
                Log.d("shiftDayData", (String) shiftDayData.get("userId") + " Date" + (String) shiftDayData.get("shiftDay"));
                ShiftListItem shiftListItem = new ShiftListItem();
                shiftListItem.setKey(snapshot.getKey());
                shiftListItem.setAuthorId((String) shiftDayData.get("authorId"));
                shiftListItem.setAuthorName((String) shiftDayData.get("authorName"));
                shiftListItem.setCreatedAt((Long) shiftDayData.get("createdAt"));
                shiftListItem.setDate((Long) shiftDayData.get("date"));
                try {
                    shiftListItem.setDurationMin((Long) shiftDayData.get("durationMin"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    shiftListItem.setEvents((HashMap<String, Object>) shiftDayData.get("events"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A missing availableSlots counts as 0 here, which keeps the row off Open
                    // Shifts, since setRecyclerView needs more than zero slots there.
                    shiftListItem.setAvailableSlots((shiftDayData.get("availableSlots") != null) ? ((Long) shiftDayData.get("availableSlots")) : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    shiftListItem.setShiftMap((HashMap) shiftDayData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shiftListItem.setEndTime((Long) shiftDayData.get("endTime"));
                shiftListItem.setLocation((String) shiftDayData.get("location"));
                shiftListItem.setLocationId((String) shiftDayData.get("locationId"));
                shiftListItem.setNotes((String) shiftDayData.get("notes"));
                shiftListItem.setRole((String) shiftDayData.get("role"));
                shiftListItem.setStartTime((Long) shiftDayData.get("startTime"));
                shiftListItem.setUserId((String) shiftDayData.get("userId"));
                if (shiftDayData.get("shiftDay") instanceof String) {
                    shiftListItem.setShiftDay((String) shiftDayData.get("shiftDay"));
                }
                if (shiftDayData.get("shiftDay") instanceof Long) {
                    shiftListItem.setShiftDayLong((Long) shiftDayData.get("shiftDay"));
                }
                if (shiftDayData.get("isCheckedIn") instanceof Boolean) {
                    shiftListItem.setCheckedIn((Boolean) shiftDayData.get("isCheckedIn"));
                } else {
                    shiftListItem.setFirstClockin(true);
                }
                if (shiftListItem.getShiftMap() != null) {
                    long clockin = 0;
                    if (shiftListItem.getShiftMap().get("clockin") != null) {
                        clockin = (long) shiftListItem.getShiftMap().get("clockin");
                    }
                    if (clockin != 0) {
                        shiftListItem.setClockin(clockin);
                    }
                }
                if (shiftListItem.getShiftMap() != null) {
                    long clockout = 0;
                    if (shiftListItem.getShiftMap().get("clockout") != null) {
                        clockout = (long) shiftListItem.getShiftMap().get("clockout");
                    }
                    if (clockout != 0) {
                        shiftListItem.setClockout(clockout);
                    }
                }
                setRecyclerView(shiftListItem, false, mIsCurrentWeak);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same parsing as onChildAdded, except that availableSlots has no null fallback; a failure
        // there is absorbed by its own try block.
        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            try {
                HashMap<String, Object> shiftDayData = (HashMap<String, Object>) snapshot.getValue();
                Log.d("shiftDayData", (String) shiftDayData.get("userId") + " Date" + (String) shiftDayData.get("shiftDay"));
                ShiftListItem shiftListItem = new ShiftListItem();
                shiftListItem.setKey(snapshot.getKey());
                shiftListItem.setAuthorId((String) shiftDayData.get("authorId"));
                shiftListItem.setAuthorName((String) shiftDayData.get("authorName"));
                shiftListItem.setCreatedAt((Long) shiftDayData.get("createdAt"));
                shiftListItem.setDate((Long) shiftDayData.get("date"));
                try {
                    shiftListItem.setDurationMin((Long) shiftDayData.get("durationMin"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shiftListItem.setEndTime((Long) shiftDayData.get("endTime"));
                shiftListItem.setLocationId((String) shiftDayData.get("locationId"));
                shiftListItem.setLocation((String) shiftDayData.get("location"));
                try {
                    shiftListItem.setEvents((HashMap<String, Object>) shiftDayData.get("events"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    shiftListItem.setAvailableSlots(((Long) shiftDayData.get("availableSlots")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    shiftListItem.setShiftMap((HashMap) shiftDayData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shiftListItem.setNotes((String) shiftDayData.get("notes"));
                shiftListItem.setRole((String) shiftDayData.get("role"));
                shiftListItem.setStartTime((Long) shiftDayData.get("startTime"));
                shiftListItem.setUserId((String) shiftDayData.get("userId"));
                if (shiftDayData.get("shiftDay") instanceof String) {
                    shiftListItem.setShiftDay((String) shiftDayData.get("shiftDay"));
                }
                if (shiftDayData.get("shiftDay") instanceof Long) {
                    shiftListItem.setShiftDayLong((Long) shiftDayData.get("shiftDay"));
                }
                if (shiftDayData.get("isCheckedIn") instanceof Boolean) {
                    shiftListItem.setCheckedIn((Boolean) shiftDayData.get("isCheckedIn"));
                } else {
                    shiftListItem.setFirstClockin(true);
                }
                if (shiftListItem.getShiftMap() != null) {
                    long clockin = 0;
                    if (shiftListItem.getShiftMap().get("clockin") != null) {
                        clockin = (long) shiftListItem.getShiftMap().get("clockin");
                    }
                    if (clockin != 0) {
                        shiftListItem.setClockin(clockin);
                    }
                }
                if (shiftListItem.getShiftMap() != null) {
                    long clockout = 0;
                    if (shiftListItem.getShiftMap().get("clockout") != null) {
                        clockout = (long) shiftListItem.getShiftMap().get("clockout");
                    }
                    if (clockout != 0) {
                        shiftListItem.setClockout(clockout);
                    }
                }
                setRecyclerViewOnDataChange(shiftListItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The whole row is parsed although removal downstream matches only userId and key, so a
        // failed cast of a required field skips the removal.
        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            try {
                HashMap<String, Object> shiftDayData = (HashMap<String, Object>) snapshot.getValue();
                Log.d("shiftDayData", (String) shiftDayData.get("userId") + " Date" + (String) shiftDayData.get("shiftDay"));
                ShiftListItem shiftListItem = new ShiftListItem();
                shiftListItem.setKey(snapshot.getKey());
                shiftListItem.setAuthorId((String) shiftDayData.get("authorId"));
                shiftListItem.setAuthorName((String) shiftDayData.get("authorName"));
                shiftListItem.setCreatedAt((Long) shiftDayData.get("createdAt"));
                shiftListItem.setDate((Long) shiftDayData.get("date"));
                try {
                    shiftListItem.setDurationMin((Long) shiftDayData.get("durationMin"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shiftListItem.setEndTime((Long) shiftDayData.get("endTime"));
                shiftListItem.setLocationId((String) shiftDayData.get("locationId"));
                shiftListItem.setLocation((String) shiftDayData.get("location"));
                try {
                    shiftListItem.setEvents((HashMap<String, Object>) shiftDayData.get("events"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    shiftListItem.setAvailableSlots(((Long) shiftDayData.get("availableSlots")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    shiftListItem.setShiftMap((HashMap) shiftDayData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                shiftListItem.setNotes((String) shiftDayData.get("notes"));
                shiftListItem.setRole((String) shiftDayData.get("role"));
                shiftListItem.setStartTime((Long) shiftDayData.get("startTime"));
                shiftListItem.setUserId((String) shiftDayData.get("userId"));
                if (shiftDayData.get("shiftDay") instanceof String) {
                    shiftListItem.setShiftDay((String) shiftDayData.get("shiftDay"));
                }
                if (shiftDayData.get("shiftDay") instanceof Long) {
                    shiftListItem.setShiftDayLong((Long) shiftDayData.get("shiftDay"));
                }
                if (shiftDayData.get("isCheckedIn") instanceof Boolean) {
                    shiftListItem.setCheckedIn((Boolean) shiftDayData.get("isCheckedIn"));
                } else {
                    shiftListItem.setFirstClockin(true);
                }
                // clockin and clockout are not read here, since removal matches rows by key.
                setRecyclerViewOnDateRemoved(shiftListItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Per-shift listener for Open Shifts. Each field is set only when present with the expected
     * type, so a partial node still yields a row; a null value means the shift was deleted and its
     * row is removed by key.
     */
    ValueEventListener openShiftValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                Log.d("openshiftValue", snapshot.getValue() + "");
                try {
                    HashMap<String, Object> shiftDayData = (HashMap<String, Object>) snapshot.getValue();
                    Log.d("shiftDayData", (String) shiftDayData.get("userId") + " Date" + (String) shiftDayData.get("shiftDay"));
                    ShiftListItem shiftListItem = new ShiftListItem();
                    shiftListItem.setKey(snapshot.getKey());
                    if (shiftDayData.get("authorId") != null) {
                        if (shiftDayData.get("authorId") instanceof String) {
                            String authrId = (String) shiftDayData.get("authorId");
                            shiftListItem.setAuthorId(authrId);
                        }
                    }
                    if (shiftDayData.get("authorName") != null) {
                        if (shiftDayData.get("authorName") instanceof String) {
                            String authorName = (String) shiftDayData.get("authorName");
                            shiftListItem.setAuthorName(authorName);
                        }
                    }
                    if (shiftDayData.get("createdAt") != null) {
                        if (shiftDayData.get("createdAt") instanceof Long) {
                            Long createdAt = (Long) shiftDayData.get("createdAt");
                            shiftListItem.setCreatedAt(createdAt);
                        }
                    }
                    if (shiftDayData.get("date") != null) {
                        if (shiftDayData.get("date") instanceof Long) {
                            Long date = (Long) shiftDayData.get("date");
                            shiftListItem.setDate(date);
                        }
                    }
                    try {
                        shiftListItem.setDurationMin((Long) shiftDayData.get("durationMin"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        shiftListItem.setEvents((HashMap<String, Object>) shiftDayData.get("events"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        shiftListItem.setAvailableSlots((shiftDayData.get("availableSlots") != null) ? ((Long) shiftDayData.get("availableSlots")) : 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        shiftListItem.setShiftMap((HashMap) shiftDayData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (shiftDayData.get("endTime") != null) {
                        if (shiftDayData.get("endTime") instanceof Long) {
                            Long endTime = (Long) shiftDayData.get("endTime");
                            shiftListItem.setEndTime(endTime);
                        }
                    }

                    if (shiftDayData.get("location") != null) {
                        if (shiftDayData.get("location") instanceof String) {
                            String location = (String) shiftDayData.get("location");
                            shiftListItem.setLocation(location);
                        }
                    }

                    if (shiftDayData.get("locationId") != null) {
                        if (shiftDayData.get("locationId") instanceof String) {
                            String locationId = (String) shiftDayData.get("locationId");
                            shiftListItem.setLocationId(locationId);
                        }
                    }

                    if (shiftDayData.get("notes") != null) {
                        if (shiftDayData.get("notes") instanceof String) {
                            String notes = (String) shiftDayData.get("notes");
                            shiftListItem.setNotes(notes);
                        }
                    }
                    if (shiftDayData.get("role") != null) {
                        if (shiftDayData.get("role") instanceof String) {
                            String role = (String) shiftDayData.get("role");
                            shiftListItem.setRole(role);
                        }
                    }

                    if (shiftDayData.get("startTime") != null) {
                        if (shiftDayData.get("startTime") instanceof Long) {
                            Long startTime = (Long) shiftDayData.get("startTime");
                            shiftListItem.setStartTime(startTime);
                        }
                    }
                    if (shiftDayData.get("userId") != null) {
                        if (shiftDayData.get("userId") instanceof String) {
                            String userId = (String) shiftDayData.get("userId");
                            shiftListItem.setUserId(userId);
                        }
                    }

                    if (shiftDayData.get("shiftDay") instanceof String) {
                        shiftListItem.setShiftDay((String) shiftDayData.get("shiftDay"));
                    }
                    if (shiftDayData.get("shiftDay") instanceof Long) {
                        shiftListItem.setShiftDayLong((Long) shiftDayData.get("shiftDay"));
                    }

                    if (shiftDayData.get("isCheckedIn") instanceof Boolean) {
                        shiftListItem.setCheckedIn((Boolean) shiftDayData.get("isCheckedIn"));
                    } else {
                        shiftListItem.setFirstClockin(true);
                    }
                    if (shiftListItem.getShiftMap() != null) {
                        long clockin = 0;
                        if (shiftListItem.getShiftMap().get("clockin") != null) {
                            clockin = (long) shiftListItem.getShiftMap().get("clockin");
                        }
                        if (clockin != 0) {
                            shiftListItem.setClockin(clockin);
                        }
                    }
                    if (shiftListItem.getShiftMap() != null) {
                        long clockout = 0;
                        if (shiftListItem.getShiftMap().get("clockout") != null) {
                            clockout = (long) shiftListItem.getShiftMap().get("clockout");
                        }
                        if (clockout != 0) {
                            shiftListItem.setClockout(clockout);
                        }
                    }
                    // contains relies on ShiftListItem's equals to decide whether this is a first
                    // sighting or an update of a row already shown.
                    if (!shiftListItems.contains(shiftListItem)) {
                        setRecyclerView(shiftListItem, false, mIsCurrentWeak);
                    } else {
                        setRecyclerViewOnDataChange(shiftListItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A key-only stub tagged with the open-shift marker passes the userId check of the
                // removal path.
                ShiftListItem shiftListItem = new ShiftListItem();
                shiftListItem.setKey(snapshot.getKey());
                shiftListItem.setUserId(OPEN_SHIFT);
                setRecyclerViewOnDateRemoved(shiftListItem);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Adds the row if it passes the page filter, re-sorts, prunes or pins, then rebinds the
     * adapter and may scroll to today one second later. My Shifts accepts only the current user's
     * rows, All Shifts anything but open shifts, Open Shifts only open shifts with free slots that
     * the user has not accepted.
     */
    private void setRecyclerView(final ShiftListItem item, final boolean isFromLstCheckin, final boolean isCurrentWeak) {
        if (pageType.equalsIgnoreCase(ShiftTypes.MY_SHIFTS)) {
            if (item.getUserId().equalsIgnoreCase(mUserId)) {
                if (!shiftListItems.contains(item)) {
                    shiftListItems.add(item);
                }
            }

        } else if (pageType.equalsIgnoreCase(ShiftTypes.ALL_SHIFTS)) {
            if (!item.getUserId().equalsIgnoreCase(OPEN_SHIFT)) {
                if (!shiftListItems.contains(item)) {
                    shiftListItems.add(item);
                }
            }
        } else if (pageType.equalsIgnoreCase(ShiftTypes.OPEN_SHIFTS)) {
            if (item.getUserId().equalsIgnoreCase(OPEN_SHIFT)) {
                if (item.getAvailableSlots() > 0) {
                    String eventStatus = "";
                    try {
                        // A missing events map throws into the catch and leaves the status empty,
                        // and a missing entry gives null; both count as not accepted.
                        eventStatus = (String) item.getEvents().get(mUserId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (eventStatus != null) {
                        if (!eventStatus.equalsIgnoreCase("accepted")) {
                            if (!shiftListItems.contains(item)) {
                                shiftListItems.add(item);
                            }
                        } else {
                            // An accepted shift returns early, skipping the sort and the adapter
                            // refresh.
                            return;
                        }
                    } else {
                        if (!shiftListItems.contains(item)) {
                            shiftListItems.add(item);
                        }
                    }
                }
            }
        }
        if (pageType.equalsIgnoreCase(ShiftTypes.OPEN_SHIFTS)) {
            Log.d("shiftSize", shiftListItems.size() + "");
        }
        Collections.sort(shiftListItems, new Comparator<ShiftListItem>() {
            @Override
            public int compare(ShiftListItem obj1, ShiftListItem obj2) {
                // Outside the current week, rows from the last check-in sort before all others;
                // otherwise order is by start time alone. A pinned row starting at 300 and a
                // normal one at 100 sort as 300, 100 outside the current week and as 100, 300
                // within it.
                if (!isCurrentWeak) {
                    if (obj1.isFromLastCheckIn() != obj2.isFromLastCheckIn()) {
                        return obj1.isFromLastCheckIn() ? -1 : 1;
                    }
                }
                if (obj1.getStartTime() > obj2.getStartTime()) {
                    return 1;
                } else if (obj1.getStartTime() < obj2.getStartTime()) {
                    return -1;
                }
                return 0;
            }
        });
        // Ordinary rows trigger pruning to the current week's dates; a last-check-in row skips it
        // and, outside the current week, is moved explicitly to index 0.
        if (!isFromLstCheckin) {
            removePreviousAndNextWeekData(shiftListItems);
        } else {
            if (!isCurrentWeak) {
                shiftListItems.remove(item);
                shiftListItems.add(0, item);
            }
        }
        if (mAdapter == null) {
            mAdapter = new ShiftListAdapter();
        }
        // Row taps are routed to onShiftItemClicked.
        mAdapter.setClickListener(this);
        checkAndRemoveEmptyShift();
        mAdapter.updateItems(shiftListItems, pageType, hideShiftAttendance, mUserId);
        Log.d(TAG, "hideshift " + hideShiftAttendance);
        mAdapter.setBottomListener(new ShiftListAdapter.BottomReachedListener() {
            @Override
            public void onBottomReached(int position) {

            }
        });
        if (shiftListItems.size() > 0) {
            hideEmpytMessage();
        }
        // A fresh layout manager and adapter binding on every call loses the scroll position,
        // which the delayed scroll below may set again.
        llm = new LinearLayoutManager(getContext());
        mRVList.setLayoutManager(llm);
        mRVList.setItemAnimator(null);
        mRVList.setAdapter(mAdapter);
        Log.d(TAG, "scrolltocurrentday start" + pageType);

        // After one second, scrolls to today when there is no last attendance event or its event
        // is something other than a check-in; a check-in, or an event with a null name, leaves the
        // list where it is.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LAST_ATTENDANCE_EVENT != null && LAST_ATTENDANCE_EVENT.getEvent() != null && !LAST_ATTENDANCE_EVENT.getEvent().equalsIgnoreCase("checkIn")) {
                    Log.d(TAG, "scrolltocurrentday end1" + pageType);
                    scrollToCurrentDay();
                } else if (LAST_ATTENDANCE_EVENT == null) {
                    Log.d(TAG, "scrolltocurrentday end2" + pageType);
                    scrollToCurrentDay();
                }
            }
        }, 1000);
    }

    /**
     * On API 31 and above it checks the Bluetooth scan and connect permissions; below that it
     * requires both fine and coarse location. It never prompts.
     */
    private boolean checkLocationPermissionWithoutRequest() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                isGranted = true;
            }
        } else {
            isGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return isGranted;
    }

    private void showToast(final String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies a changed shift in place per page type. The target index is first the insertion
     * point by start time, then the index of a row with the same key if one exists; an equal row
     * is replaced there, otherwise the item is inserted there, or appended when no index is found.
     * With starts 8, 10, 12, a new key starting at 11 lands at index 2.
     */
    private void setRecyclerViewOnDataChange(ShiftListItem item) {
        if (pageType.equalsIgnoreCase(ShiftTypes.OPEN_SHIFTS)) {
            // On Open Shifts a change can add, update or remove: rows with free slots not accepted
            // by the user are merged, while accepted ones and ones with zero slots are removed.
            if (item.getUserId().equalsIgnoreCase(OPEN_SHIFT) && item.getAvailableSlots() > 0) {
                int pos = -1;
                String eventStatus = "";
                try {
                    eventStatus = (String) item.getEvents().get(mUserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (eventStatus != null) {
                    if (!eventStatus.equalsIgnoreCase("accepted")) {
                        for (int count = 0; count < shiftListItems.size(); count++) {
                            if (item.getStartTime() < shiftListItems.get(count).getStartTime()) {
                                pos = count;
                                break;
                            }
                        }
                        // With an empty list the item is appended directly.
                        if (shiftListItems.size() != 0) {
                            for (int count = 0; count < shiftListItems.size(); count++) {
                                if (shiftListItems.get(count).getKey().equalsIgnoreCase(item.getKey())) {
                                    pos = count;
                                    break;
                                }
                            }
                            if (pos != -1) {
                                if (!shiftListItems.contains(item)) {
                                    shiftListItems.add(pos, item);
                                } else {
                                    shiftListItems.set(pos, item);
                                }
                                if (mAdapter == null) {
                                    mAdapter = new ShiftListAdapter();
                                }
                                mAdapter.notifyDataSetChanged();
                                checkAndRemoveEmptyShift();
                                hideEmpytMessage();
                            } else {
                                if (!shiftListItems.contains(item)) {
                                    shiftListItems.add(item);
                                }
                                if (mAdapter == null) {
                                    mAdapter = new ShiftListAdapter();
                                }
                                mAdapter.notifyDataSetChanged();
                                checkAndRemoveEmptyShift();
                                hideEmpytMessage();
                            }
                        } else {
                            shiftListItems.add(item);
                            if (mAdapter == null) {
                                mAdapter = new ShiftListAdapter();
                            }
                            mAdapter.notifyDataSetChanged();
                            checkAndRemoveEmptyShift();
                            hideEmpytMessage();
                        }
                    } else {
                        // The user accepted this shift, so its row leaves the Open Shifts page.
                        for (int i = 0; i < shiftListItems.size(); i++) {
                            if (shiftListItems.get(i).getKey().equalsIgnoreCase(item.getKey())) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos != -1) {
                            shiftListItems.remove(pos);
                            if (mAdapter == null) {
                                mAdapter = new ShiftListAdapter();
                            }
                            mAdapter.notifyDataSetChanged();
                            checkAndRemoveEmptyShift();
                            showEmptyMessage();
                        }
                        return;
                    }
                } else {
                    for (int count = 0; count < shiftListItems.size(); count++) {
                        if (item.getStartTime() < shiftListItems.get(count).getStartTime()) {
                            pos = count;
                            break;
                        }
                    }
                    if (shiftListItems.size() != 0) {

                        for (int count = 0; count < shiftListItems.size(); count++) {
                            if (shiftListItems.get(count).getKey().equalsIgnoreCase(item.getKey())) {
                                pos = count;
                                break;
                            }
                        }
                        if (pos != -1) {
                            if (!shiftListItems.contains(item)) {
                                shiftListItems.add(pos, item);
                            } else {
                                shiftListItems.set(pos, item);
                            }
                            if (mAdapter == null) {
                                mAdapter = new ShiftListAdapter();
                            }
                            mAdapter.notifyDataSetChanged();
                            checkAndRemoveEmptyShift();
                            hideEmpytMessage();
                        } else {
                            if (!shiftListItems.contains(item)) {
                                shiftListItems.add(item);
                            }
                            if (mAdapter == null) {
                                mAdapter = new ShiftListAdapter();
                            }
                            mAdapter.notifyDataSetChanged();
                            checkAndRemoveEmptyShift();
                            hideEmpytMessage();
                        }
                    } else {
                        shiftListItems.add(item);
                        if (mAdapter == null) {
                            mAdapter = new ShiftListAdapter();
                        }
                        mAdapter.notifyDataSetChanged();
                        checkAndRemoveEmptyShift();
                        hideEmpytMessage();
                    }
                }
            } else if (item.getUserId().equalsIgnoreCase(OPEN_SHIFT) && item.getAvailableSlots() == 0) {
                // The slots ran out, so the row is removed by key.
                int pos = -1;
                for (int i = 0; i < shiftListItems.size(); i++) {
                    if (shiftListItems.get(i).getKey().equalsIgnoreCase(item.getKey())) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) {
                    shiftListItems.remove(pos);
                    if (mAdapter == null) {
                        mAdapter = new ShiftListAdapter();
                    }
                    mAdapter.notifyDataSetChanged();
                    checkAndRemoveEmptyShift();
                    showEmptyMessage();
                }
            }
        }
        if (pageType.equalsIgnoreCase(ShiftTypes.ALL_SHIFTS)) {

            int pos = -1;
            for (int count = 0; count < shiftListItems.size(); count++) {

                if (item.getStartTime() < shiftListItems.get(count).getStartTime()) {
                    pos = count;
                    break;
                }
            }

            for (int count = 0; count < shiftListItems.size(); count++) {
                if (shiftListItems.get(count).getKey().equalsIgnoreCase(item.getKey())) {
                    pos = count;
                    break;
                }
            }
            // Other users' rows are merged; an item carrying the open-shift marker instead removes
            // the row at the computed index.
            if (!item.getUserId().equalsIgnoreCase(OPEN_SHIFT)) {
                if (pos != -1) {
                    if (!shiftListItems.contains(item)) {
                        shiftListItems.add(pos, item);
                    } else {
                        shiftListItems.set(pos, item);
                    }
                    if (mAdapter == null) {
                        mAdapter = new ShiftListAdapter();
                    }
                    mAdapter.notifyDataSetChanged();
                    checkAndRemoveEmptyShift();
                    hideEmpytMessage();
                } else {
                    if (!shiftListItems.contains(item)) {
                        shiftListItems.add(item);
                    }
                    if (mAdapter == null) {
                        mAdapter = new ShiftListAdapter();
                    }
                    mAdapter.notifyDataSetChanged();
                    checkAndRemoveEmptyShift();
                    hideEmpytMessage();
                }
            } else {
                if (pos != -1) {
                    shiftListItems.remove(pos);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    checkAndRemoveEmptyShift();
                    hideEmpytMessage();
                }
            }
        }
        // The current user's rows are merged; an item whose userId is the open-shift marker
        // removes the row with the same key.
        if (pageType.equalsIgnoreCase(ShiftTypes.MY_SHIFTS)) {

            if (item.getUserId().equalsIgnoreCase(mUserId)) {
                int pos = -1;
                if (shiftListItems.size() != 0) {
                    for (int count = 0; count < shiftListItems.size(); count++) {
                        if (item.getStartTime() < shiftListItems.get(count).getStartTime()) {
                            pos = count;
                            break;
                        }
                    }

                    for (int count = 0; count < shiftListItems.size(); count++) {
                        if (shiftListItems.get(count).getKey().equalsIgnoreCase(item.getKey())) {
                            pos = count;
                            break;
                        }
                    }
                    if (pos != -1) {
                        if (!shiftListItems.contains(item)) {
                            shiftListItems.add(pos, item);
                        } else {
                            shiftListItems.set(pos, item);
                        }
                        if (mAdapter == null) {
                            mAdapter = new ShiftListAdapter();
                        }
                        mAdapter.notifyDataSetChanged();
                        checkAndRemoveEmptyShift();
                    } else {
                        if (!shiftListItems.contains(item)) {
                            shiftListItems.add(item);
                        }
                        if (mAdapter == null) {
                            mAdapter = new ShiftListAdapter();
                        }
                        mAdapter.notifyDataSetChanged();
                        checkAndRemoveEmptyShift();
                    }
                } else {
                    shiftListItems.add(item);
                    if (mAdapter == null) {
                        mAdapter = new ShiftListAdapter();
                    }
                    mAdapter.notifyDataSetChanged();
                    checkAndRemoveEmptyShift();
                }
            }
            if (item.getUserId().equalsIgnoreCase(OPEN_SHIFT)) {

                int pos = -1;
                for (int i = 0; i < shiftListItems.size(); i++) {
                    if (shiftListItems.get(i).getKey().equalsIgnoreCase(item.getKey())) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) {
                    shiftListItems.remove(pos);
                    if (mAdapter == null) {
                        mAdapter = new ShiftListAdapter();
                    }
                    mAdapter.notifyDataSetChanged();
                    checkAndRemoveEmptyShift();
                }
            }
        }
    }

    /**
     * Removes by key, but only items whose userId fits the page: the current user on My Shifts,
     * the open-shift marker on Open Shifts, any userId on All Shifts. A key not in the list
     * changes nothing.
     */
    private void setRecyclerViewOnDateRemoved(ShiftListItem item) {
        if (pageType.equalsIgnoreCase(ShiftTypes.MY_SHIFTS)) {
            if (item.getUserId().equalsIgnoreCase(mUserId)) {
                if (shiftListItems.size() != 0) {
                    int pos = -1;
                    for (int i = 0; i < shiftListItems.size(); i++) {
                        if (shiftListItems.get(i).getKey().equalsIgnoreCase(item.getKey())) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        shiftListItems.remove(pos);
                        if (mAdapter == null) {
                            mAdapter = new ShiftListAdapter();
                        }
                        mAdapter.notifyDataSetChanged();
                        checkAndRemoveEmptyShift();
                        showEmptyMessage();
                    }
                }
            }
        } else if (pageType.equalsIgnoreCase(ShiftTypes.OPEN_SHIFTS)) {
            if (item.getUserId().equalsIgnoreCase(OPEN_SHIFT)) {
                if (shiftListItems.size() != 0) {
                    int pos = -1;
                    for (int i = 0; i < shiftListItems.size(); i++) {
                        if (shiftListItems.get(i).getKey().equalsIgnoreCase(item.getKey())) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        shiftListItems.remove(pos);
                        if (mAdapter == null) {
                            mAdapter = new ShiftListAdapter();
                        }
                        mAdapter.notifyDataSetChanged();
                        checkAndRemoveEmptyShift();
                    }
                }
                showEmptyMessage();
            }

        } else if (pageType.equalsIgnoreCase(ShiftTypes.ALL_SHIFTS)) {
            int pos = -1;
            for (int i = 0; i < shiftListItems.size(); i++) {
                if (shiftListItems.get(i).getKey().equalsIgnoreCase(item.getKey())) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                shiftListItems.remove(pos);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                checkAndRemoveEmptyShift();
                showEmptyMessage();
            }
        }
    }

    private void removeUser(String key) {
        int pos = -1;
        for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
            if (key.equals(mShiftDetailUserListItems.get(i).getKey())) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            mShiftDetailUserListItems.remove(pos);
            if (mShiftUserAdapter != null) {
                mShiftUserAdapter.notifyDataSetChanged();
            }
            checkAndRemoveEmptyShift();
        }
    }

    private void updateUser(ShiftDetailUserListItem item) {
        for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
            if (item.equals(mShiftDetailUserListItems.get(i))) {
                return;
            }
        }
        if (item != null && item.getKey() != null) {
            int pos = -1;
            for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
                if (item.getKey().equals(mShiftDetailUserListItems.get(i).getKey())) {
                    pos = i;
                    break;
                }
            }
            for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
                if (item.getStartTime() < mShiftDetailUserListItems.get(i).getStartTime()) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                if (item.getStartTime() == 0 && item.getEndTime() == 0) {
                    mShiftDetailUserListItems.remove(item);
                } else {
                    mShiftDetailUserListItems.set(pos, item);
                }
            } else {
                if (item.getStartTime() == 0 && item.getEndTime() == 0) {
                    mShiftDetailUserListItems.remove(item);
                } else {
                    mShiftDetailUserListItems.add(0, item);
                }
            }
            if (mShiftUserAdapter != null) {
                mShiftUserAdapter.notifyDataSetChanged();
            }
            checkAndRemoveEmptyShift();
        }
    }

    private void checkAndRemoveEmptyShift() {
    }

    /**
     * Expects the list already sorted by start time and sorts each run of same-day rows by user
     * name, ignoring case, through subList views, so the list is reordered in place. Days A, A, B,
     * B sort indices 0–1 at i=2, then 2–3 at the last index because the last row joins its run.
     */
    private void sortByName(ArrayList<ShiftDetailUserListItem> shiftDetailUserListItems) {
        int i;
        int previousIndex = 0;
        for (i = 1; i < shiftDetailUserListItems.size(); i++) {
            if (!isDaysAreSame(shiftDetailUserListItems.get(i), shiftDetailUserListItems.get(i - 1)) || i == shiftDetailUserListItems.size() - 1) {
                // At the last index the slice includes the last row only if it shares its
                // predecessor's day; with days A, A, B the slice 0–1 is sorted and the lone B row
                // stays put.
                boolean lastJoinsRun = i == shiftDetailUserListItems.size() - 1 && isDaysAreSame(shiftDetailUserListItems.get(i), shiftDetailUserListItems.get(i - 1));
                Collections.sort(shiftDetailUserListItems.subList(previousIndex, lastJoinsRun ? i + 1 : i), new Comparator<ShiftDetailUserListItem>() {
                    public int compare(ShiftDetailUserListItem obj1, ShiftDetailUserListItem obj2) {
                        String str1 = obj1.getUserName() + " " + obj1.getUserName();
                        String str2 = obj2.getUserName() + " " + obj2.getUserName();
                        return str1.compareToIgnoreCase(str2);
                    }
                });
                previousIndex = i;
            }
        }
    }

    /**
     * Days are compared as strings from TimeUtils.msToDate; if either string is empty the rows
     * never count as the same day.
     */
    private boolean isDaysAreSame(ShiftDetailUserListItem item1, ShiftDetailUserListItem item2) {
        String day1 = "";
        String day2 = "";
        day1 = TimeUtils.msToDate(item1.getStartTime());
        day2 = TimeUtils.msToDate(item2.getStartTime());
        if (!day1.equalsIgnoreCase("") && !day2.equalsIgnoreCase("")) {
            if (day1.equalsIgnoreCase(day2)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Sorts by start time, then by name within each day, prunes rows outside the current week and
     * makes the result the shown All Shifts list. Nothing happens until setShiftUserRecyclerView
     * has created the adapter, which only All Shifts does.
     */
    private void setShiftUserAdapter(ArrayList<ShiftDetailUserListItem> shiftDetailUserListItems) {
        if (mShiftUserAdapter != null) {
            Collections.sort(shiftDetailUserListItems, new Comparator<ShiftDetailUserListItem>() {
                @Override
                public int compare(ShiftDetailUserListItem obj1, ShiftDetailUserListItem obj2) {
                    if (obj1.getStartTime() > obj2.getStartTime()) {
                        return 1;
                    } else if (obj1.getStartTime() < obj2.getStartTime()) {
                        return -1;
                    }
                    return 0;
                }
            });
            // A failure in the name sort is caught so the time-sorted list is still shown.
            try {
                sortByName(shiftDetailUserListItems);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Pruning edits the list in place, so the accumulator loses those rows too.
            removePreviousAndNextWeekDataInAllShift(shiftDetailUserListItems);
            mShiftDetailUserListItems = shiftDetailUserListItems;
            mShiftUserAdapter.setShiftDetailUserListItems(mShiftDetailUserListItems, true, false);
            mShiftUserAdapter.notifyDataSetChanged();
            checkAndRemoveEmptyShift();
        }
    }

    /**
     * Creates the user adapter once and rebinds it with a fresh layout manager on every call,
     * replacing whatever adapter the list held.
     */
    private void setShiftUserRecyclerView() {
        if (mShiftUserAdapter == null) {
            mShiftUserAdapter = new ShiftUserListAdapter();
        }
        // Uses the wrapper below so an index error during layout is logged instead of thrown.
        llm = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRVList.setLayoutManager(llm);
        mRVList.setItemAnimator(null);
        mRVList.setAdapter(mShiftUserAdapter);
    }

    /**
     * Copies preference fields into the view; getPreference applies them before completing its
     * task, so code chained after getPreference(true) sees them.
     */
    private void onMirroredPreferencesSuccess(Preferences preferences) {
        isBeaconScanningEnabled = preferences.getIsBeaconEnabled();
        isBeaconClockOutEnabled = preferences.getIsBeaconClockOutEnabled();
        isBeaconOptional = preferences.getIsBeaconOptional();
        hideShiftAttendance = preferences.getHideShiftAttendance();
        mLmodelName = preferences.getMLConfig();
        isKiosk = preferences.getIsKiosk();
    }

    /**
     * Keeps rows whose start date appears in mCurrentWeekDates and rows from the last check-in;
     * everything else is removed through the iterator so the list can be edited while it is
     * walked.
     */
    private void removePreviousAndNextWeekData(ArrayList<ShiftListItem> shiftDetailUserListItems) {
        if (pageType.equals(ShiftTypes.OPEN_SHIFTS)) {
            Log.d("shiftListview", "remove prev and next called");
        }
        for (Iterator<ShiftListItem> iterator = shiftDetailUserListItems.iterator(); iterator.hasNext(); ) {
            ShiftListItem shiftListItem = iterator.next();
            // Dates are compared as strings from TimeUtils.getDateFromTimeStamp, so this format
            // must match the strings the calendar puts in the week list.
            if (mCurrentWeekDates.contains(TimeUtils.getDateFromTimeStamp(shiftListItem.getStartTime()))) {
                continue;
            }
            if (shiftListItem.isFromLastCheckIn()) {
                continue;
            }
            iterator.remove();
        }
    }

    /**
     * Same pruning for All Shifts rows, with no last-check-in exception.
     */
    private void removePreviousAndNextWeekDataInAllShift(ArrayList<ShiftDetailUserListItem> shiftDetailUserListItems) {
        for (Iterator<ShiftDetailUserListItem> iterator = shiftDetailUserListItems.iterator(); iterator.hasNext(); ) {
            ShiftDetailUserListItem shiftListItem = iterator.next();
            if (mCurrentWeekDates.contains(TimeUtils.getDateFromTimeStamp(shiftListItem.getStartTime()))) {
                continue;
            }
            iterator.remove();
        }
    }

    /**
     * LinearLayoutManager that catches IndexOutOfBoundsException in onLayoutChildren, logging it
     * and skipping that layout pass.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (final IndexOutOfBoundsException e) {
                final String TAG = "TAG";
                Log.e(TAG, "meet a IOOBE in RecyclerView");
            }
        }
    }

    /**
     * Opens ShiftDetailActivity for the tapped row, passing the row, page type and user id in the
     * extras. The host callback is skipped for placeholder rows, but the activity starts for any
     * row.
     */
    @Override
    public void onShiftItemClicked(ShiftListItem mShiftListItem, int position) {
        // Marking the click and clearing isTabResumed keeps onMyShiftTabPaused from stopping scans
        // and lets the next resume restart them.
        isShiftItemClicked = true;
        isTabResumed = false;
        // Shared beacon state is reset so the next scan starts empty.
        beaconsList.clear();
        campedBeacon = null;
        Bundle bundle = new Bundle();
        bundle.putSerializable("shiftListItem", mShiftListItem);
        bundle.putString("pageType", pageType);
        bundle.putBoolean("isFromShiftList", true);
        bundle.putString("userId", mUserId);
        bundle.putBoolean("isKiosk", true);
        if (mListener != null) {
            if (!mShiftListItem.isEmptyShift()) {
                mListener.onShiftItemClicked(bundle);
            }
        }

        Intent intent = new Intent(getContext(), ShiftDetailActivity.class);
        intent.putExtras(bundle);
        getContext().startActivity(intent);

        Log.d(TAG, "on shift clicked");
    }

    /**
     * Host callback for row taps; receives the same bundle that is passed to the detail activity.
     */
    public interface ShiftListViewListener {
        void onShiftItemClicked(Bundle mBundle);
    }

    /**
     * Values accepted for the pageType attribute; they are compared sometimes exactly and
     * sometimes ignoring case, so attribute values must match these exactly.
     */
    public interface ShiftTypes {
        String ALL_SHIFTS = "allshift";
        String MY_SHIFTS = "myshift";
        String OPEN_SHIFTS = "openshift";
    }

    @Override
    public void requestPermission() {

    }

    /**
     * Stores the scan in the shared static list; a non-empty result dismisses the scanning dialog
     * early.
     */
    @Override
    public void scannedBeaconList(ArrayList<KBeacon> beaconsList) {
        ShiftsListView.beaconsList = beaconsList;
        if (beaconsList.size() > 0) {
            hideProjectsProgressDialog();
        }
        LogUtils.LOGD(TAG, "Ranged Beacons : " + beaconsList.size());
    }

    @Override
    public void failedToScan() {

    }

    @Override
    public void campedONBeacon(KBeacon beacon) {
        campedBeacon = beacon;
    }

    @Override
    public void campedOffBeacon(KBeacon beacon) {
        campedBeacon = null;
    }


    /**
     * Handles the kiosk user search result. Only the first selected user is used: its id becomes
     * mUserId, its name fills the selected-user bar and loading starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each page accepts only its own request code, so a result meant for the other page is
        // ignored.
        if ((requestCode == MY_SHIFT_KIOSK_RC && pageType.equalsIgnoreCase(ShiftsListView.ShiftTypes.MY_SHIFTS)) || (requestCode == OPEN_SHIFT_KIOSK_RC && pageType.equalsIgnoreCase(ShiftsListView.ShiftTypes.OPEN_SHIFTS))) {
            if (data != null && data.getSerializableExtra("selectedUsers") != null) {
                ArrayList<User> users = (ArrayList<User>) data.getSerializableExtra("selectedUsers");
                if (users != null && users.size() > 0) {
                    mUserId = users.get(0).getKey();
                    mSelectedUserTv.setText(users.get(0).getFirstName() + " " + users.get(0).getLastName());
                    setShiftAfterUserSelected();
                }
            }
        }
    }

    /**
     * Starts beacon scanning if a beacon flag is set, registers for Bluetooth state and
     * location-provider broadcasts, and joins EventBus. The flags come from an asynchronous
     * preference fetch, so they may still be false when this runs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isBeaconScanningEnabled || isBeaconClockOutEnabled || isBeaconOptional) {
            BeaconApiHelper.Companion.getInstance().startBeaconStacScanning(getContext(), false, 10L, false);
        }

        getContext().registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerGPSProvider();

        // Matched by unregister in onDetachedFromWindow; EventBus throws on a second register of
        // the same subscriber, so attach and detach must alternate.
        EventBus.getDefault().register(this);
    }

    /**
     * Creates and registers the providers-changed receiver only while the field is null;
     * onDetachedFromWindow nulls it, so the next attach registers again.
     */
    private void registerGPSProvider() {
        if (mGpsSwitchStateReceiver == null) {
            mGpsSwitchStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context ignoredContext, final Intent intent) {
                    // Any location provider change restarts scanning when the tab is resumed,
                    // scanning or clock-out beacons are enabled and Bluetooth is on.
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        if (isTabResumed && (isBeaconScanningEnabled || isBeaconClockOutEnabled)) {
                            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                showBeaconScanProgress();
                                initBeaconApiHelper();
                            }
                        }
                    }
                }
            };

            getContext().registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregisterReceiver throws for a receiver that is not registered; the catch absorbs it,
        // and because both calls share one try, a failure on the first skips the second.
        try {
            getContext().unregisterReceiver(bluetoothStateReceiver);
            getContext().unregisterReceiver(mGpsSwitchStateReceiver);
            mGpsSwitchStateReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isBeaconScanningEnabled || isBeaconClockOutEnabled || isBeaconOptional) {
            BeaconApiHelper.Companion.getInstance().stopBeaconScanning(getContext());
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by the host when the tab is paused: scanning stops unless the pause comes from
     * opening a shift.
     */
    public void onMyShiftTabPaused() {
        Log.d(TAG, "on shift paused");
        isTabResumed = false;
        if ((isBeaconScanningEnabled || isBeaconClockOutEnabled || isBeaconOptional)) {
            if (!isShiftItemClicked) {
                BeaconApiHelper.Companion.getInstance().stopBeaconScanning(getContext());
            }
        }
    }

    /**
     * Called by the host on tab resume. On the first resume after a pause it restarts beacon
     * scanning when Bluetooth and both location providers are on, then downloads the configured ML
     * model, showing the progress overlay while it loads.
     */
    public void onMyShiftTabResumed() {
        Log.d("ShiftListView", pageType + " resumed");
        if (isShiftItemClicked) {
            isShiftItemClicked = false;
        }
        // isTabResumed keeps repeated resume calls from restarting scanning; it is set true even
        // when scanning is skipped.
        if (!isTabResumed) {
            Log.d(TAG, "on shift resumed");
            if ((isBeaconScanningEnabled || isBeaconClockOutEnabled || isBeaconOptional)) {
                if (!isShiftItemClicked && bluetoothAdapter.isEnabled() && isLocationOn()) {
                    initBeaconApiHelper();
                    showBeaconScanProgress();
                }
            }
            isTabResumed = true;
        }
        // The model download is attempted on every resume while a model name is configured, not
        // only the first.
        if (this.mLmodelName != null && !this.mLmodelName.isEmpty()) {
            new AttendanceMLHelper().downloadModelWithCallback(getContext(), this.mLmodelName, new AttendanceMLHelper.ModelDownloadCallback() {
                @Override
                public void onDownloadStarted() {
                    findViewById(R.id.llProgress).setVisibility(VISIBLE);
                    findViewById(R.id.llProgress).setAlpha(0.9f);
                }

                @Override
                public void onFailed() {
                    if (NetworkUtils.isConnected(getContext())) {
                        showToast("Failed to download config");
                    } else {
                        showToast("Failed to download config. Please check your internet connection");
                    }
                    findViewById(R.id.llProgress).setVisibility(GONE);
                }

                @Override
                public void onSuccess() {
                    findViewById(R.id.llProgress).setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Location counts as on only when both the GPS and network providers are enabled; a missing
     * LocationManager counts as off.
     */
    private boolean isLocationOn() {

        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (lm != null) {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        return gps_enabled && network_enabled;
    }

    /**
     * Reacts to Bluetooth state changes: turning off detaches the helper and stops scans, off
     * clears shared beacon state, turning on shows a progress dialog, and on dismisses it and
     * restarts scanning when the tab is resumed, a beacon flag is set and location is on. The
     * default -1 matches no case.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        campedBeacon = null;
                        beaconsList.clear();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (isBeaconScanningEnabled || isBeaconClockOutEnabled || isBeaconOptional) {
                            BeaconApiHelper.Companion.getInstance().detachBeaconApiListener();
                            BeaconApiHelper.Companion.getInstance().stopBeaconScanning(getContext());
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        //start the scanning
                        hideBTonDialog();
                        Toast.makeText(getContext(), "Bluetooth turned on", Toast.LENGTH_SHORT).show();
                        if (isTabResumed && (isBeaconScanningEnabled || isBeaconClockOutEnabled || isBeaconOptional)) {
                            if (isLocationOn()) {
                                showBeaconScanProgress();
                                initBeaconApiHelper();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        showBTonProgress("Turning On bluetooth..");
                        break;
                }
            }
        }
    };


    /**
     * Dismissal errors are swallowed.
     */
    private void hideBTonDialog() {
        try {
            if (btOnProgress != null) {
                btOnProgress.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-cancelable dialog reused across calls, only when the context is an Activity that
     * is not finishing; a context that is not an Activity throws ClassCastException into the
     * catch.
     */
    private void showBTonProgress(String message) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                // The auto-hide timer starts before the dialog is shown, so it closes after seven
                // seconds even if Bluetooth never reports on.
                startBTonHandler();
                if (btOnProgress == null) {
                    btOnProgress = new ProgressDialog(getContext());
                }
                btOnProgress.setMessage(message);
                btOnProgress.setCancelable(false);
                btOnProgress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules dismissal of the Bluetooth dialog after 7000 ms on a newly created Handler.
     */
    private void startBTonHandler() {
        btOnHandler = new Handler();
        btOnRunnable = new Runnable() {
            @Override
            public void run() {
                hideBTonDialog();
                stopBTonHandler();
            }
        };
        btOnHandler.postDelayed(btOnRunnable, 7000L);
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending runnable of that handler.
     */
    private void stopBTonHandler() {
        if (btOnHandler != null) {
            btOnHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called on the seven-second timeout and on the first non-empty scan result.
     */
    private void hideProjectsProgressDialog() {
        try {
            if (beaconScanningProgressDialog != null) {
                beaconScanningProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * On API 31 (S) and above it only requests the Bluetooth scan and connect permissions when
     * missing and shows no dialog; below that it shows the scanning dialog, which closes on the
     * first non-empty scan or after seven seconds.
     */
    private void showBeaconScanProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        (Activity) getContext(),
                        new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                        1
                );
            }
        } else {
            try {
                if (!((Activity) getContext()).isFinishing()) {
                    startBeaconScanningHandler();
                    if (beaconScanningProgressDialog == null) {
                        beaconScanningProgressDialog = new ProgressDialog(getContext());
                    }
                    beaconScanningProgressDialog.setMessage(getContext().getString(R.string.beacon_scanning_wait));
                    beaconScanningProgressDialog.setCancelable(false);
                    beaconScanningProgressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules the scanning dialog's dismissal after 7000 ms on a newly created Handler.
     */
    private void startBeaconScanningHandler() {
        beacaonScanningHandler = new Handler();
        beaconScanningRunnable = new Runnable() {
            @Override
            public void run() {
                hideProjectsProgressDialog();
                stopBeaconScanningHandler();
            }
        };
        beacaonScanningHandler.postDelayed(beaconScanningRunnable, 7000L);
    }

    /**
     * Clears pending callbacks only once a runnable exists, that is after the dialog has been
     * shown at least once.
     */
    private void stopBeaconScanningHandler() {
        if (beaconScanningRunnable != null) {
            if (beacaonScanningHandler != null) {
                beacaonScanningHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Attaches this view to the shared BeaconApiHelper and starts it when permissions pass and a
     * beacon flag is set. Otherwise, if permissions are missing, it requests fine and coarse
     * location (code 2398) when they are absent and, on API 31 and above, shows an explanation
     * dialog and requests the Bluetooth permissions (code 1).
     */
    private void initBeaconApiHelper() {
        if (checkLocationPermissionWithoutRequest() && (isBeaconScanningEnabled || isBeaconClockOutEnabled || isBeaconOptional)) {
            mBeaconApiHelper = BeaconApiHelper.Companion.getInstance();
            mBeaconApiHelper.attachBeaconApiListener(ShiftsListView.this);
            try {
                // Initialisation errors are caught, leaving the list usable even when the helper
                // fails to start.
                mBeaconApiHelper.initBeaconStac(getContext(), false, false, false, 10L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!checkLocationPermissionWithoutRequest()) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) getContext(),
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            }, FINE_LOCATION_PERMISSION_REQUEST_CODE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.nearby_location_message));
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{
                                        Manifest.permission.BLUETOOTH_CONNECT,
                                        Manifest.permission.BLUETOOTH_SCAN
                                }, 1);
                    }
                }
            }
        }
    }

    /**
     * Returns whether the view is shown and its global visible rectangle overlaps the screen
     * bounds; a null or hidden view returns false. The view's context must be an Activity for the
     * screen size lookup.
     */
    public static boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, UIUtils.getScreenWidth((Activity) view.getContext()), UIUtils.getScreenHeight((Activity) view.getContext()));
        return actualPosition.intersect(screen);
    }

    /**
     * EventBus delivers ranged-beacon events on the main thread; the event's list replaces the
     * shared static one, and a non-empty list closes the scanning dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScannedBeaconList(RangedBeaconsEvent event) {
        beaconsList = event.getBeaconArrayList();
        if (beaconsList.size() > 0) hideProjectsProgressDialog();
    }

    /**
     * Smooth-scrolls to the first row dated today, comparing TimeUtils.msToDate strings, first in
     * the shift rows and then in the All Shifts rows; a match in the second list overrides the
     * first.
     */
    public void scrollToCurrentDay() {
        String date = TimeUtils.msToDate(Calendar.getInstance().getTimeInMillis());
        Log.d(TAG, "scrolltocurrentday" + pageType);

        int pos = -1;
        try {
            for (int i = 1; i < shiftListItems.size(); i++) {
                if (date.equals(TimeUtils.msToDate(shiftListItems.get(i).getStartTime()))) {
                    pos = i;
                    break;
                }
            }

            if (pos != -1) {
                LinearSmoothScroller halfwayToOutlierScroller = new LinearSmoothScroller(getContext()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return -1;
                    }
                };
                halfwayToOutlierScroller.setTargetPosition(pos);
                if (llm != null) {
                    llm.startSmoothScroll(halfwayToOutlierScroller);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mShiftDetailUserListItems != null) {
                for (int i = 1; i < mShiftDetailUserListItems.size(); i++) {
                    if (date.equals(TimeUtils.msToDate(mShiftDetailUserListItems.get(i).getStartTime()))) {
                        pos = i;
                        break;
                    }
                }
            }

            // pos may still hold the match found in the shift list above
            if (pos != -1) {
                LinearSmoothScroller halfwayToOutlierScroller = new LinearSmoothScroller(getContext()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return -1;
                    }
                };
                halfwayToOutlierScroller.setTargetPosition(pos);
                if (llm != null) {
                    llm.startSmoothScroll(halfwayToOutlierScroller);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the user search in single-select kiosk mode for My Shifts or Open Shifts, tagged with
     * that page's request code; other page types start nothing. Without a network connection only
     * a toast is shown.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.select_user_icon_iv || view.getId() == R.id.llSelectUser) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                Intent intent = new Intent(getContext(), UserSearchActivity.class);
                intent.putExtra("singleSelect", true);
                intent.putExtra("isKiosk", true);
                if (pageType.equalsIgnoreCase(ShiftTypes.MY_SHIFTS)) {
                    ((Activity) getContext()).startActivityForResult(intent, MY_SHIFT_KIOSK_RC);

                } else if (pageType.equalsIgnoreCase(ShiftTypes.OPEN_SHIFTS)) {
                    ((Activity) getContext()).startActivityForResult(intent, OPEN_SHIFT_KIOSK_RC);
                }
            } else {
                showToast(getContext().getString(R.string.please_connect_try_again));
            }
        }
    }
}
