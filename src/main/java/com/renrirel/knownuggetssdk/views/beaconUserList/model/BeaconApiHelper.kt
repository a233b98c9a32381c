/*
 * Wraps the AltBeacon library to range Eddystone-UID beacons, turn them into KBeacon objects and
 * report them to one attached BeaconApiListener. A start call configures the shared BeaconManager,
 * registers a RangeNotifier and ranges one catch-all region. Each ranging pass goes through
 * onBeaconsRanged, toKBeacon and processRangedBeacons, which keeps only beacons found in
 * ConfigsSyncHelper.beaconsMap and reports the strongest as camped on. A Handler timeout reports
 * an empty list and a camp-off when ranging goes quiet, and the stop calls tear down the
 * notifiers, regions, timeout and manager. The manager and the scanning flag live in the companion
 * beside the single instance, so every caller shares one scan state.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

/**
 * Helper class for beacon scanning functionality using AltBeacon library
 */
class BeaconApiHelper private constructor() {

    companion object {
        /**
         * The only instance, since the constructor is private. Its Handler is created on whichever
         * thread first touches the companion, and the no-argument Handler() needs a Looper on that
         * thread.
         */
        val instance = BeaconApiHelper()
        
        /**
         * Shared manager reference. It stays null until initBeaconManager succeeds and becomes
         * null again after any stop or detach; while it is null, start calls skip ranging.
         */
        private var beaconManager: BeaconManager? = null
        /**
         * Becomes true once startBeaconScanning runs with a manager present. While true, a second
         * notifier and region start are blocked until stopBeaconScanning resets it.
         */
        private var scanning = false
        
        /**
         * Reports the first beacon seen with the calculated distance estimate
         */
        private fun logFirstBeacon(beacons: Collection<Beacon>, region: Region) {
            // Distance is the library's estimate from RSSI and calibrated power; an empty pass
            // logs nothing.
            beacons.firstOrNull()?.let { firstBeacon ->
                val message = "The first beacon I see is about ${firstBeacon.distance} meters away."
                Log.i("beacon", message)
            }
        }
        
        /**
         * Handles beacon ranging result
         */
        private fun onBeaconsRanged(beaconApiHelper: BeaconApiHelper, context: Context, beacons: Collection<Beacon>, region: Region) {
            if (beacons.isNotEmpty()) {
                Log.d(beaconApiHelper.logTag, "Beacons detected: ${beacons.size}")
            } else {
                Log.d(beaconApiHelper.logTag, "No beacons detected ")
            }
            
            // Every library Beacon becomes a KBeacon before filtering. An empty collection still
            // reaches processRangedBeacons and counts toward the empty-pass threshold.
            val kBeacons = ArrayList<KBeacon>(beacons.size)
            for (beacon in beacons) {
                val kBeacon = beaconApiHelper.toKBeacon(beacon)
                kBeacons.add(kBeacon)
            }
            beaconApiHelper.processRangedBeacons(kBeacons, context)
        }
        
        /**
         * Called when beacon ranging timeout occurs
         */
        private fun onBeaconTimeout(beaconApiHelper: BeaconApiHelper) {
            // Clears any other pending timeout first. It then reports a default KBeacon as camped
            // off and sends an empty visible list.
            beaconApiHelper.cancelBeaconTimeout()
            beaconApiHelper.listener?.campedOffBeacon(KBeacon())
            beaconApiHelper.listener?.scannedBeaconList(ArrayList<KBeacon>())
        }
    }
    
    /**
     * Counts empty ranging passes. It resets only after passing 10, not when beacons are seen.
     */
    private var emptyScanCount = 0
    private var listener: BeaconApiListener? = null
    private var isLiveTracking = false
    /**
     * Notifier registered by startBeaconScanning, kept so that stopBeaconScanning can remove
     * exactly that object.
     */
    private var rangeNotifier: RangeNotifier? = null
    /**
     * Logging-only notifier from startScanning, held apart so the two scan paths are removed
     * independently.
     */
    private var logNotifier: RangeNotifier? = null
    private val handler = Handler()
    private val logTag = "BeaconApiHelper.kt"

