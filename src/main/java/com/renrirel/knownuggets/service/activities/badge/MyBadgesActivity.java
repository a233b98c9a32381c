/*
 * Shows the badge-list layout under the localized "badges" toolbar title and reports the screen to
 * analytics. It also implements the listener interface that its BadgesView uses for load and
 * selection events.
 */
package com.renrirel.knownuggets.service.activities.badge;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.views.badge.BadgesView;

public class MyBadgesActivity extends BaseActivity implements BadgesView.OnBadgeViewInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrapped so an analytics error is only logged and the layout and title are still set.
        try {
            GoogleAnalytics.setScreenView(MyBadgesActivity.this, "MyBadgeActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(AppResources.layout.activity_my_badges);
        setToolbarTitle(getString(AppResources.string.badges));
    }

    @Override
    public void OnBadgesLoaded() {

    }

    @Override
    public void OnBadgeSelected(Badge selectedBadge) {

    }

}
