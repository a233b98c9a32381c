/*
 * Holds one progress record: a skip flag, timestamps, status, attempt count, result, score and a
 * map of overrides. Like the other data classes, it has a no-argument constructor and matching
 * getters and setters, starts with empty or zero defaults, and is Serializable.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.model.data;

import java.io.Serializable;
import java.util.HashMap;

public class Progress implements Serializable {
    String key= "";
    boolean skipped = false;
    long startedAt = 0;
    String status= "";
    long agreedAt = 0;
    long attempted = 0;
    String result= "";
    String score= "";
    /**
     * Raw map; getOverrides returns this same instance typed as string keys to objects.
     */
    HashMap overrides = new HashMap<String, Object>();

    public Progress() {
    }

    public long getAgreedAt() {
        return this.agreedAt;
    }

    public long getAttempted() {
        return this.attempted;
    }

    public String getKey() {
        return this.key;
    }

    public HashMap<String, Object> getOverrides() {
        return this.overrides;
    }

    public String getResult() {
        return this.result;
    }

    public String getScore() {
        return this.score;
    }

    public long getStartedAt() {
        return this.startedAt;
    }

    public String getStatus() {
        return this.status;
    }

    public boolean isSkipped() {
        return this.skipped;
    }

    public void setAgreedAt(long agreedAt) {
        this.agreedAt = agreedAt;
    }

    public void setAttempted(long attempted) {
        this.attempted = attempted;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOverrides(HashMap<String, Object> overrides) {
        this.overrides = overrides;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Sets only key, skipped, startedAt and status. agreedAt and attempted stay 0, result and
     * score stay empty, and overrides stays an empty map.
     */
    public Progress(String key, boolean skipped, long startedAt, String status) {
        this.key = key;
        this.skipped = skipped;
        this.startedAt = startedAt;
        this.status = status;
    }
}
