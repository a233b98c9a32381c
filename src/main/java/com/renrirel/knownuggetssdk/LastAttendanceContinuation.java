/*
 * Acts on the user's latest attendance event. No event or a checkOut signs the user out. A checkIn
 * requests the device location for that event's project and key and shows a sign-out notification.
 * Any other event value changes nothing.
 */
package com.renrirel.knownuggetssdk;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.auth.FirebaseAuth;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

class LastAttendanceContinuation implements Continuation {

    final GeofenceProjectsContinuation geofence;

    LastAttendanceContinuation(GeofenceProjectsContinuation geofence) {
        this.geofence = geofence;
    }

    @Override
    public Object then(Task task) {
        // A missing event is handled the same as a checkOut.
        if (task.getResult() == null) {
            FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(geofence.context)).signOut();
        } else if (((AttendanceEvent) task.getResult()).getEvent().equals("checkIn")) {
            KnowNuggetsSDK.requestLocationFor(geofence.sdk, geofence.context, ((AttendanceEvent) task.getResult()).getProject(), ((AttendanceEvent) task.getResult()).getKey());
            KnowNuggetsSDK.showSignOutNotificationFor(geofence.sdk, geofence.context, ((AttendanceEvent) task.getResult()).getProject());
        } else if (((AttendanceEvent) task.getResult()).getEvent().equals("checkOut")) {
            FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(geofence.context)).signOut();
        }
        return null;
    }
}
