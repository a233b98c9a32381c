/*
 * Binds a quiz Feed item on the BaseFeedVH layout: setQuizItem stores the feed, shows the
 * thumbnail and yellow tag group, hides the deadline area, applies the read style, passes
 * showBubble to bindContent and fills tags. When the base class reports the new feed layout, it
 * then sets the survey icon, color and label.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class QuizFeedVH extends BaseFeedVH {

    private Feed feed;
    private FeedRVAdapter.FeedItemClickListener listener;

    public QuizFeedVH(View itemView, FeedRVAdapter.FeedItemClickListener listener) {
        super(itemView);
        this.listener = listener;
    }

    private void setTag() {
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            // Only the yellow group receives tags and the others are cleared with one shared empty
            // list; null or empty tags change nothing.
            yellowTags.setTags( feed.getNugget().getTags());

            ArrayList<String> emptyTag = new ArrayList<>();
            greenTags.setTags(emptyTag);
            purpleTags.setTags(emptyTag);
            blueTags.setTags(emptyTag);

        }
    }

    private void setVisibilities(){
        yellowTags.setVisibility(View.VISIBLE);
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

    public void setQuizItem(Feed feed, boolean showBubble) {
        this.feed = feed;
        setVisibilities();
        applyReadStyle(R.drawable.bar_chart_active,"#fce105");
        bindContent(showBubble);
        setTag();

        // Each type view is null-checked before use, and these values are set after bindContent,
        // so they are the last ones applied.
        if(isNewFeedView) {
            if(nuggetTypeIcon!=null)
                nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_survey));
            TextView typeText = this.typeText;
            if(typeText!=null) {
                typeText.setTextColor(getContext().getResources().getColor(R.color.nugget_survey_color));
                typeText.setText(R.string.survey);
            }
        }
    }

}
