/*
 * Holds one pinned nugget's key, display name and feed-consumed flag, with a no-argument
 * constructor and getter/setter pairs that a reflection-based mapper can fill.
 */
package com.renrirel.knownuggetssdk.modelClasses;

// A pinned nugget as read from nuggets/<type>/<key>, for the host app's list.
public class NuggetObject {

    private String key;
    private String name;
    private boolean consumedInFeed;

    public NuggetObject() {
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

    /**
     * The boolean getter uses the get prefix rather than is, and both map to the property name
     * consumedInFeed.
     */
    public boolean getConsumedInFeed() {
        return consumedInFeed;
    }

    public void setConsumedInFeed(boolean consumedInFeed) {
        this.consumedInFeed = consumedInFeed;
    }
}
