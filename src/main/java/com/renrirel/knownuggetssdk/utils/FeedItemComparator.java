/*
 * Orders feed items by creation time, oldest first; Long.compare on getCreatedAt gives ascending
 * order without subtraction overflow.
 */
package com.renrirel.knownuggetssdk.utils;

import com.renrirel.knownuggetssdk.modelClasses.FeedItem;

import java.util.Comparator;

public class FeedItemComparator implements Comparator<FeedItem> {
    public int compare(FeedItem item1, FeedItem item2) {
        long createdAt1 = item1.getCreatedAt();
        long createdAt2 = item2.getCreatedAt();
        return Long.compare(createdAt1, createdAt2);
    }
}
