/*
 * Builds the create-or-edit screen that assigns one staff member either a timed shift at a
 * location slot or a leave day, and submits it through CreateShiftHelper RPCs. init reads the host
 * Activity's intent to choose between a fresh form (tomorrow, 09:00 to 17:00) and edit mode, where
 * the stored record is loaded and replayed into the form through resolveEditShift and setEditUser.
 * Picker and search dialogs write into shared selection fields: mSelectedUser,
 * mSelectedShiftLocation, mSelectedShiftSlot, mSelectedLeave, the date fields and
 * mStartTime/mEndTime. The save button validates those fields and then calls createShift,
 * createLeave, editShift or editLeave. A failed RPC goes to onShiftRPCresult, which either blocks
 * with an alert or offers to resubmit with warnings overridden, and the host must be an
 * AppCompatActivity implementing CreateShiftViewListener that passes its activity results to
 * onActivityResult.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.createShift;

import app.dialog.DatePickerFragment;
import app.dialog.ShiftSearchDialog;
import app.dialog.TimePickerFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity;
import com.renrirel.knownuggetssdk.fbHelpers.editShiftAttendance.EditShiftHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.lms.views.customviews.CustomBottomSheet;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.EditShiftAttendance;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.LeaveData;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftSlot;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The constructor's context is cast to Activity, AppCompatActivity and CreateShiftViewListener at
 * various points. When it does not implement the listener, init returns before inflating, so the
 * view stays empty and none of the fields below are set.
 */
public class CreateShiftView extends RelativeLayout implements View.OnClickListener {

    /**
     * Serves two roles. The host implements it to hear onSaved after a create and onEdited after
     * an edit. Anonymous instances are also handed to CreateShiftHelper RPC calls, where this
     * class reacts only to onRPCresponse and leaves the other two methods empty.
     */
    public interface CreateShiftViewListener {
        void onRPCresponse(HashMap<String, Object> resultMap, boolean success);

        void onSaved();

        void onEdited();
    }

    /**
     * Receives the stored shift record from CreateShiftHelper.getShiftData. Both callers in this
     * class accept a null map and then skip the prefill or the clock-in check.
     */
    public interface CreateShiftDataListener{
        void onShiftData(HashMap<String,Object> data);
    }

    /**
     * Receives the result of EditShiftHelper.requestAttendanceData, which fetchAttendanceEditData
     * logs before hiding its progress dialog.
     */
    public interface EditShiftDataListener{
        void onShiftAttendanceSuccess(EditShiftAttendance attendance);
    }

    private static final String TAG = "CreateShiftView";
    private Toolbar toolbar;
    private CreateShiftViewListener mListener;
    /**
     * Cancelled by ProjectsTimeOutHandler if it is non-null at the moment the location fetch times
     * out.
     */
    private CancellationTokenSource projectCts;
    /**
     * Created anew for each uncached location fetch in onSelectLocationClicked. The old instance
     * has its pending messages removed first, so a stale timeout cannot fire over a newer fetch.
     */
    private ProjectsTimeOutHandler dialogTimeOutHandler;
    /**
     * True while the leave form is showing. Validation, the create and edit paths, the overlap
     * window and the retry in showOverlapAlert all branch on this flag.
     */
    private boolean isLeaveModule = false;
    /**
     * Set when the launching intent carries a shiftId. It routes the save button to
     * doEditShiftValidation and makes setFormattedDate, resolveShiftSlot and setEditLocation use
     * the stored record.
     */
    private boolean isEdit = false;
    /**
     * Comes from the intent extra editAttendance. When true, init loads attendance data instead of
     * the shift record.
     */
    private boolean isEditAttendance = false;
    /**
     * Comes from the intent extra isLeave. setEditUser uses it to open the leave form rather than
     * the shift form when replaying a stored record.
     */
    private boolean isEditLeave = false;

    /**
     * Name-sorted list shown in the location dialog. It is searched by name when a user's home
     * location or the edited record's location must be matched, and it is cleared before each
     * fetch and refilled from mConfigShiftLocation.
     */
    private ArrayList<ShiftLocation> mLocationList = new ArrayList<>();
    /**
     * Becomes true once any location fetch completes. Later taps on the location row then open the
     * dialog from memory without another fetch.
     */
    private boolean mLocationFetched = false;
    /**
     * Half-day marker sent with every create and edit RPC: "am" or "pm" for a half-day leave, and
     * null for a full day.
     */
    private String hDLT;
    private ConstraintLayout locationLayout;
    private ConstraintLayout shiftLayout;
    private ConstraintLayout dateLayout;
    private ConstraintLayout startTimeLayout;
    private ConstraintLayout endTimeLayout;
    private ConstraintLayout staffLayout;
    private ConstraintLayout halfday_leave_cl;
    private ConstraintLayout clLeaveType;
    /**
     * sYear, sMonth and sDay hold the picked date. sMonth is zero-based like Calendar.MONTH, which
     * is why getShiftDay adds one to it.
     */
    private int sYear;
    private int sMonth;
    private int sDay;
    /**
     * startHr/startMin and endHr/endMin are 24-hour clock values kept in step with mStartTime and
     * mEndTime. They feed the time pickers, setDuration, getDuration and validDuration.
     */
    private int startHr;
    private int startMin;
    private int endHr;
    private int endMin;
    private String mNewShiftId = "";
    /**
     * Last "H:M" strings given to setStartTime and setEndTime. A date change uses them to put the
     * same clock times on the new day.
     */
    private String mStartTimeStr = "";
    private String mEndTimeStr = "";
    /**
     * Epoch milliseconds of the chosen start and end on the selected date. setEndTime keeps
     * mEndTime on that same date even when it is not after mStartTime, and only the warning text
     * names the next day; doValidation therefore takes Math.abs of their difference.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Stored "date" of the record being edited. When non-zero in edit mode, it replaces the picked
     * date in setFormattedDate and locks the date row.
     */
    private long mEditDate;
    /**
     * Selected date at the clock time when setFormattedDate ran, because it starts from
     * Calendar.getInstance(). Every consumer resets the hour, minute and second fields before
     * using it.
     */
    private long mSelectedDateTimeStamp;
    /**
     * Year whose leave balances were loaded. onSelectDateClicked compares against it to decide
     * whether to reload leave data, and zero means no date has been set yet.
     */
    private int mSelectedYear;
    private TextView tvLocation;
    private TextView tvRole;
    private TextView tvDate;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvDuration;
    private EditText etNotes;
    private EditText etBreak;
    private TextView tvAssignShift;
    private TextView tvShiftTitle;
    private TextView tvStaffLabel;
    private TextView tvDurationWarning;
    private FrameLayout flProgress;
    private TextView tvShiftSwitchLabel;
    private TextView tvLeaveSwitchLabel;
    private Switch switchModule;
    /**
     * Raw result of the last location config fetch. getLocation searches it to turn a location id
     * from an RPC warning back into a name.
     */
    private ArrayList<ShiftLocation> mConfigShiftLocation = new ArrayList<>();
    /**
     * Location for the current form. It feeds slot loading, validation, duplicate keys and every
     * RPC. User and location choices replace it, and so do onLeaveSelected and onShiftSelected.
     */
    private ShiftLocation mSelectedShiftLocation;
    private ShiftSlot mSelectedShiftSlot;
    private LeaveData mSelectedLeave;
    /**
     * Leave types and balances for mSelectedUser in mSelectedYear. A null or empty list makes
     * getLeaveTypes fetch; the list is reset to null whenever the year or the user changes.
     */
    private ArrayList<LeaveData> mUserLeaveList;
    /**
     * Staff member the record is for. It is set from the user search result or, in edit mode, from
     * the stored user id, and every save path requires it.
     */
    private User mSelectedUser;
    private TextView tvLeave;
    private LinearLayout llLeaveCreationLayout;
    RadioGroup rgLeave;
    TextView tvLeaveIsHalfDay;
    private LinearLayout llShiftCreationLayout;
    private TextView tvShiftCreation;
    /**
     * Slots of mSelectedShiftLocation as built by resolveShiftSlot, or null when the location has
     * none. Opening the shift row shows this list.
     */
    private ArrayList<ShiftSlot> mSelectedShiftSlotsList;
    /**
     * Location remembered by onLeaveSelected and restored by onShiftSelected. This is needed
     * because the leave form may swap mSelectedShiftLocation for the staff member's home location.
     */
    private ShiftLocation mSelectedLocationInShift;
    private TextView tvShiftSlot;
    private TextView tvStaff;
    private TextView tvLeaveRemaining;

    /**
     * Set true whenever a validation or overlap alert opens. It goes back to false on cancel, or
     * on the OK that closes the screen.
     */
    private boolean isValidationAlertShown;
    /**
     * Stored record loaded for editing. editShift and editLeave write the new form values into
     * this same map.
     */
    private HashMap<String,Object> mEditShiftMap;
    private String mEditUserName;
    private String mEditUserId;
    private String mEditShiftDay;
    private String mEditLeaveType;
    private String mEditLeaveTypeId;
    private String mEditShiftId;
    /**
     * mShiftDay is the day key from the launching intent and is used to fetch the record.
     * mEditShiftDay is the day stored inside the record; edit RPCs and duplicate keys use that
     * one.
     */
    private String mShiftDay;
    /**
     * Id of the slot in the stored record. resolveShiftSlot uses it to re-select that slot among
     * the location's loaded slots.
     */
    private String mEditShiftSlotId;
    private String mEditShiftName;
    private String mEditedNotes;
    private User mEditedUser;
    private long mEditStartTime;
    private long mEditEndTime;
    private String mEditLocation;
    private long mEditBreakDuration;
    private long mEditClockInTime;

    /**
     * Attendance reference of the edited shift. A non-empty value means the staff member already
     * clocked in, and checkAndEditShift then refuses the edit.
     */
    private String mEditShiftAttInRefKey;

    /**
     * Posts the 15-second progress timeout. hideProgressDialog clears every pending callback on it
     * at once.
     */
    private Handler mProgressHandler = new Handler();
    private Runnable mProgressRunnable;
    /**
     * One ProgressDialog is reused by every showProgressDialog call. Overlapping loads therefore
     * share it, and the first hideProgressDialog closes it for all of them.
     */
    private ProgressDialog progressDialogLocation;

    public CreateShiftView(Context context) {
        super(context);
        init(context, null);
    }

