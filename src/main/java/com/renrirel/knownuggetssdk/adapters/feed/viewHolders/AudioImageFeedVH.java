/*
 * Binds an audio-with-image nugget into a feed row, in the same steps as the plain audio holder.
 * It keeps the feed and listener that the base class reads through getFeed and getListener.
 * setAudioImageItem shows the blue tags and thumbnail and hides the deadline. It then applies the
 * mic read-state strip, runs bindContent and fills the tags, and in the new layout it also marks
 * the row with the audio icon and label.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.view.View;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;
import java.util.List;

public class AudioImageFeedVH extends BaseFeedVH {
    private FeedRVAdapter.FeedItemClickListener listener;
    private Feed feed;
    private boolean isPinnedView = false;

    public AudioImageFeedVH(View itemView, FeedRVAdapter.FeedItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    /**
     * Runs only for a non-empty tag list: the blue group gets the nugget's tags and the green,
     * purple and yellow groups get an empty list. Null or empty lists leave all four groups as
     * they were.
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
     * Assigns feed before anything that calls getFeed, since applyReadStyle dereferences it
     * without a check. The pinned state used by bindContent is the field from setIsPinnedView,
     * which must be set before this call.
     */
    public void setAudioImageItem(Feed feed, boolean isPinnedView) {
        this.feed = feed;
        setVisibilities();
        applyReadStyle(R.drawable.mic_blue, "#13a0f1");
        bindContent(this.isPinnedView);
        setTag();
        // Type icon and label views may be absent from the layout, hence the null checks.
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
