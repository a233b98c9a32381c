/*
 * Holds a key and a createdAt long. The empty constructor lets the object be built bare and filled
 * through the setters, while the two-argument one sets both at once.
 */
package com.renrirel.knownuggetssdk.modelClasses.geofence;

public class AssignedProject {

    private String key;
    private long createdAt;

    public AssignedProject() {
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getKey() {
        return key;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public AssignedProject(String key, long createdAt) {
        this.key = key;
        this.createdAt = createdAt;
    }
}
