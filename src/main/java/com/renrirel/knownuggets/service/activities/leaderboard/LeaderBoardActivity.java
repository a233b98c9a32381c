package com.renrirel.knownuggets.service.activities.leaderboard;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

/**
 * The leaderboard: the SDK LeaderBoardViewV2 (id leaderBoardView), which reads the optional "BADGE"
 * bundle (ID, Name, MyScore, MaxScore) from this activity's intent itself. The title is the
 * badge's name, or "Leaderboard" for the overall board.
 */
public class LeaderBoardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_leader_board);
        Bundle badge = getIntent().getBundleExtra("BADGE");
        if (badge != null && badge.getString("Name") != null) {
            setToolbarTitle(badge.getString("Name"));
        } else {
            setToolbarTitle(AppResources.string.leaderboard);
        }
    }
}
