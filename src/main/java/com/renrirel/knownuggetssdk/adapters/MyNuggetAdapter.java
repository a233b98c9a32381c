/*
 * Binds feed items (each pairing a nugget with its author) to card rows in a list. A row view is
 * inflated once, its child views are cached in a holder kept in the view's tag, and on every bind
 * the holder's views get the title, author name, relative timestamp, thumbnail, tag chips and a
 * side strip and icon. The nugget's type string chooses which of four tag groups shows the tags,
 * plus the strip colour and icon. Count and item lookup read the list given to the constructor
 * directly, so they reflect later changes to that list. The constructor also loads saved nugget
 * ids from the local database helper once.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/**
 * A list adapter whose rows differ only in colours, icons and visibility chosen per nugget type,
 * all applied to one shared row layout.
 */
public class MyNuggetAdapter extends ArrayAdapter<FeedListItem> {

    /**
     * Nugget ids read from the database in the constructor. isSaved checks this list, and it is
     * not reloaded anywhere in this class.
     */
    private List<String> savedIds = new ArrayList<>();
    /**
     * The same list object passed to the superclass. getCount and getItem read this reference
     * rather than ArrayAdapter's own storage, so both always agree on size and contents.
     */
    private List<FeedListItem> volatileFeed;
    private DBHelper dbHelper;

    /**
     * Creates the adapter for the given feed items and loads the saved nugget ids.
     */
    public MyNuggetAdapter(Context context, int textViewResourceId, List<FeedListItem> objects) {
        super(context, textViewResourceId, objects);
        // Kept by reference, so edits the caller makes to the list are seen here.
        volatileFeed = objects;
        dbHelper = new DBHelper(context);
        // Replaces the empty initial list with the ids currently stored in the database. This read
        // happens only once, at construction.
        savedIds = dbHelper.getNuggetIds();
    }

