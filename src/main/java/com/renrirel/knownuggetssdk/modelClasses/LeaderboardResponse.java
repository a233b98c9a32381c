package com.renrirel.knownuggetssdk.modelClasses;

import java.util.List;

// Answer to a leaderboardRequest for one badge, read from leaderboardRequest/response/<request key>.
public class LeaderboardResponse {

    private List<LeaderboardItem> results;

    public LeaderboardResponse() {
    }

    public List<LeaderboardItem> getResults() {
        return results;
    }

    public void setResults(List<LeaderboardItem> results) {
        this.results = results;
    }
}
