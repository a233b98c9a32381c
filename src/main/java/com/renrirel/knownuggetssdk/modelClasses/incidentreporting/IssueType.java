/*
 * Describes a named issue type with a key and three flags; its equality and hash depend only on
 * the name. The constructors reset key and name to empty strings and notifyLeaders and isDeleted
 * to false, then copy in the given arguments. isAutoSharing keeps Java's default of false.
 */
package com.renrirel.knownuggetssdk.modelClasses.incidentreporting;

import java.io.Serializable;

@SuppressWarnings("unused")
public class IssueType implements Serializable {

    private String key, name;
    private boolean notifyLeaders, isAutoSharing,isDeleted;

    public IssueType() {
        this.key = "";
        this.name = "";
        this.notifyLeaders = false;
        this.isDeleted = false;

    }

    public IssueType(String key, String name) {
        this.key = "";
        this.name = "";
        this.notifyLeaders = false;
        this.isDeleted = false;
        this.key = key;
        this.name = name;
    }

    public IssueType(String name) {
        this.key = "";
        this.name = "";
        this.notifyLeaders = false;
        this.isDeleted = false;
        this.name = name;
    }

    /**
     * Only name takes part. An IssueType with key "a" and name "Fire" equals one with key "b" and
     * name "Fire", so hash-based collections treat such types as duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IssueType overviewItem = (IssueType) o;
        return name.equals(overviewItem.name);
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing only name, and gives 0 for a null name, so equal types land in
        // the same hash bucket.
        return name != null ? name.hashCode() : 0;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isNotifyLeaders() {
        return notifyLeaders;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifyLeaders(boolean notifyLeaders) {
        this.notifyLeaders = notifyLeaders;
    }

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isIsAutoSharing() {
        return isAutoSharing;
    }

    public void setIsAutoSharing(boolean isAutoSharing) {
        this.isAutoSharing = isAutoSharing;
    }
}
