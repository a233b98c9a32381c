/*
 * Holds the identifiers, location data, timestamps, reminder times, counters and flags of one user
 * form entry, plus an optional ResponsesForm. Equality and hashing depend only on key, so list
 * operations and hash collections treat instances with the same key as one entry even when their
 * other fields differ. Apart from responsesForm, every field is a String, an ArrayList of String
 * or a primitive, all of which Java serialization handles.
 */
package com.renrirel.knownuggetssdk.modelClasses.forms;

import com.renrirel.knownuggetssdk.modelClasses.ResponsesForm;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing a
 * field therefore makes previously serialized instances fail to deserialize.
 */
public class UserForm implements Serializable {

    /**
     * The sole basis of equals and hashCode; changing it after the form is placed in a HashSet or
     * HashMap leaves the form stored under its old hash.
     */
    private String key;
    private String name;
    private String formId;
    private String formName;
    private String status;
    private String userId;
    private String senderId;
    private String sno;
    private String responseKey;
    private String timeStamp;
    private String locationId;
    private String locationRoleId;
    private ArrayList<String> locationRoleList;
    private long createdAt;
    private long remindedAt;
    private long remindCompleteBy;
    /**
     * An int count held apart from the other fields; nothing keeps it in step with them.
     */
    private int pendingFormCount;
    private boolean isRead;
    private boolean isShared;
    private boolean isReceived;
    private boolean fromLocation;
    /**
     * Serializing a UserForm fails with NotSerializableException unless this field is null or
     * refers to a Serializable object.
     */
    private ResponsesForm responsesForm;

    public UserForm() {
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getResponseKey() {
        return responseKey;
    }

    public void setResponseKey(String responseKey) {
        this.responseKey = responseKey;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationRoleId() {
        return locationRoleId;
    }

    public void setLocationRoleId(String locationRoleId) {
        this.locationRoleId = locationRoleId;
    }

    /**
     * Returns the held list itself, so a caller's edits change this form.
     */
    public ArrayList<String> getLocationRoleList() {
        return locationRoleList;
    }

    public void setLocationRoleList(ArrayList<String> locationRoleList) {
        this.locationRoleList = locationRoleList;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getRemindedAt() {
        return remindedAt;
    }

    public void setRemindedAt(long remindedAt) {
        this.remindedAt = remindedAt;
    }

    public long getRemindCompleteBy() {
        return remindCompleteBy;
    }

    public void setRemindCompleteBy(long remindCompleteBy) {
        this.remindCompleteBy = remindCompleteBy;
    }

    public int getPendingFormCount() {
        return pendingFormCount;
    }

    public void setPendingFormCount(int pendingFormCount) {
        this.pendingFormCount = pendingFormCount;
    }

    /**
     * Under the JavaBeans naming rule, these accessor pairs define properties named isRead,
     * isShared and isReceived, not read, shared and received.
     */
    public boolean isIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isIsShared() {
        return isShared;
    }

    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }

    public boolean isIsReceived() {
        return isReceived;
    }

    public void setIsReceived(boolean isReceived) {
        this.isReceived = isReceived;
    }

    public boolean isFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(boolean fromLocation) {
        this.fromLocation = fromLocation;
    }

    public ResponsesForm getResponsesForm() {
        return responsesForm;
    }

    public void setResponsesForm(ResponsesForm responsesForm) {
        this.responsesForm = responsesForm;
    }

    /**
     * Identity is the key alone, as the form lists match a fresh snapshot against the entries
     * they hold (contains, indexOf, remove).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, not instanceof, so a subclass instance never equals a plain UserForm,
        // even with the same key.
        if (o == null || getClass() != o.getClass()) return false;
        // Two forms with null keys are equal, which matches hashCode returning 0 for a null key.
        return key != null ? key.equals(((UserForm) o).key) : ((UserForm) o).key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
