/*
 * Binds one shift to a list row and drives its attendance buttons. setItem picks one of three
 * layouts: a "no shift assigned" card, a leave card built from the shift map, or the shift details
 * with time range, slot name and location. For an assigned shift that is not an open shift, it
 * queries the user's latest attendance-cache entry in the Firebase database and stores it in a
 * static field shared by every holder. It then shows Start, End or neither. A click on the card
 * goes to the list listener, while Start and End replace the attendance views in the shared list
 * with a new one that runs check-in or check-out; permission results arrive through the event bus
 * while the row is attached.
 */
package com.renrirel.knownuggetssdk.adapters.shiftSchedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.bus.events.ShiftPermissionEvent;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftsListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShiftItemVH extends BaseVH implements View.OnClickListener {

    private String TAG = "ShiftItemVh";


    private String mUserId;
    private String shiftPageType;
    /**
     * When true, Start is withheld in the checked-out and no-event cases of
     * showOrHideMyShiftShiftButton; it does not affect End or the case where the user is checked
     * in to a different shift.
     */
    private boolean hideShiftAttendance;

    private ShiftListAdapter.ShiftListItemClickListener itemClickListener;
    private boolean showDay;
    private ShiftListItem shiftListItem;

    //views
    private TextView tvTime, tvDay, tvShiftName, tvLocation, tvLeaveType;
    private CardView cvShiftDetails;
    private LinearLayout mShiftDetailLayout;
    private LinearLayout mAttendanceButtonLayout;
    private Button mStartShiftBtn, mEndShiftBtn;
    /**
     * The attendance view created by this row's last Start or End click; permission results are
     * forwarded only to it.
     */
    private ShiftAttendance shiftAttendance;
    /**
     * Elapsed-realtime of the last accepted click, shared by the card and both buttons, so one
     * accepted click blocks all three for 2000 ms.
     */
    private long mLastClickTime = 0;


    /**
     * The query and its listener are kept together so a rebind can remove the previous listener
     * before attaching a new one.
     */
    private Query attendanceEventListenerQuery;
    private ValueEventListener attendanceValueEventListener;
    /**
     * Attendance views created by Start and End clicks, taken from the constructor;
     * removeShiftAttendanceInstance empties it of non-null views before each new view is added.
     */
    private ArrayList<ShiftAttendanceView> shiftAttendancesInstanceList;

    /**
     * Views are looked up and click listeners wired here, so setItem can run right after
     * construction. userId is both the path segment of the attendance-cache query and the value a
     * shift's user id must match for Start to show.
     */
    public ShiftItemVH(View itemView, ShiftListAdapter.ShiftListItemClickListener itemClickListener, boolean showDay, ArrayList<ShiftAttendanceView> shiftAttendancesInstanceList, String shiftPageType, boolean hideShiftAttendance, String userId) {
        super(itemView);
        this.itemClickListener = itemClickListener;
        this.showDay = showDay;
        this.shiftAttendancesInstanceList = shiftAttendancesInstanceList;
        this.shiftPageType = shiftPageType;
        this.hideShiftAttendance = hideShiftAttendance;
        this.mUserId = userId;
        Log.d(TAG, "" + mUserId);
        initViews(itemView);
    }

    /**
     * Static, so every holder reads and writes the same value, and whichever holder's listener
     * fired last decides what all rows see. Null means the cache had no entry for the user.
     */
    private static AttendanceEvent LAST_ATTENDANCE_EVENT;

    /**
     * Makes the card unclickable and restores it 2000 ms later, matching the click debounce
     * window. The Handler uses the calling thread's looper, and the hop through runOnUiThread
     * casts the context to Activity, so the holder must live in an Activity context.
     */
    private void disableCard() {
        if (cvShiftDetails != null) {
            cvShiftDetails.setClickable(false);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) getContext()).runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    enableCard();
                                }
                            });
                }
            }, 2000);
        }

    }

    private void enableCard() {
        if (cvShiftDetails != null) {
            cvShiftDetails.setClickable(true);
        }
    }

    private void initViews(View itemView) {

        tvDay = itemView.findViewById(R.id.tvDay);
        tvTime = itemView.findViewById(R.id.tvTime);
        tvShiftName = itemView.findViewById(R.id.tv_shift_name);
        tvLocation = itemView.findViewById(R.id.tvLocation);
        tvLeaveType = itemView.findViewById(R.id.tv_leave_type);
        cvShiftDetails = itemView.findViewById(R.id.cvShiftDetails);
        mAttendanceButtonLayout = itemView.findViewById(R.id.attendance_btn_layout);
        mStartShiftBtn = itemView.findViewById(R.id.btn_start_shift);
        mEndShiftBtn = itemView.findViewById(R.id.btn_end_shift);
        mShiftDetailLayout = itemView.findViewById(R.id.shiftDetailLayout);
        // The holder is the single click listener for the card and both buttons; onClick tells
        // them apart by view id.
        cvShiftDetails.setOnClickListener(this);
        mStartShiftBtn.setOnClickListener(this);
        mEndShiftBtn.setOnClickListener(this);
        // Each holder registers so that permission results posted as ShiftPermissionEvent reach
        // the attendance view it created. It is registered only while its row is attached, so a
        // discarded holder is not kept alive.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(ShiftItemVH.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(ShiftItemVH.this);
            }
        });
    }

    /**
     * Delivered on the main thread to every attached holder; holders that have not created an
     * attendance view ignore it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckInImageEvent(ShiftPermissionEvent event) {
        onRequestPermissionsDenied(event.getRequestCode(), event.getPermissions(), event.getGrantResults());
    }


    /**
     * Passes the permissions and grant results on as they are; the request code is not forwarded.
     */
    private void onRequestPermissionsDenied(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (shiftAttendance != null) {
            shiftAttendance.onDeniedPermissions(permissions, grantResults);
        }
    }

    /**
     * An attendance view that registers itself as its own callbacks. setCheckIn and setCheckOut
     * are empty, so nothing in this row changes when the view reports a check-in or check-out.
     */
    private class ShiftAttendance extends ShiftAttendanceView implements ShiftAttendanceView.ShiftAttendanceCallbacks {


        public ShiftAttendance(Context context) {
            super(context);
            setShiftAttendanceCallbacks((ShiftAttendanceView.ShiftAttendanceCallbacks) ShiftAttendance.this);
        }


        @Override
        public void setCheckIn() {
        }

        @Override
        public void setCheckOut() {

        }
    }

    @Override
    public void onClick(View v) {
        Log.d("shiftItemvh", "onclick start");
        // disableCard runs before the debounce test, so even an ignored click locks the card for
        // another 2000 ms.
        disableCard();
        // Example: with clicks at 10000 ms and 11500 ms elapsed, 11500 - 10000 = 1500 < 2000, so
        // the second click returns early and mLastClickTime stays 10000.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.cvShiftDetails) {
            onShiftCardItemCardClicked();
        } else if (v.getId() == R.id.btn_start_shift) {
            // Start acts only for a shift that is current today and has no leave text; otherwise
            // the button row is made invisible instead.
            if (isTodayShift() && leaveType(shiftListItem).isEmpty()) {
                // Detaches and drops earlier attendance views before creating the new one, so the
                // new view is the only non-null entry in the list afterwards.
                removeShiftAttendanceInstance();
                shiftAttendance = new ShiftAttendance(getContext());
                // The context must implement AttendanceViewPermCallbacks, or this cast throws
                // ClassCastException.
                shiftAttendance.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
                shiftAttendance.attach();
                shiftAttendancesInstanceList.add(shiftAttendance);
                // Passes the beacon state held statically by ShiftsListView and the cached last
                // attendance event, which may be null or belong to another shift.
                shiftAttendance.onCheckInBtnClicked(shiftListItem, ShiftsListView.beaconsList, ShiftsListView.campedBeacon, mUserId, LAST_ATTENDANCE_EVENT);
            } else {
                hideAttendanceLayout();
            }
            Log.d(TAG, "userId: " + mUserId);
        } else if (v.getId() == R.id.btn_end_shift) {
            // End skips the isTodayShift test that Start applies; only leave text blocks it.
            if (leaveType(shiftListItem).isEmpty()) {
                removeShiftAttendanceInstance();
                shiftAttendance = new ShiftAttendance(getContext());
                shiftAttendance.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
                shiftAttendance.attach();
                shiftAttendancesInstanceList.add(shiftAttendance);
                shiftAttendance.onCheckOutBtnClicked(shiftListItem, ShiftsListView.beaconsList, ShiftsListView.campedBeacon, mUserId, LAST_ATTENDANCE_EVENT);
                Log.d(TAG, "userId: " + mUserId);
            } else {
                hideAttendanceLayout();
                return;
            }
        }

        Log.d("shiftItemvh", "onclick end");
    }

    /**
     * True when now is no later than the shift end and today, in the same year as the shift start,
     * falls on the start's or the end's day of year. Example: for a shift from 22:00 to 06:00 the
     * next day, a check at 05:00 on the second day matches the end's day and 05:00 <= 06:00, so it
     * is true; at 07:00 it is false.
     */
    private boolean isTodayShift() {
        Calendar today = Calendar.getInstance();
        Calendar shiftStart = Calendar.getInstance();
        Calendar shiftEnd = Calendar.getInstance();
        shiftStart.setTimeInMillis(shiftListItem.getStartTime());
        shiftEnd.setTimeInMillis(shiftListItem.getEndTime());
        if (today.get(Calendar.YEAR) == shiftStart.get(Calendar.YEAR)) {
            if (today.get(Calendar.DAY_OF_YEAR) == shiftStart.get(Calendar.DAY_OF_YEAR)) {
                return today.getTimeInMillis() <= (shiftListItem.getEndTime());
            } else if (today.get(Calendar.DAY_OF_YEAR) == shiftEnd.get(Calendar.DAY_OF_YEAR)) {
                return today.getTimeInMillis() <= (shiftListItem.getEndTime());
            }
        }
        return false;
    }


    /**
     * Empty-shift rows and unbound holders send nothing to the listener; the position is the
     * holder's absolute adapter position at click time.
     */
    private void onShiftCardItemCardClicked() {
        if (itemClickListener != null) {
            if (shiftListItem != null && !shiftListItem.isEmptyShift()) {
                itemClickListener.onShiftItemClicked(shiftListItem, getAbsoluteAdapterPosition());
            }
        }
    }

    /**
     * Each branch sets the detail layout, button row, leave text and card color, because a
     * recycled holder keeps whatever the previous item set. Branch order matters: an empty shift
     * wins over leave text, and only the third branch touches the time, slot and attendance views.
     */
    public void setItem(ShiftListItem item) {
        shiftListItem = item;

        if (showDay) {
            tvDay.setVisibility(View.VISIBLE);

            // If reading the start time throws, the calendar stays at the current time and dayNo
            // stays empty, so the header shows today's day name followed by ", ". A start on 5
            // March gives "<day name>, Mar 05".
            Calendar calendar = Calendar.getInstance();
            String dayNo = "";
            try {
                calendar.setTimeInMillis(item.getStartTime());
                dayNo = DateFormat.format("MMM dd", calendar.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String day = TimeUtils.getDayName(getContext(), calendar.get(Calendar.DAY_OF_WEEK));
            tvDay.setText(String.format("%s, %s", day, dayNo));

        } else {
            tvDay.setVisibility(View.GONE);
        }

        // isEmptyDay returns the label text or null; null means the row holds a real shift.
        if (isEmptyDay(item) != null) {

            if (mShiftDetailLayout != null) {
                mShiftDetailLayout.setVisibility(View.GONE);
            }

            if (mAttendanceButtonLayout != null) {
                mAttendanceButtonLayout.setVisibility(View.GONE);
            }

            if (tvLeaveType != null) {
                tvLeaveType.setVisibility(View.VISIBLE);
                tvLeaveType.setText(isEmptyDay(item));
                tvLeaveType.setTextColor(getContext().getResources().getColor(R.color.knowColorPrimary));
            }

            if (cvShiftDetails != null) {
                cvShiftDetails.setCardBackgroundColor(Color.parseColor("#e3e8ec"));

            }
        } else if (!leaveType(item).trim().isEmpty()) {

            if (mShiftDetailLayout != null) {
                mShiftDetailLayout.setVisibility(View.GONE);
            }

            if (mAttendanceButtonLayout != null) {
                mAttendanceButtonLayout.setVisibility(View.GONE);
            }

            if (tvLeaveType != null) {
                tvLeaveType.setVisibility(View.VISIBLE);
                tvLeaveType.setText(leaveType(item));
                tvLeaveType.setTextColor(Color.parseColor("#BB2222"));
            }

            if (cvShiftDetails != null) {
                cvShiftDetails.setCardBackgroundColor(Color.parseColor("#e3e8ec"));
            }
        } else {
            if (mShiftDetailLayout != null) {
                mShiftDetailLayout.setVisibility(View.VISIBLE);
            }

            if (mAttendanceButtonLayout != null) {
                mAttendanceButtonLayout.setVisibility(View.VISIBLE);
            }

            if (tvLeaveType != null) {
                tvLeaveType.setVisibility(View.GONE);
            }

            if (cvShiftDetails != null) {
                cvShiftDetails.setCardBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Called before the text is filled in; it may start an asynchronous query whose result
            // sets the buttons later.
            showOrHideStartShift();
            Calendar startCalTime = Calendar.getInstance();
            Calendar endCalTime = Calendar.getInstance();
             String startTimeStr = "";
             String endTimeStr = "";
            // Times use the default time zone and the format h:mm a, as in "9:00 AM - 5:30 PM". A
            // failed read leaves its half empty, for example " - 5:30 PM".
            try {
                startCalTime.setTimeInMillis(item.getStartTime());
                startTimeStr = DateFormat.format("h:mm a", startCalTime.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                endCalTime.setTimeInMillis(item.getEndTime());
                endTimeStr = DateFormat.format("h:mm a", endCalTime.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String shiftDuration ;
            shiftDuration = TimeUtils.convertMinToHourString(item.getDurationMin());
            String shiftTime = startTimeStr + " - " + endTimeStr;
            tvTime.setText(shiftTime);
            // The slot name comes from shiftMap.shiftSlot.slot.name. An empty result hides the
            // label so a recycled row does not show an old name.
            if (getSlotName(item) != null && !getSlotName(item).isEmpty()) {
                tvShiftName.setVisibility(View.VISIBLE);
                tvShiftName.setText(getSlotName(item));
            } else {
                tvShiftName.setVisibility(View.GONE);
            }
            tvLocation.setText(item.getLocation());
            Log.d("shiftName", "" + getSlotName(item));
        }
    }

    /**
     * Joins the leaveType string with the localized half-day text and trims the result. For
     * example, "Sick" with halfDayLeaveType "pm" gives "Sick " plus the pm label; "pm" alone gives
     * just the label, and neither gives "". Values that are not strings are ignored.
     */
    private String leaveType(ShiftListItem shiftListItem) {
        String leaveType = "";
        String halfDayType = "";
        String leaveTypeText = "";

        if (shiftListItem != null && shiftListItem.getShiftMap() != null) {
            if (shiftListItem.getShiftMap().get("leaveType") != null && shiftListItem.getShiftMap().get("leaveType") instanceof String) {
                leaveType = (String) shiftListItem.getShiftMap().get("leaveType");
            }
            if (shiftListItem.getShiftMap().get("halfDayLeaveType") != null && shiftListItem.getShiftMap().get("halfDayLeaveType") instanceof String) {
                halfDayType = (String) shiftListItem.getShiftMap().get("halfDayLeaveType");
                leaveTypeText = getHalfDayLeaveType(halfDayType);
            }
        }
        return (leaveType + " " + leaveTypeText).trim();
    }

    /**
     * Matches "am" and "pm" exactly and case-sensitively; anything else, including "AM", yields
     * "", so no half-day text is added.
     */
    private String getHalfDayLeaveType(String type) {
        if (type.equals("am")) {
            return getContext().getString(R.string.leave_type_am);
        } else if (type.equals("pm")) {
            return getContext().getString(R.string.leave_type_pm);
        }
        return "";
    }

    private String isEmptyDay(ShiftListItem shiftListItem) {
        if (shiftListItem != null && shiftListItem.isEmptyShift()) {
            return getContext().getString(R.string.no_shift_assigned);
        }
        return null;
    }


    /* -------------------------------------  shift attendance button ----------------------------------------- */

    private void showOrHideStartShift() {
        // The attendance query runs only for a shift whose user id is non-empty and is not
        // "open-shift" in any case. A null item, an empty id or an open shift gets an invisible
        // button row and no query.
        if (shiftListItem != null) {
            if (shiftListItem.getUserId() != null && !shiftListItem.getUserId().isEmpty()) {
                if (!shiftListItem.getUserId().equalsIgnoreCase("open-shift")) {
                    showOrHideMyShiftShiftButton();
                } else {
                    hideAttendanceLayout();
                }
            } else {
                hideAttendanceLayout();
            }
        } else {
            hideAttendanceLayout();
        }
    }


    /**
     * Walks shiftMap, shiftSlot, slot and name, checking each level's type; any missing or non-map
     * level returns "" rather than throwing.
     */
    private String getSlotName(ShiftListItem shiftListItem) {
        String slotName = "";
        if (shiftListItem != null && shiftListItem.getShiftMap() != null && shiftListItem.getShiftMap().get("shiftSlot") instanceof HashMap) {
            HashMap shiftSlot = (HashMap) shiftListItem.getShiftMap().get("shiftSlot");
            if (shiftSlot != null && shiftSlot.get("slot") instanceof HashMap) {
                HashMap slot = (HashMap) shiftSlot.get("slot");
                if (slot != null && slot.get("name") != null && slot.get("name") instanceof String) {
                    slotName = (String) slot.get("name");
                }
            }
        }
        return slotName;
    }

    /**
     * Same walk as getSlotName, but reads the slot's color string; returns "" when it is absent.
     */
    private String getSlotColor(ShiftListItem shiftListItem) {
        String color = "";
        if (shiftListItem != null && shiftListItem.getShiftMap() != null && shiftListItem.getShiftMap().get("shiftSlot") instanceof HashMap) {
            HashMap shiftSlot = (HashMap) shiftListItem.getShiftMap().get("shiftSlot");
            if (shiftSlot != null && shiftSlot.get("slot") instanceof HashMap) {
                HashMap slot = (HashMap) shiftSlot.get("slot");
                if (slot != null && slot.get("color") != null && slot.get("color") instanceof String) {
                    color = (String) slot.get("color");
                }
            }
        }
        return color;
    }

    /*----------------------------------------  fetch attendance collection --------------------------------*/

    private Task<Void> setAttendanceCacheEventListenerQuery() {

        // Completes once, on the first data or cancel callback, so the caller can wait for
        // LAST_ATTENDANCE_EVENT to be set before choosing buttons.
        final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();

        String company = DataUtils.getOrganization(getContext());

        // Removes the listener from this holder's previous bind first; otherwise each rebind would
        // leave another live listener behind.
        if (attendanceEventListenerQuery != null && attendanceValueEventListener != null) {
            attendanceEventListenerQuery.removeEventListener(attendanceValueEventListener);
        }
        // The path is the organization's attendanceCacheData entry for mUserId, sorted by
        // createdAt and limited to the last child, so at most the newest entry comes back.
        // keepSynced keeps this path synchronized locally even without an active listener.
        attendanceEventListenerQuery = Helper.clientOrgRef(getContext()).child(company).child("attendanceCacheData").child(mUserId).orderByChild("createdAt").limitToLast(1);
        attendanceEventListenerQuery.keepSynced(true);

        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // With limitToLast(1) the loop runs at most once; the snapshot key is copied onto
                // the event.
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        AttendanceEvent event = snapshot.getValue(AttendanceEvent.class);
                        event.setKey(snapshot.getKey());
                        Log.d("lastAttendanceEvent", "" + event.getShiftId());
                        LAST_ATTENDANCE_EVENT = event;
                    }
                } else {
                    Log.d("lastAttendanceEvent", "null");
                    LAST_ATTENDANCE_EVENT = null;
                }
                Log.d("lastAttendanceEvent", "null");
                // Later updates still rewrite the static event but cannot complete the task again,
                // so showOrHideMyShiftShiftButton chooses buttons only once per bind.
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read also completes the task, leaving LAST_ATTENDANCE_EVENT as it
                // was, so buttons are chosen from whatever value any holder last stored.
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult(null);
                }
            }
        };

        attendanceValueEventListener = valueEventListener;
        attendanceEventListenerQuery.addValueEventListener(valueEventListener);
        return taskCompletionSource.getTask();
    }

    /**
     * The button row is shown at once and refined when the first cache result arrives.
     * shiftListItem is read when the continuation runs, so a holder rebound in between decides for
     * its new item.
     */
    private void showOrHideMyShiftShiftButton() {
        showAttendanceLayout();
        setAttendanceCacheEventListenerQuery().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {


                // If the user is checked in to this shift's key, End shows. If checked in to
                // another shift, Start shows when isTodayShift holds, without the user and
                // hideShiftAttendance tests. If checked out or with no event, Start shows only for
                // today's shift that belongs to mUserId (ignoring case) while attendance is not
                // hidden. Every other case makes the row invisible.
                if (LAST_ATTENDANCE_EVENT != null) {
                    if (LAST_ATTENDANCE_EVENT.getEvent().equalsIgnoreCase("checkIn")) {
                        if (LAST_ATTENDANCE_EVENT.getShiftId().equalsIgnoreCase(shiftListItem.getKey())) {
                            showEndShift();
                        } else {
                            if (isTodayShift()) {
                                showStartShift();
                            } else {
                                hideAttendanceLayout();
                            }
                        }
                    } else {
                        if (isTodayShift() && shiftListItem.getUserId().equalsIgnoreCase(mUserId) && !hideShiftAttendance) {
                            showStartShift();
                        } else {
                            hideAttendanceLayout();
                        }
                    }
                } else {
                    if (isTodayShift() && shiftListItem.getUserId().equalsIgnoreCase(mUserId) && !hideShiftAttendance) {
                        showStartShift();
                    } else {
                        hideAttendanceLayout();
                    }
                }

                return null;
            }
        });
    }

    private void showStartShift() {
        showAttendanceLayout();
        if (mEndShiftBtn != null) {
            mEndShiftBtn.setVisibility(View.GONE);
        }
        if (mStartShiftBtn != null) {
            mStartShiftBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showEndShift() {
        showAttendanceLayout();
        if (mStartShiftBtn != null) {
            mStartShiftBtn.setVisibility(View.GONE);
        }
        if (mEndShiftBtn != null) {
            mEndShiftBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showAttendanceLayout() {
        if (mAttendanceButtonLayout != null) {
            mAttendanceButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button row's space in the layout, so the card keeps its
     * height whether or not buttons show.
     */
    private void hideAttendanceLayout() {
        if (mAttendanceButtonLayout != null) {
            mAttendanceButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Detaches and removes every non-null view in the list, whichever holder added it; null
     * entries are skipped and stay in the list.
     */
    private void removeShiftAttendanceInstance() {
        Iterator<ShiftAttendanceView> iterator = shiftAttendancesInstanceList.iterator();
        while (iterator.hasNext()) {
            ShiftAttendanceView view = iterator.next();
            if (view != null) {
                view.detach();
                iterator.remove();
            }
        }
    }
}
