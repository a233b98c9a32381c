/*
 * Binds one feed item into a card row, choosing how the card looks from the nugget's type string.
 * setItem stores the item and click listener, binds the thumbnail and the author/time header,
 * hides all four tag groups, and then hands off to one per-type binder. That binder sets the
 * side-strip colour, the type icon, at most one coloured tag group, and which sections are shown:
 * issue details, the two task deadline layouts and the tag row. The isSearchView flag is fixed at
 * construction and adds attachment-type and subtype labels, IDs and coloured deadline backgrounds
 * for search results. Card taps, long presses and the overflow icon go to the listener with the
 * stored item and the adapter position.
 */
package com.renrirel.knownuggetssdk.adapters.nuggets.viewHolders;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.nuggets.NuggetListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.SharedPrefMapResolveUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/**
 * The holder is its own click and long-click listener; initViews registers it on the card and on
 * the overflow icon.
 */
public class NuggetVH extends BaseVH implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The item from the latest setItem call. Click callbacks pass it back, so it must be replaced
     * on every bind before any tap can refer to the new row.
     */
    private FeedListItem feedListItem;
    /**
     * Set on each setItem call. While it is null, clicks and long presses are ignored.
     */
    private com.renrirel.knownuggetssdk.adapters.nuggets.NuggetListAdapter.NuggetListItemClickListener listener;
    /**
     * Assigned once in the constructor and never changed. It decides whether the search-only
     * labels, IDs and deadline backgrounds are filled, and whether issues and tasks keep their
     * thumbnail.
     */
    private boolean isSearchView = false;
    /**
     * Issue-only section. setIssueNugget shows it, and most other binders hide it so a reused card
     * does not keep issue details.
     */
    private LinearLayout llIssue;

    //views
    private CardView cvItem;
    /**
     * Coloured vertical strip on the card edge. Each binder that sets a colour also resets its
     * width to 3 dp.
     */
    private View vStrip;
    private ImageView ivTypeIcon, ivDeadline, ivDeadLineClock;
    private TextView tvAuthorName;
    private TextView tvTimestamp;
    private TextView tvNuggetTitle;
    private SimpleDraweeView ivThumbnail;
    private TextView tvDeadline;
    private TextView tvIssueType;
    private LinearLayout llDeadline;
    /**
     * Two separate deadline areas. rlDeadLineLayout holds the plain date for ordinary tasks, and
     * rlNewTaskDeadline holds progress and the coloured deadline badge for shared tasks.
     */
    private RelativeLayout rlDeadLineLayout, rlNewTaskDeadline;
    private TextView tvPercentCompleted;
    private LinearLayout llTaskDeadLine;
    private TextView tvTaskDeadLine;
    private LinearLayout llTags;
    private TextView tvTaskProgress;
    private TextView tvStatus, tvIssueSeverity;
    /**
     * Four tag groups, one per colour. setItem hides them all first, and a content binder then
     * shows and fills only the group for its type.
     */
    private TagGroup tagGreen, tagYellow, tagBlue, tagPurple;
    /**
     * Search-only label that reads "Type: …" for issues and "ID: …" for tasks. hideDeadLine hides
     * it for the other binders.
     */
    private TextView tv_issue_task_id;
    private ImageView ivMore;
/**
 * Colour bar beside the severity label. Both are hidden together when a nugget has no severity.
 */
private View vSeverity;
/**
 * Attachment-type chip (icon plus label) filled only in search view by the media binders.
 * setHeader hides it on every bind.
 */
private ConstraintLayout clNuggetAttachmentType;
private ImageView ivNuggetAttachmentType;
private TextView tvNuggetAttachmentType;
/**
 * Subtype label such as announcements, training, guides, quiz, task, issue, course or form. Only
 * some binders make it visible; the rest just change its text.
 */
