/*
 * A horizontal story strip. On construction it inflates its layout, reads item size, circular mode
 * and text colour from the StoriesView styleable, installs the layout manager and adapter, then
 * asks StoryDataHolder to fetch the story feed. On success the adapter and a new auto-scroll
 * helper both get StoryDataHolder.storiesFeedList, the same list this view removes bad items from.
 * While attached the view holds StoryDataHolder's single feed-change slot, and on detach it swaps
 * in a listener that does nothing. The host calls onResume to restart auto-scroll and redraw.
 */
package com.renrirel.knownuggetssdk.views.stories.views

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.StoryListBinding
import com.renrirel.knownuggetssdk.Analytics
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.customViews.CustomLayoutManager
import com.renrirel.knownuggetssdk.views.stories.data.StoryDataHolder

class BitesView : ConstraintLayout, StoriesListAdapter.ItemClickListener {

    var binding: StoryListBinding? = null
    /**
     * Null until the feed loads, so the ?. calls in pause, resume and layout callbacks do nothing
     * before then.
     */
    var autoScrollRecyclerViewHelper: StoriesAutoScrollRecyclerViewHelper? = null

    var circular: Boolean = false
    /**
     * Pixel defaults, replaced in init by the styleable dimensions when they are set.
     */
    var itemHeight: Float = 194f
    var itemWidth: Float = 150f
    var itemTextColor: Int = AppResources.color.colorTextBlack

    private val feedChange = object : StoryDataHolder.StoriesFeedChange {
        override fun onFeedStoriesRemoved() {
            binding?.recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // Passing this with true adds the inflated layout as a child of this ConstraintLayout.
        binding = StoryListBinding.inflate(inflater, this, true)
        val a = context.obtainStyledAttributes(attrs, R.styleable.StoriesView, 0, 0)
        try {
            itemHeight = a.getDimension(
                R.styleable.StoriesView_itemHeight,
                194f
            )
            itemWidth = a.getDimension(
                R.styleable.StoriesView_itemWidth,
                150f
            )
            circular = a.getBoolean(R.styleable.StoriesView_circular, false)
            itemTextColor = a.getColor(
                R.styleable.StoriesView_itemTextColor,
                AppResources.color.colorTextBlack
            )
        } finally {
            // The TypedArray is recycled in finally, so it is released even if a read throws.
            a.recycle()
        }
        // Order matters: attributes are read before the adapter is built so it gets the styled
        // sizes, and the adapter must exist before the fetch succeeds, because onFeedSuccess casts
        // it to StoriesListAdapter.
        setFeedAdapter()
        loadStoryFeed()
    }

    private fun loadStoryFeed() {
        StoryDataHolder.fetchStoryFeed(context, object : StoryDataHolder.StoriesFeedListener {
            override fun onFeedSuccess() {
                (binding?.recyclerView?.adapter as StoriesListAdapter).setUserFeedItem(
                    StoryDataHolder.storiesFeedList
                )
                autoScrollRecyclerViewHelper = StoriesAutoScrollRecyclerViewHelper(
                    StoryDataHolder.storiesFeedList,
                    binding?.recyclerView!!,
                    context
                )
            }

            override fun onFeedFailed() {

            }
        })
    }

    private fun setFeedAdapter() {
        binding?.recyclerView?.layoutManager = object : CustomLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                // Only in non-circular mode with a loaded feed does each finished layout let the
                // helper react to whether the current position holds a video.
                if (StoryDataHolder.storiesFeedList.size > 0 && !circular) {
                    autoScrollRecyclerViewHelper?.handleIfPositionIsVideo()
                }
            }
        }
        binding?.recyclerView?.adapter =
            StoriesListAdapter(this,itemHeight,itemWidth,circular,itemTextColor)
        StoryDataHolder.storiesFeedChange = feedChange
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers again on each attach because detach may have replaced it, and the slot holds
        // one listener for all instances.
        StoryDataHolder.storiesFeedChange = feedChange
    }

    override fun onDetachedFromWindow() {
        // The identity check stops a detaching view from clearing a listener that another view
        // registered after it.
        if (StoryDataHolder.storiesFeedChange === feedChange) {
            StoryDataHolder.storiesFeedChange = NO_FEED_CHANGE
        }
        super.onDetachedFromWindow()
    }

    private companion object {
        /**
         * Listener that ignores removals, so notifications stop reaching a detached view.
         */
        val NO_FEED_CHANGE = object : StoryDataHolder.StoriesFeedChange {
            override fun onFeedStoriesRemoved() {
            }
        }
    }

    override fun onIncorrectData(position: Int) {
        // A negative position or one past the end does nothing; removal edits the shared list, so
        // StoryDataHolder and the helper see it too.
        if (position >= 0 && position < StoryDataHolder.storiesFeedList.size) {
            StoryDataHolder.storiesFeedList.removeAt(position)
            binding?.recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onItemClickListener(position: Int) {
        // Only the non-circular strip has auto-scroll handling, so only it pauses before the
        // stories screen opens.
        if (!circular) {
            autoScrollRecyclerViewHelper?.onPause()
        }
        val bundle = Bundle()
        bundle.putString("category", "v2_sh_bites_opened")
        Analytics.selectContentAnalytics(context, bundle)
        StoriesActivity.startStoriesActivity(context, position, false)
    }

    fun onResume() {
        if (!circular) {
            autoScrollRecyclerViewHelper?.onResume()
        }
        binding?.recyclerView?.adapter?.notifyDataSetChanged()
    }
}