    public CreateShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CreateShiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters here. Views must be found before listeners are attached, and the initial
     * values need the text views. fetchLocations runs before the edit fetch, and setEditLocation
     * runs from whichever of the two finishes last.
     */
    private void init(Context context, AttributeSet attrs) {

        if (context instanceof CreateShiftViewListener) {
            mListener = (CreateShiftViewListener) context;
        } else {
            LogUtils.LOGE(TAG, "Activity or fragment must implement CreateShiftViewListener");
            return;
        }

        //inflating the layout
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            View view = inflater.inflate(AppResources.layout.view_create_shift, this, true);

            if (view != null) {

                // The context is cast to Activity to read its launch extras, so the view must be
                // created by an Activity and not by a wrapped context.
                Bundle bundle = ((Activity)getContext()).getIntent().getExtras();

                if(bundle!=null){

                    //incase of editing a shift
                    if(bundle.getString("shiftId")!=null){
                        isEdit = true;
                        isEditLeave = bundle.getBoolean("isLeave",false);
                        isEditAttendance = bundle.getBoolean("editAttendance",false);
                        mEditShiftId = bundle.getString("shiftId");
                        mShiftDay = bundle.getString("shiftDay");

                    }
                }

                //initialising the views
                initViews(view);

                //setting view action listeners
                setViewActionListeners();

                //setting the toolbar
                setToolbar();

                //setting initial values
                setInitialValues();

                //fetching locations
                fetchLocations();

                // Plain edits load the stored shift and retitle the toolbar. Attendance edits go
                // to fetchAttendanceEditData instead and keep the create title.
                if(isEdit&&mEditShiftId!=null&&!isEditAttendance){
                    fetchShiftEditData();

                    if(tvShiftTitle!=null){
                        tvShiftTitle.setText(AppResources.string.edit_shift);
                    }
                }
                else if(isEditAttendance){
                    fetchAttendanceEditData();
                }

                ColorUtil.setToolbarTitleColor(getContext(),tvShiftTitle);
                ColorUtil.setToolbarTitleColor(getContext(),tvAssignShift);
            }
        }
    }

    /**
     * Shows the progress dialog for the attendance request, then logs the returned results and
     * hides it. Nothing from the attendance record reaches the form.
     */
    private void fetchAttendanceEditData(){

        showProgressDialog(getContext().getString(AppResources.string.loading));
        EditShiftHelper.Companion.requestAttendanceData(getContext(), mEditShiftId, new EditShiftDataListener() {
            @Override
            public void onShiftAttendanceSuccess(EditShiftAttendance attendance) {
                hideProgressDialog();
                Log.d("editShiftData",""+attendance.getResults());
            }
        });
    }


    /**
     * Binds every view field used elsewhere; note that tvEndTime is bound to the tvRepeatEndTime
     * id. A missing id leaves the field null, and the listener setup that follows would then
     * throw.
     */
    private void initViews(View view) {

        toolbar = view.findViewById(AppResources.id.toolbar);
        locationLayout = view.findViewById(AppResources.id.locationLayout);
        shiftLayout = view.findViewById(AppResources.id.shiftLayout);
        dateLayout = view.findViewById(AppResources.id.dateLayout);
        staffLayout = view.findViewById(AppResources.id.staffLayout);
        startTimeLayout = view.findViewById(AppResources.id.startTimeLayout);
        endTimeLayout = view.findViewById(AppResources.id.endTimeLayout);
        tvRole = view.findViewById(AppResources.id.tvRole);
        tvLocation = view.findViewById(AppResources.id.tvLocation);
        tvDate = view.findViewById(AppResources.id.tvDate);
        tvStartTime = view.findViewById(AppResources.id.tvStartTime);
        tvEndTime = view.findViewById(AppResources.id.tvRepeatEndTime);
        tvDuration = view.findViewById(AppResources.id.tvDuration);
        etNotes = view.findViewById(AppResources.id.etNotes);
        etBreak = view.findViewById(AppResources.id.etBreak);
        tvAssignShift = view.findViewById(AppResources.id.tvAssignShift);
        tvShiftTitle = view.findViewById(AppResources.id.shift_title);
        tvDurationWarning = view.findViewById(AppResources.id.tvDurationWarning);
        flProgress = view.findViewById(AppResources.id.flProgress);
        tvShiftSwitchLabel = view.findViewById(AppResources.id.switch_shift_tv);
        tvLeaveSwitchLabel = view.findViewById(AppResources.id.switch_leave_tv);
        switchModule = view.findViewById(AppResources.id.module_switch);
        tvShiftSlot = view.findViewById(AppResources.id.tvShift);
        tvStaff = view.findViewById(AppResources.id.tvStaff);
        tvStaffLabel = view.findViewById(AppResources.id.tvStaffLabel);
        tvLeave = view.findViewById(AppResources.id.tvLeave);
        llLeaveCreationLayout = view.findViewById(AppResources.id.llLeave);
        rgLeave = view.findViewById(AppResources.id.rb_leave);
        tvLeaveIsHalfDay = view.findViewById(AppResources.id.tv_leave_isHalf_day);
        halfday_leave_cl = view.findViewById(AppResources.id.halfday_leave_cl);
        llShiftCreationLayout = view.findViewById(AppResources.id.shift_creation_layout);
        tvShiftCreation = view.findViewById(AppResources.id.tvShiftCreation);
        tvLeaveRemaining = view.findViewById(AppResources.id.tvLeaveRemaining);
        clLeaveType = view.findViewById(AppResources.id.clLeaveType);

        // Turns the cursor on when the notes field is tapped while it already has focus.
        etNotes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(etNotes.hasFocus()){
                    etNotes.setCursorVisible(true);
                }
            }
        });


    }

    /**
     * Every failure here is caught and ignored, including a context that is not an
     * AppCompatActivity, which leaves the toolbar without an up button. The navigation click
     * finishes the host through onBackPressed.
     */
    private void setToolbar() {
        try {

            toolbar.setTitle("");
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

            // Keeps the soft keyboard hidden when the screen opens.
            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Row clicks go through onClick and its id dispatch. The half-day row, the two switch labels,
     * the switch and the notes touch handling each get their own listener.
     */
    private void setViewActionListeners() {
        locationLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        tvAssignShift.setOnClickListener(this);
        shiftLayout.setOnClickListener(this);
        staffLayout.setOnClickListener(this);
        tvShiftCreation.setOnClickListener(this);
        clLeaveType.setOnClickListener(this);
        halfday_leave_cl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHalfDayDialog();
            }
        });
        tvShiftSwitchLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only when the leave form is showing. It moves the selected background and
                // colour back to the shift label, then restores the shift form and its location.
                if(isLeaveModule)
                {
                    tvShiftSwitchLabel.setBackground(getContext().getResources().getDrawable( AppResources.drawable.shift_leave_bg));
                    tvShiftSwitchLabel.setTextColor(getContext().getResources().getColor(AppResources.color.colorWhite));
                    tvLeaveSwitchLabel.setBackground(getContext().getResources().getDrawable( AppResources.drawable.shift_leave_unselected));
                    isLeaveModule = false;

                    tvLeaveSwitchLabel.setTextColor(getContext().getResources().getColor(AppResources.color.secondaryTextColor));
                    onShiftSelected();
                }

            }
        });
        tvLeaveSwitchLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               onLeaveSwitchLableClicked();
            }
        });

        // Alternate toggle for the same two modes. It changes the label colours and calls
        // onLeaveSelected or onShiftSelected, but does not swap the label backgrounds.
        switchModule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The switch is enabled/checked
                    isLeaveModule = true;
                    if (tvLeaveSwitchLabel != null) {
                        tvLeaveSwitchLabel.setTextColor(getContext().getResources().getColor(AppResources.color.knowColorAccent));
                        tvShiftSwitchLabel.setTextColor(getContext().getResources().getColor(AppResources.color.secondaryTextColor));
                        onLeaveSelected();
                    }
                } else {
                    // The switch is disabled
                    isLeaveModule = false;
                    tvShiftSwitchLabel.setTextColor(getContext().getResources().getColor(AppResources.color.knowColorAccent));
                    tvLeaveSwitchLabel.setTextColor(getContext().getResources().getColor(AppResources.color.secondaryTextColor));
                    onShiftSelected();
                }
            }
        });

        // While the notes field has focus, the parent is told not to intercept touches, so the
        // EditText can scroll its own text. Returning false still lets the EditText handle the
        // event itself.
        etNotes.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Allow scrolling inside the notes field
                if (etNotes.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Restores the location saved when the leave form opened, then hides the leave form and fades
     * the shift form in.
     */
    private void onShiftSelected() {

        mSelectedShiftLocation = mSelectedLocationInShift;

        if(llLeaveCreationLayout!=null){
            llLeaveCreationLayout.setVisibility(GONE);
            llShiftCreationLayout.animate().alpha(0);
        }

        if(llShiftCreationLayout!=null){
            llShiftCreationLayout.setVisibility(VISIBLE);
            llShiftCreationLayout.animate().alpha(1);
        }
    }

    /**
     * First syncs the radio group to the current hDLT. Then, only if the shift form was showing,
     * it styles the leave label as selected and opens the leave form.
     */
    private void onLeaveSwitchLableClicked() {

        setHalfDayIfExist();

        if(!isLeaveModule)
        {
            tvLeaveSwitchLabel.setBackground(getContext().getResources().getDrawable( AppResources.drawable.shift_leave_bg));
            tvLeaveSwitchLabel.setTextColor(getContext().getResources().getColor(AppResources.color.colorWhite));
            tvShiftSwitchLabel.setBackground(getContext().getResources().getDrawable( AppResources.drawable.shift_leave_unselected));
            isLeaveModule = true;

            if (tvLeaveSwitchLabel != null) {
                tvShiftSwitchLabel.setTextColor(getContext().getResources().getColor(AppResources.color.secondaryTextColor));
                onLeaveSelected();
            }
        }
    }

    /**
     * New shifts start tomorrow from 09:00 to 17:00. setStartTime("9:0") internally re-applies the
     * still-zero end as "0:0", then setEndTime("17:0") sets the real end, so mStartTime and
     * mEndTime both land on tomorrow. Edit mode skips all this and waits for the stored record.
     */
    private void setInitialValues() {

        if (!isEdit) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            sYear = calendar.get(Calendar.YEAR);
            sMonth = calendar.get(Calendar.MONTH);
            sDay = calendar.get(Calendar.DAY_OF_MONTH);
            setFormattedDate();

            startHr = 9;
            startMin = 00;

            setStartTime(startHr + ":" + startMin);

            endHr = 17;
            endMin = 00;

            setEndTime(endHr + ":" + startMin);

            setDuration();
        }
    }

    /**
     * Finishes the host activity. Any exception, such as a failed cast, is ignored.
     */
    public void onBackPressed() {
        try {
            getAppCompactActivity().finish();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Dispatches row clicks by view id. Saving needs a network connection; without one, only a
     * toast is shown and nothing is validated.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.locationLayout) {
            onSelectLocationClicked();
        } else if (v.getId() == AppResources.id.dateLayout) {
            onSelectDateClicked();
        } else if (v.getId() == AppResources.id.startTimeLayout) {
            onStartTimeClicked();
        } else if (v.getId() == AppResources.id.endTimeLayout) {
            onEndTimeClicked();
        } else if (v.getId() == AppResources.id.shiftLayout) {
            onShiftSlotSelected(mSelectedShiftSlotsList);
        } else if (v.getId() == AppResources.id.staffLayout) {
            startUserSelectionActivity();
        } else if (v.getId() == AppResources.id.tvShiftCreation) {
            if(NetworkUtils.isNetworkConnected(getContext())) {
                onCreateShiftClicked();
            } else {
                showToast(getContext().getString(AppResources.string.please_connect_try_again));
            }
        } else if (v.getId() == AppResources.id.clLeaveType) {
            onLeaveListSelected();
        }
    }
    /**
     * Offers the two half-day options. The picked label is compared with the AM string: a match
     * sets hDLT to "am", and any other choice sets "pm".
     */
    private void showHalfDayDialog() {
        ArrayList<String> statusTypes = new ArrayList<>();
        statusTypes.add(getContext().getString(AppResources.string.leave_type_am));
        statusTypes.add(getContext().getString(AppResources.string.leave_type_pm));

        CustomBottomSheet statusBottomSheet = new CustomBottomSheet(getContext());
        statusBottomSheet.showBottomSheet("", "", "", true);
        statusBottomSheet.setListViewWithCallBack(statusTypes, s -> {
            tvLeaveIsHalfDay.setText(s);
            if(s.equals(getContext().getString(AppResources.string.leave_type_am))){
                hDLT = "am";
            }else{
                hDLT = "pm";
            }

        });
    }

    /**
     * Turning half day on keeps an existing "am" or "pm" and defaults to "am" otherwise. Turning
     * it off sets hDLT to null, which the RPCs receive as a full-day leave.
     */
    private void setHalfDayLeave(boolean isHalf_day){
        if(isHalf_day){
            halfday_leave_cl.setVisibility(VISIBLE);
            if(hDLT == null){
                hDLT = "am";
            }
        }else{
            halfday_leave_cl.setVisibility(GONE);
            hDLT = null;
        }
    }

    /**
     * Makes the radio group and the half-day row match hDLT. The row is shown directly because the
     * first call can run before onLeaveSelected has registered the group's listener, in which case
     * checking the button alone would not reveal the row.
     */
    private void setHalfDayIfExist(){

        if(hDLT == null){
            rgLeave.check(AppResources.id.rb_all_day_leave);
        }else{
            if(hDLT.equals("am")){
                tvLeaveIsHalfDay.setText(getContext().getString(AppResources.string.leave_type_am));
            }else{
                tvLeaveIsHalfDay.setText(getContext().getString(AppResources.string.leave_type_pm));
            }
            rgLeave.check(AppResources.id.rb_half_day_leave);
            halfday_leave_cl.setVisibility(VISIBLE);
        }
    }

    /**
     * Saves the shift-form location and shows the leave form. When a year and a user are known, it
     * picks the location whose name equals the user's home location; with no match, the current
     * location stays.
     */
    private void onLeaveSelected() {

        mSelectedLocationInShift = mSelectedShiftLocation;

        if(llLeaveCreationLayout!=null){
            llLeaveCreationLayout.setVisibility(VISIBLE);
            llLeaveCreationLayout.animate().alpha(1);
        }

        if(llShiftCreationLayout!=null){
            llShiftCreationLayout.setVisibility(GONE);
            llShiftCreationLayout.animate().alpha(0);
        }

        if(mSelectedYear>0){
            if(mSelectedUser!=null&&mSelectedUser.getLocation() !=null&&!mSelectedUser.getLocation().isEmpty()){

                if(mSelectedUser.getLocation()!=null){
                    for(ShiftLocation shiftLocation:mLocationList){
                        if(shiftLocation.getName().equals(mSelectedUser.getLocation())){
                            mSelectedShiftLocation = shiftLocation;
                            break;
                        }
                    }
                }
            }
        }

        // Leave balances depend on both the year and the user, so nothing is fetched until both
        // are set.
        if(mSelectedYear>0&&mSelectedUser!=null){
            getLeaveTypes(""+mSelectedYear);
        }

        // Registered on each visit to the leave form; setOnCheckedChangeListener replaces the
        // previous listener. The half-day decision compares the checked button's text with the
        // half-day string rather than comparing ids.
        rgLeave.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                RadioButton radioButton = findViewById(id);
                if(radioButton.getText().toString().equals(getContext().getString(AppResources.string.leave_type_half_day_leave))){
                    setHalfDayLeave(true);
                }else{
                    setHalfDayLeave(false);
                }
            }
        });

    }

    /**
     * Parses "H:M" onto the selected date and stores endHr, endMin and mEndTime. Input without
     * exactly one colon changes only mEndTimeStr. Non-numeric parts make Integer.parseInt throw
     * NumberFormatException, which nothing here catches.
     */
    private void setEndTime(String endTimeStr){
        mEndTimeStr = endTimeStr;
             if (tvEndTime != null && endTimeStr != null && !endTimeStr.isEmpty() && endTimeStr.split(":").length == 2) {

                  String hrStr = endTimeStr.split(":")[0];
                  String minStr = endTimeStr.split(":")[1];

                int hrs = Integer.parseInt(hrStr);
                int mins = Integer.parseInt(minStr);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mSelectedDateTimeStamp);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                calendar.set(Calendar.HOUR_OF_DAY,hrs);
                calendar.set(Calendar.MINUTE,mins);

                 endHr = calendar.get(Calendar.HOUR_OF_DAY);
                 endMin = calendar.get(Calendar.MINUTE);

                mEndTime = calendar.getTimeInMillis();

                // An end that is not after the start is treated as the next day for display only.
                // For example, with start 22:00 and end "6:0", mEndTime is 06:00 on the selected
                // date, and the warning shows the selected date plus one in "d MMM" form.
                if(mStartTime>=mEndTime){
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    showNextDayShiftWarning(TimeUtils.getFormattedDate(calendar.getTimeInMillis(),"d MMM"));
                }
                else{
                    hideNextDayShiftWarning();
                }

                String endDateTime = "";
                try {
                    // Formats as a 12-hour clock and upper-cases lowercase am and pm markers, so
                    // six in the morning shows as 06:00 AM. If formatting fails, the label is left
                    // blank.
                    endDateTime = DateFormat.format("hh:mm aaa", mEndTime).toString().replace("am", "AM").replace("pm", "PM");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tvEndTime.setText(endDateTime);

                Log.d("selectedEndTime",mEndTime+"");

                setDuration();
            }
    }

    /**
     * Same parsing as setEndTime. Afterwards it re-applies the current endHr:endMin through
     * setEndTime, so the end time and its next-day warning are recalculated against the new start.
     */
    private void setStartTime(String startTimeStr){

        mStartTimeStr = startTimeStr;

        if(tvStartTime!=null&&startTimeStr!=null&&!startTimeStr.isEmpty()&&startTimeStr.split(":").length==2){

            String hrStr = startTimeStr.split(":")[0];
            String minStr = startTimeStr.split(":")[1];

            int hrs = Integer.parseInt(hrStr);
            int mins = Integer.parseInt(minStr);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mSelectedDateTimeStamp);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            calendar.set(Calendar.HOUR_OF_DAY,hrs);

            calendar.set(Calendar.MINUTE,mins);

            startHr = calendar.get(Calendar.HOUR_OF_DAY);
            startMin = calendar.get(Calendar.MINUTE);
            mStartTime = calendar.getTimeInMillis();

            String startDateTime = "";
            try {
                startDateTime = DateFormat.format("hh:mm aaa", mStartTime).toString().replace("am", "AM").replace("pm", "PM");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String endTimeStr  = endHr+":"+endMin;
            setEndTime(endTimeStr);

            if(mEndTime!=0){
                // end time moved back by one day
                double dayBefore = mEndTime - 8.64E07;
                double start = mStartTime;
                if (dayBefore <= start && !(dayBefore - start <= 0)) {
                    mEndTime = (long) dayBefore;
                    hideNextDayShiftWarning();
                    Log.d("endTimeChange",mEndTime+"");
                }
            }
            tvStartTime.setText(startDateTime);
            Log.d("selectedStartTime",mStartTime+"");
            setDuration();
        }
    }

    /**
     * Rebuilds the date label and mSelectedDateTimeStamp from sYear, sMonth and sDay, using
     * today's clock time. In edit mode with a stored date, that date wins, and the date row is
     * greyed, made unclickable and loses its icon, so the day of an existing record cannot change.
     */
    private void setFormattedDate() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, sYear);
        calendar.set(Calendar.MONTH, sMonth);
        calendar.set(Calendar.DAY_OF_MONTH, sDay);

        if (isEdit && mEditDate != 0) {
            calendar.setTimeInMillis(mEditDate);
            tvDate.setTextColor(ContextCompat.getColor(getContext(),AppResources.color.secondaryTextColor));
            tvDate.setAlpha(0.5f);
            dateLayout.setClickable(false);
            ((ImageView)findViewById(AppResources.id.ivDate)).setVisibility(GONE);

        } else {
            tvDate.setTextColor(ContextCompat.getColor(getContext(),AppResources.color.secondaryTextColor));
        }

        String day = "";
        try {
            day = DateFormat.format("dd MMM yyyy", calendar.getTimeInMillis()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These two fields must be refreshed here because setStartTime, setEndTime, the leave
        // fetch and the day keys all read them.
        mSelectedDateTimeStamp = calendar.getTimeInMillis();
        mSelectedYear = calendar.get(Calendar.YEAR);

        Log.d("SelectedValue","SelectedTimeStamp: "+mSelectedDateTimeStamp);

        int intDay = calendar.get(Calendar.DAY_OF_WEEK);
        String dayName = TimeUtils.getDayName(getContext(),intDay);

        // Produces the weekday name from TimeUtils.getDayName, then a comma, then the date in "dd
        // MMM yyyy" form.
        tvDate.setText(String.format("%s, %s", dayName, day));
    }

    /**
     * Shows the span from the start to the end hour and minute on the picked date, as computed by
     * TimeUtils.getDifferenceInHrs. Any exception leaves the label empty.
     */
    private void setDuration() {

        String duration = "";
        try {
            duration = TimeUtils.getDifferenceInHrs(sYear, sMonth, sDay, startHr, startMin, endHr, endMin);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvDuration.setText(duration);
    }

    /**
     * Opens the picker at the current selection. A pick that moves into another year, for example
     * from the last day of one year to the first of the next, drops the loaded leave list and the
     * chosen leave and refetches balances for the selected user.
     */
    private void onSelectDateClicked() {
        DatePickerFragment newFragment = DatePickerFragment.newInstance();
        newFragment.setInitialTime(mSelectedDateTimeStamp);
        newFragment.setListener(new DatePickerFragment.OnDatePickedListener() {
            @Override
            public void onDatePicked(DatePicker view, int year, int month, int dayOfMonth) {
                sYear = year;
                sMonth = month;
                sDay = dayOfMonth;
                int previousYear = mSelectedYear;
                setFormattedDate();
                if(previousYear!=mSelectedYear){
                    mUserLeaveList = null;
                    onLeaveListDialogCleared();
                    if(mSelectedUser!=null){
                        getLeaveTypes(""+mSelectedYear);
                    }
                }
                // Re-applies the stored clock strings so mStartTime and mEndTime move onto the new
                // date. setStartTime already refreshes the end, and the second call repeats it
                // with the same hour and minute.
                setStartTime(mStartTimeStr);
                setEndTime(mEndTimeStr);
            }
        });
        newFragment.show(getAppCompactActivity().getSupportFragmentManager(), "DATE_TIME_PICKER");

    }

    /**
     * Gives the picker the current start and end together with true; the end picker passes false
     * instead. The chosen value is applied through setStartTime, which also refreshes the end and
     * the duration.
     */
    private void onStartTimeClicked() {

        TimePickerFragment newFragment = TimePickerFragment.newInstance();
        newFragment.setUseCurrentTime(false);
        newFragment.setSavedTime(startHr, endHr, true);
        newFragment.setSavedMinute(startMin, endMin, true);
        newFragment.setListener(new TimePickerFragment.TimePickedListener() {
            @Override
            public void onTimePicked(TimePicker timePicker, int hourOfDay, int minute) {
                startHr = hourOfDay;
                startMin = minute;
                setStartTime(startHr + ":" + startMin);
            }
        });
        newFragment.show(getAppCompactActivity().getSupportFragmentManager(), "START_TIME_PICKER");
    }

    /**
     * The chosen end replaces endHr and endMin and is applied through setEndTime. That call
     * recomputes mEndTime, the next-day warning and the duration.
     */
    private void onEndTimeClicked() {

        TimePickerFragment newFragment = TimePickerFragment.newInstance();
        newFragment.setUseCurrentTime(false);
        newFragment.setSavedTime(startHr, endHr, false);
        newFragment.setSavedMinute(startMin, endMin, false);
        newFragment.setListener(new TimePickerFragment.TimePickedListener() {
            @Override
            public void onTimePicked(TimePicker timePicker, int hourOfDay, int minute) {
                // Do something with the time chosen
                endHr = hourOfDay;
                endMin = minute;
                Log.d("endTime",endHr+":"+endMin);
                setEndTime(endHr+":"+endMin);
            }
        });
        newFragment.show(getAppCompactActivity().getSupportFragmentManager(), "END_TIME_PICKER");
    }

    /**
     * Formats an hour and minute on the picked date as a 12-hour time with AM or PM and writes it
     * into the given label. No stored time fields are touched.
     */
    private void setTime(TextView textView, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, sYear);
        calendar.set(Calendar.MONTH, sMonth);
        calendar.set(Calendar.DAY_OF_MONTH, sDay);
        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
        calendar.set(Calendar.MINUTE,minute);

        String timeStr = "";
        try {
            timeStr = DateFormat.format("hh:mm aaa", calendar.getTimeInMillis()).toString().replace("am","AM").replace("pm","PM");
        } catch (Exception e) {
            e.printStackTrace();
        }

        textView.setText(timeStr);
    }

    /**
     * Opens single-select user search with request code 122. The chosen user comes back through
     * onActivityResult, which the host activity must call itself because a View does not receive
     * activity results.
     */
    private void startUserSelectionActivity() {
        Intent intent = new Intent(getContext(), UserSearchActivity.class);
        intent.putExtra("singleSelect", true);
        intent.putExtra("viewName","new_shift");
        ((Activity) getContext()).startActivityForResult(intent, 122);
    }

    /**
     * Reacts only to request 122 when it carries a serialized user. The user is loaded again by
     * key through Helper.getUser, and that result, not the serialized copy, becomes mSelectedUser.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if(requestCode == 122 && data!=null
                && data.getSerializableExtra("user")!=null){

            User user = (User) data.getSerializableExtra("user");
            showProgressDialog(getContext().getString(AppResources.string.loading));
            Helper.getUser(getContext(),user.getKey()).continueWith(new Continuation<User, Object>() {
                @Override
                public Object then(Task<User> task1) {
                    hideProgressDialog();

                    User checkUser = mSelectedUser;

                    // Compares with User.equals. A changed user clears the slot, the leave choice
                    // and the leave list, which belonged to the previous user. The first selection
                    // has no previous user and clears nothing.
                    if(checkUser!=null&&!checkUser.equals(task1.getResult())){
                        onShiftSlotDialogCleared();
                        onLeaveListDialogCleared();
                        mUserLeaveList = null;
                    }

                    mSelectedUser = task1.getResult();
                    setUser(mSelectedUser);
                    return null;
                }
            });
        }
    }

    /**
     * Shows the name and clears the staff error. It then selects the user's home location when the
     * location list is loaded, and otherwise clears location and slot. A null user changes
     * nothing.
     */
    private void setUser(User user){

        if(user!=null){
            if(tvStaff!=null){
                tvStaff.setText(user.getFirstName()+" "+user.getLastName());
                tvStaff.setTextColor(getContext().getResources().getColor(AppResources.color.colorPrimaryText));
                ((TextView)findViewById(AppResources.id.tvStaffLabel)).setError(null);
            }

            if(user.getLocation()!=null&&!user.getLocation().isEmpty()&&mLocationList!=null&&!mLocationList.isEmpty()){
                setLocation(mLocationList,user.getLocation());
            }
            else{
                mSelectedShiftLocation = null;
                onLocationListDialogCleared();
            }

            // In the leave form, the home-location match is repeated directly against
            // mLocationList. A user without a home location clears the location here too.
            if(isLeaveModule&&mSelectedYear>0&&mSelectedUser!=null){

                if(user.getLocation()!=null&&!user.getLocation().isEmpty()&&user.getLocation()!=null){

                    for(ShiftLocation shiftLocation:mLocationList){
                        if(shiftLocation.getName().equals(user.getLocation())){

                            mSelectedShiftLocation = shiftLocation;
                            break;
                        }
                    }
                }
                else{
                    mSelectedShiftLocation = null;
                    onLocationListDialogCleared();
                }
            }

            // This runs for every selected user. Because getLeaveTypes returns early, a list that
            // is already loaded for this same user stays as it is.
            getLeaveTypes(""+mSelectedYear);
        }
    }

    /**
     * New records go through doValidation; existing ones go through doEditShiftValidation.
     */
    private void onCreateShiftClicked() {
        if(!isEdit){
            doValidation();
        }
        else{
            doEditShiftValidation();
        }
    }

    /**
     * Applies a picked slot: label, start, end, break and notes. Start goes first because
     * setStartTime re-applies the old end, and setEndTime then replaces it with the slot's end.
     * Slot times must be "H:M" strings, otherwise the time fields stay as they were.
     */
    private void onShiftSlotSelected(ShiftSlot shiftSlot) {
        tvShiftSlot.setText(shiftSlot.getName());
        tvShiftSlot.setTextColor(getContext().getResources().getColor(AppResources.color.colorPrimaryText));
        ((TextView)findViewById(AppResources.id.tvShiftLabel)).setError(null);

        setStartTime(shiftSlot.getStartTime());
        setEndTime(shiftSlot.getEndTime());
        setBreakDuration(shiftSlot.getBreakDuration());
        setNotes(shiftSlot.getNotes());
    }

    /**
     * A zero break leaves the field untouched, so a slot without a break keeps whatever was typed
     * before.
     */
    private void setBreakDuration(long shiftSlot) {

            if (etBreak != null && shiftSlot!=0) {
                etBreak.setText("" + shiftSlot);
            }
    }

    /**
     * String variant. Unlike the long overload, it overwrites the field whenever the field exists.
     */
    private void setBreakDuration(String shiftSlot) {

        if (etBreak != null) {
            etBreak.setText("" + shiftSlot);
        }
    }

    /**
     * Null notes leave the current text in place.
     */
    private void setNotes(String notes) {
            if (etNotes != null && notes!=null) {
                etNotes.setText(notes);
            }
    }

    /**
     * Requires a location; without one it marks the location label and stops. Slots come out of a
     * HashMap in arbitrary order, so they are sorted here by start time before the dialog opens.
     * Entries whose startTime is missing or not a string compare as equal to everything.
     */
    private void onShiftSlotSelected(ArrayList<ShiftSlot> shiftSlots) {

        if(mSelectedShiftLocation==null){
            ((TextView)findViewById(AppResources.id.tvLocationLabel)).setError("Location required");
            return;
        }

        if(shiftSlots!=null&&!shiftSlots.isEmpty()){

            Object startTimeObj = shiftSlots.get(0).getShiftSlotMap().get("startTime");

            // Start times become milliseconds after midnight through getTimeStamp. For example,
            // "9:30" gives 34,200,000 and "17:00" gives 61,200,000, so the morning slot sorts
            // first.
            Collections.sort(shiftSlots, new Comparator<ShiftSlot>() {
                @Override
                public int compare(ShiftSlot shift1, ShiftSlot shift2) {

                    if(shift1.getShiftSlotMap().containsKey("startTime")
                            &&shift2.getShiftSlotMap().containsKey("startTime")
                            &&(shift1.getShiftSlotMap().get("startTime") instanceof String)
                            &&(shift2.getShiftSlotMap().get("startTime") instanceof String)
                    ){

                        long st1 = getTimeStamp((String)shift1.getShiftSlotMap().get("startTime"));
                        long st2 = getTimeStamp((String)shift2.getShiftSlotMap().get("startTime"));

                        if(st1>st2){
                            return 1;
                        }
                        else if(st1<st2){
                            return -1;
                        }
                    }
                    return 0;
                }
            });
        }

        // The dialog opens even with a null or empty list. Picking a slot stores it and fills the
        // form; clearing resets the slot label and selection only.
        try {
            ShiftSearchDialog shiftSearchDialog = new ShiftSearchDialog();
            shiftSearchDialog.setShowSearch(true);
            shiftSearchDialog.setSlots(shiftSlots);
            shiftSearchDialog.setListener(new ShiftSearchDialog.ShiftListener() {

                @Override
                public void onItemSelected(ShiftLocation shiftLocation) {

                }

                @Override
                public void onItemSelected(@Nullable ShiftSlot item) {
                    mSelectedShiftSlot = item;
                    onShiftSlotSelected(item);
                }

                @Override
                public void onItemSelected(@Nullable LeaveData item) {

                }

                @Override
                public void onItemSelected(String location) {

                }

                @Override
                public void onClearSelectionClicked() {
                    onShiftSlotDialogCleared();
                }
            });
            shiftSearchDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "LocationListDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts "H:M" to milliseconds after midnight: hours times 3,600,000 plus minutes times
     * 60,000. Text without exactly one colon gives 0, so such a slot sorts before all others.
     * Non-numeric parts throw NumberFormatException.
     */
    private long getTimeStamp(String time){

        if(time.split(":").length==2){
          String hrStr =   time.split(":")[0];
          String minStr =   time.split(":")[1];

          return (long) (Integer.parseInt(hrStr) * 3.6E06 + Integer.parseInt(minStr) * 60000);
        }
        return 0;
    }

    /**
     * A staff member must be chosen first; otherwise the staff label is marked and nothing opens.
     * Cached locations open at once. Otherwise a progress dialog and a 10-second timeout guard the
     * config fetch, and the dialog opens when the fetch completes.
     */
    private void onSelectLocationClicked() {

        if(tvStaffLabel!=null&&mSelectedUser==null){
            tvStaffLabel.setError("Select Staff");
            return;
        }

        if (mLocationFetched) {
            showLocationListDialog();
        } else {

            showProgressDialog(getContext().getString(AppResources.string.fetching_types_msg));

            if(dialogTimeOutHandler!=null){
                dialogTimeOutHandler.removeCallbacksAndMessages(null);
                dialogTimeOutHandler = null;
            }
            dialogTimeOutHandler = new ProjectsTimeOutHandler(this);
            dialogTimeOutHandler.sendMessageDelayed(new Message(), 10000);

            if(mLocationList!=null){
                mLocationList.clear();
            }

            // A null task starts no continuation. The progress dialog is then closed by the
            // 10-second handler or by the 15-second timeout from showProgressDialog.
            Task task = ConfigsSyncHelper.getConfigLocationsForShift(getContext());

            if(task!=null){
                task.continueWith(new Continuation<ArrayList<ShiftLocation>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<ShiftLocation>> task) {

                        // A null result keeps the previous mConfigShiftLocation, so a failed fetch
                        // reuses the last list received. setEditLocation runs before the sort to
                        // apply the edited record's location.
                        if(task.getResult()!=null){
                            mConfigShiftLocation = task.getResult();
                            Log.d("CONIFGSHIFTLOC","CONF "+mConfigShiftLocation.size());

                        }

                        mLocationFetched = true;

                        if(mConfigShiftLocation!=null){
                            mLocationList.clear();
                            mLocationList.addAll(mConfigShiftLocation);
                        }

                        setEditLocation();

                        Log.d("CONIFGSHIFTLOC","FILT "+mLocationList.size());

                        Collections.sort(mLocationList, new Comparator<ShiftLocation>() {
                            @Override
                            public int compare(ShiftLocation shiftLocation, ShiftLocation to) {
                                return shiftLocation.getName().compareTo(to.getName());
                            }
                        });
                        // Cancels the timeout before the dialog is shown, so the
                        // could-not-reach-server toast cannot follow a successful fetch.
                        dialogTimeOutHandler.removeCallbacksAndMessages(null);
                        hideProgressDialog();
                        showLocationListDialog();
                        return null;
                    }
                });
            }
        }
    }
    /**
     * Choosing a location object different from the current one clears the slot and resets the
     * times to 09:00–17:00 before that location's slots load; choosing the same one keeps them. A
     * plain string choice only changes the label. Clearing resets both location and slot.
     */
    private void showLocationListDialog() {
        if (!mLocationList.isEmpty()) {
            Collections.sort(mLocationList, new Comparator<ShiftLocation>() {
                @Override
                public int compare(ShiftLocation shiftLocation, ShiftLocation to) {
                    return shiftLocation.getName().compareTo(to.getName());
                }
            });
        }

        try {
            ShiftSearchDialog shiftSearchDialog = new ShiftSearchDialog();
            shiftSearchDialog.setShowSearch(true);
            shiftSearchDialog.setLocations(mLocationList);
            shiftSearchDialog.setListener(new ShiftSearchDialog.ShiftListener() {
                @Override
                public void onItemSelected(ShiftLocation item) {

                    // Reference comparison, so a freshly fetched object for the same location
                    // counts as different.
                    if(mSelectedShiftLocation!=item){
                        onShiftSlotDialogCleared();
                        setInitialTime();
                    }
                    mSelectedShiftLocation = item;
                    setLocation(item.getName());
                    hydrateAndResolveSlot(mSelectedShiftLocation);
                    ((TextView) findViewById(AppResources.id.tvLocationLabel)).setError(null);
                }

                @Override
                public void onItemSelected(@Nullable ShiftSlot item) {

                }

                @Override
                public void onItemSelected(@Nullable LeaveData item) {

                }

                @Override
                public void onItemSelected(String location) {
                    setLocation(location);
                }

                @Override
                public void onClearSelectionClicked() {
                    onLocationListDialogCleared();
                    onShiftSlotDialogCleared();
                }
            });
            shiftSearchDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "LocationListDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the label to its hint and drops the location, and with it the slot, since slots are
     * built from a location. Nothing happens when the label view is missing.
     */
    private void onLocationListDialogCleared() {
        if(tvLocation!=null){
            tvLocation.setText(AppResources.string.select_location);
             tvLocation.setTextColor(getContext().getResources().getColor(AppResources.color.et_hint_text_color));
            mSelectedShiftLocation = null;
            onShiftSlotDialogCleared();
        }
    }

    /**
     * Resets the slot label to its hint and drops the selected slot. mSelectedShiftSlotsList is
     * left alone, so the same location's slots can still be picked.
     */
    private void onShiftSlotDialogCleared() {
            if(tvShiftSlot!=null){
            tvShiftSlot.setText(AppResources.string.select_shift);
            tvShiftSlot.setTextColor(getContext().getResources().getColor(AppResources.color.et_hint_text_color));
            mSelectedShiftSlot = null;
        }
    }

    /**
     * Resets the leave label and selection and hides the remaining-balance line. The loaded leave
     * list stays.
     */
    private void onLeaveListDialogCleared() {
        if(tvLeave!=null){
            tvLeave.setText(AppResources.string.select_leave);
            tvLeave.setTextColor(getContext().getResources().getColor(AppResources.color.et_hint_text_color));
            mSelectedLeave = null;
        }
        if(tvLeaveRemaining!=null){
            tvLeaveRemaining.setVisibility(GONE);
        }
    }

    //hydrating a single shift location with shift slots
    private void hydrateAndResolveSlot(ShiftLocation shiftLocation) {

        // No location means no slots: resolveShiftSlot(null) sets the slot list to null.
        if(shiftLocation == null){
            resolveShiftSlot(null);
            return;
        }

        HashMap<String, Object> shiftLocationMap = shiftLocation.getShiftLocationMap();

        //fetching the location when its slots are not loaded yet
        if (shiftLocationMap == null || shiftLocationMap.get("slots") == null || !(shiftLocationMap.get("slots") instanceof HashMap)) {

            String organization = DataUtils.getOrganization(getContext());
            String shiftLocationId = shiftLocation.getKey();

            // Without an organisation or a location id, the database path cannot be built.
            // Resolution then proceeds with whatever map the location already has.
            if (organization == null || organization.isEmpty() || shiftLocationId == null || shiftLocationId.isEmpty()) {
                resolveShiftSlot(shiftLocation);
                return;
            }

            Helper.clientOrgRef(getContext()).child(organization).child("shifts").child("locations").child(shiftLocationId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            Object obj = snapshot.getValue();
                            // Only a map value replaces the location's data; anything else leaves
                            // it as it was.
                            if(obj!=null&&obj instanceof HashMap){
                                shiftLocation.setShiftLocationMap((HashMap)obj);
                            }

                            //resolving shift slots
                            resolveShiftSlot(shiftLocation);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            //resolving shift slots
                            resolveShiftSlot(shiftLocation);
                        }
                    });

        } else {
            //resolving shift slots
            resolveShiftSlot(shiftLocation);
        }
    }

    /**
     * Turns the location's "slots" map into ShiftSlot objects, copying only fields of the expected
     * type. In edit mode, the slot whose key equals mEditShiftSlotId becomes mSelectedShiftSlot.
     */
    private void resolveShiftSlot(ShiftLocation shiftLocation){

        if(shiftLocation==null){
            mSelectedShiftSlotsList = null;
            return;
        }

        HashMap<String, Object> shiftLocationMap = shiftLocation.getShiftLocationMap();

        if (shiftLocationMap != null && shiftLocationMap.get("slots") != null) {

            if (shiftLocationMap.get("slots") instanceof HashMap) {

                ArrayList<HashMap<String, Object>> shiftSlots = new ArrayList<>();
                ArrayList<ShiftSlot> listSlots = new ArrayList<>();

                HashMap<String, Object> slotMap = (HashMap<String, Object>) shiftLocationMap.get("slots");
                // Each child is cast to a map and gets its own key written in under "key". This
                // changes the stored location map itself, so the slot map that editShift later
                // puts into an edited record carries its key.
                for (String key : slotMap.keySet()) {
                    ((HashMap<String, Object>) slotMap.get(key)).put("key",key);
                    shiftSlots.add((HashMap<String, Object>) slotMap.get(key));
                }

                for (HashMap<String, Object> shiftSlotMap : shiftSlots) {
                    Log.d("shiftSlot",""+shiftSlotMap.toString());

                    ShiftSlot shiftSlot = new ShiftSlot();
                    String slotId = "";

                    if (shiftSlotMap.get("breakDuration") != null && shiftSlotMap.get("breakDuration") instanceof Long) {
                        long breakDuration = (Long) shiftSlotMap.get("breakDuration");
                        shiftSlot.setBreakDuration(breakDuration);
                    }
                    if (shiftSlotMap.get("name") != null && shiftSlotMap.get("name") instanceof String) {
                        shiftSlot.setName((String) shiftSlotMap.get("name"));
                    }
                    if (shiftSlotMap.get("startTime") != null && shiftSlotMap.get("startTime") instanceof String) {
                        shiftSlot.setStartTime((String) shiftSlotMap.get("startTime"));
                    }
                    if (shiftSlotMap.get("endTime") != null && shiftSlotMap.get("endTime") instanceof String) {
                        shiftSlot.setEndTime((String) shiftSlotMap.get("endTime"));
                    }
                    if (shiftSlotMap.get("notes") != null && shiftSlotMap.get("notes") instanceof String) {
                        shiftSlot.setNotes((String) shiftSlotMap.get("notes"));
                    }
                    if (shiftSlotMap.get("key") != null && shiftSlotMap.get("key") instanceof String) {
                        slotId = (String) shiftSlotMap.get("key");
                        shiftSlot.setSlotId(slotId);
                    }

                    shiftSlot.setShiftSlotMap(shiftSlotMap);

                    listSlots.add(shiftSlot);

                    if(isEdit&&mEditShiftSlotId!=null&&mEditShiftSlotId.equals(slotId)){
                        mSelectedShiftSlot = shiftSlot;
                    }
                }
                // An empty result is stored as null, the same as a location with no slots.
                if (!listSlots.isEmpty()) {
                    mSelectedShiftSlotsList = listSlots;

                } else {
                    mSelectedShiftSlotsList = null;
                }

            } else {
                mSelectedShiftSlotsList = null;
            }
        } else {
            mSelectedShiftSlotsList = null;
        }
    }

    /**
     * Needs a user. If no leave list is loaded yet, nothing opens and no fetch is started. The
     * list is sorted by name, and the picked item becomes mSelectedLeave.
     */
    private void onLeaveListSelected() {

        if(mSelectedUser==null){
            ((TextView)findViewById(AppResources.id.tvStaffLabel)).setError("Select userName");
            return;
        }


        if(mUserLeaveList!=null){

            Collections.sort(mUserLeaveList, new Comparator<LeaveData>() {
                @Override
                public int compare(LeaveData leaveData, LeaveData t1) {
                return leaveData.getName().compareTo(t1.getName());
            }
        });
            try {

                ShiftSearchDialog shiftSearchDialog = new ShiftSearchDialog();
                shiftSearchDialog.setShowSearch(true);
                shiftSearchDialog.setLeaves(mUserLeaveList);
                shiftSearchDialog.setListener(new ShiftSearchDialog.ShiftListener() {

                    @Override
                    public void onItemSelected(ShiftLocation shiftLocation) {

                    }

                    @Override
                    public void onItemSelected(@Nullable ShiftSlot item) {

                    }

                    @Override
                    public void onItemSelected(@Nullable LeaveData item) {
                        mSelectedLeave = item;
                        onLeaveItemSelected();
                    }

                    @Override
                    public void onItemSelected(String location) {

                    }

                    @Override
                    public void onClearSelectionClicked() {
                        onLeaveListDialogCleared();
                    }
                });
                shiftSearchDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "LocationListDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the leave name and clears its error. A remaining balance stored as a Long or Double
     * other than -1 is shown, so a balance of 2.5 appears after the remaining-leave text. A value
     * of -1, or any other type, hides the line. Requires mSelectedLeave to be set.
     */
    private void onLeaveItemSelected() {

        if(tvLeave!=null) {
            tvLeave.setTextColor(getContext().getResources().getColor(AppResources.color.colorPrimaryText));
            tvLeave.setText(mSelectedLeave.getName());
            ((TextView)findViewById(AppResources.id.tvLeaveLabel)).setError(null);

            if(mSelectedLeave.getRemaining()    instanceof Long&&(Long)mSelectedLeave.getRemaining()!=-1){
                tvLeaveRemaining.setVisibility(VISIBLE);
                tvLeaveRemaining.setText(getContext().getString(AppResources.string.remaining_leave)+""+mSelectedLeave.getRemaining());
            }
            else if(mSelectedLeave.getRemaining()    instanceof Double&&(Double)mSelectedLeave.getRemaining()!=-1){
                tvLeaveRemaining.setVisibility(VISIBLE);
                tvLeaveRemaining.setText(getContext().getString(AppResources.string.remaining_leave)+""+mSelectedLeave.getRemaining());
            }
            else{
                tvLeaveRemaining.setVisibility(GONE);
            }
        }
    }

    /**
     * Each call posts a new 15-second runnable that shows a toast and hides the dialog. Earlier
     * runnables stay queued until hideProgressDialog clears them all. The dialog is shown only
     * while the activity is not finishing, and any error is ignored.
     */
    private void showProgressDialog(String msg) {

        Log.d("createShiftProgress","called");

        if (mProgressHandler == null) {
            mProgressHandler = new Handler();
        }

        mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                showToast(getContext().getString(AppResources.string.taking_more_time_out));
                hideProgressDialog();
            }
        };
        mProgressHandler.postDelayed(mProgressRunnable, 15000);
        try {
            if (!((Activity) getContext()).isFinishing()) {
                if (progressDialogLocation == null) {
                    progressDialogLocation = new ProgressDialog(getContext());
                }
                progressDialogLocation.setMessage(msg);
                progressDialogLocation.setCancelable(false);
                progressDialogLocation.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clears every pending timeout on mProgressHandler, including those from earlier calls, then
     * dismisses the shared dialog.
     */
    private void hideProgressDialog() {
        try {

            if (mProgressHandler != null) {
                Log.d("createShiftProgress","removed");
                mProgressHandler.removeCallbacksAndMessages(null);
            }

            if(progressDialogLocation!=null){
                progressDialogLocation.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unchecked cast: a context that is not an AppCompatActivity throws ClassCastException here.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Builds the yyyyMMdd day key from the picked date fields. It adds one to the zero-based month
     * and pads month and day to two digits, so month index 2 with day 7 gives the suffix "0307".
     */
    private String getShiftDay() {
        return sYear + "" + (sMonth + 1 < 10 ? "0" + (sMonth + 1) : (sMonth + 1)) + "" + (sDay < 10 ? "0" + sDay : sDay);
    }

    /**
     * Shift length in minutes from TimeUtils.getDifferenceInMin, or 0 if that throws. Every create
     * and edit sends it as the duration.
     */
    private long getDuration() {
        long duration = 0;
        try {
            duration = TimeUtils.getDifferenceInMin(sYear, sMonth, sDay, startHr, startMin, endHr, endMin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Break minutes as typed. An empty field gives 0, and text that is not an integer throws
     * NumberFormatException.
     */
    private int getBreakDuration() {
        if (etBreak != null && !etBreak.getText().toString().trim().isEmpty()) {
            return Integer.parseInt(etBreak.getText().toString().trim());
        }
        return 0;
    }

    /**
     * Returns the trimmed notes, or an empty string, and never null.
     */
    private String getNotes() {
        if (etNotes != null && !etNotes.getText().toString().trim().isEmpty()) {
            return etNotes.getText().toString().trim();
        }
        return "";
    }

    /**
     * Epoch milliseconds for the given fields in the default time zone, with seconds and
     * milliseconds zeroed. The month is zero-based.
     */
    private long getTimeStamp(int hr, int min, int year, int month, int day) {

        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Current offset of the default time zone from UTC in seconds, daylight saving included. For
     * example, a zone at UTC+5:30 gives 19,800.
     */
    private int getTZoffset() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        return (tz.getOffset(now.getTime())) / 1000;
    }

    /**
     * Resets the times to 09:00–17:00 on the selected date. Both setters refresh the duration
     * label themselves.
     */
    private void setInitialTime() {
        startHr = 9;
        startMin = 00;

        setStartTime(startHr + ":" + startMin);

        endHr = 17;
        endMin = 00;

        setEndTime(endHr + ":" + startMin);
    }

    /**
     * Changes the label only; mSelectedShiftLocation is not touched.
     */
    private void setLocation(String locationName) {
        if (tvLocation != null && locationName != null) {
            tvLocation.setText(locationName);
            tvLocation.setTextColor(getContext().getResources().getColor(AppResources.color.colorPrimaryText));
        }
    }

    /**
     * Picks the location whose name equals locationName exactly; without a match, the previous
     * selection stays. A null or empty name picks the first entry of a non-empty list, and a null
     * or empty list clears location and slot. A resulting named selection is shown and its slots
     * are loaded.
     */
    private void setLocation(ArrayList<ShiftLocation> shiftLocations, String locationName){

        if(locationName!=null&&!locationName.isEmpty()&&shiftLocations!=null){
            for(ShiftLocation shiftLocation:shiftLocations){
                if(shiftLocation.getName().equals(locationName)){
                    mSelectedShiftLocation = shiftLocation;
                    break;
                }
            }
        }
        else if(shiftLocations!=null&&shiftLocations.size()>0){
            mSelectedShiftLocation = shiftLocations.get(0);
        }
        else {
            mSelectedShiftLocation = null;
            onLocationListDialogCleared();
        }

        if(tvLocation!=null && mSelectedShiftLocation != null && mSelectedShiftLocation.getName() != null && !mSelectedShiftLocation.getName().isEmpty()){
            tvLocation.setText(mSelectedShiftLocation.getName());
            tvLocation.setTextColor(getContext().getResources().getColor(AppResources.color.colorPrimaryText));
            ((TextView) findViewById(AppResources.id.tvLocationLabel)).setError(null);
            hydrateAndResolveSlot(mSelectedShiftLocation);
        }
    }

    /**
     * Validity is read from the label: any text other than the hint, compared case-insensitively,
     * counts as a chosen location.
     */
    private boolean isValidLocation() {
        if (tvLocation != null) {
            if (tvLocation.getText().toString().equalsIgnoreCase(getContext().getString(AppResources.string.select_location))) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares clock minutes. 09:00–17:00 is 540 against 1020 and valid; 22:00–06:00 is 1320
     * against 360 and invalid. Equal times are rejected too.
     */
    private boolean validDuration() {
        int start = startHr * 60 + startMin;
        int end = endHr * 60 + endMin;

        if (start < end) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Duration is checked before location. The first failure shows a toast and stops.
     */
    private boolean validateShift() {

        if (!validDuration()) {
            showToast("Please enter valid duration");
            return false;
        }

        if (!isValidLocation()) {
            showToast("Please select location");
            return false;
        }

        return true;
    }

    /**
     * Checks a new record against existing ones before creating it. A leave is tested as the whole
     * day from 00:00 to 23:59, and a shift uses mStartTime to mEndTime. Each element of
     * shiftDataList maps record ids to record maps.
     */
    private void checkAndCreateShift(List<HashMap<String, Object>> shiftDataList, Calendar calendar, String shiftDay) {

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(mSelectedDateTimeStamp);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        long selectedStartTime;
        if (isLeaveModule) {
            selectedStartTime = startCalendar.getTimeInMillis();
        } else {
            selectedStartTime = mStartTime;
        }

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(mSelectedDateTimeStamp);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 0);
        long selectedEndTime;
        if (isLeaveModule) {
            selectedEndTime = endCalendar.getTimeInMillis();
        } else {
            selectedEndTime = mEndTime;
        }

        String existingMessage = "";
        boolean isOverlap;
        boolean isExisting;
        String overlapMessage;

        if (shiftDataList != null && !shiftDataList.isEmpty()) {
            isOverlap = false;
            isExisting = false;
            existingMessage = "";
            overlapMessage = "";
            long startTime = 0;
            long endTime = 0;

            for (HashMap<String, Object> shiftData : shiftDataList) {
                for (String shiftId : shiftData.keySet()) {
                    HashMap<String, Object> shiftMap = (HashMap<String, Object>) shiftData.get(shiftId);

                    if (shiftMap.get("startTime") != null && shiftMap.get("startTime") instanceof Long) {
                        startTime = (Long) shiftMap.get("startTime");
                    }
                    if (shiftMap.get("endTime") != null && shiftMap.get("endTime") instanceof Long) {
                        endTime = (Long) shiftMap.get("endTime");
                    }

                    Log.d("createShiftData", "shiftId" + shiftId);
                    Log.d("createShiftData", "startTime " + startTime);
                    Log.d("createShiftData", "endTime " + endTime);
                    Log.d("createShiftData", "SelectedStartTime " + selectedStartTime);
                    Log.d("createShiftData", "SelectedEndTime " + selectedEndTime);

                    if (startTime != 0 && endTime != 0) {

                        // Existing records are keyed as day-location-slot-user for shifts and
                        // day-location-leave-user for leaves, so an equal id means this exact
                        // assignment already exists. Building the key requires the slot or the
                        // leave that matches the current mode.
                        String shiftKey;
                        if (!isLeaveModule) {
                            shiftKey = shiftDay + "-" + mSelectedShiftLocation.getKey() + "-" + mSelectedShiftSlot.getSlotId() + "-" + mSelectedUser.getKey();
                        } else {
                            shiftKey = shiftDay + "-" + mSelectedShiftLocation.getKey() + "-" + mSelectedLeave.getKey() + "-" + mSelectedUser.getKey();
                        }

                        if (shiftKey.equals(shiftId)) {
                            String timeRange = getTimeString(startTime) + " - " + getTimeString(endTime);
                            existingMessage = mSelectedUser.getFirstName() + " " + mSelectedUser.getLastName()
                                    + " is already in this shift (" + timeRange + ")"
                                    + getContext().getString(AppResources.string.go_to_dashboard);
                            isExisting = true;
                            continue;
                        }

                        // Intervals count as overlapping when either selected end lies inside the
                        // existing range, ends included, or when the selection covers it. With an
                        // existing 09:00–17:00, a new 16:00–20:00 overlaps and 17:30–20:00 does
                        // not.
                        if (selectedStartTime >= startTime && selectedStartTime <= endTime
                                || selectedEndTime >= startTime && selectedEndTime <= endTime
                                || selectedStartTime <= startTime && selectedEndTime >= endTime) {

                            if (shiftMap.get("leaveType") != null && shiftMap.get("leaveType") instanceof String) {
                                overlapMessage = "Overlap detected: " + (String) shiftMap.get("leaveType");
                            } else if (shiftMap.get("shiftSlot") != null && shiftMap.get("shiftSlot") instanceof HashMap) {
                                HashMap<String, Object> shiftSlotMap = (HashMap<String, Object>) shiftMap.get("shiftSlot");
                                if (shiftSlotMap != null && shiftSlotMap.get("slot") instanceof HashMap) {
                                    HashMap<String, Object> slotMap = (HashMap<String, Object>) shiftSlotMap.get("slot");
                                    String slotName = slotMap.get("name") != null && slotMap.get("name") instanceof String
                                            ? (String) slotMap.get("name") : "";
                                    String locationName = shiftMap.get("location") != null && shiftMap.get("location") instanceof String
                                            ? (String) shiftMap.get("location") : "";
                                    String timeRange = getTimeString(startTime) + " - " + getTimeString(endTime);
                                    overlapMessage = "Overlap detected: " + slotName + " (" + timeRange + "), " + locationName;
                                }
                            }
                            isOverlap = true;
                        }
                    }
                }
            }
        } else {
            if (!isLeaveModule) {
                createShift(shiftDay, false);
            } else {
                createLeave(shiftDay, false);
            }
            overlapMessage = "";
            isOverlap = false;
            isExisting = false;
        }

        // An exact duplicate blocks the save outright and takes precedence over an overlap, which
        // only asks for confirmation. With neither, the record is created.
        if (isExisting) {
            showCannotProceedAlert(existingMessage, AppResources.string.cannont_proceed);
            return;
        }
        if (isOverlap) {
            showOverlapAlert(calendar, shiftDay, overlapMessage);
            return;
        }
        if (!isLeaveModule) {
            createShift(shiftDay, false);
        } else {
            createLeave(shiftDay, false);
        }
    }

    /**
     * Edit variant of the check. Ids use the stored day mEditShiftDay, and the record being edited
     * is excluded from both the duplicate test and the overlap test. shiftDataList must not be
     * null.
     */
    private void checkAndEditShift(List<HashMap<String, Object>> shiftDataList) {

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(mSelectedDateTimeStamp);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        long selectedStartTime;
        if (isLeaveModule) {
            selectedStartTime = startCalendar.getTimeInMillis();
        } else {
            selectedStartTime = mStartTime;
        }

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(mSelectedDateTimeStamp);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 0);
        long selectedEndTime;
        if (isLeaveModule) {
            selectedEndTime = endCalendar.getTimeInMillis();
        } else {
            selectedEndTime = mEndTime;
        }

        Log.d("CreateShiftTimeValidate", "" + shiftDataList.size());

        boolean isExisting = false;
        boolean isOverlap = false;
        String existingMessage = "";
        String overlapMessage = "";

        if (!shiftDataList.isEmpty()) {
            long startTime = 0;
            long endTime = 0;

            for (HashMap<String, Object> shiftData : shiftDataList) {
                for (String shiftId : shiftData.keySet()) {
                    HashMap<String, Object> shiftMap = (HashMap<String, Object>) shiftData.get(shiftId);

                    if (shiftMap.get("startTime") != null && shiftMap.get("startTime") instanceof Long) {
                        startTime = (Long) shiftMap.get("startTime");
                    }
                    if (shiftMap.get("endTime") != null && shiftMap.get("endTime") instanceof Long) {
                        endTime = (Long) shiftMap.get("endTime");
                    }

                    Log.d("CreateShiftTimeValidate", "startTime" + startTime);
                    Log.d("CreateShiftTimeValidate", "endTime" + endTime);
                    Log.d("CreateShiftTimeValidate", "Selected Start time" + selectedStartTime);
                    Log.d("CreateShiftTimeValidate", "Selected end time" + selectedEndTime);

                    if (startTime != 0 && endTime != 0) {
                        Log.d("shiftKey", "sKey " + shiftId);
                        Log.d("shiftKey", "eKey" + mEditShiftId);

                        String shiftKey;
                        if (!isLeaveModule) {
                            shiftKey = mEditShiftDay + "-" + mSelectedShiftLocation.getKey() + "-" + mSelectedShiftSlot.getSlotId() + "-" + mSelectedUser.getKey();
                        } else {
                            shiftKey = mEditShiftDay + "-" + mSelectedShiftLocation.getKey() + "-" + mSelectedLeave.getKey() + "-" + mSelectedUser.getKey();
                        }

                        if (shiftKey.equals(shiftId) && !shiftId.equals(mEditShiftId)) {
                            String timeRange = getTimeString(startTime) + " - " + getTimeString(endTime);
                            existingMessage = mSelectedUser.getFirstName() + " " + mSelectedUser.getLastName()
                                    + " is already in this shift (" + timeRange + ")"
                                    + getContext().getString(AppResources.string.go_to_dashboard);
                            isExisting = true;
                            continue;
                        }

                        if (!shiftId.equals(mEditShiftId) && (selectedStartTime >= startTime && selectedStartTime <= endTime
                                || selectedEndTime >= startTime && selectedEndTime <= endTime
                                || selectedStartTime <= startTime && selectedEndTime >= endTime)) {

                            if (shiftMap.get("leaveType") != null && shiftMap.get("leaveType") instanceof String) {
                                overlapMessage = "Overlap detected: " + (String) shiftMap.get("leaveType");
                            } else if (shiftMap.get("shiftSlot") != null && shiftMap.get("shiftSlot") instanceof HashMap) {
                                HashMap<String, Object> shiftSlotMap = (HashMap<String, Object>) shiftMap.get("shiftSlot");
                                if (shiftSlotMap != null && shiftSlotMap.get("slot") instanceof HashMap) {
                                    HashMap<String, Object> slotMap = (HashMap<String, Object>) shiftSlotMap.get("slot");
                                    String slotName = slotMap.get("name") != null && slotMap.get("name") instanceof String
                                            ? (String) slotMap.get("name") : "";
                                    String locationName = shiftMap.get("location") != null && shiftMap.get("location") instanceof String
                                            ? (String) shiftMap.get("location") : "";
                                    String timeRange = getTimeString(startTime) + " - " + getTimeString(endTime);
                                    overlapMessage = "Overlap detected: " + slotName + " (" + timeRange + "), " + locationName;
                                }
                            }
                            isOverlap = true;
                        }
                    }
                }
            }
        }

        // The results are copied into finals so the callback below can use them after the record
        // is fetched again.
        final boolean existing = isExisting;
        final String existingAlertMessage = existingMessage;
        final boolean overlap = isOverlap;
        final String overlapAlertMessage = overlapMessage;

        CreateShiftHelper.getShiftData(getContext(), mEditShiftId, mShiftDay, new CreateShiftDataListener() {
            @Override
            public void onShiftData(HashMap<String, Object> shiftData) {

                hideProgressDialog();

                // A record that now carries an attendance reference has been clocked into. The
                // edit is then refused, with the clock-in time when one is stored, and the other
                // checks are skipped.
                if (shiftData != null) {
                    if (shiftData.containsKey("clockin") && shiftData.get("clockin") instanceof Long) {
                        mEditClockInTime = (Long) shiftData.get("clockin");
                    } else {
                        mEditClockInTime = 0;
                    }
                    if (shiftData.containsKey("attInRefKey") && shiftData.get("attInRefKey") instanceof String) {
                        mEditShiftAttInRefKey = (String) shiftData.get("attInRefKey");
                    } else {
                        mEditShiftAttInRefKey = null;
                    }

                    // the user has already clocked in to this shift
                    if (mEditShiftAttInRefKey != null && !mEditShiftAttInRefKey.isEmpty()) {
                        // Falls back to "User" when no staff member is selected.
                        String username = mSelectedUser != null
                                ? mSelectedUser.getFirstName() + " " + mSelectedUser.getLastName() : "User";
                        String clockInTime = "";
                        if (mEditClockInTime != 0) {
                            try {
                                clockInTime = " at " + DateFormat.format("hh:mm aaa, dd MMM yyy", mEditClockInTime).toString()
                                        .replace("am", "AM").replace("pm", "PM");
                            } catch (Exception e) {
                                e.printStackTrace();
                                clockInTime = "";
                            }
                        }
                        AlertDialogHelper.showTitleMessageDialog(getContext(),
                                getContext().getString(AppResources.string.cannont_proceed),
                                username + " has already clocked in" + clockInTime
                                        + getContext().getString(AppResources.string.go_to_dashboard),
                                false,
                                false,
                                null);
                        return;
                    }
                }

                // Same precedence as in checkAndCreateShift: a duplicate blocks, an overlap asks
                // through showEditShiftLeaveOverlapProceedAlert, and otherwise the edit is sent.
                if (existing) {
                    showCannotProceedAlert(existingAlertMessage, AppResources.string.cannont_proceed);
                    return;
                }
                if (overlap) {
                    showEditShiftLeaveOverlapProceedAlert(overlapAlertMessage);
                    return;
                }
                if (!isLeaveModule) {
                    editShift(false);
                } else {
                    editLeave(false);
                }
            }
        });
    }

    /**
     * Validates a new record before the create RPC. Every mode needs a user; shifts also need a
     * location, a slot and a break shorter than the shift, and leaves need a leave type. Each
     * failure marks the relevant label or shows a toast and stops.
     */
    private void doValidation() {

        if (mSelectedUser==null) {
            ((TextView)findViewById(AppResources.id.tvStaffLabel)).setError("Select userName");
            return;
        }

        if(!isLeaveModule){
            if (mSelectedShiftLocation==null) {
                ((TextView)findViewById(AppResources.id.tvLocationLabel)).setError("Location required");
                return;
            }
            else if (mSelectedShiftSlot==null) {
                ((TextView)findViewById(AppResources.id.tvShiftLabel)).setError("Shift slot required");
                return;
            }
            else if (getBreakDuration() >= (Math.abs(mEndTime - mStartTime) / (1000 * 60))) {
                showToast("Please enter valid break time");
                return;
            }
        }
        else{
            if (mSelectedLeave==null) {
                ((TextView)findViewById(AppResources.id.tvLeaveLabel)).setError("Select Leave");
                return;
            }
        }


        String userDay = "";

        // Builds the yyyyMMdd key of the selected date with zero-padded month and day. This is the
        // same form that getNextOrPreviousSelectedDay returns for the neighbouring days listed
        // below.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mSelectedDateTimeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String sDay = day + "";
        long month = calendar.get(Calendar.MONTH) + 1;
        String sMonth = month + "";

        sDay = day < 10 ? "0" + day : sDay;
        sMonth = month < 10 ? "0" + month : sMonth;

        userDay = calendar.get(Calendar.YEAR) + sMonth + sDay;

        ArrayList<String> days = new ArrayList<>();

        //adding selected date
        days.add(userDay);

        //adding previous date
        days.add(getNextOrPreviousSelectedDay(mSelectedDateTimeStamp,true));

        //adding next date
        days.add(getNextOrPreviousSelectedDay(mSelectedDateTimeStamp,false));

        for(String date:days){
            Log.d("requestShiftDate","date "+date);
        }

        showProgressDialog("Please wait\nWe are saving your changes. This may take a few seconds depending on your network");
        ArrayList<HashMap<String,Object>> mShiftDataList = new ArrayList<>();

        if(!isLeaveModule){
            createShift(userDay, false);
        }else{
            createLeave(userDay, false);
        }
    }

    /**
     * Sends a leave covering the selected date from 00:00:00 to 23:59:00, as epoch-millisecond
     * strings in a ShiftSlot, along with the leave type key and hDLT. Success notifies the host,
     * shows a toast and finishes the activity. Failure goes to onShiftRPCresult with the same day
     * so a retry can reuse it. Requires mSelectedLeave.
     */
    private void createLeave(String shiftDay, boolean warningsOverride) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mSelectedDateTimeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis();

        calendar.setTimeInMillis(mSelectedDateTimeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        long endTime = calendar.getTimeInMillis();

        ShiftSlot shiftSlot = new ShiftSlot();
        shiftSlot.setNotes(getNotes());
        shiftSlot.setStartTime(startTime+"");
        shiftSlot.setEndTime(endTime+"");

        CreateShiftHelper.createShiftRPC(getContext(), true, warningsOverride,false,false, mSelectedShiftLocation,
               mSelectedShiftSlot, getDuration(),
                mSelectedUser, shiftDay, shiftSlot,mSelectedLeave.getKey(),hDLT ,new CreateShiftViewListener() {
                    @Override
                    public void onRPCresponse(HashMap<String, Object> resultMap, boolean success) {

                        hideProgressDialog();

                        if (success) {
                            if (mListener != null) {
                                mListener.onSaved();
                            }
                            showToast(getContext().getString(AppResources.string.saved));
                            getAppCompactActivity().finish();
                        } else {
                            onShiftRPCresult(resultMap, success, shiftDay);
                        }
                    }

                    @Override
                    public void onSaved() {

                    }

                    @Override
                    public void onEdited() {

                    }

                });
    }
    /**
     * Sends the chosen slot's id and name, the typed break and notes, and the current mStartTime
     * and mEndTime as epoch-millisecond strings; the leave key is null. Results are handled as in
     * createLeave. Requires mSelectedShiftSlot.
     */
    private void createShift(String shiftDay, boolean warningsOverride) {

        ShiftSlot shiftSlot = new ShiftSlot();
        shiftSlot.setNotes(getNotes());
        shiftSlot.setSlotId(mSelectedShiftSlot.getSlotId());
        shiftSlot.setBreakDuration(getBreakDuration());
        shiftSlot.setName(mSelectedShiftSlot.getName());
        shiftSlot.setStartTime(mStartTime+"");
        shiftSlot.setEndTime(mEndTime+"");

        CreateShiftHelper.createShiftRPC(getContext(), true, warningsOverride,false,false, mSelectedShiftLocation,
               mSelectedShiftSlot, getDuration(),
              mSelectedUser, shiftDay, shiftSlot,null,hDLT,new CreateShiftViewListener() {
                    @Override
                    public void onRPCresponse(HashMap<String, Object> resultMap, boolean success) {

                        hideProgressDialog();

                        if (success) {
                            if (mListener != null) {
                                mListener.onSaved();
                            }
                            showToast(getContext().getString(AppResources.string.saved));
                            getAppCompactActivity().finish();

                        } else {
                            onShiftRPCresult(resultMap, success, shiftDay);
                        }
                    }

                    @Override
                    public void onSaved() {

                    }

                    @Override
                    public void onEdited() {

                    }

                });
    }

    /**
     * Shows the next-day text followed by the given date in brackets.
     */
    private void showNextDayShiftWarning(String date) {
        if(tvDurationWarning != null){
            tvDurationWarning.setVisibility(VISIBLE);
            tvDurationWarning.setText(getContext().getResources().getString(AppResources.string.shift_end_next_day) + " ("+date+")");
        }
    }

    private void hideNextDayShiftWarning() {
        if(tvDurationWarning != null){
            tvDurationWarning.setVisibility(GONE);
        }
    }

    /**
     * Returns the yyyyMMdd key of the day before or after selectedDay. Calendar.add rolls month
     * and year, so the day before the first day of month index 0 gives the previous year followed
     * by "1231".
     */
    public String getNextOrPreviousSelectedDay(long selectedDay,boolean previous){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        if(previous){
            calendar.add(Calendar.DAY_OF_MONTH,-1);
        }
        else{
            calendar.add(Calendar.DAY_OF_MONTH,1);
        }

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String sDay = day+"";
        long month = calendar.get(Calendar.MONTH)+1;
        String sMonth = month+"";


        sDay = day < 10 ? "0" + day:sDay;
        sMonth = month < 10 ? "0"+month:sMonth;

        return calendar.get(Calendar.YEAR)+sMonth+sDay;
    }

    /**
     * Runs the same checks and builds the same day key as doValidation, then goes straight to
     * editShift or editLeave with warnings not overridden. RPC warnings can still reach the
     * overlap prompt through onShiftRPCresult.
     */
    private void doEditShiftValidation(){

        if (mSelectedUser==null) {
            ((TextView)findViewById(AppResources.id.tvStaffLabel)).setError("Select userName");
            return;
        }

        if(!isLeaveModule){
            if (mSelectedShiftLocation==null) {
                ((TextView)findViewById(AppResources.id.tvLocationLabel)).setError("Location required");
                return;
            }
            else if (mSelectedShiftSlot==null) {
                ((TextView)findViewById(AppResources.id.tvShiftLabel)).setError("Shift slot required");
                return;
            }
            else if (getBreakDuration() >= (Math.abs(mEndTime - mStartTime) / (1000 * 60))) {
                showToast("Please enter valid break time");
                return;
            }
        }
        else{
            if (mSelectedLeave==null) {
                ((TextView)findViewById(AppResources.id.tvLeaveLabel)).setError("Select Leave");
                return;
            }
        }

        String userDay = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mSelectedDateTimeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String sDay = day + "";
        long month = calendar.get(Calendar.MONTH) + 1;
        String sMonth = month + "";

        sDay = day < 10 ? "0" + day : sDay;
        sMonth = month < 10 ? "0" + month : sMonth;

        userDay = calendar.get(Calendar.YEAR) + sMonth + sDay;

        ArrayList<String> days = new ArrayList<>();

        //adding selected date
        days.add(userDay);

        //adding previous date
        days.add(getNextOrPreviousSelectedDay(mSelectedDateTimeStamp,true));

        //adding next date
        days.add(getNextOrPreviousSelectedDay(mSelectedDateTimeStamp,false));

        for(String date:days){
            Log.d("requestShiftDate","date "+date);
        }

        showProgressDialog("Please wait\nWe are saving your changes. This may take a few seconds depending on your network");

        if(!isLeaveModule){
            editShift(false);
        }else{
            editLeave(false);
        }
    }

    /**
     * Loads the record named by the intent's shiftId and shiftDay. A null result just hides the
     * progress and leaves the form empty.
     */
    private void fetchShiftEditData(){

        showProgressDialog(getContext().getString(AppResources.string.loading));
        CreateShiftHelper.getShiftData(getContext(),mEditShiftId
                , mShiftDay,new CreateShiftDataListener
                (){
            @Override
            public void onShiftData(HashMap<String, Object> editShiftMap) {

                hideProgressDialog();
                if(editShiftMap!=null){
                    resolveEditShift(editShiftMap);
                }
            }
        });
    }

    /**
     * Shows a blocking alert whose OK closes the whole screen instead of returning to the form.
     */
    private void showCannotProceedAlert(String message,int stringRes){
        isValidationAlertShown = true;
        AlertDialogHelper.showTitleMessageDialog(getContext(),
                getContext().getString(stringRes),
                message,
                false,
                false,
                new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        isValidationAlertShown = false;
                        getAppCompactActivity().finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
    }

    /**
     * Proceeding resends the edit with warnings overridden. Cancelling leaves the form open and
     * clears isValidationAlertShown.
     */
    private void showEditShiftLeaveOverlapProceedAlert(String message){
        isValidationAlertShown = true;
        AlertDialogHelper.showTitleMessageDialog(getContext(),
                "Do you want to proceed?",
                message,
                true,
                "Proceed Anyway",
                getContext().getResources().getString(AppResources.string.cancel),
                false,
                new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {

                        if(!isLeaveModule){
                            editShift(true);
                        }else{
                            editLeave(true);
                        }

                    }

                    @Override
                    public void onCancelClicked() {
                        isValidationAlertShown = false;
                    }
                });
    }

    /**
     * Sends an edited leave for the whole selected day. When the stored record is loaded and a
     * leave is chosen, the record is first rewritten as a leave: start and end, leave name and id,
     * a shiftSlot holding fixed "00:00" and "23:59" labels, and the location. Notes are set
     * whenever the record is loaded. Requires mSelectedLeave.
     */
    private void editLeave(boolean warningOverride) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mSelectedDateTimeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis();

        calendar.setTimeInMillis(mSelectedDateTimeStamp);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        long endTime = calendar.getTimeInMillis();

        if(mEditShiftMap!=null){

        if(mSelectedLeave!=null) {
                HashMap<String, Object> shiftMap = new HashMap<>();
                shiftMap.put("endTime", "23:59");
                shiftMap.put("isAssigned", true);
                shiftMap.put("name", mSelectedLeave.getName());
                shiftMap.put("startTime", "00:00");

                HashMap<String, Object> shiftSlotMap = new HashMap<>();
                shiftSlotMap.put("endTime", endTime);
                shiftSlotMap.put("id", mSelectedLeave.getKey());
                shiftSlotMap.put("slot", shiftMap);
                shiftSlotMap.put("startTime", startTime);

                mEditShiftMap.put("startTime", startTime);
                mEditShiftMap.put("endTime", endTime);
                mEditShiftMap.put("leaveType", mSelectedLeave.getName());
                mEditShiftMap.put("leaveTypeId", mSelectedLeave.getKey());
                mEditShiftMap.put("shiftSlot", shiftSlotMap);

                if (mSelectedShiftLocation != null) {
                    mEditShiftMap.put("location", mSelectedShiftLocation.getName());
                    mEditShiftMap.put("locationId", mSelectedShiftLocation.getKey());
                }

            }
            mEditShiftMap.put("notes",getNotes());
        }
        showProgressDialog(getContext().getString(AppResources.string.loading));

        ShiftSlot shiftSlot = new ShiftSlot();
        shiftSlot.setNotes(getNotes());
        shiftSlot.setBreakDuration(0L);
        shiftSlot.setStartTime(startTime+"");
        shiftSlot.setEndTime(endTime+"");

       // The retry key comes from the selected date, while the RPC itself is sent with
       // mEditShiftDay from the stored record.
       Calendar calCreateShiftKey = Calendar.getInstance();
        calCreateShiftKey.setTimeInMillis(mSelectedDateTimeStamp);
        calCreateShiftKey.set(Calendar.HOUR_OF_DAY, 0);
        calCreateShiftKey.set(Calendar.MINUTE, 0);
        calCreateShiftKey.set(Calendar.SECOND, 0);
        int day = calCreateShiftKey.get(Calendar.DAY_OF_MONTH);
        String sDay = day+"";
        long month = calCreateShiftKey.get(Calendar.MONTH)+1;
        String sMonth = month+"";

        sDay = day < 10 ? "0"+day:sDay;
        sMonth = month < 10 ? "0"+month:sMonth;

        String shiftDayEditShift= calCreateShiftKey.get(Calendar.YEAR)+sMonth+sDay;

        CreateShiftHelper.editShiftRPC(getContext(),true,warningOverride,false,true
                ,mSelectedShiftLocation,
             null,getDuration()
                ,mSelectedUser
                , mEditShiftDay
                ,shiftSlot
                 ,mSelectedLeave.getKey()
                ,mEditShiftId
                ,hDLT
                ,new CreateShiftViewListener() {
                    @Override
                    public void onRPCresponse(HashMap<String, Object> resultMap, boolean success) {

                        hideProgressDialog();
                        if (success) {

                            if(mListener!=null){
                                mListener.onEdited();
                            }

                            showToast(getContext().getString(AppResources.string.updated));

                            getAppCompactActivity().finish();
                        } else {
                            onShiftRPCresult(resultMap, success, shiftDayEditShift);
                        }
                    }

                    @Override
                    public void onSaved() {

                    }

                    @Override
                    public void onEdited() {

                    }

                });
    }
    /**
     * Sends an edited shift. When the stored record is loaded, its slot, break, duration, times,
     * location and notes are replaced with the form values. leaveType and leaveTypeId are set to
     * null, which removes the leave fields a former leave record carried. Requires
     * mSelectedShiftSlot.
     */
    private void editShift(boolean warningOverride) {

        if(mEditShiftMap!=null){

            HashMap<String,Object> shiftSlotMap = new HashMap<>();
            shiftSlotMap.put("endTime",mEndTime);
            shiftSlotMap.put("startTime",mStartTime);

            if(mSelectedShiftSlot!=null){
                shiftSlotMap.put("id",mSelectedShiftSlot.getSlotId());
                shiftSlotMap.put("slot",mSelectedShiftSlot.getShiftSlotMap());
            }

            mEditShiftMap.put("shiftSlot",shiftSlotMap);
            mEditShiftMap.put("breakDuration",getBreakDuration());
            mEditShiftMap.put("durationMin",getDuration());
            mEditShiftMap.put("endTime",mEndTime);

           if(mSelectedShiftLocation!=null){
                mEditShiftMap.put("location",mSelectedShiftLocation.getName());
                mEditShiftMap.put("locationId",mSelectedShiftLocation.getKey());
            }

           if(getNotes()!=null&&!getNotes().isEmpty()){
               mEditShiftMap.put("notes",getNotes());
            }
            mEditShiftMap.put("startTime",mStartTime);
            mEditShiftMap.put("notes",getNotes());
            mEditShiftMap.put("leaveType",null);
            mEditShiftMap.put("leaveTypeId",null);
        }

        Calendar calCreateShiftKey = Calendar.getInstance();
        calCreateShiftKey.setTimeInMillis(mSelectedDateTimeStamp);
        calCreateShiftKey.set(Calendar.HOUR_OF_DAY, 0);
        calCreateShiftKey.set(Calendar.MINUTE, 0);
        calCreateShiftKey.set(Calendar.SECOND, 0);
        int day = calCreateShiftKey.get(Calendar.DAY_OF_MONTH);
        String sDay = day+"";
        long month = calCreateShiftKey.get(Calendar.MONTH)+1;
        String sMonth = month+"";

        sDay = day < 10 ? "0"+day:sDay;
        sMonth = month < 10 ? "0"+month:sMonth;

        final String shiftDayEditShift= calCreateShiftKey.get(Calendar.YEAR)+sMonth+sDay;
        // This second progress call shares the dialog and adds another 15-second timeout. The RPC
        // callback's hideProgressDialog clears them all.
        showProgressDialog(getContext().getString(AppResources.string.loading));

        ShiftSlot shiftSlot = new ShiftSlot();
        shiftSlot.setNotes(getNotes());
        shiftSlot.setSlotId(mSelectedShiftSlot.getSlotId());
        shiftSlot.setBreakDuration(getBreakDuration());
        shiftSlot.setName(mSelectedShiftSlot.getName());
        shiftSlot.setStartTime(mStartTime+"");
        shiftSlot.setEndTime(mEndTime+"");

        CreateShiftHelper.editShiftRPC(getContext(), true, warningOverride, false,true,
                mSelectedShiftLocation,null,
               getDuration(), mSelectedUser
                ,mEditShiftDay
                ,shiftSlot,null,mEditShiftId,hDLT
                , new CreateShiftViewListener() {
                    @Override
                    public void onRPCresponse(HashMap<String, Object> resultMap, boolean success) {

                        hideProgressDialog();
                        if (success) {

                            if (mListener != null) {
                                mListener.onEdited();
                            }

                            showToast(getContext().getString(AppResources.string.updated));
                            getAppCompactActivity().finish();
                        } else {
                            onShiftRPCresult(resultMap, success, shiftDayEditShift);
                        }
                    }

                    @Override
                    public void onSaved() {

                    }

                    @Override
                    public void onEdited() {

                    }

                });
    }

    /**
     * Turns a failed RPC result into an alert. Warnings for the selected user produce a message
     * and the proceed prompt, and errors produce a blocking alert. Any other shape returns
     * silently after the caller has already hidden the progress dialog. The success branch at the
     * end shows a toast and finishes the activity.
     */
    private void onShiftRPCresult(HashMap<String, Object> resultMap, boolean success, String shiftDay) {

        String message = "";

        if (!success) {

            boolean isStressed = false;
            long allowedWorkHours = 0;
            long totalWorkHours = 0;
            String location = "";
            String locationID = "";
            String slotName = "";
            String leaveTypeId = "";
            String conflictingshiftId = "";
            long startTime = 0;
            long endTime = 0;
            String timeRange = "";
            boolean isAvailability = false;

            if (resultMap != null && resultMap.containsKey("result") && resultMap.get("result") instanceof HashMap) {

                HashMap<String, Object> resultHashMap = (HashMap<String, Object>) resultMap.get("result");

                if (resultHashMap != null && resultHashMap.containsKey("warnings")
                        && resultHashMap.get("warnings") instanceof HashMap) {

                    //existing user warning
                    HashMap<String, Object> warningsHashMap = (HashMap<String, Object>) resultHashMap.get("warnings");

                    // Only warnings filed under the selected user's key are read. Warnings for
                    // other users fall through to the silent return.
                    if (mSelectedUser != null && mSelectedUser.getKey() != null && warningsHashMap != null
                            && warningsHashMap.get(mSelectedUser.getKey()) != null
                            && warningsHashMap.get(mSelectedUser.getKey()) instanceof HashMap) {

                        HashMap<String, Object> dataHashMap = (HashMap<String, Object>) warningsHashMap.get(mSelectedUser.getKey());

                        if (dataHashMap.containsKey("isStressed") && dataHashMap.get("isStressed") instanceof Boolean) {
                            isStressed = (Boolean) dataHashMap.get("isStressed");
                        }
                        if (dataHashMap.containsKey("allowedWorkHours") && dataHashMap.get("allowedWorkHours") instanceof Long) {
                            allowedWorkHours = (Long) dataHashMap.get("allowedWorkHours");
                        }
                        if (dataHashMap.containsKey("workTimeInMin") && dataHashMap.get("workTimeInMin") instanceof Long) {
                            totalWorkHours = (Long) dataHashMap.get("workTimeInMin");
                        }
                        if (dataHashMap.containsKey("overlaps") && dataHashMap.get("overlaps") instanceof HashMap) {
                            HashMap<String, Object> overlapsMap = (HashMap<String, Object>) dataHashMap.get("overlaps");

                            // Only the first item of the first list found in overlaps is used: the
                            // loop breaks after reading it, so several conflicts still produce one
                            // message.
                            for (String key : overlapsMap.keySet()) {

                                if (overlapsMap.containsKey(key) && overlapsMap.get(key) instanceof ArrayList) {
                                    ArrayList<HashMap<String, Object>> overlapsList = (ArrayList<HashMap<String, Object>>) overlapsMap.get(key);

                                    if (overlapsList != null && overlapsList.size() > 0) {
                                        HashMap<String, Object> overLapsData = overlapsList.get(0);
                                        if (overLapsData != null) {
                                            if (overLapsData.containsKey("leaveTypeId") && overLapsData.get("leaveTypeId") instanceof String) {
                                                leaveTypeId = (String) overLapsData.get("leaveTypeId");
                                            }
                                            if (overLapsData.containsKey("endTime") && overLapsData.get("endTime") instanceof Long) {
                                                endTime = (Long) overLapsData.get("endTime");
                                            }
                                            if (overLapsData.containsKey("locationId") && overLapsData.get("locationId") instanceof String) {
                                                location = (String) overLapsData.get("locationId");
                                            }
                                            if (overLapsData.containsKey("shiftId") && overLapsData.get("shiftId") instanceof String) {
                                                conflictingshiftId = (String) overLapsData.get("shiftId");
                                            }
                                            if (overLapsData.containsKey("slotName") && overLapsData.get("slotName") instanceof String) {
                                                slotName = (String) overLapsData.get("slotName");
                                            }
                                            if (overLapsData.containsKey("startTime") && overLapsData.get("startTime") instanceof Long) {
                                                startTime = (Long) overLapsData.get("startTime");
                                            }
                                            if (overLapsData.containsKey("isAvailability") && overLapsData.get("isAvailability") instanceof Boolean) {
                                                isAvailability = (Boolean) overLapsData.get("isAvailability");
                                            }

                                            // A leave conflict is described by the leave name from
                                            // getLeaveType, which is empty when the id is not in
                                            // mUserLeaveList. A shift conflict is described by
                                            // slot name, time range, and the location name looked
                                            // up from its id through getLocation.
                                            if (leaveTypeId!=null && !leaveTypeId.isEmpty()){
                                                timeRange = getLeaveType(leaveTypeId);
                                                message = "Overlap detected: "+timeRange;
                                            }
                                            else{
                                                timeRange = getTimeString(startTime) + " - " + getTimeString(endTime);
                                                message = "Overlap detected: "+slotName +" (" +timeRange + "), "+getLocation(location);
                                            }


                                            // An availability conflict replaces that message with
                                            // the unavailable text and the blocked time range.
                                            if(isAvailability){

                                                String username = "No Name";
                                                if (mSelectedUser != null) {
                                                    username = mSelectedUser.getFirstName() + " " + mSelectedUser.getLastName();
                                                }

                                                message = getContext().getString(AppResources.string.user_unavailable) + username+" is not free from "+getTimeString(startTime)+" to "+getTimeString(endTime);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        String stressedMessage="";

                        // Over-scheduling adds a second line with the scheduled time from
                        // TimeUtils.convertMinToHourString, the allowed hours, and the user's
                        // name. For example, allowedWorkHours 40 makes that line read "vs 40 hrs"
                        // before the name.
                        if (isStressed) {
                            String username = "No Name";
                            if (mSelectedUser != null) {
                                username = mSelectedUser.getFirstName() + " " + mSelectedUser.getLastName();
                            }

                            String hrs = TimeUtils.convertMinToHourString(totalWorkHours);

                            stressedMessage = hrs+" scheduled vs "+allowedWorkHours+" hrs :"+ username;
                        }

                        if (stressedMessage != null && !stressedMessage.isEmpty()) {
                            message = message +"\n"+stressedMessage;
                        }

                        // Warnings can be overridden, so they go to showOverlapAlert, whose
                        // Proceed resubmits with the override set.
                        showOverlapAlert(null,shiftDay,message);

                        return;
                    }

                } else if (resultHashMap != null && resultHashMap.containsKey("errors") && resultHashMap.get("errors") instanceof ArrayList) {

                    // Only the first error is described. Its start falls back to "clockin" when
                    // "startTime" is missing. Error code e1, in any letter case, means the user
                    // already clocked in; every other code is reported as already being in the
                    // shift.
                    ArrayList<HashMap<String, Object>> errorsList = (ArrayList<HashMap<String, Object>>) resultHashMap.get("errors");
                    if (errorsList != null && errorsList.size() > 0) {
                        HashMap<String, Object> errorDataMap = errorsList.get(0);
                        if (errorDataMap != null) {
                            if (errorDataMap.containsKey("endTime") && errorDataMap.get("endTime") instanceof Long) {
                                endTime = (Long) errorDataMap.get("endTime");
                            }
                            if (errorDataMap.containsKey("locationId") && errorDataMap.get("locationId") instanceof String) {
                                locationID = (String) errorDataMap.get("locationId");
                            }
                            if (errorDataMap.containsKey("shiftId") && errorDataMap.get("shiftId") instanceof String) {
                                conflictingshiftId = (String) errorDataMap.get("shiftId");
                            }
                            if (errorDataMap.containsKey("slotName") && errorDataMap.get("slotName") instanceof String) {
                                slotName = (String) errorDataMap.get("slotName");
                            }
                            if (errorDataMap.containsKey("startTime") && errorDataMap.get("startTime") instanceof Long) {
                                startTime = (Long) errorDataMap.get("startTime");
                            } else if (errorDataMap.containsKey("clockin") && errorDataMap.get("clockin") instanceof Long) {
                                startTime = (Long) errorDataMap.get("clockin");
                            }
                            timeRange = getTimeString(startTime) + " - " + getTimeString(endTime);

                            String username = "No name";
                            if (mSelectedUser != null) {
                                username = mSelectedUser.getFirstName() + " " + mSelectedUser.getLastName();
                            }

                            String errorCode = "";

                            if(errorDataMap.get("errorCode") != null && errorDataMap.get("errorCode") instanceof String){
                                errorCode = (String)errorDataMap.get("errorCode");
                            }

                            if(errorCode.equalsIgnoreCase("e1")){
                                try {
                                    timeRange = " at "+DateFormat.format("hh:mm aaa, dd MMM yyy", startTime).toString().replace("am","AM").replace("pm","PM");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                message = username + " has already clocked in"+ timeRange +getContext().getString(AppResources.string.go_to_dashboard);
                            }else{
                                message = username + " is already in this shift (" + timeRange + ")"+getContext().getString(AppResources.string.go_to_dashboard);
                            }

                        }
                    }
                    // Errors cannot be overridden, and the alert's OK closes the screen.
                    showCannotProceedAlert(message,AppResources.string.cannont_proceed);
                    return;
                }
                return;
            }
            return;
        }
        showToast(getContext().getString(AppResources.string.saved));
        getAppCompactActivity().finish();
    }

    /**
     * Proceed shows the progress dialog again and resubmits with warnings overridden, choosing
     * whichever of the four paths matches the current mode and edit state. Cancel keeps the form
     * open.
     */
    private void showOverlapAlert(Calendar calendar,String shiftDay,String message){
        isValidationAlertShown = true;
        AlertDialogHelper.showTitleMessageDialog(getContext(),
                "Do you want to proceed?",
                message,
                true,
                "Proceed Anyway",
                getContext().getResources().getString(AppResources.string.cancel),
                false,
                new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {

                        showProgressDialog("Please wait\nWe are saving your changes. This may take a few seconds depending on your network");
                        if(!isLeaveModule){
                            if(!isEdit){
                                createShift(shiftDay, true);
                            }
                            else{
                                editShift(true);
                            }
                        }
                        else{
                            if(!isEdit){
                                createLeave(shiftDay, true);
                            }
                            else{
                                editLeave(true);
                            }
                        }
                    }

                    @Override
                    public void onCancelClicked() {
                        isValidationAlertShown = false;
                    }
                });
    }
    /**
     * Shows a fixed warning that the shift or leave cannot be created. Neither button runs any
     * code here.
     */
    private void showStressedAlert(long startTime,long endTime){
        isValidationAlertShown = true;
        AlertDialogHelper.showTitleMessageDialog(getContext(),
                "Warning",
                "Cannot create shift/leave",
                false,
                getContext().getResources().getString(AppResources.string.ok),
                getContext().getResources().getString(AppResources.string.cancel),
                false,
                new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
    }

    /**
     * Returns a 12-hour time with AM or PM in the default time zone, or an empty string if
     * formatting fails.
     */
    private String getTimeString(long time) {
        String timeStr = "";
        try {
            timeStr = DateFormat.format("hh:mm aaa", time).toString().replace("am","AM").replace("pm","PM");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  timeStr;
    }

    /**
     * Loads leave data for the year and mSelectedUser in two steps that fill one shared list. The
     * user's leave records come first, so an entry's balance comes from them; configured leave
     * types not already present are appended afterwards. Returns at once when a list is already
     * loaded.
     */
    private void getLeaveTypes(String year){

        if(mUserLeaveList!=null&&!mUserLeaveList.isEmpty()){
            return;
        }

        showProgressDialog(getContext().getResources().getString(AppResources.string.please_wait));

        ArrayList<LeaveData> leaveList = new ArrayList<>();

        CreateShiftHelper.getLeaveRecords(getContext(),year,mSelectedUser).continueWithTask(new Continuation<HashMap<String, Object>, Task<HashMap<String, Object>>>() {
            @Override
            public Task<HashMap<String, Object>> then(Task<HashMap<String, Object>> task) {

                // A failed or empty records request still continues to the leave-type request.
                if(task.getResult()!=null){
                    HashMap<String, Object> resultMap = task.getResult();
                    //resolving leaveTypes
                    resolveLeave(resultMap, leaveList);
                }

                return CreateShiftHelper.getLeaveTypes(getContext());
            }
        }).continueWith(new Continuation<HashMap<String, Object>, Object>() {
            @Override
            public Object then(Task<HashMap<String, Object>> task) {

                // The list is published only when the leave types arrive. In edit mode, the entry
                // whose key equals mEditLeaveTypeId is selected and shown. The progress dialog is
                // hidden on both outcomes.
                if(task.getResult()!=null){
                    HashMap<String, Object> resultMap = task.getResult();
                    //resolving leaveTypes
                    resolveLeave(resultMap, leaveList);
                    mUserLeaveList = leaveList;

                    for(LeaveData leaveData:leaveList){

                        if(isEdit&&mEditLeaveTypeId!=null&&leaveData.getKey().equals(mEditLeaveTypeId)){
                            mSelectedLeave = leaveData;
                            onLeaveItemSelected();
                        }
                        Log.d("leaveData","k "+leaveData.getKey()+"n "+leaveData.getName()+"r "+leaveData.getRemaining());
                    }
                }

                hideProgressDialog();
                return null;
            }
        });

    }

    /**
     * Each value of resultMap is a map with an optional name and remaining balance. The first fill
     * accepts Long or Double balances. Later fills add only entries the list does not already
     * contain, as judged by LeaveData.equals, and read only Long balances. Entries without a name
     * are skipped.
     */
    private void resolveLeave(HashMap<String, Object> resultMap, ArrayList<LeaveData> leaveList) {

        if(resultMap!=null&&!resultMap.isEmpty()&&leaveList.isEmpty()){

            for(String key:resultMap.keySet()){
                HashMap<String, Object> leaveMap = (HashMap<String, Object>)resultMap.get(key);
                LeaveData leaveData = new LeaveData();
                leaveData.setKey(key);
                if(leaveMap.get("name")!=null&&leaveMap.get("name") instanceof String){
                    leaveData.setName((String)leaveMap.get("name"));
                }
                if(leaveMap.get("remaining")!=null&&(leaveMap.get("remaining") instanceof Long)){
                    leaveData.setRemaining((Long) leaveMap.get("remaining"));
                }
                if(leaveMap.get("remaining")!=null&&(leaveMap.get("remaining") instanceof Double)){
                    leaveData.setRemaining((Double) leaveMap.get("remaining"));
                }
                if (leaveData.getName()!=null && !leaveData.getName().isEmpty()) {
                    leaveList.add(leaveData);
                }
            }


        }
        else if(resultMap!=null&&!resultMap.isEmpty()&&!leaveList.isEmpty()){

            for(String key:resultMap.keySet()){
                HashMap<String, Object> leaveMap = (HashMap<String, Object>)resultMap.get(key);
                LeaveData leaveData = new LeaveData();
                leaveData.setKey(key);
                if(leaveMap.get("name")!=null&&leaveMap.get("name") instanceof String){
                    leaveData.setName((String)leaveMap.get("name"));
                }
                if(leaveMap.get("remaining")!=null&&(leaveMap.get("remaining") instanceof Long)){
                    leaveData.setRemaining((Long) leaveMap.get("remaining"));
                }
                if(!leaveList.contains(leaveData)){
                    if (leaveData.getName()!=null && !leaveData.getName().isEmpty()) {
                        leaveList.add(leaveData);
                    }
                }
            }
        }
    }
    /**
     * Fetches locations once at start-up without showing a dialog; setUser, onLeaveSelected and
     * setEditLocation match names against the result. A null result keeps the previous list, and
     * setEditLocation runs before sorting, as in onSelectLocationClicked.
     */
    private void fetchLocations() {

        if(mLocationList!=null){
            mLocationList.clear();
        }

        Task task = ConfigsSyncHelper.getConfigLocationsForShift(getContext());

        if(task!=null){
            task.continueWith(new Continuation<ArrayList<ShiftLocation>, Object>() {
                @Override
                public Object then(Task<ArrayList<ShiftLocation>> task) {

                    if(task.getResult()!=null){
                        mConfigShiftLocation = task.getResult();
                        Log.d("CONIFGSHIFTLOC","CONF "+mConfigShiftLocation.size());

                    }

                    mLocationFetched = true;

                    if(mConfigShiftLocation!=null){
                        mLocationList.clear();
                        mLocationList.addAll(mConfigShiftLocation);
                    }

                    setEditLocation();
                    Log.d("CONIFGSHIFTLOC","FILT "+mLocationList.size());

                    Collections.sort(mLocationList, new Comparator<ShiftLocation>() {
                        @Override
                        public int compare(ShiftLocation shiftLocation, ShiftLocation to) {
                            return shiftLocation.getName().compareTo(to.getName());
                        }
                    });
                    return null;
                }
            });
        }
    }

    /**
     * Keeps the stored record as mEditShiftMap and copies each field of the expected type into the
     * edit fields. Fields that are missing or of another type keep their previous values. The slot
     * name and id come from the nested shiftSlot map, and setEditUser then replays everything into
     * the form.
     */
    private void resolveEditShift(HashMap<String, Object> editShiftMap) {

        mEditShiftMap = editShiftMap;

        if(editShiftMap.containsKey("userId")&&editShiftMap.get("userId") instanceof String){
            mEditUserId = (String)editShiftMap.get("userId");
        }
        if(editShiftMap.containsKey("leaveTypeId")&&editShiftMap.get("leaveTypeId") instanceof String){
            mEditLeaveTypeId = (String)editShiftMap.get("leaveTypeId");
        }
        if(editShiftMap.containsKey("leaveType")&&editShiftMap.get("leaveType") instanceof String){
            mEditLeaveType = (String)editShiftMap.get("leaveType");
        }
        if(editShiftMap.containsKey("halfDayLeaveType")&&editShiftMap.get("halfDayLeaveType") instanceof String){
            hDLT =(String)editShiftMap.get("halfDayLeaveType");
        }

        if(editShiftMap.containsKey("notes")&&editShiftMap.get("notes") instanceof String){
            mEditedNotes = (String)editShiftMap.get("notes");
        }
        if(editShiftMap.containsKey("userName")&&editShiftMap.get("userName") instanceof String){
            mEditUserName = (String)editShiftMap.get("userName");
        }
        if(editShiftMap.containsKey("date")&&editShiftMap.get("date") instanceof Long){
            mEditDate = (Long)editShiftMap.get("date");
        }
        if(editShiftMap.containsKey("shiftDay")&&editShiftMap.get("shiftDay") instanceof String){
                mEditShiftDay = (String)editShiftMap.get("shiftDay");
            }
        if(editShiftMap.containsKey("startTime")&&editShiftMap.get("startTime") instanceof Long){
            mEditStartTime = (Long)editShiftMap.get("startTime");
        }
        if(editShiftMap.containsKey("endTime")&&editShiftMap.get("endTime") instanceof Long){
            mEditEndTime = (Long)editShiftMap.get("endTime");
        }
        if(editShiftMap.containsKey("location")&&editShiftMap.get("location") instanceof String){
            mEditLocation = (String)editShiftMap.get("location");
        }
        if(editShiftMap.containsKey("breakDuration")&&editShiftMap.get("breakDuration") instanceof Long){
            mEditBreakDuration = (Long)editShiftMap.get("breakDuration");
        }
        if(editShiftMap.containsKey("clockin")&&editShiftMap.get("clockin") instanceof Long){
            mEditClockInTime = (Long)editShiftMap.get("clockin");
        }
        if(editShiftMap.containsKey("attInRefKey")&&editShiftMap.get("attInRefKey") instanceof String){
            mEditShiftAttInRefKey = (String)editShiftMap.get("attInRefKey");
        }

        if(editShiftMap.containsKey("shiftSlot")&&editShiftMap.get("shiftSlot") instanceof HashMap){

            HashMap<String,Object> shiftSlotMap = (HashMap<String,Object>)editShiftMap.get("shiftSlot");

            if(shiftSlotMap!=null&&shiftSlotMap.containsKey("slot")&&shiftSlotMap.get("slot")
                    instanceof HashMap){
                HashMap<String,Object> shiftMap = (HashMap<String,Object>)shiftSlotMap.get("slot");
                if(shiftMap!=null&&shiftMap.containsKey("name")&&shiftMap.get("name") instanceof
                        String){
                    mEditShiftName = (String)shiftMap.get("name");
                }
            }

            if(shiftSlotMap!=null&&shiftSlotMap.containsKey("id")
                    && shiftSlotMap.get("id") instanceof String){
                mEditShiftSlotId = (String)shiftSlotMap.get("id");
            }
        }

        setEditUser();

    }

    /**
     * Loads the record's user and locks the staff row. The date is applied before the location and
     * times because the time setters build on mSelectedDateTimeStamp. Leave records open the leave
     * form and restore the half-day choice; shift records restore the slot label, times and break.
     * Leave data loads last so mEditLeaveTypeId can pick the stored leave.
     */
    private void setEditUser(){

        // Without a user id in the record, nothing is replayed into the form.
        if(mEditUserId==null){
            return;
        }

        showProgressDialog(getContext().getString(AppResources.string.loading));

        Helper.getUser(getContext(), mEditUserId).continueWith(new Continuation<User,
                Object>() {
            @Override
            public Object then(Task<User> task) {

                hideProgressDialog();

                mEditedUser = task.getResult();
                mSelectedUser = mEditedUser;

                // The form is replayed only when the staff label exists. The name shown comes from
                // the record's userName, not from the loaded user.
                if(tvStaff!=null){
                    tvStaff.setText(mEditUserName);
                    tvStaff.setTextColor(getContext().getResources().getColor(AppResources.color.secondaryTextColor));
                    tvStaff.setAlpha(0.5f);
                    staffLayout.setClickable(false);
                    ((ImageView) findViewById(AppResources.id.ivStaff)).setVisibility(GONE);
                    setEditDate();
                    setEditLocation();
                    if(isEditLeave){
                        onLeaveSwitchLableClicked();
                        setEditLeave();
                        setHalfDayIfExist();
                    }else{
                        setEditedSlot();
                        setEditStartTime();
                        setEditEndTime();
                        setEditBreakDuration();
                    }
                    setEditNotes();
                }

                // Depends on setEditDate having set mSelectedYear. With no year, the leave list is
                // not loaded and the stored leave is not re-selected.
                if(mSelectedYear>0&&mSelectedUser!=null){
                    getLeaveTypes(""+mSelectedYear);
                }

                return null;
            }
        });
    }
    private void setEditNotes() {

        setNotes(mEditedNotes);
    }

    private void setEditBreakDuration() {

        setBreakDuration(mEditBreakDuration);
    }

    /**
     * The zeroed calendar is overwritten by the stored timestamp, so mStartTime equals the stored
     * start exactly. It then re-applies the current end and refreshes the label and duration, as
     * setStartTime does.
     */
    private void setEditStartTime() {

        if(tvStartTime!=null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mSelectedDateTimeStamp);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            calendar.setTimeInMillis(mEditStartTime);
            mStartTime = calendar.getTimeInMillis();
            startHr = calendar.get(Calendar.HOUR_OF_DAY);
            startMin = calendar.get(Calendar.MINUTE);

            String startDateTime = "";
            try {
                startDateTime = DateFormat.format("hh:mm aaa", mStartTime).toString().replace("am", "AM").replace("pm", "PM");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String endTimeStr  = endHr+":"+endMin;
            setEndTime(endTimeStr);

            if(mEndTime!=0){
                // end time moved back by one day
                double dayBefore = mEndTime - 8.64E07;
                double start = mStartTime;
                if (dayBefore <= start && !(dayBefore - start <= 0)) {
                    mEndTime = (long) dayBefore;
                    hideNextDayShiftWarning();
                    Log.d("endTimeChange",mEndTime+"");
                }
            }

            tvStartTime.setText(startDateTime);
            Log.d("selectedStartTime",mStartTime+"");
            setDuration();

        }
    }

    /**
     * Uses the stored end directly. The next-day warning is decided first by comparing with the
     * start, then, since this path runs only in edit mode, by comparing calendar days. For
     * example, a 22:00 start with an end at 06:00 the following day shows that following date in
     * "dd MMM" form.
     */
    private void setEditEndTime() {

        if(tvEndTime!=null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mSelectedDateTimeStamp);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            calendar.setTimeInMillis(mEditEndTime);
            mEndTime = calendar.getTimeInMillis();

            if(mStartTime>=mEndTime){
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                showNextDayShiftWarning(TimeUtils.getFormattedDate(calendar.getTimeInMillis(),"dd MMM"));
            }
            else{
                hideNextDayShiftWarning();
            }

            if(isEdit){
                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(mStartTime);
                Calendar c2 = Calendar.getInstance();
                c2.setTimeInMillis(mEndTime);

                if(c1.get(Calendar.DAY_OF_MONTH)!=c2.get(Calendar.DAY_OF_MONTH)){
                    showNextDayShiftWarning(TimeUtils.getFormattedDate(c2.getTimeInMillis(),"dd MMM"));
                }
                else{
                    hideNextDayShiftWarning();
                }
            }

            // endHr and endMin come from the calendar after any one-day shift, which changes the
            // date but not the clock values.
            endHr = calendar.get(Calendar.HOUR_OF_DAY);
            endMin = calendar.get(Calendar.MINUTE);

            String endDateTime = "";
            try {
                endDateTime = DateFormat.format("hh:mm aaa", calendar.getTimeInMillis()).toString().replace("am", "AM").replace("pm", "PM");
            } catch (Exception e) {
                e.printStackTrace();
            }

            tvEndTime.setText(endDateTime);
            mEndTime = calendar.getTimeInMillis();
            Log.d("selectedEndTime",mEndTime+"");

            setDuration();
        }
    }

    /**
     * Reuses setFormattedDate, which in edit mode takes mEditDate and locks the date row.
     */
    private void setEditDate() {
        setFormattedDate();
    }

    /**
     * Shows the stored slot name. mSelectedShiftSlot itself is chosen in resolveShiftSlot when the
     * location's slots load.
     */
    private void setEditedSlot() {

        if(tvShiftSlot!=null){
            tvShiftSlot.setText(mEditShiftName);
            tvShiftSlot.setTextColor(getContext().getResources().getColor(AppResources.color.colorPrimaryText));
        }
    }

    /**
     * Called from setEditUser and from both location-fetch completions, so the edited location is
     * applied whichever finishes last. Before mEditLocation is known, setLocation falls back to
     * the first location in the list.
     */
    private void setEditLocation() {
        if(isEdit){
            setLocation(mLocationList,mEditLocation);
        }
    }

    /**
     * Shows the stored leave name. mSelectedLeave is restored by getLeaveTypes once the list
     * loads.
     */
    private void setEditLeave() {

        if(tvLeave!=null) {
            tvLeave.setTextColor(getContext().getResources().getColor(AppResources.color.colorPrimaryText));
            tvLeave.setText(mEditLeaveType);
        }
    }

    /**
     * Returns the leave name for an id from mUserLeaveList, or an empty string.
     */
    private String getLeaveType(String leaveTypeId){

        if(mUserLeaveList!=null&&mUserLeaveList.size()>0){

            for(LeaveData leaveData:mUserLeaveList){
                if(leaveData.getKey().equals(leaveTypeId)){
                    return leaveData.getName();
                }
            }
        }
        return "";
    }
    /**
     * Returns the location name for an id from mConfigShiftLocation, or an empty string.
     */
    private String getLocation(String locationId){

        if(mConfigShiftLocation!=null&&mConfigShiftLocation.size()>0){

            for(ShiftLocation shiftLocation:mConfigShiftLocation){
                if(shiftLocation.getKey().equals(locationId)){
                    return shiftLocation.getName();
                }
            }
        }
        return "";
    }

    /*
    Timeout handler implementation for location fetch to close the progress dialog if could not fetch
    the projects after timing out.
     */
    private static class ProjectsTimeOutHandler extends Handler {

        /**
         * Weak reference, so a pending timeout message does not keep a discarded view alive.
         */
        private WeakReference<CreateShiftView> createShiftViewWeakReference;

        ProjectsTimeOutHandler(CreateShiftView createShiftView) {
            createShiftViewWeakReference = new WeakReference<>(createShiftView);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateShiftView createShiftView = createShiftViewWeakReference.get();
            if (createShiftView != null) {
                createShiftView.hideProgressDialog();
                createShiftView.showToast(createShiftView.getContext().getString(AppResources.string.couldnot_reach_server_msg));
                if (createShiftView.projectCts != null) {
                    createShiftView.projectCts.cancel();
                }
            }
        }
    }

}
