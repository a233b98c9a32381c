/*
 * Bus event pairing a change kind with the feed item it concerns. Both are fixed at construction,
 * and neither is checked for null, so either may be null.
 */
package com.renrirel.knownuggetssdk.bus.events;

import com.renrirel.knownuggetssdk.modelClasses.FeedItem;

// type: "feed_items", "child_added", "child_changed" or "child_removed".
public class FeedItemEvent {

    private final String type;
    private final FeedItem feedItem;

    public FeedItemEvent(String type, FeedItem feedItem) {
        this.type = type;
        this.feedItem = feedItem;
    }

    public String getType() {
        return type;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }
}
