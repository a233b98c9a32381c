/*
 * Reports the first unmet requirement for Bluetooth scanning as a returned ScannerException
 * carrying a numeric code, or returns null when all are met; nothing is thrown.
 */
package com.zensadex.beaconstac.scanner.utils;

import android.content.Context;
import android.os.Build;

import com.zensadex.beaconstac.scanner.ScannerException;

public class Preconditions {
    static boolean isMarshmallowOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public static ScannerException checkInitialPreconditions(Context context) {
        // Hardware support is checked before BLE support, so a device without Bluetooth reports
        // 2561 rather than 2560.
        if (!BTUtils.isBluetoothSupported()) {
            return new ScannerException("Bluetooth not supported", 2561);
        }
        if (!BTUtils.isBleSupported(context)) {
            return new ScannerException("BLE not supported", 2560);
        }
        return null;
    }

    public static ScannerException checkScanningPreconditions(Context context) {
        ScannerException e = checkInitialPreconditions(context);
        // Runtime checks run only after the hardware checks pass; location services and then
        // permission are required only on Marshmallow or later.
        if (e == null) {
            if (!BTUtils.isBluetoothEnabled()) {
                return new ScannerException("Bluetooth disabled", 2564);
            } else if (isMarshmallowOrLater() && !Util.isLocationEnabled(context)) {
                return new ScannerException("Location services disabled", 2562);
            } else if (isMarshmallowOrLater() && !Util.hasLocationPermission(context)) {
                return new ScannerException("Location permission denied", 2563);
            }
            return null;
        }
        return e;
    }
}
