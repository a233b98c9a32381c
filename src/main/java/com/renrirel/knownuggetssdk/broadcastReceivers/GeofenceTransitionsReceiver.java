/*
 * Passes every broadcast it receives, unchanged and without checking its action, to
 * GeofenceTransitionsIntentService's enqueue method for background work.
 */
package com.renrirel.knownuggetssdk.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrirel.knownuggetssdk.jobIntentServices.GeofenceTransitionsIntentService;

public class GeofenceTransitionsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceTransitionsIntentService.enqueue(context, intent);
    }
}
