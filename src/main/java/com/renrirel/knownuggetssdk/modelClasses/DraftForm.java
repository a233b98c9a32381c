/*
 * Holds one saved form response with its form and response ids, sender and receiver details,
 * location, status and edit status, and the entered values in draftFormMap. Each field is read and
 * written through its own getter and setter; nothing here derives one field from another. All
 * fields start null, false or 0 except matches, which starts as an empty list.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.ArrayList;
import java.util.HashMap;

// The key, locationId and the other fields of FormActionOn live in that subclass.
public class DraftForm {

    private String formId;
    private String formName;
    private String name;
    private String status;
    private String editStatus;
    /**
     * Two time fields are kept apart: timeStamp as text and createdAt as a long that is 0 until
     * set. Neither is computed from the other, so callers that sort or display must pick one
     * consistently.
     */
    private String timeStamp;
    private long createdAt;
    private String responseKey;
    private String sno;
    private String userId;
    private String senderId;
    private String senderName;
    private String receiverName;
    /**
     * Null until set, unlike matches, so callers check it before iterating.
     */
    private ArrayList<String> receiverRoles;
    private String locName;
    private String locationRoleId;
    /**
     * Form values keyed by string, each of any type, so readers cast what they take out. It is
     * null until setDraftFormMap runs, and the setter keeps the caller's map itself rather than a
     * copy.
     */
    private HashMap<String, Object> draftFormMap;
    private boolean isEdited;
    private boolean isRead;
    private boolean fromLocation;
    /**
     * Typed Object, like the elements of matches, so the reader casts it to whatever type was
     * stored.
     */
    private Object selectedMatch;
    /**
     * Starts as an empty list, so getMatches on a new draft never returns null; setMatches(null)
     * undoes that guarantee.
     */
    private ArrayList<Object> matches = new ArrayList<>();

    public DraftForm() {
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(String editStatus) {
        this.editStatus = editStatus;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getResponseKey() {
        return responseKey;
    }

    public void setResponseKey(String responseKey) {
        this.responseKey = responseKey;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public ArrayList<String> getReceiverRoles() {
        return receiverRoles;
    }

    public void setReceiverRoles(ArrayList<String> receiverRoles) {
        this.receiverRoles = receiverRoles;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public String getLocationRoleId() {
        return locationRoleId;
    }

    public void setLocationRoleId(String locationRoleId) {
        this.locationRoleId = locationRoleId;
    }

    public HashMap<String, Object> getDraftFormMap() {
        return draftFormMap;
    }

    public void setDraftFormMap(HashMap<String, Object> draftFormMap) {
        this.draftFormMap = draftFormMap;
    }

    /**
     * Under JavaBeans naming, the is prefix of isIsEdited is stripped and the rest decapitalized,
     * so a bean-style mapper sees a property named isEdited, matching setIsEdited; isIsRead and
     * setIsRead pair up the same way.
     */
    public boolean isIsEdited() {
        return isEdited;
    }

    public void setIsEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    public boolean isIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(boolean fromLocation) {
        this.fromLocation = fromLocation;
    }

    public Object getSelectedMatch() {
        return selectedMatch;
    }

    public void setSelectedMatch(Object selectedMatch) {
        this.selectedMatch = selectedMatch;
    }

    public ArrayList<Object> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<Object> matches) {
        this.matches = matches;
    }
}
