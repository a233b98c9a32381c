/*
 * Holds one shared location listener and turns it into a Bolts Task through the static
 * getLocation. getLocation replaces the stored listener with one that completes the caller's
 * TaskCompletionSource with the reported location, or null. It then calls getLastLocation, which
 * stores the context, and requestNewLocation, which hands the callback to createLocationCallback,
 * and returns that source's task. Only the first report sets the result; later reports are
 * ignored.
 */
package com.renrirel.knownuggetssdk.utils.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;

import bolts.Task;
import bolts.TaskCompletionSource;

public class HuaweiLocationHelper {


    private String TAG = "HuaweiLocationHelper";
    private Context mContext;
    /**
     * Created lazily by getInstance and shared by every caller, so the listener and context are
     * shared state too.
     */
    private static HuaweiLocationHelper mInstance;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private Handler handler = new Handler();
    private Runnable runnable;
    private LocationHelper.LocationListener locationListener;


    /**
     * Each getLocation call goes through this one instance, so a second call replaces the first
     * call's listener.
     */
    public static HuaweiLocationHelper getInstance() {

        if (mInstance == null) {
            mInstance = new HuaweiLocationHelper();
        }
        return mInstance;
    }

    public static Task<Location> getLocation(Context context, TaskCompletionSource<Location> completionSource) {

        // Clears the previous registration before installing the new listener.
        getInstance().removeLocationListener();
        getInstance().setLocationListener(new LocationHelper.LocationListener() {
            @Override
            public void onLastLocation(Location loc, boolean isFromSavedLocation) {
                // TaskCompletionSource.setResult throws once the task is complete, so this check
                // lets a later report arrive without error.
                if (loc == null) {
                    if (!completionSource.getTask().isCompleted())
                        completionSource.setResult(null);

                } else {
                    if (!completionSource.getTask().isCompleted())
                        completionSource.setResult(loc);

                }
            }
        });

        // The stored listener is passed on, the same object that was just set above.
        getInstance().getLastLocation(getInstance().locationListener, context);

        getInstance().requestNewLocation(getInstance().locationListener);

        // The caller keeps the source, so the result lands in the task it already holds.
        return completionSource.getTask();
    }

    @SuppressLint("MissingPermission")
    public void getLastLocation(LocationHelper.LocationListener callback, Context context) {
        mContext = context;
    }

    @SuppressLint("MissingPermission")
    public void requestNewLocation(LocationHelper.LocationListener callback) {
        createLocationCallback(callback);
    }

    public void setLocationListener(LocationHelper.LocationListener callback) {
        this.locationListener = callback;
    }

    private void createLocationCallback(LocationHelper.LocationListener callback) {
    }

    public void removeLocationListener() {
    }

    public void removeLocationUpdate() {
    }
}
