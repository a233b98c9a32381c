/*
 * Binds one shift row: an optional date header, then one of three states. The states are an
 * empty-shift notice, a leave notice, or the shift's times, slot name, location and role with
 * start and end attendance buttons. Which attendance button shows depends on the user's newest
 * attendance event and on whether now falls in the shift's window. That event comes from a live
 * Firebase query and is kept in a static field that all holders share. A start or end click
 * detaches every view in the shared attendance list, then attaches a new view and hands it the
 * shift, beacon data and last event. Permission results reach that view through EventBus while the
 * row is attached.
 */
package app.shiftlist;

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
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.bus.events.ShiftPermissionEvent;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftDetailHelper;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftsListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import recycler.ContextViewHolder;

public class ShiftItemViewHolder extends ContextViewHolder implements View.OnClickListener {

    private TextView dayText;
    private TextView timeText;
    /**
     * Shows either the leave text or the no-shift message; it is hidden for a working shift.
     */
    private TextView leaveTypeText;
    private TextView locationText;
    private TextView shiftNameText;
    private TextView roleNameText;
    private CardView detailsCard;
    private LinearLayout attendanceBtnLayout;
    private LinearLayout shiftDetailLayout;
    private Button startShiftButton;
    private Button endShiftButton;

    /**
     * Item from the last bindShiftItem call; click handling and attendance checks read it, so they
     * assume a bind has already happened.
     */
    private ShiftListItem shiftItem;
    private ShiftListAdapter.ShiftItemClickListener clickListener;
    /**
     * True when this row starts a new date so dayText is shown; the adapter sets it from the row's
     * view type.
     */
    private boolean showDay;

    /**
     * View created by this row's last start or end click; permission results and detail-card
     * clicks are routed to it.
     */
    private ShiftAttendanceCheckView attendanceView;

    /**
     * Elapsed-realtime of the last accepted click, read by the two-second guard in onClick; zero
     * lets the first click through.
     */
    private long lastClickTime = 0;

    /**
     * Static, so all holders read one list; each constructor overwrites it with the list its
     * adapter passes, which is one instance per adapter.
     */
    private static ArrayList attendanceViews;
    /**
     * Newest attendance event from the cache query, shared by all rows; the latest applied
     * snapshot of any holder wins, and null means none was found.
     */
    private static AttendanceEvent lastAttendanceEvent;

    /**
     * Kept so a rebind can remove the earlier listener before adding a new one.
     */
    private Query attendanceQuery;
    private ValueEventListener attendanceListener;

    private String role = "";
    /**
     * When true, the start button is hidden in the checked-out and no-event cases.
     */
    private boolean editable = false;
    /**
     * Pending delay timer for the newest attendance snapshot, replaced on each data change.
     */
    private Timer refreshTimer;

    /**
     * Id whose attendance cache is queried and compared with the shift's user id.
     */
    private String userId;

    /**
     * Stores the adapter's settings, writes the shared attendance list into the static field, and
     * looks up the child views before any bind.
     */
    public ShiftItemViewHolder(View itemView, ShiftListAdapter.ShiftItemClickListener clickListener,
                               boolean showDay,ArrayList attendanceViews, String role, boolean editable,String userId) {
        super(itemView);
        this.clickListener = clickListener;
        this.showDay = showDay;
        this.attendanceViews = attendanceViews;
        this.role = role;
        this.editable = editable;
        this.userId = userId;
        Log.d("ShiftItemVh", "" + this.userId);

        bindViews(itemView);
    }

