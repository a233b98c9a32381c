/*
 * Declares a poster feed row that reuses the TextImageFeedVH binding unchanged.
 */
package com.renrirel.knownuggetssdk.adapters.feed.viewHolders

import android.view.View
import com.renrirel.knownuggetssdk.adapters.feed.FeedRVAdapter

class PosterVH(itemView: View?, listener: FeedRVAdapter.FeedItemClickListener?) :
    TextImageFeedVH(itemView, listener)
