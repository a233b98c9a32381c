/*
 * Binds a video feed entry to a nugget card, with the green tag group holding the tags, and
 * exposes the card's PlayerView, looked up once in the constructor, as a public field. bind stores
 * the feed, sets visibility, applies the video-camera type style, passes the flag from setSelected
 * to bindContent and binds tags; pinned cards then get the video icon and label. getFeed and
 * getListener give the base class the stored feed and listener.
 */
package nugget.feed;

import android.view.View;

import androidx.media3.ui.PlayerView;

import app.feed.adapter.FeedListAdapter;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class VideoNuggetHolder extends BaseNuggetViewHolder {

    private FeedListAdapter.FeedItemListener listener;
    private Feed feed;
    /**
     * Null when the layout has no view with that id, since findViewById returns null for a missing
     * id.
     */
    public PlayerView playerView;
    private boolean isSelected = false;

    public VideoNuggetHolder(View convertView, FeedListAdapter.FeedItemListener listener) {
        super(convertView);
        this.listener = listener;
        playerView = convertView.findViewById(AppResources.id.playerView);
    }

    private void hideTagGroups() {
        greenTagGroup.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * Null or empty tags leave every group unchanged.
     */
    private void bindTags() {
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            greenTagGroup.setTags(feed.getNugget().getTags());
            ArrayList<String> tags = new ArrayList<>();
            purpleTagGroup.setTags(tags);
            blueTagGroup.setTags(tags);
            yellowTagGroup.setTags(tags);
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
