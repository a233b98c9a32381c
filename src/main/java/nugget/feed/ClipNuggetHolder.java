/*
 * Binds a feed entry to a nugget card styled as a video clip, with the green tag group holding the
 * tags. bind stores the feed, sets visibility, applies the video-camera type style, passes the
 * flag from setSelected to bindContent and then binds tags, so setSelected must come first.
 * getFeed and getListener hand the stored feed and listener to the base class.
 */
package nugget.feed;

import android.view.View;

import app.feed.adapter.FeedListAdapter;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class ClipNuggetHolder extends BaseNuggetViewHolder {

    private FeedListAdapter.FeedItemListener listener;
    private Feed feed;
    private boolean isSelected = false;

    public ClipNuggetHolder(View convertView, FeedListAdapter.FeedItemListener listener) {
        super(convertView);
        this.listener = listener;
    }

    private void hideTagGroups() {
        greenTagGroup.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * Only the green group gets the tags; the others get an empty list. Null or empty tags clear
     * the green group.
     */
    private void bindTags() {
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            greenTagGroup.setTags(feed.getNugget().getTags());
            // The same empty list instance clears the other three groups.
            ArrayList<String> tags = new ArrayList<>();
            purpleTagGroup.setTags(tags);
            blueTagGroup.setTags(tags);
            yellowTagGroup.setTags(tags);
        } else {
            greenTagGroup.setTags(new ArrayList<String>());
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
        setTypeStyle(AppResources.drawable.video_cam_green, "#51e78f");
        bindContent(isSelected);
        bindTags();

        // For pinned cards the type icon and label are switched to the video resources after
        // setTypeStyle has run, so these values win; each view is set only when it is non-null.
        if (pinned) {
            if (nuggetTypeIcon != null) {
                nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_video));
            }
            if (typeView != null) {
                typeView.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_video_color));
                typeView.setText(AppResources.string.video);
            }
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
