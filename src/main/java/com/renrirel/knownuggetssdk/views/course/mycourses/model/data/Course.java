/*
 * Holds one course node as decoded by getValue(Course.class), using the public no-argument
 * constructor and the setters. Fields start as empty strings, zero, false or empty maps, so a
 * property missing from the node keeps that default. fetchCourse sets key from the snapshot key
 * after decoding and attaches the user's feed entry through setMyCourses.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.model.data;

import java.util.HashMap;

public class Course {
    /**
     * Node key copied from the snapshot by the caller; empty until set.
     */
    private String key = "";
    private String author = "";
    private String authorName = "";
    private String classifcationType = "";
    private long createdAt = 0;
    private String description = "";
    private String miniThumbnail = "";
    private String name = "";
    private String organization = "";
    private String thumbnail = "";
    private String type = "";
    private long refreshedAt = 0;
    /**
     * The user's feed entry for this course; null until setMyCourses is called.
     */
    private MyCourses myCourses;
    private boolean isScorm = false;
    private boolean languageEnabled = false;
    /**
     * Raw maps; the getters return them typed as string keys to maps, an unchecked view of
     * whatever was stored.
     */
    private HashMap languages = new HashMap();
    private HashMap nuggets = new HashMap();
    private boolean shouldConsumeInSequence = false;

    /**
     * Used by the database decoder; leaves every field at its default.
     */
    public Course() {
    }

    public String getAuthor() {
        return this.author;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public String getClassifcationType() {
        return this.classifcationType;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public String getDescription() {
        return this.description;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Returns the stored map itself, so changes made through it show in this course.
     */
    public HashMap<String, HashMap<String, Object>> getLanguages() {
        return this.languages;
    }

    public String getMiniThumbnail() {
        return this.miniThumbnail;
    }

    public MyCourses getMyCourses() {
        return myCourses;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Like getLanguages, this returns the live map, not a copy.
     */
    public HashMap<String, HashMap<String, Object>> getNuggets() {
        return this.nuggets;
    }

    public String getOrganization() {
        return this.organization;
    }

    public long getRefreshedAt() {
        return this.refreshedAt;
    }

    /**
     * False unless the node or a caller sets it.
     */
    public boolean getShouldConsumeInSequence() {
        return this.shouldConsumeInSequence;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getType() {
        return this.type;
    }

    public boolean isIsScorm() {
        return this.isScorm;
    }

    public boolean isLanguageEnabled() {
        return this.languageEnabled;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setClassifcationType(String classifcationType) {
        this.classifcationType = classifcationType;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsScorm(boolean isScorm) {
        this.isScorm = isScorm;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLanguageEnabled(boolean languageEnabled) {
        this.languageEnabled = languageEnabled;
    }

    public void setLanguages(HashMap<String, HashMap<String, Object>> languages) {
        this.languages = languages;
    }

    public void setMiniThumbnail(String miniThumbnail) {
        this.miniThumbnail = miniThumbnail;
    }

    public void setMyCourses(MyCourses myCourses) {
        this.myCourses = myCourses;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNuggets(HashMap<String, HashMap<String, Object>> nuggets) {
        this.nuggets = nuggets;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public void setShouldConsumeInSequence(boolean shouldConsumeInSequence) {
        this.shouldConsumeInSequence = shouldConsumeInSequence;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets the twelve scalar fields only. myCourses stays null, and the flags and maps keep their
     * defaults: a course built here has isScorm false and empty nuggets.
     */
    public Course(String key, String author, String authorName, String classifcationType, long createdAt, String description, String miniThumbnail, String name, String organization, String thumbnail, String type, long refreshedAt) {
        this.key = key;
        this.author = author;
        this.authorName = authorName;
        this.classifcationType = classifcationType;
        this.createdAt = createdAt;
        this.description = description;
        this.miniThumbnail = miniThumbnail;
        this.name = name;
        this.organization = organization;
        this.thumbnail = thumbnail;
        this.type = type;
        this.refreshedAt = refreshedAt;
    }
}
