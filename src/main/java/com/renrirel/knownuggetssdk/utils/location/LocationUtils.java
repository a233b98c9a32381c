/*
 * Turns a latitude and longitude into a display address by reverse geocoding with the default
 * locale and joining up to three lines of the first match.
 */
package com.renrirel.knownuggetssdk.utils.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    public static String getAddressFromLatLng(Context context, Double lat, Double lng) throws IOException {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // Asks for at most one match; an IOException from the geocoder propagates to the caller.
        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

        String addressA = new String();
        String addressB = null;
        String addressC = null;
        if (addresses.size() > 0) {
            addressA = addresses.get(0).getAddressLine(0);
            addressB = addresses.get(0).getAddressLine(1);
            addressC = addresses.get(0).getAddressLine(2);
        }
        // The lines join as line0, line0 plus a space and line1, or that plus a newline and line2;
        // for example, lines "A" and "B" with no third give "A B".
        String addressString = addressA;
        if (addressB == null && addressC == null) {
            return addressString;
        }
        if (addressC == null) {
            return addressString + " " + addressB;
        }
        return addressString + " " + addressB + "\n" + addressC;
    }

}
