/*
 * Fills a text-style timeline row in one of three modes: a user's remark, a location-leader share
 * notice, or an update-required message. setNewContentMessage only changes the remark text and
 * icon and leaves the header and date as they were.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;


public class IssueRemarkVH extends BaseIssueVH {
    private TextView tvProgressUserAction;
    private IssueProgressAdapter.IssueProgressItemClickListener listener;
    private ImageView ivTypeIcon;

    public IssueRemarkVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener) {
        super(itemView);

        this.listener = listener;
        initializeViews(itemView);
    }

    private void initializeViews(View itemView) {
        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        ivTypeIcon  = itemView.findViewById(R.id.ivTypeIcon);
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    public void setIssueRemark(UserIssue userIssue) {
        showDateTime(userIssue.getTimestamp());
        tvProgressUserAction.setText(
                AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.added_a_remark),
                        userIssue.getName()));
        // The remark is the "value" of payload entry 0, so the payload needs at least one entry; a
        // non-String value throws ClassCastException.
        setRemarks((String) userIssue.getPayload().get(0).get("value"));
    }

    public void setLocationLeaders(UserIssue userIssue) {
        showDateTime(userIssue.getTimestamp());

        tvProgressUserAction.setText(
                AppUtils.makeSectionsOfTextBold(userIssue.getName() + " " + getContext().getString(R.string.share_location_leaders),
                        userIssue.getName()));

        // This body is a fixed string resource, not payload data.
        setRemarks(getContext().getString(R.string.not_assigned_location_leaders));
        // Only this mode sets the type icon; setIssueRemark leaves it unchanged.
        ivTypeIcon.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_issue_share));
    }

    public void setNewContentMessage(){
        setRemarksColored("Please update your app to see the content", Color.RED);
        hideTypeIcon();
    }
}
