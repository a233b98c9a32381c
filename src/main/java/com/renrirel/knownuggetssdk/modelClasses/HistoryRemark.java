/*
 * Holds one remark in an item's history: the user id, remark text, a progress string, creation
 * time and image list. key and user are marked @Exclude, so the database mapper skips them: key is
 * set separately, and user is attached after reading. Equality rests on key alone, so a re-read
 * remark with new text still matches the old one.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.google.firebase.database.Exclude;
import java.util.ArrayList;

public class HistoryRemark {

    private String key;
    private String userID;
    private String remarks;
    private String progress;
    /**
     * A long, so a remark stored without it reads back as 0.
     */
    private long createdAt;
    private ArrayList<String> images;
    private User user;

    public HistoryRemark() {
    }

    @Exclude
    public String getKey() {
        return key;
    }

    @Exclude
    public void setKey(String key) {
        this.key = key;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    @Exclude
    public User getUser() {
        return user;
    }

    @Exclude
    public void setUser(User user) {
        this.user = user;
    }

    // Remarks are told apart by their database key.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HistoryRemark)) return false;
        HistoryRemark other = (HistoryRemark) o;
        // Two remarks whose keys are both null count as equal, and both hash to 0.
        return key != null ? key.equals(other.key) : other.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
