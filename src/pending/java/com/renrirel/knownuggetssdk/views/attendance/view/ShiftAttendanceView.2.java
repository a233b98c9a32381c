package com.renrirel.knownuggetssdk.views.attendance.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import bolts.CancellationTokenSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Attendance screen for shifts. It listens for Bluetooth state changes and beacon results, and it
 * keeps the check-in timer and the kiosk last-event lookup running.
 */
public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private final static String AV_LOG_TAG = "AttendanceView";

    private ShiftAttendanceCallbacks mShiftAttendanceCallbacks;
    private Handler timerHandler = new Handler();
    private boolean runTimer = true;
    private KBeacon beaconNearMe;
    private ArrayList<KBeacon> beaconsName = new ArrayList<>(), beaconsList = new ArrayList<>();
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private CancellationTokenSource projectCts;
    /**
     * This is null on devices without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private boolean allowFetchingDeviceTime = false;
    private String mSelectedTurbo = "";
    private boolean verifyLocationFailed = false;

    private Query specialFieldProjectTypeComboQuery;
    /**
     * Both callbacks first clear the pending kiosk last-event callbacks, so the timeout runnable
     * cannot fire after an answer has arrived.
     */
    private ValueEventListener kioskLastAttendanceEventListener = new ValueEventListener() {

        @Override

        public void onCancelled(@NonNull DatabaseError error) {
            clearKioskLastEventCallbacks();
            hideLastCheckInProgress();
        }
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            clearKioskLastEventCallbacks();
            hideLastCheckInProgress();
            // A null value means the user has no stored event, so the timer is reset.
            if (snapshot.getValue() != null) {
                ArrayList<AttendanceEvent> list = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    AttendanceEvent event;
                    // This runs for every child, so the check-in id ends up holding the key of the
                    // last child read.
                    setCheckInId(ShiftAttendanceView.this, child.getKey());
                    event = child.getValue(AttendanceEvent.class);
                    if (event != null) {
                        list.add(event);
                    }
                }
                // Only the first parsed event drives the state. Children that fail to parse are
                // skipped, and if none parse, the timer is reset.
                if (!list.isEmpty()) {
                    resetCheckIn(ShiftAttendanceView.this);
                    setKioskAttendanceLastEventData(list.get(0));
                    // A "checkIn" event shows the running check-in. Any other event goes through
                    // the general handler.
                    if (list.get(0).getEvent().equals("checkIn")) {
                        showLastCheckInState(list.get(0));
                    } else {
                        handleAttendanceEvent(ShiftAttendanceView.this, list.get(0));
                    }
                } else {
                    resetTimer(ShiftAttendanceView.this);
                }
            } else {
                resetTimer(ShiftAttendanceView.this);
            }
        }
    };

    private RelativeLayout rlKioskCheckInHeader;
    private AttendancePresenterContract presenter;
    private AttendancePresenterContract getPresenter() {
        return presenter;
    }
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The -1 default matches no case below, so a missing state is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        LogUtils.LOGD(AV_LOG_TAG, "Turned off BT");
                        hideBeaconScanning();
                        // Only a full switch-off forgets the camped beacon. While Bluetooth is
                        // turning off, scanning is just hidden.
                        setCampedBeacon(ShiftAttendanceView.this, null);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtils.LOGD(AV_LOG_TAG, "Turning off BT");
                        hideBeaconScanning();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtils.LOGD(AV_LOG_TAG, "Turned on BT");
                        showBeaconScanning();
                        showBeaconScanningStatus(getContext().getString(AppResources.string.micro_loc_scanning_text));
                        waitAndDoCheckInCheckOut();
                        break;
                    // Turning on and fully on both retry check-in or check-out. Only the fully-on
                    // state shows the scanning status.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtils.LOGD(AV_LOG_TAG, "Turning on BT");
                        hideBeaconScanning();
                        waitAndDoCheckInCheckOut();
                        break;
                }
            }
        }
    };

    private TextView tvLastCheckedInProjectName;
    private TextView tvLastCheckedInTime;
    private TextView tvServiceLastCheckedInTime;
    private TextView tvSelectProject;
    private TextView mTvSelectSvc;
    private TextView mTvSelectTurbo;
    private TextView tvSelectUser;
    private TextView mTvSelectOrderNumber;
    private RelativeLayout rlServiceCheckInHeader;
    private RelativeLayout rlType;
    private ListenerEditText etSpecialField;
    private LinearLayout llProgress;
    private LinearLayout llReset;
    private RelativeLayout rlCheckInHeader;
    private boolean strictCheckIn;
    private boolean strictCheckOut;
    private String lastCheckInProjectName;
    private String checkInProjectName;
    private String kioskUserDepartment;
    private User normalAttendanceUser;

    private ShiftListItem mShiftListItem;
    private ShiftListItem mStartShiftItem;
    private ServiceCode mSelectedServiceCode;
    private ServiceOrders mSelectedServiceorder;
    private String mUserId;
    private User selectedKioskUser;
    private ShiftSuccessMessageListener shiftSuccessMessageListener;
    private AlertDialog successAlertDialog;

    ArrayList pendingItems = new ArrayList<>();
    ArrayList pendingEvents = new ArrayList<>();
    private HashMap<String, Object> attendanceExtraMap = new HashMap<>();
    private AttendanceEvent LAST_ATTENDANCE_EVENT;

    public interface ShiftAttendanceCallbacks {
        void setCheckIn();
        void setCheckOut();
    }

    public ShiftAttendanceView(Context context) {
        super(context);
        init(context,null);
    }
    public interface ShiftSuccessMessageListener {
        void onCloseClicked();
    }
    /**
     * The view is held through a weak reference, so a pending timeout message does not keep it
     * alive. If the view is already gone, the message does nothing.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference vReference;
        ProjectsTimeOutHandler(ShiftAttendanceView attendanceView) {
            vReference = new WeakReference(attendanceView);
        }
        @Override
        public void handleMessage(Message m) {
            ShiftAttendanceView attendanceView = (ShiftAttendanceView) vReference.get();
            if (attendanceView != null) {
                attendanceView.dismissProjectProgress();
                attendanceView.showToast(attendanceView.getContext().getString(AppResources.string.couldnot_reach_server_msg));
                if (attendanceView.projectCts!=null) {
                    // Cancels the outstanding project request so that a late reply is dropped
                    // after the timeout message.
                    attendanceView.projectCts.cancel();
                }
            }
        }
    }

    private HashMap<String, Object> kioskPropertyMap = new HashMap<>();
    private String specialFieldPlaceholder;
    private byte[] mPendingCheckOutImage = null;

    /**
     * beaconsName becomes a copy of beaconsList. When the list is empty, beaconNearMe keeps its
     * previous value.
     */
    private void getBeaconValue() {
        if (beaconsList != null) {
            if (beaconsName.size() > 0) {
                beaconsName.clear();
            }
            beaconsName.addAll(beaconsList);
            LogUtils.LOGD(AV_LOG_TAG, "Beacons count : " + beaconsName.size());
            if (beaconsList.size() > 0) {
                beaconNearMe = getStrongestBeacon(beaconsList);
            }
        }
    }

    private Activity getActivity() {
        // This throws ClassCastException if the view was created with a context that is not an
        // Activity.
        return (Activity) getContext();
    }

    private String getCheckInProjectName() {
        String generalProjectName = getContext().getString(AppResources.string.general_type);
        if (checkInProjectName != null) {
            return checkInProjectName;
        } else {
            return generalProjectName;
        }
    }

    private String getSelectedProjectName() {
        return SharePrefUtils.getString(getContext(), "checkInProject", "project", getContext().getString(AppResources.string.general_type));
    }

    /**
     * The same map instance is cleared and refilled on each call, so a map returned earlier
     * changes too. With no stored user, the map comes back empty.
     */
    private HashMap<String, Object> getKioskPropertyMap() {
        User user = DataUtils.getUser(getContext());
        if (kioskPropertyMap != null) {
            kioskPropertyMap.clear();
        } else {
            kioskPropertyMap = new HashMap<>();
        }
        if (user != null) {
            kioskPropertyMap.put("userId", user.getKey());
            kioskPropertyMap.put("department", user.getDepartment());
            kioskPropertyMap.put("designation", user.getDesignation());
        }
        return kioskPropertyMap;
    }

    private String getSpecialFieldValue() {
        if (etSpecialField!=null) {
            // The value is trimmed and upper-cased: " ab1 " gives "AB1". Without the field, the
            // value is an empty string.
            return etSpecialField.getText().toString().trim().toUpperCase();
        }
        return "";
    }

    // Timers
    private Runnable timerRunnable = new Runnable() {
        // Time since check-in; zero while the device clock is behind the check-in time
        private long getElapsedMillis() {
            long checkInTime = getCheckInTime(ShiftAttendanceView.this);
            long startTime = System.currentTimeMillis() < getCheckInTime(ShiftAttendanceView.this)
                    ? System.currentTimeMillis() : checkInTime;
            // Check-in at 10:00:00 and now at 10:05:30 gives 330000 ms, shown through
            // Helper.formatMillis.
            return System.currentTimeMillis() - startTime;
        }

        @Override
        public void run() {
            getTimerTextView(ShiftAttendanceView.this).setText(Helper.formatMillis(getElapsedMillis()));
            if (runTimer) {
                if (timerHandler != null) {
                    // A zero delay re-posts at once, so the text refreshes on every pass of the
                    // message loop while runTimer stays true.
                    timerHandler.postDelayed(this, 0);
                }
            } else {
                // Once runTimer is false, nothing is re-posted and the display stays at "0:00:00".
                getTimerTextView(ShiftAttendanceView.this).setText("0:00:00");
            }
        }
    };

    /**
     * Timeout for the kiosk last-event lookup. It drops the kiosk header and returns to user
     * selection. The toast tells a missing connection apart from a failed fetch.
     */
    private Runnable kioskLastEventRunnable = new Runnable() {
        @Override
        public void run() {
            clearKioskLastEventCallbacks();
            resetToUserSelection();
            hideLastCheckInProgress();
            rlKioskCheckInHeader.setVisibility(GONE);
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                showToast(getContext().getString(AppResources.string.no_internet_connection_available));
            } else {
                showToast(getContext().getString(AppResources.string.cant_fetch_attendance_event_for_user));
            }
        }
    };

    /**
     * Timeout for the users request. It cancels the request before hiding progress, so a late
     * reply cannot arrive after the error toast.
     */
    private Runnable usersTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelUsersRequest();
            hideProgress();
            showToast(getContext().getString(AppResources.string.couldnot_reach_server_msg));
        }
    };
}
