package com.renrirel.knownuggetssdk.views.attendance.view;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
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
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.attendance.AttendanceGeoMapActivity;
import com.renrirel.knownuggetssdk.bus.events.CheckInImageEvent;
import com.renrirel.knownuggetssdk.bus.events.CheckOutImageEvent;
import com.renrirel.knownuggetssdk.bus.events.QRScannedEvent;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceGeoDistanceHelper;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import app.attendance.ml.AttendanceMLHelper;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Attendance screen that drives check-in and check-out. It takes taps, beacon scan results, camera
 * image callbacks and EventBus events (QR scans, check-in images), and reports back through
 * AttendanceViewContract.
 */
public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback {

    private ProgressDialog progressDialog;
    private AttendancePresenterContract presenter;

    private ImageView statusIcon;
    private TextView titleText;
    private TextView subtitleText;

    private TextView typeText;
    private RelativeLayout typeLayout;
    private RelativeLayout headerLayout;

    private TextView selectUserText;
    private TextView locationText;

    private Button checkInButton;
    private Button checkOutButton;
    private Button addAnotherButton;

    private ProgressDialog checkInProgress;

    private LinearLayout contentLayout, contentLayout2;
    private LinearLayout contentCheckIn, contentCheckOut;
    private LinearLayout noInternetLayout;
    private LinearLayout selectProjectLayout;
    private LinearLayout selectUserLayout;
    private LinearLayout specialFieldLayout;

    private Project selectedProject;

    private String emptyString = "";

    private LinearLayout bottomLayout;

    private Handler handler = new Handler();

    private ImageView checkInStatusIcon;
    private TextView checkInTimeTV;

    private EditText notesEditText;
    private ListenerEditText specialFieldInput;

    private String pendingNote;
    private String selectedProjectName;

    private boolean isCheckInPending;
    private boolean isHasPendingAction;
    private CancellationTokenSource cancellationTokenSource;

    private Preferences prefs;
    private boolean isTimerRunning = true;
    private String dept;
    ArrayList orderNumberList = new ArrayList<>();


    private boolean isBeaconOptional;
    private boolean isBeaconClockOut;

    private ArrayList foundBeaconSet = new ArrayList();
    private ArrayList beaconList = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private boolean isBeacon = false;
    private boolean isCheckedIn = false;
    private boolean isMirroredPrefLoaded = false;
    private boolean isKiosk;
    private boolean isCameraGin;

    private AttendanceViewPermCallbacks permCallbacks;
    private boolean isCameraPermitted;

    private User user;
    private boolean isAttached = false;

    private BeaconApiHelper beaconApiHelper;
    private KBeacon kBeacon = null;
    private KBeacon nearestBeacon;

    private Handler beaconHandler = new Handler();
    private Handler delayHandler = new Handler();
    private String country;
    private boolean hideCheckIn = false;
    /**
     * Time of the last accepted check-in tap, used by the 1000 ms debounce in onClick.
     */
    private long lastCheckInClick = 0L;
    /**
     * Time of the last accepted check-out tap, used by the same debounce.
     */
    private long endTime = 0L;
    private String configUrl = "";

    /**
     * Lets the host request camera or location permissions, or open the settings screen, on behalf
     * of this view.
     */
    public interface AttendanceViewPermCallbacks {
        void requestCamPerm();

        void requestLocPerm();

        void requestLocCamPerm();

        void openPermSettings();
    }

    /**
     * Clearing isKiosk lets the next onAttendanceTabResumed start the beacon scan again.
     */
    public void onAttendanceTabPaused() {
        isKiosk = false;
        if (isBeacon || isBeaconClockOut || isBeaconOptional) {
            BeaconApiHelper.Companion.getInstance().stopBeaconScanning(getContext());
        }
    }

    public void onAttendanceTabResumed() {
        if (isBeacon || isBeaconClockOut || isBeaconOptional) {
            // isKiosk guards against starting a second beacon scan on repeated resumes without a
            // pause in between.
            if (!isKiosk) {
                startBeaconScan();
                isKiosk = true;
            }
        } else if (!isMirroredPrefLoaded) {
            getMirroredPref();
        }

        // Each resume with a non-empty configUrl starts a new model download and toggles
        // llProgress through the callbacks.
        if (configUrl != null && !configUrl.isEmpty()) {
            AttendanceMLHelper helper = new AttendanceMLHelper();
            helper.downloadModelWithCallback(getContext(), configUrl, new AttendanceMLHelper.ModelDownloadCallback() {
                @Override
                public void onSuccess() {
                    findViewById(R.id.llProgress).setVisibility(GONE);
                }

                @Override
                public void onFailed() {
                    // The failure text depends on connectivity at the time the download fails.
                    if (NetworkUtils.isConnected(getContext())) {
                        showErrorMessage(AttendanceView.this, "Failed to download config");
                    } else {
                        showErrorMessage(AttendanceView.this, "Failed to download config. Please check your internet connection");
                    }
                    findViewById(R.id.llProgress).setVisibility(GONE);
                }

                @Override
                public void onDownloadStarted() {
                    findViewById(R.id.llProgress).setVisibility(VISIBLE);
                    findViewById(R.id.llProgress).setAlpha(0.9f);
                }
            });
        }

    }

    @Override
    public void onCheckInImageEvent(CheckInImageEvent event) {
        callCheckIn(event.getImage());
    }

    /**
     * This subscriber only writes log lines. The actual check-in runs in onCheckInImageEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckInImageEvents(CheckInImageEvent event) {
        FileWriteUtils.writeToFile("AttendanceView before on checkIn Image event", "know camera log.txt");
        FileWriteUtils.writeToFile("AttendanceView after on checkIn Image event", "know camera log.txt");
    }

    @Override
    public void onCheckOutImageEvent(CheckOutImageEvent event) {
        callCheckOut(event.getImage());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llSelectUser || v.getId() == R.id.select_user_icon_iv || v.getId() == R.id.select_user_icon_tv) {
            clearError();
        } else if (v.getId() == R.id.llSelectProject) {
            selectProject();
        } else if (v.getId() == R.id.btnCheckIn) {
            // Debounce: a tap within 1000 ms of the last accepted check-in tap is dropped.
            // lastCheckInClick starts at 0, so the first tap always passes.
            if ((System.currentTimeMillis() - lastCheckInClick) > 1000L) {
                lastCheckInClick = System.currentTimeMillis();
                validateCheckIn();
            }
        } else if (v.getId() == R.id.btnCheckOut) {
            // Same 1000 ms guard for check-out. It keeps its own timestamp in endTime, so a
            // check-in tap never blocks a check-out tap.
            if ((System.currentTimeMillis() - endTime) > 1000L) {
                endTime = System.currentTimeMillis();
                validateCheckOut();
            }
        } else if (v.getId() == R.id.bRetry) {
            reloadState();
        } else if (v.getId() == R.id.llViewHistoryWrap) {
            viewHistory();
        } else if (v.getId() == R.id.ivClear) {
            notesEditText.setText("");
        } else if (v.getId() == R.id.ivClearSpecialField) {
            specialFieldInput.setText("");
        } else if (v.getId() == R.id.tvAddAnother) {
            markDirtyAndReload();
        } else if (v.getId() == R.id.llSelectOrderNumber) {
            loadOptions("orderNumber");
        } else if (v.getId() == R.id.llSelectSvc) {
            loadOptions("svc");
        } else if (v.getId() == R.id.llSelectTurbo) {
            loadOptions("turbo");
        } else if (v.getId() == R.id.btn_qr_checkin) {
            startQrScan();
        }
    }

    /**
     * Any single denied result triggers a new request. An empty grantResults array counts as all
     * granted and requests nothing.
     */
    public void onDeniedPermissions(String[] permissions, final int[] grantResults) {
        boolean allGranted = true;
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (!allGranted) {
            requestMissingPermissions();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter is nulled after destroy so a later call cannot reach a destroyed
        // presenter.
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        isAttached = false;
        // Requires bluetoothStateReceiver to be registered. Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        getContext().unregisterReceiver(bluetoothStateReceiver);
        // Stops delivery to the @Subscribe methods. Without this, the bus keeps a reference to the
        // detached view.
        EventBus.getDefault().unregister(this);
        Log.d("AttendanceView", "event UNRegistered " + this);
        detachDataListener();
        cancelDelayedCallbacks();

        // Scanning stops here regardless of beacon mode, unlike onAttendanceTabPaused.
        BeaconApiHelper.Companion.getInstance().stopBeaconScanning(getContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRScanned(QRScannedEvent event) throws NoSuchAlgorithmException {
        // Only QR scans marked for time attendance are handled. All others are ignored here.
        if (event.getQrTimeAttendance()) {
            handleScannedQr(event);
        }
    }

    /**
     * Kiosk devices never check out from the SuperHome card. Nothing happens while prefs is null.
     */
    public void onSuperHomeCardClicked() {
        if (prefs != null) {
            // Check out on SuperHome click
            if (!prefs.getIsKiosk()) {
                validateCheckOut();
            }
        }
    }

    @Override
    public void scannedBeaconList(ArrayList<KBeacon> beaconList) {
        // Replaces the stored list with the callback's list rather than merging into it.
        this.beaconList = beaconList;
        LogUtils.LOGD("AttendanceView", "Ranged Beacons : " + beaconList.size());

    }

    public void setPermCallbacks(AttendanceViewPermCallbacks callbacks) {
        this.permCallbacks = callbacks;
    }


    @Override
    public void showAddAnother() {
        if (addAnotherButton != null) {
            addAnotherButton.setVisibility(View.VISIBLE);
        }
    }

    private String checkInKey;

    @Override
    public void showSpecialField(String keyHint) {
        // checkInKey is stored even when keyHint is null, but the field is shown only for a
        // non-null hint.
        checkInKey = keyHint;
        if (specialFieldLayout != null && keyHint != null) {
            specialFieldLayout.setVisibility(View.VISIBLE);
            if (specialFieldInput != null) {
                specialFieldInput.setHint(keyHint);
            }
        }
    }

    public void startScanningBeacons() {
        startBeaconScanning();
    }

    public void stopScanningBeacons() {
        stopScanning();
    }

    /**
     * While Bluetooth is on and a beacon mode is active, both buttons are dimmed and disabled for
     * 1000 ms. They are restored through getPrimaryButton and getSecondaryButton.
     */
    public void waitAndDoCheckInCheckOut() {
        if (mBluetoothAdapter != null && (isBeacon || isBeaconClockOut || isBeaconOptional)) {
            if (mBluetoothAdapter.isEnabled()) {
                if (checkInButton != null && checkOutButton != null) {
                    checkInButton.setAlpha(0.4f);
                    checkOutButton.setAlpha(0.4f);
                    checkInButton.setEnabled(false);
                    checkOutButton.setEnabled(false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPrimaryButton(AttendanceView.this).setAlpha(1f);
                            getSecondaryButton(AttendanceView.this).setAlpha(1f);
                            getPrimaryButton(AttendanceView.this).setEnabled(true);
                            getSecondaryButton(AttendanceView.this).setEnabled(true);
                        }
                    }, 1000L);

                }
            }
        }
    }

    private void noOp() {
    }

    /**
     * removeCallbacks before post keeps a single copy of elapsedTimeTask queued, so restarting
     * never doubles the ticks.
     */
    private void startElapsedTimer() {
        isTimerRunning = true;
        if (handler != null) {
            handler.removeCallbacks(elapsedTimeTask);
            handler.post(elapsedTimeTask);
        }
    }

    private void dismissLoadingDialog() {
        // Any exception from dismiss, such as one raised when the window has already gone, is
        // swallowed.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void hideProgressLayout() {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void syncProjectsOffline() {
        String organizationName = DataUtils.getOrganization(getContext());
        // keepSynced(true) keeps the organization's projects node cached and refreshed, so it
        // stays readable without a connection.
        Helper.clientOrgRef(getContext()).child(organizationName).child("projects").keepSynced(true);
    }

    private void dismissSpecialField() {
        if (specialFieldLayout != null)
            specialFieldLayout.setVisibility(View.GONE);
        if (addAnotherButton != null)
            addAnotherButton.setVisibility(View.GONE);
    }

    private void checkInWithLocation() {

        showProgressDialog(R.string.retrieving_location_msg);

        // The progress dialog is shown first, so it must be dismissed on this early return as
        // well.
        if (!hasLocationPermissions()) {
            showPermissionDialog(getContext().getString(R.string.perm_req_clock_in), true, false);
            dismissProgressDialog();
            return;
        }

        LocationHelper locationHelper = LocationHelper.getInstance();
        locationHelper.setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLastLocation(final Location location, boolean everHadFix) {
                resetTimer(AttendanceView.this);
                FileWriteUtils.writeToFile("AttendanceView onLocation callback", "know camera log.txt");
                // Without a location fix, only a failure alert is shown and no check-in is
                // attempted.
                if (location == null) {

                    AlertDialogHelper.showDiscardDialog(getContext(), R.string.ok, R.string.cancel, R.string.failed, R.string.location_fail_alert_title, false, true, null);

                    return;
                }

                getLocationTask(AttendanceView.this, false).continueWith(new Continuation<List<Project>, Object>() {
                    @Override
                    public Object then(Task<List<Project>> task) {


                        setBeaconList(AttendanceView.this, task.getResult());

                        final List<Project> pendingProjects = getPendingProjects(AttendanceView.this);
                        // With exactly one pending project, or a null list, the geofence lookup is
                        // skipped and check-in runs directly. An empty list still goes through the
                        // lookup and, finding nothing, opens the map.
                        if (pendingProjects != null && pendingProjects.size() != 1) {
                            // The geofence result may be null. That null is what sends the user to
                            // the map instead of checking in.
                            setProject(AttendanceView.this, AttendanceGeoDistanceHelper.getProjectUserWithinGeofence(getPendingProjects(AttendanceView.this), location.getLatitude(), location.getLongitude()));
                            if (getProject(AttendanceView.this) != null) {
                                // The user is inside a project's geofence: check in on that project
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The project is read again when the delayed task runs,
                                        // not captured earlier, and is null-checked before its
                                        // name becomes the check-in event key.
                                        Project projectAtLocation = getProject(AttendanceView.this);
                                        if (projectAtLocation != null) {
                                            setCheckInEventKey(AttendanceView.this, projectAtLocation.getName());
                                        }
                                        checkIn();
                                    }
                                }, 500L);
                            } else {
                                // Otherwise show the projects on a map
                                ArrayList<Project> sortedProjectList = AttendanceGeoDistanceHelper.getSortedProjects(getPendingProjects(AttendanceView.this), location.getLatitude(), location.getLongitude());
                                Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                // Tells the map screen which action to run for the chosen project.
                                // hideClockInAnyway passes the offline state.
                                intent.putExtra("isCheckIn", true);
                                intent.putExtra("projects", sortedProjectList);
                                intent.putExtra("showCheckInOutAnyway", isProjectLoaded(AttendanceView.this));
                                intent.putExtra("hideClockInAnyway", isOfflineMode(AttendanceView.this));
                                getContext().startActivity(intent);
                            }
                        } else {
                            // Marks projects as loaded before the direct check-in, so the later
                            // flow treats the project list as settled.
                            setProjectsLoaded(AttendanceView.this, true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkIn();
                                }
                            }, 500L);
                        }
                        return null;
                    }
                });

            }
        });
        // The listener is set before the location is requested, so the callback cannot fire with
        // no listener attached.
        locationHelper.getLastLocation(getContext());
        locationHelper.requestNewLocation();

    }

    private void stopScanning() {
    }

    private void hideTypeLayoutIfNeeded() {
        if (!isCheckInPending && (isHasPendingAction || isCameraGin)) {
            if (typeLayout != null) {
                typeLayout.setVisibility(View.GONE);
            }
        }
    }

    private void checkOutWithLocation() {

        showProgressDialog(R.string.retrieving_location_msg);
        if (!hasLocationPermissions()) {
            showPermissionDialog(getContext().getString(R.string.perm_req_clock_in), true, false);
            dismissProgressDialog();
            return;
        }
        LocationHelper locationHelper = LocationHelper.getInstance();
        locationHelper.setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLastLocation(final Location location, boolean everHadFix) {
                resetTimer(AttendanceView.this);
                FileWriteUtils.writeToFile("AttendanceView onLocation callback", "know camera log.txt");
                if (location == null) {

                    AlertDialogHelper.showDiscardDialog(getContext(), R.string.ok, R.string.cancel, R.string.failed, R.string.location_fail_alert_title, false, true, null);

                    return;
                }
                getLocationTask(AttendanceView.this, false).continueWith(new Continuation<List<Project>, Object>() {
                    @Override
                    public Object then(Task<List<Project>> task) {
                        setBeaconList(AttendanceView.this, task.getResult());

                        List<Project> pendingProjects = getPendingProjects(AttendanceView.this);
                        // Same branching as check-in: exactly one pending project, or a null list,
                        // goes straight to checkOut.
                        if (pendingProjects != null && pendingProjects.size() != 1) {
                            setProject(AttendanceView.this, AttendanceGeoDistanceHelper.getProjectUserWithinGeofence(getPendingProjects(AttendanceView.this), location.getLatitude(), location.getLongitude()));
                            if (getProject(AttendanceView.this) != null) {
                                // The user is inside a project's geofence: check out on that project
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unlike check-in, no event key is set from the geofenced
                                        // project before checkOut.
                                        checkOut();
                                    }
                                }, 500L);
                            } else {
                                // Otherwise show the projects on a map
                                ArrayList<Project> sortedProjectList = AttendanceGeoDistanceHelper.getSortedProjects(getPendingProjects(AttendanceView.this), location.getLatitude(), location.getLongitude());
                                Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                intent.putExtra("isCheckIn", false);
                                intent.putExtra("projects", sortedProjectList);
                                intent.putExtra("showCheckInOutAnyway", isProjectLoaded(AttendanceView.this));
                                intent.putExtra("hideClockInAnyway", isOfflineMode(AttendanceView.this));
                                getContext().startActivity(intent);
                            }
                        } else {
                            setProjectsLoaded(AttendanceView.this, true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkOut();
                                }
                            }, 500L);
                        }
                        return null;
                    }
                });

            }
        });
        locationHelper.getLastLocation(getContext());
        locationHelper.requestNewLocation();

    }

    private void startBeaconScan() {
        // Scanning needs permissions, a beacon mode, a Bluetooth adapter and Bluetooth turned on.
        // If any of these is missing, nothing is shown or started.
        if (!hasRequiredPermissions() || !(isBeacon || isBeaconClockOut || isBeaconOptional) || mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        showMessage(getContext().getString(R.string.micro_loc_scanning_text));

        beaconApiHelper = BeaconApiHelper.Companion.getInstance();
        beaconApiHelper.attachBeaconApiListener(this);
        try {
            // Initialization failures are only logged. The scanning message stays on screen either
            // way.
            beaconApiHelper.initBeaconStac(getContext(), false, false, false, 10L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
