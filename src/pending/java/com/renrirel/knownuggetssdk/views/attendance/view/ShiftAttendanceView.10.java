package com.renrirel.knownuggetssdk.views.attendance.view;

import app.dialog.ItemFilterDialog;
import app.dialog.ProjectSearchDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceKioskHelper;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndClockOutTrigger;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftsListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

// This file is an excerpt of the ShiftAttendanceView class. It covers the shift check-in and
// check-out flow, the project and selection dialogs, and the permission and location checks.
// Members used here and declared elsewhere in the class:
//   void init(Context context, AttributeSet set)
//   static void clearSelection(ShiftAttendanceView view, String type)
//   static ServiceOrders getSelectedServiceOrders(ShiftAttendanceView view)
//   static ServiceCode getSelectedServiceCode(ShiftAttendanceView view)
//   static void setSelectedServiceOrders(ShiftAttendanceView view, ServiceOrders orders)
//   static TextView getOrderNumberTextView(ShiftAttendanceView view)
//   static void setSelectedServiceCode(ShiftAttendanceView view, ServiceCode code)
//   static TextView getSvcTextView(ShiftAttendanceView view)
//   static boolean isAddAnother(ShiftAttendanceView view)
//   static User getNormalAttendanceUser(ShiftAttendanceView view)
//   static void applyUserEvent(ShiftAttendanceView view, String text, User user)
//   static void setSelectedTurbo(ShiftAttendanceView view, String turbo)
//   static TextView getTurboTextView(ShiftAttendanceView view)
//   static String getCheckInId(ShiftAttendanceView view)
//   static void clearLastCheckIn(ShiftAttendanceView view)
//   static void handleCheckOutTask(ShiftAttendanceView view, Task task)
//   void removeKioskLastAttendanceListener()
//   static void setGeofenceCheckProject(ShiftAttendanceView view, Project project)
//   static void hideResetLayout(ShiftAttendanceView view)
//   static void loadNormalUser(ShiftAttendanceView view)
//   static void setCheckInProjectName(ShiftAttendanceView view, String name)
//   static TextView getTvSelectProject(ShiftAttendanceView view)
//   static String getCheckInProjectName(ShiftAttendanceView view)
//   static void setFromProjectSelection(ShiftAttendanceView view, boolean fromSelection)
//   static boolean isMSNavEnabled(ShiftAttendanceView view)
//   static String resolveSpecialFieldValue(ShiftAttendanceView view)
//   static void loadSpecialFieldQuery(ShiftAttendanceView view)
//   Task<Void> initialize()
//   static void setShiftListItem(ShiftAttendanceView view, ShiftListItem item)
//   static void refreshUserData(ShiftAttendanceView view)
//   static void clearDepartmentState(ShiftAttendanceView view)
//   static void applyShiftBeaconData(ShiftAttendanceView view, ShiftListItem item, ArrayList beacons, KBeacon nearBeacon)
//   static void dismiss(ShiftAttendanceView view)
//   boolean isDeveloperOptionOn(Context context)
//   void showDeveloperModeDialog()
//   void showBluetoothEnableDialog(boolean isCheckIn)
//   void showBluetoothAlert(boolean isCheckIn)
//   void attemptClockInOut(boolean isCheckIn)
//   void notifyCheckInOrOutListener(boolean isCheckIn)
//   void showLocationAccuracyAlert()
//   void showPermissionAlert(String message, boolean needsLocation, boolean needsCamera)
public class ShiftAttendanceView
        extends LinearLayout
        implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private ArrayList<KBeacon> beaconsName = new ArrayList<>();
    private KBeacon beaconNearMe;
    private ArrayList<KBeacon> beaconsList = new ArrayList<>();
    /**
     * null on devices without Bluetooth. All checks below treat null as "nothing to enforce".
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private EditText etNotes;
    private String checkInProjectName;
    private List<Project> projectList = new ArrayList<>();
    private Button btnCheckOut;
    private ProgressDialog checkOutProgressDialog;
    private String lastCheckInProjectName;
    private ListenerEditText etSpecialField;
    private boolean isBeaconScanningEnabled = false;
    private boolean isBeaconClockOutEnabled = false;
    private boolean isBeaconOptional = false;

    private String kioskUserDepartment;
    private User selectedKioskUser;
    private String checkInId;
    private Project mGeofenceCheckProject;
    /**
     * 0 means no smart clock-out time applies.
     */
    private long mSmartClockOutDisplayTime = 0L;
    private boolean checkOutFlag = true;

    private boolean isKioskEnabled = false;

    private boolean disableLocation = false;

    ArrayList pendingItems = new ArrayList();
    ArrayList pendingEvents = new ArrayList();
    /**
     * Stays empty until a geofence result supplies a name.
     */
    private String mVerifiedLocationName = "";

    public ShiftAttendanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /***
     * This will open the selection dialog for Service order/service code/Turbo.
     *
     * @param arrayList - Values that needs to be displayed in dialog
     * @param type      - If its order number, service code or turbo
     */
    private void showSelectionDialog(ArrayList arrayList, String type) {
        try {
            // Does nothing when the list is null or the activity is finishing. Any exception,
            // including the activity cast below, is caught and printed rather than thrown.
            if (arrayList == null || getActivity().isFinishing()) {
                return;
            }

            ItemFilterDialog itemFilterDialog = new ItemFilterDialog();
            itemFilterDialog.setFilterEnabled(true);
            itemFilterDialog.setItems(arrayList);
            itemFilterDialog.setListener(new ItemFilterDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Object item) {
                    // Selections cascade: choosing a different order clears the service code, and
                    // choosing a different service code clears the turbo. Picking the same key
                    // again keeps the values below it. When nothing was selected before, nothing
                    // is cleared.
                    if (type.equalsIgnoreCase("orderNumber")) {
                        ServiceOrders serviceOrders = getSelectedServiceOrders(ShiftAttendanceView.this);
                        if (serviceOrders != null &&
                                !serviceOrders.getKey().equals(((ServiceOrders) item).getKey())) {
                            clearSelection(ShiftAttendanceView.this, "svc");
                        }
                        setSelectedServiceOrders(ShiftAttendanceView.this, (ServiceOrders) item);
                        getOrderNumberTextView(ShiftAttendanceView.this).setText(((ServiceOrders) item).getKey());
                    } else if (type.equalsIgnoreCase("svc")) {
                        ServiceCode serviceCode = getSelectedServiceCode(ShiftAttendanceView.this);
                        if (serviceCode != null &&
                                !serviceCode.getServiceCode().equals(((ServiceCode) item).getServiceCode())) {
                            clearSelection(ShiftAttendanceView.this, "turbo");
                        }
                        setSelectedServiceCode(ShiftAttendanceView.this, (ServiceCode) item);
                        getSvcTextView(ShiftAttendanceView.this).setText(((ServiceCode) item).getServiceCode());

                        if (isAddAnother(ShiftAttendanceView.this)
                                && getNormalAttendanceUser(ShiftAttendanceView.this) != null) {
                            // The event text is the service code followed directly by the order
                            // key, with no separator. For example, "S1" and "1001" give "S11001".
                            applyUserEvent(ShiftAttendanceView.this,
                                    getSelectedServiceCode(ShiftAttendanceView.this).getServiceCode() +
                                    getSelectedServiceOrders(ShiftAttendanceView.this).getKey(),
                                    getNormalAttendanceUser(ShiftAttendanceView.this));
                        }
                    } else if (type.equalsIgnoreCase("turbo")) {
                        setSelectedTurbo(ShiftAttendanceView.this, (String) item);
                        getTurboTextView(ShiftAttendanceView.this).setText(item.toString());
                    }
                }

                @Override
                public void onClearSelectionClicked() {
                    clearSelection(ShiftAttendanceView.this, type);
                }

            });
            itemFilterDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                    "ProjectsListDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     *
     * @param imageBytes - Sends the camera image bytes
     *                 This is executed when user opts to checkout without location.
     */
    private void kioskCheckOut(byte[] imageBytes){
        // The button stays disabled and the progress dialog stays up from here. The helper request
        // itself is sent only in kiosk mode.
        checkOutFlag = false;
        btnCheckOut.setEnabled(false);
        showProgress(R.string.checking_out_msg);
        if(isKioskEnabled){
            removeKioskLastAttendanceListener();
            AttendanceKioskHelper.checkOutWithoutLocation(getContext(), checkInId,
                    imageBytes, lastCheckInProjectName, beaconsName,
                    beaconNearMe, selectedKioskUser, kioskUserDepartment,
                    etNotes.getText().toString().trim(),
                    etSpecialField.getText().toString().trim(),
                    null)
                    .onSuccess(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) {
                            // The cached check-in is deleted only when a non-empty id exists. The
                            // last check-in state is cleared after a successful checkout either
                            // way.
                            String cachedCheckInId = getCheckInId(ShiftAttendanceView.this);
                            if(cachedCheckInId!=null && !cachedCheckInId.isEmpty()){
                                NormalAttendanceHelper.deleteCachedCheckIn(getCheckInId(ShiftAttendanceView.this),
                                        getContext(),
                                        getNormalAttendanceUser(ShiftAttendanceView.this).getKey());
                            }
                            clearLastCheckIn(ShiftAttendanceView.this);
                            return null;
                        }
                    })
                    .continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) {
                            handleCheckOutTask(ShiftAttendanceView.this, task);
                            return null;
                        }
                    });
        }
    }

    private void showProjectListDialog(List projectList) {
        try {
            if (projectList == null || getActivity().isFinishing()) {
                return;
            }
            ProjectSearchDialog itemFilterDialog = new ProjectSearchDialog();
            itemFilterDialog.setShowSearch(true);
            itemFilterDialog.setProjects(projectList);
            itemFilterDialog.setListener(new ProjectSearchDialog.ProjectListener() {
                @Override
                public void onProjectSelected(Project item) {
                    // Selecting a project always marks the selection as user-made and reloads the
                    // special-field query. The user event is sent only when MS Nav is off,
                    // add-another is on and a user is loaded.
                    setCheckInProjectName(ShiftAttendanceView.this, item.getName());
                    getTvSelectProject(ShiftAttendanceView.this).setText(getCheckInProjectName(ShiftAttendanceView.this));
                    setFromProjectSelection(ShiftAttendanceView.this, true);

                    if (!isMSNavEnabled(ShiftAttendanceView.this) && isAddAnother(ShiftAttendanceView.this)
                            && getNormalAttendanceUser(ShiftAttendanceView.this)!=null) {
                        applyUserEvent(ShiftAttendanceView.this,
                                getCheckInProjectName(ShiftAttendanceView.this)
                                        + resolveSpecialFieldValue(ShiftAttendanceView.this),
                                getNormalAttendanceUser(ShiftAttendanceView.this));
                    }

                    loadSpecialFieldQuery(ShiftAttendanceView.this);
                }

                @Override
                public void onClearSelectionClicked() {
                    // Clearing drops the geofence project, hides the reset layout and reloads the
                    // user.
                    setGeofenceCheckProject(ShiftAttendanceView.this, null);
                    hideResetLayout(ShiftAttendanceView.this);
                    loadNormalUser(ShiftAttendanceView.this);
                }
            });
            // This dialog shares its fragment tag with the selection dialog above.
            itemFilterDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                    "ProjectsListDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareShiftAction(final ShiftListItem shiftListItem,
                                    ArrayList beaconList, KBeacon beaconNearMe) {
        beaconsList = beaconList;
        this.beaconNearMe = beaconNearMe;

        // continueWith runs even when initialize fails, so the shift item is always set. The
        // beacon data is stored before initialization starts.
        initialize().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                setShiftListItem(ShiftAttendanceView.this, shiftListItem);
                refreshUserData(ShiftAttendanceView.this);
                clearDepartmentState(ShiftAttendanceView.this);
                return null;
            }
        });
    }

    private void checkInOrCheckOut(boolean isCheckIn) {
        Log.d("CheckIn", "CheckInOrCheckOut: " + isCheckIn);
        // The developer-options check is skipped in kiosk mode. A NullPointerException from it is
        // only logged, and the flow then goes on to the Bluetooth checks.
        if(!isKioskEnabled){
            try {
                if (isDeveloperOptionOn(getContext())) {
                    showDeveloperModeDialog();
                    return;
                }
            } catch (NullPointerException e) {
                LogUtils.LOGE("AttendanceView", e.getMessage());
            }
        }

        // Bluetooth is required on check-in only when beacon scanning is on, and on check-out only
        // when beacon clock-out is on. Optional beacons show a softer alert in either direction. A
        // null adapter, meaning a device without Bluetooth, skips all three checks.
        if (isBeaconScanningEnabled && bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isCheckIn) {
            showBluetoothEnableDialog(isCheckIn);
            return;
        }

        if (isBeaconClockOutEnabled && bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && !isCheckIn) {
            showBluetoothEnableDialog(isCheckIn);
            return;
        }
        if (isBeaconOptional && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            showBluetoothAlert(isCheckIn);
            return;
        }

        // The window is 500 ms and is kept in a static field on ShiftsListView, so it is shared by
        // every view that reads it. A rejected tap also resets the timestamp, so taps that keep
        // arriving less than 500 ms apart are all rejected until a 500 ms gap occurs.
        if ((System.currentTimeMillis() - ShiftsListView.lastCheckInOutTime) < 500) {
            ShiftsListView.lastCheckInOutTime = System.currentTimeMillis();
            Log.d("AttendanceView", "CheckInOrCheckOut: Return" + System.currentTimeMillis() + " "
                    + ShiftsListView.lastCheckInOutTime);
            return;
        }

        ShiftsListView.lastCheckInOutTime = System.currentTimeMillis();

        Log.d("AttendanceView", "CheckInOrCheckOut: " + System.currentTimeMillis() + " "
                + ShiftsListView.lastCheckInOutTime);

        attemptClockInOut(isCheckIn);
    }

    private void captureSmartClockOutDisplayTime() {
        // Reset first so an earlier value cannot survive when the window check fails, the feature
        // is off, or reading the preferences throws. A value of 0 means no smart clock-out time
        // applies.
        mSmartClockOutDisplayTime = 0L;
        try {
            if (ShiftEndClockOutTrigger.INSTANCE.isSmartClockOut()) {
                SharedPreferences prefs = getContext().getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE);
                long shiftEndTime = prefs.getLong("pref_key_shift_end_time", 0L);
                int gracePeriodMins = prefs.getInt("pref_key_grace_period_minutes", 5);
                long now = System.currentTimeMillis();

                // The display time is set only inside the grace window, both ends inclusive. With
                // shiftEndTime = T and the default 5 minutes, any now from T to T + 300000 ms
                // qualifies. The 60000L literal keeps the multiplication in long arithmetic.
                if (shiftEndTime > 0 && now >= shiftEndTime && now <= (shiftEndTime + (gracePeriodMins * 60000L))) {
                    mSmartClockOutDisplayTime = shiftEndTime;
                }
            }
        } catch (Exception e) {
            Log.e("AttendanceView", "captureSmartClockOutDisplayTime failed", e);
        }
    }

    private void applyGeofenceResult(HashMap mapSource, String checkProjectLocationId) {
        // Nothing in this method runs unless the result carries a "gps" entry, so a result without
        // it leaves the geofence project and the verified name untouched.
        if (mapSource.get("gps") != null) {
            // Gson returns nested JSON objects as LinkedTreeMap. They are copied into a HashMap
            // here because setGps at the end takes a HashMap and the cast there would otherwise
            // fail. The caller's map is changed in place.
            if (mapSource.get("gps") instanceof com.google.gson.internal.LinkedTreeMap) {
                com.google.gson.internal.LinkedTreeMap gpsMap = (com.google.gson.internal.LinkedTreeMap) mapSource.get("gps");
                HashMap gpsMapWithStringKey = new HashMap();
                for (java.util.Map.Entry entry : (java.util.Set<java.util.Map.Entry>) gpsMap.entrySet()) {
                    gpsMapWithStringKey.put((String) entry.getKey(), entry.getValue());
                }
                mapSource.put("gps", gpsMapWithStringKey);
            }

            // An existing project is reused and only updated. Any key missing from the map leaves
            // that field at its earlier value.
            if (mGeofenceCheckProject == null) {
                mGeofenceCheckProject = new Project();
            }
            mGeofenceCheckProject.setActive(true);
            if (mapSource.get("name") != null) {
                mVerifiedLocationName = (String) mapSource.get("name");
            }
            // The location id always comes from the parameter and is not read from the map. Each
            // optional map value is applied only when it has the expected runtime type.
            mGeofenceCheckProject.setLocationId(checkProjectLocationId);

            if (mapSource.get("locationId") != null && mapSource.get("locationId") instanceof String) {
                mGeofenceCheckProject.setLocId((String) mapSource.get("locationId"));
            }
            if (mapSource.get("hasGeoFence") != null && mapSource.get("hasGeoFence") instanceof Boolean) {
                mGeofenceCheckProject.setHasGeoFence((Boolean) mapSource.get("hasGeoFence"));
            }
            if (mapSource.get("name") != null && mapSource.get("name") instanceof String) {
                mGeofenceCheckProject.setName((String) mapSource.get("name"));
            }
            if (mapSource.get("hasGeoFence") != null && mapSource.get("hasGeoFence") instanceof Boolean) {
                mGeofenceCheckProject.setHasGeoFence((Boolean) mapSource.get("hasGeoFence"));
            }
            if (mapSource.get("distance") != null && mapSource.get("distance") instanceof Double) {
                mGeofenceCheckProject.setDistanceInMeters((Double) mapSource.get("distance"));
            }
            if (mapSource.get("distanceBtwCurrentAndGeoLoc") != null && mapSource.get("distanceBtwCurrentAndGeoLoc") instanceof Double) {
                mGeofenceCheckProject.setDistanceBtwCurrentAndGeoLoc((Double) mapSource.get("distanceBtwCurrentAndGeoLoc"));
            }
            mGeofenceCheckProject.setGps((HashMap) mapSource.get("gps"));
        }
    }

    private void checkOutWithLocationCheck(final byte[] lastImageBytes) {
        // Kiosk mode skips both location checks and goes straight to checkout.
        if (!isKioskEnabled) {
            // false selects the end-shift wording in the location-off dialog.
            if (!checkLocationEnabled(getContext(), false)) {
                return;
            }

            if (!isHighAccuracyLocationModeEnabled()) {
                showLocationAccuracyAlert();
                return;
            }
        }

        checkOut(true, lastImageBytes);
    }

    private void checkPermissionsAndProceed(boolean isCheckIn) {
        boolean locationPermissionGiven = PermissionDialogHelper.checkLocationPermission(getContext());
        boolean cameraPermissionGiven = PermissionDialogHelper.checkCameraPermission(getContext());


        //Location permission is treated as granted when location is disabled
        if(disableLocation){
            locationPermissionGiven = true;
        }
        // Missing permissions are checked in a fixed order: both, then location only, then camera
        // only. Each branch picks its message by direction. The listener is notified only when
        // nothing is missing.
        if (!locationPermissionGiven && !cameraPermissionGiven) {
            if (isCheckIn)
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), false, false);
            else
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_out), false, false);
        } else if (!locationPermissionGiven) {
            if (isCheckIn)
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), true, false);
            else
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_out), true, false);
        } else if (!cameraPermissionGiven) {
            if (isCheckIn)
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), false, true);
            else
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_out), false, true);
        } else {
            Log.d("checkInOrrrr", "" + checkInProjectName);
            if (isCheckIn) {
               notifyCheckInOrOutListener(true);
            } else {
                notifyCheckInOrOutListener(false);
            }
        }
    }

    /**
     * When location is disabled for this view, the provider check is skipped. Otherwise, either
     * the GPS or the network provider being on is enough.
     */
    private boolean checkLocationEnabled(Context context, boolean isStartShift){
        if(disableLocation){
            return true;
        }
        boolean isGpsProviderEnabled = false;
        boolean isNetworkProviderEnabled = false;
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        // Returns false whenever both providers are off, whether or not the dialog could be shown.
        // A null LocationManager counts as both providers off.
        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            try {
                if (!getActivity().isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View dialogView = inflater.inflate(R.layout.location_info_alert, null);

                    TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                    TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);

                    tvTitle.setText(R.string.location_turned_off);
                    // isStartShift only chooses whether the message ends with the start-shift or
                    // the end-shift text.
                    if(isStartShift){
                        tvMessage.setText(String.format("%s %s", getContext().getString(R.string.please_turn_on_location),
                                getContext().getString(R.string.start_shift)));
                    } else {
                        tvMessage.setText(String.format("%s %s", getContext().getString(R.string.please_turn_on_location),
                                getContext().getString(R.string.end_shift)));
                    }

                    TextView tvSettings = (TextView) dialogView.findViewById(R.id.tvSettings);
                    // The settings action is hidden, so Close is the only visible way out of this
                    // dialog.
                    tvSettings.setVisibility(GONE);
                    TextView tvClose = (TextView) dialogView.findViewById(R.id.tvClose);

                    dialogBuilder.setView(dialogView);
                    final AlertDialog alertDialogWindow = dialogBuilder.create();
                    if (alertDialogWindow != null && alertDialogWindow.getWindow() != null) {
                        alertDialogWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialogWindow.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvSettings.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialogWindow.dismiss();
                            }
                        });
                        tvClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialogWindow.dismiss();
                            }
                        });
                        alertDialogWindow.show();
                        return false;
                    }
                }
            } catch (Exception e) {

            }
            return false;
        }
        return true;
    }

    private void loadProjects(Task task, boolean shouldShowDialog, TaskCompletionSource tcs) {
        // The task result must be a List of Project. The list is cleared and refilled in place, so
        // any code holding projectList sees the new contents.
        List projects = (List) task.getResult();
        if (!this.projectList.isEmpty()) {
            this.projectList.clear();
        }

        if (!projects.isEmpty()) {
            this.projectList.addAll(projects);
            // The "general" entry is inserted at index 0 after sorting, so it always comes first
            // and is never sorted in among the names. The list is therefore never empty. With no
            // projects, it holds only that entry.
            Collections.sort(this.projectList, new Comparator<Project>() {
                @Override
                public int compare(Project lhs, Project rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            Project project = new Project();
            project.setName(getContext().getString(R.string.general_type));
            this.projectList.add(0, project);
        } else {
            Project project = new Project();
            project.setName(getContext().getString(R.string.general_type));
            this.projectList.add(project);
        }

        if (shouldShowDialog){
            showProjectListDialog(this.projectList);
        }

        // The completion source is optional. When it is given, it receives the same list object
        // that the dialog shows.
        if(tcs != null){
            tcs.setResult(this.projectList);
        }
    }

    private void showEndShiftDialog(final ShiftListItem shiftListItem,
                                    final ArrayList beaconList,
                                    final KBeacon beaconTemp,
                                    String clockOutMessage) {
        try {
            if (getActivity().isFinishing()) {
                return;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialogView = inflater.inflate(R.layout.alert_end_shift, null);

            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvEndShiftMessage);
            tvMessage.setText(clockOutMessage);

            TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
            TextView tvEndShift = (TextView) dialogView.findViewById(R.id.tvEndShift);

            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialogWindow = dialogBuilder.create();
            // The transparent background lets the custom layout draw its own shape.
            if (alertDialogWindow != null && alertDialogWindow.getWindow() != null) {
                alertDialogWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialogWindow.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                tvEndShift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shift and beacon data are applied only when the user confirms.
                        // Cancel just closes the dialog.
                        applyShiftBeaconData(ShiftAttendanceView.this, shiftListItem, beaconList, beaconTemp);
                        alertDialogWindow.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogWindow.dismiss();
                    }
                });
                alertDialogWindow.show();
            }
        } catch (Exception e) {
        }
    }

    private void showLocationWarning(Context context, String result) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                // The result text is placed between the two fixed phrases of the title.
                alertDialog.setTitle(getContext().getString(R.string.you_have_been) + " " + result + " " +
                        getContext().getString(R.string.with_app_loc));
                alertDialog.setMessage(getContext().getString(R.string.ignore_continue_normal) + "\n" +
                        getContext().getString(R.string.calibrate_compass_text));
                // The positive button does nothing beyond the automatic dismissal, so the flow
                // continues as before.
                alertDialog.setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                alertDialog.setNeutralButton(R.string.show_me_how, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.youtube" +
                                ".com/watch?v=eR4BGNcrzkc"));
                        // When no app can open the link, a toast is shown instead of throwing.
                        try {
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alertDialog.show();
            }
        } catch (Exception e) {
        }
    }

    // A helper to show an information dialog when auto check in or checkout.
    private void showInfoAlert(String title, String message, final boolean dismiss) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogView = inflater.inflate(R.layout.auto_checkin_checkout_alert, null);

                TextView tvInfoTitle = (TextView) dialogView.findViewById(R.id.tvInfoTitle);
                TextView tvInfoMessage = (TextView) dialogView.findViewById(R.id.tvInfoMessage);

                tvInfoTitle.setText(title);
                tvInfoMessage.setText(message);

                TextView tvClose = (TextView) dialogView.findViewById(R.id.tvClose);

                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialogWindow = dialogBuilder.create();
                if (alertDialogWindow != null && alertDialogWindow.getWindow() != null) {
                    alertDialogWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialogWindow.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialogWindow.dismiss();
                            // With the flag set, closing the alert also closes this view.
                            if(dismiss){
                                dismiss(ShiftAttendanceView.this);
                            }
                        }
                    });
                    alertDialogWindow.show();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * @param stringRes Show a simple progress dialog with a message
     */
    private void showProgress(int stringRes) {
        try {
            if (!getActivity().isFinishing()) {
                // A single progress dialog is created once and reused, and its message is replaced
                // on each call.
                if (checkOutProgressDialog == null) {
                    checkOutProgressDialog = new ProgressDialog(getContext());
                }
                checkOutProgressDialog.setMessage(getContext().getString(stringRes));
                // Not cancelable, so the user cannot dismiss it while a checkout is running. It
                // stays up until code elsewhere dismisses it.
                checkOutProgressDialog.setCancelable(false);
                checkOutProgressDialog.show();
            }
        } catch (Exception e) {

        }
    }

}
