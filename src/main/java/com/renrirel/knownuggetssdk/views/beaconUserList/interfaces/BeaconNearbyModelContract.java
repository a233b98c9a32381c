package com.renrirel.knownuggetssdk.views.beaconUserList.interfaces;

import android.content.Context;

/**
 * Model side of the beacon user list: reads the user's nearby-timer settings for the attached
 * presenter.
 */
public interface BeaconNearbyModelContract {

    void attachPresenter(BeaconUserListPresenterContract presenter);

    void detachPresenter();

    void getNearbyTimer(Context context);
}
