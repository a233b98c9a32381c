package com.renrirel.knownuggetssdk.views.beaconUserList.interfaces;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconLive;

import java.util.HashSet;

/**
 * View side of the beacon user list: shows the scanned beacons, progress and the alerts the
 * presenter raises, and starts the scan alarm.
 */
public interface BeaconUserListViewContract {

    Context getViewContext();

    void showProgress();

    void hideProgress();

    void populateList(HashSet<BeaconLive> result);

    void showNoBeaconsFoundMessage();

    void showNoBluetoothAlert();

    void showNoLocationAlert();

    void showNoBluetoothAndLocationAlert();

    void requestPermission();

    /** Both values in milliseconds. */
    void startAlarmWithConfigTimer(long alarmTime, long scanningTimer);
}
