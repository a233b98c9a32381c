/*
 * Presenter contract for the nearby beacon user list: starting and stopping scanning, fetching
 * nearby timers with success and failure callbacks, and removing listeners for a Context.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renrirel.knownuggetssdk.modelClasses.NearBy;
import com.renrirel.knownuggetssdk.views.IBase;

public interface BeaconUserListPresenterContract extends IBase {

    void startScanning(Context context);

    void stopScanning(Context context);

    void onNearbyTimerSuccess(@NonNull NearBy nearBy);

    void onNearbyTimerFailed();

    void getNearbyTimers();

    void removeListeners(Context context);
}
