/*
 * Shows the signed-in user's created nuggets. The activity acts as the listener for MyNuggetsView,
 * turning a selection into a NuggetActivity launch and a share tap into a ShareActivity launch.
 * The layout and title are set on creation, screenshots are blocked, and the screen view is
 * logged.
 */
package com.renrirel.knownuggets.service.activities.nugget;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.share.ShareActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.nugget.MyNuggetsView;

public class MyNuggetsActivity extends BaseActivity implements MyNuggetsView.OnFeedInteractionListener {


    @Override
    public void nuggetSelected(Nugget nugget, User author, boolean isFav, boolean isLiked) {
        Intent nuggetIntent = new Intent(this, NuggetActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", author);
        bundle.putBoolean("isFav", isFav);
        bundle.putBoolean("isLiked", isLiked);
        // The classification is fixed to general for every nugget opened from this list.
        bundle.putString("classificationType", "general");
        nuggetIntent.putExtras(bundle);
        startActivity(nuggetIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_mynuggets);
        setToolbarTitle(getString(AppResources.string.created_nuggets));
        // Analytics errors are caught and printed so that logging cannot break creation.
        try {
            GoogleAnalytics.setScreenView(this, "MyNuggetsActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareClicked(FeedListItem item, int position) {
        Intent shareIntent = new Intent(this, ShareActivity.class);
        // item.getNugget() must be non-null here; only its key is sent, not the whole nugget.
        shareIntent.putExtra("nuggetId", item.getNugget().getKey());
        // The author id comes from the signed-in user, not from the item.
        shareIntent.putExtra("authorId", Helper.getUserUid());
        shareIntent.putExtra("classificationType", "general");
        startActivity(shareIntent);
    }

    @Override
    public void nuggetLoaded() {

    }
}
