package com.renrirel.knownuggetssdk.views.attendance.view;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import bolts.CancellationTokenSource;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.geocoding.AddressResolveTask;

/**
 * Attendance screen for shift check-in and check-out. It also receives beacon API results and
 * camera results through the interfaces it implements.
 */
public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private static final String TAG = "AttendanceView";

    /**
     * Holds the view through a weak reference so a queued timeout message does not keep a detached
     * view alive. If the view has already been collected, the message is ignored.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference viewRef;

        ProjectsTimeOutHandler(ShiftAttendanceView view) {
            viewRef = new WeakReference(view);
        }
        @Override
        public void handleMessage(Message msg) {

            ShiftAttendanceView view = (ShiftAttendanceView) viewRef.get();

            if (view != null) {
                ShiftAttendanceView.dismissTimeoutDialog(view);
                ShiftAttendanceView.showErrorMessage(view, view.getContext().getString(AppResources.string.couldnot_reach_server_msg));
                // The token source can be null when no project load was started. In that case
                // there is nothing to cancel.
                CancellationTokenSource cts = ShiftAttendanceView.getProjectCts(view);
                if (cts != null) {
                    cts.cancel();
                }
            }
        }
    }

    /**
     * Check-in timeout. It acts only while the check-in flag is still set. It re-enables the
     * button and stops location updates so the user can try again.
     */
    private static class CheckInTimeOutHandler extends Handler {
        private WeakReference viewRef;

        CheckInTimeOutHandler(ShiftAttendanceView view) {
            viewRef = new WeakReference(view);
        }
        @Override
        public void handleMessage(Message msg) {

            ShiftAttendanceView view = (ShiftAttendanceView) viewRef.get();

            if(view != null) {
                if(ShiftAttendanceView.isCheckInFlag(view)) {
                    ShiftAttendanceView.clearCheckInState(view);
                    ShiftAttendanceView.getCheckInButton(view).setEnabled(true);
                    LocationHelper.getInstance().removeLocationUpdate();
                }
            }
        }
    }

    /**
     * Check-out timeout. It acts only while the check-out flag is still set; otherwise the message
     * is a no-op. If an image was captured for the pending check-out, that image is applied
     * instead of the server error being shown.
     */
    private static class CheckOutTimeOutHandler extends Handler {
        private WeakReference viewRef;

        CheckOutTimeOutHandler(ShiftAttendanceView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {

            ShiftAttendanceView view = (ShiftAttendanceView) viewRef.get();

            if (view != null) {
                if (ShiftAttendanceView.isCheckOutFlag(view)) {
                    ShiftAttendanceView.restoreDefaultViews(view);
                    ShiftAttendanceView.getCheckOutButton(view).setEnabled(true);
                    LocationHelper.getInstance().removeLocationUpdate();

                    byte[] capturedImage = ShiftAttendanceView.getPendingCheckOutImage(view);
                    // The pending image is cleared before it is used, so a second timeout message
                    // cannot apply the same image again.
                    ShiftAttendanceView.setPendingCheckOutImage(view, null);
                    if (capturedImage != null) {
                        ShiftAttendanceView.applyContextImage(view, view.getContext(), capturedImage);
                    } else {
                        ShiftAttendanceView.showErrorMessage(view, view.getContext().getString(AppResources.string.couldnot_reach_server_msg));
                    }
                }
            }
        }
    }
    private static final int RC_QR_CHECK_IN = 701;
    private static final int RC_QR_CHECK_OUT = 702;
    private static final int TIMEOUT = 10000;
    private static final String LOG_FILE_NAME = "know camera log.txt";

    public static final String SELFIE_NONE = "none";
    public static final String SELFIE_DEFAULT = "default";

    private LinearLayout llDepartment, mNavLayout, mNormalTimeLayout;
    private TextView tvDepartmentName, tvSelectProject, tvSelectUser;
    private ImageView ivClear, ivClearSpecialField;
    private Button tvAddAnother;
    private RelativeLayout rlCheckInHeader, rlKioskCheckInHeader, rlServiceCheckInHeader, rlType, rlUser;
    private LinearLayout llProgress, llButton, llError, llReset, lastCheckInProgress, llSelectProject, llSelectSvc,
    llSelectOrderNumber, llSelectTurbo;
    /**
     * Static, so this value is shared by every instance of this view in the process, not per
     * screen.
     */
    public static boolean livenessOverride = false;
    /**
     * Static and shared across instances. Its default of 10 matches the per-instance
     * livenessTimeoutSeconds default.
     */
    public static int configuredLivenessTimeout = 10;

    private Button btnCheckIn, btnCheckOut;
    private TextView tvLastCheckedInTime, mTvSelectSvc, mTvSelectOrderNumber, mTvSelectTurbo;
    private ListenerEditText etSpecialField;
    private LinearLayout llNotes, llSpecialField;
    private String address, mUserId, checkInProjectName, checkInId;
    private EditText etNotes;
    private DatabaseReference geofenceProjectChildListener;
    private BroadcastReceiver mGpsSwitchStateReceiver;

   private AlertDialog successAlertDialog;
    private ProgressDialog checkInProgressDialog, checkOutProgressDialog, facialRecognitionProgressDialog, progressDialogProject;
    private long checkInTime = 0;
    private Handler timerHandler = new Handler();
    private boolean runTimer = true;
    private TextView tvTimer;
    private ArrayList<KBeacon> beaconsName = new ArrayList<>();
    private ArrayList<KBeacon> beaconsList = new ArrayList<>();
    /**
     * Read once when the view is constructed. On devices without Bluetooth this adapter is null.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private List<Project> projectList = new ArrayList<>();
    private boolean isBeaconScanningEnabled = false;
    private boolean isBeaconClockOutEnabled = false;
    private boolean isBeaconOptional = false;
    private TextView tvBeaconScanning;
    private KBeacon beaconNearMe;
    private boolean isDevOptCheckNeeded = false;
    /**
     * Both flags start true; the timeout handlers act only while the matching flag is still set.
     */
    private boolean checkInFlag = true;
    private boolean checkOutFlag = true;
    private LinearLayout llViewHistoryWrap;
    private long mSmartClockOutDisplayTime = 0;
    private boolean isMultiCheckin;
    private ShiftCameraCallback shiftCameraCallback;
    private boolean isAddAnother, isCheckInBtnClicked;
    private boolean isProjectsAssigned = false;
    private List<User> users = new ArrayList<>();
    private boolean isUsersLoaded = false;
    private boolean isUserSelectClicked = false;
    private boolean onUserSelected = false;
    private boolean isKioskEnabled = false;
    private boolean showDepartment = false;
    private boolean isUsersListenerAdded = false;
    private boolean isCheckInAfterImageCaptured = false;
    private KBeacon campedBeacon = null;
    private Handler kioskLastEventHandler = new Handler();
    private Handler usersTimeoutHandler = new Handler();
    private boolean hideAttendanceAddress = false;
    private boolean allowFetchingDeviceTime = false;
    private String specialFieldPlaceholder;
    private String selfieConfig = SELFIE_DEFAULT;
    public static final String SELFIE_BOTH = "both";
    private long lastSelectTypeClickedTime = 0;
    private long lastSelectUserClickedTime = 0;
    private boolean isFromProjectSelection = false;
    private String apiKey = "";
    private boolean isMSNavEnabled;
    private TextView mTvCheckInSvc, mTvCheckInTurbo, mTvCheckInOrderNumber;
    private String mOrderNumber = "";
    private String mSvc = "";
    private String mSelectedTurbo = "";
    private boolean verifyLocationFailed = false;
    private boolean verifyLocationResetClicked = false;
    private boolean isHideClockInAnyway = false;
    private boolean disableLocation = false;
    private boolean strictCheckIn, strictCheckOut;
    /**
     * The QR configuration for both directions reuses the selfie constants and starts at
     * SELFIE_NONE. The selfie configuration itself starts at SELFIE_DEFAULT.
     */
    private String attendanceQrConfigIN = SELFIE_NONE;
    private String attendanceQrConfigOUT = SELFIE_NONE;
    private long lastCheckInClicked = 0;
    private long lastCheckOutClicked = 0;
    ArrayList pendingItems = new ArrayList();
    ArrayList pendingEvents = new ArrayList();
    private boolean isSafeEntry = false;
    private String mLmodelName = "";
    private HashMap<String, Object> attendanceExtraMap = new HashMap<>();
    private HashMap<String, Object> kioskPropertyMap = new HashMap<>();
    private String mVerifiedLocationName = "";
    private boolean isFacialCheck = false;
    private boolean isLivenessCheck = false;
    private boolean allowLivenessFailure = false;
    private int livenessTimeoutSeconds = 10;
    private boolean isCheckedInOut = false;
    private int mNotRecogniseCountCheckIn = 0;
    private int mNotRecogniseCountCheckOut = 0;
    private String mQrLocationId = "";
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private CheckInTimeOutHandler checkInTimeOutHandler;
    private CheckOutTimeOutHandler checkOutTimeOutHandler;
    private CancellationTokenSource projectCts;
    private boolean isAutoCheckout = false;
    private byte[] mAutoCheckOutImage = null;
    private byte[] mPendingCheckOutImage = null;
    private ShiftSuccessMessageListener shiftSuccessMessageListener;
    private ServiceOrders mSelectedServiceorder;
    private ServiceCode mSelectedServiceCode;
    private boolean isVerifyUserInLocation, isVerifyUserOutLocation;
    private ShiftListItem mStartShiftItem,mShiftListItem;
    private AttendanceEvent LAST_ATTENDANCE_EVENT;
    private AddressResolveTask addressFetchTask;
    private Query attendanceEventListenerQuery;
    private AttendanceViewListener attendanceViewListener;
    private boolean isSpecialField;
    private Query kioskLastAttendanceQueryRef;
    private String kioskUserDepartment;
    private String lastCheckInProjectName;
    private BeaconApiHelper mBeaconApiHelper;
    private Project mGeofenceCheckProject;
    private Preferences mPreferences;
    private User normalAttendanceUser;
    private AttendanceViewPermCallbacks permCallbacks;
    private AttendancePresenterContract presenter;
    private Handler progressHandler;
    private Runnable progressTimeoutRunnable;
    private User selectedKioskUser;
    private TextView tvKioskLastEventTime, tvLastCheckedInProjectName, tvLastEventTitle, tvServiceLastCheckedInTime;
    private String userLastCheckInDepartment;

    /**
     * Projects count as assigned only when the snapshot has a value with at least one child. A
     * null value, zero children or a cancelled read all mean none are assigned.
     */
    private ValueEventListener assignedProjectListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if(snapshot.getValue() != null) {
                if(snapshot.getChildrenCount() > 0) {
                    ShiftAttendanceView.setProjectsAssigned(ShiftAttendanceView.this, true);
                }
                else {
                    ShiftAttendanceView.setProjectsAssigned(ShiftAttendanceView.this, false);
                }
            }
            else {
                ShiftAttendanceView.setProjectsAssigned(ShiftAttendanceView.this, false);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            ShiftAttendanceView.setProjectsAssigned(ShiftAttendanceView.this, false);
        }
    };

    /**
     * Callbacks the host supplies for actions this view cannot complete on its own, such as
     * launching the camera flows and opening history.
     */
    public interface AttendanceViewListener {

        void onCheckInClicked(Context context, boolean isManualCheckIn, ShiftCameraCallback cameraCallback);

        void onCheckOutClicked(Context context, boolean isManualCheckOut, ShiftCameraCallback cameraCallback);

        void onLivenessCheckClicked(Context context, boolean isCheckIn, boolean isForced, ShiftCameraCallback cameraCallback);

        void onViewHistoryClicked(User selectedUser, boolean isKioskEnabled, boolean showDepartment, String userId);

        String getApiKey();
    }

    public interface ShiftAttendanceCallbacks {
        void setCheckIn();
        void setCheckOut();
    }

    private ShiftAttendanceCallbacks mShiftAttendanceCallbacks;

    /**
     * Permission requests are delegated to the host, since a view cannot request permissions
     * itself.
     */
    public interface AttendanceViewPermCallbacks {
        void openPermSettings();

        void requestCamPerm();

        void requestLocPerm();

        void requestLocCamPerm();
    }

    public interface ShiftSuccessMessageListener {
        void onCloseClicked();
    }

    private Query usersQuery;

    /**
     * Every child in the snapshot is applied in turn, and each one overwrites the stored last
     * event, so the final child decides the state left on screen. A checkIn event sends the host
     * to check-out mode; any other event, or no events at all, sends it to check-in mode. An empty
     * snapshot follows the same path as a non-checkIn event.
     */
    private ValueEventListener attendanceEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            ShiftAttendanceView.getProgressLayout(ShiftAttendanceView.this).setVisibility(GONE);
            if(snapshot.getValue() != null) {
                for(DataSnapshot dataSnapshot: snapshot.getChildren()) {
                    AttendanceEvent attendanceEvent = dataSnapshot.getValue(AttendanceEvent.class);
                    if(attendanceEvent != null) {
                        ShiftAttendanceView.setLastAttendanceEvent(ShiftAttendanceView.this, attendanceEvent);
                        if(attendanceEvent.getEvent().equals("checkIn")) {
                            ShiftAttendanceCallbacks callbacks = ShiftAttendanceView.getShiftCallbacks(ShiftAttendanceView.this);
                            if(callbacks != null) {
                                callbacks.setCheckOut();
                            }
                            // The key of the checkIn child is kept as the check-in id.
                            ShiftAttendanceView.setCheckInId(ShiftAttendanceView.this, dataSnapshot.getKey());
                            ShiftAttendanceView.applyCheckedInStates(ShiftAttendanceView.this, attendanceEvent);
                            ShiftAttendanceView.showAttendanceEvent(ShiftAttendanceView.this, attendanceEvent);
                            ShiftAttendanceView.setUserLoading(ShiftAttendanceView.this, true);
                            ShiftAttendanceView.refreshProjectData(ShiftAttendanceView.this);
                        }
                        else {
                            ShiftAttendanceCallbacks callbacks = ShiftAttendanceView.getShiftCallbacks(ShiftAttendanceView.this);
                            if(callbacks != null) {
                                callbacks.setCheckIn();
                            }
                            ShiftAttendanceView.refreshBeaconState(ShiftAttendanceView.this);
                            ShiftAttendanceView.showProgress(ShiftAttendanceView.this);
                            ShiftAttendanceView.setUserLoading(ShiftAttendanceView.this, false);
                            ShiftAttendanceView.dismissDialogs(ShiftAttendanceView.this);
                        }
                    }
                }
            }
            else {
                ShiftAttendanceCallbacks callbacks = ShiftAttendanceView.getShiftCallbacks(ShiftAttendanceView.this);
                if(callbacks != null) {
                    callbacks.setCheckIn();
                }
                ShiftAttendanceView.refreshBeaconState(ShiftAttendanceView.this);
                ShiftAttendanceView.showProgress(ShiftAttendanceView.this);
                ShiftAttendanceView.setUserLoading(ShiftAttendanceView.this, false);
                ShiftAttendanceView.dismissDialogs(ShiftAttendanceView.this);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            // On a cancelled read only the loading state is hidden. The shift callbacks are not
            // told to switch modes.
            ShiftAttendanceView.hideLoadingState(ShiftAttendanceView.this);
        }
    };


    /**
     * Keeps the user list limited to active, non-kiosk users with a non-empty first name. The last
     * name is optional, because both branches add under the same conditions. contains, indexOf and
     * remove match through User.equals, which is why the key is set on each parsed user before any
     * lookup.
     */
    private ChildEventListener usersListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(snapshot.getKey());

                    // Users already in the list are not added twice.
                    if(!ShiftAttendanceView.getUsers(ShiftAttendanceView.this).contains(user)) {
                        if(user.getFirstName() != null && user.getLastName() != null && !user.getFirstName().isEmpty() && !user.getLastName().isEmpty()) {
                            if(!user.isIsKiosk() && user.isIsActive()) {
                                ShiftAttendanceView.getUsers(ShiftAttendanceView.this).add(user);
                            }
                        }
                        else if(user.getFirstName() != null && !user.getFirstName().isEmpty()){
                            if(!user.isIsKiosk() && user.isIsActive()) {
                                ShiftAttendanceView.getUsers(ShiftAttendanceView.this).add(user);
                            }
                        }

                        // The list is re-sorted after every added child, even when nothing was
                        // added, so it stays ordered by name.
                        DataUtils.sortUsersByName(ShiftAttendanceView.getUsers(ShiftAttendanceView.this));
                    }
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(snapshot.getKey());

                    // A changed user already in the list is replaced in place while still
                    // eligible, and removed once it becomes a kiosk user or inactive.
                    if(ShiftAttendanceView.getUsers(ShiftAttendanceView.this).contains(user)) {
                        if(user.getFirstName() != null && user.getLastName() != null && !user.getFirstName().isEmpty() && !user.getLastName().isEmpty()) {
                            if(!user.isIsKiosk() && user.isIsActive()) {
                                List list = ShiftAttendanceView.getUsers(ShiftAttendanceView.this);
                                list.set(list.indexOf(user), user);
                            }
                            else {
                                ShiftAttendanceView.getUsers(ShiftAttendanceView.this).remove(user);
                            }
                        }
                        else if(user.getFirstName() != null && !user.getFirstName().isEmpty()){
                            if(!user.isIsKiosk() && user.isIsActive()) {
                                List list = ShiftAttendanceView.getUsers(ShiftAttendanceView.this);
                                list.set(list.indexOf(user), user);
                            }
                            else {
                                ShiftAttendanceView.getUsers(ShiftAttendanceView.this).remove(user);
                            }
                        }
                    }
                    else {
                        if(user.getFirstName() != null && user.getLastName() != null && !user.getFirstName().isEmpty() && !user.getLastName().isEmpty()) {
                            if(!user.isIsKiosk() && user.isIsActive()) {
                                ShiftAttendanceView.getUsers(ShiftAttendanceView.this).add(user);
                            }
                        }
                        else if(user.getFirstName() != null && !user.getFirstName().isEmpty()){
                            if(!user.isIsKiosk() && user.isIsActive()) {
                                ShiftAttendanceView.getUsers(ShiftAttendanceView.this).add(user);
                            }
                        }
                    }

                    DataUtils.sortUsersByName(ShiftAttendanceView.getUsers(ShiftAttendanceView.this));
                }
            }
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(snapshot.getKey());
                    ShiftAttendanceView.getUsers(ShiftAttendanceView.this).remove(user);
                }
            }
        }

        // Moves are ignored because list order comes only from sortUsersByName.
        @Override
        public void onChildMoved(@NonNull DataSnapshot previousChildSnapshot, @Nullable String previousChildKey) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError snapshot) {

        }
    };

    private Query specialFieldProjectTypeComboQuery;

    /**
     * One-shot read. The listener detaches itself before doing anything else, so later changes
     * under the query never re-run this logic. When events exist, the check-in click flag is
     * cleared before they are applied.
     */
    private ValueEventListener specialFieldCacheListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {

            ShiftAttendanceView.getSpecialFieldProjectTypeComboQuery(ShiftAttendanceView.this).removeEventListener(this);
            if(snapshot.getValue() != null) {

                ShiftAttendanceView.setCheckInBtnClicked(ShiftAttendanceView.this, false);

                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    AttendanceEvent attendanceEvent;
                    try {
                        attendanceEvent = dataSnapshot.getValue(AttendanceEvent.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If one child fails to parse, the loop stops there. Children before it
                        // have already been applied, and the ones after it are skipped.
                        break;
                    }
                    if (attendanceEvent != null) {
                        if (attendanceEvent.getEvent().equals("checkIn")) {
                            ShiftAttendanceView.setCheckInId(ShiftAttendanceView.this, dataSnapshot.getKey());
                            ShiftAttendanceView.applyCheckedInStates(ShiftAttendanceView.this, attendanceEvent);
                            ShiftAttendanceView.showAttendanceEvent(ShiftAttendanceView.this, attendanceEvent);
                            ShiftAttendanceView.setUserLoading(ShiftAttendanceView.this, true);
                            ShiftAttendanceView.refreshProjectData(ShiftAttendanceView.this);
                        } else {
                            ShiftAttendanceView.refreshBeaconState(ShiftAttendanceView.this);
                            ShiftAttendanceView.showProgress(ShiftAttendanceView.this);
                            ShiftAttendanceView.setUserLoading(ShiftAttendanceView.this, false);
                            ShiftAttendanceView.dismissDialogs(ShiftAttendanceView.this);
                        }
                    }
                }
            }
            else {
                ShiftAttendanceView.refreshBeaconState(ShiftAttendanceView.this);
                // With no events, the project loading state mirrors whether this read came from a
                // project selection.
                ShiftAttendanceView.setProjectLoading(ShiftAttendanceView.this, ShiftAttendanceView.isFromProjectSelection(ShiftAttendanceView.this));
                ShiftAttendanceView.setUserLoading(ShiftAttendanceView.this, false);
                ShiftAttendanceView.dismissDialogs(ShiftAttendanceView.this);
                // The timer is stopped only when all three hold: add-another mode is on, the
                // special field is not blank, and check-in was clicked. The flag is cleared first,
                // so this runs at most once per click.
                if(ShiftAttendanceView.isAddAnother(ShiftAttendanceView.this) && !ShiftAttendanceView.getSpecialFieldEditText(ShiftAttendanceView.this).getText().toString().trim().isEmpty() && ShiftAttendanceView.isCheckInBtnClicked(ShiftAttendanceView.this)) {
                    ShiftAttendanceView.setCheckInBtnClicked(ShiftAttendanceView.this, false);
                    ShiftAttendanceView.stopTimer(ShiftAttendanceView.this);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };
}
