/*
 * Fills remark-style rows through three independent entry points. bindRemark shows the first
 * payload entry's "value" as the remark. bindShareLocation shows a fixed localized remark with a
 * share icon. showUnsupported writes a red notice and hides the type icon. Callers pick the method
 * per event, and no method here restores what another changed.
 */
package app.playback;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import issue.timeline.IssueTimelineAdapter;

public class RemarkIssueHolder extends BaseActionViewHolder {

    private TextView userActionText;
    private IssueTimelineAdapter.IssueActionListener listener;
    private ImageView typeIcon;

    public RemarkIssueHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener) {
        super(itemView);
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View view) {
        userActionText = view.findViewById(R.id.tvProgressUserAction);
        typeIcon = view.findViewById(R.id.ivTypeIcon);
    }

    public void bindRemark(UserIssue userIssue) {
        setDateTime(userIssue.getTimestamp());
        userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.added_a_remark), new String[]{userIssue.getName()}));
        // No checks here: the payload must be non-null and non-empty, and "value" must be a String
        // or null, or this line throws.
        setRemarks((String) userIssue.getPayload().get(0).get("value"));
    }

    public void showUnsupported() {
        // The notice is a literal English string, not a resource.
        setRemarksColored("Please update your app to see the content", Color.RED);
        hideTypeIcon();
    }

    public void bindShareLocation(UserIssue userIssue) {
        setDateTime(userIssue.getTimestamp());
        userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.share_location_leaders), new String[]{userIssue.getName()}));
        setRemarks(getContext().getString(R.string.not_assigned_location_leaders));
        // Replaces only the drawable; this line does not change the icon's visibility.
        typeIcon.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_issue_share));
    }

}
