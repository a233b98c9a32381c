/*
 * Shows paged Feed items in a RecyclerView: every row inflates the same super_feed_list_item
 * layout into a DeadlineNuggetHolder, and each bind passes the item together with the adapter's
 * deadline buffer.
 */
package com.renrirel.knownuggetssdk.views.tasknew.paginationHelper

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import app.feed.adapter.FeedListAdapter
import nugget.feed.DeadlineNuggetHolder

class TaskListPaginationAdapter(private val deadLineBuffer: Long) :
    PagingDataAdapter<Feed, DeadlineNuggetHolder>(

        FEED_COMPARATOR
    ) {


    private var itemListener: FeedListAdapter.FeedItemListener? = null


    override fun onBindViewHolder(holder: DeadlineNuggetHolder, position: Int) {
        // getItem returns null for a position that is not loaded yet, and in that case the holder
        // is left unbound.
        getItem(position)?.let { holder.bind(it, deadLineBuffer, false) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeadlineNuggetHolder {
        val layoutId = R.layout.super_feed_list_item
        return DeadlineNuggetHolder(
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            , itemListener
        )
    }

    companion object {



        /**
         * Rows count as the same item when their nuggets share a key, and are redrawn only when
         * the whole Feed differs by equals.
         */
        private val FEED_COMPARATOR = object : DiffUtil.ItemCallback<Feed>() {
            override fun areItemsTheSame(
                oldItem: Feed, newItem: Feed
            ): Boolean =
                (oldItem.nugget.key == newItem.nugget.key)

            override fun areContentsTheSame(
                oldItem: Feed, newItem: Feed
            ): Boolean =
                oldItem == newItem
        }
    }
}
