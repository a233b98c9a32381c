/*
 * Renders a progress-log row announcing that a user added a video, and starts playback when its
 * play icon is tapped. setIssueVideo stores the UserIssue and fills in the timestamp and the
 * sentence with the name in bold. A tap later reads the stored issue's first payload map for its
 * "url" and opens VideoPlayerActivity with it, or shows a no-connection dialog when the device is
 * offline.
 */
package com.renrirel.knownuggetssdk.adapters.issue.viewHolders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.adapters.issue.IssueProgressAdapter;
import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.HashMap;

public class IssueVideoVH extends BaseIssueVH {

    private IssueProgressAdapter.IssueProgressItemClickListener listener;
    private TextView tvProgressUserAction, tvDuration;
    private ImageView ivVideoThumbnail, ivPlay;
    private RelativeLayout rlVideoThumbnail;
    /**
     * Set by setIssueVideo and read by onPlayClicked, so a row has to be bound before its play
     * icon is tapped.
     */
    private UserIssue mUserIssue;

    public IssueVideoVH(View itemView, IssueProgressAdapter.IssueProgressItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        initializeViews(itemView);
        // Video rows never show the remark area.
        hideRemarks();
    }

    private void initializeViews(View view) {
        tvProgressUserAction = (TextView) view.findViewById(R.id.tvProgressUserAction);
        ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
        // Only the play icon is wired to this holder's onClick.
        ivPlay.setOnClickListener(this);
    }

    @Override
    protected IssueProgressAdapter.IssueProgressItemClickListener getListener() {
        return listener;
    }

    private void onPlayClicked() {
        // Nothing happens unless a listener was supplied; the listener itself is not called here.
        if(listener != null) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                if(mUserIssue.getPayload() != null && !mUserIssue.getPayload().isEmpty()) {
                    String url = (String) ((HashMap) mUserIssue.getPayload().get(0)).get("url");
                    Intent playIntent = new Intent(getContext(), VideoPlayerActivity.class);
                    Bundle b = new Bundle();
                    // The player receives the address under the "media_url" extra.
                    b.putString("media_url", url);
                    playIntent.putExtras(b);
                    getContext().startActivity(playIntent);
                }
            } else {
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.no_internet_connection, R.string.please_connect_try_again, false, true, null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivPlay) {
            onPlayClicked();
        }
    }

    public void setIssueVideo(UserIssue userIssue) {
        this.mUserIssue = userIssue;
        showDateTime(userIssue.getTimestamp());

        tvProgressUserAction.setText(AppUtils.makeSectionsOfTextBold(mUserIssue.getName() + " " + getContext().getString(R.string.added_video), new String[]{mUserIssue.getName()}));
    }
}
