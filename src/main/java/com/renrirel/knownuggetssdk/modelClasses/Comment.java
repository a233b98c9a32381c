/*
 * Holds one comment as read from the database: its key, the user id, the text and the creation
 * time. Equality and the hash code rest on key alone, so a list or set lookup matches two reads of
 * the same comment even when the text differs between them.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class Comment {

    private String key;
    private String userId;
    private String comment;
    private long createdAt;

    public Comment() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    // Comments are told apart by their database key.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Comment)) return false;
        Comment other = (Comment) o;
        // Two comments whose keys are both null count as equal, and hashCode gives 0 for both, so
        // the pair stays consistent for hash-based collections.
        return key != null ? key.equals(other.key) : other.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
