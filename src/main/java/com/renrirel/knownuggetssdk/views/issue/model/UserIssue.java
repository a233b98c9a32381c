/*
 * Data holder for one issue record: timestamp, key, name, type, user id, a payload list of
 * string-keyed maps, and three flags (closeForm, openForm, audit). Identity depends only on key,
 * because equals and hashCode both ignore every other field. As a result, a HashSet or HashMap
 * treats two issues with the same key as one entry, even if their names or payloads differ. New
 * instances start with 0, empty strings, false flags and a null payload.
 */
package com.renrirel.knownuggetssdk.views.issue.model;

import java.util.ArrayList;
import java.util.HashMap;

public class UserIssue {
    /**
     * Package-private fields, so code in this package can read and write them without the
     * accessors.
     */
    long timestamp = 0;
    String key = "";
    String name = "";
    String type = "";
    String userID = "";
    ArrayList<HashMap<String, Object>> payload;

    boolean closeForm = false;
    boolean openForm = false;
    boolean audit = false;


    /**
     * Leaves every default in place; payload stays null until set.
     */
    public UserIssue() {
    }


    /**
     * Compares only key. For example, issues with key "k1" and names "A" and "B" are equal, and
     * two null keys are also equal. The getClass check means a subclass instance never equals a
     * plain UserIssue.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserIssue profile = (UserIssue) o;
        return (key != null ? key.equals(profile.key) : profile.key == null);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isCloseForm() {
        return closeForm;
    }

    public void setCloseForm(boolean closeForm) {
        this.closeForm = closeForm;
    }

    public boolean isOpenForm() {
        return openForm;
    }

    public void setOpenForm(boolean openForm) {
        this.openForm = openForm;
    }

    public boolean isAudit() {
        return audit;
    }

    public void setAudit(boolean audit) {
        this.audit = audit;
    }

    public ArrayList<HashMap<String, Object>> getPayload() {
        return payload;
    }

    public void setPayload(ArrayList<HashMap<String, Object>> payload) {
        this.payload = payload;
    }

    /**
     * Matches equals: equal keys give equal hashes, and a null key hashes to 0.
     */
    @Override
    public int hashCode() {
        return (key != null ? key.hashCode() : 0);
    }


    /**
     * Stores the caller's payload list itself, so later changes to that list show through
     * getPayload; the three flags stay false.
     */
    public UserIssue(long timestamp, String key, String name, String type, String userID, ArrayList<HashMap<String, Object>> payload) {
        this.timestamp = timestamp;
        this.key = key;
        this.name = name;
        this.type = type;
        this.userID = userID;
        this.payload = payload;
    }
}
