/*
 * Binds a text Feed item on the BaseFeedVH layout: setTextItem stores the feed, shows the
 * thumbnail and purple tag group, hides the deadline area, applies the read style, passes the
 * pinned flag to bindContent and fills tags. On the new feed layout it then sets the document
 * icon, color and label.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class TextFeedVH extends BaseFeedVH {

    private Feed feed;
    private FeedRVAdapter.FeedItemClickListener listener;
    private boolean isPinnedView = false;

    public TextFeedVH(View itemView, FeedRVAdapter.FeedItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    private void setTag() {

        // Purple tags get the list and the other groups are cleared; empty tags hide tagsLayout,
        // null tags leave it as it is, and a NullPointerException along the way is swallowed so
        // binding continues.
        try {
            if (feed.getNugget().getTags() != null) {
                if (!feed.getNugget().getTags().isEmpty()) {
                    tagsLayout.setVisibility(View.VISIBLE);
                    purpleTags.setTags( feed.getNugget().getTags());
                    ArrayList<String> emptyTag = new ArrayList<>();
                    greenTags.setTags(emptyTag);
                    blueTags.setTags(emptyTag);
                    yellowTags.setTags(emptyTag);

                } else {
                    tagsLayout.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException e) {

        }
    }

    private void setVisibilities() {
        purpleTags.setVisibility(View.VISIBLE);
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

    public void setTextItem(Feed feed, boolean showBubble) {
        this.feed = feed;
        setVisibilities();
        applyReadStyle(R.drawable.text, "#7352ff");
        // The pinned flag, not showBubble, goes to bindContent, so setIsPinnedView has to be
        // called before this.
        bindContent(isPinnedView);
        setTag();

        // Each type view is null-checked, and these values are set after bindContent, so they are
        // the ones left showing.
        if(isNewFeedView) {
            if(nuggetTypeIcon!=null)
                nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_document));
            TextView typeText = this.typeText;
            if(typeText!=null) {
                typeText.setTextColor(getContext().getResources().getColor(R.color.nugget_document_color));
                typeText.setText(R.string.document);
            }
        }
    }

}
