/*
 * Adds to UploadNotificationService a size check for uploads held in memory and a short toast
 * helper. It returns null from onBind, so the service can only be started, not bound.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.Nullable;

public class VideoUploadBaseService extends UploadNotificationService {
    protected boolean isFileTooLarge(byte[] videoBytes) {

        // The limit is 15,000,000 bytes, and a file of exactly that size still passes.
        if (videoBytes.length > 15000000) {
            return true;
        } else {
            return false;
        }

    }

    protected void showToast(Context context,String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
