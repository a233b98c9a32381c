package com.renrirel.knownuggetssdk.views.attendance.view;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Component that provides a UI to do the following :
 * <p>
 * 1. Select the Project the user wishes to check into
 * 2. Display the elapsed time
 * 3. Display the last check in time
 * 4. Display the last check in Project
 * 5. Reset
 * 6. show History
 */

public class AttendanceView extends LinearLayout implements
        View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback {

    private LinearLayout contentLayout;
    private boolean beaconOptional;
    private LinearLayout checkOutDetailsLayout;
    private EditText notesInput;
    private ListenerEditText specialFieldInput;
    private ImageView checkStatusIcon;
    private boolean geoEventHandled;
    private ImageView ivClearSpecialField;
    private LinearLayout contentLayout2;
    private LinearLayout normalTimeLayout;
    private LinearLayout checkInLayout;
    private LinearLayout checkOutLayout;
    private BroadcastReceiver attendanceReceiver;
    private LinearLayout turboLayout;
    private boolean hasPendingSync;
    private String sourceKey;
    private boolean isSpecialFieldFocused;
    private String departmentName;
    private boolean checkOutPending;
    private String specialFieldValue;
    private AttendanceViewListener listener;
    private KBeacon beacon;
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private CancellationTokenSource cancellationSource;
    private boolean projectsEnabled;
    private boolean hasExtraFields;
    private TextView orderNumberText;
    private Button btnCheckIn;
    private TextView checkInTimeText;
    private Button bCheckOut;
    private String selected_type;
    private TextView checkOutTimeText;
    private Button btnAddAnother;
    private Project selected_project;
    private TextView checkInOrderNumberText;
    private TextView tv_tap_title;
    private Query attendanceCacheQuery;
    private TextView checkInSvcText;
    private TextView tv_tap_subtitle;
    private Query assignedProjectsQuery;
    private TextView checkInTurboText;
    private TextView tv_timer;
    private Query eventQuery;
    private TextView tvType;
    private Query accuracyQuery;
    private TextView tvSelectUser;
    private LinearLayout selectProjectRow;
    private LinearLayout checkOutLayout2;
    private ServiceOrders serviceOrders;
    private LinearLayout buttonLayout;
    private ServiceCode serviceCode;
    private LinearLayout cameraLayout;
    private ImageView iv_icon;
    private LinearLayout bottomLayout;
    private TextView tv_error_icon;
    private LinearLayout specialFieldLayout;
    private RelativeLayout userLayout;
    private RelativeLayout typeLayout;
    private User selectedUser;
    private RelativeLayout checkInHeaderLayout;
    private User currentUser;
    private RelativeLayout checkedInPanel;
    private RelativeLayout checkedOutPanel;
    private TextView lastEventTitleText;
    private TextView kioskLastEventTimeText;
    private TextView beaconScanningText;
    private TextView departmentNameText;
    private TextView checkOutTimeText2;
    private LinearLayout checkOutStatusLayout;
    private LinearLayout bottomLayout2;
    private boolean isKioskUser;
    private String emptyString = "";
    private Object emptyObject = "";
    private long checkInTime = 0L;
    /**
     * Handler() binds to the looper of the thread that builds the view, so the timer ticks run on
     * that thread.
     */
    private Handler m_handler = new Handler();
    private boolean timerRunning = true;
    private ArrayList beaconList = new ArrayList<>();
    private ArrayList beaconsFound = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private List attendanceEventList = new ArrayList<>();
    private boolean isKiosk = false;
    private boolean isCheckOutAction = true;
    private boolean autoCheckOutPending = false;
    private boolean offlineUserSearchAllowed = false;
    private boolean userSearchOpened = false;
    private boolean selectUserEnabled = false;
    private boolean isKioskMode = false;
    private boolean projectsLoaded = false;
    private Handler checkInHandler = new Handler();
    private Handler checkOutHandler = new Handler();
    private boolean historyAllowed = false;
    // Adds ability to seemlessly check in while working offline
    private boolean isOfflineAllowed = false;
    private long lastActionTime = 0L;
    private int checkInAttempts = 0;
    /**
     * "none" means no QR scan before the action; see checkInPolicyRoute and validateCheckOut.
     */
    private String attendanceInQrConfig = "none";
    private String attendanceOutQrConfig = "none";
    // Lists for obtaining order numbers and SVC codes
    ArrayList orderNumberList = new ArrayList<>();
    ArrayList serviceCodeList = new ArrayList<>();
    private boolean verificationDone = false;
    private boolean confirmationDone = false;
    private boolean hideClockInAnyway;
    private boolean onlineOnlyMode = false;

    /**
     * Static, and it holds the view only weakly, so a timeout message still queued after the view
     * is gone does not keep the view alive. It fires 10 s after loadOptions starts a server
     * request. It then stops the loading state, shows the "could not reach server" error and
     * cancels the request's token.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference viewRef;

        ProjectsTimeOutHandler(AttendanceView attendanceView) {
            viewRef = new WeakReference<>(attendanceView);
        }

        @Override
        public void handleMessage(Message msg) {
            // The view may already have been collected when the message arrives; in that case
            // nothing happens.
            AttendanceView attendanceView = (AttendanceView) viewRef.get();
            if (attendanceView != null) {
                resetBeaconScan(attendanceView);
                showErrorMessage(attendanceView, attendanceView.getContext().getString(AppResources.string.couldnot_reach_server_msg));

                CancellationTokenSource cancellationTokenSource = getCancellationSource(attendanceView);
                if (cancellationTokenSource != null) {
                    cancellationTokenSource.cancel();
                }
            }
        }
    }

    private void findViews() {
        userLayout = (RelativeLayout) findViewById(AppResources.id.rlUser);
        typeLayout = (RelativeLayout) findViewById(AppResources.id.rlType);
        checkInHeaderLayout = (RelativeLayout) findViewById(AppResources.id.rlCheckInHeader);
        checkedInPanel = (RelativeLayout) findViewById(AppResources.id.rlKioskCheckInHeader);
        checkOutStatusLayout = (LinearLayout) findViewById(AppResources.id.lastCheckInProgress);
        buttonLayout = (LinearLayout) findViewById(AppResources.id.llButton);
        checkOutLayout2 = (LinearLayout) findViewById(AppResources.id.llViewHistoryWrap);
        cameraLayout = (LinearLayout) findViewById(AppResources.id.llProgress);
        bottomLayout2 = (LinearLayout) findViewById(AppResources.id.llError);
        contentLayout = (LinearLayout) findViewById(AppResources.id.llDepartment);
        checkOutDetailsLayout = (LinearLayout) findViewById(AppResources.id.llNotes);
        bottomLayout = (LinearLayout) findViewById(AppResources.id.llReset);
        ImageView selectUserIcon = (ImageView) findViewById(AppResources.id.select_user_icon_iv);
        TextView selectUserLabel = (TextView) findViewById(AppResources.id.select_user_icon_tv);
        btnCheckIn = (Button) findViewById(AppResources.id.btnCheckIn);
        bCheckOut = (Button) findViewById(AppResources.id.btnCheckOut);
        tv_timer = (TextView) findViewById(AppResources.id.tvTimer);
        tv_tap_title = (TextView) findViewById(AppResources.id.tvLastCheckedInTime);
        tv_tap_subtitle = (TextView) findViewById(AppResources.id.tvLastCheckedInProjectName);
        LinearLayout selectUserRow = (LinearLayout) findViewById(AppResources.id.llSelectUser);
        selectProjectRow = (LinearLayout) findViewById(AppResources.id.llSelectProject);
        tvType = (TextView) findViewById(AppResources.id.tvSelectProject);
        tvSelectUser = (TextView) findViewById(AppResources.id.tvSelectUser);
        lastEventTitleText = (TextView) findViewById(AppResources.id.tvLastEventTitle);
        kioskLastEventTimeText = (TextView) findViewById(AppResources.id.tvKioskLastEventTime);
        departmentNameText = (TextView) findViewById(AppResources.id.tvDepartmentName);
        beaconScanningText = (TextView) findViewById(AppResources.id.tvBeaconScanning);
        btnAddAnother = (Button) findViewById(AppResources.id.tvAddAnother);
        CardButton retryButton = (CardButton) findViewById(AppResources.id.bRetry);
        notesInput = (EditText) findViewById(AppResources.id.etNotes);
        specialFieldInput = (ListenerEditText) findViewById(AppResources.id.etSpecialField);
        specialFieldLayout = (LinearLayout) findViewById(AppResources.id.llSpecialField);
        checkStatusIcon = (ImageView) findViewById(AppResources.id.ivClear);
        ivClearSpecialField = (ImageView) findViewById(AppResources.id.ivClearSpecialField);
        contentLayout2 = (LinearLayout) findViewById(AppResources.id.mnav_time_layout);
        normalTimeLayout = (LinearLayout) findViewById(AppResources.id.normal_time_layout);
        orderNumberText = (TextView) findViewById(AppResources.id.tvSelectOrderNumber);
        checkInTimeText = (TextView) findViewById(AppResources.id.tvSelectSvc);
        checkOutTimeText = (TextView) findViewById(AppResources.id.tvSelectTurbo);
        checkInLayout = (LinearLayout) findViewById(AppResources.id.llSelectOrderNumber);
        checkOutLayout = (LinearLayout) findViewById(AppResources.id.llSelectSvc);
        turboLayout = (LinearLayout) findViewById(AppResources.id.llSelectTurbo);
        checkInOrderNumberText = (TextView) findViewById(AppResources.id.tvCheckInOrderNumber);
        checkInSvcText = (TextView) findViewById(AppResources.id.tvCheckInSvc);
        checkInTurboText = (TextView) findViewById(AppResources.id.tvCheckInTurbo);
        checkedOutPanel = (RelativeLayout) findViewById(AppResources.id.rlServiceCheckInHeader);
        checkOutTimeText2 = (TextView) findViewById(AppResources.id.tvServiceLastCheckedInTime);
        iv_icon = (ImageView) findViewById(AppResources.id.btn_qr_checkin);
        tv_error_icon = (TextView) findViewById(AppResources.id.tv_qr_location);

        // The timer shows hours:minutes:seconds.
        tv_timer.setText("0:00:00");
        btnCheckIn.setVisibility(VISIBLE);
        selectUserRow.setOnClickListener(this);
        selectProjectRow.setOnClickListener(this);
        btnCheckIn.setOnClickListener(this);
        bCheckOut.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        checkOutLayout2.setOnClickListener(this);
        selectUserLabel.setOnClickListener(this);
        selectUserIcon.setOnClickListener(this);
        checkStatusIcon.setOnClickListener(this);
        ivClearSpecialField.setOnClickListener(this);
        btnAddAnother.setOnClickListener(this);
        checkInLayout.setOnClickListener(this);
        checkOutLayout.setOnClickListener(this);
        turboLayout.setOnClickListener(this);
        iv_icon.setOnClickListener(this);

        setupViews();
    }


    private void refreshCheckInState() {
        // The beacon scan starts only for a kiosk user, and then only in kiosk use, with
        // hideClockInAnyway, or when a beacon is optional.
        if (isKioskUser && (isKiosk || hideClockInAnyway || beaconOptional)) {
            startBeaconScan();
        }
    }

    private void markDirtyAndReload() {
        isSpecialFieldFocused = true;
        resetNormalAttendance();
    }

    private void validateCheckIn() {
        if (hasExtraFields) {
            // Selectors count as unset while they show the placeholder text, compared
            // case-insensitively. With extra fields, the first unset one (order number, then SVC,
            // then turbo) opens its chooser and check-in stops there.
            if (orderNumberText.getText().toString().equalsIgnoreCase(getContext().getString(AppResources.string.time_select))) {
                loadOptions("orderNumber");
                return;
            } else if (checkInTimeText.getText().toString().equalsIgnoreCase(getContext().getString(AppResources.string.time_select))) {
                loadOptions("svc");
                return;
            } else if (checkOutTimeText.getText().toString().equalsIgnoreCase(getContext().getString(AppResources.string.time_select))) {
                loadOptions("turbo");
                return;
            }
        } else if (projectsEnabled && tvType.getText().toString().equalsIgnoreCase(getContext().getString(AppResources.string.select_a_type))) {
            loadProjectsThrottled();
            return;
        }

        // While the special field is focused and holds text, the field is not yet committed.
        // checkOutPending is set and a back key is sent to the field's pre-IME handler, and this
        // call ends without checking in.
        if (isSpecialFieldFocused && !specialFieldInput.getText().toString().trim().isEmpty()) {
            checkOutPending = true;
            specialFieldInput.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return;
        }

        dismissKeyboard();
        checkInPolicyRoute();
    }

    private void checkInPolicyRoute() {
        // Only "general" and "strict" add a QR scan before check-in. Any other value, including
        // null and the default "none", checks in directly.
        if (attendanceInQrConfig != null && (attendanceInQrConfig.equals("general") || attendanceInQrConfig.equals("strict"))) {
            checkPermissionsAndScanQr(true);
        } else {
            performCheckIn();
        }
    }

    private void validateCheckOut() {
        dismissKeyboard();
        // Check-out uses its own QR setting, with the same rule as check-in.
        if (attendanceOutQrConfig != null && (attendanceOutQrConfig.equals("general") || attendanceOutQrConfig.equals("strict"))) {
            checkPermissionsAndScanQr(false);
        } else {
            checkOutNow();
        }
    }

    /**
     * Every check-out starts with the verification and confirmation flags cleared, so no earlier
     * attempt's result carries over.
     */
    private void checkOutNow() {
        isCheckOutAction = true;
        verificationDone = false;
        confirmationDone = false;

        // While an automatic check-out is pending, the user sees an alert instead of a check-out.
        if (!autoCheckOutPending) {
            attemptCheckInOrOut(false);
        } else {
            showAutoCheckoutAlert(
                    getContext().getString(AppResources.string.not_checked_out),
                    getContext().getString(AppResources.string.auto_checkout_msg),
                    false
            );
        }
    }

    /**
     * Clears the last-event texts, the type and the three time selectors, and stops the timer.
     */
    private void resetSelections() {
        tv_tap_title.setText("");
        checkOutTimeText2.setText("");
        tvType.setText(AppResources.string.select_a_type);
        resetTimeSelectTexts();
        selected_type = null;
        stopTimer();
    }

    /**
     * Kiosk mode always has a type, the general one. Elsewhere the type is cleared and the
     * placeholder is shown so the user must pick one.
     */
    private void resetTypeSelection() {
        if (isKioskMode) {
            selected_type = getContext().getString(AppResources.string.general_type);
            tvType.setText(getContext().getString(AppResources.string.general_type));
        } else {
            tvType.setText(AppResources.string.select_a_type);
            selected_type = null;
        }
    }

    private void startQrScan() {

        // Both permissions missing gives one combined dialog; otherwise each missing permission
        // gets its own dialog. The scanner opens only when camera and storage are both granted.
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .setStoragePermission(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setStoragePermission(true)
                    .build()
                    .showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.nugget_creation_storage_perm_message));
        } else {
            Intent intent = new Intent(getContext(), BarCodeActivity.class);
            intent.putExtra("pageTitle", "Scan the QR to Check-In");
            // 502 is the request code the scan result comes back with.
            getActivity().startActivityForResult(intent, 502);
        }
    }

    private void reloadState() {
        initView();
    }


    private void loadProjectsThrottled() {
        // Repeat calls within 2000 ms are ignored. Example: calls at 0 ms and 1500 ms load once; a
        // call at 2100 ms loads again. The time is stored after loadProjects is called.
        if (System.currentTimeMillis() - lastActionTime < 2000) {
            return;
        }
        loadProjects(true);
        lastActionTime = System.currentTimeMillis();
    }

    private void launchUserSearch() {
        userSearchOpened = true;
        // Offline without offline search allowed, the user gets a toast, but the search screen
        // still opens.
        if (!offlineUserSearchAllowed && !NetworkUtils.isNetworkConnected(getContext())) {
            showToast(getContext().getString(AppResources.string.please_connect_try_again));
        }
        Intent userSearchIntent = new Intent(getContext(), UserSearchActivity.class);
        userSearchIntent.putExtra("singleSelect", true);
        userSearchIntent.putExtra("isKiosk", true);
        // 121 is the request code the picked user comes back with.
        getActivity().startActivityForResult(userSearchIntent, 121);
    }

    private void clearError() {
        handleClickDebounced((TextView) null);
    }

    /**
     * In kiosk or select-user mode, history needs a chosen user and otherwise shows an info alert.
     * Other modes use the stored user, and do nothing if it is null. Nothing happens without a
     * listener.
     */
    private void viewHistory() {
        if (listener != null) {
            if (isKioskMode) {
                if (selectedUser != null) {
                    listener.onViewHistoryClicked(selectedUser, historyAllowed, projectsEnabled, sourceKey);
                } else {
                    showInfoAlert(getContext().getString(AppResources.string.select_user_to_view_attendance));
                }
            } else if (selectUserEnabled) {
                if (selectedUser != null) {
                    listener.onViewHistoryClicked(selectedUser, historyAllowed, projectsEnabled, sourceKey);
                } else {
                    showInfoAlert(getContext().getString(AppResources.string.select_user_to_view_attendance));
                }
            } else {
                User user = DataUtils.getUser(getContext());
                if (user != null) {
                    listener.onViewHistoryClicked(user, historyAllowed, projectsEnabled, sourceKey);
                }
            }
        }
    }

    private void registerLocationReceiver() {
        // Registered at most once, so repeated calls do not stack receivers. It redraws the
        // location layout whenever the location providers change.
        if (attendanceReceiver == null) {
            attendanceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        showLocationLayout(AttendanceView.this);
                    }
                }
            };
            getContext().registerReceiver(attendanceReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    /**
     * Does nothing if the query was never set; the same holds for the other detach methods.
     */
    private void detachFieldListener() {
        if (eventQuery != null) {
            eventQuery.removeEventListener(attendanceHistoryListener);
        }
    }

    /**
     * Passing null removes every pending runnable and message on this handler.
     */
    private void cancelPendingCallbacks() {
        if (checkInHandler != null) {
            checkInHandler.removeCallbacksAndMessages(null);
        }
    }

    private void detachDataListener() {
        if (attendanceCacheQuery != null) {
            attendanceCacheQuery.removeEventListener(attendanceEventListener);
        }
    }

    private void clearProjectPref() {
        SharePrefUtils.remove(getContext(), "project");
    }

    private void initView(Context context, AttributeSet attrs) {
        // The hosting context must implement AttendanceViewListener; any other context makes
        // construction fail with a RuntimeException.
        if (getContext() instanceof AttendanceViewListener) {
            listener = (AttendanceViewListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement AttendanceViewListener");
        }
        setBackgroundColor(Color.parseColor("#FFFFFF"));

        initView();
    }

    private void detachGroupListener() {
        if (accuracyQuery != null) {
            accuracyQuery.removeEventListener(lastCheckInListener);
        }
    }

    /**
     * keepSynced(true) makes the Firebase client keep this node's data current locally even with
     * no listener attached. The organisation comes from the given user, but the child key is the
     * signed-in user's uid.
     */
    private void keepAttendanceCacheSynced(User user) {
        Helper.clientOrgRef(getContext())
                .child(user.getOrganization())
                .child("attendanceCacheData")
                .child(Helper.getUserUid(getContext()))
                .keepSynced(true);
    }

    private void detachSecondaryListener() {
        if (assignedProjectsQuery != null) {
            assignedProjectsQuery.removeEventListener(usersChildListener);
        }
    }

    /**
     * The task's result must be a User. Extra fields swap the normal time layout for the
     * order/SVC/turbo layout. Kiosk mode fills the kiosk panel, and other users get the normal
     * attendance view.
     */
    private void onUserLoaded(Task task) {
        currentUser = (User) task.getResult();

        if (hasExtraFields) {
            contentLayout2.setVisibility(View.VISIBLE);
            normalTimeLayout.setVisibility(GONE);
        }

        // The attendance cache node is kept synced only when projects are enabled.
        if (projectsEnabled) {
            keepAttendanceCacheSynced(currentUser);
        }

        if (isKioskMode && hasExtraFields) {
            contentLayout2.setVisibility(View.VISIBLE);
            normalTimeLayout.setVisibility(GONE);
            setKioskAttendance(task);
            hideLoadingAndContent();
        } else if (isKioskMode) {
            hideSpecialFieldAndAddAnother();
            setKioskAttendance(task);
            hideLoadingAndContent();
        } else {
            setNormalAttendance((User) task.getResult());
        }

    }


    /**
     * Passing null removes every pending runnable and message on this handler.
     */
    private void cancelDelayedCallbacks() {
        if (checkOutHandler != null) {
            checkOutHandler.removeCallbacksAndMessages(null);
        }
    }


    private void loadOptions(String type) {
        // Turbo options are read from the already chosen service code rather than fetched. So only
        // order numbers and SVC codes open the fetching dialog, arm the 10 s timeout and get a
        // fresh cancellation token.
        if (!type.equalsIgnoreCase("turbo")) {
            // SVC codes depend on the chosen order, so asking for them while the order number
            // still shows the placeholder does nothing.
            if (type.equalsIgnoreCase("svc") && orderNumberText.getText().toString().equals(getContext().getString(AppResources.string.time_select))) {
                return;
            }
            showFetchingTypesDialog();
            // Only one timeout may be pending at a time; an earlier one is discarded before the
            // new one is armed.
            if (projectsTimeOutHandler != null) {
                projectsTimeOutHandler.removeCallbacksAndMessages(null);
                projectsTimeOutHandler = null;
            }
            projectsTimeOutHandler = new ProjectsTimeOutHandler(this);
            projectsTimeOutHandler.sendMessageDelayed(new Message(), 10000);

            if (cancellationSource != null) {
                cancellationSource = null;
            }
            // Each request gets its own token source, so a timeout cancels only the latest
            // request.
            cancellationSource = new CancellationTokenSource();
        }

        // Turbo options need both an order number and an SVC code selected first
        boolean shouldLoad = !type.equalsIgnoreCase("turbo") || (!orderNumberText.getText().toString().equals(getContext().getString(AppResources.string.time_select)) && !checkInTimeText.getText().toString().equals(getContext().getString(AppResources.string.time_select)));

        if (shouldLoad) {
            if (type.equalsIgnoreCase("orderNumber")) {
                MsNavFbHelper.getServiceOrders(getContext(), isKioskMode, cancellationSource.getToken()).continueWith(new Continuation<ArrayList<ServiceOrders>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<ServiceOrders>> task) throws Exception {
                        // A reply has arrived, so drop the pending timeout message; otherwise the
                        // server error would still appear 10 s after a good result.
                        AttendanceView.getProjectsTimeOutHandler(AttendanceView.this).removeCallbacksAndMessages(null);
                        resetBeaconScan(AttendanceView.this);
                        // A cancelled task (for example, cancelled by the timeout, which has
                        // already shown its error) or a failed task ends here with nothing more
                        // shown.
                        if (task.isCancelled() || task.isFaulted()) {
                            return null;
                        } else {
                            orderNumberList = task.getResult();
                            // An empty result shows an error instead of an empty chooser.
                            if (orderNumberList.isEmpty()) {
                                showErrorMessage(AttendanceView.this, "No service numbers");
                                return null;
                            }
                            handleProjectList(AttendanceView.this, orderNumberList);

                            // The chooser gets its own copy of the list, so later changes to
                            // orderNumberList do not change what it shows.
                            ArrayList serviceList = new ArrayList(orderNumberList);
                            showBeaconList(AttendanceView.this, serviceList, type);
                            return null;
                        }
                    }
                });
            } else if (type.equalsIgnoreCase("svc")) {
                // SVC codes are looked up by the chosen order's ID. With no order, or a null or
                // empty ID, only a toast is shown.
                if (serviceOrders != null && serviceOrders.getID() != null && !serviceOrders.getID().isEmpty()) {
                    MsNavFbHelper.getServiceCodes(getContext(), serviceOrders.getID(), isKioskMode, cancellationSource.getToken()).continueWith(new Continuation<ArrayList<ServiceCode>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<ServiceCode>> task) throws Exception {
                            AttendanceView.getProjectsTimeOutHandler(AttendanceView.this).removeCallbacksAndMessages(null);
                            resetBeaconScan(AttendanceView.this);
                            if (task.isCancelled() || task.isFaulted()) {
                                return null;
                            } else {
                                serviceCodeList = task.getResult();
                                if (serviceCodeList.isEmpty()) {
                                    showErrorMessage(AttendanceView.this, "No SVC codes");
                                    return null;
                                }
                                ArrayList serviceList = new ArrayList(serviceCodeList);
                                showBeaconList(AttendanceView.this, serviceList, type);
                                return null;
                            }
                        }
                    });
                } else {
                    showToast("No SVC codes");
                }
            } else if (type.equalsIgnoreCase("turbo")) {
                // A null or empty list of turbo charge types gives the same "No TurboChargers"
                // toast as having no service code.
                if (serviceCode != null && serviceCode.getTurboChargeTypes() != null) {
                    ArrayList turboList = new ArrayList();
                    turboList.addAll(serviceCode.getTurboChargeTypes());
                    if (turboList.isEmpty()) {
                        showToast("No TurboChargers");
                        return;
                    }

                    showSelectionDialog(turboList, type);

                    return;
                }
                showToast("No TurboChargers");
            }
        }
    }


    private void resetTimeSelectTexts() {
        orderNumberText.setText(getContext().getString(AppResources.string.time_select));
        checkInTimeText.setText(getContext().getString(AppResources.string.time_select));
        checkOutTimeText.setText(getContext().getString(AppResources.string.time_select));
    }

    /**
     * In kiosk mode a check-in needs a chosen user, unless onlineOnlyMode is set. A missing type
     * falls back to the general type.
     */
    private void attemptCheckInOrOut(boolean isCheckInAction) {
        if (isCheckInAction) {
            if (isKioskMode && !onlineOnlyMode && selectedUser == null) {
                showToast(getContext().getString(AppResources.string.select_user));
                return;
            }

            if (selected_type == null) {
                selected_type = getContext().getString(AppResources.string.general_type);
            }

            // With a connection the action always runs. Offline, it runs only when offline use is
            // allowed and onlineOnlyMode is off; otherwise an alert explains why it could not run.
            if (NetworkUtils.isConnected(getContext())) {
                runCheckAction(true);
            } else if (isOfflineAllowed && !onlineOnlyMode) {
                runCheckAction(true);
            } else {
                showCheckAlertDialog(
                        getContext().getString(AppResources.string.checkin_unable_title),
                        getContext().getString(AppResources.string.checkin_unable_msg),
                        true
                );
            }

        } else {
            // Check-out follows the same connection rule but needs no user or type.
            if (NetworkUtils.isConnected(getContext())) {
                runCheckAction(false);
            } else if (isOfflineAllowed && !onlineOnlyMode) {
                runCheckAction(false);
            } else {
                showCheckAlertDialog(
                        getContext().getString(AppResources.string.unable_checkout_title),
                        getContext().getString(AppResources.string.unable_checkout_msg),
                        false
                );
            }
        }
    }


    /**
     * Clears the flag and the pending tick runnable so the timer stops updating, and shows zero
     * time again.
     */
    private void stopTimer() {
        timerRunning = false;
        tv_timer.setText("0:00:00");
        if (m_handler != null) {
            m_handler.removeCallbacks(updateRemainingElapsedTime);
        }
    }

    /**
     * Callbacks the hosting context must provide; initView enforces this.
     */
    public interface AttendanceViewListener {

        void onCheckInClicked(Context context, AttendanceCameraCallback attendanceCameraCallback);

        void onCheckOutClicked(Context context, AttendanceCameraCallback attendanceCameraCallback);

        void onViewHistoryClicked(User user, boolean z, boolean z2, String str);

        void onLivenessCheckClicked(Context context, boolean z, boolean z2, int i, AttendanceCameraCallback attendanceCameraCallback);

        String getApiKey();
    }

}
