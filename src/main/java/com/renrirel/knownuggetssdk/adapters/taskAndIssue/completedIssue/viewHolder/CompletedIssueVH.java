/*
 * Fills one row of the completed task and issue list from a NuggetData: a title with an optional
 * ticket prefix, the author name, the created-time text, a type icon, a mute icon and, for issues,
 * the incident type, status and severity. The constructor finds all subviews once and hides the
 * feed image, the deadline block and the more button. The list adapter binds rows through
 * setCompletedTask, which calls setTypeIcon; that decides whether to show the issue block, and
 * setIssueItem fills its three parts. setCompletedNewTask is a second bind path that shows
 * progress, an external id and a coloured deadline label instead. The listener and the bound item
 * are stored so the more action can report them.
 */
package com.renrirel.knownuggetssdk.adapters.taskAndIssue.completedIssue.viewHolder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.taskAndIssue.completedIssue.CompletedIssueListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.NuggetData;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.Calendar;
import java.util.Date;

public class CompletedIssueVH extends BaseVH implements View.OnClickListener {

    /**
     * Ticket prefix such as "42: ", built during setCompletedTask and read only in the branch that
     * has just set it.
     */
    private String mTickedId = "";
    private SimpleDraweeView ivFeedImage;
    private ImageView ivType;
    private TextView tvTimestamp;
    private TextView tvAuthorName;
    private RelativeLayout llDeadLine;
    private LinearLayout issueTypeLayout;
    private ImageView ivMore;
    private TextView tvProgress;
    private TextView tvTaskId;
    private TextView tvNuggetTitle;
    private TextView mIssueType;
    private TextView tvIssueSeverity;
    private TextView tvStatus;
    private View vSeverity;
    /**
     * Stored at each bind, even when the data is null, so the more action reports to the latest
     * listener.
     */
    private CompletedIssueListAdapter.CompletedTaskListItemClickListener listener;
    /**
     * Last item bound with a non-null nugget; the more action reports this item.
     */
    private NuggetData nuggetData;
    private View vStrip;
    private ImageView ivMute;

    public CompletedIssueVH(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        vStrip = view.findViewById(R.id.vStrip);
        tvNuggetTitle = view.findViewById(R.id.nuggetTitle);
        tvAuthorName = view.findViewById(R.id.authorName);
        tvTaskId = view.findViewById(R.id.issueId);
        tvProgress = view.findViewById(R.id.tvTaskProgress);
        ivFeedImage = view.findViewById(R.id.imageView);
        ivType = view.findViewById(R.id.ivTypeIcon);
        tvTimestamp = view.findViewById(R.id.timestamp);
        llDeadLine = view.findViewById(R.id.deadLineLayout);
        ivMore = view.findViewById(R.id.moreImageView);
        issueTypeLayout = view.findViewById(R.id.llIssue);
        mIssueType = view.findViewById(R.id.tvIssueType);
        tvIssueSeverity = view.findViewById(R.id.tvIssueSeverity);
        tvStatus = view.findViewById(R.id.tvStatus);
        vSeverity = view.findViewById(R.id.vSeverity);
        ivMute = view.findViewById(R.id.ivMute);
        setVisibilities();
    }

    /**
     * These three views are null-checked before being hidden, so a row layout can leave them out.
     */
    private void setVisibilities() {
        if (ivFeedImage != null) ivFeedImage.setVisibility(View.GONE);
        if (llDeadLine != null) llDeadLine.setVisibility(View.GONE);
        if (ivMore != null) ivMore.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only a click on moreImageView is handled; clicks on any other view are ignored.
        if (view.getId() == R.id.moreImageView) {
            onMoreClicked();
        }
    }
    private void onMoreClicked() {
        // Both values are null until a bind with valid data, and in that case the click does
        // nothing.
        if (listener != null && nuggetData != null) {
            listener.onMoreClicked(nuggetData, getAdapterPosition());
        }
    }

