/*
 * Mutable holder pairing a labor type with a count under a key; the accessors store and return the
 * fields unchanged.
 */
package com.renrirel.knownuggetssdk.modelClasses.task;

public class TaskLaborType {

    private String key;
    private String laborType;
    /**
     * A primitive long, so an unset count reads as 0, and negative values are accepted.
     */
    private long count;

    public TaskLaborType() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLaborType() {
        return laborType;
    }

    public void setLaborType(String laborType) {
        this.laborType = laborType;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
