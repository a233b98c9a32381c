/*
 * Fills one list row from a NuggetData in one of two modes. bind shows name, author, progress, an
 * external id and a deadline badge colored by how the deadline compares with today. bindTicket
 * shows an id-prefixed title, author, creation date, incident type and severity, and a mute icon.
 * Both modes store the item and the more-options listener, which notifyMoreClicked later reads.
 * Views are looked up once at construction, and three optional views start hidden.
 */
package app.nugget.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.NuggetData;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;
import com.renrirel.knownuggetssdk.utils.color.ColorUtil;

import app.nugget.adapter.NuggetAdapter;
import recycler.ContextViewHolder;

import java.util.Calendar;
import java.util.Date;

public class NuggetViewHolder extends ContextViewHolder implements View.OnClickListener
{
    /**
     * Looked up once in bindViews. Apart from the three views hideOptionalViews checks, these are
     * used without null checks, so the inflated layout has to contain them.
     */
    private TextView titleText, authorText, deadlineText, issueIdText, progressText;
    private SimpleDraweeView thumbnailImage;
    private ImageView typeIcon;
    private ImageView moreButton;
    private View stripView;
    /**
     * The last item that passed a bind method's null checks. notifyMoreClicked does nothing until
     * this is set.
     */
    private NuggetData nuggetData;
    /**
     * Replaced on every bind or bindTicket call, even when the data is null and the call returns
     * early.
     */
    private NuggetAdapter.MoreClickListener actionListener;
    private RelativeLayout deadlineLayout;
    /**
     * Set only by bindTicket, when the ticket id is non-empty, as the id followed by ": ". It is
     * not cleared for a later item without an id, but the title then uses the plain name instead.
     */
    private String ticketPrefix = "";

    private LinearLayout issueLayout;
    private TextView issueTypeText, severityText, statusText;
    private View severityStrip;
    private ImageView muteIcon;

    /**
     * All child views are looked up immediately, so the holder can be bound as soon as it exists.
     */
    public NuggetViewHolder(View itemView)
    {
        super(itemView);
        bindViews(itemView);
    }

    /***
     * Binds views to variables
     */
    private void bindViews(View itemView)
    {
        stripView = itemView.findViewById(AppResources.id.vStrip);
        titleText = itemView.findViewById(AppResources.id.nuggetTitle);
        authorText = itemView.findViewById(AppResources.id.authorName);
        issueIdText = itemView.findViewById(AppResources.id.issueId);
        progressText = itemView.findViewById(AppResources.id.tvTaskProgress);
        thumbnailImage = itemView.findViewById(AppResources.id.imageView);
        typeIcon = itemView.findViewById(AppResources.id.ivTypeIcon);

        deadlineText = itemView.findViewById(AppResources.id.timestamp);

        deadlineLayout = itemView.findViewById(AppResources.id.deadLineLayout);
        moreButton = itemView.findViewById(AppResources.id.moreImageView);
        issueLayout = itemView.findViewById(AppResources.id.llIssue);
        issueTypeText = itemView.findViewById(AppResources.id.tvIssueType);
        severityText = itemView.findViewById(AppResources.id.tvIssueSeverity);
        statusText = itemView.findViewById(AppResources.id.tvStatus);
        severityStrip = itemView.findViewById(AppResources.id.vSeverity);
        muteIcon = itemView.findViewById(AppResources.id.ivMute);

        // Runs after all lookups so the optional views start hidden. Neither bind method makes
        // them visible again.
        hideOptionalViews();
    }

