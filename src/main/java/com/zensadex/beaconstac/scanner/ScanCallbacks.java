package com.zensadex.beaconstac.scanner;

import java.util.ArrayList;

/** Results of ScanService, delivered on each scan tick. */
public interface ScanCallbacks {
    void onRegionEntry();

    void onRegionExit();

    void onScan(ArrayList<Beacon> scannedBeacons);

    /** The beacon camped on, or null when camping ended. */
    void onBeaconProximity(Beacon scannedBeacon);

    void onBeaconFound(Beacon beacon);

    void onBeaconLost(Beacon beacon);

    void onError(ScannerException exception);
}
