package com.renrirel.knownuggetssdk.views.attendance.view;

import app.dialog.ProjectSearchDialog;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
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
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import bolts.Continuation;
import bolts.Task;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Compound view that runs clock-in and clock-out. The listener, beacon, contract and camera
 * callbacks all arrive here, so state in these fields is shared across those entry points.
 */
public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback {

    private boolean bluetoothRequiredOnCheckout;
    private boolean beaconClockOutEnabled;
    private EditText notesInput;
    private boolean isMapVisible;
    private ListenerEditText specialFieldInput;
    private ImageView userImage;
    private LinearLayout checkInLayout;
    private LinearLayout dateLayout;
    private LinearLayout turboLayout;
    private AttendanceViewPermCallbacks permCallbacks;
    private BeaconApiHelper beaconApiHelper;
    private boolean isCheckingIn;
    private String address;
    private boolean isOfflineMode;
    private KBeacon beacon;
    private ProjectsTimeOutHandler projectsTimeoutHandler;
    private TextView footerText;
    private boolean bluetoothStarted;
    private boolean hasExtraFields;
    private TextView orderNumberText;
    private Button checkInButton;
    private TextView timeSelectTextSecondary;
    private Button checkOutButton;
    private String selectedType;
    private TextView resultTimeText;
    private Project selectedProject;
    private TextView checkedInOrderNumberText;
    private TextView titleText;
    private TextView checkedInSvcText;
    private TextView checkedInText;
    private TextView checkedInTurboText;
    private Query projectQuery;
    private TextView subtitleText;
    private TextView statusText;
    private LinearLayout checkedInLayout;
    private ServiceOrders serviceOrders;
    private LinearLayout notesLayout;
    private ServiceCode serviceCode;
    private LinearLayout specialFieldLayout;
    private ImageView statusIcon;
    private RelativeLayout typeLayout;
    private User user;
    private RelativeLayout projectLayout;
    private User currentUser;
    private RelativeLayout userLayout;
    private String emptyString = "";
    private Object emptyObject = "";
    private boolean specialFieldVisible = true;
    private ArrayList beaconsFound = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private List selectedProjects = new ArrayList<>();
    private boolean beaconEnabled = false;
    private boolean autoCheckIn = true;
    private List selectedProjectList = new ArrayList<>();
    private boolean projectsLoaded = false;
    private boolean isKiosk = false;
    private boolean isKioskMode = false;
    private boolean checkInPending = false;
    private boolean isNetworkCheckRequired = false;
    /**
     * Sent unchanged with every check-in request. It starts as "default".
     */
    private String attendanceMode = "default";
    private long lastCheckInTime = 0L;
    private String checkOutPlace = "";
    private HashMap extraMap = new HashMap<>();
    private boolean geoEventHandled = false;
    private boolean isProjectSelectionEnabled = false;
    private boolean safeEntryEnabled = false;
    private boolean permissionBypassed = false;
    private boolean facialCheck = false;
    private int countLimit = 10;
    private boolean resultPending = false;

    /**
     * Results from the presenter check-in route. multiCheckedIn carries the event key that
     * handleCheckInSuccess receives, and onError resets state before dismissing progress.
     */
    public interface AttendanceMultiCallbacks{
        void multiCheckedIn(String eventKey);
        void multiCheckedOut(String eventKey);
        void onError();
    }

    /**
     * Camera permission is always required. The location requirement is dropped when
     * permissionBypassed is set. The dialog is told which permissions are missing, not which are
     * granted.
     */
    private void checkPermissionsAndNotify(boolean isCheckIn) {
        boolean hasLocation = hasLocationPermissions();
        boolean hasCamera = hasCameraPermission();

        // With the bypass on, the camera permission alone decides whether the dialog appears.
        if (permissionBypassed)
            hasLocation = true;

        // only show the dialog if either permission is missing
        if (hasLocation && hasCamera) {
            if (isCheckIn) {
                notifyCheckInOrOut(true);
            } else {
                notifyCheckInOrOut(false);
            }
        } else {
            if (isCheckIn) {
                showPermissionDialog(getContext().getString(R.string.perm_req_clock_in), !hasLocation, !hasCamera);
            } else {
                showPermissionDialog(getContext().getString(R.string.perm_req_clock_out), !hasLocation, !hasCamera);
            }
        }
    }

    /**
     * Shows nothing for a null list or a finishing activity. The context must be an
     * AppCompatActivity to reach the fragment manager. Any exception, including a failed cast, is
     * printed and swallowed.
     */
    private void showProjectSearchDialog(List projectList) {
        try {
            if (projectList != null && !getActivity().isFinishing()) {
                ProjectSearchDialog projectSearchDialog = new ProjectSearchDialog();
                projectSearchDialog.setShowSearch(true);
                projectSearchDialog.setProjects(projectList);
                projectSearchDialog.setListener(new ProjectSearchDialog.ProjectListener() {
                    @Override
                    public void onProjectSelected(Project project) {
                        // The label is read back from storage rather than from project, so it
                        // shows exactly what was stored.
                        storeProjectName(AttendanceView.this, project.getName());
                        getProjectTextView(AttendanceView.this).setText(getStoredProjectName(AttendanceView.this));
                        setProjectChosen(AttendanceView.this, true);
                        // The project is applied to the chosen user only when no override exists
                        // and the setting allows it. The value applied is the stored name with the
                        // suffix appended.
                        if (!hasProjectOverride(AttendanceView.this) && shouldApplyProjectToUser(AttendanceView.this)) {
                            if (getChosenUser(AttendanceView.this) != null) {
                                applyUserProject(AttendanceView.this,
                                        getStoredProjectName(AttendanceView.this) + getProjectSuffix(AttendanceView.this),
                                        getChosenUser(AttendanceView.this));
                            }
                        }
                        onProjectChosen(AttendanceView.this);
                    }

                    @Override
                    public void onClearSelectionClicked() {
                        // The selection is nulled before the cleared callback and the refresh, so
                        // both see no project.
                        setProjectSelection(AttendanceView.this, null);
                        onProjectCleared(AttendanceView.this);
                        refreshAfterProjectCleared(AttendanceView.this);
                    }
                });
                projectSearchDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "ProjectsListDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AttendanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The what text sits between two string resources in the title, for example "checked in".
     * Nothing is shown while the activity is finishing, and any error is dropped silently.
     */
    private void showCheckInNotification(Context ctx, String what) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setTitle(getContext().getString(R.string.you_have_been) + " " + what + " " + getContext().getString(R.string.with_app_loc));
                alertDialogBuilder
                        .setMessage(getContext().getString(R.string.ignore_continue_normal) + "\n" + getContext().getString(R.string.calibrate_compass_text))
                        .setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
                            // Continue only closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNeutralButton(R.string.show_me_how, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://www.youtube.com/watch?v=eR4BGNcrzkc"));
                                // Starting the viewer throws when no app handles ACTION_VIEW. A
                                // toast is shown instead of crashing.
                                try {
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The checks run in order and the first match wins. Only the final else goes on to check in or
     * out. Every other branch stops here, and the user must tap again.
     */
    private void attemptCheckInOrOut(boolean checkIn) {
        if (!isKioskMode) {
            // The developer-option check is skipped in kiosk mode. If it throws a
            // NullPointerException, the error is logged and the flow continues rather than
            // blocking.
            try {
                if (isDeveloperOptionOn(getContext())) {
                    showDeveloperOptionWarning();
                    return;
                }
            } catch (NullPointerException ex) {
                LogUtils.LOGE("AttendanceView", ex.getMessage());
            }
        }
        // Bluetooth being off blocks check-in only when beaconEnabled is set. It blocks check-out
        // only when beaconClockOutEnabled is set.
        if (beaconEnabled && checkIn && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            promptEnableBluetooth(checkIn);
        } else if (beaconClockOutEnabled && !checkIn && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            promptEnableBluetooth(checkIn);
        } else if (beaconClockOutEnabled && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.nearby_location_message));
            ActivityCompat.requestPermissions(((Activity) getContext()), new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 1);
        } else if (bluetoothRequiredOnCheckout && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            // This branch is not limited to check-out. It passes checkIn through to the dialog.
            showBluetoothRequiredDialog(checkIn);
        } else {
            proceedCheckInOrOut(checkIn);
        }

    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; one of its buttons must be used.
     * Try again retries in the same direction, and Cancel clears the failure selection. If the
     * dialog has no window, nothing is shown.
     */
    private void showFacialFailureDialog(final Context context, final boolean isCheckIn) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.layout_facial_kisok_failure_dialog, null);
            RelativeLayout rlUser = promptsView.findViewById(R.id.rlUser);
            final TextView selectUserText = promptsView.findViewById(R.id.tvSelectUser);
            TextView tvTryAgain = promptsView.findViewById(R.id.tvTryAgain);
            TextView tvCancel = promptsView.findViewById(R.id.tvCancel);

            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setCancelable(false);

            final AlertDialog dialog = alertDialogBuilder.create();
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Window features must be requested before the dialog is shown. Calling this after
                // show() throws.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                rlUser.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectUserClicked(AttendanceView.this, selectUserText);
                    }
                });
                tvTryAgain.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCheckIn) {
                            retryCheckIn(AttendanceView.this);
                        } else {
                            retryCheckOut(AttendanceView.this);
                        }
                        dialog.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFailureSelection(AttendanceView.this, null);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The OK button only closes the dialog. Failures while building or showing are ignored.
     */
    private void showSimpleAlert(final String title, final String msg) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(title).setMessage(msg);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * The close button always dismisses. It notifies about closing only when clockOut is true.
     */
    private void showAutoCheckAlert(final String title, final String msg, boolean clockOut) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                LayoutInflater li = LayoutInflater.from(getContext());
                View promptsView = li.inflate(R.layout.auto_checkin_checkout_alert, null);
                TextView tvTitle = (TextView) promptsView.findViewById(R.id.tvInfoTitle);
                TextView tvMsg = (TextView) promptsView.findViewById(R.id.tvInfoMessage);
                tvTitle.setText(title);
                tvMsg.setText(msg);
                TextView cancel = promptsView.findViewById(R.id.tvClose);
                builder.setView(promptsView);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (clockOut) {
                                onAutoCheckOutAlertClosed(AttendanceView.this);
                            }
                        }
                    });

                    dialog.show();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Not wrapped in try, unlike the other dialog helpers.
     */
    private void showPermissionAlert() {
        if (!getActivity().isFinishing()) {
            PermissionDialogHelper.alertUserForPermission(getContext(), 1240);
        }
    }

    /**
     * Created once and then reused, so repeated calls update the message of the same dialog.
     */
    private ProgressDialog loadingDialog;

    /**
     * message is a string resource id. The dialog is cancelable, so the back key can close it.
     */
    private void showLoadingDialog(int message) {
        try {
            if (!getActivity().isFinishing()) {
                if (loadingDialog == null)
                    loadingDialog = new ProgressDialog(getContext());
                loadingDialog.setMessage(getContext().getString(message));
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * location must not be null. Automatic check-in is switched off before the request goes out.
     */
    private void performFinalCheckIn(final Location location, final byte[] photo, final boolean online) {
        // The "after" line below is written once the asynchronous submit has started, not when it
        // has finished.
        FileWriteUtils.writeToFile("AttendanceView before final checkin ","know camera log.txt");

        showProgressDialog(R.string.checkin_msg);
        autoCheckIn = false;
        // Captured before clearProjectPref runs. Keep this order so the name submitted is the one
        // selected before the clear.
        final String projectName = getSelectedProjectName();

        clearProjectPref();

        // these coordinates are checked in without an address
        if (location.getLatitude() == 66.5295485 && location.getLongitude() == 25.8390469) {
            address = null;
            submitCheckIn(location, photo, online, projectName);
        } else {
            // With network checking on and no connection, a fixed text replaces the address. In
            // every other case the address keeps whatever it already held. All three branches
            // submit.
            if (isNetworkCheckRequired && !NetworkUtils.isConnected(getContext())) {
                address = "Couldn't resolve address due to weak internet connection";
                submitCheckIn(location, photo, online, projectName);
            } else {
                submitCheckIn(location, photo, online, projectName);
            }
        }
        FileWriteUtils.writeToFile("AttendanceView after final checkin ","know camera log.txt");

    }

    /**
     * Does nothing when currentUser is null. There are four routes. With Bluetooth started and
     * extra fields, the service code and order go through the helper. With Bluetooth started and
     * no extra fields, the presenter is used. Without Bluetooth and with extra fields, the helper
     * is used only if the service data is present. Otherwise the project name and special field go
     * through the helper.
     */
    private void submitCheckIn(final Location location, final byte[] photo, final boolean online, final String projectName) {
        if (currentUser != null) {
            if (bluetoothStarted) {
                if (hasExtraFields) {
                    // The service code and order key are sent where the other routes send the
                    // project name and special field.
                    NormalAttendanceHelper.checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, photo, serviceCode.getServiceCode(), beaconsFound, beacon, online, attendanceMode, isNetworkCheckRequired, notesInput.getText().toString().trim(), serviceOrders.getKey(), checkOutPlace, emptyString, emptyObject, geoEventHandled, selectedProject, extraMap)
                            .onSuccess(new Continuation<String, Object>() {
                                @Override
                                public Object then(Task<String> task) throws Exception {
                                    // An empty event key counts as a failure: progress is
                                    // dismissed, state is reset and a message is shown.
                                    if (task.getResult().isEmpty() || task.isCancelled() || task.isFaulted()) {
                                        dismissCheckInProgress(AttendanceView.this);
                                        resetCheckInState(AttendanceView.this);
                                        AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_in));
                                    } else {
                                        handleCheckInSuccess(AttendanceView.this, projectName, online, task.getResult());
                                        NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task.getResult(), R.string.gam_checkin, "checkIn");
                                    }
                                    return null;
                                }
                            });
                } else {
                    // With no presenter, no check-in is sent.
                    if (getPresenter() != null)
                    {
                        // This route reports through callbacks instead of a Task.
                        getPresenter().checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, photo, projectName, beaconsFound, beacon, online, attendanceMode, isNetworkCheckRequired, notesInput.getText().toString().trim(), specialFieldInput.getText().toString().trim(), emptyString, emptyObject, selectedProject,geoEventHandled,extraMap, new AttendanceMultiCallbacks() {
                            @Override
                            public void multiCheckedIn(String eventKey) {
                                handleCheckInSuccess(AttendanceView.this, projectName, online, eventKey);
                            }

                            @Override
                            public void multiCheckedOut(String eventKey) {

                            }

                            @Override
                            public void onError() {
                                resetCheckInState(AttendanceView.this);
                                dismissCheckInProgress(AttendanceView.this);
                                AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_in));

                            }
                        });
                    }
                }
            } else {
                if (hasExtraFields) {
                    // If any service value is missing, this aborts with a generic error and no
                    // request is made.
                    if (serviceCode != null && serviceOrders != null && checkOutPlace != null) {
                        NormalAttendanceHelper.checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, photo, serviceCode.getServiceCode(), beaconsFound, beacon, online, attendanceMode, isNetworkCheckRequired, notesInput.getText().toString().trim(), serviceOrders.getKey(), checkOutPlace, emptyString, emptyObject, geoEventHandled, selectedProject, extraMap)
                                .onSuccess(new Continuation<String, Object>() {
                                    @Override
                                    public Object then(Task<String> task) throws Exception {
                                        if (task.getResult().isEmpty() || task.isFaulted() || task.isCancelled()) {
                                            dismissCheckInProgress(AttendanceView.this);
                                            resetCheckInState(AttendanceView.this);
                                            AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_in));
                                        } else {
                                            handleCheckInSuccess(AttendanceView.this, projectName, online, task.getResult());
                                            NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task.getResult(), R.string.gam_checkin, "checkIn");
                                        }
                                        return null;
                                    }
                                });
                    } else {
                        showErrorMessage(getContext().getString(R.string.something_went_wrong));
                    }
                } else {
                    // null is passed where the service-order route passes checkOutPlace.
                    NormalAttendanceHelper.checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, photo, projectName, beaconsFound, beacon, online, attendanceMode, isNetworkCheckRequired, notesInput.getText().toString().trim(), specialFieldInput.getText().toString().trim(), null, emptyString, emptyObject, geoEventHandled, selectedProject, extraMap)
                            .onSuccess(new Continuation<String, Object>() {
                                @Override
                                public Object then(Task<String> task) throws Exception {
                                    if (task.getResult().isEmpty() || task.isFaulted() || task.isCancelled()) {
                                        dismissCheckInProgress(AttendanceView.this);
                                        resetCheckInState(AttendanceView.this);
                                        AlertDialogHelper.showMessageDialog(
                                                getContext(), getContext().getString(R.string.failed_to_check_in));
                                    } else {
                                        handleCheckInSuccess(AttendanceView.this, projectName, online, task.getResult());
                                        NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task.getResult(), R.string.gam_checkin, "checkIn");
                                    }
                                    return null;
                                }
                            });
                }
            }
        }
    }

    /**
     * Resets the form and swaps the check-in button for check-out. It clears selectedProject and
     * resultPending so the next attempt starts fresh.
     */
    private void showCheckedInState(final String resultMsg, final boolean isCheckedIn, final String eventId) {
        clearNotes();
        clearSpecialField();
        clearUserCache();
        if (safeEntryEnabled && !isKiosk) {
            // The scan screen opens at once, before the result dialog. The dialog follows 2000 ms
            // (2 s) later below.
            launchSafeEntryScan(eventId);
        }
        checkedInLayout.setVisibility(View.INVISIBLE);
        // In kiosk mode the fields are reset to a placeholder for the next person. Otherwise the
        // submitted order, code and place are shown, so serviceOrders and serviceCode must not be
        // null here.
        if (hasExtraFields && isKioskMode) {
            orderNumberText.setText(R.string.time_select);
            timeSelectTextSecondary.setText(R.string.time_select);
            resultTimeText.setText(R.string.time_select);
        } else if (hasExtraFields) {
            checkInLayout.setVisibility(View.INVISIBLE);
            dateLayout.setVisibility(View.INVISIBLE);
            turboLayout.setVisibility(View.INVISIBLE);
            checkedInOrderNumberText.setVisibility(View.VISIBLE);
            checkedInSvcText.setVisibility(View.VISIBLE);
            resultTimeText.setVisibility(View.VISIBLE);
            checkedInOrderNumberText.setText(serviceOrders.getKey());
            checkedInSvcText.setText(serviceCode.getServiceCode());
            checkedInTurboText.setText(checkOutPlace);
        }
        checkedInText.setVisibility(View.VISIBLE);
        checkedInText.setText(resultMsg);
        typeLayout.setVisibility(VISIBLE);
        checkInButton.setEnabled(true);
        enableCheckOut();
        checkInButton.setVisibility(View.GONE);
        checkOutButton.setVisibility(View.VISIBLE);
        this.selectedProject = null;
        resultPending = false;
        hidePermissionLayout();
        clearLists();


        if (safeEntryEnabled) {
            // Handler() binds to the looper of the calling thread, so this must run on a thread
            // that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCheckedIn) {
                        if (!isNetworkCheckOn(AttendanceView.this)) {
                            showLocationNotice(AttendanceView.this, getContext(), "checked in");
                        } else if (isKioskOn(AttendanceView.this) && isFacialCheckOn(AttendanceView.this)) {
                            // Every branch passes true as the success flag, including when
                            // isCheckedIn is false.
                            showKioskResult(AttendanceView.this, getContext(), true, false, null);
                        } else {
                            showCheckInResult(AttendanceView.this, getContext(), true);
                        }
                    } else {
                        if (isKioskOn(AttendanceView.this) && isFacialCheckOn(AttendanceView.this)) {
                            showKioskResult(AttendanceView.this, getContext(), true, false, null);
                        } else {
                            showCheckInResult(AttendanceView.this, getContext(), true);
                        }
                    }
                }
            }, 2000);
        } else {
            if (isCheckedIn) {
                // Without network checking, the app-location notice is shown instead of the result
                // dialog.
                if (!isNetworkCheckRequired) {
                    showCheckInNotification(getContext(), "checked in");
                } else {
                    if (isKioskMode && facialCheck) {
                        showKioskResultDialog(getContext(), true, false, null);
                    } else {
                        showCheckInResultDialog(getContext(), true);
                    }
                }
            } else {
                if (isKioskMode && facialCheck) {
                    showKioskResultDialog(getContext(), true, false, null);
                } else {
                    showCheckInResultDialog(getContext(), true);
                }
            }
        }

        // In a facial-check kiosk the type is cleared so the next person chooses again.
        if (isKioskMode && facialCheck) {
            selectedType = null;
            updateLayoutVisibility();
        }
        // Progress is dismissed last, after the result dialogs have been queued.
        dismissProgressDialog();
    }

    /**
     * The extras are keyed by name. eventId carries the key of the check-in event that was just
     * created.
     */
    private void launchSafeEntryScan(String eventKey) {
        Intent intent = new Intent(getContext(), BarCodeActivity.class);
        intent.putExtra("pageTitle", "Please scan the Safe Entry QR");
        intent.putExtra("launchURL", true);
        intent.putExtra("eventId", eventKey);
        getContext().startActivity(intent);
    }

}
