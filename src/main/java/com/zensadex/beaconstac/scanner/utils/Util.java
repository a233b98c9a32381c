/*
 * Collects static helpers for array search, device location and asset reading. forceLocationUpdate
 * requests a single fix and caches it in sLocation, which getLocation then prefers over the
 * system's last known locations. Both first check location services and permission through
 * isLocationEnabled and hasLocationPermission. readFromAssetsAsString loads a text asset into one
 * string.
 */
package com.zensadex.beaconstac.scanner.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Util {

    public static int firstIndexOf(Integer[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            // Each element is unboxed for the comparison, so a null entry throws
            // NullPointerException; the method returns -1 when the value is absent.
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static void forceLocationUpdate(final Context context) {
        if (isLocationEnabled(context) && hasLocationPermission(context)) {
            Criteria crit = new Criteria();
            crit.setAccuracy(Criteria.ACCURACY_FINE);
            crit.setPowerRequirement(Criteria.POWER_LOW);
            LocationManager mLocManager = (LocationManager) context.getSystemService(Context
                    .LOCATION_SERVICE);
            // Only enabled providers are considered; if none matches, no request is made and the
            // cache stays unchanged.
            String best = mLocManager.getBestProvider(crit, true);
            if (best == null) {
                return;
            }

            // A null Looper delivers the callback on the calling thread's Looper, so the caller's
            // thread needs one.
            mLocManager.requestSingleUpdate(crit, new LocationListener() {
                /**
                 * Called when a single location update is given.
                 *
                 * @param location current location
                 */
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        // Stores a copy of the fix in the static cache read by getLocation.
                        sLocation = new Location(location);
                    }
                }

                /**
                 * Called when the provider is disabled.
                 *
                 * @param provider Gps|Network.
                 */
                @Override
                public void onProviderDisabled(String provider) {
                    MSLogger.log("forceLocationUpdate - Provider disabled " + provider);
                }

                /**
                 * Called when the provider is enabled.
                 *
                 * @param provider Gps|Network.
                 */
                @Override
                public void onProviderEnabled(String provider) {
                    MSLogger.log("forceLocationUpdate - Provider enabled " + provider);
                }

                /**
                 * Called when the provider status changes.
                 *
                 * @param provider Gps|Network.
                 * @param status   Current Status.
                 * @param extras   bundle.
                 */
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    MSLogger.log("forceLocationUpdate - Provider changed " + status);
                }


            }, null);
        }
    }

    public static Location getLocation(Context context) {
        Location location = null;
        if (hasLocationPermission(context) && isLocationEnabled(context)) {
            LocationManager mLocManager = (LocationManager) context.getSystemService(Context
                    .LOCATION_SERVICE);
            // A cached fix from forceLocationUpdate takes priority, even if the last known
            // locations are newer.
            if (sLocation != null) {
                return sLocation;
            }
            // Falls back from GPS to the network provider; the result stays null when neither has
            // a fix.
            location = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = mLocManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } else {
            // Reached when either the permission check or the location services check fails; null
            // is returned in both cases.
            MSLogger.error("Location permission denied");
            return null;
        }
        return location;
    }

    /**
     * Checks if location permission is granted or not depending on the OS version
     *
     * @param context Context
     * @return true if location permission is granted, false otherwise
     */
    public static boolean hasLocationPermission(Context context) {
        // Below Marshmallow, permissions are granted at install, so this returns true; otherwise
        // coarse or fine permission suffices.
        return (!Preconditions.isMarshmallowOrLater() || (ContextCompat.checkSelfPermission(context, android.Manifest
                .permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) || ContextCompat
                .checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isLocationEnabled(Context context) {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // Exceptions from the provider query are swallowed, leaving the flag false so the provider
        // counts as disabled.
        try {
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        // The network provider is queried only when GPS is off, since either one is enough.
        if (!gpsEnabled) {
            try {
                networkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
        }

        return gpsEnabled || networkEnabled;
    }

    public static String readFromAssetsAsString(Context context, String filePath) {
        StringBuilder sb = new StringBuilder();
        InputStream assetInputStream;
        try {
            assetInputStream = context.getAssets().open(filePath);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(assetInputStream, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Each line is trimmed and appended with no separator, so line breaks and
                // indentation vanish: lines '  {' and '  "a": 1 }' become '{"a": 1 }'.
                sb.append(line.trim());
            }
            br.close();
        } catch (IOException e) {
            // On a read failure, the text gathered so far, possibly empty, is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Written by the location listener and read by getLocation; stays null until a fix arrives.
     */
    private static Location sLocation;

}
