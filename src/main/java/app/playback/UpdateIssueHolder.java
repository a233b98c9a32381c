/*
 * Renders title, description and location update events. bind picks an icon background and an
 * action phrase by type, sets the time, and shows the first payload entry's "value" as the remark.
 * A type outside these three leaves the icon and action text from an earlier binding.
 */
package app.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import issue.timeline.IssueTimelineAdapter;

public class UpdateIssueHolder extends BaseActionViewHolder {

    private TextView userActionText;
    private ImageView typeIcon;
    private IssueTimelineAdapter.IssueActionListener listener;

    public UpdateIssueHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;

        // The views are looked up directly in the constructor, not in a separate bindViews.
        userActionText = itemView.findViewById(R.id.tvProgressUserAction);
        typeIcon = itemView.findViewById(R.id.ivTypeIcon);
    }

    public void bind(UserIssue userIssue, Nugget nugget) {

        // The match ignores case. A null type throws here before setDateTime runs.
        if (userIssue.getType().equalsIgnoreCase("title_update")) {
            // The icon is set as the view's background, not its image drawable.
            typeIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_issue_text));
            userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.updated_the_title), new String[]{userIssue.getName()}));
        } else if (userIssue.getType().equalsIgnoreCase("desc_update")) {
            typeIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_issue_description));
            userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.updated_the_description), new String[]{userIssue.getName()}));
        } else if (userIssue.getType().equalsIgnoreCase("location_update")) {
            typeIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_issue_location));
            userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.updated_the_location), new String[]{userIssue.getName()}));
        }

        setDateTime(userIssue.getTimestamp());
        // A null or empty payload skips setRemarks, so any remark already shown stays.
        if (userIssue.getPayload() != null && !userIssue.getPayload().isEmpty()) {
            setRemarks((String) userIssue.getPayload().get(0).get("value"));
        }
    }

}
