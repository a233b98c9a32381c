/*
 * Runs a short-lived foreground service that drives a repeating geofencing cycle. Each start shows
 * an ongoing notification. On the first start of an instance, it schedules an exact alarm two
 * minutes out, sets up geofencing for users not in kiosk mode, and stops itself 61 seconds later.
 * GeofenceAlarmReceiver handles the alarm's broadcast and starts the service again, so a new
 * instance repeats the cycle.
 */
package com.renrirel.knownuggetssdk.geofencingApi;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;

public class GeofenceForegroundService extends Service {

    /**
     * Applies per instance only: once stopSelf destroys the service, the next start creates a
     * fresh instance with this set to false again, which lets each cycle schedule the next alarm.
     */
    public boolean alarmStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        // Tapping the notification opens the launcher activity registered with the SDK.
        Intent notificationIntent = new Intent(this, KnowNuggetsSDK.getInstance().getLauncherClass());
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                100, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, "KnowForegroundServiceChannel")
                .setContentTitle("Know")
                .setContentText("Service is running")
                .setSmallIcon(AppResources.drawable.ic_notification)
                .setPriority(3)
                .setContentIntent(pendingIntent)
                .build();
        // Promotes the service to the foreground, which callers using startForegroundService
        // require soon after starting it.
        startForeground(1, notification);
        if (!alarmStarted) {
            // Schedules the next start 120000 ms (2 * 60 * 1000) from now and passes a scanning
            // timer of 59000 ms ((60 * 1000) - 1000).
            startAlarm(getApplicationContext(), 2 * 60 * 1000, (60 * 1000) - 1000);
            User user = DataUtils.getUser(getApplicationContext());
            if (user != null && !user.isIsKiosk()) {
                GeofencingApiHelper.getInstance().setGeofencing(getApplicationContext());
            }
            alarmStarted = true;
            // Stops the service 61000 ms later, ending this cycle until the alarm fires.
            stopSelfDelayed(61000);
        }
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    private void stopSelfDelayed(int duration) {
        // The Handler binds to the calling thread's looper, here the main thread, so stopSelf runs
        // there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, duration);
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26 onward; creating one that already exists leaves it as it
        // is, so repeating this on every start changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "KnowForegroundServiceChannel",
                    "Geofence Service",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Clearing the sound keeps the recurring service notification silent.
            serviceChannel.setSound(null, null);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    public static void startAlarm(Context context, long delay, long scanningTimer) {
        Intent serviceIntent = new Intent(context, GeofenceAlarmReceiver.class);
        serviceIntent.putExtra("alarmTimer", delay);
        serviceIntent.putExtra("scanningTimer", scanningTimer);
        // A fixed request code and intent give the same PendingIntent each time, so a new alarm
        // replaces any pending one instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 12345, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // An exact, allow-while-idle RTC_WAKEUP alarm fires at the wall-clock time even when
            // the device is dozing.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pi);
        } else {
            // When no alarm service is available the cycle cannot continue, so the user is shown a
            // notification instead.
            NotificationUtils.getInstance().showBeaconNotification(context, "Know", "Alarm service not available");
        }
    }
}
