/*
 * Handles swipe-to-refresh by detaching every bookmark query from the assigned view, then
 * re-attaching the bookmark and latest-bookmark queries.
 */
package com.renrirel.knownuggetssdk.views.bookmark;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Reloads the bookmarks when the list is refreshed
 */
class BookmarksRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    BookmarksViewNew bookmarksView;

    @Override
    public void onRefresh() {
        bookmarksView.clearQueryListeners();
        bookmarksView.listenForBookmarks();
        bookmarksView.listenForLatestBookmark();
    }

}
