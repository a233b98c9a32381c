/*
 * Binds one row of a leaderboard list from a LeaderboardItem and forwards taps on the row to the
 * adapter's click listener. Fonts are applied once, when the holder is created. setLeaderBoard
 * then fills the serial, avatar, full name, designation and score each time the row is bound.
 */
package com.renrirel.knownuggetssdk.adapters.leaderBoard.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.leaderBoard.LeaderBoardsAdapter;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class LeaderBoardVH extends RecyclerView.ViewHolder {

    private SimpleDraweeView civAvatar;
    private TextView tvAvatarName;
    private TextView tvAvatarDesignation;
    private TextView tvAvatarScore;
    private TextView tvSerial;
    private Context context;

    public LeaderBoardVH(View itemView) {
        super(itemView);

        context = itemView.getContext();
        initViews(itemView);

    }

    private void initViews(View itemView) {

        civAvatar = itemView.findViewById(R.id.LeaderAvatar);
        tvAvatarName = itemView.findViewById(R.id.LeaderAvatarName);
        tvAvatarDesignation = itemView.findViewById(R.id.LeaderAvatarDesignation);
        tvAvatarScore = itemView.findViewById(R.id.LeaderBoardScore);
        tvSerial = itemView.findViewById(R.id.LeaderSerial);

        // The typefaces come from Config font keys and are set only here, so binding never
        // reapplies them.
        tvAvatarName.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
        tvAvatarDesignation.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_LIGHT));
        tvSerial.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
    }

    public void setLeaderBoard(LeaderboardItem leaderboardItem, LeaderBoardsAdapter.LeaderBoardItemClickListener leaderBoardProfileListener) {
        // The serial is the adapter position plus one, so the first row shows 1. It is written
        // even when the item is null.
        tvSerial.setText(String.valueOf(getAdapterPosition() + 1));

        if (leaderboardItem != null) {
            try {
                // Avatar load errors are caught and printed, so the text fields below are still
                // filled.
                ImageLoaderUtils.setProgressiveProImage(civAvatar, leaderboardItem.getUser().getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvAvatarName.setText(leaderboardItem.getUser().getFirstName() + " " + leaderboardItem.getUser().getLastName());
            tvAvatarDesignation.setText(leaderboardItem.getUser().getDesignation());
            tvAvatarScore.setText(String.valueOf(leaderboardItem.getUser().getScore()));
            // The click handler is attached only for a non-null item. It checks the listener when
            // the tap happens, so a null listener makes taps do nothing.
            itemView.setOnClickListener(v -> {
                if (leaderBoardProfileListener != null) {
                    leaderBoardProfileListener.onLeaderBoardItemClicked(leaderboardItem);
                }
            });
        }

    }
}
