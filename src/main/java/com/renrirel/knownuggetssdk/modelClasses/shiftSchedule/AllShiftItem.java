/*
 * Plain Serializable holder; its fields are Strings, longs and an ArrayList of Strings, all of
 * which Java serialization writes without further work.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule;

import java.io.Serializable;
import java.util.ArrayList;

// One day at one location in the all-shifts list: how many employees work there and their shift keys.
public class AllShiftItem implements Serializable {

    /**
     * The date text and dateMS are stored separately, and setting one never updates the other, so
     * the two have to be set together to agree.
     */
    private String date;
    private long dateMS;
    private String locationId;
    private String shiftLocation;
    /**
     * Not derived from shiftKeys: a list of 3 keys can sit beside any totalEmployees value, since
     * nothing checks the count against shiftKeys.size().
     */
    private long totalEmployees;
    private ArrayList<String> shiftKeys;

    public AllShiftItem() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDateMS() {
        return dateMS;
    }

    public void setDateMS(long dateMS) {
        this.dateMS = dateMS;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getShiftLocation() {
        return shiftLocation;
    }

    public void setShiftLocation(String shiftLocation) {
        this.shiftLocation = shiftLocation;
    }

    public long getTotalEmployees() {
        return totalEmployees;
    }

    public void setTotalEmployees(long totalEmployees) {
        this.totalEmployees = totalEmployees;
    }

    public ArrayList<String> getShiftKeys() {
        return shiftKeys;
    }

    public void setShiftKeys(ArrayList<String> shiftKeys) {
        this.shiftKeys = shiftKeys;
    }
}
