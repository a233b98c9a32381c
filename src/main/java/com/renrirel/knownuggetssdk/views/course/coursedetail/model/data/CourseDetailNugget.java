/*
 * Holds one course entry as a serializable bean: its key, the fetched Nugget, classification,
 * creation time, mandatory flag, sort order and Progress. CourseDetailPresenter matches these
 * entries to Progress and Nugget objects by key, drops entries whose nugget stays null, and sorts
 * the rest by order.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.model.data;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.io.Serializable;

public class CourseDetailNugget implements Serializable {

    /**
     * Starts empty rather than null, so the presenter's getKey().equals(...) calls work on an
     * entry built with either constructor until setKey(null) is called.
     */
    private String key = "";
    private Nugget nugget;
    private String classificationType = "";
    private long createdAt = 0;
    private boolean mandatory;
    private long order;
    private Progress progress;

    /**
     * Leaves key empty and nugget and progress null; setKey, setNugget and setProgress fill them
     * in later, once keys are known and fetches finish.
     */
    public CourseDetailNugget(String classificationType, long createdAt, boolean mandatory, long order) {
        this.classificationType = classificationType;
        this.createdAt = createdAt;
        this.mandatory = mandatory;
        this.order = order;
    }

    public CourseDetailNugget() {
    }

    public String getClassificationType() {
        return classificationType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getKey() {
        return key;
    }

    public Nugget getNugget() {
        return nugget;
    }

    public long getOrder() {
        return order;
    }

    public Progress getProgress() {
        return progress;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }
}
