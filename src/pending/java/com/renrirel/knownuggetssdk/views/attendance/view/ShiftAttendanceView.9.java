package com.renrirel.knownuggetssdk.views.attendance.view;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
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
import com.google.firebase.database.Query;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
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
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Shift check-in and check-out screen, for one user or for a kiosk user picked from a list. It
 * also receives beacon and camera callbacks.
 */
public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {
    private AttendanceEvent LAST_ATTENDANCE_EVENT;
    private TextView tvSelectUser, tvSelectProject, tvTimer, tvLastCheckedInProjectName,
            tvLastCheckedInTime, tvLastEventTitle, tvServiceLastCheckedInTime, tvBeaconScanning;
    private TextView mTvCheckInOrderNumber, mTvCheckInSvc, mTvCheckInTurbo,
            mTvSelectOrderNumber, mTvSelectSvc, mTvSelectTurbo;
    private RelativeLayout rlKioskCheckInHeader, rlType;
    private long checkInTime = 0;
    private boolean runTimer = true;
    private Button btnCheckIn, btnCheckOut;
    private AttendanceViewListener attendanceViewListener;
    private String kioskUserDepartment, address, checkInId, lastCheckInProjectName, checkInProjectName, mUserId;
    private LinearLayout llDepartment, llNotes, llSpecialField, llReset, llSelectProject;
    private EditText etNotes;
    private ListenerEditText etSpecialField;
    private KBeacon beaconNearMe;
    private ArrayList<KBeacon> beaconsName = new ArrayList<>();
    private boolean isBeaconScanningEnabled = false;
    private boolean checkInFlag = true, checkOutFlag = true, onUserSelected = false,
            isKioskEnabled = false, allowFetchingDeviceTime = false;
    private boolean isMSNavEnabled, isMultiCheckin;
    private User selectedKioskUser,normalAttendanceUser;
    private Query attendanceEventListenerQuery, specialFieldProjectTypeComboQuery;
    private String selfieConfig = "default";
    private String mSelectedTurbo = "";
    private boolean verifyLocationFailed = false;
    private ServiceCode mSelectedServiceCode;
    private ServiceOrders mSelectedServiceorder;
    private ShiftListItem mShiftListItem;
    private ShiftListItem mStartShiftItem;
    private boolean isAddAnother,isLivenessCheck,allowLivenessFailure;
    private Project mGeofenceCheckProject;
    private HashMap<String, Object> attendanceExtraMap = new HashMap<>();
    private boolean isFacialCheck = false;
    private boolean isAutoCheckout = false;

    /**
     * The timer always stops. Labels and the project name are reset only when the user is not
     * checked in.
     */
    private void clearLastCheckInInfo(boolean isCheckedIn) {
        if (!isCheckedIn) {
            tvLastCheckedInTime.setText("");
            tvServiceLastCheckedInTime.setText("");
            tvSelectProject.setText(AppResources.string.select_a_type);
            checkInProjectName = null;
        }
        stopTimer();
    }

    /**
     * In kiosk mode the status shows only after a user is selected. This method never hides the
     * label, it only shows it.
     */
    private void showBeaconScanningStatus(String s) {
        if (isKioskEnabled) {
            if (onUserSelected) {
                if (isBeaconScanningEnabled) {
                    tvBeaconScanning.setVisibility(VISIBLE);
                    tvBeaconScanning.setText(s);
                }
            }
        } else {
            if (isBeaconScanningEnabled) {
                tvBeaconScanning.setVisibility(VISIBLE);
                tvBeaconScanning.setText(s);
            }
        }
    }
    /**
     * runTimer is set false after the display is reset, so the timer stays at 0:00:00.
     */
    private void showLastCheckOutState(AttendanceEvent lastAttendanceEvent) {
        llSelectProject.setVisibility(VISIBLE);
        tvLastCheckedInProjectName.setVisibility(INVISIBLE);
        btnCheckIn.setVisibility(VISIBLE);
        btnCheckOut.setVisibility(GONE);
        rlKioskCheckInHeader.setVisibility(VISIBLE);
        llDepartment.setVisibility(VISIBLE);
        tvTimer.setVisibility(VISIBLE);
        tvTimer.setText("0:00:00");
        llNotes.setVisibility(VISIBLE);
        doNothing();
        setDepartment(lastAttendanceEvent.getDepartment());
        setGeneralProjectType();
        tvLastEventTitle.setText(AppResources.string.last_check_out);
        runTimer = false;
    }
    /**
     * Nothing shows if the activity is finishing. Failures are printed and ignored.
     */
    private void showInfoAlert(String msg) {
        try {
            if (!getActivity().isFinishing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogView = inflater.inflate(AppResources.layout.info_alert, null);

                TextView tvInfoMessage = dialogView.findViewById(AppResources.id.tvInfoMessage);
                tvInfoMessage.setText(msg);

                TextView tvClose = dialogView.findViewById(AppResources.id.tvClose);

                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    // Not cancelable, so onInfoAlertClosed runs only through the close button.
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The title feature has to be requested before show() adds the content.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            onInfoAlertClosed();
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The facial-recognition progress is dismissed even when no timeout was ever scheduled.
     */
    private void cancelProgressTimeout() {
        if (progressHandler != null && progressTimeoutRunnable != null) {
            progressHandler.removeCallbacks(progressTimeoutRunnable);
        }

        dismissFacialRecognitionProgress();
    }

    /**
     * A liveness check takes precedence over a plain check-in or check-out. The success flag is
     * always true here. Without a listener nothing happens.
     */
    private void notifyCheckInOrOutListener(final boolean checkInState) {
        if (attendanceViewListener != null) {
            // Handle liveness check
            if (isLivenessCheck) {
                attendanceViewListener.onLivenessCheckClicked(getContext(), checkInState, allowLivenessFailure, ShiftAttendanceView.this);
            }
            // Handle regular check-in/check-out
            else {
                if (checkInState) {
                    attendanceViewListener.onCheckInClicked(getContext(), true, ShiftAttendanceView.this);
                } else {
                    attendanceViewListener.onCheckOutClicked(getContext(), true, ShiftAttendanceView.this);
                }
            }
        }
    }

    /**
     * Check-in in kiosk mode needs a selected user; check-out never checks for one. Offline,
     * either action goes ahead only when device time may be used and no facial check is on;
     * otherwise the error dialog offers a retry.
     */
    private void handleCheckClick(final boolean checkInState) {
        if (checkInState) {
            checkInFlag = true;
            if (isKioskEnabled) {
                if (selectedKioskUser == null) {
                    showToast2(getContext().getString(AppResources.string.select_user));
                    return;
                }
            }

            // A check-in with no chosen type falls back to the general type.
            if (checkInProjectName == null) {
                checkInProjectName = getContext().getString(AppResources.string.general_type);
            }

            if (NetworkUtils.isConnected(getContext())) {
                checkInOrCheckOut(true);
            } else {
                // Facial check always needs a connection, even when device time is allowed.
                if (!allowFetchingDeviceTime || isFacialCheck) {
                    showCheckInErrorDialog(
                            getContext().getString(AppResources.string.checkin_unable_title),
                            getContext().getString(AppResources.string.checkin_unable_msg),
                            true
                    );
                } else {
                    checkInOrCheckOut(true);
                }
            }
        } else {
            checkOutFlag = true;
            if (NetworkUtils.isConnected(getContext())) {
                checkInOrCheckOut(false);
            } else {
                if (!allowFetchingDeviceTime || isFacialCheck) {
                    showCheckInErrorDialog(
                            getContext().getString(AppResources.string.unable_checkout_title),
                            getContext().getString(AppResources.string.unable_checkout_msg),
                            false
                    );
                } else {
                    checkInOrCheckOut(false);
                }
            }
        }
    }
    /**
     * Sorts in place, newest first. For example, createdAt values 100, 300, 200 become 300, 200,
     * 100. Equal values return 0.
     */
    private void sortServiceOrdersByCreatedAt(ArrayList<ServiceOrders> serviceOrdersArrayList) {
        Collections.sort(serviceOrdersArrayList, new Comparator<ServiceOrders>() {
            public int compare(ServiceOrders o1, ServiceOrders o2) {
                if (o1.getCreatedAt() < o2.getCreatedAt()) return 1;
                else if (o1.getCreatedAt() > o2.getCreatedAt()) return -1;
                else return 0;
            }
        });
    }
    /**
     * Selections cascade: clearing the order number also clears SVC and turbo, and clearing SVC
     * also clears turbo. Keys match case-insensitively; an unknown key changes nothing. Turbo
     * becomes null here, not "".
     */
    private void resetSelectionFields(String selectionPoint) {
        if (selectionPoint.equalsIgnoreCase("orderNumber")) {
            mTvSelectOrderNumber.setText(getContext().getString(AppResources.string.time_select));
            mTvSelectSvc.setText(getContext().getString(AppResources.string.time_select));
            mTvSelectTurbo.setText(getContext().getString(AppResources.string.time_select));
            mSelectedServiceorder = null;
            mSelectedServiceCode = null;
            mSelectedTurbo = null;
        } else if (selectionPoint.equalsIgnoreCase("svc")) {
            mTvSelectSvc.setText(getContext().getString(AppResources.string.time_select));
            mTvSelectTurbo.setText(getContext().getString(AppResources.string.time_select));
            mSelectedServiceCode = null;
            mSelectedTurbo = null;
        } else if (selectionPoint.equalsIgnoreCase("turbo")) {
            mTvSelectTurbo.setText(getContext().getString(AppResources.string.time_select));
            mSelectedTurbo = null;
        }
    }

    /**
     * Stores the org locations as JSON only when there is a result, so an empty result keeps the
     * earlier saved value. Returns null to satisfy the continuation.
     */
    private Object saveOrgLocations(Task task) {
        if (task.getResult() != null) {
            String orgLocations = new Gson().toJson(task.getResult());
            SharePrefUtils.set(getContext(), "kn_pref", "orgLocations", orgLocations);
        }
        return null;
    }

    /**
     * keepSynced keeps this user's cache node held locally. limitToLast(1) delivers only the
     * newest entry whose queryEvent matches. mUserId must be set before this runs.
     */
    private void observeAttendanceCache(final String queryEvent, final User user) {
        Query hhCachedListener = Helper.clientOrgRef(getContext()).child(user.getOrganization()).child("attendanceCacheData").child(mUserId);
        hhCachedListener.keepSynced(true);
        specialFieldProjectTypeComboQuery = hhCachedListener.orderByChild("queryEvent").equalTo(queryEvent).limitToLast(1);
        specialFieldProjectTypeComboQuery.addValueEventListener(specialFieldCacheListener);
    }

    /**
     * The success dialog is built from kioskUserDepartment first, and only then is the form reset
     * for the next kiosk user. Check-in is re-enabled but both buttons stay hidden until a user is
     * chosen again.
     */
    private void onCheckInSuccess(String kioskUserName) {
        clearNotes();
        showCheckInSuccessDialog(getContext().getString(AppResources.string.checkin_successful), kioskUserName,
                kioskUserDepartment, getContext().getString(AppResources.string.checkout_from_same_dep));
        selectedKioskUser = null;
        checkInProjectName = null;
        btnCheckIn.setEnabled(true);
        tvSelectUser.setText(AppResources.string.select_user);
        tvSelectProject.setText(AppResources.string.select_a_type);
        rlType.setVisibility(GONE);
        btnCheckIn.setVisibility(GONE);
        btnCheckOut.setVisibility(GONE);
        rlKioskCheckInHeader.setVisibility(GONE);
        tvSelectProject.setText(AppResources.string.select_a_type);
        onUserSelected = false;
        llReset.setVisibility(VISIBLE);
        tvTimer.setVisibility(GONE);
        llNotes.setVisibility(GONE);
        llSpecialField.setVisibility(GONE);
        hideBeaconScanning();
        clearBeaconState();
        dismissCheckInProgress();
    }
    /**
     * kioskUser must be non-null; its name is read before the null check below. The previous
     * user's listener is removed before the new one is attached.
     */
    private void selectKioskUser(User kioskUser) {
        onUserSelected = true;
        clearNotes();
        clearSpecialField();
        selectedKioskUser = kioskUser;
        String userName = selectedKioskUser.getFirstName() + " " + selectedKioskUser.getLastName();
        tvSelectUser.setText(userName);
        removeKioskLastAttendanceListener();
        if (selectedKioskUser != null) {
            setKioskLastAttendanceEvent(kioskUser);
        }
        updateSpecialField();
        enableSpecialField();
        showTypeSelection();
        updateBeaconStatus();
    }
    /**
     * Retry dispatches to check-in or check-out by isCheckIn. Any exception is dropped and no
     * dialog appears.
     */
    private void showCheckInErrorDialog(String title, String msg, final boolean isCheckIn) {
        try {
            if (!getActivity().isFinishing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogView = inflater.inflate(AppResources.layout.checkin_checkout_alert_info, null);

                TextView tvTitle = (TextView) dialogView.findViewById(AppResources.id.tvTitle);
                TextView tvMsg = (TextView) dialogView.findViewById(AppResources.id.tvMessage);

                tvTitle.setText(title);
                tvMsg.setText(msg);

                TextView tvRetry = (TextView) dialogView.findViewById(AppResources.id.tvRetry);
                TextView tvTryLater = (TextView) dialogView.findViewById(AppResources.id.tvTryLater);

                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvRetry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isCheckIn) {
                                retryCheckIn();
                            } else {
                                clicked_checkOutClearState();
                            }
                            dialog.dismiss();
                        }
                    });
                    tvTryLater.setOnClickListener(new OnClickListener() {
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
    }
    private void clearAttendanceExtras() {
        if (attendanceExtraMap != null) {
            attendanceExtraMap.clear();
        }
    }
    /**
     * The progress is dismissed and the button re-enabled on every call. Only error codes 750 and
     * 752 show an alert; other errors stay silent.
     */
    private void handleCheckOutError(Task task) {
        dismissCheckOutProgress();
        btnCheckOut.setEnabled(true);
        if (task.isFaulted() || task.isCancelled()) {
            if (task.getError() instanceof KNSDKException) {
                if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                    showInfoAlert(getContext().getString(AppResources.string.couldnot_checkout) + "\n" + getContext().getString(AppResources.string.please_connect_try_again));
                } else if (((KNSDKException) task.getError()).getErrorCode() == 752) {
                    showInfoAlert(getContext().getString(AppResources.string.couldnot_checkout) + "\n" + getContext().getString(AppResources.string.please_try_again));
                }
            }
        }
    }

    /**
     * lastCheckInProjectName must be non-null; an empty name shows "---". The timer counts from
     * the event's createdAt.
     */
    private void showLastCheckInState(AttendanceEvent lastAttendanceEvent) {
        llSelectProject.setVisibility(INVISIBLE);
        tvLastCheckedInProjectName.setVisibility(VISIBLE);
        btnCheckOut.setVisibility(VISIBLE);
        btnCheckIn.setVisibility(GONE);
        rlKioskCheckInHeader.setVisibility(VISIBLE);
        llDepartment.setVisibility(VISIBLE);
        tvTimer.setVisibility(VISIBLE);
        llNotes.setVisibility(VISIBLE);
        setDepartment(lastAttendanceEvent.getDepartment());
        if (lastCheckInProjectName.isEmpty())
            tvLastCheckedInProjectName.setText("---");
        else
            tvLastCheckedInProjectName.setText(lastCheckInProjectName);
        tvLastEventTitle.setText(AppResources.string.last_check_in);
        setNotesInNotesInputField(lastAttendanceEvent);
        setSpecialFieldInputField(lastAttendanceEvent);
        checkInTime = lastAttendanceEvent.getCreatedAt();
        startTimer();
    }

    /**
     * The host supplies this listener. The view passes itself as the camera callback so the result
     * can come back to it.
     */
    public interface AttendanceViewListener {
        void onViewHistoryClicked(User user, boolean showCheckIn, boolean showCheckOut, String error);

        void onCheckInClicked(Context context, boolean success, ShiftCameraCallback viewCallback);

        void onCheckOutClicked(Context context, boolean success, ShiftCameraCallback viewCallback);

        void onLivenessCheckClicked(Context context, boolean isCheckIn, boolean allowLivenessFailure, ShiftCameraCallback shiftAttendanceView);

        String getApiKey();
    }

    ArrayList pendingItems = new ArrayList();
    ArrayList pendingEvents = new ArrayList();

    public ShiftAttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2(context, attrs);
    }
    private Handler progressHandler;
    private Runnable progressTimeoutRunnable;

    /**
     * Same handling as check-out: only 750 and 752 show an alert, with check-in wording.
     */
    private void handleCheckInError(Task task) {
        dismissCheckInProgress();
        btnCheckIn.setEnabled(true);
        if (task.isFaulted() || task.isCancelled()) {
            if (task.getError() instanceof KNSDKException) {
                if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                    showInfoAlert(getContext().getString(AppResources.string.couldnot_checkin) + "\n" + getContext().getString(AppResources.string.please_connect_try_again));
                } else if (((KNSDKException) task.getError()).getErrorCode() == 752) {
                    showInfoAlert(getContext().getString(AppResources.string.couldnot_checkin) + "\n" + getContext().getString(AppResources.string.please_try_again));
                }
            }
        }
    }

    /**
     * The timer stops before anything else, so it stops even when normalAttendanceUser is null and
     * no request is made. cachedLocation must be non-null on every path that sends a request.
     */
    private void performCheckOut(Location cachedLocation, boolean success, byte[] mImageBytes) {
        stopTimer();
        if (normalAttendanceUser != null) {
            if (isMultiCheckin) {
                if (isMSNavEnabled) {
                    putShiftLocationExtras();
                    NormalAttendanceHelper.shiftCheckOut(getContext(), checkInId, cachedLocation.getLatitude(), cachedLocation.getLongitude(), address, mImageBytes, mTvCheckInSvc.getText().toString().trim(), beaconsName, beaconNearMe, success, selfieConfig, allowFetchingDeviceTime, etNotes.getText().toString().trim(), mTvCheckInOrderNumber.getText().toString(), mTvCheckInTurbo.getText().toString().trim(), verifyLocationFailed, null, LAST_ATTENDANCE_EVENT, mGeofenceCheckProject, attendanceExtraMap, false, null).continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) throws Exception {
                            // Default views come back whether the request worked or not.
                            restoreDefaultViews();
                            // A null or empty response counts as failure and shows the end-shift
                            // error.
                            if (task.getResult() != null && !task.getResult().isEmpty()) {
                                String response = task.getResult();
                                updateServiceState();
                                applyFlagMessage(success, response);
                            } else {
                                String errorMsg = getContext().getString(AppResources.string.unable_to_end_shift);
                                String errorDesc = getContext().getString(AppResources.string.check_internet_connection);
                                applyStringPair(errorMsg, errorDesc);
                            }
                            return null;
                        }
                    });
                }else {
                    if (getPresenter() != null) {
                        // Check-out ends any "add another" flow.
                        isAddAnother = false;
                        getPresenter().checkOut(getContext(), checkInId, cachedLocation.getLatitude(), cachedLocation.getLongitude(), address, mImageBytes, lastCheckInProjectName, beaconsName, beaconNearMe, success, selfieConfig, allowFetchingDeviceTime, etNotes.getText().toString().trim(), etSpecialField.getText().toString().trim(), null, verifyLocationFailed ,attendanceExtraMap, new AttendanceView.AttendanceMultiCallbacks() {
                            @Override
                            public void multiCheckedIn(String event) {

                            }

                            @Override
                            public void multiCheckedOut(String response) {
                                updateServiceState();
                                applyFlagMessage(success, response);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                        // The old listener is removed before adding it again so events are not
                        // delivered twice. attendanceEventListenerQuery must already be set here.
                        removeAttendanceEventListener();
                        attendanceEventListenerQuery.addValueEventListener(attendanceEventListener);
                    }
                }
            } else {
                String specialField = etSpecialField.getText().toString().trim();
                String checkOutProject = lastCheckInProjectName;
                String checkOutTurbo = "";

                // With MSNav on, the order number, SVC and turbo labels replace the special field,
                // project and turbo values.
                if (isMSNavEnabled) {
                    checkOutTurbo = mTvCheckInTurbo.getText().toString();
                    specialField = mTvCheckInOrderNumber.getText().toString();
                    checkOutProject = mTvCheckInSvc.getText().toString();
                }

                putShiftLocationExtras();
                NormalAttendanceHelper.shiftCheckOut(getContext(), checkInId, cachedLocation.getLatitude(), cachedLocation.getLongitude(), address, mImageBytes, checkOutProject, beaconsName, beaconNearMe, success, selfieConfig, allowFetchingDeviceTime, etNotes.getText().toString().trim(), specialField, checkOutTurbo, verifyLocationFailed, mShiftListItem, LAST_ATTENDANCE_EVENT, mGeofenceCheckProject, attendanceExtraMap, isAutoCheckout, mStartShiftItem).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        // Logs the raw result, which may be null, before the views change.
                        FileWriteUtils.writeToFile("ATTENDANCE_CACHE_EVENT: ON CHECKED OUT" + task.getResult(), "KNOW_ATTENDANCE.txt", getContext());
                        restoreDefaultViews();

                        if (task.getResult() != null && !task.getResult().isEmpty()) {
                            String response = task.getResult();
                            updateServiceState();
                            applyFlagMessage(success, response);
                        } else {
                            String errorMsg = getContext().getString(AppResources.string.unable_to_end_shift);
                            String errorDesc = getContext().getString(AppResources.string.check_internet_connection);
                            applyStringPair(errorMsg, errorDesc);
                        }
                        return null;
                    }
                });
            }
        }
        // This static listener is replaced on every call, even when normalAttendanceUser is null
        // and no check-out was sent. It keeps a reference to this view until the next call
        // replaces it.
        NormalAttendanceHelper.shiftClockInSelfieListener = new NormalAttendanceHelper.ShiftClockInSelfieListener() {
            @Override
            public void onShiftClockInSelfieRequest(ShiftListItem shiftItem, byte[] bytes) {
                Log.d("shiftRequestId", "" + shiftItem.getKey());
                setAutoCheckOutImage(bytes);
                // A clock-in request with a selfie goes through the normal check-in path, with
                // that selfie stored as the auto check-out image first.
                onCheckInBtnClicked(shiftItem, getBeaconsList(), getCampedBeacon(), getUserId3(),null);
            }

            @Override
            public void onShiftClockedIn(ShiftListItem shiftListItem) {
                setShiftListItem(shiftListItem);
                applyStringFlagString("general", true, getCheckInId());
            }

            @Override
            public void onShiftClockedInFailed() {
                clearCheckInState();
                String errorMsg = getContext().getString(AppResources.string.unable_to_start_shift);
                String errorDesc = getContext().getString(AppResources.string.check_internet_connection);
                applyStringPair(errorMsg, errorDesc);
            }
        };
    }
}