    /**
     * scannedBeaconList always receives a newly built list, so the receiver may keep or change it.
     */
    interface BeaconApiListener {
        fun scannedBeaconList(rangedBeaconsList: ArrayList<KBeacon>)
        fun failedToScan()
        fun campedONBeacon(beacon: KBeacon)
        fun campedOffBeacon(beacon: KBeacon)
        fun requestPermission()
    }

    /**
     * Attach a listener for beacon API callbacks
     */
    fun attachBeaconApiListener(listener: BeaconApiListener) {
        this.listener = listener
    }

    /**
     * Check if location permissions are granted
     */
    fun checkLocationPermission(context: Context): Boolean {
        // On Android 12 (S) and up, both Bluetooth scan and connect must be granted and location
        // is not checked. Below S, only fine location is checked.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Detach beacon manager
     */
    fun detachBeaconStac() {
        // Only drops the reference; the next initBeaconManager fetches and configures the manager
        // again.
        beaconManager = null
    }

    /**
     * Initialize beacon manager without starting scan
     */
    fun initBeaconManager(context: Context) {
        // A non-null manager is left as is, so the parser and period settings apply only on the
        // first init after a stop or detach.
        if (beaconManager == null) {
            Log.d(logTag, "Initializing Beacon Manager without starting scan")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On S and up, a missing grant leaves the manager null, and later start calls then
                // have nothing to range.
                if (!checkLocationPermission(context)) {
                    // Permissions are required but won't be requested here
                    return
                }
            }
            
            beaconManager = BeaconManager.getInstanceForApplication(context)
            // Clearing first leaves Eddystone-UID as the only decoded frame layout.
            beaconManager?.beaconParsers?.clear()
            // AltBeacon layout syntax: service UUID feaa, frame type byte 00, power at byte 3 with
            // a -41 correction, a 10-byte id1 and the 6-byte id2 that toKBeacon reads.
            val eddystoneUidLayout = "s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"
            beaconManager?.beaconParsers?.add(BeaconParser().setBeaconLayout(eddystoneUidLayout))
            // A 600 ms scan with no pause between cycles gives continuous scanning, with ranging
            // callbacks about every 600 ms.
            beaconManager?.setForegroundScanPeriod(600L)
            beaconManager?.setForegroundBetweenScanPeriod(0L)
            beaconManager?.setIntentScanningStrategyEnabled(true)
        }
    }

