package com.zensadex.beaconstac.interfaces;

import com.zensadex.beaconstac.models.MBeacon;
import com.zensadex.beaconstac.models.MRule;

import java.util.ArrayList;

/** What the app hears from a running beacon scan. */
public interface BeaconScannerCallbacks {
    void onScannedBeacons(ArrayList<MBeacon> beacons);

    void onCampedBeacon(MBeacon beacon);

    void onExitedBeacon(MBeacon beacon);

    void onRuleTriggered(MRule rule);
}
