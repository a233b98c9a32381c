package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one group: key, name, avatar, archive and mute flags, a selection flag and member ids. It
 * is Serializable, so it can be passed whole, but that holds only when memberIds refers to a
 * serializable List, since the declared type List does not guarantee one.
 */
public class Group implements Serializable {

    private String key;
    private String name;
    private String avatar;
    private boolean archived;
    private boolean muted;
    /**
     * Plain state set by callers; nothing here ties it to the archived or muted flags.
     */
    private boolean selected;
    private List<String> memberIds;

    public Group() {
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    // The stored "avatar" value as is, named like User's.
    public String getOriginalAvatar() {
        return avatar;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }
}
