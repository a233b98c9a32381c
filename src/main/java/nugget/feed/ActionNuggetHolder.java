/*
 * Binds one feed entry to an inherited nugget card layout, marking the blue tag group as its own.
 * bind stores the feed, sets view visibility, applies the type icon and color through
 * setTypeStyle, hands the stored selection flag to bindContent, then fills the tags. getFeed and
 * getListener give the base class the stored feed and listener. setSelected must run before bind
 * for a new flag to reach bindContent.
 */
package nugget.feed;

import android.view.View;

import app.feed.adapter.FeedListAdapter;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class ActionNuggetHolder extends BaseNuggetViewHolder {

    private FeedListAdapter.FeedItemListener listener;
    private Feed feed;
    private boolean isSelected = false;

    public ActionNuggetHolder(View convertView, FeedListAdapter.FeedItemListener listener) {
        super(convertView);
        this.listener = listener;
    }

    private void hideTagGroups() {
        blueTagGroup.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * Only the blue group gets the tags; the others get an empty list. Null or empty tags clear
     * the blue group.
     */
    private void bindTags() {
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            blueTagGroup.setTags(feed.getNugget().getTags());
            // One empty list is shared by the three other groups, clearing any tags a reused view
            // still shows.
            ArrayList<String> tags = new ArrayList<>();
            greenTagGroup.setTags(tags);
            purpleTagGroup.setTags(tags);
            yellowTagGroup.setTags(tags);
        } else {
            blueTagGroup.setTags(new ArrayList<String>());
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
        setTypeStyle(AppResources.drawable.play_arrow_48, "#13A0F1");
        bindContent(isSelected);
        bindTags();

    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

}
