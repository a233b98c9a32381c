package com.renrirel.knownuggets.service;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Shadow of the beacon library's BeaconManager ranging (Robolectric has no Bluetooth): ranging
 * reports the Eddystone beacons the system property {@code knownuggets.beacons} names, as
 * {@code instance:rssi} pairs separated by commas (e.g. {@code 0000000001AB:-60,0000000002CD:-75}),
 * to the manager's range notifiers, once per start. Unset, ranging finds no beacon. Registered for
 * every Robolectric run in robolectric.properties.
 */
@Implements(value = BeaconManager.class, isInAndroidSdk = false)
public class PhoneRadio {
    @RealObject
    private BeaconManager manager;

    @Implementation
    protected void startRangingBeacons(Region region) {
        List<Beacon> seen = new ArrayList<>();
        for (String entry : System.getProperty("knownuggets.beacons", "").split(",")) {
            if (entry.trim().isEmpty()) continue;
            String[] parts = entry.trim().split(":");
            Beacon beacon = new Beacon.Builder().setId1("0x00000000000000000000").setId2("0x" + parts[0])
                    .setRssi(Integer.parseInt(parts[1])).build();
            beacon.setRunningAverageRssi(Integer.parseInt(parts[1]));
            seen.add(beacon);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RangeNotifier notifier : new ArrayList<>(manager.getRangingNotifiers())) {
                notifier.didRangeBeaconsInRegion(seen, region);
            }
        });
    }

    @Implementation
    protected void stopRangingBeacons(Region region) {
    }
}
