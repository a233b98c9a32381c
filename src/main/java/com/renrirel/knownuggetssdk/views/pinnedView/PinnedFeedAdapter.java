package com.renrirel.knownuggetssdk.views.pinnedView;

import android.content.Context;

import com.renrirel.knownuggetssdk.AppResources;

import app.feed.adapter.FeedListAdapter;

// Feed adapter of the pinned nuggets row: feed rows drawn as pinned cards.
public class PinnedFeedAdapter extends FeedListAdapter {

    public PinnedFeedAdapter(Context context, boolean fullFeed) {
        super(context, fullFeed);
    }

    @Override
    protected int getFeedLayout() {
        return AppResources.layout.layout_pinned_item;
    }
}
