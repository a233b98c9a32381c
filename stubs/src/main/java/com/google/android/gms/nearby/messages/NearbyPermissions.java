// Stand-in for Play services Nearby's NearbyPermissions constants.
package com.google.android.gms.nearby.messages;

public final class NearbyPermissions {
    public static final int BLE = 2;

    private NearbyPermissions() {
    }
}
