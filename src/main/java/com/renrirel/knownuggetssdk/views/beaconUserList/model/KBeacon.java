/*
 * Plain holder for one scanned beacon: serial number, place name, name, RSSI, battery and id.
 * BeaconUserListFbHelper reads these when it builds the upload payload.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

public class KBeacon {

    private String serialNumber,placeName,name;
    /**
     * The ints default to 0 when no setter is called, so an unset RSSI or battery is uploaded as
     * 0.
     */
    private int rssi,battery,id;

    public int getBattery() {
        return battery;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlaceName() {
        return placeName;
    }

    public int getRSSI() {
        return rssi;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
