/*
 * Shows Feed entries as feed_list_item rows in an Android ListView and lets callers narrow them
 * with a text query. setFeedItems stores the full list and makes it the visible list; the Filter
 * from getFilter builds a subset in the background, and publishResults swaps that subset into
 * filteredFeedItems, which getCount, getItem and getView all read. getView reuses rows through
 * ViewHolder. On each bind it first resets the parts an earlier bind may have changed, then styles
 * the row by read state, by nugget type and, for task lists, by how near the deadline is. Saved
 * nugget keys are read once from DBHelper in the constructor, and setDeadLineBuffer supplies the
 * hour window used for deadline colouring.
 */
package com.renrirel.knownuggetssdk.adapters.feed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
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
 * Adapter and filter share two lists: feedItems is the unfiltered source and filteredFeedItems is
 * what the ListView sees. Both start null, so setFeedItems must run before rows can show or a
 * filter can run.
 */
public class FeedLVAdapter extends BaseAdapter implements Filterable {
    /**
     * Full list given to setFeedItems; performFiltering searches this list in both branches, never
     * the previous result, so each query starts from every entry.
     */
    private List<Feed> feedItems;
    /**
     * Rows currently shown; positions passed to getItem and getView index into this list. After an
     * empty query it is the same list object as feedItems.
     */
    private List<Feed> filteredFeedItems;
    /**
     * Width of the deadline warning window in hours, read by the tasklist branch of getView; stays
     * 0 until setDeadLineBuffer is called.
     */
    private int deadLineBuffer;

    /**
     * Keys of locally stored nuggets, checked by isSaved to pick the save icon. The constructor
     * assigns it once, so it reflects the database as it was when the adapter was built.
     */
    private List<String> savedIds = new ArrayList<>();

    public FeedLVAdapter(Context context) {
        // The IDs are fetched once here; each row bind then checks this in-memory list instead of
        // going back to DBHelper.
        this.savedIds = new DBHelper(context).getNuggetIds();
    }

