/*
 * Runs one beacon scan cycle on each alarm broadcast. It schedules the next alarm through
 * BeaconUserListView.startAlarm and restarts scanning via BeaconApiHelper. A delayed Handler post
 * stops the scan after the scan duration, and a screen-waking wake lock is held for that same
 * duration. If the power service or the wake lock is unavailable, a notification reports it
 * instead.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.view.BeaconUserListView;

public class BeaconAlarmReceiver extends BroadcastReceiver {

        private final Handler handler = new Handler();

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Both timers come from intent extras in milliseconds. They default to 60 000 ms
            // between alarms and 55 000 ms of scanning, which leaves a 5 000 ms gap before the
            // next cycle.
            final long SCAN_PERIOD = intent.getLongExtra("alarmTimer", (60 * 1000));
            final long SCAN_DURATION = intent.getLongExtra("scanningTimer", (55 * 1000));
            BeaconUserListView.startAlarm(context, SCAN_PERIOD, SCAN_DURATION);
            // Stops any running scan before starting a fresh one for this cycle.
            BeaconApiHelper.Companion.getInstance().stopBeaconScanningWithoutDetach(context);
            BeaconApiHelper.Companion.getInstance().startBeaconStacScanning(context, true, 10L, false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BeaconApiHelper.Companion.getInstance().stopBeaconScanningWithoutDetach(context);
                }
            }, SCAN_DURATION);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(pm != null) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "know:wakelock");
                if (wl != null) {
                    wl.acquire(SCAN_DURATION);
                } else {
                    NotificationUtils.getInstance().showBeaconNotification(context, "Know", "Wakelock service not available");
                }
            } else {
                NotificationUtils.getInstance().showBeaconNotification(context, "Know", "Power manager service not available");
            }
        }
    }