    /**
     * Linear scan comparing each saved id to objectId with equals, returning on the first match.
     * The cost grows with the number of saved ids.
     */
    private boolean isSaved(String objectId) {
        for (String savedId : savedIds) {
            if(savedId.equals(objectId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // Size of the constructor's list, so positions 0 to size-1 are valid for getItem.
        return volatileFeed.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, whatever its position.
        return 0;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        // Reads the constructor's list through the override below. A position outside the list
        // throws IndexOutOfBoundsException.
        final FeedListItem item = getItem(position);

        final MyViewHolder viewHolder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // First use of this row view: look up every child once, so later reuses only read the
            // holder back from the tag.
            viewHolder = new MyViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false so the ListView adds the row itself, while parent still
            // supplies the layout params used for inflation.
            convertView = inflater.inflate(R.layout.feed_list_item_v2, parent, false);
            viewHolder.tagView = convertView.findViewById(R.id.llTags);
            viewHolder.tag_green = convertView.findViewById(R.id.tgGreen);
            viewHolder.tag_yellow = convertView.findViewById(R.id.tgYellow);
            viewHolder.tag_blue = convertView.findViewById(R.id.tgBlue);
            viewHolder.tag_purple = convertView.findViewById(R.id.tgPurple);
            viewHolder.nuggetTitle = convertView.findViewById(R.id.nuggetTitle);
            // Captures the title's colours as defined by the layout, before any bind changes them.
            // Each bind restores these, so a colour set for one nugget type does not carry over
            // when the view is recycled for another type.
            viewHolder.titleColors = viewHolder.nuggetTitle.getTextColors();
            viewHolder.authorName = convertView.findViewById(R.id.authorName);
            viewHolder.image = convertView.findViewById(R.id.imageView);
            viewHolder.typeIcon = convertView.findViewById(R.id.ivTypeIcon);
            viewHolder.timestamp = convertView.findViewById(R.id.timestamp);
            viewHolder.cvItem = convertView.findViewById(R.id.cvItem);
            viewHolder.vStrip = convertView.findViewById(R.id.vStrip);
            // view lookup cache stored in tag
            convertView.setTag(viewHolder);
        } else {
            // Reused view: the holder was stored in its tag when the view was first inflated.
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        if (item != null) {

            // set image
            if (item.getNugget().getName().equalsIgnoreCase("image-text")) {

                // check if mini has image, if false, use the full size thumbnail
                if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().isEmpty()) {
                    // Image choice, in order: the mini thumbnail when it is non-null and
                    // non-empty, else the full thumbnail when it is non-null and non-empty, else a
                    // drawable placeholder. Both branches of the outer name test apply this same
                    // order.
                    try {
                        ImageLoaderUtils.setProgressiveFeedImage(viewHolder.image, item.getNugget().getMiniThumbnail());
                    } catch (Exception e) {
                        // Image load failures are printed and swallowed, so the rest of the row
                        // still binds.
                        e.printStackTrace();
                    }
                } else if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().equals("")) {
                    try {
                        ImageLoaderUtils.setProgressiveFeedImage(viewHolder.image, item.getNugget().getThumbnail());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Neither thumbnail is usable, so the image view gets the placeholder
                        // instead of keeping a recycled row's picture.
                        ImageLoaderUtils.setImageFromDrawable(viewHolder.image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(viewHolder.image, item.getNugget().getMiniThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().equals("")) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(viewHolder.image, item.getNugget().getThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ImageLoaderUtils.setImageFromDrawable(viewHolder.image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The title text is the nugget's name.
            viewHolder.nuggetTitle.setText(item.getNugget().getName());
            // Long titles are cut at the end with an ellipsis instead of wrapping past the
            // layout's limit.
            viewHolder.nuggetTitle.setEllipsize(TextUtils.TruncateAt.END);
            // Restores the layout's title colours on every bind. The read image-text branch and
            // the tasklist branch override them later in this call.
            viewHolder.nuggetTitle.setTextColor(viewHolder.titleColors);

            // Joins first and last name with one space. String.format renders a null part as the
            // text "null".
            viewHolder.authorName.setText(String.format("%s %s", item.getAuthor().getFirstName(),
                    item.getAuthor().getLastName()));
            // Timestamp colour is reset on every bind, so a recycled view always starts from this
            // colour.
            viewHolder.timestamp.setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));
            // Relative time text from TimeAgo, computed from the nugget's creation time.
            viewHolder.timestamp.setText(TimeAgo.getTimeAgo(parent.getContext(), item.getNugget().getCreatedAt()));

            // set tags
            viewHolder.tag_blue.setVisibility(View.GONE);
            // Hides all four tag groups and their container first, so a recycled row starts with
            // no tags. Each type branch below reveals only the group it uses.
            viewHolder.tag_purple.setVisibility(View.GONE);
            viewHolder.tag_green.setVisibility(View.GONE);
            viewHolder.tag_yellow.setVisibility(View.GONE);
            viewHolder.tagView.setVisibility(View.GONE);

            // Switching on a null String throws NullPointerException. A type matching no case
            // leaves tags hidden, while the strip, icon and image visibility keep whatever the
            // recycled view last had.
            String type = item.getNugget().getType();
            switch (type) {
                // Quiz rows: tags go in the yellow group. Both read branches set the same card
                // colour, strip colour, 3 dp strip width and bar-chart icon, so read state does
                // not change a quiz row.
                case "quiz":
                    viewHolder.image.setVisibility(View.VISIBLE);
                    // A null tag list leaves the tags hidden by the reset above. An empty list
                    // hides the container explicitly.
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            viewHolder.tagView.setVisibility(View.GONE);

                        } else {
                            viewHolder.tagView.setVisibility(View.VISIBLE);
                            viewHolder.tag_yellow.setVisibility(View.VISIBLE);

                            // Clears all four groups before filling one, so chips left from an
                            // earlier binding of this recycled view disappear even from groups
                            // that stay hidden.
                            List<String> empty = new ArrayList<>();
                            viewHolder.tag_blue.setTags(empty);
                            viewHolder.tag_purple.setTags(empty);
                            viewHolder.tag_green.setTags(empty);
                            viewHolder.tag_yellow.setTags(empty);

                            viewHolder.tag_yellow.setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#fce105"));
                        // The float from dp2px is truncated by the int cast; for example, 7.875
                        // becomes a width of 7 px.
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        // Changes the width field of the strip's current layout params in place
                        // instead of assigning new params.
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.bar_chart_active);
                    } else {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#fce105"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.bar_chart_active);
                    }
                    break;

                // Text-only rows: tags go in the purple group, with the text icon and its strip
                // colour. Read and unread branches set identical values.
                case "text-only":
                    viewHolder.image.setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            viewHolder.tagView.setVisibility(View.GONE);

                        } else {
                            viewHolder.tagView.setVisibility(View.VISIBLE);
                            viewHolder.tag_purple.setVisibility(View.VISIBLE);
                            List<String> empty = new ArrayList<>();
                            viewHolder.tag_blue.setTags(empty);
                            viewHolder.tag_purple.setTags(empty);
                            viewHolder.tag_green.setTags(empty);
                            viewHolder.tag_yellow.setTags(empty);

                            // Only the purple group receives the tags; the other three were
                            // emptied just above.
                            viewHolder.tag_purple.setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.text);
                    } else {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;

                        viewHolder.typeIcon.setImageResource(R.drawable.text);
                    }
                    break;

                // Image-text rows match text-only in tag group, strip colour and icon. The one
                // difference is that a read item also gets a fixed title colour.
                case "image-text":
                    viewHolder.image.setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            viewHolder.tagView.setVisibility(View.GONE);

                        } else {
                            viewHolder.tagView.setVisibility(View.VISIBLE);
                            viewHolder.tag_purple.setVisibility(View.VISIBLE);
                            List<String> empty = new ArrayList<>();
                            viewHolder.tag_blue.setTags(empty);
                            viewHolder.tag_purple.setTags(empty);
                            viewHolder.tag_green.setTags(empty);
                            viewHolder.tag_yellow.setTags(empty);

                            viewHolder.tag_purple.setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.text);
                        // Overrides the title colours restored earlier, and only for read
                        // image-text rows. The restore at the next bind undoes it when the view is
                        // recycled.
                        viewHolder.nuggetTitle.setTextColor(Color.parseColor("#757575"));
                    } else {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;

                        viewHolder.typeIcon.setImageResource(R.drawable.text);
                    }
                    break;

                // Image-audio rows: tags go in the blue group with the mic icon. Read and unread
                // branches set identical values.
                case "image-audio":
                    viewHolder.image.setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            viewHolder.tagView.setVisibility(View.GONE);

                        } else {
                            viewHolder.tagView.setVisibility(View.VISIBLE);
                            viewHolder.tag_blue.setVisibility(View.VISIBLE);
                            List<String> empty = new ArrayList<>();
                            viewHolder.tag_blue.setTags(empty);
                            viewHolder.tag_purple.setTags(empty);
                            viewHolder.tag_green.setTags(empty);
                            viewHolder.tag_yellow.setTags(empty);

                            viewHolder.tag_blue.setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                    } else {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;

                        viewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                    }
                    break;

                // Audio-only rows are bound exactly like image-audio rows: blue tag group, the
                // same strip colour, and the mic icon.
                case "audio-only":
                    viewHolder.image.setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            viewHolder.tagView.setVisibility(View.GONE);

                        } else {
                            viewHolder.tagView.setVisibility(View.VISIBLE);
                            viewHolder.tag_blue.setVisibility(View.VISIBLE);
                            List<String> empty = new ArrayList<>();
                            viewHolder.tag_blue.setTags(empty);
                            viewHolder.tag_purple.setTags(empty);
                            viewHolder.tag_green.setTags(empty);
                            viewHolder.tag_yellow.setTags(empty);

                            viewHolder.tag_blue.setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                    } else {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;

                        viewHolder.typeIcon.setImageResource(R.drawable.mic_blue);
                    }
                    break;

