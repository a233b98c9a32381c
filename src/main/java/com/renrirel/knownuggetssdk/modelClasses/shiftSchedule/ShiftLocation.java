/*
 * Mutable holder for one shift location; each accessor stores or returns its field unchanged, with
 * no checks. Until set, active reads false and the other fields read null.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule;

import java.util.HashMap;

public class ShiftLocation {

    private String key;
    private String name;
    private boolean active;
    /**
     * Values are untyped Objects, so readers cast them; the same map instance is kept and
     * returned, not copied.
     */
    private HashMap<String, Object> shiftLocationMap;

    public ShiftLocation() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public HashMap<String, Object> getShiftLocationMap() {
        return shiftLocationMap;
    }

    public void setShiftLocationMap(HashMap<String, Object> shiftLocationMap) {
        this.shiftLocationMap = shiftLocationMap;
    }
}
