package com.renrirel.knownuggetssdk.views.attendance.view;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.AttendanceGeoActivityEvent;
import com.renrirel.knownuggetssdk.bus.events.EndShiftImageEvent;
import com.renrirel.knownuggetssdk.bus.events.QRScannedEvent;
import com.renrirel.knownuggetssdk.bus.events.StartShiftImageEvent;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.geocoding.AddressResolveTask;

/**
 * Shift attendance screen for normal and kiosk check-in and check-out. It also receives beacon
 * scan results, EventBus events and camera image callbacks. The user being checked in or out in
 * either mode is kept in mUserId.
 */
public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private ArrayList<KBeacon> beaconsList = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private boolean isBeaconScanningEnabled = false;
    private boolean isDevOptCheckNeeded = Boolean.FALSE;


    //auto checkout before auto checkin of a different shift
    private boolean isAutoCheckout = false;

    //modified view events
    private Button tvAddAnother;
    private LinearLayout llNotes;
    private EditText etNotes;
    private LinearLayout llSpecialField;
    private ListenerEditText etSpecialField;
    private String specialFieldPlaceholder;

    //normal Attendance
    private User normalAttendanceUser;

    //kiosk UI
    private TextView tvServiceLastCheckedInTime;
    private LinearLayout llSelectProject;
    private TextView tvSelectProject;
    private LinearLayout llReset;
    private TextView tvSelectUser;
    private RelativeLayout rlKioskCheckInHeader, rlType;

    //location beacons
    private KBeacon beaconNearMe;

    //current checked in user - Normal and kiosk modes
    //both these configuration's userId will be in mUserId variable so Keep Maintaining it every where.
    private String mUserId;

    //last checkin user
    private TextView tvLastCheckedInTime;
    private RelativeLayout rlCheckInHeader;
    private Button btnCheckIn, btnCheckOut;
    private TextView tvLastCheckedInProjectName;

    private ShiftListItem mShiftListItem;
    private ShiftListItem mStartShiftItem;
    private AttendancePresenterContract presenter;

    //CheckInCheckOut Call backs
    private ShiftAttendanceCallbacks mShiftAttendanceCallbacks;

    //permissions callbacks;
    private AttendanceViewPermCallbacks permCallbacks;

    private BroadcastReceiver mGpsSwitchStateReceiver;

    private String checkInProjectName;
    private String checkInId;
    private String lastCheckInProjectName;

    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private CancellationTokenSource projectCts;

    private boolean onUserSelected = false;
    private User selectedKioskUser;
    private String kioskUserDepartment;

    private boolean isUsersLoaded = false;

    private boolean isKioskEnabled = false;
    private TextView tvTimer;

    private boolean disableLocation = Boolean.FALSE;
    private ShiftSuccessMessageListener shiftSuccessMessageListener;

    private AttendanceEvent LAST_ATTENDANCE_EVENT;
    private AddressResolveTask addressFetchTask;
    private Project mGeofenceCheckProject;
    private List<User> users = new ArrayList<>();
    private boolean isUserSelectClicked = false;
    private boolean isCheckInAfterImageCaptured = false;
    private long lastSelectTypeClickedTime = 0L;
    private long lastSelectUserClickedTime = 0L;
    private boolean verifyLocationFailed = false;
    private boolean verifyLocationResetClicked = false;
    /**
     * "general" or "strict" makes checkout go through the QR scanner first. The default "none",
     * like any other value, goes straight to checkout.
     */
    private String attendanceQrConfigOUT = "none";
    private long lastCheckInClicked = 0L;
    private long lastCheckOutClicked = 0L;
    ArrayList optionsList = new ArrayList<>();
    ArrayList selectedOptionsList = new ArrayList<>();

    /**
     * Releases listeners and the address lookup. The GPS receiver is unregistered only when one
     * was created. The address task is cancelled and cleared so its result cannot arrive after
     * cleanup.
     */
    public void cleanUp() {
        isCheckInAfterImageCaptured = false;
        removeAttendanceEventListener();
        removeUsersListener();
        removeKioskLastAttendanceListener();
        removeSpecialFieldCacheListener();
        if (mGpsSwitchStateReceiver != null) {
            getContext().unregisterReceiver(mGpsSwitchStateReceiver);
        }
        if (addressFetchTask != null) {
            addressFetchTask.cancel(true);
            addressFetchTask = null;
        }
    }

    /**
     * The presenter is destroyed and nulled so a second call skips it. unregisterReceiver throws
     * if the Bluetooth receiver was never registered, hence the try. The EventBus is unregistered
     * only when this view is registered.
     */
    public void detach() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        isCheckInAfterImageCaptured = false;
        try {
            getContext().unregisterReceiver(bluetoothStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            Log.d("ShiftAttendanceView", "event UNRegistered" + this);
        }
        removeAttendanceEventListener();
        releaseResources();
    }

    public void clearNotes() {
        if (etNotes != null) {
            etNotes.setText("");
        }
    }

    public void clearSpecialField() {
        if (etSpecialField != null) {
            etSpecialField.setText("");
        }
    }

    /**
     * Returns false whenever isDevOptCheckNeeded is false. A missing setting counts as off. Any
     * value other than "0" counts as on, so "1" gives true.
     */
    public boolean isDeveloperOptionOn(Context context) {
        return isDevOptCheckNeeded
                && Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) != null
                && !Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED).equals("0");
    }

    /**
     * Passes only the high-accuracy location mode. Battery-saving or sensors-only modes return
     * false. With disableLocation set, the check is skipped and true is returned.
     */
    public boolean isHighAccuracyLocationModeEnabled() {
        if (disableLocation) {
            return true;
        }

        // Stays OFF, and the method returns false, when the LOCATION_MODE setting cannot be read.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        try {
            locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    /**
     * requestCode and resultCode are ignored. The views change only when an AttendanceEvent extra
     * came back and a normal-attendance user is set. The event key becomes checkInId.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            AttendanceEvent attendanceEvent = (AttendanceEvent) data.getSerializableExtra("attendanceEvent");
            if (attendanceEvent != null && normalAttendanceUser != null) {
                checkInId = attendanceEvent.getKey();
                setNormalAttendanceViewStatesAfterCheckedIn(attendanceEvent);
                showLastCheckIn(attendanceEvent);
                updateAddAnother(true);
                disableSpecialField();
            }
        }
    }

    @Override
    public void showSpecialField(String placeHolder) {
        // The placeholder is stored even when it is null or the field views are absent.
        specialFieldPlaceholder = placeHolder;
        if (llSpecialField != null && placeHolder != null) {
            llSpecialField.setVisibility(VISIBLE);
            if (etSpecialField != null) {
                etSpecialField.setHint(placeHolder);
            }
        }
    }

    @Override
    public void hideSpecialField() {
        if (llSpecialField != null) {
            llSpecialField.setVisibility(GONE);
        }
    }

    @Override
    public void showAddAnother() {
        if (tvAddAnother != null) {
            tvAddAnother.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideAddAnother() {
        if (tvAddAnother != null) {
            tvAddAnother.setVisibility(GONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface ShiftAttendanceCallbacks {
        void setCheckIn();

        void setCheckOut();
    }

    public void setShiftAttendanceCallbacks(ShiftAttendanceCallbacks shiftAttendanceCallbacks) {
        this.mShiftAttendanceCallbacks = shiftAttendanceCallbacks;
    }

    public void setPermCallbacks(AttendanceViewPermCallbacks permCallbacks) {
        this.permCallbacks = permCallbacks;
    }

    public interface AttendanceViewPermCallbacks {
        void requestCamPerm();

        void requestLocPerm();

        void requestLocCamPerm();

        void openPermSettings();
    }

    public void setShiftSuccessMessageListener(ShiftSuccessMessageListener messageListener) {
        this.shiftSuccessMessageListener = messageListener;
    }

    public interface ShiftSuccessMessageListener {
        void onCloseClicked();
    }

    /**
     * All arguments are stored in fields first, because later retries and button clicks reuse
     * them. If the last event is a checkIn for a different shift, the user is asked to end that
     * shift first. This call then never starts the new check-in. Cancel leaves everything
     * unchanged. Requires lastEvent.getEvent() and mStartShiftItem.getKey() to be non-null when
     * lastEvent is set.
     */
    public void onCheckInBtnClicked(final ShiftListItem mStartShiftItem, final ArrayList<KBeacon> beacons, final KBeacon beacon,
                                    final String userId, final AttendanceEvent lastEvent) {
        beaconNearMe = beacon;
        beaconsList = beacons;
        mUserId = userId;
        LAST_ATTENDANCE_EVENT = lastEvent;
        // A fresh check-in is never an auto checkout; only the end-shift prompt below sets it.
        isAutoCheckout = false;
        this.mStartShiftItem = mStartShiftItem;
        // another shift is still checked in: offer to end it before starting this one
        if (lastEvent != null && lastEvent.getEvent().equalsIgnoreCase("checkIn") && !mStartShiftItem.getKey().equals(lastEvent.getShiftId())) {
            AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(R.string.end_shift),
                    getContext().getString(R.string.end_previous_shift), true,
                    getContext().getString(R.string.end_shift), getContext().getString(R.string.cancel), false,
                    new AlertDialogHelper.OkCancelListener() {
                        @Override
                        public void onOkClicked() {
                            // Minimal shift item rebuilt from the still-open event, so the
                            // checkout shows and uses that shift's clock-in time.
                            ShiftListItem item = new ShiftListItem();
                            item.setKey(lastEvent.getShiftId());
                            item.setShiftDay(lastEvent.getShiftDay());
                            item.setClockin(lastEvent.getCreatedAt());
                            item.setLocationId(lastEvent.getLocationId());
                            setAutoCheckout(ShiftAttendanceView.this, true);
                            onCheckOutBtnClicked(item, beacons, beacon, userId, lastEvent);
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
            return;
        }
        // continueWith runs whether initialize() succeeded, failed or was cancelled. The shift
        // item, user data and timer are therefore updated in every case.
        initialize().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                setShiftListItem(ShiftAttendanceView.this, mStartShiftItem);
                refreshUserData(ShiftAttendanceView.this);
                stopTimer(ShiftAttendanceView.this);
                return null;
            }
        });
    }

    /**
     * A null event keeps the previous LAST_ATTENDANCE_EVENT and checkInId. item must have a
     * clock-in time for the dialog message.
     */
    public void onCheckOutBtnClicked(ShiftListItem item, ArrayList<KBeacon> list, KBeacon beacon, String mUserId,
                                     AttendanceEvent event) {
        this.mUserId = mUserId;
        if (event != null) {
            LAST_ATTENDANCE_EVENT = event;
            checkInId = event.getKey();
        }
        showEndShiftDialog(item, list, beacon,
                getContext().getString(R.string.you_started_shift_at) + TimeUtils.getTimeInString(item.getClockin()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llSelectUser || view.getId() == R.id.select_user_icon_iv || view.getId() == R.id.select_user_icon_tv) {
            onSelectUserClicked();
        } else if (view.getId() == R.id.llSelectProject) {
            onSelectTypeClicked();
        } else if (view.getId() == R.id.btnCheckIn) {
            // Ignores taps within 1000 ms of the last accepted one. With taps at 0, 600 and 1200
            // ms, only 0 and 1200 are handled.
            if (System.currentTimeMillis() - lastCheckInClicked > 1000) {
                lastCheckInClicked = System.currentTimeMillis();
                onCheckInBtnClicked(mShiftListItem, beaconsList, beaconNearMe, mUserId, LAST_ATTENDANCE_EVENT);
            }

        } else if (view.getId() == R.id.btnCheckOut) {
            // Same 1000 ms guard as check-in, with its own timestamp, so a check-in tap does not
            // block check-out.
            if (System.currentTimeMillis() - lastCheckOutClicked > 1000) {
                lastCheckOutClicked = System.currentTimeMillis();
                onCheckOutBtnClicked(mShiftListItem, beaconsList, beaconNearMe, mUserId, LAST_ATTENDANCE_EVENT);
            }

        } else if (view.getId() == R.id.bRetry) {
            onRetryClicked();
        } else if (view.getId() == R.id.llViewHistoryWrap) {
            viewHistory();
        } else if (view.getId() == R.id.ivClear) {
            etNotes.setText("");
        } else if (view.getId() == R.id.ivClearSpecialField) {
            etSpecialField.setText("");
        } else if (view.getId() == R.id.tvAddAnother) {
            addAnother();
        } else if (view.getId() == R.id.llSelectOrderNumber) {
            loadSelectionOptions("orderNumber");
        } else if (view.getId() == R.id.llSelectSvc) {
            loadSelectionOptions("svc");
        } else if (view.getId() == R.id.llSelectTurbo) {
            loadSelectionOptions("turbo");
        }

    }

    /**
     * One non-granted result is enough to report denial, and it is reported only once. An empty
     * grantResults array reports nothing.
     */
    public void onDeniedPermissions(String[] permissions, int[] grantResults) {
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                onPermissionsDenied();
                break;
            }
        }
    }

    @Override
    public void onShiftClockIn(StartShiftImageEvent imageEvent) {
        callCheckIn(imageEvent.getImage());
    }

    @Override
    public void onShiftClockOut(EndShiftImageEvent imageEvent) {
        callCheckOut(imageEvent.getImage());
    }

    /**
     * MAIN thread mode delivers on the UI thread, so the handler may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRScanned(QRScannedEvent qrScannedEvent) throws NoSuchAlgorithmException {
        handleQrScanned(qrScannedEvent);
    }

    /**
     * Cancelled: stop receiving bus events. Retry: repeat the check-in or check-out with the
     * stored fields. Otherwise an "anyway" choice proceeds without the geofence match, clears the
     * geofence project and records the failed verification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttendanceGeoActivityEvent(AttendanceGeoActivityEvent attendanceGeoActivityEvent) {
        if (attendanceGeoActivityEvent.isCancelled()) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (attendanceGeoActivityEvent.isRetry()) {
            if (attendanceGeoActivityEvent.isCheckIn()) {
                onCheckInBtnClicked(mShiftListItem, beaconsList, beaconNearMe, mUserId, LAST_ATTENDANCE_EVENT);
            } else {
                onCheckOutBtnClicked(mShiftListItem, beaconsList, beaconNearMe, mUserId, LAST_ATTENDANCE_EVENT);
            }
            verifyLocationResetClicked = true;
        } else {
            if (attendanceGeoActivityEvent.isCheckInAnyway()) {
                checkIn();
            } else if (attendanceGeoActivityEvent.isCheckOutAnyway()) {
                checkOut();
            }
            mGeofenceCheckProject = null;
            verifyLocationFailed = true;
        }
    }

    /**
     * Replaces the whole list; the argument must be non-null for the size log.
     */
    @Override
    public void scannedBeaconList(ArrayList<KBeacon> kBeaconArrayList) {
        beaconsList = kBeaconArrayList;
        LogUtils.LOGD("AttendanceView", "Ranged Beacons : " + kBeaconArrayList.size());
    }

    /**
     * Only writes two lines to the camera log file. The captured image reaches check-in through
     * onShiftClockIn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartShiftImageEvent(StartShiftImageEvent startShiftImageEvent) {
        FileWriteUtils.writeToFile("AttendanceView before on checkIn Image event", "know camera log.txt");
        FileWriteUtils.writeToFile("AttendanceView after on checkIn Image event", "know camera log.txt");
    }

    /**
     * Runs only when a Bluetooth adapter exists, beacon scanning is on and Bluetooth is enabled.
     * The no-argument Handler binds to the calling thread's Looper, so call this on the main
     * thread.
     */
    public void waitAndDoCheckInCheckOut() {
        if (bluetoothAdapter != null && isBeaconScanningEnabled && bluetoothAdapter.isEnabled()) {
            if (btnCheckIn != null && btnCheckOut != null) {
                // keep both buttons disabled for a second while beacons are ranged
                btnCheckIn.setAlpha(0.4f);
                btnCheckOut.setAlpha(0.4f);
                btnCheckIn.setEnabled(false);
                btnCheckOut.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnCheckIn.setAlpha(1.0f);
                        btnCheckOut.setAlpha(1.0f);
                        btnCheckIn.setEnabled(true);
                        btnCheckOut.setEnabled(true);
                    }
                }, 1000);
            }
        }
    }

    private void startCheckOut() {
        if (attendanceQrConfigOUT != null
                && (attendanceQrConfigOUT.equals("general") || attendanceQrConfigOUT.equals("strict"))) {
            launchShiftQrScanner(false);
            return;
        }
        handleCheckClick(false);
    }

    /**
     * Returns the kiosk to its pick-a-user state after a checkout. selectedKioskUser and
     * onUserSelected are cleared, so the next check-in needs a new user selection. The progress
     * dialog is dismissed before the success dialog is shown.
     */
    private void onKioskCheckOutSuccess() {
        dismissCheckOutProgress();
        showSuccessDialog(getContext().getString(R.string.checkout_successful), lastCheckInProjectName, kioskUserDepartment, "");
        clearNotes();
        clearSpecialField();
        rlCheckInHeader.setVisibility(GONE);
        tvLastCheckedInTime.setText("");
        llSelectProject.setVisibility(VISIBLE);
        tvLastCheckedInProjectName.setVisibility(INVISIBLE);
        btnCheckOut.setEnabled(true);
        stopCheckInTimer();
        resetSelectTexts();
        selectedKioskUser = null;
        rlType.setVisibility(GONE);
        rlKioskCheckInHeader.setVisibility(GONE);
        tvSelectUser.setText(R.string.select_user);
        btnCheckIn.setVisibility(GONE);
        btnCheckOut.setVisibility(GONE);
        llReset.setVisibility(VISIBLE);
        tvTimer.setVisibility(GONE);
        llNotes.setVisibility(GONE);
        llSpecialField.setVisibility(GONE);
        hideSelectionViews();
        tvSelectProject.setText(R.string.select_a_type);
        checkInProjectName = null;
        onUserSelected = false;
        resetKioskView();
    }

    private void resetLastCheckInViews() {
        tvLastCheckedInTime.setText("");
        tvServiceLastCheckedInTime.setText("");
        tvSelectProject.setText(R.string.select_a_type);
        clearSelectedProject();
        checkInProjectName = null;
        resetSelectTexts();
    }

    /**
     * Kiosk mode preselects the general type so check-in needs no type choice. Normal mode leaves
     * checkInProjectName null until the user picks one.
     */
    private void setDefaultProjectType() {
        if (isKioskEnabled) {
            checkInProjectName = getContext().getString(R.string.general_type);
            tvSelectProject.setText(getContext().getString(R.string.general_type));
            return;
        }
        tvSelectProject.setText(R.string.select_a_type);
        checkInProjectName = null;
    }

    private void onRetryClicked() {
        initialize();
    }

    /**
     * Shows a server error after 10 s without a result. Pending messages on the previous handler
     * are removed so an older timeout cannot fire during this request.
     */
    private void loadProjectNames() {
        showFetchingTypesProgress();
        if (projectsTimeOutHandler != null) {
            projectsTimeOutHandler.removeCallbacksAndMessages(null);
            projectsTimeOutHandler = null;
        }
        projectsTimeOutHandler = new ProjectsTimeOutHandler(this);
        projectsTimeOutHandler.sendMessageDelayed(new Message(), 10000);
        if (projectCts != null) {
            projectCts = null;
        }
        projectCts = new CancellationTokenSource();
        Helper.getProjectNames(getContext(), projectCts.getToken()).continueWith(new Continuation<List<String>, Object>() {
            @Override
            public Object then(Task<List<String>> task) {
                // A result arrived, so the pending timeout message must not fire.
                projectsTimeOutHandler.removeCallbacksAndMessages(null);
                dismissTimeoutDialog(ShiftAttendanceView.this);
                // A cancelled or faulted task shows no names, including when the timeout cancelled
                // the token.
                if (!task.isCancelled() && !task.isFaulted()) {
                    showProjectNames(ShiftAttendanceView.this, task);
                }
                return null;
            }
        });
    }

    private void onSelectTypeClicked() {
        // Taps within 2000 ms of the last accepted one are ignored. The time is stamped only after
        // loading starts.
        if (System.currentTimeMillis() - lastSelectTypeClickedTime < 2000) {
            return;
        }
        loadProjectNames();
        lastSelectTypeClickedTime = System.currentTimeMillis();
    }

    /**
     * When users were never loaded and there is no network, the reconnect toast is shown. The
     * method still goes on to show the list or "no users found".
     */
    private void showUserSelection() {
        isUserSelectClicked = true;
        if (!isUsersLoaded && !NetworkUtils.isNetworkConnected(getContext())) {
            showToastMessage(getContext().getString(R.string.please_connect_try_again));
        }
        if (!users.isEmpty()) {
            showUsersListDialog(users);
            return;
        }
        showToastMessage(getContext().getString(R.string.no_users_found));
    }

    /**
     * 1500 ms tap guard. An empty list goes through showUserSelection so the offline and empty
     * messages appear.
     */
    private void onSelectUserClicked() {
        if (System.currentTimeMillis() - lastSelectUserClickedTime < 1500) {
            return;
        }
        if (users.isEmpty()) {
            showUserSelection();
        } else {
            showUsersListDialog(users);
        }
        lastSelectUserClickedTime = System.currentTimeMillis();
    }

    /**
     * Static, and holds the view only weakly, so a pending 10 s message does not keep the view and
     * its Context alive. If the view is gone, the timeout does nothing.
     */
    private static class ProjectsTimeOutHandler extends Handler {

        private WeakReference viewRef;

        ProjectsTimeOutHandler(ShiftAttendanceView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView shiftAttendanceView = (ShiftAttendanceView) viewRef.get();
            if (shiftAttendanceView != null) {
                dismissTimeoutDialog(shiftAttendanceView);
                showErrorMessage(shiftAttendanceView, shiftAttendanceView.getContext().getString(R.string.couldnot_reach_server_msg));
                // Cancels the token passed to getProjectNames for this request, so a late result
                // ends cancelled and is not shown.
                CancellationTokenSource cts = shiftAttendanceView.projectCts;
                if (cts != null) {
                    cts.cancel();
                }
            }
        }
    }

}
