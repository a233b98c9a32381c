/*
 * Event that wraps a list of KBeacon objects. After the no-argument constructor the list is null
 * until a setter call, and the getter returns the stored list itself rather than a copy.
 */
package com.renrirel.knownuggetssdk.bus.events;

import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.util.ArrayList;

public class RangedBeaconsEvent {

    ArrayList<KBeacon> beaconArrayList;

    public RangedBeaconsEvent() {
    }

    public RangedBeaconsEvent(ArrayList<KBeacon> beaconArrayList) {
        this.beaconArrayList = beaconArrayList;
    }

    public ArrayList<KBeacon> getBeaconArrayList() {
        return beaconArrayList;
    }

    public void setBeaconArrayList(ArrayList<KBeacon> beaconArrayList) {
        this.beaconArrayList = beaconArrayList;
    }
}
