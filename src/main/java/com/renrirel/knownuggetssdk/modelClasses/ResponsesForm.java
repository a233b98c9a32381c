/*
 * Models one submitted form response: its key and form ids, names, timestamps, sender and receiver
 * details, status fields, location data, and flags for edited, read and from-location state. Apart
 * from the bean accessors, its only logic is key-based equality, so list and set operations treat
 * two instances with the same key as one response, whatever their other fields hold.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java serialization writes every non-transient field, so the Object values in receiverRoles,
 * responsesFormMap and matches must themselves be serializable.
 */
public class ResponsesForm implements Serializable {

    private String key;
    private String formId;
    private String formName;
    private String name;
    private String responseId;
    private String responseKey;
    /**
     * Two time fields coexist, timeStamp as a String and createdAt as a long, and nothing here
     * derives one from the other.
     */
    private String timeStamp;
    private long createdAt;
    private String userId;
    private String senderId;
    private String senderName;
    private String receiverName;
    private HashMap<String, Object> receiverRoles;
    private String sno;
    private String status;
    private String editStatus;
    private String locationId;
    private ArrayList<String> locationRoleId;
    /**
     * The map holds Boolean values, so a missing key reads back as null rather than false.
     */
    private HashMap<String, Boolean> statusMap;
    private HashMap<String, Object> responsesFormMap;
    /**
     * Bean naming strips one is prefix from isIsEdited and isIsRead, so these map to properties
     * named isEdited and isRead.
     */
    private boolean isEdited;
    private boolean isRead;
    private boolean fromLocation;
    private ArrayList<Object> matches;

    public ResponsesForm() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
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

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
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

    public HashMap<String, Object> getReceiverRoles() {
        return receiverRoles;
    }

    public void setReceiverRoles(HashMap<String, Object> receiverRoles) {
        this.receiverRoles = receiverRoles;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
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

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public ArrayList<String> getLocationRoleId() {
        return locationRoleId;
    }

    public void setLocationRoleId(ArrayList<String> locationRoleId) {
        this.locationRoleId = locationRoleId;
    }

    public HashMap<String, Boolean> getStatusMap() {
        return statusMap;
    }

    public void setStatusMap(HashMap<String, Boolean> statusMap) {
        this.statusMap = statusMap;
    }

    public HashMap<String, Object> getResponsesFormMap() {
        return responsesFormMap;
    }

    public void setResponsesFormMap(HashMap<String, Object> responsesFormMap) {
        this.responsesFormMap = responsesFormMap;
    }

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

    public ArrayList<Object> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<Object> matches) {
        this.matches = matches;
    }

    /**
     * Identity is the key alone, as the form lists match a fresh snapshot against the entries
     * they hold (contains, indexOf, remove).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check uses getClass() rather than instanceof, so a subclass instance never equals a
        // plain ResponsesForm even with the same key, and null gives false.
        if (o == null || getClass() != o.getClass()) return false;
        // Two forms that both lack a key count as equal, so in a list holding several keyless
        // forms, indexOf and remove reach only the first. For example, two snapshots with key k1
        // whose statuses differ are equal, so indexOf returns the position of the entry already
        // held.
        return key != null ? key.equals(((ResponsesForm) o).key) : ((ResponsesForm) o).key == null;
    }

    @Override
    public int hashCode() {
        // This matches equals: a null key hashes to 0 and a set key to its String hash. Because
        // the key is mutable, changing it while the form sits in a HashSet or HashMap leaves the
        // form in its old bucket, where lookups miss it.
        return key != null ? key.hashCode() : 0;
    }
}