    /**
     * Shows the deadline as "EEE, dd-MMM-yyyy" and picks its colours by timing; a null nugget or a
     * deadline of 0 hides the label. On the same calendar day, a completed item gets dark text on
     * a light background; otherwise it gets light text, with one background while the deadline is
     * ahead and another once it has passed. On other days, a past deadline that is not completed
     * gets the passed background, and a completed past deadline or any future day gets the
     * dark-on-light style.
     */
    private void setDeadLine(Nugget nugget) {
        if (nugget == null) {
            tvTimestamp.setVisibility(View.GONE);
            return;
        }
        long deadline = nugget.getDeadline();
        if (deadline != 0) {
            tvTimestamp.setVisibility(View.VISIBLE);
            Calendar calTask = Calendar.getInstance();
            calTask.setTimeInMillis(deadline);
            Calendar calCurrentTime = Calendar.getInstance();
            int taskYear = calTask.get(Calendar.YEAR);
            int currentYear = calCurrentTime.get(Calendar.YEAR);
            int taskDay = calTask.get(Calendar.DAY_OF_YEAR);
            int currentDay = calCurrentTime.get(Calendar.DAY_OF_YEAR);
            // Compares both the year and the day of year, so equal day numbers in different years
            // do not match. Example: a deadline at 18:00 today, checked at 09:00, lands here and
            // is still ahead of now.
            if (currentYear == taskYear && currentDay == taskDay) {


                // Progress is compared case-insensitively, so "Completed" and "COMPLETED" both
                // count as done.
                if (nugget.getProgress()  != null && nugget.getProgress().equalsIgnoreCase("completed")) {
                    tvTimestamp.setTextColor(Color.parseColor("#000000"));
                    tvTimestamp.setBackgroundColor(Color.parseColor("#EFEFEF"));
                } else {
                    tvTimestamp.setTextColor(Color.parseColor("#FFFFFF"));


                    if (deadline > calCurrentTime.getTimeInMillis()) {
                        tvTimestamp.setBackgroundColor(Color.parseColor("#FF861F"));
                    } else {
                        tvTimestamp.setBackgroundColor(Color.parseColor("#EF5350"));
                    }
                }

                String date = TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd-MMM-yyyy");
                tvTimestamp.setText(date);
            } else {
                // Reached only when the deadline falls on a different calendar day, so this splits
                // earlier days from later days.
                if (deadline < calCurrentTime.getTimeInMillis()) {
                    if (nugget.getProgress() != null && nugget.getProgress().equalsIgnoreCase("completed")) {
                        tvTimestamp.setTextColor(Color.parseColor("#000000"));
                        tvTimestamp.setBackgroundColor(Color.parseColor("#EFEFEF"));
                    } else {
                        tvTimestamp.setTextColor(Color.parseColor("#FFFFFF"));
                        tvTimestamp.setBackgroundColor(Color.parseColor("#EF5350"));
                    }
                    String date = TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd-MMM-yyyy");
                    tvTimestamp.setText(date);
                } else {
                    tvTimestamp.setBackgroundColor(Color.parseColor("#EFEFEF"));
                    tvTimestamp.setTextColor(Color.parseColor("#000000"));
                    String date = TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "EEE, dd-MMM-yyyy");
                    tvTimestamp.setText(date);
                }
            }
        } else {
            tvTimestamp.setVisibility(View.GONE);
        }
    }

    /**
     * Bind path for task rows. It shows the progress text in the completed colour, the external id
     * when present and a deadline label. It leaves the created-time text, type icon, mute icon and
     * issue block untouched.
     */
    public void setCompletedNewTask(NuggetData tasksData, CompletedIssueListAdapter.CompletedTaskListItemClickListener listener) {
        this.listener = listener;
        if (tasksData != null && tasksData.getNugget() != null) {
            nuggetData = tasksData;

            // Converts 3 dp to pixels for the screen density and truncates to int; for example, a
            // density of 2.0 gives 6 px.
            float dp3 = UIUtils.dp2px(getContext().getResources(), 3f);
            if (vStrip != null) {
                vStrip.getLayoutParams().width = (int) dp3;
                vStrip.setBackgroundColor(Color.parseColor("#C74B56"));
            }

            tvNuggetTitle.setText(tasksData.getNugget().getName());
            tvNuggetTitle.setEllipsize(TextUtils.TruncateAt.END);
            // With a null last name only the first name is shown; otherwise the two names are
            // joined by a space, so "Ana" and "Ruiz" give "Ana Ruiz".
            tvAuthorName.setText(tasksData.getAuthor().getLastName() != null ? String.format("%s %s", tasksData.getAuthor().getFirstName(), tasksData.getAuthor().getLastName()) : tasksData.getAuthor().getFirstName());

            tvProgress.setText(tasksData.getNugget().getProgress());
            tvProgress.setTextColor(getContext().getResources().getColor(R.color.task_completed_color));

            // A null or empty external id hides the view, so no blank line is left in the row.
            if (tasksData.getNugget().getExtId() != null && !tasksData.getNugget().getExtId().isEmpty()) {
                tvTaskId.setVisibility(View.VISIBLE);
                tvTaskId.setText(tasksData.getNugget().getExtId());
            } else {
                tvTaskId.setVisibility(View.GONE);
            }


            setDeadLine(tasksData.getNugget());

        }
    }


    /**
     * Main bind, called from CompletedIssueListAdapter.onBindViewHolder for every row. Unlike
     * setCompletedNewTask, it reads vStrip, ivMute and the issue views without null checks, so the
     * row layout must contain them.
     */
    public void setCompletedTask(NuggetData completedTaskData, CompletedIssueListAdapter.CompletedTaskListItemClickListener listener) {
        this.listener = listener;
        if (completedTaskData != null && completedTaskData.getNugget() != null) {
            nuggetData = completedTaskData;

            float dp3 = UIUtils.dp2px(getContext().getResources(), 3f);
            vStrip.getLayoutParams().width = (int) dp3;
            vStrip.setBackgroundColor(Color.parseColor("#C74B56"));

            // A non-empty ticket id becomes a prefix: ticket "42" and name "Leak" show "42: Leak".
            // A null or empty ticket id shows only the name.
            if (completedTaskData.getNugget() != null && completedTaskData.getNugget().getTicketId() != null) {
                if (!completedTaskData.getNugget().getTicketId().equals("")) {
                    mTickedId = completedTaskData.getNugget().getTicketId() + ": ";
                    tvNuggetTitle.setText(mTickedId + completedTaskData.getNugget().getName());
                } else {
                    tvNuggetTitle.setText(completedTaskData.getNugget().getName());
                }
            } else {
                tvNuggetTitle.setText(completedTaskData.getNugget().getName());
            }


            tvNuggetTitle.setEllipsize(TextUtils.TruncateAt.END);
            tvAuthorName.setText(completedTaskData.getAuthor().getLastName() != null ? String.format("%s %s", completedTaskData.getAuthor().getFirstName(), completedTaskData.getAuthor().getLastName()) : completedTaskData.getAuthor().getFirstName());



            // Here the timestamp shows how long ago the item was created, not its deadline.
            tvTimestamp.setText(TimeAgo.getTimeAgo(getContext(), completedTaskData.getNugget().getCreatedAt()));

            setTypeIcon(completedTaskData);

            //For muted Icon
            if (completedTaskData.getNugget().isMuted()) {
                ivMute.setVisibility(View.VISIBLE);
            } else {
                ivMute.setVisibility(View.GONE);
            }
        }
    }
    /**
     * A null incident type marks a plain task: it gets the task icon and the issue block is
     * hidden. Any non-null incident type, even an empty one, marks an issue and fills the block
     * through setIssueItem, where setIssueType hides just the empty type text.
     */
    private void setTypeIcon(NuggetData nuggetData) {
        if (nuggetData.getNugget() != null) {
            ivType.setVisibility(View.VISIBLE);
            if (nuggetData.getNugget().getIncidentType() == null) {
                ivType.setImageResource(R.drawable.new_task_active);
                issueTypeLayout.setVisibility(View.GONE);

            } else {
                ivType.setImageResource(R.drawable.ic_danger);
                issueTypeLayout.setVisibility(View.VISIBLE);
                setIssueItem(nuggetData);
            }
        } else {
            ivType.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a non-null nugget, because setIssueType and setStatus read it without checking.
     */
    public void setIssueItem(NuggetData nuggetData) {
        setIssueType(nuggetData);
        setStatus(nuggetData);
        setIssueSeverity(nuggetData);
    }

    private void setIssueSeverity(NuggetData nuggetData) {
        if (nuggetData.getNugget() != null) {
            // For issues, a null or empty severity hides it.
            if (nuggetData.getNugget().getSeverity() == null || nuggetData.getNugget().getSeverity().isEmpty()) {
                tvIssueSeverity.setVisibility(View.GONE);
                vSeverity.setVisibility(View.GONE);
            } else {
                tvIssueSeverity.setVisibility(View.VISIBLE);
                vSeverity.setVisibility(View.VISIBLE);
                // A non-empty severity colour is parsed with Color.parseColor and applied to both
                // the marker and the text; without one, both fall back to Color.RED.
                if (nuggetData.getNugget().getSeverityColor() != null && !nuggetData.getNugget().getSeverityColor().isEmpty()) {
                    vSeverity.setBackgroundColor(Color.parseColor(nuggetData.getNugget().getSeverityColor()));
                    tvIssueSeverity.setTextColor(Color.parseColor(nuggetData.getNugget().getSeverityColor()));
                    tvIssueSeverity.setText(nuggetData.getNugget().getSeverity());
                } else {
                    vSeverity.setBackgroundColor(Color.RED);
                    tvIssueSeverity.setTextColor(Color.RED);
                    tvIssueSeverity.setText(nuggetData.getNugget().getSeverity());
                }
            }
        }
    }

    private void setStatus(NuggetData nuggetData) {
        // Only "OPEN" and "CLOSED", in any letter case, show a label, each with its own string and
        // colour. Any other value, or null, hides the status.
        if (nuggetData.getNugget().getStatus() != null) {
            tvStatus.setVisibility(View.VISIBLE);
            if (nuggetData.getNugget().getStatus().equalsIgnoreCase("OPEN")) {
                tvStatus.setText(R.string.open);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            } else if (nuggetData.getNugget().getStatus().equalsIgnoreCase("CLOSED")) {
                tvStatus.setText(R.string.closeC);
                tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.green_color_picker));
            } else {
                tvStatus.setVisibility(View.GONE);
            }
        } else {
            tvStatus.setVisibility(View.GONE);
        }
    }

    private void setIssueType(NuggetData nuggetData) {
        // An incident type that is null or empty hides the type text and leaves the rest of the
        // issue block visible.
        if (nuggetData.getNugget().getIncidentType() != null && !nuggetData.getNugget().getIncidentType().isEmpty()) {
            mIssueType.setVisibility(View.VISIBLE);
            mIssueType.setText(nuggetData.getNugget().getIncidentType());
        } else {
            mIssueType.setVisibility(View.GONE);
        }
    }

}
