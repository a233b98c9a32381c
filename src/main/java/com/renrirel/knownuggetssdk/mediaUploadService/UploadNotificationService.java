/*
 * Builds and posts upload notifications on the "media_upload" channel for a Service subclass. Each
 * of the three builder methods first makes sure the low-importance channel exists, then builds a
 * notification with the app name as title and the given text. On API 26 and above they hand it to
 * startForeground under the absolute value of the caller's id, so later calls replace the
 * foreground notification. Below API 26 they post through NotificationManager with fixed ids: 0
 * for start and progress, 1 for results. cancelNotification removes only id 0.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renrirel.knownuggetssdk.AppResources;

public abstract class UploadNotificationService extends Service {

    /**
     * Called before every build so the channel exists before a builder uses its id. IMPORTANCE_LOW
     * shows the notification without sound.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id must match the "media_upload" id passed to each
            // NotificationCompat.Builder below.
            NotificationChannel channel = new NotificationChannel("media_upload", "MEDIA UPLOAD", NotificationManager.IMPORTANCE_LOW);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }


    }

    /**
     * On API 26+ any exception from startForeground is caught and printed, so the caller carries
     * on without a foreground notification.
     */
    protected void showForegroundNotification(int id, String message){
        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "media_upload")
                .setSmallIcon(AppResources.drawable.ic_file_upload_black_24dp)
                .setContentTitle(getString(AppResources.string.app_name))
                .setContentText(message);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try{
                // Ids such as String hash codes can be negative, so the absolute value is used as
                // the foreground id.
                startForeground(Math.abs(id), builder.build());
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            if (notificationManager != null) {
                notificationManager.notify(0, builder.build());
            }
        }
    }

    /**
     * Progress is scaled to 0..100 in long arithmetic before the cast. For example, 3,000,000 of
     * 12,000,000 bytes gives 100*3,000,000/12,000,000 = 25. A total of zero or less leaves 0,
     * which avoids dividing by zero.
     */
    protected void updateProgressNotification(int id, String message, long progress, long total) {
        int progressInt = 0;
        if(total>0){
            progressInt = (int) ((100 * progress) / total);
        }
        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "media_upload")
                .setSmallIcon(AppResources.drawable.ic_file_upload_black_24dp)
                .setContentTitle(getString(AppResources.string.app_name))
                .setContentText(message)
                .setProgress(100, progressInt, false);
        try {
            // Unlike showForegroundNotification, the whole posting step is inside the try, so a
            // failure on either API path is only printed.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(Math.abs(id), builder.build());
            } else {
                if (notificationManager != null) {
                    notificationManager.notify(0, builder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void showResultNotification(int id, String message, boolean isSuccessNotification) {
        // A done icon marks success and a cancel icon marks failure.
        int icon = isSuccessNotification?AppResources.drawable.ic_done_black_24dp:AppResources.drawable.ic_cancel_error_24dp;
        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "media_upload")
                .setSmallIcon(icon)
                .setContentTitle(getString(AppResources.string.app_name))
                .setContentText(message);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(Math.abs(id), builder.build());
            } else {
                if (notificationManager != null) {
                    // Id 1 keeps the result apart from the start and progress notification on id
                    // 0, so cancelNotification does not remove it.
                    notificationManager.notify(1, builder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only id 0, the pre-26 start and progress notification. A foreground notification
     * posted under another id is left alone.
     */
    protected void cancelNotification(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null)notificationManager.cancel(0);
    }
}
