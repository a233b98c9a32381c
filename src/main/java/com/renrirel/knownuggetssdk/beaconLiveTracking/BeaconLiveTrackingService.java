/*
 * A self-rescheduling chain of scan rounds. Each start first books the following alarm, so the
 * chain keeps going even when this round fails or a start lands mid-scan. Scan results arrive
 * through the BeaconApiListener callbacks, and only the latest list is kept. finishRound ends a
 * round either from the scan timer or from a scan failure, and roundRunning makes sure it acts
 * only once per round.
 */
package com.renrirel.knownuggetssdk.beaconLiveTracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconUserListFbHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.util.ArrayList;

/**
 * One live-tracking round, started by BeaconServiceAlarmReceiver: it books the next alarm
 * scanningFrequencyInSec ahead, scans for scanningTimeInSec, then posts the last ranged beacon
 * list as a phone-tracking event and stops itself.
 */
public class BeaconLiveTrackingService extends Service implements BeaconApiHelper.BeaconApiListener {

    private static final String TAG = "BeaconLiveTracking";
    // Request code of the next-round alarm; one pending alarm at a time.
    private static final int ALARM_REQUEST_CODE = 4321;

    /**
     * Main-looper handler that holds the end-of-scan timer; finishRound and onDestroy clear it, so
     * no late finishRound runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced whole by each scannedBeaconList call; a round that never gets a ranging result
     * posts an empty list.
     */
    private ArrayList<KBeacon> lastRangedBeacons = new ArrayList<>();
    /**
     * Set when a round starts and cleared in finishRound, so a start during a scan does not begin
     * a second scan, and a timer plus a failure end the round only once.
     */
    private boolean roundRunning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults are a 10 s scan timeout, a round every 60 s and 10 s of scanning; a null intent
        // keeps all three.
        long timeOutInSec = 10;
        long frequencyInSec = 60;
        long scanningTimeInSec = 10;
        if (intent != null) {
            timeOutInSec = intent.getLongExtra("scanningTimeOutInSec", timeOutInSec);
            frequencyInSec = intent.getLongExtra("scanningFrequencyInSec", frequencyInSec);
            scanningTimeInSec = intent.getLongExtra("scanningTimeInSec", scanningTimeInSec);
        }

        // Booked before the running check, so every start, even one arriving mid-scan, moves the
        // next alarm to frequencyInSec from now; the fixed request code replaces the pending alarm
        // rather than adding one.
        scheduleNextRound(this, timeOutInSec, frequencyInSec, scanningTimeInSec);

        // A round still scanning keeps going; the new start only books the next alarm.
        if (roundRunning) {
            return START_NOT_STICKY;
        }
        roundRunning = true;
        // A fresh list for each round, so beacons from the previous round are never posted again.
        lastRangedBeacons = new ArrayList<>();

        BeaconApiHelper beaconApiHelper = BeaconApiHelper.Companion.getInstance();
        // Any earlier scan is stopped before this service attaches itself and starts its own scan.
        beaconApiHelper.stopBeaconScanningWithoutDetach(this);
        beaconApiHelper.attachBeaconApiListener(this);
        beaconApiHelper.startBeaconScanning(this, false, timeOutInSec, true);

        // Ends the round after scanningTimeInSec; 10 s becomes 10000 ms, and the multiply is done
        // in long.
        handler.postDelayed(this::finishRound, scanningTimeInSec * 1000);
        return START_NOT_STICKY;
    }

    private void finishRound() {
        if (!roundRunning) {
            return;
        }
        roundRunning = false;
        // Drops the pending timer when the round ends early through failedToScan.
        handler.removeCallbacksAndMessages(null);
        BeaconApiHelper.Companion.getInstance().stopBeaconScanningWithoutDetach(this);
        Log.d(TAG, "Posting " + lastRangedBeacons.size() + " ranged beacons");
        // Posts whatever list scannedBeaconList delivered last, which may be empty.
        BeaconUserListFbHelper.postBeaconUserRequest(lastRangedBeacons, this, true);
        // Stopping the service leaves the alarm booked at start in place, so the next round still
        // comes.
        stopSelf();
    }

    /**
     * The same three extras travel on, so every round uses the timings of the first one.
     */
    private static void scheduleNextRound(Context context, long timeOutInSec, long frequencyInSec, long scanningTimeInSec) {
        Intent intent = new Intent(context, BeaconServiceAlarmReceiver.class);
        intent.putExtra("scanningTimeOutInSec", timeOutInSec);
        intent.putExtra("scanningFrequencyInSec", frequencyInSec);
        intent.putExtra("scanningTimeInSec", scanningTimeInSec);
        // Same receiver, same request code and FLAG_UPDATE_CURRENT: the existing PendingIntent is
        // reused with the new extras, and AlarmManager swaps out the alarm already set for it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without AlarmManager no further round is booked, and the chain ends after this one.
        if (alarmManager != null) {
            // Exact alarm on wall-clock time that wakes the device and fires in Doze; at 60 s it
            // goes off at now plus 60000 ms.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + frequencyInSec * 1000, pendingIntent);
        } else {
            Log.e(TAG, "Alarm service not available");
        }
    }

    @Override
    public void scannedBeaconList(ArrayList<KBeacon> rangedBeaconsList) {
        // Each callback replaces the list, keeping only the latest ranging result.
        lastRangedBeacons = rangedBeaconsList;
    }

    @Override
    public void failedToScan() {
        // A failed scan ends the round early and still posts the list gathered so far.
        finishRound();
    }

    @Override
    public void campedONBeacon(KBeacon beacon) {
    }

    @Override
    public void campedOffBeacon(KBeacon beacon) {
    }

    @Override
    public void requestPermission() {
    }

    @Override
    public void onDestroy() {
        // A pending finishRound is dropped here, so if the service is destroyed mid-scan, that
        // round's list is never posted.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service can only be started, not bound.
        return null;
    }
}
