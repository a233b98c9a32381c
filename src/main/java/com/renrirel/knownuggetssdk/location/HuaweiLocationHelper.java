/*
 * Offers the location operations used with LocationHelper.LocationListener: requesting a fix,
 * reading the last location, filling a TaskCompletionSource, and removing listeners or updates.
 * Every body is empty, so callers receive no callbacks and the given task source is left as it
 * was.
 */
package com.renrirel.knownuggetssdk.location;

import android.content.Context;
import android.location.Location;

import bolts.TaskCompletionSource;

import com.renrirel.knownuggetssdk.utils.location.LocationHelper;

public class HuaweiLocationHelper {
    public void requestNewLocation(LocationHelper.LocationListener locationListener) {
    }

    public void getLastLocation(LocationHelper.LocationListener locationListener, Context context) {
    }

    public void getLocation(Context context, TaskCompletionSource<Location> tcs) {
    }

    public void removeLocationListener() {
    }

    public void removeLocationUpdate() {
    }
}
