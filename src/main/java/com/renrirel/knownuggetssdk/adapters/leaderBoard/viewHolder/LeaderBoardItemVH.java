/*
 * Binds one leaderboard result row from a LeaderBoardResult: name, score, rank, avatar and
 * designation. It outlines the row when the result's id matches the uid of Helper.getUser(). The
 * constructor looks up the views once, so setLeaderBoardItem can run again each time the holder is
 * recycled. Every branch of the name logic sets both the text and the background, so a reused row
 * never keeps an earlier outline.
 */
package com.renrirel.knownuggetssdk.adapters.leaderBoard.viewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResult;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class LeaderBoardItemVH extends BaseVH {
    private RelativeLayout rlRoot;
    private SimpleDraweeView civAvatar;
    private TextView tvUserName;
    private TextView tvUserDesignation;
    private TextView tvUserScore;
    private TextView tvUserRank;

    public LeaderBoardItemVH(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {

        rlRoot = itemView.findViewById(R.id.rlRoot);
        civAvatar = itemView.findViewById(R.id.civAvatar);
        tvUserName = itemView.findViewById(R.id.tvUserName);
        tvUserDesignation = itemView.findViewById(R.id.tvUserDesignation);
        tvUserScore = itemView.findViewById(R.id.tvUserScore);
        tvUserRank = itemView.findViewById(R.id.tvUserRank);
    }

    public void setLeaderBoardItem(LeaderBoardResult leaderBoardResult) {

        // The nested checks fall back to the plain name unless the name and id are both non-empty
        // and the uid is not the literal tested below; only then can the row be marked as the
        // user's own. A null or empty name clears the text.
        if (leaderBoardResult.getName() != null && !leaderBoardResult.getName().isEmpty()) {
            if (leaderBoardResult.getId() != null && !leaderBoardResult.getId().isEmpty()) {
                if (!Helper.getUser().getUid().equalsIgnoreCase("foo")) {
                    // Ids are compared ignoring case, so "AB12" and "ab12" match; the name is then
                    // replaced by the R.string.you text and the accent outline is drawn.
                    if (Helper.getUser().getUid().equalsIgnoreCase(leaderBoardResult.getId())) {
                        tvUserName.setText(getContext().getString(R.string.you));
                        rlRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.accent_bg_outline_4dp));
                    } else {
                        tvUserName.setText(leaderBoardResult.getName());
                        rlRoot.setBackground(null);
                    }
                } else {
                    tvUserName.setText(leaderBoardResult.getName());
                    rlRoot.setBackground(null);
                }
            } else {
                tvUserName.setText(leaderBoardResult.getName());
                rlRoot.setBackground(null);
            }
        } else {
            tvUserName.setText("");
            rlRoot.setBackground(null);
        }

        // When points is null the score view is not touched and keeps whatever text it had before.
        if (leaderBoardResult.getPoints() != null) {
            tvUserScore.setText(String.valueOf(leaderBoardResult.getPoints().getOverall()));
        }
        tvUserRank.setText(String.valueOf(leaderBoardResult.getRank()));

        // Load errors are caught and printed, so a bad avatar does not stop the designation below
        // from binding. With no URL, the white shape drawable is shown instead.
        if (leaderBoardResult.getAvatar() != null && !leaderBoardResult.getAvatar().isEmpty()) {
            try {
                ImageLoaderUtils.setProgressiveProImage(civAvatar, leaderBoardResult.getAvatar(), R.drawable.loading_image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ImageLoaderUtils.setImageFromDrawable(civAvatar, R.drawable.white_shape);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // GONE, unlike INVISIBLE, also removes the space the designation would take.
        if (leaderBoardResult.getDesignation() != null && !leaderBoardResult.getDesignation().isEmpty()) {
            tvUserDesignation.setVisibility(View.VISIBLE);
            tvUserDesignation.setText(leaderBoardResult.getDesignation());
        } else {
            tvUserDesignation.setVisibility(View.GONE);
        }
    }

}
