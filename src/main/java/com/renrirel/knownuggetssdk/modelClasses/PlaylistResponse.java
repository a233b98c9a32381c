/*
 * Holds a playlist answer: a status code, a count, parallel nugget and author lists, a course id
 * and a SCORM flag.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.List;

// Answer to getPlaylist (or built locally from a course); authors.get(i) wrote nuggets.get(i).
public class PlaylistResponse implements Serializable {

    private int status;
    /**
     * The count is stored as given, not derived from nuggets.size(), so the two can differ.
     */
    private int count;
    private List<Nugget> nuggets;
    /**
     * This list runs parallel to nuggets, so index i must line up; removing a nugget without
     * removing its author shifts every later pairing.
     */
    private List<User> authors;
    /**
     * The field is public as well as exposed through getCourseId, so code can set it without the
     * setter.
     */
    public String courseId;
    private boolean scorm;

    public PlaylistResponse() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Nugget> getNuggets() {
        return nuggets;
    }

    public void setNuggets(List<Nugget> nuggets) {
        this.nuggets = nuggets;
    }

    public List<User> getAuthors() {
        return authors;
    }

    public void setAuthors(List<User> authors) {
        this.authors = authors;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public boolean isScorm() {
        return scorm;
    }

    public void setScorm(boolean scorm) {
        this.scorm = scorm;
    }
}
