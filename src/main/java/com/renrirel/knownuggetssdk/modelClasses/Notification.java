package com.renrirel.knownuggetssdk.modelClasses;

import java.util.HashMap;

public class Notification {

    private String key;
    private String type;
    private String subType;
    private String status;
    private String message;
    private String from;
    private String senderName;
    private long createdAt;
    private Boolean read;
    private boolean mentioned;
    private HashMap<String, Object> nuggetPayload;

    public Notification() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public boolean isMentioned() {
        return mentioned;
    }

    public void setMentioned(boolean mentioned) {
        this.mentioned = mentioned;
    }

    public HashMap<String, Object> getNuggetPayload() {
        return nuggetPayload;
    }

    public void setNuggetPayload(HashMap<String, Object> nuggetPayload) {
        this.nuggetPayload = nuggetPayload;
    }
}
