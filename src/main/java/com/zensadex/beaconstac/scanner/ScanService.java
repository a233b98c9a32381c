package com.zensadex.beaconstac.scanner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import com.zensadex.beaconstac.scanner.filters.FilterMode;
import com.zensadex.beaconstac.scanner.utils.IBeaconParser;
import com.zensadex.beaconstac.scanner.utils.MSLogger;
import com.zensadex.beaconstac.scanner.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Applies to the whole class, so newer-API calls below are not flagged by lint.
 */
@SuppressLint("NewApi")
public class ScanService extends Service {
    private static final String TAG = "ScanService";
    /**
     * Camp-on hysteresis: a beacon is camped on only at -75 dBm or stronger. The camped beacon is
     * re-evaluated only when it weakens to -85 dBm or below, or when another beacon becomes
     * closest.
     */
    private static final int RSSI_CAMP_ON_ENTRY = -75;
    private static final int RSSI_CAMP_ON_EXIT = -85;

    private static final String ARG_FILTER = "scan_filter";
    private static final String ARG_POWER_MODE = "power_mode";
    private static final String ARG_INTERVAL = "scan_callback_interval";
    private static final String ARG_FILTER_UUID = "uuid_filter";
    private static final String ARG_FILTER_NAMESPACE = "namespace_filter";

    private static final long CALLBACK_INTERVAL_DEFAULT =
            TimeUnit.SECONDS.toMillis(1);
    /**
     * When no advertisement has arrived for over 10 s in a cycling mode, the pause between scans
     * grows to this value.
     */
    private static final long PASSIVE_MODE_SCAN_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    private static final long DEFAULT_BEACON_REMOVE_INTERVAL =
            TimeUnit.SECONDS.toMillis(5);
    static final long SCAN_STOP_TIMEOUT =
            TimeUnit.SECONDS.toMillis(30);

    private static final int RESTRICTED_SCAN_INTERVAL_GROUP = 10;
    // interval between scan callbacks, in ms
    private long callbackInterval;
    private PowerMode powerMode;
    private FilterMode filterMode;
    private BluetoothAdapter mBluetoothAdapter;
    private ScannerException exception;

    private BluetoothAdapter.LeScanCallback mLeScanCallBack;
    private ScanCallback mScanCallBack;
    private String namespaceFilter;
    private String uuidFilter;
    private Context mContext;
    private BluetoothManager bluetoothManager;
    /**
     * Keyed by device address. It holds only devices parsed as iBeacon or Eddystone that passed
     * the uuid/namespace filters when first added.
     */
    private HashMap<String, Beacon> sBeaconMap = new HashMap<>();
    private boolean inRegion = false;
    /**
     * This is the same object as the map entry, so its RSSI follows later updates of that beacon.
     */
    private Beacon campedOnBeacon = null;
    private boolean scanning;

    /**
     * Static: set by Builder.build() and shared by every service instance in the process. While it
     * is null, scanRunner ends its loop.
     */
    private static ScanCallbacks scanCallbacks;
    private Handler scanHandler;
    private Handler staleBeaconHandler;
    private Handler startStopHandler;

    /**
     * Updated for every advertisement received, beacon or not, so any nearby BLE traffic keeps the
     * service out of passive mode.
     */
    private long lastBeaconContactTime = System.currentTimeMillis();

