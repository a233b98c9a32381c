/*
 * Renders one progress-log row for a status change on an issue or task. setIssueStatus shows the
 * timestamp, then setStatus reads the "value" entry of the first payload map to choose the icon,
 * the sentence and whether the remark area is visible. The user name is joined to a localized
 * phrase and passed to AppUtils.makeSectionsOfTextBold as the only section to make bold. The
 * isTasks flag, fixed at construction, chooses task wording over issue wording.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.HashMap;

public class IssueStatusVH extends BaseIssueVH {

    private IssueProgressAdapter.IssueProgressItemClickListener listener;
    private TextView tvProgressUserAction;
    private ImageView ivType;
    /**
     * True when the row belongs to a task, which selects the task strings in each branch of
     * setStatus.
     */
    private boolean isTasks;

    public IssueStatusVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener, boolean isTasks) {
        super(itemView);
        this.listener = listener;
        this.isTasks = isTasks;
        initializeViews(itemView);
    }

    private void initializeViews(View view) {
        tvProgressUserAction = (TextView) view.findViewById(R.id.tvProgressUserAction);
        ivType =  (ImageView) view.findViewById(R.id.ivType);
    }

    /**
     * Hands the base class the listener given to the constructor.
     */
    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }


    /**
     * Does nothing when the payload is null or empty or its first map has no "value", so the views
     * keep whatever they already show.
     */
    private void setStatus(UserIssue userIssue){
        if(userIssue.getPayload() != null && !userIssue.getPayload().isEmpty()) {
            if(((HashMap)userIssue.getPayload().get(0)).get("value") != null) {
                // The comparison ignores case, so a value of "InProgress" takes this branch and
                // yields the name, a space and the started phrase, with only the name in bold.
                if (((String) ((HashMap) userIssue.getPayload().get(0)).get("value")).equalsIgnoreCase("started") ||
                        ((String) ((HashMap) userIssue.getPayload().get(0)).get("value")).equalsIgnoreCase("inprogress")) {
                    hideRemarks();
                    this.ivType.setImageResource(R.drawable.ic_issue_start);
                    String statusStart = isTasks ? getContext().getString(R.string.started_to_work_on_this_task) : getContext().getString(R.string.started_to_work_on_issue);
                    tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() +" "+ statusStart,new String[]{userIssue.getName()}));
                }
                else if(((String) ((HashMap) userIssue.getPayload().get(0)).get("value")).equalsIgnoreCase("completed")){
                    setStatusRemark(userIssue);
                    this.ivType.setImageResource(R.drawable.ic_issue_close);
                    String statusCom = isTasks ? getContext().getString(R.string.completed_this_task) : getContext().getString(R.string.resolved_this_issue);
                    tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() +" "+ statusCom,new String[]{userIssue.getName()}));
                }
                else if(((String) ((HashMap) userIssue.getPayload().get(0)).get("value")).equalsIgnoreCase("reopened")){
                    setStatusRemark(userIssue);
                    this.ivType.setImageResource(R.drawable.ic_task_reopen);
                    String statusReop = isTasks ? getContext().getString(R.string.reopned_this_task) : getContext().getString(R.string.reopened_this_issue);
                    tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() +" "+ statusReop,new String[]{userIssue.getName()}));
                }
                else {
                    hideRemarks();
                    tvProgressUserAction.setText((String) ((HashMap) userIssue.getPayload().get(0)).get("status"));
                }
            }
        }
    }

    /**
     * Shows the quoted remark only when the first payload map holds a non-empty "remark" string;
     * every other case, including a null or empty payload, hides the remark area.
     */
    private void setStatusRemark(UserIssue userIssue){
        String remark;
        if(userIssue.getPayload() != null && !userIssue.getPayload().isEmpty()) {
            if(((HashMap) userIssue.getPayload().get(0)).get("remark") != null) {
                remark = (String) ((HashMap) userIssue.getPayload().get(0)).get("remark");
                if (remark != null && !remark.isEmpty()) {
                    showRemarks();
                    setQuotedRemarks(remark, true);
                }else{
                    hideRemarks();
                }
            }
            else {
                hideRemarks();
            }
        }else{

            hideRemarks();
        }
    }


    /**
     * Binding entry point; the date is set before the status, and the payload is read again on
     * each call, so nothing is cached between rows.
     */
    public void setIssueStatus(UserIssue userIssue) {
        showDateTime(userIssue.getTimestamp());
        setStatus(userIssue);
    }
}
