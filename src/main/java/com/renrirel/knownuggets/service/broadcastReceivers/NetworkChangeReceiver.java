/*
 * Checks the active network on each connectivity broadcast. When there is none, or it is neither
 * connected nor connecting, it rebroadcasts an INTERNET_UNAVAILABLE intent and shows a short
 * toast; a working network triggers nothing.
 */
package com.renrirel.knownuggets.service.broadcastReceivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.renrirel.knownuggetssdk.AppResources;

import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Returns false only when a task is reported and its top activity belongs to another package.
     * An empty task list counts as being in the foreground.
     */
    public boolean isAppForground(Context mContext) {
        android.app.ActivityManager am = (android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            android.content.ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final ConnectivityManager connectionManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager is handled the same as having no network.
        final NetworkInfo networkInfo = connectionManager != null
                ? connectionManager.getActiveNetworkInfo()
                : null;

        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {

            context.sendBroadcast(new Intent("INTERNET_UNAVAILABLE"));

            Toast.makeText(context, AppResources.string.internet_connection_lost, Toast.LENGTH_SHORT).show();
        }

    }
}
