/*
 * Carries the three arguments of a permission-result callback unchanged. permissions and
 * grantResults are parallel arrays, so grantResults[i] is the outcome for permissions[i], and both
 * arrays are passed on as the same objects.
 */
package com.renrirel.knownuggetssdk.bus.events;

// A permission result handed on to the shift list items.
public class ShiftPermissionEvent {

    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public ShiftPermissionEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
