package com.renrirel.knownuggetssdk.views.attendance.view;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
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
import bolts.CancellationTokenSource;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.graphics.Rect;
import android.util.AttributeSet;
import bolts.Continuation;
import bolts.Task;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import com.renrirel.knownuggetssdk.bus.events.AttendanceGeoActivityEvent;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import app.geocoding.AddressResolveTask;
import app.attendance.ml.AttendanceMLHelper;
import java.util.Calendar;
import java.util.Date;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.pm.PackageManager;
import com.renrirel.knownuggetssdk.activities.attendance.AttendanceGeoMapActivity;
import com.renrirel.knownuggetssdk.bus.events.CheckInImageEvent;
import com.renrirel.knownuggetssdk.bus.events.CheckOutImageEvent;
import com.renrirel.knownuggetssdk.bus.events.QRScannedEvent;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceGeoDistanceHelper;
import java.security.NoSuchAlgorithmException;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.KeyEvent;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import androidx.appcompat.app.AlertDialog;
import bolts.TaskCompletionSource;
import com.renrirel.knownuggetssdk.broadcastReceivers.GeofencePersistentReceiver;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.fbHelpers.project.ProjectsHelper;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.utils.geofence.GeofencingHelper;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenter;
import android.content.DialogInterface;
import android.widget.Toast;
import com.renrirel.knownuggetssdk.utils.Config;
import java.util.Collections;
import java.util.Comparator;
import android.Manifest;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import app.dialog.ItemFilterDialog;
import app.dialog.ProjectSearchDialog;
import android.net.Uri;
import androidx.core.app.ActivityCompat;
import android.app.Dialog;
import android.widget.TableLayout;
import android.widget.TableRow;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import bolts.CancellationToken;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.fbHelpers.facialrecognition.FacialRecognitionCallback;
import com.renrirel.knownuggetssdk.fbHelpers.facialrecognition.FacialRecognitionHelper;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.Md5UtilsKt;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import com.renrirel.knownuggetssdk.utils.PrefBase;

/**
 * Acts as the click listener for every tappable widget, the BeaconApiHelper listener for ranging
 * and camping callbacks, the presenter's view contract and the camera callback handed to the host.
 * The context must be an Activity that implements AttendanceViewListener. initView throws
 * otherwise, and getActivity casts the context for dialogs and activity results. The chooser
 * dialogs also cast it to AppCompatActivity to reach the support fragment manager.
 */
