/*
 * Schedules one-shot alarms that broadcast back to this same receiver with a chosen action. When a
 * broadcast arrives, the network-provider-enabled action and the package-data-cleared action go to
 * GeofencePersistentIntentService's queue, and any other or empty action is dropped.
 */
package com.renrirel.knownuggetssdk.broadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrirel.knownuggetssdk.jobIntentServices.GeofencePersistentIntentService;

import java.util.Date;

public class GeofencePersistentReceiver extends BroadcastReceiver {

    /**
     * Does nothing when fireTime is null or no AlarmManager is available. Each call uses request
     * code 0 and this same receiver class, so only the action tells two alarms apart.
     * FLAG_IMMUTABLE is always added to the caller's flags.
     */
    public static void scheduleConsistencyAlarm(Context context, int alarmtype, Date fireTime, String intentAction, int flags) {
        if (fireTime != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Intent intent = new Intent(context, GeofencePersistentReceiver.class);

                intent.setAction(intentAction);
                PendingIntent pendingIntent = PendingIntent.getBroadcast
                        (context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.set(alarmtype, fireTime.getTime(), pendingIntent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            switch (intentAction) {
                case ProviderChangeReceiver.ACTION_NETWORK_PROVIDER_ENABLED:
                case Intent.ACTION_PACKAGE_DATA_CLEARED:
                    GeofencePersistentIntentService.enqueue(context, intent);
                    break;
            }
        }
    }
}
