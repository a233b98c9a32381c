/*
 * Shows every user entry scheduled on one day at one location as a live list, and lets an admin
 * edit or remove an entry. The list fills only once setShiftItem is called. That method attaches
 * childListener to the day nodes before, on and after the chosen day. Each database event rebuilds
 * ShiftDetailUserListItem objects into the shared mShiftDetailUserListItems, keeping only those
 * whose start time falls on selectedDate. setUserInAdapter then sorts that list, recounts users on
 * shift and on leave, and hands it to ShiftUserListAdapter, which the search box filters. Tapping
 * an item opens a bottom sheet that launches an edit screen for result or deletes the entry after
 * a clock-in check; the view assumes its context is an AppCompatActivity and detaches its
 * listeners when it leaves the window.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.detailview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import bottomsheet.ActionBottomSheetDialog;

import snap.CalendarDay;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.editShiftAttendance.EditShiftAttendanceActivity;
import com.renrirel.knownuggetssdk.activities.shiftSchedule.CreateShiftActivity;
import com.renrirel.knownuggetssdk.bus.events.AllShiftDetailEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftDetailUserListItem;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;
import com.renrirel.knownuggetssdk.views.shiftSchedule.createShift.CreateShiftHelper;
import com.renrirel.knownuggetssdk.views.shiftSchedule.createShift.CreateShiftView;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftUserListAdapter;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the item click listener for its own adapter, so taps on rows come back to
 * onShiftItemClicked and activity results come back to onActivityResult.
 */
public class AllShiftDetailView extends LinearLayout implements ShiftUserListAdapter.ShiftListItemClickListener {

    /**
     * Request code used for both the edit-shift and the edit-attendance screens, so
     * onActivityResult cannot tell which of the two returned.
     */
    private static int ALL_SHIFT_EDIT_RC = 801;

    private ShiftUserListAdapter mShiftDetailAdapter;
    private ArrayList<ShiftDetailUserListItem> mShiftDetailUserListItems = new ArrayList<>();
    /**
     * Day key of the selected item, stamped onto every list item built from database events and
     * used later to build shift keys and to look up the stored shift.
     */
    private String mDate;
    /**
     * Location id of the selected item, stamped onto every list item so that delete and edit can
     * rebuild keys and look up location names.
     */
    private String mLocationId;
    /**
     * Read once in init and only compared against fixed thresholds in onShiftItemClicked to decide
     * which actions an admin sees.
     */
    long rosterFlags;
    User currentUser;

    Calendar startCalendar;
    Calendar endCalendar;

    long currentTime;

    private RecyclerView mShiftUserRecyclerView;
    private Toolbar toolbar;
    private TextView mTvShiftLocation;
    private TextView mTvShiftDate;
    private TextView mTvShiftCount;
    private TextView mTvLeaveCount;
    private LinearLayout mLLSort;
    private EditText etFilter;
    private ImageView mIvClear;
    private TextView tvPageName;
    /**
     * Day key in the same yyyyMMdd form that getDateFromTimeStamp returns; an entry is listed only
     * when its start time formats to this key. It stays empty until setShiftItem runs.
     */
    String selectedDate = "";
    private ProgressDialog progressBar;
    private boolean isFetchDeviceTime = false;
    /**
     * Elapsed-realtime stamp of the last tap that opened the bottom sheet, used to ignore taps
     * within two seconds of it.
     */
    private long mLastClickTime = 0;
    /**
     * User name to shift id, and below it user name to leave id; the sizes of these maps are the
     * on-shift and on-leave counts shown in the header.
     */
    private HashMap<String, String> uniqueUserShiftMap = new HashMap<>();
    private HashMap<String, String> uniqueUserLeaveMap = new HashMap<>();
    /**
     * Day nodes that childListener is attached to, so it can be taken off again.
     */
    private ArrayList<DatabaseReference> mDayRefs = new ArrayList<>();


    /**
     * All three constructors run the same init, so the view works whether it is built in code or
     * inflated from XML.
     */
    public AllShiftDetailView(Context context) {
        super(context);
        init(context);
    }

