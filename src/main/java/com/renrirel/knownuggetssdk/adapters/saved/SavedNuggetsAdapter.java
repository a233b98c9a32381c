/*
 * Turns a list of saved feed items into styled card rows for a list view and lets the rows be
 * narrowed by a text query. The constructor and setFeedListItems store one list as both the shown
 * list and the base list that filtering starts from, and load saved nugget ids from DBHelper. The
 * Filter builds a sub list from the base list on each query, and publishResults swaps it in as the
 * shown list, which getCount, getItem and getView then read. getView reuses row views through
 * MyViewHolder, picks an image source, then sets colours, icons, tags and deadline text by nugget
 * type, with task lists coloured by comparing the deadline against deadLineBuffer hours.
 */
package com.renrirel.knownuggetssdk.adapters.saved;

import android.content.Context;
import android.graphics.Color;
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
import androidx.cardview.widget.CardView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.gujun.android.taggroup.TagGroup;

/**
 * Extends ArrayAdapter but keeps its own lists. The count and item lookups below are overridden,
 * so rows follow volatileFeed rather than the storage handed to the superclass.
 */
public class SavedNuggetsAdapter extends ArrayAdapter<FeedListItem> implements Filterable {

    /**
     * The list currently shown. After a filter run it points at the filter's result list;
     * otherwise it is the same list as originalVolatileFeed.
     */
    private List<FeedListItem> volatileFeed;
    /**
     * Base list that every filter query searches, so narrowing "an" to "ann" scans all items
     * again, not the previous result. Only the constructor and setFeedListItems replace it.
     */
    private List<FeedListItem> originalVolatileFeed;

    /**
     * Grace window in hours for task deadlines, used in getView. With the default 0, the due-soon
     * case only matches a deadline exactly equal to the current millisecond, so upcoming tasks
     * fall to the last deadline branch.
     */
    private int deadLineBuffer = 0;

    /**
     * Kept so setFeedListItems can reload the saved ids after construction.
     */
    private DBHelper dbHelper;

    /**
     * The caller's list is shared, not copied: the superclass, volatileFeed and
     * originalVolatileFeed all refer to the same object.
     */
    public SavedNuggetsAdapter(Context context, int resource, List<FeedListItem> volatileFeed) {
        super(context, resource, volatileFeed);
        this.volatileFeed = volatileFeed;
        this.originalVolatileFeed = volatileFeed;
        dbHelper = new DBHelper(context);
        // Field initializers run before the constructor body, so the empty list assigned where
        // savedIds is declared is replaced here by the ids read from the database.
        savedIds = dbHelper.getNuggetIds();
    }

    /**
     * Ids of saved nuggets as read from DBHelper; setFeedListItems refreshes them.
     */
    private List<String> savedIds = new ArrayList<>();

    /**
     * Linear scan using equals, so a lookup costs one comparison per saved id, and duplicates in
     * the list don't change the answer.
     */
    private boolean isSaved(String id) {
        for (String s : savedIds) {
            if (s.equals(id)) return true;
        }
        return false;
    }

    /**
     * Row count of the shown list, so a filter with no matches makes the list empty.
     */
    @Override
    public int getCount() {
        return volatileFeed.size();
    }

    /**
     * Positions index into the shown list. After filtering, position 0 is the first match, not the
     * first item of the base list.
     */
    @Override
    public FeedListItem getItem(int position) {
        return volatileFeed.get(position);
    }

