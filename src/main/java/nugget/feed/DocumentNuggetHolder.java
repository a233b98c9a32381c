/*
 * Binds a feed entry to a nugget card styled as a document, with the purple tag group holding the
 * tags. bind stores the feed, sets visibility, applies the document type style, passes the flag
 * from setSelected to bindContent and binds tags; for pinned cards the icon and label are then
 * overridden with the document resources. getFeed and getListener give the base class the stored
 * feed and listener.
 */
package nugget.feed;

import android.view.View;

import app.feed.adapter.FeedListAdapter;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

public class DocumentNuggetHolder extends BaseNuggetViewHolder {

    private FeedListAdapter.FeedItemListener listener;
    private Feed feed;
    private boolean isSelected = false;

    public DocumentNuggetHolder(View convertView, FeedListAdapter.FeedItemListener
            listener) {
        super(convertView);
        this.listener = listener;
    }

    private void hideTagGroups() {
        purpleTagGroup.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        deadlineLayout.setVisibility(View.GONE);
    }

    /**
     * Null tags leave the tag container as it was; an empty list hides the container, a non-empty
     * one shows it and fills only the purple group. A NullPointerException, such as one from a
     * missing nugget, skips tag binding without failing bind.
     */
    private void bindTags() {
        try {
            if (feed.getNugget().getTags() != null) {
                if (!feed.getNugget().getTags().isEmpty()) {
                    //binding the tags
                    tagsContainer.setVisibility(View.VISIBLE);
                    purpleTagGroup.setTags(feed.getNugget().getTags());
                    ArrayList<String> tags = new ArrayList<>();
                    greenTagGroup.setTags(tags);
                    blueTagGroup.setTags(tags);
                    yellowTagGroup.setTags(tags);
                } else {
                    tagsContainer.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException e) {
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
                nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_document));
            }
            if (typeView != null) {
                typeView.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_document_color));
                typeView.setText(AppResources.string.document);
            }
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
