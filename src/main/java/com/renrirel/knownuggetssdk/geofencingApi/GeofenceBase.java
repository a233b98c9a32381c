/*
 * Declares an empty abstract base type with no members in the geofencing package.
 */
package com.renrirel.knownuggetssdk.geofencingApi;

public abstract class GeofenceBase {
}
