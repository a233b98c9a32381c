/*
 * Empty abstract class in the beacon live tracking package, with no fields or methods.
 */
package com.renrirel.knownuggetssdk.beaconLiveTracking;

public abstract class BeaconTrackingHelper {
}
