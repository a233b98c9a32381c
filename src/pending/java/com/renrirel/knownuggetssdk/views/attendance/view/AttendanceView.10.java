package com.renrirel.knownuggetssdk.views.attendance.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback {

    private Button checkInButton, checkOutButton, addAnotherButton;
    private User currentUser;
    private User selectedUser;
    private Preferences preferences;
    private Query projectQuery;
    private Query assignedProjectsQuery;
    private boolean isCheckingIn;
    private boolean isOfflineMode;

    private Project selectedProject;
    private String selectedType;

    private ProgressDialog loadingDialog;

    private TextView titleText, checkInTimeText, checkInTurboText, checkInTimeText2, checkOutTimeText, checkOutTimeText2, typeText, orderNumberText, beaconScanningText;
    private EditText notesInput;
    private ImageView statusIcon;
    private RelativeLayout rootLayout;

    private MyCountDownTimer countDownTimer;

    private CheckInTimeOutHandler checkInTimeOutHandler;
    private CheckOutTimeOutHandler checkOutTimeOutHandler;

    private boolean hasExtraFields;
    private boolean bluetoothRequiredOnCheckout;
    private LinearLayout contentLayout, footerLayout;


    private List selectedProjects = new ArrayList<>();

    private boolean autoCheckOut = true;
    private boolean checkInPending;
    private boolean isCheckedIn = false;
    private boolean isKiosk = false;

    private boolean isKioskMode = false;

    private boolean manualCheckIn = false;

    private boolean isOfflineAllowed = false;

    private String checkInMode = "default";

    private String address;

    private long lastCheckOutMillis = 0;

    private boolean isMapVisible = false;
    private boolean facialCheck = false;
    private boolean isFacialFailed = false;

    /**
     * A countdown that only updates the given text view. onFinish does nothing, and the dialog is
     * closed by a separate delayed handler.
     */
    public class MyCountDownTimer extends CountDownTimer {
        long totalMillis;
        TextView countdownText;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView countdownText) {
            super(millisInFuture, countDownInterval);
            this.totalMillis = millisInFuture;
            this.countdownText = countdownText;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 2,500 ms left shows as 2 seconds.
            int seconds = (int) (millisUntilFinished / 1000);
            if (seconds < 0) {
                return;
            } else {
                countdownText.setText(getContext().getString(AppResources.string.dialog_dismiss_in) + " " + seconds + " sec ");
            }
        }

        @Override
        public void onFinish() {

        }
    }

    private void showCheckInSuccessDialog(String infoMessage, String projectName, String department, String checkInDate) {
        try {
            // Dialogs are skipped for a finishing activity. Any exception while building or
            // showing is caught and the dialog just does not appear.
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogLayout = inflater.inflate(AppResources.layout.checkin_checkout_success_alert, null);
                TextView tvInfoMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvInfoMessage);
                TextView tvDepartment = (TextView) dialogLayout.findViewById(AppResources.id.tvDepartment);
                TextView tvCheckInMsg = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInMsg);
                TextView tvCheckInTime = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInTime);
                TextView tvCheckInDate = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInDate);
                TextView tvCheckInProjectName = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInProjectName);
                // The department has three cases. Non-empty shows it, an empty string shows
                // "None", and null hides the row. The check-in message is hidden only when the
                // department row is shown.
                if (department != null && !department.isEmpty()) {
                    tvDepartment.setVisibility(VISIBLE);
                    tvDepartment.setText(department);
                    tvCheckInMsg.setVisibility(GONE);
                } else if (department != null && department.isEmpty()) {
                    tvDepartment.setVisibility(VISIBLE);
                    tvDepartment.setText("Department -  None");
                    tvCheckInMsg.setVisibility(GONE);
                } else {
                    tvDepartment.setVisibility(GONE);
                }


                tvInfoMessage.setText(infoMessage);
                tvCheckInProjectName.setText(projectName);
                // Uses a 12-hour format and forces upper-case markers. For example, "09:05 pm"
                // becomes "09:05 PM".
                String time = String.valueOf(DateFormat.format("hh:mm aaa", new Date(Calendar.getInstance().getTimeInMillis()))).replace("am", "AM").replace("pm", "PM");
                String date = String.valueOf(DateFormat.format("MMM dd", new Date(Calendar.getInstance().getTimeInMillis())));
                tvCheckInTime.setText(time);
                tvCheckInDate.setText(date);
                TextView tvClose = (TextView) dialogLayout.findViewById(AppResources.id.tvClose);
                builder1.setView(dialogLayout);
                AlertDialog alertDialog = builder1.create();
                // If there is no window the dialog is never shown. requestFeature must stay before
                // show(), because requesting a feature after the content is installed throws.
                if (alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }

        } catch (Exception e) {
        }
    }

    private void processLocation(Location location, boolean isCheckOut, byte[] imageBytes) {
        // This is cleared before the null check, so even a failed location lookup ends the
        // automatic check-out.
        autoCheckOut = false;

        if (location != null) {
            showCheckingOutMessage(AppResources.string.checking_out_msg);
            titleText.setText("");
            checkOutTimeText2.setText("");

            // the fixed coordinates mark a location chosen by "check out anyway"
            if (location.getLatitude() == 66.5295485 && location.getLongitude() == 25.8390469) {
                // Because the sentinel is not a real position, the address is set to null rather
                // than left over from an earlier lookup.
                address = null;
                performCheckOut(location, isCheckOut, imageBytes);
            } else {
                // The placeholder address is used only when offline use is allowed and there is no
                // connection. Otherwise the address keeps whatever value it already had.
                if (isOfflineAllowed && !NetworkUtils.isConnected(getContext())) {
                    address = "Couldn't resolve address due to weak internet connection";
                    performCheckOut(location, isCheckOut, imageBytes);
                } else {
                    performCheckOut(location, isCheckOut, imageBytes);
                }
            }
        } else {
            // With no location the view goes back to the checked-out state: check-in button shown,
            // pending state cleared and the timer stopped.
            checkInButton.setVisibility(VISIBLE);
            checkOutButton.setVisibility(GONE);
            updateLivenessIcon();
            clearPendingState();
            stopTimer();
        }
    }

    /**
     * Resets the form after a check-out and picks the follow-up: a delayed map-view message, a
     * notification, or a result dialog.
     */
    private void resetAfterCheckOut(boolean isBluetoothStarted, String message) {
        // The check-out message appears only on the map view outside kiosk mode; the same
        // condition gates the delayed follow-up below.
        if (isMapVisible && !isKiosk) {
            showCheckOutMessage(message);
        }
        clearNotes();
        clearSpecialField();
        clearUserCache();
        typeText.setText(AppResources.string.select_a_type);
        // The time fields are reset only while in the check-in flow.
        if (isCheckingIn) {
            checkInTimeText.setText(AppResources.string.time_select);
            checkInTimeText2.setText(AppResources.string.time_select);
            checkOutTimeText.setText(AppResources.string.time_select);
        }
        selectedType = null;
        selectedProject = null;
        isFacialFailed = false;
        clearLists();

        if (isMapVisible && !isKiosk) {
            // The follow-up runs 2000 ms after the check-out message shown above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AttendanceView view = AttendanceView.this;
                    if (isBluetoothStarted) {
                        if (!AttendanceView.isOutsideRange(view)) {
                            AttendanceView.showCheckInMessage(view, view.getContext(), "checked out");
                        } else if (AttendanceView.isLocationRequired(view) && AttendanceView.isWarningShown(view)) {
                            AttendanceView.handleLocationResult(view, view.getContext(), false, true, null);
                        } else {
                            AttendanceView.showLoadingState(view, view.getContext(), false);
                        }
                    } else {
                        if (AttendanceView.isLocationRequired(view) && AttendanceView.isWarningShown(view)) {
                            AttendanceView.handleLocationResult(view, view.getContext(), false, true, null);
                        } else {
                            AttendanceView.showLoadingState(view, view.getContext(), false);
                        }
                    }

                }
            }, 2000);
        } else {
            // Outside the map view, a bluetooth check-out with offline use off gets a notification
            // instead of a dialog.
            if (isBluetoothStarted) {
                if (!isOfflineAllowed) {
                    showCheckedOutNotification(getContext(), "checked out");
                } else if (isKioskMode && facialCheck) {
                    // isCheckedIn2 false with isLastCheckedIn true hits the success branch, which
                    // shows "checked out".
                    showKioskResultDialog(getContext(), false, true, null);
                } else {
                    showCheckInResultDialog(getContext(), false);
                }
            } else {
                if (isKioskMode && facialCheck) {
                    showKioskResultDialog(getContext(), false, true, null);
                } else {
                    showCheckInResultDialog(getContext(), false);
                }
            }
        }
        // Kiosk facial mode clears the type again and refreshes the layout for the next person.
        if (isKioskMode && facialCheck) {
            selectedType = null;
            updateLayoutVisibility();
        }
    }

    private void startCheckOut(byte[] imageBytes) {
        // A connection is required unless offline use is allowed. Kiosk mode skips both location
        // checks.
        if (isOfflineAllowed || NetworkUtils.isConnected(getContext())) {
            if (!isKioskMode) {
                // Returns without checking out if location services are off.
                if (!isLocationServiceEnabled(getContext(), false)) return;
                // Check-out is blocked until high-accuracy location mode is on.
                if (!isHighAccuracyLocationModeEnabled()) {
                    showLocationAccuracyDialog();
                    return;
                }
            }
            checkOut(true, imageBytes);
        } else
            showCheckAlertDialog(getContext().getString(AppResources.string.unable_checkout_title), getContext().getString(AppResources.string.unable_checkout_msg), true);
    }

    private boolean checkLocationPermission() {
        // Both fine and coarse location must be granted; one alone triggers a new request.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // This cast throws ClassCastException unless the view sits in an Activity context. The
            // request is asynchronous, so false is returned even if the user then grants it. The
            // result comes back to the activity under this request code.
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2398);
            return false;
        }
    }

    private KBeacon findClosestBeacon(ArrayList<KBeacon> kBeacons) {
        // Collections.max throws on an empty list, so null and empty input both return null
        // instead.
        if (kBeacons == null || kBeacons.size() <= 0) return null;
        // The closest beacon is taken to be the one with the highest RSSI. RSSI values are
        // negative dBm, so -55 beats -80.
        return Collections.max(kBeacons, new Comparator<KBeacon>() {
            @Override
            public int compare(KBeacon kb1, KBeacon kb2) {
                if (kb1.getRSSI() > kb2.getRSSI()) {
                    return 1;
                } else if (kb1.getRSSI() < kb2.getRSSI()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Nothing is shown unless at least one permission is flagged.
     */
    private void showPermissionDialog(String message, boolean isLocationPermissionRequired, boolean isCameraPermissionRequired) {
        if (!getActivity().isFinishing()) {
            if (isCameraPermissionRequired || isLocationPermissionRequired) {
                PermissionDialogHelper permissionDialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                        .setCameraPermission(isCameraPermissionRequired)
                        .setLocationPermission(isLocationPermissionRequired)
                        .build();

                permissionDialogHelper.showPermissionAlertDialog(getContext(), message);
            }
        }
    }

    /**
     * Returns true if either the GPS or the network provider is on. Otherwise it shows a dialog
     * that can open location settings, and returns false.
     */
    private boolean checkLocationEnabled(final Context context) {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (lm != null) {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if (gps_enabled || network_enabled) {
            return true;
        } else {

            try {
                if (!getActivity().isFinishing()) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View dialogLayout = inflater.inflate(AppResources.layout.location_info_alert, null);
                    TextView tvTitle = (TextView) dialogLayout.findViewById(AppResources.id.tvTitle);
                    TextView tvMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvMessage);
                    tvTitle.setText(AppResources.string.location_turned_off);
                    tvMessage.setText(String.format("%s", getContext().getString(AppResources.string.please_turn_on_location)));

                    TextView tvSettings = (TextView) dialogLayout.findViewById(AppResources.id.tvSettings);
                    TextView tvClose = (TextView) dialogLayout.findViewById(AppResources.id.tvClose);
                    builder1.setView(dialogLayout);
                    final AlertDialog alertDialog = builder1.create();
                    if (alertDialog != null && alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvSettings.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Settings are opened with the context passed in, not the view's
                                // own context.
                                context.startActivity(intent);
                            }
                        });
                        tvClose.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Kiosk result dialog. isCheckedIn2 is the event just attempted and isLastCheckedIn the user's
     * previous state; imageBytes is passed on if the user retries from the dialog.
     */
    private void showKioskResultDialog(Context context, boolean isCheckedIn2, boolean isLastCheckedIn, byte[] imageBytes) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogLayout = inflater.inflate(AppResources.layout.layout_kiosk_success_failure_dialog, null);
                LinearLayout llHeader = dialogLayout.findViewById(AppResources.id.llHeader);
                ImageView ivInfoIcon = dialogLayout.findViewById(AppResources.id.ivInfoIcon);
                TextView tvInfoMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvInfoMessage);
                TextView tvCheckInTime = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInTime);
                TextView tvCheckInDate = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInDate);
                TextView tvUserName = (TextView) dialogLayout.findViewById(AppResources.id.tvUserName);
                TextView tvClose = (TextView) dialogLayout.findViewById(AppResources.id.tvClose);
                TextView tvTimer = (TextView) dialogLayout.findViewById(AppResources.id.tvTimer);
                TextView tvCheckInProjectName = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInProjectName);
                TableLayout tlDialog = (TableLayout) dialogLayout.findViewById(AppResources.id.tlDialog);
                TableRow timeRow = (TableRow) dialogLayout.findViewById(AppResources.id.timeRow);
                LinearLayout llCheckInProjectName = (LinearLayout) dialogLayout.findViewById(AppResources.id.llCheckInProjectName);
                RelativeLayout relativeLayout = (RelativeLayout) dialogLayout.findViewById(AppResources.id.rlSameEvent);
                TextView tvSameLastEventMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvSameLastEventMessage);


                Button btnCheckIn = (Button) dialogLayout.findViewById(AppResources.id.btnCheckIn);
                Button btnCheckOut = (Button) dialogLayout.findViewById(AppResources.id.btnCheckOut);
                builder1.setView(dialogLayout);
                AlertDialog alertDialog = builder1.create();

                tvUserName.setText(selectedUser != null ? selectedUser.getFirstName() + " " + selectedUser.getLastName() : "");

                // Both flags true means the same event was repeated. The dialog then reports
                // "already checked in" and offers only the check-out button, without time or
                // department rows.
                if (isLastCheckedIn && isCheckedIn2) {
                    llHeader.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_orange));
                    tvInfoMessage.setText(getContext().getString(AppResources.string.already_checked_in));
                    relativeLayout.setVisibility(VISIBLE);
                    tvSameLastEventMessage.setText(AppResources.string.kiosk_already_checkIn_message);
                    btnCheckIn.setVisibility(GONE);
                    btnCheckOut.setVisibility(VISIBLE);
                    timeRow.setVisibility(GONE);
                    llCheckInProjectName.setVisibility(GONE);
                } else if (!isLastCheckedIn && !isCheckedIn2) {
                    llHeader.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_orange));
                    tvInfoMessage.setText(getContext().getString(AppResources.string.already_checked_out));
                    relativeLayout.setVisibility(VISIBLE);
                    tvSameLastEventMessage.setText(AppResources.string.kiosk_already_checkOut_message);
                    btnCheckIn.setVisibility(VISIBLE);
                    btnCheckOut.setVisibility(GONE);
                    timeRow.setVisibility(GONE);
                    llCheckInProjectName.setVisibility(GONE);
                } else { //show a success popup
                    tlDialog.setVisibility(VISIBLE);
                    relativeLayout.setVisibility(GONE);
                    if (isCheckedIn2) {
                        tvInfoMessage.setText(getContext().getString(AppResources.string.you_are_checked_in));
                    } else {
                        tvInfoMessage.setText(getContext().getString(AppResources.string.you_are_checked_out));
                    }
                    tvCheckInTime.setText(TimeUtils.getCurrentTimeInString(Calendar.getInstance().getTime()) + ", " + TimeUtils.getCurrentDateInString1(Calendar.getInstance().getTime()));
                    tlDialog.setVisibility(VISIBLE);
                    if (currentUser != null && currentUser.getDepartment() != null && !currentUser.getDepartment().isEmpty()) {
                        llCheckInProjectName.setVisibility(VISIBLE);
                        tvCheckInProjectName.setText(currentUser.getDepartment());
                    }
                }

                if (alertDialog != null && alertDialog.getWindow() != null) {
                    // Not cancelable. The dialog closes only through its buttons, the close text
                    // or the delayed dismiss.
                    alertDialog.setCancelable(false);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    btnCheckIn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry buttons reuse the image bytes captured for this attempt,
                            // so no new photo is taken.
                            callCheckIn(imageBytes);
                            alertDialog.dismiss();
                        }
                    });
                    btnCheckOut.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callCheckOut(imageBytes);
                            alertDialog.dismiss();

                        }
                    });

                    tvClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the selected user means the next kiosk user does not
                            // inherit this one.
                            AttendanceView.setSelectedUser(AttendanceView.this, null);
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();

                    // Any earlier countdown is cancelled so that only one timer is writing to a
                    // dialog's timer text.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // 11 seconds at 1 s ticks. onTick truncates, so 10,999 ms left is shown as "10
                    // sec".
                    int secs = 11;
                    long millis = secs * 1000;
                    countDownTimer = new MyCountDownTimer(millis, 1000, tvTimer);
                    countDownTimer.start();

                    // The listener fires on every dismissal path (buttons, close, the 10 s
                    // handler). It cancels the countdown and turns off auto check-out. If
                    // preferences are loaded, it refreshes the check-in state. Otherwise, after a
                    // check-out with bluetooth started, it reattaches the user's cache listener.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AttendanceView view = AttendanceView.this;
                            AttendanceView.setAutoCheckOutFlag(view, false);
                            CountDownTimer timer = AttendanceView.getCountDownTimer(view);
                            if (timer != null) {
                                timer.cancel();
                            }
                            if (AttendanceView.isPreferencesLoaded(view)) {
                                AttendanceView.refreshCheckInState(view);
                            } else if (AttendanceView.isBluetoothStarted(view) && !isCheckedIn2) {
                                User user = AttendanceView.getCurrentUser(view);
                                if (user != null) {
                                    AttendanceView.attachCacheListener(view, user);
                                }
                            }
                        }
                    });

                    // auto dismiss alertdialog in 10s
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Dialog dialog = alertDialog;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                AttendanceView.setSelectedUser(AttendanceView.this, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 10000);
                }
            }

        } catch (Exception e) {
        }
    }

    private void showCheckInResultDialog(Context context, boolean isCheckedIn) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogLayout = inflater.inflate(AppResources.layout.checkin_checkout_success_popup, null);
                TextView tvInfoMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvInfoMessage);
                TextView tvCheckInTime = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInTime);
                TextView tvCheckInDate = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInDate);
                TextView tvClose = (TextView) dialogLayout.findViewById(AppResources.id.tvClose);
                TextView tvCheckInProjectName = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInProjectName);
                LinearLayout llDepartment = (LinearLayout) dialogLayout.findViewById(AppResources.id.llDepartment);

                // The department is shown only in kiosk mode, and only when it is non-empty.
                if (isKiosk) {
                    if (currentUser != null && currentUser.getDepartment() != null && !currentUser.getDepartment().isEmpty()) {
                        llDepartment.setVisibility(VISIBLE);
                        tvCheckInProjectName.setText(currentUser.getDepartment());
                    }

                }
                if (isCheckedIn) {
                    tvInfoMessage.setText(getContext().getString(AppResources.string.you_are_checked_in));
                } else {
                    tvInfoMessage.setText(getContext().getString(AppResources.string.you_are_checked_out));
                }
                tvCheckInTime.setText(TimeUtils.getCurrentTimeInString(Calendar.getInstance().getTime()));
                tvCheckInDate.setText(TimeUtils.getCurrentDateInString1(Calendar.getInstance().getTime()));

                builder1.setView(dialogLayout);
                AlertDialog alertDialog = builder1.create();
                if (alertDialog != null && alertDialog.getWindow() != null) {
                    // Unlike the kiosk dialog this one can be cancelled with back. The dismiss
                    // listener below then still runs.
                    alertDialog.setCancelable(true);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                        }
                    });

                    alertDialog.show();

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AttendanceView view = AttendanceView.this;
                            if (AttendanceView.isPreferencesLoaded(view)) {
                                AttendanceView.refreshCheckInState(view);
                            } else if (AttendanceView.isBluetoothStarted(view) && !isCheckedIn) {
                                User user = AttendanceView.getCurrentUser(view);
                                if (user != null) {
                                    AttendanceView.attachCacheListener(view, user);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lets the user retry or check in with the sentinel location when no position could be found.
     */
    private void showCheckInLocationFailDialog(byte[] imageBytes, Context context) {
        try {
            if (!getActivity().isFinishing()) {
                new AlertDialog.Builder(context)
                        .setTitle(AppResources.string.location_fail_alert_title)
                        .setMessage(AppResources.string.location_fail_alert_msg)
                        .setPositiveButton(AppResources.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "Try again" only clears the check-in state; the user starts the
                                // check-in again.
                                AttendanceView.clearCheckInState(AttendanceView.this);
                            }
                        })
                        .setNegativeButton(AppResources.string.checkin_anyway, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Location mockLocation = new Location("CustomLocation");
                                // These must match the sentinel test in processLocation.
                                mockLocation.setLatitude(66.5295485);
                                mockLocation.setLongitude(25.8390469);
                                AttendanceView.handleCheckInLocation(AttendanceView.this, mockLocation, imageBytes, true);
                                AttendanceView view = AttendanceView.this;
                                AttendanceView.showErrorMessage(view, view.getContext().getString(AppResources.string.checkedin_with_random_location));
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Check-out counterpart: retry shows the QR layout, or checks out with the sentinel location.
     */
    private void showCheckOutLocationFailDialog(Context context, byte[] imageBytes) {
        try {
            if (!getActivity().isFinishing()) {
                new AlertDialog.Builder(context)
                        .setTitle(AppResources.string.location_fail_alert_title)
                        .setMessage(AppResources.string.location_fail_alert_msg)
                        .setPositiveButton(AppResources.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AttendanceView.showQrLayout(AttendanceView.this);
                            }
                        })
                        .setNegativeButton(AppResources.string.checkout_anyway, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Location mockLocation = new Location("CustomLocation");
                                mockLocation.setLatitude(66.5295485);
                                mockLocation.setLongitude(25.8390469);
                                // The true flag marks this as a check-out when it reaches
                                // processLocation.
                                AttendanceView.handleLocationUpdate(AttendanceView.this, mockLocation, true, imageBytes);
                                AttendanceView view = AttendanceView.this;
                                AttendanceView.showErrorMessage(view, view.getContext().getString(AppResources.string.checked_out_with_random_location));
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
        }
    }

}
