/*
 * Model for a user issue record carrying a timestamp, name, type, form flags, a release time and a
 * list of map payloads. Identity is the key alone: equals and hashCode compare only key. Two
 * records with the same key therefore count as one in sets and maps, whatever their other fields.
 * The user id is read from one of two fields, preferring userID and falling back to uId.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.ArrayList;
import java.util.HashMap;

public class UserIssue {

    long timestamp = 0;
    String key = "";
    String name = "";
    String type = "";
    String userID = "";
    String uId = "";
    boolean closeForm = false;
    boolean openForm = false;
    double _releaseAt = 0;
    boolean isAudit = false;
    boolean isFormLink = false;

    /**
     * Unlike the string fields, payload starts as null until the constructor or setter supplies a
     * list.
     */
    ArrayList<HashMap<String, Object>> payload;

    public boolean isAudit() {
        return isAudit;
    }

    public void setAudit(boolean audit) {
        isAudit = audit;
    }


    public boolean isFormLink() {
        return isFormLink;
    }

    public void setFormLink(boolean formLink) {
        isFormLink = formLink;
    }


    public UserIssue() {

    }

    /**
     * Leaves uId, the form flags, the audit flags and the release time at their defaults.
     */
    public UserIssue(long timestamp, String key, String name, String type, String userID, ArrayList<HashMap<String, Object>> payload) {
        this.timestamp = timestamp;
        this.key = key;
        this.name = name;
        this.type = type;
        this.userID = userID;
        this.payload = payload;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    /**
     * Returns userID when it is non-null and non-empty, otherwise uId. For example, userID "" and
     * uId "u1" gives "u1".
     */
    public String getUserID() {
        if (userID != null && !userID.isEmpty()) {
            return userID;
        }
        return uId;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public ArrayList<HashMap<String, Object>> getPayload() {
        return payload;
    }

    public void setPayload(ArrayList<HashMap<String, Object>> payload) {
        this.payload = payload;
    }

    public double get_releaseAt() {
        return _releaseAt;
    }

    public void set_releaseAt(double _releaseAt) {
        this._releaseAt = _releaseAt;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    /**
     * The getClass comparison means a subclass instance never equals a plain UserIssue, even with
     * the same key. A null key equals only another null key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserIssue userIssue = (UserIssue) o;

        return key != null ? key.equals(userIssue.key) : userIssue.key == null;

    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
