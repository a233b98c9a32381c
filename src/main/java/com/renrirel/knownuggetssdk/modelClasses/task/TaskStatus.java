/*
 * Mutable record of one task event with a user name, event text and creation time. Its simple name
 * matches the TaskStatus in modelClasses, so code using both must name one in full.
 */
package com.renrirel.knownuggetssdk.modelClasses.task;

public class TaskStatus {

    private String userName;
    private String event;
    /**
     * A primitive long, so an unset createdAt reads as 0, not null.
     */
    private long createdAt;

    public TaskStatus() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
