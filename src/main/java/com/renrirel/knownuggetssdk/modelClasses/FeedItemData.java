/*
 * Carries the same feed fields as FeedItem, plus an availability flag and a map of overrides, for
 * reading a feed entry with its per-user settings. key and availableInFeed are marked @Exclude, so
 * the database mapper skips them: key is set separately and availableInFeed is local state. There
 * is no equals or hashCode here, so two reads of the same entry compare only by identity.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.google.firebase.database.Exclude;
import java.util.ArrayList;
import java.util.HashMap;

public class FeedItemData {

    private String key;
    private String classificationType;
    private String author;
    /**
     * The time fields and attempted are longs, so a field missing from the stored entry reads back
     * as 0.
     */
    private long createdAt;
    private long consumedAt;
    private long agreedAt;
    /**
     * With the isLiked/setLiked and isBookmarked/setBookmarked accessors, the mapper names these
     * properties liked and bookmarked.
     */
    private boolean isLiked;
    private boolean isBookmarked;
    private String name;
    private String notes;
    private String thumbnail;
    private String miniThumbnail;
    private ArrayList<String> tags;
    private Payload payload;
    private ArrayList<PdfItem> pdfAttachment;
    /**
     * Never stored or read by the mapper, so it is false after each read until a caller sets it.
     */
    private boolean availableInFeed;
    /**
     * Values are typed Object, so callers cast each one. The map is null when the entry has no
     * overrides.
     */
    private HashMap<String, Object> overrides;
    private long attempted;

    public FeedItemData() {
    }

    /**
     * Excluded from mapping, so it stays null after a read until setKey is called.
     */
    @Exclude
    public String getKey() {
        return key;
    }

    @Exclude
    public void setKey(String key) {
        this.key = key;
    }

    public String getClassificationType() {
        return classificationType;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getConsumedAt() {
        return consumedAt;
    }

    public void setConsumedAt(long consumedAt) {
        this.consumedAt = consumedAt;
    }

    public long getAgreedAt() {
        return agreedAt;
    }

    public void setAgreedAt(long agreedAt) {
        this.agreedAt = agreedAt;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMiniThumbnail() {
        return miniThumbnail;
    }

    public void setMiniThumbnail(String miniThumbnail) {
        this.miniThumbnail = miniThumbnail;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public ArrayList<PdfItem> getPdfAttachment() {
        return pdfAttachment;
    }

    public void setPdfAttachment(ArrayList<PdfItem> pdfAttachment) {
        this.pdfAttachment = pdfAttachment;
    }

    @Exclude
    public boolean isAvailableInFeed() {
        return availableInFeed;
    }

    @Exclude
    public void setAvailableInFeed(boolean availableInFeed) {
        this.availableInFeed = availableInFeed;
    }

    /** Quiz settings this feed entry overrides for the user. */
    public HashMap<String, Object> getOverrides() {
        return overrides;
    }

    public void setOverrides(HashMap<String, Object> overrides) {
        this.overrides = overrides;
    }

    /** Quiz attempts the user has made. */
    public long getAttempted() {
        return attempted;
    }

    public void setAttempted(long attempted) {
        this.attempted = attempted;
    }
}
