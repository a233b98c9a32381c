package com.zensadex.beaconstac.interfaces;

import com.zensadex.beaconstac.models.MBeacon;

/** Told each time the one beacon set with Beaconstac.setSingleBeaconCallback is scanned. */
public interface SingleBeaconCallback {
    void onBeaconScanned(MBeacon beacon);
}
