/*
 * Turns Geofencing API status codes into localized text from the SDK's resources: three known
 * codes get their own message and every other code gets the generic unknown-error message.
 */
package com.renrirel.knownuggetssdk.utils.geofence;

import android.content.Context;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.renrirel.knownuggetssdk.AppResources;

/**
 * Readable text for the error codes of the Geofencing API.
 */
public class GeofenceErrorMessages {

    /**
     * Private constructor, as the class is used only through its static method.
     */
    private GeofenceErrorMessages() {
    }

    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return context.getString(AppResources.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return context.getString(AppResources.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return context.getString(AppResources.string.geofence_too_many_pending_intents);
            // Any code not listed above, success included, falls back to the generic message, so
            // the method always returns some text.
            default:
                return context.getString(AppResources.string.unknown_geofence_error);
        }
    }
}
