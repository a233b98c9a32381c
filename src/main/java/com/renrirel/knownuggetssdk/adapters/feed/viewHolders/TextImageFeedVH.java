/*
 * Binds a text-and-image feed item onto card views inherited from BaseFeedVH. The caller sets the
 * pinned flag first, then calls setTextImageItem. That method stores the Feed, shows the purple
 * tag row and thumbnail, hides the deadline row, applies the read style, binds the shared content
 * and fills the tags; getFeed and getListener hand the stored values back to the base class.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.view.View;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class TextImageFeedVH extends BaseFeedVH {
    private Feed feed;
    private boolean isPinnedView = false;

    private FeedRVAdapter.FeedItemClickListener listener;

    public TextImageFeedVH(View itemView, FeedRVAdapter.FeedItemClickListener listener) {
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
     * Puts the nugget's tags in the purple row and clears the other three rows; with null or empty
     * tags nothing is touched, so a recycled holder keeps whatever tags it showed before.
     */
    private void setTag() {
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            purpleTags.setTags(feed.getNugget().getTags());

            ArrayList<String> empty = new ArrayList<>();
            greenTags.setTags(empty);
            blueTags.setTags(empty);
            yellowTags.setTags(empty);
        }
    }

    private void setVisibilities() {
        purpleTags.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);

        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * bindContent reads this flag inside setTextImageItem, so it must be set before that call to
     * take effect.
     */
    public void setIsPinnedView(boolean isPinned) {
        this.isPinnedView = isPinned;
    }

    public void setTextImageItem(Feed feed, boolean isNewFeedView) {
        // Stored first because setTag dereferences it.
        this.feed = feed;

        setVisibilities();

        applyReadStyle(R.drawable.text, "#7352ff");
        bindContent(isPinnedView);
        setTag();
        // This reads the inherited new-feed flag; when it is set, the type icon and label switch
        // to the image style, and each is skipped if its view is missing from the layout.
        if (this.isNewFeedView) {
            if (nuggetTypeIcon != null) {
                nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_image));
            }
            if (this.typeText != null) {
                this.typeText.setTextColor(getContext().getResources().getColor(R.color.nugget_image_color));
                this.typeText.setText(R.string.image);
            }
        }

    }
}
