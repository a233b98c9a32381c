package com.renrirel.knownuggetssdk.views.attendance.view;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import bolts.Continuation;
import bolts.Task;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.bus.events.ShiftSuccessEvent;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceKioskHelper;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharedPrefMapResolveUtils;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Shift check-in screen for kiosk and normal attendance. The project choice arrives through
 * SharedPreferences; results come back as Bolts tasks or presenter callbacks.
 */
public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private ArrayList<KBeacon> beaconsName = new ArrayList<>();

    private String kioskUserDepartment;

    /**
     * True until performCheckIn starts.
     */
    private boolean checkInFlag = true;
    private boolean onUserSelected = false;

    private KBeacon beaconNearMe;
    private String checkInProjectName;

    private User selectedKioskUser;
    private User normalAttendanceUser;

    private boolean isKioskEnabled = false;
    private boolean allowFetchingDeviceTime = false;

    private ShiftListItem mStartShiftItem;
    private ShiftListItem mShiftListItem;
    private AttendanceEvent LAST_ATTENDANCE_EVENT;
    private boolean isVerifyUserInLocation;
    private String address;
    private Project mGeofenceCheckProject;
    /**
     * Passed unchanged to every check-in call.
     */
    private String selfieConfig = "default";

    private Button btnCheckIn, btnCheckOut;
    private LinearLayout llReset;
    private RelativeLayout rlKioskCheckInHeader;
    private RelativeLayout rlType;
    private TextView tvSelectUser, tvSelectProject, tvLastCheckedInProjectName, tvTimer;

    /*
    Multi checkin variables
     */
    private boolean isMultiCheckin;
    private boolean isMSNavEnabled;
    private String mSelectedTurbo = "";
    private ServiceCode mSelectedServiceCode;
    private ServiceOrders mSelectedServiceorder;
    private LinearLayout llSelectProject, llSelectOrderNumber, llSelectSvc, llSelectTurbo;
    private TextView mTvCheckInOrderNumber, mTvCheckInSvc, mTvCheckInTurbo, mTvSelectTurbo;
    private boolean verifyLocationFailed = false;
    /**
     * "none", empty or null turns off QR-based location names.
     */
    private String attendanceQrConfigIN = "none";
    private EditText etNotes;
    private ListenerEditText etSpecialField;


    ArrayList pendingItems = new ArrayList();
    ArrayList pendingEvents = new ArrayList();
    private boolean isSafeEntry = false;

    /**
     * Sent with every check-in call; filled by putShiftLocationExtras on the helper paths.
     */
    private HashMap<String, Object> attendanceExtraMap = new HashMap<>();
    private String mVerifiedLocationName = "";
    private String mQrLocationId = "";

    /**
     * Failure dialog that cannot be cancelled; only OK closes it. Exceptions are printed and
     * swallowed.
     */
    private void showFailureDialog(String title, String reason) {

        try {


            if (!this.getActivity().isFinishing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View viewlayout = LayoutInflater.from(getContext()).inflate(
                        AppResources.layout.failure_alert, null);
                TextView tvInfoMessage = (TextView) viewlayout
                        .findViewById(AppResources.id.tvInfoMessage);
                TextView failure_title = (TextView) viewlayout
                        .findViewById(AppResources.id.failure_title);
                failure_title.setText(title);

                tvInfoMessage.setText(reason);

                TextView tvOk = (TextView) viewlayout
                        .findViewById(AppResources.id.tvOk);

                builder.setView(viewlayout);

                final AlertDialog dialog = builder.create();
                // Without a window the dialog cannot be styled, so nothing is shown.
                if (dialog == null || dialog.getWindow() == null) return;
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Must run before show(), as in the success dialog.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point once location and selfie are ready. Kiosk check-ins go through
     * AttendanceKioskHelper; all others go through submitShiftCheckIn.
     */
    private void performCheckIn(Location location, byte[] file, boolean outsideBoundary) {

        FileWriteUtils.writeToFile("AttendanceView before final checkin ", "know camera log.txt");
        showProgressDialog(AppResources.string.checkin_msg);

        // Set before any branch runs, including the early return in submitShiftCheckIn.
        checkInFlag = false;
        final String projectName;

        // The chosen project is read once and removed right away, so the next check-in falls back
        // to the general type unless a new project is stored.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("checkInProject", Context.MODE_PRIVATE);

        projectName = sharedPreferences.getString("project", getContext().getString(AppResources.string.general_type));
        sharedPreferences.edit().remove("project").apply();

        if (isKioskEnabled) {

            // Stops the kiosk last-attendance listener before the check-in is written.
            removeKioskLastAttendanceListener();

            llSelectProject.setVisibility(View.VISIBLE);
            tvLastCheckedInProjectName.setVisibility(View.INVISIBLE);

            AttendanceKioskHelper.kioskCheckIn(getContext(), location.getLatitude(), location.getLongitude(), address,
                    file, projectName, beaconsName, beaconNearMe, outsideBoundary, this.selectedKioskUser,
                    kioskUserDepartment, null).onSuccess(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) throws Exception {
                    applyStringFlagString(ShiftAttendanceView.this,projectName,outsideBoundary,task.getResult());


                    return null;
                }
            }).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) throws Exception {
                    clearCheckInState(ShiftAttendanceView.this);

                    if (task.isFaulted() || task.isCancelled()) {
                        // Only a KNSDKException with code 750 or 752 shows a message. Other errors
                        // and cancellations (which carry no error) end silently once the state is
                        // cleared.
                        if (task.getError() instanceof KNSDKException) {
                            if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                                ShiftAttendanceView.showMessage(ShiftAttendanceView.this,getContext().getString(AppResources.string.couldnot_checkin) + "\n" + getContext().getString(AppResources.string.please_connect_try_again));
                            } else if (((KNSDKException) task.getError()).getErrorCode() == 752) {
                                ShiftAttendanceView.showMessage(ShiftAttendanceView.this, getContext().getString(AppResources.string.couldnot_checkin) + "\n" + getContext().getString(AppResources.string.please_try_again));
                            }
                        }
                    }
                    return null;
                }
            });

        } else {

            // A location with exactly these coordinates is submitted with a null address. Exact
            // double equality means any other value falls through.
            if ((location.getLatitude() == 66.5295485) && (location.getLongitude() == 25.8390469)) {

                address = null;
                submitShiftCheckIn(location, file, outsideBoundary, projectName);

            } else if (allowFetchingDeviceTime && !(NetworkUtils.isConnected(getContext()))) {

                address = "Couldn't resolve address due to weak internet connection";
                submitShiftCheckIn(location, file, outsideBoundary, projectName);

            } else {

                submitShiftCheckIn(location, file, outsideBoundary, projectName);
            }

        }
        // Logged as soon as the async calls are started, not when they finish.
        FileWriteUtils.writeToFile("AttendanceView after final checkin ", "know camera log.txt");


    }

    private void submitShiftCheckIn(Location location, byte[] file, boolean outsideBoundary, final String projectName) {
        // Without a normal attendance user nothing is submitted and no state is cleared here.
        if (normalAttendanceUser == null) {
            return;
        }
        // Four paths: multi or single check-in, each with or without MS Nav. Only the helper calls
        // are preceded by putShiftLocationExtras; the presenter call sends attendanceExtraMap as
        // it stands.
        if (isMultiCheckin) {
            if (isMSNavEnabled) {
                // The MS Nav paths need both a selected service code and a selected service order,
                // or these calls throw.
                String serviceCode = mSelectedServiceCode.getServiceCode();
                String docUID = mSelectedServiceorder.getKey();
                String turboNo = mSelectedTurbo;
                putShiftLocationExtras();
                // The service code is passed where the other paths pass the project name, along
                // with the order key and turbo number.
                NormalAttendanceHelper.shiftCheckIn(getContext(), location.getLatitude(), location.getLongitude(), address, file,
                        serviceCode, beaconsName,
                        beaconNearMe, outsideBoundary, selfieConfig, allowFetchingDeviceTime, etNotes.getText().toString().trim(), docUID, turboNo, verifyLocationFailed, null,LAST_ATTENDANCE_EVENT,mGeofenceCheckProject,false, attendanceExtraMap)
                        .onSuccess(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) throws Exception {
                                String checkInKey = task.getResult();
                                // A null key means the check-in was not recorded, so the state is
                                // cleared and "unable to start shift" is shown.
                                if (checkInKey == null) {
                                    clearCheckInState(ShiftAttendanceView.this);
                                    String mainMsg = getContext().getString(AppResources.string.unable_to_start_shift);
                                    String subMsg = getContext().getString(AppResources.string.check_internet_connection);
                                    applyStringPair(ShiftAttendanceView.this,mainMsg,subMsg);
                                    return null;
                                }
                                return null;
                            }
                        });
            } else {
                // With no presenter, this branch does nothing.
                if (getPresenter() != null) {
                    getPresenter().checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, file, projectName,
                            beaconsName,
                            beaconNearMe, outsideBoundary, selfieConfig, allowFetchingDeviceTime, etNotes.getText().toString().trim(), etSpecialField.getText().toString().trim(),
                            null, null, null, verifyLocationFailed, attendanceExtraMap, new AttendanceView.AttendanceMultiCallbacks() {
                        @Override
                        public void multiCheckedIn(String checkInKey) {
                            applyStringFlagString(ShiftAttendanceView.this,projectName,outsideBoundary,checkInKey);

                        }

                        @Override
                        public void multiCheckedOut(String checkoutKey) {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        } else {
            if (isMSNavEnabled) {
                String serviceCode = mSelectedServiceCode.getServiceCode();
                String docUID = mSelectedServiceorder.getKey();
                String turboNo = mSelectedTurbo;
                putShiftLocationExtras();
                NormalAttendanceHelper.shiftCheckIn(getContext(), location.getLatitude(), location.getLongitude(), address, file,
                        serviceCode, beaconsName,
                        beaconNearMe, outsideBoundary, selfieConfig, allowFetchingDeviceTime, etNotes.getText().toString().trim(), docUID, turboNo, verifyLocationFailed, null,LAST_ATTENDANCE_EVENT,mGeofenceCheckProject,false, attendanceExtraMap)
                        .onSuccess(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) throws Exception {
                                String checkInKey = task.getResult();
                                if (checkInKey != null) {
                                    applyStringFlagString(ShiftAttendanceView.this,projectName,outsideBoundary,checkInKey);

                                } else {
                                    clearCheckInState(ShiftAttendanceView.this);
                                    String mainMsg = getContext().getString(AppResources.string.unable_to_start_shift);
                                    String subMsg = getContext().getString(AppResources.string.check_internet_connection);
                                    applyStringPair(ShiftAttendanceView.this,mainMsg,subMsg);
                                }
                                return null;
                            }
                        });
            } else {
                putShiftLocationExtras();
                // Only this path passes the current shift list item to the helper.
                NormalAttendanceHelper.shiftCheckIn(getContext(), location.getLatitude(), location.getLongitude(), address, file, projectName,
                        beaconsName,
                        beaconNearMe,
                        outsideBoundary, selfieConfig, allowFetchingDeviceTime,
                        etNotes.getText().toString().trim(), etSpecialField.getText().toString().trim(),
                        null, verifyLocationFailed,mShiftListItem, LAST_ATTENDANCE_EVENT, mGeofenceCheckProject, false, attendanceExtraMap)
                        .onSuccess(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) throws Exception {

                                // The result is appended to the attendance log before it is
                                // checked, so null keys are logged too.
                                FileWriteUtils.writeToFile("ATTENDANCE_CACHE_EVENT: ON CHECKED IN" + task.getResult(),
                                        "KNOW_ATTENDANCE.txt", ShiftAttendanceView.this.getContext());
                                String checkInKey = task.getResult();
                                if (checkInKey != null) {
                                    applyStringFlagString(ShiftAttendanceView.this,projectName,outsideBoundary,checkInKey);
                                    getShiftListItem(ShiftAttendanceView.this).getClockin();
                                } else {
                                    clearCheckInState(ShiftAttendanceView.this);
                                    String mainMsg = getContext().getString(AppResources.string.unable_to_start_shift);
                                    String subMsg = getContext().getString(AppResources.string.check_internet_connection);
                                    applyStringPair(ShiftAttendanceView.this,mainMsg,subMsg);
                                }
                                return null;
                            }
                        });
            }
        }

    }


    private void handleCheckInSuccess(String projectName, boolean outsideBoundary, String checkInKey) {
        // The event carries mStartShiftItem, not mShiftListItem.
        ShiftSuccessEvent shiftSuccessEvent = new ShiftSuccessEvent();
        shiftSuccessEvent.setShiftListItem(mStartShiftItem);
        EventBus.getDefault().post(shiftSuccessEvent);
        clearNotes();
        clearSpecialField();
        // The safe entry scan is tied to this check-in's key.
        if (isSafeEntry) {
            launchSafeEntryScan(checkInKey);
        }

        // Kiosk mode resets the user and project selection so the next person starts from a clean
        // screen.
        if (isKioskEnabled) {
            showCheckInSuccessDialog(getContext().getString(AppResources.string.checkin_successful),
                    projectName, kioskUserDepartment, getContext().getString(AppResources.string.checkout_from_same_dep));
            selectedKioskUser = null;
            checkInProjectName = null;
            tvSelectUser.setText(AppResources.string.select_user);
            tvSelectProject.setText(AppResources.string.select_a_type);
            rlType.setVisibility(GONE);
            btnCheckIn.setVisibility(GONE);
            btnCheckOut.setVisibility(GONE);
            rlKioskCheckInHeader.setVisibility(GONE);
            tvSelectProject.setText(AppResources.string.select_a_type);
            onUserSelected = false;
            llReset.setVisibility(View.VISIBLE);
            tvTimer.setVisibility(View.GONE);
            hideBeaconScanning();

        } else {

            llSelectProject.setVisibility(View.INVISIBLE);
            if (isMSNavEnabled) {
                llSelectOrderNumber.setVisibility(View.INVISIBLE);
                llSelectSvc.setVisibility(View.INVISIBLE);
                llSelectTurbo.setVisibility(View.INVISIBLE);
                mTvCheckInOrderNumber.setVisibility(View.VISIBLE);
                mTvCheckInSvc.setVisibility(View.VISIBLE);
                mTvSelectTurbo.setVisibility(View.VISIBLE);
                // Needs the selected service order and service code, as on the MS Nav submit
                // paths.
                mTvCheckInOrderNumber.setText(mSelectedServiceorder.getKey());
                mTvCheckInSvc.setText(mSelectedServiceCode.getServiceCode());
                mTvCheckInTurbo.setText(mSelectedTurbo);
            }
            tvLastCheckedInProjectName.setVisibility(View.VISIBLE);
            tvLastCheckedInProjectName.setText(projectName);
            rlType.setVisibility(View.VISIBLE);
            btnCheckIn.setEnabled(true);
            btnCheckIn.setVisibility(GONE);
            btnCheckOut.setVisibility(View.VISIBLE);
        }

        // Beacon state is cleared after both the kiosk and the normal branch.
        clearBeaconState();


        // Safe entry waits 2000 ms before showing the result. Here device-time mode is read
        // through isAllowFetchingDeviceTime rather than the field.
        if (isSafeEntry) {
            // Safe entry shows the check-in result after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (outsideBoundary) {
                        if (isAllowFetchingDeviceTime(ShiftAttendanceView.this)) {
                            applyContextFlag(ShiftAttendanceView.this,getContext(), true);
                        } else {
                            showWarningMessage(ShiftAttendanceView.this,getContext(), "checked in");
                        }
                    } else {
                        applyContextFlag(ShiftAttendanceView.this,getContext(), true);
                    }

                }
            }, 2000);
        } else {
            // Outside the boundary without device-time mode, a location warning replaces the
            // success dialog.
            if (outsideBoundary) {
                if (!allowFetchingDeviceTime) {
                    showLocationWarning(getContext(), "checked in");
                } else {
                    showSuccessDialog(getContext(), true);
                }
            } else {
                showSuccessDialog(getContext(), true);
            }
        }
        // Progress is dismissed right away, so in safe entry the delayed dialog appears after it
        // has closed.
        dismissCheckInProgress();
        // The smart clock-out alarm is keyed by this check-in's key.
        scheduleSmartClockOutAlarm(checkInKey);
    }

    /**
     * Each source is used only if it gives a non-empty name. The result is never null; it is ""
     * when no source applies.
     */
    private String resolveLocationName(ShiftListItem item) {
        /*
         * Order: QR scanned location > verified user location > shift location > empty
         */
        if (attendanceQrConfigIN != null && !attendanceQrConfigIN.equalsIgnoreCase("none") && !attendanceQrConfigIN.equalsIgnoreCase("")) {
            // Location name resolved from the scanned QR location id
            if (mQrLocationId != null && !mQrLocationId.isEmpty()) {
                // If the QR id resolves to nothing, resolution falls through to the verified
                // location.
                String qrLocationName = SharedPrefMapResolveUtils.getLocationName(getContext(), mQrLocationId);
                if (qrLocationName != null && !qrLocationName.isEmpty()) {
                    return qrLocationName;
                }
            }
        }
        if (isVerifyUserInLocation) {
            // Name of the location the user was verified in
            if (mVerifiedLocationName != null && !mVerifiedLocationName.isEmpty()) {
                return mVerifiedLocationName;
            }
        }
        if (item != null && item.getLocation() != null) {
            // Location stored on the shift item
            return item.getLocation();
        }
        return "";
    }



    private void showCheckInSuccessDialog(String msg, String projectName, String kioskUserDepartment, String checkOutMsg) {
        try {

            // Nothing is shown for a finishing activity. Any exception in this method drops the
            // dialog with nothing logged.
            if (!this.getActivity().isFinishing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View viewlayout = LayoutInflater.from(getContext()).inflate(
                        AppResources.layout.checkin_checkout_success_alert, null);
                TextView tvInfoMessage = (TextView) viewlayout
                        .findViewById(AppResources.id.tvInfoMessage);

                TextView tvDepartment = viewlayout.findViewById(AppResources.id.tvDepartment);
                TextView tvCheckInMsg = viewlayout.findViewById(AppResources.id.tvCheckInMsg);

                TextView tvCheckInTime = viewlayout.findViewById(AppResources.id.tvCheckInTime);
                TextView tvCheckInDate = viewlayout.findViewById(AppResources.id.tvCheckInDate);
                TextView tvCheckInProjectName = viewlayout.findViewById(AppResources.id.tvCheckInProjectName);

                // Three department cases: a non-empty name shows it with the optional checkout
                // message; an empty string shows "Department -  None"; null hides the line.
                if (kioskUserDepartment != null && !kioskUserDepartment.isEmpty()) {
                    tvDepartment.setVisibility(View.VISIBLE);
                    tvDepartment.setText(kioskUserDepartment);
                    if (checkOutMsg != null && !checkOutMsg.isEmpty()) {
                        tvCheckInMsg.setVisibility(View.VISIBLE);
                        tvCheckInMsg.setText(checkOutMsg);
                    } else {
                        tvCheckInMsg.setVisibility(View.GONE);
                    }

                } else if (kioskUserDepartment != null && kioskUserDepartment.isEmpty()) {
                    tvDepartment.setVisibility(VISIBLE);
                    tvDepartment.setText("Department -  None");
                    tvCheckInMsg.setVisibility(GONE);
                } else {
                    tvDepartment.setVisibility(View.GONE);
                }

                tvInfoMessage.setText(msg);
                tvCheckInProjectName.setText(projectName);

                // 12-hour time with the marker forced to upper case, for example "09:05 pm"
                // becomes "09:05 PM". Only lower-case "am" and "pm" are replaced.
                String timeIn = DateFormat.format("hh:mm aaa", new Date(Calendar.getInstance().getTimeInMillis())).toString().replace("am", "AM").replace("pm", "PM");
                // Short month name followed by a two-digit day.
                String dateIn = DateFormat.format("MMM dd", new Date(Calendar.getInstance().getTimeInMillis())).toString();


                tvCheckInTime.setText(timeIn);
                tvCheckInDate.setText(dateIn);

                TextView tvClose = (TextView) viewlayout
                        .findViewById(AppResources.id.tvClose);

                builder.setView(viewlayout);

                final AlertDialog dialog = builder.create();
                if (dialog == null || dialog.getWindow() == null) return;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // requestFeature must stay before show(), because the window content is installed
                // when the dialog is first shown.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {

        }
    }

}
