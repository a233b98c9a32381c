package com.renrirel.knownuggetssdk.views.attendance.view;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import bolts.CancellationTokenSource;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.geocoding.a_2;

public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback {

    /**
     * Runs when the server does not answer. The check-in state is refreshed before the connection
     * error and the message are shown.
     */
    private Runnable serverTimeoutTask = new Runnable() {
        @Override
        public void run() {
            refreshCheckInState2(AttendanceView.this);
            showConnectionError(AttendanceView.this);
            showErrorMessage(AttendanceView.this, getContext().getString(R.string.couldnot_reach_server_msg));
        }
    };

    public interface AttendanceViewPermCallbacks {
        void requestLocCamPerm();

        void requestCamPerm();

        void requestLocPerm();

        void openPermSettings();
    }

    public interface AttendanceViewListener {
        void onViewHistoryClicked(User user, boolean autoCheckOut, boolean isKiosk, String specialFieldReq);

        /**
         * checkInThresold and isCheckOutPending are passed through to the liveness check, and the
         * callback receives the camera result.
         */
        void onLivenessCheckClicked(Context context, boolean isScanRequired, boolean isCheckOutPending, int checkInThresold, AttendanceCameraCallback callback);

        void onCheckOutClicked(Context context, AttendanceCameraCallback callback);

        void onCheckInClicked(Context context, AttendanceCameraCallback callback);

        String getApiKey();
    }

    /**
     * Static, and holding the view only weakly, so a queued timeout message does not keep a
     * detached view alive. If the view has already been collected, the message is dropped.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference<AttendanceView> viewRef;

        ProjectsTimeOutHandler(AttendanceView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceView view = viewRef.get();
            if (view != null) {
                resetBeaconScan(view);
                showErrorMessage(view, view.getContext().getString(R.string.couldnot_reach_server_msg));
                // The cancellation source is cancelled after the error is shown, so any pending
                // task chain stops. It is null when no task has been started.
                CancellationTokenSource source = getCancellationSource(view);
                if (source != null) source.cancel();
            }
        }
    }

    /**
     * Static with a weak reference, for the same reason as the projects timeout handler.
     */
    private static class CheckInTimeOutHandler extends Handler {
        private WeakReference<AttendanceView> viewRef;

        CheckInTimeOutHandler(AttendanceView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceView view = viewRef.get();
            if (view != null) {
                // The timeout acts only while auto check-in is still on. Once that flag is
                // cleared, a late message changes nothing.
                if (isAutoCheckIn(view)) {
                    resetTimer(view);
                    getPrimaryButton(view).setEnabled(true);
                    // Stops the location request started for the check-in, so updates do not keep
                    // running after the button is enabled again.
                    LocationHelper.getInstance().removeLocationUpdate();
                }
            }
        }
    }

    /**
     * Static with a weak reference, like the other timeout handlers.
     */
    private static class CheckOutTimeOutHandler extends Handler {
        private WeakReference<AttendanceView> viewRef;

        CheckOutTimeOutHandler(AttendanceView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceView view = viewRef.get();
            if (view != null) {
                // The check-out counterpart of the check-in timeout: it acts only while auto
                // check-out is still set, then re-enables the secondary button and stops location
                // updates.
                if (isAutoCheckOut(view)) {
                    refreshCheckOutState(view);
                    getSecondaryButton(view).setEnabled(true);
                    LocationHelper.getInstance().removeLocationUpdate();
                }
            }
        }
    }

    /**
     * Not static, because onTick needs the enclosing view's getContext().
     */
    public class MyCountDownTimer extends CountDownTimer {
        long totalMillis;
        TextView countdownText;

        public MyCountDownTimer(long startTime, long interval, TextView timerView) {
            super(startTime, interval);
            totalMillis = startTime;
            countdownText = timerView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 4,999 ms remaining shows as "4 sec".
            int timeInSec = (int) (millisUntilFinished / 1000);
            if (timeInSec >= 0) {
                countdownText.setText(getContext().getString(R.string.dialog_dismiss_in) + " " + timeInSec + " sec ");
            }
        }

        /**
         * Nothing happens on finish, so the text keeps its last tick value.
         */
        @Override
        public void onFinish() {
        }
    }

    /**
     * Static, so the flag is shared by every AttendanceView instance in the process.
     */
    private static boolean isViewVisible;
    private LinearLayout checkInContainer;
    private String checkInKey;
    private boolean hasPendingAction;
    private LinearLayout checkOutLayout;
    private boolean isRemarksRequired;
    private EditText notesInput;
    private boolean isBluetoothEnabledRequired;
    private ListenerEditText specialFieldInput;
    private boolean bluetoothStarted;
    private ImageView iconImage;
    private boolean beaconOptional;
    private ImageView statusIcon;
    private LinearLayout checkOutLayout2;
    private LinearLayout turboLayout;
    private LinearLayout checkOutDetailsLayout;
    private LinearLayout userLayout;
    private BroadcastReceiver attendanceReceiver;
    private LinearLayout checkedOutLayout;
    private AttendanceViewPermCallbacks permCallbacks;
    private a_2 broadcastManager;
    private boolean isOfflineAllowed;
    private BeaconApiHelper beaconApiHelper;
    private String specialkey;
    private String department;
    private boolean hideClockInAnyway;
    private String apiKey;
    private boolean elroZo;
    private String selectedType;
    private Handler progressHandler;
    private AttendanceViewListener listener;
    private CheckInTimeOutHandler checkInTimeOutHandler;
    private Runnable delayedTask;
    private CheckOutTimeOutHandler checkOutTimeOutHandler;
    private MyCountDownTimer countDownTimer;
    private KBeacon activeBeacon;
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private TextView countdownText;
    private CancellationTokenSource cancellationSource;
    private Preferences preferences;
    private boolean isSpecialFieldFocused;
    private boolean devOptCheckRequired;
    private boolean useDarkTheme;
    private TextView checkInTimeText;
    private Button checkInButton;
    private TextView checkOutTimeText;
    private Button checkOutButton;
    private String checkInPlace;
    private TextView checkOutTimeText2;
    private Button addAnotherButton;
    private Project selectedProject;
    private TextView checkInTurboText;
    private TextView checkInOrderNumberText;
    private Query eventQuery;
    private TextView checkInSvcText;
    private TextView orderNumberText;
    private Query accuracyQuery;
    private TextView checkInFailedText;
    private TextView superScriptText;
    private Query assignedProjectsQuery;
    private TextView typeText;
    private Query attendanceCacheQuery;
    private TextView timerText;
    private LinearLayout checkInLayout1;
    private LinearLayout checkOutLayout1;
    private ProgressDialog checkInProgress;
    private ServiceOrders serviceOrder;
    private LinearLayout bottomLayout;
    private ProgressDialog loadingDialog;
    private ServiceCode serviceCode;
    private LinearLayout bottomLayout2;
    private ProgressDialog checkOutProgress;
    private ImageView userIcon;
    private LinearLayout specialFieldLayout;
    private TextView userText;
    private LinearLayout projectLayout;
    private RelativeLayout resultLayout;
    private RelativeLayout errorLayout;
    private User currentUser;
    private RelativeLayout checkedOutPanel;
    private User selectedUser;
    private RelativeLayout checkedInPanel;
    private RelativeLayout mainPanel;
    private TextView turboText;
    private AttendancePresenterContract presenter;
    private TextView projectText;
    private DatabaseReference assignedProjectsRef;
    private TextView subtitleText;
    private TextView beaconScanningText;
    private TextView departmentNameText;
    private LinearLayout contentLayout;
    private LinearLayout normalTimeLayout;
    private String checkInEventKey;
    private boolean beaconClockOutEnabled;
    private String configUrl = "";
    private Object emptyObject = "";
    private long checkInTime = 0;
    private Handler handler = new Handler();
    /**
     * A new view starts out assuming the user is clocked out.
     */
    private boolean clockedOut = true;
    private ArrayList beaconsFound = new ArrayList();
    private ArrayList nearbyBeacons = new ArrayList();
    /**
     * Null on devices that have no Bluetooth hardware.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private List attendanceEventList = new ArrayList();
    private boolean isCheckInAllowedFlag = false;
    private boolean isCheckedIn = false;
    private boolean isSafeEntryMode = true;
    private boolean autoCheckOut = true;
    private boolean checkOutMode = false;
    private List userList = new ArrayList();
    private boolean isEventLoadedFlag = false;
    private boolean isFaceVerifiedFlag = false;
    private boolean hasPendingSyncFlag = false;
    private boolean isMapVisibleFlag = false;
    private boolean isPreferencesLoadedFlag = false;
    private boolean isCheckOutPendingFlag = false;
    private boolean hasPendingSync = false;
    private KBeacon pendingBeacon = null;
    private Handler checkInHandler = new Handler();
    private Handler checkOutHandler = new Handler();
    private boolean projectsLoaded = false;
    private boolean clockInInProgress = false;
    private String checkInMode = "default";
    private long lastCheckInClick = 0;
    private long endTime = 0;
    private boolean checkInPending = false;
    private String checkOutKey = "";
    private String checkOutTime = "";
    private String checkOutPlace = "";
    private String nextStatus = "";
    private HashMap extraPrefsMap = new HashMap();
    private HashMap extraCheckInData = new HashMap();
    private int checkInRetryCount = 0;
    private int checkOutRetryCount = 0;
    private String pendingStatus = "none";
    private String checkOutStatus = "none";
    private long startTime = 0;
    private long lastSyncTime = 0;
    ArrayList orderNumberList = new ArrayList();
    ArrayList eventsList = new ArrayList();
    private boolean isFaceVerified = false;
    private boolean isAutoCheckOut = false;
    private boolean isOutsideRange = false;
    private boolean isQrScanRequired = false;
    private boolean isLocationOverride = false;
    private String locationAccuracyError = "";
    private boolean attached = false;
    private boolean hasExtraFields = false;
    private boolean isCheckOutPending = false;
    private int checkInThreshold = 10;
    private boolean locationRequested = false;

    /**
     * Any child under the presence node switches to check-out mode. A null value, an empty node or
     * a cancelled read all switch it off.
     */
    private ValueEventListener usersPresenceListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                if (snapshot.getChildrenCount() > 0) {
                    setCheckOutMode(AttendanceView.this, true);
                } else {
                    setCheckOutMode(AttendanceView.this, false);
                }
            } else {
                setCheckOutMode(AttendanceView.this, false);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            setCheckOutMode(AttendanceView.this, false);
        }
    };

    /**
     * Maintains the list returned by getBeaconList. After each insert pass the list is re-sorted
     * by name, so positions are never stable across updates.
     */
    private ChildEventListener usersChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    // The database key is set before the list lookup, so the object being compared
                    // carries its key.
                    user.setKey(snapshot.getKey());
                    // A user already in the list is not added again. Membership depends on User
                    // equality.
                    if (!getBeaconList(AttendanceView.this).contains(user)) {
                        if (user.getFirstName(false) != null && user.getLastName(false) != null && !user.getFirstName(false).isEmpty() && !user.getLastName(false).isEmpty() && !user.isHasPhone() && !user.getPhone().isEmpty()) {
                            // Kiosk users and inactive users are never added, whichever name
                            // branch matched.
                            if (!user.isIsKiosk() && user.isIsActive())
                                getBeaconList(AttendanceView.this).add(user);
                        } else if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty() && !user.isHasPhone() && !user.getPhone().isEmpty()) {
                            if (!user.isIsKiosk() && user.isIsActive())
                                getBeaconList(AttendanceView.this).add(user);
                        }
                        DataUtils.sortUsersByName(getBeaconList(AttendanceView.this));
                    }
                }
            }
        }

        // An entry already in the list is replaced in place while it still qualifies and removed
        // once it does not. To qualify, a user needs a non-empty first name, must not be a kiosk,
        // must be active, and needs either a non-empty phone or the has-phone flag. An existing
        // entry whose first name is null or empty is left unchanged.
        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(snapshot.getKey());
                    if (getBeaconList(AttendanceView.this).contains(user)) {
                        if (user.getFirstName(false) != null && user.getLastName(false) != null && !user.getFirstName(false).isEmpty() && !user.getLastName(false).isEmpty()) {
                            if (!user.isIsKiosk() && user.isIsActive() && (!user.getPhone().isEmpty() || user.isHasPhone()))
                                getBeaconList(AttendanceView.this).set(getBeaconList(AttendanceView.this).indexOf(user), user);
                            else getBeaconList(AttendanceView.this).remove(user);
                        } else if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty()) {
                            if (!user.isIsKiosk() && user.isIsActive() && (!user.getPhone().isEmpty() || user.isHasPhone()))
                                getBeaconList(AttendanceView.this).set(getBeaconList(AttendanceView.this).indexOf(user), user);
                            else getBeaconList(AttendanceView.this).remove(user);
                        }
                    } else {
                        if (user.getFirstName(false) != null && user.getLastName(false) != null && !user.getFirstName(false).isEmpty() && !user.getLastName(false).isEmpty()) {
                            if (!user.isIsKiosk() && user.isIsActive() && (!user.getPhone().isEmpty() || user.isHasPhone()))
                                getBeaconList(AttendanceView.this).add(user);
                        } else if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty() && !user.isIsKiosk() && user.isIsActive() && (!user.getPhone().isEmpty() || user.isHasPhone())) {
                            getBeaconList(AttendanceView.this).add(user);
                        }
                    }
                    DataUtils.sortUsersByName(getBeaconList(AttendanceView.this));
                }
            }
        }

        // Removal relies on User equality after the key is set. It needs no re-sort, because
        // removing an entry keeps the rest in order.
        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(snapshot.getKey());
                    getBeaconList(AttendanceView.this).remove(user);
                }
            }
        }

        // Moves and cancellations leave the list as it is.
        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    /**
     * The camera layout is hidden on every update. Children are handled in order, and each one
     * overwrites the state the previous one set, so the last child decides the final view. A
     * "checkIn" event shows the checked-in state; any other event value, or no data at all, shows
     * the check-out layout.
     */
    private ValueEventListener attendanceEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            getCameraLayout(AttendanceView.this).setVisibility(GONE);
            if (snapshot.getValue() != null) {
                for (DataSnapshot item : snapshot.getChildren()) {
                    AttendanceEvent event = item.getValue(AttendanceEvent.class);
                    if (event != null) {
                        if (event.getEvent().equals("checkIn")) {
                            setCurrentProjectId(AttendanceView.this, item.getKey());
                            setCheckedInState(AttendanceView.this, event);
                            handleCheckOutEvent(AttendanceView.this, event);
                            setOfflineMode(AttendanceView.this, true);
                            refreshProjectViews(AttendanceView.this);
                            setQrCheckOutMessage(AttendanceView.this, event.getPlaceName());

                        } else {
                            hideProgress(AttendanceView.this);
                            showCheckOutLayout(AttendanceView.this);
                            setOfflineMode(AttendanceView.this, false);
                            clearPendingState(AttendanceView.this);
                        }
                    }
                }
            } else {
                hideProgress(AttendanceView.this);
                showCheckOutLayout(AttendanceView.this);
                setOfflineMode(AttendanceView.this, false);
                clearPendingState(AttendanceView.this);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            showConnectionError(AttendanceView.this);
        }
    };

    /**
     * One-shot: on its first callback the listener detaches itself from the query that
     * getAccuracyQuery returns. It must therefore be attached to that same query, or it keeps
     * firing.
     */
    private ValueEventListener lastCheckInListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            getAccuracyQuery(AttendanceView.this).removeEventListener(this);
            if (snapshot.getValue() != null) {
                // The auto check-in flag is cleared before the children are read. It stays cleared
                // even if a later child fails to deserialize.
                setAutoCheckInFlag(AttendanceView.this, false);
                for (DataSnapshot item : snapshot.getChildren()) {
                    AttendanceEvent event;
                    try {
                        event = item.getValue(AttendanceEvent.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (event != null) {
                        if (event.getEvent().equals("checkIn")) {
                            setCurrentProjectId(AttendanceView.this, item.getKey());
                            setCheckedInState(AttendanceView.this, event);
                            handleCheckOutEvent(AttendanceView.this, event);
                            setOfflineMode(AttendanceView.this, true);
                            refreshProjectViews(AttendanceView.this);
                            setQrCheckOutMessage(AttendanceView.this, event.getPlaceName());
                        } else {
                            hideProgress(AttendanceView.this);
                            showCheckOutLayout(AttendanceView.this);
                            setOfflineMode(AttendanceView.this, false);
                            clearPendingState(AttendanceView.this);
                        }
                    }
                }
            } else {
                hideProgress(AttendanceView.this);
                // No check-in record: the outside-range flag is set from the timeout-pending
                // state, and offline mode and pending state are reset.
                setOutsideRange(AttendanceView.this, isTimeoutPending(AttendanceView.this));
                setOfflineMode(AttendanceView.this, false);
                clearPendingState(AttendanceView.this);

                // Check-in state is cleared only when all three hold: a check-out is pending, the
                // special field has non-blank text, and a QR check-out is pending.
                if (isCheckOutPending(AttendanceView.this)) {
                    if (!getSpecialField2(AttendanceView.this).getText().toString().trim().isEmpty()) {
                        if (isQrCheckoutPending(AttendanceView.this)) {
                            setAutoCheckInFlag(AttendanceView.this, false);
                            clearCheckInState(AttendanceView.this);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Only the first deserialized event drives the view: "checkIn" goes to handleAttendanceEvent
     * and anything else to handleEventUpdate. setCurrentProjectId runs for every child, including
     * ones that fail to deserialize, so it ends holding the last child's key.
     */
    private ValueEventListener attendanceHistoryListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            hideOverlays(AttendanceView.this);
            hideCheckOutViews(AttendanceView.this);
            if (snapshot.getValue() != null) {
                List<AttendanceEvent> tempList = new ArrayList<>();
                for (DataSnapshot item : snapshot.getChildren()) {
                    setCurrentProjectId(AttendanceView.this, item.getKey());
                    AttendanceEvent event = item.getValue(AttendanceEvent.class);
                    if (event != null) {
                        tempList.add(event);
                    }
                }
                // With no usable event, whether the snapshot held no children or none
                // deserialized, the auto check-out view is hidden.
                if (!tempList.isEmpty()) {
                    showAutoCheckOut(AttendanceView.this);
                    setKioskEventData(AttendanceView.this, tempList.get(0));
                    if (tempList.get(0).getEvent().equals("checkIn"))
                        handleAttendanceEvent(AttendanceView.this, tempList.get(0));
                    else
                        handleEventUpdate(AttendanceView.this, tempList.get(0));
                } else {
                    hideAutoCheckOut(AttendanceView.this);
                }
            } else {
                hideAutoCheckOut(AttendanceView.this);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            hideOverlays(AttendanceView.this);
            hideCheckOutViews(AttendanceView.this);
        }
    };

    /**
     * A missing state extra yields -1, which matches no case, so nothing happens.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        LogUtils.LOGD("AttendanceView", "Turned off BT");
                        // Turning Bluetooth off stops the countdown and drops any beacon waiting
                        // to be acted on.
                        stopCountDown(AttendanceView.this);
                        updateCheckInViews(AttendanceView.this);
                        setPendingBeacon(AttendanceView.this, null);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtils.LOGD("AttendanceView", "Turning off BT");
                        updateCheckInViews(AttendanceView.this);
                        stopCountDown(AttendanceView.this);
                        // Scanning is stopped on the shared helper instance as soon as Bluetooth
                        // starts turning off, before the adapter reaches STATE_OFF.
                        BeaconApiHelper beaconApiHelper = BeaconApiHelper.Companion.getInstance();
                        beaconApiHelper.stopBeaconScanning(getContext());
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtils.LOGD("AttendanceView", "Turned on BT");
                        isCheckInAvailable(AttendanceView.this);
                        canCheckIn(AttendanceView.this, getContext());
                        // Scanning restarts only once users have been fetched; otherwise there is
                        // nothing to match beacons against. Both ON and TURNING_ON then call
                        // waitAndDoCheckInCheckOut.
                        if (isUserFetchedFlag(AttendanceView.this)) {
                            startBeaconScan(AttendanceView.this);
                        }
                        displayStatus(AttendanceView.this, getContext().getString(R.string.micro_loc_scanning_text));
                        waitAndDoCheckInCheckOut();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtils.LOGD("AttendanceView", "Turning on BT");
                        stopCountDown(AttendanceView.this);
                        waitAndDoCheckInCheckOut();
                        break;
                }
            }
        }
    };

    /**
     * While isFirstRun holds, the task reposts itself with zero delay and so runs again on the
     * next pass of the message loop. When isFirstRun is false, or the handler is null, the loop
     * ends. In the false case the text is reset to "0:00:00".
     */
    private Runnable elapsedTimeTask = new Runnable() {
        @Override
        public void run() {
            // Elapsed time since the stored start; zero while the start lies in the future
            long millis;
            // The value from getRetryCount is used as a start time in epoch milliseconds. For
            // example, with now = 10,000 and a start of 4,000, the elapsed time is 6,000 ms.
            if (System.currentTimeMillis() > getRetryCount(AttendanceView.this)) {
                millis = System.currentTimeMillis() - getRetryCount(AttendanceView.this);
            } else {
                millis = System.currentTimeMillis() - System.currentTimeMillis();
            }
            getMessageText(AttendanceView.this).setText(Helper.formatMillis(millis));

            if (isFirstRun(AttendanceView.this)) {
                Handler handler = getUiHandler(AttendanceView.this);
                if (handler != null) handler.postDelayed(this, 0);
            } else {
                getMessageText(AttendanceView.this).setText("0:00:00");
            }
        }
    };
}