                // Tasklist rows hide the image and never reveal a tag group, so the tags stay
                // hidden by the reset above. Read and unread differ in strip colour and icon.
                case "tasklist":
                    viewHolder.image.setVisibility(View.GONE);
                    if (item.isRead()) {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#000000"));
                        viewHolder.typeIcon.setImageResource(R.drawable.new_task_inactive);
                    } else {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#C74B56"));
                        viewHolder.typeIcon.setImageResource(R.drawable.new_task_active);
                    }
                    // Author and title get one fixed text colour on tasklist rows; the title
                    // colour is restored from titleColors at the next bind.
                    viewHolder.authorName.setTextColor(Color.parseColor("#000000"));
                    viewHolder.nuggetTitle.setTextColor(Color.parseColor("#000000"));
                    // The same timestamp colour as set earlier, here read through the adapter's
                    // context instead of the parent's.
                    viewHolder.timestamp.setTextColor(getContext().getResources().getColor(R.color.colorOtherText));
                    break;

                // YouTube rows share the green tag group and camera icon with video-only rows.
                // Unlike the image, text and audio types, read and unread rows get different strip
                // colours.
                case "youtube":
                    viewHolder.image.setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            viewHolder.tagView.setVisibility(View.GONE);

                        } else {
                            viewHolder.tagView.setVisibility(View.VISIBLE);
                            List<String> empty = new ArrayList<>();
                            viewHolder.tag_blue.setTags(empty);
                            viewHolder.tag_purple.setTags(empty);
                            viewHolder.tag_green.setTags(empty);
                            viewHolder.tag_yellow.setTags(empty);
                            // The green group is shown after the clearing instead of before it, as
                            // the other cases do; the visible result is the same.
                            viewHolder.tag_green.setVisibility(View.VISIBLE);
                            viewHolder.tag_green.setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#000000"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.video_cam_green);
                    } else {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#51e78f"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.video_cam_green);
                    }
                    break;

                // Video-only rows are bound exactly like YouTube rows, including the different
                // strip colour for read items.
                case "video-only":
                    viewHolder.image.setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            viewHolder.tagView.setVisibility(View.GONE);

                        } else {
                            viewHolder.tagView.setVisibility(View.VISIBLE);
                            viewHolder.tag_green.setVisibility(View.VISIBLE);
                            List<String> empty = new ArrayList<>();
                            viewHolder.tag_blue.setTags(empty);
                            viewHolder.tag_purple.setTags(empty);
                            viewHolder.tag_green.setTags(empty);
                            viewHolder.tag_yellow.setTags(empty);

                            viewHolder.tag_green.setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#000000"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.video_cam_green);
                    } else {
                        viewHolder.cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                        viewHolder.vStrip.setBackgroundColor(Color.parseColor("#51e78f"));
                        float stripWidth = UIUtils.dp2px(parent.getContext().getResources(), 3);
                        viewHolder.vStrip.getLayoutParams().width = (int) stripWidth;
                        viewHolder.typeIcon.setImageResource(R.drawable.video_cam_green);
                    }
                    break;
            }
        }

        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * Overrides ArrayAdapter's lookup to read the constructor's list, keeping it in step with
     * getCount.
     */
    @Override
    public FeedListItem getItem(int position) {
        return volatileFeed.get(position);
    }

    // Caches the views of one list item
    private class MyViewHolder {
        private LinearLayout tagView;
        private TagGroup tag_green;
        private TagGroup tag_yellow;
        private TagGroup tag_blue;
        private TagGroup tag_purple;

        private TextView nuggetTitle;
        /**
         * Colours read from the freshly inflated layout, used to reset the title at each bind.
         */
        private ColorStateList titleColors;
        private TextView authorName;
        private SimpleDraweeView image;
        private ImageView typeIcon;
        private TextView timestamp;
        /**
         * The card's background colour is set per type on each bind.
         */
        private CardView cvItem;
        /**
         * A narrow strip whose colour, and for most types its width, mark the nugget type.
         */
        private View vStrip;
    }
}
