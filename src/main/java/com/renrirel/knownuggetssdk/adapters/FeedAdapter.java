/*
 * Binds a list of feed items to list-view rows and lets a text search narrow that list. getView
 * inflates a row or reuses one through a holder, then resets the state that some item types
 * change. It then sets the image, icons, counts, tag colour and card style from the nugget's type,
 * its read, like and bookmark flags and, for task lists, its deadline measured against an hour
 * buffer. The class shares two list references: the unfiltered list that searches scan, and the
 * shown list that getCount and getItem read. The filter swaps the shown list, while
 * setFeedListItems replaces both lists and reloads the stored ids behind the save icon. Each bind
 * also starts an asynchronous check that records a reception event for the nugget when Helper
 * reports none yet.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.gujun.android.taggroup.TagGroup;

/**
 * Extends ArrayAdapter but overrides getCount and getItem, so rows come from volatileFeed rather
 * than from the list given to the superclass; filtering changes what is shown without touching the
 * superclass's storage.
 */
public class FeedAdapter extends ArrayAdapter<FeedListItem> implements Filterable {

    /**
     * The list currently shown. It starts as the same reference as originalVolatileFeed and is
     * replaced by filter results; this class never mutates it in place.
     */
    private List<FeedListItem> volatileFeed;
    /**
     * The unfiltered source that every search scans, so a second search never narrows the previous
     * result; an empty query puts this exact list back into volatileFeed.
     */
    private List<FeedListItem> originalVolatileFeed;
    private DBHelper dbHelper;
    /**
     * Ids from dbHelper.getNuggetIds(), compared against nugget keys by isSaved. The empty list is
     * replaced in the constructor and refreshed only by setFeedListItems, so ids stored after that
     * stay unseen until the next call.
     */
    private List<String> savedIds = new ArrayList<>();
    /**
     * Width in hours of the due-soon window for task-list deadlines. It stays 0 until
     * setDeadLineBuffer is called, and with 0 only a difference of exactly 0 ms counts as due
     * soon.
     */
    private int deadLineBuffer;


    /**
     * Uses one reference for both the shown and the unfiltered list, and reads the stored ids
     * once, directly on the calling thread.
     */
    public FeedAdapter(Context context, int resource, List<FeedListItem> volatileFeed) {

        super(context, resource, volatileFeed);
        this.volatileFeed = volatileFeed;
        this.originalVolatileFeed = volatileFeed;
        dbHelper = new DBHelper(context);
        savedIds = dbHelper.getNuggetIds();

    }

    /**
     * Counts the shown list, so after a search the list view sees only the matching rows.
     */
    @Override
    public int getCount() {
        return volatileFeed.size();
    }

