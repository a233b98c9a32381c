/*
 * Takes the last known location and completes a sign-out check-out. With a location, an address
 * lookup is stored as the SDK's background task and run, and CheckOutAddressCallback checks out
 * when it ends. Without one, the check-out happens at once with no location or address.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.location.Location;

import app.geocoding.AddressResolveTask;

import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;

class LastLocationListener implements LocationHelper.LocationListener {
    final KnowNuggetsSDK sdk;
    final Context context;
    final String userId;
    final String orgId;

    LastLocationListener(KnowNuggetsSDK sdk, Context context, String userId, String orgId) {
        this.sdk = sdk;
        this.context = context;
        this.userId = userId;
        this.orgId = orgId;
    }

    @Override
    public void onLastLocation(Location location, boolean isMock) {
        // Any exception is printed and swallowed, so it does not reach the location helper.
        try {
            if (location != null) {
                KnowNuggetsSDK.setBackgroundTask(sdk, new AddressResolveTask(new CheckOutAddressCallback(LastLocationListener.this, location), location.getLatitude(), location.getLongitude(), KnowNuggetsSDK.getSignOutIdentifier(sdk)));
                KnowNuggetsSDK.getBackgroundTask(sdk).execute();
                return;
            }
            AttendanceFbHelper.checkOutUserWhenSignedOut(context, userId, null, null, orgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
