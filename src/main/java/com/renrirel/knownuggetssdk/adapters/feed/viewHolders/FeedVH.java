/*
 * Binds one feed entry to a list row: setFeed stores the entry, the saved keys, the deadline
 * buffer and the click listener, records a reception event, then fills fonts, colours, the
 * thumbnail, the bookmark, like and save icons, the title, author, relative time and counts. It
 * then hides the tag groups and dispatches on the nugget's type string to a pair of private
 * helpers: a visibility helper that shows or hides the attribute bar, image and deadline row,
 * followed by a styling helper that fills one coloured tag group and picks the type badge
 * background and icon from the read flag. Task-list types also colour the whole row by how close
 * the deadline is, using the buffer in hours. Clicks and long clicks on the row root report the
 * stored entry and adapter position to the listener. Because one holder can be bound to different
 * entries in turn, setFeed sets shared views such as text colours and tag visibility before the
 * type helpers change them.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.feed.PaginatedFeedAdapter;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/**
 * View holder for a single feed row; child views are looked up once in the constructor and reused
 * on every bind.
 */
public class FeedVH extends BaseVH implements View.OnClickListener, View.OnLongClickListener {

    private LinearLayout llAttrsBar, llTagView, llDownloadView, llDeadLine, llCommentView;
    private SimpleDraweeView ivFeedImage;
    private RelativeLayout rlItem, typeContainer, rlImageContainer;
    private TagGroup tgGreen, tgYellow, tgPurple, tgBlue;
    private TextView tvNuggetTitle, tvAuthorName, tvTimestamp, tvLikeCount, tvBookmarkCount, tvDownloadCount, tvSeenIndicator, tvTaskDeadLine, tvCommentCount;
    private ImageView ivLike, ivBookmark, ivSave, ivType, ivDeadLine;
    /**
     * Set on each bind; while it is null, clicks and long clicks are ignored.
     */
    private PaginatedFeedAdapter.FeedItemClickListener listener;
    private Context context;
    /**
     * Hours before a task deadline during which the row is drawn in the warning style; set on each
     * bind.
     */
    private int deadLineBuffer;
    /**
     * Last bound entry, handed back to the listener on clicks; listener and feed are both set in
     * setFeed, so before the first bind clicks do nothing.
     */
    private Feed feed;
    /**
     * Keys of nuggets saved offline, compared by exact string equality in isSaved.
     */
    private List<String> savedIds;

    public FeedVH(View itemView) {
        super(itemView);
        initViews(itemView);
        // The context is needed later for typefaces, colour resources and reception events.
        this.context = itemView.getContext();

    }