    /**
     * Builds the tag part of the search text by prefixing each tag with a space: tags [java, ui]
     * give " java ui". A null or empty list gives an empty string, so nothing is appended.
     */
    private String getResolvedTags(List<String> tags) {
        if (tags != null && !tags.isEmpty()) {
            final StringBuilder builder = new StringBuilder();
            for (final String tag : tags) {
                builder.append(" ").append(tag);
            }
            return builder.toString();
        }
        return "";
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the main thread,
        // so only publishResults swaps volatileFeed and notifies the view.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                // A null or empty query returns the full unfiltered list as it is, instead of
                // testing each item.
                if (constraint == null || constraint.length() == 0) {
                    results.values = originalVolatileFeed;
                    results.count = originalVolatileFeed.size();
                } else {
                    // Match against title, notes, author name and tags
                    ArrayList<FeedListItem> filterList = new ArrayList<>();
                    for (FeedListItem x : originalVolatileFeed) {
                        // Joins title, notes, first name and last name with spaces, then adds the
                        // tags, which already carry their leading space; the ternary adds nothing
                        // when there are no tags.
                        String stringToSearch = x.getNugget().getName() + " " + x.getNugget().getNotes() + " " + x.getAuthor().getFirstName() + " " + x.getAuthor().getLastName() + (getResolvedTags(x.getNugget().getTags()).isEmpty() ? "" : getResolvedTags(x.getNugget().getTags()));
                        // Case-insensitive substring test: both sides are lower-cased, so the
                        // query "Java" matches the title "Intro to java".
                        if (stringToSearch.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                            filterList.add(x);
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                }
                return results;

            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Both branches install the result list and redraw, so an empty result shows an
                // empty feed rather than keeping the old rows.
                if (results.count!=0)
                {
                    volatileFeed=(ArrayList<FeedListItem>)results.values;
                    notifyDataSetChanged();
                }
                else
                {
                    volatileFeed=(ArrayList<FeedListItem>)results.values;
                    notifyDataSetChanged();
                }
            }
        };
        return filter;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads from the shown list, so a position refers to a filtered row, not to an index in the
     * superclass's list.
     */
    @Override
    public FeedListItem getItem(int position) {
        return volatileFeed.get(position);
    }

    /**
     * Linear scan that calls equals on each stored id, so each row bind costs time in proportion
     * to the number of stored ids.
     */
    private boolean isSaved(String key) {
        for (String id : savedIds) {
            if (id.equals(key)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {


        final FeedListItem feedListItem = getItem(position);
        final Nugget nugget = feedListItem.getNugget();
        // Runs on every bind, including rebinds while scrolling; repeats are limited only by the
        // asynchronous Helper check inside writeRecordReceptionEvent.
        writeRecordReceptionEvent(parent.getContext(), nugget);
        MyViewHolder myViewHolder;

        // Inflates a row and caches a holder only for a fresh row. A recycled row reuses the
        // holder stored as its tag, so every property below has to be set again or reset for each
        // item.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.feed_list_item, parent, false);
            myViewHolder = new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        // Read rows get a regular grey title and a light timestamp in the other-text colour;
        // unread rows get a black bold title and a regular timestamp.
        if (feedListItem.isRead()) {
            myViewHolder.authorNameText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
            myViewHolder.titleText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
            myViewHolder.titleText.setTextColor(Color.parseColor("#757575"));
            myViewHolder.timestampText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_LIGHT));
            myViewHolder.timestampText.setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));

        } else {
            myViewHolder.authorNameText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
            myViewHolder.titleText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
            myViewHolder.titleText.setTextColor(Color.parseColor("#000000"));
            myViewHolder.titleText.setTypeface(null, Typeface.BOLD);
            myViewHolder.timestampText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));

        }

        // Image order for image-text nuggets: the thumbnail, unless it equals miniThumbnail; if
        // there is no thumbnail, the first payload image URL, then miniThumbnail, then the author
        // avatar.
        if (feedListItem.getNugget().getType().equalsIgnoreCase("image-text")) {
            if (feedListItem.getNugget().getThumbnail() != null && !feedListItem.getNugget().getThumbnail().isEmpty()) {
                // When thumbnail and miniThumbnail hold the same string, the first payload image
                // URL is loaded instead, and nothing is loaded when that URL is missing or empty.
                if (feedListItem.getNugget().getThumbnail().equalsIgnoreCase(feedListItem.getNugget().getMiniThumbnail())) {
                    if (feedListItem.getNugget().getPayload().getImages() != null && !feedListItem.getNugget().getPayload().getImages().isEmpty() && feedListItem.getNugget().getPayload().getImages().get(0).getUrl() != null && !feedListItem.getNugget().getPayload().getImages().get(0).getUrl().isEmpty()) {
                        ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.image, feedListItem.getNugget().getPayload().getImages().get(0).getUrl());
                    }
                } else {
                    ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.image, feedListItem.getNugget().getThumbnail());
                }

            } else if (feedListItem.getNugget().getPayload().getImages() != null && !feedListItem.getNugget().getPayload().getImages().isEmpty()) {
                if (feedListItem.getNugget().getPayload().getImages().get(0).getUrl() != null && !feedListItem.getNugget().getPayload().getImages().get(0).getUrl().isEmpty()) {
                    ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.image, feedListItem.getNugget().getPayload().getImages().get(0).getUrl());
                }

            } else if (feedListItem.getNugget().getMiniThumbnail() != null && !feedListItem.getNugget().getMiniThumbnail().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.image, feedListItem.getNugget().getMiniThumbnail());
            } else if (feedListItem.getAuthor().getAvatar() != null && !feedListItem.getAuthor().getAvatar().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.image, feedListItem.getAuthor().getAvatar());
            }
        } else {

            // Other types try thumbnail, miniThumbnail, first payload image URL, then author
            // avatar, and stop at the first present one. An empty images list falls through to the
            // avatar, but a first image with an empty URL does not.
            if (feedListItem.getNugget().getThumbnail() != null && !feedListItem.getNugget().getThumbnail().isEmpty()) {
                ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.image, feedListItem.getNugget().getThumbnail());
            } else if (feedListItem.getNugget().getMiniThumbnail() != null && !feedListItem.getNugget().getMiniThumbnail().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.image, feedListItem.getNugget().getMiniThumbnail());
            } else if (feedListItem.getNugget().getPayload().getImages() != null && !feedListItem.getNugget().getPayload().getImages().isEmpty()) {
                if (feedListItem.getNugget().getPayload().getImages().get(0).getUrl() != null && !feedListItem.getNugget().getPayload().getImages().get(0).getUrl().equals("")) {
                    ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.image, feedListItem.getNugget().getPayload().getImages().get(0).getUrl());
                }

            } else if (feedListItem.getAuthor().getAvatar() != null && !feedListItem.getAuthor().getAvatar().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.image, feedListItem.getAuthor().getAvatar());
            }
        }

        // Bookmark and like icons come from flags on the list item, while the save icon further
        // down comes from the locally stored ids.
        if (feedListItem.isBookmarked()) {
            myViewHolder.bookmarkIcon.setImageResource(R.drawable.bookmark_active);
        } else {
            myViewHolder.bookmarkIcon.setImageResource(R.drawable.bookmark_inactive);

        }

        if (feedListItem.isLiked()) {
            myViewHolder.likeIcon.setImageResource(R.drawable.like_active);
        } else {
            myViewHolder.likeIcon.setImageResource(R.drawable.like_inactive);
        }

        if (isSaved(feedListItem.getNugget().getKey())) {
            myViewHolder.savedIcon.setImageResource(R.drawable.save_active);
        } else {
            myViewHolder.savedIcon.setImageResource(R.drawable.save_inactive);
        }

        myViewHolder.titleText.setText(feedListItem.getNugget().getName());
        // Long titles are cut at the end with an ellipsis instead of wrapping.
        myViewHolder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        // The last name is added after a space only when it is non-null; otherwise only the first
        // name shows.
        myViewHolder.authorNameText.setText(feedListItem.getAuthor().getFirstName() + (feedListItem.getAuthor().getLastName() != null ? " " + feedListItem.getAuthor().getLastName() : ""));
        // Converts the creation time to relative text through TimeAgo, using the parent's context
        // for resources.
        myViewHolder.timestampText.setText(TimeAgo.getTimeAgo(parent.getContext(), feedListItem.getNugget().getCreatedAt()));
        // Likes and comments are rounded to whole numbers before display; bookmark and
        // offline-save counts are printed as they are.
        myViewHolder.likeCountText.setText(Long.toString(Math.round(feedListItem.getNugget().getLikes())));
        myViewHolder.bookmarkCountText.setText(String.valueOf(feedListItem.getNugget().getBookmarkCount()));
        myViewHolder.commentCountText.setText(Long.toString(Math.round(feedListItem.getNugget().getComments())));
        myViewHolder.downloadCountText.setText(String.valueOf(feedListItem.getNugget().getSavedOfflineCount()));
        // Resets everything some case of the switch changes, so a recycled row last bound to
        // another type starts from the layout defaults the holder captured. For example, a
        // tasklist row leaves a hidden image and a zero-width container.
        myViewHolder.blueTagGroup.setVisibility(View.GONE);
        myViewHolder.purpleTagGroup.setVisibility(View.GONE);
        myViewHolder.greenTagGroup.setVisibility(View.GONE);
        myViewHolder.yellowTagGroup.setVisibility(View.GONE);
        myViewHolder.tagLayout.setVisibility(View.GONE);
        myViewHolder.image.setVisibility(View.VISIBLE);
        myViewHolder.imageContainer.getLayoutParams().width = myViewHolder.imageContainerWidth;
        myViewHolder.authorNameText.setTextColor(myViewHolder.authorNameColors);
        myViewHolder.deadlineText.setText("");
        myViewHolder.deadlineIcon.setImageDrawable(myViewHolder.deadlineIconDrawable);
        // Matching here is case-sensitive, unlike the equalsIgnoreCase test used when picking the
        // image; unknown types only hide extraContainer and keep the reset defaults.
        switch (feedListItem.getNugget().getType()) {
            // Tag colours by type: video-only and youtube use green with the camera icon, quiz
            // yellow, audio-only and image-audio blue, image-text and text-only purple; tasklist
            // and playlist show no tags.
            case "video-only":
                myViewHolder.extraContainer.setVisibility(View.GONE);
                myViewHolder.saveLayout.setVisibility(View.VISIBLE);
                // Each tagged case clears all four tag groups and then fills only its own colour
                // group. A null or empty tag list skips this and leaves the tag layout hidden by
                // the reset.
                if (feedListItem.getNugget().getTags() != null) {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        myViewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        myViewHolder.tagLayout.setVisibility(View.VISIBLE);
                        myViewHolder.greenTagGroup.setVisibility(View.VISIBLE);
                        final List<String> nullTags = new ArrayList<>();
                        myViewHolder.blueTagGroup.setTags(nullTags);
                        myViewHolder.purpleTagGroup.setTags(nullTags);
                        myViewHolder.greenTagGroup.setTags(nullTags);
                        myViewHolder.yellowTagGroup.setTags(nullTags);
                        myViewHolder.greenTagGroup.setTags(feedListItem.getNugget().getTags());
                    }
                }
                // Read state changes only the card background here; the type icon is the same
                // either way.
                if (feedListItem.isRead()) {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_black);
                    myViewHolder.typeIcon.setImageResource(R.drawable.video_cam_green);
                } else {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_green);
                    myViewHolder.typeIcon.setImageResource(R.drawable.video_cam_green);
                }
                break;
            case "quiz":
                myViewHolder.extraContainer.setVisibility(View.GONE);
                // Quiz rows hide saveLayout, as youtube rows do.
                myViewHolder.saveLayout.setVisibility(View.GONE);
                if (feedListItem.getNugget().getTags() != null) {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        myViewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        myViewHolder.tagLayout.setVisibility(View.VISIBLE);
                        myViewHolder.yellowTagGroup.setVisibility(View.VISIBLE);
                        final List<String> nullTags = new ArrayList<>();
                        myViewHolder.blueTagGroup.setTags(nullTags);
                        myViewHolder.purpleTagGroup.setTags(nullTags);
                        myViewHolder.greenTagGroup.setTags(nullTags);
                        myViewHolder.yellowTagGroup.setTags(nullTags);
                        myViewHolder.yellowTagGroup.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_yellow_read);
                    myViewHolder.typeIcon.setImageResource(R.drawable.bar_chart_active);
                } else {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_yellow);
                    myViewHolder.typeIcon.setImageResource(R.drawable.bar_chart_active);
                }
                break;
            case "tasklist":
                // Task lists hide the image and give its container width 0 so the text takes the
                // row; the reset before the switch restores both for the next item bound to this
                // view.
                myViewHolder.image.setVisibility(View.GONE);
                myViewHolder.deadlineLayout.setBackgroundResource(R.drawable.deadline_background);
                myViewHolder.extraContainer.setVisibility(View.GONE);
                myViewHolder.imageContainer.getLayoutParams().width = 0;
                if (feedListItem.isRead()) {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_black);
                    myViewHolder.typeIcon.setImageResource(R.drawable.new_task_inactive);

                } else {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.task_view_card);
                    myViewHolder.typeIcon.setImageResource(R.drawable.new_task_active);

                }

                // A positive deadline is read as epoch milliseconds; zero or below means no
                // deadline, which gives black text and an empty deadline label.
                if (nugget.getDeadline() > 0) {

                    Date date = new Date(nugget.getDeadline());

                    Date currentDate = new Date();
                    // Formats as abbreviated month, day, 12-hour time and AM/PM marker, in the
                    // default locale and the default time zone.
                    DateFormat format = new SimpleDateFormat("MMM dd hh:mm aaa");
                    format.setTimeZone(TimeZone.getDefault());
                    String dateText = format.format(date);
                    // Milliseconds until the deadline; negative once the deadline has passed.
                    long difference = date.getTime() - currentDate.getTime();
                    // Overdue, due within the buffer (hours), or due later
                    if (difference < 0) {
                        // Overdue: a red card with white title and author text, which overrides
                        // the read and unread styling set earlier.
                        myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_red);
                        myViewHolder.authorNameText.setTextColor(Color.parseColor("#ffffff"));
                        myViewHolder.typeIcon.setImageResource(R.drawable.new_task_inactive);
                        myViewHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
                        myViewHolder.timestampText.setTextColor(getContext().getResources().getColor(R.color.colorOtherText));
                    } else if (difference <= (deadLineBuffer * 60 * 60000)) {
                        myViewHolder.titleText.setTextColor(Color.parseColor("#000000"));
                        myViewHolder.authorNameText.setTextColor(Color.parseColor("#000000"));
                        myViewHolder.timestampText.setTextColor(Color.parseColor("#000000"));
                        myViewHolder.typeIcon.setImageResource(R.drawable.new_task_inactive);
                        myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_deadline_yellow);
                    } else if (difference > (deadLineBuffer * 60 * 60000)) {
                        myViewHolder.authorNameText.setTextColor(Color.parseColor("#000000"));
                        myViewHolder.typeIcon.setImageResource(R.drawable.new_task_active);
                        myViewHolder.titleText.setTextColor(Color.parseColor("#000000"));
                        myViewHolder.timestampText.setTextColor(getContext().getResources().getColor(R.color.colorOtherText));
                    }

                    // Label and clock icon are set only for dated tasks; for other rows the reset
                    // before the switch clears the label and restores the layout's original icon.
                    myViewHolder.deadlineText.setText("" + dateText);
                    myViewHolder.deadlineText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));

                    myViewHolder.deadlineIcon.setImageResource(R.drawable.ic_access_time_black_24dp);

                } else {
                    myViewHolder.deadlineText.setText("");
                    myViewHolder.authorNameText.setTextColor(Color.parseColor("#000000"));
                    myViewHolder.titleText.setTextColor(Color.parseColor("#000000"));
                    myViewHolder.timestampText.setTextColor(getContext().getResources().getColor(R.color.colorOtherText));
                }
                break;
            case "audio-only":
                // Audio nuggets use the blue tag group and the microphone card, with a separate
                // background for read rows.
                myViewHolder.extraContainer.setVisibility(View.GONE);
                myViewHolder.saveLayout.setVisibility(View.VISIBLE);
                if (feedListItem.getNugget().getTags() != null) {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        myViewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        myViewHolder.tagLayout.setVisibility(View.VISIBLE);
                        myViewHolder.blueTagGroup.setVisibility(View.VISIBLE);
                        final List<String> nullTags = new ArrayList<>();
                        myViewHolder.blueTagGroup.setTags(nullTags);
                        myViewHolder.purpleTagGroup.setTags(nullTags);
                        myViewHolder.greenTagGroup.setTags(nullTags);
                        myViewHolder.yellowTagGroup.setTags(nullTags);
                        myViewHolder.blueTagGroup.setTags(feedListItem.getNugget().getTags());
                    }
                }
                if (feedListItem.isRead()) {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_mic_read);
                    myViewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                } else {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview);
                    myViewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                }
                break;
            case "playlist":
                // Playlists reuse the audio card style and microphone icon but fill no tag group,
                // so the tag layout stays hidden by the reset.
                myViewHolder.extraContainer.setVisibility(View.GONE);
                if (feedListItem.isRead()) {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_mic_read);
                    myViewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                } else {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview);
                    myViewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                }
                break;
            case "image-audio":

                // Image-audio rows are styled exactly like audio-only rows.
                myViewHolder.extraContainer.setVisibility(View.GONE);
                myViewHolder.saveLayout.setVisibility(View.VISIBLE);
                if (feedListItem.getNugget().getTags() != null) {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        myViewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        myViewHolder.tagLayout.setVisibility(View.VISIBLE);
                        myViewHolder.blueTagGroup.setVisibility(View.VISIBLE);
                        final List<String> nullTags = new ArrayList<>();
                        myViewHolder.blueTagGroup.setTags(nullTags);
                        myViewHolder.purpleTagGroup.setTags(nullTags);
                        myViewHolder.greenTagGroup.setTags(nullTags);
                        myViewHolder.yellowTagGroup.setTags(nullTags);
                        myViewHolder.blueTagGroup.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_mic_read);
                    myViewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                } else {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview);
                    myViewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                }
                break;
            case "image-text":
                myViewHolder.extraContainer.setVisibility(View.GONE);
                myViewHolder.saveLayout.setVisibility(View.VISIBLE);
                if (feedListItem.getNugget().getTags() != null) {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        myViewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        myViewHolder.tagLayout.setVisibility(View.VISIBLE);
                        myViewHolder.purpleTagGroup.setVisibility(View.VISIBLE);
                        final List<String> nullTags = new ArrayList<>();
                        myViewHolder.blueTagGroup.setTags(nullTags);
                        myViewHolder.purpleTagGroup.setTags(nullTags);
                        myViewHolder.greenTagGroup.setTags(nullTags);
                        myViewHolder.yellowTagGroup.setTags(nullTags);
                        myViewHolder.purpleTagGroup.setTags(feedListItem.getNugget().getTags());
                    }
                }
                // Read image-text rows set the grey title again, the same colour the read styling
                // before the switch gives.
                if (feedListItem.isRead()) {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_purple_read);
                    myViewHolder.typeIcon.setImageResource(R.drawable.text);
                    myViewHolder.titleText.setTextColor(Color.parseColor("#757575"));
                } else {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_purple);
                    myViewHolder.typeIcon.setImageResource(R.drawable.text);
                }
                break;
            case "text-only":
                // Text-only rows share the purple card and tag group of image-text rows.
                myViewHolder.extraContainer.setVisibility(View.GONE);
                myViewHolder.saveLayout.setVisibility(View.VISIBLE);
                if (feedListItem.getNugget().getTags() != null) {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        myViewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        myViewHolder.tagLayout.setVisibility(View.VISIBLE);
                        myViewHolder.purpleTagGroup.setVisibility(View.VISIBLE);
                        final List<String> nullTags = new ArrayList<>();
                        myViewHolder.blueTagGroup.setTags(nullTags);
                        myViewHolder.purpleTagGroup.setTags(nullTags);
                        myViewHolder.greenTagGroup.setTags(nullTags);
                        myViewHolder.yellowTagGroup.setTags(nullTags);
                        myViewHolder.purpleTagGroup.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_purple_read);
                    myViewHolder.typeIcon.setImageResource(R.drawable.text);
                } else {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_purple);
                    myViewHolder.typeIcon.setImageResource(R.drawable.text);
                }
                break;

            case "youtube":
                myViewHolder.extraContainer.setVisibility(View.GONE);
                // YouTube rows use the green video styling but hide saveLayout.
                myViewHolder.saveLayout.setVisibility(View.GONE);
                if (feedListItem.getNugget().getTags() != null) {
                    if (feedListItem.getNugget().getTags().size() == 0) {
                        myViewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        myViewHolder.tagLayout.setVisibility(View.VISIBLE);
                        final List<String> nullTags = new ArrayList<>();
                        myViewHolder.blueTagGroup.setTags(nullTags);
                        myViewHolder.purpleTagGroup.setTags(nullTags);
                        myViewHolder.greenTagGroup.setTags(nullTags);
                        myViewHolder.yellowTagGroup.setTags(nullTags);
                        myViewHolder.greenTagGroup.setVisibility(View.VISIBLE);
                        myViewHolder.greenTagGroup.setTags(feedListItem.getNugget().getTags());
                    }
                }

                if (feedListItem.isRead()) {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_black);
                    myViewHolder.typeIcon.setImageResource(R.drawable.video_cam_green);
                } else {
                    myViewHolder.typeContainer.setBackgroundResource(R.drawable.cardview_green);
                    myViewHolder.typeIcon.setImageResource(R.drawable.video_cam_green);
                }

                break;
            default:
                myViewHolder.extraContainer.setVisibility(View.GONE);
                break;
        }


        // Runs after the switch, so whenever the SDK instance reports that offline saving is
        // allowed, saveLayout is hidden whatever the type set.
        if(KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {

            myViewHolder.saveLayout.setVisibility(View.GONE);
        }

        // The comment section is hidden on every feed row.
        myViewHolder.commentView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Sets the due-soon window in hours. It takes effect on the next bind, since this setter does
     * not call notifyDataSetChanged.
     */
    public void setDeadLineBuffer(int deadLineBuffer) {
        this.deadLineBuffer = deadLineBuffer;
    }

    /**
     * Caches the child views of one inflated row, plus the layout defaults that getView changes
     * for some types, so each bind can restore them without looking the views up again.
     */
    private class MyViewHolder {
        LinearLayout extraContainer;
        LinearLayout saveLayout;
        TextView titleText;
        TextView authorNameText;
        SimpleDraweeView image;
        ImageView likeIcon;
        ImageView bookmarkIcon;
        ImageView savedIcon;
        ImageView typeIcon;
        TextView timestampText;
        TextView likeCountText;
        TextView commentCountText;
        TextView bookmarkCountText;
        TextView downloadCountText;
        TextView seenIndicatorText;
        TextView deadlineText;
        LinearLayout commentView;
        TagGroup greenTagGroup;
        TagGroup yellowTagGroup;
        TagGroup blueTagGroup;
        TagGroup purpleTagGroup;
        ImageView deadlineIcon;
        LinearLayout deadlineLayout;
        RelativeLayout imageContainer;
        RelativeLayout typeContainer;
        LinearLayout tagLayout;
        /**
         * Width of imageContainer from the layout, written back on each bind after a tasklist row
         * sets it to 0.
         */
        int imageContainerWidth;
        /**
         * Author text colours from the layout, written back on each bind after deadline styling
         * replaces them.
         */
        ColorStateList authorNameColors;
        /**
         * Deadline icon from the layout, put back on each bind after a dated task sets the clock
         * icon.
         */
        Drawable deadlineIconDrawable;

        public MyViewHolder(View view) {
            typeContainer = (RelativeLayout) view.findViewById(R.id.typeContainer);
            tagLayout = (LinearLayout) view.findViewById(R.id.llTagLayout);
            extraContainer = (LinearLayout) view.findViewById(R.id.container4);
            saveLayout = (LinearLayout) view.findViewById(R.id.rlSaveLayout);
            commentView = (LinearLayout) view.findViewById(R.id.commentView);
            greenTagGroup = (TagGroup) view.findViewById(R.id.tgGreen);
            yellowTagGroup = (TagGroup) view.findViewById(R.id.tgYellow);
            blueTagGroup = (TagGroup) view.findViewById(R.id.tgBlue);
            purpleTagGroup = (TagGroup) view.findViewById(R.id.tgPurple);
            titleText = (TextView) view.findViewById(R.id.nuggetTitle);
            authorNameText = (TextView) view.findViewById(R.id.authorName);
            image = (SimpleDraweeView) view.findViewById(R.id.imageView);
            likeIcon = (ImageView) view.findViewById(R.id.IconFeedLike);
            bookmarkIcon = (ImageView) view.findViewById(R.id.IconFeedBookmark);
            savedIcon = (ImageView) view.findViewById(R.id.IconFeedSaved);
            typeIcon = (ImageView) view.findViewById(R.id.ivTypeIcon);
            timestampText = (TextView) view.findViewById(R.id.timestamp);
            likeCountText = (TextView) view.findViewById(R.id.likeCount);
            commentCountText = (TextView) view.findViewById(R.id.tvCommentCount);
            bookmarkCountText = (TextView) view.findViewById(R.id.tvBookmarkCount);
            downloadCountText = (TextView) view.findViewById(R.id.tvDownloadCount);
            seenIndicatorText = (TextView) view.findViewById(R.id.seenIndicator);
            deadlineText = (TextView) view.findViewById(R.id.deadLineTv);
            deadlineIcon = (ImageView) view.findViewById(R.id.deadlineImage);
            deadlineLayout = (LinearLayout) view.findViewById(R.id.deadLineLayout);
            imageContainer = (RelativeLayout) view.findViewById(R.id.ImgContainer);
            // Captured right after inflation, before any bind changes the views, so these hold the
            // values from the layout XML.
            imageContainerWidth = imageContainer.getLayoutParams().width;
            authorNameColors = authorNameText.getTextColors();
            deadlineIconDrawable = deadlineIcon.getDrawable();


        }
    }

    /**
     * Replaces the shown and unfiltered lists with the same reference, which drops any active
     * search result, and reloads the stored ids. It does not call notifyDataSetChanged, so rows
     * change only once that is called.
     */
    public void setFeedListItems(List<FeedListItem> volatileFeed) {
        this.volatileFeed = volatileFeed;
        this.originalVolatileFeed = volatileFeed;
        savedIds = dbHelper.getNuggetIds();
    }

    /**
     * Asks Helper asynchronously whether this nugget's reception was already recorded, and records
     * it only when the task result is false. The continuation returns null because nothing reads
     * its value.
     */
    private void writeRecordReceptionEvent(final Context context,final Nugget nugget) {
            Helper.isFeedReceived(context, nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(@NonNull Task<Boolean> task) throws Exception {
                    if (!task.getResult()) {
                        Helper.recordReceptionEventForFeed(context, nugget);
                    }
                    return null;
                }
            });

        }

}
