package playback;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.HashMap;

import app.playback.BaseActionViewHolder;
import issue.timeline.IssueTimelineAdapter;

/**
 * Timeline row for the entry that opened an issue or task: reporter, title, description and
 * location from the first payload entry. Tapping the location passes it to the listener.
 */
public class IssueDetailHolder extends BaseActionViewHolder {

    /**
     * Views can be null when the row layout lacks them; most uses below check for null.
     */
    private TextView userActionText;
    private TextView issueTypeText;
    private TextView titleText;
    private TextView locationText;
    private final IssueTimelineAdapter.IssueActionListener listener;
    private final boolean isTasks;
    /**
     * Set by bind and read again by onClick through payloadString; null until the first bind.
     */
    private UserIssue userIssue;

    public IssueDetailHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener, boolean isTasks) {
        super(itemView);
        this.listener = listener;
        this.isTasks = isTasks;
        userActionText = itemView.findViewById(R.id.tvProgressUserAction);
        issueTypeText = itemView.findViewById(R.id.tvIssueType);
        titleText = itemView.findViewById(R.id.tvIssueTitle);
        locationText = itemView.findViewById(R.id.tvLocation);
        LinearLayout locationLayout = itemView.findViewById(R.id.llLocation);
        if (locationLayout != null) {
            // Registered once per holder, not on every bind, and handled by this class's onClick.
            locationLayout.setOnClickListener(this);
        }
    }

    /**
     * The constructor looks up the views and registers this holder as the click handler of the
     * location area. bind stores the UserIssue, and bind and the later clicks both read the
     * payload through payloadString, which takes only String values from the first map. Before the
     * first bind every payload read gives "", so a tap on the location does nothing.
     */
    public void bind(UserIssue userIssue) {
        this.userIssue = userIssue;
        // userIssue is dereferenced here without a check, so a null argument throws
        // NullPointerException.
        setDateTime(userIssue.getTimestamp());
        String name = userIssue.getName();
        if (name != null && !name.isEmpty()) {
            // isTasks is fixed per holder, so every row of one adapter uses the same action
            // wording.
            String action = getContext().getString(isTasks ? R.string.reported_a_task : R.string.reported_an_issue);
            // Only the name part of the joined "name action" text is passed to be bolded.
            userActionText.setText(AppUtils.makeSectionsOfTextBold(name + " " + action, new String[]{name}));
        } else {
            // Clearing the text keeps a recycled row from showing the previous reporter's line.
            userActionText.setText("");
        }
        if (issueTypeText != null) {
            // This row never shows the issue type label.
            issueTypeText.setVisibility(View.GONE);
        }
        showText(titleText, payloadString("title"));
        String description = payloadString("description");
        // A missing or non-String description also comes back as "", so the remarks section is
        // hidden.
        if (description.isEmpty()) {
            hideRemarks();
        } else {
            showRemarks();
            setRemarks(description);
        }
        showText(locationText, payloadString("location"));
    }

    @Override
    public void onClick(View view) {
        // Only the location area registers this handler; clicks from any other view id are
        // ignored.
        if (view.getId() == R.id.llLocation) {
            String location = payloadString("location");
            // The location is read again at tap time from the issue bound at that moment, and an
            // empty one does not reach the listener.
            if (!location.isEmpty() && listener != null) {
                listener.onRemarkClicked(location);
            }
        }
    }

    /** A String entry of the first payload map, or "" when absent. */
    private String payloadString(String key) {
        // A missing issue, a null payload or an empty payload list all give "".
        if (userIssue == null || userIssue.getPayload() == null || userIssue.getPayload().isEmpty()) {
            return "";
        }
        HashMap<String, Object> first = userIssue.getPayload().get(0);
        Object value = first == null ? null : first.get(key);
        // A null first map or a missing key gives null here, and a number or any other non-String
        // also gives "".
        return value instanceof String ? (String) value : "";
    }

    private static void showText(TextView view, String text) {
        if (view == null) return;
        // Empty text hides the view and other text shows it. The text is set either way, so a
        // recycled row drops its old value.
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        view.setText(text);
    }
}
