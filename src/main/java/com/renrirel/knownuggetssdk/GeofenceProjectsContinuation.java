/*
 * Decides, after the assigned geofenced projects load, whether the user stays signed in. A failed
 * or cancelled load is only logged. An empty list, or one holding only nulls, signs the user out
 * of the SDK's Firebase app. Otherwise the last attendance event is fetched and handed to
 * LastAttendanceContinuation, which reads this object's sdk and context.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.auth.FirebaseAuth;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

class GeofenceProjectsContinuation implements Continuation {
    final KnowNuggetsSDK sdk;
    final Context context;

    GeofenceProjectsContinuation(KnowNuggetsSDK sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    @Override
    public Object then(Task task) {
        if (task.isFaulted() || task.isCancelled()) {
            LogUtils.LOGD("KnowNuggetsSDK", "Error while retrieving assigned projects");
        } else if (task.isCompleted()) {
            if (((List) task.getResult()).isEmpty()) {
                FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
            } else {
                // Null entries are dropped, so a result like [null, null] ends up empty below and
                // signs the user out.
                List<GeofencedProject> projectsList = new ArrayList<>();
                for (int i = 0; i < ((List) task.getResult()).size(); i++) {
                    if (((List) task.getResult()).get(i) != null) {
                        projectsList.add((GeofencedProject) ((List) task.getResult()).get(i));
                    }
                }

                if (projectsList.isEmpty()) {
                    FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
                } else {
                    AttendanceFbHelper.getLastAttendanceEvent(context).continueWith(new LastAttendanceContinuation(GeofenceProjectsContinuation.this));
                }
            }
        }
        return null;
    }
}
