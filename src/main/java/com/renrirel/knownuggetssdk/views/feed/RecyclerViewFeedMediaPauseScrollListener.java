/*
 * Pauses the feed's currently registered multimedia view whenever the list scrolls, by any offset
 * in either direction. Scroll state changes are only passed on to the superclass.
 */
package com.renrirel.knownuggetssdk.views.feed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedMultiMediaView;

class RecyclerViewFeedMediaPauseScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The view is looked up through the companion on every scroll callback, so it is whichever
        // one is registered at that moment, and null means there is nothing to pause.
        SocialFeedMultiMediaView multiMediaView = SocialFeedMultiMediaView.Companion.getSocialFeedMultiMediaView();

        if (multiMediaView != null) {
            multiMediaView.pauseMedia();
        }
    }
}
