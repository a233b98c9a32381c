/*
 * Binds a feed entry to a nugget card for an image, with the purple tag group holding the tags.
 * bind stores the feed, sets visibility, applies the type style, passes the flag from setSelected
 * to bindContent, binds tags, and for pinned cards overrides the icon and label with the image
 * resources, each only if that view is non-null. getFeed and getListener supply the stored feed
 * and listener to the base class.
 */
package nugget.feed;

import android.view.View;

import app.feed.adapter.FeedListAdapter;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class ImageNuggetHolder extends BaseNuggetViewHolder {

    private FeedListAdapter.FeedItemListener listener;
    private Feed feed;
    private boolean isSelected = false;

    public ImageNuggetHolder(View convertView, FeedListAdapter.FeedItemListener listener) {
        super(convertView);
        this.listener = listener;
    }

    private void hideTagGroups() {
        purpleTagGroup.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * Null or empty tags change no group, so the groups keep whatever tags they already hold.
     */
    private void bindTags() {
        if (feed.getNugget().getTags() != null && !feed.getNugget().getTags().isEmpty()) {
            purpleTagGroup.setTags(feed.getNugget().getTags());
            ArrayList<String> tags = new ArrayList<>();
            greenTagGroup.setTags(tags);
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
        setTypeStyle(AppResources.drawable.text, "#7352ff");
        bindContent(isSelected);
        bindTags();

        if (pinned) {
            if (nuggetTypeIcon != null) {
                nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_image));
            }
            if (typeView != null) {
                typeView.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_image_color));
                typeView.setText(AppResources.string.image);
            }
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
