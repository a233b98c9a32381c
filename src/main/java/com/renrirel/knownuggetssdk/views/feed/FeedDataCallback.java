/*
 * Empty final class implementing the feed adapter's feed data listener.
 */
package com.renrirel.knownuggetssdk.views.feed;

import app.feed.adapter.SuperFeedAdapter;

public final class FeedDataCallback implements SuperFeedAdapter.FeedDataListener {
}