public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback {

    /**
     * Runs when the server does not answer. The check-in state is refreshed before the content
     * layout and the error message are shown.
     */
    private Runnable serverTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // refreshCheckInState only restarts beacon scanning, and only when isKioskUser is set
            // together with isKiosk, hideClockInAnyway or beaconOptional. In every other case this
            // runnable just shows the retry layout and the server error toast.
            accessRefreshCheckInState(AttendanceView.this);
            showContentLayout(AttendanceView.this);
            showErrorMessage(AttendanceView.this, getContext().getString(R.string.couldnot_reach_server_msg));
        }
    };

    /**
     * Permission requests that the host carries out for this view, set through setPermCallbacks.
     * In this class only requestLocCamPerm is called, from requestMissingPermissions, when
     * onDeniedPermissions sees any result that is not granted. permCallbacks may be null, and then
     * nothing is requested.
     */
    public interface AttendanceViewPermCallbacks {
        void requestLocCamPerm();

        void requestCamPerm();

        void requestLocPerm();

        void openPermSettings();
    }

    /**
     * Callbacks the hosting context must provide. initView casts getContext to this interface and
     * throws a RuntimeException when the context does not implement it, so the view cannot be
     * built from a plain Context. getApiKey is read into apiKey right after the start-up chain is
     * launched.
     */
    public interface AttendanceViewListener {
        /**
         * viewHistory fills these slots with the user to show, then historyAllowed,
         * projectsEnabled and sourceKey, in that order. The parameter names therefore describe the
         * receiving side, not the fields that supply the values.
         */
        void onViewHistoryClicked(User user, boolean autoCheckOut, boolean isKiosk, String specialFieldReq);

        /**
         * notifyCheckInOrOut passes the check-in direction as isScanRequired, allowLivenessFailure
         * as isCheckOutPending and livenessTimeoutSeconds as checkInThresold. It hands this view
         * over as the callback.
         */
        void onLivenessCheckClicked(Context context, boolean isScanRequired, boolean isCheckOutPending, int checkInThresold, AttendanceCameraCallback callback);

        /**
         * notifyCheckInOrOut uses these plain camera entry points when the liveness preference
         * (isEventLoaded) is off. This view is passed as the callback, and its onCheckInImageEvent
         * and onCheckOutImageEvent overrides feed callCheckIn and callCheckOut.
         */
        void onCheckOutClicked(Context context, AttendanceCameraCallback callback);

        void onCheckInClicked(Context context, AttendanceCameraCallback callback);

        String getApiKey();
    }

    /**
     * Timeout for project, service-order and service-code fetches. loadOptions, fetchProjects and
     * loadProjects each drop the previous handler and post one message 10,000 ms ahead, and the
     * fetch continuation removes it on any outcome. The view is held weakly, so a queued message
     * does not keep the view in memory; once the view is collected the message does nothing.
     */
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference<AttendanceView> viewRef;

        ProjectsTimeOutHandler(AttendanceView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceView view = viewRef.get();
            if (view != null) {
                dismissCheckInProgress(view);
                showErrorMessage(view, view.getContext().getString(R.string.couldnot_reach_server_msg));
                // Cancelling the current token source makes a MsNavFbHelper read that answers
                // later resolve as cancelled. Its continuation then returns without opening a
                // chooser, after the error has already been shown here.
                CancellationTokenSource source = getCancellationSource(view);
                if (source != null) source.cancel();
            }
        }
        private WeakReference weakReference;
        private WeakReference<AttendanceView> viewReference;
    }

    /**
     * Check-in location timeout. checkIn(boolean, long, byte[]) replaces any earlier handler and
     * posts one message AUTO_CK_IN_DURATION (15,000 ms) ahead, and resetTimer removes it.
     * performFinalCheckIn sets autoCheckIn to false, so a late message changes nothing once a
     * check-in is actually being sent.
     */
    private static class CheckInTimeOutHandler extends Handler {
        private WeakReference<AttendanceView> viewRef;

        CheckInTimeOutHandler(AttendanceView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceView view = viewRef.get();
            if (view != null) {
                // autoCheckIn is still true here, so no location has reached the final check-in.
                // The progress dialog is closed, the check-in button is enabled again so the user
                // can retry, and the shared LocationHelper stops its updates.
                if (isAutoCheckIn(view)) {
                    resetTimer(view);
                    getCheckInButton(view).setEnabled(true);
                    LocationHelper.getInstance().removeLocationUpdate();
                }
            }
        }
        private WeakReference weakReference;
    }

    /**
     * Check-out location timeout, posted AUTO_CK_OUT_DURATION (15,000 ms) ahead by
     * checkOut(boolean, byte[]). processLocation clears autoCheckOut as its first step, so a
     * message that arrives after a location was processed does nothing.
     */
    private static class CheckOutTimeOutHandler extends Handler {
        private WeakReference<AttendanceView> viewRef;

        CheckOutTimeOutHandler(AttendanceView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AttendanceView view = viewRef.get();
            if (view != null) {
                // The check-out counterpart of the check-in timeout: it acts only while auto
                // check-out is still set, then re-enables the check-out button and stops location
                // updates.
                if (isAutoCheckOut(view)) {
                    refreshCheckOutState(view);
                    getCheckOutButton(view).setEnabled(true);
                    LocationHelper.getInstance().removeLocationUpdate();
                }
            }
        }
        private WeakReference weakReference;
    }

    /**
     * Shows a seconds countdown in a dialog's timer text. showKioskResultDialog creates one for
     * 11,000 ms that ticks every 1,000 ms, after cancelling the previous one held in
     * countDownTimer. The dialog is closed by a separate 10,000 ms post, not by this timer.
     */
    public class MyCountDownTimer extends CountDownTimer {
        long totalMillis;
        TextView countdownText;

        public MyCountDownTimer(long startTime, long interval, TextView timerView) {
            super(startTime, interval);
            totalMillis = startTime;
            countdownText = timerView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 9,999 ms left shows as 9 sec and 10,400 ms
            // as 10 sec.
            int timeInSec = (int) (millisUntilFinished / 1000);
            if (timeInSec >= 0) {
                countdownText.setText(getContext().getString(R.string.dialog_dismiss_in) + " " + timeInSec + " sec ");
            }
        }

        /**
         * Nothing happens at the end, because in showKioskResultDialog the 10,000 ms auto-dismiss
         * closes the dialog, and the dismiss listener cancels this timer before its 11,000 ms run
         * is over.
         */
        @Override
        public void onFinish() {
        }
    }

    private static boolean isViewVisible;
    private LinearLayout checkInContainer;
    /**
     * Hint for the special field. applyPreferences loads it from the special-field placeholder
     * preference, and showSpecialField overwrites it. A non-null value together with
     * isRemarksRequired makes updateSpecialFieldVisibility show the field and lets performCheckIn
     * demand a value.
     */
    private String checkInKey;
    /**
     * Loaded from the verify-user-in-location preference. When set, handleCheckClick sends a
     * check-in through the geofence flow in checkInWithLocation() instead of straight to
     * checkIn().
     */
    private boolean hasPendingAction;
    private LinearLayout selectSvcLayout;
    /**
     * Loaded from the same special-field preference as remarksEnabled in applyPreferences, so once
     * preferences have loaded the two flags always hold the same value.
     */
    private boolean isRemarksRequired;
    private EditText notesInput;
    private boolean isBluetoothEnabledRequired;
    private ListenerEditText specialFieldInput;
    /**
     * Loaded from the multi-check-in preference. It chooses the submission route in submitCheckIn
     * and performCheckOut (presenter or helper). It also decides which notice resetAfterCheckOut
     * shows and whether dialog dismissal re-attaches the cache listener.
     */
    private boolean bluetoothStarted;
    private ImageView iconImage;
    /**
     * Optional-beacon preference. Together with beaconEnabled and beaconClockOutEnabled it decides
     * whether showMessage writes scan status text.
     */
    private boolean beaconOptional;
    private ImageView statusIcon;
    private LinearLayout viewHistoryLayout;
    private LinearLayout turboLayout;
    private LinearLayout notesInputLayout;
    private RelativeLayout userLayout;
    /**
     * Location-provider receiver, created once by registerLocationReceiver. cleanUp unregisters it
     * and sets the field back to null, so a later call can register it again.
     */
    private BroadcastReceiver attendanceReceiver;
    private LinearLayout checkedOutLayout;
    private AttendanceViewPermCallbacks permCallbacks;
    private LocalBroadcastManager broadcastManager;
    /**
     * Loaded from the fetch-device-time preference and used as the offline switch.
     * attemptCheckInOrOut, checkInWithPhoto and startCheckOut let an event go ahead without
     * network only when it is true. processLocation also uses it to choose the address text.
     */
    private boolean isOfflineAllowed;
    private BeaconApiHelper beaconApiHelper;
    private String specialkey;
    private String department;
    private boolean hideClockInAnyway;
    private String apiKey;
    private boolean courseLibrary;
    private String selectedType;
    private Handler progressHandler;
    private AttendanceViewListener listener;
    private CheckInTimeOutHandler checkInTimeOutHandler;
    private Runnable delayedTask;
    private CheckOutTimeOutHandler checkOutTimeOutHandler;
    /**
     * The one countdown shown in a kiosk result dialog. It is cancelled before a new one starts,
     * when the dialog closes, and when Bluetooth is turned off.
     */
    private MyCountDownTimer countDownTimer;
    private KBeacon activeBeacon;
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private TextView countdownText;
    /**
     * Token source of the fetch currently running. Each fetch replaces it before starting, so the
     * timeout handler and cancelServerRequest can only cancel the latest request.
     */
    private CancellationTokenSource cancellationSource;
    /**
     * Non-null once applyPreferences has run. The result dialogs' dismiss listeners take that as
     * the sign that preferences have loaded, and then refresh the beacon state instead of
     * re-attaching the cache listener.
     */
    private Preferences preferences;
    private boolean isSpecialFieldFocused;
    private boolean devOptCheckRequired;
    private boolean useDarkTheme;
    private TextView selectSvcText;
    private Button checkInButton;
    private TextView selectTurboText;
    private Button checkOutButton;
    private String checkInPlace;
    private TextView serviceLastCheckedInTimeText;
    private Button addAnotherButton;
    /**
     * Project found by the geofence search, sent with every check-in and check-out.
     * showCheckedInState and resetAfterCheckOut set it back to null.
     */
    private Project selectedProject;
    private TextView checkInTurboText;
    private TextView checkInOrderNumberText;
    private Query eventQuery;
    private TextView checkInSvcText;
    private TextView orderNumberText;
    private Query accuracyQuery;
    private TextView checkInFailedText;
    private TextView superScriptText;
    private Query assignedProjectsQuery;
    private TextView typeText;
    private Query attendanceCacheQuery;
    private TextView timerText;
    private LinearLayout checkInLayout;
    private LinearLayout checkOutLayout;
    /**
     * One "fetching types" dialog, created on first use, reused for every later fetch and closed
     * by dismissCheckInProgress.
     */
    private ProgressDialog checkInProgress;
    private ServiceOrders serviceOrder;
    private LinearLayout resetLayout;
    private ProgressDialog loadingDialog;
    private ServiceCode serviceCode;
    private LinearLayout errorRetryLayout;
    private ProgressDialog checkOutProgress;
    private ImageView userIcon;
    private LinearLayout specialFieldLayout;
    private TextView userText;
    private LinearLayout projectLayout;
    private RelativeLayout resultLayout;
    private RelativeLayout errorLayout;
    private User currentUser;
    private RelativeLayout serviceCheckInHeaderLayout;
    private User selectedUser;
    private RelativeLayout kioskCheckInHeaderLayout;
    private RelativeLayout mainPanel;
    private TextView turboText;
    private AttendancePresenterContract presenter;
    private TextView projectText;
    private DatabaseReference assignedProjectsRef;
    private TextView subtitleText;
    private TextView beaconScanningText;
    private TextView departmentNameText;
    private LinearLayout departmentLayout;
    private LinearLayout normalTimeLayout;
    private String checkInEventKey;
    private boolean beaconClockOutEnabled;
    /**
     * ML configuration URL from preferences. When non-empty, check-in always asks for a selfie and
     * runs AttendanceMLHelper recognition on it, and resuming the tab downloads the model behind a
     * progress overlay.
     */
    private String configUrl = "";
    /**
     * Starts as an empty string. handleQrIntent replaces it with the decoded QR map, which
     * submitCheckIn and the presenter receive with every check-in after that.
     */
    private Object emptyObject = "";
    /**
     * Epoch milliseconds from which elapsedTimeTask counts. It stays 0 until an event's createdAt
     * or a new check-in sets it.
     */
    private long checkInTime = 0;
    /**
     * Main-thread handler that runs elapsedTimeTask. startElapsedTimer posts to it; stopTimer and
     * stopElapsedTimer remove from it.
     */
    private Handler handler = new Handler();
    private boolean clockedOut = true;
    /**
     * Copy of the ranged beacons that getBeaconValue takes when a check-in or check-out is tapped.
     * It goes out with each check-in, and clearLists empties it after an event.
     */
    private ArrayList beaconsFound = new ArrayList();
    private ArrayList nearbyBeacons = new ArrayList();
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private List attendanceEventList = new ArrayList();
    private boolean isCheckInAllowedFlag = false;
    private boolean isCheckedIn = false;
    private boolean isSafeEntryMode = true;
    private boolean autoCheckOut = true;
    private boolean checkOutMode = false;
    private List userList = new ArrayList();
    private boolean isEventLoadedFlag = false;
    private boolean isFaceVerifiedFlag = false;
    private boolean hasPendingSyncFlag = false;
    private boolean isMapVisibleFlag = false;
    private boolean isPreferencesLoadedFlag = false;
    private boolean isCheckOutPendingFlag = false;
    private boolean hasPendingSync = false;
    private KBeacon pendingBeacon = null;
    private Handler checkInHandler = new Handler();
    private Handler checkOutHandler = new Handler();
    private boolean projectsLoaded = false;
    private boolean clockInInProgress = false;
    private String checkInMode = "default";
    /**
     * Time of the last accepted check-in tap; onClick ignores check-in taps that come within 1,000
     * ms of it.
     */
    private long lastCheckInClick = 0;
    /**
     * Time of the last accepted check-out tap, used the same way as lastCheckInClick but only for
     * the check-out button.
     */
    private long endTime = 0;
    /**
     * Loaded from the QR-attendance preference. While it is true, performCheckIn shows the auto
     * check-in alert instead of starting a check-in.
     */
    private boolean checkInPending = false;
    /**
     * Key of the open check-in event, written by the event listeners and by
     * loadLastAttendanceEvent. performCheckOut passes it on so the helper or presenter closes that
     * event.
     */
    private String checkOutKey = "";
    private String checkOutTime = "";
    private String checkOutPlace = "";
    private String nextStatus = "";
    /**
     * Reused by getKioskPropertyMap, which clears and refills it each time. The same object is
     * stored in extraMap under the kiosk key.
     */
    private HashMap extraPrefsMap = new HashMap();
    private HashMap extraCheckInData = new HashMap();
    private int checkInRetryCount = 0;
    private int checkOutRetryCount = 0;
    private String pendingStatus = "none";
    private String checkOutStatus = "none";
    private long startTime = 0;
    private long lastSyncTime = 0;
    ArrayList orderNumberList = new ArrayList();
    ArrayList eventsList = new ArrayList();
    private boolean isFaceVerified = false;
    private boolean isAutoCheckOut = false;
    private boolean isOutsideRange = false;
    private boolean isQrScanRequired = false;
    private boolean isLocationOverride = false;
    private String locationAccuracyError = "";
    private boolean attached = false;
    private boolean hasExtraFields = false;
    private boolean isCheckOutPending = false;
    private int checkInThreshold = 10;
    private boolean locationRequested = false;

    /**
     * Watches users/<uid>/assignedProjects (see listenAssignedProjects). checkOutMode is true only
     * while that node has at least one child. An absent node, an empty node or a cancelled
     * listener all set it to false.
     */
    private ValueEventListener usersPresenceListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                if (snapshot.getChildrenCount() > 0) {
                    setCheckOutMode(AttendanceView.this, true);
                } else {
                    setCheckOutMode(AttendanceView.this, false);
                }
            } else {
                setCheckOutMode(AttendanceView.this, false);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            setCheckOutMode(AttendanceView.this, false);
        }
    };

    /**
     * Maintains the list returned by getUsers. After each insert pass the list is re-sorted
     * by name, so positions are never stable across updates.
     */
    private ChildEventListener usersChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(snapshot.getKey());
                    // Duplicates are found with List.contains, so the check depends on how User
                    // defines equality. The snapshot key is copied onto the user before the check.
                    if (!getUsers(AttendanceView.this).contains(user)) {
                        // A user is added only when the first name (and, in this branch, the last
                        // name) is non-empty, the phone string is non-empty while isHasPhone is
                        // false, and the user is active and not a kiosk. The else branch drops the
                        // last-name test, so a user with an empty last name can still be added.
                        if (user.getFirstName(false) != null && user.getLastName(false) != null && !user.getFirstName(false).isEmpty() && !user.getLastName(false).isEmpty() && !user.isHasPhone() && !user.getPhone().isEmpty()) {
                            if (!user.isIsKiosk() && user.isIsActive())
                                getUsers(AttendanceView.this).add(user);
                        } else if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty() && !user.isHasPhone() && !user.getPhone().isEmpty()) {
                            if (!user.isIsKiosk() && user.isIsActive())
                                getUsers(AttendanceView.this).add(user);
                        }
                        DataUtils.sortUsersByName(getUsers(AttendanceView.this));
                    }
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(snapshot.getKey());
                    if (getUsers(AttendanceView.this).contains(user)) {
                        if (user.getFirstName(false) != null && user.getLastName(false) != null && !user.getFirstName(false).isEmpty() && !user.getLastName(false).isEmpty()) {
                            if (!user.isIsKiosk() && user.isIsActive() && (!user.getPhone().isEmpty() || user.isHasPhone()))
                                getUsers(AttendanceView.this).set(getUsers(AttendanceView.this).indexOf(user), user);
                            else getUsers(AttendanceView.this).remove(user);
                        } else if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty()) {
                            if (!user.isIsKiosk() && user.isIsActive() && (!user.getPhone().isEmpty() || user.isHasPhone()))
                                getUsers(AttendanceView.this).set(getUsers(AttendanceView.this).indexOf(user), user);
                            else getUsers(AttendanceView.this).remove(user);
                        }
                    } else {
                        if (user.getFirstName(false) != null && user.getLastName(false) != null && !user.getFirstName(false).isEmpty() && !user.getLastName(false).isEmpty()) {
                            if (!user.isIsKiosk() && user.isIsActive() && (!user.getPhone().isEmpty() || user.isHasPhone()))
                                getUsers(AttendanceView.this).add(user);
                        } else if (user.getFirstName(false) != null && !user.getFirstName(false).isEmpty() && !user.isIsKiosk() && user.isIsActive() && (!user.getPhone().isEmpty() || user.isHasPhone())) {
                            getUsers(AttendanceView.this).add(user);
                        }
                    }
                    // The list is sorted after every change event, so a replaced or newly added
                    // user takes its place by name.
                    DataUtils.sortUsersByName(getUsers(AttendanceView.this));
                }
            }
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    user.setKey(snapshot.getKey());
                    getUsers(AttendanceView.this).remove(user);
                }
            }
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    /**
     * Attached to the attendanceCacheData queries: the latest record, or the latest record
     * matching a query event. Each child that deserializes decides the panel. A checkIn event puts
     * the view into the checked-in state and keeps its key for check-out; any other event, or no
     * data, shows the checked-out layout.
     */
    private ValueEventListener attendanceEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // The progress layout is hidden before anything else, so it never stays up after a
            // response, whatever branch follows.
            getProgressLayout(AttendanceView.this).setVisibility(GONE);
            if (snapshot.getValue() != null) {
                for (DataSnapshot item : snapshot.getChildren()) {
                    AttendanceEvent event = item.getValue(AttendanceEvent.class);
                    if (event != null) {
                        // getEvent is dereferenced, so every stored event is expected to carry an
                        // event type.
                        if (event.getEvent().equals("checkIn")) {
                            setCheckOutKey(AttendanceView.this, item.getKey());
                            // These calls run in order. setCheckedInState swaps the buttons and
                            // fills the checked-in labels; showEventDetails then writes the times,
                            // restores the inputs and starts the elapsed timer;
                            // hideTypeLayoutIfNeeded may then hide the type row.
                            setCheckedInState(AttendanceView.this, event);
                            showEventDetails(AttendanceView.this, event);
                            setOfflineMode(AttendanceView.this, true);
                            hideTypeLayoutIfNeeded(AttendanceView.this);
                            setQrCheckInMessageAfterCheckout(AttendanceView.this, event.getPlaceName());

                        } else {
                            hideProgress(AttendanceView.this);
                            showCheckOutLayout(AttendanceView.this);
                            setOfflineMode(AttendanceView.this, false);
                            clearPendingState(AttendanceView.this);
                        }
                    }
                }
            } else {
                hideProgress(AttendanceView.this);
                showCheckOutLayout(AttendanceView.this);
                setOfflineMode(AttendanceView.this, false);
                clearPendingState(AttendanceView.this);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            showContentLayout(AttendanceView.this);
        }
    };

    /**
     * One-shot read of the latest check-in through accuracyQuery. Any data turns auto check-in
     * off. With no data the view falls back to the checked-out flags and may re-enable check-in.
     */
    private ValueEventListener lastCheckInListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Detaching itself first makes this a single read: later changes on the same query do
            // not call back.
            getAccuracyQuery(AttendanceView.this).removeEventListener(this);
            if (snapshot.getValue() != null) {
                setAutoCheckInFlag(AttendanceView.this, false);
                for (DataSnapshot item : snapshot.getChildren()) {
                    AttendanceEvent event;
                    try {
                        event = item.getValue(AttendanceEvent.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (event != null) {
                        if (event.getEvent().equals("checkIn")) {
                            setCheckOutKey(AttendanceView.this, item.getKey());
                            setCheckedInState(AttendanceView.this, event);
                            showEventDetails(AttendanceView.this, event);
                            setOfflineMode(AttendanceView.this, true);
                            hideTypeLayoutIfNeeded(AttendanceView.this);
                            setQrCheckInMessageAfterCheckout(AttendanceView.this, event.getPlaceName());
                        } else {
                            hideProgress(AttendanceView.this);
                            showCheckOutLayout(AttendanceView.this);
                            setOfflineMode(AttendanceView.this, false);
                            clearPendingState(AttendanceView.this);
                        }
                    }
                }
            } else {
                hideProgress(AttendanceView.this);
                // No check-in record: the outside-range flag is set from the result-pending
                // state, and offline mode and pending state are reset.
                setOutsideRange(AttendanceView.this, isResultPending(AttendanceView.this));
                setOfflineMode(AttendanceView.this, false);
                clearPendingState(AttendanceView.this);

                // Check-in state is cleared only when all three hold: a check-out is pending, the
                // special field has non-blank text, and a QR scan was requested.
                if (isCheckOutPending(AttendanceView.this)) {
                    if (!getSpecialFieldInput(AttendanceView.this).getText().toString().trim().isEmpty()) {
                        if (isQrScanRequested(AttendanceView.this)) {
                            setAutoCheckInFlag(AttendanceView.this, false);
                            clearCheckInState(AttendanceView.this);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

    /**
     * Only the first deserialized event drives the view: "checkIn" goes to handleAttendanceEvent
     * and anything else to showClockedInState. setCheckOutKey runs for every child, including
     * ones that fail to deserialize, so it ends holding the last child's key.
     */
    private ValueEventListener attendanceHistoryListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            hideOverlays(AttendanceView.this);
            hideCheckOutViews(AttendanceView.this);
            if (snapshot.getValue() != null) {
                List<AttendanceEvent> tempList = new ArrayList<>();
                for (DataSnapshot item : snapshot.getChildren()) {
                    setCheckOutKey(AttendanceView.this, item.getKey());
                    AttendanceEvent event = item.getValue(AttendanceEvent.class);
                    if (event != null) {
                        tempList.add(event);
                    }
                }
                // With no usable event, whether the snapshot held no children or none
                // deserialized, the checked-in panel is hidden.
                if (!tempList.isEmpty()) {
                    showCheckedInPanel(AttendanceView.this);
                    setKioskEventData(AttendanceView.this, tempList.get(0));
                    if (tempList.get(0).getEvent().equals("checkIn"))
                        handleAttendanceEvent(AttendanceView.this, tempList.get(0));
                    else
                        showClockedInState(AttendanceView.this, tempList.get(0));
                } else {
                    hideCheckedInPanel(AttendanceView.this);
                }
            } else {
                hideCheckedInPanel(AttendanceView.this);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            hideOverlays(AttendanceView.this);
            hideCheckOutViews(AttendanceView.this);
        }
    };

    /**
     * Reacts to Bluetooth adapter state changes. It is registered in onAttachedToWindow and
     * unregistered in onDetachedFromWindow, so it acts only while the view is attached.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is the default when the extra is absent. It matches no case, so such a
                // broadcast is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                switch (state) {
                    // Once Bluetooth is off, the countdown stops, the scan status text is hidden
                    // and the pending beacon is dropped.
                    case BluetoothAdapter.STATE_OFF:
                        LogUtils.LOGD("AttendanceView", "Turned off BT");
                        stopCountDown(AttendanceView.this);
                        hideMessageText(AttendanceView.this);
                        setPendingBeacon(AttendanceView.this, null);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtils.LOGD("AttendanceView", "Turning off BT");
                        hideMessageText(AttendanceView.this);
                        stopCountDown(AttendanceView.this);
                        // While Bluetooth is turning off, scanning is stopped through the shared
                        // BeaconApiHelper instance rather than this view's own reference.
                        BeaconApiHelper beaconApiHelper = BeaconApiHelper.Companion.getInstance();
                        beaconApiHelper.stopBeaconScanning(getContext());
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtils.LOGD("AttendanceView", "Turned on BT");
                        // canCheckIn runs the one-argument checkLocationEnabled, which shows the
                        // location-off dialog when neither the GPS nor the network provider is
                        // enabled.
                        isCheckInAvailable(AttendanceView.this);
                        canCheckIn(AttendanceView.this, getContext());
                        // Scanning restarts only once the current user has loaded (currentUser
                        // non-null). startBeaconScan still applies its own permission, mode and
                        // adapter checks.
                        if (isUserFetchedFlag(AttendanceView.this)) {
                            startBeaconScan(AttendanceView.this);
                        }
                        displayStatus(AttendanceView.this, getContext().getString(R.string.micro_loc_scanning_text));
                        // When a beacon mode is active and the adapter is on, both buttons are
                        // dimmed and held disabled for 1,000 ms after Bluetooth comes on or starts
                        // turning on.
                        waitAndDoCheckInCheckOut();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtils.LOGD("AttendanceView", "Turning on BT");
                        stopCountDown(AttendanceView.this);
                        waitAndDoCheckInCheckOut();
                        break;
                }
            }
        }
    };

    /**
     * While isTimerRunning holds, the task reposts itself with zero delay and so runs again on the
     * next pass of the message loop. When isTimerRunning is false, or the handler is null, the loop
     * ends. In the false case the text is reset to "0:00:00".
     */
    private Runnable elapsedTimeTask = new Runnable() {
        @Override
        public void run() {
            // Elapsed time since the stored start; zero while the start lies in the future
            long millis;
            // The value from getCheckInTime is used as a start time in epoch milliseconds. For
            // example, with now = 10,000 and a start of 4,000, the elapsed time is 6,000 ms.
            if (System.currentTimeMillis() > getCheckInTime(AttendanceView.this)) {
                millis = System.currentTimeMillis() - getCheckInTime(AttendanceView.this);
            } else {
                millis = System.currentTimeMillis() - System.currentTimeMillis();
            }
            getTimerText(AttendanceView.this).setText(Helper.formatMillis(millis));

            if (isTimerRunning(AttendanceView.this)) {
                Handler handler = getUiHandler(AttendanceView.this);
                if (handler != null) handler.postDelayed(this, 0);
            } else {
                getTimerText(AttendanceView.this).setText("0:00:00");
            }
        }
    };
    /**
     * Static, so every AttendanceView shares it. Once notifyCheckInOrOut starts a liveness check
     * it stays true, and no further liveness check starts, until resetLivenessGuard clears it.
     */
    private static boolean debugEnabled;
    private String eventType;
    private boolean bluetoothRequiredOnCheckout;
    private EditText remarksInput;
    private boolean isLocationRequired;
    private boolean isSelfieRequired;
    private boolean isQrRequired;
    private ImageView statusImage;
    private RelativeLayout checkInHeaderLayout;
    private BroadcastReceiver broadcastReceiver;
    private boolean isLivenessRequired;
    private String selectedBeaconId;
    private String checkInAddress;
    private String userName;
    private boolean isCheckInInProgress;
    private String qrCode;
    private Handler countdownHandler;
    private Runnable countdownRunnable;
    private KBeacon beacon;
    private CancellationTokenSource cancellationTokenSource;
    private boolean isBeaconScanning;
    private boolean isOfflineMode;
    private boolean isProjectEnabled;
    private String selectedEventId;
    private Button retryButton;
    private TextView titleText;
    private TextView selectUserText;
    private Query attendanceEventQuery;
    private TextView errorText;
    private Query projectsQuery;
    private Query serviceOrdersQuery;
    private TextView statusText;
    private ProgressDialog progressDialog;
    private ServiceOrders serviceOrders;
    private LinearLayout buttonLayout;
    private LinearLayout progressLayout;
    private ImageView userImage;
    private TextView serviceCodeText;
    private LinearLayout selectOrderNumberLayout;
    private RelativeLayout typeLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout beaconLayout;
    private DatabaseReference attendanceRef;
    private LinearLayout lastCheckInProgressLayout;
    private boolean isKioskUser;
    /**
     * Holds the location name read from the last scanned check-in QR. handleQrIntent sets it,
     * updateQrMessageLayout shows it in the QR location text, and submitCheckIn passes it with
     * each check-in.
     */
    private String emptyString = "";
    private boolean isNetworkCheckEnabled = true;
    /**
     * Latest ranged beacons from scannedBeaconList. The reference is replaced on each callback and
     * copied into beaconsFound when a button is tapped.
     */
    private ArrayList beaconList = new ArrayList<>();
    /**
     * Projects from the last fetchProjects result. The geofence flows search them for a project
     * whose fence holds the user.
     */
    private List projects = new ArrayList<>();
    private boolean isServiceOrderEnabled = false;
    private boolean isFirstLoad = true;
    private boolean isViewActive = true;
    private boolean isKioskMode = false;
    /**
     * User list kept up to date by usersChildListener and returned by getUsers.
     */
    private List users = new ArrayList<>();
    private boolean isTurboEnabled = false;
    private boolean isCheckOutInProgress = false;
    private boolean isBeaconFound = false;
    private KBeacon nearestBeacon = null;
    private Handler beaconHandler = new Handler();
    private Handler timeoutHandler = new Handler();
    /**
     * Loop condition for elapsedTimeTask. startElapsedTimer sets it; stopTimer and
     * stopElapsedTimer clear it.
     */
    private boolean isTimerRunning = false;
    private boolean isGpsRequired = false;
    /**
     * Selfie configuration from preferences. "both" asks for a selfie on check-in and check-out,
     * "default" only on check-in, and values compare case-insensitively. It must stay non-null,
     * since callCheckIn, checkIn and checkOut call equalsIgnoreCase on it.
     */
    private String attendanceMode = "default";
    /**
     * Time of the last project load; loadProjectsThrottled ignores requests that come within 2,000
     * ms of it.
     */
    private long lastActionTime = 0L;
    private long lastBeaconScanTime = 0L;
    private boolean isAttendanceLoaded = false;
    private String serviceOrderId = "";
    private String serviceCodeId = "";
    private String projectId = "";
    private String remarks = "";
    private HashMap extraDataMap = new HashMap<>();
    private int retryCount = 0;
    private int beaconRetryCount = 0;
    private String checkInMethod = "none";
    private String checkOutMethod = "none";
    private boolean isSpecialFieldRequired = false;
    private boolean isSpecialFieldEnabled = false;
    private boolean isQrCheckIn = false;
    private boolean isFaceCheckIn = false;
    private boolean isDepartmentRequired = false;
    private String kioskMessage = "";
    private boolean isCameraOpen = false;
    private int scanTimeoutSeconds = 10;
    private boolean isLivenessPassed = false;
    // Runs when the attendance event for the user could not be fetched in time
    private Runnable attendanceFetchTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopAttendanceFetch();
            resetViews();
            hideProgress();
            loadingLayout.setVisibility(View.GONE);
            // With no network the toast says so; otherwise it reports that the user's attendance
            // event could not be fetched.
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                showErrorMessage(getContext().getString(AppResources.string.no_internet_connection_available));
                return;
            }
            showErrorMessage(getContext().getString(AppResources.string.cant_fetch_attendance_event_for_user));
        }
    };
    // Runs when the server did not answer in time
    private Runnable serverTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AttendanceView.cancelServerRequest(AttendanceView.this);
            stopServerWait();
            showErrorMessage(getContext().getString(AppResources.string.couldnot_reach_server_msg));
        }
    };

    /**
     * Code-only constructor. initView requires the context to implement AttendanceViewListener and
     * throws otherwise.
     */
    public AttendanceView(Context context) {
        super(context);
        initView(context, (AttributeSet) null);
    }

    /**
     * Casts the context, so every dialog, finishing check and startActivityForResult call here
     * needs the view to live in an Activity.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Copies the latest ranged list into beaconsFound and picks the strongest beacon as beacon.
     * With an empty list beaconsFound ends up empty, but beacon keeps whatever it held before.
     */
    private void getBeaconValue() {
        if (beaconList != null) {
            if (beaconsFound.size() > 0)
                beaconsFound.clear();
            beaconsFound.addAll(beaconList);

            LogUtils.LOGD("AttendanceView", "Beacons count : " + beaconsFound.size());
            if (beaconList.size() > 0) {
                beacon = findClosestBeacon(beaconList);
            }
        }
    }

    /**
     * Returns the general type label unless selectedEventId is set, in which case that id is
     * returned. The result is used as the prefix of cached-event query keys.
     */
    private String getCheckInProjectName() {
        String generalType = getContext().getString(AppResources.string.general_type);
        if (null != selectedEventId) {
            generalType = selectedEventId;
        }
        return generalType;
    }

    /**
     * Clears and refills one shared map with the current user's key, department and designation.
     * With no current user the map comes back empty. It is always the same object, so callers that
     * kept an earlier result see it change.
     */
    private HashMap<String, Object> getKioskPropertyMap() {
        if (null != extraPrefsMap) {
            extraPrefsMap.clear();
        } else
            extraPrefsMap = new HashMap<>();
        if (null != currentUser) {
            extraPrefsMap.put("userId", currentUser.getKey());
            extraPrefsMap.put("department", currentUser.getDepartment());
            extraPrefsMap.put("designation", currentUser.getDesignation());
        }
        return extraPrefsMap;
    }

    /**
     * Loads mirrored preferences for the current user, or the default set when there is none, and
     * applies them. Cancelled or faulted loads are ignored. Beacon scanning starts at most once,
     * because isKioskUser is set to true after starting and is part of the guard.
     */
    private void getMirroredPref() {
        if (currentUser != null) {
            PreferenceMirrorHelper.getMirroredPreferences(getContext(), currentUser.getKey()).continueWithTask(new Continuation<Preferences, Task<ArrayList<String>>>() {
                @Override
                public Task<ArrayList<String>> then(Task<Preferences> task) {

                    if (task.isCancelled()) {

                    } else if (task.isFaulted()) {

                    } else {
                        if (null != task.getResult()) {
                            applyPreferences(task.getResult(), false);
                            if ((isBluetoothEnabledRequired || beaconClockOutEnabled || bluetoothRequiredOnCheckout)
                                    && !isKioskUser) {
                                startBeaconScan();
                                isKioskUser = true;
                            }
                        }
                    }

                    return null;
                }
            });
        } else {
            PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<ArrayList<String>>>() {
                @Override
                public Task<ArrayList<String>> then(Task<Preferences> task) {

                    if (task.isCancelled()) {

                    } else if (task.isFaulted()) {

                    } else {
                        if (null != task.getResult()) {
                            applyPreferences(task.getResult(), false);
                            if ((isBluetoothEnabledRequired || beaconClockOutEnabled || bluetoothRequiredOnCheckout)
                                    && !isKioskUser) {
                                startBeaconScan();
                                isKioskUser = true;
                            }
                        }
                    }

                    return null;
                }
            });
        }
    }

    private AttendancePresenterContract getPresenter() {
        return presenter;
    }

    /**
     * Project name saved in the "checkInProject" store under "project". When nothing is saved, the
     * general type label is returned.
     */
    private String getSelectedProjectName() {
        return SharePrefUtils.getString(getContext(), "checkInProject", "project",
                getContext().getString(AppResources.string.general_type));
    }

    /**
     * Special field text, trimmed and upper-cased: " ab1 " becomes "AB1". An empty string comes
     * back when the field view was not found.
     */
    private String getSpecialFieldValue() {
        if (specialFieldInput != null) {
            return specialFieldInput.getText().toString().trim().toUpperCase();
        }
        return "";
    }

    /**
     * True only when the view is shown and part of its global visible rectangle falls on the
     * screen. intersect replaces actualPosition with the overlap. The screen-size helpers receive
     * the view's context cast to Activity.
     */
    public static boolean isVisible(View v) {
        if (v == null) {
            return false;
        }

        if (!v.isShown()) {
            return false;
        }

        final Rect actualPosition = new Rect();
        v.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, UIUtils.getScreenWidth((Activity) v.getContext()), UIUtils.getScreenHeight((Activity) v.getContext()));
        return actualPosition.intersect(screen);
    }

    /**
     * Clears the static liveness guard, so the next notifyCheckInOrOut can start a liveness check
     * again.
     */
    public static void resetLivenessGuard() {
        debugEnabled = false;
    }

    /**
     * Listens to the user's newest attendanceCacheData record (ordered by createdAt, last one).
     * keepSynced keeps that record cached for offline use. The listener is removed from the query
     * before being added, so one registration remains on it.
     */
    private void setAttendanceCacheEventListenerQuery(User currentUser) {
        attendanceCacheQuery = Helper.clientOrgRef(getContext()).child(currentUser.getOrganization())
                .child("attendanceCacheData").child(currentUser.getKey()).orderByChild("createdAt")
                .limitToLast(1);
        attendanceCacheQuery.keepSynced(true);
        attendanceCacheQuery.removeEventListener(attendanceEventListener);
        attendanceCacheQuery.addValueEventListener(attendanceEventListener);
    }
    private static final String TAG = "AttendanceView";
    /**
     * The check-in and check-out timeout handlers fire this long after location is requested. Both
     * timeouts are 15,000 ms.
     */
    private static final long AUTO_CK_IN_DURATION = 15000;
    private static final long AUTO_CK_OUT_DURATION = 15000;
    /**
     * Keys that setKioskUserDetailinExtraMap writes into extraMap for kiosk events.
     */
    private static final String KIOSK_KEY = "kiosk";
    private static final String IS_KIOSK_KEY = "isKiosk";
    private static final String KIOSK_USER_KEY = "kioskUser";
    /**
     * Selfie configuration values, compared case-insensitively against attendanceMode.
     */
    private static final String MODE_BOTH = "both";
    private static final String MODE_DEFAULT = "default";

    private LinearLayout notesLayout;
    private String lastEventDepartment;
    private ImageView clearNotesIcon;
    private LinearLayout projectInputLayout;
    private LinearLayout orderInputLayout;
    private LinearLayout turboInputLayout;
    private AddressResolveTask pendingTask;
    private boolean isNewEntryMode;
    private String lastEventProject;
    private TextView kioskUserText;
    private boolean useAttendanceCache;
    private TextView infoText;
    private TextView checkedInSpecialFieldText;
    private TextView checkedInProjectText;
    private TextView checkedInTimeText;
    private TextView checkedInTurboText;
    private TextView headerText;
    private Query kioskLastEventQuery;
    private LinearLayout checkInPanel;
    private ServiceOrders selectedServiceOrder;
    private ServiceCode selectedServiceCode;
    private TextView qrCheckInMessageText;
    private RelativeLayout userSelectLayout;
    private RelativeLayout checkInStatusLayout;
    private RelativeLayout checkedInHeaderLayout;
    private RelativeLayout notesDisplayLayout;
    private RelativeLayout checkedInDetailsLayout;
    private TextView nameText;
    private TextView lastEventTimeText;
    private TextView departmentText;
    private LinearLayout permissionLayout;
    private String kioskUserDepartment;
    private boolean isViewReady;
    private String lastEventKey = "";
    private Handler timerHandler = new Handler();
    private boolean checkOutInProgress = false;
    private boolean showUserSelect = false;
    private boolean autoCheckPending = false;
    private boolean useCurrentTimeForCheckIn = false;
    private Handler kioskHandler = new Handler();
    private boolean isKiosk = false;
    private String selectedTypeKey = "";
    private HashMap extraMap = new HashMap<>();
    private int checkInAttempts = 0;
    private int checkOutAttempts = 0;
    private String locationStatus = "none";
    private long lastCheckOutClick = 0L;
    private boolean geoCheckOverridden = false;
    private boolean geoRetryRequested = false;
    private boolean disableGps = false;
    private boolean facialCheck = false;
    private boolean isFacialFailed = false;

    /**
     * Same query as setAttendanceCacheEventListenerQuery, kept in attendanceEventQuery instead.
     * detachDataListener removes attendanceEventListener from both.
     */
    private void setAttendanceEventListenerQuery(User user) {
        attendanceEventQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization()).child("attendanceCacheData")
                .child(user.getKey()).orderByChild("createdAt").limitToLast(1);
        attendanceEventQuery.keepSynced(true);
        attendanceEventQuery.removeEventListener(attendanceEventListener);
        attendanceEventQuery.addValueEventListener(attendanceEventListener);
    }

    /**
     * An empty department shows "---". The value is dereferenced, so callers must pass a non-null
     * department.
     */
    private void setDepartment(String department) {
        if (department.isEmpty()) {
            departmentText.setText("---");
            return;
        }
        departmentText.setText(department);
    }

    /**
     * Kiosk mode shows the loaded user's department. The task result must be non-null.
     */
    private void setKioskAttendance(Task<User> task) {
        kioskUserDepartment = task.getResult().getDepartment();
        updateKioskView();
    }

    /**
     * createdAt goes through String.valueOf and parseLong and is formatted as "MMM dd hh:mm aaa"
     * with am/pm upper-cased, so a "09:05 pm" ending becomes "09:05 PM". The event's project and
     * department are kept for later kiosk flows. The department must be non-null.
     */
    private void setKioskAttendanceLastEventData(AttendanceEvent event) {
        long createdAt = Long.parseLong(String.valueOf(event.getCreatedAt()));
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

    /**
     * Reads the selected user's latest attendanceEvents record. The path uses the given user's
     * organization but selectedUser's key, so selectedUser must be set. The 10,000 ms timeout is
     * posted before the listener is added, and attendanceHistoryListener cancels it through
     * hideOverlays.
     */
    private void setKioskLastAttendanceEvent(User user) {
        timerHandler.removeCallbacks(elapsedTimeRunnable);
        kioskLastEventQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization()).child("attendanceEvents")
                .child(selectedUser.getKey()).orderByChild("createdAt").limitToLast(1);
        kioskLastEventQuery.keepSynced(true);
        showKioskProgress();
        kioskHandler.postDelayed(attendanceFetchTimeoutRunnable, 10000L);
        kioskLastEventQuery.addValueEventListener(attendanceHistoryListener);
    }

    /**
     * Marks extraMap so the next event is recorded as a kiosk event for this user, with the kiosk
     * property map attached. Nothing is written when extraMap is null.
     */
    private void setKioskUserDetailinExtraMap(User user) {
        if (extraMap != null) {
            extraMap.put(IS_KIOSK_KEY, Boolean.TRUE);
            extraMap.put(KIOSK_USER_KEY, user);
            extraMap.put(KIOSK_KEY, getKioskPropertyMap());
        }
    }

    /**
     * Resets the panel for a non-kiosk user and binds the project, turbo and department rows. In
     * new-entry mode every input and selection is cleared and no listener is attached. Otherwise
     * the latest-event listener decides which layout shows, checked in or checked out.
     */
    private void setNormalAttendance(User user) {
        resetViews();
        setNormalAttendanceInitialViewStates(user);
        bindUserDetails();
        initProjectSelection();
        initTurboField();
        initDepartment();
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

    /**
     * useCurrentTimeForCheckIn is one-shot: the first event after it is set uses the current time
     * and clears the flag; every later event uses its own createdAt.
     */
    private void setNormalAttendanceCheckInTime(AttendanceEvent event) {
        if (useCurrentTimeForCheckIn) {
            checkInTime = Calendar.getInstance().getTimeInMillis();
            useCurrentTimeForCheckIn = false;
            return;
        }
        checkInTime = event.getCreatedAt();
    }

    /**
     * useAttendanceCache only picks which field holds the query; both variants read the same
     * attendanceCacheData path.
     */
    private void setNormalAttendanceEventListener(User user) {
        if (useAttendanceCache) {
            setAttendanceCacheEventListenerQuery(user);
            return;
        }
        setAttendanceEventListenerQuery(user);
    }

    /**
     * Starting layout for a freshly loaded user. The status row and buttons are visible; the
     * checked-in header and details are INVISIBLE, so they keep their space; the notes display is
     * hidden. The user picker shows only while showUserSelect (the kiosk preference) is set.
     */
    private void setNormalAttendanceInitialViewStates(User user) {
        userSelectLayout.setVisibility(View.GONE);
        if (showUserSelect) {
            userSelectLayout.setVisibility(View.VISIBLE);
        }
        checkInStatusLayout.setVisibility(View.VISIBLE);
        checkedInHeaderLayout.setVisibility(View.INVISIBLE);
        checkedInDetailsLayout.setVisibility(View.INVISIBLE);
        notesDisplayLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        departmentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to check-out and fills the checked-in labels from the event. Because of the aliases
     * in findViews, the special field goes into the order-number view and the project into the SVC
     * view. Both note branches hide notesDisplayLayout. notesLayout, the department row, becomes
     * INVISIBLE when there are no notes and GONE when there are.
     */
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
        if (event.getNotes() == null || event.getNotes().isEmpty()) {
            notesDisplayLayout.setVisibility(View.GONE);
            notesLayout.setVisibility(View.INVISIBLE);
            return;
        }
        notesDisplayLayout.setVisibility(View.GONE);
        notesLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the notes input from the event, or clears it when the event has none, so no text from
     * an earlier event stays behind.
     */
    private void setNotesInNotesInputField(AttendanceEvent event) {
        if (event.getNotes() != null && !event.getNotes().isEmpty()) {
            notesInput.setText(event.getNotes());
            return;
        }
        notesInput.setText("");
    }

    /**
     * qrCheckInMessageText and qrLocationText are one TextView (see findViews).
     * updateQrMessageLayout runs last on it, so that call decides the final text and visibility.
     */
    private void setQrCheckInMessageAfterCheckout(String placeName) {
        if (qrCheckInMessageText != null && placeName != null && !placeName.isEmpty()) {
            qrCheckInMessageText.setVisibility(View.VISIBLE);
            qrCheckInMessageText.setText(getContext().getString(AppResources.string.your_checkin_at_qr_loc) + " " + placeName);
        }
        updateQrMessageLayout();
    }

    /**
     * Same rule for the special field: the event's value, or an empty field when the event has
     * none.
     */
    private void setSpecialFieldInputField(AttendanceEvent event) {
        if (event.getSpecialField() != null && !event.getSpecialField().isEmpty()) {
            specialFieldInput.setText(event.getSpecialField());
            return;
        }
        specialFieldInput.setText("");
    }

    /**
     * The turbo label is written only while turbo is enabled; otherwise it keeps its previous
     * text.
     */
    private void setTurboAttendanceCheckIn(AttendanceEvent event) {
        if (isTurboEnabled) {
            checkedInTurboText.setText(event.getTurboCharger());
        }
    }

    /**
     * Static accessors that let anonymous classes and helper classes reach private state directly.
     * They do no checks, so callers must respect the same rules as the fields and methods behind
     * them.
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

    /**
     * Starts a project fetch. The returned task completes only when the fetch succeeds (see
     * fetchProjects).
     */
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

    /**
     * Entry point after a selfie. It clears ShiftAttendanceView's liveness override flag when set,
     * then routes the image. If the facial check is on and not yet passed in "both" or "default"
     * mode, the image is uploaded for verification and the method stops. Otherwise the pass flag
     * is reset, and ML recognition (non-empty configUrl) or doCheckIn continues.
     */
    public void callCheckIn(byte[] imageBytes) {
        if (ShiftAttendanceView.livenessOverride) {
            ShiftAttendanceView.livenessOverride = false;
        }
        // isFacialFailed becomes true only after a recognition response, so the second call skips
        // verification. For example, with facialCheck on the first call uploads; the response sets
        // the flag and calls again, and that call proceeds.
        if (facialCheck && !isFacialFailed && (attendanceMode.equalsIgnoreCase(MODE_BOTH) || attendanceMode.equalsIgnoreCase(MODE_DEFAULT))) {
            verifyFace(imageBytes, true);
            return;
        }
        // A face matched (or overridden) lets this one clock event through, not the next.
        isFacialFailed = false;
        String url = configUrl;
        if (url != null && !url.isEmpty()) {
            // The image is decoded to a Bitmap for AttendanceMLHelper, and the callback object is
            // also given the original bytes.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            new AttendanceMLHelper().startRecognition(getContext(), bitmap, configUrl, new AttendanceViewCheckInRecognitionCallback(this, imageBytes));
            return;
        }
        doCheckIn(imageBytes);
    }

    /**
     * Check-out counterpart of callCheckIn. Face verification and ML recognition apply only in
     * "both" mode, the only mode that takes a check-out selfie; every other mode goes straight to
     * doCheckOut.
     */
    public void callCheckOut(byte[] imageBytes) {
        if (ShiftAttendanceView.livenessOverride) {
            ShiftAttendanceView.livenessOverride = false;
        }
        if (facialCheck && !isFacialFailed && attendanceMode.equalsIgnoreCase(MODE_BOTH)) {
            verifyFace(imageBytes, false);
            return;
        }
        // A face matched (or overridden) lets this one clock event through, not the next.
        isFacialFailed = false;
        String mode = attendanceMode;
        if (mode != null && mode.equalsIgnoreCase(MODE_BOTH)) {
            String url = configUrl;
            if (url != null && !url.isEmpty()) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                new AttendanceMLHelper().startRecognition(getContext(), bitmap, configUrl, new AttendanceViewCheckOutRecognitionCallback(this, imageBytes));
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

    /**
     * Starts a check-in. A zero time means now, so checkInTime holds the start for the timer. With
     * GPS disabled, a Location at 0,0 named "DisabledLocation" goes straight to the final
     * check-in. Otherwise a progress dialog opens, a listener is installed, the last known
     * location and a fresh one are requested, and a 15,000 ms timeout is armed.
     */
    public void checkIn(boolean shouldCheckIn, long checkInTimeMillis, byte[] imageBytes) {
        FileWriteUtils.writeToFile("AttendanceView before checkin", "know camera log.txt");
        if (checkInTimeMillis == 0L) {
            checkInTime = Calendar.getInstance().getTimeInMillis();
        } else {
            checkInTime = checkInTimeMillis;
        }
        if (shouldCheckIn) {
            // The check-in button stays disabled until a failure path calls enableCheckIn or the
            // checked-in flow re-enables it.
            checkInButton.setEnabled(false);
            if (disableGps) {
                Location location = new Location("DisabledLocation");
                location.setLatitude(0.0);
                location.setLongitude(0.0);
                checkInWithLocation(location, imageBytes, false);
            } else {
                showCheckInProgress(AppResources.string.retrieving_location_msg);
                LocationHelper.getInstance().setLocationListener(new AttendanceViewCheckInLocationListener(this, imageBytes));
                LocationHelper.getInstance().getLastLocation(getContext());
                LocationHelper.getInstance().requestNewLocation();
                // Any earlier timeout is removed and replaced, so only the newest check-in attempt
                // can time out.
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

    /**
     * Check-out counterpart of checkIn. Here the button is disabled only on the GPS path, and the
     * 0,0 location goes to processLocation instead of the check-in step.
     */
    public void checkOut(boolean shouldCheckOut, byte[] imageBytes) {
        if (shouldCheckOut) {
            if (disableGps) {
                Location location = new Location("DisabledLocation");
                location.setLatitude(0.0);
                location.setLongitude(0.0);
                checkOutWithLocation(location, false, imageBytes);
                return;
            }
            checkOutButton.setEnabled(false);
            showCheckOutProgress(AppResources.string.retrieving_location_msg);
            LocationHelper.getInstance().setLocationListener(new AttendanceViewCheckOutLocationListener(this, imageBytes));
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

    /**
     * Releases what the view holds: database listeners, the elapsed timer, beacon scanning,
     * dialogs, the location receiver and a pending address task, which is cancelled with
     * interrupt. useCurrentTimeForCheckIn is cleared so a later event uses its own time.
     */
    public void cleanUp() {
        useCurrentTimeForCheckIn = false;
        removeAttendanceListeners();
        stopElapsedTimer();
        stopBeaconScanning();
        dismissProgressDialogs();
        if (attendanceReceiver != null) {
            // Unregistering only when set avoids the IllegalArgumentException that Android throws
            // for a receiver that is not registered. Resetting to null lets
            // registerLocationReceiver register again.
            getContext().unregisterReceiver(attendanceReceiver);
            attendanceReceiver = null;
        }
        AsyncTask task = pendingTask;
        if (task != null) {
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

    /**
     * False unless preferences require the developer-option check. In that case the global setting
     * is read: null or "0" means off, and any other value, such as "1", means on.
     */
    public boolean isDeveloperOptionOn(Context context) {
        return devOptCheckRequired && Settings.Global.getString(context.getContentResolver(), "development_settings_enabled") != null
                && !Settings.Global.getString(context.getContentResolver(), "development_settings_enabled").equals("0");
    }

    /**
     * With GPS disabled the check always passes. A setting that cannot be found reads as -1 and
     * fails the test.
     */
    public boolean isHighAccuracyLocationModeEnabled() {
        if (disableGps) {
            return true;
        }
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(getContext().getContentResolver(), "location_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            locationMode = -1;
        }
        // 3 is the high accuracy location mode
        return locationMode == 3;
    }

    /**
     * Handles results by request code. 121 (launchUserSearch) and 122 (openUserSearch) return
     * selected users, 500 returns an attendance event, and 502 is the QR check-in scan started by
     * startQrScan. Cancelled results and null intents are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is RESULT_OK
        if (intent == null || resultCode != -1) {
            return;
        }
        if (requestCode == 121) {
            if (intent.getSerializableExtra("selectedUsers") != null) {
                ArrayList selectedUsers = (ArrayList) intent.getSerializableExtra("selectedUsers");
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    selectedUser = (User) selectedUsers.get(0);
                    // The text view is passed on only while it still shows the "select user"
                    // label. onUserSelected uses it only in "both" mode with the facial check on.
                    if (selectUserText.getText().equals(getContext().getString(AppResources.string.select_user))) {
                        showUser(selectedUser, selectUserText);
                    } else {
                        showUser(selectedUser, null);
                    }
                    // Without the facial check, choosing a user clears autoCheckPending; with the
                    // facial check on, the flag is left as it was.
                    if (!facialCheck) {
                        autoCheckPending = false;
                    }
                }
            }
        } else if (requestCode == 122) {
            if (intent.getSerializableExtra("selectedUsers") != null) {
                ArrayList selectedUsers = (ArrayList) intent.getSerializableExtra("selectedUsers");
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    // The chosen user's record is fetched again by id before it is stored and
                    // shown in the kiosk user text.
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
            // A returned event puts the view straight into the checked-in state: key, labels, QR
            // place message, flag and elapsed timer, without waiting for the database listener.
            AttendanceEvent attendanceEvent = (AttendanceEvent) intent.getSerializableExtra("attendanceEvent");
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
        // The Bluetooth receiver and EventBus registration happen on attach and are undone on
        // detach, so the @Subscribe handlers and Bluetooth reactions run only while the view is
        // attached.
        getContext().registerReceiver(bluetoothStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        EventBus.getDefault().register(this);
        Log.d(TAG, "event Registered " + this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttendanceGeoActivityEvent(AttendanceGeoActivityEvent event) {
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
    private RelativeLayout headerLayout;
    private TextView locationText;
    private LinearLayout mnavTimeLayout;
    private LinearLayout contentCheckIn;
    private LinearLayout contentCheckOut;
    private LinearLayout noInternetLayout;
    private LinearLayout selectProjectLayout;
    private LinearLayout selectUserLayout;

    private ImageView checkInStatusIcon;
    private TextView checkInTimeTV;

    private EditText notesEditText;

    private String pendingNote;
    private String selectedProjectName;

    private boolean isCheckInPending;
    private boolean isHasPendingAction;

    private Preferences prefs;
    private String dept;

    private boolean isBeaconOptional;
    private boolean isBeaconClockOut;

    private ArrayList foundBeaconSet = new ArrayList();
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private boolean isBeacon = false;
    private boolean isMirroredPrefLoaded = false;
    private boolean isCameraGin;
    private boolean isCameraPermitted;

    private User user;
    private boolean isAttached = false;
    private KBeacon kBeacon = null;
    private Handler delayHandler = new Handler();
    private String country;
    private boolean hideCheckIn = false;

    /**
     * Stops scanning while the tab is hidden and clears isKiosk, which onAttendanceTabResumed uses
     * as its "scan already started" guard.
     */
    public void onAttendanceTabPaused() {
        isKiosk = false;
        if (isBeacon || isBeaconClockOut || isBeaconOptional) {
            BeaconApiHelper.Companion.getInstance().stopBeaconScanning(getContext());
        }
    }

    /**
     * With a beacon mode on, scanning restarts once, guarded by isKiosk. Otherwise mirrored
     * preferences are loaded while isMirroredPrefLoaded is false. A non-empty configUrl then
     * downloads the ML model with the llProgress overlay shown at 0.9 alpha.
     */
    public void onAttendanceTabResumed() {
        if (isBeacon || isBeaconClockOut || isBeaconOptional) {
            if (!isKiosk) {
                startBeaconScan();
                isKiosk = true;
            }
        } else if (!isMirroredPrefLoaded) {
            getMirroredPref();
        }

        if (configUrl != null && !configUrl.isEmpty()) {
            AttendanceMLHelper helper = new AttendanceMLHelper();
            helper.downloadModelWithCallback(getContext(), configUrl, new AttendanceMLHelper.ModelDownloadCallback() {
                @Override
                public void onSuccess() {
                    findViewById(R.id.llProgress).setVisibility(GONE);
                }

                @Override
                public void onFailed() {
                    if (NetworkUtils.isConnected(getContext())) {
                        // The message tells a connected failure from an offline one; the overlay
                        // is hidden in both cases.
                        showErrorMessage(AttendanceView.this, "Failed to download config");
                    } else {
                        showErrorMessage(AttendanceView.this, "Failed to download config. Please check your internet connection");
                    }
                    findViewById(R.id.llProgress).setVisibility(GONE);
                }

                @Override
                public void onDownloadStarted() {
                    findViewById(R.id.llProgress).setVisibility(VISIBLE);
                    findViewById(R.id.llProgress).setAlpha(0.9f);
                }
            });
        }

    }

    /**
     * Camera callback for check-in. The image goes through face verification or recognition in
     * callCheckIn.
     */
    @Override
    public void onCheckInImageEvent(CheckInImageEvent event) {
        callCheckIn(event.getImage());
    }

    /**
     * This bus handler only writes log lines; the image itself arrives through
     * onCheckInImageEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckInImageEvents(CheckInImageEvent event) {
        FileWriteUtils.writeToFile("AttendanceView before on checkIn Image event", "know camera log.txt");
        FileWriteUtils.writeToFile("AttendanceView after on checkIn Image event", "know camera log.txt");
    }

    @Override
    public void onCheckOutImageEvent(CheckOutImageEvent event) {
        callCheckOut(event.getImage());
    }

    /**
     * Routes taps by view id. The three user-picker ids open user search through clearError, which
     * debounces for 1,500 ms. Check-in and check-out taps are debounced for 1,000 ms: taps at 0
     * and 800 ms run once, and a third at 1,200 ms runs again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llSelectUser || v.getId() == R.id.select_user_icon_iv || v.getId() == R.id.select_user_icon_tv) {
            clearError();
        } else if (v.getId() == R.id.llSelectProject) {
            selectProject();
        } else if (v.getId() == R.id.btnCheckIn) {
            if ((System.currentTimeMillis() - lastCheckInClick) > 1000L) {
                lastCheckInClick = System.currentTimeMillis();
                validateCheckIn();
            }
        } else if (v.getId() == R.id.btnCheckOut) {
            if ((System.currentTimeMillis() - endTime) > 1000L) {
                endTime = System.currentTimeMillis();
                validateCheckOut();
            }
        } else if (v.getId() == R.id.bRetry) {
            reloadState();
        } else if (v.getId() == R.id.llViewHistoryWrap) {
            viewHistory();
        } else if (v.getId() == R.id.ivClear) {
            notesEditText.setText("");
        } else if (v.getId() == R.id.ivClearSpecialField) {
            specialFieldInput.setText("");
        } else if (v.getId() == R.id.tvAddAnother) {
            markDirtyAndReload();
        } else if (v.getId() == R.id.llSelectOrderNumber) {
            loadOptions("orderNumber");
        } else if (v.getId() == R.id.llSelectSvc) {
            loadOptions("svc");
        } else if (v.getId() == R.id.llSelectTurbo) {
            loadOptions("turbo");
        } else if (v.getId() == R.id.btn_qr_checkin) {
            startQrScan();
        }
    }

    /**
     * Any result that is not granted asks the host, through permCallbacks, for location and camera
     * again. An empty results array counts as all granted.
     */
    public void onDeniedPermissions(String[] permissions, final int[] grantResults) {
        boolean allGranted = true;
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (!allGranted) {
            requestMissingPermissions();
        }
    }

    /**
     * Tears down in order: presenter, Bluetooth receiver, EventBus registration, attendance
     * listeners, queued check-out callbacks and beacon scanning.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        isAttached = false;
        getContext().unregisterReceiver(bluetoothStateReceiver);
        EventBus.getDefault().unregister(this);
        Log.d("AttendanceView", "event UNRegistered " + this);
        detachDataListener();
        cancelDelayedCallbacks();

        BeaconApiHelper.Companion.getInstance().stopBeaconScanning(getContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRScanned(QRScannedEvent event) throws NoSuchAlgorithmException {
        // Only events flagged as QR time attendance are handled; all others are left alone.
        if (event.getQrTimeAttendance()) {
            handleScannedQr(event);
        }
    }

    /**
     * A card tap checks out, but only once preferences have loaded and only when they are not
     * kiosk preferences.
     */
    public void onSuperHomeCardClicked() {
        if (prefs != null) {
            // Check out on SuperHome click
            if (!prefs.getIsKiosk()) {
                validateCheckOut();
            }
        }
    }

    @Override
    public void scannedBeaconList(ArrayList<KBeacon> beaconList) {
        // Only the reference is stored. getBeaconValue copies it into beaconsFound at tap time, so
        // later ranging callbacks replace beaconList without touching that copy.
        this.beaconList = beaconList;
        LogUtils.LOGD("AttendanceView", "Ranged Beacons : " + beaconList.size());

    }

    public void setPermCallbacks(AttendanceViewPermCallbacks callbacks) {
        this.permCallbacks = callbacks;
    }

    @Override
    public void showAddAnother() {
        if (addAnotherButton != null) {
            addAnotherButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The hint is stored even when the layout or the hint is null; the layout is shown only when
     * both exist.
     */
    @Override
    public void showSpecialField(String keyHint) {
        checkInKey = keyHint;
        if (specialFieldLayout != null && keyHint != null) {
            specialFieldLayout.setVisibility(View.VISIBLE);
            if (specialFieldInput != null) {
                specialFieldInput.setHint(keyHint);
            }
        }
    }

    public void startScanningBeacons() {
        startBeaconScanning();
    }

    public void stopScanningBeacons() {
        stopScanning();
    }

    /**
     * While Bluetooth is on and a beacon mode is active, both buttons are dimmed and disabled for
     * 1000 ms. They are restored through getCheckInButton and getCheckOutButton.
     */
    public void waitAndDoCheckInCheckOut() {
        if (mBluetoothAdapter != null && (isBeacon || isBeaconClockOut || isBeaconOptional)) {
            if (mBluetoothAdapter.isEnabled()) {
                if (checkInButton != null && checkOutButton != null) {
                    checkInButton.setAlpha(0.4f);
                    checkOutButton.setAlpha(0.4f);
                    checkInButton.setEnabled(false);
                    checkOutButton.setEnabled(false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getCheckInButton(AttendanceView.this).setAlpha(1f);
                            getCheckOutButton(AttendanceView.this).setAlpha(1f);
                            getCheckInButton(AttendanceView.this).setEnabled(true);
                            getCheckOutButton(AttendanceView.this).setEnabled(true);
                        }
                    }, 1000L);

                }
            }
        }
    }

    private void noOp() {
    }

    /**
     * Removing before posting keeps a single timer loop, so calling this twice does not make the
     * timer tick twice per pass.
     */
    private void startElapsedTimer() {
        isTimerRunning = true;
        if (handler != null) {
            handler.removeCallbacks(elapsedTimeTask);
            handler.post(elapsedTimeTask);
        }
    }
    /**
     * Dismiss can throw when the window is already gone; the exception is swallowed so teardown
     * goes on.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) loadingDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    private void hideProgressLayout() {
        if (resetLayout != null) {
            resetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the organization's projects node synced, so project lists can come from the local
     * cache while offline.
     */
    private void syncProjectsOffline() {
        String organizationName = DataUtils.getOrganization(getContext());
        Helper.clientOrgRef(getContext()).child(organizationName).child("projects").keepSynced(true);
    }

    private void dismissSpecialField() {
        if (specialFieldLayout != null)
            specialFieldLayout.setVisibility(View.GONE);
        if (addAnotherButton != null)
            addAnotherButton.setVisibility(View.GONE);
    }

    /**
     * Geofence check-in. After the permission check, a location listener fetches projects. With a
     * number of projects other than one, it looks for a project whose geofence holds the user: if
     * found, it checks in on it after 500 ms; if not, it opens the map screen with projects sorted
     * by distance. A null list or a single project marks projects loaded and checks in after 500
     * ms.
     */
    private void checkInWithLocation() {

        showProgressDialog(R.string.retrieving_location_msg);

        // Without both fine and coarse location, the permission dialog opens and the progress
        // dialog closes; no location is requested.
        if (!hasLocationPermissions()) {
            showPermissionDialog(getContext().getString(R.string.perm_req_clock_in), true, false);
            dismissProgressDialog();
            return;
        }

        LocationHelper locationHelper = LocationHelper.getInstance();
        locationHelper.setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLastLocation(final Location location, boolean everHadFix) {
                resetTimer(AttendanceView.this);
                FileWriteUtils.writeToFile("AttendanceView onLocation callback", "know camera log.txt");
                // A null fix shows the location-failure dialog and ends the flow; the check-in
                // button is not touched here.
                if (location == null) {

                    AlertDialogHelper.showDiscardDialog(getContext(), R.string.ok, R.string.cancel, R.string.failed, R.string.location_fail_alert_title, false, true, null);

                    return;
                }

                fetchProjects(AttendanceView.this, false).continueWith(new Continuation<List<Project>, Object>() {
                    @Override
                    public Object then(Task<List<Project>> task) {

                        setProjects(AttendanceView.this, task.getResult());

                        final List<Project> pendingProjects = getProjects(AttendanceView.this);
                        // A list of exactly one project skips the geofence search. For example,
                        // with three projects and the user inside the second one's fence, the
                        // check-in is made on the second.
                        if (pendingProjects != null && pendingProjects.size() != 1) {
                            setProject(AttendanceView.this, AttendanceGeoDistanceHelper.getProjectUserWithinGeofence(getProjects(AttendanceView.this), location.getLatitude(), location.getLongitude()));
                            if (getProject(AttendanceView.this) != null) {
                                // The user is inside a project's geofence: check in on that project
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Project projectAtLocation = getProject(AttendanceView.this);
                                        if (projectAtLocation != null) {
                                            // The found project's name is stored as the check-in
                                            // event key before checkIn runs.
                                            setCheckInEventKey(AttendanceView.this, projectAtLocation.getName());
                                        }
                                        checkIn();
                                    }
                                }, 500L);
                            } else {
                                // Otherwise show the projects on a map
                                ArrayList<Project> sortedProjectList = AttendanceGeoDistanceHelper.getSortedProjects(getProjects(AttendanceView.this), location.getLatitude(), location.getLongitude());
                                Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                intent.putExtra("isCheckIn", true);
                                intent.putExtra("projects", sortedProjectList);
                                // "showCheckInOutAnyway" comes from projectsLoaded and
                                // "hideClockInAnyway" from isOfflineMode.
                                intent.putExtra("showCheckInOutAnyway", isProjectLoaded(AttendanceView.this));
                                intent.putExtra("hideClockInAnyway", isOfflineMode(AttendanceView.this));
                                getContext().startActivity(intent);
                            }
                        } else {
                            setProjectsLoaded(AttendanceView.this, true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkIn();
                                }
                            }, 500L);
                        }
                        return null;
                    }
                });

            }
        });
        locationHelper.getLastLocation(getContext());
        locationHelper.requestNewLocation();

    }

    private void stopScanning() {
    }

    /**
     * Hides the type row when isCheckInPending is false and either isHasPendingAction or
     * isCameraGin is set.
     */
    private void hideTypeLayoutIfNeeded() {
        if (!isCheckInPending && (isHasPendingAction || isCameraGin)) {
            if (typeLayout != null) {
                typeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Check-out counterpart of the no-argument checkInWithLocation, used when out-of-location
     * verification is on. It follows the same project and geofence rules but sets no event key,
     * and opens the map screen with isCheckIn false.
     */
    private void checkOutWithLocation() {

        showProgressDialog(R.string.retrieving_location_msg);
        if (!hasLocationPermissions()) {
            showPermissionDialog(getContext().getString(R.string.perm_req_clock_in), true, false);
            dismissProgressDialog();
            return;
        }
        LocationHelper locationHelper = LocationHelper.getInstance();
        locationHelper.setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLastLocation(final Location location, boolean everHadFix) {
                resetTimer(AttendanceView.this);
                FileWriteUtils.writeToFile("AttendanceView onLocation callback", "know camera log.txt");
                if (location == null) {

                    AlertDialogHelper.showDiscardDialog(getContext(), R.string.ok, R.string.cancel, R.string.failed, R.string.location_fail_alert_title, false, true, null);

                    return;
                }
                fetchProjects(AttendanceView.this, false).continueWith(new Continuation<List<Project>, Object>() {
                    @Override
                    public Object then(Task<List<Project>> task) {
                        setProjects(AttendanceView.this, task.getResult());

                        List<Project> pendingProjects = getProjects(AttendanceView.this);
                        if (pendingProjects != null && pendingProjects.size() != 1) {
                            setProject(AttendanceView.this, AttendanceGeoDistanceHelper.getProjectUserWithinGeofence(getProjects(AttendanceView.this), location.getLatitude(), location.getLongitude()));
                            if (getProject(AttendanceView.this) != null) {
                                // The user is inside a project's geofence: check out on that project
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkOut();
                                    }
                                }, 500L);
                            } else {
                                // Otherwise show the projects on a map
                                ArrayList<Project> sortedProjectList = AttendanceGeoDistanceHelper.getSortedProjects(getProjects(AttendanceView.this), location.getLatitude(), location.getLongitude());
                                Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                intent.putExtra("isCheckIn", false);
                                intent.putExtra("projects", sortedProjectList);
                                intent.putExtra("showCheckInOutAnyway", isProjectLoaded(AttendanceView.this));
                                intent.putExtra("hideClockInAnyway", isOfflineMode(AttendanceView.this));
                                getContext().startActivity(intent);
                            }
                        } else {
                            setProjectsLoaded(AttendanceView.this, true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkOut();
                                }
                            }, 500L);
                        }
                        return null;
                    }
                });

            }
        });
        locationHelper.getLastLocation(getContext());
        locationHelper.requestNewLocation();

    }

    /**
     * Starts ranging only when Bluetooth permissions are granted (location permissions below API
     * 31), a beacon mode is on and the adapter is enabled. It shows the scanning text, attaches
     * this view as listener and initialises the shared helper. Errors from initialisation are
     * printed and ignored.
     */
    private void startBeaconScan() {
        if (!hasRequiredPermissions() || !(isBeacon || isBeaconClockOut || isBeaconOptional) || mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return;
        }
        showMessage(getContext().getString(R.string.micro_loc_scanning_text));

        beaconApiHelper = BeaconApiHelper.Companion.getInstance();
        beaconApiHelper.attachBeaconApiListener(this);
        try {
            beaconApiHelper.initBeaconStac(getContext(), false, false, false, 10L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean geoEventHandled;
    private ImageView ivClearSpecialField;
    private String sourceKey;
    private String departmentName;
    private boolean checkOutPending;
    private String specialFieldValue;
    private boolean projectsEnabled;
    private Button btnCheckIn;
    private Button bCheckOut;
    private String selected_type;
    private Button btnAddAnother;
    private Project selected_project;
    private TextView lastCheckedInTimeText;
    private TextView lastCheckedInProjectNameText;
    private TextView tv_timer;
    private TextView tvType;
    private TextView tvSelectUser;
    private LinearLayout selectProjectRow;
    private ImageView qrCheckInButton;
    private TextView qrLocationText;
    private TextView lastEventTitleText;
    private TextView kioskLastEventTimeText;
    private Handler m_handler = new Handler();
    private boolean timerRunning = true;
    private boolean isCheckOutAction = true;
    private boolean autoCheckOutPending = false;
    private boolean offlineUserSearchAllowed = false;
    private boolean userSearchOpened = false;
    private boolean selectUserEnabled = false;
    private boolean historyAllowed = false;
    private String attendanceInQrConfig = "none";
    private String attendanceOutQrConfig = "none";
    ArrayList serviceCodeList = new ArrayList<>();
    private boolean verificationDone = false;
    private boolean confirmationDone = false;
    private boolean onlineOnlyMode = false;

    private void findViews() {
        // Must run after the layout is inflated. Every lookup casts to a concrete type, so an id
        // that is absent from the layout, or bound to another widget type, fails here.
        userLayout = (RelativeLayout) findViewById(AppResources.id.rlUser);
        typeLayout = (RelativeLayout) findViewById(AppResources.id.rlType);
        checkInHeaderLayout = (RelativeLayout) findViewById(AppResources.id.rlCheckInHeader);
        kioskCheckInHeaderLayout = (RelativeLayout) findViewById(AppResources.id.rlKioskCheckInHeader);
        lastCheckInProgressLayout = (LinearLayout) findViewById(AppResources.id.lastCheckInProgress);
        buttonLayout = (LinearLayout) findViewById(AppResources.id.llButton);
        viewHistoryLayout = (LinearLayout) findViewById(AppResources.id.llViewHistoryWrap);
        progressLayout = (LinearLayout) findViewById(AppResources.id.llProgress);
        errorRetryLayout = (LinearLayout) findViewById(AppResources.id.llError);
        departmentLayout = (LinearLayout) findViewById(AppResources.id.llDepartment);
        notesInputLayout = (LinearLayout) findViewById(AppResources.id.llNotes);
        resetLayout = (LinearLayout) findViewById(AppResources.id.llReset);
        ImageView selectUserIcon = (ImageView) findViewById(AppResources.id.select_user_icon_iv);
        TextView selectUserLabel = (TextView) findViewById(AppResources.id.select_user_icon_tv);
        btnCheckIn = (Button) findViewById(AppResources.id.btnCheckIn);
        bCheckOut = (Button) findViewById(AppResources.id.btnCheckOut);
        tv_timer = (TextView) findViewById(AppResources.id.tvTimer);
        lastCheckedInTimeText = (TextView) findViewById(AppResources.id.tvLastCheckedInTime);
        lastCheckedInProjectNameText = (TextView) findViewById(AppResources.id.tvLastCheckedInProjectName);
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
        clearNotesIcon = (ImageView) findViewById(AppResources.id.ivClear);
        ivClearSpecialField = (ImageView) findViewById(AppResources.id.ivClearSpecialField);
        mnavTimeLayout = (LinearLayout) findViewById(AppResources.id.mnav_time_layout);
        normalTimeLayout = (LinearLayout) findViewById(AppResources.id.normal_time_layout);
        orderNumberText = (TextView) findViewById(AppResources.id.tvSelectOrderNumber);
        selectSvcText = (TextView) findViewById(AppResources.id.tvSelectSvc);
        selectTurboText = (TextView) findViewById(AppResources.id.tvSelectTurbo);
        selectOrderNumberLayout = (LinearLayout) findViewById(AppResources.id.llSelectOrderNumber);
        selectSvcLayout = (LinearLayout) findViewById(AppResources.id.llSelectSvc);
        turboLayout = (LinearLayout) findViewById(AppResources.id.llSelectTurbo);
        checkInOrderNumberText = (TextView) findViewById(AppResources.id.tvCheckInOrderNumber);
        checkInSvcText = (TextView) findViewById(AppResources.id.tvCheckInSvc);
        checkInTurboText = (TextView) findViewById(AppResources.id.tvCheckInTurbo);
        serviceCheckInHeaderLayout = (RelativeLayout) findViewById(AppResources.id.rlServiceCheckInHeader);
        serviceLastCheckedInTimeText = (TextView) findViewById(AppResources.id.tvServiceLastCheckedInTime);
        qrCheckInButton = (ImageView) findViewById(AppResources.id.btn_qr_checkin);
        qrLocationText = (TextView) findViewById(AppResources.id.tv_qr_location);

        // The merged pieces name the same views differently; these names share the lookups above.
        userSelectLayout = userLayout;
        checkInStatusLayout = typeLayout;
        checkedInHeaderLayout = checkInHeaderLayout;
        // notesDisplayLayout and loadingLayout are both the kiosk check-in header, so changing the
        // visibility of any one of the three changes all of them.
        notesDisplayLayout = kioskCheckInHeaderLayout;
        loadingLayout = kioskCheckInHeaderLayout;
        checkedInDetailsLayout = serviceCheckInHeaderLayout;
        buttonsLayout = buttonLayout;
        detailsLayout = notesInputLayout;
        notesLayout = departmentLayout;
        footerLayout = specialFieldLayout;
        // checkInContainer, checkInPanel and checkedInLayout are all the project selection row.
        checkInContainer = selectProjectRow;
        checkInPanel = selectProjectRow;
        checkedInLayout = selectProjectRow;
        // projectInputLayout, orderInputLayout and turboInputLayout are the order, SVC and turbo
        // selector rows. The same rows are also reachable as firstExtraLayout, secondExtraLayout
        // (and dateLayout) and thirdExtraLayout.
        projectInputLayout = selectOrderNumberLayout;
        firstExtraLayout = selectOrderNumberLayout;
        orderInputLayout = selectSvcLayout;
        secondExtraLayout = selectSvcLayout;
        dateLayout = selectSvcLayout;
        turboInputLayout = turboLayout;
        thirdExtraLayout = turboLayout;
        checkInButton = btnCheckIn;
        checkOutButton = bCheckOut;
        addAnotherButton = btnAddAnother;
        secondaryButton = btnAddAnother;
        // statusIcon is the clear-special-field icon, so when disableInputField hides statusIcon
        // it hides that icon.
        statusIcon = ivClearSpecialField;
        notesEditText = notesInput;
        timerText = tv_timer;
        // headerText and timerText are both the timer view, so making headerText visible shows the
        // timer.
        headerText = tv_timer;
        titleText = lastCheckedInTimeText;
        subtitleText = lastCheckedInProjectNameText;
        // subtitleText, checkedInTimeText and checkedInText all share the last-checked-in project
        // name view.
        checkedInTimeText = lastCheckedInProjectNameText;
        checkedInText = lastCheckedInProjectNameText;
        typeText = tvType;
        kioskUserText = tvSelectUser;
        selectUserText = tvSelectUser;
        lastEventTimeText = kioskLastEventTimeText;
        // departmentText and lastEventDetailText both write the department name view, so
        // showCheckedOutState's "---" for the last-event detail appears there.
        departmentText = departmentNameText;
        lastEventDetailText = departmentNameText;
        projectDetailText = serviceLastCheckedInTimeText;
        selectOrderNumberText = orderNumberText;
        timeSelectTextSecondary = selectSvcText;
        resultTimeText = selectTurboText;
        // The checked-in special field, project and turbo labels reuse the order-number, SVC and
        // turbo views of the service header.
        checkedInSpecialFieldText = checkInOrderNumberText;
        checkedInOrderNumberText = checkInOrderNumberText;
        firstExtraValueText = checkInOrderNumberText;
        checkedInProjectText = checkInSvcText;
        checkedInSvcText = checkInSvcText;
        secondExtraValueText = checkInSvcText;
        checkedInTurboText = checkInTurboText;
        thirdExtraValueText = checkInTurboText;
        qrCheckInMessageText = qrLocationText;
        // errorText is also the QR location view, so hiding errorText in showCheckedInState hides
        // the QR message as well.
        errorText = qrLocationText;

        // The timer starts at zero and the check-in button visible until an event listener decides
        // the real state.
        tv_timer.setText("0:00:00");
        btnCheckIn.setVisibility(VISIBLE);
        selectUserRow.setOnClickListener(this);
        selectProjectRow.setOnClickListener(this);
        btnCheckIn.setOnClickListener(this);
        bCheckOut.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        viewHistoryLayout.setOnClickListener(this);
        selectUserLabel.setOnClickListener(this);
        selectUserIcon.setOnClickListener(this);
        clearNotesIcon.setOnClickListener(this);
        ivClearSpecialField.setOnClickListener(this);
        btnAddAnother.setOnClickListener(this);
        selectOrderNumberLayout.setOnClickListener(this);
        selectSvcLayout.setOnClickListener(this);
        turboLayout.setOnClickListener(this);
        qrCheckInButton.setOnClickListener(this);

        setupViews();
    }

    /**
     * Restarts beacon scanning when isKioskUser is set together with isKiosk, hideClockInAnyway or
     * beaconOptional; otherwise it does nothing.
     */
    private void refreshCheckInState() {
        if (isKioskUser && (isKiosk || hideClockInAnyway || beaconOptional)) {
            startBeaconScan();
        }
    }

    /**
     * "Add another" flags the special field and reruns setNormalAttendance for the current user,
     * which rebuilds the panel and attaches the event listener again.
     */
    private void markDirtyAndReload() {
        isSpecialFieldFocused = true;
        resetNormalAttendance();
    }

    /**
     * Gate before check-in. With extra fields, the first selector still showing the "select" label
     * opens its chooser (order, then SVC, then turbo) and the tap ends there. Without them, an
     * unchosen project opens the project list. Example: order chosen, SVC not, so the SVC chooser
     * opens.
     */
    private void validateCheckIn() {
        if (hasExtraFields) {
            if (orderNumberText.getText().toString().equalsIgnoreCase(getContext().getString(AppResources.string.time_select))) {
                loadOptions("orderNumber");
                return;
            } else if (selectSvcText.getText().toString().equalsIgnoreCase(getContext().getString(AppResources.string.time_select))) {
                loadOptions("svc");
                return;
            } else if (selectTurboText.getText().toString().equalsIgnoreCase(getContext().getString(AppResources.string.time_select))) {
                loadOptions("turbo");
                return;
            }
        } else if (projectsEnabled && tvType.getText().toString().equalsIgnoreCase(getContext().getString(AppResources.string.select_a_type))) {
            loadProjectsThrottled();
            return;
        }

        // When "add another" flagged the special field and it holds text, checkOutPending is set
        // and a synthetic BACK key-down goes to the field's onKeyPreIme. This tap then ends
        // without a check-in.
        if (isSpecialFieldFocused && !specialFieldInput.getText().toString().trim().isEmpty()) {
            checkOutPending = true;
            specialFieldInput.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return;
        }

        // The keyboard is closed before the check-in route starts.
        dismissKeyboard();
        checkInPolicyRoute();
    }

    /**
     * "general" or "strict" sends the user to scan a QR first, and a valid scan later reaches
     * performCheckIn from handleScannedQr. Any other value, null included, checks in directly.
     */
    private void checkInPolicyRoute() {
        if (attendanceInQrConfig != null && (attendanceInQrConfig.equals("general") || attendanceInQrConfig.equals("strict"))) {
            checkPermissionsAndScanQr(true);
        } else {
            performCheckIn();
        }
    }

    /**
     * Same routing for check-out: QR first for "general" or "strict", otherwise checkOutNow right
     * away.
     */
    private void validateCheckOut() {
        dismissKeyboard();
        if (attendanceOutQrConfig != null && (attendanceOutQrConfig.equals("general") || attendanceOutQrConfig.equals("strict"))) {
            checkPermissionsAndScanQr(false);
        } else {
            checkOutNow();
        }
    }

    /**
     * Resets the per-attempt verification flags. While an auto check-out is pending the alert
     * shows instead. It is shown with clockOut false, so closing it leaves autoCheckOutPending
     * set.
     */
    private void checkOutNow() {
        isCheckOutAction = true;
        verificationDone = false;
        confirmationDone = false;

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
     * Clears the last-event labels, resets the type and selector labels, clears selected_type and
     * stops the timer with its text back at zero.
     */
    private void resetSelections() {
        lastCheckedInTimeText.setText("");
        serviceLastCheckedInTimeText.setText("");
        tvType.setText(AppResources.string.select_a_type);
        resetTimeSelectTexts();
        selected_type = null;
        stopTimer();
    }

    /**
     * Kiosk mode preselects the general type. Otherwise the prompt label shows and no type is
     * chosen.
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

    /**
     * Opens the QR scanner for a check-in once camera and storage permissions are both granted.
     * Each case without them shows its own permission dialog instead. The result returns as
     * request 502.
     */
    private void startQrScan() {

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
            getActivity().startActivityForResult(intent, 502);
        }
    }

    /**
     * Retry reruns the whole start-up: the presenter is recreated and preferences and the user are
     * loaded again.
     */
    private void reloadState() {
        initView();
    }

    /**
     * Calls within 2,000 ms of the last load are ignored: a load at 0 ms runs, one at 1,500 ms is
     * ignored, one at 2,100 ms runs. The timestamp is taken after the load has started.
     */
    private void loadProjectsThrottled() {
        if (System.currentTimeMillis() - lastActionTime < 2000) {
            return;
        }
        loadProjects(true);
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * When offline and offline search is not allowed, only a toast warns; the search screen still
     * opens, in single-select kiosk mode, as request 121.
     */
    private void launchUserSearch() {
        userSearchOpened = true;
        if (!offlineUserSearchAllowed && !NetworkUtils.isNetworkConnected(getContext())) {
            showToast(getContext().getString(AppResources.string.please_connect_try_again));
        }
        Intent userSearchIntent = new Intent(getContext(), UserSearchActivity.class);
        userSearchIntent.putExtra("singleSelect", true);
        userSearchIntent.putExtra("isKiosk", true);
        getActivity().startActivityForResult(userSearchIntent, 121);
    }

    /**
     * Opens the kiosk user search through the debounce; the null view makes it choose
     * launchUserSearch over openUserSearch.
     */
    private void clearError() {
        handleClickDebounced((TextView) null);
    }

    /**
     * Kiosk and select-user modes need a chosen user and otherwise show an alert. Other modes use
     * the stored signed-in user. Nothing happens without a listener.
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
        // Registered at most once, so repeated calls do not stack receivers. It checks again
        // whether location is enabled whenever the location providers change.
        if (attendanceReceiver == null) {
            attendanceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        checkLocationEnabled(AttendanceView.this);
                    }
                }
            };
            getContext().registerReceiver(attendanceReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    private void detachFieldListener() {
        if (eventQuery != null) {
            eventQuery.removeEventListener(attendanceHistoryListener);
        }
    }

    private void cancelPendingCallbacks() {
        if (checkInHandler != null) {
            checkInHandler.removeCallbacksAndMessages(null);
        }
    }

    private void detachDataListener() {
        if (attendanceCacheQuery != null) {
            attendanceCacheQuery.removeEventListener(attendanceEventListener);
        }
        if (attendanceEventQuery != null) {
            attendanceEventQuery.removeEventListener(attendanceEventListener);
        }
        if (cachedEventQuery != null) {
            cachedEventQuery.removeEventListener(attendanceEventListener);
        }
    }

    private void clearProjectPref() {
        SharePrefUtils.remove(getContext(), "project");
    }

    /**
     * Takes the listener from the context and throws when the context does not implement
     * AttendanceViewListener. Then it paints a white background and runs the inflate-and-load
     * sequence.
     */
    private void initView(Context context, AttributeSet attrs) {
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
     * Keeps the signed-in user's cache node synced. The node is keyed by Helper.getUserUid, not by
     * the passed user's key.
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
     * Routes once the user loads. Extra fields switch to the service time layout, and projects
     * keep the cache node synced. Kiosk modes show the user's department and hide loading and
     * retry. Any other mode starts normal attendance for that user.
     */
    private void onUserLoaded(Task task) {
        currentUser = (User) task.getResult();

        if (hasExtraFields) {
            mnavTimeLayout.setVisibility(View.VISIBLE);
            normalTimeLayout.setVisibility(GONE);
        }

        if (projectsEnabled) {
            keepAttendanceCacheSynced(currentUser);
        }

        if (isKioskMode && hasExtraFields) {
            mnavTimeLayout.setVisibility(View.VISIBLE);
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
     * Drops everything queued on checkOutHandler; this runs on detach.
     */
    private void cancelDelayedCallbacks() {
        if (checkOutHandler != null) {
            checkOutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Loads chooser data for "orderNumber", "svc" or "turbo". The first two show the fetching
     * dialog, arm the 10,000 ms timeout and replace the token source, but "svc" returns early
     * while no order is chosen. "turbo" needs no fetch: it reads the chosen SVC code's types, and
     * only after both order and SVC are chosen.
     */
    private void loadOptions(String type) {
        if (!type.equalsIgnoreCase("turbo")) {
            if (type.equalsIgnoreCase("svc") && orderNumberText.getText().toString().equals(getContext().getString(AppResources.string.time_select))) {
                return;
            }
            showFetchingTypesDialog();
            if (projectsTimeOutHandler != null) {
                projectsTimeOutHandler.removeCallbacksAndMessages(null);
                projectsTimeOutHandler = null;
            }
            projectsTimeOutHandler = new ProjectsTimeOutHandler(this);
            projectsTimeOutHandler.sendMessageDelayed(new Message(), 10000);

            // The previous source is replaced, not cancelled. Only the new one is reachable by the
            // timeout handler and by cancelServerRequest.
            if (cancellationSource != null) {
                cancellationSource = null;
            }
            cancellationSource = new CancellationTokenSource();
        }

        // Turbo options need both an order number and an SVC code selected first
        boolean shouldLoad = !type.equalsIgnoreCase("turbo") || (!orderNumberText.getText().toString().equals(getContext().getString(AppResources.string.time_select)) && !selectSvcText.getText().toString().equals(getContext().getString(AppResources.string.time_select)));

        if (shouldLoad) {
            if (type.equalsIgnoreCase("orderNumber")) {
                // Orders are sorted newest first before the chooser opens. An empty result shows
                // "No service numbers" instead.
                MsNavFbHelper.getServiceOrders(getContext(), isKioskMode, cancellationSource.getToken()).continueWith(new Continuation<ArrayList<ServiceOrders>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<ServiceOrders>> task) throws Exception {
                        AttendanceView.getProjectsTimeOutHandler(AttendanceView.this).removeCallbacksAndMessages(null);
                        dismissCheckInProgress(AttendanceView.this);
                        if (task.isCancelled() || task.isFaulted()) {
                            return null;
                        } else {
                            orderNumberList = task.getResult();
                            if (orderNumberList.isEmpty()) {
                                showErrorMessage(AttendanceView.this, "No service numbers");
                                return null;
                            }
                            sortOrdersByDate(AttendanceView.this, orderNumberList);

                            ArrayList serviceList = new ArrayList(orderNumberList);
                            showSelectionDialog(AttendanceView.this, serviceList, type);
                            return null;
                        }
                    }
                });
            } else if (type.equalsIgnoreCase("svc")) {
                // SVC codes are read for the chosen order's id. An order without an id shows a
                // toast and no request is made.
                if (serviceOrders != null && serviceOrders.getID() != null && !serviceOrders.getID().isEmpty()) {
                    MsNavFbHelper.getServiceCodes(getContext(), serviceOrders.getID(), isKioskMode, cancellationSource.getToken()).continueWith(new Continuation<ArrayList<ServiceCode>, Object>() {
                        @Override
                        public Object then(Task<ArrayList<ServiceCode>> task) throws Exception {
                            AttendanceView.getProjectsTimeOutHandler(AttendanceView.this).removeCallbacksAndMessages(null);
                            dismissCheckInProgress(AttendanceView.this);
                            if (task.isCancelled() || task.isFaulted()) {
                                return null;
                            } else {
                                serviceCodeList = task.getResult();
                                if (serviceCodeList.isEmpty()) {
                                    showErrorMessage(AttendanceView.this, "No SVC codes");
                                    return null;
                                }
                                ArrayList serviceList = new ArrayList(serviceCodeList);
                                showSelectionDialog(AttendanceView.this, serviceList, type);
                                return null;
                            }
                        }
                    });
                } else {
                    showToast("No SVC codes");
                }
            } else if (type.equalsIgnoreCase("turbo")) {
                // Turbo options come from the chosen SVC code. No code, or an empty list, shows a
                // toast instead.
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
        selectSvcText.setText(getContext().getString(AppResources.string.time_select));
        selectTurboText.setText(getContext().getString(AppResources.string.time_select));
    }

    /**
     * Checks in or out when connected, or when offline if offline use is allowed and online-only
     * is not set. Otherwise an alert offers a retry. A kiosk check-in first needs a selected user
     * unless online-only is set, and an unchosen type becomes the general type.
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
     * Clearing isTimerRunning ends the loop at its next run, and removing callbacks drops the run
     * already queued. The text goes back to zero.
     */
    private void stopTimer() {
        isTimerRunning = false;
        tv_timer.setText("0:00:00");
        if (handler != null) {
            handler.removeCallbacks(elapsedTimeTask);
        }
    }
    private LinearLayout detailsLayout;
    private boolean isPaused;
    private ImageView profileImage;
    private boolean livenessRequired;
    private LinearLayout firstExtraLayout;
    private LinearLayout secondExtraLayout;
    private LinearLayout thirdExtraLayout;
    private boolean remarksEnabled;
    private TextView userNameText;
    private Button secondaryButton;
    private TextView firstExtraValueText;
    private TextView secondExtraValueText;
    private TextView thirdExtraValueText;
    private ProgressDialog fetchDialog;
    private LinearLayout buttonsLayout;
    private ProgressDialog checkInDialog;
    private LinearLayout optionsLayout;
    private ProgressDialog checkOutDialog;
    private ImageView livenessIcon;
    private LinearLayout footerLayout;
    private TextView lastEventDetailText;
    private TextView projectDetailText;
    private String capturedImagePath = "";
    private Object capturedImage = "";
    private boolean syncInProgress = false;
    private boolean autoCheckIn = true;
    private boolean hideTimeAddress = false;
    private String scanState = "none";
    private long lastEventTime = 0L;
    private boolean livenessVerified = false;

    /**
     * Fetches projects with the dialog, the 10,000 ms timeout and a fresh token. The returned task
     * completes only on success, through completeTask, so callers' continuations never run after a
     * cancel or a failure.
     */
    private Task fetchProjects(final boolean fromPreferences) {
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        new ArrayList<>();

        showFetchingTypesDialog();
        if (projectsTimeOutHandler != null) {
            projectsTimeOutHandler.removeCallbacksAndMessages(null);
            projectsTimeOutHandler = null;
        }
        projectsTimeOutHandler = new ProjectsTimeOutHandler(this);
        projectsTimeOutHandler.sendMessageDelayed(new Message(), 10000L);
        if (cancellationSource != null) {
            cancellationSource = null;
        }
        cancellationSource = new CancellationTokenSource();
        Helper.getProjects(getContext(), cancellationSource.getToken())
                .continueWith(new Continuation<List<Project>, Object>() {
                    @Override
                    public Object then(Task<List<Project>> task) {
                        getProjectsTimeOutHandler(AttendanceView.this).removeCallbacksAndMessages(null);
                        dismissCheckInProgress(AttendanceView.this);

                        if (!task.isCancelled() && !task.isFaulted()) {
                            completeTask(AttendanceView.this, task, fromPreferences, taskCompletionSource);
                        }

                        return null;
                    }
                });

        return taskCompletionSource.getTask();
    }

    private void resetNormalAttendance() {
        setNormalAttendance(currentUser);
    }

    private void clearUserCache() {
        if (extraMap != null) {
            extraMap.clear();
        }
    }

    /**
     * Returns to the no-user state: not checked in, saved project cleared, layouts reset, user
     * label and selectedUser cleared, and the event listeners detached.
     */
    private void resetView() {
        isCheckedIn = false;
        clearProjectPref();
        updateLayoutVisibility();
        selectUserText.setText(R.string.select_user);
        selectedUser = null;
        detachFieldListener();
        detachDataListener();
    }

    /**
     * With force, the labels and the type stay and only the timer stops; without it the labels and
     * the selected type are cleared as well.
     */
    private void resetProjectText(boolean force) {
        if (!force) {
            titleText.setText("");
            projectDetailText.setText("");
            typeText.setText(R.string.select_a_type);
            selectedType = null;
        }

        stopTimer();
    }

    /**
     * Runs only for an authenticated session. The layout is inflated only when the view has no
     * children, so a retry does not add a second copy; the presenter is rebuilt each time. The
     * chain then applies preferences, reads assigned project ids, loads geofenced projects and
     * fetches the user. Each stage hands on a cancelled task when the stage before it failed.
     */
    private void initView() {
        if (Helper.isAuthenticated(getContext()) && LayoutInflater.from(getContext()) != null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());

            if (getChildCount() == 0) {
                mInflater.inflate(R.layout.view_attendance, this, true);
            }
            if (presenter != null) {
                presenter.destroy();
            }
            presenter = new AttendancePresenter(this);
            presenter.getSpecialField(getContext());

            findViews();
            showLoadingOnly();
            syncProjectsOffline();
            AttendanceFbHelper.syncSecretKey(getContext());

            PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<ArrayList<String>>>() {
                @Override
                public Task<ArrayList<String>> then(Task<Preferences> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        if (task.getResult() != null) {
                            Preferences preferences = task.getResult();
                            applyPreferences(AttendanceView.this, preferences, false);
                            // Only non-null preferences lead on to the assigned project ids; a
                            // null result cancels the later stages, which refresh the kiosk state.
                            return ProjectsHelper.getAssignedProjectsId(getContext());
                        } else {
                            return Task.cancelled();
                        }
                    } else {
                        // A cancelled stage makes every later stage take its else branch too, so
                        // hideLoadingShowContent can run several times for a single failure.
                        hideLoadingShowContent(AttendanceView.this);
                        return Task.cancelled();
                    }
                }
            }).continueWithTask(new Continuation<ArrayList<String>, Task<List<GeofencedProject>>>() {
                @Override
                public Task<List<GeofencedProject>> then(Task<ArrayList<String>> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        ArrayList<String> projectIds = task.getResult();
                        return ProjectsHelper.getProjects(getContext(), projectIds);
                    } else {
                        hideLoadingShowContent(AttendanceView.this);
                        return Task.cancelled();
                    }
                }
            }).continueWithTask(new Continuation<List<GeofencedProject>, Task<User>>() {
                @Override
                public Task<User> then(Task<List<GeofencedProject>> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        handleGeofenceResult(AttendanceView.this, task);
                        // The stored signed-in user must be present, because its key is read to
                        // fetch the full record.
                        return Helper.getUser(DataUtils.getUser(getContext()).getKey(), getContext());
                    } else {
                        hideLoadingShowContent(AttendanceView.this);
                        return Task.cancelled();
                    }
                }
            }).continueWith(new Continuation<User, Object>() {
                @Override
                public Object then(Task<User> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        onUserLoaded(AttendanceView.this, task);
                        hideLoadingLayout(AttendanceView.this);
                    } else {
                        hideLoadingShowContent(AttendanceView.this);
                    }
                    return null;
                }
            });

            if (listener != null) {
                // The API key is read synchronously, before the chain above has finished.
                apiKey = listener.getApiKey();
            }
        }

    }

    /**
     * Hiding the liveness icon also drops the captured image and its path.
     */
    private void hideLivenessIcon() {
        if (livenessIcon != null) {
            livenessIcon.setVisibility(GONE);
            capturedImage = null;
            capturedImagePath = null;

        }
    }

    private void saveCheckInProject() {
        SharePrefUtils.set(getContext(), "checkInProject", "project", selectedType);
    }

    /**
     * "Add another" shows only when remarks are enabled and the view is in check-in mode.
     */
    private void toggleAddAnother(boolean checkIn) {
        if (!remarksEnabled || !checkIn) {
            hideAddAnother();
        } else {
            showAddAnother();
        }
    }

    private void setGeneralType() {
        selectedType = getContext().getString(R.string.general_type);
        typeText.setText(getContext().getString(R.string.general_type));
    }

    /**
     * Bluetooth-required alert. "Turn on" first checks Bluetooth permission from API 31 on; from
     * API 33 it opens Bluetooth settings, and below that it enables the adapter directly. Errors
     * while building the dialog are swallowed.
     */
    private void showBluetoothUnableAlert(boolean fromCheckin) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.shift_bt_info_alert, null);

                TextView infoTextView = (TextView) dialogView.findViewById(R.id.tvInfoMessage);
                if (fromCheckin) {
                    infoTextView.setText(R.string.unable_to_checkin);
                } else {
                    infoTextView.setText(R.string.unable_to_checkout);
                }
                TextView continueTextView = (TextView) dialogView.findViewById(R.id.tvContinue);
                TextView turnOnTextView = (TextView) dialogView.findViewById(R.id.tvTurnOn);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                if (alertDialog != null && alertDialog.getWindow() != null) {

                    Window window = alertDialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.requestFeature(Window.FEATURE_NO_TITLE);

                    turnOnTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            if (getBluetoothAdapter(AttendanceView.this) != null) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionDialogHelper.checkBluetoothPermission(getContext())) {
                                    new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                                            .setBlueToothPermission(true).build()
                                            .showPermissionAlertDialog(getContext(), getContext().getString(R.string.kn_bt_perm_required));
                                } else {
                                    if (Build.VERSION.SDK_INT >= 33) {
                                        getContext().startActivity(new Intent().setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                                    } else getBluetoothAdapter(AttendanceView.this).enable();

                                }
                            }

                        }
                    });

                    alertDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Listens to the user's assignedProjects node through usersPresenceListener. The reference is
     * kept so removeAttendanceListeners can detach it.
     */
    private void listenAssignedProjects() {
        String organizationCode = DataUtils.getOrganization(getContext());
        DatabaseReference usersPresenceRef = Helper.clientOrgRef(getContext()).child(organizationCode)
                .child("users").child(Helper.getUserUid(getContext())).child("assignedProjects");
        assignedProjectsRef = usersPresenceRef;
        assignedProjectsRef.keepSynced(true);
        assignedProjectsRef.addValueEventListener(usersPresenceListener);
    }

    /**
     * Bluetooth-off alert. "Continue" runs checkOut when autoCheckOut is true and checkIn
     * otherwise, then closes; "close" only closes.
     */
    private void showBluetoothOffAlert(boolean autoCheckOut) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.bluetooth_info_alert, null);

                TextView infoTextView = (TextView) dialogView.findViewById(R.id.tvInfoMessage);
                infoTextView.setText(getContext().getString(R.string.bluetooth_turned_off));
                TextView continueTextView = (TextView) dialogView.findViewById(R.id.tvContinue);
                TextView closeTextView = (TextView) dialogView.findViewById(R.id.tvClose);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                if (alertDialog != null && alertDialog.getWindow() != null) {

                    Window window = alertDialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.requestFeature(Window.FEATURE_NO_TITLE);

                    closeTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();

                    continueTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkOutOrCheckIn(AttendanceView.this, autoCheckOut);
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Kiosk with the facial check in "both" mode shows both buttons 500 px from the top, the type
     * row and no history. Any other setup shows the user picker and the reset layout and hides the
     * buttons. In every case the headers, timer, secondary button, details and footer end hidden.
     * The layout-params cast needs buttonsLayout to sit in a RelativeLayout.
     */
    private void updateLayoutVisibility() {
        if (isKioskMode && facialCheck && attendanceMode.equalsIgnoreCase("both")) {
            userLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
            layoutParams.setMargins(0, 500, 0, 0);
            buttonsLayout.setLayoutParams(layoutParams);
            checkInButton.setVisibility(View.VISIBLE);
            checkOutButton.setVisibility(View.VISIBLE);
            checkInContainer.setVisibility(VISIBLE);
            typeText.setText(R.string.select_a_type);
            subtitleText.setVisibility(INVISIBLE);
            resetTypeSelection();
            viewHistoryLayout.setVisibility(GONE);
        } else {
            userLayout.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.GONE);
            checkInHeaderLayout.setVisibility(View.GONE);
            kioskCheckInHeaderLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            resetLayout.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(GONE);
            viewHistoryLayout.setVisibility(VISIBLE);
            detailsLayout.setVisibility(GONE);
            footerLayout.setVisibility(View.GONE);
        }
        checkInHeaderLayout.setVisibility(View.GONE);
        kioskCheckInHeaderLayout.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        secondaryButton.setVisibility(GONE);
        detailsLayout.setVisibility(GONE);
        footerLayout.setVisibility(View.GONE);
    }

    /**
     * With location off, the latest event is read. An open automatic event (not "checkOut") is
     * checked out, and a notification names its project. With location on, a consistency alarm is
     * scheduled 10,000 ms ahead.
     */
    private void checkLocationEnabled() {
        if (!GeofencingHelper.isLocationEnabled(getContext())) {
            AttendanceFbHelper.getLastAttendanceEvent(getContext()).continueWith(new Continuation<AttendanceEvent, Object>() {
                @Override
                public Object then(Task<AttendanceEvent> task) {
                    if (task.getResult() != null
                            && !task.getResult().getEvent().equals("checkOut")
                            && task.getResult().isAutoAttendance()) {
                        AttendanceFbHelper.checkOutUserWhenLocationSwitchedOff(getContext(),
                                task.getResult().getKey(), task.getResult().getProject());
                        accessShowCheckedOutNotification(AttendanceView.this, getContext(), task.getResult().getProject());
                    }

                    return null;
                }
            });
        } else {
            Date date = new Date(System.currentTimeMillis() + 10000);
            GeofencePersistentReceiver.scheduleConsistencyAlarm(getContext(), 1, date,
                    "com.renrirel.knownuggetssdk.intent.NETWORK_PROVIDER_ENABLED", 0);
        }
    }

    private void showBasicLayouts() {
        buttonsLayout.setVisibility(View.VISIBLE);
        kioskCheckInHeaderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The special field is mandatory only when there are no extra fields, remarks are required and
     * enabled, and a hint is set. Example: hint "Plate", field "  " and no extra fields, so the
     * field shows the required error and nothing else happens. Otherwise the geo and liveness
     * flags reset and the attempt runs.
     */
    private void performCheckIn() {
        if (hasExtraFields || !isRemarksRequired || checkInKey == null || !remarksEnabled || !specialFieldInput.getText().toString().trim().equals("")) {
            autoCheckIn = true;
        }
        else {
            specialFieldInput.setError(getContext().getString(R.string.field_required));
            return;
        }
        geoEventHandled = false;
        livenessVerified = false;
        if (!checkInPending) {
            attemptCheckInOrOut(true);
        } else {
            // The alert closes without changing checkInPending, so each tap shows it again while
            // the QR-attendance preference is on.
            showInfoAlert(getContext().getString(R.string.not_checked_in), getContext().getString(R.string.auto_checkin_msg), false);
        }

    }

    /**
     * Checked-out layout: check-in button, type row and timer show; the department row is
     * INVISIBLE; the special field follows updateSpecialFieldVisibility; the last-event labels
     * show "---".
     */
    private void showCheckedOutState() {
        buttonsLayout.setVisibility(View.VISIBLE);
        checkInButton.setVisibility(View.VISIBLE);
        checkOutButton.setVisibility(View.GONE);
        checkInContainer.setVisibility(VISIBLE);
        subtitleText.setVisibility(INVISIBLE);
        kioskCheckInHeaderLayout.setVisibility(View.GONE);
        departmentLayout.setVisibility(INVISIBLE);
        timerText.setVisibility(VISIBLE);
        // A checked-out view always stops the timer, its display back at zero, with placeholder
        // last-event values and the general type.
        stopTimer();
        detailsLayout.setVisibility(GONE);
        updateSpecialFieldVisibility();
        lastEventTitleText.setText(R.string.last_check_out);
        lastEventTimeText.setText("---");
        lastEventDetailText.setText("---");
        setGeneralType();
    }

    private void enableCheckIn() {
        if (checkInButton != null) {
            checkInButton.setEnabled(true);
        }
    }

    /**
     * Layout with only the check-in button: the three service rows visible with their values
     * INVISIBLE, all headers hidden, and the shared error/QR text gone.
     */
    private void showCheckedInState() {
        checkInContainer.setVisibility(VISIBLE);
        subtitleText.setVisibility(INVISIBLE);
        firstExtraLayout.setVisibility(VISIBLE);
        secondExtraLayout.setVisibility(VISIBLE);
        thirdExtraLayout.setVisibility(VISIBLE);
        firstExtraValueText.setVisibility(INVISIBLE);
        secondExtraValueText.setVisibility(INVISIBLE);
        thirdExtraValueText.setVisibility(INVISIBLE);
        checkInButton.setVisibility(View.VISIBLE);
        checkOutButton.setVisibility(View.GONE);
        checkInHeaderLayout.setVisibility(View.GONE);
        serviceCheckInHeaderLayout.setVisibility(View.GONE);
        kioskCheckInHeaderLayout.setVisibility(View.GONE);
        departmentLayout.setVisibility(INVISIBLE);
        errorText.setVisibility(GONE);
        updateLivenessIcon();
    }

    private void enableCheckOut() {
        if (checkOutButton != null) {
            checkOutButton.setEnabled(true);
        }
    }

    /**
     * Like the layout above, but with the check-in and service headers INVISIBLE so they keep
     * their space. The service rows appear only with extra fields, and the permission layout is
     * hidden.
     */
    private void showAutoState() {
        typeLayout.setVisibility(View.VISIBLE);
        checkInHeaderLayout.setVisibility(INVISIBLE);
        serviceCheckInHeaderLayout.setVisibility(INVISIBLE);
        kioskCheckInHeaderLayout.setVisibility(View.GONE);
        departmentLayout.setVisibility(INVISIBLE);
        checkInButton.setVisibility(View.VISIBLE);
        updateLivenessIcon();
        checkOutButton.setVisibility(View.GONE);
        checkInContainer.setVisibility(VISIBLE);
        subtitleText.setVisibility(INVISIBLE);
        if (hasExtraFields) {
            firstExtraLayout.setVisibility(VISIBLE);
            secondExtraLayout.setVisibility(VISIBLE);
            thirdExtraLayout.setVisibility(VISIBLE);
            firstExtraValueText.setVisibility(INVISIBLE);
            secondExtraValueText.setVisibility(INVISIBLE);
            thirdExtraValueText.setVisibility(INVISIBLE);
        }
        hidePermissionLayout();
    }

    /**
     * In kiosk mode the icon is left as it is; otherwise it follows the liveness preference.
     */
    private void updateLivenessIcon() {
        if (!isKioskMode) {
            if (livenessRequired) {
                if (livenessIcon != null) {
                    livenessIcon.setVisibility(VISIBLE);
                }
            } else {
                if (livenessIcon != null) {
                    livenessIcon.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * The clear icons show only while their fields hold text. A BACK key-down or the IME Done
     * action in the special field looks up a cached event, but only while no beacon scan runs, a
     * check-out is pending and the user has loaded. The key is the project name plus the special
     * field value: project "Site" and " ab1 " give "SiteAB1".
     */
    private void setupListeners() {
        notesInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    getClearNotesIcon(AttendanceView.this).setVisibility(GONE);
                } else {
                    getClearNotesIcon(AttendanceView.this).setVisibility(VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        specialFieldInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    getClearSpecialFieldIcon(AttendanceView.this).setVisibility(GONE);
                } else {
                    getClearSpecialFieldIcon(AttendanceView.this).setVisibility(VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        specialFieldInput.setKeyImeChangeListener(new ListenerEditText.KeyImeListener() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!isScanning(AttendanceView.this) && isCheckOutPending(AttendanceView.this) && getCurrentUser(AttendanceView.this) != null) {
                            handleUserEvent(AttendanceView.this,
                                    getCheckInProjectName(AttendanceView.this) + getSpecialFieldValue(AttendanceView.this),
                                    getCurrentUser(AttendanceView.this));
                        }
                    }
                }
            }
        });

        specialFieldInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideQrLayout(AttendanceView.this);
                    if (!isScanning(AttendanceView.this) && isCheckOutPending(AttendanceView.this) && getCurrentUser(AttendanceView.this) != null) {
                        handleUserEvent(AttendanceView.this,
                                getCheckInProjectName(AttendanceView.this) + getSpecialFieldValue(AttendanceView.this),
                                getCurrentUser(AttendanceView.this));
                    }
                    // Done is reported as handled so the editor skips its default action; other
                    // actions are left to the editor.
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void resetFieldsAlpha() {
        specialFieldInput.setAlpha(1.0f);
        specialFieldInput.setEnabled(true);
    }

    private List beaconList2 = new ArrayList();
    private String projectName;
    private LinearLayout actionsLayout;
    private boolean beaconEnabled = false;
    private boolean cameraPermitted;

    private boolean checkInPending2 = false;

    /**
     * Offers the developer settings screen; cancel closes without action. Errors while showing the
     * dialog are swallowed.
     */
    private void showDeveloperModeDialog() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle(AppResources.string.developer_mode_on);
                alertDialog.setMessage(AppResources.string.developer_mode_msg);
                alertDialog.setPositiveButton(getContext().getString(AppResources.string.go_to_settings_btn_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                        AttendanceView.this.getContext().startActivity(settingsIntent);
                    }
                });
                alertDialog.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    private void dismissKeyboard() {
        try {
            Config.dismissKeyboard(getActivity());
        } catch (Exception ignored) {
        }
    }
    private void hideMessageText() {
        beaconScanningText.setVisibility(View.GONE);
    }
    private void doNothing() {
    }
    private Runnable elapsedTimeRunnable;

    /**
     * Cancels the timeout posted by showProgressWithTimeout, then hides the llProgress overlay,
     * which must exist in the layout.
     */
    private void hideProgressView() {
        if (progressHandler != null && elapsedTimeRunnable != null) {
            progressHandler.removeCallbacks(elapsedTimeRunnable);
        }
        View progressView = findViewById(AppResources.id.llProgress);
        progressView.setVisibility(View.GONE);
    }
    private boolean isMapVisible = false;
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }
    private boolean isEventLoaded = false;
    private boolean allowLivenessFailure = false;
    private int livenessTimeoutSeconds = 10;

    /**
     * With liveness on, the host's liveness check starts only while the static guard is clear; a
     * set guard makes the tap do nothing. With liveness off, the plain camera entry for the
     * direction opens. Nothing happens without a listener.
     */
    private void notifyCheckInOrOut(boolean isCheckIn) {
        if (listener != null) {
            if (isEventLoaded) {
                // Liveness check is started only once until the flag is reset
                if (!debugEnabled) {
                    debugEnabled = true;
                    listener.onLivenessCheckClicked(getContext(), isCheckIn, allowLivenessFailure, livenessTimeoutSeconds, this);
                }
            } else {
                if (isCheckIn) {
                    listener.onCheckInClicked(getContext(), this);
                } else {
                    listener.onCheckOutClicked(getContext(), this);
                }
            }
        }
    }

    /**
     * Dims and disables the special field and hides its clear icon.
     */
    private void disableInputField() {
        specialFieldInput.setAlpha(0.4f);
        specialFieldInput.setEnabled(false);
        statusIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Like fetchProjects, but the result goes to completeTask with no completion source, which
     * opens the project search dialog. isCheckIn is passed on to processProjectsResult.
     */
    private void loadProjects(boolean isCheckIn) {

        showFetchingTypesDialog();

        if (projectsTimeOutHandler!=null) {
            projectsTimeOutHandler.removeCallbacksAndMessages(null);
            projectsTimeOutHandler = null;
        }
        projectsTimeOutHandler = new ProjectsTimeOutHandler(this);
        Message msg = new Message();
        projectsTimeOutHandler.sendMessageDelayed(msg, 10000);

        if (cancellationSource!=null)
        {
            cancellationSource = null;
        }
        cancellationSource = new CancellationTokenSource();
        Helper.getProjects(getContext(), cancellationSource.getToken()).continueWith(new Continuation<List<Project>, Object>(){
            public  Object then(Task<List<Project>> task) {
                getProjectsTimeOutHandler(AttendanceView.this).removeCallbacksAndMessages(null);
                dismissCheckInProgress(AttendanceView.this);
                if (task.isCancelled() || task.isFaulted()) {
                    return null;
                }
                completeTask(AttendanceView.this,task,isCheckIn,null);
                return null;
            }
        });
    }

    /**
     * Opens the scanner with startActivity, not for a result. The extras mark the scan as QR time
     * attendance for the given direction, and onQRScanned handles the QRScannedEvent when it
     * arrives.
     */
    private void checkPermissionsAndScanQr(boolean isCheckIn) {
        if (!PermissionDialogHelper.checkCameraPermission(getContext()) && !PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true)
                    .setStoragePermission(true)
                    .build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_storage_permission_message));
        } else if (!PermissionDialogHelper.checkCameraPermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setCameraPermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.camera_permission_message));
        } else if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
            new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                    .setStoragePermission(true).build().showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.nugget_creation_storage_perm_message));
        } else {
            Intent qrScanIntent = new Intent(getContext(), BarCodeActivity.class);
            qrScanIntent.putExtra("pageTitle", isCheckIn ? "Scan the QR to Check In" : "Scan the QR to Check Out");
            qrScanIntent.putExtra("isCheckIn", isCheckIn);
            qrScanIntent.putExtra("qrTimeAttendance", true);
            getActivity().startActivity(qrScanIntent);
        }
    }

    /**
     * Copies every attendance preference into fields, several of which mirror one preference
     * (beacon flags, special field, selfie mode, kiosk). Absent liveness values count as off, and
     * the timeout defaults to 10 s, which is also written to ShiftAttendanceView. preferences is
     * assigned last, so isPreferencesLoaded turns true only after every field is copied.
     */
    private void applyPreferences(Preferences prefs, boolean isReset) {
        this.prefs = prefs;
        beaconEnabled = prefs.getIsBeaconEnabled();
        attendanceMode = prefs.getSelfieConfig();
        checkInMode = prefs.getSelfieConfig();
        hideTimeAddress = prefs.getIsHideTimeAddress();
        isOfflineAllowed = prefs.getIsFetchDeviceTime();
        checkInKey = prefs.getTimeSpecialFieldPlaceholder();
        devOptCheckRequired = prefs.getIsDevOptCheckReq();
        bluetoothStarted = prefs.getIsMultiCheckin();
        isKioskMode = prefs.getIsKiosk();
        showUserSelect = prefs.getIsKiosk();
        isRemarksRequired = prefs.getIsSpecialField();
        remarksEnabled = prefs.getIsSpecialField();
        hasExtraFields = prefs.getIsMSNavEnabled();
        beaconClockOutEnabled = prefs.getIsBeaconClockOutEnabled();
        beaconOptional = prefs.getIsBeaconOptional();
        isBeacon = prefs.getIsBeaconEnabled();
        isBeaconClockOut = prefs.getIsBeaconClockOutEnabled();
        isBeaconOptional = prefs.getIsBeaconOptional();
        hasPendingAction = prefs.getIsVerifyUserInLocation();
        cameraPermitted = prefs.getIsVerifyUserOutLocation();
        checkInPending = prefs.getIsQRAttendance();
        isMapVisible = prefs.getIsSafeEntry();
        configUrl = prefs.getMLConfig();
        hideClockInAnyway = prefs.getHideClockInAnyway();
        facialCheck = prefs.getIsFacialCheck();
        isEventLoaded = prefs.getIsLivenessCheck() != null && prefs.getIsLivenessCheck();
        allowLivenessFailure = prefs.getAllowLivenessFailure()!=null && prefs.getAllowLivenessFailure();

        livenessTimeoutSeconds = prefs.getLivenessTimeoutSeconds()!=null ? prefs.getLivenessTimeoutSeconds() : 10;
        ShiftAttendanceView.configuredLivenessTimeout = livenessTimeoutSeconds;

        disableGps = prefs.getDisableGPS();
        courseLibrary = prefs.getElroZo();
        attendanceInQrConfig =  prefs.getAttendanceInQRConfig();
        attendanceOutQrConfig = prefs.getAttendanceOutQRConfig();

        // Any beacon or location-verification preference turns GPS back on. Example: disable-GPS
        // true with optional beacon true leaves disableGps false.
        if(prefs.getIsBeaconEnabled() ||
                prefs.getIsBeaconClockOutEnabled() ||
                prefs.getIsBeaconOptional() ||
                prefs.getIsBeaconLive() ||
                prefs.getIsVerifyUserInLocation() ||
                prefs.getIsVerifyUserOutLocation()){
            disableGps = false;
        }
        preferences = prefs;
    }

    /**
     * Remembers the view to fill and opens the kiosk user search as request 122.
     */
    private void openUserSearch(TextView tv) {
        statusText = tv;
        Intent userSearchIntent = new Intent(getContext(), UserSearchActivity.class);
        userSearchIntent.putExtra("singleSelect", true);
        userSearchIntent.putExtra("isKiosk",true);
        getActivity().startActivityForResult(userSearchIntent, 122);
    }

    /**
     * Forgets the found beacons and the chosen one after an event, so the next tap starts from
     * fresh ranging.
     */
    private void clearLists() {
        if (beaconsFound != null) {
            beaconsFound.clear();
        }
        beacon = null;
        if (beaconList != null) {
            beaconList.clear();
        }
    }

    /**
     * Scan status shows only when a beacon mode is on, and never in kiosk mode before a check-in.
     */
    private void showMessage(String message) {
        if(isKioskMode && !isCheckedIn)
            return;
        if(beaconEnabled || beaconClockOutEnabled || beaconOptional)
        {
            try {
                beaconScanningText.setVisibility(View.VISIBLE);
                beaconScanningText.setText(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for high-accuracy location. "Settings" opens location settings; "close" only closes.
     */
    private void showLocationAccuracyDialog() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertView = inflater.inflate(AppResources.layout.location_info_alert, null);
                TextView tvTitle = (TextView) alertView.findViewById(AppResources.id.tvTitle);
                TextView tvMessage = (TextView) alertView.findViewById(AppResources.id.tvMessage);
                tvTitle.setVisibility(View.GONE);
                tvMessage.setText(AppResources.string.location_mode_to_high_accuracy);
                TextView tvSettings = (TextView) alertView.findViewById(AppResources.id.tvSettings);
                TextView tvClose = (TextView) alertView.findViewById(AppResources.id.tvClose);
                alertDialog.setView(alertView);
                final AlertDialog alert = alertDialog.create();
                if (alert != null && alert.getWindow() != null) {
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            Intent settingsIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            AttendanceView.this.getContext().startActivity(settingsIntent);
                        }
                    });
                    tvClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the error/retry layout (llError), and hideContentLayout hides it. The info helpers
     * drive lastCheckInProgress, and the loading helpers drive llProgress.
     */
    private void showContentLayout() {
        errorRetryLayout.setVisibility(View.VISIBLE);
    }
    private void showInfoLayout()
    {
        lastCheckInProgressLayout.setVisibility(View.VISIBLE);
    }
    private void showLoadingLayout() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideContentLayout() {
        errorRetryLayout.setVisibility(View.GONE);
    }

    private void hideInfoLayout() {
        lastCheckInProgressLayout.setVisibility(View.GONE);
    }
    private void hideLoadingLayout() {
        progressLayout.setVisibility(View.GONE);
    }
    private void hideLoadingAndContent() {
        hideLoadingLayout();
        hideContentLayout();
    }
    private void hideLoadingShowContent() {
        hideLoadingLayout();
        showContentLayout();
    }
    private void showLoadingOnly()
    {
        showLoadingLayout();
        hideContentLayout();
    }

    /**
     * The outcome depends only on isRemarksRequired and checkInKey; both branches on
     * bluetoothStarted make the same choice.
     */
    private void updateSpecialFieldVisibility() {
        if (bluetoothStarted) {
            if (isRemarksRequired && checkInKey != null) {
                showSpecialField(checkInKey);
                return;
            }
            hideSpecialField();
            return;
        }
        if (isRemarksRequired && checkInKey != null) {
            showSpecialField(checkInKey);
            return;
        }
        hideSpecialField();
    }

    /**
     * Kiosk layout for a user whose latest event is not a check-in: check-in button, department
     * and a zeroed timer shown, the general type chosen and clockedOut cleared.
     */
    private void showClockedInState(AttendanceEvent attendanceEvent) {
        checkInContainer.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.INVISIBLE);
        checkInButton.setVisibility(View.VISIBLE);
        checkOutButton.setVisibility(View.GONE);
        kioskCheckInHeaderLayout.setVisibility(View.VISIBLE);
        departmentLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        timerText.setText("0:00:00");

        notesInputLayout.setVisibility(View.VISIBLE);
        clearPendingState();
        setDepartment(attendanceEvent.getDepartment());
        setGeneralType();
        countdownText.setText(AppResources.string.last_check_out);
        clockedOut = false;
    }

    private void showToast(String message){
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Retries a check-out through the normal attempt.
     */
    private void clearDialog() {
        attemptCheckInOrOut(false);
    }
    /**
     * In "both" mode a check-out needs storage permission and a selfie. In other modes it needs
     * location permission, unless GPS is disabled, and then checks out with an empty image.
     */
    public void checkOut() {
        if (attendanceMode.equalsIgnoreCase("both")) {
            if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
                new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                        .setStoragePermission(true).build().
                        showPermissionAlertDialog(getContext(), getContext().getString(AppResources.string.storage_permission_required_time));
            } else {
                proceedWithSelfie(false);
            }
        } else {
            boolean hasPermission = hasLocationPermissions();
            if (!hasPermission && !disableGps) {
                showPermissionDialog(getContext().getString(AppResources.string.perm_req_clock_out), true, false);
            } else {
                checkOut(true, new byte[0]);
            }
        }
    }
    /**
     * Shows the event's project and formatted time, restores the notes and the special field, sets
     * checkInTime and starts the elapsed timer.
     */
    private void showEventDetails(AttendanceEvent attendanceEvent) {
        projectName = attendanceEvent.getProject();
        subtitleText.setText(projectName);
        String shortTime = String.valueOf(attendanceEvent.getCreatedAt());
        long time = Long.parseLong(shortTime);
        Date date = new Date(time);
        String time2 = DateFormat.format("MMM dd hh:mm aaa", date).toString();
        String formatted = time2.replace("am", "AM").replace("pm", "PM");
        titleText.setText(formatted);
        serviceLastCheckedInTimeText.setText(formatted);

        setNotesInNotesInputField(attendanceEvent);
        setSpecialFieldInputField(attendanceEvent);
        setNormalAttendanceCheckInTime(attendanceEvent);
        setTurboAttendanceCheckIn(attendanceEvent);
        scheduleRefresh();
    }

    private void showInfoAlert(String message) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertView = inflater.inflate(AppResources.layout.info_alert, null);
                TextView tvInfoMessage = (TextView) alertView.findViewById(AppResources.id.tvInfoMessage);
                tvInfoMessage.setText(message);
                TextView tvClose = (TextView) alertView.findViewById(AppResources.id.tvClose);
                alertDialog.setView(alertView);
                final AlertDialog alert = alertDialog.create();
                if (alert != null && alert.getWindow() != null) {
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * A check-in asks for a selfie, after storage permission, when configUrl is set or the mode is
     * "both" or "default". Any other mode needs location permission, unless GPS is disabled, and
     * calls callCheckIn with an empty image. Example: in "default" mode check-in takes a selfie
     * while checkOut() takes none.
     */
    public void checkIn() {
        if ((configUrl != null && !configUrl.isEmpty()) || attendanceMode.equalsIgnoreCase("both")) {
            if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
                new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                        .setStoragePermission(true).build()
                        .showPermissionAlertDialog(getContext(),
                                getContext().getString(AppResources.string.storage_permission_required_time));
            } else {
                proceedWithSelfie(true);
            }
        } else {
            if (attendanceMode.equalsIgnoreCase("default")) {
                if (!PermissionDialogHelper.checkStoragePermission(getContext())) {
                    new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                            .setStoragePermission(true).build()
                            .showPermissionAlertDialog(getContext(),
                                    getContext().getString(AppResources.string.storage_permission_required_time));
                } else {
                    proceedWithSelfie(true);
                }
            } else {
                boolean hasPermission = hasLocationPermissions();
                if (!hasPermission && !disableGps) {
                    showPermissionDialog(getContext().getString(AppResources.string.perm_req_clock_in), true, false);
                } else {
                    callCheckIn(new byte[0]);
                }
            }
        }
    }

    /**
     * One reusable, cancelable dialog; errors while showing it are swallowed.
     */
    private void showFetchingTypesDialog() {
        try {
            if (!getActivity().isFinishing()) {
                if (checkInProgress == null) {
                    checkInProgress = new ProgressDialog(getContext());
                }
                checkInProgress.setMessage(getContext().getString(AppResources.string.fetching_types_msg));
                checkInProgress.setCancelable(true);
                checkInProgress.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cannot be dismissed by back or an outside tap. "Close" also refreshes the beacon state.
     */
    private void showNonCancelableInfoAlert(String message) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View alertView = inflater.inflate(AppResources.layout.info_alert, null);
                TextView tvInfoMessage = (TextView) alertView.findViewById(AppResources.id.tvInfoMessage);
                tvInfoMessage.setText(message);
                TextView tvClose = (TextView) alertView.findViewById(AppResources.id.tvClose);
                alertDialog.setView(alertView);
                final AlertDialog alert = alertDialog.create();
                if (alert != null && alert.getWindow() != null) {
                    alert.setCancelable(false);
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            AttendanceView.refreshCheckInState(AttendanceView.this);
                        }
                    });
                    alert.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Newest first by createdAt: 100, 300 and 200 sort to 300, 200, 100.
     */
    private void sortOrdersByDate(ArrayList orderList) {
        Collections.sort(orderList, new Comparator<ServiceOrders>() {
            public int compare(ServiceOrders object1, ServiceOrders object2) {
                if (object1.getCreatedAt() < object2.getCreatedAt()) {
                    return 1;
                } else if (object1.getCreatedAt() > object2.getCreatedAt()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Resets from the given level down. Order clears SVC and turbo, SVC clears turbo, and turbo
     * clears only itself.
     */
    private void resetFieldsForType(String attendanceType) {
        if (attendanceType.equalsIgnoreCase("orderNumber")) {
            orderNumberText.setText(getContext().getString(AppResources.string.time_select));
            selectSvcText.setText(getContext().getString(AppResources.string.time_select));
            selectTurboText.setText(getContext().getString(AppResources.string.time_select));
            this.serviceOrders = null;
            this.serviceCode = null;
            this.checkOutPlace = null;
        } else if (attendanceType.equalsIgnoreCase("svc")) {
            selectSvcText.setText(getContext().getString(AppResources.string.time_select));
            selectTurboText.setText(getContext().getString(AppResources.string.time_select));
            this.serviceCode = null;
            this.checkOutPlace = null;
        } else if (attendanceType.equalsIgnoreCase("turbo")) {
            selectTurboText.setText(getContext().getString(AppResources.string.time_select));
            checkOutPlace = null;
        }
    }
    /**
     * beacon must be set before this is called, since its name goes into the title. Cancel clears
     * the beacons found; OK reruns the same check-in or check-out flow from the start.
     */
    private void showWrongBeaconDialog(boolean isCheckIn) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle(String.format("%s %s", getContext().getString(AppResources.string.location_label), beacon.getName()))
                        .setMessage(getContext().getString(AppResources.string.wrong_beacon_msg));
                alertDialog.setNegativeButton(AppResources.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getBeaconsFound(AttendanceView.this).clear();
                        hideMessageText(AttendanceView.this);
                    }
                });
                alertDialog.setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isCheckIn) {
                            checkIn();
                        } else {
                            checkOut();
                        }
                    }
                });
                alertDialog.create().show();
            }
        } catch (Exception ignored) {
        }
        LogUtils.LOGD("AttendanceView", "Beacons count : " + beaconList.size());
    }

    private static final int PROJECT_NAME_DEFAULT_IX = 0;
    private String address;
    private TextView timeSelectTextSecondary;
    private TextView eventIdText;
    private Query cachedEventQuery;
    private LinearLayout timeLayout;
    private ArrayList selectedServiceList = new ArrayList<>();
    private List selectedProjects = new ArrayList<>();
    private boolean isTypeSelected = false;
    private boolean isUserSelected = false;
    private boolean isAutoCheckInDone = false;
    private long lastCheckOutMillis = 0L;
    private boolean skipLocationCheck = false;

    /**
     * Result callbacks for presenter check-ins and check-outs. submitCheckIn uses multiCheckedIn
     * and onError; performCheckOut uses multiCheckedOut and onError.
     */
    public interface AttendanceMultiCallbacks {
        void multiCheckedIn(String eventKey);
        void multiCheckedOut(String eventKey);
        void onError();
    }

    /**
     * Core routing after the network check. Outside kiosk mode, or in kiosk mode with the facial
     * check, location must be on and at high accuracy. Ranged beacons are snapshotted. In-location
     * verification sends check-in to the geofence flow, and out-of-location verification sends
     * check-out to its geofence flow. Otherwise the beacon modes decide: any found beacon opens
     * the beacon dialog, and with none, a mode that needs beacons blocks the event.
     */
    private void handleCheckClick(boolean b){
            if (!isKioskMode || (isKioskMode && facialCheck)){
                if (!checkLocationEnabled(getContext(), b)) {
                    return;
                }
                if (!isHighAccuracyLocationModeEnabled()) {
                    showLocationAccuracyDialog();
                    return;
                }
            }
            getBeaconValue();
            if (hasPendingAction && b) {
                checkInWithLocation();
                return;
            }
            if (!cameraPermitted || b) {
                boolean beaconEnabled2 = beaconEnabled;
                if (beaconEnabled2 || beaconClockOutEnabled) {
                    if (beacon != null) {
                        showWrongBeaconDialog(b);
                    } else if (b) {
                        // Example: clock-out beacons only, no beacon found, check-in.
                        // beaconEnabled2 is false, so the check-in goes ahead.
                        if (beaconEnabled2) {
                            showAlert(getContext().getResources().getString(R.string.could_not_check_in), getContext().getString(R.string.unalbe_to_range_beacons));
                        } else {
                            checkIn();
                        }
                    } else if (beaconClockOutEnabled) {
                        showAlert(getContext().getResources().getString(R.string.could_not_check_out), getContext().getString(R.string.unalbe_to_range_beacons));
                    } else {
                        checkOut();
                    }
                } else if (b) {
                    checkIn();
                } else {
                    checkOut();
                }
            } else {
                checkOutWithLocation();
            }
        }

    /**
     * From API 31 beacon ranging needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT; below that, fine and
     * coarse location.
     */
    private boolean hasRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= 31) {
            return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasLocationPermissions() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the non-null geofenced projects. If any remain, the info layout is cleared and the
     * location-off check runs. checkOutInProgress records whether any were found. From API 26 the
     * provider receiver is registered whenever the list was non-empty. Assigned projects are
     * listened to in every case.
     */
    private void handleGeofenceResult(Task<List<GeofencedProject>> task) {
        // No geofenced projects
        if (task.getResult().isEmpty()) {
            checkOutInProgress = false;
        } else {
            List<GeofencedProject> geofencedProjects = new ArrayList<>();

            for (int i = 0; i < task.getResult().size(); i++) {
                if (task.getResult().get(i) != null) {
                    geofencedProjects.add(task.getResult().get(i));
                }
            }
            checkOutInProgress = !geofencedProjects.isEmpty();
            if (!geofencedProjects.isEmpty()) {
                clearPendingState();
                checkLocationEnabled();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerLocationReceiver();
            }
        }
        listenAssignedProjects();
    }

    /**
     * Network alert. Retry reruns the attempt for its direction; "try later" only closes.
     */
    private void showCheckAlertDialog(String title, String message, boolean isCheckedIn) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(R.layout.checkin_checkout_alert_info, null);

                TextView titleTv = view.findViewById(R.id.tvTitle);
                TextView descTv = view.findViewById(R.id.tvMessage);

                titleTv.setText(title);
                descTv.setText(message);
                TextView retry=view.findViewById(R.id.tvRetry);
                TextView tryLater=view.findViewById(R.id.tvTryLater);

                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    retry.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isCheckedIn) {
                                retryCheckIn();
                            } else {
                                retryCheckOut();
                            }
                            dialog.dismiss();

                        }
                    });
                    tryLater.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Clears the kiosk selections and hides the panels after a kiosk check-in, then closes the
     * progress dialog.
     */
    private void showCheckInSuccess(String message) {
        clearNotes();
        showSuccessDialog(getContext().getString(R.string.checkin_successful), message, department, getContext().getString(R.string.checkout_from_same_dep));
        selectedUser = null;
        selectedType = null;
        checkInButton.setEnabled(true);
        selectUserText.setText(R.string.select_user);
        typeText.setText(R.string.select_a_type);
        userLayout.setVisibility(View.GONE);
        checkInButton.setVisibility(View.GONE);
        checkOutButton.setVisibility(View.GONE);
        kioskCheckInHeaderLayout.setVisibility(View.GONE);
        typeText.setText(R.string.select_a_type);
        isTypeSelected = false;
        normalTimeLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
        notesInputLayout.setVisibility(View.GONE);
        resetLayout.setVisibility(View.GONE);
        clearLists();
        hideMessageText();
        dismissProgressDialog();
    }

    private void onUserSelected(User user, TextView view) {
        setKioskUserDetailinExtraMap(user);
        // In "both" mode with facial check, only show the chosen user in the given view
        if (checkInMode.equalsIgnoreCase("both") && facialCheck && view != null) {
            if (user != null) {
                view.setText(user.getFirstName() + " " + user.getLastName());
                selectedUser = user;
            }
            return;
        }
        // Otherwise the user becomes the active one: kiosk mode is switched off, the inputs are
        // cleared, the buttons are enabled, the name is shown and that user's normal attendance
        // loads.
        isUserSelected = true;
        isKioskMode = false;
        selectedUser = user;
        clearNotes();
        clearSpecialField();
        if (checkInButton != null) {
            checkInButton.setEnabled(true);
        }
        if (checkOutButton != null) {
            checkOutButton.setEnabled(true);
        }
        String name = user.getFirstName() + " " + user.getLastName();
        if (selectUserText != null) {
            selectUserText.setText(name);
        } else if (view != null) {
            view.setText(name);
        }
        setNormalAttendance(user);
    }

    /**
     * Error codes 750 and 752 get a notice that cannot be cancelled; other failures only close the
     * progress dialog and re-enable check-in. The error is cast to KNSDKException, so failures
     * must carry that type.
     */
    private void handleCheckInResult(Task task) {
        dismissProgressDialog();
        checkInButton.setEnabled(true);
        if (task.isFaulted() || task.isCancelled()) {
            if (((KNSDKException) task.getError()).getErrorCode() == 750) {
                showNonCancelableInfoAlert(getContext().getString(R.string.couldnot_checkin) + "\n" + getContext().getString(R.string.please_connect_try_again));
                return;
            }
            if (((KNSDKException) task.getError()).getErrorCode() == 752) {
                showNonCancelableInfoAlert(getContext().getString(R.string.couldnot_checkin) + "\n" + getContext().getString(R.string.please_try_again));
            }
        }
    }

    public AttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * skipLocationCheck bypasses the test. With no LocationManager, or with both providers off, a
     * dialog names the action (check in or check out) and false is returned.
     */
    private boolean checkLocationEnabled(final Context context, boolean isCheckIn) {
        if (skipLocationCheck) {
            return true;
        }
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled;
        boolean networkEnabled;
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } else {
            networkEnabled = false;
            gpsEnabled = false;
        }
        if (!gpsEnabled && !networkEnabled) {
            try {
                if (!getActivity().isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.location_info_alert, null);

                    TextView titleTv = view.findViewById(R.id.tvTitle);
                    TextView descTv = view.findViewById(R.id.tvMessage);

                    titleTv.setText(R.string.location_turned_off);
                    if (isCheckIn) {
                        descTv.setText(String.format("%s %s", getContext().getString(R.string.please_turn_on_location), getContext().getString(R.string.check_in)));
                    } else {
                        descTv.setText(String.format("%s %s", getContext().getString(R.string.please_turn_on_location), getContext().getString(R.string.check_out)));
                    }
                    TextView settings = view.findViewById(R.id.tvSettings);
                    TextView close = view.findViewById(R.id.tvClose);

                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    if (dialog != null && dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                        settings.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                context.startActivity(intent);
                            }
                        });
                        close.setOnClickListener(new OnClickListener() {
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
            return false;
        }
        return true;
    }

    /**
     * Replaces the cached-event query with the latest record whose queryEvent equals the key, so
     * only one such query is listened to at a time.
     */
    private void listenCachedEvent(String queryEvent, User user) {
        if (cachedEventQuery != null) {
            cachedEventQuery.removeEventListener(attendanceEventListener);
        }
        cachedEventQuery = Helper.clientOrgRef(getContext()).child(user.getOrganization()).child("attendanceCacheData").child(user.getKey()).orderByChild("queryEvent").equalTo(queryEvent).limitToLast(1);
        cachedEventQuery.keepSynced(true);
        cachedEventQuery.addValueEventListener(attendanceEventListener);
    }

    /**
     * Three routes. Single check-in sends the special field and department (or the service labels,
     * with extra fields) through the helper. Multi check-in with extra fields sends the service
     * labels. Otherwise the presenter is used, and the event listener is attached again
     * afterwards. A null or empty key from the helper counts as failure.
     */
    private void performCheckOut(Location location, final boolean isCheckedIn, final byte[] image) {
        if (currentUser != null) {
            if (!bluetoothStarted) {
                String serviceId = specialFieldInput.getText().toString().trim();
                String departmentName = this.departmentName;
                String eventId = "";
                // With extra fields, the shown order number, SVC code and turbo charger go out as
                // special field, project and turbo charger, as check-in sends them.
                if (hasExtraFields) {
                    eventId = checkInTurboText.getText().toString();
                    serviceId = this.checkInOrderNumberText.getText().toString();
                    departmentName = checkInSvcText.getText().toString();
                }

                NormalAttendanceHelper.checkOut(getContext(), checkOutKey, location.getLatitude(), location.getLongitude(), address, image, departmentName, selectedServiceList, beacon, isCheckedIn, checkInMode, isOfflineAllowed, notesInput.getText().toString().trim(), serviceId, eventId, geoEventHandled, selectedProject, extraMap).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task2) {
                        if (task2.getResult() == null || task2.getResult().isEmpty()) {
                            refreshCheckOutState();
                            dismissDialogs();
                            AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_out));
                        } else {
                            resetEventState();
                            refreshCheckOutState();
                            dismissDialogs();
                            showPendingCheckIn();
                            showMessage(isCheckedIn, task2.getResult());
                            //check-out GAMIFICATION
                            NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task2.getResult(), R.string.gam_checkout, "checkOut");
                        }
                        return null;
                    }
                });
            } else if (hasExtraFields) {
                NormalAttendanceHelper.checkOut(getContext(), checkOutKey, location.getLatitude(), location.getLongitude(), address, image, checkInSvcText.getText().toString().trim(), selectedServiceList, beacon, isCheckedIn, checkInMode, isOfflineAllowed, notesInput.getText().toString().trim(), checkInOrderNumberText.getText().toString(), checkInTurboText.getText().toString().trim(), geoEventHandled, selectedProject, extraMap).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> task2) {
                        if (task2.getResult() == null || task2.getResult().isEmpty()) {
                            refreshCheckOutState();
                            dismissDialogs();
                            AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_out));
                        } else {
                            resetEventState();
                            refreshCheckOutState();
                            dismissDialogs();
                            showPendingCheckIn();
                            showMessage(isCheckedIn, task2.getResult());
                            //check-out GAMIFICATION
                            NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task2.getResult(), R.string.gam_checkout, "checkOut");
                        }
                        return null;
                    }
                });
            } else if (getPresenter() != null) {
                isSpecialFieldFocused = false;
             getPresenter().checkOut(getContext(), checkOutKey, location.getLatitude(), location.getLongitude(), address, image, departmentName, selectedServiceList, beacon, isCheckedIn, checkInMode, isOfflineAllowed, notesInput.getText().toString().trim(), specialFieldInput.getText().toString().trim(), selectedProject, geoEventHandled, extraMap, new AttendanceMultiCallbacks() {
                 @Override
                 public void multiCheckedOut(String msg) {
                     resetEventState();
                     refreshCheckOutState();
                     dismissDialogs();
                     showPendingCheckIn();
                     showMessage(isCheckedIn,msg);
                 }

                 @Override
                 public void multiCheckedIn(String key) {

                 }

                 @Override
                 public void onError() {
                     refreshCheckOutState();
                     dismissDialogs();
                     AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_out));
                 }
             });
                // The listener is detached and added again, so the panel reloads from the cache
                // after the presenter's check-out.
                detachDataListener();
                if (attendanceCacheQuery != null) {
                    attendanceCacheQuery.addValueEventListener(attendanceEventListener);
                } else {
                    setNormalAttendanceEventListener(currentUser);
                }
            }
        }
    }

    private void handleClickDebounced(TextView selectUserText) {
        // Ignore repeated taps within the debounce window
        final int DEBOUNCE_TIME =1500;
        // 1,500 ms window timed by lastCheckOutMillis: a tap at 0 ms opens the search, a tap at
        // 1,000 ms is ignored.
        if (System.currentTimeMillis() - lastCheckOutMillis < DEBOUNCE_TIME) {
            return;
        }
        if (selectUserText==null) {
            launchUserSearch();
        } else {
            openUserSearch(selectUserText);
        }
        lastCheckOutMillis = System.currentTimeMillis();

    }

    /**
     * Kiosk checked-in layout: check-out button, department, timer and notes taken from the event.
     * departmentName must be non-null.
     */
    private void showAttendanceEvent(AttendanceEvent latestEvent) {
        checkInContainer.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.VISIBLE);

        checkOutButton.setVisibility(View.VISIBLE);
        checkInButton.setVisibility(View.GONE);
        kioskCheckInHeaderLayout.setVisibility(View.VISIBLE);
        departmentLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        notesInputLayout.setVisibility(View.VISIBLE);

        //  show check-out button and check-in details

        setDepartment(latestEvent.getDepartment());

        if (departmentName.isEmpty()) {
            subtitleText.setText("---");
        } else {
            subtitleText.setText(departmentName);
        }

        countdownText.setText(R.string.last_check_in);
        setNotesInNotesInputField(latestEvent);
        setSpecialFieldInputField(latestEvent);
        checkInTime = latestEvent.getCreatedAt();

        scheduleRefresh();
    }

    /**
     * Rebuilds selectedProjects sorted by name, with the general type at index 0; an empty result
     * gives only the general type. Example: B and A give General, A, B. The completion source,
     * when given, receives the list.
     */
    private void processProjectsResult(Task<List<Project>> projectsTask, boolean isCheckedIn, final TaskCompletionSource<List<Project>> taskCompletion) {
        final List<Project> projects = projectsTask.getResult();

        if (!selectedProjects.isEmpty()) {
            selectedProjects.clear();
        }

        if (!projects.isEmpty()) {
            selectedProjects.addAll(projects);

            Collections.sort(selectedProjects, new Comparator<Project>() {
                @Override
                public int compare(Project p1, Project p2) {
                    return p1.getName().compareTo(p2.getName());
                }
            });

            Project generalProject = new Project();
            generalProject.setName(getContext().getString(R.string.general_type));
            selectedProjects.add(PROJECT_NAME_DEFAULT_IX, generalProject);
        } else {
            Project generalProject = new Project();
            generalProject.setName(getContext().getString(R.string.general_type));
            selectedProjects.add(generalProject);
        }

        if (isCheckedIn) {
            findClosestBeacon(beaconList);
        }

        if (taskCompletion != null) {
            taskCompletion.setResult(selectedProjects);
        }
    }

    /**
     * Blocks an offline check-in unless offline use is allowed, checks the location settings
     * outside kiosk mode, then starts the location-based check-in at the current time.
     */
    private void checkInWithPhoto(byte[] image) {
        FileWriteUtils.writeToFile("AttendanceView before callCheckIn", "know camera log.txt");
        attached = true;

        if (!isOfflineAllowed && !NetworkUtils.isConnected(getContext())) {
            showCheckAlertDialog(getContext().getString(R.string.checkin_unable_title), getContext().getString(R.string.checkin_unable_msg), true);
            return;
        }
        if (!isKioskMode) {
            if (!checkLocationEnabled(getContext(), true)) {
                return;
            }
            if (!isHighAccuracyLocationModeEnabled()) {
                showLocationAccuracyDialog();
                return;
            }
        }
        checkIn(true, 0L, image);
        FileWriteUtils.writeToFile("AttendanceView before callCheckIn", "know camera log.txt");
    }

    /**
     * Chooser for order, SVC or turbo. Picking a different order resets SVC and turbo, and picking
     * a different SVC resets turbo; the reset runs before the new value is stored, so the new
     * value is kept. An SVC pick with a check-out pending looks up the cached event keyed by SVC
     * code plus order key. Clearing resets that level and everything below it.
     */
    private void showSelectionDialog(final ArrayList items, final String key) {
        try {
            if (items != null && !getActivity().isFinishing()) {
                ItemFilterDialog dialog = new ItemFilterDialog();
                dialog.setFilterEnabled(true);
                dialog.setItems(items);
                dialog.setListener(new ItemFilterDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Object obj) {
                        if (key.equalsIgnoreCase("orderNumber")) {
                            ServiceOrders checkInOrderNumber = getServiceOrders();
                            if (checkInOrderNumber != null && !checkInOrderNumber.getKey().equals(((ServiceOrders) obj).getKey())) {
                                showNoticeText("svc");
                            }
                            setServiceOrders((ServiceOrders) obj);
                            getStatusText().setText(((ServiceOrders) obj).getKey());
                        } else if (key.equalsIgnoreCase("svc")) {
                            ServiceCode checkInServiceCode = getServiceCode();
                            if (!(checkInServiceCode == null || checkInServiceCode.getServiceCode().equals(((ServiceCode) obj).getServiceCode()))) {
                                showNoticeText("turbo");
                            }
                            setServiceCode((ServiceCode) obj);
                            getSecondaryText().setText(((ServiceCode) obj).getServiceCode());
                            if (isCheckOutPending() && getCurrentUser() != null) {
                                handleUserEvent(getServiceCode().getServiceCode() + getServiceOrders().getKey(), getCurrentUser());
                            }
                        } else if (key.equalsIgnoreCase("turbo")) {
                            setQrLocation((String) obj);
                            getDetailText().setText(obj.toString());
                        }
                    }

                    @Override
                    public void onClearSelectionClicked() {
                        showNoticeText(key);
                    }
                });
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "ProjectsListDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private LinearLayout dateLayout;
    private boolean isCheckingIn;
    private ProjectsTimeOutHandler projectsTimeoutHandler;
    private TextView footerText;
    private TextView resultTimeText;
    private TextView checkedInOrderNumberText;
    private TextView checkedInSvcText;
    private TextView checkedInText;
    private Query projectQuery;
    private LinearLayout checkedInLayout;
    private boolean specialFieldVisible = true;
    private List selectedProjectList = new ArrayList<>();
    private boolean isNetworkCheckRequired = false;
    private long lastCheckInTime = 0L;
    private boolean isProjectSelectionEnabled = false;
    private boolean safeEntryEnabled = false;
    private boolean permissionBypassed = false;
    private int countLimit = 10;
    private boolean resultPending = false;

    /**
     * With permissionBypassed, location counts as granted. If both are granted, the camera step
     * starts; otherwise the dialog asks only for the permissions not granted, for example camera
     * alone.
     */
    private void checkPermissionsAndNotify(boolean isCheckIn) {
        boolean hasLocation = hasLocationPermissions();
        boolean hasCamera = hasCameraPermission();

        if (permissionBypassed)
            hasLocation = true;

        // only show the dialog if either permission is missing
        if (hasLocation && hasCamera) {
            if (isCheckIn) {
                notifyCheckInOrOut(true);
            } else {
                notifyCheckInOrOut(false);
            }
        } else {
            if (isCheckIn) {
                showPermissionDialog(getContext().getString(R.string.perm_req_clock_in), !hasLocation, !hasCamera);
            } else {
                showPermissionDialog(getContext().getString(R.string.perm_req_clock_out), !hasLocation, !hasCamera);
            }
        }
    }

    /**
     * Selecting a project saves and shows its name, marks a type as chosen and sets selected_type,
     * and may look up a cached event. Clearing unsets selected_project, removes the saved name and
     * resets the type.
     */
    private void showProjectSearchDialog(List projectList) {
        try {
            if (projectList != null && !getActivity().isFinishing()) {
                ProjectSearchDialog projectSearchDialog = new ProjectSearchDialog();
                projectSearchDialog.setShowSearch(true);
                projectSearchDialog.setProjects(projectList);
                projectSearchDialog.setListener(new ProjectSearchDialog.ProjectListener() {
                    @Override
                    public void onProjectSelected(Project project) {
                        storeProjectName(AttendanceView.this, project.getName());
                        getProjectTextView(AttendanceView.this).setText(getStoredProjectName(AttendanceView.this));
                        setProjectChosen(AttendanceView.this, true);
                        // The current user's cached event is listened for only while no beacon
                        // scan runs and a check-out is pending. The query is the stored name with
                        // the special field value appended.
                        if (!isBeaconScanning(AttendanceView.this) && accessIsCheckOutPending(AttendanceView.this)) {
                            if (accessCurrentUser(AttendanceView.this) != null) {
                                listenCachedEvent(AttendanceView.this,
                                        getStoredProjectName(AttendanceView.this) + accessGetSpecialFieldValue(AttendanceView.this),
                                        accessCurrentUser(AttendanceView.this));
                            }
                        }
                        onProjectChosen(AttendanceView.this);
                    }

                    @Override
                    public void onClearSelectionClicked() {
                        setProjectSelection(AttendanceView.this, null);
                        onProjectCleared(AttendanceView.this);
                        refreshAfterProjectCleared(AttendanceView.this);
                    }
                });
                projectSearchDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "ProjectsListDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AttendanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init calls initView, so all three constructors set the view up the same way.
        init(context, attrs);
    }

    /**
     * Notice shown after an event. "Show me how" opens a web page through ACTION_VIEW, and a toast
     * reports when nothing can open it.
     */
    private void showCheckInNotification(Context ctx, String what) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setTitle(getContext().getString(R.string.you_have_been) + " " + what + " " + getContext().getString(R.string.with_app_loc));
                alertDialogBuilder
                        .setMessage(getContext().getString(R.string.ignore_continue_normal) + "\n" + getContext().getString(R.string.calibrate_compass_text))
                        .setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNeutralButton(R.string.show_me_how, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://www.youtube.com/watch?v=eR4BGNcrzkc"));
                                try {
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Kiosk failure dialog that cannot be cancelled. The user row opens the user search for the
     * dialog's own label, "try again" reruns the attempt, and "cancel" clears the selected user.
     */
    private void showFacialFailureDialog(final Context context, final boolean isCheckIn) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater li = LayoutInflater.from(context);
            View promptsView = li.inflate(R.layout.layout_facial_kisok_failure_dialog, null);
            RelativeLayout rlUser = promptsView.findViewById(R.id.rlUser);
            final TextView selectUserText = promptsView.findViewById(R.id.tvSelectUser);
            TextView tvTryAgain = promptsView.findViewById(R.id.tvTryAgain);
            TextView tvCancel = promptsView.findViewById(R.id.tvCancel);

            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setCancelable(false);

            final AlertDialog dialog = alertDialogBuilder.create();
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                rlUser.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectUserClicked(AttendanceView.this, selectUserText);
                    }
                });
                tvTryAgain.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isCheckIn) {
                            retryCheckIn(AttendanceView.this);
                        } else {
                            retryCheckOut(AttendanceView.this);
                        }
                        dialog.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFailureSelection(AttendanceView.this, null);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    private void showSimpleAlert(final String title, final String msg) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(title).setMessage(msg);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * "Close" clears autoCheckOutPending only when clockOut is true.
     */
    private void showAutoCheckAlert(final String title, final String msg, boolean clockOut) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                LayoutInflater li = LayoutInflater.from(getContext());
                View promptsView = li.inflate(R.layout.auto_checkin_checkout_alert, null);
                TextView tvTitle = (TextView) promptsView.findViewById(R.id.tvInfoTitle);
                TextView tvMsg = (TextView) promptsView.findViewById(R.id.tvInfoMessage);
                tvTitle.setText(title);
                tvMsg.setText(msg);
                TextView cancel = promptsView.findViewById(R.id.tvClose);
                builder.setView(promptsView);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (clockOut) {
                                onAutoCheckOutAlertClosed(AttendanceView.this);
                            }
                        }
                    });

                    dialog.show();
                }
            }
        } catch (Exception ex) {

        }
    }

    private void showPermissionAlert() {
        if (!getActivity().isFinishing()) {
            PermissionDialogHelper.alertUserForPermission(getContext(), 1240);
        }
    }

    private void showLoadingDialog(int message) {
        try {
            if (!getActivity().isFinishing()) {
                if (loadingDialog == null)
                    loadingDialog = new ProgressDialog(getContext());
                loadingDialog.setMessage(getContext().getString(message));
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Final check-in. autoCheckIn goes false so a queued timeout no longer acts, and the saved
     * project name is read and then cleared. The coordinates set by "check in anyway" clear the
     * address. Offline with the network check required uses a fixed address message. Otherwise
     * address keeps its current value.
     */
    private void performFinalCheckIn(final Location location, final byte[] photo, final boolean online) {
        FileWriteUtils.writeToFile("AttendanceView before final checkin ","know camera log.txt");

        showProgressDialog(R.string.checkin_msg);
        autoCheckIn = false;
        final String projectName = getSelectedProjectName();

        clearProjectPref();

        // these coordinates are checked in without an address
        if (location.getLatitude() == 66.5295485 && location.getLongitude() == 25.8390469) {
            address = null;
            submitCheckIn(location, photo, online, projectName);
        } else {
            if (isNetworkCheckRequired && !NetworkUtils.isConnected(getContext())) {
                address = "Couldn't resolve address due to weak internet connection";
                submitCheckIn(location, photo, online, projectName);
            } else {
                submitCheckIn(location, photo, online, projectName);
            }
        }
        FileWriteUtils.writeToFile("AttendanceView after final checkin ","know camera log.txt");

    }

    /**
     * Sends the check-in. Multi check-in uses the helper with service data when extra fields are
     * on, and the presenter otherwise. Single check-in with extra fields needs order, SVC and
     * turbo chosen; without extra fields it sends the project and the special field. Success shows
     * the checked-in state and a gamification popup; failure closes progress, re-enables check-in
     * and shows a message.
     */
    private void submitCheckIn(final Location location, final byte[] photo, final boolean online, final String projectName) {
        if (currentUser != null) {
            if (bluetoothStarted) {
                if (hasExtraFields) {
                    NormalAttendanceHelper.checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, photo, serviceCode.getServiceCode(), beaconsFound, beacon, online, attendanceMode, isNetworkCheckRequired, notesInput.getText().toString().trim(), serviceOrders.getKey(), checkOutPlace, emptyString, emptyObject, geoEventHandled, selectedProject, extraMap)
                            .continueWith(new Continuation<String, Object>() {
                                @Override
                                public Object then(Task<String> task) throws Exception {
                                    // The || tests stop at the first true one, so getResult is
                                    // read only for a finished, successful task.
                                    if (task.isCancelled() || task.isFaulted() || task.getResult().isEmpty()) {
                                        dismissProgressDialog(AttendanceView.this);
                                        enableCheckIn(AttendanceView.this);
                                        AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_in));
                                    } else {
                                        handleCheckInSuccess(AttendanceView.this, projectName, online, task.getResult());
                                        NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task.getResult(), R.string.gam_checkin, "checkIn");
                                    }
                                    return null;
                                }
                            });
                } else {
                    if (getPresenter() != null)
                    {
                        getPresenter().checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, photo, projectName, beaconsFound, beacon, online, attendanceMode, isNetworkCheckRequired, notesInput.getText().toString().trim(), specialFieldInput.getText().toString().trim(), emptyString, emptyObject, selectedProject,geoEventHandled,extraMap, new AttendanceMultiCallbacks() {
                            @Override
                            public void multiCheckedIn(String eventKey) {
                                handleCheckInSuccess(AttendanceView.this, projectName, online, eventKey);
                            }

                            @Override
                            public void multiCheckedOut(String eventKey) {

                            }

                            @Override
                            public void onError() {
                                enableCheckIn(AttendanceView.this);
                                dismissProgressDialog(AttendanceView.this);
                                AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_in));

                            }
                        });
                    }
                }
            } else {
                if (hasExtraFields) {
                    if (serviceCode != null && serviceOrders != null && checkOutPlace != null) {
                        NormalAttendanceHelper.checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, photo, serviceCode.getServiceCode(), beaconsFound, beacon, online, attendanceMode, isNetworkCheckRequired, notesInput.getText().toString().trim(), serviceOrders.getKey(), checkOutPlace, emptyString, emptyObject, geoEventHandled, selectedProject, extraMap)
                                .continueWith(new Continuation<String, Object>() {
                                    @Override
                                    public Object then(Task<String> task) throws Exception {
                                        if (task.isFaulted() || task.isCancelled() || task.getResult().isEmpty()) {
                                            dismissProgressDialog(AttendanceView.this);
                                            enableCheckIn(AttendanceView.this);
                                            AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(R.string.failed_to_check_in));
                                        } else {
                                            handleCheckInSuccess(AttendanceView.this, projectName, online, task.getResult());
                                            NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task.getResult(), R.string.gam_checkin, "checkIn");
                                        }
                                        return null;
                                    }
                                });
                    } else {
                        showErrorMessage(getContext().getString(R.string.something_went_wrong));
                    }
                } else {
                    NormalAttendanceHelper.checkIn(getContext(), location.getLatitude(), location.getLongitude(), address, photo, projectName, beaconsFound, beacon, online, attendanceMode, isNetworkCheckRequired, notesInput.getText().toString().trim(), specialFieldInput.getText().toString().trim(), null, emptyString, emptyObject, geoEventHandled, selectedProject, extraMap)
                            .continueWith(new Continuation<String, Object>() {
                                @Override
                                public Object then(Task<String> task) throws Exception {
                                    if (task.isFaulted() || task.isCancelled() || task.getResult().isEmpty()) {
                                        dismissProgressDialog(AttendanceView.this);
                                        enableCheckIn(AttendanceView.this);
                                        AlertDialogHelper.showMessageDialog(
                                                getContext(), getContext().getString(R.string.failed_to_check_in));
                                    } else {
                                        handleCheckInSuccess(AttendanceView.this, projectName, online, task.getResult());
                                        NormalAttendanceHelper.showCheckInCheckOutGamificationPopup(getContext(), task.getResult(), R.string.gam_checkin, "checkIn");
                                    }
                                    return null;
                                }
                            });
                }
            }
        }
    }

    /**
     * Post-check-in layout. Inputs are cleared, a safe-entry scan may launch, the service labels
     * are set, the buttons swap and the result message is shown. With safe entry the result dialog
     * waits 2,000 ms. In kiosk facial mode the layout returns to the kiosk start.
     */
    private void showCheckedInState(final String resultMsg, final boolean isCheckedIn, final String eventId) {
        clearNotes();
        clearSpecialField();
        clearUserCache();
        if (safeEntryEnabled && !isKiosk) {
            launchSafeEntryScan(eventId);
        }
        checkedInLayout.setVisibility(View.INVISIBLE);
        if (hasExtraFields && isKioskMode) {
            orderNumberText.setText(R.string.time_select);
            timeSelectTextSecondary.setText(R.string.time_select);
            resultTimeText.setText(R.string.time_select);
        } else if (hasExtraFields) {
            selectOrderNumberLayout.setVisibility(View.INVISIBLE);
            dateLayout.setVisibility(View.INVISIBLE);
            turboLayout.setVisibility(View.INVISIBLE);
            checkedInOrderNumberText.setVisibility(View.VISIBLE);
            checkedInSvcText.setVisibility(View.VISIBLE);
            resultTimeText.setVisibility(View.VISIBLE);
            checkedInOrderNumberText.setText(serviceOrders.getKey());
            checkedInSvcText.setText(serviceCode.getServiceCode());
            checkedInTurboText.setText(checkOutPlace);
        }
        checkedInText.setVisibility(View.VISIBLE);
        checkedInText.setText(resultMsg);
        typeLayout.setVisibility(VISIBLE);
        checkInButton.setEnabled(true);
        enableCheckOut();
        checkInButton.setVisibility(View.GONE);
        checkOutButton.setVisibility(View.VISIBLE);
        this.selectedProject = null;
        resultPending = false;
        hidePermissionLayout();
        clearLists();

        if (safeEntryEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isCheckedIn) {
                        if (!isNetworkCheckOn(AttendanceView.this)) {
                            showCheckInNotification(AttendanceView.this, getContext(), "checked in");
                        } else if (isKioskOn(AttendanceView.this) && isFacialCheckOn(AttendanceView.this)) {
                            showKioskResult(AttendanceView.this, getContext(), true, false, null);
                        } else {
                            showCheckInResult(AttendanceView.this, getContext(), true);
                        }
                    } else {
                        if (isKioskOn(AttendanceView.this) && isFacialCheckOn(AttendanceView.this)) {
                            showKioskResult(AttendanceView.this, getContext(), true, false, null);
                        } else {
                            showCheckInResult(AttendanceView.this, getContext(), true);
                        }
                    }
                }
            }, 2000);
        } else {
            if (isCheckedIn) {
                if (!isNetworkCheckRequired) {
                    showCheckInNotification(getContext(), "checked in");
                } else {
                    if (isKioskMode && facialCheck) {
                        showKioskResultDialog(getContext(), true, false, null);
                    } else {
                        showCheckInResultDialog(getContext(), true);
                    }
                }
            } else {
                if (isKioskMode && facialCheck) {
                    showKioskResultDialog(getContext(), true, false, null);
                } else {
                    showCheckInResultDialog(getContext(), true);
                }
            }
        }

        if (isKioskMode && facialCheck) {
            selectedType = null;
            updateLayoutVisibility();
        }
        dismissProgressDialog();
    }

    private void launchSafeEntryScan(String eventKey) {
        Intent intent = new Intent(getContext(), BarCodeActivity.class);
        intent.putExtra("pageTitle", "Please scan the Safe Entry QR");
        intent.putExtra("launchURL", true);
        intent.putExtra("eventId", eventKey);
        getContext().startActivity(intent);
    }
    private TextView selectOrderNumberText;
    private RelativeLayout rootLayout;

    private boolean manualCheckIn = false;

    /**
     * A null department hides the row; an empty one shows "Department -  None". Time and date come
     * from the current clock.
     */
    private void showCheckInSuccessDialog(String infoMessage, String projectName, String department, String checkInDate) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogLayout = inflater.inflate(AppResources.layout.checkin_checkout_success_alert, null);
                TextView tvInfoMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvInfoMessage);
                TextView tvDepartment = (TextView) dialogLayout.findViewById(AppResources.id.tvDepartment);
                TextView tvCheckInMsg = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInMsg);
                TextView tvCheckInTime = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInTime);
                TextView tvCheckInDate = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInDate);
                TextView tvCheckInProjectName = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInProjectName);
                if (department != null && !department.isEmpty()) {
                    tvDepartment.setVisibility(VISIBLE);
                    tvDepartment.setText(department);
                    tvCheckInMsg.setVisibility(GONE);
                } else if (department != null && department.isEmpty()) {
                    tvDepartment.setVisibility(VISIBLE);
                    tvDepartment.setText("Department -  None");
                    tvCheckInMsg.setVisibility(GONE);
                } else {
                    tvDepartment.setVisibility(GONE);
                }

                tvInfoMessage.setText(infoMessage);
                tvCheckInProjectName.setText(projectName);
                String time = String.valueOf(DateFormat.format("hh:mm aaa", new Date(Calendar.getInstance().getTimeInMillis()))).replace("am", "AM").replace("pm", "PM");
                String date = String.valueOf(DateFormat.format("MMM dd", new Date(Calendar.getInstance().getTimeInMillis())));
                tvCheckInTime.setText(time);
                tvCheckInDate.setText(date);
                TextView tvClose = (TextView) dialogLayout.findViewById(AppResources.id.tvClose);
                builder1.setView(dialogLayout);
                AlertDialog alertDialog = builder1.create();
                if (alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Check-out location step. autoCheckOut goes false first, so the timeout no longer acts. A
     * location shows progress and picks the address, testing isOfflineAllowed where check-in tests
     * isNetworkCheckRequired. A null location reverts to the check-in layout.
     */
    private void processLocation(Location location, boolean isCheckOut, byte[] imageBytes) {
        autoCheckOut = false;

        if (location != null) {
            showCheckingOutMessage(AppResources.string.checking_out_msg);
            titleText.setText("");
            serviceLastCheckedInTimeText.setText("");

            // the fixed coordinates mark a location chosen by "check out anyway"
            if (location.getLatitude() == 66.5295485 && location.getLongitude() == 25.8390469) {
                address = null;
                performCheckOut(location, isCheckOut, imageBytes);
            } else {
                if (isOfflineAllowed && !NetworkUtils.isConnected(getContext())) {
                    address = "Couldn't resolve address due to weak internet connection";
                    performCheckOut(location, isCheckOut, imageBytes);
                } else {
                    performCheckOut(location, isCheckOut, imageBytes);
                }
            }
        } else {
            checkInButton.setVisibility(VISIBLE);
            checkOutButton.setVisibility(GONE);
            updateLivenessIcon();
            clearPendingState();
            stopTimer();
        }
    }

    /**
     * After a check-out the inputs and selections are cleared and the notice is chosen. With
     * isMapVisible (the safe-entry preference) set outside kiosk mode, the result dialog waits
     * 2,000 ms.
     */
    private void resetAfterCheckOut(boolean isBluetoothStarted, String message) {
        if (isMapVisible && !isKiosk) {
            showCheckOutMessage(message);
        }
        clearNotes();
        clearSpecialField();
        clearUserCache();
        typeText.setText(AppResources.string.select_a_type);
        if (isCheckingIn) {
            selectSvcText.setText(AppResources.string.time_select);
            selectOrderNumberText.setText(AppResources.string.time_select);
            selectTurboText.setText(AppResources.string.time_select);
        }
        selectedType = null;
        selectedProject = null;
        isFacialFailed = false;
        clearLists();

        if (isMapVisible && !isKiosk) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AttendanceView view = AttendanceView.this;
                    if (isBluetoothStarted) {
                        if (!AttendanceView.isOutsideRange(view)) {
                            AttendanceView.showCheckedOutNotification(view, view.getContext(), "checked out");
                        } else if (AttendanceView.isLocationRequired(view) && AttendanceView.isFacialCheck(view)) {
                            AttendanceView.showKioskResultDialog(view, view.getContext(), false, true, null);
                        } else {
                            AttendanceView.showCheckInResultDialog(view, view.getContext(), false);
                        }
                    } else {
                        if (AttendanceView.isLocationRequired(view) && AttendanceView.isFacialCheck(view)) {
                            AttendanceView.showKioskResultDialog(view, view.getContext(), false, true, null);
                        } else {
                            AttendanceView.showCheckInResultDialog(view, view.getContext(), false);
                        }
                    }

                }
            }, 2000);
        } else {
            if (isBluetoothStarted) {
                if (!isOfflineAllowed) {
                    showCheckedOutNotification(getContext(), "checked out");
                } else if (isKioskMode && facialCheck) {
                    showKioskResultDialog(getContext(), false, true, null);
                } else {
                    showCheckInResultDialog(getContext(), false);
                }
            } else {
                if (isKioskMode && facialCheck) {
                    showKioskResultDialog(getContext(), false, true, null);
                } else {
                    showCheckInResultDialog(getContext(), false);
                }
            }
        }
        if (isKioskMode && facialCheck) {
            selectedType = null;
            updateLayoutVisibility();
        }
    }

    /**
     * Needs network unless offline use is allowed. Outside kiosk mode, location must be on and at
     * high accuracy.
     */
    private void startCheckOut(byte[] imageBytes) {
        if (isOfflineAllowed || NetworkUtils.isConnected(getContext())) {
            if (!isKioskMode) {
                if (!isLocationServiceEnabled(getContext(), false)) return;
                if (!isHighAccuracyLocationModeEnabled()) {
                    showLocationAccuracyDialog();
                    return;
                }
            }
            checkOut(true, imageBytes);
        } else
            showCheckAlertDialog(getContext().getString(AppResources.string.unable_checkout_title), getContext().getString(AppResources.string.unable_checkout_msg), false);
    }

    /**
     * Requests fine and coarse location with request code 2398 when the two are not both granted.
     */
    private boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2398);
            return false;
        }
    }

    /**
     * Picks the strongest signal by RSSI: -70, -55 and -80 give the -55 beacon. A null or empty
     * list gives null.
     */
    private KBeacon findClosestBeacon(ArrayList<KBeacon> kBeacons) {
        if (kBeacons == null || kBeacons.size() <= 0) return null;
        return Collections.max(kBeacons, new Comparator<KBeacon>() {
            @Override
            public int compare(KBeacon kb1, KBeacon kb2) {
                if (kb1.getRSSI() > kb2.getRSSI()) {
                    return 1;
                } else if (kb1.getRSSI() < kb2.getRSSI()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Nothing shows when neither permission is requested or the activity is finishing.
     */
    private void showPermissionDialog(String message, boolean isLocationPermissionRequired, boolean isCameraPermissionRequired) {
        if (!getActivity().isFinishing()) {
            if (isCameraPermissionRequired || isLocationPermissionRequired) {
                PermissionDialogHelper permissionDialogHelper = new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                        .setCameraPermission(isCameraPermissionRequired)
                        .setLocationPermission(isLocationPermissionRequired)
                        .build();

                permissionDialogHelper.showPermissionAlertDialog(getContext(), message);
            }
        }
    }

    /**
     * One-argument form: no skipLocationCheck bypass, and a generic message that names no action.
     */
    private boolean checkLocationEnabled(final Context context) {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (lm != null) {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        if (gps_enabled || network_enabled) {
            return true;
        } else {

            try {
                if (!getActivity().isFinishing()) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View dialogLayout = inflater.inflate(AppResources.layout.location_info_alert, null);
                    TextView tvTitle = (TextView) dialogLayout.findViewById(AppResources.id.tvTitle);
                    TextView tvMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvMessage);
                    tvTitle.setText(AppResources.string.location_turned_off);
                    tvMessage.setText(String.format("%s", getContext().getString(AppResources.string.please_turn_on_location)));

                    TextView tvSettings = (TextView) dialogLayout.findViewById(AppResources.id.tvSettings);
                    TextView tvClose = (TextView) dialogLayout.findViewById(AppResources.id.tvClose);
                    builder1.setView(dialogLayout);
                    final AlertDialog alertDialog = builder1.create();
                    if (alertDialog != null && alertDialog.getWindow() != null) {
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        tvSettings.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(intent);
                            }
                        });
                        tvClose.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Kiosk result dialog. Last event and request both check-in: "already checked in", offering
     * check-out. Both check-out: "already checked out", offering check-in. Anything else shows
     * success. The dialog cannot be cancelled; a countdown runs, and it closes itself after 10,000
     * ms, clearing selectedUser.
     */
    private void showKioskResultDialog(Context context, boolean isCheckedIn2, boolean isLastCheckedIn, byte[] imageBytes) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogLayout = inflater.inflate(AppResources.layout.layout_kiosk_success_failure_dialog, null);
                LinearLayout llHeader = dialogLayout.findViewById(AppResources.id.llHeader);
                ImageView ivInfoIcon = dialogLayout.findViewById(AppResources.id.ivInfoIcon);
                TextView tvInfoMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvInfoMessage);
                TextView tvCheckInTime = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInTime);
                TextView tvCheckInDate = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInDate);
                TextView tvUserName = (TextView) dialogLayout.findViewById(AppResources.id.tvUserName);
                TextView tvClose = (TextView) dialogLayout.findViewById(AppResources.id.tvClose);
                TextView tvTimer = (TextView) dialogLayout.findViewById(AppResources.id.tvTimer);
                TextView tvCheckInProjectName = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInProjectName);
                TableLayout tlDialog = (TableLayout) dialogLayout.findViewById(AppResources.id.tlDialog);
                TableRow timeRow = (TableRow) dialogLayout.findViewById(AppResources.id.timeRow);
                LinearLayout llCheckInProjectName = (LinearLayout) dialogLayout.findViewById(AppResources.id.llCheckInProjectName);
                RelativeLayout relativeLayout = (RelativeLayout) dialogLayout.findViewById(AppResources.id.rlSameEvent);
                TextView tvSameLastEventMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvSameLastEventMessage);

                Button btnCheckIn = (Button) dialogLayout.findViewById(AppResources.id.btnCheckIn);
                Button btnCheckOut = (Button) dialogLayout.findViewById(AppResources.id.btnCheckOut);
                builder1.setView(dialogLayout);
                AlertDialog alertDialog = builder1.create();

                tvUserName.setText(selectedUser != null ? selectedUser.getFirstName() + " " + selectedUser.getLastName() : "");

                if (isLastCheckedIn && isCheckedIn2) {
                    llHeader.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_orange));
                    tvInfoMessage.setText(getContext().getString(AppResources.string.already_checked_in));
                    relativeLayout.setVisibility(VISIBLE);
                    tvSameLastEventMessage.setText(AppResources.string.kiosk_already_checkIn_message);
                    btnCheckIn.setVisibility(GONE);
                    btnCheckOut.setVisibility(VISIBLE);
                    timeRow.setVisibility(GONE);
                    llCheckInProjectName.setVisibility(GONE);
                } else if (!isLastCheckedIn && !isCheckedIn2) {
                    llHeader.setBackground(getContext().getResources().getDrawable(AppResources.drawable.rect_bg_orange));
                    tvInfoMessage.setText(getContext().getString(AppResources.string.already_checked_out));
                    relativeLayout.setVisibility(VISIBLE);
                    tvSameLastEventMessage.setText(AppResources.string.kiosk_already_checkOut_message);
                    btnCheckIn.setVisibility(VISIBLE);
                    btnCheckOut.setVisibility(GONE);
                    timeRow.setVisibility(GONE);
                    llCheckInProjectName.setVisibility(GONE);
                } else { //show a success popup
                    tlDialog.setVisibility(VISIBLE);
                    relativeLayout.setVisibility(GONE);
                    if (isCheckedIn2) {
                        tvInfoMessage.setText(getContext().getString(AppResources.string.you_are_checked_in));
                    } else {
                        tvInfoMessage.setText(getContext().getString(AppResources.string.you_are_checked_out));
                    }
                    tvCheckInTime.setText(TimeUtils.getCurrentTimeInString(Calendar.getInstance().getTime()) + ", " + TimeUtils.getCurrentDateInStringWithSpaces(Calendar.getInstance().getTime()));
                    tlDialog.setVisibility(VISIBLE);
                    if (currentUser != null && currentUser.getDepartment() != null && !currentUser.getDepartment().isEmpty()) {
                        llCheckInProjectName.setVisibility(VISIBLE);
                        tvCheckInProjectName.setText(currentUser.getDepartment());
                    }
                }

                if (alertDialog != null && alertDialog.getWindow() != null) {
                    alertDialog.setCancelable(false);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    btnCheckIn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callCheckIn(imageBytes);
                            alertDialog.dismiss();
                        }
                    });
                    btnCheckOut.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callCheckOut(imageBytes);
                            alertDialog.dismiss();

                        }
                    });

                    tvClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AttendanceView.setSelectedUser(AttendanceView.this, null);
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    int secs = 11;
                    long millis = secs * 1000;
                    countDownTimer = new MyCountDownTimer(millis, 1000, tvTimer);
                    countDownTimer.start();

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AttendanceView view = AttendanceView.this;
                            AttendanceView.setFacialFailed(view, false);
                            CountDownTimer timer = AttendanceView.getCountDownTimer(view);
                            if (timer != null) {
                                timer.cancel();
                            }
                            // On dismiss the facial flag and the countdown reset. Then the beacon
                            // state refreshes if preferences have loaded; otherwise, after a multi
                            // check-in check-out, the cache listener is attached again.
                            if (AttendanceView.isPreferencesLoaded(view)) {
                                AttendanceView.refreshCheckInState(view);
                            } else if (AttendanceView.isBluetoothStarted(view) && !isCheckedIn2) {
                                User user = AttendanceView.getCurrentUser(view);
                                if (user != null) {
                                    AttendanceView.attachCacheListener(view, user);
                                }
                            }
                        }
                    });

                    // auto dismiss alertdialog in 10s
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Dialog dialog = alertDialog;
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                AttendanceView.setSelectedUser(AttendanceView.this, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 10000);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Result popup. The department row shows only when isKiosk is set and the user has a
     * department. Dismissal follows the same refresh rule as the kiosk dialog.
     */
    private void showCheckInResultDialog(Context context, boolean isCheckedIn) {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogLayout = inflater.inflate(AppResources.layout.checkin_checkout_success_popup, null);
                TextView tvInfoMessage = (TextView) dialogLayout.findViewById(AppResources.id.tvInfoMessage);
                TextView tvCheckInTime = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInTime);
                TextView tvCheckInDate = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInDate);
                TextView tvClose = (TextView) dialogLayout.findViewById(AppResources.id.tvClose);
                TextView tvCheckInProjectName = (TextView) dialogLayout.findViewById(AppResources.id.tvCheckInProjectName);
                LinearLayout llDepartment = (LinearLayout) dialogLayout.findViewById(AppResources.id.llDepartment);

                if (isKiosk) {
                    if (currentUser != null && currentUser.getDepartment() != null && !currentUser.getDepartment().isEmpty()) {
                        llDepartment.setVisibility(VISIBLE);
                        tvCheckInProjectName.setText(currentUser.getDepartment());
                    }

                }
                if (isCheckedIn) {
                    tvInfoMessage.setText(getContext().getString(AppResources.string.you_are_checked_in));
                } else {
                    tvInfoMessage.setText(getContext().getString(AppResources.string.you_are_checked_out));
                }
                tvCheckInTime.setText(TimeUtils.getCurrentTimeInString(Calendar.getInstance().getTime()));
                tvCheckInDate.setText(TimeUtils.getCurrentDateInStringWithSpaces(Calendar.getInstance().getTime()));

                builder1.setView(dialogLayout);
                AlertDialog alertDialog = builder1.create();
                if (alertDialog != null && alertDialog.getWindow() != null) {
                    alertDialog.setCancelable(true);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    tvClose.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                        }
                    });

                    alertDialog.show();

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AttendanceView view = AttendanceView.this;
                            if (AttendanceView.isPreferencesLoaded(view)) {
                                AttendanceView.refreshCheckInState(view);
                            } else if (AttendanceView.isBluetoothStarted(view) && !isCheckedIn) {
                                User user = AttendanceView.getCurrentUser(view);
                                if (user != null) {
                                    AttendanceView.attachCacheListener(view, user);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * "Try again" re-enables check-in. "Check in anyway" sends a check-in at fixed coordinates,
     * marked online, and shows a notice.
     */
    private void showCheckInLocationFailDialog(byte[] imageBytes, Context context) {
        try {
            if (!getActivity().isFinishing()) {
                new AlertDialog.Builder(context)
                        .setTitle(AppResources.string.location_fail_alert_title)
                        .setMessage(AppResources.string.location_fail_alert_msg)
                        .setPositiveButton(AppResources.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AttendanceView.clearCheckInState(AttendanceView.this);
                            }
                        })
                        .setNegativeButton(AppResources.string.checkin_anyway, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Location mockLocation = new Location("CustomLocation");
                                mockLocation.setLatitude(66.5295485);
                                mockLocation.setLongitude(25.8390469);
                                AttendanceView.handleCheckInLocation(AttendanceView.this, mockLocation, imageBytes, true);
                                AttendanceView view = AttendanceView.this;
                                AttendanceView.showErrorMessage(view, view.getContext().getString(AppResources.string.checkedin_with_random_location));
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Check-out counterpart, with the same fixed coordinates and an equivalent notice.
     */
    private void showCheckOutLocationFailDialog(Context context, byte[] imageBytes) {
        try {
            if (!getActivity().isFinishing()) {
                new AlertDialog.Builder(context)
                        .setTitle(AppResources.string.location_fail_alert_title)
                        .setMessage(AppResources.string.location_fail_alert_msg)
                        .setPositiveButton(AppResources.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AttendanceView.clearCheckOutState(AttendanceView.this);
                            }
                        })
                        .setNegativeButton(AppResources.string.checkout_anyway, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Location mockLocation = new Location("CustomLocation");
                                mockLocation.setLatitude(66.5295485);
                                mockLocation.setLongitude(25.8390469);
                                AttendanceView.handleLocationUpdate(AttendanceView.this, mockLocation, true, imageBytes);
                                AttendanceView view = AttendanceView.this;
                                AttendanceView.showErrorMessage(view, view.getContext().getString(AppResources.string.checked_out_with_random_location));
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
        }
    }

    private interface MSNAVCONSTANTS {
    }

    /**
     * Result of uploading a face image; FacialUploadCallback implements it.
     */
    public interface FacialRecognitionImageUploadCallback {
        void onImageUploaded(String url);
        void onImageUploadFailed();
    }

    private LinearLayout llViewHistory;
    private boolean facialRecognitionEnabled;
    private ImageView ivProfile;
    private LinearLayout llCheckIn;
    private LinearLayout llCheckOut;
    private boolean skipAttemptLimit;
    private TextView tvStatus;
    private TextView tvLastEvent;
    private Button btnCheckOut;
    private Button btnViewHistory;
    private TextView tvCheckInTime;
    private TextView tvCheckOutTime;
    private LinearLayout llButtons;
    private LinearLayout llProjects;
    private LinearLayout llKiosk;
    private RelativeLayout rlRoot;
    private LinearLayout llBeacons;
    private boolean isLocationRequested = false;

    /**
     * Needs the SDK's launcher class to build the notification; without it a log line is written
     * and nothing shows.
     */
    private void showCheckedOutNotification(Context context,String projectName){

        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null){
            Log.e("AttendanceView", "No launcher activity class provided");
            return;
        }

        String title = getContext().getString(AppResources.string.loc_switched_off);

        String content = getContext().getString(AppResources.string.checked_out_from_prj_label) + " "+projectName;

        NotificationUtils.getInstance().showNotification(context,
                KnowNuggetsSDK.getInstance().getLauncherClass(),
                title,
                content);

    }

    /**
     * One-shot service-order reads. Each adds a listener and removes it on the first answer. Data
     * that arrives after the token was cancelled resolves the task as cancelled, and a database
     * cancel does the same.
     */
    public static class MsNavFbHelper {

        public static Task<ArrayList<ServiceCode>> getServiceCodes(Context context, String msId, boolean useKiosk,@Nullable CancellationToken ct) {

            TaskCompletionSource<ArrayList<ServiceCode>> tcs = new TaskCompletionSource<>();
            String org = DataUtils.getOrganization(context);
            ArrayList<ServiceCode> serviceCodes = new ArrayList<>();
            // Kiosk reads come from serviceOrderKiosk and all others from serviceOrders, under the
            // organization's config node.
            DatabaseReference fireRef = Helper.clientOrgRef(context).child(org)
                    .child("config").child(useKiosk?"serviceOrderKiosk":"serviceOrders").child("serviceCodes").child(msId);

            fireRef.keepSynced(true);

            fireRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    fireRef.removeEventListener(this);
                    if (ct != null && ct.isCancellationRequested()) {
                        tcs.setCancelled();
                    } else {
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                try {
                                    ServiceCode sc = ds.getValue(ServiceCode.class);
                                    serviceCodes.add(sc);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        tcs.setResult(serviceCodes);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    tcs.setCancelled();
                }
            });

            return tcs.getTask();
        }

        /**
         * Each order takes its snapshot key as its own key. loadOptions sorts the orders by
         * createdAt afterwards.
         */
        public static Task<ArrayList<ServiceOrders>> getServiceOrders(Context context, boolean useKiosk,@Nullable CancellationToken ct) {

            TaskCompletionSource<ArrayList<ServiceOrders>> tcs = new TaskCompletionSource<>();
            ArrayList<ServiceOrders> sOrders = new ArrayList<>();
            String org = DataUtils.getOrganization(context);

            Query fireQuery = Helper.clientOrgRef(context).child(org)
                    .child("config").child(useKiosk?"serviceOrderKiosk":"serviceOrders").child("activeOrders");
            fireQuery.orderByChild("createdAt");
            fireQuery.keepSynced(true);

            fireQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    fireQuery.removeEventListener(this);
                    if (ct != null && ct.isCancellationRequested()) {
                        tcs.setCancelled();
                    } else {
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                try {
                                    ServiceOrders sOrder = ds.getValue(ServiceOrders.class);
                                    if (sOrder != null) {
                                        sOrder.setKey(ds.getKey());
                                        sOrders.add(sOrder);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        tcs.setResult(sOrders);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    tcs.setCancelled();
                }
            });

            return tcs.getTask();
        }

    }
    private long lastClickTime = 0L;
    private String selectedProjectId = "";
    private boolean qrScanRequested = false;

    /**
     * Keeps the user id, image and direction of its own request, so a later change to selectedUser
     * does not affect it.
     */
    private class FacialUploadCallback implements FacialRecognitionImageUploadCallback {
        private String userIdSnapshot;
        private byte[] imageSnapshot;
        private boolean isCheckInSnapshot;

        public FacialUploadCallback(String userId, byte[] image, boolean isCheckIn) {
            this.userIdSnapshot = userId;
            this.imageSnapshot = image;
            this.isCheckInSnapshot = isCheckIn;
        }

        @Override
        public void onImageUploaded(String userGivenUrl) {
            Log.d("upload", "onImageUploaded: " + userGivenUrl);

            hideLoading(AttendanceView.this);

            FacialRecognitionHelper.Companion.removeFacialRecognitionListener();
            FacialRecognitionHelper.Companion.requestFacialRecognition(userGivenUrl, userIdSnapshot, new FacialRecognitionCallback() {
                @Override
                public void onSuccess(HashMap<?, ?> response) {
                    Log.d("facialRecognition", response.toString());
                    // Setting the flag before handling lets the next callCheckIn or callCheckOut
                    // skip another verification.
                    isFacialFailed = true;
                    handleFacialResponse((HashMap<String, Object>) response, imageSnapshot, isCheckInSnapshot);
                }

                @Override
                public void onFailed() {
                    hideProgressView(AttendanceView.this);
                    showErrorMessage(AttendanceView.this, getContext().getString(AppResources.string.something_went_wrong));
                }
            }, getContext());
        }

        @Override
        public void onImageUploadFailed() {
            Log.d("upload", "onImageUploadFailed");
            hideProgressView(AttendanceView.this);
            FacialRecognitionHelper.Companion.removeFacialRecognitionListener();
            showErrorMessage(AttendanceView.this, getContext().getString(AppResources.string.something_went_wrong));
        }
    }

    private void showProgressDialog(int messageResId) {
        try {
            if (!getActivity().isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                }
                progressDialog.setMessage(getContext().getString(messageResId));
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the llProgress overlay at 0.9 alpha and posts a timeout. When it fires, the timeout
     * removes the upload and recognition listeners, hides the overlay and shows the message.
     */
    private void showProgressWithTimeout(String message, long timeoutMillis) {
        progressHandler = new Handler();
        elapsedTimeRunnable = new Runnable() {
            @Override
            public void run() {
                NormalAttendanceHelper.removeUploadImageForFacialRecognition();
                FacialRecognitionHelper.Companion.removeFacialRecognitionListener();
                hideProgressView(AttendanceView.this);
                showErrorMessage(AttendanceView.this, message);
            }
        };
        // Start the timer
        progressHandler.postDelayed(elapsedTimeRunnable, timeoutMillis);

        findViewById(AppResources.id.llProgress).setVisibility(VISIBLE);
        TextView tvProgress = findViewById(AppResources.id.tvProgress);
        if(tvProgress!=null){
            tvProgress.setText(AppResources.string.please_wait);
        }
        findViewById(AppResources.id.llProgress).setAlpha(0.9f);
    }

    /**
     * 20,000 ms timeout. In kiosk mode the id is the selected user's, otherwise the current
     * user's; prefs must already be loaded.
     */
    private void uploadFacialImage(byte[] image, boolean isCheckIn) {
        showProgressWithTimeout( getContext().getString(AppResources.string.check_internet_connection), 20000);
        String userId = null;
        if(isKioskMode || prefs.getIsKiosk()){
            userId = (selectedUser != null)?selectedUser.getKey():null;
        }else{
            userId = (currentUser != null)?currentUser.getKey():null;
        }

        FacialUploadCallback callback = new FacialUploadCallback(userId, image, isCheckIn);
        NormalAttendanceHelper.uploadImageForFacialRecognition(getContext(), image, currentUser,callback);
    }

    /**
     * Reads status (a Boolean, else false), userId (the selected user's key when empty or absent)
     * and code (a Long, else 0). In kiosk mode with a user id, that user is fetched first. Success
     * then proceeds with attendance and failure offers a retry. Example: non-kiosk with status
     * true calls callCheckIn again, which now skips verification.
     */
    private void handleFacialResponse(HashMap<String, Object> response, byte[] image, boolean isCheckIn) {
        if (response != null) {
            boolean status;
            String message = null;
            String userId = null;

            if (response.containsKey("status") && response.get("status") instanceof Boolean) {
                status = (boolean) response.get("status");
            } else {
                status = false;
            }
            if (response.containsKey("message") && response.get("message") instanceof String) {
                message = (String) response.get("message");
            }

            if (response.containsKey("userId") && response.get("userId") instanceof String) {
                userId = (String) response.get("userId");
                if(userId.isEmpty() && selectedUser!=null){
                    userId = selectedUser.getKey();
                }
            }else{
                userId = (selectedUser!=null)? selectedUser.getKey():"";
            }

            // Code 404 selects the "check with manager" message in the retry dialog.
            long code = (response.containsKey("code") && response.get("code") instanceof Long)
                    ? (long) response.get("code") : 0L;

            if(isKioskMode && userId!=null && !userId.isEmpty()){
                Helper.getUser(getContext(),userId).continueWith(new Continuation<User, Object>() {
                    @Override
                    public Object then(Task<User> task) throws Exception {
                        if(task.getResult()!=null){
                            selectedUser = task.getResult();
                        }
                        if (status) {
                            isFacialFailed = false;
                            proceedKioskAttendance(getContext(), isCheckIn);
                        } else {
                            showFacialRetryDialog(image, isCheckIn, code, false);
                        }
                        return null;
                    }
                });
            }else{
                if(isKioskMode){
                    if (status) {
                        isFacialFailed = false;
                        proceedKioskAttendance(getContext(),isCheckIn);
                    } else {
                        showFacialRetryDialog(image, isCheckIn, code, false);
                    }
                }else {
                    if (status) {
                        if (isCheckIn) {
                            callCheckIn(image);
                        } else {
                            callCheckOut(image);
                        }
                    } else {
                        showFacialRetryDialog(image, isCheckIn, code, false);
                    }

                }
            }

        }
    }

    /**
     * showThirdBtn is true on each direction's first failure, or always with skipAttemptLimit. The
     * counter then moves from 0 to 1, so later failures pass false until a listener resets it.
     */
    private void showFacialRetryDialog(byte[] image, boolean isCheckIn, long code, boolean isLocationIssue) {
        int titleResId = AppResources.string.facial_one_on_one_fail_title;
        int msgResId = code== 404?AppResources.string.check_with_manager:AppResources.string.take_clear_picture;
        int okBtnResId;
        boolean showThirdBtn;

        if (isCheckIn) {
            okBtnResId = AppResources.string.checkin_anyway;
            if (skipAttemptLimit) {
                showThirdBtn = true;
            } else {
                // Show checkInAnyway only if not attempted yet
                if (checkInAttempts == 0) {
                    showThirdBtn = true;
                    checkInAttempts++;
                } else {
                    showThirdBtn = false;
                }
            }
        } else {
            okBtnResId = AppResources.string.checkout_anyway;
            if (skipAttemptLimit) {
                showThirdBtn = true;
            } else {
                // Show checkOutAnyway only if not attempted yet
                if (checkOutAttempts == 0) {
                    showThirdBtn = true;
                    checkOutAttempts++;
                } else {
                    showThirdBtn = false;
                }
            }
        }

        AlertDialogHelper.showTitleMessageDialogForm(getContext(), AppResources.string.try_again, false, okBtnResId, showThirdBtn, AppResources.string.cancel, false,
                titleResId, msgResId, true, false, new AlertDialogHelper.OKCancelThirdBtnListener() {
                    @Override
                    public void onFirstBtnClicked() {
                        setFacialFailed(AttendanceView.this,false);
                        if (isCheckIn) {
                            hideLoading(AttendanceView.this);
                        } else {
                            accessHideProgressView(AttendanceView.this);
                        }
                    }

                    @Override
                    public void onSecondBtnClicked() {
                        // The override marks extraMap and reruns the event. isFacialFailed is
                        // still true from the response, so no new verification runs.
                        HashMap extraMap = getExtraMap(AttendanceView.this);
                        if (extraMap != null) {
                            extraMap.put("facialOverride", true);
                        }

                        if (isCheckIn) {
                            callCheckIn(image);
                            setCheckInAttempts(AttendanceView.this, 0);
                        } else {
                            callCheckOut(image);
                            setCheckOutAttempts(AttendanceView.this, 0);
                        }
                    }

                    @Override
                    public void onThirdBtnClicked() {
                        setFacialFailed(AttendanceView.this,false);
                        setSelectedUser(AttendanceView.this, null);
                        setCheckOutAttempts(AttendanceView.this, 0);
                        setCheckInAttempts(AttendanceView.this, 0);
                    }
                }, isLocationIssue || isKiosk);
    }

    /**
     * Maps a kiosk request. A check-out when already checked in, and a check-in when not checked
     * in, show the result dialog. The other two combinations run the event directly.
     */
    private void dispatchAttendanceAction(boolean isCheckOut, boolean isAlreadyCheckedIn, byte[] image) {
        if (isCheckOut) {
            if (isAlreadyCheckedIn) {
                showKioskResultDialog(getContext(), true, true, image);
            } else {
                callCheckOut(image);
            }
        } else {
            if (isAlreadyCheckedIn) {
                callCheckIn(image);
            } else {
                showKioskResultDialog(getContext(), false, false, image);
            }
        }
    }

    @Override
    public void showCheckOutButton() {

    }

    @Override
    public void showCheckInButton() {

    }

    @Override
    public void checkedInMulti() {

    }

    @Override
    public void checkedOutMulti() {

    }

    @Override
    public void failedToScan() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckOutImageEvents(CheckOutImageEvent event) {
    }

    @Override
    public void requestPermission() {

    }

    /**
     * QR check. The code is Base64-decoded and split on dots into location id, time and hash. The
     * hash must equal Md5UtilsKt's md5 of "id-time-secret" with the stored secret, and the time
     * must lie within 60 s. A valid scan adds the data to extraMap and runs performCheckIn or
     * checkOutNow according to the policy.
     */
    private void handleScannedQr(QRScannedEvent event) throws NoSuchAlgorithmException {
        String resolvedQrString = event.getScannedQrString();
        if (resolvedQrString != null && !resolvedQrString.isEmpty()) {
            Log.d("resolvedQrString",resolvedQrString);

            String base64Decoded = "";
            try {
                base64Decoded = new String(PrefBase.fromBase64(resolvedQrString));
            } catch(Exception e) {

            }

            Log.d("resolvedQrString", base64Decoded);

            // Failed decoding leaves an empty string, which splits into one part and so shows
            // "WQ".
            String[]     hashParts = base64Decoded.split("\\.");
            if (hashParts.length == 3) {
                String locId = hashParts[0];
                String timeString = hashParts[1];
                String hashString = hashParts[2];
                String secret = SharePrefUtils.getString(getContext(), "KN_PREFS", "kn_qr_secret_key", "");

                String hashKey = locId + "-" + timeString + "-" + secret;

                String resultHash = Md5UtilsKt.Companion.md5(hashKey);

                Date currentTime = new Date();
                long dataTime = 0;
                try {
                    // A time that cannot be parsed stays 0, which lies outside the window.
                    dataTime = Long.parseLong(timeString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isWithinQrWindow(dataTime) && resultHash.equals(hashString)) {

                    HashMap qrAttendanceObj = new HashMap();

                    qrAttendanceObj.put("locationId", locId);
                    qrAttendanceObj.put("hashString", hashString);
                    qrAttendanceObj.put("timestamp", timeString);

                    extraMap.put("qrAttendanceObj", qrAttendanceObj);

                    if(event.isCheckIn()){
                        if(attendanceInQrConfig != null &&
                                (attendanceInQrConfig.equals("strict")
                                        || attendanceInQrConfig.equals("general"))){
                            performCheckIn();
                        }
                    }else{
                        if(attendanceOutQrConfig != null &&
                                (attendanceOutQrConfig.equals("strict")
                                        || attendanceOutQrConfig.equals("general"))){
                            checkOutNow();
                        }
                    }
                } else {
                    // An expired time shows "QE" and a hash mismatch "HM"; a scan that fails both
                    // shows "QE".
                    if(!isWithinQrWindow(dataTime)){
                        showQrResultDialog(getContext().getString(AppResources.string.qr_code_expired), getContext().getString(AppResources.string.qr_code_expired_message),"QE",event);
                    } else if(!resultHash.equals(hashString)){
                        showQrResultDialog(getContext().getString(AppResources.string.invalid_qr), getContext().getString(AppResources.string.invalid_qr_message),"HM",event);
                    } else{
                        showQrResultDialog(getContext().getString(AppResources.string.invalid_qr), getContext().getString(AppResources.string.invalid_qr_message),"WQ",event);
                    }
                }

                Log.d("hashKey", "ResultHash" + resultHash);
                Log.d("hashKey", "Received" + hashString);
            } else {
                showQrResultDialog(getContext().getString(AppResources.string.invalid_qr), getContext().getString(AppResources.string.invalid_qr_message),"WQ",event);
            }

        } else {
            showQrResultDialog(getContext().getString(AppResources.string.invalid_qr), getContext().getString(AppResources.string.invalid_qr_message),"EIQ",event);
        }
    }

    private void showQrResultDialog(String titleMessage ,String messageBody, String errorCode, QRScannedEvent event) {
        AlertDialogHelper.showTitleMessageDialog(getContext(),
                titleMessage,
                messageBody + "\n" + "Code:" + errorCode,
                true,
                getContext().getString(AppResources.string.ok), getContext().getString(AppResources.string.retry), false,
                new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                    }

                    @Override
                    public void onCancelClicked() {
                        if(event.isCheckIn()){
                            setAutoCheckIn(AttendanceView.this,true);
                        }else{
                            setAutoCheckIn(AttendanceView.this,false);
                        }
                    }

                });
    }

    /**
     * Open window of 60,000 ms on each side. At 1,000,000 ms, a stamp of 970,000 passes and one of
     * 1,070,000 fails.
     */
    private boolean isWithinQrWindow(long dataTime) {

        Date currentTime = new Date();

        double currentTimeInMilli = currentTime.getTime();
        long time = 60 * 1000;

        if (currentTimeInMilli > Math.floor(dataTime - time) && currentTimeInMilli < Math.ceil(dataTime + time)) {
            return true;
        }
        return false;
    }

    /**
     * Parses the scanner's JSON. "know_location_name" must be a non-empty string, otherwise the
     * invalid-QR dialog shows. A valid scan keeps the map and runs validateCheckIn.
     */
    private void handleQrIntent(Intent qrIntent) {
        try {
            Log.d("attendancedata", "" + qrIntent.getStringExtra("qrDecodedValue"));
            String jsonString = qrIntent.getStringExtra("qrDecodedValue");
            HashMap qrAttendanceObj = GsonWrapper.newInstance().fromJson(jsonString, HashMap.class);

            emptyString = (String) qrAttendanceObj.get("know_location_name");

            if (emptyString == null) {
                AlertDialogHelper.showTitleMessageDialog(getContext(),
                        "Invalid QR Code",
                        "This QR cannot be used to check-in. Please contact your organization administrator.",
                        false,
                        getContext().getString(AppResources.string.ok),
                        getContext().getString(AppResources.string.cancel),
                        false,
                        null);
            } else if (emptyString.isEmpty()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(),
                        "Invalid QR Code",
                        "This QR cannot be used to check-in. Please contact your organization administrator.",
                        false,
                        getContext().getString(AppResources.string.ok),
                        getContext().getString(AppResources.string.cancel),
                        false,
                        null);
            } else {
                emptyObject = qrAttendanceObj;
                validateCheckIn();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialogHelper.showTitleMessageDialog(getContext(),
                    "Invalid QR Code",
                    "This QR cannot be used to check-in. Please contact your organization administrator.",
                    false,
                    getContext().getString(AppResources.string.ok),
                    getContext().getString(AppResources.string.cancel),
                    false,
                    null);
        }
    }

    /**
     * Reads the user's latest event. A checkIn event stores its key and project and resolves true;
     * any other event resolves false. The listener is removed only when data arrived.
     */
    private Task<Boolean> loadLastAttendanceEvent(User passedUser) {
        TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();

        Query query = Helper.clientOrgRef(getContext())
                .child(passedUser.getOrganization())
                .child("attendanceEvents")
                .child(passedUser.getKey())
                .orderByChild("createdAt")
                .limitToLast(1);
        query.keepSynced(true);

        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    query.removeEventListener(this);

                    for (DataSnapshot snapShot : dataSnapshot.getChildren()) {
                        AttendanceEvent ae = snapShot.getValue(AttendanceEvent.class);

                        if (ae != null) {
                            if (ae.getEvent().equals("checkIn")) {
                                setCheckOutKey(AttendanceView.this, snapShot.getKey());
                                setLastEventProject(AttendanceView.this, ae.getProject());
                                tcs.setResult(true);
                            } else {
                                tcs.setResult(false);
                            }
                        } else {
                            tcs.setResult(false);
                        }
                    }
                } else {
                    tcs.setResult(false);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return tcs.getTask();
    }

    // Helpers the listeners and flows above call by these names.

    private void init(Context context, AttributeSet attrs) {
        initView(context, attrs);
    }

    private void setupViews() {
        setupListeners();
    }

    /**
     * Caches the current user's department, which performCheckOut and showAttendanceEvent read.
     */
    private void bindUserDetails() {
        if (currentUser != null) {
            departmentName = currentUser.getDepartment();
        }
    }

    private void initProjectSelection() {
        selectProjectRow.setVisibility(projectsEnabled ? VISIBLE : GONE);
    }

    private void initTurboField() {
        turboLayout.setVisibility(hasExtraFields ? VISIBLE : GONE);
    }

    private void initDepartment() {
        departmentNameText.setText(departmentName == null || departmentName.isEmpty() ? "---" : departmentName);
    }

    private void resetViews() {
        resetSelections();
    }

    private void resetCheckInFields() {
        selected_type = null;
        selectedProject = null;
    }

    private void resetServiceFields() {
        serviceOrders = null;
        serviceCode = null;
        checkOutPlace = null;
    }

    private void resetProjectSelection() {
        resetTypeSelection();
    }

    private void resetField(String type) {
        resetFieldsForType(type);
    }

    private void showNoticeText(String type) {
        resetFieldsForType(type);
    }

    private void updateSelection(String type) {
        resetFieldsForType(type);
    }

    private void refreshView() {
        resetView();
    }

    private void updateCheckState(boolean checkIn) {
        toggleAddAnother(checkIn);
    }

    private void resetState() {
        resetSelections();
    }

    private void updateUi() {
        updateLayoutVisibility();
    }

    private Task createAttendanceTask(boolean fromPreferences) {
        return fetchProjects(fromPreferences);
    }

    private void updateKioskView() {
        departmentNameText.setText(kioskUserDepartment == null || kioskUserDepartment.isEmpty() ? "---" : kioskUserDepartment);
    }

    private void showKioskProgress() {
        showInfoLayout();
    }

    private void stopAttendanceFetch() {
        if (kioskLastEventQuery != null) {
            kioskLastEventQuery.removeEventListener(attendanceHistoryListener);
        }
    }

    private void stopServerWait() {
        hideLoadingLayout();
    }

    private void hideProgress() {
        hideLoadingLayout();
    }

    /**
     * Shows the retry layout together with a toast.
     */
    private void showErrorMessage(String message) {
        showContentLayout();
        showToast(message);
    }

    private void updateQrMessageLayout() {
        // tv_qr_location shows the QR location name taken from the last scanned check-in QR.
        qrLocationText.setText(emptyString);
        qrLocationText.setVisibility(emptyString != null && !emptyString.isEmpty() ? VISIBLE : GONE);
    }

    private void bindCheckedInEvent(AttendanceEvent event) {
        setNotesInNotesInputField(event);
        setSpecialFieldInputField(event);
        setNormalAttendanceCheckInTime(event);
        setTurboAttendanceCheckIn(event);
    }

    private void setCheckedIn(boolean checkedIn) {
        isCheckedIn = checkedIn;
    }

    private void handleQrResult(Intent intent) {
        handleQrIntent(intent);
    }

    private void showUser(User user, TextView view) {
        onUserSelected(user, view);
    }

    private void retryCheckIn() {
        attemptCheckInOrOut(true);
    }

    private void retryCheckOut() {
        clearDialog();
    }

    private void verifyFace(byte[] imageBytes, boolean isCheckIn) {
        uploadFacialImage(imageBytes, isCheckIn);
    }

    private void doCheckIn(byte[] imageBytes) {
        checkInWithPhoto(imageBytes);
    }

    private void doCheckOut(byte[] imageBytes) {
        startCheckOut(imageBytes);
    }

    private void checkInWithLocation(Location location, byte[] imageBytes, boolean online) {
        performFinalCheckIn(location, imageBytes, online);
    }

    private void checkOutWithLocation(Location location, boolean isCheckedIn, byte[] imageBytes) {
        processLocation(location, isCheckedIn, imageBytes);
    }

    private void showCheckInProgress(int messageResId) {
        showProgressDialog(messageResId);
    }

    private void showCheckOutProgress(int messageResId) {
        showProgressDialog(messageResId);
    }

    private void showCheckingOutMessage(int messageResId) {
        showLoadingDialog(messageResId);
    }

    private void showCheckOutMessage(String message) {
        showToast(message);
    }

    /**
     * Detaches every database listener this view adds, including the assigned-projects one.
     */
    private void removeAttendanceListeners() {
        detachFieldListener();
        detachDataListener();
        detachGroupListener();
        detachSecondaryListener();
        if (assignedProjectsRef != null) {
            assignedProjectsRef.removeEventListener(usersPresenceListener);
        }
    }

    /**
     * Unlike stopTimer, this leaves the timer text as it is.
     */
    private void stopElapsedTimer() {
        isTimerRunning = false;
        if (handler != null) {
            handler.removeCallbacks(elapsedTimeTask);
        }
    }

    private void scheduleRefresh() {
        startElapsedTimer();
    }

    private void stopBeaconScanning() {
        BeaconApiHelper.Companion.getInstance().stopBeaconScanning(getContext());
    }

    private void startBeaconScanning() {
        startBeaconScan();
    }

    private void dismissProgressDialogs() {
        dismissProgressDialog();
        dismissLoadingDialog();
        if (checkInProgress != null) {
            checkInProgress.dismiss();
        }
    }

    private void dismissDialogs() {
        dismissProgressDialog();
        dismissLoadingDialog();
    }

    private void requestMissingPermissions() {
        if (permCallbacks != null) {
            permCallbacks.requestLocCamPerm();
        }
    }

    private void selectProject() {
        loadProjectsThrottled();
    }

    private void runCheckAction(boolean isCheckIn) {
        handleCheckClick(isCheckIn);
    }

    private void showAutoCheckoutAlert(String title, String message, boolean clockOut) {
        showAutoCheckAlert(title, message, clockOut);
    }

    private void showInfoAlert(String title, String message, boolean clockOut) {
        showAutoCheckAlert(title, message, clockOut);
    }

    private void showAlert(String title, String message) {
        showSimpleAlert(title, message);
    }

    private void showSuccessDialog(String infoMessage, String projectName, String department, String checkInDate) {
        showCheckInSuccessDialog(infoMessage, projectName, department, checkInDate);
    }

    private void hideSpecialFieldAndAddAnother() {
        dismissSpecialField();
    }

    private void hidePermissionLayout() {
        if (permissionLayout != null) {
            permissionLayout.setVisibility(GONE);
        }
    }

    /**
     * Hides lastCheckInProgress.
     */
    private void clearPendingState() {
        hideInfoLayout();
    }

    private void proceedWithSelfie(boolean isCheckIn) {
        checkPermissionsAndNotify(isCheckIn);
    }

    /**
     * The recognised kiosk user checks in or out by location; the selfie served recognition only.
     */
    private void proceedKioskAttendance(Context context, boolean isCheckIn) {
        if (isCheckIn) {
            checkIn(true, 0L, new byte[0]);
        } else {
            checkOut(true, new byte[0]);
        }
    }

    private boolean isLocationServiceEnabled(Context context, boolean isCheckIn) {
        return checkLocationEnabled(context, isCheckIn);
    }

    private void refreshCheckOutState() {
        dismissProgressDialog();
        enableCheckOut();
    }

    private void resetEventState() {
        isCheckedIn = false;
        checkInEventKey = null;
    }

    private void showPendingCheckIn() {
        showCheckedOutState();
    }

    private void showMessage(boolean isBluetoothStarted, String message) {
        resetAfterCheckOut(isBluetoothStarted, message);
    }

    /**
     * Set by validateCheckIn when "add another" left text in the special field.
     */
    private boolean isCheckOutPending() {
        return checkOutPending;
    }

    private ServiceOrders getServiceOrders() {
        return serviceOrders;
    }

    private void setServiceOrders(ServiceOrders serviceOrders) {
        this.serviceOrders = serviceOrders;
    }

    private ServiceCode getServiceCode() {
        return serviceCode;
    }

    private void setServiceCode(ServiceCode serviceCode) {
        this.serviceCode = serviceCode;
    }

    /**
     * Stores the chosen turbo charger in checkOutPlace, which check-in sends.
     */
    private void setQrLocation(String turboCharger) {
        checkOutPlace = turboCharger;
    }

    /**
     * Text getters that showSelectionDialog uses for the order, SVC and turbo labels.
     */
    private TextView getStatusText() {
        return orderNumberText;
    }

    private TextView getSecondaryText() {
        return selectSvcText;
    }

    private TextView getDetailText() {
        return selectTurboText;
    }

    private void handleUserEvent(String queryEvent, User user) {
        listenCachedEvent(queryEvent, user);
    }

    // Static accessors the listeners, handlers and callback classes use to reach this view's state.

    static HashMap getExtraMap(AttendanceView view) {
        return view.extraMap;
    }

    static CancellationTokenSource getCancellationSource(AttendanceView view) {
        return view.cancellationSource;
    }

    static Query getAccuracyQuery(AttendanceView view) {
        return view.accuracyQuery;
    }

    static LinearLayout getProgressLayout(AttendanceView view) {
        return view.progressLayout;
    }

    static MyCountDownTimer getCountDownTimer(AttendanceView view) {
        return view.countDownTimer;
    }

    static User getCurrentUser(AttendanceView view) {
        return view.currentUser;
    }

    private User getCurrentUser() {
        return currentUser;
    }

    static TextView getSubtitleText(AttendanceView view) {
        return view.subtitleText;
    }

    static TextView getTitleText(AttendanceView view) {
        return view.titleText;
    }

    static List getUserList(AttendanceView view) {
        return view.userList;
    }

    static BluetoothAdapter getBluetoothAdapter(AttendanceView view) {
        return view.bluetoothAdapter;
    }

    static String getCheckInEventKey(AttendanceView view) {
        return view.checkInEventKey;
    }

    static void setCheckInEventKey(AttendanceView view, String key) {
        view.checkInEventKey = key;
    }

    static boolean isBluetoothStarted(AttendanceView view) {
        return view.bluetoothStarted;
    }

    static boolean isLocationRequired(AttendanceView view) {
        return view.isLocationRequired;
    }

    static boolean isOutsideRange(AttendanceView view) {
        return view.isOutsideRange;
    }

    static boolean isOfflineMode(AttendanceView view) {
        return view.isOfflineMode;
    }

    static void setOfflineMode(AttendanceView view, boolean offlineMode) {
        view.isOfflineMode = offlineMode;
    }

    static void setCheckOutMode(AttendanceView view, boolean checkOutMode) {
        view.checkOutMode = checkOutMode;
    }

    static void setPendingBeacon(AttendanceView view, KBeacon beacon) {
        view.pendingBeacon = beacon;
    }

    static void setProjectsLoaded(AttendanceView view, boolean loaded) {
        view.projectsLoaded = loaded;
    }

    static void setSelectedUser(AttendanceView view, User user) {
        view.selectedUser = user;
    }

    static void refreshCheckInState(AttendanceView view) {
        view.refreshCheckInState();
    }

    static void startBeaconScan(AttendanceView view) {
        view.startBeaconScan();
    }

    static String getCheckInProjectName(AttendanceView view) {
        return view.getCheckInProjectName();
    }

    static String getSpecialFieldValue(AttendanceView view) {
        return view.getSpecialFieldValue();
    }

    static void applyPreferences(AttendanceView view, Preferences prefs, boolean isReset) {
        view.applyPreferences(prefs, isReset);
    }

    static boolean accessIsFacialCheck(AttendanceView view) {
        return view.facialCheck;
    }

    static void accessSetAutoCheckPending(AttendanceView view, boolean pending) {
        view.autoCheckPending = pending;
    }

    static void accessShowUser(AttendanceView view, User user, TextView textView) {
        view.showUser(user, textView);
    }

    /**
     * Both setters below write the same autoCheckIn field.
     */
    static boolean isAutoCheckIn(AttendanceView view) {
        return view.autoCheckIn;
    }

    static void setAutoCheckIn(AttendanceView view, boolean autoCheckIn) {
        view.autoCheckIn = autoCheckIn;
    }

    static void setAutoCheckInFlag(AttendanceView view, boolean autoCheckIn) {
        view.autoCheckIn = autoCheckIn;
    }

    static boolean isAutoCheckOut(AttendanceView view) {
        return view.autoCheckOut;
    }

    /**
     * Set once the face has been verified (or the check overridden), so the next callCheckIn or
     * callCheckOut goes on without verifying again.
     */
    static void setFacialFailed(AttendanceView view, boolean verified) {
        view.isFacialFailed = verified;
    }

    static Button getCheckInButton(AttendanceView view) {
        return view.checkInButton;
    }

    static Button getCheckOutButton(AttendanceView view) {
        return view.checkOutButton;
    }

    /**
     * Stops the check-in timeout and closes the location progress dialog.
     */
    static void resetTimer(AttendanceView view) {
        if (view.checkInTimeOutHandler != null) {
            view.checkInTimeOutHandler.removeCallbacksAndMessages(null);
        }
        view.dismissProgressDialog();
    }

    static void refreshCheckOutState(AttendanceView view) {
        view.refreshCheckOutState();
    }

    static void accessRefreshCheckInState(AttendanceView view) {
        view.refreshCheckInState();
    }

    static void showContentLayout(AttendanceView view) {
        view.showContentLayout();
    }

    static void showErrorMessage(AttendanceView view, String message) {
        view.showErrorMessage(message);
    }

    static void cancelServerRequest(AttendanceView view) {
        if (view.cancellationSource != null) {
            view.cancellationSource.cancel();
        }
    }

    /**
     * Closes the "fetching types" dialog once the fetch has answered or timed out.
     */
    static void dismissCheckInProgress(AttendanceView view) {
        if (view.checkInProgress != null) {
            view.checkInProgress.dismiss();
        }
    }

    static ProjectsTimeOutHandler getProjectsTimeOutHandler(AttendanceView view) {
        return view.projectsTimeOutHandler;
    }

    static List getUsers(AttendanceView view) {
        return view.users;
    }

    static ArrayList getBeaconsFound(AttendanceView view) {
        return view.beaconsFound;
    }

    static void setCheckOutKey(AttendanceView view, String eventKey) {
        view.checkOutKey = eventKey;
    }

    static String getCheckOutKey(AttendanceView view) {
        return view.checkOutKey;
    }

    /**
     * Marks the view checked in and switches to the checked-in layout.
     */
    static void setCheckedInState(AttendanceView view, AttendanceEvent event) {
        view.isCheckedIn = true;
        view.setNormalAttendanceViewStatesAfterCheckedIn(event);
    }

    static void showEventDetails(AttendanceView view, AttendanceEvent event) {
        view.showEventDetails(event);
    }

    static void hideTypeLayoutIfNeeded(AttendanceView view) {
        view.hideTypeLayoutIfNeeded();
    }

    static void setQrCheckInMessageAfterCheckout(AttendanceView view, String placeName) {
        view.setQrCheckInMessageAfterCheckout(placeName);
    }

    static void hideProgress(AttendanceView view) {
        view.hideProgress();
    }

    /**
     * Maps to showCheckedOutState.
     */
    static void showCheckOutLayout(AttendanceView view) {
        view.showCheckedOutState();
    }

    static void clearPendingState(AttendanceView view) {
        view.clearPendingState();
    }

    static boolean isResultPending(AttendanceView view) {
        return view.resultPending;
    }

    static void setOutsideRange(AttendanceView view, boolean outsideRange) {
        view.isOutsideRange = outsideRange;
    }

    static boolean isCheckOutPending(AttendanceView view) {
        return view.isCheckOutPending();
    }

    static ListenerEditText getSpecialFieldInput(AttendanceView view) {
        return view.specialFieldInput;
    }

    static boolean isQrScanRequested(AttendanceView view) {
        return view.qrScanRequested;
    }

    /**
     * Closes progress and re-enables check-in so the user can try again.
     */
    static void clearCheckInState(AttendanceView view) {
        view.dismissProgressDialog();
        view.enableCheckIn();
    }

    /**
     * Cancels the kiosk fetch timeout and hides llProgress.
     */
    static void hideOverlays(AttendanceView view) {
        view.kioskHandler.removeCallbacks(view.attendanceFetchTimeoutRunnable);
        view.hideLoadingLayout();
    }

    static void hideCheckOutViews(AttendanceView view) {
        view.hideInfoLayout();
    }

    static void showCheckedInPanel(AttendanceView view) {
        view.kioskCheckInHeaderLayout.setVisibility(VISIBLE);
    }

    static void hideCheckedInPanel(AttendanceView view) {
        view.kioskCheckInHeaderLayout.setVisibility(GONE);
    }

    static void setKioskEventData(AttendanceView view, AttendanceEvent event) {
        view.setKioskAttendanceLastEventData(event);
    }

    static void handleAttendanceEvent(AttendanceView view, AttendanceEvent event) {
        view.showAttendanceEvent(event);
    }

    static void showClockedInState(AttendanceView view, AttendanceEvent event) {
        view.showClockedInState(event);
    }

    static void stopCountDown(AttendanceView view) {
        if (view.countDownTimer != null) {
            view.countDownTimer.cancel();
        }
    }

    static void hideMessageText(AttendanceView view) {
        view.hideMessageText();
    }

    static boolean isCheckInAvailable(AttendanceView view) {
        return view.isCheckInAllowedFlag;
    }

    /**
     * Runs the one-argument location check, which may show its dialog.
     */
    static boolean canCheckIn(AttendanceView view, Context context) {
        return view.checkLocationEnabled(context);
    }

    static boolean isUserFetchedFlag(AttendanceView view) {
        return view.currentUser != null;
    }

    static void displayStatus(AttendanceView view, String message) {
        view.showMessage(message);
    }

    /** Start of the open event, in epoch milliseconds, that the elapsed timer counts from. */
    static long getCheckInTime(AttendanceView view) {
        return view.checkInTime;
    }

    /**
     * tv_timer is the same view as timerText.
     */
    static TextView getTimerText(AttendanceView view) {
        return view.tv_timer;
    }

    static boolean isTimerRunning(AttendanceView view) {
        return view.isTimerRunning;
    }

    static Handler getUiHandler(AttendanceView view) {
        return view.handler;
    }

    static Task<List<Project>> fetchProjects(AttendanceView view, boolean fromPreferences) {
        return view.fetchProjects(fromPreferences);
    }

    static void setProjects(AttendanceView view, List<Project> projects) {
        view.projects = projects;
    }

    static List<Project> getProjects(AttendanceView view) {
        return view.projects;
    }

    /**
     * getProject and getSelectedProject read the same field.
     */
    static Project getProject(AttendanceView view) {
        return view.selectedProject;
    }

    static void setProject(AttendanceView view, Project project) {
        view.selectedProject = project;
    }

    static Project getSelectedProject(AttendanceView view) {
        return view.selectedProject;
    }

    static boolean isProjectLoaded(AttendanceView view) {
        return view.projectsLoaded;
    }

    static void sortOrdersByDate(AttendanceView view, ArrayList orders) {
        view.sortOrdersByDate(orders);
    }

    static void showSelectionDialog(AttendanceView view, ArrayList items, String type) {
        view.showSelectionDialog(items, type);
    }

    /**
     * Builds the project list; without a completion source (the type chooser) the list is shown
     * for the user to pick from.
     */
    static void completeTask(AttendanceView view, Task<List<Project>> task, boolean isCheckIn, TaskCompletionSource<List<Project>> completion) {
        view.processProjectsResult(task, isCheckIn, completion);
        if (completion == null) {
            view.showProjectSearchDialog(view.selectedProjects);
        }
    }

    static void onUserLoaded(AttendanceView view, Task<User> task) {
        view.onUserLoaded(task);
    }

    static void handleGeofenceResult(AttendanceView view, Task<List<GeofencedProject>> task) {
        view.handleGeofenceResult(task);
    }

    static void hideLoadingLayout(AttendanceView view) {
        view.hideLoadingLayout();
    }

    static void hideLoadingShowContent(AttendanceView view) {
        view.hideLoadingShowContent();
    }

    /**
     * true runs checkOut and false runs checkIn.
     */
    static void checkOutOrCheckIn(AttendanceView view, boolean autoCheckOut) {
        if (autoCheckOut) {
            view.checkOut();
        } else {
            view.checkIn();
        }
    }

    static void accessShowCheckedOutNotification(AttendanceView view, Context context, String projectName) {
        view.showCheckedOutNotification(context, projectName);
    }

    static ImageView getClearNotesIcon(AttendanceView view) {
        return view.clearNotesIcon;
    }

    static ImageView getClearSpecialFieldIcon(AttendanceView view) {
        return view.ivClearSpecialField;
    }

    static boolean isScanning(AttendanceView view) {
        return view.isBeaconScanning;
    }

    static void handleUserEvent(AttendanceView view, String queryEvent, User user) {
        view.listenCachedEvent(queryEvent, user);
    }

    static void hideQrLayout(AttendanceView view) {
        view.qrLocationText.setVisibility(GONE);
    }

    static void checkLocationEnabled(AttendanceView view) {
        view.checkLocationEnabled();
    }

    /**
     * Writes to the same store and key that getSelectedProjectName reads.
     */
    static void storeProjectName(AttendanceView view, String name) {
        SharePrefUtils.set(view.getContext(), "checkInProject", "project", name);
    }

    static String getStoredProjectName(AttendanceView view) {
        return view.getSelectedProjectName();
    }

    static TextView getProjectTextView(AttendanceView view) {
        return view.tvType;
    }

    static void setProjectChosen(AttendanceView view, boolean chosen) {
        view.isTypeSelected = chosen;
    }

    static boolean isBeaconScanning(AttendanceView view) {
        return view.isBeaconScanning;
    }

    static boolean accessIsCheckOutPending(AttendanceView view) {
        return view.isCheckOutPending();
    }

    static User accessCurrentUser(AttendanceView view) {
        return view.currentUser;
    }

    static String accessGetSpecialFieldValue(AttendanceView view) {
        return view.getSpecialFieldValue();
    }

    static void listenCachedEvent(AttendanceView view, String queryEvent, User user) {
        view.listenCachedEvent(queryEvent, user);
    }

    static void onProjectChosen(AttendanceView view) {
        view.selected_type = view.getSelectedProjectName();
    }

    /**
     * Writes selected_project, a field separate from selectedProject.
     */
    static void setProjectSelection(AttendanceView view, Project project) {
        view.selected_project = project;
    }

    static void onProjectCleared(AttendanceView view) {
        view.clearProjectPref();
    }

    static void refreshAfterProjectCleared(AttendanceView view) {
        view.resetTypeSelection();
    }

    static void onSelectUserClicked(AttendanceView view, TextView textView) {
        view.handleClickDebounced(textView);
    }

    static void retryCheckIn(AttendanceView view) {
        view.retryCheckIn();
    }

    static void retryCheckOut(AttendanceView view) {
        view.retryCheckOut();
    }

    static void setFailureSelection(AttendanceView view, User user) {
        view.selectedUser = user;
    }

    static void onAutoCheckOutAlertClosed(AttendanceView view) {
        view.autoCheckOutPending = false;
    }

    static void dismissProgressDialog(AttendanceView view) {
        view.dismissProgressDialog();
    }

    static void enableCheckIn(AttendanceView view) {
        view.enableCheckIn();
    }

    /**
     * online becomes the isCheckedIn argument of showCheckedInState.
     */
    static void handleCheckInSuccess(AttendanceView view, String projectName, boolean online, String eventKey) {
        view.showCheckedInState(projectName, online, eventKey);
    }

    static boolean isNetworkCheckOn(AttendanceView view) {
        return view.isNetworkCheckRequired;
    }

    static boolean isKioskOn(AttendanceView view) {
        return view.isKioskMode;
    }

    static boolean isFacialCheckOn(AttendanceView view) {
        return view.facialCheck;
    }

    static boolean isFacialCheck(AttendanceView view) {
        return view.facialCheck;
    }

    static void showCheckInNotification(AttendanceView view, Context context, String what) {
        view.showCheckInNotification(context, what);
    }

    static void showCheckedOutNotification(AttendanceView view, Context context, String what) {
        view.showCheckedOutNotification(context, what);
    }

    static void showKioskResult(AttendanceView view, Context context, boolean isCheckedIn, boolean isLastCheckedIn, byte[] imageBytes) {
        view.showKioskResultDialog(context, isCheckedIn, isLastCheckedIn, imageBytes);
    }

    static void showKioskResultDialog(AttendanceView view, Context context, boolean isCheckedIn, boolean isLastCheckedIn, byte[] imageBytes) {
        view.showKioskResultDialog(context, isCheckedIn, isLastCheckedIn, imageBytes);
    }

    static void showCheckInResult(AttendanceView view, Context context, boolean isCheckedIn) {
        view.showCheckInResultDialog(context, isCheckedIn);
    }

    static void showCheckInResultDialog(AttendanceView view, Context context, boolean isCheckedIn) {
        view.showCheckInResultDialog(context, isCheckedIn);
    }

    /**
     * True once applyPreferences has run.
     */
    static boolean isPreferencesLoaded(AttendanceView view) {
        return view.preferences != null;
    }

    static void attachCacheListener(AttendanceView view, User user) {
        view.setAttendanceCacheEventListenerQuery(user);
    }

    static void handleCheckInLocation(AttendanceView view, Location location, byte[] imageBytes, boolean online) {
        view.performFinalCheckIn(location, imageBytes, online);
    }

    static void handleLocationUpdate(AttendanceView view, Location location, boolean isCheckedIn, byte[] imageBytes) {
        view.processLocation(location, isCheckedIn, imageBytes);
    }

    static void showCheckInLocationFailDialog(AttendanceView view, byte[] imageBytes, Context context) {
        view.showCheckInLocationFailDialog(imageBytes, context);
    }

    static void showCheckOutLocationFailDialog(AttendanceView view, Context context, byte[] imageBytes) {
        view.showCheckOutLocationFailDialog(context, imageBytes);
    }

    /**
     * Check-out counterpart of clearCheckInState: the user may try the check-out again.
     */
    static void clearCheckOutState(AttendanceView view) {
        view.dismissProgressDialog();
        view.enableCheckOut();
    }

    static void doCheckIn(AttendanceView view, byte[] imageBytes) {
        view.doCheckIn(imageBytes);
    }

    static void doCheckOut(AttendanceView view, byte[] imageBytes) {
        view.doCheckOut(imageBytes);
    }

    /**
     * hideLoading, accessHideProgressView and hideProgressView all call hideProgressView.
     */
    static void hideLoading(AttendanceView view) {
        view.hideProgressView();
    }

    static void accessHideProgressView(AttendanceView view) {
        view.hideProgressView();
    }

    static void hideProgressView(AttendanceView view) {
        view.hideProgressView();
    }

    static void setCheckInAttempts(AttendanceView view, int count) {
        view.checkInAttempts = count;
    }

    static void setCheckOutAttempts(AttendanceView view, int count) {
        view.checkOutAttempts = count;
    }

    static void handleFacialResponse(AttendanceView view, HashMap<?, ?> response, byte[] imageBytes, boolean isCheckIn) {
        view.handleFacialResponse((HashMap<String, Object>) response, imageBytes, isCheckIn);
    }

    static void handleCheckInResult(AttendanceView view, Task<Object> task) {
        view.handleCheckInResult(task);
    }

    static KBeacon getBeacon(AttendanceView view) {
        return view.beacon;
    }

    static EditText getNotesInput(AttendanceView view) {
        return view.notesInput;
    }

    static Object getEmptyObject(AttendanceView view) {
        return view.emptyObject;
    }

    static User getSelectedUser(AttendanceView view) {
        return view.selectedUser;
    }

    static void setKioskUser(AttendanceView view, User user) {
        view.setKioskUserDetailinExtraMap(user);
    }

    static Task<Boolean> fetchAttendanceEvent(AttendanceView view, User user) {
        return view.loadLastAttendanceEvent(user);
    }

    static void dispatchAttendanceAction(AttendanceView view, boolean isCheckOut, boolean isAlreadyCheckedIn, byte[] imageBytes) {
        view.dispatchAttendanceAction(isCheckOut, isAlreadyCheckedIn, imageBytes);
    }

    /**
     * Reorders the arguments into checkIn(shouldCheckIn, checkInTimeMillis, imageBytes).
     */
    static void checkIn(AttendanceView view, byte[] imageBytes, boolean shouldCheckIn, long checkInTimeMillis, boolean online) {
        view.checkIn(shouldCheckIn, checkInTimeMillis, imageBytes);
    }

    /**
     * The cached check-in is done: the progress closes and the checked-in result is shown.
     */
    static void finishCachedCheckIn(AttendanceView view, String mediaPath) {
        view.dismissProgressDialog();
        view.showCheckInResultDialog(view.getContext(), true);
    }

    static void setLastEventProject(AttendanceView view, String project) {
        view.lastEventProject = project;
    }

    static String getLastEventProject(AttendanceView view) {
        return view.lastEventProject;
    }

    static View getKioskCheckInHeaderLayout(AttendanceView view) {
        return view.kioskCheckInHeaderLayout;
    }

    static View getLastEventTitleText(AttendanceView view) {
        return view.lastEventTitleText;
    }

    static TextView getKioskLastEventTimeText(AttendanceView view) {
        return view.kioskLastEventTimeText;
    }
}
