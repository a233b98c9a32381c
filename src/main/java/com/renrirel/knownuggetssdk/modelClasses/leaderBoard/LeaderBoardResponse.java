/*
 * Pairs a success flag with the ranked results. Nothing ties the two together: results stays null
 * until set, whatever success says, and success defaults to false.
 */
package com.renrirel.knownuggetssdk.modelClasses.leaderBoard;

import java.util.List;

// Answer to a live leaderboard request.
public class LeaderBoardResponse {

    private boolean success;
    private List<LeaderBoardResult> results;

    public LeaderBoardResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<LeaderBoardResult> getResults() {
        return results;
    }

    public void setResults(List<LeaderBoardResult> results) {
        this.results = results;
    }
}
