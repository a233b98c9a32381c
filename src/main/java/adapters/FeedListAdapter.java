/*
 * Turns a list of FeedListItem objects into feed rows inflated from feed_list_item, styling each
 * row by nugget type, read state, like, bookmark and saved state, and task deadline. The
 * constructor keeps the passed list as both the shown list and the filter source, loads the saved
 * nugget ids from DBHelper once, and reads the deadline window in hours. getCount and getItem read
 * the shown list, which the filter from getFilter replaces with the matching items before asking
 * the list to redraw. Each getView call also starts an asynchronous reception check for its
 * nugget, and it reuses recycled rows through a cached ViewHolder.
 */
package adapters;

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

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.gujun.android.taggroup.TagGroup;

/**
 * Overrides getCount and getItem so that rows come from the items field rather than from the list
 * handed to the ArrayAdapter constructor; after filtering, the two can differ.
 */
public class FeedListAdapter extends ArrayAdapter<FeedListItem> implements Filterable {

    /**
     * List currently shown, read by getCount, getItem and getView. It starts as the constructor's
     * list and is replaced by each filter result, so it may be a new list holding only the
     * matches.
     */
    private List<FeedListItem> items;
    /**
     * Source that every filter pass searches. It is the same list object the constructor received
     * and is never reassigned, so clearing the query brings back all rows.
     */
    private List<FeedListItem> originalItems;
    /**
     * Keys of the nuggets that DBHelper reports as saved, read once in the constructor.
     * isNuggetSaved scans it with equals, so rows reflect only the saves known when the adapter
     * was built.
     */
    private List nuggetIds = new ArrayList();
    private DBHelper dbHelper;
    /**
     * Hours before a task deadline in which a tasklist row turns yellow; getView converts it to
     * milliseconds.
     */
    private int deadlineHours;

    // View lookup cache
    private class ViewHolder {
        RelativeLayout typeContainer;
        LinearLayout tagLayout;
        TagGroup blueTags;
        TagGroup yellowTags;
        TagGroup greenTags;
        TagGroup purpleTags;
        SimpleDraweeView thumbnail;
        ImageView typeIcon;
        ImageView saveIcon;
        TextView titleText;
        TextView authorName;
        TextView timestampText;
        ImageView likeIcon;
        ImageView bookmarkIcon;
        TextView likeCountText;
        TextView commentCountText;
        TextView bookmarkCountText;
        TextView downloadCountText;
        LinearLayout commentView;
        LinearLayout saveLayout;
        LinearLayout extraContainer;
        TextView seenIndicator;
        TextView deadlineText;
        ImageView deadlineIcon;
        LinearLayout deadlineLayout;
        RelativeLayout imageContainer;
        /**
         * Width that the inflated layout gave the image container, kept so that getView can
         * restore it after a tasklist row set it to zero and the view is recycled for another
         * type.
         */
        int imageContainerWidth;
        /**
         * Author name colors from the inflated layout. getView puts them back on every bind
         * because tasklist deadline styling overwrites them with white or black.
         */
        ColorStateList authorNameColors;
        /**
         * Deadline icon that the layout starts with, restored on every bind because tasklist rows
         * with a deadline replace it with a clock icon.
         */
        Drawable deadlineIconDrawable;