    // clean up stale beacons
    Runnable staleBeaconCleaner = new Runnable() {
        @Override
        public void run() {
            // Sweeps while scanning or while paused in a cycling mode. In continuous HIGH mode
            // before N, a stopped scan skips the sweep but keeps the loop alive.
            if (scanning || needToStopScan()) {
                Iterator<Map.Entry<String, Beacon>> iterator = sBeaconMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Beacon> entry = iterator.next();
                    Beacon beacon = entry.getValue();
                    // Two stages: beacons past isOutOfRange() are dropped, and those only past the
                    // cleaner interval are reset and reported lost.
                    if (beacon.isOutOfRange()) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the sweep.
                        iterator.remove();
                    } else if (beacon.isOutOfRange(getBeaconCleanerInterval())) {
                        beacon.resetRange();
                        if (scanCallbacks != null) {
                            scanCallbacks.onBeaconLost(beacon);
                        }
                    }
                }
                // Reschedules itself in both branches; only stopScan(false) removes it.
                if (staleBeaconHandler == null) {
                    staleBeaconHandler = new Handler();
                }
                staleBeaconHandler.postDelayed(this, getBeaconCleanerInterval());
            } else {
                if (staleBeaconHandler == null) {
                    staleBeaconHandler = new Handler();
                }
                staleBeaconHandler.postDelayed(this, getBeaconCleanerInterval());
            }
        }
    };

    /**
     * Requires powerMode to be set. Examples: LOW on N+ gives a 4000 ms stop interval, doubled to
     * 8000; LOW before N gives 5000, doubled to 10000; HIGH before N stays at 5000 undoubled;
     * passive mode on N+ gives 10000, doubled to 20000.
     */
    private long getBeaconCleanerInterval() {
        long interval = DEFAULT_BEACON_REMOVE_INTERVAL;
        switch (powerMode) {
            case LOW:
                if (isScanCountRestricted()) {
                    interval = getScanStopInterval();
                }
                break;
            case HIGH:
                if (isScanCountRestricted()) {
                    interval = getScanStopInterval();
                } else {
                    return interval;
                }
                break;
            case BALANCED:
                if (isScanCountRestricted()) {
                    interval = getScanStopInterval();
                }
                break;
            default:
                return interval;
        }
        // double the interval
        return interval * 2;
    }

    /**
     * A handler task to start/stop scans. Controls {@link #startScanning(boolean)}
     * and {@link #stopScan(boolean)}.
     * The first run is posted 3 seconds after {@link #initBT()}.
     */
    Runnable startStopRunner = new Runnable() {
        @Override
        public void run() {
            // Toggles the scan. A running scan is paused with the map and callbacks kept, and a
            // paused one is restarted.
            if (scanning) {
                stopScan(true);
            } else {
                startScanning(false);
            }
            // The next toggle comes after the run interval if the scan is now on, else after the
            // stop interval. If Bluetooth is off, startScanning leaves scanning false, so the
            // runner retries after the stop interval.
            if (needToStopScan()) {
                long interval = scanning ?
                        getScanRunInterval() : getScanStopInterval();
                if (startStopHandler == null) {
                    startStopHandler = new Handler();
                }
                startStopHandler.postDelayed(this, interval);
            } else {
                // Cycling is no longer needed (HIGH before N), so this ensures a continuous scan
                // and ends the loop without reposting.
                if (!scanning) {
                    startScanning(false);
                }
            }
        }
    };

    /**
     * Android N and later get the longer 10 s cycles below.
     */
    private boolean isScanCountRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * True for every mode except HIGH before N, which scans continuously.
     */
    private boolean needToStopScan() {
        return !(powerMode == PowerMode.HIGH) || isScanCountRestricted();
    }

    /**
     * Applies only to cycling modes; continuous scanning never slows down.
     */
    private boolean inPassiveMode() {
        return System.currentTimeMillis() - lastBeaconContactTime > PASSIVE_MODE_SCAN_INTERVAL && needToStopScan();
    }

    /**
     * Gets interval to wait before we stop a scan
     *
     * @return interval we're supposed to scan before we stop
     */
    private long getScanRunInterval() {
        // Counted in units of CALLBACK_INTERVAL_DEFAULT (1 s). On N+, run plus stop totals 10 s in
        // every mode (LOW 6+4, BALANCED 7+3, HIGH 8+2), which is three scan starts per 30 s.
        // Before N, LOW is 2+2 and BALANCED 3+1. HIGH before N keeps -1, but startStopRunner never
        // asks for it because needToStopScan() is false then.
        long interval = -1;
        switch (powerMode) {
            case LOW:
                if (isScanCountRestricted()) {
                    interval = 6;
                } else {
                    interval = 2;
                }
                break;
            case HIGH:
                if (isScanCountRestricted()) {
                    interval = 8;
                }
                break;
            case BALANCED:
                if (isScanCountRestricted()) {
                    interval = 7;
                } else {
                    interval = 3;
                }
                break;
            default:
                break;
        }
        return interval * CALLBACK_INTERVAL_DEFAULT;
    }

    /**
     * Gets a stop interval when we will decide interval between successive scan calls
     *
     * @return interval we're supposed to wait before next scan
     */
    private long getScanStopInterval() {
        // Passive mode overrides every mode with a 10 s pause. HIGH before N keeps -1;
        // getBeaconCleanerInterval() does not call this in that case.
        long interval = -1;
        // passive mode
        if (inPassiveMode()) {
            return PASSIVE_MODE_SCAN_INTERVAL;
        }
        switch (powerMode) {
            case LOW:
                if (isScanCountRestricted()) {
                    interval = 4;
                } else {
                    interval = 2;
                }
                break;
            case HIGH:
                if (isScanCountRestricted()) {
                    interval = 2;
                }
                break;
            case BALANCED:
                if (isScanCountRestricted()) {
                    interval = 3;
                } else {
                    interval = 1;
                }
                break;
            default:
                break;
        }
        return interval * CALLBACK_INTERVAL_DEFAULT;
    }

    public ScanService() {
        // Default constructor
    }

    /**
     * Gets the scan filters; a single empty filter, so all advertisements are scanned
     *
     * @return the list of {@link ScanFilter} used for scanning
     */
    private List<ScanFilter> getScanFilters() {
        // One empty filter matches every advertisement. iBeacon/Eddystone selection happens in
        // onBeaconDetected.
        ScanFilter.Builder builder = new ScanFilter.Builder();
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(builder.build());
        // non-filtered scan
        return filters;
    }

    /**
     * sets the current {@link ScanSettings} based on power consumption settings by user
     *
     * @return the current {@link ScanSettings} based on power mode settings by user
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanSettings getScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // A zero delay delivers each result to onScanResult at once instead of batching.
        builder.setReportDelay(0);
        // Falls back to BALANCED if called before onStartCommand has set a mode.
        if (powerMode == null) {
            powerMode = PowerMode.BALANCED;
        }
        int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
        switch (powerMode) {
            case LOW:
                scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
                break;
            case BALANCED:
                scanMode = ScanSettings.SCAN_MODE_BALANCED;
                break;
            case HIGH:
                scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
                break;
            default:
                break;
        }
        builder.setScanMode(scanMode);
        // Match mode exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }
        return builder.build();
    }


    /**
     * Initialize Bluetooth modules
     */
    private void initBT() {
        /**
         * Initialize bluetooth manager and adapter.
         * If the {@link BluetoothManager} is unavailable, we log an error.
         */
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            MSLogger.error("Failed to initialize Bluetooth manager");
        }

        // This runs from onCreate before onStartCommand sets powerMode, so powerMode is still null
        // here. needToStopScan() is then true and the runner is posted; its first run sees the
        // real mode and ends the cycle for HIGH before N.
        if (needToStopScan()) {
            startStopHandler = new Handler();
            // The first toggle comes 3 s (3 × 1000 ms) after creation and pauses the scan that
            // onStartCommand started.
            startStopHandler.postDelayed(startStopRunner, CALLBACK_INTERVAL_DEFAULT * 3);
        } else if (startStopHandler != null) {
            startStopHandler.removeCallbacks(startStopRunner);
        }
    }

    /**
     * Initialize Bluetooth callback functions
     */
    private void initCallBacks() {
        mScanCallBack = new ScanCallback() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                for (ScanResult result : results) {
                    MSLogger.debug("ScanService batchScan", result.getDevice().getAddress());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                scanning = false;
                MSLogger.debug(TAG, "System scan failed");
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Results without raw record bytes are skipped, because the parsers read those
                // bytes.
                if (result.getScanRecord() != null &&
                        result.getScanRecord().getBytes() != null) {
                    ScanRecord record = result.getScanRecord();
                    onBeaconDetected(result.getDevice().getAddress(), record.getBytes(),
                            result.getRssi(), result.getScanRecord());
                }
            }
        };
    }

    /**
     * Handles a scanned advertisement.
     *
     * @param address      address of beacon
     * @param scanData     scan data for beacon
     * @param rssi         RSSI of beacon
     * @param beaconRecord Scan record
     */
    final void onBeaconDetected(String address, final byte[] scanData, final int rssi, final
    ScanRecord beaconRecord) {
        MSLogger.internal("Found beacon:" + address);
        // update last beacon contact time
        lastBeaconContactTime = System.currentTimeMillis();
        // A known address counts as new again once it has been out of range for the cleaner
        // interval, so onBeaconFound fires again on its return.
        boolean isNewBeacon = false;
        Beacon beacon = sBeaconMap.get(address);
        boolean isIBeacon = IBeaconParser.isBeacon(scanData);
        boolean isEddystone = EddyStoneParser.isEddyStone(scanData);
        if (beacon == null) { // new
            isNewBeacon = true;
        }
        if (isNewBeacon) {
            // An unknown address that parses as neither iBeacon nor Eddystone leaves beacon null
            // and is ignored.
            if (isEddystone || isIBeacon) {
                beacon = new Beacon();
                beacon.setDeviceAddress(address);
            }
        } else { // known beacon; treat as new if it went out of range
            isNewBeacon = beacon.isOutOfRange(getBeaconCleanerInterval());
        }
        // validity tests
        if (isIBeacon && IBeaconParser.getBeaconID(scanData) != null) {
            beacon.setIBeacon(true);
        }
        if (isEddystone) {
            beacon.setEddystone(true);
        }
        if (beacon != null) {
            // set device name, if available
            if (beaconRecord != null &&
                    beaconRecord.getDeviceName() != null) {
                beacon.setDeviceName(beaconRecord.getDeviceName());
            }
            // The beacon is updated before the filters run. An entry already in the map changes
            // even when this advertisement fails a filter; a new one is stored only if it passes.
            beacon.update(filterMode, scanData, rssi, isIBeacon, isEddystone, beaconRecord);
            // check if we have exact sought UUID, if any specified by user
            if (uuidFilter != null) {
                // also, NPE check
                if (!isIBeacon || beacon.getUuidString() == null ||
                        !beacon.getUuidString().equalsIgnoreCase(uuidFilter)) {
                    // sought UUID doesn't match
                    return;
                }
            }
            // check if we have exact sought namespace, if any specified by user
            if (namespaceFilter != null) {
                // also, NPE check
                if (!isEddystone || beacon.getNamespace() == null ||
                        !beacon.getNamespace().equalsIgnoreCase(namespaceFilter)) {
                    // sought eddystone namespace doesn't match
                    return;
                }
            }
            // add to list
            sBeaconMap.put(address, beacon);
            // notify callback about new beacon found
            if (isNewBeacon && scanCallbacks != null) {
                scanCallbacks.onBeaconFound(beacon);
            }
        }
    }

    /**
     * Edge-triggered: onRegionEntry fires only when inRegion changes.
     */
    private void regionEntry() {
        if (!inRegion) {
            inRegion = true;
            if (scanCallbacks != null) {
                scanCallbacks.onRegionEntry();
            }
        }
    }

    /**
     * Edge-triggered: onRegionExit fires only when inRegion changes.
     */
    private void regionExit() {
        if (inRegion) {
            inRegion = false;
            if (scanCallbacks != null) {
                scanCallbacks.onRegionExit();
            }
        }
    }

    /**
     * A runnable that reports scanned beacons to the callbacks every
     * {@link #callbackInterval} ms, and handles camp-on, region entry/exit
     * and scanning errors.
     */
    Runnable scanRunner = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop; only startScanning(true) posts it again.
            if (scanCallbacks == null) {
                // no callbacks; break runnable loop
                return;
            }
            ArrayList<Beacon> beacons = new ArrayList<>();
            // Taken before the recheck, so each distinct error code is reported once rather than
            // on every tick. -1 stands for no previous error.
            int previousException = exception != null ? exception.getErrorCode() : -1;
            // check whether scanning is currently possible
            exception = Preconditions.checkScanningPreconditions(mContext);
            // In continuous mode this restarts scanning once the preconditions pass again, for
            // example after Bluetooth is re-enabled. Cycling modes leave restarts to
            // startStopRunner.
            if (!scanning && exception == null && !needToStopScan()) {
                startScanning(false);
            }

            // gather valid beacons from beacon map
            if (sBeaconMap != null && sBeaconMap.size() > 0) {
                Collection<Beacon> values = sBeaconMap.values();
                for (Beacon beacon : values) {
                    // Beacons with lastSeen 0 are not reported.
                    if (beacon.getLastSeen() > 0) {
                        beacons.add(beacon);
                    }
                }
            }
            if (beacons.size() > 0) {
                regionEntry();
                // Errors are dropped while beacons are visible and reported only when none are.
                exception = null;
                // sort beacons
                Collections.sort(beacons, new BeaconComparator());
                // camp-on closest beacon
                Beacon closest = beacons.get(0);
                sBeaconMap.get(closest.getDeviceAddress()).setBias(Math.abs(closest.getFilterBias()));

                // check if it is possible that this is an entirely different beacon than previous gate
                boolean isNewBeacon = campedOnBeacon == null ||
                        campedOnBeacon.getRssi() <= RSSI_CAMP_ON_EXIT ||
                        !closest.getDeviceAddress().equals(campedOnBeacon.getDeviceAddress());

                // Example: camped at -80 dBm and still closest means no change and no proximity
                // callback. At -86 the closest beacon is re-checked and needs -75 or better,
                // otherwise campedOnBeacon becomes null.
                if (isNewBeacon) {
                    // check camp on range
                    int rssi = closest.getRssi();
                    if (rssi >= RSSI_CAMP_ON_ENTRY) {
                        campedOnBeacon = closest;
                    } else {
                        campedOnBeacon = null;
                    }
                    // Also called with null, which reports camp-off.
                    scanCallbacks.onBeaconProximity(campedOnBeacon);

                    if (campedOnBeacon == null) {
                        MSLogger.internal("Camp-off");
                    } else {
                        MSLogger.internal("Camp-on: " + campedOnBeacon.getDeviceAddress());
                    }
                }
            } else {
                regionExit();
                if (campedOnBeacon != null) {
                    campedOnBeacon = null;
                    scanCallbacks.onBeaconProximity(null);
                }
                // check if we have new exception and if we should notify client
                if (exception != null) {
                    // check if we need to send the same exception again
                    if (previousException != exception.getErrorCode()) {
                        // For this code the scan is paused until the preconditions pass again,
                        // before the error is reported.
                        if (exception.getErrorCode() == 2564) {
                            // dont periodically scan in such bad states
                            stopScan(true);
                        }
                        scanCallbacks.onError(exception);
                    }
                }
            }
            // Called on every tick, with an empty list when nothing is in range.
            scanCallbacks.onScan(beacons);
            if (scanHandler != null) {
                // schedule next run
                scanHandler.postDelayed(this, callbackInterval);
            }
        }
    };

    /**
     * starts a scan; also start call backs if we are triggered by {@link Builder#start()}
     *
     * @param startCallbacks true if we should actually schedule scan loop callbacks;
     *                       false if we're calling this from loop.
     */
    private void startScanning(boolean startCallbacks) {
        // only start if not already scanning; the scan itself needs bluetooth on
        if (!scanning) {
            // With no adapter or Bluetooth off, scanning stays false. The callback loop below
            // still starts, so scanRunner can report the precondition error.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.getBluetoothLeScanner().startScan(getScanFilters(),
                        getScanSettings(), mScanCallBack);
                scanning = true;
                MSLogger.log("Started scanning");
            }
            // startCallbacks is true only from onStartCommand. While a scan already runs this
            // whole block is skipped, so no second scanRunner chain is posted.
            if (startCallbacks) {
                /**
                 * Send scan updates as long as user doesn't
                 * stop callbacks
                 */
                if (scanHandler == null) {
                    scanHandler = new Handler();
                }
                scanHandler.removeCallbacks(scanRunner);
                scanHandler.postDelayed(scanRunner, callbackInterval);

                // start stale beacon cleaner
                if (staleBeaconHandler == null) {
                    staleBeaconHandler = new Handler();
                }
                // The first sweep comes after 5 s; later sweeps use getBeaconCleanerInterval().
                staleBeaconHandler.removeCallbacks(staleBeaconCleaner);
                staleBeaconHandler.postDelayed(staleBeaconCleaner,
                        DEFAULT_BEACON_REMOVE_INTERVAL);
            }
        }
    }

    /**
     * Stops or pauses the scan; when stopping, also halts the {@link ScanService#scanRunner} callbacks.
     *
     * @param activeScan true to only pause scanning, as from {@link #startStopRunner};
     *                   false to stop scanning and callbacks
     */
    private void stopScan(boolean activeScan) {
        if (scanning) {
            // With Bluetooth already off the system stop is skipped, but scanning is still cleared
            // so a later start goes through.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallBack);
            }
            scanning = false;
            MSLogger.log(String.format("Scanning %1$s", activeScan ? "paused" : "stopped"));
            if (!activeScan) {
                // when we're not trying to stop scan passively
                // like in {@link #startStopRunner}
                regionExit();
                // clear everything
                sBeaconMap.clear();
                if (scanHandler != null) {
                    scanHandler.removeCallbacks(scanRunner);
                }
            }
        }
        // On a full stop the cleaner is removed even if no scan was running.
        if (!activeScan) {
            // stop stale beacon cleaner
            if (staleBeaconHandler != null) {
                staleBeaconHandler.removeCallbacks(staleBeaconCleaner);
            }
        }
    }

    /**
     * Stops the scan service
     *
     * @param c the context we're sending from
     */
    static void stop(Context c) {
        // Leads to onDestroy, which stops scanning and the handler loops.
        c.stopService(new Intent(c, ScanService.class));
    }

    /**
     * Binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; it is launched with startService, as Builder.start() does.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Called on context initialization
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        initCallBacks();
        // Callbacks are created first because the runner posted by initBT may start a scan with
        // mScanCallBack.
        initBT();
    }

    /**
     * Called on context destruction
     */
    @Override
    public void onDestroy() {
        // stop scanning and remove registered listeners
        stopScan(false);
        sBeaconMap.clear();
        if (scanHandler != null) {
            scanHandler.removeCallbacks(scanRunner);
        }
        if (staleBeaconHandler != null) {
            // staleBeaconCleaner itself was already removed by stopScan(false) above.
            staleBeaconHandler.removeCallbacks(scanRunner);
        }
        if (startStopHandler != null) {
            // Removing the toggle runner keeps it from restarting a scan after destruction.
            startStopHandler.removeCallbacks(startStopRunner);
        }
        super.onDestroy();
    }

    /**
     * Start a service with the specified arguments. <p>
     * Allowed arguments are:
     * <ul>
     * <li><b>power mode</b> - {@link PowerMode}</li>
     * <li><b>filter mode</b> - {@link FilterMode}</li>
     * <li><b>callback interval</b> - {@link Long}: in ms</li>
     * <li><b>uuid</b> - {@link String}: iBeacon UUID to scan for</li>
     * <li><b>namespace</b> - {@link String}: Eddystone namespace to scan for</li>
     * </ul>
     *
     * @param intent  intent which contains arguments
     * @param flags   start flags
     * @param startId id of this start request
     * @return {@link #START_STICKY} to tell system to recreate service on kill
     * @see {@link Intent}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is the START_STICKY restart. Defaults are HIGH, ARMA and 1 s with no uuid
        // or namespace filter, and scanCallbacks is set only if Builder.build() ran in this
        // process.
        if (intent != null) {
            filterMode = (FilterMode) intent.getSerializableExtra(ARG_FILTER);
            powerMode = (PowerMode) intent.getSerializableExtra(ARG_POWER_MODE);
            // An intent without a power mode extra falls back to BALANCED, unlike the Builder
            // default of HIGH.
            if (powerMode == null) {
                powerMode = PowerMode.BALANCED;
            }
            callbackInterval = intent.getLongExtra(ARG_INTERVAL, CALLBACK_INTERVAL_DEFAULT);
            namespaceFilter = intent.getStringExtra(ARG_FILTER_NAMESPACE);
            uuidFilter = intent.getStringExtra(ARG_FILTER_UUID);
        } else {
            // set default settings for scan
            filterMode = FilterMode.ARMA;
            powerMode = PowerMode.HIGH;
            callbackInterval = CALLBACK_INTERVAL_DEFAULT;
        }
        startScanning(true);
        return START_STICKY;
    }


    /**
     * A builder class
     */
    static class Builder {
        /**
         * Defaults being: high power consumption; ARMA filter;
         * calls reported every second
         */
        private PowerMode powerMode = PowerMode.HIGH;
        private FilterMode filterMode = FilterMode.ARMA;
        private long callbackInterval = CALLBACK_INTERVAL_DEFAULT;
        private ScanCallbacks callbacks = null;
        private Bundle args = null;
        private Context context;
        private Intent intent = null;
        private String uuid = null;
        private String namespace = null;

        /**
         * Constructor
         *
         * @param context the context
         */
        Builder(Context context) {
            this.context = context;
            this.args = new Bundle();
        }

        /**
         * Sets power mode
         *
         * @param powerMode the new powerMode
         * @return self
         */
        Builder setPowerMode(PowerMode powerMode) {
            // Setters ignore null and keep the defaults, so callbacks, uuid and namespace cannot
            // be cleared through the Builder.
            if (powerMode != null) {
                this.powerMode = powerMode;
            }
            return this;
        }

        /**
         * Sets filter mode
         *
         * @param filterMode the new filter mode
         * @return self
         */
        Builder setFilterMode(FilterMode filterMode) {
            if (filterMode != null) {
                this.filterMode = filterMode;
            }
            return this;
        }

        /**
         * Sets call back interval (in ms)
         *
         * @param interval call back interval (in ms)
         */
        Builder setCallbackInterval(Long interval) {
            if (interval != null) {
                this.callbackInterval = interval;
            }
            return this;
        }

        /**
         * Sets the callback to run when beacons are scanned
         *
         * @param callbacks {@link ScanCallbacks} object that provides abstract
         *                  implementations to send data to user.
         * @return self
         */
        Builder setCallbacks(ScanCallbacks callbacks) {
            if (callbacks != null) {
                this.callbacks = callbacks;
            }
            return this;
        }

        /**
         * User specified uuid to only scan for iBeacons matching said uuid
         *
         * @param uuid the sought uuid
         */
        Builder setUuid(String uuid) {
            if (uuid != null) {
                this.uuid = uuid;
            }
            return this;
        }

        /**
         * User specified namespace to only scan for eddystones within given namespace
         *
         * @param namespace the sought namespace
         */
        Builder setNamespace(String namespace) {
            if (namespace != null) {
                this.namespace = namespace;
            }
            return this;
        }

        /**
         * Build the configuration specified by the user, and ready
         * scan service to start
         *
         * @return self
         */
        Builder build() {
            intent = new Intent(context, ScanService.class);
            args.putSerializable(ARG_FILTER, filterMode);
            args.putSerializable(ARG_POWER_MODE, powerMode);
            args.putLong(ARG_INTERVAL, callbackInterval);
            args.putString(ARG_FILTER_UUID, uuid);
            args.putString(ARG_FILTER_NAMESPACE, namespace);
            // set callbacks
            scanCallbacks = this.callbacks;
            intent.putExtras(args);
            return this;
        }

        /**
         * Starts scan if we built the service previously by calling {@link #build()}.
         */
        void start() {
            if (intent == null) {
                throw new IllegalStateException("Please build before starting scan");
            }
            // Repeated starts reach the running instance's onStartCommand, which rereads all
            // settings.
            context.startService(intent);
        }
    }

}
