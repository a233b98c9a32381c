package com.renrirel.knownuggetssdk.modelClasses;

import java.util.List;

// Answer to an overall leaderboardRequest: the ranked users.
public class OverallLeaderboardResponse {

    private List<User> results;

    public OverallLeaderboardResponse() {
    }

    public List<User> getResults() {
        return results;
    }

    public void setResults(List<User> results) {
        this.results = results;
    }
}
