/*
 * Holds a single key string, null until set, and no other data.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class GroupChatMembers {

    private String key;

    public GroupChatMembers() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
