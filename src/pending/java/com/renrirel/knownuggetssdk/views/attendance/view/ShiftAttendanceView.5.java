package com.renrirel.knownuggetssdk.views.attendance.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.fbHelpers.project.ProjectsHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenter;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;

import app.shiftlist.ShiftItemViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private LinearLayout llReset;
    private LinearLayout llNotes;
    private LinearLayout llSpecialField;
    private TextView tvSelectProject;
    private TextView tvSelectUser;
    private Query usersQuery;
    private Query specialFieldProjectTypeComboQuery;

    private TextView tvLastCheckedInProjectName;
    private TextView tvLastCheckedInTime;
    private TextView tvServiceLastCheckedInTime;
    private TextView tvTimer;
    private Handler timerHandler = new Handler();
    private boolean runTimer = true;
    private RelativeLayout rlUser;
    private RelativeLayout rlKioskCheckInHeader;
    private RelativeLayout rlType;
    private LinearLayout llButton;
    private String checkInId;
    private String mUserId;
    private String apiKey = "";
    private String checkInProjectName;
    private String lastCheckInProjectName;
    private RelativeLayout rlCheckInHeader;
    private LinearLayout llViewHistoryWrap;

    private Preferences mPreferences;
    private boolean isProjectsAssigned = false;
    private DatabaseReference geofenceProjectChildListener;
    private boolean onUserSelected = false;
    private User selectedKioskUser;
    private boolean isKioskEnabled = false;
    private TextView mTvSelectTurbo;
    private TextView mTvSelectSvc;
    private TextView mTvSelectOrderNumber;
    private boolean isMultiCheckin;
    private AttendanceViewListener attendanceViewListener;
    private Handler kioskLastEventHandler = new Handler();
    private Handler usersTimeoutHandler = new Handler();
    private Query attendanceEventListenerQuery;
    private String specialFieldPlaceholder;
    private AttendanceEvent LAST_ATTENDANCE_EVENT;
    private ServiceOrders mSelectedServiceorder;
    private ServiceCode mSelectedServiceCode;
    private Query kioskLastAttendanceQueryRef;
    private User normalAttendanceUser;
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private boolean hideAttendanceAddress = false;
    private CancellationTokenSource projectCts;
    private BroadcastReceiver mGpsSwitchStateReceiver;
    private ShiftListItem mShiftListItem;
    private ShiftListItem mStartShiftItem;
    private AttendancePresenterContract presenter;
    ArrayList pendingItems = new ArrayList<>();
    ArrayList pendingEvents = new ArrayList<>();

    /**
     * Reports a server timeout while fetching selection options; holds the view weakly.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        /**
         * Held weakly so a timeout message still queued after the view is gone neither keeps the
         * view in memory nor touches its widgets; a cleared reference makes the message a no-op.
         */
        private final WeakReference<ShiftAttendanceView> viewRef;

        ProjectsTimeOutHandler(ShiftAttendanceView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView view = viewRef.get();
            if (view == null) {
                return;
            }
            dismissTimeoutDialog(view);
            showErrorMessage(view, view.getContext().getString(R.string.couldnot_reach_server_msg));
            // Cancels the token handed to the pending fetch, so a result that arrives after this
            // message does not open a list over the error.
            if (getProjectCts(view) != null) {
                getProjectCts(view).cancel();
            }
        }
    }

    private void viewHistory() {
        if (attendanceViewListener != null) {
            // In kiosk mode history belongs to the selected kiosk user and needs one chosen;
            // otherwise the stored user is used, and nothing happens when there is none.
            if (isKioskEnabled) {
                if (selectedKioskUser != null) {
                    attendanceViewListener.onViewHistoryClicked(selectedKioskUser, hideAttendanceAddress, isMultiCheckin, specialFieldPlaceholder);
                } else {
                    showInfoAlert2(getContext().getString(R.string.select_user_to_view_attendance));
                }
            } else {
                User user = DataUtils.getUser(getContext());
                if (user != null) {
                    attendanceViewListener.onViewHistoryClicked(user, hideAttendanceAddress, isMultiCheckin, specialFieldPlaceholder);
                }
            }
        }
    }

    private void registerGpsReceiver() {
        // Registered at most once; later calls keep the existing receiver.
        if (mGpsSwitchStateReceiver == null) {
            mGpsSwitchStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    // Turning location on or off hides any success dialog still showing.
                    if (action.matches("android.location.PROVIDERS_CHANGED")) {
                        hideSuccessDialog(ShiftAttendanceView.this);
                    }
                }
            };
            getContext().registerReceiver(mGpsSwitchStateReceiver,
                    new IntentFilter("android.location.PROVIDERS_CHANGED"));
        }
    }


    /**
     * Each remove pairs with the listener field it was added with; a null query means nothing was
     * added.
     */
    private void removeKioskLastAttendanceListener() {
        if (kioskLastAttendanceQueryRef != null) {
            kioskLastAttendanceQueryRef.removeEventListener(kioskLastAttendanceEventListener);
        }
    }

    private void clearKioskLastEventCallbacks() {
        if (kioskLastEventHandler != null) {
            kioskLastEventHandler.removeCallbacksAndMessages(null);
        }
    }

    private void removeAttendanceEventListener() {
        if (attendanceEventListenerQuery != null) {
            attendanceEventListenerQuery.removeEventListener(attendanceEventListener);
        }
    }

    private void clearCheckInProject() {
        SharedPreferences settings = getContext().
                getSharedPreferences("checkInProject", Context.MODE_PRIVATE);
        // Removes only the saved project name; other keys in the file stay.
        settings.edit()
                .remove("project")
                .apply();
    }

    private void removeSpecialFieldCacheListener() {
        if (specialFieldProjectTypeComboQuery != null) {
            specialFieldProjectTypeComboQuery.removeEventListener(specialFieldCacheListener);
        }
    }

    private void removeUsersListener() {
        if (usersQuery != null) {
            usersQuery.removeEventListener(usersListener);
        }
    }

    private void clearUsersTimeoutCallbacks() {
        if (usersTimeoutHandler != null) {
            usersTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void resetSelectTexts() {
        mTvSelectOrderNumber.setText(getContext().getString(R.string.time_select));
        mTvSelectSvc.setText(getContext().getString(R.string.time_select));
        mTvSelectTurbo.setText(getContext().getString(R.string.time_select));
    }

    private void stopTimer() {
        // Clearing the flag and removing the queued runnable both stop the next tick; the label
        // goes back to zero.
        runTimer = false;
        tvTimer.setText("0:00:00");
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
    }

    private void restoreNormalAttendance() {
        setNormalAttendance(normalAttendanceUser);
    }

    private void resetToUserSelection() {
        // Clears the selection before the selected user is dropped, and stops listening for that
        // user's last event so stale events do not refill the view.
        onUserSelected = false;
        hideBeaconScanning();
        showUserSelection2();
        tvSelectUser.setText(R.string.select_user);
        selectedKioskUser = null;
        removeKioskLastAttendanceListener();
    }

    private void restoreShiftEndAlarm() {
        try {
            if (mPreferences == null || !Boolean.TRUE.equals(mPreferences.getSmartClockOutEnabled())) {
                return;
            }

            android.content.SharedPreferences alarmPrefs = getContext().getSharedPreferences("pref_shift_end_data", android.content.Context.MODE_PRIVATE);
            // A stored end time still in the future means an alarm is already scheduled; the
            // default of 0 reads as no alarm.
            boolean isAlarmActive = alarmPrefs.getLong("pref_key_shift_end_time", 0) > System.currentTimeMillis();

            if (isAlarmActive) {
                // Alarm is already running, don't overwrite it
                return;
            }

            if (LAST_ATTENDANCE_EVENT == null || !"checkIn".equalsIgnoreCase(LAST_ATTENDANCE_EVENT.getEvent())) {
                return;
            }

            // Prefers the shift the check-in was started from and falls back to the current shift
            // item; either counts only if it has an end time above 0.
            com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem item = (mStartShiftItem != null && mStartShiftItem.getEndTime() > 0) ? mStartShiftItem
                    : (mShiftListItem != null && mShiftListItem.getEndTime() > 0) ? mShiftListItem
                    : null;

            if (item == null) {
                return;
            }

            long shiftEndTime = item.getEndTime();
            // Only a shift that has not ended yet gets an alarm.
            if (shiftEndTime <= System.currentTimeMillis()) {
                return;
            }

            // Resolve required fields
            com.renrirel.knownuggetssdk.modelClasses.User user = com.renrirel.knownuggetssdk.utils.DataUtils
                    .getUser(getContext());
            String organization = com.renrirel.knownuggetssdk.utils.DataUtils.getOrganization(getContext());
            String userId = user != null && user.getKey() != null ? user.getKey() : "";

            // The user and a non-empty organization are required; without them nothing is
            // scheduled.
            if (user == null || organization == null || organization.isEmpty()) {
                return;
            }

            Long gracePeriod = mPreferences.getSmartClockOutGracePeriodMins();
            // Grace and extension fall back to 5 minutes only when unset, so a stored 0 or
            // negative value is passed on as is.
            int gracePeriodMins = gracePeriod != null ? gracePeriod.intValue() : 5;

            Long extendPeriod = mPreferences.getSmartClockOutExtensionDurationMins();
            long extensionPeriodMins = extendPeriod != null ? extendPeriod : 5L;

            Long leadTimeLong = mPreferences.getSmartClockOutAlarmLeadTimeMins();
            // Lead time must be positive; an unset, 0 or negative value becomes 5 minutes.
            long leadTimeMins = (leadTimeLong != null && leadTimeLong > 0) ? leadTimeLong : 5L;

            String shiftId = item.getKey() != null ? item.getKey() : "";
            String shiftDay = item.getShiftDay() != null ? item.getShiftDay() : "";
            String timesheetId = checkInId != null ? checkInId : "";

            String shiftTitle = ShiftItemViewHolder.INSTANCE.getShiftSlotName(item);
            if (shiftTitle == null)
                shiftTitle = "";

            String locationLabel = LAST_ATTENDANCE_EVENT.getLocationName();
            if (locationLabel == null || locationLabel.isEmpty()) {
                locationLabel = resolveLocationName(item);
            }

            // A clock-in time of 0 or less is replaced by the creation time of the last check-in
            // event.
            long clockinTimeMillis = item.getClockin();
            if (clockinTimeMillis <= 0) {
                clockinTimeMillis = LAST_ATTENDANCE_EVENT.getCreatedAt();
            }

            android.util.Log.d("AttendanceView", "Restoring smart clock-out alarm for active shift: shiftId=" + shiftId);

            com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmScheduler.INSTANCE.scheduleShiftEndAlarm(
                    getContext(),
                    shiftEndTime,
                    0,
                    shiftId,
                    shiftDay,
                    timesheetId,
                    userId,
                    organization,
                    gracePeriodMins,
                    extensionPeriodMins,
                    shiftTitle,
                    locationLabel,
                    clockinTimeMillis,
                    leadTimeMins);

        } catch (Exception ex) {
            // Any failure is logged and swallowed so restoring the alarm never interrupts the
            // caller.
            android.util.Log.e("AttendanceView", "Error restoring shift end alarm", ex);
        }
    }

    /**
     * Returns a task that completes only when the whole chain reaches its last step without a
     * cancel or fault; on an early return or a failed step it never completes.
     */
    private Task initialize() {
        final TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();

        if (!Helper.isAuthenticated(getContext())) {
            return completionSource.getTask();
        }

        if (LayoutInflater.from(getContext()) == null) {
            return completionSource.getTask();
        }

        LayoutInflater.from(getContext()).inflate(R.layout.view_attendance,
                this,
                true);

        presenter = new AttendancePresenter(this);
        presenter.getSpecialField(getContext());

        bindViews();
        showProgressState();

        keepProjectsSynced();

        AttendanceFbHelper.syncSecretKey(getContext());

        // Preferences -> assigned project ids -> projects -> user
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<ArrayList<String>>>() {
            @Override
            public Task<ArrayList<String>> then(Task<Preferences> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    showCheckInView(ShiftAttendanceView.this);
                    return null;
                }
                if (task.getResult() != null) {
                    applyPreferences(ShiftAttendanceView.this, task.getResult());

                    return ProjectsHelper.getAssignedProjectsId(getContext());
                }
                return null;
            }
        }).continueWithTask(new Continuation<ArrayList<String>, Task<List<GeofencedProject>>>() {
            @Override
            public Task<List<GeofencedProject>> then(Task<ArrayList<String>> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    showCheckInView(ShiftAttendanceView.this);
                    return null;
                }
                ArrayList<String> projectIds = task.getResult();
                return ProjectsHelper.getProjects(getContext(), projectIds);
            }
        }).continueWithTask(new Continuation<List<GeofencedProject>, Task<User>>() {
            @Override
            public Task<User> then(Task<List<GeofencedProject>> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    showCheckInView(ShiftAttendanceView.this);
                    return null;
                }
                processTask(ShiftAttendanceView.this, task);
                return Helper.getUser(getUserId3(ShiftAttendanceView.this), getContext());
            }
        }).continueWith(new Continuation<User, Object>() {
            @Override
            public Object then(Task<User> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    showCheckInView(ShiftAttendanceView.this);
                    return null;
                }

                handleProjectTask(ShiftAttendanceView.this, task);
                // Bolts throws if a completion source is completed twice, hence the check.
                if (!completionSource.getTask().isCompleted()) {
                    completionSource.setResult(null); // Complete the task source
                }
                return null;
            }
        });

        // Runs right after the chain is started, not after it finishes.
        if (attendanceViewListener != null) {
            apiKey = attendanceViewListener.getApiKey();
        }
        return completionSource.getTask();
    }

    private void loadSelectionOptions(final String selectionType) {
        // Order numbers and SVC codes come from the server with a timeout; turbo charge types are
        // read from the selected SVC code and need neither.
        if (!selectionType.equalsIgnoreCase("turbo")) {
            // SVC codes need a selected order number first
            if (selectionType.equalsIgnoreCase("svc") && mTvSelectOrderNumber.getText().toString().equals(getContext().getString(R.string.time_select))) {
                return;
            }
            showFetchingTypesProgress();

            // Only one timeout is live at a time; pending messages from an earlier request are
            // dropped first.
            if (projectsTimeOutHandler != null) {
                projectsTimeOutHandler.removeCallbacksAndMessages(null);
                projectsTimeOutHandler = null;
            }
            projectsTimeOutHandler = new ProjectsTimeOutHandler(this);
            Message msg = new Message();
            // 10000 ms, so the server has 10 seconds before the unreachable-server message is
            // shown.
            projectsTimeOutHandler.sendMessageDelayed(msg, 10000);

            if (projectCts != null) {
                projectCts = null;
            }
            // Each request gets a fresh token source, which the timeout handler cancels.
            projectCts = new CancellationTokenSource();
        }
        // Turbo needs both an order number and an SVC code chosen.
        if (selectionType.equalsIgnoreCase("turbo") && (mTvSelectOrderNumber.getText().toString().equals(getContext().getString(R.string.time_select))
                || mTvSelectSvc.getText().toString().equals(getContext().getString(R.string.time_select)))) {
            return;
        }
        // Selection types are matched case-insensitively: "orderNumber", "svc" and "turbo".
        if (selectionType.equalsIgnoreCase("orderNumber")) {

            AttendanceView.MsNavFbHelper.getServiceOrders(getContext(), false, projectCts.getToken()).continueWith(new Continuation<ArrayList<ServiceOrders>, Object>() {
                @Override
                public Object then(Task<ArrayList<ServiceOrders>> task) {
                    // Clears the pending timeout first so the unreachable-server message does not
                    // follow a result that did arrive.
                    getProjectsTimeOutHandler(ShiftAttendanceView.this).removeCallbacksAndMessages(null);
                    dismissTimeoutDialog(ShiftAttendanceView.this);
                    if (task.isCancelled() || task.isFaulted()) {
                        return null;
                    } else {
                        // Kept in a field so the chosen order can be looked up from it later.
                        pendingItems = task.getResult();
                        if (pendingItems.isEmpty()) {
                            showErrorMessage(ShiftAttendanceView.this, "No service numbers");
                        } else {
                            processList(ShiftAttendanceView.this, pendingItems);
                            // The dialog gets its own copy, so changes to the list shown do not
                            // alter pendingItems.
                            ArrayList beaconArray = new ArrayList<>(pendingItems);
                            applyBeaconList(ShiftAttendanceView.this, beaconArray, selectionType);
                        }
                        return null;
                    }
                }
            });

            return;
        }
        if (selectionType.equalsIgnoreCase("svc")) {
            // SVC codes are looked up by the ID of the selected order; with no usable ID only a
            // toast is shown.
            if (mSelectedServiceorder != null && mSelectedServiceorder.getID() != null && !mSelectedServiceorder.getID().isEmpty()) {
                AttendanceView.MsNavFbHelper.getServiceCodes(getContext(), mSelectedServiceorder.getID(), false, projectCts.getToken()).continueWith(new Continuation<ArrayList<ServiceCode>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<ServiceCode>> task) {
                        getProjectsTimeOutHandler(ShiftAttendanceView.this).removeCallbacksAndMessages(null);
                        dismissTimeoutDialog(ShiftAttendanceView.this);
                        if (task.isCancelled() || task.isFaulted()) {
                            return null;
                        } else {
                            pendingEvents = task.getResult();
                            if (pendingEvents.isEmpty()) {
                                showErrorMessage(ShiftAttendanceView.this, "No SVC codes");
                            } else {

                                ArrayList beaconArray = new ArrayList<>(pendingEvents);
                                applyBeaconList(ShiftAttendanceView.this, beaconArray, selectionType);
                            }
                        }
                        return null;
                    }

                });
            } else {
                showToast2("No SVC codes");

            }

        }
        if (selectionType.equalsIgnoreCase("turbo")) {
            // An empty or missing turbo charge list gives the same toast.
            if (mSelectedServiceCode != null && mSelectedServiceCode.getTurboChargeTypes() != null) {
                ArrayList beaconArray = new ArrayList<>();
                beaconArray.addAll(mSelectedServiceCode.getTurboChargeTypes());
                if (beaconArray.isEmpty()) {
                    showToast2("No TurboChargers");
                } else {
                    showSelectionDialog(beaconArray, selectionType);
                }
            } else {
                showToast2("No TurboChargers");

            }
        }
    }

    private void saveCheckInProject() {
        // Same preferences file and key that clearCheckInProject removes.
        SharePrefUtils.set(getContext(), "checkInProject", "project", checkInProjectName);
    }

    private void setGeneralProjectType() {
        // Field and label are set together so the saved project name matches what is shown.
        checkInProjectName = getContext().getString(R.string.general_type);
        tvSelectProject.setText(getContext().getString(R.string.general_type));
    }

    private void init2(Context context, AttributeSet attrs) {
        // The hosting context must implement AttendanceViewListener; any other host fails right
        // away with a RuntimeException.
        if (!(getContext() instanceof AttendanceViewListener)) {
            throw new RuntimeException(getContext().toString()
                    + " must implement ShiftAttendanceViewListener");
        }
        attendanceViewListener = (AttendanceViewListener) getContext();
        onAttachedToWindow();
    }

    private void subscribeAssignedProjects() {
        String organization = DataUtils.getOrganization(getContext());

        // Path is <organization>/users/<mUserId>/assignedProjects under the client org reference,
        // so mUserId must be set before this runs.
        geofenceProjectChildListener = Helper.clientOrgRef(getContext())
                .child(organization)
                .child("users")
                .child(mUserId)
                .child("assignedProjects");

        // Kept synced so the assigned-project list stays cached locally and changes keep reaching
        // the listener.
        geofenceProjectChildListener.keepSynced(true);
        geofenceProjectChildListener.addValueEventListener(assignedProjectListener);
    }

    private void handleAssignedProjects(Task task) {
        // The task result must be a non-null list; null entries in it are ignored.
        if (((List<GeofencedProject>) task.getResult()).isEmpty()) {
            isProjectsAssigned = false;
        } else {
            List<GeofencedProject> filteredList = new ArrayList<GeofencedProject>();
            for (int i = 0; i < ((List<GeofencedProject>) task.getResult()).size(); i++) {
                if (((List<GeofencedProject>) task.getResult()).get(i) != null) {
                    filteredList.add(((List<GeofencedProject>) task.getResult()).get(i));
                }
            }

            // Projects count as assigned only if at least one entry is non-null.
            isProjectsAssigned = !filteredList.isEmpty();

            if (isProjectsAssigned) {
                doNothing();
            }

            // The GPS switch receiver is registered only on Android O and above, and only when the
            // list had entries.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerGpsReceiver();
            }
        }
        // Runs whether or not any projects were assigned.
        subscribeAssignedProjects();
    }

    private void showUserSelection2() {
        // Kiosk user-selection layout: only the user picker, reset and history stay visible.
        rlUser.setVisibility(VISIBLE);
        rlType.setVisibility(GONE);
        rlCheckInHeader.setVisibility(GONE);
        rlKioskCheckInHeader.setVisibility(GONE);
        llButton.setVisibility(GONE);
        tvTimer.setVisibility(GONE);
        llReset.setVisibility(VISIBLE);
        llViewHistoryWrap.setVisibility(VISIBLE);
        llNotes.setVisibility(GONE);
        llSpecialField.setVisibility(GONE);
    }

    private void showLastCheckIn(AttendanceEvent lastCheckInEvent) {

        lastCheckInProjectName = lastCheckInEvent.getProject();
        tvLastCheckedInProjectName.setText(lastCheckInProjectName);

        // createdAt is epoch milliseconds and must be set; a null value makes the parse throw.
        long millisecondTime = Long.parseLong(String.valueOf(lastCheckInEvent.getCreatedAt()));
        String dateFormat = "MMM dd hh:mm aaa";
        // 12-hour format with an upper-cased marker, so a check-in at 14:07 shows as "02:07 PM".
        String checkInTime = DateFormat
                .format(dateFormat, new Date(millisecondTime))
                .toString()
                .replace("am", "AM")
                .replace("pm", "PM");
        tvLastCheckedInTime.setText(checkInTime);
        // The normal and service headers show the same check-in time.
        tvServiceLastCheckedInTime.setText(checkInTime);

        setNotesInNotesInputField(lastCheckInEvent);
        setSpecialFieldInputField(lastCheckInEvent);
        setNormalAttendanceCheckInTime(lastCheckInEvent);
        setTurboAttendanceCheckIn(lastCheckInEvent);

        // Started last, after every field has been filled from the event.
        startTimer();
    }

    private void showKioskHeader() {
        llButton.setVisibility(VISIBLE);
        rlKioskCheckInHeader.setVisibility(VISIBLE);
    }

    /**
     * Must be implemented by the hosting context; init2 casts the context to it.
     */
    public interface AttendanceViewListener {

        void onCheckInClicked(Context context, boolean isProjectsAssigned, ShiftCameraCallback shiftCameraCallback);

        void onCheckOutClicked(Context context, boolean isProjectsAssigned, ShiftCameraCallback shiftCameraCallback);

        void onLivenessCheckClicked(Context context, boolean hideAttendanceAddress, boolean addAnother, ShiftCameraCallback shiftCameraCallback);

        void onViewHistoryClicked(User user, boolean hideAttendanceAddress, boolean addAnother, String specialFieldPlaceholder);

        String getApiKey();
    }

}
