/*
 * RecyclerView adapter that shows Feed items in rows inflated from ActivitySocialDetailsBinding,
 * each held by a SocialFeedListViewHolder that binds the Feed into its feed item view. Items
 * arrive only through setUserFeedItem, which replaces the list and redraws every row.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ActivitySocialDetailsBinding
import app.feed.adapter.FeedListAdapter
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed

class SocialFeedListAdapter(private val itemClickListener: ItemClickListener) : RecyclerView.Adapter<SocialFeedListViewHolder>() {

    /**
     * Starts empty, so the adapter reports zero items until setUserFeedItem is called.
     */
    private var feedList: ArrayList<Feed> = ArrayList()

    override fun onBindViewHolder(holder: SocialFeedListViewHolder, position: Int) {
        holder.bind(feedList[position])
    }

    override fun getItemCount(): Int {
        return feedList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialFeedListViewHolder {
        val view = ActivitySocialDetailsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Each holder gets its own listener object, which the holder passes to the feed item view
        // on every bind.
        return SocialFeedListViewHolder(parent.context, view, object : FeedListAdapter.FeedItemListener {
            override fun onLongClicked(f: Feed, pos: Int) {
                TODO("Not yet implemented")
            }

            override fun onMoreButtonClicked(f: Feed, pos: Int) {
                TODO("Not yet implemented")
            }

            override fun onFeedItemClicked(f: Feed, pos: Int) {
                TODO("Not yet implemented")
            }
        })
    }

    fun setUserFeedItem(feedList: ArrayList<Feed>) {
        // Keeps the caller's list itself rather than a copy, so later changes to it appear only
        // after another notify call.
        this.feedList = feedList
        notifyDataSetChanged()
    }

    interface ItemClickListener {
        fun onItemClickListener(position: Int)
    }
}
