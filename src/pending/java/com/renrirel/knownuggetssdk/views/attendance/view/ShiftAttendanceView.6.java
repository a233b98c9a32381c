package com.renrirel.knownuggetssdk.views.attendance.view;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import bolts.Task;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shift check-in/check-out screen. It switches between normal, kiosk, service and MS Nav layouts,
 * runs a duration timer and shows beacon status. It also implements the beacon API, attendance
 * contract and shift camera callbacks.
 */
public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private List<Project> projectList = new ArrayList<>();

    private Button btnCheckIn, btnCheckOut;
    private EditText etNotes;
    private ListenerEditText etSpecialField;
    private LinearLayout llSpecialField;
    private Button tvAddAnother;
    private String specialFieldPlaceholder;

    private TextView tvTimer;

    private TextView mTvCheckInOrderNumber, mTvCheckInSvc, mTvCheckInTurbo;


    private LinearLayout llError;

    private TextView tvBeaconScanning;

    private TextView tvLastEventTitle;

    private TextView tvKioskLastEventTime;

    private TextView tvSelectProject;


    private boolean isKioskEnabled = false, isSpecialField, isMultiCheckin;

    private KBeacon campedBeacon = null;

    /**
     * Null on devices without Bluetooth, which updateBeaconStatus allows for.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * "none", empty or null means no QR location is set for that direction. onUserLoaded fetches
     * configured locations only when IN or OUT holds some other value.
     */
    private String attendanceQrConfigIN = "none", attendanceQrConfigOUT = "none";

    private Preferences mPreferences;

    private ShiftListItem mShiftListItem;

    private User normalAttendanceUser;


    ArrayList pendingItems = new ArrayList<>();
    ArrayList pendingEvents = new ArrayList<>();


    /**
     * Extra check-in data. addShiftLocationToExtraMap puts shiftLocationId and shiftLocationName
     * here.
     */
    private HashMap<String, Object> attendanceExtraMap = new HashMap();

    private LinearLayout llReset,
            llSelectProject,
            llNotes,
            llDepartment;

    private RelativeLayout rlCheckInHeader, rlKioskCheckInHeader;

    private RelativeLayout rlServiceCheckInHeader;

    private LinearLayout mNormalTimeLayout;


    private TextView tvDepartmentName;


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
     * Shown only while the activity is not finishing. Any exception while building the dialog is
     * ignored and nothing is shown.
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
                // Retry is hidden, and tvTryLater, relabelled as close, is the only action.
                tvRetry.setVisibility(GONE);
                TextView tvTryLater = view.findViewById(AppResources.id.tvTryLater);
                tvTryLater.setText(AppResources.string.close);


                builder1.setView(view);

                final AlertDialog dialog = builder1.create();

                if (dialog != null) {

                    if (dialog.getWindow() != null) {
                        // Not cancelable, so the close button is the only way out, and it also
                        // restarts the timer.
                        dialog.setCancelable(false);

                        // requestFeature must run before the dialog's content is shown, which is
                        // why it comes before show(). The transparent background leaves only the
                        // inflated layout visible instead of the default dialog frame.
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

    private LinearLayout llProgress, lastCheckInProgress;

    private TextView tvLastCheckedInProjectName;

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the view.
     */
    private Handler timerHandler = new Handler();
    /**
     * Set false by showTypeSelection and true by startTimer.
     */
    private boolean runTimer = true;


    private LinearLayout llSelectOrderNumber,
            llSelectSvc,
            llSelectTurbo;

    private boolean isMSNavEnabled;

    private ProgressDialog progressDialogProject, facialRecognitionProgressDialog, checkInProgressDialog, checkOutProgressDialog;

    private LinearLayout mNavLayout;


    private void showCheckInHeader() {
        rlType.setVisibility(VISIBLE);
        // INVISIBLE keeps the space of these headers and labels, so the layout does not shift when
        // they are shown again. The kiosk header is GONE and gives up its space.
        rlCheckInHeader.setVisibility(INVISIBLE);
        rlServiceCheckInHeader.setVisibility(INVISIBLE);

        rlKioskCheckInHeader.setVisibility(GONE);
        llDepartment.setVisibility(INVISIBLE);


        btnCheckIn.setVisibility(VISIBLE);
        btnCheckOut.setVisibility(GONE);
        llSelectProject.setVisibility(VISIBLE);
        tvLastCheckedInProjectName.setVisibility(INVISIBLE);


        // Order number, SVC and turbo selectors appear only with MS Nav enabled. Their checked-in
        // labels stay hidden until a check-in fills them.
        if (isMSNavEnabled) {
            llSelectOrderNumber.setVisibility(VISIBLE);
            llSelectSvc.setVisibility(VISIBLE);
            llSelectTurbo.setVisibility(VISIBLE);

            mTvCheckInOrderNumber.setVisibility(INVISIBLE);
            mTvCheckInSvc.setVisibility(INVISIBLE);
            mTvCheckInTurbo.setVisibility(INVISIBLE);
        }


    }


    private LinearLayout llButton;

    private RelativeLayout rlType;

    private void showTypeSelection() {
        rlType.setVisibility(VISIBLE);
        llReset.setVisibility(GONE);
        llButton.setVisibility(VISIBLE);
        btnCheckIn.setVisibility(VISIBLE);
        btnCheckOut.setVisibility(GONE);
        llSelectProject.setVisibility(VISIBLE);
        tvSelectProject.setText(AppResources.string.select_a_type);
        tvLastCheckedInProjectName.setVisibility(INVISIBLE);
        // Stops the running timer and shows a zero duration while no type is chosen.
        runTimer = false;
        tvTimer.setVisibility(VISIBLE);
        tvTimer.setText("0:00:00");
    }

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

        // The last-event title switches to check-out, and "---" stands for no kiosk event time or
        // department.
        tvLastEventTitle.setText(AppResources.string.last_check_out);

        tvKioskLastEventTime.setText("---");

        tvDepartmentName.setText("---");
        setGeneralProjectType();

    }

    private void showInfoAlert2(String string) {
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
     * Runs once the user task completes. The user is stored first because the kiosk map, cache
     * sync and attendance setup below all read it.
     */
    private void onUserLoaded(Task<User> userTask) {

        normalAttendanceUser = userTask.getResult();

        // This reads the stored preference's kiosk flag, while the layout branch below reads
        // isKioskEnabled. The two flags are checked separately.
        if (mPreferences != null && mPreferences.getIsKiosk()) {
            setKioskUserDetailinExtraMap(normalAttendanceUser);
        }

        // MS Nav replaces the normal time layout with the nav layout.
        if (isMSNavEnabled) {
            mNavLayout.setVisibility(VISIBLE);
            mNormalTimeLayout.setVisibility(GONE);
        }

        if (isMultiCheckin) {
            keepAttendanceCacheSynced(normalAttendanceUser);
        }

        // Kiosk mode hides the special field and add-another button, then passes the whole task
        // on. Otherwise only the user is passed.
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
            // getConfigLocations is called again to get the task. A null result means no locations
            // are fetched and saveOrgLocations is never reached.
            if(ConfigsSyncHelper.getConfigLocations(getContext())!=null) {
                ConfigsSyncHelper.getConfigLocations(getContext()).continueWith(task -> ShiftAttendanceView.this.saveOrgLocations(task));
            }
        }
    }

    private void addShiftLocationToExtraMap() {
        if (attendanceExtraMap != null) {
            // Both the location name and its id must be non-empty. Otherwise the map is left as it
            // was, including any location keys put there earlier.
            if (mShiftListItem != null && mShiftListItem.getLocation() != null && !mShiftListItem.getLocation().isEmpty()
                    && mShiftListItem.getLocationId() != null && !mShiftListItem.getLocationId().isEmpty()) {
                attendanceExtraMap.put("shiftLocationId", mShiftListItem.getLocationId());
                attendanceExtraMap.put("shiftLocationName", mShiftListItem.getLocation());
            }
        }
    }

    /**
     * Add-another appears only in multi-check-in mode. Otherwise it is hidden whatever
     * canAddAnother says.
     */
    private void updateAddAnotherVisibility(boolean canAddAnother) {
        if (isMultiCheckin && canAddAnother) {
            showAddAnother();
        } else {
            hideAddAnother();
        }
    }


    /**
     * Empties projectList whatever the task returned.
     */
    private void clearProjects(Task<Object> task) {
        List<Object> list = (List<Object>) task.getResult();

        if (!projectList.isEmpty()) {
            projectList.clear();
        }

    }

    private void showDeveloperModeDialog() {
        try {
            if (!getActivity().isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(AppResources.string.developer_mode_on);
                builder.setMessage(AppResources.string.developer_mode_msg);


                builder.setPositiveButton(getContext().getString(AppResources.string.go_to_settings_btn_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This action string opens the system developer options screen.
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
                                // Dismissed before opening location settings so the dialog is not
                                // left on screen on return.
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
                                // Continue goes ahead with check-in while Bluetooth is off,
                                // passing retry through.
                                ShiftAttendanceView.setCheckedIn(ShiftAttendanceView.this, retry);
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
     * These dismiss helpers skip a null dialog and ignore exceptions from dismissing, so they can
     * be called when nothing is showing.
     */
    private void dismissFacialRecognitionProgress() {
        try {
            if (facialRecognitionProgressDialog != null) {
                facialRecognitionProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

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

    private void showFetchingTypesProgress() {
        try {
            if (!getActivity().isFinishing()) {
                // One progress dialog is created and reused for later fetches. The user can cancel
                // it.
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

    private void updateBeaconStatus() {
        // With Bluetooth off the label is hidden. A null adapter (no Bluetooth on the device)
        // skips this check and falls through to the scanning or beacon text.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            hideBeaconScanning();
            return;
        }
        if (campedBeacon == null) {
            setBeaconStatusText(getContext().getString(AppResources.string.micro_loc_scanning_text));
            return;
        }
        // Shown as the location label, a space, then the camped beacon's name.
        setBeaconStatusText(getContext().getString(AppResources.string.micro_loc_label) + " " + campedBeacon.getName());
    }

    private void hideBeaconScanning() {
        if (tvBeaconScanning != null) {
            tvBeaconScanning.setVisibility(GONE);
        }
    }

    /**
     * The special field is shown only when it is enabled and a placeholder is set. A null
     * placeholder hides it.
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
     * Any queued timerRunnable is removed before posting, so only one tick chain runs and calling
     * startTimer twice does not make the timer advance twice per tick.
     */
    private void startTimer() {
        runTimer = true;
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.post(timerRunnable);
        }
    }

    /**
     * keepSynced(true) keeps the organization's projects node cached locally and in sync, so
     * projects can still be read from the local copy while offline.
     */
    private void keepProjectsSynced() {
        String orgID = DataUtils.getOrganization(getContext());
        Helper.clientOrgRef(getContext()).child(orgID).child("projects").keepSynced(true);
    }

    private void hideExtraFields() {
        llSpecialField.setVisibility(GONE);
        tvAddAnother.setVisibility(GONE);
    }


    private void initListeners() {
        this.etNotes.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each clear icon is visible only while its field has text.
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
                // Only the ACTION_DOWN half of a back press applies the event, so one press is
                // handled once even if its ACTION_UP also arrives here.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && !ShiftAttendanceView.isMSNavEnabled(ShiftAttendanceView.this)
                        && ShiftAttendanceView.isAddAnother(ShiftAttendanceView.this)
                        && ShiftAttendanceView.getNormalAttendanceUser(ShiftAttendanceView.this) != null) {
                    // The event name is the check-in project name with the special field value
                    // appended directly, with no separator; for example "Site" and "42" give
                    // "Site42".
                    ShiftAttendanceView.applyUserEvent(ShiftAttendanceView.this,
                            ShiftAttendanceView.resolveCheckInProjectName(ShiftAttendanceView.this)
                                    + ShiftAttendanceView.resolveSpecialFieldValue(ShiftAttendanceView.this),
                            ShiftAttendanceView.getNormalAttendanceUser(ShiftAttendanceView.this));
                }
            }
        });
        etSpecialField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other IME action returns false so the keyboard's default handling still
                // runs. DONE is consumed by returning true below.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                // User data is refreshed on every DONE, even when no event is applied below.
                ShiftAttendanceView.refreshUserData(ShiftAttendanceView.this);
                if (!ShiftAttendanceView.isMSNavEnabled(ShiftAttendanceView.this)
                        && ShiftAttendanceView.isAddAnother(ShiftAttendanceView.this)
                        && ShiftAttendanceView.getNormalAttendanceUser(ShiftAttendanceView.this) != null) {
                    ShiftAttendanceView.applyUserEvent(ShiftAttendanceView.this,
                            ShiftAttendanceView.resolveCheckInProjectName(ShiftAttendanceView.this)
                                    + ShiftAttendanceView.resolveSpecialFieldValue(ShiftAttendanceView.this),
                            ShiftAttendanceView.getNormalAttendanceUser(ShiftAttendanceView.this));
                }
                return true;
            }
        });
    }

    /**
     * Restores full opacity along with the enabled state, undoing any lower alpha set earlier.
     */
    private void enableSpecialField() {
        etSpecialField.setAlpha(1.0f);
        etSpecialField.setEnabled(true);
    }




}