    /**
     * Hides views that need to be visible only in certain situations
     */
    private void hideOptionalViews()
    {
        // findViewById returns null when an id is absent. These checks let a layout leave out
        // these three views.
        if (thumbnailImage != null)
        {
            thumbnailImage.setVisibility(View.GONE);
        }
        if (deadlineLayout != null)
        {
            deadlineLayout.setVisibility(View.GONE);
        }
        if (moreButton != null)
        {
            moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the incident fields when the nugget has an incident type
     */
    private void bindIncident(NuggetData nuggetData)
    {
        // With a null nugget the incident views keep their previous visibility and text.
        // bindTicket never passes one here, because it returns early.
        if (nuggetData.getNugget() != null)
        {
            if (nuggetData.getNugget().getIncidentType() != null)
            {
                // A non-null but empty incident type still goes through updateIncident. That hides
                // the type view but can still show severity.
                updateIncident(nuggetData);
            } else
            {
                issueTypeText.setVisibility(View.GONE);
                severityText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the row for the ticket display. A null item or nugget returns right after the listener
     * is stored, leaving every view as the previous bind set it.
     */
    public void bindTicket(NuggetData nuggetData, NuggetAdapter.MoreClickListener moreClickListener)
    {
        actionListener = moreClickListener;
        if (nuggetData == null || nuggetData.getNugget() == null)
        {
            return;
        }
        this.nuggetData = nuggetData;
        float dimen3 = UIUtils.dp2px(getContext().getResources(), 3);

        if (nuggetData != null && nuggetData.getNugget() != null && nuggetData.getNugget().getTicketId() != null)
        {
            // A ticket id of "42" and the name "Login fails" give the title "42: Login fails". An
            // empty or null id gives just the name.
            if (!nuggetData.getNugget().getTicketId().equals("")) {
                this.ticketPrefix = nuggetData.getNugget().getTicketId() + ": ";
                this.titleText.setText(this.ticketPrefix + nuggetData.getNugget().getName());
            } else {
                this.titleText.setText(nuggetData.getNugget().getName());
            }
        } else
        {
            this.titleText.setText(nuggetData.getNugget().getName());
        }

        this.titleText.setEllipsize(TextUtils.TruncateAt.END);

        // When the author name is null the text view is cleared.
        if (nuggetData.getNugget().getAuthorName() != null)
        {
            // Formatting with a lone %s yields the author name text unchanged.
            authorText.setText(String.format("%s", nuggetData.getNugget().getAuthorName()));
        } else
        {
            authorText.setText("");
        }
        // In this mode the deadline view shows the creation time, as TimeUtils.getDateForIssue
        // formats it, and its colors are not set here.
        this.deadlineText.setText(TimeUtils.getDateForIssue(nuggetData.getNugget().getCreatedAt()));

        // Incident type and severity are filled only when the incident type is non-null; otherwise
        // those views are hidden.
        bindIncident(nuggetData);

        // Both branches set the mute icon, so a row bound earlier to a muted item does not keep
        // showing it.
        if (nuggetData.getNugget().isMuted())
        {
            this.muteIcon.setVisibility(View.VISIBLE);
        } else
        {
            this.muteIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the more-options view triggers a report. Clicks from any other view that uses this
        // listener are ignored.
        if (v.getId() == AppResources.id.moreImageView)
        {
            notifyMoreClicked();
        }
    }

    private void updateIncidentType(NuggetData nuggetData)
    {
        if (nuggetData.getNugget().getIncidentType() == null || nuggetData.getNugget().getIncidentType().isEmpty())
        {
            issueTypeText.setVisibility(View.GONE);
        } else
        {
            issueTypeText.setVisibility(View.VISIBLE);
            issueTypeText.setText(nuggetData.getNugget().getIncidentType());
        }
    }

    /**
     * Binds the row for the task display. Like bindTicket, it stores the listener first and
     * returns early on a null item or nugget.
     */
    public void bind(NuggetData nuggetData, NuggetAdapter.MoreClickListener moreClickListener)
    {
        actionListener = moreClickListener;
        if (nuggetData == null || nuggetData.getNugget() == null)
        {
            return;
        }
        this.nuggetData = nuggetData;
        float dimen3 = UIUtils.dp2px(getContext().getResources(), 3);

        if (stripView != null)
        {
            // The strip width is set to 3 dp, truncated to whole pixels by the int cast, and given
            // a fixed color.
            stripView.getLayoutParams().width = (int) dimen3;
            stripView.setBackgroundColor(Color.parseColor("#C74B56"));
        }

        titleText.setText(nuggetData.getNugget().getName());
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // A null last name gives only the first name; a first name F and last name L give "F L".
        // getAuthor() itself is not null-checked.
        authorText.setText(nuggetData.getAuthor().getLastName() != null ? String.format("%s %s", nuggetData.getAuthor().getFirstName(), nuggetData.getAuthor().getLastName()) : nuggetData.getAuthor().getFirstName());
        progressText.setText(nuggetData.getNugget().getProgress());
        // The progress text always uses the task_completed_color resource, whatever the progress
        // value is.
        progressText.setTextColor(getContext().getResources().getColor(AppResources.color.task_completed_color));

        // The external id is shown only when it is non-null and non-empty. Otherwise the view is
        // hidden, so a rebound row loses the old id.
        if (nuggetData.getNugget().getExtId() != null && !nuggetData.getNugget().getExtId().isEmpty())
        {
            issueIdText.setVisibility(View.VISIBLE);
            issueIdText.setText(nuggetData.getNugget().getExtId());
        } else
        {
            issueIdText.setVisibility(View.GONE);
        }
        updateDeadline(nuggetData.getNugget());
    }

    /**
     * Severity is shown only when it is non-null and non-empty. A colored background is built only
     * when a non-empty severity color is also present.
     */
    private void updateSeverity(NuggetData nuggetData)
    {
        if (nuggetData.getNugget() != null)
        {
            if (nuggetData.getNugget().getSeverity() == null || nuggetData.getNugget().getSeverity().isEmpty())
            {
                severityText.setVisibility(View.GONE);
                return;
            } else
            {
                severityText.setVisibility(View.VISIBLE);
            }
            // Any non-empty color string reaches Color.parseColor in applySeverityColor. That call
            // throws IllegalArgumentException for a string it cannot parse, so the value has to be
            // in a form such as "#RRGGBB".
            if (nuggetData.getNugget().getSeverityColor() != null && !nuggetData.getNugget().getSeverityColor().isEmpty())
            {
                applySeverityColor(nuggetData.getNugget().getSeverityColor());
                severityText.setText(nuggetData.getNugget().getSeverity());
            } else
            {
                severityText.setText(nuggetData.getNugget().getSeverity());
            }
        }
    }

    /**
     * Notifies more options is clicked
     */
    private void notifyMoreClicked()
    {
        // Needs both a listener and a bound item. The position comes from getAdapterPosition at
        // click time, not from a value stored at bind time.
        if (actionListener != null && nuggetData != null)
        {
            actionListener.onMoreClicked(nuggetData, getAdapterPosition());
        }
    }

    /**
     * Updates deadline
     */
    private void updateDeadline(Nugget nugget)
    {
        // A null nugget, or a deadline of 0, hides the badge; the code treats 0 as meaning no
        // deadline.
        if (nugget == null)
        {
            deadlineText.setVisibility(View.GONE);
            return;
        }

        if (nugget.getDeadline() != 0)
        {
            deadlineText.setVisibility(View.VISIBLE);
        } else
        {
            deadlineText.setVisibility(View.GONE);
            return;
        }

        // Both Calendar instances use the default time zone, so "same day" is judged by the
        // device's local date.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(nugget.getDeadline());

        Calendar today = Calendar.getInstance();
        // The same year and the same day-of-year mean the deadline falls on today. Because this
        // check runs first, a deadline earlier today is handled here, never by the overdue branch
        // below.
        if ((today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) &&
                (today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)))
        {
            // The current day is the same day as nugget deadline
            if (nugget.getProgress() != null && nugget.getProgress().equalsIgnoreCase("completed"))
            {
                deadlineText.setTextColor(Color.parseColor("#000000"));
                deadlineText.setBackgroundColor(Color.parseColor("#EFEFEF"));
            } else
            {
                deadlineText.setTextColor(Color.parseColor("#FFFFFF"));
                // For example, with a deadline today at 18:00, a check at 10:00 gives orange
                // because the deadline is still ahead, while a check at 19:00 gives red.
                if (nugget.getDeadline() > today.getTimeInMillis())
                {
                    deadlineText.setBackgroundColor(Color.parseColor("#FF861F"));
                } else
                {
                    deadlineText.setBackgroundColor(Color.parseColor("#EF5350"));
                }
            }
            String date = TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd-MMM-yyyy");
            deadlineText.setText(date);
        } else if (nugget.getDeadline() < today.getTimeInMillis())
        {
            // Today is greater than deadline
            if (nugget.getProgress() != null && nugget.getProgress().equalsIgnoreCase("completed"))
            {
                // A deadline on an earlier day is overdue. Completed items get the neutral
                // black-on-gray style; others get white on red, the same red used for a same-day
                // deadline that has passed.
                deadlineText.setTextColor(Color.parseColor("#000000"));
                deadlineText.setBackgroundColor(Color.parseColor("#EFEFEF"));
            } else
            {
                deadlineText.setTextColor(Color.parseColor("#FFFFFF"));
                deadlineText.setBackgroundColor(Color.parseColor("#EF5350"));
            }

            String date = TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd-MMM-yyyy");
            deadlineText.setText(date);
        } else
        {
            // A deadline on a later day always gets the neutral style, whatever the progress value
            // is.
            deadlineText.setBackgroundColor(Color.parseColor("#EFEFEF"));
            deadlineText.setTextColor(Color.parseColor("#000000"));
            String date = TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd-MMM-yyyy");
            deadlineText.setText(date);
        }
    }

    /**
     * Refreshes the type first, then the severity. The type step calls getNugget() without a null
     * check, so callers have to pass data whose nugget is set.
     */
    public void updateIncident(NuggetData nuggetData)
    {
        updateIncidentType(nuggetData);
        updateSeverity(nuggetData);
    }

    /**
     * Builds a rounded rectangle filled and outlined in the same severity color, so the 1.5 dp
     * stroke blends into the fill.
     */
    private void applySeverityColor(String severityColor)
    {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.parseColor(severityColor));
        gradientDrawable.setStroke((int) (UIUtils.dp2px(getContext().getResources(), 1.5f)), Color.parseColor(severityColor));
        gradientDrawable.setCornerRadius(UIUtils.dp2px(getContext().getResources(), 4));

        // GradientDrawable.setPadding exists only from API 29 (Q). On older versions the badge
        // drawable gets no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            gradientDrawable.setPadding(
                    (int) UIUtils.dp2px(getContext().getResources(), 8),
                    (int) UIUtils.dp2px(getContext().getResources(), 4),
                    (int) UIUtils.dp2px(getContext().getResources(), 8),
                    (int) UIUtils.dp2px(getContext().getResources(), 4)
            );
        }

        // White text on dark colors and the primary text color on light ones keep the label
        // readable. Both branches install the same drawable.
        if (ColorUtil.isColorDark(severityColor))
        {
            severityText.setTextColor(getContext().getResources().getColor(AppResources.color.colorWhite));
            severityText.setBackground(gradientDrawable);
        } else
        {
            severityText.setTextColor(getContext().getResources().getColor(AppResources.color.knColorPrimaryText));
            severityText.setBackground(gradientDrawable);
        }
    }
}
