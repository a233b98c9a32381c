/*
 * Keeps only the callback interface a beacon scan reports through: scanned lists, camping on or
 * off a beacon, scan failures and permission requests.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

import java.util.ArrayList;

public class BeaconApiHelperOld  {

    public interface BeaconApiListener {
        void scannedBeaconList(ArrayList<KBeacon> kBeaconArrayList);
        void campedONBeacon(KBeacon beacon);
        void campedOffBeacon(KBeacon beacon);
        void failedToScan();
        void requestPermission();
    }

}