    public AllShiftDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AllShiftDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: the layout is inflated into this view first, initViews needs those
     * children, and setShiftUserRecyclerView needs the recycler view that initViews found. The
     * search listeners are attached before the adapter exists, which is why they check it for
     * null.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.view_all_shift_detail, this, true);
        rosterFlags = DataUtils.getRoster(getContext());
        currentUser = DataUtils.getUser(getContext());
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        initViews(view);
        setToolbar();
        setShiftUserRecyclerView();
        fetchPreference();
    }


    /**
     * Finds the child views of the inflated layout and wires the search box, the clear icon and
     * the sort button; all later methods assume these fields are set.
     */
    private void initViews(final View view) {
        mShiftUserRecyclerView = view.findViewById(AppResources.id.all_shift_detail_rv);
        toolbar = view.findViewById(AppResources.id.toolbar);
        mTvShiftLocation = view.findViewById(AppResources.id.tvShiftLocation);
        mTvShiftDate = view.findViewById(AppResources.id.tvShiftDate);
        mTvShiftCount = view.findViewById(AppResources.id.tvOnShiftCount);
        mTvLeaveCount = view.findViewById(AppResources.id.tvOnLeaveCount);
        mLLSort = view.findViewById(AppResources.id.llSort);
        etFilter = view.findViewById(AppResources.id.etSearch);
        mIvClear = view.findViewById(AppResources.id.ivClear);
        tvPageName = view.findViewById(AppResources.id.tvPageName);
        setViewListeners();
        // The sort button opens a popup menu anchored to itself, whose choices reorder the current
        // list.
        mLLSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        ColorUtil.setToolbarTitleColor(getContext(), tvPageName);
    }

    /**
     * Each menu id maps to one sort key passed to sortAllShifts; an unknown id returns false so
     * the menu handles the click as unconsumed.
     */
    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.getMenuInflater().inflate(AppResources.menu.menu_all_shift, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == AppResources.id.all_shift_name) {
                    sortAllShifts("name");
                    return true;
                } else if (item.getItemId() == AppResources.id.all_shift_des) {
                    sortAllShifts("designation");
                    return true;
                } else if (item.getItemId() == AppResources.id.all_shift_dep) {
                    sortAllShifts("department");
                    return true;
                } else if (item.getItemId() == AppResources.id.all_shift_type) {
                    sortAllShifts("shiftName");
                    return true;
                } else if (item.getItemId() == AppResources.id.all_shift_job_type) {
                    sortAllShifts("jobType");
                    return true;
                } else {
                    return false;
                }
            }
        });

        popup.show();
    }

    /**
     * Sorts the shared list in place with the comparator for the chosen key and pushes it back to
     * the adapter. An unmatched key leaves the order as it is but still refreshes the adapter. A
     * later database event re-sorts the list by name and start time in setUserInAdapter, so the
     * chosen order lasts only until the next update.
     */
    private void sortAllShifts(String type) {
        if (type == "name") {
            Collections.sort(mShiftDetailUserListItems, new UserNameListComparator());
        } else if (type == "designation") {
            Collections.sort(mShiftDetailUserListItems, new UserDesComparator());
        } else if (type == "department") {
            Collections.sort(mShiftDetailUserListItems, new UserDepComparator());
        } else if (type == "shiftName") {
            Collections.sort(mShiftDetailUserListItems, new UserShiftNameComparator());
        } else if (type == "jobType") {
            Collections.sort(mShiftDetailUserListItems, new UserJobTypeComparator());
        }
        // The adapter is given the list again after sorting so its own view of the items matches
        // the new order before the redraw.
        mShiftDetailAdapter.setShiftDetailUserListItems(mShiftDetailUserListItems, false, true, AllShiftDetailView.this);
        mShiftDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Casts the view's context, so it throws ClassCastException when the view is hosted outside an
     * AppCompatActivity; most callers wrap it in try/catch for that reason.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Makes the layout's toolbar the activity's action bar with an up arrow that finishes the
     * activity, and keeps the soft keyboard hidden on entry. Any failure, including a context that
     * is not an AppCompatActivity, is printed and the view goes on without a toolbar.
     */
    private void setToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            // SOFT_INPUT_STATE_HIDDEN stops the keyboard from opening for the search field when
            // the screen appears.
            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is created only once and reused, so calling this again just re-attaches it; it
     * starts with the shared list, which is empty until database events arrive.
     */
    private void setShiftUserRecyclerView() {
        mShiftUserRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (mShiftDetailAdapter == null) {
            mShiftDetailAdapter = new ShiftUserListAdapter();
        }
        mShiftUserRecyclerView.setAdapter(mShiftDetailAdapter);
        mShiftDetailAdapter.setShiftDetailUserListItems(mShiftDetailUserListItems, false, true, AllShiftDetailView.this);
    }

    /**
     * Listens to one day-and-location node, where each child snapshot is a slot and each child of
     * a slot is one user's entry. Every event turns entries into list items that carry the slot
     * key, the entry key and the current mLocationId and mDate. Missing string fields become empty
     * strings and missing times become zero, so comparators and key builders never see null names.
     */
    ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            // Each child of the slot snapshot is one user entry; its key becomes the item key and
            // later serves as the user id sent to the attendance screen.
            for (DataSnapshot ds : snapshot.getChildren()) {
                HashMap<String, Object> shiftMap = (HashMap<String, Object>) ds.getValue();
                if (shiftMap != null) {
                    ShiftDetailUserListItem shiftDetailUserListItem = new ShiftDetailUserListItem();
                    shiftDetailUserListItem.setKey(ds.getKey());
                    // The slot id comes from the parent snapshot, so key plus slot id identifies
                    // an entry across the three day nodes this listener watches.
                    shiftDetailUserListItem.setSlotId(snapshot.getKey());
                    shiftDetailUserListItem.setLocationId(mLocationId);
                    shiftDetailUserListItem.setDay(mDate);
                    // A missing roles value becomes an empty list rather than null.
                    shiftDetailUserListItem.setRoles(shiftMap.get("roles") == null ? new ArrayList<>() : (ArrayList) shiftMap.get("roles"));
                    shiftDetailUserListItem.setAvatar(shiftMap.get("avatar") == null ? "" : (String) shiftMap.get("avatar"));
                    shiftDetailUserListItem.setShiftId(shiftMap.get("shiftId") == null ? "" : (String) shiftMap.get("shiftId"));
                    shiftDetailUserListItem.setUserName(shiftMap.get("userName") == null ? "" : (String) shiftMap.get("userName"));
                    shiftDetailUserListItem.setClockIn(shiftMap.get("clockIn") == null ? 0 : (long) shiftMap.get("clockIn"));
                    shiftDetailUserListItem.setClockOut(shiftMap.get("clockOut") == null ? 0 : (long) shiftMap.get("clockOut"));
                    shiftDetailUserListItem.setEndTime(shiftMap.get("endTime") == null ? 0 : (long) shiftMap.get("endTime"));
                    shiftDetailUserListItem.setStartTime(shiftMap.get("startTime") == null ? 0 : (long) shiftMap.get("startTime"));
                    shiftDetailUserListItem.setLeaveType(shiftMap.get("leaveType") == null ? "" : (String) shiftMap.get("leaveType"));
                    shiftDetailUserListItem.setHalfDayLeaveType(shiftMap.get("hDLT") == null ? "" : (String) shiftMap.get("hDLT"));
                    shiftDetailUserListItem.setLeaveId(shiftMap.get("leaveTypeId") == null ? "" : (String) shiftMap.get("leaveTypeId"));
                    shiftDetailUserListItem.setsN(shiftMap.get("sN") == null ? "" : (String) shiftMap.get("sN"));
                    shiftDetailUserListItem.setjN(shiftMap.get("jN") == null ? "" : (String) shiftMap.get("jN"));
                    shiftDetailUserListItem.setDep(shiftMap.get("dep") == null ? "" : (String) shiftMap.get("dep"));
                    shiftDetailUserListItem.setDes(shiftMap.get("des") == null ? "" : (String) shiftMap.get("des"));

                    // Only entries that start on the selected day are listed, even though three
                    // day nodes are watched. contains skips an item the list already holds by the
                    // item class's equals, which prevents duplicates when the same slot is
                    // reported twice.
                    if (selectedDate.equals(getDateFromTimeStamp(shiftDetailUserListItem.getStartTime())) && !mShiftDetailUserListItems.contains(shiftDetailUserListItem)) {
                        mShiftDetailUserListItems.add(shiftDetailUserListItem);
                    }
                }
                // The refresh runs once per entry inside the loop, so a slot with several entries
                // re-sorts and recounts several times, and a slot with no entries does not refresh
                // the view at all.
                setUserInAdapter();
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            for (DataSnapshot ds : snapshot.getChildren()) {
                HashMap<String, Object> shiftMap = (HashMap<String, Object>) ds.getValue();
                if (shiftMap != null) {
                    ShiftDetailUserListItem shiftDetailUserListItem = new ShiftDetailUserListItem();
                    shiftDetailUserListItem.setKey(ds.getKey());
                    shiftDetailUserListItem.setSlotId(snapshot.getKey());
                    shiftDetailUserListItem.setLocationId(mLocationId);
                    shiftDetailUserListItem.setDay(mDate);
                    shiftDetailUserListItem.setAvatar(shiftMap.get("avatar") == null ? "" : (String) shiftMap.get("avatar"));
                    shiftDetailUserListItem.setUserName(shiftMap.get("userName") == null ? "" : (String) shiftMap.get("userName"));
                    shiftDetailUserListItem.setRoles(shiftMap.get("roles") == null ? new ArrayList<>() : (ArrayList) shiftMap.get("roles"));
                    shiftDetailUserListItem.setSlotId(snapshot.getKey());
                    shiftDetailUserListItem.setShiftId(shiftMap.get("shiftId") == null ? "" : (String) shiftMap.get("shiftId"));
                    shiftDetailUserListItem.setClockIn(shiftMap.get("clockIn") == null ? 0 : (long) shiftMap.get("clockIn"));
                    shiftDetailUserListItem.setClockOut(shiftMap.get("clockOut") == null ? 0 : (long) shiftMap.get("clockOut"));
                    shiftDetailUserListItem.setEndTime(shiftMap.get("endTime") == null ? 0 : (long) shiftMap.get("endTime"));
                    shiftDetailUserListItem.setStartTime(shiftMap.get("startTime") == null ? 0 : (long) shiftMap.get("startTime"));
                    shiftDetailUserListItem.setLeaveType(shiftMap.get("leaveType") == null ? "" : (String) shiftMap.get("leaveType"));
                    shiftDetailUserListItem.setHalfDayLeaveType(shiftMap.get("hDLT") == null ? "" : (String) shiftMap.get("hDLT"));
                    shiftDetailUserListItem.setLeaveId(shiftMap.get("leaveTypeId") == null ? "" : (String) shiftMap.get("leaveTypeId"));
                    shiftDetailUserListItem.setsN(shiftMap.get("sN") == null ? "" : (String) shiftMap.get("sN"));
                    shiftDetailUserListItem.setjN(shiftMap.get("jN") == null ? "" : (String) shiftMap.get("jN"));
                    shiftDetailUserListItem.setDep(shiftMap.get("dep") == null ? "" : (String) shiftMap.get("dep"));
                    shiftDetailUserListItem.setDes(shiftMap.get("des") == null ? "" : (String) shiftMap.get("des"));

                    // Changed entries are matched to listed ones by key and slot id. A match is
                    // replaced in place; otherwise the entry is appended.
                    if (selectedDate.equals(getDateFromTimeStamp(shiftDetailUserListItem.getStartTime()))) {
                        // getIndex is looked up again for set because the list is not changed
                        // between the two calls, so both lookups return the same position.
                        if (getIndex(shiftDetailUserListItem) == -1) {
                            mShiftDetailUserListItems.add(shiftDetailUserListItem);
                        } else {
                            mShiftDetailUserListItems.set(getIndex(shiftDetailUserListItem), shiftDetailUserListItem);
                        }
                    }
                }
                setUserInAdapter();
            }
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            // Each entry of the removed slot is matched by key and slot id, and only entries that
            // start on selectedDate are taken out, as only those were listed.
            HashMap<String, Object> shiftMap = (HashMap<String, Object>) snapshot.getValue();
            if (shiftMap != null) {
                for (DataSnapshot ds : snapshot.getChildren()) {
                    HashMap<String, Object> userMap = (HashMap<String, Object>) ds.getValue();
                    if (userMap != null && selectedDate.equals(getDateFromTimeStamp(userMap.get("startTime") == null ? 0 : (long) userMap.get("startTime")))) {
                        ShiftDetailUserListItem removedItem = new ShiftDetailUserListItem();
                        removedItem.setKey(ds.getKey());
                        removedItem.setSlotId(snapshot.getKey());
                        int index = getIndex(removedItem);
                        if (index != -1) {
                            mShiftDetailUserListItems.remove(index);
                        }
                    }
                }
                setUserInAdapter();
            }
        }

        // Moves are ignored because setUserInAdapter imposes its own order after every change.
        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

        }

        // A cancelled listener leaves the current list and counts as they were; no message is
        // shown.
        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    private int getIndex(ShiftDetailUserListItem shiftDetailUserListItem) {
        // Matches on key and slot id, and returns the first hit. An argument without a key or
        // slot id is never matched.
        if (mShiftDetailUserListItems != null && shiftDetailUserListItem != null && shiftDetailUserListItem.getKey() != null) {
            for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
                if (mShiftDetailUserListItems.get(i).getKey().equals(shiftDetailUserListItem.getKey()) && shiftDetailUserListItem.getSlotId() != null && shiftDetailUserListItem.getSlotId().equals(mShiftDetailUserListItems.get(i).getSlotId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removes only the first listed item whose slot id equals slotId and refreshes the adapter,
     * but does not recount shifts and leaves. slotId must be non-null, since it is the receiver of
     * equals.
     */
    private void removeUser(String slotId) {
        int index = -1;
        for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
            if (slotId.equals(mShiftDetailUserListItems.get(i).getSlotId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            mShiftDetailUserListItems.remove(index);
            if (mShiftDetailAdapter != null) {
                mShiftDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs after each database change: it sorts the shared list by user name and start time,
     * rebuilds the two count maps, writes their sizes to the header and hands the list to the
     * adapter. Nothing happens before the adapter exists.
     */
    private void setUserInAdapter() {
        if (mShiftDetailAdapter != null) {
            // This default order replaces any order chosen from the sort menu each time an event
            // arrives.
            Collections.sort(mShiftDetailUserListItems, new AllShiftDetailView.UserDetailListComparator());
            setShiftLeaveCount();
            mTvShiftCount.setText("" + uniqueUserShiftMap.size());
            mTvLeaveCount.setText("" + uniqueUserLeaveMap.size());
            mShiftDetailAdapter.setShiftDetailUserListItems(mShiftDetailUserListItems, false, true, AllShiftDetailView.this);
            mShiftDetailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keys are user names, so a user with several items counts once per map. An item with a leave
     * id counts as leave even if it also has a shift id. A user with one leave item and one shift
     * item appears in both counts. The maps are rebuilt from the list on each call.
     */
    private void setShiftLeaveCount() {
        // Both maps are cleared first so that entries removed from the list stop counting; without
        // this the counts would only ever grow.
        uniqueUserShiftMap.clear();
        uniqueUserLeaveMap.clear();
        if (mShiftDetailUserListItems != null) {
            for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
                ShiftDetailUserListItem shiftDetailUserListItem = mShiftDetailUserListItems.get(i);
                if (shiftDetailUserListItem.getLeaveId() != null && !shiftDetailUserListItem.getLeaveId().isEmpty()) {
                    uniqueUserLeaveMap.put(shiftDetailUserListItem.getUserName(), shiftDetailUserListItem.getLeaveId());
                } else if (shiftDetailUserListItem.getShiftId() != null && !shiftDetailUserListItem.getShiftId().isEmpty()) {
                    uniqueUserShiftMap.put(shiftDetailUserListItem.getUserName(), shiftDetailUserListItem.getShiftId());
                }
            }
        }
    }

    /**
     * Compares names ignoring case, and two empty names never count as the same user. For example
     * "ann" and "ANN" match, while "" and "" do not. A null name would throw.
     */
    private boolean isSameUser(ShiftDetailUserListItem e1, ShiftDetailUserListItem e2) {
        String userName1 = e1.getUserName();
        String userName2 = e2.getUserName();
        if (!userName1.equalsIgnoreCase("") && !userName2.equalsIgnoreCase("")) {
            return userName1.equalsIgnoreCase(userName2);
        }
        return false;
    }

    /**
     * Orders by user name with String.compareTo, which is case-sensitive, so "Zed" sorts before
     * "amy". Items with the same name are ordered by start time ascending: start times 500 and
     * 1000 for one name put the 500 entry first.
     */
    private class UserDetailListComparator implements Comparator<ShiftDetailUserListItem> {
        @Override
        public int compare(ShiftDetailUserListItem e1, ShiftDetailUserListItem e2) {
            if (e1.getUserName().compareTo(e2.getUserName()) == 0) {
                if (e1.getStartTime() > e2.getStartTime()) {
                    return 1;
                } else if (e1.getStartTime() < e2.getStartTime()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return e1.getUserName().compareTo(e2.getUserName());
            }
        }
    }

    /**
     * The menu comparators each compare one string field with case-sensitive compareTo. They are
     * safe against null because the listener stores empty strings for missing fields, and empty
     * values sort first.
     */
    private class UserNameListComparator implements Comparator<ShiftDetailUserListItem> {
        @Override
        public int compare(ShiftDetailUserListItem e1, ShiftDetailUserListItem e2) {
            return e1.getUserName().compareTo(e2.getUserName());
        }
    }

    private class UserDesComparator implements Comparator<ShiftDetailUserListItem> {
        @Override
        public int compare(ShiftDetailUserListItem e1, ShiftDetailUserListItem e2) {
            return e1.getDes().compareTo(e2.getDes());
        }
    }

    private class UserDepComparator implements Comparator<ShiftDetailUserListItem> {
        @Override
        public int compare(ShiftDetailUserListItem e1, ShiftDetailUserListItem e2) {
            return e1.getDep().compareTo(e2.getDep());
        }
    }

    private class UserShiftNameComparator implements Comparator<ShiftDetailUserListItem> {
        @Override
        public int compare(ShiftDetailUserListItem e1, ShiftDetailUserListItem e2) {
            return e1.getsN().compareTo(e2.getsN());
        }
    }

    private class UserJobTypeComparator implements Comparator<ShiftDetailUserListItem> {
        @Override
        public int compare(ShiftDetailUserListItem e1, ShiftDetailUserListItem e2) {
            return e1.getjN().compareTo(e2.getjN());
        }
    }


    /**
     * Watches <org>/shifts/daily-user-updates/<day>/<locationId> under the database root from
     * Helper.clientOrgRef, and records the reference so it can be detached later. The organization
     * comes from stored data and must be non-null for child() to accept it.
     */
    private void setShiftDetailUserListener(String day, String locationId) {
        String organization = DataUtils.getOrganization(getContext());
        DatabaseReference dayRef = Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("daily-user-updates").child(day).child(locationId);
        // Set again on each resume: the listener attached before is taken off first, or every user is listed once more.
        dayRef.removeEventListener(childListener);
        dayRef.addChildEventListener(childListener);
        // Every attached reference is kept so that removeShiftDetailUserListeners can detach them
        // all; setShiftItem adds three per call.
        mDayRefs.add(dayRef);
    }

    /**
     * Detaches childListener from every recorded day node and forgets them, so no further events
     * change the list. It is called on detach and before a new item is set.
     */
    private void removeShiftDetailUserListeners() {
        for (DatabaseReference dayRef : mDayRefs) {
            dayRef.removeEventListener(childListener);
        }
        mDayRefs.clear();
    }

    /**
     * After the view leaves the window it gets no more updates, and a reattached view stays frozen
     * until setShiftItem is called again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeShiftDetailUserListeners();
    }


    /**
     * Switches the view to one day and location: old listeners are detached and the list cleared
     * before new ones attach, otherwise entries from the previous item would stay or arrive twice.
     * The previous and next day nodes are watched too, since an entry filed under a neighbouring
     * day can start on the selected day. The fields read by childListener are assigned right after
     * the listeners are attached.
     */
    public void setShiftItem(AllShiftItem shiftItem) {
        removeShiftDetailUserListeners();
        if (mShiftDetailUserListItems != null) {
            mShiftDetailUserListItems.clear();
        }
        // getPreviousDateString with true gives the day before and with false the day after, so
        // these two lines plus the next cover three consecutive day keys.
        setShiftDetailUserListener(getPreviousDateString(shiftItem.getDateMS(), true), shiftItem.getLocationId());
        setShiftDetailUserListener(getPreviousDateString(shiftItem.getDateMS(), false), shiftItem.getLocationId());
        setShiftDetailUserListener(shiftItem.getDate(), shiftItem.getLocationId());
        // mLocationId, mDate and selectedDate are read inside childListener, so they must hold
        // this item's values by the time events for it are delivered.
        mLocationId = shiftItem.getLocationId();
        mDate = shiftItem.getDate();
        selectedDate = shiftItem.getDate();
        mTvShiftLocation.setText(shiftItem.getShiftLocation());
        mTvShiftDate.setText(TimeUtils.getFormattedDate(shiftItem.getDateMS(), "EEE, MMM d"));
    }

    // Returns the day key in the form yyyyMMdd
    public String getDateFromTimeStamp(long timeMilli) {

        // Formats with an English locale and the device's default time zone, so the day key
        // reflects local time. The pattern yields five dash-separated parts: full month name,
        // short weekday, year, two-digit month and two-digit day.
        Format formatter = new SimpleDateFormat("MMMM-EEE-yyyy-MM-dd", Locale.ENGLISH);
        CalendarDay calendarDay = new CalendarDay();

        String nueDate = formatter.format(timeMilli).toString();
        nueDate.split(" ");
        String[] parts = nueDate.split("-");

        // For a timestamp on the fifth of March the formatted text is
        // March-<weekday>-<year>-03-05. parts[2], parts[3] and parts[4] give the year, 03 and 05,
        // which are joined with no separator into the returned key.
        calendarDay.monthName = parts[0];
        calendarDay.dayOfMonth = parts[4];
        calendarDay.dayOfWeek = parts[1];
        calendarDay.year = parts[2];
        calendarDay.month = parts[3];
        nueDate = calendarDay.year + calendarDay.month + calendarDay.dayOfMonth;
        return nueDate;
    }

    /**
     * Shifts the timestamp by exactly 24 * 60 * 60 * 1000 = 86,400,000 ms in either direction
     * before formatting, so prev true gives the previous day's key and false the next day's key.
     * The product fits in an int, so the arithmetic does not overflow.
     */
    private String getPreviousDateString(long dateMS, boolean prev) {
        if (prev) {
            return getDateFromTimeStamp(dateMS - 24 * 60 * 60 * 1000);
        } else {
            return getDateFromTimeStamp(dateMS + 24 * 60 * 60 * 1000);
        }
    }


    /**
     * The sheet opens only for an admin whose flags value is at least 63; for anyone else a tap
     * does nothing. Edit and delete are always offered in that sheet. The attendance action is
     * added only when the item has no leave id or no leave type, the current time is after its end
     * time, and the flags value is exactly 65535. For example, an ended shift with no leave and
     * flags 127 shows the sheet without the attendance row.
     */
    @Override
    public void onShiftItemClicked(ShiftDetailUserListItem shiftDetailUserListItem, int position) {
        startCalendar.setTimeInMillis(
                shiftDetailUserListItem.getStartTime());
        endCalendar.setTimeInMillis(
                shiftDetailUserListItem.getEndTime());
        currentTime = new Date().getTime();
        Log.d("timeCheck", "cur" + currentTime);
        Log.d("timeCheck", "Time" + Calendar.getInstance().getTimeInMillis());

        if (currentUser != null && currentUser.isIsAdmin() && rosterFlags >= 63) {
            long curTime = new Date().getTime();
            boolean showEditAttendance = (shiftDetailUserListItem.getLeaveId().isEmpty() || shiftDetailUserListItem.getLeaveType().isEmpty()) && curTime > shiftDetailUserListItem.getEndTime() && rosterFlags == 65535;
            showBottomSheetDialog(shiftDetailUserListItem, true, showEditAttendance);
        }
    }

    /**
     * Refuses to open offline and shows a toast instead. It also ignores a tap within 2000 ms of
     * the last accepted one: with the last tap at 10,000 ms, a tap at 11,500 ms gives 1,500 < 2000
     * and returns. The stamp is stored before the dialog is built, so a failed build still blocks
     * taps for two seconds.
     */
    private void showBottomSheetDialog(final ShiftDetailUserListItem shiftDetailUserListItem, boolean showEditAndDelete, boolean showEditAttendance) {
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), AppResources.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        try {
            final ActionBottomSheetDialog bottomSheetDialog = new ActionBottomSheetDialog(getAppCompactActivity(), AppResources.style.BottomSheetDialogTheme);
            View sheetView = LayoutInflater.from(getContext()).inflate(AppResources.layout.dialog_shift_edit_delete, null);
            LinearLayout llEditShift = sheetView.findViewById(AppResources.id.llEditShift);
            LinearLayout llDeleteShift = sheetView.findViewById(AppResources.id.llDeleteShift);
            LinearLayout llEditShiftAttendance = sheetView.findViewById(AppResources.id.llEditShiftAttendance);
            TextView tvEditShift = sheetView.findViewById(AppResources.id.tvEditShift);
            TextView tvDelete = sheetView.findViewById(AppResources.id.tvDelete);
            LinearLayout llCancel = sheetView.findViewById(AppResources.id.llCancel);
            // The sheet layout holds rows for edit, delete and edit attendance; the flags hide the
            // rows that do not apply, and each visible row dismisses the sheet after starting its
            // action.
            if (!showEditAndDelete) {
                llEditShift.setVisibility(GONE);
                llDeleteShift.setVisibility(GONE);
            }
            if (!showEditAttendance) {
                llEditShiftAttendance.setVisibility(GONE);
            }
            llEditShift.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndStartEditShift(shiftDetailUserListItem);
                    bottomSheetDialog.dismiss();
                }
            });
            llDeleteShift.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteShift(shiftDetailUserListItem);
                    bottomSheetDialog.dismiss();
                }
            });
            llEditShiftAttendance.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndStartEditShiftAttendance(shiftDetailUserListItem);
                    bottomSheetDialog.dismiss();
                }
            });
            llCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                }
            });
            bottomSheetDialog.setContentView(sheetView);
            bottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Leave entries get a short message built from the leave type and user name and skip the
     * network lookup. Other entries need the location and slot names, which are fetched first; the
     * confirm dialog appears either way.
     */
    private void deleteShift(ShiftDetailUserListItem shiftDetailUserListItem) {
        if (shiftDetailUserListItem.getLeaveType() != null && !shiftDetailUserListItem.getLeaveType().isEmpty()) {
            showDeleteShiftDialog(shiftDetailUserListItem, shiftDetailUserListItem.getLeaveType() + " will be removed for " + shiftDetailUserListItem.getUserName());
            return;
        }
        fetchLocationForDeleteMessage(shiftDetailUserListItem);
    }

    /**
     * Reads the location node once to find the location name and the slot's name under its slots
     * map. Any missing id, missing organization, unexpected shape or cancelled read falls back to
     * empty names instead of blocking the dialog.
     */
    private void fetchLocationForDeleteMessage(final ShiftDetailUserListItem shiftDetailUserListItem) {
        String locationId = shiftDetailUserListItem.getLocationId();
        String organization = DataUtils.getOrganization(getContext());
        if (locationId == null || locationId.isEmpty() || organization == null || organization.isEmpty()) {
            showDeleteShiftDialog(shiftDetailUserListItem, buildDeleteShiftMessage(shiftDetailUserListItem, "", ""));
            return;
        }
        Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("locations").child(locationId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String locationName = "";
                        String slotName = "";
                        Object locationObj = snapshot.getValue();
                        // Each level is checked with instanceof before casting, so a value of
                        // another type leaves the name empty rather than throwing.
                        if (locationObj instanceof HashMap) {
                            HashMap locationMap = (HashMap) locationObj;
                            locationName = locationMap.get("name") instanceof String ? (String) locationMap.get("name") : "";
                            String slotId = shiftDetailUserListItem.getSlotId();
                            if (slotId != null && !slotId.isEmpty() && locationMap.get("slots") instanceof HashMap) {
                                Object slotObj = ((HashMap) locationMap.get("slots")).get(slotId);
                                if (slotObj instanceof HashMap) {
                                    HashMap slotMap = (HashMap) slotObj;
                                    slotName = slotMap.get("name") instanceof String ? (String) slotMap.get("name") : "";
                                }
                            }
                        }
                        showDeleteShiftDialog(shiftDetailUserListItem, buildDeleteShiftMessage(shiftDetailUserListItem, locationName, slotName));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        showDeleteShiftDialog(shiftDetailUserListItem, buildDeleteShiftMessage(shiftDetailUserListItem, "", ""));
                    }
                });
    }

    /**
     * With user <u>, slot <s> and location <l> the text reads "<u> will be removed from <s>(05 Mar
     * 09:00 AM - 05 Mar 05:00 PM), <l>". There is no space before the bracket, and with empty
     * names it reads "<u> will be removed from (…), ".
     */
    private String buildDeleteShiftMessage(ShiftDetailUserListItem shiftDetailUserListItem, String locationName, String slotName) {
        return shiftDetailUserListItem.getUserName() +
                " will be removed from " +
                slotName +
                "(" +
                TimeUtils.getFormattedDate(shiftDetailUserListItem.getStartTime(), "dd MMM hh:mm a") +
                " - " +
                TimeUtils.getFormattedDate(shiftDetailUserListItem.getEndTime(), "dd MMM hh:mm a") +
                "), " +
                locationName;
    }

    private void checkAndStartEditShift(final ShiftDetailUserListItem shiftDetailUserListItem) {
        startActivityToEditShift(shiftDetailUserListItem);
    }

    /**
     * Builds the stored shift key in the same three ways used for edit and delete. A non-empty
     * shift id is used as is. Otherwise the key is day-location-leaveId-key for leave and
     * day-location-slotId-key for the rest, so day D, location L, slot S and key K give "D-L-S-K".
     * The stored shift is then read to refuse the edit when the user has already clocked in.
     */
    private void checkAndStartEditShiftAttendance(final ShiftDetailUserListItem shiftDetailUserListItem) {
        final String shiftKey;
        if (shiftDetailUserListItem.getShiftId() != null && !shiftDetailUserListItem.getShiftId().isEmpty()) {
            shiftKey = shiftDetailUserListItem.getShiftId();
        } else if (shiftDetailUserListItem.getLeaveId() != null &&
                !shiftDetailUserListItem.getLeaveId().isEmpty()) {
            shiftKey = shiftDetailUserListItem.getDay() + "-" + shiftDetailUserListItem.getLocationId() + "-" + shiftDetailUserListItem.getLeaveId() + "-" + shiftDetailUserListItem.getKey();
        } else {
            shiftKey = shiftDetailUserListItem.getDay() + "-" + shiftDetailUserListItem.getLocationId() + "-" + shiftDetailUserListItem.getSlotId() + "-" + shiftDetailUserListItem.getKey();
        }
        // The edit screen opens whenever the lookup gives no map or the map has no true
        // isCheckedIn; getShiftObject never faults, so every path reaches one of the branches
        // below.
        getShiftObject(shiftDetailUserListItem.getDay(), shiftKey).continueWith(new Continuation<HashMap<String, Object>, Object>() {
            @Override
            public Object then(Task<HashMap<String, Object>> task) throws Exception {
                if (task.getResult() != null) {
                    HashMap<String, Object> result = task.getResult();
                    if (result != null) {
                        long clockin = 0;
                        String attInRefKey = null;
                        boolean isCheckedIn = false;
                        if (result.containsKey("clockin") && result.get("clockin") instanceof Long) {
                            clockin = (long) result.get("clockin");
                        }
                        if (result.containsKey("attInRefKey") && result.get("attInRefKey") instanceof String) {
                            attInRefKey = (String) result.get("attInRefKey");
                        }
                        if (result.containsKey("isCheckedIn") && result.get("isCheckedIn") instanceof Boolean) {
                            isCheckedIn = (boolean) result.get("isCheckedIn");
                        }
                        // Each field is used only when it has the expected type, so a malformed
                        // stored shift counts as not clocked in and the edit screen opens.
                        if (isCheckedIn) {
                            String userName = "User";
                            if (shiftDetailUserListItem.getUserName() != null) {
                                userName = shiftDetailUserListItem.getUserName();
                            }
                            String clockInTime = "";
                            if (clockin != 0) {
                                try {
                                    // The am/pm marker is upper-cased after formatting; a
                                    // formatting failure only drops the time from the message.
                                    clockInTime = " at " + DateFormat.format("hh:mm aaa, dd MMM yyy", clockin).toString().replace("am", "AM").replace("pm", "PM");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(AppResources.string.cannont_proceed),
                                    userName + " has already clocked in" + clockInTime + getContext().getString(AppResources.string.go_to_dashboard),
                                    false, false, null);
                        } else {
                            startActivityToEditShiftAttendance(shiftDetailUserListItem);
                        }
                    } else {
                        startActivityToEditShiftAttendance(shiftDetailUserListItem);
                    }
                } else {
                    startActivityToEditShiftAttendance(shiftDetailUserListItem);
                }
                return null;
            }
        });
    }

    /**
     * Starts CreateShiftActivity for result with the shift key built like the other key builders,
     * the item's day and an isLeave flag for leave entries. The result comes back to the host
     * activity under ALL_SHIFT_EDIT_RC.
     */
    private void startActivityToEditShift(ShiftDetailUserListItem sdul) {
        if (sdul != null) {
            final Intent createShiftIntent = new Intent(getContext(), CreateShiftActivity.class);
            final String shiftId;
            if (sdul.getShiftId() != null && !sdul.getShiftId().isEmpty()) {
                shiftId = sdul.getShiftId();
            } else if (sdul.getLeaveId() != null &&
                    !sdul.getLeaveId().isEmpty()) {
                shiftId = sdul.getDay() + "-" + sdul.getLocationId() + "-" + sdul.getLeaveId() + "-" + sdul.getKey();
                createShiftIntent.putExtra("isLeave", true);
            } else {
                shiftId = sdul.getDay() + "-" + sdul.getLocationId() + "-" + sdul.getSlotId() + "-" + sdul.getKey();
            }
            // isLeave is set whenever a leave id exists, including when a shift id was also
            // present and chosen as the key above.
            if (sdul.getLeaveId() != null && !sdul.getLeaveId().isEmpty()) {
                createShiftIntent.putExtra("isLeave", true);
            }
            createShiftIntent.putExtra("shiftId", shiftId);
            createShiftIntent.putExtra("shiftDay", sdul.getDay());
            getAppCompactActivity().startActivityForResult(createShiftIntent, ALL_SHIFT_EDIT_RC);
        }
    }

    /**
     * Starts EditShiftAttendanceActivity for result with the same shift key rule and isLeave flag
     * as startActivityToEditShift, plus the times, user and slot details the screen needs and
     * editAttendance set to true.
     */
    private void startActivityToEditShiftAttendance(ShiftDetailUserListItem sdul) {
        if (sdul != null) {
            final Intent editShiftAttendanceIntent = new Intent(getContext(), EditShiftAttendanceActivity.class);
            final String shiftId;
            if (sdul.getShiftId() != null && !sdul.getShiftId().isEmpty()) {
                shiftId = sdul.getShiftId();
            } else if (sdul.getLeaveId() != null &&
                    !sdul.getLeaveId().isEmpty()) {
                shiftId = sdul.getDay() + "-" + sdul.getLocationId() + "-" + sdul.getLeaveId() + "-" + sdul.getKey();
                editShiftAttendanceIntent.putExtra("isLeave", true);
            } else {
                shiftId = sdul.getDay() + "-" + sdul.getLocationId() + "-" + sdul.getSlotId() + "-" + sdul.getKey();
            }
            if (sdul.getLeaveId() != null && !sdul.getLeaveId().isEmpty()) {
                editShiftAttendanceIntent.putExtra("isLeave", true);
            }
            editShiftAttendanceIntent.putExtra("startTime", sdul.getStartTime());
            editShiftAttendanceIntent.putExtra("endTime", sdul.getEndTime());
            editShiftAttendanceIntent.putExtra("avatar", sdul.getAvatar());
            editShiftAttendanceIntent.putExtra("location", sdul.getLocation());
            editShiftAttendanceIntent.putExtra("locationId", sdul.getLocationId());
            editShiftAttendanceIntent.putExtra("slotId", sdul.getSlotId());
            editShiftAttendanceIntent.putExtra("userName", sdul.getUserName());
            // The item key, which is the entry's key under its slot, is sent as the user id.
            editShiftAttendanceIntent.putExtra("userId", sdul.getKey());
            editShiftAttendanceIntent.putExtra("shiftId", shiftId);
            editShiftAttendanceIntent.putExtra("editAttendance", true);
            editShiftAttendanceIntent.putExtra("shiftDay", sdul.getDay());
            getAppCompactActivity().startActivityForResult(editShiftAttendanceIntent, ALL_SHIFT_EDIT_RC);
        }
    }

    /**
     * Shows the confirm-removal dialog with the cancel and remove labels; the removal runs from
     * the onCancelClicked callback, while onOkClicked does nothing.
     */
    private void showDeleteShiftDialog(final ShiftDetailUserListItem shiftDetailUserListItem, String message) {
        AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(AppResources.string.confirm_removal), message,
                true, getContext().getString(AppResources.string.cancel),
                getContext().getString(AppResources.string.remove_user_shift), true, new AlertDialogHelper.OkCancelListener() {
            // Rebuilds the shift key, reads the stored shift and then deletes it through
            // CreateShiftHelper. A user found to be clocked in blocks the delete with a message
            // instead. The progress dialog is shown before the read and hidden when a result or a
            // block message arrives.
            @Override
            public void onCancelClicked() {
                final String shiftKey;
                if (shiftDetailUserListItem.getShiftId() != null && !shiftDetailUserListItem.getShiftId().isEmpty()) {
                    shiftKey = shiftDetailUserListItem.getShiftId();
                } else if (shiftDetailUserListItem.getLeaveId() != null && !shiftDetailUserListItem.getLeaveId().isEmpty()) {
                    shiftKey = shiftDetailUserListItem.getDay() + "-" + shiftDetailUserListItem.getLocationId() + "-" + shiftDetailUserListItem.getLeaveId() + "-" + shiftDetailUserListItem.getKey();
                } else {
                    shiftKey = shiftDetailUserListItem.getDay() + "-" + shiftDetailUserListItem.getLocationId() + "-" + shiftDetailUserListItem.getSlotId() + "-" + shiftDetailUserListItem.getKey();
                }
                // An empty day or key ends the action before any progress dialog is shown, so
                // nothing is left spinning.
                if (shiftDetailUserListItem.getDay() == null || shiftDetailUserListItem.getDay().isEmpty() || shiftKey == null || shiftKey.isEmpty()) {
                    return;
                }
                showProgress();
                getShiftObject(shiftDetailUserListItem.getDay(), shiftKey).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) throws Exception {
                        if (task.getResult() != null) {
                            HashMap<String, Object> result = task.getResult();
                            if (result != null) {
                                long clockin = 0;
                                String attInRefKey = null;
                                boolean isCheckedIn = false;
                                if (result.containsKey("clockin") && result.get("clockin") instanceof Long) {
                                    clockin = (long) result.get("clockin");
                                }
                                if (result.containsKey("attInRefKey") && result.get("attInRefKey") instanceof String) {
                                    attInRefKey = (String) result.get("attInRefKey");
                                }
                                if (result.containsKey("isCheckedIn") && result.get("isCheckedIn") instanceof Boolean) {
                                    isCheckedIn = (boolean) result.get("isCheckedIn");
                                }
                                // A clock-in recorded on the stored shift stops the delete here,
                                // and the user sees the time of the clock-in when one is known.
                                if (isCheckedIn) {
                                    hideProgress();
                                    String userName = "User";
                                    if (shiftDetailUserListItem.getUserName() != null) {
                                        userName = shiftDetailUserListItem.getUserName();
                                    }
                                    String clockInTime = "";
                                    if (clockin != 0) {
                                        try {
                                            clockInTime = " at " + DateFormat.format("hh:mm aaa, dd MMM yyy", clockin).toString().replace("am", "AM").replace("pm", "PM");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(AppResources.string.cannont_proceed),
                                            shiftDetailUserListItem.getUserName() + " has already clocked in" + clockInTime + getContext().getString(AppResources.string.go_to_dashboard),
                                            false, false, null);
                                } else {
                                    Toast.makeText(getContext(), "Deleting", Toast.LENGTH_SHORT).show();
                                    // Captured as a final copy so the response callback can still
                                    // show the clock-in time when the server refuses the delete.
                                    final long finalClockin = clockin;
                                    CreateShiftHelper.deleteShift(getContext(), shiftDetailUserListItem.getDay(), shiftKey, new CreateShiftView.CreateShiftViewListener() {
                                        @Override
                                        public void onSaved() {

                                        }

                                        @Override
                                        public void onEdited() {

                                        }

                                        @Override
                                        public void onRPCresponse(HashMap<String, Object> response, boolean isSuccess) {
                                            hideProgress();
                                            // A successful delete closes the whole host activity
                                            // and posts AllShiftDetailEvent(true) for other
                                            // listeners; the list itself is not updated here.
                                            if (isSuccess) {
                                                getAppCompactActivity().finish();
                                                EventBus.getDefault().post(new AllShiftDetailEvent(true));
                                            } else {
                                                // A failure that carries a non-empty result.errors
                                                // list is reported as an existing clock-in, using
                                                // the time read before the call. Any other failure
                                                // shows a generic error toast.
                                                if (response != null && response.containsKey("result") && response.get("result") instanceof HashMap) {
                                                    HashMap resultMap = (HashMap) response.get("result");
                                                    ArrayList errors = (ArrayList) resultMap.get("errors");
                                                    if (errors != null && errors.size() > 0) {
                                                        HashMap<String, Object> error = (HashMap<String, Object>) errors.get(0);
                                                        if (error != null) {
                                                            String clockInTime = "";
                                                            if (finalClockin != 0) {
                                                                try {
                                                                    clockInTime = " at " + DateFormat.format("hh:mm aaa, dd MMM yyy", finalClockin).toString().replace("am", "AM").replace("pm", "PM");
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(AppResources.string.cannont_proceed),
                                                                    shiftDetailUserListItem.getUserName() + " has already clocked in" + clockInTime + getContext().getString(AppResources.string.go_to_dashboard),
                                                                    false, false, null);
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(getContext(), AppResources.string.error, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // When no stored shift could be read, the delete is still sent and
                                // only a generic error is shown on failure.
                                Toast.makeText(getContext(), "Deleting", Toast.LENGTH_SHORT).show();
                                CreateShiftHelper.deleteShift(getContext(), shiftDetailUserListItem.getDay(), shiftKey, new CreateShiftView.CreateShiftViewListener() {
                                    @Override
                                    public void onSaved() {

                                    }

                                    @Override
                                    public void onEdited() {

                                    }

                                    @Override
                                    public void onRPCresponse(HashMap<String, Object> response, boolean isSuccess) {
                                        hideProgress();
                                        if (isSuccess) {
                                            getAppCompactActivity().finish();
                                            EventBus.getDefault().post(new AllShiftDetailEvent(true));
                                        } else {
                                            Toast.makeText(getContext(), AppResources.string.error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(getContext(), "Deleting", Toast.LENGTH_SHORT).show();
                            CreateShiftHelper.deleteShift(getContext(), shiftDetailUserListItem.getDay(), shiftKey, new CreateShiftView.CreateShiftViewListener() {
                                @Override
                                public void onSaved() {

                                }

                                @Override
                                public void onEdited() {

                                }

                                @Override
                                public void onRPCresponse(HashMap<String, Object> response, boolean isSuccess) {
                                    hideProgress();
                                    if (isSuccess) {
                                        getAppCompactActivity().finish();
                                        EventBus.getDefault().post(new AllShiftDetailEvent(true));
                                    } else {
                                        Toast.makeText(getContext(), AppResources.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        return null;
                    }
                });
            }

            // Does nothing; removal is wired to the other callback above.
            @Override
            public void onOkClicked() {

            }
        });
    }

    /**
     * Offers only an attendance edit: it reuses the edit/delete sheet layout, hides the delete row
     * and relabels the edit row. It has the same offline check as showBottomSheetDialog but no
     * double-tap guard.
     */
    private void showAttendanceEditBottomSheetDialog(final ShiftDetailUserListItem shiftDetailUserListItem) {
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), AppResources.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            final ActionBottomSheetDialog bottomSheetDialog = new ActionBottomSheetDialog(getAppCompactActivity(), AppResources.style.BottomSheetDialogTheme);
            View sheetView = LayoutInflater.from(getContext()).inflate(AppResources.layout.dialog_shift_edit_delete, null);
            LinearLayout llEditShift = sheetView.findViewById(AppResources.id.llEditShift);
            LinearLayout llDeleteShift = sheetView.findViewById(AppResources.id.llDeleteShift);
            llDeleteShift.setVisibility(GONE);
            TextView tvEditShift = sheetView.findViewById(AppResources.id.tvEditShift);
            LinearLayout llCancel = sheetView.findViewById(AppResources.id.llCancel);
            if (tvEditShift != null) {
                tvEditShift.setText(AppResources.string.edit_attendance);
            }
            llEditShift.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityToEditShiftAttendance(shiftDetailUserListItem);
                    bottomSheetDialog.dismiss();
                }
            });
            llCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.dismiss();
                }
            });
            bottomSheetDialog.setContentView(sheetView);
            bottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android does not deliver activity results to views, so this runs only if the host passes
     * them on. Any result code for ALL_SHIFT_EDIT_RC counts, including a cancelled edit. After a
     * one-second delay the host activity is finished and AllShiftDetailEvent(true) is posted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == ALL_SHIFT_EDIT_RC) {
            // new Handler() binds to the calling thread's looper, so this must be called on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                    EventBus.getDefault().post(new AllShiftDetailEvent(true));
                }
            }, 1000);
        }
    }

    /**
     * Finishes the host activity; a failure, such as a context that is not an AppCompatActivity,
     * is only printed.
     */
    public void onBackPressed() {
        try {
            getAppCompactActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the search box: the sort button gives way to the clear icon while text is present,
     * and the adapter filter receives the lower-cased query.
     */
    private void setViewListeners() {
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty here, so the sort button stays visible for
                // "  ".
                if (s.toString().trim().isEmpty()) {
                    mLLSort.setVisibility(VISIBLE);
                    mIvClear.setVisibility(GONE);
                } else {
                    mLLSort.setVisibility(INVISIBLE);
                    mIvClear.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mShiftDetailAdapter != null) {
                    // Non-blank text is filtered, and fully empty text resets the filter with "".
                    // Whitespace-only text such as "  " matches neither branch, so the previous
                    // filter stays in effect.
                    if (s.toString().length() > 0) {
                        if (!s.toString().trim().isEmpty()) {
                            mShiftDetailAdapter.getFilter().filter(s.toString().toLowerCase());
                        }
                    } else {
                        mShiftDetailAdapter.getFilter().filter(s.toString().toLowerCase());
                    }
                }
            }
        });
        etFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action re-applies a non-blank query and consumes the action;
                // other editor actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mShiftDetailAdapter != null) {
                        if (!etFilter.getText().toString().trim().isEmpty()) {
                            mShiftDetailAdapter.getFilter().filter(etFilter.getText().toString().toLowerCase());
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        mIvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged with length 0, which resets the
                // adapter filter and brings the sort button back.
                etFilter.setText("");
            }
        });
    }

    /**
     * Reads <org>/shifts/days/<day>/<shiftKey> once and completes the task with that node as a
     * map. A missing node, a value that cannot be cast, or a cancelled read all complete it with
     * null, so the task never faults and callers only need a null check.
     */
    private Task<HashMap<String, Object>> getShiftObject(String day, final String shiftKey) {
        String organization = DataUtils.getOrganization(getContext());
        final TaskCompletionSource<HashMap<String, Object>> taskSource = new TaskCompletionSource<>();
        Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("days").child(day).child(shiftKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    try {
                        HashMap<String, Object> dayShift = (HashMap<String, Object>) snapshot.getValue();
                        Log.d("shiftDayData", "" + dayShift);
                        // Bolts throws when setResult is called on a completed source, so every
                        // path checks before completing.
                        if (!taskSource.getTask().isCompleted()) {
                            taskSource.setResult(dayShift);
                        }
                    } catch (Exception e) {
                        if (!taskSource.getTask().isCompleted()) {
                            taskSource.setResult(null);
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (!taskSource.getTask().isCompleted()) {
                        taskSource.setResult(null);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setResult(null);
                }
            }
        });
        return taskSource.getTask();
    }

    /**
     * Reuses one non-cancelable progress dialog for every delete; a failure to show it, for
     * example after the window is gone, is only printed.
     */
    private void showProgress() {
        if (progressBar == null) {
            progressBar = new ProgressDialog(getContext());
        }
        progressBar.setMessage(getContext().getString(AppResources.string.please_wait));
        progressBar.setCancelable(false);
        try {
            progressBar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call before showProgress ever ran, since a null dialog is skipped.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }


    /**
     * Loads the mirrored preferences asynchronously once, during init.
     */
    private void fetchPreference() {
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWith(new Continuation<Preferences, Task<Void>>() {
            @Override
            public Task<Void> then(@NonNull Task<Preferences> task) throws Exception {
                // Only a successful, non-null result is applied; a cancelled or faulted load
                // leaves isFetchDeviceTime false.
                if ((!task.isCancelled()) && (!task.isFaulted()) && task.getResult() != null) {
                    onMirroredPreferencesSuccess(task.getResult());
                }
                return null;
            }
        });
    }

    /**
     * Stores the preference flag; it is read nowhere else in the code shown here.
     */
    private void onMirroredPreferencesSuccess(Preferences preferences) {
        isFetchDeviceTime = preferences.getIsFetchDeviceTime();
    }
}
