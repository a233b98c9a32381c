package com.renrirel.knownuggetssdk.views.attendance.view;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import bolts.Task;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.attendance.ml.AttendanceMLHelper;

public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    /**
     * Static, so it is shared by every instance. The next callCheckIn or callCheckOut records it
     * in attendanceExtraMap and resets it, so one override covers exactly one attempt.
     */
    public static boolean livenessOverride;
    private Button btnCheckIn, btnCheckOut;
    private ImageView ivClear, ivClearSpecialField;
    private TextView tvTimer, tvLastCheckedInProjectName, tvDepartmentName, tvKioskLastEventTime;
    private TextView mTvCheckInSvc, mTvCheckInOrderNumber, mTvCheckInTurbo;
    private EditText etNotes;
    private ListenerEditText etSpecialField;
    private RelativeLayout rlCheckInHeader, rlKioskCheckInHeader, rlUser,
            rlServiceCheckInHeader;

    private LinearLayout llSelectProject, llDepartment, llSelectOrderNumber,
            llSelectSvc, llSelectTurbo, llButton, llViewHistoryWrap;

    private long checkInTime = 0;

    private Handler timerHandler = new Handler();

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private boolean checkInFlag = true;
    private boolean checkOutFlag = true;
    private CheckInTimeOutHandler checkInTimeOutHandler;
    private CheckOutTimeOutHandler checkOutTimeOutHandler;
    private boolean isMSNavEnabled;
    private String mUserId;
    private boolean isProjectsAssigned = false;
    private Project mGeofenceCheckProject;
    private List<User> users = new ArrayList<>();
    private boolean isAddAnother;
    private boolean isCheckInAfterImageCaptured = false;
    private KBeacon campedBeacon = null;
    private String lastCheckInProjectName, checkInId, checkInProjectName;
    private boolean isMultiCheckin, isCheckInBtnClicked;

    private Query attendanceEventListenerQuery;
    private Query kioskLastAttendanceQueryRef;
    private AttendanceEvent LAST_ATTENDANCE_EVENT;
    private Handler kioskLastEventHandler = new Handler();
    private User selectedKioskUser;
    private String kioskUserDepartment, userLastCheckInDepartment;
    private Handler usersTimeoutHandler = new Handler();
    private String selfieConfig = "default";
    private boolean isFromProjectSelection = false;
    private boolean verifyLocationResetClicked = false;
    private boolean isHideClockInAnyway = false;
    private boolean disableLocation = false;
    ArrayList pendingItems = new ArrayList();
    ArrayList pendingEvents = new ArrayList();
    private String mLmodelName = "";
    private HashMap<String, Object> attendanceExtraMap = new HashMap<>();
    private boolean isFacialCheck = false;
    private boolean isCheckedInOut = false;
    private int mNotRecogniseCountCheckIn = 0, mNotRecogniseCountCheckOut = 0;
    private boolean isAutoCheckout = false;
    private byte[] mAutoCheckOutImage = null;
    private byte[] mPendingCheckOutImage = null;

    // Gives up waiting for a location fix when a check-in takes too long.
    private static class CheckInTimeOutHandler extends Handler {
        /**
         * Held weakly so a delayed message cannot keep a detached view alive. If the view is gone,
         * the message does nothing.
         */
        private WeakReference viewRef;

        CheckInTimeOutHandler(ShiftAttendanceView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView view = (ShiftAttendanceView) viewRef.get();
            // Acts only while checkInFlag is still true.
            if (view != null && view.checkInFlag) {
                view.clearCheckInState();
                view.btnCheckIn.setEnabled(true);
                LocationHelper.getInstance().removeLocationUpdate();
            }
        }
    }

    // Gives up waiting for a location fix when a check-out takes too long.
    private static class CheckOutTimeOutHandler extends Handler {
        private WeakReference viewRef;

        CheckOutTimeOutHandler(ShiftAttendanceView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView view = (ShiftAttendanceView) viewRef.get();
            if (view != null && view.checkOutFlag) {
                view.restoreDefaultViews();
                view.btnCheckOut.setEnabled(true);
                LocationHelper.getInstance().removeLocationUpdate();
                // Read the pending image and clear the field before using it, so a timed-out
                // check-out hands the same image on at most once.
                byte[] autoCheckoutImage = view.mPendingCheckOutImage;
                view.mPendingCheckOutImage = null;
                // With a pending image, the image is applied instead of showing the server error.
                if (autoCheckoutImage != null) {
                    view.applyContextImage(view.getContext(), autoCheckoutImage);
                } else {
                    view.showErrorMessage(view.getContext().getString(AppResources.string.couldnot_reach_server_msg));
                }
            }
        }
    }

    private void setAttendanceCacheEventListenerQuery(User user) {
        attendanceEventListenerQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization())
                .child("attendanceCacheData").child(mUserId).orderByChild("createdAt").limitToLast(1);
        attendanceEventListenerQuery.keepSynced(true);
        // Removing the listener before adding it keeps repeated calls from attaching it twice.
        attendanceEventListenerQuery.removeEventListener(attendanceEventListener);
        attendanceEventListenerQuery.addValueEventListener(attendanceEventListener);
    }

    private void setAttendanceEventListenerQuery(User user) {
        attendanceEventListenerQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization())
                .child("attendanceCacheData").child(mUserId).orderByChild("createdAt").limitToLast(1);
        attendanceEventListenerQuery.keepSynced(true);
        attendanceEventListenerQuery.removeEventListener(attendanceEventListener);
        attendanceEventListenerQuery.addValueEventListener(attendanceEventListener);
    }

    /**
     * An empty department shows "---". The department must not be null.
     */
    private void setDepartment(String department) {
        if (department.isEmpty()) {
            tvDepartmentName.setText("---");
            return;
        }
        tvDepartmentName.setText(department);
    }

    private void setKioskAttendance(Task<User> task) {
        // task.getResult() must be non-null. The users timeout starts at 10000 ms, which is 10 s.
        kioskUserDepartment = task.getResult().getDepartment();
        usersTimeoutHandler.postDelayed(usersTimeoutRunnable, 10000L);
    }

    private void setKioskAttendanceLastEventData(AttendanceEvent event) {
        // Going through String.valueOf accepts createdAt whether it is stored as a number or as
        // numeric text, in epoch milliseconds.
        long createdAt = Long.parseLong(String.valueOf(event.getCreatedAt()));
        // Turns the lowercase am/pm marker into uppercase AM/PM.
        String lastEventTime = DateFormat.format("MMM dd hh:mm aaa", new Date(createdAt)).toString().replace("am", "AM")
                .replace("pm", "PM");
        tvKioskLastEventTime.setText(lastEventTime);
        if (event.getDepartment().isEmpty()) {
            tvDepartmentName.setText("---");
        } else {
            tvDepartmentName.setText(event.getDepartment());
        }
        lastCheckInProjectName = event.getProject();
        userLastCheckInDepartment = event.getDepartment();
    }

    private void setKioskLastAttendanceEvent(User user) {
        // Stop the running timer before showing another user's last event.
        timerHandler.removeCallbacks(timerRunnable);
        kioskLastAttendanceQueryRef = Helper.clientOrgRef(getContext()).child(user.getOrganization())
                .child("attendanceEvents").child(selectedKioskUser.getKey()).orderByChild("createdAt").limitToLast(1);
        kioskLastAttendanceQueryRef.keepSynced(true);
        prepareKioskLastEventLoading();
        // The 10 s timeout is posted before the listener is added.
        kioskLastEventHandler.postDelayed(kioskLastEventRunnable, 10000L);
        kioskLastAttendanceQueryRef.addValueEventListener(kioskLastAttendanceEventListener);
    }

    private void setKioskUserDetailinExtraMap(User user) {
        if (attendanceExtraMap != null) {
            attendanceExtraMap.put("isKiosk", true);
            attendanceExtraMap.put("kioskUser", user);
            attendanceExtraMap.put("kiosk", getKioskPropertyMap());
        }
    }

    private void setNormalAttendance(User user) {
        resetNormalAttendanceViews();
        setNormalAttendanceInitialViewStates(user);
        setupNormalAttendanceViews();
        initNormalAttendance();
        // In add-another mode, fields are cleared and the method returns before any event listener
        // is attached.
        if (isAddAnother) {
            hideAddAnother();
            resetCheckInViews();
            clearSelectedProject();
            clearNotes();
            clearSpecialField();
            resetSpecialSelections();
            resetFieldSelection("orderNumber");
            return;
        }
        setNormalAttendanceEventListener(user);
    }

    private void setNormalAttendanceCheckInTime(AttendanceEvent event) {
        // Right after an image capture the start time is "now", not the event's createdAt. The
        // flag is consumed once.
        if (isCheckInAfterImageCaptured) {
            checkInTime = Calendar.getInstance().getTimeInMillis();
            isCheckInAfterImageCaptured = false;
            return;
        }
        checkInTime = event.getCreatedAt();
    }

    private void setNormalAttendanceEventListener(User user) {
        // The cache listener is attached only in multi-checkin mode.
        if (isMultiCheckin) {
            setAttendanceCacheEventListenerQuery(user);
        }
    }

    private void setNormalAttendanceInitialViewStates(User user) {
        rlUser.setVisibility(GONE);
        rlCheckInHeader.setVisibility(INVISIBLE);
        rlServiceCheckInHeader.setVisibility(INVISIBLE);
        rlKioskCheckInHeader.setVisibility(GONE);
        llButton.setVisibility(VISIBLE);
        tvTimer.setVisibility(VISIBLE);
        llViewHistoryWrap.setVisibility(VISIBLE);
    }

    private void setNormalAttendanceViewStatesAfterCheckedIn(AttendanceEvent event) {
        prepareCheckedInViews();
        llSelectProject.setVisibility(INVISIBLE);
        tvLastCheckedInProjectName.setVisibility(VISIBLE);
        mTvCheckInOrderNumber.setVisibility(VISIBLE);
        mTvCheckInSvc.setVisibility(VISIBLE);
        mTvCheckInTurbo.setVisibility(VISIBLE);
        btnCheckIn.setVisibility(GONE);
        btnCheckOut.setVisibility(VISIBLE);
        rlCheckInHeader.setVisibility(VISIBLE);
        rlServiceCheckInHeader.setVisibility(VISIBLE);
        llSelectOrderNumber.setVisibility(INVISIBLE);
        llSelectSvc.setVisibility(INVISIBLE);
        llSelectTurbo.setVisibility(INVISIBLE);
        mTvCheckInOrderNumber.setText(event.getSpecialField());
        mTvCheckInSvc.setText(event.getProject());
        mTvCheckInTurbo.setText(event.getTurboCharger());
        // getNotes() must not be null here. Empty notes make the department row INVISIBLE, which
        // keeps its space; otherwise it is GONE.
        if (event.getNotes().isEmpty()) {
            rlKioskCheckInHeader.setVisibility(GONE);
            llDepartment.setVisibility(INVISIBLE);
            return;
        }
        rlKioskCheckInHeader.setVisibility(GONE);
        llDepartment.setVisibility(GONE);
    }

    private void setNotesInNotesInputField(AttendanceEvent event) {
        if (event.getNotes() != null && !event.getNotes().isEmpty()) {
            etNotes.setText(event.getNotes());
            return;
        }
        etNotes.setText("");
    }

    private void setSpecialFieldInputField(AttendanceEvent event) {
        if (event.getSpecialField() != null && !event.getSpecialField().isEmpty()) {
            etSpecialField.setText(event.getSpecialField());
            return;
        }
        etSpecialField.setText("");
    }

    private void setTurboAttendanceCheckIn(AttendanceEvent event) {
        if (isMSNavEnabled) {
            mTvCheckInTurbo.setText(event.getTurboCharger());
        }
    }

    public void attach() {
        getContext().registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            Log.d("ShiftAttendanceView", "event Registered " + this);
        }
    }

    /**
     * Picks one path. If facial check is on, nothing is checked in or out yet, and selfieConfig is
     * "both" or "default", the image is uploaded. Otherwise, if a model name is set, the face is
     * recognised on the device first. Otherwise the check-in goes ahead directly.
     */
    public void callCheckIn(final byte[] byteArray) {
        if(livenessOverride){
            attendanceExtraMap.put("livenessOverride",true);
            livenessOverride = false;
        }
        if (isFacialCheck && !isCheckedInOut &&
                (selfieConfig.equalsIgnoreCase("both") || selfieConfig.equalsIgnoreCase("default"))) {
            uploadFacialImage(byteArray, true);
            isCheckedInOut = false;
        } else if (mLmodelName != null && !mLmodelName.isEmpty()) {
            // byteArray must not be null here; its full length is decoded.
            final Bitmap tempBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            new AttendanceMLHelper().startRecognition(getContext(), tempBitmap, mLmodelName, new AttendanceMLHelper.FaceRecognitionResultCallback() {
                @Override
                public void onRecognitionSuccess() {
                    try {
                        attendanceExtraMap.put("recgonized", true);
                        mNotRecogniseCountCheckIn = 0;

                        checkInAfterImage(byteArray);
                        Log.e("AttendanceView", "recognized");
                    } catch (Exception e) {
                        Log.e("AttendanceView", "Faile to convert Image" + e.getMessage());
                    }
                }

                @Override
                public void onRecognitionFailure() {
                    // Failed recognitions are counted; a later success resets the count to 0.
                    mNotRecogniseCountCheckIn++;
                    showErrorMessage(getContext().getString(AppResources.string.oops_label));
                    Log.e("AttendanceView", "not-recognized");
                }

                @Override
                public void onFailure(Exception e) {
                    // Errors are only logged, so no check-in happens and the user gets no message.
                    Log.e("AttendanceView", "error--" + (e == null ? "not-found" : e.getMessage()));
                }
            });
        } else {
            checkInAfterImage(byteArray);
        }

    }

    public void callCheckOut(final byte[] byteArray) {

        if(livenessOverride){
            attendanceExtraMap.put("livenessOverride",true);
            livenessOverride = false;
        }


        // Unlike check-in, the facial upload at check-out happens only for "both", not "default".
        if (isFacialCheck && !isCheckedInOut && (selfieConfig.equalsIgnoreCase("both"))) {
            uploadFacialImage(byteArray, false);
            isCheckedInOut = false;
        } else if (mLmodelName != null && !mLmodelName.isEmpty()) {
            final Bitmap tempBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            new AttendanceMLHelper().startRecognition(getContext(), tempBitmap, mLmodelName, new AttendanceMLHelper.FaceRecognitionResultCallback() {
                @Override
                public void onRecognitionSuccess() {
                    try {
                        attendanceExtraMap.put("recgonized", true);
                        mNotRecogniseCountCheckOut = 0;
                        checkOutWithLocationCheck(byteArray);
                        Log.e("AttendanceView", "recognized");
                    } catch (Exception e) {
                        Log.e("AttendanceView", "Faile to convert Image" + e.getMessage());
                    }
                }

                @Override
                public void onRecognitionFailure() {
                    mNotRecogniseCountCheckOut++;
                    showErrorMessage(getContext().getString(AppResources.string.oops_label));
                    Log.e("AttendanceView", "not-recognized");
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e("AttendanceView", "error--" + (e == null ? "not-found" : e.getMessage()));
                }
            });
        } else {
            checkOutWithLocationCheck(byteArray);
        }

    }

    @Override
    public void campedONBeacon(KBeacon campedBeacon) {
        this.campedBeacon = campedBeacon;
        showBeaconScanningStatus(getContext().getString(AppResources.string.micro_loc_label) +
                " " + campedBeacon.getName());
        LogUtils.LOGD("AttendanceView", "Camped beacon name : " + campedBeacon.getName());
    }

    @Override
    public void campedOffBeacon(KBeacon campedBeacon) {
        // getDefaultAdapter() returns null on devices without Bluetooth, and the scanning status
        // is shown only while Bluetooth is on.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            showBeaconScanningStatus(getContext().getString(AppResources.string.micro_loc_scanning_text));
        }
        LogUtils.LOGD("AttendanceView", "Exited beacon name : " + campedBeacon.getName());
    }

    public void checkIn(boolean isManualCheckIn, long checkInTime, byte[] byteArray) {
        FileWriteUtils.writeToFile("AttendanceView before checkin", "know camera log.txt");
        // A checkInTime of 0 means "not given" and is replaced by the current time.
        if (checkInTime == 0) {
            this.checkInTime = Calendar.getInstance().getTimeInMillis();
        } else {
            this.checkInTime = checkInTime;
        }
        // Only a manual check-in fetches a location; otherwise this just records the time.
        if (isManualCheckIn) {
            btnCheckIn.setEnabled(false);
            if (disableLocation) {
                // With location disabled, a fixed 0.0/0.0 location is sent instead of waiting for
                // a fix.
                Location location = new Location("DisabledLocation");
                location.setLatitude(0.0);
                location.setLongitude(0.0);
                performCheckIn(location, byteArray, false);
            } else {
                showProgressDialog(AppResources.string.retrieving_location_msg);
                LocationHelper.getInstance().setLocationListener(new LocationHelper.LocationListener() {
                    @Override
                    public void onLocationChanged(final Location location, final String sourceName) {
                        performCheckIn(location, byteArray, false);
                    }

                    @Override
                    public void onNoLocationAvailable() {
                        // With no location available, the check-in still proceeds, with a null
                        // location.
                        performCheckIn(null, byteArray, false);
                    }
                });
                // Ask for the last known location and then a fresh one; whichever reaches the
                // listener triggers performCheckIn.
                LocationHelper.getInstance().getLastLocation(getContext());
                LocationHelper.getInstance().requestNewLocation();

                // Cancel the previous attempt's pending timeout first, so only the latest check-in
                // can time out and re-enable the button.
                if (checkInTimeOutHandler != null) {
                    checkInTimeOutHandler.removeCallbacksAndMessages(null);
                    checkInTimeOutHandler = null;
                }
                checkInTimeOutHandler = new CheckInTimeOutHandler(this);
                // 15000 ms is 15 s. If no location result has arrived by then and checkInFlag is
                // still true, the handler resets the check-in state and re-enables the button.
                checkInTimeOutHandler.sendMessageDelayed(new Message(), 15000);
            }
        }
        FileWriteUtils.writeToFile("AttendanceView after checkin", "know camera log.txt");
    }

    /**
     * The parameter shadows the field of the same name.
     */
    public void checkOut(boolean isManualCheckOut, byte[] mPendingCheckOutImage) {
        if (isManualCheckOut) {
            btnCheckOut.setEnabled(false);
            if (disableLocation) {
                Location location = new Location("DisabledLocation");
                location.setLatitude(0.0);
                location.setLongitude(0.0);
                performCheckOut(location, false, mPendingCheckOutImage);
            } else {
                // Only this path stores the image in the field, so the timeout handler can fall
                // back to it; the disabled-location path never sets it.
                this.mPendingCheckOutImage = mPendingCheckOutImage;
                showProgress(AppResources.string.retrieving_location_msg);
                LocationHelper.getInstance().setLocationListener(new LocationHelper.LocationListener() {
                    @Override
                    public void onLocationChanged(final Location location, String s) {
                        // This uses the captured parameter, not the field, so the timeout handler
                        // clearing the field does not change what a late location fix checks out
                        // with.
                        performCheckOut(location, false, mPendingCheckOutImage);
                    }

                    @Override
                    public void onNoLocationAvailable() {
                        performCheckOut(null, false, mPendingCheckOutImage);
                    }
                });
                LocationHelper.getInstance().getLastLocation(getContext());
                LocationHelper.getInstance().requestNewLocation();

                if (checkOutTimeOutHandler != null) {
                    checkOutTimeOutHandler.removeCallbacksAndMessages(null);
                    checkOutTimeOutHandler = null;
                }
                checkOutTimeOutHandler = new CheckOutTimeOutHandler(this);
                // 15000 ms is 15 s, the same limit as check-in.
                checkOutTimeOutHandler.sendMessageDelayed(new Message(), 15000);
            }
        }
    }

}
