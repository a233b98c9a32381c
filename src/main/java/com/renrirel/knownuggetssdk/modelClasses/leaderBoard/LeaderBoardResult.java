/*
 * Holds one ranked entry: an id, display fields, a rank number and a nested Points object, plus a
 * User reference kept apart from them. All object fields start null and rank starts at 0, so an
 * entry whose points were never set returns null from getPoints.
 */
package com.renrirel.knownuggetssdk.modelClasses.leaderBoard;

import com.renrirel.knownuggetssdk.modelClasses.User;

// One ranked user of the live leaderboard; user is filled in afterwards from users/<id>.
public class LeaderBoardResult {

    private String id;
    private String name;
    private String avatar;
    private String designation;
    /**
     * A long; nothing checks that ranks are positive or unique.
     */
    private long rank;
    private Points points;
    private User user;

    public LeaderBoardResult() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public Points getPoints() {
        return points;
    }

    public void setPoints(Points points) {
        this.points = points;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Static, so it can be built through its no-argument constructor without an enclosing
     * LeaderBoardResult. It carries only the overall total, which defaults to 0.
     */
    public static class Points {

        private long overall;

        public Points() {
        }

        public long getOverall() {
            return overall;
        }

        public void setOverall(long overall) {
            this.overall = overall;
        }
    }
}