    /**
     * Initialize beacon STAC with organization ID
     */
    fun initBeaconStac(context: Context, orgId: Long = -1) {
        Log.d(logTag, "Initializing Beacon Manager without start scan")
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!checkLocationPermission(context)) {
                // The context must be an Activity here. The result goes to that Activity with
                // request code 1, and this call returns without initializing.
                ActivityCompat.requestPermissions(
                    context as Activity,
                    arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN),
                    1
                )
                return
            }
        }
        
        try {
            // orgId is only logged.
            Log.d(logTag, "Org id: $orgId")
            initBeaconManager(context)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Post empty beacon list notification
     */
    fun postEmptyBeaconList(context: Context) {
        // Example: the first ten empty passes are silent. The eleventh sends an empty list and a
        // camp-off, and counting restarts from 0.
        emptyScanCount++
        if (emptyScanCount > 10) {
            emptyScanCount = 0
            listener?.scannedBeaconList(ArrayList())
            listener?.campedOffBeacon(KBeacon())
        }
    }

    /**
     * Start beacon scanning with configuration
     */
    fun startBeaconScanning(
        context: Context,
        isNearby: Boolean,
        liveBeaconTimeOutInSec: Long,
        isLiveTracking: Boolean = false
    ) {
        Log.d(logTag, "Starting Beacon Scanning $scanning")
        this.isLiveTracking = isLiveTracking
        initBeaconManager(context)
        
        // A repeated start while scanning only updates isLiveTracking and reruns
        // initBeaconManager, so notifiers are not doubled. The timeout is scheduled even when no
        // manager exists.
        if (!scanning) {
            beaconManager?.let { manager ->
                rangeNotifier = RangeNotifier { beacons, region ->
                    onBeaconsRanged(this, context, beacons, region)
                }.also { manager.addRangeNotifier(it) }
                
                try {
                    // Null identifiers match every beacon. The region id must equal the one
                    // stopBeaconScanning passes, because the library matches regions by that id.
                    manager.startRangingBeacons(Region("unique-region-id", null, null, null))
                } catch (e: Exception) {
                    Log.e(logTag, "Error starting ranging", e)
                    listener?.failedToScan()
                }
            }
            
            // Set timeout for beacon scanning
            scheduleBeaconTimeout(context, liveBeaconTimeOutInSec)
            // The flag is set even when ranging failed to start, but not when no manager exists.
            scanning = beaconManager != null
        }
    }

    /**
     * Start beacon scanning with STAC configuration
     */
    fun startBeaconStacScanning(
        context: Context,
        isNearby: Boolean = false,
        liveBeaconTimeOutInSec: Long,
        isLiveTracking: Boolean = false
    ) {
        startBeaconScanning(context, isNearby, liveBeaconTimeOutInSec, isLiveTracking)
    }

    /**
     * Simple beacon scanning start method
     */
    fun startScanning(context: Context) {
        // Uses the app-wide manager directly rather than the beaconManager field. It therefore
        // ranges with whatever parsers that manager has and ignores the scanning flag.
        val manager = BeaconManager.getInstanceForApplication(context)
        val region = Region("myRangingUniqueId", null, null, null)
        Log.d("beaconscanning", "start")
        // Removing the previous log notifier first keeps at most one registered across repeated
        // calls.
        logNotifier?.let { manager.removeRangeNotifier(it) }
        logNotifier = RangeNotifier { beacons, region ->
            logFirstBeacon(beacons, region)
        }.also { manager.addRangeNotifier(it) }
        manager.startRangingBeacons(region)
    }

    /**
     * Stop beacon scanning
     */
    fun stopBeaconScanning(context: Context) {
        Log.d(logTag, "Stopping Beacon Scanning")
        beaconManager?.let { manager ->
            try {
                // Stops the region id used by startBeaconScanning. Failures are only logged, so
                // the rest of the teardown still runs.
                manager.stopRangingBeacons(Region("unique-region-id", null, null, null))
            } catch (e: Exception) {
                Log.e(logTag, "Error stopping ranging", e)
            }
        }
        // getInstanceForApplication returns the library's app-wide singleton, so the notifier is
        // removed even after detach cleared beaconManager.
        rangeNotifier?.let { BeaconManager.getInstanceForApplication(context).removeRangeNotifier(it) }
        rangeNotifier = null
        logNotifier?.let { notifier ->
            val manager = BeaconManager.getInstanceForApplication(context)
            manager.removeRangeNotifier(notifier)
            try {
                manager.stopRangingBeacons(Region("myRangingUniqueId", null, null, null))
            } catch (e: Exception) {
                Log.e(logTag, "Error stopping ranging", e)
            }
        }
        logNotifier = null
        cancelBeaconTimeout()
        // With the manager and flag cleared, the next start reconfigures the parsers and registers
        // a fresh notifier.
        beaconManager = null
        scanning = false
    }

    /**
     * Stop beacon scanning; same as stopBeaconScanning
     */
    fun stopBeaconScanningWithoutDetach(context: Context) {
        stopBeaconScanning(context)
    }

    /**
     * Stop beacon when signed out
     */
    fun stopBeaconWhenSignedOut(context: Context) {
        stopBeaconScanning(context)
    }

    /**
     * Stop beacon scanning
     */
    fun unSubReceiver(context: Context) {
        stopBeaconScanning(context)
    }

    /**
     * No-op; the listener stays attached
     */
    fun detachBeaconApiListener() {
    }

    /**
     * Initialize beacon STAC with multiple configuration options
     */
    fun initBeaconStac(
        context: Context,
        registerBroadCastReceiver: Boolean,
        isLiveTracking: Boolean,
        isNearby: Boolean,
        liveBeaconTimeOutInSec: Long
    ) {
        // Unlike initBeaconManager, this checks permissions on every SDK level and shows a dialog
        // instead of requesting them.
        if (!checkLocationPermission(context)) {
            AlertDialogHelper.showMessageDialog(context, "Please check location and Nearby location permission")
            return
        }
        
        this.isLiveTracking = isLiveTracking
        Log.d(logTag, "init with start scan")
        initBeaconManager(context)
        startBeaconStacScanning(context, isNearby, liveBeaconTimeOutInSec, isLiveTracking)
    }
    
    /**
     * Schedule a beacon timeout using the specified timeout value
     */
    private fun scheduleBeaconTimeout(context: Context, liveBeaconTimeoutInSec: Long) {
        // The delay is the given seconds times 1000. Each pass with beacons replaces it with a
        // 5-second delay in processRangedBeacons.
        handler.postDelayed({
            onBeaconTimeout(this)
        }, liveBeaconTimeoutInSec * 1000)
    }
    
    /**
     * Cancel the beacon timeout
     */
    private fun cancelBeaconTimeout() {
        // Passing null removes every pending callback on this handler, and the only callbacks
        // posted to it are timeouts.
        handler.removeCallbacksAndMessages(null)
    }
    
    /**
     * Process ranged beacons and notify listener
     */
    private fun processRangedBeacons(beaconList: List<KBeacon>, context: Context) {
        // Empty passes return before the timeout reset, so an earlier timeout can still fire while
        // nothing is seen.
        if (beaconList.isEmpty()) {
            postEmptyBeaconList(context)
            return
        }
        
        // Parse beacon list
        val rangedBeaconsList = ArrayList<KBeacon>()
        // A beacon is dropped unless beaconsMap holds a HashMap under its uppercase hex serial. A
        // missing or non-Boolean isActive counts as active, and a missing place sets both name and
        // placeName to Unknown.
        beaconList.forEach { beacon ->
            val beaconData = ConfigsSyncHelper.beaconsMap[beacon.serialNumber.toString()] as? HashMap<String, Any?>
            beaconData?.let {
                if (it["isActive"] as? Boolean ?: true) {
                    beacon.name = it["place"] as? String ?: "Unknown"
                    beacon.placeName = it["place"] as? String ?: "Unknown"
                    rangedBeaconsList.add(beacon)
                }
            }
        }
        
        // Notify listener
        listener?.scannedBeaconList(ArrayList(rangedBeaconsList))
        
        // Check for active beacon
        if (rangedBeaconsList.isNotEmpty()) {
            // Only the strongest accepted beacon is reported as camped on.
            findStrongestBeacon(rangedBeaconsList)?.let { strongestBeacon ->
                listener?.campedONBeacon(strongestBeacon)
            }
        } else {
            // Reached when beacons were seen but none passed the map filter.
            listener?.campedOffBeacon(KBeacon())
        }
        
        // Reset the timeout
        cancelBeaconTimeout()
        // Each pass with beacons pushes the timeout 5 seconds out, whatever timeout the caller
        // configured.
        scheduleBeaconTimeout(context, 5)
    }
    
    /**
     * Convert Beacon to KBeacon
     */
    private fun toKBeacon(beacon: Beacon): KBeacon {
        val kBeacon = KBeacon()
        
        // Get serialNumber from id2 field which is used in Eddystone format
        var serialNumber = beacon.id2.toHexString()
        
        // Clean up potential format differences
        if (serialNumber.startsWith("0x") && serialNumber.length > 2) {
            // Identifier.toHexString gives a lowercase string with a 0x prefix, so 0x00000000001a
            // becomes 00000000001A, which parses to id 26.
            serialNumber = serialNumber.substring(2).uppercase()
        }
        
        // Convert serialNumber to numeric ID
        kBeacon.id = serialNumber.toIntOrNull(16) ?: 0
        
        // Set RSSI
        kBeacon.rssi = beacon.runningAverageRssi.toInt()
        
        // Store the original serialNumber string
        kBeacon.serialNumber = serialNumber
        
        // 12 hex digits above 7FFFFFFF do not fit an Int, so id falls back to 0. serialNumber
        // keeps the full string and is the key processRangedBeacons looks up.
        return kBeacon
    }
    
    /**
     * Find beacon with strongest signal (highest RSSI)
     */
    private fun findStrongestBeacon(beaconList: List<KBeacon>): KBeacon? {
        var strongest: KBeacon? = null
        var highestRssi = 0
        
        for (beacon in beaconList) {
            // The null check accepts the first beacon whatever its RSSI, so the 0 start value
            // never wins over negative readings. Ties keep the earlier beacon: RSSI -70, -55, -55
            // picks the second.
            if (strongest == null || beacon.rssi > highestRssi) {
                highestRssi = beacon.rssi
                strongest = beacon
            }
        }
        
        return strongest
    }
}
