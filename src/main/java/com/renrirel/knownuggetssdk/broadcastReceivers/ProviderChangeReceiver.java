/*
 * Reacts to location provider changes. When location is off, it logs to a file and looks up the
 * last attendance event asynchronously. If that event is automatic and is not a checkOut, it
 * checks the user out of the event's project and shows a notification. When location is on, it
 * logs and sets an alarm ten seconds ahead. Through GeofencePersistentReceiver, that alarm queues
 * geofence work.
 */
package com.renrirel.knownuggetssdk.broadcastReceivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.geofence.GeofencingHelper;

import java.util.Date;

public class ProviderChangeReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtils.makeLogTag("ProviderChangeReceiver");
    /**
     * Action for the delayed alarm, which GeofencePersistentReceiver matches before handing the
     * intent to its intent service.
     */
    public static final String ACTION_NETWORK_PROVIDER_ENABLED = "com.renrirel.knownuggetssdk.intent.NETWORK_PROVIDER_ENABLED";

    /**
     * Shows no notification when the SDK has no launcher class, because that class is required by
     * showNotification. For example, project "Alpha" gives a body of the checked-out string, a
     * space, then "Alpha".
     */
    private void sendNotification(Context context, String project) {
        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null) {
            LogUtils.LOGD(TAG, "No launcher activity class provided");
            return;
        }

        NotificationUtils.getInstance().showNotification(context,
                KnowNuggetsSDK.getInstance().getLauncherClass(),
                context.getString(AppResources.string.loc_switched_off),
                String.format("%s %s",
                        context.getString(AppResources.string.checked_out_from_project),
                        project));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions, and a null or empty action, are ignored.
        if (!TextUtils.isEmpty(action) &&
                action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {

            if (!GeofencingHelper.isLocationEnabled(context)) {
                LogUtils.LOGD(TAG, "Location switched off");
                FileWriteUtils.writeToFile("\n" + TimeUtils.msToString(new Date()) + " : " + TAG + " : Location switched off", "GeofenceLogs.txt");
                // The check runs in a continuation once the lookup finishes, and a null result
                // does nothing. Only an event that is not checkOut and is marked automatic leads
                // to a check-out, so a manual check-in stays open.
                AttendanceFbHelper.getLastAttendanceEvent(context).continueWith(new Continuation<AttendanceEvent, Object>() {
                    @Override
                    public Object then(Task<AttendanceEvent> task) {
                        if (task.getResult() != null && !task.getResult().getEvent().equals("checkOut")
                                && task.getResult().isAutoAttendance()) {
                            AttendanceFbHelper.checkOutUserWhenLocationSwitchedOff(context, task.getResult().getKey(), task.getResult().getProject());
                            sendNotification(context, task.getResult().getProject());
                        }

                        return null;
                    }
                });
            } else {
                LogUtils.LOGD(TAG, "Provider changed");
                FileWriteUtils.writeToFile("\n" + TimeUtils.msToString(new Date()) + " : " + TAG + " : Provider changed", "GeofenceLogs.txt");
                // An RTC alarm does not wake the device. The fire time is now plus 10 × 1000 ms =
                // 10 000 ms. The flags passed are 0, and scheduleConsistencyAlarm adds
                // FLAG_IMMUTABLE to them.
                GeofencePersistentReceiver.scheduleConsistencyAlarm(context,
                        AlarmManager.RTC,
                        new Date(System.currentTimeMillis() + DateUtils.SECOND_IN_MILLIS * 10),
                        ACTION_NETWORK_PROVIDER_ENABLED, 0);
            }
        }
    }
}
