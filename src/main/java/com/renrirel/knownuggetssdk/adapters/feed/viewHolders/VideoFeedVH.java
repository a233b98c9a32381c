/*
 * Binds a video feed item onto card views inherited from BaseFeedVH and also exposes the layout's
 * player view to outside code. The caller sets the pinned flag, then calls setVideoItem. That
 * method stores the Feed, shows the green tag row and thumbnail, hides the deadline row, applies
 * the green video read style, binds the shared content and fills the tags.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class VideoFeedVH extends BaseFeedVH {
    private Feed feed;
    private boolean isPinnedView = false;
    /**
     * Looked up once in the constructor; findViewById yields null if the inflated layout has no
     * view with this ID.
     */
    public PlayerView playerView;
    private FeedRVAdapter.FeedItemClickListener listener;

    public VideoFeedVH(View itemView, FeedRVAdapter.FeedItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        playerView = itemView.findViewById(R.id.playerView);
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
     * Shows the nugget's tags in the green row and empties the other three; null or empty tags
     * leave all rows as they were, including tags from a previous binding of this recycled holder.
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
     * Must be called before setVideoItem, because bindContent reads it during that call.
     */
    public void setIsPinnedView(boolean isPinned) {
        this.isPinnedView = isPinned;
    }

    public void setVideoItem(Feed feed, boolean isNewFeedView) {
        this.feed = feed;
        setVisibilities();
        applyReadStyle(R.drawable.video_cam_green, "#51e78f");
        bindContent(isPinnedView);
        setTag();
        // Only when the inherited new-feed flag is set are the type icon and label switched to the
        // video style, each guarded against a missing view.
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
