/*
 * Describes one badge as a bean with its key, name, avatar and message plus myScore and maxScore,
 * both 0 until set, and it is the element type of the results list in BadgeResponse.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class Badge {

    private String key;
    private String name;
    private String avatar;
    private String message;
    /**
     * Held as long, so scores above the int range fit without overflow.
     */
    private long myScore;
    private long maxScore;

    public Badge() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getMyScore() {
        return myScore;
    }

    public void setMyScore(long myScore) {
        this.myScore = myScore;
    }

    public long getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(long maxScore) {
        this.maxScore = maxScore;
    }
}
