/*
 * Holder that forwards each call to the feedItemView in its binding: bind sets the listener and
 * current adapter position before binding the Feed, and the recycle and poll calls pass straight
 * through.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ActivitySocialDetailsBinding
import app.feed.adapter.FeedListAdapter
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed

class SocialFeedListViewHolder(
    val context: Context, private val binding: ActivitySocialDetailsBinding,
    val listener: FeedListAdapter.FeedItemListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(userFeed: Feed) {
        binding.feedItemView.listener = listener
        // The position is read only at bind time, so it stays fixed until the holder is bound
        // again.
        binding.feedItemView.pos = bindingAdapterPosition
        binding.feedItemView.bind(userFeed, false)
    }

    fun onViewRecycled() {
        binding.feedItemView.onViewRecycled()
    }

    fun showPollView(isPollView: Boolean, feed: Feed, position: Int) {
        binding.feedItemView.showPollView(isPollView,feed,position)
    }

}
