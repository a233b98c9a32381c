/*
 * Binds a feed item into the grid card, styling it as an audio nugget with a blue type icon and
 * showing its tags in the blue tag group. The adapter creates it with a listener, may call
 * setSkipFonts, then calls bindFeed per item; the stored item is what the base class reads through
 * getFeed.
 */
package nugget.feed;

import android.view.View;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;

import java.util.ArrayList;

import app.feed.adapter.FeedListAdapter;

public class GridNuggetViewHolder extends BaseNuggetViewHolder {

        private boolean skipFonts = false;

        private Feed feed;

        private FeedListAdapter.FeedItemListener listener;

        public GridNuggetViewHolder(View itemView, FeedListAdapter.FeedItemListener listener) {
            super(itemView);
            this.listener = listener;
        }

        /**
         * Private, so the base constructor still hides all four groups; this one runs on each bind
         * and shows the blue group and image while hiding the deadline row.
         */
        private void hideTagGroups() {
            blueTagGroup.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            deadlineLayout.setVisibility(View.GONE);
        }

        private void bindTags() {

            // An item with no tags leaves the groups as they were.
            if (feed.getNugget().getTags() == null || feed.getNugget().getTags().isEmpty()) {
                return;
            }

            blueTagGroup.setTags(feed.getNugget().getTags());
            ArrayList<String> clearTags = new ArrayList<>();
            greenTagGroup.setTags(clearTags);
            purpleTagGroup.setTags(clearTags);
            yellowTagGroup.setTags(clearTags);
        }

        @Override
        protected Feed getFeed() {
            return feed;
        }

        @Override
        protected FeedListAdapter.FeedItemListener getListener() {
            return listener;
        }

        /**
         * The item must be stored before setTypeStyle and bindContent read it; font skipping
         * follows the value given to setSkipFonts.
         */
        public void bindFeed(Feed feed, boolean skipFonts) {

            this.feed = feed;

            hideTagGroups();
            setTypeStyle(R.drawable.mic_blue, "#13a0f1");
            bindContent(this.skipFonts);
            bindTags();

            // Pinned cards also get the audio icon and label.
            if(pinned){

                if (nuggetTypeIcon!=null){
                    nuggetTypeIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_audio));
                }

                if (typeView!=null){
                    typeView.setTextColor(getContext().getResources().getColor(R.color.nugget_audio_color));
                    typeView.setText(R.string.audio);
                }
            }
        }

        public void setSkipFonts(boolean skipFonts) {
            this.skipFonts = skipFonts;
        }
    }
