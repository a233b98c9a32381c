/*
 * Bundles one Nugget with a User and the reader's read, bookmark and like flags plus a consumed
 * value, ready for one row of a list. It is usually built whole through the six-argument
 * constructor; the empty one leaves the references null and the rest false or 0.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class FeedListItem {

    private Nugget nugget;
    private User author;
    private boolean isRead;
    private boolean isBookmarked;
    private boolean isLiked;
    /**
     * A long, not a flag, so code testing it compares numbers; it is 0 after the no-argument
     * constructor.
     */
    private long isConsumed;

    public FeedListItem() {
    }

    /**
     * Argument order matters: the three booleans in a row (read, bookmarked, liked) can be swapped
     * at a call site without any compile error.
     */
    public FeedListItem(Nugget nugget, User author, boolean isRead, boolean isBookmarked, boolean isLiked, long isConsumed) {
        this.nugget = nugget;
        this.author = author;
        this.isRead = isRead;
        this.isBookmarked = isBookmarked;
        this.isLiked = isLiked;
        this.isConsumed = isConsumed;
    }

    public Nugget getNugget() {
        return nugget;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public long getIsConsumed() {
        return isConsumed;
    }

    public void setIsConsumed(long isConsumed) {
        this.isConsumed = isConsumed;
    }
}
