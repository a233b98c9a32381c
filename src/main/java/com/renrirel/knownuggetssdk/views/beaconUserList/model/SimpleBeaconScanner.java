/*
 * Ranges nearby beacons with the AltBeacon library and logs what it sees. startScanning checks
 * permissions, then checks that Bluetooth is on. It configures a single Eddystone-UID parser with
 * continuous foreground scanning, swaps in a fresh RangeNotifier, and starts ranging a region with
 * no identifiers. stopScanning stops ranging that region. Results are only written to the log and
 * are not passed to any caller.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class SimpleBeaconScanner {
    private static final String TAG = "SimpleBeaconScanner";
    private final Context context;
    /**
     * A Region with all three identifiers null matches any beacon the parsers decode, so the
     * parser list, not the region, decides what is reported.
     */
    private final Region region;
    private BeaconManager beaconManager;
    /**
     * Kept so that a repeated startScanning can remove the previous notifier before adding a new
     * one. Otherwise each call would add another notifier and duplicate every log line.
     */
    private RangeNotifier rangeNotifier;

    public SimpleBeaconScanner(Context context) {
        this.context = context;
        // getInstanceForApplication returns the app-wide shared manager, so parser and period
        // changes made here affect every other user of it.
        this.beaconManager = BeaconManager.getInstanceForApplication(context);
        // Define a region that matches all beacons regardless of UUID
        this.region = new Region("all-beacons-region", null, null, null);
    }

    private boolean hasBluetoothPermissions() {
        // Android S (API 31) and above need BLUETOOTH_CONNECT and BLUETOOTH_SCAN. Older versions
        // gate scanning on fine location instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void configureScanner() {
        // Clearing first keeps exactly one parser in the list however often scanning restarts.
        beaconManager.getBeaconParsers().clear();
        // Add parser for Eddystone-UID beacons
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"));
        
        // Set scan periods
        beaconManager.setForegroundScanPeriod(1100);
        // Scan windows of 1100 ms with no pause between them give continuous scanning in the
        // foreground.
        beaconManager.setForegroundBetweenScanPeriod(0);
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void startScanning() {
        if (!hasBluetoothPermissions()) {
            // Without permission this only asks for it and returns. The cast requires the Context
            // given to the constructor to be an Activity.
            requestBluetoothPermissions((android.app.Activity) context);
            return;
        }
        if (!isBluetoothEnabled()) {
            Log.e(TAG, "Bluetooth is disabled or not available");
            return;
        }

        configureScanner();

        if (rangeNotifier != null) {
            beaconManager.removeRangeNotifier(rangeNotifier);
        }
        rangeNotifier = new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Debug: Log when this callback is triggered
                Log.d(TAG, "RangeNotifier triggered for region: " + region.getUniqueId());
                
                if (!beacons.isEmpty()) {
                    for (Beacon beacon : beacons) {
                        Log.d(TAG, "Beacon detected: " + 
                            ", ID2=" + beacon.getId2() +
                            ", RSSI=" + beacon.getRunningAverageRssi());
                    }
                } else {
                    Log.d(TAG, "No beacons detected in region: " + region.getUniqueId());
                }
            }
        };
        beaconManager.addRangeNotifier(rangeNotifier);

        try {
            // Exceptions from starting ranging are logged and swallowed, so callers get no signal
            // that ranging failed.
            beaconManager.startRangingBeacons(region);
            Log.d(TAG, "Beacon ranging started successfully for all beacons");
        } catch (Exception e) {
            Log.e(TAG, "Error starting ranging", e);
        }
    }

    public void stopScanning() {
        try {
            beaconManager.stopRangingBeaconsInRegion(region);
            Log.d(TAG, "Beacon ranging stopped successfully");
        } catch (RemoteException e) {
            Log.e(TAG, "Error stopping ranging", e);
        }
    }

    private void requestBluetoothPermissions(android.app.Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(activity,
                new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                },
                1);
        } else {
            ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
        }
    }
}
