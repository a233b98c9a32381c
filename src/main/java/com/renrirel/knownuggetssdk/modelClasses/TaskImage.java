/*
 * Records an uploaded task image by URL, uploader id and creation time, plus a User object kept
 * only in memory.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.google.firebase.database.Exclude;

public class TaskImage {

    private String url;
    private String userId;
    private long createdAt;
    private User user;

    public TaskImage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Exclude
    public User getUser() {
        return user;
    }

    @Exclude
    public void setUser(User user) {
        this.user = user;
    }
}
