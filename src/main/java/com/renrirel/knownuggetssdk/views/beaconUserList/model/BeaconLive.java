/*
 * Serializable data holder for one live beacon reading. It holds the beacon's name, id and
 * department, its battery percentage and RSSI, a recorded-at map, and the reporting user,
 * organisation and device user. There is a no-argument constructor, a getter and setter for every
 * field, and a seven-argument constructor.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

import java.io.Serializable;
import java.util.Map;

public class BeaconLive implements Serializable {

    private String beacon_name;
    private int beacon_id, battery_percent, rssi;
    /**
     * Declared as a raw Map, while the accessors expose it as Map<String, String>. Both accessors
     * pass the same reference through without copying.
     */
    private Map recorded_at;
    private String beacon_department;
    private String userId;
    private String organization;
    private String device_user_id;

    /**
     * Leaves every field at its default: null for the strings and the map, and 0 for the ints.
     */
    public BeaconLive() {
    }

    public int getBattery_percent() {
        return battery_percent;
    }

    public String getBeacon_department() {
        return beacon_department;
    }

    public int getBeacon_id() {
        return beacon_id;
    }

    public String getBeacon_name() {
        return beacon_name;
    }

    public String getDevice_user_id() {
        return device_user_id;
    }

    public String getOrganization() {
        return organization;
    }

    public Map<String, String> getRecorded_at() {
        return recorded_at;
    }

    public int getRssi() {
        return rssi;
    }

    public String getUserId() {
        return userId;
    }

    public void setBattery_percent(int battery_percent) {
        this.battery_percent = battery_percent;
    }

    public void setBeacon_department(String beacon_department) {
        this.beacon_department = beacon_department;
    }

    public void setBeacon_id(int beacon_id) {
        this.beacon_id = beacon_id;
    }

    public void setBeacon_name(String beacon_name) {
        this.beacon_name = beacon_name;
    }

    public void setDevice_user_id(String device_user_id) {
        this.device_user_id = device_user_id;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setRecorded_at(Map<String, String> recorded_at) {
        this.recorded_at = recorded_at;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



    /**
     * Sets seven fields. organization and device_user_id stay null until their setters are called.
     */
    public BeaconLive(String beacon_name, int beacon_id, int battery_percent,
                      int rssi, Map<String, String> recorded_at, String beacon_department, String userId) {
        this.beacon_name = beacon_name;
        this.beacon_id = beacon_id;
        this.battery_percent = battery_percent;
        this.rssi = rssi;
        this.recorded_at = recorded_at;
        this.beacon_department = beacon_department;
        this.userId = userId;

    }

}