    /**
     * Each cast assumes the layout declares that id with exactly this view class; a different
     * class throws ClassCastException here. Both listeners go only on rlItem, which is why the
     * click handlers check for that id.
     */
    private void initViews(View item) {

        rlItem = (RelativeLayout) item.findViewById(R.id.rlItem);
        typeContainer = (RelativeLayout) item.findViewById(R.id.typeContainer);
        llTagView = (LinearLayout) item.findViewById(R.id.llTagLayout);
        llAttrsBar = (LinearLayout) item.findViewById(R.id.container4);
        llDownloadView = (LinearLayout) item.findViewById(R.id.rlSaveLayout);

        llCommentView = (LinearLayout) item.findViewById(R.id.commentView);

        tgGreen = (TagGroup) item.findViewById(R.id.tgGreen);
        tgYellow = (TagGroup) item.findViewById(R.id.tgYellow);
        tgBlue = (TagGroup) item.findViewById(R.id.tgBlue);
        tgPurple = (TagGroup) item.findViewById(R.id.tgPurple);
        tvNuggetTitle = (TextView) item.findViewById(R.id.nuggetTitle);
        tvAuthorName = (TextView) item.findViewById(R.id.authorName);
        ivFeedImage = (SimpleDraweeView) item.findViewById(R.id.imageView);
        ivLike = (ImageView) item.findViewById(R.id.IconFeedLike);
        ivBookmark = (ImageView) item.findViewById(R.id.IconFeedBookmark);
        ivSave = (ImageView) item.findViewById(R.id.IconFeedSaved);
        ivType = (ImageView) item.findViewById(R.id.ivTypeIcon);
        tvTimestamp = (TextView) item.findViewById(R.id.timestamp);
        tvLikeCount = (TextView) item.findViewById(R.id.likeCount);
        tvCommentCount = (TextView) item.findViewById(R.id.tvCommentCount);
        tvBookmarkCount = (TextView) item.findViewById(R.id.tvBookmarkCount);
        tvDownloadCount = (TextView) item.findViewById(R.id.tvDownloadCount);
        tvSeenIndicator = (TextView) item.findViewById(R.id.seenIndicator);
        tvTaskDeadLine = (TextView) item.findViewById(R.id.deadLineTv);
        ivDeadLine = (ImageView) item.findViewById(R.id.deadlineImage);
        llDeadLine = (LinearLayout) item.findViewById(R.id.deadLineLayout);
        rlImageContainer = (RelativeLayout) item.findViewById(R.id.ImgContainer);

        rlItem.setOnClickListener(this);
        rlItem.setOnLongClickListener(this);
    }

