/*
 * Shows the saved-nuggets screen from the activity_saved layout and acts as the SavedOfflineView's
 * listener. When a nugget in that view is picked, it opens NuggetActivity and passes the nugget,
 * its author and the favourite and liked flags as extras. A screen-view event is sent once during
 * onCreate.
 */
package com.renrirel.knownuggets.service.activities.saved;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.saved.SavedOfflineView;

public class SavedActivity extends BaseActivity implements SavedOfflineView.OnFeedInteractionListener {

    SavedOfflineView offlineView;

    /**
     * Packs the pick into a Bundle under fixed string keys. Here classificationType is always the
     * constant "general", while the search screen takes it from the nugget instead.
     */
    @Override
    public void nuggetSelected(Nugget nugget, User author, boolean isFav, boolean isLiked) {

        Intent intent = new Intent(this, NuggetActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", author);
        bundle.putBoolean("isFav", isFav);
        bundle.putBoolean("isLiked", isLiked);
        bundle.putString("classificationType", "general");

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void nuggetLoaded() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_saved);

        setToolbarTitle(getString(AppResources.string.saved_nuggets));

        offlineView = (SavedOfflineView) findViewById(AppResources.id.savedView);

        // An analytics failure is caught and only printed, so it cannot stop the screen from
        // opening.
        try {

            GoogleAnalytics.setScreenView(this, "SavedActivity");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
