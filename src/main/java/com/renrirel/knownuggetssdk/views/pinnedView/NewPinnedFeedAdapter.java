package com.renrirel.knownuggetssdk.views.pinnedView;

import android.content.Context;

import com.renrirel.knownuggetssdk.AppResources;

import app.feed.adapter.FeedListAdapter;

// Feed adapter of the pinned nuggets row in its newer look (isNewPinnedView).
public class NewPinnedFeedAdapter extends FeedListAdapter {

    public NewPinnedFeedAdapter(Context context, boolean fullFeed) {
        super(context, fullFeed);
    }

    @Override
    protected int getFeedLayout() {
        return AppResources.layout.layout_new_pinned_item;
    }
}
