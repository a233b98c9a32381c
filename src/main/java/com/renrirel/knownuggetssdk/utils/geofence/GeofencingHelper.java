/*
 * Reports whether device location is switched on by reading the system location mode, falling back
 * to the network location provider.
 */
package com.renrirel.knownuggetssdk.utils.geofence;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

public class GeofencingHelper {

    /**
     * Returns true when the location mode is anything but off, or when the network provider is
     * enabled. If the mode setting cannot be found, it relies on the network provider alone.
     */
    public static boolean isLocationEnabled(Context context) {
        if (isKitKatOrAbove()) {
            try {
                return isLocationModeOn(context) || isNetworkProviderAvailable(context);
            } catch (Settings.SettingNotFoundException e) {
                return isNetworkProviderAvailable(context);
            }
        } else {
            return isNetworkProviderAvailable(context);
        }
    }

    @TargetApi(19)
    private static boolean isLocationModeOn(Context context) throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE)
                != Settings.Secure.LOCATION_MODE_OFF;
    }

    private static boolean isNetworkProviderAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location being disabled.
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static boolean isKitKatOrAbove() {
        // Always treated as KitKat or above, so the location mode setting is checked
        return true;
    }
}
