/*
 * Holds one leaderboard row with a user, a score and a badge, each settable on its own; the user
 * and badge start null and the score starts at 0.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class LeaderboardItem {

    private User user;
    private long score;
    private Badge _badge;

    public LeaderboardItem() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public Badge get_badge() {
        return _badge;
    }

    public void set_badge(Badge _badge) {
        this._badge = _badge;
    }
}
