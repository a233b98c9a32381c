/*
 * Binds feed entries to card rows in a list and narrows them with a text search. The constructor
 * points two fields at the caller's list. allItems stays the full source for every search. items
 * is what getCount, getItem and getView read, and the filter replaces it after each search.
 * getView reuses row views through ViewHolder and first resets whatever an earlier row may have
 * changed. It then loads one image and styles the card, strip, type icon and a single tag group by
 * the nugget's type, and for task lists it adds a deadline line colored by how far off the
 * deadline is, compared with an hour window read when the adapter is built.
 */
package feed.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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

import androidx.cardview.widget.CardView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.DBHelper;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import me.gujun.android.taggroup.TagGroup;

/**
 * Raw ArrayAdapter: elements are cast to FeedListItem wherever they are read, so the list passed
 * in must hold only FeedListItem objects.
 */
public class FeedListAdapter extends ArrayAdapter implements Filterable {

    /**
     * Width of the warning band used by the task-list rows: a deadline between now and this many
     * hours ahead gets the warning style in getView. It is read once here, so a later change to
     * the preference only shows in a newly built adapter.
     */
    private int deadlineWindowHours;

    /**
     * The list rows are drawn from. It starts as the caller's list and is replaced by each filter
     * result, so it may be a subset of allItems.
     */
    private List items;
    /**
     * Unfiltered source that every search starts from. It is never reassigned after the
     * constructor.
     */
    private List allItems;

    private DBHelper dbHelper;
    private List nuggetIds = new ArrayList<>();

    public FeedListAdapter(
            Context context,
            int resource, List items) {
        super(context, resource, items);
        // Both fields refer to the same list object until the first filter result is published.
        this.items = items;
        this.allItems = items;
        dbHelper = new DBHelper(context);
        nuggetIds = dbHelper.getNuggetIds();
        // In hours, read as the task feed reads it: the saved preference, or 6.
        deadlineWindowHours = SharePrefUtils.getLong(context, "Knownuggets", "task_deadline_buffer", 6L).intValue();
    }

