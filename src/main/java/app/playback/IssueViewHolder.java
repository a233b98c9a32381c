/*
 * Shows the timeline row that opens an issue or task. bind writes the time, the reporter line, and
 * the optional title, description and location from the first payload map, hiding each line whose
 * entry is missing or empty. The description goes into the inherited remarks view. bindLocation
 * also stores the issue, which the location row's click handler later re-reads to pass the
 * location text to the listener's onRemarkClicked.
 */
package app.playback;

import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.HashMap;

import issue.timeline.IssueTimelineAdapter;

public class IssueViewHolder extends BaseActionViewHolder implements View.OnClickListener {
    private TextView userActionText, issueTypeText, titleText, locationText;
    /**
     * Fixed at construction; it only switches the reporter line between the issue and task
     * wording.
     */
    private boolean isTask;
    private UserIssue issue;
    private IssueTimelineAdapter.IssueActionListener listener;

    public IssueViewHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener, boolean isTask) {
        super(itemView);
        this.isTask = isTask;
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindDescription(UserIssue issue) {
        // A present "description" must be a String, or the cast throws.
        if (issue.getPayload() != null && !issue.getPayload().isEmpty() && issue.getPayload().get(0) != null
                && ((HashMap) issue.getPayload().get(0)).get("description") != null) {
            // Unlike title and location, the description goes to remarksText, which is shown or
            // hidden through the base helpers, with its label bolded.
            if (!((String) ((HashMap) issue.getPayload().get(0)).get("description")).isEmpty()) {
                showRemarks();
                String remarks = (String) ((HashMap) issue.getPayload().get(0)).get("description");
                if (remarksText != null) {
                    remarksText.setText(AppUtils.makeSectionOfTextBold(getContext().getString(R.string.description) + ": " + remarks, getContext().getString(R.string.description) + ": "));

                }
            } else {
                hideRemarks();
            }
        } else {
            hideRemarks();
        }
    }

    private void bindViews(View itemView) {
        userActionText = itemView.findViewById(R.id.tvProgressUserAction);
        issueTypeText = itemView.findViewById(R.id.tvIssueType);
        titleText = itemView.findViewById(R.id.tvIssueTitle);
        locationText = itemView.findViewById(R.id.tvLocation);
        // findViewById is used directly, so every layout given to this holder needs an llLocation
        // view; its clicks arrive in onClick below.
        itemView.findViewById(R.id.llLocation).setOnClickListener(this);
    }

    private void bindLocation(UserIssue issue) {
        // Stored here, in the last bind step, because onLocationClicked reads the location from
        // this field's payload rather than from the view.
        this.issue = issue;
        if (issue.getPayload() != null && !issue.getPayload().isEmpty() && issue.getPayload().get(0) != null
                && ((HashMap) issue.getPayload().get(0)).get("location") != null) {
            if (!((String) ((HashMap) issue.getPayload().get(0)).get("location")).isEmpty()) {
                String location = (String) ((HashMap) issue.getPayload().get(0)).get("location");
                locationText.setVisibility(View.VISIBLE);
                // Only the label is bolded, e.g. location "Hall" shows the location label and ": "
                // in bold, then "Hall".
                locationText.setText(AppUtils.makeSectionOfTextBold(getContext().getString(R.string.location) + ": " + location, getContext().getString(R.string.location) + ": "));
            } else {
                locationText.setVisibility(View.GONE);
            }
        } else {
            locationText.setVisibility(View.GONE);
        }

    }

    private void bindUserAction(UserIssue issue) {
        String user_action;
        if (!isTask) {
            // makeSectionOfTextBold below bolds only the leading name.
            user_action = issue.getName() + " " + getContext().getString(R.string.reported_an_issue);
        } else {
            user_action = issue.getName() + " " + getContext().getString(R.string.reported_a_task);
        }
        // With a null or empty name the text view keeps whatever it showed before.
        if (issue.getName() != null && !issue.getName().isEmpty()) {
            userActionText.setText(AppUtils.makeSectionOfTextBold(user_action, issue.getName()));
        }
    }

    private void bindTitle(UserIssue issue) {
        if (issue.getPayload() != null && !issue.getPayload().isEmpty() && issue.getPayload().get(0) != null
                && ((HashMap) issue.getPayload().get(0)).get("title") != null) {
            if (!((String) ((HashMap) issue.getPayload().get(0)).get("title")).isEmpty()) {
                String title = (String) ((HashMap) issue.getPayload().get(0)).get("title");
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(AppUtils.makeSectionOfTextBold(getContext().getString(R.string.title) + ": " + title, getContext().getString(R.string.title) + ": "));
            } else {
                titleText.setVisibility(View.GONE);
            }
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Remarks clicks also land here through the base listener and are ignored, since only
        // llLocation is matched.
        if (v.getId() == R.id.llLocation) {
            onLocationClicked();
        }
    }

    public void bind(UserIssue issue) {
        setDateTime(issue.getTimestamp());
        bindUserAction(issue);
        issueTypeText.setVisibility(View.GONE);
        bindTitle(issue);
        bindDescription(issue);
        bindLocation(issue);
    }

    private void onLocationClicked() {
        // issue is null until the first bind, so a tap before that does nothing.
        if (issue != null) {
            // The location is read again from the payload at click time, so the listener gets the
            // same non-empty string the row displays.
            if (((HashMap) issue.getPayload().get(0)).get("location") != null) {
                if (!((String) ((HashMap) issue.getPayload().get(0)).get("location")).isEmpty()) {
                    if (listener != null) {
                        listener.onRemarkClicked((String) ((HashMap) issue.getPayload().get(0)).get("location"));
                    }
                }
            }
        }
    }

}
