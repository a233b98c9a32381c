package com.renrirel.knownuggetssdk.views.attendance.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import app.dialog.ItemFilterDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback {

    /**
     * Index at which the general project entry is placed in selectedProjects.
     */
    private static final int PROJECT_NAME_DEFAULT_IX = 0;

    private LinearLayout contentLayout;
    private String checkInEventKey;
    private LinearLayout checkOutDetailsLayout;
    private boolean beaconClockOutEnabled;
    private EditText notesInput;
    private boolean hasPendingAction;
    private ListenerEditText specialFieldInput;
    private boolean cameraPermitted;
    private ImageView statusIcon;
    private LinearLayout specialFieldLayout;
    private LinearLayout bottomLayout2;
    private String checkOutKey;
    private boolean isSpecialFieldFocused;
    private String address;
    private String departmentName;
    private Handler progressHandler;
    private AttendanceViewListener listener;
    private Runnable elapsedTimeRunnable;
    private KBeacon beacon;
    private boolean bluetoothStarted;
    private boolean hasExtraFields;
    private Button checkInButton;
    private TextView timeSelectTextSecondary;
    private Button checkOutButton;
    private String selectedType;
    private Button addAnotherButton;
    private Project selectedProject;
    private TextView checkInSvcText;
    private TextView titleText;
    private Query attendanceCacheQuery;
    private TextView departmentText;
    private TextView subtitleText;
    private TextView eventIdText;
    private TextView timerText;
    private TextView typeText;
    private Query cachedEventQuery;
    private TextView selectUserText;
    private LinearLayout checkInContainer;
    private ProgressDialog progressDialog;
    private LinearLayout normalTimeLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout typeLayout;
    private RelativeLayout userLayout;
    private User selectedUser;
    private RelativeLayout checkedOutPanel;
    private User currentUser;
    private RelativeLayout checkedInPanel;
    private RelativeLayout errorLayout;
    private TextView countdownText;
    private LinearLayout timeLayout;
    private String department;
    private long checkInTime = 0L;
    private ArrayList selectedServiceList = new ArrayList<>();
    private ArrayList beaconList = new ArrayList<>();
    private List selectedProjects = new ArrayList<>();
    private boolean beaconEnabled = false;
    private boolean checkOutInProgress = false;
    private boolean isCheckedIn = false;
    private boolean isTypeSelected = false;
    private boolean isUserSelected = false;
    private boolean isKioskMode = false;
    private boolean attached = false;
    private Handler checkOutHandler = new Handler();
    private boolean isAutoCheckInDone = false;
    private boolean isOfflineAllowed = false;
    private String checkInMode = "default";
    /**
     * Time of the last accepted user-search tap, used by the debounce.
     */
    private long lastCheckOutMillis = 0L;
    private HashMap extraMap = new HashMap<>();
    private HashMap extraPrefsMap = new HashMap<>();
    private String attendanceOutQrConfig = "none";
    private long endTime = 0L;
    ArrayList eventsList = new ArrayList<>();
    private boolean geoEventHandled = false;
    private boolean skipLocationCheck = false;
    private boolean facialCheck = false;

    /**
     * Callbacks for presenter check-out: multiCheckedOut gets the success message and onError
     * reports a failure; multiCheckedIn is left empty in performCheckOut.
     */
    public interface AttendanceMultiCallbacks {
        void multiCheckedIn(String p0);
        void multiCheckedOut(String p0);
        void onError();
    }

    private void handleCheckClick(boolean b){
            // Location and accuracy checks apply outside kiosk mode, and in kiosk mode only when
            // facial check is on.
            if (!isKioskMode || (isKioskMode && facialCheck)){
                if (!checkLocationEnabled(getContext(), b)) {
                    return;
                }
                if (!isHighAccuracyLocationModeEnabled()) {
                    showLocationAccuracyDialog();
                    return;
                }
            }
            // getBeaconValue runs before every branch below, including the pending check-in path.
            getBeaconValue();
            if (hasPendingAction && b) {
                checkInWithLocation();
                return;
            }
            // A check-out with camera permission goes straight to checkOutWithLocation and skips
            // the beacon rules below; check-ins always go through them.
            if (!cameraPermitted || b) {
                boolean beaconEnabled2 = beaconEnabled;
                if (beaconEnabled2 || beaconClockOutEnabled) {
                    // Whenever a beacon rule is on and a beacon is set, the wrong-beacon dialog is
                    // shown instead of checking in or out.
                    if (beacon != null) {
                        showWrongBeaconDialog(b);
                    } else if (b) {
                        if (beaconEnabled2) {
                            showAlert(getContext().getResources().getString(R.string.could_not_check_in), getContext().getString(R.string.unalbe_to_range_beacons));
                        } else {
                            checkIn();
                        }
                    } else if (beaconClockOutEnabled) {
                        showAlert(getContext().getResources().getString(R.string.could_not_check_out), getContext().getString(R.string.unalbe_to_range_beacons));
                    } else {
                        checkOut();
                    }
                } else if (b) {
                    checkIn();
                } else {
                    checkOut();
                }
            } else {
                checkOutWithLocation();
            }
        }

    private boolean hasRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31, Bluetooth scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT; before
            // that, Bluetooth scanning required location permissions, so those are checked
            // instead.
            return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasLocationPermissions() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void handleGeofenceResult(Task<List<GeofencedProject>> task) {
        // No geofenced projects
        if (task.getResult().isEmpty()) {
            checkOutInProgress = false;
        } else {
            List<GeofencedProject> geofencedProjects = new ArrayList<>();

            for (int i = 0; i < task.getResult().size(); i++) {
                // Null entries are dropped, so a result holding only nulls leaves
                // checkOutInProgress false while still registering the receiver.
                if (task.getResult().get(i) != null) {
                    geofencedProjects.add(task.getResult().get(i));
                }
            }
            checkOutInProgress = !geofencedProjects.isEmpty();
            if (!geofencedProjects.isEmpty()) {
                clearPendingState();
            }

            // The receiver is registered only on Android 8.0 and later, and only when the result
            // list is non-empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerLocationReceiver();
            }
        }
        // Assigned projects are listened to on every path, the empty result included.
        listenAssignedProjects();
    }

    private void showCheckAlertDialog(String title, String message, boolean isCheckedIn) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(R.layout.checkin_checkout_alert_info, null);

                TextView titleTv = view.findViewById(R.id.tvTitle);
                TextView descTv = view.findViewById(R.id.tvMessage);

                titleTv.setText(title);
                descTv.setText(message);
                TextView retry=view.findViewById(R.id.tvRetry);
                TextView tryLater=view.findViewById(R.id.tvTryLater);

                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // requestFeature must run before the dialog is shown; calling it after show
                    // throws.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    retry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The parameter, not the field of the same name, decides whether retry
                            // repeats the check-in or the check-out.
                            if (isCheckedIn) {
                                retryCheckIn();
                            } else {
                                retryCheckOut();
                            }
                            dialog.dismiss();

                        }
                    });
                    tryLater.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Clears user and type and hides the check-in controls so the next check-in starts from
     * scratch.
     */
    private void showCheckInSuccess(String message) {
        clearNotes();
        showSuccessDialog(getContext().getString(R.string.checkin_successful), message, department, getContext().getString(R.string.checkout_from_same_dep));
        selectedUser = null;
        selectedType = null;
        checkInButton.setEnabled(true);
        selectUserText.setText(R.string.select_user);
        typeText.setText(R.string.select_a_type);
        userLayout.setVisibility(View.GONE);
        checkInButton.setVisibility(View.GONE);
        checkOutButton.setVisibility(View.GONE);
        checkedInPanel.setVisibility(View.GONE);
        typeText.setText(R.string.select_a_type);
        isTypeSelected = false;
        normalTimeLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
        checkOutDetailsLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        clearLists();
        hideMessageText();
        dismissProgressDialog();
    }

    private void onUserSelected(User user, TextView view) {
        setKioskUserDetailinExtraMap(user);
        // In "both" mode with facial check, only show the chosen user in the given view
        if (checkInMode.equalsIgnoreCase("both") && facialCheck && view != null) {
            if (user != null) {
                view.setText(user.getFirstName() + " " + user.getLastName());
                selectedUser = user;
            }
            return;
        }
        isUserSelected = true;
        // Picking a user leaves kiosk mode, so the location checks apply to later check-ins.
        isKioskMode = false;
        selectedUser = user;
        clearNotes();
        clearSpecialField();
        if (checkInButton != null) {
            checkInButton.setEnabled(true);
        }
        if (checkOutButton != null) {
            checkOutButton.setEnabled(true);
        }
        // Outside the facial-check branch the user must be non-null.
        String name = user.getFirstName() + " " + user.getLastName();
        if (selectUserText != null) {
            selectUserText.setText(name);
        } else if (view != null) {
            view.setText(name);
        }
        setNormalAttendance(user);
    }

    private void handleCheckInResult(Task task) {
        dismissProgressDialog();
        // The button is re-enabled on success and failure alike.
        checkInButton.setEnabled(true);
        if (task.isFaulted() || task.isCancelled()) {
            // The error is cast to KNSDKException. Code 750 gets the connect-and-retry message,
            // 752 a plain retry message; any other error shows nothing.
            if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                showNonCancelableInfoAlert(getContext().getString(R.string.couldnot_checkin) + "\n" + getContext().getString(R.string.please_connect_try_again));
                return;
            }
            if (((KNSDKException) task.getError()).getErrorCode() == 752) {
                showNonCancelableInfoAlert(getContext().getString(R.string.couldnot_checkin) + "\n" + getContext().getString(R.string.please_try_again));
            }
        }
    }

    public AttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private boolean checkLocationEnabled(final Context context, boolean isCheckIn) {
        if (skipLocationCheck) {
            // skipLocationCheck bypasses both the provider check and the dialog.
            return true;
        }
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled;
        boolean networkEnabled;
        // A missing LocationManager counts as both providers off, so the check fails.
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } else {
            networkEnabled = false;
            gpsEnabled = false;
        }
        // Either GPS or network location is enough to pass.
        if (!gpsEnabled && !networkEnabled) {
            try {
                if (!getActivity().isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.location_info_alert, null);

                    TextView titleTv = view.findViewById(R.id.tvTitle);
                    TextView descTv = view.findViewById(R.id.tvMessage);

                    titleTv.setText(R.string.location_turned_off);
                    if (isCheckIn) {
                        descTv.setText(String.format("%s %s", getContext().getString(R.string.please_turn_on_location), getContext().getString(R.string.check_in)));
                    } else {
                        descTv.setText(String.format("%s %s", getContext().getString(R.string.please_turn_on_location), getContext().getString(R.string.check_out)));
                    }
                    TextView settings = view.findViewById(R.id.tvSettings);
                    TextView close = view.findViewById(R.id.tvClose);

                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    if (dialog != null && dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                        settings.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // This action string opens the system location source settings
                                // screen.
                                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                context.startActivity(intent);
                            }
                        });
                        close.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            } catch (Exception e) {

            }
            // False is returned even when no dialog could be shown because the activity is
            // finishing or building it failed.
            return false;
        }
        return true;
    }

    private void listenCachedEvent(String queryEvent, User user) {
        // Matches entries under attendanceCacheData for this user whose queryEvent equals the
        // given value; limitToLast(1) keeps only the last of them in queryEvent order.
        cachedEventQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization()).child("attendanceCacheData").child(user.getKey()).orderByChild("queryEvent").equalTo(queryEvent).limitToLast(1);
        // keepSynced keeps this query's data cached locally, so it is still available while
        // offline.
        cachedEventQuery.keepSynced(true);
        cachedEventQuery.addValueEventListener(cachedEventListener);
    }

    private void performCheckOut(Location location, final boolean isCheckedIn, final byte[] image) {
        // Nothing happens when no current user is set; location must be non-null.
        if (currentUser != null) {
            if (!bluetoothStarted) {
                String serviceId = specialFieldInput.getText().toString().trim();
                String departmentName = this.departmentName;
                String eventId = "";
                // With extra fields, the event ID, service text and department come from the
                // on-screen fields instead of the special field and the stored department.
                if (hasExtraFields) {
                    eventId = eventIdText.getText().toString();
                    serviceId = this.checkInSvcText.getText().toString();
                    departmentName = departmentText.getText().toString();
                }

                NormalAttendanceHelper.checkOut(getContext(), checkOutKey, location.getLatitude(), location.getLongitude(), address, image, departmentName, selectedServiceList, beacon, isCheckedIn, checkInMode, isOfflineAllowed, notesInput.getText().toString().trim(), serviceId, eventId, geoEventHandled, selectedProject, extraMap).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task2) {
                        // A null or empty key counts as a failed check-out.
                        if (task2.getResult() == null || task2.getResult().isEmpty()) {
                            refreshCheckOutState();
                            dismissDialogs();
                            AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_out));
                        } else {
                            // On success the event state is reset before the check-out state is
                            // refreshed and the pending check-in is shown.
                            resetEventState();
                            refreshCheckOutState();
                            dismissDialogs();
                            showPendingCheckIn();
                            showMessage(isCheckedIn, task2.getResult());
                            //check-out GAMIFICATION
                            NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task2.getResult(), R.string.gam_checkout, "checkOut");
                        }
                        return null;
                    }
                });
            } else if (hasExtraFields) {
                NormalAttendanceHelper.checkOut(getContext(), checkOutKey, location.getLatitude(), location.getLongitude(), address, image, departmentText.getText().toString().trim(), selectedServiceList, beacon, isCheckedIn, checkInMode, isOfflineAllowed, notesInput.getText().toString().trim(), checkInSvcText.getText().toString(), eventIdText.getText().toString().trim(), geoEventHandled, selectedProject, extraMap).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task2) {
                        if (task2.getResult() == null || task2.getResult().isEmpty()) {
                            refreshCheckOutState();
                            dismissDialogs();
                            AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_out));
                        } else {
                            resetEventState();
                            refreshCheckOutState();
                            dismissDialogs();
                            showPendingCheckIn();
                            showMessage(isCheckedIn, task2.getResult());
                            //check-out GAMIFICATION
                            NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task2.getResult(), R.string.gam_checkout, "checkOut");
                        }
                        return null;
                    }
                });
            } else if (getPresenter() != null) {
                isSpecialFieldFocused = false;
             getPresenter().checkOut(getContext(), checkOutKey, location.getLatitude(), location.getLongitude(), address, image, departmentName, selectedServiceList, beacon, isCheckedIn, checkInMode, isOfflineAllowed, notesInput.getText().toString().trim(), specialFieldInput.getText().toString().trim(), selectedProject, geoEventHandled, extraMap, new AttendanceMultiCallbacks() {
                 @Override
                 public void multiCheckedOut(String msg) {
                     resetEventState();
                     refreshCheckOutState();
                     dismissDialogs();
                     showPendingCheckIn();
                     showMessage(isCheckedIn,msg);
                 }

                 @Override
                 public void multiCheckedIn(String key) {

                 }

                 @Override
                 public void onError() {
                     refreshCheckOutState();
                     dismissDialogs();
                     AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_out));
                 }
             });
                // The cache listener is re-added right after the request is issued, without
                // waiting for its callbacks.
                detachDataListener();
                attendanceCacheQuery.addValueEventListener(attendanceEventListener);
            }
        }
    }

    private void handleClickDebounced(TextView selectUserText) {
        // Ignore repeated taps within the debounce window
        final int DEBOUNCE_TIME =1500;
        if (System.currentTimeMillis() - lastCheckOutMillis < DEBOUNCE_TIME) {
            return;
        }
        if (selectUserText==null) {
            launchUserSearch();
        } else {
            openUserSearch(selectUserText);
        }
        // The timestamp is stored only after a search was opened and starts at 0, so the first tap
        // always goes through; a second tap within 1500 ms, e.g. 1.2 s later, is dropped.
        lastCheckOutMillis = System.currentTimeMillis();

    }

    private void showAttendanceEvent(AttendanceEvent latestEvent) {
        checkInContainer.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.VISIBLE);

        checkOutButton.setVisibility(View.VISIBLE);
        checkInButton.setVisibility(View.GONE);
        checkedInPanel.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        checkOutDetailsLayout.setVisibility(View.VISIBLE);

        //  show check-out button and check-in details

        setDepartment(latestEvent.getDepartment());

        // departmentName must be non-null here; an empty one shows "---".
        if (departmentName.isEmpty()) {
            subtitleText.setText("---");
        } else {
            subtitleText.setText(departmentName);
        }

        countdownText.setText(R.string.last_check_in);
        setNotesInNotesInputField(latestEvent);
        setSpecialFieldInputField(latestEvent);
        checkInTime = latestEvent.getCreatedAt();

        scheduleRefresh();
    }

    private void processProjectsResult(Task<List<Project>> projectsTask, boolean isCheckedIn, final TaskCompletionSource<List<Project>> taskCompletion) {
        final List<Project> projects = projectsTask.getResult();

        if (!selectedProjects.isEmpty()) {
            selectedProjects.clear();
        }

        if (!projects.isEmpty()) {
            selectedProjects.addAll(projects);

            Collections.sort(selectedProjects, new Comparator<Project>() {
                @Override
                public int compare(Project p1, Project p2) {
                    // String.compareTo is case-sensitive, so every upper-case name sorts before
                    // any lower-case one, e.g. "Zeta" before "alpha".
                    return p1.getName().compareTo(p2.getName());
                }
            });

            Project generalProject = new Project();
            generalProject.setName(getContext().getString(R.string.general_type));
            // The general entry is inserted at index 0 after sorting, so it always comes first and
            // is never sorted. For fetched projects Beta and Alpha the list becomes General,
            // Alpha, Beta; with no projects it is just General.
            selectedProjects.add(PROJECT_NAME_DEFAULT_IX, generalProject);
        } else {
            Project generalProject = new Project();
            generalProject.setName(getContext().getString(R.string.general_type));
            selectedProjects.add(generalProject);
        }

        // The closest beacon is looked up only for check-in.
        if (isCheckedIn) {
            findClosestBeacon(selectedProjects);
        }

        if (taskCompletion != null) {
            // The field list itself is handed to the completion source, so later clears and
            // refills of selectedProjects change what the consumer holds.
            taskCompletion.setResult(selectedProjects);
        }
    }

    private void checkInWithPhoto(byte[] image) {
        FileWriteUtils.writeToFile("AttendanceView before callCheckIn", "know camera log.txt");
        // attached is set before any check, so it stays true even when the check-in is abandoned.
        attached = true;

        // Without a network and with offline not allowed, the retry dialog is shown flagged as a
        // check-in.
        if (!isOfflineAllowed && !NetworkUtils.isConnected(getContext())) {
            showCheckAlertDialog(getContext().getString(R.string.checkin_unable_title), getContext().getString(R.string.checkin_unable_msg), true);
            return;
        }
        // Unlike handleCheckClick, kiosk mode skips the location checks here even with facial
        // check on.
        if (!isKioskMode) {
            if (!checkLocationEnabled(getContext(), true)) {
                return;
            }
            if (!isHighAccuracyLocationModeEnabled()) {
                showLocationAccuracyDialog();
                return;
            }
        }
        checkIn(true, 0L, image);
        FileWriteUtils.writeToFile("AttendanceView before callCheckIn", "know camera log.txt");
    }

    private void showSelectionDialog(final ArrayList items, final String key) {
        try {
            if (items != null && !getActivity().isFinishing()) {
                ItemFilterDialog dialog = new ItemFilterDialog();
                dialog.setFilterEnabled(true);
                dialog.setItems(items);
                dialog.setListener(new ItemFilterDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Object obj) {
                        // Keys are compared ignoring case. Choosing an order number different from
                        // the current one shows the "svc" notice, and a different service code
                        // shows the "turbo" notice; a first choice shows none.
                        if (key.equalsIgnoreCase("orderNumber")) {
                            ServiceOrders checkInOrderNumber = getServiceOrders();
                            if (checkInOrderNumber != null && !checkInOrderNumber.getKey().equals(((ServiceOrders) obj).getKey())) {
                                showNoticeText("svc");
                            }
                            setServiceOrders((ServiceOrders) obj);
                            getStatusText().setText(((ServiceOrders) obj).getKey());
                        } else if (key.equalsIgnoreCase("svc")) {
                            ServiceCode checkInServiceCode = getServiceCode();
                            if (!(checkInServiceCode == null || checkInServiceCode.getServiceCode().equals(((ServiceCode) obj).getServiceCode()))) {
                                showNoticeText("turbo");
                            }
                            setServiceCode((ServiceCode) obj);
                            getSecondaryText().setText(((ServiceCode) obj).getServiceCode());
                            if (isCheckOutPending() && getCurrentUser() != null) {
                                // The event key is the service code followed by the order key,
                                // e.g. code "A1" and order "K9" give "A1K9"; an order number must
                                // already be chosen.
                                handleUserEvent(getServiceCode().getServiceCode() + getServiceOrders().getKey(), getCurrentUser());
                            }
                        } else if (key.equalsIgnoreCase("turbo")) {
                            setQrLocation((String) obj);
                            getDetailText().setText(obj.toString());
                        }
                    }

                    @Override
                    public void onClearSelectionClicked() {
                        // Clearing a selection shows the notice for the same key.
                        showNoticeText(key);
                    }
                });
                // getContext must be an AppCompatActivity; otherwise the cast throws and is only
                // logged.
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "ProjectsListDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
