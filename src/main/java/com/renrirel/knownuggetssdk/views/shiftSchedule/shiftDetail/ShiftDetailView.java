/*
 * Android view that shows one scheduled shift and lets the signed-in user accept an open shift,
 * drop their own shift with a reason, start or end attendance, and raise overtime or
 * attendance-edit requests. The host activity calls setShiftDetail, which loads mirrored
 * preferences, waits for the newest attendance-cache event, then fills the card through setDetails
 * and attaches a live listener for the shift's staff list. Which buttons show depends on whether
 * the shift is open or the user's own, whether it falls today, any leave type, and the last
 * check-in event. When preferences enable beacons and Bluetooth and location are on, beacon
 * scanning fills the static beacon fields that check-in and check-out hand to ShiftAttendanceView.
 * The Firebase listeners and broadcast receivers registered along the way are removed in
 * onDetachedFromWindow.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.customViews.ReadMoreTextView;
import com.renrirel.knownuggetssdk.fbHelpers.editShiftAttendance.EditShiftHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.EditShiftAttendance;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftDetailUserListItem;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import com.renrirel.knownuggetssdk.views.shiftSchedule.createShift.CreateShiftView;
import com.renrirel.knownuggetssdk.views.shiftSchedule.dataHelper.ShiftListItemDataHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeFieldType;

/**
 * The hosting context is cast to several types: AppCompatActivity for the toolbar and finish,
 * ShiftDetailViewListener for results, and the ShiftAttendanceView permission and success-message
 * interfaces when attendance starts. A host that lacks any of these breaks the matching path.
 */
public class ShiftDetailView extends RelativeLayout implements View.OnClickListener, ShiftAttendanceView.ShiftAttendanceCallbacks, BeaconApiHelper.BeaconApiListener {
    private static final String TAG = "ShiftDetailView";
    private String mPageType = "";
    /**
     * Newest attendance-cache event for this user, written by the debounced listener in
     * setAttendanceCacheEventListenerQuery. It stays null until a non-empty snapshot arrives, and
     * it keeps its last value when a later snapshot is empty. It decides between the start and end
     * buttons and is passed to check-in and check-out.
     */
    private AttendanceEvent LAST_ATTENDANCE_EVENT;
    private Button bAccept, bDecline, bStartShift, bEndShift;
    private TextView tvShiftName, tvRoleName, tvClockInOutTime, tvLocation, tvPageName, tvStaffCount, tvShiftDate, tvShiftDuration, tvBreakDuration, tvShiftMask;
    private TextView tvMicroLocation;
    private ImageView ivHelp;
    /**
     * Filled from preferences. setMyShift shows the drop button only when this is true and the
     * shift has not ended.
     */
    private Boolean isDropShiftEnabled = false;
    /**
     * Filled from preferences. When true, the start button is hidden unless the screen was opened
     * with isFromSDK.
     */
    private Boolean hideShiftAttendance = false;
    private Toolbar toolbar;
    private ShiftUserListAdapter mShiftDetailAdapter;
    /**
     * Attendance views created by onClick. removeShiftAttendanceInstance detaches and clears them
     * before each new one is added, so after a click the list holds one entry.
     */
    private ArrayList<ShiftAttendanceView> shiftAttendancesInstanceList = new ArrayList<>();
    private ConstraintLayout mFooter;
    private LinearLayout shiftDurationLayout, shiftBreakDurationLayout, notesLayout, microLocationLayout;
    private ReadMoreTextView shiftReadMoreNotes;
    private Boolean isBeaconScanningEnabled = false;
    /**
     * Static, so every instance and the attendance flow share it. scannedBeaconList replaces it,
     * and Bluetooth off, camp-off and detach clear it. Its contents are passed to check-in and
     * check-out.
     */
    public static ArrayList<KBeacon> beaconsList = new ArrayList<>();
    /**
     * Static beacon the scanner reports the user is camped on. It is set by campedONBeacon and
     * reset to null on camp-off, Bluetooth off and detach.
     */
    public static KBeacon campedBeacon = null;
    private ProgressDialog beaconScanningProgressDialog;
    /**
     * Together with beaconScanningRunnable, dismisses the scan dialog 7 seconds after it is shown
     * if no beacon list arrives first.
     */
    private Handler beacaonScanningHandler;
    private Runnable beaconScanningRunnable;
    private Boolean isBeaconCheckOutEnabled = false, isBeaconOptional = false;
    /**
     * Time in SystemClock.elapsedRealtime of the last accepted click. onClick ignores clicks less
     * than 2000 ms after it.
     */
    private long mLastClickTime = 0;
    private ShiftAttendance shiftAttendance;
    private LinearLayout llBtn;
    private int staffCount = 0;
    private ShiftDetailViewListener mListener;
    private RecyclerView mShiftUserRecyclerView;
    private ArrayList<ShiftDetailUserListItem> mShiftDetailUserListItems = new ArrayList<>();
    /**
     * Starts true, so start shift works before the presence listener reports. It turns false once
     * the shift node reads as null.
     */
    private boolean isShiftPresent = true;
    /**
     * getDefaultAdapter returns null on devices without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BroadcastReceiver mGpsSwitchStateReceiver;
    private ShiftListItem mShiftListItem;
    private ProgressDialog btOnProgress;
    private boolean isFromShiftPage;
    /**
     * Intent extra. When set, showStartShift and showEndShift press their button automatically 700
     * ms after showing it.
     */
    private boolean isFromSuperHome = false;
    /**
     * Intent extra. When true, the start button ignores hideShiftAttendance, and the end button
     * stays usable even for a leave entry.
     */
    private boolean isFromSDK = false;
    private BeaconApiHelper mBeaconApiHelper;
    private String mUserId;
    private Handler btOnHandler;
    private Runnable btOnRunnable;
    /**
     * When true, accept and drop requests also carry the signed-in uid as kioskUser, while userId
     * remains mUserId.
     */
    private boolean isKiosk = false;
    /**
     * Timer of the pending debounced cache update. A new snapshot cancels it, and detach cancels
     * it.
     */
    private Timer debounceTimer;
    /**
     * This and the following query/listener pairs are kept so each listener can be removed from
     * the same query in onDetachedFromWindow or before it is replaced.
     */
    private Query attendanceCacheQuery;
    private ValueEventListener attendanceCacheListener;
    private Query shiftPresenceQuery;
    private ValueEventListener shiftPresenceListener;
    private Query shiftUserQuery;
    private Boolean hideMyShiftStatus = false;

    /**
     * All three constructors hand off to init. init only inflates the layout when the context
     * implements ShiftDetailViewListener.
     */
    public ShiftDetailView(Context context) {
        super(context);
        init(context, null);
    }

