/*
 * Completes a sign-out check-out for a known location once its address lookup ends, with the
 * listener's context, user and organization ids.
 */
package com.renrirel.knownuggetssdk;

import android.location.Location;

import com.renrirel.knownuggetssdk.fbHelpers.attendance.AttendanceFbHelper;

class CheckOutAddressCallback implements callbacks.AddressCallback {
    final LastLocationListener listener;
    final Location location;

    CheckOutAddressCallback(LastLocationListener listener, Location location) {
        this.listener = listener;
        this.location = location;
    }

    @Override
    public void onAddressFetched(String address) {
        AttendanceFbHelper.checkOutUserWhenSignedOut(listener.context, listener.userId, location, address, listener.orgId);
    }

    @Override
    public void onError(String address) {
        // An error still checks out, passing whatever string the lookup reports in place of an
        // address.
        AttendanceFbHelper.checkOutUserWhenSignedOut(listener.context, listener.userId, location, address, listener.orgId);
    }
}
