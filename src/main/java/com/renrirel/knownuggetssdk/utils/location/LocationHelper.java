/*
 * Obtains one device location through the fused location provider and hands it out as a Bolts
 * task. getLocation installs a one-shot listener on the shared singleton, then asks for both the
 * cached last location and fresh high-accuracy updates. A fresh fix is delivered as not stale and
 * cancels the pending fallback. Otherwise the cached location is delivered as stale 5 seconds
 * after the cached lookup succeeds, and a failed lookup delivers null at once. The listener,
 * client, callback, handler and runnable are instance state shared by all callers, so a new
 * request first clears the previous listener.
 */
package com.renrirel.knownuggetssdk.utils.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationHelper {

    /**
     * The callback removes updates on its first result, so only one update is ever used; these
     * intervals (10000 ms, fastest 5000 ms) only shape how soon that result may come.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private LocationListener locationListener;
    private Context mContext;
    private static LocationHelper mInstance;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private Handler handler = new Handler();
    /**
     * Holds the pending stale-location fallback so that a fresh fix can cancel it.
     */
    private Runnable runnable;

    private LocationCallback locationCallback;

    /**
     * Builds a callback that handles a single result: it unregisters itself straight away, reports
     * the newest location (the list's last item) with isStale false, cancels the fallback runnable
     * and drops the listener so later deliveries are ignored.
     */
    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Removing updates before reporting stops further results from this request, even
                // though the request asks for repeated intervals.
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                if (!locationResult.getLocations().isEmpty()) {
                    if (locationListener != null) {
                        locationListener.onLastLocation(locationResult.getLocations().get(locationResult.getLocations().size() - 1), false);

                        if(mContext != null) {
                            try {

                                Location location = locationResult.getLocations().get(locationResult.getLocations().size() - 1); //last item on the list

                            } catch (Exception e) {
                            }
                        }
                        if(runnable != null && handler != null) {
                            handler.removeCallbacks(runnable);
                        }
                        locationListener = null;
                    }
                } else {
                    if (locationListener != null) {
                        locationListener.onLastLocation(locationResult.getLastLocation(), false);
                        if(runnable != null && handler != null) {
                            handler.removeCallbacks(runnable);
                        }
                        locationListener = null;
                    }
                }
            }
        };
    }

    /**
     * Lazily creates the single shared instance; every static entry point works through it, so
     * state left by one request is visible to the next.
     */
    public static LocationHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LocationHelper();
        }
        return mInstance;
    }

    private LocationHelper() {

    }

    public static void addLog(Context context, String msg) {
    }


    /**
     * Completes the returned task with the first location the listener receives, or with null. The
     * isCompleted checks turn later deliveries into no-ops, for example a fresh fix that arrives
     * after the stale fallback has already fired.
     */
    public static Task<Location> getLocation(Context context){
        TaskCompletionSource<Location> task = new TaskCompletionSource<>();
        // Clears any listener left from an earlier call so that its task is not completed by this
        // request's results.
        getInstance().removeLocationListener();
        getInstance().setLocationListener(new LocationListener() {
            @Override
            public void onLastLocation(Location mCurrentLocation, boolean isStale) {
                if(mCurrentLocation == null){
                    if(!task.getTask().isCompleted()){
                        task.setResult(null);
                    }
                }else{
                    if(!task.getTask().isCompleted()) {
                        task.setResult(mCurrentLocation);
                    }
                }
            }
        });
        // getLastLocation must run first because it creates fusedLocationProviderClient, which
        // requestNewLocation uses.
        getInstance().getLastLocation(context);
        getInstance().requestNewLocation();
        return task.getTask();
    }


    private LocationRequest getLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * Records the context, creates the client and queries the cached location. On success it
     * schedules the cached value rather than delivering it: after 5000 ms the runnable stops
     * updates and reports the value as stale, unless a fresh fix cancelled it first. On failure it
     * stops updates and reports null as stale at once.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation(Context context) {
        this.mContext = context;
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(final Location location) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                LocationHelper.getInstance().removeLocationUpdate();
                                if (locationListener != null) {
                                    locationListener.onLastLocation(location, true);
                                }
                            }
                        };
                        handler.postDelayed(runnable, 5000);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LocationHelper.getInstance().removeLocationUpdate();
                        if (locationListener != null) {
                            locationListener.onLastLocation(null, true);
                        }
                    }
                });
    }

    /**
     * Acts only when client, callback and listener are all set. It then stops updates, clears the
     * listener and callback, and removes every pending handler message, including the fallback
     * runnable.
     */
    public void removeLocationListener() {
        if (fusedLocationProviderClient != null && locationCallback != null && locationListener != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            locationListener = null;
            locationCallback = null;
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Stops updates but keeps the listener, so the caller can still report a location afterwards.
     */
    public void removeLocationUpdate() {
        if (fusedLocationProviderClient != null && locationCallback != null && locationListener != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Results arrive on the calling thread's looper. The callback is rebuilt on each call,
     * replacing the field that later removals use.
     */
    @SuppressLint("MissingPermission")
    public void requestNewLocation() {
        createLocationCallback();
        fusedLocationProviderClient.requestLocationUpdates(
                this.getLocationRequest(),
                locationCallback,
                Looper.myLooper()
        );
    }


    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * isStale is true for the cached or failed lookup and false for a freshly received fix.
     */
    public interface LocationListener {
        void onLastLocation(Location currentLocation, boolean isStale);
    }
}