        /**
         * Looks up every child view once per inflated row. It must run on a freshly inflated
         * layout, because the width, colors and drawable it captures become the defaults that
         * getView resets to; capturing them from an already styled row would carry one item's
         * styling into others.
         */
        public ViewHolder(View view) {
            typeContainer = (RelativeLayout) view.findViewById(AppResources.id.typeContainer);
            tagLayout = (LinearLayout) view.findViewById(AppResources.id.llTagLayout);
            extraContainer = (LinearLayout) view.findViewById(AppResources.id.container4);
            saveLayout = (LinearLayout) view.findViewById(AppResources.id.rlSaveLayout);
            commentView = (LinearLayout) view.findViewById(AppResources.id.commentView);
            greenTags = (TagGroup) view.findViewById(AppResources.id.tgGreen);
            yellowTags = (TagGroup) view.findViewById(AppResources.id.tgYellow);
            blueTags = (TagGroup) view.findViewById(AppResources.id.tgBlue);
            purpleTags = (TagGroup) view.findViewById(AppResources.id.tgPurple);
            titleText = (TextView) view.findViewById(AppResources.id.nuggetTitle);
            authorName = (TextView) view.findViewById(AppResources.id.authorName);
            thumbnail = (SimpleDraweeView) view.findViewById(AppResources.id.imageView);
            likeIcon = (ImageView) view.findViewById(AppResources.id.IconFeedLike);
            bookmarkIcon = (ImageView) view.findViewById(AppResources.id.IconFeedBookmark);
            saveIcon = (ImageView) view.findViewById(AppResources.id.IconFeedSaved);
            typeIcon = (ImageView) view.findViewById(AppResources.id.ivTypeIcon);
            timestampText = (TextView) view.findViewById(AppResources.id.timestamp);
            likeCountText = (TextView) view.findViewById(AppResources.id.likeCount);
            commentCountText = (TextView) view.findViewById(AppResources.id.tvCommentCount);
            bookmarkCountText = (TextView) view.findViewById(AppResources.id.tvBookmarkCount);
            downloadCountText = (TextView) view.findViewById(AppResources.id.tvDownloadCount);
            seenIndicator = (TextView) view.findViewById(AppResources.id.seenIndicator);
            deadlineText = (TextView) view.findViewById(AppResources.id.deadLineTv);
            deadlineIcon = (ImageView) view.findViewById(AppResources.id.deadlineImage);
            deadlineLayout = (LinearLayout) view.findViewById(AppResources.id.deadLineLayout);
            imageContainer = (RelativeLayout) view.findViewById(AppResources.id.ImgContainer);
            imageContainerWidth = imageContainer.getLayoutParams().width;
            authorNameColors = authorName.getTextColors();
            deadlineIconDrawable = deadlineIcon.getDrawable();
        }
    }

    /**
     * The same list reference goes to the superclass, to items and to originalItems, so outside
     * changes to that list show in the unfiltered view until a filter result replaces items.
     */
    public FeedListAdapter(Context context, int resourceId, List<FeedListItem> items) {
        super(context, resourceId, items);
        this.items = items;

        this.originalItems = items;

        dbHelper = new DBHelper(context);
        nuggetIds = dbHelper.getNuggetIds();
        // In hours, read as the task feed reads it: the saved preference, or 6.
        deadlineHours = SharePrefUtils.getLong(context, "Knownuggets", "task_deadline_buffer", 6L).intValue();
    }

