/*
 * Supplies the shared feed adapter with the new-search item layout for each row.
 */
package com.renrirel.knownuggetssdk.views.search

import com.renrirel.knownuggetssdk.AppResources
import feed.FeedAdapter

class NewSearchAdapter : FeedAdapter() {

    override fun getItemLayout(): Int {
        return AppResources.layout.new_search_feed_item
    }
}
