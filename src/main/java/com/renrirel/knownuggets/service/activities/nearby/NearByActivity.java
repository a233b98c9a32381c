/*
 * Shows people nearby. onCreate only inflates activity_near_by and titles the toolbar; finding and
 * listing the users is left to the view inside that layout.
 */
package com.renrirel.knownuggets.service.activities.nearby;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

/**
 * People nearby: the SDK BeaconUserListView (id vBeaconUserList).
 */
public class NearByActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_near_by);
        setToolbarTitle(AppResources.string.nearby);
    }
}
