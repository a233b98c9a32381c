package com.renrirel.knownuggets.service.activities;

import com.renrirel.knownuggets.service.models.NavDrawerItem;
import com.renrirel.knownuggets.service.utils.NavDrawerUtils;
import com.renrirel.knownuggetssdk.utils.syncHelper.SDKsyncHelper;

/**
 * Callback run once the certificates config is saved. It rebuilds the drawer menus from freshly
 * synced data.
 */
class MainActivity$37$1 implements SDKsyncHelper.SyncCallback {
    final MainActivityOrgListener this$1;

    MainActivity$37$1(final MainActivityOrgListener this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onSyncSuccess() {
        NavDrawerItem navDrawerItem = NavDrawerUtils.getNavDrawerItem(this$1.mainActivity);
        MainActivity.setNavMenus(this$1.mainActivity, navDrawerItem.getMenu());
        MainActivity.getNavAdapter(this$1.mainActivity).setNavMenus(this$1.mainActivity, MainActivity.getNavMenus(this$1.mainActivity));
        // The adapter is reattached before being notified, so the list redraws with the new menus.
        MainActivity.getNavDrawerList(this$1.mainActivity).setAdapter(MainActivity.getNavAdapter(this$1.mainActivity));
        MainActivity.getNavAdapter(this$1.mainActivity).notifyDataSetChanged();
    }
}
