/*
 * Turns an alarm broadcast into a start request for BeaconLiveTrackingService, passing three
 * timing values in seconds: scan timeout, scan frequency and scan duration. Each value comes from
 * the matching intent extra when present, and otherwise keeps the field's current value. Any zero
 * or negative result is reset to its default. After the start attempt it takes a ten-second
 * partial wake lock, or shows a beacon notification when the power service or the wake lock is
 * unavailable.
 */
package com.renrirel.knownuggetssdk.beaconLiveTracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;

public class BeaconServiceAlarmReceiver extends BroadcastReceiver {

    private Handler stopScanningHandler = new Handler();
    /**
     * Defaults in seconds; a value read from an extra stays in the field for later calls on this
     * same instance.
     */
    private long liveBeaconScanningTimeInSec = 10;
    private long liveBeaconScanningFrequencyInSec = 60;
    private long liveBeaconTimeOutInSec = 10;

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.LOGD("BeaconLiveTracking", "received alarm");

        if(intent.getExtras() != null){
            if(intent.getExtras().get("scanningTimeOutInSec") != null){
                // The extra must be stored as a long, because an Integer extra fails the Long cast
                // with a ClassCastException.
                liveBeaconTimeOutInSec = (Long) intent.getExtras().get("scanningTimeOutInSec");
            }
            if(intent.getExtras().get("scanningFrequencyInSec") != null){
                liveBeaconScanningFrequencyInSec = (Long) intent.getExtras().get("scanningFrequencyInSec");
            }

            if(intent.getExtras().get("scanningTimeInSec") != null){
                liveBeaconScanningTimeInSec = (Long) intent.getExtras().get("scanningTimeInSec");
            }
        }

        // For example, an extra of 0 or -5 becomes 10 here.
        if(liveBeaconTimeOutInSec<=0){
            liveBeaconTimeOutInSec = 10;
        }
        if(liveBeaconScanningFrequencyInSec<=0){
            liveBeaconScanningFrequencyInSec = 60;
        }

        if(liveBeaconScanningTimeInSec<=0){
            liveBeaconScanningTimeInSec = 10;
        }

        Intent intentService = new Intent(context,BeaconLiveTrackingService.class);
        intentService.putExtra("scanningTimeOutInSec",liveBeaconTimeOutInSec);
        intentService.putExtra("scanningFrequencyInSec",liveBeaconScanningFrequencyInSec);
        intentService.putExtra("scanningTimeInSec",liveBeaconScanningTimeInSec);

        // A failure to start the service is printed and swallowed, so the wake lock below is still
        // attempted.
        try{
            context.startService(intentService);
        }catch (Exception e){
            e.printStackTrace();
        }


        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(manager != null){
            PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,"know:wakelock");
            if(wakeLock!=null){
                // The timeout makes the lock release itself after 10 000 ms, so no explicit
                // release call is made.
                wakeLock.acquire(10*1000L /*10 seconds*/);
            }else{
                NotificationUtils.getInstance().showBeaconNotification(context,"Know","Wakelock service not available");

            }
        }else{
            NotificationUtils.getInstance().showBeaconNotification(context,"Know","Power manager service not available");

        }

    }
}
