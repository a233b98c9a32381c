/*
 * Renders a "shared to" event as action text plus one non-clickable chip per payload entry,
 * labelled with the entry's "value". The shared flag, fixed at construction, chooses between a
 * literal task phrase and a localized issue phrase. The labels view is cleared before each fill,
 * so chips from a recycled row never pile up.
 */
package app.playback;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.AutoLabelUISettings;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import issue.timeline.IssueTimelineAdapter;

public class LabelsIssueHolder extends BaseActionViewHolder {

    private TextView userActionText;
    private IssueTimelineAdapter.IssueActionListener listener;
    private UserIssue userIssue;
    /**
     * Fixed for the holder's lifetime. true selects the task wording, false the issue wording.
     */
    private boolean shared;

    private AutoLabelUI labelsView;

    public LabelsIssueHolder(View itemView, IssueTimelineAdapter.IssueActionListener listener, boolean shared) {
        super(itemView);
        this.listener = listener;
        this.shared = shared;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        userActionText = itemView.findViewById(R.id.tvProgressUserAction);
        labelsView = itemView.findViewById(R.id.tgBlue);
    }

    public void bind(UserIssue userIssue) {
        this.userIssue = userIssue;
        setDateTime(userIssue.getTimestamp());
        // The task phrase is a literal English string. The issue phrase comes from resources.
        String sharedLabel = shared ? "shared this task to" : getContext().getString(R.string.shared_this_issue_to);
        userActionText.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + sharedLabel, new String[]{this.userIssue.getName()}));
        showLabels(userIssue);
    }

    private void showLabels(UserIssue issue) {
        ArrayList<HashMap<String, Object>> payload = issue.getPayload();

        // An empty payload clears any previously shown labels.
        if (payload == null || payload.isEmpty()) {
            labelsView.clear();
            return;
        }

        // The max label count equals the payload size so every entry fits. The settings are
        // rebuilt on each bind.
        AutoLabelUISettings autoLabelUISettings = new AutoLabelUISettings.Builder()
                .withMaxLabels(payload.size())
                .withBackgroundResource(R.drawable.bg_issue_share_users)
                .withLabelsClickables(false)
                .withShowCross(false)
                .withTextColor(Color.parseColor("#111514"))
                .withTextSize(R.dimen.tag_text_size)
                .withLabelPadding(R.dimen.label_padding)
                .build();

        labelsView.setSettings(autoLabelUISettings);
        // Clearing comes after setSettings and before any addLabel, so indexes in getLabels()
        // start at 0 for this payload.
        labelsView.clear();
        for (int i = 0; i < payload.size(); i++) {
            labelsView.addLabel((String) payload.get(i).get("value"));

            // Index i points to the chip just added only because the view was cleared and labels
            // are added in order. Payload ["Team A","Team B"] gives two chips, each with bold
            // text.
            TextView labelTV = labelsView.getLabels().get(i).findViewById(R.id.tvLabel);
            labelTV.setTypeface(labelTV.getTypeface(), Typeface.BOLD);
        }

    }
}
