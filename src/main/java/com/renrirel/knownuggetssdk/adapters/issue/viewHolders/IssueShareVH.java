/*
 * Renders a share event: a header naming who shared the issue or task, followed by one AutoLabelUI
 * label for each payload entry's "value". isTask is fixed at construction and picks the header
 * wording. Every bind clears the labels first, so a null or empty payload leaves the label area
 * empty.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.view.View;
import android.widget.TextView;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.dpizarro.autolabel.library.AutoLabelUISettings;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class IssueShareVH extends BaseIssueVH {
    private TextView tvProgressUserAction;
    private AutoLabelUI tgBlue;
    private IssueProgressAdapter.IssueProgressItemClickListener listener;
    private UserIssue mUserIssue;
    private boolean isTask;

    public IssueShareVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener, boolean isTasks) {
        super(itemView);

        this.listener = listener;
        this.isTask = isTasks;
        initializeViews(itemView);
    }

    private void initializeViews(View itemView) {

        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        tgBlue = itemView.findViewById(R.id.tgBlue);
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    public void setIssueShareDetail(UserIssue userIssue) {
        mUserIssue = userIssue;

        showDateTime(mUserIssue.getTimestamp());

        String desc;
        // The issue wording comes from a string resource, and the task wording from a literal.
        desc = !isTask ?getContext().getString(R.string.shared_this_issue_to): "shared this task to" ;
        tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + desc, mUserIssue.getName()));
        setSharedUsersTags(userIssue);
    }

    private void setSharedUsersTags(UserIssue userIssue) {
        ArrayList<HashMap<String, Object>> list = userIssue.getPayload();
        tgBlue.clear();
        if (list != null && !list.isEmpty()) {
            // The label limit equals the entry count, so every entry fits; the settings are
            // rebuilt each bind because that count changes with the payload.
            AutoLabelUISettings autoLabelUI1Settings = new AutoLabelUISettings.Builder()
                    .withMaxLabels(list.size())
                    .withBackgroundResource(R.drawable.rounded_rect_bg_accent)
                    .withLabelsClickables(false)
                    .withShowCross(false)
                    .withTextColor(R.color.colorWhite)
                    .withTextSize(R.dimen.tag_text_size)
                    .withLabelPadding(R.dimen.label_padding)
                    .build();
            tgBlue.setSettings(autoLabelUI1Settings);

            // Labels are added only after the new settings are in place.
            tgBlue.clear();
            for (int i = 0; i < list.size(); i++) {
                // A non-String value throws ClassCastException, and a missing key passes null to
                // addLabel.
                tgBlue.addLabel((String) list.get(i).get("value"));
            }
        }
    }
}
