/*
 * Binds an audio nugget into a feed row. It stores the feed and the click listener that the base
 * holder reads back through getFeed and getListener. On setAudioItem it shows the blue tag group
 * and the thumbnail, hides the deadline, applies the read-state strip with the mic icon, runs the
 * shared bindContent and fills the tags. In the new feed layout it also sets the audio type icon
 * and label.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.view.View;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;
import java.util.List;

public class AudioFeedVH extends BaseFeedVH {
    private FeedRVAdapter.FeedItemClickListener listener;
    private Feed feed;
    private boolean isPinnedView = false;

    public AudioFeedVH(View itemView, FeedRVAdapter.FeedItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    /**
     * Only a non-empty tag list fills the blue group and clears the other three. On a null or
     * empty list this method leaves all four groups untouched, and bindContent hides the tag row.
     */
    private void setTag() {
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            blueTags.setTags(feed.getNugget().getTags());
            List<String> tagList = new ArrayList<>();
            greenTags.setTags(tagList);
            purpleTags.setTags(tagList);
            yellowTags.setTags(tagList);
        }
    }

    private void setVisibilities() {
        blueTags.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * The feed must be stored first, because applyReadStyle and bindContent read it through
     * getFeed. bindContent takes its pinned flag from the field set by setIsPinnedView, so call
     * that setter before this method.
     */
    public void setAudioItem(Feed feed, boolean isPinnedView) {
        this.feed = feed;
        setVisibilities();
        applyReadStyle(R.drawable.mic_blue, "#13a0f1");
        bindContent(this.isPinnedView);
        setTag();
        // The null checks are needed because these views exist only in some row layouts.
        if (isNewFeedView) {
            if (nuggetTypeIcon != null) {
                nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_audio));
            }
            if (typeText != null) {
                typeText.setTextColor(getContext().getResources().getColor(R.color.nugget_audio_color));
                typeText.setText(R.string.audio);
            }
        }
    }

    public void setIsPinnedView(boolean isPinnedView) {
        this.isPinnedView = isPinnedView;
    }


    @Override
    protected Feed getFeed() {
        return feed;
    }

    @Override
    protected FeedRVAdapter.FeedItemClickListener getListener() {
        return listener;
    }
}