    /**
     * Linear scan, so cost grows with the number of saved keys; the match is case-sensitive, and a
     * null key never matches because equals is called on the list element.
     */
    private boolean isSaved(String key) {
        for (String k : savedIds) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles image-audio rows: the tags go into the blue group and both read states use the mic
     * icon, differing only in the badge background. A null tag list leaves the tag row as setFeed
     * left it, hidden.
     */
    private void setAudioImageTypeFeed(Feed feed) {
        if (feed.getNugget().getTags() != null) {
            if (feed.getNugget().getTags().size() == 0) {
                llTagView.setVisibility(View.GONE);
            } else {
                llTagView.setVisibility(View.VISIBLE);
                tgBlue.setVisibility(View.VISIBLE);
                // The one empty list clears all four groups first, so a reused row cannot keep
                // tags from an entry of another type before the blue group is refilled.
                List<String> emptyLessons = new ArrayList<>();
                tgBlue.setTags(emptyLessons);
                tgPurple.setTags(emptyLessons);
                tgGreen.setTags(emptyLessons);
                tgYellow.setTags(emptyLessons);
                tgBlue.setTags(feed.getNugget().getTags());
            }
        }


        if (feed.isRead()) {
            typeContainer.setBackgroundResource(R.drawable.cardview_mic_read);
            ivType.setImageResource(R.drawable.mic_blue);
        } else {
            typeContainer.setBackgroundResource(R.drawable.cardview);
            ivType.setImageResource(R.drawable.mic_blue);
        }
    }

    /**
     * Like the other non-task visibility helpers, this shows the image and hides the attribute bar
     * and the deadline row.
     */
    private void setAudioImageTypeVisibility() {
        llAttrsBar.setVisibility(View.GONE);
        ivFeedImage.setVisibility(View.VISIBLE);
        llDeadLine.setVisibility(View.GONE);
    }

    /**
     * Audio-only rows use the same blue tags, mic icon and backgrounds as image-audio rows.
     */
    private void setAudioTypeFeed(Feed feed) {
        if (feed.getNugget().getTags() != null) {
            if (feed.getNugget().getTags().size() == 0) {
                llTagView.setVisibility(View.GONE);
            } else {
                llTagView.setVisibility(View.VISIBLE);
                tgBlue.setVisibility(View.VISIBLE);
                List<String> emptyLessons = new ArrayList<>();
                tgBlue.setTags(emptyLessons);
                tgPurple.setTags(emptyLessons);
                tgGreen.setTags(emptyLessons);
                tgYellow.setTags(emptyLessons);
                tgBlue.setTags(feed.getNugget().getTags());
            }
        }

        if (feed.isRead()) {
            typeContainer.setBackgroundResource(R.drawable.cardview_mic_read);
            ivType.setImageResource(R.drawable.mic_blue);
        } else {
            typeContainer.setBackgroundResource(R.drawable.cardview);
            ivType.setImageResource(R.drawable.mic_blue);
        }
    }

    private void setAudioTypeVisibility() {
        llAttrsBar.setVisibility(View.GONE);
        ivFeedImage.setVisibility(View.VISIBLE);
        llDeadLine.setVisibility(View.GONE);
    }

    /**
     * Image-text rows use the purple group and text icon; in the read state the title is greyed,
     * matching the grey setFeed already applies to read entries.
     */
    private void setImageTypeFeed(Feed feed) {
        if (feed.getNugget().getTags() != null) {
            if (feed.getNugget().getTags().size() == 0) {
                llTagView.setVisibility(View.GONE);
            } else {
                llTagView.setVisibility(View.VISIBLE);
                tgPurple.setVisibility(View.VISIBLE);
                List<String> emptyLessons = new ArrayList<>();
                tgBlue.setTags(emptyLessons);
                tgPurple.setTags(emptyLessons);
                tgGreen.setTags(emptyLessons);
                tgYellow.setTags(emptyLessons);
                tgPurple.setTags(feed.getNugget().getTags());
            }
        }


        if (feed.isRead()) {
            typeContainer.setBackgroundResource(R.drawable.cardview_purple_read);
            ivType.setImageResource(R.drawable.text);
            tvNuggetTitle.setTextColor(Color.parseColor("#757575"));
        } else {
            typeContainer.setBackgroundResource(R.drawable.cardview_purple);
            ivType.setImageResource(R.drawable.text);
        }
    }

    private void setImageTypeVisibility() {
        llAttrsBar.setVisibility(View.GONE);
        ivFeedImage.setVisibility(View.VISIBLE);
        llDeadLine.setVisibility(View.GONE);
    }

    /**
     * Playlist rows never touch the tag views, so the tag row stays hidden as setFeed left it;
     * only the badge background depends on the read flag.
     */
    private void setPlaylistTypeFeed(Feed feed) {

        if (feed.isRead()) {
            typeContainer.setBackgroundResource(R.drawable.cardview_mic_read);
            ivType.setImageResource(R.drawable.play_arrow_48);
        } else {
            typeContainer.setBackgroundResource(R.drawable.cardview);
            ivType.setImageResource(R.drawable.play_arrow_48);
        }
    }

    private void setPlaylistTypeVisibility() {
        llAttrsBar.setVisibility(View.GONE);
        ivFeedImage.setVisibility(View.VISIBLE);
        llDeadLine.setVisibility(View.GONE);
    }

    /**
     * Quiz rows put tags in the yellow group and use the bar-chart icon in both read states.
     */
    private void setQuizTypeFeed(Feed feed) {
        if (feed.getNugget().getTags() != null) {
            if (feed.getNugget().getTags().size() == 0) {
                llTagView.setVisibility(View.GONE);
            } else {
                llTagView.setVisibility(View.VISIBLE);
                tgYellow.setVisibility(View.VISIBLE);
                List<String> emptyLessons = new ArrayList<>();
                tgBlue.setTags(emptyLessons);
                tgPurple.setTags(emptyLessons);
                tgGreen.setTags(emptyLessons);
                tgYellow.setTags(emptyLessons);
                tgYellow.setTags(feed.getNugget().getTags());
            }
        }

        if (feed.isRead()) {
            typeContainer.setBackgroundResource(R.drawable.cardview_yellow_read);
            ivType.setImageResource(R.drawable.bar_chart_active);
        } else {
            typeContainer.setBackgroundResource(R.drawable.cardview_yellow);
            ivType.setImageResource(R.drawable.bar_chart_active);
        }
    }

    private void setQuizTypeVisibility() {
        llAttrsBar.setVisibility(View.GONE);
        ivFeedImage.setVisibility(View.VISIBLE);
        llDeadLine.setVisibility(View.GONE);

    }

    /**
     * The background and icon chosen from the read flag are only a starting point: an overdue or
     * near deadline replaces them below. Text colours are also reset in every branch, because an
     * earlier bind of an overdue task may have turned them white.
     */
    private void setTaskListTypeFeed(Feed feed) {

        llDeadLine.setBackgroundResource(R.drawable.deadline_background);

        if (feed.isRead()) {
            typeContainer.setBackgroundResource(R.drawable.cardview_black);
            ivType.setImageResource(R.drawable.new_task_inactive);
        } else {
            typeContainer.setBackgroundResource(R.drawable.task_view_card);
            ivType.setImageResource(R.drawable.new_task_active);
        }


        // The deadline is taken as epoch milliseconds, the unit Date(long) expects; zero or a
        // negative value counts as no deadline and goes to the else branch.
        if (feed.getNugget().getDeadline() > 0) {
            Date deadLine = new Date(feed.getNugget().getDeadline());
            Date systemTime = new Date();

            String formattedTime = TimeUtils.getStringFromDate(deadLine);

            // A negative difference means the deadline has passed: the row turns red, with white
            // title and author text.
            if (deadLine.getTime() - systemTime.getTime() < 0) {
                typeContainer.setBackgroundResource(R.drawable.cardview_red);
                tvAuthorName.setTextColor(Color.parseColor("#ffffff"));
                ivType.setImageResource(R.drawable.new_task_inactive);
                tvNuggetTitle.setTextColor(Color.parseColor("#ffffff"));
                tvTimestamp.setTextColor(context.getResources().getColor(R.color.colorOtherText));
            } else if (deadLine.getTime() - systemTime.getTime() <= deadLineBuffer * 60 * 60 * 1000) {
                tvNuggetTitle.setTextColor(Color.parseColor("#000000"));
                tvAuthorName.setTextColor(Color.parseColor("#000000"));
                tvTimestamp.setTextColor(Color.parseColor("#000000"));
                ivType.setImageResource(R.drawable.new_task_inactive);
                typeContainer.setBackgroundResource(R.drawable.cardview_deadline_yellow);
            } else if (deadLine.getTime() - systemTime.getTime() > (deadLineBuffer) * 60 * 60 * 1000) {
                tvAuthorName.setTextColor(Color.parseColor("#000000"));
                ivType.setImageResource(R.drawable.new_task_active);
                tvNuggetTitle.setTextColor(Color.parseColor("#000000"));
                tvTimestamp.setTextColor(context.getResources().getColor(R.color.colorOtherText));
            }

            // The deadline text is formatted by TimeUtils and written in the regular font next to
            // the clock icon.
            tvTaskDeadLine.setText("" + formattedTime);
            tvTaskDeadLine.setTypeface(Typefaces.get(context, Config.FONT_REGULAR));
            ivDeadLine.setImageResource(R.drawable.ic_access_time_black_24dp);
        } else {
            // Clearing the text stops a reused row from showing the previous task's deadline.
            tvTaskDeadLine.setText("");
            tvAuthorName.setTextColor(Color.parseColor("#000000"));
            tvNuggetTitle.setTextColor(Color.parseColor("#000000"));
            tvTimestamp.setTextColor(context.getResources().getColor(R.color.colorOtherText));
        }
    }

    /**
     * Task rows swap the image for the deadline row, the reverse of the other types.
     */
    private void setTaskListTypeVisibility() {
        llAttrsBar.setVisibility(View.GONE);
        ivFeedImage.setVisibility(View.GONE);
        llDeadLine.setVisibility(View.VISIBLE);
    }

    /**
     * Text-only rows use the purple group and text icon like image-text rows, but leave the title
     * colour as setFeed set it.
     */
    private void setTextTypeFeed(Feed feed) {
        if (feed.getNugget().getTags() != null) {
            if (feed.getNugget().getTags().size() == 0) {
                llTagView.setVisibility(View.GONE);
            } else {
                llTagView.setVisibility(View.VISIBLE);
                tgPurple.setVisibility(View.VISIBLE);
                List<String> emptyLessons = new ArrayList<>();
                tgBlue.setTags(emptyLessons);
                tgPurple.setTags(emptyLessons);
                tgGreen.setTags(emptyLessons);
                tgYellow.setTags(emptyLessons);
                tgPurple.setTags(feed.getNugget().getTags());
            }
        }

        if (feed.isRead()) {
            typeContainer.setBackgroundResource(R.drawable.cardview_purple_read);
            ivType.setImageResource(R.drawable.text);
        } else {
            typeContainer.setBackgroundResource(R.drawable.cardview_purple);
            ivType.setImageResource(R.drawable.text);
        }
    }

    private void setTextTypeVisibility() {
        llAttrsBar.setVisibility(View.GONE);
        ivFeedImage.setVisibility(View.VISIBLE);
        llDeadLine.setVisibility(View.GONE);
    }

    /**
     * Video-only rows put tags in the green group and use the video-camera icon in both read
     * states.
     */
    private void setVideoTypeFeed(final Feed feed) {
        if (feed.getNugget().getTags() != null) {
            if (feed.getNugget().getTags().size() == 0) {
                llTagView.setVisibility(View.GONE);
            } else {
                llTagView.setVisibility(View.VISIBLE);
                tgGreen.setVisibility(View.VISIBLE);
                List<String> emptyLessons = new ArrayList<>();
                tgBlue.setTags(emptyLessons);
                tgPurple.setTags(emptyLessons);
                tgGreen.setTags(emptyLessons);
                tgYellow.setTags(emptyLessons);
                tgGreen.setTags(feed.getNugget().getTags());
            }
        }


        if (feed.isRead()) {
            typeContainer.setBackgroundResource(R.drawable.cardview_green_read);
            ivType.setImageResource(R.drawable.video_cam_green);
        } else {
            typeContainer.setBackgroundResource(R.drawable.cardview_green);
            ivType.setImageResource(R.drawable.video_cam_green);
        }
    }

    private void setVideoTypeVisibility() {
        llAttrsBar.setVisibility(View.GONE);
        ivFeedImage.setVisibility(View.VISIBLE);
        llDeadLine.setVisibility(View.GONE);
    }

    /**
     * YouTube rows are styled exactly like video-only rows: green tags, the same icon and the same
     * backgrounds.
     */
    private void setYouTubeTypeFeed(Feed feed) {
        if (feed.getNugget().getTags() != null) {
            if (feed.getNugget().getTags().size() == 0) {
                llTagView.setVisibility(View.GONE);
            } else {
                llTagView.setVisibility(View.VISIBLE);
                List<String> emptyLessons = new ArrayList<>();
                tgBlue.setTags(emptyLessons);
                tgPurple.setTags(emptyLessons);
                tgGreen.setTags(emptyLessons);
                tgYellow.setTags(emptyLessons);
                tgGreen.setVisibility(View.VISIBLE);
                tgGreen.setTags(feed.getNugget().getTags());
            }
        }
        if (feed.isRead()) {
            typeContainer.setBackgroundResource(R.drawable.cardview_green_read);
            ivType.setImageResource(R.drawable.video_cam_green);
        } else {
            typeContainer.setBackgroundResource(R.drawable.cardview_green);
            ivType.setImageResource(R.drawable.video_cam_green);
        }
    }

    private void setYouTubeTypeVisibility() {
        llAttrsBar.setVisibility(View.GONE);
        ivFeedImage.setVisibility(View.VISIBLE);
        llDeadLine.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.rlItem) {
            if (listener != null) {
                // The position is read at click time rather than stored at bind time, so it
                // follows the holder if rows move after binding.
                listener.onFeedItemClicked(feed, getAdapterPosition());
            }
        }

    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.rlItem) {
            if (listener != null) {
                listener.onLongClicked(feed, getAdapterPosition());
            }
        }
        // Returning true consumes the long press, so the view does not also deliver a normal
        // click afterwards.
        return true;
    }

    /**
     * Entry point from the adapter on every bind. The four arguments are stored first so clicks
     * and the type helpers can use them. When the entry has no nugget, nothing visible is updated
     * and the row keeps its earlier content.
     */
    public void setFeed(Feed feed, List<String> savedIds, int deadLineBuffer, PaginatedFeedAdapter.FeedItemClickListener listener) {
        this.listener = listener;
        this.savedIds = savedIds;
        this.deadLineBuffer = deadLineBuffer;
        this.feed = feed;

        if (feed.getNugget() != null) {
            // Called on each bind that has a nugget, so a row scrolled back into view calls it
            // again.
            Helper.recordReceptionEvent(context, feed.getNugget());
            // Author text is reset to black because a task row bound earlier may have left it
            // white.
            tvAuthorName.setTextColor(Color.parseColor("#000000"));

            if (feed.isRead()) {
                tvAuthorName.setTypeface(Typefaces.get(context, Config.FONT_REGULAR));
                tvNuggetTitle.setTypeface(Typefaces.get(context, Config.FONT_REGULAR));
                tvNuggetTitle.setTextColor(Color.parseColor("#757575"));
                tvTimestamp.setTypeface(Typefaces.get(context, Config.FONT_LIGHT));
                tvTimestamp.setTextColor(context.getResources().getColor(R.color.colorOtherText));
            } else {
                tvAuthorName.setTypeface(Typefaces.get(context, Config.FONT_REGULAR));
                tvNuggetTitle.setTypeface(Typefaces.get(context, Config.FONT_REGULAR));
                tvNuggetTitle.setTextColor(Color.parseColor("#000000"));
                // Passing null with BOLD selects the platform's default bold face, so for unread
                // entries the title is shown in that face instead of the regular font set just
                // above. The order of these two calls therefore matters.
                tvNuggetTitle.setTypeface(null, Typeface.BOLD);
                tvTimestamp.setTypeface(Typefaces.get(context, Config.FONT_REGULAR));
            }

            // Image source in order of preference: the mini thumbnail when both thumbnail fields
            // are present and the mini one is not empty, then the first payload image, then the
            // author avatar. Reaching the second test needs a non-null payload, and a non-null
            // image list needs at least one element.
            if (feed.getNugget().getThumbnail() != null && feed.getNugget().getMiniThumbnail() != null && !feed.getNugget().getMiniThumbnail().equals("")) {
                ImageLoaderUtils.setProgressiveFeedImage(ivFeedImage, feed.getNugget().getMiniThumbnail());
            } else if (feed.getNugget().getPayload().getImages() != null) {
                if (feed.getNugget().getPayload().getImages().get(0).getUrl() != null && !feed.getNugget().getPayload().getImages().get(0).getUrl().equals("")) {
                    ImageLoaderUtils.setProgressiveFeedImage(ivFeedImage, feed.getNugget().getPayload().getImages().get(0).getUrl());
                }
            } else {
                if (feed.getAuthor().getAvatar() != null && !feed.getAuthor().getAvatar().equals("")) {
                    ImageLoaderUtils.setProgressiveFeedImage(ivFeedImage, feed.getAuthor().getAvatar());
                }
            }

            if (feed.isBookmarked()) {
                ivBookmark.setImageResource(R.drawable.bookmark_active);
            } else {
                ivBookmark.setImageResource(R.drawable.bookmark_inactive);
            }

            if (feed.isLiked()) {
                ivLike.setImageResource(R.drawable.like_active);
            } else {
                ivLike.setImageResource(R.drawable.like_inactive);
            }

            // Save state comes from the saved-key list passed in, not from the entry itself.
            if (isSaved(feed.getNugget().getKey())) {
                ivSave.setImageResource(R.drawable.save_active);
            } else {
                ivSave.setImageResource(R.drawable.save_inactive);
            }

            tvNuggetTitle.setText(feed.getNugget().getName());
            // Long titles are cut with an ellipsis at the end instead of wrapping past the
            // layout's line limit.
            tvNuggetTitle.setEllipsize(TextUtils.TruncateAt.END);
            // A null first name is printed as the text "null"; a null last name is left out.
            tvAuthorName.setText(feed.getAuthor().getFirstName() + (feed.getAuthor().getLastName() != null ? " " + feed.getAuthor().getLastName() : ""));
            // Creation time is shown relative to now, as TimeAgo formats it.
            tvTimestamp.setText(TimeAgo.getTimeAgo(getContext(), feed.getNugget().getCreatedAt()));
            // The like count is rounded to the nearest whole number before display; for example,
            // 12.5 is shown as 13.
            tvLikeCount.setText(Long.toString(Math.round(feed.getNugget().getLikes())));

            //Number of times the nugget is bookmarked
            tvBookmarkCount.setText(String.valueOf(feed.getNugget().getBookmarkCount()));

            //Number of comments
            tvCommentCount.setText(Long.toString(Math.round(feed.getNugget().getComments())));

            //Number of people who saved the nugget offline
            tvDownloadCount.setText(String.valueOf(feed.getNugget().getSavedOfflineCount()));

            // Hide the tag groups until the nugget type shows its own
            tgBlue.setVisibility(View.GONE);
            tgGreen.setVisibility(View.GONE);
            tgYellow.setVisibility(View.GONE);
            // Types whose tag list is null or empty, and playlist and unknown types, leave the tag
            // row hidden; the other type helpers show it again together with their own coloured
            // group.
            llTagView.setVisibility(View.GONE);

            // Switching on a String compares with equals, so the type must match exactly, and a
            // null type throws NullPointerException. Each case applies visibility first and then
            // styling.
            switch (feed.getNugget().getType()) {
                case "image-text":
                    setImageTypeVisibility();
                    setImageTypeFeed(feed);
                    break;
                case "video-only":
                    setVideoTypeVisibility();
                    setVideoTypeFeed(feed);
                    break;

                case "playlist":
                    setPlaylistTypeVisibility();
                    setPlaylistTypeFeed(feed);
                    break;

                case "audio-only":
                    setAudioTypeVisibility();
                    setAudioTypeFeed(feed);
                    break;

                case "image-audio":
                    setAudioImageTypeVisibility();
                    setAudioImageTypeFeed(feed);
                    break;

                case "youtube":
                    setYouTubeTypeVisibility();
                    setYouTubeTypeFeed(feed);
                    break;

                case "quiz":
                    setQuizTypeVisibility();
                    setQuizTypeFeed(feed);
                    break;
                case "text-only":
                    setTextTypeVisibility();
                    setTextTypeFeed(feed);
                    break;

                // Shared and plain task lists render identically.
                case "tasklist_shared":
                case "tasklist":
                    setTaskListTypeVisibility();
                    setTaskListTypeFeed(feed);
                    break;
                // Unknown types only hide the attribute bar; image and deadline visibility and the
                // badge stay as they were.
                default:
                    llAttrsBar.setVisibility(View.GONE);
            }

            // When the SDK allows saving offline the download section is hidden; otherwise its
            // visibility is left unchanged.
            if (KnowNuggetsSDK.getInstance().isSavingOfflineAllowed()) {
                llDownloadView.setVisibility(View.GONE);
            }
            // The comment section is hidden for every entry that has a nugget, whatever its type.
            llCommentView.setVisibility(View.GONE);
        }

    }

}
