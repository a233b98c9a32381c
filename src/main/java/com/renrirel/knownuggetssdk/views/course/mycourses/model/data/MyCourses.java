/*
 * Holds one entry of the user's course feed, decoded with getValue(MyCourses.class) and given its
 * database key by the model. createdAt orders the feed query and is the value recorded for the
 * newest entry. The class is Serializable, so an entry can go wherever Java serialization is used,
 * and it travels inside a Course.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.model.data;

import java.io.Serializable;
import java.util.HashMap;

public class MyCourses implements Serializable {

    /**
     * The model overwrites key with the snapshot key after decoding.
     */
    String key= "";
    String classificationType= "";
    long createdAt = 0;
    String miniThumbnail= "";
    long refreshedAt = 0;
    String thumbnail= "";
    boolean isCompleted = false;
    /**
     * Raw map; getProgress returns this same instance typed as string keys to maps.
     */
    HashMap progress = new HashMap<String, HashMap<String,Object>>();

    public MyCourses() {
    }

    public String getClassificationType() {
        return this.classificationType;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public boolean getIsCompleted() {
        return this.isCompleted;
    }

    public String getKey() {
        return this.key;
    }

    public String getMiniThumbnail() {
        return this.miniThumbnail;
    }

    public HashMap<String, HashMap<String, Object>> getProgress() {
        return this.progress;
    }

    public long getRefreshedAt() {
        return this.refreshedAt;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMiniThumbnail(String miniThumbnail) {
        this.miniThumbnail = miniThumbnail;
    }

    public void setProgress(HashMap<String, HashMap<String, Object>> progress) {
        this.progress = progress;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Sets every field except isCompleted, which stays false.
     */
    public MyCourses(String key, String classificationType, long createdAt, String miniThumbnail, long refreshedAt, String thumbnail, HashMap<String, HashMap<String, Object>> progress) {
        this.key = key;
        this.classificationType = classificationType;
        this.createdAt = createdAt;
        this.miniThumbnail = miniThumbnail;
        this.refreshedAt = refreshedAt;
        this.thumbnail = thumbnail;
        this.progress = progress;
    }
}
