/*
 * Manages device geofences for project attendance: it fetches the user's projects, turns every
 * project coordinate into a circular geofence, and registers the fences with Play Services under
 * one shared broadcast PendingIntent. Setup runs in a fixed order: prerequisite checks, client and
 * list initialisation, building the fence list, then one location fix, after which the list is
 * registered. A full setup first clears every fence under the PendingIntent, while a
 * single-project setup only swaps that project's fences. Removing a project deletes its fences by
 * id and checks the user out if their last event was a check-in there. All flows share the
 * singleton's clients, fence list, replace flag and attendance key.
 */
package com.renrirel.knownuggetssdk.geofencingApi;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.geocoding.AddressResolveTask;

import bolts.Continuation;

import callbacks.AddressCallback;

import services.LocationUpdatesService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.broadcastReceivers.GeofenceTransitionsReceiver;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.GeofenceAttendanceFbHelper;
import com.renrirel.knownuggetssdk.fbHelpers.project.ProjectsHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofenceCoordinates;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.geofence.GeofencingHelper;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static com.renrirel.knownuggetssdk.utils.LogUtils.LOGD;
import static com.renrirel.knownuggetssdk.utils.LogUtils.LOGE;

/**
 * Eager singleton; it also serves as the completion listener for every add request made in
 * addGeofences, so that one object logs each registration result.
 */
public class GeofencingApiHelper implements OnCompleteListener<Void> {

    /**
     * Built at class load, so every caller shares the same clients, fence list and flags.
     */
    private static final GeofencingApiHelper instance = new GeofencingApiHelper();
    /**
     * Replaced on each startLocationUpdates call; the fused client needs this same object to stop
     * the updates again.
     */
    private LocationCallback locationCallback;
    /**
     * Cached so that adds and the full removal use the same PendingIntent, which lets
     * removeGeofences(PendingIntent) clear every fence this helper registered.
     */
    private PendingIntent geofencePendingIntent;
    private GeofencingClient geofencingClient;
    private GeofencingHelperCallbacks callbacks;
    /**
     * Raw list of Geofence objects, filled by addGeofence and sent by addGeofences; it is null
     * until initClients first runs.
     */
    private List geofences;
    /**
     * Read by checkOutIfCheckedIn when a project is removed and passed on to the address lookup.
     */
    private String attendanceKey = "";
    /**
     * Copied into each location callback when it is created; true clears all fences before adding,
     * false adds only.
     */
    private boolean replaceAllGeofences = true;

    private static final String logTag = LogUtils.makeLogTag("GeofencingApiHelper");

    private FusedLocationProviderClient locationClient;
    /**
     * Holds the most recent address lookup; each checkout overwrites it.
     */
    private AddressResolveTask addressFetchTask;

    public static GeofencingApiHelper getInstance() {
        return instance;
    }

