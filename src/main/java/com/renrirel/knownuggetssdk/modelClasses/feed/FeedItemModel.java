/*
 * Holds one feed entry as read from and written to the Firebase Realtime Database, whose mapper
 * uses the public no-argument constructor and the getter and setter pairs. Identity rests on key
 * alone, so two instances with the same key count as the same entry whatever their other fields
 * hold. The key and three in-memory flags carry @Exclude, so the mapper neither reads nor writes
 * them and calling code has to set them after mapping.
 */
package com.renrirel.knownuggetssdk.modelClasses.feed;

import com.google.firebase.database.Exclude;
import com.renrirel.knownuggetssdk.modelClasses.Payload;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class FeedItemModel {

    private String key;
    private String classificationType;
    private String author;
    /**
     * Timestamps and counters stay 0 when the stored entry lacks them.
     */
    private long createdAt;
    private long consumedAt;
    private long agreedAt;
    /**
     * The mapper names properties after the accessors, not the fields. isLiked/setLiked map to
     * liked and isRead/setRead to read, while isIsNuggetBlocked/setIsNuggetBlocked map to
     * isNuggetBlocked, so renaming an accessor renames the stored property.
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
    private long refreshedAt;
    private long pinnedAt;
    private long attempted;
    private boolean isRead;
    private boolean isNuggetBlocked;
    /**
     * Null when absent; the values keep whatever types the mapper produced, unchecked here.
     */
    private HashMap<String, Object> overrides;
    /**
     * Like fromAllSOP and showBubble, this exists only in memory, so a value set here is lost when
     * the model is saved and read back.
     */
    private String knLocationRoleId;
    private boolean fromAllSOP;
    private boolean showBubble;

    public FeedItemModel() {
    }

    /**
     * One feed entry per key: the lists match the entries a listener (or the next page's query)
     * delivers anew against the ones they hold.
     */
    @Override
    public boolean equals(Object o) {
        // Uses instanceof rather than getClass, so a subclass instance with the same key also
        // counts as equal.
        return o instanceof FeedItemModel && Objects.equals(key, ((FeedItemModel) o).key);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same key gives the same hash, and a null key hashes to 0. Changing
        // key while the model sits in a hash set or map loses it there.
        return Objects.hashCode(key);
    }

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

    /**
     * Returns the held list itself, not a copy, so edits by a caller change this model; the same
     * holds for pdfAttachment and overrides.
     */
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

    public long getRefreshedAt() {
        return refreshedAt;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public long getPinnedAt() {
        return pinnedAt;
    }

    public void setPinnedAt(long pinnedAt) {
        this.pinnedAt = pinnedAt;
    }

    public long getAttempted() {
        return attempted;
    }

    public void setAttempted(long attempted) {
        this.attempted = attempted;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isIsNuggetBlocked() {
        return isNuggetBlocked;
    }

    public void setIsNuggetBlocked(boolean isNuggetBlocked) {
        this.isNuggetBlocked = isNuggetBlocked;
    }

    public HashMap<String, Object> getOverrides() {
        return overrides;
    }

    public void setOverrides(HashMap<String, Object> overrides) {
        this.overrides = overrides;
    }

    @Exclude
    public String getKnLocationRoleId() {
        return knLocationRoleId;
    }

    @Exclude
    public void setKnLocationRoleId(String knLocationRoleId) {
        this.knLocationRoleId = knLocationRoleId;
    }

    @Exclude
    public boolean isFromAllSOP() {
        return fromAllSOP;
    }

    @Exclude
    public void setFromAllSOP(boolean fromAllSOP) {
        this.fromAllSOP = fromAllSOP;
    }

    @Exclude
    public boolean isShowBubble() {
        return showBubble;
    }

    @Exclude
    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }
}
