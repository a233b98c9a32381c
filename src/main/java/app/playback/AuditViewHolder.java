/*
 * Shows a timeline row for a task created from an audit or plain form. bind takes the section or
 * group, question, submitter and submission date from the nested "value" map of the first payload
 * entry, through getString and getLong. A tap on the audit block goes to the listener's
 * onFormClicked. The isTask flag picks both the grouping key and the wording of the action line.
 */
package app.playback;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.HashMap;

import issue.timeline.IssueTimelineAdapter;

public class AuditViewHolder extends BaseActionViewHolder {
    private TextView userActionText;
    private TextView groupText, questionText, submittedByText, dateText;
    private ConstraintLayout auditLayout;
    private IssueTimelineAdapter.IssueActionListener listener;

    public AuditViewHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        userActionText = itemView.findViewById(R.id.tvProgressUserAction);
        auditLayout = itemView.findViewById(R.id.clAudit);
        groupText = itemView.findViewById(R.id.tvQuestionGrp);
        questionText = itemView.findViewById(R.id.tvAuditQuestion);
        submittedByText = itemView.findViewById(R.id.tvAuditSubmittedBy);
        dateText = itemView.findViewById(R.id.tvAuditDate);
    }

    public void bind(final UserIssue issue, final Nugget nugget, boolean isTask) {
        setDateTime(issue.getTimestamp());
        // Without a first payload map only the time and the click listener are set, and the text
        // views keep what they showed before.
        if(issue.getPayload()!=null && issue.getPayload().get(0)!=null) {
            HashMap data = (HashMap) issue.getPayload().get(0);
            if(groupText!=null){
                // Task forms group by "sectionName", audit forms by "groupName"; a missing key
                // shows an empty string.
                if(isTask){
                    groupText.setText(getString("sectionName",data));
                }else {
                    groupText.setText(getString("groupName", data));
                }
            }
            if(questionText!=null){
                questionText.setText(getString("questionName",data));
            }
            if(submittedByText!=null){
                submittedByText.setText(getString("by",data));
            }
            if(dateText!=null){
                // A missing or non-Long "submittedAt" reaches the formatter as 0.
                dateText.setText(TimeUtils.getFormattedDate(getLong("submittedAt",data), "dd MMM yyyy"));

            }
            if(userActionText!=null){
                // The submitter name from "by" is bolded; if it is absent the line starts with an
                // empty name, e.g. " created the task from a Form".
                if(isTask) {
                    userActionText.setText(AppUtils.makeSectionsOfTextBold(getString("by", data) + " created the task from a Form", new String[]{getString("by", data)}));
                }else {
                    userActionText.setText(AppUtils.makeSectionsOfTextBold(getString("by", data) + " created the task from an Audit Form", new String[]{getString("by", data)}));
                }
            }
        }
        if (auditLayout != null) {
            // Set outside the payload check, so the row is clickable even when no payload was
            // read.
            auditLayout.setOnClickListener(view -> onItemClicked(issue, view));
        }

    }

    /**
     * This works like getString but for Long values. An absent key gives 0, and so does an
     * Integer or any non-Long number, because instanceof Long fails for them.
     */
    public Long getLong(String key, HashMap payload) {
        Long value = 0l;
        // The instanceof test also rejects a null or non-map "value", so such payloads give 0 for
        // every key.
        if (payload.containsKey("value") && payload.get("value") instanceof HashMap) {
            HashMap formMap = (HashMap) payload.get("value");
            if (formMap != null) {
                if (formMap.containsKey(key) && formMap.get(key) instanceof Long) {
                    value = (Long) formMap.get(key);
                }
            }
        }
        return value;
    }

    private void onItemClicked(UserIssue issue, View view) {
        listener.onFormClicked(issue);
    }

    @Override
    public String getString(String key, HashMap payload) {
        String value = "";

        if (payload.containsKey("value") && payload.get("value") instanceof HashMap) {
            HashMap formMap = (HashMap) payload.get("value");
            if (formMap != null) {
                if (formMap.containsKey(key) && formMap.get(key) instanceof String) {
                    value = (String) formMap.get(key);
                }
            }
        }
        return value;
    }

}