    /**
     * The listener must be set before getLastLocation is called, because the location is delivered
     * through it. The checkout runs in every case: with the resolved address, with the lookup's
     * error message in the address slot, or with null location and address when no fix exists.
     */
    public void checkOut(final Context context, final String projectId, final String eventKey){
        LocationHelper.getInstance().setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLastLocation(Location location, boolean isFromCache) {
                try  {
                    if (location != null){

                        // Reverse-geocodes the fix with an empty key; either callback finishes the
                        // checkout, so a failed lookup still checks the user out.
                        addressFetchTask = new AddressResolveTask(new AddressCallback() {
                            @Override
                            public void onAddressFetched(String address) {
                                AttendanceFbHelper.checkOutUserWhenSignedOut(context, projectId, location, address, eventKey);
                            }

                            @Override
                            public void onError(String errMsg) {
                                AttendanceFbHelper.checkOutUserWhenSignedOut(context, projectId, location, errMsg, eventKey);
                            }
                        }, location.getLatitude(), location.getLongitude(), "");

                        addressFetchTask.execute();
                    } else {
                        AttendanceFbHelper.checkOutUserWhenSignedOut(context, projectId, null, null, eventKey);
                    }
                } catch (Exception e)   {
                    e.printStackTrace();
                }
            }
        });

        LocationHelper.getInstance().getLastLocation(context);
    }

    /**
     * Same shape as checkOut, but a resolved fix goes through the geofence checkout and also
     * raises the project-removed notification. A null fix falls back to the signed-out checkout
     * and shows no notification.
     */
    public void checkOutWithoutSignout(final Context context, final String projectId, final String eventKey, final String attendanceKey){
        LocationHelper.getInstance().setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLastLocation(Location location, boolean isFromCache) {
                try  {
                    if (location != null){

                        // The attendanceKey is handed to the lookup here, unlike the empty key
                        // used by checkOut.
                        addressFetchTask = new AddressResolveTask(new AddressCallback() {
                            @Override
                            public void onAddressFetched(String address) {
                                GeofenceAttendanceFbHelper.checkOut(context, location.getLatitude(), location.getLongitude(), address, projectId, eventKey);
                                GeofencingApiHelper.getInstance().sendCheckoutNotificationWhenProjectRemoved(context, projectId);
                            }

                            @Override
                            public void onError(String errMsg) {
                                GeofenceAttendanceFbHelper.checkOut(context, location.getLatitude(), location.getLongitude(), errMsg, projectId, eventKey);
                                GeofencingApiHelper.getInstance().sendCheckoutNotificationWhenProjectRemoved(context, projectId);
                            }
                        }, location.getLatitude(), location.getLongitude(), attendanceKey);

                        addressFetchTask.execute();
                    } else {
                        AttendanceFbHelper.checkOutUserWhenSignedOut(context, projectId, null, null, eventKey);
                    }
                } catch (Exception e)   {
                    e.printStackTrace();
                }
            }
        });

        LocationHelper.getInstance().getLastLocation(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            LOGD(logTag, "Geofence add/remove callback success");
            FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : Geofence add/remove callback success", "GeofenceLogs.txt");
        } else {
            LOGD(logTag, task.getException() != null ? task.getException().getMessage() : "---");
            FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : Geofence add/remove callback failed" + (task.getException() != null ? task.getException().getMessage() :""), "GeofenceLogs.txt");
        }
    }

    /**
     * Rebuilds the id as project#@#lat#@#lon from the event's location map, so it must match the
     * format used when adding. For example, project "Site A" at 12.5, 77.25 gives "Site
     * A#@#12.5#@#77.25". A location that is not a HashMap of Doubles throws, and the exception is
     * caught and printed.
     */
    public void removeGeofence(Context context, AttendanceEvent event){
        try {
            if (event != null) {
                String projectName = event.getProject();

                Double lat = (Double) ((HashMap) event.getLocation()).get("latitude");
                Double lon = (Double) ((HashMap) event.getLocation()).get("longitude");

                String id = projectName + "#@#" + lat + "#@#" + lon;
                ArrayList<String> ids = new ArrayList<>();
                ids.add(id);
                // The client exists only after initClients has run in some setup flow; before
                // that, nothing is removed.
                if (geofencingClient != null) {
                    geofencingClient.removeGeofences(ids);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The key is stored in the field at once and again after the fetch. The reason is that
     * checkOutIfCheckedIn reads the field, and another call may have changed it while the project
     * was loading.
     */
    public void removeGeofenceProject(final Context context, String projectId, String attendanceKey){
        this.attendanceKey = attendanceKey;
        final String key = attendanceKey;
        ProjectsHelper.getProject(context, projectId).continueWith(new Continuation<GeofencedProject, Object>() {
            @Override
            public Object then(bolts.Task<GeofencedProject> locTask) {
                if (locTask.getResult() != null) {
                    GeofencedProject project = locTask.getResult();
                    LOGD(logTag, "Projects with coordinates retrieved");

                    // A true result means a prerequisite is missing, so removal stops here; the
                    // user has already been notified.
                    boolean result = checkPrerequisites(context);
                    if (result) return null;

                    initClients(context);
                    GeofencingApiHelper.this.attendanceKey = key;
                    removeProjectGeofences(context, project);
                    FileWriteUtils.writeToFile(TimeUtils.msToString(new Date()) + " : " + logTag + " : Geofence projects retrieved", "GeofenceLogs.txt");
                } else {
                    LOGD(logTag, "No geofence projects");
                    FileWriteUtils.writeToFile(TimeUtils.msToString(new Date()) + " : " + logTag + " : No geofence projects", "GeofenceLogs.txt");
                }

                return null;
            }
        });
    }

    /**
     * Shows nothing when the SDK has no launcher class, since the notification needs an activity
     * to open. The body is the checked-out text, a space, then the project id.
     */
    public void sendCheckoutNotificationWhenProjectRemoved(Context context, String projectId){
        Class c = KnowNuggetsSDK.getInstance().getLauncherClass();
        if (c == null) {
            LOGE(logTag, "No launcher activity class provided");
            return;
        }
        NotificationUtils.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(),
                "You have been removed from project",
                String.format("%s %s",context.getString(AppResources.string.checked_out_from_project), projectId));
    }

    /**
     * Same guard and body as sendCheckoutNotificationWhenProjectRemoved, but with the signed-out
     * title.
     */
    public void sendNotification(Context context, String projectId){
        Class c = KnowNuggetsSDK.getInstance().getLauncherClass();
        if (c == null) {
            LOGE(logTag, "No launcher activity class provided");
            return;
        }
        NotificationUtils.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(),
                context.getString(AppResources.string.you_have_signed_out),
                String.format("%s %s",context.getString(AppResources.string.checked_out_from_project), projectId));
    }

    /**
     * Full setup in two chained steps: fetch the assigned project ids, then load those projects,
     * then register every fence. The registered set is replaced by exactly this list.
     */
    public void setGeofencing(final Context context) {
        ProjectsHelper.getAssignedProjectsId(context).continueWithTask(new Continuation<ArrayList<String>, bolts.Task<List<GeofencedProject>>>() {
            @Override
            public bolts.Task<List<GeofencedProject>> then(bolts.Task<ArrayList<String>> projTask) {

                // On a faulted or cancelled id fetch, this step returns null instead of a project
                // task and logs the error.
                if (projTask.isFaulted() || projTask.isCancelled()){
                    LOGD(logTag, "Error retrieving project id list");
                    FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : Error retrieving project id list", "GeofenceLogs.txt");
                    return null;
                }

                LOGD(logTag, "Project id list retrieved");
                ArrayList<String> projectsIds = projTask.getResult();
                FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : Project id list retrieved", "GeofenceLogs.txt");
                // The task returned here feeds the next continuation's allProjTask.
                return ProjectsHelper.getProjects(context, projectsIds);
            }
        }).continueWith(new Continuation<List<GeofencedProject>, Object>() {
            @Override
            public Object then(bolts.Task<List<GeofencedProject>> allProjTask) {

                if (!allProjTask.getResult().isEmpty()) {
                    List<GeofencedProject> projects = new ArrayList<GeofencedProject>();
                    // Null entries are skipped, so an empty projects list at this point means that
                    // every loaded project was null.
                    for (int i = 0; i < allProjTask.getResult().size(); i++){
                        if (allProjTask.getResult().get(i) != null)
                            projects.add(allProjTask.getResult().get(i));
                    }
                    if (!projects.isEmpty()) {
                        LOGD(logTag, "Projects with coordinates retrieved");
                        boolean result = checkPrerequisites(context);
                        if (result) return null;

                        initClients(context);
                        // Marks this as a full replacement, which the location callback reads when
                        // it is created.
                        replaceAllGeofences = true;
                        addProjectGeofences(context, projects);
                        FileWriteUtils.writeToFile(TimeUtils.msToString(new Date()) + " : " + logTag + " : Geofence projects retrieved", "GeofenceLogs.txt");
                    } else {
                        LOGD(logTag, "No valid projects");
                        FileWriteUtils.writeToFile(TimeUtils.msToString(new Date()) + " : " + logTag + " : No valid projects", "GeofenceLogs.txt");
                    }
                } else {
                    LOGD(logTag, "No geofence projects");
                    FileWriteUtils.writeToFile(TimeUtils.msToString(new Date()) + " : " + logTag + " : No geofence projects", "GeofenceLogs.txt");
                }
                return null;
            }
        });
    }

    public void setGeofencingHelperCallbacks(GeofencingHelperCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Starts the geofence foreground service through ContextCompat, which picks
     * startForegroundService on newer platforms.
     */
    public void startService(Context context)
    {
        Intent serviceIntent = new Intent(context, GeofenceForegroundService.class);
        serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android");
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * Every non-null coordinate of every non-null project becomes one fence, so the logged count
     * is the number of fences and not the number of projects. Nothing is registered here;
     * startLocationUpdates defers registration until the first fix arrives.
     */
    private void addProjectGeofences(Context context, List projects) {

        for (Object pr : projects){
            GeofencedProject project = (GeofencedProject) pr;
            if (project != null) {
                for (GeofenceCoordinates coordinates : project.getCoordinates()) {
                    if (coordinates != null) {
                        addGeofence(project.getName() + "#@#" + coordinates.getLatitude() + "#@#" + coordinates.getLongitude(),
                                coordinates.getLatitude(), coordinates.getLongitude(), coordinates.getRadius());
                    }
                }
            }
        }

        LOGD(logTag, "Projects added to geofence");
        FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : " + geofences.size() + " Projects added to geofence", "GeofenceLogs.txt");
        startLocationUpdates(context);
    }

    /**
     * Each coordinate's id is removed in its own request, using the same id format as when adding.
     * The checkout check follows after the loop and uses the project name.
     */
    private void removeProjectGeofences(Context context, GeofencedProject project){
        if (project != null) {
            for (GeofenceCoordinates coordinates : project.getCoordinates()) {
                if (coordinates != null) {
                    String id = project.getName() + "#@#" + coordinates.getLatitude() + "#@#" + coordinates.getLongitude();
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(id);
                    if (geofencingClient != null) {
                        geofencingClient.removeGeofences(ids);
                    }

                }
            }
            // Runs once for the project.
            checkOutIfCheckedIn(context, project.getName());
        }
    }

    /**
     * The callback has to exist before it is passed to requestLocationUpdates, and results are
     * delivered on the calling thread's Looper.
     */
    private void startLocationUpdates(Context context) {
        createLocationCallback(context);
        if (locationClient != null){
            locationClient.requestLocationUpdates(createLocationRequest(), locationCallback, Looper.myLooper());
        }
    }

    private boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void createLocationCallback(final Context context) {
        // Captured now, so a later setup flow that flips the flag does not change what this
        // pending callback does.
        final boolean replaceAll = replaceAllGeofences;
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Geofences are registered only after the first location fix. For a full setup
                // everything registered under the shared PendingIntent is removed first, then the
                // current list is re-added, so the list fully replaces the earlier set. A
                // single-project setup only adds its list.
                if (replaceAll) {
                    removeGeofences(context);
                } else {
                    addGeofences(context);
                }
                // Updates stop after the first result, so each setup uses a single fix only to
                // trigger registration.
                locationClient.removeLocationUpdates(this);
                if (locationResult.getLastLocation() != null) {
                    LOGD(logTag, "LatLng : " + locationResult.getLastLocation().getLatitude() + "," + locationResult.getLastLocation().getLongitude());
                    FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : Location update last location\nLatitude:" + locationResult.getLastLocation().getLatitude() + "\nLongitude:" + locationResult.getLastLocation().getLongitude(), "GeofenceLogs.txt");
                }
            }
        };
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent for this receiver
     * each time; the field avoids rebuilding it.
     */
    private PendingIntent getGeofencePendingIntent(Context context) {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceTransitionsReceiver.class);
        geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    /**
     * Both clients are created once and reused, so the removal flows depend on a setup having run
     * first.
     */
    private void initClients(Context context) {
        if(locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(context);
        }
        // Each add flow starts from an empty list. Only the full setup clears every fence under
        // the PendingIntent, so setGeofencing(context, projectId) adds that project's fences
        // beside the others.
        if (geofences == null) {
            geofences = new ArrayList();
        } else {
            geofences.clear();
        }
    }

    /**
     * Only a SUCCESS status counts; an outdated or disabled Play Services install reports as
     * unavailable.
     */
    private boolean isPlayServicesAvailable(Context context){
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS ;
    }

    /**
     * Acts only on API 26 and above, and skips the start when the service is already running. A
     * background start that the platform rejects throws IllegalStateException, which is caught and
     * printed.
     */
    private void startLocationService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent serviceIntent = new Intent(context, LocationUpdatesService.class);
                if (!AppUtils.isServiceRunning(context, LocationUpdatesService.class)) {
                    context.startService(serviceIntent);
                }
            } catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when setup must stop. It checks Play Services, then the fine location
     * permission, then whether location is enabled, and reports only the first failure through the
     * callback, a notification and the log. For example, with permission denied and location off,
     * only onLocationPermissionDisabled fires.
     */
    private boolean checkPrerequisites(Context context) {
        boolean result = false;

        if (!isPlayServicesAvailable(context)) {
            result = true;
            if (callbacks != null)
                callbacks.onPlayServicesError();

            NotificationUtils.getInstance().showNotification(context,
                    KnowNuggetsSDK.getInstance().getLauncherClass(),
                    context.getString(AppResources.string.play_services_error),
                    context.getString(AppResources.string.play_services_not_available));
            LOGD(logTag, "Google play services not available");
            FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : Google play services not available", "GeofenceLogs.txt");
            return result;
        }

        if (!hasLocationPermission(context)) {
            result = true;
            if (callbacks != null)
                callbacks.onLocationPermissionDisabled();
            NotificationUtils.getInstance().showNotification(context,
                    KnowNuggetsSDK.getInstance().getLauncherClass(),
                    context.getString(AppResources.string.loc_perm_required),
                    context.getString(AppResources.string.enable_loc_perm_for_attendance));
            LOGD(logTag, "Location permission not available");
            FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : Location permission not available", "GeofenceLogs.txt");
            return result;
        }

        if (!GeofencingHelper.isLocationEnabled(context)) {
            result = true;
            if (callbacks != null)
                callbacks.onLocationDisabled();
            NotificationUtils.getInstance().showNotification(context,
                    KnowNuggetsSDK.getInstance().getLauncherClass(),
                    context.getString(AppResources.string.loc_not_enabled),
                    context.getString(AppResources.string.enable_loc_perm_for_attendance));
            LOGD(logTag, "Location not enabled");
            FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : Location not enabled", "GeofenceLogs.txt");
            return result;
        }

        return result;
    }

    /**
     * Single-project setup: it starts the location service and adds this project's fences next to
     * the ones already registered, without clearing them.
     */
    public void setGeofencing(Context context, String projectId)
    {
        ProjectsHelper.getProject(context, projectId).continueWith(new Continuation<GeofencedProject, Object>() {
            @Override
            public Object then(bolts.Task<GeofencedProject> locTask) {
                if (locTask.getResult() != null) {
                    GeofencedProject project = locTask.getResult();
                    LOGD(logTag, "Projects with coordinates retrieved");
                    boolean result = checkPrerequisites(context);
                    if (result) return null;

                    startLocationService(context);
                    initClients(context);
                    // False makes the location callback add directly and skip the full removal.
                    replaceAllGeofences = false;
                    addProjectGeofence(context, project);
                    FileWriteUtils.writeToFile(TimeUtils.msToString(new Date()) + " : " + logTag + " : Geofence projects retrieved", "GeofenceLogs.txt");
                } else {
                    LOGD(logTag, "No geofence projects");
                    FileWriteUtils.writeToFile(TimeUtils.msToString(new Date()) + " : " + logTag + " : No geofence projects", "GeofenceLogs.txt");
                }
                return null;
            }
        });
    }

    /**
     * The add step runs whether the removal succeeds or fails, and also runs when no client
     * exists, so a failed clear never blocks registration.
     */
    private void removeGeofences(final Context context) {
        if (geofencingClient != null) {
            geofencingClient.removeGeofences(getGeofencePendingIntent(context))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                addGeofences(context);
                            } else {
                                addGeofences(context);
                            }
                        }
                    });
        } else {
            addGeofences(context);
        }
    }

    /**
     * Each id is removed before its fence is added to the list, so an older fence with the same id
     * is cleared. The adds themselves go out later, after the location fix.
     */
    private  void addProjectGeofence(Context context, GeofencedProject project){

        if (project != null) {
            for (GeofenceCoordinates coordinates : project.getCoordinates()) {
                if (coordinates != null) {
                    String id = project.getName() + "#@#" + coordinates.getLatitude() + "#@#" + coordinates.getLongitude();
                    List<String> ids = new ArrayList<>();
                    ids.add(id);

                    if (geofencingClient != null) {
                        Log.d("GeoTransitionService", "Remove list" + ids);
                        geofencingClient.removeGeofences(ids);
                    }
                    addGeofence(id,
                            coordinates.getLatitude(), coordinates.getLongitude(), coordinates.getRadius());
                }
            }
        }

        LOGD(logTag, "Projects added to geofence");
        FileWriteUtils.writeToFile('\n'+TimeUtils.msToString(new Date()) + " : " + logTag + " : " + geofences.size() + " Projects added to geofence", "GeofenceLogs.txt");
        startLocationUpdates(context);
    }

    /**
     * Checks out only when the last event is a "checkIn" for this same project, and passes along
     * that event's key and the attendance key captured at call time.
     */
    private void checkOutIfCheckedIn(final Context context, final String projectId) {
        final String key = attendanceKey;
        AttendanceFbHelper.getLastAttendanceEvent(context).continueWith(new Continuation<AttendanceEvent, Object>() {
            @Override
            public Object then(bolts.Task<AttendanceEvent> task) {
                // Comparison uses the project name that removeProjectGeofences passes as
                // projectId.
                if (task.getResult() != null && "checkIn".equals(task.getResult().getEvent()) && projectId.equals(task.getResult().getProject())){
                    GeofencingApiHelper.this.checkOutWithoutSignout(context, task.getResult().getProject(), task.getResult().getKey(), key);
                }

                return null;
            }
        });
    }

    /**
     * Appends one circular fence that never expires and fires on enter and exit. It requires the
     * list built by initClients.
     */
    private void addGeofence(String id, double latitude, double longitude, int radius) {
        geofences.add(new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(
                        latitude,
                        longitude,
                        radius
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setLoiteringDelay(2000)
                .build());
    }

    private void addGeofences(Context context) {
        // The initial triggers make alerts fire right away for fences the device is already inside
        // or outside of when they are registered.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofences(geofences);
        Log.d("GeoTransitionService", "Add list" + geofences);
        // A GeofencingRequest with no fences throws when it is built, and a missing permission
        // throws on the add; both are caught and printed, so nothing is registered.
        try {
            geofencingClient.addGeofences(builder.build(), getGeofencePendingIntent(context))
                    .addOnCompleteListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for high-accuracy fixes every 10 seconds, accepting them as often as every 5. The
     * callback stops after the first fix, so these intervals only bound how soon that fix arrives.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }
}
