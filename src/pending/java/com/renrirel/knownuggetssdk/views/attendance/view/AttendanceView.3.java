package com.renrirel.knownuggetssdk.views.attendance.view;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.bus.events.AttendanceGeoActivityEvent;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import app.geocoding.AddressResolveTask;
import app.attendance.ml.AttendanceMLHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Attendance screen that checks the user in and out with a location fix, optional face
 * verification before either step, a kiosk mode where an operator picks the user, and beacon-based
 * micro-location messages.
 */
public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback {
    private static final String TAG = "AttendanceView";
    /**
     * Milliseconds (15 s) a check-in may wait for a location before CheckInTimeOutHandler
     * re-enables the button and stops location updates. The check-out constant works the same way.
     */
    private static final long AUTO_CK_IN_DURATION = 15000;
    private static final long AUTO_CK_OUT_DURATION = 15000;
    private static final String KIOSK_KEY = "kiosk";
    private static final String IS_KIOSK_KEY = "isKiosk";
    private static final String KIOSK_USER_KEY = "kioskUser";
    private static final String MODE_BOTH = "both";
    private static final String MODE_DEFAULT = "default";

    private LinearLayout notesLayout;
    private String lastEventDepartment;
    private EditText notesInput;
    private ListenerEditText specialFieldInput;
    private ImageView checkStatusIcon;
    private LinearLayout projectInputLayout;
    private LinearLayout orderInputLayout;
    private BroadcastReceiver attendanceReceiver;
    private LinearLayout turboInputLayout;
    private AddressResolveTask pendingTask;
    private String checkInEventKey;
    private boolean isNewEntryMode;
    private String lastEventProject;
    private CheckInTimeOutHandler checkInTimeOutHandler;
    private CheckOutTimeOutHandler checkOutTimeOutHandler;
    private MyCountDownTimer countDownTimer;
    private KBeacon beacon;
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private TextView kioskUserText;
    private CancellationTokenSource cancellationSource;
    private boolean useAttendanceCache;
    private boolean isTurboEnabled;
    private TextView infoText;
    private Button checkInButton;
    private Button checkOutButton;
    private String projectId;
    private Button addAnotherButton;
    private Project selectedProject;
    private TextView checkedInSpecialFieldText;
    private TextView titleText;
    private Query attendanceEventQuery;
    private TextView checkedInProjectText;
    private TextView checkedInTimeText;
    private Query attendanceCacheQuery;
    private TextView checkedInTurboText;
    private TextView headerText;
    private Query kioskLastEventQuery;
    private TextView subtitleText;
    private TextView selectUserText;
    private LinearLayout checkInPanel;
    private LinearLayout contentLayout;
    private ServiceOrders selectedServiceOrder;
    private LinearLayout buttonLayout;
    private ServiceCode selectedServiceCode;
    private LinearLayout bottomLayout;
    private ProgressDialog progressDialog;
    private TextView qrCheckInMessageText;
    private LinearLayout specialFieldLayout;
    private RelativeLayout userSelectLayout;
    private RelativeLayout checkInStatusLayout;
    private User selectedUser;
    private RelativeLayout checkedInHeaderLayout;
    private User currentUser;
    private RelativeLayout notesDisplayLayout;
    private RelativeLayout checkedInDetailsLayout;
    private TextView nameText;
    private AttendancePresenterContract presenter;
    private TextView lastEventTimeText;
    private DatabaseReference attendanceRef;
    private TextView checkOutTimeText;
    private TextView departmentText;
    private TextView errorText;
    private LinearLayout loadingLayout;
    private LinearLayout permissionLayout;
    private String kioskUserDepartment;
    private boolean isViewReady;
    private String lastEventKey = "";
    private long checkInTime = 0L;
    private Handler timerHandler = new Handler();
    private ArrayList beaconsFound = new ArrayList<>();
    private ArrayList beaconList = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private List attendanceEventList = new ArrayList<>();
    private boolean devOptCheckRequired = false;
    private boolean isCheckedIn = false;
    private boolean checkOutInProgress = false;
    private boolean clockInInProgress = false;
    private boolean showUserSelect = false;
    private boolean autoCheckPending = false;
    private boolean isKioskUser = false;
    private boolean useCurrentTimeForCheckIn = false;
    private KBeacon activeBeacon = null;
    private Handler kioskHandler = new Handler();
    private String attendanceMode = MODE_DEFAULT;
    private boolean isKiosk = false;
    private String selectedTypeKey = "";
    private HashMap extraMap = new HashMap<>();
    private int checkInAttempts = 0;
    private int checkOutAttempts = 0;
    private String locationStatus = "none";
    private long lastCheckInClick = 0L;
    private long lastCheckOutClick = 0L;
    ArrayList orderNumberList = new ArrayList<>();
    ArrayList eventsList = new ArrayList<>();
    private boolean geoCheckOverridden = false;
    private boolean disableGps = false;
    private String configUrl = "";
    private boolean facialCheck = false;
    private boolean isFacialFailed = false;

    /**
     * Fires when the projects could not be loaded in time: reports the error and cancels the pending request.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        /**
         * Holds the view weakly so a delayed message cannot keep a detached view alive. If the
         * view has been collected, the message does nothing.
         */
        private WeakReference weakReference;

        ProjectsTimeOutHandler(AttendanceView attendanceView) {
            weakReference = new WeakReference(attendanceView);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceView attendanceView = (AttendanceView) weakReference.get();
            if (attendanceView != null) {
                AttendanceView.accessResetProjectsLoading(attendanceView);
                AttendanceView.accessShowErrorMessage(attendanceView, attendanceView.getContext().getString(AppResources.string.couldnot_reach_server_msg));
                // The source can be null, in which case nothing is cancelled.
                CancellationTokenSource tokenSource = AttendanceView.accessCancellationSource(attendanceView);
                if (tokenSource != null) {
                    tokenSource.cancel();
                }
            }
        }
    }

    /**
     * Fires when no location arrived in time for a check-in.
     */
    private static class CheckInTimeOutHandler extends Handler {
        private WeakReference weakReference;

        CheckInTimeOutHandler(AttendanceView attendanceView) {
            weakReference = new WeakReference(attendanceView);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceView attendanceView = (AttendanceView) weakReference.get();
            // The timeout may fire after the location has already arrived. The pending check makes
            // it a no-op then, so the button and location updates are left alone.
            if (attendanceView != null && AttendanceView.accessIsCheckInPending(attendanceView)) {
                AttendanceView.accessHideCheckInProgress(attendanceView);
                AttendanceView.accessCheckInButton(attendanceView).setEnabled(true);
                // Stops location updates so a fix arriving after the timeout no longer reaches the
                // check-in listener.
                LocationHelper.getInstance().removeLocationUpdate();
            }
        }
    }

    /**
     * Fires when no location arrived in time for a check-out.
     */
    private static class CheckOutTimeOutHandler extends Handler {
        private WeakReference weakReference;

        CheckOutTimeOutHandler(AttendanceView attendanceView) {
            weakReference = new WeakReference(attendanceView);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceView attendanceView = (AttendanceView) weakReference.get();
            if (attendanceView != null && AttendanceView.accessIsCheckOutPending(attendanceView)) {
                AttendanceView.accessHideCheckOutProgress(attendanceView);
                AttendanceView.accessCheckOutButton(attendanceView).setEnabled(true);
                LocationHelper.getInstance().removeLocationUpdate();
            }
        }
    }

    /**
     * Shows the remaining whole seconds on the given TextView. onFinish does nothing, so whoever
     * starts the timer handles what happens at zero.
     */
    public class MyCountDownTimer extends CountDownTimer {

        long totalMillis;
        TextView countdownText;

        public MyCountDownTimer(long millis, long countDownInterval, TextView textView) {
            super(millis, countDownInterval);
            totalMillis = millis;
            countdownText = textView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 14 999 ms left shows "14 sec".
            int secsLeft = (int) (millisUntilFinished / 1000);
            if (secsLeft >= 0)
                countdownText.setText(getContext().getString(AppResources.string.dialog_dismiss_in) + " " + secsLeft + " sec ");
        }

        @Override
        public void onFinish() {
        }

    }

    private void setAttendanceEventListenerQuery(User user) {
        // Only the newest cache entry by createdAt is watched. keepSynced keeps that path mirrored
        // locally.
        attendanceEventQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization()).child("attendanceCacheData")
                .child(user.getKey()).orderByChild("createdAt").limitToLast(1);
        attendanceEventQuery.keepSynced(true);
        // Removing the listener before adding it means calling this again for the same query does
        // not attach it twice.
        attendanceEventQuery.removeEventListener(attendanceEventListener);
        attendanceEventQuery.addValueEventListener(attendanceEventListener);
    }

    private void setDepartment(String department) {
        // Empty departments show as "---" instead of a blank field.
        if (department.isEmpty()) {
            departmentText.setText("---");
            return;
        }
        departmentText.setText(department);
    }

    private void setKioskAttendance(Task<User> task) {
        kioskUserDepartment = task.getResult().getDepartment();
        updateKioskView();
    }

    private void setKioskAttendanceLastEventData(AttendanceEvent event) {
        // Goes through the string form, so a value that is not a plain number throws
        // NumberFormatException.
        long createdAt = Long.parseLong(String.valueOf(event.getCreatedAt()));
        // The lowercase markers are upper-cased, e.g. "... 02:30 pm" becomes "... 02:30 PM".
        String time = DateFormat.format("MMM dd hh:mm aaa", new Date(createdAt)).toString().replace("am", "AM")
                .replace("pm", "PM");
        lastEventTimeText.setText(time);
        if (event.getDepartment().isEmpty()) {
            departmentText.setText("---");
        } else {
            departmentText.setText(event.getDepartment());
        }
        lastEventProject = event.getProject();
        lastEventDepartment = event.getDepartment();
    }

    private void setKioskLastAttendanceEvent(User user) {
        // Stops the previous user's elapsed-time updates before the kiosk user's last event is
        // loaded.
        timerHandler.removeCallbacks(elapsedTimeRunnable);
        kioskLastEventQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization()).child("attendanceEvents")
                .child(selectedUser.getKey()).orderByChild("createdAt").limitToLast(1);
        kioskLastEventQuery.keepSynced(true);
        showKioskProgress();
        // The 10 s timeout is posted before the listener is added, so it covers the wait for the
        // first callback.
        kioskHandler.postDelayed(kioskTimeoutRunnable, 10000L);
        kioskLastEventQuery.addValueEventListener(kioskLastEventListener);
    }

    private void setKioskUserDetailinExtraMap(User user) {
        // With a null map the kiosk details are silently not recorded.
        if (extraMap != null) {
            extraMap.put(IS_KIOSK_KEY, Boolean.TRUE);
            extraMap.put(KIOSK_USER_KEY, user);
            extraMap.put(KIOSK_KEY, getKioskPropertyMap());
        }
    }

    private void setNormalAttendance(User user) {
        resetViews();
        setNormalAttendanceInitialViewStates(user);
        bindUserDetails();
        initProjectSelection();
        initTurboField();
        initDepartment();
        // A new entry clears every input and returns without attaching the event listener. The
        // screen stays in its fresh check-in state instead of being refilled from the last event.
        if (isNewEntryMode) {
            hideAddAnother();
            resetCheckInFields();
            resetServiceFields();
            clearNotes();
            clearSpecialField();
            resetProjectSelection();
            resetField("orderNumber");
            return;
        }
        setNormalAttendanceEventListener(user);
    }

    private void setNormalAttendanceCheckInTime(AttendanceEvent event) {
        // One-shot flag: the first event after it is set gets the current time, and the flag is
        // cleared.
        if (useCurrentTimeForCheckIn) {
            checkInTime = Calendar.getInstance().getTimeInMillis();
            useCurrentTimeForCheckIn = false;
            return;
        }
        checkInTime = event.getCreatedAt();
    }

    private void setNormalAttendanceEventListener(User user) {
        if (useAttendanceCache) {
            setAttendanceCacheEventListenerQuery(user);
            return;
        }
        setAttendanceEventListenerQuery(user);
    }

    private void setNormalAttendanceInitialViewStates(User user) {
        userSelectLayout.setVisibility(View.GONE);
        if (showUserSelect) {
            userSelectLayout.setVisibility(View.VISIBLE);
        }
        checkInStatusLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space these layouts take while they are hidden.
        checkedInHeaderLayout.setVisibility(View.INVISIBLE);
        checkedInDetailsLayout.setVisibility(View.INVISIBLE);
        notesDisplayLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void setNormalAttendanceViewStatesAfterCheckedIn(AttendanceEvent event) {
        checkInPanel.setVisibility(View.INVISIBLE);
        checkedInTimeText.setVisibility(View.VISIBLE);
        checkedInSpecialFieldText.setVisibility(View.VISIBLE);
        checkedInProjectText.setVisibility(View.VISIBLE);
        checkedInTurboText.setVisibility(View.VISIBLE);
        checkInButton.setVisibility(View.GONE);
        checkOutButton.setVisibility(View.VISIBLE);
        checkOutButton.setEnabled(true);
        checkedInHeaderLayout.setVisibility(View.VISIBLE);
        checkedInDetailsLayout.setVisibility(View.VISIBLE);
        projectInputLayout.setVisibility(View.INVISIBLE);
        orderInputLayout.setVisibility(View.INVISIBLE);
        turboInputLayout.setVisibility(View.INVISIBLE);
        checkedInSpecialFieldText.setText(event.getSpecialField());
        checkedInProjectText.setText(event.getProject());
        checkedInTurboText.setText(event.getTurboCharger());
        // Both branches hide the notes display. Only the input's state differs: INVISIBLE keeps
        // its space when the notes are empty, GONE removes it otherwise.
        if (event.getNotes().isEmpty()) {
            notesDisplayLayout.setVisibility(View.GONE);
            notesLayout.setVisibility(View.INVISIBLE);
            return;
        }
        notesDisplayLayout.setVisibility(View.GONE);
        notesLayout.setVisibility(View.GONE);
    }

    private void setNotesInNotesInputField(AttendanceEvent event) {
        if (event.getNotes() != null && !event.getNotes().isEmpty()) {
            notesInput.setText(event.getNotes());
            return;
        }
        notesInput.setText("");
    }

    private void setQrCheckInMessageAfterCheckout(String placeName) {
        // The message is shown only for a non-empty place name, but the QR layout is updated in
        // every case.
        if (qrCheckInMessageText != null && placeName != null && !placeName.isEmpty()) {
            qrCheckInMessageText.setVisibility(View.VISIBLE);
            qrCheckInMessageText.setText(getContext().getString(AppResources.string.your_checkin_at_qr_loc) + " " + placeName);
        }
        updateQrMessageLayout();
    }

    private void setSpecialFieldInputField(AttendanceEvent event) {
        if (event.getSpecialField() != null && !event.getSpecialField().isEmpty()) {
            specialFieldInput.setText(event.getSpecialField());
            return;
        }
        specialFieldInput.setText("");
    }

    private void setTurboAttendanceCheckIn(AttendanceEvent event) {
        if (isTurboEnabled) {
            checkedInTurboText.setText(event.getTurboCharger());
        }
    }

    /**
     * Static accessors let the static handler classes and anonymous callbacks reach private state
     * and methods of a given view.
     */
    static boolean accessIsKiosk(AttendanceView view) {
        return view.isKiosk;
    }

    static void accessSetSelectedTypeKey(AttendanceView view, String selectedTypeKey) {
        view.selectedTypeKey = selectedTypeKey;
    }

    static void accessUpdateSelection(AttendanceView view, String value) {
        view.updateSelection(value);
    }

    static ArrayList accessBeaconsFound(AttendanceView view) {
        return view.beaconsFound;
    }

    static void accessSetServiceOrder(AttendanceView view, ServiceOrders serviceOrder) {
        view.selectedServiceOrder = serviceOrder;
    }

    static void accessRefreshView(AttendanceView view) {
        view.refreshView();
    }

    static MyCountDownTimer accessCountDownTimer(AttendanceView view) {
        return view.countDownTimer;
    }

    static void accessSetServiceCode(AttendanceView view, ServiceCode serviceCode) {
        view.selectedServiceCode = serviceCode;
    }

    static void accessUpdateCheckState(AttendanceView view, boolean value) {
        view.updateCheckState(value);
    }

    static KBeacon accessBeacon(AttendanceView view) {
        return view.beacon;
    }

    static void accessSetCheckedIn(AttendanceView view, boolean isCheckedIn) {
        view.isCheckedIn = isCheckedIn;
    }

    static void accessResetState(AttendanceView view) {
        view.resetState();
    }

    static ProjectsTimeOutHandler accessProjectsTimeOutHandler(AttendanceView view) {
        return view.projectsTimeOutHandler;
    }

    static void accessSetSelectedUser(AttendanceView view, User selectedUser) {
        view.selectedUser = selectedUser;
    }

    static Task accessCreateAttendanceTask(AttendanceView view, boolean value) {
        return view.createAttendanceTask(value);
    }

    static TextView accessKioskUserText(AttendanceView view) {
        return view.kioskUserText;
    }

    static void accessSetCheckInAttempts(AttendanceView view, int checkInAttempts) {
        view.checkInAttempts = checkInAttempts;
    }

    static void accessUpdateUi(AttendanceView view) {
        view.updateUi();
    }

    static ArrayList accessBeaconList(AttendanceView view) {
        return view.beaconList;
    }

    static void accessSetCheckOutAttempts(AttendanceView view, int checkOutAttempts) {
        view.checkOutAttempts = checkOutAttempts;
    }

    static void accessShowMessage(AttendanceView view, String message) {
        view.showMessage(message);
    }

    public void callCheckIn(byte[] imageBytes) {
        // Static flag shared across views, consumed by the next check-in or check-out call.
        if (ShiftAttendanceView.livenessOverride) {
            ShiftAttendanceView.livenessOverride = false;
        }
        // Order matters: face verification runs first (check-in in "both" or "default" mode), then
        // the configured ML match, and only then a direct check-in.
        if (facialCheck && !isFacialFailed && (attendanceMode.equalsIgnoreCase(MODE_BOTH) || attendanceMode.equalsIgnoreCase(MODE_DEFAULT))) {
            verifyFace(imageBytes, true);
            isFacialFailed = false;
            return;
        }
        String url = configUrl;
        if (url != null && !url.isEmpty()) {
            // imageBytes must be non-null on this path, since its length is read. A null bitmap
            // results if the bytes do not decode.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            new AttendanceMLHelper().verify(getContext(), bitmap, configUrl, new CheckInFaceMatchCallback(this, imageBytes));
            return;
        }
        doCheckIn(imageBytes);
    }

    public void callCheckOut(byte[] imageBytes) {
        if (ShiftAttendanceView.livenessOverride) {
            ShiftAttendanceView.livenessOverride = false;
        }
        // Check-out face verification and the ML match run only in "both" mode. In any other mode
        // it checks out directly.
        if (facialCheck && !isFacialFailed && attendanceMode.equalsIgnoreCase(MODE_BOTH)) {
            verifyFace(imageBytes, false);
            isFacialFailed = false;
            return;
        }
        String mode = attendanceMode;
        if (mode != null && mode.equalsIgnoreCase(MODE_BOTH)) {
            String url = configUrl;
            if (url != null && !url.isEmpty()) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                new AttendanceMLHelper().verify(getContext(), bitmap, configUrl, new CheckOutFaceMatchCallback(this, imageBytes));
                return;
            }
        }
        doCheckOut(imageBytes);
    }

    /**
     * Shows the micro-location label with the name of the beacon the device camped on.
     * @param beacon
     */
    @Override
    public void campedONBeacon(KBeacon beacon) {
        activeBeacon = beacon;
        showMessage(getContext().getString(AppResources.string.micro_loc_label) + " " + beacon.getName());
        LogUtils.LOGD(TAG, "Camped beacon name : " + beacon.getName());
    }

    /**
     * When the device leaves a beacon, shows the scanning text again in case Bluetooth is still turned on.
     * @param beacon
     */
    @Override
    public void campedOffBeacon(KBeacon beacon) {
        BluetoothAdapter adapter = bluetoothAdapter;
        if (adapter != null && adapter.isEnabled()) {
            showMessage(getContext().getString(AppResources.string.micro_loc_scanning_text));
        }
        LogUtils.LOGD(TAG, "Exited beacon name : " + beacon.getName());
    }

    public void checkIn(boolean shouldCheckIn, long checkInTimeMillis, byte[] imageBytes) {
        FileWriteUtils.writeToFile("AttendanceView before checkin", "know camera log.txt");
        // 0 means "now". Any other value is used as the check-in time as given.
        if (checkInTimeMillis == 0L) {
            checkInTime = Calendar.getInstance().getTimeInMillis();
        } else {
            checkInTime = checkInTimeMillis;
        }
        if (shouldCheckIn) {
            checkInButton.setEnabled(false);
            // With GPS disabled, a fixed 0,0 location from provider "DisabledLocation" is used,
            // and no timeout is started.
            if (disableGps) {
                Location location = new Location("DisabledLocation");
                location.setLatitude(0.0);
                location.setLongitude(0.0);
                checkInWithLocation(location, imageBytes, false);
            } else {
                showCheckInProgress(AppResources.string.retrieving_location_msg);
                // The listener is set before both requests, so either the cached last location or
                // a fresh one can complete the check-in.
                LocationHelper.getInstance().setLocationListener(new CheckInLocationListener(this, imageBytes));
                LocationHelper.getInstance().getLastLocation(getContext());
                LocationHelper.getInstance().requestNewLocation();
                // A previous timeout is cleared first, so repeated taps leave exactly one pending
                // timeout.
                Handler handler = checkInTimeOutHandler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    checkInTimeOutHandler = null;
                }
                checkInTimeOutHandler = new CheckInTimeOutHandler(this);
                checkInTimeOutHandler.sendMessageDelayed(new Message(), AUTO_CK_IN_DURATION);
            }
        }
        FileWriteUtils.writeToFile("AttendanceView after checkin", "know camera log.txt");
    }

    public void checkOut(boolean shouldCheckOut, byte[] imageBytes) {
        if (shouldCheckOut) {
            if (disableGps) {
                Location location = new Location("DisabledLocation");
                location.setLatitude(0.0);
                location.setLongitude(0.0);
                checkOutWithLocation(location, false, imageBytes);
                return;
            }
            // Unlike check-in, the button is disabled only on the location path, after the
            // disabled-GPS branch has returned.
            checkOutButton.setEnabled(false);
            showCheckOutProgress(AppResources.string.retrieving_location_msg);
            LocationHelper.getInstance().setLocationListener(new CheckOutLocationListener(this, imageBytes));
            LocationHelper.getInstance().getLastLocation(getContext());
            LocationHelper.getInstance().requestNewLocation();
            Handler handler = checkOutTimeOutHandler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                checkOutTimeOutHandler = null;
            }
            checkOutTimeOutHandler = new CheckOutTimeOutHandler(this);
            checkOutTimeOutHandler.sendMessageDelayed(new Message(), AUTO_CK_OUT_DURATION);
        }
    }

    public void cleanUp() {
        useCurrentTimeForCheckIn = false;
        removeAttendanceListeners();
        stopElapsedTimer();
        stopBeaconScanning();
        dismissProgressDialogs();
        if (attendanceReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException if this receiver was not
            // registered with the same context.
            getContext().unregisterReceiver(attendanceReceiver);
        }
        AsyncTask task = pendingTask;
        if (task != null) {
            // Cancels with interruption allowed, then drops the reference so a later cleanUp does
            // nothing here.
            task.cancel(true);
            pendingTask = null;
        }
    }

    public void clearNotes() {
        TextView view = notesInput;
        if (view != null) {
            view.setText("");
        }
    }

    public void clearSpecialField() {
        TextView view = specialFieldInput;
        if (view != null) {
            view.setText("");
        }
    }

    @Override
    public void hideAddAnother() {
        View button = addAnotherButton;
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideSpecialField() {
        View layout = specialFieldLayout;
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    public boolean isDeveloperOptionOn(Context context) {
        // Evaluated only when devOptCheckRequired is set. A missing setting or "0" counts as off.
        return devOptCheckRequired && Settings.Global.getString(context.getContentResolver(), "development_settings_enabled") != null
                && !Settings.Global.getString(context.getContentResolver(), "development_settings_enabled").equals("0");
    }

    public boolean isHighAccuracyLocationModeEnabled() {
        // With GPS disabled, the accuracy requirement is treated as met.
        if (disableGps) {
            return true;
        }
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(getContext().getContentResolver(), "location_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting maps to -1, so the method returns false.
            locationMode = -1;
        }
        // 3 is the high accuracy location mode
        return locationMode == 3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is RESULT_OK
        if (intent == null || resultCode != -1) {
            return;
        }
        // In each branch, only the first returned user is used.
        if (requestCode == 121) {
            if (intent.getSerializableExtra("selectedUsers") != null) {
                ArrayList selectedUsers = (ArrayList) intent.getSerializableExtra("selectedUsers");
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    selectedUser = (User) selectedUsers.get(0);
                    // The user goes into selectUserText only while it still shows the placeholder
                    // prompt. Otherwise showUser gets no target view.
                    if (selectUserText.getText().equals(getContext().getString(AppResources.string.select_user))) {
                        showUser(selectedUser, selectUserText);
                    } else {
                        showUser(selectedUser, null);
                    }
                    // With facial check on, a pending auto check stays pending after a user is
                    // picked.
                    if (!facialCheck) {
                        autoCheckPending = false;
                    }
                }
            }
        } else if (requestCode == 122) {
            if (intent.getSerializableExtra("selectedUsers") != null) {
                ArrayList selectedUsers = (ArrayList) intent.getSerializableExtra("selectedUsers");
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    // In this branch the picked user is reloaded by id before it is stored and
                    // shown in the kiosk text.
                    Helper.getUser(getContext(), ((User) selectedUsers.get(0)).getId())
                            .continueWith(new Continuation<User, Object>() {
                                @Override
                                public Object then(Task<User> task) {
                                    if (task.getResult() != null) {
                                        AttendanceView.accessSetSelectedUser(AttendanceView.this, task.getResult());
                                        AttendanceView.accessShowUser(AttendanceView.this, task.getResult(),
                                                AttendanceView.accessKioskUserText(AttendanceView.this));
                                        AttendanceView view = AttendanceView.this;
                                        if (!AttendanceView.accessIsFacialCheck(view)) {
                                            AttendanceView.accessSetAutoCheckPending(view, false);
                                        }
                                    }
                                    return null;
                                }
                            });
                }
            }
        } else if (requestCode == 500) {
            AttendanceEvent attendanceEvent = (AttendanceEvent) intent.getSerializableExtra("attendanceEvent");
            // Restores the checked-in state from the returned event only when a current user
            // exists. The elapsed timer starts after the view is marked checked in.
            if (attendanceEvent != null && currentUser != null) {
                checkInEventKey = attendanceEvent.getKey();
                setNormalAttendanceViewStatesAfterCheckedIn(attendanceEvent);
                bindCheckedInEvent(attendanceEvent);
                if (attendanceEvent.getPlaceName() != null && !attendanceEvent.getPlaceName().isEmpty()) {
                    setQrCheckInMessageAfterCheckout(attendanceEvent.getPlaceName());
                }
                setCheckedIn(true);
                startElapsedTimer();
            }
        } else if (requestCode == 502) {
            handleQrResult(intent);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if the same object registers twice, so each attach must be paired with
        // an unregister before the next one.
        getContext().registerReceiver(bluetoothStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        EventBus.getDefault().register(this);
        Log.d(TAG, "event Registered " + this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttendanceGeoActivityEvent(AttendanceGeoActivityEvent event) {
        // A retry re-runs the check and sets geoRetryRequested. Any other event marks the geo
        // check as overridden, even when neither "anyway" flag is set.
        if (event.isRetry()) {
            if (event.isCheckIn()) {
                retryCheckIn();
            } else {
                retryCheckOut();
            }
            geoRetryRequested = true;
            return;
        }
        if (event.isCheckInAnyway()) {
            checkIn();
        } else if (event.isCheckOutAnyway()) {
            checkOut();
        }
        geoCheckOverridden = true;
    }

}
