/*
 * Holds a key and a timestamp, with a no-argument constructor defaulting to an empty key and zero,
 * plus getter and setter pairs.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

public class CacheData {
    String key;

    long timestamp;

    public CacheData() {
        this.key = "";
        this.timestamp = 0;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public CacheData(String key, long timestamp) {

        this.key = key;
        this.timestamp = timestamp;
    }
}
