/*
 * Renders one timeline row for a form event on an issue. bind stores the issue and nugget, sets
 * the time, then branches on the issue type to fill the action text, a form title that ends with
 * the nugget name, and a "latest" badge. The badge shows only when the responseId in the issue's
 * first payload entry equals the responseId in the nugget's latest create or close form info. A
 * click on the form layout passes the stored issue to the listener, so bind must run before a
 * click means anything. Types other than create_form and close_form change only the time.
 */
package app.playback;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.HashMap;

import issue.timeline.IssueTimelineAdapter;

public class FormIssueHolder extends BaseActionViewHolder implements View.OnClickListener {

    private TextView userActionText;
    private TextView formNameText;
    private TextView latestText;
    private IssueTimelineAdapter.IssueActionListener listener;
    /**
     * Set by bind and read by onClick. It stays null until bind receives a non-null issue.
     */
    private UserIssue userIssue;
    private Nugget nugget;

    private ConstraintLayout formLayout;

    public FormIssueHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View view) {
        userActionText = view.findViewById(R.id.tvProgressUserAction);
        formNameText = view.findViewById(R.id.tvFormName);
        latestText = view.findViewById(R.id.tvLatest);
        formLayout = view.findViewById(R.id.issue_form_cl);
        // Only the form layout is wired to onClick. Taps on the text views inside it are not
        // handled here.
        formLayout.setOnClickListener(this);
    }

    protected IssueTimelineAdapter.IssueActionListener getListener() {
        return listener;
    }

    public void bind(UserIssue issue, Nugget nugget) {
        // A null issue returns before any field changes, so the holder keeps the previous issue
        // and nugget, and a click reports the earlier issue.
        if (issue == null) {
            return;
        }

        this.nugget = nugget;
        userIssue = issue;
        setDateTime(userIssue.getTimestamp());

        // The match ignores case, so "CREATE_FORM" also takes this branch. getType() must be
        // non-null or this line throws.
        if (userIssue.getType().equalsIgnoreCase("create_form")) {
            showCreateForm(userIssue);

        } else if (userIssue.getType().equalsIgnoreCase("close_form")) {
            showCloseForm(userIssue);
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first. The id check then limits the listener call to the form
        // layout.
        super.onClick(view);
        if (view.getId() == R.id.issue_form_cl) {
            if (getListener() != null) {
                getListener().onFormClicked(userIssue);
            }
        }
    }

    private void showCreateForm(UserIssue userIssue) {
        userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.issue_added_additional_info), new String[]{userIssue.getName()}));
        // Marks the shared UserIssue model object itself as an open form, so other holders of the
        // same object see the change.
        userIssue.setOpenForm(true);

        String formName = "";

        // For a nugget named "Inspection", formName becomes " - Inspection" and the title reads
        // "Additional Info - Inspection". A null or empty name leaves just "Additional Info".
        if (nugget != null && nugget.getName() != null && !nugget.getName().isEmpty()) {
            formName = " - " + nugget.getName();
        }

        // The whole title is passed as the bold section, so all of it is bold.
        formNameText.setText(AppUtils.makeSectionOfTextBold("Additional Info" + formName, "Additional Info" + formName));

        String sourcePath, destinationPath;

        // If the nugget or its latest create form info is null, latestText keeps whatever
        // visibility it already had.
        if (nugget != null && nugget.getLatestCreateFormInfo() != null) {

            HashMap nugetFormInfo = nugget.getLatestCreateFormInfo();

            // A missing or non-String responseId becomes "". Because the badge also needs a
            // non-empty destinationPath, two missing ids never count as a match.
            sourcePath = (nugetFormInfo.get("responseId") != null && nugetFormInfo.get("responseId") instanceof String) ? (String) nugetFormInfo.get("responseId") : "";

            // Requires a non-null payload with at least one HashMap entry. Otherwise get(0) or the
            // cast throws.
            HashMap issueMap = (HashMap) userIssue.getPayload().get(0);
            // For example, nugget id "r7" with payload id "r7" shows the badge. Payload id "r6",
            // or no payload id at all, hides it.
            destinationPath = (issueMap.containsKey("responseId") && issueMap.get("responseId") instanceof String) ? (String) issueMap.get("responseId") : "";

            // The entry is marked as latest when it is the nugget's latest response
            if (!destinationPath.isEmpty() && sourcePath.equals(destinationPath)) {
                // latestText is null-checked because the inflated layout may lack tvLatest.
                if (latestText != null) {
                    latestText.setVisibility(View.VISIBLE);
                }

            } else {
                if (latestText != null) {
                    latestText.setVisibility(View.GONE);
                }

            }
        }
    }

    private void showCloseForm(UserIssue userIssue) {
        // Follows showCreateForm step for step, but uses the close-report string and title and
        // marks the issue as a close form.
        userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.issue_submitted_a_close_report), new String[]{userIssue.getName()}));
        userIssue.setCloseForm(true);
        String formName = "";

        if (nugget != null && nugget.getName() != null && !nugget.getName().isEmpty()) {
            formName = " - " + nugget.getName();
        }

        formNameText.setText(AppUtils.makeSectionOfTextBold("Closure Report" + formName, "Closure Report" + formName));

        String sourcePath, destinationPath;
        // Compares against the latest close form info, not the create form info.
        if (nugget != null && nugget.getLatestCloseFormInfo() != null) {

            HashMap nugetFormInfo = nugget.getLatestCloseFormInfo();

            sourcePath = (nugetFormInfo.get("responseId") != null && nugetFormInfo.get("responseId") instanceof String) ? (String) nugetFormInfo.get("responseId") : "";

            HashMap issueMap = (HashMap) userIssue.getPayload().get(0);
            destinationPath = (issueMap.containsKey("responseId") && issueMap.get("responseId") instanceof String) ? (String) issueMap.get("responseId") : "";

            // The entry is marked as latest when it is the nugget's latest response
            if (!destinationPath.isEmpty() && sourcePath.equals(destinationPath)) {
                if (latestText != null) {
                    latestText.setVisibility(View.VISIBLE);
                }
            } else {
                if (latestText != null) {
                    latestText.setVisibility(View.GONE);
                }
            }
        }
    }

}
