/*
 * Binds a list of FeedListItem entries into RecyclerView cards that show a nugget's title, author,
 * age, counters and a badge and tag colour that depend on its type. onCreateViewHolder inflates
 * the card layout and stores the parent's Context. onBindViewHolder then uses that Context to load
 * typefaces, so a holder must be created before any binding, which RecyclerView guarantees. Each
 * bind first hides every tag group, then uses the nugget type string to show one coloured tag
 * group and to set the save row, the icon and the background.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;

import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class RelatedFeedAdapter extends RecyclerView.Adapter<RelatedFeedAdapter.MyViewHolder> {

    /**
     * Set from the parent in onCreateViewHolder and read during binding to load fonts; it stays
     * null until the first holder is created.
     */
    private Context context;

    /**
     * Held by reference rather than copied, so the caller's later changes appear once the caller
     * notifies the adapter.
     */
    private List<FeedListItem> feed;

    public RelatedFeedAdapter(List<FeedListItem> feedList) {
        this.feed = feedList;
    }

    /**
     * Looks up the card's child views once, so each bind avoids repeated findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nuggetTitle, authorName, likeCount, bookmarkCount, commentCount, downloadCount;
        ImageView image, typeIcon;
        RelativeLayout typeContainer;
        LinearLayout tagLayout, saveLayout;
        TextView timestamp;

        /**
         * One tag group per colour; a single bind makes at most one of them visible.
         */
        TagGroup blueTags, yellowTags, greenTags, purpleTags;


        public MyViewHolder(View view) {
            super(view);

            typeContainer = view.findViewById(R.id.typeContainer);
            tagLayout = view.findViewById(R.id.llTagLayout);
            saveLayout = view.findViewById(R.id.rlSaveLayout);

            greenTags = view.findViewById(R.id.tgGreen);
            yellowTags = view.findViewById(R.id.tgYellow);
            blueTags = view.findViewById(R.id.tgBlue);
            purpleTags = view.findViewById(R.id.tgPurple);

            nuggetTitle = view.findViewById(R.id.nuggetTitle);
            authorName = view.findViewById(R.id.authorName);
            image = view.findViewById(R.id.imageView);
            typeIcon = view.findViewById(R.id.ivTypeIcon);
            timestamp = view.findViewById(R.id.timestamp);

            likeCount =  view.findViewById(R.id.likeCount);
            commentCount =  view.findViewById(R.id.tvCommentCount);
            bookmarkCount =  view.findViewById(R.id.tvBookmarkCount);
            downloadCount =  view.findViewById(R.id.tvDownloadCount);

        }
    }


    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return feed.size();
    }

    @Override
    public void onBindViewHolder(RelatedFeedAdapter.MyViewHolder holder, int position) {

        FeedListItem items = feed.get(position);


        if((items.getNugget().getThumbnail() == null || items.getNugget().getThumbnail().equals("")) && items.getAuthor().getAvatar() != null) {
            items.getAuthor().getAvatar().equals("");
        }

        holder.nuggetTitle.setText(items.getNugget().getName());
        holder.nuggetTitle.setTypeface(Typefaces.get(context, Config.FONT_REGULAR));

        // The last name is added with a leading space only when it is present, so first name "Ana"
        // with a null last name gives "Ana", and with "Lee" gives "Ana Lee".
        holder.authorName.setText(items.getAuthor().getFirstName() + (items.getAuthor().getLastName() != null ? " " + items.getAuthor().getLastName() : ""));
        holder.authorName.setTypeface(Typefaces.get(context, Config.FONT_LIGHT));
        holder.timestamp.setText(TimeAgo.getTimeAgo(holder.itemView.getContext(), items.getNugget().getCreatedAt()));
        // Likes and comments are rounded to the nearest whole number before display, so 2.5 shows
        // as "3"; bookmark and download counts are shown as they are.
        holder.likeCount.setText(Long.toString(Math.round(items.getNugget().getLikes())));
        holder.bookmarkCount.setText(String.valueOf(items.getNugget().getBookmarkCount()));
        holder.commentCount.setText(Long.toString(Math.round(items.getNugget().getComments())));
        holder.downloadCount.setText(String.valueOf(items.getNugget().getSavedOfflineCount()));

        // Holders are recycled, so every tag group and the tag row are hidden first; without this
        // reset, a group shown for an earlier item would stay visible on this one.
        holder.blueTags.setVisibility(View.GONE);
        holder.greenTags.setVisibility(View.GONE);
        holder.yellowTags.setVisibility(View.GONE);
        holder.purpleTags.setVisibility(View.GONE);
        holder.tagLayout.setVisibility(View.GONE);

        // Each type picks a tag colour, a card background and an icon; only the audio, image-audio
        // and video-only cases show the save row.
        switch (items.getNugget().getType()) {
            case "text-only":
                holder.saveLayout.setVisibility(View.GONE);
                // Null tags skip this block, and an empty list keeps the row hidden; either way
                // the tag row stays hidden from the reset above.
                if(items.getNugget().getTags() != null) {
                    if(items.getNugget().getTags().size() == 0)
                        holder.tagLayout.setVisibility(View.GONE);
                    else {
                        holder.tagLayout.setVisibility(View.VISIBLE);
                        holder.purpleTags.setVisibility(View.VISIBLE);
                        holder.purpleTags.setTags(items.getNugget().getTags());
                    }
                }

                holder.typeContainer.setBackgroundResource(R.drawable.cardview_purple);
                holder.typeIcon.setImageResource(R.drawable.text);
                break;

            // Audio-only and image-audio share the blue tags and the microphone icon.
            case "audio-only":
            case "image-audio":
                holder.saveLayout.setVisibility(View.VISIBLE);
                if(items.getNugget().getTags() != null) {
                    if (items.getNugget().getTags().size() == 0)
                        holder.tagLayout.setVisibility(View.GONE);
                    else {
                        holder.tagLayout.setVisibility(View.VISIBLE);
                        holder.blueTags.setVisibility(View.VISIBLE);
                        holder.blueTags.setTags(items.getNugget().getTags());
                    }
                }
                holder.typeContainer.setBackgroundResource(R.drawable.cardview);
                holder.typeIcon.setImageResource(R.drawable.mic_blue);
                break;

            case "video-only":
                holder.saveLayout.setVisibility(View.VISIBLE);
                if(items.getNugget().getTags() != null) {
                    if (items.getNugget().getTags().size() == 0)
                        holder.tagLayout.setVisibility(View.GONE);
                    else {
                        holder.tagLayout.setVisibility(View.VISIBLE);
                        holder.greenTags.setVisibility(View.VISIBLE);
                        holder.greenTags.setTags(items.getNugget().getTags());
                    }

                }
                holder.typeContainer.setBackgroundResource(R.drawable.cardview_green);
                holder.typeIcon.setImageResource(R.drawable.video_cam_green);
                break;

            case "quiz":
                holder.saveLayout.setVisibility(View.GONE);

                if(items.getNugget().getTags() != null) {
                    if (items.getNugget().getTags().size() == 0)
                        holder.tagLayout.setVisibility(View.GONE);
                    else {
                        holder.tagLayout.setVisibility(View.VISIBLE);
                        holder.yellowTags.setVisibility(View.VISIBLE);
                        holder.yellowTags.setTags(items.getNugget().getTags());
                    }
                }
                holder.typeContainer.setBackgroundResource(R.drawable.cardview_yellow);
                holder.typeIcon.setImageResource(R.drawable.bar_chart_active);
                break;

            // YouTube nuggets reuse the green tags, background and camera icon of video-only, but
            // their save row stays hidden.
            case "youtube":
                holder.saveLayout.setVisibility(View.GONE);

                if(items.getNugget().getTags() != null) {
                    if (items.getNugget().getTags().size() == 0)
                        holder.tagLayout.setVisibility(View.GONE);
                    else {
                        holder.tagLayout.setVisibility(View.VISIBLE);
                        holder.greenTags.setVisibility(View.VISIBLE);
                        holder.greenTags.setTags(items.getNugget().getTags());
                    }
                }
                holder.typeContainer.setBackgroundResource(R.drawable.cardview_green);
                holder.typeIcon.setImageResource(R.drawable.video_cam_green);
                break;


        }

    }

    @Override
    public RelatedFeedAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because the adapter is given no Context otherwise, and binding relies on
        // it.
        context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_list_item, parent, false);

        return new RelatedFeedAdapter.MyViewHolder(itemView);
    }
}
