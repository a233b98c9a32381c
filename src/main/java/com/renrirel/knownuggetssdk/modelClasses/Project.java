/*
 * Models a project location: a name and two location ids, raw GPS and coordinate data, a geofence
 * flag, active and deleted flags, and two distances. It only stores values, and nothing here
 * computes the distances or keeps them in step with gps.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.ArrayList;
import java.util.HashMap;

public class Project {

    private String name;
    private String locId;
    private String locationId;
    private HashMap<String, Object> gps;
    private ArrayList<Object> coordinates;
    /**
     * This is a boxed Boolean, so an absent value reads as null, and unboxing that null into a
     * boolean throws NullPointerException.
     */
    private Boolean hasGeoFence;
    private boolean active;
    /**
     * Bean naming strips the is prefix from isIsDeleted, so the property name is isDeleted.
     */
    private boolean isDeleted;
    /**
     * Both distances default to 0.0, which reads the same as standing on the location, so callers
     * must set them before sorting or filtering by distance.
     */
    private double distanceBtwCurrentAndGeoLoc;
    private double distanceInMeters;

    public Project() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public HashMap<String, Object> getGps() {
        return gps;
    }

    public void setGps(HashMap<String, Object> gps) {
        this.gps = gps;
    }

    public ArrayList<Object> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(ArrayList<Object> coordinates) {
        this.coordinates = coordinates;
    }

    public Boolean getHasGeoFence() {
        return hasGeoFence;
    }

    public void setHasGeoFence(Boolean hasGeoFence) {
        this.hasGeoFence = hasGeoFence;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public double getDistanceBtwCurrentAndGeoLoc() {
        return distanceBtwCurrentAndGeoLoc;
    }

    public void setDistanceBtwCurrentAndGeoLoc(double distanceBtwCurrentAndGeoLoc) {
        this.distanceBtwCurrentAndGeoLoc = distanceBtwCurrentAndGeoLoc;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }
}
