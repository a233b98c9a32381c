/*
 * Holds one shift record: times as longs, descriptive strings, clock-in flags and two open-ended
 * maps. Every field starts at an empty string, zero, false or an empty map, and getters return
 * those values until a setter or the twelve-argument constructor replaces them. Identity rests
 * solely on key, compared without regard to case. hashCode folds case the same way, so equal items
 * hash alike.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule;

import java.io.Serializable;
import java.util.HashMap;

public class ShiftListItem implements Serializable {

    private String key = "";
    /**
     * The only field without an initializer, though as a long it still starts at 0.
     */
    private long shiftTime;
    private String authorId = "";
    private String authorName = "";
    private long createdAt = 0;
    private long date = 0;
    private long durationMin = 0;
    private long endTime =0;
    private String location = "";
    private String locationId = "";
    private String notes = "";
    private String role = "";
    private long startTime = 0;
    private String userId = "";
    private String shiftDay = "";
    private long shiftDayLong = 0;
    private long availableSlots = 0;
    private boolean isCheckedIn = false;
    private boolean isFirstClockin = false;
    private long clockin = 0;
    private long clockout = 0;
    private String attInRefKey = "";
    private String attOutRefKey = "";
    private boolean isFromLastCheckIn = false;
    private boolean isEmptyShift = false;
    /**
     * Both maps start empty and are returned by reference, so a caller that puts entries into
     * getEvents or getShiftMap changes this item directly.
     */
    private HashMap<String, Object> events  = new HashMap<>();
    private HashMap<String,Object> shiftMap = new HashMap<>();

    public ShiftListItem(){

    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ShiftListItem shiftListItem = (ShiftListItem) obj;

        // Compares the other item's key with this one while ignoring case, so keys "Ab" and "aB"
        // match. Every other field is ignored.
        return shiftListItem.getKey().equalsIgnoreCase(key);

    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, the same value the empty default key produces.
        if (key == null) return 0;
        int h = 0;
        // Walks the key one code point at a time, stepping 1 or 2 chars so that a surrogate pair
        // counts once. Each code point is folded through upper then lower case, the same
        // conversions equalsIgnoreCase uses. For "Ab", 'A' becomes 97, giving h = 97; then 'b'
        // gives 31 * 97 + 98 = 3105. "aB" yields the same 3105, which keeps hashCode consistent
        // with equals.
        for (int i = 0; i < key.length(); ) {
            int cp = key.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    /**
     * Leaves key at its empty default, so items built here without a later setKey all equal one
     * another and share hash 0. locationId, shiftDay and the check-in fields also keep their
     * defaults.
     */
    public ShiftListItem(long shiftTime, String authorId, String authorName, long createdAt, long date, long durationMin,
                         long endTime, String location, String notes, String role, long startTime, String userId) {
        this.shiftTime = shiftTime;
        this.authorId = authorId;
        this.authorName = authorName;
        this.createdAt = createdAt;
        this.date = date;
        this.durationMin = durationMin;
        this.endTime = endTime;
        this.location = location;
        this.notes = notes;
        this.role = role;
        this.startTime = startTime;
        this.userId = userId;
    }

    public String getAttInRefKey() {
        return attInRefKey;
    }

    public String getAttOutRefKey() {
        return attOutRefKey;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public long getAvailableSlots() {
        return availableSlots;
    }

    public long getClockin() {
        return clockin;
    }

    public long getClockout() {
        return clockout;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getDate() {
        return date;
    }

    public long getDurationMin() {
        return durationMin;
    }

    public long getEndTime() {
        return endTime;
    }

    public HashMap<String, Object> getEvents() {
        return events;
    }

    public String getKey() {
        return key;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getNotes() {
        return notes;
    }

    public String getRole() {
        return role;
    }

    public String getShiftDay() {
        return shiftDay;
    }

    public long getShiftDayLong() {
        return shiftDayLong;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getShiftTime() {
        return shiftTime;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isCheckedIn() {
        return isCheckedIn;
    }

    public boolean isEmptyShift() {
        return isEmptyShift;
    }

    public boolean isFirstClockin() {
        return isFirstClockin;
    }

    public boolean isFromLastCheckIn() {
        return isFromLastCheckIn;
    }

    public void setAttInRefKey(String attInRefKey) {
        this.attInRefKey = attInRefKey;
    }

    public void setAttOutRefKey(String attOutRefKey) {
        this.attOutRefKey = attOutRefKey;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAvailableSlots(long availableSlots) {
        this.availableSlots = availableSlots;
    }

    public void setCheckedIn(boolean checkedIn) {
        isCheckedIn = checkedIn;
    }

    public void setClockin(long clockin) {
        this.clockin = clockin;
    }

    public void setClockout(long clockout) {
        this.clockout = clockout;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDurationMin(long durationMin) {
        this.durationMin = durationMin;
    }

    public void setEmptyShift(boolean emptyShift) {
        isEmptyShift = emptyShift;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Replaces the map reference rather than copying entries, so a map obtained earlier from
     * getEvents stops reflecting this item. Passing null makes getEvents return null.
     */
    public void setEvents(HashMap<String, Object> events) {
        this.events = events;
    }

    public void setFirstClockin(boolean firstClockin) {
        isFirstClockin = firstClockin;
    }

    public void setFromLastCheckIn(boolean fromLastCheckIn) {
        isFromLastCheckIn = fromLastCheckIn;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setShiftDay(String shiftDay) {
        this.shiftDay = shiftDay;
    }

    public void setShiftDayLong(long shiftDayLong) {
        this.shiftDayLong = shiftDayLong;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setShiftTime(long shiftTime) {
        this.shiftTime = shiftTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public HashMap<String, Object> getShiftMap() {
        return shiftMap;
    }

    /**
     * Same as setEvents: a map fetched earlier through getShiftMap is detached once a new one is
     * set here.
     */
    public void setShiftMap(HashMap<String, Object> shiftMap) {
        this.shiftMap = shiftMap;
    }
}
