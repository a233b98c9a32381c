/*
 * Turns geofence transition intents from Google Play services location into automatic attendance
 * check-ins and check-outs. onHandleWork parses the GeofencingEvent: on error it logs the cause
 * and stops; otherwise it resets the per-job autoCheckIn flag and calls handleTransition.
 * handleTransition reverse-geocodes the triggering location, fetches the last attendance event
 * asynchronously and, in the continuation, decides the action. With no prior event or a prior
 * checkOut, an ENTER checks in to the first geofence listed; after a checkIn, an EXIT from the
 * geofence of the checked-in project checks out. Actions are logged to CheckInCheckOutLogs.txt and
 * announced by notification when a launcher class is configured.
 */
package com.renrirel.knownuggetssdk.jobIntentServices;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import androidx.core.app.JobIntentService;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.GeofenceAttendanceFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.geofence.GeofenceErrorMessages;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GeofenceTransitionsIntentService extends JobIntentService {

    /**
     * Shared by the file-log lines and, through getLogTag, by the anonymous Continuation in
     * handleTransition.
     */
    private static final String logTag = LogUtils.makeLogTag("GeofenceTransitionService");
    /**
     * Per-instance flag that allows at most one auto check-in per job; onHandleWork sets it back
     * to true before each transition is handled.
     */
    private boolean autoCheckIn = true;

    public static void enqueue(Context context, Intent intent) {
        // The job id must stay fixed for this class and differ from the persistent service's id
        // (666).
        enqueueWork(context, GeofenceTransitionsIntentService.class, 555, intent);
        Log.d("GeoTransitionService", "enqueWorkCAlled");

    }

    private void logTooManyGeofences() {
        // The total number of geofences the app has registered exceeds
// the maximum supported by the current API level.
        FileWriteUtils.writeToFile("\n" + TimeUtils.msToString(new Date()) + " : " + logTag +" : " + "YOUR APP HAS REGISTERED TOO MANY GEOFENCES", "GeofenceLogs.txt");

    }

    private void logTooManyPendingIntents() {
        // The app has provided too many different PendingIntent instances
// to the addGeofences() call.
        FileWriteUtils.writeToFile("\n" + TimeUtils.msToString(new Date()) + " : " + logTag +" : " +"YOU HAVE PROVIDED TOO MANY PENDINGINTENTS TO THE addGeofences() CALL", "GeofenceLogs.txt");

    }

    @Override
    protected void onHandleWork(final Intent intent) {
        Log.d("GeoTransitionService", "onHandle Work called");

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // On error only the error code is used; three known codes get a file log line, and any
        // other code is written to logcat only.
        if (event.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(this, event.getErrorCode());
            LogUtils.LOGD(logTag, errorMessage);
            switch (event.getErrorCode()) {
                case GeofenceStatusCodes
                        .GEOFENCE_NOT_AVAILABLE:
                    logGeofenceNotAvailable();
                    break;
                case GeofenceStatusCodes.
                        GEOFENCE_TOO_MANY_GEOFENCES:
                    logTooManyGeofences();
                    break;
                case GeofenceStatusCodes.
                        GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    logTooManyPendingIntents();
                    break;
            }
            return;
        } else {
            // The service instance can process several queued jobs in turn, so a false left by an
            // earlier job's check-in is cleared before this one.
            setAutoCheckIn(true);
            handleTransition(getApplicationContext(), event);
        }

    }

    private void logGeofenceNotAvailable() {
        FileWriteUtils.writeToFile("\n" + TimeUtils.msToString(new Date()) + " : " + logTag +" : "  + "GEOFENCE NOT AVAILABLE", "GeofenceLogs.txt");
    }

    private void handleTransition(final Context context, final GeofencingEvent event) {

        Log.d("GeoTransitionService", "checkINCheckoutCalled");

        String placeAddress = null ;
        // If geocoding throws IOException, placeAddress stays null and that null is passed on to
        // checkIn or checkOut.
        try {
            placeAddress = getAddressFromLocation(event.getTriggeringLocation().getLatitude(), event.getTriggeringLocation().getLongitude());
        } catch (IOException e) {
            e.printStackTrace();
        }
        final int transition = event.getGeofenceTransition();
        final Location loc = event.getTriggeringLocation();
        final double latitude = loc.getLatitude();
        final double longitude = loc.getLongitude();
        Log.d("GeoTransitionService", transition + " " + latitude + " " + longitude);
        // Copied into a variable that is never reassigned so the anonymous Continuation can
        // capture it.
        final String finalPlaceAddress = placeAddress;
        // handleTransition returns as soon as the lookup is started; the decision logic in then()
        // runs only when the last-event task completes.
        AttendanceFbHelper.getLastAttendanceEvent(context).continueWith(new Continuation<AttendanceEvent, Object>() {
            @Override
            public Object then(Task<AttendanceEvent> task) {
                // No stored attendance event is handled like a previous check-out: only an ENTER
                // can lead to a check-in.
                if (task.getResult() == null) {
                    List<Geofence> geofencingEvents = event.getTriggeringGeofences();
                    for (Geofence geofence : geofencingEvents) {
                        // The project id is the part of the request id before the first "#@#",
                        // e.g. "p42#@#site" gives "p42"; an id without the separator is used
                        // whole.
                        String projectId = geofence.getRequestId().split("#@#")[0];
                        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER && isAutoCheckIn()) {
                            GeofenceAttendanceFbHelper.checkIn(context, latitude, longitude, finalPlaceAddress,projectId);
                            // Clearing the flag limits this job to one auto check-in, so when
                            // several geofences are entered in one event only the first one listed
                            // is checked in.
                            setAutoCheckIn(false);
                            LogUtils.LOGD(getLogTag(), "Auto check in");
                            FileWriteUtils.writeToFile( TimeUtils.msToString(new Date()) +" : "  + "Check In : " + projectId,  "CheckInCheckOutLogs.txt");
                            sendNotification(GeofenceTransitionsIntentService.this, "Auto check in" ,"Checked in to project - " + projectId );
                        }
                    }
                } else {
                    // Event names are compared exactly, so any stored value other than "checkOut"
                    // or "checkIn" leads to no action.
                    if (task.getResult().getEvent().equals("checkOut")) {
                        List<Geofence> geofencingEvents = event.getTriggeringGeofences();
                        for (Geofence geofence : geofencingEvents) {
                            String projectId = geofence.getRequestId().split("#@#")[0];
                            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER && isAutoCheckIn()) {
                                GeofenceAttendanceFbHelper.checkIn(context, latitude, longitude, finalPlaceAddress,projectId);
                                setAutoCheckIn(false);
                                LogUtils.LOGD(getLogTag(), "Auto check in");
                                FileWriteUtils.writeToFile(TimeUtils.msToString(new Date()) +" : "  + "Check In : " + projectId,  "CheckInCheckOutLogs.txt");
                                sendNotification(GeofenceTransitionsIntentService.this, "Auto check in" ,"Checked in to project - " + projectId );
                            }
                        }

                    } else if (task.getResult().getEvent().equals("checkIn")) {
                        String project = task.getResult().getProject();
                        List<Geofence> geofencingEvents = event.getTriggeringGeofences();
                        for (Geofence geofence : geofencingEvents) {
                            String projectId = geofence.getRequestId().split("#@#")[0];
                            // Only an EXIT from the checked-in project's geofence checks out,
                            // matched case-insensitively ("P42" equals "p42"), and the stored
                            // event's key tells checkOut which record to close. This branch does
                            // not consult autoCheckIn.
                            if (transition == Geofence.GEOFENCE_TRANSITION_EXIT && project.equalsIgnoreCase(projectId)) {
                                GeofenceAttendanceFbHelper.checkOut(context, latitude, longitude, finalPlaceAddress,projectId,task.getResult().getKey());
                                LogUtils.LOGD(getLogTag(), "Auto check out");
                                FileWriteUtils.writeToFile( TimeUtils.msToString(new Date()) +" : "  +"Check Out : " + projectId,  "CheckInCheckOutLogs.txt");
                                sendNotification(GeofenceTransitionsIntentService.this, "Auto check out" ,"Checked out from - " + projectId );
                            } else {
                                // Every other triggering geofence in this event is logged as
                                // ignored, including ENTER transitions and exits from other
                                // projects.
                                LogUtils.LOGD(getLogTag(), "Ignored Event");
                                FileWriteUtils.writeToFile("\nIgnored Event\n Last Event : " + task.getResult().getEvent() + "\n Last Event Project : " + task.getResult().getProject() + "\n Transition : " + transition + "\n Project : " + projectId, "CheckInCheckOutLogs.txt");
                            }

                        }
                    }

                }

                return null;

            }

        });

    }

    /**
     * The flag is set true at the start of each job, and the check-in code only ever sets it to
     * false.
     */
    boolean isAutoCheckIn() {
        return autoCheckIn;
    }

    void setAutoCheckIn(boolean autoCheckIn) {
        this.autoCheckIn = autoCheckIn;
    }

    /**
     * Lets the Continuation reach the instance method showNotification through an explicit
     * service reference.
     */
    static void sendNotification(GeofenceTransitionsIntentService geofenceTransitionsIntentService, String title, String message) {
        geofenceTransitionsIntentService.showNotification(title ,message);

    }

    static String getLogTag() {
        return logTag;
    }


    private void showNotification(String title, String message) {
        // Without a launcher class no notification is shown; the check-in or check-out has already
        // been requested by then.
        if ((KnowNuggetsSDK.getInstance().getLauncherClass()) == null) {
            LogUtils.LOGD(logTag, "No launcher activity class provided");
            return;
        }
        NotificationUtils.getInstance().showNotification(getApplicationContext(), KnowNuggetsSDK.getInstance().getLauncherClass(), title, message);
    }

    /**
     * Reverse-geocodes one point into a display string; IOException from Geocoder propagates to
     * the caller.
     */
    public String getAddressFromLocation(Double latitude, Double longitude) throws IOException {

        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());

        // At most one result is requested, so only the best match is used.
        addresses = geocoder.getFromLocation(latitude, longitude, 1);

        String address = "";
        String city = null;
        String state = null;

        // With a null or empty result, address stays "" and city and state stay null, so the
        // method returns "".
        if (addresses != null && addresses.size()>0) {
            address = addresses.get(0).getAddressLine(0);
            city = addresses.get(0).getAddressLine(1);
            state = addresses.get(0).getAddressLine(2);
        }
        String finalAddress = "";
        // Joins up to three address lines, e.g. "12 Main St" and "Springfield" with no third line
        // give "12 Main St Springfield".
        if (city == null && state == null) {
            finalAddress = address;
        } else if (state == null) {
            finalAddress = address + " " + city;
        } else {
            finalAddress = address + " " + city + "\n" + state;
        }
        return finalAddress;


    }
}
