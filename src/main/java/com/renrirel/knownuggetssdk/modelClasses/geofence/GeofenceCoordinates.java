/*
 * Holds a circle's centre as two doubles and its radius as an int, all 0 until set.
 */
package com.renrirel.knownuggetssdk.modelClasses.geofence;

// One fenced circle of a project: centre and radius in metres.
public class GeofenceCoordinates {

    private double latitude;
    private double longitude;
    /**
     * An int, so a fractional radius has to be rounded or cut before it is stored.
     */
    private int radius;

    public GeofenceCoordinates() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
