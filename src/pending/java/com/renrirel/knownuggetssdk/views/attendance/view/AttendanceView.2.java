package com.renrirel.knownuggetssdk.views.attendance.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.geocoding.a_2;

public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract,
        AttendanceCameraCallback {
    private static boolean debugEnabled;
    private LinearLayout contentLayout;
    private String eventType;
    private boolean bluetoothRequiredOnCheckout;
    private LinearLayout bottomLayout;
    private boolean beaconClockOutEnabled;
    private EditText remarksInput;
    private boolean isLocationRequired;
    private ListenerEditText specialFieldInput;
    private boolean isSelfieRequired;
    private ImageView iconImage;
    private boolean isQrRequired;
    private ImageView statusImage;
    private LinearLayout turboLayout;
    private LinearLayout normalTimeLayout;
    private LinearLayout checkInHeaderLayout;
    private LinearLayout checkInContainer;
    private BroadcastReceiver broadcastReceiver;
    private LinearLayout checkOutDetailsLayout;
    private AttendanceViewPermCallbacks permCallbacks;
    private a_2 broadcastManager;
    private boolean isLivenessRequired;
    private BeaconApiHelper beaconApiHelper;
    private String selectedBeaconId;
    private String checkInAddress;
    private boolean isCheckedIn;
    private String userName;
    private boolean isCheckInInProgress;
    private String qrCode;
    private Handler countdownHandler;
    private AttendanceViewListener listener;
    private CheckInTimeOutHandler checkInTimeOutHandler;
    private Runnable countdownRunnable;
    private CheckOutTimeOutHandler checkOutTimeOutHandler;
    private MyCountDownTimer countDownTimer;
    private KBeacon beacon;
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private TextView countdownText;
    private CancellationTokenSource cancellationTokenSource;
    private Preferences preferences;
    private boolean isBeaconScanning;
    private boolean isOfflineMode;
    private boolean isProjectEnabled;
    private TextView checkInSvcText;
    private Button checkInButton;
    private TextView checkInTurboText;
    private Button checkOutButton;
    private String selectedEventId;
    private TextView checkInOrderNumberText;
    private Button retryButton;
    private Project selectedProject;
    private TextView beaconScanningText;
    private TextView titleText;
    private Query attendanceCacheQuery;
    private TextView selectUserText;
    private TextView subtitleText;
    private Query attendanceEventQuery;
    private TextView errorText;
    private TextView timerText;
    private Query projectsQuery;
    private TextView typeText;
    private Query serviceOrdersQuery;
    private TextView statusText;
    private LinearLayout checkedInPanel;
    private LinearLayout checkedOutPanel;
    private ProgressDialog progressDialog;
    private ServiceOrders serviceOrders;
    private LinearLayout buttonLayout;
    private ProgressDialog checkInProgress;
    private ServiceCode serviceCode;
    private LinearLayout cameraLayout;
    private ProgressDialog loadingDialog;
    private ImageView userImage;
    private LinearLayout specialFieldLayout;
    private TextView serviceCodeText;
    private LinearLayout checkInLayout;
    private RelativeLayout userLayout;
    private RelativeLayout typeLayout;
    private User selectedUser;
    private RelativeLayout projectLayout;
    private User currentUser;
    private RelativeLayout loadingLayout;
    private RelativeLayout beaconLayout;
    private TextView checkInTimeText;
    private AttendancePresenterContract presenter;
    private DatabaseReference attendanceRef;
    private TextView checkOutTimeText;
    private TextView orderNumberText;
    private TextView departmentNameText;
    private LinearLayout checkOutLayout;
    private LinearLayout checkOutStatusLayout;
    private boolean isKioskUser;
    private String emptyString = "";
    private Object emptyObject = "";
    private long checkInTime = 0L;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this view, so these
     * handlers post back to that thread.
     */
    private Handler handler = new Handler();
    private boolean isNetworkCheckEnabled = true;
    private ArrayList beaconsFound = new ArrayList<>();
    private ArrayList beaconList = new ArrayList<>();
    /**
     * Returns null on devices without Bluetooth, so every use of this adapter must allow for null.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private List projects = new ArrayList<>();
    private boolean isBluetoothEnabledRequired = false;
    private boolean isServiceOrderEnabled = false;
    private boolean isFirstLoad = true;
    private boolean isViewActive = true;
    private boolean isKioskMode = false;
    private List users = new ArrayList<>();
    private boolean isTurboEnabled = false;
    private boolean isCheckOutInProgress = false;
    private boolean isBeaconFound = false;
    private KBeacon nearestBeacon = null;
    private Handler beaconHandler = new Handler();
    private Handler timeoutHandler = new Handler();
    private boolean isTimerRunning = false;
    private boolean isGpsRequired = false;
    private String attendanceMode = "default";
    private long lastActionTime = 0L;
    private long lastBeaconScanTime = 0L;
    private boolean isAttendanceLoaded = false;
    private String serviceOrderId = "";
    private String serviceCodeId = "";
    private String projectId = "";
    private String remarks = "";
    private HashMap extraDataMap = new HashMap<>();
    private HashMap extraPrefsMap = new HashMap<>();
    private int retryCount = 0;
    private int beaconRetryCount = 0;
    private String checkInMethod = "none";
    private String checkOutMethod = "none";
    private boolean isSpecialFieldRequired = false;
    private boolean isSpecialFieldEnabled = false;
    private boolean isQrCheckIn = false;
    private boolean isFaceCheckIn = false;
    private boolean isDepartmentRequired = false;
    private String kioskMessage = "";
    private boolean isRemarksRequired = false;
    private boolean isAutoCheckOut = false;
    private boolean isCameraOpen = false;
    private int scanTimeoutSeconds = 10;
    private boolean isLivenessPassed = false;
    // Runs when the attendance event for the user could not be fetched in time
    private Runnable attendanceFetchTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopAttendanceFetch();
            resetViews();
            hideProgress();
            loadingLayout.setVisibility(View.GONE);
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                showErrorMessage(getContext().getString(AppResources.string.no_internet_connection_available));
                return;
            }
            showErrorMessage(getContext().getString(AppResources.string.cant_fetch_attendance_event_for_user));
        }
    };
    // Runs when the server did not answer in time
    private Runnable serverTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AttendanceView.cancelServerRequest(AttendanceView.this);
            stopServerWait();
            showErrorMessage(getContext().getString(AppResources.string.couldnot_reach_server_msg));
        }
    };

    public AttendanceView(Context context) {
        super(context);
        initView(context, (AttributeSet) null);
    }

    /**
     * Throws ClassCastException if the view was built with a context that is not an Activity.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Replaces the contents of beaconsFound with a copy of beaconList. When the list is empty,
     * beacon keeps its previous value rather than being cleared.
     */
    private void getBeaconValue() {
        if (beaconList != null) {
            if (beaconsFound.size() > 0)
                beaconsFound.clear();
            beaconsFound.addAll(beaconList);

            LogUtils.LOGD("AttendanceView", "Beacons count : " + beaconsFound.size());
            if (beaconList.size() > 0) {
                beacon = findClosestBeacon(beaconList);
            }
        }
    }

    /**
     * Falls back to the general type label only when selectedEventId is null. An empty id is
     * returned as it is.
     */
    private String getCheckInProjectName() {
        String generalType = getContext().getString(AppResources.string.general_type);
        if (null != selectedEventId) {
            generalType = selectedEventId;
        }
        return generalType;
    }

    /**
     * Always returns the same map instance, cleared and refilled on each call, so a map returned
     * earlier changes too. If there is no current user, the map comes back empty.
     */
    private HashMap<String, Object> getKioskPropertyMap() {
        if (null != extraPrefsMap) {
            extraPrefsMap.clear();
        } else
            extraPrefsMap = new HashMap<>();
        if (null != currentUser) {
            extraPrefsMap.put("userId", currentUser.getKey());
            extraPrefsMap.put("department", currentUser.getDepartment());
            extraPrefsMap.put("designation", currentUser.getDesignation());
        }
        return extraPrefsMap;
    }

    /**
     * Uses the current user's key when there is a user, otherwise the context-only lookup. Both
     * callbacks then apply the preferences the same way.
     */
    private void getMirroredPref() {
        if (currentUser != null) {
            PreferenceMirrorHelper.getMirroredPreferences(getContext(), currentUser.getKey()).continueWithTask(new Continuation<Preferences, Task<ArrayList<String>>>() {
                @Override
                public Task<ArrayList<String>> then(Task<Preferences> task) {

                    // A cancelled or failed load applies nothing, so the settings already in place
                    // stay.
                    if (task.isCancelled()) {

                    } else if (task.isFaulted()) {

                    } else {
                        if (null != task.getResult()) {
                            applyPreferences(task.getResult(), false);
                            // Setting isKioskUser after the first scan starts keeps a later
                            // preference load from starting a second scan.
                            if ((isBluetoothEnabledRequired || beaconClockOutEnabled || bluetoothRequiredOnCheckout)
                                    && !isKioskUser) {
                                startBeaconScan();
                                isKioskUser = true;
                            }
                        }
                    }

                    return null;
                }
            });
        } else {
            // Same handling as the branch above.
            PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<ArrayList<String>>>() {
                @Override
                public Task<ArrayList<String>> then(Task<Preferences> task) {

                    if (task.isCancelled()) {

                    } else if (task.isFaulted()) {

                    } else {
                        if (null != task.getResult()) {
                            applyPreferences(task.getResult(), false);
                            if ((isBluetoothEnabledRequired || beaconClockOutEnabled || bluetoothRequiredOnCheckout)
                                    && !isKioskUser) {
                                startBeaconScan();
                                isKioskUser = true;
                            }
                        }
                    }

                    return null;
                }
            });
        }
    }

    private AttendancePresenterContract getPresenter() {
        return presenter;
    }

    /**
     * Reads the stored project name. If nothing is stored, the general type label is used.
     */
    private String getSelectedProjectName() {
        return SharePrefUtils.getString(getContext(), "checkInProject", "project",
                getContext().getString(AppResources.string.general_type));
    }

    /**
     * The value is trimmed and upper-cased, so " ab12 " becomes "AB12". Returns "" when the input
     * view is absent.
     */
    private String getSpecialFieldValue() {
        if (specialFieldInput != null) {
            return specialFieldInput.getText().toString().trim().toUpperCase();
        }
        return "";
    }

    /**
     * A view counts as visible only if it and its ancestors are shown and its on-screen rectangle
     * overlaps the screen. The view's context must be an Activity, or the cast fails.
     */
    public static boolean isVisible(View v) {
        if (v == null) {
            return false;
        }

        if (!v.isShown()) {
            return false;
        }

        final Rect actualPosition = new Rect();
        v.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, UIUtils.getScreenWidth((Activity) v.getContext()), UIUtils.getScreenHeight((Activity) v.getContext()));
        // intersect also shrinks actualPosition to the overlap, but only the boolean result is
        // used.
        return actualPosition.intersect(screen);
    }

    /**
     * debugEnabled is static, so this clears it for every instance.
     */
    public static void resetLivenessGuard() {
        debugEnabled = false;
    }

    /**
     * Lists only the newest cache entry by createdAt, and keepSynced holds that path in the local
     * cache.
     */
    private void setAttendanceCacheEventListenerQuery(User currentUser) {
        attendanceCacheQuery = Helper.clientOrgRef(getContext()).child(currentUser.getOrganization())
                .child("attendanceCacheData").child(currentUser.getKey()).orderByChild("createdAt")
                .limitToLast(1);
        attendanceCacheQuery.keepSynced(true);
        // Removing the listener before adding it keeps repeated calls from registering the same
        // listener twice on this query.
        attendanceCacheQuery.removeEventListener(attendanceEventListener);
        attendanceCacheQuery.addValueEventListener(attendanceEventListener);
    }
}
