package com.renrirel.knownuggetssdk.views.attendance.view;

import app.dialog.UserSearchDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.shiftlist.ShiftItemViewHolder;
import bolts.Continuation;
import bolts.Task;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.broadcastReceivers.GeofencePersistentReceiver;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmScheduler;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndExtensionHelper;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndPermissionHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.geofence.GeofencingHelper;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import user.list.UserListAdapter;

public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    /**
     * This field is static and shared by every instance; applyPreferences overwrites it.
     */
    public static int configuredLivenessTimeout = 10;

    private boolean isMultiCheckin;
    private boolean isKioskEnabled = false;
    private boolean isSpecialField;

    private boolean isMSNavEnabled;

    private String mUserId;

    private Preferences mPreferences;
    private ShiftListItem mShiftListItem;
    private ArrayList<KBeacon> beaconsName = new ArrayList<>();

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private KBeacon beaconNearMe;
    private boolean isBeaconScanningEnabled = false;
    private boolean isBeaconClockOutEnabled = false;
    private boolean isBeaconOptional = false;

    private boolean isDevOptCheckNeeded = false;

    private boolean showDepartment = false;
    private boolean allowFetchingDeviceTime = false;
    private boolean hideAttendanceAddress = false;

    private ListenerEditText etSpecialField;
    private ImageView ivClearSpecialField;
    private String specialFieldPlaceholder;

    private String kioskUserDepartment;
    private String userLastCheckInDepartment;

    private String selfieConfig = "default";

    private boolean isHideClockInAnyway = false;
    private boolean disableLocation = false;

    private String attendanceQrConfigIN = "none";
    private String attendanceQrConfigOUT = "none";

    ArrayList pendingItems = new ArrayList<>();
    ArrayList pendingEvents = new ArrayList<>();

    private boolean isSafeEntry = false;
    private String mLmodelName = "";

    private boolean isFacialCheck = false;
    private byte[] mAutoCheckOutImage = null;

    private boolean isVerifyUserInLocation;
    private boolean isVerifyUserOutLocation;
    private boolean strictCheckIn;
    private boolean strictCheckOut;
    private boolean isLivenessCheck = false;
    private boolean allowLivenessFailure = false;
    private int livenessTimeoutSeconds = 10;

    private ShiftListItem mStartShiftItem;

    private void openQrScanner(boolean isCheckIn) {
        // When both permissions are missing, one combined dialog is shown. This check must stay
        // ahead of the single-permission checks, or the user would get two separate prompts.
        if (!PermissionDialogHelper.checkCameraPermission(getContext())
                && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true)
                    .setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(),
                            getContext().getString(R.string.camera_storage_permission_message));
            return;
        }
        if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setCameraPermission(true).build()
                    .showPermissionAlertDialog(getContext(),
                            getContext().getString(R.string.camera_permission_message));
            return;
        }
        if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setStoragePermission(true).build()
                    .showPermissionAlertDialog(getContext(),
                            getContext().getString(R.string.nugget_creation_storage_perm_message));
            return;
        }
        Intent intent = new Intent(getContext(), BarCodeActivity.class);
        // The same flag goes in as an extra and also sets the request code, 701 for check-in and
        // 702 for check-out.
        intent.putExtra("pageTitle", isCheckIn ? "Scan the QR to Start Shift" : "Scan the QR to End Shift");
        intent.putExtra("isCheckIn", isCheckIn);
        intent.putExtra("qrShiftAttendance", true);
        // Request code tells the activity result whether the scan was for check-in or check-out
        getActivity().startActivityForResult(intent, isCheckIn ? 701 : 702);
    }

    private void applyPreferences(Preferences preferences) {
        isBeaconScanningEnabled = preferences.getIsBeaconEnabled();
        isBeaconClockOutEnabled = preferences.getIsBeaconClockOutEnabled();
        selfieConfig = preferences.getSelfieConfig();
        hideAttendanceAddress = preferences.getIsHideTimeAddress();
        allowFetchingDeviceTime = preferences.getIsFetchDeviceTime();
        specialFieldPlaceholder = preferences.getTimeSpecialFieldPlaceholder();
        isDevOptCheckNeeded = preferences.getIsDevOptCheckReq();
        isBeaconOptional = preferences.getIsBeaconOptional();
        isSafeEntry = preferences.getIsSafeEntry();
        mLmodelName = preferences.getMLConfig();
        isVerifyUserInLocation = preferences.getIsVerifyUserInLocation();
        isVerifyUserOutLocation = preferences.getIsVerifyUserOutLocation();
        strictCheckIn = preferences.getStrictCheckIn();
        strictCheckOut = preferences.getStrictCheckOut();
        isHideClockInAnyway = preferences.getHideClockInAnyway();
        isFacialCheck = preferences.getIsFacialCheck();
        // A null Boolean preference counts as false.
        isLivenessCheck = preferences.getIsLivenessCheck() != null && preferences.getIsLivenessCheck();
        allowLivenessFailure = preferences.getAllowLivenessFailure() != null && preferences.getAllowLivenessFailure();
        int timeoutSeconds;
        // A missing timeout falls back to 10 seconds, the same as the field defaults.
        if (preferences.getLivenessTimeoutSeconds() != null) {
            timeoutSeconds = preferences.getLivenessTimeoutSeconds();
        } else {
            timeoutSeconds = 10;
        }
        livenessTimeoutSeconds = timeoutSeconds;
        // The timeout is also copied into a static field that every instance shares, so whichever
        // view applied preferences last sets it. The value has no range check: 0 or a negative
        // number passes through unchanged.
        configuredLivenessTimeout = timeoutSeconds;
        showDepartment = preferences.getIsKiosk();
        disableLocation = preferences.getDisableGPS();
        attendanceQrConfigIN = preferences.getAttendanceInQRConfig();
        attendanceQrConfigOUT = preferences.getAttendanceOutQRConfig();
        // Beacon and location verification need location, so it cannot stay disabled
        if (preferences.getIsBeaconEnabled() || preferences.getIsBeaconClockOutEnabled()
                || preferences.getIsBeaconOptional() || preferences.getIsBeaconLive()
                || preferences.getIsVerifyUserInLocation() || preferences.getIsVerifyUserOutLocation()) {
            disableLocation = false;
        }
        this.mPreferences = preferences;
        // These flags are reset to false whatever the preferences hold. The kiosk, multi check-in
        // and special-field paths therefore stay off after every apply, even though showDepartment
        // follows getIsKiosk.
        isMultiCheckin = false;
        isKioskEnabled = false;
        isSpecialField = false;
        isMSNavEnabled = false;
    }

    private void scheduleSmartClockOutAlarm(String attendanceKey) {
        try {
            // Only schedule if smartClockOutEnabled is true and shift end time exists
            if (mPreferences == null || !Boolean.TRUE.equals(mPreferences.getSmartClockOutEnabled())) {
                return;
            }

            // An end time of 0 or less means the shift has no end to alarm on.
            if (mStartShiftItem == null || mStartShiftItem.getEndTime() <= 0) {
                return;
            }

            User user = DataUtils.getUser(getContext());
            String organization = DataUtils.getOrganization(getContext());

            if (user == null || organization == null || organization.isEmpty()) {
                return;
            }

            // The grace period and extension default to 5 minutes when unset. A lead time that is
            // unset, 0 or negative also becomes 5.
            int gracePeriodMins = mPreferences.getSmartClockOutGracePeriodMins() != null
                    ? mPreferences.getSmartClockOutGracePeriodMins().intValue() : 5;

            long extensionDurationMins = mPreferences.getSmartClockOutExtensionDurationMins() != null
                    ? mPreferences.getSmartClockOutExtensionDurationMins() : 5;

            long alarmLeadTimeMins = mPreferences.getSmartClockOutAlarmLeadTimeMins() != null
                    && mPreferences.getSmartClockOutAlarmLeadTimeMins() > 0
                    ? mPreferences.getSmartClockOutAlarmLeadTimeMins() : 5;

            // Nulls become empty strings so the Kotlin helpers receive non-null values.
            String shiftKey = mStartShiftItem.getKey() != null ? mStartShiftItem.getKey() : "";
            String shiftDay = mStartShiftItem.getShiftDay() != null ? mStartShiftItem.getShiftDay() : "";
            String attendanceKeyVal = attendanceKey != null ? attendanceKey : "";
            String userKey = user.getKey() != null ? user.getKey() : "";

            // The initial extension record is written before permissions are asked for. It is
            // stored even when the alarm itself is never scheduled.
            ShiftEndExtensionHelper.INSTANCE.writeInitialExtension(
                    getContext(),
                    mStartShiftItem.getEndTime(),
                    gracePeriodMins,
                    shiftKey,
                    shiftDay,
                    userKey,
                    organization,
                    attendanceKeyVal
            );

            // The slot name is read through a null ShiftItemViewHolder reference, so this call
            // must never touch instance state; any exception here is caught below, and the alarm
            // is then not scheduled.
            String shiftSlotName = ((ShiftItemViewHolder) null).getShiftSlotName(mStartShiftItem);
            String shiftLabel = shiftSlotName != null ? shiftSlotName : "";

            String locationName = resolveLocationName(mStartShiftItem);
            // Without a recorded clock-in, the current time is used, for example when the shift
            // item has not been refreshed yet.
            long clockInTime = mStartShiftItem.getClockin() > 0
                    ? mStartShiftItem.getClockin()
                    : System.currentTimeMillis();

            ShiftEndPermissionHelper.INSTANCE.requestPermissionsSequentially(
                    getContext(), new kotlin.jvm.functions.Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            // This callback runs only after the permission sequence finishes. It
                            // reads mStartShiftItem again at that moment, so a later change to
                            // that field changes the end time used for the alarm.
                            Context ctx = ShiftAttendanceView.this.getContext();
                            long shiftEndTime = mStartShiftItem.getEndTime();
                            int requestCode = 0;
                            String shiftKeyVal = shiftKey;
                            String shiftDayVal = shiftDay;
                            String attendanceKeyArg = attendanceKeyVal;
                            String userKeyVal = userKey;
                            String orgVal = organization;
                            int grace = gracePeriodMins;
                            long extensionMins = extensionDurationMins;
                            String slotName = shiftLabel;
                            String locName = locationName;
                            long clockIn = clockInTime;
                            long leadTimeMins = alarmLeadTimeMins;

                            com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmScheduler.INSTANCE.scheduleShiftEndAlarm(
                                    ctx, shiftEndTime, requestCode, shiftKeyVal, shiftDayVal,
                                    attendanceKeyArg, userKeyVal, orgVal, grace,
                                    extensionMins, slotName, locName, clockIn, leadTimeMins);

                            return Unit.INSTANCE;
                        }
                    });
        } catch (Exception e) {
            android.util.Log.e("AttendanceView", "Error scheduling shift end alarm", e);
        }
    }

    private void hideSoftKeyboard() {
        try {
            Config.dismissKeyboard(getActivity());
        } catch (Exception ignored) {
        }
    }

    private void keepAttendanceCacheSynced(User user) {
        // keepSynced keeps this user's attendance cache node mirrored locally. The organization
        // and mUserId must both be non-null to build the path.
        Helper.clientOrgRef(getContext())
                .child(user.getOrganization())
                .child("attendanceCacheData")
                .child(mUserId).keepSynced(true);
    }

    private void showBluetoothEnableDialog(boolean isCheckIn) {
        try {
            // No dialog is shown on a finishing activity, where showing it would fail with a
            // window token error.
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view1 = LayoutInflater.from(getContext()).inflate(R.layout.shift_bt_info_alert, null);
                TextView message = view1.findViewById(R.id.tvInfoMessage);
                if (isCheckIn) {
                    message.setText(getContext().getString(R.string.unable_to_start_shift));
                } else {
                    message.setText(getContext().getString(R.string.unable_to_end_shift));
                }
                TextView tvCancel = view1.findViewById(R.id.tvContinue);
                TextView tvProceed = view1.findViewById(R.id.tvTurnOn);
                builder.setView(view1);
                final AlertDialog dialog = builder.create();

                if (dialog != null && dialog.getWindow() != null) {
                    // A transparent window background lets the inflated layout supply its own
                    // shape. The title feature is requested before show().
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvProceed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if (bluetoothAdapter != null) {
                                // From Android 12, turning Bluetooth on needs the runtime
                                // Bluetooth connect permission, so the user is asked for it first.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionDialogHelper.checkBluetoothPermission(getContext())) {
                                    new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setBlueToothPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.kn_bt_perm_required));
                                    return;
                                }
                                // From Android 13, BluetoothAdapter.enable() no longer turns the
                                // radio on for apps, so the system Bluetooth settings screen is
                                // opened instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    getContext().startActivity(new Intent().setAction(Settings.ACTION_BLUETOOTH_SETTINGS));
                                } else {
                                    bluetoothAdapter.enable();
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void requestClockOut() {
        handleCheckClick(false);
    }

    public void checkOut() {
        if (this.isKioskEnabled) {
            if (selfieConfig.equalsIgnoreCase("both")) {
                if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
                    showPermissionAlert(getContext().getString(R.string.perm_req_clock_out), false, true);
                } else if (!this.kioskUserDepartment.isEmpty() && !this.userLastCheckInDepartment.isEmpty()) {
                    if (!this.kioskUserDepartment.equalsIgnoreCase(this.userLastCheckInDepartment)) {
                        showInfoAlert(getContext().getString(R.string.not_checked_out), getContext().getString(R.string.please_checkout_from) + " " + this.userLastCheckInDepartment, true);
                    } else {
                        notifyCheckInOrOutListener(false);
                    }
                } else {
                    notifyCheckInOrOutListener(false);
                }
            } else if (selfieConfig.equalsIgnoreCase("default")) {
                // An empty array means no selfie is attached.
                kioskCheckOut(new byte[0]);
            } else {
                kioskCheckOut(new byte[0]);
            }
        } else {
            if (selfieConfig.equalsIgnoreCase("both")) {
                checkPermissionsAndProceed(false);
            } else if (!PermissionDialogHelper.checkLocationPermission(getContext()) && !this.disableLocation) {
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_out), true, false);
            } else {
                final byte[] byteArrayData = new byte[0];
                // The checkout runs 500 ms later on the looper of the calling thread, with an
                // empty image.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                checkOut(true, byteArrayData);
                            }
                        },
                        500
                );
            }
        }
    }

    private void showUsersListDialog(List userList) {
        try {
            if (userList != null && !getActivity().isFinishing()) {
                UserSearchDialog userSearchDialog = new UserSearchDialog();
                userSearchDialog.setEnabled(true);
                userSearchDialog.setUsers(userList);
                userSearchDialog.setListener(new UserListAdapter.UserListener() {
                    @Override
                    public void onUserItemClicked(User user) {
                        // When offline, the selection is not applied and the timer is restarted
                        // instead.
                        if (!NetworkUtils.isNetworkConnected(ShiftAttendanceView.this.getContext())) {
                            startTimer();
                            return;
                        }
                        applyUser(user);
                    }

                    @Override
                    public void onClearSelectionClicked() {
                        clearSelectionState();
                    }
                });
                // The context must be an AppCompatActivity; if it is not, the cast fails and the
                // exception is swallowed, so no dialog appears.
                userSearchDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "UsersListDialog");
            }
        } catch (Exception ignored) {
        }
    }

    private void attemptClockInOut(boolean isCheckIn) {
        // Kiosk mode skips all device location checks. The order is location on, then high
        // accuracy, then permission, so the user sees one prompt at a time.
        if (!this.isKioskEnabled) {
            if (!checkLocationEnabled(getContext(), isCheckIn)) {
                return;
            }
            if (!isHighAccuracyLocationModeEnabled()) {
                showLocationAccuracyAlert();
                return;
            }
            if (!PermissionDialogHelper.checkLocationPermission(getContext()) && !this.disableLocation) {
                showPermissionAlert(getContext().getString(isCheckIn ? R.string.perm_req_clock_in : R.string.perm_req_clock_out), true, false);
                return;
            }
        }

        // Beacon values are fetched before the branches below read beaconsName and beaconNearMe.
        getBeaconValue();

        // Location verification takes precedence: it returns before any beacon handling, so
        // beacons play no part when verification is on for this direction.
        if (isVerifyUserInLocation && isCheckIn) {
            requestCheckInLocation();
            return;
        }

        if (isVerifyUserOutLocation && !isCheckIn) {
            requestCheckOutLocation();
            return;
        }

        // With Bluetooth on and a non-empty beacon list, the action proceeds whether or not a
        // nearby beacon was found. The mandatory-beacon failures below are reached only when
        // Bluetooth is off or no beacons are known.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (null != beaconsName && !beaconsName.isEmpty()) {
                if (null != beaconNearMe) {
                    if (isCheckIn) {
                        checkIn();
                    } else {
                        checkOut();
                    }
                }
                else {
                    if (isCheckIn) {
                        checkIn();
                    } else {
                        checkOut();
                    }
                }
                return;
            }
        }

        // mShiftListItem must be non-null here because its location is put into the message.
        if (isCheckIn && isBeaconScanningEnabled) {
            showFailureDialog(getContext().getString(R.string.unable_to_start_shift), "Please start the shift from " + mShiftListItem.getLocation() + "\n\n If you are already there, move closer to the designated checkin spot");
            return;
        }

        if (!isCheckIn && isBeaconClockOutEnabled) {
            showFailureDialog(getContext().getString(R.string.unable_to_end_shift), "Please end the shift from " + mShiftListItem.getLocation() + "\n\n If you are already there, move closer to the designated spot");
            return;
        }

        if (isCheckIn) {
            checkIn();
        } else {
            checkOut();
        }
    }

    private void disableSpecialField() {
        etSpecialField.setAlpha(0.4F);
        etSpecialField.setEnabled(false);
        // INVISIBLE rather than GONE keeps the clear icon's space, so the layout does not shift.
        ivClearSpecialField.setVisibility(INVISIBLE);
    }

    private void handleLocationSwitchedOff() {
        if (!GeofencingHelper.isLocationEnabled(getContext())) {
            AttendanceFbHelper.getLastAttendanceEvent(getContext()).continueWith(new Continuation<AttendanceEvent, Object>() {
                @Override
                public Object then(Task<AttendanceEvent> attendanceEventTask) {
                    // Only an auto-attendance whose last event is not "checkOut" is closed when
                    // location goes off. getEvent() must be non-null.
                    if (attendanceEventTask.getResult() != null &&
                            !attendanceEventTask.getResult().getEvent().equals("checkOut") &&
                            attendanceEventTask.getResult().isAutoAttendance()) {
                        AttendanceFbHelper.
                                checkOutUserWhenLocationSwitchedOff(getContext(),
                                        attendanceEventTask.getResult().getKey(),
                                        attendanceEventTask.getResult().getProject());
                        applyContextMessage(getContext(), attendanceEventTask.getResult().getProject());
                    }
                    return null;
                }
            });
        } else {
            // With location on, a consistency check is scheduled 10 000 ms (10 s) from now.
            Date date = new Date(System.currentTimeMillis() + 10000L);
            GeofencePersistentReceiver.
                    scheduleConsistencyAlarm(getContext(), 1, date,
                            "com.renrirel.knownuggetssdk.intent.NETWORK_PROVIDER_ENABLED", 0);
        }
    }

    public void checkIn() {
        if (this.isKioskEnabled) {
            if (selfieConfig.equalsIgnoreCase("both")) {
                if ((mAutoCheckOutImage == null) || (mAutoCheckOutImage.length == 0)) {
                    if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
                        showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), false, true);
                    } else {
                        notifyCheckInOrOutListener(true);
                    }
                } else {
                    // The stored auto-checkout image is used once. It is cloned and the field
                    // cleared, so the next check-in captures a fresh selfie. The first log line
                    // below therefore always prints null.
                    byte[] imageByteArray = mAutoCheckOutImage.clone();
                    mAutoCheckOutImage = null;
                    Log.d("autoCheckOutValue1", "" + mAutoCheckOutImage);
                    Log.d("autoCheckOutValue2", "" + imageByteArray);
                    callCheckIn(imageByteArray);
                }
            } else if (selfieConfig.equalsIgnoreCase("default")) {
                if ((mAutoCheckOutImage == null) || (mAutoCheckOutImage.length == 0)) {
                    if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
                        showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), false, true);
                    } else {
                        notifyCheckInOrOutListener(true);
                    }
                } else {
                    byte[] imageByteArray = mAutoCheckOutImage.clone();
                    mAutoCheckOutImage = null;

                    Log.d("autoCheckOutValue1", "" + mAutoCheckOutImage);
                    Log.d("autoCheckOutValue2", "" + imageByteArray);
                    callCheckIn(imageByteArray);
                }
            } else {
                callCheckIn(new byte[0]);
            }
        } else if ((mLmodelName != null && !mLmodelName.isEmpty()) || selfieConfig.equalsIgnoreCase("both")) {
            if ((mAutoCheckOutImage == null) || (mAutoCheckOutImage.length == 0)) {
                checkPermissionsAndProceed(true);
            } else {
                byte[] imageByteArray = mAutoCheckOutImage.clone();
                mAutoCheckOutImage = null;

                Log.d("autoCheckOutValue1", "" + mAutoCheckOutImage);
                Log.d("autoCheckOutValue2", "" + imageByteArray);
                callCheckIn(imageByteArray);
            }
        } else {
            if (selfieConfig.equalsIgnoreCase("default")) {
                if ((mAutoCheckOutImage == null) || (mAutoCheckOutImage.length == 0)) {
                    checkPermissionsAndProceed(true);
                } else {
                    byte[] imageByteArray = mAutoCheckOutImage.clone();
                    mAutoCheckOutImage = null;

                    Log.d("autoCheckOutValue1", "" + mAutoCheckOutImage);
                    Log.d("autoCheckOutValue2", "" + imageByteArray);
                    callCheckIn(imageByteArray);
                }
            } else {
                // Any selfie setting other than "both" or "default" skips the camera. It still
                // needs location permission unless location is disabled.
                if (!PermissionDialogHelper.checkLocationPermission(getContext()) && !this.disableLocation) {
                    showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), true, false);
                } else {
                    callCheckIn(new byte[0]);
                }
            }
        }
    }
}
