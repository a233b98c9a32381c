/*
 * Posts the SDK's notifications on two channels: high-importance alerts that open a given
 * activity, and default-importance beacon messages. Each method gets the NotificationManager,
 * makes sure its channel exists through createChannel, builds with NotificationCompat and posts.
 * Alerts take an id from the clock so they stack, while beacon notifications reuse one fixed id so
 * each replaces the last. The single shared instance holds no state.
 */
package com.renrirel.knownuggetssdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renrirel.knownuggetssdk.AppResources;

/**
 * Posts the SDK's alert notifications (attendance, geofence, beacon service state).
 */
public class NotificationUtils {

    /**
     * The system keys channels by these ids from Android O on, so a changed id creates a new
     * channel with fresh settings.
     */
    private static final String ALERTS_CHANNEL_ID = "know_alerts";
    private static final String BEACON_CHANNEL_ID = "know_beacon";

    private static final NotificationUtils instance = new NotificationUtils();

    private NotificationUtils() {
    }

    public static NotificationUtils getInstance() {
        return instance;
    }

    /**
     * A high-priority notification that opens launcherClass when tapped. Each call posts a new
     * notification.
     */
    public void showNotification(Context context, Class launcherClass, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is ensured before posting.
        createChannel(manager, ALERTS_CHANNEL_ID, "Alerts", NotificationManager.IMPORTANCE_HIGH);
        Intent intent = new Intent(context, launcherClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alert share one PendingIntent that
        // the latest call updates; as the intent carries no extras, all alerts open the same
        // screen. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALERTS_CHANNEL_ID)
                .setSmallIcon(AppResources.drawable.ic_notify_know)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is the current time in milliseconds cut to an int, so alerts posted in different
        // milliseconds appear as separate notifications, while two posted in the same millisecond
        // share an id and the second replaces the first.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * A notification about the beacon scanning service. It opens nothing, and a new one replaces
     * the previous.
     */
    public void showBeaconNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        createChannel(manager, BEACON_CHANNEL_ID, "Beacon", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BEACON_CHANNEL_ID)
                .setSmallIcon(AppResources.drawable.ic_notify_know)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        // A fixed id taken from the channel id's hash, so each beacon notification replaces the
        // one before it.
        manager.notify(BEACON_CHANNEL_ID.hashCode(), builder.build());
    }

    private void createChannel(NotificationManager manager, String id, String name, int importance) {
        // Channels exist only from Android O on; on older versions importance comes from the
        // builder's priority instead. Creation is skipped once the channel is there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(id) == null) {
            manager.createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }
}
