package com.renrirel.knownuggetssdk.views.attendance.view;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import bolts.Continuation;
import bolts.Task;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.bus.events.ShiftSuccessEvent;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceKioskHelper;
import com.renrirel.knownuggetssdk.fbHelpers.facialrecognition.FacialRecognitionHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmScheduler;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndExtensionHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import com.renrirel.knownuggetssdk.utils.SharedPrefMapResolveUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private String address;
    private Button btnCheckIn;
    private Button btnCheckOut;
    private TextView tvSelectProject;
    private TextView mTvSelectTurbo;
    private TextView mTvSelectSvc;
    private TextView mTvSelectOrderNumber;
    private LinearLayout llSelectProject;
    private LinearLayout llDepartment;
    private RelativeLayout rlCheckInHeader;
    private TextView tvLastCheckedInTime;
    private TextView tvServiceLastCheckedInTime;
    private TextView tvLastCheckedInProjectName;

    private ShiftListItem mShiftListItem;
    private ShiftListItem mStartShiftItem;
    private String lastCheckInProjectName;

    private ArrayList<KBeacon> beaconsName = new ArrayList<>();
    private KBeacon beaconNearMe;

    private boolean checkOutFlag = true;

    private AlertDialog successAlertDialog;
    private long mSmartClockOutDisplayTime = 0;

    private boolean isKioskEnabled = false;
    private String kioskUserDepartment;
    private User selectedKioskUser;
    private boolean showDepartment = false;
    private boolean isCheckInAfterImageCaptured = false;

    private boolean allowFetchingDeviceTime = false;

    private Preferences mPreferences;
    private String checkInProjectName;
    private boolean disableLocation = false;
    private String attendanceQrConfigIN = "none";
    private String attendanceQrConfigOUT = "none";

    ArrayList pendingEvents = new ArrayList();
    ArrayList pendingItems = new ArrayList();

    private boolean isSafeEntry = false;
    private String mVerifiedLocationName = "";
    private boolean isVerifyUserInLocation;
    private boolean isVerifyUserOutLocation;
    private boolean isMSNavEnabled;
    private boolean isCheckedInOut = false;
    private String mQrLocationId = "";
    private boolean isAutoCheckout = false;



    /**
     * Returns the beacon with the highest RSSI, or null for a null or empty list. RSSI values are
     * negative, so readings of -80, -60 and -90 pick the -60 beacon.
     */
    private KBeacon getStrongestBeacon(ArrayList<KBeacon> beacons) {
        if (beacons != null && beacons.size() > 0) {
            return Collections.max(beacons, new Comparator<KBeacon>() {
                @Override
                public int compare(KBeacon obj1, KBeacon obj2) {
                    //Ascending order
                    if (obj1.getRSSI() > obj2.getRSSI()) {
                        return 1;
                    } else if (obj1.getRSSI() < obj2.getRSSI()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
        return null;
    }


    private void showPermissionAlert(String message, boolean isLocationPrmsRequired, boolean isCameraPermsRequired) {
        // With location disabled, any alert that asks for location permission is dropped, even
        // when camera permission is also requested.
        if (disableLocation && isLocationPrmsRequired) {
            return;
        }
        // Showing a dialog on a finishing activity can throw, so the alert is skipped then.
        if (!getActivity().isFinishing()) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(isCameraPermsRequired)
                    .setLocationPermission(isLocationPrmsRequired)
                    .build()
                    .showPermissionAlertDialog(getContext(), message);
        }
    }

    public interface ShiftSuccessMessageListener {
        void onCloseClicked();
    }

    /**
     * Marks the checkout as in progress and captures the smart clock-out time before any
     * branching, so this also happens when the location is null.
     */
    private void checkOut2(Location location, boolean autoCheckOutFlag, byte[] imageBA) {
        checkOutFlag = false;
        captureSmartClockOutDisplayTime();

        // A null location sends no checkout: the view goes back to the check-in button and the
        // timer stops.
        if (location != null) {
            showProgress(AppResources.string.checking_out_msg);

            if (isKioskEnabled) {
                rlCheckInHeader.setVisibility(GONE);

                tvLastCheckedInTime.setText("");
                llSelectProject.setVisibility(VISIBLE);
                tvLastCheckedInProjectName.setVisibility(INVISIBLE);
                doNothing();
                btnCheckOut.setEnabled(true);

                // The kiosk attendance listener is detached before the checkout request is sent.
                removeKioskLastAttendanceListener();

                AttendanceKioskHelper.kioskCheckOut(getContext(), location.getLatitude(), location.getLongitude(), address, imageBA, lastCheckInProjectName, beaconsName, beaconNearMe, autoCheckOutFlag, selectedKioskUser, kioskUserDepartment, null)
                        .onSuccess(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) {
                                hideServiceHeader();
                                restoreDefaultViews();
                                setSelectedKioskUser(null);
                                getTypeLayout().setVisibility(GONE);
                                getKioskCheckInHeader().setVisibility(GONE);
                                getTvSelectUser().setText(AppResources.string.select_user);
                                getCheckInButton().setVisibility(GONE);
                                getCheckOutButton().setVisibility(GONE);
                                applyFourStrings(getContext().getString(AppResources.string.checkout_successful), getLastCheckInProjectName(), getKioskUserDepartment(), "");
                                getResetLayout().setVisibility(VISIBLE);
                                getTimerTextView().setVisibility(GONE);
                                resetNormalViews();
                                applyFlagMessage(autoCheckOutFlag, task.getResult());
                                return null;
                            }
                        }).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) {
                        restoreDefaultViews();
                        // Only KNSDKException codes 750 and 752 show a message. Any other failure
                        // ends with no error shown.
                        if (task.isFaulted() || task.isCancelled()) {
                            if (task.getError() instanceof KNSDKException) {
                                if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                                    showErrorMessage(getContext().getString(AppResources.string.not_checked_out) + "\n" + getContext().getString(AppResources.string.please_connect_try_again));
                                } else if (((KNSDKException) task.getError()).getErrorCode() == 752) {
                                    showErrorMessage(getContext().getString(AppResources.string.not_checked_out) + "\n" + getContext().getString(AppResources.string.please_try_again));
                                }
                            }
                        }
                        return null;

                    }
                });
            } else {
                showCheckInHeader();
                tvLastCheckedInTime.setText("");
                tvServiceLastCheckedInTime.setText("");
                btnCheckOut.setEnabled(true);
                // placeholder coordinates used when checking out without a real location fix
                if (location.getLatitude() == 66.5295485 && location.getLongitude() == 25.8390469) {
                    address = null;
                    performCheckOut(location, autoCheckOutFlag, imageBA);
                } else if (allowFetchingDeviceTime && !NetworkUtils.isConnected(getContext())) {
                    address = "Couldn't resolve address due to weak internet connection";
                    performCheckOut(location, autoCheckOutFlag, imageBA);
                } else {
                    performCheckOut(location, autoCheckOutFlag, imageBA);
                }

            }
        } else {
            btnCheckIn.setVisibility(View.VISIBLE);
            btnCheckOut.setVisibility(View.GONE);
            doNothing();
            stopTimer();
        }
    }

    private AttendanceEvent LAST_ATTENDANCE_EVENT;

    private void finishAttendance(boolean isCheckedIn, String eventId) {
        // In its own try so that a failure here cannot stop the rest of finishAttendance.
        try {
            ShiftEndAlarmScheduler.INSTANCE.cancelAll(getContext());
        } catch (Exception e) {
            Log.e("AttendanceView", "Error cancelling shift end alarm", e);
        }

        if (mPreferences != null && Boolean.TRUE.equals(mPreferences.getSmartClockOutEnabled())) {
            try {
                String shiftId = "";
                // Shift id lookup order: the start shift item, then the current list item, then
                // the last attendance event. An empty id is passed when none has a key.
                if (mStartShiftItem != null && mStartShiftItem.getKey() != null) {
                    shiftId = mStartShiftItem.getKey();
                } else if (mShiftListItem != null && mShiftListItem.getKey() != null) {
                    shiftId = mShiftListItem.getKey();
                } else if (LAST_ATTENDANCE_EVENT != null && LAST_ATTENDANCE_EVENT.getShiftId() != null) {
                    shiftId = LAST_ATTENDANCE_EVENT.getShiftId();
                }
                ShiftEndExtensionHelper.INSTANCE.removeExtension(getContext(), shiftId);
            } catch (Exception e) {
                Log.e("AttendanceView", "Error removing shift extension", e);
            }
        }

        // Posted with a null shift item on every finish, before the fields below are reset.
        ShiftSuccessEvent event = new ShiftSuccessEvent();
        event.setShiftListItem(null);
        EventBus.getDefault().post(event);
        clearNotes();
        clearSpecialField();
        // The safe entry scan is launched before the notes and type labels are reset.
        if (isSafeEntry) {
            launchSafeEntryScan(eventId);
        }
        tvSelectProject.setText(AppResources.string.select_a_type);
        if (isMSNavEnabled){
            mTvSelectOrderNumber.setText(AppResources.string.time_select);
            mTvSelectSvc.setText(AppResources.string.time_select);
            mTvSelectTurbo.setText(AppResources.string.time_select);
        }
        checkInProjectName = null;
        clearBeaconState();
        // With safe entry, the result message waits 2000 ms, so it comes after the scanner
        // activity has been started.
        if (isSafeEntry){
            Handler handler =  new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a checkout, a plain checked-out message is shown when device time is
                    // not allowed. Otherwise the success flow runs with a false status.
                    if (isCheckedIn){
                        if (!isAllowFetchingDeviceTime()) {
                            showMessage(getContext(), "checked out");
                        } else {
                            applyContextFlag(getContext(), false);
                        }
                    }else {
                        applyContextFlag(getContext(), false);
                    }
                }
            }, 2000);

        }else {
            if (isCheckedIn) {
                if (!allowFetchingDeviceTime){
                    showLocationWarning(getContext(), "checked out");
                }else {
                    showSuccessDialog(getContext(), false);
                }
            } else {
                showSuccessDialog(getContext(), false);
            }
        }
    }

    private void launchSafeEntryScan(String eventId) {
        Intent i = new Intent(getContext(), BarCodeActivity.class);
        i.putExtra("pageTitle", "Please scan the Safe Entry QR");
        i.putExtra("launchURL", true);
        i.putExtra("eventId", eventId);
        getContext().startActivity(i);
    }

    /**
     * Going offline blocks check-in only when device time is not allowed. Kiosk mode skips the
     * location and accuracy checks.
     */
    private void checkInAfterImage(final byte[] imageBA) {
        FileWriteUtils.writeToFile("AttendanceView before callCheckIn", "know camera log.txt");
        // Set before any check, so the flag stays true even when a check below returns early.
        isCheckInAfterImageCaptured = true;
        if (!allowFetchingDeviceTime && !NetworkUtils.isConnected(getContext())) {
            showCheckInErrorDialog(getContext().getString(AppResources.string.checkin_unable_title), getContext().getString(AppResources.string.checkin_unable_msg), true);
        } else {
            if (!isKioskEnabled) {
                if (!checkLocationEnabled(getContext(), true)) {
                    return;
                }
                if (!isHighAccuracyLocationModeEnabled()) {
                    showLocationAccuracyAlert();
                    return;
                }
            }
            // checkIn is called 500 ms after this point, not right away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkIn(true, 0, imageBA); // call checkin method
                    FileWriteUtils.writeToFile("AttendanceView before callCheckIn", "know camera log.txt");
                }
            }, 500);
        }
    }


    private void showSuccessDialog(Context context, final boolean isCheckInStatus) {
        try{
            if (!getActivity().isFinishing()) {

                AlertDialog.Builder successDialog = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(AppResources.layout.checkin_checkout_success_popup, null);
                TextView tvInfoMessage = view.findViewById(AppResources.id.tvInfoMessage);
                LinearLayout llDepartment = view.findViewById(AppResources.id.llDepartment);
                TextView tvCheckInProjectName = view.findViewById(AppResources.id.tvCheckInProjectName);
                TextView tvCheckInTime = view.findViewById(AppResources.id.tvCheckInTime);
                TextView tvCheckInDate = view.findViewById(AppResources.id.tvCheckInDate);
                TextView tvClose = view.findViewById(AppResources.id.tvClose);
                User user = DataUtils.getUser(getContext());
                String startWorkSuccessText = "";
                String projName = "";
                if (isCheckInStatus) {
                     startWorkSuccessText = getContext().getString(AppResources.string.shift_start_at_success) + " " + mShiftListItem.getLocation();
                    // A QR location name wins over the verified location name. A config of "none"
                    // or "" turns the QR path off. If the lookup returns null, the shift's own
                    // location text is kept.
                    if (attendanceQrConfigIN != null && !attendanceQrConfigIN.equalsIgnoreCase("none") && !attendanceQrConfigIN.equalsIgnoreCase("") && mQrLocationId != null && !mQrLocationId.isEmpty()) {
                        projName = SharedPrefMapResolveUtils.getLocationName(getContext(), mQrLocationId);
                        if (projName != null) {
                            startWorkSuccessText = getContext().getString(AppResources.string.shift_start_at_success) + " " + projName;
                        }
                    } else if (isVerifyUserInLocation && (mVerifiedLocationName != null && !mVerifiedLocationName.isEmpty())) {
                        startWorkSuccessText = getContext().getString(AppResources.string.shift_start_at_success) + " " + mVerifiedLocationName;
                    }
                    tvInfoMessage.setText(startWorkSuccessText);
                } else {
                    startWorkSuccessText = getContext().getString(AppResources.string.shift_end_at_success) + " " + mShiftListItem.getLocation();
                    if (attendanceQrConfigOUT != null && !attendanceQrConfigOUT.equalsIgnoreCase("none") && !attendanceQrConfigOUT.equalsIgnoreCase("") && mQrLocationId != null && !mQrLocationId.isEmpty()) {
                        projName = SharedPrefMapResolveUtils.getLocationName(getContext(), mQrLocationId);
                        // The QR location id is cleared only after a checkout, so the id kept at
                        // check-in is still there for the checkout message.
                        mQrLocationId = "";
                        if (projName != null) {
                            startWorkSuccessText = getContext().getString(AppResources.string.shift_end_at_success) + " " + projName;
                        }
                    } else if (isVerifyUserOutLocation && (mVerifiedLocationName != null && !mVerifiedLocationName.isEmpty())) {
                        startWorkSuccessText = getContext().getString(AppResources.string.shift_end_at_success) + " " + mVerifiedLocationName;
                    }
                    tvInfoMessage.setText(startWorkSuccessText);
                }

                Date checkInDate;
                // The captured smart clock-out time is used once and then reset to 0, so later
                // dialogs show the current time.
                if (!isCheckInStatus && mSmartClockOutDisplayTime > 0) {
                    checkInDate = new Date(mSmartClockOutDisplayTime);
                    mSmartClockOutDisplayTime = 0;
                } else {
                    checkInDate = Calendar.getInstance().getTime();
                }

                tvCheckInTime.setText(TimeUtils.getCurrentTimeInString(checkInDate));
                tvCheckInDate.setText(TimeUtils.getCurrentDateInString1(checkInDate));

                // The department row appears only when enabled and the user has a non-empty
                // department.
                if (showDepartment && user != null && user.getDepartment() != null && !user.getDepartment().isEmpty()) {
                    llDepartment.setVisibility(VISIBLE);
                    tvCheckInProjectName.setText(user.getDepartment());
                } else {
                    llDepartment.setVisibility(GONE);
                }

                successDialog.setView(view);

                successAlertDialog = successDialog.create();
                if (successAlertDialog != null && successAlertDialog.getWindow() != null) {
                    successAlertDialog.setCancelable(true);
                    successAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // requestFeature is applied to the created dialog before show.
                    successAlertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    tvClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getShiftSuccessMessageListener() != null) {
                                getShiftSuccessMessageListener().onCloseClicked();
                            }
                            getSuccessAlertDialog().dismiss();
                        }
                    });
                    // Reset before the show attempt. With auto-checkout the dialog is still built
                    // and wired but not shown.
                    isCheckedInOut = false;
                    try {
                        if (!isAutoCheckout) {
                            successAlertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Attached after show. Tapping close calls onCloseClicked and then dismiss,
                    // which calls it again, so listeners get two calls.
                    successAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (getShiftSuccessMessageListener() != null) {
                                getShiftSuccessMessageListener().onCloseClicked();
                            }
                            // After a checkout in multi-checkin mode, the cache listener is
                            // attached again for the normal attendance user.
                            if (isMultiCheckin() && !isCheckInStatus) {
                                User normalUser = getNormalAttendanceUser();
                                if (normalUser != null) {
                                    attachCacheListener(normalUser);
                                }
                            }
                        }
                    });
                }
            }
        }catch (Exception e) {}
    }

    private void showLocationFailCheckIn(final byte[] imageBA, Context context) {
        try {
            if (!getActivity().isFinishing()) {
                new AlertDialog.Builder(context)
                        .setTitle(AppResources.string.location_fail_alert_title)
                        .setMessage(AppResources.string.location_fail_alert_msg)
                        .setPositiveButton(AppResources.string.try_again, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                retryCheckIn();
                            }
                        })
                        .setNegativeButton(AppResources.string.checkin_anyway, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Checks in with a fixed placeholder location under the provider
                                // name "CustomLocation"; these values must stay equal to the ones
                                // compared in checkOut2.
                                Location location = new Location("CustomLocation");
                                location.setLatitude(66.5295485);
                                location.setLongitude(25.8390469);
                                checkInWithLocation(location, imageBA, true);
                                displayMessage(getContext().getString(AppResources.string.checkedin_with_random_location));
                            }
                        })
                        .show();
            }
        } catch (Exception e) {}
    }

    private void showLocationFailCheckOut(Context context, final byte[] imageBA) {
        try {
            if (!getActivity().isFinishing()) {
                new AlertDialog.Builder(context)
                        .setTitle(AppResources.string.location_fail_alert_title)
                        .setMessage(AppResources.string.location_fail_alert_msg)
                        .setPositiveButton(AppResources.string.try_again, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // "Try again" here only clears department state; no checkout is
                                // retried.
                                clearDepartmentState();
                            }
                        })
                        .setNegativeButton(AppResources.string.checkout_anyway, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same fixed coordinates as the check-in path, so checkOut2 sends
                                // this checkout without an address.
                                Location location = new Location("CustomLocation");
                                location.setLatitude(66.5295485);
                                location.setLongitude(25.8390469);
                                checkOutWithLocation(location, true, imageBA);
                                displayMessage(getContext().getString(AppResources.string.checked_out_with_random_location));
                            }
                        })
                        .show();
            }
        } catch (Exception e) {}
    }



    private void showLocationOffNotification(Context context, String projName) {
        // The notification needs a launcher class to open; without one, only a log line is
        // written.
        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null) {
            Log.e("AttendanceView", "No launcher activity class provided");
            return;
        }
        NotificationUtils.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(), getContext().getString(AppResources.string.loc_switched_off), getContext().getString(AppResources.string.checked_out_from_prj_label) + " " + projName);
    }

    private void requestPermission2() {
        if (!getActivity().isFinishing()) {
            PermissionDialogHelper.alertUserForPermission(getContext(), 1240);
        }
    }
    private Handler progressHandler;
    private Runnable progressTimeoutRunnable;

    /**
     * The handler and runnable are stored in fields, and a new call replaces them. Only the latest
     * runnable can be removed by reference. When the timeout fires, it detaches the facial
     * recognition listener, resets the kiosk views and shows the given message.
     */
    private void startUploadTimeout(String errorMessage, long timeoutMs) {
        progressHandler = new Handler();
        progressTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                FacialRecognitionHelper.Companion.removeFacialRecognitionListener();
                resetKioskViews();
                displayMessage(errorMessage);
            }
        };
        progressHandler.postDelayed(progressTimeoutRunnable, timeoutMs);
        // The progress indicator is shown after the timeout has been posted.
        showFacialRecognitionProgress(getContext().getString(AppResources.string.uploading));
    }

}
