/*
 * Binds a playlist Feed item on the shared BaseFeedVH layout: setPlayListItem stores the feed,
 * shows the thumbnail and blue tag group while hiding the deadline area, applies the play-arrow
 * read style, calls bindContent and fills tags last. getFeed and getListener hand the bound feed
 * and listener to the base class.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.view.View;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class PlayListFeedVH extends BaseFeedVH {

    private Feed feed;
    private FeedRVAdapter.FeedItemClickListener listener;
    private boolean isPinnedView = false;

    public PlayListFeedVH(View itemView, FeedRVAdapter.FeedItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    private void setTag() {
        // Only the blue group receives tags and the other three are cleared with one shared empty
        // list; null or empty tags leave every group unchanged.
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            blueTags.setTags( feed.getNugget().getTags());

            ArrayList<String> emptyTag = new ArrayList<>();
            greenTags.setTags(emptyTag);
            purpleTags.setTags(emptyTag);
            yellowTags.setTags(emptyTag);

        }
    }

    private void setVisibilities(){
        blueTags.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        deadlineLayout.setVisibility(View.GONE);

    }

    @Override
    protected Feed getFeed() {
        return feed;
    }

    @Override
    protected FeedRVAdapter.FeedItemClickListener getListener() {
        return listener;
    }

    public void setIsPinnedView(boolean isPinnedView) {
        this.isPinnedView = isPinnedView;
    }

    public void setPlayListItem(Feed feed, boolean showBubble) {
        this.feed = feed;
        setVisibilities();
        applyReadStyle(R.drawable.play_arrow_48,"#13A0F1");
        // bindContent gets the pinned flag from setIsPinnedView, not showBubble, so
        // setIsPinnedView must be called before this for the flag to apply.
        bindContent(isPinnedView);
        setTag();
    }
}
