/*
 * Forwards each legacy Bluetooth LE scan result to the scan service, so beacon detection runs
 * without a parsed scan record.
 */
package com.zensadex.beaconstac.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LeScanCallbackAdapter implements BluetoothAdapter.LeScanCallback {

    /**
     * Must be set before scan results arrive, because onLeScan calls it directly.
     */
    ScanService scanService;

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord
    ) {
        // With a null record, onBeaconDetected never sets the device name.
        scanService.onBeaconDetected(device.getAddress(), scanRecord, rssi, null);
    }
}
