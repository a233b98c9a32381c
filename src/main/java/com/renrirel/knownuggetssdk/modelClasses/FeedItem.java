/*
 * Maps one feed entry read from the database: content type, author, three times, like and bookmark
 * flags, display text, thumbnails, tags, payload, PDF attachments and an attempt count. The key is
 * marked @Exclude, so the database mapper neither reads nor writes it, and it must be set
 * separately through setKey. equals and hashCode let a list compare a fresh read with the entry it
 * already holds.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.google.firebase.database.Exclude;
import java.util.ArrayList;
import java.util.Objects;

// An entry of the user's feed.
public class FeedItem {

    private String key;
    private String classificationType;
    private String author;
    /**
     * The three time fields are longs, so an entry stored without one of them reads back as 0
     * rather than null.
     */
    private long createdAt;
    private long consumedAt;
    private long agreedAt;
    /**
     * Accessors are isLiked and setLiked, so the database mapper names this property liked, not
     * isLiked; isBookmarked maps to bookmarked the same way.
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
    private long attempted;

    public FeedItem() {
    }

    /**
     * Excluded from mapping, so the key is null after a read until setKey is called.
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

    public long getAttempted() {
        return attempted;
    }

    public void setAttempted(long attempted) {
        this.attempted = attempted;
    }

    // Tells whether a feed entry changed between two reads. Payload and PdfItem have no value
    // equality, so payload and pdfAttachment are left out: two reads of them never compare equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeedItem)) return false;
        FeedItem other = (FeedItem) o;
        // Example: two reads that differ only in isLiked are unequal, which lets a list spot the
        // change, yet they share a hash code.
        return createdAt == other.createdAt && consumedAt == other.consumedAt && agreedAt == other.agreedAt
                && isLiked == other.isLiked && isBookmarked == other.isBookmarked && attempted == other.attempted
                && Objects.equals(key, other.key) && Objects.equals(classificationType, other.classificationType)
                && Objects.equals(author, other.author) && Objects.equals(name, other.name)
                && Objects.equals(notes, other.notes) && Objects.equals(thumbnail, other.thumbnail)
                && Objects.equals(miniThumbnail, other.miniThumbnail) && Objects.equals(tags, other.tags);
    }

    @Override
    public int hashCode() {
        // Hashes only key, classificationType and createdAt, each of which equals also compares,
        // so equal entries always get equal hash codes.
        return Objects.hash(key, classificationType, createdAt);
    }
}
