/*
 * Bundles a Group with a message, a createdAt long and a status string. These can be set together
 * through the four-argument constructor or one at a time through the setters.
 */
package com.renrirel.knownuggetssdk.modelClasses.groupchat;

import com.renrirel.knownuggetssdk.modelClasses.Group;

import java.io.Serializable;

/**
 * Java serialization of an instance also serializes the Group it holds, so it fails with
 * NotSerializableException unless that object is serializable too.
 */
public class GroupChat implements Serializable {
    private Group group;
    private String message;
    private long createdAt;
    private String status;

    public long getCreatedAt() {
        return createdAt;
    }

    public Group getGroup() {
        return group;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public GroupChat(Group group, String message, long createdAt, String status) {
        this.group = group;
        this.message = message;
        this.createdAt = createdAt;
        this.status = status;
    }

    public GroupChat() {
    }
}
