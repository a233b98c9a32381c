/*
 * Shows the search screen from the activity_search layout and opens NuggetActivity for a result
 * chosen in the SearchView. Creation also sends a screen-view event, and any failure there is
 * caught and printed.
 */
package com.renrirel.knownuggets.service.activities.search;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.search.SearchView;

public class SearchActivity extends BaseActivity implements SearchView.SearchViewListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_search);

        setToolbarTitle(getString(AppResources.string.search));

        try {
            GoogleAnalytics.setScreenView(this, "SearchActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the extras from the result. classificationType is read from the nugget itself rather
     * than fixed, and isFromSearch is forwarded as given. The nugget must therefore not be null.
     */
    @Override
    public void onSearchNuggetSelected(Nugget nugget, User author, boolean isFromSearch) {
        Intent intent = new Intent(this, NuggetActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", author);
        bundle.putString("classificationType", nugget.getClassificationType());
        bundle.putBoolean("isFromSearch", isFromSearch);

        intent.putExtras(bundle);
        startActivity(intent);
    }
}
