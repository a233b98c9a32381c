package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.HashMap;

/**
 * This viewHolder is use binding IssueProgress, this class also controls all the views and data binding
 * on views based on the IssueProgress data.
 */
public class AuditFormVH extends BaseIssueVH {

    /**
     * Supplied by the adapter. It is returned through getListener so the base class can forward
     * remark clicks, and it is called directly for card taps.
     */
    private IssueProgressAdapter.IssueProgressItemClickListener listener;


    private ConstraintLayout clAudit;
    private TextView tvQuestionGrp;
    private TextView tvAuditQuestion;
    private TextView tvAuditSubmittedBy;
    private TextView tvAuditDate;
    private TextView tvProgressUserAction;

    public AuditFormVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        initializeViews(itemView);
    }

    private void initializeViews(View itemView) {
        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        clAudit = itemView.findViewById(R.id.clAudit);
        tvQuestionGrp = itemView.findViewById(R.id.tvQuestionGrp);
        tvAuditQuestion = itemView.findViewById(R.id.tvAuditQuestion);
        tvAuditSubmittedBy = itemView.findViewById(R.id.tvAuditSubmittedBy);
        tvAuditDate = itemView.findViewById(R.id.tvAuditDate);
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    /**
     * this function use to return value of long by key from HashMap
     * @param key key to search in HashMap
     * @param hashMap HashMap which contains value of that key
     * @return return value of key which type of is long
     */
    @Override
    public Long getLongFromPayload(String key, HashMap<String, Object> hashMap) {

        // Expected shape: the given map holds a "value" entry that is itself a HashMap, and the
        // key is looked up there. Any miss along that path returns 0, as does a value that is not
        // exactly a Long (an Integer, for example).
        Long value = (long) 0;
        if (hashMap.containsKey("value")) {

            if ((hashMap.get("value") instanceof HashMap)) {

                HashMap valueMap = (HashMap) hashMap.get("value");

                if (valueMap != null) {
                    if (valueMap.containsKey(key)) {

                        if (valueMap.get(key) instanceof Long) {
                            value = (Long) valueMap.get(key);

                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * this function use to return value of string by key from HashMap
     * @param key key to search in HashMap
     * @param hashMap HashMap which contains value of that key
     * @return return value of key which type of is String
     */
    @Override
    public String getStringFromPayload(String key, HashMap<String, Object> hashMap) {

        // Same lookup path as getLongFromPayload. Any miss or non-String value returns "" rather
        // than null, so callers can call string methods on the result.
        String value = "";
        if (hashMap.containsKey("value")) {

            if ((hashMap.get("value") instanceof HashMap)) {

                HashMap valueMap = (HashMap) hashMap.get("value");

                if (valueMap != null) {
                    if (valueMap.containsKey(key)) {

                        if (valueMap.get(key) instanceof String) {
                            value = (String) valueMap.get(key);

                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * this function set Value on Views based UserIssue
     * @param userIssue This modelclass contains data against user doing
     * @param mNugget This modelclass contains data of this issue data against tasks
     */
    public void setIssueAuditForm(UserIssue userIssue, Nugget mNugget) {
        // Runs before the payload checks, so the card shows its timestamp even when the payload is
        // null.
        showDateTime(userIssue.getTimestamp());
        if (userIssue.getPayload() != null) {
            if (userIssue.getPayload().get(0) != null) {
                // Only the first payload entry is read, and its fields sit under its "value" map.
                HashMap<String, Object> map = userIssue.getPayload().get(0);

                if (tvQuestionGrp != null) {
                    tvQuestionGrp.setText(getStringFromPayload("groupName", map));
                }

                if (tvAuditQuestion != null) {

                    tvAuditQuestion.setText(getStringFromPayload("questionName", map));
                }

                if (tvAuditSubmittedBy != null) {
                    tvAuditSubmittedBy.setText(getStringFromPayload("by", map));

                }

                if (tvAuditDate != null) {
                    // A missing or non-Long submittedAt yields 0, so the view shows time 0
                    // formatted with this pattern rather than staying blank.
                    tvAuditDate.setText(TimeUtils.getFormattedDate(getLongFromPayload("submittedAt", map), "dd MMM yyyy"));

                }

                // The submitter name is passed again as the section to bold. With an empty "by",
                // the text begins with a space: " created the task from an Audit Form".
                if(tvProgressUserAction!=null)tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(getStringFromPayload("by", map)+" created the task from an Audit Form", getStringFromPayload("by", map)));


            }
        }

        if (clAudit != null) {
            // This is wired outside the payload checks, so the card is clickable even when nothing
            // was bound from the payload. The listener must be non-null by the time the card is
            // tapped.
            clAudit.setOnClickListener(view -> listener.onFormClicked(userIssue));
        }
    }
}