private TextView tvNuggetSubType;
    /**
     * initViews must run first because the next lines touch ivMore.
     */
    public NuggetVH(View itemView, boolean isSearchView) {
        super(itemView);
        initViews(itemView);
        this.isSearchView = isSearchView;
        // The overflow icon is removed once, here, and no bind restores it. A holder built for
        // search therefore never shows it.
        if (isSearchView) {
            ivMore.setVisibility(View.GONE);
        }
    }


    /**
     * Null-checked because the layout may lack these ids. Task binders skip this call so they can
     * manage both views themselves.
     */
    private void hideDeadLine() {
        if (rlDeadLineLayout != null)
            rlDeadLineLayout.setVisibility(View.GONE);
        if(tv_issue_task_id !=null)
            tv_issue_task_id.setVisibility(View.GONE);
    }

    /**
     * Looks up every child view once per holder so binds do not search the view tree again.
     * findViewById returns null for ids the inflated layout lacks.
     */
    private void initViews(View itemView) {

        cvItem = itemView.findViewById(R.id.cvItem);
        vStrip = itemView.findViewById(R.id.vStrip);
        ivTypeIcon = itemView.findViewById(R.id.ivTypeIcon);
        tvAuthorName = itemView.findViewById(R.id.authorName);
        tvTimestamp = itemView.findViewById(R.id.timestamp);
        tvNuggetTitle = itemView.findViewById(R.id.nuggetTitle);
        ivThumbnail = itemView.findViewById(R.id.imageView);
        rlDeadLineLayout = itemView.findViewById(R.id.deadLineLayout);
        rlNewTaskDeadline = itemView.findViewById(R.id.rlNewTask);
        llDeadline = itemView.findViewById(R.id.llDeadline);
        ivDeadline = itemView.findViewById(R.id.deadlineImage);
        tvPercentCompleted = itemView.findViewById(R.id.percentagetCompletion);
        llTags = itemView.findViewById(R.id.llTags);
        llIssue = itemView.findViewById(R.id.llIssue);
        tvIssueType = itemView.findViewById(R.id.tvIssueType);
        tvTaskProgress = itemView.findViewById(R.id.tvTaskProgress);
        tvTaskDeadLine = itemView.findViewById(R.id.tvTaskDeadLine);
        llTaskDeadLine = itemView.findViewById(R.id.llTaskDeadLine);
        ivDeadLineClock = itemView.findViewById(R.id.ivDeadLineClock);
        tvStatus = itemView.findViewById(R.id.tvStatus);
        tagGreen = itemView.findViewById(R.id.tgGreen);
        tagYellow = itemView.findViewById(R.id.tgYellow);
        tagBlue = itemView.findViewById(R.id.tgBlue);
        tagPurple = itemView.findViewById(R.id.tgPurple);
        tvDeadline = itemView.findViewById(R.id.deadLineTv);
        ivDeadline = itemView.findViewById(R.id.deadlineImage);
        ivMore = itemView.findViewById(R.id.moreImageView);
        tvIssueSeverity = itemView.findViewById(R.id.tvIssueSeverity);
        vSeverity = itemView.findViewById(R.id.vSeverity);
        // The search-only views may be null; later code checks them before use.
        clNuggetAttachmentType = itemView.findViewById(R.id.clNuggetAttachmentType);
        ivNuggetAttachmentType = itemView.findViewById(R.id.ivNuggetAttachmentType);
        tvNuggetAttachmentType = itemView.findViewById(R.id.tvNuggetAttachmentType);
        tvNuggetSubType = itemView.findViewById(R.id.nuggetSubType);

        tv_issue_task_id=itemView.findViewById(R.id.tv_issue_task_id);
        // Only the card and the overflow icon get listeners, so onClick and onLongClick only need
        // to tell these two ids apart.
        cvItem.setOnClickListener(this);
        cvItem.setOnLongClickListener(this);
        ivMore.setOnClickListener(this);
    }


    /**
     * Reset step run by setItem before the type binder. Without it a recycled card could show tags
     * from a different type's colour group.
     */
    private void setAllTagsHidden() {
        tagBlue.setVisibility(View.GONE);
        tagYellow.setVisibility(View.GONE);
        tagGreen.setVisibility(View.GONE);
        tagPurple.setVisibility(View.GONE);
    }

    /**
     * Lays out an image-with-audio nugget with the blue audio styling. Its steps match
     * setAudioNugget.
     */
    private void setAudioImageNugget(FeedListItem feedListItem) {
        ivThumbnail.setVisibility(View.VISIBLE);
        llIssue.setVisibility(View.GONE);
        rlNewTaskDeadline.setVisibility(View.GONE);
        hideDeadLine();
        // An empty list hides the tag row. A non-empty list shows the row and the blue group. A
        // null list leaves the row as the previous bind set it.
        if(feedListItem.getNugget().getTags()!=null) {
            if (feedListItem.getNugget().getTags().size() == 0)
                llTags.setVisibility(View.GONE);
            else {
                llTags.setVisibility(View.VISIBLE);
                tagBlue.setVisibility(View.VISIBLE);
                // All four groups are first given an empty list so tags from the previous item are
                // cleared, then the blue group gets the real tags.
                List<String> tagList = new ArrayList<>();
                tagBlue.setTags(tagList);
                tagPurple.setTags(tagList);
                tagGreen.setTags(tagList);
                tagYellow.setTags(tagList);
                tagBlue.setTags(feedListItem.getNugget().getTags());
            }
        }
        // White card background with a blue strip. The strip width is reset each time, so a layout
        // change from earlier binds does not persist.
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
        // The float from dp2px is truncated by the int cast; for example 8.25 becomes 8 pixels.
        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.mic_blue);
        // Search results also get the audio attachment chip and a subtype label.
        if (isSearchView) {
            if (clNuggetAttachmentType != null)
                clNuggetAttachmentType.setVisibility(View.VISIBLE);
            if (ivNuggetAttachmentType != null)
                ivNuggetAttachmentType.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_audio));
            if (tvNuggetAttachmentType != null) {
                tvNuggetAttachmentType.setTextColor(getContext().getResources().getColor(R.color.nugget_audio_color));
                tvNuggetAttachmentType.setText(R.string.audio);
            }

            // Maps the classification to a label: "general" gives announcements, "training" gives
            // training, "sop" gives guides. Any other value leaves the previous text.
            // getClassificationType must not be null here, or equals throws.
            if (tvNuggetSubType != null) {
                if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("general"))
                    tvNuggetSubType.setText(R.string.announcements);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("training"))
                    tvNuggetSubType.setText(R.string.training);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("sop"))
                    tvNuggetSubType.setText(R.string.kn_guides);
            }
        }

    }

    /**
     * Plain audio nugget. Same tag, strip, icon and search-chip handling as setAudioImageNugget.
     */
    private void setAudioNugget(FeedListItem feedListItem) {
        ivThumbnail.setVisibility(View.VISIBLE);
        llIssue.setVisibility(View.GONE);
        rlNewTaskDeadline.setVisibility(View.GONE);
        hideDeadLine();
        if(feedListItem.getNugget().getTags()!=null) {
            if (feedListItem.getNugget().getTags().size() == 0)
                llTags.setVisibility(View.GONE);
            else {
                llTags.setVisibility(View.VISIBLE);
                tagBlue.setVisibility(View.VISIBLE);
                List<String> tagList = new ArrayList<>();
                tagBlue.setTags(tagList);
                tagPurple.setTags(tagList);
                tagGreen.setTags(tagList);
                tagYellow.setTags(tagList);
                tagBlue.setTags(feedListItem.getNugget().getTags());
            }
        }
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.mic_blue);
        if (isSearchView) {
            if (clNuggetAttachmentType != null)
                clNuggetAttachmentType.setVisibility(View.VISIBLE);
            if (ivNuggetAttachmentType != null)
                ivNuggetAttachmentType.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_audio));
            if (tvNuggetAttachmentType != null) {
                tvNuggetAttachmentType.setTextColor(getContext().getResources().getColor(R.color.nugget_audio_color));
                tvNuggetAttachmentType.setText(R.string.audio);
            }

            if (tvNuggetSubType != null) {
                if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("general"))
                    tvNuggetSubType.setText(R.string.announcements);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("training"))
                    tvNuggetSubType.setText(R.string.training);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("sop"))
                    tvNuggetSubType.setText(R.string.kn_guides);
            }
        }
    }

    /**
     * Course cards rebind the thumbnail and header that setItem already bound, hide issue and
     * deadline sections, and always show the course subtype label, search view or not. A null
     * nugget leaves the card unchanged.
     */
    private void setCourseNugget(FeedListItem feedListItem) {
        if (feedListItem.getNugget() != null) {
            setThumbnail(feedListItem);
            setHeader(feedListItem);
            hideDeadLine();
            if (llIssue != null)
                llIssue.setVisibility(View.GONE);
            if (rlNewTaskDeadline != null)
                rlNewTaskDeadline.setVisibility(View.GONE);
            if (tvNuggetSubType!=null) {

                tvNuggetSubType.setVisibility(View.VISIBLE);
                tvNuggetSubType.setText(R.string.kn_course);
            }
        }
    }

    /**
     * Fills the shared-task deadline badge. The colour depends on whether the deadline is today,
     * whether it has passed, and whether progress is "completed"; the text is a time for today and
     * a full date otherwise.
     */
    private void setDeadLine(Nugget nugget) {
        if (nugget == null)
            return;
        // A deadline of 0 means none is set. The badge is then hidden, and shown again for any
        // other deadline.
        if (nugget.getDeadline() == 0) {
            tvTaskDeadLine.setVisibility(View.GONE);
            if (llTaskDeadLine != null)
                llTaskDeadLine.setVisibility(View.GONE);
            return;
        }
        tvTaskDeadLine.setVisibility(View.VISIBLE);
        if (llTaskDeadLine != null)
            llTaskDeadLine.setVisibility(View.VISIBLE);

        // Both calendars use the device's default time zone, so "same day" means the same local
        // calendar day.
        long time = nugget.getDeadline();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Calendar calendarCurrent = Calendar.getInstance();
        // Same year and same day-of-year means the deadline falls today. For example, with the
        // time now 14:00 and a deadline at 17:00 today, this branch runs.
        if (calendarCurrent.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendarCurrent.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {

            // A completed task always gets black text on grey, whether its deadline today has
            // passed or not.
            if (nugget.getProgress() != null && nugget.getProgress().equalsIgnoreCase("completed")) {
                tvTaskDeadLine.setTextColor(Color.parseColor("#000000"));
                tvTaskDeadLine.setBackgroundColor(Color.parseColor("#EFEFEF"));
                if (isSearchView) {
                    if (llTaskDeadLine != null)
                        llTaskDeadLine.setBackgroundColor(Color.parseColor("#EFEFEF"));
                    if (ivDeadLineClock != null)
                        ivDeadLineClock.setImageResource(R.drawable.ic_access_time_black_24dp);
                }
            } else {
                tvTaskDeadLine.setTextColor(Color.parseColor("#FFFFFF"));
                // Still ahead today and not completed gives white on orange. In the 14:00 example,
                // a 17:00 deadline takes this path.
                if (time > calendarCurrent.getTimeInMillis()) {
                    tvTaskDeadLine.setBackgroundColor(Color.parseColor("#FF861F"));
                    if (isSearchView) {
                        if (llTaskDeadLine != null)
                            llTaskDeadLine.setBackgroundColor(Color.parseColor("#FF861F"));
                        if (ivDeadLineClock != null)
                            ivDeadLineClock.setImageResource(R.drawable.ic_clock_white);
                    }
                } else {
                    // Passed earlier today and not completed, for example a deadline of 11:00 when
                    // it is now 14:00, gives white on red.
                    tvTaskDeadLine.setBackgroundColor(Color.parseColor("#EF5350"));
                    if (isSearchView) {
                        if (llTaskDeadLine != null)
                            llTaskDeadLine.setBackgroundColor(Color.parseColor("#EF5350"));
                        if (ivDeadLineClock != null)
                            ivDeadLineClock.setImageResource(R.drawable.ic_clock_white);
                    }

                }
            }

            if (nugget.getDeadline() != 0) {
                // For today's deadlines only the time of day is shown, via
                // TimeUtils.getCurrentTimeInString.
                tvTaskDeadLine.setText(TimeUtils.getCurrentTimeInString(new Date(nugget.getDeadline())));
            }

        } else {
            // A deadline on another day that has already passed. Completed tasks turn grey; others
            // turn red as overdue.
            if (time < calendarCurrent.getTimeInMillis()) {

                if (nugget.getProgress() != null && nugget.getProgress().equalsIgnoreCase("completed")) {
                    tvTaskDeadLine.setTextColor(Color.parseColor("#000000"));
                    tvTaskDeadLine.setBackgroundColor(Color.parseColor("#EFEFEF"));
                    if (isSearchView) {
                        if (llTaskDeadLine != null)
                            llTaskDeadLine.setBackgroundColor(Color.parseColor("#EFEFEF"));
                        if (ivDeadLineClock != null)
                            ivDeadLineClock.setImageResource(R.drawable.ic_access_time_black_24dp);
                    }
                } else {
                    tvTaskDeadLine.setTextColor(Color.parseColor("#FFFFFF"));
                    tvTaskDeadLine.setBackgroundColor(Color.parseColor("#EF5350"));
                    if (isSearchView) {
                        if (llTaskDeadLine != null)
                            llTaskDeadLine.setBackgroundColor(Color.parseColor("#EF5350"));
                        if (ivDeadLineClock != null)
                            ivDeadLineClock.setImageResource(R.drawable.ic_clock_white);
                    }
                }
                // Other days show a full date with the pattern "EEE, dd MMM yyyy", giving weekday,
                // day, month and year.
                if (nugget.getDeadline() != 0)
                    tvTaskDeadLine.setText(TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd MMM yyyy"));
            } else {
                // A deadline on a later day is grey with black text whatever its progress.
                tvTaskDeadLine.setBackgroundColor(Color.parseColor("#EFEFEF"));
                if (isSearchView) {
                    if (llTaskDeadLine != null)
                        llTaskDeadLine.setBackgroundColor(Color.parseColor("#EFEFEF"));
                    if (ivDeadLineClock != null)
                        ivDeadLineClock.setImageResource(R.drawable.ic_access_time_black_24dp);
                }

                tvTaskDeadLine.setTextColor(Color.parseColor("#000000"));
                if (nugget.getDeadline() != 0)
                    tvTaskDeadLine.setText(TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd MMM yyyy"));
            }

        }
    }

    /**
     * Form cards show only the title and a form subtype label. Author and timestamp are hidden,
     * and the search chip is hidden. A null nugget leaves the card unchanged.
     */
    private void setFormNugget(FeedListItem feedListItem) {

        if (feedListItem.getNugget() != null) {
            setThumbnail(feedListItem);
            hideDeadLine();
            if (llIssue != null)
                llIssue.setVisibility(View.GONE);
            if (rlNewTaskDeadline != null)
                rlNewTaskDeadline.setVisibility(View.GONE);
            tvNuggetTitle.setText(feedListItem.getNugget().getName());
            tvNuggetTitle.setEllipsize(TextUtils.TruncateAt.END);
            // This undoes the VISIBLE setting that setHeader applied just before in setItem, so
            // this binder must run after setHeader.
            tvAuthorName.setVisibility(View.GONE);
            tvTimestamp.setVisibility(View.GONE);
            // Unlike the media binders, the form label is shown in both normal and search lists.
            if (tvNuggetSubType!=null) {
                tvNuggetSubType.setVisibility(View.VISIBLE);
                tvNuggetSubType.setText(R.string.kn_form);
            }
            if (clNuggetAttachmentType!=null)
                clNuggetAttachmentType.setVisibility(View.GONE);

        }

    }

    /**
     * Called for every item from setItem, before the type binder, so a binder can still override
     * these visibilities. The author's name and nugget's creation time fill the header row.
     */
    private void setHeader(FeedListItem feedListItem) {
        if (clNuggetAttachmentType!=null)
            clNuggetAttachmentType.setVisibility(View.GONE);
        tvAuthorName.setVisibility(View.VISIBLE);
        tvTimestamp.setVisibility(View.VISIBLE);
        ivTypeIcon.setVisibility(View.VISIBLE);
        tvNuggetTitle.setText(feedListItem.getNugget().getName());
        tvNuggetTitle.setEllipsize(TextUtils.TruncateAt.END);
        // %s prints "null" for a missing first name; a missing last name is left out. Only
        // setIssueNugget falls back to the author string when the first name is null.
        tvAuthorName.setText(feedListItem.getAuthor().getLastName() != null ? String.format("%s %s", feedListItem.getAuthor().getFirstName(), feedListItem.getAuthor().getLastName()) : feedListItem.getAuthor().getFirstName());
        tvTimestamp.setTextColor(getContext().getResources().getColor(R.color.colorOtherText));

        // createdAt is in milliseconds. If createdAt plus one day is today, the item was made
        // yesterday. For example, 22:00 yesterday plus 24 h is 22:00 today, giving "yesterday".
        // Items from today show "h:mm a", such as "9:15 AM". Older or future items show "d-MMM".
        if (DateUtils.isToday(feedListItem.getNugget().getCreatedAt() + DateUtils.DAY_IN_MILLIS)) {
            tvTimestamp.setText(R.string.yesterday);
        } else if (DateUtils.isToday(feedListItem.getNugget().getCreatedAt())) {
            tvTimestamp.setText(TimeUtils.getFormattedDate(feedListItem.getNugget().getCreatedAt(), "h:mm a"));
        } else {
            tvTimestamp.setText(TimeUtils.getFormattedDate(feedListItem.getNugget().getCreatedAt(), "d-MMM"));
        }
    }

    /**
     * Issue cards: red strip, danger icon, issue section with type, status and severity. Tags,
     * attachment chip and deadlines are hidden.
     */
    private void setIssueNugget(FeedListItem feedListItem) {
        // Search results keep the thumbnail for issues; the normal feed removes it.
        if (!isSearchView)
            ivThumbnail.setVisibility(View.GONE);
        if (clNuggetAttachmentType!=null)
            clNuggetAttachmentType.setVisibility(View.GONE);
        if (llTags!=null)
            llTags.setVisibility(View.GONE);
        llIssue.setVisibility(View.VISIBLE);
        rlNewTaskDeadline.setVisibility(View.GONE);
        // hideDeadLine also hides tv_issue_task_id. The search branch at the end may show it
        // again, so this call must stay before that block.
        hideDeadLine();
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#C74B56"));


        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.ic_danger);

        // Already assigned by setItem; storing it again keeps click callbacks on this item.
        this.feedListItem = feedListItem;

        // Any exception from loading the custom fonts is swallowed. The three views then keep
        // their current typeface and binding continues.
        try {
            tvAuthorName.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            tvNuggetTitle.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
            tvTimestamp.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
        } catch (Exception e) {

        }

        // Issue titles get a fixed dark grey text colour.
        tvNuggetTitle.setTextColor(Color.parseColor("#333333"));

        tvNuggetTitle.setText(feedListItem.getNugget().getName());
        tvNuggetTitle.setEllipsize(TextUtils.TruncateAt.END);


        // Only the first name decides between the name and the default. A null last name is left
        // out.
        if (feedListItem.getAuthor().getFirstName() != null) {
            if (feedListItem.getAuthor().getLastName() != null) {
                tvAuthorName.setText(String.format("%s %s", feedListItem.getAuthor().getFirstName(), feedListItem.getAuthor().getLastName()));
            } else {
                tvAuthorName.setText(feedListItem.getAuthor().getFirstName());
            }
        } else {
            tvAuthorName.setText(R.string.author);
        }
        // A createdAt of zero or less counts as unknown time.
        if (feedListItem.getNugget().getCreatedAt() > 0) {
            tvTimestamp.setVisibility(View.VISIBLE);

            if (DateUtils.isToday(feedListItem.getNugget().getCreatedAt() + DateUtils.DAY_IN_MILLIS)) {
                tvTimestamp.setText(R.string.yesterday);
            } else if (DateUtils.isToday(feedListItem.getNugget().getCreatedAt())) {
                tvTimestamp.setText(TimeUtils.getFormattedDate((feedListItem.getNugget().getCreatedAt()), "h:mm a"));
            } else {
                tvTimestamp.setText(TimeUtils.getFormattedDate((feedListItem.getNugget().getCreatedAt()), "d-MMM"));
            }
        } else {
            // INVISIBLE rather than GONE, so the timestamp keeps its space and the header row does
            // not shift.
            tvTimestamp.setVisibility(View.INVISIBLE);
        }

        // Null and empty incident types both hide the type label.
        if (feedListItem.getNugget().getIncidentType() != null && !feedListItem.getNugget().getIncidentType().isEmpty()) {
            tvIssueType.setVisibility(View.VISIBLE);
            tvIssueType.setText(feedListItem.getNugget().getIncidentType());
        } else {
            tvIssueType.setVisibility(View.GONE);
        }
        // Status is matched ignoring case: "open" shows red, "closed" shows green. Any other
        // value, or null, hides the label.
        if (feedListItem.getNugget().getStatus() != null) {
            tvStatus.setVisibility(View.VISIBLE);
            if (feedListItem.getNugget().getStatus().equalsIgnoreCase("OPEN")) {
                tvStatus.setText(R.string.open);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            } else if (feedListItem.getNugget().getStatus().equalsIgnoreCase("CLOSED")) {
                tvStatus.setText(R.string.closeC);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.green_color_picker));
            } else {
                tvStatus.setVisibility(View.GONE);
            }
        } else {
            tvStatus.setVisibility(View.GONE);

        }
            if (feedListItem.getNugget() != null) {
                // A null or empty severity hides both the label and the colour bar.
                if (feedListItem.getNugget().getSeverity() == null || feedListItem.getNugget().getSeverity().isEmpty()) {
                    tvIssueSeverity.setVisibility(View.GONE);
                    vSeverity.setVisibility(View.GONE);
                } else {
                    tvIssueSeverity.setVisibility(View.VISIBLE);
                    vSeverity.setVisibility(View.VISIBLE);
                    // The colour string goes straight to Color.parseColor. It must be a format
                    // that method accepts, such as "#RRGGBB" or "#AARRGGBB", or it throws
                    // IllegalArgumentException, which nothing here catches.
                    if (feedListItem.getNugget().getSeverityColor() != null && !feedListItem.getNugget().getSeverityColor().isEmpty()) {
                        vSeverity.setBackgroundColor(Color.parseColor(feedListItem.getNugget().getSeverityColor()));
                        tvIssueSeverity.setTextColor(Color.parseColor(feedListItem.getNugget().getSeverityColor()));
                        tvIssueSeverity.setText(feedListItem.getNugget().getSeverity());
                    } else {
                        // Severity without a colour still shows its text, using plain red for both
                        // the bar and the label.
                        vSeverity.setBackgroundColor(Color.RED);
                        tvIssueSeverity.setTextColor(Color.RED);
                        tvIssueSeverity.setText(feedListItem.getNugget().getSeverity());
                    }
                }
            }


            // Search results repeat the incident type in the ID line as "Type: …", hiding it when
            // there is none, and show the issue subtype label.
            if (isSearchView) {
                if (feedListItem.getNugget() != null && feedListItem.getNugget().getIncidentType() != null && !feedListItem.getNugget().getIncidentType().isEmpty()) {
                    tv_issue_task_id.setVisibility(View.VISIBLE);
                    tv_issue_task_id.setText("Type: "+feedListItem.getNugget().getIncidentType());
                } else {
                    tv_issue_task_id.setVisibility(View.GONE);

                }
                if (tvNuggetSubType!=null) {

                    tvNuggetSubType.setVisibility(View.VISIBLE);
                    tvNuggetSubType.setText(R.string.issue);
                }

            }

    }

    /**
     * Playlist cards use the blue strip and a play icon. There is no search-view block, so the
     * chip and subtype label keep the state setHeader and earlier binds left.
     */
    private void setPlaylistItem(FeedListItem feedListItem) {
        ivThumbnail.setVisibility(View.VISIBLE);
        llIssue.setVisibility(View.GONE);
        rlNewTaskDeadline.setVisibility(View.GONE);
        hideDeadLine();
        // Among the binders that fill tags, only this one also hides the tag row when the tag list
        // is null.
        if(feedListItem.getNugget().getTags()!=null) {
            if (feedListItem.getNugget().getTags().size() == 0)
                llTags.setVisibility(View.GONE);
            else {
                llTags.setVisibility(View.VISIBLE);
                tagBlue.setVisibility(View.VISIBLE);
                List<String> tagList = new ArrayList<>();
                tagBlue.setTags(tagList);
                tagPurple.setTags(tagList);
                tagGreen.setTags(tagList);
                tagYellow.setTags(tagList);
                tagBlue.setTags(feedListItem.getNugget().getTags());
            }
        } else {
            llTags.setVisibility(View.GONE);
        }
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#13a0f1"));
        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.play_arrow_48);
    }

    /**
     * Fills the shared-task progress text and colour from the nugget's progress string. A null
     * nugget leaves both unchanged.
     */
    private void setProgress(Nugget nugget) {
        if (nugget == null)
            return;
        // Despite the variable name, this holds the progress status string.
        String tasklistIds = nugget.getProgress();
        if (tasklistIds != null && !tasklistIds.isEmpty()) {
            // Matching ignores case, but the completed branch shows the raw string; for example
            // "COMPLETED" is displayed as "COMPLETED" in the completed colour.
            if (tasklistIds.equalsIgnoreCase("completed")) {
                tvTaskProgress.setTextColor(getContext().getResources().getColor(R.color.task_completed_color));
                tvTaskProgress.setText(tasklistIds);
            } else if (tasklistIds.equalsIgnoreCase("inprogress")) {
                tvTaskProgress.setTextColor(getContext().getResources().getColor(R.color.task_in_progress));
                tvTaskProgress.setText(getContext().getString(R.string.task_inprogress));

            } else if (tasklistIds.equalsIgnoreCase("notstarted")) {
                tvTaskProgress.setTextColor(getContext().getResources().getColor(R.color.secondaryTextColor));
                tvTaskProgress.setText(getContext().getString(R.string.not_started));
            } else {
                tvTaskProgress.setTextColor(getContext().getResources().getColor(R.color.secondaryTextColor));
                tvTaskProgress.setText(tasklistIds);
            }
        } else {
            // A null or empty progress reads as not started.
            tvTaskProgress.setTextColor(getContext().getResources().getColor(R.color.secondaryTextColor));
            tvTaskProgress.setText(getContext().getString(R.string.not_started));

        }
    }

    /**
     * Quiz cards use the yellow strip, chart icon and yellow tag group.
     */
    @SuppressLint("SetTextI18n")
    private void setQuizNugget(FeedListItem feedListItem) {
        ivThumbnail.setVisibility(View.VISIBLE);
        llIssue.setVisibility(View.GONE);
        rlNewTaskDeadline.setVisibility(View.GONE);
        hideDeadLine();
        if(feedListItem.getNugget().getTags()!=null) {
            if (feedListItem.getNugget().getTags().size() == 0)
                llTags.setVisibility(View.GONE);
            else {
                llTags.setVisibility(View.VISIBLE);
                // The yellow group is made visible before it is filled. Its tags are set after the
                // clearing pass below.
                tagYellow.setVisibility(View.VISIBLE);
                List<String> tagList = new ArrayList<>();
                tagBlue.setTags(tagList);
                tagPurple.setTags(tagList);
                tagGreen.setTags(tagList);
                tagYellow.setTags(tagList);
                tagYellow.setTags(feedListItem.getNugget().getTags());
            }
        }
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#fce105"));
        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.bar_chart_active);
        // Quiz labels differ from media labels: "general" reads as survey, "training" as quiz, and
        // "sop" as guides. The label's visibility is not set here, and classification must be
        // non-null.
        if (isSearchView) {
            if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("general"))
                tvNuggetSubType.setText(R.string.survey);
            else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("training"))
                tvNuggetSubType.setText(R.string.quiz);
            else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("sop"))
                tvNuggetSubType.setText(R.string.kn_guides);
        }
    }

    /**
     * Task cards share the issue strip colour. isSharedTask picks between the compact
     * progress/badge layout and the plain-date layout.
     */
    private void setTaskNugget(FeedListItem feedListItem, boolean isSharedTask) {
        // Thumbnails stay visible for tasks in search results only.
        if (!isSearchView)
            ivThumbnail.setVisibility(View.GONE);
        if(clNuggetAttachmentType!=null)
            clNuggetAttachmentType.setVisibility(View.GONE);
        llIssue.setVisibility(View.GONE);
        if(llTags!=null)
            llTags.setVisibility(View.GONE);
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#C74B56"));
        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.new_task_active);

        // Shared tasks hide the type icon, timestamp and plain deadline row, and show the progress
        // and badge area instead.
        if (isSharedTask) {
            ivTypeIcon.setVisibility(View.GONE);
            rlDeadLineLayout.setVisibility(View.GONE);
            tvTimestamp.setVisibility(View.GONE);
            rlNewTaskDeadline.setVisibility(View.VISIBLE);

            // Both helpers return early on a null nugget. setDeadLine hides the badge when the
            // deadline is 0.
            setProgress(feedListItem.getNugget());
            setDeadLine(feedListItem.getNugget());

        } else {
            // Ordinary tasks restore the icon and timestamp that a previous shared-task bind of
            // this holder may have hidden.
            ivTypeIcon.setVisibility(View.VISIBLE);
            rlNewTaskDeadline.setVisibility(View.GONE);
            tvTimestamp.setVisibility(View.VISIBLE);
            // Only a positive deadline shows the plain date row. Zero or negative values hide it,
            // whereas setDeadLine treats any non-zero value as set.
            if (feedListItem.getNugget().getDeadline() > 0) {
                rlDeadLineLayout.setVisibility(View.VISIBLE);
                llDeadline.setBackgroundResource(R.drawable.deadline_background);
                ivDeadline.setImageResource(R.drawable.ic_access_time_black_24dp);
                Date date = new Date(feedListItem.getNugget().getDeadline());
                // The text format comes from TimeUtils.getStringFromDate.
                String dateStr = TimeUtils.getStringFromDate(date);
                tvDeadline.setText(dateStr);
            } else {
                rlDeadLineLayout.setVisibility(View.GONE);

            }
        }

        if (isSearchView) {
            // The ID label is shown when there is an external ID and hidden otherwise, since task
            // binds do not call hideDeadLine.
            if(tv_issue_task_id!=null && feedListItem!=null && feedListItem.getNugget()!=null && feedListItem.getNugget().getExtId()!=null && !feedListItem.getNugget().getExtId().isEmpty()) {
                tv_issue_task_id.setVisibility(View.VISIBLE);
                tv_issue_task_id.setText("ID: "+feedListItem.getNugget().getExtId());
            } else if (tv_issue_task_id != null) {
                tv_issue_task_id.setVisibility(View.GONE);
            }
            if (tvNuggetSubType!=null) {

                tvNuggetSubType.setVisibility(View.VISIBLE);
                tvNuggetSubType.setText(R.string.kn_task);
            }
        }


    }

    private void setTextImageNugget(FeedListItem feedListItem) {
        ivThumbnail.setVisibility(View.VISIBLE);
        llIssue.setVisibility(View.GONE);
        rlNewTaskDeadline.setVisibility(View.GONE);
        hideDeadLine();
        if(feedListItem.getNugget().getTags()!=null) {
            if (feedListItem.getNugget().getTags().size() == 0)
                llTags.setVisibility(View.GONE);
            else {
                llTags.setVisibility(View.VISIBLE);
                tagPurple.setVisibility(View.VISIBLE);
                List<String> tagList = new ArrayList<>();
                tagBlue.setTags(tagList);
                tagPurple.setTags(tagList);
                tagGreen.setTags(tagList);
                tagYellow.setTags(tagList);
                tagPurple.setTags(feedListItem.getNugget().getTags());
            }
        }
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.text);
        if (isSearchView) {
            if (clNuggetAttachmentType != null)
                clNuggetAttachmentType.setVisibility(View.VISIBLE);
            if (ivNuggetAttachmentType != null)
                ivNuggetAttachmentType.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_image));
            if (tvNuggetAttachmentType != null) {
                tvNuggetAttachmentType.setTextColor(getContext().getResources().getColor(R.color.nugget_image_color));
                tvNuggetAttachmentType.setText(R.string.image);
            }

            if (tvNuggetSubType != null) {
                if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("general"))
                    tvNuggetSubType.setText(R.string.announcements);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("training"))
                    tvNuggetSubType.setText(R.string.training);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("sop"))
                    tvNuggetSubType.setText(R.string.kn_guides);
            }
        }
    }

    private void setTextNugget(FeedListItem feedListItem) {
        ivThumbnail.setVisibility(View.VISIBLE);
        llIssue.setVisibility(View.GONE);
        rlNewTaskDeadline.setVisibility(View.GONE);
        hideDeadLine();
        if(feedListItem.getNugget().getTags()!=null) {
            if (feedListItem.getNugget().getTags().size() == 0)
                llTags.setVisibility(View.GONE);
            else {
                llTags.setVisibility(View.VISIBLE);
                tagPurple.setVisibility(View.VISIBLE);
                List<String> tagList = new ArrayList<>();
                tagBlue.setTags(tagList);
                tagPurple.setTags(tagList);
                tagGreen.setTags(tagList);
                tagYellow.setTags(tagList);
                tagPurple.setTags(feedListItem.getNugget().getTags());
            }
        }
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#7352ff"));
        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.text);
        if (isSearchView) {
            if (clNuggetAttachmentType != null)
                clNuggetAttachmentType.setVisibility(View.VISIBLE);
            if (ivNuggetAttachmentType != null)
                ivNuggetAttachmentType.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_document));
            if (tvNuggetAttachmentType != null) {
                tvNuggetAttachmentType.setTextColor(getContext().getResources().getColor(R.color.nugget_document_color));
                tvNuggetAttachmentType.setText(R.string.document);
            }

            if (tvNuggetSubType != null) {
                if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("general"))
                    tvNuggetSubType.setText(R.string.announcements);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("training"))
                    tvNuggetSubType.setText(R.string.training);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("sop"))
                    tvNuggetSubType.setText(R.string.kn_guides);
            }
        }
    }

    /**
     * Picks an image source in this order: the mini thumbnail, then the full thumbnail, then a URL
     * from SharedPrefMapResolveUtils keyed by type and classification, then a drawable. getType
     * must be non-null because equalsIgnoreCase is called on it.
     */
    private void setThumbnail(FeedListItem feedListItem) {

        // The "image-text" branch and the else branch try the same sequence of sources.
        if (feedListItem.getNugget().getType().equalsIgnoreCase("image-text")) {
            if (feedListItem.getNugget().getMiniThumbnail() != null && !(feedListItem.getNugget().getMiniThumbnail().isEmpty())) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(ivThumbnail, feedListItem.getNugget().getMiniThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (feedListItem.getNugget().getThumbnail() != null && !feedListItem.getNugget().getThumbnail().equals(""))
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(ivThumbnail, feedListItem.getNugget().getThumbnail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else if (SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), feedListItem.getNugget().getType(), feedListItem.getNugget().getClassificationType()) != null) {
                // The lookup runs a second time to obtain the value that the null test above
                // already saw.
                String thumbnailUrlString = SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), feedListItem.getNugget().getType(), feedListItem.getNugget().getClassificationType());
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(ivThumbnail, thumbnailUrlString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Used when no URL is found; ImageLoaderUtils.setImageFromDrawable supplies the
                // image.
                try {
                    ImageLoaderUtils.setImageFromDrawable(ivThumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (feedListItem.getNugget().getMiniThumbnail() != null && !(feedListItem.getNugget().getMiniThumbnail().isEmpty())) {
            // Non-"image-text" types follow the same order, starting with the mini thumbnail.
            try {
                ImageLoaderUtils.setProgressiveFeedImage(ivThumbnail, feedListItem.getNugget().getMiniThumbnail());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (feedListItem.getNugget().getThumbnail() != null && !feedListItem.getNugget().getThumbnail().equals(""))
            try {
                ImageLoaderUtils.setProgressiveFeedImage(ivThumbnail, feedListItem.getNugget().getThumbnail());
            } catch (Exception e) {
                e.printStackTrace();
            }
        else if (SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), feedListItem.getNugget().getType(), feedListItem.getNugget().getClassificationType()) != null) {
            String thumbnailUrlString = SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), feedListItem.getNugget().getType(), feedListItem.getNugget().getClassificationType());
            try {
                ImageLoaderUtils.setProgressiveFeedImage(ivThumbnail, thumbnailUrlString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ImageLoaderUtils.setImageFromDrawable(ivThumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Video cards use the green strip, camera icon, green tag group and, in search view, the video
     * chip.
     */
    private void setVideoNugget(FeedListItem feedListItem) {
        ivThumbnail.setVisibility(View.VISIBLE);
        llIssue.setVisibility(View.GONE);
        rlNewTaskDeadline.setVisibility(View.GONE);
        hideDeadLine();
        if(feedListItem.getNugget().getTags()!=null) {
            if (feedListItem.getNugget().getTags().size() == 0)
                llTags.setVisibility(View.GONE);
            else {
                llTags.setVisibility(View.VISIBLE);
                tagGreen.setVisibility(View.VISIBLE);
                List<String> tagList = new ArrayList<>();
                tagBlue.setTags(tagList);
                tagPurple.setTags(tagList);
                tagGreen.setTags(tagList);
                tagYellow.setTags(tagList);
                tagGreen.setTags(feedListItem.getNugget().getTags());
            }
        }
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#51e78f"));
        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.video_cam_green);
        if (isSearchView) {
            if (clNuggetAttachmentType != null)
                clNuggetAttachmentType.setVisibility(View.VISIBLE);
            if (ivNuggetAttachmentType != null)
                ivNuggetAttachmentType.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_video));
            if (tvNuggetAttachmentType != null) {
                tvNuggetAttachmentType.setTextColor(getContext().getResources().getColor(R.color.nugget_video_color));
                tvNuggetAttachmentType.setText(R.string.video);
            }

            if (tvNuggetSubType != null) {
                if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("general"))
                    tvNuggetSubType.setText(R.string.announcements);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("training"))
                    tvNuggetSubType.setText(R.string.training);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("sop"))
                    tvNuggetSubType.setText(R.string.kn_guides);
            }
        }
    }

    /**
     * Same styling as setVideoNugget. In search view it also makes the subtype label visible,
     * which the video binder does not do.
     */
    private void setYoutubeNugget(FeedListItem feedListItem) {
        ivThumbnail.setVisibility(View.VISIBLE);
        llIssue.setVisibility(View.GONE);
        rlNewTaskDeadline.setVisibility(View.GONE);
        hideDeadLine();
        if(feedListItem.getNugget().getTags()!=null) {
            if (feedListItem.getNugget().getTags().size() == 0)
                llTags.setVisibility(View.GONE);
            else {
                llTags.setVisibility(View.VISIBLE);
                List<String> tagList = new ArrayList<>();
                tagBlue.setTags(tagList);
                tagPurple.setTags(tagList);
                tagGreen.setTags(tagList);
                tagYellow.setTags(tagList);
                // Here the green group is made visible after the clearing pass instead of before
                // it. The result is the same.
                tagGreen.setVisibility(View.VISIBLE);
                tagGreen.setTags(feedListItem.getNugget().getTags());
            }
        }
        cvItem.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        vStrip.setBackgroundColor(Color.parseColor("#51e78f"));
        float value = UIUtils.dp2px(getContext().getResources(), 3);
        vStrip.getLayoutParams().width = ((int) value);
        ivTypeIcon.setImageResource(R.drawable.video_cam_green);

        if (isSearchView) {
            if (clNuggetAttachmentType != null)
                clNuggetAttachmentType.setVisibility(View.VISIBLE);
            if (ivNuggetAttachmentType != null)
                ivNuggetAttachmentType.setBackground(getContext().getResources().getDrawable(R.drawable.ic_nugget_video));
            if (tvNuggetAttachmentType != null) {
                tvNuggetAttachmentType.setTextColor(getContext().getResources().getColor(R.color.nugget_video_color));
                tvNuggetAttachmentType.setText(R.string.video);
            }
            if (tvNuggetSubType!=null) {

                // Visibility is set here before the text, so the label appears even when the
                // classification matches none of the three cases.
                tvNuggetSubType.setVisibility(View.VISIBLE);
                if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("general"))
                    tvNuggetSubType.setText(R.string.announcements);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("training"))
                    tvNuggetSubType.setText(R.string.training);
                else if (tvNuggetSubType != null && feedListItem.getNugget() != null && feedListItem.getNugget().getClassificationType().equals("sop"))
                    tvNuggetSubType.setText(R.string.kn_guides);
            }




        }

    }

    /**
     * Routes taps by view id. The overflow icon asks for more actions and the card opens the item;
     * both receive the stored item and getAdapterPosition.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            // ivMore is GONE in search view, so this branch only fires in the normal feed.
            if (v.getId() == R.id.moreImageView) {
                listener.onMoreClicked(feedListItem, getAdapterPosition());
            } else if (v.getId() == R.id.cvItem) {
                listener.onItemClicked(feedListItem, getAdapterPosition());
            }
        }
    }

    /**
     * Only long presses on the card reach the listener.
     */
    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.cvItem) {
                listener.onItemLongClicked(feedListItem, getAdapterPosition());
                // Returning true consumes the long press, so the card's click listener does not
                // also run on release.
                return true;
            }
        }
        // false leaves the long press unconsumed when there is no listener or the view is not the
        // card.
        return false;
    }


    /**
     * Entry point for each bind. The order matters: state is stored, then the common parts are
     * bound, and then the type binder may override visibilities the common steps set.
     */
    public void setItem(FeedListItem feedListItem, com.renrirel.knownuggetssdk.adapters.nuggets.NuggetListAdapter.NuggetListItemClickListener listener) {
        // Stored first so taps during or after this bind report the new item.
        this.listener = listener;
        this.feedListItem = feedListItem;
        // In search results a positive sharedAt replaces createdAt through setCreatedAt, so
        // setHeader below shows when the item was shared rather than created.
        if (isSearchView) {
            if (feedListItem != null && feedListItem.getNugget() != null && feedListItem.getNugget().getSharedAt() > 0) {
                feedListItem.getNugget().setCreatedAt(feedListItem.getNugget().getSharedAt());
            }
        }

        // The null check above does not guard these calls; setThumbnail and setHeader dereference
        // the item, so item and nugget must be non-null.
        setThumbnail(feedListItem);
        setHeader(feedListItem);
        // Clears every tag group before the type binder shows the one it needs.
        setAllTagsHidden();

        // Must be non-null, since isEmpty and the String switch both throw on null.
        String type = feedListItem.getNugget().getType();
        // && binds tighter than ||, so each pair reads "type is empty and classification is X".
        // The fallback only happens for an empty type; getType() and getClassificationType() must
        // be non-null or this throws. "course", "form" and "forms" have switch cases; a "form"
        // classification becomes type "form" and shares the "forms" case.
        if (type.isEmpty() && feedListItem.getNugget().getClassificationType().equals("course") ||
                type.isEmpty() && feedListItem.getNugget().getClassificationType().equals("form") ||
                type.isEmpty() && feedListItem.getNugget().getClassificationType().equals("forms")) {
            type = feedListItem.getNugget().getClassificationType();
        }

        // String switch cases use exact, case-sensitive matches, unlike the equalsIgnoreCase test
        // in setThumbnail.
        switch (type) {
            case "incident-video-only":
            case "incident-text-only":
            case "incident-image-text":
            case "incident-audio-only":
                setIssueNugget(feedListItem);
                break;
            case "image-audio":
                setAudioImageNugget(feedListItem);
                break;
            case "audio-only":
                setAudioNugget(feedListItem);
                break;
            case "banner-image":
            case "text-only":
                setTextNugget(feedListItem);
                break;
            case "image-text":
                setTextImageNugget(feedListItem);
                break;
            case "quiz":
                setQuizNugget(feedListItem);
                break;
            // "tasklist_shared" takes the ordinary task layout, with a plain date and no progress
            // badge.
            case "tasklist":
            case "tasklist_shared":
                setTaskNugget(feedListItem, false);
                break;
            // Only "shared_task" gets the compact layout with progress and the coloured deadline
            // badge.
            case "shared_task":
                setTaskNugget(feedListItem, true);
                break;
            case "video-only":
                setVideoNugget(feedListItem);
                break;
            case "youtube":
                setYoutubeNugget(feedListItem);
                break;
            case "course":
                setCourseNugget(feedListItem);
                break;
            case "form":
            case "forms":
                setFormNugget(feedListItem);
                break;
            case "playlist":
                setPlaylistItem(feedListItem);
                break;
            // Unknown types get only the header, thumbnail and hidden tags. Other sections keep
            // whatever visibility this holder's previous bind left.
            default:
                break;
        }
    }
}
