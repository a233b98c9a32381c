/*
 * Holds one row of a shift or day user list as mutable fields with no logic: every getter returns
 * its field as stored and every setter overwrites it without checks. Reference fields start null
 * and the long time fields start at 0 until set. equals and hashCode are not overridden, so two
 * items with the same key are still separate entries in a list lookup or a set.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule;

import java.util.ArrayList;
import java.util.HashMap;

// One user's shift (or leave) in a shift's or a day's user list; sN/jN/dep/des are shift name, job name,
// department and designation as stored.
public class ShiftDetailUserListItem {

    /**
     * The identifiers below are plain strings with no format check, and any of them may be null
     * until its setter runs.
     */
    private String key;
    private String childKey;
    private String slotId;
    private String shiftId;
    private String locationId;
    private String location;
    private String day;
    /**
     * Each role is an untyped map, so a reader gets Object values and must cast them; the list
     * passed to setRoles is stored as given, not copied.
     */
    private ArrayList<HashMap<String, Object>> roles;
    private String avatar;
    private String userName;
    /**
     * The four time fields are primitives, so an unset value reads as 0 rather than null, and a
     * caller cannot tell an unset clock-in from a stored 0.
     */
    private long clockIn;
    private long clockOut;
    private long startTime;
    private long endTime;
    /**
     * The leave fields are independent strings; nothing here requires halfDayLeaveType or leaveId
     * to be set together with leaveType.
     */
    private String leaveType;
    private String halfDayLeaveType;
    private String leaveId;
    private String sN;
    private String jN;
    private String dep;
    private String des;

    /**
     * The no-argument constructor leaves every field at its default, so the item is filled only
     * through the setters.
     */
    public ShiftDetailUserListItem() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getChildKey() {
        return childKey;
    }

    public void setChildKey(String childKey) {
        this.childKey = childKey;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this item.
     */
    public ArrayList<HashMap<String, Object>> getRoles() {
        return roles;
    }

    public void setRoles(ArrayList<HashMap<String, Object>> roles) {
        this.roles = roles;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getClockIn() {
        return clockIn;
    }

    public void setClockIn(long clockIn) {
        this.clockIn = clockIn;
    }

    public long getClockOut() {
        return clockOut;
    }

    public void setClockOut(long clockOut) {
        this.clockOut = clockOut;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getHalfDayLeaveType() {
        return halfDayLeaveType;
    }

    public void setHalfDayLeaveType(String halfDayLeaveType) {
        this.halfDayLeaveType = halfDayLeaveType;
    }

    public String getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(String leaveId) {
        this.leaveId = leaveId;
    }

    /**
     * Accessor names keep the field's lower-case first letter, as in getsN and setjN; renaming
     * them changes the property names that bean-style tools see.
     */
    public String getsN() {
        return sN;
    }

    public void setsN(String sN) {
        this.sN = sN;
    }

    public String getjN() {
        return jN;
    }

    public void setjN(String jN) {
        this.jN = jN;
    }

    public String getDep() {
        return dep;
    }

    public void setDep(String dep) {
        this.dep = dep;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