    /**
     * Looks up every child view and routes card and button clicks to onClick.
     */
    private void bindViews(View itemView) {
        dayText = itemView.findViewById(AppResources.id.tvDay);
        timeText = itemView.findViewById(AppResources.id.tvTime);
        roleNameText = itemView.findViewById(AppResources.id.tv_role_name);
        shiftNameText = itemView.findViewById(AppResources.id.tv_shift_name);
        locationText = itemView.findViewById(AppResources.id.tvLocation);
        leaveTypeText = itemView.findViewById(AppResources.id.tv_leave_type);
        detailsCard = itemView.findViewById(AppResources.id.cvShiftDetails);
        attendanceBtnLayout = itemView.findViewById(AppResources.id.attendance_btn_layout);
        startShiftButton = itemView.findViewById(AppResources.id.btn_start_shift);
        endShiftButton = itemView.findViewById(AppResources.id.btn_end_shift);
        shiftDetailLayout = itemView.findViewById(AppResources.id.shiftDetailLayout);

        detailsCard.setOnClickListener(this);
        startShiftButton.setOnClickListener(this);
        endShiftButton.setOnClickListener(this);

        // EventBus requires a registered object to have at least one @Subscribe method;
        // onCheckInImageEvent is that method and receives permission results. The holder is
        // registered only while its row is attached, so a discarded holder is not kept alive.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(ShiftItemViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(ShiftItemViewHolder.this);
            }
        });
    }

    /**
     * Returns the no-shift message for an empty shift, null otherwise; bindShiftItem treats a
     * non-null result as the placeholder branch.
     */
    private String getEmptyShiftMessage(ShiftListItem shift) {
        if (shift != null && shift.isEmptyShift()) {
            return getContext().getString(AppResources.string.no_shift_assigned);
        }
        return null;
    }

    /**
     * Joins the leaveType string and the half-day label from the shift map, skipping non-string
     * values. leaveType "Sick" with halfDayLeaveType "am" gives "Sick" plus the AM label. With
     * neither key the result is empty, and bindShiftItem reads that as a working shift.
     */
    private String getLeaveStatusText(ShiftListItem shift) {
        String leaveText = "";
        String halfDayType = "";
        if (shift != null && shift.getShiftMap() != null) {
            leaveText = ((shift.getShiftMap().get("leaveType") != null) && (shift.getShiftMap().get("leaveType") instanceof String)) ?
                    (String) shift.getShiftMap().get("leaveType") : "";
            halfDayType = ((shift.getShiftMap().get("halfDayLeaveType") != null) &&
                    (shift.getShiftMap().get("halfDayLeaveType") instanceof String)) ?
                    getLeaveTypeLabel((String) shift.getShiftMap().get("halfDayLeaveType")) : "";
        }
        // Trimming drops the joining space when either part is empty, so two missing parts give an
        // empty string, not a single space.
        return (leaveText + " " + halfDayType).trim();
    }

    /**
     * True only when now falls on the start's day or the end's day (each in its own year), and not
     * after the end time. For a 22:00–06:00 shift: 23:00 on the first day is true, 05:00
     * next day is true, 07:00 next day is false.
     */
    private boolean isWithinShiftTime() {
        Calendar currentTime = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        start.setTimeInMillis(shiftItem.getStartTime());
        end.setTimeInMillis(shiftItem.getEndTime());

        if (currentTime.get(Calendar.YEAR) == start.get(Calendar.YEAR) && currentTime.get(Calendar.DAY_OF_YEAR) == start.get(Calendar.DAY_OF_YEAR)) {
            return currentTime.getTimeInMillis() <= shiftItem.getEndTime();
        } else if (currentTime.get(Calendar.YEAR) == end.get(Calendar.YEAR) && currentTime.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR)) {
            return currentTime.getTimeInMillis() <= shiftItem.getEndTime();
        }
        // Any other day gives false, including the middle day of a shift spanning more than two
        // days.
        return false;
    }

    /**
     * Forwards card clicks for real shifts only; placeholders, an unset listener or an unbound
     * item are ignored.
     */
    private void notifyShiftClicked() {
        if (clickListener != null && shiftItem != null && !shiftItem.isEmptyShift()) {
            clickListener.onShiftItemClicked(shiftItem, getAbsoluteAdapterPosition());
        }
    }

    /**
     * Detaches and removes each non-null view in the shared list, leaving null entries in place,
     * so a newly attached view is the only attached entry.
     */
    public static void detachAttendanceViews() {
        if (attendanceViews != null) {
            Iterator<ShiftAttendanceView> iterator = ((ArrayList<ShiftAttendanceView>) attendanceViews).iterator();
            while (iterator.hasNext()) {
                ShiftAttendanceView view = iterator.next();
                if (view != null) {
                    view.detach();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Listens to the user's newest attendance cache entry, ordered by createdAt and limited to the
     * last one. Returns a task that completes once the first snapshot has been applied to
     * lastAttendanceEvent, or with null on cancellation. The listener stays registered, so later
     * changes keep updating the static field without completing the task again.
     */
    private Task loadLastAttendanceEvent() {
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        String organization = DataUtils.getOrganization(getContext());
        attendanceQuery = Helper.clientOrgRef(getContext()).child(organization)
                .child("attendanceCacheData").child(userId)
                .orderByChild("createdAt")
                .limitToLast(1);

        // Keeps this path synced in the local cache, so the query can answer from cached data.
        attendanceQuery.keepSynced(true);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The completion check matters because a Bolts TaskCompletionSource throws if a
                // result is set twice.
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult(null);
                }
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // restart the delay on every update so only the latest snapshot is read
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }
                // Each snapshot gets its own timer; the local copy lets the task cancel the timer
                // it ran on even after refreshTimer points to a newer one.
                final Timer timer = new Timer();
                refreshTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Cancelling after the single run ends the timer's background thread; the
                        // work then hops to the UI thread, which requires getContext to be an
                        // Activity.
                        timer.cancel();

                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                FileWriteUtils.writeToFile("ATTENDANCE_CACHE_EVENT: DS " + snapshot.getValue(), "KNOW_ATTENDANCE.txt", getContext());

                                if (snapshot.getValue() != null) {

                                    // limitToLast(1) leaves at most one child, so the loop sets
                                    // lastAttendanceEvent to that entry with its key attached.
                                    for (DataSnapshot ds : snapshot.getChildren()) {
                                        AttendanceEvent attendanceEvent = ds.getValue(AttendanceEvent.class);
                                        attendanceEvent.setKey(ds.getKey());
                                        Log.d("lastAttendanceEvent", "" + attendanceEvent.getShiftId());
                                        lastAttendanceEvent = attendanceEvent;
                                    }
                                } else {
                                    Log.d("lastAttendanceEvent", "null");
                                    lastAttendanceEvent = null;
                                }

                                Log.d("lastAttendanceEvent", "null");
                                // Only the first applied snapshot completes the task; later
                                // snapshots just refresh the static event.
                                if (!taskCompletionSource.getTask().isCompleted()) {
                                    taskCompletionSource.setResult(null);
                                }
                            }
                        });

                    }
                }, 500);
            }
        };
        // Removes the listener from an earlier bind before adding the new one, so a rebound holder
        // does not stack listeners on the same path.
        if (attendanceListener != null) {
            attendanceQuery.removeEventListener(attendanceListener);
        }
        attendanceListener = listener;
        attendanceQuery.addValueEventListener(listener);

        return taskCompletionSource.getTask();
    }

    private void showAttendanceLayout() {
        if (attendanceBtnLayout != null) {
            attendanceBtnLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the end button, used when the user is checked in on this shift.
     */
    private void showEndShiftButton() {
        showAttendanceLayout();
        if (startShiftButton != null) {
            startShiftButton.setVisibility(View.GONE);
        }
        if (endShiftButton != null) {
            endShiftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the button row at once, then picks end, start or hidden after the last event loads. A
     * check-in on this shift shows end. A check-in on another shift shows start while now is in
     * this shift's window. Otherwise start needs the window, the user's own shift and a
     * non-editable row. Example: checked out, own 09:00–17:00 shift today, now 10:00, not
     * editable: start shows.
     */
    private void checkAttendanceState() {

        showAttendanceLayout();

        // With no executor given, Bolts runs the continuation on the thread that completes the
        // task, which is the UI thread in both completion paths, so views can be changed here
        // directly.
        loadLastAttendanceEvent().continueWith(new Continuation() {
            @Override
            public Object then(Task task) {

                if (lastAttendanceEvent != null) {
                    // checked in case
                    if (lastAttendanceEvent.getEvent().equalsIgnoreCase("checkIn")) {

                        // The event's shift id is compared case-insensitively with this row's key.
                        if (lastAttendanceEvent.getShiftId().equalsIgnoreCase(shiftItem.getKey())) {

                            // show End shift Button
                            showEndShiftButton();

                        } else if (isWithinShiftTime()) {
                            // show Start Shift Button
                            showStartShiftButton();
                        } else {
                            hideAttendanceLayout();
                        }

                    } // Checkout case
                    else {

                        // After a check-out, an editable row or another user's shift never offers
                        // start.
                        if (!isWithinShiftTime() || !shiftItem.getUserId().equalsIgnoreCase(userId) || editable) {
                            hideAttendanceLayout();
                        } else {

                            // show Start Shift Button
                            showStartShiftButton();

                        }
                    }
                } else {

                    // With no event yet, the same rule as the check-out case applies.
                    if (!isWithinShiftTime() || !shiftItem.getUserId().equalsIgnoreCase(userId) || editable) {
                        hideAttendanceLayout();
                    } else {

                        // show Start Shift Button
                        showStartShiftButton();

                    }

                }

                return null;
            }
        });
    }


    /**
     * An "open-shift" user id or a missing user id hides the buttons; only assigned shifts query
     * attendance.
     */
    private void updateButtonVisibility() {
        if (shiftItem != null) {
            if (shiftItem.getUserId() != null && !shiftItem.getUserId().isEmpty()) {
                if (shiftItem.getUserId().equalsIgnoreCase("open-shift")) {
                    hideAttendanceLayout();
                } else {
                    checkAttendanceState();
                }
            } else {
                hideAttendanceLayout();
            }
        } else {
            hideAttendanceLayout();
        }
    }

    /**
     * Shows only the start button.
     */
    private void showStartShiftButton() {
        showAttendanceLayout();
        if (endShiftButton != null) {
            endShiftButton.setVisibility(View.GONE);
        }
        if (startShiftButton != null) {
            startShiftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets every view a branch touches, because a recycled holder keeps the state of its last
     * bind. The empty-shift check comes first and returns, so an empty shift that also has leave
     * data shows the no-shift message.
     */
    public void bindShiftItem(ShiftListItem shiftItem) {
        this.shiftItem = shiftItem;

        if (!showDay) {
            dayText.setVisibility(View.GONE);
        } else {
            dayText.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            String date = "";
            try {
                calendar.setTimeInMillis(shiftItem.getStartTime());

                date = DateFormat.format("MMM dd", calendar.getTimeInMillis()).toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // If setting the time failed, calendar still holds now, so the day name is then
            // today's and the date part is empty.
            String day = TimeUtils.getDayName(getContext(), calendar.get(Calendar.DAY_OF_WEEK));
            // Yields the day name, a comma, then the month abbreviation and two-digit day from the
            // "MMM dd" pattern.
            dayText.setText(String.format("%s, %s", day, date));
        }

        if (getEmptyShiftMessage(shiftItem) != null) {
            if (shiftDetailLayout != null) {
                shiftDetailLayout.setVisibility(View.GONE);
            }

            if (attendanceBtnLayout != null) {
                attendanceBtnLayout.setVisibility(View.GONE);
            }
            if (leaveTypeText != null) {
                leaveTypeText.setVisibility(View.VISIBLE);
                leaveTypeText.setText(getEmptyShiftMessage(shiftItem));
                leaveTypeText.setTextColor(getContext().getResources().getColor(AppResources.color.knowColorPrimary));
            }

            if (detailsCard != null) {
                // Grey card for placeholder and leave rows, white for working shifts; set on every
                // bind because the recycled card keeps its last colour.
                detailsCard.setCardBackgroundColor(Color.parseColor("#e3e8ec"));
            }

            return;
        }


        // An empty leave text means a working shift.
        if (getLeaveStatusText(shiftItem).trim().isEmpty()) {
            if (shiftDetailLayout != null) {
                shiftDetailLayout.setVisibility(View.VISIBLE);
            }

            if (attendanceBtnLayout != null) {
                attendanceBtnLayout.setVisibility(View.VISIBLE);
            }
            if (leaveTypeText != null) {
                leaveTypeText.setVisibility(View.GONE);
            }

            if (detailsCard != null) {
                detailsCard.setCardBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Starts the async attendance check; its result sets the buttons later, after the
            // texts below are filled in.
            updateButtonVisibility();

            Calendar startCalendar = Calendar.getInstance();
            String start = "";
            String end = "";
            Calendar endCalendar = Calendar.getInstance();
            try {
                startCalendar.setTimeInMillis(shiftItem.getStartTime());
                // The "h:mm a" pattern gives 12-hour times, so an overnight row reads like "10:00
                // PM - 6:00 AM".
                start = DateFormat.format("h:mm a", startCalendar.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                endCalendar.setTimeInMillis(shiftItem.getEndTime());
                end = DateFormat.format("h:mm a", endCalendar.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            TimeUtils.convertMinToHourString(shiftItem.getDurationMin());
            String startEndTime = String.format("%s - %s", start, end);
            timeText.setText(startEndTime);

            // A missing or empty slot name hides the text instead of leaving an old value from a
            // recycled row.
            if(getShiftSlotName(shiftItem) != null && !getShiftSlotName(shiftItem).isEmpty()){
                shiftNameText.setVisibility(View.VISIBLE);
                shiftNameText.setText(getShiftSlotName(shiftItem));
            }else{
                shiftNameText.setVisibility(View.GONE);
            }

            locationText.setText(shiftItem.getLocation());

            // The role text is shown only when the helper returns a non-empty name; otherwise it
            // is hidden.
            if(ShiftDetailHelper.Companion.getShiftRoleName(shiftItem.getShiftMap()) != null &&
                    !ShiftDetailHelper.Companion.getShiftRoleName(shiftItem.getShiftMap()).isEmpty()){
                String roleName = ShiftDetailHelper.Companion.getShiftRoleName(shiftItem.getShiftMap());
                roleNameText.setVisibility(View.VISIBLE);
                roleNameText.setText(roleName);
            }else{
                roleNameText.setVisibility(View.GONE);
            }

            Log.d("shiftName",""+getShiftSlotName(shiftItem));

        } else {
            if (shiftDetailLayout != null) {
                shiftDetailLayout.setVisibility(View.GONE);
            }
            if (attendanceBtnLayout != null) {
                attendanceBtnLayout.setVisibility(View.GONE);
            }
            if (leaveTypeText != null) {
                leaveTypeText.setVisibility(View.VISIBLE);
                leaveTypeText.setText(getLeaveStatusText(shiftItem));
                // Leave rows show their text in red, while placeholder rows use the primary
                // colour.
                leaveTypeText.setTextColor(Color.parseColor("#BB2222"));
            }
            if (detailsCard != null) {
                detailsCard.setCardBackgroundColor(Color.parseColor("#e3e8ec"));
            }
        }

    }

    /**
     * Delivered on the main thread to every registered holder; only one that owns an
     * attendanceView passes it on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckInImageEvent(ShiftPermissionEvent event) {
        onPermissionResult(event.getRequestCode(), event.getPermissions(), event.getGrantResults());
    }

    @Override
    public void onClick(View v) {
        Log.d("shiftItemvh", "onclick start");
        // Runs before the guard, so even an ignored click blocks the card for another two seconds.
        disableClickTemporarily();

        // ignore clicks within 2 seconds of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // A card click opens the details and detaches this row's attendance view if it has one.
        if (v.getId() == AppResources.id.cvShiftDetails) {
            notifyShiftClicked();
            if (attendanceView != null) {
                attendanceView.detach();
            }
        } else if (v.getId() == AppResources.id.btn_start_shift) {
            // Start is acted on only inside the shift window with no leave; otherwise the buttons
            // hide, for example when the window has passed since the row was bound.
            if (isWithinShiftTime() && getLeaveStatusText(shiftItem).isEmpty()) {
                detachAttendanceViews();
                attendanceView = new ShiftAttendanceCheckView(getContext());
                // The context must implement AttendanceViewPermCallbacks or this cast throws.
                attendanceView.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
                attendanceView.attach();
                // Added to the shared list so the next start or end click on any row detaches it.
                attendanceViews.add(attendanceView);
                // Passes the static beacon data and lastAttendanceEvent as they stand at click
                // time.
                attendanceView.onCheckInBtnClicked(shiftItem, ShiftsListView.beaconsList,
                        ShiftsListView.campedBeacon, userId,lastAttendanceEvent);
            } else {
                hideAttendanceLayout();
            }
            Log.d("ShiftItemVh", "userId: " + userId);
        } else if (v.getId() == AppResources.id.btn_end_shift) {
            // Ending needs no time check, only no leave, so a shift can be ended after its window.
            if (!getLeaveStatusText(shiftItem).isEmpty()) {
                hideAttendanceLayout();
                return;
            }
            detachAttendanceViews();
            attendanceView = new ShiftAttendanceCheckView(getContext());
            attendanceView.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
            attendanceView.attach();
            attendanceViews.add(attendanceView);
            attendanceView.onCheckOutBtnClicked(shiftItem, ShiftsListView.beaconsList,
                    ShiftsListView.campedBeacon, userId, lastAttendanceEvent);
            Log.d("ShiftItemVh", "userId: " + userId);
        }
        Log.d("shiftItemvh", "onclick end");
    }

    /**
     * Blocks card clicks for 2000 ms, matching the onClick guard. The Handler uses the calling
     * thread's looper, the main thread for clicks, so runOnUiThread runs the reset on that same
     * thread.
     */
    private void disableClickTemporarily() {
        if (detailsCard != null) {
            detailsCard.setClickable(false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            enableCardClickable();
                        }
                    });

                }
            }, 2000);
        }
    }

    private void enableCardClickable() {
        if (detailsCard != null) {
            detailsCard.setClickable(true);
        }
    }

    /**
     * Maps "am" and "pm" to labels; any other value gives an empty string and adds nothing to the
     * leave text. The caller passes only non-null strings.
     */
    private String getLeaveTypeLabel(String leaveType) {
        if (leaveType.equals("am")) {
            return getContext().getString(AppResources.string.leave_type_am);
        } else if (leaveType.equals("pm")) {
            return getContext().getString(AppResources.string.leave_type_pm);
        }
        return "";
    }

    /**
     * Reads shiftMap.shiftSlot.slot.name, checking that each level is a HashMap and the name a
     * String; any missing or mistyped level gives an empty string.
     */
    public static String getShiftSlotName(ShiftListItem shiftListItem){

        if(shiftListItem != null && shiftListItem.getShiftMap() != null &&
                (shiftListItem.getShiftMap().get("shiftSlot") instanceof HashMap)){

            HashMap slotMap = (HashMap) shiftListItem.getShiftMap().get("shiftSlot");

            if(slotMap != null && (slotMap.get("slot") instanceof HashMap)){

                HashMap map = (HashMap) slotMap.get("slot");

                if(map != null && map.get("name") != null && (map.get("name") instanceof String)){
                    return (String) map.get("name");
                }
            }
        }
        return "";
    }

    /**
     * The request code is not used; only permissions and grant results reach the attendance view.
     */
    private void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (attendanceView != null) {
            attendanceView.onDeniedPermissions(permissions, grantResults);
        }
    }


    /**
     * INVISIBLE rather than GONE keeps the button row's space in the layout.
     */
    private void hideAttendanceLayout() {
        if (attendanceBtnLayout != null) {
            attendanceBtnLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers itself as its own attendance callbacks; setCheckIn and setCheckOut do nothing, so
     * these callbacks do not change the row.
     */
    private class ShiftAttendanceCheckView extends ShiftAttendanceView implements ShiftAttendanceView.ShiftAttendanceCallbacks {
        public ShiftAttendanceCheckView(Context context) {
            super(context);
            setShiftAttendanceCallbacks(this);
        }

        @Override
        public void setCheckIn() {

        }

        @Override
        public void setCheckOut() {

        }
    }


}
