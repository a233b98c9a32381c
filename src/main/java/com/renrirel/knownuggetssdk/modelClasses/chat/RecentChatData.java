package com.renrirel.knownuggetssdk.modelClasses.chat;

import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.RecentChatDataDetails;

import java.io.Serializable;

/**
 * A recent chat entry, either with a user or with a group.
 */
public class RecentChatData implements Serializable, RecentChatDataDetails {
    private String recentChatId = "";
    private String type = "";
    /**
     * user and group may both be set. getName prefers user.
     */
    private User user;
    private Group group;
    private RecentChat recentChat;
    private boolean isMuted = false;

    public RecentChatData() {
    }

    /**
     * recentChatId and type keep their empty defaults here.
     */
    public RecentChatData(User user, Group group) {
        this.user = user;
        this.group = group;
    }

    /**
     * Equality rests on recentChatId alone. User, group, type and mute state are ignored. Two
     * fresh instances share the empty id and so compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecentChatData that = (RecentChatData) o;
        return recentChatId.equals(that.recentChatId);

    }

    public Group getGroup() {
        return group;
    }

    /**
     * Returns the user's full name if a user is set, otherwise the group's name, otherwise an empty string.
     */
    @Override
    public String getName() {
        if (user != null) {
            return user.getFirstName() + " " + user.getLastName();
        } else if (group != null) {
            return group.getName();
        }
        return "";
    }

    public RecentChat getRecentChat() {
        return recentChat;
    }

    /**
     * Time of the last message (the recent chat's createdAt), 0 when there is no recent chat.
     */
    public long getLastInteraction() {
        return recentChat != null ? recentChat.getCreatedAt() : 0;
    }

    public String getRecentChatId() {
        return recentChatId;
    }

    public String getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public void setRecentChat(RecentChat recentChat) {

        this.recentChat = recentChat;
    }

    public void setRecentChatId(String recentChatId) {
        this.recentChatId = recentChatId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
