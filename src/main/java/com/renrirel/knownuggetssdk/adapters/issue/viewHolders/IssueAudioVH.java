package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AppUtils;

/**
 * This viewHolder is use binding IssueProgress, this class also controls all the views and data binding
 * on views based on the IssueProgress data.
 */
public class IssueAudioVH extends BaseIssueVH {

    private IssueProgressAdapter.IssueProgressItemClickListener listener;
    private ImageView ivPlay;
    private TextView tvProgressUserAction;

    /**
     * Issue from the latest setIssueAudio call. A play tap before any bind passes null to the
     * listener.
     */
    private UserIssue mUserIssue;

    public IssueAudioVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        initializeViews(itemView);
        // Runs after super() has already found the remarks view, so audio cards start with remarks
        // hidden.
        hideRemarks();
    }

    /**
     * this function use to binding views with their cross parts of id's
     * @param itemView
     * This itemView if the view of view holder
     */
    private void initializeViews(View itemView) {
        tvProgressUserAction = itemView.findViewById(R.id.tvProgressUserAction);
        ivPlay = itemView.findViewById(R.id.ivPlay);
        // This holder is the click handler, and onClick below routes by view id, so the play icon
        // must keep the ivPlay id.
        ivPlay.setOnClickListener(this);
    }

    /**
     * handle click on playRecording view
     */
    private void onPlayRecordingClicked() {
        if (listener != null) {
            listener.onPlayAudioClicked(mUserIssue);
        }
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivPlay) {
            onPlayRecordingClicked();
        }
    }

    /**
     * This function set values on ui from userIssue
     * @param userIssue The payload of UserIssue contains the data to show on views
     */
    public void setIssueAudio(UserIssue userIssue) {
        this.mUserIssue = userIssue;

        showDateTime(userIssue.getTimestamp());

        // The name comes first and is passed again as the section to bold, followed by a space and
        // the added_audio string.
        tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(mUserIssue.getName() + " " + getContext().getString(R.string.added_audio), mUserIssue.getName()));
    }

}