    public ShiftDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShiftDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Despite the name, on API 31 and higher this checks only BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT. Below that it requires both fine and coarse location. initBeaconApiHelper
     * uses the result to choose between starting the scan and requesting permissions, without
     * prompting here.
     */
    private boolean checkLocationPermissionWithoutRequest() {
        if (Build.VERSION.SDK_INT >= 31) {
            return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes the shift map and the current user map to ShiftDetailHelper. When the helper rejects
     * the open shift, a toast tells the user it is gone and the host activity is finished.
     */
    private void checkOpenShiftValid(ShiftListItem shiftListItem) {
        if (!ShiftDetailHelper.Companion.isValidOpenShift(shiftListItem.getShiftMap(), DataUtils.getUser(getContext()).getUserMap())) {
            showToast(getContext().getString(AppResources.string.this_shift_no_longer_available));
            getAppCompactActivity().finish();
        }
    }

    /**
     * Runs only when the shift has both a day and a key. It attaches a persistent listener on
     * shifts/days/<day>/<key> so isShiftPresent tracks whether the node still exists.
     */
    private void checkShiftIsPresent() {
        if (mShiftListItem != null && mShiftListItem.getShiftDay() != null && mShiftListItem.getKey() != null) {
            String organization = DataUtils.getOrganization(getContext());
            Query getShiftQuery = Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("days")
                    .child(mShiftListItem.getShiftDay()).child(mShiftListItem.getKey());

            // keepSynced keeps this node in the local Firebase cache, so presence is known even
            // when the start button is tapped offline.
            getShiftQuery.keepSynced(true);
            shiftPresenceQuery = getShiftQuery;
            shiftPresenceListener = getShiftQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A null value means the node was deleted, as doDropRequest does with
                    // removeValue. onClick then refuses to start the shift and closes the screen.
                    if (dataSnapshot.getValue() == null) isShiftPresent = false;
                    else isShiftPresent = true;
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    // Compare start time and clockin time for status
    private int compareStartAndClockInTime(long startTime, long clockInTime) {
        // Compares at minute precision: Joda's comparator with minuteOfHour as its lower limit
        // ignores seconds and milliseconds, and it returns -1, 0 or 1. For start 09:00:00, a
        // clock-in at 09:00:45 gives 0, 09:01:10 gives 1 and 08:59:59 gives -1, measured from the
        // first argument.
        DateTimeFieldType minuteOfHour = DateTimeFieldType.minuteOfHour();
        DateTimeComparator dateTimeComparator = DateTimeComparator.getInstance(minuteOfHour);
        int compareResult = dateTimeComparator.compare(startTime, clockInTime);
        return compareResult;
    }

    /**
     * Makes the button row unclickable and re-enables it after 2000 ms, matching the debounce
     * window in onClick. The Handler binds to the calling thread's looper, and re-enabling is
     * routed through runOnUiThread, which needs the context to be an Activity.
     */
    private void disableCard() {
        if (llBtn != null) {
            llBtn.setClickable(false);
            Log.d("shiftDetail", "disabled");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableCard();
                        }
                    });
                }
            }, 2000);
        }
    }

    /**
     * Accepts an open shift by pushing a request record rather than editing the shift itself. It
     * then marks events/<userId> as "inprogress" on the shift so setOpenShift greys out Accept,
     * and notifies the host.
     */
    private void doAcceptRequest() {
        TimeZone tz = TimeZone.getDefault();
        long msFromEpoch = new Date().getTime();
        // TimeZone.getOffset gives milliseconds including daylight saving at this instant. For
        // UTC+05:30 it is 19800000 ms, sent as tzOffset 19800 seconds along with the zone id.
        int tzOffsetInSec = tz.getOffset(msFromEpoch) / 1000;
        String organization = DataUtils.getOrganization(getContext());
        DatabaseReference shiftRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReference()
                .child("shiftRPC").child("accept").child("request");
        HashMap<String, Object> map = new HashMap<>();
        map.put("organization", organization);
        map.put("shiftId", mShiftListItem.getKey());
        map.put("shiftDay", mShiftListItem.getShiftDay());
        map.put("tzOffset", tzOffsetInSec);
        map.put("tz", tz.getID());
        if (isKiosk) {
            map.put("kioskUser", Helper.getUserUid(getContext()));
        }
        map.put("userId", mUserId);
        // push creates a new unique child under shiftRPC/accept/request, so repeated taps add
        // separate request records.
        shiftRef.push().setValue(map);
        // Written without waiting for the push to complete, and the listener is told at once
        // regardless of either write's outcome.
        Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("days")
                .child(mShiftListItem.getShiftDay()).child(mShiftListItem.getKey()).child("events").child(mUserId)
                .setValue("inprogress");
        if (mListener != null) {
            mListener.onOpenShiftAccept();
        }
    }


    /**
     * Claims the shift node directly through a Firebase transaction instead of the RPC request
     * used by onAcceptClicked. It shows the failure toast and returns when the day or key is null
     * or empty.
     */
    private void doAcceptTransaction() {

        String organization = DataUtils.getOrganization(getContext());
        // The day and key guards only run when mShiftListItem is non-null.
        if (mShiftListItem != null) {
            if (mShiftListItem.getShiftDay() == null) {
                showToast(getContext().getString(AppResources.string.failed_to_accept_shift));
                return;
            }
            if (mShiftListItem.getShiftDay().isEmpty()) {
                showToast(getContext().getString(AppResources.string.failed_to_accept_shift));
                return;
            }
            if (mShiftListItem.getKey() == null) {
                showToast(getContext().getString(AppResources.string.failed_to_accept_shift));
                return;
            }
            if (mShiftListItem.getKey().isEmpty()) {
                showToast(getContext().getString(AppResources.string.failed_to_accept_shift));
                return;
            }
        }
        Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("days")
                .child(mShiftListItem.getShiftDay()).child(mShiftListItem.getKey()).runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                // mutableData holds the current shift map. Firebase can rerun doTransaction when
                // the server value differs, so this body may run more than once.
                HashMap<String, Object> data = (HashMap<String, Object>) mutableData.getValue();
                String userId = (String) data.get("userId");
                // An empty or missing userId counts as open. A shift already held by someone else
                // is written back unchanged, and the transaction still succeeds.
                if (userId == null || userId.isEmpty()) userId = "open-shift";
                if (userId.equalsIgnoreCase("open-shift")) {
                    data.put("userId", mUserId);
                    data.put("userName", DataUtils.getUser(getContext()).getFirstName(false)
                            + " " + DataUtils.getUser(getContext()).getLastName(false));
                }
                mutableData.setValue(data);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {
                // The boolean is Firebase's committed flag. Only a committed transaction reports
                // acceptance to the host.
                if (b) {
                    if (mListener != null) mListener.onOpenShiftAccept();
                } else {
                    showToast(getContext().getString(AppResources.string.failed_to_accept_shift));
                }
            }
        });
    }

    /**
     * Drops the user's shift by pushing a request to shiftRPC/drop/request. The request carries
     * the reason, time-zone data and a copy of the shift map, because the shift node is deleted
     * right after.
     */
    private void doDropRequest(String reason) {
        String organization = DataUtils.getOrganization(getContext());
        TimeZone tz = TimeZone.getDefault();
        long msFromEpoch = new Date().getTime();
        int tzOffsetInSec = tz.getOffset(msFromEpoch) / 1000;
        DatabaseReference shiftRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("shiftRPC").child("drop").child("request");
        HashMap<String, Object> map = new HashMap<>();
        map.put("organization", organization);
        map.put("shiftId", mShiftListItem.getKey());
        map.put("shiftDay", mShiftListItem.getShiftDay());
        map.put("userId", mUserId);
        map.put("tzOffset", tzOffsetInSec);
        map.put("tz", tz.getID());
        if (isKiosk) {
            map.put("kioskUser", Helper.getUserUid(getContext()));
        }
        map.put("reason", reason);
        map.put("shiftDetails", mShiftListItem.getShiftMap());
        shiftRef.push().setValue(map);
        Log.d("drop_request", "" + map);
        // Removing the node makes the presence listener set isShiftPresent to false. The host is
        // notified without waiting for either write.
        Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("days")
                .child(mShiftListItem.getShiftDay()).child(mShiftListItem.getKey()).removeValue();
        if (mListener != null) mListener.onMyShiftDrop();
    }


    /**
     * Returns the user's shift to the open pool inside a transaction, after the same day and key
     * guards as doAcceptTransaction. A shift owned by another user is written back unchanged.
     */
    private void doDropTransaction(String reason) {
        String organization = DataUtils.getOrganization(getContext());
        if (mShiftListItem != null) {
            if (mShiftListItem.getShiftDay() == null) {
                showToast(getContext().getString(AppResources.string.failed_to_drop_shift));
                return;
            }
            if (mShiftListItem.getShiftDay().isEmpty()) {
                showToast(getContext().getString(AppResources.string.failed_to_drop_shift));
                return;
            }
            if (mShiftListItem.getKey() == null) {
                showToast(getContext().getString(AppResources.string.failed_to_drop_shift));
                return;
            }
            if (mShiftListItem.getKey().isEmpty()) {
                showToast(getContext().getString(AppResources.string.failed_to_drop_shift));
                return;
            }
        }
        DatabaseReference shiftDetailRef = Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("days")
                .child(mShiftListItem.getShiftDay()).child(mShiftListItem.getKey());
        shiftDetailRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                HashMap<String, Object> data = (HashMap<String, Object>) mutableData.getValue();
                String currentUserID = (String) data.get("userId");
                // The match ignores case. The host callback and the drop-reason push live inside
                // doTransaction, so they run on every attempt Firebase makes and only while a
                // listener is set.
                if (currentUserID != null && currentUserID.equalsIgnoreCase(mUserId)) {
                    data.put("userId", "open-shift");
                    data.put("userName", null);
                    data.put("raiseNotification", true);
                    if (mListener != null) {
                        mListener.onMyShiftDrop();

                        // Post drop request data if shift dropped by user
                        HashMap<String, Object> attendanceData = new HashMap<>();
                        attendanceData.put("userId", mUserId);
                        attendanceData.put("reason", reason);

                        shiftDetailRef.child("dropReasons").push().setValue(attendanceData);

                    }
                }
                mutableData.setValue(data);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {
                if (b) {
                } else {
                    showToast(getContext().getString(AppResources.string.failed_to_drop_shift));
                }
            }
        });
    }

    private void enableCard() {
        if (llBtn != null) {
            llBtn.setClickable(true);
            Log.d("shiftDetail", "enabled");
        }
    }

    /**
     * Casts the context directly, so it throws ClassCastException when the view is hosted by
     * anything other than an AppCompatActivity.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Reads shiftMap.shiftSlot.slot.name, checking the type at each level. For {"shiftSlot":
     * {"slot": {"name": "Morning"}}} it returns "Morning", and it returns "" when any level is
     * missing or of another type.
     */
    public static String getShiftName(ShiftListItem shiftListItem) {

        if (shiftListItem != null) {
            if (shiftListItem.getShiftMap() != null) {
                HashMap<String, Object> shiftMap = shiftListItem.getShiftMap();
                if (shiftMap.containsKey("shiftSlot") && shiftMap.get("shiftSlot") instanceof HashMap<?, ?>) {
                    HashMap<String, Object> shiftSlotMap = (HashMap<String, Object>) shiftMap.get("shiftSlot");

                    if (shiftSlotMap != null && shiftSlotMap.containsKey("slot") && shiftSlotMap.get("slot") instanceof HashMap<?, ?>) {
                        HashMap<Object, Object> slotMap = (HashMap<Object, Object>) shiftSlotMap.get("slot");
                        if (slotMap != null && slotMap.containsKey("name") && slotMap.get("name") instanceof String) {
                            return (String) slotMap.get("name");
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns shiftMap.shiftSlot.id, or "" when the item, map, slot or id is missing. The result
     * is the last path segment of the staff-list listener.
     */
    private String getSlotKey(ShiftListItem shiftListItem) {
        String slotKey = "";
        if (shiftListItem != null &&
                shiftListItem.getShiftMap() != null &&
                shiftListItem.getShiftMap().get("shiftSlot") instanceof HashMap) {
            HashMap<String, Object> shiftSlotMap = (HashMap<String, Object>) shiftListItem.getShiftMap().get("shiftSlot");
            if (shiftSlotMap != null) {
                slotKey = (String) shiftSlotMap.get("id");
            }
            if (slotKey == null || slotKey.isEmpty()) slotKey = "";
            return slotKey;
        }
        return "";
    }

    /**
     * Picks the status label for the badge from the first matching rule and styles
     * tvClockInOutTime to match. A leave type wins, then on time, late, scheduled and absent.
     */
    private String getStatus(ShiftListItem shiftListItem) {
        String status;
        if (!leaveType(shiftListItem).isEmpty()) {
            if (tvClockInOutTime != null) {
                tvClockInOutTime.setBackground(ContextCompat.getDrawable(getContext(), AppResources.drawable.rounded_corner_shift_scheduled));
                tvClockInOutTime.setTextColor(Color.parseColor("#BB2222"));
            }
            status = leaveType(shiftListItem);
            return status;
        } else if (shiftListItem.getClockin() != 0 && (compareStartAndClockInTime(shiftListItem.getClockin(), shiftListItem.getStartTime()) == -1 || compareStartAndClockInTime(shiftListItem.getClockin(), shiftListItem.getStartTime()) == 0)) {
            if (tvClockInOutTime != null) {
                tvClockInOutTime.setBackground(ContextCompat.getDrawable(getContext(), AppResources.drawable.rounded_corner_shift_attended));
                tvClockInOutTime.setTextColor(Color.parseColor("#069B87"));
            }
            status = getContext().getString(AppResources.string.shift_attended);
            return status;
        } else if (compareStartAndClockInTime(shiftListItem.getClockin(), shiftListItem.getStartTime()) == 1) {
            if (tvClockInOutTime != null) {
                tvClockInOutTime.setBackground(ContextCompat.getDrawable(getContext(), AppResources.drawable.rounded_corner_shift_late));
                tvClockInOutTime.setTextColor(Color.parseColor("#FA6400"));
            }
            status = getContext().getString(AppResources.string.shift_late);
            return status;
        } else if (shiftListItem.getClockin() == 0 && compareStartAndClockInTime(shiftListItem.getEndTime(), Calendar.getInstance().getTimeInMillis()) == 1) {
            if (tvClockInOutTime != null) {
                tvClockInOutTime.setBackground(ContextCompat.getDrawable(getContext(), AppResources.drawable.rounded_corner_shift_scheduled));
                tvClockInOutTime.setTextColor(Color.parseColor("#7A7A7A"));
            }
            status = getContext().getString(AppResources.string.shift_scheduled);
            return status;
        } else if (shiftListItem.getClockin() == 0 && compareStartAndClockInTime(shiftListItem.getEndTime(), Calendar.getInstance().getTimeInMillis()) == -1) {
            if (tvClockInOutTime != null) {
                tvClockInOutTime.setBackground(ContextCompat.getDrawable(getContext(), AppResources.drawable.rounded_corner_shift_absent));
                tvClockInOutTime.setTextColor(Color.parseColor("#E02020"));
            }
            status = getContext().getString(AppResources.string.shift_absent);
            return status;
        }
        return "";
    }

    /**
     * Hides the name, location, footer and status badge for a leave entry and returns true.
     * Otherwise it leaves the views alone and returns false.
     */
    private boolean hideViewIfLeaveTypePresent(ShiftListItem shiftListItem) {
        if (!leaveType(shiftListItem).isEmpty()) {
            if (tvShiftName != null) {
                tvShiftName.setVisibility(GONE);
            }
            if (tvLocation != null) {
                tvLocation.setVisibility(GONE);
            }
            if (mFooter != null) {
                mFooter.setVisibility(GONE);
            }
            if (tvClockInOutTime != null) {
                tvClockInOutTime.setVisibility(GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Hides both attendance buttons and the micro-location row. The drop button is also hidden
     * unless the item reports isFirstClockin.
     */
    private void hideAttendanceLayout() {
        if (!mShiftListItem.isFirstClockin()) {
            hideDropShift();
        }
        if (bStartShift != null) {
            bStartShift.setVisibility(GONE);
        }
        if (bEndShift != null) {
            bEndShift.setVisibility(GONE);
        }
        if (microLocationLayout != null) {
            microLocationLayout.setVisibility(GONE);
        }
    }

    /**
     * Dismissing can throw once the window is gone, so any exception is swallowed.
     */
    private void hideBTonDialog() {
        try {
            if (btOnProgress != null) {
                btOnProgress.dismiss();
            }
        } catch (Exception e) {

        }
    }

    private void hideDropShift() {
        if (bDecline != null) bDecline.setVisibility(GONE);
    }

    private void hideMicroLocation() {
        if (microLocationLayout != null) microLocationLayout.setVisibility(GONE);
    }

    private void hideProjectsProgressDialog() {
        try {
            if (beaconScanningProgressDialog != null) {
                beaconScanningProgressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Without a ShiftDetailViewListener host it logs and returns before inflating, which leaves
     * the view empty. Otherwise it inflates view_shift_detail_new into this layout, then binds
     * views, sets up the toolbar and reads the launch extras.
     */
    private void init(Context context, AttributeSet attrs) {
        if (context instanceof ShiftDetailViewListener) {
            mListener = (ShiftDetailViewListener) context;
        } else {
            LogUtils.LOGE(TAG, "Activity or fragment must implement ShiftDetailViewListener");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);

        if (inflater != null) {
            View view = inflater.inflate(AppResources.layout.view_shift_detail_new, this, true);
            setBackgroundColor(Color.parseColor("#FFFFFF"));
            if (view != null) {
                initViews(view);
                setToolbar();

                // Extras come from the hosting activity's intent, so the context must be an
                // Activity.
                Bundle extras = ((Activity) context).getIntent().getExtras();
                if (extras != null) {
                    isFromSuperHome = extras.getBoolean("isFromSuperHome", false);
                    isFromSDK = extras.getBoolean("isFromSDK", false);
                    endShift = extras.getBoolean("endShift", false);
                    if (endShift) {
                        // With endShift set, the end button is pressed programmatically 1500 ms
                        // later. The press goes through onClick, including its debounce and leave
                        // checks.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bEndShift != null)
                                    bEndShift.callOnClick();
                            }
                        }, 1500);
                    }
                }
            }
        }
    }

    /**
     * Starts the shared beacon scanner once per view when the permissions hold and a beacon
     * preference is on, and requests permissions when they are missing. A second call while
     * mBeaconApiHelper is set does nothing.
     */
    private void initBeaconApiHelper() {
        if (checkLocationPermissionWithoutRequest() && ((this.isBeaconScanningEnabled || this.isBeaconCheckOutEnabled || this.isBeaconOptional))) {
            if (mBeaconApiHelper == null) {
                showMicroLocation("Scanning...");
                mBeaconApiHelper = BeaconApiHelper.Companion.getInstance();
                mBeaconApiHelper.attachBeaconApiListener(this);
                try {
                    // Any exception from initialisation is printed and swallowed. mBeaconApiHelper
                    // stays assigned, so later calls do not retry until Bluetooth turning off
                    // resets it.
                    mBeaconApiHelper.initBeaconStac(getContext(), false, false, false, 10l);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (!checkLocationPermissionWithoutRequest()) {
            requestPermission();
        }
    }

    /**
     * Binds every view by id. The four buttons are used without null checks, so the layout must
     * contain them. The footer starts hidden, and setShiftDetail shows it once the details are
     * filled.
     */
    private void initViews(View view) {
        toolbar = view.findViewById(AppResources.id.toolbar);
        tvPageName = (TextView) view.findViewById(AppResources.id.tvPageName);
        tvRoleName = (TextView) view.findViewById(AppResources.id.tv_role_name);
        tvClockInOutTime = (TextView) view.findViewById(AppResources.id.tvClockInOutTime);
        tvShiftDate = (TextView) view.findViewById(AppResources.id.tvShiftDate);
        tvShiftName = (TextView) view.findViewById(AppResources.id.tv_shift_name);
        tvLocation = (TextView) view.findViewById(AppResources.id.tv_shift_location);
        bDecline = (Button) view.findViewById(AppResources.id.bDecline);
        bAccept = (Button) view.findViewById(AppResources.id.bAccept);
        bStartShift = (Button) view.findViewById(AppResources.id.bStartShift);
        bEndShift = (Button) view.findViewById(AppResources.id.bEndShift);
        tvStaffCount = (TextView) view.findViewById(AppResources.id.tv_shift_user_count);
        mShiftUserRecyclerView = (RecyclerView) view.findViewById(AppResources.id.rv_shift_detail_user_list);
        mFooter = (ConstraintLayout) view.findViewById(AppResources.id.footer_constraintLayout);
        mFooter.setVisibility(GONE);
        tvShiftDuration = (TextView) view.findViewById(AppResources.id.tv_shift_duration);
        shiftDurationLayout = (LinearLayout) view.findViewById(AppResources.id.shift_duration_layout);
        shiftBreakDurationLayout = (LinearLayout) view.findViewById(AppResources.id.shift_break_duration_layout);
        tvBreakDuration = (TextView) view.findViewById(AppResources.id.tv_shift_break_duration);
        notesLayout = (LinearLayout) view.findViewById(AppResources.id.notes_layout);
        shiftReadMoreNotes = (ReadMoreTextView) view.findViewById(AppResources.id.shift_detail_notes);
        tvShiftMask = (TextView) view.findViewById(AppResources.id.tv_shift_mask);
        microLocationLayout = (LinearLayout) view.findViewById(AppResources.id.ll_micro_location);
        tvMicroLocation = (TextView) view.findViewById(AppResources.id.tv_micro_location);
        llBtn = (LinearLayout) view.findViewById(AppResources.id.llBtn);
        ivHelp = (ImageView) view.findViewById(AppResources.id.ivHelp);

        bDecline.setOnClickListener(this);
        bAccept.setOnClickListener(this);
        bStartShift.setOnClickListener(this);
        bEndShift.setOnClickListener(this);

        ColorUtil.setToolbarTitleColor(getContext(), tvPageName);

        if (ivHelp != null) {
            // The help icon opens the overtime and attendance-edit menu. initHelpButton decides
            // whether the icon is shown.
            ivHelp.setOnClickListener(v -> showHelpMenu(v));
            // Tint the help icon on light toolbar colors
            if (!ColorUtil.isColorDark(ColorUtil.getColorCode(getContext()))) {
                ivHelp.setColorFilter(ContextCompat.getColor(getContext(), AppResources.color.knColorPrimaryText));
            }
        }
    }

    /**
     * Shows the help icon only for a non-leave shift when edit-attendance is allowed or an
     * overtime threshold is set. The shift must also not be currently checked in and must have a
     * non-zero end time that has passed.
     */
    private void initHelpButton() {
        if (leaveType(mShiftListItem).isEmpty() && (allowEditAttendance || overtimeMins > 0)) {
            if (mShiftListItem != null && mShiftListItem.getShiftMap() != null) {
                Object isCheckedInObj = mShiftListItem.getShiftMap().get("isCheckedIn");
                if (isCheckedInObj instanceof Boolean && (Boolean) isCheckedInObj) {
                    return;
                }
                // Help is only offered once the shift has ended
                long endtime = mShiftListItem.getEndTime();
                if (endtime == 0 || System.currentTimeMillis() <= endtime) {
                    return;
                }
                long clockout = 0;
                // Firebase can deliver numbers as Long or Double, so both are accepted. Any other
                // type leaves clockout at 0.
                if (mShiftListItem.getShiftMap().get("clockout") != null) {
                    Object clockOutObj = mShiftListItem.getShiftMap().get("clockout");
                    if (clockOutObj instanceof Long) {
                        clockout = (long) clockOutObj;
                    } else if (clockOutObj instanceof Double) {
                        clockout = ((Double) clockOutObj).longValue();
                    }
                }

                // For an end of 17:00, a clock-out at 17:45 and overtimeMins of 30, the gap is
                // 2700 s against a 1800 s threshold, so overtime applies. A clock-out at 17:20
                // gives 1200 s and does not.
                boolean isOvertime = clockout > endtime && overtimeMins > 0
                        && (clockout - endtime) / 1000 >= overtimeMins * 60L;
                if (isOvertime || allowEditAttendance) {
                    if (ivHelp != null) ivHelp.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Counts location as on only when both the GPS and network providers are enabled. Either one
     * off returns false.
     */
    private boolean isLocationOn() {
        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return gps_enabled && network_enabled;
    }

    /**
     * True only when today (day-of-year and year) is the start's or the end's day, and now is not
     * after the end. For a shift from 22:00 to 06:00 the next day, 02:00 on the end day gives true
     * and 07:00 gives false.
     */
    private boolean isTodayShift() {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(mShiftListItem.getStartTime());
        int startDay = startCalendar.get(Calendar.DAY_OF_YEAR);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(mShiftListItem.getEndTime());
        int endDay = endCalendar.get(Calendar.DAY_OF_YEAR);

        if (currentYear == startCalendar.get(Calendar.YEAR) && currentDay == startDay) {
            return calendar.getTimeInMillis() <= mShiftListItem.getEndTime();
        }
        if (currentYear == endCalendar.get(Calendar.YEAR) && currentDay == endDay) {
            return calendar.getTimeInMillis() <= mShiftListItem.getEndTime();
        }
        return false;
    }

    /*
     * Open Edit Attendance Activity
     * */
    private void launchEditAttendanceRequest() {

        // Guards a new attendance-edit request against an existing one under
        // attendanceEditRequests/responses/<userId>/<shiftId>. A missing response, a non-map value
        // or an empty status opens the form. A pending one asks whether to replace it, and any
        // other status is shown as already processed.
        if (mShiftListItem != null && mShiftListItem.getShiftMap() != null) {
            String shiftId = mShiftListItem.getKey();
            if (shiftId == null || shiftId.isEmpty()) {
                Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
                return;
            }
            // The loading dialog cannot be cancelled and is dismissed in both listener callbacks.
            // A failed read only logs and opens nothing.
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(AppResources.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            String org = DataUtils.getOrganization(getContext());

            // check if request already submitted
            Query r = Helper.clientOrgRef(getContext()).child(org).child("attendanceEditRequests").child("responses").child(mUserId).child(shiftId);
            r.keepSynced(true);
            r.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    progressDialog.dismiss();
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof HashMap) {
                            HashMap<String, Object> response = (HashMap<String, Object>) snapshot.getValue();
                            String status = response.get("status") != null ? response.get("status").toString() : "";
                            if (status.isEmpty()) {
                                openAttendanceEditRequest();
                                return;
                            }
                            if (status.equals("pending")) {
                                AlertDialogHelper.showTitleMessageDialog(getContext(),
                                        getContext().getString(AppResources.string.attendance_request_already_exist),
                                        getContext().getString(AppResources.string.overtime_request_override_message),
                                        true, "Replace", "Keep Existing", false, new AlertDialogHelper.OkCancelListener() {
                                            @Override
                                            public void onOkClicked() {
                                                // Replacing deletes both the user's response node
                                                // and the manager's
                                                // lookups/<managerUid>/<userId>/requests/<shiftId>
                                                // entry. The manager uid comes from submittedTo.uid.
                                                // When that uid is missing, nothing is deleted, but
                                                // the form still opens.
                                                HashMap<String, Object> submittedTo = response.get("submittedTo") instanceof HashMap ? (HashMap<String, Object>) response.get("submittedTo") : null;
                                                if (submittedTo != null) {
                                                    String managerId = submittedTo.get("uid") != null ? submittedTo.get("uid").toString() : "";

                                                    if (!managerId.isEmpty()) {
                                                        // remove response node
                                                        Helper.clientOrgRef(getContext()).child(org).child("attendanceEditRequests")
                                                                .child("responses")
                                                                .child(mUserId).child(shiftId)
                                                                .removeValue();
                                                        // remove the old request from the lookups node
                                                        Helper.clientOrgRef(getContext()).child(org)
                                                                .child("attendanceEditRequests")
                                                                .child("lookups").child(managerId).child(mUserId)
                                                                .child("requests").child(shiftId).removeValue();
                                                    }
                                                }
                                                openAttendanceEditRequest();
                                            }

                                            @Override
                                            public void onCancelClicked() {
                                            }
                                        });
                            } else {
                                // For a status such as approved, the message shows it in upper
                                // case and offers only OK.
                                AlertDialogHelper.showTitleMessageDialog(getContext(),
                                        getContext().getString(AppResources.string.attendance_request_already_exist),
                                        getContext().getString(AppResources.string.attendance_request_already_processed, status.toUpperCase(Locale.getDefault())),
                                        false,
                                        getContext().getString(AppResources.string.ok),
                                        null,
                                        false, null);
                            }
                        } else {
                            openAttendanceEditRequest();
                        }
                    } else {
                        openAttendanceEditRequest();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressDialog.dismiss();
                    LogUtils.LOGE(TAG, "Attendance edit request check failed: " + error.getMessage());
                }
            });
        } else {
            Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Open Overtime request Activity
     * */
    private void launchOverTimeRequest() {

        // Same flow as launchEditAttendanceRequest, applied to
        // overtimeRequests/responses/<userId>/<shiftId>. A missing, non-map or status-less
        // response opens the overtime form. Pending offers Replace, which clears the response and
        // the manager's lookups entry. Any other status is reported as already processed.
        if (mShiftListItem != null && mShiftListItem.getShiftMap() != null) {
            String shiftId = mShiftListItem.getKey();
            if (shiftId == null || shiftId.isEmpty()) {
                Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
                return;
            }
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(AppResources.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

            String org = DataUtils.getOrganization(getContext());
            // check if request already submitted
            Query r = Helper.clientOrgRef(getContext())
                    .child(org)
                    .child("overtimeRequests")
                    .child("responses")
                    .child(mUserId)
                    .child(shiftId);
            r.keepSynced(true);
            r.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    progressDialog.dismiss();
                    if (snapshot.getValue() != null) {
                        if (snapshot.getValue() instanceof HashMap) {
                            HashMap<String, Object> response = (HashMap<String, Object>) snapshot.getValue();
                            String status = response.get("status") != null ? response.get("status").toString() : "";
                            if (status.isEmpty()) {
                                openOTRequest();
                                return;
                            }
                            if (status.equals("pending")) {
                                AlertDialogHelper.showTitleMessageDialog(getContext(),
                                        getContext().getString(AppResources.string.overtime_request_already_exist),
                                        getContext().getString(AppResources.string.overtime_request_override_message),
                                        true, "Replace", "Keep Existing", false, new AlertDialogHelper.OkCancelListener() {
                                            @Override
                                            public void onOkClicked() {
                                                HashMap<String, Object> submittedTo = response.get("submittedTo") instanceof HashMap ? (HashMap<String, Object>) response.get("submittedTo") : null;
                                                if (submittedTo != null) {
                                                    String managerId = submittedTo.get("uid") != null ? submittedTo.get("uid").toString() : "";

                                                    if (!managerId.isEmpty()) {
                                                        // remove response node
                                                        Helper.clientOrgRef(getContext())
                                                                .child(org)
                                                                .child("overtimeRequests")
                                                                .child("responses")
                                                                .child(mUserId)
                                                                .child(shiftId)
                                                                .removeValue();
                                                        // remove the old request from the lookups node
                                                        Helper.clientOrgRef(getContext()).child(org).child("overtimeRequests").child("lookups")
                                                                .child(managerId).child(mUserId).child("requests").child(shiftId).removeValue();
                                                    }
                                                }
                                                openOTRequest();
                                            }

                                            @Override
                                            public void onCancelClicked() {
                                            }
                                        });
                            } else {
                                AlertDialogHelper.showTitleMessageDialog(getContext(), getContext().getString(AppResources.string.overtime_request_already_exist), getContext().getString(AppResources.string.overtime_request_already_processed, status.toUpperCase(Locale.getDefault())), false, getContext().getString(AppResources.string.ok), null, false, null);
                            }
                        } else {
                            openOTRequest();
                        }
                    } else {
                        openOTRequest();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    progressDialog.dismiss();
                    LogUtils.LOGE(TAG, "OT request check failed: " + error.getMessage());
                }
            });
        } else {
            Toast.makeText(getContext(), AppResources.string.error_retrieving_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the shift map's leaveType when it is a String, else "". A non-empty result marks the
     * entry as leave, and most display and attendance paths branch on that.
     */
    private String leaveType(ShiftListItem shiftListItem) {

        if (shiftListItem != null && shiftListItem.getShiftMap() != null && shiftListItem.getShiftMap().get("leaveType") != null &&
                shiftListItem.getShiftMap().get("leaveType") instanceof String) {
            String leaveType = (String) shiftListItem.getShiftMap().get("leaveType");
            return leaveType;
        } else
            return "";
    }

    /**
     * The Accept button goes through the RPC request path, not doAcceptTransaction.
     */
    private void onAcceptClicked() {
        doAcceptRequest();
    }

    /**
     * Shows the custom drop dialog only while the activity is not finishing. Any exception while
     * building it is printed and swallowed.
     */
    private void onDeclineClicked() {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View alertDialogView_new = LayoutInflater.from(getContext()).inflate(AppResources.layout.drop_shift_dialog_ui, null);
                TextView tvCancel = (TextView) alertDialogView_new.findViewById(AppResources.id.tvCancel);
                TextView tvDrop = (TextView) alertDialogView_new.findViewById(AppResources.id.tvDrop);
                EditText etReason = (EditText) alertDialogView_new.findViewById(AppResources.id.etReason);
                builder.setView(alertDialogView_new);

                AlertDialog alertDialog = builder.create();
                if (alertDialog != null && alertDialog.getWindow() != null) {
                    alertDialog.setCancelable(false);
                    // A fully transparent background lets the custom layout's own shape show.
                    // Tapping outside cannot dismiss the dialog, so only Cancel or a successful
                    // Drop closes it.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alertDialog.dismiss();
                        }
                    });
                    tvDrop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The reason is trimmed, and a blank reason keeps the dialog open with
                            // a toast. A valid one sends doDropRequest before dismissing.
                            if (!etReason.getText().toString().trim().isEmpty()) {
                                doDropRequest(etReason.getText().toString().trim());
                                alertDialog.dismiss();
                            } else {
                                showToast("Please enter reason");
                            }
                        }
                    });
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the beacon, drop, attendance-visibility and status-visibility flags from preferences.
     * It then reads attendanceRequests.overtimeMins, accepting Long or Integer, and
     * attendanceRequests.allowEditAttendance. When either key is absent, the existing value is
     * kept.
     */
    private void onMirroredPreferencesSuccess(Preferences preferences) {
        isBeaconScanningEnabled = preferences.getIsBeaconEnabled();
        isBeaconCheckOutEnabled = preferences.getIsBeaconClockOutEnabled();
        isBeaconOptional = preferences.getIsBeaconOptional();
        isDropShiftEnabled = preferences.getIsDropShiftEnabled();
        hideShiftAttendance = preferences.getHideShiftAttendance();
        hideMyShiftStatus = preferences.getHideMyShiftStatus();
        // Set attendance requests preference
        if (preferences.getAttendanceRequests() != null && preferences.getAttendanceRequests() instanceof HashMap<?, ?>) {
            HashMap<String, Object> attendanceRequests = (HashMap<String, Object>) preferences.getAttendanceRequests();

            if (attendanceRequests.containsKey("overtimeMins")) {
                Object overtimeMinsObj = attendanceRequests.get("overtimeMins");
                if (overtimeMinsObj instanceof Long) {
                    overtimeMins = ((Long) overtimeMinsObj).intValue();
                } else if (overtimeMinsObj instanceof Integer) {
                    overtimeMins = (Integer) overtimeMinsObj;
                }
            }

            if (attendanceRequests.containsKey("allowEditAttendance")) {
                Object allowEditAttendanceObj = attendanceRequests.get("allowEditAttendance");
                if (allowEditAttendanceObj instanceof Boolean) {
                    allowEditAttendance = (Boolean) allowEditAttendanceObj;
                }
            }
        }

    }

    // Open Attendance Edit Request from shift
    private void openAttendanceEditRequest() {
        // Loads the shift's attendance events through EditShiftHelper and then opens the request
        // web view in attendance-edit mode. The loading dialog is dismissed only in the success
        // callback shown here.
        String shiftId = mShiftListItem.getKey();
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(AppResources.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        EditShiftHelper.Companion.requestAttendanceData(getContext(), shiftId, new CreateShiftView.EditShiftDataListener() {
            @Override
            public void onShiftAttendanceSuccess(EditShiftAttendance editShiftAttendance) {
                progressDialog.dismiss();
                Intent i = new Intent(getContext(), LeaveRequestWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNewRequest", true);
                bundle.putBoolean("isAttendanceEditRequests", true);
                // Adds the key into the item's own shift map, so the same map passed around
                // elsewhere gains a "key" entry. userForm is attached only if the otRequestForm
                // listener has already delivered it.
                mShiftListItem.getShiftMap().put("key", mShiftListItem.getKey());
                bundle.putSerializable("shiftData", mShiftListItem.getShiftMap());
                if (editShiftAttendance != null && editShiftAttendance.getResults() != null) {
                    bundle.putSerializable("attendanceEvents", editShiftAttendance.getResults());
                }
                if (userForm != null) bundle.putSerializable("user_form", userForm);
                i.putExtras(bundle);
                getContext().startActivity(i);
            }
        });
    }

    // Open Overtime request from shift detail
    private void openOTRequest() {
        // Opens the request web view in overtime mode with the shift map, with its key added, and
        // the user form when loaded. Unlike the attendance-edit path, it needs no extra fetch.
        Intent i = new Intent(getContext(), LeaveRequestWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNewRequest", true);
        bundle.putBoolean("isOverTimeRequest", true);
        mShiftListItem.getShiftMap().put("key", mShiftListItem.getKey());
        bundle.putSerializable("shiftData", mShiftListItem.getShiftMap());
        if (userForm != null) bundle.putSerializable("user_form", userForm);
        i.putExtras(bundle);
        getContext().startActivity(i);
    }

    /**
     * Registers the provider-change receiver once, since mGpsSwitchStateReceiver is reused while
     * non-null. When location settings change and a beacon preference is on with Bluetooth
     * enabled, it shows the scan dialog and calls initBeaconApiHelper.
     */
    private void registerGPSProvider() {
        if (mGpsSwitchStateReceiver == null) {
            mGpsSwitchStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent == null || intent.getAction() == null)
                        return;

                    // matches with a plain action string works as an equality test, because the
                    // action constant has no regex metacharacters beyond dots, and a dot matches
                    // itself.
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        if (isBeaconScanningEnabled || isBeaconCheckOutEnabled || isBeaconOptional) {
                            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                                showBeaconScanProgress();
                                initBeaconApiHelper();
                            }
                        }
                    }
                }
            };
            getContext().registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    /**
     * Detaches every attendance view and empties the list in one pass. The iterator's remove
     * avoids ConcurrentModificationException.
     */
    private void removeShiftAttendanceInstance() {
        for (Iterator<ShiftAttendanceView> iterator = shiftAttendancesInstanceList.iterator(); iterator.hasNext(); ) {
            ShiftAttendanceView shiftAttendance = iterator.next();
            if (shiftAttendance != null) {
                shiftAttendance.detach();
            }

            iterator.remove();
        }
    }

    /**
     * Finds the first staff entry with the key, removes it, refreshes the adapter and updates the
     * count. An unknown key changes nothing, and the key must be non-null.
     */
    private void removeUser(String key) {
        int index = -1;

        for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
            if (key.equals(mShiftDetailUserListItems.get(i).getKey())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            mShiftDetailUserListItems.remove(index);
            if (mShiftDetailAdapter != null) {
                mShiftDetailAdapter.notifyDataSetChanged();
            }
            setStaffCount(mShiftDetailUserListItems.size());
        }
    }

    /**
     * Listens on the newest attendanceCacheData entry for mUserId and returns a task that
     * completes after the first debounced snapshot or a cancellation. setShiftDetail waits on it
     * so button decisions see LAST_ATTENDANCE_EVENT. Later snapshots keep updating the field, but
     * the task is already done.
     */
    private Task<Void> setAttendanceCacheEventListenerQuery() {
        TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(getContext());
        // Ordering by createdAt with limitToLast(1) returns only the most recent cache entry.
        Query query = Helper.clientOrgRef(getContext()).child(organization).child("attendanceCacheData").child(mUserId)
                .orderByChild("createdAt").limitToLast(1);

        query.keepSynced(true);
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A burst of snapshots is collapsed: each one cancels the pending timer and starts
                // a new 500 ms wait. Only the last snapshot in a burst is applied.
                if (debounceTimer != null) {
                    debounceTimer.cancel();
                }
                final Timer timer = new Timer();
                debounceTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling the fired timer ends its background thread. The work is then
                        // moved to the UI thread, which requires an Activity context.
                        timer.cancel();
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String debugMessage = "ATTENDANCE_CACHE_EVENT: DetailView DS " + snapshot.getValue();
                                FileWriteUtils.writeToFile(debugMessage, "KNOW_ATTENDANCE.txt", getContext());
                                if (snapshot.getValue() != null) {
                                    // The query limit leaves at most one child, so the loop
                                    // assigns the newest event. ds.getKey() becomes the event's
                                    // key.
                                    for (DataSnapshot ds : snapshot.getChildren()) {
                                        AttendanceEvent event = ds.getValue(AttendanceEvent.class);
                                        event.setKey(ds.getKey());
                                        LAST_ATTENDANCE_EVENT = event;
                                    }

                                }
                                // The task may only be completed once, so later snapshots skip
                                // this.
                                if (!taskCompletionSource.getTask().isCompleted()) {
                                    taskCompletionSource.setResult(null);
                                }
                            }
                        });


                    }
                }, 500);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read also completes the task with null. setShiftDetail therefore
                // still renders, just without a cached event.
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult(null);
                }
            }
        };
        // Removes the listener from any earlier call, so repeated calls keep a single active
        // listener.
        if (attendanceCacheQuery != null && attendanceCacheListener != null) {
            attendanceCacheQuery.removeEventListener(attendanceCacheListener);
        }
        attendanceCacheQuery = query;
        attendanceCacheListener = valueEventListener;
        query.addValueEventListener(valueEventListener);
        return taskCompletionSource.getTask();

    }

    /**
     * Reads clockin and clockout from the raw shift map, as Long or Double, and copies non-zero
     * values onto the item so getStatus sees them. It then shows the badge only when the shift
     * belongs to mUserId.
     */
    private void setAttendanceStatus() {
        if (tvClockInOutTime != null) {
            long clockIn = 0;
            String clockInString = "";
            if (mShiftListItem != null && mShiftListItem.getShiftMap() != null) {
                Object clockInObj = mShiftListItem.getShiftMap().get("clockin");

                if (clockInObj instanceof Long) {
                    clockIn = (long) clockInObj;
                } else if (clockInObj instanceof Double) {
                    clockIn = ((Double) clockInObj).longValue();
                }
                if (clockIn != 0) {
                    mShiftListItem.setClockin(clockIn);
                    clockInString = TimeUtils.getTimeInString(clockIn);
                }
            }

            long clockOut = 0;
            String clockOutString = "";
            if (mShiftListItem != null && mShiftListItem.getShiftMap() != null) {
                Object clockOutObj = mShiftListItem.getShiftMap().get("clockout");

                if (clockOutObj instanceof Long) {
                    clockOut = (long) clockOutObj;
                } else if (clockOutObj instanceof Double) {
                    clockOut = ((Double) clockOutObj).longValue();
                }
                if (clockOut != 0) {
                    mShiftListItem.setClockout(clockOut);
                    clockOutString = TimeUtils.getTimeInString(clockOut);
                }
            }


            if (mShiftListItem.getUserId() != null && mShiftListItem.getUserId().equalsIgnoreCase(mUserId)) {
                tvClockInOutTime.setVisibility(VISIBLE);
                if (clockInString.isEmpty()) {
                    tvClockInOutTime.setText(getStatus(mShiftListItem));
                } else {
                    // Renders "<status> | <in> - <out>". Before any clock-out, the end reads "NOW
                    // | ". With no clock-in at all, only the status is shown.
                    tvClockInOutTime.setText(getStatus(mShiftListItem) + " | " + clockInString + " - " + (clockOutString.isEmpty() ? "NOW | " : clockOutString));
                }
            } else {
                tvClockInOutTime.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows "<n> Min" from ShiftListItemDataHelper.getBreakTime. A break of 0 hides the whole
     * break row instead.
     */
    private void setBreakDuration(ShiftListItem shiftListItem) {
        String breakDuration = ShiftListItemDataHelper.getBreakTime(shiftListItem.getShiftMap()) + " Min";
        if (ShiftListItemDataHelper.getBreakTime(shiftListItem.getShiftMap()) != 0) {
            if (tvBreakDuration != null) tvBreakDuration.setText(breakDuration);
        } else {
            if (shiftBreakDurationLayout != null) shiftBreakDurationLayout.setVisibility(GONE);
        }
    }

    /**
     * Fills every card section from the item, then attaches the presence listener and decides the
     * action buttons. A user id that is missing, empty or "open-shift" means an open shift. The
     * current user's id means their own shift, and any other user's shift hides accept and drop.
     */
    private void setDetails(ShiftListItem shiftListItem, String pageType) {

        checkOpenShiftValid(shiftListItem);
        setShiftTimings(shiftListItem);
        setShiftName(shiftListItem);
        setBreakDuration(shiftListItem);
        setShiftDuration(shiftListItem);

        setShiftLocation(shiftListItem);
        setAttendanceStatus();
        setShiftNotes(shiftListItem);
        setShiftMask(shiftListItem);

        checkShiftIsPresent();

        setRoleName();
        if (shiftListItem.getUserId() != null && !shiftListItem.getUserId().isEmpty() && !shiftListItem.getUserId().equalsIgnoreCase("open-shift")) {
            if (shiftListItem.getUserId().equalsIgnoreCase(mUserId)) setMyShift(shiftListItem);
            else {
                if (bDecline != null) {
                    bDecline.setVisibility(GONE);
                }
                if (bAccept != null) {
                    bAccept.setVisibility(GONE);
                }
            }
        } else {
            setOpenShift(shiftListItem);
        }

    }

    /**
     * Prepares the card for the user's own shift. It evaluates the help icon, reloads preferences
     * to build the staff list and possibly start beacons, then sets the footer, drop and accept
     * buttons and the attendance buttons. The button logic runs synchronously with the flags
     * already loaded by setShiftDetail, not with this reload.
     */
    private void setMyShift(ShiftListItem shiftListItem) {
        showHelpIcon();
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Preferences> task) {
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null) {
                        onMirroredPreferencesSuccess(task.getResult());
                        setShiftUserRecyclerView();
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                // The second continuation runs even when loading preferences failed. Beacon
                // scanning starts here only when the view was not opened from the shift page, and
                // it also needs Bluetooth and both location providers on.
                if (isBeaconScanningEnabled || isBeaconCheckOutEnabled || isBeaconOptional) {
                    if (bluetoothAdapter.isEnabled() && isLocationOn()) {
                        if (!isFromShiftPage) {
                            initBeaconApiHelper();
                            showBeaconScanProgress();
                        }
                    }
                }
                return null;
            }
        });

        if (!leaveType(shiftListItem).isEmpty()) {
            if (mFooter != null) mFooter.setVisibility(GONE);
            if (bDecline != null) bDecline.setVisibility(GONE);
            if (bAccept != null) bAccept.setVisibility(GONE);
        } else {
            // Dropping is blocked once the shift has ended. Accept is always hidden on the user's
            // own shift.
            if (Calendar.getInstance().getTimeInMillis() > shiftListItem.getEndTime()) {
                if (bDecline != null) bDecline.setVisibility(GONE);
            } else {
                if (isDropShiftEnabled) {
                    if (bDecline != null) bDecline.setVisibility(VISIBLE);
                }
            }
            if (bAccept != null) bAccept.setVisibility(GONE);

            showOrHideStartShift();
        }
    }

    /**
     * Prepares an open shift: hides drop, start, end and micro-location, and reads the user's
     * status from the shift's events map. A missing map or a non-string status is caught, leaving
     * the status as "".
     */
    private void setOpenShift(ShiftListItem shiftListItem) {
        if (bDecline != null) {
            bDecline.setVisibility(GONE);
        }
        if (bStartShift != null) {
            bStartShift.setVisibility(GONE);
        }
        if (bEndShift != null) {
            bEndShift.setVisibility(GONE);
        }
        if (microLocationLayout != null) {
            microLocationLayout.setVisibility(GONE);
        }
        HashMap<String, Object> events = shiftListItem.getEvents();
        String status = "";
        try {
            status = (String) events.get(mUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An ended open shift cannot be accepted, so Accept is disabled and hidden and the status
        // is not consulted.
        if (shiftListItem.getEndTime() < new Date().getTime()) {
            bAccept.setClickable(false);
            bAccept.setAlpha(0.4f);
            bAccept.setVisibility(GONE);
            return;
        }

        // An accept already marked "inprogress" (written by doAcceptRequest) or "accepted" stays
        // visible but is dimmed and unclickable.
        if ((status != null && status.equalsIgnoreCase("inprogress")) || (status != null && status.equalsIgnoreCase("accepted"))) {
            bAccept.setClickable(false);
            bAccept.setAlpha(0.4f);
        }
    }

    /**
     * Shows the role name from ShiftDetailHelper, and hides the row when the name is null or empty
     * or there is no shift map.
     */
    private void setRoleName() {
        if (tvRoleName != null) {
            if (mShiftListItem != null && mShiftListItem.getShiftMap() != null) {
                String roleName = ShiftDetailHelper.Companion.getShiftRoleName(mShiftListItem.getShiftMap());
                if (roleName != null && !roleName.isEmpty()) {
                    tvRoleName.setVisibility(VISIBLE);
                    tvRoleName.setText(roleName);
                } else {
                    tvRoleName.setVisibility(GONE);
                }
            } else {
                tvRoleName.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows only the schedule date for the start time. setShiftTimings writes the same view with
     * the time range appended.
     */
    private void setShiftDate(ShiftListItem shiftListItem) {
        if (tvShiftDate != null) {
            String dateMonth = TimeUtils.getShiftDetailScheduleDate(shiftListItem.getStartTime());
            tvShiftDate.setText(dateMonth);
        }
    }

    /**
     * Listens on shifts/daily-user-updates/<day>/<locationId>/<slotKey>. The child listener
     * receives onChildAdded for every existing entry first and then live changes. The query is
     * stored so detach can remove the listener.
     */
    private void setShiftDetailUserListener(String shiftDate, String locationKey, String slotKey) {
        String organization = DataUtils.getOrganization(getContext());
        shiftUserQuery = Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("daily-user-updates").child(shiftDate).child(locationKey).child(slotKey);

        shiftUserQuery.addChildEventListener(shiftUserChildListener);
    }

    /**
     * A duration of 0 minutes, or any leave entry, hides the duration row. Otherwise the minutes
     * are formatted by TimeUtils.
     */
    private void setShiftDuration(ShiftListItem shiftListItem) {
        String shiftDuration = TimeUtils.convertMinToHourString(shiftListItem.getDurationMin());
        if (shiftListItem.getDurationMin() != 0 && leaveType(shiftListItem).isEmpty()) {
            if (tvShiftDuration != null) tvShiftDuration.setText(shiftDuration);
        } else {
            if (shiftDurationLayout != null) shiftDurationLayout.setVisibility(GONE);
        }
    }

    private void setShiftLocation(ShiftListItem shiftListItem) {
        if (tvLocation != null) tvLocation.setText(shiftListItem.getLocation());
    }

    /**
     * Shows a mask line only when mlDetails.label is a String: "mask", ignoring case, gives the
     * with-mask text and any other label gives the without-mask text. Cast failures are caught and
     * printed.
     */
    private void setShiftMask(ShiftListItem shiftListItem) {
        try {
            if (shiftListItem != null && tvShiftMask != null && shiftListItem.getShiftMap() != null && !shiftListItem.getShiftMap().isEmpty() && shiftListItem.getShiftMap().containsKey("mlDetails")) {
                HashMap<String, Object> mlDetailsHashMap = (HashMap<String, Object>) shiftListItem.getShiftMap().get("mlDetails");

                if (mlDetailsHashMap != null && mlDetailsHashMap.containsKey("label") && mlDetailsHashMap.get("label") instanceof String) {
                    String label = (String) mlDetailsHashMap.get("label");
                    if (label.equalsIgnoreCase("mask")) {
                        tvShiftMask.setVisibility(VISIBLE);
                        tvShiftMask.setText(getContext().getString(AppResources.string.checked_in_with_mask));
                    } else {
                        tvShiftMask.setVisibility(VISIBLE);
                        tvShiftMask.setText(getContext().getString(AppResources.string.checked_in_without_mask));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only overwrites the name when getShiftName finds one, so an empty slot name leaves the
     * layout's text in place.
     */
    private void setShiftName(ShiftListItem shiftListItem) {
        if (tvShiftName != null) {
            if (!getShiftName(shiftListItem).isEmpty())
                tvShiftName.setText(getShiftName(shiftListItem));
        }
    }

    /**
     * Non-empty notes go into the collapsible text, clipped to 3 lines with see more and show less
     * toggles. Empty or null notes hide the notes row.
     */
    private void setShiftNotes(ShiftListItem shiftListItem) {
        if (shiftListItem != null) {
            String notes = shiftListItem.getNotes();
            if (notes != null && !notes.isEmpty()) {
                if (shiftReadMoreNotes != null) {
                    shiftReadMoreNotes.setShowingLine(3);
                    shiftReadMoreNotes.setMoreText("see more");
                    shiftReadMoreNotes.setLessText("show less");
                    shiftReadMoreNotes.setText(shiftListItem.getNotes());
                }
            } else {
                if (notesLayout != null) notesLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Formats start and end as "h:mm a", for example "9:00 AM - 5:30 PM", and appends the range to
     * the schedule date. Leave entries show the date alone.
     */
    private void setShiftTimings(ShiftListItem shiftListItem) {
        String startTime = "", endTime = "", shiftTime = "";

        Calendar startCal = Calendar.getInstance(Locale.ENGLISH);
        Calendar endCal = Calendar.getInstance(Locale.ENGLISH);

        try {
            startCal.setTimeInMillis(shiftListItem.getStartTime());
            startTime = TimeUtils.getFormattedDate(startCal.getTimeInMillis(), "h:mm a");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            endCal.setTimeInMillis(shiftListItem.getEndTime());
            endTime = TimeUtils.getFormattedDate(endCal.getTimeInMillis(), "h:mm a");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed format leaves that side empty, giving for example "9:00 AM - ".
        shiftTime = startTime + " - " + endTime;

        if (tvShiftDate != null) {
            String dateMonth = TimeUtils.getShiftDetailScheduleDate(shiftListItem.getStartTime());
            tvShiftDate.setText(dateMonth + ", " + shiftTime);
            if (!leaveType(shiftListItem).isEmpty()) {
                tvShiftDate.setText(dateMonth);
            } else {
                tvShiftDate.setText(dateMonth + ", " + shiftTime);
            }

        }
    }

    /**
     * Creates the adapter once and passes it the shared list and the hide-status preference.
     * Because the list reference itself is handed over, the child listener's edits appear after
     * notifyDataSetChanged.
     */
    private void setShiftUserRecyclerView() {
        mShiftUserRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (mShiftDetailAdapter == null) {
            mShiftDetailAdapter = new ShiftUserListAdapter();
        }
        mShiftDetailAdapter.setMyShiftHideStatusPref(hideMyShiftStatus);
        mShiftDetailAdapter.setShiftDetailUserListItems(mShiftDetailUserListItems, false, false);
        mShiftUserRecyclerView.setAdapter(mShiftDetailAdapter);
    }

    private void setStaffCount(int count) {
        if (tvStaffCount != null) {
            tvStaffCount.setText(count + "");
        }
    }

    /**
     * Installs the toolbar as the action bar, with an up arrow that finishes the activity, and
     * keeps the keyboard hidden on entry. Any failure is swallowed.
     */
    private void setToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setHomeButtonEnabled(true);
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows a non-cancellable dialog while Bluetooth turns on, reusing one instance. A 7-second
     * handler dismisses it if the STATE_ON broadcast does not arrive first.
     */
    private void showBTonProgress(String message) {

        try {
            if (!((Activity) getContext()).isFinishing()) {
                startBTonHandler();
                if (btOnProgress == null)
                    btOnProgress = new ProgressDialog(getContext());
                btOnProgress.setMessage(message);
                btOnProgress.setCancelable(false);
                btOnProgress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the beacon-scan wait dialog, reusing one instance. It is dismissed by the first
     * non-empty scan result or by the 7-second handler, whichever comes first.
     */
    private void showBeaconScanProgress() {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                startBeaconScanningHandler();
                if (beaconScanningProgressDialog == null)
                    beaconScanningProgressDialog = new ProgressDialog(getContext());
                beaconScanningProgressDialog.setMessage(getContext().getString(AppResources.string.beacon_scanning_wait));
                beaconScanningProgressDialog.setCancelable(false);
                beaconScanningProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDropShift() {
        if (bDecline != null) bDecline.setVisibility(VISIBLE);
    }

    /**
     * The user is checked in on this shift: drop is hidden, end is shown, any old attendance view
     * is detached and the badge reads "NOW" for the clock-out.
     */
    private void showEndShift() {
        hideDropShift();

        if (bEndShift != null) bEndShift.setVisibility(VISIBLE);
        removeShiftAttendanceInstance();
        showNowInClockOut();
        if (isFromSuperHome)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bEndShift != null) {
                        bEndShift.callOnClick();
                    }
                }
            }, 700);
    }

    private void showHelpIcon() {
        initHelpButton();
    }

    /**
     * Builds a popup at the help icon with up to two items: id 1 for overtime when the clock-out
     * passed the end by at least overtimeMins, and id 2 for attendance edits when allowed. It
     * needs a network connection and shows nothing when both items are unavailable.
     */
    private void showHelpMenu(View view) {

        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), AppResources.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        PopupMenu popupMenu = new PopupMenu(getContext(), view);

        boolean isEditAllowed = allowEditAttendance;

        if (mShiftListItem != null && mShiftListItem.getShiftMap() != null && overtimeMins > 0) {
            long endtime = mShiftListItem.getEndTime();
            long clockout = 0;
            if (mShiftListItem.getShiftMap().get("clockout") != null) {
                Object clockoutObj = mShiftListItem.getShiftMap().get("clockout");
                if (clockoutObj instanceof Long) {
                    clockout = (long) clockoutObj;
                } else if (clockoutObj instanceof Double) {
                    clockout = ((Double) clockoutObj).longValue();
                }
            }

            // Same threshold as initHelpButton. With overtimeMins 30 and a clock-out 31 minutes
            // after the end, the gap of 1860 s is at least 1800 s, so the overtime item is added.
            if (clockout > endtime && (clockout - endtime) / 1000 >= overtimeMins * 60L) {
                popupMenu.getMenu().add(0, 1, 0, AppResources.string.overtime_request);
            }
        }

        if (isEditAllowed) {
            popupMenu.getMenu().add(0, 2, 1, AppResources.string.edit_attendance_request);
        }

        if (popupMenu.getMenu().size() == 0) {
            // Neither overtime nor edit attendance is available
            return;
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                launchOverTimeRequest();
            } else if (item.getItemId() == 2) {
                launchEditAttendanceRequest();
            } else {
                return false;
            }
            return true;
        });

        popupMenu.show();
    }

    /**
     * Makes the micro-location row visible with the label followed by the text. A null text leaves
     * the row unchanged.
     */
    private void showMicroLocation(String microLocation) {
        try {
            if (microLocationLayout != null && tvMicroLocation != null && microLocation != null) {
                microLocationLayout.setVisibility(VISIBLE);
                tvMicroLocation.setText(getContext().getString(AppResources.string.micro_location) + " " + microLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant of setAttendanceStatus for a running shift. The clock-out side always reads "NOW",
     * and the stored clockout is ignored.
     */
    private void showNowInClockOut() {
        if (tvClockInOutTime != null) {
            long clockIn = 0;
            String clockInString = "";
            if (mShiftListItem != null && mShiftListItem.getShiftMap() != null) {
                Object clockInObj = mShiftListItem.getShiftMap().get("clockin");

                if (clockInObj instanceof Long) {
                    clockIn = (long) clockInObj;
                } else if (clockInObj instanceof Double) {
                    clockIn = ((Double) clockInObj).longValue();
                }
                if (clockIn != 0) {
                    mShiftListItem.setClockin(clockIn);
                    clockInString = TimeUtils.getTimeInString(clockIn);
                }
            }


            // Unlike setAttendanceStatus this does not null-check the user id, so it relies on
            // being reached only for assigned shifts.
            if (mShiftListItem.getUserId().equalsIgnoreCase(mUserId)) {
                tvClockInOutTime.setVisibility(VISIBLE);
                if (clockInString.isEmpty()) {
                    tvClockInOutTime.setText(getStatus(mShiftListItem));
                } else {
                    tvClockInOutTime.setText(getStatus(mShiftListItem) + " | " + clockInString + " - " + "NOW");
                }
            } else {
                tvClockInOutTime.setVisibility(GONE);
            }
        }
    }

    /**
     * Chooses the attendance buttons from the last cached event. A check-in on this shift shows
     * end, and a check-in elsewhere shows start if this shift is today. Any other event, or none,
     * shows start only for the user's own shift today with attendance allowed. Every other case
     * hides the attendance layout.
     */
    private void showOrHideMyShiftShiftButton() {
        Log.d(TAG, "showOrHideMyShiftShiftButton: LAST_ATTENDANCE_EVENT="
                + (LAST_ATTENDANCE_EVENT != null ? "event="
                + LAST_ATTENDANCE_EVENT.getEvent() + " shiftId="
                + LAST_ATTENDANCE_EVENT.getShiftId() : "null")
                + " mShiftListItem.key="
                + mShiftListItem.getKey());

        if (LAST_ATTENDANCE_EVENT != null) {
            // getEvent and getShiftId are used without null checks, so a cached event must carry
            // both.
            if (LAST_ATTENDANCE_EVENT.getEvent().equalsIgnoreCase("checkIn")) {
                if (LAST_ATTENDANCE_EVENT.getShiftId().equalsIgnoreCase(mShiftListItem.getKey())) {
                    showEndShift();
                } else if (isTodayShift()) {
                    showStartShift();
                } else {
                    hideAttendanceLayout();
                }
            } else {
                if (isTodayShift() && mShiftListItem.getUserId().equalsIgnoreCase(mUserId)) {
                    // An SDK launch overrides the hideShiftAttendance preference.
                    if (isFromSDK || !hideShiftAttendance) {
                        showStartShift();
                    } else {
                        hideAttendanceLayout();
                    }
                } else {
                    hideAttendanceLayout();
                }
            }
        } else {
            if (isTodayShift() && mShiftListItem.getUserId().equalsIgnoreCase(mUserId)) {
                if (isFromSDK || !hideShiftAttendance) {
                    showStartShift();
                } else {
                    hideAttendanceLayout();
                }
            } else {
                hideAttendanceLayout();
            }
        }

    }

    /**
     * Only a shift with a real assignee reaches the check-in decision. No item, an empty user id
     * or "open-shift" hides the attendance controls.
     */
    private void showOrHideStartShift() {
        if (mShiftListItem != null) {
            if (mShiftListItem.getUserId() == null || mShiftListItem.getUserId().isEmpty()) {
                hideAttendanceLayout();
            } else if (mShiftListItem.getUserId().equalsIgnoreCase("open-shift")) {
                hideAttendanceLayout();
            } else {
                showOrHideMyShiftShiftButton();
            }
        } else {
            hideAttendanceLayout();
        }

    }

    /**
     * Shows start and detaches any previous attendance view. Drop stays visible only while the
     * item reports isFirstClockin.
     */
    private void showStartShift() {
        if (!mShiftListItem.isFirstClockin()) {
            hideDropShift();
        }

        if (bStartShift != null) {
            bStartShift.setVisibility(VISIBLE);
        }
        removeShiftAttendanceInstance();

        if (isFromSuperHome)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bStartShift != null) {
                        bStartShift.callOnClick();
                    }
                }
            }, 700);
    }


    /**
     * Toast errors, for example when the context is no longer valid, are printed rather than
     * thrown.
     */
    private void showToast(String message) {
        try {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new Handler and runnable. stopBTonHandler only clears what was posted to
     * the latest handler.
     */
    private void startBTonHandler() {
        btOnHandler = new Handler();
        btOnRunnable = new Runnable() {
            @Override
            public void run() {
                hideBTonDialog();
                stopBTonHandler();
            }
        };
        btOnHandler.postDelayed(btOnRunnable, 1000 * 7);
    }

    /**
     * Same 7-second timeout as startBTonHandler, applied to the scan dialog, with the handler
     * likewise replaced on each call.
     */
    private void startBeaconScanningHandler() {
        beacaonScanningHandler = new Handler();
        beaconScanningRunnable = new Runnable() {
            @Override
            public void run() {
                hideProjectsProgressDialog();
                stopBeaconScanningHandler();
            }
        };
        beacaonScanningHandler.postDelayed(beaconScanningRunnable, 1000 * 7);
    }

    private void stopBTonHandler() {
        if (btOnHandler != null) {
            btOnHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on this handler, not only the
     * timeout.
     */
    private void stopBeaconScanningHandler() {
        if (beaconScanningRunnable != null && beacaonScanningHandler != null) {
            beacaonScanningHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Set from the endShift intent extra in init. When true, the end button is auto-pressed 1500
     * ms after construction.
     */
    private boolean endShift = false;

    /**
     * Main entry point from the host. It stores the shift and user and starts fetching the
     * overtime form. It then loads preferences and waits for the first attendance-cache result
     * before rendering. Rendering runs the beacon start, setDetails, the footer reveal and the
     * staff-list listener, in that order.
     */
    public void setShiftDetail(ShiftListItem shiftListItem, String pageType, boolean isFromShiftPage, String userId, boolean isKiosk) {
        this.mPageType = pageType;
        this.mShiftListItem = shiftListItem;
        this.isFromShiftPage = isFromShiftPage;
        this.mUserId = userId;
        this.isKiosk = isKiosk;
        Log.d(TAG, "userId: " + mUserId);

        //Set userform details
        getForms();

        //Set Preference details
        PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Preferences> task) {
                // Whether or not preferences load, the cache listener is attached, so rendering
                // never depends on the preference read succeeding.
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null) {
                        onMirroredPreferencesSuccess(task.getResult());
                        return setAttendanceCacheEventListenerQuery();
                    }
                }
                return setAttendanceCacheEventListenerQuery();
            }
        }).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {

                // Beacons start before setDetails, so setMyShift's own check finds
                // mBeaconApiHelper already set and does not start it twice.
                if (isBeaconScanningEnabled || isBeaconCheckOutEnabled || isBeaconOptional) {
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && isLocationOn()) {
                        initBeaconApiHelper();
                    }
                }
                setDetails(shiftListItem, pageType);
                if (mFooter != null) mFooter.setVisibility(View.VISIBLE);
                // The listener path uses the shift day, the location id and the slot id from
                // getSlotKey. An empty slot id listens at the location level.
                setShiftDetailUserListener(shiftListItem.getShiftDay(), shiftListItem.getLocationId(), getSlotKey(shiftListItem));
                return null;

            }
        });
    }


    /**
     * Implemented by the host activity, which init requires. onOpenShiftAccept follows an accept
     * request or transaction, and onMyShiftDrop follows a drop.
     */
    public interface ShiftDetailViewListener {
        void onOpenShiftAccept();

        void onMyShiftDrop();
    }

    /**
     * Registers the Bluetooth state receiver on every attach. The GPS receiver is registered only
     * once, because registerGPSProvider reuses it. Both are unregistered on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        getContext().registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        registerGPSProvider();
    }

    /**
     * Back, from the toolbar arrow or from code, simply finishes the host activity. Errors are
     * swallowed.
     */
    public void onBackPressed() {
        try {
            getAppCompactActivity().finish();
        } catch (Exception e) {

        }
    }

    /**
     * Handles all four action buttons. Clicks within 2000 ms of the previous accepted click are
     * ignored. Accept and drop need network. Start and end each create a fresh attached
     * ShiftAttendance and delegate check-in or check-out to it with the beacons, user and last
     * event.
     */
    @Override
    public void onClick(View v) {

        // The button row is disabled even for a click the debounce then rejects.
        disableCard();
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == AppResources.id.bDecline) {
            if (NetworkUtils.isConnected(getContext())) onDeclineClicked();
            else
                showToast(getContext().getString(AppResources.string.check_internet_connection));
        } else if (v.getId() == AppResources.id.bAccept) {
            if (NetworkUtils.isConnected(getContext())) onAcceptClicked();
            else
                showToast(getContext().getString(AppResources.string.check_internet_connection));
        } else if (v.getId() == AppResources.id.bStartShift) {
            // Start is refused for shifts outside today and for leave entries, and the controls
            // are hidden instead.
            if (!isTodayShift() || !leaveType(mShiftListItem).isEmpty()) {
                hideAttendanceLayout();
                return;
            }

            // When the presence listener has seen the shift deleted, starting is refused and the
            // screen closes. Otherwise any previous attendance view is detached first so only one
            // stays active.
            if (isShiftPresent) {
                removeShiftAttendanceInstance();
                shiftAttendance = new ShiftAttendance(getContext());
                // The host context is cast to both attendance interfaces, so it must implement
                // them.
                shiftAttendance.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
                shiftAttendance.setShiftSuccessMessageListener((ShiftAttendanceView.ShiftSuccessMessageListener) getContext());
                shiftAttendance.attach();
                shiftAttendancesInstanceList.add(shiftAttendance);
                shiftAttendance.onCheckInBtnClicked(mShiftListItem, beaconsList, campedBeacon, mUserId, LAST_ATTENDANCE_EVENT);
            } else {
                showToast(getContext().getString(AppResources.string.something_went_wrong));
                onBackPressed();
            }

        } else if (v.getId() == AppResources.id.bEndShift) {

            // A leave entry blocks check-out unless the view was launched from the SDK.
            if (!isFromSDK && !leaveType(mShiftListItem).isEmpty()) {
                hideAttendanceLayout();
                return;
            }

            removeShiftAttendanceInstance();
            shiftAttendance = new ShiftAttendance(getContext());
            shiftAttendance.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
            shiftAttendance.setShiftSuccessMessageListener((ShiftAttendanceView.ShiftSuccessMessageListener) getContext());
            shiftAttendance.attach();
            shiftAttendancesInstanceList.add(shiftAttendance);
            shiftAttendance.onCheckOutBtnClicked(mShiftListItem, beaconsList, campedBeacon, mUserId, LAST_ATTENDANCE_EVENT);
        }
    }

    /**
     * Cancels the debounce timer and removes every Firebase listener this view added. It then
     * unregisters both receivers, detaches attendance views and clears the static beacon state.
     * The receiver and cleanup steps share one try, so an exception there skips the remaining
     * steps.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (debounceTimer != null) debounceTimer.cancel();
        if (attendanceCacheQuery != null && attendanceCacheListener != null) attendanceCacheQuery.removeEventListener(attendanceCacheListener);
        if (shiftPresenceQuery != null && shiftPresenceListener != null) shiftPresenceQuery.removeEventListener(shiftPresenceListener);
        if (shiftUserQuery != null) shiftUserQuery.removeEventListener(shiftUserChildListener);
        if (leaveRequestQuery != null) leaveRequestQuery.removeEventListener(formValueEventListener);

        try {
            getContext().unregisterReceiver(bluetoothStateReceiver);
            getContext().unregisterReceiver(mGpsSwitchStateReceiver);
            removeShiftAttendanceInstance();
            if (beaconsList != null) {
                beaconsList.clear();
            }
            campedBeacon = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests fine and coarse location with request code 2398 when either is missing. On API 31
     * and higher it also explains the nearby-devices need and requests BLUETOOTH_CONNECT and
     * BLUETOOTH_SCAN with code 1. Results arrive at the host activity.
     */
    @Override
    public void requestPermission() {

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2398);
        }

        if (Build.VERSION.SDK_INT >= 31) {

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {

                AlertDialogHelper.showMessageDialog(getContext(), getContext().getString(AppResources.string.nearby_location_message));

                ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 1);
            }
        }
    }

    /**
     * The parameter shadows the static field, so the class name is needed to assign it. A non-null
     * beacon shows its name as the micro location.
     */
    @Override
    public void campedONBeacon(KBeacon campedBeacon) {
        ShiftDetailView.campedBeacon = campedBeacon;
        if (campedBeacon != null) {
            showMicroLocation(campedBeacon.getName());
        }
    }

    /**
     * Leaving a beacon clears both static beacon fields and shows the scanning label again.
     */
    @Override
    public void campedOffBeacon(KBeacon campedBeacon) {
        beaconsList.clear();
        ShiftDetailView.campedBeacon = null;
        showMicroLocation(getContext().getString(AppResources.string.scanning));
    }

    /**
     * Replaces the shared list with the scanner's list object. For a non-empty list, it dismisses
     * the scan dialog and writes each beacon name in turn, so the last non-null beacon's name
     * stays on screen.
     */
    @Override
    public void scannedBeaconList(ArrayList<KBeacon> beaconArrayList) {
        beaconsList = beaconArrayList;

        if (beaconsList != null && beaconsList.size() > 0) {

            // Show the scanned beacon names as micro location

            hideProjectsProgressDialog();
            try {
                for (KBeacon kBeacon : beaconsList) {
                    if (kBeacon != null) {
                        showMicroLocation(kBeacon.getName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failedToScan() {

    }

    @Override
    public void setCheckIn() {

    }

    @Override
    public void setCheckOut() {

    }

    /**
     * Filled from attendanceRequests.allowEditAttendance in preferences. It enables the help icon
     * and the edit-attendance menu item.
     */
    private boolean allowEditAttendance = false;
    /**
     * Latest otRequestForm config, passed to the request web view. It stays null until the first
     * non-null snapshot.
     */
    private UserForm userForm;


    //Fetch userForm data
    private Query leaveRequestQuery;
    /**
     * Keeps userForm in step with config/otRequestForm. Null snapshots leave the previous form in
     * place.
     */
    private ValueEventListener formValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                userForm = dataSnapshot.getValue(UserForm.class);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Attaches a persistent, cache-synced listener on the organisation's config/otRequestForm. The
     * query is kept so detach can remove it.
     */
    private void getForms() {

        String organization = DataUtils.getOrganization(getContext());
        leaveRequestQuery = Helper.clientOrgRef(getContext())
                .child(organization)
                .child("config")
                .child("otRequestForm");
        leaveRequestQuery.keepSynced(true);
        leaveRequestQuery.addValueEventListener(formValueEventListener);
    }

    /**
     * ShiftAttendanceView subclass that registers itself as its own attendance callbacks and
     * ignores the check-in and check-out notifications. The outer view manages its lifecycle
     * through attach and detach.
     */
    private class ShiftAttendance extends ShiftAttendanceView implements ShiftAttendanceView.ShiftAttendanceCallbacks {

        public ShiftAttendance(Context context) {
            super(context);

            setShiftAttendanceCallbacks(this);
        }

        @Override
        public void setCheckIn() {

        }

        @Override
        public void setCheckOut() {

        }
    }

    /**
     * Overtime threshold in minutes from preferences. The default -1, like 0, fails every "> 0"
     * check, so overtime help stays off until preferences supply a positive value.
     */
    private int overtimeMins = -1;

    //Get All userList from Firebase
    ChildEventListener shiftUserChildListener = new ChildEventListener() {
        // Builds a staff row from each entry, defaulting text fields to "" and times to 0, and
        // appends it. It then creates the adapter if needed, re-sorts, updates the count and
        // refreshes.
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            HashMap<String, Object> userListMap = (HashMap<String, Object>) dataSnapshot.getValue();

            if (userListMap != null) {

                ShiftDetailUserListItem shiftUserList = new ShiftDetailUserListItem();

                shiftUserList.setKey(dataSnapshot.getKey());
                shiftUserList.setAvatar(userListMap.get("avatar") != null && userListMap.get("avatar") instanceof String ? (String) userListMap.get("avatar") : "");
                shiftUserList.setUserName(userListMap.get("userName") != null && userListMap.get("userName") instanceof String ? (String) userListMap.get("userName") : "");
                // Only Long values are read, which is how Firebase delivers whole numbers. A
                // Double or any other type becomes 0.
                shiftUserList.setClockIn(userListMap.get("clockIn") != null && userListMap.get("clockIn") instanceof Long ? ((Long) userListMap.get("clockIn")).longValue() : 0);
                shiftUserList.setClockOut(userListMap.get("clockOut") != null && userListMap.get("clockOut") instanceof Long ? ((Long) userListMap.get("clockOut")).longValue() : 0);
                shiftUserList.setEndTime(userListMap.get("endTime") != null && userListMap.get("endTime") instanceof Long ? ((Long) userListMap.get("endTime")).longValue() : 0);
                shiftUserList.setStartTime(userListMap.get("startTime") != null && userListMap.get("startTime") instanceof Long ? ((Long) userListMap.get("startTime")).longValue() : 0);
                shiftUserList.setLeaveType(userListMap.get("leaveType") != null && userListMap.get("leaveType") instanceof String ? (String) userListMap.get("leaveType") : "");
                shiftUserList.setHalfDayLeaveType(userListMap.get("hDLT") != null && userListMap.get("hDLT") instanceof String ? (String) userListMap.get("hDLT") : "");
                mShiftDetailUserListItems.add(shiftUserList);

                if (mShiftDetailAdapter == null) {
                    setShiftUserRecyclerView();
                }
                if (mShiftDetailAdapter != null) {
                    // Rows are kept sorted by user name, ignoring case. Because each side is the
                    // name repeated twice, the order is the same as comparing the names
                    // themselves.
                    Collections.sort(mShiftDetailUserListItems, new Comparator<ShiftDetailUserListItem>() {
                        @Override
                        public int compare(ShiftDetailUserListItem t1, ShiftDetailUserListItem t2) {
                            String t1Name = t1.getUserName() + " " + t1.getUserName();
                            String t2Name = t2.getUserName() + " " + t2.getUserName();
                            return t1Name.compareToIgnoreCase(t2Name);
                        }
                    });
                    mShiftDetailAdapter.setShiftDetailUserListItems(mShiftDetailUserListItems, false, false);
                    setStaffCount(mShiftDetailUserListItems.size());
                    mShiftDetailAdapter.notifyDataSetChanged();
                }

            }
        }

        // Rebuilds the row the same way as onChildAdded and swaps it in by key through updateUser.
        // The list is not re-sorted afterwards.
        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            HashMap<String, Object> userListMap = (HashMap<String, Object>) dataSnapshot.getValue();

            if (userListMap != null) {
                ShiftDetailUserListItem shiftUserList = new ShiftDetailUserListItem();
                shiftUserList.setKey(dataSnapshot.getKey());
                shiftUserList.setAvatar(userListMap.get("avatar") != null && userListMap.get("avatar") instanceof String ? (String) userListMap.get("avatar") : "");
                shiftUserList.setUserName(userListMap.get("userName") != null && userListMap.get("userName") instanceof String ? (String) userListMap.get("userName") : "");
                shiftUserList.setClockIn(userListMap.get("clockIn") != null && userListMap.get("clockIn") instanceof Long ? ((Long) userListMap.get("clockIn")).longValue() : 0);
                shiftUserList.setClockOut(userListMap.get("clockOut") != null && userListMap.get("clockOut") instanceof Long ? ((Long) userListMap.get("clockOut")).longValue() : 0);
                shiftUserList.setEndTime(userListMap.get("endTime") != null && userListMap.get("endTime") instanceof Long ? ((Long) userListMap.get("endTime")).longValue() : 0);
                shiftUserList.setStartTime(userListMap.get("startTime") != null && userListMap.get("startTime") instanceof Long ? ((Long) userListMap.get("startTime")).longValue() : 0);
                shiftUserList.setLeaveType(userListMap.get("leaveType") != null && userListMap.get("leaveType") instanceof String ? (String) userListMap.get("leaveType") : "");
                shiftUserList.setHalfDayLeaveType(userListMap.get("hDLT") != null && userListMap.get("hDLT") instanceof String ? (String) userListMap.get("hDLT") : "");
                updateUser(shiftUserList);

            }
        }

        // Removes the row by key. A removal whose snapshot value is null is ignored.
        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            HashMap<String, Object> userListMap = (HashMap<String, Object>) dataSnapshot.getValue();

            if (userListMap != null) {
                removeUser(dataSnapshot.getKey());
            }
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Replaces the row whose key matches and refreshes the adapter. A null key returns early, and
     * a key not already in the list is ignored rather than added.
     */
    private void updateUser(ShiftDetailUserListItem shiftUserList) {

        if (shiftUserList != null) {
            if (shiftUserList.getKey() == null) {
                return;
            }

            int index = -1;

            for (int i = 0; i < mShiftDetailUserListItems.size(); i++) {
                if (shiftUserList.getKey().equals(mShiftDetailUserListItems.get(i).getKey())) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                mShiftDetailUserListItems.set(index, shiftUserList);
                if (mShiftDetailAdapter != null) {
                    mShiftDetailAdapter.notifyDataSetChanged();
                }
                setStaffCount(mShiftDetailUserListItems.size());
            }
        }
    }

    /**
     * Reacts to Bluetooth state changes while attached. Turning off clears the static beacon
     * state, and turning on starts a scan when beacon preferences and location allow. Turning on
     * shows a wait dialog, and turning off detaches the shared scanner so the next
     * initBeaconApiHelper builds it again.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is the fallback when the extra is missing, and it matches no case.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:              //  bluetooth turned off
                        campedBeacon = null;
                        beaconsList.clear();
                        hideMicroLocation();
                        break;
                    case BluetoothAdapter.STATE_ON:               // bluetooth turned on
                        // STATE_ON dismisses the turning-on dialog early, before its 7-second
                        // timeout.
                        hideBTonDialog();
                        showToast("Bluetooth turned on");

                        if (isBeaconScanningEnabled || isBeaconCheckOutEnabled || isBeaconOptional) {
                            if (isLocationOn()) {
                                showBeaconScanProgress();
                                initBeaconApiHelper();
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        showBTonProgress("Turning On bluetooth..");

                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:      // bluetooth is turning off
                        // Detaching the listener and nulling mBeaconApiHelper lets
                        // initBeaconApiHelper re-initialise the scanner when Bluetooth returns.
                        BeaconApiHelper.Companion.getInstance().detachBeaconApiListener();
                        mBeaconApiHelper = null;
                        break;
                }
            }
        }
    };
}
