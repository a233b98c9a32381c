/*
 * Static Bluetooth capability checks with no state of their own; each call asks the system afresh.
 */
package com.zensadex.beaconstac.scanner.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the device has Bluetooth, BLE, and Bluetooth switched on. */
public final class BTUtils {
    private BTUtils() {
    }

    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Reports the hardware feature only; Bluetooth may still be switched off.
     */
    public static boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No default adapter means the device has no Bluetooth, which is reported as disabled.
        return adapter != null && adapter.isEnabled();
    }
}
