/*
 * Starts GeofenceForegroundService again whenever the alarm scheduled by its startAlarm fires,
 * which keeps the service's periodic cycle going.
 */
package com.renrirel.knownuggetssdk.geofencingApi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class GeofenceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, GeofenceForegroundService.class);
        serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // On API 26 and above, this requires the service to call startForeground soon after it
        // starts, and its onStartCommand does so early.
        ContextCompat.startForegroundService(context, serviceIntent);
    }
}
