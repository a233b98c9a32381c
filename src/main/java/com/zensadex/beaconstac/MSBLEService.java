/*
 * Runs an Android service that scans for iBeacons carrying one fixed UUID, matches them against
 * the organization's beacons from BeaconsDB, and turns raw scans into region-enter, region-exit,
 * camp and exit-beacon events. Scan batches arrive through the ScanCallbacks built in init and are
 * converted by getBeaconFromScanResult into shared MSBeacon objects kept in rangedBeacons.
 * buildEventMap then chooses, under a lock, the strongest beacon to camp on. A repeating 5-second
 * runnable drops beacons unseen for 10 s and, after 15 s without a matching scan, switches to
 * passive mode and fires region exit. Events go to the app's scanner callbacks, to MSAnalytics
 * when analytics is on and to MSRuleProcessor when rules are on, with facts stored in
 * MSSharedPreference.
 */
package com.zensadex.beaconstac;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zensadex.beaconstac.DB.BeaconsDB;
import com.zensadex.beaconstac.DB.NotificationsDB;
import com.zensadex.beaconstac.DB.RuleBeaconCorrelation;
import com.zensadex.beaconstac.DB.WebhookDB;
import com.zensadex.beaconstac.interfaces.BeaconScannerCallbacks;
import com.zensadex.beaconstac.interfaces.SingleBeaconCallback;
import com.zensadex.beaconstac.models.MBeacon;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.models.MSRule;
import com.zensadex.beaconstac.scanner.Beacon;
import com.zensadex.beaconstac.scanner.BeaconstacScanner;
import com.zensadex.beaconstac.scanner.ScanCallbacks;
import com.zensadex.beaconstac.scanner.ScannerException;
import com.zensadex.beaconstac.utils.BeaconstacValues;
import com.zensadex.beaconstac.utils.MSSharedPreference;
import com.zensadex.beaconstac.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSBLEService extends Service {
    private static final String TAG = "MSBLEService";
    /**
     * Lock held by buildEventMap so that one camp decision runs at a time over rangedBeacons and
     * the camped-beacon fields.
     */
    private final Object campingInProgress = new Object();
    /**
     * lastCampedOnBeacon keeps the most recent camp target after it has been exited, and
     * onExitRegion reports it in preference to lastRangedBeacon.
     */
    private MSBeacon lastRangedBeacon, lastCampedOnBeacon;
    private MSBeacon lastExitedBeacon;
    /**
     * Time of the last goActive call; checkAndGoPassive compares it with the current time to
     * detect region exit.
     */
    private long lastRanged;
    private Beaconstac beaconstac;
    private MSBLEService mInstance;
    private Context mContext;
    /**
     * Last time, in milliseconds, that each beacon id produced a reading with negative RSSI;
     * clearStaleBeacons uses it to drop beacons older than 10 s.
     */
    private HashMap<String, Long> mMSBeaconTimeMap;
    /**
     * Beacons seen recently, keyed by the scanner id; entries are the same objects held in
     * accountBeacons, so RSSI and camp flags set here are visible through both maps.
     */
    private HashMap<String, MSBeacon> rangedBeacons = new HashMap<>();
    private BluetoothAdapter mBluetoothAdapter;
    private String mRegionIdentifier;
    /**
     * Current camp target, with campedOnBeaconKey holding its key; exitBeacon clears both
     * together.
     */
    private MSBeacon campedOnBeacon = null;
    private MSAnalytics analytics;
    private ScanMode scanMode;
    private MSRuleProcessor ruleProcessor;
    private final IBinder mBinder = new MSBLEServiceBinder();

    private String campedOnBeaconKey;

    private BeaconstacScanner beaconstacScanner;
    private boolean bluetoothStateOn = false;

    private static boolean isRunningInBackground;

    /**
     * Every beacon of the organization, keyed by beacon key; lookups use the scanner id, so the
     * two must match for a beacon to be recognised.
     */
    private HashMap<String, MSBeacon> accountBeacons = new HashMap<>();

    /**
     * Set once the account list has been reloaded after BeaconsDB reports an updated table, so
     * that reload happens only one time.
     */
    private boolean ifAccountBeaconsPopulated = false;

    /**
     * Id of the ongoing notification passed to startForeground in onCreate.
     */
    private static final int FOREGROUND_ID = 845;

    private ScanCallbacks mScanCallBacks;

    /**
     * Builds the scan callbacks and initialises the remaining state lazily, so repeated calls from
     * onStartCommand keep earlier values. With no Bluetooth adapter it returns before the periodic
     * loop is started.
     */
    public synchronized void init() {
        mScanCallBacks = new ScanCallbacks() {
            @Override
            public void onRegionEntry() {

            }

            @Override
            public void onRegionExit() {

            }

            // Each batch is filtered to account beacons. Without buildEventMapOnEveryScan the
            // event map is rebuilt only when at least one beacon matched, and before goActive;
            // with the flag it is rebuilt after every batch, including empty ones, which lets
            // stale beacons be cleared and exits be detected between timer ticks.
            @Override
            public void onScan(ArrayList<Beacon> scannedBeacons) {
                ArrayList<MSBeacon> rangedBeaconsFromScan = new ArrayList<>();
                for (Beacon scannedBeacon : scannedBeacons) {
                    MSBeacon MSBeacon = getBeaconFromScanResult(scannedBeacon);
                    if (MSBeacon != null) {
                        rangedBeaconsFromScan.add(MSBeacon);
                    }
                }
                if (rangedBeaconsFromScan.size() > 0) {
                    if (!beaconstac.buildEventMapOnEveryScan)
                        buildEventMap();
                    // Only the first matched beacon's id is passed; goActive uses it only when
                    // switching from passive to active.
                    goActive(rangedBeaconsFromScan.get(0).getId());
                }
                if (beaconstac.buildEventMapOnEveryScan)
                    buildEventMap();
            }

            @Override
            public void onBeaconProximity(Beacon scannedBeacon) {
                MSBeacon MSBeacon = getBeaconFromScanResult(scannedBeacon);
                if (MSBeacon != null) {
                    lastRangedBeacon = MSBeacon;
                    goActive(MSBeacon.getId());
                    buildEventMap();
                }
            }

            @Override
            public void onBeaconFound(Beacon beacon) {

            }

            @Override
            public void onBeaconLost(Beacon beacon) {

            }

            @Override
            public void onError(ScannerException e) {

            }
        };

        if (mMSBeaconTimeMap == null) mMSBeaconTimeMap = new HashMap<>();
        if (mRegionIdentifier == null)
            mRegionIdentifier = MSSharedPreference.getString(this, "region_identifier", "");
        // assignRuleProcessor runs while scanMode is still unset, creating the rule processor and
        // analytics helper only if their flags are on at that moment.
        if (scanMode == null) assignRuleProcessor();
        if (lastRanged == 0) lastRanged = System.currentTimeMillis();

        if (mBluetoothAdapter == null)
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return;
        if (mBluetoothAdapter.isEnabled()) bluetoothStateOn = true;

        // Removing any pending run before calling it directly keeps a single 5-second loop alive
        // when init is called again.
        mainHandler.removeCallbacks(main);
        main.run();
    }

    /**
     * Creates the rule processor and analytics helper when their global flags are on and they do
     * not exist yet; otherwise it leaves them untouched.
     */
    private void assignRuleProcessor() {
        if (isRuleProcessingEnabled() && ruleProcessor == null) {
            ruleProcessor = new MSRuleProcessor(this);
        }
        if (isAnalyticsEnabled() && analytics == null) analytics = new MSAnalytics(this);
    }

    /**
     * Periodic loop that reposts itself every 5000 ms. It does work only while Bluetooth is on, so
     * a beacon unseen for 15 s causes region exit on the next tick, between 15 and 20 s after the
     * last matching scan.
     */
    private Runnable main = new Runnable() {
        @Override
        public void run() {
            if (bluetoothStateOn && mBluetoothAdapter != null) {
                clearStaleBeacons();
                checkAndGoPassive();
            }
            mainHandler.postDelayed(main, 5000);
        }
    };

    /**
     * Created with the looper of the thread that constructs the service, so the loop runs on that
     * thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Returns null while analytics is disabled; otherwise it creates the helper on first use and
     * reuses it after that.
     */
    private MSAnalytics getAnalytics() {
        if (!isAnalyticsEnabled()) return null;
        if (analytics == null) {
            analytics = new MSAnalytics(this);
        }
        return analytics;
    }

    /**
     * Returns the shared MSBeacon for a scan result, or null when the result is not an iBeacon
     * with the expected UUID or is not in the account list. A beacon already in rangedBeacons is
     * returned even if the new reading is skipped. Readings are applied only when RSSI is
     * negative, so a zero or positive value leaves the stored RSSI and the last-seen time
     * unchanged.
     */
    private MSBeacon getBeaconFromScanResult(Beacon mBeacon) {
        if (mBeacon == null) return null;
        if (!mBeacon.isIBeacon()) return null;
        if (!mBeacon.getUuidString().equals("F94DBB23-2266-7822-3782-57BEAC0952AC"))
            return null;

        String cuid = mBeacon.getId();
        MSBeacon msBeacon = rangedBeacons.get(cuid);

        // The account list is loaded on demand when it is empty, and loaded again once after the
        // table-updated flag is set, so newly synced beacons become recognisable.
        if (accountBeacons == null || accountBeacons.size() == 0)
            loadAccountBeacons();

        if (!ifAccountBeaconsPopulated && BeaconsDB.isTableUpdated) {
            ifAccountBeaconsPopulated = true;
            loadAccountBeacons();
        }

        if (msBeacon == null && accountBeacons != null && accountBeacons.containsKey(cuid)) {
            msBeacon = accountBeacons.get(cuid);
            rangedBeacons.put(cuid, msBeacon);
        }

        if (msBeacon != null && mBeacon.getRssi() < 0) {
            if (mBeacon.isEddystone()) {
                msBeacon.setBattery(mBeacon.getBatteryPercentage());
                msBeacon.setTemperature(mBeacon.getTemperature());
                msBeacon.setDistance(mBeacon.calculateDistance());
                msBeacon.setTxPower(mBeacon.getEddyStoneTxPower());
                msBeacon.setAdvertisingInterval(parseAdInterval(mBeacon.getTransmissionInterval()));
                msBeacon.setEddystoneUrl(mBeacon.getUrl());
                msBeacon.setEddystoneEnabled(true);
            }

            msBeacon.setIBeaconEnabled(true);

            // The beacon the app asked to watch individually gets every valid reading through
            // singleBeaconCallback, whatever the camp state.
            if (msBeacon.getBeaconKey().equalsIgnoreCase(beaconstac.singleBeaconId)) {
                SingleBeaconCallback requester = beaconstac.singleBeaconCallback;
                if (requester != null)
                    requester.onBeaconScanned(new MBeacon(msBeacon));
            }

            // The camped beacon's RSSI is stored with campedRssiOffset added, and buildEventMap
            // subtracts the offset again before applying its -85 dBm exit limit. Example: reading
            // -80 with offset 5 is stored as -75, and the exit test sees -80, so no exit.
            if (campedOnBeacon != null && campedOnBeacon.getBeaconKey().equalsIgnoreCase(msBeacon.getBeaconKey()))
                msBeacon.setRSSI(mBeacon.getRssi() + beaconstac.campedRssiOffset);
            else
                msBeacon.setRSSI(mBeacon.getRssi());

            mMSBeaconTimeMap.put(cuid, System.currentTimeMillis());
        }
        return msBeacon;
    }

    /**
     * Reads the saved organization id, with -1 when none is stored, and adds its beacons from
     * BeaconsDB by beacon key. Later entries with the same key overwrite earlier ones, and
     * existing entries are never removed.
     */
    protected void loadAccountBeacons() {
        long organizationID = MSSharedPreference.getLong(mContext, "organization_id", -1);
        ArrayList<MSBeacon> beacons = BeaconsDB.getInstance(mContext).getBeacons(organizationID);
        if (!beacons.isEmpty()) {
            for (MSBeacon beacon : beacons) {
                if (beacon == null) continue;
                String beaconKey = beacon.getBeaconKey();
                accountBeacons.put(beaconKey, beacon);
            }
        }
    }

    /**
     * Called on every matching scan to refresh lastRanged. Only on the change from passive or
     * unset mode to active does it clear the camp target, look up the given id in BeaconsDB and
     * log ENTERED_REGION for the ranged instance of that beacon.
     */
    private void goActive(int campedOnBeaconID) { 
        lastRanged = System.currentTimeMillis();
        if (scanMode != ScanMode.Active) {
            scanMode = ScanMode.Active;
            campedOnBeacon = null;
            if (rangedBeacons.size() > 0) {
                // This local variable has the same name as the field; the field has just been set
                // to null and stays null here.
                MSBeacon campedOnBeacon = BeaconsDB.getInstance(mContext).getBeaconByID(campedOnBeaconID);
                if (campedOnBeacon != null) {
                    MSBeacon beacon = rangedBeacons.get(campedOnBeacon.getBeaconKey());
                    logEventsAndSendBeaconstacBroadcast("ENTERED_REGION", beacon);
                    if (isRuleProcessingEnabled()) {
                        checkAndTriggerRulesByPlaces(1, beacon);
                    }
                }
            }
        } 
    }

    /**
     * Called with trigger 1 on region entry and trigger 2 on region exit.
     */
    private void checkAndTriggerRulesByPlaces(int triggerEvent, MSBeacon campedOnBeacon) {
        // Intentionally empty.
    }

    /**
     * Time of the last ranged-beacon log; updated at most once per second.
     */
    long lastRangedLogTime = 0;

    private void buildEventMap() {
        // This function needs to maintain an event map.
        // It also needs to send broadcasts if the camped on beacon exits.

        synchronized (campingInProgress) {
            // Stale beacons are removed first, so the nearest-beacon search below sees only
            // beacons heard within the last 10 s.
            clearStaleBeacons();

            // Camping needs an RSSI above -75 dBm; rssiMax starts at that floor, and it stays
            // there when no beacon qualifies.
            int rssiMax = -75;
            ArrayList<MSBeacon> beaconsToSend = new ArrayList<>(rangedBeacons.values());
            logEventsAndSendBeaconstacBroadcast("RANGED_BEACON", beaconsToSend, null);

            String nearestBeacon = "";
            // Stays true only if every ranged beacon reports isFar(), and also when no beacon is
            // ranged; in that case any current camp is exited below.
            boolean isWithinPlace = true;

            for (Map.Entry<String, MSBeacon> entry : rangedBeacons.entrySet()) {
                String bKey = entry.getKey().toString();
                MSBeacon iBeacon = rangedBeacons.get(bKey);

                // When the camped beacon is no longer in rangedBeacons it is exited; exitBeacon
                // nulls the field, so this fires at most once per pass.
                if (rangedBeacons.get(campedOnBeaconKey) == null && campedOnBeacon != null)
                    exitBeacon(campedOnBeacon, beaconsToSend);

                // Without a camped beacon the comparison value is -5, so only the rssiMax test can
                // pick a beacon. With one, a beacon also wins when it is stronger than the camped
                // beacon.
                int rssi = -5;

                if (campedOnBeacon != null) rssi = campedOnBeacon.getRSSI();

                // RSSI 0 means no reading and is skipped. Example with nothing camped, A at -70
                // and B at -60 visited in that order: A passes (-70 > -75), rssiMax becomes -70,
                // then B passes (-60 > -70) and becomes nearest.
                if (iBeacon.getRSSI() != 0) {
                    if ((iBeacon.getRSSI() > rssiMax && iBeacon.getRSSI() < -5) || iBeacon.getRSSI() > rssi) {
                        nearestBeacon = bKey;
                        rssiMax = iBeacon.getRSSI();
                    }
                }

                if (!iBeacon.isFar())
                    isWithinPlace = false;
            }

            // Switching beacons needs a different nearest beacon above -75 dBm; the old beacon is
            // exited first so the camp branch below can pick the new one in the same pass.
            if (campedOnBeacon != null && !campedOnBeacon.getBeaconKey().equalsIgnoreCase(nearestBeacon) && (rssiMax > -75))
                exitBeacon(campedOnBeacon, beaconsToSend);

            if (campedOnBeacon == null) {
                // rssiMax rises above -75 only when a nearest key was chosen in the loop, so the
                // key used here is not empty.
                if (rssiMax > -75) {
                    campedOnBeacon = rangedBeacons.get(nearestBeacon);
                    lastCampedOnBeacon = campedOnBeacon;
                    campedOnBeaconKey = nearestBeacon;
                    campOnBeacon(campedOnBeaconKey);

                    // On a new camp the app is told in this order: analytics, then rules (which
                    // also store the camp facts), then the onCampedBeacon callback.
                    if (campedOnBeaconKey.length() > 0) {
                        logEventsAndSendBeaconstacBroadcast("CAMPED_BEACON", beaconsToSend, rangedBeacons.get(nearestBeacon));
                        handleRuleEvents("CAMPED_BEACON", rangedBeacons.get(nearestBeacon));

                        BeaconScannerCallbacks callbacks = beaconstac.scannerCallbacks;
                        if (callbacks != null) {
                            callbacks.onCampedBeacon(new MBeacon(rangedBeacons.get(nearestBeacon)));
                        }
                    }
                }
            } else {
                // An existing camp is dropped when the camped beacon, with the offset removed,
                // falls below -85 dBm. Example: stored -88 with offset 5 gives -93, so it exits
                // and every beacon's camp flag is reset.
                if (campedOnBeaconKey.length() != 0 && (rangedBeacons.get(campedOnBeaconKey).getRSSI() - beaconstac.campedRssiOffset) < -85) {
                    if (campedOnBeaconKey.length() > 0) exitBeacon(campedOnBeacon, beaconsToSend);
                    campOnBeacon("");
                }
            }

            if (isWithinPlace && (campedOnBeaconKey != null && campedOnBeaconKey != null && campedOnBeaconKey.length() > 0)) {
                exitBeacon(campedOnBeacon, beaconsToSend);
                campedOnBeacon = null;
                campOnBeacon("");
            }
        }
    }

    /**
     * Ends the current camp: logs and reports the exit, runs exit rules, resets the beacon's state
     * and clears both camp fields. beaconsToSend is not used for this event, so callers may pass
     * null.
     */
    private void exitBeacon(MSBeacon campedOnBeacon, ArrayList<MSBeacon> beaconsToSend) {
        logEventsAndSendBeaconstacBroadcast("EXITED_BEACON", beaconsToSend, campedOnBeacon);
        handleRuleEvents("EXITED_BEACON", campedOnBeacon);
        if (campedOnBeacon != null) campedOnBeacon.reset();
        this.campedOnBeacon = null;
        campedOnBeaconKey = "";
    }

    /**
     * Keys are compared exactly and case-sensitively here, unlike the case-insensitive comparisons
     * used elsewhere in camp handling.
     */
    private void campOnBeacon(String beaconKey) {   // Marks the given beacon as camped on; an empty key resets all beacons.
        if (rangedBeacons != null && rangedBeacons.size() > 0) {
            for (String cuid : rangedBeacons.keySet()) {
                MSBeacon tempBeacon = rangedBeacons.get(cuid);
                if (beaconKey.length() == 0) tempBeacon.reset();
                else {
                    if (cuid.equals(beaconKey)) tempBeacon.setIsCampedOn(true);
                    else tempBeacon.setIsCampedOn(false);
                }
            }
        }
    }

    /**
     * Reports list-based events. RANGED_BEACON copies every ranged beacon into an MBeacon for the
     * scanner callbacks, CAMPED_BEACON logs beaconEnter, and EXITED_BEACON logs beaconExit and
     * calls onExitedBeacon; any other event name does nothing.
     */
    private void logEventsAndSendBeaconstacBroadcast(String event, ArrayList<MSBeacon> beaconList, MSBeacon mbeacon) {
        switch (event) {
            case "RANGED_BEACON":
                if (System.currentTimeMillis() - lastRangedLogTime > 1000) {
                    lastRangedLogTime = System.currentTimeMillis();
                }

                if (beaconstac.scannerCallbacks != null) {
                    ArrayList<MBeacon> beacons = new ArrayList<>();
                    for (MSBeacon beacon : beaconList) {
                        MBeacon mBeacon = new MBeacon(beacon);
                        beacons.add(mBeacon);
                    }
                    beaconstac.scannerCallbacks.onScannedBeacons(beacons);
                }
                break;

            case "CAMPED_BEACON":
                if (isAnalyticsEnabled()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("placeId", String.valueOf(mbeacon.getPlaceId()));
                    map.put("onBeacon", mbeacon.getBeaconKey().toLowerCase());
                    map.put("rssi", "" + mbeacon.getRSSI());
                    if (getAnalytics() != null)
                        getAnalytics().logEvent("beaconEnter", map, mbeacon);
                }
                break;

            case "EXITED_BEACON":
                if (mbeacon != null) {
                    mbeacon.setIsCampedOn(false);
                    if (isAnalyticsEnabled()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("onBeacon", mbeacon.getBeaconKey().toLowerCase());
                        map.put("rssi", String.valueOf(mbeacon.getRSSI()));
                        map.put("placeId", String.valueOf(mbeacon.getPlaceId()));
                        // Time spent is measured from the camp time saved by handleRuleEvents.
                        // Example: camp at 1000 ms and exit at 4000 ms gives 3000; with no saved
                        // time (0) it is 0.
                        long beaconEntryTime = MSSharedPreference.getFactDict(this, "lastCamponDate", 0L);
                        map.put("beaconEnterTime", String.valueOf(beaconEntryTime));
                        map.put("beaconTimeSpent", String.valueOf((beaconEntryTime > 0 ? System.currentTimeMillis() - beaconEntryTime : 0)));
                        if (getAnalytics() != null)
                            getAnalytics().logEvent("beaconExit", map, mbeacon);
                    }
                }
                BeaconScannerCallbacks callbacks = beaconstac.scannerCallbacks;
                if (callbacks != null && mbeacon != null) {
                    callbacks.onExitedBeacon(new MBeacon(mbeacon));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reports region-level events. On entry it resets the session, stores the entry time and
     * clears lastEvent; on exit it sends an empty list to the scanner callbacks and, when
     * analytics is on, logs time spent in the region from that stored entry time.
     */
    private void logEventsAndSendBeaconstacBroadcast(String event, MSBeacon mbeacon) {
        switch (event) {
            case "ENTERED_REGION":
                resetSessionId();
                MSSharedPreference.setFactDict(this, "lastEvent", MSRuleProcessor.MSEventType.MSEventTypeNone.value);
                if (isAnalyticsEnabled()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("rssi", String.valueOf(mbeacon.getRSSI()));
                    map.put("placeId", String.valueOf(mbeacon.getPlaceId()));
                    map.put("onBeacon", mbeacon.getBeaconKey().toLowerCase());
                    if (getAnalytics() != null)
                        getAnalytics().logEvent("regionEnter", map, mbeacon);
                }
                MSSharedPreference.setFactDict(this, "lastRegionEnterDate", System.currentTimeMillis());
                break;

            case "EXITED_REGION":
                BeaconScannerCallbacks callbacks = beaconstac.scannerCallbacks;
                if (callbacks != null) {
                    callbacks.onScannedBeacons(new ArrayList<MBeacon>());
                }
                if (isAnalyticsEnabled()) {
                    HashMap<String, String> map = new HashMap<>();

                    map.put("rssi", String.valueOf(mbeacon.getRSSI()));
                    map.put("placeId", String.valueOf(mbeacon.getPlaceId()));
                    map.put("onBeacon", mbeacon.getBeaconKey().toLowerCase());

                    Long regionEnterDate = MSSharedPreference.getFactDict(this, "lastRegionEnterDate", 0L);
                    map.put("regionTimeSpent", "" + (regionEnterDate > 0 ? System.currentTimeMillis() - regionEnterDate : 0));
                    map.put("regionEnterTime", String.valueOf(regionEnterDate));
                    if (getAnalytics() != null)
                        getAnalytics().logEvent("regionExit", map, mbeacon);
                    resetSessionId();   // For every exit reset the session id
                }
                break;

            default:
                break;
        }
    }

    /**
     * An empty session id is stored under BSLastEventSessionId on every region entry and on exits
     * logged with analytics.
     */
    protected void resetSessionId() {
        MSSharedPreference.put(mContext, "BSLastEventSessionId", "");
    }

    /**
     * Goes passive only from active mode, so region exit fires once per visit however many ticks
     * pass without a scan.
     */
    private void checkAndGoPassive() {
        if (System.currentTimeMillis() - lastRanged > 15000L) {
            if (scanMode == ScanMode.Active) {

                scanMode = ScanMode.Passive;
                onExitRegion();
            }
        }
    }

    /**
     * Exits any camp, clears all camp flags and records the exit as lastEvent. The rule trigger
     * and the EXITED_REGION report, including the empty callback list, happen only when analytics
     * is on and a beacon was camped on or ranged.
     */
    private void onExitRegion() {
        if (campedOnBeacon != null && campedOnBeacon.getBeaconKey().length() > 0) {
            exitBeacon(campedOnBeacon, null);
            campedOnBeacon = null;
        }

        campOnBeacon("");

        MSSharedPreference.setFactDict(this, "lastEvent", MSRuleProcessor.MSEventType.MSEventTypeExitRegion.value);

        if (isAnalyticsEnabled()) {
            if (lastCampedOnBeacon != null) {
                checkAndTriggerRulesByPlaces(2, lastCampedOnBeacon);
                logEventsAndSendBeaconstacBroadcast("EXITED_REGION", lastCampedOnBeacon);
            } else if (lastRangedBeacon != null) {
                checkAndTriggerRulesByPlaces(2, lastRangedBeacon);
                logEventsAndSendBeaconstacBroadcast("EXITED_REGION", lastRangedBeacon);
            }
        }
    }

    // Snaps the interval to the nearest value of the transmission interval resource array.
    private int parseAdInterval(int interval) {
        // Negative intervals map to 0. Otherwise the value is compared against the midpoint of
        // each pair of neighbouring entries in order. The resource must hold at least ten values,
        // sorted ascending for nearest matching to hold. Example with entries 100 and 200: 140 is
        // below the midpoint 150 and returns 100, while 160 moves on to the next pair.
        if (interval < 0)
            return 0;

        int[] values = this.getResources().getIntArray(R.array.transmission_interval_values);
        int lower = values[0];
        int higher = values[1];
        int previous = 0;

        if (interval < (lower + higher) / 2)
            return lower;
        previous = higher;
        higher = values[2];
        lower = previous;
        if (interval < (lower + higher) / 2)
            return lower;
        previous = higher;
        higher = values[3];
        lower = previous;
        if (interval < (lower + higher) / 2)
            return lower;
        previous = higher;
        higher = values[4];
        lower = previous;
        if (interval < (lower + higher) / 2)
            return lower;
        previous = higher;
        higher = values[5];
        lower = previous;
        if (interval < (lower + higher) / 2)
            return lower;
        previous = higher;
        higher = values[6];
        lower = previous;
        if (interval < (lower + higher) / 2)
            return lower;
        previous = higher;
        higher = values[7];
        lower = previous;
        if (interval < (lower + higher) / 2)
            return lower;
        previous = higher;
        higher = values[8];
        lower = previous;
        if (interval < (lower + higher) / 2)
            return lower;
        previous = higher;
        higher = values[9];
        lower = previous;
        if (interval < (lower + higher) / 2)
            return lower;


        // Values at or above the last midpoint return the tenth entry.
        return higher;
    }

    /**
     * Read from the static flag on every call, so a change takes effect on the next event; the
     * processor object itself is created only in assignRuleProcessor.
     */
    private boolean isRuleProcessingEnabled() {
        return BeaconstacValues.ruleProcessingEnabled;
    }

    private boolean isAnalyticsEnabled() {
        return BeaconstacValues.analyticsEnabled;
    }

    /**
     * EXITED_BEACON cancels pending rule handlers and evaluates the exit rules of the beacon saved
     * at camp time. CAMPED_BEACON always stores the camp facts and, when rules are on, evaluates
     * camp-on rules for the beacon and for each of its tags.
     */
    private void handleRuleEvents(String event, MSBeacon campedOnBeacon) {
        switch (event) {
            case "EXITED_BEACON":
                if (isRuleProcessingEnabled()) {
                    MSSharedPreference.setFactDict(this, "lastEvent", MSRuleProcessor.MSEventType.MSEventTypeExitBeacon.value);

                    // Delayed work queued by earlier rule evaluations is cancelled before the
                    // handler list is cleared, so rules tied to the previous camp do not fire
                    // after the exit.
                    ArrayList<Handler> handlers = ruleProcessor.getHandlerArray();
                    for (int i = 0; i < handlers.size(); i++) {
                        handlers.get(i).removeCallbacksAndMessages(null);
                    }
                    ruleProcessor.clearHandlers();
                    // The beacon id comes from the nearbeaconid fact saved in the CAMPED_BEACON
                    // branch, with 0 when nothing was saved.
                    int previousBeacon = MSSharedPreference.getFactDict(mContext, "nearbeaconid", 0);
                    ArrayList<MSRule> ruleArray = RuleBeaconCorrelation.getInstance(mContext).getRulesByBeaconID(previousBeacon, MSRuleProcessor.MSEventType.MSEventTypeExitBeacon.value);
                    ruleProcessor.evaluateRules(ruleArray, campedOnBeacon);
                }
                break;

            case "CAMPED_BEACON":
                MSSharedPreference.setFactDict(this, "nearbeacon", campedOnBeacon.getBeaconKey());
                MSSharedPreference.setFactDict(this, "nearbeaconid", campedOnBeacon.getId());
                // The camp facts are written even when rule processing is off, because the
                // beaconExit analytics reads lastCamponDate to compute time spent.
                MSSharedPreference.setFactDict(this, "lastCamponDate", System.currentTimeMillis());
                if (isRuleProcessingEnabled()) {
                    ArrayList<MSRule> rulesArray = RuleBeaconCorrelation.getInstance(mContext).getRulesByBeaconID(campedOnBeacon.getId(), MSRuleProcessor.MSEventType.MSEventTypeCampOn.value);
                    // Rules linked through each of the beacon's tag ids are appended to the same
                    // list, so one evaluateRules call covers direct and tag-based rules.
                    for (int beaconTagID : campedOnBeacon.getTagIDs()) {
                        rulesArray.addAll(RuleBeaconCorrelation.getInstance(mContext).getRulesByBeaconID(beaconTagID, MSRuleProcessor.MSEventType.MSEventTypeCampOn.value));
                    }
                    ruleProcessor.evaluateRules(rulesArray, campedOnBeacon);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Removes beacons whose last valid reading is more than 10 s old, exiting the camp first when
     * the stale beacon is the camped one. Time entries stay in mMSBeaconTimeMap, so the beacon
     * counts as stale on every pass until it is heard again.
     */
    private void clearStaleBeacons() {
        for (Map.Entry<String, Long> mBeacon : mMSBeaconTimeMap.entrySet()) {
            if (System.currentTimeMillis() - mBeacon.getValue() > 10_000) {
                String bKey = mBeacon.getKey();
                if (campedOnBeacon != null && campedOnBeacon.getBeaconKey().equals(bKey)) {
                    exitBeacon(campedOnBeacon, null);
                    campedOnBeacon = null;
                    campOnBeacon("");
                }
                // When exactly one beacon is still ranged, it is remembered as lastExitedBeacon
                // before removal, looked up with its key in upper case.
                if (rangedBeacons.size() == 1) {
                    String lastBeaconString = rangedBeacons.keySet().toArray()[0].toString().toUpperCase();
                    lastExitedBeacon = rangedBeacons.get(lastBeaconString);
                }
                rangedBeacons.remove(bKey);
            }
        }
    }

    /**
     * Logs a ruleTriggered analytics event with the beacon's RSSI, place and key plus a JSON rule
     * summary. Notification and webhook ids of 0 mean no such action, and each non-zero id adds
     * its name from the database. Any exception while building the JSON is printed, and the event
     * is still logged without the rule entry.
     */
    void logRuleTriggered(MSRule rule, MSBeacon rssiBeacon) {
        HashMap<String, String> map = new HashMap<>();
        map.put("rssi", String.valueOf(rssiBeacon.getRSSI()));
        map.put("placeId", String.valueOf(rssiBeacon.getPlaceId()));
        map.put("onBeacon", rssiBeacon.getBeaconKey().toLowerCase());

        try {
            JSONObject ruleJSON = new JSONObject();
            ruleJSON.put("id", String.valueOf(rule.getId()));
            ruleJSON.put("name", rule.getName());

            JSONArray actionJSON = new JSONArray();

            if (rule.getNotification() != 0) {
                JSONObject notification = new JSONObject();
                notification.put("name", NotificationsDB.getInstance(getApplicationContext()).getNotificationsByID(rule.getNotification()).getTitle());
                notification.put("id", String.valueOf(rule.getNotification()));
                notification.put("type", "notification");
                actionJSON.put(notification);
            }

            if (rule.getWebhook() != 0) {
                JSONObject webhook = new JSONObject();
                webhook.put("name", WebhookDB.getInstance(getApplicationContext()).getWebhookByID(rule.getWebhook()).getName());
                webhook.put("id", String.valueOf(rule.getWebhook()));
                webhook.put("type", "webhook");
                actionJSON.put(webhook);
            }

            ruleJSON.put("actions", actionJSON);
            map.put("rule", ruleJSON.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getAnalytics() != null) {
            getAnalytics().logEvent("ruleTriggered", map, rssiBeacon);
        }
    }

    private void stopScan() {
        if (beaconstacScanner != null && beaconstacScanner.isScanning()) {
            beaconstacScanner.stopScan();
        }
    }

    /**
     * The scan stops while the radio is turning off. Region exit is fired when the radio goes off
     * while active, and scanning restarts when it comes back on.
     */
    private final BroadcastReceiver bleStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        if (scanMode == ScanMode.Active) onExitRegion();
                        scanMode = ScanMode.Passive;
                        bluetoothStateOn = false;
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        stopScan();
                        break;

                    case BluetoothAdapter.STATE_ON:
                        bluetoothStateOn = true;
                        startScan();
                        break;
                }
            }
        }
    };

    /**
     * On Android 8 and later, with the app in the background, the service is started as a
     * foreground service, which requires the startForeground call made in onCreate.
     * isRunningInBackground records which path was taken.
     */
    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Util.isAppIsInBackground(context)) {
            Intent startIntent = new Intent(context, MSBLEService.class);
            context.startForegroundService(startIntent);
            isRunningInBackground = true;
        } else {
            Intent startIntent = new Intent(context, MSBLEService.class);
            context.startService(startIntent);
            isRunningInBackground = false;
        }
    }

    public static void stop(Context context) {
        Intent stopIntent = new Intent(context, MSBLEService.class);
        context.stopService(stopIntent);
    }

    /**
     * The power mode is set only when a new scan starts; a call made while scanning changes
     * nothing.
     */
    private void startScan() {
        if (!beaconstacScanner.isScanning()) {
            beaconstacScanner.startScan(mScanCallBacks);
            beaconstacScanner.setPowerMode(Beaconstac.powerMode);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets a local client that binds to the service get the running instance directly.
     */
    public class MSBLEServiceBinder extends Binder {
        public MSBLEService getService() {
            return MSBLEService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground is called whichever way the service was started, so the ongoing
        // notification is shown in both cases.
        startForeground(FOREGROUND_ID, getForegroundNotification(this));
        mContext = this;
        beaconstac = Beaconstac.getInstance(this);
        // The scanner uses the application context and reports results every 500 ms through the
        // callbacks passed to startScan.
        beaconstacScanner = new BeaconstacScanner(mContext.getApplicationContext())
                .setCallbackInterval(500);

        if (mInstance == null) mInstance = this;
    }

    /**
     * Builds the ongoing foreground notification with an indeterminate progress bar; on Android 8
     * and later a channel with this id has to exist for it to be shown.
     */
    public Notification getForegroundNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "beaconstac_background_notification")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.background_notification_title))
                .setColorized(true)
                .setOngoing(true)
                .setProgress(0, 0, true)
                .setColor(Util.getAccentColor(context))
                .setContentText(context.getString(R.string.background_notification_subtitle));
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //check if bluetooth LE is supported
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Without BLE support the service stops itself and asks not to be restarted; the
            // receiver is then never registered, which onDestroy tolerates.
            stopSelf();
            return START_NOT_STICKY;
        } else {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bleStateChangeReceiver, filter);
        }
        // init must run before startScan because it creates the scan callbacks passed to the
        // scanner. START_STICKY asks the system to recreate the service if it is killed.
        init();
        loadAccountBeacons();
        startScan();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
        mBluetoothAdapter = null;
        mainHandler.removeCallbacks(main);
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, such as after the no-BLE stop above; it is caught and printed.
            unregisterReceiver(bleStateChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passive until a matching scan arrives, Active while beacons are being ranged; leaving Active
     * is what triggers region exit.
     */
    private enum ScanMode {
        Passive(0),
        Active(1);

        private int value;

        ScanMode(int value) {
            this.value = value;
        }
    }
}
