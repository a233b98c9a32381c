package com.renrirel.knownuggetssdk.geofencingApi;

/** Told by GeofencingApiHelper which prerequisite of geofencing is missing. */
public interface GeofencingHelperCallbacks {
    void onPlayServicesError();

    void onLocationPermissionDisabled();

    void onLocationDisabled();
}
