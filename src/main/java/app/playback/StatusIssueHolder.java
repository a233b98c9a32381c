/*
 * Renders a status-change event. showStatus reads the first payload entry's "value" and, ignoring
 * case, maps started/inprogress, completed and reopened to an icon and an action phrase; any other
 * value shows the entry's "status" as plain text. The flag, fixed at construction, chooses task
 * wording over issue wording. Completed and reopened rows show the entry's "remark" as a quoted
 * remark when it is non-empty. A missing payload or value returns early and leaves the earlier
 * icon, text and remarks.
 */
package app.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import issue.timeline.IssueTimelineAdapter;

public class StatusIssueHolder extends BaseActionViewHolder {

    private TextView userActionText;
    private ImageView typeIcon;
    private IssueTimelineAdapter.IssueActionListener listener;
    /**
     * true selects the task strings, false the issue strings, in every branch of showStatus.
     */
    private boolean flag;

    public StatusIssueHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener, boolean flag) {
        super(itemView);
        this.listener = listener;
        this.flag = flag;
        bindViews(itemView);
    }

    private void bindViews(View view) {
        userActionText = view.findViewById(R.id.tvProgressUserAction);
        typeIcon = view.findViewById(R.id.ivType);

    }

    private void showRemark(UserIssue userIssue) {

        if (userIssue.getPayload() == null || userIssue.getPayload().isEmpty()) {
            hideRemarks();
            return;
        }

        if (userIssue.getPayload().get(0).get("remark") == null) {
            hideRemarks();
            return;
        }

        // A non-String remark throws ClassCastException here.
        String remark = (String) userIssue.getPayload().get(0).get("remark");
        if (remark != null && !remark.isEmpty()) {
            showRemarks();
            // showRemarks makes the remark area visible before the quoted text is written.
            showQuotedRemark(remark, true);
        } else {
            hideRemarks();
        }
    }

    public void bind(UserIssue userIssue) {
        setDateTime(userIssue.getTimestamp());
        showStatus(userIssue);
    }

    private void showStatus(UserIssue userIssue) {

        if (userIssue.getPayload() == null || userIssue.getPayload().isEmpty()) {
            return;
        }

        if (userIssue.getPayload().get(0).get("value") == null) {
            return;
        }

        // "started" and "inprogress" share one branch. A non-String value throws
        // ClassCastException at this cast.
        if (((String) userIssue.getPayload().get(0).get("value")).equalsIgnoreCase("started")
                || ((String) userIssue.getPayload().get(0).get("value")).equalsIgnoreCase("inprogress")) {

            hideRemarks();
            typeIcon.setImageResource(R.drawable.ic_issue_start);
            String startedTaskText = flag ? getContext().getString(R.string.started_to_work_on_this_task) : getContext().getString(R.string.started_to_work_on_issue);
            userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + startedTaskText, new String[]{userIssue.getName()}));

        } else if (((String) userIssue.getPayload().get(0).get("value")).equalsIgnoreCase("completed")) {

            // The remark is settled before the icon and text, so a completed row with an empty
            // remark hides the remark area.
            showRemark(userIssue);
            typeIcon.setImageResource(R.drawable.ic_issue_close);
            String resloveTaskText = flag ? getContext().getString(R.string.completed_this_task) : getContext().getString(R.string.resolved_this_issue);
            userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + resloveTaskText, new String[]{userIssue.getName()}));

        } else if (((String) userIssue.getPayload().get(0).get("value")).equalsIgnoreCase("reopened")) {

            showRemark(userIssue);
            typeIcon.setImageResource(R.drawable.ic_task_reopen);
            String reopenTaskText = flag ? getContext().getString(R.string.reopned_this_task) : getContext().getString(R.string.reopened_this_issue);
            userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + reopenTaskText, new String[]{userIssue.getName()}));

        } else {

            // Values outside the known set, such as "paused", show the raw "status" text and leave
            // the type icon as an earlier binding set it.
            hideRemarks();
            userActionText.setText((String) userIssue.getPayload().get(0).get("status"));
        }
    }

}
