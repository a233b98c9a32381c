package app.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.views.superHome.SuperHomeHeaderView
import nugget.feed.EmptyViewHolder
import nugget.feed.FeedHeaderViewHolder

/**
 * Home feed without the social cards: outside filtering, row 0 is the super home header and row 1
 * the feed header (loading, no feed, or content); the other rows are FeedListAdapter's.
 */
class SuperFeedAdapter(
    context: Context?,
    private val feedDataListener: FeedDataListener
) : FeedListAdapter(context) {

    interface FeedDataListener

    fun pauseFeed() {
        superHomeHeader?.onPause()
    }

    fun resumeFeed() {
        superHomeHeader?.onResume()
    }

    override fun getFeedLayout(): Int = R.layout.super_feed_list_item

    // Outside filtering, rows 0 and 1 stand for the feed's two header entries, which sort last (no
    // createdAt): row 2 shows entry 0, one row per entry. FeedListAdapter reads position p as entry
    // p - 1 (its row 0 is a pinned row, which the header holds here), so it is handed position - 1.
    override fun getItemCount(): Int = if (filtering) super.getItemCount() else filteredFeedItems?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        if (position == 0 && !filtering) return HEADER
        if (position == 1 && !filtering) return FEED_HEADER
        return super.getItemViewType(if (filtering) position else position - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // The header view is kept in superHomeHeader, which pauseFeed and resumeFeed use.
            HEADER -> EmptyViewHolder(SuperHomeHeaderView(parent.context).also { superHomeHeader = it })
            FEED_HEADER -> FeedHeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_feed_header, parent, false)
            )
            else -> super.onCreateViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            HEADER -> Unit
            FEED_HEADER -> {
                val items = filteredFeedItems
                val vh = holder as FeedHeaderViewHolder
                // A size of 2 means only the two header entries are present.
                when {
                    items?.size == 2 && items[0].classificationType == "TimeOut" -> vh.showNoFeedMessage()
                    items?.size == 2 -> vh.showLoading(true)
                    else -> vh.showContent()
                }
            }
            else -> {
                super.onBindViewHolder(holder, if (filtering) position else position - 1)
                if (!filtering && position == itemCount - 1) feedBottomListener?.onBottomReached(position + 1)
            }
        }
    }

    private companion object {
        const val HEADER = 14
        const val FEED_HEADER = 15
    }
}
