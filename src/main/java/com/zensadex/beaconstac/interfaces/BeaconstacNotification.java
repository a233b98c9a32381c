package com.zensadex.beaconstac.interfaces;

import android.app.Notification;

/** Replaces the SDK's posting of a rule's notification: it gets the built-up notification instead. */
public interface BeaconstacNotification {
    void notificationTrigger(Notification.Builder notification);
}