    /**
     * Every row reports the id 0, whatever its position or item.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new Filter object is made on each call. It holds no state of its own and reads the
     * adapter's lists directly.
     */
    @Override
    public @NonNull
    Filter getFilter() {
        return new Filter() {

            // Runs on the Filter's worker thread. A null or empty query returns the base list
            // itself. Otherwise each item whose combined text contains the query, ignoring case,
            // is copied into a new list in base-list order.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults();

                // If there's nothing to filter on, return the original data for your list
                if (charSequence == null || charSequence.length() == 0) {
                    // Returning the base list itself, not a copy, means publishResults makes the
                    // shown list and the base list the same object again.
                    results.values = originalVolatileFeed;
                    results.count = originalVolatileFeed.size();
                } else {
                    ArrayList<FeedListItem> filterResultsData = new ArrayList<FeedListItem>();

                    for (FeedListItem data : originalVolatileFeed) {
                        // Name, notes, first name and last name are joined with single spaces, so
                        // one query can span fields: author "Ann" "Lee" ends the key with "Ann
                        // Lee", and the query "ann lee" matches.
                        String key = data.getNugget().getName() + " " + data.getNugget().getNotes() + " " + data.getAuthor().getFirstName() + " " + data.getAuthor().getLastName();
                        // Both sides are lowercased before the contains test, so "LEE" and "lee"
                        // find the same items. The test is a plain substring match, not a word
                        // match, so "ee" also matches "Lee".
                        if(key.toLowerCase(Locale.getDefault()).contains(charSequence.toString().toLowerCase()))
                            filterResultsData.add(data);
                    }

                    results.values = filterResultsData;
                    results.count = filterResultsData.size();
                }

                return results;
            }

            // Runs on the UI thread after performFiltering. Both branches replace the shown list
            // with the result and redraw. A count of 0 leaves an empty shown list, while the base
            // list stays untouched for the next query.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (filterResults.count == 0) {
                    volatileFeed = (ArrayList<FeedListItem>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    volatileFeed = (ArrayList<FeedListItem>) filterResults.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Builds one row in a fixed order: reuse or inflate the view, set read colours, load an image,
     * set title, author and time, hide the tag and deadline views, then apply per-type styling.
     * Rows are recycled, so every view property a later step may change has to be set on each
     * call, or the old row's value remains.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeedListItem rowItem = getItem(position);
        rowItem.getNugget();

        MyViewHolder holder;

        // Views are inflated only when no recycled view is given, and the holder is kept in the
        // view's tag. So the findViewById lookups run once per row view, not once per bind.
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            convertView = li.inflate(R.layout.feed_list_item_v2, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        // The read colour set here may be overwritten by the type switch below, for example by the
        // task deadline colours, since that switch runs later.
        if (rowItem.isRead()) {
            holder.nuggetTitle.setTextColor(Color.parseColor("#757575"));
            holder.timestamp.setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));
        } else {
            holder.nuggetTitle.setTextColor(Color.parseColor("#000000"));
        }

        // For nuggets whose type is "image-text", the picture is chosen in this order: thumbnail,
        // then first payload image, then mini thumbnail, then author avatar. The check is on the
        // type. Whenever the images list is used, it must hold at least one entry,
        // because get(0) is called.
        if ("image-text".equalsIgnoreCase(rowItem.getNugget().getType())) {

            // A non-empty thumbnail is preferred, but only when it differs from the mini
            // thumbnail. Equal URLs, compared ignoring case, send the choice to the first payload
            // image instead.
            if (rowItem.getNugget().getThumbnail() != null && !rowItem.getNugget().getThumbnail().isEmpty()) { // if thumbnail present in node... then check if = miniThumbnail

                if (rowItem.getNugget().getThumbnail().equalsIgnoreCase(rowItem.getNugget().getMiniThumbnail())) { // ThumbURL = miniURL

                    // The four checks run left to right and stop at the first false one, so get(0)
                    // is only reached when the images list is non-null and non-empty. If any check
                    // fails, this branch makes no image call.
                    if (rowItem.getNugget().getPayload().getImages() != null && !rowItem.getNugget().getPayload().getImages().isEmpty() && rowItem.getNugget().getPayload().getImages().get(0).getUrl() != null && !rowItem.getNugget().getPayload().getImages().get(0).getUrl().isEmpty()) {
                        // Each loader call sits in its own try/catch that only prints the stack
                        // trace, so an image failure does not stop the rest of the row from being
                        // bound.
                        try {
                            ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), rowItem.getNugget().getPayload().getImages().get(0).getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else { // ThumbURL not equal to Mini
                    // Thumbnail "a.jpg" with mini thumbnail "b.jpg" takes this branch and loads
                    // "a.jpg".
                    try {
                        ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), rowItem.getNugget().getThumbnail());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (rowItem.getNugget().getPayload().getImages() != null && !rowItem.getNugget().getPayload().getImages().isEmpty()) { // ThumbURL empty

                // Reached when the thumbnail is null or empty and the payload image list is neither
                // null nor empty.
                if (rowItem.getNugget().getPayload().getImages().get(0).getUrl() != null && !rowItem.getNugget().getPayload().getImages().get(0).getUrl().isEmpty()) {
                    try {
                        ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), rowItem.getNugget().getPayload().getImages().get(0).getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (rowItem.getNugget().getMiniThumbnail() != null && !rowItem.getNugget().getMiniThumbnail().equals("")) {

                // Reached only when the thumbnail is empty and the payload has no images. An empty
                // string here counts as absent.
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), rowItem.getNugget().getMiniThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (rowItem.getAuthor().getAvatar() != null && !rowItem.getAuthor().getAvatar().equals("")) {

                // Last fallback. When the avatar is also empty, no image call is made for this
                // row.
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), rowItem.getAuthor().getAvatar());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {

            // For every other type, the order is thumbnail, mini thumbnail, first payload image,
            // then author avatar. This differs from the "image-text" order above.
            if (rowItem.getNugget().getThumbnail() != null && !rowItem.getNugget().getThumbnail().isEmpty()) {
                // Unlike the image-text case, a thumbnail equal to the mini thumbnail is loaded as
                // is.
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), rowItem.getNugget().getThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (rowItem.getNugget().getMiniThumbnail() != null && !rowItem.getNugget().getMiniThumbnail().equals("")) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), rowItem.getNugget().getMiniThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (rowItem.getNugget().getPayload().getImages() != null && !rowItem.getNugget().getPayload().getImages().isEmpty()) {
                // Reached only when both thumbnails are empty and the payload image list is neither
                // null nor empty.
                if (rowItem.getNugget().getPayload().getImages().get(0).getUrl() != null && !rowItem.getNugget().getPayload().getImages().get(0).getUrl().equals("")) {
                    try {
                        ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), rowItem.getNugget().getPayload().getImages().get(0).getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (rowItem.getAuthor().getAvatar() != null && !rowItem.getAuthor().getAvatar().equals("")) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), rowItem.getAuthor().getAvatar());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Long titles are cut at the end with an ellipsis.
        holder.nuggetTitle.setText(rowItem.getNugget().getName());
        holder.nuggetTitle.setEllipsize(TextUtils.TruncateAt.END);

        // A null last name shows the first name alone. Otherwise first and last name are joined
        // with one space, so "Ann" and "Lee" give "Ann Lee".
        holder.authorName.setText(rowItem.getAuthor().getLastName() != null ? String.format("%s %s", rowItem.getAuthor().getFirstName(), rowItem.getAuthor().getLastName()) : rowItem.getAuthor().getFirstName());
        holder.authorName.setTextColor(Color.parseColor("#000000"));
        // The relative time text comes from TimeAgo, using the nugget's creation time.
        holder.timestamp.setText(TimeAgo.getTimeAgo(parent.getContext(), rowItem.getNugget().getCreatedAt()));
        // The blue, green and yellow tag groups, the tag row and the deadline layout are hidden
        // first. Each type case below shows only what it needs.
        holder.tag_blue.setVisibility(View.GONE);
        holder.tag_green.setVisibility(View.GONE);
        holder.tag_yellow.setVisibility(View.GONE);
        holder.tagView.setVisibility(View.GONE);
        holder.deadLineLayout.setVisibility(View.GONE);

        // A switch on a String compares with equals, so the match is case sensitive, unlike the
        // equalsIgnoreCase check above. A null type throws NullPointerException here. A type with
        // no case keeps only the shared binding done above.
        switch (rowItem.getNugget().getType()) {
            case "tasklist":
                // getImage returns the same view as the image field, so after these two lines the
                // picture is hidden for task lists.
                holder.getImage().setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
                // Only task lists show the deadline layout. Every other case leaves it hidden from
                // the reset above.
                holder.deadLineLayout.setVisibility(View.VISIBLE);
                holder.llDeadline.setBackgroundResource(R.drawable.deadline_background);

                // Read state picks the strip colour and icon here; a set deadline then overrides
                // both below.
                if (rowItem.isRead()) { // completed and inactive task
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#000000"));
                    holder.typeIcon.setImageResource(R.drawable.new_task_inactive);
                } else { // incompleted but active
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#C74B56"));
                    holder.typeIcon.setImageResource(R.drawable.new_task_active);
                }

                // A deadline of zero or less means none is set and goes to the else branch, which
                // clears the deadline text.
                if (rowItem.getNugget().getDeadline() > 0) {

                    // The deadline is taken as milliseconds since the epoch, the unit the Date
                    // constructor expects.
                    Date d = new Date(rowItem.getNugget().getDeadline());
                    Date curDate = new Date();

                    // The pattern gives a 12-hour time with an AM/PM marker in the default locale
                    // and time zone, for example "Mar 05 02:30 PM".
                    DateFormat utcFormat = new SimpleDateFormat("MMM dd hh:mm aaa");
                    utcFormat.setTimeZone(TimeZone.getDefault());
                    String date = utcFormat.format(d);

                    // The gap between deadline and now, in milliseconds, picks one of three cases:
                    // below zero is overdue, up to deadLineBuffer hours is due soon, and more than
                    // that is far off. With deadLineBuffer 2 the window is 2 × 60 × 60000 =
                    // 7,200,000 ms. A deadline 90 minutes away (5,400,000 ms) is then due soon,
                    // and one 3 hours away is far off. The product uses int arithmetic, so it
                    // stays in range for buffers up to 596 hours.
                    if (d.getTime() - curDate.getTime() < 0) {
                        // past deadline => so we simply mark the deadline

                        holder.cvItem.setCardBackgroundColor(Color.parseColor("#A72D2C"));
                        holder.vStrip.setBackgroundColor(Color.parseColor("#EF5350"));
                        holder.authorName.setTextColor(Color.parseColor("#ffffff"));
                        // Overdue rows show white title and author text on the dark red card, with
                        // the inactive task icon.
                        holder.typeIcon.setImageResource(R.drawable.new_task_inactive);
                        holder.nuggetTitle.setTextColor(Color.parseColor("#ffffff"));
                        holder.timestamp.setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));

                    } else if (d.getTime() - curDate.getTime() <= (deadLineBuffer * 60 * 60000)) {// changes hours to mils
                        // if time is less than the allocated grace period... then show in yellow...

                        holder.nuggetTitle.setTextColor(Color.parseColor("#000000"));
                        // Due-soon rows get dark text on the amber card, so title, author and time
                        // are all set to black.
                        holder.authorName.setTextColor(Color.parseColor("#000000"));
                        holder.timestamp.setTextColor(Color.parseColor("#000000"));

                        holder.typeIcon.setImageResource(R.drawable.new_task_inactive);

                        holder.cvItem.setCardBackgroundColor(Color.parseColor("#F5A623"));
                        holder.vStrip.setBackgroundColor(Color.parseColor("#FFEB3B"));

                    } else if (d.getTime() - curDate.getTime() > (deadLineBuffer * 60 * 60000)) {
                        // mark active and not completed => so we mark it red

                        holder.cvItem.setCardBackgroundColor(Color.parseColor("#A72D2C"));
                        // Far-off deadlines keep the active task icon with dark title and author
                        // text.
                        holder.vStrip.setBackgroundColor(Color.parseColor("#C74B56"));
                        holder.authorName.setTextColor(Color.parseColor("#000000"));
                        holder.typeIcon.setImageResource(R.drawable.new_task_active);
                        holder.nuggetTitle.setTextColor(Color.parseColor("#000000"));
                        holder.timestamp.setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));
                    }

                    // The formatted deadline is shown in every dated case, whether overdue or not.
                    holder.taskDeadLine.setText("" + date);
                    holder.deadLineImage.setImageResource(R.drawable.ic_access_time_black_24dp);

                } else {
                    // Without a deadline the text is cleared and colours are set explicitly, since
                    // a recycled row may still carry an earlier task's deadline styling.
                    holder.taskDeadLine.setText("");
                    holder.authorName.setTextColor(Color.parseColor("#000000")); // adding fail safe
                    holder.nuggetTitle.setTextColor(Color.parseColor("#000000")); // adding fail safe
                    holder.timestamp.setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));

                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#C74B56"));
                }
                break;

            // The tag rows in this and the following cases follow one pattern. A null tag list
            // leaves the tag row hidden from the reset above, an empty list hides it again, and a
            // non-empty list shows the row and fills one coloured group.
            case "image-text":

                holder.image.setVisibility(View.VISIBLE);

                if (rowItem.getNugget().getTags() != null) {
                    if (rowItem.getNugget().getTags().size() == 0) {
                        holder.tagView.setVisibility(View.GONE);
                    } else {
                        holder.tagView.setVisibility(View.VISIBLE);
                        holder.tag_purple.setVisibility(View.VISIBLE);

                        // All four groups are emptied before one is filled, so a recycled row
                        // never keeps tags from its previous item in another colour group.
                        ArrayList<String> dummyList = new ArrayList<>();
                        holder.tag_blue.setTags(dummyList);
                        holder.tag_purple.setTags(dummyList);
                        holder.tag_green.setTags(dummyList);
                        holder.tag_yellow.setTags(dummyList);

                        holder.tag_purple.setTags(rowItem.getNugget().getTags());
                    }
                }

                if (rowItem.isRead()) {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
                    // The 3 dp strip width is converted by UIUtils.dp2px and truncated by the int
                    // cast, so a result of 7.875 gives a 7 pixel strip. The width is changed on
                    // the strip's existing layout params object.
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.text);

                    holder.nuggetTitle.setTextColor(Color.parseColor("#757575")); // if read then set the title tv to color #757575 as a failsafe
                } else {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.text);
                }
                break;

            // Audio nuggets use the blue tag group, blue strip and microphone icon, the same
            // styling as "audio-only" below.
            case "image-audio":

                holder.image.setVisibility(View.VISIBLE);

                if (rowItem.getNugget().getTags() != null) {
                    if (rowItem.getNugget().getTags().size() == 0) {
                        holder.tagView.setVisibility(View.GONE);
                    } else {
                        holder.tagView.setVisibility(View.VISIBLE);
                        holder.tag_blue.setVisibility(View.VISIBLE);

                        ArrayList<String> dummyList = new ArrayList<>();
                        holder.tag_blue.setTags(dummyList);
                        holder.tag_purple.setTags(dummyList);
                        holder.tag_green.setTags(dummyList);
                        holder.tag_yellow.setTags(dummyList);

                        holder.tag_blue.setTags(rowItem.getNugget().getTags());
                    }
                }

                if (rowItem.isRead()) {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.mic_blue);
                } else {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.mic_blue);
                }
                break;

            // Styled like "image-text": purple tags, purple strip and the text icon.
            case "text-only":

                holder.image.setVisibility(View.VISIBLE);

                if (rowItem.getNugget().getTags() != null) {
                    if (rowItem.getNugget().getTags().size() == 0) {
                        holder.tagView.setVisibility(View.GONE);
                    } else {
                        holder.tagView.setVisibility(View.VISIBLE);
                        holder.tag_purple.setVisibility(View.VISIBLE);

                        ArrayList<String> dummyList = new ArrayList<>();
                        holder.tag_blue.setTags(dummyList);
                        holder.tag_purple.setTags(dummyList);
                        holder.tag_green.setTags(dummyList);
                        holder.tag_yellow.setTags(dummyList);

                        holder.tag_purple.setTags(rowItem.getNugget().getTags());
                    }
                }

                if (rowItem.isRead()) {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.text);
                } else {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.text);
                }
                break;

            // Quizzes use the yellow tag group and yellow strip with the bar chart icon, in both
            // read states.
            case "quiz":

                holder.image.setVisibility(View.VISIBLE);

                if (rowItem.getNugget().getTags() != null) {
                    if (rowItem.getNugget().getTags().size() == 0) {
                        holder.tagView.setVisibility(View.GONE);
                    } else {
                        holder.tagView.setVisibility(View.VISIBLE);
                        holder.tag_yellow.setVisibility(View.VISIBLE);

                        ArrayList<String> dummyList = new ArrayList<>();
                        holder.tag_blue.setTags(dummyList);
                        holder.tag_purple.setTags(dummyList);
                        holder.tag_green.setTags(dummyList);
                        holder.tag_yellow.setTags(dummyList);

                        holder.tag_yellow.setTags(rowItem.getNugget().getTags());
                    }
                }
                if (rowItem.isRead()) {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#fce105"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.bar_chart_active);
                } else {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#fce105"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.bar_chart_active);
                }
                break;

            case "audio-only":

                holder.image.setVisibility(View.VISIBLE);

                if (rowItem.getNugget().getTags() != null) {
                    if (rowItem.getNugget().getTags().size() == 0) {
                        holder.tagView.setVisibility(View.GONE);
                    } else {
                        holder.tagView.setVisibility(View.VISIBLE);
                        holder.tag_blue.setVisibility(View.VISIBLE);

                        ArrayList<String> dummyList = new ArrayList<>();
                        holder.tag_blue.setTags(dummyList);
                        holder.tag_purple.setTags(dummyList);
                        holder.tag_green.setTags(dummyList);
                        holder.tag_yellow.setTags(dummyList);

                        holder.tag_blue.setTags(rowItem.getNugget().getTags());
                    }
                }

                if (rowItem.isRead()) {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.mic_blue);
                } else {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.mic_blue);
                }
                break;

            // YouTube and "video-only" rows share the green tag group and camera icon. Read rows
            // get a black strip and unread ones a green strip.
            case "youtube":

                holder.image.setVisibility(View.VISIBLE);

                if (rowItem.getNugget().getTags() != null) {
                    if (rowItem.getNugget().getTags().size() == 0) {
                        holder.tagView.setVisibility(View.GONE);
                    } else {
                        holder.tagView.setVisibility(View.VISIBLE);

                        ArrayList<String> dummyList = new ArrayList<>();
                        holder.tag_blue.setTags(dummyList);
                        holder.tag_purple.setTags(dummyList);
                        holder.tag_green.setTags(dummyList);
                        holder.tag_yellow.setTags(dummyList);

                        holder.tag_green.setVisibility(View.VISIBLE);
                        holder.tag_green.setTags(rowItem.getNugget().getTags());
                    }
                }
                if (rowItem.isRead()) {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#000000"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.video_cam_green);
                } else {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#51e78f"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.video_cam_green);
                }
                break;

            case "video-only":

                holder.image.setVisibility(View.VISIBLE);
                if (rowItem.getNugget().getTags() != null) {
                    if (rowItem.getNugget().getTags().size() == 0) {
                        holder.tagView.setVisibility(View.GONE);
                    } else {
                        holder.tagView.setVisibility(View.VISIBLE);
                        holder.tag_green.setVisibility(View.VISIBLE);

                        ArrayList<String> dummyList = new ArrayList<>();
                        holder.tag_blue.setTags(dummyList);
                        holder.tag_purple.setTags(dummyList);
                        holder.tag_green.setTags(dummyList);
                        holder.tag_yellow.setTags(dummyList);

                        holder.tag_green.setTags(rowItem.getNugget().getTags());
                    }
                }
                if (rowItem.isRead()) {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#000000"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.video_cam_green);
                } else {
                    holder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.vStrip.setBackgroundColor(Color.parseColor("#51e78f"));
                    float displayDencity = UIUtils.dp2px(parent.getContext().getResources(), 3);
                    holder.vStrip.getLayoutParams().width = (int) displayDencity;
                    holder.typeIcon.setImageResource(R.drawable.video_cam_green);
                }
                break;
        }
        return convertView;
    }

    /**
     * The value is read on the next getView call. Rows already drawn keep their colours until the
     * list redraws.
     */
    public void setDeadLineBuffer(int deadLineBuffer) {
        this.deadLineBuffer = deadLineBuffer;
    }

    /**
     * Replaces both lists with the same new list, which drops any active filter result, and
     * reloads the saved ids. It does not call notifyDataSetChanged, so the caller has to trigger a
     * redraw. The superclass's own storage is left unchanged.
     */
    public void setFeedListItems(List<FeedListItem> volatileFeed) {
        this.volatileFeed = volatileFeed;
        this.originalVolatileFeed = volatileFeed;
        savedIds = dbHelper.getNuggetIds();
    }

    /**
     * Holds the child views of one inflated row, so getView can reach them without searching the
     * view tree again.
     */
    public class MyViewHolder {
        private LinearLayout tagView;
        private LinearLayout llDeadline;
        private TagGroup tag_green, tag_yellow, tag_blue, tag_purple;
        private TextView nuggetTitle;
        private TextView authorName;
        private SimpleDraweeView image;
        private TextView timestamp;
        private ImageView typeIcon;

        private ImageView deadLineImage;

        private TextView taskDeadLine;
        private View vStrip;

        private RelativeLayout deadLineLayout;
        private CardView cvItem;

        /**
         * Returns the same view as the image field; getView uses both forms.
         */
        SimpleDraweeView getImage() {
            return image;
        }

        /**
         * Every id must exist in the feed_list_item_v2 layout. A missing id makes findViewById
         * return null for that field, and its first use in getView throws.
         */
        public MyViewHolder(View parent) {

            this.llDeadline = (LinearLayout) parent.findViewById(R.id.llDeadline);
            this.tagView = (LinearLayout) parent.findViewById(R.id.llTags);
            this.tag_green = (TagGroup) parent.findViewById(R.id.tgGreen);
            this.tag_yellow = (TagGroup) parent.findViewById(R.id.tgYellow);
            this.tag_blue = (TagGroup) parent.findViewById(R.id.tgBlue);
            this.tag_purple = (TagGroup) parent.findViewById(R.id.tgPurple);
            this.nuggetTitle = (TextView) parent.findViewById(R.id.nuggetTitle);
            this.authorName = (TextView) parent.findViewById(R.id.authorName);
            this.image = (SimpleDraweeView) parent.findViewById(R.id.imageView);
            this.typeIcon = (ImageView) parent.findViewById(R.id.ivTypeIcon);
            this.timestamp = (TextView) parent.findViewById(R.id.timestamp);
            this.taskDeadLine = (TextView) parent.findViewById(R.id.deadLineTv);
            this.deadLineImage = (ImageView) parent.findViewById(R.id.deadlineImage);
            this.deadLineLayout = (RelativeLayout) parent.findViewById(R.id.deadLineLayout);
            this.cvItem = (CardView) parent.findViewById(R.id.cvItem);
            this.vStrip = parent.findViewById(R.id.vStrip);

        }
    }


}