    @Override
    public int getCount() {
        // Counts the filtered list, not the superclass list, so an empty filter result gives zero
        // rows.
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call. It keeps no state of its own and reads and writes
        // the adapter's fields.
        Filter filter = new Filter() {
            // Runs the search. For each source item it builds one string from the nugget name,
            // notes, the author's first and last name and the space-prefixed tags, then keeps the
            // item when the lowercased query occurs anywhere in that string. Example: the query
            // "Java" matches an item whose tags are ["java", "spring"], because the tag part is "
            // java spring" and both sides are lowercased.
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                FilterResults results = new FilterResults();  //Holds the results of a filtering operation in values

                // A null or zero-length query hands back originalItems itself, not a copy, so the
                // shown list becomes the full source again.
                if(query == null || query.length() == 0)
                {
                    // No query: return the full, unfiltered list
                    results.values = originalItems;
                    results.count = originalItems.size();
                } else {
                    ArrayList<FeedListItem> filteredList = new ArrayList<>();

                    for (FeedListItem item : originalItems) {
                        // The parts are joined with single spaces, so a query that spans two
                        // fields, such as a first and a last name, can still match.
                        String searchString = item.getNugget().getName() + " " + item.getNugget().getNotes() + " " + item.getAuthor().getFirstName() + " " + item.getAuthor().getLastName();

                        // joinTags returns an empty string for a null or empty tag list, and
                        // otherwise the tags each led by a space, so the tags join the search text
                        // with a separator.
                        String tagsString = joinTags(item.getNugget().getTags()).isEmpty() ? "" : joinTags(item.getNugget().getTags());

                        searchString += tagsString;

                        // Both sides are lowercased, so matching ignores case, and any substring
                        // counts, including one in the middle of a word.
                        if(searchString.toLowerCase(Locale.getDefault()).contains(query.toString().toLowerCase())) {
                            filteredList.add(item);
                        }
                    }

                    // Set the Filtered result to return
                    results.values = filteredList;
                    results.count = filteredList.size();
                }

                return results;
            }

            // Swaps the shown list for the filter result and redraws. Both branches do the same,
            // so an empty result simply shows no rows; originalItems itself is never changed.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {

                if (filterResults.count == 0) {
                    items = (ArrayList<FeedListItem>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    items = (ArrayList<FeedListItem>) filterResults.values;
                    notifyDataSetChanged();
                }

            }
        };
        return filter;
    }

    /**
     * Asks Helper whether this nugget's feed reception was already recorded and, once that task
     * finishes, records it only when the answer is false. getView calls this on every bind, so
     * scrolling a row back into view repeats the check, and that check is what keeps the event
     * from being recorded twice. The returned task is neither kept nor waited on.
     */
    private void recordFeedReception(final Context context, final Nugget nugget) {
        Helper.isFeedReceived(context, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                Boolean received = task.getResult();
                if(!received) {
                    Helper.recordReceptionEventForFeed(context, nugget);
                }
                return null;
            }
        });
    }

    @Override
    public FeedListItem getItem(int position) {
        // Indexes the filtered list, so position must be below getCount.
        return items.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row in a fixed order: reception check, view reuse, read-state fonts, image, like,
     * bookmark and save icons, texts and counts, a reset of the state that type-specific code
     * changes, the per-type styling switch, and then the global save and comment visibility rules.
     * The reset must stay before the switch, because recycled rows arrive with whatever the
     * previous item's type left on them.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FeedListItem item = getItem(position);
        final Nugget nugget = item.getNugget();

        // Started before the view is bound and not awaited, so binding never waits on it.
        recordFeedReception(parent.getContext(), nugget);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        // A null convertView means no row can be recycled, so a new one is inflated and its
        // ViewHolder is stored as its tag. The cast in the other branch relies on every row having
        // been created here.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.feed_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Read items get a grey title and a light timestamp; unread ones get a black bold title.
        if (item.isRead()) {
            viewHolder.authorName.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
            viewHolder.titleText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
            viewHolder.titleText.setTextColor(Color.parseColor("#757575"));
            viewHolder.timestampText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_LIGHT));
            viewHolder.timestampText.setTextColor(parent.getContext().getResources().getColor(AppResources.color.colorOtherText));
        } else {
            viewHolder.authorName.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
            viewHolder.titleText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
            viewHolder.titleText.setTextColor(Color.parseColor("#000000"));
            // Called after the regular font is set, so the bold style is what the title ends with
            // for unread items.
            viewHolder.titleText.setTypeface(null, Typeface.BOLD);
            viewHolder.timestampText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
        }

        // This checks the nugget type. Image choice for a matching type: thumbnail,
        // unless it equals the mini thumbnail ignoring case, in which case the first payload
        // image; then the first payload image; then the mini thumbnail; then the author's avatar.
        if (item.getNugget().getType().equalsIgnoreCase("image-text")) {
            // Image-text nuggets prefer their thumbnail, but when it matches the mini thumbnail
            // ignoring case, the first payload image is used instead, and nothing is loaded if
            // that image has no URL.
            if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().isEmpty()) {
                if (item.getNugget().getThumbnail().equalsIgnoreCase(item.getNugget().getMiniThumbnail())) {
                    if (item.getNugget().getPayload().getImages() != null && !item.getNugget().getPayload().getImages().isEmpty() && item.getNugget().getPayload().getImages().get(0).getUrl() != null && !item.getNugget().getPayload().getImages().get(0).getUrl().isEmpty()) {
                        ImageLoaderUtils.setProgressiveFeedImage(viewHolder.thumbnail, item.getNugget().getPayload().getImages().get(0).getUrl());
                    }
                } else {
                    ImageLoaderUtils.setProgressiveFeedImage(viewHolder.thumbnail, item.getNugget().getThumbnail());
                }
            } else if (item.getNugget().getPayload().getImages() != null && !item.getNugget().getPayload().getImages().isEmpty()) {
                // Reached only when the thumbnail is null or empty. A first image without a URL
                // leaves the image view unchanged and skips the mini thumbnail and the avatar.
                if (item.getNugget().getPayload().getImages().get(0).getUrl() != null && !item.getNugget().getPayload().getImages().get(0).getUrl().isEmpty()) {
                    ImageLoaderUtils.setProgressiveFeedImage(viewHolder.thumbnail, item.getNugget().getPayload().getImages().get(0).getUrl());
                }
            } else if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(viewHolder.thumbnail, item.getNugget().getMiniThumbnail());
            } else if (item.getAuthor().getAvatar() != null && !item.getAuthor().getAvatar().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(viewHolder.thumbnail, item.getAuthor().getAvatar());
            }
        } else {
            // Other types use a different order (thumbnail, mini thumbnail, first payload image,
            // then avatar), and the first non-empty one wins. Example: a video nugget with an
            // empty thumbnail and a mini thumbnail loads the mini thumbnail even when payload
            // images exist.
            if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().isEmpty()) {
                ImageLoaderUtils.setProgressiveFeedImage(viewHolder.thumbnail, item.getNugget().getThumbnail());
            } else if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(viewHolder.thumbnail, item.getNugget().getMiniThumbnail());
            } else if (item.getNugget().getPayload().getImages() != null && !item.getNugget().getPayload().getImages().isEmpty()) {
                // As above, a first payload image without a URL ends the chain, so the avatar is
                // not tried.
                if (item.getNugget().getPayload().getImages().get(0).getUrl() != null && !item.getNugget().getPayload().getImages().get(0).getUrl().equals("")) {
                    ImageLoaderUtils.setProgressiveFeedImage(viewHolder.thumbnail, item.getNugget().getPayload().getImages().get(0).getUrl());
                }
            } else if (item.getAuthor().getAvatar() != null && !item.getAuthor().getAvatar().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(viewHolder.thumbnail, item.getAuthor().getAvatar());
            }
        }

        if (item.isBookmarked()) {
            viewHolder.bookmarkIcon.setImageResource(AppResources.drawable.bookmark_active);
        } else {
            viewHolder.bookmarkIcon.setImageResource(AppResources.drawable.bookmark_inactive);
        }

        if (item.isLiked()) {
            viewHolder.likeIcon.setImageResource(AppResources.drawable.like_active);
        } else {
            viewHolder.likeIcon.setImageResource(AppResources.drawable.like_inactive);
        }

        // Save state comes from the id snapshot taken in the constructor, not from the item.
        if (isNuggetSaved(item.getNugget().getKey())) {
            viewHolder.saveIcon.setImageResource(AppResources.drawable.save_active);
        } else {
            viewHolder.saveIcon.setImageResource(AppResources.drawable.save_inactive);
        }

        viewHolder.titleText.setText(item.getNugget().getName());
        viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.END);

        // A null last name is left out together with its space; the first name is used as is.
        viewHolder.authorName.setText(item.getAuthor().getFirstName() + (item.getAuthor().getLastName() != null ? " " + item.getAuthor().getLastName() : ""));
        viewHolder.timestampText.setText(TimeAgo.getTimeAgo(parent.getContext(), item.getNugget().getCreatedAt()));
        // Likes and comments are rounded to the nearest whole number before display, so 12.5 shows
        // as 13, while the bookmark and offline-save counts are printed as they are.
        viewHolder.likeCountText.setText(Long.toString(Math.round(item.getNugget().getLikes())));
        viewHolder.bookmarkCountText.setText(String.valueOf(item.getNugget().getBookmarkCount()));
        viewHolder.commentCountText.setText(Long.toString(Math.round(item.getNugget().getComments())));
        viewHolder.downloadCountText.setText(String.valueOf(item.getNugget().getSavedOfflineCount()));

        // Resets everything the switch below may change. All tag groups and the tag row are
        // hidden, and the thumbnail, image width, author colors, deadline text and icon go back to
        // the values captured by ViewHolder. Without this, a recycled tasklist row would hide the
        // next item's image.
        viewHolder.greenTags.setVisibility(View.GONE);
        viewHolder.yellowTags.setVisibility(View.GONE);
        viewHolder.blueTags.setVisibility(View.GONE);
        viewHolder.purpleTags.setVisibility(View.GONE);
        viewHolder.tagLayout.setVisibility(View.GONE);
        viewHolder.thumbnail.setVisibility(View.VISIBLE);
        viewHolder.imageContainer.getLayoutParams().width = viewHolder.imageContainerWidth;
        viewHolder.authorName.setTextColor(viewHolder.authorNameColors);
        viewHolder.deadlineText.setText("");
        viewHolder.deadlineIcon.setImageDrawable(viewHolder.deadlineIconDrawable);

        // Type strings are matched exactly and case-sensitively here, while the image choice above
        // compared image-text ignoring case. Each tagged type clears all four tag groups before
        // filling the one for its color, so the visible group holds only this nugget's tags:
        // purple for text-only and image-text, green for video-only and youtube, yellow for quiz,
        // blue for audio-only and image-audio.
        switch (item.getNugget().getType()) {
            case "text-only":
                viewHolder.extraContainer.setVisibility(View.GONE);
                viewHolder.saveLayout.setVisibility(View.VISIBLE);

                // A null tag list leaves the tag row hidden as the reset set it, the same as an
                // empty one.
                if (item.getNugget().getTags() != null) {
                    if (item.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        viewHolder.purpleTags.setVisibility(View.VISIBLE);
                        ArrayList<String> emptyList = new ArrayList<>();
                        viewHolder.blueTags.setTags(emptyList);
                        viewHolder.purpleTags.setTags(emptyList);
                        viewHolder.greenTags.setTags(emptyList);
                        viewHolder.yellowTags.setTags(emptyList);
                        viewHolder.purpleTags.setTags(item.getNugget().getTags());
                    }
                }

                if (item.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_purple_read);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.text);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_purple);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.text);
                }
                break;
            case "tasklist":
                // Task lists hide the thumbnail and collapse the image container to zero width.
                // Both are set back before the switch for other types.
                viewHolder.thumbnail.setVisibility(View.GONE);
                // Task rows show no image: the thumbnail is hidden and the container width is set
                // to zero, and the reset undoes both for the next bind. Tags are not shown for
                // this type.
                viewHolder.deadlineLayout.setBackgroundResource(AppResources.drawable.deadline_background);
                viewHolder.extraContainer.setVisibility(View.GONE);
                viewHolder.imageContainer.getLayoutParams().width = 0;

                if (item.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_black);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.new_task_inactive);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.task_view_card);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.new_task_active);
                }

                // A deadline of zero or less means there is none. A positive one is read as
                // milliseconds since the epoch, compared with the current time, and shown in the
                // default time zone as abbreviated month, day, 12-hour time and AM/PM marker.
                if (nugget.getDeadline() > 0) {
                    Date date = new Date(nugget.getDeadline());

                    Date currentDate = new Date();

                    DateFormat df = new SimpleDateFormat("MMM dd hh:mm aaa");
                    df.setTimeZone(TimeZone.getDefault());
                    String deadline = df.format(date);

                    // Negative remaining time means the deadline has passed, giving a red card
                    // with a white title and author.
                    if ((date.getTime() - currentDate.getTime()) < 0) {
                        viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_red);
                        viewHolder.authorName.setTextColor(Color.parseColor("#ffffff"));
                        viewHolder.typeIcon.setImageResource(AppResources.drawable.new_task_inactive);
                        viewHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
                        viewHolder.timestampText.setTextColor(getContext().getResources().getColor(AppResources.color.colorOtherText));
                    } else if ((date.getTime() - currentDate.getTime()) <= (deadlineHours * 60 * 60 * 1000)) {
                        viewHolder.titleText.setTextColor(Color.parseColor("#000000"));
                        viewHolder.authorName.setTextColor(Color.parseColor("#000000"));
                        viewHolder.timestampText.setTextColor(Color.parseColor("#000000"));
                        viewHolder.typeIcon.setImageResource(AppResources.drawable.new_task_inactive);
                        viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_deadline_yellow);
                    } else if ((date.getTime() - currentDate.getTime()) > (deadlineHours * 60 * 60 * 1000)) {
                        viewHolder.authorName.setTextColor(Color.parseColor("#000000"));
                        viewHolder.typeIcon.setImageResource(AppResources.drawable.new_task_active);
                        viewHolder.titleText.setTextColor(Color.parseColor("#000000"));
                        viewHolder.timestampText.setTextColor(getContext().getResources().getColor(AppResources.color.colorOtherText));
                    }
                    // The text and clock icon are set for every positive deadline, whatever its
                    // color.
                    viewHolder.deadlineText.setText("" + deadline);
                    viewHolder.deadlineText.setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
                    viewHolder.deadlineIcon.setImageResource(AppResources.drawable.ic_access_time_black_24dp);

                } else {
                    // Without a deadline, the row keeps the card chosen from the read state above,
                    // with a black title and author.
                    viewHolder.deadlineText.setText("");
                    viewHolder.authorName.setTextColor(Color.parseColor("#000000"));
                    viewHolder.titleText.setTextColor(Color.parseColor("#000000"));
                    viewHolder.timestampText.setTextColor(getContext().getResources().getColor(AppResources.color.colorOtherText));
                }
                break;
            case "video-only":
                viewHolder.extraContainer.setVisibility(View.GONE);
                viewHolder.saveLayout.setVisibility(View.VISIBLE);
                if (item.getNugget().getTags() != null) {
                    if (item.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        viewHolder.greenTags.setVisibility(View.VISIBLE);
                        ArrayList<String> emptyList = new ArrayList<>();
                        viewHolder.blueTags.setTags(emptyList);
                        viewHolder.purpleTags.setTags(emptyList);
                        viewHolder.greenTags.setTags(emptyList);
                        viewHolder.yellowTags.setTags(emptyList);
                        viewHolder.greenTags.setTags(item.getNugget().getTags());
                    }
                }
                if (item.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_black);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.video_cam_green);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_green);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.video_cam_green);
                }
                break;
            // YouTube and quiz rows hide the save layout, unlike the other tagged types.
            case "youtube":
                viewHolder.extraContainer.setVisibility(View.GONE);
                viewHolder.saveLayout.setVisibility(View.GONE);
                if (item.getNugget().getTags() != null) {
                    if (item.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        ArrayList<String> emptyList = new ArrayList<>();
                        viewHolder.blueTags.setTags(emptyList);
                        viewHolder.purpleTags.setTags(emptyList);
                        viewHolder.greenTags.setTags(emptyList);
                        viewHolder.yellowTags.setTags(emptyList);
                        viewHolder.greenTags.setVisibility(View.VISIBLE);
                        viewHolder.greenTags.setTags(item.getNugget().getTags());
                    }
                }
                if (item.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_black);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.video_cam_green);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_green);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.video_cam_green);
                }
                break;
            case "quiz":
                viewHolder.extraContainer.setVisibility(View.GONE);
                viewHolder.saveLayout.setVisibility(View.GONE);
                if (item.getNugget().getTags() != null) {
                    if (item.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        viewHolder.yellowTags.setVisibility(View.VISIBLE);
                        ArrayList<String> emptyList = new ArrayList<>();
                        viewHolder.blueTags.setTags(emptyList);
                        viewHolder.purpleTags.setTags(emptyList);
                        viewHolder.greenTags.setTags(emptyList);
                        viewHolder.yellowTags.setTags(emptyList);
                        viewHolder.yellowTags.setTags(item.getNugget().getTags());
                    }
                }
                if (item.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_yellow_read);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.bar_chart_active);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_yellow);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.bar_chart_active);
                }
                break;
            // Unlike text-only, a read image-text row also sets the title to grey here, repeating
            // the read styling above.
            case "image-text":
                viewHolder.extraContainer.setVisibility(View.GONE);
                viewHolder.saveLayout.setVisibility(View.VISIBLE);
                if (item.getNugget().getTags() != null) {
                    if (item.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        viewHolder.purpleTags.setVisibility(View.VISIBLE);
                        ArrayList<String> emptyList = new ArrayList<>();
                        viewHolder.blueTags.setTags(emptyList);
                        viewHolder.purpleTags.setTags(emptyList);
                        viewHolder.greenTags.setTags(emptyList);
                        viewHolder.yellowTags.setTags(emptyList);
                        viewHolder.purpleTags.setTags(item.getNugget().getTags());
                    }
                }
                if (item.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_purple_read);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.text);
                    viewHolder.titleText.setTextColor(Color.parseColor("#757575"));
                } else {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_purple);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.text);
                }
                break;
            case "audio-only":
                viewHolder.extraContainer.setVisibility(View.GONE);
                viewHolder.saveLayout.setVisibility(View.VISIBLE);
                if (item.getNugget().getTags() != null) {
                    if (item.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        viewHolder.blueTags.setVisibility(View.VISIBLE);
                        ArrayList<String> emptyList = new ArrayList<>();
                        viewHolder.blueTags.setTags(emptyList);
                        viewHolder.purpleTags.setTags(emptyList);
                        viewHolder.greenTags.setTags(emptyList);
                        viewHolder.yellowTags.setTags(emptyList);
                        viewHolder.blueTags.setTags(item.getNugget().getTags());
                    }
                }
                if (item.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_mic_read);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.mic_blue);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.mic_blue);
                }
                break;
            case "image-audio":
                viewHolder.extraContainer.setVisibility(View.GONE);
                viewHolder.saveLayout.setVisibility(View.VISIBLE);
                if (item.getNugget().getTags() != null) {
                    if (item.getNugget().getTags().size() == 0) {
                        viewHolder.tagLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        viewHolder.blueTags.setVisibility(View.VISIBLE);
                        ArrayList<String> emptyList = new ArrayList<>();
                        viewHolder.blueTags.setTags(emptyList);
                        viewHolder.purpleTags.setTags(emptyList);
                        viewHolder.greenTags.setTags(emptyList);
                        viewHolder.yellowTags.setTags(emptyList);
                        viewHolder.blueTags.setTags(item.getNugget().getTags());
                    }
                }
                if (item.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_mic_read);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.mic_blue);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.mic_blue);
                }
                break;
            // Playlists use the audio card and icon, but they leave the tags hidden and do not
            // change the save layout's visibility.
            case "playlist":
                viewHolder.extraContainer.setVisibility(View.GONE);
                if (item.isRead()) {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview_mic_read);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.mic_blue);
                } else {
                    viewHolder.typeContainer.setBackgroundResource(AppResources.drawable.cardview);
                    viewHolder.typeIcon.setImageResource(AppResources.drawable.mic_blue);
                }
                break;
            // Unknown types only hide the extra container. Tags stay hidden from the reset, and
            // the card background and type icon are not set.
            default:
                viewHolder.extraContainer.setVisibility(View.GONE);
                break;
        }

        // Runs after the switch, so when the SDK reports offline saving as allowed, the save
        // layout is hidden whatever the type chose.
        if (KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
            viewHolder.saveLayout.setVisibility(View.GONE);
        }

        // The comment count view is always hidden
        viewHolder.commentView.setVisibility(View.GONE);

        // Return the completed view to render on screen
        return convertView;

    }

    /**
     * Concatenates the tags with a space before each one, using each element's toString, so ["a",
     * "b"] gives " a b". A null or empty list gives an empty string, which the filter treats as no
     * tags.
     */
    private String joinTags(List tags) {
        String tagString = "";

        if (tags != null && !tags.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Object tag : tags) {
                builder.append(" ");
                builder.append(tag);
            }
            tagString = builder.toString();
        }

        return tagString;
    }

    /**
     * Linear scan comparing each stored id with the key using equals. It runs for every row bound,
     * so its cost grows with the number of saved nuggets.
     */
    private boolean isNuggetSaved(String key) {
        for (Object id : nuggetIds) {
            if (id.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
