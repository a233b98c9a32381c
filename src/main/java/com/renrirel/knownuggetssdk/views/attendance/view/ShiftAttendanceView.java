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
import android.app.Activity;
import android.content.Intent;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.text.format.DateFormat;
import android.util.Log;
import bolts.Task;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import java.util.Calendar;
import java.util.Date;
import org.greenrobot.eventbus.EventBus;
import app.attendance.ml.AttendanceMLHelper;
import android.content.pm.PackageManager;
import android.provider.Settings;
import bolts.Continuation;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.AttendanceGeoActivityEvent;
import com.renrirel.knownuggetssdk.bus.events.EndShiftImageEvent;
import com.renrirel.knownuggetssdk.bus.events.QRScannedEvent;
import com.renrirel.knownuggetssdk.bus.events.StartShiftImageEvent;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import java.security.NoSuchAlgorithmException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import bolts.TaskCompletionSource;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.fbHelpers.project.ProjectsHelper;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenter;
import app.shiftlist.ShiftItemViewHolder;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import android.widget.Toast;
import com.renrirel.knownuggetssdk.activities.attendance.AttendanceGeoMapActivity;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceGeoDistanceHelper;
import app.dialog.UserSearchDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.broadcastReceivers.GeofencePersistentReceiver;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmScheduler;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndExtensionHelper;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndPermissionHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.geofence.GeofencingHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import user.list.UserListAdapter;
import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import java.util.Collections;
import java.util.Comparator;
import app.dialog.ItemFilterDialog;
import app.dialog.ProjectSearchDialog;
import android.location.LocationManager;
import android.net.Uri;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceKioskHelper;
import com.renrirel.knownuggetssdk.shiftend.ShiftEndClockOutTrigger;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftsListView;
import com.renrirel.knownuggetssdk.bus.events.ShiftSuccessEvent;
import com.renrirel.knownuggetssdk.utils.SharedPrefMapResolveUtils;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.fbHelpers.facialrecognition.FacialRecognitionHelper;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import android.os.Looper;
import bolts.CancellationToken;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.renrirel.knownuggetssdk.CrashlyticsHelper;
import com.renrirel.knownuggetssdk.utils.Md5UtilsKt;
import com.renrirel.knownuggetssdk.utils.PrefBase;


/**
 * The hosting Context must implement AttendanceViewListener, because init casts it and throws
 * otherwise. As a BeaconApiListener the view receives ranged and camped beacons. As a
 * ShiftCameraCallback it gets image results. The view passes itself as that camera callback
 * whenever it asks the host for a selfie or a liveness check.
 */
