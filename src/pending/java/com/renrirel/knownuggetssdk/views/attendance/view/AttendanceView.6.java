package com.renrirel.knownuggetssdk.views.attendance.view;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.broadcastReceivers.GeofencePersistentReceiver;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.fbHelpers.project.ProjectsHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.geofence.GeofencingHelper;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenter;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AttendanceView extends LinearLayout implements View.OnClickListener,
        BeaconApiHelper.BeaconApiListener, AttendanceViewContract, AttendanceCameraCallback {

    private LinearLayout contentLayout;
    private LinearLayout detailsLayout;
    private boolean checkInProgress;
    private EditText notesInput;
    private boolean isPaused;
    private ListenerEditText specialFieldInput;
    private ImageView profileImage;
    private boolean livenessRequired;
    private LinearLayout permissionLayout;
    private LinearLayout firstExtraLayout;
    private LinearLayout secondExtraLayout;
    private LinearLayout thirdExtraLayout;
    private String checkInKey;
    private String checkOutKey;
    private AttendanceViewListener listener;
    private ProjectsTimeOutHandler projectsTimeOutHandler;
    private CancellationTokenSource cancellationSource;
    private boolean remarksEnabled;
    private boolean isRemarksRequired;
    private boolean hasExtraFields;
    private Button checkInButton;
    private TextView userNameText;
    private Button checkOutButton;
    private String selectedType;
    private Button secondaryButton;
    private TextView firstExtraValueText;
    private TextView titleText;
    private TextView secondExtraValueText;
    private TextView subtitleText;
    private Query eventQuery;
    private TextView thirdExtraValueText;
    private TextView timerText;
    private Query accuracyQuery;
    private TextView typeText;
    private Query assignedProjectsQuery;
    private TextView selectUserText;
    private LinearLayout checkInContainer;
    private LinearLayout checkOutLayout;
    private ProgressDialog fetchDialog;
    private LinearLayout buttonsLayout;
    private ProgressDialog checkInDialog;
    private LinearLayout optionsLayout;
    private ProgressDialog checkOutDialog;
    private ImageView livenessIcon;
    private LinearLayout bottomLayout;
    private TextView errorText;
    private LinearLayout footerLayout;
    private RelativeLayout userLayout;
    private RelativeLayout typeLayout;
    private User selectedUser;
    private RelativeLayout specialFieldLayout;
    private User currentUser;
    private RelativeLayout checkedInPanel;
    private RelativeLayout checkedOutPanel;
    private TextView lastEventTitleText;
    private AttendancePresenterContract presenter;
    private TextView lastEventTimeText;
    private DatabaseReference assignedProjectsRef;
    private TextView lastEventDetailText;
    private TextView projectDetailText;
    private LinearLayout headerLayout;
    private String capturedImagePath = "";
    private Object capturedImage = "";
    /**
     * getDefaultAdapter returns null on a device without Bluetooth, so callers must check before
     * use.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private List attendanceEventList = new ArrayList<>();
    private boolean hasPendingSync = false;
    private boolean syncInProgress = false;
    private boolean autoCheckIn = true;
    private boolean autoCheckOut = true;
    private boolean checkInPending = false;
    private boolean isCheckedIn = false;
    private boolean isKioskMode = false;
    private boolean devOptCheckRequired = false;
    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private Handler checkInHandler = new Handler();
    private boolean hideTimeAddress = false;
    /**
     * Compared case-insensitively against "both" in updateLayoutVisibility.
     */
    private String attendanceMode = "default";
    private String apiKey = "";
    private HashMap extraMap = new HashMap<>();
    private String scanState = "none";
    private long lastEventTime = 0L;
    private boolean geoEventHandled = false;
    private boolean livenessVerified = false;
    private boolean checkOutInProgress = false;
    private boolean facialCheck = false;

    public interface AttendanceViewListener {

        void onViewHistoryClicked(User user, boolean isResume, boolean requestLocationUpdate, String from);

        void onCheckInClicked(Context context, AttendanceCameraCallback callback);

        void onCheckOutClicked(Context context, AttendanceCameraCallback callback);

        String getApiKey();

        void onLivenessCheckClicked(Context context, boolean isAdmin, boolean faceMatchCheckStatus, int faceMatchPercentage, AttendanceCameraCallback callback);

    }

    // Fires when fetching the projects takes too long: stops the wait and tells the user.
    private static class ProjectsTimeOutHandler extends Handler {
        /**
         * Held weakly so a pending delayed message does not keep a detached view alive; a
         * collected view makes the message a no-op.
         */
        private WeakReference<AttendanceView> viewReference;

        ProjectsTimeOutHandler(AttendanceView view) {
            viewReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message message) {
            AttendanceView view = viewReference.get();
            if (view != null) {
                AttendanceView.resetBeaconScan(view);
                AttendanceView.showErrorMessage(view, view.getContext().getString(R.string.couldnot_reach_server_msg));
                CancellationTokenSource source = AttendanceView.getCancellationSource(view);
                if (source != null) {
                    source.cancel();
                }
            }
        }
    }

    /**
     * Each call replaces the previous timeout and token source, so only the newest fetch can be
     * timed out or cancelled.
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
        // The fetch gets 10000 ms (10 s); if no result arrives by then, the handler shows the
        // server error and cancels the token.
        projectsTimeOutHandler.sendMessageDelayed(new Message(), 10000L);
        if (cancellationSource != null) {
            cancellationSource = null;
        }
        cancellationSource = new CancellationTokenSource();
        Helper.getProjects(getContext(), cancellationSource.getToken())
                .continueWith(new Continuation<List<Project>, Object>() {
                    @Override
                    public Object then(Task<List<Project>> task) {
                        // The timeout is cleared first so a late result cannot be followed by the
                        // server error message.
                        getProjectsTimeOutHandler(AttendanceView.this).removeCallbacksAndMessages(null);
                        resetBeaconScan(AttendanceView.this);

                        // Only a fetch that was neither cancelled nor failed is passed on; a
                        // timeout has already shown its error from the handler.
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
     * Clears the saved project, restores the default layout, drops the selected user and detaches
     * both data listeners.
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
     * With force true, title, detail and type are kept and only the timer stops; with force false
     * they are cleared and selectedType becomes null.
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

    private void initView() {
        // Nothing is inflated for an unauthenticated user, so every view field stays null; the
        // null checks in enableCheckIn, enableCheckOut and the liveness methods rely on this.
        if (Helper.isAuthenticated(getContext()) && LayoutInflater.from(getContext()) != null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());

            mInflater.inflate(R.layout.view_attendance, this, true);
            presenter = new AttendancePresenter(this);
            presenter.getSpecialField(getContext());

            findViews();
            showLoadingOnly();
            syncProjectsOffline();
            AttendanceFbHelper.syncSecretKey(getContext());

            // Preferences are applied before the projects are loaded, and each later stage runs
            // only if the one before it neither failed nor was cancelled; any failure refreshes
            // the kiosk state instead.
            PreferenceMirrorHelper.getMirroredPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<ArrayList<String>>>() {
                @Override
                public Task<ArrayList<String>> then(Task<Preferences> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        if (task.getResult() != null) {
                            Preferences preferences = task.getResult();
                            applyPreferences(AttendanceView.this, preferences, false);
                            // Only non-null preferences lead on to the assigned project ids; a
                            // null result ends the chain without calling refreshKioskState.
                            return ProjectsHelper.getAssignedProjectsId(getContext());
                        } else {
                            return null;
                        }
                    } else {
                        refreshKioskState(AttendanceView.this);
                        return null;
                    }
                }
            }).continueWithTask(new Continuation<ArrayList<String>, Task<List<GeofencedProject>>>() {
                @Override
                public Task<List<GeofencedProject>> then(Task<ArrayList<String>> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        ArrayList<String> projectIds = task.getResult();
                        return ProjectsHelper.getProjects(getContext(), projectIds);
                    } else {
                        refreshKioskState(AttendanceView.this);
                        return null;
                    }
                }
            }).continueWithTask(new Continuation<List<GeofencedProject>, Task<User>>() {
                @Override
                public Task<User> then(Task<List<GeofencedProject>> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        handleTask(AttendanceView.this, task);
                        // The user is fetched by the key stored in DataUtils, after the geofenced
                        // projects have been handled.
                        return Helper.getUser(DataUtils.getUser(getContext()).getKey(), getContext());
                    } else {
                        refreshKioskState(AttendanceView.this);
                        return null;
                    }
                }
            }).continueWith(new Continuation<User, Object>() {
                @Override
                public Object then(Task<User> task) {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        handleProjectTask(AttendanceView.this, task);
                        stopBeaconScan(AttendanceView.this);
                    } else {
                        refreshKioskState(AttendanceView.this);
                    }
                    return null;
                }
            });

            // The API key is read only here, so a listener set after init leaves apiKey as the
            // empty string.
            if (listener != null) {
                apiKey = listener.getApiKey();
            }
        }

    }

    /**
     * The captured image and its path are dropped with the icon, so the next liveness step starts
     * without an earlier capture. Both become null, not the initial empty string.
     */
    private void hideLivenessIcon() {
        if (livenessIcon != null) {
            livenessIcon.setVisibility(GONE);
            capturedImage = null;
            capturedImagePath = null;

        }
    }

    private void saveCheckInProject() {
        // Stores the current selectedType, which may be null if no type was chosen.
        SharePrefUtils.set(getContext(), "checkInProject", "project", selectedType);
    }

    private void toggleAddAnother(boolean checkIn) {
        // The add-another control appears only for a check-in with remarks enabled; every other
        // case hides it.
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

    private void showBluetoothUnableAlert(boolean fromCheckin) {
        // Any failure while building or showing the dialog is swallowed, so this alert is best
        // effort.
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
                    // requestFeature is only allowed before the dialog's content is set up, which
                    // is why it runs before show.
                    window.requestFeature(Window.FEATURE_NO_TITLE);

                    turnOnTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            if (getBluetoothAdapter(AttendanceView.this) != null) {

                                // From Android 12 (API S), using the adapter needs the Bluetooth
                                // connect runtime permission, so it is asked for first.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionDialogHelper.checkBluetoothPermission(getContext())) {
                                    new PermissionDialogHelper.PermissionDialogBuilder(getContext())
                                            .setBlueToothPermission(true).build()
                                            .showPermissionAlertDialog(getContext(), getContext().getString(R.string.kn_bt_perm_required));
                                } else {
                                    // From API 33, apps can no longer switch Bluetooth on
                                    // themselves, so the system Bluetooth settings are opened
                                    // instead.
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


    private void listenAssignedProjects() {
        String organizationCode = DataUtils.getOrganization(getContext());
        // Path is organization, then users, then this user's uid, then assignedProjects.
        DatabaseReference usersPresenceRef = Helper.clientOrgRef(getContext()).child(organizationCode)
                .child("users").child(Helper.getUserUid(getContext())).child("assignedProjects");
        assignedProjectsRef = usersPresenceRef;
        // keepSynced keeps a local copy of the assigned projects current, so the listener also
        // gets data while offline.
        assignedProjectsRef.keepSynced(true);
        assignedProjectsRef.addValueEventListener(usersPresenceListener);
    }

    /**
     * autoCheckOut here is the parameter, which hides the field of the same name; the continue
     * button passes this value on.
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
                            updateLoadingState(AttendanceView.this, autoCheckOut);
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }

    private void updateLayoutVisibility() {
        // The kiosk layout with a type picker and both buttons is used only when kiosk mode,
        // facial check and mode "both" are all on.
        if (isKioskMode && facialCheck && attendanceMode.equalsIgnoreCase("both")) {
            userLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
            // The cast requires buttonsLayout's parent to be a RelativeLayout; any other parent
            // throws ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
            // setMargins takes pixels, so the 500 top margin is not scaled by screen density.
            layoutParams.setMargins(0, 500, 0, 0);
            buttonsLayout.setLayoutParams(layoutParams);
            checkInButton.setVisibility(View.VISIBLE);
            checkOutButton.setVisibility(View.VISIBLE);
            checkInContainer.setVisibility(VISIBLE);
            typeText.setText(R.string.select_a_type);
            subtitleText.setVisibility(INVISIBLE);
            resetTypeSelection();
            checkOutLayout.setVisibility(GONE);
        } else {
            userLayout.setVisibility(View.VISIBLE);
            typeLayout.setVisibility(View.GONE);
            specialFieldLayout.setVisibility(View.GONE);
            checkedInPanel.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(GONE);
            checkOutLayout.setVisibility(VISIBLE);
            detailsLayout.setVisibility(GONE);
            footerLayout.setVisibility(View.GONE);
        }
        // These panels end up hidden whichever branch ran above.
        specialFieldLayout.setVisibility(View.GONE);
        checkedInPanel.setVisibility(View.GONE);
        timerText.setVisibility(View.GONE);
        secondaryButton.setVisibility(GONE);
        detailsLayout.setVisibility(GONE);
        footerLayout.setVisibility(View.GONE);
    }

    private void checkLocationEnabled() {
        if (!GeofencingHelper.isLocationEnabled(getContext())) {
            AttendanceFbHelper.getLastAttendanceEvent(getContext()).continueWith(new Continuation<AttendanceEvent, Object>() {
                @Override
                public Object then(Task<AttendanceEvent> task) {
                    // A lookup that fails yields a null result, and the check stops there. Only an
                    // open automatic attendance event is checked out when location is off.
                    if (task.getResult() != null
                            && !task.getResult().getEvent().equals("checkOut")
                            && task.getResult().isAutoAttendance()) {
                        AttendanceFbHelper.checkOutUserWhenLocationSwitchedOff(getContext(),
                                task.getResult().getKey(), task.getResult().getProject());
                        showToastMessage(AttendanceView.this, getContext(), task.getResult().getProject());
                    }

                    return null;
                }
            });
        } else {
            // With location on, the consistency alarm fires 10000 ms (10 s) from now.
            Date date = new Date(System.currentTimeMillis() + 10000);
            GeofencePersistentReceiver.scheduleConsistencyAlarm(getContext(), 1, date,
                    "com.renrirel.knownuggetssdk.intent.NETWORK_PROVIDER_ENABLED", 0);
        }
    }

    private void showBasicLayouts() {
        buttonsLayout.setVisibility(View.VISIBLE);
        checkedInPanel.setVisibility(View.VISIBLE);
    }

    private void performCheckIn() {
        // Check-in is blocked only when remarks are enabled and required, there are no extra
        // fields, checkInKey is set, and the special field is blank after trimming. For example, a
        // value of "   " counts as blank.
        if (hasExtraFields || !isRemarksRequired || checkInKey == null || !remarksEnabled || !specialFieldInput.getText().toString().trim().equals("")) {
            autoCheckIn = true;
        }
        else {
            specialFieldInput.setError(getContext().getString(R.string.field_required));
            return;
        }
        // Both flags are reset on every attempt so a previous attempt's geofence or liveness
        // result is not reused.
        geoEventHandled = false;
        livenessVerified = false;
        // While an automatic check-in is pending, a manual one is refused and explained instead.
        if (!checkInPending) {
            attemptCheckInOrOut(true);
        } else {
            showInfoAlert(getContext().getString(R.string.not_checked_in), getContext().getString(R.string.auto_checkin_msg), false);
        }

    }

    private void showCheckedOutState() {
        buttonsLayout.setVisibility(View.VISIBLE);
        checkInButton.setVisibility(View.VISIBLE);
        checkOutButton.setVisibility(View.GONE);
        checkInContainer.setVisibility(VISIBLE);
        subtitleText.setVisibility(INVISIBLE);
        checkedInPanel.setVisibility(View.GONE);
        contentLayout.setVisibility(INVISIBLE);
        timerText.setVisibility(VISIBLE);
        // A checked-out view always restarts the timer display at zero, with placeholder
        // last-event values and the general type.
        timerText.setText("0:00:00");
        detailsLayout.setVisibility(GONE);
        footerLayout.setVisibility(View.GONE);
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

    private void showCheckedInState() {
        checkInContainer.setVisibility(VISIBLE);
        subtitleText.setVisibility(INVISIBLE);
        firstExtraLayout.setVisibility(VISIBLE);
        secondExtraLayout.setVisibility(VISIBLE);
        thirdExtraLayout.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the space of the extra values in the layout while
        // hiding them.
        firstExtraValueText.setVisibility(INVISIBLE);
        secondExtraValueText.setVisibility(INVISIBLE);
        thirdExtraValueText.setVisibility(INVISIBLE);
        checkInButton.setVisibility(View.VISIBLE);
        checkOutButton.setVisibility(View.GONE);
        specialFieldLayout.setVisibility(View.GONE);
        checkedOutPanel.setVisibility(View.GONE);
        checkedInPanel.setVisibility(View.GONE);
        contentLayout.setVisibility(INVISIBLE);
        errorText.setVisibility(GONE);
        updateLivenessIcon();
    }

    private void enableCheckOut() {
        if (checkOutButton != null) {
            checkOutButton.setEnabled(true);
        }
    }

    private void showAutoState() {
        typeLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the space of the special field and the checked-out panel in the layout.
        specialFieldLayout.setVisibility(INVISIBLE);
        checkedOutPanel.setVisibility(INVISIBLE);
        checkedInPanel.setVisibility(View.GONE);
        contentLayout.setVisibility(INVISIBLE);
        checkInButton.setVisibility(View.VISIBLE);
        updateLivenessIcon();
        checkOutButton.setVisibility(View.GONE);
        checkInContainer.setVisibility(VISIBLE);
        subtitleText.setVisibility(INVISIBLE);
        // The extra rows are shown only when extra fields are configured; otherwise their
        // visibility is left unchanged.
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

    private void updateLivenessIcon() {
        // In kiosk mode the icon's visibility is left untouched.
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

    private void setupListeners() {
        notesInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon is shown only while the field holds text.
                if (s.toString().isEmpty()) {
                    getLeftIcon(AttendanceView.this).setVisibility(GONE);
                } else {
                    getLeftIcon(AttendanceView.this).setVisibility(VISIBLE);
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
                    getRightIcon(AttendanceView.this).setVisibility(GONE);
                } else {
                    getRightIcon(AttendanceView.this).setVisibility(VISIBLE);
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
                // Only key-down is handled, so one back press submits once and not again on
                // key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Submits only when no scan is running, a check-out is pending and a
                        // current user is known.
                        if (!isScanning(AttendanceView.this) && isCheckOutPending(AttendanceView.this) && getCurrentUser(AttendanceView.this) != null) {
                            // The value sent is the check-in project name directly followed by the
                            // special field value, with no separator.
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
                    // The QR layout is hidden on every Done, even when nothing is submitted.
                    hideQrLayout(AttendanceView.this);
                    if (!isScanning(AttendanceView.this) && isCheckOutPending(AttendanceView.this) && getCurrentUser(AttendanceView.this) != null) {
                        handleUserEvent(AttendanceView.this,
                                getCheckInProjectName(AttendanceView.this) + getSpecialFieldValue(AttendanceView.this),
                                getCurrentUser(AttendanceView.this));
                    }
                    // Done is always consumed, so the keyboard's own Done handling does not run as
                    // well.
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void resetFieldsAlpha() {
        // Restores full opacity and input so the field can be edited again.
        specialFieldInput.setAlpha(1.0f);
        specialFieldInput.setEnabled(true);
    }
}
