/*
 * Adapts a feed list for a RecyclerView that shows a home header row, a feed header row, an
 * optional loading footer and nugget rows of several kinds. getItemViewType turns each position
 * into an integer code, onCreateViewHolder builds a holder for that code and onBindViewHolder
 * casts the holder back and binds the matching item, so all three methods must agree on the codes.
 * Creating the header row stores its view in superHomeHeader and posts a category render five
 * seconds later. pauseHeader and resumeHeader pass lifecycle calls on to that stored view.
 */
package app.feed.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ActivitySocialDetailsBinding
import app.language.ProgressViewHolder
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed
import com.renrirel.knownuggetssdk.views.stories.views.SocialFeedListViewHolder
import com.renrirel.knownuggetssdk.views.superHome.SuperHomeHeaderView
import nugget.feed.ActionNuggetHolder
import nugget.feed.DeadlineNuggetHolder
import nugget.feed.EmptyViewHolder
import nugget.feed.FeedHeaderViewHolder
import nugget.feed.FeedItemDetailViewHolder
import nugget.feed.FeedItemHolder

/**
 * The item count is the size of the inherited filteredFeedItems, so when not filtering the two
 * header rows take up slots of that list rather than being added on top of it.
 */
class SuperHomeFeedAdapter(
    context: Context?,
    private val headerFragmentListener: HeaderFragmentListener,
) : FeedListAdapter(context) {
    interface HeaderFragmentListener


    /**
     * Passes the header's kn_categories to categoriesListener if one is set; it reads
     * superHomeHeader without a null check, so it expects the header to have been created first,
     * as it is when reached through scheduleCategoryRender from onCreateViewHolder.
     */
    private fun renderCategories(adapter: SuperHomeFeedAdapter) {
        Log.e("CAT_INSTANCE", adapter.superHomeHeader.kn_categories.toString())
        adapter.categoriesListener?.renderCategories(adapter.superHomeHeader.kn_categories)
    }

    /**
     * Does nothing until a header holder has been created and has set superHomeHeader.
     */
    fun pauseHeader() {
        superHomeHeader?.onPause()
    }

    fun resumeHeader() {
        superHomeHeader?.onResume()
    }

    /**
     * Each call posts its own render on the main thread, so every header creation leads to one
     * more render; the Handler is not kept, so the post cannot be cancelled from here.
     */
    fun scheduleCategoryRender() {
        Handler(Looper.getMainLooper()).postDelayed({
            renderCategories(this)
        }, 5000) // 5 seconds delay

    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return filteredFeedItems?.size ?: 0
    }

    /**
     * Example with filtering off, a list of 5 and the footer shown: position 0 gives 14, 1 gives
     * 15 and 4 gives 9, while position 2 maps to item 0 and a "quiz" nugget gives 8.
     */
    override fun getItemViewType(position: Int): Int {
        // Header view type
        if (position == 0 && !filtering) return 14

        // Feed header view type (second position in the list, so 1 in non-filtered mode)
        if (position == 1 && !filtering) return 15

        // Footer loading view
        if (position == filteredFeedItems?.size as Int - 1 && loadingFooterShown) return 9

        // Skips the two header slots only when not filtering; while filtering, positions index the
        // list directly.
        val adjustedPosition = if (!filtering && position > 1) position - 2 else position
        // An item without a nugget falls back to code 0.
        val nugget = filteredFeedItems!![adjustedPosition].nugget ?: return 0

        // All four incident types share code 10, and any unlisted type falls back to 0; code 9
        // comes only from the footer check above.
        return when (nugget.type) {
            "text-only" -> 0
            "image-text" -> 1
            "audio-only" -> 2
            "image-audio" -> 3
            "video-only" -> 4
            "youtube" -> 5
            "playlist" -> 6
            "tasklist", "tasklist_shared" -> 7
            "quiz" -> 8
            "incident-text-only",
            "incident-audio-only",
            "incident-image-text",
            "incident-video-only" -> 10
            "shared_task" -> 12
            "banner-image" -> 13
            else -> 0
        }
    }

    override fun getFeedLayout(): Int {
        return R.layout.super_feed_list_item
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d("bindViewHolder", "POS $position SIZE${filteredFeedItems?.size}")

        // Trigger bottom loading if reached end
        if (position == filteredFeedItems?.size as Int - 1) {
            // At the last position this reports four nearby positions, in this order, then the
            // bookmarks listener; for a size of 10, position 9 reports 8, 7, 9 and 10, and
            // bookmarks get 10.
            feedBottomListener?.apply {
                onBottomReached(position - 1)
                onBottomReached(position - 2)
                onBottomReached(position)
                onBottomReached(position + 1)
            }
            bookmarksBottomListener?.onBottomReached(position + 1)
        }

        // The footer code 9 has no branch, so footer holders are left unbound.
        when (holder.itemViewType) {
            14 -> {
                // Header view - no binding needed
            }

            15 -> { // FEED HEADER VIEW
                val vh = holder as FeedHeaderViewHolder
                when {
                    // A size of 2 means only the two header slots are present; a "TimeOut"
                    // classification on the first slot shows the no-feed message, otherwise a
                    // spinner shows until more items arrive.
                    filteredFeedItems?.size == 2 && filteredFeedItems?.get(0)?.classificationType == "TimeOut" -> {
                        vh.showNoFeedMessage()
                    }
                    filteredFeedItems?.size == 2 -> { // Only feed header present
                        vh.showLoading(true)
                    }
                    else -> {
                        vh.showContent()
                    }
                }
            }

            else -> {
                // Uses the same offset as getItemViewType, so the bound item is the one whose
                // nugget chose this code.
                val adjustedPosition = if (!filtering && position > 1) position - 2 else position

                when (holder.itemViewType) {
                    0 -> (holder as SocialFeedListViewHolder).bind(filteredFeedItems?.get(adjustedPosition)!!)
                    1 -> (holder as SocialFeedListViewHolder).bind(filteredFeedItems?.get(adjustedPosition)!!)
                    2 -> (holder as SocialFeedListViewHolder).bind(filteredFeedItems?.get(adjustedPosition)!!)
                    3 -> {
                        val audioViewHolder = holder as SocialFeedListViewHolder
                        audioViewHolder.bind(filteredFeedItems?.get(adjustedPosition)!!)
                    }

                    4, 5 -> (holder as SocialFeedListViewHolder).bind(filteredFeedItems?.get(adjustedPosition)!!)
                    6 -> { // Playlist
                        (holder as ActionNuggetHolder).apply {
                            // Pinned mode is set before binding so the bind sees it.
                            setPinnedMode(true)
                            bind(filteredFeedItems?.get(adjustedPosition), false)
                        }
                    }

                    7 -> { // Task / Task list shared
                        (holder as DeadlineNuggetHolder).apply {
                            setPinnedMode(true)
                            // Passes the inherited deadLineBuffer along with the item.
                            bind(filteredFeedItems?.get(adjustedPosition),deadLineBuffer,false)
                        }
                    }

                    8 -> { // Quiz
                        (holder as SocialFeedListViewHolder).apply {
                            bind(filteredFeedItems?.get(adjustedPosition)!!)
                            // The poll view gets the adjusted index, not the adapter position.
                            showPollView(true, filteredFeedItems?.get(adjustedPosition)!!, adjustedPosition)
                        }
                    }

                    10 -> {
                        with(holder as FeedItemHolder) {
                            // Selection follows showFooterActions and is applied before the item
                            // is bound.
                            setSelected(showFooterActions)
                            bind(filteredFeedItems?.get(adjustedPosition))
                        }
                    }

                    12 -> { // Shared task
                        val sharedTaskHolder = holder as FeedItemDetailViewHolder
                        sharedTaskHolder.bind(filteredFeedItems?.get(adjustedPosition))
                    }

                    13 -> { // Banner image
                        (holder as  SocialFeedListViewHolder).bind(filteredFeedItems?.get(adjustedPosition)!!)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val feedLayout = feedLayout
        val feedSelectableLayout = progressLayout
        val feedItemLayout = issueTaskLayout

        // Each code here must match one that getItemViewType returns; any other code throws.
        return when (viewType) {
            // These rows inflate their own binding instead of using feedLayout.
            0, 1, 2, 3, 4, 5, 8, 13 ->
                SocialFeedListViewHolder(
                    parent.context,
                    ActivitySocialDetailsBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    feedItemListener
                )


            6 -> ActionNuggetHolder(inflater.inflate(feedLayout, parent, false), feedItemListener)

            7 -> DeadlineNuggetHolder(inflater.inflate(feedLayout, parent, false), feedItemListener)

            9 -> ProgressViewHolder(inflater.inflate(feedSelectableLayout, parent, false))

            10 -> FeedItemHolder(
                inflater.inflate(feedItemLayout, parent, false),
                recyclerViewFeed,
                feedItemListener
            )

            12 -> FeedItemDetailViewHolder(
                inflater.inflate(newTaskLayout, parent, false),
                feedItemListener
            )

            14 -> { // Header view
                // Builds the header view in code and replaces the stored superHomeHeader each time
                // a header holder is created.
                EmptyViewHolder(SuperHomeHeaderView(parent.context).apply {
                    superHomeHeader = this
                    scheduleCategoryRender()
                })
            }

            15 -> { // Feed header
                FeedHeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.view_feed_header, parent, false)
                )
            }

            else -> throw RuntimeException("Invalid view type $viewType")
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Lets SocialFeedListViewHolder run its own recycle step before the base class handles the
        // holder.
        when(holder){
            is SocialFeedListViewHolder -> holder.onViewRecycled()
        }
        super.onViewRecycled(holder)
    }

}
