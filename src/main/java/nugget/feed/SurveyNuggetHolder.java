/*
 * Binds a survey feed entry to a nugget card, with the yellow tag group holding the tags. Unlike
 * the other type holders it keeps no selection flag and passes bind's marginEnabled argument
 * straight to bindContent. For pinned cards the icon and label are then overridden with the survey
 * resources, each only when that view is non-null.
 */
package nugget.feed;

import android.view.View;

import app.feed.adapter.FeedListAdapter;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class SurveyNuggetHolder extends BaseNuggetViewHolder {

    private FeedListAdapter.FeedItemListener listener;
    private Feed feed;

    public SurveyNuggetHolder(View convertView, FeedListAdapter.FeedItemListener listener) {
        super(convertView);
        this.listener = listener;
    }

    private void hideTagGroups() {
        yellowTagGroup.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * Tags fill only the yellow group and clear the rest with one shared empty list; null or empty
     * tags touch no group, leaving earlier tags in place.
     */
    private void bindTags() {
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            yellowTagGroup.setTags(feed.getNugget().getTags());
            ArrayList<String> tags = new ArrayList<>();
            greenTagGroup.setTags(tags);
            purpleTagGroup.setTags(tags);
            blueTagGroup.setTags(tags);
        }
    }

    @Override
    protected Feed getFeed() {
        return feed;
    }

    @Override
    protected FeedListAdapter.FeedItemListener getListener() {
        return listener;
    }

    public void bind(Feed feed, boolean marginEnabled) {
        this.feed = feed;
        hideTagGroups();
        setTypeStyle(AppResources.drawable.bar_chart_active, "#fce105");
        bindContent(marginEnabled);
        bindTags();

        if (pinned) {
            if (nuggetTypeIcon != null) {
                nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_survey));
            }
            if (typeView != null) {
                typeView.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_survey_color));
                typeView.setText(AppResources.string.survey);
            }
        }
    }
}
