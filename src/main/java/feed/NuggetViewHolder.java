/*
 * Binds one feed entry, a FeedListItem wrapping a Nugget, into a card row. The constructor looks
 * up every child view once and fixes the showExtras mode. bind is the only public entry point: it
 * stores the listener and item, loads the thumbnail, fills the author and time header, and hides
 * all tag groups. It then chooses a per-type binder from the nugget's type string, and that binder
 * sets the strip colour, icon, tags and the issue, task, deadline and attachment sections. Clicks
 * on the card and the overflow image go back through the listener with the stored item and the
 * holder's position.
 */
package feed;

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
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.SharedPrefMapResolveUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import recycler.ContextViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.gujun.android.taggroup.TagGroup;

/**
 * One instance handles clicks for both the card and the overflow image, which bindViews registers.
 * onClick and onLongClick tell the two apart only by view id. Because a holder can be bound to
 * different items over time, most binders reset the visibility of sections they do not use, so
 * nothing from a previous item stays on screen.
 */
public class NuggetViewHolder extends ContextViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private RelativeLayout newTaskLayout;
    private LinearLayout tagsLayout, issueLayout;
    private ConstraintLayout attachmentLayout;
    /**
     * Replaced on every bind. Until the first bind it is null, and onClick and onLongClick then do
     * nothing.
     */
    private FeedAdapter.FeedItemListener listener;
    /**
     * The item from the most recent bind. It is handed to the listener on clicks, so it must
     * always match what the card currently shows.
     */
    private FeedListItem currentItem;
    /**
     * Fixed by the constructor and read by every binder to choose the richer layout: subtype
     * label, attachment badge, ID or type line, recoloured deadline pill, and shared time in place
     * of creation time.
     */
    private boolean showExtras = false;
    private CardView card;
    private LinearLayout taskDeadlineLayout;
    private View stripView, severityView;
    private ImageView typeIcon, deadlineImage, moreImage, deadlineClockIcon, attachmentIcon;
    private SimpleDraweeView thumbnail;
    private TextView authorText, timestampText, titleText, progressText, deadlineText, subTypeText, taskIdText, attachmentText;
    private TagGroup blueTags, yellowTags, greenTags, purpleTags;
    private TextView deadlineDateText, issueTypeText, severityText, completionText, statusText;
    private RelativeLayout deadlineLayout;
    private LinearLayout deadlineContainer;

    /**
     * Views are looked up before the flag is stored, so bindViews must not rely on showExtras. In
     * extras mode the overflow image is hidden here and nothing in this class shows it again, so
     * onMoreClicked can only fire in compact mode.
     */
    public NuggetViewHolder(View itemView, boolean showExtras) {
        super(itemView);
        bindViews(itemView);
        this.showExtras = showExtras;
        if (showExtras)
            moreImage.setVisibility(View.GONE);

    }

    /**
     * findViewById returns null for an id the inflated layout lacks. The null checks in the
     * binders on issueLayout, newTaskLayout, subTypeText, the attachment views, taskIdText and
     * deadlineLayout guard such views. card and moreImage get listeners here without a check, so
     * every layout used with this holder must contain them.
     */
    private void bindViews(View itemView) {
        card = (CardView) itemView.findViewById(AppResources.id.cvItem);
        stripView = itemView.findViewById(AppResources.id.vStrip);
        typeIcon = (ImageView) itemView.findViewById(AppResources.id.ivTypeIcon);
        authorText = (TextView) itemView.findViewById(AppResources.id.authorName);
        timestampText = (TextView) itemView.findViewById(AppResources.id.timestamp);
        titleText = (TextView) itemView.findViewById(AppResources.id.nuggetTitle);
        thumbnail = (SimpleDraweeView) itemView.findViewById(AppResources.id.imageView);

        deadlineLayout = (RelativeLayout) itemView.findViewById(AppResources.id.deadLineLayout);
        newTaskLayout = (RelativeLayout) itemView.findViewById(AppResources.id.rlNewTask);
        deadlineContainer = (LinearLayout) itemView.findViewById(AppResources.id.llDeadline);
        deadlineImage = (ImageView) itemView.findViewById(AppResources.id.deadlineImage);
        completionText = (TextView) itemView.findViewById(AppResources.id.percentagetCompletion);
        tagsLayout = (LinearLayout) itemView.findViewById(AppResources.id.llTags);
        issueLayout = (LinearLayout) itemView.findViewById(AppResources.id.llIssue);
        issueTypeText = (TextView) itemView.findViewById(AppResources.id.tvIssueType);
        progressText = (TextView) itemView.findViewById(AppResources.id.tvTaskProgress);
        deadlineText = (TextView) itemView.findViewById(AppResources.id.tvTaskDeadLine);
        taskDeadlineLayout = (LinearLayout) itemView.findViewById(AppResources.id.llTaskDeadLine);
        deadlineClockIcon = (ImageView) itemView.findViewById(AppResources.id.ivDeadLineClock);
        statusText = (TextView) itemView.findViewById(AppResources.id.tvStatus);
        greenTags = (TagGroup) itemView.findViewById(AppResources.id.tgGreen);
        yellowTags = (TagGroup) itemView.findViewById(AppResources.id.tgYellow);
        blueTags = (TagGroup) itemView.findViewById(AppResources.id.tgBlue);
        purpleTags = (TagGroup) itemView.findViewById(AppResources.id.tgPurple);
        deadlineDateText = (TextView) itemView.findViewById(AppResources.id.deadLineTv);
        deadlineImage = (ImageView) itemView.findViewById(AppResources.id.deadlineImage);
        moreImage = (ImageView) itemView.findViewById(AppResources.id.moreImageView);
        severityText = (TextView) itemView.findViewById(AppResources.id.tvIssueSeverity);
        severityView = itemView.findViewById(AppResources.id.vSeverity);

        // These four views are used only behind null checks, so a layout may leave out the
        // attachment badge and subtype label without breaking binding.
        this.attachmentLayout = (ConstraintLayout) itemView.findViewById(AppResources.id.clNuggetAttachmentType);
        this.attachmentIcon = (ImageView) itemView.findViewById(AppResources.id.ivNuggetAttachmentType);
        this.attachmentText = (TextView) itemView.findViewById(AppResources.id.tvNuggetAttachmentType);
        this.subTypeText = (TextView) itemView.findViewById(AppResources.id.nuggetSubType);
        taskIdText = (TextView) itemView.findViewById(AppResources.id.tv_issue_task_id);


        // Both the card and the overflow image send clicks to this object. The card also sends
        // long clicks. onClick separates the cases by comparing view.getId() with cvItem and
        // moreImageView.
        card.setOnClickListener(this);
        card.setOnLongClickListener(this);
        moreImage.setOnClickListener(this);
    }

    /**
     * Maps the task progress string to a label and colour, matching without regard to case.
     * "completed" keeps the raw text in the completed colour. "inprogress" and "notstarted" are
     * replaced by localized strings. Any other non-empty value is shown as it is in the secondary
     * colour. Null or empty counts as not started. Example: "InProgress" matches the second test
     * and shows the task_inprogress string in the in-progress colour.
     */
    private void bindProgress(Nugget nugget) {
        // With a null nugget the label keeps the text and colour of whatever item this holder
        // showed before.
        if (nugget == null)
            return;
        String progress = nugget.getProgress();
        if (progress != null && !progress.isEmpty()) {
            if (progress.equalsIgnoreCase("completed")) {
                progressText.setTextColor(getContext().getResources().getColor(AppResources.color.task_completed_color));
                progressText.setText(progress);
            } else if (progress.equalsIgnoreCase("inprogress")) {
                progressText.setTextColor(getContext().getResources().getColor(AppResources.color.task_in_progress));
                progressText.setText(getContext().getString(AppResources.string.task_inprogress));
            } else if (progress.equalsIgnoreCase("notstarted")) {
                progressText.setTextColor(getContext().getResources().getColor(AppResources.color.secondaryTextColor));
                progressText.setText(getContext().getString(AppResources.string.not_started));
            } else {
                progressText.setTextColor(getContext().getResources().getColor(AppResources.color.secondaryTextColor));
                progressText.setText(progress);
            }
        } else {
            progressText.setTextColor(getContext().getResources().getColor(AppResources.color.secondaryTextColor));
            progressText.setText(getContext().getString(AppResources.string.not_started));
        }
    }


    /**
     * Used when bind resolves the type to "course". It loads the thumbnail and fills the header
     * again, even though bind already did both, then hides the deadline, ID, issue and new-task
     * sections. It shows the subtype label as course whatever the showExtras mode, which overrides
     * bind hiding it in compact mode.
     */
    private void bindCourse(FeedListItem entity) {

        if (entity.getNugget() != null) {
            loadThumbnail(entity);
            thumbnail.setVisibility(View.VISIBLE);
            bindHeader(entity);
            hideDeadlineAndId();
            if (this.issueLayout != null) {
                this.issueLayout.setVisibility(View.GONE);
            }
            if (this.newTaskLayout != null) {
                this.newTaskLayout.setVisibility(View.GONE);
            }
            if (this.subTypeText != null) {
                this.subTypeText.setVisibility(View.VISIBLE);
                // TextView.setText with a resource id shows the resolved string, not the number.
                this.subTypeText.setText(AppResources.string.kn_course);
            }
        }
    }

    /**
     * Used for "form" and "forms". The title is set and ellipsized at the end. The author and
     * timestamp, which bindHeader made visible earlier in bind, are hidden again here, so form
     * cards show only the title, thumbnail and a form subtype label. The attachment badge is
     * always hidden.
     */
    private void bindForm(FeedListItem entity) {

        if (entity.getNugget() != null) {
            loadThumbnail(entity);
            thumbnail.setVisibility(View.VISIBLE);
            hideDeadlineAndId();
            if (this.issueLayout != null) {
                this.issueLayout.setVisibility(View.GONE);
            }
            if (this.newTaskLayout != null) {
                this.newTaskLayout.setVisibility(View.GONE);
            }
            titleText.setText(entity.getNugget().getName());
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            authorText.setVisibility(View.GONE);
            timestampText.setVisibility(View.GONE);

            if (this.subTypeText != null) {
                this.subTypeText.setVisibility(View.VISIBLE);
                this.subTypeText.setText(AppResources.string.kn_form);
            }

            if (this.attachmentLayout != null) {
                this.attachmentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects a non-null nugget and author. The author reads "First Last" when the last name is
     * non-null, otherwise just the first name. createdAt is read as epoch milliseconds, which bind
     * may already have replaced with the shared time in extras mode.
     */
    private void bindHeader(FeedListItem entity) {
        // The attachment badge is hidden first. Media binders that use it run later in bind and
        // show it again, so bindHeader must run before the type dispatch.
        if (this.attachmentLayout != null) {
            this.attachmentLayout.setVisibility(View.GONE);
        }
        authorText.setVisibility(View.VISIBLE);
        timestampText.setVisibility(View.VISIBLE);
        typeIcon.setVisibility(View.VISIBLE);
        titleText.setText(entity.getNugget().getName());
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        authorText.setText(entity.getAuthor().getLastName() != null ? String.format("%s %s", entity.getAuthor().getFirstName(), entity.getAuthor().getLastName()) : entity.getAuthor().getFirstName());
        timestampText.setTextColor(getContext().getResources().getColor(AppResources.color.colorOtherText));
        // Adding one day lands inside today only if the item was created yesterday, so this is
        // tested first. Example: created yesterday at 15:00, plus 24 hours is today at 15:00, so
        // the label reads yesterday. Otherwise a creation time today shows the clock time with
        // pattern "h:mm a", and anything older shows day and month with pattern "d-MMM".
        if (DateUtils.isToday(entity.getNugget().getCreatedAt() + DateUtils.DAY_IN_MILLIS)) {
            timestampText.setText(AppResources.string.yesterday);
        } else {
            if (DateUtils.isToday(entity.getNugget().getCreatedAt())) {
                timestampText.setText(TimeUtils.getFormattedDate(entity.getNugget().getCreatedAt(), "h:mm a"));
            } else {
                timestampText.setText(TimeUtils.getFormattedDate(entity.getNugget().getCreatedAt(), "d-MMM"));
            }
        }
    }

    /**
     * Fills an incident card. The thumbnail is hidden in compact mode, tags and attachment are
     * hidden, and the issue section shows type, status and severity. Unlike bindHeader, a null
     * first name falls back to the generic author string. A createdAt of zero or less hides the
     * time. currentItem is assigned again here with the same entity bind stored.
     */
    private void bindIncident(FeedListItem entity) {

        if (!showExtras)
            thumbnail.setVisibility(View.GONE);
        if (this.attachmentLayout != null) {
            this.attachmentLayout.setVisibility(View.GONE);
        }
        if (this.tagsLayout != null)
            this.tagsLayout.setVisibility(View.GONE);
        issueLayout.setVisibility(View.VISIBLE);
        newTaskLayout.setVisibility(View.GONE);
        hideDeadlineAndId();
        // The card background and strip colour are set on every bind because an earlier binding on
        // this holder may have left other values.
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#C74B56"));
        // The strip width is 3 dp converted to pixels by UIUtils.dp2px. The int cast drops the
        // fraction, so a result of 8.25 becomes 8 pixels. The width is written straight into the
        // existing layout params.
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.ic_danger);

        currentItem = entity;

        // Any failure while loading the custom typefaces is swallowed, and the views keep the
        // typeface they already had.
        try {
            authorText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            titleText.setTypeface(CustomFonts.getInstance().getMediumTypeFace(getContext()));
            timestampText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
        } catch (Exception ignored) {
        }
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setText(entity.getNugget().getName());
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        if (entity.getAuthor().getFirstName() != null) {
            if (entity.getAuthor().getLastName() != null) {
                authorText.setText(String.format("%s %s", entity.getAuthor().getFirstName(), entity.getAuthor().getLastName()));
            } else {
                authorText.setText(entity.getAuthor().getFirstName());
            }
        } else {
            authorText.setText(AppResources.string.author);
        }
        // createdAt must be positive to be shown. For zero or a negative value the time is made
        // INVISIBLE rather than GONE, so the header keeps its space and alignment.
        if (entity.getNugget().getCreatedAt() > 0) {
            timestampText.setVisibility(View.VISIBLE);
            if (DateUtils.isToday(entity.getNugget().getCreatedAt() + DateUtils.DAY_IN_MILLIS)) {
                timestampText.setText(AppResources.string.yesterday);
            } else {
                if (DateUtils.isToday(entity.getNugget().getCreatedAt())) {
                    timestampText.setText(TimeUtils.getFormattedDate(entity.getNugget().getCreatedAt(), "h:mm a"));
                } else {
                    timestampText.setText(TimeUtils.getFormattedDate(entity.getNugget().getCreatedAt(), "d-MMM"));
                }
            }
        } else {
            timestampText.setVisibility(View.INVISIBLE);
        }
        // The incident type line appears only for a non-empty value and is removed from layout
        // otherwise.
        if (entity.getNugget().getIncidentType() != null && !entity.getNugget().getIncidentType().isEmpty()) {
            issueTypeText.setVisibility(View.VISIBLE);
            issueTypeText.setText(entity.getNugget().getIncidentType());
        } else {
            issueTypeText.setVisibility(View.GONE);
        }

        // Status is matched without regard to case. OPEN shows the open string in red, CLOSED
        // shows the closed string in the picker green, and any other value or null hides the
        // status line completely.
        if (entity.getNugget().getStatus() != null) {
            statusText.setVisibility(View.VISIBLE);
            if (entity.getNugget().getStatus().equalsIgnoreCase("OPEN")) {
                statusText.setText(AppResources.string.open);
                statusText.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.red));
            } else if (entity.getNugget().getStatus().equalsIgnoreCase("CLOSED")) {
                statusText.setText(AppResources.string.closeC);
                statusText.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.green_color_picker));
            } else {
                statusText.setVisibility(View.GONE);
            }
        } else {
            statusText.setVisibility(View.GONE);
        }

        // severity label and its colour marker in the title card
        if (entity.getNugget() != null) {
            // A null or empty severity hides both the label and its colour marker. Otherwise the
            // nugget's colour string goes to Color.parseColor, which accepts forms such as #RRGGBB
            // or #AARRGGBB and throws IllegalArgumentException for text it cannot read.
            if (entity.getNugget().getSeverity() == null || entity.getNugget().getSeverity().isEmpty()) {
                severityText.setVisibility(View.GONE);
                severityView.setVisibility(View.GONE);

            } else {
                severityText.setVisibility(View.VISIBLE);
                severityView.setVisibility(View.VISIBLE);
                if (entity.getNugget().getSeverityColor() != null && !entity.getNugget().getSeverityColor().isEmpty()) {
                    severityView.setBackgroundColor(Color.parseColor(entity.getNugget().getSeverityColor()));
                    severityText.setTextColor(Color.parseColor(entity.getNugget().getSeverityColor()));
                    severityText.setText(entity.getNugget().getSeverity());
                } else {
                    // With a severity but no colour string, the marker and label fall back to
                    // Color.RED.
                    severityView.setBackgroundColor(Color.RED);
                    severityText.setTextColor(Color.RED);
                    severityText.setText(entity.getNugget().getSeverity());
                }
            }
        }
        // In extras mode the ID line is reused to show the incident type with a literal "Type: "
        // prefix. An incident type of "Fire", for example, shows "Type: Fire". The subtype label
        // reads issue.
        if (showExtras) {
            if (entity.getNugget() != null && entity.getNugget().getIncidentType() != null && !entity.getNugget().getIncidentType().isEmpty()) {
                taskIdText.setVisibility(View.VISIBLE);
                taskIdText.setText("Type: " + entity.getNugget().getIncidentType());
            } else {
                taskIdText.setVisibility(View.GONE);
            }
            if (this.subTypeText != null) {
                this.subTypeText.setVisibility(View.VISIBLE);
                this.subTypeText.setText(AppResources.string.issue);
            }
        }
    }

    /**
     * Playlist cards show the thumbnail and hide the issue, new-task, deadline and ID sections.
     * Non-empty tags go into the blue group, and a null or empty tag list hides the whole tags
     * row. There is no extras branch, so the attachment badge stays hidden, as bindHeader left it.
     */
    private void bindPlaylist(FeedListItem entity) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        newTaskLayout.setVisibility(View.GONE);
        hideDeadlineAndId();
        if (entity.getNugget().getTags() != null) {
            if (entity.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                blueTags.setVisibility(View.VISIBLE);
                // All four groups are cleared with one empty list before the blue group is filled.
                // This stops tags from a previous item staying in groups that a later binding
                // might show.
                ArrayList<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                blueTags.setTags(entity.getNugget().getTags());
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
        }

        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#13a0f1"));
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.play_arrow_48);

    }

    /**
     * Quiz cards use the yellow tag group, strip and bar-chart icon. A null tag list leaves the
     * tags row visibility as it was. In extras mode the subtype label comes from the
     * classification type: "general" gives survey, "training" gives quiz, "sop" gives guides. Any
     * other value leaves the label text unchanged.
     */
    private void bindQuiz(FeedListItem entity) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        newTaskLayout.setVisibility(View.GONE);
        hideDeadlineAndId();
        if (entity.getNugget().getTags() != null) {
            if (entity.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                yellowTags.setVisibility(View.VISIBLE);
                ArrayList<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                yellowTags.setTags(entity.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#fce105"));
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.bar_chart_active);
        if (showExtras) {

            // equals is called on getClassificationType(), so when this is reached in extras mode
            // the classification type must be non-null or a NullPointerException follows. The
            // subTypeText and nugget tests come first and short-circuit before that call.
            if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("general")) {
                this.subTypeText.setText(AppResources.string.survey);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("training")) {
                this.subTypeText.setText(AppResources.string.quiz);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("sop")) {
                this.subTypeText.setText(AppResources.string.kn_guides);
            }
        }
    }

    /**
     * Image-text cards use the purple tag group and strip with the text icon. In extras mode they
     * show an attachment badge with the image drawable, colour and label. The classification type
     * maps general to announcements, training to training, and sop to guides.
     */
    private void bindImageText(FeedListItem entity) {

        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        newTaskLayout.setVisibility(View.GONE);
        hideDeadlineAndId();
        if (entity.getNugget().getTags() != null) {
            if (entity.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                purpleTags.setVisibility(View.VISIBLE);
                ArrayList<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                purpleTags.setTags(entity.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#7352ff"));
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.text);
        if (showExtras) {
            if (this.attachmentLayout != null) {
                this.attachmentLayout.setVisibility(View.VISIBLE);
            }
            if (this.attachmentIcon != null) {
                // The badge drawable is applied with setBackground, not setImageResource, so it is
                // drawn as the view's background.
                this.attachmentIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_image));
            }
            if (this.attachmentText != null) {
                this.attachmentText.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_image_color));
                this.attachmentText.setText(AppResources.string.image);
            }

            if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("general")) {
                this.subTypeText.setText(AppResources.string.announcements);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("training")) {
                this.subTypeText.setText(AppResources.string.training);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("sop")) {
                this.subTypeText.setText(AppResources.string.kn_guides);
            }
        }
    }

    /**
     * Serves both "text-only" and "banner-image". It matches bindImageText in tags, strip and icon
     * and differs only in the extras badge, which uses the document drawable, colour and label.
     */
    private void bindTextOnly(FeedListItem entity) {

        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        newTaskLayout.setVisibility(View.GONE);
        hideDeadlineAndId();
        if (entity.getNugget().getTags() != null) {
            if (entity.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                purpleTags.setVisibility(View.VISIBLE);
                ArrayList<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                purpleTags.setTags(entity.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#7352ff"));
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.text);
        if (showExtras) {
            if (this.attachmentLayout != null) {
                this.attachmentLayout.setVisibility(View.VISIBLE);
            }
            if (this.attachmentIcon != null) {
                this.attachmentIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_document));
            }
            if (this.attachmentText != null) {
                this.attachmentText.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_document_color));
                this.attachmentText.setText(AppResources.string.document);
            }

            if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("general")) {
                this.subTypeText.setText(AppResources.string.announcements);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("training")) {
                this.subTypeText.setText(AppResources.string.training);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("sop")) {
                this.subTypeText.setText(AppResources.string.kn_guides);
            }
        }
    }

    /**
     * Picks the first usable thumbnail source: the mini thumbnail, then the full thumbnail, then a
     * URL that SharedPrefMapResolveUtils resolves from type and classification type, then a
     * built-in drawable. Both branches of the "image-text" test run this same chain. Any exception
     * from the image loader is printed, and the view keeps its previous image. getType() must be
     * non-null.
     */
    private void loadThumbnail(FeedListItem item) {
        if (item.getNugget().getType().equalsIgnoreCase("image-text")) {
            if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(thumbnail, item.getNugget().getMiniThumbnail());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().equals("")) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(thumbnail, item.getNugget().getThumbnail());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), item.getNugget().getType(), item.getNugget().getClassificationType()) != null) {
                String localUrl = SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), item.getNugget().getType(), item.getNugget().getClassificationType());
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(thumbnail, localUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Reached only when no URL of any kind is available. The default image is set
                    // directly from a drawable.
                    ImageLoaderUtils.setImageFromDrawable(thumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (item.getNugget().getMiniThumbnail() != null && !item.getNugget().getMiniThumbnail().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(thumbnail, item.getNugget().getMiniThumbnail());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (item.getNugget().getThumbnail() != null && !item.getNugget().getThumbnail().equals("")) {
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(thumbnail, item.getNugget().getThumbnail());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), item.getNugget().getType(), item.getNugget().getClassificationType()) != null) {
                String localUrl = SharedPrefMapResolveUtils.getThumbnailUrl(getContext(), item.getNugget().getType(), item.getNugget().getClassificationType());
                try {
                    ImageLoaderUtils.setProgressiveFeedImage(thumbnail, localUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ImageLoaderUtils.setImageFromDrawable(thumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Video cards use the green tag group and strip with the video camera icon. In extras mode
     * they show the video badge, and the subtype label follows the same classification mapping as
     * the other media binders.
     */
    private void bindVideo(FeedListItem entity) {

        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        newTaskLayout.setVisibility(View.GONE);
        hideDeadlineAndId();
        if (entity.getNugget().getTags() != null) {
            if (entity.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                greenTags.setVisibility(View.VISIBLE);
                ArrayList<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                greenTags.setTags(entity.getNugget().getTags());
            }
        }

        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#51e78f"));
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.video_cam_green);
        if (showExtras) {
            if (this.attachmentLayout != null) {
                this.attachmentLayout.setVisibility(View.VISIBLE);
            }
            if (this.attachmentIcon != null) {
                this.attachmentIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_video));
            }
            if (this.attachmentText != null) {
                this.attachmentText.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_video_color));
                this.attachmentText.setText(AppResources.string.video);
            }

            if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("general")) {
                this.subTypeText.setText(AppResources.string.announcements);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("training")) {
                this.subTypeText.setText(AppResources.string.training);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("sop")) {
                this.subTypeText.setText(AppResources.string.kn_guides);
            }
        }
    }

    /**
     * Matches bindVideo in tags, strip, icon and badge. In extras mode it also sets the subtype
     * label visible before choosing its text. The inner subTypeText checks repeat the outer one
     * and are always true at that point.
     */
    private void bindYoutube(FeedListItem entity) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        newTaskLayout.setVisibility(View.GONE);
        hideDeadlineAndId();
        if (entity.getNugget().getTags() != null) {
            if (entity.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                ArrayList<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                greenTags.setVisibility(View.VISIBLE);
                greenTags.setTags(entity.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#51e78f"));
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.video_cam_green);
        if (showExtras) {
            if (this.attachmentLayout != null) {
                this.attachmentLayout.setVisibility(View.VISIBLE);
            }
            if (this.attachmentIcon != null) {
                this.attachmentIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_video));
            }
            if (this.attachmentText != null) {
                this.attachmentText.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_video_color));
                this.attachmentText.setText(AppResources.string.video);
            }
            if (this.subTypeText != null) {
                this.subTypeText.setVisibility(View.VISIBLE);
                if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("general")) {
                    this.subTypeText.setText(AppResources.string.announcements);
                } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("training")) {
                    this.subTypeText.setText(AppResources.string.training);
                } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("sop")) {
                    this.subTypeText.setText(AppResources.string.kn_guides);
                }
            }
        }
    }

    /**
     * Only the two registered ids are handled. The position is read when the click happens, not
     * when the row was bound.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            if (view.getId() == AppResources.id.moreImageView) {
                // Reached only in compact mode, since the constructor hides this image when
                // showExtras is true.
                this.listener.onMoreClicked(currentItem, getAdapterPosition());
            } else if (view.getId() == AppResources.id.cvItem) {
                listener.onItemClicked(currentItem, getAdapterPosition());
            }
        }
    }

    /**
     * Only the card has a long-click listener, but the id is checked again so that any other view
     * returns false and is not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            if (view.getId() == AppResources.id.cvItem)
                listener.onItemLongClicked(currentItem, getAdapterPosition());
        }
        // A long press on the card is consumed, so the card's click handler does not also run
        // when the touch is released.
        return listener != null && view.getId() == AppResources.id.cvItem;
    }


    /**
     * Called by bind before the type dispatch. Each tag-using binder then makes only its own group
     * visible, so at most one coloured group shows per card.
     */
    private void hideTagGroups() {
        blueTags.setVisibility(View.GONE);
        yellowTags.setVisibility(View.GONE);
        greenTags.setVisibility(View.GONE);
        purpleTags.setVisibility(View.GONE);
    }

    /**
     * Used by every non-task binder, which keeps a deadline or ID from a previously bound task off
     * the card. bindTask controls both of these views itself and does not call this.
     */
    private void hideDeadlineAndId() {
        if (deadlineLayout != null) {
            deadlineLayout.setVisibility(View.GONE);
        }
        if (taskIdText != null) {
            taskIdText.setVisibility(View.GONE);
        }
    }

    /**
     * Audio cards use the blue tag group and strip with the microphone icon. In extras mode they
     * show the audio badge and the usual subtype mapping: general to announcements, training to
     * training, sop to guides.
     */
    private void bindAudio(FeedListItem entity) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        newTaskLayout.setVisibility(View.GONE);
        hideDeadlineAndId();
        if (entity.getNugget().getTags() != null) {
            if (entity.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                blueTags.setVisibility(View.VISIBLE);
                ArrayList<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                blueTags.setTags(entity.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#13a0f1"));
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.mic_blue);
        if (showExtras) {

            if (this.attachmentLayout != null) {
                this.attachmentLayout.setVisibility(View.VISIBLE);
            }
            if (this.attachmentIcon != null) {
                this.attachmentIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_audio));
            }
            if (this.attachmentText != null) {
                this.attachmentText.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_audio_color));
                this.attachmentText.setText(AppResources.string.audio);
            }

            if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("general")) {
                this.subTypeText.setText(AppResources.string.announcements);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("training")) {
                this.subTypeText.setText(AppResources.string.training);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("sop")) {
                this.subTypeText.setText(AppResources.string.kn_guides);
            }
        }
    }




    /**
     * The order matters. The extras time swap must come before bindHeader reads createdAt, and
     * bindHeader must come before the per-type binder, which may override header visibility.
     * entity and its nugget must be non-null, and the type must be non-null, because a switch on a
     * null String throws.
     */
    public void bind(FeedListItem entity, FeedAdapter.FeedItemListener listener) {
        this.listener = listener;
        currentItem = entity;
        // with extras shown, the shared time is displayed instead of the creation time
        if (showExtras) {
            // The swap writes sharedAt into the nugget's createdAt. The model itself changes, so
            // later readers of that nugget see the shared time too. A sharedAt of zero or less
            // keeps the original value.
            if (entity != null && entity.getNugget() != null && entity.getNugget().getSharedAt() > 0) {
                entity.getNugget().setCreatedAt(entity.getNugget().getSharedAt());
            }
        }
        loadThumbnail(entity);
        bindHeader(entity);
        hideTagGroups();
        // In compact mode the subtype label is hidden before dispatch. bindCourse and bindForm
        // still show it again afterwards.
        if (!showExtras && this.subTypeText != null) {
            this.subTypeText.setVisibility(View.GONE);
        }
        String nuggetType = entity.getNugget().getType();
        // An empty type falls back to the classification type only for course, form or forms.
        // Example: type "" with classification "forms" becomes "forms" and goes to bindForm. An
        // empty type with any other classification matches no case below.
        if ((nuggetType.isEmpty() && entity.getNugget().getClassificationType().equals("course"))
                || (nuggetType.isEmpty() && entity.getNugget().getClassificationType().equals("form"))
                || (nuggetType.isEmpty() && entity.getNugget().getClassificationType().equals("forms"))) {
            nuggetType = entity.getNugget().getClassificationType();
        }
        // A type that matches no case gets only the thumbnail, the header and hidden tag groups.
        // The strip, icon and section visibility then stay as the previous binding left them.
        switch (nuggetType) {
            case "incident-text-only":
            case "incident-image-text":
            case "incident-audio-only":
            case "incident-video-only":
                bindIncident(entity);
                break;

            // Plain and shared-list tasks take the non-shared layout with the deadline pill. Only
            // "shared_task" takes the new-task layout with progress text.
            case "tasklist":
            case "tasklist_shared":
                bindTask(entity, false);
                break;

            case "shared_task":
                bindTask(entity, true);
                break;

            case "image-text":
                bindImageText(entity);
                break;

            case "video-only":
                bindVideo(entity);
                break;

            case "text-only":
            case "banner-image":
                bindTextOnly(entity);
                break;
            case "audio-only":
                bindAudio(entity);
                break;

            case "playlist":
                bindPlaylist(entity);
                break;

            case "quiz":
                bindQuiz(entity);
                break;

            case "youtube":
                bindYoutube(entity);
                break;

            case "course":
                bindCourse(entity);
                break;
            case "form":
            case "forms":
                bindForm(entity);
                break;

            case "image-audio":
                bindImageAudio(entity);
                break;
        }

    }

    /**
     * Fills a task card. Thumbnail, attachment, issue and tags are hidden. With isShared set, the
     * type icon, deadline pill and timestamp are hidden, and the new-task section shows progress
     * and a coloured deadline. Otherwise the type icon and timestamp show, and the deadline pill
     * appears only for a positive deadline.
     */
    private void bindTask(FeedListItem entity, boolean isShared) {
        if (!showExtras)
            thumbnail.setVisibility(View.GONE);
        if (this.attachmentLayout != null) {
            this.attachmentLayout.setVisibility(View.GONE);
        }
        issueLayout.setVisibility(View.GONE);
        if (this.tagsLayout != null) {
            this.tagsLayout.setVisibility(View.GONE);
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#C74B56"));
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.new_task_active);
        if (isShared) {
            typeIcon.setVisibility(View.GONE);
            deadlineLayout.setVisibility(View.GONE);
            timestampText.setVisibility(View.GONE);
            newTaskLayout.setVisibility(View.VISIBLE);
            bindProgress(entity.getNugget());
            updateDeadlineColors(entity.getNugget());
        } else {
            typeIcon.setVisibility(View.VISIBLE);
            newTaskLayout.setVisibility(View.GONE);
            timestampText.setVisibility(View.VISIBLE);
            // The deadline is epoch milliseconds. Only a positive value shows the pill, with its
            // text formatted by TimeUtils.getStringFromDate.
            if (entity.getNugget().getDeadline() > 0) {
                deadlineLayout.setVisibility(View.VISIBLE);
                deadlineContainer.setBackgroundResource(AppResources.drawable.deadline_background);
                deadlineImage.setImageResource(AppResources.drawable.ic_access_time_black_24dp);
                String dateString = TimeUtils.getStringFromDate(new Date(entity.getNugget().getDeadline()));
                deadlineDateText.setText(dateString);
            } else {
                deadlineLayout.setVisibility(View.GONE);
            }
        }

        if (showExtras) {
            // The ID line is shown only for a non-empty external id and hidden otherwise, since
            // this binder does not call hideDeadlineAndId.
            if (taskIdText != null && entity != null && entity.getNugget() != null && entity.getNugget().getExtId() != null && !entity.getNugget().getExtId().isEmpty()) {
                taskIdText.setVisibility(View.VISIBLE);
                taskIdText.setText("ID: " + entity.getNugget().getExtId());
            } else if (taskIdText != null) {
                taskIdText.setVisibility(View.GONE);
            }
            // In extras mode the subtype label always reads task, and it is made visible because
            // bind hid it only in compact mode.
            if (this.subTypeText != null) {
                this.subTypeText.setVisibility(View.VISIBLE);
                this.subTypeText.setText(AppResources.string.kn_task);
            }
        }
    }

    /**
     * Colours the shared-task deadline in three cases. Due today: a completed task gets the
     * neutral colours, otherwise white text on the ahead colour if the time is still to come or
     * the overdue colour if it has passed, and only the time is shown. Past day: neutral if
     * completed, otherwise overdue. Future day: neutral. Days other than today show the date as
     * "EEE, dd MMM yyyy".
     */
    private void updateDeadlineColors(Nugget nugget) {
        if (nugget != null) {
            long deadline = nugget.getDeadline();


            // A zero deadline hides the label; any other deadline shows it again.
            if (deadlineText != null)
                deadlineText.setVisibility(deadline != 0 ? View.VISIBLE : View.GONE);
            if (taskDeadlineLayout != null)
                taskDeadlineLayout.setVisibility(deadline != 0 ? View.VISIBLE : View.GONE);
            // A zero deadline skips all colouring, so the hidden label keeps whatever text and
            // colours it had.
            if (deadline != 0) {
                Calendar deadLineCalendar = Calendar.getInstance();
                deadLineCalendar.setTimeInMillis(deadline);
                Calendar currentCalendar = Calendar.getInstance();
                // "Today" means the same calendar year and day of year in the device's default
                // time zone. Example: at 10:00, a deadline at 17:00 today and one at 09:00 today
                // both enter this branch, and the first gets the ahead colour while the second
                // gets the overdue colour.
                if ((currentCalendar.get(Calendar.YEAR) == deadLineCalendar.get(Calendar.YEAR) &&
                        currentCalendar.get(Calendar.DAY_OF_YEAR) == deadLineCalendar.get(Calendar.DAY_OF_YEAR))) {
                    if (nugget.getProgress() != null && nugget.getProgress().equalsIgnoreCase("completed")) {
                        deadlineText.setTextColor(Color.parseColor("#000000"));
                        deadlineText.setBackgroundColor(Color.parseColor("#EFEFEF"));
                        if (showExtras) {
                            if (this.taskDeadlineLayout != null)
                                this.taskDeadlineLayout.setBackgroundColor(Color.parseColor("#EFEFEF"));
                            if (this.deadlineClockIcon != null)
                                this.deadlineClockIcon.setImageResource(AppResources.drawable.ic_access_time_black_24dp);
                        }
                    } else {
                        deadlineText.setTextColor(Color.parseColor("#FFFFFF"));
                        // Deadline and now are compared in milliseconds, so a deadline one minute
                        // from now still counts as ahead.
                        if (deadline > currentCalendar.getTimeInMillis()) {
                            deadlineText.setBackgroundColor(Color.parseColor("#FF861F"));
                            if (showExtras) {
                                if (this.taskDeadlineLayout != null)
                                    this.taskDeadlineLayout.setBackgroundColor(Color.parseColor("#FF861F"));
                                if (this.deadlineClockIcon != null)
                                    this.deadlineClockIcon.setImageResource(AppResources.drawable.ic_clock_white);
                            }
                        } else {
                            deadlineText.setBackgroundColor(Color.parseColor("#EF5350"));
                            if (showExtras) {
                                if (this.taskDeadlineLayout != null)
                                    this.taskDeadlineLayout.setBackgroundColor(Color.parseColor("#EF5350"));
                                if (this.deadlineClockIcon != null)
                                    this.deadlineClockIcon.setImageResource(AppResources.drawable.ic_clock_white);
                            }
                        }
                    }
                    // deadline is today: show only its time
                    if (nugget.getDeadline() != 0)
                        deadlineText.setText(TimeUtils.getCurrentTimeInString(new Date(nugget.getDeadline())));
                } else {
                    // This branch covers other days. Any deadline before now, including a non-zero
                    // negative value, counts as a past day.
                    if (deadline < currentCalendar.getTimeInMillis()) {
                        // depends on whether the task is completed or not
                        if (nugget.getProgress() != null && nugget.getProgress().equalsIgnoreCase("completed")) {
                            deadlineText.setTextColor(Color.parseColor("#000000"));
                            deadlineText.setBackgroundColor(Color.parseColor("#EFEFEF"));
                            if (showExtras) {
                                if (this.taskDeadlineLayout != null)
                                    this.taskDeadlineLayout.setBackgroundColor(Color.parseColor("#EFEFEF"));
                                if (this.deadlineClockIcon != null)
                                    this.deadlineClockIcon.setImageResource(AppResources.drawable.ic_access_time_black_24dp);
                            }
                        } else {
                            deadlineText.setTextColor(Color.parseColor("#FFFFFF"));
                            deadlineText.setBackgroundColor(Color.parseColor("#EF5350"));
                            if (showExtras) {
                                if (this.taskDeadlineLayout != null)
                                    this.taskDeadlineLayout.setBackgroundColor(Color.parseColor("#EF5350"));
                                if (this.deadlineClockIcon != null)
                                    this.deadlineClockIcon.setImageResource(AppResources.drawable.ic_clock_white);
                            }
                        }
                        if (nugget.getDeadline() != 0)
                            deadlineText.setText(TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd MMM yyyy"));
                    } else {
                        // A future day always gets the neutral colours and clock icon, whatever
                        // the progress value.
                        deadlineText.setBackgroundColor(Color.parseColor("#EFEFEF"));
                        if (showExtras) {
                            if (this.taskDeadlineLayout != null) {
                                this.taskDeadlineLayout.setBackgroundColor(Color.parseColor("#EFEFEF"));
                            }
                            if (this.deadlineClockIcon != null)
                                this.deadlineClockIcon.setImageResource(AppResources.drawable.ic_access_time_black_24dp);
                        }
                        deadlineText.setTextColor(Color.parseColor("#000000"));
                        if (nugget.getDeadline() != 0)
                            deadlineText.setText(TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd MMM yyyy"));
                    }
                }
            }
        }
    }

    /**
     * Used for "image-audio". It binds exactly as bindAudio does: blue tag group and strip,
     * microphone icon, and in extras mode the audio badge and the classification-based subtype
     * label.
     */
    private void bindImageAudio(FeedListItem entity) {
        thumbnail.setVisibility(View.VISIBLE);
        issueLayout.setVisibility(View.GONE);
        newTaskLayout.setVisibility(View.GONE);
        hideDeadlineAndId();
        if (entity.getNugget().getTags() != null) {
            if (entity.getNugget().getTags().size() == 0) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
                blueTags.setVisibility(View.VISIBLE);
                ArrayList<String> temp = new ArrayList<>();
                blueTags.setTags(temp);
                purpleTags.setTags(temp);
                greenTags.setTags(temp);
                yellowTags.setTags(temp);
                blueTags.setTags(entity.getNugget().getTags());
            }
        }
        card.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        stripView.setBackgroundColor(Color.parseColor("#13a0f1"));
        float widthInDp = UIUtils.dp2px(getContext().getResources(), 3f);
        stripView.getLayoutParams().width = (int) widthInDp;
        typeIcon.setImageResource(AppResources.drawable.mic_blue);
        if (showExtras) {

            if (this.attachmentLayout != null) {
                this.attachmentLayout.setVisibility(View.VISIBLE);
            }
            if (this.attachmentIcon != null) {
                this.attachmentIcon.setBackground(getContext().getResources().getDrawable(AppResources.drawable.ic_nugget_audio));
            }
            if (this.attachmentText != null) {
                this.attachmentText.setTextColor(getContext().getResources().getColor(AppResources.color.nugget_audio_color));
                this.attachmentText.setText(AppResources.string.audio);
            }

            if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("general")) {
                this.subTypeText.setText(AppResources.string.announcements);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("training")) {
                this.subTypeText.setText(AppResources.string.training);
            } else if (this.subTypeText != null && entity.getNugget() != null && entity.getNugget().getClassificationType().equals("sop")) {
                this.subTypeText.setText(AppResources.string.kn_guides);
            }
        }
    }
}
