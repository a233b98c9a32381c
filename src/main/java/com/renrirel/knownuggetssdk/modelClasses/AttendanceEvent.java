/*
 * Holds one attendance record, a check-in or check-out with its time, shift, place, project and
 * extra details, as a plain bean read and written through getters and setters. Every field starts
 * as null, zero or false until a setter or a mapper fills it. The public no-argument constructor
 * lets the Firebase Realtime Database mapper build the object before it sets properties. Two
 * properties carry Firebase's Exclude, so they are neither saved nor loaded; the rest,
 * autoAttendance included, map by their bean names.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import com.google.firebase.database.Exclude;
import java.util.HashMap;

/**
 * Serializable, so the whole record can be written with Java serialization, but that only succeeds
 * when location, beaconNearMe and the mlDetails values hold serializable objects at that moment.
 */
public class AttendanceEvent implements Serializable {

    private String key;
    private String event;
    private long createdAt;
    private String shiftId;
    private String shiftDay;
    private String project;
    private String locationId;
    private String locationName;
    private String placeName;
    private String department;
    private String specialField;
    private String turboCharger;
    private String notes;
    /**
     * Typed as Object so it takes whatever shape the stored value has, such as a map of fields or
     * a plain value, and callers must check the type before casting.
     */
    private Object location;
    private Object beaconNearMe;
    private HashMap<String, Object> mlDetails;
    private boolean showCheckOutBtn;
    private boolean autoAttendance;
    private String queryEvent;

    public AttendanceEvent() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public String getShiftDay() {
        return shiftDay;
    }

    public void setShiftDay(String shiftDay) {
        this.shiftDay = shiftDay;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSpecialField() {
        return specialField;
    }

    public void setSpecialField(String specialField) {
        this.specialField = specialField;
    }

    public String getTurboCharger() {
        return turboCharger;
    }

    public void setTurboCharger(String turboCharger) {
        this.turboCharger = turboCharger;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Object getLocation() {
        return location;
    }

    public void setLocation(Object location) {
        this.location = location;
    }

    public Object getBeaconNearMe() {
        return beaconNearMe;
    }

    public void setBeaconNearMe(Object beaconNearMe) {
        this.beaconNearMe = beaconNearMe;
    }

    public HashMap<String, Object> getMlDetails() {
        // Returns the stored map itself, not a copy, so changes a caller makes show up in this
        // record and in anything later saved from it.
        return mlDetails;
    }

    public void setMlDetails(HashMap<String, Object> mlDetails) {
        this.mlDetails = mlDetails;
    }

    /**
     * Excluded from Firebase mapping, so after a load this is false until set on the device, and a
     * save never writes it.
     */
    @Exclude
    public boolean isShowCheckOutBtn() {
        return showCheckOutBtn;
    }

    @Exclude
    public void setShowCheckOutBtn(boolean showCheckOutBtn) {
        this.showCheckOutBtn = showCheckOutBtn;
    }

    /**
     * Like showCheckOutBtn, this is kept off the database, so a loaded record has null here until
     * the caller sets it.
     */
    @Exclude
    public String getQueryEvent() {
        return queryEvent;
    }

    @Exclude
    public void setQueryEvent(String queryEvent) {
        this.queryEvent = queryEvent;
    }

    /** True for a check-in or check-out the SDK made by itself (geofence or location switched off). */
    public boolean isAutoAttendance() {
        return autoAttendance;
    }

    public void setAutoAttendance(boolean autoAttendance) {
        this.autoAttendance = autoAttendance;
    }
}
