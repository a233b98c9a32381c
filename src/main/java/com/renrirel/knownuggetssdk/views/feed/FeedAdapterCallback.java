/*
 * Empty final class implementing the home feed adapter's header fragment listener.
 */
package com.renrirel.knownuggetssdk.views.feed;

import app.feed.adapter.SuperHomeFeedAdapter;

public final class FeedAdapterCallback implements SuperHomeFeedAdapter.HeaderFragmentListener {
}
