/*
 * Broadcast receiver that ignores every broadcast it gets, because onReceive has an empty body and
 * returns at once.
 */
package com.renrirel.knownuggetssdk.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrirel.knownuggetssdk.utils.LogUtils;

public class BootCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtils.makeLogTag("BootCompleteReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
