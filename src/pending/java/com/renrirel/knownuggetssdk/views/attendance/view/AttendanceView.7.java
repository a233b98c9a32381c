package com.renrirel.knownuggetssdk.views.attendance.view;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback{


    private List beaconList2 = new ArrayList();
    private boolean projectsLoaded = false;
    private boolean clockInInProgress = false;
    private Preferences preferences;
    private boolean isKiosk = false;
    private boolean isKioskMode = false;
    private boolean isCheckedIn = false;


    //Views
    private LinearLayout checkInContainer;
    private TextView statusText;

    public interface AttendanceViewListener {
        void onCheckInClicked(Context context, AttendanceCameraCallback cameraCallback);

        void onCheckOutClicked(Context context, AttendanceCameraCallback cameraCallback);

        String getApiKey();
        void onViewHistoryClicked(User user, boolean noshift,boolean multiOffence,String cameraId);
        void onLivenessCheckClicked(Context context, boolean isCheckIn,boolean allowSkip,int timeoutSeconds, AttendanceCameraCallback callback);

    }

    private AttendanceViewListener listener;
    private String projectName;
    private TextView orderNumberText;
    private Button checkInButton;
    private Button checkOutButton;
    private RelativeLayout checkedInPanel;
    private RelativeLayout checkedOutPanel;
    private TextView timerText;
    private TextView selectUserText;
    private TextView kioskLastEventTimeText;
    private TextView departmentNameText;
    private LinearLayout checkOutDetailsLayout;
    private TextView subtitleText;
    private TextView typeText;
    private TextView titleText;
    private TextView checkInTimeText;
    private TextView checkOutTimeText;
    private TextView checkOutTimeText2;
    private TextView countdownText;
    private LinearLayout checkOutStatusLayout;

    private LinearLayout cameraLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout detailsLayout;
    private LinearLayout actionsLayout;
    private ImageView statusIcon;

    /**
     * Starts true: until an event is shown, the view assumes nobody is clocked in.
     */
    private boolean clockedOut = true;
    private Button addAnotherButton;

    private ArrayList beaconsFound = new ArrayList();
    private LinearLayout bottomLayout;
    private CancellationTokenSource cancellationSource;
    /**
     * Holds the view only weakly, so a pending delayed timeout message does not keep a detached
     * view and its context in memory. Once the view is collected the message does nothing.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference viewRef;

        ProjectsTimeOutHandler(AttendanceView view) {
            this.viewRef = new WeakReference(view);
        }

        /**
         * Runs when the projects request has not answered within the delay set in loadProjects. It
         * stops the scan state, tells the user the server could not be reached, and cancels the
         * current request so its late result is dropped.
         */
        public void handleMessage(Message msg) {
            final AttendanceView view = (AttendanceView) this.viewRef.get();
            if (view != null) {
                AttendanceView.resetBeaconScan(view);
                AttendanceView.showErrorMessage(view, view.getContext().getString(AppResources.string.couldnot_reach_server_msg));

                final CancellationTokenSource cts = AttendanceView.getCancellationSource(view);
                if (cts != null) {
                    cts.cancel();
                }
            }
        }
    }

    private ArrayList beaconList = new ArrayList();
    private boolean beaconEnabled = false;
    private boolean devOptCheckRequired = false;
    private boolean bluetoothStarted;
    private boolean isRemarksRequired;
    private boolean hasExtraFields;
    private String checkInKey;
    private ListenerEditText specialFieldInput;
    private boolean beaconClockOutEnabled;
    private boolean beaconOptional;
    private boolean hasPendingAction;
    private boolean cameraPermitted;
    private boolean checkInPending;
    private KBeacon beacon;
    private String checkInEventKey;

    private boolean isOfflineAllowed = false;
    private boolean hideTimeAddress = false;
    private Handler checkInHandler = new Handler();
    /**
     * Overwritten by the selfie preference in applyPreferences. The check-in and check-out paths
     * call equalsIgnoreCase on it, so it must stay non-null.
     */
    private String attendanceMode = "default";
    private String checkOutPlace = "";

    private boolean checkInPending2 = false;
    private boolean attached = false;
    private String attendanceInQrConfig = "none";
    private String attendanceOutQrConfig = "none";

    private String department;
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private ServiceOrders serviceOrders;
    private ServiceCode serviceCode;


    private void showDeveloperModeDialog() {
        try {
            // Showing a dialog on a finishing activity throws, so the check comes first. Any other
            // failure just leaves the dialog unshown.
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle(AppResources.string.developer_mode_on);
                alertDialog.setMessage(AppResources.string.developer_mode_msg);
                alertDialog.setPositiveButton(getContext().getString(AppResources.string.go_to_settings_btn_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                        AttendanceView.this.getContext().startActivity(settingsIntent);
                    }
                });
                alertDialog.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    private void dismissKeyboard() {
        try {
            Config.dismissKeyboard(getActivity());
        } catch (Exception ignored) {
        }
    }
    private void hideMessageText() {
        beaconScanningText.setVisibility(View.GONE);
    }
    private void doNothing() {
    }
    private TextView beaconScanningText;

    // Progress bar
    private Handler progressHandler;
    private Runnable elapsedTimeRunnable;



    /**
     * Removes the elapsed-time runnable before hiding, so it stops updating a view nobody can see.
     */
    private void hideProgressView() {
        if (progressHandler != null && elapsedTimeRunnable != null) {
            progressHandler.removeCallbacks(elapsedTimeRunnable);
        }
        View progressView = findViewById(AppResources.id.llProgress);
        progressView.setVisibility(View.GONE);
    }
    private boolean isMapVisible = false;
    private boolean disableGps = false;
    private boolean elroZo = false;
    private String configUrl = "";
    private boolean facialCheck = false;

    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;
    /**
     * Dismissing after the window has gone can throw. The failure is ignored because the dialog is
     * gone either way.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception ignored) {
        }
    }
    private boolean isEventLoaded = false;

    private static boolean debugEnabled;
    private boolean allowLivenessFailure = false;
    private int livenessTimeoutSeconds = 10;

    private void notifyCheckInOrOut(boolean isCheckIn) {
        if (listener != null) {
            // isEventLoaded holds the liveness-check preference, so that setting decides between
            // the liveness flow and the plain check-in or check-out callbacks.
            if (isEventLoaded) {
                // Liveness check is started only once until the flag is reset
                if (!debugEnabled) {
                    debugEnabled = true;
                    listener.onLivenessCheckClicked(getContext(), isCheckIn, allowLivenessFailure, livenessTimeoutSeconds, this);
                }
            } else {
                if (isCheckIn) {
                    listener.onCheckInClicked(getContext(), this);
                } else {
                    listener.onCheckOutClicked(getContext(), this);
                }
            }
        }
    }


    private void disableInputField() {
        specialFieldInput.setAlpha(0.4f);
        specialFieldInput.setEnabled(false);
        statusIcon.setVisibility(View.INVISIBLE);
    }

    private void loadProjects(boolean isCheckIn) {


        showFetchingTypesDialog();

        // Clears messages left by an earlier load first, so only one timeout is ever pending.
        // Otherwise an old timeout could fire during a newer request and cancel it.
        if (projectsTimeOutHandler!=null) {
            projectsTimeOutHandler.removeCallbacksAndMessages(null);
            projectsTimeOutHandler = null;
        }
        projectsTimeOutHandler = new ProjectsTimeOutHandler(this);
        Message msg = new Message();
        // 10000 ms, so the request gets 10 seconds before the timeout handler fires.
        projectsTimeOutHandler.sendMessageDelayed(msg, 10000);

        if (cancellationSource!=null)
        {
            cancellationSource = null;
        }
        // A fresh token source on each load; the timeout handler reads the current one through
        // getCancellationSource, so it cancels only the latest request.
        cancellationSource = new CancellationTokenSource();
        Helper.getProjects(getContext(), cancellationSource.getToken()).continueWith(new Continuation<List<Project>, Object>(){
            public  Object then(Task<List<Project>> task) {
                // Removing the timeout first stops the error message and cancel from firing after
                // a result has arrived.
                getProjectsTimeOutHandler(AttendanceView.this).removeCallbacksAndMessages(null);
                resetBeaconScan(AttendanceView.this);
                // A cancelled task means the timeout already showed its error; a faulted one shows
                // nothing here. Only a successful list reaches completeTask.
                if (task.isCancelled() || task.isFaulted()) {
                    return null;
                }
                completeTask(AttendanceView.this,task,isCheckIn,null);
                return null;
            }
        });
    }

    private void checkPermissionsAndScanQr(boolean isCheckIn) {
        // Both permissions missing gives one combined prompt rather than two dialogs. The QR
        // scanner starts only once camera and storage are both granted.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.nugget_creation_storage_perm_message));
        } else {
            Intent qrScanIntent = new Intent(getContext(), BarCodeActivity.class);
            qrScanIntent.putExtra("pageTitle", isCheckIn ? "Scan the QR to Check In" : "Scan the QR to Check Out");
            qrScanIntent.putExtra("isCheckIn", isCheckIn);
            qrScanIntent.putExtra("qrTimeAttendance", true);
            getActivity().startActivity(qrScanIntent);
        }
    }

    private void applyPreferences(Preferences prefs, boolean isReset) {

        beaconEnabled = prefs.getIsBeaconEnabled();
        attendanceMode = prefs.getSelfieConfig();
        hideTimeAddress = prefs.getIsHideTimeAddress();
        isOfflineAllowed = prefs.getIsFetchDeviceTime();
        checkInKey = prefs.getTimeSpecialFieldPlaceholder();
        devOptCheckRequired = prefs.getIsDevOptCheckReq();
        bluetoothStarted = prefs.getIsMultiCheckin();
        isKioskMode = prefs.getIsKiosk();
        isRemarksRequired = prefs.getIsSpecialField();
        hasExtraFields = prefs.getIsMSNavEnabled();
        beaconClockOutEnabled = prefs.getIsBeaconClockOutEnabled();
        beaconOptional = prefs.getIsBeaconOptional();
        hasPendingAction = prefs.getIsVerifyUserInLocation();
        cameraPermitted = prefs.getIsVerifyUserOutLocation();
        checkInPending = prefs.getIsQRAttendance();
        isMapVisible = prefs.getIsSafeEntry();
        configUrl = prefs.getMLConfig();
        hideClockInAnyway = prefs.getHideClockInAnyway();
        facialCheck = prefs.getIsFacialCheck();
        // The preference is a nullable Boolean, and null counts as off. Unboxing it directly would
        // throw.
        isEventLoaded = prefs.getIsLivenessCheck() != null && prefs.getIsLivenessCheck();
        allowLivenessFailure = prefs.getAllowLivenessFailure()!=null && prefs.getAllowLivenessFailure();

        // A missing timeout falls back to 10 seconds, the same as the field's starting value.
        livenessTimeoutSeconds = prefs.getLivenessTimeoutSeconds()!=null ? prefs.getLivenessTimeoutSeconds() : 10;
        // Copied into ShiftAttendanceView so both views use the same liveness timeout.
        ShiftAttendanceView.configuredLivenessTimeout = livenessTimeoutSeconds;

        disableGps = prefs.getDisableGPS();
        elroZo = prefs.getElroZo();
        attendanceInQrConfig =  prefs.getAttendanceInQRConfig();
        attendanceOutQrConfig = prefs.getAttendanceOutQRConfig();

        // Any beacon or location-verification option needs position data, so GPS is turned back on
        // even when the preference disables it.
        if(prefs.getIsBeaconEnabled() ||
                prefs.getIsBeaconClockOutEnabled() ||
                prefs.getIsBeaconOptional() ||
                prefs.getIsBeaconLive() ||
                prefs.getIsVerifyUserInLocation() ||
                prefs.getIsVerifyUserOutLocation()){
            disableGps = false;
        }
        // Stored last, so preferences only refers to a set whose values have all been copied into
        // the fields above.
        preferences = prefs;
    }

    private boolean hideClockInAnyway = false;

    /**
     * statusText keeps the TextView that the selected user's result will fill. The activity
     * receives the result under request code 122.
     */
    private void openUserSearch(TextView tv) {
        statusText = tv;
        Intent userSearchIntent = new Intent(getContext(), UserSearchActivity.class);
        userSearchIntent.putExtra("singleSelect", true);
        userSearchIntent.putExtra("isKiosk",true);
        getActivity().startActivityForResult(userSearchIntent, 122);
    }

    /**
     * Also drops the chosen beacon, so a later scan starts with no leftover match.
     */
    private void clearLists() {
        if (beaconsFound != null) {
            beaconsFound.clear();
        }
        beacon = null;
        if (beaconList != null) {
            beaconList.clear();
        }
    }

    /**
     * In kiosk mode, messages stay hidden until someone is checked in. Otherwise they appear only
     * when one of the beacon modes is on.
     */
    private void showMessage(String message) {
        if(isKioskMode && !isCheckedIn)
            return;
        if(beaconEnabled || beaconClockOutEnabled || beaconOptional)
        {
            try {
                beaconScanningText.setVisibility(View.VISIBLE);
                beaconScanningText.setText(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showLocationAccuracyDialog() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertView = inflater.inflate(AppResources.layout.location_info_alert, null);
                TextView tvTitle = (TextView) alertView.findViewById(AppResources.id.tvTitle);
                TextView tvMessage = (TextView) alertView.findViewById(AppResources.id.tvMessage);
                tvTitle.setVisibility(View.GONE);
                tvMessage.setText(AppResources.string.location_mode_to_high_accuracy);
                TextView tvSettings = (TextView) alertView.findViewById(AppResources.id.tvSettings);
                TextView tvClose = (TextView) alertView.findViewById(AppResources.id.tvClose);
                alertDialog.setView(alertView);
                final AlertDialog alert = alertDialog.create();
                // The transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                if (alert != null && alert.getWindow() != null) {
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            AttendanceView.this.getContext().startActivity(settingsIntent);
                        }
                    });
                    tvClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void showContentLayout() {
        bottomLayout2.setVisibility(View.VISIBLE);
    }
    private void showInfoLayout()
    {
        checkOutStatusLayout.setVisibility(View.VISIBLE);
    }
    private void showLoadingLayout() {
        cameraLayout.setVisibility(View.VISIBLE);
    }

    private void hideContentLayout() {
        bottomLayout2.setVisibility(View.GONE);
    }

    private void hideInfoLayout() {
        checkOutStatusLayout.setVisibility(View.GONE);
    }
    private void hideLoadingLayout() {
        cameraLayout.setVisibility(View.GONE);
    }
    private void hideLoadingAndContent() {
        hideLoadingLayout();
        hideContentLayout();
    }
    private void hideLoadingShowContent() {
        hideLoadingLayout();
        showContentLayout();
    }
    private void showLoadingOnly()
    {
        showLoadingLayout();
        hideContentLayout();
    }

    /**
     * The special field shows only when remarks are required and a placeholder exists, and the
     * result is the same with or without multi check-in.
     */
    private void updateSpecialFieldVisibility() {
        if (bluetoothStarted) {
            if (isRemarksRequired && checkInKey != null) {
                showSpecialField(checkInKey);
                return;
            }
            hideSpecialField();
            return;
        }
        if (isRemarksRequired && checkInKey != null) {
            showSpecialField(checkInKey);
            return;
        }
        hideSpecialField();
    }

    /**
     * The timer restarts its display at 0:00:00, and clockedOut is set to false so later logic
     * treats the user as having an open event.
     */
    private void showClockedInState(AttendanceEvent attendanceEvent) {
        checkInContainer.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.INVISIBLE);
        checkInButton.setVisibility(View.VISIBLE);
        checkOutButton.setVisibility(View.GONE);
        checkedInPanel.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        timerText.setText("0:00:00");

        checkOutDetailsLayout.setVisibility(View.VISIBLE);
        clearPendingState();
        setDepartment(attendanceEvent.getDepartment());
        setGeneralType();
        countdownText.setText(AppResources.string.last_check_out);
        clockedOut = false;
    }

    private void showToast(String message){
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void clearDialog() {
        attemptCheckInOrOut(false);
    }
    /**
     * Unlike check-in, only "both" takes a selfie on check-out. An ML config alone does not.
     */
    public void checkOut() {
        if (attendanceMode.equalsIgnoreCase("both")) {
            if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
                new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                        .setStoragePermission(true).build().
                        showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.storage_permission_required_time));
            } else {
                proceedWithSelfie(false);
            }
        } else {
            boolean hasPermission = hasLocationPermissions();
            if (!hasPermission && !disableGps) {
                showPermissionDialog(getContext().getString(AppResources.string.perm_req_clock_out), true, false);
            } else {
                // The empty array stands for "no image" in the location-only check-out.
                checkOut(true, new byte[0]);
            }
        }
    }
    private void showEventDetails(AttendanceEvent attendanceEvent) {
        projectName = attendanceEvent.getProject();
        subtitleText.setText(projectName);
        // createdAt is read as epoch milliseconds, since Date(long) expects milliseconds.
        String shortTime = String.valueOf(attendanceEvent.getCreatedAt());
        long time = Long.parseLong(shortTime);
        Date date = new Date(time);
        String time2 = DateFormat.format("MMM dd hh:mm aaa", date).toString();
        // The "aaa" pattern gives a lowercase marker on some locales, so "09:30 pm" is shown as
        // "09:30 PM".
        String formatted = time2.replace("am", "AM").replace("pm", "PM");
        titleText.setText(formatted);
        checkOutTimeText2.setText(formatted);

        setNotesInNotesInputField(attendanceEvent);
        setSpecialFieldInputField(attendanceEvent);
        setNormalAttendanceCheckInTime(attendanceEvent);
        setTurboAttendanceCheckIn(attendanceEvent);
        scheduleRefresh();
    }

    private void showInfoAlert(String message) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertView = inflater.inflate(AppResources.layout.info_alert, null);
                TextView tvInfoMessage = (TextView) alertView.findViewById(AppResources.id.tvInfoMessage);
                tvInfoMessage.setText(message);
                TextView tvClose = (TextView) alertView.findViewById(AppResources.id.tvClose);
                alertDialog.setView(alertView);
                final AlertDialog alert = alertDialog.create();
                if (alert != null && alert.getWindow() != null) {
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        } catch (Exception ignored) {
        }
    }
    public void checkIn() {
        // A non-empty ML config or the "both" mode always goes through the selfie flow, which
        // needs storage permission. attendanceMode must not be null here, or equalsIgnoreCase
        // throws.
        if ((configUrl != null && !configUrl.isEmpty()) || attendanceMode.equalsIgnoreCase("both")) {
            if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
                new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                        .setStoragePermission(true).build()
                        .showPermissionAlertDialog(getContext(),
                                getContext().getString(AppResources.string.storage_permission_required_time));
            } else {
                proceedWithSelfie(true);
            }
        } else {
            // "default" also uses the selfie flow. Any other mode checks in by location alone and
            // passes an empty image array.
            if (attendanceMode.equalsIgnoreCase("default")) {
                if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
                    new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                            .setStoragePermission(true).build()
                            .showPermissionAlertDialog(getContext(),
                                    getContext().getString(AppResources.string.storage_permission_required_time));
                } else {
                    proceedWithSelfie(true);
                }
            } else {
                boolean hasPermission = hasLocationPermissions();
                // Location permission is only demanded while GPS is enabled. With GPS disabled the
                // check-in goes ahead without it.
                if (!hasPermission && !disableGps) {
                    showPermissionDialog(getContext().getString(AppResources.string.perm_req_clock_in), true, false);
                } else {
                    callCheckIn(new byte[0]);
                }
            }
        }
    }

    /**
     * One ProgressDialog is reused across calls rather than stacking a new one on each load.
     */
    private void showFetchingTypesDialog() {
        try {
            if (!getActivity().isFinishing()) {
                if (checkInProgress == null) {
                    checkInProgress = new ProgressDialog(getContext());
                }
                checkInProgress.setMessage(getContext().getString(AppResources.string.fetching_types_msg));
                checkInProgress.setCancelable(true);
                checkInProgress.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Not cancelable, so back or an outside tap cannot skip the close button, and the check-in
     * state always refreshes after the user reads the message.
     */
    private void showNonCancelableInfoAlert(String message) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertView = inflater.inflate(AppResources.layout.info_alert, null);
                TextView tvInfoMessage = (TextView) alertView.findViewById(AppResources.id.tvInfoMessage);
                tvInfoMessage.setText(message);
                TextView tvClose = (TextView) alertView.findViewById(AppResources.id.tvClose);
                alertDialog.setView(alertView);
                final AlertDialog alert = alertDialog.create();
                if (alert != null && alert.getWindow() != null) {
                    alert.setCancelable(false);
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            AttendanceView.refreshCheckInState(AttendanceView.this);
                        }
                    });
                    alert.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sorts newest first: createdAt 200 comes before 100. Comparing instead of subtracting the
     * long values avoids int overflow in the result.
     */
    private void sortOrdersByDate(ArrayList orderList) {
        Collections.sort(orderList, new Comparator<ServiceOrders>() {
            public int compare(ServiceOrders object1, ServiceOrders object2) {
                if (object1.getCreatedAt() < object2.getCreatedAt()) {
                    return 1;
                } else if (object1.getCreatedAt() > object2.getCreatedAt()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Each type clears its own field and every field after it: orderNumber clears order, service
     * code and place; svc clears code and place; turbo clears only the place. Other types change
     * nothing, and a null type throws.
     */
    private void resetFieldsForType(String attendanceType) {
        if (attendanceType.equalsIgnoreCase("orderNumber")) {
            orderNumberText.setText(getContext().getString(AppResources.string.time_select));
            checkInTimeText.setText(getContext().getString(AppResources.string.time_select));
            checkOutTimeText.setText(getContext().getString(AppResources.string.time_select));
            this.serviceOrders = null;
            this.serviceCode = null;
            this.checkOutPlace = null;
        } else if (attendanceType.equalsIgnoreCase("svc")) {
            checkInTimeText.setText(getContext().getString(AppResources.string.time_select));
            checkOutTimeText.setText(getContext().getString(AppResources.string.time_select));
            this.serviceCode = null;
            this.checkOutPlace = null;
        } else if (attendanceType.equalsIgnoreCase("turbo")) {
            checkOutTimeText.setText(getContext().getString(AppResources.string.time_select));
            checkOutPlace = null;
        }
    }

    private ProgressDialog checkInProgress;
    private LinearLayout contentLayout;
    /**
     * beacon must be set before this is called, since its name goes into the title. Cancel clears
     * the selected users; OK reruns the same check-in or check-out flow from the start.
     */
    private void showWrongBeaconDialog(boolean isCheckIn) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle(String.format("%s %s", getContext().getString(AppResources.string.location_label), beacon.getName()))
                        .setMessage(getContext().getString(AppResources.string.wrong_beacon_msg));
                alertDialog.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getSelectedUsers(AttendanceView.this).clear();
                        updateCheckInViews(AttendanceView.this);
                    }
                });
                alertDialog.setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isCheckIn) {
                            checkIn();
                        } else {
                            checkOut();
                        }
                    }
                });
                alertDialog.create().show();
            }
        } catch (Exception ignored) {
        }
        // Logged whether or not the dialog could be shown.
        LogUtils.LOGD("AttendanceView", "Beacons count : " + beaconList.size());
    }


}
