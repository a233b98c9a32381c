package com.zensadex.beaconstac.scanner;

import android.content.Context;

import com.zensadex.beaconstac.scanner.filters.FilterMode;
import com.zensadex.beaconstac.scanner.utils.MSLogger;
import com.zensadex.beaconstac.scanner.utils.Preconditions;

import java.util.UUID;

/**
 * The class responsible for starting and controlling background BLE scanning through public methods
 * like {@link #startScan(ScanCallbacks)} and {@link #stopScan()}. It is also responsible for configuring
 * {@link BeaconstacScanner} with filter and power modes through public methods like {@link #setFilterMode(FilterMode)}
 * and {@link #setPowerMode(PowerMode)}
 */
public class BeaconstacScanner {

    private Context context;
    /**
     * Options left unset stay null and are passed as null to the ScanService builder.
     */
    private FilterMode filterMode = null;
    /**
     * Boxed so that null can mean no interval was chosen.
     */
    private Long callbackInterval = null;
    private boolean scanning = false;
    private PowerMode powerMode = null;
    private String uuid = null;
    private String namespace = null;

    /**
     * Public constructor to be called by the app. Use of a valid {@link Context} object is mandatory.
     * A NULL context will throw {@link IllegalArgumentException}
     *
     * @param context Use of valid context like getApplicationContext() or getBaseContext()
     */
    public BeaconstacScanner(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        this.context = context;
    }

    /**
     * Sets the log level used by the scanner's logger.
     *
     * @param logLev log level
     */
    public static void setLogLevel(int logLev) {
        // Static, so the level applies to every scanner instance through the shared logger.
        MSLogger.logLev = logLev;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Callback interval helps to specify the rate at which the scan callbacks
     * are invoked. This is useful in deciding the speed and battery
     * consumption of BLE detection
     *
     * @param callbackInterval callback interval in milliseconds
     * @return The instance of this {@link BeaconstacScanner} on which this method is called
     * @throws IllegalArgumentException if the provided value is < 500 (milliseconds)
     */
    public BeaconstacScanner setCallbackInterval(long callbackInterval) {
        // Example: 499 is rejected and 500 is accepted.
        if (callbackInterval < 500) {
            throw new IllegalArgumentException("Callback interval should be at least 500 milliseconds");
        }
        this.callbackInterval = callbackInterval;
        return this;
    }

    /**
     * FilterMode helps to specify the visibility of a Beacon, if detected,
     * when it goes out of range of the current scanning device.
     *
     * @param filterMode One of the value defines in {@link FilterMode} enum
     * @return Instance of the current {@link BeaconstacScanner} on which this method is called
     * @throws IllegalArgumentException If the value of filterMode is null
     * @see {@link FilterMode} for more information
     */
    public BeaconstacScanner setFilterMode(FilterMode filterMode) {
        if (filterMode == null) {
            throw new IllegalArgumentException("FilterMode can't be null");
        }
        this.filterMode = filterMode;
        return this;
    }

    /**
     * Set the namespace type for Eddystone UidFrame.
     * This is helpful if the app only wants to monitor a certain subset of Beacons
     *
     * @param namespace Namespace value for Eddystone UidFrame beacons
     * @return The instance of this {@link BeaconstacScanner} on which this method is called
     */
    public BeaconstacScanner setNamespaceFilter(String namespace) {
        // Null and strings shorter than 5 characters are rejected; nothing else about the format
        // is checked.
        if (namespace == null || namespace.length() < 5) {
            throw new IllegalArgumentException("Invalid namespace");
        }
        this.namespace = namespace;
        return this;
    }

    /**
     * PowerMode helps to specify the tradeoff between range of detection and battery consumption.
     *
     * @param powerMode One of the values defined in enum {@link PowerMode} to specify the
     *                  tradeoff between battery consumption and range of detection
     * @return Instance of the current object on which this method is called
     * @see {@link PowerMode} for more information
     */
    public BeaconstacScanner setPowerMode(PowerMode powerMode) {
        if (powerMode == null) {
            throw new IllegalArgumentException("PowerMode can't be null");
        }
        this.powerMode = powerMode;
        return this;
    }

    /**
     * Set the UUID for iBeacons that the application would like to monitor.
     * This is helpful if the app only wants to monitor a certain subset of Beacons
     *
     * @param uuid UUID as a String value. An {@link IllegalArgumentException} is thrown
     *             if this is null or is not in valid format which can be used to construct the actual
     *             UUID.
     * @return The instance of this {@link BeaconstacScanner} on which this method is called
     */
    public BeaconstacScanner setUuidFilter(String uuid) {
        // Both a null and a malformed value end in IllegalArgumentException; the malformed case
        // comes from UUID.fromString.
        if (uuid == null) {
            throw new IllegalArgumentException("Uuid can't be null");
        }
        this.uuid = uuid;
        // Constructing UUID to validate input if it wrong exception will be thrown
        UUID.fromString(uuid);
        return this;
    }

    /**
     * Check initial preconditions and start background BLE scanning. When the preconditions
     * are not met, the error is passed to the onError method of the callbacks parameter.
     *
     * @param callbacks Instance of {@link ScanCallbacks} which must be supplied
     *                  so that the app can inform user with helpful messages based on
     *                  appropriate errors thrown by the SDK
     */
    public void startScan(ScanCallbacks callbacks) {
        if (callbacks == null) {
            throw new IllegalArgumentException("Callback instance can't be null");
        }

        // Precondition failures go to the callback rather than being thrown; only a null callback
        // throws.
        ScannerException scannerException = Preconditions.checkInitialPreconditions(context);
        if (scannerException != null) {
            callbacks.onError(scannerException);
            // Returning here leaves scanning false, so isScanning stays false when preconditions
            // fail.
            return;
        }
        // Options are read from the current fields, so setters must be called before startScan to
        // take effect.
        new ScanService.Builder(context)
                .setFilterMode(filterMode)
                .setPowerMode(powerMode)
                .setCallbackInterval(callbackInterval)
                .setCallbacks(callbacks)
                .setUuid(uuid)
                .setNamespace(namespace)
                .build()
                .start();
        // Set only after start() returns without throwing.
        scanning = true;
    }

    /**
     * Stops background BLE scanning.
     */
    public void stopScan() {
        // Runs whether or not a scan was started, and always clears the flag.
        ScanService.stop(context);
        scanning = false;
    }
}