public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private static final String TAG = "AttendanceView";

    /**
     * Fires once, 10 s after a project, order-number or service-code fetch starts, unless that
     * fetch's continuation removes its messages first. It holds the view only through a
     * WeakReference, so a pending message does not keep a detached view alive. When it fires, it
     * hides the fetching dialog, shows a could-not-reach-server alert and cancels the token of the
     * fetch that is in progress.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference viewRef;

        ProjectsTimeOutHandler(ShiftAttendanceView view) {
            viewRef = new WeakReference(view);
        }
        @Override
        public void handleMessage(Message msg) {

            // get returns null once the view has been garbage collected, and the message then does
            // nothing.
            ShiftAttendanceView view = (ShiftAttendanceView) viewRef.get();

            if (view != null) {
                ShiftAttendanceView.dismissProjectProgress(view);
                ShiftAttendanceView.showErrorMessage(view, view.getContext().getString(AppResources.string.couldnot_reach_server_msg));
                CancellationTokenSource cts = ShiftAttendanceView.getProjectCts(view);
                // projectCts is still null when no fetch has created a token source yet, so the
                // cancel is guarded.
                if (cts != null) {
                    cts.cancel();
                }
            }
        }
        private WeakReference vReference;
    }

    /**
     * Armed by checkIn(true, ...) for 15 s while a location fix is awaited. performCheckIn sets
     * checkInFlag to false once a location arrives and the check-in is submitted, so this handler
     * acts only while the flag is still true, that is when no fix came in time. It then hides the
     * check-in progress, re-enables the check-in button and stops location updates.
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
                    ShiftAttendanceView.dismissCheckInProgress(view);
                    ShiftAttendanceView.getCheckInButton(view).setEnabled(true);
                    // Stopping updates here means the device no longer waits for a fix after the
                    // user has been given the button back.
                    LocationHelper.getInstance().removeLocationUpdate();
                }
            }
        }
    }

    /**
     * Check-out counterpart of CheckInTimeOutHandler, armed for 15 s by checkOut(true, ...).
     * checkOut(Location, ...) and kioskCheckOut clear checkOutFlag, so the handler only acts when
     * no fix arrived and no check-out was submitted in time.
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
                    ShiftAttendanceView.dismissCheckOutProgress(view);
                    ShiftAttendanceView.getCheckOutButton(view).setEnabled(true);
                    LocationHelper.getInstance().removeLocationUpdate();

                    // The image that checkOut(true, image) stored is read and then cleared, so it
                    // is offered at most once. With an image, the location-failure dialog appears,
                    // and its check-out-anyway button submits the image with the fixed fallback
                    // coordinates; without one, only the server error is shown. Only null is
                    // tested, so an empty array also counts as an image here.
                    byte[] capturedImage = ShiftAttendanceView.getPendingCheckOutImage(view);
                    ShiftAttendanceView.setPendingCheckOutImage(view, null);
                    if (capturedImage != null) {
                        ShiftAttendanceView.showLocationFailCheckOut(view, view.getContext(), capturedImage);
                    } else {
                        ShiftAttendanceView.showErrorMessage(view, view.getContext().getString(AppResources.string.couldnot_reach_server_msg));
                    }
                }
            }
        }
    }
    /**
     * Request codes for the QR scanner's activity result, one for check-in and one for check-out;
     * openQrScanner passes the same literal values.
     */
    private static final int RC_QR_CHECK_IN = 701;
    private static final int RC_QR_CHECK_OUT = 702;
    private static final int TIMEOUT = 10000;
    private static final String LOG_FILE_NAME = "know camera log.txt";

    /**
     * Values of selfieConfig, together with SELFIE_BOTH below. With "both" a selfie is taken for
     * check-in and for check-out, and callCheckOut runs the facial check; with "default" only
     * check-in takes a selfie and runs the facial check; "none" takes no selfie.
     */
    public static final String SELFIE_NONE = "none";
    public static final String SELFIE_DEFAULT = "default";

    private LinearLayout llDepartment;
    private LinearLayout mNavLayout;
    private LinearLayout mNormalTimeLayout;
    private TextView tvDepartmentName;
    private TextView tvSelectProject;
    private TextView tvSelectUser;
    private ImageView ivClear;
    private ImageView ivClearSpecialField;
    private Button tvAddAnother;
    private RelativeLayout rlCheckInHeader;
    private RelativeLayout rlKioskCheckInHeader;
    private RelativeLayout rlServiceCheckInHeader;
    private RelativeLayout rlType;
    private RelativeLayout rlUser;
    private LinearLayout llProgress;
    private LinearLayout llButton;
    private LinearLayout llError;
    private LinearLayout llReset;
    private LinearLayout lastCheckInProgress;
    private LinearLayout llSelectProject;
    private LinearLayout llSelectSvc;
    private LinearLayout llSelectOrderNumber;
    private LinearLayout llSelectTurbo;
    /**
     * Static, so every instance shares it, and it can be set from outside this class. callCheckIn
     * and callCheckOut copy a true value into attendanceExtraMap as "livenessOverride" and reset
     * the field to false, so one override applies to one submission.
     */
    public static boolean livenessOverride = false;
    /**
     * Also static; applyPreferences writes the configured liveness timeout here and into
     * livenessTimeoutSeconds, using 10 when the preference is null.
     */
    public static int configuredLivenessTimeout = 10;

    private Button btnCheckIn;
    private Button btnCheckOut;
    private TextView tvLastCheckedInTime;
    private TextView mTvSelectSvc;
    private TextView mTvSelectOrderNumber;
    private TextView mTvSelectTurbo;
    private ListenerEditText etSpecialField;
    private LinearLayout llNotes;
    private LinearLayout llSpecialField;
    /**
     * Address text sent with each event. performCheckIn and checkOut set it to null for the fixed
     * fallback coordinates and to a fixed notice when offline with device time allowed; otherwise
     * it keeps whatever value it already had.
     */
    private String address;
    private String mUserId;
    private String checkInProjectName;
    /**
     * Key of the open check-in event. It comes from the attendance listeners, from
     * onActivityResult or from the event passed to onCheckOutBtnClicked. A check-out closes the
     * event with this key, and the smart clock-out alarm uses it as the timesheet id.
     */
    private String checkInId;
    private EditText etNotes;
    /**
     * Reference to this user's assignedProjects node; subscribeAssignedProjects keeps it synced
     * and observes it with assignedProjectListener.
     */
    private DatabaseReference geofenceProjectChildListener;
    private BroadcastReceiver mGpsSwitchStateReceiver;

   private AlertDialog successAlertDialog;
    private ProgressDialog checkInProgressDialog;
    private ProgressDialog checkOutProgressDialog;
    private ProgressDialog facialRecognitionProgressDialog;
    private ProgressDialog progressDialogProject;
    /**
     * Start of the current check-in in epoch milliseconds; timerRunnable measures the elapsed time
     * from it.
     */
    private long checkInTime = 0;
    private Handler timerHandler = new Handler();
    /**
     * While true, timerRunnable reposts itself after each run. stopTimer and the checked-out
     * layouts set it to false, so the next run writes "0:00:00" and does not repost.
     */
    private boolean runTimer = true;
    private TextView tvTimer;
    /**
     * beaconsList holds the latest ranged beacons, as reported by scannedBeaconList or passed in
     * by a caller. getBeaconValue copies it into beaconsName, the list that is submitted with an
     * event, and clearBeaconState empties beaconsName after each attendance while leaving
     * beaconsList untouched.
     */
    private ArrayList<KBeacon> beaconsName = new ArrayList<>();
    private ArrayList<KBeacon> beaconsList = new ArrayList<>();
    /**
     * Default adapter captured when the view is created. It is null on devices without Bluetooth,
     * which is why every use checks for null first.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private List<Project> projectList = new ArrayList<>();
    private boolean isBeaconScanningEnabled = false;
    private boolean isBeaconClockOutEnabled = false;
    private boolean isBeaconOptional = false;
    private TextView tvBeaconScanning;
    /**
     * Strongest beacon by RSSI from the last getBeaconValue call, or the beacon a caller passed
     * in. It is sent with each event and cleared by clearBeaconState.
     */
    private KBeacon beaconNearMe;
    private boolean isDevOptCheckNeeded = false;
    /**
     * True while a check-in is pending and not yet submitted. handleCheckClick sets it,
     * performCheckIn clears it, and CheckInTimeOutHandler acts only while it is still true.
     * checkOutFlag below plays the same role for check-out.
     */
    private boolean checkInFlag = true;
    private boolean checkOutFlag = true;
    private LinearLayout llViewHistoryWrap;
    /**
     * Shift end time to show in the check-out success dialog when the check-out happens inside the
     * smart clock-out grace window; 0 means the current time is shown. showSuccessDialog resets it
     * after one use.
     */
    private long mSmartClockOutDisplayTime = 0;
    private boolean isMultiCheckin;
    private ShiftCameraCallback shiftCameraCallback;
    private boolean isAddAnother;
    /**
     * Read by specialFieldCacheListener: in add-another mode, a cache miss starts the check-in
     * only while this is true. It is cleared before that check-in starts, and also as soon as the
     * lookup finds any cached event.
     */
    private boolean isCheckInBtnClicked;
    private boolean isProjectsAssigned = false;
    private List<User> users = new ArrayList<>();
    private boolean isUsersLoaded = false;
    private boolean isUserSelectClicked = false;
    private boolean onUserSelected = false;
    private boolean isKioskEnabled = false;
    private boolean showDepartment = false;
    private boolean isUsersListenerAdded = false;
    /**
     * Set by checkInAfterImage so that the next showLastCheckIn takes the current time as the
     * check-in start instead of the event's createdAt. It is then cleared, and cleanUp and detach
     * clear it too.
     */
    private boolean isCheckInAfterImageCaptured = false;
    /**
     * Beacon most recently reported by campedONBeacon; it is cleared when Bluetooth is turned off.
     * updateBeaconStatus shows its name, and the shift clock-in selfie listener passes it to the
     * check-in it starts.
     */
    private KBeacon campedBeacon = null;
    /**
     * Handlers for the 10 s timeouts of the kiosk last-event query and of the users load; the
     * matching callbacks are removed when data arrives or the view is reset.
     */
    private Handler kioskLastEventHandler = new Handler();
    private Handler usersTimeoutHandler = new Handler();
    private boolean hideAttendanceAddress = false;
    private boolean allowFetchingDeviceTime = false;
    private String specialFieldPlaceholder;
    private String selfieConfig = SELFIE_DEFAULT;
    public static final String SELFIE_BOTH = "both";
    /**
     * Debounce timestamps: a type selection within 2000 ms of the previous accepted one, and a
     * user selection within 1500 ms, are ignored.
     */
    private long lastSelectTypeClickedTime = 0;
    private long lastSelectUserClickedTime = 0;
    private boolean isFromProjectSelection = false;
    private String apiKey = "";
    private boolean isMSNavEnabled;
    private TextView mTvCheckInSvc;
    private TextView mTvCheckInTurbo;
    private TextView mTvCheckInOrderNumber;
    private String mOrderNumber = "";
    private String mSvc = "";
    private String mSelectedTurbo = "";
    /**
     * Set when location verification could not place the user in a geofence but the attendance
     * went ahead anyway. It is sent with the event.
     */
    private boolean verifyLocationFailed = false;
    /**
     * Set after the user chose retry on the geofence map screen. Later map launches pass it as
     * showCheckInOutAnyway.
     */
    private boolean verifyLocationResetClicked = false;
    private boolean isHideClockInAnyway = false;
    /**
     * When true, check-in and check-out use a Location at 0.0, 0.0 and skip the location-provider,
     * accuracy and permission checks. applyPreferences forces it back to false when any beacon or
     * location-verification preference is on.
     */
    private boolean disableLocation = false;
    /**
     * Strict mode compares the device location only with the shift's own location; the non-strict
     * path accepts any configured location whose geofence contains the fix.
     */
    private boolean strictCheckIn;
    private boolean strictCheckOut;
    /**
     * QR modes for check-in and check-out. "general" and "strict" require a QR scan first, and
     * "strict" also requires the scanned location id to equal the shift's location id; any other
     * value skips the scan.
     */
    private String attendanceQrConfigIN = SELFIE_NONE;
    private String attendanceQrConfigOUT = SELFIE_NONE;
    /**
     * Timestamps for the 1000 ms debounce on the check-in and check-out buttons in onClick.
     */
    private long lastCheckInClicked = 0;
    private long lastCheckOutClicked = 0;
    /**
     * Last fetched service orders and service codes; loadSelectionOptions replaces each with the
     * newest result before building the selection dialog.
     */
    ArrayList pendingItems = new ArrayList();
    ArrayList pendingEvents = new ArrayList();
    private boolean isSafeEntry = false;
    private String mLmodelName = "";
    /**
     * Extra key-value data sent with every check-in and check-out, such as livenessOverride,
     * facialOverride, qrAttendanceObj, shiftLocationId, shiftLocationName and the kiosk entries.
     * Entries stay across submissions until clearAttendanceExtras empties the map.
     */
    private HashMap<String, Object> attendanceExtraMap = new HashMap<>();
    /**
     * Reused by getKioskPropertyMap, which clears and refills this same instance on every call.
     */
    private HashMap<String, Object> kioskPropertyMap = new HashMap<>();
    /**
     * Name of the geofenced location the user was matched to, set by applyGeofenceResult. The
     * success message and the alarm label show it when location verification is on.
     */
    private String mVerifiedLocationName = "";
    private boolean isFacialCheck = false;
    private boolean isLivenessCheck = false;
    private boolean allowLivenessFailure = false;
    private int livenessTimeoutSeconds = 10;
    /**
     * callCheckIn and callCheckOut start the facial upload only while this is false. The facial
     * failure dialog's try-again and cancel buttons reset it to false, and showSuccessDialog does
     * too.
     */
    private boolean isCheckedInOut = false;
    /**
     * Facial-match failure counts, one per direction. showFacialFailDialog raises a count from 0
     * to 1 on the first failure and offers the anyway button from the second failure on.
     */
    private int mNotRecogniseCountCheckIn = 0;
    private int mNotRecogniseCountCheckOut = 0;
    /**
     * Location id from the last accepted QR scan. It names the location in the success dialog and
     * in the alarm; the check-out success dialog clears it.
     */
    private String mQrLocationId = "";
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private CheckInTimeOutHandler checkInTimeOutHandler;
    private CheckOutTimeOutHandler checkOutTimeOutHandler;
    /**
     * Token source of the current project, order or service-code fetch. Each new fetch creates a
     * new one, and ProjectsTimeOutHandler cancels the current one.
     */
    private CancellationTokenSource projectCts;
    /**
     * Set when a check-out ends a previous shift before a new one starts; showSuccessDialog does
     * not show its dialog while this is true. onCheckInBtnClicked resets it.
     */
    private boolean isAutoCheckout = false;
    /**
     * Selfie bytes handed over by the shift clock-in selfie listener. checkIn() clones them,
     * clears this field and submits the clone, so each image is used once.
     */
    private byte[] mAutoCheckOutImage = null;
    /**
     * Image of a check-out that is waiting for a location fix, kept so CheckOutTimeOutHandler can
     * still offer a check-out-anyway with it.
     */
    private byte[] mPendingCheckOutImage = null;
    private ShiftSuccessMessageListener shiftSuccessMessageListener;
    private ServiceOrders mSelectedServiceorder;
    private ServiceCode mSelectedServiceCode;
    private boolean isVerifyUserInLocation;
    private boolean isVerifyUserOutLocation;
    /**
     * mStartShiftItem is the shift being started by the last onCheckInBtnClicked. mShiftListItem,
     * below, is the shift the current action applies to and is set once initialize has finished.
     * The alarm code prefers mStartShiftItem and falls back to mShiftListItem.
     */
    private ShiftListItem mStartShiftItem;
    private ShiftListItem mShiftListItem;
    /**
     * Latest attendance event for the user, from the caller or from attendanceEventListener. When
     * it is a check-in for another shift, onCheckInBtnClicked first asks to end that shift.
     */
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
    private TextView tvKioskLastEventTime;
    private TextView tvLastCheckedInProjectName;
    private TextView tvLastEventTitle;
    private TextView tvServiceLastCheckedInTime;
    private String userLastCheckInDepartment;

    /**
     * isProjectsAssigned becomes true only when the assignedProjects node exists and has at least
     * one child. A missing node, an empty node or a cancelled read all set it to false.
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
     * Implemented by the hosting Context. The view calls onCheckInClicked or onCheckOutClicked to
     * ask for a selfie, or onLivenessCheckClicked when a liveness check is configured, and passes
     * itself as the callback for the result. getApiKey is read at the end of initialize.
     */
    public interface AttendanceViewListener {

        void onCheckInClicked(Context context, boolean isManualCheckIn, ShiftCameraCallback cameraCallback);

        void onCheckOutClicked(Context context, boolean isManualCheckOut, ShiftCameraCallback cameraCallback);

        void onLivenessCheckClicked(Context context, boolean isCheckIn, boolean isForced, ShiftCameraCallback cameraCallback);

        void onViewHistoryClicked(User selectedUser, boolean isKioskEnabled, boolean showDepartment, String userId);

        String getApiKey();
    }

    /**
     * Told which button the host should show. attendanceEventListener calls setCheckOut when the
     * latest event is a check-in and setCheckIn otherwise, including when there is no event at
     * all.
     */
    public interface ShiftAttendanceCallbacks {
        void setCheckIn();
        void setCheckOut();
    }

    private ShiftAttendanceCallbacks mShiftAttendanceCallbacks;

    public interface AttendanceViewPermCallbacks {
        void openPermSettings();

        void requestCamPerm();

        void requestLocPerm();

        void requestLocCamPerm();
    }

    /**
     * onCloseClicked is called from the success dialog's close button and again from that dialog's
     * dismiss listener, so one close tap reaches it from both places.
     */
    public interface ShiftSuccessMessageListener {
        void onCloseClicked();
    }

    private Query usersQuery;

    /**
     * The query is limited to the last event by createdAt, so the loop sees at most one child. A
     * check-in event puts the view into the checked-in layout, stores its key as checkInId and
     * starts the timer. Any other event, or no data, restores the check-in layout and re-enables
     * the special field. A cancelled read only hides the progress and error views.
     */
    private ValueEventListener attendanceEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // The loading layout is hidden on every update, including the first answer that ends
            // initialize's progress state.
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
                            ShiftAttendanceView.setCheckInId(ShiftAttendanceView.this, dataSnapshot.getKey());
                            ShiftAttendanceView.applyCheckedInStates(ShiftAttendanceView.this, attendanceEvent);
                            ShiftAttendanceView.showLastCheckIn(ShiftAttendanceView.this, attendanceEvent);
                            ShiftAttendanceView.updateAddAnotherVisibility(ShiftAttendanceView.this, true);
                            ShiftAttendanceView.disableSpecialField(ShiftAttendanceView.this);
                        }
                        else {
                            ShiftAttendanceCallbacks callbacks = ShiftAttendanceView.getShiftCallbacks(ShiftAttendanceView.this);
                            if(callbacks != null) {
                                callbacks.setCheckIn();
                            }
                            ShiftAttendanceView.refreshBeaconState(ShiftAttendanceView.this);
                            ShiftAttendanceView.this.showCheckInHeader();
                            ShiftAttendanceView.updateAddAnotherVisibility(ShiftAttendanceView.this, false);
                            ShiftAttendanceView.enableSpecialField(ShiftAttendanceView.this);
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
                ShiftAttendanceView.this.showCheckInHeader();
                ShiftAttendanceView.updateAddAnotherVisibility(ShiftAttendanceView.this, false);
                ShiftAttendanceView.enableSpecialField(ShiftAttendanceView.this);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            ShiftAttendanceView.hideProgressAndError(ShiftAttendanceView.this);
        }
    };

    /**
     * Keeps users as the sorted list of selectable kiosk users. An entry is kept only when it has
     * a non-empty first name (a last name is not required), is not itself a kiosk account and is
     * active. contains, indexOf and remove all rely on User.equals, and every add or change
     * re-sorts the list with DataUtils.sortUsersByName.
     */
    private ChildEventListener usersListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    // The snapshot key is copied onto the user before any comparison or storage,
                    // so every stored entry carries its database key.
                    user.setKey(snapshot.getKey());

                    // Users already in the list are skipped, so a repeated onChildAdded for the
                    // same user does not add a second entry.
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

                    // A stored user that changed into an inactive or kiosk account is removed, one
                    // that still qualifies is replaced in place, and a user not yet listed is
                    // added when it now qualifies.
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
                    // Removal deserializes the removed value and relies on User.equals, with the
                    // key set, to find the stored entry.
                    ShiftAttendanceView.getUsers(ShiftAttendanceView.this).remove(user);
                }
            }
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot previousChildSnapshot, @Nullable String previousChildKey) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError snapshot) {

        }
    };

    private Query specialFieldProjectTypeComboQuery;

    /**
     * One-shot lookup of the attendance cache for a queryEvent key, started by
     * observeAttendanceCache; it removes itself on the first result. A cached check-in means that
     * project and special-field combination is still open, so the view switches to the checked-in
     * layout. A different cached event restores the check-in layout, and no match clears the last
     * check-in display.
     */
    private ValueEventListener specialFieldCacheListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {

            // Removal goes through the accessor for the current query, so that field must still
            // point at the query this listener was added to.
            ShiftAttendanceView.getSpecialFieldProjectTypeComboQuery(ShiftAttendanceView.this).removeEventListener(this);
            if(snapshot.getValue() != null) {

                ShiftAttendanceView.setCheckInBtnClicked(ShiftAttendanceView.this, false);

                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    AttendanceEvent attendanceEvent;
                    try {
                        attendanceEvent = dataSnapshot.getValue(AttendanceEvent.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    if (attendanceEvent != null) {
                        if (attendanceEvent.getEvent().equals("checkIn")) {
                            ShiftAttendanceView.setCheckInId(ShiftAttendanceView.this, dataSnapshot.getKey());
                            ShiftAttendanceView.applyCheckedInStates(ShiftAttendanceView.this, attendanceEvent);
                            ShiftAttendanceView.showLastCheckIn(ShiftAttendanceView.this, attendanceEvent);
                            ShiftAttendanceView.updateAddAnotherVisibility(ShiftAttendanceView.this, true);
                            ShiftAttendanceView.disableSpecialField(ShiftAttendanceView.this);
                        } else {
                            ShiftAttendanceView.refreshBeaconState(ShiftAttendanceView.this);
                            ShiftAttendanceView.this.showCheckInHeader();
                            ShiftAttendanceView.updateAddAnotherVisibility(ShiftAttendanceView.this, false);
                            ShiftAttendanceView.enableSpecialField(ShiftAttendanceView.this);
                        }
                    }
                }
            }
            else {
                ShiftAttendanceView.refreshBeaconState(ShiftAttendanceView.this);
                // isFromProjectSelection is passed as the keep flag. When the lookup came from
                // picking a type, the chosen type and last times stay on screen; otherwise they go
                // back to the select-a-type prompt. The timer is stopped in both cases.
                ShiftAttendanceView.clearLastCheckInInfo(ShiftAttendanceView.this, ShiftAttendanceView.isFromProjectSelection(ShiftAttendanceView.this));
                ShiftAttendanceView.updateAddAnotherVisibility(ShiftAttendanceView.this, false);
                ShiftAttendanceView.enableSpecialField(ShiftAttendanceView.this);
                // Check-in starts only when all three hold: add-another mode is on, the special
                // field is not blank, and check-in was clicked. The flag is cleared first, so this
                // runs at most once per click.
                if(ShiftAttendanceView.isAddAnother(ShiftAttendanceView.this) && !ShiftAttendanceView.getSpecialFieldEditText(ShiftAttendanceView.this).getText().toString().trim().isEmpty() && ShiftAttendanceView.isCheckInBtnClicked(ShiftAttendanceView.this)) {
                    ShiftAttendanceView.setCheckInBtnClicked(ShiftAttendanceView.this, false);
                    ShiftAttendanceView.this.checkAttendanceQrMode();
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    private final static String AV_LOG_TAG = "AttendanceView";
    /**
     * Loads the selected kiosk user's latest event. Both outcomes first cancel the 10 s timeout
     * set by setKioskLastAttendanceEvent and hide the small progress. The query returns at most
     * one child, so checkInId ends up as that child's key, and that event decides between the
     * checked-in and the checked-out kiosk layout.
     */
    private ValueEventListener kioskLastAttendanceEventListener = new ValueEventListener() {

        @Override

        public void onCancelled(@NonNull DatabaseError error) {
            clearKioskLastEventCallbacks();
            hideLastCheckInProgress();
        }
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            clearKioskLastEventCallbacks();
            hideLastCheckInProgress();
            if (snapshot.getValue() != null) {
                ArrayList<AttendanceEvent> list = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    AttendanceEvent event;
                    // The key is stored before the value is mapped, so checkInId is set even when
                    // the child cannot be turned into an event.
                    setCheckInId(ShiftAttendanceView.this, child.getKey());
                    event = child.getValue(AttendanceEvent.class);
                    if (event != null) {
                        list.add(event);
                    }
                }
                if (!list.isEmpty()) {
                    showKioskHeader(ShiftAttendanceView.this);
                    setKioskAttendanceLastEventData(list.get(0));
                    if (list.get(0).getEvent().equals("checkIn")) {
                        showLastCheckInState(list.get(0));
                    } else {
                        showLastCheckOutState(ShiftAttendanceView.this, list.get(0));
                    }
                } else {
                    // An empty result or no data shows the checked-out layout with "---"
                    // placeholders and the General type.
                    showCheckedOutState(ShiftAttendanceView.this);
                }
            } else {
                showCheckedOutState(ShiftAttendanceView.this);
            }
        }
    };
    private AttendancePresenterContract getPresenter() {
        return presenter;
    }
    /**
     * Registered in attach and removed in detach. Turning Bluetooth off hides the beacon status
     * and forgets the camped beacon. Turning on and on both call waitAndDoCheckInCheckOut, which
     * holds the buttons for a second while beacons are ranged again; the on state also shows the
     * scanning text.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is the default when the extra is missing; it matches no case, so such an
                // intent changes nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        LogUtils.LOGD(AV_LOG_TAG, "Turned off BT");
                        hideBeaconScanning();
                        setCampedBeacon(ShiftAttendanceView.this, null);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtils.LOGD(AV_LOG_TAG, "Turning off BT");
                        hideBeaconScanning();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtils.LOGD(AV_LOG_TAG, "Turned on BT");
                        showBeaconScanning();
                        showBeaconScanningStatus(getContext().getString(AppResources.string.micro_loc_scanning_text));
                        waitAndDoCheckInCheckOut();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtils.LOGD(AV_LOG_TAG, "Turning on BT");
                        hideBeaconScanning();
                        waitAndDoCheckInCheckOut();
                        break;
                }
            }
        }
    };

    /**
     * All three constructors end in init, which requires the Context to implement
     * AttendanceViewListener; the layout itself is inflated later, by initialize.
     */
    public ShiftAttendanceView(Context context) {
        super(context);
        init(context,null);
    }

    /**
     * Copies the latest ranged list into beaconsName, the list that is submitted, and picks the
     * strongest beacon as beaconNearMe. With an empty ranged list beaconsName becomes empty but
     * beaconNearMe keeps its previous value, because it is only replaced when beacons were found.
     */
    private void getBeaconValue() {
        if (beaconsList != null) {
            if (beaconsName.size() > 0) {
                beaconsName.clear();
            }
            beaconsName.addAll(beaconsList);
            LogUtils.LOGD(AV_LOG_TAG, "Beacons count : " + beaconsName.size());
            if (beaconsList.size() > 0) {
                beaconNearMe = getStrongestBeacon(beaconsList);
            }
        }
    }

    /**
     * Casts the Context to Activity; the dialog helpers call isFinishing on it, so the view has to
     * be hosted directly by an Activity for them to show anything.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Returns the chosen type or, when none was chosen, the localized General label, so a cache
     * key built from it always starts with a type name.
     */
    private String getCheckInProjectName() {
        String generalProjectName = getContext().getString(AppResources.string.general_type);
        if (checkInProjectName != null) {
            return checkInProjectName;
        } else {
            return generalProjectName;
        }
    }

    /**
     * Reads the type saved by saveCheckInProject from the "checkInProject" preferences, falling
     * back to the General label.
     */
    private String getSelectedProjectName() {
        return SharePrefUtils.getString(getContext(), "checkInProject", "project", getContext().getString(AppResources.string.general_type));
    }

    /**
     * Describes the signed-in device user (userId, department, designation) rather than the
     * selected employee; with no signed-in user the map is returned empty. The same instance is
     * returned every time, so a reference taken earlier, such as the one stored in
     * attendanceExtraMap, sees the new contents.
     */
    private HashMap<String, Object> getKioskPropertyMap() {
        User user = DataUtils.getUser(getContext());
        if (kioskPropertyMap != null) {
            kioskPropertyMap.clear();
        } else {
            kioskPropertyMap = new HashMap<>();
        }
        if (user != null) {
            kioskPropertyMap.put("userId", user.getKey());
            kioskPropertyMap.put("department", user.getDepartment());
            kioskPropertyMap.put("designation", user.getDesignation());
        }
        return kioskPropertyMap;
    }

    /**
     * Trims and upper-cases the input, so "  ab12 " becomes "AB12"; an unbound field yields an
     * empty string. This value forms the second half of the special-field cache key.
     */
    private String getSpecialFieldValue() {
        if (etSpecialField!=null) {
            return etSpecialField.getText().toString().trim().toUpperCase();
        }
        return "";
    }

    // Timers
    private Runnable timerRunnable = new Runnable() {
        // Time since check-in; zero while the device clock is behind the check-in time
        private long getElapsedMillis() {
            // Example: a check-in at 10:00:00.000 and a device clock at 10:05:30.000 give 330000
            // ms. If the device clock reads 09:59:00, start becomes now and the result is 0 rather
            // than a negative span.
            long checkInTime = getCheckInTime(ShiftAttendanceView.this);
            long startTime = System.currentTimeMillis() < getCheckInTime(ShiftAttendanceView.this)
                    ? System.currentTimeMillis() : checkInTime;
            return System.currentTimeMillis() - startTime;
        }

        // Each run writes the elapsed time and, while runTimer is true, posts itself again with no
        // delay, so the text is refreshed on every pass through the main looper. Once runTimer is
        // false, the next run writes "0:00:00" and stops reposting.
        @Override
        public void run() {
            getTimerTextView(ShiftAttendanceView.this).setText(Helper.formatMillis(getElapsedMillis()));
            if (runTimer) {
                if (timerHandler != null) {
                    timerHandler.postDelayed(this, 0);
                }
            } else {
                getTimerTextView(ShiftAttendanceView.this).setText("0:00:00");
            }
        }
    };

    /**
     * Runs 10 s after the kiosk last-event query starts if no answer arrived. It returns to user
     * selection, which also removes the query listener, and tells the user either that the device
     * is offline or that the event could not be fetched.
     */
    private Runnable kioskLastEventRunnable = new Runnable() {
        @Override
        public void run() {
            clearKioskLastEventCallbacks();
            resetToUserSelection();
            hideLastCheckInProgress();
            rlKioskCheckInHeader.setVisibility(GONE);
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                showToast(getContext().getString(AppResources.string.no_internet_connection_available));
            } else {
                showToast(getContext().getString(AppResources.string.cant_fetch_attendance_event_for_user));
            }
        }
    };

    /**
     * Runs 10 s after setKioskAttendance posts it unless its callbacks are removed first. It stops
     * the users listener, hides the progress and shows a server error.
     */
    private Runnable usersTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelUsersRequest();
            hideProgress();
            showToast(getContext().getString(AppResources.string.couldnot_reach_server_msg));
        }
    };

    /**
     * Watches attendanceCacheData/<mUserId> under the user's organization, ordered by createdAt
     * and limited to the last entry, so mUserId must already be set. keepSynced keeps that data
     * cached for offline reads, and removing the listener before adding it means repeated calls do
     * not stack listeners on the same query.
     */
    private void setAttendanceCacheEventListenerQuery(User user) {
        attendanceEventListenerQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization())
                .child("attendanceCacheData").child(mUserId).orderByChild("createdAt").limitToLast(1);
        attendanceEventListenerQuery.keepSynced(true);
        attendanceEventListenerQuery.removeEventListener(attendanceEventListener);
        attendanceEventListenerQuery.addValueEventListener(attendanceEventListener);
    }

    /**
     * Builds the same query as setAttendanceCacheEventListenerQuery. The success dialog's dismiss
     * listener reaches it through attachCacheListener to resume watching after a multi check-out.
     */
    private void setAttendanceEventListenerQuery(User user) {
        attendanceEventListenerQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization())
                .child("attendanceCacheData").child(mUserId).orderByChild("createdAt").limitToLast(1);
        attendanceEventListenerQuery.keepSynced(true);
        attendanceEventListenerQuery.removeEventListener(attendanceEventListener);
        attendanceEventListenerQuery.addValueEventListener(attendanceEventListener);
    }

    /**
     * Shows "---" for an empty department; a non-null department is required, since isEmpty is
     * called on it directly.
     */
    private void setDepartment(String department) {
        if (department.isEmpty()) {
            tvDepartmentName.setText("---");
            return;
        }
        tvDepartmentName.setText(department);
    }

    /**
     * Keeps the signed-in user's department as the kiosk department and arms the 10 s users
     * timeout.
     */
    private void setKioskAttendance(Task<User> task) {
        kioskUserDepartment = task.getResult().getDepartment();
        usersTimeoutHandler.postDelayed(usersTimeoutRunnable, 10000L);
    }

    /**
     * Formats createdAt with "MMM dd hh:mm aaa" and upper-cases am and pm, so an event at 09:30 in
     * the morning of 5 March shows as "Mar 05 09:30 AM" in an English locale. It also keeps the
     * event's project and department; checkOut() compares that department with the kiosk
     * department.
     */
    private void setKioskAttendanceLastEventData(AttendanceEvent event) {
        long createdAt = Long.parseLong(String.valueOf(event.getCreatedAt()));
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

    /**
     * Stops the running timer, then watches the last attendanceEvents entry of selectedKioskUser,
     * so selectKioskUser must set that field before calling here. The 10 s timeout is posted
     * before the listener is added, so even a quick answer finds it to cancel.
     */
    private void setKioskLastAttendanceEvent(User user) {
        timerHandler.removeCallbacks(timerRunnable);
        kioskLastAttendanceQueryRef = Helper.clientOrgRef(getContext()).child(user.getOrganization())
                .child("attendanceEvents").child(selectedKioskUser.getKey()).orderByChild("createdAt").limitToLast(1);
        kioskLastAttendanceQueryRef.keepSynced(true);
        prepareKioskLastEventLoading();
        // If no answer arrives within 10 s, kioskLastEventRunnable resets the kiosk screen to user
        // selection.
        kioskLastEventHandler.postDelayed(kioskLastEventRunnable, 10000L);
        kioskLastAttendanceQueryRef.addValueEventListener(kioskLastAttendanceEventListener);
    }

    /**
     * Marks later submissions as kiosk ones and attaches both the user and the kiosk property map.
     */
    private void setKioskUserDetailinExtraMap(User user) {
        if (attendanceExtraMap != null) {
            attendanceExtraMap.put("isKiosk", true);
            attendanceExtraMap.put("kioskUser", user);
            attendanceExtraMap.put("kiosk", getKioskPropertyMap());
        }
    }

    /**
     * Resets the non-kiosk layout, then either starts watching the attendance cache or, in
     * add-another mode, clears every input so a further check-in can be entered. In add-another
     * mode it returns before attaching the listener, because the project, special-field and SVC
     * pickers then look up the cache for their own key.
     */
    private void setNormalAttendance(User user) {
        hideProgressAndErrorViews();
        setNormalAttendanceInitialViewStates(user);
        refreshSpecialFieldVisibility();
        applyDefaultProjectType();
        if (isAddAnother) {
            hideAddAnother();
            resetCheckInViews();
            clearSelectedProject();
            clearNotes();
            clearSpecialField();
            reenableSpecialField();
            resetFieldSelection("orderNumber");
            return;
        }
        setNormalAttendanceEventListener(user);
    }

    /**
     * Right after a capture-then-check-in, the start is the current time rather than the event's
     * createdAt. The flag is consumed, so later events use createdAt again.
     */
    private void setNormalAttendanceCheckInTime(AttendanceEvent event) {
        if (isCheckInAfterImageCaptured) {
            checkInTime = Calendar.getInstance().getTimeInMillis();
            isCheckInAfterImageCaptured = false;
            return;
        }
        checkInTime = event.getCreatedAt();
    }

    /**
     * Only multi-check-in mode watches the cache from here.
     */
    private void setNormalAttendanceEventListener(User user) {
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

    /**
     * Switches to the checked-in layout: pickers hidden, check-in values shown as text and the
     * check-out button visible. It first restores the smart clock-out alarm when one should exist.
     * The notes only decide whether the department row is INVISIBLE (no notes, space kept) or
     * GONE. Non-null notes are required, since isEmpty is called on them.
     */
    private void setNormalAttendanceViewStatesAfterCheckedIn(AttendanceEvent event) {
        ensureShiftEndAlarm();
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
        if (event.getNotes().isEmpty()) {
            rlKioskCheckInHeader.setVisibility(GONE);
            llDepartment.setVisibility(INVISIBLE);
            return;
        }
        rlKioskCheckInHeader.setVisibility(GONE);
        llDepartment.setVisibility(GONE);
    }

    /**
     * Null or empty notes clear the field, so text from an earlier event is not left behind;
     * setSpecialFieldInputField below does the same for the special field.
     */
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

    /**
     * The turbo text is shown only in service-order mode.
     */
    private void setTurboAttendanceCheckIn(AttendanceEvent event) {
        if (isMSNavEnabled) {
            mTvCheckInTurbo.setText(event.getTurboCharger());
        }
    }

    /**
     * Must be paired with detach. The EventBus registration is guarded because registering the
     * same subscriber twice throws.
     */
    public void attach() {
        getContext().registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            Log.d("ShiftAttendanceView", "event Registered " + this);
        }
    }

    /**
     * Chooses the verification for a captured check-in image. The facial upload runs when facial
     * check is on, it has not already passed (isCheckedInOut false) and selfieConfig is "both" or
     * "default". Otherwise a configured on-device model runs recognition, and otherwise the
     * check-in goes ahead directly. An override flag set before the call is copied into
     * attendanceExtraMap first, so it travels with this submission.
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
            final Bitmap tempBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            new AttendanceMLHelper().startRecognition(getContext(), tempBitmap, mLmodelName, new ShiftAttendanceViewCheckInRecognitionCallback(this, byteArray));
        } else {
            checkInAfterImage(byteArray);
        }

    }

    /**
     * Same decision as callCheckIn, except that the facial check on check-out runs only for
     * selfieConfig "both". The fallback is checkOutWithLocationCheck, which repeats the location
     * gates before checking out.
     */
    public void callCheckOut(final byte[] byteArray) {

        if(livenessOverride){
            attendanceExtraMap.put("livenessOverride",true);
            livenessOverride = false;
        }

        if (isFacialCheck && !isCheckedInOut && (selfieConfig.equalsIgnoreCase("both"))) {
            uploadFacialImage(byteArray, false);
            isCheckedInOut = false;
        } else if (mLmodelName != null && !mLmodelName.isEmpty()) {
            final Bitmap tempBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            new AttendanceMLHelper().startRecognition(getContext(), tempBitmap, mLmodelName, new ShiftAttendanceViewCheckOutRecognitionCallback(this, byteArray));
        } else {
            checkOutWithLocationCheck(byteArray);
        }

    }

    /**
     * Remembers the beacon the helper camped on and shows its name as the beacon status.
     */
    @Override
    public void campedONBeacon(KBeacon campedBeacon) {
        this.campedBeacon = campedBeacon;
        showBeaconScanningStatus(getContext().getString(AppResources.string.micro_loc_label) +
                " " + campedBeacon.getName());
        LogUtils.LOGD("AttendanceView", "Camped beacon name : " + campedBeacon.getName());
    }

    /**
     * campedBeacon is not cleared here; the status only goes back to the scanning text while
     * Bluetooth is on.
     */
    @Override
    public void campedOffBeacon(KBeacon campedBeacon) {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            showBeaconScanningStatus(getContext().getString(AppResources.string.micro_loc_scanning_text));
        }
        LogUtils.LOGD("AttendanceView", "Exited beacon name : " + campedBeacon.getName());
    }

    /**
     * Starts a check-in that still needs a location; a checkInTime of 0 means now. Only a manual
     * check-in does anything further. With location disabled, the check-in goes straight to
     * performCheckIn with a 0.0, 0.0 location. Otherwise the listener is given the last known
     * location and a fresh one, and a 15 s timeout is armed.
     */
    public void checkIn(boolean isManualCheckIn, long checkInTime, byte[] byteArray) {
        FileWriteUtils.writeToFile("AttendanceView before checkin", "know camera log.txt");
        if (checkInTime == 0) {
            this.checkInTime = Calendar.getInstance().getTimeInMillis();
        } else {
            this.checkInTime = checkInTime;
        }
        if (isManualCheckIn) {
            btnCheckIn.setEnabled(false);
            if (disableLocation) {
                Location location = new Location("DisabledLocation");
                location.setLatitude(0.0);
                location.setLongitude(0.0);
                performCheckIn(location, byteArray, false);
            } else {
                showProgressDialog(AppResources.string.retrieving_location_msg);
                LocationHelper.getInstance().setLocationListener(new ShiftAttendanceViewCheckInLocationListener(this, byteArray));
                LocationHelper.getInstance().getLastLocation(getContext());
                LocationHelper.getInstance().requestNewLocation();

                // An earlier timeout is removed before a new one is created, so only one check-in
                // timeout is ever pending.
                if (checkInTimeOutHandler != null) {
                    checkInTimeOutHandler.removeCallbacksAndMessages(null);
                    checkInTimeOutHandler = null;
                }
                checkInTimeOutHandler = new CheckInTimeOutHandler(this);
                checkInTimeOutHandler.sendMessageDelayed(new Message(), 15000);
            }
        }
        FileWriteUtils.writeToFile("AttendanceView after checkin", "know camera log.txt");
    }

    /**
     * Check-out counterpart of checkIn(boolean, long, byte[]). The parameter shares the field's
     * name; the image is stored in the field only on the location path, where the timeout may
     * still offer it to the check-out-anyway dialog.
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
                // Stored before the request starts, so CheckOutTimeOutHandler can read it if no
                // fix arrives.
                this.mPendingCheckOutImage = mPendingCheckOutImage;
                showProgress(AppResources.string.retrieving_location_msg);
                LocationHelper.getInstance().setLocationListener(new ShiftAttendanceViewCheckOutLocationListener(this, mPendingCheckOutImage));
                LocationHelper.getInstance().getLastLocation(getContext());
                LocationHelper.getInstance().requestNewLocation();

                if (checkOutTimeOutHandler != null) {
                    checkOutTimeOutHandler.removeCallbacksAndMessages(null);
                    checkOutTimeOutHandler = null;
                }
                checkOutTimeOutHandler = new CheckOutTimeOutHandler(this);
                checkOutTimeOutHandler.sendMessageDelayed(new Message(), 15000);
            }
        }
    }
    ArrayList optionsList = new ArrayList<>();
    ArrayList selectedOptionsList = new ArrayList<>();

    /**
     * Removes every database listener the view added and stops pending work: the attendance,
     * users, kiosk last-event and special-field cache listeners, the GPS provider receiver and any
     * running address lookup. The GPS receiver field is set to null after unregistering, so
     * registerGpsReceiver can register it again later.
     */
    public void cleanUp() {
        isCheckInAfterImageCaptured = false;
        removeAttendanceEventListener();
        removeUsersListener();
        removeKioskLastAttendanceListener();
        removeSpecialFieldCacheListener();
        if (mGpsSwitchStateReceiver != null) {
            getContext().unregisterReceiver(mGpsSwitchStateReceiver);
            mGpsSwitchStateReceiver = null;
        }
        if (addressFetchTask != null) {
            addressFetchTask.cancel(true);
            addressFetchTask = null;
        }
    }

    /**
     * Reverses attach and then releases the rest through cleanUp. The presenter is destroyed and
     * dropped, so a later initialize builds a new one. Unregistering the Bluetooth receiver is
     * wrapped because it throws when the receiver is not registered.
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
     * True only when the preference asks for the check and the global development-settings value
     * exists and is not "0"; a missing setting counts as off.
     */
    public boolean isDeveloperOptionOn(Context context) {
        return isDevOptCheckNeeded
                && Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) != null
                && !Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED).equals("0");
    }

    /**
     * With location disabled the check always passes. When the secure setting cannot be read, the
     * mode stays LOCATION_MODE_OFF and the result is false.
     */
    public boolean isHighAccuracyLocationModeEnabled() {
        if (disableLocation) {
            return true;
        }

        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        try {
            locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
    }

    /**
     * Restores the checked-in layout from an AttendanceEvent passed back in the result intent,
     * whatever the request code. It needs a loaded non-kiosk user; otherwise the result is
     * ignored.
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

    /**
     * The placeholder is stored even when the layout is not bound or the value is null, so
     * updateSpecialFieldVisibility can use it later; the row only appears for a non-null
     * placeholder.
     */
    @Override
    public void showSpecialField(String placeHolder) {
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

    /**
     * init calls this directly after casting the listener; it only delegates to the superclass.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setShiftAttendanceCallbacks(ShiftAttendanceCallbacks shiftAttendanceCallbacks) {
        this.mShiftAttendanceCallbacks = shiftAttendanceCallbacks;
    }

    public void setPermCallbacks(AttendanceViewPermCallbacks permCallbacks) {
        this.permCallbacks = permCallbacks;
    }

    public void setShiftSuccessMessageListener(ShiftSuccessMessageListener messageListener) {
        this.shiftSuccessMessageListener = messageListener;
    }

    /**
     * Entry point for starting a shift. It records the beacons, user id, last event and shift to
     * start, and clears the auto-check-out flag. If the last event is a check-in for a different
     * shift, the user is first asked to end it. Otherwise initialize runs and, when its task
     * completes, the shift is stored and the QR-or-direct check-in path starts.
     */
    public void onCheckInBtnClicked(final ShiftListItem mStartShiftItem, final ArrayList<KBeacon> beacons, final KBeacon beacon,
                                    final String userId, final AttendanceEvent lastEvent) {
        beaconNearMe = beacon;
        beaconsList = beacons;
        mUserId = userId;
        LAST_ATTENDANCE_EVENT = lastEvent;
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
                            // A ShiftListItem is rebuilt from the open event's shift id, day,
                            // createdAt and location id so the end-shift flow can close that
                            // shift. Marking auto checkout keeps the check-out success dialog from
                            // showing.
                            ShiftListItem item = new ShiftListItem();
                            item.setKey(lastEvent.getShiftId());
                            item.setShiftDay(lastEvent.getShiftDay());
                            item.setClockin(lastEvent.getCreatedAt());
                            item.setLocationId(lastEvent.getLocationId());
                            setAutoCheckout(ShiftAttendanceView.this, true);
                            // This leads to the end-shift dialog for the previous shift; the new
                            // shift is not started here.
                            onCheckOutBtnClicked(item, beacons, beacon, userId, lastEvent);
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    });
            return;
        }
        // continueWith runs whether initialize() succeeded, failed or was cancelled. The shift
        // item is therefore set and the check-in started in every case.
        initialize().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                setShiftListItem(ShiftAttendanceView.this, mStartShiftItem);
                hideSoftKeyboard(ShiftAttendanceView.this);
                checkAttendanceQrMode();
                return null;
            }
        });
    }

    /**
     * Stores the user id and, when an event is given, makes its key the check-in id to close. It
     * then asks for confirmation, with the shift's clock-in time in the message; confirming runs
     * prepareShiftAction.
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

    /**
     * Dispatches by view id. A check-in or check-out tap within 1000 ms of the previous accepted
     * one is dropped, so a double tap starts only one flow.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llSelectUser || view.getId() == R.id.select_user_icon_iv || view.getId() == R.id.select_user_icon_tv) {
            onSelectUserClicked();
        } else if (view.getId() == R.id.llSelectProject) {
            onSelectTypeClicked();
        } else if (view.getId() == R.id.btnCheckIn) {
            if (System.currentTimeMillis() - lastCheckInClicked > 1000) {
                lastCheckInClicked = System.currentTimeMillis();
                onCheckInBtnClicked(mShiftListItem, beaconsList, beaconNearMe, mUserId, LAST_ATTENDANCE_EVENT);
            }

        } else if (view.getId() == R.id.btnCheckOut) {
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
     * Shows the permission alert once when any result is not granted; an empty result array shows
     * nothing.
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
     * EventBus delivers this on the main thread, and only to a registered instance, so nothing
     * arrives before attach or after detach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRScanned(QRScannedEvent qrScannedEvent) throws NoSuchAlgorithmException {
        handleQrScanned(qrScannedEvent);
    }

    /**
     * Handles the geofence map screen's answer. Cancel unregisters from EventBus, so QR results
     * and further geo events are not received until attach runs again. Retry restarts the same
     * direction and makes later map launches offer the anyway option. Check-in or check-out anyway
     * proceeds without a geofence project and marks the event as verify-failed.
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
     * Replaces beaconsList; getBeaconValue copies it when an attendance is attempted.
     */
    @Override
    public void scannedBeaconList(ArrayList<KBeacon> kBeaconArrayList) {
        beaconsList = kBeaconArrayList;
        LogUtils.LOGD("AttendanceView", "Ranged Beacons : " + kBeaconArrayList.size());
    }

    /**
     * Only writes two lines to the camera log file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartShiftImageEvent(StartShiftImageEvent startShiftImageEvent) {
        FileWriteUtils.writeToFile("AttendanceView before on checkIn Image event", "know camera log.txt");
        FileWriteUtils.writeToFile("AttendanceView after on checkIn Image event", "know camera log.txt");
    }

    /**
     * Applies only when beacon scanning is on and the adapter exists and is enabled; otherwise the
     * buttons are left as they are.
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

    /**
     * With check-out QR mode "general" or "strict" the scanner opens and the check-out continues
     * from handleQrScanned; any other mode goes straight to the check-out gates.
     */
    private void startCheckOut() {
        if (attendanceQrConfigOUT != null
                && (attendanceQrConfigOUT.equals("general") || attendanceQrConfigOUT.equals("strict"))) {
            launchShiftQrScanner(false);
            return;
        }
        handleCheckClick(false);
    }

    /**
     * Returns the kiosk screen to its idle state after a check-out: a success dialog with the last
     * project and kiosk department, cleared inputs and timer, no selected user, the type row and
     * both buttons hidden and the reset row shown.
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
        hideBeaconScanningText();
        tvSelectProject.setText(R.string.select_a_type);
        checkInProjectName = null;
        onUserSelected = false;
        clearFoundBeacons();
    }

    /**
     * Clears the shown times, the chosen type both on screen and in shared preferences, and the
     * service picker texts.
     */
    private void resetLastCheckInViews() {
        tvLastCheckedInTime.setText("");
        tvServiceLastCheckedInTime.setText("");
        tvSelectProject.setText(R.string.select_a_type);
        clearSelectedProject();
        checkInProjectName = null;
        resetSelectTexts();
    }

    /**
     * Kiosk mode pre-selects General. Other modes show the select-a-type prompt with no type
     * chosen, which handleCheckClick later turns into General.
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
     * Shows the fetching dialog, arms the 10 s timeout and starts a project fetch with a fresh
     * token. When the fetch ends, the timeout is removed and the dialog dismissed. The list dialog
     * only opens when the task neither failed nor was cancelled, so a timed-out fetch leaves just
     * the server-error alert.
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
        Helper.getProjects(getContext(), projectCts.getToken()).continueWith(new Continuation<List<Project>, Object>() {
            @Override
            public Object then(Task<List<Project>> task) {
                projectsTimeOutHandler.removeCallbacksAndMessages(null);
                dismissProjectProgress(ShiftAttendanceView.this);
                if (!task.isCancelled() && !task.isFaulted()) {
                    processProjectTask(ShiftAttendanceView.this, task, true, null);
                }
                return null;
            }
        });
    }

    /**
     * A tap within 2000 ms of the previous accepted one is ignored; the time is recorded after the
     * load starts.
     */
    private void onSelectTypeClicked() {
        if (System.currentTimeMillis() - lastSelectTypeClickedTime < 2000) {
            return;
        }
        loadProjectNames();
        lastSelectTypeClickedTime = System.currentTimeMillis();
    }

    /**
     * Warns when users never loaded and the device is offline, then still shows the dialog if any
     * users are known, or a no-users toast when there are none.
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
     * A tap within 1500 ms of the previous accepted one is ignored.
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
     * Passes hideAttendanceAddress, isMultiCheckin and the special-field placeholder in the last
     * three argument positions. In kiosk mode a user must be selected first; otherwise the
     * signed-in user is used, and nothing happens when there is none.
     */
    private void viewHistory() {
        if (attendanceViewListener != null) {
            if (isKioskEnabled) {
                if (selectedKioskUser != null) {
                    attendanceViewListener.onViewHistoryClicked(selectedKioskUser, hideAttendanceAddress, isMultiCheckin, specialFieldPlaceholder);
                } else {
                    showCancelableInfoAlert(getContext().getString(R.string.select_user_to_view_attendance));
                }
            } else {
                User user = DataUtils.getUser(getContext());
                if (user != null) {
                    attendanceViewListener.onViewHistoryClicked(user, hideAttendanceAddress, isMultiCheckin, specialFieldPlaceholder);
                }
            }
        }
    }

    /**
     * Registers once; later calls do nothing until cleanUp sets the field back to null. A change
     * of location providers dismisses the success dialog.
     */
    private void registerGpsReceiver() {
        if (mGpsSwitchStateReceiver == null) {
            mGpsSwitchStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    if (action.matches("android.location.PROVIDERS_CHANGED")) {
                        hideSuccessDialog(ShiftAttendanceView.this);
                    }
                }
            };
            getContext().registerReceiver(mGpsSwitchStateReceiver,
                    new IntentFilter("android.location.PROVIDERS_CHANGED"));
        }
    }

    private void removeKioskLastAttendanceListener() {
        if (kioskLastAttendanceQueryRef != null) {
            kioskLastAttendanceQueryRef.removeEventListener(kioskLastAttendanceEventListener);
        }
    }

    private void clearKioskLastEventCallbacks() {
        if (kioskLastEventHandler != null) {
            kioskLastEventHandler.removeCallbacksAndMessages(null);
        }
    }

    private void removeAttendanceEventListener() {
        if (attendanceEventListenerQuery != null) {
            attendanceEventListenerQuery.removeEventListener(attendanceEventListener);
        }
    }

    /**
     * Removes the type stored by saveCheckInProject, so the next check-in falls back to General
     * unless a type is picked again.
     */
    private void clearCheckInProject() {
        SharedPreferences settings = getContext().
                getSharedPreferences("checkInProject", Context.MODE_PRIVATE);
        settings.edit()
                .remove("project")
                .apply();
    }

    private void removeSpecialFieldCacheListener() {
        if (specialFieldProjectTypeComboQuery != null) {
            specialFieldProjectTypeComboQuery.removeEventListener(specialFieldCacheListener);
        }
    }

    private void removeUsersListener() {
        if (usersQuery != null) {
            usersQuery.removeEventListener(usersListener);
        }
    }

    private void clearUsersTimeoutCallbacks() {
        if (usersTimeoutHandler != null) {
            usersTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void resetSelectTexts() {
        mTvSelectOrderNumber.setText(getContext().getString(R.string.time_select));
        mTvSelectSvc.setText(getContext().getString(R.string.time_select));
        mTvSelectTurbo.setText(getContext().getString(R.string.time_select));
    }

    /**
     * Sets runTimer to false, resets the text and removes the queued runnable, so the timer stops
     * at once instead of on its next run.
     */
    private void stopTimer() {
        runTimer = false;
        tvTimer.setText("0:00:00");
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
    }

    /**
     * Re-runs setNormalAttendance for the loaded user; add-another and clearing the type selection
     * rebuild the layout this way.
     */
    private void restoreNormalAttendance() {
        setNormalAttendance(normalAttendanceUser);
    }

    /**
     * Goes back to the kiosk user picker: no selected user, beacon status hidden and the
     * last-event listener removed.
     */
    private void resetToUserSelection() {
        onUserSelected = false;
        hideBeaconScanning();
        showUserSelectionLayout();
        tvSelectUser.setText(R.string.select_user);
        selectedKioskUser = null;
        removeKioskLastAttendanceListener();
    }

    /**
     * Re-creates the smart clock-out alarm when the view returns to a checked-in state. It stops
     * early when smart clock-out is off, when a stored shift end time is still in the future (the
     * alarm is taken as set), when the last event is not a check-in, when neither shift item has
     * an end time, when that end time has passed, or when the user or organization is missing. Any
     * exception is logged and swallowed.
     */
    private void restoreShiftEndAlarm() {
        try {
            if (mPreferences == null || !Boolean.TRUE.equals(mPreferences.getSmartClockOutEnabled())) {
                return;
            }

            android.content.SharedPreferences alarmPrefs = getContext().getSharedPreferences("pref_shift_end_data", android.content.Context.MODE_PRIVATE);
            boolean isAlarmActive = alarmPrefs.getLong("pref_key_shift_end_time", 0) > System.currentTimeMillis();

            if (isAlarmActive) {
                // Alarm is already running, don't overwrite it
                return;
            }

            if (LAST_ATTENDANCE_EVENT == null || !"checkIn".equalsIgnoreCase(LAST_ATTENDANCE_EVENT.getEvent())) {
                return;
            }

            // mStartShiftItem is used when it has an end time, then mShiftListItem; an end time of
            // 0 or less counts as none.
            com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem item = (mStartShiftItem != null && mStartShiftItem.getEndTime() > 0) ? mStartShiftItem
                    : (mShiftListItem != null && mShiftListItem.getEndTime() > 0) ? mShiftListItem
                    : null;

            if (item == null) {
                return;
            }

            long shiftEndTime = item.getEndTime();
            if (shiftEndTime <= System.currentTimeMillis()) {
                return;
            }

            // Resolve required fields
            com.renrirel.knownuggetssdk.modelClasses.User user = com.renrirel.knownuggetssdk.utils.DataUtils
                    .getUser(getContext());
            String organization = com.renrirel.knownuggetssdk.utils.DataUtils.getOrganization(getContext());
            String userId = user != null && user.getKey() != null ? user.getKey() : "";

            if (user == null || organization == null || organization.isEmpty()) {
                return;
            }

            // Grace period, extension and lead time all default to 5 minutes, and a lead time of 0
            // or less also becomes 5.
            Long gracePeriod = mPreferences.getSmartClockOutGracePeriodMins();
            int gracePeriodMins = gracePeriod != null ? gracePeriod.intValue() : 5;

            Long extendPeriod = mPreferences.getSmartClockOutExtensionDurationMins();
            long extensionPeriodMins = extendPeriod != null ? extendPeriod : 5L;

            Long leadTimeLong = mPreferences.getSmartClockOutAlarmLeadTimeMins();
            long leadTimeMins = (leadTimeLong != null && leadTimeLong > 0) ? leadTimeLong : 5L;

            String shiftId = item.getKey() != null ? item.getKey() : "";
            String shiftDay = item.getShiftDay() != null ? item.getShiftDay() : "";
            String timesheetId = checkInId != null ? checkInId : "";

            String shiftTitle = ShiftItemViewHolder.getShiftSlotName(item);
            if (shiftTitle == null)
                shiftTitle = "";

            // The event's own location name is preferred; resolveLocationName falls back to the
            // QR, verified or shift location.
            String locationLabel = LAST_ATTENDANCE_EVENT.getLocationName();
            if (locationLabel == null || locationLabel.isEmpty()) {
                locationLabel = resolveLocationName(item);
            }

            // A shift without a clock-in time uses the event's createdAt instead.
            long clockinTimeMillis = item.getClockin();
            if (clockinTimeMillis <= 0) {
                clockinTimeMillis = LAST_ATTENDANCE_EVENT.getCreatedAt();
            }

            android.util.Log.d("AttendanceView", "Restoring smart clock-out alarm for active shift: shiftId=" + shiftId);

            // The second argument, 0, is the request code, the same value
            // scheduleSmartClockOutAlarm passes.
            com.renrirel.knownuggetssdk.shiftend.ShiftEndAlarmScheduler.INSTANCE.scheduleShiftEndAlarm(
                    getContext(),
                    shiftEndTime,
                    0,
                    shiftId,
                    shiftDay,
                    timesheetId,
                    userId,
                    organization,
                    gracePeriodMins,
                    extensionPeriodMins,
                    shiftTitle,
                    locationLabel,
                    clockinTimeMillis,
                    leadTimeMins);

        } catch (Exception ex) {
            android.util.Log.e("AttendanceView", "Error restoring shift end alarm", ex);
        }
    }

    /**
     * Inflates the layout once, rebuilds the presenter and binds views, then loads mirrored
     * preferences, assigned project ids, those projects and finally the user in one Bolts chain. A
     * faulted or cancelled step shows the error layout with its retry button. The returned task is
     * completed only in the last step, after onUserLoaded; when the user is not authenticated or a
     * step fails, it stays pending, and continuations added to it do not run.
     */
    private Task initialize() {
        final TaskCompletionSource<Void> completionSource = new TaskCompletionSource<>();

        if (!Helper.isAuthenticated(getContext())) {
            return completionSource.getTask();
        }

        if (LayoutInflater.from(getContext()) == null) {
            return completionSource.getTask();
        }

        // The layout is inflated only while the view has no children, so later calls (retry, each
        // shift action) rebind the views already present.
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_attendance,
                    this,
                    true);
        }

        // The old presenter is destroyed before a new one is created, so only one presenter
        // answers callbacks.
        if (presenter != null) {
            presenter.destroy();
        }
        presenter = new AttendancePresenter(this);
        presenter.getSpecialField(getContext());

        bindViews();
        showProgressState();

        keepProjectsSynced();

        AttendanceFbHelper.syncSecretKey(getContext());

        // Preferences -> assigned project ids -> projects -> user
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<ArrayList<String>>>() {
            @Override
            public Task<ArrayList<String>> then(Task<Preferences> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    showProgressError(ShiftAttendanceView.this);
                    return null;
                }
                if (task.getResult() != null) {
                    applyPreferences(ShiftAttendanceView.this, task.getResult());

                    return ProjectsHelper.getAssignedProjectsId(getContext());
                }
                return null;
            }
        }).continueWithTask(new Continuation<ArrayList<String>, Task<List<GeofencedProject>>>() {
            @Override
            public Task<List<GeofencedProject>> then(Task<ArrayList<String>> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    showProgressError(ShiftAttendanceView.this);
                    return null;
                }
                ArrayList<String> projectIds = task.getResult();
                return ProjectsHelper.getProjects(getContext(), projectIds);
            }
        }).continueWithTask(new Continuation<List<GeofencedProject>, Task<User>>() {
            @Override
            public Task<User> then(Task<List<GeofencedProject>> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    showProgressError(ShiftAttendanceView.this);
                    return null;
                }
                handleAssignedProjects(ShiftAttendanceView.this, task);
                // The user is looked up by mUserId, which must be set before initialize runs, as
                // onCheckInBtnClicked and onCheckOutBtnClicked do.
                return Helper.getUser(accessUserId(ShiftAttendanceView.this), getContext());
            }
        }).continueWith(new Continuation<User, Object>() {
            @Override
            public Object then(Task<User> task) {
                if (task.isCancelled() || task.isFaulted()) {
                    showProgressError(ShiftAttendanceView.this);
                    return null;
                }

                onUserLoaded(ShiftAttendanceView.this, task);
                if (!completionSource.getTask().isCompleted()) {
                    completionSource.setResult(null); // Complete the task source
                }
                return null;
            }
        });

        // The API key is read right away, before the chain above has finished.
        if (attendanceViewListener != null) {
            apiKey = attendanceViewListener.getApiKey();
        }
        return completionSource.getTask();
    }

    /**
     * Fetches and offers the options for one of the three service pickers, which depend on each
     * other: an order number must be chosen before SVC codes, and both before turbo types. The
     * order and SVC fetches show progress and use the 10 s timeout with a fresh token; turbo types
     * come from the selected service code already in memory.
     */
    private void loadSelectionOptions(final String selectionType) {
        if (!selectionType.equalsIgnoreCase("turbo")) {
            // SVC codes need a selected order number first
            if (selectionType.equalsIgnoreCase("svc") && mTvSelectOrderNumber.getText().toString().equals(getContext().getString(R.string.time_select))) {
                return;
            }
            showFetchingTypesProgress();

            if (projectsTimeOutHandler != null) {
                projectsTimeOutHandler.removeCallbacksAndMessages(null);
                projectsTimeOutHandler = null;
            }
            projectsTimeOutHandler = new ProjectsTimeOutHandler(this);
            Message msg = new Message();
            projectsTimeOutHandler.sendMessageDelayed(msg, 10000);

            if (projectCts != null) {
                projectCts = null;
            }
            projectCts = new CancellationTokenSource();
        }
        // Turbo needs both an order number and an SVC code; the check compares the visible texts
        // with the "select" label.
        if (selectionType.equalsIgnoreCase("turbo") && (mTvSelectOrderNumber.getText().toString().equals(getContext().getString(R.string.time_select))
                || mTvSelectSvc.getText().toString().equals(getContext().getString(R.string.time_select)))) {
            return;
        }
        if (selectionType.equalsIgnoreCase("orderNumber")) {

            AttendanceView.MsNavFbHelper.getServiceOrders(getContext(), false, projectCts.getToken()).continueWith(new Continuation<ArrayList<ServiceOrders>, Object>() {
                @Override
                public Object then(Task<ArrayList<ServiceOrders>> task) {
                    getProjectsTimeOutHandler(ShiftAttendanceView.this).removeCallbacksAndMessages(null);
                    dismissProjectProgress(ShiftAttendanceView.this);
                    if (task.isCancelled() || task.isFaulted()) {
                        return null;
                    } else {
                        // The list is sorted newest first before showing; an empty list shows an
                        // info alert instead of a dialog.
                        pendingItems = task.getResult();
                        if (pendingItems.isEmpty()) {
                            showErrorMessage(ShiftAttendanceView.this, "No service numbers");
                        } else {
                            sortServiceOrdersByCreatedAt(ShiftAttendanceView.this, pendingItems);
                            ArrayList beaconArray = new ArrayList<>(pendingItems);
                            showSelectionDialog(ShiftAttendanceView.this, beaconArray, selectionType);
                        }
                        return null;
                    }
                }
            });

            return;
        }
        if (selectionType.equalsIgnoreCase("svc")) {
            // SVC codes are fetched for the selected order's ID; without one the user only gets a
            // toast.
            if (mSelectedServiceorder != null && mSelectedServiceorder.getID() != null && !mSelectedServiceorder.getID().isEmpty()) {
                AttendanceView.MsNavFbHelper.getServiceCodes(getContext(), mSelectedServiceorder.getID(), false, projectCts.getToken()).continueWith(new Continuation<ArrayList<ServiceCode>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<ServiceCode>> task) {
                        getProjectsTimeOutHandler(ShiftAttendanceView.this).removeCallbacksAndMessages(null);
                        dismissProjectProgress(ShiftAttendanceView.this);
                        if (task.isCancelled() || task.isFaulted()) {
                            return null;
                        } else {
                            pendingEvents = task.getResult();
                            if (pendingEvents.isEmpty()) {
                                showErrorMessage(ShiftAttendanceView.this, "No SVC codes");
                            } else {

                                ArrayList beaconArray = new ArrayList<>(pendingEvents);
                                showSelectionDialog(ShiftAttendanceView.this, beaconArray, selectionType);
                            }
                        }
                        return null;
                    }

                });
            } else {
                showShortToast("No SVC codes");

            }

        }
        if (selectionType.equalsIgnoreCase("turbo")) {
            // Turbo types come straight from the selected service code; a null list and an empty
            // list both end in the same toast.
            if (mSelectedServiceCode != null && mSelectedServiceCode.getTurboChargeTypes() != null) {
                ArrayList beaconArray = new ArrayList<>();
                beaconArray.addAll(mSelectedServiceCode.getTurboChargeTypes());
                if (beaconArray.isEmpty()) {
                    showShortToast("No TurboChargers");
                } else {
                    showSelectionDialog(beaconArray, selectionType);
                }
            } else {
                showShortToast("No TurboChargers");

            }
        }
    }

    /**
     * Stores the chosen type; performCheckIn reads and removes it, so each saved choice serves one
     * check-in.
     */
    private void saveCheckInProject() {
        SharePrefUtils.set(getContext(), "checkInProject", "project", checkInProjectName);
    }

    private void setGeneralProjectType() {
        checkInProjectName = getContext().getString(R.string.general_type);
        tvSelectProject.setText(getContext().getString(R.string.general_type));
    }

    /**
     * Fails fast with a RuntimeException when the Context is not an AttendanceViewListener, since
     * the selfie, liveness and history flows all call it.
     */
    private void init(Context context, AttributeSet attrs) {
        if (!(getContext() instanceof AttendanceViewListener)) {
            throw new RuntimeException(getContext().toString()
                    + " must implement ShiftAttendanceViewListener");
        }
        attendanceViewListener = (AttendanceViewListener) getContext();
        onAttachedToWindow();
    }

    /**
     * Uses mUserId as the user key, so it must run after that field is set. Each call adds the
     * listener again on a newly built reference.
     */
    private void subscribeAssignedProjects() {
        String organization = DataUtils.getOrganization(getContext());

        geofenceProjectChildListener = Helper.clientOrgRef(getContext())
                .child(organization)
                .child("users")
                .child(mUserId)
                .child("assignedProjects");

        geofenceProjectChildListener.keepSynced(true);
        geofenceProjectChildListener.addValueEventListener(assignedProjectListener);
    }

    /**
     * Null entries are dropped before deciding whether projects are assigned. The GPS receiver is
     * registered only on API 26 and above and only when the list was non-empty. The live
     * subscription to assignedProjects starts in every case and then keeps isProjectsAssigned
     * current.
     */
    private void handleAssignedProjects(Task task) {
        if (((List<GeofencedProject>) task.getResult()).isEmpty()) {
            isProjectsAssigned = false;
        } else {
            List<GeofencedProject> filteredList = new ArrayList<GeofencedProject>();
            for (int i = 0; i < ((List<GeofencedProject>) task.getResult()).size(); i++) {
                if (((List<GeofencedProject>) task.getResult()).get(i) != null) {
                    filteredList.add(((List<GeofencedProject>) task.getResult()).get(i));
                }
            }

            isProjectsAssigned = !filteredList.isEmpty();

            if (isProjectsAssigned) {
                doNothing();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerGpsReceiver();
            }
        }
        subscribeAssignedProjects();
    }

    private void showUserSelectionLayout() {
        rlUser.setVisibility(VISIBLE);
        rlType.setVisibility(GONE);
        rlCheckInHeader.setVisibility(GONE);
        rlKioskCheckInHeader.setVisibility(GONE);
        llButton.setVisibility(GONE);
        tvTimer.setVisibility(GONE);
        llReset.setVisibility(VISIBLE);
        llViewHistoryWrap.setVisibility(VISIBLE);
        llNotes.setVisibility(GONE);
        llSpecialField.setVisibility(GONE);
    }

    /**
     * Fills the checked-in header from an event: project, time in the same "MMM dd hh:mm aaa"
     * format as the kiosk header, notes, special field and turbo, then sets the timer start and
     * starts the timer. createdAt is read through String.valueOf and Long.parseLong, so it has to
     * be a whole number.
     */
    private void showLastCheckIn(AttendanceEvent lastCheckInEvent) {

        lastCheckInProjectName = lastCheckInEvent.getProject();
        tvLastCheckedInProjectName.setText(lastCheckInProjectName);

        long millisecondTime = Long.parseLong(String.valueOf(lastCheckInEvent.getCreatedAt()));
        String dateFormat = "MMM dd hh:mm aaa";
        String checkInTime = DateFormat
                .format(dateFormat, new Date(millisecondTime))
                .toString()
                .replace("am", "AM")
                .replace("pm", "PM");
        tvLastCheckedInTime.setText(checkInTime);
        tvServiceLastCheckedInTime.setText(checkInTime);

        setNotesInNotesInputField(lastCheckInEvent);
        setSpecialFieldInputField(lastCheckInEvent);
        setNormalAttendanceCheckInTime(lastCheckInEvent);
        setTurboAttendanceCheckIn(lastCheckInEvent);

        startTimer();
    }

    private void showKioskHeader() {
        llButton.setVisibility(VISIBLE);
        rlKioskCheckInHeader.setVisibility(VISIBLE);
    }

    private void hideError() {
        llError.setVisibility(GONE);
    }

    private void showError() {
        llError.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        llProgress.setVisibility(GONE);
    }

    private void showProgress() {
        llProgress.setVisibility(VISIBLE);
    }

    private void hideProgressAndError() {
        hideProgress();
        hideError();
    }

    private void showProgressError() {
        hideProgress();
        showError();
    }

    private void showProgressState() {
        showProgress();
        hideError();
    }

    /**
     * Not cancelable; its only button closes it and restarts the timer, and the retry option is
     * hidden.
     */
    private void showNoInternetDialog() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(AppResources.layout.checkin_checkout_alert_info, null);
                TextView tvTitle = view.findViewById(AppResources.id.tvTitle);
                TextView tvMessage = view.findViewById(AppResources.id.tvMessage);
                tvTitle.setText(AppResources.string.no_internet_connection);
                tvMessage.setText(AppResources.string.connect_to_internet_to_get_attendance_data);

                TextView tvRetry = view.findViewById(AppResources.id.tvRetry);
                tvRetry.setVisibility(GONE);
                TextView tvTryLater = view.findViewById(AppResources.id.tvTryLater);
                tvTryLater.setText(AppResources.string.close);

                builder1.setView(view);

                final AlertDialog dialog = builder1.create();

                if (dialog != null) {

                    if (dialog.getWindow() != null) {
                        dialog.setCancelable(false);

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvTryLater.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                ShiftAttendanceView.restartTimer(ShiftAttendanceView.this);
                            }
                        });
                        dialog.show();
                    }

                }
            }

        } catch (Exception e) {

        }
    }

    private void showLastCheckInProgress() {
        lastCheckInProgress.setVisibility(VISIBLE);
    }

    private void hideLastCheckInProgress() {
        lastCheckInProgress.setVisibility(GONE);
    }

    /**
     * Check-in layout for the non-kiosk view: type picker visible, checked-in texts hidden and the
     * check-in button shown. The service-order pickers are switched only in service-order mode.
     */
    private void showCheckInHeader() {
        rlType.setVisibility(VISIBLE);
        rlCheckInHeader.setVisibility(INVISIBLE);
        rlServiceCheckInHeader.setVisibility(INVISIBLE);

        rlKioskCheckInHeader.setVisibility(GONE);
        llDepartment.setVisibility(INVISIBLE);

        btnCheckIn.setVisibility(VISIBLE);
        btnCheckOut.setVisibility(GONE);
        llSelectProject.setVisibility(VISIBLE);
        tvLastCheckedInProjectName.setVisibility(INVISIBLE);

        if (isMSNavEnabled) {
            llSelectOrderNumber.setVisibility(VISIBLE);
            llSelectSvc.setVisibility(VISIBLE);
            llSelectTurbo.setVisibility(VISIBLE);

            mTvCheckInOrderNumber.setVisibility(INVISIBLE);
            mTvCheckInSvc.setVisibility(INVISIBLE);
            mTvCheckInTurbo.setVisibility(INVISIBLE);
        }

    }

    /**
     * Shown after a kiosk user is picked: type row and check-in button visible and the timer shown
     * at zero, with runTimer cleared so a running chain stops on its next pass.
     */
    private void showTypeSelection() {
        rlType.setVisibility(VISIBLE);
        llReset.setVisibility(GONE);
        llButton.setVisibility(VISIBLE);
        btnCheckIn.setVisibility(VISIBLE);
        btnCheckOut.setVisibility(GONE);
        llSelectProject.setVisibility(VISIBLE);
        tvSelectProject.setText(AppResources.string.select_a_type);
        tvLastCheckedInProjectName.setVisibility(INVISIBLE);
        runTimer = false;
        tvTimer.setVisibility(VISIBLE);
        tvTimer.setText("0:00:00");
    }

    /**
     * Kiosk layout for a user with no open check-in. It also resets the type to General.
     */
    private void showCheckedOutState() {
        llButton.setVisibility(VISIBLE);
        btnCheckIn.setVisibility(VISIBLE);
        btnCheckOut.setVisibility(GONE);
        llSelectProject.setVisibility(VISIBLE);
        tvLastCheckedInProjectName.setVisibility(INVISIBLE);
        rlKioskCheckInHeader.setVisibility(GONE);
        llDepartment.setVisibility(INVISIBLE);

        tvTimer.setVisibility(VISIBLE);
        tvTimer.setText("0:00:00");
        llNotes.setVisibility(GONE);
        llSpecialField.setVisibility(GONE);

        tvLastEventTitle.setText(AppResources.string.last_check_out);

        tvKioskLastEventTime.setText("---");

        tvDepartmentName.setText("---");
        setGeneralProjectType();

    }

    /**
     * A cancelable info dialog with one close button; any exception while building it is
     * swallowed.
     */
    private void showCancelableInfoAlert(String string) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(AppResources.layout.info_alert, null);
                TextView tvInfo = view.findViewById(AppResources.id.tvInfoMessage);
                tvInfo.setText(string);
                TextView tvOk = (TextView) view.findViewById(AppResources.id.tvClose);
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null) {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvOk.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Layout after a service-order check-out: pickers back, checked-in texts and all headers
     * hidden.
     */
    private void showServiceFields() {
        llSelectProject.setVisibility(VISIBLE);
        tvLastCheckedInProjectName.setVisibility(INVISIBLE);
        llSelectOrderNumber.setVisibility(VISIBLE);
        llSelectSvc.setVisibility(VISIBLE);
        llSelectTurbo.setVisibility(VISIBLE);

        mTvCheckInOrderNumber.setVisibility(INVISIBLE);
        mTvCheckInSvc.setVisibility(INVISIBLE);
        mTvCheckInTurbo.setVisibility(INVISIBLE);

        btnCheckIn.setVisibility(VISIBLE);
        btnCheckOut.setVisibility(GONE);
        rlCheckInHeader.setVisibility(GONE);
        rlServiceCheckInHeader.setVisibility(GONE);
        rlKioskCheckInHeader.setVisibility(GONE);
        llDepartment.setVisibility(INVISIBLE);

    }

    /**
     * Finishes initialize once the user is known: kiosk extras when the preferences say kiosk, the
     * service-order layout, cache sync and then kiosk or normal attendance setup. When either QR
     * mode is set, the organization's configured locations are fetched and saved as JSON.
     */
    private void onUserLoaded(Task<User> userTask) {

        normalAttendanceUser = userTask.getResult();

        if (mPreferences != null && mPreferences.getIsKiosk()) {
            setKioskUserDetailinExtraMap(normalAttendanceUser);
        }

        if (isMSNavEnabled) {
            mNavLayout.setVisibility(VISIBLE);
            mNormalTimeLayout.setVisibility(GONE);
        }

        if (isMultiCheckin) {
            keepAttendanceCacheSynced(normalAttendanceUser);
        }

        if (isKioskEnabled) {
            hideExtraFields();
            setKioskAttendance(userTask);
        } else {
            setNormalAttendance(userTask.getResult());
        }

        // fetch the configured locations only when an IN or OUT QR location is set
        if (attendanceQrConfigIN != null && !attendanceQrConfigIN.equalsIgnoreCase("") && !attendanceQrConfigIN.equalsIgnoreCase("none")
                || attendanceQrConfigOUT != null && !attendanceQrConfigOUT.equalsIgnoreCase("") && !attendanceQrConfigOUT.equalsIgnoreCase("none")
        ) {
            if(ConfigsSyncHelper.getConfigLocations(getContext())!=null) {
                ConfigsSyncHelper.getConfigLocations(getContext()).continueWith(task -> ShiftAttendanceView.this.saveOrgLocations(task));
            }
        }
    }

    /**
     * Adds the shift's location id and name only when both are non-empty; otherwise any values
     * from an earlier submission stay in the map.
     */
    private void addShiftLocationToExtraMap() {
        if (attendanceExtraMap != null) {
            if (mShiftListItem != null && mShiftListItem.getLocation() != null && !mShiftListItem.getLocation().isEmpty()
                    && mShiftListItem.getLocationId() != null && !mShiftListItem.getLocationId().isEmpty()) {
                attendanceExtraMap.put("shiftLocationId", mShiftListItem.getLocationId());
                attendanceExtraMap.put("shiftLocationName", mShiftListItem.getLocation());
            }
        }
    }

    /**
     * The add-another button is offered only in multi-check-in mode and only while checked in.
     */
    private void updateAddAnotherVisibility(boolean canAddAnother) {
        if (isMultiCheckin && canAddAnother) {
            showAddAnother();
        } else {
            hideAddAnother();
        }
    }

    /**
     * Empties projectList whatever the task holds.
     */
    private void clearProjects(Task<Object> task) {
        List<Object> list = (List<Object>) task.getResult();

        if (!projectList.isEmpty()) {
            projectList.clear();
        }

    }

    /**
     * Offers a jump to the development settings screen; the check-in does not continue from this
     * dialog.
     */
    private void showDeveloperModeDialog() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(AppResources.string.developer_mode_on);
                builder.setMessage(AppResources.string.developer_mode_msg);

                builder.setPositiveButton(getContext().getString(AppResources.string.go_to_settings_btn_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                        getContext().startActivity(intent);
                    }
                });

                builder.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing to do
                    }
                });

                builder.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Explains that location mode must be high accuracy; Settings opens the location source
     * settings, Close only dismisses.
     */
    private void showLocationAccuracyAlert() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(AppResources.layout.location_info_alert, null);
                TextView tvTitle = view.findViewById(AppResources.id.tvTitle);
                TextView tvMessage = view.findViewById(AppResources.id.tvMessage);
                tvTitle.setVisibility(GONE);
                tvMessage.setText(AppResources.string.location_mode_to_high_accuracy);
                TextView tvSettings = (TextView) view.findViewById(AppResources.id.tvSettings);
                TextView tvClose = view.findViewById(AppResources.id.tvClose);
                builder.setView(view);
                final AlertDialog dialog = builder.create();

                if (dialog != null) {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvSettings.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                getContext().startActivity(intent);

                            }
                        });
                        tvClose.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Used when beacons are optional but Bluetooth is off. Continue runs attemptClockInOut in the
     * same direction without Bluetooth, Close cancels. The parameter carries the direction: true
     * for check-in.
     */
    private void showBluetoothAlert(boolean retry) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(AppResources.layout.bluetooth_info_alert, null);
                TextView tvInfo = view.findViewById(AppResources.id.tvInfoMessage);
                tvInfo.setText(getContext().getString(AppResources.string.bluetooth_turned_off));
                TextView tvContinue = (TextView) view.findViewById(AppResources.id.tvContinue);
                TextView tvClose = view.findViewById(AppResources.id.tvClose);
                builder.setView(view);
                final AlertDialog dialog = builder.create();

                if (dialog != null) {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvClose.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        tvContinue.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShiftAttendanceView.attemptClockInOut(ShiftAttendanceView.this, retry);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                }
            }

        } catch (Exception e) {

        }
    }

    private void dismissFacialRecognitionProgress() {
        try {
            if (facialRecognitionProgressDialog != null) {
                facialRecognitionProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismissing is wrapped in try because it throws when the dialog's window is already gone; the
     * check-in, check-out and facial dismiss methods share this pattern.
     */
    private void dismissCheckInProgress() {
        try {
            if (checkInProgressDialog != null) {
                checkInProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void dismissCheckOutProgress() {
        try {
            if (checkOutProgressDialog != null) {
                checkOutProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reuses a single dialog. It is cancelable, but cancelling it does not stop the fetch or its
     * timeout.
     */
    private void showFetchingTypesProgress() {
        try {
            if (!getActivity().isFinishing()) {
                if (progressDialogProject == null) {
                    progressDialogProject = new ProgressDialog(getContext());
                }

                progressDialogProject.setMessage(getContext().getString(AppResources.string.fetching_types_msg));
                progressDialogProject.setCancelable(true);
                progressDialogProject.show();
            }
        } catch (Exception e) {

        }
    }

    private void dismissProjectProgress() {
        try {
            if (progressDialogProject != null) {
                progressDialogProject.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hidden when Bluetooth is off, the scanning text when no beacon is camped, otherwise the
     * camped beacon's name.
     */
    private void updateBeaconStatus() {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            hideBeaconScanning();
            return;
        }
        if (campedBeacon == null) {
            setBeaconStatusText(getContext().getString(AppResources.string.micro_loc_scanning_text));
            return;
        }
        setBeaconStatusText(getContext().getString(AppResources.string.micro_loc_label) + " " + campedBeacon.getName());
    }

    private void hideBeaconScanning() {
        if (tvBeaconScanning != null) {
            tvBeaconScanning.setVisibility(GONE);
        }
    }

    /**
     * In both branches the field appears only when special-field mode is on and a placeholder
     * exists.
     */
    private void updateSpecialFieldVisibility() {
        if (isMultiCheckin) {
            if (isSpecialField && specialFieldPlaceholder != null) {
                showSpecialField(specialFieldPlaceholder);
                return;
            }
            hideSpecialField();
            return;
        }
        if (isSpecialField && specialFieldPlaceholder != null) {
            showSpecialField(specialFieldPlaceholder);
            return;
        }
        hideSpecialField();
    }

    private void doNothing() {

    }

    /**
     * Removing before posting keeps a single chain of the runnable, even when called while the
     * timer is already running.
     */
    private void startTimer() {
        runTimer = true;
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.post(timerRunnable);
        }
    }

    /**
     * Keeps the organization's projects cached so project reads also work offline.
     */
    private void keepProjectsSynced() {
        String orgID = DataUtils.getOrganization(getContext());
        Helper.clientOrgRef(getContext()).child(orgID).child("projects").keepSynced(true);
    }

    private void hideExtraFields() {
        llSpecialField.setVisibility(GONE);
        tvAddAnother.setVisibility(GONE);
    }

    /**
     * Shows each clear icon only while its field has text. In add-another mode, outside
     * service-order mode and with a loaded user, pressing back on the keyboard or Done on the
     * special field looks up the cache under the type name followed by the upper-cased special
     * field; for General and "ab12" the key is "GeneralAB12".
     */
    private void initListeners() {
        this.etNotes.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    ShiftAttendanceView.getClearImageView(ShiftAttendanceView.this).setVisibility(GONE);
                } else {
                    ShiftAttendanceView.getClearImageView(ShiftAttendanceView.this).setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etSpecialField.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    ShiftAttendanceView.getClearSpecialFieldImageView(ShiftAttendanceView.this).setVisibility(GONE);
                } else {
                    ShiftAttendanceView.getClearSpecialFieldImageView(ShiftAttendanceView.this).setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etSpecialField.setKeyImeChangeListener(new ListenerEditText.KeyImeListener() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // Reacts only to the key-down of back, so one press triggers one lookup.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && !ShiftAttendanceView.isMSNavEnabled(ShiftAttendanceView.this)
                        && ShiftAttendanceView.isAddAnother(ShiftAttendanceView.this)
                        && ShiftAttendanceView.getNormalAttendanceUser(ShiftAttendanceView.this) != null) {
                    ShiftAttendanceView.observeAttendanceCache(ShiftAttendanceView.this,
                            ShiftAttendanceView.resolveCheckInProjectName(ShiftAttendanceView.this)
                                    + ShiftAttendanceView.resolveSpecialFieldValue(ShiftAttendanceView.this),
                            ShiftAttendanceView.getNormalAttendanceUser(ShiftAttendanceView.this));
                }
            }
        });
        etSpecialField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                ShiftAttendanceView.hideSoftKeyboard(ShiftAttendanceView.this);
                if (!ShiftAttendanceView.isMSNavEnabled(ShiftAttendanceView.this)
                        && ShiftAttendanceView.isAddAnother(ShiftAttendanceView.this)
                        && ShiftAttendanceView.getNormalAttendanceUser(ShiftAttendanceView.this) != null) {
                    ShiftAttendanceView.observeAttendanceCache(ShiftAttendanceView.this,
                            ShiftAttendanceView.resolveCheckInProjectName(ShiftAttendanceView.this)
                                    + ShiftAttendanceView.resolveSpecialFieldValue(ShiftAttendanceView.this),
                            ShiftAttendanceView.getNormalAttendanceUser(ShiftAttendanceView.this));
                }
                return true;
            }
        });
    }

    /**
     * Undoes disableSpecialField's dim and disabled state; the clear icon returns through the text
     * watcher.
     */
    private void enableSpecialField() {
        etSpecialField.setAlpha(1.0f);
        etSpecialField.setEnabled(true);
    }

    /**
     * Location-verified check-in. After a fix, the organization's configured locations decide
     * whether the user can check in here. Without location permission the permission alert is
     * shown and no listener is set. A null fix shows a failure dialog and stops.
     */
    private void requestCheckInLocation() {
        showProgressDialog(AppResources.string.retrieving_location_msg);
        if(PermissionDialogHelper.checkLocationPermission(getContext())) {

            LocationHelper.getInstance().setLocationListener(new LocationHelper.LocationListener() {
                @Override
                public void onLastLocation(Location location, boolean isCached) {
                    dismissCheckInProgressDialog();
                    FileWriteUtils.writeToFile("AttendanceView onLocation callback", "know camera log.txt");
                    if (location == null) {
                        AlertDialogHelper.showDiscardDialog(getContext(), AppResources.string.ok, AppResources.string.cancel,
                                AppResources.string.failed, AppResources.string.location_fail_alert_title, false, true, null);
                        return;

                    }
                    // When there is no configured-locations task, nothing follows the fix; the
                    // progress has already been dismissed.
                    if(ConfigsSyncHelper.getConfigLocations(getContext()) != null) {
                        ConfigsSyncHelper.getConfigLocations(getContext())
                                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                                    @Override
                                    public Object then(Task<HashMap<String, Object>> task) {
                                        HashMap<String, Object> hashMap = task.getResult();
                                        // mShiftListItem must be set, since its location id names
                                        // the shift's location.
                                        String shiftLocationId = getShiftListItem().getLocationId();

                                        if (getStrictCheckIn()) {
                                            HashMap<String, Object> locationMap = AttendanceGeoDistanceHelper.gpsDetailOfShiftLocation(hashMap,
                                                    shiftLocationId, location.getLatitude(), location.getLongitude());

                                            // A null locationMap means the shift's location has no
                                            // usable data; after 1 s the check-in goes ahead
                                            // anyway, flagged as verify-failed with no geofence
                                            // project.
                                            if (locationMap != null) {
                                                applyGeofenceResultMap(locationMap, shiftLocationId);
                                                double lat = 0, lng = 0;
                                                long radius = 0;

                                                if (locationMap.get("gps") != null && locationMap.get("gps") instanceof HashMap) {
                                                    HashMap<String, Object> gpsMap = (HashMap<String, Object>) locationMap.get("gps");

                                                    if (gpsMap.get("lat") != null && gpsMap.get("lng") != null && gpsMap.get("radius") != null) {
                                                        // Any number is read as a coordinate, including a
                                                        // whole one such as a Long 12; another value
                                                        // becomes 0.
                                                        lat = gpsMap.get("lat") instanceof Number ? ((Number) gpsMap.get("lat")).doubleValue() : 0;
                                                        lng = gpsMap.get("lng") instanceof Number ? ((Number) gpsMap.get("lng")).doubleValue() : 0;
                                                        // A Double radius is truncated, so 150.9 becomes
                                                        // 150; a radius of any other type leaves 0.
                                                        if (gpsMap.get("radius") instanceof Double) {
                                                            radius = ((Double) gpsMap.get("radius")).longValue();
                                                        } else if (gpsMap.get("radius") instanceof Long) {
                                                            radius = ((Long) gpsMap.get("radius")).longValue();
                                                        }
                                                    }
                                                }

                                                // When the helper reports the fix within that
                                                // radius, the normal check-in runs with the geofence
                                                // project already filled by applyGeofenceResultMap.
                                                if (AttendanceGeoDistanceHelper.isUserWithinGeofenceLocation(location.getLatitude(),
                                                        location.getLongitude(), lat, lng, radius)) {
                                                    // have to do normal check in
                                                    checkIn();
                                                } else {

                                                    // Otherwise the map screen receives only the shift's
                                                    // location; its answer returns as an
                                                    // AttendanceGeoActivityEvent.
                                                    HashMap<String, Object> singleLocationHash = new HashMap<>();

                                                    singleLocationHash.put(shiftLocationId, hashMap.get(shiftLocationId));

                                                    ArrayList<Project> projects = AttendanceGeoDistanceHelper.getSortedProjects(singleLocationHash,
                                                            location.getLatitude(), location.getLongitude());

                                                    Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                                    intent.putExtra("isCheckIn", true);
                                                    intent.putExtra("projects", projects);
                                                    intent.putExtra("showCheckInOutAnyway", isVerifyLocationResetClicked());
                                                    intent.putExtra("hideClockInAnyway", isHideClockInAnyway());
                                                    getContext().startActivity(intent);
                                                }
                                            } else {
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setVerifyLocationFailed(true);
                                                        setGeofenceCheckProject(null);
                                                        checkIn();
                                                    }
                                                }, 1000);
                                            }

                                        } else {

                                            // Non-strict: any configured location whose geofence
                                            // contains the fix is accepted.
                                            HashMap<String, Object> locationWithinGeofence = AttendanceGeoDistanceHelper.getLocationWithinGeofence(hashMap,
                                                    location.getLatitude(), location.getLongitude());

                                            if (locationWithinGeofence != null) {
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        applyGeofenceResultMap(locationWithinGeofence, shiftLocationId);
                                                        checkIn();
                                                    }
                                                }, 500);
                                            } else {
                                                ArrayList<Project> projects = AttendanceGeoDistanceHelper.getSortedProjects(hashMap,
                                                        location.getLatitude(), location.getLongitude());

                                                // With no nearby locations for the map, the check-in
                                                // goes ahead after 1 s, flagged verify-failed.
                                                if (projects != null && projects.size() > 0) {
                                                    Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                                    intent.putExtra("isCheckIn", true);
                                                    intent.putExtra("projects", projects);
                                                    intent.putExtra("showCheckInOutAnyway", isVerifyLocationResetClicked());
                                                    intent.putExtra("hideClockInAnyway", isHideClockInAnyway());
                                                    getContext().startActivity(intent);
                                                } else {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            setGeofenceCheckProject(null);
                                                            setVerifyLocationFailed(true);
                                                            checkIn();
                                                        }
                                                    }, 1000);
                                                }
                                            }
                                        }
                                        return null;
                                    }
                                });
                    }

                }
            });
            LocationHelper.getInstance().getLastLocation(getContext());
            LocationHelper.getInstance().requestNewLocation();
        } else {
            showPermissionAlert(getContext().getString(AppResources.string.perm_req_clock_in),true, false);
            dismissCheckInProgress();
        }

    }

    private void onInfoAlertClosed() {

            }

    /**
     * Same decision as requestCheckInLocation, for check-out: it uses the strict check-out
     * setting, calls checkOut() and starts the map screen with isCheckIn false.
     */
    private void requestCheckOutLocation() {
        showProgressDialog(AppResources.string.retrieving_location_msg);
        if(!PermissionDialogHelper.checkLocationPermission(getContext())) {
            showPermissionAlert(getContext().getString(AppResources.string.perm_req_clock_in),true, false);
            dismissCheckInProgress();
        }

        LocationHelper.getInstance().setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLastLocation(Location location, boolean isCached) {
                dismissCheckInProgressDialog();
                FileWriteUtils.writeToFile("AttendanceView onLocation callback", "know camera log.txt");
                if(location==null)
                {
                    AlertDialogHelper.showDiscardDialog(getContext(), AppResources.string.ok, AppResources.string.cancel,
                            AppResources.string.failed, AppResources.string.location_fail_alert_title, false, true, null);
                    return;
                }
              if(ConfigsSyncHelper.getConfigLocations(getContext()) != null) {
                  ConfigsSyncHelper.getConfigLocations(getContext())
                          .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                              @Override
                              public Object then(Task<HashMap<String, Object>> task) {

                                  HashMap<String, Object> hashMap = task.getResult();
                                  String shiftLocationId = getShiftListItem().getLocationId();

                                  if (getStrictCheckOut()) {
                                      HashMap<String, Object> locationMap = AttendanceGeoDistanceHelper.gpsDetailOfShiftLocation(hashMap,
                                              shiftLocationId, location.getLatitude(), location.getLongitude());

                                      if (locationMap != null) {
                                          applyGeofenceResultMap(locationMap, shiftLocationId);
                                          double lat = 0, lng = 0;
                                          long radius = 0;

                                          if (locationMap.get("gps") != null && locationMap.get("gps") instanceof HashMap) {
                                              HashMap<String, Object> gpsMap = (HashMap<String, Object>) locationMap.get("gps");

                                              if (gpsMap.get("lat") != null && gpsMap.get("lng") != null && gpsMap.get("radius") != null) {
                                                  lat = gpsMap.get("lat") instanceof Number ? ((Number) gpsMap.get("lat")).doubleValue() : 0;
                                                  lng = gpsMap.get("lng") instanceof Number ? ((Number) gpsMap.get("lng")).doubleValue() : 0;
                                                  if (gpsMap.get("radius") instanceof Double) {
                                                      radius = ((Double) gpsMap.get("radius")).longValue();
                                                  } else if (gpsMap.get("radius") instanceof Long) {
                                                      radius = ((Long) gpsMap.get("radius")).longValue();
                                                  }
                                              }
                                          }
                                          if (AttendanceGeoDistanceHelper.isUserWithinGeofenceLocation(location.getLatitude(),
                                                  location.getLongitude(), lat, lng, radius)) {
                                              // have to do normal check out
                                              checkOut();
                                          } else {

                                              HashMap<String, Object> singleLocationHash = new HashMap<>();
                                              singleLocationHash.put(shiftLocationId, hashMap.get(shiftLocationId));

                                              ArrayList<Project> projects = AttendanceGeoDistanceHelper.getSortedProjects(singleLocationHash,
                                                      location.getLatitude(), location.getLongitude());

                                              Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                              intent.putExtra("isCheckIn", false);
                                              intent.putExtra("projects", projects);
                                              intent.putExtra("showCheckInOutAnyway", isVerifyLocationResetClicked());
                                              intent.putExtra("hideClockInAnyway", isHideClockInAnyway());
                                              getContext().startActivity(intent);
                                          }
                                      } else {
                                          new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  setGeofenceCheckProject(null);
                                                  setVerifyLocationFailed(true);
                                                  checkOut();
                                              }
                                          }, 1000);
                                      }

                                  } else {

                                      HashMap<String, Object> locationWithinGeofence = AttendanceGeoDistanceHelper.getLocationWithinGeofence(hashMap,
                                              location.getLatitude(), location.getLongitude());

                                      if (locationWithinGeofence != null) {
                                          new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  applyGeofenceResultMap(locationWithinGeofence, shiftLocationId);
                                                  checkOut();
                                              }
                                          }, 500);
                                      } else {
                                          ArrayList<Project> projects = AttendanceGeoDistanceHelper.getSortedProjects(hashMap,
                                                  location.getLatitude(), location.getLongitude());

                                          if (projects != null && projects.size() > 0) {
                                              Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                              intent.putExtra("isCheckIn", false);
                                              intent.putExtra("projects", projects);
                                              intent.putExtra("showCheckInOutAnyway", isVerifyLocationResetClicked());
                                              intent.putExtra("hideClockInAnyway", isHideClockInAnyway());
                                              getContext().startActivity(intent);
                                          } else {
                                              new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      setGeofenceCheckProject(null);
                                                      setVerifyLocationFailed(true);
                                                      checkOut();
                                                  }
                                              }, 1000);
                                          }
                                      }
                                  }
                                  return null;
                              }
                          });
              }
            }
        });
        LocationHelper.getInstance().getLastLocation(getContext());
        LocationHelper.getInstance().requestNewLocation();
    }

    /**
     * Looks up every view in the inflated layout and makes this view the click listener, so it
     * must run after inflation; initListeners then adds the text and keyboard listeners.
     */
    private void bindViews() {
        rlUser = (RelativeLayout) findViewById(AppResources.id.rlUser);
        rlType = (RelativeLayout) findViewById(AppResources.id.rlType);
        rlCheckInHeader = (RelativeLayout) findViewById(AppResources.id.rlCheckInHeader);
        rlKioskCheckInHeader = (RelativeLayout) findViewById(AppResources.id.rlKioskCheckInHeader);
        lastCheckInProgress = (LinearLayout) findViewById(AppResources.id.lastCheckInProgress);
        llButton = (LinearLayout) findViewById(AppResources.id.llButton);
        llViewHistoryWrap = (LinearLayout) findViewById(AppResources.id.llViewHistoryWrap);
        llProgress = (LinearLayout) findViewById(AppResources.id.llProgress);
        llError = (LinearLayout) findViewById(AppResources.id.llError);
        llDepartment=(LinearLayout) findViewById(AppResources.id.llDepartment);
        llNotes=(LinearLayout) findViewById(AppResources.id.llNotes);
        llReset=(LinearLayout) findViewById(AppResources.id.llReset);

        ImageView selectUserIconImageView = (ImageView) findViewById(AppResources.id.select_user_icon_iv);
        TextView selectUserIcontTextView = (TextView) findViewById(AppResources.id.select_user_icon_tv);

        btnCheckIn = (Button) findViewById(AppResources.id.btnCheckIn);
        btnCheckOut = (Button) findViewById(AppResources.id.btnCheckOut);

        tvTimer = (TextView) findViewById(AppResources.id.tvTimer);
        tvLastCheckedInTime = (TextView) findViewById(AppResources.id.tvLastCheckedInTime);
        tvLastCheckedInProjectName = (TextView) findViewById(AppResources.id.tvLastCheckedInProjectName);

        LinearLayout llSelectUser = (LinearLayout) findViewById(AppResources.id.llSelectUser);
        llSelectProject = (LinearLayout) findViewById(AppResources.id.llSelectProject);
        tvSelectProject = (TextView) findViewById(AppResources.id.tvSelectProject);
        tvSelectUser = (TextView) findViewById(AppResources.id.tvSelectUser);
        tvLastEventTitle=(TextView) findViewById(AppResources.id.tvLastEventTitle);
        tvKioskLastEventTime=(TextView) findViewById(AppResources.id.tvKioskLastEventTime);
        tvDepartmentName=(TextView) findViewById(AppResources.id.tvDepartmentName);
        tvBeaconScanning = (TextView) findViewById(AppResources.id.tvBeaconScanning);
        tvAddAnother = ((Button) findViewById(AppResources.id.tvAddAnother));
        CardButton btnRetry = (CardButton) findViewById(AppResources.id.bRetry);
        etNotes = (EditText) findViewById(AppResources.id.etNotes);
        etSpecialField = (ListenerEditText) findViewById(AppResources.id.etSpecialField);
        llSpecialField = (LinearLayout) findViewById(AppResources.id.llSpecialField);
        ivClear = (ImageView) findViewById(AppResources.id.ivClear);
        ivClearSpecialField = (ImageView) findViewById(AppResources.id.ivClearSpecialField);

        mNavLayout = (LinearLayout) findViewById(AppResources.id.mnav_time_layout);
        mNormalTimeLayout = (LinearLayout) findViewById(AppResources.id.normal_time_layout);
        mTvSelectOrderNumber=(TextView) findViewById(AppResources.id.tvSelectOrderNumber);
        mTvSelectSvc=(TextView) findViewById(AppResources.id.tvSelectSvc);
        mTvSelectTurbo=(TextView) findViewById(AppResources.id.tvSelectTurbo);
        llSelectOrderNumber=(LinearLayout) findViewById(AppResources.id.llSelectOrderNumber);
        llSelectSvc=(LinearLayout) findViewById(AppResources.id.llSelectSvc);
        llSelectTurbo=(LinearLayout) findViewById(AppResources.id.llSelectTurbo);

        mTvCheckInOrderNumber=(TextView) findViewById(AppResources.id.tvCheckInOrderNumber);
        mTvCheckInSvc=(TextView) findViewById(AppResources.id.tvCheckInSvc);
        mTvCheckInTurbo=(TextView) findViewById(AppResources.id.tvCheckInTurbo);

        rlServiceCheckInHeader = (RelativeLayout) findViewById(AppResources.id.rlServiceCheckInHeader);
        tvServiceLastCheckedInTime = (TextView) findViewById(AppResources.id.tvServiceLastCheckedInTime);

        // The timer text starts at zero and the check-in button is visible until the attendance
        // data decides the layout.
        tvTimer.setText("0:00:00");
        btnCheckIn.setVisibility(View.VISIBLE);
        llSelectUser.setOnClickListener(this);
        llSelectProject.setOnClickListener(this);
        btnCheckIn.setOnClickListener(this);
        btnCheckOut.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        llViewHistoryWrap.setOnClickListener(this);
        selectUserIcontTextView.setOnClickListener(this);
        selectUserIconImageView.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivClearSpecialField.setOnClickListener(this);
        tvAddAnother.setOnClickListener(this);

        llSelectOrderNumber.setOnClickListener(this);
        llSelectSvc.setOnClickListener(this);
        llSelectTurbo.setOnClickListener(this);
        initListeners();

    }

    /**
     * Sets add-another mode first, so restoreNormalAttendance clears the inputs instead of
     * attaching the cache listener.
     */
    private void addAnother() {
        isAddAnother = true;
        restoreNormalAttendance();
    }

    /**
     * Start-shift counterpart of startCheckOut: "general" or "strict" opens the scanner, anything
     * else goes straight to the check-in gates.
     */
    private void checkAttendanceQrMode() {
        if (attendanceQrConfigIN != null && (attendanceQrConfigIN.equals("general") || attendanceQrConfigIN.equals("strict"))) {
            launchShiftQrScanner(true);
        } else {
            handleCheckClick(true);
        }
    }

    private void showShortToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empties the submitted list and forgets the nearest beacon after each attendance; beaconsList
     * itself is kept.
     */
    private void clearBeaconState() {
        if (beaconsName != null) {
            beaconsName.clear();
        }
        beaconNearMe = null;
    }

    /**
     * Reuses a single non-cancelable dialog for the facial upload.
     */
    private void showFacialRecognitionProgress(String message) {
        try {
            if(!getActivity().isFinishing()) {
                if (facialRecognitionProgressDialog == null) {
                    facialRecognitionProgressDialog = new ProgressDialog(getContext());
                }
                facialRecognitionProgressDialog.setMessage(message);
                facialRecognitionProgressDialog.setCancelable(false);
                facialRecognitionProgressDialog.show();
            }
        } catch(Exception e) {

        }
    }

    /**
     * Camera and storage permission are both required; the alert asks for whichever are missing,
     * both at once when neither is granted.
     */
    private void openQrScanner(boolean isCheckIn) {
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
        // The page title and isCheckIn extra tell the scanner which direction it serves; the
        // result also returns through QRScannedEvent.
        Intent intent = new Intent(getContext(), BarCodeActivity.class);
        intent.putExtra("pageTitle", isCheckIn ? "Scan the QR to Start Shift" : "Scan the QR to End Shift");
        intent.putExtra("isCheckIn", isCheckIn);
        intent.putExtra("qrShiftAttendance", true);
        // Request code tells the activity result whether the scan was for check-in or check-out
        getActivity().startActivityForResult(intent, isCheckIn ? 701 : 702);
    }

    /**
     * Copies the preferences into fields. Nullable liveness flags default to false and the timeout
     * to 10 seconds. After copying, multi-check-in, kiosk, special-field and service-order modes
     * are set to false on every call.
     */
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
        isLivenessCheck = preferences.getIsLivenessCheck() != null && preferences.getIsLivenessCheck();
        allowLivenessFailure = preferences.getAllowLivenessFailure() != null && preferences.getAllowLivenessFailure();
        int timeoutSeconds;
        if (preferences.getLivenessTimeoutSeconds() != null) {
            timeoutSeconds = preferences.getLivenessTimeoutSeconds();
        } else {
            timeoutSeconds = 10;
        }
        livenessTimeoutSeconds = timeoutSeconds;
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
        // Kept for the smart clock-out settings read by the alarm code.
        this.mPreferences = preferences;
        isMultiCheckin = false;
        isKioskEnabled = false;
        isSpecialField = false;
        isMSNavEnabled = false;
    }

    /**
     * Sets up the smart clock-out alarm after a successful check-in. It needs smart clock-out on,
     * a started shift with an end time, and a signed-in user with an organization. The extension
     * record is written first; the alarm itself is scheduled only when the permission helper runs
     * its callback, with every value captured beforehand. Any exception is logged and swallowed.
     */
    private void scheduleSmartClockOutAlarm(String attendanceKey) {
        try {
            // Only schedule if smartClockOutEnabled is true and shift end time exists
            if (mPreferences == null || !Boolean.TRUE.equals(mPreferences.getSmartClockOutEnabled())) {
                return;
            }

            if (mStartShiftItem == null || mStartShiftItem.getEndTime() <= 0) {
                return;
            }

            User user = DataUtils.getUser(getContext());
            String organization = DataUtils.getOrganization(getContext());

            if (user == null || organization == null || organization.isEmpty()) {
                return;
            }

            // Grace period, extension and lead time default to 5 minutes; a lead time of 0 or less
            // also becomes 5.
            int gracePeriodMins = mPreferences.getSmartClockOutGracePeriodMins() != null
                    ? mPreferences.getSmartClockOutGracePeriodMins().intValue() : 5;

            long extensionDurationMins = mPreferences.getSmartClockOutExtensionDurationMins() != null
                    ? mPreferences.getSmartClockOutExtensionDurationMins() : 5;

            long alarmLeadTimeMins = mPreferences.getSmartClockOutAlarmLeadTimeMins() != null
                    && mPreferences.getSmartClockOutAlarmLeadTimeMins() > 0
                    ? mPreferences.getSmartClockOutAlarmLeadTimeMins() : 5;

            String shiftKey = mStartShiftItem.getKey() != null ? mStartShiftItem.getKey() : "";
            String shiftDay = mStartShiftItem.getShiftDay() != null ? mStartShiftItem.getShiftDay() : "";
            String attendanceKeyVal = attendanceKey != null ? attendanceKey : "";
            String userKey = user.getKey() != null ? user.getKey() : "";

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

            String shiftSlotName = ((ShiftItemViewHolder) null).getShiftSlotName(mStartShiftItem);
            String shiftLabel = shiftSlotName != null ? shiftSlotName : "";

            String locationName = resolveLocationName(mStartShiftItem);
            // A shift without a clock-in time uses the current time.
            long clockInTime = mStartShiftItem.getClockin() > 0
                    ? mStartShiftItem.getClockin()
                    : System.currentTimeMillis();

            ShiftEndPermissionHelper.INSTANCE.requestPermissionsSequentially(
                    getContext(), new kotlin.jvm.functions.Function0<Unit>() {
                        @Override
                        public Unit invoke() {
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

    /**
     * Keeps this user's attendance cache stored for offline reads, so mUserId must be set.
     */
    private void keepAttendanceCacheSynced(User user) {
        Helper.clientOrgRef(getContext())
                .child(user.getOrganization())
                .child("attendanceCacheData")
                .child(mUserId).keepSynced(true);
    }

    /**
     * Shown when beacons are required and Bluetooth is off. On Android 12 and above the Bluetooth
     * permission is asked for first; on 13 and above the Bluetooth settings screen opens, while
     * older versions turn the adapter on directly.
     */
    private void showBluetoothEnableDialog(boolean isCheckIn) {
        try {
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
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvProceed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if (bluetoothAdapter != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionDialogHelper.checkBluetoothPermission(getContext())) {
                                    new PermissionDialogHelper.PermissionDialogBuilder(getContext()).setBlueToothPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(R.string.kn_bt_perm_required));
                                    return;
                                }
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

    /**
     * Retry path for a check-out, going back through handleCheckClick.
     */
    private void requestClockOut() {
        handleCheckClick(false);
    }

    /**
     * Check-out entry after the gates. Kiosk with selfie "both" needs camera permission and, when
     * both departments are non-empty, a department match between the kiosk and the last check-in;
     * a mismatch tells the user where to check out. Other kiosk configs check out with an empty
     * image and without location. Non-kiosk "both" asks the host for a selfie; otherwise location
     * permission is checked and checkOut(true, empty image) runs after 500 ms.
     */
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

    /**
     * When offline, choosing a user only restarts the timer and is otherwise ignored.
     */
    private void showUsersListDialog(List userList) {
        try {
            if (userList != null && !getActivity().isFinishing()) {
                UserSearchDialog userSearchDialog = new UserSearchDialog();
                userSearchDialog.setEnabled(true);
                userSearchDialog.setUsers(userList);
                userSearchDialog.setListener(new UserListAdapter.UserListener() {
                    @Override
                    public void onUserItemClicked(User user) {
                        if (!NetworkUtils.isNetworkConnected(ShiftAttendanceView.this.getContext())) {
                            startTimer();
                            return;
                        }
                        chooseKioskUser(user);
                    }

                    @Override
                    public void onClearSelectionClicked() {
                        clearSelectionState();
                    }
                });
                userSearchDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "UsersListDialog");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Last gate before the attendance. For non-kiosk views, location must be on, in high-accuracy
     * mode and permitted. Location verification sends the flow to the geofence check. Otherwise,
     * with Bluetooth on and beacons found, the attendance goes ahead; with none found, a required
     * beacon shows a failure naming the shift's location, and otherwise the attendance goes ahead.
     */
    private void attemptClockInOut(boolean isCheckIn) {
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

        getBeaconValue();

        if (isVerifyUserInLocation && isCheckIn) {
            requestCheckInLocation();
            return;
        }

        if (isVerifyUserOutLocation && !isCheckIn) {
            requestCheckOutLocation();
            return;
        }

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // Any found beacon is enough; the nearest one is submitted when one was chosen.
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

        // The message names mShiftListItem's location, so that field must be set here.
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

    /**
     * Dimmed and disabled while checked in, so the special field of an open check-in cannot be
     * edited.
     */
    private void disableSpecialField() {
        etSpecialField.setAlpha(0.4F);
        etSpecialField.setEnabled(false);
        ivClearSpecialField.setVisibility(INVISIBLE);
    }

    /**
     * With location off, the last event is fetched and, if it is an auto attendance that is not a
     * check-out, it is checked out and announced by a notification. With location on, a
     * consistency alarm is scheduled 10 s ahead.
     */
    private void handleLocationSwitchedOff() {
        if (!GeofencingHelper.isLocationEnabled(getContext())) {
            AttendanceFbHelper.getLastAttendanceEvent(getContext()).continueWith(new Continuation<AttendanceEvent, Object>() {
                @Override
                public Object then(Task<AttendanceEvent> attendanceEventTask) {
                    if (attendanceEventTask.getResult() != null &&
                            !attendanceEventTask.getResult().getEvent().equals("checkOut") &&
                            attendanceEventTask.getResult().isAutoAttendance()) {
                        AttendanceFbHelper.
                                checkOutUserWhenLocationSwitchedOff(getContext(),
                                        attendanceEventTask.getResult().getKey(),
                                        attendanceEventTask.getResult().getProject());
                        notifyLocationOff(getContext(), attendanceEventTask.getResult().getProject());
                    }
                    return null;
                }
            });
        } else {
            // The alarm time is 10000 ms after now.
            Date date = new Date(System.currentTimeMillis() + 10000L);
            GeofencePersistentReceiver.
                    scheduleConsistencyAlarm(getContext(), 1, date,
                            "com.renrirel.knownuggetssdk.intent.NETWORK_PROVIDER_ENABLED", 0);
        }
    }

    /**
     * Chooses how the check-in image is obtained. An image already supplied by the shift clock-in
     * selfie listener is used once. Otherwise kiosk mode with selfie "both" or "default" asks the
     * host for a selfie after the camera check, and other kiosk configs check in with an empty
     * image. Non-kiosk with an ML model, "both" or "default" checks permissions and asks for a
     * selfie; any other config needs only location permission.
     */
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
                    // The clone is submitted and the field cleared, so a later check-in cannot
                    // reuse the same image.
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
                if (!PermissionDialogHelper.checkLocationPermission(getContext()) && !this.disableLocation) {
                    showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), true, false);
                } else {
                    callCheckIn(new byte[0]);
                }
            }
        }
    }

    /**
     * When the flag is true, the shown time and type are kept; the timer stops in both cases.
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
     * Shown only with beacon scanning on, and in kiosk mode only after a user is selected.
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
     * Kiosk layout after a check-out: check-in button, department and timer at zero, with the type
     * reset to General.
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
     * Not cancelable; closing it calls onInfoAlertClosed.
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
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
     * Removes the pending upload timeout and closes the facial progress dialog.
     */
    private void cancelProgressTimeout() {
        if (progressHandler != null && progressTimeoutRunnable != null) {
            progressHandler.removeCallbacks(progressTimeoutRunnable);
        }

        dismissFacialRecognitionProgress();
    }

    /**
     * A liveness check takes the place of the plain selfie request, with allowLivenessFailure
     * passed as isForced. The view is passed as the camera callback, so the host can answer
     * through onShiftClockIn or onShiftClockOut.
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
     * Marks the direction as pending, requires a selected user in kiosk mode and defaults the type
     * to General. When offline, the attendance only goes ahead when device time is allowed and the
     * facial check is off; otherwise an error dialog with retry is shown.
     */
    private void handleCheckClick(final boolean checkInState) {
        if (checkInState) {
            checkInFlag = true;
            if (isKioskEnabled) {
                if (selectedKioskUser == null) {
                    showShortToast(getContext().getString(AppResources.string.select_user));
                    return;
                }
            }

            if (checkInProjectName == null) {
                checkInProjectName = getContext().getString(AppResources.string.general_type);
            }

            if (NetworkUtils.isConnected(getContext())) {
                checkInOrCheckOut(true);
            } else {
                // The facial check needs the upload, so it also blocks offline check-ins.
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
     * Sorts newest first: createdAt values 100, 300 and 200 come out as 300, 200, 100; equal
     * values keep their relative order, since the sort is stable.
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
     * Clearing cascades down the chain: an order clears SVC and turbo, an SVC clears turbo, and
     * turbo clears only itself.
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
     * The result is stored as JSON under kn_pref/orgLocations; a null result leaves the earlier
     * copy in place.
     */
    private Object saveOrgLocations(Task task) {
        if (task.getResult() != null) {
            String orgLocations = new Gson().toJson(task.getResult());
            SharePrefUtils.set(getContext(), "kn_pref", "orgLocations", orgLocations);
        }
        return null;
    }

    /**
     * Queries attendanceCacheData/<mUserId> for the last entry whose queryEvent equals the key,
     * such as "GeneralAB12" or a service code followed by an order key. The query is stored so
     * that the one-shot listener can remove itself.
     */
    private void observeAttendanceCache(final String queryEvent, final User user) {
        Query hhCachedListener = Helper.clientOrgRef(getContext()).child(user.getOrganization()).child("attendanceCacheData").child(mUserId);
        hhCachedListener.keepSynced(true);
        specialFieldProjectTypeComboQuery = hhCachedListener.orderByChild("queryEvent").equalTo(queryEvent).limitToLast(1);
        specialFieldProjectTypeComboQuery.addValueEventListener(specialFieldCacheListener);
    }

    /**
     * Resets the kiosk screen after a check-in: success dialog with the kiosk department, no
     * selected user, type and buttons hidden and reset shown.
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
     * Shows the chosen kiosk user and starts loading their last event. selectedKioskUser is set
     * before setKioskLastAttendanceEvent, which reads it.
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
     * Retry restarts the same direction through retryCheckIn or retryCheckOut; Try Later only
     * closes.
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
                                retryCheckOut();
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
     * Only KNSDKException codes 750 and 752 produce a message; any other failure just re-enables
     * the button.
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
     * lastCheckInProjectName must already hold the event's project, as
     * setKioskAttendanceLastEventData sets it just before this call.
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

    public ShiftAttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Check-in counterpart of handleCheckOutError, with the same two codes.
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
     * Stops the timer and closes the open check-in. Multi-check-in in service-order mode goes
     * through NormalAttendanceHelper with the service texts; other multi-check-ins go through the
     * presenter; single check-ins go through NormalAttendanceHelper with the current shift and the
     * auto-check-out flag. A non-empty result key finishes the attendance, and an empty one shows
     * a failure. Nothing is submitted when no user is loaded.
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
                            dismissCheckOutProgressDialog();
                            if (task.getResult() != null && !task.getResult().isEmpty()) {
                                String response = task.getResult();
                                showServiceSelectionFields();
                                onAttendanceFinished(success, response);
                            } else {
                                String errorMsg = getContext().getString(AppResources.string.unable_to_end_shift);
                                String errorDesc = getContext().getString(AppResources.string.check_internet_connection);
                                showFailureAlert(errorMsg, errorDesc);
                            }
                            return null;
                        }
                    });
                }else {
                    if (getPresenter() != null) {
                        isAddAnother = false;
                        getPresenter().checkOut(getContext(), checkInId, cachedLocation.getLatitude(), cachedLocation.getLongitude(), address, mImageBytes, lastCheckInProjectName, beaconsName, beaconNearMe, success, selfieConfig, allowFetchingDeviceTime, etNotes.getText().toString().trim(), etSpecialField.getText().toString().trim(), null, verifyLocationFailed ,attendanceExtraMap, new AttendanceView.AttendanceMultiCallbacks() {
                            @Override
                            public void multiCheckedIn(String event) {

                            }

                            @Override
                            public void multiCheckedOut(String response) {
                                showServiceSelectionFields();
                                onAttendanceFinished(success, response);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                        // After the presenter call, the cache listener is added again so the view
                        // follows the resulting events; attendanceEventListenerQuery must
                        // therefore be non-null here.
                        removeAttendanceEventListener();
                        attendanceEventListenerQuery.addValueEventListener(attendanceEventListener);
                    }
                }
            } else {
                // In service-order mode the checked-in texts supply the order number, service code
                // and turbo instead of the special field and project.
                String specialField = etSpecialField.getText().toString().trim();
                String checkOutProject = lastCheckInProjectName;
                String checkOutTurbo = "";

                if (isMSNavEnabled) {
                    checkOutTurbo = mTvCheckInTurbo.getText().toString();
                    specialField = mTvCheckInOrderNumber.getText().toString();
                    checkOutProject = mTvCheckInSvc.getText().toString();
                }

                putShiftLocationExtras();
                NormalAttendanceHelper.shiftCheckOut(getContext(), checkInId, cachedLocation.getLatitude(), cachedLocation.getLongitude(), address, mImageBytes, checkOutProject, beaconsName, beaconNearMe, success, selfieConfig, allowFetchingDeviceTime, etNotes.getText().toString().trim(), specialField, checkOutTurbo, verifyLocationFailed, mShiftListItem, LAST_ATTENDANCE_EVENT, mGeofenceCheckProject, attendanceExtraMap, isAutoCheckout, mStartShiftItem).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task) throws Exception {
                        FileWriteUtils.writeToFile("ATTENDANCE_CACHE_EVENT: ON CHECKED OUT" + task.getResult(), "KNOW_ATTENDANCE.txt", getContext());
                        dismissCheckOutProgressDialog();

                        if (task.getResult() != null && !task.getResult().isEmpty()) {
                            String response = task.getResult();
                            showServiceSelectionFields();
                            onAttendanceFinished(success, response);
                        } else {
                            String errorMsg = getContext().getString(AppResources.string.unable_to_end_shift);
                            String errorDesc = getContext().getString(AppResources.string.check_internet_connection);
                            showFailureAlert(errorMsg, errorDesc);
                        }
                        return null;
                    }
                });
            }
        }
        // The static selfie listener is replaced on every check-out attempt, even without a user.
        // A selfie request stores its image as mAutoCheckOutImage and restarts check-in for that
        // shift, where checkIn() picks the image up; a completed clock-in runs the success flow
        // with General.
        NormalAttendanceHelper.shiftClockInSelfieListener = new NormalAttendanceHelper.ShiftClockInSelfieListener() {
            @Override
            public void onShiftClockInSelfieRequest(ShiftListItem shiftItem, byte[] bytes) {
                Log.d("shiftRequestId", "" + shiftItem.getKey());
                setAutoCheckOutImage(bytes);
                onCheckInBtnClicked(shiftItem, getBeaconsList(), getCampedBeacon(), getUserId(),null);
            }

            @Override
            public void onShiftClockedIn(ShiftListItem shiftListItem) {
                setShiftListItem(shiftListItem);
                onCheckInSucceeded("general", true, getCheckInId());
            }

            @Override
            public void onShiftClockedInFailed() {
                dismissCheckInProgressDialog();
                String errorMsg = getContext().getString(AppResources.string.unable_to_start_shift);
                String errorDesc = getContext().getString(AppResources.string.check_internet_connection);
                showFailureAlert(errorMsg, errorDesc);
            }
        };
    }

    public ShiftAttendanceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /***
     * This will open the selection dialog for Service order/service code/Turbo.
     *
     * @param arrayList - Values that needs to be displayed in dialog
     * @param type      - If its order number, service code or turbo
     */
    private void showSelectionDialog(ArrayList arrayList, String type) {
        // Choosing a different order clears the SVC and turbo choices, and a different SVC code
        // clears turbo. In add-another mode, an SVC choice looks up the cache under the service
        // code followed by the order key.
        try {
            if (arrayList == null || getActivity().isFinishing()) {
                return;
            }

            ItemFilterDialog itemFilterDialog = new ItemFilterDialog();
            itemFilterDialog.setFilterEnabled(true);
            itemFilterDialog.setItems(arrayList);
            itemFilterDialog.setListener(new ItemFilterDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Object item) {
                    if (type.equalsIgnoreCase("orderNumber")) {
                        ServiceOrders serviceOrders = getSelectedServiceOrders(ShiftAttendanceView.this);
                        if (serviceOrders != null &&
                                !serviceOrders.getKey().equals(((ServiceOrders) item).getKey())) {
                            clearSelection(ShiftAttendanceView.this, "svc");
                        }
                        setSelectedServiceOrders(ShiftAttendanceView.this, (ServiceOrders) item);
                        getOrderNumberTextView(ShiftAttendanceView.this).setText(((ServiceOrders) item).getKey());
                    } else if (type.equalsIgnoreCase("svc")) {
                        ServiceCode serviceCode = getSelectedServiceCode(ShiftAttendanceView.this);
                        if (serviceCode != null &&
                                !serviceCode.getServiceCode().equals(((ServiceCode) item).getServiceCode())) {
                            clearSelection(ShiftAttendanceView.this, "turbo");
                        }
                        setSelectedServiceCode(ShiftAttendanceView.this, (ServiceCode) item);
                        getSvcTextView(ShiftAttendanceView.this).setText(((ServiceCode) item).getServiceCode());

                        if (isAddAnother(ShiftAttendanceView.this)
                                && getNormalAttendanceUser(ShiftAttendanceView.this) != null) {
                            observeAttendanceCache(ShiftAttendanceView.this,
                                    getSelectedServiceCode(ShiftAttendanceView.this).getServiceCode() +
                                    getSelectedServiceOrders(ShiftAttendanceView.this).getKey(),
                                    getNormalAttendanceUser(ShiftAttendanceView.this));
                        }
                    } else if (type.equalsIgnoreCase("turbo")) {
                        setSelectedTurbo(ShiftAttendanceView.this, (String) item);
                        getTurboTextView(ShiftAttendanceView.this).setText(item.toString());
                    }
                }

                @Override
                public void onClearSelectionClicked() {
                    clearSelection(ShiftAttendanceView.this, type);
                }

            });
            itemFilterDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                    "ProjectsListDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     *
     * @param imageBytes - Sends the camera image bytes
     *                 This is executed when user opts to checkout without location.
     */
    private void kioskCheckOut(byte[] imageBytes){
        // Clearing checkOutFlag keeps the check-out timeout from acting. On success, any cached
        // check-in is deleted for the loaded user before the kiosk layout resets; a failure in
        // either step reaches the error handler.
        checkOutFlag = false;
        btnCheckOut.setEnabled(false);
        showProgress(R.string.checking_out_msg);
        if(isKioskEnabled){
            removeKioskLastAttendanceListener();
            AttendanceKioskHelper.checkOutWithoutLocation(getContext(), checkInId,
                    imageBytes, lastCheckInProjectName, beaconsName,
                    beaconNearMe, selectedKioskUser, kioskUserDepartment,
                    etNotes.getText().toString().trim(),
                    etSpecialField.getText().toString().trim(),
                    null)
                    .onSuccess(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) {
                            String cachedCheckInId = getCheckInId(ShiftAttendanceView.this);
                            if(cachedCheckInId!=null && !cachedCheckInId.isEmpty()){
                                NormalAttendanceHelper.deleteCachedCheckIn(getCheckInId(ShiftAttendanceView.this),
                                        getContext(),
                                        getNormalAttendanceUser(ShiftAttendanceView.this).getKey());
                            }
                            onKioskCheckOutSuccess(ShiftAttendanceView.this);
                            return null;
                        }
                    })
                    .continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) {
                            handleCheckOutTask(ShiftAttendanceView.this, task);
                            return null;
                        }
                    });
        }
    }

    /**
     * Picking a type stores, shows and saves it; in add-another mode outside service-order mode,
     * the cache is checked for an open check-in with that type and the special field. Clearing the
     * selection drops the geofence project and rebuilds the normal layout.
     */
    private void showProjectListDialog(List projectList) {
        try {
            if (projectList == null || getActivity().isFinishing()) {
                return;
            }
            ProjectSearchDialog itemFilterDialog = new ProjectSearchDialog();
            itemFilterDialog.setShowSearch(true);
            itemFilterDialog.setProjects(projectList);
            itemFilterDialog.setListener(new ProjectSearchDialog.ProjectListener() {
                @Override
                public void onProjectSelected(Project item) {
                    setCheckInProjectName(ShiftAttendanceView.this, item.getName());
                    getTvSelectProject(ShiftAttendanceView.this).setText(getCheckInProjectName(ShiftAttendanceView.this));
                    setFromProjectSelection(ShiftAttendanceView.this, true);

                    if (!isMSNavEnabled(ShiftAttendanceView.this) && isAddAnother(ShiftAttendanceView.this)
                            && getNormalAttendanceUser(ShiftAttendanceView.this)!=null) {
                        observeAttendanceCache(ShiftAttendanceView.this,
                                getCheckInProjectName(ShiftAttendanceView.this)
                                        + resolveSpecialFieldValue(ShiftAttendanceView.this),
                                getNormalAttendanceUser(ShiftAttendanceView.this));
                    }

                    saveCheckInProject(ShiftAttendanceView.this);
                }

                @Override
                public void onClearSelectionClicked() {
                    setGeofenceCheckProject(ShiftAttendanceView.this, null);
                    hideResetLayout(ShiftAttendanceView.this);
                    restoreNormalAttendance(ShiftAttendanceView.this);
                }
            });
            itemFilterDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                    "ProjectsListDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the user confirms ending a shift: stores the beacons, reinitializes and, once that
     * task completes, sets the shift and starts the check-out path.
     */
    private void prepareShiftAction(final ShiftListItem shiftListItem,
                                    ArrayList beaconList, KBeacon beaconNearMe) {
        beaconsList = beaconList;
        this.beaconNearMe = beaconNearMe;

        initialize().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                setShiftListItem(ShiftAttendanceView.this, shiftListItem);
                hideSoftKeyboard(ShiftAttendanceView.this);
                startCheckOut();
                return null;
            }
        });
    }

    /**
     * Gate order: developer options (non-kiosk only), required Bluetooth for the direction,
     * optional Bluetooth, then a 500 ms debounce shared with the shift list through a static
     * timestamp.
     */
    private void checkInOrCheckOut(boolean isCheckIn) {
        Log.d("CheckIn", "CheckInOrCheckOut: " + isCheckIn);
        if(!isKioskEnabled){
            try {
                if (isDeveloperOptionOn(getContext())) {
                    showDeveloperModeDialog();
                    return;
                }
            } catch (NullPointerException e) {
                LogUtils.LOGE("AttendanceView", e.getMessage());
            }
        }

        if (isBeaconScanningEnabled && bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isCheckIn) {
            showBluetoothEnableDialog(isCheckIn);
            return;
        }

        if (isBeaconClockOutEnabled && bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && !isCheckIn) {
            showBluetoothEnableDialog(isCheckIn);
            return;
        }
        if (isBeaconOptional && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            showBluetoothAlert(isCheckIn);
            return;
        }

        // The timestamp is refreshed even when a call is dropped, so calls 400 ms apart keep being
        // dropped until a gap of at least 500 ms occurs.
        if ((System.currentTimeMillis() - ShiftsListView.lastCheckInOutTime) < 500) {
            ShiftsListView.lastCheckInOutTime = System.currentTimeMillis();
            Log.d("AttendanceView", "CheckInOrCheckOut: Return" + System.currentTimeMillis() + " "
                    + ShiftsListView.lastCheckInOutTime);
            return;
        }

        ShiftsListView.lastCheckInOutTime = System.currentTimeMillis();

        Log.d("AttendanceView", "CheckInOrCheckOut: " + System.currentTimeMillis() + " "
                + ShiftsListView.lastCheckInOutTime);

        attemptClockInOut(isCheckIn);
    }

    /**
     * Records the shift end time to display when a smart clock-out fires inside its grace window.
     * With an end of 17:00 and the default 5-minute grace, a check-out at 17:03 shows 17:00, while
     * one at 17:06 leaves 0, so the current time is shown.
     */
    private void captureSmartClockOutDisplayTime() {
        mSmartClockOutDisplayTime = 0L;
        try {
            if (ShiftEndClockOutTrigger.INSTANCE.isSmartClockOut()) {
                SharedPreferences prefs = getContext().getSharedPreferences("pref_shift_end_data", Context.MODE_PRIVATE);
                long shiftEndTime = prefs.getLong("pref_key_shift_end_time", 0L);
                int gracePeriodMins = prefs.getInt("pref_key_grace_period_minutes", 5);
                long now = System.currentTimeMillis();

                // gracePeriodMins * 60000L is computed in long, so a large grace period does not
                // overflow int.
                if (shiftEndTime > 0 && now >= shiftEndTime && now <= (shiftEndTime + (gracePeriodMins * 60000L))) {
                    mSmartClockOutDisplayTime = shiftEndTime;
                }
            }
        } catch (Exception e) {
            Log.e("AttendanceView", "captureSmartClockOutDisplayTime failed", e);
        }
    }

    /**
     * Copies a matched location into mGeofenceCheckProject. A gps value restored by Gson is a
     * LinkedTreeMap, which is not a HashMap, so it is first copied into a HashMap with String
     * keys; without that the setGps cast below would throw. Only fields of the expected types are
     * copied.
     */
    private void applyGeofenceResult(HashMap mapSource, String checkProjectLocationId) {
        if (mapSource.get("gps") != null) {
            if (mapSource.get("gps") instanceof com.google.gson.internal.LinkedTreeMap) {
                com.google.gson.internal.LinkedTreeMap gpsMap = (com.google.gson.internal.LinkedTreeMap) mapSource.get("gps");
                HashMap gpsMapWithStringKey = new HashMap();
                for (java.util.Map.Entry entry : (java.util.Set<java.util.Map.Entry>) gpsMap.entrySet()) {
                    gpsMapWithStringKey.put((String) entry.getKey(), entry.getValue());
                }
                mapSource.put("gps", gpsMapWithStringKey);
            }

            // An existing geofence project is updated in place, so fields a new match does not set
            // keep their old values.
            if (mGeofenceCheckProject == null) {
                mGeofenceCheckProject = new Project();
            }
            mGeofenceCheckProject.setActive(true);
            if (mapSource.get("name") != null) {
                mVerifiedLocationName = (String) mapSource.get("name");
            }
            mGeofenceCheckProject.setLocationId(checkProjectLocationId);

            if (mapSource.get("locationId") != null && mapSource.get("locationId") instanceof String) {
                mGeofenceCheckProject.setLocId((String) mapSource.get("locationId"));
            }
            if (mapSource.get("hasGeoFence") != null && mapSource.get("hasGeoFence") instanceof Boolean) {
                mGeofenceCheckProject.setHasGeoFence((Boolean) mapSource.get("hasGeoFence"));
            }
            if (mapSource.get("name") != null && mapSource.get("name") instanceof String) {
                mGeofenceCheckProject.setName((String) mapSource.get("name"));
            }
            if (mapSource.get("hasGeoFence") != null && mapSource.get("hasGeoFence") instanceof Boolean) {
                mGeofenceCheckProject.setHasGeoFence((Boolean) mapSource.get("hasGeoFence"));
            }
            if (mapSource.get("distance") != null && mapSource.get("distance") instanceof Double) {
                mGeofenceCheckProject.setDistanceInMeters((Double) mapSource.get("distance"));
            }
            if (mapSource.get("distanceBtwCurrentAndGeoLoc") != null && mapSource.get("distanceBtwCurrentAndGeoLoc") instanceof Double) {
                mGeofenceCheckProject.setDistanceBtwCurrentAndGeoLoc((Double) mapSource.get("distanceBtwCurrentAndGeoLoc"));
            }
            mGeofenceCheckProject.setGps((HashMap) mapSource.get("gps"));
        }
    }

    /**
     * Non-kiosk check-outs recheck that location is on and in high-accuracy mode before
     * checkOut(true, ...).
     */
    private void checkOutWithLocationCheck(final byte[] lastImageBytes) {
        if (!isKioskEnabled) {
            if (!checkLocationEnabled(getContext(), false)) {
                return;
            }

            if (!isHighAccuracyLocationModeEnabled()) {
                showLocationAccuracyAlert();
                return;
            }
        }

        checkOut(true, lastImageBytes);
    }

    /**
     * Missing both permissions, only location or only camera each get their own alert message;
     * with location disabled only the camera counts. With both granted the host is asked for the
     * selfie.
     */
    private void checkPermissionsAndProceed(boolean isCheckIn) {
        boolean locationPermissionGiven = PermissionDialogHelper.checkLocationPermission(getContext());
        boolean cameraPermissionGiven = PermissionDialogHelper.checkCameraPermission(getContext());

        //Location permission is treated as granted when location is disabled
        if(disableLocation){
            locationPermissionGiven = true;
        }
        if (!locationPermissionGiven && !cameraPermissionGiven) {
            if (isCheckIn)
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), false, false);
            else
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_out), false, false);
        } else if (!locationPermissionGiven) {
            if (isCheckIn)
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), true, false);
            else
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_out), true, false);
        } else if (!cameraPermissionGiven) {
            if (isCheckIn)
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_in), false, true);
            else
                showPermissionAlert(getContext().getString(R.string.perm_req_clock_out), false, true);
        } else {
            Log.d("checkInOrrrr", "" + checkInProjectName);
            if (isCheckIn) {
               notifyCheckInOrOutListener(true);
            } else {
                notifyCheckInOrOutListener(false);
            }
        }
    }

    /**
     * Either the GPS or the network provider is enough. With both off, a dialog asks to turn
     * location on for the start or end of a shift and the method returns false, including when the
     * dialog cannot be shown.
     */
    private boolean checkLocationEnabled(Context context, boolean isStartShift){
        if(disableLocation){
            return true;
        }
        boolean isGpsProviderEnabled = false;
        boolean isNetworkProviderEnabled = false;
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            try {
                if (!getActivity().isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View dialogView = inflater.inflate(R.layout.location_info_alert, null);

                    TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                    TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);

                    tvTitle.setText(R.string.location_turned_off);
                    if(isStartShift){
                        tvMessage.setText(String.format("%s %s", getContext().getString(R.string.please_turn_on_location),
                                getContext().getString(R.string.start_shift)));
                    } else {
                        tvMessage.setText(String.format("%s %s", getContext().getString(R.string.please_turn_on_location),
                                getContext().getString(R.string.end_shift)));
                    }

                    TextView tvSettings = (TextView) dialogView.findViewById(R.id.tvSettings);
                    tvSettings.setVisibility(GONE);
                    TextView tvClose = (TextView) dialogView.findViewById(R.id.tvClose);

                    dialogBuilder.setView(dialogView);
                    final AlertDialog alertDialogWindow = dialogBuilder.create();
                    if (alertDialogWindow != null && alertDialogWindow.getWindow() != null) {
                        alertDialogWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialogWindow.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvSettings.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialogWindow.dismiss();
                            }
                        });
                        tvClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialogWindow.dismiss();
                            }
                        });
                        alertDialogWindow.show();
                        return false;
                    }
                }
            } catch (Exception e) {

            }
            return false;
        }
        return true;
    }

    /**
     * Sorts by name and puts General first: ["Zeta", "Alpha"] becomes [General, Alpha, Zeta], and
     * an empty result becomes just [General]. String.compareTo orders upper-case before
     * lower-case, so "Zeta" precedes "alpha". The optional completion source receives the same
     * list.
     */
    private void loadProjects(Task task, boolean shouldShowDialog, TaskCompletionSource tcs) {
        List projects = (List) task.getResult();
        if (!this.projectList.isEmpty()) {
            this.projectList.clear();
        }

        if (!projects.isEmpty()) {
            this.projectList.addAll(projects);
            Collections.sort(this.projectList, new Comparator<Project>() {
                @Override
                public int compare(Project lhs, Project rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            // General is added after sorting, so it stays at index 0 whatever its name.
            Project project = new Project();
            project.setName(getContext().getString(R.string.general_type));
            this.projectList.add(0, project);
        } else {
            Project project = new Project();
            project.setName(getContext().getString(R.string.general_type));
            this.projectList.add(project);
        }

        if (shouldShowDialog){
            showProjectListDialog(this.projectList);
        }

        if(tcs != null){
            tcs.setResult(this.projectList);
        }
    }

    /**
     * Shows the shift's clock-in time; End Shift runs prepareShiftAction with the given shift and
     * beacons, Cancel only closes.
     */
    private void showEndShiftDialog(final ShiftListItem shiftListItem,
                                    final ArrayList beaconList,
                                    final KBeacon beaconTemp,
                                    String clockOutMessage) {
        try {
            if (getActivity().isFinishing()) {
                return;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialogView = inflater.inflate(R.layout.alert_end_shift, null);

            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvEndShiftMessage);
            tvMessage.setText(clockOutMessage);

            TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
            TextView tvEndShift = (TextView) dialogView.findViewById(R.id.tvEndShift);

            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialogWindow = dialogBuilder.create();
            if (alertDialogWindow != null && alertDialogWindow.getWindow() != null) {
                alertDialogWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialogWindow.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                tvEndShift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prepareShiftAction(ShiftAttendanceView.this, shiftListItem, beaconList, beaconTemp);
                        alertDialogWindow.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogWindow.dismiss();
                    }
                });
                alertDialogWindow.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Title reads "you have been <result>" plus the app-location text. Continue only closes; the
     * neutral button starts an ACTION_VIEW intent for a help video and shows a toast when no app
     * can open it.
     */
    private void showLocationWarning(Context context, String result) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(getContext().getString(R.string.you_have_been) + " " + result + " " +
                        getContext().getString(R.string.with_app_loc));
                alertDialog.setMessage(getContext().getString(R.string.ignore_continue_normal) + "\n" +
                        getContext().getString(R.string.calibrate_compass_text));
                alertDialog.setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                alertDialog.setNeutralButton(R.string.show_me_how, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.youtube" +
                                ".com/watch?v=eR4BGNcrzkc"));
                        try {
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alertDialog.show();
            }
        } catch (Exception e) {
        }
    }

    // A helper to show an information dialog when auto check in or checkout.
    private void showInfoAlert(String title, String message, final boolean dismiss) {
        // Info dialog for a single department or check-in notice; when dismiss is true, closing it
        // also returns the kiosk screen to user selection.
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogView = inflater.inflate(R.layout.auto_checkin_checkout_alert, null);

                TextView tvInfoTitle = (TextView) dialogView.findViewById(R.id.tvInfoTitle);
                TextView tvInfoMessage = (TextView) dialogView.findViewById(R.id.tvInfoMessage);

                tvInfoTitle.setText(title);
                tvInfoMessage.setText(message);

                TextView tvClose = (TextView) dialogView.findViewById(R.id.tvClose);

                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialogWindow = dialogBuilder.create();
                if (alertDialogWindow != null && alertDialogWindow.getWindow() != null) {
                    alertDialogWindow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialogWindow.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialogWindow.dismiss();
                            if(dismiss){
                                resetToUserSelection(ShiftAttendanceView.this);
                            }
                        }
                    });
                    alertDialogWindow.show();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * @param stringRes Show a simple progress dialog with a message
     */
    private void showProgress(int stringRes) {
        // Uses the check-out progress dialog, a single non-cancelable instance reused across
        // calls.
        try {
            if (!getActivity().isFinishing()) {
                if (checkOutProgressDialog == null) {
                    checkOutProgressDialog = new ProgressDialog(getContext());
                }
                checkOutProgressDialog.setMessage(getContext().getString(stringRes));
                checkOutProgressDialog.setCancelable(false);
                checkOutProgressDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Non-cancelable failure dialog; any exception while building it is printed and swallowed.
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
                if (dialog == null || dialog.getWindow() == null) return;
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
     * Submits a check-in with the given location. It reads and removes the saved type, so a later
     * check-in without a new choice uses General. Kiosk mode goes through AttendanceKioskHelper
     * and shows only codes 750 and 752 as errors; other modes go through submitShiftCheckIn.
     */
    private void performCheckIn(Location location, byte[] file, boolean outsideBoundary) {

        FileWriteUtils.writeToFile("AttendanceView before final checkin ", "know camera log.txt");
        showProgressDialog(AppResources.string.checkin_msg);

        checkInFlag = false;
        final String projectName;

        // The type comes from shared preferences rather than checkInProjectName.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("checkInProject", Context.MODE_PRIVATE);

        projectName = sharedPreferences.getString("project", getContext().getString(AppResources.string.general_type));
        sharedPreferences.edit().remove("project").apply();

        if (isKioskEnabled) {

            removeKioskLastAttendanceListener();

            llSelectProject.setVisibility(View.VISIBLE);
            tvLastCheckedInProjectName.setVisibility(View.INVISIBLE);

            AttendanceKioskHelper.kioskCheckIn(getContext(), location.getLatitude(), location.getLongitude(), address,
                    file, projectName, beaconsName, beaconNearMe, outsideBoundary, this.selectedKioskUser,
                    kioskUserDepartment, null).onSuccess(new Continuation<String, Object>() {
                @Override
                public Object then(Task<String> task) throws Exception {
                    handleCheckInSuccess(ShiftAttendanceView.this,projectName,outsideBoundary,task.getResult());

                    return null;
                }
            }).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) throws Exception {
                    dismissCheckInProgress(ShiftAttendanceView.this);

                    if (task.isFaulted() || task.isCancelled()) {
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

            // These are the fixed coordinates that the check-in-anyway button uses; such a
            // check-in is sent with no address.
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
        FileWriteUtils.writeToFile("AttendanceView after final checkin ", "know camera log.txt");

    }

    /**
     * Sends the check-in for the loaded user, choosing between NormalAttendanceHelper and the
     * presenter by mode. A null key from the helper shows a failure dialog. Service-order mode
     * needs a selected service code and order; the selected turbo can be null.
     */
    private void submitShiftCheckIn(Location location, byte[] file, boolean outsideBoundary, final String projectName) {
        if (normalAttendanceUser == null) {
            return;
        }
        if (isMultiCheckin) {
            if (isMSNavEnabled) {
                // mSelectedServiceCode and mSelectedServiceorder must be set, since their values
                // are read directly.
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
                                if (checkInKey == null) {
                                    dismissCheckInProgress(ShiftAttendanceView.this);
                                    String mainMsg = getContext().getString(AppResources.string.unable_to_start_shift);
                                    String subMsg = getContext().getString(AppResources.string.check_internet_connection);
                                    showFailureDialog(ShiftAttendanceView.this,mainMsg,subMsg);
                                    return null;
                                }
                                return null;
                            }
                        });
            } else {
                if (getPresenter() != null) {
                    getPresenter().checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, file, projectName,
                            beaconsName,
                            beaconNearMe, outsideBoundary, selfieConfig, allowFetchingDeviceTime, etNotes.getText().toString().trim(), etSpecialField.getText().toString().trim(),
                            null, null, null, verifyLocationFailed, attendanceExtraMap, new AttendanceView.AttendanceMultiCallbacks() {
                        @Override
                        public void multiCheckedIn(String checkInKey) {
                            handleCheckInSuccess(ShiftAttendanceView.this,projectName,outsideBoundary,checkInKey);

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
                                    handleCheckInSuccess(ShiftAttendanceView.this,projectName,outsideBoundary,checkInKey);

                                } else {
                                    dismissCheckInProgress(ShiftAttendanceView.this);
                                    String mainMsg = getContext().getString(AppResources.string.unable_to_start_shift);
                                    String subMsg = getContext().getString(AppResources.string.check_internet_connection);
                                    showFailureDialog(ShiftAttendanceView.this,mainMsg,subMsg);
                                }
                                return null;
                            }
                        });
            } else {
                putShiftLocationExtras();
                NormalAttendanceHelper.shiftCheckIn(getContext(), location.getLatitude(), location.getLongitude(), address, file, projectName,
                        beaconsName,
                        beaconNearMe,
                        outsideBoundary, selfieConfig, allowFetchingDeviceTime,
                        etNotes.getText().toString().trim(), etSpecialField.getText().toString().trim(),
                        null, verifyLocationFailed,mShiftListItem, LAST_ATTENDANCE_EVENT, mGeofenceCheckProject, false, attendanceExtraMap)
                        .onSuccess(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) throws Exception {

                                FileWriteUtils.writeToFile("ATTENDANCE_CACHE_EVENT: ON CHECKED IN" + task.getResult(),
                                        "KNOW_ATTENDANCE.txt", ShiftAttendanceView.this.getContext());
                                String checkInKey = task.getResult();
                                if (checkInKey != null) {
                                    handleCheckInSuccess(ShiftAttendanceView.this,projectName,outsideBoundary,checkInKey);
                                    getShiftListItem(ShiftAttendanceView.this).getClockin();
                                } else {
                                    dismissCheckInProgress(ShiftAttendanceView.this);
                                    String mainMsg = getContext().getString(AppResources.string.unable_to_start_shift);
                                    String subMsg = getContext().getString(AppResources.string.check_internet_connection);
                                    showFailureDialog(ShiftAttendanceView.this,mainMsg,subMsg);
                                }
                                return null;
                            }
                        });
            }
        }

    }

    /**
     * Posts ShiftSuccessEvent with the started shift, clears inputs and opens the safe-entry scan
     * when enabled. Kiosk mode resets to user selection; other modes switch to the checked-in
     * layout. A check-in outside the boundary without device time shows the location warning
     * instead of the success dialog. Finally the smart clock-out alarm is scheduled for this key.
     */
    private void handleCheckInSuccess(String projectName, boolean outsideBoundary, String checkInKey) {
        ShiftSuccessEvent shiftSuccessEvent = new ShiftSuccessEvent();
        shiftSuccessEvent.setShiftListItem(mStartShiftItem);
        EventBus.getDefault().post(shiftSuccessEvent);
        clearNotes();
        clearSpecialField();
        // The safe-entry scan is launched before the layout changes, and the result dialog below
        // waits 2 s.
        if (isSafeEntry) {
            launchSafeEntryScan(checkInKey);
        }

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
            // In service-order mode the chosen order, code and turbo become the checked-in texts.
            if (isMSNavEnabled) {
                llSelectOrderNumber.setVisibility(View.INVISIBLE);
                llSelectSvc.setVisibility(View.INVISIBLE);
                llSelectTurbo.setVisibility(View.INVISIBLE);
                mTvCheckInOrderNumber.setVisibility(View.VISIBLE);
                mTvCheckInSvc.setVisibility(View.VISIBLE);
                mTvSelectTurbo.setVisibility(View.VISIBLE);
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

        clearBeaconState();

        if (isSafeEntry) {
            // Safe entry shows the check-in result after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (outsideBoundary) {
                        if (isAllowFetchingDeviceTime(ShiftAttendanceView.this)) {
                            showSuccessDialog(ShiftAttendanceView.this,getContext(), true);
                        } else {
                            showWarningMessage(ShiftAttendanceView.this,getContext(), "checked in");
                        }
                    } else {
                        showSuccessDialog(ShiftAttendanceView.this,getContext(), true);
                    }

                }
            }, 2000);
        } else {
            // Without the safe-entry delay the same choice is made at once.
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
        dismissCheckInProgress();
        // The new event key is passed as the attendance key for the alarm.
        scheduleSmartClockOutAlarm(checkInKey);
    }

    private String resolveLocationName(ShiftListItem item) {
        /*
         * Order: QR scanned location > verified user location > shift location > empty
         */
        if (attendanceQrConfigIN != null && !attendanceQrConfigIN.equalsIgnoreCase("none") && !attendanceQrConfigIN.equalsIgnoreCase("")) {
            // Location name resolved from the scanned QR location id
            if (mQrLocationId != null && !mQrLocationId.isEmpty()) {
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

                String timeIn = DateFormat.format("hh:mm aaa", new Date(Calendar.getInstance().getTimeInMillis())).toString().replace("am", "AM").replace("pm", "PM");
                String dateIn = DateFormat.format("MMM dd", new Date(Calendar.getInstance().getTimeInMillis())).toString();

                tvCheckInTime.setText(timeIn);
                tvCheckInDate.setText(dateIn);

                TextView tvClose = (TextView) viewlayout
                        .findViewById(AppResources.id.tvClose);

                builder.setView(viewlayout);

                final AlertDialog dialog = builder.create();
                if (dialog == null || dialog.getWindow() == null) return;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

    /**
     * Returns the beacon with the highest RSSI: between -70 and -55, -55 wins. Collections.max
     * keeps the first of equal values, and a null or empty list returns null.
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

    /**
     * A request that includes location is skipped entirely while location is disabled, even when
     * camera permission is requested as well.
     */
    private void showPermissionAlert(String message, boolean isLocationPrmsRequired, boolean isCameraPermsRequired) {
        if (disableLocation && isLocationPrmsRequired) {
            return;
        }
        if (!getActivity().isFinishing()) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(isCameraPermsRequired)
                    .setLocationPermission(isLocationPrmsRequired)
                    .build()
                    .showPermissionAlertDialog(getContext(), message);
        }
    }

    /**
     * Closes the check-in once a location exists; a null location resets the buttons and stops the
     * timer. Kiosk mode goes through AttendanceKioskHelper and resets the kiosk screen. Other
     * modes switch to the check-in layout and go through performCheckOut, with the address chosen
     * as in performCheckIn.
     */
    private void checkOut(Location location, boolean autoCheckOutFlag, byte[] imageBA) {
        checkOutFlag = false;
        // The display time is captured before submitting, so the success dialog can show the shift
        // end time.
        captureSmartClockOutDisplayTime();

        if (location != null) {
            showProgress(AppResources.string.checking_out_msg);

            if (isKioskEnabled) {
                rlCheckInHeader.setVisibility(GONE);

                tvLastCheckedInTime.setText("");
                llSelectProject.setVisibility(VISIBLE);
                tvLastCheckedInProjectName.setVisibility(INVISIBLE);
                doNothing();
                btnCheckOut.setEnabled(true);

                removeKioskLastAttendanceListener();

                AttendanceKioskHelper.kioskCheckOut(getContext(), location.getLatitude(), location.getLongitude(), address, imageBA, lastCheckInProjectName, beaconsName, beaconNearMe, autoCheckOutFlag, selectedKioskUser, kioskUserDepartment, null)
                        .onSuccess(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) {
                                hideServiceHeader();
                                dismissCheckOutProgressDialog();
                                setSelectedKioskUser(null);
                                getTypeLayout().setVisibility(GONE);
                                getKioskCheckInHeader().setVisibility(GONE);
                                getTvSelectUser().setText(AppResources.string.select_user);
                                getCheckInButton().setVisibility(GONE);
                                getCheckOutButton().setVisibility(GONE);
                                showAttendanceSuccessDialog(getContext().getString(AppResources.string.checkout_successful), getLastCheckInProjectName(), getKioskUserDepartment(), "");
                                getResetLayout().setVisibility(VISIBLE);
                                getTimerTextView().setVisibility(GONE);
                                hideSpecialFieldAndAddAnother();
                                onAttendanceFinished(autoCheckOutFlag, task.getResult());
                                return null;
                            }
                        }).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) {
                        dismissCheckOutProgressDialog();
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

    /**
     * Finishes a check-out: cancels every shift-end alarm, removes the smart clock-out extension,
     * posts ShiftSuccessEvent without a shift, clears inputs and beacons and shows the result. The
     * flag decides between the location warning and the success dialog when device time is not
     * allowed.
     */
    private void finishAttendance(boolean isCheckedIn, String eventId) {
        try {
            ShiftEndAlarmScheduler.INSTANCE.cancelAll(getContext());
        } catch (Exception e) {
            Log.e("AttendanceView", "Error cancelling shift end alarm", e);
        }

        // The extension's shift id prefers mStartShiftItem, then mShiftListItem, then the last
        // event; none gives an empty id.
        if (mPreferences != null && Boolean.TRUE.equals(mPreferences.getSmartClockOutEnabled())) {
            try {
                String shiftId = "";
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

        // A null shift item tells subscribers that no shift is running now.
        ShiftSuccessEvent event = new ShiftSuccessEvent();
        event.setShiftListItem(null);
        EventBus.getDefault().post(event);
        clearNotes();
        clearSpecialField();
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
        if (isSafeEntry){
            Handler handler =  new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCheckedIn){
                        if (!isAllowFetchingDeviceTime()) {
                            showLocationWarningDialog(getContext(), "checked out");
                        } else {
                            showSuccessPopup(getContext(), false);
                        }
                    }else {
                        showSuccessPopup(getContext(), false);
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

    /**
     * Opens the scanner in URL mode with the event id, used after check-in and check-out when safe
     * entry is on.
     */
    private void launchSafeEntryScan(String eventId) {
        Intent i = new Intent(getContext(), BarCodeActivity.class);
        i.putExtra("pageTitle", "Please scan the Safe Entry QR");
        i.putExtra("launchURL", true);
        i.putExtra("eventId", eventId);
        getContext().startActivity(i);
    }

    /**
     * Requires network unless device time is allowed, and for non-kiosk views location on and in
     * high-accuracy mode. The check-in then starts 500 ms later as a manual check-in at the
     * current time.
     */
    private void checkInAfterImage(final byte[] imageBA) {
        FileWriteUtils.writeToFile("AttendanceView before callCheckIn", "know camera log.txt");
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
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkIn(true, 0, imageBA); // call checkin method
                    FileWriteUtils.writeToFile("AttendanceView before callCheckIn", "know camera log.txt");
                }
            }, 500);
        }
    }

    /**
     * Builds the success dialog. The message names the QR location when a QR mode and id are set,
     * otherwise the verified location when verification is on, otherwise the shift's location, so
     * mShiftListItem must be set. It is not shown during an auto check-out. Closing it after a
     * multi-check-out resumes watching the cache.
     */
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
                // The QR name is only used when the lookup returns a non-null value; otherwise the
                // shift location stays.
                if (isCheckInStatus) {
                     startWorkSuccessText = getContext().getString(AppResources.string.shift_start_at_success) + " " + mShiftListItem.getLocation();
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
                // A smart clock-out time is used once for a check-out and then reset to 0.
                if (!isCheckInStatus && mSmartClockOutDisplayTime > 0) {
                    checkInDate = new Date(mSmartClockOutDisplayTime);
                    mSmartClockOutDisplayTime = 0;
                } else {
                    checkInDate = Calendar.getInstance().getTime();
                }

                tvCheckInTime.setText(TimeUtils.getCurrentTimeInString(checkInDate));
                tvCheckInDate.setText(TimeUtils.getCurrentDateInStringWithSpaces(checkInDate));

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
                    // isCheckedInOut is reset here, so the next attendance runs the facial check
                    // again.
                    isCheckedInOut = false;
                    try {
                        if (!isAutoCheckout) {
                            successAlertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    successAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (getShiftSuccessMessageListener() != null) {
                                getShiftSuccessMessageListener().onCloseClicked();
                            }
                            // After a multi-check-out the cache listener is added again, so the
                            // layout follows the next event.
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
                                // compared in checkOut.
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
                                // "Try again" starts the check-out again.
                                startCheckOut();
                            }
                        })
                        .setNegativeButton(AppResources.string.checkout_anyway, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Same fixed coordinates as the check-in path, so checkOut sends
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

    /**
     * Needs a launcher class from KnowNuggetsSDK; without one only an error is logged.
     */
    private void showLocationOffNotification(Context context, String projName) {
        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null) {
            Log.e("AttendanceView", "No launcher activity class provided");
            return;
        }
        NotificationUtils.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(), getContext().getString(AppResources.string.loc_switched_off), getContext().getString(AppResources.string.checked_out_from_prj_label) + " " + projName);
    }

    /**
     * Passes request code 1240 to the permission helper.
     */
    private void showPermissionAlert() {
        if (!getActivity().isFinishing()) {
            PermissionDialogHelper.alertUserForPermission(getContext(), 1240);
        }
    }

    /**
     * If no result arrives in time, the facial listener is removed, the progress closed and the
     * message shown; uploadFacialImage uses 20000 ms.
     */
    private void startUploadTimeout(String errorMessage, long timeoutMs) {
        progressHandler = new Handler();
        progressTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                FacialRecognitionHelper.Companion.removeFacialRecognitionListener();
                dismissFacialRecognitionProgressDialog();
                displayMessage(errorMessage);
            }
        };
        progressHandler.postDelayed(progressTimeoutRunnable, timeoutMs);
        showFacialRecognitionProgress(getContext().getString(AppResources.string.uploading));
    }

    private interface MSNAVCONSTANTS {
    }

    /**
     * The target user is the selected kiosk user in kiosk mode and the loaded user otherwise;
     * either can be null. The upload itself always goes with normalAttendanceUser.
     */
    private void uploadFacialImage(byte[] bytes, boolean isCheckIn){
        startUploadTimeout(getContext().getString(R.string.check_internet_connection),20000L);
        String targetUserID;
        if(isKioskEnabled){
            targetUserID = selectedKioskUser != null ? selectedKioskUser.getKey() : null;
        }else {
            targetUserID = normalAttendanceUser != null ? normalAttendanceUser.getKey() : null;
        }
        NormalAttendanceHelper.uploadImageForFacialRecognition(getContext(), bytes, normalAttendanceUser, new ShiftAttendanceViewFacialImageUploadCallback(this, targetUserID, bytes, isCheckIn));

    }

    /**
     * status must be a Boolean and code a Long; other types count as failure and code 0. {status:
     * true} continues the same direction with the same bytes, while {status: false, code: 404L}
     * opens the fail dialog with the check-with-manager text. A null map does nothing.
     */
    private void handleFacialRecognitionResult(HashMap<String, Object> responseMap, byte[] bytes, boolean isCheckIn) {
        if(responseMap!=null) {
            boolean isSuccess = responseMap.containsKey("status") && responseMap.get("status") instanceof Boolean ?
                    (boolean) responseMap.get("status") : false;
            String message = responseMap.containsKey("message") && responseMap.get("message") instanceof String ?
                    (String)  responseMap.get("message") : null;
            String resultUserID = responseMap.containsKey("userId") && responseMap.get("userId") instanceof String ?
                    (String)  responseMap.get("userId") : null;
            long errorCode = responseMap.containsKey("code") && responseMap.get("code") instanceof Long ?
                    (long)  responseMap.get("code") : 0;
            if(isSuccess){
                if (isCheckIn){
                    callCheckIn(bytes);
                }else {
                    callCheckOut(bytes);
                }
            }else {
                showFacialFailDialog(bytes,isCheckIn, errorCode);

            }

        }
    }

    /**
     * Code 404 picks the check-with-manager message, any other code the take-a-clear-picture one.
     */
    private void showFacialFailDialog(byte[] bytes, boolean isCheckIn, long code) {
        int titleRes = isCheckIn? R.string.facial_one_on_one_fail_title : R.string.facial_one_on_one_fail_title;
        int msg = code == 404 ?
                R.string.check_with_manager :
                R.string.take_clear_picture;

        int buttonTransTxt = isCheckIn? R.string.checkin_anyway : R.string.checkout_anyway;
        // the "anyway" button is offered only from the second failed attempt on
        boolean hideAnywayButton = true;
        // With isHideClockInAnyway set, the anyway button stays hidden and the counts do not
        // change.
        if (!isHideClockInAnyway) {
            if (isCheckIn) {
                if(mNotRecogniseCountCheckIn == 0){
                    mNotRecogniseCountCheckIn++;
                }else {
                    hideAnywayButton = false;
                }
            }
            else {
                if(mNotRecogniseCountCheckOut == 0){
                    mNotRecogniseCountCheckOut++;
                }else {
                    hideAnywayButton = false;
                }
            }
        }

        AlertDialogHelper.showTitleMessageDialogForm(getContext(), R.string.try_again, false,
                buttonTransTxt,
                !hideAnywayButton,
                R.string.cancel,
                false,
                titleRes,
                msg,
                true,
                false, false,
                new AlertDialogHelper.OKCancelThirdBtnListenerLocationLeader() {
                    @Override
                    public void onFirstBtnClicked() {
                        // Try again Button Clicked
                        ShiftAttendanceView view = ShiftAttendanceView.this;
                        ShiftAttendanceView.setCheckedInOut(view, false);
                        if (isCheckIn) {
                            view.onCheckInBtnClicked(ShiftAttendanceView.getShiftListItem(view), ShiftAttendanceView.getBeaconsList(view),
                                    ShiftAttendanceView.getBeaconNearMe(view), ShiftAttendanceView.accessUserId(view), ShiftAttendanceView.getLastAttendanceEvent(view));
                        }
                        else {
                            view.onCheckOutBtnClicked(ShiftAttendanceView.getShiftListItem(view), ShiftAttendanceView.getBeaconsList(view),
                                    ShiftAttendanceView.getBeaconNearMe(view), ShiftAttendanceView.accessUserId(view), ShiftAttendanceView.getLastAttendanceEvent(view));
                        }
                    }

                    @Override
                    public void onSecondBtnClicked() {
                        // Check In Anyway Button Clicked
                        HashMap<String, Object> extraMap = ShiftAttendanceView.getAttendanceExtraMap(ShiftAttendanceView.this);
                        if(extraMap !=null) {
                            extraMap.put("facialOverride", true);
                        }
                        if (isCheckIn) {
                            ShiftAttendanceView.this.callCheckIn(bytes);
                            ShiftAttendanceView.setNotRecogniseCountCheckIn(ShiftAttendanceView.this, 0);
                        }
                        else {
                            ShiftAttendanceView.this.callCheckOut(bytes);
                            ShiftAttendanceView.setNotRecogniseCountCheckOut(ShiftAttendanceView.this, 0);
                        }
                    }

                    @Override
                    public void onThirdBtnClicked() {
                        // Cancel Button Clicked
                        ShiftAttendanceView view = ShiftAttendanceView.this;
                        ShiftAttendanceView.setCheckedInOut(view, false);
                        ShiftAttendanceView.setNotRecogniseCountCheckIn(view, 0);
                        ShiftAttendanceView.setNotRecogniseCountCheckOut(view, 0);
                    }

                    @Override
                    public void onLocationBtnClicked() {

                    }
                });

    }

    /**
     * Check-in progress dialog, a single non-cancelable instance reused across calls.
     */
    private void showProgressDialog(int msg){
        try {
            if (!getActivity().isFinishing()) {
                if (checkInProgressDialog == null) {
                    checkInProgressDialog = new ProgressDialog(getContext());
                }
                checkInProgressDialog.setMessage(getContext().getString(msg));
                checkInProgressDialog.setCancelable(false);
                checkInProgressDialog.show();
            }
        }catch (Exception ignore){}
    }

    /**
     * The lower bound is one minute before the QR time and the upper one minute after, each passed
     * through TimeUtils.floor or ceil with a 60000 ms step; the current time must lie strictly
     * between them.
     */
    private boolean isWithinMinute(long qrTimeStamp,long currentTimeStamp){
        Date qrTime = new Date(qrTimeStamp);
        long qrMinuteFloor = TimeUtils.floor(new Date(qrTime.getTime() - 60000), 60000.0).getTime();
        long qrMinuteCeil = TimeUtils.ceil(new Date(qrTime.getTime() + 60000), 60000.0).getTime();
        return currentTimeStamp>qrMinuteFloor && currentTimeStamp<qrMinuteCeil ;
    }

    /**
     * Checks a scanned QR before attendance. The string is Base64-decoded and split on dots into
     * location id, timestamp and hash. The hash must equal the MD5 of
     * "locationId-timestamp-secretKey" with the stored secret key, and the timestamp must pass
     * isWithinMinute. An accepted scan is stored in attendanceExtraMap and, in strict mode, must
     * also match the shift's location id.
     */
    private void handleQrScanned(QRScannedEvent event) throws NoSuchAlgorithmException {
        String stringFromSdk = event.getScannedQrString();
        if(stringFromSdk == null || stringFromSdk.isEmpty()){
            showQrErrorDialog(getContext().getString(R.string.invalid_qr),getContext().getString(R.string.invalid_qr_message),"EIQ", event);
            return;
        }
        Log.d("resolvedQrString",stringFromSdk);
        String resolvedQrString = "";
        try {
            // A string that is not valid Base64 leaves the empty result, which fails the
            // three-part check below.
            resolvedQrString = new String(PrefBase.fromBase64(stringFromSdk));
        }
        catch (Exception ignore){}
        Log.d("resolvedQrString 1",resolvedQrString);
        // Anything other than exactly three parts is rejected with code WQ.
        String [] stringList = resolvedQrString.split("\\.");
        if(stringList.length==3) {
            String locationId = stringList[0];
            String timeStamp = stringList[1];
            String receivedHashString = stringList[2];
            String secretKey = SharePrefUtils.getString(getContext(),
                    "KN_PREFS",
                    "kn_qr_secret_key","");
            String resultHash = Md5UtilsKt.Companion.md5(locationId + "-" + timeStamp + "-" + secretKey);
            Log.d("resolvedQrString 2",resultHash);
            Log.d("resolvedQrString 3",receivedHashString);
            long timeStampLong = 0;
            try {
                timeStampLong = Long.parseLong(timeStamp);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            long currentTimeStamp = new Date().getTime();
            // A timestamp that did not parse stays 0 and so fails the time window.
            if (isWithinMinute(timeStampLong,currentTimeStamp) && resultHash.equals(receivedHashString)) {
                HashMap<String,String> qrAttendancObj = new HashMap<>();
                qrAttendancObj.put("locationId",locationId);
                qrAttendancObj.put("hashString",receivedHashString);
                qrAttendancObj.put("timestamp",timeStamp);
                // The accepted QR data goes with the next submission, and its location id names
                // the location in the success dialog.
                attendanceExtraMap.put("qrAttendanceObj",qrAttendancObj);
                mQrLocationId = locationId;
                if(mShiftListItem!=null){
                    Log.d("shiftLocation",mShiftListItem.getLocationId()+"");
                }
                //call checkIn or checkOut based on boolean
                if(event.isCheckIn()){
                    //checkIn
                    if(attendanceQrConfigIN!=null && attendanceQrConfigIN.equals("strict")){
                        //do strict checking
                        if(mShiftListItem!=null && mShiftListItem.getLocationId()!=null && locationId.equals(mShiftListItem.getLocationId())){
                            handleCheckClick(true);
                        }else {
                            showQrErrorDialog(getContext().getString(R.string.incorrect_location),getContext().getString(R.string.qr_not_match_location),"ILM", event);
                        }
                    }else {
                        handleCheckClick(true);
                    }
                }else {

                    //checkOut
                    if(attendanceQrConfigOUT!=null && attendanceQrConfigOUT.equals("strict")){
                        //do strict checking
                        if(mShiftListItem!=null && mShiftListItem.getLocationId()!=null && locationId.equals(mShiftListItem.getLocationId())){
                            handleCheckClick(false);
                        }else {
                            showQrErrorDialog(getContext().getString(R.string.incorrect_location),getContext().getString(R.string.qr_not_match_location),"OLM", event);

                        }
                    }else {
                        handleCheckClick(false);
                    }
                }

            } else if(!isWithinMinute(timeStampLong,currentTimeStamp)){
                // An expired QR is also logged as a non-fatal error with the device time and the
                // QR time.
                showQrErrorDialog(getContext().getString(R.string.qr_code_expired),getContext().getString(R.string.qr_code_expired_message),"QE", event);
                //log the time difference
                CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
                        .putString("userId", Helper.getUserUid(getContext()))
                        .putString("deviceTime", new Date(currentTimeStamp).toGMTString())
                        .putString("QRexpiryTime", new Date(timeStampLong).toGMTString())
                        .build();
                Throwable throwable = new Throwable("QR Code Expired");
                CrashlyticsHelper.Companion.throwNonFatalError(keysAndValues, throwable);
            } else if( !resultHash.equals(receivedHashString)){
                showQrErrorDialog(getContext().getString(R.string.invalid_qr),getContext().getString(R.string.invalid_qr_message),"HM", event);
            }else{
                showQrErrorDialog(getContext().getString(R.string.invalid_qr),getContext().getString(R.string.invalid_qr_message),"WQ", event);
            }
            Log.d("hashKey","ResultHash"+resultHash);
            Log.d("hashKey","Received"+receivedHashString);
        }else {
            showQrErrorDialog(getContext().getString(R.string.invalid_qr),getContext().getString(R.string.invalid_qr_message),"WQ", event);
        }
    }
    /**
     * Posted to the main looper so the dialog shows even when called from another thread. OK only
     * closes; the second button, labelled retry, reopens the scanner for the same direction.
     */
    private void showQrErrorDialog(String title,String message,String code, QRScannedEvent event){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper.showTitleMessageDialog(getContext(),title,message+"\nCode:"+code,true,getContext().getString(R.string.ok),getContext().getString(R.string.retry),false,new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {

                    }

                    @Override
                    public void onCancelClicked() {
                        if(event.isCheckIn()) {
                            ShiftAttendanceView.openQrScanner(ShiftAttendanceView.this, true);
                        }else {
                            ShiftAttendanceView.openQrScanner(ShiftAttendanceView.this, false);
                        }
                    }
                });
            }
        });

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEndShiftImageEvent(EndShiftImageEvent event) {

    }

    @Override
    public void failedToScan() {

    }

    @Override
    public void requestPermission() {

    }

    @Override
    public void checkedInMulti() {

    }

    @Override
    public void checkedOutMulti() {

    }

    @Override
    public void showCheckInButton() {

    }

    @Override
    public void showCheckOutButton() {

    }

    /**
     * Reads the service-order configuration under config/serviceOrders of the organization. Each
     * method takes one snapshot, removes its listener and completes a task; a requested
     * cancellation or a database error cancels the task.
     */
    public static class MsNavFbHelper {

        /**
         * Reads serviceCodes/<version>. Entries that cannot be mapped are skipped, and missing
         * data gives an empty list.
         */
        public static Task<ArrayList<ServiceCode>> getServiceCodes(Context context, String version, CancellationToken ct) {

            TaskCompletionSource<ArrayList<ServiceCode>> taskCompletionSource = new TaskCompletionSource<>();
            String clientKey = DataUtils.getOrganization(context);
            ArrayList<ServiceCode> serviceCodes = new ArrayList<>();
            DatabaseReference reference = Helper.clientOrgRef(context)
                    .child(clientKey).child("config")
                    .child("serviceOrders")
                    .child("serviceCodes").child(version);

            reference.keepSynced(true);
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The listener removes itself first, so only the first snapshot completes the
                    // task.
                    reference.removeEventListener(this);
                    if (ct != null && ct.isCancellationRequested()) {
                        taskCompletionSource.setCancelled();
                        return;
                    }

                    if (snapshot.getValue() != null) {
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            try {
                                serviceCodes.add(dataSnapshot.getValue(ServiceCode.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        taskCompletionSource.setResult(serviceCodes);
                    } else {
                        taskCompletionSource.setResult(serviceCodes);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setCancelled();
                }
            };
            reference.addValueEventListener(valueEventListener);
            return taskCompletionSource.getTask();
        }

        /**
         * Reads activeOrders ordered by createdAt, copies each key onto its order and returns an
         * empty list when there is no data.
         */
        public static Task<ArrayList<ServiceOrders>> getServiceOrders(Context context, CancellationToken ct) {

            TaskCompletionSource<ArrayList<ServiceOrders>> taskCompletionSource = new TaskCompletionSource<>();
            ArrayList<ServiceOrders> projects = new ArrayList<>();
            String clientKey = DataUtils.getOrganization(context);
            DatabaseReference reference = Helper.clientOrgRef(context)
                    .child(clientKey).child("config")
                    .child("serviceOrders")
                    .child("activeOrders");
            // The query is ordered by createdAt and kept synced; the picker later re-sorts the
            // result newest first.
            Query query = reference.orderByChild("createdAt");
            query.keepSynced(true);
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    query.removeEventListener(this);
                    if (ct != null && ct.isCancellationRequested()) {
                        taskCompletionSource.setCancelled();
                        return;
                    }

                    if (snapshot.getValue() != null) {
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            try {
                                ServiceOrders project = dataSnapshot.getValue(ServiceOrders.class);
                                if (project != null) {
                                    project.setKey(dataSnapshot.getKey());
                                    projects.add(project);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        taskCompletionSource.setResult(projects);
                    } else {
                        taskCompletionSource.setResult(projects);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setCancelled();
                }
            };
            query.addValueEventListener(valueEventListener);
            return taskCompletionSource.getTask();
        }
    }

    // Helpers the listeners and dialogs above call by these names.

    private void showSuccessPopup(Context context, boolean isCheckIn) {
        // Both this and showSuccessDialog(view, context, flag) open the same success dialog.
        showSuccessDialog(context, isCheckIn);
    }

    private void notifyLocationOff(Context context, String projName) {
        showLocationOffNotification(context, projName);
    }

    private void applyGeofenceResultMap(HashMap<String, Object> mapSource, String checkProjectLocationId) {
        applyGeofenceResult(mapSource, checkProjectLocationId);
    }

    /**
     * Check-out results from every path end in finishAttendance through this wrapper.
     */
    private void onAttendanceFinished(boolean isCheckedIn, String eventId) {
        finishAttendance(isCheckedIn, eventId);
    }

    private void showAttendanceSuccessDialog(String msg, String projectName, String department, String checkOutMsg) {
        showCheckInSuccessDialog(msg, projectName, department, checkOutMsg);
    }

    private void showSuccessDialog(String msg, String projectName, String department, String checkOutMsg) {
        showCheckInSuccessDialog(msg, projectName, department, checkOutMsg);
    }

    /**
     * The shift clock-in selfie listener reaches the check-in success flow through this wrapper.
     */
    private void onCheckInSucceeded(String projectName, boolean outsideBoundary, String checkInKey) {
        handleCheckInSuccess(projectName, outsideBoundary, checkInKey);
    }

    private void showFailureAlert(String title, String reason) {
        showFailureDialog(title, reason);
    }

    private void chooseKioskUser(User user) {
        selectKioskUser(user);
    }

    private void attachCacheListener(User user) {
        setAttendanceEventListenerQuery(user);
    }

    private void cancelUsersRequest() {
        removeUsersListener();
    }

    /**
     * Used by the check-in-anyway button with the fixed coordinates.
     */
    private void checkInWithLocation(Location location, byte[] imageBytes, boolean outsideBoundary) {
        performCheckIn(location, imageBytes, outsideBoundary);
    }

    /**
     * Used by the check-out-anyway button with the fixed coordinates.
     */
    private void checkOutWithLocation(Location location, boolean autoCheckOut, byte[] imageBytes) {
        checkOut(location, autoCheckOut, imageBytes);
    }

    private void dismissCheckInProgressDialog() {
        dismissCheckInProgress();
    }

    private void clearSelectedProject() {
        clearCheckInProject();
    }

    private void clearSelectionState() {
        resetToUserSelection();
    }

    /**
     * Retry from the check-out error dialog goes through the check-out gates again.
     */
    private void retryCheckOut() {
        requestClockOut();
    }

    /**
     * Retry from the check-in error dialog and from the location-failure dialog goes through
     * handleCheckClick again.
     */
    private void retryCheckIn() {
        handleCheckClick(true);
    }

    private void displayMessage(String msg) {
        showShortToast(msg);
    }

    private void showToast(String msg) {
        showShortToast(msg);
    }

    private void showToastMessage(String msg) {
        showShortToast(msg);
    }

    /**
     * Info alert used for server and empty-result messages.
     */
    private void showErrorMessage(String msg) {
        showInfoAlert(msg);
    }

    private void showLocationWarningDialog(Context context, String result) {
        showLocationWarning(context, result);
    }

    private void hideBeaconScanningText() {
        hideBeaconScanning();
    }

    private void hideServiceHeader() {
        rlServiceCheckInHeader.setVisibility(GONE);
    }

    private void showBeaconScanning() {
        if (tvBeaconScanning != null) {
            tvBeaconScanning.setVisibility(VISIBLE);
        }
    }

    private void setBeaconStatusText(String text) {
        showBeaconScanningStatus(text);
    }

    private void launchShiftQrScanner(boolean isCheckIn) {
        openQrScanner(isCheckIn);
    }

    private void onPermissionsDenied() {
        showPermissionAlert();
    }

    /**
     * Called whenever the checked-in layout is applied, so the alarm is rebuilt after a restart.
     */
    private void ensureShiftEndAlarm() {
        restoreShiftEndAlarm();
    }

    private void prepareKioskLastEventLoading() {
        showLastCheckInProgress();
    }

    /**
     * Runs before every helper check-in and check-out, so the shift's location travels with the
     * event when known.
     */
    private void putShiftLocationExtras() {
        addShiftLocationToExtraMap();
    }

    /**
     * detach reaches cleanUp through this wrapper.
     */
    private void releaseResources() {
        cleanUp();
    }

    private void hideProgressAndErrorViews() {
        hideProgressAndError();
    }

    private void refreshSpecialFieldVisibility() {
        updateSpecialFieldVisibility();
    }

    private void applyDefaultProjectType() {
        setDefaultProjectType();
    }

    private void resetCheckInViews() {
        resetLastCheckInViews();
    }

    private void reenableSpecialField() {
        enableSpecialField();
    }

    private void resetFieldSelection(String selectionPoint) {
        resetSelectionFields(selectionPoint);
    }

    private void clearFoundBeacons() {
        clearBeaconState();
    }

    private void dismissFacialRecognitionProgressDialog() {
        dismissFacialRecognitionProgress();
    }

    private void hideSpecialFieldAndAddAnother() {
        hideExtraFields();
    }

    private void dismissCheckOutProgressDialog() {
        dismissCheckOutProgress();
    }

    private void stopCheckInTimer() {
        stopTimer();
    }

    /**
     * onActivityResult passes true here because it has just restored a checked-in state.
     */
    private void updateAddAnother(boolean canAddAnother) {
        updateAddAnotherVisibility(canAddAnother);
    }

    private void showServiceSelectionFields() {
        showServiceFields();
    }

    private void updateSpecialField() {
        updateSpecialFieldVisibility();
    }

    private ArrayList<KBeacon> getBeaconsList() {
        return beaconsList;
    }

    private KBeacon getCampedBeacon() {
        return campedBeacon;
    }

    private Button getCheckInButton() {
        return btnCheckIn;
    }

    private Button getCheckOutButton() {
        return btnCheckOut;
    }

    private String getCheckInId() {
        return checkInId;
    }

    private RelativeLayout getKioskCheckInHeader() {
        return rlKioskCheckInHeader;
    }

    private String getKioskUserDepartment() {
        return kioskUserDepartment;
    }

    private String getLastCheckInProjectName() {
        return lastCheckInProjectName;
    }

    private User getNormalAttendanceUser() {
        return normalAttendanceUser;
    }

    private LinearLayout getResetLayout() {
        return llReset;
    }

    private ShiftListItem getShiftListItem() {
        return mShiftListItem;
    }

    private ShiftSuccessMessageListener getShiftSuccessMessageListener() {
        return shiftSuccessMessageListener;
    }

    private boolean getStrictCheckIn() {
        return strictCheckIn;
    }

    private boolean getStrictCheckOut() {
        return strictCheckOut;
    }

    private AlertDialog getSuccessAlertDialog() {
        return successAlertDialog;
    }

    private TextView getTimerTextView() {
        return tvTimer;
    }

    private TextView getTvSelectUser() {
        return tvSelectUser;
    }

    private RelativeLayout getTypeLayout() {
        return rlType;
    }

    private String getUserId() {
        return mUserId;
    }

    private boolean isAllowFetchingDeviceTime() {
        return allowFetchingDeviceTime;
    }

    private boolean isHideClockInAnyway() {
        return isHideClockInAnyway;
    }

    private boolean isMultiCheckin() {
        return isMultiCheckin;
    }

    private boolean isVerifyLocationResetClicked() {
        return verifyLocationResetClicked;
    }

    /**
     * Set by the shift clock-in selfie listener before it starts a check-in, so checkIn() finds
     * the image.
     */
    private void setAutoCheckOutImage(byte[] image) {
        mAutoCheckOutImage = image;
    }

    private void setGeofenceCheckProject(Project project) {
        mGeofenceCheckProject = project;
    }

    private void setSelectedKioskUser(User user) {
        selectedKioskUser = user;
    }

    /**
     * Also set after initialize completes, before the check-in or check-out path starts.
     */
    private void setShiftListItem(ShiftListItem item) {
        mShiftListItem = item;
    }

    private void setVerifyLocationFailed(boolean failed) {
        verifyLocationFailed = failed;
    }

    // Static accessors the listeners, handlers and compiled-out callback classes use.

    static HashMap<String, Object> getAttendanceExtraMap(ShiftAttendanceView view) {
        return view.attendanceExtraMap;
    }

    static KBeacon getBeaconNearMe(ShiftAttendanceView view) {
        return view.beaconNearMe;
    }

    static ArrayList<KBeacon> getBeaconsList(ShiftAttendanceView view) {
        return view.beaconsList;
    }

    static ArrayList<KBeacon> getBeaconsName(ShiftAttendanceView view) {
        return view.beaconsName;
    }

    static Button getCheckInButton(ShiftAttendanceView view) {
        return view.btnCheckIn;
    }

    static Button getCheckOutButton(ShiftAttendanceView view) {
        return view.btnCheckOut;
    }

    static RelativeLayout getCheckInHeader(ShiftAttendanceView view) {
        return view.rlCheckInHeader;
    }

    static RelativeLayout getServiceCheckInHeader(ShiftAttendanceView view) {
        return view.rlServiceCheckInHeader;
    }

    static String getCheckInId(ShiftAttendanceView view) {
        return view.checkInId;
    }

    /**
     * The attendance and kiosk listeners record the open event's key through this, so check-out
     * closes the right event.
     */
    static void setCheckInId(ShiftAttendanceView view, String checkInId) {
        view.checkInId = checkInId;
    }

    static String getCheckInProjectName(ShiftAttendanceView view) {
        return view.getCheckInProjectName();
    }

    static String resolveCheckInProjectName(ShiftAttendanceView view) {
        return view.getCheckInProjectName();
    }

    static void setCheckInProjectName(ShiftAttendanceView view, String name) {
        view.checkInProjectName = name;
    }

    static String resolveSpecialFieldValue(ShiftAttendanceView view) {
        return view.getSpecialFieldValue();
    }

    /**
     * timerRunnable reads the start time through this on every tick.
     */
    static long getCheckInTime(ShiftAttendanceView view) {
        return view.checkInTime;
    }

    static ImageView getClearImageView(ShiftAttendanceView view) {
        return view.ivClear;
    }

    static ImageView getClearSpecialFieldImageView(ShiftAttendanceView view) {
        return view.ivClearSpecialField;
    }

    static AttendanceEvent getLastAttendanceEvent(ShiftAttendanceView view) {
        return view.LAST_ATTENDANCE_EVENT;
    }

    static void setLastAttendanceEvent(ShiftAttendanceView view, AttendanceEvent event) {
        view.LAST_ATTENDANCE_EVENT = event;
    }

    static String getLastCheckInProjectName(ShiftAttendanceView view) {
        return view.lastCheckInProjectName;
    }

    static void setLastCheckInProjectName(ShiftAttendanceView view, String name) {
        view.lastCheckInProjectName = name;
    }

    static User getNormalAttendanceUser(ShiftAttendanceView view) {
        return view.normalAttendanceUser;
    }

    static EditText getNotesEditText(ShiftAttendanceView view) {
        return view.etNotes;
    }

    static TextView getOrderNumberTextView(ShiftAttendanceView view) {
        return view.mTvSelectOrderNumber;
    }

    static TextView getSvcTextView(ShiftAttendanceView view) {
        return view.mTvSelectSvc;
    }

    static TextView getTurboTextView(ShiftAttendanceView view) {
        return view.mTvSelectTurbo;
    }

    static byte[] getPendingCheckOutImage(ShiftAttendanceView view) {
        return view.mPendingCheckOutImage;
    }

    static void setPendingCheckOutImage(ShiftAttendanceView view, byte[] image) {
        view.mPendingCheckOutImage = image;
    }

    static LinearLayout getProgressLayout(ShiftAttendanceView view) {
        return view.llProgress;
    }

    static CancellationTokenSource getProjectCts(ShiftAttendanceView view) {
        return view.projectCts;
    }

    static Handler getProjectsTimeOutHandler(ShiftAttendanceView view) {
        return view.projectsTimeOutHandler;
    }

    static ServiceCode getSelectedServiceCode(ShiftAttendanceView view) {
        return view.mSelectedServiceCode;
    }

    static void setSelectedServiceCode(ShiftAttendanceView view, ServiceCode serviceCode) {
        view.mSelectedServiceCode = serviceCode;
    }

    static ServiceOrders getSelectedServiceOrders(ShiftAttendanceView view) {
        return view.mSelectedServiceorder;
    }

    static void setSelectedServiceOrders(ShiftAttendanceView view, ServiceOrders serviceOrders) {
        view.mSelectedServiceorder = serviceOrders;
    }

    static void setSelectedTurbo(ShiftAttendanceView view, String turbo) {
        view.mSelectedTurbo = turbo;
    }

    static ShiftAttendanceCallbacks getShiftCallbacks(ShiftAttendanceView view) {
        return view.mShiftAttendanceCallbacks;
    }

    static ShiftListItem getShiftListItem(ShiftAttendanceView view) {
        return view.mShiftListItem;
    }

    static void setShiftListItem(ShiftAttendanceView view, ShiftListItem item) {
        view.mShiftListItem = item;
    }

    static ListenerEditText getSpecialFieldEditText(ShiftAttendanceView view) {
        return view.etSpecialField;
    }

    static String getSpecialFieldPlaceholder(ShiftAttendanceView view) {
        return view.specialFieldPlaceholder;
    }

    static Query getSpecialFieldProjectTypeComboQuery(ShiftAttendanceView view) {
        return view.specialFieldProjectTypeComboQuery;
    }

    static TextView getTimerTextView(ShiftAttendanceView view) {
        return view.tvTimer;
    }

    static TextView getTvLastCheckedInProjectName(ShiftAttendanceView view) {
        return view.tvLastCheckedInProjectName;
    }

    static TextView getTvLastCheckedInTime(ShiftAttendanceView view) {
        return view.tvLastCheckedInTime;
    }

    static TextView getTvServiceLastCheckedInTime(ShiftAttendanceView view) {
        return view.tvServiceLastCheckedInTime;
    }

    static TextView getTvSelectProject(ShiftAttendanceView view) {
        return view.tvSelectProject;
    }

    static String getUserId(ShiftAttendanceView view) {
        return view.mUserId;
    }

    static String accessUserId(ShiftAttendanceView view) {
        return view.mUserId;
    }

    static List<User> getUsers(ShiftAttendanceView view) {
        return view.users;
    }

    static boolean isAddAnother(ShiftAttendanceView view) {
        return view.isAddAnother;
    }

    static boolean isAllowFetchingDeviceTime(ShiftAttendanceView view) {
        return view.allowFetchingDeviceTime;
    }

    static boolean isCheckInBtnClicked(ShiftAttendanceView view) {
        return view.isCheckInBtnClicked;
    }

    static void setCheckInBtnClicked(ShiftAttendanceView view, boolean clicked) {
        view.isCheckInBtnClicked = clicked;
    }

    static boolean isCheckInFlag(ShiftAttendanceView view) {
        return view.checkInFlag;
    }

    static boolean isCheckOutFlag(ShiftAttendanceView view) {
        return view.checkOutFlag;
    }

    static boolean isFromProjectSelection(ShiftAttendanceView view) {
        return view.isFromProjectSelection;
    }

    static void setFromProjectSelection(ShiftAttendanceView view, boolean fromProjectSelection) {
        view.isFromProjectSelection = fromProjectSelection;
    }

    static boolean isMSNavEnabled(ShiftAttendanceView view) {
        return view.isMSNavEnabled;
    }

    static void setAutoCheckout(ShiftAttendanceView view, boolean autoCheckout) {
        view.isAutoCheckout = autoCheckout;
    }

    static void setCampedBeacon(ShiftAttendanceView view, KBeacon beacon) {
        view.campedBeacon = beacon;
    }

    static void setCheckedInOut(ShiftAttendanceView view, boolean checkedInOut) {
        view.isCheckedInOut = checkedInOut;
    }

    static void setGeofenceCheckProject(ShiftAttendanceView view, Project project) {
        view.mGeofenceCheckProject = project;
    }

    static void setNotRecogniseCountCheckIn(ShiftAttendanceView view, int count) {
        view.mNotRecogniseCountCheckIn = count;
    }

    static void setNotRecogniseCountCheckOut(ShiftAttendanceView view, int count) {
        view.mNotRecogniseCountCheckOut = count;
    }

    static void setProjectsAssigned(ShiftAttendanceView view, boolean assigned) {
        view.isProjectsAssigned = assigned;
    }

    static void showSelectionDialog(ShiftAttendanceView view, ArrayList list, String type) {
        view.showSelectionDialog(list, type);
    }

    static void applyCheckedInStates(ShiftAttendanceView view, AttendanceEvent event) {
        view.setNormalAttendanceViewStatesAfterCheckedIn(event);
    }

    static void showLastCheckIn(ShiftAttendanceView view, AttendanceEvent event) {
        view.showLastCheckIn(event);
    }

    static void showLastCheckOutState(ShiftAttendanceView view, AttendanceEvent event) {
        view.showLastCheckOutState(event);
    }

    static void showSuccessDialog(ShiftAttendanceView view, Context context, boolean isCheckIn) {
        view.showSuccessDialog(context, isCheckIn);
    }

    static void showLocationFailCheckOut(ShiftAttendanceView view, Context context, byte[] image) {
        view.showLocationFailCheckOut(context, image);
    }

    static void showLocationFailCheckIn(ShiftAttendanceView view, byte[] image, Context context) {
        view.showLocationFailCheckIn(image, context);
    }

    /**
     * The map is cast without checks; keys that are not strings simply fail the lookups in
     * handleFacialRecognitionResult.
     */
    static void handleFacialRecognitionResult(ShiftAttendanceView view, HashMap<?, ?> result, byte[] image, boolean isCheckIn) {
        view.handleFacialRecognitionResult((HashMap<String, Object>) result, image, isCheckIn);
    }

    static void applyPreferences(ShiftAttendanceView view, Preferences preferences) {
        view.applyPreferences(preferences);
    }

    static void prepareShiftAction(ShiftAttendanceView view, ShiftListItem item, ArrayList beacons, KBeacon beacon) {
        view.prepareShiftAction(item, beacons, beacon);
    }

    static void handleCheckInSuccess(ShiftAttendanceView view, String projectName, boolean outsideBoundary, String checkInKey) {
        view.handleCheckInSuccess(projectName, outsideBoundary, checkInKey);
    }

    static void showFailureDialog(ShiftAttendanceView view, String title, String reason) {
        view.showFailureDialog(title, reason);
    }

    static void observeAttendanceCache(ShiftAttendanceView view, String queryEvent, User user) {
        view.observeAttendanceCache(queryEvent, user);
    }

    static void checkInWithLocation(ShiftAttendanceView view, Location location, byte[] image, boolean outsideBoundary) {
        view.performCheckIn(location, image, outsideBoundary);
    }

    static void checkOutWithLocation(ShiftAttendanceView view, Location location, boolean autoCheckOut, byte[] image) {
        view.checkOut(location, autoCheckOut, image);
    }

    static void dismissCheckInProgress(ShiftAttendanceView view) {
        view.dismissCheckInProgress();
    }

    static void dismissCheckOutProgress(ShiftAttendanceView view) {
        view.dismissCheckOutProgress();
    }

    static void dismissProjectProgress(ShiftAttendanceView view) {
        view.dismissProjectProgress();
    }

    static void onKioskCheckOutSuccess(ShiftAttendanceView view) {
        view.onKioskCheckOutSuccess();
    }

    static void clearSelection(ShiftAttendanceView view, String selectionPoint) {
        view.resetSelectionFields(selectionPoint);
    }

    static void resetToUserSelection(ShiftAttendanceView view) {
        view.resetToUserSelection();
    }

    static void disableSpecialField(ShiftAttendanceView view) {
        view.disableSpecialField();
    }

    static void enableSpecialField(ShiftAttendanceView view) {
        view.enableSpecialField();
    }

    static void updateAddAnotherVisibility(ShiftAttendanceView view, boolean canAddAnother) {
        view.updateAddAnotherVisibility(canAddAnother);
    }

    /**
     * The second argument is the keep flag described at clearLastCheckInInfo.
     */
    static void clearLastCheckInInfo(ShiftAttendanceView view, boolean keepProject) {
        view.clearLastCheckInInfo(keepProject);
    }

    static void refreshBeaconState(ShiftAttendanceView view) {
        view.updateBeaconStatus();
    }

    static void handleCheckInTask(ShiftAttendanceView view, Task<Object> task) {
        view.handleCheckInError(task);
    }

    static void handleCheckOutTask(ShiftAttendanceView view, Task<Object> task) {
        view.handleCheckOutError(task);
    }

    static void onUserLoaded(ShiftAttendanceView view, Task<User> task) {
        view.onUserLoaded(task);
    }

    static void hideProgressAndError(ShiftAttendanceView view) {
        view.hideProgressAndError();
    }

    static void showProgressError(ShiftAttendanceView view) {
        view.showProgressError();
    }

    static void hideResetLayout(ShiftAttendanceView view) {
        view.llReset.setVisibility(GONE);
    }

    static void hideSuccessDialog(ShiftAttendanceView view) {
        if (view.successAlertDialog != null) {
            view.successAlertDialog.dismiss();
        }
    }

    static void restoreNormalAttendance(ShiftAttendanceView view) {
        view.restoreNormalAttendance();
    }

    static void saveCheckInProject(ShiftAttendanceView view) {
        view.saveCheckInProject();
    }

    static void hideSoftKeyboard(ShiftAttendanceView view) {
        view.hideSoftKeyboard();
    }

    static void processCheckOut(ShiftAttendanceView view, byte[] image) {
        view.checkOutWithLocationCheck(image);
    }

    static void runCheckIn(ShiftAttendanceView view, byte[] image) {
        view.checkInAfterImage(image);
    }

    static void hideProgress(ShiftAttendanceView view) {
        view.hideProgress();
    }

    static void sortServiceOrdersByCreatedAt(ShiftAttendanceView view, ArrayList serviceOrders) {
        view.sortServiceOrdersByCreatedAt(serviceOrders);
    }

    static void processProjectTask(ShiftAttendanceView view, Task<List<Project>> task, boolean showDialog, TaskCompletionSource tcs) {
        view.loadProjects(task, showDialog, tcs);
    }

    static void handleAssignedProjects(ShiftAttendanceView view, Task<List<GeofencedProject>> task) {
        view.handleAssignedProjects(task);
    }

    /**
     * The task result is not read; only projectList is emptied.
     */
    static void clearProjects(ShiftAttendanceView view, Task<List<String>> task) {
        view.clearProjects((Task) task);
    }

    static void cancelProgressTimeout(ShiftAttendanceView view) {
        view.cancelProgressTimeout();
    }

    static void showKioskHeader(ShiftAttendanceView view) {
        view.showKioskHeader();
    }

    static void showCheckedOutState(ShiftAttendanceView view) {
        view.showCheckedOutState();
    }

    static void restartTimer(ShiftAttendanceView view) {
        view.startTimer();
    }

    static void openQrScanner(ShiftAttendanceView view, boolean isCheckIn) {
        view.openQrScanner(isCheckIn);
    }

    static void attemptClockInOut(ShiftAttendanceView view, boolean isCheckIn) {
        view.attemptClockInOut(isCheckIn);
    }

    /**
     * Both this and showMessage show the same non-cancelable info alert.
     */
    static void showErrorMessage(ShiftAttendanceView view, String msg) {
        view.showInfoAlert(msg);
    }

    static void showMessage(ShiftAttendanceView view, String msg) {
        view.showInfoAlert(msg);
    }

    static void onCheckInSuccess(ShiftAttendanceView view, String projectName) {
        view.onCheckInSuccess(projectName);
    }

    static void showWarningMessage(ShiftAttendanceView view, Context context, String result) {
        // Shows the location warning; used when a safe-entry check-in was outside the boundary
        // without device time.
        view.showLocationWarning(context, result);
    }
}
