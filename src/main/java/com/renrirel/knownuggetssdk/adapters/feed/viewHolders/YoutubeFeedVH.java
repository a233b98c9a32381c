/*
 * Binds a YouTube feed item onto card views inherited from BaseFeedVH, styled the same way as a
 * video item. The caller sets the pinned flag, then calls setYoutubeItem. That method stores the
 * Feed, shows the green tag row and thumbnail, hides the deadline row, applies the green video
 * read style, binds the shared content and fills the tags.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.view.View;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class YoutubeFeedVH extends BaseFeedVH {

    private Feed feed;
    private boolean isPinnedView = false;
    private FeedRVAdapter.FeedItemClickListener listener;

    public YoutubeFeedVH(View itemView, FeedRVAdapter.FeedItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    @Override
    protected Feed getFeed() {
        return feed;
    }

    @Override
    protected FeedRVAdapter.FeedItemClickListener getListener() {
        return listener;
    }

    /**
     * Green row gets the nugget's tags and the others are emptied; null or empty tags leave every
     * row untouched, so stale tags can remain on a recycled holder.
     */
    private void setTag() {
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            greenTags.setTags(feed.getNugget().getTags());

            ArrayList<String> empty = new ArrayList<>();
            purpleTags.setTags(empty);
            blueTags.setTags(empty);
            yellowTags.setTags(empty);
        }
    }

    private void setVisibilities() {
        greenTags.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);

        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * bindContent reads this during setYoutubeItem, so set it before binding.
     */
    public void setIsPinnedView(boolean isPinned) {
        this.isPinnedView = isPinned;
    }

    public void setYoutubeItem(Feed feed, boolean isNewFeedView) {
        // Must be stored before setTag, which dereferences it.
        this.feed = feed;

        setVisibilities();

        applyReadStyle(R.drawable.video_cam_green, "#51e78f");
        bindContent(isPinnedView);

        setTag();
        // With the inherited new-feed flag set, the icon and label use the video drawable, color
        // and text, skipping either view if absent.
        if (this.isNewFeedView) {
            if (nuggetTypeIcon != null) {
                nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_video));
            }
            if (this.typeText != null) {
                this.typeText.setTextColor(getContext().getResources().getColor(R.color.nugget_video_color));
                this.typeText.setText(R.string.video);
            }
        }
    }
}
