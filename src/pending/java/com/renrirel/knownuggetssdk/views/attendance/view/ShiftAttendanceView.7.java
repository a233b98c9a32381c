package com.renrirel.knownuggetssdk.views.attendance.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import bolts.Continuation;
import bolts.Task;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.attendance.AttendanceGeoMapActivity;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.customViews.ListenerEditText;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceGeoDistanceHelper;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shift attendance screen. It handles check-in and check-out with geofence checks, beacon results,
 * QR mode and camera callbacks.
 */
public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener,
        BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback
{
    private ListenerEditText etSpecialField;

    private RelativeLayout rlUser, rlType, rlCheckInHeader, rlKioskCheckInHeader, rlServiceCheckInHeader;
    private LinearLayout lastCheckInProgress, llButton, llViewHistoryWrap,
            llProgress,llError, llSelectProject, llDepartment,llNotes,llReset,llSelectOrderNumber,llSelectTurbo,llSelectSvc,
            llSpecialField;
    /**
     * This is created on first use and then reused, with its message replaced each time it is
     * shown.
     */
    private ProgressDialog facialRecognitionProgressDialog;
    private Button btnCheckIn, btnCheckOut, tvAddAnother;
    private TextView tvTimer, tvSelectProject, tvLastCheckedInTime,
            tvLastCheckedInProjectName, tvBeaconScanning, tvSelectUser, tvLastEventTitle,tvKioskLastEventTime,
            tvDepartmentName,tvServiceLastCheckedInTime;

    /**
     * This is null when no nearby beacon has been picked.
     */
    private KBeacon beaconNearMe;
    private ArrayList<KBeacon> beaconsName = new ArrayList<>();
    private EditText etNotes;
    private ImageView ivClear, ivClearSpecialField;
    private boolean isAddAnother;
    private LinearLayout mNavLayout,mNormalTimeLayout;
    private TextView mTvSelectOrderNumber,mTvSelectSvc,mTvSelectTurbo,mTvCheckInOrderNumber,mTvCheckInSvc,mTvCheckInTurbo;
 /**
  * The default "none" means check-in skips QR scanning until a config value replaces it.
  */
 private String attendanceQrConfigIN = "none";

    /**
     * Starts check-in by locating the user. It then checks in directly, opens the map screen, or
     * checks in with verification marked as failed, depending on the geofence result and on the
     * strict setting.
     */
    private void requestCheckInLocation() {
        showProgressDialog(AppResources.string.retrieving_location_msg);
        if(PermissionDialogHelper.checkLocationPermission(getContext())) {

            // The listener is registered before the two location requests below, so their results
            // reach this callback and not a listener left over from an earlier flow.
            LocationHelper.getInstance().setLocationListener(new LocationHelper.LocationListener() {
                @Override
                public void onLastLocation(Location location, boolean isCached) {
                    // Check-in state is cleared on every callback, including when the location is
                    // null, before any branch is taken.
                    clearCheckInState();
                    FileWriteUtils.writeToFile("AttendanceView onLocation callback", "know camera log.txt");
                    if (location == null) {
                        AlertDialogHelper.showDiscardDialog(getContext(), AppResources.string.ok, AppResources.string.cancel,
                                AppResources.string.failed, AppResources.string.location_fail_alert_title, false, true, null);
                        return;

                    }
                    // If no location configs are available, nothing further happens after the
                    // state is cleared: no check-in and no alert.
                    if(ConfigsSyncHelper.getConfigLocations(getContext()) != null) {
                        ConfigsSyncHelper.getConfigLocations(getContext())
                                .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                                    @Override
                                    public Object then(Task<HashMap<String, Object>> task) {
                                        HashMap<String, Object> hashMap = task.getResult();
                                        String shiftLocationId = getShiftListItem().getLocationId();

                                        // In strict mode only the shift's own location is
                                        // measured. Otherwise every configured location is a
                                        // candidate.
                                        if (getStrictCheckIn()) {
                                            HashMap<String, Object> locationMap = AttendanceGeoDistanceHelper.gpsDetailOfShiftLocation(hashMap,
                                                    shiftLocationId, location.getLatitude(), location.getLongitude());

                                            if (locationMap != null) {
                                                applyExtraMap(locationMap, shiftLocationId);
                                                // These stay 0 when the gps entry is missing, is not
                                                // a HashMap, or lacks any of lat, lng or radius. The
                                                // geofence test then runs against 0, 0 with radius
                                                // 0.
                                                double lat = 0, lng = 0;
                                                long radius = 0;


                                                if (locationMap.get("gps") != null && locationMap.get("gps") instanceof HashMap) {
                                                    HashMap<String, Object> gpsMap = (HashMap<String, Object>) locationMap.get("gps");

                                                    if (gpsMap.get("lat") != null && gpsMap.get("lng") != null && gpsMap.get("radius") != null) {
                                                        // Only a Double is read as a coordinate. A value
                                                        // stored as another number type, such as a Long 12,
                                                        // becomes 0.
                                                        lat = gpsMap.get("lat") instanceof Double ? ((Double) gpsMap.get("lat")) : 0;
                                                        lng = gpsMap.get("lng") instanceof Double ? ((Double) gpsMap.get("lng")) : 0;
                                                        if (gpsMap.get("radius") instanceof Double) {
                                                            // A Double radius is truncated toward zero, so 150.9
                                                            // becomes 150.
                                                            radius = ((Double) gpsMap.get("radius")).longValue();
                                                        } else if (gpsMap.get("radius") instanceof Long) {
                                                            radius = ((Long) gpsMap.get("radius")).longValue();
                                                        }
                                                    }
                                                }

                                                if (AttendanceGeoDistanceHelper.isUserWithinGeofenceLocation(location.getLatitude(),
                                                        location.getLongitude(), lat, lng, radius)) {
                                                    // have to do normal check in
                                                    checkIn();
                                                } else {

                                                    // The map is cut down to the shift's entry, so the
                                                    // map screen offers only that location. If the
                                                    // configs have no entry for the id, the stored value
                                                    // is null.
                                                    HashMap<String, Object> singleLocationHash = new HashMap<>();

                                                    singleLocationHash.put(shiftLocationId, hashMap.get(shiftLocationId));

                                                    ArrayList<Project> projects = AttendanceGeoDistanceHelper.getSortedProjects(singleLocationHash,
                                                            location.getLatitude(), location.getLongitude());

                                                    Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                                    intent.putExtra("isCheckIn", true);
                                                    intent.putExtra("projects", projects);
                                                    // These extra keys must match the names
                                                    // AttendanceGeoMapActivity reads.
                                                    intent.putExtra("showCheckInOutAnyway", isVerifyLocationResetClicked());
                                                    intent.putExtra("hideClockInAnyway", isHideClockInAnyway());
                                                    getContext().startActivity(intent);
                                                }
                                            } else {
                                                // new Handler() binds to the Looper of the thread
                                                // running this continuation, so that thread must
                                                // have one. The 1000 ms delay runs the fallback
                                                // check-in later on that thread.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Both flags are set before checkIn() so that it
                                                        // records a failed verification with no project.
                                                        setVerifyLocationFailed(true);
                                                        setGeofenceCheckProject(null);
                                                        checkIn();
                                                    }
                                                }, 1000);
                                            }

                                        } else {

                                            HashMap<String, Object> locationWithinGeofence = AttendanceGeoDistanceHelper.getLocationWithinGeofence(hashMap,
                                                    location.getLatitude(), location.getLongitude());

                                            if (locationWithinGeofence != null) {
                                                // A match found anywhere in the configs still
                                                // applies extras under the shift's location id, then
                                                // checks in after 500 ms.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        applyExtraMap(locationWithinGeofence, shiftLocationId);
                                                        checkIn();
                                                    }
                                                }, 500);
                                            } else {
                                                ArrayList<Project> projects = AttendanceGeoDistanceHelper.getSortedProjects(hashMap,
                                                        location.getLatitude(), location.getLongitude());

                                                // A null or empty list falls through to the fallback
                                                // check-in, so the map screen never opens with
                                                // nothing to show.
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
            // The cached location is requested first, then a fresh one. Both are delivered to the
            // listener set above.
            LocationHelper.getInstance().getLastLocation(getContext());
            LocationHelper.getInstance().requestNewLocation();
        } else {
            showPermissionAlert(getContext().getString(AppResources.string.perm_req_clock_in),true, false);
            // This ends the progress shown at the start, since no location callback will follow.
            dismissCheckInProgress();
        }

    }

    private void doNothing2() {

            }

    /**
     * This mirrors requestCheckInLocation. It uses the strict check-out setting, calls checkOut(),
     * and passes isCheckIn false to the map screen.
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
                clearCheckInState();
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

                                  // Strict check-out measures only the shift's own location.
                                  if (getStrictCheckOut()) {
                                      HashMap<String, Object> locationMap = AttendanceGeoDistanceHelper.gpsDetailOfShiftLocation(hashMap,
                                              shiftLocationId, location.getLatitude(), location.getLongitude());

                                      if (locationMap != null) {
                                          applyExtraMap(locationMap, shiftLocationId);
                                          // These remain 0 unless gps holds lat, lng and radius of
                                          // the expected types.
                                          double lat = 0, lng = 0;
                                          long radius = 0;


                                          if (locationMap.get("gps") != null && locationMap.get("gps") instanceof HashMap) {
                                              HashMap<String, Object> gpsMap = (HashMap<String, Object>) locationMap.get("gps");

                                              if (gpsMap.get("lat") != null && gpsMap.get("lng") != null && gpsMap.get("radius") != null) {
                                                  lat = gpsMap.get("lat") instanceof Double ? ((Double) gpsMap.get("lat")) : 0;
                                                  lng = gpsMap.get("lng") instanceof Double ? ((Double) gpsMap.get("lng")) : 0;
                                                  if (gpsMap.get("radius") instanceof Double) {
                                                      // A Double radius is truncated toward zero, as in
                                                      // check-in: 99.7 becomes 99.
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
                                              // Only the shift's location is passed to the map
                                              // screen.
                                              singleLocationHash.put(shiftLocationId, hashMap.get(shiftLocationId));

                                              ArrayList<Project> projects = AttendanceGeoDistanceHelper.getSortedProjects(singleLocationHash,
                                                      location.getLatitude(), location.getLongitude());

                                              Intent intent = new Intent(getContext(), AttendanceGeoMapActivity.class);
                                              // The map screen tells check-out from check-in by
                                              // this false value.
                                              intent.putExtra("isCheckIn", false);
                                              intent.putExtra("projects", projects);
                                              intent.putExtra("showCheckInOutAnyway", isVerifyLocationResetClicked());
                                              intent.putExtra("hideClockInAnyway", isHideClockInAnyway());
                                              getContext().startActivity(intent);
                                          }
                                      } else {
                                          // new Handler() needs a Looper on the thread running
                                          // this continuation. checkOut() runs after 1000 ms with
                                          // the project cleared and verification marked as failed.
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
                                          // The check-out runs after 500 ms, with the matched
                                          // location's extras applied under the shift's location
                                          // id.
                                          new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  applyExtraMap(locationWithinGeofence, shiftLocationId);
                                                  checkOut();
                                              }
                                          }, 500);
                                      } else {
                                          ArrayList<Project> projects = AttendanceGeoDistanceHelper.getSortedProjects(hashMap,
                                                  location.getLatitude(), location.getLongitude());

                                          // A null or empty list skips the map screen and goes to
                                          // the failed-verification check-out.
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
     * Every cast here must match the view type declared in the layout for that id. initListeners()
     * runs last, once all fields are bound.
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
        // This view is bound and cast as a Button.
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

        // The timer starts at zero and the check-in button starts visible until other state
        // changes them.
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
     * The flag is set before restoreNormalAttendance() so that the restore runs in add-another
     * mode.
     */
    private void addAnother() {
        isAddAnother = true;
        restoreNormalAttendance();
    }

    /**
     * Only the exact, case-sensitive values "general" and "strict" open the QR scanner. Null,
     * "none" or any other value goes straight to check-in.
     */
    private void checkAttendanceQrMode() {
        if (attendanceQrConfigIN != null && (attendanceQrConfigIN.equals("general") || attendanceQrConfigIN.equals("strict"))) {
            launchShiftQrScanner(true);
        } else {
            handleCheckClick(true);
        }
    }

    ArrayList pendingItems = new ArrayList();
    ArrayList pendingEvents = new ArrayList();

    private void showToast2(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empties the found-beacon list in place and forgets the nearest beacon. The null check covers
     * the list field being reassigned to null.
     */
    private void clearBeaconState() {
        if (beaconsName != null) {
            beaconsName.clear();
        }
        beaconNearMe = null;
    }



    /**
     * Shows a non-cancelable progress dialog unless the activity is finishing. Any exception while
     * showing it is ignored, and the dialog stays hidden.
     */
    private void showFacialRecognitionProgress(String message) {
        try {
            if(!getActivity().isFinishing()) {
                if (facialRecognitionProgressDialog == null) {
                    facialRecognitionProgressDialog = new ProgressDialog(getContext());
                }
                facialRecognitionProgressDialog.setMessage(message);
                // The dialog cannot be dismissed by back or an outside tap, so it has to be closed
                // in code.
                facialRecognitionProgressDialog.setCancelable(false);
                facialRecognitionProgressDialog.show();
            }
        } catch(Exception e) {

        }
    }


}
