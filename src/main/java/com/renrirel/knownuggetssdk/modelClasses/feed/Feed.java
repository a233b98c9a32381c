/*
 * Carries one feed entry: the nugget shown, its author, and the viewer's state for it (read,
 * bookmarked, liked, consumed, pinned, bubble and blocked flags), plus several timestamps.
 * Instances are built by one of two constructors or the empty one and then adjusted through
 * setters. Nothing here computes or checks values.
 */
package com.renrirel.knownuggetssdk.modelClasses.feed;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.io.Serializable;

public class Feed  implements Serializable {
    /**
     * Default Java serialization of a Feed also writes this nugget and the author, as neither
     * field is transient.
     */
    private Nugget nugget;
    private User author;
    private boolean isRead;
    private boolean isBookmarked;
    private boolean isLiked;
    /**
     * This is a long value, not a flag. It is only stored and returned, never interpreted in this
     * class.
     */
    private long isConsumed;
    private String classificationType;
    private long createdAt;
    private long pinnedAt;
    /**
     * Explicitly 0, so the first constructor, which has no refreshedAt parameter, leaves it at
     * zero like the other unset timestamps.
     */
    private long refreshedAt = 0L;
    private long feedAgreedAt;
    private boolean showBubble;
    private long consumedAt= 0L;
    private boolean isNuggetBlocked = false;

    /**
     * Leaves refreshedAt, pinnedAt, feedAgreedAt and consumedAt at 0, and showBubble and
     * isNuggetBlocked false; set them afterwards through their setters.
     */
    public Feed(Nugget nugget, User author, boolean isRead, boolean isBookmarked, boolean isLiked, long isConsumed, String classificationType, long createdAt) {
        this.nugget = nugget;
        this.author = author;
        this.isRead = isRead;
        this.isBookmarked = isBookmarked;
        this.isLiked = isLiked;
        this.isConsumed = isConsumed;
        this.classificationType = classificationType;
        this.createdAt = createdAt;
    }

    /**
     * Same as the eight-argument constructor but also takes refreshedAt. pinnedAt, feedAgreedAt,
     * consumedAt, showBubble and isNuggetBlocked still keep their defaults.
     */
    public Feed(Nugget nugget, User author, boolean isRead, boolean isBookmarked, boolean isLiked, long isConsumed, String classificationType, long createdAt, long refreshedAt) {
        this.nugget = nugget;
        this.author = author;
        this.isRead = isRead;
        this.isBookmarked = isBookmarked;
        this.isLiked = isLiked;
        this.isConsumed = isConsumed;
        this.classificationType = classificationType;
        this.createdAt = createdAt;
        this.refreshedAt = refreshedAt;
    }

    public Feed() {
    }

    public User getAuthor() {
        return author;
    }

    public String getClassificationType() {
        return classificationType;
    }

    public long getConsumedAt() {
        return consumedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getFeedAgreedAt() {
        return feedAgreedAt;
    }

    public long getIsConsumed() {
        return isConsumed;
    }

    public Nugget getNugget() {
        return nugget;
    }

    public long getPinnedAt() {
        return pinnedAt;
    }

    public long getRefreshedAt() {
        return refreshedAt;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    /**
     * Paired with setNuggetBlocked; both read and write isNuggetBlocked.
     */
    public boolean isIsNuggetBlocked() {
        return isNuggetBlocked;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isShowBubble() {
        return showBubble;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public void setBookmarked(boolean bookmarked) {
        isBookmarked = bookmarked;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public void setConsumedAt(long consumedAt) {
        this.consumedAt = consumedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFeedAgreedAt(long feedAgreedAt) {
        this.feedAgreedAt = feedAgreedAt;
    }

    public void setIsConsumed(long isConsumed) {
        this.isConsumed = isConsumed;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public void setNuggetBlocked(boolean nuggetBlocked) {
        isNuggetBlocked = nuggetBlocked;
    }

    public void setPinnedAt(long pinnedAt) {
        this.pinnedAt = pinnedAt;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }
}
