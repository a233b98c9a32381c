/*
 * Base for services that show upload status as notifications on one low-importance channel.
 * Subclasses post uploading or progress notifications while work runs, then cancel progress and
 * post a finished notification. On Android O and later each notification goes through
 * startForeground with an id from the caller's message id, keeping the service in the foreground.
 * On older versions it goes through NotificationManager under fixed ids, so each new progress
 * notification replaces the last. Every show method creates the channel first, so none depends on
 * an earlier call.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renrirel.knownuggetssdk.R;

public abstract class BaseMediaUploadService extends Service {
    /**
     * Shared by channel creation and every builder below; the two must match or notifications on O
     * and later have no channel.
     */
    private static final String CHANNEL_ID_MEDIA_UPLOAD = "media_upload";
    private static final String CHANNEL_NAME = "MEDIA UPLOAD";
    /**
     * These fixed ids apply only below Android O. Progress always reuses 0 and finished reuses 1,
     * so each update replaces the previous notification of its kind.
     */
    private static final int FINISHED_NOTI_ID = 1;
    private static final int PROGRESS_NOTI_ID = 0;

    /**
     * Channels exist only from Android O. Creating one with an id that already exists adds no
     * duplicate, so calling this before every notification is harmless.
     */
    private void createDefaultChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel defaultChannel = new NotificationChannel(CHANNEL_ID_MEDIA_UPLOAD,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(defaultChannel);
            }
        }
    }

    /**
     * Like showFinishedNotification, but tapping opens the given activity intent.
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0, so the new intent's
     * extras are used. On O and later it posts under foreground id 2.
     */
    private void showFinalNotification(String message, Intent intent, boolean success) {
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        int iconRes;
        if (success) {
            iconRes = R.drawable.ic_done_black_24dp;
        } else {
            iconRes = R.drawable.ic_cancel_error_24dp;
        }

        createDefaultChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,
                CHANNEL_ID_MEDIA_UPLOAD)
                .setSmallIcon(iconRes)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, mBuilder.build());
        } else {
            if (mNotifyMgr != null) {
                mNotifyMgr.notify(FINISHED_NOTI_ID, mBuilder.build());
            }
        }
    }

    /**
     * Below O this removes the progress notification posted under id 0. On O and later progress is
     * posted under the caller's id, which this matches only when that id is 0.
     */
    protected void cancelProgressNotification() {
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (mNotifyMgr != null) {
            mNotifyMgr.cancel(PROGRESS_NOTI_ID);
        }
    }

    protected void showUploadingNotification(int messageId, String message) {
        createDefaultChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,
                CHANNEL_ID_MEDIA_UPLOAD)
                .setSmallIcon(R.drawable.ic_file_upload_black_24dp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Math.abs turns negative ids such as hash codes positive, except Integer.MIN_VALUE,
            // which stays negative. Repeating startForeground with the same id updates that
            // notification.
            startForeground(Math.abs(messageId), mBuilder.build());
        } else if (mNotifyMgr != null) {
            mNotifyMgr.notify(PROGRESS_NOTI_ID, mBuilder.build());
        }
    }

    protected void showFinishedNotification(int messageId, String message,
                                            boolean success) {

        int iconRes;
        if (success) {
            iconRes = R.drawable.ic_done_black_24dp;
        } else {
            iconRes = R.drawable.ic_cancel_error_24dp;
        }

        createDefaultChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,
                CHANNEL_ID_MEDIA_UPLOAD)
                .setSmallIcon(iconRes)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a finished notification reuses the caller's id, so it replaces the
            // progress notification shown under the same id.
            startForeground(Math.abs(messageId), mBuilder.build());
        } else if (mNotifyMgr != null) {
            mNotifyMgr.notify(FINISHED_NOTI_ID, mBuilder.build());
        }
    }

    protected void showProgressNotification(int messageId, String message,
                                            long completed, long total) {
        // Percentage from byte counts, e.g. 30 of 120 gives 25. The math is done in long, so large
        // sizes do not overflow before dividing. A total of 0 or less leaves 0 instead of dividing
        // by zero.
        int progress = 0;
        if (total > 0) {
            progress = (int) ((completed * 100) / total);
        }

        createDefaultChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID_MEDIA_UPLOAD)
                .setSmallIcon(R.drawable.ic_file_upload_black_24dp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setProgress(100, progress, false);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(Math.abs(messageId), mBuilder.build());
        } else if (mNotifyMgr != null) {
            mNotifyMgr.notify(PROGRESS_NOTI_ID, mBuilder.build());
        }
    }


}