    /**
     * Linear scan with equals, so the cost of each bound row grows with the number of saved keys;
     * a null id matches nothing and yields false.
     */
    private boolean isSaved(String id) {
        for (String savedId : savedIds) {
            if (savedId.equals(id))
                return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        // Reports zero rows until setFeedItems has supplied a list, so the ListView stays empty
        // instead of dereferencing a null list.
        return filteredFeedItems != null ? filteredFeedItems.size() : 0;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // A new Filter is created on every call. Android's Filter runs performFiltering on a
        // worker thread and publishResults on the UI thread.
        return new Filter() {

            // Returns either the full list or a new list of matches, with count set to its size;
            // publishResults reads both values.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();

                // An empty or null query hands back the full list itself, not a copy, so
                // filteredFeedItems and feedItems become the same object again.
                if (charSequence == null || charSequence.length() == 0) {
                    results.values = feedItems;
                    results.count = feedItems.size();
                } else {
                    ArrayList<Feed> filterResultsData = new ArrayList<>();

                    // Each entry gets one lowercase string built from nugget name, notes and
                    // author first and last name, joined by spaces, and then a substring test. A
                    // query of "java" matches a nugget named "Intro to JAVA", and so does "av".
                    for (Feed data : feedItems) {
                        // Match against nugget name, notes and author name
                        String content = (data.getNugget().getName() + " " + data.getNugget().getNotes() + " " + data.getAuthor().getFirstName() + " " + data.getAuthor().getLastName()).toLowerCase(Locale.getDefault());
                        // Both sides are lowercased with the default locale, because the
                        // no-argument toLowerCase uses it, so matching ignores case. A null field
                        // is joined in as the text null.
                        if (content.contains(charSequence.toString().toLowerCase())) {
                            filterResultsData.add(data);
                        }
                    }

                    // Only matching entries go into the new list and the source list is left as it
                    // is, so clearing the query brings every entry back.
                    results.values = filterResultsData;
                    results.count = filterResultsData.size();
                }

                return results;
            }

            // Whatever the count, the result list becomes the visible list, and
            // notifyDataSetChanged makes the ListView ask again for getCount and getView. No
            // matches gives an empty list rather than the old rows.
            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {

                if (filterResults.count == 0) {
                    filteredFeedItems = (ArrayList<Feed>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    filteredFeedItems = (ArrayList<Feed>) filterResults.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // View-holder recycling: a new row is inflated and its ViewHolder stored as the view's
        // tag, while a recycled row's holder is read back from the tag. This way findViewById runs
        // once per row view, not on every bind.
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Reads from the filtered list, so i is a position in the current filter result.
        Feed item = getItem(i);
        Nugget nugget = item.getNugget();

        // Everything below depends on the nugget; without one, the inflated or recycled row is
        // returned as it stands.
        if (nugget != null) {

            // ListView calls getView whenever a row is bound, including when it scrolls back into
            // view, so this can run more than once for the same nugget.
            Helper.recordReceptionEvent(parent.getContext(), nugget);
            // Read rows use regular weight with a muted title and timestamp colour, while unread
            // rows get a bold title. Both branches set the author, title and timestamp typefaces,
            // so a recycled row does not keep the other state's fonts.
            if (item.isRead()) {
                holder.getAuthorName().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
                holder.getNuggetTitle().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
                holder.getNuggetTitle().setTextColor(Color.parseColor("#757575"));
                holder.getTimestamp().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_LIGHT));
                holder.getTimestamp().setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));

            } else {
                holder.getAuthorName().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
                holder.getNuggetTitle().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
                holder.getNuggetTitle().setTextColor(Color.parseColor("#000000"));
                // Passing a null typeface with BOLD makes TextView use the default bold typeface,
                // so this replaces the custom font just set on the title.
                holder.getNuggetTitle().setTypeface(null, Typeface.BOLD);
                holder.getTimestamp().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
            }

            // The image falls through three sources in order: the nugget's mini thumbnail, then
            // the URL of the first payload image, then the author's avatar. The avatar is tried
            // only when the payload has no images at all; if a first image exists but its URL is
            // empty, no load call is made.
            if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), item.getNugget().getMiniThumbnail());
            } else {
                if (nugget.getPayload().getImages() != null && !nugget.getPayload().getImages().isEmpty()) {
                    if (item.getNugget().getPayload().getImages().get(0).getUrl() != null
                            && !item.getNugget().getPayload().getImages().get(0).getUrl().equals("")) {
                        ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), item.getNugget().getPayload().getImages().get(0).getUrl());
                    }
                } else if (item.getAuthor().getAvatar() != null && !item.getAuthor().getAvatar().equals("")) {
                    ImageLoaderUtils.setProgressiveFeedImage(holder.getImage(), item.getAuthor().getAvatar());
                }
            }

            // Bookmark and like icons follow flags on the Feed entry, while the save icon depends
            // on the key snapshot checked by isSaved.
            if (item.isBookmarked()) {
                holder.getBukIcon().setImageResource(R.drawable.bookmark_active);
            } else {
                holder.getBukIcon().setImageResource(R.drawable.bookmark_inactive);
            }

            if (item.isLiked()) {
                holder.getLikeIcon().setImageResource(R.drawable.like_active);
            } else {
                holder.getLikeIcon().setImageResource(R.drawable.like_inactive);
            }

            if (isSaved(item.getNugget().getKey())) {
                holder.getSaveIcon().setImageResource(R.drawable.save_active);
            } else {
                holder.getSaveIcon().setImageResource(R.drawable.save_inactive);
            }

            holder.getNuggetTitle().setText(item.getNugget().getName());
            // Long titles end with an ellipsis where the layout cuts them off.
            holder.getNuggetTitle().setEllipsize(TextUtils.TruncateAt.END);

            // The last name is added after a space only when it is non-null; otherwise only the
            // first name shows.
            holder.getAuthorName().setText(item.getAuthor().getFirstName() + (item.getAuthor().getLastName() != null ? " " + item.getAuthor().getLastName() : ""));

            // Timestamp text comes from TimeAgo, based on the nugget's creation time.
            holder.getTimestamp().setText(TimeAgo.getTimeAgo(parent.getContext(), item.getNugget().getCreatedAt()));
            // Likes and comments go through Math.round before display, so 12.5 shows as 13;
            // bookmark and offline-save counts are printed as they are.
            holder.getLikeCount().setText(Long.toString(Math.round(item.getNugget().getLikes())));
            holder.getBookmarkCount().setText(String.valueOf(item.getNugget().getBookmarkCount()));
            holder.getCommentCount().setText(Long.toString(Math.round(item.getNugget().getComments())));
            holder.getDownloadCount().setText(String.valueOf(item.getNugget().getSavedOfflineCount()));
            // Rows are recycled across types, and several type cases below change these views. So
            // every bind first hides the tag groups, tag row and deadline area, shows the image,
            // and restores the image container width and author colours captured in ViewHolder.
            // Without this, a row that last showed a task list would keep a zero-width image area.
            holder.getTagBlue().setVisibility(View.GONE);
            holder.getTagGreen().setVisibility(View.GONE);
            holder.getTagYellow().setVisibility(View.GONE);
            holder.getTagView().setVisibility(View.GONE);
            holder.getImage().setVisibility(View.VISIBLE);
            holder.getDeadLineLayout().setVisibility(View.GONE);
            holder.getImageContainer().getLayoutParams().width = holder.imageContainerWidth;
            holder.getAuthorName().setTextColor(holder.authorNameColors);
            // Card styling follows the nugget's type string. Each case sets the background
            // drawable and type icon for read and unread states, and most cases also fill one
            // coloured tag group and set download visibility.
            switch (item.getNugget().getType()) {
                // Text nuggets put their tags in the purple group. All four groups first get an
                // empty list, so tags from an earlier bind are cleared before the new ones go in.
                // A null or empty tag list leaves the tag row hidden.
                case "text-only":
                    holder.getAttribBar().setVisibility(View.GONE);
                    holder.getDownloadView().setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            holder.getTagView().setVisibility(View.GONE);
                        } else {
                            holder.getTagView().setVisibility(View.VISIBLE);
                            holder.getTagPurple().setVisibility(View.VISIBLE);
                            List<String> temp6 = new ArrayList<>();
                            holder.getTagBlue().setTags(temp6);
                            holder.getTagPurple().setTags(temp6);
                            holder.getTagGreen().setTags(temp6);
                            holder.getTagYellow().setTags(temp6);
                            holder.getTagPurple().setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_purple_read);
                        holder.getTypeIcon().setImageResource(R.drawable.text);
                    } else {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_purple);
                        holder.getTypeIcon().setImageResource(R.drawable.text);
                    }
                    break;
                // Styled like text-only, with purple tags and the text icon; the read title colour
                // is set again here.
                case "image-text":
                    holder.getAttribBar().setVisibility(View.GONE);
                    holder.getDownloadView().setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            holder.getTagView().setVisibility(View.GONE);
                        } else {
                            holder.getTagView().setVisibility(View.VISIBLE);
                            holder.getTagPurple().setVisibility(View.VISIBLE);
                            List<String> temp6 = new ArrayList<>();
                            holder.getTagBlue().setTags(temp6);
                            holder.getTagPurple().setTags(temp6);
                            holder.getTagGreen().setTags(temp6);
                            holder.getTagYellow().setTags(temp6);
                            holder.getTagPurple().setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_purple_read);
                        holder.getTypeIcon().setImageResource(R.drawable.text);
                        holder.getNuggetTitle().setTextColor(Color.parseColor("#757575"));
                    } else {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_purple);
                        holder.getTypeIcon().setImageResource(R.drawable.text);
                    }
                    break;
                // Audio nuggets use the blue tag group and the microphone icon, with separate card
                // backgrounds for read and unread.
                case "audio-only":
                    holder.getAttribBar().setVisibility(View.GONE);
                    holder.getDownloadView().setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            holder.getTagView().setVisibility(View.GONE);
                        } else {
                            holder.getTagView().setVisibility(View.VISIBLE);
                            holder.getTagBlue().setVisibility(View.VISIBLE);
                            List<String> temp8 = new ArrayList<>();
                            holder.getTagBlue().setTags(temp8);
                            holder.getTagPurple().setTags(temp8);
                            holder.getTagGreen().setTags(temp8);
                            holder.getTagYellow().setTags(temp8);
                            holder.getTagBlue().setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_mic_read);
                        holder.getTypeIcon().setImageResource(R.drawable.mic_blue);
                    } else {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview);
                        holder.getTypeIcon().setImageResource(R.drawable.mic_blue);
                    }
                    break;
                // Image-audio rows get the same tags, icon and backgrounds as audio-only.
                case "image-audio":
                    holder.getAttribBar().setVisibility(View.GONE);
                    holder.getDownloadView().setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            holder.getTagView().setVisibility(View.GONE);
                        } else {
                            holder.getTagView().setVisibility(View.VISIBLE);
                            holder.getTagBlue().setVisibility(View.VISIBLE);
                            List<String> temp8 = new ArrayList<>();
                            holder.getTagBlue().setTags(temp8);
                            holder.getTagPurple().setTags(temp8);
                            holder.getTagGreen().setTags(temp8);
                            holder.getTagYellow().setTags(temp8);
                            holder.getTagBlue().setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_mic_read);
                        holder.getTypeIcon().setImageResource(R.drawable.mic_blue);
                    } else {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview);
                        holder.getTypeIcon().setImageResource(R.drawable.mic_blue);
                    }
                    break;
                // Playlists get the audio card background and microphone icon but no tag handling,
                // so the tag row stays hidden from the reset.
                case "playlist":
                    holder.getAttribBar().setVisibility(View.GONE);
                    if (item.isRead()) {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_mic_read);
                        holder.getTypeIcon().setImageResource(R.drawable.mic_blue);
                    } else {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview);
                        holder.getTypeIcon().setImageResource(R.drawable.mic_blue);
                    }
                    break;
                // Video nuggets use the green tag group and the camera icon; a read video card
                // uses the black background.
                case "video-only":
                    holder.getAttribBar().setVisibility(View.GONE);
                    holder.getDownloadView().setVisibility(View.VISIBLE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            holder.getTagView().setVisibility(View.GONE);
                        } else {
                            holder.getTagView().setVisibility(View.VISIBLE);
                            List<String> temp7 = new ArrayList<>();
                            holder.getTagBlue().setTags(temp7);
                            holder.getTagPurple().setTags(temp7);
                            holder.getTagGreen().setTags(temp7);
                            holder.getTagYellow().setTags(temp7);
                            holder.getTagGreen().setVisibility(View.VISIBLE);
                            holder.getTagGreen().setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_black);
                        holder.getTypeIcon().setImageResource(R.drawable.video_cam_green);
                    } else {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_green);
                        holder.getTypeIcon().setImageResource(R.drawable.video_cam_green);
                    }
                    break;
                // YouTube rows look like video-only ones but hide the download area.
                case "youtube":
                    holder.getAttribBar().setVisibility(View.GONE);
                    holder.getDownloadView().setVisibility(View.GONE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            holder.getTagView().setVisibility(View.GONE);
                        } else {
                            holder.getTagView().setVisibility(View.VISIBLE);
                            List<String> temp7 = new ArrayList<>();
                            holder.getTagBlue().setTags(temp7);
                            holder.getTagPurple().setTags(temp7);
                            holder.getTagGreen().setTags(temp7);
                            holder.getTagYellow().setTags(temp7);
                            holder.getTagGreen().setVisibility(View.VISIBLE);
                            holder.getTagGreen().setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_black);
                        holder.getTypeIcon().setImageResource(R.drawable.video_cam_green);
                    } else {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_green);
                        holder.getTypeIcon().setImageResource(R.drawable.video_cam_green);
                    }
                    break;
                // Quizzes use the yellow tag group and the chart icon, and hide the download area.
                case "quiz":
                    holder.getAttribBar().setVisibility(View.GONE);
                    holder.getDownloadView().setVisibility(View.GONE);
                    if (item.getNugget().getTags() != null) {
                        if (item.getNugget().getTags().size() == 0) {
                            holder.getTagView().setVisibility(View.GONE);
                        } else {
                            holder.getTagView().setVisibility(View.VISIBLE);
                            List<String> temp6 = new ArrayList<>();
                            holder.getTagBlue().setTags(temp6);
                            holder.getTagPurple().setTags(temp6);
                            holder.getTagGreen().setTags(temp6);
                            holder.getTagYellow().setTags(temp6);
                            holder.getTagYellow().setVisibility(View.VISIBLE);
                            holder.getTagYellow().setTags(item.getNugget().getTags());
                        }
                    }
                    if (item.isRead()) {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_yellow_read);
                        holder.getTypeIcon().setImageResource(R.drawable.bar_chart_active);

                    } else {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_yellow);
                        holder.getTypeIcon().setImageResource(R.drawable.bar_chart_active);
                    }
                    break;
                // Task lists swap the image for the deadline area: the image is hidden and its
                // container width set to 0, which is why the reset above restores both for other
                // types.
                case "tasklist":
                    holder.getImage().setVisibility(View.GONE);
                    holder.getDeadLineLayout().setVisibility(View.VISIBLE);
                    holder.getDeadLineLayout().setBackgroundResource(R.drawable.deadline_background);
                    holder.getAttribBar().setVisibility(View.GONE);
                    holder.getImageContainer().getLayoutParams().width = 0;
                    if (item.isRead()) {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_black);
                        holder.getTypeIcon().setImageResource(R.drawable.new_task_inactive);
                    } else {
                        holder.getContainerTypeView().setBackgroundResource(R.drawable.task_view_card);
                        holder.getTypeIcon().setImageResource(R.drawable.new_task_active);
                    }
                    // A deadline of 0 or less counts as none: the deadline text is cleared and
                    // default text colours are applied.
                    if (nugget.getDeadline() > 0) {

                        // The deadline is read as epoch milliseconds and compared with now, and
                        // the difference picks one of three looks. With a 24-hour buffer
                        // (86,400,000 ms), a deadline 5 hours ahead gives 18,000,000 ms, which is
                        // within the buffer, so it gets the yellow style. 30 hours ahead gives
                        // 108,000,000 ms, so the normal task card stays. A past deadline is
                        // negative and turns red.
                        Date deadlineDate = new Date(nugget.getDeadline());
                        Date nowDate = new Date();
                        // Pattern gives abbreviated month, day, and 12-hour time with an AM/PM
                        // marker, formatted in the default locale and the device time zone.
                        DateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
                        sdf.setTimeZone(TimeZone.getDefault());
                        String finaldeadlineDate = sdf.format(deadlineDate);

                        // deadLineBuffer is given in hours
                        if (deadlineDate.getTime() - nowDate.getTime() < 0) {
                            // Overdue: red card with white title and author text and the inactive
                            // task icon.
                            holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_red);
                            holder.getAuthorName().setTextColor(Color.parseColor("#ffffff"));
                            holder.getTypeIcon().setImageResource(R.drawable.new_task_inactive);
                            holder.getNuggetTitle().setTextColor(Color.parseColor("#ffffff"));
                            holder.getTimestamp().setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));
                        } else if (deadlineDate.getTime() - nowDate.getTime() <= deadLineBuffer * 60 * 60000) {
                            // Inside the buffer window: black text, the inactive task icon and the
                            // yellow deadline card.
                            holder.getNuggetTitle().setTextColor(Color.parseColor("#000000"));
                            holder.getAuthorName().setTextColor(Color.parseColor("#000000"));
                            holder.getTimestamp().setTextColor(Color.parseColor("#000000"));
                            holder.getTypeIcon().setImageResource(R.drawable.new_task_inactive);
                            holder.getContainerTypeView().setBackgroundResource(R.drawable.cardview_deadline_yellow);
                        } else if (deadlineDate.getTime() - nowDate.getTime() > deadLineBuffer * 60 * 60000) {
                            // Beyond the buffer: active task icon and dark text, on the background
                            // already chosen by the read state above.
                            holder.getAuthorName().setTextColor(Color.parseColor("#000000"));
                            holder.getTypeIcon().setImageResource(R.drawable.new_task_active);
                            holder.getNuggetTitle().setTextColor(Color.parseColor("#000000"));
                            holder.getTimestamp().setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));
                        }

                        // The formatted deadline and clock icon are shown in every dated case,
                        // whichever colour band applied.
                        holder.getTaskDeadLine().setText(finaldeadlineDate + "");
                        holder.getTaskDeadLine().setTypeface(Typefaces.get(parent.getContext(), Config.FONT_REGULAR));
                        holder.getDeadLineImage().setImageResource(R.drawable.ic_access_time_black_24dp);
                    } else {

                        holder.getTaskDeadLine().setText("");
                        holder.getAuthorName().setTextColor(Color.parseColor("#000000"));
                        holder.getNuggetTitle().setTextColor(Color.parseColor("#000000"));
                        holder.getTimestamp().setTextColor(parent.getContext().getResources().getColor(R.color.colorOtherText));
                    }
                    break;
                // Unknown types only hide the attribution bar and keep the reset state.
                default:
                    holder.getAttribBar().setVisibility(View.GONE);
                    break;
            }
            // Runs after the switch, so when isSavingOfflineAllowed returns true it overrides any
            // download visibility a type case set.
            if (KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
                holder.getDownloadView().setVisibility(View.GONE);
            }
            // The comment area is hidden for every row that has a nugget.
            holder.getCommentView().setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the row's child views, looked up once at inflation and reached through getters from
     * getView. It also records the layout's original image container width and author text
     * colours. getView writes these back on every bind because the tasklist and deadline branches
     * change them.
     */
    public class ViewHolder {

        private RelativeLayout containerTypeView;

        private LinearLayout tagView;

        private LinearLayout attribBar;

        private LinearLayout downloadView;

        private LinearLayout commentView;

        private RelativeLayout imageContainer;

        private TagGroup tag_green;
        private TagGroup tag_yellow;
        private TagGroup tag_blue;
        private TagGroup tag_purple;

        private TextView nuggetTitle;

        private TextView authorName;

        private ImageView BukIcon;

        private ImageView LikeIcon;

        private ImageView SaveIcon;

        private SimpleDraweeView image;

        private ImageView typeIcon;

        private TextView taskDeadLine;

        private ImageView deadLineImage;

        private LinearLayout deadLineLayout;

        private TextView timestamp;

        private TextView likeCount;

        private TextView commentCount;

        private TextView bookmarkCount;

        private TextView downloadCount;

        private TextView seenIndicator;

        /**
         * Image container width as inflated, before any bind changes it; getView restores it for
         * every row.
         */
        private int imageContainerWidth;

        /**
         * Author text colours as inflated, kept as a ColorStateList so that state-dependent
         * colours come back too.
         */
        private ColorStateList authorNameColors;


        /**
         * Expects the view inflated from feed_list_item, since every field is found there by ID;
         * the four tag lookups are cast to the library's TagGroup.
         */
        public ViewHolder(View view) {

            containerTypeView = view.findViewById(R.id.typeContainer);
            tagView = view.findViewById(R.id.llTagLayout);
            attribBar = view.findViewById(R.id.container4);
            downloadView = view.findViewById(R.id.rlSaveLayout);
            commentView = view.findViewById(R.id.commentView);
            tag_green = (TagGroup) view.findViewById(R.id.tgGreen);
            tag_yellow = (TagGroup) view.findViewById(R.id.tgYellow);
            tag_blue = (TagGroup) view.findViewById(R.id.tgBlue);
            tag_purple = (TagGroup) view.findViewById(R.id.tgPurple);
            nuggetTitle = view.findViewById(R.id.nuggetTitle);
            authorName = view.findViewById(R.id.authorName);
            image = view.findViewById(R.id.imageView);
            BukIcon = view.findViewById(R.id.IconFeedBookmark);
            LikeIcon = view.findViewById(R.id.IconFeedLike);
            SaveIcon = view.findViewById(R.id.IconFeedSaved);
            typeIcon = view.findViewById(R.id.ivTypeIcon);
            timestamp = view.findViewById(R.id.timestamp);
            likeCount = view.findViewById(R.id.likeCount);
            commentCount = view.findViewById(R.id.tvCommentCount);
            bookmarkCount = view.findViewById(R.id.tvBookmarkCount);
            downloadCount = view.findViewById(R.id.tvDownloadCount);
            seenIndicator = view.findViewById(R.id.seenIndicator);
            taskDeadLine = view.findViewById(R.id.deadLineTv);
            deadLineImage = view.findViewById(R.id.deadlineImage);
            deadLineLayout = view.findViewById(R.id.deadLineLayout);
            imageContainer = view.findViewById(R.id.ImgContainer);
            // Captured at inflation, so it holds the layout's own width and not the 0 a task-list
            // bind sets later.
            imageContainerWidth = imageContainer.getLayoutParams().width;
            authorNameColors = authorName.getTextColors();

        }


        public TextView getCommentCount() {
            return commentCount;
        }


        public TextView getTimestamp() {
            return timestamp;
        }


        public LinearLayout getCommentView() {
            return commentView;
        }

        public TextView getNuggetTitle() {
            return nuggetTitle;
        }


        public TextView getAuthorName() {
            return authorName;
        }


        public LinearLayout getTagView() {
            return tagView;
        }


        public LinearLayout getAttribBar() {
            return attribBar;
        }

        public LinearLayout getDownloadView() {
            return downloadView;
        }

        public RelativeLayout getContainerTypeView() {
            return containerTypeView;
        }

        public TagGroup getTagPurple() {
            return tag_purple;
        }

        public TagGroup getTagYellow() {
            return tag_yellow;
        }

        public TagGroup getTagBlue() {
            return tag_blue;
        }

        public TagGroup getTagGreen() {
            return tag_green;
        }

        public SimpleDraweeView getImage() {
            return image;
        }


        public ImageView getBukIcon() {
            return BukIcon;
        }


        public ImageView getLikeIcon() {
            return LikeIcon;
        }


        public ImageView getSaveIcon() {
            return SaveIcon;
        }

        public ImageView getTypeIcon() {
            return typeIcon;
        }

        public TextView getLikeCount() {
            return likeCount;
        }


        public TextView getBookmarkCount() {
            return bookmarkCount;
        }

        public TextView getDownloadCount() {
            return downloadCount;
        }

        public TextView getTaskDeadLine() {
            return taskDeadLine;
        }

        public ImageView getDeadLineImage() {
            return deadLineImage;
        }

        public LinearLayout getDeadLineLayout() {
            return deadLineLayout;
        }

        public RelativeLayout getImageContainer() {
            return imageContainer;
        }

    }

    /**
     * Hours of warning before a task deadline, used the next time rows are bound; nothing here
     * refreshes the list. At 0, no future deadline falls in the yellow band.
     */
    public void setDeadLineBuffer(int deadLineBuffer) {
        this.deadLineBuffer = deadLineBuffer;
    }

    /**
     * @param objItems nuggets items
     */
    public void setFeedItems(List<Feed> objItems) {
        // Both fields now point at the same list, so any earlier filter result is dropped. No
        // notifyDataSetChanged is made here; the ListView changes only when the caller notifies it
        // or a filter pass publishes. The list is held, not copied, so later changes to it show
        // through.
        feedItems = objItems;
        filteredFeedItems = feedItems;
    }

    @Override
    public Feed getItem(int position) {
        // Position indexes the filtered list, matching getCount and the rows on screen; a position
        // outside that list throws.
        return filteredFeedItems.get(position);
    }

}
