/*
 * onStartCommand first checks the permission. On the first start it then creates the fused client
 * and requests high-accuracy updates, which reach locationCallback on the main thread. Later
 * starts find the client already set and add no second request, and onDestroy removes the updates.
 * The service cannot be bound.
 */
package services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Keeps fused location updates coming while geofences are registered, so the geofencing client
 * gets fresh fixes and reports transitions promptly. Without the fine-location permission it
 * stops at once.
 */
public class LocationUpdatesService extends Service {
    private static final String TAG = "LocationUpdatesService";
    /**
     * 10 000 ms between requested fixes; the fastest rate is derived from it below.
     */
    private static final long UPDATE_INTERVAL_MS = 10_000L;

    private FusedLocationProviderClient locationClient;
    /**
     * The callback only logs the latest fix; the request stays active as long as this callback is
     * registered.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            if (result.getLastLocation() != null) {
                Log.d(TAG, "Location update: " + result.getLastLocation().getLatitude() + ","
                        + result.getLastLocation().getLongitude());
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on every start, so revoking the permission stops the service at its next start.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            // NOT_STICKY means the system does not recreate a service that stopped for lack of
            // permission.
            return START_NOT_STICKY;
        }
        // locationClient doubles as the flag that updates were requested, so repeated starts do
        // not register the callback twice.
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS)
                    .setMinUpdateIntervalMillis(UPDATE_INTERVAL_MS / 2)
                    .build();
            locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        }
        // STICKY asks the system to recreate the service after it is killed, and onStartCommand
        // then runs again with the permission check.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            // The same callback instance that was registered must be passed, or the updates keep
            // running.
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service only runs when started.
        return null;
    }
}
