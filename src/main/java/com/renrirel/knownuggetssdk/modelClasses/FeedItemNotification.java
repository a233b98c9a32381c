/*
 * Holds the small record kept per feed entry: key, author, content type, creation time and a
 * received flag. Unlike FeedItem, key carries no @Exclude here, so writing this object through the
 * database mapper also stores key as a child value.
 */
package com.renrirel.knownuggetssdk.modelClasses;

// An entry of userFeed/<uid>/<content type>, keyed by nugget id.
public class FeedItemNotification {

    private String key;
    private String author;
    private String classificationType;
    private long createdAt;
    /**
     * False until set, and also false when the stored entry lacks the field.
     */
    private boolean received;

    public FeedItemNotification() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getClassificationType() {
        return classificationType;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }
}
