/*
 * Describes one course: its text and image fields, sub-course counts, creation time, SCORM and
 * in-sequence flags, per-language data, and its nuggets and progress entries. Callers fill it
 * through the setters or the five-argument constructor and read it back through getters that hand
 * out the stored objects themselves. Identity is the courseId alone, as equals compares nothing
 * else.
 */
package com.renrirel.knownuggetssdk.modelClasses.course;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CourseDetail implements Serializable {
    String courseId = "";
    String title = "";
    String description = "";
    String imageUrl = "";
    String miniThumbnail="";
    String thumbnail="";
    boolean isIsScorm= false;
    int totalSubCourse= 0;
    int completedSubCourse= 0;
    long createdAt = 0L;
    boolean shouldConsumeInSequence = false;

    private boolean languageEnabled = false;
    /**
     * Map of maps that is handed out and replaced as a whole; nothing in this class reads its
     * contents. It starts empty, not null.
     */
    private HashMap<String, HashMap<String, Object>> languages = new HashMap<>();

    /**
     * Both lists start empty rather than null, so callers can iterate or add without a check until
     * a setter stores null.
     */
    ArrayList<CourseDetailNugget> nuggets = new ArrayList<>();
    ArrayList<Progress> progressList = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CourseDetail that = (CourseDetail) o;
        // Only courseId decides equality. A null courseId makes the object unequal to every other
        // instance, while two instances that both keep the default courseId compare equal whatever
        // their titles.
        return courseId != null && courseId.equals(that.courseId);

    }


    public int getCompletedSubCourse() {
        return completedSubCourse;
    }

    public String getCourseId() {
        return courseId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the stored map itself, so a caller's changes show up in this object.
     */
    public HashMap<String, HashMap<String, Object>> getLanguages() {
        return languages;
    }

    public String getMiniThumbnail() {
        return miniThumbnail;
    }

    /**
     * Returns the live list, so adding a nugget through it changes this course's content.
     */
    public ArrayList<CourseDetailNugget> getNuggets() {
        return nuggets;
    }

    public ArrayList<Progress> getProgressList() {
        return progressList;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalSubCourse() {
        return totalSubCourse;
    }

    public boolean isIsScorm() {
        return isIsScorm;
    }

    public boolean isLanguageEnabled() {
        return languageEnabled;
    }

    public boolean isShouldConsumeInSequence() {
        return shouldConsumeInSequence;
    }

    public void setCompletedSubCourse(int completedSubCourse) {
        this.completedSubCourse = completedSubCourse;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsScorm(boolean isIsScorm) {
        this.isIsScorm = isIsScorm;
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

    /**
     * Stores the caller's list without copying it, so later changes made through either reference
     * are shared.
     */
    public void setNuggets(ArrayList<CourseDetailNugget> nuggets) {
        this.nuggets = nuggets;
    }

    public void setProgressList(ArrayList<Progress> progressList) {
        this.progressList = progressList;
    }

    public void setShouldConsumeInSequence(boolean shouldConsumeInSequence) {
        this.shouldConsumeInSequence = shouldConsumeInSequence;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalSubCourse(int totalSubCourse) {
        this.totalSubCourse = totalSubCourse;
    }

    /**
     * Sets only the display fields and counts; courseId, createdAt, the flags, languages and the
     * lists keep their defaults.
     */
    public CourseDetail(String title, String description, String imageUrl, int totalSubCourse, int completedSubCourse) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.totalSubCourse = totalSubCourse;
        this.completedSubCourse = completedSubCourse;
    }

    public CourseDetail() {
    }
}
