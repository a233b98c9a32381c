/*
 * Registers two notification channels; their ids are public constants, so notifications can be
 * built for either channel.
 */
package com.zensadex.beaconstac.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The SDK's notification channels: rule notifications and the scanning service's own. */
public final class Notifications {
    public static final String CHANNEL_RULES = "beaconstac_notification";
    public static final String CHANNEL_BACKGROUND = "beaconstac_background_notification";

    private Notifications() {
    }

    public static void createNotificationChannel(Context context) {
        // Channels exist only from API 26 on; older devices return here, and the channel ids have
        // no effect there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_RULES,
                "Beacon notifications", NotificationManager.IMPORTANCE_DEFAULT));
        // Low importance keeps the scanning notification from making a sound.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_BACKGROUND,
                "Beacon scanning", NotificationManager.IMPORTANCE_LOW));
    }
}
