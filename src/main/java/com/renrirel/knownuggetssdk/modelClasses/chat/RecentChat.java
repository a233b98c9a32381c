/*
 * Plain holder of one recent chat entry: a user id, message text, status string, creation time and
 * sender name. Every field is null or 0 until its setter runs, and status is a free String, so
 * nothing here limits which values it takes.
 */
package com.renrirel.knownuggetssdk.modelClasses.chat;

public class RecentChat {

    private String userId;
    private String message;
    private String status;
    private long createdAt;
    private String senderName;

    public RecentChat() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