    /**
     * Counts items rather than the list handed to super, so the row count follows the latest
     * filter result.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults results = new FilterResults();
                ArrayList<FeedListItem> filterList = new ArrayList<>();

                // A null or empty query restores the full list by handing back allItems itself,
                // not a copy.
                if ((constraint == null || constraint.length() == 0)) {
                    results.values = allItems;
                    results.count = allItems.size();
                } else {
                    for (FeedListItem feedListItem : (List<FeedListItem>) allItems) {
                        // Nugget name, notes, and author first and last name are joined with
                        // single spaces, with nulls as empty text; each item must have a nugget
                        // and an author. Because of the joining, a query can span fields: first
                        // name "Ana" and last name "Ruiz" end the text with "Ana Ruiz", which
                        // contains "ana r".
                        String itemText = Objects.toString(feedListItem.getNugget().getName(), "") + " " + Objects.toString(feedListItem.getNugget().getNotes(), "") + " " + Objects.toString(feedListItem.getAuthor().getFirstName(), "") + " " + Objects.toString(feedListItem.getAuthor().getLastName(), "");
                        // Both sides are lower-cased, so the match ignores case. For example, the
                        // query "ANA" becomes "ana" and matches the text "Ana Ruiz". The query
                        // side uses toLowerCase() with no argument, which also applies the default
                        // locale.
                        if (itemText.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase())) {
                            filterList.add(feedListItem);
                        }
                    }
                    results.values = filterList;
                    results.count = filterList.size();
                }
                return results;
            }


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after performFiltering and points items at the result list, then redraws.
                // allItems is left alone, so the next query searches every item again. The list
                // held by ArrayAdapter itself is not changed; the overridden getCount and getItem
                // keep the rows in step with items.
                if (results.count == 0) {
                    ArrayList<FeedListItem> item = ((ArrayList<FeedListItem>) results.values);
                    items = item;
                    notifyDataSetChanged();
                } else {
                    ArrayList<FeedListItem> item = ((ArrayList<FeedListItem>) results.values);
                    items = item;
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads from the filtered list, so after a search position 0 is the first match, not the first
     * item overall.
     */
    @Override
    public FeedListItem getItem(int position) {
        return (FeedListItem) this.items.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        FeedListItem item = getItem(position);

        Nugget nugget = item.getNugget();



        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Inflation happens only when there is no view to reuse, and the holder rides in the
        // view's tag, so findViewById runs once per row view. Because views are reused, every bind
        // below must reset anything an earlier item may have set.
        if (convertView == null) {

            // If there's no view to re-use, inflate a brand new view for row

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // attachToRoot is false because the list attaches the returned view itself.
            convertView = inflater.inflate(R.layout.feed_list_item_v2, parent, false);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {

            // View is being recycled, retrieve the viewHolder object from tag

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Read rows get a grey title and the secondary timestamp color, and unread rows a black
        // title. Type styling further down may override this; for example the overdue task branch
        // turns the title white.
        if (item.isRead()) {
            ViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#757575"));
            ViewHolder.getTimestampView(viewHolder).setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));

        } else {
            ViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#000000"));
        }


        // The image source and the row style further down are both chosen by the nugget's type.
        if (item.getNugget().getType().equalsIgnoreCase("image-text")) {
            // For image-text, a non-empty thumbnail decides the branch. If it equals the mini
            // thumbnail, ignoring case, the first payload image is loaded instead. If it differs,
            // it is loaded as is.
            if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().isEmpty()) {
                // Thumbnail and mini thumbnail are the same address. The first payload image URL
                // is loaded only if the image list is non-empty and that URL is non-null and
                // non-empty; otherwise nothing is loaded for this row.
                if (item.getNugget().getThumbnail().equalsIgnoreCase(item.getNugget().getMiniThumbnail())) {

                    if (item.getNugget().getPayload().getImages() != null && !item.getNugget().getPayload().getImages().isEmpty() && item.getNugget().getPayload().getImages().get(0).getUrl() != null && !item.getNugget().getPayload().getImages().get(0).getUrl().isEmpty()) {
                        // Load failures are caught and printed, so one bad URL does not stop the
                        // rest of the row from binding.
                        try {
                            ImageLoaderUtils.setProgressiveFeedImage(ViewHolder.getImage(viewHolder), item.getNugget().getPayload().getImages().get(0).getUrl());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } else {

                    // The thumbnail differs from the mini thumbnail, so the thumbnail is loaded
                    // directly.
                    try {
                        ImageLoaderUtils.setProgressiveFeedImage(ViewHolder.getImage(viewHolder), item.getNugget().getThumbnail());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


            } else if (item.getNugget().getPayload().getImages() != null && !item.getNugget().getPayload().getImages().isEmpty()) {
                // Reached only when there is no thumbnail. A non-empty image list takes this
                // branch even when its first URL is empty; then nothing loads, and neither the
                // mini thumbnail nor the avatar is tried.
                if (item.getNugget().getPayload().getImages().get(0).getUrl() != null && !item.getNugget().getPayload().getImages().get(0).getUrl().isEmpty()) {
                    try {
                        ImageLoaderUtils.setProgressiveFeedImage(ViewHolder.getImage(viewHolder), item.getNugget().getPayload().getImages().get(0).getUrl());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().equals("")) {

                try {
                    // Third choice for image-text: no thumbnail and no payload images, so the mini
                    // thumbnail is used.
                    ImageLoaderUtils.setProgressiveFeedImage(ViewHolder.getImage(viewHolder), item.getNugget().getMiniThumbnail());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (item.getAuthor().getAvatar() != null && !item.getAuthor().getAvatar().equals("")) {
                try {

                    // Last choice: none of the nugget's own images exist, so the author's avatar
                    // is shown.
                    ImageLoaderUtils.setProgressiveFeedImage(ViewHolder.getImage(viewHolder), item.getAuthor().getAvatar());

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        } else {
            // For all other types the order is thumbnail, mini thumbnail, first payload image,
            // author avatar. The first source that exists is the only one tried.
            if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(ViewHolder.getImage(viewHolder), item.getNugget().getThumbnail());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().equals("")) {

                try {
                    ImageLoaderUtils.setProgressiveFeedImage(ViewHolder.getImage(viewHolder), item.getNugget().getMiniThumbnail());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (item.getNugget().getPayload().getImages() != null && !item.getNugget().getPayload().getImages().isEmpty()) {
                // As in the image-text path, a non-empty image list whose first URL is empty loads
                // nothing, and the avatar is not tried.
                if (item.getNugget().getPayload().getImages().get(0).getUrl() != null && !item.getNugget().getPayload().getImages().get(0).getUrl().equals("")) {
                    try {
                        ImageLoaderUtils.setProgressiveFeedImage(ViewHolder.getImage(viewHolder), item.getNugget().getPayload().getImages().get(0).getUrl());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (item.getAuthor().getAvatar() != null && !item.getAuthor().getAvatar().equals("")) {
                try {

                    ImageLoaderUtils.setProgressiveFeedImage(ViewHolder.getImage(viewHolder), item.getAuthor().getAvatar());

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        }

        ViewHolder.getTitleView(viewHolder).setText(nugget.getName());

        // Long titles are cut at the end with an ellipsis, so the start of the name stays
        // readable.
        ViewHolder.getTitleView(viewHolder).setEllipsize(TextUtils.TruncateAt.END);

        // Shows "First Last" when a last name is present, otherwise only the first name.
        ViewHolder.getAuthorView(viewHolder).setText(item.getAuthor().getLastName() != null ? String.format("%s %s", item.getAuthor().getFirstName(), item.getAuthor().getLastName()) : item.getAuthor().getFirstName());

        // Relative age text built by TimeAgo from the nugget's creation time.
        ViewHolder.getTimestampView(viewHolder).setText(TimeAgo.getTimeAgo(parent.getContext(), nugget.getCreatedAt()));

        // The four tag groups and their container start hidden on every bind. Each type case shows
        // at most one group, so a reused row never keeps another type's tags visible. A null or
        // empty tag list leaves everything hidden.
        ViewHolder.getBlueTags(viewHolder).setVisibility(View.GONE);

        ViewHolder.getGreenTags(viewHolder).setVisibility(View.GONE);

        ViewHolder.getYellowTags(viewHolder).setVisibility(View.GONE);

        ViewHolder.getPurpleTags(viewHolder).setVisibility(View.GONE);

        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.GONE);

        // Set back on every bind: an overdue task turns the author white, and only a task shows its
        // deadline.
        ViewHolder.getAuthorView(viewHolder).setTextColor(viewHolder.authorColors);

        // The deadline row is hidden for every type; only the tasklist case shows it again.
        ViewHolder.getDeadlineLayout(viewHolder).setVisibility(View.GONE);

        // Shared by the cases below for the strip width: 3dp converted to pixels.
        float _3dpInPixels;

        // Each case sets image visibility, one tag group, the card and strip colors, and the type
        // icon. A type that matches no case skips all of this styling.
        switch (nugget.getType()) {
            case "image-text":
                ViewHolder.getImage(viewHolder).setVisibility(View.VISIBLE);

                if (nugget.getTags() != null) {

                    if (nugget.getTags().size() == 0) {

                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.GONE);

                    } else {

                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.VISIBLE);

                        ViewHolder.getPurpleTags(viewHolder).setVisibility(View.VISIBLE);

                        // All four groups are emptied before one is filled, so a reused row shows
                        // only this nugget's tags, here in the purple group.
                        List<String> emptyTags = new ArrayList<>();

                        ViewHolder.getBlueTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getPurpleTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getGreenTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getYellowTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getPurpleTags(viewHolder).setTags(nugget.getTags());
                    }

                }
                // Read and unread image-text rows get the same card, strip and icon. Read rows
                // also have their grey title set again here.
                if (item.isRead()) {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#7352ff"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    // The float from dp2px is cast to int, which drops any fraction: a result of
                    // 4.5 gives a strip 4 px wide.
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.text);

                    ViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#757575"));

                } else {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#7352ff"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.text);

                }
                break;
            // Video rows use the green tag group. The read state changes only the strip color; the
            // icon stays the same.
            case "video-only":
                ViewHolder.getImage(viewHolder).setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {

                    if (nugget.getTags().size() == 0) {

                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.GONE);

                    } else {

                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.VISIBLE);

                        ViewHolder.getGreenTags(viewHolder).setVisibility(View.VISIBLE);

                        // The same clearing as above runs before the green group is filled.
                        List<String> emptyTags = new ArrayList<>();

                        ViewHolder.getBlueTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getPurpleTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getGreenTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getYellowTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getGreenTags(viewHolder).setTags(nugget.getTags());
                    }

                }
                // Read video rows differ from unread ones only in strip color.
                if (item.isRead()) {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#000000"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.video_cam_green);
                } else {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#51e78f"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.video_cam_green);
                }
                break;
            // Text-only rows are styled like image-text: purple tags, and the same strip and icon
            // whether read or not.
            case "text-only":
                ViewHolder.getImage(viewHolder).setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {

                    if (nugget.getTags().size() == 0) {
                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.GONE);

                    } else {
                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.VISIBLE);
                        ViewHolder.getPurpleTags(viewHolder).setVisibility(View.VISIBLE);
                        List<String> emptyTags = new ArrayList<>();
                        ViewHolder.getBlueTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getPurpleTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getGreenTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getYellowTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getPurpleTags(viewHolder).setTags(nugget.getTags());
                    }

                }
                if (item.isRead()) {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#7352ff"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.text);
                } else {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#7352ff"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.text);
                }
                break;
            // Audio rows use the blue tag group, with the same strip and icon whatever the read
            // state.
            case "audio-only":
                ViewHolder.getImage(viewHolder).setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {

                    if (nugget.getTags().size() == 0) {
                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.GONE);

                    } else {
                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.VISIBLE);
                        ViewHolder.getBlueTags(viewHolder).setVisibility(View.VISIBLE);
                        List<String> emptyTags = new ArrayList<>();
                        ViewHolder.getBlueTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getPurpleTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getGreenTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getYellowTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getBlueTags(viewHolder).setTags(nugget.getTags());
                    }

                }
                if (item.isRead()) {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#13a0f1"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.mic_blue);
                } else {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#13a0f1"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.mic_blue);
                }

                break;

            // Image-audio rows are styled exactly like audio-only: blue tags, and the same strip
            // and icon.
            case "image-audio":
                ViewHolder.getImage(viewHolder).setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {

                    if (nugget.getTags().size() == 0) {
                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.GONE);
                    } else {
                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.VISIBLE);
                        ViewHolder.getBlueTags(viewHolder).setVisibility(View.VISIBLE);
                        List<String> emptyTags = new ArrayList<>();
                        ViewHolder.getBlueTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getPurpleTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getGreenTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getYellowTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getBlueTags(viewHolder).setTags(nugget.getTags());
                    }
                }
                if (item.isRead()) {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#13a0f1"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.mic_blue);
                } else {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#13a0f1"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.mic_blue);
                }
                break;

            // YouTube rows are styled like video-only: green tags, and a strip color that depends
            // on the read state.
            case "youtube":
                ViewHolder.getImage(viewHolder).setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {

                    if (nugget.getTags().size() == 0) {

                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.GONE);

                    } else {

                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.VISIBLE);

                        List<String> emptyTags = new ArrayList<>();

                        ViewHolder.getBlueTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getPurpleTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getGreenTags(viewHolder).setTags(emptyTags);

                        ViewHolder.getYellowTags(viewHolder).setTags(emptyTags);

                        // Here the green group is made visible after the clearing rather than
                        // before it; the outcome is the same.
                        ViewHolder.getGreenTags(viewHolder).setVisibility(View.VISIBLE);

                        ViewHolder.getGreenTags(viewHolder).setTags(nugget.getTags());
                    }

                }
                if (item.isRead()) {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#000000"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.video_cam_green);
                } else {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#51e78f"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.video_cam_green);
                }
                break;

            // Quiz rows use the yellow tag group, with the same strip and icon whatever the read
            // state.
            case "quiz":
                ViewHolder.getImage(viewHolder).setVisibility(View.VISIBLE);
                if (nugget.getTags() != null) {

                    if (nugget.getTags().size() == 0) {
                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.GONE);
                    } else {
                        ViewHolder.getTagsLayout(viewHolder).setVisibility(View.VISIBLE);
                        ViewHolder.getYellowTags(viewHolder).setVisibility(View.VISIBLE);
                        List<String> emptyTags = new ArrayList<>();
                        ViewHolder.getBlueTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getPurpleTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getGreenTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getYellowTags(viewHolder).setTags(emptyTags);
                        ViewHolder.getYellowTags(viewHolder).setTags(nugget.getTags());
                    }

                }
                if (item.isRead()) {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#fce105"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.bar_chart_active);
                } else {
                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#fce105"));
                    _3dpInPixels = UIUtils.dp2px(parent.getContext().getResources(), 3F);
                    ViewHolder.getStripView(viewHolder).getLayoutParams().width = (int) _3dpInPixels;
                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.bar_chart_active);
                }
                break;
            // Task lists show no image and no tags; they get the deadline row instead.
            case "tasklist":

                ViewHolder.getImage(viewHolder).setVisibility(View.VISIBLE);

                ViewHolder.getImage(viewHolder).setVisibility(View.GONE);

                ViewHolder.getDeadlineLayout(viewHolder).setVisibility(View.VISIBLE);

                ViewHolder.getDeadlineBox(viewHolder).setBackgroundResource(R.drawable.deadline_background);

                // Base style by read state. Every dated branch below replaces the card and strip
                // colors and the icon. The no-deadline branch replaces only the card and strip, so
                // this icon lasts only there.
                if (item.isRead()) {

                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));

                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#000000"));

                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.new_task_inactive);

                } else {

                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));

                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#C74B56"));

                    ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.new_task_active);

                }

                // Zero or less means no deadline. Positive values are taken as epoch milliseconds,
                // as new Date(long) reads them.
                if (nugget.getDeadline() > 0) {

                    Date date = new Date(nugget.getDeadline());

                    Date now = new Date();

                    // The pattern gives an abbreviated month, a two-digit day and 12-hour time
                    // with an AM/PM marker, in the default locale and time zone.
                    DateFormat formatter = new SimpleDateFormat("MMM dd hh:mm aaa");

                    formatter.setTimeZone(TimeZone.getDefault());

                    String formattedDeadline = formatter.format(date);

                    // A negative difference means the deadline has passed. A deadline exactly now
                    // (difference 0) is not caught here and falls into the warning branch.
                    if (date.getTime() - now.getTime() < 0) {

                        ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#A72D2C"));

                        ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#EF5350"));

                        ViewHolder.getAuthorView(viewHolder).setTextColor(Color.parseColor("#ffffff"));

                        ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.new_task_inactive);

                        ViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#ffffff"));

                        ViewHolder.getTimestampView(viewHolder).setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));


                    } else if (date.getTime() - now.getTime() <= deadlineWindowHours * 60 * 60 * 1000) {

                        // Deadline inside the window, which is hours × 3,600,000 ms. The default 6
                        // gives 21,600,000 ms, so a deadline 3 hours away (10,800,000 ms) lands
                        // here and one 10 hours away does not. The product is int arithmetic,
                        // exact for windows up to 596 hours.
                        ViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#000000"));

                        ViewHolder.getAuthorView(viewHolder).setTextColor(Color.parseColor("#000000"));

                        ViewHolder.getTimestampView(viewHolder).setTextColor(Color.parseColor("#000000"));

                        ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.new_task_inactive);

                        ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#F5A623"));

                        ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#FFEB3B"));


                    } else if (date.getTime() - now.getTime() > deadlineWindowHours * 60 * 60 * 1000) {

                        // Deadline further off than the window. Title and author are black, and
                        // the timestamp takes the secondary text color.
                        ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#A72D2C"));

                        ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#C74B56"));

                        ViewHolder.getAuthorView(viewHolder).setTextColor(Color.parseColor("#000000"));

                        ViewHolder.getTypeIcon(viewHolder).setImageResource(R.drawable.new_task_active);

                        ViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#000000"));

                        ViewHolder.getTimestampView(viewHolder).setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));

                    }


                    // Shown in each dated branch. The clock icon is set only on this path.
                    ViewHolder.getDeadlineText(viewHolder).setText(
                            "" + formattedDeadline);

                    ViewHolder.getDeadlineIcon(viewHolder).setImageResource(R.drawable.ic_access_time_black_24dp);


                } else {

                    // No deadline: the text is blanked and the card turns white, while the
                    // deadline row stays visible but empty.
                    ViewHolder.getDeadlineText(viewHolder).setText("");

                    ViewHolder.getAuthorView(viewHolder).setTextColor(Color.parseColor("#000000"));

                    ViewHolder.getTitleView(viewHolder).setTextColor(Color.parseColor("#000000"));

                    ViewHolder.getTimestampView(viewHolder).setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));

                    ViewHolder.getCardView(viewHolder).setCardBackgroundColor(Color.parseColor("#FFFFFF"));

                    ViewHolder.getStripView(viewHolder).setBackgroundColor(Color.parseColor("#C74B56"));

                }

                break;
        }

        // The same view object comes back whether it was inflated or reused, now bound to this
        // position's item.
        return convertView;
    }

    /**
     * Holds a row's child views, found once when the row is inflated, so later binds skip the
     * lookups. getView reaches each view through the static accessors below, which take the holder
     * as an argument.
     */
    public class ViewHolder {
        private LinearLayout deadlineBox;
        private LinearLayout tagsLayout;
        private TagGroup greenTags;
        private TagGroup yellowTags;
        private TagGroup blueTags;
        private TagGroup purpleTags;
        private TextView titleView;
        private TextView authorView;
        private SimpleDraweeView image;
        private ImageView typeIcon;
        private TextView timestampView;
        private TextView deadlineText;
        private ImageView deadlineIcon;
        private RelativeLayout deadlineLayout;
        private CardView cardView;
        private View stripView;
        /**
         * The author text colors as inflated from the layout. getView restores them on each bind
         * because the task-list branches overwrite the author color.
         */
        private ColorStateList authorColors;

        public ViewHolder(View convertView) {
            deadlineBox = convertView.findViewById(R.id.llDeadline);
            tagsLayout = convertView.findViewById(R.id.llTags);
            greenTags = convertView.findViewById(R.id.tgGreen);
            yellowTags = convertView.findViewById(R.id.tgYellow);
            blueTags = convertView.findViewById(R.id.tgBlue);
            purpleTags = convertView.findViewById(R.id.tgPurple);
            titleView = convertView.findViewById(R.id.nuggetTitle);
            authorView = convertView.findViewById(R.id.authorName);
            image = convertView.findViewById(R.id.imageView);
            typeIcon = convertView.findViewById(R.id.ivTypeIcon);
            timestampView = convertView.findViewById(R.id.timestamp);
            deadlineText = convertView.findViewById(R.id.deadLineTv);
            deadlineIcon = convertView.findViewById(R.id.deadlineImage);
            deadlineLayout = convertView.findViewById(R.id.deadLineLayout);
            cardView = convertView.findViewById(R.id.cvItem);
            stripView = convertView.findViewById(R.id.vStrip);
            // Must run after authorView is found and before any bind has changed its color, so it
            // captures the layout's own colors.
            authorColors = authorView.getTextColors();

        }

        static TextView getTitleView(ViewHolder viewHolder) {
            return viewHolder.titleView;
        }

        static TextView getAuthorView(ViewHolder viewHolder) {
            return viewHolder.authorView;
        }

        static SimpleDraweeView getImage(ViewHolder viewHolder) {
            return viewHolder.image;
        }

        static ImageView getTypeIcon(ViewHolder viewHolder) {
            return viewHolder.typeIcon;
        }

        static ImageView getDeadlineIcon(ViewHolder viewHolder) {
            return viewHolder.deadlineIcon;
        }

        static TextView getTimestampView(ViewHolder viewHolder) {
            return viewHolder.timestampView;
        }

        static TagGroup getGreenTags(ViewHolder viewHolder) {
            return viewHolder.greenTags;
        }

        static TagGroup getBlueTags(ViewHolder viewHolder) {
            return viewHolder.blueTags;
        }

        static TagGroup getYellowTags(ViewHolder viewHolder) {
            return viewHolder.yellowTags;
        }

        static TagGroup getPurpleTags(ViewHolder viewHolder) {
            return viewHolder.purpleTags;
        }

        static LinearLayout getTagsLayout(ViewHolder viewHolder) {
            return viewHolder.tagsLayout;
        }

        static LinearLayout getDeadlineBox(ViewHolder viewHolder) {
            return viewHolder.deadlineBox;
        }

        static RelativeLayout getDeadlineLayout(ViewHolder viewHolder) {
            return viewHolder.deadlineLayout;
        }

        static TextView getDeadlineText(ViewHolder viewHolder) {
            return viewHolder.deadlineText;
        }

        static CardView getCardView(ViewHolder viewHolder) {
            return viewHolder.cardView;
        }

        static View getStripView(ViewHolder viewHolder) {
            return viewHolder.stripView;
        }
    }
}
