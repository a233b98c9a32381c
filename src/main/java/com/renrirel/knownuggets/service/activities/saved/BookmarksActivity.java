/*
 * Hosts the bookmark list and serves as its interaction listener. Selections are forwarded to
 * NuggetActivity with the nugget, author and flags as extras, and shares go to ShareActivity with
 * only identifiers.
 */
package com.renrirel.knownuggets.service.activities.saved;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity;
import com.renrirel.knownuggets.service.activities.share.ShareActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.bookmark.BookmarksViewNew;

/**
 * Hosts the user's bookmarks (layout activity_bookmarks, view cv_bookmark_view), opened from the
 * drawer's bookmark entry. The list opens most nuggets itself; quizzes and task lists come back
 * here and open in NuggetActivity.
 */
public class BookmarksActivity extends BaseActivity implements BookmarksViewNew.OnFeedInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is handed to the inherited preventScreenShot before any content is set.
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_bookmarks);
        setToolbarTitle(getString(AppResources.string.bookmark));
    }

    /**
     * Each argument goes into its own bundle key; feedType travels as "classificationType", the
     * same key the share path fills.
     */
    @Override
    public void nuggetSelected(String feedType, Nugget nugget, User author, boolean fav, boolean like) {
        Intent intent = new Intent(this, NuggetActivity.class);
        Bundle bundle = new Bundle();
        // Nugget and author go as Serializable objects, so NuggetActivity receives the objects
        // themselves rather than ids.
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", author);
        bundle.putBoolean("isFav", fav);
        bundle.putBoolean("isLiked", like);
        bundle.putString("classificationType", feedType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onShareClicked(Feed feed, int position, boolean isIncident) {
        Intent intent = new Intent(this, ShareActivity.class);
        // Only ids and the type are passed; feed.getNugget() must be non-null here or these calls
        // throw.
        intent.putExtra("nuggetId", feed.getNugget().getKey());
        intent.putExtra("authorId", feed.getNugget().getAuthor());
        intent.putExtra("classificationType", feed.getNugget().getClassificationType());
        startActivity(intent);
    }

    @Override
    public void hideFab() {
    }

    @Override
    public void showFab() {
    }

    @Override
    public void nuggetLoaded() {
    }
}
